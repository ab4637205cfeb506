/*
 * Shows the driver's private car tasks as a paged list and keeps it in step with trip start and
 * trip end broadcasts. The first time the page becomes visible, reloadTasks fetches page 0.
 * Pull-down refresh and load more change offset in steps of 10 and set loadMode, which onResult
 * reads to either replace or append rows. TaskActionReceiver is registered on the activity when
 * the view is created and unregistered in onDestroy. While registered, it updates a row's status
 * or removes the row in the shared tasks list.
 */
package com.obvoto.careasy.fragment.applycarfragment.privatecar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.adapter.applycar.privatecar.DriverTaskAdapter;
import com.obvoto.careasy.bean.DriverTaskBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 私车任务列表页
 */
public class PrivateCarTaskFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, HttpRequestTask.ResultCallback,
		RefreshLayout.OnLoadListener {
	/**
	 * 广播接收者(行程开始，行程结束)
	 */
	private TaskActionReceiver actionReceiver;

	private RefreshLayout refreshLayout;
	private ExtendedListView listView;
	private LinearLayout emptyLayout;
	/** 加载方式(0第一次加载1加载更多2刷新) **/
	private int loadMode = -1;
	/** 加载数据的一个偏移量 **/
	private int offset = 0;
	/**记录列表数据**/
	private List<DriverTaskBean> tasks;
	/**任务adapter**/
	private DriverTaskAdapter taskAdapter;
	private Button reloadButton;
	private String authId;
	
	/**
	 * Stays true until the first attached response, so only visibility changes before then start a
	 * load.
	 */
	private boolean firstLoad = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing container with false supplies layout params without attaching the view, which
		// the fragment manager does itself.
		View rootView = inflater.inflate(R.layout.car_easy_myprivate_cartask,container, false);
		initViews(rootView);
		loadAuthId();
		bindListeners();
		// Registered with each new view; the null check inside keeps it to one receiver per
		// fragment instance.
		registerActionReceiver();
		return rootView;
	}

	/**
	 * 初始化视图
	 * @param v
	 */
	private void initViews(View v) {
		firstLoad = true;
		refreshLayout = (RefreshLayout) v.findViewById(R.id.swipe_check_container);
		refreshLayout.setColorSchemeResources(R.color.color_bule2,
				R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
		listView = (ExtendedListView) v.findViewById(R.id.elv_check);
		emptyLayout = (LinearLayout) v.findViewById(R.id.empty_view);
		reloadButton = (Button) v.findViewById(R.id.loadagain);
		// Mode 0 means an empty first page shows the empty state instead of a no-more message.
		loadMode = 0;
	}
	
	/**
	 * 读取用户的auth_id
	 */
	private void loadAuthId() {
		SharedPreferences pref = DialogUtils.getSharedPreferences(getActivity(),"user_info_car");
		authId = pref.getString("auth_id", "");
	}

	/**
	 * 注册点击事件
	 */
	private void bindListeners() {
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(this);
		reloadButton.setOnClickListener(this);
	}
	private void reloadTasks(){
		// Restarts at the first page in first-load mode, the same state as the initial load.
		loadMode = 0;
		offset = 0;
		// Only the Thread's run() is invoked by post, on the UI thread; no thread is started.
		refreshLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		}));
		requestTasks();
	}
	/**
	 * 请求任务列表
	 */
	private void requestTasks() {
		// Unlike the order page, no network check is made; the list is shown again and the request
		// is always sent.
		setEmptyState(false);
		emptyLayout.setVisibility(View.GONE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("offset", offset + "");
		// Every page request carries the same fixed tsign value next to the offset.
		params.put("tsign", "anhui");
		HttpRequestTask task = new HttpRequestTask(getActivity(), null);
		task.setRequestType(2);
		task.setResultCallback(this);
		task.execute(ApiConstants.PRIVATE_CAR_TASK_URL, params);
	}
	/**
	 * 监听页面显示
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only the first visibilities before a response trigger a load; later swipes reuse the
		// rows already loaded.
		if(isVisibleToUser&&firstLoad){
			reloadTasks();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	// ==============================逻辑操作================================

	/**
	 * 设置空视图状态
	 * @param isEmpty
	 */
	private void setEmptyState(boolean isEmpty) {
		// In the empty state the refresh layout is hidden as well, so pull-down is unavailable and
		// the reload button is the way back.
		emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		refreshLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
	}
	/**
	 * 注册Action广播接收者
	 */
	private void registerActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvoto.careasy.taskstart.privateaction");
		filter.addAction("com.obvoto.careasy.taskend.privateaction");
		// The filter is built first, but a second call returns here, so the activity never holds
		// two receivers from this fragment.
		if (actionReceiver != null) {
			return;
		}
		actionReceiver = new TaskActionReceiver();
		// Registered on the hosting activity, so it needs the matching unregister in onDestroy.
		getActivity().registerReceiver(actionReceiver, filter);
	}

	/***
	 * 返回一个新的PrivateCarTaskFragment对象
	 */
	public static PrivateCarTaskFragment newInstance() {
		return new PrivateCarTaskFragment();
	}
	
	// ==============================广播接收者================================
	/**
	 * 
	 出车和结束任务的广播
	 * 
	 */
	private class TaskActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("lyyo", "action: "+action);
			switch (action) {
			case "com.obvoto.careasy.taskstart.privateaction"://出车啦
				// Updates the status of the matching row in place. Tasks that are not among the
				// loaded pages are ignored.
				String id = intent.getStringExtra("id");
				String status = intent.getStringExtra("status");
				int taskIndex = indexOfTask(id,tasks);
				if(taskIndex!=-1){
					DriverTaskBean task = tasks.get(taskIndex);
					if(task!=null){
						task.setStatus(status);
						tasks.set(taskIndex, task);
						taskAdapter.notifyDataSetChanged();
					}
				}
				break;
			case "com.obvoto.careasy.taskend.privateaction"://结束任务
				// Removes the finished task's row; when that empties the list, the empty layout
				// and a no-more message appear.
				String endId = intent.getStringExtra("id");
				int location = indexOfTask(endId,tasks);
				Log.e("lyyo", "id: "+endId+" location: "+location);
				if(location!=-1){
					tasks.remove(location);
					taskAdapter.notifyDataSetChanged();
					if(tasks!=null&&tasks.size()==0){
						// Only emptyLayout changes here; listView and refreshLayout keep their
						// current visibility.
						emptyLayout.setVisibility(View.VISIBLE);
						refreshLayout.setRefreshing(false);
						showMessage(getString(R.string.notdatemore));
					}else {
						emptyLayout.setVisibility(View.GONE);
					}
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 获取任务在tasks中的位置
	 * @param id
	 * @return
	 */
	private int indexOfTask(String id, List<DriverTaskBean> tasks2) {
		// A linear search by id returns the first match, or -1 when the list is null, empty or has
		// no such id.
		if(tasks2==null||tasks2.size()==0){
			return -1;
		}else {
			for (int i = 0; i < tasks2.size(); i++) {
				if(id.equals(tasks2.get(i).getId())){
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * 退出注销行程开始结束的广播接收者
	 */
	private void unregisterActionReceiver() {
		// Called from onDestroy to balance registerActionReceiver.
		getActivity().unregisterReceiver(actionReceiver);
	}
	
	/**
	 * 数据返回
	 */
	@SuppressWarnings("serial")
	@Override
	public void onResult(Map<String, Object> mapObj, Map<String, String> errorMsg) {
		// Responses that arrive after the fragment is detached are dropped, because getActivity
		// and getString depend on attachment.
		if(isAdded()){
			firstLoad = false;
			Map<String, Object> resultMap = JsonUtils.parseMap(mapObj.get("model").toString());
			// A missing model is replaced by a map with an empty "list" entry, so the get below
			// has something to call toString on.
			if(resultMap==null){
				resultMap = new HashMap<String, Object>();
				resultMap.put("list", "");
			}
			List<DriverTaskBean> data = JsonUtils.fromJson(resultMap.get("list").toString(),new TypeToken<List<DriverTaskBean>>() {});
			// An empty first page switches to the empty state; an empty refresh or load-more page
			// only stops the indicators and shows a toast.
			if (data == null || data.size() == 0) {
				if (loadMode == 1 || loadMode == 2) {
					refreshLayout.setLoading(false);
					refreshLayout.setRefreshing(false);
					showMessage(getString(R.string.notdatemore));
					return;
				} else {
					refreshLayout.setRefreshing(false);
					setEmptyState(true);
					return;
				}
			}
			// A first load or refresh replaces the rows; load more appends them, and fewer than 10
			// new rows marks the last page.
			if (loadMode == 0 || loadMode == 2) {
				tasks = data;
			} else if (loadMode == 1) {
				if (tasks != null) {
					tasks.addAll(tasks.size(), data);
					if (data.size() < 10) {
						refreshLayout.setLoading(false);
						showMessage(getString(R.string.notdatemore));
					}
				}
			}
			if (tasks != null && tasks.size() != 0) {
				// 添加一个头部空view
				if (listView.getHeaderViewsCount() == 0) {
					System.out.println("------------------");
					// Inflated against listView for its layout params without being attached, then
					// added once as the list header.
					View headerView = getActivity().getLayoutInflater().inflate(R.layout.header, listView,false);
					listView.addHeaderView(headerView);
				}
				// The adapter is rebuilt on every response, so taskAdapter always points at the
				// current tasks list that the receiver edits.
				taskAdapter = new DriverTaskAdapter(getActivity(), tasks);
				listView.setAdapter(taskAdapter);
				// Moves to the start of the newly loaded page: 15 - 5 = 10 plus the header count
				// after appending 5 rows, and 0 on a replace.
				listView.setSelection(tasks.size() - data.size()
						+ (loadMode == 1 ? listView.getHeaderViewsCount() : 0));
			}
			// A first load or refresh stops the pull-down spinner, while load more stops the
			// footer loader.
			if (loadMode == 0 || loadMode == 2) {
				taskAdapter.notifyDataSetChanged();
				refreshLayout.setRefreshing(false);
			} else if (loadMode == 1) {
				refreshLayout.setLoading(false);
				taskAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onLoadMore() {
		loadMode = 1;
		// Unlike the order page, the offset is never rolled back here, because requestTasks always
		// sends its request.
		offset += 10;
		//加载数据
		requestTasks();
	}

	@Override
	public void onRefresh() {
		loadMode = 2;
		offset = 0;
		// The request is sent from the posted run, right after the spinner is turned on.
		refreshLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				requestTasks();
			}
		}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 重新加载
		case R.id.loadagain:
			reloadTasks();
			break;

		default:
			break;
		}
	}

	// ==============================生命周期================================
	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy, while getActivity still returns the activity that
		// registered it.
		unregisterActionReceiver();
		super.onDestroy();
	}

}
