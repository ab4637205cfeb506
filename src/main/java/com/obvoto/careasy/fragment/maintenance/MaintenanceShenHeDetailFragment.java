/*
 * Shows a paged list of applications awaiting review, with pull-to-refresh, load-more and reload
 * buttons for the empty and network-error screens. lazyLoad finds the views and wires listeners,
 * then setupList attaches the header and adapter and calls onRefresh; every request goes through
 * requestList, which checks the network, posts offset and listType checkList, and routes the reply
 * to onResult. loadMode, offset and items are shared across these paths: mode 2 replaces the list
 * starting at offset 0, mode 1 appends the next page of ten and rolls the offset back on failure.
 * A broadcast receiver registered in onCreateView triggers a refresh and is unregistered in
 * onDestroy.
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
import com.obvoto.careasy.adapter.maintenance.ShenHeListAdapter;
import com.obvoto.careasy.bean.weibaobean.HasShenPi;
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
 * 审核列表页
 */
public class MaintenanceShenHeDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener {

    private View rootView;
    private RefreshLayout refreshLayout;

    private View headerView;
    private ExtendedListView listView;
    // 2: refresh, 1: load more
    private int loadMode = -1;
    private LinearLayout emptyView;
    private LinearLayout networkErrorView;
    private Button reloadButton;
    private Button reloadNetButton;
    /**
     * Row offset sent to the server; grows by ten per load-more and returns to 0 on refresh, e.g.
     * 0 to 10 to 20, and back to 10 if the third page fails.
     */
    private int offset;
    /**
     * Incremented for each request sent; a callback whose captured number no longer matches
     * belongs to a superseded request and is not passed on to onResult.
     */
    private int requestSeq;
    /**
     * Shared with the adapter, so it is changed in place and followed by notifyDataSetChanged
     * rather than replaced with a new list.
     */
    private List<HasShenPi> items;
    private ShenHeListAdapter adapter;
    private boolean hasNetwork;
    private boolean loaded = false;
    /**
     * Non-null once registered; registerFinishReceiver checks it so a recreated view does not
     * register a second receiver.
     */
    private ShenHeFinishReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.car_easy_maintenanceyanshou, null);
        registerFinishReceiver();
        return rootView;
    }

    private void registerFinishReceiver() {
        if (receiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasyapp.shenhefinish");
        receiver = new ShenHeFinishReceiver();
        // Registered on the activity, so onDestroy unregisters it from the activity as well.
        getActivity().registerReceiver(receiver, filter);
    }

    public static MaintenanceShenHeDetailFragment newInstance() {
        return new MaintenanceShenHeDetailFragment();
    }


    /**
     * Views are looked up here rather than in onCreateView, so refreshLayout, listView and the
     * others stay null until lazyLoad has run; the loadMode of 0 set below is replaced by
     * setupList straight away.
     */
    @Override
    protected void lazyLoad() {
        loaded = true;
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
        setupList();
    }

    private void setupList() {
        loaded = true;
        items = new ArrayList<>();
        // Keeps the header from being added a second time if setupList runs again on the same list
        // view; it is added before setAdapter, which older ListView versions require.
        if (listView.getHeaderViewsCount() == 0) {
            System.out.println("------------------");
            listView.addHeaderView(headerView);
        }

        adapter = new ShenHeListAdapter(getActivity(), items, false, false);


        listView.setAdapter(adapter);

        Log.e("gac", "initData");
        // onRefresh sets mode 2 and offset 0 itself; it posts its work, so it can run before the
        // layout has been drawn.
        loadMode = 2;
        onRefresh();
    }

    /**
     * Both reload buttons, on the empty view and on the network error view, run the same
     * startRefresh.
     */
    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefresh();
            }
        });

        reloadNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefresh();
            }
        });
    }

    /**
     * Unlike onRefresh, this sends the request immediately and only posts the spinner; offset goes
     * back to 0 so the first page replaces the list.
     */
    private void startRefresh() {
        loadMode = 2;
        offset = 0;
        // View.post accepts the Thread only as a Runnable, so its run method executes on the UI
        // thread and no new thread is started.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        requestList();
    }

    private void requestList() {
        // Without a network no request is made: the error view shows, a pending load-more's offset
        // step is undone, and the indicator is stopped in a posted call.
        hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());


        if(hasNetwork) {
            setEmptyState(false);
            emptyView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            Map<String,String> params = new HashMap<>();
            params.put("offset",offset + "");
            params.put("listType","checkList");
            HttpRequestTask task = new HttpRequestTask(getActivity(), null);
            task.setRequestType(2);
            Log.e("gac","Request Message");
            // Example: a refresh sends seq 3, then another refresh sends seq 4; when reply 3
            // arrives it is ignored, apart from stopping the loading footer when the mode is not
            // load-more.
            final int seq = ++requestSeq;
            task.setResultCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> response, Map<String, String> header) {
                    if (seq == requestSeq) {
                        MaintenanceShenHeDetailFragment.this.onResult(response, header);
                    } else if (loadMode != 1) {
                        refreshLayout.setLoading(false);
                    }
                }
            });
            String url = ApiConstants.SERVER_URL + ApiConstants.MAINTENANCE_LIST_URL;
            task.execute(url,params);
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
            if (loadMode == 1) {
                // Undoes the step taken in onLoadMore, e.g. offset 30 goes back to 20 so the next
                // load-more asks for 30 again.
                offset -= 10;
            }
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    finishRefreshing();
                }
            });
        }

    }

    @Override
    public void onLoadMore() {
        // Pages are ten rows, matching the step undone on failure in requestList and onResult.
        loadMode = 1;
        offset += 10;
        requestList();
    }

    @Override
    public void onRefresh() {
        loadMode = 2;
        offset = 0;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                requestList();
            }
        }));
    }

    @Override
    public void onResult(Map<String, Object> dataMap, Map<String, String> headers) {
        // Replies that arrive after the fragment is detached are dropped, since getActivity and
        // the views would no longer be usable.
        if(isAdded()) {
            String result = (String) dataMap.get("result");
            // Any result other than "success" shows the server message in a dialog and switches to
            // the empty view, unless a load-more failed while rows are already on screen.
            if (!result.equals("success")) {
                DialogUtils.showDialog(getActivity(), dataMap.get("message").toString());
                if (loadMode == 1) {
                    offset -= 10;
                }
                finishRefreshing();
                if (loadMode != 1 || items.isEmpty()) {
                    setEmptyState(true);
                }
            } else {
                Map<String, Object> map = JsonUtils.toMap(dataMap.get("model").toString());
                List<HasShenPi> datas = JsonUtils.fromJson(map.get("applyDTOList").toString(), new TypeToken<List<HasShenPi>>() {
                });
                refreshLayout.setRefreshing(false);
                // An empty page clears the list on refresh, but on load-more only shows a toast
                // and keeps the rows already shown.
                if (datas == null || datas.size() == 0) {
                    if (loadMode == 2) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(getString(R.string.no_data));
                    }
                } else {
                    if (loadMode == 2) {
                        items.clear();
                        items.addAll(datas);
                    } else if (loadMode == 1) {
                        items.addAll(datas);
                    }
                    adapter.notifyDataSetChanged();
                }
                // After either path, an empty list switches the screen to the empty view.
                if(items == null || items.size() == 0) {
                    setEmptyState(true);
                    loaded = false;
                }
                finishRefreshing();
            }
        }

    }

    /**
     * True shows emptyView and hides both the list and the refresh layout; false reverses all
     * three.
     */
    private void setEmptyState(boolean empty) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(!empty ? View.VISIBLE : View.GONE);
    }

    private class ShenHeFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action restarts the list from offset 0 through onRefresh.
            if(intent.getAction().equals("com.zkml.careasyapp.shenhefinish")) {
                onRefresh();
            }
        }
    }

    /**
     * Stops only the indicator of the current mode, the spinner for a refresh and the footer for a
     * load-more; any other mode stops neither.
     */
    private void finishRefreshing() {
        if(loadMode == 2) {
            refreshLayout.setRefreshing(false);
        }
        if(loadMode == 1) {
            refreshLayout.setLoading(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView on the same activity.
        getActivity().unregisterReceiver(receiver);
    }
}
