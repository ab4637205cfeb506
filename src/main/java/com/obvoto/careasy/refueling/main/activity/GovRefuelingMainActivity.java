/*
 * Hosts three tab screens (apply, check, order) in the content_fl container and switches between
 * them from a row of tab layouts. onCreate reuses fragments the fragment manager restored under
 * their tags, reads the launch extras, then sets up the action bar and views before choosing the
 * first tab, because tab switching writes the action bar title and the label views. Every switch
 * goes through updateTabIcons, which restyles all three labels and calls showFragment for the
 * selected one. showFragment creates a fragment on first use and shows it while hiding the others
 * in one transaction.
 */
package com.obvoto.careasy.refueling.main.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.refueling.main.fragment.ApplyMainFragment;
import com.obvoto.careasy.refueling.main.fragment.CheckMainFragment;
import com.obvoto.careasy.refueling.main.fragment.OrderMainFragment;

public class GovRefuelingMainActivity extends BaseActivity implements android.view.View.OnClickListener, ApplyMainFragment.OnFragmentInteractionListener, CheckMainFragment.OnFragmentInteractionListener, OrderMainFragment.OnFragmentInteractionListener {

    private TextView applyLabel;
    private TextView checkLabel;
    private TextView orderLabel;
    private TextView actionBarTitle;
    private RelativeLayout applyLayout;
    private RelativeLayout checkLayout;
    private RelativeLayout orderLayout;
    private View dividerOne;
    private View dividerTwo;

    private ApplyMainFragment applyFragment;
    private CheckMainFragment checkFragment;
    private OrderMainFragment orderFragment;

    private boolean canCheck = false;//审核权限
    private int showType;//1申请，2审核，3下单
    private String notExecuteAddOilTask;//不执行加油任务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_refueling_main);
        // After recreation the fragment manager restores the tabs, so reuse them instead of adding new ones.
        applyFragment = (ApplyMainFragment) getSupportFragmentManager().findFragmentByTag("apply");
        checkFragment = (CheckMainFragment) getSupportFragmentManager().findFragmentByTag("check");
        orderFragment = (OrderMainFragment) getSupportFragmentManager().findFragmentByTag("order");
        readIntentExtras();
        // Must precede selectInitialTab, because updateTabIcons writes actionBarTitle, which only
        // this method assigns.
        initActionBar();
        // Also before selectInitialTab, which uses the label, layout and divider fields bound
        // here.
        bindViews();
        selectInitialTab();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Only the exact string "YES" grants the check tab; a missing extra reads as null and
        // leaves it hidden.
        canCheck = "YES".equals(intent.getStringExtra("canCheck"));
        // A missing showType opens the apply tab.
        showType = intent.getIntExtra("showType", 1);
        // May be null; it is handed to the order fragment only when that fragment is first
        // created.
        notExecuteAddOilTask = intent.getStringExtra("isNotExecuteAddOilTask");
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // With no action bar, actionBarTitle stays null, yet updateTabIcons writes to it
        // unguarded.
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.action_bar_back_title);
            actionBarTitle = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
            Button backBtn = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
            backBtn.setOnClickListener(this);
            // Only the custom view is displayed, so the layout's title TextView takes the place of
            // the default title.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    private void bindViews() {
        applyLabel = (TextView) findViewById(R.id.apply_rb);
        checkLabel = (TextView) findViewById(R.id.check_rb);
        orderLabel = (TextView) findViewById(R.id.order_rb);
        applyLayout = (RelativeLayout) findViewById(R.id.apply_rl);
        applyLayout.setOnClickListener(this);
        checkLayout = (RelativeLayout) findViewById(R.id.check_rl);
        checkLayout.setOnClickListener(this);
        orderLayout = (RelativeLayout) findViewById(R.id.order_rl);
        orderLayout.setOnClickListener(this);
        dividerOne = findViewById(R.id.bottom_divide_one);
        dividerTwo = findViewById(R.id.bottom_divide_two);

        // 将内容区域的高度固定为测量后的高度
        final FrameLayout contentLayout = (FrameLayout) findViewById(R.id.content_fl);
        // Posted so it runs after the first layout pass, when the measured height is known; the
        // new LinearLayout params assume the container's parent is a LinearLayout.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                int contentLayoutHeight = contentLayout.getMeasuredHeight();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentLayoutHeight);
                contentLayout.setLayoutParams(lp);
            }
        });
    }

    private void selectInitialTab() {
        switch (showType) {
            case 1: {
                updateTabIcons(true, false, false);
                // Apply and order are always shown; check appears only when canCheck is true.
                setTabVisibility(true, canCheck, true);
                // updateTabIcons has already shown this fragment; this call finds it created and
                // only shows it again in a new transaction.
                showFragment(1);
                break;
            }
            case 2: {
                updateTabIcons(false, true, false);
                setTabVisibility(true, canCheck, true);
                showFragment(2);
                break;
            }
            case 3: {
                updateTabIcons(false, false, true);
                setTabVisibility(true, canCheck, true);
                showFragment(3);
                break;
            }
            // Any other showType value falls back to the apply tab.
            default: {
                updateTabIcons(true, false, false);
                setTabVisibility(true, canCheck, true);
                showFragment(1);
                break;
            }
        }
    }

    private void setTabVisibility(boolean shouldShowApply, boolean shouldShowCheck, boolean shouldShowOrder) {
        if (shouldShowApply) {
            applyLayout.setVisibility(View.VISIBLE);
            dividerOne.setVisibility(View.VISIBLE);
        } else {
            applyLayout.setVisibility(View.GONE);
            dividerOne.setVisibility(View.GONE);
        }
        // The check flag is applied after the apply flag and also sets dividerOne, so it decides
        // that divider's final state; for example, apply true with check false leaves dividerOne
        // GONE.
        if (shouldShowCheck) {
            checkLayout.setVisibility(View.VISIBLE);
            dividerOne.setVisibility(View.VISIBLE);
        } else {
            checkLayout.setVisibility(View.GONE);
            dividerOne.setVisibility(View.GONE);
        }
        if (shouldShowOrder) {
            orderLayout.setVisibility(View.VISIBLE);
            dividerTwo.setVisibility(View.VISIBLE);
        } else {
            orderLayout.setVisibility(View.GONE);
            dividerTwo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back://返回
                finish();
                break;
            // Tab clicks only call updateTabIcons; the fragment switch happens inside it.
            case R.id.apply_rl://申请tab
                updateTabIcons(true, false, false);
                break;
            case R.id.check_rl://审核tab
                updateTabIcons(false, true, false);
                break;
            case R.id.order_rl://下单tab
                updateTabIcons(false, false, true);
                break;
            default:
                break;
        }
    }

    private void showFragment(int type) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (type) {
            case 1: {
                // Null means the fragment was neither restored in onCreate nor created earlier;
                // the tag matches that lookup, so a recreated activity reuses it.
                if (applyFragment == null) {
                    applyFragment = ApplyMainFragment.newInstance();
                    fragmentTransaction.add(R.id.content_fl, applyFragment, "apply");
                } else fragmentTransaction.show(applyFragment);
                hideFragments(fragmentTransaction, false, true, true);
                break;
            }
            case 2: {
                if (checkFragment == null) {
                    checkFragment = CheckMainFragment.setupViews();
                    fragmentTransaction.add(R.id.content_fl, checkFragment, "check");
                } else fragmentTransaction.show(checkFragment);
                hideFragments(fragmentTransaction, true, false, true);
                break;
            }
            case 3: {
                if (orderFragment == null) {
                    orderFragment = OrderMainFragment.setupViews();
                    // Arguments are set before the add, so the fragment has them once attached; a
                    // reused or restored fragment keeps the arguments it already has.
                    Bundle bundle = new Bundle();
                    bundle.putString("isNotExecuteAddOilTask", notExecuteAddOilTask);
                    orderFragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.content_fl, orderFragment, "order");
                } else fragmentTransaction.show(orderFragment);
                hideFragments(fragmentTransaction, true, true, false);
                break;
            }
        }
        // An unknown type commits a transaction with no operations.
        fragmentTransaction.commit();
    }

    private void hideFragments(FragmentTransaction fragmentTransaction, boolean shouldHideApply, boolean shouldHideCheck, boolean shouldHideOrder) {
        // Null checks skip fragments that have not been created yet.
        if (shouldHideApply && applyFragment != null) {
            fragmentTransaction.hide(applyFragment);
        }
        if (shouldHideCheck && checkFragment != null) {
            fragmentTransaction.hide(checkFragment);
        }
        if (shouldHideOrder && orderFragment != null) {
            fragmentTransaction.hide(orderFragment);
        }
    }

    private void updateTabIcons(boolean applyNeedSelected, boolean checkNeedSelected, boolean orderNeedSelected) {
        if (applyNeedSelected) {
            Drawable drawable = getResources().getDrawable(R.mipmap.car_easy_tabbar_oilapply_press);
            // setCompoundDrawables draws using the drawable's own bounds, which start empty, so
            // they are set to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            applyLabel.setCompoundDrawables(drawable, null, null, null);//只能设置的图片的尺寸和中点
            applyLabel.setTextColor(getResources().getColor(R.color.selecttextcolor));
            actionBarTitle.setText(getString(R.string.applyoil));
            // Because the fragment switch happens here, every caller that selects a tab also
            // changes the content.
            showFragment(1);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.car_easy_tabbar_oilapply_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            applyLabel.setCompoundDrawables(drawable, null, null, null);
            applyLabel.setTextColor(getResources().getColor(R.color.tabcolog));
        }
        if (checkNeedSelected) {
            Drawable drawable = getResources().getDrawable(R.mipmap.car_easy_tabbar_oilmessage_press);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            checkLabel.setCompoundDrawables(drawable, null, null, null);
            checkLabel.setTextColor(getResources().getColor(R.color.selecttextcolor));
            actionBarTitle.setText(getString(R.string.checkeoil));
            showFragment(2);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.car_easy_tabbar_oilmessage_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            checkLabel.setCompoundDrawables(drawable, null, null, null);
            checkLabel.setTextColor(getResources().getColor(R.color.tabcolog));
        }
        // If more than one flag were true, the last selected tab would win, since each selected
        // branch overwrites the title and its showFragment hides the other fragments.
        if (orderNeedSelected) {
            Drawable drawable = getResources().getDrawable(R.mipmap.car_easy_tabbar_oiltrial_press);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            orderLabel.setCompoundDrawables(drawable, null, null, null);
            orderLabel.setTextColor(getResources().getColor(R.color.selecttextcolor));
            actionBarTitle.setText(getString(R.string.ordereoil));
            showFragment(3);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.car_easy_tabbar_oiltrial_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            orderLabel.setCompoundDrawables(drawable, null, null, null);
            orderLabel.setTextColor(getResources().getColor(R.color.tabcolog));
        }

    }
}
