/*
 * Hosts three child pages in a ViewPager, with a row of three tab labels and a sliding indicator
 * bar beneath them. onCreateView calls initView, initTextBar and initViewPager in that order,
 * because the latter two use the views found in initView. Tapping a label jumps to its page.
 * Swiping moves the bar's left margin in step with the scroll offset, measured from currIndex,
 * which onPageSelected keeps up to date.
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

public class ReceiveDiaoboMsgFragment extends BaseFragment {
	private TextView view1, view2, view3, barText;
	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentList;// Tab页面列表
	private ReceiverDiaoboNotConfirmFragment receiverDiaoboNotConfirmFragment; // 未确认的调度
	private ReceiverDiaoboHasConfirmFragment receiverDiaoboHasConfirmFragment; // 已确认的调度
	private ReceiverDiaoboRefuseFragment receiverDiaoboRefuseFragment;// 已拒绝的调度
	/**
	 * Index of the last selected page; onPageScrolled computes the bar position relative to it.
	 */
	private int currIndex;// 当前页卡的索引值


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_easy_receiverdiaobomsg, container, false);
		initView(view);
		initTextBar();
		initViewPager();
		return view;
	}

	private void initView(View view) {
		// 标题切换按钮
		view1 = (TextView) view.findViewById(R.id.pic_tv_guid1);
		view2 = (TextView) view.findViewById(R.id.text_tv_guid2);
		view3 = (TextView) view.findViewById(R.id.voice_tv_guid2);
		barText = (TextView) view.findViewById(R.id.cursor);
		// 实例化ViewPager
		mPager = (ViewPager)view.findViewById(R.id.viewpager);
		// 标题切换的优化
		mPager.setOffscreenPageLimit(3);
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
		view3.setOnClickListener(new txListener(2));
	}

	public void initTextBar() {
		Display currentDisplay = getActivity().getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currentDisplay.getMetrics(dm);
		// One third of the screen width per tab; for example, a 1080 px wide screen gives a 360 px
		// bar.
		int frontLineLength = dm.widthPixels / 3;
		// 取得滚动条的实例
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) barText
				.getLayoutParams();
		// 将取得的长度赋给滚动条
		lp.width = frontLineLength;
		// 重新为滚动条赋值
		barText.setLayoutParams(lp);
	}

	public void initViewPager() {
		fragmentList = new ArrayList<Fragment>();
		// 创建要切换的界面的实例
		receiverDiaoboNotConfirmFragment = ReceiverDiaoboNotConfirmFragment.newInstance();
		receiverDiaoboHasConfirmFragment = ReceiverDiaoboHasConfirmFragment.newInstance();
		receiverDiaoboRefuseFragment = ReceiverDiaoboRefuseFragment.newInstance();
		// 把这些实例放到List当中
		fragmentList.add(receiverDiaoboNotConfirmFragment);
		fragmentList.add(receiverDiaoboHasConfirmFragment);
		fragmentList.add(receiverDiaoboRefuseFragment);
		// 给ViewPager绑定adapter
		mPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(), fragmentList));
		// 设置当前显示的页面为第一页
		mPager.setCurrentItem(0);
		// 给ViewPager设置监听事件
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Each label gets its own listener holding the fixed page index it jumps to.
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;


		public txListener(int pageIndex) {
			index = pageIndex;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText
					.getLayoutParams();
			// Scrolling toward a higher page reports arg0 equal to currIndex; with a 360 px bar,
			// currIndex 0 and arg1 0.5, the margin becomes 180.
			if (currIndex == arg0) {
				ll.leftMargin = (int) (currIndex * barText.getWidth() + barText
						.getWidth() * arg1);
			} else if (currIndex > arg0) {
				ll.leftMargin = (int) (currIndex * barText.getWidth() - (1 - arg1)
						* barText.getWidth());
			}
			barText.setLayoutParams(ll);

		}


		public void onPageSelected(int index) {
			currIndex = index;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
