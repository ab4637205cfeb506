/*
 * Sets up three indicator tabs, for all, waiting-check and completed oil messages. Each tab is
 * tied to its fragment class, and the first tab is the initial one.
 */
package com.obvoto.careasy.fragment.oil;

import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.viewpager.IndicatorBaseFragment;

import java.util.List;

public class OilMessageMainFragment extends IndicatorBaseFragment {

    @Override
    protected int getInitialTabIndex(List<TabInfo> tabs) {
        tabs.add(new TabInfo(0, getString(R.string.allorder), OilMessageAllFragment.class));
        tabs.add(new TabInfo(1,getString(R.string.waitcheck), OilMessageCheckingFragment.class));
        tabs.add(new TabInfo(3,getString(R.string.hascomplete), OilMessageFinishiedFragment.class));
        return 0;
    }

}
