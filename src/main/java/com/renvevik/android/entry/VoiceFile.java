/*
 * One file or folder entry with id, name, path and companion page path. setFILE_NAME is the only
 * setter, so the shown name can be changed after parsing.
 */
package com.renvevik.android.entry;

/**
 * 音频/视频/作文文件或目录
 */
public class VoiceFile {

    private int ID;
    private String FILE_NAME;
    private String FILE_PATH;
    /** 配套的文字页面地址 */
    private String HTML_PATH;
    /** 2 表示文件，其他值表示目录 */
    private int FILE_ISEIRECTORY;

    public int getID() {
        return ID;
    }

    public String getFILE_NAME() {
        return FILE_NAME;
    }

    public void setFILE_NAME(String FILE_NAME) {
        this.FILE_NAME = FILE_NAME;
    }

    public String getFILE_PATH() {
        return FILE_PATH;
    }

    public String getHTML_PATH() {
        return HTML_PATH;
    }

    public int getFILE_ISEIRECTORY() {
        return FILE_ISEIRECTORY;
    }
}
