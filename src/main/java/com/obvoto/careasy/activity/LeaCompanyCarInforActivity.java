/*
 * Lists the vehicles under one organization. onCreate wires the back button, reads the
 * organization id from the intent, then starts OrganCarInfoTask with the URL, that id and an empty
 * third argument. If no network is found, it shows a toast instead and loads nothing. There is no
 * paging or refresh: the list is requested once per activity creation.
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
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.List;

public class LeaCompanyCarInforActivity extends Activity implements View.OnClickListener{
	private ImageView backButton;
	ListView listView;
	TextView emptyView;
	List items;
	com.obvoto.careasy.adapter.CompanyCarInfoAdapter carAdapter;
	private Intent intent;
	private Bundle extras;
	private boolean networkAvailable;
	private String organId;
	private int pageNumber=0;

	/** 
	 * Called when the activity is first created. 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_leacompany_carinfor);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);
		initViews();
		// readIntent runs after initViews and re-checks the network, so loadData uses the later of
		// the two checks.
		readIntent();
		loadData();
	}
	
	/**
	 * 初始化页面控件
	 */

	private void initViews() {
		networkAvailable = NetworkUtils.isNetworkAvailable(LeaCompanyCarInforActivity.this);
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		listView = (ListView) findViewById(R.id.listView);
		emptyView = (TextView) findViewById(R.id.textViewshow);
		backButton.setOnClickListener(this);
	}

	/**
	 * 获取前一个页面传来的数据
	 */
	private void readIntent() {
		networkAvailable = NetworkUtils.isNetworkAvailable(LeaCompanyCarInforActivity.this);
		intent = getIntent();
		if (intent != null) {
			extras = intent.getExtras();
			if (extras != null) {
				// A missing "organid" extra leaves organId null, and that null is still passed to
				// the task.
				organId = extras.getString("organid");
			}
		}
	}

	/**
	 *联网获取部门下车辆信息 
	 */
	private void loadData() {
		if (networkAvailable) {
			// Argument order here is URL, organization id, empty string, which differs from the
			// cost-list task where the URL comes last.
			new OrganCarInfoTask(LeaCompanyCarInforActivity.this).execute(AppConstants.ORGAN_CAR_INFO_URL,organId, "");
		} else {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT)
					.show();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so the analytics library can measure how long this page
		// was in the foreground.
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
		default:
			break;
		}
	}

}
