/*
 * Serializable, so the id and the contact flag can be put whole into an Intent extra or Bundle.
 */
package com.taobao.openimui.entity;

import java.io.Serializable;

/**
 * 用户资料页的参数（"im_userinfo"）：用户 id，以及他是否已在当前账号的联系人里
 */
public class UserInfo implements Serializable {

    private String userId;

    private boolean hasContact;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isHasContact() {
        return hasContact;
    }

    public void setHasContact(boolean hasContact) {
        this.hasContact = hasContact;
    }
}
