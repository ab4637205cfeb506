/*
 * Hosts two tab pages in a ViewPager: ScheduledNotCarFragment and OutUserCarDiaoduFragment. Each
 * page gets the badge for its own tab and one shared Bundle of permission values read from this
 * fragment's arguments. onCreateView reads the arguments before building the pager, because the
 * Bundle is copied from those fields. A cursor half the screen wide slides under the tabs as pages
 * scroll, and tapping a tab label switches the page.
 */
package com.obvoto.careasy.fragment.diaodu.provincediaodu;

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
import com.obvoto.careasy.fragment.diaodu.ScheduledNotCarFragment;
import com.obvoto.careasy.view.BadgeView;

import java.util.ArrayList;

public class ProvinceDiaoduFragment extends BaseFragment{

    private ViewPager viewPager;
    private ArrayList<Fragment> pageFragments;
    private TextView indicatorView, pickTabView, guideTabView;
    private int currentPage;
    private ScheduledNotCarFragment scheduledFragment;
    private OutUserCarDiaoduFragment outUserCarFragment;
    private Bundle arguments;

    private String ordertransfer, isAllDiaodu;//是否可转单
    /**
     * 权限
     */
    private String roleType, organId, userId;

    private BadgeView neiBadgeView, waiBadgeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.car_easy_province_diaodu, container, false);
        // This must run before setupViewPager, which copies these fields into the children's
        // Bundle. If arguments are null, every value passed on stays null.
        readArguments();
        bindViews(rootView);
        setIndicatorWidth();
        setupViewPager();

        return rootView;
    }

    private void bindViews(View rootView){
        neiBadgeView = (BadgeView) rootView.findViewById(R.id.neinumshowview);
        waiBadgeView = (BadgeView) rootView.findViewById(R.id.wainumshowview);
        pickTabView = (TextView) rootView.findViewById(R.id.pic_tv_guid1);
        guideTabView = (TextView) rootView.findViewById(R.id.text_tv_guid2);
        indicatorView = (TextView) rootView.findViewById(R.id.cursor);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // With a limit of 2, both pages are kept alive while swiping, so neither child loses its
        // loaded list.
        viewPager.setOffscreenPageLimit(2);
        pickTabView.setOnClickListener(new TabClickListener(0));
        guideTabView.setOnClickListener(new TabClickListener(1));
    }

    private void readArguments(){
        arguments = getArguments();
        if (arguments != null) {
            ordertransfer = arguments.getString("ordertransfer");
            isAllDiaodu = arguments.getString("isalldiaodu");
            roleType = arguments.getString("role_type");
            organId = arguments.getString("organid");
            userId = arguments.getString("userid");
            Log.v("---ly---organid44", "ordertransfer" + ordertransfer + "  isalldiaodu: " + isAllDiaodu);
        }
    }

    /**
     * 设置指示器的宽度
     */
    public void setIndicatorWidth(){
        Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();//获得屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Half the screen width, one share per tab. For example, 1080 px gives a 540 px cursor.
        int cursorWidth = dm.widthPixels / 2;//获得指示器宽度
        LinearLayout.LayoutParams cursorLp = (LinearLayout.LayoutParams)indicatorView.getLayoutParams();//得到指示器布局参数
        cursorLp.width = cursorWidth;//设置指示器宽度
        indicatorView.setLayoutParams(cursorLp);//为指示器设置布局参数
    }

    public void setupViewPager(){
        pageFragments = new ArrayList<>();
        scheduledFragment = new ScheduledNotCarFragment(neiBadgeView);
        outUserCarFragment = new OutUserCarDiaoduFragment(waiBadgeView);
        // The same Bundle instance is given to both children, so each reads identical permission
        // values.
        Bundle bundle = new Bundle();
        bundle.putString("role_type", roleType);
        bundle.putString("organid", organId);
        bundle.putString("userid", userId);
        bundle.putString("ordertransfer", ordertransfer);
        bundle.putString("isalldiaodu", isAllDiaodu);
        scheduledFragment.setArguments(bundle);
        pageFragments.add(scheduledFragment);
        outUserCarFragment.setArguments(bundle);
        pageFragments.add(outUserCarFragment);
        // Using the child fragment manager ties both pages to this fragment's lifecycle.
        viewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(), pageFragments));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int i, float v, int i2) {
            LinearLayout.LayoutParams cursorLp = (LinearLayout.LayoutParams)indicatorView.getLayoutParams();
            // The cursor's left margin follows the swipe. With a 540 px cursor on page 0, dragging
            // halfway (v 0.5) gives 270. From page 1 back toward page 0 at v 0.3, the margin is
            // 540 - 0.7 * 540 = 162.
            if (currentPage == i){
                cursorLp.leftMargin = (int)(currentPage * indicatorView.getWidth() + indicatorView.getWidth() * v);
            }else if (currentPage > i){
                cursorLp.leftMargin = (int)(currentPage * indicatorView.getWidth() - (1 - v) * indicatorView.getWidth());
            }
            indicatorView.setLayoutParams(cursorLp);
        }

        @Override
        public void onPageSelected(int i) {
            // currentPage is the base page for the margin formulas in onPageScrolled.
            currentPage = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    public class TabClickListener implements View.OnClickListener{
        /**
         * The page index this label selects: 0 for the first tab and 1 for the second.
         */
        private int position = 0;

        public TabClickListener(int i){
            position = i;
        }

        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(position);
        }

    }
}
