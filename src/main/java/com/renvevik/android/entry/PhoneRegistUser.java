/*
 * User name and share code returned after phone registration. It is Serializable so it can be
 * passed between screens.
 */
package com.renvevik.android.entry;

import java.io.Serializable;

/**
 * 手机号注册成功后返回的用户
 */
public class PhoneRegistUser implements Serializable {

    private String USER_NAME;
    private String SHARED_CODE;

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public String getSHARED_CODE() {
        return SHARED_CODE;
    }
}
