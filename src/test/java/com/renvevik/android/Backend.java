package com.renvevik.android;

import android.os.Looper;

import com.renvevik.stub.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the server stand-in behind the JVM's proxy, and waiting for xUtils' callbacks. */
public final class Backend {

    private Backend() {
    }

    /**
     * Starts a freshly seeded server stand-in and points every HTTP request of the app at it. Also
     * makes x.app() this test's application (x.Ext.init keeps the first one it is given, so the
     * first test's preferences and cache files would leak into every later test) and empties
     * xUtils' cookie store, which likewise outlives a test.
     */
    public static StubServer up() throws IOException {
        try {
            Field app = x.Ext.class.getDeclaredField("app");
            app.setAccessible(true);
            app.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        DbCookieStore.INSTANCE.removeAll();
        StubServer server = StubServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Runs the main looper until the condition holds (requests run on xUtils' own threads). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
