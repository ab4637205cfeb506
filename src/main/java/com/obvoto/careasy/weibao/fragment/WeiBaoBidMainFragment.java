/*
 * Hosts a two-page ViewPager that holds the in-progress and finished bid lists, with two tab
 * labels, a sliding cursor under them and a badge showing a count. onCreateView reads an optional
 * "bidCount" argument for the first badge value, sizes the cursor to half the screen, builds the
 * pager and registers with EventBus. A WeiBaoBidCountEvent replaces the badge value. A sticky
 * WeiBaoBidFinishEvent switches the pager to the event's page after 500 ms. PageChangeListener
 * moves the cursor while the user swipes and recolours the tabs on selection, and its two
 * callbacks share currentPage.
 */
package com.obvoto.careasy.weibao.fragment;

import android.os.Bundle;
import android.os.Handler;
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
import com.obvoto.careasy.weibao.bean.WeiBaoBidCountEvent;
import com.obvoto.careasy.weibao.bean.WeiBaoBidFinishEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeiBaoBidMainFragment extends BaseFragment{

    private ViewPager viewPager;
    //标签切换滑动的游标
    private TextView cursorView;

    private TextView bidingTab,bidedTab;
    private BadgeView badgeView;
    /**
     * Badge text: it is shown only when non-empty and not "0", and it is replaced by each
     * WeiBaoBidCountEvent.
     */
    private String bidCount;
    /**
     * Main-thread handler for the delayed page switch; its pending callbacks are dropped in
     * onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Last selected page, written by onPageSelected and read by onPageScrolled to tell the swipe
     * direction; it starts at 0 to match the first item.
     */
    private int currentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_re_weibao_shenhe_main, container, false);

        Bundle bundle = getArguments();
        if(bundle!=null){
            bidCount = bundle.getString("bidCount");
        }

        badgeView = (BadgeView) view.findViewById(R.id.num);
        bidingTab = (TextView) view.findViewById(R.id.text_tv_guid1);
        bidedTab = (TextView)view.findViewById(R.id.text_tv_guid2);
        bidingTab.setText(getString(R.string.biding));
        bidedTab.setText(getString(R.string.bided));
        cursorView = (TextView) view.findViewById(R.id.cursor);
        // Must run after cursorView is found, since it rewrites that view's layout params; it also
        // needs the fragment attached to an activity.
        initCursorWidth();
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The pager has only two pages, so a limit of 2 keeps both child fragments alive while the
        // user swipes between them.
        viewPager.setOffscreenPageLimit(2);
        bidingTab.setOnClickListener(new TabClickListener(0));
        bidedTab.setOnClickListener(new TabClickListener(1));

        initViewPager();
        // Guarded because EventBus rejects a second registration of the same subscriber, which
        // could happen if the view is created again before onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // For example, "3" shows a badge reading 3, while "0", empty or missing hides it with GONE
        // so it takes no space.
        if(!JsonUtils.isEmpty(bidCount)&&!TextUtils.equals("0",bidCount)){
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(bidCount);
            badgeView.setBadgePosition(2);
        }else{
            badgeView.setVisibility(View.GONE);
        }

        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void onReceiveEvent(final WeiBaoBidFinishEvent event){

        // The event is captured by the runnable and applied 500 ms later; onDestroy removes the
        // runnable if the fragment goes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(event!=null){
                    viewPager.setCurrentItem(event.getPosition());
                }
            }
        },500);
    }

    /**
     * Not sticky, so only counts posted while this fragment is registered arrive; the in-progress
     * list posts one after each successful load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(WeiBaoBidCountEvent event){

        if(event!=null){
            bidCount = event.getBidCount();
            if(!JsonUtils.isEmpty(bidCount)&&!TextUtils.equals("0",bidCount)){
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText(bidCount);
                badgeView.setBadgePosition(2);
            }else{
                badgeView.setVisibility(View.GONE);
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens in onCreateView but removal only here; clearing the handler stops a
        // pending setCurrentItem from running on a destroyed fragment.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化顶部游标
     */
    public void initCursorWidth() {
        Display currDisplay = getActivity().getWindow().getWindowManager().getDefaultDisplay();//获取屏幕当前分辨率
        DisplayMetrics displayMetrics = new DisplayMetrics();
        currDisplay.getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;

        // Each tab takes half the width, so the cursor is one tab wide: a 1080 px screen gives a
        // 540 px cursor, and the cast requires its parent to be a LinearLayout.
        int cursorWidth = displayWidth / 2;
        LinearLayout.LayoutParams cursorParams = (LinearLayout.LayoutParams) cursorView.getLayoutParams();
        cursorParams.width = cursorWidth;//设置游标宽度为屏幕的二分之一
        cursorView.setLayoutParams(cursorParams);
    }


    /**
     * 自定义tab切换点击事件
     */
    private class TabClickListener implements View.OnClickListener {
        /**
         * Page this tab opens: 0 for the in-progress tab, 1 for the finished tab, matching the
         * list order in initViewPager.
         */
        private int pageIndex = 0;

        public TabClickListener(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(pageIndex);
        }
    }



    /**
     * List order sets the page index (0 in progress, 1 finished), which the tab listeners and
     * onPageSelected rely on; the child fragment manager makes this fragment own the pages.
     */
    public void initViewPager(){
        WeiBaoBidingFragment bidingFragment = new WeiBaoBidingFragment();
        WeiBaoBidedFragment bidedFragment = new WeiBaoBidedFragment();
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(bidingFragment);
        fragmentList.add(bidedFragment);

        MyFragmentAdapter myPagerAdapter = new MyFragmentAdapter(getChildFragmentManager(),fragmentList);
        viewPager.setAdapter(myPagerAdapter);
        // Page 0 is selected before the listener is attached, so currentPage keeps its initial 0
        // and the tab colours come from the layout.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }


    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursorView.getLayoutParams();
            // Worked example with a 540 px cursor: forward from page 0 at offset 0.5 gives 0*540 +
            // 540*0.5 = 270; back from page 1 with position 0 and offset 0.75 gives 540 - 0.25*540
            // = 405. If position is ahead of currentPage, the margin is left unchanged.
            if (currentPage == position) {
                //从当前页向后一页滑动,游标随偏移右移
                params.leftMargin = (int) (currentPage * cursorView.getWidth()
                        + cursorView.getWidth() * positionOffset);
            } else if (currentPage > position) {
                //从当前页向前一页滑动,游标随偏移左移
                params.leftMargin = (int) (currentPage * cursorView.getWidth() - (1.0f - positionOffset) * cursorView.getWidth());
            }
            cursorView.setLayoutParams(params);
        }


        // 此方法在页面切换时调用，selected是切换后的页面
        @Override
        public void onPageSelected(int arg0) {
            // The selected tab gets colour waitshenhe and the other gets tv_c8_color; any index
            // other than 0 or 1 leaves both colours unchanged.
            currentPage = arg0;
            if (currentPage == 0) {
                bidingTab.setTextColor(getResources().getColor(R.color.waitshenhe));
                bidedTab.setTextColor(getResources().getColor(R.color.tv_c8_color));
            }
            if (currentPage == 1) {
                bidingTab.setTextColor(getResources().getColor(R.color
                        .tv_c8_color));
                bidedTab.setTextColor(getResources().getColor(R.color.waitshenhe));
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }


}
