/*
 * Shows a paged list of oil messages fetched with apply_status "wait", with pull-to-refresh,
 * load-more and two reload buttons. lazyLoad binds the views and builds the adapter, but the first
 * request is sent once, as soon as the page is both visible and has its views: initData or
 * setUserVisibleHint, whichever sees both first, clears needsLoad and calls onRefresh. Paging is
 * by offset in steps of 10: refresh resets it to 0 and replaces messageList, load-more adds 10 and
 * appends, and a failed load-more steps it back. requestMode tells onResult whether to replace or
 * append and tells finishRefreshing which indicator to clear.
 */
package com.obvoto.careasy.fragment.oil;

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

public class OilMessageCheckingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HttpRequestTask.ResultCallback,
        RefreshLayout.OnLoadListener {
    private View rootView;

    private RefreshLayout refreshLayout;
    private ExtendedListView listView;
    private LinearLayout emptyView;
    private LinearLayout errorLayout;
    private Button reloadButton;
    private Button reloadNetButton;

    /**
     * Start index sent as "offset"; it starts at 0 and only moves in steps of 10.
     */
    private int offset;
    // 2: refresh, 1: load more
    private int requestMode = -1;
    private OilMessageAdapter adapter;
    private List<OilMessageBean> messageList;
    private View headerView;

    /**
     * Stays true until the first refresh is started, and is also cleared by an empty result, so
     * later visibility changes never reload on their own.
     */
    private boolean needsLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_easy_oil_message_checking, null);
        return rootView;
    }

    @Override
    protected void lazyLoad() {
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

    /**
     * Requests here only for a page that is already visible; otherwise the first load waits for
     * setUserVisibleHint.
     */
    private void initData() {
        messageList = new ArrayList<OilMessageBean>();
        // Adds the header only when absent, and before setAdapter, which older ListView versions
        // require.
        if (listView.getHeaderViewsCount() == 0) {
            System.out.println("------------------");
            listView.addHeaderView(headerView);
        }
        adapter = new OilMessageAdapter(getActivity(), messageList);
        listView.setAdapter(adapter);
        Log.e("gac", "initData");
        // A page that was already visible got its hint before the views existed, so fetch here.
        if (getUserVisibleHint() && needsLoad) {
            needsLoad = false;
            onRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // refreshLayout is null until initViews runs. A visible hint before then leaves needsLoad
        // set, so the load happens in initData.
        super.setUserVisibleHint(isVisibleToUser);
        // Example: the user swipes to this page after lazyLoad has run, so isVisibleToUser,
        // needsLoad and a bound refreshLayout all hold and the first refresh starts here.
        if (isVisibleToUser && needsLoad && refreshLayout != null) {
            needsLoad = false;
            onRefresh();
        }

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
        requestMode = 2;
        offset = 0;
        // The Thread is only used as a Runnable and never started; the indicator is set in the
        // posted task while the request below goes out at once.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        requestMessages();
    }

    private void requestMessages() {
        // With network, the empty and error views are hidden and offset plus apply_status "wait"
        // are sent; the answer comes back through onResult.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            setEmptyState(false);
            emptyView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("offset", "" + offset);
            requestParams.put("apply_status", "wait");
            HttpRequestTask requestTask = new HttpRequestTask(getActivity(), null);
            requestTask.setRequestType(2);
            Log.e("gac", "Request Message");
            requestTask.setResultCallback(OilMessageCheckingFragment.this);
            requestTask.execute(ApiConstants.baseUrl + ApiConstants.messageListPath, requestParams);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            // Example: a load-more that raised offset from 0 to 10 returns it to 0 when there is
            // no network.
            if (requestMode == 1) {
                offset -= 10;
            }
            // Posted so it runs after the indicator task queued by onRefresh or refreshList,
            // leaving the indicator cleared.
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
        requestMode = 1;
        // Advanced before the request; a missing network or a non-success result steps it back by
        // 10.
        offset += 10;
        requestMessages();
    }

    @Override
    public void onRefresh() {
        requestMode = 2;
        offset = 0;
        // The request is sent from inside the posted task, after the indicator is shown.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                requestMessages();
            }
        }));
    }

    @Override
    public void onResult(Map<String, Object> responseMap, Map<String, String> header) {
        // Drops results that arrive after the fragment is detached, when getActivity returns null.
        if (isAdded()) {
            if (((String) responseMap.get("result")).equals("success")) {

                // The rows are nested as model, then pageDTO, then list, each level re-parsed from
                // its string form.
                Map<String, Object> tempMap1 = JsonUtils.parseToMap(responseMap.get("model").toString());
                Map<String, Object> tempMap2 = JsonUtils.parseToMap(tempMap1.get("pageDTO").toString());
                String jsonData = tempMap2.get("list").toString();
                List<OilMessageBean> list = JsonUtils.fromJson(jsonData, new TypeToken<List<OilMessageBean>>() {
                });

                refreshLayout.setRefreshing(false);
                // Example: a refresh with 10 items replaces messageList with them; a load-more
                // with 10 more appends, giving 20.
                if (list != null && list.size() != 0) {
                    if (requestMode == 2) {
                        messageList.clear();
                        messageList.addAll(list);// offset=0时，同第一次请求获取的列表;
                    } else if (requestMode == 1) {
                        messageList.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty page clears the list on refresh; on load-more it keeps the rows,
                    // shows the no_data toast and leaves offset advanced.
                    if (requestMode == 2) {
                        messageList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(getString(R.string.no_data));
                    }
                }
                // With nothing to show, the empty view replaces the list and needsLoad is cleared.
                if (messageList == null || messageList.size() == 0) {
                    setEmptyState(true);
                    needsLoad = false;
                }
                finishRefreshing();
            } else {
                DialogUtils.showMessage(getActivity(), responseMap.get("message").toString());
                finishRefreshing();
                // On any result other than "success" the server message is shown; a load-more
                // steps its offset back, while a refresh shows the empty view.
                if (requestMode == 1) {
                    offset -= 10;
                } else {
                    setEmptyState(true);
                }
            }

        }
    }

    private void setEmptyState(boolean isLoading) {
        // true shows the empty view and hides the list and the refresh layout; false does the
        // reverse.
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
    }
}
