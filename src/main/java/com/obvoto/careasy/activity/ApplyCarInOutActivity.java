/*
 * Builds the tabs of a tabbed screen from a JSON list stored under phonemap in the rempsw.xml
 * preferences. When the IndicatorFragmentActivity base class asks for tabs through initTabs, the
 * stored string is parsed into TabItem entries and sorted. Each entry's index then picks both the
 * tab id and its fragment class from AppConstants.TAB_FRAGMENTS. The static instance field gives
 * other code a reference to the live activity.
 */
package com.obvoto.careasy.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity.TabInfo;
import com.obvoto.careasy.model.TabItem;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按栏目显示的标签页
 *
 */
public class ApplyCarInOutActivity extends IndicatorFragmentActivity{
	private SharedPreferences prefs;
	private String areaId;
	/** 各个栏目信息 **/
	private String phoneMap;
	/**
	 * Set in onCreate and cleared in onDestroy, so it points at the latest instance still alive.
	 */
	public static ApplyCarInOutActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.getInstance().addActivity(this);
		AppManager.getInstance().addActivity(this);
		instance = this;
	}

	/**
	 * 读保存的登录信息
	 */
	private void loadPrefs(){
		// Read again on every initTabs call, so the tabs follow the phonemap value saved most
		// recently.
		prefs = this.getSharedPreferences("rempsw.xml", Context.MODE_PRIVATE);
		areaId = prefs.getString("areaid", "");
		phoneMap = prefs.getString("phonemap","");
		Log.v("----ly---",areaId+"");
	}

	/**
	 * 解析各栏目
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List parseTabs(String tabs){
		// An empty or unparseable string gives an empty list, and initTabs then adds no tabs.
		List tabsList = new ArrayList();
		if(!TextUtils.isEmpty(tabs)){
			try {
				JSONArray array = new JSONArray(tabs);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					TabItem item = new TabItem();
					String index = obj.optString("index", "");
					// getString throws when tablename is missing; the catch below then ends
					// parsing, and the entries already added are kept.
					String tabName =  obj.getString("tablename");
					// optString returns the text null for a JSON null, so both that and a missing
					// index fall back to "0".
					if(TextUtils.isEmpty(index)||"null".equals(index)){
						item.setIndex("0");
					}else{
						item.setIndex(index);
					}
					item.setTabName(tabName);
					tabsList.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The sort uses TabItem's natural ordering, and the tabs are added in that order.
		Collections.sort(tabsList);
		return tabsList;
	}

	@Override
	protected void onDestroy() {
		// Only the instance that set the field clears it, so destroying an older copy after a
		// newer one was created leaves the newer reference in place.
		if (instance == this) {
			instance = null;
		}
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

	/**
	 * 填充各栏目标签，返回默认选中的位置
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected int initTabs(List tabs) {
		loadPrefs();
		List orgiTabs = parseTabs(phoneMap);
		for (int i = 0; i < orgiTabs.size(); i++) {
			TabItem item = (TabItem) orgiTabs.get(i);
			// The index string must be a whole number within TAB_FRAGMENTS' bounds; for example,
			// index "2" gives tab id 2 and the fragment TAB_FRAGMENTS[2].
			TabInfo info = new TabInfo(Integer.valueOf(item.getIndex()), item.getTabName(),AppConstants.TAB_FRAGMENTS[Integer.valueOf(item.getIndex())]);
			tabs.add(info);
		}
		//默认选中第一个tab
		return 0;
	}
}
