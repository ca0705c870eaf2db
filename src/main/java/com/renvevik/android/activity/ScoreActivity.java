/*
 * Shows the signed-in user's score balance and lets them spend score, enter an invite code, and
 * open related screens. On create, an empty cached token sends the user to login; otherwise
 * loadTotalScore runs. A successful load calls checkShare, which sets mIsShared and the shared
 * label. Each request signs a timestamp with MD5, decrypts the reply with BookUtils and parses it
 * with Gson. Error code 10 asks mHelper for a new token under a type constant, and onSuccess(int)
 * repeats the matching request, through mRetry for the share-code and spend requests. A
 * SCORE_CHANGE broadcast reloads the balance.
 */
package com.renvevik.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.entry.ErrorCode;
import com.renvevik.android.entry.LoginBase;
import com.renvevik.android.entry.TotalScore;
import com.renvevik.android.entry.TotalScoreBase;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.SPUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * description：available score
 */
@ContentView(R.layout.activity_score)
public class ScoreActivity extends BaseActivity implements TokenHelper.OnTokenListener {
    /**
     * Request types passed to mHelper.loginToken and handed back to onSuccess(int), which uses
     * them to pick the request to repeat once the token is refreshed.
     */
    private static final int LOADTOTALSCORE = 0;
    private static final String TAG = "ScoreActivity";
    private static final int CHECKSHARE = 1;
    private static final int ADDSHARECODE = 2;
    private static final int USESCORE = 3;
    /**
     * Broadcast action; any sender of it makes ScoreReceiver reload the balance while this
     * activity is registered.
     */
    public static final String SCORE_CHANGE = "score_change";
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    @ViewInject(R.id.score)
    private TextView mScoreView;
    @ViewInject(R.id.order_business)
    private View mBusinessView;
    @ViewInject(R.id.shared)
    private TextView mSharedView;
    /**
     * Set only by checkShare: true on server code 0, false on code 1. It starts false, so the
     * invite-code dialog stays available until checkShare reports 0.
     */
    private boolean mIsShared;
    private ScoreReceiver mScoreReceiver;
    /**
     * Time of the previous long press on the store entry, in milliseconds; 0 means no press yet.
     */
    private long lastLongPressTime;
    private int longPressCount;
    /**
     * Request to resend after a token refresh, set by addShareCode or useScore just before they
     * call loginToken.
     */
    private Runnable mRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before any request starts, so token results from code-10
        // replies come back to this activity.
        mHelper.setOnTokenListener(this);
        findViewById(R.id.score_store).setOnLongClickListener(this::showBusiness);
        // An empty cached token means nobody is signed in; the login result comes back through
        // onActivityResult.
        if (TextUtils.isEmpty(SPUtils.get(x.app(), AppContext.CACHE_TOKEN_NAME, "").toString())) {
            gotoLogin(this, LoginActivity.LOGIN_ACTION);
        } else {
            loadTotalScore();
        }
        // Registered on each create and unregistered in onDestroy, so the receiver's lifetime
        // matches the activity's.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SCORE_CHANGE);
        mScoreReceiver = new ScoreReceiver();
        registerReceiver(mScoreReceiver, intentFilter);
    }

    /**
     * Asks the server whether this user already has a share recorded and updates mIsShared and the
     * label to match.
     */
    private void checkShare() {
        String cTime = System.currentTimeMillis() + "";
        // The sign is the MD5 of channel id, "|" and timestamp; the same timestamp is sent as
        // cTime so the server can rebuild the sign.
        String sign = MD5.md5(getResources().getString(R.string.suny_channel) + "|" + cTime);
        RequestParams params = new RequestParams("http://www.appserver.example/applicationuser/v2/checkFix.do");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The body is decrypted before parsing; a decrypt or parse failure falls into
                    // the catch and leaves the view as it was.
                    String s = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + s);
                    Gson gson = new Gson();
                    LoginBase login = gson.fromJson(s, new TypeToken<LoginBase>() {
                    }.getType());
                    // Code 0 shows the label and code 1 hides it; any other code except 10 leaves
                    // both state and view unchanged.
                    if (login.getErrorCode() == 0) {
                        mIsShared = true;
                        mSharedView.setVisibility(View.VISIBLE);
                    } else if (login.getErrorCode() == 1) {
                        mIsShared = false;
                        mSharedView.setVisibility(View.GONE);
                    } else if (login.getErrorCode() == 10) {
                        // No mRetry is needed here, because onSuccess maps CHECKSHARE straight
                        // back to checkShare.
                        mHelper.loginToken(CHECKSHARE, ScoreActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
     * back to mine or to login activity
     */
    @Event(R.id.back_btn)
    private void back(View view) throws Exception {
        finish();
    }

    @Event(R.id.userGold)
    private void userGold(View view) throws Exception {
    }

    /**
     * intent to the score activity,exchange book for use score
     */
    @Event(R.id.score_store)
    private void scoreStore(View view) throws Exception {
        Intent intent = new Intent(this, ScoreStoreActivity.class);
        startActivity(intent);
    }

    /**
     * shows the business order entry after three quick long presses
     * (set in onCreate: xUtils' @Event proxy also answers onLongClickUseDefaultHapticFeedback, so each press counted twice)
     */
    private boolean showBusiness(View view) {
        long time = System.currentTimeMillis();
        // Seeds the time on the first press, so that press falls within the window and counts.
        if (lastLongPressTime == 0){
            lastLongPressTime = time;
        }
        // Presses at 0, 400 and 900 ms give counts 1, 2 and 3, which shows the entry. A press more
        // than 1000 ms after the previous one adds nothing but keeps the count, which is reset
        // only in onRestart.
        if (time - lastLongPressTime <= 1000){
            longPressCount++;
        }
        if (longPressCount>=3){
            mBusinessView.setVisibility(View.VISIBLE);
        }
        lastLongPressTime = time;
        // Returning true consumes the long press, so no click is delivered to scoreStore for the
        // same touch.
        return true;
    }

    /**
     * intent to the order activity, show order list
     */
    @Event(R.id.order_view)
    private void orderList(View view) throws Exception {
        Intent intent = new Intent(this, OrderListActivity.class);
        startActivity(intent);
    }

    @Event(R.id.order_business)
    private void orderBusiness(View view) throws Exception {
        Intent intent = new Intent(this, BusinessOrderListActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen hides the business entry again and clears the count;
        // lastLongPressTime is kept.
        longPressCount = 0;
        mBusinessView.setVisibility(View.GONE);
    }

    /**
     * get the str whether is number
     *
     * @param str
     * @return
     */
    public boolean isNumeric(String str) {
        boolean isMatch = false;
        if (!TextUtils.isEmpty(str)) {
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(str);
            if (isNum.matches()) {
                isMatch = true;
            }
        }
        return isMatch;
    }

    /**
     * input gold of cost
     */
    @Event(R.id.inputGold)
    private void inputGold(View view) throws Exception {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.input_score_view, null);
        final EditText scoreET = (EditText) layout.findViewById(R.id.score_et);
        final EditText markET = (EditText) layout.findViewById(R.id.mark_et);
        new AlertDialog.Builder(this).setView(layout).setTitle(R.string.title_cosume)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String score = scoreET.getText().toString().trim();
                        String remark = markET.getText().toString().trim();
                        if (TextUtils.isEmpty(remark)) {
                            remark = "消费";
                        }
                        // At most nine digits keeps the value at 999,999,999 or less, below the
                        // int maximum, so Integer.valueOf cannot overflow.
                        if (isNumeric(score) && score.length() <= 9) {
                            // Integer division rounds down to a multiple of 100, with 100 as the
                            // minimum: 250 gives 200, 99 gives 0 and then 100, and 0 gives 100.
                            int num = Integer.valueOf(score) / 100 * 100;
                            if (num < 100) {
                                num = 100;
                            }
                            // The dialog is passed along so useScore can dismiss it once the
                            // server replies, and again on a retry.
                            useScore(String.valueOf(num), remark, dialog);
                        } else {
                            Toast.makeText(ScoreActivity.this, getResources().getString(R.string.input_score), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Event(R.id.detail)
    private void detail(View view) throws Exception {
        startActivity(new Intent(this, ScoreDetailActivity.class));
    }

    /**
     * get gold from other
     */
    @Event(R.id.share)
    private void share(View view) throws Exception {
        Intent intent = new Intent(this, SharedActivity.class);
        startActivity(intent);
    }

    @Event(R.id.goid)
    private void codeGold(View view) throws Exception {
        // Once checkShare has reported a share, tapping this does nothing.
        if (!mIsShared) {
            View v = LayoutInflater.from(this).inflate(R.layout.book_link_dialog_layout, null);
            final EditText editText = (EditText) v.findViewById(R.id.edit_txt);
            android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).setView(v).create();
            v.findViewById(R.id.txt_confirm).setOnClickListener(r -> {
                String code = editText.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast(getResources().getString(R.string.input_shared_code));
                } else {
                    addShareCode(code, dialog);
                }
                // The dialog closes after every confirm tap, whether the code was empty or a
                // request was sent; the request keeps running after it closes.
                dialog.dismiss();
            });
            v.findViewById(R.id.txt_cancel).setOnClickListener(v1 -> dialog.dismiss());
            editText.setHint("请输入邀请码");
            editText.setTextColor(getResources().getColor(R.color.general_text_gray_color));
            editText.requestFocus();
            dialog.show();
        }
    }

    /**
     * Sends an invite code to the server and reports the outcome with a toast.
     */
    private void addShareCode(String code, DialogInterface dialog) {
        String cTime = System.currentTimeMillis() + "";
        // The sign order here is code, time, then channel, unlike the other requests, which start
        // with the channel.
        String sign = MD5.md5(code + "|" + cTime + "|" + getResources().getString(R.string.suny_channel));
        RequestParams params = new RequestParams("http://www.appserver.example/applicationuser/v2/addUserShareCode.do");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("sharedCode", code);
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String s = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + s);
                    Gson gson = new Gson();
                    ErrorCode errorCode = gson.fromJson(s, new TypeToken<ErrorCode>() {
                    }.getType());
                    // Code 4 shows the server's errorInfo, code 0 shows the success text, and code
                    // 10 refreshes the token; any other code only dismisses the dialog.
                    if (errorCode.getErrorCode() == 4) {
                        showToast(errorCode.getErrorInfo());
                    } else if (errorCode.getErrorCode() == 0) {
                        showToast(getResources().getString(R.string.share_success));
                    } else if (errorCode.getErrorCode() == 10) {
                        // Captures the same code and dialog, so the retry resends exactly what the
                        // user entered.
                        mRetry = () -> addShareCode(code, dialog);
                        mHelper.loginToken(ADDSHARECODE, ScoreActivity.this);
                    } else {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast(getResources().getString(R.string.error_message));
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
     * Spends the given score (already rounded by inputGold) with the remark as its detail, then
     * reloads the balance on success.
     */
    private void useScore(String score, String remark, DialogInterface dialog) {
        String cTime = System.currentTimeMillis() + "";
        // The sign covers channel, time and the score amount in that order.
        String sign = MD5.md5(getResources().getString(R.string.suny_channel) + "|" + cTime + "|" + score);
        RequestParams params = new RequestParams("http://www.appserver.example/applicationuser/v2/userUseScore.do");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("score", score);
        params.addBodyParameter("detail", remark);
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String s = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + s);
                    Gson gson = new Gson();
                    ErrorCode errorCode = gson.fromJson(s, new TypeToken<ErrorCode>() {
                    }.getType());
                    // The server's errorInfo is shown for any code except 0, 9 and 10; codes 9 and
                    // 10 produce no message here.
                    if (errorCode.getErrorCode() != 10 && errorCode.getErrorCode() != 9 && errorCode.getErrorCode() != 0) {
                        showToast(errorCode.getErrorInfo());
                    }
                    // The dialog is dismissed for every parsed reply, before any retry starts.
                    dialog.dismiss();
                    if (errorCode.getErrorCode() == 10) {
                        // The retry keeps the same score, remark and dialog, so the spend is
                        // resent unchanged after the token refresh.
                        mRetry = () -> useScore(score, remark, dialog);
                        mHelper.loginToken(USESCORE, ScoreActivity.this);
                    }
                    if (errorCode.getErrorCode() == 0) {
                        showToast(getResources().getString(R.string.consume_success));
                        // Reloading after a successful spend shows the new balance and refreshes
                        // the shared state through checkShare.
                        loadTotalScore();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast(getResources().getString(R.string.nonetwork_message));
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
     * Fetches the balance; it runs on create, after login, after a spend, after a token refresh
     * and on each SCORE_CHANGE broadcast.
     */
    private void loadTotalScore() {
        String cTime = System.currentTimeMillis() + "";
        String sign = MD5.md5(getResources().getString(R.string.suny_channel) + "|" + cTime);
        RequestParams params = new RequestParams("http://www.appserver.example/applicationuser/v2/loadUserScore.do");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String s = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + s);
                    Gson gson = new Gson();
                    TotalScoreBase totalScoreBase = gson.fromJson(s, new TypeToken<TotalScoreBase>() {
                    }.getType());
                    if (totalScoreBase.getErrorCode() == 0) {
                        // checkShare runs only after a successful load, so the shared state is
                        // refreshed each time the balance is.
                        checkShare();
                        TotalScore totalScore = totalScoreBase.getAll();
                        // Appending "" turns the number into text; setText with a bare int would
                        // be read as a string resource id.
                        mScoreView.setText(totalScore.getALLSCORRE() + "");
                    } else if (totalScoreBase.getErrorCode() == 10) {
                        // With LOADTOTALSCORE, onSuccess calls this method again once a new token
                        // arrives.
                        mHelper.loginToken(LOADTOTALSCORE, ScoreActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast(getResources().getString(R.string.nonetwork_message));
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent is ignored; resultCode is compared with LoginActivity's own
        // constants, not the standard result codes.
        if (data != null) {
            if (resultCode == LoginActivity.LOGIN_ACTION) {
                loadTotalScore();
            } else if (resultCode == LoginActivity.LOGIN_FAIL) {
                finish();
            }
        }
    }

    @Override
    public void onSuccess(int type) {
        switch (type) {
            case LOADTOTALSCORE:
                loadTotalScore();
                break;
            case CHECKSHARE:
                checkShare();
                break;
            case ADDSHARECODE:
            case USESCORE:
                // Both paths set mRetry just before calling loginToken, so it holds the request
                // that received code 10.
                mRetry.run();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTokenTimeOut(int type) {
        // Whatever the request type, a token timeout sends the user to login, and onActivityResult
        // reloads the balance when login succeeds.
        gotoLogin(this, LoginActivity.LOGIN_ACTION);
    }

    @Override
    public void onError() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mScoreReceiver);
    }

    /**
     * Reacts to SCORE_CHANGE by reloading the balance; it carries no data of its own.
     */
    class ScoreReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadTotalScore();
        }
    }
}
