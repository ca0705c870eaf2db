/*
 * Holds one answer to a question as a mutable, serializable record. Its plain fields are read and
 * written through matching getters and setters, with no checks or conversion. Unset ints,
 * including the flag fields, stay 0, and unset strings stay null.
 */
package com.taobao.openimui.entity;

import java.io.Serializable;

/**
 * 推送回答内容
 */
public class CustomAnswer implements Serializable {


    //答案id
    private int ID;

    /**
     * Links the answer to its question by number; nothing here checks that the question exists.
     */
    private int Q_ID;  //问题id

    private int USER_ID;

    private String USER_NAME;

    private int AT_USER_ID;  //被at的用户id

    private String AT_USER_NAME;// 被at用户名字

    private String USER_PHOTO;   //用户头像

    private String A_CONTENT;  //回答内容

    /**
     * Kept as an int, not a boolean, so callers compare numbers; the class gives no meaning to any
     * value.
     */
    private int IS_MYSELF; //当前用户是否为回答的人

    /**
     * A single String, not a collection, so splitting it into several images is left to the
     * caller.
     */
    private String IMAGES_LARGE; //图片列表：大图

    private int A_STATUS; //答案状态

    /**
     * Stored as text exactly as set; no date parsing or format check happens here.
     */
    private String CREATE_TIME; //创建时间

    public String getAT_USER_NAME() {
        return AT_USER_NAME;
    }

    public void setAT_USER_NAME(String AT_USER_NAME) {
        this.AT_USER_NAME = AT_USER_NAME;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getQ_ID() {
        return Q_ID;
    }

    public void setQ_ID(int q_ID) {
        Q_ID = q_ID;
    }

    public int getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(int USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public int getAT_USER_ID() {
        return AT_USER_ID;
    }

    public void setAT_USER_ID(int AT_USER_ID) {
        this.AT_USER_ID = AT_USER_ID;
    }

    public String getUSER_PHOTO() {
        return USER_PHOTO;
    }

    public void setUSER_PHOTO(String USER_PHOTO) {
        this.USER_PHOTO = USER_PHOTO;
    }

    public String getA_CONTENT() {
        return A_CONTENT;
    }

    public void setA_CONTENT(String a_CONTENT) {
        A_CONTENT = a_CONTENT;
    }

    public int getIS_MYSELF() {
        return IS_MYSELF;
    }

    public void setIS_MYSELF(int IS_MYSELF) {
        this.IS_MYSELF = IS_MYSELF;
    }

    public String getIMAGES_LARGE() {
        return IMAGES_LARGE;
    }

    public void setIMAGES_LARGE(String IMAGES_LARGE) {
        this.IMAGES_LARGE = IMAGES_LARGE;
    }

    public int getA_STATUS() {
        return A_STATUS;
    }

    public void setA_STATUS(int a_STATUS) {
        A_STATUS = a_STATUS;
    }

    public String getCREATE_TIME() {
        return CREATE_TIME;
    }

    public void setCREATE_TIME(String CREATE_TIME) {
        this.CREATE_TIME = CREATE_TIME;
    }
}
