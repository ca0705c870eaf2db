/*
 * Shows a paged grid of gateway numbers for one idiom difficulty level and opens the game screen
 * for the gateways the player has unlocked. onCreate reads the level number and title from the
 * launching intent, loads the stored progress, sets up the grid, then requests page 0. Each
 * pull-up from the end advances the page and appends the next response to mData, the list shared
 * with the adapter. The stored progress value pass decides which cells show a lock and accept
 * taps, and it is read again in onRestart.
 */
package com.renvevik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renvevik.android.R;
import com.renvevik.android.entry.LevelInfo;
import com.renvevik.android.entry.LevelItem;
import com.renvevik.android.utils.BookUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_level)
public class IdiomLevel extends BaseActivity {

    /**
     * Difficulty level number. It defaults to 1 when the intent has no value, and it selects both
     * the server query and the preferences key.
     */
    private int level = 1;
    private static final String TAG = "IdiomLevel";
    /**
     * Intent extra keys. CHENGYU_DIFFICULTY_LEVEL is read here as the title string, but it is
     * written as the int level when IdiomActivity is launched.
     */
    public static final String LEVEL = "level";
    public static final String GETEWAY_SIZE = "geteway_size";
    public static final String GETEWAY = "geteway";
    public static final String CHENGYU_DIFFICULTY_LEVEL = "chengyu_difficulty_level";
    @ViewInject(R.id.level_grid)
    private PullToRefreshGridView mBookGridView;

    private LevelAdapter mAdapter;
    private List<LevelItem> mData;

    @ViewInject(R.id.chengyu_level)
    private TextView mTitleTV;
    private String mTitle;

    /**
     * Zero-based page index sent with each request. It is raised before a pull-up load and lowered
     * again if that load fails.
     */
    private int mCurrentPage;
    private int mPageRows = 60;
    private SharedPreferences mSharedPreferences;
    /**
     * Stored progress for this level: grid positions 0 through pass are unlocked, so the default 0
     * leaves only the first cell open.
     */
    private int pass;
    /**
     * Preferences key for the progress: the key constant followed by the level, e.g. level 2 gives
     * "chengyu_difficulty_level2".
     */
    public String saveLevel;

    @Event(R.id.back)
    private void back(View view) throws Exception {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        level = intent.getIntExtra(LEVEL, 1);
        mTitle = intent.getStringExtra(CHENGYU_DIFFICULTY_LEVEL);
        mTitleTV.setText(mTitle);
        // pass must be read before init and loadData, so the first cells drawn already use the
        // stored progress.
        getPreferences();
        init();
        loadData();

    }

    private void init() {
        mData = new ArrayList<>();
        mAdapter = new LevelAdapter(mData);
        mBookGridView.setAdapter(mAdapter);
        // Only the end of the grid can be pulled, so the pull-down handler below stays empty.
        mBookGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mBookGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The page is advanced before loading; onError reverts it so the same page is
                // retried.
                ++mCurrentPage;
                loadData();
            }
        });
        initIndicator();
    }

    private void loadData() {
        RequestParams params = new RequestParams("http://www.voicebook.example/appvoicebook/v2/gameGateWays.do");
        params.addBodyParameter(LEVEL, "" + level);
        params.addBodyParameter("page", "" + mCurrentPage);
        params.addBodyParameter("rows", "" + mPageRows);
        Log.d(TAG, "regedit:RequestParams " + params);
        // The response body is 3DES-decrypted by BookUtils and parsed as LevelInfo. Items are
        // appended and never replace earlier pages.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String s = BookUtils.decryptThreeDESECB(result);
                    LevelInfo info = new Gson().fromJson(s, new TypeToken<LevelInfo>() {
                    }.getType());
                    // A nonzero error code leaves the list as it is; decrypt or parse exceptions
                    // are only printed.
                    if (info.getErrorCode() == 0) {
                        List<LevelItem> list = info.getData();
                        if (list != null && list.size() > 0) {
                            mData.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                        mBookGridView.onRefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mBookGridView.onRefreshComplete();
                if (mCurrentPage > 0) {// 上拉失败：下次上拉重新加载这一页
                    --mCurrentPage;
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

    private void initIndicator() {
        // (false, true) selects only the end indicator's labels, matching the PULL_FROM_END mode.
        ILoadingLayout endLabels = mBookGridView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");
        endLabels.setRefreshingLabel("正在刷新...");
        endLabels.setReleaseLabel("松开加载");
    }

    private void getPreferences() {
        // Preferences file named after the package and private to the app.
        mSharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        saveLevel = CHENGYU_DIFFICULTY_LEVEL + level;
        pass = mSharedPreferences.getInt(saveLevel, 0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Progress is re-read when the screen comes back to the foreground, then the grid is
        // redrawn so changed lock states show.
        getPreferences();
        mAdapter.notifyDataSetChanged();
    }

    private class LevelAdapter extends BaseAdapter {

        /**
         * Same list object as mData, so appending to mData and notifying the adapter is enough.
         */
        private List<LevelItem> data;

        private LevelAdapter(List<LevelItem> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final LevelItem item = data.get(i);
            ViewHolder holder;
            // A new view is inflated only when there is no recycled one; the injected views are
            // kept in a ViewHolder on the tag.
            if (view == null) {
                view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.idom_level_grid_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Each cell is a square a quarter of MainActivity.WIDTH on a side, e.g. 1080 gives 270
            // px.
            int w = (int) (MainActivity.WIDTH * 0.25);
            layoutParams.width = w;
            layoutParams.height = w;
            holder.levelLayout.setLayoutParams(layoutParams);

            holder.name.setText("" + item.getGAME_GATE_WAY());

            // Example: pass 3 unlocks positions 0 to 3 and locks position 4 and beyond.
            if (pass >= i) {
                holder.lock.setVisibility(View.GONE);
            } else {
                holder.lock.setVisibility(View.VISIBLE);
            }
            // The listener is rebuilt on each bind so it uses the current position and item. The
            // lock test is repeated at tap time, so tapping a locked cell does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pass >= i) {
                        Intent intent = new Intent(IdiomLevel.this, IdiomActivity.class);
                        intent.putExtra(CHENGYU_DIFFICULTY_LEVEL, level);
                        intent.putExtra(GETEWAY, item.getGAME_GATE_WAY());
                        // Passes the count of gateways loaded so far, which grows as more pages
                        // arrive.
                        intent.putExtra(GETEWAY_SIZE, data.size());
                        startActivityForResult(intent,0);
                    }
                }
            });
            return view;
        }
    }

    class ViewHolder {

        @ViewInject(R.id.level_layout)
        View levelLayout;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.lock_icon)
        TextView lock;

        /**
         * xUtils fills the annotated fields from the inflated item view.
         */
        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
