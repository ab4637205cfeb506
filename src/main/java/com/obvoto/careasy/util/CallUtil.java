package com.obvoto.careasy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 本地图片的读取与释放
 */
public class CallUtil {

    /** 读取本地图片文件, 读不到为 null */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static void releaseBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
