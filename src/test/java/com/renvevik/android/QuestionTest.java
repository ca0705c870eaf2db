/*
 * Drives the question screens under Robolectric against a StubServer that each test starts fresh.
 * The screens covered are the question square, publishing, question detail, answering, picture
 * picking and "my questions". Helpers open activities with full setup, read the intent each screen
 * starts, and hand a finished screen's result back by hand. List contents are read by asking each
 * adapter to build its rows, not by reading the laid-out children. Some tests call the server
 * directly over HTTP to log in, seed data or read the stored questions. Others repoint the
 * http.proxyPort system property to make loads fail or to get foreign answers.
 */
package com.renvevik.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.activity.AllQuestionActivity;
import com.renvevik.android.activity.ImagePreviewActivity;
import com.renvevik.android.activity.ImageSelectorActivity;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.MyQuestionActivity;
import com.renvevik.android.activity.PublishAnswerActivity;
import com.renvevik.android.activity.PublishQuestionActivity;
import com.renvevik.android.activity.QuestionDetailActivity;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.stub.StubServer;
import com.sun.net.httpserver.HttpServer;
import com.taobao.openimui.entity.UserInfo;
import com.taobao.openimui.sample.UserProfileActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static com.renvevik.android.Backend.click;
import static com.renvevik.android.Backend.find;
import static com.renvevik.android.Backend.logIn;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asking, answering and adopting, from the screens the user opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {
    /**
     * The three seeded question titles; the server lists them newest first, so Q1 is the oldest
     * and comes last.
     */
    private static final String Q1 = "“春眠不觉晓”的下一句是什么？";
    private static final String Q2 = "这道应用题怎么列式？";
    private static final String Q3 = "apple 的复数怎么写？";
    /**
     * Replaced in up() and stopped in down(), so no test sees another test's questions or answers.
     */
    private StubServer server;

    @Before
    public void up() throws Exception {
        server = Backend.up();
        // These are static fields that outlive any activity, so a token or cookie left by an
        // earlier test would make a guest test run logged in.
        TokenHelper.mHelper = null;
        AppContext.CACHE_COOKIES = "";
    }

    @After
    public void down() {
        server.stop();
    }

    /** Hands the finished screen's result to the screen that started it. */
    static void back(Activity from, Activity to, Intent started) {
        // Robolectric does not route a finished activity's result back to its caller. This replays
        // the recorded result code and intent into the caller's onActivityResult, keyed by the
        // intent that started it.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start, postCreate and resume and makes it
        // visible, so views and listeners exist on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent next(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call checks
        // the next screen started. If nothing was started, the intent is null and this fails on
        // getComponent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The visible texts under a view, in order. */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // INVISIBLE and GONE both cut off the whole subtree, so hidden labels never count even
        // when their text is set.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        // Empty TextViews are skipped. EditTexts and buttons are TextViews too, so their text is
        // collected as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    static View withText(View root, String text) {
        // Search is depth-first in child order and needs an exact match of the full text; the
        // first match wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The rows an adapter view shows, as its adapter draws them (without the pull-to-refresh header). */
    static List<View> rows(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        // The pull-to-refresh list wraps its adapter to add header and footer views. Unwrapping
        // makes index 0 the first data row and drops the extra rows.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a new row from current data, so this
            // works before layout. The views are detached from the list, so only listeners set on
            // the row itself fire when clicked.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    static ListView questionList(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.question_listview)).getRefreshableView();
    }

    static List<String> titles(View root) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(questionList(root))) {
            titles.add(((TextView) row.findViewById(R.id.question_title)).getText().toString());
        }
        return titles;
    }

    static View row(View root, String title) {
        for (View row : rows(questionList(root))) {
            if (((TextView) row.findViewById(R.id.question_title)).getText().toString().equals(title)) {
                return row;
            }
        }
        // Fails the test with the missing title rather than returning null.
        throw new AssertionError("no row " + title);
    }

    static void idle() {
        // Advances the paused main looper by 300 ms, running every task posted or delayed into
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The user's finger pulls the list down from its top, or up from its end. */
    static void pull(Activity activity, boolean down) {
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.question_listview);
        ListView list = ptr.getRefreshableView();
        idle();
        // A pull only starts from the list's edge: position 0 for the top, count - 2 for the end.
        list.setSelection(down ? 0 : list.getCount() - 2);
        // setSelection takes effect after layout, so this waits until the edge row is actually
        // visible.
        Backend.until(() -> down ? list.getFirstVisiblePosition() <= 1 : list.getLastVisiblePosition() >= list.getCount() - 2);
        float x = ptr.getWidth() / 2f;
        float y = ptr.getHeight() / 2f;
        float to = y;
        // The finger goes down at the centre, then moves in growing offsets from 50 to 1500 px,
        // downward for a pull-down and upward for a pull-up. It is released at the last position,
        // far enough to trigger the refresh on release.
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step : new int[]{50, 100, 200, 400, 800, 1500}) {
            to = down ? y + step : y - step;
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, step, MotionEvent.ACTION_MOVE, x, to, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Calls the server as the app does and answers its decrypted JSON. */
    static String call(String path, String session) throws Exception {
        // Uses the same v2 API base as the app and sends the session as the JSESSIONID cookie; an
        // empty session calls as a guest.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.edu-portal.example/applicationuser/v2/" + path).openConnection();
        c.setRequestProperty("Cookie", "JSESSIONID=" + session);
        // The server's body is 3DES-ECB ciphertext; BookUtils decrypts it the way the app does.
        String json = BookUtils.decryptThreeDESECB(new String(c.getInputStream().readAllBytes(), UTF_8));
        c.disconnect();
        return json;
    }

    /** The questions the server lists to a guest, newest first. */
    static JSONArray questions() throws Exception {
        // qList is the array of questions inside the list answer.
        return new JSONObject(call("loadQuestionList.do", "")).getJSONArray("qList");
    }

    /** The device's picture store (MediaStore's provider, authority "media") with its image rows. */
    public static class Pictures extends Backend.MediaScanner {
        /**
         * Static, so it is shared by every query and every test; devicePictures clears it before
         * refilling.
         */
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI, projection, selection or order, gets all rows with
            // just the DATA column, each a file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            ROWS.forEach(cursor::addRow);
            return cursor;
        }
    }

    /** Pictures on the device as MediaStore lists them, each a real file. */
    static void devicePictures(int count) throws Exception {
        Pictures.ROWS.clear();
        for (int i = 0; i < count; i++) {
            // The files are real 40x30 PNGs in the app cache, named photo0 up to photo(count-1),
            // so code that decodes the paths finds images.
            File file = new File(x.app().getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Pictures.ROWS.add(new Object[]{file.getAbsolutePath()});
        }
        // Registers Pictures under the "media" authority, so the selector's MediaStore queries
        // land here.
        Robolectric.setupContentProvider(Pictures.class, "media");
    }

    /** Taps a cell of a screen's own picture grid (the last cell adds pictures). */
    static void tapPictureCell(Activity activity, int index) {
        GridView grid = (GridView) activity.findViewById(R.id.question_pic_grid);
        // Builds the cell through the adapter and clicks its image view, where the grid's tap
        // handling sits.
        rows(grid).get(index).findViewById(R.id.pic_imageview).performClick();
    }

    static int pictureCells(Activity activity) {
        // The count includes the trailing add cell, so three chosen pictures give 4.
        return ((GridView) activity.findViewById(R.id.question_pic_grid)).getAdapter().getCount();
    }

    static QuestionDetailActivity detail(int id) {
        QuestionDetailActivity detail = open(QuestionDetailActivity.class, new Intent().putExtra("questionId", id));
        // The title being filled shows that the detail load has answered, not just that the screen
        // opened.
        Backend.until(() -> ((TextView) detail.findViewById(R.id.question_title)).getText().length() > 0);
        return detail;
    }

    static ListView answerList(Activity detail) {
        return (ListView) detail.findViewById(R.id.answer_list);
    }

    /** Opens the publish screen from the question square, as a logged-in user does. */
    static PublishQuestionActivity publishScreen() throws Exception {
        AllQuestionActivity all = open(AllQuestionActivity.class, new Intent());
        click(all.findViewById(R.id.publish));
        PublishQuestionActivity publish = open(PublishQuestionActivity.class, next(all, PublishQuestionActivity.class));
        // The grade grid gets its adapter only once the publish screen is ready for input, so
        // tests wait for that before typing.
        Backend.until(() -> ((GridView) publish.findViewById(R.id.question_grade_grid)).getAdapter() != null);
        return publish;
    }

    @Test
    public void allQuestionsShowNewestFirstAndARowOpensItsDetail() throws Exception {
        AllQuestionActivity all = open(AllQuestionActivity.class, new Intent());
        View root = all.getWindow().getDecorView();
        Backend.until(() -> titles(root).size() == 3);
        assertEquals(Arrays.asList(Q3, Q2, Q1), titles(root));
        assertTrue(texts(row(root, Q1)).containsAll(Arrays.asList("小明", "已采纳", "10积分", "二年级", "语文", "1个回复")));
        row(root, Q2).performClick();
        assertEquals(2, next(all, QuestionDetailActivity.class).getIntExtra("questionId", 0));
    }

    @Test
    public void pullingUpLoadsTheNextPageAndPullingDownReloadsTheFirst() throws Exception {
        // Logs in directly with the MD5 of the password. The regex keeps only the JSESSIONID value
        // from Set-Cookie.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.edu-portal.example/applicationuser/v2/login.do?phoneNo=13800000001&pwd=" + MD5.md5("123456")).openConnection();
        String session = c.getHeaderField("Set-Cookie").replaceAll("JSESSIONID=([^;]*).*", "$1");
        // 18 new plus 3 seeded gives 21 questions. A first page of 20 leaves only Q1, the oldest,
        // for page two, so pulling up reaches 21 rows with Q1 at index 20.
        for (int i = 1; i <= 18; i++) {
            call("submitQuestion.do?title=Q" + i + "&content=c&score=0&grade=1&subject=1", session);
        }
        AllQuestionActivity all = open(AllQuestionActivity.class, new Intent());
        View root = all.getWindow().getDecorView();
        Backend.until(() -> titles(root).size() == 20);
        assertEquals("Q18", titles(root).get(0));
        pull(all, false);
        Backend.until(() -> titles(root).size() == 21);
        assertEquals(Q1, titles(root).get(20));
        pull(all, true);
        // A pull-down reloads just the first page, so the list drops back to 20 rows and the
        // earlier page two is gone.
        Backend.until(() -> titles(root).size() == 20);
        assertEquals("Q18", titles(root).get(0));
    }

    @Test
    public void aFailedLoadOffersRetry() throws Exception {
        // The original port is saved so that the retry below can succeed against the real server.
        String port = System.getProperty("http.proxyPort");
        // Port 1 on the proxy host is not expected to accept connections, so the first load fails.
        System.setProperty("http.proxyPort", "1");
        AllQuestionActivity all = open(AllQuestionActivity.class, new Intent());
        View root = all.getWindow().getDecorView();
        // Both the failure text and a shown retry button must appear before retrying.
        Backend.until(() -> withText(root, "加载失败，点击重试") != null && withText(root, "重试").isShown());
        System.setProperty("http.proxyPort", port);
        withText(root, "重试").performClick();
        Backend.until(() -> titles(root).size() == 3);
    }

    /** Another server behind the proxy, answering every request with the body (a Wi-Fi's sign-in page, a failure). */
    static HttpServer answering(String[] body) throws Exception {
        // Port 0 lets the system choose a free loopback port. Setting proxyPort to it sends every
        // app request here.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", e -> {
            // The body is read on each request from a one-element array, so the test can change
            // the reply while the server runs.
            byte[] bytes = body[0].getBytes(UTF_8);
            e.sendResponseHeaders(200, bytes.length);
            e.getResponseBody().write(bytes);
            e.close();
        });
        other.start();
        System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
        return other;
    }

    /** The answer as the server sends it: the stand-in's own encryption of the JSON. */
    static String encrypted(String json) throws Exception {
        // encrypt is private and static in StubServer, so it is reached by reflection and invoked
        // with a null receiver.
        Method encrypt = StubServer.class.getDeclaredMethod("encrypt", String.class);
        encrypt.setAccessible(true);
        return (String) encrypt.invoke(null, json);
    }

    @Test
    public void anAnswerThatIsNoListOrAFailureEndsTheLoadAndOffersRetry() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // The first reply is plain HTML, not encrypted JSON, like a network sign-in page.
        String[] body = {"<html>Wi-Fi 登录</html>"};
        HttpServer other = answering(body);
        // Keeps this server's port so the refresh test below can switch back to it.
        String failing = System.getProperty("http.proxyPort");
        AllQuestionActivity all = open(AllQuestionActivity.class, new Intent());
        MyQuestionActivity mine = open(MyQuestionActivity.class, new Intent());
        // Covers the square and both pages of MyQuestionActivity, each with its own list and
        // retry.
        List<View> roots = Arrays.asList(all.getWindow().getDecorView(), page(mine, 0), page(mine, 1));
        Backend.until(() -> roots.stream().allMatch(root -> withText(root, "加载失败，点击重试") != null));
        // The second reply decrypts to a proper error answer. Each screen must again show the
        // failure and toast the server's errorInfo.
        body[0] = encrypted("{\"errorCode\":1,\"errorInfo\":\"系统繁忙\"}");
        for (View root : roots) {
            withText(root, "重试").performClick();
            Backend.until(() -> withText(root, "加载失败，点击重试") != null);
            assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        }
        // Back to the real server so the square fills, giving a list that can be pulled.
        System.setProperty("http.proxyPort", port);
        withText(roots.get(0), "重试").performClick();
        Backend.until(() -> titles(roots.get(0)).size() == 3);
        System.setProperty("http.proxyPort", failing);
        // With the error answer again, a pull-down refresh must start and then stop, not stay
        // spinning.
        pull(all, true);
        PullToRefreshListView ptr = (PullToRefreshListView) all.findViewById(R.id.question_listview);
        assertTrue(ptr.isRefreshing());
        Backend.until(() -> !ptr.isRefreshing());
        other.stop(0);
    }

    @Test
    public void aGuestTappingPublishLogsInFirst() throws Exception {
        AllQuestionActivity all = open(AllQuestionActivity.class, new Intent());
        click(all.findViewById(R.id.publish));
        // A guest's publish tap starts the login screen for a result instead of the publish
        // screen.
        ShadowActivity.IntentForResult toLogin = shadowOf(all).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        // Backend.logIn returns the finished login screen. Its result, handed to the square, makes
        // the square open publishing with all_question set.
        back(logIn(toLogin.intent, "13800000002", "654321"), all, toLogin.intent);
        assertTrue(next(all, PublishQuestionActivity.class).getBooleanExtra("all_question", false));
    }

    @Test
    public void aPublishedQuestionTopsTheListAndMyQuestions() throws Exception {
        logIn("13800000002", "654321");
        AllQuestionActivity all = open(AllQuestionActivity.class, new Intent());
        View root = all.getWindow().getDecorView();
        Backend.until(() -> titles(root).size() == 3);
        click(all.findViewById(R.id.publish));
        Intent started = next(all, PublishQuestionActivity.class);
        PublishQuestionActivity publish = open(PublishQuestionActivity.class, started);
        Backend.until(() -> ((GridView) publish.findViewById(R.id.question_grade_grid)).getAdapter() != null);
        ((EditText) publish.findViewById(R.id.edit_title)).setText("鸡兔同笼怎么算？");
        ((EditText) publish.findViewById(R.id.edit_content)).setText("头35，脚94");
        // The fourth grade cell and the second subject cell, checked by their labels before
        // clicking.
        View grade = rows((GridView) publish.findViewById(R.id.question_grade_grid)).get(3);
        View subject = rows((GridView) publish.findViewById(R.id.question_subject_grid)).get(1);
        assertEquals(Arrays.asList("四年级", "数学"), Arrays.asList(texts(grade).get(0), texts(subject).get(0)));
        grade.performClick();
        subject.performClick();
        click(publish.findViewById(R.id.score50_tv));
        click(publish.findViewById(R.id.publish_btn));
        // The publish screen finishes once the server accepts the question. Its result then goes
        // to the square, whose first row becomes the new question.
        Backend.until(publish::isFinishing);
        back(publish, all, started);
        assertEquals("鸡兔同笼怎么算？", titles(root).get(0));
        assertTrue(texts(row(root, "鸡兔同笼怎么算？")).containsAll(Arrays.asList("小红", "50积分", "四年级", "数学", "头35，脚94")));

        MyQuestionActivity mine = open(MyQuestionActivity.class, new Intent());
        ViewGroup pages = (ViewGroup) mine.findViewById(R.id.container);
        // The first page of "my questions" lists this user's questions: the new one and Q2.
        Backend.until(() -> titles(pages.getChildAt(0)).size() == 2);
        assertEquals(Arrays.asList("鸡兔同笼怎么算？", Q2), titles(pages.getChildAt(0)));
    }

    @Test
    public void publishNeedsATitleAndContentOrAPictureAndRefusesARewardAboveTheScore() throws Exception {
        logIn("13800000002", "654321");
        PublishQuestionActivity publish = publishScreen();
        // A reward of 100 is above this user's points, so it is refused with a toast and the
        // reward stays unchanged.
        click(publish.findViewById(R.id.score100_tv));
        assertEquals("积分不足，快去赚取积分吧！", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.edit_title)).setText("只有标题");
        click(publish.findViewById(R.id.publish_btn));
        // Gives any asynchronous submit time to run; then the screen is still open and the server
        // still has only 3 questions.
        idle();
        assertFalse(publish.isFinishing());
        assertEquals(3, questions().length());

        // One device picture; cell 0 is then the only cell, the add cell, which opens the
        // selector.
        devicePictures(1);
        tapPictureCell(publish, 0);
        Intent pick = next(publish, ImageSelectorActivity.class);
        ImageSelectorActivity selector = open(ImageSelectorActivity.class, pick);
        GridView grid = find(selector.getWindow().getDecorView(), GridView.class);
        // Selecting position 0 makes the done button read 1 of 3.
        grid.performItemClick(null, 0, 0);
        withText(selector.getWindow().getDecorView(), "完成(1/3)").performClick();
        back(selector, publish, pick);
        click(publish.findViewById(R.id.publish_btn));
        Backend.until(publish::isFinishing);
        JSONObject top = questions().getJSONObject(0);
        assertEquals("只有标题", top.getString("Q_TITLE"));
        // The refused 100 left the reward at 10, and the uploaded picture filled IMAGES_SMALL.
        assertEquals(10, top.getInt("Q_SCORE"));
        assertFalse(top.getString("IMAGES_SMALL").isEmpty());
    }

    @Test
    public void aStaleSessionOnSubmitRenewsItAndSubmitsAgain() throws Exception {
        logIn("13800000001", "123456");
        PublishQuestionActivity publish = publishScreen();
        // A cookie the server does not know. The submit must still succeed once, with the session
        // renewed.
        AppContext.CACHE_COOKIES = "EXPIRED";
        ((EditText) publish.findViewById(R.id.edit_title)).setText("会话过期后再发");
        ((EditText) publish.findViewById(R.id.edit_content)).setText("内容");
        click(publish.findViewById(R.id.publish_btn));
        Backend.until(publish::isFinishing);
        assertEquals("会话过期后再发", questions().getJSONObject(0).getString("Q_TITLE"));
    }

    @Test
    public void questionDetailShowsTheQuestionItsPicturesAndAnswers() throws Exception {
        QuestionDetailActivity detail = detail(2);
        assertEquals(Q2, ((TextView) detail.findViewById(R.id.top_quesiton_title)).getText().toString());
        assertTrue(texts(detail.findViewById(R.id.question_view)).containsAll(Arrays.asList("小红", "小明有5个苹果，吃了2个，又买了3个，现在有几个？", "20积分", "三年级", "数学")));
        // Q2 has one picture and one answer, and a guest still sees the answer bar.
        assertEquals(1, ((GridView) detail.findViewById(R.id.question_pic_grid)).getAdapter().getCount());
        List<View> answers = rows(answerList(detail));
        assertEquals(1, answers.size());
        assertTrue(texts(answers.get(0)).containsAll(Arrays.asList("小明", "5-2+3=6，现在有6个。")));
        assertTrue(detail.findViewById(R.id.bottom_view).isShown());
        // a question nobody answered yet comes without answers and can be answered
        QuestionDetailActivity unanswered = detail(3);
        assertTrue(unanswered.findViewById(R.id.bottom_view).isShown());
        // Q3 has no answers, so replay_answer stays hidden while the answer bar shows.
        assertFalse(unanswered.findViewById(R.id.replay_answer).isShown());
    }

    @Test
    public void anAnswerAndAReplyToAnAnswerAppearInTheDetail() throws Exception {
        // A third user answers Q2. The new answer becomes row 0 and the earlier one moves to row
        // 1.
        logIn("13800000003", "888888");
        QuestionDetailActivity detail = detail(2);
        click(detail.findViewById(R.id.publish_answer));
        Intent started = next(detail, PublishAnswerActivity.class);
        PublishAnswerActivity answer = open(PublishAnswerActivity.class, started);
        ((EditText) answer.findViewById(R.id.edit_content)).setText("先减后加：5-2+3=6");
        click(answer.findViewById(R.id.btn_reply_submit));
        Backend.until(answer::isFinishing);
        back(answer, detail, started);
        assertTrue(texts(rows(answerList(detail)).get(0)).containsAll(Arrays.asList("图书角王老师", "先减后加：5-2+3=6")));

        // The reply icon on the earlier answer starts the answer screen addressed to that answer's
        // author, id 1001.
        rows(answerList(detail)).get(1).findViewById(R.id.reply_icon).performClick();
        started = next(detail, PublishAnswerActivity.class);
        assertEquals(1001, started.getIntExtra("at_user_id", 0));
        PublishAnswerActivity reply = open(PublishAnswerActivity.class, started);
        ((EditText) reply.findViewById(R.id.edit_content)).setText("答得对");
        click(reply.findViewById(R.id.btn_reply_submit));
        Backend.until(reply::isFinishing);
        back(reply, detail, started);
        // The reply shows prefixed with @ and the author's name. A fresh detail load then counts 3
        // answers, so both were stored.
        assertEquals("@小明答得对", ((TextView) rows(answerList(detail)).get(0).findViewById(R.id.content_text)).getText().toString());
        assertEquals(3, rows(answerList(detail(2))).size());
    }

    @Test
    public void theAskerAdoptsAnAnswerAndTheAdoptButtonsStayGone() throws Exception {
        // A third user answers Q2 over HTTP first, so the asker sees two answers. As the asker,
        // the answer bar is hidden.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.edu-portal.example/applicationuser/v2/login.do?phoneNo=13800000003&pwd=" + MD5.md5("888888")).openConnection();
        call("submitAnswer.do?qid=2&content=6", c.getHeaderField("Set-Cookie").replaceAll("JSESSIONID=([^;]*).*", "$1"));
        logIn("13800000002", "654321");
        QuestionDetailActivity detail = detail(2);
        assertFalse(detail.findViewById(R.id.bottom_view).isShown());
        ListView list = answerList(detail);
        // Adoption state lives in the on-screen rows, so the list is laid out and its real
        // children are used instead of rows().
        idle();
        TextView adopt = (TextView) list.getChildAt(0).findViewById(R.id.adopt);
        assertEquals("采纳", adopt.getText().toString());
        adopt.performClick();
        // Adoption asks for confirmation; the positive button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.until(() -> "已采纳".equals(adopt.getText().toString()));
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        idle();
        assertEquals(Arrays.asList("已采纳"), texts(list).stream().filter(t -> t.contains("采纳")).collect(Collectors.toList()));
        // scrolling hands the other answer's row view to the adopted answer
        TextView moved = (TextView) ((BaseAdapter) list.getAdapter()).getView(0, list.getChildAt(1), list).findViewById(R.id.adopt);
        assertTrue(moved.isShown() && "已采纳".equals(moved.getText().toString()));
        // Newest first, index 1 is Q2; the server records status 2 for it after adoption.
        JSONObject q2 = questions().getJSONObject(1);
        assertEquals(2, q2.getInt("Q_STATUS"));
    }

    static View page(MyQuestionActivity mine, int index) {
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the container id and
        // the position.
        return mine.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + index).getView();
    }

    @Test
    public void myQuestionsAndMyAnswersAreTwoTabs() throws Exception {
        logIn("13800000001", "123456");
        MyQuestionActivity mine = open(MyQuestionActivity.class, new Intent());
        // This user asked Q3 and Q1 and answered Q2, so the tabs hold 2 and 1 rows.
        Backend.until(() -> titles(page(mine, 0)).size() == 2 && titles(page(mine, 1)).size() == 1);
        assertEquals(Arrays.asList(Q3, Q1), titles(page(mine, 0)));
        click(mine.findViewById(R.id.tab_answer));
        // The answer tab moves the pager to page 1 and swaps the tab indicators.
        assertEquals(1, ((ViewPager) mine.findViewById(R.id.container)).getCurrentItem());
        assertTrue(mine.findViewById(R.id.tag2).isShown());
        assertFalse(mine.findViewById(R.id.tag1).isShown());
        assertEquals(Arrays.asList(Q2), titles(page(mine, 1)));
        row(page(mine, 1), Q2).performClick();
        assertEquals(2, next(mine, QuestionDetailActivity.class).getIntExtra("questionId", 0));
    }

    @Test
    public void aGuestWhoTurnsTheScreenThenLogsInSeesBothTabs() throws Exception {
        ActivityController<MyQuestionActivity> controller = Robolectric.buildActivity(MyQuestionActivity.class).setup();
        // Each wait takes one login request off the queue, one per tab.
        for (int i = 0; i < 2; i++) { // each tab asks for a login
            Backend.until(() -> shadowOf(controller.get()).getNextStartedActivityForResult() != null);
        }
        // recreate() stands for turning the screen; the new activity's tabs ask again.
        MyQuestionActivity turned = controller.recreate().get();
        for (int i = 0; i < 2; i++) {
            Backend.until(() -> shadowOf(turned).getNextStartedActivityForResult() != null);
        }
        logIn("13800000001", "123456");
        // Both codes are LOGIN_ACTION, as a successful login returns; afterwards both tabs of the
        // recreated screen load.
        shadowOf(turned).callOnActivityResult(LoginActivity.LOGIN_ACTION, LoginActivity.LOGIN_ACTION, new Intent());
        Backend.until(() -> titles(page(turned, 0)).size() == 2 && titles(page(turned, 1)).size() == 1);
        assertEquals(Arrays.asList(Q3, Q1), titles(page(turned, 0)));
    }

    @Test
    public void afterAStaleSessionBothTabsLoadOnce() throws Exception {
        logIn("13800000001", "123456");
        // A stale cookie forces a session renewal. After extra idling each tab still holds exactly
        // its rows, with no duplicate load.
        AppContext.CACHE_COOKIES = "EXPIRED";
        MyQuestionActivity mine = open(MyQuestionActivity.class, new Intent());
        Backend.until(() -> titles(page(mine, 0)).size() == 2 && titles(page(mine, 1)).size() == 1);
        idle();
        assertEquals(Arrays.asList(Q3, Q1), titles(page(mine, 0)));
        assertEquals(Arrays.asList(Q2), titles(page(mine, 1)));
    }

    @Test
    public void picturesArePickedPreviewedUnselectedAndSentWithAnAnswer() throws Exception {
        logIn("13800000002", "654321");
        // Four pictures exist but the limit is 3. The fourth selection toasts, done reads 3 of 3,
        // and the grid shows 3 pictures plus the add cell.
        devicePictures(4);
        QuestionDetailActivity detail = detail(3);
        click(detail.findViewById(R.id.publish_answer));
        Intent started = next(detail, PublishAnswerActivity.class);
        PublishAnswerActivity answer = open(PublishAnswerActivity.class, started);
        tapPictureCell(answer, 0);
        Intent pick = next(answer, ImageSelectorActivity.class);
        ImageSelectorActivity selector = open(ImageSelectorActivity.class, pick);
        GridView grid = find(selector.getWindow().getDecorView(), GridView.class);
        assertEquals(4, grid.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("你最多可以选择3张图片", ShadowToast.getTextOfLatestToast());
        withText(selector.getWindow().getDecorView(), "完成(3/3)").performClick();
        back(selector, answer, pick);
        assertEquals(4, pictureCells(answer));
        // The add cell refuses a fourth picture with a toast.
        tapPictureCell(answer, 3);
        assertEquals("最多可上传3张图片", ShadowToast.getTextOfLatestToast());

        tapPictureCell(answer, 0);
        ShadowActivity.IntentForResult toPreview = shadowOf(answer).getNextStartedActivityForResult();
        // A picture cell opens the preview for a result with request code 68.
        assertEquals(68, toPreview.requestCode);
        ImagePreviewActivity preview = open(ImagePreviewActivity.class, toPreview.intent);
        View bar = preview.getWindow().getDecorView();
        assertTrue(texts(bar).containsAll(Arrays.asList("1/3", "✔ 已选", "完成(3/3)")));
        withText(bar, "✔ 已选").performClick();
        // Unselecting in the preview drops the count to 2 of 3. Its back result leaves 2 pictures
        // plus the add cell.
        assertTrue(texts(bar).containsAll(Arrays.asList("选择", "完成(2/3)")));
        withText(bar, "返回").performClick();
        back(preview, answer, toPreview.intent);
        assertEquals(3, pictureCells(answer));

        click(answer.findViewById(R.id.btn_reply_submit));
        Backend.until(answer::isFinishing);
        back(answer, detail, started);
        View row = rows(answerList(detail)).get(0);
        // The submitted answer shows the 2 remaining pictures.
        assertEquals(2, ((GridView) row.findViewById(R.id.answer_pic_grid)).getAdapter().getCount());
    }

    @Test
    public void anAuthorOpensTheProfileOrAGuestIsSentToLogIn() throws Exception {
        QuestionDetailActivity guest = detail(2);
        guest.findViewById(R.id.user_name).performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(guest).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        // A guest tapping the author's name is sent to log in with request code 888.
        assertEquals(888, toLogin.requestCode);

        logIn("13800000001", "123456");
        QuestionDetailActivity detail = detail(2);
        detail.findViewById(R.id.user_name).performClick();
        Intent profile = next(detail, UserProfileActivity.class);
        // Q2's author is user 1002 and its first answer's author is 1001; the profile shows the
        // ID.
        assertEquals("1002", ((UserInfo) profile.getSerializableExtra("im_userinfo")).getUserId());
        rows(answerList(detail)).get(0).findViewById(R.id.img_icon).performClick();
        assertEquals("1001", ((UserInfo) next(detail, UserProfileActivity.class).getSerializableExtra("im_userinfo")).getUserId());
        assertTrue(texts(open(UserProfileActivity.class, profile).getWindow().getDecorView()).contains("ID：1002"));
    }
}
