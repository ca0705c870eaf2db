/*
 * Stand-in for the Alibaba OpenIM SDK's YWMessage: a body and, once sent, its author.
 * Serializable, as apps pass messages between screens.
 */
package com.alibaba.mobileim.conversation;

import java.io.Serializable;

public class YWMessage implements Serializable {
    private final YWMessageBody body;
    private final String authorUserId;

    public YWMessage(YWMessageBody body, String authorUserId) {
        this.body = body;
        this.authorUserId = authorUserId;
    }

    public YWMessageBody getMessageBody() {
        return body;
    }

    /** The sender's user id; null for a message not sent yet. */
    public String getAuthorUserId() {
        return authorUserId;
    }
}
