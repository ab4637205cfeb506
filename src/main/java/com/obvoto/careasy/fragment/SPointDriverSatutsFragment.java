/*
 * Shows a paged list of drivers for one service point, filtered by a status chosen in a spinner,
 * with the total count in a text view. onViewCreated looks up the views, reads the service point
 * id from the activity's intent, builds the list and adapter, and registers listeners. No request
 * is made at that point; the first load starts when the fragment becomes visible to the user while
 * isFirst is set. Refresh resets the offset to 0 and replaces the rows, load-more raises it by 10
 * and appends, and postFormComplete merges each reply according to operation_type and page.
 */
package com.obvoto.careasy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.DriverStatusAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.SpointDriverBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 驾驶员状态
 *
 */
public class SPointDriverSatutsFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,
		HttpPostAsyncTask.PostFormCompleteListener {


	private Spinner spcarstatus;
	private String[] statuslist;
	private TextView tvdriverstatusstr;
	private TextView tvcarnum;
	private ExtendedListView lv_orderCheck;
	private DriverStatusAdapter mAdapter;
	private LinearLayout ll_emptyView;
	private RefreshLayout swipeLayout;
	private Button loadagainnetBtn;
	private LinearLayout linearLayout3;
	private Button btn_loadagain;
	public static String TAG = SPointDriverSatutsFragment.class.getName();
	private View header;
	/**
	 * Row offset sent with each request: 0 on refresh, plus 10 per load-more, minus 10 when a
	 * load-more fails.
	 */
	private int page;
	/**
	 * Status code sent to the server: index 0 gives "0", 1 gives "2", any other index gives "1".
	 */
	String driverstatus;
	int statusposition;
	private List<SpointDriverBean> mList;
	/**
	 * -1 before any request, 2 for refresh (replace rows), 1 for load-more (append rows).
	 */
	private int operation_type = -1; // 刷新和加载之间的操作标识
	/**
	 * True from initData until the first reply; setUserVisibleHint refreshes only while it is
	 * true.
	 */
	private boolean isFirst = false;
	/**
	 * Service point id from the intent extra "id"; null when the activity has no extras.
	 */
	private String id;
	String count;

	private ArrayAdapter<String> spstatusAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_easy_service_point_driver_status, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initIntent();
		initData();
		initEvent();
	}

	private void initIntent() {
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				id = bundle.getString("id");//服务点ID
			}
		}
	}

	private void initView(View view) {
		swipeLayout = (RefreshLayout) view.findViewById(R.id.refresh_common);
		swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
		lv_orderCheck = (ExtendedListView) view.findViewById(R.id.lv_common);
		ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
		linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
		loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);

		header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
		btn_loadagain = (Button) view.findViewById(R.id.loadagain);
		spcarstatus = (Spinner) view.findViewById(R.id.spcarstatus);
		statuslist = getResources().getStringArray(
				R.array.spcarstatus);// 状态
		tvdriverstatusstr = (TextView) view.findViewById(R.id.carstatusstr);
		tvcarnum = (TextView) view.findViewById(R.id.carnum);

		spstatusAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, statuslist);
		spcarstatus.setAdapter(spstatusAdapter);
		spcarstatus.setSelection(0, true);
		// setSelection(0) above makes this 0, so the free label is shown; the other branches
		// follow the listener's mapping.
		statusposition = spcarstatus.getSelectedItemPosition();
		if (statusposition == 0) {
			if(isAdded()){
				tvdriverstatusstr
						.setText(getResources().getString(R.string.driver_free_state));
			}
		} else if (statusposition == 1) {
			if(isAdded()){
				tvdriverstatusstr
						.setText(getResources().getString(R.string.driver_wait_state));
			}
		} else {
			if(isAdded()){
				tvdriverstatusstr.setText(getResources().getString(
						R.string.driver_work_state));
			}
		}


		/**
		 * 驾驶员状态下拉框
		 */

		spcarstatus
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// Sets the label and statusposition for the chosen index (any index above 1
					// counts as 2), then reloads from offset 0.
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
											   int position, long arg3) {
						if (position == 0) {
							if(isAdded()){
								tvdriverstatusstr.setText(getResources()
										.getString(R.string.driver_free_state));
								statusposition = 0;
							}
						} else if (position == 1) {
							if(isAdded()){
								tvdriverstatusstr.setText(getResources()
										.getString(R.string.driver_wait_state));
								statusposition = 1;
							}
						} else {
							if(isAdded()){
								tvdriverstatusstr.setText(getResources()
										.getString(R.string.driver_work_state));
								statusposition = 2;
							}

						}
						page = 0;

						// Old rows are cleared at once so they are not shown under the new status
						// while the request runs.
						if (mList != null && mList.size() != 0) {
							mList.clear();
							mAdapter.notifyDataSetChanged();
						}
						onRefresh();


					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});


	}

	/**
	 * Prepares the list and adapter but sends no request; the first load waits for
	 * setUserVisibleHint.
	 */
	private void initData() {
		isFirst = true;
		ActivityUtils.selSharedPreferencesData(
				getActivity(), "user_info_car");

		mList = new ArrayList<SpointDriverBean>();
		int count = lv_orderCheck.getHeaderViewsCount();
		if (count == 0) {
			System.out.println("------------------");
			lv_orderCheck.addHeaderView(header);
		}
		mAdapter = new DriverStatusAdapter(getActivity(), mList);
		lv_orderCheck.setAdapter(mAdapter);

		Log.e("gac", "initData");
	}

	/**
	 * isFirst is false until initData runs, so a visibility hint that comes before the view exists
	 * never reaches onRefresh and its still-null swipeLayout; after the first reply it is false
	 * again, so later visibility changes do not reload.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser && isFirst) {
			onRefresh();
		}
	}
	private void initEvent() {
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
		btn_loadagain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadAgain();
			}
		});
		loadagainnetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadAgain();
			}
		});
	}

	/**
	 * Same steps as onRefresh, run by either retry button.
	 */
	private void loadAgain() {
		operation_type = 2;
		page = 0;
		// The Thread is never started; post calls its run() on the UI thread, which in turn calls
		// the wrapped Runnable.
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
				requestData();
			}
		}));
	}

	/**
	 * With no network no request is sent: the no-network layout is shown and a load-more offset is
	 * rolled back, e.g. from 20 to 10.
	 */
	private void requestData() {
		boolean net_flag = NetworkDetector
				.isNetworkConnected(getActivity());
		if (net_flag) {
			if (statusposition == 0) {
				driverstatus = "0";
			}else if(statusposition==1){
				driverstatus="2";
			}else {
				driverstatus="1";
			}


			// Showing the list and hiding the error layouts before each request clears earlier
			// error states on retry.
			isShowNoDataView(false);
			ll_emptyView.setVisibility(View.GONE);
			linearLayout3.setVisibility(View.GONE);


			final Map<String, String> reqParmMap = new HashMap<String, String>();
			reqParmMap.put("offset", "" + page);
			reqParmMap.put("status", driverstatus);//司机状态
			reqParmMap.put("id", id);//服务点ID
			HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(
					getActivity(), null);
			commAsyncTask.setShowDialog(2);
			Log.e("gac", "Request Message");
			commAsyncTask.setPostCompleteListener(this);
			commAsyncTask.execute(Constant.PUBLIC_SERVICE_POINT_DRIVER_STATUS_URL,
					reqParmMap);
		} else {
			hideRefreshAndLoad();
			linearLayout3.setVisibility(View.VISIBLE);
			if (operation_type == 1) {
				page = page - 10;
			}
		}
	}
	
	/**
	 * Advances the offset by 10 before requesting; the failure paths step it back.
	 */
	@Override
	public void onLoad() {
		operation_type = 1;
		page = page + 10;
		requestData();
	}

	/**
	 * Used by pull-to-refresh, spinner changes and the first visibility; resets to offset 0 in
	 * refresh mode and posts the request so the indicator shows first.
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

	@Override
	public void postFormComplete(Map<String, Object> resultMap,
								 Map<String, String> reqMap) {
		// Replies that arrive after the fragment is detached are dropped, since handling them
		// needs getActivity and resources.
		if (isAdded()) {
			isFirst = false;
			Log.e(TAG, "resultMAP:" + resultMap);
			// Expects a String "result" entry. On a refresh failure the total shows "0" and the
			// empty view appears; a load-more failure keeps the rows and steps the offset back.
			if (!((String) resultMap.get("result")).equals("success")) {
				ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
				hideRefreshAndLoad();
				if (operation_type == 1) {
					page = page - 10;
				} else {
					isShowNoDataView(true);
					tvcarnum.setText("0");
				}

			} else {
				hideRefreshAndLoad();
				// On success the model entry is a JSON string with count, shown as the total, and
				// list, parsed into SpointDriverBean objects.
				String modelStr = resultMap.get("model").toString();
				Map<String, Object> modelMap = StringUtils
						.transJsonToMap(modelStr);
				count = modelMap.get("count").toString();
				tvcarnum.setText(count);

				String listStr = modelMap.get("list").toString();
				TypeToken<List<SpointDriverBean>> typeToken = new TypeToken<List<SpointDriverBean>>() {
				};
				List<SpointDriverBean> taskPOJOList = StringUtils
						.convertMapToList(listStr, typeToken);
				swipeLayout.setRefreshing(false);


				// A non-empty page replaces the rows on refresh and is appended on load-more; an
				// empty page clears the rows on refresh and only shows a no-data toast on
				// load-more.
				if (taskPOJOList != null && taskPOJOList.size() != 0) {
					if (operation_type == 2) {
						mList.clear();
						mList.addAll(taskPOJOList);
					} else if (operation_type == 1) {
						mList.addAll(taskPOJOList);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					if (operation_type == 2) {
						mList.clear();
						mAdapter.notifyDataSetChanged();
					} else {
						showCustomToast(getString(R.string.no_data));
					}
				}
				// An empty list always ends with the empty view shown in place of the list.
				if (mList != null && mList.size() != 0) {
				} else {
					isShowNoDataView(true);
				}

				hideRefreshAndLoad();
			}
		}
	}

	/**
	 * true shows only the empty view and hides the list and refresh layout; false does the
	 * reverse.
	 */
	private void isShowNoDataView(boolean flag) {
		ll_emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
		lv_orderCheck.setVisibility(flag ? View.GONE : View.VISIBLE);
		swipeLayout.setVisibility(!flag ? View.VISIBLE : View.GONE);
	}

	/**
	 * Stops only the current mode's indicator: refresh for 2, load footer for 1, and neither for
	 * -1.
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
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
