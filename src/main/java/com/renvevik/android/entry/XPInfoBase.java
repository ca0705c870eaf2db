/*
 * Response wrapper built on ErrorCode that carries one XPointInfo result and an integer result
 * type, each with a plain getter and setter.
 */
package com.renvevik.android.entry;

public class XPInfoBase extends ErrorCode{
    private XPointInfo obj ;
    private int resType;

    public XPointInfo getObj() {
        return obj;
    }

    public void setObj(XPointInfo obj) {
        this.obj = obj;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }
}
