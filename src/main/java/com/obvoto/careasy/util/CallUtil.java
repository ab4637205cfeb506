/*
 * Static helpers for bitmaps and dialing; saveBitmap forwards to FileUtils2 unchanged.
 */
package com.obvoto.careasy.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 本地图片的读取与释放
 */
public class CallUtil {

    /** 读取本地图片文件, 读不到为 null */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** 把图片存成本地 JPEG 文件 (头像上传前) */
    public static java.io.File saveBitmap(Bitmap bitmap) {
        return com.obvoto.careasy.utils.FileUtils2.saveBitmap(bitmap);
    }

    public static void releaseBitmap(Bitmap bitmap) {
        // Guards against null and against recycling twice; a recycled bitmap must not be drawn
        // again.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** 拨打电话: 打开拨号界面并填好号码 (type 目前只有 0) */
    public static void call(int type, String phone, Activity activity) {
        // An empty or null number, or the text "null", does nothing. type does not affect the
        // result.
        if (TextUtils.isEmpty(phone) || "null".equals(phone)) {
            return;
        }
        // ACTION_DIAL only opens the dialer with the number filled in. The user still places the
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }
}
