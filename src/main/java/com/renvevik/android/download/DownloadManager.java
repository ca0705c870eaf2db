/*
 * Manages the bookshelf through one lazily created instance. That instance loads every saved
 * download from download.db into a single list. startDownload finds or creates a record, pairs it
 * with a DownloadCallback kept in a map keyed by the record, marks it WAITING and issues an xUtils
 * GET on a two-thread executor. stopDownload and removeDownload act through that callback. The
 * package-private methods let code in this package look up or drop a callback and persist a
 * record. State changes go to the database, so the shelf and its states survive restarts.
 */
package com.renvevik.android.download;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import org.xutils.DbManager;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.db.sqlite.ColumnDbType;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 书的下载管理：用 x.http() 下载（断点续传），下载记录存在 xUtils 的数据库里，书架（ModuleAFragment）由此而来。
 * 所有方法在主线程调用，回调也在主线程。
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    /** 同时下载的书数，其余排队（WAITING） */
    private static final int MAX_DOWNLOAD_THREAD = 2;

    /**
     * Created on first use inside the class-locked getInstance.
     */
    private static DownloadManager instance;

    private final DbManager db;
    /**
     * At most two requests run at once on this executor; further downloads wait for a free slot.
     */
    private final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);
    /** 书架上的全部下载；getInfos 交出的就是这个列表本身 */
    private final List<DownloadInfo> downloadInfoList = new ArrayList<>();
    /**
     * Holds at most one live callback per download, keyed through DownloadInfo.equals, which means
     * by row id.
     */
    private final Map<DownloadInfo, DownloadCallback> callbackMap = new HashMap<>();

    private DownloadManager() {
        // The converter is registered before the database is opened and queried, so the first
        // mapping of DownloadInfo already reads and writes state as an integer.
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new DownloadStateConverter());
        db = x.getDb(new DbManager.DaoConfig().setDbName("download.db").setDbVersion(1));
        try {
            List<DownloadInfo> infos = db.selector(DownloadInfo.class).findAll();
            // A null result is treated as an empty shelf.
            if (infos != null) {
                downloadInfoList.addAll(infos);
            }
        } catch (DbException e) {
            // A failed load is only logged, and the shelf starts empty.
            Log.e(TAG, "DownloadManager: " + e.getMessage(), e);
        }
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public List<DownloadInfo> getInfos() {
        return downloadInfoList;
    }

    /**
     * 加入一本书并开始下载；同一个地址已在书架上时继续下载那一条
     */
    public void startDownload(String url, String imgUrl, String savePath, String name, boolean autoResume,
                              boolean autoRename, DownloadViewHolder viewHolder, int bookType) throws DbException {
        DownloadInfo downloadInfo = null;
        // Matches on the exact url string and takes the first hit, so the same address never gets
        // two records through this method.
        for (DownloadInfo info : downloadInfoList) {
            if (url.equals(info.getUrl())) {
                downloadInfo = info;
                break;
            }
        }
        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo();
            downloadInfo.setUrl(url);
            downloadInfo.setImgUrl(imgUrl);
            // The save path is stored in absolute form.
            downloadInfo.setFileSavePath(new File(savePath).getAbsolutePath());
            downloadInfo.setBookName(name);
            downloadInfo.setAutoResume(autoResume);
            downloadInfo.setAutoRename(autoRename);
            downloadInfo.setBookType(bookType);
            // The row is written before the record joins the list. If saving throws DbException,
            // nothing is added and the exception reaches the caller.
            db.saveBindingId(downloadInfo);
            downloadInfoList.add(downloadInfo);
        }
        // For an existing record, the stored settings are used and the other arguments, apart from
        // the holder, are ignored.
        startDownload(downloadInfo, viewHolder);
    }

    /**
     * 开始（或继续）一条已有的下载；正在下载时只把显示交给新的 holder
     */
    public void startDownload(DownloadInfo downloadInfo, DownloadViewHolder viewHolder) {
        if (viewHolder != null) {
            // The holder is rebound to this record first, so it shows the right download even when
            // the request is already running.
            viewHolder.update(downloadInfo);
        }
        DownloadCallback callback = callbackMap.get(downloadInfo);
        // A live, uncancelled callback means a request is in flight. Only the holder is switched,
        // which avoids a second GET for the same file. A cancelled callback falls through and is
        // replaced.
        if (callback != null && !callback.isCancelled()) {
            callback.switchViewHolder(viewHolder);
            return;
        }
        callback = new DownloadCallback(this, downloadInfo, viewHolder);
        callbackMap.put(downloadInfo, callback);
        // WAITING is persisted before the request is issued, so a restart during the queue wait
        // finds the record still marked as active.
        downloadInfo.setState(DownloadState.WAITING);
        updateDownloadInfo(downloadInfo);

        RequestParams params = new RequestParams(downloadInfo.getUrl());
        // Resume and rename behaviour is taken from the stored record, so it stays the same across
        // restarts.
        params.setAutoResume(downloadInfo.isAutoResume());
        params.setAutoRename(downloadInfo.isAutoRename());
        params.setSaveFilePath(downloadInfo.getFileSavePath());
        params.setExecutor(executor);
        params.setCancelFast(true);
        // The Cancelable returned by get is handed to the callback; that is what stopDownload and
        // removeDownload cancel through.
        callback.setCancelable(x.http().get(params, callback));
    }

    public void stopDownload(DownloadInfo downloadInfo) {
        DownloadCallback callback = callbackMap.get(downloadInfo);
        // When a callback exists, cancelling is left to it and the state is not changed here.
        if (callback != null) {
            callback.cancel();
        } else if (downloadInfo.getState() == DownloadState.WAITING
                || downloadInfo.getState() == DownloadState.STARTED) {
            // 上次退出时还在下载，这次没有请求在跑
            downloadInfo.setState(DownloadState.STOPPED);
            updateDownloadInfo(downloadInfo);
        }
    }

    /**
     * 从书架删除：停止下载，删掉记录和下载的文件
     */
    public void removeDownload(DownloadInfo downloadInfo) throws DbException {
        // The callback is taken out of the map before cancelling, so later lookups do not find it.
        DownloadCallback callback = callbackMap.remove(downloadInfo);
        if (callback != null) {
            callback.cancel();
        }
        // If the delete throws, the list entry and the file are left untouched.
        db.delete(downloadInfo);
        downloadInfoList.remove(downloadInfo);
        // The boolean result of File.delete is ignored; a missing file does not count as an error.
        new File(downloadInfo.getFileSavePath()).delete();
    }

    /**
     * 下载完成的书在本地找不到了：重新下载，并通知书架刷新
     */
    public void reDownload(Context context, DownloadManager manager, DownloadInfo downloadInfo) {
        // Progress is reset to 0 before restarting through the manager that was passed in, not
        // through this instance. The action_download broadcast lets listeners refresh.
        Toast.makeText(context, "《" + downloadInfo.getBookName() + "》的文件不见了，正在重新下载", Toast.LENGTH_SHORT).show();
        downloadInfo.setProgress(0);
        manager.startDownload(downloadInfo, null);
        context.sendBroadcast(new Intent("action_download"));
    }

    DownloadCallback getCallback(DownloadInfo downloadInfo) {
        return callbackMap.get(downloadInfo);
    }

    void removeCallback(DownloadInfo downloadInfo, DownloadCallback callback) {
        // Removes the entry only if the stored callback is this same object, so a finishing old
        // callback cannot drop a newer one registered by a restart.
        if (callbackMap.get(downloadInfo) == callback) {
            callbackMap.remove(downloadInfo);
        }
    }

    void updateDownloadInfo(DownloadInfo downloadInfo) {
        try {
            // Write errors are only logged; the in-memory record keeps its new values even if the
            // row was not updated.
            db.update(downloadInfo);
        } catch (DbException e) {
            Log.e(TAG, "updateDownloadInfo: " + e.getMessage(), e);
        }
    }

    /** DownloadState 在数据库里存成 value() */
    private static class DownloadStateConverter implements ColumnConverter<DownloadState> {

        @Override
        public DownloadState getFieldValue(Cursor cursor, int index) {
            // Looks up the stored integer among the enum values, for example 4 gives FINISHED. Any
            // unknown value, such as 9, falls back to STOPPED.
            int value = cursor.getInt(index);
            for (DownloadState state : DownloadState.values()) {
                if (state.value() == value) {
                    return state;
                }
            }
            return DownloadState.STOPPED;
        }

        @Override
        public Object fieldValue2DbValue(DownloadState fieldValue) {
            // Stores the enum's fixed number, for example WAITING becomes 0.
            return fieldValue.value();
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.INTEGER;
        }
    }
}
