/*
 * Shows one maintenance order as a header and three pages. The header holds the order number,
 * status, car number and date, all read from the launching Intent. The pages are a ViewPager with
 * order-detail, order-record and fee-detail fragments, and each fragment gets the same apply_id
 * argument. onCreate binds views with ButterKnife first, because every later step uses bound
 * fields. The three tab labels and the pager stay in step: tapping a label moves the pager, and
 * the page-change listener records currentPage, slides the cursor bar under the active tab and
 * recolours the labels.
 */
package com.obvoto.careasy.activity.maintenance;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.MyFragmentAdapter;
import com.obvoto.careasy.fragment.maintenance.MaintenanceFeeDetailFragment;
import com.obvoto.careasy.fragment.maintenance.MaintenanceOrderDetailFragment;
import com.obvoto.careasy.fragment.maintenance.OrderRecordFragment;

import java.util.ArrayList;

/**
 * 历史维保记录
 */
public class HistoryOrderActivity extends BaseActivity {

    /** 订单 */
    @Bind(R.id.tv_order_no)
    TextView tvOrderNo;
    @Bind(R.id.tv_order_state)
    TextView tvOrderState;
    /**
     * Bound to the tv_phone view but filled with the carno extra.
     */
    @Bind(R.id.tv_phone)
    TextView tvCarno;
    @Bind(R.id.tv_date)
    TextView tvDate;
    /**
     * Copied from Intent extras in initData; applyId is also passed to all three fragments.
     */
    private String applyId;
    private String orderNo;
    private String orderDate;
    private String carNo;
    private String orderStatus;

    private ArrayList<Fragment> fragments;
    @Bind(R.id.pic_tv_guid1)
    TextView view1;

    @Bind(R.id.text_tv_guid2)
    TextView view2;

    @Bind(R.id.text_tv_guid3)
    TextView view3;

    @Bind(R.id.cursor)
    TextView barText;

    @Bind(R.id.viewpager)
    ViewPager mPager;

    private TextView titleView;
    private TextView chooseAllView;

    /**
     * Last selected page index, set in onPageSelected and read by onPageScrolled to tell which way
     * a drag is going; starts at 0.
     */
    private int currentPage;
    /**
     * Page to open first, taken from the index extra, with 0 as the default.
     */
    private int startIndex = 0;
    private MaintenanceOrderDetailFragment orderDetailFragment;
    private OrderRecordFragment orderRecordFragment;
    private MaintenanceFeeDetailFragment feeDetailFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_orderdetail_item);
        // Must run before the init calls below, since each of them dereferences bound fields.
        ButterKnife.bind(this);
        initData();
        initClickListeners();
        adjustBarWidth();//调整导航游标的宽度
        // Runs after initData so that applyId is already set when the fragment arguments are
        // built.
        setupViewPager();
        initActionBar();
    }

    /**
     * 调整游标宽度
     */
    public void adjustBarWidth() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // The bar takes one third of the screen width, one slot per tab, so a 1080-pixel-wide
        // screen gives 360. onPageScrolled moves the bar in steps of this width.
        int barWidth = screenWidth / 3;
        // The cast assumes the bar's parent is a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) barText.getLayoutParams();
        params.width = barWidth;
        barText.setLayoutParams(params);
    }

    /**
     * 安装ViewPager
     */
    public void setupViewPager() {
        fragments = new ArrayList<>();
        orderDetailFragment = MaintenanceOrderDetailFragment.newInstance();
        orderRecordFragment = OrderRecordFragment.newInstance();
        feeDetailFragment = MaintenanceFeeDetailFragment.newInstance();
        // One Bundle is shared by all three fragments, so each reads the same apply_id.
        Bundle bundle = new Bundle();
        bundle.putString("apply_id", applyId);
        orderDetailFragment.setArguments(bundle);
        orderRecordFragment.setArguments(bundle);
        feeDetailFragment.setArguments(bundle);
        // The order of adding sets the page indexes 0, 1 and 2 that the tab listeners and
        // onPageSelected use.
        fragments.add(orderDetailFragment);
        fragments.add(orderRecordFragment);
        fragments.add(feeDetailFragment);
        mPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), fragments));
        // The listener is registered before setCurrentItem, so a nonzero startIndex goes through
        // onPageSelected, which records currentPage and colours the labels.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mPager.setCurrentItem(startIndex);//设置初始显示的fragment
    }

    /**
     * 初始化三个导航tab的点击事件
     */
    private void initClickListeners() {
        // With three pages, a limit of 3 keeps every fragment in memory instead of letting
        // off-screen pages be destroyed.
        mPager.setOffscreenPageLimit(3);
        view1.setOnClickListener(new TabClickListener(0));
        view2.setOnClickListener(new TabClickListener(1));
        view3.setOnClickListener(new TabClickListener(2));
    }

    private void initData() {
        Intent intent = getIntent();
        applyId = intent.getStringExtra("apply_id");//订单Id
        orderNo = intent.getStringExtra("order");//订单编号
        orderDate = intent.getStringExtra("date");//申请时间
        carNo = intent.getStringExtra("carno");
        orderStatus = intent.getStringExtra("status");
        startIndex = intent.getIntExtra("index", 0);//判断跳转到那个fragment
        // Status "0" uses tv_c2_color and "1" to "6" share tv_c3_color, each with its matching
        // statetype string; any other value leaves the state view as laid out.
        switch (orderStatus) {
            case "0":
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c2_color));
                tvOrderState.setText(getString(R.string.statetype0));
                break;
            case "1":
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                tvOrderState.setText(getString(R.string.statetype1));
                break;
            case "2":
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                tvOrderState.setText(getString(R.string.statetype2));
                break;
            case "3":
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                tvOrderState.setText(getString(R.string.statetype3));
                break;
            case "4":
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                tvOrderState.setText(getString(R.string.statetype4));
                break;
            case "5":
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                tvOrderState.setText(getString(R.string.statetype5));
                break;
            case "6":
                tvOrderState.setTextColor(getResources().getColor(R.color.tv_c3_color));
                tvOrderState.setText(getString(R.string.statetype6));
                break;
        }
        // Shows the order number after the text of R.string.no.
        tvOrderNo.setText(getResources().getString(R.string.no)+orderNo);
        tvDate.setText(orderDate);
        tvCarno.setText(carNo);
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // With only DISPLAY_SHOW_CUSTOM set, the action bar shows the custom view and not the
        // default title or home icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_weibao_title);
        View view = actionBar.getCustomView();
        // This button closes the activity.
        Button right = (Button) view.findViewById(R.id.btn_title_back);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) view.findViewById(R.id.titlebar);
        titleView.setText(R.string.orderdetails);
        chooseAllView = (TextView) view.findViewById(R.id.tv_choose_all);
        // Hidden because this screen has no choose-all action.
        chooseAllView.setVisibility(View.GONE);
    }

    /**
     * The type Tab click listener.
     */
    public class TabClickListener implements View.OnClickListener {
        /**
         * Page index this listener moves the pager to; it matches the fragment order set in
         * setupViewPager.
         */
        private int tabIndex = 0;

        public TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            // If the page changes, onPageSelected repeats the same recolouring; the block below
            // still runs when the tapped tab is already the current page.
            mPager.setCurrentItem(tabIndex);

            // The active label gets tv_c1_color and the other two get tv_c8_color.
            if (tabIndex == 0) {
                view1.setTextColor(getResources().getColor(R.color.tv_c1_color));
                view2.setTextColor(getResources().getColor(R.color.tv_c8_color));
                view3.setTextColor(getResources().getColor(R.color.tv_c8_color));
            } else if (tabIndex == 1) {
                view2.setTextColor(getResources().getColor(R.color.tv_c1_color));
                view1.setTextColor(getResources().getColor(R.color.tv_c8_color));
                view3.setTextColor(getResources().getColor(R.color.tv_c8_color));
            } else if (tabIndex == 2) {
                view3.setTextColor(getResources().getColor(R.color.tv_c1_color));
                view1.setTextColor(getResources().getColor(R.color.tv_c8_color));
                view2.setTextColor(getResources().getColor(R.color.tv_c8_color));
            }
        }
    }

    /**
     * The type My on page change listener.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // arg0 is the leftmost visible page and arg1 the fraction it is scrolled by.
            LinearLayout.LayoutParams textLp = (LinearLayout.LayoutParams) barText.getLayoutParams();
            // When arg0 equals currentPage the drag goes toward the next page: margin =
            // (currentPage + arg1) bar widths, so with currentPage 1, width 360 and arg1 0.5 the
            // margin is 540. When arg0 is below currentPage the drag goes toward the previous
            // page: margin = currentPage widths minus (1 - arg1) widths, so with currentPage 1 and
            // arg1 0.75 the margin is 360 - 90 = 270. If arg0 is above currentPage the margin is
            // left unchanged.
            if (currentPage == arg0) {
                textLp.leftMargin = (int) ((currentPage * barText.getWidth() + barText.getWidth() * arg1));
            } else if (currentPage > arg0) {
                textLp.leftMargin = (int) (currentPage * barText.getWidth() - (1 - arg1) * barText.getWidth());
            }
            // The params are set again so the new margin triggers a layout pass.
            barText.setLayoutParams(textLp);
        }

        @Override
        public void onPageSelected(int arg0) {
            // Stored first so that later onPageScrolled calls measure from the newly selected
            // page.
            currentPage = arg0;
            if (arg0 == 0) {
                view1.setTextColor(getResources().getColor(R.color.tv_c1_color));
                view2.setTextColor(getResources().getColor(R.color.tv_c8_color));
                view3.setTextColor(getResources().getColor(R.color.tv_c8_color));
            } else if (arg0 == 1) {
                view2.setTextColor(getResources().getColor(R.color.tv_c1_color));
                view1.setTextColor(getResources().getColor(R.color.tv_c8_color));
                view3.setTextColor(getResources().getColor(R.color.tv_c8_color));
            } else if (arg0 == 2) {
                view3.setTextColor(getResources().getColor(R.color.tv_c1_color));
                view1.setTextColor(getResources().getColor(R.color.tv_c8_color));
                view2.setTextColor(getResources().getColor(R.color.tv_c8_color));
            }
        }
    }
}
