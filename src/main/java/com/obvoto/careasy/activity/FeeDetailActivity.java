/*
 * Shows a trip's total cost, passed in the intent, and loads the fee list by running FeeLoadTask
 * with the page index, apply id and fee URL. Network availability is checked once, in initViews;
 * the refresh button repeats the load without checking again.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.FeeListAdapter;
import com.obvoto.careasy.constant.BaseURL;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.List;

/**
 * 任务费用详情Activity
 * 
 */
public class FeeDetailActivity extends Activity implements View.OnClickListener {
	private ImageView backButton;
	private ImageView refreshButton;
	private TextView totalCostText;
	private ListView feeListView;
	private int pageIndex = 0;
	List feeList;
	private FeeListAdapter feeAdapter;
	private String totalCost;//总费用
	private String applyId;//申请表ID，为查看费用做条件
	private boolean hasNetwork;
	private Intent intent;
	private Bundle extras;
	
	/** 
	 * 初始化费用Activity布局视图
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_fee_detail);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);
		// loadIntentData must run before initViews, which displays totalCost. checkNetworkAndLoad
		// comes last because hasNetwork is set in initViews.
		loadIntentData();
		initViews();
		checkNetworkAndLoad();
	}
	
	/**
	 * 检查网络状态，有网络则加载费用详情
	 */
	private void checkNetworkAndLoad () {
		if (hasNetwork) {		
			loadFees();
		} else {
			Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**开始加载费用详情
	 */
	private void loadFees() {
		// Arguments are passed as strings in this order; pageIndex is never changed from 0 here.
		new FeeLoadTask(this).execute(
				pageIndex+"",
				applyId,
				BaseURL.FEE_DETAIL_URL);
	}

	/**
	 * 显示费用详情
	 */
	final void showFeeList() {
		// Each call builds a new adapter over feeList and selects the position just past the last
		// item, which scrolls to the end of the list.
		feeAdapter = new FeeListAdapter(this, feeList);
		feeListView.setAdapter(feeAdapter);
		feeListView.setSelection(feeList.size());
	}
	
	
	/** 
	 * 处理intent信息
     */
	private void loadIntentData() {
		intent = getIntent();
		if (null != intent) {			
			extras = intent.getExtras();
			if (null != extras) {			
				totalCost = extras.getString("fee");//费用总览
				applyId = extras.getString("applyId");//申请表单ID
			}
		} 
    }
	
	/** 
	 * 初始化控件
     */
	private void initViews() {
		hasNetwork = NetworkUtils.isNetworkAvailable(this);
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		refreshButton = (ImageView) findViewById(R.id.refresh);
		feeListView = (ListView) findViewById(R.id.listView);
		totalCostText = (TextView)findViewById(R.id.totalcost);
		totalCostText.setText(totalCost);
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.refresh:
			// Reloads without checking the network again.
			loadFees();
			break;
		default:
			break;
		}
	}

	/** 
	 * 执行Activity的onPause
     */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		
	}

	/** 
	 * 执行Activity的onResume
     */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		
	}
}
