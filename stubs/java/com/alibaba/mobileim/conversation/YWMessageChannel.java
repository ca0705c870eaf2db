/*
 * Stand-in for the Alibaba OpenIM SDK's YWMessageChannel: makes messages to send.
 */
package com.alibaba.mobileim.conversation;

public class YWMessageChannel {
    public static YWMessage createCustomMessage(YWCustomMessageBody body) {
        return new YWMessage(body, null);
    }

    public static YWMessage createTextMessage(String text) {
        YWMessageBody body = new YWMessageBody();
        body.setContent(text);
        body.setSummary(text);
        return new YWMessage(body, null);
    }
}
