/*
 * Hosts a web page whose address comes from the stored "linkPageUrl" preference and lets that page
 * open a share panel. The page's JavaScript calls popup.adc(), which moves to the UI thread and
 * shows a ShareHelper panel, built once, with WeChat, WeChat Moments and a copy-link entry.
 * Choosing an entry goes through shareListener, which appends "&type=1" to the link and then
 * either shares it through JShareInterface or copies it to the clipboard. Share outcomes come back
 * on platActionListener and are shown as toasts through handler. loadPrefs must run before
 * setupWebView, because the network flag and URL that setupWebView uses are read there.
 */
package com.obvoto.careasy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.android.utils.Logger;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.utils.ToastUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.uitool.ShareCallback;
import com.obvoto.careasy.utils.uitool.ShareHelper;
import com.obvoto.careasy.utils.uitool.SharePlatform;
import com.obvoto.careasy.view.ProgressWebView;

import java.util.HashMap;
import java.util.List;

public class NewYearSummaryActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private ProgressWebView webView;
    private boolean networkAvailable;
    private Toolbar toolbar;
    private SharedPreferences prefs;
    private String linkPageUrl;
    private String shareText;



    /**
     * Created on the main thread while the activity is constructed, so messages sent from any
     * thread are handled where toasts can be shown. onDestroy clears and nulls it, and every
     * sender checks for null.
     */
    private Handler handler =  new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String msgText = (String) msg.obj;
            Toast.makeText(NewYearSummaryActivity.this, msgText, Toast.LENGTH_SHORT).show();
        }
    };
    // Bridge exposed to the page's JavaScript as "popup"
    private class PopupBridge {
        /**
         * WebView calls bridge methods on a background thread, so the share panel is started
         * through runOnUiThread.
         */
        @JavascriptInterface
        public void adc(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startShare();
                }
            });

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_year_summary);
        StatService.onResume(this);

        initViews();
        setupWindow();
        setupToolbar();
        loadPrefs();
        setupWebView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        webView.onPause();
        webView.pauseTimers();
    }

    private void loadPrefs() {
        if (prefs == null) {
            prefs = DialogUtils.getPreferences(this, "user_info_car");
        }
        linkPageUrl = prefs.getString("linkPageUrl", "");
        networkAvailable = NetworkUtils.isNetworkAvailable(this);
        shareText = prefs.getString("sharemsg", "");
    }

    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.title_tool_bar);
        webView = (ProgressWebView) findViewById(R.id.webView1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and later, read and write storage are requested together, with
            // request code 0, if either one is missing.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
        }
    }
    private void setupWindow() {

        // On KitKat and later, the status and navigation bars are made translucent so the layout
        // draws behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_tool_bar);

        TextView titleTextView = (TextView) findViewById(R.id.title);

        // Blanks the layout's title text, and the action bar's own title is hidden below.
        titleTextView.setText("");
        setSupportActionBar(toolbar);
        ActionBar actionBar =  getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The navigation arrow goes through onBackPressed, not onKeyDown, so it leaves the
                // screen even when the page has history.
                onBackPressed();
            }
        });
    }
        /**
         * Configures the WebView and loads the page. JavaScript and DOM storage are on, caching is
         * off, and the existing cache, disk files included, is cleared so each visit fetches fresh
         * content. PopupBridge is exposed under the name "popup".
         */
        @SuppressLint("JavascriptInterface")
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearCache(true);
        webView.addJavascriptInterface(new PopupBridge(), "popup");
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The API 17 check matches the level where this setting exists; it lets the page start
            // media without a tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("webviewurl", "url:" + url);
                view.loadUrl(url);
                return true;
            }
        });
        // networkAvailable was read once in loadPrefs; when offline, a toast is shown and a blank
        // page is loaded instead of the stored URL.
        if (!networkAvailable) {
            ToastUtils.getInstance().show(this, getString(R.string.connect_failuer_toast));
            webView.loadUrl("about:blank");
        } else {
            webView.loadUrl(linkPageUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps through the page history first and leaves the screen only when there
        // is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Because history is cleared on stop, after returning to the screen the back key closes it
        // instead of stepping back through pages.
        if (webView != null) {
            webView.clearHistory();
            webView.stopLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages and nulling handler makes later share callbacks skip their
        // toasts.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler =   null;
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        if (webView != null) {
            // The WebView is detached from its parent before destroy, so it is no longer in the
            // view tree when destroyed.
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private ShareHelper shareHelper;
    private void startShare() {
        // Built once; later calls reuse the same panel, platforms and callback.
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this);
            List<String> pfList = JShareInterface.getPlatformList();

            if (pfList != null ) {
                // "copylinkurl" is added so it passes the filter below alongside the SDK's
                // platforms; Wechat and WechatMoments appear only if the SDK lists them.
                pfList.add("copylinkurl");
                for (String p: pfList) {

                    // Any other platform the SDK reports is left out of the panel.
                    if (p.equals("Wechat") || p.equals("WechatMoments") || p.equals("copylinkurl")) {
                        SharePlatform pf = platformFor(p);
                        shareHelper.addPlatform(pf);
                    }
                }
            }
            // If getPlatformList returns null no platforms are added, but the callback is still
            // set and the panel still shown.
            shareHelper.setCallback(shareListener);
        }

        shareHelper.show();
    }

    /**
     * Maps a platform id to the resource names of its icon, pressed icon and label; for example,
     * "copylinkurl" gets the copy-url icon and the cp_link pressed icon. An unknown id keeps empty
     * icon names and uses the id itself as its label.
     */
    public static SharePlatform platformFor(String platform) {
        String icon = "";
        String iconPressed = "";
        String name = "";
        if (Wechat.Name.equals(platform)) {
            icon = "jiguang_socialize_wechat";
            iconPressed = "jiguang_socialize_wechat";
            name = "jiguang_socialize_text_weixin_key";
        } else if (WechatMoments.Name.equals(platform)) {
            icon = "jiguang_socialize_wxcircle";
            iconPressed = "jiguang_socialize_wxcircle";
            name = "jiguang_socialize_text_weixin_circle_key";
        } else if ("copylinkurl".equals(platform)) {
            icon = "jiguang_socialize_copyurl";
            iconPressed = "jiguang_socialize_cp_link";
            name = "jiguang_socialize_text_cp_link";
        } else {
            name = platform;
        }
        return ShareHelper.createPlatform(name, platform, icon, iconPressed, 0);
    }
    private ShareCallback shareListener = new ShareCallback() {

        @Override
        public void onShare(SharePlatform platform, String platformId) {

            // "&type=1" is appended as is, so a stored link ending in "?id=5" is shared as
            // "...?id=5&type=1".
            StringBuffer linkBuffer = new StringBuffer(linkPageUrl);
            linkBuffer.append("&type=" + 1);
            ShareParams shareParams;
            switch (platformId) {
                case "Wechat":
                    Log.i("sharelog", "Wechat");
                    // falls through: WeChat and Moments share the same way
                case "WechatMoments"://微信和微信朋友圈
                    shareParams = new ShareParams();
                    shareParams.setShareType(Platform.SHARE_WEBPAGE); // 设置分享类型为链接,所有平台通用
                    // A null or empty shareText becomes "", used for both the title and the
                    // description.
                    String cpTextWx = TextUtils.isEmpty(shareText) ? "" : shareText;
                    shareParams.setTitle(cpTextWx); //设置分享内容标题
                    shareParams.setText(cpTextWx);//设置分享内容描述

                    shareParams.setShareType(Platform.SHARE_WEBPAGE);
                    shareParams.setUrl(linkBuffer.toString());//设置网页链接url
                    // The app icon resource is decoded as the preview image for the shared page.
                    shareParams.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_caricon));

                    // The outcome comes back asynchronously on platActionListener.
                    JShareInterface.share(platformId, shareParams, platActionListener);
                    break;
                case "copylinkurl":
                    // Copies the same link with "&type=1" and confirms it with a toast; any
                    // platform id not matched in this switch does nothing.
                    copy(linkBuffer.toString(), NewYearSummaryActivity.this);
                    ToastUtils.getInstance().show(NewYearSummaryActivity.this, getString(R.string.copy_url_toast));
                    break;
            }
        }
    };
    /**
     * Posting through handler puts each toast on the main thread, whichever thread the SDK calls
     * back on.
     */
    private PlatActionListener platActionListener = new PlatActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data
        ) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.obj =  "分享成功";
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable error) {
            Logger.e("sharelog", "error:" + errorCode + ",msg:" + error);
            if (handler != null) {
                Message msg = handler.obtainMessage();
                // Error code 40009 gets the message that WeChat is not installed; every other code
                // gets a generic share-failed text.
                if (errorCode == 40009) {
                    msg.obj = "您手机尚未安装微信,请安装后再试";
                } else {
                    msg.obj = "分享失败";
                }
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.obj = "分享取消";
                handler.sendMessage(msg);
            }
        }
    };
    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is trimmed before it is placed on the clipboard.
        cmb.setText(content.trim());
    }
}
