/*
 * Base fragment for a tab pager built on FragmentTabInfo and IndicatorAdapter, with a
 * TitleInIndicatorView as the tab strip. A subclass fills tabs and picks the start tab.
 * onCreateView then connects the pager, adapter and indicator. Page callbacks move the indicator
 * with the scroll and track the current and last tab.
 */
package com.obvoto.careasy.fragment.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class IndicatorNewBaseFragment extends BaseFragment implements ViewPager.OnPageChangeListener{


    private View rootView;
    protected ViewPager pager;
    protected TitleInIndicatorView indicator;
    protected int currentTab = 0;
    protected int lastTab = -1;
    protected ArrayList<FragmentTabInfo> tabs = new ArrayList<>();
    protected IndicatorAdapter adapter = null;
    private Context context = getActivity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupViews relies on rootView being assigned first, since it looks the pager and
        // indicator up inside it.
        rootView = inflater.inflate(getLayoutId(), null);
        setupViews();
        return rootView;
    }

    /**
     * Clears the shared tab list, which the adapter holds by reference, then drops the view
     * references.
     */
    public void onDestroy() {
        tabs.clear();
        tabs = null;
        adapter = null;
        pager = null;
        indicator = null;
        super.onDestroy();
    }

    private void setupViews() {
        // tabs must be populated before this point, because the adapter, offscreen limit and
        // indicator all read it.
        currentTab = getInitialTabIndex(tabs);
        adapter = new IndicatorAdapter(context, getChildFragmentManager(), tabs);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // addOnPageChangeListener adds this listener alongside any others rather than replacing
        // them.
        pager.addOnPageChangeListener(this);
        // Keeping every tab offscreen keeps all tab fragments alive across page changes.
        pager.setOffscreenPageLimit(tabs.size());
        indicator = (TitleInIndicatorView) rootView.findViewById(R.id.pagerindicator);
        // The indicator gets the start tab before the pager moves to it.
        indicator.setTabs(currentTab, tabs, pager);
        pager.setCurrentItem(currentTab);
        lastTab = currentTab;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The offset is the pixel distance from the first page. Position 2 with width 720, margin
        // 0 and 100 drag pixels gives 1540.
        indicator.setScrollOffset((pager.getWidth() + pager.getPageMargin()) * position + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        indicator.selectTab(position);
        currentTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // lastTab catches up with currentTab only once the pager stops scrolling.
            lastTab = currentTab;
        }
    }

    protected abstract int getInitialTabIndex(List<FragmentTabInfo> tabs);

    protected int getLayoutId() {
        // Subclasses may override this to supply their own layout. It must still contain views
        // with the ids pager and pagerindicator.
        return R.layout.title_fragment_newtab_fragment;
    }

    public void onSaveInstanceState(Bundle outState) {
        // A constant entry is written so the saved state bundle always has content before the
        // superclass adds its own.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

}
