/*
 * Holds a list of MyBookMenuItem entries under menu; unlike the other list holders here, it does
 * not extend ErrorCode.
 */
package com.renvevik.android.entry;

import java.util.List;

public class MyBookMenu {

    private List<MyBookMenuItem> menu;

    public List<MyBookMenuItem> getMenu() {
        return menu;
    }

    public void setMenu(List<MyBookMenuItem> menu) {
        this.menu = menu;
    }
}
