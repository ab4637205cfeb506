/*
 * Shows a paged, pull-to-refresh list of use records requested with the status "waitjiaoche".
 * onCreate inflates and caches the page view, reads role type, area and major flag from the
 * "rempsw.xml" preferences, binds the list widgets and starts the first load. Pull-down and
 * pull-up both change pageOffset and refreshState and then call loadData, which hands the offset,
 * the status and the record URL to WaitJiaoCarLoadTask.
 */
package com.obvoto.careasy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.UseRecordJiaoCarAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.List;

/**
 * 待交车的碎片类
 */
public class CarUseRecordWaitJiaoCarFragment extends Fragment implements
		XListViewListener {

	/**
	 * Built once in onCreate and returned on each onCreateView call, keeping loaded rows when the
	 * view is recreated.
	 */
	private View rootView;// 缓存Fragment view
	XListView listView;
	UseRecordJiaoCarAdapter adapter;
	TextView emptyText;
	ProgressBar progressBar;
	List records;
	/**
	 * Each of these three defaults to "" when nothing is stored under its key.
	 */
	String roleType;
	String areaId;
	String isMajor;
	private boolean networkAvailable;// 网络是否可用
	private SharedPreferences prefs;
	// 刷新类型
	int refreshState = -1;// 0正在初始化，1上拉加载更多，2下拉刷新
	// 分页偏移量
	private int pageOffset = 0;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getActivity().getLayoutInflater().inflate(
				R.layout.car_easy_userecord_fragment, null);
		AppManager.getInstance().addActivity(getActivity());
		// Preferences are read before the views are set up and before the first load begins.
		loadPrefs();// 读取本地保存的用户信息
		initViews(rootView);// 初始化页面
		loadData();// 加载数据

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

	/**
	 * 读取本地保存的用户信息
	 */
	private void loadPrefs() {
		prefs = getActivity().getSharedPreferences(
				"rempsw.xml", Activity.MODE_PRIVATE);
		roleType = prefs.getString("role_type", "");
		areaId = prefs.getString("areaid", "");
		isMajor = prefs.getString("ismajor", "");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view must be removed from any earlier parent, because Android throws when a
		// view that already has a parent is added again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Paired with StatService.onResume so Baidu statistics count time spent on this page.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// No load is tied to visibility; loads happen in onCreate and on pulls.
		super.setUserVisibleHint(isVisibleToUser);

	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		if (networkAvailable) {
			new WaitJiaoCarLoadTask(this).execute(pageOffset + "",
					"waitjiaoche", AppConstants.USE_RECORD_URL);
		} else {
			// A pull-up that cannot reach the network gives back its 10, so the next pull-up asks
			// for the same page; for example the offset goes from 10 to 20 and back to 10.
			if (refreshState == 1) {
				pageOffset -= 10;
			}
			// Guards against a detached fragment, which has no context for the toast.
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
		// The pull header is stopped as soon as the request starts, not when its result comes
		// back.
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
		// Only the activity is checked here, not isAdded().
		if (getActivity() != null) {
			listView.setRefreshTime(getActivity().getResources().getString(R.string.ganggangstr));
		}
	}
}
