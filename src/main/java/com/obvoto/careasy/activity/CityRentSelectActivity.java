/*
 * Hosts the lease company screen and swaps in a RentCompanyFragment when a company is chosen. As
 * the RentSelectListener, showCompanyDetail reads userid and organid from the intent, bundles them
 * with the serializable CityRentModel, and replaces the content container with the new fragment.
 * The static instance lets other screens finish this one while it is alive.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.RentCompanyFragment;
import com.obvoto.careasy.fragment.RentSelectListener;
import com.obvoto.careasy.model.CityRentModel;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;

public class CityRentSelectActivity extends Activity implements RentSelectListener{
	
	private ImageView backButton;
	private TextView titleView;
	private Intent intent;
	private Bundle extras;
	private String userId;
	private String organId;
	
	/**
	 * Set in onCreate and cleared in onDestroy. Other screens can use it to close this one.
	 */
	public static CityRentSelectActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_cityrent_select);		
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);		
		instance = this;
		initViews();
	}

	private void initViews() {
		backButton = (ImageView)findViewById(R.id.btn_title_back);
		titleView = (TextView)findViewById(R.id.titlsname);
		titleView.setText(R.string.myleacompanystr);
		
		// The back listener is constructed with this activity.
		backButton.setOnClickListener(new CityRentSelectBackListener(this));
	}	

	/**
	 * Called from showCompanyDetail, not onCreate, so the ids are read at each selection; when the
	 * intent or extras are missing, the fields keep their earlier values, which start as null.
	 */
	private void loadIntentExtras() {
		intent = getIntent();
		if (intent == null)
			return;
		extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		userId = extras.getString("userid");
		organId = extras.getString("organid");
		
	}	
	
	
	
	@Override
	protected void onDestroy() {
		// Clears the reference only if it still points to this activity, so a newer instance's
		// reference is not wiped.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void showCompanyDetail(CityRentModel model) {
		loadIntentExtras();
		Bundle bundle = new Bundle();
		// The model must be Serializable to travel in the Bundle.
		bundle.putSerializable("model", model);				
		bundle.putString("userid", userId);
		bundle.putString("organid", organId);
		RentCompanyFragment rentsecondFragment = new RentCompanyFragment();		
		rentsecondFragment.setArguments(bundle);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// replace removes whatever fragment the container held, and no back stack entry is added,
		// so Back leaves the activity instead of returning to the previous fragment.
		ft.replace(R.id.city_details_content, rentsecondFragment);
        ft.commit();
	}	
	

	
}
