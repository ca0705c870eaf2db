/*
 * Provides the result code and message fields shared by the response classes that extend it. The
 * fields have getters only, so they are set only by parsing.
 */
package com.renvevik.android.entry;

import java.io.Serializable;

/**
 * 接口应答的结果码与说明，各应答类的父类。
 * errorCode: 0 成功，10 token 失效需重新获取，其他值时 errorInfo 给出原因
 */
public class ErrorCode implements Serializable {

    private int errorCode;
    private String errorInfo;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
