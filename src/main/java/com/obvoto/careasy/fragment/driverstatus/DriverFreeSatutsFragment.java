/*
 * Lists PublicCarDriverInfo entries fetched by POST to Constant.PUBLIC_CAR_DRIVER_STATUS_URL with
 * status "0", with pull-to-refresh and load-more. onViewCreated calls initView, initData and
 * initEvent in that order. initData binds one list instance to the adapter and then triggers
 * onRefresh, so a request starts as soon as the view exists. Each request records its kind in
 * operation_type (2 for refresh or retry, 1 for load-more) and its offset in page.
 * postFormComplete and hideRefreshAndLoad read these to clear or append the shared list and to
 * stop the matching indicator.
 */
package com.obvoto.careasy.fragment.driverstatus;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.driverstatus.DriverStatusAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.PublicCarDriverInfo;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面：空闲中的驾驶员fragment
 *
 */

public class DriverFreeSatutsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener,
		HttpPostAsyncTask.PostFormCompleteListener {
	/**
	 * Tag used for this class's log lines.
	 */
	public static String TAG = DriverFreeSatutsFragment.class.getName();
	private DriverStatusAdapter driverAdapter;
	/**
	 * The same instance is held by driverAdapter, so it is cleared and filled in place and only
	 * needs notifyDataSetChanged afterwards.
	 */
	private List<PublicCarDriverInfo> publicCarDriverInfos;
	private ExtendedListView lv_common;
	private LinearLayout ll_emptyView;
	private RefreshLayout swipeLayout;
	private LinearLayout linearLayout3;
	private View header;

	/**
	 * Set to 2 by refresh and retry and to 1 by load-more; it stays -1 only before the first
	 * refresh.
	 */
	private int operation_type = -1;

	private int page;

	private Button btn_loadagain;
	private Button loadagainnetBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_listview,container,false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initData();
		initEvent();
	}

	private void initView(View view) {
		swipeLayout = (RefreshLayout) view.findViewById(R.id.refresh_common);
		swipeLayout.setColorSchemeResources(R.color.color_bule2,
				R.color.color_bule, R.color.color_bule2,
				R.color.color_bule3);

		lv_common = (ExtendedListView) view.findViewById(R.id.lv_common);
		ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
		linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
		loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);
		header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
		btn_loadagain = (Button) view.findViewById(R.id.loadagain);
	}

	private void initData() {
		publicCarDriverInfos = new ArrayList<PublicCarDriverInfo>();
		// Adds the header only when the list has none, so re-creating the view does not add it
		// twice.
		int count = lv_common.getHeaderViewsCount();
		if (count == 0) {
			System.out.println("------------------");
			lv_common.addHeaderView(header);
		}
		driverAdapter = new DriverStatusAdapter(getActivity(),publicCarDriverInfos);
		lv_common.setAdapter(driverAdapter);
		Log.e("gac","initData");
		operation_type = 2;

		// onRefresh posts its work, so the first request runs after onViewCreated has finished and
		// initEvent has attached the listeners.
		onRefresh();
	}

	private void initEvent() {

		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
		btn_loadagain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				loadAgain();
			}
		});
		loadagainnetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				loadAgain();
			}
		});
	}


    /**
     * Retry is treated as a refresh: page restarts at 0 and the list is cleared when the reply
     * arrives.
     */
    private void loadAgain() {
    	operation_type = 2;
		page = 0;
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		requestData();
    }

	private void requestData(){
		boolean net_flag = NetworkDetector.isNetworkConnected(getActivity());
		if (net_flag) {
			isShowNoDataView(false);
			ll_emptyView.setVisibility(View.GONE);
			linearLayout3.setVisibility(View.GONE);
			Map<String, String> reqParmMap = new HashMap<String, String>();
			reqParmMap.put("offset", "" + page);
			reqParmMap.put("status", "0");
			HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),null);
			commAsyncTask.setShowDialog(2);
			Log.e("gac","Request Message");
			commAsyncTask.setPostCompleteListener(this);
			commAsyncTask.execute(Constant.PUBLIC_CAR_DRIVER_STATUS_URL, reqParmMap);
		}else{
			linearLayout3.setVisibility(View.VISIBLE);
			if (operation_type == 1) {
				// Undoes the +10 from onLoad, so the next load-more requests the same offset
				// again.
				page -= 10;
			}
			// Posted so it runs after any setRefreshing(true) already queued by loadAgain or
			// onRefresh, and cannot be overridden by it.
			swipeLayout.post(new Runnable() {
				@Override
				public void run() {
					hideRefreshAndLoad();
				}
			});
		}
	}

	private void isShowNoDataView(boolean flag){
		ll_emptyView.setVisibility(flag?View.VISIBLE:View.GONE);
		lv_common.setVisibility(flag?View.GONE:View.VISIBLE);
		swipeLayout.setVisibility(flag?View.GONE:View.VISIBLE);

	}

	@Override
	public void onLoad() {
		operation_type = 1;
		// Advances the offset by one page of 10 before requesting.
		page += 10;
		Log.e(TAG, "onLoad");
		requestData();
	}


	@Override
	public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
		if (isAdded()) {
			Log.e(TAG, "ResultMap:" + resultMap.toString());
			// For a failed load-more, the offset is rolled back and the rows already shown stay
			// visible. For any other failure, the server's message is shown along with the empty
			// view.
			if (!((String) resultMap.get("result")).equals("success")) {
				if (operation_type == 1) {
					page -= 10;
					ActivityUtils.toast(getActivity(), getString(R.string.nomoredrivers));
					hideRefreshAndLoad();
					isShowNoDataView(false);
				}else {
					ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
					hideRefreshAndLoad();
					isShowNoDataView(true);
				}
			}else {

				String reqResultStr = resultMap.get("model").toString();//返回数据
				Log.e(TAG, "reqResultStr:" + reqResultStr);
				Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
				String listStr = modelMap.get("list").toString();
				TypeToken<List<PublicCarDriverInfo>> typeToken = new TypeToken<List<PublicCarDriverInfo>>() {};
				List<PublicCarDriverInfo> taskPOJOList = (List) StringUtils.convertMapToList(listStr, typeToken);
				if (null == taskPOJOList || taskPOJOList.size() == 0) {
					// An empty refresh clears the list so that no stale drivers remain. An empty
					// load-more only shows a toast.
					if (operation_type == 2) {
						Log.e(TAG, "refresh clear");
						publicCarDriverInfos.clear();
						driverAdapter.notifyDataSetChanged();
					} else {
						Log.e(TAG, "onload no data");
						showCustomToast(getString(R.string.no_data));
					}
				} else {
					if (operation_type == 2) {
						publicCarDriverInfos.clear();
						publicCarDriverInfos.addAll(taskPOJOList);
					} else if (operation_type == 1) {
						publicCarDriverInfos.addAll(taskPOJOList);
					}
					driverAdapter.notifyDataSetChanged();
				}
				// After any successful reply, an empty list swaps in the empty view, which also
				// hides the list and the refresh layout.
				if (publicCarDriverInfos == null || publicCarDriverInfos.size() == 0) {
					isShowNoDataView(true);
				}
				hideRefreshAndLoad();
			}
		}
	}

	/**
	 * Stops only the indicator belonging to the current operation; for -1 it does nothing.
	 */
	private void hideRefreshAndLoad() {
		if (operation_type == 2) {
			swipeLayout.setRefreshing(false);
		}
		if (operation_type == 1) {
			swipeLayout.setLoading(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Resets to the first page. Both the spinner and the request run inside one posted task, so
	 * they happen after the layout is attached.
	 */
	@Override
	public void onRefresh() {
		operation_type = 2;
		page = 0;
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
				requestData();
			}
		}));
	}

}
