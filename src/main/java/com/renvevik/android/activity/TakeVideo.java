package com.renvevik.android.activity;

import android.provider.MediaStore;

/**
 * 用系统相机录像，视频存到书籍数据目录的 takePhoto/ 下；成功时把文件路径放在 "result_path" 里返回
 */
public class TakeVideo extends TakePhoto {

    @Override
    protected String captureAction() {
        return MediaStore.ACTION_VIDEO_CAPTURE;
    }

    @Override
    protected String fileSuffix() {
        return ".mp4";
    }
}
