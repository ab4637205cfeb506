/*
 * Bitmap helpers for avatars and photos. They down-sample large files while decoding, cut a
 * centred circle, and hand saving, recycling and uploading to FileUtils2.
 */
package com.obvoto.careasy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** 头像、照片用的 Bitmap 工具；上传同 FileUtils2。 */
public class BitmapUtils {

    public static boolean hasSdcard() { return FileUtils2.hasSdCard(); }

    /** 按长边不超过 1024 读入图片。 */
    public static Bitmap decodeFactory(String path) {
        // The first pass reads only the image size and allocates no pixels.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (Math.max(o.outWidth, o.outHeight) / sample > 1024) sample *= 2;
        // The second pass needs fresh options, because inJustDecodeBounds is still set on the old
        // ones.
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }

    /** 截成正方形中间的圆。 */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first as a mask. With SRC_IN, the bitmap drawn next keeps only the
        // pixels that fall inside the circle.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Takes the centred square. For example, a 300×200 bitmap gives size 200, left 50 and top
        // 0.
        int left = (bitmap.getWidth() - size) / 2, top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return out;
    }

    public static File saveBitmap2file(Bitmap bitmap) { return FileUtils2.saveBitmap(bitmap); }

    public static void recyleBitmap(Bitmap bitmap) { FileUtils2.recycle(bitmap); }
    public static void recyleBitmap1(Bitmap bitmap) { FileUtils2.recycle(bitmap); }

    /** 上传头像：userid 随文件一起提交。 */
    public static String uploadFile(String userid, String path, String url) {
        Map<String, String> fields = new HashMap<String, String>();
        // The user ID travels as a form field next to the file.
        fields.put("userid", userid);
        return FileUtils2.upload(url, path, fields);
    }

    /** 上传验车照片。 */
    public static String uploadCheccar(String path, String url) { return FileUtils2.upload(url, path, null); }
}
