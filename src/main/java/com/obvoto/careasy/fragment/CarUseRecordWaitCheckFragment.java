/*
 * Shows a paged, pull-to-refresh list of use records requested with the status "waitconfirm".
 * onCreate inflates and caches the page view, binds the list widgets, fills identifiers from the
 * fragment arguments with fallbacks from the "rempsw.xml" preferences, and then starts the first
 * load. Every load, whether initial, pull-down or pull-up, goes through loadData, which sends the
 * current offset, the status and the record URL to WaitCheckLoadTask. refreshState and pageOffset
 * are shared with that task and tell it which kind of load is running and which page of 10 is
 * wanted.
 */
package com.obvoto.careasy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.UseRecordCheckAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.List;

/**
 * 待审核的碎片类
 */
public class CarUseRecordWaitCheckFragment extends Fragment implements
		XListViewListener {

	/**
	 * Inflated once in onCreate and handed back by every onCreateView call, so the list and its
	 * loaded rows outlive recreation of the fragment's view.
	 */
	private View rootView;// 缓存Fragment view
	XListView listView;
	UseRecordCheckAdapter adapter;
	TextView emptyText;
	ProgressBar progressBar;
	List records;
	/**
	 * organId has no argument key; it is filled only from preferences in loadArguments.
	 */
	String organId,  userId, areaId, centerOrganId, serverModel;
	String law;
	private boolean networkAvailable;// 网络是否可用
	private Bundle arguments;
	private SharedPreferences prefs;
	private String isDiaodu;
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
		// initViews sets refreshState to 0 and loadArguments fills the identifiers, both before
		// loadData starts the first request.
		initViews(rootView);// 初始化页面
		loadArguments();// 获取传入的参数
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
	 * 加载传入的参数
	 */
	private void loadArguments() {
		arguments = getArguments();
		// When the fragment has no arguments, none of the fallbacks below run and every
		// identifier, law included, stays null.
		prefs = getActivity().getSharedPreferences(
				"rempsw.xml", Activity.MODE_PRIVATE);
		if (arguments != null) {
			isDiaodu = arguments.getString("isdiaodu");
			userId = arguments.getString("userid");
			areaId = arguments.getString("areaid");
			centerOrganId = arguments.getString("centerOrganid");
			serverModel = arguments.getString("servermodel");
			// organId is still null on the single call from onCreate, so this branch always takes
			// the stored value, or "" if none is stored.
			if (TextUtils.isEmpty(organId)) {
				organId = prefs.getString("organid", "");
			}
			if (TextUtils.isEmpty(areaId)) {
				areaId = prefs.getString("areaid", "");
			}
			if (TextUtils.isEmpty(centerOrganId)) {
				centerOrganId = prefs.getString("centerOrganid", "");
			}
			if (TextUtils.isEmpty(serverModel)) {
				serverModel = prefs.getString("servermodel", "0");
			}
			// law is always taken from preferences, defaulting to "0", whatever the arguments
			// hold.
			law = prefs.getString("law", "0");
			System.out.println("useriddd: " + this.userId);
			Log.v("---ly---", organId);
			Log.v("---ly---", "" + isDiaodu);
			Log.v("---ly---userid", "" + userId);
			Log.v("---ly---", "" + areaId);
			Log.v("---ly---", "" + centerOrganId);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view may still sit in the container of an earlier view; it must be detached
		// first, because Android refuses to add a view that already has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with StatService.onResume below, so Baidu statistics time this page between
		// resume and pause.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Visibility changes start no load; data loads only in onCreate and on pulls.
		super.setUserVisibleHint(isVisibleToUser);

	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		System.out.println("ip2: " + AppConstants.SERVER_IP);
		// Checked again on every call because the network may have changed since initViews.
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		if (networkAvailable) {
			new WaitCheckLoadTask(this).execute(pageOffset + "",
					"waitconfirm", AppConstants.USE_RECORD_URL);
		} else {
			// Takes back the 10 that onLoadMore added, so a failed pull-up asks for the same page
			// next time, for example 20 back to 10; a pull-down already reset the offset to 0, so
			// it has nothing to undo.
			if (refreshState == 1) {
				pageOffset -= 10;
			}
			// getActivity() is null once the fragment is detached, and Toast needs a context.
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
		// Runs right after the request is started, so the pull header closes before any rows
		// arrive.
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
		// getResources() is only reached while the fragment is still attached to its activity.
		if (getActivity() != null &&this.isAdded()) {
			listView.setRefreshTime(getActivity().getResources().getString(R.string.ganggangstr));
		}
	}
}
