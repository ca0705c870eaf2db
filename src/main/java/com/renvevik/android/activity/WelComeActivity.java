/*
 * Runs a splash screen that fetches a list of ads, shows them in a banner with a skip button, and
 * then opens MainActivity. The ad response is decrypted, saved to a cache file named by the MD5 of
 * the request, and parsed by readJson; on a network error the last saved copy is parsed instead.
 * Each outcome posts message 0 to the handler after a delay: 8000 ms from onCreate as a fallback,
 * 2000 ms after failures or an empty list, or a time based on the ad count. Whichever message
 * arrives first runs startMain, which finishes and clears the rest, and the skip button does the
 * same at once.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.R;
import com.renvevik.android.adgallery.ui.ADHolderView;
import com.renvevik.android.adgallery.ui.CBViewHolderCreator;
import com.renvevik.android.adgallery.ui.ConvenientBanner;
import com.renvevik.android.entry.AdBase;
import com.renvevik.android.entry.AdContent;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MyFileUtils;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_welcom)
public class WelComeActivity extends BaseActivity {
    private static final String TAG = "WelComeActivity";
    /**
     * Replaced by the imageBase value of each successfully parsed response, for the rest of the
     * process.
     */
    public static String AD_BASE_URL = "http://static.publisher.example/advertisement/";
    @ViewInject(R.id.convenientBanner)
    private ConvenientBanner mConvenientBanner;
    @ViewInject(R.id.skip)
    private Button skip;
    /**
     * 广告页停留时间
     */
    private static final long DURING = 2000;
    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, whatever its what value, leads to startMain.
            startMain();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAds();
        // Fallback start after 2000 * 4 = 8000 ms in case no other outcome schedules an earlier
        // one.
        mHanlder.sendEmptyMessageDelayed(0, DURING * 4);
    }

    private void loadAds() {
        RequestParams params = new RequestParams("http://www.publisher.example/appupdate/v2/advertisement.do");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("type", "1");
        Log.d(TAG, "loadBook: url=" + params.toString());
        // Requests with the same parameters map to the same cache file, so onError can read back
        // what the last onSuccess saved.
        final String path = MD5.md5(params.toString());

        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String json;
                try {
                    // A decryption or save failure lands in the catch below, which starts
                    // MainActivity after DURING.
                    json = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + json);
                    MyFileUtils.saveFile(dir, path, json);
                    readJson(json);

                } catch (Exception e) {
                    mHanlder.sendEmptyMessageDelayed(0, DURING);
                    e.printStackTrace();
                }


            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d(TAG, "onError: ex=" + ex.getMessage());
                // Parses the last cached copy from an earlier successful request; if that text
                // does not yield a usable AdBase, readJson schedules the start after DURING.
                String result = MyFileUtils.file2String(dir + File.separator + path);
                readJson(result);

            }

            @Override
            public void onCancelled(CancelledException cex) {
                mHanlder.sendEmptyMessageDelayed(0, DURING);
                Log.d(TAG, "onCancelled: cex=" + cex.getMessage());
            }

            @Override
            public void onFinished() {
                Log.d(TAG, "onFinished: ");

            }
        });
    }

    private void readJson(String result) {
        AdBase info = null;
        try {
            info = new Gson().fromJson(result, new TypeToken<AdBase>() {
            }.getType());
        } catch (Exception e) {
            mHanlder.sendEmptyMessageDelayed(0, DURING);
        }
        // A non-zero error code is treated the same as a missing response.
        if (null == info || info.getErrorCode() != 0) {
            mHanlder.sendEmptyMessageDelayed(0, DURING);
            return;
        }
        AD_BASE_URL = info.getImageBase();
        List<AdContent> list = info.getAds();
        if (!list.isEmpty()) {
            setAD(list);
            skip.setVisibility(View.VISIBLE);
        } else {
            skip.setVisibility(View.GONE);
            mHanlder.sendEmptyMessageDelayed(0, DURING);
        }

    }


    @Event(R.id.skip)
    private void skip(View v) {
        // Drops the pending start messages before starting now, so MainActivity is not started
        // again later.
        mHanlder.removeMessages(0);
        startMain();
    }

    private void setAD(List<AdContent> list) {
        mConvenientBanner.setPages(
                new CBViewHolderCreator<ADHolderView>() {
                    @Override
                    public ADHolderView createHolder() {
                        return new ADHolderView();
                    }
                }, list)
                        //设置翻页的效果，不需要翻页效果可用不设
                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
        // For example, 3 ads give 2000 * 3 - 800 = 5200 ms, and 1 ad gives 1200 ms, both earlier
        // than the 8000 ms fallback that is still pending.
        mHanlder.sendEmptyMessageDelayed(0, DURING * list.size() - 800);
    }

    private void startMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        // Clears the 8000 ms fallback and any other pending start, so no message can start
        // MainActivity a second time.
        mHanlder.removeMessages(0);
    }

    //开始自动翻页
    @Override
    public void onResume() {
        super.onResume();
        if (mConvenientBanner != null) {
            // Turns the banner every DURING ms, matching the per-ad time used for the start delay
            // in setAD.
            mConvenientBanner.startTurning(DURING);
        }

    }

}
