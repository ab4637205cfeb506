/*
 * Shows the leasing companies kept in the local CompanyStore for the current organisation and
 * user, sorted by city, with an add button that opens CityServiceCenterActivity to pick more. The
 * user id, organisation id and service mode come from the user_info_car preferences once, when the
 * view is created. Every onResume calls refresh, which posts a handler message that toggles the
 * empty-text view and then rebuilds the list adapter. The store is queried again on each resume
 * rather than cached, so companies written elsewhere, such as by ServiceCenterOtherFragment's
 * submit button, show up on the next resume.
 */
package com.obvoto.careasy.fragment.applycarfragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.CityServiceCenterActivity;
import com.obvoto.careasy.adapter.applycar.CompanyListAdapter;
import com.obvoto.careasy.db.CompanyStore;
import com.obvoto.careasy.model.LeaCompanyModel;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.utils.DialogUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 申请用车---选择其它运管服务中心
 */
public class ApplyCarServiceCenterFragment extends BaseFragment implements View.OnClickListener{
	public static String tag = ApplyCarServiceCenterFragment.class.getName();
	private ListView listView;
	private LinearLayout listContainer;
	private String serverModel;	//服务模式
	private String userId;
	private String organId;
	private TextView emptyView;
	private Button addButton;
	private CompanyStore companyStore;
	/**
	 * Filled once in onCreateView, but the rows on screen come only from the copy loadData reads
	 * on each resume.
	 */
	private List<LeaCompanyModel> companies;
	private CompanyListAdapter adapter;
	
	//创建并初始化View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle extras) {

		View rootView = inflater.inflate(R.layout.car_easy_applycar_to_otherservice,
				container, false);

		loadPreferences();
		companyStore = new CompanyStore(getActivity());
		companies = companyStore.getCompanies(organId,  userId);
		Log.e(tag, "AppCarRentCompanyFragment");
		initViews(rootView);
		return rootView;
	}

	private void loadPreferences() {
		getArguments();
		SharedPreferences sp = DialogUtils.getPreferences(getActivity(), "user_info_car");
		// Missing keys fall back to empty strings, so store queries and extras carry empty ids
		// rather than null.
		serverModel = sp.getString("servermodel", "");
		userId = sp.getString("id", "");
		organId = sp.getString("organid", "");
		Log.e("gac", "serverModel:" + serverModel);
		Log.e("gac", "id:" + userId);
		Log.e("gac", "organId:" + organId);
	}



	//初始化View
	private void initViews(View rootView) {
		listContainer = (LinearLayout) rootView.findViewById(R.id.ll_list);
		listView = (ListView) rootView.findViewById(R.id.rentlistView);
		emptyView = (TextView) rootView.findViewById(R.id.leatextViewshow);
		addButton = (Button) rootView.findViewById(R.id.addmore);
		// The view was inflated with attachToRoot false, so the parent is normally null; the view
		// is detached only if something has already attached it.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		addButton.setOnClickListener(this);
	}

	//用公司列表显示数据
	private void showCompanies(List<LeaCompanyModel> data) {
		if (data == null || data.size() <= 0) {
			return;
		}
		// Sort data by city.
		Collections.sort(data, new Comparator() {

					@Override
					public int compare(Object obj1, Object obj2) {
						return this.compareCompanies((LeaCompanyModel) obj1, (LeaCompanyModel) obj2);
					}

					private int compareCompanies(LeaCompanyModel company1, LeaCompanyModel company2) {
						int result = company1.getCity().compareTo(company2.getCity());
						return result;
					}

				});
		
		// The adapter gets the ids and service mode read from preferences along with the sorted
		// rows.
		adapter = new CompanyListAdapter(getActivity(), data, userId, organId, serverModel);
		listView.setAdapter(adapter);
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Queries the store again instead of reusing the loaded list; any rows hide the empty
			// text, none show it.
			List<LeaCompanyModel> companyList = companyStore.getCompanies(organId, userId);
			if (companyList.size() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
			
		};

	};
	
	// 刷新数据
	private void refresh() {
		// The message is handled later, on the handler's looper, so on the main thread its
		// visibility choice runs after loadData and has the final say.
		handler.sendEmptyMessage(0);
		loadData();
	}

	private void loadData() {
		companies = queryCompanies();
		if (companies != null && companies.size() > 0) {
			showCompanies(companies);
		} else {
			// Clearing the adapter removes rows left from an earlier resume when the store is now
			// empty.
			listView.setAdapter(null);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	// 查询公司
	private List<LeaCompanyModel> queryCompanies() {
		List<LeaCompanyModel> companies = companyStore.getCompanies(organId, userId);
		return companies;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		//从新获取本地数据
		super.onResume();
		// Reloading here picks up companies saved while another screen was in front.
		refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addmore:
			openCityServiceCenter();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the organisation and user ids are passed on; the service mode is not.
	 */
	private void openCityServiceCenter() {
		Intent intent = new Intent(getActivity(), CityServiceCenterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("organid", organId);
		bundle.putString("userid", userId);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
}
