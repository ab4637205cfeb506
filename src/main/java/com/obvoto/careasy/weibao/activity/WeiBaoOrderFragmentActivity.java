/*
 * Shows the new-version order fragment on its own full-screen page. The title bar is removed, the
 * layout is set, and the fragment is placed in the root container.
 */
package com.obvoto.careasy.weibao.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.weibao.fragment.NewVersionWeiBaoMainFragment;

/**
 * 维保新订单管理
 */

public class WeiBaoOrderFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window rejects requestWindowFeature once content has been set, so this call comes
        // first, ahead of super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_main_order_fragment_activity);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is created and added only on a fresh start; a restored instance is kept
        // by the fragment manager.
        if (savedInstanceState == null) {
            // The fragment is added without a tag or arguments, and it fills the root_fl
            // container.
            NewVersionWeiBaoMainFragment newOrderMainFragment = new NewVersionWeiBaoMainFragment();
            fragmentTransaction.add(R.id.root_fl,newOrderMainFragment);
            fragmentTransaction.commit();
        }
    }
}
