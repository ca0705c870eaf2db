/*
 * Stand-in for the Alibaba OpenIM SDK's low-level account: knows the prefix that the app key puts
 * before user ids in P2P conversation ids.
 */
package com.alibaba.mobileim.channel;

public class WxAccount {
    private final String prefix;

    public WxAccount(String appKey) {
        prefix = "openim" + appKey + "_";
    }

    public String getPrefix() {
        return prefix;
    }
}
