/*
 * Shows a paged, pull-to-refresh list of voice files for one folder, fetched from a server path
 * chosen by the type extra. Pull-down reloads page 0 and replaces the rows, and pull-up requests
 * the next page and appends it. Each response is 3DES-decrypted, written to a JSON cache file
 * named by an MD5 of the request, then parsed with Gson. mVoiceFiles is shared with the adapter,
 * and mResPath prefixes every file path. Tapping a row opens PlayActivity, WebActivity or a nested
 * ListActivity. PlayView's previous and next callbacks move through the loaded list with
 * wrap-around, and playItem highlights the playing row.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.entry.VoiceFile;
import com.renvevik.android.entry.VoiceFileBase;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.Constant;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.utils.ShareUtils;
import com.renvevik.android.widget.EmptyLayout;
import com.renvevik.android.widget.PlayView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 文件列表界面
 */
@ContentView(R.layout.activity_list)
public class ListActivity extends BaseActivity implements PlayView.OnPlayListener {
    /**
     * Intent extra keys read by setData. itemclick sends all three to the nested ListActivity it
     * opens and to PlayActivity.
     */
    public static String FILE_ID = "file_id";
    public static String INTERFACE_TYPE = "interface_type";
    public static String VOICE_TITLE = "voice_title";
    private static final String TAG = "ListActivity";
    /**
     * Index into Constant.INTERFACE for the request path and into Constant.CLASSIFY for the
     * fallback title. It defaults to 0 when the extra is absent.
     */
    private int type; // 接口类型
    /**
     * Folder id sent as the fileid request parameter. Inside itemclick it is hidden by a parameter
     * with the same name.
     */
    private int id;
    @ViewInject(R.id.title_list)
    private TextView mTitleView; //标题
    @ViewInject(R.id.voice_listview)
    private PullToRefreshListView mListView;
    @ViewInject(R.id.playview)
    private PlayView mPlayview;
    @ViewInject(R.id.share)
    private TextView mShare;
    /**
     * The adapter holds this same list instance, so rows update by mutating it and then calling
     * notifyDataSetChanged.
     */
    private List<VoiceFile> mVoiceFiles;
    private Adapter mAdapter;
    /**
     * Index of the playing item. It starts at 0, so sharing before anything is played shares the
     * first item.
     */
    private int mCurrentIndex; //当前音频触发点
    /**
     * Base prefix taken from the latest successful response and prepended to FILE_PATH and
     * HTML_PATH.
     */
    private String mResPath;
    private EmptyLayout mEmptyLayout;
    /**
     * Zero-based page number sent to the server. Pull-down resets it, pull-up increments it before
     * the request, and onError steps it back.
     */
    private int mCurrentPage = 0;        // 当前页
    private int mPageRows = 20;          // 每页行数
    /**
     * A retry from the error view reloads the current page with clear set to false, so the results
     * are appended.
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadData(false);
        }
    };
    private SharedPreferences mSharedPreferences;
    private boolean isState = false;

    //返回按钮
    @Event(R.id.back)
    private void back(View v) throws Exception {
        finish();
    }

    //初始化数据
    private void setData() {
        Intent intent = getIntent();
        id = intent.getIntExtra(FILE_ID, 0);
        type = intent.getIntExtra(INTERFACE_TYPE, 0);
        String title = intent.getStringExtra(VOICE_TITLE);
        // With no title extra, the category name at index type is used instead.
        if (TextUtils.isEmpty(title)) {
            mTitleView.setText(Constant.CLASSIFY[type]);
        } else {
            mTitleView.setText(title);
        }
        mVoiceFiles = new ArrayList<VoiceFile>();
        mAdapter = new Adapter(mVoiceFiles);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ListActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reset the page before the request and pass clear=true, so old rows are dropped
                // only once new ones arrive.
                mCurrentPage = 0;
                loadData(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // The page advances before the request. A failed request undoes this in onError,
                // so the same page is asked for again on the next pull-up.
                mCurrentPage++;
                loadData(false);

            }
        });
        // First load of page 0 with clear=false, which is enough because the list is still empty.
        loadData(false);
    }

    @Event(R.id.share)//点击分享文件
    private void share(View v) throws Exception {
        //分享
        VoiceFile voiceFile = mVoiceFiles.get(mCurrentIndex);
        if (voiceFile != null) {
            StringBuilder shareUrlBu = new StringBuilder();
            String htmlUrl = mResPath + voiceFile.getHTML_PATH();
            // Picks the separator from the existing query: "a.html" becomes
            // "a.html?appnotinstall=no" and "a.html?x=1" becomes "a.html?x=1&appnotinstall=no".
            shareUrlBu.append(htmlUrl).append(htmlUrl.contains("?") ? "&" : "?").append("appnotinstall=").append("no");
            shareUrlBu.append("&").append("panelText=").append(Uri.encode("更多精彩内容请点击下载APP")).append("&");
            // Replacing '?' with '&' merges the download URL's own query parameters into this
            // URL's parameters instead of starting a second query.
            shareUrlBu.append("downloadUrl=").append(ShareUtils.getGeneralShareUrl(this).replace("?", "&"));//apk 的地址
            String share_url = shareUrlBu.toString();
            ShareUtils.share(this, voiceFile.getFILE_NAME(), share_url, "https://pic1.zhimg.com/v2-c42915225ecbc47f6af3336ccc9e2a74_xl.jpg");
        }
    }

    /**
     * 加载数据
     */
    private void loadData(final boolean clear) {
        mEmptyLayout.showLoading();
        RequestParams params = new RequestParams("http://www.resource-host.example/" + Constant.INTERFACE[type]);
        params.addBodyParameter("fileid", id + "");
        params.addBodyParameter("page", mCurrentPage + "");//当前页数
        params.addBodyParameter("rows", mPageRows + "");//每页总数
        Log.d(TAG, "loadBook: url=" + params.toString());
        // The cache file name is the MD5 of the full parameter string, so each fileid/page/rows
        // combination gets its own file.
        final String path = MD5.md5(params.toString());
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A decryption or parse failure goes to the catch below, which only prints the
                    // stack trace.
                    String json = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + json);
                    //保存文件
                    MyFileUtils.saveFile(dir, path, json);
                    VoiceFileBase voiceFileBase = new Gson().fromJson(json, new TypeToken<VoiceFileBase>() {
                    }.getType());
                    if (voiceFileBase.getErrorCode() == 0) {
                        List<VoiceFile> files = voiceFileBase.getFiles();
                        // An empty page returns before the clear step, so an empty pull-down keeps
                        // the old rows and an empty pull-up leaves mCurrentPage advanced.
                        if (files.size() == 0) {
                            mListView.onRefreshComplete();
                            return;
                        }
                        if (clear) {
                            mVoiceFiles.clear();
                        }
                        mVoiceFiles.addAll(files);
                        // Each successful page overwrites the base path, so all rows are resolved
                        // against the latest response's base.
                        mResPath = voiceFileBase.getMp3Base();
                        if (mVoiceFiles == null || mVoiceFiles.size() == 0) {
                            return;
                        }
                        //分享按钮
                        if (mVoiceFiles.get(0).getFILE_ISEIRECTORY() == 2) {
                            if (type == 4) {
                                mShare.setVisibility(View.VISIBLE);
                            } else if (type == 2) {
                                mShare.setVisibility(View.GONE);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete();
                    } else {
                        // A non-zero errorCode goes through the same path as a network error: the
                        // error view is shown and the page number is rolled back.
                        onError(null, false);
                    }
                    mPlayview.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mEmptyLayout.showError();
                mListView.onRefreshComplete();
                // Example: a pull-up raises the page from 1 to 2, the request fails, the page
                // drops back to 1, and the next pull-up asks for 2 again.
                if (mCurrentPage > 0) {// 上拉失败：下次上拉重新加载这一页
                    mCurrentPage--;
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mEmptyLayout must exist before setData, because setData ends in loadData, which calls
        // showLoading on it.
        mEmptyLayout = new EmptyLayout(this, mListView);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        setData();
        initIndicator();
        mPlayview.setOnPlayListener(this);
    }

    // 初始化下拉刷新和上拉加载相关
    private void initIndicator() {
        // The (true, false) proxy sets the header labels shown on pull-down, and (false, true)
        // sets the footer labels shown on pull-up.
        ILoadingLayout startLabels = mListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载"); // 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新..."); // 刷新时
        startLabels.setReleaseLabel("松开加载"); // 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
    }


    @Override
    public void onPrevious() {
        // Wraps backwards: with 5 items, previous from index 0 goes to -1 and then to 4.
        mCurrentIndex--;
        if (mCurrentIndex < 0) {
            mCurrentIndex = mVoiceFiles.size() - 1;
        }
        playItem(mCurrentIndex);
    }

    @Override
    public void onNext() {
        // Wraps forwards: with 5 items, next from index 4 reaches 5 and resets to 0.
        mCurrentIndex++;
        if (mCurrentIndex == mVoiceFiles.size()) {
            mCurrentIndex = 0;
        }
        playItem(mCurrentIndex);
    }

    /**
     * 播放音频
     *
     * @param index
     */
    private void playItem(int index) {
        // Stops the current audio before starting the next. The index is stored here too, so
        // callers other than onPrevious and onNext also keep mCurrentIndex in step.
        mPlayview.stopPlay();
        VoiceFile voiceFile = mVoiceFiles.get(index);
        mPlayview.playVoice(mResPath + voiceFile.getFILE_PATH(), voiceFile.getFILE_NAME());
        mAdapter.setSelect(index);
        mAdapter.notifyDataSetChanged();
        mCurrentIndex = index;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static play flag on PlayView before stopping this view's playback.
        PlayView.flag_play = false;
        mPlayview.stopPlay();
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.voice_listview)
    private void itemclick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one because the list reports a header row ahead of the data, so position 1
        // maps to index 0.
        VoiceFile voiceFile = mVoiceFiles.get(position - 1);
        // Only flag-2 rows with a type other than 3 can open a viewer. Every other case falls
        // through to a nested list.
        if (voiceFile.getFILE_ISEIRECTORY() == 2 && type != 3) {
            if (type == 2) {//视听，像视频那样播放
                Intent intent = new Intent(this, PlayActivity.class);
                // this.id is needed because the parameter id hides the field. PlayActivity
                // receives the current folder's id, not the tapped item's.
                intent.putExtra(FILE_ID, this.id);
                intent.putExtra(INTERFACE_TYPE, type);
                intent.putExtra(VOICE_TITLE, mTitleView.getText().toString());
                startActivity(intent);
                return;
            }
            if (type == 4) {//在线阅读模式
                Intent intent = new Intent(this, WebActivity.class);
                // The web view loads the file path resolved against the response base.
                intent.putExtra("extra_url", mResPath + voiceFile.getFILE_PATH());
                intent.putExtra("minsize", true);
                startActivity(intent);
                return;
            }
        }
        // Drills into the tapped item as a new folder: its ID becomes the file id and its name the
        // title, and the same type is kept.
        int fileId = voiceFile.getID();
        String name = voiceFile.getFILE_NAME();
        Intent intent = new Intent(this, ListActivity.class);
        intent.putExtra(FILE_ID, fileId);
        intent.putExtra(VOICE_TITLE, name);
        intent.putExtra(INTERFACE_TYPE, type);
        startActivity(intent);
    }

    /**
     * Adapter over the shared file list. index holds the highlighted row, and -1 means no row is
     * highlighted.
     */
    class Adapter extends BaseAdapter {
        List<VoiceFile> list;
        private int index = -1;

        public Adapter(List<VoiceFile> list) {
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

        //点击下标
        public void setSelect(int i) {
            this.index = i;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row's subviews are looked up once and stored in the tag. Recycled rows reuse
            // that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.lv_item, null);
                holder.layout = convertView.findViewById(R.id.item_layout);
                holder.tv = (TextView) convertView.findViewById(R.id.lv_item_tv);
                holder.img = (ImageView) convertView.findViewById(R.id.lv_item_img);
                holder.mp3 = (TextView) convertView.findViewById(R.id.lv_item_mp3);
                holder.arrow = (ImageView) convertView.findViewById(R.id.lv_item_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VoiceFile voiceFile = list.get(position);
            holder.tv.setText(voiceFile.getFILE_NAME());
            // Visibility is set on every bind because recycled rows still carry the previous
            // item's state.
            holder.mp3.setVisibility(View.GONE);
            if (voiceFile.getFILE_ISEIRECTORY() == 2) {
                holder.arrow.setVisibility(View.GONE);
            } else {
                holder.arrow.setVisibility(View.VISIBLE);
            }
            holder.img.setVisibility(View.GONE);
            if (type == 2) {
                holder.img.setImageResource(R.mipmap.video_thum);
                holder.img.setVisibility(View.VISIBLE);
            }
            // The default selector is restored first, so a recycled row that was highlighted does
            // not stay highlighted for a different position.
            holder.layout.setBackgroundResource(R.drawable.menu_item_selector);
            if (position == index) {
                holder.layout.setBackgroundColor(getResources().getColor(R.color.list_story_click));
            }
            return convertView;
        }

    }

    class ViewHolder {
        private View layout;
        private TextView tv;
        private TextView mp3;
        private ImageView img;
        private ImageView arrow;
    }
}
