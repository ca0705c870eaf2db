/*
 * Carries only a question's id, title and score, a subset of the question fields. Unlike the other
 * records here, it does not implement Serializable.
 */
package com.taobao.openimui.entity;

/**
 * 消息里面使用
 */
public class QuestionCustomMessage {

    private int ID;
    //问题
    private String Q_TITLE;
    //分数
    private int Q_SCORE;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getQ_TITLE() {
        return Q_TITLE;
    }

    public void setQ_TITLE(String q_TITLE) {
        Q_TITLE = q_TITLE;
    }

    public int getQ_SCORE() {
        return Q_SCORE;
    }

    public void setQ_SCORE(int q_SCORE) {
        Q_SCORE = q_SCORE;
    }
}
