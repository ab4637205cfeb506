/*
 * Shows a paged list of tasks with status 1, with pull-to-refresh, load-more in pages of 10, a
 * single time-sort filter and keyword search with saved history. Every load funnels through
 * loadData, which calls the search endpoint while a keyword search is active and the plain list
 * endpoint otherwise, and HttpRequestTask hands each response back to onResult. The shared fields
 * offset, loadMode, sortTime, keyword and searching must be set before a request is posted,
 * because onResult reads loadMode to decide whether to replace or append rows. Two registered
 * broadcast actions either drop one task from the list in place or trigger a reload from offset 0,
 * and the pending count from the server is pushed to the optional badge.
 */
package com.obvoto.careasy.fragment.diaodu;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.task.TaskListAdapter;
import com.obvoto.careasy.adapter.filter.FilterMenuAdapter;
import com.obvoto.careasy.adapter.filter.listener.FilterCallback;
import com.obvoto.careasy.bean.FilterBean;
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
import com.obvoto.careasy.view.filter.DropDownMenu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调度----待派车
 *
 */
@SuppressLint("ValidFragment")
public class ScheduledNotCarFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		HttpRequestTask.ResultCallback,FilterCallback,RefreshLayout.OnLoadListener{

	public static String TAG = ScheduledNotCarFragment.class.getName();
	private View rootView;
	private RefreshLayout refreshLayout;//下拉布局
	private ExtendedListView listView;
	private LinearLayout emptyView,noNetView;
	private Button reloadButton,reloadNetButton;//重新加载按钮
	/**
	 * Recomputed at the start of each requestData call.
	 */
	private boolean hasNetwork;

	/**
	 * Stays null until the first non-empty result. The adapter is built on this same list object,
	 * so clearing or removing here shows up after notifyDataSetChanged.
	 */
	private List<TaskBean> taskList;//调度list
	private String roleType;//调度类型
	private String organId;
	private String userId;//调度人id
	private Bundle arguments;
	/**
	 * Both values come from the fragment arguments and are passed to each new TaskListAdapter;
	 * they stay null when no arguments were set.
	 */
	private String orderTransfer;
	private String isAllDiaodu;
	/**
	 * Added to the list only once, the first time rows arrive.
	 */
	private View headerView;

	/**
	 * Set before each request and read in onResult: REFRESH and RRFRESHPROGRESS replace the rows,
	 * LOADMORE appends them.
	 */
	private int loadMode = -1;
	private static final int REFRESH = 0;	//下拉刷新
	private static final int LOADMORE = 1;	//上拉加载
	private static final int RRFRESHPROGRESS = 2;//刷新加数据加载

	/**
	 * Number of rows to skip on the server. It is 0 for any fresh load and grows by 10 per
	 * load-more. For example, two load-mores give 20, and an offline third one goes to 30 and then
	 * back to 20.
	 */
	private int offset = 0;//列表偏移量
	private TaskListAdapter taskAdapter;
	private ActionReceiver actionReceiver;
	/**
	 * Null when the no-argument constructor is used, so every use checks for null first.
	 */
	private BadgeView badgeView;

	private final static String PAI_SUCCESS_ACTION = "com.obvoto.careasy.paisuccess.action";
	private final static String TRAN_PAI_SUCCESS_ACTION = "com.obvoto.careasy.tranpaisuccess.action";

	@SuppressLint("ValidFragment")
	public ScheduledNotCarFragment(){
	}

	@SuppressLint("ValidFragment")
	public ScheduledNotCarFragment(BadgeView badgeView){
		this.badgeView = badgeView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated once here rather than in onCreateView, so rows and state survive
		// when the fragment's view is recreated.
		rootView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_diaodu_nocar, null);

		initViews(rootView);
		initData();
		bindListeners();

		// post runs the Thread object's run() on the UI thread, and that run() calls the wrapped
		// Runnable, so no new thread is started. The initial load therefore runs after the refresh
		// layout is attached.
		refreshLayout.post(new Thread(new Runnable() {
			public void run() {
				refreshLayout.setRefreshing(true);
				loadData();
			}
		}));
		// Paired with unregisterActionReceiver in onDestroy.
		registerActionReceiver();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// A view can have only one parent, so the reused root must be detached from its old
		// container before it is returned again.
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Kept as the server's string. The receiver decrements it locally, and the next onResult
	 * replaces it.
	 */
	private String waitSendCount;	//待发车总数
	private SharedPreferences historyPrefs;
	private ArrayAdapter<String> historyAdapter;
	private DropDownMenu dropDownMenu;
	private ImageButton clearButton;
	private AutoCompleteTextView searchInput;
	private String keyword = "";
	private Button searchButton;
	/**
	 * True only after a search with non-empty text; loadData uses it to choose between the two
	 * endpoints.
	 */
	private boolean searching = false;
	/**
	 * -1 means the sortbytime parameter is omitted. Otherwise it is the filter position minus one,
	 * so position 1 sends 0.
	 */
	private int sortTime = -1;

	/**
	 * 初始化控件
	 * @param rootView
	 */
	private void initViews(View rootView) {

		refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_check_container);
		refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2,
				R.color.color_bule3);
		listView = (ExtendedListView) rootView.findViewById(R.id.mFilterContentView);
		emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
		noNetView = (LinearLayout) rootView.findViewById(R.id.linearLayout3);
		reloadNetButton = (Button) rootView.findViewById(R.id.loadagainnet);
		headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);

		reloadButton = (Button) rootView.findViewById(R.id.loadagain);

		// 0 is REFRESH, so the first result replaces the list.
		loadMode = 0;	// 初始化
		dropDownMenu = (DropDownMenu) rootView.findViewById(R.id.dropDownMenu);	//筛选见面
		searchInput = (AutoCompleteTextView) rootView.findViewById(R.id.query);
		clearButton = (ImageButton) rootView.findViewById(R.id.search_clear);
		searchButton = (Button) rootView.findViewById(R.id.search);
		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchInput.addTextChangedListener(new SearchTextWatcher());
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		SharedPreferences preferences = DialogUtils.getSharedPreferences(getActivity(), "user_info_car");
		roleType = preferences.getString("role_type", "");
		organId = preferences.getString("organid", "");
		// Each value falls back to an empty string when it is absent.
		userId = preferences.getString("id", "");

		historyPrefs = getActivity().getSharedPreferences(SEARCH_HISTORY, getActivity().MODE_PRIVATE);
		String history = historyPrefs.getString(KEY_HISTORY,"");
		// Needs searchInput, so initViews must run before initData.
		initSearchHistory(history);

		// Only one filter column is offered, the time sort.
		String[] titles = new String[]{getString(R.string.timesort)};
		dropDownMenu.setMenuAdapter(new FilterMenuAdapter(getActivity(),titles,this));
		arguments = getArguments();
		if (arguments != null){
			orderTransfer = arguments.getString("ordertransfer");
			isAllDiaodu = arguments.getString("isalldiaodu");
			Log.v("---ly---organid","ordertransfer"+ orderTransfer + "  isalldiaodu: "+ isAllDiaodu);
		}

	}

	protected void loadData(){
		if(searching){
			requestList(keyword);
		} else {
			requestData();
		}
	}

	private void initSearchHistory(String history){
		// A stored value such as "a,b," splits into [a, b], since trailing empty parts are
		// dropped. An empty history gives one empty suggestion.
		String[] dataLong = history.split(",");
		historyAdapter=   new ArrayAdapter<String>(getActivity(),android.R.layout.simple_dropdown_item_1line, dataLong);
		// Only the last 10 stored entries, the newest ones, are offered as suggestions.
		if (dataLong.length > MAX_SEARCH_SUGGESTION_NUM) {
			String[] dataShort = new String[MAX_SEARCH_SUGGESTION_NUM];
			// With 13 entries, the copy starts at index 3 and takes indices 3 to 12.
			System.arraycopy(dataLong,dataLong.length - MAX_SEARCH_SUGGESTION_NUM,dataShort,0,MAX_SEARCH_SUGGESTION_NUM);
			historyAdapter =   new ArrayAdapter<String>(getActivity(),android.R.layout.simple_dropdown_item_1line, dataShort);
		}
		searchInput.setAdapter(historyAdapter);

		// When a suggestion is picked, the input already holds its text, so search() uses it as
		// the keyword.
		searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				search();
			}
		});
	}

	/**
	 * Resets paging, records the keyword and the searching flag, and empties the shown rows before
	 * posting a search request. An empty input still sends one search with an empty keyword, but
	 * it clears searching, so later refreshes use the list endpoint.
	 */
	private void search(){
		offset = 0;
		keyword = searchInput.getText().toString().trim();
		saveSearchHistory();
		if(null != taskList) {
			taskList.clear();
		}
		if(null != taskAdapter) {
			taskAdapter.notifyDataSetChanged();
			taskAdapter.notifyDataSetInvalidated();
		}

		refreshLayout.post(new Thread(new Runnable() {
			public void run() {
				loadMode = RRFRESHPROGRESS;
				refreshLayout.setRefreshing(true);
				Log.e(TAG, "search no params");
				requestList(keyword);
			}
		}));
	}

	@Override
	public void onFilterSelected(int position, String positionTitle, String urlValue) {
		// The indicator text is taken from the shared FilterBean instance, not from the callback
		// arguments.
		dropDownMenu.setPositionIndicatorText(FilterBean.instance().position,FilterBean.instance().positionTitle);
		Log.d("hb","position: "+position+" positionTitle: "+positionTitle);
		offset = 0;
		// Filter position 2, for example, sends sortbytime=1.
		sortTime = position - 1;
		loadMode = RRFRESHPROGRESS;
		refreshLayout.post(new Thread(new Runnable() {
			public void run() {
				refreshLayout.setRefreshing(true);
				loadData();
			}
		}));
		dropDownMenu.close();
	}

	private final static String KEY_HISTORY = "historykey";
	private final static String SEARCH_HISTORY = "key_search_history.xml";
	private final static int MAX_SEARCH_SUGGESTION_NUM = 10;

	/**
	 * The parameter shadows the keyword field. The result arrives in onResult like a normal list
	 * load.
	 */
	private void requestList(String keyword){
		Map<String, String> params = new HashMap<String, String>();
		if(sortTime != -1) {
			params.put("sortbytime", "" + sortTime);
		}
		params.put("offset", "" + offset);
		params.put("status", "1");
		params.put("searchContent", keyword);
		HttpRequestTask task = new HttpRequestTask(getActivity(), null);
		task.setMode(2);
		task.setCallback(this);
		Log.e(TAG, "search with params");
		task.execute(ApiConstants.TASK_SEARCH_URL, params);
	}

	private void saveSearchHistory(){
		String input = searchInput.getText().toString().trim();
		String history = historyPrefs.getString(KEY_HISTORY,"");
		StringBuilder historys = new StringBuilder(history);
		if(!TextUtils.isEmpty(input)) {
			searching = true;
			// Every entry is stored with a trailing comma, which the contains check below relies
			// on. For example, with history "a,b,", the input "b" matches ",b," and is not saved
			// again, while "ab" is saved as "a,b,ab,".
			historys.append(input + ",");
			// A keyword already stored as a whole entry is not saved again. History is one
			// comma-separated string with the newest entries at the end.
			if(!("," + history).contains("," + input + ",")) {
				SharedPreferences.Editor editor = historyPrefs.edit();
				editor.putString(KEY_HISTORY, historys.toString());
				editor.commit();
			}
		} else {
			// Clearing the flag sends later refreshes and load-mores back to the list endpoint.
			searching = false;
		}
	}

	private void bindListeners() {
		refreshLayout.setOnRefreshListener(this);	//设置刷新数据
		refreshLayout.setOnLoadListener(this);

		//重新加载数据
		reloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reload();
			}
		});
		reloadNetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reload();
			}
		});

	}

	/**
	 * 列表数据重新加载
	 */
	private void reload() {
		// Always goes through requestData with REFRESH, even while a search is active.
		loadMode = REFRESH;
		offset = 0;
		refreshLayout.post(new Thread(new Runnable() {
			public void run() {
				refreshLayout.setRefreshing(true);
				requestData();
			}
		}));
	}
	/**
	 * 请求数据
	 *
	 */
	private void requestData() {
		//加载网络 有网络true  无网络false
		hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());

		//有网络
		if (hasNetwork) {
			//不显示 list 和empty
			setViewsVisible(false);

			// setViewsVisible(false) above has already shown the list and hidden the empty view;
			// this also hides the no-network panel before the request.
			emptyView.setVisibility(View.GONE);
			noNetView.setVisibility(View.GONE);

			Map<String, String> params = new HashMap<String, String>();
			params.put("offset", "" + offset);
			if(sortTime != -1) {
				params.put("sortbytime", "" + sortTime);
			}
			params.put("status", "1");
			HttpRequestTask task = new HttpRequestTask(getActivity(), null);
			task.setMode(2);
			task.setCallback(this);
			task.execute(ApiConstants.TASK_LIST_URL, params);

		} else {//无网络
			noNetView.setVisibility(View.VISIBLE);
			refreshLayout.setRefreshing(false);
			refreshLayout.setLoading(false);
			// Undoes the step added by onLoadMore, so the next load-more asks for the same page
			// again.
			if (loadMode == LOADMORE) {
				offset -= 10;
			}
		}
	}


	/**
	 * 注册广播监听器 ： 跟自己产生关联  成功派车 和跨级调度信息
	 */
	private void registerActionReceiver() {
		// Both actions are handled by ActionReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction(PAI_SUCCESS_ACTION);//派车成功广播
		filter.addAction(TRAN_PAI_SUCCESS_ACTION);//跨级派车成功广播
		actionReceiver = new ActionReceiver();
		getActivity().registerReceiver(actionReceiver, filter);
	}

	/**
	 * 注销广播监听器
	 */
	private void unregisterActionReceiver() {
		// Must run only after registerActionReceiver, which onCreate always calls.
		getActivity().unregisterReceiver(actionReceiver);
	}

	/**
	 * 派车成功广播
	 */
	private class ActionReceiver extends BroadcastReceiver {

		/**
		 * Both actions carry the extras "shenqingid" and "flag".
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("lyyo","action: "+ action);
			if (action.equals(PAI_SUCCESS_ACTION)) {
				//从intent中获得shenqingid
				String shenqingid = intent.getStringExtra("shenqingid");//取出key = "shenqingid" 传递过来的值
				// With flag false, the matching task is removed in place. With flag true, the
				// whole list reloads from offset 0.
				boolean ziniflag = intent.getBooleanExtra("flag",false);
				if (!ziniflag){
					//获取该任务 的position
					int position = indexOfTask(shenqingid,taskList);
					// indexOfTask returns -1 for a null or empty list or an unknown id, and then
					// nothing changes.
					if (position != -1) {
						taskList.remove(position);//移除点击的任务
						taskAdapter.notifyDataSetChanged();
						//待发车数量
						if (!TextUtils.isEmpty(waitSendCount) && !"null".equals(waitSendCount) && !"0".equals(waitSendCount)){
							waitSendCount = "" + (Integer.parseInt(waitSendCount) - 1);
							if (null != badgeView) {
								badgeView.setText(waitSendCount);
							}
						}
						if (taskList != null && taskList.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
							refreshLayout.setRefreshing(false);
							showToast(getString(R.string.notdatemore));
						} else {
							emptyView.setVisibility(View.GONE);
						}

					}
				} else {
					//刷新全程中
					loadMode = RRFRESHPROGRESS;
					offset = 0;
					refreshLayout.post(new Thread(new Runnable() {
						public void run() {
							refreshLayout.setRefreshing(true);
							loadData();

						}
					}));
				}
			} else if (action.equals(TRAN_PAI_SUCCESS_ACTION)){

				//从intent中获得shenqingid
				String shenqingid = intent.getStringExtra("shenqingid");
				boolean ziniflag = intent.getBooleanExtra("flag",false);
				if (!ziniflag){
					//获取该任务 的position
					int position = indexOfTask(shenqingid,taskList);
					if (position != -1) {
						taskList.remove(position);//移除点击的任务
						taskAdapter.notifyDataSetChanged();
						if (taskList != null && taskList.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
							refreshLayout.setRefreshing(false);
							showToast(getString(R.string.notdatemore));
						} else {
							emptyView.setVisibility(View.GONE);
						}
					}
				}
				//刷新加载
				loadMode = RRFRESHPROGRESS;
				offset = 0;
				refreshLayout.post(new Thread(new Runnable() {
					public void run() {
						refreshLayout.setRefreshing(true);
						loadData();
					}
				}));
			}
		}

	}
	/**
	 * 清空更新
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.search_clear:
				// Emptying the text fires SearchTextWatcher, which hides this button and runs an
				// empty search.
				searchInput.setText("");
				break;
			case R.id.search:
				search();
				break;
			default:
				break;
		}
	}

	/**
	 * 获取任务在列表中的位置
	 * @param id
	 * @param tasks
	 * @return
	 */
	private int indexOfTask(String id, List<TaskBean> tasks) {
		// Linear scan that returns the first task whose getId equals the given id.
		if (tasks == null || tasks.size() == 0) {
			return -1;
		}
		for (int i = 0; i < tasks.size(); i++) {
			if (id.equals(tasks.get(i).getId())) {
				return i;
			}
		}
		return -1;
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterActionReceiver();
		// Resets the shared FilterBean, whose position and title feed the menu indicator.
		FilterBean.instance().clear();
	}

	@Override
	public void onLoadMore() {
		loadMode = LOADMORE;
		// No post is used here, so the request starts at once from the loader callback; for
		// example, offset goes from 10 to 20.
		offset += 10;
		loadData();
	}

	/**
	 * 下拉数据
	 */
	@Override
	public void onRefresh() {
		loadMode = RRFRESHPROGRESS;
		offset = 0;
		refreshLayout.post(new Thread(new Runnable() {
			public void run() {
				refreshLayout.setRefreshing(true);
				loadData();
			}
		}));
	}


	@Override
	public void onResult(Map<String, Object> resultMap,
						 Map<String, String> converParamMap) {
		// Drops responses that arrive after the fragment is detached, since the code below needs
		// getActivity and getString.
		if(!isAdded()){return;}
		Log.e(TAG, "resultMap:" + resultMap.toString());
		// The response must contain a "model" entry, and its string form is parsed as JSON.
		Map<String,Object> modelMap = JsonUtils.jsonToMap(resultMap.get("model")
				.toString());
		Log.d("lyyo","modelMap: "+ modelMap);
		if (modelMap == null) {
			modelMap = new HashMap<String, Object>();
			// Gives the list lookup below an entry when the model can't be parsed.
			modelMap.put("list", "");
		}
		//待发车的数量
		waitSendCount = (String) modelMap.get("innerWaitSendCount");
		// The badge is updated only when the server sent a real value.
		if (!TextUtils.isEmpty(waitSendCount) && !"null".equals(waitSendCount)) {
			if (null != badgeView) {
				badgeView.setText(waitSendCount);
			}
		}
		//单个任务item
		List<TaskBean> list = JsonUtils.jsonToObject((String) modelMap.get("list"), new TypeToken<List<TaskBean>>() {
		});
		if (list != null && list.size() != 0){		// 有数据返回
			if(loadMode == REFRESH || loadMode == RRFRESHPROGRESS){
				taskList = list;
			} else if(loadMode == LOADMORE){
				if(taskList != null) {
					taskList.addAll(taskList.size(), list);
					// A page shorter than 10 rows is the last one, so loading stops and the user
					// is told.
					if(list.size() < 10) {
						refreshLayout.setLoading(false);
						showToast(getString(R.string.notdatemore));
					}
				}
			}
			if (taskList != null && taskList.size() != 0) {
				if (listView.getHeaderViewsCount() == 0) {
					System.out.println("------------------");
					listView.addHeaderView(headerView);
				}
				// A new adapter is built for every non-empty result instead of reusing the old
				// one.
				taskAdapter = new TaskListAdapter(getActivity(), taskList, roleType, organId, userId, true, orderTransfer,isAllDiaodu, badgeView);
				listView.setAdapter(taskAdapter);	//把taskAdapter 变成带有数据的列表
				// After a refresh, this is 0. After appending 7 rows to 10, it is 17 minus 7, so
				// 10, pointing at the first new row.
				listView.setSelection(taskList.size() - list.size());	//定位到新加载数据的位置
			}

			// Stops the indicator that matches the mode that started the request.
			if(loadMode == REFRESH || loadMode == RRFRESHPROGRESS) {
				taskAdapter.notifyDataSetChanged();
				refreshLayout.setRefreshing(false);
			} else if(loadMode == LOADMORE){
				refreshLayout.setLoading(false);
				taskAdapter.notifyDataSetChanged();
			}
			taskAdapter.setWaitSendCount(waitSendCount);

		} else {	// No data more
			// Load more, and pull, filter or search while rows are shown, just stop the
			// indicators and toast. Otherwise the empty view shows.
			if(loadMode == LOADMORE || (loadMode == RRFRESHPROGRESS && taskList != null && taskList.size() != 0)) {
				refreshLayout.setLoading(false);
				refreshLayout.setRefreshing(false);
				showToast(getString(R.string.notdatemore));

			} else {
				// Clears the shared list so the adapter shows no stale rows under the empty view.
				if(null != taskList) {
					taskList.clear();
				}
				if(null != taskAdapter) {
					taskAdapter.notifyDataSetChanged();
				}
				emptyView.setVisibility(View.VISIBLE);
				refreshLayout.setLoading(false);
				refreshLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * 设置是否显示emptyView
	 *
	 * @param success true则显示emptyView，否则显示content
	 */
	private void setViewsVisible(boolean success) {
		// Passing true shows the empty view and hides the list and the refresh layout; requestData
		// passes false.
		emptyView.setVisibility(success ? View.VISIBLE : View.GONE);
		listView.setVisibility(success ? View.GONE : View.VISIBLE);
		refreshLayout.setVisibility(success ? View.GONE : View.VISIBLE);
	}

	private class SearchTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// An emptied box reruns search(), which clears the searching flag and reloads with an
			// empty keyword.
			if(s.length() == 0){
				clearButton.setVisibility(View.GONE);
				search();
			}else{
				clearButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
