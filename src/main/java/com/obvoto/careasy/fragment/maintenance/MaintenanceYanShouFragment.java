/*
 * Shows a paged list of YanShouBean records from the YAN_SHOU_LIST_URL endpoint, requested with
 * status 4, with pull-to-refresh, load-more, an empty view and a no-network view. Views are looked
 * up in lazyLoad rather than onCreateView, and initData then builds the adapter and starts the
 * first refresh. Every path into requestData first sets loadType and offset, and onResult and
 * stopRefreshing read both to decide whether rows are replaced or appended and which spinner
 * stops. A receiver registered once per instance reloads the list when its broadcast arrives.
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
import com.obvoto.careasy.adapter.maintenance.YanShouAdapter;
import com.obvoto.careasy.bean.weibaobean.YanShouBean;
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

public class MaintenanceYanShouFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener {

    private View headerView;
    private RefreshLayout refreshLayout;
    private ExtendedListView listView;
    private LinearLayout emptyView, networkErrorView;
    private Button reloadButton, reloadNetButton;
    /**
     * 2 means refresh from the top and 1 means load-more; stays -1 until lazyLoad and 0 briefly
     * after, and stopRefreshing then does nothing.
     */
    private int loadType = -1;
    private boolean hasData = false, hasNetwork;
    /**
     * Sent as a string with each request; steps of 10 forward on load-more, rolled back on a
     * failed load-more, and 0 on refresh.
     */
    private int offset;
    /**
     * Each request captures the next value; only the reply whose value still matches is applied,
     * so a slower superseded reply cannot overwrite newer rows.
     */
    private int requestSeq;
    private List<YanShouBean> dataList;
    private YanShouAdapter adapter;
    private View rootView;
    private YanShouFinishReceiver receiver;

    public static MaintenanceYanShouFragment newInstance() {
        MaintenanceYanShouFragment fragment = new MaintenanceYanShouFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_easy_maintenanceyanshou, null);
        // The receiver field survives view recreation, which keeps the activity from holding two
        // registrations for one fragment.
        if (receiver == null) {
            registerYanShouReceiver();
        }
        return rootView;
    }

    private void registerYanShouReceiver() {

        IntentFilter filter = new IntentFilter();

        filter.addAction("com.zkml.careasyapp.yanshoufinish");

        receiver = new YanShouFinishReceiver();

        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    protected void lazyLoad() {
        hasData = true;
        refreshLayout = (RefreshLayout)rootView.findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        listView = (ExtendedListView)rootView.findViewById(R.id.elv_check);
        emptyView = (LinearLayout)rootView.findViewById(R.id.empty_view);
        networkErrorView = (LinearLayout)rootView.findViewById(R.id.linearLayout3);
        reloadNetButton = (Button)rootView.findViewById(R.id.loadagainnet);
        headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        reloadButton = (Button)rootView.findViewById(R.id.loadagain);
        loadType = 0;
        setListeners();
        initData();
        System.out.println("hbhbhbhbhbhbhbhb00000000000");
    }

    private void initData() {
        hasData = true;
        // The same list object is handed to the adapter below; onResult must only mutate it and
        // then notify the adapter.
        dataList = new ArrayList<>();
        if (listView.getHeaderViewsCount() == 0) {
            System.out.println("------------------");
            listView.addHeaderView(headerView);
        }
        // The adapter keeps dataList itself, so onResult edits that list in place and calls
        // notifyDataSetChanged instead of assigning a new list.
        adapter = new YanShouAdapter(getActivity(), dataList,false);
        listView.setAdapter(adapter);
        Log.e("gac","initData");
        loadType = 2;
        onRefresh();
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startRefresh();
            }
        });
        reloadNetButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startRefresh();
            }
        });
    }

    /**
     * Reload-button path: it posts the spinner but calls requestData right away, while onRefresh
     * posts both steps.
     */
    private void startRefresh() {
        loadType = 2;
        offset = 0;
        refreshLayout.post(new Thread(new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        requestData();
    }

    private void requestData() {
        hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
        if(hasNetwork){
            // Undoes any empty state an earlier reply set, so the list and refresh layout are
            // visible while loading.
            showEmptyState(false);
            emptyView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("offset", offset+"");
            paramsMap.put("status", "4");

            HttpRequestTask signTask = new HttpRequestTask(getActivity(),null);
            signTask.setRequestType(2);
            Log.e("gac", "Request Message");
            // Example: after a refresh takes seq 3 and a pull takes seq 4, reply 3 finds
            // requestSeq at 4 and is skipped, so reply 4 alone is applied.
            final int seq = ++requestSeq;
            signTask.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> response, Map<String, String> header) {
                    if (seq == requestSeq) {
                        MaintenanceYanShouFragment.this.onResult(response, header);
                    } else if (loadType != 1) {
                        refreshLayout.setLoading(false);
                    }
                }
            });
            signTask.execute(ApiConstants.BASE_URL + ApiConstants.YAN_SHOU_LIST_URL, paramsMap);
        }else {
            networkErrorView.setVisibility(View.VISIBLE);
            // Posting keeps this after the setRefreshing(true) that startRefresh has already
            // queued, so the spinner ends up stopped.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    stopRefreshing();
                }
            });
            if (loadType == 1) {
                // Restores the offset raised in onLoadMore, since no page was fetched.
                offset = offset - 10;
            }
        }

    }

    @Override
    public void onLoadMore() {
        loadType = 1;
        offset = offset + 10;
        requestData();
    }

    @Override
    public void onRefresh() {
        loadType = 2;
        offset = 0;
        // Both steps run later on the UI thread and use views bound in lazyLoad, so this must not
        // run before lazyLoad.
        refreshLayout.post(new Thread(new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(true);
                requestData();
            }
        }));
    }

    @Override
    public void onResult(Map<String, Object> response,
                           Map<String, String> responseHeaders) {
        // Replies reaching a detached fragment are dropped, since the dialog, toast and string
        // lookup need its activity.
        if (isAdded()) {
            // A result other than "success" shows the server message and the empty state (unless a
            // load-more failed with rows shown) without touching dataList.
            if (!((String) response.get("result")).equals("success")) {
                DialogUtils.showMessage(getActivity(), response.get("message")
                        .toString());
                if (loadType == 1) {
                    // A failed load-more gives back its 10-row step, so the same page is asked for
                    // again.
                    offset = offset - 10;
                }
                stopRefreshing();
                if (loadType != 1 || dataList.isEmpty()) {
                    showEmptyState(true);
                }
                return;
            }
            // The reply's model string is parsed into a map, and its AcceptanceList entry is
            // parsed into YanShouBean objects.
            Map<String, Object> modelMap = JsonUtils.parseObject(response.get(
                    "model").toString());
            List<YanShouBean> applyInfoList = (List<YanShouBean>) JsonUtils
                    .parseList(
                            modelMap.get("AcceptanceList").toString(),
                            new TypeToken<List<YanShouBean>>() {
                            });
            refreshLayout.setRefreshing(false);
            // No rows: a refresh empties the list, while a load-more leaves the rows and the
            // raised offset and only shows a toast.
            if (applyInfoList == null || applyInfoList.size() == 0) {
                if (loadType == 2) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(getString(R.string.no_data));
                }
            } else {
                if (loadType == 2) {
                    dataList.clear();
                    dataList.addAll(applyInfoList);
                } else if (loadType == 1) {
                    dataList.addAll(applyInfoList);
                }
                adapter.notifyDataSetChanged();
            }
            // Reached by an empty refresh or by an earlier failure before any rows arrived; the
            // list stays hidden until the next requestData.
            if (dataList == null || dataList.size() == 0) {
                showEmptyState(true);
                hasData = false;
            }
            stopRefreshing();
        }

    }

    /**
     * Hiding the refresh layout also removes the pull gesture, so after an empty result only the
     * reload buttons start a new request.
     */
    private void showEmptyState(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Picks the indicator from loadType; with 0 or -1 neither is stopped.
     */
    private void stopRefreshing() {
        if (loadType == 2) {
            refreshLayout.setRefreshing(false);
        }
        if (loadType == 1) {
            refreshLayout.setLoading(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    private class YanShouFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check skips broadcasts that come before lazyLoad has bound refreshLayout,
            // which onRefresh uses at once.
            if (refreshLayout != null && intent.getAction().equals("com.zkml.careasyapp.yanshoufinish")) {
                onRefresh();
            }
        }
    }
}
