/*
 * Shows vehicle-use records that are still being processed, with pull-to-refresh and load-more.
 * onCreate builds and wires the root view once and reads ids from the arguments, using rempsw.xml
 * when the area, server mode or center organ argument is empty. Each run of onCreateView resets to
 * the first page and reloads. RecordDealTask posts the offset and the status "deal" to the
 * in-progress URL through HttpPostAsyncTask. complete() then fills one list object that the
 * adapter keeps, clearing it for a first load or pull-down and appending for load-more. Both the
 * adapter's delete callback and complete() update the no-data text to match the list.
 */
package com.obvoto.careasy.fragment;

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
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.myorder.CarUseRecordWaiCheckAdapter;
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
 * 描述：车辆用车记录_处理中
 */
public class CarUseRecordDealFragment extends Fragment implements
		XListViewListener {
	XListView listView;
	CarUseRecordWaiCheckAdapter adapter;

	private View rootView;

	TextView infoText;
	ProgressBar progressBar;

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
	 * 用户Id
	 */
	String userId;
	/**
	 * 用户的地域范围
	 **/
	String areaId;
	/**
	 * centerOrganId, serverModel and law are handed to the adapter together with organId, userId
	 * and areaId.
	 */
	String centerOrganId;
	String serverModel;
	String law;
	private Bundle arguments;
	/***
	 * 用户信息文件
	 */
	private SharedPreferences prefs;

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getActivity().getLayoutInflater().inflate(
				R.layout.car_easy_userecord_fragment, null);
		AppManager.getInstance().addActivity(getActivity());
		initViews(rootView);
		loadPrefs();
	}

	private void initViews(View view) {

		netAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		listView = (XListView) view.findViewById(R.id.faliedlistView);
		infoText = (TextView) view.findViewById(R.id.faliedtextViewshow);
		progressBar = (ProgressBar) view.findViewById(R.id.failedprogress);
		refreshMode = 0;
		setupListView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs each time the view is created, reloading from the first page.
		dataIndex = 0;
		refreshMode = 0;
		loadData();
		// loadData runs before the view is returned, so the request is already under way when the
		// view is attached.
		return rootView;
	}

	private void loadPrefs() {
		arguments = getArguments();
		prefs = getActivity().getSharedPreferences("rempsw.xml",
				getActivity().MODE_PRIVATE);
		// All of these values, including law, are read only when arguments exist. Without
		// arguments they stay null and no preference values are used. law always comes from
		// preferences, defaulting to "0".
		if (null != arguments) {
			organId = arguments.getString("organid");
			userId = arguments.getString("userid");
			areaId = arguments.getString("areaid");
			centerOrganId = arguments.getString("centerOrganid");
			serverModel = arguments.getString("servermodel");
			// An empty or missing argument falls back to the stored preference, which defaults to
			// an empty string.
			if (TextUtils.isEmpty(areaId)) {
				areaId = prefs.getString("areaid", "");
			}
			if (TextUtils.isEmpty(serverModel)) {
				serverModel = prefs.getString("servermodel", "");
			}
			if (TextUtils.isEmpty(centerOrganId)) {
				centerOrganId = prefs.getString("centerOrganid", "");
			}
			law = prefs.getString("law", "0");
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void loadData() {
		netAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		if (netAvailable) {
			new RecordDealTask(this).execute(dataIndex + "", "deal",
					AppConstants.USE_RECORD_DEAL_URL);
		} else {
			// No rollback is needed here, because onLoadMore adds 10 only when the network is up.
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
		stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// The offset grows only when online, so an offline pull-up later retries the same page.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			dataIndex += 10;
		}
		refreshMode = 1;
		loadData();
		stopRefresh();

	}

	private void stopRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		if (null != getActivity()) {
			listView.setRefreshTime(getActivity().getResources().getString(
					R.string.ganggangstr));
		}
	}


	/** 按偏移量和状态取处理中的用车记录（model.list）：初次加载和下拉刷新替换列表，加载更多追加 */
	static class RecordDealTask extends HttpPostAsyncTask {
		private final CarUseRecordDealFragment fragment;

		RecordDealTask(CarUseRecordDealFragment fragment) {
			// The activity and progress bar are read when the task is built, so the fragment must
			// be attached and initViews must have run.
			super(fragment.getActivity(), fragment.progressBar);
			this.fragment = fragment;
			setShowDialog(1);
		}

		@Override
		protected Map<String, Object> doInBackground(Object... params) {
			Map<String, String> req = new HashMap<String, String>();
			// params are positional: offset, status, URL. The base doInBackground takes the URL
			// and the request map.
			req.put("offset", (String) params[0]);
			req.put("status", (String) params[1]);
			return super.doInBackground(params[2], req);
		}

		@Override
		protected void complete(Map<String, Object> resultMap, Map<String, String> reqMap) {
			final CarUseRecordDealFragment f = fragment;
			// Replies that arrive after the fragment has been detached are dropped.
			if (!f.isAdded()) {
				return;
			}
			if (!"success".equals(resultMap.get("result"))) {
				// A failure shows the server message in the no-data text and leaves the list
				// unchanged. A missing message shows as the text "null".
				f.infoText.setText(String.valueOf(resultMap.get("message")));
				return;
			}
			// Expects model to be JSON with a "list" entry, whose rows become CheckOrderBean
			// objects.
			String list = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
			List<CheckOrderBean> rows = StringUtils.convertMapToList(list, new TypeToken<List<CheckOrderBean>>() {});
			// The adapter is created once, on the first successful reply, around a list that is
			// later only cleared and refilled, never replaced.
			if (f.adapter == null) {
				f.dataList = new ArrayList<CheckOrderBean>();
				f.adapter = new CarUseRecordWaiCheckAdapter(f.getActivity(), f.dataList, f.organId, f.userId,
						f.areaId, f.centerOrganId, f.serverModel, f.law);
				f.adapter.setDelListener(new CarUseRecordWaiCheckAdapter.DelListener() {
					@Override
					public void isEmpty(boolean isEmpty) {
						// Receives the adapter's empty-state report after deletions, and sets the
						// text to match.
						f.infoText.setText(isEmpty ? f.getString(R.string.no_data) : "");
					}
				});
				f.listView.setAdapter(f.adapter);
			}
			// With 10 rows held, a load-more reply of 10 gives 20 rows. A pull-down reply of 10
			// clears the list first and gives 10.
			if (f.refreshMode != 1) {
				f.dataList.clear();
			}
			f.dataList.addAll(rows);
			f.adapter.notifyDataSetChanged();
			f.infoText.setText(f.dataList.isEmpty() ? f.getString(R.string.no_data) : "");
		}
	}
}
