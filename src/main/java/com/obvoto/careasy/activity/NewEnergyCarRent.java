/*
 * Shows the new-energy car rental page, a fixed layout under a custom action bar whose back button
 * closes the screen.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;

/**
 * 新能源租车
 */

public class NewEnergyCarRent extends BaseActivity implements View.OnClickListener {


    private Button backButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_new_energy_car_rent);
        initActionBar();
    }

    /**
     * 标题栏
     */
    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.action_bar_main_title);
        View mViewActionbar = actionbar.getCustomView();
        backButton = (Button) mViewActionbar.findViewById(R.id.btn_title_back);
        titleView = (TextView) mViewActionbar.findViewById(R.id.titlebar);

        //初始化页面内容
        backButton.setVisibility(View.VISIBLE);
        // The activity itself handles the click, and onClick dispatches on the view id.
        backButton.setOnClickListener(this);

        titleView.setText(R.string.new_energy_rent);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){

            // Only the back button is routed here; any other id does nothing.
            case R.id.btn_title_back:
                finish();
                break;
        }
    }
}
