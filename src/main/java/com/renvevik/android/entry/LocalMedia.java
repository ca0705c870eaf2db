/*
 * Wraps one image path and is Serializable, so it can be carried in an Intent or a Bundle.
 */
package com.renvevik.android.entry;

import java.io.Serializable;

/**
 * 本地或网络图片(选图、预览和问答图片)
 */
public class LocalMedia implements Serializable {

    private String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
