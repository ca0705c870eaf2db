/*
 * Stand-in for the Alibaba OpenIM SDK's IYWConversationService: the logged-in user's
 * conversations in the in-process chat service. Callbacks may be null.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;

import java.util.List;

public interface IYWConversationService {
    /** Most recently active first. */
    List<YWConversation> getConversationList();

    int getAllUnreadCount();

    /** The conversation with a user (targetId) or tribe (tribe id), made if there is none yet. */
    YWConversation getConversation(YWConversationType type, String targetId);

    void sendMessage(YWConversation conversation, YWMessage message, IWxCallback callback);

    void forwardMsgToContact(IYWContact contact, YWMessage message, IWxCallback callback);

    void forwardMsgToTribe(long tribeId, YWMessage message, IWxCallback callback);

    void forwardMsgToEService(EServiceContact contact, YWMessage message, IWxCallback callback);

    void markReaded(YWConversation conversation);

    void addConversationListener(IYWConversationListener listener);

    void removeConversationListener(IYWConversationListener listener);
}
