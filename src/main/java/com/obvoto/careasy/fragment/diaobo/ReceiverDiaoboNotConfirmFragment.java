/*
 * Loads a paged list of DiaoboBean rows through HttpPostAsyncTask and shows them in an
 * ExtendedListView inside a pull-to-refresh RefreshLayout. The fields page and operation_type hold
 * the shared state. onCreateView, loadAgain, onRefresh and onLoad each set them and then call
 * requestData. postFormComplete reads them when the reply arrives to decide whether to replace or
 * append tempItems and which spinner to stop. A broadcast receiver is registered in onCreateView
 * and unregistered in onDestroy. While registered, it trims tempItems between requests.
 */
package com.obvoto.careasy.fragment.diaobo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.obvoto.careasy.adapter.diaobo.ReceiveDiaoboNotConfirmAdapter;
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
 * Shows the receive list requested with status "0", pulled in pages of 10 by offset. It drops a
 * row when a "com.obvoto.diaobo.action" broadcast carries that row's diaobono.
 */
public class ReceiverDiaoboNotConfirmFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,//刷新监听接口
		HttpPostAsyncTask.PostFormCompleteListener{
	private View view;

	private LinearLayout linearLayout3;
	private LinearLayout ll_emptyView;
	//加载失败后）
	private Button btn_loadagain;
	private Button loadagainnetBtn;
    /**
     * Rows currently on screen. Stays null until the first non-empty reply. After that it is
     * replaced on a first load or pull refresh, extended on load-more, and trimmed by the
     * receiver.
     */
    private List<DiaoboBean> tempItems;
    /**
     * Offset sent to the server. It grows by 10 per load-more and goes back to 0 on refresh or
     * reload, so the third page asks for offset 20.
     */
    private int page;
    //判断网络是否连接
    private boolean net_flag;
    //请求数据的类型
    private int operation_type = -1;
    /**
     * Non-null once registered. registerReceiver checks it, so a second onCreateView on the same
     * instance does not register a second time.
     */
    private MyBroadcastReciver myBroadCastReceiver;
    private RefreshLayout swipeLayout;
    private ExtendedListView lv_orderCheck;
    private ReceiveDiaoboNotConfirmAdapter mAdapter;
    /**
     * Inflated without a parent and added to the list at most once, on the first non-empty reply.
     */
    private View header;

    /**
     * 初始化数据
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_senddiaobo_notconfirm, container, false);
        initView(view);
        initEvent();
        // post runs run() later on the UI thread, once swipeLayout is attached. The Thread object
        // is only used as a Runnable and is never started. operation_type is already 0 from
        // initView, so this first reply replaces the list.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                requestData();
            }
        }));
        registerReceiver();
        return view;
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        swipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_check_container);
        swipeLayout.setColorSchemeResources(R.color.color_bule2,
                R.color.color_bule, R.color.color_bule2,
                R.color.color_bule3);
        lv_orderCheck = (ExtendedListView) view.findViewById(R.id.elv_check);
        ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
        loadagainnetBtn =(Button) view.findViewById(R.id.loadagainnet);
        header= getActivity().getLayoutInflater().inflate(R.layout.header, null);
        //失败重新加载按钮
        btn_loadagain = (Button) view.findViewById(R.id.loadagain);
        // Type 0 marks a first load or reload. In postFormComplete it replaces the rows and shows
        // the empty view when nothing comes back. Type 1 is load-more and type 2 is pull refresh.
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

    /**
     * 动态注册调度广播
     */
    private void registerReceiver(){
        if (myBroadCastReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvoto.diaobo.action");
        myBroadCastReceiver = new MyBroadcastReciver();
        // Registered on the host activity, so onDestroy unregisters it from that same activity.
        getActivity().registerReceiver(myBroadCastReceiver, filter);
    }

    /**
     * 解除注册调度广播
     */
    private void unregisterReceiver(){
        getActivity().unregisterReceiver(myBroadCastReceiver);
    }

	/**
	 * 动态注册接收广播
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            // Number of the row to drop. deleteDiaobosn compares it with each row's getDiaobono.
            String diaobono = intent.getStringExtra("diaobono");
			if (action.equals("com.obvoto.diaobo.action")) {
                deleteDiaobosn(tempItems, diaobono);
                // mAdapter stays null until the first non-empty reply, so before that only
                // tempItems is touched.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
			}

		}
	}

    /**
     * 删除调度编号
     * @param listItems 数据
     * @param diaobono 当前调度编号
     */
    private void deleteDiaobosn(List<DiaoboBean> listItems, String diaobono){

        // A null list means no data has arrived yet and is left alone. Only the first matching row
        // is removed before returning, so any later duplicates stay.
        if(listItems != null){
            for(int i = 0; i < listItems.size(); i++){
                if(diaobono.equals(listItems.get(i).getDiaobono())){
                    listItems.remove(i);
                    return;
                }
            }
        }
    }

    private void loadAgain(){

		// Resets to a first load, so the reply replaces the list starting at offset 0.
		operation_type=0;
		page = 0;
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }));
        // requestData runs at once, before the posted setRefreshing(true). When offline it posts
        // setRefreshing(false), which runs after that, so the spinner ends up off.
        requestData();
	}

    /**
     * 加载调度列表数据
     */
    private void requestData() {
        net_flag = NetworkDetector.isNetworkConnected(getActivity());
        if (net_flag) {
            // Shows the list and swipe layout and hides the empty and no-network panels before
            // sending.
            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);
            //请求的参数
            Map<String, String> reqParmMap = new HashMap<>();
            // Offset goes out as a decimal string, for example "20" for the third page.
            reqParmMap.put("offset", page+"");
            reqParmMap.put("status", "0");
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            // Registers this fragment as the listener, so postFormComplete receives the reply.
            commAsyncTask.setPostCompleteListener(ReceiverDiaoboNotConfirmFragment.this);
            commAsyncTask.execute(Constant.RECEIVE_DIAOBO_LIST_URL, reqParmMap);
        } else {
            // linearLayout3 is shown while there is no connection.
            linearLayout3.setVisibility(View.VISIBLE);
            if (operation_type == 1) {
                // A failed load-more gives its 10 back, so the next pull-up asks for the same
                // offset again: 10 returns to 0.
                page = page - 10;
            }
            swipeLayout.setLoading(false);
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
        // true shows only the empty view; false hides it and shows the list and swipe layout.
        ll_emptyView.setVisibility(flag?View.VISIBLE:View.GONE);
        lv_orderCheck.setVisibility(flag?View.GONE:View.VISIBLE);
        swipeLayout.setVisibility(flag?View.GONE:View.VISIBLE);
    }

	/**
	 * 获取Fragment的实例
	 */
	public static ReceiverDiaoboNotConfirmFragment newInstance() {
        ReceiverDiaoboNotConfirmFragment fragment = new ReceiverDiaoboNotConfirmFragment();
		return fragment;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration made in onCreateView.
        unregisterReceiver();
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
        // Replies can arrive after the fragment is detached. isAdded guards the getActivity and
        // getString calls below.
        if(isAdded()) {
            String reqResultStr = resultMap.get("model").toString();
            //返回的信息
            Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
            Log.d("diaobo", "modelMap: "+modelMap);
            if (modelMap == null) {
                // A null parse result is replaced by a map whose "list" is an empty string, so the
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
                        // A page with fewer than 10 rows is treated as the last: loading stops and
                        // the no-more toast shows. For example, appending 4 rows after 20 ends
                        // paging.
                        if (taskPOJOList.size() < 10) {
                            swipeLayout.setLoading(false);
                            showCustomToast(getString(R.string.notdatemore));
                        }
                    }
                }
                if (tempItems != null && tempItems.size() != 0) {
                    int count = lv_orderCheck.getHeaderViewsCount();
                    // The header count is 0 only on the first non-empty reply. Later replies see 1
                    // and skip adding it.
                    if (count == 0) {
                        System.out.println("------------------");
                        lv_orderCheck.addHeaderView(header);
                    }
                    // A new adapter is built over tempItems on every reply, so the receiver's
                    // later notify reaches the newest one.
                    mAdapter = new ReceiveDiaoboNotConfirmAdapter(getActivity(), tempItems);
                    lv_orderCheck.setAdapter(mAdapter);
                    // This jumps to the first newly added row: 20 rows after appending 10 gives
                    // index 10 plus the header count. On replace it equals 0.
                    lv_orderCheck.setSelection(tempItems.size() - taskPOJOList.size()
                            + (operation_type == 1 ? lv_orderCheck.getHeaderViewsCount() : 0));
                }
                if (operation_type == 0 || operation_type == 2) {
                    mAdapter.notifyDataSetChanged();
                    swipeLayout.setRefreshing(false);
                } else if (operation_type == 1) {
                    swipeLayout.setLoading(false);
                    mAdapter.notifyDataSetChanged();
                }

            } else { //没有车辆数据
                // An empty load-more or refresh keeps the old rows and only toasts. page keeps its
                // advanced offset. An empty first load or reload shows the empty view instead.
                if (operation_type == 1 || operation_type == 2) {
                    swipeLayout.setLoading(false);
                    swipeLayout.setRefreshing(false);
                    showCustomToast(getString(R.string.notdatemore));
                } else {
                    swipeLayout.setRefreshing(false);
                    ll_emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }


}
