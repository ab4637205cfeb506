/*
 * Base activity for tabbed pages. A subclass adds TabInfo entries in supplyTabs and returns the
 * starting index. onCreate then builds one equal-width text tab per entry, backs the ViewPager
 * with fragments created on first use and opens the starting page. Swipes and tab taps come back
 * through onPageSelected, which recolours the tabs and saves the chosen tab's id to
 * SharedPreferences. Tab views are built only in onCreate, right after supplyTabs, so tabs must be
 * added there.
 */
package com.obvoto.careasy.fragment.viewpager;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多页签页面的基类: 子类在 supplyTabs (或 addTabs) 中加入页签, 返回首先显示的页签;
 * 标题取 intent 的 "titlename", 页签栏点选或左右滑动切换页面。
 */
public abstract class IndicatorFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    /**
     * Holds a position in mTabs, not a TabInfo id.
     */
    protected int mCurrentTab = 0;
    /**
     * Is -1 until onCreate finishes, and afterwards changes only when scrolling settles.
     */
    protected int mLastTab = -1;
    protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    protected MyAdapter myAdapter = null;
    protected ViewPager mPager;
    protected LinearLayout mIndicator;

    /** 一个页签: 编号、名称、页面类(用到时才创建); ordertype/specialOrganNo 作为页面参数, 没有时页面不带参数 */
    public static class TabInfo {
        private final int id;
        private final String name;
        private final Class fragmentClass;
        /**
         * Filled only by the five-argument constructor. When it stays empty, the fragment gets no
         * arguments.
         */
        private final Bundle args = new Bundle();
        /**
         * Public so that MyAdapter can replace it with the instance the FragmentManager actually
         * holds.
         */
        public Fragment fragment;

        public TabInfo(int id, String name, Class fragmentClass) {
            this.id = id;
            this.name = name;
            this.fragmentClass = fragmentClass;
        }

        public TabInfo(int id, String name, String ordertype, String specialOrganNo, Class fragmentClass) {
            this(id, name, fragmentClass);
            args.putString("ordertype", ordertype);
            args.putString("specialOrganNo", specialOrganNo);
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Fragment getFragment() {
            if (fragment == null) {
                try {
                    // Needs a public no-argument constructor. On failure the stack trace is
                    // printed and null is returned, and the next call tries again.
                    fragment = (Fragment) fragmentClass.newInstance();
                    // An empty bundle is passed as null, so fragments from the three-argument
                    // constructor see getArguments() return null.
                    fragment.setArguments(args.isEmpty() ? null : args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return fragment;
        }
    }

    public class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mTabs.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            // After a restore, the FragmentManager can hand back an existing fragment without
            // calling getItem. Storing it keeps TabInfo pointing at the live instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mTabs.get(position).fragment = fragment;
            return fragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_fragment_tab_activity);
        initTitle();
        // This is the subclass hook. It fills mTabs in place, and its return value is the page to
        // show first.
        mCurrentTab = supplyTabs(mTabs);
        mPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (LinearLayout) findViewById(R.id.pagerindicator);
        for (int i = 0; i < mTabs.size(); i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(mTabs.get(i).getName());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            mIndicator.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        myAdapter = new MyAdapter(getSupportFragmentManager());
        mPager.setAdapter(myAdapter);
        // Keeps every page alive so switching tabs does not recreate fragments. The floor of 1
        // covers an empty tab list, since ViewPager does not go below 1 anyway.
        mPager.setOffscreenPageLimit(Math.max(1, mTabs.size()));
        mPager.addOnPageChangeListener(this);
        mPager.setCurrentItem(mCurrentTab);
        // Called directly because setCurrentItem on a new pager may not fire onPageSelected, for
        // example for index 0.
        selectTab(mCurrentTab);
        mLastTab = mCurrentTab;
    }

    private void initTitle() {
        ActionBar actionBar = getActionBar();
        // Without an action bar, both the title and the back button are skipped.
        if (actionBar == null) {
            return;
        }
        actionBar.setCustomView(R.layout.action_bar_back_title);
        String title = getIntent().getStringExtra("titlename");
        ((TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title)).setText(title == null ? "" : title);
        Button back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /** 选中的页签用主色显示; 其 id (模块下标) 存入 currentposition, 申请表单提交时读取 */
    private void selectTab(int position) {
        // Saves the tab's id rather than its position, as a string, and commit writes it
        // synchronously. An out-of-range position skips the save and leaves every tab in the
        // unselected colour.
        if (position < mTabs.size()) {
            getSharedPreferences("currentposition", MODE_PRIVATE).edit()
                    .putString("mCurrentTab", String.valueOf(mTabs.get(position).getId())).commit();
        }
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            ((TextView) mIndicator.getChildAt(i)).setTextColor(getResources().getColor(
                    i == position ? R.color.color_bule : R.color.c8));
        }
    }

    /** 加入页签, 返回首先显示的页签下标 */
    protected int supplyTabs(List<TabInfo> tabs) {
        // The default chain is supplyTabs, then addTabs, then initTabs, which returns 0.
        // Overriding any one of them supplies the tabs; overriding none gives no tabs and page 0.
        return addTabs(tabs);
    }

    /** supplyTabs 的旧名 */
    protected int addTabs(List<TabInfo> tabs) {
        return initTabs(tabs);
    }

    /** supplyTabs 的旧名 (OrderCheckMainActivity) */
    protected int initTabs(List<TabInfo> tabs) {
        return 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentTab = position;
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // mLastTab lags behind mCurrentTab during a swipe and catches up once the pager settles.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mLastTab = mCurrentTab;
        }
    }
}
