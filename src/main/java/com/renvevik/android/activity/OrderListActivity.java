/*
 * Shows the signed-in user's shop orders in a pull-to-refresh list and lets the user confirm
 * receipt of an order. Each page is requested from the server with a signed query. The encrypted
 * reply is decrypted and parsed with Gson, and the rows are merged into a list that the adapter
 * holds by reference. When the server reports error code 10, a token refresh runs through mHelper,
 * tagged with LOADORDERS or USERCONFIRMORDER. Its result comes back through onSuccess(type) or
 * onActivityResult, which replays the failed request. A row's confirm button stores that order and
 * its row views in fields, so the confirm callback can update the same row later.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.renvevik.android.entry.Exchange;
import com.renvevik.android.entry.Order;
import com.renvevik.android.entry.OrderBase;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_order_list)
public class OrderListActivity extends BaseActivity implements TokenHelper.OnTokenListener {

    private static final String TAG = "OrderListActivity";
    /**
     * Request types passed to loginToken and gotoLogin. When they come back, only LOADORDERS is
     * tested, and any other value replays confirm(mOder).
     */
    private static final int LOADORDERS = 8;
    private static final int USERCONFIRMORDER = 9;
    /**
     * The same list instance is given to the adapter, so loadData changes it in place and the rows
     * refresh after notifyDataSetChanged.
     */
    private List<Order> mDetails;
    private Adapter mAdapter;
    /**
     * Filled only from the first successful list reply, then put in front of each order's P_IMAGE
     * to build the cover URL.
     */
    private String mImageBase;
    private ImageOptions imageOptions;
    /**
     * Zero-based page index. It is set to 0 on pull-down and incremented on pull-up. It is stepped
     * back after an empty page or an error, so the next pull-up asks for the same page again; for
     * example, page 2 is shown, pull-up asks for 3, 3 is empty, and the index returns to 2.
     */
    private int mCurrentPage = 0;
    @ViewInject(R.id.title_tv)
    private TextView mTitleView;
    @ViewInject(R.id.voice_listview)
    private PullToRefreshListView mListView;
    /**
     * mConfirmView, mStateView and mUNCView hold the views of the row whose confirm button was
     * tapped last; the confirm success branch edits them directly.
     */
    private View mConfirmView;
    private Order mOder;
    private TextView mStateView;
    private TextView mUNCView;
    private EmptyLayout mEmptyLayout;
    /**
     * Sent as pageSize and also part of the list signature.
     */
    private int mPageRows = 20;

    @Event(R.id.header_back_bt)
    private void back(View view) throws Exception {
        finish();
    }

    private void setData() {
        mDetails = new ArrayList<>();
        mAdapter = new Adapter(mDetails);
        mListView.setAdapter(mAdapter);
        ImageOptions.Builder builder = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.book_disable_cover);
        imageOptions = builder.build();
        // 下拉刷新监听器
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(OrderListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The page is reset before loadData(true), so the first page replaces the current
                // rows instead of being added after them.
                mCurrentPage = 0;
                loadData(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");

            }

            // 上拉监听器
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                mCurrentPage++;
                loadData(false);
            }
        });
        // The first load needs no clear because the list has just been created empty.
        loadData(false);
    }

    private void loadData(boolean clear) {
        mEmptyLayout.showLoading();
        String cTime = System.currentTimeMillis() + "";
        // The signature is the MD5 of the channel id, timestamp, page and page size joined by "|".
        // The same values go out as body parameters, so any change to one must be mirrored in the
        // other.
        String sign = MD5.md5(getResources().getString(R.string.suny_channel) + "|" + cTime + "|" + mCurrentPage + "|" + mPageRows);

        RequestParams params = new RequestParams("http://www.shop.example/applicationorder/v2/userorderlist.do");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("pageNo", mCurrentPage + "");
        params.addBodyParameter("pageSize", mPageRows + "");
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The reply body is encrypted and must be decrypted before Gson can read it. A
                    // failure in decryption or parsing falls to the catch below.
                    String s = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + s);
                    OrderBase info = new Gson().fromJson(s, new TypeToken<OrderBase>() {
                    }.getType());
                    // Error code 0 means success and 10 means the token has expired; any other
                    // code shows the server's message.
                    if (info.getErrorCode() == 0) {
                        if (TextUtils.isEmpty(mImageBase)) {
                            mImageBase = info.getImageBase();
                        }
                        List<Order> details = info.getOrders();
                        // An empty page shows the empty layout and rolls the page index back. Rows
                        // already shown are kept, even on a pull-down refresh.
                        if (details.size() == 0) {
                            mEmptyLayout.showEmpty();
                            if (mCurrentPage > 0) {
                                mCurrentPage--;
                            }
                            mListView.onRefreshComplete();
                        } else {
                            // Clearing happens only for a pull-down refresh. Other loads add the
                            // new page after the existing rows.
                            if (clear) {
                                mDetails.clear();
                            }
                            mDetails.addAll(details);
                            mAdapter.notifyDataSetChanged();
                            mListView.onRefreshComplete();
                        }
                    } else if (info.getErrorCode() == 10) {
                        // After the token is refreshed, onSuccess(LOADORDERS) reloads the current
                        // page.
                        mHelper.loginToken(LOADORDERS, OrderListActivity.this);
                    } else {
                        showToast(info.getErrorInfo());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures take the same path as network errors, so the error layout
                    // appears and the page index is rolled back.
                    onError(e, true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error layout's retry button is wired to mErrorClickListener, which reloads
                // the current page.
                mEmptyLayout.showError();
                if (mCurrentPage > 0) {
                    mCurrentPage--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the refresh animation always stops, even
                // on the branches above that stop it themselves.
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * 确认收货
     */
    private void confirm(final Order order) {
        // A null order, for example a replay before any row was tapped, is ignored without any
        // message.
        if (order != null) {
            String cTime = System.currentTimeMillis() + "";
            // The fields are signed in the order order id, timestamp, channel, which differs from
            // the order used by the list request.
            String sign = MD5.md5(order.getORDER_ID() + "|" + cTime + "|" + getResources().getString(R.string.suny_channel));

            RequestParams params = new RequestParams("http://www.shop.example/applicationorder/v2/userconfirmorder.do");
            params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
            params.addBodyParameter("cTime", cTime);
            params.addBodyParameter("orderid", order.getORDER_ID() + "");
            params.addBodyParameter("sign", sign);
            params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
            params.addHeader("Content-Type", "application/json;charset=UTF-8");
            Log.d(TAG, "loadData: url=" + params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        String s = BookUtils.decryptThreeDESECB(result);
                        Log.d(TAG, "onSuccess: +" + s);
                        Exchange base = new Gson().fromJson(s, new TypeToken<Exchange>() {
                        }.getType());
                        // Code 0 confirms the order and 10 refreshes the token. Codes 1 and 2 show
                        // the server text and 8 shows the repeat message; any other code is
                        // ignored.
                        switch (base.getErrorCode()) {
                            case 0:
                                // Status 4 is set locally so a redraw shows the received state
                                // without reloading. The stored row views are also switched at
                                // once.
                                order.setORDER_STATUS(4);
                                mAdapter.notifyDataSetChanged();
                                mConfirmView.setVisibility(View.GONE);
                                mUNCView.setVisibility(View.VISIBLE);
                                mUNCView.setText(getResources().getString(R.string.order_no_get));
                                // Broadcasts the "score_change" action so receivers elsewhere in
                                // the app can react to the confirmed order.
                                sendBroadcast(new Intent("score_change"));
                                showToast(getResources().getString(R.string.exhcange_success));
                                break;
                            case 10:
                                mHelper.loginToken(USERCONFIRMORDER, OrderListActivity.this);
                                break;
                            case 1:
                                showToast(base.getErrorInfo());
                                break;
                            case 2:
                                showToast(base.getErrorInfo());
                                break;
                            case 8:
                                showToast(getResources().getString(R.string.exhcange_repeat));
                                break;
                        }
                    } catch (Exception e) {
                        // Decryption or parse errors here are only printed; the user sees no
                        // toast.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    showToast(getResources().getString(R.string.error_message));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mEmptyLayout wraps the injected list view. It must exist before setData, because
        // loadData calls showLoading on it immediately.
        mEmptyLayout = new EmptyLayout(this, mListView);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        // Token refresh results are delivered to this activity's onSuccess, onError and
        // onTokenTimeOut.
        mHelper.setOnTokenListener(this);
        setData();
        initIndicator();
    }

    private void initIndicator() {
        // The (true, false) proxy targets the pull-down header; the (false, true) proxy below
        // targets the pull-up footer.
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

    class Adapter extends BaseAdapter {

        List<Order> list;

        public Adapter(List<Order> list) {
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
            // The position doubles as the id; the orders carry no stable id here.
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call. The status views therefore start at the
            // layout's default visibility, and each branch below only has to turn one on.
            View view = getLayoutInflater().inflate(R.layout.order_item, null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
            final Order order = list.get(position);
            holder.orderNo.setText(getResources().getString(R.string.order_no) + order.getORDER_TRADE_NO());
            // For a bill of 120 the text is "价格: ￥120积分", which is 10 characters long. The span
            // covers indexes 3 to 10, colouring everything after the colon.
            SpannableString msp = new SpannableString("价格: ￥" + order.getORDER_PRODUCT_BILL() + "积分");
            msp.setSpan(new ForegroundColorSpan(0xFFFF1E1E), 3, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.name.setText(order.getPRODUCT_NAME());
            holder.price.setText(msp);
            // Status 1 (awaiting confirmation) shows the confirm area, 3 shows the success label,
            // and 4 shows the received text. Any other status leaves these views at their
            // defaults.
            if (order.getORDER_STATUS() == 1) {
                holder.userNotConfirm.setVisibility(View.VISIBLE);
                holder.userNotConfirm.setText(getResources().getString(R.string.not_confirm));
                holder.confirm_layout.setVisibility(View.VISIBLE);
            } else if (order.getORDER_STATUS() == 3) {
                holder.succes.setVisibility(View.VISIBLE);
            } else if (order.getORDER_STATUS() == 4) {
                holder.userNotConfirm.setVisibility(View.VISIBLE);
                holder.userNotConfirm.setText(getResources().getString(R.string.order_no_get));
            }
            // The cover URL is the image base plus the order's image path; if loading fails, the
            // failure drawable from imageOptions is shown.
            x.image().bind(holder.cover, mImageBase + order.getP_IMAGE(), imageOptions, null);
            holder.time.setText(getResources().getString(R.string.order_time) + order.getORDER_CREATE_TIME());
            holder.address.setText(order.getSHOP_ADDRESS());
            // These finals let the click listener hand this row's own views to the activity
            // fields.
            final View conView = holder.confirm_layout;
            final TextView stView = holder.succes;
            final TextView unc = holder.userNotConfirm;
            holder.confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order and views are stored in fields rather than passed along, so a
                    // replay after token refresh or login can reach the same order and row.
                    mOder = order;
                    mConfirmView = conView;
                    mStateView = stView;
                    mUNCView = unc;
                    confirm(mOder);
                }
            });

            return view;
        }
    }

    /**
     * The fields are filled by xUtils from the row view given to the constructor, matched by the
     * view ids in the annotations.
     */
    class ViewHolder {
        @ViewInject(R.id.order_no)
        private TextView orderNo;

        @ViewInject(R.id.cover)
        private ImageView cover;

        @ViewInject(R.id.order_name)
        private TextView name;

        @ViewInject(R.id.order_price)
        private TextView price;

        @ViewInject(R.id.confirm)
        private TextView confirm;

        @ViewInject(R.id.order_time)
        private TextView time;

        @ViewInject(R.id.shop_address)
        private TextView address;

        @ViewInject(R.id.order_confirm_layout)
        private View confirm_layout;

        @ViewInject(R.id.order_state)
        private TextView succes;

        @ViewInject(R.id.user_not_confirm)
        private TextView userNotConfirm;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * The retry button loads the current page again without clearing the list.
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData(false);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login result is ignored when there is no data intent or the result is LOGIN_FAIL.
        if (data != null && resultCode != LoginActivity.LOGIN_FAIL) {
            if (requestCode == LOADORDERS) {
                // Clearing only on page 0 makes a first-page reload replace the rows; a later page
                // is added after them.
                loadData(mCurrentPage == 0);
            } else {
                confirm(mOder);
            }
        }
    }

    @Override
    public void onSuccess(int type) {
        if (type == LOADORDERS) {
            loadData(mCurrentPage == 0);
        } else {
            // Any type other than LOADORDERS replays the confirmation for the order saved in
            // mOder.
            confirm(mOder);
        }
    }

    @Override
    public void onError() {
    }

    @Override
    public void onTokenTimeOut(int type) {
        // Passes the request type on to the login screen, so that onActivityResult can retry the
        // request that failed.
        gotoLogin(this, type);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
