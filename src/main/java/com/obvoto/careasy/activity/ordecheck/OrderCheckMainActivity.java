/*
 * Builds the tabs of an order-check screen from a JSON array passed in the launching Intent.
 * initTabs first calls loadListStr to pull the "listStr" extra into a field. parseTabs then turns
 * that text into TabInforModel objects, and each one becomes a TabInfo backed by
 * OrderCheckMainFragment.
 */
package com.obvoto.careasy.activity.ordecheck;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obvoto.careasy.bean.TabInforModel;
import com.obvoto.careasy.fragment.ordercheck.OrderCheckMainFragment;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 用车审核tab页
 */
public class OrderCheckMainActivity extends IndicatorFragmentActivity {

    /**
     * Raw JSON text of the tab list; it stays null when the Intent or its extras are missing.
     */
    private String listStr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private void loadListStr(){
        Intent intent = getIntent();
        if (intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle != null){
                listStr = bundle.getString("listStr");
            }
        }
        Log.d("zkml", "listStr: " + listStr);
    }


    /**
     * Expects an array of objects that each hold "tabName", "tabType" and "specialOrganNo".
     * getString throws on a missing key and the catch ends the loop, so tabs read before the bad
     * entry are kept; for example, three entries where the second lacks "tabType" yield one tab.
     * Null or empty input returns an empty list.
     */
    private List<TabInforModel> parseTabs(String listStr){
        List<TabInforModel> tabInforModels = new ArrayList<TabInforModel>();
        if (!TextUtils.isEmpty(listStr)){
            try {
                JSONArray orgArray = new JSONArray(listStr);
                for (int i = 0 ; i < orgArray.length() ; i++){
                    JSONObject object = orgArray.getJSONObject(i);
                    TabInforModel model = new TabInforModel();
                    String tabname = object.getString("tabName");
                    String tabType = object.getString("tabType");
                    String specialOrgan = object.getString("specialOrganNo");
                    model.setType(tabType);
                    model.setTabname(tabname);
                    model.setSpecialOrganNo(specialOrgan);
                    tabInforModels.add(model);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return tabInforModels;
    }


    @Override
    protected int initTabs(List<TabInfo> list) {
        // Must run before parseTabs, which reads the field this sets.
        loadListStr();
        List<TabInforModel> tabInforModels = parseTabs(listStr);
        for (int i = 0 ; i < tabInforModels.size() ; i++){
            TabInforModel model = tabInforModels.get(i);
            // The loop position i becomes the tab's index, so tabs keep the order of the JSON
            // array.
            list.add(new TabInfo(i, model.getTabname(), model.getType(),model.getSpecialOrganNo(), OrderCheckMainFragment.class));
        }
        return 0;
    }
}
