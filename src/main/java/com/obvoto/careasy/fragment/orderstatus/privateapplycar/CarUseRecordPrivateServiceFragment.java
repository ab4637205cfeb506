/*
 * Shows a paged list of orders with status "4", with pull-to-refresh, load-more and a retry
 * button. Each path sets loadType and offset and then calls loadOrders, which sends offset, status
 * and isgongwu through HttpRequestTask. onResult acts on loadType: it replaces list when loadType
 * is 0 or 2, appends to it when loadType is 1, then builds a new adapter. Becoming visible calls
 * refreshOrders, which runs in onCreateView instead when the views are not yet built. The retry
 * button calls reloadOrders.
 */
package com.obvoto.careasy.fragment.orderstatus.privateapplycar;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.orderstatus.ServiceOrderAdapter;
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
 * 带有刷新功能的订单列表
 */
public class CarUseRecordPrivateServiceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener {

    //定义控件变量
    private RefreshLayout refreshLayout;
    private ExtendedListView listView;
    private ServiceOrderAdapter serviceOrderAdapter;
    private LinearLayout linearLayout;
    private Button button;

    /**
     * Advances by 10 for each load-more and is reset to 0 for the first page.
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
     * Cleared by the first reply so later visibility does not refetch; intView sets it to true
     * again.
     */
    private boolean needLoad = true;
    /**
     * Records that the fragment became visible before its views existed.
     */
    private boolean isNeedLoad = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_rent_main_myorder, container, false);
        intView(view);
        intListener();
        if (isNeedLoad) {
            refreshOrders();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // refreshLayout is null until onCreateView, so the load is deferred through
            // isNeedLoad.
            if (null != refreshLayout) {
                if (needLoad) {
                    refreshOrders();
                }
            } else {
                //refreshLayout 还没初始化
                isNeedLoad = true;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void intView(View view) {
        needLoad = true;

        //自定义下拉刷新控件
        refreshLayout = (RefreshLayout) view.findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2,
                R.color.color_bule, R.color.color_bule2,
                R.color.color_bule3);

        listView = (ExtendedListView) view.findViewById(R.id.elv_check);
        linearLayout = (LinearLayout) view.findViewById(R.id.empty_view);
        button = (Button) view.findViewById(R.id.loadagain);
        // Makes the first reply replace list.
        loadType = 0;
    }

    private void intListener() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        button.setOnClickListener(this);
    }

    /**
     * Retry path: it sets loadType 0 and offset 0 but keeps the shown rows until the reply
     * replaces them.
     */
    private void reloadOrders() {
        loadType = 0;
        offset = 0;
        // post runs the Runnable on the UI thread after attachment; only run() is called, so no
        // new thread starts.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));

        loadOrders(isGongwu);
    }

    /**
     * Clears the rows and fetches the first page with whatever loadType was last set, which is 0
     * right after intView.
     */
    private void refreshOrders() {
        offset = 0;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        //让数据为空
        if (list != null) {
            // The adapter holds this same list object, so notifying right away blanks the screen
            // while the request is pending.
            list.clear();

            if (serviceOrderAdapter != null) {
                serviceOrderAdapter.notifyDataSetChanged();
            }
        }

        loadOrders(isGongwu);
    }

    private void loadOrders(String type) {

        // "1" requests business orders; anything else requests private orders.
        if (type.equals("1")) {
            System.out.println("请求类型公务");
        } else {
            System.out.println("请求类型私务");
        }
        setLoadingState(false);
        linearLayout.setVisibility(View.GONE);
        Map<String, String> map = new HashMap<String, String>();
        map.put("offset", offset + "");
        // Status "4" is fixed for this tab.
        map.put("status", "4");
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
        listView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    public static CarUseRecordPrivateServiceFragment newInstance() {
        CarUseRecordPrivateServiceFragment fragment = new CarUseRecordPrivateServiceFragment();
        return fragment;
    }

    @Override
    public void onResult(Map<String, Object> map, Map<String, String> headers) {
        // Set before the isAdded check, so a reply that is dropped still stops reloads on later
        // visibility.
        needLoad = false;
        // getString and getActivity below need the fragment to be attached.
        if (isAdded()) {
            //获取数据流
            Map<String, String> modelMap = JsonUtils.toMap(map.get("model").toString());
            // If the model is missing, a map with an empty "list" entry takes its place so the
            // lookup below still finds the key.
            if (modelMap == null) {
                modelMap = new HashMap<>();
                modelMap.put("list", "");
            }
            List<OrderBean> datalist = JsonUtils.fromJson(modelMap.get("list").toString(), new TypeToken<List<OrderBean>>() {
            });

            if (datalist == null || datalist.size() == 0) {

                // On load-more or refresh, an empty page stops both spinners and shows a toast,
                // and a refresh also clears the old rows; a first load or retry shows the empty
                // view instead.
                if (loadType == 1 || loadType == 2) {
                    if (loadType == 2 && list != null) {
                        list.clear();
                        if (serviceOrderAdapter != null) {
                            serviceOrderAdapter.notifyDataSetChanged();
                        }
                    }
                    refreshLayout.setLoading(false);
                    refreshLayout.setRefreshing(false);
                    showToast(getString(R.string.notdatemore));
                } else {
                    refreshLayout.setRefreshing(false);
                    linearLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (loadType == 0 || loadType == 2) {
                    list = datalist;
                } else if (loadType == 1) {
                    if (list != null) {
                        list.addAll(list.size(), datalist);
                        // Pages hold 10 rows, so a shorter page is the last; for example, 7 rows
                        // at offset 30 stops load-more.
                        if (datalist.size() < 10) {
                            refreshLayout.setLoading(false);
                            showToast(getString(R.string.notdatemore));
                        }
                    }
                }

                if (list != null && list.size() != 0) {
                    // Adds the header only once across replies.
                    if (listView.getHeaderViewsCount() == 0) {
                        System.out.println("------------------");
                        View footerview = getActivity().getLayoutInflater().inflate(R.layout.header, listView, false);
                        listView.addHeaderView(footerview);
                    }
                    // A new adapter is built on each reply. setSelection jumps to the first new
                    // row: 20 old plus 10 new rows selects 30 - 10 = 20.
                    serviceOrderAdapter = new ServiceOrderAdapter(getActivity(), list);
                    listView.setAdapter(serviceOrderAdapter);
                    listView.setSelection(list.size() - datalist.size());
                }

                // Stops the spinner that matches the path that started the request.
                if (loadType == 0 || loadType == 2) {
                    serviceOrderAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                } else if (loadType == 1) {
                    refreshLayout.setLoading(false);
                    serviceOrderAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onLoad() {
        loadType = 1;
        // Next 10-row page: 0, then 10, then 20.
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
        switch (v.getId()) {
            case R.id.loadagain:
                reloadOrders();
                break;
        }
    }
}
