/*
 * Shows the cities that offer car rental in a grid and opens the lease company list for the tapped
 * city. onCreate reads userid and organid, sets up the views and, when the network is up, starts
 * CitySelTask against the rent city address with an empty request. On success the task parses the
 * city list, builds a name array for an ArrayAdapter, and installs a click listener. That listener
 * starts CityLeaCompanyActivity with the city name, city id, user id and organId. The static
 * instance lets CityLeaCompanyActivity finish this grid after a save.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.utils.HttpClientUtils;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.CityRentModel;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.os.AsyncTask;
import android.widget.AdapterView;

public class CitySelActivity extends Activity implements View.OnClickListener{

	GridView gridView;	
	
	private boolean networkOk;
	private Intent intent;
	private Bundle extras;
	private ImageView backButton;	
	String userId;
	String organId;

	/**
	 * Replaced by the task's parsed cities on success.
	 */
	List items=new ArrayList();
	
	ArrayAdapter adapter=null;
	private Button addButton;
	String[] names;
	
	/**
	 * Set in initViews and cleared in onDestroy; CityLeaCompanyActivity finishes it through this
	 * reference.
	 */
	public static CitySelActivity instance=null;
	
	TextView tipView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_apply_in_car_city_gridview);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);
		loadIntentExtras();
		initViews();		
		loadCities();		
	}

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
	
	private void initViews() {		
		// The reference is published before the network check, so it exists even when no cities
		// are loaded.
		instance=this;
		networkOk = NetworkUtils.isNetworkAvailable(this);	
		
		gridView=(GridView)this.findViewById(R.id.GridView1);
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		tipView=(TextView)findViewById(R.id.textViewshow);
		addButton=(Button) findViewById(R.id.btn_add);
		// The add button from the shared layout is hidden here; only back is wired.
		addButton.setVisibility(View.GONE);
		backButton.setOnClickListener(this);		
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_title_back:			
			this.finish();
			break;		
		default:
			break;
		}
	}		
	
    private void loadCities() {    	
    	// Offline, only a toast appears; there is no retry, and the tip view keeps whatever
    	// visibility the layout gives it.
    	if (networkOk) {			    		    		    		
			new CitySelTask(this).execute(new String[]{AppConstants.RENT_CITY_LIST});
		} else {
			Toast.makeText(this, R.string.netexception, Toast.LENGTH_SHORT).show();
		}	
	}
	
	/**
	 * Index i in the array matches index i in the list, so a grid position also indexes the model
	 * list.
	 */
	final String[] toNameArray(List list) {		
		String[] array = new String[list.size()];
		
		for (int i=0; i<list.size(); i++) {
			CityRentModel tm =  (CityRentModel)list.get(i);
			array[i] = tm.getName();
		}
		return array;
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
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** 取可租车的城市，显示在网格中；点城市打开该城市的租赁公司 */
	static class CitySelTask extends AsyncTask<String, Void, Map<String, Object>> {
		private CitySelActivity activity;

		CitySelTask(CitySelActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Sends an empty parameter map; only the address from params[0] varies.
			return HttpClientUtils.commPostReqToServer(params[0], new HashMap<String, String>(), activity);
		}

		@Override
		protected void onPostExecute(Map<String, Object> resultMap) {
			// A null or non-"success" result shows the tip and leaves the grid without an adapter
			// or click handling.
			if (resultMap == null || !"success".equals(resultMap.get("result"))) {
				activity.tipView.setVisibility(View.VISIBLE);
				return;
			}
			String list = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
			// Declared final so the click listener below can capture it and map a grid position
			// back to its model.
			final List<CityRentModel> cities = StringUtils.convertMapToList(list, new TypeToken<List<CityRentModel>>() {
			});
			activity.items = cities;
			activity.names = activity.toNameArray(cities);
			activity.tipView.setVisibility(cities.isEmpty() ? View.VISIBLE : View.GONE);
			activity.adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, activity.names);
			activity.gridView.setAdapter(activity.adapter);
			activity.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(activity, CityLeaCompanyActivity.class);
					intent.putExtra("city_name", cities.get(position).getName());
					// CityLeaCompanyActivity reads this key with getString.
					intent.putExtra("cityid", cities.get(position).getId());
					intent.putExtra("userid", activity.userId);
					intent.putExtra("organid", activity.organId);
					activity.startActivity(intent);
				}
			});
		}
	}

}
