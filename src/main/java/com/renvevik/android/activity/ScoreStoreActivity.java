/*
 * Lists products that can be bought with score points in a paged pull-to-refresh list, and opens a
 * product's detail screen when a row is tapped. onCreate registers for token callbacks, builds the
 * EmptyLayout and calls setData, which sets up the adapter, image options, both pull directions
 * and the first loadData. Each loadData signs the page request with MD5, decrypts the reply, saves
 * it to the json cache directory, parses it and appends to or replaces list. The first non-empty
 * image base in a reply is kept in mImageBase and prefixed to every cover path. An expired token
 * leads to a retry in onSuccess(int) or, after the login screen, in onActivityResult, both with
 * the page-0 clear rule.
 */
package com.renvevik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.renvevik.android.entry.BookInfo;
import com.renvevik.android.entry.Product;
import com.renvevik.android.entry.ProductBase;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_score_store)
public class ScoreStoreActivity extends BaseActivity implements TokenHelper.OnTokenListener {
    private static final String TAG = "ScoreStoreActivity";

    @ViewInject(R.id.listview)
    PullToRefreshListView mListView;
    private List<Product> selectBooks;
    private Map<BookInfo, Boolean> mMap;
    /**
     * Backing list shared by reference with mAdapter and read by the item click handler, so it is
     * only changed in place and followed by notifyDataSetChanged.
     */
    private List<Product> list;
    private boolean showCheck = false;
    private ImageOptions imageOptions;
    /**
     * URL prefix for cover images, taken from the first response that carries one and never
     * replaced afterwards.
     */
    private String mImageBase;
    private BookListAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    @Event(R.id.back)
    private void back(View v) throws DbException {
        finish();
    }

    @Override
    public void onSuccess(int type) {
        //token刷新成功后重新请求数据
        loadData(mCurrentPage == 0);
    }

    @Override
    public void onTokenTimeOut(int type) {
        //token超时
        gotoLogin(this, type);

    }

    @Override
    public void onError() {

    }

    /**
     * Drops a trailing ".0" so whole prices show without decimals: 12.0 gives "12", while 12.5
     * stays "12.5".
     */
    private String getPrice(double price) {
        String rmb = String.valueOf(price);
        if (rmb.endsWith(".0")) {
            rmb = rmb.replace(".0", "");
        }
        return rmb;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case LoginActivity.LOGIN_ACTION:
                    if (resultCode != LoginActivity.LOGIN_FAIL) {
                        // Reloads after a successful login, clearing only when still on page 0;
                        // results that carry no Intent data are ignored.
                        loadData(mCurrentPage == 0);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before setData so that an expired-token reply to the first request reaches
        // this activity.
        mHelper.setOnTokenListener(this);
        mEmptyLayout = new EmptyLayout(this, mListView);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        setData();


    }

    /**
     * Resets paging to page 0, builds the adapter over the empty list and sets cover images to
     * stretch to their view, falling back to the disabled-cover drawable if loading fails.
     */
    private void setData() {
        list = new ArrayList<>();
        mMap = new HashMap<>();
        selectBooks = new ArrayList<>();
        mCurrentPage = 0;
        mAdapter = new BookListAdapter(list);
        ImageOptions.Builder builder = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.book_disable_cover);
        imageOptions = builder.build();
        mListView.setAdapter(mAdapter);
        // BOTH enables pull-down (refresh from page 0) and pull-up (next page).
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnItemClickListener(onItemClick);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ScoreStoreActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts at page 0 and clears, so the new first page replaces every
                // row.
                mCurrentPage = 0;
                loadData(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // The page is advanced before the request and rolled back by the callbacks when
                // the page is empty or the request fails.
                mCurrentPage++;
                loadData(false);
            }
        });
        initIndicator();
        // The first load passes clear=false because the list has just been created empty.
        loadData(false);
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    private int mCurrentPage = 0;
    /**
     * Rows per page; the value is sent as pageSize and included in the signature.
     */
    private int mPageRows = 30;
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData(false);
        }
    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position is shifted by one against the backing list, so position 1 opens
            // list.get(0).
            Product product = list.get(position - 1);
            Intent intent = new Intent(ScoreStoreActivity.this, ProductDetailActivity.class);
            intent.putExtra("productid", product.getPRODUCT_ID());
            startActivity(intent);
        }
    };


    /**
     * Fetches page mCurrentPage; clear decides whether the new products replace the list or are
     * appended to it.
     */
    private void loadData(final boolean clear) {
        mEmptyLayout.showLoading();
        String cTime = "" + System.currentTimeMillis();
        // The signature covers channel, time, page and size joined by '|', e.g.
        // "<channel>|123|0|30" for the first page; cTime goes into the body unchanged so the
        // server can rebuild the same string.
        String signString = getResources().getString(R.string.suny_channel) +
                '|' +
                cTime +
                '|' +
                mCurrentPage +
                '|' +
                mPageRows;
        String sign = MD5.md5(signString);
        RequestParams params = new RequestParams("http://www.service.example/applicationproduct/v2/loadAllProduct.do");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("pageNo", "" + mCurrentPage);
        params.addBodyParameter("pageSize", "" + mPageRows);
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        // The cache file name is the MD5 of the request description, so repeating a request
        // overwrites the same file.
        final String path = MD5.md5(params.toString());
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();

        Log.d(TAG, "loadData: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson;
                    String temp = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + temp);
                    MyFileUtils.saveFile(dir, path, temp);//缓存数据
                    gson = new Gson();
                    ProductBase base = gson.fromJson(temp, new TypeToken<ProductBase>() {
                    }.getType());
                    Log.d(TAG, "onSuccess: base=" + base);
                    // Runs before the error-code check, so even a non-zero reply can supply the
                    // image base if none is known yet.
                    if (TextUtils.isEmpty(mImageBase)) {
                        mImageBase = base.getImgBase();
                        Log.d(TAG, "onSuccess: TextUtils.isEmpty(mImageBase)");

                    }
                    // Code 0 carries products, and code 10 asks the token helper to renew the
                    // token and retry through onSuccess(int); other codes change nothing here
                    // apart from what onFinished does.
                    if (base.getErrorCode() == 0) {
                        List<Product> data = base.getProducts();
                        // An empty later page undoes the page advance but keeps the rows already
                        // shown; e.g. an empty page 4 puts the counter back to 3.
                        if (data.isEmpty() && mCurrentPage > 0) {
                            mCurrentPage--;
                        }
                        // Clearing happens only for a pull-down or for a token or login retry at
                        // page 0.
                        if (clear) {
                            list.clear();
                        }
                        Log.d(TAG, "onSuccess: list.addAll(data);");
                        list.addAll(data);
                        mAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete();
                        // The empty layout appears only when no products are loaded at all, not
                        // when a single page comes back empty.
                        if (list.isEmpty()) {
                            mEmptyLayout.showEmpty();
                        }
                    } else if (base.getErrorCode() == 10) {
                        //token超时
                        mHelper.loginToken(LoginActivity.LOGIN_ACTION, ScoreStoreActivity.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Decrypt, save or parse failures share the network error path, so they show
                    // the error layout and roll back the page.
                    onError(e, true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mEmptyLayout.showError();
                // Rolls back the page so the retry button or the next pull-up asks for the same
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
                // Runs after every outcome, so the refresh indicator always stops, including for
                // code 10.
                mListView.onRefreshComplete();
            }
        });
    }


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
     * Renders list rows; data is the same object as list, so it follows every clear and addAll.
     */
    private class BookListAdapter extends BaseAdapter {
        private List<Product> data;

        private BookListAdapter(List<Product> list) {
            data = list;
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
            Product product = data.get(i);
            ViewHolder holder;
            // Inflates a row only when none is recycled; the holder kept in the view tag avoids
            // repeating the view lookups.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.find_list_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.name.setText(product.getPRODUCT_NAME());
            SpannableString msp = new SpannableString("原价: ￥" + getPrice(product.getPRODUCT_PRICE()));
            // Colours from index 3 to the end, i.e. the space and price after the three-character
            // "原价:" label, e.g. " ￥12".
            msp.setSpan(new ForegroundColorSpan(0xFFFF1E1E), 3, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.grade.setText(msp);
            SpannableString msp1 = new SpannableString("现价: " + product.getPRODUCT_BILL() + "积分");
            // Same index 3 applies because "现价:" is also three characters, so " 30积分" is coloured.
            msp1.setSpan(new ForegroundColorSpan(0xFFFF1E1E), 3, msp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.subject.setText(msp1);
            holder.produce.setText("截止日期: " + product.getPRODUCT_EXPIRE_DATE());
            // The cover URL is the stored image base plus the product's image path; binding into a
            // recycled ImageView replaces the previous row's image.
            x.image().bind(holder.cover, mImageBase + product.getPRODUCT_IMAGE(), imageOptions, null);
            return view;
        }


    }

    class ViewHolder {
        @ViewInject(R.id.cover)
        ImageView cover;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.grade)
        TextView grade;
        @ViewInject(R.id.subject)
        TextView subject;
        @ViewInject(R.id.produce)
        TextView produce;

        public ViewHolder(View view) {
            // Fills the annotated fields from the row view using xUtils view injection, so each
            // field matches a child view of find_list_item by its id.
            x.view().inject(this, view);
        }
    }
}
