/*
 * Shows the orders whose status is "success" in a pull-to-refresh list, fetched ten rows at a time
 * by offset. Each fetch goes to one of two server URLs: the plain list URL, or the search URL
 * while a keyword is active. onRefresh, loadAgain and search reset the offset to 0 and mark the
 * request as a replace (operation_type 2). onLoad moves the offset forward by 10 and marks it as
 * an append (operation_type 1), and postFormComplete reads operation_type to merge the page and
 * stop the matching spinner. Searched keywords are kept in a private SharedPreferences file as a
 * comma-terminated string, which feeds the search box's suggestions.
 */
package com.obvoto.careasy.fragment.orderstatus;

import android.content.Context;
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
import com.obvoto.careasy.adapter.orderstatus.OrderStatusCompleteAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.OrderStatusBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderStatusCompleteFragment extends BaseFragment implements SwipeRefreshLayout
        .OnRefreshListener, RefreshLayout.OnLoadListener, HttpPostAsyncTask.PostFormCompleteListener,
        View.OnClickListener {

	private RefreshLayout swipeLayout;
	private ExtendedListView lv_orderCheck;
	private View view;
	private LinearLayout ll_emptyView;
	private LinearLayout linearLayout3;
	private Button loadagainnetBtn;
	private Button btn_loadagain;
	private View header;
	private List<OrderStatusBean>list_order;
	private OrderStatusCompleteAdapter mAdapter;
	private AutoCompleteTextView queryView;
	private ImageButton search_clearBtn;
	private Button searchBtn;
	/**
	 * Holds the search history under the key historykey. It is opened in initData, so it is null
	 * before that runs.
	 */
	private SharedPreferences keysearchsp;
	String role_type,areaid,ismajor,isdiaodu;
	/**
	 * Row offset sent as the offset parameter: 0 on refresh, raised by 10 per load-more (0, 10,
	 * 20…), and stepped back by 10 when a load-more fails or finds no network.
	 */
	private int page;
	/**
	 * 2 means the current request replaces the list (refresh, retry, search) and 1 means it
	 * appends (load-more). At -1, before initData runs, hideRefreshAndLoad stops neither spinner.
	 */
	private int operation_type = -1;
	String searchkey="";
	/**
	 * Set by saveAutoComplete: true after a search with a non-empty keyword, false after an empty
	 * one. executeBySearch reads it to choose the search URL or the plain list URL.
	 */
	private boolean flag=false;
	String orgainid;
	private boolean isFirst = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_easy_orderstatus_complete, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initData();
		initEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView(View view)
	{
		swipeLayout = (RefreshLayout) view.findViewById(R.id.refresh_common);
		swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color
				.color_bule2, R.color.color_bule3);
		lv_orderCheck = (ExtendedListView) view.findViewById(R.id.lv_common);
		ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
		linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
		loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);

		header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
		btn_loadagain = (Button) view.findViewById(R.id.loadagain);

		queryView = (AutoCompleteTextView) view.findViewById(R.id.query);
		search_clearBtn = (ImageButton) view.findViewById(R.id.search_clear);
		searchBtn=(Button) view.findViewById(R.id.search);
		search_clearBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		queryView.addTextChangedListener(new TextQueryWatch());
	}

	private void initData()
	{
		isFirst = true;
		keysearchsp=getActivity().getSharedPreferences("key_search_history.xml", Context.MODE_PRIVATE);
		String historykey=keysearchsp.getString("historykey", "");
		initAutoCompleteTextView(historykey);

		// The role, area and organisation values only go to the adapter; none of the requests
		// below send them.
		SharedPreferences sp = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
		role_type=sp.getString("role_type", "");
		areaid=sp.getString("areaid", "");
		ismajor=sp.getString("ismajor","");
		isdiaodu=sp.getString("isdiaodu","");
		orgainid=sp.getString("organid", "");
		list_order=new ArrayList<>();
		// The header is added before setAdapter because ListView before API 19 rejects
		// addHeaderView once an adapter is set. The count check stops a second header from being
		// added.
		int count = lv_orderCheck.getHeaderViewsCount();
		if (count == 0) {
			System.out.println("------------------");
			lv_orderCheck.addHeaderView(header);
		}
		
		mAdapter=new OrderStatusCompleteAdapter(getActivity(), list_order,orgainid,role_type,areaid,ismajor,isdiaodu);
		lv_orderCheck.setAdapter(mAdapter);
		Log.e("gac","initData");
		operation_type = 2;
		// A page that was already visible got its hint before the views existed, so fetch here.
		if (getUserVisibleHint()) {
			onRefresh();
		}
	}

	/**
	 * Auto-loads only while isFirst is true, i.e. after initData has built the views and before
	 * any response has arrived. A hint that comes before onViewCreated sees isFirst false and does
	 * nothing; initData then loads the page that is already visible.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser && isFirst){
			onRefresh();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	private void initEvent()
	{
		// Pull-down calls onRefresh and load-more calls onLoad; both go through executeBySearch,
		// so they keep the current search route.
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);

		btn_loadagain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadAgain();
			}
		});
		loadagainnetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadAgain();
			}
		});
	}


	/**
	 * Unlike onRefresh, this always calls requestData, so a retry loads the unfiltered list even
	 * while a keyword is active. flag and searchkey are left unchanged, so a later load-more still
	 * uses the search URL.
	 */
	private void loadAgain(){
		operation_type = 2;
		page=0;
		// The Thread is never started: post only calls its run method on the UI thread, which runs
		// the inner Runnable. requestData below is called at once, before that posted spinner
		// change.
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		requestData();
	}

	/**
	 * 请求数据
	 */
	private void searchRequestData(String searchkey) {
		// Builds the same request as requestData but sends it to the search URL with the keyword
		// as searchContent. An empty keyword is sent as an empty string.
		boolean net_flag = NetworkDetector.isNetworkConnected(getActivity());
		if (net_flag) {
			isShowNoDataView(false);
			ll_emptyView.setVisibility(View.GONE);
			linearLayout3.setVisibility(LinearLayout.GONE);
			Map<String, String> reqParmMap = new HashMap<String, String>();
			// offset is the index of the first row wanted, e.g. 20 after two load-mores.
			reqParmMap.put("offset", "" + page);
			reqParmMap.put("status", "success");
			reqParmMap.put("searchContent", searchkey);  //模糊搜索
			HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
			commAsyncTask.setShowDialog(2);
			Log.e("gac","Request Message");
			// The reply arrives in postFormComplete, which treats search and plain responses the
			// same way.
			commAsyncTask.setPostCompleteListener(this);
			commAsyncTask.execute(Constant.SEARCH_CAR_RECORD_FORUSER_URL, reqParmMap);
		} else {
			showOffline();
		}
	}

	/**
	 * No request is sent offline: a load-more takes its page back and the spinners stop.
	 */
	private void showOffline() {
		linearLayout3.setVisibility(LinearLayout.VISIBLE);
		if (operation_type == 1) {
			page -= 10;
		}
		// Posted so that it runs after any setRefreshing(true) already queued by onRefresh or
		// loadAgain. Run directly, it could stop the spinner before that call turns it on and
		// leave it spinning.
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				hideRefreshAndLoad();
			}
		});
	}

	/**
	 * Plain list request with no keyword. executeBySearch uses it when flag is false, and
	 * loadAgain always uses it.
	 */
	private void requestData()
	{
		boolean net_flag = NetworkDetector.isNetworkConnected(getActivity());
		if (net_flag) {
			isShowNoDataView(false);
			ll_emptyView.setVisibility(View.GONE);
			linearLayout3.setVisibility(LinearLayout.GONE);
			Map<String, String> reqParmMap = new HashMap<String, String>();
			reqParmMap.put("offset", "" + page);
			reqParmMap.put("status", "success");

			HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
			commAsyncTask.setShowDialog(2);
			Log.e("gac","Request Message");
			commAsyncTask.setPostCompleteListener(this);
			commAsyncTask.execute(Constant.CAR_RECORD_FORUSER_URL, reqParmMap);
		} else {
			showOffline();
		}
	}

	@Override
	public void onLoad() {
		operation_type = 1;
		// The offset is raised before sending. A failure or no network takes it back, so the next
		// load-more asks for the same rows: e.g. 10 becomes 20, fails, and returns to 10.
		page += 10;
		executeBySearch();
	}

	@Override
	public void onRefresh() {
		operation_type = 2;
		page = 0;
		// The spinner and the request both run from the posted runnable. A call from initData or
		// setUserVisibleHint therefore sends its request on a later UI-thread turn.
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
				executeBySearch();
			}
		}));
	}


	@Override
	public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
		// Replies that arrive after the fragment is detached are dropped, because getActivity and
		// getString need an attached fragment.
		if(isAdded()){
			// Any reply, whether success or not, ends the first-load phase, so later visibility
			// hints no longer trigger a refresh.
			isFirst = false;
			if (!((String) resultMap.get("result")).equals("success")) {
				ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
				hideRefreshAndLoad();
				if (operation_type == 1) {
					page -= 10;
				} else {
					isShowNoDataView(true);
				}
			} else {

				// The model field is JSON whose list entry holds the page of orders. It is read as
				// a string and converted to OrderStatusBean objects through the TypeToken.
				String listStr = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
				TypeToken<List<OrderStatusBean>> typeToken = new TypeToken<List<OrderStatusBean>>() {};
				List<OrderStatusBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

				swipeLayout.setRefreshing(false);
				if (taskPOJOList != null && taskPOJOList.size() != 0) {
					if (operation_type == 2) {
						list_order.clear();
						list_order.addAll(taskPOJOList);
					} else if (operation_type == 1) {
						list_order.addAll(taskPOJOList);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// An empty page clears the list on a replace, e.g. a search with no match. On
					// a load-more it only toasts, leaving the rows and the raised offset as they
					// are.
					if (operation_type == 2) {
						list_order.clear();
						mAdapter.notifyDataSetChanged();
					} else {
						showCustomToast(getString(R.string.no_data));
					}
				}
				// Checked after merging, so it catches both an empty replace and a list that was
				// already empty.
				if (list_order == null || list_order.size() == 0) {
					isShowNoDataView(true);
				}
				hideRefreshAndLoad();
			}
		}
	}

	/**
	 * The refresh layout is hidden together with the list. While the empty view shows,
	 * pull-to-refresh cannot be used until an online request hides the empty view again.
	 */
	private void isShowNoDataView(boolean flag) {
		ll_emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
		lv_orderCheck.setVisibility(flag ? View.GONE : View.VISIBLE);
		swipeLayout.setVisibility(flag ? View.GONE : View.VISIBLE);
	}

	/**
	 * Stops only the indicator that belongs to the current operation_type.
	 */
	private void hideRefreshAndLoad() {
		if (operation_type == 2) {
			swipeLayout.setRefreshing(false);
		}
		if (operation_type == 1) {
			swipeLayout.setLoading(false);
		}
	}

    /**
     *
     * 如果有搜索情况下获取结果
     */
    private void executeBySearch(){
        // flag reflects the last search() call, not the text now in the box. Editing the box
        // without searching keeps the old route and the old searchkey.
        if(flag){
            searchRequestData(searchkey);
        }else{
            requestData();
        }
    }

	/**
	 * 搜搜提示词
	 */
	private void initAutoCompleteTextView(String historykey) { //AutoCompleteTextView的适配器
		// History is stored as "a,b,", and split drops the trailing empty piece, giving ["a","b"].
		// New keywords are appended, so keeping the last 10 of 12 entries keeps the newest 10.
		String[]history_arr = historykey.split(",");
		ArrayAdapter<String> arr_adapter =new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, history_arr);
		if(history_arr.length > 10){
			String[] newArrays =new String[10];
			System.arraycopy(history_arr, history_arr.length - 10, newArrays, 0, 10);
			// Written back with a trailing comma so the stored string keeps the "a,b," form that
			// saveAutoComplete's duplicate check relies on.
			keysearchsp.edit().putString("historykey", TextUtils.join(",", newArrays) + ",").commit();
			arr_adapter =new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, newArrays);
		}


		queryView.setAdapter(arr_adapter);
		// Picking a suggestion puts it in the box and runs search() straight away.
		queryView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3)
            {
                search();
            }
        });
    }

	/**
	 * Sets flag from the keyword. The keyword is written to history only if it is not already a
	 * whole entry of the stored string, so repeats are not added again.
	 */
	private void saveAutoComplete() {
		String text=queryView.getText().toString().trim();
		String old_text=keysearchsp.getString("historykey", "");
		StringBuilder builder = new StringBuilder(old_text);
		// The keyword is trimmed first, so whitespace-only input counts as no search and turns
		// flag off.
		if(!TextUtils.isEmpty(text)){
			flag=true;
			builder.append(text + ",");
			// Prefixing a comma wraps every stored entry in commas. With history "ab,c,", keyword
			// "b" gives ",b,", which ",ab,c," does not contain, so b is added. Keyword "c" is
			// found and skipped.
			if(!("," + old_text).contains(("," + text + ","))){

				SharedPreferences.Editor	myeditor=keysearchsp.edit();
				// Only the stored string changes. The suggestion adapter is built in
				// initAutoCompleteTextView and does not list the new keyword until initData runs
				// again.
				myeditor.putString("historykey", builder.toString());
				myeditor.commit();
			}
		}else{
			flag=false;
		}

	}

	/**
	 * 搜索关键字
	 */
	private void search(){
		// Uses whatever is in the box, including an empty keyword, which still goes to the search
		// URL with an empty searchContent.
		searchkey=queryView.getText().toString().trim();
		operation_type = 2;
		saveAutoComplete();
		page=0;
		if(list_order!=null){
			// Old rows are cleared before the request so they do not remain under the new keyword
			// while it loads.
			list_order.clear();
		}
		mAdapter.notifyDataSetChanged();
		mAdapter.notifyDataSetInvalidated();
		searchRequestData(searchkey);


	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
			case R.id.search_clear:
				// Emptying the box fires TextQueryWatch, which hides this button and calls
				// search() with an empty keyword, turning flag off.
				queryView.setText("");
				break;
			case R.id.search: //搜索
                search();
				break;

			default:
				break;
		}
	}

	/**
	 * Shows the clear button only while the box has text. Emptying the box in any way, by the
	 * button or by deleting, reruns search() with an empty keyword.
	 */
	private class TextQueryWatch implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() == 0){
				search_clearBtn.setVisibility(View.GONE);
                search();
			}else{
				search_clearBtn.setVisibility(View.VISIBLE);
            }
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	}
}
