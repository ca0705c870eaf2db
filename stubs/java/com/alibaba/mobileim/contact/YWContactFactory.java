/*
 * Stand-in for the Alibaba OpenIM SDK's YWContactFactory: builds message targets.
 */
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.conversation.EServiceContact;

public class YWContactFactory {
    /** A user of this app (the stand-in serves one app, so the key only names it). */
    public static IYWContact createAPPContact(String userId, String appKey) {
        return new YWAppContact(userId, userId, null);
    }

    /** A customer-service account; the stand-in has one service group, so groupId is not used. */
    public static EServiceContact createEServiceContact(String mainAccount, int groupId) {
        return new EServiceContact(mainAccount);
    }
}
