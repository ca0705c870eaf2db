/*
 * Holds one question with its subject, grade, author, images and reply count as a serializable
 * record of private fields, each reached only through its own getter and setter. The accessors
 * copy values in and out unchanged, so a field never set keeps the Java default: 0 for ints, false
 * for CAN_ANSWER and null for strings. Java serialization writes fields by name and derives the
 * version id from the class shape, so renaming, retyping or adding members changes the serialized
 * form.
 */
package com.taobao.openimui.entity;

import java.io.Serializable;

/**
 * 提出问题返回内容
 *  ID：提问ID
 *  Q_TITLE：提问内容
 *  Q_SCORE: 分数
 *  IS_MYSELF : 是否为自己
 *  REPLY_COUNT ：回复数
 *  IMAGES_SMALL / IMAGES_LARGE : 图片
 */

public class CustomQuestion implements Serializable {

    /**
     * The small and large image fields are separate Strings, and neither is derived from the
     * other.
     */
    private String IMAGES_SMALL;

    //问题描述
    private String Q_CONTENT;

    //科目名称
    private String SUBJECT_NAME;

    //科目id
    private int SUBJECT_ID;


    //是否可以回答
    private boolean CAN_ANSWER;

    //头像路径
    private String USER_PHOTO;

    /**
     * Status is a bare int; no codes are defined or checked in this class.
     */
    private int Q_STATUS;
    //gradeId
    private int GRADE_ID;
    //年级名称
    private String GRADE_NAME;
    private String IMAGES_LARGE;
    //提问人id
    private int USER_ID;
    //提问用户名
    private String USER_NAME;
    //创建时间
    private String CREATE_TIME;
    //频道id
    private String CHANNEL_ID;
    //问题id
    private int ID;
    /**
     * 问题
     */
    private String Q_TITLE;
    //分数
    private int Q_SCORE;
    //是否为自己
    private int IS_MYSELF;
    //回复数
    private int REPLY_COUNT;

    public String getIMAGES_SMALL() {
        return IMAGES_SMALL;
    }

    public void setIMAGES_SMALL(String IMAGES_SMALL) {
        this.IMAGES_SMALL = IMAGES_SMALL;
    }

    public String getQ_CONTENT() {
        return Q_CONTENT;
    }

    public void setQ_CONTENT(String q_CONTENT) {
        Q_CONTENT = q_CONTENT;
    }

    public String getSUBJECT_NAME() {
        return SUBJECT_NAME;
    }

    public void setSUBJECT_NAME(String SUBJECT_NAME) {
        this.SUBJECT_NAME = SUBJECT_NAME;
    }

    public int getSUBJECT_ID() {
        return SUBJECT_ID;
    }

    public void setSUBJECT_ID(int SUBJECT_ID) {
        this.SUBJECT_ID = SUBJECT_ID;
    }

    public boolean isCAN_ANSWER() {
        return CAN_ANSWER;
    }

    /**
     * The boolean getter uses the is prefix, while every other accessor in this class uses get.
     */
    public void setCAN_ANSWER(boolean CAN_ANSWER) {
        this.CAN_ANSWER = CAN_ANSWER;
    }

    public String getUSER_PHOTO() {
        return USER_PHOTO;
    }

    public void setUSER_PHOTO(String USER_PHOTO) {
        this.USER_PHOTO = USER_PHOTO;
    }

    public int getQ_STATUS() {
        return Q_STATUS;
    }

    public void setQ_STATUS(int q_STATUS) {
        Q_STATUS = q_STATUS;
    }

    public int getGRADE_ID() {
        return GRADE_ID;
    }

    public void setGRADE_ID(int GRADE_ID) {
        this.GRADE_ID = GRADE_ID;
    }

    public String getGRADE_NAME() {
        return GRADE_NAME;
    }

    public void setGRADE_NAME(String GRADE_NAME) {
        this.GRADE_NAME = GRADE_NAME;
    }

    public String getIMAGES_LARGE() {
        return IMAGES_LARGE;
    }

    public void setIMAGES_LARGE(String IMAGES_LARGE) {
        this.IMAGES_LARGE = IMAGES_LARGE;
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

    public String getCREATE_TIME() {
        return CREATE_TIME;
    }

    public void setCREATE_TIME(String CREATE_TIME) {
        this.CREATE_TIME = CREATE_TIME;
    }

    public String getCHANNEL_ID() {
        return CHANNEL_ID;
    }

    public void setCHANNEL_ID(String CHANNEL_ID) {
        this.CHANNEL_ID = CHANNEL_ID;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getQ_TITLE() {
        return Q_TITLE;
    }

    /**
     * The parameter name differs from the field, so the bare assignment sets the field. Setters
     * whose parameter shares the field's name need this., or they would only reassign the
     * parameter.
     */
    public void setQ_TITLE(String q_TITLE) {
        Q_TITLE = q_TITLE;
    }

    public int getQ_SCORE() {
        return Q_SCORE;
    }

    public void setQ_SCORE(int q_SCORE) {
        Q_SCORE = q_SCORE;
    }

    public int getIS_MYSELF() {
        return IS_MYSELF;
    }

    public void setIS_MYSELF(int IS_MYSELF) {
        this.IS_MYSELF = IS_MYSELF;
    }

    /**
     * Nothing here keeps REPLY_COUNT in step with any answer list; it is whatever was last set.
     */
    public int getREPLY_COUNT() {
        return REPLY_COUNT;
    }

    public void setREPLY_COUNT(int REPLY_COUNT) {
        this.REPLY_COUNT = REPLY_COUNT;
    }
}
