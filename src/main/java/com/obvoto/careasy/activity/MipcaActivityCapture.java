/*
 * QR scanner. The camera opens in onResume and is released in onPause, and the preview surface is
 * attached by whichever of onResume and surfaceCreated runs second. Every preview frame goes to
 * zxing. The first decoded frame closes the camera and finishes with RESULT_OK and the text under
 * "result". Frames that do not decode are ignored until one succeeds or the user goes back.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.obvoto.careasy.R;

import java.io.IOException;

/**
 * 扫描二维码: 摄像头预览的每一帧交给 zxing 识别, 识别到后把文字放在 "result" 中返回
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * One reader is reused for every frame; the reset in onPreviewFrame's finally clears its state
     * before the next frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_capture);
        initTitle();
        SurfaceView previewView = (SurfaceView) findViewById(R.id.preview_view);
        previewView.getHolder().addCallback(this);
    }

    private void initTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        titleView.setText(R.string.scanstr);
        Button backBtn = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            // The surface may not exist yet on first resume; surfaceCreated attaches it once it
            // does.
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
            }
            camera = null;
            showCustomToast(getString(R.string.opencamerafail));
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so no more frames reach onPreviewFrame.
            // Setting camera to null makes a second call, such as onPause after handleDecode, do
            // nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Dropping the holder keeps the next onResume from attaching a surface that no longer
        // exists.
        surfaceHolder = null;
    }

    /**
     * 预览帧 (NV21): 亮度平面即可识别
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Width and height come from the live preview size. With the crop at 0,0 and full size,
        // the whole luminance plane is scanned; a 640x480 frame reads its first 307200 bytes.
        Camera.Size size = cam.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            handleDecode(result.getText());
        } catch (ReaderException e) {
            // 本帧未识别到, 等下一帧
        } finally {
            reader.reset();
        }
    }

    private void handleDecode(String text) {
        // Closing first stops further frames from arriving and decoding again while the page
        // finishes.
        closeCamera();
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", text);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
