package com.renvevik.android.download;

import org.xutils.common.Callback;

import java.io.File;

/**
 * 一次下载请求的回调：更新 DownloadInfo 的状态与进度、写回数据库，并转给当前的 DownloadViewHolder
 */
class DownloadCallback implements Callback.ProgressCallback<File> {

    private final DownloadManager manager;
    private final DownloadInfo downloadInfo;
    private DownloadViewHolder viewHolder;
    private Callback.Cancelable cancelable;
    private boolean cancelled;

    DownloadCallback(DownloadManager manager, DownloadInfo downloadInfo, DownloadViewHolder viewHolder) {
        this.manager = manager;
        this.downloadInfo = downloadInfo;
        this.viewHolder = viewHolder;
    }

    void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    /** 列表刷新后由新的 holder 接着显示这次下载 */
    void switchViewHolder(DownloadViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    void cancel() {
        cancelled = true;
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    boolean isCancelled() {
        return cancelled;
    }

    /** 被停止后又重新开始的下载由新的回调负责，旧回调的通知作废 */
    private boolean isCurrent() {
        return manager.getCallback(downloadInfo) == this;
    }

    private void changeState(DownloadState state) {
        downloadInfo.setState(state);
        manager.updateDownloadInfo(downloadInfo);
    }

    @Override
    public void onWaiting() {
        if (!isCurrent()) return;
        changeState(DownloadState.WAITING);
        if (viewHolder != null) viewHolder.onWaiting();
    }

    @Override
    public void onStarted() {
        if (!isCurrent()) return;
        changeState(DownloadState.STARTED);
        if (viewHolder != null) viewHolder.onStarted();
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        if (!isDownloading || cancelled || !isCurrent()) return;
        downloadInfo.setState(DownloadState.STARTED);
        if (total > 0) {
            downloadInfo.setProgress((int) (current * 100 / total));
        }
        manager.updateDownloadInfo(downloadInfo);
        if (viewHolder != null) viewHolder.onLoading(total, current);
    }

    @Override
    public void onSuccess(File result) {
        if (!isCurrent()) return;
        // autoRename 可能按服务器给的文件名改了文件名
        downloadInfo.setFileSavePath(result.getAbsolutePath());
        downloadInfo.setProgress(100);
        changeState(DownloadState.FINISHED);
        if (viewHolder != null) viewHolder.onSuccess(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        if (!isCurrent()) return;
        changeState(DownloadState.ERROR);
        if (viewHolder != null) viewHolder.onError(ex, isOnCallback);
    }

    @Override
    public void onCancelled(CancelledException cex) {
        if (!isCurrent()) return;
        changeState(DownloadState.STOPPED);
        if (viewHolder != null) viewHolder.onCancelled(cex);
    }

    @Override
    public void onFinished() {
        manager.removeCallback(downloadInfo, this);
    }
}
