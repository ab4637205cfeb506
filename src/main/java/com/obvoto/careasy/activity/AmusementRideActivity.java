/*
 * Shows one of three news sites in a WebView, with a loading progress bar and source switching
 * from the options menu. Choosing a source updates the title, sets clearHistoryPending and loads
 * the new address. The WebViewClient then clears the history once the new page is recorded, so
 * going back cannot return to the previous source. The hardware back key and the title back button
 * both step back in the page history first. They close the activity only when there is no earlier
 * page.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvoto.careasy.R;

/**
 * 
 * 功能描述：娱乐通行
 */
public class AmusementRideActivity extends BaseActivity implements
		View.OnClickListener {
	/** 日志标记 **/
	protected static final String TAG = "---lyyo---";
	/** 进度条 **/
	private ProgressBar pbProgress;
	/** web页面 **/
	private WebView wvAddress;
	/** 返回按钮 **/
	private Button backBtn;
	/** 页面抬头 **/
	private TextView titleView;
	/** 网页地址 **/
	private String[] addresses = { "http://info.3g.qq.com/g/s?aid=template&tid=infocenter", "http://news.sina.cn/",
			"http://wap.baidu.com/news" };
	/** 切换新闻源后待清除的历史记录 **/
	private boolean clearHistoryPending;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_amusement_ride);
        initActionBarTitle();
        initView();
    }

	private void initView() {
		wvAddress = (WebView) findViewById(R.id.wvAddress);
		pbProgress = (ProgressBar) findViewById(R.id.myProgressBar);
		initWebView();
	}

	/** 初始化网页 **/
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// Starts on the first source, which matches the title text set in initActionBarTitle.
		wvAddress.loadUrl(addresses[0]);
		wvAddress.getSettings().setJavaScriptEnabled(true);
		wvAddress.setWebViewClient(new WebViewClient() {
			// Loading the link in this same view and returning true keeps navigation inside the
			// app instead of handing it to another browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				wvAddress.loadUrl(url);
				return true;
			}

			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				// Clearing here, after the new source's page has been recorded, leaves that page
				// as the only history entry. canGoBack then stops at it. The flag is reset first,
				// so only one clear happens per switch.
				if (clearHistoryPending) {
					clearHistoryPending = false;
					view.clearHistory();
				}
			}
		});
		wvAddress.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. Any lower value shows it again if a previous page had
				// hidden it, then updates its level.
				if (newProgress == 100) {
					pbProgress.setVisibility(View.GONE);

				} else {
					if (View.GONE == pbProgress.getVisibility()) {
						pbProgress.setVisibility(View.VISIBLE);
					}
					pbProgress.setProgress(newProgress);
				}
				Log.d(TAG, "newProgress = " + newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});

	}

	private void initActionBarTitle() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_yule_online);
		View titleViewlayout = actionBar.getCustomView();
		titleView = (TextView) titleViewlayout
				.findViewById(R.id.kaoqin_title);
		// 娱乐同行(腾讯最新)"
		titleView.setText(getString(R.string.yulutongxing) + "(" + getString(R.string.texunnew) + ")");

		backBtn = (Button) titleViewlayout
				.findViewById(R.id.btn_myrecord_title_back);
		backBtn.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.men_lule_online, menu);
		return super.onCreateOptionsMenu(menu);
	}

	// 捕获back按键，在webView中可以回退
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is used for page history while there is history. Otherwise the default handling
		// closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wvAddress.canGoBack()) {
			wvAddress.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 菜单栏点击事件监听
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_tengxun:
			// 娱乐同行(腾讯最新)"
			titleView.setText(getString(R.string.yulutongxing) + "(" + getString(R.string.texunnew) + ")");
			// Consumed by the next doUpdateVisitedHistory call, which clears the old source's
			// pages.
			clearHistoryPending = true;
			wvAddress.loadUrl(addresses[0]);
			break;

		case R.id.menu_xinlang:
			// "娱乐同行(新浪新闻)
			titleView.setText(getString(R.string.yulutongxing) + "(" + getString(R.string.xinlangnew) + ")");
			clearHistoryPending = true;
			wvAddress.loadUrl(addresses[1]);
			break;

		case R.id.menu_beidu:
			// 娱乐同行(百度新闻)
			titleView.setText(getString(R.string.yulutongxing) + "(" + getString(R.string.baidunews) + ")");
			clearHistoryPending = true;
			wvAddress.loadUrl(addresses[2]);
			break;

		default:
			break;
		}
		// Reports the event as handled for every item, including unknown ids that do nothing.
		return true;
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
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_myrecord_title_back:
			// 当有上一级网页返回上一级，当没有上一级，才关闭当前页面
			if (wvAddress.canGoBack()) {
				wvAddress.goBack();
			} else {
				finish();
			}

			break;

		default:
			break;
		}

	}
}
