/*
 * Shows one book page as a background image, with tappable read-aloud regions and user-placed
 * media markers drawn on top of it. The page image is loaded from the book folder passed in the
 * arguments. When it arrives, scale factors between image pixels and the view are computed, and a
 * handler message builds one bordered region per page item at scaled positions. Tapping a region
 * plays that item's audio and shows its translation popup and a reading animation; the
 * playback-end callback then repeats or moves on according to BookActivity.readType. Markers are
 * made through dialogs, stored per book and page by MultiItemManager, redrawn by setAllItem after
 * each change, dragged after a long press and deleted by dropping them on the activity's delete
 * button.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvevik.android.R;
import com.renvevik.android.activity.BookActivity;
import com.renvevik.android.activity.FloatActivity;
import com.renvevik.android.activity.ImageActvity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.TakePhoto;
import com.renvevik.android.activity.TakeVideo;
import com.renvevik.android.activity.WebActivity;
import com.renvevik.android.download.MultiItemManager;
import com.renvevik.android.entry.MultiItem;
import com.renvevik.android.entry.MyBookPage;
import com.renvevik.android.entry.MyBookPageItem;
import com.renvevik.android.utils.BitMapUtils;
import com.renvevik.android.utils.MediaPlayerUtils;
import com.renvevik.android.utils.SDCardUtils;
import com.renvevik.android.widget.ArcMenu;
import com.renvevik.android.widget.AudioView;
import com.renvevik.android.widget.FaceVideoView;
import com.renvevik.android.widget.MultiView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.StringUtils;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.book_single_page)
public class BookPageDrawFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {
    public static final String RESULT_PATH = "result_path";
    public static final int CROP_IMAGE = 31;
    public static final int LOCAL_IMAGE = 30;
    /**
     * The TYPE_* values are the marker types stored in MultiItem. They are also used as indexes
     * into itemImages and itemNewImages, so they must stay within 0..5 to match the six drawables.
     */
    public static final int TYPE_TXT = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_LINK = 4;
    public static final int TYPE_ADD = 5;
    /**
     * Request codes handed to the activity's startActivityForResult by the picker dialogs. The
     * results arrive in the activity, not in this fragment.
     */
    public static final int LOCAL_VIDEO = 10;
    public static final int LOCAL_AUDIO = 20;
    /**
     * Delay in milliseconds for every handler post below. Repeated taps within this window
     * collapse into one action, because each post first removes any message of the same kind still
     * pending.
     */
    private static final int delay = 100;
    private static final int UPDATE_POINT = 1;
    private static final int UPDATE_VIEW = 2;
    private static final int SHOW_TRANSLATE = 3;
    private static final int SHOW_TRANSLATE_LOCAT = 4;
    private static final int SHOW_READ_ANIM = 5;
    private static final int CLICK_ITEM = 6;
    /**
     * Static, so the page view size measured by the first successful image load in each
     * orientation is shared by every page fragment and is never measured again.
     */
    public static int PORTRAIT_HEIGHT;
    public static int PORTRAIT_WIDTH;
    public static int LANDSCAPE_WIDTH;
    public static int LANDSCAPE_HEIGHT;
    private static int rootViewX;
    private static int rootViewY;
    @ViewInject(R.id.root_view)
    FrameLayout rootView;
    @ViewInject(R.id.book_page_image)
    ImageView pageImage;
    @ViewInject(R.id.viewPagerText)
    TextView tv;
    private MyBookPage pageData;
    private String bookPath="";
    private Context mContext;
    private int index;
    /**
     * Marker size scales with MainActivity.LEVEL. The same size is used for the margins that
     * centre a new marker and for the drop point in saveState.
     */
    private int itemWidth = (int) (40 * MainActivity.LEVEL);
    private int itemHeight = (int) (50 * MainActivity.LEVEL);
    private MultiItemManager multiItemManager;
    ImageOptions.Builder mBuilder;
    /**
     * The MultiViews currently attached to rootView for this page. setAllItem uses it to remove
     * the old markers before drawing them again from storage.
     */
    private List<MultiView> list = new ArrayList<>();
    private int[] itemImages = {
            R.drawable.btn_custom_comment_selector,
            R.drawable.btn_custom_video_selector,
            R.drawable.btn_custom_audio_selector,
            R.drawable.btn_custom_image_selector,
            R.drawable.btn_custom_link_selector,
            R.drawable.btn_ppt_selector,
    };
    /**
     * Indexed by marker type when a new marker is placed in setItemView. itemImages serves markers
     * drawn from storage and the audio icon restored after playback.
     */
    private int[] itemNewImages = {
            R.drawable.btn_custom_comment_selector,
            R.drawable.btn_custom_video_selector,
            R.drawable.btn_custom_audio_selector,
            R.drawable.btn_custom_image_selector,
            R.drawable.btn_custom_link_selector,
            R.drawable.btn_ppt_selector,
    };

    private Button deleteBtn;
    /**
     * The audio marker whose play animation is running, so that playEnd can stop the animation and
     * put back the static icon.
     */
    private MultiView currentAudioView;
    /**
     * The text bubble opened by tapping a text marker. While it is set, a tap on the root closes
     * it instead of toggling the bars.
     */
    private View currentShowView;
    private View popView;
    public PopupWindow popupChinese;
    /**
     * Bounds of the delete button, refreshed by showDelete on every drag move and tested against
     * the raw finger position in moveViewByLayout and onTouch.
     */
    private float deleteLeft;
    private float deleteTop;
    private float deleteRight;
    private float deleteBottom;
    private View topView;
    private ArcMenu addMenu;
    /**
     * True while the menu and top bar are visible; showBottom flips it before applying it.
     */
    private boolean show = true;
    private int readType;
    private boolean playing;
    private int currentId;
    /**
     * Number of times the current item has finished playing since the last region tap. In readType
     * 1 it limits the repeats.
     */
    private int count;
    /**
     * Position of the reading animation, computed in showPopUp and used later when the
     * SHOW_READ_ANIM message adds the view.
     */
    private FrameLayout.LayoutParams layoutParams;
    private boolean pause;
    /**
     * items and views are parallel lists: index i is both the page item and the region view whose
     * id is i. readItem relies on this to find the anchor for a popup.
     */
    private List<MyBookPageItem> items;
    private List<View> views;
    /**
     * Ratio of the displayed page size to the image's intrinsic size. Stored item coordinates are
     * in image pixels and are multiplied by these to get view pixels.
     */
    public float xScale;
    public float yScale;
    String TAG = "BookPageDrawFragment";
    private int clickId;

    /**
     * Runs on the thread that creates the fragment, so every case here touches views on that
     * thread. The popup and animation cases check pause so that a message posted before onPause
     * does not show anything on a page that is no longer visible.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            BookActivity act = (BookActivity) getActivity();
            List<PopupWindow> popupWindows = null;
            if (act!=null){
                popupWindows = act.popupWindows;
            }
            switch (msg.what){
                case UPDATE_POINT:
                    initPointData();
                    break;
                case UPDATE_VIEW:
                    rootView.invalidate();
                    break;
                // The translation popup is shown below its anchor region, then recorded in the
                // activity's list so that showPopUp on any page can dismiss it later.
                case SHOW_TRANSLATE:
                    if (popView!=null&&!pause) {
                        if (popupChinese!=null&&popupChinese.isShowing()){
                            popupChinese.dismiss();
                        }
                        popupChinese.showAsDropDown(popView);
                    }

                    if (popupWindows!=null&&!pause){
                        popupWindows.add(popupChinese);
                    }
                    break;
                case SHOW_TRANSLATE_LOCAT:
                    if (popView!=null&&!pause) {
                        if (popupChinese!=null&&popupChinese.isShowing()){
                            popupChinese.dismiss();
                        }
                        // Used when there is too little room below the region: the popup is placed
                        // at the region's own position, 15dp higher.
                        popupChinese.showAtLocation(rootView, Gravity.NO_GRAVITY, (int) popView.getX(),(int) popView.getY() - DensityUtil.dip2px(15) );//需要指定Gravity，默认情况是center.
                    }

                    if (popupWindows!=null&&!pause){
                        popupWindows.add(popupChinese);
                    }
                    break;
                case SHOW_READ_ANIM:
                    // The view is removed before it is added again, because adding a view that
                    // already has a parent throws. This lets a repeated read reuse the slot.
                    if (popRead!=null&&layoutParams!=null&&!pause) {
                        rootView.removeView(popRead);
                        rootView.addView(popRead, layoutParams);
                    }
                    break;
                case CLICK_ITEM:
                    readItem(clickId);
                    break;
            }
        }
    };

    /**
     * Packs the page under "data" and the book folder under BookActivity.DATAPATH.
     * initBookPageImage reads both keys back, so they must match.
     */
    public static BookPageDrawFragment newInstance(MyBookPage pageData,
                                                   String info) {
        BookPageDrawFragment f = new BookPageDrawFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", pageData);
        args.putString(BookActivity.DATAPATH,info);
        f.setArguments(args);
        return f;
    }

    /**
     * A tap on empty page space first closes an open text bubble. Only a tap with no bubble open
     * toggles the menu and top bar.
     */
    @Event(value = R.id.root_view, type = View.OnClickListener.class)
    private void rootViewTouch(View v) {
        Log.d(TAG, "rootViewTouch: ");
        if (rootView != null) {
            if (currentShowView != null) {
                rootView.removeView(currentShowView);
                currentShowView = null;
            } else {
                showBottom();
            }
        }
    }

    /**
     * Public form of rootViewTouch for callers outside the fragment, with the same close-or-toggle
     * order.
     */
    public void removeShow() {
        if (rootView != null) {
            if (currentShowView != null) {
                rootView.removeView(currentShowView);
                currentShowView = null;
            } else {
                showBottom();
            }
        }
    }

    /**
     * The page voice file name is joined to the book folder. Its end also reaches mMusicCallBack,
     * so count and readType decide whether an item is read afterwards.
     */
    public void playPageVoice() {
        String mp3 = bookPath + File.separator + pageData.getBookPageVoice();
        MediaPlayerUtils.playMp3(mp3,mMusicCallBack, false);
    }

    /**
     * Sets the opposite first, as showBottom inverts the flag again: true shows the bars.
     */
    public void setBottomVisible(boolean show) {
        this.show = !show;
        showBottom();
    }

    private void showBottom() {
        Log.d(TAG, "showBottom: ");
        // The flag is flipped first. The visibility then follows the new value, so each call
        // reverses whatever state the bars were in.
        show = !show;
        if (show) {
            addMenu.setVisibility(View.VISIBLE);
            topView.setVisibility(View.VISIBLE);
        } else {
            // An open arc menu is folded up before it is hidden.
            if (addMenu.isOpen()){
                addMenu.toggleMenu(5);
            }
            addMenu.setVisibility(View.GONE);
            topView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops queued popups and animations from appearing; onStart sets the flag back.
        pause = true;
    }

    public void setIndex(int position) {
        index = position;
    }


    /**
     * Closes the translation popup and takes the reading animation off the page. This runs before
     * every new read and after every playback end.
     */
    private void dismissPopWindow() {
        if (popupChinese!=null&&popupChinese.isShowing()){
            popupChinese.dismiss();
        }
        removePopView();
    }

    private void removePopView() {
        if (popRead!=null){
            rootView.removeView(popRead);
        }
    }

    /**
     * Builds one clickable region per page item. The four coordinates are strings parsed with
     * Float.parseFloat, so a non-numeric value throws NumberFormatException. Scales must already
     * be set, which is why this runs only from the UPDATE_POINT message posted after the image
     * loads.
     */
    private void initPointData() {
        views = new ArrayList<>();
        items = pageData.getItems();
        if(items!=null&&items.size()>0){
            int itemSize = items.size();
            for (int i = 0; i < itemSize; i++) {
                MyBookPageItem mMyBookPageItem = items.get(i);
                String pX = mMyBookPageItem.getPointX();
                String pY = mMyBookPageItem.getPointY();
                String pW = mMyBookPageItem.getPointW();
                String pH = mMyBookPageItem.getPointH();
                float fpX = Float.parseFloat(pX);
                float fpY = Float.parseFloat(pY);
                float fpW = Float.parseFloat(pW);
                float fpH = Float.parseFloat(pH);

                // Example: pointX "200" with xScale 1.5 gives leftMargin 300; pointW "80" gives
                // width 120, truncated to int.
                float realPX = fpX * xScale;
                float realPY = fpY * yScale;
                float realPW = fpW * xScale;
                float realPH = fpH * yScale;

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) realPW, (int) realPH);
                layoutParams.leftMargin = (int) realPX;
                layoutParams.topMargin = (int) realPY;
                TextView pointView = new TextView(mContext);
                // The view id is the item index, which pointClick reads back to choose the item to
                // play.
                pointView.setId(i);
                pointView.setOnClickListener(pointClick);
                pointView.setBackgroundResource(R.drawable.point_border);
                pointView.setVisibility(View.VISIBLE);
                views.add(pointView);
                rootView.addView(pointView, layoutParams);
            }
            handler.sendEmptyMessage(UPDATE_VIEW);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * The condition has no body, so calling this changes nothing.
     */
    public void setMultiItem(int currentIndex, int pos) {
        if (index == currentIndex && pos < 6) {
        }
    }

    /**
     * Redraws every stored marker for this book and page. The old views are removed and the list
     * cleared first, so repeated calls do not stack duplicates. It is called after each add, move
     * and tap to keep the screen in line with storage.
     */
    public void setAllItem() {
        for (MultiView item : list) {
            rootView.removeView(item);
        }
        list.clear();
        List<MultiItem> all = multiItemManager.getAll(BookActivity.BOOK_ID,index);
        if (all!=null&&all.size()>0){
            for (MultiItem item : all) {
                setItem(item);
            }
        }
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. It returns null
     * when the query has no first row. Audio markers picked from the library are stored as content
     * URIs and pass through here before playback.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        if(cursor.moveToFirst()){;
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");
        // A new tap first closes any bubble left open by an earlier text marker.
        if (rootView != null&&currentShowView!=null) {
            rootView.removeView(currentShowView);
            currentShowView = null;
        }
        setAllItem();
        MultiView view = (MultiView) v;
        MultiItem item = view.getItem();
        int type = item.getType();
        switch (type) {
            case TYPE_TXT:
                String content = item.getContent();
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                currentShowView = layoutInflater.inflate(R.layout.multi_txt_show,null);
                // The bubble is placed with its top-left corner at the marker's stored position,
                // so it covers the marker.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Button tv = (Button) currentShowView.findViewById(R.id.txt_content);
                tv.setText(content);
                tv.setBackgroundResource(R.drawable.multi_txt_bg);
                int x = item.getX();
                int y = item.getY();
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;
                rootView.addView(currentShowView,layoutParams);
                break;
            case TYPE_VIDEO:
                Intent it = new Intent(getActivity(), FloatActivity.class);
                it.putExtra("extra_url",item.getContent());
                startActivity(it);
                break;
            case TYPE_AUDIO:
                // The icon is swapped for an animated drawable, and the view is kept in
                // currentAudioView so that playEnd can stop the animation and restore the icon.
                view.setImageResource(R.drawable.audio_play_anim);
                AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();
                animationDrawable.start();
                currentAudioView = view;
                String path = item.getContent();
                if (path.startsWith("content")){
                    path = getRealPathFromURI(Uri.parse(path));
                }
                Log.d(TAG, "onClick:TYPE_AUDIO path=" + path);
                MediaPlayerUtils.playMp3(path,mMusicCallBack, false);
                break;
            case TYPE_IMAGE:
                Intent imageIntent = new Intent(mContext, ImageActvity.class);
                imageIntent.putExtra("image",item.getContent());
                Log.d(TAG, "onClick: Image uri=" + item.getContent());
                startActivity(imageIntent);
                break;
            case TYPE_LINK:
                Intent intent = new Intent(getActivity(), WebActivity.class);
                Uri content_url = Uri.parse(item.getContent());
                Log.d(TAG, "onClick: content_url" + content_url);
                intent.putExtra("extra_url", content_url.toString());
                startActivity(intent);
                break;
            case TYPE_ADD:
                Intent ppt = new Intent(Intent.ACTION_VIEW);
                ppt.addCategory(Intent.CATEGORY_DEFAULT);
                ppt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String mimeType;
                String url = item.getContent();
                if (url.endsWith("ppt")){
                    mimeType = "application/vnd.ms-powerpoint";
                } else if (url.endsWith("pdf")){
                    mimeType = "application/pdf";
                }else if(url.endsWith("mp3")){
                    mimeType = "audio/x-mpeg";
                }else if(url.endsWith("mp4")){
                    mimeType = "video/mp4";
                }else if(url.endsWith("doc")){
                    mimeType = "application/msword";
                }else if(url.endsWith("docx")){
                    mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                }else if(url.endsWith("xls")){
                    mimeType = "application/vnd.ms-excel";
                }else if(url.endsWith("xlsx")){
                    mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                } else {
                    mimeType = "*/*";
                }
                Log.d(TAG, "onClick: url=" + url);
                Log.d(TAG, "onClick: tp =" + mimeType);
                Uri uri = Uri.parse(item.getContent());
                ppt.setDataAndType(uri,mimeType);
                startActivity(ppt);
                break;
        }
    }

    /**
     * Draws one stored marker at its saved margins, with this fragment as both click and
     * long-click listener. A type outside 0..5 would index past itemImages.
     */
    private void setItem(MultiItem item) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        MultiView button = new MultiView(mContext);
        int pos = item.getType();
        button.setBackgroundResource(itemImages[pos]);
        button.setOnLongClickListener(this);
        int x = item.getX();
        int y = item.getY();
        button.setOnClickListener(this);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        button.setItem(item);
        rootView.addView(button, layoutParams);
        list.add(button);

    }

    @Override
    public boolean onLongClick(View v) {
        v.setOnTouchListener(this);
        return true;
    }


    /**
     * Dispatches a menu choice by type. Most types open a dialog; TYPE_ADD goes straight to a file
     * picker.
     */
    public void setItem(int pos) {
        switch (pos) {
            case TYPE_TXT:
                TextDialog();
                break;
            case TYPE_VIDEO:
                videoDialog();
                break;
            case TYPE_AUDIO:
                audio();
                break;
            case TYPE_IMAGE:
                imageDialog();
                break;
            case TYPE_LINK:
                linkDialog();
                break;
            case TYPE_ADD:
                Intent intent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Request code 5 goes to the activity's own result handling, since the call is
                // made on the activity.
                getActivity().startActivityForResult(intent,5);
                break;
        }
    }

    /**
     * setAllItem runs first, so stored markers are redrawn before the new one is appended to list.
     * The new marker is placed in the screen centre: with WIDTH 1080 and itemWidth 60, x = 540 -
     * 30 = 510. The position is written into the item before saveBindingId stores it.
     */
    public void setItemView(MultiItem item) {
        setAllItem();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        MultiView button = new MultiView(mContext);
        int type = item.getType();
        button.setBackgroundResource(itemNewImages[type]);
        button.setVisibility(View.VISIBLE);
        button.setOnLongClickListener(this);
        button.setOnClickListener(this);
        int x = MainActivity.WIDTH / 2 - itemWidth/2;
        int y = MainActivity.HEIGHT / 2 - itemHeight/2;
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        item.setX(x);
        item.setY(y);
        multiItemManager.saveBindingId(item);
        button.setItem(item);
        rootView.addView(button, layoutParams);
        list.add(button);
        Log.d(TAG, "setItemView: " + item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveViewByLayout(v, (int) event.getRawX(), (int) event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // Detaching the listener here returns the marker to plain click handling until the
                // next long press.
                v.setOnTouchListener(null);
                deleteBtn.setVisibility(View.GONE);
                // Dropping on the delete button removes the marker. Any other drop stores the new
                // position.
                if (event.getRawX() >= deleteLeft && event.getRawX() <= deleteRight && event.getRawY() >= deleteTop && event.getRawY() <= deleteBottom) {
                    deleteItem(v);
                } else {
                    saveState(v,(int)event.getRawX(),(int) event.getRawY());
                }
                break;
        }
        return true;
    }



    @Override
    public void onStart() {
        super.onStart();
        int[] location = new int[2];
        // The page's vertical offset on screen goes into BookActivity.PAGE_Y, which the drag code
        // subtracts from raw Y to get page coordinates. Markers are reloaded here so that a
        // returning page shows current data.
        rootView.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
        rootViewX = location[0];
        BookActivity.PAGE_Y = location[1];
        setAllItem();
        pause = false;
    }

    /**
     * Stores the marker centred under the finger. Example: rawX 300, rawY 500, width 60, height
     * 75, PAGE_Y 100 gives x = 270 and y = 500 - 100 - 37 = 363, since the integer halves
     * truncate. setAllItem then redraws all markers from storage at the saved values.
     */
    private void saveState(View view,int rawX,int rawY) {
        MultiView v = (MultiView) view;
        MultiItem item = v.getItem();
        item.setX(rawX - view.getWidth() / 2);
        item.setY(rawY - BookActivity.PAGE_Y - view.getHeight() / 2);
        multiItemManager.update(item);
        setAllItem();
    }

    /**
     * Removes the item from storage and its view from the page in one step.
     */
    private void deleteItem(View view) {
        MultiView v = (MultiView) view;
        MultiItem item = v.getItem();
        multiItemManager.delete(item);
        view.setVisibility(View.GONE);
        rootView.removeView(view);
    }

    /**
     * Moves the view by calling layout directly with its centre under the finger. Layout params
     * are not touched, so the move holds only until setAllItem redraws from storage on release.
     */
    private void moveViewByLayout(View view, int rawX, int rawY) {
        int left = rawX - view.getWidth() / 2;
        int top = rawY - BookActivity.PAGE_Y - view.getHeight() / 2;
        int width = left + view.getWidth();
        int height = top + view.getHeight();
        view.layout(left, top, width, height);
        showDelete();
        // The delete button is shown pressed while the finger is over it, as a hint that releasing
        // there deletes.
        if (rawX >= deleteLeft && rawX <= deleteRight && rawY >= deleteTop && rawY <= deleteBottom) {
            deleteBtn.setPressed(true);
        } else {
            deleteBtn.setPressed(false);
        }
    }
    /**
     * A region tap resets count to 0, so readType 1 starts a fresh run of repeats. The read itself
     * goes through a CLICK_ITEM message delayed by delay; a second tap inside that window replaces
     * the pending one, so only the last plays.
     */
    private View.OnClickListener pointClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            count = 0;
            int id = v.getId();
            BookActivity act = (BookActivity) getActivity();
            if (act!=null){
                // In readType 2, a tap while reading is in progress calls the activity's setWhole
                // before the tapped item is read.
                if (BookActivity.readType==2&&playing){
                    act.setWhole();
                }
            }
            clickId = id;
            handler.removeMessages(CLICK_ITEM);
            handler.sendEmptyMessageDelayed(CLICK_ITEM,delay);

        }
    };

    /**
     * Runs when playback ends. In readType 1, the region tap plays once and count becomes 1, then
     * 2, then 3, so the item plays three times in total before stopping. In readType 2, it reads
     * the next item, and readItem ignores an index past the end, so the chain stops after the last
     * item.
     */
    private MediaPlayerUtils.MusicCallBack mMusicCallBack = new MediaPlayerUtils.MusicCallBack() {
        @Override
        public void playEnd(boolean auto) {
            playing = false;
            dismissPopWindow();
            count++;
            if (BookActivity.readType==1){
                if (count<3){
                    readItem(currentId);
                }
            }else if(BookActivity.readType==2){
                readItem(currentId+1);
            }
            if (currentAudioView!=null){
                AnimationDrawable animationDrawable = (AnimationDrawable) currentAudioView.getDrawable();
                if (animationDrawable!=null){
                    animationDrawable.stop();
                }
                currentAudioView.setImageResource(itemImages[TYPE_AUDIO]);
                currentAudioView = null;
            }
        }
    };

    /**
     * Offsets of 30dp for the reading animation, measured from the right edge and top of the
     * tapped region.
     */
    private int pX = DensityUtil.dip2px(30);
    private int pY = DensityUtil.dip2px(30);

    /**
     * Plays an item's audio from the book folder and shows its popups. Indexes at or beyond
     * items.size() are ignored, which ends the readType 2 chain. currentId and playing are set so
     * that playEnd knows what to repeat or follow.
     */
    public void readItem(int id) {
        dismissPopWindow();
        if (items != null) {
            if (id<items.size()) {
                MyBookPageItem mMyBookPageItem = items.get(id);
                String mp3 = bookPath + File.separator + mMyBookPageItem.getMp3Url();
                MediaPlayerUtils.playMp3(mp3,mMusicCallBack, true);
                View v = views.get(id);
                showPopUp(v, mMyBookPageItem.getChinese());
                currentId = id;
                playing = true;
            }
        }
    }
    private View popRead;
    private PopupWindow popupRead;
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showPopUp(View v, String chinese) {
        BookActivity act = (BookActivity) getActivity();
        if (act!=null){
            List<PopupWindow> popupWindows = act.popupWindows;
            if (popupWindows!=null){
                for (PopupWindow window : popupWindows) {
                    if (window!=null){
                        window.dismiss();
                    }
                }
            }
        }

        // The field keeps the tapped region as the anchor for the handler. The local popView below
        // is a separate variable that holds the inflated popup content.
        popView = v;
        int x = (int) v.getX() + v.getWidth();
        int y = (int) v.getY();
        int h = v.getHeight();
        if (chinese != null && !StringUtils.isEmpty(chinese)) {
            if (BookActivity.translate){
                View popView;
                // Chooses a popup that opens downward when more than 100dp remain below the
                // region. Example: HEIGHT 1920, y 1700, h 150 leaves 70px, which is less than
                // 200px at density 2, so the upward layout and SHOW_TRANSLATE_LOCAT are used.
                if (MainActivity.HEIGHT - y - h > DensityUtil.dip2px(100)) {
                    popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout, null);
                } else {
                    popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_up, null);
                }
                TextView view = (TextView) popView.findViewById(R.id.cursor);
                final TextView textShow = (TextView) popView.findViewById(R.id.pop_text);
                textShow.setText(chinese);
                popupChinese = new PopupWindow(popView,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // The popup takes no focus and closes when the user taps outside it, which depends
                // on the background set below.
                popupChinese.setFocusable(false);
                popupChinese.setOutsideTouchable(true);
                //设置这个background让popfrag点击外边的时候消失
                //一定要设置这个背景，而且是透明的，这样才能保证pop消失
                popupChinese.setBackgroundDrawable(new BitmapDrawable());
                 int[] location = new int[2];
                v.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标

                if (MainActivity.HEIGHT - y - h > DensityUtil.dip2px(100)) {
                    handler.removeMessages(SHOW_TRANSLATE);
                    handler.sendEmptyMessageDelayed(SHOW_TRANSLATE,delay);
                } else {
                    handler.removeMessages(SHOW_TRANSLATE_LOCAT);
                    handler.sendEmptyMessageDelayed(SHOW_TRANSLATE_LOCAT,delay);
                }
            }

        }

        //显示动画
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popRead = LayoutInflater.from(mContext).inflate(R.layout.play_state_layout, null);
        ImageView imgView = (ImageView) popRead.findViewById(R.id.reading);
        imgView.setBackgroundResource(R.drawable.book_reding_anim);
        AnimationDrawable anim = (AnimationDrawable) imgView.getBackground();
        anim.start();

        int left;
        int top;

        // x is the region's right edge. If fewer than pX pixels remain before the screen edge, the
        // animation shifts further left. Example: WIDTH 1080, x 1060, pX 60 gives deltaX 20, so
        // left is 80 and leftMargin is 980; with room to spare, leftMargin is x - 60.
        int deltaX = MainActivity.WIDTH - x;
        if (deltaX < pX) {
            left = pX + deltaX;
        } else {
            left = pX;
        }

        // The animation sits pY above the region when there is room; otherwise its top is aligned
        // with the region's top.
        if (y >= pY) {
            top = pY;
        } else {
            top = 0;
        }
        layoutParams.leftMargin = x - left;
        layoutParams.topMargin = y - top;
        handler.removeMessages(SHOW_READ_ANIM);
        handler.sendEmptyMessageDelayed(SHOW_READ_ANIM,delay);
    }

    /**
     * Copies the view's current params into margin params, sets the left margin to x and the right
     * margin to x plus the width, and reapplies them as LinearLayout params. The view should
     * therefore sit in a LinearLayout.
     */
    public static void setLayoutX(View view, int x) {
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(x, margin.topMargin, x + margin.width, margin.bottomMargin);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, which creates mBuilder; initBookPageImage needs it to build the
        // image options.
        initBookPageImage();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Removes the delayed popup, animation and read messages so that none of them fires on a
        // stopped page, then closes whatever is still shown.
        super.onStop();
        handler.removeMessages(SHOW_TRANSLATE);
        handler.removeMessages(SHOW_TRANSLATE_LOCAT);
        handler.removeMessages(SHOW_READ_ANIM);
        handler.removeMessages(CLICK_ITEM);
        dismissPopWindow();
    }

    /**
     * Loads the page image from the book folder, sized by BitMapUtils.getDecodeSize. On success it
     * derives the scale factors and only then posts UPDATE_POINT, so regions are built at the
     * right scale.
     */
    void initBookPageImage() {
        pageData = (MyBookPage) getArguments().getSerializable("data");
        String image = pageData.getPageImage();
        bookPath = getArguments().getString(BookActivity.DATAPATH);
        final String titleImage = bookPath + File.separator + image;


        int[] size = BitMapUtils.getDecodeSize(titleImage);

        final ImageOptions imageOptions = mBuilder.setSize(size[0], size[1]).build();

        // Reloads the page image on null or error with the same callback, at most twice: a missing
        // or broken picture file does not load on a later try either.
        x.image().loadDrawable(titleImage, imageOptions, new Callback.CommonCallback<Drawable>() {
            private int tries = 3;

            @Override
            public void onSuccess(Drawable result) {
                if (result!=null){
                    pageImage.setBackgroundDrawable(result);
                    Log.d(TAG, "onSuccess: pageImage=" + pageImage);
                    Log.d(TAG, "onSuccess: result=" + result);
                    int h = result.getIntrinsicHeight();
                    int w = result.getIntrinsicWidth();
                    int pH = pageImage.getHeight();
                    int pW = pageImage.getWidth();
                    // Scale is the measured view size divided by the intrinsic image size.
                    // Example: a view width of 1080 and an image width of 720 give xScale 1.5. The
                    // view size is cached per orientation only while the static value is still 0.
                    if (BookActivity.landscape){
                        if (LANDSCAPE_HEIGHT == 0) {
                            LANDSCAPE_HEIGHT = pH;
                        }
                        if (LANDSCAPE_WIDTH == 0) {
                            LANDSCAPE_WIDTH = pW;
                        }
                        xScale = (float) LANDSCAPE_WIDTH / w;
                        yScale = (float) LANDSCAPE_HEIGHT / h;
                    }else{
                        if (PORTRAIT_HEIGHT == 0) {
                            PORTRAIT_HEIGHT = pH;
                        }
                        if (PORTRAIT_WIDTH == 0) {
                            PORTRAIT_WIDTH = pW;
                        }
                        xScale = (float)PORTRAIT_WIDTH / w;
                        yScale = (float)PORTRAIT_HEIGHT / h;
                    }
                    pageImage.getWidth();

                    handler.sendEmptyMessage(UPDATE_POINT);
                }else if (--tries > 0){
                    x.image().loadDrawable(titleImage, imageOptions, this);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Log.d(TAG, "onError: ");
                if (--tries > 0) {
                    x.image().loadDrawable(titleImage, imageOptions, this);
                }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // FIT_XY stretches the image to fill the view, which matches the separate x and y scales
        // used to place regions.
        mBuilder = new ImageOptions.Builder().setPlaceholderScaleType(ImageView.ScaleType.MATRIX).setImageScaleType(ImageView.ScaleType.FIT_XY);
        multiItemManager = MultiItemManager.getInstance();
        BookActivity act = (BookActivity) getActivity();
        readType = BookActivity.readType;
        // The delete button, arc menu and top bar belong to the activity. The fragment keeps
        // references to them for showBottom and the drag code, so this needs the host to be
        // BookActivity.
        deleteBtn = act.delete;
        addMenu = act.multiMenu;
        topView = act.topView;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }



    /**
     * A trimmed, non-empty entry becomes a text marker for the current page, placed in the centre
     * by setItemView. An empty entry simply closes the dialog.
     */
    private void TextDialog() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.book_text_dialog_layout, null);
        final EditText editText = (EditText) v.findViewById(R.id.edit_txt);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(v)
                .create();
        v.findViewById(R.id.txt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(txt)) {
                    MultiItem item = new MultiItem(BookActivity.BOOK_ID,0,index,0,0,TYPE_TXT,txt);
                    setItemView(item);
                }
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void linkDialog() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.book_link_dialog_layout, null);
        final EditText editText = (EditText) v.findViewById(R.id.edit_txt);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(v)
                .create();
        v.findViewById(R.id.txt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(txt)) {
                    String http = "http://";
                    if (!txt.startsWith(http) && !txt.startsWith("https://")){
                        txt = http + txt;
                    }
                    MultiItem item = new MultiItem(BookActivity.BOOK_ID,0,index,0,0,TYPE_LINK, txt);
                    setItemView(item);
                }
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers recording through TakeVideo (request code 1) or picking a local video (LOCAL_VIDEO).
     * Both results are delivered to the activity.
     */
    private void videoDialog() {
        Log.d(TAG, "videoDialog: ");
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.multi_video, null);
        final AlertDialog editDialog = new AlertDialog.Builder(getActivity()).setView(v)
                .create();
        v.findViewById(R.id.btn_start_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                Intent intent = new Intent(getActivity(), TakeVideo.class);
                getActivity().startActivityForResult(intent,1);
            }
        });
        v.findViewById(R.id.btn_local_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                Intent intent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                getActivity().startActivityForResult(intent,LOCAL_VIDEO);
            }
        });
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    /**
     * Reuses the video dialog layout and relabels its two buttons as camera and local picture:
     * TakePhoto uses request code 3, the library uses LOCAL_IMAGE.
     */
    private void imageDialog() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.multi_video, null);
        final AlertDialog editDialog = new AlertDialog.Builder(getActivity()).setView(v)
                .create();
        Button startCamera = (Button) v.findViewById(R.id.btn_start_video);
        startCamera.setText(mContext.getResources().getString(R.string.start_camera));
        Button localPic = (Button) v.findViewById(R.id.btn_local_video);
        localPic.setText(mContext.getResources().getString(R.string.local_pic));
        startCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                Intent intent = new Intent(getActivity(), TakePhoto.class);
                getActivity().startActivityForResult(intent,3);
            }
        });
        localPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                Intent intent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                getActivity().startActivityForResult(intent,LOCAL_IMAGE);
            }
        });
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    /**
     * The record button saves into an audio folder under the book data path, created if missing,
     * with the current time in milliseconds as the file name. The marker is created only when
     * AudioView reports that recording has finished; the local choice goes through the activity
     * with LOCAL_AUDIO.
     */
    private void audio() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.multi_video, null);
        final AlertDialog editDialog = new AlertDialog.Builder(getActivity()).setView(v)
                .create();
        Button startCamera = (Button) v.findViewById(R.id.btn_start_video);
        startCamera.setText(mContext.getResources().getString(R.string.click_audio));
        Button localPic = (Button) v.findViewById(R.id.btn_local_video);
        localPic.setText(mContext.getResources().getString(R.string.local_audio));
        startCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                String audioDir = SDCardUtils.getBookDatapath() + "audio/";
                File dir = new File(audioDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                final String path = audioDir + System.currentTimeMillis();
                AudioView audioUtils = new AudioView(mContext,path);
                audioUtils.audioDialog();
                audioUtils.setOnAudioFinishListener(new AudioView.OnAudioFinishListener() {
                    @Override
                    public void onFinish() {
                        MultiItem item = new MultiItem(BookActivity.BOOK_ID,0,index,0,0,TYPE_AUDIO,path);
                        setItemView(item);
                    }
                });
            }
        });
        localPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                Intent intent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                getActivity().startActivityForResult(intent,LOCAL_AUDIO);
            }
        });
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    /**
     * Prepares a timestamped .3gp path in a faceVideo folder, creating the folder if needed, and
     * opens FaceVideoView's recording dialog. Its finish listener does nothing.
     */
    private void faceVideo() {
        String faceVideo = SDCardUtils.getBookDatapath() + "faceVideo/";
        File dir = new File(faceVideo);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = faceVideo + System.currentTimeMillis() + ".3gp";
        FaceVideoView fv = new FaceVideoView(mContext, path);
        fv.videoDialog(false);
        fv.setOnVideoFinishListener(new FaceVideoView.OnVideoFinishListener() {
            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Shows the delete button and caches its bounds from getX and getY for the drop test.
     */
    private void showDelete() {

        deleteBtn.setVisibility(View.VISIBLE);
        deleteLeft = deleteBtn.getX();
        deleteTop = deleteBtn.getY();
        deleteRight = deleteBtn.getX() + deleteBtn.getWidth();
        deleteBottom = deleteBtn.getY() + deleteBtn.getHeight();
    }
}
