/*
 * Shows one book's source audio list: on start it checks the network, then fetches the book detail
 * over HTTP, decrypts the reply, caches it to a file named by the request's MD5 and parses it into
 * a SrcList whose items fill a ListView through the inner Adapter. Tapping a row or the PlayView's
 * previous/next controls goes through playItem, which stops the player, builds the audio URL from
 * the shared base path plus the item's file path and redraws the list so only the row at
 * mCurrentIndex shows the playing icon. Book type 3 alone is paged, with pull-down reloading page
 * 0 and pull-up appending the next page; other types load once with pulling disabled.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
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
import com.renvevik.android.entry.SrcContent;
import com.renvevik.android.entry.SrcList;
import com.renvevik.android.fragment.ModuleBFragment;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.Constant;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.utils.NetworkConnections;
import com.renvevik.android.utils.ShareUtils;
import com.renvevik.android.widget.PlayView;

import java.util.ArrayList;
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
 * 原文详情
 * 展示原文列表
 */

@ContentView(R.layout.activity_src_detail)
public class SrcDetailActivity extends BaseActivity implements PlayView.OnPlayListener {

    private static final String TAG = "SrcDetailActivity";
    public static final String HIDE_IMG = "show_img";
    public static final String SRC_TITLE = "src_title";
    public static final String BOOK_ID = "book_id";
    /**
     * Built once in onCreate before any load; showContent uses it for the cover, with the
     * disabled-cover image shown while loading or on failure.
     */
    private ImageOptions imageOptions;
    /**
     * Refilled from every successful reply; imgUrl is also the image passed to the share call.
     */
    private String srcName, imgUrl;
    private Adapter mAdapter;

    @ViewInject(R.id.infoview)
    private View infoview;

    @ViewInject(R.id.name)
    TextView nameTV;

    @ViewInject(R.id.title_tv)
    TextView titleTV;

    @ViewInject(R.id.cover)
    ImageView cover;

    @ViewInject(R.id.playview)
    private PlayView mPlayview;
    /**
     * 语音列表
     */
    private List<SrcContent> mVoiceFiles;

    /**
     * 当前页码
     */
    private int mCurrentPage = 0;
    /**
     * 每页显示个数
     */
    private int mPageRows = 20;

    /**
     * 下拉刷新PullToRefreshListView
     */
    @ViewInject(R.id.voice_listview)
    PullToRefreshListView mListView;

    @ViewInject(R.id.error_layout)
    View errorLayout;
    @ViewInject(R.id.content_layout)
    View contentLayout;

    /**
     * Index in mVoiceFiles of the item being played; -1 means none yet, so no row shows the
     * playing icon and the first onNext lands on 0.
     */
    private int mCurrentIndex = -1;

    /**
     * 类型
     */
    private int mBookType;

    /**
     * Last item handed to the player; share falls back to the first list item while this is null.
     */
    private SrcContent mCurrentSrc;
    /**
     * 资源路径
     */
    private String mResPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageOptions.Builder imageBuilder = new ImageOptions.Builder();
        imageBuilder.setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.book_disable_cover)
                .setFailureDrawableId(R.mipmap.book_disable_cover);

        imageOptions = imageBuilder.build();
        mPlayview.setOnPlayListener(this);

        String title = getIntent().getStringExtra(SRC_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleTV.setText(title);
        }
        // The title from the intent is set before the network check, so it shows on the error
        // screen too.
        checkNet();
    }

    /**
     * Toggles between the error and content layouts; only the connected branch runs init, and the
     * retry button calls this again.
     */
    private void checkNet() {
        if (NetworkConnections.isNetworkConnected(getApplicationContext())) {
            errorLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            init();
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    private void init() {
        Intent intent = getIntent();

        // The adapter holds this same list object, so later clear/addAll on mVoiceFiles followed
        // by notifyDataSetChanged is how the rows change.
        mVoiceFiles = new ArrayList<SrcContent>();
        mAdapter = new Adapter(mVoiceFiles);
        mListView.setAdapter(mAdapter);

        // A missing extra gives type 0; the type later indexes Constant.INTERFACE_DETAIL in
        // loadData.
        mBookType = intent.getIntExtra(ModuleBFragment.BOOK_TYPE, 0);

        boolean hide = intent.getBooleanExtra(HIDE_IMG, false);
        if (hide) {
            infoview.setVisibility(View.GONE);
        }
        // Only type 3 pages: pull-down resets to page 0 and replaces the list, pull-up bumps the
        // page and appends.
        if (mBookType == 3) {
            initIndicator();
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                    String label = DateUtils.formatDateTime(SrcDetailActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    mCurrentPage = 0;
                    loadData(true);
                    Log.d(TAG, "onPullDownToRefresh: 下拉");
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    Log.d(TAG, "onPullUpToRefresh: 上拉");
                    mCurrentPage++;
                    loadData(false);
                }
            });
        } else {
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }


        // First load: page 0 for type 3, without clearing since the list was just created empty.
        loadData(false);

    }

    @Event(R.id.back)
    private void back(View view) {
        finish();
    }

    @Event(R.id.btn_retry)
    private void retry(View view) {
        checkNet();
    }

    @Event(R.id.share)
    private void share(View view) {

        // Nothing to share until a load has added items.
        if (mVoiceFiles == null || mVoiceFiles.isEmpty()) {
            return;
        }
        if (mCurrentSrc == null) {
            mCurrentSrc = mVoiceFiles.get(0);
        }
        if (!TextUtils.isEmpty(mCurrentSrc.getFILE_NAME())) {
            ShareUtils.share(this, mCurrentSrc.getFILE_NAME(), ShareUtils.getGeneralShareUrl(x.app()), imgUrl);
        }
    }

    /**
     * clear decides whether the reply replaces the list (pull-down) or is appended to it (first
     * load and pull-up).
     */
    private void loadData(final boolean clear) {
        Intent intent = getIntent();
        int id = intent.getIntExtra(BOOK_ID, 0);
        String api = Constant.INTERFACE_DETAIL[mBookType];


        String url = "http://www.edu-books.example/" + api;
        RequestParams params = new RequestParams(url);
        // Type 3 sends the file id plus paging fields; other types send only the book id and get
        // the whole list in one reply.
        if (mBookType == 3) {
            params.addBodyParameter("fileid", id + "");
            params.addBodyParameter("page", mCurrentPage + "");
            params.addBodyParameter("rows", mPageRows + "");
        } else {
            params.addBodyParameter("bookid", id + "");
        }
        Log.d(TAG, "loadData: url=" + params.toString());
        // The cache file name is the MD5 of the request description, so each book, type and page
        // gets its own file under the json cache dir.
        final String path = MD5.md5(params.toString());
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The body arrives 3DES-ECB encrypted; the decrypted text is what gets cached,
                    // and it is saved before parsing.
                    result = BookUtils.decryptThreeDESECB(result);
                    MyFileUtils.saveFile(dir, path, result);
                    Log.d(TAG, "onSuccess: +" + result);
                    // Plain text replace over the whole decrypted body, renaming mp3Base to
                    // mp3AndHtmlBase and files to mp3List ahead of parsing into SrcList.
                    String json = result.replace("mp3Base", "mp3AndHtmlBase").replace("files", "mp3List");
                    Gson gson = new Gson();
                    SrcList book = gson.fromJson(json,
                            new TypeToken<SrcList>() {
                            }.getType());
                    if( book!=null
                            && book.getErrorCode() == 0) {
                        imgUrl = book.getBOOK_IMAGE();
                        srcName = book.getBOOK_NAME();

                        showContent();

                        // The base path is taken from the first successful reply only; later pages
                        // keep it, and playItem prepends it to every file path.
                        if (TextUtils.isEmpty(mResPath)) {
                            mResPath = book.getMp3AndHtmlBase();
                        }

                        List<SrcContent> list = book.getMp3List();

                        if (clear) {
                            mVoiceFiles.clear();
                        }

                        mVoiceFiles.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete();

                    } else {
                        // An error code from the server: its message is shown and the refresh
                        // spinner stopped.
                        Toast.makeText(SrcDetailActivity.this, book.getErrorInfo(), Toast.LENGTH_LONG).show();
                        mListView.onRefreshComplete();
                        if (mCurrentPage > 0) {// 上拉失败：下次上拉重新加载这一页
                            mCurrentPage--;
                        }
                    }
                } catch (Exception e) {
                    // Any decrypt, save or parse exception ends up here and is only printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failure rolls the page back as an error reply does, e.g. a pull-up that
                // moved the page from 1 to 2 and failed leaves it at 1, so the next pull-up asks
                // for 2 again.
                Toast.makeText(SrcDetailActivity.this, R.string.nonetwork_message, Toast.LENGTH_LONG).show();
                mListView.onRefreshComplete();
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
     * Sets the header (pull-down) and footer (pull-up) loading texts; called only for type 3, the
     * one mode with both directions.
     */
    private void initIndicator() {

        ILoadingLayout startLabels = mListView
                .getLoadingLayoutProxy(true, false);
        // 下拉Label
        startLabels.setPullLabel("下拉加载");
        // 正在刷新Label
        startLabels.setRefreshingLabel("正在刷新...");
        // 释放Label
        startLabels.setReleaseLabel("松开加载");

        ILoadingLayout endLabels = mListView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");
        endLabels.setRefreshingLabel("正在刷新...");
        endLabels.setReleaseLabel("松开加载");
    }

    class ViewHolder {
        private TextView tv;
        private ImageView imgv;
    }

    /**
     * Thin adapter over the activity's mVoiceFiles list; each row's id is its position.
     */
    class Adapter extends BaseAdapter {
        List<SrcContent> list;

        public Adapter(List<SrcContent> list) {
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
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.src_list_item, null);

                holder.tv = (TextView) convertView.findViewById(R.id.menu_name);
                holder.imgv = (ImageView) convertView.findViewById(R.id.playing_icon);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SrcContent content = list.get(position);
            holder.tv.setText(content.getFILE_NAME());
            // Rows are recycled, so visibility is set on every bind; only the row at mCurrentIndex
            // shows the playing icon.
            if (mCurrentIndex != position) {
                holder.imgv.setVisibility(View.GONE);
            } else {
                holder.imgv.setVisibility(View.VISIBLE);
            }
            final View icon = holder.imgv;
            // A click plays this position; the icon is shown at once, and playItem's
            // notifyDataSetChanged then hides it on the previously playing row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playItem(position, true);
                    icon.setVisibility(View.VISIBLE);
                }
            });

            return convertView;
        }

    }


    @Override
    public void onPrevious() {
        // Steps back with wraparound: from 0 it goes to -1 and then to size-1, e.g. 5 items gives
        // 4; with nothing played yet (-1) it becomes -2 and also wraps to the last item.
        if (mVoiceFiles != null && mVoiceFiles.size() != 0) {
            // -- index
            this.mCurrentIndex--;

            // if index < 0 恢复为最后一个
            if (this.mCurrentIndex < 0)
                this.mCurrentIndex = this.mVoiceFiles.size() - 1;
            playItem(this.mCurrentIndex, false);
        }

    }

    @Override
    public void onNext() {
        // Steps forward with wraparound: index size-1 becomes size and resets to 0, and from -1
        // the first step plays item 0.
        if (mVoiceFiles != null && mVoiceFiles.size() != 0 && mCurrentIndex < mVoiceFiles.size()) {
            // ++
            mCurrentIndex++;

            // if index == size 恢复为第一个
            if (this.mCurrentIndex == this.mVoiceFiles.size())
                this.mCurrentIndex = 0;
            playItem(this.mCurrentIndex, false);
        }
    }

    /**
     * click is true for row taps, so tapping the row already playing does nothing; previous/next
     * pass false and may replay the same index, e.g. next on a one-item list.
     */
    private void playItem(int position, boolean click) {
        if (mCurrentIndex == position && click) {
            return;
        }
        if (position < mVoiceFiles.size()) {
            // The player is stopped and reset before the new item starts; the audio URL is the
            // base path from loadData joined with the item's file path.
            mPlayview.stopPlay();
            mPlayview.init();
            mCurrentSrc = mVoiceFiles.get(position);
            mPlayview.playVoice(mResPath + mCurrentSrc.getFILE_PATH(), mCurrentSrc.getFILE_NAME());
            mCurrentIndex = position;
            // The redraw moves the playing icon to the new index.
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showContent() {
        nameTV.setText(srcName);
        x.image().bind(cover, imgUrl, imageOptions, null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the PlayView static play flag and stops playback when the screen goes away.
        PlayView.flag_play = false;
        mPlayview.stopPlay();
    }
}
