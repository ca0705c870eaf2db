package com.renvevik.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.WebActivity;
import com.renvevik.android.activity.WelComeActivity;
import com.renvevik.android.adgallery.ui.ConvenientBanner;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.stub.StubServer;
import com.taobao.openimui.demo.FragmentTabs;
import com.taobao.openimui.sample.LoginSampleHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: welcome screen, main screen and its tabs, token and IM login, update check, news and me tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;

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
        ViewPager banner = (ViewPager) ((ConvenientBanner<?>) welcome.findViewById(R.id.convenientBanner)).getChildAt(0);
        Backend.until(() -> banner.getAdapter() != null && banner.getChildCount() > 0);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.skip).getVisibility());
        banner.getChildAt(0).performClick();
        Intent ad = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://www.edu-portal.example/article/1.htm", ad.getStringExtra("extra_url"));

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
        skip.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void serverDownGoesToMainAfterTheWait() throws Exception {
        server.stop();
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        networkQuiet();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertEquals(View.GONE, welcome.findViewById(R.id.skip).getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        server = Backend.up();
    }

    @Test
    public void tabsFollowTapsAndSwipes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = (TextView) main.findViewById(R.id.title);
        ViewPager pager = (ViewPager) main.findViewById(R.id.container);
        assertEquals("书架", title.getText().toString());

        tap(main, R.id.item_d);
        assertEquals("我的", title.getText().toString());
        assertEquals(4, pager.getCurrentItem());
        assertEquals(Color.RED, ((TextView) main.findViewById(R.id.txt_d)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.item_text_color), ((TextView) main.findViewById(R.id.txt_a)).getCurrentTextColor());
        assertEquals(View.GONE, main.findViewById(R.id.edit_book).getVisibility());

        pager.setCurrentItem(3);
        shadowOf(getMainLooper()).idle();
        assertEquals("资讯", title.getText().toString());
        assertEquals(Color.RED, ((TextView) main.findViewById(R.id.txt_zixun)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.item_text_color), ((TextView) main.findViewById(R.id.txt_d)).getCurrentTextColor());

        tap(main, R.id.item_c);
        assertEquals("聊天", title.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.top_layout).getVisibility());
        tap(main, R.id.item_a);
        assertEquals("书架", title.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_book).getVisibility());
    }

    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Waits until xUtils has no request running or queued, then runs the callbacks it posted. */
    private static void networkQuiet() throws Exception {
        Field field = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
        field.setAccessible(true);
        ThreadPoolExecutor pool = ((PriorityExecutor) field.get(null)).getThreadPoolExecutor();
        Backend.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(getMainLooper()).idle();
    }
}
