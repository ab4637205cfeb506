/*
 * Shows the signed-in user's private car order history as a paged list, with a date filter and a
 * total mileage figure. onCreateView builds the views, reads the user's ids from preferences,
 * defaults the range to the last week and wires the drop-down. The first time the page becomes
 * visible, refreshData clears the list and calls requestOrders. requestOrders posts offset,
 * start_time and end_time. onResult then replaces or appends rows according to loadMode. loadMode,
 * offset and the two range strings are set before each request and read again when its response
 * arrives.
 */
package com.obvoto.careasy.fragment.applycarfragment.privatecar;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.adapter.TaskOrderAdapter;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;
import com.obvoto.careasy.view.DropDownPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 私车历史订单列表页
 * 
 */
public class PrivateCarOrderFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, HttpRequestTask.ResultCallback,
		RefreshLayout.OnLoadListener {

	private RefreshLayout refreshLayout;
	private ExtendedListView listView;
	private View headerView;
	private TaskOrderAdapter orderAdapter;
	private List<TaskBean> orders;
	
	/**
	 * startTime comes from the *Ago helpers as yyyy-MM-dd and endTime from DateUtils.currentDate;
	 * both are set by loadPreferences and the filter, and every request reads them.
	 */
	private String startTime,endTime;
	
	/** 加载方式(0第一次加载1加载更多2刷新) **/
	private int loadMode = -1;
	/** 加载数据的一个偏移量 **/
	private int offset = 0;

	private LinearLayout emptyLayout,contentLayout;
	private Button reloadButton,reloadNetButton;
	/**
	 * Read from the "user_info_car" preferences, empty when absent, and handed to every new
	 * TaskOrderAdapter.
	 */
	private String organId,serverModel,areaId,roleType,majorFlag;
	/**视图根布局**/
	private View rootView;
	/**
	 * Reassigned on each requestOrders call, so onLoadMore can read the result of the call it just
	 * made.
	 */
	private boolean networkConnected;
	private TextView msgAlertView,mileageView;
	
	/**
	 * Stays true from initViews until the first response, so only visibility changes before then
	 * trigger a load.
	 */
	private boolean firstLoad = false;
	
	private TextView timeSpinner;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews must run first because the later setup steps use the views it looks up.
		rootView =inflater.inflate(R.layout.car_easy_history_task, null);
		initViews(rootView);
		loadPreferences();
		initCommon();
		setupTimeFilter();
		bindListeners();
		return rootView;
	}

	/** 获取视图组件 **/
	private void initViews(View v) {
		firstLoad = true;
		// Inflated once here, but attached to the list only when the first non-empty result
		// arrives.
		headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);
		refreshLayout = (RefreshLayout) v.findViewById(R.id.swipe_container);
		listView = (ExtendedListView) v.findViewById(R.id.list);
		msgAlertView = (TextView) v.findViewById(R.id.msgalert);
		mileageView = (TextView) v.findViewById(R.id.gongli);
		timeSpinner = (TextView) v.findViewById(R.id.timespinner);
		
		contentLayout = (LinearLayout) v.findViewById(R.id.linearLayout2);
		emptyLayout = (LinearLayout) v.findViewById(R.id.linearLayout3);
		reloadButton = (Button) v.findViewById(R.id.loadagain);
		reloadNetButton = (Button) v.findViewById(R.id.loadagainnet);

		// 滚动时一般改变alpha为0，一来提高效率，二来不会产生重影
		listView.setCacheColorHint(Color.TRANSPARENT);

		refreshLayout.setColorSchemeResources(R.color.color_bule2,
				R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
		// Mode 0 makes the first response replace the list, and an empty first page reveals
		// contentLayout instead of a toast.
		loadMode = 0;

		reloadButton.setOnClickListener(this);
		reloadNetButton.setOnClickListener(this);
	}

	/** 注册刷新和加载更多监听 **/
	private void bindListeners() {
		// 下拉刷新事件监听
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(this);
	}
	
	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Once a response has set firstLoad to false, swiping back to this page does not reload
		// it.
		if(isVisibleToUser&&firstLoad){
			refreshData();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void loadPreferences() {
		// Defaults to the range from one week ago to today, which matches the label that
		// initCommon sets.
		startTime = oneWeekAgo();
		endTime = DateUtils.currentDate();
		SharedPreferences preferences = DialogUtils.getSharedPreferences(
				getActivity(), "user_info_car");
		organId = preferences.getString("organid", "");
		serverModel = preferences.getString("servermodel", "");
		areaId = preferences.getString("areaid", "");
		roleType = preferences.getString("role_type", "");
		majorFlag = preferences.getString("ismajor", "");
	}
	/** 时间筛选默认为近一周 **/
	private void initCommon() {
		timeSpinner.setText(getString(R.string.zoneweek));
		msgAlertView.setText(getString(R.string.zoneweek));
	}

	/**
	 * 下啦刷新
	 */
	private void refreshData(){
		// The Thread is never started; post only calls its run() on the UI thread, which forwards
		// to the inner Runnable.
		refreshLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		}));
		// Clears the rows in place and redraws, so the old range disappears while the new request
		// runs; callers set offset and loadMode beforehand.
		if (orders != null) {
			orders.clear();
			if (orderAdapter != null) {
				orderAdapter.notifyDataSetChanged();
			}
		}
		requestOrders(startTime, endTime);
	}
	/**
	 * 设置时间下拉
	 */
	private void setupTimeFilter(){
		// The order here fixes the positions that onOptionSelected tests: 0 is a week, 1 a month,
		// 2 three months.
		final List<String> options=new ArrayList<String>();
		options.add(getString(R.string.zoneweek));
		options.add(getString(R.string.onemonth));
		options.add(getString(R.string.threemonth));
		OptionListAdapter adapter=new OptionListAdapter(getActivity(), options);
		adapter.setData(options, 0);
		final DropDownPopup dropDownPopup=new DropDownPopup(getActivity());
		dropDownPopup.setAdapter(adapter);
		dropDownPopup.setOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
			
			@Override
			public void onOptionSelected(int position) {
				if(position>=0&&position<=options.size()){
					String state=options.get(position);
					timeSpinner.setText(state.toString());
					msgAlertView.setText(state.toString());
					// Each branch restarts at offset 0 in mode 0, so the reply replaces the list.
					// For example, position 1 requests from one month ago up to today.
					if(position==0){
						offset=0;
						startTime = oneWeekAgo();
						endTime = DateUtils.currentDate();
						loadMode = 0;
						refreshData();
					}else if(position==1){
						offset=0;
						startTime = oneMonthAgo();
						endTime = DateUtils.currentDate();
						loadMode = 0;
						refreshData();
					}else if(position==2){
						offset=0;
						startTime = threeMonthsAgo();
						endTime = DateUtils.currentDate();
						loadMode = 0;
						refreshData();
					}
				}
			}
		});
		timeSpinner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The popup width is matched to the spinner each time it opens, so it lines up
				// even if the spinner was resized.
				dropDownPopup.setWidth(timeSpinner.getWidth());
				dropDownPopup.showAsDropDown(timeSpinner);
			}
		});
	};
	/**
	 * Calendar.add keeps the day valid: going back three months from the 31st of a month lands on
	 * the last day of a shorter month.
	 */
	public String threeMonthsAgo(){
		Date d = new Date();
		Date dd = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		calendar.add(Calendar.MONTH, -3);// 把日期往前推三个月
		d = calendar.getTime();
		dd = d;
		// Formats with the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(dd)+"";
	}
	
	public String oneMonthAgo(){
		Date d = new Date();
		Date dd = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		calendar.add(Calendar.MONTH, -1);// 把日期往前推一个月
		d = calendar.getTime();
		dd = d;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(dd)+"";
	}
	
	public String oneWeekAgo(){
		Date d = new Date();
		Date dd = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		// Going back one week of the year subtracts seven days, crossing into the previous year
		// when needed.
		calendar.add(Calendar.WEEK_OF_YEAR, -1);// 把日期往前推一周
		d = calendar.getTime();
		dd = d;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(dd)+"";
	}
	

	/**
	 * 获取订单列表
	 */
	private void requestOrders(String startTime,String endTime) {
		// With no network no request is sent; the empty layout appears and both the refresh and
		// load-more indicators stop.
		networkConnected = NetworkUtils.isNetworkAvailable(getActivity());
		if (networkConnected) {
			// Both layouts stay hidden until onResult decides what to show.
			contentLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			Map<String, String> params = new HashMap<String, String>();
			// Pages are 10 rows wide, so the offset advances in steps of 10.
			params.put("offset", offset + "");
			params.put("end_time", endTime);
			params.put("start_time", startTime);
			HttpRequestTask task = new HttpRequestTask(getActivity(), null);
			task.setRequestType(2);
			task.setResultCallback(this);
			task.execute(ApiConstants.PRIVATE_CAR_ORDER_URL, params);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(false);
					refreshLayout.setLoading(false);
				}
			});
		}
	}
	
	/**
	 * 重新加载订单列表
	 */
	private void reloadOrders() {
		// Uses the range of the chosen filter, keeping the current startTime and endTime.
		// The startTime field is left unchanged, as are offset and loadMode.
		requestOrders(startTime, endTime);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// ==============================OnClick事件监听================================
	@Override
	public void onClick(View v) {
		// Both reload buttons re-request with the current range, offset and mode.
		switch (v.getId()) {
		// 重新加载
		case R.id.loadagain:
			reloadOrders();
			break;
		case R.id.loadagainnet:
			reloadOrders();
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		loadMode = 1;
		// Moving from offset 0 to 10 asks for the second page. If requestOrders found no network,
		// the offset returns to 0 so the next attempt asks for the same page again.
		offset += 10;
		requestOrders(startTime, endTime);
		if (!networkConnected) {
			offset -= 10;
		}
	}

	@Override
	public void onRefresh() {
		loadMode = 2;
		// A pull-down refresh restarts at the first page, and mode 2 makes its response replace
		// the rows.
		offset = 0;
		requestOrders(startTime, endTime);
	}

	// =================数据请求==================


	@SuppressWarnings("serial")
	@Override
	public void onResult(Map<String, Object> mapObj, Map<String, String> errorMsg) {
		// Cleared on any response, even an empty one, so later visibility changes never reload.
		firstLoad = false;
		// Expects a "model" JSON holding "list" and "allmile". The mileage is shown before the
		// list is checked, so an empty page still updates the total.
		Map<String, Object> resultMap = JsonUtils.parseMap(mapObj.get("model")
				.toString());
		String listContent = resultMap.get("list").toString();
		String allMileage = resultMap.get("allmile").toString();
		Log.v("lyyo", ""+allMileage);
		mileageView.setText(allMileage);
		List<TaskBean> data = JsonUtils.fromJson(listContent,new TypeToken<List<TaskBean>>() {});
		
		// An empty page during load more or refresh leaves the rows untouched and shows a no-more
		// message. On a first load it reveals contentLayout, which requestOrders had hidden.
		if (data == null || data.size() == 0) {
			if (loadMode == 1 || loadMode == 2) {
				refreshLayout.setLoading(false);
				refreshLayout.setRefreshing(false);
				showMessage(getString(R.string.notdatemore));
				return;
			}else {
				contentLayout.setVisibility(View.VISIBLE);
				refreshLayout.setRefreshing(false);
				return;
			}
		}
		
		// A first load or refresh replaces the rows; load more appends them, but only if a list
		// already exists.
		if (loadMode == 0 || loadMode == 2) {
			orders = data;
		} else if (loadMode == 1) {
			if (orders != null) {
				orders.addAll(orders.size(), data);
				// A page of, say, 7 rows is shorter than the page size of 10, so it is taken as
				// the last page and loading stops.
				if (data.size() < 10) {
					refreshLayout.setLoading(false);
					showMessage(getString(R.string.notdatemore));
				}
			}
		}

		// The header is added only once. The adapter is rebuilt on each response. The selection
		// moves to where the new page starts: after appending 5 to 10 rows it is 15 - 5 = 10 plus
		// the header count, and on a replace it is 0.
		if (orders != null && orders.size() != 0) {
			// 添加一个头部空view
			if (listView.getHeaderViewsCount() == 0) {
				listView.addHeaderView(headerView);
			}
			orderAdapter = new TaskOrderAdapter(getActivity(), orders,
					organId, serverModel,areaId,roleType,majorFlag);
			listView.setAdapter(orderAdapter);
			listView.setSelection(orders.size() - data.size()
					+ (loadMode == 1 ? listView.getHeaderViewsCount() : 0));
		}
		// A first load or refresh stops the pull-down spinner, while load more stops the footer
		// loader.
		if (loadMode == 0 || loadMode == 2) {
			orderAdapter.notifyDataSetChanged();
			refreshLayout.setRefreshing(false);
		} else if (loadMode == 1) {
			refreshLayout.setLoading(false);
			orderAdapter.notifyDataSetChanged();
		}
		
	}
	
}
