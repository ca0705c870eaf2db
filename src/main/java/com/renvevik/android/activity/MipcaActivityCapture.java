package com.renvevik.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 扫描二维码：交给扫码程序（zxing 的 SCAN 意图）用相机扫描，扫到的文字放在 "result" 里返回；
 * 没有结果时停在这个界面，按返回键离开
 */
public class MipcaActivityCapture extends Activity {

    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private static final int REQUEST_SCAN = 1;

    private TextView mTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTipView = new TextView(this);
        mTipView.setGravity(Gravity.CENTER);
        mTipView.setBackgroundColor(Color.BLACK);
        mTipView.setTextColor(Color.WHITE);
        mTipView.setTextSize(18);
        mTipView.setText("将二维码放入框内，即可自动扫描");
        setContentView(mTipView);
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(ACTION_SCAN), REQUEST_SCAN);
            } catch (ActivityNotFoundException e) {
                mTipView.setText("没有找到可以扫描二维码的程序");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            Intent result = new Intent();
            result.putExtra("result", data.getStringExtra("SCAN_RESULT"));
            setResult(RESULT_OK, result);
            finish();
        } else {
            mTipView.setText("没有扫描到二维码，按返回键退出");
        }
    }
}
