/*
 * Shows OrderCheckMainFragment inside root_fl under a custom action bar whose back button finishes
 * the activity. The fragment is created with no arguments and added only on a fresh start. The
 * remaining lifecycle methods just defer to BaseActivity.
 */
package com.obvoto.careasy.activity.ordecheck;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.fragment.ordercheck.OrderCheckMainFragment;

public class UserCarVerifyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_usercheck_fragment);
        initActionBar();
        // On recreation the FragmentManager restores the fragment it already holds, so adding it
        // again would put a second copy into root_fl.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.root_fl, new OrderCheckMainFragment());
            transaction.commit();
        }
    }

    private void initActionBar (){
        ActionBar actionBar = getActionBar();
        // The custom view must be set before its title and back button can be looked up;
        // DISPLAY_SHOW_CUSTOM is switched on afterwards so that view is what the bar shows.
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView titleTv = (TextView)actionBar.getCustomView().findViewById(R.id.actionbar_title);
        titleTv.setText(getResources().getString(R.string.userverfiery));
        Button backBtn = (Button)actionBar.getCustomView().findViewById(R.id.btn_title_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
