package com.renvevik.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.renvevik.android.utils.SDCardUtils;

import java.io.File;

/**
 * 用系统相机拍照，照片存到书籍数据目录的 takePhoto/ 下；成功时把文件路径放在 "result_path" 里返回
 */
public class TakePhoto extends Activity {

    public static final String RESULT_PATH = "result_path";
    private static final int REQUEST_CAPTURE = 1;

    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPath = savedInstanceState.getString(RESULT_PATH);
            return;
        }
        File dir = new File(SDCardUtils.getBookDatapath() + "takePhoto/");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + fileSuffix());
        mPath = file.getAbsolutePath();
        Intent intent = new Intent(captureAction());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    protected String captureAction() {
        return MediaStore.ACTION_IMAGE_CAPTURE;
    }

    protected String fileSuffix() {
        return ".jpg";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(RESULT_PATH, mPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Intent result = new Intent();
            result.putExtra(RESULT_PATH, mPath);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
