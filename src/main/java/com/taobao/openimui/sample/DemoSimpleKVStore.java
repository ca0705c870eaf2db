/*
 * Keeps the two new-message switches as ints in one private SharedPreferences file, and a key that
 * was never written reads as 1. Every getter and setter opens the file through prefs(), and
 * setters write with apply(), so the value is visible to the next read at once while the disk
 * write finishes later.
 */
package com.taobao.openimui.sample;

import android.content.Context;
import android.content.SharedPreferences;

import org.xutils.x;

/**
 * 新消息通知的设置（声音、震动），存在 SharedPreferences 里：1 为开，0 为关，默认开
 */
public class DemoSimpleKVStore {
    private static final String PREFS_NAME = "openim_demo_kv";
    private static final String NEED_SOUND = "need_sound";
    private static final String NEED_VIBRATION = "need_vibration";

    private static SharedPreferences prefs() {
        return x.app().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getNeedSound() {
        // Any stored int other than 1 counts as off for NotificationInitSampleHelper.init.
        return prefs().getInt(NEED_SOUND, 1);
    }

    public static void setNeedSound(int needSound) {
        prefs().edit().putInt(NEED_SOUND, needSound).apply();
    }

    public static int getNeedVibration() {
        return prefs().getInt(NEED_VIBRATION, 1);
    }

    public static void setNeedVibration(int needVibration) {
        prefs().edit().putInt(NEED_VIBRATION, needVibration).apply();
    }
}
