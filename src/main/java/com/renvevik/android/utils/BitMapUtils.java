package com.renvevik.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片工具：解码尺寸、缩略图、缩放、保存，以及把 Uri 转成文件路径
 */
public class BitMapUtils {

    /**
     * 计算书页图片的解码宽高 {width, height}：本地文件取图片自身尺寸；
     * 无法读取尺寸时(例如网络地址)取屏幕尺寸
     */
    public static int[] getDecodeSize(String path) {
        BitmapFactory.Options options = decodeBounds(path);
        if (options.outWidth > 0 && options.outHeight > 0) {
            return new int[]{options.outWidth, options.outHeight};
        }
        DisplayMetrics dm = x.app().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** 把文件或媒体库的 Uri 转成本地文件路径，查不到时返回 null */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    /** 生成 width x height 的缩略图(居中裁剪)，图片无法解码时返回 null */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        Bitmap bitmap = decodeSampled(path, width, height);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** 按比例缩放图片，使其刚好放进 width x height 之内，图片无法解码时返回 null */
    public static Bitmap resizeImage(String path, int width, int height) {
        Bitmap bitmap = decodeSampled(path, width, height);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** 把图片保存为 dir/fileName(扩展名 .png 存为 PNG，其他存为 JPEG)，目录不存在时创建 */
    public static void saveBitmap(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /** 按目标尺寸取 2 的幂采样率解码，避免大图占用过多内存 */
    private static Bitmap decodeSampled(String path, int width, int height) {
        BitmapFactory.Options options = decodeBounds(path);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
