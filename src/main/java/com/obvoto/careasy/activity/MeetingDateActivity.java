/*
 * Shows the meeting-time page: it fetches a message list from MEETING_TIME_URL and loads the
 * joined message contents as a URL in a WebView. onCreate runs initViews before loadData because
 * loadData reads the network flag that initViews samples. When there is no network, only a toast
 * is shown. onResult either shows the WebView and loads the link, or hides it and shows the
 * no-data text. The back key first walks back through the WebView's history before it leaves the
 * activity.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.bean.MessageBean;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.ProgressWebView;

import java.util.List;
import java.util.Map;

public class MeetingDateActivity extends BaseActivity implements HttpRequestTask.ResultCallback {

    private TextView text;
    private Button mButton;
    private ProgressWebView mWebView;
    private TextView text1;
    /**
     * Checked once in initViews. A network that comes back later is not noticed until the activity
     * is created again.
     */
    private boolean hasNetwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_meeting_date);
        initActionBar();
        initViews();
        loadData();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_main_title);
        View custom = actionBar.getCustomView();
        text = (TextView) custom.findViewById(R.id.titlebar);
        mButton = (Button) custom.findViewById(R.id.btn_title_back);
        mButton.setVisibility(View.VISIBLE);
        text.setText(R.string.meeting_time);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        hasNetwork = NetworkUtils.isNetworkAvailable(this);
        mWebView = (ProgressWebView) findViewById(R.id.content);
        text1 = (TextView) findViewById(R.id.nodate);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadContent(String link) {
        WebSettings webSetting = mWebView.getSettings();
        // JavaScript is turned on so pages that need scripts can run, which is why the lint
        // warning is suppressed on this method.
        webSetting.setJavaScriptEnabled(true);

        // Returning true after loading the URL in the same view keeps link navigation inside this
        // WebView instead of handing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Only http and https download URLs are passed to an ACTION_VIEW intent, so a
                // browser handles the download. Other schemes are ignored.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    // 用户选择默认浏览器下载
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url)));
                }
            }
        });
        mWebView.loadUrl(link);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes to the previous WebView page while there is history. When there is none, the
        // event falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {

            mWebView.goBack();// 返回上一页面

            return true;

        }

        return super.onKeyDown(keyCode, event);

    }

    private void loadData() {
        if (hasNetwork) {
            HttpRequestTask task = new HttpRequestTask(this, null);
            task.setRequestType(0);
            task.setResultCallback(this);
            // The reply arrives in onResult through the callback set just above.
            task.execute(ApiConstants.MEETING_TIME_URL);
        } else {
            Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // finish is called before the default back handling, which would also end the activity.
        super.onBackPressed();
    }

    @Override
    public void onResult(Map<String, Object> response, Map<String, String> headeres) {
        String responseResult = "";
        List<MessageBean> res = null;
        Object msgInfo = response.get("model");
        // The "model" value is turned into a string, parsed as a JSON object, and its "list" field
        // is taken as a JSON string for Gson to read.
        String list = JsonUtils.toJsonObject(msgInfo.toString()).get("list").toString();

       /*
		使用Gson转换MessageBean
		 */
        res = JsonUtils.fromJson(list, new TypeToken< List<MessageBean>>
                () {
        });
        // The contents of all messages are joined in order. For example, contents "ab" and "cd"
        // give "abcd", and this joined string is used as the link.
        if (res.size() != 0) {
            for (int i = 0; i < res.size(); i++) {
                responseResult += res.get(i).getContent();
            }
            // The "null" check covers Java string joining: a message whose content is null adds
            // the four letters "null". A single such message therefore counts as no link.
            if (!TextUtils.isEmpty(responseResult) && !"null".equals(responseResult)) {
                mWebView.setVisibility(View.VISIBLE);
                text1.setVisibility(View.GONE);
                loadContent(responseResult);
            } else {
                // The WebView and the no-data text are switched as a pair, so exactly one of them
                // is visible.
                mWebView.setVisibility(View.GONE);
                text1.setVisibility(View.VISIBLE);
            }
        } else {
            mWebView.setVisibility(View.GONE);
            text1.setVisibility(View.VISIBLE);
        }
    }
}
