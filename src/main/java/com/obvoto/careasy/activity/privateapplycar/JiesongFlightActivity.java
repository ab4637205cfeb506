/*
 * Hosts a two-page ViewPager holding PrivateJiejiFragment and PrivateSongjiFragment. Both pages
 * receive the same "city" argument, taken from the launching intent's extras. Clicking a tab label
 * jumps to its page. Swiping moves the indicator view by changing its left margin, and selecting a
 * page switches which label is drawn in solid white.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.MyFragmentAdapter;
import com.obvoto.careasy.fragment.privateapplycar.PrivateJiejiFragment;
import com.obvoto.careasy.fragment.privateapplycar.PrivateSongjiFragment;

import java.util.ArrayList;
import java.util.List;

public class JiesongFlightActivity extends BaseActivity {

    /**
     * Last selected page, written by onPageSelected. onPageScrolled compares it with position to
     * tell which way the user is swiping.
     */
    private int currentIndex = 0;

    private TextView jieJiTab, songJiTab;

    private TextView indicator;

    private ViewPager viewPager;

    /**
     * Stays null when the intent carries no extras, and in that case is passed to both fragments
     * as null.
     */
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_rent_jiesong_flight);
        readCityFromIntent();
        // Must precede setupViewPager, because the fragment arguments are built from city there.
        initViews();
        setupViewPager();
    }

    private void readCityFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                city = bundle.getString("city");
            }
        }
    }

    private void initViews() {
        Button btnBack = (Button) findViewById(R.id.btn_title_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        indicator = (TextView) findViewById(R.id.textView1);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With only two pages, a limit of 2 keeps both fragments alive while switching.
        viewPager.setOffscreenPageLimit(2);
        jieJiTab = (TextView) findViewById(R.id.jieJi);
        jieJiTab.setOnClickListener(new TabClickListener(0));
        songJiTab = (TextView) findViewById(R.id.songJi);
        songJiTab.setOnClickListener(new TabClickListener(1));
        // The second label starts as translucent white and the first keeps its layout color,
        // matching page 0 as the initial page.
        songJiTab.setTextColor(0x8DFFFFFF);
    }

    /**
     * Each instance is bound to one fixed page index, 0 or 1, given at construction.
     */
    public class TabClickListener implements View.OnClickListener {
        private int index = 0;

        TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    private void setupViewPager() {
        List<Fragment> list = new ArrayList<Fragment>();
        PrivateJiejiFragment realFrag = new PrivateJiejiFragment();
        PrivateSongjiFragment noPayFrag = new PrivateSongjiFragment();
        // One Bundle is shared by both fragments, so each receives the same "city" value.
        Bundle args = new Bundle();
        args.putString("city", city);
        realFrag.setArguments(args);
        noPayFrag.setArguments(args);
        list.add(realFrag);
        list.add(noPayFrag);
        FragmentManager fragManager = getSupportFragmentManager();
        viewPager.setAdapter(new MyFragmentAdapter(fragManager, list));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Dragging forward from the current page (currentIndex == position): with
                // indicator width 100, page 0 and offset 0.5, the margin is (0 + 50) * 2 = 100.
                // The cast truncates before the doubling.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicator
                        .getLayoutParams();
                if (currentIndex == position) {
                    lp.leftMargin = (int) (currentIndex
                            * indicator.getWidth() + indicator.getWidth()
                            * positionOffset) * 2;
                } else if (currentIndex > position) {
                    lp.leftMargin = (int) (currentIndex
                            * indicator.getWidth() - (1 - positionOffset)
                            * indicator.getWidth()) * 2;
                }
                indicator.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // The scroll math above depends on this value being updated only once a page is
                // actually selected.
                currentIndex = position;
                if (position == 0) {
                    songJiTab.setTextColor(0x8DFFFFFF);
                    jieJiTab.setTextColor(Color.WHITE);
                } else {
                    jieJiTab.setTextColor(0x8DFFFFFF);
                    songJiTab.setTextColor(Color.WHITE);
                }

            }
        });
    }

}
