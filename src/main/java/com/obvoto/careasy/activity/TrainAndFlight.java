/*
 * Shows a fixed layout under a custom action bar titled with the train-and-flight string. Its back
 * button just finishes the activity, and no data is loaded.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;

public class TrainAndFlight extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_train_and_flight);
        initActionBar();
    }
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView titleTextView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        titleTextView.setText(getResources().getString(R.string.train_and_flight));
        Button btnBack = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the custom view is shown, which replaces the default title and home elements.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
}
