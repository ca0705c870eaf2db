package com.renvevik.android.utils;

import org.xutils.x;

import java.io.File;

/**
 * 应用数据目录：下载的书包、录音、拍照和头像都保存在这里
 */
public class SDCardUtils {

    private static final String BOOK_DIR = "book";

    /** 返回书籍数据目录(以 "/" 结尾)，不存在时创建；外部存储不可用时使用内部存储 */
    public static String getBookDatapath() {
        File root = x.app().getExternalFilesDir(null);
        if (root == null) {
            root = x.app().getFilesDir();
        }
        File dir = new File(root, BOOK_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
