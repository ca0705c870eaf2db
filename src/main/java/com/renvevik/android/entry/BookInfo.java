/*
 * Summarises one book with its id, name, image, download link, three name strings and three int
 * fields: HORIZONAL, BOOK_ENCH_TYPE and BOOK_RES_TYPE. Unlike BookDetail, it has no description or
 * menu list and does not extend ErrorCode. It is Serializable with no declared serialVersionUID,
 * so changing its members changes the default stream identifier.
 */
package com.renvevik.android.entry;

import java.io.Serializable;

public class BookInfo implements Serializable{
    private int BOOK_ID;
    private String BOOK_NAME;
    private String BOOK_IMAGE;
    private String DOWNLOAD_URL;
    private String S_NAME;
    private String P_NAME;
    private String G_NAME;
    /**
     * These three ints default to 0 until set, and their setters check no range, so any int is
     * stored as given.
     */
    private int HORIZONAL;
    private int BOOK_ENCH_TYPE;
    private int BOOK_RES_TYPE;

    public int getBOOK_RES_TYPE() {
        return BOOK_RES_TYPE;
    }

    public void setBOOK_RES_TYPE(int BOOK_RES_TYPE) {
        this.BOOK_RES_TYPE = BOOK_RES_TYPE;
    }

    public int getBOOK_ENCH_TYPE() {
        return BOOK_ENCH_TYPE;
    }

    public void setBOOK_ENCH_TYPE(int BOOK_ENCH_TYPE) {
        this.BOOK_ENCH_TYPE = BOOK_ENCH_TYPE;
    }

    public int getHORIZONAL() {
        return HORIZONAL;
    }

    public void setHORIZONAL(int HORIZONAL) {
        this.HORIZONAL = HORIZONAL;
    }

    public int getBOOK_ID() {
        return BOOK_ID;
    }

    public void setBOOK_ID(int BOOK_ID) {
        this.BOOK_ID = BOOK_ID;
    }

    public String getBOOK_NAME() {
        return BOOK_NAME;
    }

    public void setBOOK_NAME(String BOOK_NAME) {
        this.BOOK_NAME = BOOK_NAME;
    }

    public String getBOOK_IMAGE() {
        return BOOK_IMAGE;
    }

    public void setBOOK_IMAGE(String BOOK_IMAGE) {
        this.BOOK_IMAGE = BOOK_IMAGE;
    }

    public String getDOWNLOAD_URL() {
        return DOWNLOAD_URL;
    }

    public void setDOWNLOAD_URL(String DOWNLOAD_URL) {
        this.DOWNLOAD_URL = DOWNLOAD_URL;
    }

    public String getS_NAME() {
        return S_NAME;
    }

    /**
     * The parameter s_NAME differs from the field only in case, so it is assigned straight to
     * S_NAME without this; the P_NAME and G_NAME setters below work the same way.
     */
    public void setS_NAME(String s_NAME) {
        S_NAME = s_NAME;
    }

    public String getP_NAME() {
        return P_NAME;
    }

    public void setP_NAME(String p_NAME) {
        P_NAME = p_NAME;
    }

    public String getG_NAME() {
        return G_NAME;
    }

    public void setG_NAME(String g_NAME) {
        G_NAME = g_NAME;
    }
}
