/*
 * Fetches drivers over the network, shows them as a tickable list, and either saves the ticks into
 * a local store keyed by organisation and user or hands them back to the caller. onCreate runs
 * initViews, then readIntent, then loadDrivers, and each step uses fields the previous one set.
 * initViews sets the views and repository, and readIntent sets the ids, organisation, user and
 * saved count. LoadAllCompanyDriversTask posts off the main thread; on success it builds
 * companyAdapter and sets selectedDrivers, and CompanyDriverHandler refreshes the add-button count
 * from that adapter.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.adapter.CompanyDriverAdapter;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.provider.CompanyDriverRepository;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.utils.HttpClientUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车辆管理 驾驶员管理 选择驾驶员转入本机构驾驶员列表
 *
 */
public class SelectDriverCompanyActivity extends Activity implements View.OnClickListener {
	private ImageView backButton;
	ListView driverList;
	CompanyDriverAdapter companyAdapter;
	List selectedDrivers = new ArrayList();
	private Button cancelButton;
	private Button submitButton;
	TextView hintView;
	private boolean networkOk;
	private Bundle extras;
	private Intent intent;
	/**
	 * Driver ids passed in as "selectIds"; the adapter is built with them, and submitSelection
	 * overwrites them with the ids being returned.
	 */
	List selectIds;
	String organId;
	private CompanyDriverRepository companyStore;
	Button addButton;
	String userId;
    //本地选择的驾驶员
    private List driverModels;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.car_easy_select_driver_tocompany);
        AppManager.getInstance().addActivity(this);
        ActivityRegistry.getInstance().register(this);

        initViews();
        readIntent();
        loadDrivers();
    }
    
    @SuppressLint("HandlerLeak")
    public Handler handler = new CompanyDriverHandler(this);

    private void readIntent(){
		intent = this.getIntent();
		if(intent != null){
			extras = intent.getExtras();
			if(extras != null){
				selectIds = extras.getStringArrayList("selectIds");
				organId = extras.getString("organid");
				userId = extras.getString("userid");
				// Keyed by both organisation and user, so the button count covers only that pair's
				// saved drivers.
				driverModels = companyStore.loadSelected(organId,userId);
				addButton.setText("确定"+"("+driverModels.size()+")");
			}
		}
	}
    
    private void initViews() {
		networkOk = NetworkUtils.isNetworkAvailable(this);
		backButton = (ImageView) this.findViewById(R.id.btn_title_back);
		driverList = (ListView) findViewById(R.id.driverlistView);
		cancelButton = (Button) this.findViewById(R.id.dialogCancel);
		submitButton = (Button) this.findViewById(R.id.dialogSubmit);
		hintView = (TextView)this.findViewById(R.id.drivertextViewshow);
		addButton = (Button)findViewById(R.id.btn_add);
		companyStore = new CompanyDriverRepository(this);
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

    private void loadDrivers() {
		if (networkOk) {
			// Both branches run the same task code; the second also passes organId, which
			// doInBackground sends as the "organid" form field.
			if(TextUtils.isEmpty(organId)){
				//网络请求 全部数据
				new LoadAllCompanyDriversTask(this).execute(AppConstants.ALL_DRIVERS_URL);
			}else{
				new LoadSelectedCompanyDriversTask(this).execute(AppConstants.ORGAN_DRIVERS_URL,organId);
			}
		} else {
			hintView.setVisibility(View.VISIBLE);
			Toast.makeText(SelectDriverCompanyActivity.this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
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
	
	private void submitSelection(){
		List adapterModels = selectedDrivers;
		// Holds the list the load task took from the adapter; before any successful load it is the
		// initial empty list, so submit then returns empty lists.
		selectIds = toNameIds(selectedDrivers);
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("listDrivers", (ArrayList<? extends Parcelable>) adapterModels);
		intent.putStringArrayListExtra("selectIds",(ArrayList<String>) selectIds);
		this.setResult(1, intent);
		finish();
	}
	
	private List toNameIds(List adapterModels){
		List selectIds = new ArrayList();
		for(int i=0; i< adapterModels.size() ;i++ ){
			DriverModel model = (DriverModel) adapterModels.get(i);
			selectIds.add(model.getDriverId());
		}
		return selectIds;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_title_back:
				finish();
				break;
				case R.id.btn_add:
						// Nothing is saved when no load has succeeded, because the adapter is
						// created in onPostExecute on success.
						if(companyAdapter != null){
							List  selectModels = companyAdapter.getSelectedDrivers(this);
							if(selectModels != null){
								companyStore.save(selectModels);	
							}
						}
					
					finish();
					break;
				case R.id.dialogCancel:
					finish();
					break;
				case R.id.dialogSubmit:
					submitSelection();
					break;
		default:
			break;
		}
	}

	/** 勾选变化后刷新确定按钮上的数量 */
	static class CompanyDriverHandler extends Handler {
		/**
		 * Holds the activity directly and reacts to every message, whatever its what code.
		 */
		private SelectDriverCompanyActivity activity;

		CompanyDriverHandler(SelectDriverCompanyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Example of the recount: four ticked drivers give 确定(4); before any load has built
			// the adapter the label is left alone.
			if (activity.companyAdapter != null) {
				activity.addButton.setText("确定(" + activity.companyAdapter.getSelectedDrivers(activity).size() + ")");
			}
		}
	}

	/** 取全部驾驶员（参数：地址[, 机构id]），显示为勾选列表 */
	static class LoadAllCompanyDriversTask extends AsyncTask<String, Void, Map<String, Object>> {
		private SelectDriverCompanyActivity activity;

		LoadAllCompanyDriversTask(SelectDriverCompanyActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, String> req = new HashMap<String, String>();
			// When only the URL is given, the request goes out with an empty form map.
			if (params.length > 1) {
				req.put("organid", params[1]);
			}
			return HttpClientUtils.commPostReqToServer(params[0], req, activity);
		}

		@Override
		protected void onPostExecute(Map<String, Object> resultMap) {
			// A null map, or any result other than "success", shows the hint and a toast with the
			// server's "message". The toast falls back to the network-error string when the map or
			// the message is null, and the existing adapter is left untouched.
			if (resultMap == null || !"success".equals(resultMap.get("result"))) {
				activity.hintView.setVisibility(View.VISIBLE);
				Toast.makeText(activity, resultMap != null && resultMap.get("message") != null ? resultMap.get("message").toString()
						: activity.getString(R.string.netexception), Toast.LENGTH_SHORT).show();
				return;
			}
			// The "model" value is parsed as JSON into a map; its "list" entry is turned back into
			// text, and that text is converted into DriverModel objects.
			String list = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
			List<DriverModel> drivers = StringUtils.convertMapToList(list, new TypeToken<List<DriverModel>>() {
			});
			for (DriverModel model : drivers) {
				// When an organisation id was supplied, every fetched driver is stamped with it
				// before being shown.
				if (activity.organId != null) {
					model.setOrganid(activity.organId);
				}
			}
			activity.hintView.setVisibility(drivers.isEmpty() ? View.VISIBLE : View.GONE);
			activity.companyAdapter = new CompanyDriverAdapter(activity, drivers, activity.selectIds, activity.userId);
			// Taken right after construction, so it holds the selection the adapter derived from
			// selectIds at load time.
			activity.selectedDrivers = activity.companyAdapter.getSelectedDrivers(activity);
			activity.driverList.setAdapter(activity.companyAdapter);
		}
	}

	/** 取某机构的驾驶员 */
	static class LoadSelectedCompanyDriversTask extends LoadAllCompanyDriversTask {
		/**
		 * Has no overrides, so it behaves exactly like LoadAllCompanyDriversTask; the organisation
		 * filter comes only from the extra parameter loadDrivers passes.
		 */
		LoadSelectedCompanyDriversTask(SelectDriverCompanyActivity activity) {
			super(activity);
		}
	}

}
