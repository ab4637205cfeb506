/*
 * Shows the paged list of bids still in progress (isFinishBid=NO) with pull-to-refresh, load-more,
 * an empty view and a no-network view. It reuses one root view inflated in onCreate. Unlike the
 * finished list, it starts loading at creation: initList calls onRefresh before the listeners are
 * bound and before EventBus registration. Each successful response posts a WeiBaoBidCountEvent
 * with the response's "total" for the host's badge. The page is then merged into orderList as a
 * refresh (loadMode 2) or an append (loadMode 1). offset moves by 10 per page and is rolled back
 * when a load-more fails or finds no network.
 */
package com.obvoto.careasy.weibao.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;
import com.obvoto.careasy.weibao.adapter.WeiBaoBidAdapter;
import com.obvoto.careasy.weibao.bean.WeiBaoApplyOrderBean;
import com.obvoto.careasy.weibao.bean.WeiBaoBidCountEvent;
import com.obvoto.careasy.weibao.bean.WeiBaoBidFinishEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeiBaoBidingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener {

    private View headerView;
    private RefreshLayout refreshLayout;
    private ExtendedListView listView;
    private LinearLayout emptyView;
    private LinearLayout noNetworkView;
    private Button reloadButton;
    /**
     * Start index sent to the server; onLoadMore adds 10 and a failed or offline load-more takes
     * 10 back.
     */
    private int offset;
    /**
     * Shared with the adapter, so it is only changed in place.
     */
    private List<WeiBaoApplyOrderBean> orderList;
    private WeiBaoBidAdapter adapter;
    private View rootView;
    private boolean hasNetwork;
    /**
     * -1 before any load, 2 for a refresh, 1 for load-more; onResult and finishLoading branch on
     * it.
     */
    private int loadMode = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_driver_myorder_check_weibao, null);
        bindViews(rootView);
        initList();
        bindListeners();
        // Registered after the first request has started, so a sticky finish event delivered now
        // sends a second refresh at once.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveEvent(WeiBaoBidFinishEvent event) {
        reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reused root must leave its old container before it can be attached again, since a
        // View has only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * 加载所有的控件
     */
    private void bindViews(View view) {

        refreshLayout = (RefreshLayout) view.findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color
                .color_bule2, R.color.color_bule3);
        listView = (ExtendedListView) view.findViewById(R.id.elv_check);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        noNetworkView = (LinearLayout) view.findViewById(R.id.linearLayout3);
        reloadButton = (Button) view.findViewById(R.id.loadagainnet);
        headerView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_header_person, null);
    }


    /**
     * 初始化列表视图
     */
    private void initList() {
        orderList = new ArrayList<>();
        listView.addHeaderView(headerView, null, false);
        // Same layout as the finished list, but the adapter flag is false.
        adapter = new WeiBaoBidAdapter(getActivity(), orderList,false);
        listView.setAdapter(adapter);
        // 重新加载数据
        loadMode = 2;
        // Runs inside onCreate, so the first request starts when the fragment is created, not when
        // it becomes visible.
        onRefresh();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);

        refreshLayout.setOnLoadListener(this);
        // 无网络加载页面
        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        // 空记录加载页面
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });


    }

    private void reload() {
        loadMode = 2;
        offset = 0;
        // The Thread only wraps the Runnable: post runs run() on the main thread, so the spinner
        // appears after layout and the request is sent at once.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        requestOrders();
    }


    private void requestOrders() {

        // Re-checked on every request; without a network only the no-network view and the
        // indicator reset happen.
        hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
        if (hasNetwork) {
            showEmptyState(false);
            emptyView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);

            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("offset", "" + offset);
            paramsMap.put("isFinishBid", "NO");
            HttpRequestTask mHttpRequestTask = new HttpRequestTask(getActivity(), null);
            mHttpRequestTask.setRequestType(2);
            mHttpRequestTask.setResultCallback(this);
            mHttpRequestTask.execute(ApiConstants.WEIBAO_BID_ORDER_LIST_URL, paramsMap);

        } else {
            noNetworkView.setVisibility(View.VISIBLE);
            // Undoes onLoadMore's step so a retry asks for the same page, for example 20 back to
            // 10.
            if (loadMode == 1) {
                offset = offset - 10;
            }
            // Posted, so it runs after the spinner that reload posts.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    finishLoading();
                }
            });
        }

    }

    @Override
    public void onLoadMore() {
        loadMode = 1;
        offset = offset + 10; //偏移量
        requestOrders();
    }


    @Override
    public void onRefresh() {
        loadMode = 2;
        offset = 0;
        // Sets the spinner directly, unlike reload, which posts it.
        refreshLayout.setRefreshing(true);
        requestOrders();
    }

    @Override
    public void onResult(Map<String, Object> responseResult, Map<String, String> resultHint) {
        try {
            // Returns before touching views if the fragment is no longer attached when the
            // response arrives.
            if (!isAdded()) {
                return;
            }
            String result = (String) responseResult.get("result");
            String message = (String) responseResult.get("message");

            if (!"success".equals(result)) {
                //结果不成功,显示提示信息
                if (!TextUtils.isEmpty(message) && !TextUtils.equals("null", message)) {
                    DialogUtils.showMessage(getActivity(), message);
                }
                finishLoading();
                if (loadMode == 1) {
                    offset = offset - 10;
                }
                // A failed refresh always shows the empty view; a failed load-more only when no
                // rows are loaded.
                if (loadMode != 1 || orderList.isEmpty()) {
                    showEmptyState(true);
                }

            } else {
                //结果成功,解析数据
                String responseModel = (String) responseResult.get("model");

                // An empty model becomes an empty list, so it follows the no-data path and "total"
                // is missing.
                if (JsonUtils.isEmpty(responseModel)) {
                    responseModel = "{\"list\":[]}";
                }
                Map<String, Object> newsMap = JsonUtils.toMap(responseModel);
                String responseList = (String) newsMap.get("list");
                // The total is posted on every successful response before the list is parsed, so
                // the host's badge is updated even if parsing below throws.
                String bidCount = (String) newsMap.get("total");
                WeiBaoBidCountEvent event = new WeiBaoBidCountEvent();
                event.setBidCount(bidCount);
                EventBus.getDefault().post(event);
                List<WeiBaoApplyOrderBean> newLists = JsonUtils.fromJson(responseList,
                        new TypeToken<List<WeiBaoApplyOrderBean>>() {
                        });
                // Stops the pull spinner in either mode; finishLoading below also stops the
                // load-more indicator.
                refreshLayout.setRefreshing(false);
                // No rows: a refresh clears the list, while a load-more keeps its rows, shows a
                // toast and leaves offset advanced.
                if(newLists == null||newLists.size()==0){
                    if(loadMode == 2){
                        orderList.clear();
                        adapter.notifyDataSetChanged();
                    }else{
                        showToast(getString(R.string.no_data));
                    }
                }else{
                    if(loadMode == 2){
                        orderList.clear();
                        orderList.addAll(newLists);
                    }else if(loadMode ==1){
                        orderList.addAll(newLists);
                    }
                    adapter.notifyDataSetChanged();
                }

                if (orderList == null || orderList.size() == 0) {
                    showEmptyState(true);
                }

                finishLoading();
            }
        } catch (Exception e) {
            // Any exception shows a toast, stops the indicator and shows the empty view; offset is
            // not rolled back here.
            e.printStackTrace();
            showToast(getString(R.string.system_error));
            finishLoading();
            showEmptyState(true);
        }
    }



    private void showEmptyState(boolean show) {
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        // Unlike the finished list, the reload button is also toggled with the empty view.
        reloadButton.setVisibility(show?View.VISIBLE :View.GONE);
        listView.setVisibility(show ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Only the indicator for the current mode is stopped; with loadMode -1 neither is.
     */
    private void finishLoading() {
        if (loadMode == 2) {
            refreshLayout.setRefreshing(false);
        }
        if (loadMode == 1) {
            refreshLayout.setLoading(false);
        }
    }

}
