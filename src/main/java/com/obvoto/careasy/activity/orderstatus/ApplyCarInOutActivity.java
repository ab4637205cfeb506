/*
 * Builds the tab list of an indicator-style fragment screen from a JSON array stored as "phoneMap"
 * in the "user_info_car" shared preferences. supplyTabs drives the flow: initValues reads the
 * stored strings, getTabList parses the array into sorted TabInforModel entries, and each entry
 * becomes a TabInfo whose numeric index also picks its module from Constant.APPLYCAR_MODEULE. A
 * static instance field points at the live activity from onCreate until its own onDestroy.
 */
package com.obvoto.careasy.activity.orderstatus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obvoto.careasy.bean.TabInforModel;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;
import com.obvoto.careasy.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyCarInOutActivity extends IndicatorFragmentActivity{

	/**
	 * Cleared in onDestroy only while it still refers to this object, so a newer instance created
	 * before an older one is destroyed keeps its reference.
	 */
	public static ApplyCarInOutActivity instance = null;
	private String areaid,phonemap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}
	/**
	 * Missing preferences give empty strings, so an empty phonemap makes getTabList return an
	 * empty list and no tabs are added.
	 */
	private void initValues(){
		
		SharedPreferences spf=ActivityUtils.selSharedPreferencesData(this, "user_info_car");
		areaid = spf.getString("areaid","");
		phonemap = spf.getString("phoneMap","");
		Log.v("----ly---",areaid+"");
	}
	
	private List<TabInforModel> getTabList(String phonemap)
	{
		List<TabInforModel> listItems = new ArrayList<TabInforModel>();
		JSONArray jsonarray;
		if (!TextUtils.isEmpty(phonemap)){
			try {
				jsonarray = new JSONArray(phonemap);
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonObj = jsonarray.getJSONObject(i);
					TabInforModel tabInforModel = new TabInforModel();
					String index = jsonObj.optString("index", "");
					String tablename = jsonObj.getString("tablename");
					// A missing, blank or literal "null" index falls back to "0", so that tab
					// takes the first module entry.
					if (!TextUtils.isEmpty(index) && !"null".equals(index)) {
						tabInforModel.setIndex(index);
					} else {
						tabInforModel.setIndex("0");
					}
					tabInforModel.setTabname(tablename);
					listItems.add(tabInforModel);
				}
			}catch (Exception e){
				// Malformed JSON, or an entry without "tablename", ends the loop here.
				// Tabs parsed before it are still returned.
				e.printStackTrace();
			}
		}
		// 对list集合按照index从小到大排序
		Collections.sort(listItems);
		return listItems;
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// Must run before getTabList, which reads the phonemap field filled here.
		initValues();
		List<TabInforModel> listItems = getTabList(phonemap);
		for (int i = 0; i <listItems.size(); i++) {
			TabInforModel tabInforModel = listItems.get(i);
			// The index is used both as the tab id and as the array position, so it must be an
			// integer string within the bounds of APPLYCAR_MODEULE; for example index "2" gives a
			// tab with id 2 showing APPLYCAR_MODEULE[2].
			tabs.add(new TabInfo(Integer.valueOf(tabInforModel.getIndex()),tabInforModel.getTabname(), Constant.APPLYCAR_MODEULE[Integer.valueOf(tabInforModel.getIndex())]));
		}
		return 0;
	}
}
