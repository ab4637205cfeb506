/*
 * Shows two tab pages in a ViewPager: one built from ScheduledNotCarFragment and one from
 * ScheduledCarFragment. onCreateView reads the arguments first, then finds the views, sizes the
 * indicator bar, and builds the pager last. This order matters because pager setup copies the
 * argument values into the child bundle and needs the views in place. Tab taps jump the pager to a
 * fixed page. Scroll callbacks slide the indicator by changing its left margin, and currentPage is
 * the state shared between the selection and scroll callbacks.
 */
package com.obvoto.careasy.fragment.diaodu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.MyFragmentAdapter;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.view.BadgeView;

import java.util.ArrayList;

/**
 * 省外用车主界面
 */
public class OutProvinceDiaoduFragment extends BaseFragment {
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private TextView tabPicText;
    private TextView tabTextView;
    private TextView indicator;
    /**
     * The first page receives badgeView through its constructor when it is created in
     * setupViewPager.
     */
    private ScheduledNotCarFragment notCarFragment;
    private ScheduledCarFragment carFragment;
    /**
     * Index of the last selected page. It starts at 0 to match setCurrentItem(0) and is compared
     * against scroll positions to choose a margin formula.
     */
    private int currentPage;
    private String orderTransfer;
    private String organId;
    private String roleType;
    private String userId;

    private String isAllDiaodu;

    private Bundle arguments;
    private BadgeView badgeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.car_easy_outprovince_diaodu, container, false);

        readArguments();
        initViews(rootView);
        // Must run after initViews, because it resizes the indicator found there.
        setCursorWidth();
        setupViewPager();

        return rootView;
    }

    private void initViews(View view) {

        badgeView = (BadgeView) view.findViewById(R.id.neinumshowview);

        tabPicText = (TextView) view.findViewById(R.id.pic_tv_guid1);
        tabTextView = (TextView) view.findViewById(R.id.text_tv_guid2);
        indicator = (TextView) view.findViewById(R.id.cursor);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // There are only two pages, so a limit of 2 keeps both fragments alive and switching tabs
        // rebuilds neither.
        viewPager.setOffscreenPageLimit(2);
        tabPicText.setOnClickListener(new TabClickListener(0));
        tabTextView.setOnClickListener(new TabClickListener(1));
    }

    private void readArguments() {
        // If no arguments were supplied, all five values stay null and are passed on to the child
        // pages as null.
        arguments = getArguments();
        if (arguments != null) {
            orderTransfer = arguments.getString("ordertransfer");
            isAllDiaodu = arguments.getString("isalldiaodu");
            roleType = arguments.getString("role_type");
            organId = arguments.getString("organid");
            userId = arguments.getString("userid");
            Log.v("---ly---organid44", "ordertransfer" + orderTransfer + "  isalldiaodu: " + isAllDiaodu);
        }
    }


    public void setCursorWidth() {
        // Each of the two tabs gets half the screen width, so a 1080 px screen gives a 540 px
        // indicator. The scroll math then moves the indicator in steps of its own width.
        Display currDisplay = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        currDisplay.getMetrics(dm);
        // 指示条宽度为屏幕宽度的一半
        int screenW = dm.widthPixels / 2;
        LinearLayout.LayoutParams cursorparams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        cursorparams.width = screenW;
        indicator.setLayoutParams(cursorparams);
    }


    public void setupViewPager() {
        fragments = new ArrayList<Fragment>();
        notCarFragment = new ScheduledNotCarFragment(badgeView);
        carFragment = new ScheduledCarFragment();

        // 传参
        Bundle homefragmentBundle = new Bundle();
        homefragmentBundle.putString("role_type", roleType);
        homefragmentBundle.putString("organid", organId);
        homefragmentBundle.putString("userid", userId);
        homefragmentBundle.putString("ordertransfer", orderTransfer);
        homefragmentBundle.putString("isalldiaodu", isAllDiaodu);
        // The same Bundle instance is set on both child fragments, so both see identical values.
        notCarFragment.setArguments(homefragmentBundle);


        fragments.add(notCarFragment);
        carFragment.setArguments(homefragmentBundle);
        fragments.add(carFragment);


        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    public class TabClickListener implements View.OnClickListener {
        private int index = 0;

        /**
         * Each listener is bound to a fixed page: 0 for the picture tab and 1 for the text tab.
         */
        public TabClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The margin is the indicator width times the fractional page position. Swiping
            // forward from page 0 with width 540 and offset 0.5 gives 0 + 270 = 270. Swiping back
            // from page 1, the reported position is 0, and offset 0.75 gives 540 - 0.25 * 540 =
            // 405. A position above currentPage leaves the margin unchanged.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            if (currentPage == position) {
                params.leftMargin = (int) (currentPage * indicator.getWidth() + indicator.getWidth() * positionOffset);
            } else if (currentPage > position) {
                params.leftMargin = (int) (currentPage * indicator.getWidth() - (1 - positionOffset) * indicator.getWidth());
            }
            indicator.setLayoutParams(params);
        }

        @Override
        public void onPageSelected(int position) {
            // Recorded on selection so that later scroll callbacks compare against the newly
            // settled page.
            currentPage = position;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
