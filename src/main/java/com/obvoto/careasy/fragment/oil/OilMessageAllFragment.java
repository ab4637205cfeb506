/*
 * Shows a paged list of oil messages fetched from the message-list endpoint with apply_status
 * "all", with pull-to-refresh, load-more and two reload buttons. lazyLoad binds the views and
 * starts the first refresh, while a broadcast receiver registered in onCreateView marks a
 * message's status until onDestroy unregisters it. Paging works by offset in steps of 10: refresh
 * and reload reset it to 0 and replace messageList, load-more adds 10 before requesting and
 * appends, and a failed load-more steps it back. requestMode records which gesture started a
 * request, so onResult knows whether to replace or append and finishRefreshing knows which
 * indicator to clear.
 */
package com.obvoto.careasy.fragment.oil;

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
import com.obvoto.careasy.adapter.OilMessageAdapter;
import com.obvoto.careasy.bean.oil.OilMessageBean;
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
 * 加油管理的全部消息
 */
public class OilMessageAllFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener {
    private View rootView;

    private RefreshLayout refreshLayout;
    private ExtendedListView listView;
    private LinearLayout emptyView;
    private LinearLayout errorLayout;
    private Button reloadButton;
    private Button reloadNetButton;

    /**
     * Start index sent as the "offset" parameter; it starts at 0 and only moves in steps of 10.
     */
    private int offset;
    // 2: refresh, 1: load more
    private int requestMode = -1;
    private OilMessageAdapter adapter;
    /**
     * Same instance the adapter holds; it is created in initData, so it is null before lazyLoad
     * has run.
     */
    private List<OilMessageBean> messageList;
    private View headerView;
    private OilEndReceiver receiver;

    private boolean hasMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_easy_oil_message_all, null);
        // Registers only when no receiver exists yet, so a recreated view does not add a second
        // registration.
        if (receiver == null) {
            registerStatusReceiver();
        }
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        // Views are looked up here rather than in onCreateView, so every view field is null until
        // lazyLoad has run.
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.oil_swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        listView = (ExtendedListView) rootView.findViewById(R.id.oil_elv_check);
        emptyView = (LinearLayout) rootView.findViewById(R.id.oil_empty_view);
        reloadButton = (Button) rootView.findViewById(R.id.oil_loadagain);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.oil_linearLayout3);
        reloadNetButton = (Button) rootView.findViewById(R.id.oil_loadagainnet);

        headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);

        bindListeners();
        initData();
    }

    private void initData() {
        hasMore = true;
        messageList = new ArrayList<OilMessageBean>();
        // Adds the header only when absent, so a repeated call does not add another.
        if (listView.getHeaderViewsCount() == 0) {
            System.out.println("------------------");
            listView.addHeaderView(headerView);
        }
        // The header is added before setAdapter, which older ListView versions require.
        adapter = new OilMessageAdapter(getActivity(), messageList);
        listView.setAdapter(adapter);
        Log.e("gac", "initData");
        requestMode = 2;
        onRefresh();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList();
            }
        });

        reloadNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList();
            }
        });
    }

    private void refreshList() {
        // The request is sent directly; only the indicator waits for the posted task, whose Thread
        // serves as a Runnable and is never started.
        requestMode = 2;
        offset = 0;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        requestMessages();
    }

    @Override
    public void onLoadMore() {
        requestMode = 1;
        // Advanced before the request. If the network is down, requestMessages steps it back.
        offset += 10;
        requestMessages();
    }

    @Override
    public void onRefresh() {
        requestMode = 2;
        offset = 0;
        // Here the request itself runs inside the posted task, so it is sent only once the UI
        // thread processes the post.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                requestMessages();
            }
        }));
    }

    /**
     * Without network the error layout is shown, no request is sent, a load-more offset is stepped
     * back and the indicator is cleared.
     */
    private void requestMessages() {
        // With network, the empty and error views are hidden, and offset plus apply_status "all"
        // go to the message-list URL; the answer comes back through onResult.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            setEmptyState(false);
            emptyView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("offset", "" + offset);
            requestParams.put("apply_status", "all");
            HttpRequestTask requestTask = new HttpRequestTask(getActivity(), null);
            requestTask.setRequestType(2);
            Log.e("gac", "Request Message");
            requestTask.setResultCallback(OilMessageAllFragment.this);
            requestTask.execute(ApiConstants.baseUrl + ApiConstants.messageListPath, requestParams);
        } else {
            // Example: load-more moved offset from 10 to 20 while the network is down, so it
            // returns to 10 and the next attempt asks for 20 again.
            if (requestMode == 1) {
                offset -= 10;
            }
            errorLayout.setVisibility(View.VISIBLE);
            // Posting puts finishRefreshing after the indicator task queued by onRefresh or
            // refreshList, so the indicator ends cleared instead of being set again afterwards.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    finishRefreshing();
                }
            });
        }
    }

    @Override
    public void onResult(Map<String, Object> responseMap, Map<String, String> header) {
        // Drops results that arrive after the fragment is detached, when getActivity returns null.
        if (isAdded()) {
            if (((String) responseMap.get("result")).equals("success")) {
                // The rows are nested as model, then pageDTO, then list, and each level is
                // re-parsed from its string form.
                Map<String, Object> tempMap1 = JsonUtils.parseToMap(responseMap.get("model").toString());
                Map<String, Object> tempMap2 = JsonUtils.parseToMap(tempMap1.get("pageDTO").toString());
                String jsonData = tempMap2.get("list").toString();
                List<OilMessageBean> list = JsonUtils.fromJson(jsonData, new TypeToken<List<OilMessageBean>>() {
                });
                refreshLayout.setRefreshing(false);
                // Example: a refresh with 10 items replaces messageList with those 10; a following
                // load-more with 10 more appends them, giving 20.
                if (list != null && list.size() != 0) {
                    if (requestMode == 2) {
                        messageList.clear();
                        messageList.addAll(list);// offset=0时，同第一次请求获取的列表;
                    } else if (requestMode == 1) {
                        messageList.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty page clears the list on refresh; on load-more it keeps the rows and
                    // shows the no_data toast, and offset stays where onLoadMore put it.
                    if (requestMode == 2) {
                        messageList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(getString(R.string.no_data));
                    }
                }
                // When nothing is left to show, the empty view replaces the list and hasMore is
                // cleared.
                if (messageList == null || messageList.size() == 0) {
                    setEmptyState(true);
                    hasMore = false; // 列表为空
                }
                finishRefreshing();
            } else {
                // On any result other than "success", the server message is shown and the empty
                // view replaces the list, except after a load-more, whose offset is stepped back.
                DialogUtils.showMessage(getActivity(), responseMap.get("message").toString());
                finishRefreshing();
                if (requestMode == 1) {
                    offset -= 10;
                } else {
                    setEmptyState(true);
                }
            }

        }
    }

    /**
     * true shows the empty view and hides the list and the refresh layout; false does the reverse.
     */
    private void setEmptyState(boolean isLoading) {
        emptyView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        listView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(!isLoading ? View.VISIBLE : View.GONE);
    }

    private void finishRefreshing() {
        // Clears only the indicator of the current mode; while requestMode is -1 neither is
        // touched.
        if (requestMode == 2) {
            refreshLayout.setRefreshing(false);
        }
        if (requestMode == 1) {
            refreshLayout.setLoading(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters through getActivity after the base class teardown.
        unregisterStatusReceiver();
    }

    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("change_oil_end_button");
        receiver = new OilEndReceiver();
        // Registered on the activity, so broadcasts are received even while this page is off
        // screen, until onDestroy.
        getActivity().registerReceiver(receiver, filter);
    }

    private void unregisterStatusReceiver() {
        getActivity().unregisterReceiver(receiver);
    }

    private class OilEndReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finds the first message whose id equals the apply_id extra, sets its status to "4"
            // and stops; the list is redrawn even when nothing matches.
            String currId = intent.getStringExtra("apply_id");
            for (OilMessageBean entity : messageList) {
                if (entity.getId().equals(currId)) {
                    entity.setStatus("4");
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

}
