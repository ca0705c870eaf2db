/*
 * Describes one book in detail: an id, name, image, download link, three name strings, a
 * description and a list of BookMenu entries, on top of whatever ErrorCode declares. An instance
 * can be built empty and filled through setters, or filled at once by the nine-argument
 * constructor. It is Serializable with no declared serialVersionUID, so the default identifier is
 * derived from the class structure, and adding, removing or renaming members changes it.
 */
package com.renvevik.android.entry;

import java.io.Serializable;
import java.util.List;

public class BookDetail extends ErrorCode implements Serializable {
    private int BOOK_ID;
    private String BOOK_NAME;
    private String BOOK_IMAGE;
    private String DOWNLOAD_URL;
    private String S_NAME;
    private String P_NAME;
    private String G_NAME;
    private String BOOK_DESCRIPTION;
    private List<BookMenu> MENU;

    /**
     * Leaves BOOK_ID at 0 and every reference field null.
     */
    public BookDetail() {
    }

    /**
     * The arguments follow the field order. The parameters s_NAME, p_NAME and g_NAME differ from
     * their fields only in case, so those three assignments need no this. qualifier.
     */
    public BookDetail(int BOOK_ID, String BOOK_NAME, String BOOK_IMAGE, String DOWNLOAD_URL, String s_NAME, String p_NAME, String g_NAME, String BOOK_DESCRIPTION, List<BookMenu> MENU) {
        this.BOOK_ID = BOOK_ID;
        this.BOOK_NAME = BOOK_NAME;
        this.BOOK_IMAGE = BOOK_IMAGE;
        this.DOWNLOAD_URL = DOWNLOAD_URL;
        S_NAME = s_NAME;
        P_NAME = p_NAME;
        G_NAME = g_NAME;
        this.BOOK_DESCRIPTION = BOOK_DESCRIPTION;
        // The MENU list is kept by reference, not copied, so later edits to the caller's list show
        // up here.
        this.MENU = MENU;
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
     * The parameter differs from the field only in case, which is why the assignment works without
     * this; setP_NAME and setG_NAME rely on the same rule.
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

    public String getBOOK_DESCRIPTION() {
        return BOOK_DESCRIPTION;
    }

    public void setBOOK_DESCRIPTION(String BOOK_DESCRIPTION) {
        this.BOOK_DESCRIPTION = BOOK_DESCRIPTION;
    }

    public List<BookMenu> getMENU() {
        return MENU;
    }

    public void setMENU(List<BookMenu> MENU) {
        this.MENU = MENU;
    }
}
