/*
 * Lists completed orders with pull-to-refresh and load-more paging in steps of 10, plus keyword
 * search with a saved history. onCreate runs loadLoginPrefs, then initViews, then
 * loadArgsAndHistory, which needs queryInput from initViews, and then the first plain load. Each
 * request rechecks connectivity and starts a task with the page offset, the status "success", the
 * keyword when searching, and a URL. reloadData sends paging to the search task or the plain one
 * depending on hasSearchKeyword, which saveSearchHistory sets from the last search. Search history
 * is one comma-terminated string in "key_search_history.xml".
 */
package com.obvoto.careasy.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.util.List;

/**
 * 功能：待处理订单模块->已完成Page
 */
public class OrderStatusCompleteFragment extends Fragment implements
		OnClickListener, XListViewListener {

	private Bundle arguments;// 参数
	int loadMode = -1;// 0表示第一次start，1表示loadmore，2表示pull refresh
	String organId, roleType, areaId, isMajor;// 机构id，角色类型，地区，是否为主账号
	List resultList;// 结果列表
	XListView listView;// 列表
	com.obvoto.careasy.adapter.CompleteOrderAdapter resultAdapter;// 适配器
	private SharedPreferences searchHistoryPrefs;// 搜索历史
	private SharedPreferences loginPrefs;// 登录信息
	private ArrayAdapter historyAdapter;
	ImageButton clearButton;
	private Button searchButton;
	private AutoCompleteTextView queryInput;// 查询关键字
	/**
	 * Advances by 10 per load-more and returns to 0 on refresh or a new search; an offline
	 * load-more subtracts 10 again so the next try asks for the same page.
	 */
	private int pageOffset = 0;
	// 是否按关键字搜索
	private boolean hasSearchKeyword = false;
	/**
	 * Trimmed query from the last search click; reloadData reuses it, so paging keeps the same
	 * search even if the box text changes later.
	 */
	private String keyword = "";

	private View rootView;
	private boolean networkAvailable;

	ProgressBar loadingBar;
	TextView emptyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getActivity().getLayoutInflater().inflate(
				R.layout.car_easy_diaodu_status_complete, null);
		AppManager.getInstance().addActivity(getActivity());
		loadLoginPrefs();
		initViews(rootView);
		loadArgsAndHistory();
		loadCompleteList();

	}

	private void initViews(View view) {
		// Connectivity is read here first. Later loads and searches check it again.
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		listView = (XListView) view.findViewById(R.id.faliedlistView);
		emptyText = (TextView) view.findViewById(R.id.faliedtextViewshow);
		loadingBar = (ProgressBar) view.findViewById(R.id.failedprogress);
		queryInput = (AutoCompleteTextView) view.findViewById(R.id.query);
		clearButton = (ImageButton) view.findViewById(R.id.search_clear);
		searchButton = (Button) view.findViewById(R.id.search);
		// Marks the first start so the offline path below does not roll back the page offset.
		loadMode = 0;
		setupListView();

		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		queryInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the box has text.
				if (TextUtils.isEmpty(s)) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void loadLoginPrefs() {
		loginPrefs = this.getActivity()
				.getSharedPreferences("rempsw.xml", Context.MODE_PRIVATE);
		roleType = loginPrefs.getString("role_type", "");
		areaId = loginPrefs.getString("areaid", "");
		isMajor = loginPrefs.getString("ismajor", "");
	}

	private void loadArgsAndHistory() {
		arguments = getArguments();
		if (arguments != null) {
			// The organ id comes only from the arguments, not from the login preferences.
			organId = arguments.getString("organid");
		}
		searchHistoryPrefs = this.getActivity().getSharedPreferences(
				"key_search_history.xml", Context.MODE_PRIVATE);
		String history = searchHistoryPrefs.getString("historykey", "");
		setupHistoryDropdown(history);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is built once in onCreate, so each call returns that same view after detaching
		// it from any earlier container.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);

	}

	private void loadCompleteList() {
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		if (networkAvailable) {
			QueryForCompleteOrStatusTask mQueryForCompleteOrStatusTask = new QueryForCompleteOrStatusTask(
					this);
			mQueryForCompleteOrStatusTask.execute(new String[] {
					String.valueOf(pageOffset), "success", AppConstants.COMPLETE_ORDER_URL });
		} else {
			// Only a failed load-more undoes its +10; refresh and first start left the offset at
			// 0.
			if (loadMode == 1) {
				pageOffset -= 10;
			}
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.netexceptione,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void searchOrders(String key) {
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		if (networkAvailable) {
			QueryForSearchKeyTask mQueryForSearchKeyTask = new QueryForSearchKeyTask(
					this);
			mQueryForSearchKeyTask.execute(new String[] {
					String.valueOf(pageOffset), "success", key,
					AppConstants.SEARCH_ORDER_URL });
		} else {
			if (loadMode == 1) {
				pageOffset -= 10;
			}
			// Unlike loadCompleteList, this path shows the toast without checking getActivity().
			Toast.makeText(getActivity(), R.string.netexceptione,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void reloadData() {
		if (hasSearchKeyword) {
			searchOrders(keyword);
		} else {
			loadCompleteList();
		}
	}

	private void setupHistoryDropdown(String history) {
		// Entries are appended at the end, so keeping the first ten keeps the earliest saved ones.
		// Example: 12 stored entries show only the first 10.
		String[] historyItems = history.split(",");
		historyAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_dropdown_item_1line, historyItems);
		if (historyItems.length > 10) {
			String[] trimmedHistoryItems = new String[10];
			System.arraycopy(historyItems, 0, trimmedHistoryItems, 0, 10);
			historyAdapter = new ArrayAdapter(getActivity(),
					android.R.layout.simple_dropdown_item_1line,
					trimmedHistoryItems);
		}

		queryInput.setAdapter(historyAdapter);
		queryInput
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The cast holds because simple_dropdown_item_1line rows are TextViews.
						String searchTxt = ((TextView) view).getText()
								.toString();
						// The chosen entry is written back and searched at once.
						queryInput.setText(searchTxt);
						onSearchClicked();
					}
				});
	}

	/**
	 * The text is stored only if it is not already a whole entry of the history, so "b" is still
	 * added when "ab," is present. An empty query clears hasSearchKeyword.
	 */
	private void saveSearchHistory() {
		String searchtxt = queryInput.getText().toString().trim();
		String history = searchHistoryPrefs.getString("historykey", "");
		StringBuilder historyBuilder = new StringBuilder(history);
		if (!TextUtils.isEmpty(searchtxt)) {
			hasSearchKeyword = true;
			// The builder gets the entry at once, but it is written only when the check below
			// finds no match. Example: history "ab,cd," and query "cd": ",ab,cd," contains ",cd,",
			// so nothing is stored.
			historyBuilder.append(searchtxt + ",");
			if (!("," + history)
					.contains((new StringBuilder(",").append(searchtxt)).append(",")
							.toString())) {
				Editor edit = searchHistoryPrefs.edit();
				edit.putString("historykey", historyBuilder.toString());
				edit.commit();
			}
		} else {
			hasSearchKeyword = false;
		}
	}

	private void setupListView() {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
		// Refresh restarts from offset 0 and keeps the current mode, so after a search it
		// refreshes the search results.
		pageOffset = 0;
		loadMode = 2;
		reloadData();
		// Runs as soon as reloadData returns, without waiting for the results.
		stopListLoading();
	}

	@Override
	public void onLoadMore() {
		pageOffset += 10;
		loadMode = 1;
		reloadData();
		stopListLoading();
	}

	private void stopListLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		if (getActivity() != null) {
			// The refresh-time label is set to a fixed string rather than an actual time.
			listView.setRefreshTime(getActivity().getResources().getString(
					R.string.ganggangstr));
		}
	}

	final void onSearchClicked() {
		keyword = queryInput.getText().toString().trim();
		loadMode = 2;
		// Must run before the search: it sets hasSearchKeyword, which decides how later refreshes
		// and pages load. An empty query is still searched now, but later pages fall back to the
		// plain list.
		saveSearchHistory();
		pageOffset = 0;
		// Old rows are cleared and the adapter told at once, so earlier results do not stay on
		// screen while the new search runs.
		if (resultList != null) {
			resultList.clear();
		}
		if (resultAdapter != null) {
			resultAdapter.notifyDataSetChanged();
			resultAdapter.notifyDataSetInvalidated();
		}
		searchOrders(keyword);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_clear:
			// Clearing the text hides the clear button through the watcher but leaves keyword and
			// hasSearchKeyword unchanged.
			queryInput.setText("");
			break;
		case R.id.search:
			onSearchClicked();
			break;
		default:
			break;
		}

	}
}
