/*
 * Holds two KeyItem lists, gTypes and sTypes, with its own errorCode and errorInfo fields rather
 * than extending ErrorCode.
 */
package com.renvevik.android.entry;

import java.util.List;

public class BookCenterMenu {
    private List<KeyItem> gTypes;
    private List<KeyItem> sTypes;
    private int errorCode;
    private String errorInfo;

    /**
     * Leaves both lists null and errorCode at 0. Its super() call only reaches Object.
     */
    public BookCenterMenu() {
        super();
    }

    public List<KeyItem> getgTypes() {
        return gTypes;
    }

    public void setgTypes(List<KeyItem> gTypes) {
        this.gTypes = gTypes;
    }

    public List<KeyItem> getsTypes() {
        return sTypes;
    }

    public void setsTypes(List<KeyItem> sTypes) {
        this.sTypes = sTypes;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    /**
     * Stores all four values as given. The lists are kept by reference, so later changes made
     * through the caller's list objects show up through the getters.
     */
    public BookCenterMenu(List<KeyItem> gTypes, List<KeyItem> sTypes, int errorCode, String errorInfo) {

        this.gTypes = gTypes;
        this.sTypes = sTypes;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /**
     * Builds a one-line summary. The lists print through List.toString and errorInfo is wrapped in
     * single quotes. For example, null lists, code 0 and info ok give BookCenterMenu{gTypes=null,
     * sTypes=null, errorCode=0, errorInfo='ok'}.
     */
    @Override
    public String toString() {
        return "BookCenterMenu{" +
                "gTypes=" + gTypes +
                ", sTypes=" + sTypes +
                ", errorCode=" + errorCode +
                ", errorInfo='" + errorInfo + '\'' +
                '}';
    }
}
