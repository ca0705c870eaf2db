/*
 * Pairs one LoadUserInfo, stored under user, with the members inherited from ErrorCode; user stays
 * null until it is set.
 */
package com.renvevik.android.entry;

public class LoadUserInfoBase extends ErrorCode{
    private LoadUserInfo user;

    public LoadUserInfo getUser() {
        return user;
    }

    public void setUser(LoadUserInfo user) {
        this.user = user;
    }
}
