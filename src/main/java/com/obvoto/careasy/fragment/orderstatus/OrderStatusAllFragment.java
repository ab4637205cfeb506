/*
 * Lists all order statuses from the order-status endpoint in pages of 10, with pull-to-refresh
 * from offset 0 and load-more that advances the offset. onViewCreated sets things up in order: it
 * looks up the views, reads user fields from the user_info_car preferences and passes them to the
 * adapter, posts the first refresh, and then attaches the listeners. requestOrders sends each
 * request, and onResult merges the reply into statusList. Both use the shared requestType and
 * offset fields to tell a refresh from a load-more.
 */
package com.obvoto.careasy.fragment.orderstatus;

import android.content.SharedPreferences;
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
import com.obvoto.careasy.adapter.orderstatus.OrderStatusAdapter;
import com.obvoto.careasy.bean.OrderStatusBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderStatusAllFragment extends BaseFragment implements
		HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Built from the wait-check fragment's class name, so log lines from this fragment carry that
	 * name.
	 */
	public static String logTag = OrderStatusWaitCheckFragment.class.getName();
	private RefreshLayout refreshLayout;
	private Button reloadButton;
	private Button reloadNetButton;
	private ExtendedListView listView;
	/**
	 * Row offset of the next page: a refresh resets it to 0 and a load-more adds 10, so two
	 * load-mores after a refresh ask for offset 20.
	 */
	private int offset = 0;
	private int requestType = -1;// 请求的类型  1：加载更多，2：加载刷新
	private List<OrderStatusBean> statusList;
	private View headerView;
	private OrderStatusAdapter adapter;
	private LinearLayout emptyView;
	private LinearLayout noNetworkLayout;
	private boolean loading = false;
	private String roleType;
	private String areaId;
	private String isMajor;
	private String isDispatch;
	private String organId;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new view is inflated on each call, so the views, list and adapter are rebuilt in
		// onViewCreated each time.
		return inflater.inflate(R.layout.car_easy_orderstatus_check, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initData needs the views from initViews, and it only posts the first request, so that
		// request runs after bindListeners has attached the listeners.
		initViews(view);
		initData();
		bindListeners();
	}

	@Override
	public void onResume () {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initViews(View view) {
		refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_common);
		refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
		listView = (ExtendedListView) view.findViewById(R.id.lv_common);
		emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
		noNetworkLayout = (LinearLayout) view.findViewById(R.id.linearLayout3);
		reloadNetButton = (Button) view.findViewById(R.id.loadagainnet);
		headerView = getActivity().getLayoutInflater().inflate(R.layout.header,
				null);
		reloadButton = (Button) view.findViewById(R.id.loadagain);
	}

	private void initData() {
		loading = true;

		// Missing keys fall back to empty strings; these five values go to the adapter and are not
		// sent with requests.
		SharedPreferences sharePreference = DialogUtils.getPreferences(getActivity(), "user_info_car");

		roleType = sharePreference.getString("role_type", "");
		areaId = sharePreference.getString("areaid", "");
		isMajor = sharePreference.getString("ismajor", "");
		isDispatch = sharePreference.getString("isdiaodu", "");
		organId = sharePreference.getString("organid", "");

		statusList = new ArrayList<OrderStatusBean>();
		// Skips adding a second header when the list already has one.
		if (listView.getHeaderViewsCount() == 0) {
			System.out.println("------------------");
			listView.addHeaderView(headerView);
		}
		adapter = new OrderStatusAdapter(getActivity(),statusList, organId, roleType, areaId, isMajor, isDispatch);
		listView.setAdapter(adapter);
		Log.e("gac","initData");
		// onRefresh sets the same value again; the first request is posted here rather than sent
		// at once.
		requestType = 2;
		onRefresh();
	}

	private void bindListeners() {
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(this);

		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});

		reloadNetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
	}

	/**
	 * Retry action shared by both reload buttons, with the same steps as onRefresh.
	 */
	private void reload() {
		requestType = 2;
		offset = 0;
		refreshLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				requestOrders();
			}
		}));
	}

	/**
	 * Only offset and status=all are sent; without a network, a load-more's +10 is undone (10 goes
	 * back to 0) and the indicator is stopped.
	 */
	private void requestOrders() {
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			// Shows the list and hides the empty view before the reply arrives.
			setListVisible(false);
			emptyView.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.GONE);

			Map<String, String> params = new HashMap<String, String>();
			params.put("offset", offset + "");
			params.put("status", "all");

			HttpRequestTask task = new HttpRequestTask(getActivity(), null);
			task.setRequestMode(2);
			Log.e("gac","Request Message");
			task.setResultCallback(this);
			task.execute(ApiConstants.ORDER_STATUS_LIST_URL, params);
		} else {
			noNetworkLayout.setVisibility(View.VISIBLE);
			if (requestType == 1) {
				offset -= 10;
			}
			updateRefreshState();
		}
	}

	@Override
	public void onLoadMore() {
		// requestType is set before the offset moves, so the failure paths know which step to
		// undo.
		requestType = 1;
		offset += 10;
		requestOrders();
	}

	@Override
	public void onRefresh() {
		requestType = 2;
		offset = 0;
		refreshLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				requestOrders();
			}
		}));
	}

	@Override
	public void onResult(Map<String, Object> resultMap, Map<String, String> variableMap) {
		// A reply that arrives after the fragment is detached is dropped before any view is
		// touched.
		if (!isAdded()) {
			return;
		}
		loading = false;
		Log.e(logTag, "resultMAP:"+resultMap);
		// On failure the empty view replaces the list, except after a load-more that leaves rows
		// already shown.
		if (!((String) resultMap.get("result")).equals("success")) {
			DialogUtils.showMessage(getActivity(), resultMap.get("message").toString());
			updateRefreshState();
			if (requestType == 1) {
				offset -= 10;
			}
			if (requestType != 1 || statusList.isEmpty()) {
				setListVisible(true);
			}
		} else {
			//为返回数据做处理
			Map<String, Object> model = JsonUtils.toMap(resultMap.get("model").toString());
			List<OrderStatusBean> listTemp = JsonUtils.fromJson(model.get("list").toString(), new TypeToken<List<OrderStatusBean>>() {});
			// The pull spinner stops for any successful reply, and updateRefreshState below also
			// stops the loading indicator after a load-more.
			refreshLayout.setRefreshing(false);
			// A refresh replaces the rows and a load-more appends them; an empty page clears them
			// on refresh but only shows a toast on load-more.
			if (listTemp != null && listTemp.size() != 0) {
				if (requestType == 2) {
					statusList.clear();
					statusList.addAll(listTemp);
				} else if (requestType == 1) {
					statusList.addAll(listTemp);
				}
				adapter.notifyDataSetChanged();
			} else {
				if (requestType == 2) {
					statusList.clear();
					adapter.notifyDataSetChanged();
				} else {
					showToast(getString(R.string.no_data));
				}
			}
			// The empty view appears whenever no rows remain, including after a load-more on an
			// empty list.
			if (statusList == null || statusList.size() == 0) {
				setListVisible(true);
			}
			updateRefreshState();
		}
	}

	/**
	 * true shows the empty view and hides both the list and the refresh layout; false does the
	 * reverse.
	 */
	private void setListVisible(boolean isShowEmpty) {
		emptyView.setVisibility(isShowEmpty ? View.VISIBLE : View.GONE);
		listView.setVisibility(isShowEmpty ? View.GONE : View.VISIBLE);
		refreshLayout.setVisibility(isShowEmpty ? View.GONE : View.VISIBLE);

	}

	/**
	 * Stops the pull spinner after a refresh or the loading indicator after a load-more, according
	 * to requestType.
	 */
	private void updateRefreshState() {
		if (requestType == 2) {
			refreshLayout.setRefreshing(false);
		}
		if (requestType == 1) {
			refreshLayout.setLoading(false);
		}
	}
}
