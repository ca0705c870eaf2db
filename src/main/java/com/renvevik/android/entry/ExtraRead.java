/*
 * One readable entry: an int ID, a type id held as text, an HTML URL and a title, each with a
 * plain getter and setter and no checks.
 */
package com.renvevik.android.entry;

public class ExtraRead {

    private int ID;
    /**
     * Stored as a String even though ID is an int; no conversion happens here.
     */
    private String TYPE_ID;
    private String HTML_URL;
    private String TITLE_TEXT;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTYPE_ID() {
        return TYPE_ID;
    }

    public void setTYPE_ID(String TYPE_ID) {
        this.TYPE_ID = TYPE_ID;
    }

    public String getHTML_URL() {
        return HTML_URL;
    }

    public void setHTML_URL(String HTML_URL) {
        this.HTML_URL = HTML_URL;
    }

    public String getTITLE_TEXT() {
        return TITLE_TEXT;
    }

    public void setTITLE_TEXT(String TITLE_TEXT) {
        this.TITLE_TEXT = TITLE_TEXT;
    }
}
