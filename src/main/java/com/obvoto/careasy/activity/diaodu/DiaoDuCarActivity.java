/*
 * Builds the tab set for a dispatch screen from its launch extras. The base
 * IndicatorFragmentActivity asks supplyTabs for its tabs, and supplyTabs first loads the
 * "isalldiaodu" and "applyToOpenApi" strings from the intent. Both must equal "YES" to get a
 * two-tab layout of province and scheduled-car fragments; otherwise a single out-of-province tab
 * is shown.
 */
package com.obvoto.careasy.activity.diaodu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.diaodu.OutProvinceDiaoduFragment;
import com.obvoto.careasy.fragment.diaodu.ScheduledCarFragment;
import com.obvoto.careasy.fragment.diaodu.provincediaodu.ProvinceDiaoduFragment;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;

import java.util.List;

public class DiaoDuCarActivity extends IndicatorFragmentActivity {
    /**
     * Starts as "0" but is overwritten by getString when extras exist, which gives null if the key
     * is absent; both fail the "YES" test.
     */
    private String isAllDiaodu = "0";
    //调度是否共享到开放平台
    private String applyToOpenApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 获得intent
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                isAllDiaodu = bundle.getString("isalldiaodu");
                //开放平台是否可以看到申请单
                applyToOpenApi = bundle.getString("applyToOpenApi");
                Log.d("openProvince", "openProvince: " + isAllDiaodu + " applyToOpenApi: " + applyToOpenApi);
            }
        }
    }


    @Override
    protected int supplyTabs(List<TabInfo> tabInfos) {
        // The extras are read here so the fields are set right before the check, whenever the base
        // class calls supplyTabs.
        readIntentExtras();
        // The literals sit on the left so null fields compare false without throwing. For example,
        // isalldiaodu "YES" with applyToOpenApi "NO" takes the else branch and yields one tab.
        if ("YES".equals(applyToOpenApi) && "YES".equals(isAllDiaodu)) {
            tabInfos.add(new TabInfo(0, getString(R.string.scheduled_not_car), ProvinceDiaoduFragment.class));
            tabInfos.add(new TabInfo(1, getString(R.string.scheduled_car), ScheduledCarFragment.class));

        } else {
            tabInfos.add(new TabInfo(0, getString(R.string.scheduled_not_car), OutProvinceDiaoduFragment.class));
        }
        return 0;
    }


}
