/*
 * Lists the lease companies of one city as a checkable list and saves the checked ones. onCreate
 * reads the city name, user, organ and city ids, loads the companies already saved for that city
 * through CompanyService, and, when online, starts CityLeaCompanyTask. That task posts the city id
 * to the lease company address and binds the parsed models to a SelectedCompanyAdapter seeded with
 * the saved selection. CityLeaCompanyHandler recounts the selection on the submit button.
 * Submitting saves the selection, closes CitySelActivity if it is open, and finishes this screen.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.model.LeaCompanyModel;
import com.obvoto.careasy.utils.HttpClientUtils;
import com.obvoto.careasy.adapter.SelectedCompanyAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.service.CompanyService;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.os.AsyncTask;
import android.os.Message;

public class CityLeaCompanyActivity extends Activity implements View.OnClickListener {

	private boolean networkOk;
	private Intent intent;
	private Bundle extras;
	private String cityName;
	String userId;
	String organId;
	private String cityId;
	ListView listView;
	private ImageView backButton;
	private TextView cityNameView;
	TextView countView;

	SelectedCompanyAdapter adapter;
	/**
	 * Replaced by the task's parsed company list on success.
	 */
	List items=new ArrayList();	
	private List pendingList=new ArrayList();
	private int mode=0;
	
	TextView tipView;
	
	private CompanyService companyService;
	
	Button addButton;
	
	int selectedIndex=-1;
	
	/**
	 * Companies saved earlier for this city, user and organId; the adapter starts from them, and
	 * their count is the first number on the submit button.
	 */
	List selectedList;
	
	ProgressBar progressBar;
	
	/**
	 * Every message reads activity.adapter, so it must not arrive before CityLeaCompanyTask has
	 * set the adapter.
	 */
	public Handler handler=new CityLeaCompanyHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_apply_in_car_leacompany_listview);		
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);
		
		loadIntentExtras();		
		// The service must exist and selectedList must be loaded before initViews, which reads
		// selectedList.size().
		companyService = new CompanyService(this);
		selectedList=companyService.findCompanies(cityName, organId, userId);
		
		initViews();
		checkNetworkAndLoad();		
	}

	private void initViews() {		
		networkOk = NetworkUtils.isNetworkAvailable(this);

		listView = (ListView) findViewById(R.id.listView);
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		tipView=(TextView)findViewById(R.id.textViewshow);
		cityNameView=(TextView)findViewById(R.id.tv_cityname);
		countView=(TextView)findViewById(R.id.tv_leacomp_num);
		addButton=(Button)findViewById(R.id.btn_add);
		// The button reads as the submit string plus the saved count in brackets; with 2 saved
		// companies it ends in "(2)".
		addButton.setText(new StringBuilder().append(getResources().getString(R.string.submit)).append("(").append(selectedList.size()).append(")").toString());
		cityNameView.setText(cityName);
		
		progressBar = (ProgressBar)findViewById(R.id.leaprogress); 
		selectedIndex=0;
        
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
	
	}
	
	
	private void loadIntentExtras() {
		intent = getIntent();		
		if (intent == null)
			return;
		extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		
		cityName = extras.getString("city_name");
		userId = extras.getString("userid");
		organId = extras.getString("organid");
		cityId = extras.getString("cityid");
	}
	
	private void checkNetworkAndLoad() {
		// Online: the tip is hidden and the request starts. Offline: the tip is shown and the
		// count resets to (0), because no list can be loaded.
		if (networkOk) {
			tipView.setVisibility(View.GONE);
			requestCompanies();			
		} else {
			tipView.setVisibility(View.VISIBLE);
			addButton.setText(new StringBuilder().append(getResources().getString(R.string.submit)).append("(0)").toString());
			Toast.makeText(this, getResources()
					.getString(R.string.netexception), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void requestCompanies(){
		// doInBackground reads the parameters by index: 0 is the city id, 1 the city name, 2 the
		// address.
		new CityLeaCompanyTask(this).execute(new String[]{cityId, cityName, AppConstants.LEASE_COMPANY_LIST});
		System.out.println("cityid="+cityId);
	}	

	@Override
	protected void onDestroy() {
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_title_back:			
			this.finish();
			break;	
			
		case R.id.btn_add:
			
			// The adapter is null until the task succeeds, so before then, or after a failure,
			// submit does nothing.
			if (adapter == null) {
				break;
			}
			List selected=adapter.getSelectedList();
			// With nothing checked, the screen closes without saving.
			if (selected==null || selected.size()==0){
				this.finish();
				break;
			}
			
			companyService.saveCompanies(selected);
			
			// Also closes the city grid that opened this screen, so going back skips it.
			if(CitySelActivity.instance != null){
				CitySelActivity.instance.finish();
			}
			
			this.finish();
			break;
		}
	}

	/** 勾选变化后刷新提交按钮上的数量 */
	static class CityLeaCompanyHandler extends Handler {
		private CityLeaCompanyActivity activity;

		CityLeaCompanyHandler(CityLeaCompanyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Ignores the message contents; any message rewrites the label with the adapter's
			// current selection size.
			activity.addButton.setText(activity.getString(R.string.submit) + "(" + activity.adapter.getSelectedList().size() + ")");
		}
	}

	/** 取城市的租赁公司（参数：城市id、城市名、地址），显示为勾选列表 */
	static class CityLeaCompanyTask extends AsyncTask<String, Void, Map<String, Object>> {
		private CityLeaCompanyActivity activity;
		private String cityName;

		CityLeaCompanyTask(CityLeaCompanyActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// The city name is kept on the task so onPostExecute can stamp it onto each model.
			cityName = params[1];
			Map<String, String> req = new HashMap<String, String>();
			// Only the city id goes to the server, under the key "areaid".
			req.put("areaid", params[0]);
			return HttpClientUtils.commPostReqToServer(params[2], req, activity);
		}

		@Override
		protected void onPostExecute(Map<String, Object> resultMap) {
			// The progress bar is hidden on success and on failure alike.
			activity.progressBar.setVisibility(View.GONE);
			// Anything other than a "success" result, including a null map, shows the tip and
			// leaves the list empty.
			if (resultMap == null || !"success".equals(resultMap.get("result"))) {
				activity.tipView.setVisibility(View.VISIBLE);
				return;
			}
			// The "model" value is a JSON string whose "list" entry holds the company array, so it
			// is parsed twice: first to a map, then to typed models.
			String list = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
			List<LeaCompanyModel> companies = StringUtils.convertMapToList(list, new TypeToken<List<LeaCompanyModel>>() {
			});
			// Each company is stamped with the city name, user id and organId from this screen
			// before it reaches the adapter.
			for (LeaCompanyModel model : companies) {
				model.setCity(cityName);
				model.setUserid(activity.userId);
				model.setOrganid(activity.organId);
			}
			activity.items = companies;
			activity.countView.setText(String.valueOf(companies.size()));
			// An empty list shows the tip text in place of rows.
			activity.tipView.setVisibility(companies.isEmpty() ? View.VISIBLE : View.GONE);
			activity.adapter = new SelectedCompanyAdapter(activity, companies, activity.selectedList);
			activity.listView.setAdapter(activity.adapter);
		}
	}

}
