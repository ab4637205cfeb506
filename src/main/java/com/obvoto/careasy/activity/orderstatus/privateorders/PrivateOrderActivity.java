/*
 * Shows the private-affairs order status list by placing PersonalAffairsOrderFragment in the
 * car_easy_rent_myorder container under a custom action bar. It shares state through the static
 * ApiConstants.ORDER_STATUS_FLAG. That flag is reset to "0" both when the fragment is installed
 * and when the back button closes the page.
 */
package com.obvoto.careasy.activity.orderstatus.privateorders;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.privateapplycar.PersonalAffairsOrderFragment;

/**
 * 私事订单状态页
 */
public class PrivateOrderActivity extends BaseActivity {

    /**
     * Kept as a field so the title stays reachable after initActionBar; here it is set only once.
     */
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_myorder);
        initActionBar();
        initFragment();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.car_easy_rentaction_bar_shenhe);
        View titleView = actionBar.getCustomView();
        titleText = (TextView)titleView.findViewById(R.id.actionbar_title);
        Button backBtn =(Button)titleView.findViewById(R.id.btn_title_back);
        // Made visible explicitly rather than relying on the layout's own setting.
        backBtn.setVisibility(View.VISIBLE);
        titleText.setText(R.string.mydingdanstatus);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the shared flag on this exit path only; the system back key does not go
                // through this listener.
                ApiConstants.ORDER_STATUS_FLAG ="0";
                finish();
            }
        });
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment the container already holds. Because this runs on
        // every onCreate, recreation included, the container ends with one fragment rather than
        // stacked copies.
        transaction.replace(R.id.car_easy_rent_myorder,new PersonalAffairsOrderFragment());
        // Set before commit, which only schedules the transaction, so the flag already holds "0"
        // when the transaction runs.
        ApiConstants.ORDER_STATUS_FLAG ="0";
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
