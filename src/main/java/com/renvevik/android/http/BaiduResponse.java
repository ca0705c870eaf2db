/*
 * Result type for xUtils requests; the annotation hands its parsing to JsonResponseParser, and the
 * class itself has only a setter.
 */
package com.renvevik.android.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * xUtils 请求的结果对象：JsonResponseParser 把返回的文本原样放进 test
 */
@HttpResponse(parser = JsonResponseParser.class)
public class BaiduResponse {

    private String test;

    public void setTest(String test) {
        this.test = test;
    }
}
