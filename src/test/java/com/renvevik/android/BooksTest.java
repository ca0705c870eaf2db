/*
 * Robolectric tests of the book screens, each run against a newly seeded StubServer that fresh()
 * starts, with the files, caches and download database an earlier start left deleted first. The
 * tests drive the screens as a user would: they click cells, pull lists and pick filters, and they
 * assert on the texts that are actually shown. await() runs the main looper and advances its clock
 * until a condition holds, because requests finish on xUtils' own threads. restart() discards the
 * DownloadManager singleton through reflection: it cancels the running callbacks and closes the
 * database, so the next start builds a new manager. The helpers texts, withText and shown walk
 * view trees depth first and skip every TextView that is not shown.
 */
package com.renvevik.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sun.net.httpserver.HttpServer;
import com.renvevik.android.activity.BookDetailActivity;
import com.renvevik.android.activity.BookMenuActivity;
import com.renvevik.android.activity.CompositionActivity;
import com.renvevik.android.activity.ExpandActivity;
import com.renvevik.android.activity.ExtraActivity;
import com.renvevik.android.activity.LocalActivity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.OnlineBookActivity;
import com.renvevik.android.activity.TrainMenuActivity;
import com.renvevik.android.download.DownloadManager;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.utils.SDCardUtils;
import com.renvevik.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.common.util.FileUtil;
import org.xutils.x;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static com.renvevik.android.Backend.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4 and 7 of the book area: the find tab, a category's books, the filter, the detail, local and training menus. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {
    /**
     * The server for the current test: up() starts it and down() stops it, so each test has its
     * own seeded data.
     */
    private StubServer server;

    @Before
    public void up() throws Exception {
        server = fresh();
    }

    /** A fresh server and a first start: no books kept, nothing cached, nothing shared. */
    static StubServer fresh() throws Exception {
        // This must run first: it installs this test's application as x.app(), so the database
        // path and cache directories below belong to this run.
        StubServer server = Backend.up();
        // Closes the old manager's database before its file is deleted below, so nothing still
        // holds download.db open.
        restart();
        // what an earlier start left behind
        x.app().getDatabasePath("download.db").delete();
        // Downloaded book files would otherwise make books look already kept.
        MyFileUtils.deleteDir(SDCardUtils.getBookDatapath());
        MyFileUtils.deleteDir(FileUtil.getCacheDir("json").getPath());
        // The detail test compares lastShare, so a share left from an earlier test must not be
        // visible there.
        OnekeyShare.lastShare = null;
        return server;
    }

    @After
    public void down() {
        server.stop();
    }

    /** The next process start: DownloadManager is a singleton over its database. */
    static void restart() throws Exception {
        // The private static singleton field; it is null when no manager has been made since the
        // last restart.
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DownloadManager manager = (DownloadManager) instance.get(null);
        if (manager != null) {
            // the old process is gone: its downloads stop and report nothing more
            Field callbacks = DownloadManager.class.getDeclaredField("callbackMap");
            callbacks.setAccessible(true);
            // A copy of the callbacks is taken before the map is cleared, so the old manager keeps
            // none of them and each one is still reached.
            java.util.Map<?, ?> running = (java.util.Map<?, ?>) callbacks.get(manager);
            List<Object> stopped = new ArrayList<>(running.values());
            running.clear();
            for (Object callback : stopped) {
                // getDeclaredMethod looks only at the callback's own class, so cancel must be
                // declared there. An inherited one would throw NoSuchMethodException and fail the
                // test.
                java.lang.reflect.Method cancel = callback.getClass().getDeclaredMethod("cancel");
                cancel.setAccessible(true);
                cancel.invoke(callback);
            }
            Field db = DownloadManager.class.getDeclaredField("db");
            db.setAccessible(true);
            ((DbManager) db.get(manager)).close();
        }
        // With the field null, nothing from the old manager (its database or its callbacks)
        // carries into the next start.
        instance.set(null, null);
    }

    /** Runs the main looper, its clock included, until the condition holds (requests run on xUtils' threads). */
    static void await(BooleanSupplier condition) {
        // Each round checks the condition first, then the 60 s wall-clock deadline, then advances
        // the looper, then sleeps 20 ms so xUtils' threads can progress. A condition that is
        // already true returns at once without running the looper.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); sleep(20)) {
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            // idleFor moves the scheduler's clock 50 ms and runs every task due by then, delayed
            // posts included; plain idle() would run only tasks already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Wraps the checked InterruptedException, so await can use it in its loop update and declare
     * no exception.
     */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Collects texts depth first in pre-order. isShown excludes views that are hidden themselves
     * or under a hidden ancestor. The order matters, because filter compares whole lists.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static View withText(View view, String text) {
        // Only an exact match of the whole text counts, and the first match in pre-order is
        // returned; null means no shown view carries the text.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> shown(Activity activity) {
        // Only the activity's own window is searched, so toasts and dialogs in other windows are
        // not part of the result.
        return texts(activity.getWindow().getDecorView());
    }

    static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> true);
        return main;
    }

    /** A tab of the bottom bar reacts to the finger lifted. */
    static void tab(MainActivity main, int id) {
        // An ACTION_UP event alone, with down and event times 0 at (0,0), is enough for the tab.
        main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static Intent next(Activity activity) {
        // Each call removes one intent from the shadow's queue of started activities, so repeated
        // calls see successive starts in order.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks the target class first, so a wrong screen fails on the name instead of on a cast
        // or a wrong layout.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static GridView books(Activity list) {
        // The pull-to-refresh wrapper holds the GridView whose children are the book cells.
        return ((PullToRefreshGridView) list.findViewById(R.id.online_book_grid)).getRefreshableView();
    }

    /** The find tab's category: its list of books, loaded. */
    static OnlineBookActivity category(MainActivity main, View cell) throws Exception {
        click(cell);
        OnlineBookActivity list = open(OnlineBookActivity.class, next(main));
        // getChildCount counts views that have been laid out, so more than zero means the first
        // page has loaded and been drawn.
        await(() -> books(list).getChildCount() > 0);
        return list;
    }

    @Test
    public void findTabOpensEveryCategoryWithItsBooks() throws Exception {
        MainActivity main = startMain();
        tab(main, R.id.item_b);
        assertEquals("发现", ((TextView) main.findViewById(R.id.title)).getText().toString());
        GridView grid = (GridView) main.findViewById(R.id.classify);
        // Thirteen cells, the same as the length of cells below.
        assertEquals(13, grid.getChildCount());
        // Each row lists the target activity and its expected int extra. OnlineBookActivity rows
        // add the list title and one book that must be shown.
        Object[][] cells = {{OnlineBookActivity.class, 6, "故事大全", "龟兔赛跑"}, {OnlineBookActivity.class, 7, "国学", "三字经"},
                {OnlineBookActivity.class, 8, "儿歌", "小星星"}, {CompositionActivity.class, 3}, {CompositionActivity.class, 4},
                {OnlineBookActivity.class, 5, "名著", "西游记（节选）"}, {CompositionActivity.class, 2}, {ExtraActivity.class, 0},
                {OnlineBookActivity.class, 9, "唐诗宋词", "静夜思"}, {ExtraActivity.class, 2}, {ExpandActivity.class, -1},
                {OnlineBookActivity.class, 11, "书法", "书法入门"}, {LocalActivity.class, -1}};
        for (int i = 0; i < cells.length; i++) {
            // CLASSIFY is indexed the same way as the grid, so cell i must carry label i.
            assertTrue(texts(grid.getChildAt(i)).contains(com.renvevik.android.utils.Constant.CLASSIFY[i]));
            grid.getChildAt(i).performClick();
            Intent intent = next(main);
            assertEquals(((Class<?>) cells[i][0]).getName(), intent.getComponent().getClassName());
            // Category lists carry book_type and the other screens carry interface_type. An
            // expected -1 holds when the extra is absent, because -1 is the default passed to
            // getIntExtra.
            String key = cells[i][0] == OnlineBookActivity.class ? "book_type" : "interface_type";
            assertEquals("cell " + i, cells[i][1], intent.getIntExtra(key, -1));
            if (cells[i].length > 2) {
                OnlineBookActivity list = open(OnlineBookActivity.class, intent);
                await(() -> books(list).getChildCount() > 0);
                assertEquals(cells[i][2], ((TextView) list.findViewById(R.id.title_tv)).getText().toString());
                assertTrue(shown(list).contains((String) cells[i][3]));
            }
        }
        // btn_syn and btn_voiced sit outside the grid. Only the synced list shows the filter label
        // "筛选", which the voiced list must lack.
        OnlineBookActivity syn = category(main, main.findViewById(R.id.btn_syn));
        assertTrue(shown(syn).containsAll(List.of("互动课本", "筛选", "语文一年级上册", "数学二年级上册", "英语三年级上册")));
        OnlineBookActivity voiced = category(main, main.findViewById(R.id.btn_voiced));
        assertTrue(shown(voiced).containsAll(List.of("有声绘本", "小蝌蚪找妈妈", "三只小猪")));
        assertTrue(!shown(voiced).contains("筛选"));
    }

    @Test
    public void bookListRetriesAfterAnErrorThenPagesAndRefreshes() throws Exception {
        // The real proxy port is saved so it can be restored before the retry.
        String port = System.getProperty("http.proxyPort");
        // The socket binds a free port and is closed at once, so nothing listens there and the
        // first load fails with a refused connection.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        OnlineBookActivity list = open(OnlineBookActivity.class, synIntent());
        await(() -> shown(list).contains("加载失败，点击重试"));
        // Restored before tapping retry, so the retried request reaches the server.
        System.setProperty("http.proxyPort", port);
        // Exact matching finds the separate retry view, not the longer failure message.
        withText(list.getWindow().getDecorView(), "重试").performClick();
        await(() -> books(list).getChildCount() == 3);
        assertTrue(shown(list).containsAll(List.of("语文一年级上册", "数学二年级上册", "英语三年级上册")));
        PullToRefreshGridView ptr = (PullToRefreshGridView) list.findViewById(R.id.online_book_grid);
        // A negative dy pulls up from the end to load more. The count stays 3, so no further page
        // is added.
        pull(ptr, -600);
        assertEquals(3, books(list).getAdapter().getCount());
        // A refresh from the start reloads the first page and keeps its three books.
        pull(ptr, 600);
        assertEquals(3, books(list).getAdapter().getCount());
        assertTrue(shown(list).containsAll(List.of("语文一年级上册", "数学二年级上册", "英语三年级上册")));

        // A server that answers with an error code: the refresh still ends.
        HttpServer failing = QuestionTest.answering(new String[] {QuestionTest.encrypted("{\"errorCode\":1}")});
        try {
            pull(ptr, 600);
            // pull returned only after refreshing stopped, so even an error answer ends the
            // refresh, and the app reports it with this toast.
            assertEquals("未找到相关资源！", ShadowToast.getTextOfLatestToast());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            failing.stop(0);
        }
    }

    /** The finger pulls the list down from its start (dy > 0) or up from its end, then lets go. */
    static void pull(View list, int dy) throws Exception {
        // One DOWN at (100,300), then ten MOVEs 20 ms apart, each a tenth of dy further, then UP
        // at t+300. For dy = 600 the moves reach y 360, 420, …, 900. Multiplying before dividing
        // keeps each step exact for multiples of 10.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
        // Fails here if the gesture did not start a refresh, rather than waiting out the deadline.
        assertTrue(((PullToRefreshGridView) list).isRefreshing());
        await(() -> !((PullToRefreshGridView) list).isRefreshing());
    }

    static Intent synIntent() {
        // The type-0 list that gradeAndSubjectFilterIsKeptAndApplied,
        // bookDetailShowsTheBookAndSharesIt and bookListRetriesAfterAnErrorThenPagesAndRefreshes
        // open; the server seeds it with the three textbooks these tests expect.
        return new Intent(RuntimeEnvironment.getApplication(), OnlineBookActivity.class).putExtra("book_type", 0);
    }

    /** BookMenuActivity as the list opens it: picks a grade and a subject and confirms; the list gets the result. */
    static void filter(OnlineBookActivity list, String grade, String subject) throws Exception {
        click(list.findViewById(R.id.menu));
        // The request holds the intent and request code that the result must be returned with.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        BookMenuActivity menu = open(BookMenuActivity.class, request.intent);
        GridView grades = (GridView) menu.findViewById(R.id.bookcenter_menu_grade);
        GridView subjects = (GridView) menu.findViewById(R.id.bookcenter_menu_subject);
        // Seven grades and four subjects, each list including its "全部" entry, must be laid out
        // before clicking.
        await(() -> grades.getChildCount() == 7 && subjects.getChildCount() == 4);
        assertEquals(List.of("全部", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级"), texts(grades));
        assertEquals(List.of("全部", "语文", "数学", "英语"), texts(subjects));
        withText(grades, grade).performClick();
        withText(subjects, subject).performClick();
        // The picked grade is drawn in red.
        assertEquals(Color.RED, ((TextView) withText(grades, grade)).getCurrentTextColor());
        click(menu.findViewById(R.id.bookcenter_menu_btn));
        assertTrue(menu.isFinishing());
        // Robolectric does not pass results between activities built separately, so the menu's
        // result code and intent are handed back to the list here.
        shadowOf(list).receiveResult(request.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
    }

    @Test
    public void gradeAndSubjectFilterIsKeptAndApplied() throws Exception {
        OnlineBookActivity list = open(OnlineBookActivity.class, synIntent());
        await(() -> books(list).getChildCount() == 3);
        filter(list, "二年级", "数学");
        await(() -> books(list).getChildCount() == 1);
        assertTrue(shown(list).contains("数学二年级上册"));
        // A newly opened list shows one book from the start, so the grade and subject choice
        // outlives the list that made it.
        OnlineBookActivity again = open(OnlineBookActivity.class, synIntent());
        await(() -> books(again).getChildCount() == 1);
        assertTrue(shown(again).contains("数学二年级上册"));
        // First-grade maths matches no seeded book, so the list shows its empty text and the
        // adapter holds nothing.
        filter(again, "一年级", "数学");
        await(() -> shown(again).contains("暂无数据"));
        assertEquals(0, books(again).getAdapter().getCount());
    }

    @Test
    public void bookDetailShowsTheBookAndSharesIt() throws Exception {
        OnlineBookActivity list = open(OnlineBookActivity.class, synIntent());
        await(() -> books(list).getChildCount() == 3);
        // The first cell is the first-grade Chinese book, in the server's order.
        books(list).getChildAt(0).performClick();
        BookDetailActivity detail = open(BookDetailActivity.class, next(list));
        await(() -> shown(detail).contains("语文一年级上册"));
        assertTrue(shown(detail).containsAll(List.of("一年级", "语文", "人民教育出版社", "一年级上册语文点读课本。",
                "第一课 天地人", "第二课 金木水火土", "下载")));
        click(detail.findViewById(R.id.rightLayout));
        // OnekeyShare.lastShare records the title and image of the last share.
        assertEquals("语文一年级上册", OnekeyShare.lastShare.title);
        assertEquals("http://www.edu-portal.example/images/b12.png", OnekeyShare.lastShare.imageUrl);
        assertEquals("分享成功：语文一年级上册", ShadowToast.getTextOfLatestToast());

        BookDetailActivity missing = open(BookDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BookDetailActivity.class).putExtra("book_id", 99).putExtra("book_type", 0));
        await(() -> "图书不存在".equals(ShadowToast.getTextOfLatestToast()));
        click(missing.findViewById(R.id.rightLayout));
        // Sharing on the missing book leaves lastShare at the earlier book, so nothing new is
        // shared.
        assertEquals("语文一年级上册", OnekeyShare.lastShare.title);
    }

    @Test
    public void localResourcesAndTrainingMenuShowTheSubjectsItems() throws Exception {
        MainActivity main = startMain();
        ((GridView) main.findViewById(R.id.classify)).getChildAt(12).performClick();
        LocalActivity local = open(LocalActivity.class, next(main));
        GridView localGrid = (GridView) local.findViewById(R.id.grid);
        await(() -> localGrid.getChildCount() == 6);
        assertEquals("本土资源", ((TextView) local.findViewById(R.id.title)).getText().toString());
        assertEquals(names(R.string.menu_zh_018, R.string.menu_zh_028, R.string.menu_zh_029, R.string.menu_zh_055,
                R.string.menu_zh_056, R.string.menu_zh_057), texts(localGrid));
        local.findViewById(R.id.back).performClick();
        assertTrue(local.isFinishing());

        TrainMenuActivity train = open(TrainMenuActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TrainMenuActivity.class).putExtra("subjectTV", 1));
        GridView trainGrid = (GridView) train.findViewById(R.id.grid);
        // Only the rows laid out exist as child views, while the adapter holds all ten. The name
        // list is therefore cut to the child count before it is compared.
        await(() -> trainGrid.getChildCount() > 6);
        assertEquals(10, trainGrid.getAdapter().getCount());
        assertEquals(names(R.string.menu_m_01, R.string.menu_m_02, R.string.menu_m_03, R.string.menu_m_04, R.string.menu_m_05,
                R.string.menu_m_06, R.string.menu_m_07, R.string.menu_m_08, R.string.menu_m_09, R.string.menu_m_10)
                .subList(0, trainGrid.getChildCount()), texts(trainGrid));
    }

    /**
     * Resolves the string ids in order against the app's resources.
     */
    static List<String> names(int... ids) {
        List<String> names = new ArrayList<>();
        for (int id : ids) {
            names.add(RuntimeEnvironment.getApplication().getString(id));
        }
        return names;
    }
}
