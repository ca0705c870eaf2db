/*
 * Stores page annotations in multi_item.db through one lazily created instance. Every method
 * catches DbException and logs it. A failure therefore shows only as a null result from getAll, or
 * as a change that silently did not persist.
 */
package com.renvevik.android.download;

import android.util.Log;

import com.renvevik.android.entry.MultiItem;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.List;

/**
 * 书页上的多媒体标注（MultiItem）的本地数据库，按书 id 和页码存取
 */
public class MultiItemManager {

    private static final String TAG = "MultiItemManager";

    private static MultiItemManager instance;

    private final DbManager db;

    private MultiItemManager() {
        db = x.getDb(new DbManager.DaoConfig().setDbName("multi_item.db").setDbVersion(1));
    }

    public static synchronized MultiItemManager getInstance() {
        if (instance == null) {
            instance = new MultiItemManager();
        }
        return instance;
    }

    /** 某本书某一页的全部标注；还没有任何标注时可能为 null */
    public List<MultiItem> getAll(int bookId, int pageIndex) {
        try {
            // Both conditions must match: bookId 3 with pageIndex 0 returns only the annotations
            // on that page of book 3.
            return db.selector(MultiItem.class).where("bookId", "=", bookId)
                    .and("pageIndex", "=", pageIndex).findAll();
        } catch (DbException e) {
            Log.e(TAG, "getAll: " + e.getMessage(), e);
            return null;
        }
    }

    /** 保存新标注，数据库生成的 id 写回 item */
    public void saveBindingId(MultiItem item) {
        try {
            // update and delete locate the row by id, so an item must have gone through this save
            // before those calls reach it.
            db.saveBindingId(item);
        } catch (DbException e) {
            Log.e(TAG, "saveBindingId: " + e.getMessage(), e);
        }
    }

    public void update(MultiItem item) {
        try {
            db.update(item);
        } catch (DbException e) {
            Log.e(TAG, "update: " + e.getMessage(), e);
        }
    }

    public void delete(MultiItem item) {
        try {
            db.delete(item);
        } catch (DbException e) {
            Log.e(TAG, "delete: " + e.getMessage(), e);
        }
    }
}
