/*
 * Hosts a floating video player sized to part of the screen, alongside a pull-to-refresh list of
 * voice files fetched page by page from a server. onCreate sizes the injected player, points it at
 * the URL passed in the intent, starts it at once and subscribes to EventBus for player events.
 * setData reads ids from the intent and wires up the list. loadData fetches and caches each page
 * and fills the shared mVoiceFiles, and playItem plays one entry while the adapter highlights it
 * through mCurrentIndex. onDestroy releases the player and unsubscribes, undoing the setup done in
 * onCreate.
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
import android.widget.RelativeLayout;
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
import com.renvevik.android.video.JCVideoPlayer;
import com.renvevik.android.video.VideoEvents;
import com.renvevik.android.widget.EmptyLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_play_float)
public class FloatActivity extends BaseActivity {
    private static final String TAG = "FloatActivity";
    @ViewInject(R.id.videocontroller)
    private JCVideoPlayer mPlayer;
    public static final String VIDEO_URL = "video_url";
    public static final String VIDEO_NAME = "video_name";
    public static final String VIDEO_HTML_URL = "video_html_url";

    private List<VoiceFile> mVoiceFiles;
    private Adapter mAdapter;
    /**
     * Position of the entry now playing, or -1 while none is. getView compares it with each row to
     * pick the icon, and loadData auto-plays the first entry only while it is still negative.
     */
    private int mCurrentIndex = -1;
    private VoiceFile mCurrentFile;
    private String mName;
    private String mUrl;
    /**
     * Base prefix taken once from a response's mp3Base and prepended to each file's FILE_PATH and
     * HTML_PATH in playItem.
     */
    private String mResPath;
    private String mHtmlUrl;
    private int id;
    private int type;
    private TextView mTitleView;
    private PullToRefreshListView mListView;
    /**
     * Rows requested per page. Pages are counted from 0, and a pull-up asks for the next one.
     */
    private int mPageRows = 6000;
    private int mCurrentPage = 0;
    private EmptyLayout mEmptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Height is 40% of MainActivity.HEIGHT, truncated by the int cast, so a HEIGHT of 1920
        // gives 768 pixels. Width wraps its content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) (MainActivity.HEIGHT * 0.4);
        mPlayer.setLayoutParams(layoutParams);
        String url = getIntent().getStringExtra("extra_url");
        mPlayer.setUp(url, "", "");
        // Simulates a tap on the start button so playback begins without user input, then switches
        // the player to its floating mode and hands it this activity.
        mPlayer.ivStart.performClick();
        mPlayer.setFloat();
        mPlayer.setActivity(this);

        // The isRegistered check keeps this subscriber from being registered a second time.
        // onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 设置加载提示
     */
    private void initIndicator() {
        // 设置下拉刷新文本
        ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("松开加载");
        // 设置上拉刷新文本
        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");
        endLabels.setRefreshingLabel("正在刷新...");
        endLabels.setReleaseLabel("松开加载");
    }

    private void setData() {
        Intent intent = getIntent();
        // Missing extras fall back to 0, so type 0 picks the first entry of Constant.INTERFACE and
        // fileid 0 is sent.
        id = intent.getIntExtra(ListActivity.FILE_ID, 0);
        type = intent.getIntExtra(ListActivity.INTERFACE_TYPE, 0);
        String title = intent.getStringExtra(ListActivity.VOICE_TITLE);
        if (title != null) {
            mTitleView.setText(title);
        }

        // The adapter keeps a reference to this same list, so loadData fills it in place and only
        // needs notifyDataSetChanged to redraw the rows.
        mVoiceFiles = new ArrayList<VoiceFile>();
        mAdapter = new Adapter(mVoiceFiles);
        mListView.setAdapter(mAdapter);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(FloatActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示的label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts from page 0 and passes clear=true, so a successful non-empty
                // response replaces the list instead of appending to it.
                mCurrentPage = 0;
                loadData(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // Pull-up advances the page before fetching and appends the result.
                mCurrentPage++;
                loadData(false);
            }
        });
        // First fetch, for page 0, without clearing.
        loadData(false);
    }

    private void loadData(final boolean clear) {
        mEmptyLayout.showLoading();
        // The endpoint path comes from indexing Constant.INTERFACE with type, while the file id,
        // page and row count go as body parameters.
        RequestParams params = new RequestParams("http://www.app-server.example/" + Constant.INTERFACE[type]);
        params.addBodyParameter("fileid", id + "");
        params.addBodyParameter("page", mCurrentPage + "");
        params.addBodyParameter("rows", mPageRows + "");
        Log.d(TAG, "loadBook: url=" + params.toString());
        // The MD5 of the full request description becomes the cache file name. Each distinct
        // fileid, page and rows combination therefore writes its own file in the json cache
        // directory.
        final String path = MD5.md5(params.toString());
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The raw response passes through BookUtils.decryptThreeDESECB, and the result
                    // is saved to the cache before it is parsed. It is stored even when its error
                    // code is nonzero.
                    String jsonStr = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + jsonStr);
                    MyFileUtils.saveFile(dir, path, jsonStr);
                    VoiceFileBase info = new Gson().fromJson(jsonStr, new TypeToken<VoiceFileBase>() {
                    }.getType());
                    // A nonzero error code ends handling and leaves the list unchanged.
                    if (info.getErrorCode() != 0) {
                        return;
                    }
                    List<VoiceFile> files = info.getFiles();
                    // An empty page means there is nothing more to show, so the refresh indicator
                    // is closed. On a pull-down the existing list is kept, because clearing
                    // happens only after this check.
                    if (files.size() == 0) {
                        //没有更多了
                        mListView.onRefreshComplete();
                        return;
                    }
                    if (clear) {
                        mVoiceFiles.clear();
                    }
                    mVoiceFiles.addAll(files);
                    if (TextUtils.isEmpty(mResPath)) {//只赋值一次，就如果mResPath为空，就赋值
                        mResPath = info.getMp3Base();
                    }
                    if (mVoiceFiles == null || mVoiceFiles.size() == 0) {
                        return;
                    }
                    // Auto-play of the first entry happens only on page 0 and only while nothing
                    // has played yet. For example, after a pull-down while entry 2 is playing,
                    // mCurrentIndex is 2, so playback is not restarted.
                    if (mCurrentPage == 0 && mCurrentIndex < 0) {
                        playItem(0, false);
                    }
                    mAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete();
                } catch (Exception e) {
                    // Any exception from decryption, caching or parsing is only printed, and the
                    // list keeps whatever state it had reached.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure switches the empty layout to its error state.
                mEmptyLayout.showError();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Holds a row's views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        private ImageView img;
        private TextView tv;
    }

    class Adapter extends BaseAdapter {

        List<VoiceFile> list;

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
            // The position doubles as the id.
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a fresh row must be inflated. Otherwise the recycled row's
            // holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.video_list_item, null);
                holder.tv = (TextView) convertView.findViewById(R.id.menu_name);
                holder.img = (ImageView) convertView.findViewById(R.id.video_tag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VoiceFile voiceFile = list.get(position);
            holder.tv.setText(voiceFile.getFILE_NAME());

            // Only the row whose position equals mCurrentIndex gets icon_zhengzaidu_nor. Every
            // other row gets icon_weidu_nor, which also resets recycled rows that showed the first
            // icon.
            if (mCurrentIndex == position) {//正在播放状态
                Log.d(TAG, "getView: mCurrentIndex == position");
                holder.img.setBackgroundResource(R.mipmap.icon_zhengzaidu_nor);
            } else {
                holder.img.setBackgroundResource(R.mipmap.icon_weidu_nor);
            }

            // The listener is set on every bind, not only on inflation, because a recycled row now
            // stands for a different position, captured by this closure.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player's current state is cleared before the tapped entry is set up.
                    mPlayer.clearCurrent();
                    playItem(position, false);
                }
            });

            return convertView;
        }
    }

    private void playItem(int index, boolean forcePlay) {
        // Returns early only when all three conditions hold together. With three files loaded,
        // index 3 with mCurrentIndex 3 and forcePlay false returns, while index 1 proceeds.
        if (index >= mVoiceFiles.size() && !forcePlay && mCurrentIndex == index) {
            // 索引越界、非强制播放且为当前条目时不处理
            return;
        }
        mCurrentFile = mVoiceFiles.get(index);
        // Both the page path and the media path are built by prefixing mResPath. loadData assigns
        // mResPath before its auto-play call reaches here.
        mHtmlUrl = mResPath + mCurrentFile.getHTML_PATH();
        mPlayer.setUp(mResPath + mCurrentFile.getFILE_PATH(), "", mName);
        // Starts playback by simulating a tap, then records the index and redraws the list so the
        // playing icon moves to the new row.
        mPlayer.ivStart.performClick();
        mCurrentIndex = index;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Retries with the current page and without clearing the list.
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData(false);
        }
    };


    /**
     * EventBus delivers each posted VideoEvents to methods named onEventMainThread on the main
     * thread. Every branch only logs the event kind, with event.obj as the title and event.obj1 as
     * the URL, and changes no state.
     */
    public void onEventMainThread(VideoEvents event) {
        if (event.type == VideoEvents.POINT_START_ICON) {
            Log.i("Video Event", "POINT_START_ICON title is : " + event.obj + " url is : " + event.obj1);

        } else if (event.type == VideoEvents.POINT_START_THUMB) {
            Log.i("Video Event", "POINT_START_THUMB title is : " + event.obj + " url is : " + event.obj1);

        } else if (event.type == VideoEvents.POINT_STOP) {
            Log.i("Video Event", "POINT_STOP title is : " + event.obj + " url is : " + event.obj1);

        } else if (event.type == VideoEvents.POINT_STOP_FULLSCREEN) {
            Log.i("Video Event", "POINT_STOP_FULLSCREEN title is : " + event.obj + " url is : " + event.obj1);

        } else if (event.type == VideoEvents.POINT_RESUME) {
            Log.i("Video Event", "POINT_RESUME title is : " + event.obj + " url is : " + event.obj1);

        } else if (event.type == VideoEvents.POINT_RESUME_FULLSCREEN) {
            Log.i("Video Event", "POINT_RESUME_FULLSCREEN title is : " + event.obj + " url is : " + event.obj1);

        } else if (event.type == VideoEvents.POINT_CLICK_BLANK) {
            Log.i("Video Event", "POINT_CLICK_BLANK title is : " + event.obj + " url is : " + event.obj1);

        } else if (event.type == VideoEvents.POINT_CLICK_BLANK_FULLSCREEN) {
            Log.i("Video Event", "POINT_CLICK_BLANK_FULLSCREEN title is : " + event.obj + " url is : " + event.obj1);

        } else if (event.type == VideoEvents.POINT_CLICK_SEEKBAR) {
            Log.i("Video Event", "POINT_CLICK_SEEKBAR title is : " + event.obj + " url is : " + event.obj1);

        } else if (event.type == VideoEvents.POINT_CLICK_SEEKBAR_FULLSCREEN) {
            Log.i("Video Event", "POINT_CLICK_SEEKBAR_FULLSCREEN title is : " + event.obj + " url is : " + event.obj1);

        } else if (event.type == VideoEvents.POINT_AUTO_COMPLETE) {
            Log.i("Video Event", "POINT_AUTO_COMPLETE title is : " + event.obj + " url is : " + event.obj1);
        } else if (event.type == VideoEvents.POINT_AUTO_COMPLETE_FULLSCREEN) {
            Log.i("Video Event", "POINT_AUTO_COMPLETE_FULLSCREEN title is : " + event.obj + " url is : " + event.obj1);

        } else if (event.type == VideoEvents.POINT_ENTER_FULLSCREEN) {
            Log.i("Video Event", "POINT_ENTER_FULLSCREEN title is : " + event.obj + " url is : " + event.obj1);
        } else if (event.type == VideoEvents.POINT_QUIT_FULLSCREEN) {
            Log.i("Video Event", "POINT_QUIT_FULLSCREEN title is : " + event.obj + " url is : " + event.obj1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Flags the player as paused along with the activity. onResume sets the flag back to
        // false.
        mPlayer.setActivityPause(true);
        Log.d("JCVideoPlayer", "onPause: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        mPlayer.setActivityPause(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("JCVideoPlayer", "onStop: ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Releases every player through the static releaseAllVideos, then drops the EventBus
        // subscription made in onCreate so no further events reach this destroyed activity.
        JCVideoPlayer.releaseAllVideos();
        EventBus.getDefault().unregister(this);
    }
}
