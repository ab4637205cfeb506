/*
 * Shows a paged list of orders from the yanshou list endpoint, requested with isAccept set to NO,
 * with pull-to-refresh, load-more and an empty or offline view. Refresh and reload start from
 * offset 0 and replace the rows, while load-more advances by 10 and appends. The loadMode field
 * carries that choice from the request to onResult and finishRefresh. Every successful response
 * posts a WeiBaoYanShouCountEvent with the server total, which WeiBaoYanShouMainFragment shows as
 * its badge. A posted WeiBaoYanShouEvent reloads the first page.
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
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;
import com.obvoto.careasy.weibao.adapter.WeiBaoOrderAdapter;
import com.obvoto.careasy.weibao.bean.WeiBaoOrderBean;
import com.obvoto.careasy.weibao.bean.WeiBaoYanShouCountEvent;
import com.obvoto.careasy.weibao.bean.WeiBaoYanShouEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 待验收订单
 */
public class WeiBaoWaitYanShouFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener {
    private RefreshLayout refreshLayout;
    private ExtendedListView listView;
    private View headerView;

    /**
     * Shared with the adapter from initList on. It is only cleared or appended to in place,
     * followed by notifyDataSetChanged.
     */
    private List<WeiBaoOrderBean> applyOrderList;

    private WeiBaoOrderAdapter adapter;

    private LinearLayout emptyView;
    private LinearLayout reloadLayout;
    private Button reloadButton;

    /**
     * Offset of the first row requested: 0, 10, 20 and so on, since each load-more adds 10.
     */
    private int offset;
    private int loadMode = -1;//1.load more 2.refresh

    private boolean networkAvailable;
    /**
     * Built in onCreate and reused by each onCreateView, which keeps the loaded rows across view
     * re-creation.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_driver_myorder_check_weibao, null);
        // Paired with the unregister in onDestroyView. onCreateView registers again only when not
        // registered, since EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);
        bindViews(rootView);
        // Starts the first request through onRefresh, so bindViews must already have run.
        initList();
        setListeners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(WeiBaoYanShouEvent event) {
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The reused root may still be attached to the container of the previous view. Detaching
        // it lets the framework add it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void bindViews(View parent) {
        refreshLayout = (RefreshLayout) parent.findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);

        listView = (ExtendedListView) parent.findViewById(R.id.elv_check);
        emptyView = (LinearLayout) parent.findViewById(R.id.empty_view);
        reloadLayout = (LinearLayout) parent.findViewById(R.id.linearLayout3);
        reloadButton = (Button) parent.findViewById(R.id.loadagainnet);

        headerView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_header_person, null);
    }

    private void initList() {
        applyOrderList = new ArrayList<>();
        listView.addHeaderView(headerView, null, false);
        adapter = new WeiBaoOrderAdapter(getActivity(), applyOrderList, false);
        listView.setAdapter(adapter);
        loadMode = 2;
        onRefresh();
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
    }

    /**
     * Like onRefresh, but the spinner is posted to the view's queue, so it turns on after the
     * current UI pass. The request itself is sent at once.
     */
    private void reloadData() {
        loadMode = 2;
        offset = 0;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        requestList();
    }

    private void requestList() {
        // When offline, the reload row appears and the indicator is stopped by a posted call. A
        // load-more offset step is also taken back.
        networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        if (networkAvailable) {
            showEmptyState(false);
            emptyView.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.GONE);

            // Request parameters are strings: offset in decimal and isAccept as NO.
            Map<String, String> map = new HashMap<>();
            map.put("offset", offset + "");
            map.put("isAccept", "NO");

            HttpRequestTask task = new HttpRequestTask(getActivity(), null);
            task.setRequestMode(2);
            task.setResultCallback(this);
            task.execute(ApiConstants.URL_WEIBAO_YANSHOU_LIST, map);
        } else {
            reloadLayout.setVisibility(View.VISIBLE);
            // Posted, so it runs after the spinner that reloadData posts.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    finishRefresh();
                }
            });
            if (loadMode == 1) {
                offset = offset - 10;
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Example: after a refresh at 0, this sends offset "10", and a second call sends "20".
        loadMode = 1;
        offset = offset + 10;
        requestList();
    }

    @Override
    public void onRefresh() {
        // Entry point for initList, pull gestures and WeiBaoYanShouEvent.
        loadMode = 2;
        offset = 0;
        refreshLayout.setRefreshing(true);
        requestList();
    }

    @Override
    public void onResult(Map<String, Object> map, Map<String, String> reqMap) {
        try {
            // Drops replies that arrive after the fragment is detached, when getString and
            // getActivity can no longer be used.
            if (!isAdded()) {
                return;
            }
            String result = (String) map.get("result");
            String message = (String) map.get("message");
            // A non-"success" result ends the indicator and shows the empty view; a failed load-more
            // keeps the rows shown and takes its offset step back. A message is shown unless it is
            // empty or the text "null".
            if (!"success".equals(result)) {
                if (!TextUtils.isEmpty(message) && !TextUtils.equals("null", message)) {
                    DialogUtils.showMessage(getActivity(), message);
                }
                finishRefresh();
                if (loadMode == 1) {
                    offset = offset - 10;
                }
                if (loadMode != 1 || applyOrderList.isEmpty()) {
                    showEmptyState(true);
                }
            } else {
                // Unlike the shenhe list, list and total sit directly in model, with no pageDTO
                // wrapper.
                Map<String, Object> model = JsonUtils.parseToMap((String) map.get("model"));
                String listGson = (String) model.get("list");

                String totleCount = (String) model.get("total");
                WeiBaoYanShouCountEvent yanShouCountEvent = new WeiBaoYanShouCountEvent();
                yanShouCountEvent.setAcceptCount(totleCount);
                // Posted on each successful page, load-more included. WeiBaoYanShouMainFragment
                // hides its badge when the count is empty or "0".
                EventBus.getDefault().post(yanShouCountEvent);

                List<WeiBaoOrderBean> newList = JsonUtils.fromJson(listGson, new TypeToken<List<WeiBaoOrderBean>>() {
                });

                // Turned off in every mode. The load indicator is stopped by finishRefresh at the
                // end.
                refreshLayout.setRefreshing(false);
                // An empty refresh clears the list. An empty load-more only shows a toast and
                // keeps both the rows and the offset, so the next load-more asks for rows 10
                // further on.
                if (null == newList || newList.size() == 0) {
                    if (loadMode == 2) {
                        applyOrderList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(getString(R.string.no_data));
                    }
                } else {
                    if (loadMode == 2) {
                        applyOrderList.clear();
                        applyOrderList.addAll(newList);
                    } else if (loadMode == 1) {
                        applyOrderList.addAll(newList);
                    }
                    adapter.notifyDataSetChanged();
                }

                // After a refresh that returned nothing, the empty view replaces the list.
                if (null == applyOrderList || applyOrderList.size() == 0) {
                    showEmptyState(true);
                }
                finishRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.system_error));
            finishRefresh();
            showEmptyState(true);
        }
    }

    /**
     * true hides the refresh layout and the list and shows the empty view and reload button. false
     * does the opposite.
     */
    private void showEmptyState(boolean b) {
        emptyView.setVisibility(b ? View.VISIBLE : View.GONE);
        reloadButton.setVisibility(b ? View.VISIBLE : View.GONE);
        listView.setVisibility(b ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    /**
     * A value of -1 stops nothing, 2 stops the pull spinner and 1 stops the load indicator.
     */
    private void finishRefresh() {
        if (loadMode == 2) {
            refreshLayout.setRefreshing(false);
        }
        if (loadMode == 1) {
            refreshLayout.setLoading(false);
        }
    }
}
