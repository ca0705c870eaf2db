/*
 * Opens a packaged book and runs the reader screen for it. The activity first reuses a directory
 * already unpacked beside the given archive path, or else unpacks the archive on a background
 * task. It then decodes the book's JSON descriptor and builds a ViewPager of page fragments.
 * Selecting a page records it and, after a one-second delay through a Handler, refreshes the page
 * and may start its audio; onStop writes the page index to SharedPreferences under the book name,
 * and the next load restores it. The whole and repeat reading toggles exclude each other and set
 * the static readType, and results returned from other activities become MultiItem objects on the
 * current page fragment.
 */
package com.renvevik.android.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.renvevik.android.R;
import com.renvevik.android.adapter.BookPageFragmentAdapter;
import com.renvevik.android.entry.MultiItem;
import com.renvevik.android.entry.MyBook;
import com.renvevik.android.entry.MyBookPage;
import com.renvevik.android.fragment.BookPageDrawFragment;
import com.renvevik.android.fragment.MenuListFragment;
import com.renvevik.android.json.JsonParser;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MediaPlayerUtils;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.utils.ZipUtils;
import com.renvevik.android.widget.ArcMenu;
import com.renvevik.android.widget.BookView;
import com.renvevik.android.widget.SwitchButtonView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_book)
public class BookActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    public static final String BOOKX_ID = "book_id";
    public static final String BOOK_PROGRESS = "book_progress";
    public static final int REPEAT = 1;
    public static final int WHOLE = 2;
    /**
     * Last request code seen by onActivityResult; initBookData acts on the values 1 and 3 and
     * resets it to 0, and setItem resets it once a fragment takes the item.
     */
    public static int REQUESTCODE = 0;
    private static final String TAG = "BookActivity";
    public static String DATAPATH = "DATAPATH";
    public static String BOOK_TYPE = "book_type";
    /**
     * Read from the intent in onCreate. Value 1 hides the side menu and train button and plays
     * page audio on load; value 0 builds the sliding menu and accepts returned media items.
     */
    public static int bookType = 0;
    public static int readType = 0; //0 单页   1 跟读  2： 全文
    /**
     * Absolute path of the unpacked book directory, set by unzipData before any parsing, so
     * getMyBook can parse it lazily.
     */
    public static String bookPath = "";
    public static int BOOK_ID = 0;
    public static int PAGE_Y = 0;
    public static boolean landscape = false;
    public static boolean translate = true;
    /**
     * Current page position, restored from preferences in initBookData and updated by
     * onPageSelected; used as the page of every MultiItem built here.
     */
    public static int page = 0;
    /**
     * String form of the last Uri returned to onActivityResult; because it is static it outlives
     * this instance, and initBookData can replay it after a reload.
     */
    static String content = "";
    RelativeLayout layout;
    @ViewInject(R.id.btn_delete)
    public Button delete;
    @ViewInject(R.id.multi_menu)
    public ArcMenu multiMenu;
    public List<PopupWindow> popupWindows;
    @ViewInject(R.id.off_whole)
    public TextView offTextWhole;
    @ViewInject(R.id.on_whole)
    public TextView onTextWhole;
    @ViewInject(R.id.on_repeat)
    public TextView onTextRepeat;
    @ViewInject(R.id.off_repeat)
    public TextView offTextRepeat;
    @ViewInject(R.id.on_translate)
    public TextView onTextTranslate;
    @ViewInject(R.id.off_translate)
    public TextView offTextTranslate;
    @ViewInject(R.id.tag_off_repeat)
    public ImageView tagOffRepeat;
    @ViewInject(R.id.tag_off_whole)
    public ImageView tagOffWhole;
    @ViewInject(R.id.tag_off_translate)
    public ImageView tagOffTranslate;
    @ViewInject(R.id.tag_on_repeat)
    public ImageView tagOnRepeat;
    @ViewInject(R.id.tag_on_whole)
    public ImageView tagOnWhole;
    @ViewInject(R.id.tag_on_translate)
    public ImageView tagOnTranslate;
    @ViewInject(R.id.train)
    public TextView trainView;
    /**
     * Set in onCreate; back presses within 1500 ms of this time are ignored.
     */
    public long startTime;
    public MyBook myBook;
    /**
     * Mirrors the repeat switch; setRepeat and setWhole keep this and whole from both being true.
     */
    boolean repeat;
    @ViewInject(R.id.switch_repeat)
    View repeatView;
    boolean whole;
    @ViewInject(R.id.top_view)
    public View topView;
    @ViewInject(R.id.init_layout)
    LinearLayout initLayout;
    @ViewInject(R.id.open_menu)
    ImageView openMenu;
    @ViewInject(R.id.switch_whole)
    View wholeView;
    private ZipTask myTask;
    private SwitchButtonView switchButton;
    private SharedPreferences mSharedPreferences;
    private String dataPath;
    /**
     * Position of the selected page. It is the key into the adapter's fragment map and the value
     * saved as reading progress.
     */
    private int index;
    private File mZipFile;
    /**
     * Set only when an archive is unpacked; if the unpacked directory already existed it stays "",
     * and getResPath returns that empty string.
     */
    private String resPath = "";
    private SlidingMenu menu;
    private BookPageFragmentAdapter mBookPageFragmentAdapter;
    @ViewInject(R.id.viewPager)
    ViewPager vp;

    public String getResPath() {
        return resPath;
    }

    private ImageOptions imageOptions;

    /**
     * Parses from the static bookPath on first use, so a caller can get the book even if loading
     * did not run, as long as unzipData has set the path.
     */
    public MyBook getMyBook() {
        if (myBook == null) {
            initBookData(bookPath);
        }
        return myBook;
    }

    @Event(R.id.menu_Btn)
    private void openSlidingMenu(View v) {
        if (menu != null && !menu.isMenuShowing())
            menu.showMenu();
    }

    private int[] itemImages = new int[]{
            R.drawable.btn_custom_comment_selector,
            R.drawable.btn_custom_video_selector,
            R.drawable.btn_custom_audio_selector,
            R.drawable.btn_custom_image_selector,
            R.drawable.btn_custom_face_selector,
            R.drawable.btn_custom_link_selector
    };

    private int[] itemNewImages = new int[]{
            R.drawable.btn_custom_comment_new_selector,
            R.drawable.btn_custom_video_new_selector,
            R.drawable.btn_custom_audio_new_selector,
            R.drawable.btn_custom_image_new_selector,
            R.drawable.btn_custom_face_new_selector,
            R.drawable.btn_custom_link_new_selector
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_book, null);
        // Starting point for the 1500 ms back-press guard in onKeyDown and backClick.
        startTime = System.currentTimeMillis();
        Intent intent = getIntent();
        dataPath = intent.getStringExtra(DATAPATH);
        bookType = intent.getIntExtra(BOOK_TYPE, 0);
        vp.setOnTouchListener(new View.OnTouchListener() {
            // Returning false leaves the touch unconsumed, so the pager still handles swipes
            // normally.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Must be ready before unzipData: when the directory already exists, loading runs
        // synchronously and reads the saved page from these preferences.
        mSharedPreferences = getSharedPreferences(
                getPackageName(), Context.MODE_PRIVATE);
        unzipData(dataPath);

        multiMenu.setOnMenuItemClickListener(new ArcMenu.OnMenuItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                // Passes the tapped arc-menu position on to the visible page fragment, or does
                // nothing before the pager has an adapter.
                setPageItem(pos);
            }
        });
        if (bookType == 1) {
            openMenu.setVisibility(View.GONE);
            trainView.setVisibility(View.GONE);
        } else {
            // Outside type 1 books, the train button stays only when the has_local string resource
            // equals "true".
            if (!"true".equals(getResources().getString(R.string.has_local)))
                trainView.setVisibility(View.GONE);
        }
        popupWindows = new ArrayList<>();

    }


    @Event(R.id.switch_translate)
    private void translateAction(View view) {
        // Flips the static translate flag and swaps the on and off labels and markers to match.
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

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Event(R.id.switch_whole)
    private void wholeAction(View view) {
        setWhole();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Event(R.id.switch_repeat)
    private void repeatAction(View view) {
        setRepeat();
    }

    public void setWhole() {
        // Turning whole on first turns repeat off. Trace: repeat on, readType 1; whole becomes
        // true, setRepeat flips repeat to false but keeps readType because whole is true, then
        // readType becomes 2.
        whole = !whole;
        if (whole) {
            if (repeat)
                setRepeat();
            onTextWhole.setVisibility(View.VISIBLE);
            tagOffWhole.setVisibility(View.GONE);
            offTextWhole.setVisibility(View.GONE);
            tagOnWhole.setVisibility(View.VISIBLE);
            readType = 2;
        } else {
            // readType falls back to 0 only when neither mode is on.
            if (!repeat)
                readType = 0;
            onTextWhole.setVisibility(View.GONE);
            tagOffWhole.setVisibility(View.VISIBLE);
            offTextWhole.setVisibility(View.VISIBLE);
            tagOnWhole.setVisibility(View.GONE);
        }
    }

    private void setRepeat() {
        // Turning repeat on sets readType to 1 before turning whole off; setWhole then sees repeat
        // already true and leaves readType at 1.
        repeat = !repeat;
        if (repeat) {
            readType = 1;
            if (whole)
                setWhole();
            onTextRepeat.setVisibility(View.VISIBLE);
            tagOffRepeat.setVisibility(View.GONE);
            offTextRepeat.setVisibility(View.GONE);
            tagOnRepeat.setVisibility(View.VISIBLE);
        } else {
            if (!whole)
                readType = 0;
            onTextRepeat.setVisibility(View.GONE);
            tagOffRepeat.setVisibility(View.VISIBLE);
            offTextRepeat.setVisibility(View.VISIBLE);
            tagOnRepeat.setVisibility(View.GONE);
        }
    }

    private void setPageItem(int pos) {
        // getCurrentFragment is null until initBookData has built the adapter, and for a page
        // whose fragment is not in the adapter's map.
        if (getCurrentFragment() != null) {
            getCurrentFragment().setItem(pos);
        }

    }

    private void loadBook(String resPath) {
        // Hides the initial layout and shows the menu opener for all but type 1 books before
        // parsing the book.
        initLayout.setVisibility(View.GONE);
        openMenu.setVisibility(bookType == 1 ? View.GONE : View.VISIBLE);
        initBookData(resPath);
    }

    private void unzipData(String filePath) {
        // The unpacked directory lives beside the archive, so a later launch with the same path
        // skips unpacking.
        File dir = new File(filePath + "_suny100");
        if (dir.exists() && dir.isDirectory()) {
            bookPath = dir.getAbsolutePath();
            loadBook(bookPath);
        } else {
            File zipFile = new File(filePath);
            mZipFile = zipFile;
            if (zipFile.exists()) {
                String fileName = zipFile.getName();
                // Every name gets "_suny100" appended ("book.zip" unpacks into "book.zip_suny100"),
                // which matches the directory checked above on the next launch.
                String newName = fileName + "_suny100";

                // The target directory is a sibling of the archive in the same parent folder.
                resPath = zipFile.getParent() + File.separator + newName;
                bookPath = resPath;

                myTask = new ZipTask();
                // Argument order matches doInBackground: params[0] is the archive, params[1] the
                // destination directory.
                myTask.execute(filePath, resPath);
                Log.d(TAG, "unzipData: filePath=" + filePath);
                Log.d(TAG, "unzipData: resPath=" + resPath);
            } else {
                // With neither directory nor archive present, only a toast is shown; the activity
                // stays open with no pager adapter.
                Toast.makeText(this, "初始化失败！", Toast.LENGTH_LONG).show();
            }
        }
    }


    private void initSlidingMenu(MyBook book) {
        menu = new SlidingMenu(this);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.book_menu_frame);
        // The pager is ignored by the menu, so horizontal swipes turn pages instead of dragging
        // the menu open.
        menu.addIgnoredView(vp);

        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new
                MenuListFragment()).commit();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any page audio once the activity is destroyed.
        MediaPlayerUtils.stopMp3();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Progress is written on every stop, so leaving the app or moving to another activity
        // keeps the current page.
        saveProgress();
    }

    private void saveProgress() {
        // The book name is the key and index the value; with no parsed book, the commit writes
        // nothing new. commit runs synchronously.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (myBook != null) {
            editor.putInt(myBook.getBookName(), index);
        }
        editor.commit();
    }

    public void changePage(int pageIndex) {
        // menu exists only for type 0 books, since only they call initSlidingMenu.
        menu.showContent();
        vp.setCurrentItem(pageIndex);
    }

    // 初始化书籍数据
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void initBookData(final String bookPath) {
        // The descriptor file sits at the root of the unpacked directory.
        final String jsonPath = bookPath + File.separator + BookUtils.JSON_NAME;

        String enData = MyFileUtils.file2String(jsonPath);
        try {
            // The stored descriptor is encoded; BookUtils.descriptData turns it into the JSON text
            // parsed below.
            String data = BookUtils.descriptData(enData);

            Log.d(TAG, "initBookData: " + data);
            // Renames the bookPageImage key to pageImage so the parser reads one field name for
            // page images.
            myBook = JsonParser.parseMyBookByString(data.replace("bookPageImage", "pageImage"));
            landscape = myBook.isHorizonal();
            if (myBook.isHorizonal()) {
                landscape = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                landscape = false;
            }
            // The book id must be numeric after trimming; otherwise the exception lands in the
            // empty catch and the pager is never set up.
            BOOK_ID = Integer.valueOf(myBook.getBookid().trim()).intValue();

            final List<MyBookPage> pages = myBook.getPages();

            mBookPageFragmentAdapter = new BookPageFragmentAdapter(getSupportFragmentManager(), pages, bookPath);
            vp.setAdapter(mBookPageFragmentAdapter);
            vp.setOnPageChangeListener(BookActivity.this);
            if (bookType == 0)//教材展示
                initSlidingMenu(myBook);

            // Restores the saved page for this book name, or 0 for a book never opened.
            page = mSharedPreferences.getInt(
                    myBook.getBookName(), 0);

            vp.setCurrentItem(page);

            readType = 0;
            if (bookType == 0) {
                // After a reload, replays a returned item whose request code was 1 or 3 onto the
                // restored page, and resets REQUESTCODE so it is added once.
                if (REQUESTCODE == 1 && getCurrentFragment() != null && !TextUtils.isEmpty(content)) {
                    REQUESTCODE = 0;
                    MultiItem item = new MultiItem(BOOK_ID, 0, page, 0, 0, 1, content);
                    getCurrentFragment().setItemView(item);
                }
                if (REQUESTCODE == 3 && getCurrentFragment() != null && !TextUtils.isEmpty(content)) {
                    REQUESTCODE = 0;
                    MultiItem item = new MultiItem(BOOK_ID, 0, page, 0, 0, 3, content);
                    getCurrentFragment().setItemView(item);
                }
            } else {
                if (2 == myBook.getResType()) {//整本跟读
                    whole = false;
                    // whole is forced false first, so setWhole always turns whole mode on here.
                    setWhole();
                    readType = myBook.getResType();
                }
                // Plays the restored page's audio right away; a saved page beyond the page list
                // throws and is swallowed by the catch.
                MediaPlayerUtils.playMp3(bookPath + File.separator + pages.get(
                        page).getBookPageVoice(), null, false);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Message 0 refreshes and plays the current page; message 1 closes the activity after the back
     * animation.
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
                default:
                    break;
            }
        }
    };


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Both fields move together: index drives fragment lookup and saved progress, page feeds
        // new MultiItems and audio.
        index = position;
        page = position;
        // Dropping pending messages before rescheduling means a run of quick swipes, say three
        // within a second, plays only the final page.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1000);


    }

    private void playVoice() {
        BookPageDrawFragment fragment = getCurrentFragment();

        if (fragment != null) {
            // Every page refreshes its items, but audio starts only for type 1 books, reading from
            // item 0 when the book's resource type is 2 and playing the page voice otherwise.
            fragment.setAllItem();
            if (bookType == 1)
                if (2 == myBook.getResType()) {//整本跟读
                    fragment.readItem(0);
                } else {
                    fragment.playPageVoice();
                }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // A back press within 1500 ms of creation is reported as unhandled and does not start
            // the close sequence.
            long time = System.currentTimeMillis() - startTime;
            if (time < 1500)
                return false;
            // backPress schedules finish 800 ms later, while onBackPressed runs the default back
            // handling at once.
            backPress();
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);

        }
    }

    public void backPress() {
        // If a book view is open, it is flagged closed and its close animation starts; the delayed
        // message 1 then finishes the activity.
        if (BookView.sOpenedBookView != null) {
            BookView.BOOKCLOSE = true;
            BookView.sOpenedBookView.startCloseBookAnimation();
        }
        handler.sendEmptyMessageDelayed(1, 800);
    }

    private BookPageDrawFragment getCurrentFragment() {
        // The page map is keyed by position and holds only the fragments the adapter has put
        // there, so lookups can return null.
        if (mBookPageFragmentAdapter == null) {
            return null;

        }
        Map<Integer, BookPageDrawFragment> map = mBookPageFragmentAdapter.getMap();
        BookPageDrawFragment bookPageDrawFragment = map.get(index);
        return bookPageDrawFragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Unpacks the archive off the main thread; the result is true only when ZipUtils finishes
     * without an IOException.
     */
    private class ZipTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // Runs on the main thread: loads the unpacked book, then deletes the archive so
                // later launches use the directory.
                loadBook(resPath);
                mZipFile.delete();
            } else {
                Toast.makeText(BookActivity.this, "初始化失败！", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            boolean flag = false;
            File zipFile = new File(params[0]);
            try {
                ZipUtils.upZipFile(zipFile, params[1]);
                flag = true;
            } catch (IOException e) {
                flag = false;
                e.printStackTrace();
            }
            return flag;

        }
    }

    @Event(R.id.btn_back)
    private void backClick(View v) {
        // Same 1500 ms guard as the key handler, but only the delayed finish runs, without
        // onBackPressed.
        long time = System.currentTimeMillis() - startTime;
        if (time < 1500)
            return;
        backPress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: Intent= " + data);
        if (data != null) {
            // Every non-null result updates REQUESTCODE; content changes only when a Uri came
            // back, so otherwise the previous content stays.
            REQUESTCODE = requestCode;
            Uri uri = data.getData();

            if (uri != null)
                content = uri.toString();

            Log.d(TAG, "onActivityResult: " + content);
            // Request codes map to item types: 10 and 20 use the Uri as item types 1 and 2, 30 as
            // type 3, 5 as type 5; codes 1 and 3 take the result_path extra instead.
            if (requestCode == 10) {
                setItem(1, content);
            } else if (requestCode == 30) {
                setItem(3, content);

            } else if (requestCode == 3) {
                String path = data.getStringExtra("result_path");
                setItem(3, path);
            } else if (requestCode == 1) {
                String path = data.getStringExtra("result_path");
                setItem(1, path);
            } else if (requestCode == 5) {
                setItem(5, content);
            } else if (requestCode == 20) {
                setItem(2, content);
            }
        }

    }

    private void setItem(int i, String path) {
        // REQUESTCODE is cleared only once a fragment takes the item; otherwise it stays set, and
        // a later initBookData can replay codes 1 and 3.
        if (getCurrentFragment() != null) {
            REQUESTCODE = 0;
            MultiItem item = new MultiItem(BOOK_ID, 0, page, 0, 0, i, path);
            getCurrentFragment().setItemView(item);
        }
    }

    @Event(R.id.scaner_Btn)
    private void scaner(View v) {
        Intent intent = new Intent();
        intent.setClass(this, MipcaActivityCapture.class);
        // CLEAR_TOP reuses an existing scanner activity in the task instead of stacking another
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    @Event(R.id.train)
    private void train(View v) {
        Intent intent = new Intent();
        intent.setClass(this, TrainMenuActivity.class);
        if (myBook != null) {
            // Subject code sent to the training menu: 1 when the book name contains "数学", 2 when
            // it contains "英语", otherwise 0. Nothing opens before the book is parsed.
            int sub = 0;
            String bookName = myBook.getBookName();
            if (bookName.contains("数学")) {
                sub = 1;
            } else if (bookName.contains("英语")) {
                sub = 2;
            }
            Log.d(TAG, "train: " + myBook.getBookName());
            intent.putExtra("subjectTV", sub);
            this.startActivity(intent);
        }
    }


}
