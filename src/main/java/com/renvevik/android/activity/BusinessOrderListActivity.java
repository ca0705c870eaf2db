/*
 * Shows a seller's orders in a pull-to-refresh list, loaded page by page from a signed endpoint
 * whose responses are 3DES-decrypted, and lets the seller confirm single orders. Pulling down
 * resets to page 0 and replaces the list; pulling up moves to the next page and appends to it. An
 * empty page or a failure steps the page counter back. An errorCode of 10 from either request
 * hands off to the token helper with LOADORDERS or BUSINESSCONFIRMORDER. The helper's onSuccess,
 * or the login screen's result, then reruns the matching request. A confirm tap stores the order
 * and its row views in fields that the confirm response updates.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.renvevik.android.entry.Exchange;
import com.renvevik.android.entry.Order;
import com.renvevik.android.entry.OrderBase;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.widget.EmptyLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_business_order)
public class BusinessOrderListActivity extends BaseActivity implements TokenHelper.OnTokenListener {

    private static final String TAG = "BusinessOrder";
    /**
     * Request codes passed to the token helper and the login screen to say which request to repeat
     * afterwards.
     */
    private static final int LOADORDERS = 10;
    private static final int BUSINESSCONFIRMORDER = 11;

    private List<Order> mDetails;

    @ViewInject(R.id.voice_listview)
    private PullToRefreshListView mListView;

    @ViewInject(R.id.title_tv)
    private TextView mTitleView;

    private EmptyLayout mEmptyLayout;

    private Adapter mAdapter;

    /**
     * Zero-based page index sent as pageNo; moved by the pull gestures and rolled back when a page
     * brings nothing or fails.
     */
    private int mCurrentPage = 0;

    /**
     * Page size sent as pageSize; also part of the list signature.
     */
    private int mPageRows = 50;

    @Event(R.id.back)
    private void back(View view) throws Exception {
        finish();
    }

    /**
     * Retrying from the error layout reloads the current page without clearing the rows already
     * shown.
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData(false);
        }
    };

    /**
     * The adapter wraps mDetails itself, so later loads only change that list and call
     * notifyDataSetChanged.
     */
    private void setData() {
        mDetails = new ArrayList<Order>();
        mAdapter = new Adapter(mDetails);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(BusinessOrderListActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils
                                .FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to page 0 with clear=true replaces the whole list with the first page.
                mCurrentPage = 0;
                loadData(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // Example: with page 0 shown, a pull up requests page 1 and appends its rows.
                mCurrentPage++;
                loadData(false);
            }
        });
        loadData(false);
    }

    private void loadData(final boolean clear) {
        mEmptyLayout.showLoading();
        String cTime = "" + System.currentTimeMillis();
        // The signature is the MD5 of channel id, time, page and page size joined by "|", matching
        // the body parameters; for example channel c, time 1000, page 2 and size 50 sign
        // "c|1000|2|50".
        String sign = MD5.md5(getResources().getString(R.string.suny_channel) + "|" + cTime + "|" +
                mCurrentPage + "|" + mPageRows);
        RequestParams params = new RequestParams("http://www.app-server.example/applicationorder/v2/salerorderlist.do");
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
            public void onSuccess(String s) {
                try {
                    String result = BookUtils.decryptThreeDESECB(s);
                    Log.d(TAG, "onSuccess: +" + result);
                    Gson gson = new Gson();
                    Type type = new TypeToken<OrderBase>() {
                    }.getType();
                    OrderBase info = gson.fromJson(result, type);
                    // errorCode 0 updates the list, 10 starts token renewal with LOADORDERS, and
                    // any other code shows the server's errorInfo.
                    if (info.getErrorCode() == 0) {
                        List<Order> details = info.getOrders();
                        // An empty page shows the empty layout and undoes the pull-up step. For
                        // example, if page 3 comes back empty the counter returns to 2, so the
                        // next pull up asks for page 3 again.
                        if (details.size() == 0) {
                            mEmptyLayout.showEmpty();
                            if (mCurrentPage > 0) {
                                mCurrentPage--;
                            }
                            mListView.onRefreshComplete();
                        } else {
                            // Rows are cleared only for a pull down or a reload of page 0, so
                            // pull-up pages are added after the rows already shown.
                            if (clear) {
                                mDetails.clear();
                            }
                            mDetails.addAll(details);
                            mAdapter.notifyDataSetChanged();
                            mListView.onRefreshComplete();
                        }
                    } else if (info.getErrorCode() == 10) {
                        mHelper.loginToken(LOADORDERS, BusinessOrderListActivity.this);
                    } else {
                        showToast(info.getErrorInfo());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Decryption or parsing failures take the same path as network errors: the
                    // error layout and the page rollback.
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
                // Ends the refresh animation after every outcome, including the token and
                // error-code paths, which do not call onRefreshComplete themselves.
                mListView.onRefreshComplete();
            }
        });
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
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh instead of reusing convertView, so all three status views
            // start in their layout state and the status check below shows at most one.
            View view = getLayoutInflater().inflate(R.layout.order_item, null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
            final Order order = list.get(position);
            holder.orderNo.setText(getResources().getString(R.string.order_no) + order.getORDER_TRADE_NO());
            SpannableString msp = new SpannableString("价格: ￥" + order.getORDER_PRODUCT_BILL()+"积分");
            // Colour 0xffff1e1e covers the text from index 3 to the end of the price string, which
            // includes the amount and the suffix.
            msp.setSpan(new ForegroundColorSpan(0xffff1e1e), 3, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.name.setText(order.getPRODUCT_NAME());
            holder.price.setText(msp);
            // Status 1 shows the userNotConfirm label, 3 the state label and 4 the confirm area;
            // any other status shows none of them.
            if (order.getORDER_STATUS() == 1) {
                holder.userNotConfirm.setVisibility(View.VISIBLE);
            } else if (order.getORDER_STATUS() == 3) {
                holder.succes.setVisibility(View.VISIBLE);
            } else if (order.getORDER_STATUS() == 4) {
                holder.confirm_layout.setVisibility(View.VISIBLE);
            }
            holder.time.setText(getResources().getString(R.string.order_time) + order.getORDER_CREATE_TIME());
            final View conView = holder.confirm_layout;
            final TextView stView = holder.succes;
            final TextView unc = holder.userNotConfirm;
            // The tap stores the order and this row's views in activity fields before sending,
            // because the response handler and any retry after login read those fields, not the
            // row.
            holder.confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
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

    class ViewHolder {

        @ViewInject(R.id.order_no)
        private TextView orderNo;
        @ViewInject(R.id.order_name)
        private TextView name;
        @ViewInject(R.id.order_price)
        private TextView price;
        @ViewInject(R.id.order_time)
        private TextView time;
        @ViewInject(R.id.confirm)
        private TextView confirm;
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EmptyLayout wraps the injected list view and must exist before setData starts the first
        // load, which calls showLoading.
        mEmptyLayout = new EmptyLayout(this, mListView);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        // Registered before any request, so a token renewal started by errorCode 10 reports back
        // to this activity.
        mHelper.setOnTokenListener(this);
        setData();
        initIndicator();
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
     * Order and row views from the latest confirm tap; the confirm response and the retry after
     * login act on these.
     */
    private Order mOder;
    private View mConfirmView;
    private TextView mUNCView;
    private TextView mStateView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A retry happens only when the login screen returns data and a result other than
        // LOGIN_FAIL. LOADORDERS reloads the list, clearing it only on page 0; any other code
        // confirms the stored order again.
        if (null != data && resultCode != LoginActivity.LOGIN_FAIL) {
            if (requestCode == LOADORDERS) {
                loadData(mCurrentPage == 0);
            } else {
                confirm(mOder);
            }
        }
    }

    private void confirm(Order order) {
        if (order != null) {
            String cTime = "" + System.currentTimeMillis();
            // The confirm signature is the MD5 of the order id and the time joined by "|"; for
            // example, id 7 at time 1000 signs "7|1000".
            String sign = MD5.md5(order.getORDER_ID() + "|" + cTime);
            RequestParams params = new RequestParams(
                    "http://www.app-server.example/applicationorder" + "/v2/salerconfirmorder.do");
            params.addBodyParameter("cTime", cTime);
            params.addBodyParameter("orderid", order.getORDER_ID() + "");
            params.addBodyParameter("sign", sign);
            params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
            params.addHeader("Content-Type", "application/json;charset=UTF-8");
            Log.d(TAG, "loadData: url=" + params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        String result = BookUtils.decryptThreeDESECB(s);
                        Log.d(TAG, "onSuccess: +" + result);
                        Gson gson = new Gson();
                        Type type = new TypeToken<Exchange>() {
                        }.getType();
                        Exchange base = gson.fromJson(result, type);
                        // Code 0 sets the order to status 3, replaces the row's confirm area with
                        // the state label and broadcasts "score_change". Codes 1 and 2 show the
                        // server message, 8 shows the exhcange_repeat string and 10 starts token
                        // renewal. Other codes do nothing.
                        switch (base.getErrorCode()) {
                            case 0:
                                order.setORDER_STATUS(3);
                                mAdapter.notifyDataSetChanged();
                                mConfirmView.setVisibility(View.GONE);
                                mStateView.setVisibility(View.VISIBLE);
                                mUNCView.setVisibility(View.GONE);
                                sendBroadcast(new Intent("score_change"));
                                showToast(base.getErrorInfo());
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
                            case 10:
                                mHelper.loginToken(BUSINESSCONFIRMORDER, BusinessOrderListActivity.this);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onError(Throwable throwable, boolean b) {
                    // A network failure only shows a generic error toast, and the order and its
                    // row stay as they were.
                    showToast(getResources().getString(R.string.error_message));
                }

                @Override
                public void onCancelled(CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    @Override
    public void onSuccess(int type) {
        if (type == LOADORDERS) {
            loadData(mCurrentPage == 0);
        } else {
            confirm(mOder);
        }
    }

    @Override
    public void onTokenTimeOut(int type) {
        // When renewal times out, the login screen opens with the same type as its request code,
        // and onActivityResult uses it to choose what to repeat.
        gotoLogin(BusinessOrderListActivity.this, type);
    }

    @Override
    public void onError() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
