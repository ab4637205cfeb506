/*
 * Shows the user's QR code. It reads phone, password and a picture address from the
 * "user_info_car" preferences and encodes "phone|password" as a 400-pixel QR image in the image
 * view. When a picture address is stored, an AsyncTask downloads that image off the main thread
 * and shows the progress bar meanwhile. It then builds the QR code with the downloaded image
 * passed in at 0.2F before displaying it. Both bitmaps are held in fields so onDestroy can recycle
 * them.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.QrCodeUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class MyQTOrderActivity extends BaseActivity{

    /**
     * downloadedBitmap holds the image fetched from pic, and qrBitmap holds the QR image last set
     * on qrImageView; both are recycled in onDestroy.
     */
    private Bitmap downloadedBitmap, qrBitmap;

    private ImageView qrImageView;
    private ProgressBar progressBar;

    private String password;
    private String phone;
    private String pic;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_myqtorder);
        initActionBar();
        // User info must be loaded and views bound before loadQrCode, which reads phone, password
        // and pic and writes to qrImageView and progressBar.
        loadUserInfo();
        initViews();
        loadQrCode();
    }

    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        actionbar.setCustomView(R.layout.action_bar_back_title);
        TextView textView = (TextView) actionbar.getCustomView().findViewById(R.id.actionbar_title);
        textView.setText(getResources().getString(R.string.myscon));
        Button backButton = (Button) actionbar.getCustomView().findViewById(R.id.btn_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

    }

    private void loadUserInfo() {
        prefs = DialogUtils.getPreferences(this, "user_info_car");
        // Missing keys read as empty strings, so a user with nothing stored gets a QR code of just
        // "|".
        phone = prefs.getString("phone", "");
        password = prefs.getString("password","");
        pic = prefs.getString("pic", "");
    }

    private void initViews() {
        qrImageView = (ImageView) findViewById(R.id.myqt);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    private void loadQrCode() {

        // The literal text "null" is treated like an empty value; either way the plain QR code is
        // drawn at once without any network request.
        if (!TextUtils.isEmpty(pic) && !"null".equals(pic)) {
            ImageLoadTask task = new ImageLoadTask();
            task.execute(pic);
        } else {
            qrBitmap = QrCodeUtils.createQrCode(phone + "|" + password, 400);
            qrImageView.setImageBitmap(qrBitmap);
        }
    }
    /**
     * Runs downloadBitmap on a background thread, while onPreExecute and onPostExecute run on the
     * main thread, so the progress bar and image view are touched only there.
     */
    private class ImageLoadTask extends  AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... uri) {
            return loadBitmapInBackground(uri);
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showQrCode(bitmap);
        }
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }
        protected Bitmap loadBitmapInBackground(String... uri) {
            return downloadBitmap(uri[0]);
        }
        /**
         * Hides the progress bar before drawing. bitmap is null when the download failed, and it
         * is still passed on to createQrCode.
         */
        protected void showQrCode(Bitmap bitmap) {
            progressBar.setVisibility(View.GONE);
            downloadedBitmap = bitmap;
            qrBitmap = QrCodeUtils.createQrCode(phone + "|" + password, 400,
                    downloadedBitmap, 0.2F);
            qrImageView.setImageBitmap(qrBitmap);
        }
    }
    public Bitmap downloadBitmap(String url) {
        Bitmap downloadBitmap = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        URLConnection connection = null;
        try {
            URL imageUrl = new URL(url);
            connection = imageUrl.openConnection();
            // getContentLength is -1 when the server sends no length. The cast throws
            // ClassCastException for a non-HTTP URL, which the catch below turns into a null
            // result.
            int length = ((HttpURLConnection) connection).getContentLength();
            connection.connect();
            is = connection.getInputStream();
            // With a known length, for example 20480 bytes, the buffer is sized to hold the whole
            // body; otherwise the default buffer size is used.
            bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            downloadBitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bis != null) bis.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The instanceof check also covers a null connection when new URL or openConnection
            // threw.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        return downloadBitmap;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixel memory of both bitmaps and clears the fields, so a later read sees null
        // instead of a recycled bitmap.
        if (downloadedBitmap != null) {
            downloadedBitmap.recycle();
            downloadedBitmap = null;
        }
        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }
}
