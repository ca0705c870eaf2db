/*
 * Lists the states of a download. Each constant carries a fixed integer stored in the database, so
 * existing numbers must not change.
 */
package com.renvevik.android.download;

/**
 * 下载状态；value() 是存进数据库的整数
 */
public enum DownloadState {
    WAITING(0), STARTED(1), STOPPED(2), ERROR(3), FINISHED(4);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
