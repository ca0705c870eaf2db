package com.renvevik.android;

import android.app.Application;

import com.renvevik.android.utils.SPUtils;

import org.xutils.x;

/**
 * 全局应用程序类：初始化xUtils，保存全局的会话信息
 */
public class AppContext extends Application {

    /** OpenIM 的 appkey */
    public static String ALIKEY = "23015524";

    /** 会话 cookie 与 token（登录后写入，退出时清空） */
    public static String CACHE_COOKIES;
    public static String CACHE_TOKEN;

    public static final String CACHE_COOKIES_NAME = "cache_cookies";
    public static final String CACHE_TOKEN_NAME = "cache_token";
    public static final String USER_ID = "user_id";
    public static final String USER_PWD = "user_pwd";
    public static final String USER_ICON = "user_icon";

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        CACHE_COOKIES = String.valueOf(SPUtils.get(this, CACHE_COOKIES_NAME, ""));
        CACHE_TOKEN = String.valueOf(SPUtils.get(this, CACHE_TOKEN_NAME, ""));
    }
}
