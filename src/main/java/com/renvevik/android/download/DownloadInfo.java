/*
 * Holds one book download as a row of the download table: its state, address, cover image, save
 * path, progress and the resume and rename flags given to the HTTP request. Equality and hash code
 * depend only on id, so two instances for the same row count as the same download in the manager's
 * list and callback map.
 */
package com.renvevik.android.download;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 书架上的一本下载（书）：存在 xUtils 的数据库里，重启后书架还在
 */
@Table(name = "download")
public class DownloadInfo {

    /**
     * Row key and the sole basis of equals; unsaved instances all share the default 0 and
     * therefore compare equal to one another.
     */
    @Column(name = "id", isId = true)
    private long id;

    /**
     * Starts as STOPPED, so a record that was never started is not shown as running; startDownload
     * moves it to WAITING.
     */
    @Column(name = "state")
    private DownloadState state = DownloadState.STOPPED;

    @Column(name = "url")
    private String url;

    @Column(name = "imgUrl")
    private String imgUrl;

    @Column(name = "bookName")
    private String bookName;

    @Column(name = "fileSavePath")
    private String fileSavePath;

    @Column(name = "progress")
    private int progress;

    @Column(name = "autoResume")
    private boolean autoResume;

    @Column(name = "autoRename")
    private boolean autoRename;

    /** 书的分类，Constant.CLASSIFY_TITLE 的下标 */
    @Column(name = "bookType")
    private int bookType;

    public DownloadInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadInfo)) return false;
        // Only id is compared, so two objects read from separate queries for the same row are
        // equal even if their other fields differ.
        return id == ((DownloadInfo) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of id into the low 32, keeping hashCode consistent with equals;
        // for example id 5 hashes to 5.
        return (int) (id ^ (id >>> 32));
    }
}
