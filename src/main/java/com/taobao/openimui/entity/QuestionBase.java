/*
 * Bundles a question, its answers, two base strings for images and photos, and a message summary
 * into one result object that extends ErrorCode. All fields are plain references, null until their
 * setters run.
 */
package com.taobao.openimui.entity;

import com.renvevik.android.entry.ErrorCode;

import java.util.List;

/**
 * 问题及其回答列表
 */

public class QuestionBase extends ErrorCode{
    private List<CustomAnswer> answers;
    //baseUrl
    private String imageBase;
    private String photoBase;
    private CustomQuestion question;
    //消息模块的接收消息
    private QuestionCustomMessage mQuestionCustomMessage;
    public QuestionCustomMessage getmQuestionCustomMessage() {
        return mQuestionCustomMessage;
    }

    public void setmQuestionCustomMessage(QuestionCustomMessage mQuestionCustomMessage) {
        this.mQuestionCustomMessage = mQuestionCustomMessage;
    }

    public String getImageBase() {
        return imageBase;
    }

    public void setImageBase(String imageBase) {
        this.imageBase = imageBase;
    }

    public String getPhotoBase() {
        return photoBase;
    }

    public void setPhotoBase(String photoBase) {
        this.photoBase = photoBase;
    }

    public CustomQuestion getQuestion() {
        return question;
    }

    public void setQuestion(CustomQuestion question) {
        this.question = question;
    }

    /**
     * Returns the stored list itself, and the setter keeps the caller's list, so changes made
     * through either reference are seen by both; null until set.
     */
    public List<CustomAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<CustomAnswer> answers) {
        this.answers = answers;
    }
}
