/*
 * Stand-in for SMSSDK's RegisterPage (phone entry and SMS code check). The user's verified phone
 * is the one a test set with setVerifiedPhone; show() hands it to the callback, or an error when
 * none is set.
 */
package cn.smssdk.gui;

import android.content.Context;

import java.util.HashMap;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

public class RegisterPage {
    private static String verifiedCountry;
    private static String verifiedPhone;
    private EventHandler callback;

    /** Test hook: the number the user verifies next (null for none). */
    public static void setVerifiedPhone(String country, String phone) {
        verifiedCountry = country;
        verifiedPhone = phone;
    }

    public void setRegisterCallback(EventHandler callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        if (callback == null) {
            return;
        }
        if (verifiedPhone != null) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", verifiedCountry);
            data.put("phone", verifiedPhone);
            callback.afterEvent(SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE, SMSSDK.RESULT_COMPLETE, data);
        } else {
            callback.afterEvent(SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE, SMSSDK.RESULT_ERROR,
                    new IllegalStateException("no phone number verified"));
        }
    }
}
