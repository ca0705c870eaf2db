/*
 * One table-of-contents entry, read-only; its page is named by an image name, not by an index.
 */
package com.renvevik.android.entry;

/**
 * 目录的一项：标题和该章节第一页的图片名
 */
public class MyBookMenuItem {

    private String title;
    private String pageIndexImage;

    public String getTitle() {
        return title;
    }

    public String getPageIndexImage() {
        return pageIndexImage;
    }
}
