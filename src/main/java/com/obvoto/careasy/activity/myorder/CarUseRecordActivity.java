/*
 * Screen of car use records split into four tabs, each backed by its own fragment: waitcheck,
 * waitsendcar, waitjiaocar and hascomplete. The tab paging comes from IndicatorFragmentActivity;
 * this class only supplies the tab list.
 */
package com.obvoto.careasy.activity.myorder;

import android.os.Bundle;

import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.myorder.CarUseRecordCompleteFragment;
import com.obvoto.careasy.fragment.myorder.CarUseRecordWaitCheckFragment;
import com.obvoto.careasy.fragment.myorder.CarUseRecordWaitJiaoCarFragment;
import com.obvoto.careasy.fragment.myorder.CarUseRecordWaitSendCarFragment;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;

import java.util.List;

public class CarUseRecordActivity extends IndicatorFragmentActivity{
    private static final int FRAGMENT_ONE = 0;
    private static final int FRAGMENT_TWO = 1;
    /**
     * The ids skip 2, so the four tabs use ids 0, 1, 3 and 4.
     */
    private static final int FRAGMENT_FOUR = 3;
    private static final int FRAGMENT_FIVE = 4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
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
        tabs.add(new TabInfo(FRAGMENT_ONE, getString(R.string.waitcheck),
                CarUseRecordWaitCheckFragment.class));
        tabs.add(new TabInfo(FRAGMENT_TWO, getString(R.string.waitsendcar),
                CarUseRecordWaitSendCarFragment.class));
        tabs.add(new TabInfo(FRAGMENT_FOUR, getString(R.string.waitjiaocar),
                CarUseRecordWaitJiaoCarFragment.class));
        tabs.add(new TabInfo(FRAGMENT_FIVE, getString(R.string.hascomplete),
                CarUseRecordCompleteFragment.class));
        return 0;
    }
}
