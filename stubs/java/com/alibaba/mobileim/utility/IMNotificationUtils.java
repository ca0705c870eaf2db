/*
 * Stand-in for the Alibaba OpenIM SDK's IMNotificationUtils: shows short toasts.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.widget.Toast;

public class IMNotificationUtils {
    private static final IMNotificationUtils INSTANCE = new IMNotificationUtils();

    public static IMNotificationUtils getInstance() {
        return INSTANCE;
    }

    public void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
