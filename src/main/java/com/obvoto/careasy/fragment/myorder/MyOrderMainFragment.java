/*
 * Hosts five order lists in a ViewPager under five tab labels, with a cursor bar that tracks the
 * pages. onCreateView reads the ordertype and specialOrganNo arguments first, because initPages
 * copies them into the bundle given to every child. It then finds the views, sizes the cursor to a
 * fifth of the screen and creates the pages. Tapping a tab selects the page with the same index,
 * and the page-change listener moves the cursor as pages scroll.
 */
package com.obvoto.careasy.fragment.myorder;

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

import java.util.ArrayList;

public class MyOrderMainFragment extends BaseFragment {

    private ViewPager viewPager;
    private ArrayList<Fragment> pages;
    private TextView tabFirst, tabSecond, tabThird,tabFourth, tabFifth;
    private TextView cursor;
    private CarUseRecordAllFragment allFragment;
    private CarUseRecordWaitCheckFragment waitCheckFragment;
    private CarUseRecordWaitSendCarFragment waitSendCarFragment;
    private CarUseRecordWaitJiaoCarFragment waitJiaoCarFragment;
    private CarUseRecordCompleteFragment completeFragment;
    private String orderType;
    private String specialOrganNo;
    /**
     * Set by readArguments; null when the fragment was created without arguments.
     */
    private Bundle arguments;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View fragment = inflater.inflate(R.layout.car_easy_myorder, container, false);
        readArguments();
        initViews(fragment);
        adjustCursorWidth();
        initPages();
        return fragment;
    }

    private void initViews(View fragment) {
        tabFirst = (TextView) fragment.findViewById(R.id.pic_tv_guid1);
        tabSecond = (TextView) fragment.findViewById(R.id.text_tv_guid2);
        tabThird = (TextView) fragment.findViewById(R.id.voice_tv_guid2);
        tabFourth = (TextView) fragment.findViewById(R.id.voice_tv_guid3);
        tabFifth = (TextView) fragment.findViewById(R.id.voice_tv_guid4);
        cursor = (TextView) fragment.findViewById(R.id.cursor);
        viewPager = (ViewPager) fragment.findViewById(R.id.viewpager);
        // With five pages no page is more than four away from another, so a limit of 5 keeps every
        // child page alive.
        viewPager.setOffscreenPageLimit(5);
        // Tab indexes match the order pages are added in initPages: 0 allFragment, 1
        // waitCheckFragment, 2 waitSendCarFragment, 3 waitJiaoCarFragment, 4 completeFragment.
        tabFirst.setOnClickListener(new TabClickListener(0));
        tabSecond.setOnClickListener(new TabClickListener(1));
        tabThird.setOnClickListener(new TabClickListener(2));
        tabFourth.setOnClickListener(new TabClickListener(3));
        tabFifth.setOnClickListener(new TabClickListener(4));
    }

    /**
     * 取出所有的传递数据
     */
    private void readArguments() {
    	arguments = getArguments();
    	// Without arguments both values stay null and go on as null to every page.
    	if (null != arguments) {
    		orderType = arguments.getString("ordertype");
    		specialOrganNo = arguments.getString("specialOrganNo");
    		Log.d("zkml", "orderType1: "+orderType);
		}
	}


    /**
     * 调整滑动游标宽度
     */
    public void adjustCursorWidth() {
        Display displayWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        displayWidth.getMetrics(outMetrics);
        // One fifth per tab, so a screen 1080 pixels wide gives a cursor 216 wide.
        int wid = outMetrics.widthPixels / 5;
        LinearLayout.LayoutParams cursorSize = (LinearLayout.LayoutParams) cursor.getLayoutParams();
        cursorSize.width = wid;
        cursor.setLayoutParams(cursorSize);
    }

    /**
     * 初始化内嵌fragment
     */
    public void initPages() {
    	pages = new ArrayList<Fragment>();
        allFragment = CarUseRecordAllFragment.newInstance();
        waitCheckFragment =  new CarUseRecordWaitCheckFragment();
        waitSendCarFragment = new CarUseRecordWaitSendCarFragment();
        waitJiaoCarFragment = new CarUseRecordWaitJiaoCarFragment();
        completeFragment = new CarUseRecordCompleteFragment();
        // One Bundle object is set on all five children, so they share it.
        Bundle bundle = new Bundle();
        bundle.putString("ordertype", orderType);
        bundle.putString("specialOrganNo", specialOrganNo);
        allFragment.setArguments(bundle);
        waitCheckFragment.setArguments(bundle);
        waitSendCarFragment.setArguments(bundle);
        waitJiaoCarFragment.setArguments(bundle);
        completeFragment.setArguments(bundle);
    	pages.add(allFragment);
        pages.add(waitCheckFragment);
        pages.add(waitSendCarFragment);
        pages.add(waitJiaoCarFragment);
        pages.add(completeFragment);
        // getChildFragmentManager makes the pages children of this fragment, managed along with
        // it.
        viewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(), pages));
        viewPager.setCurrentItem(0);
        // setOnPageChangeListener replaces any earlier listener rather than adding one.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }

    /**
     * Only onPageScrolled has a body; selection and scroll-state changes do nothing.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // 游标随页面滑动移动
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) cursor.getLayoutParams();
            // The cursor follows the left page of the pair on screen, whether the user drags or a
            // tapped tab moves the pages. With width 216, position 1 and offset 0.5, the margin is
            // 216 + 108 = 324.
            ll.leftMargin = (int) (position * cursor.getWidth() + positionOffset * cursor.getWidth());
            cursor.setLayoutParams(ll);

        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    public class TabClickListener implements View.OnClickListener {
        /**
         * Page index this tab selects, fixed when the listener is made; the calls in initViews
         * pass 0 to 4.
         */
        private int tabIndex = 0;

        public TabClickListener(int i) {
            tabIndex = i;
        }

        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(tabIndex);
            Log.d("zkml", "orderTypeIndex: "+orderType);
        }
    }
}
