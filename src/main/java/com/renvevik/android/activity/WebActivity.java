/*
 * Shows a web page in a WebView inside a pull-to-refresh layout, with an error layout, a share
 * button and a title bar. The address and display options come from the launching intent. onCreate
 * reads those options, calls setupView to bind views, settings and the two client objects, and
 * then loads the page. The chrome client drives the refresh spinner from load progress and
 * shortens the page title. The view client sends mailto, geo and tel links to other apps and swaps
 * in the error layout when a page fails. The back key and the back button step through the WebView
 * history before the activity finishes.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevik.android.R;
import com.renvevik.android.utils.NetworkConnections;
import com.renvevik.android.utils.ShareUtils;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    /**
     * When this extra is non-empty, it replaces every title reported by loaded pages in
     * onReceivedTitle.
     */
    public static final String EXTRA_TITLE = "extra_title";
    /**
     * 是否需要小字体显示的标志
     */
    public static final String MINSIZE = "minsize";
    /**
     * A true value hides the share button right after setupView.
     */
    public static final String NOT_SHARE = "not_share";
    private static final String TAG = "WebActivity";
    private TextView backBtn, reloadBtn;
    private WebView webview;
    private TextView webview_title;
    private TextView textViewMessage;
    private ImageView errorImg;
    private TextView buttonError;
    private View errorView;
    /**
     * Read from the MINSIZE extra before setupView runs, because setupView raises the minimum font
     * size to 25 when this is true.
     */
    private boolean largeFont = false;
    /**
     * Holds the URL seen at the previous back-key press, so onKeyDown can tell whether going back
     * changed the page.
     */
    private String lastUrl = "";
    /**
     * The starting address after the http prefix is added; the error-layout reload and share()
     * both reuse it instead of the current page URL.
     */
    private String url;
    private TextView share;
    private SwipeRefreshLayout swipeLayout;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        Intent intent = getIntent();
        // The extra_url extra must be present, because a null value makes the startsWith check
        // below throw a NullPointerException.
        url = intent.getStringExtra("extra_url");

        largeFont = intent.getBooleanExtra(WebActivity.MINSIZE, false);
        boolean not_share = intent.getBooleanExtra(NOT_SHARE, false);
        // Must run before the share and title views are used below, since those fields are only
        // assigned inside setupView.
        setupView();
        if (not_share) {
            share.setVisibility(View.GONE);
        }
        extraTitle = intent.getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(extraTitle)) {
            webview_title.setText(extraTitle);
        }
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        Log.d(TAG, "onCreate: url=" + url);
        webview.loadUrl(url);

    }


    /**
     * Set in onCreate and read by the chrome client each time a page reports its title.
     */
    private String extraTitle;


    @SuppressLint("SetJavaScriptEnabled")
    public void setupView() {


        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        webview = (WebView) findViewById(R.id.webview);
        webview_title = (TextView) findViewById(R.id.webview_title);
        share = (TextView) findViewById(R.id.share);


        WebSettings set = webview.getSettings();

        // Both clients are registered before onCreate calls loadUrl, so the first page's callbacks
        // already reach them.
        webview.setWebViewClient(client);
        webview.setWebChromeClient(chromeClient);


        errorView = findViewById(R.id.error_layout);
        // This is the view with id buttonError, which onClick handles as the reload action.
        reloadBtn = (TextView) findViewById(R.id.buttonError);
        textViewMessage = (TextView) findViewById(R.id.textViewMessage);
        errorImg = (ImageView) findViewById(R.id.error_img);
        backBtn = (TextView) findViewById(R.id.buttonBack);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);


        reloadBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);


        // 支持插件
        set.setPluginState(WebSettings.PluginState.ON);
        set.setAllowFileAccess(false);
        set.setDefaultTextEncodingName("UTF-8");// 设置默认为utf-8
        set.setBuiltInZoomControls(true);
        set.setDisplayZoomControls(false);// 隐藏原生的缩放控件

        if (largeFont) {// 字体调大
            set.setMinimumFontSize(25);

        }

        set.setJavaScriptEnabled(true);


        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads whatever page is showing now, not the starting url.
                webview.loadUrl(webview.getUrl());
            }
        });
        swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_red_light);
        webview.setBackgroundColor(Color.WHITE);


    }

    /**
     * Created as a field initializer before onCreate, but swipeLayout and webview_title are only
     * used inside callbacks, which come after setupView has assigned them.
     */
    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // For example, progress 40 starts the spinner if it is not already spinning, and
            // progress 100 stops it.
            if (newProgress == 100) {
                swipeLayout.setRefreshing(false);
            } else {
                if (!swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(true);
                }
            }

            // Runs on every progress update, so the first element with class ad-footer is hidden
            // again as the page goes on loading.
            view.loadUrl("javascript:function setTop(){document.querySelector('.ad-footer').style.display=\"none\";}setTop();");
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (!TextUtils.isEmpty(extraTitle)) {
                title = extraTitle;
            }

            // For example, a 20-character title is shown as its first 16 characters plus "...",
            // and a 16-character title is shown whole.
            if (title.length() > 16) {
                webview_title.setText(title.substring(0, 16) + "...");
            } else {

                webview_title.setText(title);
            }

            super.onReceivedTitle(view, title);
        }

    };

    WebViewClient client = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading: " + url);
            // Links with these schemes open through an ACTION_VIEW intent, and returning true
            // stops the WebView from loading them itself.
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            // Every other link loads in this same WebView and hides any error layout that is
            // showing.
            webview.loadUrl(url);
            errorView.setVisibility(View.GONE);
            return true;
        }

        // The super call forwards main-frame errors to the four-argument overload below, which
        // then shows the error layout.
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showErrorUrl();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Only a failed main document swaps in the error layout; a failing image or script
            // inside the page leaves the page showing.
            if (request.isForMainFrame()) {
                showErrorUrl();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (webview.canGoBack()) {
                    // Trace: on page B with lastUrl "", lastUrl becomes B and the view goes back
                    // to A; a later press where the URL still equals lastUrl means going back did
                    // not change the page, so the activity finishes.
                    if (lastUrl.equals(webview.getUrl())) {
                        finish();
                    } else {
                        lastUrl = webview.getUrl();
                    }
                    Log.d(TAG, "onKeyDown: " + webview.getUrl());
                    webview.goBack();
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
        // Returns false for every key, so the event is reported as not consumed.
        return false;
    }


    private void showNoNetWork() {
        // Changes the UI only when the device reports no network connection.
        if (!NetworkConnections.isNetworkConnected(this)) {
            setErrorView();
            errorImg.setImageResource(R.mipmap.internet_no);
            textViewMessage.setText(R.string.nonetwork_message);
        }
    }

    private void showErrorUrl() {
        setErrorView();
        // Shows the same message text as the no-network case, with only a different image.
        errorImg.setImageResource(R.mipmap.ic_error);
        textViewMessage.setText(R.string.nonetwork_message);
    }

    private void setErrorView() {
        // onClick's reload case reverses both of these visibility changes.
        errorView.setVisibility(View.VISIBLE);
        webview.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.share:
                share();
                break;
            case R.id.buttonError:
                // Reloads the starting url rather than the page that failed, then shows the
                // WebView again, but showNoNetWork at once brings the error layout back when the
                // device is offline.
                webview.loadUrl(url);
                errorView.setVisibility(View.GONE);
                webview.setVisibility(View.VISIBLE);
                showNoNetWork();
                break;

            case R.id.buttonBack:
                finish();
                break;
            default:
                break;
        }
    }

    private void share() {
        StringBuilder sb = new StringBuilder();
        sb.append(url).append(url.contains("?") ? "&" : "?").append("appnotinstall=").append("no");
        sb.append("&").append("panelText=").append(Uri.encode("更多精彩内容请点击下载APP")).append("&");
        sb.append("downloadUrl=").append(ShareUtils.getGeneralShareUrl(this).replace("?", "&"));

        String share_url = sb.toString();
        // The share title is the title bar text, so it may be the shortened form ending in "...".
        ShareUtils.share(this, webview_title.getText().toString(), share_url
                , "https://pic1.zhimg.com/v2-c42915225ecbc47f6af3336ccc9e2a74_xl.jpg");
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webview.setVisibility(View.GONE);

    }


    @Override
    public void finish() {
        // Reloads the page and removes every view from the window's decor view before the activity
        // finishes.
        webview.reload();
        ViewGroup view = (ViewGroup) this.getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }
}
