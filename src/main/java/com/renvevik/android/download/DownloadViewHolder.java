/*
 * Serves as the base for a view that shows one download. The constructor stores the record and
 * injects the subclass's views and events into the given view. The manager can later swap the
 * record with update. Subclasses implement the six progress hooks.
 */
package com.renvevik.android.download;

import android.view.View;

import org.xutils.common.Callback;
import org.xutils.x;

import java.io.File;

/**
 * 显示一次下载的视图；子类用 @ViewInject/@Event 绑定 view，下载管理器回调各 on* 方法
 */
public abstract class DownloadViewHolder {

    protected DownloadInfo downloadInfo;

    public DownloadViewHolder(View view, DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        // Injection runs in the base constructor, before any subclass field initializers, which
        // then overwrite injected fields if they assign them.
        x.view().inject(this, view);
    }

    /** 下载管理器把正在下载的那份 DownloadInfo 交给 holder */
    public void update(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public abstract void onWaiting();

    public abstract void onStarted();

    public abstract void onLoading(long total, long current);

    public abstract void onSuccess(File result);

    public abstract void onError(Throwable ex, boolean isOnCallback);

    public abstract void onCancelled(Callback.CancelledException cex);
}
