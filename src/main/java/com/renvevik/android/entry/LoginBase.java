/*
 * Login response: the inherited result code plus the user.
 */
package com.renvevik.android.entry;

/**
 * 登录、第三方登录和刷新 token 的应答
 */
public class LoginBase extends ErrorCode {

    private LoginUser user;

    public LoginUser getUser() {
        return user;
    }
}
