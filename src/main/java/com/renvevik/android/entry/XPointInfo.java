/*
 * Plain data holder for one entry in a file tree. It holds an integer ID, a name, an integer
 * parent reference, a directory flag stored as text, a storage path and a path used for HTML
 * viewing. Each field has a matching getter and setter that read or write it directly with no
 * checks, so nulls and any values pass through unchanged.
 */
package com.renvevik.android.entry;

/**
 * 图书点读信息基类
 */
public class XPointInfo {
    /**
     * Defaults to 0 until set, as does FILE_PARENT, whose 0 is given a meaning in its own comment
     * below.
     */
    private int ID;
    // 名称
    private String FILE_NAME;
    // 父级目录 0 资源目录
    private int FILE_PARENT;
    // 是否是文件夹
    private String FILE_ISEIRECTORY;
    // 文件存储目录
    private String FILE_PATH;
    // 通过 html格式浏览时候的路径
    private String HTML_PATH;




    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getFILE_NAME() {
        return FILE_NAME;
    }

    public void setFILE_NAME(String FILE_NAME) {
        this.FILE_NAME = FILE_NAME;
    }

    public int getFILE_PARENT() {
        return FILE_PARENT;
    }

    public void setFILE_PARENT(int FILE_PARENT) {
        this.FILE_PARENT = FILE_PARENT;
    }

    public String getFILE_ISEIRECTORY() {
        return FILE_ISEIRECTORY;
    }

    /**
     * The flag is free text; nothing here limits or normalises the values it may take.
     */
    public void setFILE_ISEIRECTORY(String FILE_ISEIRECTORY) {
        this.FILE_ISEIRECTORY = FILE_ISEIRECTORY;
    }

    public String getFILE_PATH() {
        return FILE_PATH;
    }

    public void setFILE_PATH(String FILE_PATH) {
        this.FILE_PATH = FILE_PATH;
    }

    public String getHTML_PATH() {
        return HTML_PATH;
    }

    public void setHTML_PATH(String HTML_PATH) {
        this.HTML_PATH = HTML_PATH;
    }
}
