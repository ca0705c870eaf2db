/*
 * Stand-in for the Alibaba OpenIM SDK's YWIMCore: the login of one user of one app to the
 * in-process chat service (ChatStore).
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWIMCore {
    private final YWIMKit kit;
    private final String userId;
    private final String appKey;

    YWIMCore(YWIMKit kit, String userId, String appKey) {
        this.kit = kit;
        this.userId = userId;
        this.appKey = appKey;
    }

    public String getLoginUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }

    /** An id that never logged in is registered with this password; a wrong one fails. */
    public void login(String password, IWxCallback callback) {
        ChatStore.answer(callback, ChatStore.login(kit, password));
    }

    public void logout() {
        ChatStore.logout(kit);
    }
}
