/*
 * Part of the stand-in for the Alibaba OpenIM SDK: the chat service itself, kept in memory in this
 * JVM and shared by every IM kit. It holds the accounts (an id is registered with the password of
 * its first login; messages to an id that never logged in wait for it), the contacts, the tribes
 * with their members and each account's conversations. Logged-in kits are told of changes.
 */
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatStore {
    static final int OK = 0;
    static final int ERROR_PASSWORD = 1;
    static final int ERROR_NO_USER = 2;
    static final int ERROR_NOT_MEMBER = 3;
    static final int ERROR_NOT_LOGGED_IN = 4;
    static final int ERROR_NO_MESSAGE = 5;

    private static class Account {
        /** null until the user's first login */
        String password;
        final Set<String> contacts = new LinkedHashSet<String>();
        /** most recently active first */
        final List<YWConversation> conversations = new ArrayList<YWConversation>();
    }

    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    private static final Map<Long, YWTribe> tribes = new LinkedHashMap<Long, YWTribe>();
    private static final Map<String, YWIMKit> online = new HashMap<String, YWIMKit>();
    private static YWIMKit lastLoggedIn;
    private static long lastTribeId = 10000;

    private ChatStore() {
    }

    private static Account account(String userId) {
        Account account = accounts.get(userId);
        if (account == null) {
            account = new Account();
            accounts.put(userId, account);
        }
        return account;
    }

    private static boolean registered(String userId) {
        Account account = accounts.get(userId);
        return account != null && account.password != null;
    }

    static synchronized int login(YWIMKit kit, String password) {
        String userId = kit.getIMCore().getLoginUserId();
        Account account = account(userId);
        if (account.password == null) {
            account.password = password;
        } else if (!account.password.equals(password)) {
            return ERROR_PASSWORD;
        }
        online.put(userId, kit);
        lastLoggedIn = kit;
        return OK;
    }

    static synchronized void logout(YWIMKit kit) {
        String userId = kit.getIMCore().getLoginUserId();
        if (online.get(userId) == kit) {
            online.remove(userId);
        }
        if (lastLoggedIn == kit) {
            lastLoggedIn = null;
        }
    }

    static synchronized YWIMKit getOnlineKit(String userId) {
        return online.get(userId);
    }

    static synchronized YWIMKit getLastLoggedIn() {
        return lastLoggedIn;
    }

    static synchronized List<String> getContactIds(String userId) {
        return new ArrayList<String>(account(userId).contacts);
    }

    static synchronized int addContact(String userId, String contactId) {
        if (!online.containsKey(userId)) {
            return ERROR_NOT_LOGGED_IN;
        }
        if (contactId.equals(userId) || !registered(contactId)) {
            return ERROR_NO_USER;
        }
        account(userId).contacts.add(contactId);
        account(contactId).contacts.add(userId);
        return OK;
    }

    /** The new tribe, or null when the owner is not logged in or a member never logged in. */
    static synchronized YWTribe createTribe(String ownerId, String name, List<String> memberIds) {
        if (!online.containsKey(ownerId)) {
            return null;
        }
        List<String> members = new ArrayList<String>();
        members.add(ownerId);
        for (String memberId : memberIds) {
            if (!registered(memberId)) {
                return null;
            }
            if (!members.contains(memberId)) {
                members.add(memberId);
            }
        }
        YWTribe tribe = new YWTribe(++lastTribeId, name, members);
        tribes.put(tribe.getTribeId(), tribe);
        return tribe;
    }

    static synchronized YWTribe getTribe(long tribeId) {
        return tribes.get(tribeId);
    }

    static synchronized List<YWTribe> getTribes(String userId) {
        List<YWTribe> result = new ArrayList<YWTribe>();
        for (YWTribe tribe : tribes.values()) {
            if (tribe.getMemberIds().contains(userId)) {
                result.add(tribe);
            }
        }
        return result;
    }

    static synchronized List<YWConversation> getConversations(String userId) {
        return new ArrayList<YWConversation>(account(userId).conversations);
    }

    /** The user's conversation with targetId (a user or tribe id), made at the top if new. */
    static synchronized YWConversation getConversation(String userId, String prefix, YWConversationType type, String targetId) {
        List<YWConversation> conversations = account(userId).conversations;
        for (YWConversation conversation : conversations) {
            if (conversation.getConversationType() == type && conversation.getTargetId().equals(targetId)) {
                return conversation;
            }
        }
        YWConversation conversation = new YWConversation(prefix, type, targetId);
        conversations.add(0, conversation);
        return conversation;
    }

    /**
     * Sends message from kit's user to a user or a tribe: the sender's conversation gets it read,
     * every receiver's conversation gets it unread, and the logged-in kits concerned are told.
     */
    static synchronized int send(YWIMKit kit, YWConversationType type, String targetId, YWMessage message) {
        String from = kit.getIMCore().getLoginUserId();
        if (online.get(from) != kit) {
            return ERROR_NOT_LOGGED_IN;
        }
        if (message == null) {
            return ERROR_NO_MESSAGE;
        }
        List<String> receivers = new ArrayList<String>();
        if (type == YWConversationType.Tribe) {
            YWTribe tribe = tribes.get(Long.valueOf(targetId));
            if (tribe == null || !tribe.getMemberIds().contains(from)) {
                return ERROR_NOT_MEMBER;
            }
            receivers.addAll(tribe.getMemberIds());
            receivers.remove(from);
        } else if (!targetId.equals(from)) {
            receivers.add(targetId);
        }
        String prefix = kit.getAccount().getWxAccount().getPrefix();
        YWMessage sent = new YWMessage(message.getMessageBody(), from);
        deliver(from, getConversation(from, prefix, type, targetId), sent, false);
        for (String receiver : receivers) {
            String peer = type == YWConversationType.Tribe ? targetId : from;
            deliver(receiver, getConversation(receiver, prefix, type, peer), sent, true);
        }
        return OK;
    }

    private static void deliver(String userId, YWConversation conversation, YWMessage message, boolean arrived) {
        conversation.addMessage(message, arrived);
        List<YWConversation> conversations = account(userId).conversations;
        conversations.remove(conversation);
        conversations.add(0, conversation);
        YWIMKit kit = online.get(userId);
        if (kit != null) {
            kit.onConversationChanged(conversation, arrived);
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Answers a callback (may be null) on the main looper: onSuccess(result) or onError. */
    static void answer(final IWxCallback callback, final int code, final Object... result) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (code == OK) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(code, describe(code));
                }
            }
        });
    }

    private static String describe(int code) {
        switch (code) {
            case ERROR_PASSWORD:
                return "wrong password";
            case ERROR_NO_USER:
                return "no such user";
            case ERROR_NOT_MEMBER:
                return "not a member of the tribe";
            case ERROR_NOT_LOGGED_IN:
                return "not logged in";
            default:
                return "no message to send";
        }
    }
}
