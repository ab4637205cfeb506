/*
 * Hosts two pages in a ViewPager, WeiBaoWaitYanShouFragment first and WeiBaoHasYanShouFragment
 * second. It adds two clickable tab labels, a cursor half the screen wide that follows page
 * scrolling, and a badge with the pending acceptance count. The count is first read from the
 * acceptCount argument, then replaced by each WeiBaoYanShouCountEvent that the first page posts
 * after a successful load. The fragment registers with EventBus in onCreateView and unregisters in
 * onDestroyView.
 */
package com.obvoto.careasy.weibao.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.BadgeView;
import com.obvoto.careasy.weibao.bean.WeiBaoYanShouCountEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeiBaoYanShouMainFragment extends BaseFragment{
    private ViewPager viewPager;
    private TextView waitTab, hasTab;
    private TextView cursorView;
    /**
     * Index of the last selected page. It starts at 0 to match setCurrentItem(0) and drives the
     * cursor maths in onPageScrolled.
     */
    private int currentPosition;
    private BadgeView badgeView;
    /**
     * Kept as the string received and never parsed as a number.
     */
    private String acceptCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.car_easy_re_weibao_shenhe_main, container,false);

        // Registered on each view creation and unregistered in onDestroyView, so the badge is
        // updated only while this view exists.
        EventBus.getDefault().register(this);

        Bundle bundle = getArguments();
        if (null != bundle) {
            acceptCount = bundle.getString("acceptCount");
        }

        badgeView = (BadgeView) v.findViewById(R.id.num);

        waitTab = (TextView) v.findViewById(R.id.text_tv_guid1);
        hasTab = (TextView) v.findViewById(R.id.text_tv_guid2);
        waitTab.setText(getString(R.string.nomaintancesyanshou));
        hasTab.setText(getString(R.string.maintancesyanshou1));
        cursorView = (TextView) v.findViewById(R.id.cursor);
        updateCursorWidth();
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // With only two pages, both stay created, so the waiting page loads and posts its count
        // even while the second tab is shown.
        viewPager.setOffscreenPageLimit(2);

        waitTab.setOnClickListener(new TabClickListener(0));
        hasTab.setOnClickListener(new TabClickListener(1));

        initPager();
        // The badge is hidden for an empty count or exactly "0". Any other text, such as "12", is
        // shown as it is.
        if (JsonUtils.isEmpty(acceptCount) || TextUtils.equals("0", acceptCount)) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(acceptCount);
            badgeView.setBadgePosition(2);
        }
        return v;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(WeiBaoYanShouCountEvent event) {
        if (null != event) {
            // A count from an event overrides the one taken from the arguments.
            acceptCount = event.getAcceptCount();
            if (JsonUtils.isEmpty(acceptCount) || TextUtils.equals("0", acceptCount)) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText(acceptCount);
                badgeView.setBadgePosition(2);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void updateCursorWidth() {
        Display currentDisplay = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        currentDisplay.getMetrics(dm);
        // Half the screen width, which is one tab's width. On a screen 1080 pixels wide, the
        // cursor is 540 pixels wide.
        int offset = dm.widthPixels / 2 ;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cursorView.getLayoutParams();
        layoutParams.width = offset;
        cursorView.setLayoutParams(layoutParams);
    }

    public void initPager() {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        Fragment waitSendFragment = new WeiBaoWaitYanShouFragment();
        Fragment sendedFragment = new WeiBaoHasYanShouFragment();
        fragmentList.add(waitSendFragment);
        fragmentList.add(sendedFragment);
        // Built with the child fragment manager, so both pages are nested in this fragment.
        viewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(), fragmentList));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // arg0 is the first page being displayed and arg1 is the scrolled fraction. Moving
            // forward from page 0 with width 540 and arg1 of 0.5 gives a leftMargin of 270. Moving
            // back from page 1, with arg0 of 0 and arg1 of 0.25, gives 540 - 0.75 x 540 = 135.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cursorView.getLayoutParams();
            if (currentPosition == arg0) {
                layoutParams.leftMargin = (int) (currentPosition * cursorView.getWidth() + cursorView.getWidth() * arg1);
            } else if (currentPosition > arg0) {
                layoutParams.leftMargin = (int) (currentPosition * cursorView.getWidth() - (1 - arg1) * cursorView.getWidth());
            }
            cursorView.setLayoutParams(layoutParams);

        }

        @Override
        public void onPageSelected(int arg0) {
            // Recorded here so the next scroll computes the cursor from the newly selected page.
            // The selected tab gets the waitshenhe color and the other gets tv_c8_color.
            currentPosition = arg0;
            if (currentPosition == 0) {
                waitTab.setTextColor(getResources().getColor(R.color.waitshenhe));
                hasTab.setTextColor(getResources().getColor(R.color.tv_c8_color));
            }
            if(currentPosition == 1){

                waitTab.setTextColor(getResources().getColor(R.color.tv_c8_color));
                hasTab.setTextColor(getResources().getColor(R.color.waitshenhe));
            }
        }

    }

    private class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        /**
         * The index is fixed when the listener is made. A click only moves the pager, and
         * onPageSelected then recolors the tabs.
         */
        public TabClickListener(int index) {
            this.tabIndex = index;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(tabIndex);
        }
    }
}
