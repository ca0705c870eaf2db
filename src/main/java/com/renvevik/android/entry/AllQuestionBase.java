/*
 * Pairs a list of CustomQuestion objects with two base strings, qImageBase and userPhotoBase,
 * alongside whatever ErrorCode declares.
 */
package com.renvevik.android.entry;

import com.taobao.openimui.entity.CustomQuestion;

import java.util.List;

public class AllQuestionBase extends ErrorCode{
    private String qImageBase;
    private String userPhotoBase;
    private List<CustomQuestion> qList;

    public String getUserPhotoBase() {
        return userPhotoBase;
    }

    public void setUserPhotoBase(String userPhotoBase) {
        this.userPhotoBase = userPhotoBase;
    }

    /**
     * The accessor names keep the lower-case letter after get and set, so they match the field
     * names qImageBase and qList as written.
     */
    public String getqImageBase() {
        return qImageBase;
    }

    public void setqImageBase(String qImageBase) {
        this.qImageBase = qImageBase;
    }

    public List<CustomQuestion> getqList() {
        return qList;
    }

    public void setqList(List<CustomQuestion> qList) {
        this.qList = qList;
    }
}
