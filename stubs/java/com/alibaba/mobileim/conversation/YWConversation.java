/*
 * Stand-in for the Alibaba OpenIM SDK's YWConversation: one user's chat with another user or a
 * tribe, holding the messages and the count of those not read yet. The id is the account prefix
 * plus the other user's id, or "tribe" plus the tribe id.
 */
package com.alibaba.mobileim.conversation;

import java.util.ArrayList;
import java.util.List;

public class YWConversation {
    private final String conversationId;
    private final YWConversationType type;
    private final String targetId;
    private final List<YWMessage> messages = new ArrayList<YWMessage>();
    private int unreadCount;

    public YWConversation(String prefix, YWConversationType type, String targetId) {
        this.conversationId = (type == YWConversationType.Tribe ? "tribe" : prefix) + targetId;
        this.type = type;
        this.targetId = targetId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public YWConversationType getConversationType() {
        return type;
    }

    /** The other user's id, or the tribe id as a decimal string. */
    public String getTargetId() {
        return targetId;
    }

    public synchronized List<YWMessage> getMessages() {
        return new ArrayList<YWMessage>(messages);
    }

    public synchronized YWMessage getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadCount() {
        return unreadCount;
    }

    /** Used by the chat service when a message is sent or arrives. */
    public synchronized void addMessage(YWMessage message, boolean unread) {
        messages.add(message);
        if (unread) {
            unreadCount++;
        }
    }

    public synchronized void markRead() {
        unreadCount = 0;
    }
}
