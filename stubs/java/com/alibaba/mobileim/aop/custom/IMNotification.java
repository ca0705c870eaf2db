/*
 * Stand-in for the Alibaba OpenIM SDK's IMNotification advice: how a new message is announced
 * (sound, vibration, what tapping the notification opens). The defaults are the SDK's own.
 */
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public class IMNotification {
    public IMNotification(Pointcut pointcut) {
        if (pointcut != null) {
            pointcut.bind(this);
        }
    }

    public boolean needSound() {
        return true;
    }

    public boolean needVibrator() {
        return true;
    }

    /** What tapping the notification opens; null opens the conversation's chatting page. */
    public Intent getCustomNotificationIntent(Context context, YWConversation conversation) {
        return null;
    }
}
