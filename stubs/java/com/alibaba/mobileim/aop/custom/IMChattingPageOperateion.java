/*
 * Stand-in for the Alibaba OpenIM SDK's chatting-page advice: extra buttons of the reply bar and
 * how custom messages are shown and opened. The defaults add nothing and show a custom message's
 * summary.
 */
package com.alibaba.mobileim.aop.custom;

import android.app.Activity;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.Collections;
import java.util.List;

public class IMChattingPageOperateion {
    public IMChattingPageOperateion(Pointcut pointcut) {
        if (pointcut != null) {
            pointcut.bind(this);
        }
    }

    /** Labels of the extra reply-bar buttons. */
    public List<String> getReplyBarItems() {
        return Collections.emptyList();
    }

    public void onReplyBarItemClick(Activity chatting, YWConversation conversation, int index) {
    }

    /** Text of a custom message in the chat; null shows its summary. */
    public String getCustomMessageText(YWMessage message) {
        return null;
    }

    /** True when the app handled the tap on a message. */
    public boolean onMessageClick(Activity chatting, YWMessage message) {
        return false;
    }
}
