/*
 * Two-page task list: a ViewPager holds the current and history task fragments, and two text tabs
 * mirror it. Clicking a tab moves the pager, and the pager's page-change callback calls selectTab,
 * so the tabs follow both taps and swipes from one place. The title comes from the "titlename"
 * extra when given.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.MyFragmentAdapter;
import com.obvoto.careasy.fragment.CurrentTaskFragment;
import com.obvoto.careasy.fragment.HistoryTaskFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 司机的任务单（我的车辆页进入）：当前任务、历史任务两个标签页
 */
public class MyTaskActivity extends BaseActivity {

    private ViewPager viewPager;
    private TextView currentTabView;
    private TextView historyTabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_my_task);
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the theme has no action bar; title setup is then skipped
        // while the tabs and pager still work.
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_back_title);
            TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
            String title = getIntent().getStringExtra("titlename");
            titleView.setText(title != null ? title : "我的任务单");
            Button backBtn = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        currentTabView = (TextView) findViewById(R.id.tab_current);
        historyTabView = (TextView) findViewById(R.id.tab_history);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new CurrentTaskFragment());
        fragments.add(new HistoryTaskFragment());
        viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), fragments));
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs
        // recreates neither.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        currentTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        historyTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        // onPageSelected does not fire for the initial page, so the first tab is highlighted by
        // hand.
        selectTab(0);
    }

    /**
     * Position 0 is the current tab and 1 the history tab. The chosen tab gets color_bule and the
     * selected state, and the other gets c5, so any state-based background follows as well.
     */
    private void selectTab(int position) {
        currentTabView.setSelected(position == 0);
        historyTabView.setSelected(position == 1);
        currentTabView.setTextColor(getResources().getColor(position == 0 ? R.color.color_bule : R.color.c5));
        historyTabView.setTextColor(getResources().getColor(position == 1 ? R.color.color_bule : R.color.c5));
    }
}
