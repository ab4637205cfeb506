/*
 * Base fragment for a titled tab pager. A subclass fills mTabs and picks the starting tab.
 * onCreateView then inflates the layout and wires a ViewPager, an adapter over mTabs and a
 * FragmentTitleIndicator. Page change callbacks keep the indicator's scroll offset and selection
 * in step with the pager and record the current and last tab. Each TabInfo holds a fragment class
 * and creates the fragment lazily through its no-argument constructor.
 */
package com.obvoto.careasy.fragment.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.BaseFragment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public abstract class IndicatorBaseFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private View rootView;
    protected ViewPager m_vPager;
    protected FragmentTitleIndicator m_vPagerIndicator;
    protected int mCurrentTab = 0;
    protected int mLastTab = -1;
    protected ArrayList<TabInfo> mTabs = new ArrayList<>();
    protected MyAdapter m_Adapter = null;
    private Context context = getActivity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent. The fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(getLayoutId(), null);
        // setupViews assigns m_vPager, so it has to run before the margin calls below.
        setupViews();
        m_vPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin_width));
        m_vPager.setPageMarginDrawable(R.color.page_viewer_margin_color1);
        return rootView;
    }

    /**
     * The tab list and view references are dropped before the superclass handles destruction.
     */
    public void onDestroy() {
        mTabs.clear();
        mTabs = null;
        m_Adapter = null;
        m_vPager = null;
        m_vPagerIndicator = null;
        super.onDestroy();
    }

    /**
     * Parcelable tab description that creates its fragment lazily from a class rather than holding
     * a prebuilt one.
     */
    public static class TabInfo implements Parcelable
    {
        private String tag = null;
        public boolean selected = false;
        public Fragment fragment = null;
        public boolean enabled = false;
        public Class fragmentClass = null;

        public TabInfo(final int index, final String tag, final int extra,Class fragmentClass) {
            super();
            this.tag = tag;
            this.index = index;
            this.extra = extra;
            this.fragmentClass = fragmentClass;

        }

        public TabInfo(final int index, final String tag, Class fragmentClass) {
            this(index, tag, 0,fragmentClass);
        }

        public int getIndex()
        {
            return index;
        }

        public String getTag()
        {
            return tag;
        }

        public int getExtra()
        {
            return extra;
        }

        /**
         * Builds the fragment on first use through the class's public no-argument constructor. If
         * that fails, the stack trace is printed and null is returned until a later call succeeds.
         */
        public Fragment getFragment()
        {
            if (fragment == null)
            {
                try {
                    Constructor cons = fragmentClass.getConstructor();
                    fragment = (Fragment) cons.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return fragment;
        }

        private int index;
        private int extra;

        /**
         * Only index, tag, extra and enabled are restored. fragmentClass and fragment stay null.
         */
        public TabInfo(Parcel in)
        {
            this.index = in.readInt();
            this.tag = in.readString();
            this.extra = in.readInt();
            this.enabled = in.readInt() == 1;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(this.index);
            dest.writeString(this.tag);
            dest.writeInt(this.extra);
            dest.writeInt(this.enabled ? 1 : 0);
        }

        public static final Parcelable.Creator<TabInfo> CREATOR = new Parcelable.Creator<TabInfo>() {
            @Override
            public TabInfo createFromParcel(Parcel source) {
                return new TabInfo(source);
            }

            @Override
            public TabInfo[] newArray(int size) {
                return new TabInfo[size];
            }
        };
    }

    /**
     * Pager adapter over TabInfo. getItem triggers each tab's lazy fragment creation, and
     * instantiateItem writes back the instance the FragmentManager attached.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        ArrayList<TabInfo> tabs = null;
        Context context = null;

        public MyAdapter(Context context, FragmentManager fm, ArrayList<TabInfo> tabs) {
            super(fm);
            this.tabs = tabs;
            this.context = context;
        }

        public Fragment getItem(int position) {
            Fragment f = null;

            if (tabs != null && position < tabs.size()) {

                TabInfo t = tabs.get(position);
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
            // Every page is reported as changed, so notifyDataSetChanged rebuilds all pages.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return tabs != null && tabs.size() > 0 ? tabs.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Returns an existing fragment found under this page's tag, or one obtained from
            // getItem.
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);

            tabs.get(position).fragment = fragment;
            return fragment;
        }
    }

    private final void setupViews() {
        // mTabs must already be filled here, because the start index, adapter, page limit and
        // indicator all read it.
        mCurrentTab = getInitialTabIndex(mTabs);
        Log.d("DxFragmentActivity", "mTabs.size() == " + mTabs.size() + ", cur: " + mCurrentTab);
        m_Adapter = new MyAdapter(context, getChildFragmentManager(), mTabs);
        m_vPager = (ViewPager) rootView.findViewById(R.id.pager);
        m_vPager.setAdapter(m_Adapter);
        m_vPager.setOnPageChangeListener(this);
        // Setting the offscreen limit to the tab count keeps every page alive instead of
        // recreating pages as they scroll out of range.
        m_vPager.setOffscreenPageLimit(mTabs.size());

        m_vPagerIndicator = (FragmentTitleIndicator) rootView.findViewById(R.id.pagerindicator);
        // The indicator gets the tabs and pager before setCurrentItem, so it already knows the
        // initial selection.
        m_vPagerIndicator.setTabs(mCurrentTab, mTabs, m_vPager);
        m_vPager.setCurrentItem(mCurrentTab);

        mLastTab = mCurrentTab;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The offset adds the full pages scrolled to the current drag. Width 1080, margin 20,
        // position 1 and 540 pixels into the drag give 1100 * 1 + 540 = 1640.
        m_vPagerIndicator.setScrollOffset((m_vPager.getWidth() + m_vPager.getPageMargin()) * position + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        m_vPagerIndicator.selectTab(position);
        // mCurrentTab changes as soon as a page is chosen. mLastTab follows only once scrolling
        // settles.
        mCurrentTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mLastTab = mCurrentTab;
            // mLastTab is a position in mTabs. This prints that tab's own index, which can differ
            // from the position.
            System.out.println("mCurrentTab: " + mTabs.get(mLastTab).getIndex());
        }
    }

    /**
     * Returns the position in tabs at which the pager starts.
     */
    protected abstract int getInitialTabIndex(List<TabInfo> tabs);

    protected int getLayoutId() {
        return R.layout.title_fragment_tab_fragment;
    }

    public void onSaveInstanceState(Bundle outState) {
        // A fixed entry is added so the saved bundle always holds at least one value before the
        // superclass saves its own state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
