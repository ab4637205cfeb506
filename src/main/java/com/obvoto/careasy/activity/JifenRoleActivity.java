/*
 * Shows a fixed points-rules layout under a custom action bar whose back button closes the screen.
 * It sends no requests and keeps no state.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;

public class JifenRoleActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_jifenrole);
        initTitle();
    }
    /**
     * Replaces the action bar content with the shared back-title layout. DISPLAY_SHOW_CUSTOM at
     * the end makes only that custom view appear.
     */
    private void initTitle() {
        // 设置上一页button
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(
                R.id.actionbar_title);
        tv_title.setText(getResources().getString(R.string.jifenguize));
        Button bt_back = (Button) actionBar.getCustomView().findViewById(
                R.id.btn_title_back);
        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
