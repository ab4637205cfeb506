/*
 * Shows the breakdown of one bid, with all its data taken from the launching Intent's extras. The
 * bid covers repair categories, parts and other fees, plus total price, discount and completion
 * days. onCreate reads the extras, then showDetails fills the text views and sets an adapter for
 * each non-empty list, hiding the section of any empty one. Repair and part rows can open
 * RebateActivity with a title and message through the callbacks passed to their adapters. Tapping
 * the checkbox returns RESULT_OK with a "position" extra and closes, matching the extra
 * BidingActivity reads in onActivityResult.
 */
package com.obvoto.careasy.activity.maintenance;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.maintenance.OtherFeeAdapter;
import com.obvoto.careasy.adapter.maintenance.PartAdapter;
import com.obvoto.careasy.adapter.maintenance.RepairAdapter;
import com.obvoto.careasy.bean.weibaobean.BidDetailBean;
import com.obvoto.careasy.utils.StatusBarTint;
import com.obvoto.careasy.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class BidingDetailActivity extends BaseActivity {
    @Bind(R.id.rl_top)
    RelativeLayout rlTop;
    @Bind(R.id.listview_weixiu)
    NoScrollListView listviewWeixiu;
    @Bind(R.id.ll_weixiu)
    LinearLayout llWeixiu;
    @Bind(R.id.listview_peijian)
    NoScrollListView listviewPeijian;
    @Bind(R.id.ll_peijian)
    LinearLayout llPeijian;
    @Bind(R.id.listview_other_fee)
    NoScrollListView listviewOtherFee;
    @Bind(R.id.ll_other_fee)
    LinearLayout llOtherFee;
    @Bind(R.id.tv_finish_time)
    TextView tvFinishTime;
    @Bind(R.id.tv_all_discount)
    TextView tvAllDiscount;
    @Bind(R.id.btn_title_back)
    Button btnTitleBack;
    @Bind(R.id.cb)
    CheckBox cb;
    @Bind(R.id.tv_all_money)
    TextView tvAllMoney;
    /**
     * The lists start empty, so a missing extra leaves its list empty and its section hidden.
     */
    private List<BidDetailBean.CategoryListBean> categoryList = new ArrayList<>();
    private List<BidDetailBean.AutoPartListBean> autoPartList = new ArrayList<>();
    private List<BidDetailBean.OtherListBean> otherFeeList = new ArrayList<>();
    private String completeDays;
    private String allDiscount;
    private String price;
    /**
     * Echoed back unchanged when the checkbox is tapped, and stays 0 when the Intent carries no
     * extras.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_biding_detail);
        ButterKnife.bind(BidingDetailActivity.this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
        rlTop.setLayoutParams(layoutParams);

        initIntentData();
        initStatusBar();
        // showDetails must run after initIntentData, because it reads the fields that
        // initIntentData fills.
        showDetails();
    }

    /**
     * @About 显示详情
     */
    private void showDetails() {
        // Each value is shown only when present and not the literal "null"; otherwise the view
        // keeps its layout text. Example: price "1200" shows as "1200" followed by the yuan
        // string.
        if (!TextUtils.isEmpty(price)&&!TextUtils.equals("null",price)) {
            tvAllMoney.setText(price+getString(R.string.yuan));
        }
        if (!TextUtils.isEmpty(allDiscount)&&!TextUtils.equals("null",allDiscount)) {
            tvAllDiscount.setText(allDiscount);
        }
        if (!TextUtils.isEmpty(completeDays)&&!TextUtils.equals("null",completeDays)){
            // completeDays is wrapped between two string resources, so "3" becomes finishdaymsg1,
            // then "3", then finishdaymsg2.
            tvFinishTime.setText(getString(R.string.finishdaymsg1)+completeDays+getString(R.string.finishdaymsg2));
        }
        // Hiding the wrapping LinearLayout rather than only the list removes the whole section
        // from the layout.
        if (categoryList == null || categoryList.size() == 0) {
            llWeixiu.setVisibility(View.GONE);
        } else {
            // Each adapter gets its own callback: categoryCallback and autoPartCallback open
            // RebateActivity, while otherFeeCallback adds nothing of its own.
            RepairAdapter adapter = new RepairAdapter(BidingDetailActivity.this, categoryList,categoryCallback);
            listviewWeixiu.setAdapter(adapter);
        }
        if (autoPartList == null || autoPartList.size() == 0) {
            llPeijian.setVisibility(View.GONE);
        } else {
            PartAdapter adapter = new PartAdapter(BidingDetailActivity.this, autoPartList,autoPartCallback);
            listviewPeijian.setAdapter(adapter);
        }
        if (otherFeeList == null || otherFeeList.size() == 0) {
            llOtherFee.setVisibility(View.GONE);
        } else {
            OtherFeeAdapter adapter = new OtherFeeAdapter(BidingDetailActivity.this, otherFeeList,otherFeeCallback);
            listviewOtherFee.setAdapter(adapter);
        }
    }

    /**
     * 设置状态栏的颜色 适配4.4版本
     */
    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarTint mTintManager = new StatusBarTint(this);
            mTintManager.setTintEnabled(true);
            mTintManager.setTintColor(R.color.c1);//设置状态栏的颜色
            getWindow().getDecorView().setFitsSystemWindows(true);
        }
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Resources resources = getApplication().getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId != 0) {
                Log.d("hb", resources.getDimensionPixelSize(resourceId) + "hb");
                return resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     *
     * @About 获取Intent数据
     */
    private void initIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Each list extra is optional and is copied into the existing list; the unchecked cast
            // requires the sender to have put a serialized List of the matching bean type.
            if (bundle.getSerializable("categoryList")!=null){
                categoryList.addAll((List<BidDetailBean.CategoryListBean>) bundle.getSerializable("categoryList"));
            }
            if (bundle.getSerializable("autopartList")!=null){
                autoPartList.addAll((List<BidDetailBean.AutoPartListBean>) bundle.getSerializable("autopartList"));
            }
            if (bundle.getSerializable("otherList")!=null){
                otherFeeList.addAll((List<BidDetailBean.OtherListBean>) bundle.getSerializable("otherList"));
            }
            completeDays=bundle.getString("complete_days");
            allDiscount=bundle.getString("allDiscount");
            price=bundle.getString("price");
            // getInt gives 0 when "position" is absent.
            position = bundle.getInt("position");
        }
    }

    /**
     * Passes discount as the "title" extra and ratio as "msg", the same keys the part callback
     * uses, so RebateActivity receives one shape from both callbacks.
     */
    private RepairCallback categoryCallback = new RepairCallback() {
        @Override
        public void onRebate(String discount, String ratio) {
            Intent intent = new Intent(BidingDetailActivity.this,RebateActivity.class);
            intent.putExtra("title",discount);
            intent.putExtra("msg",ratio);
            startActivity(intent);
        }
    };

    private PartRebateListener autoPartCallback = new PartRebateListener() {
        @Override
        public void onRebate(String title,String msg) {
            Intent intent = new Intent(BidingDetailActivity.this,RebateActivity.class);
            intent.putExtra("title",title);
            intent.putExtra("msg",msg);
            startActivity(intent);
        }
    };

    private OtherFeeCallback otherFeeCallback = new OtherFeeCallback() {
    };

    @OnClick({R.id.btn_title_back, R.id.cb})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.cb:
                // Sends back the position received at launch so the caller can match the result to
                // a row; the checkbox's checked state is not consulted.
                Intent intent = new Intent();
                intent.putExtra("position",position);
                setResult(RESULT_OK,intent);
                finish();
                break;
            default:
                break;
        }
    }
}
