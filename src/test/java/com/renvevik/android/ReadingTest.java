/*
 * Drives BookActivity under Robolectric against a stub server: each test fetches a book package
 * from the server into the app's book folder, opens it with the same extras the app's own screens
 * use, and waits for the first page's hot-spot views before asserting. Sound playback is observed
 * through a ShadowMediaPlayer info provider installed before every test, which records the file
 * name of each played source into played, so tests compare played with expected sequences.
 * Simulated time moves forward only through the main looper's idleFor. Notes are checked both as
 * MultiView children of a page and in MultiItemManager's store.
 */
package com.renvevik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.renvevik.android.activity.BookActivity;
import com.renvevik.android.activity.FloatActivity;
import com.renvevik.android.activity.ImageActvity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.renvevik.android.Backend.find;
import static com.renvevik.android.Backend.arcMenu;
import static com.renvevik.android.Backend.dialog;
import static com.renvevik.android.Backend.load;
import static com.renvevik.android.Backend.pager;
import static com.renvevik.android.Backend.tap;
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
    /**
     * Folder the app unpacks the current package into, set by download and re-pointed when a test
     * renames the package; it stays null until then, and the media provider treats null as no
     * files.
     */
    private File bookDir;
    /** Further files the test expects to be played (recordings). */
    private final List<String> known = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        Backend.forgetNotes(12);
        BookActivity.translate = true;
        // Each source handed to a shadow player is matched against every known path and every file
        // in bookDir by DataSource equality. The last match names it, and "?" is kept when nothing
        // matches. The returned MediaInfo gives each sound a 500 ms duration and no preparation
        // delay, so the waits of 600 ms and more in the tests let a sound complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            List<String> paths = new ArrayList<>(known);
            for (File f : bookDir == null ? new File[0] : bookDir.listFiles()) {
                paths.add(f.getAbsolutePath());
            }
            String name = "?";
            for (String path : paths) {
                if (DataSource.toDataSource(path).equals(source)) {
                    name = new File(path).getName();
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
        // For book 12 the package is saved as the book data path followed by "12100", and bookDir
        // becomes that path plus "_suny100".
        String path = SDCardUtils.getBookDatapath() + bookId + "100";
        try (InputStream in = new URL("http://www.edu-portal.example/download/book" + bookId + ".zip").openStream()) {
            Files.copy(in, Paths.get(path));
        }
        bookDir = new File(path + "_suny100");
        // The caller passes this path to open, so the app finds the package exactly where the copy
        // put it.
        return path;
    }

    /** Opens the book as BookView and BookDetailActivity do, and waits until its first page shows. */
    private ActivityController<BookActivity> open(String path, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookActivity.class);
        intent.putExtra(BookActivity.DATAPATH, path);
        intent.putExtra(BookActivity.BOOK_TYPE, type);
        // setup() runs the activity through create, start, postCreate and resume, so the pager
        // exists once it returns.
        ActivityController<BookActivity> c = Robolectric.buildActivity(BookActivity.class, intent).setup();
        ViewPager vp = pager(c.get());
        // Ready means the adapter is set, the current page's fragment has been created, and that
        // fragment's view holds the hot-spot view with id 0.
        load(() -> vp.getAdapter() != null && page(c.get(), vp.getCurrentItem()) != null
                && page(c.get(), vp.getCurrentItem()).getView().findViewById(0) != null);
        return c;
    }

    private static BookPageDrawFragment page(BookActivity act, int index) {
        // The adapter's map is keyed by page position and gives null for a page whose fragment has
        // not been created yet.
        return ((BookPageFragmentAdapter) pager(act).getAdapter()).getMap().get(index);
    }

    private static void wait(int ms) {
        // Advances the main looper's clock by ms and runs every task that falls due in that span,
        // including player completions and popup dismissals.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String popupText(BookPageDrawFragment page) {
        // Returns null for a popup that was never made or is no longer showing, so tests can
        // assert that a popup has closed.
        if (page.popupChinese == null || !page.popupChinese.isShowing()) {
            return null;
        }
        return ((TextView) page.popupChinese.getContentView().findViewById(R.id.pop_text)).getText().toString();
    }

    /** Taps a hot spot of the page (the point views carry the item's index as id). */
    private static void tapPoint(BookPageDrawFragment page, int i) {
        page.getView().findViewById(i).performClick();
        // The 300 ms let the click's playback start and its popup show, but stay under the 500 ms
        // sound length, so the popup is still up afterwards.
        wait(300);
    }

    private static List<MultiView> notes(BookPageDrawFragment page) {
        List<MultiView> notes = new ArrayList<>();
        // Only direct children of the page's root view are searched; notes are added there as
        // MultiView instances.
        ViewGroup root = (ViewGroup) page.getView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof MultiView) {
                notes.add((MultiView) root.getChildAt(i));
            }
        }
        return notes;
    }

    @Test
    public void opensDownloadedBookAndRestoresLastPage() throws Exception {
        String path = download(12);
        ActivityController<BookActivity> c = open(path, 0);
        BookActivity act = c.get();
        // Opening consumes the package: the file is gone and its unpacked pages.dat sits in
        // bookDir.
        assertFalse(new File(path).exists());
        assertTrue(new File(bookDir, "pages.dat").exists());
        assertEquals(2, pager(act).getAdapter().getCount());
        assertEquals(View.GONE, act.findViewById(R.id.init_layout).getVisibility());
        BookPageDrawFragment first = page(act, 0);
        assertNotNull(first.getView().findViewById(R.id.book_page_image).getBackground());
        // A non-zero width for hot spot 1 shows that the point views were laid out, not just
        // created.
        assertTrue(first.getView().findViewById(1).getWidth() > 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, act.getRequestedOrientation());

        pager(act).setCurrentItem(1);
        // The turned page shows before the book is closed: xUtils takes the reopened page's load of
        // a picture still loading for the closed one as a repeat and never answers it.
        load(() -> page(act, 1).getView().findViewById(0) != null);
        // Destroying the activity is what lets the reopened book come back on page 1 rather than
        // page 0.
        c.pause().stop().destroy();
        BookActivity again = open(path, 0).get();
        assertEquals(1, pager(again).getCurrentItem());
    }

    @Test
    public void packageNamedWithExtensionOpensAgain() throws Exception {
        String path = download(13);
        File zip = new File(path + ".zip");
        // The package path gains a .zip suffix, so the unpack folder moves to the zip path plus
        // "_suny100" as well.
        assertTrue(new File(path).renameTo(zip));
        bookDir = new File(zip.getPath() + "_suny100");
        open(zip.getPath(), 0).pause().stop().destroy();
        assertFalse(zip.exists());
        // The zip is already deleted when the book is opened a second time, so the single page
        // must come from the unpacked folder.
        assertEquals(1, pager(open(zip.getPath(), 0).get()).getAdapter().getCount());
    }

    @Test
    public void horizontalBookTurnsLandscape() throws Exception {
        BookActivity act = open(download(14), 0).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
    }

    @Test
    public void contentsInSlidingMenuChangePage() throws Exception {
        BookActivity act = open(download(12), 0).get();
        tap(() -> act.findViewById(R.id.menu_Btn).performClick());

        ListView list = (ListView) act.findViewById(R.id.menu_list);
        // Ten milliseconds of looper time let the sliding menu finish opening before its rows are
        // read.
        wait(10);
        assertTrue(list.isShown());
        // Row 0 holds the book name; the contents entries use row_title, as row 2 does.
        assertEquals("语文一年级上册", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("第二课 金木水火土", ((TextView) list.getChildAt(2).findViewById(R.id.row_title)).getText().toString());
        // Picking row 2 closes the menu and moves the pager to page 1.
        tap(() -> list.performItemClick(list.getChildAt(2), 2, 2));
        assertFalse(list.isShown());
        assertEquals(1, pager(act).getCurrentItem());
    }

    @Test
    public void voiceBookReadsPageVoiceThenWholeBook() throws Exception {
        // Opened with type 1, this book starts reading page 1's sound by itself, so played already
        // holds one entry before any tap.
        BookActivity act = open(download(21), 1).get();
        assertEquals(Arrays.asList("p1.mp3"), played);
        assertEquals(View.VISIBLE, act.findViewById(R.id.on_whole).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.open_menu).getVisibility());

        pager(act).setCurrentItem(1);
        // Turning the page must start exactly one more sound; the 150 ms after it give the popup
        // time to show.
        load(() -> played.size() == 2);
        wait(150);
        assertEquals(Arrays.asList("p1.mp3", "k2.mp3"), played);
        assertEquals("青蛙妈妈在这里", popupText(page(act, 1)));
    }

    @Test
    public void hotSpotReadsInRepeatAndWholeModesWithTranslation() throws Exception {
        BookActivity act = open(download(12), 0).get();
        BookPageDrawFragment p = page(act, 0);
        tapPoint(p, 0);
        // The popup shows while a1.mp3 plays, and the 600 ms wait, longer than the 500 ms sound,
        // closes it again.
        assertEquals(Arrays.asList("a1.mp3"), played);
        assertEquals("天地人", popupText(p));
        wait(600);
        assertNull(popupText(p));
        // The completion left the player idle; a device refuses stop() there, as this shadow now does.
        Field mp = MediaPlayerUtils.class.getDeclaredField("mp");
        mp.setAccessible(true);
        // The player is read from the private static field mp of MediaPlayerUtils, so the stricter
        // behaviour applies to the player instance the app goes on using.
        shadowOf((MediaPlayer) mp.get(null)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);

        tap(() -> act.findViewById(R.id.switch_repeat).performClick());
        assertEquals(View.VISIBLE, act.findViewById(R.id.on_repeat).getVisibility());
        // Cleared so that each mode's assertions see only the sounds played after its switch.
        played.clear();
        tapPoint(p, 0);
        wait(2000);
        // In repeat mode the same spot plays a1.mp3 three times within the 2000 ms window.
        assertEquals(Arrays.asList("a1.mp3", "a1.mp3", "a1.mp3"), played);

        tap(() -> act.findViewById(R.id.switch_whole).performClick());
        assertEquals(View.GONE, act.findViewById(R.id.on_repeat).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.on_whole).getVisibility());
        played.clear();
        tapPoint(p, 0);
        wait(600);
        // In whole mode a3.mp3 follows a1.mp3 inside 600 ms, and its popup text replaces the first
        // one.
        assertEquals(Arrays.asList("a1.mp3", "a3.mp3"), played);
        assertEquals("日月水火", popupText(p));
        // Lets the whole-mode chain finish before the translation switch is used.
        wait(600);

        tap(() -> act.findViewById(R.id.switch_translate).performClick());
        assertEquals(View.VISIBLE, act.findViewById(R.id.off_translate).getVisibility());
        tapPoint(p, 1);
        // With translation off, spot 1 still plays its sound (a3.mp3) but shows no popup.
        assertEquals("a3.mp3", played.get(played.size() - 1));
        assertNull(popupText(p));
    }

    @Test
    public void textNoteIsKeptShownAgainMovedAndDeleted() throws Exception {
        String path = download(12);
        ActivityController<BookActivity> c = open(path, 0);
        // Arc-menu entry 0 opens the text-note dialog that dialog() returns.
        arcMenu(c.get(), 0);
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.edit_txt)).setText("先读课文");
        d.findViewById(R.id.txt_confirm).performClick();
        assertEquals(1, notes(page(c.get(), 0)).size());
        assertEquals(1, MultiItemManager.getInstance().getAll(12, 0).size());
        // The store keeps notes per book and page: book 12 has one on page 0 and none on page 1.
        assertEquals(0, MultiItemManager.getInstance().getAll(12, 1).size());
        c.pause().stop().destroy();

        // Reopening shows that the note was restored from the store, not just left in the
        // destroyed view.
        BookActivity act = open(path, 0).get();
        BookPageDrawFragment p = page(act, 0);
        MultiView note = notes(p).get(0);
        note.performClick();
        assertEquals("先读课文", ((TextView) act.findViewById(R.id.txt_content)).getText().toString());

        drag(note, 100, 300);
        MultiItem moved = MultiItemManager.getInstance().getAll(12, 0).get(0);
        // The stored x centres the note on the finger: with a note 80 px wide, a drop at x = 100
        // stores 60.
        assertEquals(100 - note.getWidth() / 2, moved.getX());

        note = notes(p).get(0);
        View delete = act.findViewById(R.id.btn_delete);
        int[] at = new int[2];
        note.performLongClick();
        // The long press plus a small move brings up the delete button; the 10 ms of looper time
        // let it be laid out before its screen position is read.
        note.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        wait(10);
        delete.getLocationOnScreen(at);
        assertTrue(delete.getWidth() > 0);
        // Dropping the note on the centre of the delete button removes it from the page and from
        // the store.
        drag(note, at[0] + delete.getWidth() / 2, at[1] + delete.getHeight() / 2);
        assertEquals(0, notes(p).size());
        assertEquals(0, MultiItemManager.getInstance().getAll(12, 0).size());
    }

    @Test
    public void recordedAudioNoteIsPlayedWhenTapped() throws Exception {
        BookActivity act = open(download(12), 0).get();
        arcMenu(act, 2);
        dialog().findViewById(R.id.btn_start_video).performClick();
        AlertDialog recording = dialog();
        TextView state = (TextView) recording.findViewById(R.id.audio_state);
        // AudioView counts down three real seconds before it records.
        Backend.until(() -> "正在录音…".equals(state.getText().toString()));
        recording.findViewById(R.id.stop_audio).performClick();

        List<MultiView> notes = notes(page(act, 0));
        assertEquals(1, notes.size());
        MultiItem item = notes.get(0).getItem();
        assertEquals(2, item.getType());
        assertTrue(item.getContent().startsWith(SDCardUtils.getBookDatapath() + "audio/"));
        // Registered so the media provider can name the recording when the note plays it.
        known.add(item.getContent());
        notes.get(0).performClick();
        // Tapping an audio note plays exactly its recorded file and nothing else.
        assertEquals(Arrays.asList(new File(item.getContent()).getName()), played);

        // Stopped during the countdown, nothing is recorded once the countdown is over.
        arcMenu(act, 2);
        dialog().findViewById(R.id.btn_start_video).performClick();
        TextView early = (TextView) dialog().findViewById(R.id.audio_state);
        dialog().findViewById(R.id.stop_audio).performClick();
        // Waits until no live thread has AudioView frames on its stack, which means the countdown
        // thread has ended and can no longer switch to recording.
        Backend.until(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("AudioView")));
        assertFalse("正在录音…".equals(early.getText().toString()));
        // Backed out of while recording, the recording ends as with the stop button.
        arcMenu(act, 2);
        dialog().findViewById(R.id.btn_start_video).performClick();
        AlertDialog backed = dialog();
        TextView late = (TextView) backed.findViewById(R.id.audio_state);
        Backend.until(() -> "正在录音…".equals(late.getText().toString()));
        backed.onBackPressed();
        // Backing out must still save the recording, so the page ends with a second audio note.
        Backend.until(() -> notes(page(act, 0)).size() == 2);
    }

    @Test
    public void photoVideoAndLinkNotesOpenWhatTheyHold() throws Exception {
        BookActivity act = open(download(12), 0).get();
        // Entries 3, 1 and 4 of the arc menu give the photo, video and link dialogs; the notes
        // list them in the order they were made.
        arcMenu(act, 3);
        dialog().findViewById(R.id.btn_start_video).performClick();
        String photo = camera(act, TakePhoto.class, MediaStore.ACTION_IMAGE_CAPTURE);
        arcMenu(act, 1);
        dialog().findViewById(R.id.btn_start_video).performClick();
        String video = camera(act, TakeVideo.class, MediaStore.ACTION_VIDEO_CAPTURE);
        arcMenu(act, 4);
        ((EditText) dialog().findViewById(R.id.edit_txt)).setText("www.renvevik.example/read");
        dialog().findViewById(R.id.txt_confirm).performClick();
        arcMenu(act, 4);
        ((EditText) dialog().findViewById(R.id.edit_txt)).setText("https://www.renvevik.example/safe");
        dialog().findViewById(R.id.txt_confirm).performClick();

        List<MultiView> notes = notes(page(act, 0));
        assertEquals(4, notes.size());
        assertEquals(4, MultiItemManager.getInstance().getAll(12, 0).size());
        notes.get(0).performClick();
        Intent image = shadowOf(act).getNextStartedActivity();
        assertEquals(ImageActvity.class.getName(), image.getComponent().getClassName());
        assertEquals(photo, image.getStringExtra("image"));
        ImageActvity shown = Robolectric.buildActivity(ImageActvity.class, image).setup().get();
        assertNotNull(((ImageView) shown.findViewById(R.id.imageview)).getDrawable());

        notes.get(1).performClick();
        Intent player = shadowOf(act).getNextStartedActivity();
        assertEquals(FloatActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video, player.getStringExtra("extra_url"));
        FloatActivity floating = Robolectric.buildActivity(FloatActivity.class, player).setup().get();
        // The floating player shows the video file by the same path the note stored.
        assertEquals(video, shadowOf(find(floating.getWindow().getDecorView(), VideoView.class)).getVideoURIString());

        notes.get(2).performClick();
        Intent web = shadowOf(act).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.renvevik.example/read", web.getStringExtra("extra_url"));
        notes.get(3).performClick();
        assertEquals("https://www.renvevik.example/safe", shadowOf(act).getNextStartedActivity().getStringExtra("extra_url"));
    }

    @Test
    public void pickedAndTakenPhotosStayWithTheirBook() throws Exception {
        ActivityController<BookActivity> c = open(download(12), 0);
        BookActivity act = c.get();
        arcMenu(act, 3);
        dialog().findViewById(R.id.btn_local_video).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        arcMenu(act, 3);
        dialog().findViewById(R.id.btn_start_video).performClick();
        camera(act, TakePhoto.class, MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals(2, notes(page(act, 0)).size());
        c.pause().stop().destroy();

        BookActivity other = open(download(13), 0).get();
        // Book 13 opens with no notes, so the two photos stay with book 12.
        assertEquals(0, notes(page(other, 0)).size());
    }

    /** The camera screen the app started: the test answers its camera intent with a file. */
    private static String camera(BookActivity act, Class<? extends Activity> screen, String action) throws Exception {
        // Registers Backend.MediaScanner under the "media" authority, so the content resolver
        // calls the camera screens make reach it.
        Robolectric.setupContentProvider(Backend.MediaScanner.class, "media");
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // The camera screen is built from the intent the book activity started, so it gets the
        // same extras.
        Activity cam = Robolectric.buildActivity(screen, started.intent).setup().get();
        Intent capture = shadowOf(cam).getNextStartedActivity();
        assertEquals(action, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream in = new URL("http://www.edu-portal.example/images/camera.png").openStream()) {
            // The stub server's image is written to the output path the capture intent named,
            // replacing any earlier file there, just as a camera app would.
            Files.copy(in, Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(cam).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(cam.isFinishing());
        // The camera screen's own result code and intent are handed back to the book activity,
        // completing the round trip.
        shadowOf(act).receiveResult(started.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        return out.getPath();
    }

    /** Long-presses a note, moves it to a point of the screen and lets go there. */
    private static void drag(View note, int x, int y) {
        note.performLongClick();
        long now = SystemClock.uptimeMillis();
        // Both events carry raw screen coordinates, so the note's touch handling gets the target
        // point as given.
        note.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        // Lets the move be handled on the main looper before the finger lifts.
        wait(10);
        note.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void scanButtonOpensCapture() throws Exception {
        BookActivity act = open(download(12), 0).get();
        // The scan button starts the capture screen without asking for a result.
        tap(() -> act.findViewById(R.id.scaner_Btn).performClick());
        assertEquals(MipcaActivityCapture.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
