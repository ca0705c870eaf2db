/*
 * Stand-in for Mob's SMSSDK (SMS verification): its event and result codes. No SMS is sent; a
 * verified phone number exists only when a test sets one with RegisterPage.setVerifiedPhone.
 */
package cn.smssdk;

import android.content.Context;

public class SMSSDK {
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    /** Nothing to set up: the stand-in talks to no server. */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }
}
