/*
 * Stand-in for the Alibaba OpenIM SDK's profile callback: the app supplies the name and avatar
 * shown for a user; null leaves the SDK's default (the user id).
 */
package com.alibaba.mobileim.contact;

public interface IYWContactProfileCallback {
    IYWContact onFetchContactInfo(String userId);
}
