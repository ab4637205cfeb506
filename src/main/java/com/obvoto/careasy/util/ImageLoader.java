/*
 * Downloads an image from a URL on a background thread and hands the decoded Bitmap, together with
 * the same URL, to a callback on the main thread. Each loadImage call starts its own AsyncTask,
 * and nothing is cached or shared between calls.
 */
package com.obvoto.careasy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片加载: 后台下载, 在主线程交给回调(下载失败时为 null)
 */
public class ImageLoader {

    /**
     * Receives the result of one load. The bitmap is null when the download or the decoding
     * failed.
     */
    public interface ImageCallback {
        void imageLoaded(Bitmap bitmap, String url);
    }

    /**
     * Must be called from the main thread, because the AsyncTask posts its result back to the
     * thread that created it.
     */
    public void loadImage(final String url, final ImageCallback callback) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // The 5000 ms limit applies only to opening the connection. Reading the body
                    // has no limit set here.
                    conn.setConnectTimeout(5000);
                    InputStream in = conn.getInputStream();
                    try {
                        // decodeStream itself returns null when the bytes are not a decodable
                        // image. That null goes to the callback just like a failure does.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    // Any failure, such as a malformed URL, a timeout or an I/O error, is turned
                    // into a null bitmap instead of being thrown.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Returns the URL with the bitmap so that one callback serving several loads can
                // tell which request has finished.
                callback.imageLoaded(bitmap, url);
            }
        }.execute();
    }
}
