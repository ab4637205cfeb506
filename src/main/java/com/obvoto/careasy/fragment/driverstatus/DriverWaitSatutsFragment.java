/*
 * Shows a paged list of drivers fetched with status "2". The list is refreshed by pulling down and
 * extended by load-more, and tapping a driver opens a dialog of that driver's current tasks.
 * onViewCreated wires the views, the adapter and the listeners; the first time the fragment
 * becomes visible, onRefresh posts a request, and postFormComplete merges the reply into
 * publicCarDriverInfos. operation_type and page are shared by every request path: operation_type 2
 * means replace the list, 1 means append, and page is the offset sent to the server.
 * hideRefreshAndLoad reads operation_type to know which indicator to stop, so it must be set
 * before each request.
 */
package com.obvoto.careasy.fragment.driverstatus;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.driverstatus.DriverStatusAdapter;
import com.obvoto.careasy.adapter.driverstatus.DriverTaskAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.DriverStatusBean;
import com.obvoto.careasy.bean.PublicCarDriverInfo;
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

public class DriverWaitSatutsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener,
		HttpPostAsyncTask.PostFormCompleteListener{
	public static String TAG =DriverWaitSatutsFragment.class.getName();
	/**
	 * Is -1 until initData runs; after that it is 2 for a refresh or reload (replace the list) and
	 * 1 for a load-more (append).
	 */
	private int operation_type=-1;//标记操作类型
	private RefreshLayout swipeLayout;
	private ExtendedListView lv_common;
	private LinearLayout ll_emptyView;
	private View header;//listview含有headerview
	private List<PublicCarDriverInfo> publicCarDriverInfos;
	private DriverStatusAdapter driverAdapter;
	/**
	 * Offset sent as "offset". It starts at 0, steps by 10 per load-more (0, 10, 20), and steps
	 * back by 10 when a load-more fails or has no network.
	 */
	private int page;
	private LinearLayout linearLayout3;
	private Button btn_loadagain;
	private Button loadagainnetBtn;
	/**
	 * Set once the view is ready and cleared by the first list response, so setUserVisibleHint
	 * triggers a refresh only until some reply arrives.
	 */
	private boolean isFirst=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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
		initView(view);
		initData();
		initEvent();
	}
	private void initView(View view){
		swipeLayout = (RefreshLayout) view
				.findViewById(R.id.refresh_common);
		swipeLayout.setColorSchemeResources(R.color.color_bule2,
				R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
		lv_common = (ExtendedListView) view
				.findViewById(R.id.lv_common);
		ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
		linearLayout3 = (LinearLayout)view.findViewById(R.id.linearLayout3);
		loadagainnetBtn = (Button)view.findViewById(R.id.loadagainnet);
		header =   getActivity().getLayoutInflater(). inflate(R.layout.header, null);
		btn_loadagain = (android.widget.Button)view.findViewById(R.id.loadagain);
		}
	private void initData(){
		publicCarDriverInfos = new ArrayList<PublicCarDriverInfo>();
		// Only one header is added even if initData runs again on the same list, which keeps the
		// position-1 offset in the click handler right.
		int count= lv_common.getHeaderViewsCount();
		if(count==0){
			System.out.println("------------------");
			lv_common.addHeaderView(header);
		}
		// The adapter holds the same list object that postFormComplete clears and fills, so
		// notifyDataSetChanged is enough to redraw.
		driverAdapter = new DriverStatusAdapter(getActivity(),publicCarDriverInfos);
		lv_common.setAdapter(driverAdapter);
		Log.e("gac","initData");
		operation_type = 2;
		isFirst = true;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// If visibility changes before onViewCreated, isFirst is still false and nothing is
		// requested; the first visible moment after that starts the load.
		if (isVisibleToUser && isFirst) {
			onRefresh();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	private void initEvent(){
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
		this.lv_common.setOnItemClickListener(new ListView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, long arg3) {
				Log.e(TAG,"onItemClick");
				// Taps on the header do nothing.
				if(position < lv_common.getHeaderViewsCount()){
					return;
				}
				// The adapter index is one less than the list position because of the single
				// header added in initData.
				PublicCarDriverInfo carStatus =(PublicCarDriverInfo) driverAdapter.getItem(position-1);//加入了头部
				requestDriverStatuss(carStatus.getId());
			}
		});
	}
	private void requestDriverStatuss(String id){
		Log.e(TAG,"id:"+id);
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("driverid", id);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),
				null);
		commAsyncTask.setShowDialog(0);
		commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener(){
			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				// The reply can arrive after the fragment is detached, when getActivity and
				// getString are not usable.
				if (!isAdded()) {
					return;
				}
				String result=(String)resultMap.get("result");
				if(!result.equals("success")){
					// operation_type here is left over from the last list request, so the toast
					// and the indicator stopped are chosen by that, not by this driver query.
					if(operation_type == 1){
						ActivityUtils.toast(getActivity(), getString(R.string.nomoredrivers));
						hideRefreshAndLoad();
						isShowNoDataView(false);
					}else{
						ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
						hideRefreshAndLoad();
						isShowNoDataView(false);
					}
				}else {
					// The reply's model is JSON whose "list" entry is turned into task beans for
					// the dialog.
					String listStr=StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
					TypeToken<List<DriverStatusBean>> typeToken=new TypeToken<List<DriverStatusBean>>(){};
					List<DriverStatusBean> taskPOJOList=StringUtils.convertMapToList(listStr,typeToken);
					showDriverTask(taskPOJOList);
				}
			}
		});
		commAsyncTask.execute(Constant.CURRENT_TASK_FORDIAODU_URL,reqParmMap);
	}
	/**
	 * 显示选择的数据
	 */
	private void showDriverTask(List<DriverStatusBean> listItems) {
		//创建dialog视图
		View driverSelectView = View.inflate(getActivity(), R.layout.car_easy_show_driver_task_dialog,
				null);
		//任务列表为空时标题中不带司机姓名
		String realname = (listItems != null && listItems.size() != 0) ? listItems.get(0).getRealname() : "";
		//显示dialog
		final Dialog driverDialog = ActivityUtils.showDialogByView(getActivity(), driverSelectView, "司机"+realname+"当前任务状态",1.0f,0.0f);
		//获得listview
		ListView driverList=(ListView)driverSelectView.findViewById(R.id.driverlistView);
		//获得textview
		TextView drivertextViewshow=(TextView)driverSelectView.findViewById(R.id.drivertextViewshow);
		//获得按钮对象
		Button dialogCancel=(Button)driverSelectView.findViewById(R.id.dialogCancel);
		Button dialogSubmit=(Button)driverSelectView.findViewById(R.id.dialogSubmit);
		// A null or empty task list shows the no-tasks text in place of the list.
		if(listItems==null||listItems.size()==0){
			drivertextViewshow.setText(R.string.ondrivertaks);
			drivertextViewshow.setVisibility(View.VISIBLE);
		}else{
			DriverTaskAdapter adapter=new DriverTaskAdapter(getActivity(),listItems);
			driverList.setAdapter(adapter);
		}
		dialogCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				driverDialog.dismiss();
			}

		});
		// Both buttons only close the dialog.
		dialogSubmit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				driverDialog.dismiss();
			}

		});
	}
	private void loadAgain(){
		// A reload restarts as a first-page refresh and is used by both retry buttons.
		operation_type = 2;
		page = 0;
		// Posting a Thread only runs its run method on the UI thread; no thread is started. The
		// spinner is turned on by that post while requestData runs at once, so a no-network hide
		// posted there is queued after it.
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		requestData();
	}

	private void requestData(){
		// The network is checked before every request; without it nothing is sent.
		boolean net_flag=NetworkDetector.isNetworkConnected(getActivity());
			if(net_flag){
				isShowNoDataView(false);
				ll_emptyView.setVisibility(View.GONE);
				linearLayout3.setVisibility(View.GONE);
				Map<String, String> reqParmMap = new HashMap<String, String>();
				// The offset is the number of items to skip, e.g. 20 on the third page.
				reqParmMap.put("offset", ""+page);
				//设置获取的状态值
				reqParmMap.put("status", "2");
				HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),
						null);
				commAsyncTask.setShowDialog(2);
				Log.e("gac","Request Message");
				commAsyncTask.setPostCompleteListener(this);
				commAsyncTask.execute(Constant.PUBLIC_CAR_DRIVER_STATUS_URL, reqParmMap);
			}else{
				linearLayout3.setVisibility(View.VISIBLE);
				// Undoes the step onLoad made, so the next load-more asks for the same offset
				// again.
				if(operation_type == 1) page = page-10;
				// Posted so it runs after any setRefreshing(true) already queued by loadAgain.
				swipeLayout.post(new Runnable() {
					@Override
					public void run() {
						hideRefreshAndLoad();
					}
				});
			}
	}
	/**
	 * true shows only the empty view; false shows the list and the refresh layout.
	 */
	private void isShowNoDataView(boolean flag){
		ll_emptyView.setVisibility(flag?View.VISIBLE:View.GONE);
		lv_common.setVisibility(flag?View.GONE:View.VISIBLE);
		swipeLayout.setVisibility(flag?View.GONE:View.VISIBLE);
	}


	@Override
	public void onLoad() {
		operation_type = 1;
		// The next page starts 10 items further on.
		page = page+10;
		requestData();
	}

	@Override
	public void postFormComplete(Map<String, Object> resultMap,
			Map<String, String> reqMap) {
		if (!isAdded()) {
			return;
		}
		// Any response, success or not, ends the automatic refresh on becoming visible.
		isFirst = false;
		String result=(String)resultMap.get("result");
		if(!result.equals("success")){
			if(operation_type == 1){
				// A failed load-more rolls the offset back, e.g. 20 to 10, and keeps the current
				// rows visible.
				page = page-10;
				ActivityUtils.toast(getActivity(),resultMap.get("message").toString());
				hideRefreshAndLoad();
				isShowNoDataView(false);
			}else{
				ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
				hideRefreshAndLoad();
				// A failed refresh shows the empty view.
				isShowNoDataView(true);
			}
		}else {
			String listStr=StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
			TypeToken<List<PublicCarDriverInfo>> typeToken=new TypeToken<List<PublicCarDriverInfo>>(){};
			List<PublicCarDriverInfo> taskPOJOList=StringUtils.convertMapToList(listStr,typeToken);
			// For an empty page, a refresh clears the old rows, while a load-more keeps them and
			// only shows a toast.
			if(taskPOJOList == null || taskPOJOList.size() == 0){
				if(operation_type == 2){
					publicCarDriverInfos.clear();
					driverAdapter.notifyDataSetChanged();
				}else{
					showCustomToast(getString(R.string.no_data));
				}
			}else{
				if(operation_type == 2){
					publicCarDriverInfos.clear();
					publicCarDriverInfos.addAll(taskPOJOList);
				}else if(operation_type == 1){
					publicCarDriverInfos.addAll(taskPOJOList);
				}
				driverAdapter.notifyDataSetChanged();
			}
			// If the list is empty after merging, the empty view is shown.
			if(publicCarDriverInfos == null || publicCarDriverInfos.size() == 0){
				isShowNoDataView(true);
			}
			hideRefreshAndLoad();

		}

	}
	private void hideRefreshAndLoad(){
		// Stops only the indicator for the current operation; at -1 neither is stopped.
		if(operation_type == 2)swipeLayout.setRefreshing(false);
		if(operation_type == 1)swipeLayout.setLoading(false);
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		operation_type = 2;
		page = 0;
		// requestData runs inside the posted run, after the spinner is shown, so it runs on the UI
		// thread.
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
				requestData();
			}
		}));
	}
}
