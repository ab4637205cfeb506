/*
 * Hosts three outgoing-transfer tabs (pending, confirmed, refused) in a ViewPager, with a bar
 * under the tab labels that slides as pages are swiped. Tapping a label jumps to its page. The bar
 * is a third of the screen wide, and its left margin follows the scroll offset the pager reports.
 * currIndex changes when a page is selected and is the slot that bar positions are computed from.
 */
package com.obvoto.careasy.fragment.diaobo;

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

public class SendDiaoboMsgFragment extends BaseFragment {

    private int currIndex;// 当前页面的编号
    private ArrayList<Fragment> fragmentList;
    private SendDiaoboNotConfirmFragment sendDiaoboNotConfirmFragment;//待确认
    private SendDiaoboHasConfirmFragment sendDiaoboHasConfirmFragment;//已确认
    private SendDiaoboRefuseFragment sendDiaoboRefuseFragment;//已拒绝

    private ViewPager mPager;// 页卡内容

    private TextView view1, view2, view3,barText;// 页卡头标

    public SendDiaoboMsgFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_senddiaobomsg, container, false);
        initView(view);
        initTextBar();
        initViewPager();
        return view;
    }

    private void initView(View view) {
        view1 = (TextView) view.findViewById(R.id.pic_tv_guid1);
        view2 = (TextView) view.findViewById(R.id.text_tv_guid2);
        view3 = (TextView) view.findViewById(R.id.voice_tv_guid2);
        barText = (TextView) view.findViewById(R.id.cursor);

        mPager = (ViewPager) view.findViewById(R.id.viewpager);

        // A limit of 3 keeps all three child fragments alive off-screen, so switching tabs does
        // not destroy and reload their lists.
        mPager.setOffscreenPageLimit(3);

        // Labels map to page indices 0 to 2 in the order the fragments are added to fragmentList.
        view1.setOnClickListener(new txListener(0));
        view2.setOnClickListener(new txListener(1));
        view3.setOnClickListener(new txListener(2));
    }

    /**
     * 初始化头标
     */
    public void initTextBar() {
        Display display = getActivity().getWindow().getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Example: a 1080-pixel-wide screen gives a 360-pixel bar, one third of the width for each
        // of the three labels.
        int width = screenW / 3;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) barText
                .getLayoutParams();
        lp.width = width;
        barText.setLayoutParams(lp);

    }

    //初始化viewPager
    public void initViewPager() {
        // 将要分页显示的View装入数组中
        fragmentList = new ArrayList<Fragment>();
        sendDiaoboNotConfirmFragment = SendDiaoboNotConfirmFragment.newInstance();
        sendDiaoboHasConfirmFragment = SendDiaoboHasConfirmFragment.newInstance();
        sendDiaoboRefuseFragment = SendDiaoboRefuseFragment.newInstance();

        // The order of these adds fixes which page index each tab label opens.
        fragmentList.add(sendDiaoboNotConfirmFragment);
        fragmentList.add(sendDiaoboHasConfirmFragment);
        fragmentList.add(sendDiaoboRefuseFragment);
        // 设置适配器
        /**
         * 由于这个MyFragmentAdapter的构造方法的第一个参数要求是FragmentManager类型的，而在FragmentActivity中我们可以直接调用getSupportFragmentManager()
         * 可是在Fragment中只有调用getChildFragmentManager()这才是获取当前Fragment中的管理器
         * */
        mPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(), fragmentList));//setAdapter方法会调用instantiateItem()来用于初始化或者得到一个ViewPager需要用到的Fragment项
        mPager.setCurrentItem(0);// 设置ViewPager当前项
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 设置页卡变化监听器
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 头标点击监听
     */
    public class txListener implements View.OnClickListener {
        private int index = 0;

        public txListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText
                    .getLayoutParams();
            // Swiping forward: the reported position equals currIndex and the margin grows with
            // the offset. Example: bar width 360, currIndex 0 and offset 0.5 give a margin of 180.
            if (currIndex == arg0) {
                ll.leftMargin = (int) ((currIndex * barText.getWidth()) + barText.getWidth() * arg1);
            } else if (currIndex > arg0) {
                ll.leftMargin = (int) (currIndex * barText.getWidth() - (1 - arg1)
                        * barText.getWidth());
            }
            barText.setLayoutParams(ll);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Set only when a page is selected, so during a swipe the bar is placed relative to
            // the page the swipe started from.
            currIndex = arg0;
        }
    }

}
