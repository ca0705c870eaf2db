package com.renvevik.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户数据(登录信息、token、cookie 等)保存在同一个 SharedPreferences 文件中，
 * 按值的类型选择存取方法：int 值按 int 存取，其他按字符串
 */
public class SPUtils {

    /** 保存数据的文件名 */
    private static final String FILE_NAME = "share_data";

    /** 保存数据，值为 null 时删除该项 */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /** 读取数据，按默认值的类型选择读取方法，没有该项时返回默认值 */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        }
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
