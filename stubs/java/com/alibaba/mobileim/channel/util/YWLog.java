/*
 * Stand-in for the Alibaba OpenIM SDK's YWLog: writes to the Android log.
 */
package com.alibaba.mobileim.channel.util;

import android.util.Log;

public class YWLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
