/*
 * Robolectric tests that take a book from a category's detail screen through download and
 * unpacking to the bookshelf on the main screen. They check the detail button's labels, the first
 * entry of the DownloadManager, the folder unpacked beside the saved file, and the first cell of
 * the shelf grid. Each test starts from a fresh stub server. network() can point the app's HTTP
 * proxy port at that server, at a closed port, or at a local listener that accepts connections and
 * never answers, which forces the failing, paused and resumed paths. The static helpers build on
 * BooksTest's open, await, next and shown, and they read the book under test as download entry 0.
 * The stalling listener and its sockets are shared by network(), stall() and down().
 */
package com.renvevik.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.renvevik.android.activity.BookActivity;
import com.renvevik.android.activity.BookDetailActivity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.OnlineBookActivity;
import com.renvevik.android.download.DownloadInfo;
import com.renvevik.android.download.DownloadManager;
import com.renvevik.android.download.DownloadState;
import com.renvevik.stub.StubServer;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.ProcessLock;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.renvevik.android.Backend.click;
import static com.renvevik.android.BooksTest.await;
import static com.renvevik.android.BooksTest.books;
import static com.renvevik.android.BooksTest.next;
import static com.renvevik.android.BooksTest.open;
import static com.renvevik.android.BooksTest.restart;
import static com.renvevik.android.BooksTest.shown;
import static com.renvevik.android.BooksTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6 of the book area: downloading a book, the bookshelf; the download states and the unzip they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    private StubServer server;
    /**
     * The proxy port as it stands right after BooksTest.fresh(), kept so network("server") can
     * restore it after a test has pointed the proxy elsewhere.
     */
    private String serverPort;
    /**
     * Created only by the first network() call whose mode is neither "server" nor "none", then
     * reused. It stays null otherwise, and down() then skips closing.
     */
    private ServerSocket stalling;
    /**
     * Copy-on-write because stall() adds to it from its own thread while down() iterates it on the
     * test thread.
     */
    private final List<Socket> stalled = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void up() throws Exception {
        server = BooksTest.fresh();
        serverPort = System.getProperty("http.proxyPort");
    }

    @After
    public void down() throws Exception {
        // Closing the listener makes the blocked accept() throw, which ends the stall thread. The
        // accepted sockets are closed after that, so the held connections are released.
        server.stop();
        if (stalling != null) {
            stalling.close();
            for (Socket socket : stalled) {
                socket.close();
            }
        }
    }

    /** The network as the app meets it: the server, none (refused), or one that takes the request and never answers. */
    private void network(String how) throws Exception {
        // "server" puts back the stub's port saved in up().
        if (how.equals("server")) {
            System.setProperty("http.proxyPort", serverPort);
        } else if (how.equals("none")) {
            // Binding port 0 takes a free port from the system. Closing the socket at the end of
            // the try leaves nothing listening there, so the app's connections to it are refused.
            try (ServerSocket closed = new ServerSocket(0)) {
                System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            }
        } else {
            // Any other mode, as "stalling", starts one accept loop per test on its own thread;
            // later calls only repoint the proxy at it.
            if (stalling == null) {
                stalling = new ServerSocket(0);
                new Thread(this::stall).start();
            }
            System.setProperty("http.proxyPort", String.valueOf(stalling.getLocalPort()));
        }
    }

    /**
     * Accepts connections without ever reading or writing, so the app's requests hang. The loop
     * ends only when accept() throws after down() closes the listener.
     */
    private void stall() {
        try {
            while (true) {
                stalled.add(stalling.accept());
            }
        } catch (Exception closed) {
            // the test is over
        }
    }

    /** The detail of a category's book, as a click on it in the list opens it. */
    static BookDetailActivity detail(int bookType, int index, String name) throws Exception {
        OnlineBookActivity list = open(OnlineBookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlineBookActivity.class).putExtra("book_type", bookType));
        // Waits for at least index + 1 rows before clicking: detail(0, 2, ...) needs three rows
        // and clicks the third.
        await(() -> books(list).getChildCount() > index);
        books(list).getChildAt(index).performClick();
        // The detail is opened from the intent the list's click started, so the book id travels
        // exactly as the app passes it.
        BookDetailActivity detail = open(BookDetailActivity.class, next(list));
        await(() -> shown(detail).contains(name));
        return detail;
    }

    static Button button(BookDetailActivity detail) {
        return (Button) detail.findViewById(R.id.down_confirm);
    }

    /** A tap on the detail's button: the download starts (or the book opens) 300 ms later. */
    static void tap(BookDetailActivity detail) {
        click(button(detail));
        // Advancing the main looper's clock by 300 ms runs the delayed start that the click
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static DownloadInfo book() {
        // Only entry 0 is read; each test here starts a single download and reaches it through
        // this.
        return DownloadManager.getInstance().getInfos().get(0);
    }

    static File folder(DownloadInfo info) {
        // The unpacked book lives in a folder named after the saved file plus the "_suny100"
        // suffix.
        return new File(info.getFileSavePath() + "_suny100");
    }

    /** The first book of the shelf's "全部" page, as now drawn. */
    static View shelved(MainActivity main, int id) {
        GridView grid = (GridView) main.findViewById(R.id.lv_download);
        // Waits until the grid has drawn a cell, then returns the child at 0, the one drawn first.
        await(() -> grid.getChildCount() > 0);
        return grid.getChildAt(0).findViewById(id);
    }

    static String ring(MainActivity main) throws Exception {
        // Reads the progress view's private "text" field by reflection. getDeclaredField finds
        // only fields declared in that exact class. shelved() is called again for the read, so the
        // current cell is used.
        Field text = shelved(main, R.id.download_pb).getClass().getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(shelved(main, R.id.download_pb));
    }

    static void finishes(DownloadInfo info) throws Exception {
        // Done means all of: state FINISHED, a folder that lists at least one file, and the saved
        // archive removed. list() returns null when the folder is missing, so that is checked
        // before length.
        await(() -> info.getState() == DownloadState.FINISHED && folder(info).list() != null
                && folder(info).list().length > 0 && !new File(info.getFileSavePath()).exists());
    }

    @Test
    public void downloadFromTheDetailShowsProgressUnpacksTheBookAndShelvesIt() throws Exception {
        BookDetailActivity detail = detail(1, 0, "小蝌蚪找妈妈");
        List<String> said = new ArrayList<>();
        // Records every label set on the button, since the in-between labels are gone by the time
        // the download ends.
        button(detail).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                said.add(s.toString());
            }
        });
        tap(detail);
        await(() -> said.contains("打开"));
        // The first label recorded is the one set on the tap, before any progress arrives.
        assertEquals("下载中…", said.get(0));
        assertTrue(said.toString(), said.contains("正在下载(100%)"));
        DownloadInfo info = book();
        assertEquals("http://www.edu-portal.example/download/book21.zip", info.getUrl());
        assertEquals("http://www.edu-portal.example/images/b21.png", info.getImgUrl());
        assertEquals(1, info.getBookType());
        finishes(info);
        // The files the unpacked picture book must hold.
        for (String name : new String[]{"pages.dat", "p1.png", "p1.mp3", "p2.png", "p2.mp3"}) {
            assertTrue(name, new File(folder(info), name).isFile());
        }

        MainActivity main = startMain();
        await(() -> shown(main).contains("小蝌蚪找妈妈"));
        assertTrue(shown(main).containsAll(List.of("全部", "有声绘本")));
        // A finished book hides its progress ring on the shelf.
        assertEquals(View.GONE, shelved(main, R.id.download_pb).getVisibility());

        // A second tap on the same detail opens the book instead of downloading it again.
        tap(detail);
        Intent read = next(detail);
        assertEquals(BookActivity.class.getName(), read.getComponent().getClassName());
        // DATAPATH carries the saved file's path, not the unpacked folder's.
        assertEquals(info.getFileSavePath(), read.getStringExtra(BookActivity.DATAPATH));
        assertEquals(1, read.getIntExtra(BookActivity.BOOK_TYPE, -1));
    }

    @Test
    public void aFailedDownloadSaysSoAndTheShelfPausesAndResumesIt() throws Exception {
        BookDetailActivity detail = detail(0, 1, "数学二年级上册");
        // The proxy is switched only after detail() has loaded from the server, so just the
        // download fails.
        network("none");
        tap(detail);
        await(() -> "请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        DownloadInfo info = book();
        assertEquals(DownloadState.ERROR, info.getState());

        MainActivity main = startMain();
        await(() -> shown(main).contains("数学二年级上册"));
        // An entry in ERROR shows the same ring label as a stopped one.
        assertEquals("暂停", ring(main));
        // The resumed download is pointed at the silent listener, so it stays STARTED long enough
        // to read the ring and pause it.
        network("stalling");
        click(shelved(main, R.id.download_pb));
        await(() -> info.getState() == DownloadState.STARTED);
        assertEquals("开始", ring(main));
        // The ring label changes at once on the click, while the state reaches STOPPED only
        // afterwards.
        click(shelved(main, R.id.download_pb));
        assertEquals("暂停", ring(main));
        await(() -> info.getState() == DownloadState.STOPPED);
        network("server");
        click(shelved(main, R.id.download_pb));
        finishes(info);
        await(() -> shelved(main, R.id.download_pb).getVisibility() == View.GONE);
    }

    @Test
    public void anUnfinishedDownloadGoesOnAtTheNextStartAndTheShelfUnpacksIt() throws Exception {
        BookDetailActivity detail = detail(0, 2, "英语三年级上册");
        // The silent listener keeps the download STARTED when the restart comes.
        network("stalling");
        tap(detail);
        DownloadInfo before = book();
        await(() -> before.getState() == DownloadState.STARTED);
        restart();
        // Tries the file lock named after the saved path and releases it at once. Once it can be
        // taken, the earlier run's download no longer holds it.
        await(() -> {
            ProcessLock lock = ProcessLock.tryLock(before.getFileSavePath() + "_lock", true);
            if (lock != null) {
                lock.release();
            }
            return lock != null;
        });
        network("server");
        DownloadInfo info = book();
        // After the restart the entry is read back as STARTED, with the same URL, so the main
        // screen resumes it.
        assertEquals(DownloadState.STARTED, info.getState());
        MainActivity main = startMain();
        assertEquals(before.getUrl(), info.getUrl());
        finishes(info);
        await(() -> shelved(main, R.id.download_pb).getVisibility() == View.GONE);
        assertTrue(shown(main).containsAll(List.of("全部", "同步教材", "英语三年级上册")));
    }

    @Test
    public void theShelfKeepsItsBooksAcrossStartsOpensThemAndDeletesThem() throws Exception {
        BookDetailActivity detail = detail(0, 0, "语文一年级上册");
        tap(detail);
        DownloadInfo first = book();
        finishes(first);
        restart();
        // Built directly rather than with startMain(); the shelf must be rebuilt from the stored
        // list alone.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = start.get();
        await(() -> shown(main).contains("语文一年级上册"));
        DownloadInfo info = book();
        assertEquals(DownloadState.FINISHED, info.getState());

        shelved(main, R.id.bookview).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent read = next(main);
        assertEquals(BookActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(info.getFileSavePath(), read.getStringExtra(BookActivity.DATAPATH));
        assertEquals(0, read.getIntExtra(BookActivity.BOOK_TYPE, -1));

        // the book's category tab is chosen: a shelf rebuilt without that category starts at "全部"
        click(BooksTest.withText(main.getWindow().getDecorView(), "同步教材"));
        // Edit mode shows each cell's delete control; the delete is then confirmed with the
        // dialog's positive button.
        click(main.findViewById(R.id.edit_book));
        await(() -> shelved(main, R.id.delete).getVisibility() == View.VISIBLE);
        shelved(main, R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !shown(main).contains("语文一年级上册"));
        // Deleting removes both the unpacked folder and the entry from the download list.
        assertFalse(folder(info).exists());
        assertTrue(DownloadManager.getInstance().getInfos().isEmpty());
        main.sendBroadcast(new Intent("action_download")); // as any download's change rebuilds the shelf
        await(() -> shown(main).contains("书架上还没有书，去书城挑几本吧"));

        // After another restart the shelf stays empty, so the deletion was stored.
        restart();
        MainActivity again = startMain();
        await(() -> shown(again).contains("书架上还没有书，去书城挑几本吧"));
        assertFalse(shown(again).contains("语文一年级上册"));
    }

    @Test
    public void aTextBookOpensInTheReaderEveryTime() throws Exception {
        // Category 5 books are text books that open in FBReader with a file URI, not in
        // BookActivity.
        BookDetailActivity detail = detail(5, 0, "西游记（节选）");
        tap(detail);
        finishes(book());
        tap(detail);
        Intent read = next(detail);
        assertEquals(FBReader.class.getName(), read.getComponent().getClassName());
        assertTrue(read.getData().toString(), read.getData().toString().endsWith("_suny100/content.txt"));

        // The controller is kept so the main screen can be paused, stopped and brought back.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = start.get();
        await(() -> shown(main).contains("西游记（节选）"));
        // Two rounds: tap and check the reader URI, send the screen to the background, idle, and
        // check nothing more was started while it was away.
        for (int time = 0; time < 2; time++) {
            shelved(main, R.id.bookview).performClick();
            await(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(read.getData(), next(main).getData());
            start.pause().stop();
            await(() -> true);
            assertNull(shadowOf(main).peekNextStartedActivity());
            start.restart().resume();
        }
        // Its text file lost, the book is downloaded again instead of opening an empty reader.
        assertTrue(new File(folder(book()), "content.txt").delete());
        shelved(main, R.id.bookview).performClick();
        await(() -> "《西游记（节选）》的文件不见了，正在重新下载".equals(ShadowToast.getTextOfLatestToast()));
        // No reader is started while the book downloads again.
        assertNull(shadowOf(main).peekNextStartedActivity());
        // the download is unpacked anew, and the next tap on the shelf opens the book
        await(() -> new File(folder(book()), "content.txt").exists());
        shelved(main, R.id.bookview).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(read.getData(), next(main).getData());
    }
}
