/*
 * Customises new-message notifications for the chat SDK. init() copies the stored switches into
 * static flags and then constructs an instance for the notification pointcut, and the overridden
 * needSound, needVibrator and getCustomNotificationIntent report from them. Because the flags are
 * static, the setters on any instance change what every instance reports. They do not write back
 * to DemoSimpleKVStore, so a restart reads the stored values again.
 */
package com.taobao.openimui.sample;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.renvevik.android.activity.MainActivity;

/**
 * 新消息通知：声音、震动按设置（DemoSimpleKVStore）来；群消息的通知打开主界面的群组页，单聊的打开聊天界面
 */
public class NotificationInitSampleHelper extends IMNotification {
    private static boolean needSound = true;
    private static boolean needVibrator = true;

    public NotificationInitSampleHelper(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * 读出保存的设置，并把通知的定制交给 SDK
     */
    public static void init() {
        needSound = DemoSimpleKVStore.getNeedSound() == 1;
        needVibrator = DemoSimpleKVStore.getNeedVibration() == 1;
        new NotificationInitSampleHelper(Pointcut.NOTIFICATION);
    }

    public void setNeedSound(boolean need) {
        needSound = need;
    }

    public void setNeedVibrator(boolean need) {
        needVibrator = need;
    }

    @Override
    public boolean needSound() {
        return needSound;
    }

    @Override
    public boolean needVibrator() {
        return needVibrator;
    }

    @Override
    public Intent getCustomNotificationIntent(Context context, YWConversation conversation) {
        // Non-tribe conversations get null here, so no custom intent is supplied for them.
        if (conversation.getConversationType() != YWConversationType.Tribe) {
            return null;
        }
        // MainActivity.onNewIntent 收到 tribe_id 后切到群组页
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity that is already on top, so the
        // extra arrives through onNewIntent instead of in a second instance; NEW_TASK is needed
        // because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The target id of a tribe conversation must be a decimal number, or parseLong throws
        // NumberFormatException.
        intent.putExtra("tribe_id", Long.parseLong(conversation.getTargetId()));
        return intent;
    }
}
