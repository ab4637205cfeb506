/*
 * Shows a paged list of orders with status "waitjiaoche", fetched from
 * Constant.CAR_RECORD_FORUSER_URL with an offset that moves in steps of 10. Every fetch goes
 * through requestData, which checks the network and posts the form asynchronously; the answer
 * comes back in postFormComplete. onRefresh and loadAgain reset the offset to 0, and onLoad
 * advances it. The shared field operation_type records whether the pending request replaces the
 * rows (2) or appends them (1). postFormComplete and hideRefreshAndLoad both branch on it, so it
 * must be set before requestData runs.
 */
package com.obvoto.careasy.fragment.orderstatus;

import android.content.SharedPreferences;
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
import com.obvoto.careasy.adapter.orderstatus.OrderStatusWaitJiaoCarAdapter;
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

/**
 * Tab listing orders requested with status "waitjiaoche". Pull-to-refresh replaces the rows and
 * load-more appends the next page. The empty view and the offline view are shown in place of the
 * list.
 */
public class OrderStatusWaitJiaoCarFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,
        HttpPostAsyncTask.PostFormCompleteListener {
    public static String TAG = OrderStatusWaitJiaoCarFragment.class.getName();

    private View view;
    private RefreshLayout swipeLayout;
    private ExtendedListView lv_orderCheck;
    private OrderStatusWaitJiaoCarAdapter mAdapter;

    /**
     * The adapter holds this same list instance, and rows are changed in place with clear/addAll
     * followed by notifyDataSetChanged, so it must not be reassigned after initData.
     */
    private List<OrderStatusBean> list_order;

    /**
     * Sent as the "offset" form field: 0 on refresh, then 10 and 20 after two loads; a failed
     * load-more steps it back by 10 so the same offset is asked for again.
     */
    private int page;// 分页开始坐标

    private LinearLayout ll_emptyView;

    private LinearLayout linearLayout3;

    private Button loadagainnetBtn;

    private View header;

    private Button btn_loadagain;

    /**
     * 2 means refresh (replace rows, stop the refresh spinner), 1 means load-more (append rows,
     * stop the load footer), and -1 is the value before initData runs.
     */
    private int operation_type = -1;
    /**
     * Set in initData and cleared when the first response is handled, so setUserVisibleHint starts
     * a fetch only while no answer has arrived yet. It is false before initData, so a hint that
     * comes before the views exist does nothing.
     */
    private boolean isFirst = false;
    String role_type;
    String areaid;
    String ismajor;
    String isdiaodu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_listview, container, false);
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
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule,
                R.color.color_bule2, R.color.color_bule3);
        lv_orderCheck = (ExtendedListView) view.findViewById(R.id.lv_common);
        ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
        loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);
        // Inflated without a parent; initData attaches it only when the list has no header views
        // yet.
        header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        btn_loadagain = (Button) view.findViewById(R.id.loadagain);
    }

    private void initData() {
        isFirst = true;
        // Role, area and flag values are read once and passed to the adapter; missing keys become
        // empty strings.
        SharedPreferences sp = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        role_type = sp.getString("role_type", "");
        areaid = sp.getString("areaid", "");
        ismajor = sp.getString("ismajor", "");
        isdiaodu = sp.getString("isdiaodu", "");
        list_order = new ArrayList<OrderStatusBean>();
        // The header is added before setAdapter, which older ListView versions require.
        int header_count = lv_orderCheck.getHeaderViewsCount();
        if (header_count == 0) {
            System.out.println("------------------");
            lv_orderCheck.addHeaderView(header);
        }
        mAdapter = new OrderStatusWaitJiaoCarAdapter(getActivity(), list_order, role_type, areaid, ismajor, isdiaodu);

        lv_orderCheck.setAdapter(mAdapter);
        Log.e("gac", "initData");
        operation_type = 2;
        // A page that was already visible got its hint before the views existed, so fetch here.
        if (getUserVisibleHint()) {
            onRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only the first showing of the page fetches; once isFirst is cleared, switching back to
        // the tab keeps the rows already loaded.
        if (isVisibleToUser && isFirst) {
            onRefresh();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initEvent() {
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
     * Both retry buttons land here. The spinner is posted, but requestData runs at once inside the
     * click, unlike in onRefresh.
     */
    private void loadAgain() {
        operation_type = 2;
        page = 0;
        // The Thread is used only as a Runnable: post calls its run() on the UI thread, and no
        // thread is started.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }));
        requestData();
    }

    private void requestData() {

        boolean net_flag = NetworkDetector.isNetworkConnected(getActivity());
        if (net_flag) {
            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);
            Map<String, String> reqParmMap = new HashMap<>();
            reqParmMap.put("offset", page + "");
            reqParmMap.put("status", "waitjiaoche");
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            Log.e("gac", "Request Message");
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.CAR_RECORD_FORUSER_URL, reqParmMap);
        } else {
            linearLayout3.setVisibility(View.VISIBLE);
            // Undoes the advance made in onLoad so the next load-more retries the same offset; for
            // example, page 20 goes back to 10.
            if (operation_type == 1) {
                page -= 10;
            }
            // Posted so the indicator is stopped on the UI queue after any pending
            // setRefreshing(true) from onRefresh or loadAgain.
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    hideRefreshAndLoad();
                }
            });
        }

    }

    @Override
    public void onLoad() {
        operation_type = 1;
        page += 10;
        requestData();
    }

    @Override
    public void onRefresh() {
        operation_type = 2;
        page = 0;
        // Both the spinner and the request are deferred to the UI queue, so a call from initData
        // or setUserVisibleHint runs after the current callback returns.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                requestData();
            }
        }));
    }

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // The task can finish after the fragment is detached; isAdded keeps getActivity and the
        // views from being used then.
        if (isAdded()) {
            isFirst = false;
            String res = (String) resultMap.get("result");
            Log.e(TAG, resultMap.toString());
            if (!res.equals("success")) {
                ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                if (operation_type == 1) {
                    page -= 10;
                }
                hideRefreshAndLoad();
                // A failed load-more keeps the rows already shown. Any failed refresh, or a failed
                // load-more on an empty list, switches to the empty view.
                if (operation_type != 1 || list_order.isEmpty()) {
                    isShowNoDataView(true);
                }
            } else {
                // The "model" value is parsed as JSON, and its "list" entry is converted to beans;
                // the TypeToken keeps the generic element type for Gson.
                String listStr = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
                TypeToken<List<OrderStatusBean>> typeToken = new TypeToken<List<OrderStatusBean>>() {
                };
                List<OrderStatusBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

                swipeLayout.setRefreshing(false);
                if (null != taskPOJOList && taskPOJOList.size() != 0) {
                    if (operation_type == 2) {
                        list_order.clear();
                        list_order.addAll(taskPOJOList);
                    } else if (operation_type == 1) {
                        list_order.addAll(taskPOJOList);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty refresh clears the old rows. An empty load-more leaves the rows,
                    // shows a toast, and does not step page back.
                    if (operation_type == 2) {
                        list_order.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showCustomToast(getString(R.string.no_data));
                    }
                }
                // Covers an empty first page as well as a refresh that cleared the list.
                if (null == list_order || list_order.size() == 0) {
                    isShowNoDataView(true);
                }
                hideRefreshAndLoad();
            }
        }

    }

    /**
     * Hides the refresh layout as well, so pull-to-refresh is unavailable while the empty view
     * shows; requestData shows the list again before each online fetch.
     */
    private void isShowNoDataView(boolean flag) {
        ll_emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        lv_orderCheck.setVisibility(flag ? View.GONE : View.VISIBLE);
        swipeLayout.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    /**
     * Only the indicator matching operation_type is stopped; with -1, neither is.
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
