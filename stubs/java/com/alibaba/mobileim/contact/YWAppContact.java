/*
 * Stand-in for the Alibaba OpenIM SDK's contact object: a user id with the name and avatar shown.
 */
package com.alibaba.mobileim.contact;

public class YWAppContact implements IYWDBContact {
    private final String userId;
    private final String showName;
    private final String avatarPath;

    public YWAppContact(String userId, String showName, String avatarPath) {
        this.userId = userId;
        this.showName = showName;
        this.avatarPath = avatarPath;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getShowName() {
        return showName;
    }

    @Override
    public String getAvatarPath() {
        return avatarPath;
    }
}
