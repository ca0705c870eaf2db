/*
 * Holds one user record: a numeric USER_ID and nine strings for name, password, phone, three
 * channel numbers, photo, e-mail and sex. The setters take camel-case parameters and store them
 * unchanged, with no check on format or length. ClientLogInEntry embeds one of these, and its
 * toString calls this class's toString. It is Serializable without a declared serialVersionUID, so
 * its stream identifier is derived from its members, and renaming or adding fields changes it.
 */
package com.renvevik.android.entry;

import java.io.Serializable;

public class ClientUserEntry implements Serializable {
    /**
     * Defaults to 0 until setUSER_ID runs.
     */
    private int USER_ID;
    private String USER_NAME;
    private String USER_PWD;
    private String USER_PHONE_NO;
    /**
     * The three channel-number fields are independent strings, and any of them may be null at the
     * same time.
     */
    private String USER_WECHAT_CHANNEL_NO;
    private String USER_WEIBO_CHANNEL_NO;
    private String USER_QQ_CHANNEL_NO;
    private String USER_PHOTO;
    private String USER_EMAIL;
    private String USER_SEX;

    public int getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(int userId) {
        this.USER_ID = userId;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String userName) {
        this.USER_NAME = userName;
    }

    public String getUSER_PWD() {
        return USER_PWD;
    }

    public void setUSER_PWD(String userPwd) {
        this.USER_PWD = userPwd;
    }

    public String getUSER_PHONE_NO() {
        return USER_PHONE_NO;
    }

    public void setUSER_PHONE_NO(String userPhoneNo) {
        this.USER_PHONE_NO = userPhoneNo;
    }

    public String getUSER_WECHAT_CHANNEL_NO() {
        return USER_WECHAT_CHANNEL_NO;
    }

    public void setUSER_WECHAT_CHANNEL_NO(String userWechatChannelNo) {
        this.USER_WECHAT_CHANNEL_NO = userWechatChannelNo;
    }

    public String getUSER_WEIBO_CHANNEL_NO() {
        return USER_WEIBO_CHANNEL_NO;
    }

    public void setUSER_WEIBO_CHANNEL_NO(String userWeiboChannelNo) {
        this.USER_WEIBO_CHANNEL_NO = userWeiboChannelNo;
    }

    public String getUSER_QQ_CHANNEL_NO() {
        return USER_QQ_CHANNEL_NO;
    }

    public void setUSER_QQ_CHANNEL_NO(String userQqChannelNo) {
        this.USER_QQ_CHANNEL_NO = userQqChannelNo;
    }

    public String getUSER_PHOTO() {
        return USER_PHOTO;
    }

    public void setUSER_PHOTO(String userPhoto) {
        this.USER_PHOTO = userPhoto;
    }

    public String getUSER_EMAIL() {
        return USER_EMAIL;
    }

    public void setUSER_EMAIL(String userEmail) {
        this.USER_EMAIL = userEmail;
    }

    public String getUSER_SEX() {
        return USER_SEX;
    }

    public void setUSER_SEX(String userSex) {
        this.USER_SEX = userSex;
    }

    /**
     * Joins all ten fields in declaration order, with USER_ID unquoted and each string in single
     * quotes. A null string therefore prints as 'null' and cannot be told apart from the literal
     * text null.
     */
    @Override
    public String toString() {
        return "ClientUserEntry{" +
                "USER_ID=" + USER_ID +
                ", USER_NAME='" + USER_NAME + '\'' +
                ", USER_PWD='" + USER_PWD + '\'' +
                ", USER_PHONE_NO='" + USER_PHONE_NO + '\'' +
                ", USER_WECHAT_CHANNEL_NO='" + USER_WECHAT_CHANNEL_NO + '\'' +
                ", USER_WEIBO_CHANNEL_NO='" + USER_WEIBO_CHANNEL_NO + '\'' +
                ", USER_QQ_CHANNEL_NO='" + USER_QQ_CHANNEL_NO + '\'' +
                ", USER_PHOTO='" + USER_PHOTO + '\'' +
                ", USER_EMAIL='" + USER_EMAIL + '\'' +
                ", USER_SEX='" + USER_SEX + '\'' +
                '}';
    }
}
