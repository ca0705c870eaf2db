/*
 * Stand-in for the Alibaba OpenIM SDK's conversation listener: told, on the main looper, that the
 * logged-in user's conversations changed (a message sent or received, unread counts).
 */
package com.alibaba.mobileim.conversation;

public interface IYWConversationListener {
    void onItemUpdated();
}
