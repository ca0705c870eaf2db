/*
 * Settings screen. It shows the app version, opens the statement and about pages in WebActivity,
 * starts an update check, toggles IM notification sound and vibration, and logs the user out.
 * Sound and vibration are each held in a boolean field and mirrored in DemoSimpleKVStore as 1 or
 * 0. onResume reloads them from the store and redraws their on/off indicators, or hides both rows
 * when no IM core exists. Logout blanks the stored user values, broadcasts the change, signs out
 * of the recorded third-party platform, sends a logout request, and finishes with
 * LoginActivity.LOGIN_OUT.
 */
package com.renvevik.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.update.Update;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.SPUtils;
import com.taobao.openimui.sample.DemoSimpleKVStore;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.taobao.openimui.sample.NotificationInitSampleHelper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    private static final String TAG = "SettingActivity";

    @ViewInject(R.id.loginout)
    private Button loginout;
    @ViewInject(R.id.current_version)
    private TextView version;
    /**
     * The *_whole views are the ones setVibrationOn switches; sound uses the *_translate views
     * below.
     */
    @ViewInject(R.id.off_whole)
    public TextView offTextWhole;
    @ViewInject(R.id.on_whole)
    public TextView onTextWhole;
    @ViewInject(R.id.tag_off_whole)
    public ImageView tagOffWhole;
    @ViewInject(R.id.tag_on_whole)
    public ImageView tagOnWhole;

    @ViewInject(R.id.off_translate)
    public TextView offTextTranslate;
    @ViewInject(R.id.on_translate)
    public TextView onTextTranslate;
    @ViewInject(R.id.tag_off_translate)
    public ImageView tagOffTranslate;
    @ViewInject(R.id.tag_on_translate)
    public ImageView tagOnTranslate;

    @ViewInject(R.id.setting_vibration_layout)
    public View setting_vibration_layout;
    @ViewInject(R.id.setting_sound_layout)
    public View setting_sound_layout;

    /**
     * Created with null in onCreate. The two toggle handlers pass each new sound or vibration
     * choice to it.
     */
    private NotificationInitSampleHelper mNotificationSettings;

    /**
     * 退出登录
     */
    @Event(R.id.loginout)
    private void loginout(View v) throws Exception {
        showLoginout();
    }


    /**
     * 声明
     */
    @Event(R.id.responsibility)
    private void responsibility(View v) throws Exception {
        toWeb("/statement");
    }

    /**
     * 关于
     */
    @Event(R.id.about)
    private void about(View v) throws Exception {
        toWeb("/about");
    }

    /**
     * 声音
     */
    boolean soundOn;
    @ViewInject(R.id.setting_sound_check)
    private CheckBox soundCheckBox;
    @Event(R.id.setting_sound_layout)
    private void sound(View v) {
        // The negated old value is written to the helper, the checkbox and the store before the
        // field flips. The store keeps 1 for on and 0 for off, which matches the == 1 test in
        // updateNotificationSettings.
        mNotificationSettings.setNeedSound(!soundOn);
        soundCheckBox.setChecked(!soundOn);
        DemoSimpleKVStore.setNeedSound(!soundOn?1:0);

        soundOn = !soundOn;
        setSound(soundOn);
    }

    /**
     * Exactly one of the two pairs is visible: the on text and tag, or the off text and tag.
     */
    private void setSound(boolean soundOn){
        if(soundOn){
            onTextTranslate.setVisibility(View.VISIBLE);
            tagOffTranslate.setVisibility(View.GONE);
            offTextTranslate.setVisibility(View.GONE);
            tagOnTranslate.setVisibility(View.VISIBLE);
        }else{
            onTextTranslate.setVisibility(View.GONE);
            tagOffTranslate.setVisibility(View.VISIBLE);
            offTextTranslate.setVisibility(View.VISIBLE);
            tagOnTranslate.setVisibility(View.GONE);
        }

    }

    /***
     * 震动
     */
    boolean vibrationOn;
    @ViewInject(R.id.setting_vibration_check)
    private CheckBox vibrationCheckBox;
    @Event(R.id.setting_vibration_layout)
    private void vibration(View v) {
        // Same order as for sound: store the negated value everywhere, then flip vibrationOn and
        // redraw the *_whole views.
        mNotificationSettings.setNeedVibrator(!vibrationOn);
        vibrationCheckBox.setChecked(!vibrationOn);
        DemoSimpleKVStore.setNeedVibration(!vibrationOn ?1:0);
        vibrationOn = !vibrationOn;
        setVibrationOn(vibrationOn);
    }
    private void setVibrationOn(boolean on){
        if(on){
            onTextWhole.setVisibility(View.VISIBLE);
            tagOffWhole.setVisibility(View.GONE);
            offTextWhole.setVisibility(View.GONE);
            tagOnWhole.setVisibility(View.VISIBLE);
        }else{
            onTextWhole.setVisibility(View.GONE);
            tagOffWhole.setVisibility(View.VISIBLE);
            offTextWhole.setVisibility(View.VISIBLE);
            tagOnWhole.setVisibility(View.GONE);
        }
    }

    /**
     * 进入web
     */
    private void toWeb(String path){
        Intent intent = new Intent(SettingActivity.this,WebActivity.class);
        // The channel resource, upper-cased, becomes a path segment before path. For example,
        // channel "abc" with "/about" ends in /app/ABC/about. not_share is passed on for
        // WebActivity to read.
        String suny_channel = getResources().getString(R.string.suny_channel).toUpperCase();
        String url = "http://app.voicebook.example/app/"+suny_channel+path;
        intent.putExtra("extra_url", url);
        intent.putExtra("not_share", true);
        startActivity(intent);
    }

    @Event(R.id.back)
    private void back(View v) throws Exception {
        finish();
    }

    @Event(R.id.update)
    private void update(View v) throws Exception {
        new Update(this).checkUpdate(true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides logout when neither a user name nor an icon is stored.
        if(!getUserInfoPreferences()){
            loginout.setVisibility(View.GONE);
        }
        // ShareSDK is initialised here so clearThirdLogin can look up platforms during logout.
        ShareSDK.initSDK(this);
        PackageManager packageManager = getPackageManager();
        try {
            // Flag 0 requests no extra package data, since only versionName is needed. If the
            // package lookup fails, the error is only printed and the version text stays unset.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //声音设置
        mNotificationSettings = new NotificationInitSampleHelper(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so the indicators match the store even if the values changed
        // while this screen was away.
        updateNotificationSettings();

    }

    private void updateNotificationSettings() {
        // Without an IM kit and core, both rows are hidden and the fields keep their previous
        // values, which start as false.
        if(LoginSampleHelper.getInstance().getIMKit() == null || LoginSampleHelper.getInstance().getIMKit().getIMCore() ==null){
            setting_vibration_layout.setVisibility(View.GONE);
            setting_sound_layout.setVisibility(View.GONE);
        }else{
            soundOn = DemoSimpleKVStore.getNeedSound() == 1;
            vibrationOn = DemoSimpleKVStore.getNeedVibration() == 1;
            setSound(soundOn);
            setVibrationOn(vibrationOn);
        }
    }

    private void showLoginout(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this)
                .setMessage("确定要退出登录吗？");
                // Order on confirm: the stored user values and token are blanked, action_login is
                // broadcast, the server logout starts, loginout_action_im is broadcast, and the
                // screen finishes with LOGIN_OUT. The request is asynchronous, so its reply can
                // arrive after finish().
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SPUtils.put(SettingActivity.this, "user_name", "");
                        SPUtils.put(SettingActivity.this, "user_image", "");
                        SPUtils.put(SettingActivity.this, AppContext.USER_ID, "");
                        SPUtils.put(SettingActivity.this, AppContext.USER_PWD, "");
                        SPUtils.put(SettingActivity.this, AppContext.USER_ICON, "");
                        SPUtils.put(SettingActivity.this, AppContext.CACHE_TOKEN_NAME, "");
                        sendBroadcast(new Intent("action_login"));
                        //退出登录
                        loginout();
                        sendBroadcast(new Intent("loginout_action_im"));
                        Intent intent = new Intent();
                        setResult(LoginActivity.LOGIN_OUT, intent);
                        finish();
                    }
                });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void clearThirdLogin(){
        Platform platform = null;
        // login_type defaults to 0. A value that matches none of the three cases leaves platform
        // null, and nothing is removed.
        int type = (int) SPUtils.get(x.app(),"login_type", 0);
        switch (type){
            case LoginActivity.TYPE_WECHAT:
                platform = ShareSDK.getPlatform(this, Wechat.NAME);
                break;
            case LoginActivity.TYPE_WEIBO:
                platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
                break;
            case LoginActivity.TYPE_QQ:
                platform = ShareSDK.getPlatform(this, QQ.NAME);
                break;
        }

        // removeAccount runs only for a platform that still reports a valid session.
        if(platform!=null && platform.isValid()){
            platform.removeAccount();
        }
    }

    /**
     * 注销APP
     */
    private void loginout() {
        // 第三方清除登录
        clearThirdLogin();
        RequestParams params = new RequestParams("http://www.voicebook.example/applicationuser/v2/userLogout.do");
        // The session cookie comes from AppContext.CACHE_COOKIES, which the confirm handler does
        // not blank, so the request still carries the current session. onSuccess clears the cookie
        // and the token afterwards.
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url=" + params.toString());

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String deResult = BookUtils.decryptThreeDESECB(result);
                    // Cleared only after the reply decrypts. On error or cancel, the cookie and
                    // token stay in memory, although the stored token was already blanked before
                    // the request.
                    AppContext.CACHE_COOKIES = null;
                    AppContext.CACHE_TOKEN = null;
                    SPUtils.put(SettingActivity.this, AppContext.CACHE_TOKEN_NAME, "");
                    Log.d(TAG, "onSuccess: +" + deResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * True when either the stored user name or the stored icon is non-empty.
     */
    private boolean getUserInfoPreferences(){
        String userName = SPUtils.get(x.app(),"user_name","").toString();
        String userIcon = SPUtils.get(x.app(),"user_image","").toString();
        if(TextUtils.isEmpty(userName) && TextUtils.isEmpty(userIcon)){
            return false;
        }else{
            return true;
        }
    }
}
