/*
 * Shows the orders whose status is "waitconfirm" in a pull-to-refresh list, fetched ten rows at a
 * time by offset from the plain order list URL, with no search. The first page is requested as
 * soon as the view is built. onRefresh and loadAgain reset the offset to 0 and mark a replace
 * (operation_type 2), and onLoad moves it forward by 10 and marks an append (operation_type 1).
 * postFormComplete uses that value to merge the page and stop the matching spinner. A failed or
 * offline load-more steps the offset back, so the same rows are asked for next time.
 */
package com.obvoto.careasy.fragment.orderstatus;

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
import com.obvoto.careasy.adapter.orderstatus.OrderStatusWaiCheckAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.OrderStatusBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderStatusWaitCheckFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout
        .OnLoadListener
        , HttpPostAsyncTask.PostFormCompleteListener {

    /**
     * Log tag used when printing the raw server result in postFormComplete.
     */
    public static String TAG = OrderStatusWaitCheckFragment.class.getName();
    private RefreshLayout swipeLayout;
    private ExtendedListView lv_orderCheck;
    private View view;
    private LinearLayout ll_emptyView;
    private LinearLayout linearLayout3;
    private Button loadagainnetBtn;
    private Button btn_loadagain;
    private View header;
    private List<OrderStatusBean> list_order;
    private OrderStatusWaiCheckAdapter mAdapter;
    /**
     * Row offset sent as offset: 0 on refresh, plus 10 per load-more, minus 10 when that load-more
     * fails or has no network.
     */
    private int page;
    /**
     * 1 means load-more (append, loading spinner) and 2 means refresh (replace, refresh spinner).
     * It is -1 until initData sets it.
     */
    private int operation_type = -1;
    private boolean isFirst = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_orderstatus_check, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView(View view) {
        swipeLayout = (RefreshLayout) view.findViewById(R.id.refresh_common);
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color
                .color_bule2, R.color.color_bule3);
        lv_orderCheck = (ExtendedListView) view.findViewById(R.id.lv_common);
        ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
        loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);

        header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        btn_loadagain = (Button) view.findViewById(R.id.loadagain);

    }

    private void initData() {
        isFirst = true;
        ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        list_order = new ArrayList<>();
        // The header goes in before setAdapter because ListView before API 19 refuses
        // addHeaderView after an adapter is set. The count check keeps it to one header.
        int count = lv_orderCheck.getHeaderViewsCount();
        if (count == 0) {
            System.out.println("------------------");
            lv_orderCheck.addHeaderView(header);
        }

        mAdapter = new OrderStatusWaiCheckAdapter(getActivity(), list_order);
        lv_orderCheck.setAdapter(mAdapter);
        Log.e("gac", "initData");
        operation_type = 2;
        onRefresh();
    }

    private void initEvent() {
        // Pull-down and load-more both end in requestData, the only request path in this fragment.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);

        btn_loadagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAgain();
            }
        });

        loadagainnetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAgain();
            }
        });
    }

    /**
     * Behaves like onRefresh: the spinner and the request both run from the posted runnable. The
     * Thread wrapper is only used as a Runnable and is never started.
     */
    private void loadAgain() {

        operation_type = 2;
        page = 0;
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                requestData();
            }
        }));
    }

    /**
     * When online, hides the empty view and linearLayout3 before sending, so the list shows during
     * the request. When offline, shows linearLayout3, gives back a load-more's offset and stops
     * the spinner.
     */
    private void requestData() {

        boolean net_flag = NetworkDetector.isNetworkConnected(getActivity());
        if (net_flag) {
            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(LinearLayout.GONE);
            Map<String, String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("offset", "" + page);
            reqParmMap.put("status", "waitconfirm");

            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            Log.e("gac", "Request Message");
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.CAR_RECORD_FORUSER_URL, reqParmMap);
        } else {
            linearLayout3.setVisibility(LinearLayout.VISIBLE);
            if (operation_type == 1) {
                page -= 10;
            }
            // Called directly here. From onRefresh or loadAgain this already runs inside the
            // posted runnable after setRefreshing(true), so the spinner does stop.
            hideRefreshAndLoad();
        }
    }

    @Override
    public void onLoad() {
        operation_type = 1;
        // E.g. offset 10 becomes 20 for this request. If the request fails or there is no network,
        // it returns to 10.
        page += 10;
        requestData();
    }

    @Override
    public void onRefresh() {
        operation_type = 2;
        page = 0;
        // Posting defers the request to a later UI-thread turn, including the call made from
        // initData while the view is still being set up.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                requestData();
            }
        }));
    }

    /**
     * isAdded guards against a reply arriving after detach. A non-success result toasts the server
     * message and shows the empty view, unless a load-more (whose offset is stepped back) leaves
     * rows shown. On refresh (2) the page replaces the list; on load-more
     * (1) it is appended. An empty page clears the list on refresh, but only toasts on load-more.
     */
    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        if (isAdded()) {
            isFirst = false;
            Log.e(TAG, "resultMAP:" + resultMap);
            if (!((String) resultMap.get("result")).equals("success")) {
                ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                if (operation_type == 1) {
                    page -= 10;
                }
                hideRefreshAndLoad();
                if (operation_type != 1 || list_order.isEmpty()) {
                    isShowNoDataView(true);
                }
            } else {

                // The model field is JSON whose list entry holds the page of orders. It is read as
                // a string and converted to OrderStatusBean objects through the TypeToken.
                String listStr = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
                TypeToken<List<OrderStatusBean>> typeToken = new TypeToken<List<OrderStatusBean>>() {
                };
                List<OrderStatusBean> taskPOJOList = StringUtils.convertMapToList
                        (listStr, typeToken);
                // Stops the refresh spinner on every success. The load-more spinner is stopped by
                // hideRefreshAndLoad below.
                swipeLayout.setRefreshing(false);
                if (taskPOJOList != null && taskPOJOList.size() != 0) {
                    if (operation_type == 2) {
                        list_order.clear();
                        list_order.addAll(taskPOJOList);
                    } else if (operation_type == 1) {
                        list_order.addAll(taskPOJOList);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (operation_type == 2) {
                        list_order.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showCustomToast(getString(R.string.no_data));
                    }
                }
                // Checked after merging, so a refresh that returned no rows switches to the empty
                // view.
                if (list_order == null || list_order.size() == 0) {
                    isShowNoDataView(true);
                }
                hideRefreshAndLoad();
            }
        }
    }

    /**
     * The refresh layout is hidden along with the list. Pull-to-refresh is not available while the
     * empty view shows, until an online request hides it again.
     */
    private void isShowNoDataView(boolean flag) {
        ll_emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        lv_orderCheck.setVisibility(flag ? View.GONE : View.VISIBLE);
        swipeLayout.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    /**
     * Stops only the indicator matching operation_type; while it is -1, neither is stopped.
     */
    private void hideRefreshAndLoad() {
        if (operation_type == 2) {
            swipeLayout.setRefreshing(false);
        }
        if (operation_type == 1) {
            swipeLayout.setLoading(false);
        }
    }


}
