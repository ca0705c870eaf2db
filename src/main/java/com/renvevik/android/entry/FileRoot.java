/*
 * Carries a list of FileMenu entries on top of ErrorCode; the list is neither copied nor
 * null-checked.
 */
package com.renvevik.android.entry;

import java.util.List;

public class FileRoot extends ErrorCode {

    private List<FileMenu> menus;

    public List<FileMenu> getMenus() {
        return menus;
    }

    public void setMenus(List<FileMenu> menus) {
        this.menus = menus;
    }
}
