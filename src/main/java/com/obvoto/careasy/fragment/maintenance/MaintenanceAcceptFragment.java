/*
 * Shows two swipeable pages under two tabs, a MaintenanceNoYanShouFragment first and a
 * MaintenanceYanShouFragment second, with a cursor view that slides beneath the tabs. onCreateView
 * runs initViews before setCursorWidth and initViewPager, because both of those use the views that
 * initViews looks up. While a page is dragged, MyOnPageChangeListener moves the cursor's left
 * margin by comparing the drag position with currentPage. When a page is selected, it stores the
 * new page and swaps the tab colors. A tab click goes through TabClickListener, which moves the
 * pager and sets the same colors directly.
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
 * 显示未验收及已验收信息
 */

public class MaintenanceAcceptFragment extends BaseFragment {

    private TextView cursor;
    private TextView pendingTab;// 未验收
    private TextView acceptedTab;// 已验收
    private ViewPager viewPager;
    private int currentPage = 0;

    private ArrayList<Fragment> fragments;
    private MaintenanceNoYanShouFragment noAcceptFragment;
    private MaintenanceYanShouFragment acceptFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.car_easy_yanshoumsg, container, false);

        initViews(rootView);
        setCursorWidth();
        initViewPager();
        return rootView;
    }

    private void initViews(View rootView) {
        pendingTab = (TextView) rootView.findViewById(R.id.pic_tv_guid1);
        acceptedTab = (TextView) rootView.findViewById(R.id.text_tv_guid2);
        cursor = (TextView) rootView.findViewById(R.id.cursor);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // A limit of 2 keeps pages up to two positions away alive, so with only two pages the
        // adapter is never asked to destroy either child page.
        viewPager.setOffscreenPageLimit(2);
        pendingTab.setOnClickListener(new TabClickListener(0));
        acceptedTab.setOnClickListener(new TabClickListener(1));
    }

    public void setCursorWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Each cursor slot is half of the screen width after 64 pixels are taken off, with integer
        // division: a 1080-pixel screen gives (1080 - 64) / 2 = 508.
        int cursorWidth = (screenWidth - 64) / 2;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursor.getLayoutParams();
        params.width = cursorWidth;
        cursor.setLayoutParams(params);
    }

    // 初始化viewpager及对应的fragment
    public void initViewPager() {

        fragments = new ArrayList<>();
        noAcceptFragment = MaintenanceNoYanShouFragment.newInstance();
        acceptFragment = MaintenanceYanShouFragment.newInstance();
        fragments.add(noAcceptFragment);
        fragments.add(acceptFragment);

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

            // When position equals currentPage, the drag goes toward the next page and
            // positionOffset rises from 0 to 1, so the margin moves one cursor width to the right;
            // on page 0 with width 508, an offset of 0.5 gives 254.
            if (currentPage == position) { //0->1
                params.leftMargin = (int) (currentPage * cursor.getWidth() + positionOffset * cursor.getWidth());
            } else if (currentPage > position) { // 1->0
                params.leftMargin = (int) (currentPage * cursor.getWidth() - (1 - positionOffset) * cursor.getWidth());
            }
            cursor.setLayoutParams(params);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            if (position == 0) {
                pendingTab.setTextColor(getActivity().getResources().getColor(R.color.tv_c1_color));
                acceptedTab.setTextColor(getActivity().getResources().getColor(R.color.tv_c8_color));
            } else if (position == 1) {
                acceptedTab.setTextColor(getActivity().getResources().getColor(R.color.tv_c1_color));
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
            // The colors are set here as well as in onPageSelected, so they are applied even when
            // the clicked tab is already the current page and no new selection is reported.
            viewPager.setCurrentItem(position);//点击立刻刷新
            if (position == 0) {
                pendingTab.setTextColor(getActivity().getResources().getColor(R.color.tv_c1_color));
                acceptedTab.setTextColor(getActivity().getResources().getColor(R.color.tv_c8_color));
            } else if (position == 1) {
                acceptedTab.setTextColor(getActivity().getResources().getColor(R.color.tv_c1_color));
                pendingTab.setTextColor(getActivity().getResources().getColor(R.color.tv_c8_color));
            }
        }
    }
}
