/*
 * Stand-in for the Alibaba OpenIM SDK's YWAccount: the account of an IM kit.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.WxAccount;

public class YWAccount {
    private final WxAccount wxAccount;

    YWAccount(String appKey) {
        wxAccount = new WxAccount(appKey);
    }

    public WxAccount getWxAccount() {
        return wxAccount;
    }
}
