/*
 * Presents ApplyPrivateCarFragment and PrivateCarTaskFragment as two pages of a ViewPager under
 * two tab labels, with a cursor bar that slides beneath them. onCreate must call initTabs first,
 * because it looks up the cursor and viewPager that updateCursorWidth and setupViewPager use. The
 * cursor is made half the screen wide. MyOnPageChangeListener sets the cursor's left margin from
 * the scroll position and from currentPage, which onPageSelected records. Tapping a tab only
 * changes the current page, and the resulting scroll moves the cursor. The static currentInstance
 * points at this activity until its own onDestroy.
 */
package com.obvoto.careasy.activity.applycar.privatecar;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.MyFragmentAdapter;
import com.obvoto.careasy.fragment.applycarfragment.privatecar.ApplyPrivateCarFragment;
import com.obvoto.careasy.fragment.applycarfragment.privatecar.PrivateCarTaskFragment;

import java.util.ArrayList;

/**
 * 申请车辆页面
 */
public class UsePrivateCarActivity extends BaseActivity {

    public ViewPager viewPager;
    private TextView cursor;
    private int currentPage;
    public static UsePrivateCarActivity currentInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_use_privatecar);
        setupActionBar();
        initTabs();
        updateCursorWidth();
        setupViewPager();
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        titleView.setText(getResources().getString(R.string.publicMoreFour));
        Button backButton = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsePrivateCarActivity.this.finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initTabs() {
        TextView etTab = (TextView) findViewById(R.id.pic_tv_guid1);
        TextView traceroad = (TextView) findViewById(R.id.text_tv_guid2);
        cursor = (TextView) findViewById(R.id.cursor);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // 预加载组件
        viewPager.setOffscreenPageLimit(2);
        etTab.setOnClickListener(new TabClickListener(0));
        traceroad.setOnClickListener(new TabClickListener(1));
        // Published here rather than in onCreate. onDestroy clears it only if it still points at
        // this instance.
        currentInstance = this;
    }

    public void updateCursorWidth() {
        // 显示屏屏幕的宽
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // On a 1080-pixel-wide screen, the cursor becomes 540 pixels wide, so moving it by one
        // cursor width moves it one half of the screen.
        int cursorWidth = dm.widthPixels / 2;// 根据要显示的tab数量来动态计算游标的宽度
        ViewGroup.LayoutParams cursorParams = cursor.getLayoutParams();
        // The cast requires the cursor's parent to be a LinearLayout; any other parent throws
        // ClassCastException here and in onPageScrolled.
        LinearLayout.LayoutParams clayoutParams = (LinearLayout.LayoutParams) cursorParams;
        clayoutParams.width = cursorWidth;
        cursor.setLayoutParams(clayoutParams);
    }

    public void setupViewPager() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ApplyPrivateCarFragment privateCar = ApplyPrivateCarFragment.newInstance();
        PrivateCarTaskFragment queryTaskFragment = PrivateCarTaskFragment.newInstance();
        fragments.add(privateCar);
        fragments.add(queryTaskFragment);
        MyFragmentAdapter myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(myFragmentAdapter);
        // Set before the listener is attached, so onPageSelected does not fire for it, and
        // currentPage keeps its default 0, which matches.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onDestroy() {
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursor.getLayoutParams();
            if (currentPage == position) {
                // Dragging forward from the current page moves the cursor right by the offset.
                // With a 540-pixel cursor on page 0 at offset 0.5, the margin is 0 + 270 = 270.
                params.leftMargin = (int) (currentPage * cursor.getWidth() + cursor.getWidth() * positionOffset);
            }
            else if (currentPage > position) {
                // Dragging back from page 1 reports position 0. At offset 0.3 the margin is 540 -
                // 0.7 × 540 = 162, so it reaches 0 as the offset falls to 0.
                params.leftMargin = (int) (currentPage * cursor.getWidth() - (1 - positionOffset) * cursor.getWidth());
            }
            cursor.setLayoutParams(params);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        TabClickListener(int index) {
            this.tabIndex = index;
        }

        @Override
        public void onClick(View v) {
            // The page change scrolls the pager, and MyOnPageChangeListener then moves the cursor
            // and updates currentPage.
            viewPager.setCurrentItem(tabIndex);
        }
    }
}
