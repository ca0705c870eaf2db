/*
 * Robolectric tests that drive the app's start screens, main-screen tabs, token and chat login,
 * update offer, news and me tabs against a stub backend from Backend.up(). Each test gets a fresh
 * server in setUp, and tearDown stops it. setUp also clears the static login state that outlives
 * any one activity. The main looper is paused, so timers and posted callbacks run only when a test
 * idles it. idleFor advances the clock in exact steps. tap sends real touch events, texts and
 * shown read what is on screen, and networkQuiet waits for xUtils' request pool to drain before
 * running its posted callbacks.
 */
package com.renvevik.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevik.android.activity.BookActivity;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.MyQuestionActivity;
import com.renvevik.android.activity.SettingActivity;
import com.renvevik.android.activity.UserInfoActivity;
import com.renvevik.android.activity.WebActivity;
import com.renvevik.android.activity.WelComeActivity;
import com.renvevik.android.adgallery.ui.ConvenientBanner;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.utils.SPUtils;
import com.renvevik.stub.StubServer;
import com.taobao.openimui.demo.FragmentTabs;
import com.taobao.openimui.sample.LoginSampleHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static android.os.Looper.getMainLooper;
import static com.renvevik.android.Backend.click;
import static com.renvevik.android.Backend.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: welcome screen, main screen and its tabs, token and IM login, update check, news and me tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The backend for the current test, created in setUp and stopped in tearDown;
     * serverDownGoesToMainAfterTheWait stops it before the app starts.
     */
    private StubServer server;

    /**
     * The chat flag, the IM login and TokenHelper.mHelper are static, so a login in one test would
     * carry into the next unless they are cleared here before each test.
     */
    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        FragmentTabs.ISLOGIN = false;
        LoginSampleHelper.getInstance().loginOut_Sample();
        TokenHelper.mHelper = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void welcomeShowsEachServerAdItsTimeThenMain() {
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        // The test reads the banner through the first child of the ConvenientBanner and casts it
        // to ViewPager, so it depends on that view order.
        ViewPager banner = (ViewPager) ((ConvenientBanner<?>) welcome.findViewById(R.id.convenientBanner)).getChildAt(0);
        // The ads arrive from the server after setup, so the pager has no adapter or pages until
        // the response is handled.
        Backend.until(() -> banner.getAdapter() != null && banner.getChildCount() > 0);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.skip).getVisibility());
        banner.getChildAt(0).performClick();
        // getNextStartedActivity consumes this WebActivity intent, so the null check after the
        // first wait sees only activities started later.
        Intent ad = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://www.edu-portal.example/article/1.htm", ad.getStringExtra("extra_url"));

        // After 2500 ms of looper time the banner is on the second ad and nothing has started.
        // After 1000 ms more (3500 ms in all) MainActivity has been started.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(1, banner.getCurrentItem());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipGoesToMainAtOnce() {
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        View skip = welcome.findViewById(R.id.skip);
        Backend.until(() -> skip.getVisibility() == View.VISIBLE);
        // The click must start MainActivity at once and finish the welcome screen.
        skip.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Ten seconds of looper time covers any pending welcome timer; the null check shows the
        // skip did not leave a second start of MainActivity behind.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void serverDownGoesToMainAfterTheWait() throws Exception {
        server.stop();
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        // The failed ad request must be handled before the clock moves, or its callback could land
        // after the timer and blur the timing.
        networkQuiet();
        // With no ads the skip button stays hidden, and the move to MainActivity falls between
        // 1900 ms and 2100 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertEquals(View.GONE, welcome.findViewById(R.id.skip).getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsFollowTapsAndSwipes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = (TextView) main.findViewById(R.id.title);
        ViewPager pager = (ViewPager) main.findViewById(R.id.container);
        assertEquals("书架", title.getText().toString());

        // Tab item_d shows the "我的" title on page 4 with its label in red. The bookshelf label
        // goes back to item_text_color, and the edit_book button is hidden away from the
        // bookshelf.
        tap(main, R.id.item_d);
        assertEquals("我的", title.getText().toString());
        assertEquals(4, pager.getCurrentItem());
        assertEquals(Color.RED, ((TextView) main.findViewById(R.id.txt_d)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.item_text_color), ((TextView) main.findViewById(R.id.txt_a)).getCurrentTextColor());
        assertEquals(View.GONE, main.findViewById(R.id.edit_book).getVisibility());

        // A swipe is simulated by setting the page directly. Idling lets the page-change handling
        // update the title and label colours just as a tap does.
        pager.setCurrentItem(3);
        shadowOf(getMainLooper()).idle();
        assertEquals("资讯", title.getText().toString());
        assertEquals(Color.RED, ((TextView) main.findViewById(R.id.txt_zixun)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.item_text_color), ((TextView) main.findViewById(R.id.txt_d)).getCurrentTextColor());

        tap(main, R.id.item_c);
        assertEquals("聊天", title.getText().toString());
        // The chat tab hides the whole top bar, and returning to the bookshelf brings back both
        // the bar and edit_book.
        assertEquals(View.GONE, main.findViewById(R.id.top_layout).getVisibility());
        tap(main, R.id.item_a);
        assertEquals("书架", title.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_book).getVisibility());
    }

    @Test
    public void storedTokenLogsInAtStartAndIntoChat() {
        // Only a token is stored before start. The user id 1001 and IM password im1001 checked
        // below must come from the app exchanging that token with the server.
        SPUtils.put(RuntimeEnvironment.getApplication(), AppContext.CACHE_TOKEN_NAME, "tok-1001-seed");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.until(() -> FragmentTabs.ISLOGIN);
        assertEquals("1001", SPUtils.get(main, AppContext.USER_ID, ""));
        assertEquals("im1001", SPUtils.get(main, AppContext.USER_PWD, ""));
        tap(main, R.id.item_c);
        // "消息" in the chat tab and the absence of the "登录后才能聊天" prompt show that the IM login
        // reached the chat screen.
        assertTrue(shown(main, "消息"));
        assertFalse(shown(main, "登录后才能聊天"));
    }

    @Test
    public void storedUserLogsIntoChatAtStart() {
        logIn("13800000002", "654321");
        // logIn also logged in to IM, so that login is undone and the flag reset; only the
        // start-up login from the stored user can set them again.
        LoginSampleHelper.getInstance().loginOut_Sample();
        FragmentTabs.ISLOGIN = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.until(() -> FragmentTabs.ISLOGIN);
        assertEquals("1002", LoginSampleHelper.getInstance().getIMKit().getIMCore().getLoginUserId());
        tap(main, R.id.item_c);
        assertTrue(shown(main, "联系人"));
    }

    @Test
    public void newerVersionOnTheServerIsOfferedDownloadedAndHandedToTheInstaller() {
        // The installed versionCode is forced to 0 so that the server's version 1.0 counts as
        // newer; sameVersionSaysNothing leaves it unchanged.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.0", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("首个正式版本", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        click(((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        // peek is used while waiting so that the install intent is not consumed before
        // getNextStartedActivity reads it.
        Backend.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("update_1.apk", apk.getName());
        // The handed-over file must be the downloaded update_1.apk with some content, not only an
        // intent naming it.
        assertTrue(apk.length() > 0);
    }

    @Test
    public void sameVersionSaysNothing() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Without waiting for the version request to finish, the null dialog check could pass
        // merely because the answer had not arrived yet.
        networkQuiet();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newsAndMeForAGuest() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.item_zixun);
        // The news list loads over the network after the tab opens.
        Backend.until(() -> !texts(main, R.id.article_title).isEmpty());
        assertEquals(Arrays.asList("积分商城上新", "秋天的读书会", "开学第一课"), texts(main, R.id.article_title));
        // find returns the first article_title view in the tree. Walking up its parents to the
        // child of the ListView gives the row to click, whose link is expected to be article 3.
        View row = find(main, R.id.article_title);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertEquals("http://www.articles.example/article/3.htm", shadowOf(main).getNextStartedActivity().getStringExtra("extra_url"));

        // Pending news requests are finished first so that their callbacks cannot land while the
        // me tab is checked.
        networkQuiet();
        tap(main, R.id.item_d);
        // A guest sees "点击登录", the second login label is hidden, and tapping the info area leads
        // to LoginActivity.
        assertEquals("点击登录", texts(main, R.id.login_txt).get(0));
        assertFalse(find(main, R.id.login_txt1).isShown());
        assertFalse(shown(main, "消息"));
        click(main.findViewById(R.id.info_layout));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsAndMeForALoggedInUser() {
        logIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.item_d);
        // A logged-in user's name prefix and account id appear in two separate labels, and tapping
        // the info area opens UserInfoActivity instead of the login.
        assertEquals("小明(账号:", texts(main, R.id.login_txt).get(0));
        assertEquals("1001", texts(main, R.id.login_txt1).get(0));
        click(main.findViewById(R.id.info_layout));
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, R.id.item_zixun);
        Backend.until(() -> !texts(main, R.id.article_title).isEmpty());
        assertEquals("积分商城上新", texts(main, R.id.article_title).get(0));
    }

    /** A logged-in user without a photo goes to their questions, not to the login again. */
    @Test
    public void myQuestionsForAUserWithoutPhoto() {
        logIn("13800000003", "888888");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.item_d);
        // This user has no photo; the tap must still lead straight to MyQuestionActivity.
        click(main.findViewById(R.id.question_layout));
        assertEquals(MyQuestionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A login from the chat tab rebuilds the tabs; the me tab's later login for "my questions" still reaches them. */
    @Test
    public void myQuestionsAfterTheTabsWereRebuilt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.item_c);
        logIn("13800000001", "123456");
        // The chat tab shows "消息" only after the login has rebuilt the tabs, so this wait orders
        // the logout after that rebuild.
        Backend.until(() -> shown(main, "消息"));
        tap(main, R.id.item_d);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.loginout));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        click(main.findViewById(R.id.question_layout));
        // Logged out, the question area starts LoginActivity for a result. The test then logs in
        // and returns LOGIN_ACTION as the result code to main, as the login screen would.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        logIn("13800000001", "123456");
        shadowOf(main).receiveResult(login, LoginActivity.LOGIN_ACTION, new Intent());
        assertEquals(MyQuestionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Book packages: pages.dat travels encrypted and BookUtils.descriptData opens it for the reader. */
    @Test
    public void downloadedBookPackageOpens() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book13_suny100");
        dir.mkdirs();
        // The package is fetched from the stub server and unzipped into files/book13_suny100. Each
        // Files.copy reads only the current entry, since ZipInputStream stops at an entry's end.
        try (ZipInputStream zip = new ZipInputStream(new URL("http://www.edu-portal.example/download/book13.zip").openStream())) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Files.copy(zip, new File(dir, entry.getName()).toPath());
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookActivity.class);
        // The path given to the reader leaves off the _suny100 suffix of the folder the files sit
        // in.
        intent.putExtra(BookActivity.DATAPATH, dir.getPath().replace("_suny100", ""));
        intent.putExtra(BookActivity.BOOK_TYPE, 0);
        BookActivity book = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        // One page in the pager shows that pages.dat was decrypted and parsed.
        assertEquals(1, ((ViewPager) book.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    /** Preferences keep an int as an int: the login type a phone login stores is read back at logout. */
    @Test
    public void logoutReadsTheStoredLoginType() {
        logIn("13800000001", "123456");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.loginout));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(setting.isFinishing());
        // The default "x" would come back if the key were missing. Reading "" shows that the
        // logout stored an empty user id, which it reaches only after reading the stored login
        // type.
        assertEquals("", SPUtils.get(setting, AppContext.USER_ID, "x"));
    }

    /** The texts of the shown TextViews with the id (0: of every shown TextView), in layout order. */
    private static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        // The search starts at the decor view, so it covers every view in the activity's window.
        collect(activity.getWindow().getDecorView(), id, texts);
        return texts;
    }

    /**
     * A depth-first walk, each view before its children, so results come in layout order. isShown
     * drops views that are hidden themselves or under a hidden ancestor.
     */
    private static void collect(View view, int id, List<String> texts) {
        if (view instanceof TextView && (id == 0 || view.getId() == id) && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup ends
        // the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, texts);
        }
    }

    /**
     * An exact match of the whole text of a shown TextView; a view whose text only contains the
     * string does not count.
     */
    private static boolean shown(Activity activity, String text) {
        return texts(activity, 0).contains(text);
    }

    private static View find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Sends a down and an up touch event at (1, 1) instead of calling performClick, so the view's
     * touch handling runs. Idling then runs the work the tap posted, such as page changes.
     */
    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Waits until xUtils has no request running or queued, then runs the callbacks it posted. */
    private static void networkQuiet() throws Exception {
        // HTTP_EXECUTOR is a private static field of xUtils' HttpTask, so it is read by reflection
        // with null as the instance.
        Field field = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
        field.setAccessible(true);
        ThreadPoolExecutor pool = ((PriorityExecutor) field.get(null)).getThreadPoolExecutor();
        // Both conditions are needed: a request can sit queued while no thread is active.
        Backend.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Finished requests post their callbacks to the paused main looper, and idling runs them
        // here.
        shadowOf(getMainLooper()).idle();
    }
}
