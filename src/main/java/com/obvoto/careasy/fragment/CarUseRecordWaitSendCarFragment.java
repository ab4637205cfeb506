/*
 * Shows a paged, pull-to-refresh list of use records requested with the status "waitpaiche".
 * onCreate inflates and caches the page view, binds the list widgets, fills identifiers from the
 * fragment arguments with fallbacks from the "rempsw.xml" preferences, and starts the first load.
 * Pulls change pageOffset and refreshState and then go through loadData, which hands the offset,
 * the status and the record URL to WaitSendCarLoadTask.
 */
package com.obvoto.careasy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.RecordDealListAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.List;

/**
 * 待派车的碎片类
 */
public class CarUseRecordWaitSendCarFragment extends Fragment implements
		XListViewListener {

	/**
	 * Created once in onCreate; onCreateView always returns this same instance.
	 */
	private View rootView;// 缓存Fragment view
	XListView listView;
	RecordDealListAdapter adapter;
	TextView emptyText;
	ProgressBar progressBar;
	List records;
	/**
	 * organId is never read from the arguments, only from preferences.
	 */
	String organId, userId, areaId, centerOrganId, serverModel;
	String law;
	private boolean networkAvailable;// 网络是否可用
	private Bundle arguments;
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
		initViews(rootView);// 初始化页面
		// Runs after initViews has set refreshState to 0 and before loadData, so the identifiers
		// exist when the first request starts.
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
		System.out.println("--------------------------");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A cached view left attached to an old container has to be removed first, because adding
		// a view that still has a parent throws.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * 加载传入的参数
	 */
	private void loadArguments() {
		arguments = getArguments();
		prefs = getActivity().getSharedPreferences(
				"rempsw.xml", Activity.MODE_PRIVATE);
		// Without arguments, the preference fallbacks are skipped too and every identifier stays
		// null.
		if (arguments != null) {
			userId = arguments.getString("userid");
			areaId = arguments.getString("areaid");
			centerOrganId = arguments.getString("centerOrganid");
			serverModel = arguments.getString("servermodel");
			// organId is null on this first call, so the stored value is always used, or "" if
			// none is stored.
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
			// Always read from preferences with the default "0", even when arguments are present.
			law = prefs.getString("law", "0");
		}

	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Visibility changes do not load anything here.
		super.setUserVisibleHint(isVisibleToUser);

	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		if (networkAvailable) {
			new WaitSendCarLoadTask(this).execute(pageOffset + "",
					"waitpaiche", AppConstants.USE_RECORD_URL);
		} else {
			// Undoes onLoadMore's increment so a later pull-up retries the same page, for example
			// 30 back to 20.
			if (refreshState == 1) {
				pageOffset -= 10;
			}
			// Skips the toast when the fragment has no activity to use as its context.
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
	@Override
	public void onPause() {
		super.onPause();
		// StatService pause and resume calls are made as a pair so Baidu statistics measure time
		// on this page.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		pageOffset = 0;
		refreshState = 2;
		loadData();
		// The header is closed as soon as the request starts, not when its result arrives.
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
		// Resources are read only while the fragment is attached.
		if (getActivity() != null&&this.isAdded()) {
			listView.setRefreshTime(getActivity().getResources().getString(R.string.ganggangstr));
		}
	}
}
