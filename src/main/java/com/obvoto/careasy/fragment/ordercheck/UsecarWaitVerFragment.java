/*
 * Shows a paged list of TaskBean rows from the use-car check-list endpoint. Pull-to-refresh
 * reloads from offset 0, and load-more asks for the next page of 10. The root view is built once
 * in onCreate and handed back on every onCreateView, and the first refresh is posted as soon as
 * that view exists. Each request goes out through loadTaskList, and its reply comes back to
 * onResult, which merges rows into taskList, updates the adapter and the optional badge, and stops
 * the indicator. The request and its reply share operationType and offset, so a reply is handled
 * according to whichever operation started last.
 */
package com.obvoto.careasy.fragment.ordercheck;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.TaskListAdapter;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.BadgeView;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class UsecarWaitVerFragment extends BaseFragment implements
		HttpRequestTask.ResultCallback,
		RefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {
	private View rootView;
	private View headerView;
	private RefreshLayout refreshLayout;
	private Button reloadButton;
	private Button reloadNetButton;
	private ExtendedListView listView;
	/**
	 * Row offset of the page to request: a refresh resets it to 0 and a load-more adds 10, so
	 * after a refresh and two load-mores it is 20.
	 */
	private int offset = 0;
	/**
	 * 1 marks a load-more and 2 a refresh, and onResult, setEmptyState and updateRefreshState all
	 * branch on it; -1 lasts only until initViews sets it to 2.
	 */
	private int operationType = -1;
	private List<TaskBean> taskList;
	private TaskListAdapter adapter;
	private LinearLayout emptyView;
	private LinearLayout networkErrorLayout;
	private boolean networkConnected;
	private boolean viewInitialized = false;
	private BadgeView badgeView;
	private String  orderType;
	private String organNo;
	/**
	 * Last count read from a successful reply; it is given to the badge and to the adapter.
	 */
	private String waitCheckCount;

	public UsecarWaitVerFragment() {

	}

	/**
	 * The badge may be null: onResult checks before writing to it, and the no-argument constructor
	 * leaves it null.
	 */
	public UsecarWaitVerFragment (BadgeView badgeView){
		this.badgeView = badgeView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once per fragment instance and cached in rootView, so each onCreateView returns
		// the same view with its list and rows intact.
		rootView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_usecar_noverify, null);
		initViews(rootView);
		bindListeners();
		// The Thread is only used as a Runnable and is never started, because post runs its run
		// method on the UI thread once the layout can take messages.
		refreshLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				onRefresh();
			}
		}));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached view may still sit under a previous container, and it must be detached before
		// it is returned again.
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if(parent!=null)
			parent.removeView(rootView);
		return rootView;
	}

	private void initViews(View view) {
		viewInitialized = true;
		// The arguments must be set before onCreate runs, or these reads fail; both values go to
		// the adapter and to every request.
		orderType = getArguments().getString("ordertype");
		organNo = getArguments().getString("specialOrganNo");
		Log.d("zkml", "orderType2: " + orderType);

		refreshLayout = (RefreshLayout)view.findViewById(R.id.swipe_check_container);
		refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
		listView = (ExtendedListView) view.findViewById(R.id.elv_check);
		emptyView = (LinearLayout) view.findViewById(R.id.empty_view);

		networkErrorLayout = (LinearLayout) view.findViewById(R.id.linearLayout3);
		reloadNetButton = (Button) view.findViewById(R.id.loadagainnet);
		headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);

		reloadButton = (Button) view.findViewById(R.id.loadagain);
		taskList = new ArrayList<TaskBean>();
		operationType = 2;
		Log.e("gac","initData");

		// Skips adding a second header when the list already has one.
		if(listView.getHeaderViewsCount()==0) {
			System.out.println("------------------");
			listView.addHeaderView(headerView);
		}
		adapter = new TaskListAdapter(getActivity(), taskList, orderType, organNo,badgeView);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void bindListeners() {
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(this);

		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadData();
			}
		});

		reloadNetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadData();
			}
		});
	}

	/**
	 * Used by both retry buttons; like onRefresh it restarts from offset 0, but here the request
	 * is sent inside the posted runnable.
	 */
	private void reloadData() {
		operationType = 2;
		offset = 0;
		refreshLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				loadTaskList(organNo,orderType);
			}
		}));
	}

	/**
	 * The first argument is sent as specialOrganNo and the second as tabType; every caller passes
	 * organNo and then orderType, and isconfirm is always 0.
	 */
	private void loadTaskList(String loadorderType, String tabType) {
		networkConnected = NetworkUtils.isNetworkConnected(getActivity());
		if (networkConnected) {
			setEmptyState(false);
			emptyView.setVisibility(View.GONE);
			networkErrorLayout.setVisibility(View.GONE);

			Map<String, String> params = new HashMap<String, String>();
			params.put("offset", offset + "");
			params.put("specialOrganNo", loadorderType);
			params.put("tabType", tabType);
			params.put("isconfirm", "0");
			HttpRequestTask task = new HttpRequestTask(getActivity(), null);
			task.setRequestMode(2);
			task.setResultCallback(this);
			task.execute(ApiConstants.USECAR_CHECK_LIST_URL, params);
		} else {
			networkErrorLayout.setVisibility(View.VISIBLE);
			// Without a connection, the step that load-more just added is undone so a retry asks
			// for the same page; for example, offset 20 goes back to 10.
			if (operationType == 1) {
				offset -= 10;
			}
			// Both indicators are stopped, since either a refresh or a load-more may have started
			// one.
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(false);
					refreshLayout.setLoading(false);
				}
			});
		}
	}

	@Override
	public void onLoadMore() {
		// The operation is marked before the offset moves, so the no-network path and onResult
		// know which step to undo.
		operationType = 1;
		offset += 10;
		loadTaskList(organNo,orderType);
	}

	@Override
	public void onRefresh() {
		operationType = 2;
		refreshLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		}));
		offset = 0;
		loadTaskList(organNo,orderType);
		Log.d("zkml", "orderType--->" + orderType);
	}

	@Override
	public void onResult(Map<String, Object> resultMap, Map<String, String> variableMap) {
		// A reply that arrives after the fragment is detached is dropped before any view or
		// resource is touched.
		if (!isAdded()) {
			return;
		}

		if (!"success".equals(resultMap.get("result"))) {
			String resultMessage = (String) resultMap.get("message");
			if (!TextUtils.isEmpty(resultMessage)) {
				DialogUtils.showMessage(getActivity(), resultMessage);
			}
			// A failed load-more undoes its +10, so the next load-more asks for the same page
			// again.
			if (operationType == 1) {
				offset -= 10;
			}
			updateRefreshState();
			// This has effect only after a refresh, so a failed load-more keeps the rows already
			// shown.
			setEmptyState(true);
		} else {
			Map<String, Object> modelMap = JsonUtils.toMap(resultMap.get("model").toString());
			waitCheckCount = (String) modelMap.get("waitCheckCount");
			// The literal string null is treated like an empty count and leaves the badge
			// unchanged.
			if (!TextUtils.isEmpty(waitCheckCount) && !"null".equals(waitCheckCount)) {
				if (badgeView != null) {
					badgeView.setText(waitCheckCount);
				}
			}
			List<TaskBean> orderList = JsonUtils.fromJson((String) modelMap.get("list"), new TypeToken<List<TaskBean>>() {
			});
			Log.d("zkml", "operation_type: " + operationType);
			// A refresh replaces all rows and a load-more appends them; an empty page clears the
			// list on refresh but only shows a toast on load-more.
			if (orderList != null && orderList.size() != 0) {
				if (operationType == 2) {
					taskList.clear();
					taskList.addAll(orderList);
				} else if (operationType == 1) {
					taskList.addAll(orderList);
				}
				adapter.notifyDataSetChanged();

				adapter.setWaitCheckCount(waitCheckCount);
			} else {
				if (operationType == 2) {
					taskList.clear();
					adapter.notifyDataSetChanged();
				} else {
					showToast(getString(R.string.no_data));
				}
			}
			// The empty view appears whenever no rows remain, but setEmptyState ignores this after
			// a load-more.
			if (taskList == null || taskList.size() == 0) {
				setEmptyState(true);
			}
			updateRefreshState();
		}
	}

	/**
	 * Stops only the indicator that belongs to the current operation: the pull spinner for a
	 * refresh, the loading indicator for a load-more.
	 */
	private void updateRefreshState() {
		Log.e("gac", "opertaiontype:"+operationType);
		if (operationType == 2) {
			refreshLayout.setRefreshing(false);
		}
		if (operationType == 1) {
			refreshLayout.setLoading(false);
		}
	}
	/**
	 * Swaps the empty view against the list and refresh layout, and does nothing during a
	 * load-more, so rows already shown stay visible.
	 */
	private void setEmptyState(boolean isEmpty) {
		if (operationType != 1) {
			emptyView.setVisibility(isEmpty ? View.VISIBLE: View.GONE);
			refreshLayout.setVisibility(isEmpty ? View.GONE: View.VISIBLE);
			listView.setVisibility(isEmpty ? View.GONE: View.VISIBLE);
		}
	}
}
