/*
 * Shows a pull-to-refresh, load-more list of history orders requested with an offset and no status
 * filter. lazyLoad looks up the views, attaches listeners and starts a refresh. Every request is
 * numbered, and onResult either replaces the shared orders list (loadMode 2) or extends it
 * (loadMode 1) before notifying the adapter built on that same list. Replies to superseded
 * requests are discarded, and the empty, network-error and list views are toggled to fit each
 * outcome.
 */
package com.obvoto.careasy.fragment.maintenance;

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
import com.obvoto.careasy.adapter.maintenance.StatusListAdapter;
import com.obvoto.careasy.bean.weibaobean.StatusBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaintenanceMyOrderAllFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener {


    private boolean hasNetwork;
    /**
     * -1 before lazyLoad and 0 during view setup. 2 means a refresh that replaces the rows, and 1
     * a load-more that appends them.
     */
    private int loadMode = -1;
    /**
     * 是否获得了数据
     */
    private boolean hasData = false;
    private RefreshLayout refreshLayout;
    private ExtendedListView listView;
    private View headerView;
    private LinearLayout emptyView;
    private LinearLayout networkErrorView;
    private Button reloadButton;
    private Button reloadNetButton;


    private View rootView;
    /**
     * Reset to 0 by refresh and reload and raised by 10 for each load-more. A failed load-more
     * takes the 10 back.
     */
    private int offset;
    /**
     * Every request increments it; a reply reaches onResult only if its number is still the
     * latest.
     */
    private int requestSeq;
    /**
     * The adapter holds this same instance from initData, so it is changed in place and then
     * followed by notifyDataSetChanged.
     */
    private List<StatusBean> orders;
    private StatusListAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_easy_maintenanceyanshou, null);
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        // Uses rootView, so onCreateView must already have run.
        hasData = true;
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        listView = (ExtendedListView) rootView.findViewById(R.id.elv_check);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        networkErrorView = (LinearLayout) rootView.findViewById(R.id.linearLayout3);
        reloadNetButton = (Button) rootView.findViewById(R.id.loadagainnet);
        headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        reloadButton = (Button) rootView.findViewById(R.id.loadagain);
        loadMode = 0;
        bindListeners();
        initData();
    }
    /**
     * 初始化数据
     */
    private void initData() {
        hasData = true;
        orders = new ArrayList<StatusBean>();
        //列表头部
        if (listView.getHeaderViewsCount() == 0) {
            // Reached only when no header exists, so calling initData again does not add a second
            // header.
            System.out.println("------------------");
            listView.addHeaderView(headerView);
        }
        adapter = new StatusListAdapter(getActivity(), orders);
        listView.setAdapter(adapter);
        Log.e("gac", "initData");
        // Mode 2 makes the first reply replace the rows instead of appending.
        loadMode = 2;
        onRefresh();
    }

    /**
     *绑定监听
     */
    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        reloadButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reloadData();
                    }
                }
        );
        reloadNetButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reloadData();
                    }
                }
        );
    }

    private void reloadData() {
        loadMode = 2;
        offset = 0;
        // post runs run() on the UI thread, and the Thread wrapper is never started. requestOrders
        // below executes immediately, before this posted call.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        requestOrders();
    }

    private void requestOrders() {
        hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
        if (hasNetwork) {
            showState(false);
            emptyView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            Map<String, String> valueMap = new HashMap<String, String>();
            // The only parameter sent, unlike the status-filtered list.
            valueMap.put("offset", offset + "");
            HttpRequestTask requestTask = new HttpRequestTask(getActivity(), null);
            requestTask.setRequestMode(2);
            Log.e("gac", "Request Message");
            // Example: two quick pulls send seq 1 and then seq 2. Reply 1 compares 1 with 2 and is
            // discarded, so only reply 2 reaches the list.
            final int seq = ++requestSeq;
            requestTask.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> response, Map<String, String> header) {
                    if (seq == requestSeq) {
                        MaintenanceMyOrderAllFragment.this.onResult(response, header);
                    } else if (loadMode != 1) {
                        refreshLayout.setLoading(false);
                    }
                }
            });
            requestTask.execute(ApiConstants.BASE_URL + ApiConstants.HISTORY_ORDER_URL, valueMap);
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
            if (loadMode == 1) {
                // Takes back the step made in onLoadMore, e.g. 30 back to 20, so the next
                // load-more requests that page again.
                offset -= 10;
            }
            // Posted so it runs after the setRefreshing(true) that reloadData has queued, keeping
            // the spinner from restarting after it stops.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    finishRefreshLoading();
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        loadMode = 1;
        // Raised before requesting, so the server receives the next page's offset.
        offset += 10;
        requestOrders();
    }

    @Override
    public void onRefresh() {
        /*
         * offset 为0
         */
        loadMode = 2;
        offset = 0;
        // The spinner and the request both run in this posted call, on a later pass of the UI
        // thread.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                requestOrders();
            }
        }));
    }

    @Override
    public void onResult(Map<String, Object> rstMap, Map<String, String> headMap) {
        if (isAdded()) {
            // "result" must be a String; any value other than "success" shows the server "message"
            // and the empty state, unless a load-more failed with rows shown.
            if (((String) rstMap.get("result")).equals("success")) {
                Map<String, Object> map = JsonUtils.jsonToMap(rstMap.get("model").toString());
                String beanString = map.get("historyOrderList").toString();
                TypeToken<List<StatusBean>> listType = new TypeToken<List<StatusBean>>() {
                };
                List<StatusBean> beanList = JsonUtils.fromJson(beanString, listType);
                refreshLayout.setRefreshing(false);
                if (beanList != null && beanList.size() != 0) {
                    // Refresh swaps in the new rows and load-more appends them; modes 0 and -1
                    // change nothing.
                    if (loadMode == 2) {
                        orders.clear();
                        orders.addAll(beanList);
                    } else if (loadMode == 1) {
                        orders.addAll(beanList);
                    }
                    adapter.notifyDataSetChanged();
                } else {//返回数据为空
                    // An empty refresh removes the old rows, while an empty load-more keeps them
                    // and shows the no_data message.
                    if (loadMode == 2) {
                        orders.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        showMessage(getString(R.string.no_data));
                    }
                }
                // An empty list switches the screen to the empty view.
                if (orders == null || orders.size() == 0) {
                    showState(true);
                    hasData = false;
                }
                finishRefreshLoading();
            } else {
                DialogUtils.showDialog(getActivity(), rstMap.get("message").toString());
                // Same rollback as the no-network path, so a retry fetches the same page.
                if (loadMode == 1) {
                    offset -= 10;
                }
                finishRefreshLoading();
                if (loadMode != 1 || orders.isEmpty()) {
                    showState(true);
                }
            }
        }
    }
    /**
     * true leaves only the empty view visible; false shows the list and the refresh layout.
     * networkErrorView is handled in requestOrders.
     */
    private void showState(boolean b) {
        emptyView.setVisibility(b ? View.VISIBLE : View.GONE);
        listView.setVisibility(b ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    private void finishRefreshLoading() {
        // Stops only the indicator tied to the current mode; nothing stops in modes 0 and -1.
        if (loadMode == 2)
            refreshLayout.setRefreshing(false);
        if (loadMode == 1)
            refreshLayout.setLoading(false);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
