/*
 * Profile page that shows the saved user name, id and avatar, and sends taps to login, user info,
 * questions, settings, coins, feedback and sharing. loadUserInfo reads the name, image and id from
 * SPUtils into fields that the click handlers use to decide whether the user counts as logged out,
 * which is when both name and image are empty. It runs when the view is created and again on each
 * "action_login" broadcast. The receiver for that broadcast is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.renvevik.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.FeedbackAPI;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.MyQuestionActivity;
import com.renvevik.android.activity.ScoreActivity;
import com.renvevik.android.activity.SettingActivity;
import com.renvevik.android.activity.UserInfoActivity;
import com.renvevik.android.utils.SPUtils;
import com.renvevik.android.utils.ShareUtils;
import com.renvevik.android.widget.CircleView;

import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能描述：module4
 */

@ContentView(R.layout.fragment_module4)
public class ModuleDFragment extends BaseFragment {

    private static final String TAG = "ModuleDFragment";
    /**
     * Both are null until loadUserInfo runs. TextUtils.isEmpty treats null as empty, so taps
     * before then go to login.
     */
    private String userName;
    private String userImage;
    @ViewInject(R.id.login_txt)
    TextView mUserName;

    /**
     * Request code used when the question entry needs a login first. Because the host activity
     * starts the login, the result is delivered there.
     */
    public static final int MYQUESTION_ACTION = 123;

    @ViewInject(R.id.login_txt1)
    TextView mUserId;

    @ViewInject(R.id.login_txt2)
    TextView mUserIdEnd;

    @ViewInject(R.id.user_icon)
    CircleView mIcon;
    private ImageOptions imageOptions;
    private LoginReceiver mLoginReceiver;

    /**
     * 点击用户信息
     */
    @Event(R.id.info_layout)
    private void login(View view) throws DbException {
        login();
    }

    /**
     * 点击用户信息
     */
    @Event(R.id.login_layout)
    private void login1(View view) throws DbException {
        login();
    }

    /**
     * 我的提问
     */
    @Event(R.id.question_layout)
    private void user_question(View view) throws DbException {

        // Only an empty name together with an empty image counts as logged out; a user with just
        // an image goes straight to the question list.
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userImage)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivityForResult(intent, MYQUESTION_ACTION);
        } else {
            goMyQuestion();
        }
    }

    /**
     * Public and takes no view, so it can be called from outside the click handler.
     */
    public void goMyQuestion() {
        startActivity(new Intent(getActivity(), MyQuestionActivity.class));
    }

    /**
     * Shared by both user-info areas. Logged-out users get LoginActivity with LOGIN_ACTION,
     * started through the host activity, and others get UserInfoActivity.
     */
    private void login() {
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userImage)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivityForResult(intent, LoginActivity.LOGIN_ACTION);
        } else {
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 设置
     */
    @Event(R.id.setting_layout)
    private void setting(View view) throws DbException {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        // Started for a result with LOGIN_OUT on the host activity, so the host handles whatever
        // the settings screen returns.
        getActivity().startActivityForResult(intent, LoginActivity.LOGIN_OUT);
    }

    /**
     * 金币中心
     */
    @Event(R.id.gold_layout)
    private void gold(View view) throws DbException {
        Intent intent = new Intent(getActivity(), ScoreActivity.class);
        startActivity(intent);
    }

    /**
     * 意见反馈
     */
    @Event(R.id.feedback_layout)
    private void feedback(View view) throws DbException {
        Intent intent = FeedbackAPI.getFeedbackActivityIntent();
        // The feedback intent may be null, in which case the tap does nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 分享
     */
    @Event(R.id.share)
    private void share(View view) throws DbException {
        ShareUtils.share(getActivity(), "手机、平板秒变学习机！",
                ShareUtils.getGeneralShareUrl(x.app()), "https://pic1.zhimg.com/v2-c42915225ecbc47f6af3336ccc9e2a74_xl.jpg");
    }

    /**
     * 读取并显示用户信息
     */
    public void loadUserInfo() {
        userName = SPUtils.get(x.app(), "user_name", "").toString();
        userImage = SPUtils.get(x.app(), "user_image", "").toString();
        String userId = String.valueOf(SPUtils.get(x.app(), AppContext.USER_ID, ""));
        if (!TextUtils.isEmpty(userName)) {
            // A non-empty name shows the name with the opening label, the id view and the closing
            // view. The id text is replaced only when a stored id exists; otherwise the previous
            // text stays.
            mUserName.setText(userName + "(账号:");
            mUserId.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(userId)){
                mUserId.setText(userId);
            }
            mUserIdEnd.setVisibility(View.VISIBLE);
        } else {
            // This inner check matters only when the name is empty but an image exists; in that
            // case the name text is left as it was.
            if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userImage)) {
                mUserName.setText(getResources().getString(R.string.click_login));
            }
            mUserId.setVisibility(View.GONE);
            mUserIdEnd.setVisibility(View.GONE);
        }
        // The avatar is bound on every call, even when logged out, using the options built in
        // onCreate.
        x.image().bind(mIcon, userImage, this.imageOptions, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadUserInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate because onViewCreated later calls loadUserInfo, which needs
        // imageOptions. Loading and failure both show the default login image.
        ImageOptions.Builder builder = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.default_sdk_login)
                .setFailureDrawableId(R.mipmap.default_sdk_login);
        imageOptions = builder.build();

        //注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_login");
        mLoginReceiver = new LoginReceiver();
        // Registered on the activity, so it has to be unregistered in onDestroy. This pairing
        // gives each fragment instance a single registration.
        getActivity().registerReceiver(mLoginReceiver, intentFilter);
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onDestroy() {
        // Unregisters the receiver that onCreate registered on the same activity.
        super.onDestroy();
        //反注册接收器
        getActivity().unregisterReceiver(mLoginReceiver);
    }

    //广播接收器
    class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "action_login" broadcast reloads every field and view from preferences. This
            // also updates the logged-in check that the click handlers use.
            loadUserInfo();
        }
    }
}
