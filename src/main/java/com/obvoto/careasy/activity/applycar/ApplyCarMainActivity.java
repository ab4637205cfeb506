/*
 * Builds the tabs of a tabbed activity from a JSON array stored under "phoneMap" in the
 * "user_info_car" preferences. supplyTabs loads the preference, getTabList parses it into
 * TabInforModel entries sorted in their natural order, and each entry becomes one TabInfo. The
 * entry's index is both the tab id and the position in Constant.APPLYCAR_MODEULE. The static
 * instance field refers to the live activity between onCreate and onDestroy.
 */
package com.obvoto.careasy.activity.applycar;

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

/**
 * 申请用车Activity，标签页由用户信息中的phoneMap生成
 *
 */
public class ApplyCarMainActivity extends IndicatorFragmentActivity {
	/**
	 * Set in onCreate; onDestroy clears it only while it still refers to this activity, so a newer
	 * instance created before an older one is destroyed keeps its reference.
	 */
	public static ApplyCarMainActivity instance = null;
	private String phoneMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// phoneMap is reloaded on every call, so the tabs reflect whatever is stored when the tabs
		// are requested.
		initValues();

		List<TabInforModel> listItems = getTabList(phoneMap);

			int i = 0;
			for(i=0;i<listItems.size();i++){
				TabInforModel model = listItems.get(i);
				Log.e("gac","index:"+Integer.valueOf(model.getIndex()));
				// Each index must parse as an int within APPLYCAR_MODEULE's bounds; for example,
				// index "2" gives tab id 2 and module APPLYCAR_MODEULE[2].
				tabs.add(new TabInfo(Integer.valueOf(model.getIndex()), model.getTabname(), Constant.APPLYCAR_MODEULE[Integer.valueOf(model.getIndex())]));
			}
			return 0;
	}

	/**
	 * 初始化值
	 */
	private void initValues() {
		SharedPreferences preferences = ActivityUtils.selSharedPreferencesData(this, "user_info_car");
		// The empty default means that when nothing is stored, getTabList skips parsing and
		// returns an empty list.
		phoneMap = preferences.getString("phoneMap", "");
	}

	private List<TabInforModel> getTabList(String phonemap){
		List<TabInforModel> listItems = new ArrayList<TabInforModel>();
		if (!TextUtils.isEmpty(phonemap)) {
			JSONArray jsonArray = null;
			try {
				// The catch sits outside the loop, so a parse error or a missing tablename keeps the
				// entries already added.
				jsonArray = new JSONArray(phonemap);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					TabInforModel model = new TabInforModel();
					String index = jsonObj.optString("index", "");
					String tablename = jsonObj.getString("tablename");
					// A missing, empty or literal "null" index falls back to "0".
					if (!TextUtils.isEmpty(index) && !"null".equals(index)) {
						model.setIndex(index);
					} else {
						model.setIndex("0");
					}
					model.setTabname(tablename);
					listItems.add(model);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An empty or partly filled list is still sorted and returned, so callers never get null.
		Collections.sort(listItems);
		return listItems;
	}
}
