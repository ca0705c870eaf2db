/*
 * Holds one draw entry: an int ID, an int DRAW_TYPE, a title, a list-image string and an HTML URL
 * string, all stored exactly as given. DrawMenu keeps a list of these.
 */
package com.renvevik.android.entry;

public class DrawContent {

    private int ID;
    /**
     * Accepts any int with no check, and stays 0 when never set.
     */
    private int DRAW_TYPE;
    private String DRAW_TITLE;
    private String DRAW_LIST_IMAGE;
    private String DRAW_HTML_URL;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getDRAW_TYPE() {
        return DRAW_TYPE;
    }

    public void setDRAW_TYPE(int DRAW_TYPE) {
        this.DRAW_TYPE = DRAW_TYPE;
    }

    public String getDRAW_TITLE() {
        return DRAW_TITLE;
    }

    public void setDRAW_TITLE(String DRAW_TITLE) {
        this.DRAW_TITLE = DRAW_TITLE;
    }

    public String getDRAW_LIST_IMAGE() {
        return DRAW_LIST_IMAGE;
    }

    public void setDRAW_LIST_IMAGE(String DRAW_LIST_IMAGE) {
        this.DRAW_LIST_IMAGE = DRAW_LIST_IMAGE;
    }

    public String getDRAW_HTML_URL() {
        return DRAW_HTML_URL;
    }

    public void setDRAW_HTML_URL(String DRAW_HTML_URL) {
        this.DRAW_HTML_URL = DRAW_HTML_URL;
    }
}
