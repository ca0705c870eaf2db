/*
 * Stand-in for the Alibaba OpenIM SDK's YWIMKit: one user's way into the in-process chat service
 * (ChatStore): its login (YWIMCore), contact, tribe and conversation services, the SDK's screens
 * for that user, and a notification for each message that arrives while it is logged in.
 */
package com.alibaba.mobileim;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.contact.YWAppContact;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.ui.chat.ChattingActivity;
import com.alibaba.mobileim.ui.contact.ContactsFragment;
import com.alibaba.mobileim.ui.conversation.ConversationListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YWIMKit {
    /** Argument / extra naming the kit's user in the SDK's screens. */
    public static final String EXTRA_USER_ID = "im_user_id";

    private final Context context;
    private final YWAccount account;
    private final YWIMCore imCore;
    private final ContactService contactService = new ContactService();
    private final TribeService tribeService = new TribeService();
    private final ConversationService conversationService = new ConversationService();

    public YWIMKit(Context context, String userId, String appKey) {
        this.context = context.getApplicationContext();
        account = new YWAccount(appKey);
        imCore = new YWIMCore(this, userId, appKey);
    }

    /** The kit of userId while it is logged in, else null. */
    public static YWIMKit findLoggedIn(String userId) {
        return ChatStore.getOnlineKit(userId);
    }

    public YWAccount getAccount() {
        return account;
    }

    public YWIMCore getIMCore() {
        return imCore;
    }

    public IYWContactService getContactService() {
        return contactService;
    }

    public IYWTribeService getTribeService() {
        return tribeService;
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }

    public Intent getChattingActivityIntent(String userId) {
        return chatting(YWConversationType.P2P, userId);
    }

    public Intent getChattingActivityIntent(EServiceContact contact) {
        return chatting(YWConversationType.P2P, contact.getUserId());
    }

    public Intent getTribeChattingActivityIntent(long tribeId) {
        return chatting(YWConversationType.Tribe, String.valueOf(tribeId));
    }

    private Intent chatting(YWConversationType type, String targetId) {
        return new Intent(context, ChattingActivity.class)
                .putExtra(EXTRA_USER_ID, imCore.getLoginUserId())
                .putExtra(ChattingActivity.EXTRA_TYPE, type)
                .putExtra(ChattingActivity.EXTRA_TARGET, targetId);
    }

    /** The contact list; a "sendCard" argument turns it into a multiple choice. */
    public ContactsFragment getContactsFragment() {
        return (ContactsFragment) withUser(new ContactsFragment());
    }

    public Fragment getConversationFragment() {
        return withUser(new ConversationListFragment());
    }

    private Fragment withUser(Fragment fragment) {
        Bundle args = new Bundle();
        args.putString(EXTRA_USER_ID, imCore.getLoginUserId());
        fragment.setArguments(args);
        return fragment;
    }

    /** The other user's shown name, or the tribe's name. */
    public String getConversationTitle(YWConversation conversation) {
        if (conversation.getConversationType() == YWConversationType.Tribe) {
            YWTribe tribe = ChatStore.getTribe(Long.parseLong(conversation.getTargetId()));
            return tribe == null ? conversation.getTargetId() : tribe.getTribeName();
        }
        return contactService.getContactProfileInfo(conversation.getTargetId()).getShowName();
    }

    /** Called by ChatStore, under its lock: listeners and notifications run on the main looper. */
    void onConversationChanged(final YWConversation conversation, final boolean arrived) {
        ChatStore.post(new Runnable() {
            @Override
            public void run() {
                conversationService.fireUpdated();
                if (arrived) {
                    announce(conversation);
                }
            }
        });
    }

    private void announce(YWConversation conversation) {
        IMNotification advice = (IMNotification) Pointcut.NOTIFICATION.getAdvice();
        if (advice == null) {
            advice = new IMNotification(null);
        }
        Intent open = advice.getCustomNotificationIntent(context, conversation);
        if (open == null) {
            open = chatting(conversation.getConversationType(), conversation.getTargetId());
        }
        int defaults = 0;
        if (advice.needSound()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (advice.needVibrator()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        int id = conversation.getConversationId().hashCode();
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(getConversationTitle(conversation))
                .setContentText(conversation.getLatestMessage().getMessageBody().getSummary())
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    private String userId() {
        return imCore.getLoginUserId();
    }

    private class ContactService implements IYWContactService {
        private IYWContactProfileCallback profileCallback;

        @Override
        public List<IYWDBContact> getContactsFromCache() {
            List<IYWDBContact> contacts = new ArrayList<IYWDBContact>();
            for (String contactId : ChatStore.getContactIds(userId())) {
                contacts.add(profile(contactId));
            }
            return contacts;
        }

        @Override
        public void addContact(String contactId, IWxCallback callback) {
            ChatStore.answer(callback, ChatStore.addContact(userId(), contactId));
        }

        @Override
        public IYWContact getContactProfileInfo(String userId) {
            return profile(userId);
        }

        private YWAppContact profile(String userId) {
            IYWContact info = profileCallback == null ? null : profileCallback.onFetchContactInfo(userId);
            if (info == null || info.getShowName() == null) {
                return new YWAppContact(userId, userId, info == null ? null : info.getAvatarPath());
            }
            return new YWAppContact(userId, info.getShowName(), info.getAvatarPath());
        }

        @Override
        public void setContactProfileCallback(IYWContactProfileCallback callback) {
            profileCallback = callback;
        }
    }

    private class TribeService implements IYWTribeService {
        @Override
        public List<YWTribe> getAllTribes() {
            return ChatStore.getTribes(userId());
        }

        @Override
        public void createTribe(String name, List<String> memberIds, IWxCallback callback) {
            YWTribe tribe = ChatStore.createTribe(userId(), name, memberIds);
            ChatStore.answer(callback, tribe == null ? ChatStore.ERROR_NO_USER : ChatStore.OK, tribe);
        }
    }

    private class ConversationService implements IYWConversationService {
        private final List<IYWConversationListener> listeners = new CopyOnWriteArrayList<IYWConversationListener>();

        @Override
        public List<YWConversation> getConversationList() {
            return ChatStore.getConversations(userId());
        }

        @Override
        public int getAllUnreadCount() {
            int count = 0;
            for (YWConversation conversation : getConversationList()) {
                count += conversation.getUnreadCount();
            }
            return count;
        }

        @Override
        public YWConversation getConversation(YWConversationType type, String targetId) {
            return ChatStore.getConversation(userId(), account.getWxAccount().getPrefix(), type, targetId);
        }

        @Override
        public void sendMessage(YWConversation conversation, YWMessage message, IWxCallback callback) {
            send(conversation.getConversationType(), conversation.getTargetId(), message, callback);
        }

        @Override
        public void forwardMsgToContact(IYWContact contact, YWMessage message, IWxCallback callback) {
            send(YWConversationType.P2P, contact.getUserId(), message, callback);
        }

        @Override
        public void forwardMsgToTribe(long tribeId, YWMessage message, IWxCallback callback) {
            send(YWConversationType.Tribe, String.valueOf(tribeId), message, callback);
        }

        @Override
        public void forwardMsgToEService(EServiceContact contact, YWMessage message, IWxCallback callback) {
            forwardMsgToContact(contact, message, callback);
        }

        private void send(YWConversationType type, String targetId, YWMessage message, IWxCallback callback) {
            ChatStore.answer(callback, ChatStore.send(YWIMKit.this, type, targetId, message));
        }

        @Override
        public void markReaded(YWConversation conversation) {
            conversation.markRead();
            ChatStore.post(new Runnable() {
                @Override
                public void run() {
                    fireUpdated();
                }
            });
        }

        @Override
        public void addConversationListener(IYWConversationListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeConversationListener(IYWConversationListener listener) {
            listeners.remove(listener);
        }

        void fireUpdated() {
            for (IYWConversationListener listener : listeners) {
                listener.onItemUpdated();
            }
        }
    }
}
