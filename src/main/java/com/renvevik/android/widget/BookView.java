/*
 * A shelf item that, when tapped, animates its cover up to full screen in an overlay window and
 * then opens the downloaded book in a reader, and that can play the reverse animation to close.
 * Opening copies the cover into a FrameLayout added through the WindowManager and runs eleven
 * property animations. onAnimationEnd counts their ends, and only after the last one does it start
 * the reader or call a listener. Closing reverses nine of them and removes the overlay after the
 * last ends. The steps share the static BOOKCLOSE gate, sOpenedBookView, mIsOpen and the two
 * animation counters.
 */
package com.renvevik.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.renvevik.android.R;
import com.renvevik.android.activity.BookActivity;
import com.renvevik.android.download.DownloadInfo;
import com.renvevik.android.download.DownloadManager;
import com.renvevik.android.download.DownloadState;
import com.renvevik.android.utils.MyFileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.geometerplus.android.fbreader.FBReader;

public class BookView extends RelativeLayout implements Animator.AnimatorListener {
    private static final int OPEN_ANIMATION_DURATION = 700;
    /**
     * Public and changeable; a value of zero or less makes startCloseBookAnimation remove the
     * overlay at once without animating.
     */
    public static int CLOSE_ANIMATION_DURATION = 800;
    private static final String TAG = "BookView";
    /**
     * Set on each accepted tap to the tapped view, before the download checks run.
     */
    public static BookView sOpenedBookView;

    private static GridView mGridParent = null;

    private static ListView mListParent = null;
    // 背景动画效果
    private ImageView mAnimBackground;
    // 封面动画效果
    private ImageView mAnimCover;
    // 普通封面布局
    private ImageView mCover = null;

    private WindowManager mWindowManager;

    /**
     * Window coordinates of this view taken when opening. The overlay copies start at these for
     * opening and return to them for closing.
     */
    private int[] mLocation = new int[2];

    /**
     * Becomes true only after every opening animation has ended and is cleared in
     * removeWindowView. onAnimationEnd uses it to tell the opening phase from the closing one.
     */
    private AtomicBoolean mIsOpen = new AtomicBoolean(false);

    private Context mContext;

    public interface OpenBookAnimEndListener {
        void onOpenBookAnimEnd();
    }

    private OpenBookAnimEndListener mOpenBookAnimEndListener;

    /**
     * Number of animations started since the last reset. It is the target count while opening and
     * the starting count while closing.
     */
    private int mTotalOpenBookAnim;

    private ImageView mLoadingIcon;

    /**
     * Count of finished animations: it counts up during opening and down during closing.
     */
    private AtomicInteger mAnimationCount = new AtomicInteger(0);

    /**
     * Root of the overlay added to the WindowManager, or null when no overlay is shown.
     */
    private FrameLayout mWmRootView;

    // 打开动画结束时的位移
    private float mOpenBookEndBgX = 0, mOpenBookEndBgY = 0;
    // 背景缩放
    private float mBgScaleX, mBgScaleY;
    // 封面缩放
    private float mCoverScaleX, mCoverScaleY;
    private DownloadInfo mDownloadInfo;

    public BookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mWindowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        initListener();
    }

    /**
     * Static gate shared by all book views. Taps open a book only while it is true, and while it
     * is true any animation end removes the overlay. It is cleared when an opening starts and set
     * again when a book has to be downloaded again.
     */
    public static boolean BOOKCLOSE = false;

    public BookView(Context context) {
        this(context, null);
        mContext = context;
        initListener();
    }

    public BookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
        initListener();
    }

    private DownloadManager downloadManager;

    /**
     * Installs the tap handler. Each constructor call sets the same kind of listener, and the last
     * one set replaces the earlier ones.
     */
    private void initListener() {
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!mIsOpen.get() && BOOKCLOSE) {
                    sOpenedBookView = BookView.this;
                    downloadManager = DownloadManager.getInstance();
                    // The download's save path. The unpacked copy is expected in a sibling folder
                    // named with the "_suny100" suffix.
                    String filePath = mDownloadInfo.getFileSavePath();
                    File unzippedDir = new File(filePath + "_suny100");
                    File archive = new File(filePath);
                    // Only finished downloads react. The book opens when either the unpacked
                    // folder or the archive exists, and otherwise it is downloaded again.
                    if (mDownloadInfo.getState().value() == DownloadState.FINISHED
                            .value()) {
                        if ((unzippedDir.exists() && unzippedDir.isDirectory())
                                || archive.exists()) {
                            startOpenBookAnimation();
                            // Cleared after the animation starts so further taps are ignored and
                            // animation ends are counted instead of tearing down the overlay.
                            BOOKCLOSE = false;
                        } else {
                            downloadManager.reDownload(mContext,
                                    downloadManager, mDownloadInfo);
                        }
                    }
                }
            }
        });
    }

    /**
     * 打开书籍动画
     */
    public synchronized void startOpenBookAnimation() {
        // With no listener, the end of the opening animation leads to startActivity, which starts
        // the reader.
        startOpenBookAnimation(null, getParent());
    }

    /**
     * 打开书籍动画
     */
    @SuppressLint("NewApi")
    public synchronized void startOpenBookAnimation(
            OpenBookAnimEndListener openBookAnimEndListener, ViewParent parentView) {
        mOpenBookAnimEndListener = openBookAnimEndListener;
        // Nothing happens if the book is already open or if the layout has no view with id
        // book_image.
        if (!mIsOpen.get()) {
            mCover = (ImageView) findViewById(R.id.book_image);
            if (mCover != null) {
                mWmRootView = new FrameLayout(mContext);
                // The position is read before the overlay is added, so the copies start exactly
                // over the original cover.
                getLocationInWindow(mLocation);
                mWindowManager.addView(mWmRootView, getDefaultWindowParams());

                mAnimCover = new ImageView(mContext);
                mAnimCover.setScaleType(mCover.getScaleType());
                mAnimCover.setImageDrawable(mCover.getDrawable());

                mAnimBackground = new ImageView(mContext);
                mAnimBackground.setScaleType(mCover.getScaleType());
                // Plain white backdrop that grows behind the cover to fill the screen.
                Drawable readPageBgDrawable = new ColorDrawable(Color.WHITE);

                mAnimBackground.setBackgroundDrawable(readPageBgDrawable);

                // loading
                mLoadingIcon = new ImageView(mContext);
                mLoadingIcon.setBackgroundResource(R.drawable.book_defual_loading);
                mLoadingIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;

                final ViewGroup.LayoutParams coverLp = mCover.getLayoutParams();
                // Both copies take the cover's own layout size, so a scale of 1 means the size of
                // the cover on the shelf.
                mWmRootView.addView(mAnimBackground, coverLp);
                mWmRootView.addView(mAnimCover, coverLp);
                mWmRootView.addView(mLoadingIcon, layoutParams);

                // 屏幕尺寸和封面尺寸的比值
                DisplayMetrics displayMetrics = mContext.getResources()
                        .getDisplayMetrics();
                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;

                // Example: a 1080x1920 screen and a 270x400 cover give a width ratio of 4.0 and a
                // height ratio of 4.8. Taking the larger, 4.8, makes the background cover the
                // screen in both directions.
                float screenWidthRatio = screenWidth / (float) mCover.getWidth();
                float screenHeightRatio = screenHeight
                        / (float) mCover.getHeight();
                float scale = Math.max(screenWidthRatio, screenHeightRatio);// 放大到足够大的比例，让封面铺满屏幕
                // 最终动画设置
                mBgScaleX = scale;
                mBgScaleY = scale;
                // The cover shrinks to a third of the scale across while it turns; in the example
                // it ends at 1.6 across and 4.8 down.
                mCoverScaleX = scale / 3;
                mCoverScaleY = scale;

                // In the example 4.0 < 4.8, so the scaled background is 270 * 4.8 = 1296 wide and
                // the X end offset is (1080 - 1296) / 2 = -108, which splits the overflow evenly
                // on both sides. The Y end offset stays at zero.
                if (screenWidthRatio < screenHeightRatio) {// 按高度缩放时横向居中
                    mOpenBookEndBgX = (screenWidth - mCover.getWidth()
                            * screenHeightRatio) / 2;
                }

                startFlipCoverAnimation();
            }
        }
    }

    private void startFlipCoverAnimation() {
        // Pivots at the top-left corner make scaling grow from the translated origin and make
        // rotationY swing the cover about its left edge.
        ViewHelper.setPivotX(mAnimBackground, 0);
        ViewHelper.setPivotY(mAnimBackground, 0);

        ViewHelper.setPivotX(mAnimCover, 0);
        ViewHelper.setPivotY(mAnimCover, 0);
        // Each startIndividualAnim call increments this counter, and onAnimationEnd compares
        // finished animations, counted afresh for each opening, against it.
        mTotalOpenBookAnim = 0;
        mAnimationCount.set(0);

        // 加载图片
        startIndividualAnim(mLoadingIcon, "scaleX", 0, 1, true);
        startIndividualAnim(mLoadingIcon, "scaleY", 0, 1, true);

        // 背景
        startIndividualAnim(mAnimBackground, "translationX", mLocation[0],
                mOpenBookEndBgX, true);
        startIndividualAnim(mAnimBackground, "translationY", mLocation[1],
                mOpenBookEndBgY, true);
        startIndividualAnim(mAnimBackground, "scaleX", 1, mBgScaleX, true);
        startIndividualAnim(mAnimBackground, "scaleY", 1, mBgScaleY, true);

        // 封面
        startIndividualAnim(mAnimCover, "translationX", mLocation[0],
                mOpenBookEndBgX, true);
        startIndividualAnim(mAnimCover, "translationY", mLocation[1],
                mOpenBookEndBgY, true);
        startIndividualAnim(mAnimCover, "scaleX", 1, mCoverScaleX, true);
        startIndividualAnim(mAnimCover, "scaleY", 1, mCoverScaleY, true);
        // Rotating past -90 degrees about the left edge turns the cover away from the viewer.
        startIndividualAnim(mAnimCover, "rotationY", 0, -200, true);
    }

    private WindowManager.LayoutParams getDefaultWindowParams() {
        // A full-screen panel window with an RGBA_8888 surface; FLAG_LAYOUT_NO_LIMITS lets it
        // extend beyond the screen edges.
        int wmFlags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, wmFlags,
                PixelFormat.RGBA_8888);
        return wmParams;
    }

    /**
     * 关闭书籍动画
     */
    public synchronized void startCloseBookAnimation() {
        Log.d("BookAnimation", "startCloseBookAnimation: ");
        // Only an open book is closed. The loading icon is hidden because it is not part of the
        // closing animations.
        if (mIsOpen.get()) {
            if (mLoadingIcon != null) {
                mLoadingIcon.setVisibility(GONE);
            }
            if (CLOSE_ANIMATION_DURATION > 0) {

                // This starts nine animations, and onAnimationEnd counts mAnimationCount down from
                // nine toward zero.
                mTotalOpenBookAnim = 0;
                // 背景
                startIndividualAnim(mAnimBackground, "translationX",
                        mOpenBookEndBgX, mLocation[0], false);
                startIndividualAnim(mAnimBackground, "translationY",
                        mOpenBookEndBgY, mLocation[1], false);
                startIndividualAnim(mAnimBackground, "scaleX", mBgScaleX, 1f,
                        false);
                startIndividualAnim(mAnimBackground, "scaleY", mBgScaleY, 1f,
                        false);

                // 封面
                startIndividualAnim(mAnimCover, "translationX", mOpenBookEndBgX,
                        mLocation[0], false);
                startIndividualAnim(mAnimCover, "translationY", mOpenBookEndBgY,
                        mLocation[1], false);
                startIndividualAnim(mAnimCover, "scaleX", mCoverScaleX, 1f,
                        false);
                startIndividualAnim(mAnimCover, "scaleY", mCoverScaleY, 1f,
                        false);
                startIndividualAnim(mAnimCover, "rotationY", -200, 0, false);
                mAnimationCount.set(mTotalOpenBookAnim);
            } else {
                // With no close duration the overlay is removed immediately, which also marks the
                // book as closed.
                removeWindowView();
            }
        }
    }

    private void startIndividualAnim(View target, String property,
                                     float startValue, float endValue, boolean isOpenBook) {
        // Counts every animation started; the opening and closing paths reset it to zero before
        // each batch.
        mTotalOpenBookAnim++;
        System.out.println("property=" + property + "    endValue=" + endValue);
        final ObjectAnimator individualAnim = ObjectAnimator.ofFloat(target, property,
                startValue, endValue).setDuration((isOpenBook ? OPEN_ANIMATION_DURATION
                : CLOSE_ANIMATION_DURATION));
        // Every animation reports to this view, so onAnimationEnd sees the end of each one in a
        // batch.
        individualAnim.addListener(this);
        individualAnim.start();
    }

    /**
     * Returns the flag object itself, so callers see later changes and can also change it.
     */
    public AtomicBoolean isOpen() {
        return mIsOpen;
    }

    // 页面加载后隐藏loading
    public void hideLoadingView() {
        // The icon is null until an opening has created it.
        if (mLoadingIcon != null) {
            mLoadingIcon.setVisibility(GONE);
        }
    }

    public void removeWindowView() {
        // The flag is cleared even when no overlay is shown. The overlay reference is dropped
        // after removal, so a second call removes nothing.
        mIsOpen.set(false);
        if (mWmRootView != null) {
            Log.d("BookView",
                    "removeWindowView: mWindowManager.removeView(mWmRootView);");
            mWindowManager.removeView(mWmRootView);
            mWmRootView = null;
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // While BOOKCLOSE is set, the first animation end removes the overlay in either phase.
        if (BOOKCLOSE) {
            removeWindowView();
        } else {
            if (!mIsOpen.get()) {
                // mAnimationCount reaches the total only after all eleven opening animations have
                // finished; only then is the book marked open and the reader started.
                if (mAnimationCount.incrementAndGet() >= mTotalOpenBookAnim) {
                    // 前开动画结束
                    mIsOpen.set(true);
                    if (mOpenBookAnimEndListener != null) {
                        // A listener passed to startOpenBookAnimation takes the place of the
                        // built-in reader launch.
                        mOpenBookAnimEndListener.onOpenBookAnimEnd();
                    } else {
                        startActivity();
                    }
                }
            } else {
                // Closing counts the same counter down from the number of closing animations, so
                // the window is removed after the last closing animation ends.
                if (mAnimationCount.decrementAndGet() <= 0) {
                    // 后关动画结束
                    removeWindowView();
                }
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Must be set before the first tap, because the click handler and startActivity read it
     * without a null check.
     */
    public void setDownLoadInfo(DownloadInfo mDownloadInfo) {

        this.mDownloadInfo = mDownloadInfo;
    }

    private void startActivity() {
        Intent mIntent = new Intent();

        Log.d(TAG,
                "startActivity: mDownloadInfo.getBookType()"
                        + mDownloadInfo.getBookType());
        // Book type 5 opens in FBReader, with the first text file from the unpacked folder as the
        // intent data. Any other type opens BookActivity with the save path and the type as
        // extras.
        if (mDownloadInfo.getBookType() == 5) {
            mIntent.setClass(mContext, FBReader.class);
            String path = getBook(mDownloadInfo.getFileSavePath() + "_suny100");
            if (!TextUtils.isEmpty(path)) {
                mIntent.setData(Uri.parse(path));
            } else {
                // With no text file the book is downloaded again, into an emptied folder so that
                // it is unpacked anew; the reader is not started and the shelf takes taps again.
                MyFileUtils.deleteDir(mDownloadInfo.getFileSavePath() + "_suny100");
                downloadManager = DownloadManager.getInstance();
                downloadManager.reDownload(mContext, downloadManager,
                        mDownloadInfo);
                removeWindowView();
                BOOKCLOSE = true;
                return;
            }
        } else {
            mIntent.putExtra(BookActivity.DATAPATH,
                    mDownloadInfo.getFileSavePath());
            mIntent.putExtra(BookActivity.BOOK_TYPE,
                    mDownloadInfo.getBookType());
            mIntent.setClass(mContext, BookActivity.class);
        }

        // mContext is cast to Activity to set the fade transition for the launch just made.
        mContext.startActivity(mIntent);
        ((Activity) mContext).overridePendingTransition(R.anim.fade_in,
                R.anim.fade_out);
        if (mDownloadInfo.getBookType() == 5) {
            // FBReader has no close animation to run: the shelf is uncovered now
            removeWindowView();
        }
    }

    /**
     * Lists the folder for names ending in "txt" and returns the first match joined to the folder
     * path. File.list gives no fixed order, so with several matches any one of them may be
     * returned. It returns null when the folder is missing or unreadable or holds no match.
     */
    public static String getBook(String path) {
        File file = new File(path);
        String[] list = file.list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                // The test matches any name ending in those three letters, with or without a dot
                // before them.
                return filename.endsWith("txt");
            }
        });

        if (list != null && list.length > 0) {
            String fileName = list[0];
            return path + "/" + fileName;
        }
        return null;
    }
}
