/*
 * Shows a station page titled with the station name. The name and a URL are read from the
 * launching intent, and the back button closes the activity. readIntent runs before initActionBar
 * because the title needs stationName.
 */
package com.obvoto.careasy.activity.oil;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;

public class StationDetailActivity extends Activity{
	private String url = "";
	private String stationName = "";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_station_detail);
		readIntent();
        initActionBar();
	}

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);

        ((TextView) actionBar.getCustomView()
                .findViewById(R.id.actionbar_title)).setText(stationName);

        ((Button) actionBar.getCustomView()
                .findViewById(R.id.btn_title_back))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void readIntent(){
        Intent intent = this.getIntent();
        // A missing extra comes back as null and replaces the empty-string defaults.
        stationName = intent.getStringExtra("name");
		url = intent.getStringExtra("url");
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
