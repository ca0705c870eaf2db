package com.renvevik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevik.android.activity.BookActivity;
import com.renvevik.android.activity.FloatActivity;
import com.renvevik.android.activity.ImageActvity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.MipcaActivityCapture;
import com.renvevik.android.activity.TakePhoto;
import com.renvevik.android.activity.TakeVideo;
import com.renvevik.android.activity.WebActivity;
import com.renvevik.android.adapter.BookPageFragmentAdapter;
import com.renvevik.android.download.MultiItemManager;
import com.renvevik.android.entry.MultiItem;
import com.renvevik.android.fragment.BookPageDrawFragment;
import com.renvevik.android.utils.MediaPlayerUtils;
import com.renvevik.android.utils.SDCardUtils;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The downloaded book (BookActivity): opening, contents, page audio, hot spots, notes, scan. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    private StubServer server;
    /** The names of the sound files the app played, in order. */
    private final List<String> played = new ArrayList<>();
    private File bookDir;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = Backend.up();
        // What MainActivity measures at the app's start.
        MainActivity.WIDTH = 320;
        MainActivity.HEIGHT = 470;
        MainActivity.LEVEL = 1;
        BookActivity.translate = true;
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File[] files = bookDir == null ? new File[0] : bookDir.listFiles();
            String name = "?";
            for (File f : files) {
                if (DataSource.toDataSource(f.getAbsolutePath()).equals(source)) {
                    name = f.getName();
                }
            }
            played.add(name);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The package the server serves, saved where the app's download puts it. */
    private String download(int bookId) throws Exception {
        String path = SDCardUtils.getBookDatapath() + bookId + "100";
        try (InputStream in = new URL("http://www.edu-portal.example/download/book" + bookId + ".zip").openStream()) {
            Files.copy(in, Paths.get(path));
        }
        bookDir = new File(path + "_suny100");
        return path;
    }

    /** Opens the book as BookView and BookDetailActivity do, and waits until its first page shows. */
    private ActivityController<BookActivity> open(String path, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookActivity.class);
        intent.putExtra(BookActivity.DATAPATH, path);
        intent.putExtra(BookActivity.BOOK_TYPE, type);
        ActivityController<BookActivity> c = Robolectric.buildActivity(BookActivity.class, intent).setup();
        ViewPager vp = pager(c.get());
        Backend.until(() -> vp.getAdapter() != null && page(c.get(), vp.getCurrentItem()) != null
                && page(c.get(), vp.getCurrentItem()).getView().findViewById(0) != null);
        return c;
    }

    private static ViewPager pager(Activity act) {
        return (ViewPager) act.findViewById(R.id.viewPager);
    }

    private static BookPageDrawFragment page(BookActivity act, int index) {
        return ((BookPageFragmentAdapter) pager(act).getAdapter()).getMap().get(index);
    }

    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String popupText(BookPageDrawFragment page) {
        if (page.popupChinese == null || !page.popupChinese.isShowing()) {
            return null;
        }
        return ((TextView) page.popupChinese.getContentView().findViewById(R.id.pop_text)).getText().toString();
    }

    /** Taps a hot spot of the page (the point views carry the item's index as id). */
    private static void tapPoint(BookPageDrawFragment page, int i) {
        page.getView().findViewById(i).performClick();
        wait(150);
    }

    private static List<MultiView> notes(BookPageDrawFragment page) {
        List<MultiView> notes = new ArrayList<>();
        ViewGroup root = (ViewGroup) page.getView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof MultiView) {
                notes.add((MultiView) root.getChildAt(i));
            }
        }
        return notes;
    }

    /** Opens the ArcMenu and taps its button for a note of the given type. */
    private static void arcMenu(BookActivity act, int type) {
        ViewGroup menu = (ViewGroup) act.findViewById(R.id.multi_menu);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        menu.getChildAt(type).performClick();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensDownloadedBookAndRestoresLastPage() throws Exception {
        String path = download(12);
        ActivityController<BookActivity> c = open(path, 0);
        BookActivity act = c.get();
        assertFalse(new File(path).exists());
        assertTrue(new File(bookDir, "book.dat").exists());
        assertEquals(2, pager(act).getAdapter().getCount());
        assertEquals(View.GONE, act.findViewById(R.id.init_layout).getVisibility());
        BookPageDrawFragment first = page(act, 0);
        assertNotNull(first.getView().findViewById(R.id.book_page_image).getBackground());
        assertTrue(first.getView().findViewById(1).getWidth() > 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, act.getRequestedOrientation());

        pager(act).setCurrentItem(1);
        c.pause().stop().destroy();
        BookActivity again = open(path, 0).get();
        assertEquals(1, pager(again).getCurrentItem());
    }

    @Test
    public void horizontalBookTurnsLandscape() throws Exception {
        BookActivity act = open(download(14), 0).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
    }

    @Test
    public void contentsInSlidingMenuChangePage() throws Exception {
        BookActivity act = open(download(12), 0).get();
        act.findViewById(R.id.menu_Btn).performClick();
        ListView list = (ListView) act.findViewById(R.id.menu_list);
        wait(10);
        assertTrue(list.isShown());
        assertEquals("语文一年级上册", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("第二课 金木水火土", ((TextView) list.getChildAt(2).findViewById(R.id.row_title)).getText().toString());
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertFalse(list.isShown());
        assertEquals(1, pager(act).getCurrentItem());
    }

    @Test
    public void scanButtonOpensCapture() throws Exception {
        BookActivity act = open(download(12), 0).get();
        act.findViewById(R.id.scaner_Btn).performClick();
        assertEquals(MipcaActivityCapture.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
