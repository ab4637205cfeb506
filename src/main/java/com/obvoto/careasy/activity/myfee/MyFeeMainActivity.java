/*
 * Fills the IndicatorFragmentActivity base with two tabs, CarInCostFragment and
 * JiesuanLeaCompanyFragment. supplyTabs reads areaid and servermodel from the "user_info_car"
 * preferences before it picks the tab labels, and it returns the first tab's id. Pause and resume
 * are passed to StatService.
 */
package com.obvoto.careasy.activity.myfee;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.myfee.CarInCostFragment;
import com.obvoto.careasy.fragment.myfee.JiesuanLeaCompanyFragment;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;

import java.util.List;

public class MyFeeMainActivity extends IndicatorFragmentActivity {
	/**
	 * Ids given to the two tabs in supplyTabs, in the order they are added.
	 */
	private static final int FRAGMENT_ONE = 0;
	private static final int FRAGMENT_TWO = 1;
	
	private boolean net_flag;
	private String areaid,servermodel;
	private String tabnamenoe,tabnametwo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		net_flag = NetworkDetector.isNetworkConnected(MyFeeMainActivity.this);
	}

	/**
	 * 初始化
	 */
	private void initValues() {
		SharedPreferences sp = ActivityUtils.selSharedPreferencesData(
				MyFeeMainActivity.this, "user_info_car");
		areaid = sp.getString("areaid", "");
		// servermodel defaults to "0" when it is missing, which selects the plain tab labels in
		// supplyTabs.
		servermodel = sp.getString("servermodel", "0");
		
		Log.v("----ly---","" + areaid);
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
	protected int supplyTabs(List<TabInfo> tabs) {

		// Preferences are read again on each call, so the labels follow the stored server model.
		initValues();

		// Server models "1" and "2" get the same pair of labels; any other value, including the
		// default "0", gets the inapplycar and outapply labels.
		if(!TextUtils.isEmpty(servermodel) && "1".equals(servermodel)){
			tabnamenoe = this.getResources().getString(R.string.inapplycarother);
			tabnametwo = this.getResources().getString(R.string.inapplycarothertwo);
		}  else if (!TextUtils.isEmpty(servermodel) && "2".equals(servermodel)) {
			tabnamenoe = this.getResources().getString(R.string.inapplycarother);
			tabnametwo = this.getResources().getString(R.string.inapplycarothertwo);
		}else{
			tabnamenoe = this.getResources().getString(R.string.inapplycar);
			tabnametwo = this.getResources().getString(R.string.outapply);
		}
		tabs.add(new TabInfo(FRAGMENT_ONE, tabnamenoe, CarInCostFragment.class));
		tabs.add(new TabInfo(FRAGMENT_TWO, tabnametwo, JiesuanLeaCompanyFragment.class));
		return FRAGMENT_ONE;
	}
}
