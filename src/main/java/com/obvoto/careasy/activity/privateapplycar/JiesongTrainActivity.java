/*
 * Hosts a two-page ViewPager holding PrivateJiezhanFragment and PrivateSongzhanFragment. Both
 * fragments get the "city" value read from the launching intent's extras. Tab labels switch pages
 * on click. Page scrolling slides the indicator by adjusting its left margin, and page selection
 * swaps which label is solid white and which is translucent.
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
import com.obvoto.careasy.fragment.privateapplycar.PrivateJiezhanFragment;
import com.obvoto.careasy.fragment.privateapplycar.PrivateSongzhanFragment;

import java.util.ArrayList;
import java.util.List;

public class JiesongTrainActivity extends BaseActivity {

    /**
     * Index of the most recently selected page. The scroll listener uses it to decide the swipe
     * direction and base the indicator offset on it.
     */
    private int currentIndex = 0;

    private TextView jieZhanTab, songZhanTab;

    private TextView indicator;

    private ViewPager viewPager;

    /**
     * Null if the intent has no extras; the fragments then get a null "city" argument.
     */
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_rent_jiesong_train);
        readCityFromIntent();
        // Runs after readCityFromIntent so that setupViewPager can put the already-read city into
        // the fragment arguments.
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
        // A limit of 2 covers both pages, so neither fragment is destroyed when the other is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        jieZhanTab = (TextView) findViewById(R.id.jieZhan);
        jieZhanTab.setOnClickListener(new TabClickListener(0));
        songZhanTab = (TextView) findViewById(R.id.songZhan);
        songZhanTab.setOnClickListener(new TabClickListener(1));
        // The second label starts dimmed to translucent white because page 0 is shown first.
        songZhanTab.setTextColor(0x8DFFFFFF);
    }

    /**
     * Holds a fixed page index and jumps the pager straight to it when its label is clicked.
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
        PrivateJiezhanFragment realFrag = new PrivateJiezhanFragment();
        PrivateSongzhanFragment noPayFrag = new PrivateSongzhanFragment();
        // A single Bundle instance becomes the arguments of both fragments.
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
                // Forward drag (currentIndex == position): width 120, page 0, offset 0.25 gives (0
                // + 30) * 2 = 60. Truncation to int happens before multiplying by 2.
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
                // Updating this only on selection lets scroll events during a swipe keep measuring
                // from the page the swipe started on.
                currentIndex = position;
                if (position == 0) {
                    songZhanTab.setTextColor(0x8DFFFFFF);
                    jieZhanTab.setTextColor(Color.WHITE);
                } else {
                    jieZhanTab.setTextColor(0x8DFFFFFF);
                    songZhanTab.setTextColor(Color.WHITE);
                }

            }
        });
    }

}
