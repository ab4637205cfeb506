/*
 * Shows a two-page fee screen on top of IndicatorFragmentActivity. onCreate records the activity
 * with ActivityRegistry and AppManager. addTabs reads saved preferences to pick the tab titles by
 * server mode, then adds CarInCostFragment and JiesuanLeaCompanyFragment.
 */
package com.obvoto.careasy.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.myfee.CarInCostFragment;
import com.obvoto.careasy.fragment.myfee.JiesuanLeaCompanyFragment;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;

import java.util.List;

public class CarCostActivity extends IndicatorFragmentActivity {
	private SharedPreferences prefs;
	private String areaId;
	private String serverModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.getInstance().addActivity(this);
		AppManager.getInstance().addActivity(this);
	}

	private void readPreferences() {
		// Reads the "rempsw.xml" preferences; areaid defaults to "" and servermodel to "0".
		prefs = this.getSharedPreferences("rempsw.xml", MODE_PRIVATE);
		areaId = prefs.getString("areaid", "");
		serverModel = prefs.getString("servermodel", "0");
		Log.v("----ly---", areaId+"");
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
	protected int addTabs(List tabs) {
		readPreferences();
		// Modes "1" and "2" give the same pair of titles; any other value, including the default
		// "0", gives inapplycar and outapply.
		if (!TextUtils.isEmpty(serverModel)&&"1".equals(serverModel)) {
			tab1Title = getResources().getString(R.string.inapplycarother);
			tab2Title = getResources().getString(R.string.inapplycarothertwo);
		}else if(!TextUtils.isEmpty(serverModel)&&"2".equals(serverModel)){
			tab1Title = getResources().getString(R.string.inapplycarother);
			tab2Title = getResources().getString(R.string.inapplycarothertwo);
		}
		else {
			tab1Title = getResources().getString(R.string.inapplycar);
			tab2Title = getResources().getString(R.string.outapply);
		}
		
		// The titles are chosen before the tabs are built because each TabInfo takes its title
		// when it is constructed.
		tabs.add(new TabInfo(0, tab1Title, CarInCostFragment.class));
		tabs.add(new TabInfo(1, tab2Title, JiesuanLeaCompanyFragment.class));
		return 0;
	}
	
	private String tab1Title;
	private String tab2Title;
}
