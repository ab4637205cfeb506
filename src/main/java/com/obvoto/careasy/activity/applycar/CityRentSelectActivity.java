/*
 * Acts as the callback target of a CitySelectListFragment: when a city is picked, it replaces the
 * city_details_content area with a RentCompanyFragment for that city. The fragment's arguments
 * carry the chosen CityModel and the userid and organid taken from the launching intent's extras.
 * Those extras are read at selection time, not in onCreate. The custom action bar shows a title
 * and a back button that finishes the activity.
 */
package com.obvoto.careasy.activity.applycar;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.bean.CityModel;
import com.obvoto.careasy.fragment.CitySelectListFragment;
import com.obvoto.careasy.fragment.applycarfragment.RentCompanyFragment;

/**
 * 城市租车界面
 * 选择城市后显示该城市的租车公司
 *
 */
public class CityRentSelectActivity extends BaseActivity implements CitySelectListFragment.Callbacks{
	/**
	 * Holds the latest instance created; it is assigned in onCreate and cleared in onDestroy.
	 */
	public static CityRentSelectActivity instance = null;
	/**
	 * intent, data, userid and organid are filled only by InitIntent, which runs on each city
	 * selection.
	 */
	private Intent intent;
	private Bundle data;
	private String userid;
	private String organid;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_cityrent_select);
		instance = this;
		initView();
	}
	
	private void initView(){
		initTitle();
	}
	
	
	// 自定义的actionbar
	private void initTitle() {
		ActionBar actionBar = getActionBar();
		// 设置ActionBar样式
		actionBar.setCustomView(R.layout.action_bar_back_title);

		TextView tv_title = ((TextView) actionBar.getCustomView().findViewById(
				R.id.actionbar_title));
		tv_title.setText(getResources().getString(R.string.myrent));
		Button bt_back = ((Button) actionBar.getCustomView().findViewById(
				R.id.btn_title_back));

		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so only the custom
		// title view is shown.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}


	/**
	 * If there are no extras, userid and organid keep their earlier values, which are null before
	 * the first successful read, and those nulls go into the fragment arguments.
	 */
	private void InitIntent(){
		intent = getIntent();
		if(intent!=null){
			data = intent.getExtras();
			if(data != null){
				userid = data.getString("userid");
				organid = data.getString("organid");
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void OnItemSelected(CityModel city) {
		// The extras are read again on every selection, so each new fragment gets the current
		// intent's ids.
		InitIntent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", city);
		bundle.putString("userid",userid);
		bundle.putString("organid",organid);
		RentCompanyFragment rentCompany = new RentCompanyFragment();
		rentCompany.setArguments(bundle);
		// Each selection replaces the previous RentCompanyFragment. No back-stack entry is added,
		// so Back leaves the activity instead of returning to the earlier city.
		getFragmentManager().beginTransaction().replace(R.id.city_details_content, rentCompany).commit();
	}

}
