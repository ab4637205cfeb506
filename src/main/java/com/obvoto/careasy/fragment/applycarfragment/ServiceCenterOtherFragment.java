/*
 * Fetches from the server the leasing companies of the city named by the CityModel argument and
 * lets the user tick which ones to keep, or, in read-only mode, tap one to apply for a car with
 * it. onCreateView binds the views, reads the arguments and the names already stored for that
 * city, and then starts the request. onResult builds the nested LeaCompanyAdapter, which pre-ticks
 * companies whose names are stored. Ticking rows edits the adapter's checked list and the shared
 * name list. The submit button replaces the city's stored companies with the ticked ones and
 * finishes CityServiceCenterActivity.instance.
 */
package com.obvoto.careasy.fragment.applycarfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarToOtherServiceCenterActivity;
import com.obvoto.careasy.activity.applycar.CityServiceCenterActivity;
import com.obvoto.careasy.activity.applycar.LeaCompanyCarInforActivity;
import com.obvoto.careasy.db.ItemHelper;
import com.obvoto.careasy.db.CompanyStore;
import com.obvoto.careasy.bean.CityModel;
import com.obvoto.careasy.model.LeaCompanyModel;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于城市内其他机关选择城市市内副中心 
 */
public class ServiceCenterOtherFragment extends Fragment implements OnClickListener,HttpRequestTask.ResultCallback{
	
	private Bundle arguments;
	private ListView listView;
	private TextView cityNameView;
	private TextView emptyView;
	private TextView companyNumView;
	private String userId;
	private String organId;
	private String areaId;
	private String cityName;
	private String serverModel;
	private CompanyStore companyStore;
	private CityModel cityModel;
	
	private ProgressBar progressBar;
	private LeaCompanyAdapter adapter;
	
	private Button submitButton;
	/**
	 * Names already chosen for this city; the same list object goes to the adapter, whose
	 * checkboxes add names to it and remove them.
	 */
	private List<String> selectedNames;
	/**
	 * Names stored at load time; submit deletes these before saving the ticked companies.
	 */
	private List<String> checkedNames;
	private List<LeaCompanyModel> companies = new ArrayList<LeaCompanyModel>();
	/**
	 * Read from the flag argument; true hides the submit button and the row checkboxes, and makes
	 * a row tap open that company instead.
	 */
	private Boolean readOnly;
	
	private int pendingCount = 0;

	private int selectedIndex = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.car_easy_apply_in_car_servicecenter_list, container, false);
		// Order matters: loadArguments writes to the button and label that initViews finds, and
		// requestCompanies sends the areaId that loadArguments sets.
		initViews(rootView);
		loadArguments();
		requestCompanies();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	
	/**
	 * 读取参数并加载已选租赁公司名称
	 */
	private void loadArguments() {
		arguments = getArguments();
		if (arguments != null) {
			// The model argument supplies the city name that keys the stored names and the id sent
			// as the area id.
			cityModel = (CityModel) arguments.getSerializable("model");
			cityName = cityModel.getName();
			userId = arguments.getString("userid");
			organId = arguments.getString("organid");
			serverModel = arguments.getString("servermodel");
			readOnly = arguments.getBoolean("flag", false);
			if (readOnly) {
				submitButton.setVisibility(View.GONE);
			}
			areaId = cityModel.getId();
			cityNameView.setText(cityName);
			companyStore = new CompanyStore(getActivity());
			selectedNames = companyStore.getSelectedNames(cityName, organId, userId);
			checkedNames = companyStore.getSavedNames(cityName, organId, userId);
			// The first count is the number of stored names; after that, checkbox taps replace it
			// with the number of ticked companies.
			submitButton.setText(getResources().getString(R.string.submit) + "(" + selectedNames.size() + ")");
		}
	}

	private void initViews(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.listView);
		emptyView = (TextView) rootView.findViewById(R.id.textViewshow);
		cityNameView = (TextView) rootView.findViewById(R.id.tv_cityname);
		companyNumView = (TextView) rootView.findViewById(R.id.tv_leacomp_num);
		submitButton = (Button) rootView.findViewById(R.id.btn_add);
		progressBar = (ProgressBar) rootView.findViewById(R.id.leaprogress);
		submitButton.setOnClickListener(this);
		
	}

	/**
	 * 请求城市内其他租赁公司列表的数据
	 */
	private void requestCompanies(){
		Map<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("areaid", areaId);
		HttpRequestTask task = new HttpRequestTask(getActivity(), null);
		Log.e("gac", "Request Message");
		task.setMode(0);
		task.setCallback(this);
		// The reply comes back through the callback set above, in onResult.
		task.execute(ApiConstants.AREA_LEASE_COMPANY_LIST, urlParams);		
	}
	

	
	@Override
	public void onResult(Map<String, Object> resMap,
			Map<String, String> otheMap) {
		Log.e("gac", "RentCompanyFragment resMap:" + resMap);
		// Any result other than success shows the server's message and leaves the list unchanged.
		if (!resMap.get("result").equals("success")) {
			DialogUtils.showMessage(getActivity(), resMap.get("message").toString());
			return;
		}else{
		String reqResultStr = resMap.get("model").toString();
		Log.e("gac", "ren company fragment reqResultStr:" + reqResultStr);
		// The model field is JSON text itself; its list entry holds the company array, and a
		// missing entry is reported as a failed fetch.
		Object listValue = JsonUtils.toMap(reqResultStr).get("list");
		String reqResultStr_1 = listValue == null ? null : listValue.toString();
		if (reqResultStr_1 == null) {
			DialogUtils.showMessage(getActivity(), getString(R.string.getrentfailed));
			return;
		}
		List<LeaCompanyModel>companyList1= JsonUtils.fromJson(reqResultStr_1, new TypeToken<List<LeaCompanyModel>>(){});
		if (companyList1 != null && companyList1.size() > 0) {
			companies = companyList1;
			Log.e("gac", "cityName:" + cityName);
			// Each company is stamped with the requested city's name, overwriting what came back,
			// so saved rows match the name used for the stored-name lookups and deletes and for
			// ApplyCarServiceCenterFragment's city sort.
			for (int i = 0; i < companies.size(); i++) {
				companies.get(i).setCity(cityName);
			}
			// The adapter receives selectedNames itself, not a copy, so ticking rows edits that
			// list.
			adapter = new LeaCompanyAdapter(getActivity(), companies, selectedNames, userId, organId);
			listView.setAdapter(adapter);
			String numStr = String.valueOf(companies.size());
			companyNumView.setText(numStr);
		}else {
			// An empty list, or a null one from fromJson, shows the empty text and zeroes both
			// counts; adapter stays null, so submit then does nothing.
			emptyView.setVisibility(View.VISIBLE);
			companyNumView.setText("0");
			submitButton.setText(getResources().getString(R.string.submit) + "(0)");
		}
		
		}
	}
	
	/**
	 * Backs the company rows: checkedStates, indexed like companies, decides each row's tick, and
	 * checkedCompanies is the list submit saves; names is the fragment's selectedNames.
	 */
	public class LeaCompanyAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private List<LeaCompanyModel> companies;
		private List<LeaCompanyModel> checkedCompanies;
		private Context context;
		private List<String> names;
		private String userId;
		private String organId;
		private ItemHelper helper;
		private String phone;
		private List<Boolean> checkedStates;
		
		public LeaCompanyAdapter(Context context, List<LeaCompanyModel> companies, List<String> names, String userId, String organId){
			inflater = LayoutInflater.from(context);
			this.companies = companies;
			this.context = context;
			this.names = names;
			this.userId = userId;
			this.organId = organId;
			checkedCompanies = new ArrayList<LeaCompanyModel>();
			helper = new ItemHelper(context);
			checkedStates = new ArrayList<Boolean>();
			for (int i = 0; i < companies.size(); i++) {
				checkedStates.add(false);
			}
			// Pre-ticks stored names: names [A, C] with companies [A, B, C] give checkedStates
			// [true, false, true] and checkedCompanies [A, C]; the break stops at the first match
			// so a company is added once even if its name is stored twice.
			for(int i = 0; i < companies.size(); i++){
				LeaCompanyModel model = companies.get(i);
				model.setUserid(userId);
				model.setOrganid(organId);
				for(int j = 0; j < names.size(); j++){
					String name = names.get(j);
					// A saved name equal to the company's name pre-checks that company.
					if(name.equals(model.getCompanyname())){
						checkedCompanies.add(model);
						checkedStates.set(i, true);
						break;
					}
				}
			}
		}

		@Override
		public int getCount() {
			return companies != null ? companies.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return companies != null ? companies.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// BaseAdapter's hasStableIds stays false, so this constant id is not used to track
			// rows.
			return 0;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so listeners and
			// the tick are rebuilt each time from checkedStates.
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.car_easy_apply_in_car_leacompany_item, null);
			TextView textView = (TextView) convertView.findViewById(R.id.tv_leacompany_name);
			final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
			RelativeLayout selectRelativeLayout=(RelativeLayout) convertView.findViewById(R.id.rl_selectleacompany);
			// In read-only mode the checkbox is hidden and the whole row opens the company.
			if (readOnly) {
				checkBox.setVisibility(View.GONE);
				selectRelativeLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openOtherCompany(position);
					}
				});
				
			}
			LinearLayout phoneLayout = (LinearLayout) convertView.findViewById(R.id.ll_telphone);
			LinearLayout carinfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_carinfo);
			
			final LeaCompanyModel model = companies.get(position);
			model.setUserid(userId);
			model.setOrganid(organId);
			textView.setText(companies.get(position).getCompanyname());
			// checkedStates, not the view, holds the tick, so rows scrolled away and back keep
			// their state.
			if (checkedStates.get(position)) {
				checkBox.setChecked(true);
			}else {
				checkBox.setChecked(false);
			}
			checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LeaCompanyModel model = companies.get(position);
					if(model != null){
						// Unticking removes the company from checkedCompanies by equals and the
						// first occurrence of its name from names; ticking adds both only when
						// absent, so repeated taps never create duplicates.
						if(checkedStates.get(position)){
							checkedStates.set(position, false);
							if(checkedCompanies.contains(model)){
								checkedCompanies.remove(model);
								names.remove(model.getCompanyname());
							}
						}else{
							checkedStates.set(position, true);
							if(!checkedCompanies.contains(model)){
								checkedCompanies.add(model);
								if(!names.contains(model.getCompanyname())){
									names.add(model.getCompanyname());
								}
							}
						}
						// Counts ticked companies through the outer adapter field, which onResult
						// set to this adapter before any row could be tapped.
						submitButton.setText(getResources().getString(R.string.submit) + "(" + adapter.getCheckedCompanies().size() + ")");
					}
				}
			});
			
			phoneLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					phone = companies.get(position).getPhone();
					// A null or empty phone shows a message instead of dialling.
					if(TextUtils.isEmpty(phone)){
						DialogUtils.showMessage(getActivity(), getString(R.string.nophone));
						return;
					}
					
					// ACTION_DIAL opens the dialer with the number filled in and leaves placing
					// the call to the user.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(intent);
				}
			});
			
			carinfoLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LeaCompanyModel model = companies.get(position);
					Intent intent = new Intent(context, LeaCompanyCarInforActivity.class);
					Bundle bundle = new Bundle();
					// The key is organid, but the value is the company's own id, not this user's
					// organId.
					bundle.putString("organid", model.getId());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			return convertView;
		}
		/**
		 * Reached only in read-only mode; sends the company's id as rentorganid, its name and the
		 * user id to ApplyCarToOtherServiceCenterActivity.
		 */
		private void openOtherCompany(int position) {
			Log.e("gac", "其它租赁公司");
			LeaCompanyModel selectedModel = companies.get(position);
			Intent intent = new Intent(getActivity(), ApplyCarToOtherServiceCenterActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("rentorganid", selectedModel.getId());
			bundle.putString("organname", selectedModel.getCompanyname());
			bundle.putString("userid", userId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		 public List<LeaCompanyModel> getCheckedCompanies() { 
			 return checkedCompanies; 
		}
		 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// adapter is null until onResult gets a non-empty list, so submitting before that, or
			// for a city with no companies, does nothing.
			if (adapter != null) {
				List<LeaCompanyModel> selectedList = adapter.getCheckedCompanies();
				System.out.println("size---> " + selectedList.size());
				if (selectedList != null) {
					// Deleting the names stored at load time before saving the ticked list
					// replaces this city's stored selection, so companies unticked since loading
					// are dropped.
					companyStore.deleteByNames(cityName, organId, userId, checkedNames);
					companyStore.saveCompanies(selectedList);
					// instance is a static field of CityServiceCenterActivity; finishing it closes
					// the city screen that ApplyCarServiceCenterFragment's add button opens.
					if (null != CityServiceCenterActivity.instance) {
						CityServiceCenterActivity.instance.finish();
					}
				}
			}
			break;

		default:
			break;
		}
	}
}
