/*
 * Shows the about page. The action bar gets a custom back-and-title view, and a WebView loads
 * Constant.ABOUT_US_URL_STRING.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.Constant;

/**
 * 关于我们: 显示服务器上的版权页面
 */
public class AboutUsActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_about_us);
        initTitle();
        webView = (WebView) findViewById(R.id.aboutweb);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Constant.ABOUT_US_URL_STRING);
    }

    private void initTitle() {
        ActionBar actionBar = getActionBar();
        // The custom view is set before its title and back button are looked up;
        // DISPLAY_SHOW_CUSTOM at the end makes it show instead of the default title. Back simply
        // finishes the page.
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        titleView.setText(R.string.aboutus);
        Button backBtn = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
}
