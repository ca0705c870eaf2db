/*
 * Fetches one book by the id passed in the starting intent, then shows its pages in a swipeable
 * pager with a sliding side menu. loadBook posts the request; its success callback decrypts the
 * reply, caches it, parses it and hands off to initBookData, which builds the adapter and menu and
 * restores the saved page. Page changes are debounced through the handler before the current
 * fragment's audio is played. The repeat and whole toggles share the static readType and switch
 * each other off, and activity results are turned into MultiItem objects added to the current page
 * fragment.
 */
package com.renvevik.android.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.renvevik.android.R;
import com.renvevik.android.adapter.BookDianXPageFragmentAdapter;
import com.renvevik.android.entry.DianX;
import com.renvevik.android.entry.DianXPage;
import com.renvevik.android.entry.MultiItem;
import com.renvevik.android.entry.MyBook;
import com.renvevik.android.fragment.BookDianXPageDrawFragment;
import com.renvevik.android.fragment.MenuDianXListFragment;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MediaPlayerUtils;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.widget.ArcMenu;
import com.renvevik.android.widget.SwitchButtonView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_book)
public class DianXActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TokenHelper.OnTokenListener {
    public static String BASE_URL;
    public static final String BOOKX_ID = "book_id";

    public static String DATAPATH = "DATAPATH";
    public static String BOOK_TYPE = "book_type";
    public static String bookPath = "";
    /**
     * Replaced by the parsed book's id in loadBook's callback and stamped into each MultiItem that
     * setItem builds.
     */
    public static int BOOK_ID = 0;
    public static int PAGE_Y = 0;

    private static final String TAG = "BookActivity";
    @ViewInject(R.id.viewPager)
    ViewPager vp;
    @ViewInject(R.id.multi_menu)
    public ArcMenu multiMenu;
    @ViewInject(R.id.init_layout)
    LinearLayout initLayout;
    @ViewInject(R.id.train)
    public TextView trainView;
    @ViewInject(R.id.top_view)
    public View topView;
    @ViewInject(R.id.open_menu)
    ImageView openMenu;
    @ViewInject(R.id.btn_delete)
    public Button delete;
    @ViewInject(R.id.on_repeat)
    public TextView onTextRepeat;
    @ViewInject(R.id.off_repeat)
    public TextView offTextRepeat;
    @ViewInject(R.id.on_whole)
    public TextView onTextWhole;
    @ViewInject(R.id.off_whole)
    public TextView offTextWhole;
    @ViewInject(R.id.on_translate)
    public TextView onTextTranslate;
    @ViewInject(R.id.off_translate)
    public TextView offTextTranslate;
    @ViewInject(R.id.tag_on_repeat)
    public ImageView tagOnRepeat;
    @ViewInject(R.id.tag_off_repeat)
    public ImageView tagOffRepeat;
    @ViewInject(R.id.tag_on_whole)
    public ImageView tagOnWhole;
    @ViewInject(R.id.tag_off_whole)
    public ImageView tagOffWhole;
    @ViewInject(R.id.tag_on_translate)
    public ImageView tagOnTranslate;
    @ViewInject(R.id.tag_off_translate)
    public ImageView tagOffTranslate;

    @ViewInject(R.id.switch_repeat)
    View repeatView;
    @ViewInject(R.id.switch_whole)
    View wholeView;
    @ViewInject(R.id.switch_translate)
    View tranView;

    private SharedPreferences mSharedPreferences;
    private SlidingMenu slidingMenu;
    private BookDianXPageFragmentAdapter mBookPageFragmentAdapter;
    private List<DianXPage> pages;
    private SwitchButtonView switchButton;
    private ImageOptions imageOptions;
    private String resPath = "";
    private boolean show = true;
    public List<PopupWindow> popupWindows;
    /**
     * Holds the request code of the last result that carried data; initBookData sets it back to 0
     * only after it has seen 1 or 3 together with a fragment and non-empty content.
     */
    public static int REQUESTCODE = 0;
    /**
     * Static current page, taken from saved progress on load and from onPageSelected afterwards;
     * setItem uses it as the page number of new items.
     */
    public static int page = 0;
    public static boolean landscape;
    public static boolean translate = true;
    /**
     * At most one of these is true at a time, because setWhole and setRepeat each turn the other
     * off before switching themselves on.
     */
    boolean repeat, whole;

    public static int bookType;

    /**
     * Only overwritten when a result carries a non-null URI, so a later result without one reuses
     * the previous value.
     */
    static String content = "";
    RelativeLayout layout;
    public MyBook myBook;
    public long startTime;

    /**
     * These are the readType values; 0 means neither mode is on.
     */
    public static final int REPEAT = 1;
    public static final int WHOLE = 2;
    public static final String BOOK_PROGRESS = "book_progress";
    public static int readType;
    private String dataPath;

    public String getResPath() {
        return resPath;
    }

    private DianX dianx;

    public DianX getMyBook() {
        return dianx;
    }

    /**
     * slidingMenu stays null until initBookData runs after a successful load, so a tap before then
     * does nothing.
     */
    @Event(R.id.open_menu)
    private void openSlidingMenu(View v) {
        if (slidingMenu != null && !slidingMenu.isMenuShowing()) {
            slidingMenu.showMenu();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_book, null);
        mHelper.setOnTokenListener(this);
        startTime = System.currentTimeMillis();
        // Returning false leaves every touch unconsumed, so the pager still handles swipes.
        vp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Falls back to id 1 when the intent has no book id extra.
        int bookId = getIntent().getIntExtra(BOOKX_ID, 1);
        // This only starts the request; pages, adapter and menu are built later in its success
        // callback, which reads the preferences assigned on the next line.
        loadBook(bookId);
        mSharedPreferences = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);

        // The tapped arc menu position is forwarded to the current page fragment through
        // setPageItem.
        multiMenu.setOnMenuItemClickListener(new ArcMenu.OnMenuItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                setPageItem(pos);
            }
        });
        trainView.setVisibility(View.GONE);
        repeatView.setVisibility(View.GONE);
        wholeView.setVisibility(View.GONE);
        tranView.setVisibility(View.GONE);
        popupWindows = new ArrayList<>();
    }

    @Event(R.id.view_translate)
    private void translateAction(View view) {
        // When on, the "on" label and tag are shown and the "off" pair hidden; when off, the
        // reverse.
        translate = !translate;
        if (translate) {
            onTextTranslate.setVisibility(View.VISIBLE);
            tagOffTranslate.setVisibility(View.GONE);
            offTextTranslate.setVisibility(View.GONE);
            tagOnTranslate.setVisibility(View.VISIBLE);
        } else {
            onTextTranslate.setVisibility(View.GONE);
            tagOffTranslate.setVisibility(View.VISIBLE);
            offTextTranslate.setVisibility(View.VISIBLE);
            tagOnTranslate.setVisibility(View.GONE);
        }
    }

    @Event(R.id.view_whole)
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void wholeAction(View view) {
        setWhole();
    }

    //跟读
    @Event(R.id.view_repeat)
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void repeatAction(View view) {
        setRepeat();
    }

    /**
     * Example: with repeat on (readType 1), tapping whole sets whole to true, calls setRepeat,
     * which turns repeat off but keeps readType because whole is already true, and then readType
     * becomes WHOLE (2).
     */
    public void setWhole() {
        whole = !whole;
        if (whole) {
            if (repeat) {
                setRepeat();
            }
            onTextWhole.setVisibility(View.VISIBLE);
            tagOffWhole.setVisibility(View.GONE);
            offTextWhole.setVisibility(View.GONE);
            tagOnWhole.setVisibility(View.VISIBLE);
            readType = WHOLE;
        } else {
            if (!repeat) {
                readType = 0;
            }
            onTextWhole.setVisibility(View.GONE);
            tagOffWhole.setVisibility(View.VISIBLE);
            offTextWhole.setVisibility(View.VISIBLE);
            tagOnWhole.setVisibility(View.GONE);
        }
    }

    private void setRepeat() {
        // readType is set before setWhole is called, so setWhole's off branch sees repeat already
        // true and leaves readType at REPEAT.
        repeat = !repeat;
        if (repeat) {
            readType = REPEAT;
            if (whole) {
                setWhole();
            }
            onTextRepeat.setVisibility(View.VISIBLE);
            tagOffRepeat.setVisibility(View.GONE);
            offTextRepeat.setVisibility(View.GONE);
            tagOnRepeat.setVisibility(View.VISIBLE);
        } else {
            if (!whole) {
                readType = 0;
            }
            onTextRepeat.setVisibility(View.GONE);
            tagOffRepeat.setVisibility(View.VISIBLE);
            offTextRepeat.setVisibility(View.VISIBLE);
            tagOnRepeat.setVisibility(View.GONE);
        }
    }

    /**
     * Position of the selected page; both the key into the adapter's fragment map and the value
     * saved as reading progress.
     */
    private int index;

    /**
     * Nothing happens when no fragment is registered for the current index.
     */
    private void setPageItem(int pos) {
        if (getCurrentFragment() != null) {
            getCurrentFragment().setItem(pos);
        }
    }

    /**
     * Hides the loading layout and shows the menu button once initBookData has set up the pager
     * and menu.
     */
    private void loadBook(String resPath) {
        initLayout.setVisibility(View.GONE);
        openMenu.setVisibility(View.VISIBLE);
    }

    /***
     *
     * 初始化侧滑菜单
     */
    private void initSlidingMenu() {
        // The menu reacts to full-screen swipes, but the pager is added as an ignored view so
        // horizontal swipes on it turn pages rather than open the menu.
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.book_menu_frame);
        slidingMenu.addIgnoredView(vp);
        // The menu frame inflated above is filled with the book's list fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame, new MenuDianXListFragment())
                .commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any page audio still playing when the screen goes away.
        MediaPlayerUtils.stopMp3();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Progress is written on every stop, so it survives leaving the app as well as closing
        // this screen.
        saveProgress();
    }

    //保存阅读进度
    private void saveProgress() {
        // Progress is stored under the book name with the page index as value; before a book has
        // loaded nothing is put, and commit writes synchronously.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (dianx != null)
            editor.putInt(dianx.getBOOK_NAME(), index);
        editor.commit();
    }

    /**
     * Requires initBookData to have run, since slidingMenu is created there.
     */
    public void changePage(int pageIndex) {
        slidingMenu.showContent();
        vp.setCurrentItem(pageIndex);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void initBookData() {

        try {
            // Order matters: the adapter and listener go in first, then the menu, then the saved
            // page is restored.
            mBookPageFragmentAdapter = new BookDianXPageFragmentAdapter(getSupportFragmentManager(), pages);
            vp.setAdapter(mBookPageFragmentAdapter);
            vp.setOnPageChangeListener(this);
            initSlidingMenu();
            loadBook(resPath);

            // The saved page is looked up by book name, defaulting to the first page for a book
            // not read before.
            page = mSharedPreferences.getInt(dianx.getBOOK_NAME(), 0);

            vp.setCurrentItem(page);

            // Each load starts with neither repeat nor whole reading selected.
            readType = 0;
            if (bookType == 0) {
                if (REQUESTCODE == 1) {
                    if (getCurrentFragment() != null && !TextUtils.isEmpty(content)) {
                        REQUESTCODE = 0;
                        MultiItem item = new MultiItem(BOOK_ID, 0, page, 0, 0, 1, content);
                    }
                }
                if (REQUESTCODE == 3) {
                    if (getCurrentFragment() != null && !TextUtils.isEmpty(content)) {
                        REQUESTCODE = 0;
                        MultiItem item = new MultiItem(BOOK_ID, 0, page, 0, 0, 3, content);
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    public void loadBook(int id) {
        // The request carries the book id as a body parameter; the reply is treated as encrypted
        // text.
        RequestParams params = new RequestParams("http://www.app-host.example/appBook/v2/xBookOnline.do");
        params.addBodyParameter("bookid", "" + id);

        // The cache file name is the MD5 of the request's string form, so loading the same id
        // again overwrites the same file.
        final String path = MD5.md5(params.toString());
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();

        Log.d(TAG, "loadBook: url=" + params.toString());

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String s = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + s);

                    // The decrypted text is cached before parsing, so replies with a non-zero
                    // error code are cached too.
                    MyFileUtils.saveFile(dir, path, s);

                    DianX base = new Gson().fromJson(s, new TypeToken<DianX>() {
                    }.getType());

                    // Only an error code of 0 installs the pages and continues to initBookData;
                    // other codes leave the loading layout visible.
                    if (base.getErrorCode() == 0) {
                        pages = base.getPAGES();
                        dianx = base;
                        BOOK_ID = base.getBOOK_ID();
                        initBookData();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network failures are only logged; the screen stays on its loading layout.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d(TAG, "onError: ");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // index and the static page are kept equal so progress saving and new items refer to the
        // same page.
        index = position;
        page = index;
        // Dropping any pending message first debounces swipes: moving to page 2 and then page 3
        // within half a second plays only page 3, one second after landing there.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Message 0 plays the current page; message 1 closes the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    playVoice();
                    break;
                case 1:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void playVoice() {
        BookDianXPageDrawFragment fragment = getCurrentFragment();
        if (fragment != null) {
            // Every current page gets setAllItem; audio follows only when bookType is 1, reading
            // the first item when myBook's resType is 2 and the whole page otherwise.
            fragment.setAllItem();
            if (bookType == 1) {
                if (2 == myBook.getResType()) {
                    fragment.readItem(0);
                } else {
                    fragment.playPageVoice();
                }
            }
        }
    }

    private BookDianXPageDrawFragment getCurrentFragment() {
        // Null until initBookData creates the adapter; the map lookup can also return null when no
        // fragment is registered for index.
        if (mBookPageFragmentAdapter == null)
            return null;
        Map<Integer, BookDianXPageDrawFragment> map = mBookPageFragmentAdapter.getMap();
        return map.get(index);
    }

    /**
     * 返回
     *
     * @param v
     */
    @Event(R.id.btn_back)
    private void backClick(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: Intent= " + data);
        // Results without an intent are ignored entirely, including code 220.
        if (data != null) {
            REQUESTCODE = requestCode;
            Uri uri = data.getData();

            if (uri != null) {
                content = uri.toString();
            }

            Log.d(TAG, "onActivityResult: " + content);
            // Codes 10, 30, 5 and 20 use the returned URI as item types 1, 3, 5 and 2; codes 3 and
            // 1 use the "result_path" extra instead.
            if (requestCode == 10) {
                setItem(1, content);
            } else if (requestCode == 30) {
                setItem(3, content);
            } else if (requestCode == 3) {
                String p = data.getStringExtra("result_path");
                setItem(3, p);
            } else if (requestCode == 1) {
                String p = data.getStringExtra("result_path");
                setItem(1, p);
            } else if (requestCode == 5) {
                setItem(5, content);
            } else if (requestCode == 20) {
                setItem(2, content);
            } else if (requestCode == 220 && (resultCode != 222)) {
                BookDianXPageDrawFragment fragment = getCurrentFragment();
                if (fragment != null)
                    fragment.loadDianX(fragment.getxType(), fragment.getxResid());
            }
        }

    }

    private void setItem(int type, String url) {
        if (getCurrentFragment() != null) {
            // The item combines the book id, the current page, the item type and the URL or path.
            MultiItem item = new MultiItem(BOOK_ID, 0, page, 0, 0, type, url);
            getCurrentFragment().setItemView(item);
        }
    }

    @Override
    public void onSuccess(int type) {
        // When the token helper reports success, the current fragment reloads its data with its
        // own type and resource id.
        BookDianXPageDrawFragment fragment = getCurrentFragment();
        fragment.loadDianX(fragment.getxType(), fragment.getxResid());
    }

    @Override
    public void onError() {

    }

    @Override
    public void onTokenTimeOut(int type) {
    }
}
