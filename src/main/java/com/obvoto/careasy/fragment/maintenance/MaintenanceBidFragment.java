/*
 * Shows a paged list of bids fetched from the server, with pull-to-refresh, load-more and a reload
 * path. onCreateView only inflates the layout and registers a broadcast receiver. The BaseFragment
 * hook lazyLoad binds the views and listeners, and initData attaches the adapter and starts a
 * refresh. Refresh (loadMode 2, offset 0) and load-more (loadMode 1, offset raised by 10) both go
 * through requestBidList, which tags each request with requestSeq so that only the newest response
 * reaches onResult. onResult then replaces or appends bidList according to the loadMode current at
 * that moment, and it stops the matching indicator.
 */
package com.obvoto.careasy.fragment.maintenance;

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
import com.obvoto.careasy.adapter.maintenance.BidListAdapter;
import com.obvoto.careasy.bean.weibaobean.BidBean;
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

/**
 * 投标页面
 *
 */
public class MaintenanceBidFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HttpRequestTask.ResultCallback,
        RefreshLayout.OnLoadListener {
    private RefreshLayout refreshLayout;
    private ExtendedListView listView;
    private LinearLayout emptyView;
    private LinearLayout errorLayout;
    private Button reloadButton;
    private Button reloadNetButton;
    private int loadMode = -1;// 刷新标记量 0-首次进入加载 1-上拉加载 2-下拉刷新
    /**
     * Reset to 0 by each refresh, raised by 10 for each load-more, and lowered by 10 again when
     * that load-more fails; two successful load-mores leave it at 20.
     */
    private int offset;// 加载更多偏移量
    /**
     * Incremented once per sent request; a response is handled only if the number captured at send
     * time still equals this value.
     */
    private int requestSeq;
    private boolean networkAvailable;
    private List<BidBean> bidList;
    private BidListAdapter adapter;
    private View rootView;
    private View headerView;
    private BidFinishReceiver bidFinishReceiver;// 接收投标完成广播，用于重新刷新列表

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_easy_maintenanceyanshou, null);
        // The null check stops a second registration when the view is recreated on the same
        // fragment instance.
        if (bidFinishReceiver == null) {
            registerBidFinishReceiver();
        }
        return rootView;
    }

    private void registerBidFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zkml.careasyapp.bidfinish");
        bidFinishReceiver = new BidFinishReceiver();
        getActivity().registerReceiver(bidFinishReceiver, intentFilter);
    }

    private boolean dataLoaded = false;

    /**
     * All views are looked up here, so refresh, load-more and the broadcast handler all need
     * lazyLoad to have run first.
     */
    @Override
    protected void lazyLoad() {
        dataLoaded = true;
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        listView = (ExtendedListView) rootView.findViewById(R.id.elv_check);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout3);
        reloadNetButton = (Button) rootView.findViewById(R.id.loadagainnet);
        headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        reloadButton = (Button) rootView.findViewById(R.id.loadagain);
        loadMode = 0;// 初始加载
        bindListeners();
        initData();
    }

    // 初始化数据
    private void initData() {
        dataLoaded = true;
        bidList = new ArrayList<>();
        // The header is added only when the list has none, so a repeated initData does not stack a
        // second header.
        if (listView.getHeaderViewsCount() == 0) {
            System.out.println("------------------");
            listView.addHeaderView(headerView);
        }
        // The adapter holds this same bidList, so onResult changes it in place and calls
        // notifyDataSetChanged; assigning a new list would leave the adapter on the old one.
        adapter = new BidListAdapter(getActivity(), bidList);
        listView.setAdapter(adapter);
        Log.e("gac", "initData");
        loadMode = 2;
        // The first load runs as a refresh: offset 0, and the list is replaced when the response
        // arrives.
        onRefresh();
    }

    // 绑定下拉刷新监听器等
    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReload();
            }
        });
        reloadNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReload();
            }
        });
    }

    // 重新刷新
    private void startReload() {
        loadMode = 2;
        offset = 0;
        // The Thread is used only as a Runnable and is never started, so run executes on the UI
        // thread. Unlike onRefresh, the request below is sent at once, not from inside the posted
        // block.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        requestBidList();  // request
    }

    private void requestBidList() {
        networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        if (networkAvailable) {
            showEmptyView(false);
            emptyView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            Map<String, String> params = new HashMap<>();
            params.put("offset", "" + offset);
            HttpRequestTask getBidListTask = new HttpRequestTask(getActivity(), null);
            getBidListTask.setRequestType(2);
            Log.e("gac", "Request Message");
            // Example: a refresh sends seq 3, then a load-more sends seq 4; when the seq-3
            // response arrives, requestSeq is 4, so it is not passed on.
            final int seq = ++requestSeq;
            getBidListTask.setResultCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> response, Map<String, String> header) {
                    if (seq == requestSeq) {
                        MaintenanceBidFragment.this.onResult(response, header);
                    } else if (loadMode != 1) {
                        refreshLayout.setLoading(false);
                    }
                }
            });
            getBidListTask.execute(ApiConstants.SERVER_URL + ApiConstants.BID_APPLY_LIST_URL, params);
        } else {
            // Without network, no request is sent, the error layout is shown and the indicator is
            // stopped.
            errorLayout.setVisibility(View.VISIBLE);
            // Undoes the step taken in onLoadMore, so a retry asks for the same page again.
            if (loadMode == 1) {
                offset -= 10;
            }
            // Posting queues the stop after a setRefreshing(true) that startReload has already
            // posted, so the spinner does not come back on after being stopped.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    stopRefreshOrLoad();
                }
            });
        }
    }

    // 上拉加载数据
    @Override
    public void onLoadMore() {
        loadMode = 1;
        offset += 10;
        requestBidList();
    }

    // 刷新列表
    @Override
    public void onRefresh() {
        loadMode = 2;
        offset = 0;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                requestBidList();
            }
        }));
    }

    // 列表数据返回
    @Override
    public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
        // The response may arrive after the fragment has been detached, when getActivity and
        // getString are not usable.
        if (isAdded()) {
            String resultCode = (String) resultMap.get("result");
            if (!resultCode.equals("success")) {// 请求失败
                DialogUtils.showMessage(getActivity(), resultMap.get("message").toString());
                if (loadMode == 1) {
                    offset -= 10;
                }
                stopRefreshOrLoad();
                // A failed refresh, or a failed load-more with nothing listed, shows the empty
                // view; a failed load-more keeps the items already listed.
                if (loadMode != 1 || bidList.isEmpty()) {
                    showEmptyView(true);
                }
            } else {
                // The bid list is nested inside the response: model, then bidApplyList, then
                // parsed as a list of BidBean.
                Map<String, Object> modelObject = JsonUtils.toMap(resultMap.get("model").toString());
                String bidApplyList = modelObject.get("bidApplyList").toString();
                List<BidBean> backData = JsonUtils.fromJson(bidApplyList, new TypeToken<List<BidBean>>() {
                });
                refreshLayout.setRefreshing(false);
                // An empty page clears the list on refresh but only shows the no_data message on
                // load-more, so the items already listed stay.
                if (backData == null || backData.size() == 0) {
                    if (loadMode == 2) {// 刷新，清空数据
                        bidList.clear();
                        adapter.notifyDataSetChanged();
                    } else {// 加载完成
                        showMessage(getString(R.string.no_data));
                    }
                } else {
                    if (loadMode == 2) {
                        bidList.clear();
                        bidList.addAll(backData);
                    } else if (loadMode == 1) {
                        bidList.addAll(backData);
                    }
                    adapter.notifyDataSetChanged();
                }
                if (bidList == null || bidList.size() == 0) {
                    showEmptyView(true);
                    dataLoaded = false;
                }
                stopRefreshOrLoad();
            }
        }
    }

    // 显示空页面
    private void showEmptyView(boolean showEmpty){
        // While the empty view is shown, the swipe layout is hidden too, so only the reload
        // buttons or the broadcast can start another request.
        emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        listView.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
    }

    // 停止刷新或加载
    private void stopRefreshOrLoad() {
        // Only the indicator of the current mode is stopped; mode 0 stops neither.
        if (loadMode == 2)
            refreshLayout.setRefreshing(false);
        if (loadMode == 1)
            refreshLayout.setLoading(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity that registered the receiver in onCreateView.
        getActivity().unregisterReceiver(bidFinishReceiver);
    }

    // 接收到广播后，刷新列表
    private class BidFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zkml.careasyapp.bidfinish")) {
                onRefresh();
            }
        }
    }
}
