/*
 * One menu category: its tag name and the VoiceFile entries listed under it, both read-only.
 */
package com.renvevik.android.entry;

import java.util.List;

/**
 * 分类菜单：标签名和其下的文件
 */
public class FileMenu {

    private String tagName;
    private List<VoiceFile> items;

    public String getTagName() {
        return tagName;
    }

    public List<VoiceFile> getItems() {
        return items;
    }
}
