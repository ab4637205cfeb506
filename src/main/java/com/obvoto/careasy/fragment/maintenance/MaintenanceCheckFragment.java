/*
 * Shows two swipeable pages under two tabs, a MaintenanceNoShenHeFragment first and a
 * MaintenanceShenHeDetailFragment second, with a cursor sliding beneath the tabs. onCreateView
 * looks up the views before it sizes the cursor and builds the pager, because those later steps
 * need them. MyOnPageChangeListener moves the cursor's left margin while a page is dragged and
 * swaps the tab colors on selection. It keeps currentPage up to date as it does so.
 * TabClickListener switches the pager and applies the same colors directly when a tab is tapped.
 */
package com.obvoto.careasy.fragment.maintenance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.MyFragmentAdapter;
import com.obvoto.careasy.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * 显示待审核及已审核信息
 */
public class MaintenanceCheckFragment extends BaseFragment {

    private TextView cursor;
    private TextView pendingTab;// 待审核
    private TextView checkedTab;// 已审核
    private ViewPager viewPager;
    private int currentPage = 0;

    private ArrayList<Fragment> fragments;
    private MaintenanceNoShenHeFragment noCheckFragment;
    private MaintenanceShenHeDetailFragment checkDetailFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.car_easy_shenhemsg, container, false);
        initViews(rootView);
        setCursorWidth();
        initViewPager();
        return rootView;
    }

    private void initViews(View rootView) {
        pendingTab = (TextView) rootView.findViewById(R.id.pic_tv_guid1);
        checkedTab = (TextView) rootView.findViewById(R.id.text_tv_guid2);
        cursor = (TextView) rootView.findViewById(R.id.cursor);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // With two pages and a limit of 2, both child pages stay created, so switching between
        // them does not rebuild either one.
        viewPager.setOffscreenPageLimit(2);
        pendingTab.setOnClickListener(new TabClickListener(0));
        checkedTab.setOnClickListener(new TabClickListener(1));
    }

    // 获取屏幕宽度，控制滑动光标的宽度
    public void setCursorWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Integer division splits what is left after 64 pixels into two slots; a 720-pixel screen
        // gives (720 - 64) / 2 = 328.
        int cursorWidth = (screenWidth - 64) / 2;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursor.getLayoutParams();
        params.width = cursorWidth;
        cursor.setLayoutParams(params);
    }

    // 初始化viewpager及对应的fragment
    public void initViewPager() {

        fragments = new ArrayList<>();
        noCheckFragment = MaintenanceNoShenHeFragment.newInstance();
        checkDetailFragment = MaintenanceShenHeDetailFragment.newInstance();
        fragments.add(noCheckFragment);
        fragments.add(checkDetailFragment);

        // Using the child fragment manager makes both pages children of this fragment, not of the
        // activity.
        viewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * ViewPager的监听器
     * 当ViewPager中页面的状态发生改变时调用
     *
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursor.getLayoutParams();

            // A forward drag reports the current page as position, with the offset growing to 1;
            // on page 0 with width 328, an offset of 0.25 gives a margin of 82.
            if (currentPage == position) {
                params.leftMargin = (int) (currentPage * cursor.getWidth() + positionOffset * cursor.getWidth());
            } else if (currentPage > position) {
                params.leftMargin = (int) (currentPage * cursor.getWidth() - (1 - positionOffset) * cursor.getWidth());
            }
            cursor.setLayoutParams(params);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stored first so that the next onPageScrolled measures from the newly selected page.
            currentPage = position;
            if (position == 0) {
                pendingTab.setTextColor(getActivity().getResources().getColor(R.color.tv_c1_color));
                checkedTab.setTextColor(getActivity().getResources().getColor(R.color.tv_c8_color));
            } else if (position == 1) {
                checkedTab.setTextColor(getActivity().getResources().getColor(R.color.tv_c1_color));
                pendingTab.setTextColor(getActivity().getResources().getColor(R.color.tv_c8_color));
            }
        }
    }

    /**
     * 两个Tab的监听器
     *
     */
    public class TabClickListener implements View.OnClickListener {

        private int position = 0;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Colors are set here too, so tapping the tab that is already current still applies
            // them, even though no new selection is reported.
            viewPager.setCurrentItem(position);//点击立刻刷新
            if (position == 0) {
                pendingTab.setTextColor(getActivity().getResources().getColor(R.color.tv_c1_color));
                checkedTab.setTextColor(getActivity().getResources().getColor(R.color.tv_c8_color));
            } else if (position == 1) {
                checkedTab.setTextColor(getActivity().getResources().getColor(R.color.tv_c1_color));
                pendingTab.setTextColor(getActivity().getResources().getColor(R.color.tv_c8_color));
            }
        }
    }
}
