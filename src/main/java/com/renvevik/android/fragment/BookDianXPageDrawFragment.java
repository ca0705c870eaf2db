/*
 * Displays one page of an online book: it loads the page image and derives x/y scale factors from
 * the image's intrinsic size and the measured view size. It then fetches the page's hotspot points
 * from the server and places a scaled icon button for each one. The user's own notes (text, video,
 * audio, image, link) are loaded from MultiItemManager, keyed by DianXActivity.BOOK_ID and this
 * page's index, and can be dragged around or dropped on the activity's delete button. Clicks on
 * buttons either show content in place, play audio, open another activity, or make a second server
 * request through loadDianX. Much of the UI work goes through the Handler below, which uses
 * delayed, de-duplicated messages. The fragment relies on state held by DianXActivity: static
 * readType, translate, landscape and PAGE_Y, plus the delete button, menu, top bar and popup list
 * that onCreateView takes from it.
 */
package com.renvevik.android.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.activity.DianXActivity;
import com.renvevik.android.activity.FloatActivity;
import com.renvevik.android.activity.ImageActvity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.TakePhoto;
import com.renvevik.android.activity.TakeVideo;
import com.renvevik.android.activity.WebActivity;
import com.renvevik.android.download.MultiItemManager;
import com.renvevik.android.entry.DianX;
import com.renvevik.android.entry.DianXPage;
import com.renvevik.android.entry.MultiItem;
import com.renvevik.android.entry.MyBookPage;
import com.renvevik.android.entry.MyBookPageItem;
import com.renvevik.android.entry.PagePoints;
import com.renvevik.android.entry.XPInfoBase;
import com.renvevik.android.entry.XPoints;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.utils.BitMapUtils;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MediaPlayerUtils;
import com.renvevik.android.utils.MediaPlayerUtils.MusicCallBack;
import com.renvevik.android.utils.SDCardUtils;
import com.renvevik.android.widget.ArcMenu;
import com.renvevik.android.widget.AudioView;
import com.renvevik.android.widget.AudioView.OnAudioFinishListener;
import com.renvevik.android.widget.FaceVideoView;
import com.renvevik.android.widget.FaceVideoView.OnVideoFinishListener;
import com.renvevik.android.widget.MultiView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.StringUtils;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * <p>
 * 本类作用:显示单页单页内容，Txt,video,Image
 * </p>
 */
@ContentView(R.layout.book_single_page)
public class BookDianXPageDrawFragment extends BaseFragment implements OnTouchListener, View.OnClickListener, OnLongClickListener {
    /**
     * Handler message code that plays the hotspot stored in clickId; it is a separate number space
     * from the TYPE_* item types.
     */
    private static final int CLICK_ITEM = 6;
    public static final int CROP_IMAGE = 31;
    /**
     * Server hotspot buttons store 50 plus the server type; onClick reduces them with type % 10.
     * For example, server type 2 gives button type 52 (DIANX_AUDIO), and 52 % 10 = 2 makes
     * loadDianX play the file as audio.
     */
    public static final int DIANX_AUDIO = 52;
    public static final int DIANX_INTERACTIVE = 54;
    public static final int DIANX_VIDEO = 51;
    public static final int DIANX_WEB = 53;
    /**
     * Page view size measured on the first successful image load in each orientation. These fields
     * are static, so every later page instance reuses the first measurement.
     */
    public static int LANDSCAPE_HEIGHT;
    public static int LANDSCAPE_WIDTH;
    /**
     * Request codes passed to the activity's startActivityForResult by the media pickers below, so
     * the results arrive in the activity rather than here.
     */
    public static final int LOCAL_AUDIO = 20;
    public static final int LOCAL_IMAGE = 30;
    public static final int LOCAL_VIDEO = 10;
    public static int PORTRAIT_HEIGHT;
    public static int PORTRAIT_WIDTH;
    public static final String RESULT_PATH = "result_path";
    /**
     * Handler message codes; UPDATE_VIEW and SHOW_TRANSLATE share the drop-down branch after the
     * switch.
     */
    private static final int SHOW_READ_ANIM = 5;
    private static final int SHOW_TRANSLATE = 3;
    private static final int SHOW_TRANSLATE_LOCAT = 4;
    /**
     * Item types; each value is also the index of its icon in itemImages and itemNewImages, and
     * TYPE_ADD picks the sixth drawable.
     */
    public static final int TYPE_ADD = 5;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_LINK = 4;
    public static final int TYPE_TXT = 0;
    public static final int TYPE_VIDEO = 1;
    private static final int UPDATE_POINT = 1;
    private static final int UPDATE_VIEW = 2;
    /**
     * Delay in milliseconds for handler posts; each post is preceded by removeMessages, so a burst
     * of taps within 100 ms collapses into one action.
     */
    private static final int delay = 100;
    private static int rootViewX;
    private static int rootViewY;
    private ArcMenu addMenu;
    /**
     * Index of the hotspot last tapped; pointClick sets it and the CLICK_ITEM message reads it 100
     * ms later.
     */
    private int clickId;
    /**
     * Number of playbacks finished since the last hotspot tap; in REPEAT mode playEnd replays the
     * item until this reaches 3.
     */
    private int count;
    /**
     * User audio button whose play animation is running; playEnd stops the animation, restores the
     * idle icon and clears this field.
     */
    private MultiView currentAudioView;
    private int currentId;
    /**
     * Text bubble inflated by onClick for a TYPE_TXT item; a tap on the root view removes it
     * before any other action.
     */
    private View currentShowView;
    /**
     * Screen bounds of the delete button, refreshed by showDelete on every drag move and checked
     * when the finger lifts.
     */
    private float deleteBottom;
    private Button deleteBtn;
    private float deleteLeft;
    private float deleteRight;
    private float deleteTop;
    private DianX dianx;
    /**
     * Page position set by the pager; it is the page key, together with BOOK_ID, for the stored
     * user items.
     */
    private int index = 0;
    private List<MyBookPageItem> items;
    /**
     * Placement of the reading animation popRead, computed in showPopUp and applied by the
     * SHOW_READ_ANIM message.
     */
    private LayoutParams layoutParams;
    ImageOptions.Builder mBuilder;
    private Context mContext;
    private DianXPage mPage;
    private MultiItemManager multiItemManager;
    private MyBookPage pageData;
    @ViewInject(R.id.book_page_image)
    ImageView pageImage;
    /**
     * True between onPause and onStart; the handler then shows no popups, so nothing appears over
     * a page that is no longer in front.
     */
    private boolean pause;
    /**
     * True from readItem until playback ends; pointClick checks it to switch off whole-page
     * reading when the user taps during it.
     */
    private boolean playing;
    private View popRead;
    private View popView;
    public PopupWindow popupChinese;
    private PopupWindow popupRead;
    private int readType;
    @ViewInject(R.id.root_view)
    FrameLayout rootView;
    private View topView;
    @ViewInject(R.id.viewPagerText)
    TextView tv;
    private List<View> views;
    private int xResid;
    /**
     * View pixels per source-image pixel, set in the image-load callback. It stays 0 until then,
     * which is why points are requested only after the image arrives.
     */
    public float xScale;
    private int xType;
    public float yScale;
    private String bookPath = "";
    /**
     * Fixed size of every icon button, 30 by 40 dp converted to pixels.
     */
    private int itemWidth = DensityUtil.dip2px(30);
    private int itemHeight = DensityUtil.dip2px(40);
    /**
     * multiViewList holds the server hotspot buttons and list holds the user's own buttons;
     * setAllLocalItem clears and rebuilds list only.
     */
    private List<MultiView> multiViewList = new ArrayList();
    private List<MultiView> list = new ArrayList();
    private int[] itemImages = new int[]{R.drawable.btn_custom_comment_selector, R.drawable.btn_custom_video_selector, R.drawable.btn_custom_audio_selector, R.drawable.btn_custom_image_selector, R.drawable.btn_custom_link_selector, R.drawable.btn_ppt_selector};
    /**
     * Icons for server hotspot types 1 to 4, read at index type - 1 by setItemView.
     */
    private int[] itemDianx = new int[]{R.drawable.dianx_video_icon, R.drawable.dianx_audio_icon, R.drawable.dianx_link_icon, R.drawable.btn_dianx_custom_comment_selector};
    private int[] itemNewImages = new int[]{R.drawable.btn_custom_comment_selector, R.drawable.btn_custom_video_selector, R.drawable.btn_custom_audio_selector, R.drawable.btn_custom_image_selector, R.drawable.btn_custom_link_selector, R.drawable.btn_ppt_selector};
    /**
     * Whether the menu and top bar are visible; showBottom flips it before acting, so it starts as
     * true with both shown.
     */
    private boolean show = true;
    String TAG = "BookPageDrawFragment";
    /**
     * Handler created with the default constructor, so it runs on the looper of the thread that
     * builds the fragment; all view and popup work for the delayed messages happens here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            List<PopupWindow> popupWindows = null;
            // The activity can be null once the fragment is detached; the popup is then shown but
            // not recorded in the activity's popup list.
            DianXActivity act = (DianXActivity) getActivity();
            if (act != null) {
                popupWindows = act.popupWindows;
            }
            switch (msg.what) {
                case UPDATE_POINT:
                    loadBookPoints();
                    return;
                // UPDATE_VIEW breaks rather than returns, so after invalidating it also reaches
                // the drop-down display after the switch, as SHOW_TRANSLATE does.
                case UPDATE_VIEW:
                    rootView.invalidate();
                    break;
                case SHOW_TRANSLATE:
                    break;
                // Shows the translation at the hotspot's left edge, 15 dp above its top, for the
                // case where showPopUp found too little room below.
                case SHOW_TRANSLATE_LOCAT:
                    if (popView != null && !pause) {
                        if (!(popupChinese == null || !popupChinese.isShowing())) {
                            popupChinese.dismiss();
                        }
                        popupChinese.showAtLocation(rootView, Gravity.NO_GRAVITY, (int) popView.getX(), ((int) popView.getY()) - DensityUtil.dip2px(15));
                    }
                    if (popupWindows != null && !pause) {
                        popupWindows.add(popupChinese);
                        return;
                    }
                    return;
                case SHOW_READ_ANIM:
                    // The view is removed before it is added again because addView throws if the
                    // view already has a parent; this lets repeated reads reuse popRead.
                    if (!(popRead == null || layoutParams == null || pause)) {
                        rootView.removeView(popRead);
                        rootView.addView(popRead, layoutParams);
                        return;
                    }
                    return;
                // Runs the 100 ms delayed read queued by pointClick for the tapped hotspot.
                case CLICK_ITEM:
                    readItem(clickId);
                    return;
                default:
                    return;
            }
            // Reached only from UPDATE_VIEW and SHOW_TRANSLATE: any showing translation is closed,
            // then it reopens below popView.
            if (popView != null && !pause) {
                if (!(popupChinese == null || !popupChinese.isShowing())) {
                    popupChinese.dismiss();
                }
                popupChinese.showAsDropDown(popView);
            }
            if (popupWindows != null && !pause) {
                popupWindows.add(popupChinese);
            }
        }
    };
    /**
     * Called when a playback finishes. Trace for REPEAT: a tap sets count to 0 and plays once; the
     * ends raise count to 1 and 2, each replaying, and at 3 it stops, so the item sounds three
     * times. In WHOLE mode it moves on to currentId + 1, and readItem ignores ids past the last
     * item, which ends the run.
     */
    private MusicCallBack mMusicCallBack = new MusicCallBack() {
        public void playEnd(boolean auto) {
            playing = false;
            dismissPopWindow();
            count++;
            if (DianXActivity.readType == DianXActivity.REPEAT) {
                if (count < 3) {
                    readItem(currentId);
                }
            } else if (DianXActivity.readType == DianXActivity.WHOLE) {
                readItem(currentId + 1);
            }
            if (currentAudioView != null) {
                // The drawable is the animation list set in onClick's TYPE_AUDIO case; it is
                // stopped before the icon is swapped back.
                AnimationDrawable animationDrawable = (AnimationDrawable) currentAudioView.getDrawable();
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
                currentAudioView.setImageResource(itemImages[TYPE_AUDIO]);
                currentAudioView = null;
            }
        }
    };
    /**
     * Shared by every hotspot TextView from initPointData, whose id is its item index. A tap
     * resets the repeat counter and queues CLICK_ITEM after dropping any pending one, so only the
     * last of several quick taps plays.
     */
    private OnClickListener pointClick = new OnClickListener() {
        public void onClick(View v) {
            count = 0;
            int id = v.getId();
            DianXActivity act = (DianXActivity) getActivity();
            if (act != null && DianXActivity.readType == DianXActivity.WHOLE && playing) {
                act.setWhole();
            }
            clickId = id;
            handler.removeMessages(CLICK_ITEM);
            handler.sendEmptyMessageDelayed(CLICK_ITEM, delay);
        }
    };
    private int pX = DensityUtil.dip2px(30);
    private int pY = DensityUtil.dip2px(30);

    /**
     * The page travels as a Serializable under "data"; initBookPageImage reads it back with the
     * same key.
     */
    public static BookDianXPageDrawFragment newInstance(DianXPage page) {
        BookDianXPageDrawFragment f = new BookDianXPageDrawFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", page);
        f.setArguments(args);
        return f;
    }

    /**
     * First tap on the page closes an open text bubble; a tap with no bubble toggles the menu and
     * top bar.
     */
    @Event(type = OnClickListener.class, value = {R.id.root_view})
    private void rootViewTouch(View v) {
        Log.d(this.TAG, "rootViewTouch: ");
        if (this.rootView != null) {
            if (this.currentShowView != null) {
                this.rootView.removeView(this.currentShowView);
                this.currentShowView = null;
                return;
            }
            showBottom();
        }
    }

    /**
     * Same behaviour as rootViewTouch, callable from outside the fragment.
     */
    public void removeShow() {
        if (this.rootView != null) {
            if (this.currentShowView != null) {
                this.rootView.removeView(this.currentShowView);
                this.currentShowView = null;
                return;
            }
            showBottom();
        }
    }

    public void playPageVoice() {
        // an online page carries no page voice (no MyBookPage), so there is nothing to play
        if (this.pageData == null) {
            return;
        }
        MediaPlayerUtils.playMp3(this.bookPath + File.separator + this.pageData.getBookPageVoice(), this.mMusicCallBack, false);
    }

    /**
     * Stores the inverse because showBottom flips the flag first: passing true sets show to false,
     * showBottom turns it true and makes both views visible.
     */
    public void setBottomVisible(boolean show) {
        this.show = !show;
        showBottom();
    }

    private void showBottom() {
        Log.d(this.TAG, "showBottom: ");
        this.show = !this.show;
        if (this.show) {
            this.addMenu.setVisibility(View.VISIBLE);
            this.topView.setVisibility(View.VISIBLE);
            return;
        }
        // An open menu is closed before it is hidden.
        if (this.addMenu.isOpen()) {
            this.addMenu.toggleMenu(5);
        }
        this.addMenu.setVisibility(View.GONE);
        this.topView.setVisibility(View.GONE);
    }

    public void onPause() {
        super.onPause();
        this.pause = true;
    }

    public void setIndex(int position) {
        this.index = position;
    }

    /**
     * Closes the translation popup and removes the reading animation; it runs before each new read
     * and at the end of each playback.
     */
    private void dismissPopWindow() {
        if (this.popupChinese != null && this.popupChinese.isShowing()) {
            this.popupChinese.dismiss();
        }
        removePopView();
    }

    private void removePopView() {
        if (this.popRead != null) {
            this.rootView.removeView(this.popRead);
        }
    }

    /**
     * Builds a clickable TextView per page item. Its string coordinates and size are parsed as
     * floats and multiplied by the scale factors; for example, pointX "100" with xScale 0.5 gives
     * leftMargin 50. A value that is not a number makes parseFloat throw NumberFormatException.
     */
    private void initPointData() {
        this.views = new ArrayList();
        this.items = this.pageData.getItems();
        if (this.items != null && this.items.size() > 0) {
            for (int i = 0; i < this.items.size(); i++) {
                MyBookPageItem mMyBookPageItem = this.items.get(i);
                float fpX = Float.parseFloat(mMyBookPageItem.getPointX());
                float fpY = Float.parseFloat(mMyBookPageItem.getPointY());
                float realPX = fpX * this.xScale;
                float realPY = fpY * this.yScale;
                LayoutParams layoutParams = new LayoutParams((int) (Float.parseFloat(mMyBookPageItem.getPointW()) * this.xScale), (int) (Float.parseFloat(mMyBookPageItem.getPointH()) * this.yScale));
                layoutParams.leftMargin = (int) realPX;
                layoutParams.topMargin = (int) realPY;
                TextView p = new TextView(this.mContext);
                // The id is the item index; pointClick reads it back and readItem uses it to index
                // both items and views, so the two lists must stay aligned.
                p.setId(i);
                p.setOnClickListener(this.pointClick);
                p.setBackgroundResource(R.drawable.point_border);
                p.setVisibility(View.VISIBLE);
                this.views.add(p);
                this.rootView.addView(p, layoutParams);
            }
            // Queues UPDATE_VIEW once, after all views are added, rather than once per view.
            this.handler.sendEmptyMessage(UPDATE_VIEW);
        }
    }

    /**
     * Keeps the context for creating views and dialogs; methods that inflate views need onAttach
     * to have run first.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    public void setMultiItem(int currentIndex, int pos) {
        if (this.index == currentIndex && pos < 6) {
        }
    }

    /**
     * Removes the current user buttons from the page, then recreates one per stored item for this
     * book and page. Clearing first keeps repeated calls from onStart, onClick and saveState from
     * stacking duplicate buttons.
     */
    public void setAllLocalItem() {
        for (MultiView item : this.list) {
            this.rootView.removeView(item);
        }
        this.list.clear();
        List<MultiItem> all = this.multiItemManager.getAll(DianXActivity.BOOK_ID, this.index);
        if (all != null && all.size() > 0) {
            for (MultiItem item : all) {
                setItem(item);
            }
        }
    }

    /**
     * Stored coordinates are used as margins without scaling, because setItemView(MultiItem) and
     * saveState store them already in view pixels. A long click arms dragging and a click opens
     * the item.
     */
    private void setItem(MultiItem item) {
        LayoutParams layoutParams = new LayoutParams(this.itemWidth, this.itemHeight);
        MultiView button = new MultiView(this.mContext);
        button.setBackgroundResource(this.itemImages[item.getType()]);
        button.setOnLongClickListener(this);
        int x = item.getX();
        int y = item.getY();
        button.setOnClickListener(this);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        button.setItem(item);
        this.rootView.addView(button, layoutParams);
        this.list.add(button);
    }

    /**
     * Moves every server hotspot button to its source position times the current scale.
     */
    public void setAllItem() {
        for (MultiView item : this.multiViewList) {
            updateItemView(item);
        }
    }

    /**
     * Asks the content resolver for the file path column of a content URI; returns null when the
     * query yields no row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            res = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
        cursor.close();
        return res;
    }

    /**
     * Type and resid from the last loadDianX call with a nonzero type.
     */
    public int getxType() {
        return this.xType;
    }

    public int getxResid() {
        return this.xResid;
    }

    /**
     * Type 0 reloads the page points instead of a resource. Otherwise it records type and resid,
     * then requests the resource with the session cookie. The response is decrypted with BookUtils
     * and parsed as XPInfoBase. On error code 0, type 2 plays the returned file path as audio,
     * type 3 opens it in WebActivity and other types open FloatActivity. Code 10 starts a login,
     * other codes show the server's message, and parse failures are only printed.
     */
    public void loadDianX(int type, int resid) {
        if (type == 0) {
            loadBookPoints();
            return;
        }
        this.xResid = resid;
        this.xType = type;
        RequestParams params = new RequestParams("http://www.bookserver.example/appBook/v2/loadXPoint.do");
        params.addBodyParameter("type", "" + type);
        params.addBodyParameter("resid", "" + resid);
        // The cached session id is sent as a cookie so the server can tie the request to the
        // logged-in user.
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(this.TAG, "loadBook: url=" + params.toString());
        x.http().get(params, new CommonCallback<String>() {
            public void onSuccess(String result) {
                try {
                    String s = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + s);
                    Type type = new TypeToken<XPInfoBase>() {
                    }.getType();
                    XPInfoBase base = new Gson().fromJson(s, type);
                    if (base.getErrorCode() == 0) {
                        String url = base.getObj().getFILE_PATH();
                        if (xType == 2) {
                            MediaPlayerUtils.playMp3(url, mMusicCallBack, false);
                            return;
                        }
                        Intent intent = new Intent(getActivity(), xType == 3 ? WebActivity.class : FloatActivity.class);
                        intent.putExtra("extra_url", url);
                        startActivity(intent);
                    } else if (base.getErrorCode() == 10) {
                        checkLogin();
                    } else {
                        Toast.makeText(getActivity(), base.getErrorInfo(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            public void onFinished() {
            }
        });
    }

    /**
     * Starts the token login through the activity's helper with request code 220; it assumes the
     * fragment is still attached to a DianXActivity.
     */
    private void checkLogin() {
        DianXActivity activity = (DianXActivity) getActivity();
        activity.mHelper.loginToken(220, getActivity());
    }

    /**
     * Handles clicks on both user and server buttons. User buttons carry a MultiItem whose type
     * wins. Server buttons have no item, so their stored type of 51 to 53 is used. Server type 4
     * gives 54, which no case matches, so such a click does only the clean-up steps.
     */
    public void onClick(View v) {
        Log.d(this.TAG, "onClick: ");
        if (this.rootView != null && this.currentShowView != null) {
            this.rootView.removeView(this.currentShowView);
            this.currentShowView = null;
        }
        // Rebuilds the user buttons before acting, which also clears any pressed or dragged state
        // left on them.
        setAllLocalItem();
        MultiView view = (MultiView) v;
        MultiItem item = view.getItem();
        int type = view.getType();
        if (item != null) {
            type = item.getType();
        }
        int resid = view.getResid();
        Intent it;
        Uri uri;
        switch (type) {
            // Shows the text in a bubble placed at the item's own stored position.
            case TYPE_TXT:
                String content = item.getContent();
                this.currentShowView = LayoutInflater.from(getActivity()).inflate(R.layout.multi_txt_show, null);
                FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                Button tv = (Button) this.currentShowView.findViewById(R.id.txt_content);
                tv.setText(content);
                tv.setBackgroundResource(R.drawable.multi_txt_bg);
                int x = item.getX();
                int y = item.getY();
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;
                this.rootView.addView(this.currentShowView, layoutParams);
                return;
            case TYPE_VIDEO:
                it = new Intent(getActivity(), FloatActivity.class);
                it.putExtra("extra_url", item.getContent());
                startActivity(it);
                return;
            // Starts the button's play animation, which playEnd stops. A path starting with
            // "content" is a picker URI and is turned into a file path first.
            case TYPE_AUDIO:
                view.setImageResource(R.drawable.audio_play_anim);
                ((AnimationDrawable) view.getDrawable()).start();
                this.currentAudioView = view;
                String path = item.getContent();
                if (path.startsWith("content")) {
                    path = getRealPathFromURI(Uri.parse(path));
                }
                Log.d(this.TAG, "onClick:TYPE_AUDIO path=" + path);
                MediaPlayerUtils.playMp3(path, this.mMusicCallBack, false);
                return;
            case TYPE_IMAGE:
                Intent imageIntent = new Intent(this.mContext, ImageActvity.class);
                imageIntent.putExtra("image", item.getContent());
                Log.d(this.TAG, "onClick: Image uri=" + item.getContent());
                startActivity(imageIntent);
                return;
            // For example, 53 % 10 = 3, so loadDianX fetches the resource and opens it in
            // WebActivity.
            case DIANX_VIDEO:
            case DIANX_AUDIO:
            case DIANX_WEB:
                loadDianX(type % 10, resid);
                return;
            case TYPE_LINK:
                it = new Intent(getActivity(), WebActivity.class);
                uri = Uri.parse(item.getContent());
                Log.d(this.TAG, "onClick: content_url" + uri);
                it.putExtra("extra_url", uri.toString());
                startActivity(it);
                return;
            default:
                return;
        }
    }

    /**
     * Makes this fragment the touch listener so the following moves drag the button; returning
     * true consumes the long press, so no click fires after it.
     */
    public boolean onLongClick(View v) {
        v.setOnTouchListener(this);
        return true;
    }

    /**
     * Maps a menu position to the matching add-item dialog. TYPE_ADD opens a picker for any file
     * type, with its result going to the activity under request code 5.
     */
    public void setItem(int pos) {
        Intent intent;
        switch (pos) {
            case TYPE_TXT:
                TextDialog();
                return;
            case TYPE_VIDEO:
                videoDialog();
                return;
            case TYPE_AUDIO:
                audio();
                return;
            case TYPE_IMAGE:
                imageDialog();
                return;
            case TYPE_LINK:
                linkDialog();
                return;
            case TYPE_ADD:
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                getActivity().startActivityForResult(intent, TYPE_ADD);
                return;
            default:
                return;
        }
    }

    /**
     * Adds a server hotspot button: the icon is itemDianx[type - 1], so type must be 1 to 4. The
     * position is the source coordinate times the scale; for example, px 200 with xScale 0.75
     * gives leftMargin 150. The raw px and py are kept on the button so updateItemView can rescale
     * them later.
     */
    public void setItemView(int type, int pid, int resid, double px, double py) {
        LayoutParams layoutParams = new LayoutParams(this.itemWidth, this.itemHeight);
        MultiView button = new MultiView(this.mContext);
        button.setBackgroundResource(this.itemDianx[type - 1]);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
        int x = (int) (this.xScale * px);
        int y = (int) (this.yScale * py);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        Log.d(this.TAG, "setItemView:leftMargin=" + x);
        Log.d(this.TAG, "setItemView: topMargin=" + y);
        button.setType(type + 50);
        button.setResid(resid);
        button.setPid(pid);
        button.setPx(px);
        button.setPy(py);
        this.rootView.addView(button, layoutParams);
        this.multiViewList.add(button);
    }

    /**
     * Adds a new user item in the screen centre and saves it. For example, WIDTH 1080 with
     * itemWidth 90 gives x = 540 - 45 = 495. The centre is written into the item before
     * saveBindingId, so later rebuilds place it in the same spot. Server buttons are re-laid out
     * first.
     */
    public void setItemView(MultiItem item) {
        setAllItem();
        LayoutParams layoutParams = new LayoutParams(this.itemWidth, this.itemHeight);
        MultiView button = new MultiView(this.mContext);
        int type = item.getType();
        button.setBackgroundResource(this.itemNewImages[type]);
        button.setVisibility(View.VISIBLE);
        button.setOnLongClickListener(this);
        button.setOnClickListener(this);
        int x = (MainActivity.WIDTH / 2) - (this.itemWidth / 2);
        int y = (MainActivity.HEIGHT / 2) - (this.itemHeight / 2);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        item.setX(x);
        item.setY(y);
        this.multiItemManager.saveBindingId(item);
        button.setItem(item);
        button.setType(type);
        this.rootView.addView(button, layoutParams);
        this.list.add(button);
        Log.d(this.TAG, "setItemView: " + item);
    }

    /**
     * Recomputes the scaled position and applies it directly with layout(); the margins built here
     * are not attached to the view.
     */
    public void updateItemView(MultiView view) {
        LayoutParams layoutParams = new LayoutParams(this.itemWidth, this.itemHeight);
        MultiView button = view;
        double px = view.getPx();
        double py = view.getPy();
        int x = (int) (this.xScale * px);
        int y = (int) (this.yScale * py);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        button.layout(x, y, this.itemWidth + x, this.itemHeight + y);
    }

    /**
     * Active only after a long press. Each move repositions the view under the finger. On lift the
     * listener is removed and the delete button hidden. Then the item is deleted if the finger is
     * inside the delete bounds, or its new position is saved. Every event is consumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                v.setOnTouchListener(null);
                this.deleteBtn.setVisibility(View.GONE);
                // Compares the lift point with the bounds cached by showDelete during the last
                // move.
                if (event.getRawX() >= this.deleteLeft && event.getRawX() <= this.deleteRight && event.getRawY() >= this.deleteTop && event.getRawY() <= this.deleteBottom) {
                    deleteItemLocal(v);
                    break;
                }
                saveState(v, (int) event.getRawX(), (int) event.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                moveViewByLayout(v, (int) event.getRawX(), (int) event.getRawY());
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Saves the item so its centre sits under the finger, with y made relative to the page by
     * subtracting PAGE_Y. For example, rawY 800, PAGE_Y 100 and height 120 give y = 640. The
     * buttons are then rebuilt from storage.
     */
    private void saveState(View view, int rawX, int rawY) {
        MultiItem item = ((MultiView) view).getItem();
        item.setX(rawX - (view.getWidth() / 2));
        item.setY((rawY - DianXActivity.PAGE_Y) - (view.getHeight() / 2));
        this.multiItemManager.update(item);
        setAllLocalItem();
    }

    /**
     * Records the root view's screen position; PAGE_Y is shared through DianXActivity and turns
     * raw touch y into page y during drags. It then rebuilds the user buttons and allows popups
     * again.
     */
    public void onStart() {
        super.onStart();
        int[] location = new int[2];
        this.rootView.getLocationOnScreen(location);
        rootViewX = location[0];
        DianXActivity.PAGE_Y = location[1];
        setAllLocalItem();
        this.pause = false;
    }

    /**
     * Removes the item from storage first, then hides and detaches its button.
     */
    private void deleteItemLocal(View view) {
        MultiItem item = ((MultiView) view).getItem();
        this.multiItemManager.delete(item);
        view.setVisibility(View.GONE);
        this.rootView.removeView(view);
    }

    /**
     * Uses the same centring maths as saveState so the button follows the finger, and highlights
     * the delete button while the finger is inside its bounds.
     */
    private void moveViewByLayout(View view, int rawX, int rawY) {
        view.layout(rawX - (view.getWidth() / 2), (rawY - DianXActivity.PAGE_Y) - (view.getHeight() / 2), (rawX - (view.getWidth() / 2)) + view.getWidth(), ((rawY - DianXActivity.PAGE_Y) - (view.getHeight() / 2)) + view.getHeight());
        showDelete();
        if (rawX < this.deleteLeft || rawX > this.deleteRight || rawY < this.deleteTop || rawY > this.deleteBottom) {
            this.deleteBtn.setPressed(false);
        } else {
            this.deleteBtn.setPressed(true);
        }
    }

    /**
     * Ids at or past the end of items, or a null list, do nothing, which is how WHOLE reading
     * stops after the last item. Otherwise it plays the item's mp3 from the book path, shows its
     * translation and marks it as the current, playing item for playEnd.
     */
    public void readItem(int id) {
        dismissPopWindow();
        if (this.items != null && id < this.items.size()) {
            MyBookPageItem mMyBookPageItem = this.items.get(id);
            MediaPlayerUtils.playMp3(this.bookPath + File.separator + mMyBookPageItem.getMp3Url(), this.mMusicCallBack, true);
            View v = this.views.get(id);
            showPopUp(v, mMyBookPageItem.getChinese());
            this.currentId = id;
            this.playing = true;
        }
    }

    /**
     * Closes all popups the activity tracks, then prepares the translation and reading animation
     * for hotspot v. The translation is used only when translate mode is on and the text is not
     * empty. With more than 100 dp free below the hotspot it drops down (SHOW_TRANSLATE);
     * otherwise the upward layout is shown above it (SHOW_TRANSLATE_LOCAT). Both popups appear
     * after the 100 ms handler delay.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showPopUp(View v, String chinese) {
        DianXActivity act = (DianXActivity) getActivity();
        if (act != null) {
            List<PopupWindow> popupWindows = act.popupWindows;
            if (popupWindows != null) {
                for (PopupWindow window : popupWindows) {
                    if (window != null) {
                        window.dismiss();
                    }
                }
            }
        }
        this.popView = v;
        int x = ((int) v.getX()) + v.getWidth();
        int y = (int) v.getY();
        int h = v.getHeight();
        if (!(chinese == null || StringUtils.isEmpty(chinese) || !DianXActivity.translate)) {
            View popView;
            if ((MainActivity.HEIGHT - y) - h > DensityUtil.dip2px(100)) {
                popView = LayoutInflater.from(this.mContext).inflate(R.layout.pop_layout, null);
            } else {
                popView = LayoutInflater.from(this.mContext).inflate(R.layout.pop_layout_up, null);
            }
            ((TextView) popView.findViewById(R.id.pop_text)).setText(chinese);
            this.popupChinese = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            this.popupChinese.setFocusable(false);
            this.popupChinese.setOutsideTouchable(true);
            // A non-null background lets the outside-touch setting close the popup on older
            // platform versions.
            this.popupChinese.setBackgroundDrawable(new BitmapDrawable());
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            if ((MainActivity.HEIGHT - y) - h > DensityUtil.dip2px(100)) {
                this.handler.removeMessages(SHOW_TRANSLATE);
                this.handler.sendEmptyMessageDelayed(SHOW_TRANSLATE, delay);
            } else {
                this.handler.removeMessages(SHOW_TRANSLATE_LOCAT);
                this.handler.sendEmptyMessageDelayed(SHOW_TRANSLATE_LOCAT, delay);
            }
        }
        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.popRead = LayoutInflater.from(this.mContext).inflate(R.layout.play_state_layout, null);
        ImageView imgView = (ImageView) this.popRead.findViewById(R.id.reading);
        imgView.setBackgroundResource(R.drawable.book_reding_anim);
        ((AnimationDrawable) imgView.getBackground()).start();
        // Places the reading animation near the hotspot's top-right corner. With WIDTH 1080, pX 90
        // and a right edge at 600, detaX is 480, so leftMargin is 510. With the right edge at
        // 1050, detaX is 30, left becomes 120 and leftMargin is 930. topMargin is y - pY, or y
        // when the hotspot is within pY of the top.
        int left = 0;
        int top = 0;
        int detaX = MainActivity.WIDTH - x;
        if (detaX >= this.pX) {
            left = this.pX;
        } else {
            left = this.pX + detaX;
        }
        if (y >= this.pY) {
            top = this.pY;
        }
        this.layoutParams.leftMargin = x - left;
        this.layoutParams.topMargin = y - top;
        this.handler.removeMessages(SHOW_READ_ANIM);
        this.handler.sendEmptyMessageDelayed(SHOW_READ_ANIM, delay);
    }

    /**
     * Copies the view's current layout params, sets the left margin to x and the right margin to
     * width + x, and applies the result as LinearLayout.LayoutParams.
     */
    public static void setLayoutX(View view, int x) {
        MarginLayoutParams margin = new MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(x, margin.topMargin, margin.width + x, margin.bottomMargin);
        view.setLayoutParams(new LinearLayout.LayoutParams(margin));
    }

    /**
     * The image load casts getActivity() to DianXActivity, so it waits until the activity exists.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBookPageImage();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Builds the image URL from the book's online base and the page's image path, and sizes
     * decoding with BitMapUtils. Nothing loads when the activity has no book. A null drawable in
     * onSuccess repeats the same load with the same callback.
     */
    private void initBookPageImage() {
        this.mPage = (DianXPage) getArguments().getSerializable("data");
        this.dianx = ((DianXActivity) getActivity()).getMyBook();
        if (this.dianx != null) {
            final String titleImage = this.dianx.getONLINE_BASE() + this.mPage.getPAGE_IMAGE();
            int[] size = BitMapUtils.getDecodeSize(titleImage);
            final ImageOptions imageOptions = this.mBuilder.setSize(size[0], size[1]).build();
            x.image().loadDrawable(titleImage, imageOptions, new CommonCallback<Drawable>() {
                public void onSuccess(Drawable result) {
                    if (result != null) {
                        pageImage.setBackgroundDrawable(result);
                        // Scale is view size over image size; for example, a 1200-pixel-wide image
                        // in a 900-pixel view gives xScale 0.75.
                        int h = result.getIntrinsicHeight();
                        int w = result.getIntrinsicWidth();
                        int pH = pageImage.getHeight();
                        int pW = pageImage.getWidth();
                        if (DianXActivity.landscape) {
                            // Each orientation's size is set only while still 0, so all pages
                            // scale against the first measured page.
                            if (LANDSCAPE_HEIGHT == 0) {
                                LANDSCAPE_HEIGHT = pH;
                            }
                            if (LANDSCAPE_WIDTH == 0) {
                                LANDSCAPE_WIDTH = pW;
                            }
                            xScale = ((float) LANDSCAPE_WIDTH) / ((float) w);
                            yScale = ((float) LANDSCAPE_HEIGHT) / ((float) h);
                        } else {
                            if (PORTRAIT_HEIGHT == 0) {
                                PORTRAIT_HEIGHT = pH;
                            }
                            if (PORTRAIT_WIDTH == 0) {
                                PORTRAIT_WIDTH = pW;
                            }
                            xScale = ((float) PORTRAIT_WIDTH) / ((float) w);
                            yScale = ((float) PORTRAIT_HEIGHT) / ((float) h);
                        }
                        int hh = pageImage.getWidth();
                        // Points are requested only now, after both scale factors exist, through
                        // the UPDATE_POINT message.
                        handler.sendEmptyMessage(UPDATE_POINT);
                        return;
                    }
                    x.image().loadDrawable(titleImage, imageOptions, this);
                }

                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    Log.d(TAG, "onError: ");
                }

                public void onCancelled(CancelledException cex) {
                }

                public void onFinished() {
                    Log.d(TAG, "onSuccess: page=" + mPage.getPAGE_ID());
                }
            });
        }
    }

    public void onResume() {
        super.onResume();
        Log.d(this.TAG, "onResume: page=" + this.mPage.getPAGE_ID());
    }

    /**
     * Requests this page's hotspot points with the session cookie, decrypts and parses the
     * response as PagePoints, and adds one scaled button per point through setItemView. Error code
     * 10 starts a login; other codes are ignored, and exceptions are only printed.
     */
    public void loadBookPoints() {
        int pageid = this.mPage.getPAGE_ID();
        RequestParams params = new RequestParams("http://www.bookserver.example/appBook/v2/xBookPagePoints.do");
        params.addBodyParameter("pageid", "" + pageid);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        x.http().get(params, new CommonCallback<String>() {
            public void onSuccess(String result) {
                try {
                    String s = BookUtils.decryptThreeDESECB(result);
                    Type type = new TypeToken<PagePoints>() {
                    }.getType();
                    PagePoints base = new Gson().fromJson(s, type);
                    if (base.getErrorCode() == 0) {
                        List<XPoints> xPointses = base.getxPoints();
                        for (int i = 0; i < xPointses.size(); i++) {
                            XPoints xp = xPointses.get(i);
                            setItemView(xp.getX_TYPE(), xp.getP_ID(), xp.getX_EXT_ID(), xp.getP_X(), xp.getP_Y());
                        }
                    } else if (base.getErrorCode() == 10) {
                        checkLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            public void onFinished() {
            }
        });
    }

    /**
     * Builds the image options used later by initBookPageImage, gets the item store and takes the
     * activity's delete button, menu and top bar, which the drag and toggle code uses. This must
     * run before onActivityCreated and onStart, which rely on these fields.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mBuilder = new ImageOptions.Builder().setPlaceholderScaleType(ScaleType.MATRIX).setImageScaleType(ScaleType.FIT_XY).setLoadingDrawableId(R.mipmap.book_disable_cover).setFailureDrawableId(R.mipmap.book_disable_cover);
        this.multiItemManager = MultiItemManager.getInstance();
        DianXActivity act = (DianXActivity) getActivity();
        this.readType = DianXActivity.readType;
        this.deleteBtn = act.delete;
        this.addMenu = act.multiMenu;
        this.topView = act.topView;
        TokenHelper.mHelper = TokenHelper.getInstance();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Dialog that adds a text item; blank or whitespace-only input adds nothing. It passes 0
     * (TYPE_TXT) where linkDialog passes TYPE_LINK.
     */
    private void TextDialog() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.book_text_dialog_layout, null);
        final EditText editText = (EditText) v.findViewById(R.id.edit_txt);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(v).create();
        v.findViewById(R.id.txt_confirm).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String txt = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(txt)) {
                    setItemView(new MultiItem(DianXActivity.BOOK_ID, 0, index, 0, 0, 0, txt));
                }
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.txt_cancel).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void linkDialog() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.book_link_dialog_layout, null);
        final EditText editText = (EditText) v.findViewById(R.id.edit_txt);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(v).create();
        v.findViewById(R.id.txt_confirm).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String txt = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(txt)) {
                    if (!txt.startsWith("http://") && !txt.startsWith("https://")) {
                        txt = "http://" + txt;
                    }
                    setItemView(new MultiItem(DianXActivity.BOOK_ID, 0, index, 0, 0, TYPE_LINK, txt));
                }
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.txt_cancel).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers recording (request code 1) or picking a video (LOCAL_VIDEO); both results go to the
     * activity's onActivityResult.
     */
    private void videoDialog() {
        Log.d(this.TAG, "videoDialog: ");
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.multi_video, null);
        final AlertDialog editDialog = new AlertDialog.Builder(getActivity()).setView(v).create();
        v.findViewById(R.id.btn_start_video).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                editDialog.dismiss();
                Intent intent = new Intent(getActivity(), TakeVideo.class);
                getActivity().startActivityForResult(intent, 1);
            }
        });
        v.findViewById(R.id.btn_local_video).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                editDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                getActivity().startActivityForResult(intent, LOCAL_VIDEO);
            }
        });
        v.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    /**
     * Reuses the video dialog layout with relabelled buttons: the camera uses request code 3 and
     * the picker uses LOCAL_IMAGE.
     */
    private void imageDialog() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.multi_video, null);
        final AlertDialog editDialog = new AlertDialog.Builder(getActivity()).setView(v).create();
        Button startCamera = (Button) v.findViewById(R.id.btn_start_video);
        startCamera.setText(this.mContext.getResources().getString(R.string.start_camera));
        Button localPic = (Button) v.findViewById(R.id.btn_local_video);
        localPic.setText(this.mContext.getResources().getString(R.string.local_pic));
        startCamera.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                editDialog.dismiss();
                Intent intent = new Intent(getActivity(), TakePhoto.class);
                getActivity().startActivityForResult(intent, 3);
            }
        });
        localPic.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                editDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                getActivity().startActivityForResult(intent, LOCAL_IMAGE);
            }
        });
        v.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    /**
     * The record button saves to the book data folder's audio directory, created if missing, under
     * a file named by the current time in milliseconds. When recording finishes, an audio item
     * pointing at that file is added. The other button opens an audio picker with LOCAL_AUDIO.
     */
    private void audio() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.multi_video, null);
        final AlertDialog editDialog = new AlertDialog.Builder(getActivity()).setView(v).create();
        Button startCamera = (Button) v.findViewById(R.id.btn_start_video);
        startCamera.setText(this.mContext.getResources().getString(R.string.click_audio));
        Button localPic = (Button) v.findViewById(R.id.btn_local_video);
        localPic.setText(this.mContext.getResources().getString(R.string.local_audio));
        startCamera.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                editDialog.dismiss();
                String audioDir = SDCardUtils.getBookDatapath() + "audio/";
                File dir = new File(audioDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                final String path = audioDir + System.currentTimeMillis();
                AudioView audioUtils = new AudioView(mContext, path);
                audioUtils.audioDialog();
                audioUtils.setOnAudioFinishListener(new OnAudioFinishListener() {
                    public void onFinish() {
                        setItemView(new MultiItem(DianXActivity.BOOK_ID, 0, index, 0, 0, TYPE_AUDIO, path));
                    }
                });
            }
        });
        localPic.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                editDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                getActivity().startActivityForResult(intent, LOCAL_AUDIO);
            }
        });
        v.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    /**
     * Opens the face-video recording dialog, writing to a .3gp file named by the current time
     * under a faceVideo directory, which is created if missing.
     */
    private void faceVideo() {
        String faceVideo = SDCardUtils.getBookDatapath() + "faceVideo/";
        File dir = new File(faceVideo);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FaceVideoView fv = new FaceVideoView(this.mContext, faceVideo + System.currentTimeMillis() + ".3gp");
        fv.videoDialog(false);
        fv.setOnVideoFinishListener(new OnVideoFinishListener() {
            public void onFinish() {
            }
        });
    }

    /**
     * Shows the delete button and caches its bounds from its current position and size; it runs on
     * every drag move, so the bounds match where the button is.
     */
    private void showDelete() {
        this.deleteBtn.setVisibility(View.VISIBLE);
        this.deleteLeft = this.deleteBtn.getX();
        this.deleteTop = this.deleteBtn.getY();
        this.deleteRight = this.deleteBtn.getX() + ((float) this.deleteBtn.getWidth());
        this.deleteBottom = this.deleteBtn.getY() + ((float) this.deleteBtn.getHeight());
    }

    /**
     * Builds one full turn around the view's centre every 1.5 seconds at constant speed, repeating
     * until cancelled.
     */
    private Animation getRotateAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        return rotateAnimation;
    }
}
