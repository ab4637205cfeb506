/*
 * Builds the tabs of an order list screen from a JSON array passed in the "listStr" intent extra.
 * When the indicator base class asks for tabs through addTabs, the extra is read and parsed into
 * TabInforModel objects. Each model becomes a TabInfo that shows MyOrderMainFragment and is
 * numbered by its position.
 */
package com.obvoto.careasy.activity.myorder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obvoto.careasy.bean.TabInforModel;
import com.obvoto.careasy.fragment.myorder.MyOrderMainFragment;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderMainActivity extends IndicatorFragmentActivity {

    private String listStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void readIntentExtras(){
        Intent it = getIntent();
        if(it != null){
            Bundle b = it.getExtras();
            if(b != null){
                listStr = b.getString("listStr");
            }
        }
        Log.d("appdebug","listStr: " + listStr);
    }

    /**
     * Each element needs the string fields "tabName", "tabType" and "specialOrganNo". getString
     * throws when one is missing, and the catch then ends the loop, keeping the tabs parsed before
     * the bad element. Null, empty or malformed input gives an empty list.
     */
    private List<TabInforModel> parseTabs(String listStr){
        List<TabInforModel> result = new ArrayList<>();
        if(!TextUtils.isEmpty(listStr)) {
            try {
                JSONArray jsonArray = new JSONArray(listStr);
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    TabInforModel model = new TabInforModel();
                    String tabname = jsonObject.getString("tabName");
                    String type = jsonObject.getString("tabType");
                    String specialOrganNo = jsonObject.getString("specialOrganNo");

                    model.setType(type);
                    model.setTabname(tabname);
                    model.setSpecialOrganNo(specialOrganNo);

                    result.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The extras are read here instead of in onCreate, so listStr is set whenever the base class
     * calls this method. Example: [{"tabName":"All","tabType":"1","specialOrganNo":"x"}] adds one
     * tab with id 0.
     */
    @Override
    protected int addTabs(List<TabInfo> mTabs) {
        //获取所有Intent值
        readIntentExtras();

        List<TabInforModel> tabinforList = parseTabs(listStr);
        for(int i=0; i<tabinforList.size(); i++){
            TabInforModel model = tabinforList.get(i);
            mTabs.add(new TabInfo(i, model.getTabname(), model.getType(), model.getSpecialOrganNo(), MyOrderMainFragment.class));
        }

        return 0;
    }
}
