/*
 * Holds one menu entry: an int MENU_ID, a MENU_TITLE, a MENU_PAGE_IMAGE string and an int
 * MENU_PAGE_INDEX. DianX keeps a list of these.
 */
package com.renvevik.android.entry;

public class DianXMenu {
    private int MENU_ID;
    private String MENU_TITLE;
    private String MENU_PAGE_IMAGE;
    /**
     * No bounds are checked, so any int, including a negative one, is stored as given. It defaults
     * to 0 when never set.
     */
    private int MENU_PAGE_INDEX;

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

    public String getMENU_PAGE_IMAGE() {
        return MENU_PAGE_IMAGE;
    }

    public void setMENU_PAGE_IMAGE(String MENU_PAGE_IMAGE) {
        this.MENU_PAGE_IMAGE = MENU_PAGE_IMAGE;
    }

    public int getMENU_PAGE_INDEX() {
        return MENU_PAGE_INDEX;
    }

    public void setMENU_PAGE_INDEX(int MENU_PAGE_INDEX) {
        this.MENU_PAGE_INDEX = MENU_PAGE_INDEX;
    }
}
