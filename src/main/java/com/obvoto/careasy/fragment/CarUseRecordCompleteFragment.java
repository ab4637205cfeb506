/*
 * Shows completed vehicle-use records as a pull-to-refresh list. onCreate builds the root view
 * once, finds the list, empty text and progress bar, reads organid from the arguments and the
 * role, area and primary flag from rempsw.xml, then starts the first load. onCreateView only
 * returns that view, after detaching it from any old parent. Each load passes the offset, the
 * status "success" and the completed-records URL to RecordCompleteTask. Pull-down resets the
 * offset to 0, load-more adds 10, and an offline load-more takes the 10 back.
 */
package com.obvoto.careasy.fragment;

import android.annotation.SuppressLint;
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
import com.obvoto.careasy.adapter.RecordCompleteListAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.List;

/**
 * 描述：车辆用车记录_已完成
 */
public class CarUseRecordCompleteFragment extends Fragment implements
		XListViewListener {
    /**
     * 显示列表的view
     */
	XListView listView;
    /**
     * ListView的adapter
     */
	RecordCompleteListAdapter adapter;
    /**
     * 根布局视图
     */
	private View rootView;
    /**
     * 无数据的时候显示
     */
	TextView infoText;
    /**
     * 下载数据的progress
     */
	ProgressBar progressBar;
    /**
     *网络是否可用
     */
	private boolean netAvailable;
    /**
     * 存储ListView的数据
     */
	List dataList;
    /**
     * 机构ID
     */
	String organId;
	/**
	 * Null when the fragment was created without arguments, in which case organId stays null.
	 */
	private Bundle arguments;

	/***
	 * 用户信息文件
	 */
	private SharedPreferences prefs;
    /**
     * 用户角色,每一种角色SharedPreferences存储文件中都会存，如果没有，默认为空字符串
     */
	String roleType;
    /**
     * 用户的地域范围
     **/
	String areaId;
    /**
     * 用户主备身份
     */
	String isMajor;
    /**
     * 指示更新的方式
     * <li> {@code refreshMode == 0} 表示进入页面时的初次加载 </li>
     * <li> {@code refreshMode == 1} 表示加载更多数据 </li>
     * <li> {@code refreshMode == 2} 表示下拉刷新数据 </li>
     */
	int refreshMode = -1;
    /**
     * 初始第一次加载的数据是从0开始获取的，加载更多时每次增加10条。
     */
	private int dataIndex = 0;

	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getActivity().getLayoutInflater().inflate(
				R.layout.car_easy_userecord_fragment, null);
		AppManager.getInstance().addActivity(getActivity());
		// Views must exist before loadData and the listeners. netAvailable is set here and
		// checked again by each later load.
		initViews(rootView);
		// Runs after initViews and before loadData, so the ids and preference values are set by
		// the time the first request starts.
		loadPrefs();
		loadData();
	}

	private void initViews(View view) {

		netAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		listView = (XListView) view.findViewById(R.id.faliedlistView);
		infoText = (TextView) view.findViewById(R.id.faliedtextViewshow);
		progressBar = (ProgressBar) view.findViewById(R.id.failedprogress);
		refreshMode = 0;
		setupListView();
	}

	private void loadPrefs() {
		arguments = getArguments();
		if (null != arguments) {
			organId = arguments.getString("organid");
		}
		prefs = getActivity().getSharedPreferences("rempsw.xml",
				getActivity().MODE_PRIVATE);
		roleType = prefs.getString("role_type", "");
		areaId = prefs.getString("areaid", "");
		isMajor = prefs.getString("ismajor", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view outlives each view creation and may still sit in an old container, so it
		// is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();

		if (null != parent) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 加载数据的核心代码，通过异步的方式，每次取指定范围内的数据
	 */
	private void loadData() {
		netAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		if (netAvailable) {
			new RecordCompleteTask(this).execute(dataIndex + "", "success",
					AppConstants.USE_RECORD_COMPLETE_URL);
		} else {
			// Takes back the +10 from onLoadMore. For example, a failed request for offset 10
			// leaves dataIndex at 0.
			if (refreshMode == 1) {
				dataIndex -= 10;
			}
			if (null != getActivity()) {
				Toast.makeText(getActivity(), R.string.netexceptione,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 初始化列表，添加下拉刷新/加载更多动作监听器
	 */
	private void setupListView() {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onRefresh() {
		dataIndex = 0;
		refreshMode = 2;
		loadData();
		// stopRefresh follows at once, so the header closes while the request may still be
		// running.
		stopRefresh();
	}

	@Override
	public void onLoadMore() {
		dataIndex += 10;
		// Mode 1 marks the reply as a next page, requested 10 rows further on.
		refreshMode = 1;
		loadData();
		stopRefresh();

	}

	private void stopRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The getActivity check covers only the label text.
		if (null != getActivity()) {
			listView.setRefreshTime(getActivity().getResources().getString(
					R.string.ganggangstr));
		}
	}

}
