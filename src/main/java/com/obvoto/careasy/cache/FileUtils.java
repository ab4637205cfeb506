/*
 * Locates external storage and reads or writes whole text files in the app's private storage as
 * UTF-8; I/O failures come back as null or a printed stack trace rather than as thrown exceptions.
 */
package com.obvoto.careasy.cache;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 缓存文件: SD 卡路径, 应用私有文件的读写
 */
public class FileUtils {

    /**
     * SD 卡根目录, 没有挂载时返回 null
     */
    public static String getSDPath() {
        // The mount state is checked first, and the directory can still be null, which is why
        // there is a second check.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = Environment.getExternalStorageDirectory();
            return dir == null ? null : dir.getPath();
        }
        return null;
    }

    public static String readFile(Context context, String fileName) {
        try {
            FileInputStream in = context.openFileInput(fileName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // Decodes only after every byte is collected, so a multi-byte character split
                // across two 4096-byte reads still decodes correctly.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, which is an IOException, so it also
            // yields null.
            return null;
        }
    }

    public static void writeFile(Context context, String fileName, String content) {
        try {
            // MODE_PRIVATE replaces any existing file rather than appending; a null content throws
            // NullPointerException, which this handler does not catch.
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
