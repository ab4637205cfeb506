/*
 * Shows the settlement detail of one order: a title with the company name, the total cost, the
 * identity number, an optional budan marker, and a list that supports pull-to-refresh and
 * load-more. onCreate reads preferences, then intent extras, then builds the views, which display
 * those extras, and then calls loadData. loadData checks the network each time and starts a
 * LoadDetailTask with the current page offset, the order id and the detail URL. A refresh resets
 * the offset to 0 and a load-more moves it on by 10, and loadMode records which of the two ran.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.DetailAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.List;

public class JiesuanDetailActivity extends Activity implements OnClickListener, XListViewListener {

	XListView listView;
	DetailAdapter adapter;
	TextView showText;
	List dataList;
	private Intent intent;
	private Bundle extras;
	int loadMode = -1; // 0:初始化加载；1：再加载；2：刷新
	/**
	 * Offset of the first record requested: 0 for the first page, then plus 10 for each load-more.
	 */
	private int pageOffset = 0;
	private String orderId, identityNo, companyName;
	private boolean networkAvailable;
	private ImageView titleBackButton, budanIcon;
	private TextView titleView, totalMoneyView, applyNoView;
	LinearLayout contentLayout;
	String totalCost, roleType, areaId, isMajor;
	private String budanFlag;

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_jiesuan_details);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);
		// 获取偏好数据
		loadPrefs();
		// Has to run before initViews, because initViews writes companyName, totalCost and
		// identityNo into the header.
		readIntent();
		initViews();
		loadData();
	}

	private void readIntent() {
		intent = getIntent();
		if (intent != null) {
			extras = intent.getExtras();
			if (extras != null) {
				// Every extra is read with getString, so a missing key leaves its field null.
				orderId = extras.getString("id");
				identityNo = extras.getString("idenNo");
				companyName = extras.getString("companyname");
				totalCost = extras.getString("totalcost");
				budanFlag = extras.getString("budan");
			}
		}
	}

	// 获取偏好数据
	private void loadPrefs() {
		prefs = getSharedPreferences("rempsw.xml", MODE_PRIVATE);
		roleType = prefs.getString("role_type", "");
		areaId = prefs.getString("areaid", "");
		isMajor = prefs.getString("ismajor", "");
	}

	private void initViews() {
		networkAvailable = NetworkUtils.isNetworkAvailable(JiesuanDetailActivity.this);
		titleBackButton = (ImageView) findViewById(R.id.btn_title_back);
		listView = (XListView) findViewById(R.id.listView);

		showText = (TextView) findViewById(R.id.textViewshow);
		titleView = (TextView) findViewById(R.id.titlsnames);

		totalMoneyView = (TextView) findViewById(R.id.totalmoney);
		applyNoView = (TextView) findViewById(R.id.applyno);

		budanIcon = (ImageView) findViewById(R.id.budan);

		contentLayout = (LinearLayout) findViewById(R.id.layout1);

		// The title reads as the feijiesuan string followed by the company name in brackets.
		String temp = getString(R.string.feijiesuan) + "(" + companyName + ")";
		totalMoneyView.setText(totalCost + getResources().getString(R.string.yuanstring));
		applyNoView.setText(identityNo);
		titleView.setText(temp);
		// After these calls the title is a single line, cut off with an ellipsis at the end.
		titleView.setEllipsize(android.text.TextUtils.TruncateAt.valueOf("END"));
		titleView.setSingleLine(true);
		titleView.setEllipsize(null);
		titleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
		titleView.setSingleLine(true);
		// The budan icon is visible only when the "budan" extra is exactly "1".
		if(!TextUtils.isEmpty(budanFlag) && "1".equals(budanFlag)) {
			budanIcon.setVisibility(View.VISIBLE);
		} else {
			budanIcon.setVisibility(View.GONE);
		}

		// Mode 0 marks the first load, before any pull gesture.
		loadMode = 0;

		configureListView();

		titleBackButton.setOnClickListener(this);

	}

	private void loadData() {
		networkAvailable = NetworkUtils.isNetworkAvailable(JiesuanDetailActivity.this);
		if (networkAvailable) {
			LoadDetailTask task = new LoadDetailTask(JiesuanDetailActivity.this);
			// Task arguments in order: offset as text, order id, URL; the first page sends "0".
			task.execute(pageOffset + "", orderId, AppConstants.JIESUAN_DETAIL_URL);
		} else {
			// With no network no task starts, and the list keeps whatever it already shows.
			Toast.makeText(JiesuanDetailActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		}
	}

	// 滚动下拉刷新
	private void configureListView() {
		// Enables both pull directions and routes both gestures to this activity.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	@Override
	public void onPullRefresh() {
		pageOffset = 0;
		loadMode = 2;
		loadData();
		// execute returns at once, so the refresh and load-more indicators stop while the task may
		// still be loading.
		stopRefreshing();
	}

	@Override
	public void onLoadMore() {
		// After two load-mores the offset is 20; a refresh sets it back to 0.
		pageOffset += 10;
		loadMode = 1;
		loadData();
		stopRefreshing();
	}

	private void stopRefreshing() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Fills in the last-refresh label with the ganggangstr string.
		listView.setRefreshTime(getResources().getString(R.string.ganggangstr));
	}
}
