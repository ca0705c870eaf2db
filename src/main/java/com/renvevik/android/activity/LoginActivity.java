/*
 * Signs a user in with a phone number and password, or through a QQ, WeChat or Weibo account, then
 * stores the returned profile and hands control back to the calling screen. Both paths send a
 * signed request. The reply is decrypted by BookUtils, parsed by Gson into LoginBase and, on error
 * code 0, saved by saveUserInfo. login() then records name, image and type, starts the IM session,
 * broadcasts "action_login" and finishes with LOGIN_ACTION. Third-party SDK callbacks are
 * forwarded through UIHandler to handleMessage, and phone registration runs through SMS
 * verification and SetPwdActivity before loginByPhone; backing out finishes with LOGIN_FAIL.
 */
package com.renvevik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.RegisterPage;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mob.tools.utils.UIHandler;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.entry.LoginBase;
import com.renvevik.android.entry.LoginUser;
import com.renvevik.android.entry.PhoneRegistUser;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.SPUtils;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.taobao.openimui.sample.NotificationInitSampleHelper;
import com.taobao.openimui.sample.UserProfileSampleHelper;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录界面,支持手机号及第三方登录
 */
@ContentView(R.layout.login)
public class LoginActivity extends BaseActivity implements PlatformActionListener, Handler.Callback {
    @ViewInject(R.id.userEmail)
    EditText phoneET;
    @ViewInject(R.id.userPwd)
    EditText pwdET;

    /**
     * Login type codes: login() stores them under LOGIN_TYPE and thirdLogin sends them as cType;
     * platFormLogin picks TYPE_QQ, TYPE_WECHAT or TYPE_WEIBO from the platform name, and the phone
     * paths use TYPE_PHONE.
     */
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_WECHAT = 2;
    public static final int TYPE_WEIBO = 3;
    public static final int TYPE_QQ = 4;
    public static final int TYPE_EMAIL = 5;

    /**
     * LOGIN_ACTION and LOGIN_FAIL are result codes passed to setResult; PHONE_REGISTER_ACTION is
     * the request code for SetPwdActivity, and onActivityResult also matches LOGIN_ACTION as a
     * request code.
     */
    public static final int LOGIN_ACTION = 220;
    public static final int PHONE_REGISTER_ACTION = 221;
    public static final int LOGIN_FAIL = 222;
    public static final int LOGIN_OUT = 223;
    private static final String TAG = "LoginActivity";

    /**
     * USER_NAME, USER_IMAGE and LOGIN_TYPE are preference keys written by login(); LOGIN_ACTION_IM
     * is the broadcast sent after a successful IM login; LOGIN_RESULT and LOGIN_PHONE are intent
     * extra keys.
     */
    public static final String USER_NAME = "user_name";
    public static final String USER_IMAGE = "user_image";
    public static final String LOGIN_TYPE = "login_type";
    public static final String LOGIN_ACTION_IM = "login_action_im";
    public static final String LOGINOUT_ACTION_IM = "loginout_action_im";
    public static final String LOGIN_RESULT = "login_result";
    public static final String LOGIN_PHONE = "login_phone";

    @ViewInject(R.id.progress)
    ProgressBar progressBar;

    @ViewInject(R.id.wechatLogin)
    ImageView wechatLogin;
    @ViewInject(R.id.sinaLogin)
    ImageView sinaLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the only_qq resource string is exactly "true", the WeChat and Weibo buttons are
        // hidden, leaving QQ and phone login.
        if ("true".equals(getResources().getString(R.string.only_qq))) {
            wechatLogin.setVisibility(View.GONE);
            sinaLogin.setVisibility(View.GONE);
        }
        // Both SDKs are set up here, before any click handler calls them; ShareSDK is stopped
        // again in onDestroy.
        ShareSDK.initSDK(this);
        SMSSDK.initSDK(this, getResources().getString(R.string.sms_key), getResources().getString(R.string.sms_secret));
    }

    @Event(R.id.left_rl)
    private void back(View view) throws Exception {
        backPress();
    }

    @Event(R.id.submit)
    private void userSubmitLogin(View v) {
        String userName = phoneET.getText().toString();
        String pwd = pwdET.getText().toString();
        // Both fields must be non-empty. The password is replaced by its MD5 hash, so the server
        // receives the hash and the request sign is built from the hash, not from the typed text.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
            //隐藏输入框和键盘
            pwd = MD5.md5(pwd);
            loginByPhone(userName, pwd);
            hideInput();
        } else {
            Toast.makeText(this, "账号密码不能为空!", Toast.LENGTH_LONG).show();
        }
    }

    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 绑定手机号
     */
    @Event(R.id.bindPhone)
    private void bindPhone(View v) {
        showPhoneWindow();
    }

    /**
     * After a login reply, scans the cookie store and copies the first JSESSIONID value into
     * preferences and AppContext.CACHE_COOKIES; if no such cookie exists, both stay unchanged.
     */
    private void loadCookie() {
        List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
        for (HttpCookie cookie : cookies) {
            String name = cookie.getName();
            String value = cookie.getValue();
            Log.d(TAG, "onSuccess: name=" + name);
            if ("JSESSIONID".equals(name)) {
                SPUtils.put(this, AppContext.CACHE_COOKIES_NAME, value);
                AppContext.CACHE_COOKIES = value;
                break;
            }
        }
    }

    /**
     * Expects pwd already hashed: userSubmitLogin hashes it, and onActivityResult passes on the
     * value SetPwdActivity returned. The sign is MD5 of "phone|pwd|cTime"; for example phone "p",
     * hash "h" and cTime "123" give md5("p|h|123").
     */
    private void loginByPhone(final String phoneNo, String pwd) {
        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams("http://www.app-server.example/applicationuser/v2/login.do");
        String cTime = System.currentTimeMillis() + "";
        String sign = MD5.md5(phoneNo + "|" + pwd + "|" + cTime);
        params.addBodyParameter("phoneNo", phoneNo);
        params.addBodyParameter("pwd", pwd);
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("sign", sign);
        Log.d(TAG, "regedit:RequestParams " + params.getUri());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    progressBar.setVisibility(View.GONE);
                    // The reply body is decrypted with BookUtils.decryptThreeDESECB before Gson
                    // can parse it.
                    result = BookUtils.decryptThreeDESECB(result);
                    Gson gson = new Gson();
                    LoginBase loginBase = gson.fromJson(result, new TypeToken<LoginBase>() {
                    }.getType());
                    // The session cookie is captured before the error code is checked, so it is
                    // stored even when the login is refused.
                    loadCookie();
                    // Error code 0 means success; any other code shows the server's errorInfo text
                    // to the user.
                    if (loginBase.getErrorCode() == 0) {
                        Log.d(TAG, "onSuccess: ErrorCode() == 0");
                        LoginUser user = loginBase.getUser();
                        String img = user.getUSER_PHOTO();
                        // A missing photo becomes an empty string before it is passed to login().
                        if (img == null) {
                            img = "";
                        }
                        saveUserInfo(user);
                        login(user.getUSER_NAME(), img, TYPE_PHONE);
                    } else {
                        Toast.makeText(LoginActivity.this, loginBase.getErrorInfo(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Persists shared code, token, user id (as a string), IM password and icon. loginIM reads
     * USER_ID and USER_PWD back, so this must run before login().
     */
    private void saveUserInfo(LoginUser user) {
        SPUtils.put(this, "shared_code", user.getSHARED_CODE());
        SPUtils.put(this, AppContext.CACHE_TOKEN_NAME, user.getTOKEN());
        String userID = user.getUSER_ID() + "";
        SPUtils.put(this, AppContext.USER_ID, userID);
        SPUtils.put(this, AppContext.USER_PWD, user.getIM_ACCOUNT_PWD());
        String userIcon = user.getUSER_PHOTO();
        if (user.getUSER_PHOTO() == null) {
            userIcon = "";
        }
        SPUtils.put(this, AppContext.USER_ICON, userIcon);
    }


    /**
     * Opens the SMS verification page. On RESULT_COMPLETE the verified phone from the data map
     * goes to SetPwdActivity under LOGIN_PHONE, with request code PHONE_REGISTER_ACTION.
     */
    private void showPhoneWindow() {
        progressBar.setVisibility(View.VISIBLE);
        RegisterPage registerPage = new RegisterPage();
        //非常重要：设置回调监听
        registerPage.setRegisterCallback(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // Any other result code from the page is ignored.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                    String country = (String) phoneMap.get("country");
                    String phone = (String) phoneMap.get("phone");
                    Log.d(TAG, "afterEvent:country " + country);
                    Log.d(TAG, "afterEvent:phone " + phone);
                    //验证成功，去设置密码
                    Intent intent = new Intent(LoginActivity.this, SetPwdActivity.class);
                    intent.putExtra(LOGIN_PHONE, phone);
                    startActivityForResult(intent, PHONE_REGISTER_ACTION);
                }

            }
        });
        registerPage.show(this);
    }

    /**
     * Broadcasts "action_login" so other components learn of the login; login() sends it after
     * starting the IM login and before finishing.
     */
    private void sendLoginInfo() {
        Intent intent = new Intent("action_login");
        sendBroadcast(intent);
    }

    /**
     * showUser(null) asks the platform for the current user's profile; the outcome comes back
     * through onComplete, onError or onCancel, because this activity is set as the listener.
     */
    @Event(R.id.qqLogin)
    private void qqlogin(View v) {
        progressBar.setVisibility(View.VISIBLE);
        Platform plat = ShareSDK.getPlatform(this, QQ.NAME);
        plat.setPlatformActionListener(this);
        plat.showUser(null);
    }

    @Event(R.id.wechatLogin)
    private void wechatLogin(View v) {
        progressBar.setVisibility(View.VISIBLE);
        Platform plat = ShareSDK.getPlatform(this, Wechat.NAME);
        plat.setPlatformActionListener(this);
        plat.showUser(null);
    }

    @Event(R.id.sinaLogin)
    private void sinaLogin(View v) {
        progressBar.setVisibility(View.VISIBLE);
        Platform plat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        plat.setPlatformActionListener(this);
        plat.showUser(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    /**
     * Packs outcome code 1 (complete), the action and the platform into a message; UIHandler
     * passes it to handleMessage on this activity.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Same message as onComplete, with outcome code 2 for an error.
     */
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Same message as onComplete, with outcome code 3 for a cancel.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Hides the progress bar first, then acts only if the platform reports a valid session. Code 1
     * continues to platFormLogin, 2 shows the failure toast and 3 the cancel toast; an invalid
     * platform returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean flag = true;
        progressBar.setVisibility(View.GONE);
        Platform plat = (Platform) msg.obj;
        if (plat.isValid()) {
            switch (msg.arg1) {
                case 1: {
                    //成功回调
                    platFormLogin(plat);
                    break;
                }
                case 2: {
                    //失败
                    Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
                }
                break;
                case 3: {
                    //取消
                    Toast.makeText(this, "取消", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Log.d(TAG, "handleMessage: " + msg);
            flag = false;
        }
        return flag;
    }

    /**
     * Reads user id, icon and name from the platform's stored data and maps the platform name to a
     * type code. If no name matches, loginType stays -1 and is still sent to thirdLogin.
     */
    private void platFormLogin(final Platform platform) {
        if (platform != null) {
            String userID = platform.getDb().getUserId();//用户id
            Log.d(TAG, "platFormLogin: userid=" + userID);
            String userImage = platform.getDb().getUserIcon();//用户头像
            String userName = platform.getDb().getUserName();//用户名称
            Log.d(TAG, "platFormLogin: userName=" + userName);
            Log.d(TAG, "platFormLogin: userImage=" + userImage);
            int loginType = -1;
            String platFormName = platform.getDb().getPlatformNname();
            if (platFormName.equals(QQ.NAME)) {
                loginType = TYPE_QQ;
            } else if (platFormName.equals(Wechat.NAME)) {
                loginType = TYPE_WECHAT;
            } else if (platFormName.equals(SinaWeibo.NAME)) {
                loginType = TYPE_WEIBO;
            }
            thirdLogin(userID, userName, userImage, loginType);
        }
    }

    private void thirdLogin(String userID, String userName, String userImage, final int type) {
        progressBar.setVisibility(View.VISIBLE);
        String time = System.currentTimeMillis() + "";
        // The sign is MD5 of "name|id|time|type"; for example name "a", id "b", time "123" and
        // type 4 give md5("a|b|123|4").
        String sign = MD5.md5(userName + "|" + userID + "|" + time + "|" + type);
        RequestParams params = new RequestParams("http://www.app-server.example/applicationuser/v2/appthirdPartRegedit.do");
        params.addBodyParameter("appid", userID);
        params.addBodyParameter("userName", userName);
        params.addBodyParameter("userimage", userImage);
        params.addBodyParameter("cType", type + "");
        params.addBodyParameter("cTime", time);
        params.addBodyParameter("sign", sign);
        Log.d(TAG, "regedit:RequestParams " + params);

        // Handles the reply like loginByPhone: decrypt, parse and capture the cookie, then save
        // and log in on error code 0.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                progressBar.setVisibility(View.GONE);
                try {
                    result = BookUtils.decryptThreeDESECB(result);
                    Gson gson = new Gson();
                    LoginBase loginBase = gson.fromJson(result, new TypeToken<LoginBase>() {
                    }.getType());
                    loadCookie();
                    // Unlike the phone path, the photo is passed through unchanged, and a refused
                    // login shows a fixed toast instead of the server's errorInfo text.
                    if (loginBase.getErrorCode() == 0) {
                        LoginUser user = loginBase.getUser();
                        saveUserInfo(user);
                        login(user.getUSER_NAME(), user.getUSER_PHOTO(), type);
                    } else {
                        Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Final step for every login path. It writes the display preferences, starts the IM login from
     * the ids stored by saveUserInfo, broadcasts, then returns LOGIN_ACTION and closes this
     * screen.
     */
    private void login(String userName, String userImage, int type) {
        progressBar.setVisibility(View.GONE);
        Log.d(TAG, "login: ----");
        SPUtils.put(this, USER_NAME, userName);
        SPUtils.put(this, USER_IMAGE, userImage);
        SPUtils.put(this, LOGIN_TYPE, type);
        loginIM();
        sendLoginInfo();
        Intent intent = new Intent();
        setResult(LOGIN_ACTION, intent);
        finish();
        Log.d(TAG, "login: finish()");
    }

    /**
     * Runs only when the stored user id and IM password are non-empty and the IM channel reports a
     * network; otherwise it does nothing. It initialises the kit, the profile callback and
     * notifications, then logs in, and on success broadcasts LOGIN_ACTION_IM.
     */
    public void loginIM() {
        // SPUtils.get falls back to "", and String.valueOf turns the stored value into the string
        // that the emptiness checks test.
        String userId = String.valueOf(SPUtils.get(this, AppContext.USER_ID, ""));
        String userPwd = String.valueOf(SPUtils.get(this, AppContext.USER_PWD, ""));
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userPwd) && !YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
            LoginSampleHelper.getInstance().initIMKit(userId, AppContext.ALIKEY);
            UserProfileSampleHelper.initProfileCallback();
            NotificationInitSampleHelper.init();
            Log.d(TAG, "loginIM: start_login");
            LoginSampleHelper.getInstance().login_Sample(userId, userPwd, AppContext.ALIKEY, new IWxCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    sendBroadcast(new Intent(LOGIN_ACTION_IM));
                    Log.d(TAG, "login_Sample onSuccess: ");
                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onProgress(int i) {

                }
            });
        }
    }

    /**
     * Results with null data are ignored. For a LOGIN_ACTION request, the PhoneRegistUser under
     * LOGIN_RESULT is logged in with an empty image; for PHONE_REGISTER_ACTION, the phone_no and
     * phone_pwd extras go to loginByPhone, and the password is not hashed here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case LOGIN_ACTION: {
                    PhoneRegistUser user = (PhoneRegistUser) data.getSerializableExtra(LOGIN_RESULT);
                    login(user.getUSER_NAME(), "", TYPE_PHONE);
                    break;
                }
                case PHONE_REGISTER_ACTION: {
                    String phone = data.getStringExtra("phone_no");
                    String pwd = data.getStringExtra("phone_pwd");
                    loginByPhone(phone, pwd);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Only the first back event (repeat count 0) is taken over, which gives the caller
        // LOGIN_FAIL; all other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            backPress();
            onBackPressed();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Hides the progress bar, returns LOGIN_FAIL to the caller and finishes; the back button and
     * the hardware back key both use it.
     */
    public void backPress() {
        progressBar.setVisibility(View.GONE);
        Intent intent = new Intent();
        setResult(LOGIN_FAIL, intent);
        finish();
    }
}
