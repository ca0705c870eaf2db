/*
 * Robolectric tests for the audio and video screens, plus static helpers that MediaPagesTest also
 * imports. find searches depth-first for a visible TextView with exactly the given text. list
 * locates the first visible PullToRefreshListView, rows takes its on-screen data rows after idling
 * the main looper, and row picks the one containing a text. open builds the activity named by the
 * next started intent. pull fakes a drag gesture, and failedPullEnds combines that drag with a
 * stopped server and returns a restarted one that the caller must keep. Each test starts the
 * server in setUp, stops it in tearDown and clears OnekeyShare.lastShare, so share checks see only
 * that test's share.
 */
package com.renvevik.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.activity.CompositionActivity;
import com.renvevik.android.activity.FloatActivity;
import com.renvevik.android.activity.ListActivity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.MicroVideoActivity;
import com.renvevik.android.activity.PlayActivity;
import com.renvevik.android.activity.SrcDetailActivity;
import com.renvevik.android.activity.WebActivity;
import com.renvevik.android.fragment.ModuleBFragment;
import com.renvevik.android.widget.PlayView;
import com.renvevik.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static android.os.Looper.getMainLooper;
import static com.renvevik.android.Backend.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Audio and video: the lists, PlayView, the video players, and sharing a file or a video. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Base of the sound, video and page addresses the lists are expected to hand out.
     */
    private static final String MEDIA = "http://www.edu-portal.example/media/";

    /**
     * Reassigned after the tests that stop and restart the backend, so tearDown stops the live
     * instance.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        // lastShare is static and would otherwise carry a share from an earlier test into this
        // one.
        OnekeyShare.lastShare = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** On the find tab 听作文 opens a folder of sounds; a tap plays it in PlayView; previous and next wrap around. */
    @Test
    public void listeningCompositionPlaysWithPreviousAndNext() {
        // Registers both sounds with ShadowMediaPlayer so the shadow player knows these sources:
        // 60000 ms long, with 0 ms preparation delay.
        for (String name : new String[]{"l3011.mp3", "l3012.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + name), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View findTab = main.findViewById(R.id.item_b);
        // The find tab is driven by a raw touch sequence, a down and then an up 50 ms later at (1,
        // 1), not by performClick.
        long t = SystemClock.uptimeMillis();
        findTab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        findTab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Backend.until(() -> find(main.getWindow().getDecorView(), "听作文") != null);
        View cell = find(main.getWindow().getDecorView(), "听作文");
        // The label is a plain TextView, so the loop climbs to the nearest ancestor with a click
        // listener.
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        Activity menu = open(main);
        Backend.until(() -> find(menu.getWindow().getDecorView(), "春天来了") != null);
        find(menu.getWindow().getDecorView(), "春天来了").performClick();
        SrcDetailActivity src = (SrcDetailActivity) open(menu);
        assertEquals("春天来了", text(src, R.id.title_tv));
        PlayView bar = (PlayView) src.findViewById(R.id.playview);
        // PlayView stays hidden until something is played.
        assertEquals(View.GONE, bar.getVisibility());

        Backend.until(() -> !rows(src).isEmpty());
        row(src, "春天来了（朗读）").performClick();
        // Lets callbacks posted on the main looper by the player run before PlayView is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertNotNull(find(bar, "春天来了（朗读）"));
        // Child 1 of PlayView is play/pause, and it shows the pause icon while a sound plays. icon
        // compares the resource the drawable was made from.
        assertEquals(android.R.drawable.ic_media_pause, icon((ImageView) bar.getChildAt(1)));

        // Tapping child 1 pauses, which swaps the icon to play.
        bar.getChildAt(1).performClick();
        assertEquals(android.R.drawable.ic_media_play, icon((ImageView) bar.getChildAt(1)));
        // Child 2 is next. With two sounds A and B, next goes A→B, next again wraps B→A, and child
        // 0 (previous) from A wraps to B.
        bar.getChildAt(2).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(find(bar, "春天来了（点评）"));
        assertEquals(android.R.drawable.ic_media_pause, icon((ImageView) bar.getChildAt(1)));
        bar.getChildAt(2).performClick();
        assertNotNull(find(bar, "春天来了（朗读）"));
        bar.getChildAt(0).performClick();
        assertNotNull("previous from the first plays the last", find(bar, "春天来了（点评）"));
    }

    /** A failed load shows the retry button, which loads the list; pulls refresh and page it; a failed pull ends. */
    @Test
    public void compositionListRetriesRefreshesAndPages() throws Exception {
        // The server is stopped before launch, so the first list load fails.
        server.stop();
        Intent intent = new Intent().putExtra(ListActivity.FILE_ID, 401).putExtra(ListActivity.VOICE_TITLE, "写人作文")
                .putExtra(ListActivity.INTERFACE_TYPE, 4);
        ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        // 重试 is the retry button shown after the failed load.
        Backend.until(() -> find(list.getWindow().getDecorView(), "重试") != null);
        // The server has to be up again before retry is tapped.
        server = Backend.up();
        find(list.getWindow().getDecorView(), "重试").performClick();
        Backend.until(() -> rows(list).size() == 2);
        assertEquals("写人作文", text(list, R.id.title_list));

        PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.voice_listview);
        // A pull down from the top refreshes and replaces the rows, so the count stays at 2.
        pull(ptr, true);
        assertTrue(ptr.isRefreshing());
        Backend.until(() -> !ptr.isRefreshing());
        assertEquals("a refresh replaces the rows", 2, rows(list).size());
        // A pull up from the bottom asks for the next page, which is empty, so no rows are added.
        pull(ptr, false);
        assertTrue(ptr.isRefreshing());
        Backend.until(() -> !ptr.isRefreshing());
        assertEquals("the next page is empty", 2, rows(list).size());
        // With the server down, a refresh fails and must keep the two rows.
        server.stop();
        pull(ptr, true);
        Backend.until(() -> !ptr.isRefreshing());
        assertEquals("a failed refresh keeps the rows", 2, rows(list).size());
        // Restarted so tearDown stops a running server.
        server = Backend.up();
    }

    /** A story opened offline shows the network error; retry, once online, shows the book and its sounds. */
    @Test
    public void storyRetriesWhenBackOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so the connection can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent intent = new Intent().putExtra(SrcDetailActivity.SRC_TITLE, "龟兔赛跑").putExtra(SrcDetailActivity.BOOK_ID, 41)
                .putExtra(ModuleBFragment.BOOK_TYPE, 6);
        SrcDetailActivity src = Robolectric.buildActivity(SrcDetailActivity.class, intent).setup().get();
        // Offline, the error layout replaces the content at setup.
        assertEquals(View.VISIBLE, src.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, src.findViewById(R.id.content_layout).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Retry is tapped once the network info is back.
        click(src.findViewById(R.id.btn_retry));
        // The content layout shows as soon as retry is tapped, before the rows arrive.
        assertEquals(View.VISIBLE, src.findViewById(R.id.content_layout).getVisibility());
        Backend.until(() -> rows(src).size() == 2);
        // The story title goes to R.id.name, and its sounds fill the list.
        assertEquals("龟兔赛跑", text(src, R.id.name));
        assertNotNull(row(src, "龟兔赛跑（下）"));
    }

    /** Jobs 3 and 7: a composition row opens its text (the pull list's header row is allowed for); share sends the file. */
    @Test
    public void compositionRowOpensTextAndShares() {
        Activity menu = Robolectric.buildActivity(CompositionActivity.class,
                new Intent().putExtra(ListActivity.INTERFACE_TYPE, 4)).setup().get();
        // The composition menu shows categories such as 写人作文 under grade headings such as 三年级.
        Backend.until(() -> find(menu.getWindow().getDecorView(), "写人作文") != null);
        assertNotNull(find(menu.getWindow().getDecorView(), "三年级"));
        find(menu.getWindow().getDecorView(), "写人作文").performClick();
        ListActivity list = (ListActivity) open(menu);
        Backend.until(() -> rows(list).size() == 2);

        // tapItem is used because this list takes taps through its item-click listener, whose
        // position counts the header row.
        tapItem(list, "我的妈妈");
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The tapped composition opens its .html page under MEDIA.
        assertEquals(MEDIA + "c4011.html", web.getStringExtra("extra_url"));

        click(list.findViewById(R.id.share));
        assertEquals("我的妈妈", OnekeyShare.lastShare.title);
        // Share sends the tapped composition's title and page address, with "?appnotinstall=no" as
        // the first query parameter.
        assertTrue(OnekeyShare.lastShare.url.startsWith(MEDIA + "c4011.html?appnotinstall=no"));
    }

    /** Jobs 2 and 7: 在线视频 opens a folder in PlayActivity, which plays the first video, then the tapped one, and shares it; a failed pull ends. */
    @Test
    public void videoMenuPlaysInPlayActivityAndShares() throws Exception {
        // INTERFACE_TYPE 2 turns the same menu screen into the video folders.
        Activity menu = Robolectric.buildActivity(CompositionActivity.class,
                new Intent().putExtra(ListActivity.INTERFACE_TYPE, 2)).setup().get();
        Backend.until(() -> find(menu.getWindow().getDecorView(), "小学科学动画") != null);
        assertNotNull(find(menu.getWindow().getDecorView(), "动画课堂"));
        find(menu.getWindow().getDecorView(), "小学科学动画").performClick();
        // A video folder opens PlayActivity directly rather than a list screen.
        PlayActivity play = (PlayActivity) open(menu);
        assertEquals("小学科学动画", text(play, R.id.video_title));
        View player = play.findViewById(R.id.videocontroller);
        // The video URI is set only after the folder's list has loaded.
        Backend.until(() -> video(player).getVideoURIString() != null);
        assertEquals(MEDIA + "v2011.mp4", video(player).getVideoURIString());
        // The first video of the folder is started without a tap.
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
        // The player overlays the playing video's name.
        assertNotNull("the player shows the video's name", find(player, "水的三态变化"));

        // Tapping another row switches the playing video in place.
        row(play, "植物怎样喝水").performClick();
        assertEquals(MEDIA + "v2012.mp4", video(player).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
        // right_button shares the current video's .html page, not its .mp4 file.
        click(play.findViewById(R.id.right_button));
        assertEquals("植物怎样喝水", OnekeyShare.lastShare.title);
        assertTrue(OnekeyShare.lastShare.url.startsWith(MEDIA + "v2012.html?appnotinstall=no"));
        // The failing pull runs on PlayActivity's own list.
        server = failedPullEnds(server, play);
    }

    /** Jobs 2 and 7: a video row of a file list opens its folder in PlayActivity (the extras it reads); a folder without videos shares. */
    @Test
    public void videoListRowOpensPlayActivity() {
        Intent intent = new Intent().putExtra(ListActivity.FILE_ID, 201).putExtra(ListActivity.VOICE_TITLE, "小学科学动画")
                .putExtra(ListActivity.INTERFACE_TYPE, 2);
        ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        Backend.until(() -> rows(list).size() == 2);
        // tapItem again covers the header offset in the position that reaches the listener.
        tapItem(list, "水的三态变化");
        PlayActivity play = (PlayActivity) open(list);
        View player = play.findViewById(R.id.videocontroller);
        Backend.until(() -> video(player).getVideoURIString() != null);
        // The folder's first video, v2011, plays, and the folder name becomes the title.
        assertEquals(MEDIA + "v2011.mp4", video(player).getVideoURIString());
        assertEquals("小学科学动画", text(play, R.id.video_title));

        // a folder without videos: share before anything has played still shares
        PlayActivity empty = Robolectric.buildActivity(PlayActivity.class,
                new Intent().putExtra(ListActivity.FILE_ID, 999).putExtra(ListActivity.INTERFACE_TYPE, 2)).setup().get();
        // FILE_ID 999 gives a folder with no videos, and share is tapped before anything has
        // played.
        click(empty.findViewById(R.id.right_button));
        // Even then, the shared address still carries the "?appnotinstall=no" parameter.
        assertTrue(OnekeyShare.lastShare.url.contains("?appnotinstall=no"));
    }

    /** FloatActivity plays the URL it is given, without a full-screen switch; its button pauses. */
    @Test
    public void floatActivityPlaysGivenUrl() {
        FloatActivity activity = Robolectric.buildActivity(FloatActivity.class,
                new Intent().putExtra("extra_url", MEDIA + "v2021.mp4")).setup().get();
        View player = activity.findViewById(R.id.videocontroller);
        // FloatActivity plays exactly the URL it was given in "extra_url".
        assertEquals(MEDIA + "v2021.mp4", video(player).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
        // No visible 全屏 text appears, so there is no full-screen switch.
        assertTrue(find(player, "全屏") == null);
        ((com.renvevik.android.video.JCVideoPlayer) player).ivStart.performClick();
        // ivStart acts as the pause button while the video plays.
        assertEquals(ShadowVideoView.PAUSE, video(player).getCurrentVideoState());
    }

    /** MicroVideoActivity (started by nothing in the app) plays its URL, pauses, resumes and seeks. */
    @Test
    public void microVideoPlaysPausesAndSeeks() throws Exception {
        Intent intent = new Intent().putExtra(MicroVideoActivity.VIDEO_URL, MEDIA + "v2021.mp4")
                .putExtra(MicroVideoActivity.VIDEO_NAME, "守株待兔");
        ActivityController<MicroVideoActivity> controller = Robolectric.buildActivity(MicroVideoActivity.class, intent).setup();
        MicroVideoActivity activity = controller.get();
        VideoView view = (VideoView) activity.findViewById(R.id.vv_videoview);
        ShadowVideoView video = shadowOf(view);
        assertEquals("守株待兔", text(activity, R.id.title));
        assertEquals(MEDIA + "v2021.mp4", video.getVideoURIString());
        // Advances the main looper 10 s so any delayed start runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        SeekBar bar = (SeekBar) activity.findViewById(R.id.video_seekbar);
        // Once a duration of 120000 ms is set, the seek bar's max must match it in milliseconds.
        video.setDuration(120000);
        Backend.until(() -> bar.getMax() == 120000);
        activity.findViewById(R.id.video_play).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        Thread.sleep(600); // the progress poller stops within one round of 500 ms after a pause

        // A drag is replayed through the bar's own listener: start tracking, progress 30000, stop
        // tracking. The video then sits at 30000 ms.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(30000);
        listener.onProgressChanged(bar, 30000, true);
        listener.onStopTrackingTouch(bar);
        assertEquals(30000, view.getCurrentPosition());
        activity.findViewById(R.id.video_play).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Runs the full teardown of the lifecycle rather than leaving the activity resumed.
        controller.pause().stop().destroy();
    }

    /** A failed pull on a folder of sounds ends, says so and keeps the rows. */
    @Test
    public void soundFolderPullThatFailsEnds() throws Exception {
        Intent intent = new Intent().putExtra(SrcDetailActivity.BOOK_ID, 301).putExtra(ModuleBFragment.BOOK_TYPE, 3);
        SrcDetailActivity src = Robolectric.buildActivity(SrcDetailActivity.class, intent).setup().get();
        // Book 301 of type 3 is a sound folder with two rows.
        Backend.until(() -> rows(src).size() == 2);
        server = failedPullEnds(server, src);
        // The failed pull also shows the no-network message as a toast.
        assertEquals(src.getString(R.string.nonetwork_message), ShadowToast.getTextOfLatestToast());
    }

    /** After an error MicroVideoActivity sets a video that had played up again; one that can't be played says so and closes. */
    @Test
    public void microVideoErrorRetriesOnceThenCloses() {
        ActivityController<MicroVideoActivity> controller = Robolectric.buildActivity(MicroVideoActivity.class,
                new Intent().putExtra(MicroVideoActivity.VIDEO_URL, MEDIA + "v2021.mp4")).setup();
        ShadowVideoView video = shadowOf((VideoView) controller.get().findViewById(R.id.vv_videoview));
        // One onPrepared marks the video as having played.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        // The first error after playing sets the video up again and shows no toast.
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        // A second error shows the message, and the activity finishes within 2 s of looper time.
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("抱歉,该视频资源不存在!", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    /** A tap on a row of a list whose item clicks xUtils bound (the list's position counts its header). */
    static void tapItem(Activity activity, String text) {
        View row = row(activity, text);
        ListView lv = (ListView) row.getParent();
        Backend.tap(() -> lv.performItemClick(row, lv.getPositionForView(row), 0));
    }

    /**
     * Builds and sets up the activity named by the next intent `from` started, passing that
     * intent, so its extras reach it. Fails the test if nothing was started or the class can't be
     * found, and asSubclass rejects a class that isn't an Activity.
     */
    static Activity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Expects the player's first child to be a VideoView and returns its shadow.
     */
    private static ShadowVideoView video(View player) {
        return shadowOf((VideoView) ((ViewGroup) player).getChildAt(0));
    }

    /**
     * Returns the resource id the drawable was created from, so icons are compared by resource.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the text of a TextView by id, and throws a ClassCastException if the view is of
     * another type.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth-first, in child order, and returns the first PullToRefreshListView that is
     * itself VISIBLE, or null. Only that view's own visibility is checked, so its ancestors may be
     * hidden.
     */
    private static PullToRefreshListView list(View view) {
        if (view instanceof PullToRefreshListView && view.getVisibility() == View.VISIBLE) {
            return (PullToRefreshListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PullToRefreshListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The data rows of the activity's pull list (its loading header and footer left out). */
    static List<View> rows(Activity activity) {
        // Idles the main looper first so pending list updates are laid out before counting.
        shadowOf(getMainLooper()).idle();
        ListView lv = list(activity.getWindow().getDecorView()).getRefreshableView();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Child i sits at the adapter position first visible + i. With one header, two rows
            // and one footer (count 4), positions 1 and 2 are kept. Rows scrolled off screen are
            // never counted.
            int position = lv.getFirstVisiblePosition() + i;
            if (position >= lv.getHeaderViewsCount() && position < lv.getCount() - lv.getFooterViewsCount()) {
                rows.add(lv.getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * Returns the first on-screen row that contains the text anywhere in it, or fails the test.
     */
    static View row(Activity activity, String text) {
        for (View row : rows(activity)) {
            if (find(row, text) != null) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The shown view whose text is the given one. */
    static View find(View view, String text) {
        // A view that isn't VISIBLE hides its whole subtree. A match must equal the TextView's
        // whole text, and the first match in depth-first order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The server stops and the user pulls the activity's list down: the pull ends and the rows stay. Returns the server, up again. */
    static StubServer failedPullEnds(StubServer server, Activity activity) throws Exception {
        int shown = rows(activity).size();
        server.stop();
        PullToRefreshListView ptr = list(activity.getWindow().getDecorView());
        pull(ptr, true);
        // The drag must start a refresh; otherwise the wait below would pass without a request
        // being made.
        assertTrue(ptr.isRefreshing());
        Backend.until(() -> !ptr.isRefreshing());
        assertEquals(shown, rows(activity).size());
        // The restarted server is returned, and the caller has to store it or its stopped one
        // would be stopped again.
        return Backend.up();
    }

    /** A finger drags the list down from its top (refresh) or up from its bottom (next page), then lets go. */
    private static void pull(PullToRefreshListView ptr, boolean down) {
        // Drags from the middle column, starting 10 px from the top edge for a refresh or 10 px
        // from the bottom for the next page. 30 moves of 20 px, 10 ms apart, give 600 px of
        // travel, and the finger lifts at t + 400 ms.
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        float y = down ? 10 : ptr.getHeight() - 10;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 30; i++) {
            y += down ? 20 : -20;
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y, 0));
    }
}
