/*
 * Shows a paged list of orders with status "5", with pull-to-refresh, load-more, a retry button
 * and live updates of paid orders. Each path sets loadType and offset and then calls loadOrders,
 * which sends offset, status and isgongwu through HttpRequestTask. onResult reads the reply and
 * acts on loadType: 0 is a first load or retry, 1 is load-more and 2 is pull refresh. It replaces
 * or appends to list and then rebuilds the adapter. The first fetch starts when the fragment
 * becomes visible, or in onCreateView if it became visible before its views existed. A receiver
 * registered in onCreateView and unregistered in onDestroy marks a listed order as paid when a
 * payment-success broadcast carries its id.
 */
package com.obvoto.careasy.fragment.orderstatus.privateapplycar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.orderstatus.CompleteOrderAdapter;
import com.obvoto.careasy.bean.OrderBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能： 完成订单
 *
 * 带有刷新功能的订单列表
 */
public class CarUseRecordPrivateCompleteFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener{

    //定义控件变量
    private RefreshLayout refreshLayout;
    private ExtendedListView extendedListView;
    private CompleteOrderAdapter completeOrderAdapter;
    private LinearLayout linearLayout;
    private Button button;

    //定义变量
    private int loadType = -1;
    /**
     * Start index sent to the server; it is reset to 0 for a first page and advanced by 10 for
     * each load-more.
     */
    private int offset;
    /**
     * Rows shared with the adapter. A load or refresh replaces them, a load-more appends to them,
     * and the receiver edits them in place.
     */
    private List<OrderBean> list;
    private String isGongwu = ApiConstants.DEFAULT_ISGONGWU; //0代表私务 1 代表公务
    /**
     * Non-null once registered, which keeps registerReceiver from registering a second time.
     */
    private PaySuccessReceiver receiver;
    /**
     * Stays true until a reply arrives, so becoming visible again after a reply does not refetch;
     * intView sets it back to true for each new view.
     */
    private boolean needLoad = true;
    /**
     * Set when the fragment becomes visible before its views exist, so onCreateView runs the first
     * load instead.
     */
    private boolean isNeedLoad = false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_rent_main_myorder, container, false);
        intView(view);
        intListener();

        // Handles the deferred case where the fragment became visible before refreshLayout
        // existed.
        if(isNeedLoad){
            refreshOrders();
        }

        registerReceiver();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // setUserVisibleHint can come before onCreateView, when refreshLayout is still null, so
        // the load is deferred through isNeedLoad.
        if (isVisibleToUser) {
            if (null != refreshLayout) {
                if (needLoad) {
                    refreshOrders();
                }
            } else {
                isNeedLoad = true;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void intView(View view){
        needLoad = true;

        //自定义下拉刷新控件
        refreshLayout = (RefreshLayout) view.findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2,
                R.color.color_bule, R.color.color_bule2,
                R.color.color_bule3);

        extendedListView = (ExtendedListView) view.findViewById(R.id.elv_check);
        linearLayout = (LinearLayout) view.findViewById(R.id.empty_view);
        button = (Button) view.findViewById(R.id.loadagain);

        // Makes onResult treat the first reply as a full load that replaces the list.
        loadType = 0;
    }

    private void intListener(){
        refreshLayout.setOnRefreshListener(this);	//刷新监听
        refreshLayout.setOnLoadListener(this);			//加载监听
        button.setOnClickListener(this);
    }

    /**
     * Called by the retry button: resets to the first page with loadType 0 without clearing the
     * shown rows; the reply then replaces list.
     */
    private void reloadOrders() {

        loadType = 0;
        offset = 0;

        // post runs the Runnable on the UI thread once the view is attached; only run() is called,
        // so no new thread is started.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));

        loadOrders(isGongwu);
    }

    /**
     * Clears the shown rows before fetching the first page and keeps whatever loadType was last
     * set, so onResult handles the reply by that value.
     */
    private void refreshOrders() {

        offset = 0;

        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));

        if(list != null){
            // Clearing the same list object the adapter holds, then notifying, empties the screen
            // right away while the request is pending.
            list.clear();

            if(completeOrderAdapter != null){
                completeOrderAdapter.notifyDataSetChanged();
            }
        }


        loadOrders(isGongwu);
    }

    /**
     * 注册广播接收器
     */

    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvoto.careasy.zhifusuccess.action");

        // The guard comes after the filter is built; an existing receiver means it is already
        // registered.
        if(receiver != null){
            return;
        }
        receiver = new PaySuccessReceiver();
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * 注销广播接收器
     */

    private void unregisterReceiver(){
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * 查找数据源中的
     * orderId是否存在
     *
     * 若存在找出位置
     */
    private int findOrderIndex(String orderId, List<OrderBean> list){
        if(!TextUtils.isEmpty(orderId) && list != null && list.size() != 0){
            for(int i = 0 ; i < list.size() ; i++){
                if(orderId.equals(list.get(i).getId())){
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Per the isGongwu comment, "1" is a business request and anything else is private.
     */
    private void loadOrders(String type) {
        if(type.equals("1")){
            System.out.println("请求类型公务");
        }else {
            System.out.println("请求类型私务");
        }

        // Shows the list and refresh layout and hides the empty view before each request.
        setLoadingState(false);
        linearLayout.setVisibility(View.GONE);
        Map<String, String> map = new HashMap<String, String>();
        map.put("offset", offset+"");
        // Status "5" is fixed for this tab; the other two tabs send "3" and "4" to the same URL.
        map.put("status", "5");
        map.put("isgongwu", type);

        // The reply comes back through this fragment's onResult.
        HttpRequestTask task = new HttpRequestTask(getActivity(), null);
        task.setRequestMode(2);
        task.setCallback(this);
        task.execute(ApiConstants.ORDER_LIST_URL, map);
    }

    /**
     * true shows only the empty view; false hides it and shows the list and the refresh layout.
     */
    private void setLoadingState(boolean isLoading) {
        linearLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        extendedListView.setVisibility(isLoading ? View.GONE: View.VISIBLE);
        refreshLayout.setVisibility(isLoading ? View.GONE: View.VISIBLE);
    }

    public static CarUseRecordPrivateCompleteFragment newInstance() {
        CarUseRecordPrivateCompleteFragment fragment = new CarUseRecordPrivateCompleteFragment();
        return fragment;
    }

    @Override
    public void onResult(Map<String, Object> map, Map<String, String> headers) {
        // Cleared before the isAdded check, so even a reply that is ignored stops reloads on later
        // visibility.
        needLoad = false;
        // getString and getActivity below need the fragment to be attached, so a reply that
        // arrives after detach is dropped.
        if (isAdded()) {
            //获取数据流
            Map<String ,String> modelMap = JsonUtils.toMap(map.get("model").toString());
            // If the model is missing, a map with an empty "list" entry takes its place so the
            // lookup below still finds the key.
            if(modelMap == null){
                modelMap = new HashMap<>();
                modelMap.put("list","");
            }
            List<OrderBean> datalist = JsonUtils.fromJson(modelMap.get("list").toString(), new TypeToken<List<OrderBean>>(){
            });
            if(datalist == null || datalist.size() == 0){
                // An empty page on load-more or refresh stops the spinners and shows a toast; a
                // refresh also drops the old rows. Only a first load or reload shows the empty view.
                if(loadType == 1 || loadType == 2){
                    if(loadType == 2 && list != null){
                        list.clear();
                        if(completeOrderAdapter != null){
                            completeOrderAdapter.notifyDataSetChanged();
                        }
                    }
                    refreshLayout.setLoading(false);
                    refreshLayout.setRefreshing(false);
                    showToast(getString(R.string.notdatemore));
                }else {
                    // On a first load or retry, a page with no rows shows the empty view with the
                    // retry button.
                    refreshLayout.setRefreshing(false);
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }else {
                // A first load or refresh replaces list with the new page; a load-more appends to
                // the existing rows.
                if(loadType == 0 || loadType == 2){
                    list = datalist;
                }else if(loadType == 1){
                    if(list != null){
                        list.addAll(list.size(), datalist);
                        // Pages hold 10 rows, so a short page is the last one; for example, offset
                        // 20 returning 4 rows stops load-more and shows the toast.
                        if(datalist.size() < 10){
                            refreshLayout.setLoading(false);
                            showToast(getString(R.string.notdatemore));
                        }
                    }
                }

                if(list != null && list.size() != 0){
                    // The header count check adds the header only once, even though this runs on
                    // every non-empty reply.
                    if(extendedListView.getHeaderViewsCount() == 0){
                        System.out.println("------------------");
                        View footerview = getActivity().getLayoutInflater().inflate(R.layout.header,extendedListView,false);
                        extendedListView.addHeaderView(footerview);
                    }
                    
                    // A new adapter is built and set on every reply. setSelection jumps to the
                    // first new row: 10 old plus 10 new rows gives 20 - 10 = 10, and a replace
                    // gives 0.
                    completeOrderAdapter = new CompleteOrderAdapter(getActivity(), list);
                    extendedListView.setAdapter(completeOrderAdapter);
                    extendedListView.setSelection(list.size() - datalist.size());
                }

                // Stops the spinner that matches the path that started the request.
                if(loadType == 0 || loadType == 2){
                    completeOrderAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                }else if(loadType == 1){
                    refreshLayout.setLoading(false);
                    completeOrderAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        //不要忘记将receiver在生命周期结束时注销
        unregisterReceiver();

        super.onDestroy();
    }

    @Override
    public void onLoad() {
        // 加载更多
        loadType = 1;
        // Moves to the next 10-row page: 0, then 10, then 20.
        offset = offset + 10;
        loadOrders(isGongwu);
    }

    /**
     * 下拉刷新
     */

    @Override
    public void onRefresh() {
        loadType = 2;
        offset = 0;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadOrders(isGongwu);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.loadagain:
                reloadOrders();
                break;
        }

    }

    /**
     * On the payment-success action, it looks up the order by the "id" extra, sets ispay to "1"
     * and redraws the list; ids not in list are ignored.
     */
    private class PaySuccessReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.d("ordertag", "action: " + action);
            if(action.equals("com.obvoto.careasy.zhifusuccess.action")){
                String orderId = intent.getStringExtra("id");
                int index = findOrderIndex(orderId, list);
                if(index != -1){
                    OrderBean orderBean = list.get(index);
                    if(orderBean != null){
                        orderBean.setIspay("1");
                        list.set(index, orderBean);
                        completeOrderAdapter.notifyDataSetChanged();

                    }
                }
            }

        }
    }
}
