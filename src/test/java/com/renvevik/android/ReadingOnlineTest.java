/*
 * Opens the online point-reading screen for book 81 against a StubServer and waits until the
 * current page fragment shows the server's points. Each page's MultiView children are split into
 * server points, which carry no item, and user notes, which do. The tests cover page count and
 * point positions, the contents menu jumping pages, and the last page reopening. They also check
 * video, audio and web points, and logging in before points load. Notes are checked to be saved
 * per online book and page in MultiItemManager and restored on reopening. A MediaPlayer info
 * provider records which audio source was prepared.
 */
package com.renvevik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevik.android.activity.BookActivity;
import com.renvevik.android.activity.DianXActivity;
import com.renvevik.android.activity.FloatActivity;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.WebActivity;
import com.google.gson.Gson;
import com.renvevik.android.adapter.BookDianXPageFragmentAdapter;
import com.renvevik.android.download.MultiItemManager;
import com.renvevik.android.entry.LoginBase;
import com.renvevik.android.entry.LoginUser;
import com.renvevik.android.fragment.BookDianXPageDrawFragment;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.SPUtils;
import com.renvevik.android.widget.MultiView;
import com.renvevik.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xutils.common.util.MD5;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.renvevik.android.Backend.arcMenu;
import static com.renvevik.android.Backend.dialog;
import static com.renvevik.android.Backend.load;
import static com.renvevik.android.Backend.pager;
import static com.renvevik.android.Backend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The online point-reading book (DianXActivity): pages, contents, server points, notes. */
@RunWith(RobolectricTestRunner.class)
public class ReadingOnlineTest {
    /**
     * The base of the media URLs the server hands out, used to check intent extras and prepared
     * sources.
     */
    private static final String MEDIA = "http://www.edu-portal.example/media/";
    private StubServer server;
    /**
     * Filled by the media info provider as each source is prepared.
     */
    private final List<String> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        Backend.forgetNotes(81);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Records "l3011.mp3" for that source and "?" for any other. MediaInfo(500, 0) gives a
            // 500 ms duration and no preparation delay.
            played.add(DataSource.toDataSource(MEDIA + "l3011.mp3").equals(source) ? "l3011.mp3" : "?");
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A login through the server's login.do, keeping what LoginActivity keeps of it. */
    private static void login() throws Exception {
        String pwd = MD5.md5("123456");
        String cTime = String.valueOf(System.currentTimeMillis());
        // The sign is the MD5 of "phone|passwordHash|cTime", with cTime the current milliseconds.
        HttpURLConnection http = (HttpURLConnection) new URL("http://www.app-server.example/applicationuser/v2/login.do?phoneNo=13800000001&pwd="
                + pwd + "&cTime=" + cTime + "&sign=" + MD5.md5("13800000001|" + pwd + "|" + cTime)).openConnection();
        String answer;
        try (InputStream in = http.getInputStream()) {
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String session = http.getHeaderField("Set-Cookie").replaceAll("JSESSIONID=([^;]*).*", "$1");
        // Decrypts and parses the answer. The token, user id and session go into
        // SharedPreferences, and the session also into the static cookie.
        LoginUser user = new Gson().fromJson(BookUtils.decryptThreeDESECB(answer), LoginBase.class).getUser();
        Context app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, AppContext.CACHE_TOKEN_NAME, user.getTOKEN());
        SPUtils.put(app, AppContext.USER_ID, user.getUSER_ID() + "");
        SPUtils.put(app, AppContext.CACHE_COOKIES_NAME, session);
        AppContext.CACHE_COOKIES = session;
    }

    /** Opens the book as OnlineBookActivity does and waits until the page shows its points. */
    private static ActivityController<DianXActivity> open(int bookId, int points) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DianXActivity.class);
        intent.putExtra("book_id", bookId);
        ActivityController<DianXActivity> c = Robolectric.buildActivity(DianXActivity.class, intent).setup();
        ViewPager vp = pager(c.get());
        // Waits for the adapter, the current page's fragment and at least the given number of
        // server points. With 0 it only waits for the page.
        load(() -> vp.getAdapter() != null && page(c.get(), vp.getCurrentItem()) != null
                && points(page(c.get(), vp.getCurrentItem())).size() >= points);
        return c;
    }

    private static BookDianXPageDrawFragment page(DianXActivity act, int index) {
        // The map holds only fragments the adapter has created; other positions give null, which
        // views() handles.
        return ((BookDianXPageFragmentAdapter) pager(act).getAdapter()).getMap().get(index);
    }

    /** The server's points on the page (their views carry no note). */
    private static List<MultiView> points(BookDianXPageDrawFragment page) {
        return views(page, false);
    }

    private static List<MultiView> notes(BookDianXPageDrawFragment page) {
        return views(page, true);
    }

    private static List<MultiView> views(BookDianXPageDrawFragment page, boolean notes) {
        List<MultiView> found = new ArrayList<>();
        // A missing fragment or view yields an empty list instead of failing.
        ViewGroup root = page == null || page.getView() == null ? null : (ViewGroup) page.getView();
        for (int i = 0; root != null && i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // Comparing the item's presence with the flag keeps notes when true and server points
            // when false.
            if (v instanceof MultiView && (((MultiView) v).getItem() != null) == notes) {
                found.add((MultiView) v);
            }
        }
        return found;
    }

    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pagesPointsContentsAndLastPage() throws Exception {
        login();
        ActivityController<DianXActivity> c = open(81, 2);
        DianXActivity act = c.get();
        assertEquals(2, pager(act).getAdapter().getCount());
        BookDianXPageDrawFragment first = page(act, 0);
        MultiView video = points(first).get(0);
        // Server coordinates are multiplied by the page's xScale, so x 60 lands at xScale * 60.
        assertEquals((int) (first.xScale * 60), video.getLeft());

        View menuIcon = act.findViewById(R.id.open_menu);
        assertEquals(View.VISIBLE, menuIcon.getVisibility());
        tap(menuIcon::performClick);
        ListView list = (ListView) act.findViewById(R.id.menu_list);
        // Gives the menu 10 ms to show before reading its rows.
        wait(10);
        assertTrue(list.isShown());
        assertEquals("书法入门", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("基本笔画", ((TextView) list.getChildAt(2).findViewById(R.id.row_title)).getText().toString());
        // Row 2 is a chapter whose page is index 1, so tapping it moves the pager there.
        tap(() -> list.performItemClick(list.getChildAt(2), 2, 2));
        assertEquals(1, pager(act).getCurrentItem());
        // The page's own point and the user's own point.
        load(() -> points(page(act, 1)).size() == 2);
        wait(1100);
        BookDianXPageDrawFragment second = page(act, 1);
        assertEquals((int) (second.xScale * 100), points(second).get(0).getLeft());

        c.pause().stop().destroy();
        // The last page read is remembered, so reopening starts at page 1.
        assertEquals(1, pager(open(81, 2).get()).getCurrentItem());
    }

    @Test
    public void serverPointsPlayVideoAndAudio() throws Exception {
        login();
        DianXActivity act = open(81, 2).get();
        List<MultiView> points = points(page(act, 0));
        // The first point is a video and starts FloatActivity; the second is audio and is prepared
        // in the media player.
        points.get(0).performClick();
        Backend.until(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent player = shadowOf(act).getNextStartedActivity();
        assertEquals(FloatActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(MEDIA + "v2011.mp4", player.getStringExtra("extra_url"));

        points.get(1).performClick();
        Backend.until(() -> !played.isEmpty());
        assertEquals("l3011.mp3", played.get(0));

        // A web point (X_TYPE 3) opens its page.
        page(act, 0).setItemView(3, 9, 3011, 20, 20);
        points(page(act, 0)).get(2).performClick();
        Backend.until(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent web = shadowOf(act).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(MEDIA + "l3011.mp3", web.getStringExtra("extra_url"));
    }

    @Test
    public void pointsAskForLoginThenLoad() throws Exception {
        // Without a login, opening asks for it at once and loads no points.
        DianXActivity act = open(81, 0).get();
        Backend.until(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // The page beside it asks too before the user can log in; asked after the login, it would
        // take the kept token and load the current page's points a second time.
        Backend.until(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
        assertEquals(0, points(page(act, 0)).size());

        login();
        // Handing back LOGIN_ACTION after the login makes the current page load its 2 points.
        shadowOf(act).receiveResult(started.intent, LoginActivity.LOGIN_ACTION, new Intent());
        load(() -> points(page(act, 0)).size() == 2);
        // The login's answer reaches a screen made anew whose book has not loaded (the network is gone).
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        DianXActivity fresh = Robolectric.buildActivity(DianXActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DianXActivity.class).putExtra("book_id", 81)).setup().get();
        shadowOf(fresh).callOnActivityResult(220, LoginActivity.LOGIN_ACTION, new Intent());
    }

    @Test
    public void notesAreKeptPerOnlineBookAndPage() throws Exception {
        login();
        // A downloaded book was read before.
        BookActivity.BOOK_ID = 12;
        ActivityController<DianXActivity> c = open(81, 2);
        DianXActivity act = c.get();
        // Menu 0 and 4 add text through a dialog, 5 picks a file through ACTION_GET_CONTENT, and 2
        // records audio until stopped.
        arcMenu(act, 0);
        ((EditText) dialog().findViewById(R.id.edit_txt)).setText("注意握笔");
        dialog().findViewById(R.id.txt_confirm).performClick();
        arcMenu(act, 4);
        ((EditText) dialog().findViewById(R.id.edit_txt)).setText("www.renvevik.example/pen");
        dialog().findViewById(R.id.txt_confirm).performClick();
        arcMenu(act, 5);
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://downloads/file/7")));
        arcMenu(act, 2);
        dialog().findViewById(R.id.btn_start_video).performClick();
        AlertDialog recording = dialog();
        TextView state = (TextView) recording.findViewById(R.id.audio_state);
        Backend.until(() -> "正在录音…".equals(state.getText().toString()));
        recording.findViewById(R.id.stop_audio).performClick();

        // Four notes are on page 0, stored under book 81 page 0, and none under book 12.
        assertEquals(4, notes(page(act, 0)).size());
        assertEquals(4, MultiItemManager.getInstance().getAll(81, 0).size());
        assertEquals(0, MultiItemManager.getInstance().getAll(12, 0).size());
        c.pause().stop().destroy();

        DianXActivity again = open(81, 2).get();
        List<MultiView> notes = notes(page(again, 0));
        assertEquals(4, notes.size());
        notes.get(1).performClick();
        Intent web = shadowOf(again).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.renvevik.example/pen", web.getStringExtra("extra_url"));
    }
}
