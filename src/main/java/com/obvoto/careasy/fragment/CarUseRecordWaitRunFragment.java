/*
 * Shows a paged, pull-to-refresh list of use records requested with status "4" from the run-record
 * URL. The view is inflated and cached in onCreate, but no data loads there; the first load and
 * every later tab switch to this page come through setUserVisibleHint. loadData starts
 * WaitRunLoadTask, which posts the offset and status and, on success, turns model.list into
 * CheckOrderBean rows. The task uses refreshState to decide whether the rows replace the list or
 * are appended to it, and it creates the adapter on the first success.
 */
package com.obvoto.careasy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.myorder.OrderStatusServiceAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CheckOrderBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待执行的碎片类
 */
public class CarUseRecordWaitRunFragment extends Fragment implements
		XListViewListener {

	/**
	 * Inflated once and reused by every onCreateView call so rows survive view recreation.
	 */
	private View rootView;// 缓存Fragment view
	XListView listView;
	OrderStatusServiceAdapter adapter;
	TextView emptyText;
	ProgressBar progressBar;
	/**
	 * Stays null until the first successful result, when WaitRunLoadTask creates it together with
	 * the adapter.
	 */
	List records;
	private boolean networkAvailable;// 网络是否可用
	// 刷新类型
	int refreshState = -1;// 0正在初始化，1上拉加载更多，2下拉刷新
	// 分页偏移量
	private int pageOffset = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getActivity().getLayoutInflater().inflate(
				R.layout.car_easy_userecord_fragment, null);
		AppManager.getInstance().addActivity(getActivity());
		// Unlike onRefresh and onLoadMore, onCreate starts no request; loading is left to
		// setUserVisibleHint.
		initViews(rootView);// 初始化页面
	}

	/**
	 * 初始化页面
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		listView = (XListView) view.findViewById(R.id.faliedlistView);
		emptyText = (TextView) view.findViewById(R.id.faliedtextViewshow);
		progressBar = (ProgressBar) view.findViewById(R.id.failedprogress);
		refreshState = 0;// 改变刷新类型（进入后为初次加载数据）
		setupListView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Detaches the cached view from its earlier parent, because adding a view that still has a
		// parent throws.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Paired with StatService.onResume so Baidu statistics time this page.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// A load runs on every switch to this page and starts again from the first page,
		// replacing the list. If this arrives before the fragment is attached, the network
		// reads as unavailable, so at most the offline toast is shown.
		if (isVisibleToUser) {
			pageOffset = 0;
			refreshState = 0;
			loadData();// 加载数据
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		if (networkAvailable) {
			new WaitRunLoadTask(this).execute(pageOffset + "",
					"4", AppConstants.USE_RECORD_RUN_URL);
		} else {
			// Offline, only a toast is shown and pageOffset keeps whatever value the caller set.
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.netexceptione,
						Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * 设置ListView的一些事件
	 */
	private void setupListView() {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		pageOffset = 0;
		refreshState = 2;
		loadData();
		// Stops the pull header right after the request starts, before the task's complete runs.
		finishRefresh();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		pageOffset += 10;
		refreshState = 1;
		loadData();
		finishRefresh();
	}

	/**
	 * 结束刷新
	 */
	private void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		if (getActivity() != null) {
			listView.setRefreshTime(getActivity().getResources().getString(R.string.ganggangstr));
		}
	}

	/** 按偏移量和状态取待执行的用车记录（model.list）：初次加载和下拉刷新替换列表，加载更多追加 */
	static class WaitRunLoadTask extends HttpPostAsyncTask {
		/**
		 * The task keeps a reference to its fragment until complete has run.
		 */
		private final CarUseRecordWaitRunFragment fragment;

		WaitRunLoadTask(CarUseRecordWaitRunFragment fragment) {
			// The fragment's progress bar is handed to the base task together with the activity as
			// its context.
			super(fragment.getActivity(), fragment.progressBar);
			this.fragment = fragment;
			setShowDialog(1);
		}

		@Override
		protected Map<String, Object> doInBackground(Object... params) {
			Map<String, String> req = new HashMap<String, String>();
			req.put("offset", (String) params[0]);
			req.put("status", (String) params[1]);
			return super.doInBackground(params[2], req);
		}

		@Override
		protected void complete(Map<String, Object> resultMap, Map<String, String> reqMap) {
			final CarUseRecordWaitRunFragment f = fragment;
			// The fragment may have been detached while the request ran; the result is then
			// dropped, because getString and getActivity need an attached fragment.
			if (!f.isAdded()) {
				return;
			}
			// On failure the server's message goes into the empty-state text and the rows already
			// shown stay as they are; a missing message shows as "null".
			if (!"success".equals(resultMap.get("result"))) {
				f.emptyText.setText(String.valueOf(resultMap.get("message")));
				return;
			}
			// Expects a successful response to carry a model whose "list" entry is a JSON array;
			// Gson then reads the array into CheckOrderBean objects through the TypeToken.
			String list = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
			List<CheckOrderBean> rows = StringUtils.convertMapToList(list, new TypeToken<List<CheckOrderBean>>() {});
			// The adapter wraps records directly, so later changes to records followed by
			// notifyDataSetChanged update the view.
			if (f.adapter == null) {
				f.records = new ArrayList<CheckOrderBean>();
				f.adapter = new OrderStatusServiceAdapter(f.getActivity(), f.records);
				f.listView.setAdapter(f.adapter);
			}
			// States 0 and 2 replace the list and state 1 appends to it; for example, 10 rows
			// followed by a pull-up that returns 10 more leaves 20 rows.
			if (f.refreshState != 1) {
				f.records.clear();
			}
			f.records.addAll(rows);
			f.adapter.notifyDataSetChanged();
			// Shows the no-data text only when the whole list is empty; a pull-up that returns no
			// rows keeps the old rows and clears the text.
			f.emptyText.setText(f.records.isEmpty() ? f.getString(R.string.no_data) : "");
		}
	}
}
