/*
 * Robolectric tests that drive the account screens the way a user does, against a StubServer
 * started before each test. Clicks on the me tab of MainActivity open LoginActivity,
 * UserInfoActivity and SettingActivity; each start intent is read back from the shadow and used to
 * build the next screen. Results between screens are passed by hand with receiveResult, and
 * Backend.until waits for asynchronous server replies before the assertions on views, toasts,
 * SharedPreferences and the server's own answers. Each test starts logged out, with the chat kit
 * released and no verified SMS phone.
 */
package com.renvevik.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.SetPwdActivity;
import com.renvevik.android.activity.SettingActivity;
import com.renvevik.android.activity.UserInfoActivity;
import com.renvevik.android.activity.WebActivity;
import com.renvevik.android.fragment.ModuleDFragment;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.SPUtils;
import com.renvevik.stub.StubServer;
import com.taobao.openimui.demo.FragmentTabs;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.smssdk.gui.RegisterPage;

import static com.renvevik.android.Backend.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: log in, register, third-party login, profile and photo, settings, log out, token expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StubServer server;

    /**
     * The login state lives in statics (the chat-kit singleton, FragmentTabs.ISLOGIN, the verified
     * phone), so each test resets them; otherwise a login in one test would carry into the next.
     */
    @Before
    public void up() throws Exception {
        server = Backend.up();
        LoginSampleHelper.getInstance().loginOut_Sample();
        FragmentTabs.ISLOGIN = false;
        RegisterPage.setVerifiedPhone(null, null);
    }

    @After
    public void down() throws Exception {
        server.stop();
    }

    /**
     * Runs the tasks queued on the main looper, so posted UI updates are applied before the
     * assertions read views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The me tab's own view (MainActivity has views of the same ids). */
    private static View me(MainActivity main) {
        // Only a fragment with a view counts; a ModuleDFragment that is not yet created or has no
        // view is skipped, and the loop fails with an AssertionError if none is found.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ModuleDFragment && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no me tab");
    }

    private static String meText(MainActivity main, int id) {
        return ((TextView) me(main).findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** MainActivity as the launcher starts it, on the "me" tab. */
    private static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = main.findViewById(R.id.item_d);
        // A down event and an up event with the same timestamp at (0,0) reach the tab as a tap
        // through its touch handling, not through performClick.
        long t = SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        // Idling lets the tab switch complete, so me() can find the fragment's view afterwards.
        idle();
        return main;
    }

    /** The activity started last (Robolectric records every start in two lists: both are taken). */
    private static ShadowActivity.IntentForResult next(Activity a) {
        // Entries are taken from both lists so the next call sees the next start in each; the
        // for-result entry is returned because callers need its requestCode.
        shadowOf(a).getNextStartedActivity();
        // Null when nothing was started, so a caller reading .intent then fails with
        // NullPointerException.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The screen the click on the view started, built from the intent the app made. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) throws InterruptedException {
        // For MainActivity the lookup is limited to the me tab (see me()); any other screen
        // searches its whole window.
        click((from instanceof MainActivity ? me((MainActivity) from) : from.getWindow().getDecorView()).findViewById(viewId));
        Intent next = next(from).intent;
        // Fails before building the screen when the click started a different activity.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Builds the screen from the app's own intent, so the extras the app set reach it.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void submitLogin(LoginActivity login, String phone, String pwd) throws InterruptedException {
        type(login, R.id.userEmail, phone);
        type(login, R.id.userPwd, pwd);
        // Leaves the password field focused as typing by hand would, so getCurrentFocus() is not
        // null when submit runs.
        shadowOf(login).setCurrentFocus(login.findViewById(R.id.userPwd));
        click(login.findViewById(R.id.submit));
    }

    /** Logs in 13800000001 from the me tab, as the user does. */
    private static MainActivity loggedIn() throws InterruptedException {
        MainActivity main = meTab();
        LoginActivity login = open(main, R.id.login_layout, LoginActivity.class);
        submitLogin(login, "13800000001", "123456");
        // The login screen finishes once the server has accepted, and idle then lets the me tab
        // show the user.
        Backend.until(login::isFinishing);
        idle();
        return main;
    }

    /** A request to the server stand-in as another client would make it, answer decrypted. */
    private static JsonObject call(String path, String session) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.app-server.example/applicationuser/v2/" + path).openConnection();
        // The session goes in the JSESSIONID cookie, so the server answers as it would for the app
        // holding that session.
        c.setRequestProperty("Cookie", "JSESSIONID=" + session);
        // The \A delimiter makes next() return the whole body as one token; an empty body makes
        // next() throw NoSuchElementException.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // The body is 3DES ECB ciphertext, which BookUtils turns back into JSON text before
            // parsing.
            return JsonParser.parseString(BookUtils.decryptThreeDESECB(s.next())).getAsJsonObject();
        }
    }

    private static String sp(String key) {
        // A missing key comes back as the default, so an absent value reads as an empty string;
        // String.valueOf also turns a stored non-string value into text.
        return String.valueOf(SPUtils.get(x.app(), key, ""));
    }

    @Test
    public void phoneLoginShowsTheUserOnTheMeTab() throws Exception {
        MainActivity main = meTab();
        // Before login the me tab shows the login prompt.
        assertEquals("点击登录", meText(main, R.id.login_txt));
        LoginActivity login = open(main, R.id.login_layout, LoginActivity.class);
        submitLogin(login, "13800000001", "123456");
        Backend.until(login::isFinishing);
        idle();

        // The login screen finishes with LOGIN_ACTION as its result code.
        assertEquals(LoginActivity.LOGIN_ACTION, shadowOf(login).getResultCode());
        assertEquals("小明(账号:", meText(main, R.id.login_txt));
        assertEquals("1001", meText(main, R.id.login_txt1));
        assertEquals("1001", sp(AppContext.USER_ID));
        // Both the token and the session cookie must be stored; the token is what renews an
        // expired session (see expiredSessionIsRenewedByTokenAndTheSaveRetried), and the stored
        // cookie must equal the in-memory CACHE_COOKIES.
        assertFalse(sp(AppContext.CACHE_TOKEN_NAME).isEmpty());
        assertEquals(AppContext.CACHE_COOKIES, sp(AppContext.CACHE_COOKIES_NAME));
        assertFalse(AppContext.CACHE_COOKIES.isEmpty());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        LoginActivity login = open(meTab(), R.id.login_layout, LoginActivity.class);
        // An empty password is refused without waiting, so the toast is read right after the
        // click.
        submitLogin(login, "13800000001", "");
        assertEquals("账号密码不能为空!", ShadowToast.getTextOfLatestToast());

        submitLogin(login, "13800000001", "111111");
        // A wrong password needs the server's reply, so the test waits for its toast; the screen
        // stays open and no user id is stored.
        Backend.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", sp(AppContext.USER_ID));
    }

    @Test
    public void registerBySmsThenLogsInAsTheNewAccount() throws Exception {
        MainActivity main = meTab();
        LoginActivity login = open(main, R.id.login_layout, LoginActivity.class);
        // The SMS page will report this phone as verified, so the bindPhone click leads straight
        // to SetPwdActivity with PHONE_REGISTER_ACTION.
        RegisterPage.setVerifiedPhone("86", "13900000009");
        click(login.findViewById(R.id.bindPhone));
        ShadowActivity.IntentForResult setPwdStart = next(login);
        assertEquals(LoginActivity.PHONE_REGISTER_ACTION, setPwdStart.requestCode);
        SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class, setPwdStart.intent).setup().get();

        type(setPwd, R.id.userPwd, "abc123");
        type(setPwd, R.id.userPwdAgain, "abc123");
        click(setPwd.findViewById(R.id.btn_submit));
        Backend.until(setPwd::isFinishing);
        // The password screen's result is handed to LoginActivity by hand, since these activities
        // were built separately; LoginActivity then logs in as the new account.
        shadowOf(login).receiveResult(setPwdStart.intent, shadowOf(setPwd).getResultCode(), shadowOf(setPwd).getResultIntent());
        Backend.until(login::isFinishing);
        idle();

        assertEquals("13900000009(账号:", meText(main, R.id.login_txt));
        assertEquals("1004", sp(AppContext.USER_ID));
        // Registration also stores a shared_code for the new account.
        assertEquals("RV1004", sp("shared_code"));
    }

    @Test
    public void setPwdRefusesMismatchShortAndTakenNumbers() throws Exception {
        // The screen is built directly with a number that the server already knows, so the third
        // submit reaches the server and is refused.
        Intent start = new Intent(x.app(), SetPwdActivity.class).putExtra(LoginActivity.LOGIN_PHONE, "13800000002");
        SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class, start).setup().get();
        type(setPwd, R.id.userPwd, "abc123");
        type(setPwd, R.id.userPwdAgain, "abc124");
        click(setPwd.findViewById(R.id.btn_submit));
        // The checks run in order: a mismatch first, then length, then the server.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        type(setPwd, R.id.userPwd, "abc12");
        type(setPwd, R.id.userPwdAgain, "abc12");
        click(setPwd.findViewById(R.id.btn_submit));
        // A five-character password such as abc12 fails the length check even when both fields
        // match.
        assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());

        type(setPwd, R.id.userPwd, "abc123");
        type(setPwd, R.id.userPwdAgain, "abc123");
        click(setPwd.findViewById(R.id.btn_submit));
        Backend.until(() -> "注册失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(setPwd.isFinishing());
    }

    @Test
    public void qqLoginRegistersThePlatformUser() throws Exception {
        MainActivity main = meTab();
        LoginActivity login = open(main, R.id.login_layout, LoginActivity.class);
        // A signed-in QQ user is set in ShareSDK, so the qqLogin click gets the platform account
        // without any authorisation screen.
        ShareSDK.setSignedInUser(QQ.NAME, "qq-openid-77", "QQ小友", "http://www.edu-portal.example/images/qq77.png");
        click(login.findViewById(R.id.qqLogin));
        Backend.until(login::isFinishing);
        idle();

        assertEquals("QQ小友(账号:", meText(main, R.id.login_txt));
        assertEquals("1004", meText(main, R.id.login_txt1));
        // LOGIN_TYPE is stored as an int, hence the 0 default in the lookup.
        assertEquals(LoginActivity.TYPE_QQ, SPUtils.get(x.app(), LoginActivity.LOGIN_TYPE, 0));
        // Removing the account keeps this QQ user out of later tests.
        ShareSDK.getPlatform(null, QQ.NAME).removeAccount();
    }

    @Test
    public void appLoginLogsIntoChatAndTellsMainActivity() throws Exception {
        loggedIn();
        // The chat login follows the app login and sets FragmentTabs.ISLOGIN when it is done, so
        // the test waits for it.
        Backend.until(() -> FragmentTabs.ISLOGIN);
        YWIMKit kit = LoginSampleHelper.getInstance().getIMKit();
        assertEquals("1001", kit.getIMCore().getLoginUserId());
        // findLoggedIn confirms the kit really logged in, not only that initIMKit created it.
        assertNotNull(YWIMKit.findLoggedIn("1001"));
    }

    @Test
    public void editProfileIsSavedAndShownAgain() throws Exception {
        MainActivity main = loggedIn();
        UserInfoActivity info = open(main, R.id.login_layout, UserInfoActivity.class);
        // The form is filled from a server reply, so the test waits until the name field holds the
        // loaded name.
        Backend.until(() -> "小明".equals(text(info, R.id.name_edit)));
        assertEquals("小明", text(info, R.id.user_account));
        assertEquals("男", text(info, R.id.sex_no_setting));
        assertEquals("9岁", text(info, R.id.age_no_setting));

        type(info, R.id.name_edit, "小明明");
        click(info.findViewById(R.id.sex_layout));
        ListView choices = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.user_modify_listview);
        // Picks the second row of the sex dialog; the server then stores USER_SEX as "2", and
        // reopening shows the matching label.
        click(choices.getAdapter().getView(1, null, choices).findViewById(R.id.item_layout));
        click(info.findViewById(R.id.modify));
        Backend.until(info::isFinishing);
        idle();

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小明明(账号:", meText(main, R.id.login_txt));
        // Reads the profile straight from the server with the app's current session, so the check
        // does not depend on anything the app cached.
        JsonObject saved = call("loadUserInfo.do", AppContext.CACHE_COOKIES).getAsJsonObject("user");
        assertEquals("2", saved.get("USER_SEX").getAsString());
        UserInfoActivity again = open(main, R.id.login_layout, UserInfoActivity.class);
        Backend.until(() -> "小明明".equals(text(again, R.id.name_edit)));
        assertEquals("女", text(again, R.id.sex_no_setting));
    }

    /** Plays uCrop: writes the cropped picture where the intent asks and answers its result. */
    private static void crop(UserInfoActivity info, ShadowActivity.IntentForResult cropStart) throws Exception {
        assertEquals(UCrop.REQUEST_CROP, cropStart.requestCode);
        assertEquals(UCropActivity.class.getName(), cropStart.intent.getComponent().getClassName());
        // uCrop's contract: the cropped image is written to the EXTRA_OUTPUT_URI file, and the
        // same URI comes back in the result.
        Uri out = cropStart.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            f.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        shadowOf(info).receiveResult(cropStart.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
    }

    @Test
    public void galleryPhotoIsCroppedAndUploaded() throws Exception {
        UserInfoActivity info = open(loggedIn(), R.id.login_layout, UserInfoActivity.class);
        click(info.findViewById(R.id.user_layout));
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_local_video));
        ShadowActivity.IntentForResult pick = next(info);
        // The gallery option must ask for a pick from the external images collection.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        Uri picked = Uri.parse("content://media/external/images/media/12");
        // Answering the pick leads straight to uCrop, with the picked URI as its input.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult cropStart = next(info);
        assertEquals(picked, cropStart.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        crop(info, cropStart);

        String photo = "http://www.edu-portal.example/images/u1001_1.png";
        // Waits until the upload's reply stores the photo URL under user_image, then checks that
        // the server holds the same URL.
        Backend.until(() -> photo.equals(sp("user_image")));
        assertEquals(photo, call("loadUserInfo.do", AppContext.CACHE_COOKIES).getAsJsonObject("user").get("USER_PHOTO").getAsString());
    }

    @Test
    public void cameraPhotoGoesToCrop() throws Exception {
        // Backend.MediaScanner is registered as the "media" content provider before the camera
        // flow runs.
        Robolectric.setupContentProvider(Backend.MediaScanner.class, "media");
        UserInfoActivity info = open(loggedIn(), R.id.login_layout, UserInfoActivity.class);
        click(info.findViewById(R.id.user_layout));
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_start_video));
        ShadowActivity.IntentForResult camera = next(info);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(shot);
        // No camera runs, so the test creates the empty file at the URI the app asked for, then
        // answers RESULT_OK with no data; the app has to take the photo from its own EXTRA_OUTPUT
        // URI.
        new File(shot.getPath()).getParentFile().mkdirs();
        new FileOutputStream(shot.getPath()).close();

        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult cropStart = next(info);
        assertEquals(shot, cropStart.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        crop(info, cropStart);
        // Only the end of the path is checked here.
        Backend.until(() -> sp("user_image").endsWith("/images/u1001_1.png"));
    }

    @Test
    public void soundAndVibrationSwitchesAreKept() throws Exception {
        MainActivity main = loggedIn();
        SettingActivity setting = open(main, R.id.setting_layout, SettingActivity.class);
        // Both switches start on, matching DemoSimpleKVStore's default of 1.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_sound_layout).getVisibility());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.on_translate).getVisibility());
        click(setting.findViewById(R.id.setting_sound_layout));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.off_translate).getVisibility());
        click(setting.findViewById(R.id.setting_vibration_layout));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.off_whole).getVisibility());

        // A second SettingActivity has to read the switched-off state back from storage, which
        // shows that the values outlive the screen.
        SettingActivity again = open(main, R.id.setting_layout, SettingActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.off_translate).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.off_whole).getVisibility());
        click(again.findViewById(R.id.setting_sound_layout));
        // Turning sound back on shows that the switch toggles in both directions.
        assertEquals(View.VISIBLE, again.findViewById(R.id.on_translate).getVisibility());
    }

    @Test
    public void settingsOpensStatementAboutAndChecksForUpdate() throws Exception {
        SettingActivity setting = open(meTab(), R.id.setting_layout, SettingActivity.class);
        // While logged out, the logout row is hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.loginout).getVisibility());
        click(setting.findViewById(R.id.responsibility));
        Intent web = next(setting).intent;
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Each link opens WebActivity with the page address in the extra_url extra.
        assertEquals("http://app.voicebook.example/app/RENVEVIK/statement", web.getStringExtra("extra_url"));
        click(setting.findViewById(R.id.about));
        assertEquals("http://app.voicebook.example/app/RENVEVIK/about", next(setting).intent.getStringExtra("extra_url"));

        click(setting.findViewById(R.id.update));
        // The update check needs the server's answer, so the test waits for the up-to-date toast.
        Backend.until(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutClearsTheUserAndEndsTheSession() throws Exception {
        MainActivity main = loggedIn();
        Backend.until(() -> FragmentTabs.ISLOGIN);
        // The session is kept before logout, so the server can be asked afterwards whether it
        // still accepts it.
        String session = AppContext.CACHE_COOKIES;
        SettingActivity setting = open(main, R.id.setting_layout, SettingActivity.class);
        click(setting.findViewById(R.id.loginout));
        // Logout happens only after the confirmation dialog's positive button.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        idle();

        assertTrue(setting.isFinishing());
        assertEquals("点击登录", meText(main, R.id.login_txt));
        assertEquals("", sp(AppContext.USER_ID));
        assertEquals("", sp(AppContext.CACHE_TOKEN_NAME));
        assertFalse(FragmentTabs.ISLOGIN);
        // CACHE_COOKIES is cleared only after the logout request returns, so the test waits for it
        // instead of asserting at once.
        Backend.until(() -> AppContext.CACHE_COOKIES == null);
        // The old session is refused afterwards, which shows that the logout reached the server.
        assertEquals(10, call("loadUserInfo.do", session).get("errorCode").getAsInt());
    }

    @Test
    public void expiredSessionIsRenewedByTokenAndTheSaveRetried() throws Exception {
        MainActivity main = loggedIn();
        UserInfoActivity info = open(main, R.id.login_layout, UserInfoActivity.class);
        Backend.until(() -> "小明".equals(text(info, R.id.name_edit)));
        // Ends the server session behind the app's back while the app still holds its cookie.
        call("userLogout.do", AppContext.CACHE_COOKIES);

        type(info, R.id.name_edit, "小明同学");
        // The save first fails on the stale session; the screen finishes only if the app logs in
        // again with its stored token and repeats the save.
        click(info.findViewById(R.id.modify));
        Backend.until(info::isFinishing);
        // CACHE_COOKIES now holds the renewed session, and through it the server returns the new
        // name.
        assertEquals("小明同学", call("loadUserInfo.do", AppContext.CACHE_COOKIES).getAsJsonObject("user").get("USER_NAME").getAsString());
    }

    /** A stored user without token: the profile asks for a login first. */
    private static UserInfoActivity profileWithoutToken() throws InterruptedException {
        SPUtils.put(x.app(), "user_name", "小明");
        SPUtils.put(x.app(), AppContext.USER_ID, "1001");
        // A password is stored but no CACHE_TOKEN_NAME, so the profile sees a user without a
        // token.
        SPUtils.put(x.app(), AppContext.USER_PWD, "im1001");
        return open(meTab(), R.id.login_layout, UserInfoActivity.class);
    }

    @Test
    public void withoutTokenLoginOpensAndTheProfileLoadsAfterIt() throws Exception {
        UserInfoActivity info = profileWithoutToken();
        // The login screen is started asynchronously, so the test polls with peek, which does not
        // take the entry from the list.
        Backend.until(() -> shadowOf(info).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult loginStart = next(info);
        assertEquals(LoginActivity.class.getName(), loginStart.intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginStart.intent).setup().get();
        submitLogin(login, "13800000001", "123456");
        Backend.until(login::isFinishing);

        // Handing back the login result makes the profile load again and fill its fields.
        shadowOf(info).receiveResult(loginStart.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Backend.until(() -> "9岁".equals(text(info, R.id.age_no_setting)));
        assertEquals("小明", text(info, R.id.name_edit));
    }

    @Test
    public void cancelledLoginIsNotAskedAgain() throws Exception {
        UserInfoActivity info = profileWithoutToken();
        Backend.until(() -> shadowOf(info).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult loginStart = next(info);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginStart.intent).setup().get();
        // The back control at left_rl leaves the login screen with LOGIN_FAIL.
        click(login.findViewById(R.id.left_rl));
        assertEquals(LoginActivity.LOGIN_FAIL, shadowOf(login).getResultCode());

        shadowOf(info).receiveResult(loginStart.intent, LoginActivity.LOGIN_FAIL, shadowOf(login).getResultIntent());
        // Waits two seconds of wall time, so a repeated login prompt would have had time to
        // appear.
        long end = System.currentTimeMillis() + 2000;
        Backend.until(() -> System.currentTimeMillis() > end);
        // Null means no second login screen was started after the refusal.
        assertNull(shadowOf(info).peekNextStartedActivityForResult());

        // offline later: the profile shows what is stored, not the refused answer
        server.stop();
        // Built without an intent, this screen can rely only on the values already stored.
        UserInfoActivity offline = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Backend.until(() -> "小明".equals(text(offline, R.id.user_account)));
    }
}
