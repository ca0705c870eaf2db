/*
 * Stand-in for the Alibaba (Baichuan) feedback API: feedback is a chat with the app's feedback
 * service account, opened for the user logged in last; null while nobody is logged in (the SDK
 * has nothing to attach the feedback to).
 */
package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.contact.YWContactFactory;

public class FeedbackAPI {
    private static final String FEEDBACK_ACCOUNT = "openim_feedback";

    public static Intent getFeedbackActivityIntent() {
        YWIMKit kit = ChatStore.getLastLoggedIn();
        if (kit == null) {
            return null;
        }
        return kit.getChattingActivityIntent(YWContactFactory.createEServiceContact(FEEDBACK_ACCOUNT, 0));
    }
}
