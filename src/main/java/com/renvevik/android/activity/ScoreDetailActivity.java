/*
 * Shows the session user's score history as a paged pull-to-refresh list. onCreate builds the
 * EmptyLayout, registers for token callbacks and calls setData, which wires the refresh handlers
 * and fires the first loadData. Each loadData signs the request with MD5, decrypts the response,
 * saves it to the json cache directory, parses it and then appends to or replaces the rows in
 * mDetails. mCurrentPage is shared by the refresh handlers, the HTTP callbacks and the token and
 * login retries. If the token has expired, the retry happens either in onSuccess(int) or, after
 * the login screen, in onActivityResult.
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.entry.ScoreDetail;
import com.renvevik.android.entry.ScoreDetailBase;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.utils.TimeUtils;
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

@ContentView(R.layout.activity_score_detail)
public class ScoreDetailActivity extends BaseActivity implements TokenHelper.OnTokenListener {

    private static final String TAG = "ScoreDetailActivity";


    @ViewInject(R.id.title)
    private TextView mTitleView;
    /**
     * Backing list shared by reference with mAdapter, so it is only changed in place
     * (clear/addAll) and then followed by notifyDataSetChanged; assigning a new list would leave
     * the adapter showing the old one.
     */
    private List<ScoreDetail> mDetails;
    private Adapter mAdapter;
    private EmptyLayout mEmptyLayout;

    @ViewInject(R.id.voice_listview)
    private PullToRefreshListView mListView;

    private boolean showIcon = false;

    @Event(R.id.back)
    private void back(View v) throws Exception {
        finish();
    }


    /**
     * Builds the adapter over an empty list, attaches the pull handlers and requests page 0 with
     * clear=false, which is harmless because nothing is loaded yet.
     */
    private void setData() {
        mDetails = new ArrayList<>();
        mAdapter = new Adapter(mDetails);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ScoreDetailActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts at page 0 and asks loadData to clear, so the fresh first page
                // replaces all rows instead of being appended.
                mCurrentPage = 0;
                loadData(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // The page is advanced before the request; the callbacks step it back when the
                // page is empty or the request fails.
                mCurrentPage++;
                loadData(false);
            }
        });
        loadData(false);
    }

    /**
     * The error layout's retry button reloads the current page without clearing the rows.
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData(false);
        }
    };

    /**
     * Fetches page mCurrentPage of size mPageRows; clear decides whether the new rows replace the
     * list or are appended to it.
     */
    private void loadData(final boolean clear) {
        mEmptyLayout.showLoading();
        // One timestamp string goes into both the signature and the cTime body field, so the two
        // always match.
        String cTime = "" + System.currentTimeMillis();
        // The signature input joins channel, time, page and size with '|', e.g.
        // "<channel>|123|2|50" for page 2; its MD5 is sent as sign.
        String signString = getResources().getString(R.string.suny_channel) +
                '|' +
                cTime +
                '|' +
                mCurrentPage +
                '|' +
                mPageRows;
        String sign = MD5.md5(signString);
        RequestParams params = new RequestParams("http://www.service.example/applicationuser/v2/loadUserScoreDetailList.do");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("pageNo", "" + mCurrentPage);
        params.addBodyParameter("pageSize", "" + mPageRows);
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url=" + params.toString());
        // The cache file name is the MD5 of the request description, so an identical request
        // always maps to the same file in the json cache directory.
        final String path = MD5.md5(params.toString());
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Any exception from decrypting, saving or parsing is caught below and handled
                    // like a network error.
                    String temp = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + temp);
                    MyFileUtils.saveFile(dir, path, temp);//存入缓存
                    Gson gson = new Gson();
                    ScoreDetailBase info = gson.fromJson(temp, new TypeToken<ScoreDetailBase>() {
                    }.getType());
                    // Error code 0 carries data, and 10 means the token expired, so the helper is
                    // asked to renew it and replies through onSuccess(int) or onTokenTimeOut;
                    // other codes leave the list untouched.
                    if (info.getErrorCode() == 0) {
                        List<ScoreDetail> details = info.getDetail();
                        // An empty page shows the empty layout and undoes the page advance; page 0
                        // is never decremented below zero.
                        if (details.size() == 0) {
                            mEmptyLayout.showEmpty();
                            if (mCurrentPage > 0) {
                                // Example: a pull-up to page 3 that returns nothing sets the page
                                // back to 2, so the next pull-up requests page 3 again.
                                mCurrentPage--;
                            }
                            mListView.onRefreshComplete();
                        } else {
                            // Clearing happens only after a pull-down or a token or login retry
                            // made at page 0; a pull-up appends.
                            if (clear) {
                                mDetails.clear();
                            }
                            mDetails.addAll(details);
                            mAdapter.notifyDataSetChanged();
                            mListView.onRefreshComplete();
                        }
                    } else if (info.getErrorCode() == 10) {
                        //token超时
                        mHelper.loginToken(LoginActivity.LOGIN_ACTION, ScoreDetailActivity.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Reuses the error path, so a bad response shows the error layout and rolls
                    // back the page the same way a failed request does.
                    onError(e, true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mEmptyLayout.showError();
                // Rolls back the page advance so a retry or the next pull-up asks for the same
                // page again.
                if (mCurrentPage > 0) {
                    mCurrentPage--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the refresh indicator stops even for
                // error codes that skip onRefreshComplete above.
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * Zero-based page index sent as pageNo and included in the signature.
     */
    private int mCurrentPage = 0;
    private int mPageRows = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injected list view must be available once super.onCreate returns; the EmptyLayout
        // must exist before setData because loadData calls showLoading straight away.
        mEmptyLayout = new EmptyLayout(this, mListView);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        // Registered before the first load so that an expired-token reply to that very first
        // request reaches this activity.
        mHelper.setOnTokenListener(this);
        setData();
        initIndicator();

    }


    /**
     * The (true, false) proxy labels the pull-down header and the (false, true) proxy labels the
     * pull-up footer.
     */
    private void initIndicator() {
        ILoadingLayout startLabels = mListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
    }


    /**
     * Renders mDetails rows; list is the same object as mDetails, so it sees every clear and
     * addAll.
     */
    class Adapter extends BaseAdapter {

        List<ScoreDetail> list;

        public Adapter(List<ScoreDetail> list) {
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

        private int index = -1;

        public void setSelect(int i) {
            index = i;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and looks up child views only when there is no recycled row; reused rows
            // get their holder back from the tag.
            if (v == null) {
                holder = new ViewHolder();
                v = getLayoutInflater().inflate(R.layout.score_detail_item, null);
                holder.layout = v.findViewById(R.id.score_layout);
                holder.scoreDetail = (TextView) v.findViewById(R.id.score_detail);
                holder.scoreTime = (TextView) v.findViewById(R.id.score_time);
                holder.score = (TextView) v.findViewById(R.id.score);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            ScoreDetail detail = list.get(position);
            // Positive scores gain a "+" sign, e.g. 5 becomes "+5积分"; -3 stays "-3积分" and 0 shows
            // as "0积分".
            String scoretext = detail.getUSER_SCORE() + "积分";
            if (detail.getUSER_SCORE() > 0) {
                scoretext = "+" + scoretext;
            }
            holder.score.setText(scoretext);
            holder.scoreTime.setText(TimeUtils.getDate(detail.getSCORE_TIME()));
            holder.scoreDetail.setText(detail.getUSER_SCORE_DETAIL());

            return v;
        }
    }

    class ViewHolder {
        private View layout;
        private TextView scoreDetail;
        private TextView scoreTime;
        private TextView score;
    }

    @Event(value = R.id.playview, type = AdapterView.OnItemClickListener.class)
    private void itemclick(AdapterView<?> parent, View view, final int position, long id) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login result with no Intent data is ignored even when the login succeeded.
        if (data != null) {
            switch (requestCode) {
                case LoginActivity.LOGIN_ACTION:
                    if (resultCode != LoginActivity.LOGIN_FAIL) {
                        // Reloads after login; the list is cleared only when the user is still on
                        // page 0, so a later page is appended rather than wiping earlier rows.
                        loadData(mCurrentPage == 0);
                    }
                    break;
            }
        }
    }

    @Override
    public void onSuccess(int type) {
        // Called by the token helper once the token is renewed; repeats the failed request with
        // the same page-0 clear rule as after login.
        loadData(mCurrentPage == 0);
    }

    @Override
    public void onTokenTimeOut(int type) {
        // Opens the login screen; its result returns through onActivityResult with LOGIN_ACTION.
        gotoLogin(this, type);
    }

    @Override
    public void onError() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean isState = false;
}
