/*
 * Holds a user's profile: a student number, an int user id, a name, an account, a photo, an int
 * age, a password string and sex as a string. Each getter and setter reads or writes one field
 * directly with no checks. It does not extend ErrorCode; LoadUserInfoBase holds one of these in
 * its user field.
 */
package com.renvevik.android.entry;

public class LoadUserInfo {
    private String STUDENT_NO;
    /**
     * An int, so a user id that is never set reads as 0 rather than null.
     */
    private int USER_ID;
    private String USER_NAME;
    private String USER_ACCOUNT;
    private String USER_PHOTO;
    /**
     * Age is an int as well, so an unset age reads as 0 and cannot be told apart from a real 0.
     */
    private int USER_AGE;

    public String getUSER_PWD() {
        return USER_PWD;
    }

    public void setUSER_PWD(String USER_PWD) {
        this.USER_PWD = USER_PWD;
    }

    private String USER_PWD;

    public String getUSER_SEX() {
        return USER_SEX;
    }

    public void setUSER_SEX(String USER_SEX) {
        this.USER_SEX = USER_SEX;
    }

    /**
     * Sex is held as a String, not an enum, so any text is accepted.
     */
    private String USER_SEX;

    public String getSTUDENT_NO() {
        return STUDENT_NO;
    }

    public void setSTUDENT_NO(String STUDENT_NO) {
        this.STUDENT_NO = STUDENT_NO;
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

    public String getUSER_ACCOUNT() {
        return USER_ACCOUNT;
    }

    public void setUSER_ACCOUNT(String USER_ACCOUNT) {
        this.USER_ACCOUNT = USER_ACCOUNT;
    }

    public String getUSER_PHOTO() {
        return USER_PHOTO;
    }

    public void setUSER_PHOTO(String USER_PHOTO) {
        this.USER_PHOTO = USER_PHOTO;
    }

    public int getUSER_AGE() {
        return USER_AGE;
    }

    public void setUSER_AGE(int USER_AGE) {
        this.USER_AGE = USER_AGE;
    }
}
