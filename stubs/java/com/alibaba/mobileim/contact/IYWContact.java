/*
 * Stand-in for the Alibaba OpenIM SDK's IYWContact: a user of the chat service as shown to the
 * logged-in user.
 */
package com.alibaba.mobileim.contact;

public interface IYWContact {
    String getUserId();

    String getShowName();

    String getAvatarPath();
}
