/*
 * Describes one book with an id, name, image, ONLINE_BASE string and description, plus a list of
 * DianXMenu entries and a list of DianXPage entries, on top of whatever ErrorCode declares. The
 * two lists are independent fields, and nothing here links a menu entry to a page. The getters
 * return the stored lists themselves, so edits made through them change this object.
 */
package com.renvevik.android.entry;

import java.util.List;

public class DianX extends ErrorCode {
    private int BOOK_ID;
    private String BOOK_NAME;
    private String BOOK_IMAGE;
    private String ONLINE_BASE;
    private String BOOK_DESCRIPTION;
    /**
     * Both lists are null until set, so iterating either one before setMENU or setPAGES throws a
     * NullPointerException.
     */
    private List<DianXMenu> MENU;
    private List<DianXPage> PAGES;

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

    public String getONLINE_BASE() {
        return ONLINE_BASE;
    }

    public void setONLINE_BASE(String ONLINE_BASE) {
        this.ONLINE_BASE = ONLINE_BASE;
    }

    public String getBOOK_DESCRIPTION() {
        return BOOK_DESCRIPTION;
    }

    public void setBOOK_DESCRIPTION(String BOOK_DESCRIPTION) {
        this.BOOK_DESCRIPTION = BOOK_DESCRIPTION;
    }

    public List<DianXMenu> getMENU() {
        return MENU;
    }

    public void setMENU(List<DianXMenu> MENU) {
        this.MENU = MENU;
    }

    public List<DianXPage> getPAGES() {
        return PAGES;
    }

    public void setPAGES(List<DianXPage> PAGES) {
        this.PAGES = PAGES;
    }
}
