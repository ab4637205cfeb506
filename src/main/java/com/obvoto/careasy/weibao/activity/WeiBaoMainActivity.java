/*
 * Hosts the maintenance workflow as five tabs: apply, review, quote, acceptance and order. The
 * tabs share one content container and switch by hiding and showing fragments. onCreate reuses any
 * tagged fragments that survived recreation, registers for count events and binds views. initData
 * then sets the three badge icons from intent extras and asks the auth endpoint which roles the
 * user holds. The role answer decides which tab rows are visible and which tab opens first, and if
 * no role matches the screen closes. The count strings stay in fields so showTab can hand them to
 * the review, quote and acceptance fragments when it first creates them.
 */
package com.obvoto.careasy.weibao.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.weibao.bean.WeiBaoBidCountEvent;
import com.obvoto.careasy.weibao.bean.WeiBaoShenHeCountEvent;
import com.obvoto.careasy.weibao.bean.WeiBaoYanShouCountEvent;
import com.obvoto.careasy.weibao.fragment.NewVersionWeiBaoMainFragment;
import com.obvoto.careasy.weibao.fragment.WeiBaoApplyFragment;
import com.obvoto.careasy.weibao.fragment.WeiBaoBidMainFragment;
import com.obvoto.careasy.weibao.fragment.WeiBaoShenHeMainFragment;
import com.obvoto.careasy.weibao.fragment.WeiBaoYanShouMainFragment;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 维保信息和审批信息主页面
 */

public class WeiBaoMainActivity extends BaseActivity {

    /**标题*/
    private TextView titleView;

    /**维保申请Fragment*/
    private WeiBaoApplyFragment applyFragment;
    /**维保审核Fragment*/
    private WeiBaoShenHeMainFragment shenheFragment;
    /**维保报价Fragment*/
    private WeiBaoBidMainFragment bidFragment;
    /**维保验收Fragment*/
    private WeiBaoYanShouMainFragment yanShouFragment;
    /**新版维保Fragment*/
    private NewVersionWeiBaoMainFragment orderFragment;

    /**
     * Badge icons on the review, quote and acceptance tabs. Each one is visible only while its
     * count is non-empty and not exactly "0".
     */
    @Bind(R.id.iv_shenhe)
    ImageView ivShenhe;
    @Bind(R.id.iv_bid)
    ImageView ivBid;
    @Bind(R.id.iv_yanshou)
    ImageView ivYanshou;

    /**审核数*/
    private String checkCount;
    /**报价数*/
    private String bidCount;
    /**验收数*/
    private String acceptCount;


    /**
     * Each tab is a radio button inside a row layout. The role check sets the visibility of the
     * rows, while showTab and resetTabStyles set each button's icon and text colour.
     */
    @Bind(R.id.rb_apply)
    RadioButton rbApply;
    @Bind(R.id.rl_apply)
    RelativeLayout rlApply;
    @Bind(R.id.rb_shenhe)
    RadioButton rbShenhe;
    @Bind(R.id.rl_shenhe)
    RelativeLayout rlShenhe;
    @Bind(R.id.rb_bid)
    RadioButton rbBid;
    @Bind(R.id.rl_bid)
    RelativeLayout rlBid;
    @Bind(R.id.rb_yanshou)
    RadioButton rbYanshou;
    @Bind(R.id.rl_yanshou)
    RelativeLayout rlYanshou;
    @Bind(R.id.rb_order)
    RadioButton rbOrder;
    @Bind(R.id.rl_order)
    RelativeLayout rlOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN moves the window so a focused input stays visible, instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.car_easy_re_weibao_main);
        // After recreation the fragment manager restores the tabs, so reuse them instead of adding new ones.
        applyFragment = (WeiBaoApplyFragment) getSupportFragmentManager().findFragmentByTag("apply");
        shenheFragment = (WeiBaoShenHeMainFragment) getSupportFragmentManager().findFragmentByTag("shenhe");
        bidFragment = (WeiBaoBidMainFragment) getSupportFragmentManager().findFragmentByTag("bid");
        yanShouFragment = (WeiBaoYanShouMainFragment) getSupportFragmentManager().findFragmentByTag("yanshou");
        orderFragment = (NewVersionWeiBaoMainFragment) getSupportFragmentManager().findFragmentByTag("order");
        // The subscription here must be paired with the unregister in onDestroy, or events would
        // keep reaching the badge views of a destroyed activity.
        EventBus.getDefault().register(this);
        // Views must be bound before initData, which sets badge visibility right away.
        // initActionBar must run before any showTab call, because showTab retitles titleView.
        ButterKnife.bind(this);
        initActionBar();
        //获取权限和数量
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this call, none of the three count handlers is invoked for this instance.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus picks among the three onReceiveEvent overloads by event type. MAIN mode delivers on
     * the UI thread, so the view changes are allowed whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onReceiveEvent(WeiBaoYanShouCountEvent event){
        if(event != null){
            acceptCount = event.getAcceptCount();
            // A count that JsonUtils.isEmpty accepts, or that equals exactly "0", hides the badge.
            // Any other text, for example "3" or "00", shows it. Only the field and the badge
            // change; a fragment that already exists keeps the count it was created with.
            if(JsonUtils.isEmpty(acceptCount) || TextUtils.equals("0",acceptCount)){
                //隐藏
                ivYanshou.setVisibility(View.GONE);
            }else{
                //显示
                ivYanshou.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same rule as the acceptance handler, applied to the review badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onReceiveEvent(WeiBaoShenHeCountEvent event){
        if(event != null){
            checkCount = event.getCheckCount();
            if(JsonUtils.isEmpty(checkCount) || TextUtils.equals("0",checkCount)){
                //隐藏
                ivShenhe.setVisibility(View.GONE);
            }else{
                //显示
                ivShenhe.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same rule again, applied to the quote badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onReceiveEvent(WeiBaoBidCountEvent event){
        if(event != null){
            bidCount = event.getBidCount();
            if(JsonUtils.isEmpty(bidCount) || TextUtils.equals("0",bidCount)){
                //隐藏
                ivBid.setVisibility(View.GONE);
            }else{
                //显示
                ivBid.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Badge state comes from the launching intent at once. Tab visibility and the first tab are
     * decided only when the auth response arrives, so until then no tab is highlighted and no
     * fragment is added.
     */
    private void initData() {
        Intent intent = getIntent();
        if(intent != null){
            // A missing extra leaves the field null, and that value is what showTab later passes
            // to a newly created fragment.
            checkCount = intent.getStringExtra("checkCount");
            bidCount = intent.getStringExtra("bidCount");
            acceptCount = intent.getStringExtra("acceptCount");
            //审核
            if(JsonUtils.isEmpty(checkCount) || TextUtils.equals("0",checkCount)){
                //隐藏
                ivShenhe.setVisibility(View.GONE);
            }else{
                //显示
                ivShenhe.setVisibility(View.VISIBLE);
            }
            //报价
            if(JsonUtils.isEmpty(bidCount) || TextUtils.equals("0",bidCount)){
                //隐藏
                ivBid.setVisibility(View.GONE);
            }else{
                //显示
                ivBid.setVisibility(View.VISIBLE);
            }
            //验收
            if(JsonUtils.isEmpty(acceptCount) || TextUtils.equals("0",acceptCount)){
                //隐藏
                ivYanshou.setVisibility(View.GONE);
            }else{
                //显示
                ivYanshou.setVisibility(View.VISIBLE);
            }
        }

        HttpRequestTask task=new HttpRequestTask(this,null);
        task.setRequestMode(0);
        // Any exception inside the callback lands in the catch below. Examples are a missing
        // "result", a model that JsonUtils cannot parse, or a missing "message". It shows a system
        // error and closes the activity.
        task.setCallback(new HttpRequestTask.ResultCallback(){
            @Override
            public void onResult(Map<String, Object> model, Map<String, String> errorMap) {
                try {
                    String result = (String)model.get("result");
                    if(result.equals("success")){
                        Map<String,Object> map = JsonUtils.jsonToMap((String)model.get("model"));
                        // A role counts only when its value is exactly "YES". The branches test
                        // major, then car manager, then auditor, then approver, then driver, and
                        // the first role that matches decides the layout. For example, auditor=YES
                        // with driver absent hides apply and order and opens the review tab, while
                        // approver=YES with driver absent leaves only the review row.
                        String major = (String) map.get("isMajor");//应急队长
                        String carManager = (String) map.get("isCarManager");//首长车管员
                        String auditor = (String) map.get("isAuditor");//公务用车管理员
                        String approver = (String) map.get("isApprover");//审批员
                        String driver = (String) map.get("isDriver");//司机
                        //判断权限，打开界面
                        if(!JsonUtils.isEmpty(major) && TextUtils.equals(major,"YES")){
                            //应急队总队长
                            rlApply.setVisibility(View.VISIBLE);
                            rlShenhe.setVisibility(View.VISIBLE);
                            rlBid.setVisibility(View.VISIBLE);
                            rlYanshou.setVisibility(View.VISIBLE);
                            rlOrder.setVisibility(View.VISIBLE);
                            //进入默认就显示维保申请
                            showTab(0);
                        }else if(!JsonUtils.isEmpty(carManager) && TextUtils.equals(carManager,"YES")){
                            //首长车管员
                            if((!JsonUtils.isEmpty(auditor) && TextUtils.equals(auditor,"YES"))
                                    || (!JsonUtils.isEmpty(approver) && TextUtils.equals(approver,"YES"))){
                                //同时是公务用车管理员或审批员
                                rlApply.setVisibility(View.VISIBLE);
                                // A car manager who also holds the auditor or approver role gets
                                // every row, exactly like the major branch.
                                rlShenhe.setVisibility(View.VISIBLE);
                                rlBid.setVisibility(View.VISIBLE);
                                rlYanshou.setVisibility(View.VISIBLE);
                                rlOrder.setVisibility(View.VISIBLE);
                                //进入默认就显示维保申请
                                showTab(0);
                            }else{
                                // A car manager with neither of those roles loses only the review
                                // row and starts on apply.
                                rlApply.setVisibility(View.VISIBLE);
                                rlShenhe.setVisibility(View.GONE);
                                rlBid.setVisibility(View.VISIBLE);
                                rlYanshou.setVisibility(View.VISIBLE);
                                rlOrder.setVisibility(View.VISIBLE);
                                //进入默认就显示维保申请
                                showTab(0);
                            }
                        }else if(!JsonUtils.isEmpty(auditor) && TextUtils.equals(auditor,"YES")){
                            // An auditor who is also a driver sees every row. Without the driver
                            // role, the apply and order rows are hidden and the first tab becomes
                            // review, since apply is not offered.
                            if(!JsonUtils.isEmpty(driver) && TextUtils.equals(driver,"YES")){
                                rlApply.setVisibility(View.VISIBLE);
                                rlShenhe.setVisibility(View.VISIBLE);
                                rlBid.setVisibility(View.VISIBLE);
                                rlYanshou.setVisibility(View.VISIBLE);
                                rlOrder.setVisibility(View.VISIBLE);
                                //进入默认就显示维保申请
                                showTab(0);
                            }else{
                                rlApply.setVisibility(View.GONE);
                                rlShenhe.setVisibility(View.VISIBLE);
                                rlBid.setVisibility(View.VISIBLE);
                                rlYanshou.setVisibility(View.VISIBLE);
                                rlOrder.setVisibility(View.GONE);
                                //进入默认就显示审核
                                showTab(1);
                            }
                        }else if(!JsonUtils.isEmpty(approver) && TextUtils.equals(approver,"YES")){
                            // An approver who is also a driver sees every row except quote.
                            // Without the driver role only the review row remains, so that tab
                            // opens.
                            if(!JsonUtils.isEmpty(driver) && TextUtils.equals(driver,"YES")){
                                rlApply.setVisibility(View.VISIBLE);
                                rlShenhe.setVisibility(View.VISIBLE);
                                rlBid.setVisibility(View.GONE);
                                rlYanshou.setVisibility(View.VISIBLE);
                                rlOrder.setVisibility(View.VISIBLE);
                                //进入默认就显示维保申请
                                showTab(0);
                            }else{
                                rlApply.setVisibility(View.GONE);
                                rlShenhe.setVisibility(View.VISIBLE);
                                rlBid.setVisibility(View.GONE);
                                rlYanshou.setVisibility(View.GONE);
                                rlOrder.setVisibility(View.GONE);
                                //进入默认就显示审核
                                showTab(1);
                            }
                        }else if(!JsonUtils.isEmpty(driver) && TextUtils.equals(driver,"YES")){
                            // A user whose first matching role is driver gets the apply,
                            // acceptance and order rows, with review and quote hidden.
                            rlApply.setVisibility(View.VISIBLE);
                            rlShenhe.setVisibility(View.GONE);
                            rlBid.setVisibility(View.GONE);
                            rlYanshou.setVisibility(View.VISIBLE);
                            rlOrder.setVisibility(View.VISIBLE);
                            //进入默认就显示维保申请
                            showTab(0);
                        }else{
                            //非法权限
                            showToast(R.string.weibao_no_auth);
                            // With no recognised role the activity closes before showTab is ever
                            // called, so no fragment is created.
                            finish();
                        }
                    }else{
                        // A non-success result only shows the server message. The activity stays
                        // open with no tab selected and no fragment added.
                        showToast(model.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.system_error));
                    finish();
                }
            }
        });
        task.execute(ApiConstants.WEIBAO_AUTH_URL);
    }

    /**
     * Replaces the action bar with a custom title layout, hides its right-hand text and its
     * divider, and wires its back button to finish the activity. The titleView kept here is the
     * one showTab retitles on every switch.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.action_bar_back_new_order_title);
            titleView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
            TextView textViewRight = (TextView) actionBar.getCustomView().findViewById(R.id.acitionbar_right_title);
            textViewRight.setVisibility(View.GONE);
            titleView.setText(getResources().getString(R.string.weibaoapply));
            View divider = actionBar.getCustomView().findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
            Button backButton = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // Passing DISPLAY_SHOW_CUSTOM alone clears the other display flags, so the default
            // title and home item are not drawn next to the custom view.
            actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    /**
     * Switches to tab i (0 apply, 1 review, 2 quote, 3 acceptance, 4 order) in a single
     * transaction. The chosen tab is highlighted and its fragment shown, or created, tagged and
     * added on first use. The tags match those looked up in onCreate, so a recreated activity
     * reuses the restored fragments instead of stacking duplicates. Any other i leaves every
     * fragment hidden and no tab highlighted.
     */
    @SuppressLint("NewApi")
    private void showTab(int i) {
        // Resetting first keeps exactly one tab highlighted; without it, the previously selected
        // tab would keep its selected icon and colour.
        resetTabStyles();
        android.support.v4.app.FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        // Hiding every existing fragment before the add or show leaves only the chosen one visible
        // in the shared container.
        hideAllFragments(fragmentTransaction);
        switch (i) {
            case 0:
                //维保申请
                titleView.setText(getResources().getString(R.string.weibaoapply));
                rbApply.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.car_easy_yjwb_tabbar_apply_sel, 0, 0);
                rbApply.setTextColor(rbApply.getResources().getColor(R.color.selecttextcolor));
                if (applyFragment == null) {
                    applyFragment = new WeiBaoApplyFragment();
                    fragmentTransaction.add(R.id.fg_content, applyFragment, "apply");
                } else {
                    fragmentTransaction.show(applyFragment);
                }
                break;
            case 1:
                //维保审核/签批
                titleView.setText(getResources().getString(R.string.shenheandqianpi));
                rbShenhe.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.car_easy_yjwb_tabbar_trial_sel, 0, 0);
                rbShenhe.setTextColor(rbShenhe.getResources().getColor(R.color.selecttextcolor));
                if (shenheFragment == null) {
                    shenheFragment = new WeiBaoShenHeMainFragment();
                    // The review count goes in only at creation. Later switches just show the
                    // existing fragment with its original arguments.
                    Bundle bundle = new Bundle();
                    bundle.putString("checkCount",checkCount);
                    shenheFragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.fg_content, shenheFragment, "shenhe");
                } else {
                    fragmentTransaction.show(shenheFragment);
                }
                break;
            case 2:
                //维保报价
                titleView.setText(getResources().getString(R.string.bid));
                rbBid.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.car_easy_yjwb_tabbar_price_sel, 0, 0);
                rbBid.setTextColor(rbBid.getResources().getColor(R.color.selecttextcolor));
                if (bidFragment == null) {
                    bidFragment = new WeiBaoBidMainFragment();
                    // As with review, the quote count is frozen into the arguments on first
                    // creation.
                    Bundle bundle = new Bundle();
                    bundle.putString("bidCount",bidCount);
                    bidFragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.fg_content, bidFragment, "bid");
                } else {
                    fragmentTransaction.show(bidFragment);
                }
                break;
            case 3:
                //维保验收
                titleView.setText(getResources().getString(R.string.maintancesyanshou));
                rbYanshou.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.car_easy_yjwb_tabbar_acceptance_sel, 0, 0);
                rbYanshou.setTextColor(rbYanshou.getResources().getColor(R.color.selecttextcolor));
                if (yanShouFragment == null) {
                    yanShouFragment = new WeiBaoYanShouMainFragment();
                    // The acceptance count follows the same rule, fixed when the fragment is first
                    // built.
                    Bundle bundle = new Bundle();
                    bundle.putString("acceptCount",acceptCount);
                    yanShouFragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.fg_content, yanShouFragment, "yanshou");
                } else {
                    fragmentTransaction.show(yanShouFragment);
                }
                break;
            case 4:
                //维保订单
                titleView.setText(getResources().getString(R.string.order));
                rbOrder.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.car_easy_yjwb_tabbar_order_select, 0, 0);
                rbOrder.setTextColor(rbOrder.getResources().getColor(R.color.selecttextcolor));
                if (orderFragment == null) {
                    // The order fragment is created without arguments; it receives no count.
                    orderFragment = new NewVersionWeiBaoMainFragment();
                    fragmentTransaction.add(R.id.fg_content, orderFragment, "order");
                } else {
                    fragmentTransaction.show(orderFragment);
                }
                break;
            default:
                break;
        }
        // showTab is first reached from the network callback, which may arrive after the
        // activity's state has been saved. commit would throw in that case, so this commit allows
        // state loss, at the cost that such a switch may not be restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Puts all five tabs back to their normal icon and the unselected text colour, so that showTab
     * can then re-highlight exactly one.
     */
    @SuppressLint("NewApi")
    private void resetTabStyles() {
        rbApply.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.car_easy_yjwb_tabbar_apply_normal, 0, 0);
        rbApply.setTextColor(rbApply.getResources().getColor(R.color.tabcolog));
        rbShenhe.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.car_easy_yjwb_tabbar_trial_normal, 0, 0);
        rbShenhe.setTextColor(rbShenhe.getResources().getColor(R.color.tabcolog));
        rbBid.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.car_easy_yjwb_tabbar_price_normal, 0, 0);
        rbBid.setTextColor(rbBid.getResources().getColor(R.color.tabcolog));
        rbYanshou.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.car_easy_yjwb_tabbar_acceptance_normal, 0, 0);
        rbYanshou.setTextColor(rbYanshou.getResources().getColor(R.color.tabcolog));

        rbOrder.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.car_easy_yjwb_tabbar_order_normal, 0, 0);
        rbOrder.setTextColor(rbOrder.getResources().getColor(R.color.tabcolog));
    }

    /**
     * Only fragments already created are hidden. A null field means that tab was never added, so
     * there is nothing to hide.
     */
    private void hideAllFragments(android.support.v4.app.FragmentTransaction fragmentTransaction) {
        if (applyFragment != null) {
            fragmentTransaction.hide(applyFragment);
        }
        if (shenheFragment != null) {
            fragmentTransaction.hide(shenheFragment);
        }
        if (bidFragment != null) {
            fragmentTransaction.hide(bidFragment);
        }
        if (yanShouFragment != null) {
            fragmentTransaction.hide(yanShouFragment);
        }
        if ( orderFragment != null) {
            fragmentTransaction.hide( orderFragment);
        }
    }

    //维保申请
    public void onApply(View view){
        // Each public click handler maps to a fixed showTab index, so the index order in the
        // switch must stay matched to these handlers.
        showTab(0);
    }

    //维保审核
    public void onShenHe(View view){
        showTab(1);
    }

    //维保报价
    public void onBid(View view){
        showTab(2);
    }

    //维保验收
    public void onYanShou(View view){
        showTab(3);
    }

    //维保订单
    public void onOrder(View view){
        // Index 4 selects the order tab.
        showTab(4);
    }
}
