/*
 * Shows a paged list of orders with status "3", with pull-to-refresh, load-more and a retry
 * button. Each path sets loadType and offset and then calls loadOrders, which posts offset, status
 * and isgongwu through HttpRequestTask. onResult replaces list when loadType is 0 or 2 and appends
 * to it when loadType is 1, then rebuilds the adapter. Becoming visible triggers reloadOrders, or
 * defers it to onCreateView through isNeedLoad if the views are not built yet. The adapter can
 * switch the screen to the empty view through a visibility listener.
 */
package com.obvoto.careasy.fragment.orderstatus.privateapplycar;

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
import com.obvoto.careasy.adapter.orderstatus.PaiCarOrderAdapter;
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
 * 已派车订单
 */
public class CarUseRecordPrivatePaiCarFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener{

    //定义控件变量
    private RefreshLayout refreshLayout;
    private ExtendedListView extendedListView;
    private PaiCarOrderAdapter paiCarOrderAdapter;
    private LinearLayout linearLayout;
    private Button button;

    /**
     * Advances by 10 for each load-more; it is set to 0 by intView, refreshOrders and onRefresh.
     */
    private int offset; //获取数据的起始位置
    /**
     * Rows shared with the adapter: replaced on a load or refresh, appended on load-more.
     */
    private List<OrderBean> list;
    /**
     * 0 is a first load or retry, 1 is load-more and 2 is pull refresh; onResult branches on it.
     */
    private int loadType = -1;
    private String isGongwu = ApiConstants.DEFAULT_ISGONGWU;


    /**
     * Cleared by the first reply, so becoming visible again does not refetch until intView sets it
     * back to true.
     */
    private boolean needLoad = true;
    /**
     * Set when the fragment becomes visible before refreshLayout exists, so onCreateView performs
     * the load.
     */
    private boolean isNeedLoad = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_rent_main_myorder, container, false);
        intView(view);
        intListener();
        if(isNeedLoad){
            // Handles the load that was deferred from setUserVisibleHint.
            reloadOrders();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (null != refreshLayout) {
                if (needLoad) {
                    reloadOrders();
                }
            } else {
                //refreshLayout 还没初始化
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
        // Makes the first reply a full replace; together with offset 0 this is the state
        // reloadOrders relies on.
        loadType = 0;
        offset = 0;
    }

    private void intListener(){
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        button.setOnClickListener(this);
    }

    /**
     * Used on visibility. It empties the shown rows and fetches with the current loadType and
     * offset, which are 0 and 0 right after intView.
     */
    private void reloadOrders() {
        // post runs the Runnable on the UI thread after attachment; only run() is called, so no
        // new thread starts.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));

        //让数据为空
        if(list != null){
            list.clear();

            if (paiCarOrderAdapter != null){
                paiCarOrderAdapter.notifyDataSetChanged();
            }
        }

        loadOrders(isGongwu);
    }

    //从第一页重新加载数据
    private void refreshOrders(){
        //设置加载方法是顶部刷新0
        loadType = 0;
        offset = 0;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        loadOrders(isGongwu);
    }

    private void loadOrders(String type) {

        // "1" requests business orders; anything else requests private orders.
        if(type.equals("1")){
            System.out.println("请求类型公务");
        }else {
            System.out.println("请求类型私务");
        }

        setLoadingState(false);
        linearLayout.setVisibility(View.GONE);
        Map<String, String> map = new HashMap<String, String>();
        map.put("offset", offset+"");
        // Status "3" is fixed for this tab.
        map.put("status", "3");
        map.put("isgongwu", type);

        HttpRequestTask task = new HttpRequestTask(getActivity(), null);
        task.setRequestMode(2);
        task.setCallback(this);
        task.execute(ApiConstants.ORDER_LIST_URL, map);
    }

    /**
     * true shows only the empty view; false shows the list and the refresh layout.
     */
    private void setLoadingState(boolean isLoading) {
        linearLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        extendedListView.setVisibility(isLoading ? View.GONE: View.VISIBLE);
        refreshLayout.setVisibility(isLoading ? View.GONE: View.VISIBLE);
    }

    public static CarUseRecordPrivatePaiCarFragment newInstance() {
        CarUseRecordPrivatePaiCarFragment fragment = new CarUseRecordPrivatePaiCarFragment();
        return fragment;
    }

    @Override
    public void onResult(Map<String, Object> map, Map<String, String> headers) {
        // Set before the isAdded check, so a reply that is dropped still counts as loaded.
        needLoad = false;
        // The code below calls getString and getActivity, which need the fragment to be attached.
        if (isAdded()) {
            //获取数据流
            Map<String ,String> modelMap = JsonUtils.toMap(map.get("model").toString());
            Log.d("ordertag", "modelMap: " + modelMap);
            // If the model is missing, a map with an empty "list" entry takes its place so the key
            // lookup below does not fail.
            if(modelMap == null){
                modelMap = new HashMap<>();
                modelMap.put("list","");
            }
            List<OrderBean> datalist = JsonUtils.fromJson(modelMap.get("list").toString(), new TypeToken<List<OrderBean>>(){});

            if(datalist == null || datalist.size() == 0){
                // On load-more or refresh, an empty page stops both spinners and shows a toast,
                // and a refresh also clears the old rows; a first load shows the empty view
                // instead.
                if(loadType == 1 || loadType == 2){
                    if(loadType == 2 && list != null){
                        list.clear();
                        if(paiCarOrderAdapter != null){
                            paiCarOrderAdapter.notifyDataSetChanged();
                        }
                    }
                    refreshLayout.setLoading(false);
                    refreshLayout.setRefreshing(false);
                    showToast(getString(R.string.notdatemore));
                }else {
                    refreshLayout.setRefreshing(false);
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }else {
                if(loadType == 0 || loadType == 2){
                    list = datalist;
                }else if(loadType == 1){
                    if(list != null){
                        list.addAll(list.size(), datalist);
                        // Pages are 10 rows, so fewer means the end; for example, 3 rows at offset
                        // 10 stops load-more.
                        if(datalist.size() < 10){
                            refreshLayout.setLoading(false);
                            showToast(getString(R.string.notdatemore));
                        }
                    }
                }

                if(list != null && list.size() != 0){
                    // The header is added only when none exists, so repeated replies do not stack
                    // headers.
                    if(extendedListView.getHeaderViewsCount() == 0){
                        System.out.println("------------------");
                        View footerview = getActivity().getLayoutInflater().inflate(R.layout.header,extendedListView,false);
                        extendedListView.addHeaderView(footerview);
                    }
                    paiCarOrderAdapter = new PaiCarOrderAdapter(getActivity(), list);
                    // When the adapter reports true, only the empty view shows; false restores the
                    // list.
                    paiCarOrderAdapter.setVisibilityListener(new PaiCarOrderAdapter.VisibilityListener() {
                        @Override
                        public void onVisibilityChanged(boolean isGone2) {
                            setLoadingState(isGone2);
                        }
                    });
                    extendedListView.setAdapter(paiCarOrderAdapter);
                    // Scrolls to the first new row: 10 old plus 5 new rows selects 15 - 5 = 10,
                    // and a replace selects 0.
                    extendedListView.setSelection(list.size() - datalist.size());
                }

                // Closes the spinner that matches the path that started the request.
                if(loadType == 0 || loadType == 2){
                    paiCarOrderAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                }else if(loadType == 1){
                    refreshLayout.setLoading(false);
                    paiCarOrderAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onLoad() {
        loadType = 1;
        // Next page: offset goes 0, 10, 20 with each load-more.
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
        switch(v.getId()){
            case R.id.loadagain:
                refreshOrders();
                break;
        }
    }
}
