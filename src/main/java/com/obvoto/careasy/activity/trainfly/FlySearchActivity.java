/*
 * Hosts a flight search web page in a WebView and bridges it to native pickers. The page calls
 * showInfoFromJs through the "AndroidWebView" interface: "start" or "end" opens FlyStationActivity
 * to pick a city, and "time" shows a date popup. Picked values come back through onActivityResult
 * or a date broadcast and are pushed into the page by calling its toArea function with a
 * "#"-joined string. Links with the start page's scheme, host and port stay in the WebView, while
 * other links and http(s) downloads go to outside apps. The date receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.obvoto.careasy.activity.trainfly;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.Ipconfig;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.view.DatePopupWindow;
import com.obvoto.careasy.view.ProgressWebView;

import org.json.JSONObject;

public class FlySearchActivity extends BaseActivity {

    /**
     * The first page loaded, and also the reference origin that decides which links stay inside
     * the WebView.
     */
    private static final String START_URL = Ipconfig.local("http://203.0.113.10:22388/air/fjpcx");

    private ProgressWebView webView;

    /**
     * Date picker with dateType 0; it is shown through messageHandler when the page asks for
     * "time".
     */
    private DatePopupWindow datepop;

    private DateSelectReceiver dateStatusReciver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_train_fly_search);

        setupActionBar();
        initViews();
        //注册日历筛选更新选中接收
        registerDateStatusReciver();
        // Runs after initViews because it needs webView, and after the receiver is registered so a
        // date picked on the first page is not lost.
        setupWebView();
    }

    private void setupActionBar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setCustomView(R.layout.action_bar_back_title);
        TextView text = (TextView) mActionBar.getCustomView().findViewById(R.id.actionbar_title);
        text.setText(getResources().getString(R.string.flysearch));
        Button mBack = (Button) mActionBar.getCustomView().findViewById(R.id.btn_title_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initViews() {
        webView = (ProgressWebView) findViewById(R.id.webView1);
        datepop = new DatePopupWindow(FlySearchActivity.this);
        datepop.dateType = 0;
    }



    //注册日历筛选更新选中接收
    private void registerDateStatusReciver() {
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with exactly this action reach DateSelectReceiver, which checks the
        // action again.
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateStatusReciver = new DateSelectReceiver();
        registerReceiver(dateStatusReciver, filter);
    }

    //销毁广播接收者
    private void unregisterNetReciver() {
        unregisterReceiver(dateStatusReciver);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back walks the page history first, reading from cache when possible; only on the first
        // page does the activity handle back itself. The cache mode stays set for later loads.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.goBack();
        }else{
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private class DateSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                String date = intent.getStringExtra("date");
                // The value sent is "time#" plus the date; JSONObject.quote turns it into a
                // JavaScript string literal so quotes or backslashes in the value cannot break the
                // script.
                String code = "time#" + date;
                webView.loadUrl("javascript:toArea(" + JSONObject.quote(code) + ")");
            }
        }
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
        unregisterNetReciver();
    }


    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity to page scripts; only methods marked @JavascriptInterface, here
        // showInfoFromJs, can be called from the page.
        webView.addJavascriptInterface(this, "AndroidWebView");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same-origin links are loaded in place; returning true in every case stops the
                // WebView from loading a link by itself, so outside links open only in another
                // app.
                if (isStartOrigin(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        webView.loadUrl(START_URL);
    }

    private boolean isStartOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri start = Uri.parse(START_URL);
        Uri target = Uri.parse(url);
        return start.getScheme().equalsIgnoreCase(target.getScheme())
                && start.getHost().equalsIgnoreCase(target.getHost())
                && start.getPort() == target.getPort();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Only http and https downloads are handed to a viewer app; other download links are
            // ignored.
            if(url != null && (url.startsWith("http://") || url.startsWith("https://"))){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        }
    }

    @JavascriptInterface
    public void showInfoFromJs(String param) {
        if(TextUtils.equals(param,"start")){
            Intent intent = new Intent(FlySearchActivity.this, FlyStationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("status", "start");
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
        if(TextUtils.equals(param,"end")){
            Intent intent = new Intent(FlySearchActivity.this, FlyStationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("status", "end");
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
        if(TextUtils.equals(param,"time")){
            new Thread() {

                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 0;
                    messageHandler.sendMessage(msg);

                }
            }.start();
        }
    }

    /**
     * Created while the activity is built on the main thread, so its messages are handled on that
     * thread.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case 0:
                    datepop.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
                    break;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picker is closed without a choice, and then nothing is sent to the
        // page. Otherwise the page gets status#city#cityCode, for example "start#SomeCity#ABC".
        if (requestCode == 0) {
            // 用户选择了城市，city包含城市名，cityCode包含三字码
            if (data != null) {
                String city = data.getStringExtra("city");
                String cityCode = data.getStringExtra("city_code");
                String status = data.getStringExtra("status");
                String code = status+"#"+city+"#"+cityCode;
                webView.loadUrl("javascript:toArea(" + JSONObject.quote(code) + ")");
            }

        }
    }




}
