/*
 * Fetches a paged list of DiaoboBean rows through HttpPostAsyncTask and shows them in a
 * pull-to-refresh list. Nothing is requested in onCreateView. The first load starts when
 * setUserVisibleHint reports the page visible while isFirst is set, and postFormComplete clears
 * that flag. After that, loadAgain, onRefresh and onLoad set page and operation_type and call
 * requestData. postFormComplete reads those two fields to replace or append tempItems and to stop
 * the matching spinner.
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
import com.obvoto.careasy.adapter.diaobo.ReceiveDiaoboRefuseAdapter;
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

public class ReceiverDiaoboRefuseFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,//刷新监听接口
		HttpPostAsyncTask.PostFormCompleteListener{
	private View view;

	private LinearLayout linearLayout3;
	private LinearLayout ll_emptyView;
	//加载失败后）
	private Button btn_loadagain;
	private Button loadagainnetBtn;
    /**
     * Rows on screen. Null until the first non-empty reply, then replaced on types 0 and 2 and
     * extended on type 1.
     */
    private List<DiaoboBean> tempItems;
    /**
     * Offset sent to the server. It steps by 10 per load-more and returns to 0 on refresh or
     * reload.
     */
    private int page;
    //判断网络是否连接
    private boolean net_flag;
    //请求数据的类型
    private int operation_type = -1;
    private RefreshLayout swipeLayout;
    private ExtendedListView lv_orderCheck;
    private ReceiveDiaoboRefuseAdapter mAdapter;
    private View header;
    /**
     * Defaults to false, so a visibility hint that arrives before onCreateView does nothing.
     * initView sets it and the first reply clears it.
     */
    private boolean isFirst = false;
	/**
	 * 初始化数据
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_easy_senddiaobo_refuse, container, false);
        initView(view);
        initEvent();
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view)   {
        // From here until the first reply, each time the page becomes visible another load is
        // sent.
        isFirst = true;
        swipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_check_container);
        swipeLayout.setColorSchemeResources(R.color.color_bule2,
                R.color.color_bule, R.color.color_bule2,
                R.color.color_bule3);
        lv_orderCheck = (ExtendedListView) view.findViewById(R.id.elv_check);
		ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
		linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
		loadagainnetBtn =(Button) view.findViewById(R.id.loadagainnet);
		header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
		//失败重新加载按钮
		btn_loadagain = (Button) view.findViewById(R.id.loadagain);

		// Type 0 marks a first load or reload; 1 is load-more and 2 is pull refresh.
		operation_type = 0;
	}

	/**
	 * 初始化点击事件
	 */
	private void initEvent() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
		//订单失败重新加载
		btn_loadagain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadAgain();
			}
		});
        //网络失败重新加载
        loadagainnetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAgain();
            }
        });
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(isVisibleToUser && isFirst){
            // The Thread is only passed to post as a Runnable and is never started. run() executes
            // on the UI thread.
            swipeLayout.post(new Thread(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                    requestData();
                }
            }));
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void loadAgain(){
		// Reload starts over at offset 0, and its reply replaces the list.
		operation_type=0;
		page = 0;
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }));
		// Called before the posted setRefreshing(true) runs. When offline, the posted
		// setRefreshing(false) queues after it, so the spinner ends off.
		requestData();
	}

    /**
     * 加载调度列表数据
     */
    private void requestData() {
        net_flag = NetworkDetector.isNetworkConnected(getActivity());
        if (net_flag) {
            isShowNoDataView(false);
			ll_emptyView.setVisibility(View.GONE);
			linearLayout3.setVisibility(View.GONE);
            //请求的参数
            Map<String, String> reqParmMap = new HashMap<>();
            // Offset goes out as text, for example "10" after one load-more.
            reqParmMap.put("offset", page+"");
            reqParmMap.put("status", "2");
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            // Registers this fragment as the listener, so postFormComplete receives the reply.
            commAsyncTask.setPostCompleteListener(ReceiverDiaoboRefuseFragment.this);
            commAsyncTask.execute(Constant.RECEIVE_DIAOBO_LIST_URL, reqParmMap);
        } else {
			// This branch neither stops the loading footer nor rolls back page. onLoad does both
			// after this returns.
			linearLayout3.setVisibility(View.VISIBLE);
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * 当前listview是否显示无数据
     * @param flag
     */
    private void isShowNoDataView(boolean flag){
        ll_emptyView.setVisibility(flag?View.VISIBLE:View.GONE);
        // false hides the empty view and shows the list and swipe layout; true does the opposite.
        lv_orderCheck.setVisibility(flag?View.GONE:View.VISIBLE);
        swipeLayout.setVisibility(flag?View.GONE:View.VISIBLE);
    }

	/**
	 * 获取Fragment的实例
	 */
	public static ReceiverDiaoboRefuseFragment newInstance() {
        ReceiverDiaoboRefuseFragment fragment = new ReceiverDiaoboRefuseFragment();
		return fragment;
	}

    /**
     * 上拉加载数据
     */
    @Override
    public void onLoad() {
        operation_type = 1;
        // The offset advances before the request, so from 0 this asks for offset 10.
        page = page+10;
        requestData();
        // requestData has just set net_flag, so this reflects the current check. When offline,
        // offset 10 returns to 0 and the footer stops.
        if (!net_flag) {
            page = page-10;
            swipeLayout.setLoading(false);
        }
    }

    /**
     * 下拉刷新数据
     */
    @Override
    public void onRefresh() {
        operation_type = 2;
        // A refresh starts over at offset 0, and type 2 makes the reply replace the rows.
        page = 0;
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                requestData();
            }
        }));
    }

	@Override
	public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
		// Cleared before the isAdded check, so even a reply that arrives after detach ends the
		// visible-triggered loads.
		isFirst = false;
        // A detached fragment skips all handling, because getActivity and getString would have no
        // host.
        if(isAdded()) {
            String reqResultStr = resultMap.get("model").toString();
            //返回的信息
            Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
            Log.d("diaobo", "modelMap: "+modelMap);
            if (modelMap == null) {
                // A null parse result becomes a map whose "list" is an empty string, so the
                // get("list") below has a value.
                modelMap = new HashMap<>();
                modelMap.put("list", "");
            }
            String listStr = modelMap.get("list").toString();
            //任务列表
            TypeToken<List<DiaoboBean>> typeToken = new TypeToken<List<DiaoboBean>>() {
            };
            List<DiaoboBean> taskPOJOList = (List) StringUtils.convertMapToList(listStr, typeToken);
            if (taskPOJOList != null && taskPOJOList.size() != 0) { //存在车辆数据
                if (operation_type == 0 || operation_type == 2) {
                    tempItems = taskPOJOList;
                } else if (operation_type == 1) { //添加数据，需要在原来的基础上添加
                    if (tempItems != null) {
                        tempItems.addAll(tempItems.size(), taskPOJOList);
                        // A page with fewer than 10 rows is treated as the last one. Appending 5
                        // rows after 10 stops loading and shows the no-more toast.
                        if (taskPOJOList.size() < 10) {
                            swipeLayout.setLoading(false);
                            showCustomToast(getString(R.string.notdatemore));
                        }
                    }
                }
                if (tempItems != null && tempItems.size() != 0) {
                    int count = lv_orderCheck.getHeaderViewsCount();
                    // The header is added only while the count is 0, that is on the first
                    // non-empty reply.
                    if (count == 0) {
                        System.out.println("------------------");
                        lv_orderCheck.addHeaderView(header);
                    }
                    mAdapter = new ReceiveDiaoboRefuseAdapter(getActivity(), tempItems);
                    lv_orderCheck.setAdapter(mAdapter);
                    // This jumps to the first new row: 15 rows after appending 5 gives index 10
                    // plus the header count. After a replace it is 0.
                    lv_orderCheck.setSelection(tempItems.size() - taskPOJOList.size()
                            + (operation_type == 1 ? lv_orderCheck.getHeaderViewsCount() : 0));
                }
                // For types 0 and 2 the refresh spinner stops. For type 1 the load-more footer
                // stops.
                if (operation_type == 0 || operation_type == 2) {
                    mAdapter.notifyDataSetChanged();
                    swipeLayout.setRefreshing(false);
                } else if (operation_type == 1) {
                    swipeLayout.setLoading(false);
                    mAdapter.notifyDataSetChanged();
                }

            } else { //没有车辆数据
                // The refresh spinner stops in every empty case. An empty load-more or refresh
                // keeps the old rows and toasts; page keeps its advanced offset. An empty first
                // load shows the empty view.
                swipeLayout.setRefreshing(false);
                if (operation_type == 1 || operation_type == 2) {
                    swipeLayout.setLoading(false);
                    swipeLayout.setRefreshing(false);
                    showCustomToast(getString(R.string.notdatemore));
                } else
                    ll_emptyView.setVisibility(View.VISIBLE);
            }
        }
	}


}
