/*
 * Pairs an int MENU_ID with a MENU_TITLE string. BookDetail holds a list of these, and neither
 * value is checked when set.
 */
package com.renvevik.android.entry;

public class BookMenu {
    private int MENU_ID;
    private String MENU_TITLE;

    public int getMENU_ID() {
        return MENU_ID;
    }

    public void setMENU_ID(int MENU_ID) {
        this.MENU_ID = MENU_ID;
    }

    public String getMENU_TITLE() {
        return MENU_TITLE;
    }

    public void setMENU_TITLE(String MENU_TITLE) {
        this.MENU_TITLE = MENU_TITLE;
    }
}
