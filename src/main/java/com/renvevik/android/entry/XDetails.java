/*
 * Link hotspot with a position, page id, type, resource id and link address. It has setters only;
 * nothing in this class reads the values back.
 */
package com.renvevik.android.entry;

/**
 * 点读书页上的链接热点
 */
public class XDetails {

    private int x;
    private int y;
    private int pageid;
    private int type;
    private int resid;
    /** 链接地址 */
    private String des;

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setPageid(int pageid) {
        this.pageid = pageid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setResid(int resid) {
        this.resid = resid;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
