/*
 * Robolectric tests that drive the composition search screen, ExtraActivity's two-level drawing
 * and reading lists, and WebActivity, and check views, started intents and WebView shadow state.
 * setUp starts a StubServer through Backend.up and tearDown stops it. A test that fails a pull on
 * purpose hands the server to MediaTest.failedPullEnds and keeps the restarted one it returns, so
 * tearDown stops the instance that is up. List checks use MediaTest's row, rows, find and open
 * helpers. The WebActivity tests call the shadowed WebViewClient and WebChromeClient callbacks
 * directly instead of loading pages.
 */
package com.renvevik.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.activity.CompositionActivity;
import com.renvevik.android.activity.ExtraActivity;
import com.renvevik.android.activity.ListActivity;
import com.renvevik.android.activity.SearchActivity;
import com.renvevik.android.activity.WebActivity;
import com.renvevik.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static android.os.Looper.getMainLooper;
import static com.renvevik.android.Backend.click;
import static com.renvevik.android.MediaTest.find;
import static com.renvevik.android.MediaTest.open;
import static com.renvevik.android.MediaTest.row;
import static com.renvevik.android.MediaTest.rows;
import static com.renvevik.android.MediaTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Composition search, drawings and extra reading in ExtraActivity, and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class MediaPagesTest {
    /**
     * Base of the page addresses that drawing and reading rows are expected to open; the
     * WebActivity tests also use it as their start URL.
     */
    private static final String IMAGES = "http://www.edu-portal.example/images/";

    /**
     * Reassigned when failedPullEnds restarts the backend, so this field holds the server that
     * tearDown stops.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the list fetches an activity makes at setup get answers.
        server = Backend.up();
    }

    @After
    public void tearDown() {
        // Stops whichever server the test last assigned, including one restarted by
        // failedPullEnds.
        server.stop();
    }

    /** The typed word is searched at once, then by the keyboard's search key and the button; a failed pull ends; no hits clears the list. */
    @Test
    public void compositionSearch() throws Exception {
        // INTERFACE_TYPE 4 is the same value MediaTest passes to reach the composition lists.
        Activity menu = Robolectric.buildActivity(CompositionActivity.class,
                new Intent().putExtra(ListActivity.INTERFACE_TYPE, 4)).setup().get();
        ((EditText) menu.findViewById(R.id.seach_exit)).setText("春天");
        // The word is typed before the click, so the started SearchActivity must receive it.
        click(menu.findViewById(R.id.search));
        // open builds SearchActivity from the intent the menu started, so the extras arrive as
        // they would in the app.
        SearchActivity search = (SearchActivity) open(menu);
        EditText word = (EditText) search.findViewById(R.id.search_et);
        assertEquals("春天", word.getText().toString());
        Backend.until(() -> rows(search).size() == 1);
        assertNotNull(row(search, "1 春天的公园"));

        word.setText("秋天");
        // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // This waits on the new result's text, not on a row count, because the count is 1 both
        // before and after the second search.
        Backend.until(() -> find(search.getWindow().getDecorView(), "1 美丽的秋天") != null);
        assertEquals(1, rows(search).size());
        row(search, "1 美丽的秋天").performClick();
        // getNextStartedActivity takes the intent off the queue, so later checks see only
        // activities started after this one.
        Intent web = shadowOf(search).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The row's page address travels under the "extra_url" key that the WebActivity tests also
        // use to set the page.
        assertEquals("http://www.edu-portal.example/media/c4021.html", web.getStringExtra("extra_url"));
        // Reassigning keeps the restarted server for the rest of the test and for tearDown.
        server = MediaTest.failedPullEnds(server, search);

        word.setText("月亮");
        // On this screen btn_play starts the search for a word that has no hits.
        click(search.findViewById(R.id.btn_play));
        // Stale rows from the earlier search would keep this condition false, so the list must be
        // cleared.
        Backend.until(() -> rows(search).isEmpty());
    }

    /** 简笔画 lists the kinds, a kind its drawings, and a drawing opens its page; back restores the kinds. */
    @Test
    public void drawingsTwoLevelsDeep() {
        // ExtraActivity picks its content from INTERFACE_TYPE; 0 with the title 简笔画 gives the
        // drawing kinds.
        Activity kinds = Robolectric.buildActivity(ExtraActivity.class, new Intent()
                .putExtra(ExtraActivity.FILE_TITLE, "简笔画").putExtra(ExtraActivity.INTERFACE_TYPE, 0)).setup().get();
        Backend.until(() -> rows(kinds).size() == 2);
        // A kind's row also shows its subtitle text.
        assertNotNull(find(row(kinds, "动物"), "可爱的小动物"));
        // The click goes to the row's item_layout child, not to the row view itself.
        row(kinds, "动物").findViewById(R.id.item_layout).performClick();
        Activity drawings = open(kinds);
        // Keeps the kinds' ListView so its rows can be redrawn after the drawings level has
        // opened.
        ListView list = ((PullToRefreshListView) kinds.findViewById(R.id.voice_listview)).getRefreshableView();
        // invalidateViews redraws the rows from the adapter. If opening a kind had changed the
        // kinds' data, the redrawn row would no longer read 植物.
        list.invalidateViews();
        assertNotNull("the kinds still draw as kinds", row(kinds, "植物"));
        // The tapped kind's name becomes the title of the drawings list.
        assertEquals("动物", text(drawings, R.id.title_list));
        Backend.until(() -> rows(drawings).size() == 2);
        row(drawings, "小猫").findViewById(R.id.item_layout).performClick();
        Intent web = shadowOf(drawings).getNextStartedActivity();
        // Each drawing row opens its own page under IMAGES and passes its name as the page title.
        assertEquals(IMAGES + "d11.html", web.getStringExtra("extra_url"));
        assertEquals("小猫", web.getStringExtra(WebActivity.EXTRA_TITLE));

        // The back button on the drawings screen has to finish that activity only.
        click(drawings.findViewById(R.id.title_layout_back));
        assertTrue(drawings.isFinishing());
        // After back, the kinds list still redraws its own rows.
        list.invalidateViews();
        assertNotNull(row(kinds, "植物"));
    }

    /** 课外阅读 lists the menus, a menu its chapters, and a chapter opens its page; a failed pull ends. */
    @Test
    public void readingTwoLevelsDeep() throws Exception {
        // INTERFACE_TYPE 2 with the title 课外阅读 gives the reading menus.
        Activity menus = Robolectric.buildActivity(ExtraActivity.class, new Intent()
                .putExtra(ExtraActivity.FILE_TITLE, "课外阅读").putExtra(ExtraActivity.INTERFACE_TYPE, 2)).setup().get();
        Backend.until(() -> rows(menus).size() == 2);
        // The same item_layout click as in the drawings test opens a menu's chapters.
        row(menus, "童话故事").findViewById(R.id.item_layout).performClick();
        Activity chapters = open(menus);
        Backend.until(() -> rows(chapters).size() == 2);
        row(chapters, "丑小鸭").findViewById(R.id.item_layout).performClick();
        Intent web = shadowOf(chapters).getNextStartedActivity();
        assertEquals(IMAGES + "r101.html", web.getStringExtra("extra_url"));
        assertEquals("丑小鸭", web.getStringExtra(WebActivity.EXTRA_TITLE));
        // The failing pull runs on the chapters list, the second level.
        server = MediaTest.failedPullEnds(server, chapters);
    }

    /** The page keeps its given title; links load in place, every time; tel: goes to the dialer; back goes back, then closes. */
    @Test
    public void webPageTitleLinksAndBack() {
        // MINSIZE is set here only; the page title is given in the intent.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("extra_url", IMAGES + "d11.html")
                .putExtra(WebActivity.EXTRA_TITLE, "小猫").putExtra(WebActivity.MINSIZE, true)).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        // The given URL is loaded as soon as setup finishes.
        assertEquals(IMAGES + "d11.html", page.getLastLoadedUrl());
        // A title reported by the page must not replace the one passed in EXTRA_TITLE.
        page.getWebChromeClient().onReceivedTitle(webView, "Drawing page");
        assertEquals("小猫", text(activity, R.id.webview_title));

        WebViewClient client = page.getWebViewClient();
        // Returning true means WebActivity loads the link itself, into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, IMAGES + "d12.html"));
        assertEquals(IMAGES + "d12.html", page.getLastLoadedUrl());
        // A second link is tried to show the handling works on later links as well, not just the
        // first.
        assertTrue(client.shouldOverrideUrlLoading(webView, IMAGES + "d21.html"));
        assertEquals("a second link loads too", IMAGES + "d21.html", page.getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, "tel:10086");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertEquals(IMAGES + "d21.html", page.getLastLoadedUrl());

        // Two history entries give the first back press an earlier page to return to.
        page.pushEntryToHistory(IMAGES + "d11.html");
        page.pushEntryToHistory(IMAGES + "d21.html");
        activity.findViewById(R.id.btn_back).performClick();
        // The first press calls goBack once and leaves the activity open.
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // After one step back no earlier entry is left, so the second press finishes the activity.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Without a given title the page's own is shown, cut to 16 characters. */
    @Test
    public void webPageTitleFromThePage() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("extra_url", "www.edu-portal.example/media/c4011.html")).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals("http://www.edu-portal.example/media/c4011.html", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "我的妈妈——三年级写人作文优秀范文选");
        // With no EXTRA_TITLE the page's title is shown. This one has 18 characters, so the first
        // 16 are kept and "..." is appended.
        assertEquals("我的妈妈——三年级写人作文优秀范...", text(activity, R.id.webview_title));
    }

    /** Jobs 6 and 7: a page whose address has a query, escapes and a plus sign is shared by that address. */
    @Test
    public void webPageSharesItsOwnAddress() {
        // The query already has percent-escapes and a plus sign; the shared address must start
        // with it unchanged.
        String url = IMAGES + "d11.html?name=%E5%B0%8F%E7%8C%AB&sum=1%2B1+2";
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("extra_url", url)
                .putExtra(WebActivity.EXTRA_TITLE, "小猫")).setup().get();
        click(activity.findViewById(R.id.share));
        assertEquals("小猫", OnekeyShare.lastShare.title);
        // Because the URL already has a query, the share parameters follow it with '&'. MediaTest
        // expects '?' for addresses without one.
        assertTrue(OnekeyShare.lastShare.url, OnekeyShare.lastShare.url.startsWith(url + "&appnotinstall=no&panelText="));
    }

    /** A failed page shows the error view, a failed picture in it does not; reload hides it and loads again. */
    @Test
    public void webPageErrorView() {
        // missing.html is the page that will fail.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("extra_url", IMAGES + "missing.html")).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View error = activity.findViewById(R.id.error_layout);
        // An empty 404 response is used for both errors below.
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found",
                Collections.emptyMap(), new ByteArrayInputStream(new byte[0]));

        // A failure of a sub-resource (isForMainFrame false) leaves the error view hidden.
        client.onReceivedHttpError(webView, request(IMAGES + "favicon.ico", false), notFound);
        assertEquals(View.GONE, error.getVisibility());
        // A failure of the main frame swaps the WebView for the error layout.
        client.onReceivedHttpError(webView, request(IMAGES + "missing.html", true), notFound);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        activity.findViewById(R.id.buttonError).performClick();
        // Runs work posted to the main looper by the reload button before the checks.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        // Reload loads the same failed address again.
        assertEquals(IMAGES + "missing.html", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Builds a minimal WebResourceRequest. Only the URL and the main-frame flag vary; the rest is
     * fixed as a GET with no redirect, no gesture and no headers.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
