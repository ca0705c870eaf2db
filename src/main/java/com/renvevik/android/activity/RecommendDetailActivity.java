/*
 * Shows a paged list of recommended users fetched from a remote endpoint, with pull-down reloading
 * from page 0 and pull-up appending the next page. onCreate sets up the empty/error layout and the
 * token helper, then setData creates the shared mDetails list and its adapter and issues the first
 * loadData. loadData signs the page request with MD5, decrypts the reply, writes it to a file
 * under the json cache dir and parses it with Gson. mCurrentPage is shared state: pull-up advances
 * it before the request, and empty or failed replies step it back. An error code of 10 hands off
 * to TokenHelper, whose listener callbacks either reload or open the login screen.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.entry.Recommend;
import com.renvevik.android.entry.RecommendUser;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.widget.EmptyLayout;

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
 * onCreate uses mListView and mTitleView right after super.onCreate, so both must already be bound
 * to views by then.
 */
@ContentView(R.layout.activity_score_detail)
public class RecommendDetailActivity extends BaseActivity implements TokenHelper.OnTokenListener {
    private static final String TAG = "ScoreDetailActivity";
    @ViewInject(R.id.voice_listview)
    private PullToRefreshListView mListView;
    @ViewInject(R.id.title_guess)
    private TextView mTitleView;
    private EmptyLayout mEmptyLayout;
    /**
     * Zero-based page index, sent as pageNo and also included in the request signature.
     */
    private int mCurrentPage = 0;
    private int mPageRows = 50;
    /**
     * The adapter keeps this exact list, so loadData changes it in place and then calls
     * notifyDataSetChanged rather than replacing it.
     */
    private List<RecommendUser> mDetails;
    private Adapter mAdapter;
    private TokenHelper mHelper;
    private int mCurrentIndex;
    private boolean showIcon = false;
    /**
     * Retry from the error layout reloads the current page in append mode.
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData(false);
        }
    };

    @Event(R.id.back)
    private void back(View v) throws Exception {
        finish();
    }

    private void setData() {
        mDetails = new ArrayList<>();
        mAdapter = new Adapter(mDetails);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(RecommendDetailActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Going back to page 0 with clear=true makes the reply replace the rows instead of
                // adding to them.
                mCurrentPage = 0;
                loadData(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // The page is advanced before the request. If the reply is empty or fails, it is
                // rolled back: page 2 becomes 3, then returns to 2.
                mCurrentPage++;
                loadData(false);
            }
        });
        // The first load uses page 0 without clearing, which is fine because mDetails is still
        // empty here.
        loadData(false);
    }

    private boolean isState = false;

    private void loadData(final boolean clear) {
        mEmptyLayout.showLoading();
        String cTime = "" + System.currentTimeMillis();
        // The signature is the MD5 of channel id, timestamp, page number and page size joined by
        // "|". For the first page, the last two fields are 0 and 50.
        String sign = MD5.md5(getResources().getString(R.string.suny_channel) + "|" + cTime + "|" + mCurrentPage + "|" + mPageRows);

        RequestParams params = new RequestParams("http://api.edu-portal.example/applicationuser/v2/loadUserRecommendUsers.do");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("pageNo", "" + mCurrentPage);
        params.addBodyParameter("pageSize", "" + mPageRows);
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url=" + params.toString());
        final String path = MD5.md5(params.toString());
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    // The response body is decrypted with 3DES in ECB mode before parsing. A
                    // decryption or parse failure lands in the catch below.
                    s = BookUtils.decryptThreeDESECB(s);
                    Log.d(TAG, "onSuccess: +" + s);
                    // The decrypted text is written to disk before parsing, so replies carrying an
                    // error code are stored as well.
                    MyFileUtils.saveFile(dir, path, s);
                    Recommend recommend = new Gson().fromJson(s,new TypeToken<Recommend>(){}.getType());
                    if (recommend.getErrorCode() == 0) {
                        List<RecommendUser> details = recommend.getUsers();
                        // A null user list throws here and is routed through the catch, which
                        // shows the error layout.
                        if (details.size() == 0) {
                            mEmptyLayout.showEmpty();
                            if (mCurrentPage > 0) {
                                mCurrentPage--;
                            }
                            mListView.onRefreshComplete();
                        } else {
                            // Rows are cleared only once a non-empty reply arrives, so a failed or
                            // empty pull-down keeps the old rows on screen.
                            if (clear) {
                                mDetails.clear();
                            }
                            mDetails.addAll(details);
                            mAdapter.notifyDataSetChanged();
                            mListView.onRefreshComplete();
                        }
                    } else if (recommend.getErrorCode() == 10) {
                        // Error code 10 asks the token helper to log in again with tag 0. The
                        // reload then happens in the listener callbacks below.
                        mHelper.loginToken(0, RecommendDetailActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This reuses the callback's own onError, which shows the error state and
                    // rolls the page back just as a network failure does.
                    onError(e, true);
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                mEmptyLayout.showError();
                if (mCurrentPage > 0) {
                    mCurrentPage--;
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the refresh indicator
                // always stops here.
                mListView.onRefreshComplete();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The EmptyLayout must exist before setData, because loadData calls showLoading on it
        // immediately.
        mEmptyLayout = new EmptyLayout(this, mListView);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        mTitleView.setText(getResources().getString(R.string.shared_person));
        mHelper = TokenHelper.getInstance();
        // The listener is registered before the first request, so a token reply can already reach
        // this activity.
        mHelper.setOnTokenListener(this);
        setData();
        initIndicator();
    }

    private void initIndicator() {
        // (true, false) selects the header labels for pull-down, and (false, true) selects the
        // footer labels for pull-up.
        ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            // Any result from the login screen other than LOGIN_FAIL retries the load. It replaces
            // the rows only when on page 0 and appends otherwise.
            if (requestCode == LoginActivity.LOGIN_ACTION && resultCode != LoginActivity.LOGIN_FAIL) {
                loadData(mCurrentPage == 0);
            }
        }
    }

    @Override
    public void onSuccess(int tag) {
        // After a token refresh succeeds, the same page is requested again, with clear set only
        // for page 0.
        loadData(mCurrentPage == 0);
    }

    @Override
    public void onTokenTimeOut(int tag) {
        // When the token cannot be renewed, the login screen opens for a result, which
        // onActivityResult handles.
        Intent intent = new Intent(RecommendDetailActivity.this, LoginActivity.class);
        startActivityForResult(intent, LoginActivity.LOGIN_ACTION);
    }

    @Override
    public void onError() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Event(value = R.id.voice_listview, type = AdapterView.OnItemClickListener.class)
    private void itemclick(AdapterView<?> parent, View view, int position, long id) {

    }

    /* 对应Item中的自定义View */
    class ViewHolder {
        private View layout;
        private TextView tv;
        private ImageView img;
    }

    class Adapter extends BaseAdapter {

        List<RecommendUser> list;
        private int index = -1;

        public Adapter(List<RecommendUser> list) {
            super();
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

        public void setSelect(int position) {
            index = position;
        }


        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder reuse: child views are looked up once per inflated row and read back
            // from the tag when a row is recycled.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.lv_item, null);
                holder.layout = convertView.findViewById(R.id.item_layout);
                holder.tv = (TextView) convertView.findViewById(R.id.lv_item_tv);
                holder.img = (ImageView) convertView.findViewById(R.id.lv_item_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RecommendUser detail = list.get(position);
            // The row is bound only when showIcon is false. In that case the image is hidden and
            // the text is set to the user's TO_NAME.
            if (!showIcon) {
                holder.img.setVisibility(View.GONE);
                holder.tv.setText(detail.getTO_NAME());
            }
            return convertView;
        }

    }

}
