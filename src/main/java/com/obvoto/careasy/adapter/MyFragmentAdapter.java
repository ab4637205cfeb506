/*
 * Feeds a ViewPager from a given list of fragments, one page per list entry, in list order.
 */
package com.obvoto.careasy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** ViewPager 的页面就是给定的 Fragment 列表。 */
public class MyFragmentAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> fragments;

    public MyFragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) { return fragments.get(position); }

    /**
     * A null fragment list yields zero pages.
     */
    @Override
    public int getCount() { return fragments == null ? 0 : fragments.size(); }
}
