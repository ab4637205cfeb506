/*
 * Tabbed list of car-use records built on IndicatorFragmentActivity: initTabs supplies four tabs,
 * each a label string paired with the fragment class that fills it, and the lifecycle hooks
 * register the screen and report pause and resume to StatService.
 */
package com.obvoto.careasy.activity;

import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.CarUseRecordCompleteFragment;
import com.obvoto.careasy.fragment.CarUseRecordWaitCheckFragment;
import com.obvoto.careasy.fragment.CarUseRecordWaitJiaoCarFragment;
import com.obvoto.careasy.fragment.CarUseRecordWaitSendCarFragment;
import com.obvoto.careasy.fragment.viewpager.IndicatorFragmentActivity;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;

import java.util.List;

public class CarUseRecordActivity extends IndicatorFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.getInstance().register(this);
        AppManager.getInstance().addActivity(this);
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
    protected int initTabs(List tabInfos) {
        // List order sets tab order, and the ids skip 2, so an id is not the position: the third
        // tab has id 3 and the fourth has id 4.
        tabInfos.add(new TabInfo(0, getString(R.string.waitcheck), CarUseRecordWaitCheckFragment.class));
        tabInfos.add(new TabInfo(1, getString(R.string.waitsendcar), CarUseRecordWaitSendCarFragment.class));
        tabInfos.add(new TabInfo(3, getString(R.string.waitjiaocar), CarUseRecordWaitJiaoCarFragment.class));
        tabInfos.add(new TabInfo(4, getString(R.string.hascomplete), CarUseRecordCompleteFragment.class));
        // The value 0 is handed back to IndicatorFragmentActivity; the tabs themselves are passed
        // in through tabInfos.
        return 0;
    }
}
