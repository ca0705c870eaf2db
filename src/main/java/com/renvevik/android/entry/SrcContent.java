/*
 * One audio file entry with its name and path, both read-only.
 */
package com.renvevik.android.entry;

/**
 * 原版听力的音频文件
 */
public class SrcContent {

    private String FILE_NAME;
    private String FILE_PATH;

    public String getFILE_NAME() {
        return FILE_NAME;
    }

    public String getFILE_PATH() {
        return FILE_PATH;
    }
}
