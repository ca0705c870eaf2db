/*
 * Shows one paged, pull-to-refresh list for one of four levels chosen by the launching intent:
 * drawing categories, drawings in a category, reading categories, or chapters in a reading
 * category. The level (type) and parent id pick the endpoint and body parameters in loadData. Each
 * response goes through BookUtils.decryptThreeDESECB, is saved to the json cache directory, and is
 * parsed by Gson into the shared mDatas list that the adapter renders. Tapping a category row
 * starts a new ExtraActivity one level down. Tapping a drawing or chapter row opens WebActivity on
 * mUrlBase plus the item's relative path.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.entry.DrawBase;
import com.renvevik.android.entry.DrawContent;
import com.renvevik.android.entry.DrawMenu;
import com.renvevik.android.entry.DrawType;
import com.renvevik.android.entry.ExtraBase;
import com.renvevik.android.entry.ExtraRead;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.widget.EmptyLayout;
import com.renvevik.android.widget.PlayView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 精品绘画 和课外阅读 列表界面
 */

@ContentView(R.layout.activity_list)
public class ExtraActivity<T> extends BaseActivity {

    /**
     * Intent extra keys. A parent level writes them when it starts a child ExtraActivity, and
     * setData reads them back; missing ints default to 0.
     */
    public static String FILE_ID = "file_id";
    public static String INTERFACE_TYPE = "interface_type";
    public static String FILE_TITLE = "file_title";
    @ViewInject(R.id.voice_listview)
    private PullToRefreshListView mListView;
    @ViewInject(R.id.title_list)
    private TextView mTitleView;
    @ViewInject(R.id.playview)
    private PlayView mPlayview;
    /*
    * 获取绘画分类
    * */
    public static final int DRAW_TYPE = 0;
    /*
    * 绘画列表
    * */
    public static final int DRAW_MENU = 1;
    /*
    * 课外阅读分类
    * */
    public static final int READ_LIST = 2;
    /*
    * 课外阅读章节列表
    * */
    public static final int READ_CHAPTER = 3;
    private static final String TAG = "ExtraActivity";
    /**
     * Current list level, one of DRAW_TYPE, DRAW_MENU, READ_LIST or READ_CHAPTER. It selects the
     * endpoint, how the response is parsed, and how each row is bound and clicked.
     */
    private int type;
    /**
     * Backing list shared by reference with mAdapter, so adding to it and then calling
     * notifyDataSetChanged is enough to refresh the view. Its element type depends on type:
     * DrawType, DrawContent or ExtraRead.
     */
    private List<T> mDatas;
    private Adapter mAdapter;
    /**
     * Zero-based page number sent with each request. It is reset to 0 by pull-down, raised by
     * pull-up, and lowered again when a request fails.
     */
    private int mCurrentPage = 0;
    /**
     * Base URL taken from DRAW_MENU and READ_CHAPTER responses. Item image and HTML paths are
     * relative to it.
     */
    private String mUrlBase;
    private SharedPreferences mSharedPreferences;
    /**
     * Parent id from the intent. It is sent as typeid for DRAW_MENU and as menuid for
     * READ_CHAPTER, and ignored at the category levels.
     */
    private int id;
    private ImageOptions imageOptions;
    private EmptyLayout mEmptyLayout;
    /**
     * Page size sent as rows. With 20, page 2 asks for the third block of up to 20 entries.
     */
    private int mPageRows = 20;
    private String mResPath;
    /**
     * Retry from the error view reloads the current page without clearing, so rows already shown
     * are kept.
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData(false);
        }
    };

    @Event(R.id.title_layout_back)
    private void back(View v) throws Exception {
        resetType();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: type=" + type);
    }

    /**
     * Reads the intent, wires the adapter to the empty list and attaches the refresh listener
     * before the first load. mTitleView and mListView must already be injected.
     */
    private void setData() {
        Intent intent = getIntent();
        // 文件id (获取分类或获取文件列表时需要传进来)
        id = intent.getIntExtra(FILE_ID, 0);
        // 接口类型
        type = intent.getIntExtra(INTERFACE_TYPE, 0);
        Log.d(TAG, "setData: type=" + type);
        // 标题文字
        String title = intent.getStringExtra(FILE_TITLE);
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
        mDatas = new ArrayList<>();
        mAdapter = new Adapter(mDatas);
        mListView.setAdapter(mAdapter);

        // OnRefreshListener2 gives separate callbacks for the header pull (refresh) and the footer
        // pull (next page).
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ExtraActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A refresh starts again at page 0, and loadData(true) clears the old rows only
                // after a non-empty page arrives.
                mCurrentPage = 0;
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the next page and appends it. For example, after pages 0 and 1 are
                // loaded, this sends page=2.
                mCurrentPage++;
                Log.d(TAG, "onPullUpToRefresh: mCurrentPage=" + mCurrentPage);
                loadData(false);
            }
        });

        // 加载数据
        loadData(false);
    }

    /**
     * Only the first key-down of a held back key runs resetType. The event is still passed to
     * super, so the normal back handling continues.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            resetType();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 重置本界面的列表类型（类型属于各自的界面，上一级界面的类型不受影响）
     */
    private void resetType() {
        // Maps a child level back to its parent level: DRAW_MENU becomes DRAW_TYPE and
        // READ_CHAPTER becomes READ_LIST. Category levels stay as they are.
        if (type == ExtraActivity.DRAW_MENU) {
            type = ExtraActivity.DRAW_TYPE;
        } else if (type == ExtraActivity.READ_CHAPTER) {
            type = ExtraActivity.READ_LIST;
        }
    }

    /**
     * 在线获取列表数据
     */
    private void loadData(final boolean clear) {
        // xUtils3 在线加载
        mEmptyLayout.showLoading();
        // Stays null if type is outside the four constants, and the request URL then ends in
        // "null".
        String url = null;
        switch (type) {
            case DRAW_TYPE: {
                url = "appsimpledraw/v2/drawTypelist.do";
                break;
            }
            case DRAW_MENU: {
                url = "appsimpledraw/v2/drawlist.do";
                break;
            }
            case READ_LIST: {
                url = "apphtml5/v2/menuList.do";
                break;
            }
            case READ_CHAPTER: {
                url = "apphtml5/v2/chapterList.do";
                break;
            }
        }
        // Example: type DRAW_MENU, id 7, page 0 gives drawlist.do with typeid=7, page=0 and
        // rows=20.
        RequestParams params = new RequestParams("http://www.learning-host.example/" + url);
        // Only the two child levels send a parent id. The category endpoints receive just the
        // paging parameters.
        if (type == DRAW_MENU) {
            params.addBodyParameter("typeid", id + "");
        } else if (type == READ_CHAPTER) {
            params.addBodyParameter("menuid", id + "");
        }
        params.addBodyParameter("page", mCurrentPage + "");
        params.addBodyParameter("rows", mPageRows + "");
        Log.d(TAG, "loadBook: url=" + params.toString());
        // The cache file name is the MD5 of the request's string form, so each endpoint, id and
        // page combination gets its own file.
        final String path = MD5.md5(params.toString());
        // Computed once here and captured by the callback, together with path.
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The response body is passed through BookUtils.decryptThreeDESECB before
                    // parsing. Any exception from this step or from parsing falls into the catch
                    // below and is reported through onError.
                    String decode = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + decode);
                    MyFileUtils.saveFile(dir, path, decode);
                    // Both category levels share the DrawBase/DrawType shape. The two child levels
                    // each have their own wrapper and also return a URL base.
                    switch (type) {
                        case DRAW_TYPE:
                        case READ_LIST: {
                            Gson gson = new Gson();
                            DrawBase info = gson.fromJson(decode,
                                    new TypeToken<DrawBase>() {
                                    }.getType());
                            // A non-zero error code shows the server's error text and leaves
                            // mDatas untouched. The code then still falls through to notify and
                            // end the refresh.
                            if (info.getErrorCode() == 0) {
                                List<DrawType> files = info.getModels();
                                // An empty page returns early. The spinner stops, and neither the
                                // list nor mCurrentPage changes.
                                if (files.size() == 0) {
                                    mListView.onRefreshComplete();
                                    return;
                                }
                                // Clearing happens only once new rows are in hand, so a failed or
                                // empty refresh keeps the old rows visible.
                                if (clear) {
                                    mDatas.clear();
                                }
                                // Unchecked cast into the generic list. Only one entity type is
                                // added at any one level.
                                mDatas.addAll((Collection<? extends T>) files);
                            } else {
                                Toast.makeText(getBaseContext(), info.getErrorInfo(), Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                        case DRAW_MENU: {
                            Gson gson = new Gson();
                            DrawMenu menu = gson.fromJson(decode,
                                    new TypeToken<DrawMenu>() {
                                    }.getType());
                            if (menu.getErrorCode() == 0) {
                                // Replaced on every successful page, so rows already shown resolve
                                // their paths against the newest base.
                                mUrlBase = menu.getURLBASE();
                                List<DrawContent> files = menu.getMODELS();
                                if (files.size() == 0) {
                                    mListView.onRefreshComplete();
                                    return;
                                }
                                if (clear) {
                                    mDatas.clear();
                                }
                                mDatas.addAll((Collection<? extends T>) files);
                            } else {
                                Toast.makeText(getBaseContext(), menu.getErrorInfo(), Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                        case READ_CHAPTER: {
                            Gson gson = new Gson();
                            ExtraBase base = gson.fromJson(decode,
                                    new TypeToken<ExtraBase>() {
                                    }.getType());
                            if (base.getErrorCode() == 0) {
                                mUrlBase = base.getURLBASE();
                                List<ExtraRead> files = base.getMODELS();
                                if (files.size() == 0) {
                                    mListView.onRefreshComplete();
                                    return;
                                }
                                if (clear) {
                                    mDatas.clear();
                                }
                                mDatas.addAll((Collection<? extends T>) files);
                            } else {
                                Toast.makeText(getBaseContext(), base.getErrorInfo(), Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                    }
                    // Reached for both success and server-error responses. It redraws the list and
                    // closes the pull indicator.
                    mAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse and decrypt failures reuse the network error path, which shows the
                    // error view and rolls back the page counter.
                    onError(e, true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows the error view whose retry button runs mErrorClickListener.
                mEmptyLayout.showError();
                mListView.onRefreshComplete();
                // Example: page 2 fails, the counter drops to 1, and the next pull-up asks for
                // page 2 again.
                if (mCurrentPage > 0) {// 上拉失败：下次上拉重新加载这一页
                    mCurrentPage--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Order matters: mEmptyLayout must exist before setData, because setData calls loadData and
     * loadData calls showLoading right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.setPlaceholderScaleType(ImageView.ScaleType.MATRIX);
        builder.setImageScaleType(ImageView.ScaleType.FIT_XY);
        imageOptions = builder.build();
        // Wraps the injected list view so that loading, error and content states can be switched
        // around it.
        mEmptyLayout = new EmptyLayout(this, mListView);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        setData();
        initIndicator();
    }

    /**
     * Header labels apply to the pull-down (start) indicator and footer labels to the pull-up
     * (end) indicator, selected by the two booleans.
     */
    private void initIndicator() {
        ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true,
                false);
        startLabels.setPullLabel("下拉加载");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("松开加载");

        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");
        endLabels.setRefreshingLabel("正在刷新...");
        endLabels.setReleaseLabel("松开加载");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds the same list object as mDatas and reads the outer activity's type, mUrlBase and
     * imageOptions when binding rows.
     */
    class Adapter<T> extends BaseAdapter {

        private List<T> list;

        public Adapter(List<T> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id.
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Standard view-holder reuse: a new row is inflated and its child views are looked up
            // once, then kept in the tag for recycled rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.extra_item,
                        null);

                holder.layout = convertView.findViewById(R.id.item_layout);
                holder.tv = (TextView) convertView
                        .findViewById(R.id.lv_item_tv);
                holder.disc = (TextView) convertView
                        .findViewById(R.id.discript_tv);
                holder.img = (ImageView) convertView
                        .findViewById(R.id.lv_item_img);
                holder.arrow = (ImageView) convertView
                        .findViewById(R.id.lv_item_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The instanceof check makes sure a category row is bound only when it really holds a
            // DrawType. The child branches cast without checking.
            if ((type == DRAW_TYPE || type == READ_LIST) && list.get(position) instanceof DrawType ) {
                final DrawType drawType = (DrawType) list.get(position);
                holder.tv.setText(drawType.getTYPE_TEXT());
                holder.disc.setText(drawType.getTYPE_DES());
                holder.disc.setVisibility(View.VISIBLE);
                holder.img.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.VISIBLE);
                // The icon tells the two category kinds apart. Both show a description and an
                // arrow.
                if (type == DRAW_TYPE) {
                    holder.img.setImageResource(R.mipmap.icon_jbhlby_nor);
                } else if (type == READ_LIST) {
                    holder.img.setImageResource(R.mipmap.icon_kwydlby_nor);
                }
                // The listener is set again on every bind, so a recycled row always opens the item
                // it currently shows.
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 进入下一级列表
                        id = drawType.getID();
                        // Only the two category levels reach this point, so next always ends up as
                        // DRAW_MENU or READ_CHAPTER.
                        int next = type;
                        if (type == DRAW_TYPE) {
                            next = DRAW_MENU;
                        } else if (type == READ_LIST) {
                            next = READ_CHAPTER;
                        }
                        Intent intent = new Intent();
                        intent.setClass(getBaseContext(), ExtraActivity.class);
                        intent.putExtra(FILE_TITLE, drawType.getTYPE_TEXT());
                        // The child activity gets the category id as FILE_ID, which it sends as
                        // typeid or menuid.
                        intent.putExtra(FILE_ID, drawType.getID());
                        intent.putExtra(INTERFACE_TYPE, next);
                        startActivity(intent);
                    }
                });
            } else if (type == DRAW_MENU) {

                // Drawing rows hide the description. The thumbnail is hidden when the item has no
                // image path.
                final DrawContent content = (DrawContent) list.get(position);
                holder.tv.setText(content.getDRAW_TITLE());
                holder.disc.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(content.getDRAW_LIST_IMAGE())) {
                    holder.img.setVisibility(View.GONE);
                } else {
                    holder.img.setVisibility(View.VISIBLE);
                }
                // Bound even when the path is empty, with the URL then being mUrlBase alone, while
                // the ImageView stays GONE.
                x.image().bind(holder.img,
                        mUrlBase + content.getDRAW_LIST_IMAGE(), imageOptions,
                        null);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ExtraActivity.this, WebActivity.class);
                        // The three extras are the keys WebActivity is launched with here: full
                        // page URL, title and the minsize flag.
                        intent.putExtra("extra_url", mUrlBase + content.getDRAW_HTML_URL());
                        intent.putExtra("extra_title", content.getDRAW_TITLE());
                        intent.putExtra("minsize", true);
                        startActivity(intent);
                    }
                });
            } else if (type == READ_CHAPTER) {
                // Chapter rows show only the title and the arrow; there is no image or
                // description.
                final ExtraRead content = (ExtraRead) list.get(position);
                holder.tv.setText(content.getTITLE_TEXT());
                holder.disc.setVisibility(View.GONE);
                holder.img.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.VISIBLE);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ExtraActivity.this, WebActivity.class);
                        // Same launch as for drawing items, using the chapter's HTML path relative
                        // to mUrlBase.
                        intent.putExtra("extra_url", mUrlBase + content.getHTML_URL());
                        intent.putExtra("extra_title", content.getTITLE_TEXT());
                        intent.putExtra("minsize", true);
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Caches the child views of one inflated extra_item row so that recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        private TextView tv;
        private TextView disc;
        private ImageView img;
        private ImageView arrow;
        private View layout;
    }
}
