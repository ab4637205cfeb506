/*
 * Supplies the fragments of a list of FragmentTabInfo to a ViewPager through the support
 * FragmentPagerAdapter. The pager asks for a page count and fragments by position. Each time a
 * page is instantiated, the fragment the FragmentManager returns is written back into its tab, so
 * the tab list and the pager share the live instances.
 */
package com.obvoto.careasy.fragment.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class IndicatorAdapter extends FragmentPagerAdapter {
    private ArrayList<FragmentTabInfo> tabs = null;
    private Context context = null;
    public IndicatorAdapter(Context context, FragmentManager fm, ArrayList<FragmentTabInfo> tabs) {
        super(fm);
        this.tabs = tabs;
        this.context = context;
    }

    /**
     * Returns the tab's stored fragment. A null list, a position at or past the end, or a null tab
     * entry yields null.
     */
    public Fragment getItem(int position) {
        Fragment f = null;

        if (tabs != null && position < tabs.size()) {

            FragmentTabInfo t = tabs.get(position);
            if (t != null) {
                f = t.getFragment();
            }
        } else {
            f = null;
        }

        return f;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // all pages are rebuilt.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Same as tabs.size(), but 0 when the list is null.
        return tabs != null && tabs.size() > 0 ? tabs.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The superclass reuses a fragment already held by the FragmentManager under this page's
        // tag (for example after a restore) and calls getItem only when none exists. Storing the
        // result keeps the tab pointing at the attached instance.
        final Fragment fragment = (Fragment) super.instantiateItem(container, position);
        tabs.get(position).fragment = fragment;
        return fragment;
    }
}
