/*
 * Renews the login session from a stored token. With no token and an activity, it opens the login
 * screen for a result. Otherwise it sends the token with a timestamp and an MD5 signature,
 * decrypts the reply and parses it with Gson, saves the returned user fields to shared
 * preferences, and reports to the registered listener. One shared instance holds one listener, and
 * the reply reads it only when it arrives. So a listener set after loginToken but before the reply
 * still receives the result, and a newer listener replaces the older one.
 */
package com.renvevik.android.http;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.AppContext;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.entry.LoginBase;
import com.renvevik.android.entry.LoginUser;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.Constant;
import com.renvevik.android.utils.SPUtils;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * token过期，重新获取
 */
public class TokenHelper {

    private static final String TAG = "TokenHelper";
    public static TokenHelper mHelper = null;
    private OnTokenListener mOnTokenListener;

    /**
     * Creates the shared instance lazily on the first call; mHelper is public, so it can also be
     * set directly.
     */
    public static TokenHelper getInstance() {
        if (mHelper == null) {
            mHelper = new TokenHelper();
        }
        return mHelper;
    }

    public void loginToken(final int type, Activity activity) {

        String token = SPUtils.get(x.app(), AppContext.CACHE_TOKEN_NAME, "").toString();
        // An empty token with a null activity does not open login; it falls through and sends the
        // request with the empty token.
        if (TextUtils.isEmpty(token) && activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            // 登录结果按 type 回到调用界面重试；type 0 的界面按 220 接收
            activity.startActivityForResult(intent, type == 0 ? LoginActivity.LOGIN_ACTION : type);
        } else {
            String cTime = System.currentTimeMillis() + "";
            // The signature input is the token, a pipe, then the time string; for token "ab" and
            // cTime "5" the MD5 covers "ab|5".
            String sign = SPUtils.get(x.app(), AppContext.CACHE_TOKEN_NAME, "").toString() + "|" + cTime;
            sign = MD5.md5(sign);

            RequestParams params = new RequestParams("http://www.edu-portal.example/applicationuser/v2/tokenAsync.do");
            params.addBodyParameter("token", SPUtils.get(x.app(), AppContext.CACHE_TOKEN_NAME, "").toString());
            params.addBodyParameter("cTime", cTime);
            params.addBodyParameter("sign", sign);
            // Sends the cached session value as the JSESSIONID cookie.
            params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
            params.addHeader("Content-Type", "application/json;charset=UTF-8");
            Log.d(TAG, "loadBook: url=" + params.getUri());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String string) {

                    try {
                        // A failed decryption or JSON parse is caught below and only printed, so
                        // no listener method runs.
                        String result = BookUtils.decryptThreeDESECB(string);
                        LoginBase base = new Gson().fromJson(result, new TypeToken<LoginBase>() {
                        }.getType());
                        Log.d(TAG, "onSuccess: result");
                        Log.d(TAG, "ErrorCode=" + base.getErrorCode() + "-- ErrorInfo=" + base.getErrorInfo());
                        // Only codes 0 and 8 reach the listener; any other code is just logged.
                        switch (base.getErrorCode()) {
                            case 0:
                                LoginUser user = base.getUser();
                                SPUtils.put(x.app(), Constant.SHARED_CODE, user.getSHARED_CODE());
                                SPUtils.put(x.app(), AppContext.CACHE_TOKEN_NAME, user.getTOKEN());
                                SPUtils.put(x.app(), Constant.SHARED_CODE, user.getSHARED_CODE());
                                // The user id is stored in its string form.
                                String id = user.getUSER_ID() + "";
                                SPUtils.put(x.app(), AppContext.USER_ID, id);
                                SPUtils.put(x.app(), AppContext.USER_PWD, user.getIM_ACCOUNT_PWD());
                                //存储头像
                                SPUtils.put(x.app(), AppContext.USER_ICON, user.getUSER_PHOTO());
                                // onSuccess fires only after every field above is saved.
                                if (mOnTokenListener != null) {
                                    Log.d(TAG, "onSuccess: mOnTokenListener.onSuccess(type)=" + type);
                                    mOnTokenListener.onSuccess(type);
                                }
                                break;
                            case 8:
                                if (mOnTokenListener != null) {
                                    mOnTokenListener.onTokenTimeOut(type);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // Network or server failures are reported without the type.
                    if (mOnTokenListener != null) {
                        mOnTokenListener.onError();
                    }
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });

        }
    }

    /**
     * Replaces any earlier listener, including for requests still in flight.
     */
    public void setOnTokenListener(OnTokenListener onTokenListener) {
        mOnTokenListener = onTokenListener;
    }

    /**
     * onSuccess and onTokenTimeOut receive the type passed to loginToken.
     */
    public interface OnTokenListener {
        void onTokenTimeOut(int type);

        void onError();

        void onSuccess(int type);
    }


}
