/*
 * Hosts a train search web page in a WebView and acts as its native side: the page calls
 * showInfoFromJs through the AndroidWebView bridge to ask for a start station, an end station or a
 * date. Stations come back from TrainStationActivity through onActivityResult, and dates arrive by
 * broadcast. Each value is pushed into the page by calling its toArea function with a "kind#value"
 * string such as "start#" plus a name. The last start, end and date strings are kept in fields so
 * onKeyDown can send them again after going back in the page's history. The date receiver is
 * registered in onCreate and released in onDestroy.
 */
package com.obvoto.careasy.activity.trainfly;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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

/**
 * 父页面
 * 放置webview
 *
 */
public class TrainFlySearchActivity extends BaseActivity {

    //webView放置web网页
    private ProgressWebView webView;
    //弹出框
    private DatePopupWindow popupWindow;
    //日期广播接收器
    private DateSelectReceiver dateReceiver;
    //站点参数
    private String station;
    //点击的位置标识：start end time
    private String status;
    //车站#起点，终点
    private String statusStation;
    //保存用户选择的时间
    private String date;
    //传递给页面时间，时间#用户选择的时间
    private String dateArea;
    /**
     * Holds "start" once a start station has been returned; onKeyDown treats it as the sign that
     * startArea should be sent again.
     */
    private String startFlag;
    //获取的起点
    private String startStation;
    /**
     * Holds "end" once an end station has been returned; onKeyDown uses it to decide whether
     * endArea is sent again.
     */
    private String endFlag;
    //获取的终点
    private String endStation;
    //起点：start#站点名
    private String startArea;
    //终点：end#站点名
    private String endArea;
    //保存用户选择的期望时间
    private String selectedDate;
    //返回键时重新传给页面的时间
    private String timeArea;

    /**
     * 程序入口
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before the receiver is registered and before initWebView, because
        // both onReceive and initWebView use the webView field it sets.
        super.onCreate(savedInstanceState);
        //设置布局
        setContentView(R.layout.car_easy_about);

        //初始化actionbar
        initActionBar();
        //初始化控件
        initViews();
        //注册日期广播接收者
        registerDateReceiver();
        //初始化webview
        initWebView();
    }


    /**
     * 初始化actionbar
     */
    private void initActionBar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setCustomView(R.layout.action_bar_back_title);
        TextView mTitleTextView = (TextView) mActionBar.getCustomView()
                .findViewById(R.id.actionbar_title);
        mTitleTextView.setText(getResources().getString(R.string.huochesearch));
        Button backBtn = (Button) mActionBar.getCustomView().findViewById(R.id.btn_title_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
    /**
     * 初始化控件
     */
    private void initViews() {
        webView = (ProgressWebView) findViewById(R.id.webView1);
        popupWindow = new DatePopupWindow(this);
        popupWindow.mode = 0;
    }

    /**
     * 按键处理，回退处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is only intercepted while the page has history; otherwise the activity handles it
        // and finishes. LOAD_CACHE_ELSE_NETWORK lets the previous page come from cache, and
        // shouldOverrideUrlLoading switches back to LOAD_DEFAULT on the next link.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.getSettings().setCacheMode(
                    WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.goBack();
            Log.d("lyyo", "start: " + startFlag +" start_show: " + startArea);
            //已选择过起点时，重新传给页面
            if ("start".equals(startFlag)) {
                webView.loadUrl("javascript:toArea(" + toJsString(startArea) + ")");
            }
            //已选择过终点时，重新传给页面
            if ("end".equals(endFlag)) {
                webView.loadUrl("javascript:toArea(" + toJsString(endArea) + ")");
            }
            //时间不为空，重新传给页面
            if (!TextUtils.isEmpty(timeArea)) {
                webView.loadUrl("javascript:toArea(" + toJsString(timeArea) + ")");
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 初始化webview,加载url
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on, both for the page to call the bridge and for the javascript: URLs
        // that call toArea.
        webSettings.setJavaScriptEnabled(true);
        //js与java交互的类
        webView.addJavascriptInterface(this, "AndroidWebView");
        //使用webview打开网页
        webView.setWebViewClient(new WebViewClient() {
            // Loading the URL itself and returning true keeps every followed link inside this
            // WebView. The LOAD_DEFAULT reset undoes the cache-first mode that onKeyDown sets.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //设置缓存策略：默认
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }
        });
        //设置下载监听事件
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only http and https download links are handed to another app through
                // ACTION_VIEW; a null URL or any other scheme is ignored.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        webView.loadUrl(Ipconfig.local("http://203.0.113.10:22388/train/hcpcx"));
    }


    /**
     * js与java交互的方法,通知要跳转界面的起点终点界面
     */
    @JavascriptInterface
    public void showInfoFromJs(String arg) {
        // The page calls this on a WebView background thread, not the UI thread. Both station
        // requests use request code 0 and differ only in the status extra, which
        // TrainStationActivity echoes back so onActivityResult knows which field was picked.
        if (TextUtils.equals(arg,"start")) {
            Intent intent = new Intent(TrainFlySearchActivity.this, TrainStationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("status", "start");
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }

        if (TextUtils.equals(arg,"end")) {
            Intent intent = new Intent(TrainFlySearchActivity.this, TrainStationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("status", "end");
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }

        if (TextUtils.equals(arg,"time")) {
            //通过Handler弹出时间选择窗口
            new Thread() {
                public void run() {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }.start();
        }
    }

    /**
     * 显示popupWindow
     */
    Handler handler = new Handler(){
        // Ignores msg.what and shows the date popup anchored at the bottom of the root layout.
        @Override
        public void handleMessage(Message msg) {
            popupWindow.showAtLocation((View) findViewById(R.id.root),
                    Gravity.BOTTOM, 0, 0);
        }
    };

    /**
     * 注册广播，用在时间选择页面发送选择时间
     */
    private void registerDateReceiver() {
        // The matching unregister is in onDestroy; without it the receiver would outlive the
        // activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateSelectReceiver();
        registerReceiver(dateReceiver, filter);
    }

    /**
     * 注销广播
     */
    private void unregisterDateReceiver() {
        unregisterReceiver(dateReceiver);
    }

    /**
     * 日期广播接收器
     */
    private class DateSelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcastName = intent.getAction();
            // A date extra d becomes "time#d", which is sent to the page now and kept in timeArea
            // so onKeyDown can send it again.
            if (broadcastName.equals("com.zkml.careasydriverapp.dateselectaction")) {
                date = intent.getStringExtra("date");
                dateArea = "time#" + date;
                selectedDate = date;
                timeArea = dateArea;
                webView.loadUrl("javascript:toArea(" + toJsString(dateArea) + ")");
            }
        }
    }

    /**
     * 用于站点名称回填
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker sends result code 0 along with its data, while leaving it by back gives no
        // data, so only a non-null intent marks a pick; resultCode is not checked.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (data != null) {
                station = data.getStringExtra("station");
                status = data.getStringExtra("status");
                // The page always receives the new value, for example "start#X" for status start
                // and station X. Only a start or end status also updates the field that is sent
                // again after a back press.
                statusStation = status + "#" + station;
                if("start".equals(status)){
                    startFlag = status;
                    startStation = station;
                    startArea = startFlag + "#" + startStation;
                }
                if ("end".equals(status)) {
                    endFlag = status;
                    endStation = station;
                    endArea = endFlag + "#" + endStation;
                }
                webView.loadUrl("javascript:toArea(" + toJsString(statusStation) + ")");
            }
        }
    }

    /**
     * 将字符串转换为js字符串字面量
     */
    private static String toJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("lyyo", "onresume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("lyyo", "onpause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerDateReceiver, called in onCreate.
        unregisterDateReceiver();
    }
}
