/*
 * Hosts two pages in a ViewPager, tasks waiting for verification and checked tasks, and passes
 * both pages the ordertype and specialOrganNo arguments this fragment received. Two tab labels
 * switch pages on click. A cursor half the screen wide slides under them as the pager scrolls.
 * onCreateView reads the arguments, then binds the views, sizes the cursor and builds the pager,
 * because setupViewPager needs both the arguments and the views. onPageSelected records the
 * current page, and onPageScrolled places the cursor from it.
 */
package com.obvoto.careasy.fragment.ordercheck;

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

public class OrderCheckMainFragment extends BaseFragment {
    // 游标和两个标签
    private TextView cursorView, guideTabOne,guideTabTwo;
    private UsecarWaitVerFragment waitVerFragment;
    private UseCarCheckedFragment checkedFragment;
    /** Fragment集合 */
    private ArrayList<Fragment> pageFragments;

    /** ViewPager */
    private ViewPager viewPager;

    /** 当前页卡编号 */
    private int currentIndex;
    private BadgeView badgeView;
    private Bundle arguments;

    /**
     * Both stay null when no arguments were passed. The child fragments then get null values for
     * these keys.
     */
    private String orderType, specialOrganNo;

    //创建fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_ordercheck, container, false);
        readArguments();
        initViews(view);
        //调整游标宽度
        adjustCursorWidth();
        setupViewPager();

        return view;
    }

    private void initViews(View view) {

        //设置两个按钮
        guideTabOne = (TextView) view.findViewById(R.id.pic_tv_guid1);
        guideTabTwo = (TextView) view.findViewById(R.id.text_tv_guid2);
        badgeView = (BadgeView)view.findViewById(R.id.numshowview);

        cursorView = (TextView) view.findViewById(R.id.cursor);
        viewPager=(ViewPager)view.findViewById(R.id.viewpager);
        // A limit of 2 keeps both pages in memory when they are off screen, so switching tabs does
        // not rebuild either page.
        viewPager.setOffscreenPageLimit(2);

        // These tab indexes match the order in which setupViewPager adds the pages.
        guideTabOne.setOnClickListener(new TabClickListener(0));
        guideTabTwo.setOnClickListener(new TabClickListener(1));
    }

    private void readArguments(){
        arguments = getArguments();
        if(arguments != null){
            orderType = arguments.getString("ordertype");
            specialOrganNo = arguments.getString("specialOrganNo");
            Log.d("zkml", "orderType1: "+orderType);
        }
    }

    /**
     * 游标宽度设为屏幕宽度的一半
     */
    public void adjustCursorWidth(){
        Display currDisplay = getActivity().getWindow().getWindowManager().getDefaultDisplay();//获取屏幕当前分辨率
        DisplayMetrics dm = new DisplayMetrics();
        currDisplay.getMetrics(dm);
        int displayWidth = dm.widthPixels;
        // One slot per tab: on a 1080-pixel-wide screen the cursor is 540 pixels.
        int newCursorWidth = (int)(displayWidth/2 - 0);//获得游标宽度
        // The cast requires the cursor's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursorView.getLayoutParams();
        params.width = newCursorWidth; //设置游标宽度
        cursorView.setLayoutParams(params);
    }

    public void setupViewPager(){
        pageFragments = new ArrayList<>();
        // The waiting-verification page receives this fragment's badgeView directly. The checked
        // page does not.
        waitVerFragment =new UsecarWaitVerFragment(badgeView);
        checkedFragment = UseCarCheckedFragment.newInstance();

        // One Bundle object is set as the arguments of both children.
        Bundle bundle = new Bundle();
        bundle.putString("ordertype",orderType);
        bundle.putString("specialOrganNo",specialOrganNo);
        waitVerFragment.setArguments(bundle);
        checkedFragment.setArguments(bundle);

        pageFragments.add(waitVerFragment);
        pageFragments.add(checkedFragment);

        viewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(),pageFragments));//注意传进去的fm是getChildFragmentManager()，而不是getFragmentManager()
        viewPager.setCurrentItem(0);
        // Without this listener the cursor would stay put and currentIndex would never change.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * ViewPager的事件监听
     *
     */
    public class  MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) cursorView.getLayoutParams();

            // Dragging forward from page 0 with a 540-pixel cursor and an offset of 0.5 gives a
            // margin of 0 * 540 + 540 * 0.5 = 270.
            if(currentIndex == position){
                linearParams.leftMargin = (int) (currentIndex * cursorView.getWidth() + cursorView.getWidth() * positionOffset);

            }
            else if(currentIndex > position){
                // Dragging back from page 1 gives position 0: at an offset of 0.25 the margin is
                // 540 - 0.75 * 540 = 135, and it falls toward 0 as the offset drops.
                linearParams.leftMargin = (int) (currentIndex * cursorView.getWidth() - (1 - positionOffset) * cursorView.getWidth());

            }
            cursorView.setLayoutParams(linearParams);

        }
        @Override
        public void onPageSelected(int position) {
            currentIndex = position;

        }

    }

    /**
     * 点击标签切换ViewPager当前页
     */

    public class TabClickListener implements View.OnClickListener {
        /**
         * Index of the pager page this tab selects.
         */
        private int tabIndex = 0;
        public TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(tabIndex);

            Log.d("zkml", "orderTypeIndex: "+orderType);

        }

    }
}
