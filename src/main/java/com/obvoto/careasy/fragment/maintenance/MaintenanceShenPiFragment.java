/*
 * Hosts two list pages in a ViewPager, MaintenanceNoShenPiFragment first and
 * MaintenanceShenPiDetailFragment second, with two tab labels and a cursor view that slides
 * beneath them. onCreateView binds the views, sizes the cursor, then builds the pager in that
 * order. Tab taps and page swipes both recolour the labels, and the page listener moves the cursor
 * by changing its left margin while the pager scrolls, using currentPage to know where the scroll
 * started.
 */
package com.obvoto.careasy.fragment.maintenance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.MyFragmentAdapter;
import com.obvoto.careasy.fragment.BaseFragment;

import java.util.ArrayList;

public class MaintenanceShenPiFragment extends BaseFragment {

    private TextView tabOneText,tabTwoText,cursorView;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    /**
     * Index of the settled page; it is 0 at start to match setCurrentItem(0), and onPageScrolled
     * measures cursor movement from it.
     */
    private int currentPage;
    private MaintenanceNoShenPiFragment noShenPiFragment;
    private MaintenanceShenPiDetailFragment shenPiDetailFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_shenpimsg, container, false);
        bindViews(view);
        setCursorWidth();
        initPager();
        return view;
    }

    private void bindViews(View view) {
        tabOneText = (TextView) view.findViewById(R.id.pic_tv_guid1);
        tabTwoText = (TextView) view.findViewById(R.id.text_tv_guid2);
        cursorView = (TextView) view.findViewById(R.id.cursor);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With only two pages, a limit of 2 keeps both child fragments alive while the user
        // switches between them.
        viewPager.setOffscreenPageLimit(2);

        // Each listener carries the page index its label selects.
        tabOneText.setOnClickListener(new TabClickListener(0));
        tabTwoText.setOnClickListener(new TabClickListener(1));
    }

    public void setCursorWidth(){
        Display currDisplay = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        currDisplay.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Example: a 1080-pixel-wide screen gives (1080 - 64) / 2 = 508 pixels, and onPageScrolled
        // treats one cursor width as one page step.
        int cursorViewWidth = (screenWidth-64)/2;

        // This cast only holds while the cursor's parent is a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursorView.getLayoutParams();
        lp.width = cursorViewWidth;

        cursorView.setLayoutParams(lp);
    }

    public void initPager(){

        fragments = new ArrayList<>();

        noShenPiFragment = MaintenanceNoShenPiFragment.newInstance();
        shenPiDetailFragment = MaintenanceShenPiDetailFragment.newInstance();
        fragments.add(noShenPiFragment);
        fragments.add(shenPiDetailFragment);

        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(), fragments));
        viewPager.setCurrentItem(0);

        //设置ViewPager的页面滑动监听
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * viewpager的页面选中监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        /**
         * 实现页面滑动的过渡效果
         */
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) cursorView.getLayoutParams();
            if(currentPage == position){
                // Scrolling toward the next page: the margin grows from currentPage widths by the
                // fraction scrolled. Example: width 508, page 0, offset 0.5 gives 254.
                imageParams.leftMargin = (int) (currentPage * cursorView.getWidth() + cursorView.getWidth() * positionOffset);
            }else if(currentPage > position){
                // Scrolling back: position is the page on the left, so the margin shrinks as
                // positionOffset falls. Example: page 1, offset 0.25 gives 508 - 0.75 * 508 = 127.
                imageParams.leftMargin = (int) (currentPage * cursorView.getWidth() - (1- positionOffset) * cursorView.getWidth());
            }
            cursorView.setLayoutParams(imageParams);
        }

        @Override
        public void onPageSelected(int arg0) {
            // Updating currentPage only once a page is selected lets onPageScrolled tell the
            // scroll direction during the swipe.
            currentPage = arg0;
            switch(arg0){
                case 0:
                    tabOneText.setTextColor(getActivity().getResources().getColor(R.color.tv_c1_color));
                    tabTwoText.setTextColor(getActivity().getResources().getColor(R.color.tv_c8_color));
                    break;
                case 1:
                    tabTwoText.setTextColor(getActivity().getResources().getColor(R.color.tv_c1_color));
                    tabOneText.setTextColor(getActivity().getResources().getColor(R.color.tv_c8_color));
                    break;
            }
        }
    }

    /**
     * 两个tab的点击监听
     *
     */
    public class TabClickListener implements View.OnClickListener {
        private int index = 0;
        public TabClickListener(int i) {
            index = i;
        }
        @Override
        public void onClick(View v) {
            // setCurrentItem fires onPageSelected only when the page changes; the colours are also
            // set here so a tap on the tab already showing still applies them.
            viewPager.setCurrentItem(index);
            if(index == 0){
                tabOneText.setTextColor(getActivity().getResources().getColor(R.color.tv_c1_color));
                tabTwoText.setTextColor(getActivity().getResources().getColor(R.color.tv_c8_color));
            }else if(index == 1){
                tabTwoText.setTextColor(getActivity().getResources().getColor(R.color.tv_c1_color));
                tabOneText.setTextColor(getActivity().getResources().getColor(R.color.tv_c8_color));
            }
        }
    }
}
