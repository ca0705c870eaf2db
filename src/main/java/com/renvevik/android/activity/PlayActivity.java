/*
 * Shows a paged list of media files fetched from a server and plays the chosen one in the embedded
 * JCVideoPlayer. The intent supplies the file id, the interface type and a title; setData builds
 * the list, then loadData requests a page, caches the decrypted JSON and appends or replaces rows.
 * The first loaded page auto-plays its first item, and playItem records mCurrentIndex so the
 * adapter can mark the playing row. The share button builds a link from the HTML page of the
 * current item, and player events arrive through EventBus but are only logged.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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
import com.renvevik.android.utils.ShareUtils;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_play)
public class PlayActivity extends BaseActivity {
    private static final String TAG = "PlayActivity";
    public static final String VIDEO_URL = "video_url";
    public static final String VIDEO_NAME = "video_name";
    public static final String VIDEO_HTML_URL = "video_html_url";
    private String mUrl;
    @ViewInject(R.id.videocontroller)
    private JCVideoPlayer player;
    @ViewInject(R.id.video_title)
    private TextView titleTv;

    /**
     * Builds the share link by appending query parameters to mHtmlUrl. The separator is "&" when
     * the page URL already has a query and "?" otherwise. Every "?" in the general share URL
     * becomes "&" so its parameters join the outer query string instead of starting a second one.
     */
    @Event(R.id.right_button)
    private void share(View view) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append(mHtmlUrl).append(mHtmlUrl != null && mHtmlUrl.contains("?") ? "&" : "?");
        sb.append("appnotinstall=").append("no");
        sb.append("&");
        // Uri.encode percent-encodes the Chinese panel text so it can travel as a query value.
        sb.append("panelText=").append(Uri.encode("更多精彩内容请点击下载APP")).append("&");
        sb.append("downloadUrl=").append(ShareUtils.getGeneralShareUrl(this).replace("?", "&"));
        String share_url = sb.toString();
        ShareUtils.share(this, mName, share_url, "https://pic1.zhimg.com/v2-c42915225ecbc47f6af3336ccc9e2a74_xl.jpg");
    }

    @ViewInject(R.id.video_listview)
    private PullToRefreshListView mListView;
    /**
     * The adapter wraps the same list instance as mVoiceFiles, so changes to that list show up
     * after notifyDataSetChanged.
     */
    private Adapter mAdapter;
    private List<VoiceFile> mVoiceFiles;
    /**
     * Set once, from the mp3 base of the first successful response; every file and HTML path is
     * resolved against it.
     */
    private String mResPath;//根路径
    private VoiceFile mCurrentFile;
    private String mName;
    private int id;
    private int type;
    /**
     * Zero-based page index sent as the "page" parameter; pull-down resets it and pull-up advances
     * it.
     */
    private int mCurrentPage = 0;
    private EmptyLayout mEmptyLayout;
    /**
     * A value of -1 means nothing has played yet, which lets the first page auto-play.
     */
    private int mCurrentIndex = -1;//当前播放的文件index
    private int mPageRows = 20;//每页数量
    /**
     * Points at the HTML page of the item now playing; playItem sets it and share reads it.
     */
    private String mHtmlUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player gets 40% of MainActivity.HEIGHT, so a height of 1920 gives a 768-pixel
        // player.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.height = (int) (MainActivity.HEIGHT * 0.4);
        player.setLayoutParams(param);

        //设置当前activity
        player.setActivity(this);

        // This must come before setData, because setData calls loadData, which calls
        // mEmptyLayout.showLoading right away.
        mEmptyLayout = new EmptyLayout(this, mListView);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        setData();
        initIndicator();
        // The isRegistered check avoids a second registration; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sets the Chinese hint texts for both the pull-down and pull-up indicators of the list.
     */
    private void initIndicator() {
        ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
    }

    /**
     * 初始化数据
     */
    private void setData() {
        Intent i = getIntent();
        // Both values default to 0 when the extras are missing; type indexes Constant.INTERFACE in
        // loadData.
        id = i.getIntExtra(ListActivity.FILE_ID, 0);
        type = i.getIntExtra(ListActivity.INTERFACE_TYPE, 0);
        String title = i.getStringExtra(ListActivity.VOICE_TITLE);
        if (title != null) {
            titleTv.setText(title);
        }
        mVoiceFiles = new ArrayList<>();
        mAdapter = new Adapter(mVoiceFiles);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(PlayActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down reloads from page 0 and passes isClear true, so the old rows are
                // replaced rather than appended.
                mCurrentPage = 0;
                loadData(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // Pull-up asks for the next page and appends; onError steps the counter back if
                // the request fails.
                mCurrentPage++;
                loadData(false);
            }
        });
        // Initial load of page 0, appending to the still-empty list.
        loadData(false);
    }

    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Retries with the current mCurrentPage and isClear false.
            loadData(false);
        }
    };

    /**
     * Requests page mCurrentPage of mPageRows rows for file id using the endpoint picked by type.
     * The response goes to a cache file, then into the list. isClear decides whether the new rows
     * replace the old ones or are appended.
     */
    private void loadData(final boolean isClear) {
        mEmptyLayout.showLoading();
        RequestParams params = new RequestParams("http://www.audio-lessons.example/" + Constant.INTERFACE[type]);
        params.addBodyParameter("fileid", id + "");
        params.addBodyParameter("page", mCurrentPage + "");
        params.addBodyParameter("rows", mPageRows + "");
        Log.d(TAG, "loadBook: url=" + params.toString());
        // The cache file name is the MD5 of the full request description, so each page and file id
        // gets its own cache entry.
        final String path = MD5.md5(params.toString());
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                try {
                    // The body is decrypted by BookUtils before it is saved or parsed; any
                    // exception from decryption, saving or parsing is caught below and printed.
                    s = BookUtils.decryptThreeDESECB(s);
                    Log.d(TAG, "onSuccess: +" + s);
                    MyFileUtils.saveFile(dir, path, s);
                    VoiceFileBase base = new Gson().fromJson(s, new TypeToken<VoiceFileBase>() {
                    }.getType());
                    // Only an error code of 0 counts as success; any other code leaves the list
                    // untouched.
                    if (base.getErrorCode() == 0) {
                        List<VoiceFile> files = base.getFiles();
                        // An empty page adds nothing and only stops the refresh indicator.
                        if (files.size() == 0) {
                            mListView.onRefreshComplete();
                        } else {
                            if (isClear) {
                                mVoiceFiles.clear();
                            }
                            mVoiceFiles.addAll(files);
                            if (TextUtils.isEmpty(mResPath)) {
                                mResPath = base.getMp3Base();
                            }
                            if (mVoiceFiles != null && mVoiceFiles.size() != 0) {
                                // Auto-play happens only for page 0 while nothing has played yet.
                                // A later pull-down, with mCurrentIndex already set, does not
                                // restart playback.
                                if (mCurrentPage == 0 && mCurrentIndex < 0) {
                                    playItem(0, false);
                                }
                                mAdapter.notifyDataSetChanged();
                                mListView.onRefreshComplete();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mEmptyLayout.showError();
                mListView.onRefreshComplete();
                // For example, if loading page 3 fails, the counter returns to 2 and the next
                // pull-up asks for page 3 again; page 0 is never decremented.
                if (mCurrentPage > 0) {// 上拉失败：下次上拉重新加载这一页
                    mCurrentPage--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 播放
     *
     * @param position index
     */
    private void playItem(int position, boolean forcePlay) {
        // Runs when any of three things holds: the position is within the list, forcePlay is set,
        // or the position differs from mCurrentIndex.
        if (position < mVoiceFiles.size() || forcePlay || mCurrentIndex != position) {
            mCurrentFile = mVoiceFiles.get(position);
            // The page, media path and name all come from the same item, so share and playback
            // stay in step with the selected row.
            mHtmlUrl = mResPath + mCurrentFile.getHTML_PATH();
            mName = mCurrentFile.getFILE_NAME();
            player.setUp(mResPath + mCurrentFile.getFILE_PATH(), "", mName);
            // Clicking the start icon programmatically begins playback straight after setUp.
            player.ivStart.performClick();
            mCurrentIndex = position;
            // Refreshes the rows so the playing icon moves to the new mCurrentIndex.
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * EventBus calls this on the main thread for each posted VideoEvents. Each known type is only
     * logged with its obj and obj1 values, and unknown types are ignored.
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
        } else if (event.type == VideoEvents.POINT_AUTO_COMPLETE) {/*播放完成*/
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
        // Tells the player the activity is paused; onResume clears the flag.
        player.setActivityPause(true);
        Log.d("JCVideoPlayer", "onPause: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        player.setActivityPause(false);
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
        // Releases the players before unregistering from EventBus; the unregister pairs with the
        // guarded register in onCreate.
        JCVideoPlayer.releaseAllVideos();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds the row's text and icon views so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView tv;
        private ImageView img;
    }

    class Adapter extends BaseAdapter {
        List<VoiceFile> list;

        public Adapter(List<VoiceFile> list) {
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            // The row position serves as the id; no stable ids come from the data.
            return position;
        }

        @SuppressLint("ResourceAsColor")
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated and tagged with its holder only when there is no recycled view
            // to reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.video_list_item, null);
                holder.tv = (TextView) convertView
                        .findViewById(R.id.menu_name);
                holder.img = (ImageView) convertView
                        .findViewById(R.id.video_tag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VoiceFile file = list.get(position);
            holder.tv.setText(file.getFILE_NAME());
            // The playing row gets the "reading now" icon and every other row the "unread" icon,
            // and this is recomputed on each bind.
            if (mCurrentIndex == position) {
                Log.d(TAG, "getView: mCurrentIndex == position");
                holder.img.setBackgroundResource(R.mipmap.icon_zhengzaidu_nor);
            } else {
                holder.img.setBackgroundResource(R.mipmap.icon_weidu_nor);
            }
            // A new listener is set on each bind, so a recycled view always plays its current
            // position. clearCurrent on the player runs first, then playItem.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    player.clearCurrent();
                    playItem(position, false);
                }
            });
            return convertView;
        }
    }
}
