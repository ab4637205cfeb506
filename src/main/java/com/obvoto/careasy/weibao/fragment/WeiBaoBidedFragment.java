/*
 * Shows the paged list of finished bids (request flag isFinishBid=YES) in a list with
 * pull-to-refresh and load-more, plus an empty view and a no-network view. The root view is
 * inflated once in onCreate and handed out again by each onCreateView, so loaded rows survive when
 * the pager rebuilds the view. Creation sends no request: initList sets pendingLoad, and the first
 * load starts when setUserVisibleHint reports the page visible, or when a sticky
 * WeiBaoBidFinishEvent calls reload. Every load goes through requestOrders to HttpRequestTask, and
 * onResult merges the page into orderList by loadMode (2 replaces, 1 appends). offset steps by 10
 * per page.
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
import com.obvoto.careasy.weibao.bean.WeiBaoBidFinishEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeiBaoBidedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener {

    private View headerView;
    private RefreshLayout refreshLayout;
    private ExtendedListView listView;
    private LinearLayout emptyView;
    private LinearLayout noNetworkView;
    private Button reloadButton;
    /**
     * Start index sent to the server; onLoadMore advances it by 10 and a failed or offline
     * load-more takes it back by 10.
     */
    private int offset;
    /**
     * The same instance is given to the adapter, so it is changed in place and never replaced.
     */
    private List<WeiBaoApplyOrderBean> orderList;
    private WeiBaoBidAdapter adapter;
    private View rootView;
    private boolean hasNetwork;
    /**
     * -1 before any load, 2 for a refresh from offset 0, 1 for load-more; onResult and
     * finishLoading branch on it.
     */
    private int loadMode = -1;
    /**
     * True from initList until the first result arrives; while set, each time the page becomes
     * visible a refresh starts.
     */
    private boolean pendingLoad = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_driver_myorder_check_weibao, null);
        bindViews(rootView);
        initList();
        bindListeners();
        // Registered last so that the views and listeners exist if a sticky event already posted
        // calls reload during registration; it stays registered until onDestroy, even while the
        // view is off-screen.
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
        // A View can have only one parent, so the reused root is detached from its old container
        // before it is returned again.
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
        // The header is inflated on its own and added to the list in initList, not taken from
        // rootView.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_header_person, null);
        reloadButton = (Button) view.findViewById(R.id.loadagainnet);

    }


    /**
     * 初始化列表视图
     */
    private void initList() {
        pendingLoad = true;
        orderList = new ArrayList<>();
        loadMode = 2;
        // Added as a non-selectable row above the adapter's rows.
        listView.addHeaderView(headerView, null, false);
        // The adapter reads orderList directly; this list passes true where the in-progress list
        // passes false.
        adapter = new WeiBaoBidAdapter(getActivity(), orderList,true);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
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

    /**
     * Starts again from the first page. The Thread object only serves as a Runnable: post runs its
     * run() on the main thread and never starts it, so the spinner appears after layout while the
     * request is sent at once.
     */
    private void reload() {
        loadMode = 2;
        offset = 0;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        requestOrders();
    }


    private void requestOrders() {

        // Checked before every request; without a network nothing is sent and only the no-network
        // view and the spinner reset happen.
        hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());

        if (hasNetwork) {
            showEmptyState(false);
            emptyView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);

            Map<String, String> paramsMap = new HashMap<>();
            // Sent as text, for example "20" for the third page of 10.
            paramsMap.put("offset", "" + offset);
            paramsMap.put("isFinishBid", "YES");
            HttpRequestTask mHttpRequestTask = new HttpRequestTask(getActivity(), null);
            mHttpRequestTask.setRequestType(2);
            mHttpRequestTask.setResultCallback(this);
            mHttpRequestTask.execute(ApiConstants.WEIBAO_BID_ORDER_LIST_URL, paramsMap);

        } else {
            noNetworkView.setVisibility(View.VISIBLE);
            // Undoes the step from onLoadMore so the next attempt asks for the same page: 10
            // becomes 20 and goes back to 10.
            if (loadMode == 1) {
                offset = offset - 10;
            }
            // Posted, so it runs after the spinner that onRefresh and reload post.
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
        // For example, after the first page offset goes from 0 to 10.
        offset = offset + 10; //偏移量
        requestOrders();
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Refreshes on each visible hint until pendingLoad is cleared by a result; super is called
        // afterwards.
        if(isVisibleToUser&&pendingLoad){
            onRefresh();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onRefresh() {
        loadMode = 2;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        offset = 0;
        requestOrders();
    }

    @Override
    public void onResult(Map<String, Object> responseResult, Map<String, String> resultHint) {
        try {
            // The callback can arrive after the fragment is detached; returning here avoids
            // touching views or a null activity.
            if (!isAdded()) {
                return;
            }
            // Cleared by any result, success or failure, so later visibility changes no longer
            // start a load.
            pendingLoad=false;
            String result = (String) responseResult.get("result");
            String message = (String) responseResult.get("message");

            // A missing result also counts as failure, and a message of "null" text is not shown.
            if (!"success".equals(result)) {
                //结果不成功,显示提示信息
                if (!TextUtils.isEmpty(message) && !TextUtils.equals("null", message)) {
                    DialogUtils.showMessage(getActivity(), message);
                }
                finishLoading();
                if (loadMode == 1) {
                    offset = offset - 10;
                }
                // A failed refresh always shows the empty view, while a failed load-more does so
                // only when nothing is loaded, so loaded rows stay visible.
                if (loadMode != 1 || orderList.isEmpty()) {
                    showEmptyState(true);
                }

            } else {
                //结果成功,解析数据
                String responseModel = (String) responseResult.get("model");

                if (JsonUtils.isEmpty(responseModel)) {
                    // An empty model is treated as an empty list, so the no-data branch below
                    // handles it.
                    responseModel = "{\"list\":[]}";
                }
                Map<String, Object> newsMap = JsonUtils.toMap(responseModel);
                String responseList = (String) newsMap.get("list");
                List<WeiBaoApplyOrderBean> newLists = JsonUtils.fromJson(responseList,
                        new TypeToken<List<WeiBaoApplyOrderBean>>() {
                        });
                // No rows: a refresh clears the list, while a load-more keeps the rows, shows a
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

                // An empty list after merging shows the empty view in either mode.
                if (orderList == null || orderList.size() == 0) {
                    showEmptyState(true);
                }

                finishLoading();
            }
        } catch (Exception e) {
            // Any parse or cast error shows a toast, stops the indicator and shows the empty view;
            // offset is not rolled back here.
            e.printStackTrace();
            showToast(getString(R.string.system_error));
            finishLoading();
            showEmptyState(true);
        }
    }



    /**
     * The list area is hidden together with the empty view, so while empty the user cannot swipe;
     * reloading then goes through the click listeners on the empty and no-network views.
     */
    private void showEmptyState(boolean show) {
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        refreshLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        listView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Stops only the indicator for the current mode; with loadMode -1 neither is stopped.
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
