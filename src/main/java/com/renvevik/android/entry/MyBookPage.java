/*
 * One page: its image, the whole-page audio and the tap regions on it. It is Serializable, as is
 * each MyBookPageItem, so a page can be passed whole.
 */
package com.renvevik.android.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 书的一页：页面图片、整页朗读和点读区域
 */
public class MyBookPage implements Serializable {

    private String pageImage;
    private String bookPageVoice;
    private List<MyBookPageItem> items;

    public String getPageImage() {
        return pageImage;
    }

    public String getBookPageVoice() {
        return bookPageVoice;
    }

    public List<MyBookPageItem> getItems() {
        return items;
    }
}
