/*
 * Holds the logged-in user's id, name, photo address, share code, token and instant-messaging
 * password, all read-only through getters that repeat the upper-case field names.
 */
package com.renvevik.android.entry;

/**
 * 登录用户信息
 */
public class LoginUser {

    private int USER_ID;
    private String USER_NAME;
    /** 头像地址，可能为空 */
    private String USER_PHOTO;
    /** 用户的分享码 */
    private String SHARED_CODE;
    private String TOKEN;
    /** 即时通讯账号的密码 */
    private String IM_ACCOUNT_PWD;

    public int getUSER_ID() {
        return USER_ID;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public String getUSER_PHOTO() {
        return USER_PHOTO;
    }

    public String getSHARED_CODE() {
        return SHARED_CODE;
    }

    public String getTOKEN() {
        return TOKEN;
    }

    public String getIM_ACCOUNT_PWD() {
        return IM_ACCOUNT_PWD;
    }
}
