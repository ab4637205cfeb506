/*
 * Lists vehicles under repair, with pull-to-refresh, load-more and a row tap that opens the car's
 * location screen. onCreateView only inflates the view; onViewCreated then wires views, reads
 * preferences, starts the first load and installs the click listener. RepairStatusTask posts the
 * offset and the status "repair" to the status URL in the background. On the main thread it then
 * appends rows for load-more or replaces the list otherwise, sets the empty text, and rebuilds or
 * notifies the adapter. Both nested classes hold the fragment and read and write its package-level
 * fields directly.
 */
package com.obvoto.careasy.fragment;

import android.os.AsyncTask;
import android.widget.AdapterView;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.utils.HttpClientUtils;
import java.util.HashMap;
import java.util.Map;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.PublicCarLocationActivity;
import com.obvoto.careasy.adapter.CarWaitStatusAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.CarStatusModel;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.List;

/**
 * 描述： 维修列表
 */
public class CarRepairSatutsFragment extends BaseFragment implements
		XListViewListener {
	/**
	 * 显示列表的view
	 */
	XListView listView;
	/**
	 * ListView的adapter
	 */
	CarWaitStatusAdapter adapter;
	/**
	 * 下载数据的progress
	 */
	ProgressBar progressBar;
	
	/**
	 * 无数据的时候显示
	 */
	TextView infoText;
	/**
	 * 网络是否可用
	 */
	private boolean netAvailable;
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

	/***
	 * 用户信息文件
	 */
	private SharedPreferences prefs;
	/**
	 * 用户角色,每一种角色SharedPreferences存储文件中都会存，如果没有，默认为空字符串
	 */
	String roleType;
	/**
	 * 存储ListView的数据
	 */
	List dataList;
	/**
	 * 用户的地域范围
	 **/
	String areaId;
	/**
	 * 用户主备身份
	 */
	String isMajor;

	protected static final String placeholder = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_listview, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		loadPrefs();
		loadData();
		setItemClickListener();
	}

	private void initViews(View view) {
		refreshMode = 0;
		netAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		listView = (XListView) view.findViewById(R.id.lv_common);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);
		infoText = (TextView)view.findViewById(R.id.textViewshow);
		setupListView();
	}

	private void loadPrefs() {
		prefs = getActivity().getSharedPreferences("rempsw.xml",
				getActivity().MODE_PRIVATE);
		roleType = prefs.getString("role_type", "");
		areaId = prefs.getString("areaid", "");
		isMajor = prefs.getString("ismajor", "");
	}

	protected void loadData() {
		netAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		if (netAvailable) {
			new RepairStatusTask(this).execute(dataIndex + "", "repair",
					AppConstants.CAR_STATUS_URL);
		} else {
			Toast.makeText(getActivity(), R.string.netexceptione,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void setItemClickListener() {
		listView.setOnItemClickListener(new RepairItemClickListener(this));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Each time the page becomes visible it reloads from offset 0, on top of the
		// load in onViewCreated.
		if (isVisibleToUser) {
			dataIndex = 0;
			refreshMode = 0;
			loadData();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void openLocation(int itemId) {
		// itemId has already had the header offset removed by RepairItemClickListener. The GPS
		// device value is sent under the key "carNo".
		CarStatusModel data = (CarStatusModel) adapter.getItem(itemId);
		Intent intent = new Intent(getActivity(),
				PublicCarLocationActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("carNo", data.getGpsDevice());
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	/**
	 * 初始化列表，添加下拉刷新/加载更多动作监听器
	 */
	private void setupListView() {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// The fragment itself receives the pull gestures, calling onRefresh and onLoadMore below.
		listView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
		dataIndex = 0;
		refreshMode = 2;
		// stopRefresh follows right after the request starts, so the header closes before the
		// reply arrives.
		loadData();
		stopRefresh();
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
	public void onLoadMore() {
		// Pages are 10 rows. Offline, the offset is not taken back, so the next load-more asks for
		// the page after it.
		dataIndex += 10;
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

	/**
	 * 请求维修车辆：参数 offset、status、请求地址；刷新时替换列表、加载更多时追加，没有数据时显示提示
	 */
	static class RepairStatusTask extends AsyncTask<String, Void, Map<String, Object>> {

		/**
		 * The task holds the fragment until it finishes, so onPostExecute checks isAdded before
		 * using the result.
		 */
		private CarRepairSatutsFragment fragment;

		RepairStatusTask(CarRepairSatutsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, String> reqParmMap = new HashMap<String, String>();
			// params are positional: offset, status, URL.
			reqParmMap.put("offset", params[0]);
			reqParmMap.put("status", params[1]);
			return HttpClientUtils.commPostReqToServer(params[2], reqParmMap, fragment.getActivity());
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> resultMap) {
			// The progress bar is hidden first, even when the result is then dropped because it
			// failed, is null, or arrived after detach.
			fragment.progressBar.setVisibility(View.GONE);
			if (!fragment.isAdded() || resultMap == null || !"success".equals(resultMap.get("result"))) {
				return;
			}
			// model holds a JSON string whose "list" entry becomes CarStatusModel objects. A
			// missing list leaves items null.
			Map<String, Object> modelMap = StringUtils.transJsonToMap(resultMap.get("model").toString());
			List<CarStatusModel> items = null;
			if (modelMap.get("list") != null) {
				items = StringUtils.convertMapToList(modelMap.get("list").toString(), new TypeToken<List<CarStatusModel>>() {
				});
			}
			// Load-more appends only when a list already exists; otherwise it falls through to
			// replacement. For example, mode 1 with 10 rows held and 10 returned gives 20 rows,
			// while mode 2 with 3 returned gives 3.
			if (fragment.refreshMode == 1 && fragment.dataList != null) {
				if (items != null) {
					fragment.dataList.addAll(items);
				}
			} else {
				fragment.dataList = items;
			}
			// The empty text shows when the list is null or has no rows.
			boolean empty = fragment.dataList == null || fragment.dataList.size() == 0;
			fragment.infoText.setVisibility(empty ? View.VISIBLE : View.GONE);
			// A new adapter is built for every load that is not an append, or when none exists
			// yet. Appends only call notifyDataSetChanged.
			if (fragment.adapter == null || fragment.refreshMode != 1) {
				fragment.adapter = new CarWaitStatusAdapter(fragment.getActivity(), fragment.dataList);
				fragment.listView.setAdapter(fragment.adapter);
			} else {
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 点一行查看该车辆的位置（列表头占一个位置）
	 */
	static class RepairItemClickListener implements AdapterView.OnItemClickListener {

		private CarRepairSatutsFragment fragment;

		RepairItemClickListener(CarRepairSatutsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position counts any header rows, so it is shifted down by the header count. With one
			// header, tapping position 1 opens row 0. Taps on the header or footer, or with no
			// adapter, do nothing.
			int index = position - fragment.listView.getHeaderViewsCount();
			if (fragment.adapter != null && index >= 0 && index < fragment.adapter.getCount()) {
				fragment.openLocation(index);
			}
		}
	}
}
