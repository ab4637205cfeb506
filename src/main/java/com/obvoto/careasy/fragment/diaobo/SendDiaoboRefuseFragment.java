/*
 * Shows a paged list of DiaoboBean rows fetched by POST to Constant.SEND_DIAOBO_LIST_URL with
 * status "2", inside a RefreshLayout that supports pull-to-refresh and load-more. The first
 * visible showing, the two retry buttons, onRefresh and onLoad all set operation_type and page,
 * then call requestData. requestData either starts an HttpPostAsyncTask or shows the offline
 * panel. The reply arrives in postFormComplete, which reads those same two fields to decide
 * whether to replace or append tempItems and which indicator to stop. Both fields must therefore
 * be set before each request.
 */
package com.obvoto.careasy.fragment.diaobo;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.diaobo.SendDiaoboRefuseAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.DiaoboBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives its own refresh, load-more and HTTP-completion callbacks, so each request and its reply
 * pass through this one instance.
 */
public class SendDiaoboRefuseFragment extends BaseFragment implements
		 SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener,
		HttpPostAsyncTask.PostFormCompleteListener {

	private View view;
	private SendDiaoboRefuseAdapter mAdapter;
	private ExtendedListView lv_orderCheck;
	private RefreshLayout swipeLayout;
	// 加载失败的提醒
	private LinearLayout linearLayout3;

	/**
	 * Network state sampled at the start of each requestData call.
	 */
	private boolean net_flag;
	// 网络不好的时候重新加载的按钮控件
	private Button loadagainnetBtn;

	private LinearLayout ll_emptyView;

	private View header;

	/**
	 * Tells the reply handler what started the request: 0 for first load or retry, 1 for
	 * load-more, 2 for pull-to-refresh.
	 */
	private int operation_type = -1;

	/**
	 * Offset sent to the server, moving in steps of 10: 0, then 10, 20 and so on.
	 */
	private int page;

	/**
	 * Rows currently shown. Types 0 and 2 replace it with the reply's list and type 1 appends to
	 * it.
	 */
	private List<DiaoboBean> tempItems;

	private Button btn_loadagain;

	/**
	 * Becomes true in initView and false on the first reply, so setUserVisibleHint only starts a
	 * request once views exist and no reply has yet arrived.
	 */
	private boolean isFirst = false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_easy_senddiaobo_refuse, container, false);
		initView(view);
		initEvent();
		return view;
	}

	private void initView(View view) {
		isFirst = true;
		swipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_check_container);
		swipeLayout.setColorSchemeResources(R.color.color_bule2,
				R.color.color_bule, R.color.color_bule2,
				R.color.color_bule3);

		lv_orderCheck = (ExtendedListView) view.findViewById(R.id.elv_check);
		ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
		linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
		loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);
		// Inflated once and added to the list only when it has no header, so repeated replies
		// never stack it.
		header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
		btn_loadagain = (Button) view.findViewById(R.id.loadagain);

		operation_type = 0;

	}

	private void initEvent() {
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
		
		btn_loadagain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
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





	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser && isFirst) {
			// A Thread is passed only as a Runnable, so post runs its run() on the UI thread and
			// starts no new thread.
			swipeLayout.post(new Thread(new Runnable() {
				@Override
				public void run() {
					swipeLayout.setRefreshing(true);

					// 首次加载方法在此
					requestData();
				}
			}));
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void loadAgain() {
		operation_type = 0;
		page = 0;

		// Only the spinner is posted; requestData runs at once, before the posted spinner call.
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		requestData();
	}
	
	private void requestData(){
		net_flag = NetworkDetector.isNetworkConnected(getActivity());
		if (net_flag) {
			isShowNoDataView(false);
			ll_emptyView.setVisibility(View.GONE);
			linearLayout3.setVisibility(View.GONE);
			
			Map<String, String> reqParmMap = new HashMap<>();
			reqParmMap.put("offset", "" + page);
			reqParmMap.put("status", "2");

			HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
			commAsyncTask.setShowDialog(2);
			commAsyncTask.setPostCompleteListener(this);
			commAsyncTask.execute(Constant.SEND_DIAOBO_LIST_URL, reqParmMap);
		}else{
			linearLayout3.setVisibility(View.VISIBLE);
			if (operation_type == 1) {
				// Reverts the increment made by onLoad, so a retried load-more asks for the same
				// offset again. For example, page 10 becomes 20 in onLoad, then goes back to 10
				// here.
				page -= 10;
			}
			swipeLayout.setLoading(false);
			// Posted rather than called directly, so it runs after any pending posted
			// setRefreshing(true), such as the one from loadAgain. Otherwise the spinner would be
			// switched back on.
			swipeLayout.post(new Runnable() {
				@Override
				public void run() {
					swipeLayout.setRefreshing(false);
				}
			});
		}
	}

	
	/**
	 * Passing true shows only the empty view and hides both the list and the refresh layout; false
	 * does the reverse.
	 */
	private void isShowNoDataView(boolean flag){
		ll_emptyView.setVisibility(flag?View.VISIBLE:View.GONE);
		lv_orderCheck.setVisibility(flag?View.GONE:View.VISIBLE);
		swipeLayout.setVisibility(flag?View.GONE:View.VISIBLE);

	}

	public static SendDiaoboRefuseFragment newInstance() {
		SendDiaoboRefuseFragment fragment = new SendDiaoboRefuseFragment();
		return fragment;
	}

	
	@Override
	public void onLoad() {
		operation_type = 1;
		// Moves to the next block of 10 rows before requesting.
		page += 10;
		requestData();
	}

	@Override
	public void onRefresh() {
		operation_type = 2;
		page = 0;
		swipeLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
				requestData();
			}
		}));
	}

	//服务器返回调拨数据
	@Override
	public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
		// Cleared on every reply, including empty ones, so becoming visible again does not reload.
		isFirst=false;
		if (isAdded()) {
			String reqResultStr = resultMap.get("model").toString();
			Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
			Log.d("lyyo",  "modelMap: " + modelMap);

			// A map with an empty "list" entry stands in for an unparsable model, so the lookup
			// below still finds a key.
			if (null == modelMap) {
				modelMap = new HashMap<>();
				modelMap.put("list", "");
			}
			
			String listStr = modelMap.get("list").toString();
			TypeToken<List<DiaoboBean>> typeToken = new TypeToken<List<DiaoboBean>>() {};
			List<DiaoboBean> taskPOJOList = (List) StringUtils.convertMapToList(listStr, typeToken);
			if (null == taskPOJOList || taskPOJOList.size() == 0) {
				// An empty load-more or refresh keeps the rows already shown and only stops the
				// indicators. An empty first load or retry shows the empty view instead.
				if (operation_type == 1 || operation_type == 2) {
					swipeLayout.setLoading(false);
					swipeLayout.setRefreshing(false);
					showCustomToast(getString(R.string.notdatemore));
				}else {
					ll_emptyView.setVisibility(View.VISIBLE);
					swipeLayout.setRefreshing(false);
				}
			
			}else {
				
				if(operation_type == 2 || operation_type == 0){
					tempItems = taskPOJOList;
				}else if (operation_type == 1) {
					if (tempItems != null) {
						tempItems.addAll(tempItems.size(), taskPOJOList);
						// A page shorter than 10 means the server has no further rows. For
						// example, 7 rows stops the load-more footer and shows a toast.
						if (taskPOJOList.size() < 10) {
							swipeLayout.setLoading(false);
							showCustomToast(getString(R.string.notdatemore));
						}
					}
				}
				if (tempItems != null && tempItems.size() != 0) {
					int count = lv_orderCheck.getHeaderViewsCount();
					if (count == 0) {
						System.out.println("------------------");
						lv_orderCheck.addHeaderView(header);
					}

					// A new adapter is built on every non-empty reply.
					mAdapter = new SendDiaoboRefuseAdapter(getActivity(), tempItems);
					lv_orderCheck.setAdapter(mAdapter);
					// This scrolls to the first new row. With 20 rows after appending 10, it
					// selects item 10 plus the header count; after a refresh both sizes match, so it
					// selects 0.
					lv_orderCheck.setSelection(tempItems.size() - taskPOJOList.size()
							+ (operation_type == 1 ? lv_orderCheck.getHeaderViewsCount() : 0));
				}

				// Type 1 stops the load-more footer; types 0 and 2 stop the pull spinner.
				if (operation_type == 0 || operation_type == 2) {
					mAdapter.notifyDataSetChanged();
					swipeLayout.setRefreshing(false);
				}else if (operation_type == 1) {
					swipeLayout.setLoading(false);
					mAdapter.notifyDataSetChanged();
				}
				
			}
		}

	}


}
