package com.renvevik.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.renvevik.android.http.TokenHelper;

import org.xutils.x;

/**
 * 所有界面的基类：注入 xUtils 的视图与事件，持有 token 帮助类
 */
public class BaseActivity extends AppCompatActivity {

    public TokenHelper mHelper = TokenHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    /** 打开登录界面，登录结果回到 onActivityResult(requestCode) */
    public void gotoLogin(Activity act, int requestCode) {
        act.startActivityForResult(new Intent(act, LoginActivity.class), requestCode);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
