package com.renvevik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.download.MultiItemManager;
import com.renvevik.android.entry.MultiItem;
import com.renvevik.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the server stand-in behind the JVM's proxy, waiting for xUtils' callbacks, and the user's taps. */
public final class Backend {

    private Backend() {
    }

    /**
     * Starts a freshly seeded server stand-in and points every HTTP request of the app at it. Also
     * makes x.app() this test's application (x.Ext.init keeps the first one it is given, so the
     * first test's preferences and cache files would leak into every later test), empties
     * xUtils' cookie store and forgets its last click (a click within 300 ms of it is dropped),
     * which likewise outlive a test, and sets the screen size and density level MainActivity
     * measures at the app's start (statics, kept from an earlier test).
     */
    public static StubServer up() throws IOException {
        try {
            // A static field, so it is read and set with a null receiver; a missing field fails
            // the test at once as an AssertionError.
            Field app = x.Ext.class.getDeclaredField("app");
            app.setAccessible(true);
            app.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        DbCookieStore.INSTANCE.removeAll();
        forgetLastClick();
        DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        MainActivity.WIDTH = display.widthPixels;
        MainActivity.HEIGHT = display.heightPixels;
        MainActivity.LEVEL = 1;
        StubServer server = StubServer.start();
        // The server is started first so its port is known. Only requests with the http scheme
        // read these two properties; https ones would go by https.proxyHost and reach no test
        // server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Runs the main looper until the condition holds (requests run on xUtils' own threads). */
    public static void until(BooleanSupplier condition) {
        // Wall-clock deadline of 20 s. The looper's own clock never moves here, so only tasks
        // already due are run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // Callbacks that xUtils' threads post to the main looper run only here. Without it the
            // condition could never turn true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives the background threads time to finish a request; at 20 ms a round, that is
                // at most about 1000 rounds before the deadline.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits as until does, also letting the app's clock run: xUtils retries an image whose
     * cache file is busy 10 ms later and keeps the loader's view only weakly till then.
     */
    public static void load(BooleanSupplier condition) {
        until(() -> {
            // Moves the looper clock 10 ms each round, so a retry posted 10 ms ahead comes due.
            // The condition is read after the idle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    /**
     * A user's tap: xUtils' @Event handler drops a click that comes within 300 ms (wall clock) of
     * the one before, so the one before is forgotten first.
     */
    public static void tap(Runnable action) {
        // Must come before the action, or the action's click could fall within 300 ms of the last
        // one and be dropped.
        forgetLastClick();
        action.run();
    }

    private static void forgetLastClick() {
        try {
            // The nested class is named with '$' as the JVM knows it. Writing 0 puts the last
            // click far enough back that the next one always counts.
            Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void click(View view) {
        tap(view::performClick);
    }

    /** Logs in through the app's login screen, started by the intent; returns the finished screen. */
    public static LoginActivity logIn(Intent intent, String phone, String pwd) {
        // setup() takes the screen through create, start and resume, as a launch would.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.userEmail)).setText(phone);
        EditText pwdField = (EditText) login.findViewById(R.id.userPwd);
        pwdField.setText(pwd);
        shadowOf(login).setCurrentFocus(pwdField); // Robolectric keeps the activity's focus apart
        click(login.findViewById(R.id.submit));
        // Login answers asynchronously. A rejected login never finishes the screen and ends in the
        // 20 s timeout.
        until(login::isFinishing);
        return login;
    }

    public static LoginActivity logIn(String phone, String pwd) {
        return logIn(new Intent(), phone, pwd);
    }

    /** The first view of the type under the view, depth first. */
    public static <T extends View> T find(View view, Class<T> type) {
        // The given view is checked before its children, so a matching root is returned itself.
        // Returns null when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the condition ends the loop at once for a leaf view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The book screen's pages. */
    public static ViewPager pager(Activity act) {
        return (ViewPager) act.findViewById(R.id.viewPager);
    }

    /** Opens the book screen's ArcMenu and taps its button for a note of the given type. */
    public static void arcMenu(Activity act, int type) {
        ViewGroup menu = (ViewGroup) act.findViewById(R.id.multi_menu);
        // The last child is tapped first to open the menu, so type is a child index below
        // getChildCount() - 1.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        menu.getChildAt(type).performClick();
    }

    /** The dialog shown last. */
    public static AlertDialog dialog() {
        // Null when no dialog was shown. A ClassCastException is thrown if the latest dialog is
        // not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Deletes the book's notes on its first two pages: the notes database outlives a test. */
    public static void forgetNotes(int bookId) {
        // Only pages 0 and 1 are cleared; notes on later pages stay.
        for (int page = 0; page < 2; page++) {
            List<MultiItem> kept = MultiItemManager.getInstance().getAll(bookId, page);
            // getAll may give null, which is taken as no notes.
            for (MultiItem item : kept == null ? List.<MultiItem>of() : kept) {
                MultiItemManager.getInstance().delete(item);
            }
        }
    }

    /**
     * The media scanner that Android asks when a camera intent names a file (register it for
     * authority "media"): the file's own Uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // True reports the provider as loaded; there is nothing to set up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The other operations do nothing: no rows, no type, no Uri, and 0 rows changed.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
