/*
 * Forms the root of a parsed book: id, name, orientation flag, resource type, table of contents
 * and page list, all read-only.
 */
package com.renvevik.android.entry;

import java.util.List;

/**
 * 书包里的书籍数据(pages.dat 解密后的 JSON)
 */
public class MyBook {

    /**
     * The book id is kept as text here.
     */
    private String bookid;
    private String bookName;
    /** 是否横屏显示 */
    private boolean horizonal;
    private int resType;
    /** 目录 */
    private List<MyBookMenuItem> menu;
    private List<MyBookPage> pages;

    public String getBookid() {
        return bookid;
    }

    public String getBookName() {
        return bookName;
    }

    public boolean isHorizonal() {
        return horizonal;
    }

    public int getResType() {
        return resType;
    }

    public List<MyBookMenuItem> getMenu() {
        return menu;
    }

    public List<MyBookPage> getPages() {
        return pages;
    }
}
