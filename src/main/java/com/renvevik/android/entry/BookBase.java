/*
 * Generic holder that pairs errorCode and errorInfo with two base strings and a books payload of
 * type T, so one class can carry whatever shape of book data the caller names in T.
 */
package com.renvevik.android.entry;

public class BookBase<T> {
    /**
     * Declared directly here, not inherited from ErrorCode as in the sibling classes. It stays 0
     * until setErrorCode is called.
     */
    private int errorCode;
    private String errorInfo;
    private String imageBase;
    private String downloadBase;
    /**
     * getBooks returns this as T, so the call site needs no cast. It stays null until setBooks
     * runs.
     */
    private T books;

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

    public String getImageBase() {
        return imageBase;
    }

    public void setImageBase(String imageBase) {
        this.imageBase = imageBase;
    }

    public String getDownloadBase() {
        return downloadBase;
    }

    public void setDownloadBase(String downloadBase) {
        this.downloadBase = downloadBase;
    }

    public T getBooks() {
        return books;
    }

    public void setBooks(T books) {
        this.books = books;
    }
}
