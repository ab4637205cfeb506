/*
 * Shows a web page in a ProgressWebView under a custom action bar whose back button closes the
 * activity. onCreate sets the layout and then builds the action bar. It then looks up the web view
 * and configures it; setupWebView must come after initWebView because it dereferences the webView
 * field. Links clicked in the page stay in the same view. Downloads with http or https URLs are
 * handed to an ACTION_VIEW intent. The hardware back key steps back through page history before
 * falling back to the default handling.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.view.ProgressWebView;

public class ActualTimeMessageActivity extends Activity {
    private ProgressWebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_actual_time_message);
        initActionBar();
        initWebView();
        setupWebView();
    }

    private void initActionBar(){
        // Needs a theme that provides an action bar, since the result is used without a null
        // check.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView actionBarTitle = (TextView)actionBar.getCustomView().findViewById(R.id.actionbar_title);
        actionBarTitle.setText(getResources().getString(R.string.shishi_massage));
        Button leftButton = (Button)actionBar.getCustomView().findViewById(R.id.btn_title_back);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Passing only DISPLAY_SHOW_CUSTOM replaces every other display flag, so the custom title
        // layout is all that shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initWebView(){
        // The cast requires the layout's webView1 element to be a ProgressWebView.
        webView = (ProgressWebView) findViewById(R.id.webView1);
    }

    private void setupWebView(){
        //开启JavaScript支持
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //设置浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView instead of leaving it to the system.
                view.loadUrl(url);
                return true;
            }
        });
        /**
         * 下载组件
         */
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Only http and https links are handed to another app; other schemes are
                // ignored.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
        webView.loadUrl("http://www.portal.example/");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity stays open while there is page
        // history to go back through.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();   //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
    protected void onDestroy(){
        super.onDestroy();
    }
}
