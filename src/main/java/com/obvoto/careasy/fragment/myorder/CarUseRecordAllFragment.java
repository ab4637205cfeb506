/*
 * Lists the user's orders for one tab type in a pull-to-refresh list that pages in steps of 10.
 * The view tree, the list and its adapter are built once in onCreate from the arguments and the
 * user_info_car preferences, and onCreateView only hands back the same rootView. onRefresh and
 * onLoadMore set requestType and offset, then requestData sends offset, status all, tabType and
 * specialOrganNo. onResponse then replaces or appends rows from model.list. A load-more that
 * cannot go out or fails takes its 10 back off offset, so the next attempt asks for the same page.
 */
package com.obvoto.careasy.fragment.myorder;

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
import com.obvoto.careasy.adapter.myorder.CheckOrderAdapter;
import com.obvoto.careasy.bean.CheckOrderBean;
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

public class CarUseRecordAllFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        HttpRequestTask.ResultCallback,
        RefreshLayout.OnLoadListener {

    /**
     * Parameter names sent with every request by requestData.
     */
    private static final String KEY_OFFSET = "offset";
	private static final java.lang.String KEY_STATUS = "status";
	private static final java.lang.String KEY_TABTYPE = "tabType";
	private static final java.lang.String KEY_SPECIALORGANNO = "specialOrganNo";
    private View rootView;
    /**
     * requestType is 2 for a full refresh and 1 for load more, and is read again when the response
     * arrives; offset is the row offset sent with each request.
     */
    private int requestType = -1, offset;
    private RefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private LinearLayout noNetworkView;
    private ExtendedListView listView;
    private boolean networkAvailable;
    private View headerView;
    private List<CheckOrderBean> dataList;
    private CheckOrderAdapter adapter;
    private Button reloadButton, reloadNetButton;
    /**
     * These user values come from the user_info_car preferences in initData, where a missing key
     * gives an empty string, and are passed to the adapter.
     */
    private String centerOrganId;
    private String serverModel;
    private String userId;
    private String areaId;
	private String isDiaodu;
	private String law;
	/**
	 * From the ordertype argument; sent as tabType and given to the adapter.
	 */
	private String orderType;
	private String specialOrganNo;
    private String organId;

    public CarUseRecordAllFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are made here rather than in onCreateView, so rootView, the list and its loaded
        // rows are kept for the fragment's life and reused by every onCreateView call.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_driver_all_myorder, null);
        initViews(rootView);
        // initData needs the views from initViews; bindListeners runs after it but still before
        // the refresh that initData posts.
        initData();
        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The kept rootView may still be attached to its old container, and a view with a parent
        // cannot be added again, so rootView alone is taken out of it.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            //把根视图从父容器中释放
            parent.removeView(rootView);
        }
        return rootView;
    }

    public static CarUseRecordAllFragment newInstance() {
        return new CarUseRecordAllFragment();
    }

    private void initViews(View view) {
        refreshLayout = (RefreshLayout) view.findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule,
                R.color.color_bule2, R.color.color_bule3);
        listView = (ExtendedListView) view.findViewById(R.id.elv_check);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        noNetworkView = (LinearLayout) view.findViewById(R.id.linearLayout3);
        reloadNetButton = (Button) view.findViewById(R.id.loadagainnet);
        headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        reloadButton = (Button) view.findViewById(R.id.loadagain);
    }

    private void initData() {
        // getArguments is read with no null check, so arguments must be set; a missing key leaves
        // orderType or specialOrganNo null.
        orderType = getArguments().getString("ordertype");
        specialOrganNo = getArguments().getString("specialOrganNo");
        Log.d("zkml", "orderType2: "+orderType);
        SharedPreferences sharedPreferences = DialogUtils.getSharedPreferences(getActivity(), "user_info_car");
        centerOrganId = sharedPreferences.getString("centerOrganid", "");
        areaId = sharedPreferences.getString("areaid", "");
        serverModel = sharedPreferences.getString("servermodel", "");
        userId = sharedPreferences.getString("id", "");
        isDiaodu = sharedPreferences.getString("isdiaodu", "");
        organId = sharedPreferences.getString("organid", "");
        law = sharedPreferences.getString("law", "");


        dataList = new ArrayList<CheckOrderBean>();

        Log.e("gac", centerOrganId + ":" + areaId + ":" + serverModel + ":" + userId + " diaodu:" + isDiaodu + " :" + law);

        if (listView.getHeaderViewsCount() == 0) {
            System.out.println("------------------");
            listView.addHeaderView(headerView);
        }
        // The adapter gets every user value read above along with the tab type and organ number.
        adapter = new CheckOrderAdapter(getActivity(), dataList, organId, userId, areaId, centerOrganId, serverModel, law, orderType, specialOrganNo);
        listView.setAdapter(adapter);
        Log.e("gac", "initData");
        // The adapter reports its own load state: true hides the list behind the empty view, false
        // shows it again.
        adapter.setLoadStateListener(new CheckOrderAdapter.LoadStateListener() {

            @Override
            public void onLoadStateChanged(boolean state)
            {
                setEmptyState(state);
            }

        });
        requestType = 2;
        onRefresh();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                reloadData();
            }
        });
        reloadNetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                reloadData();
            }
        });
    }

    private void reloadData() {
        requestType = 2;
        offset = 0;
        // Only the spinner is posted; requestData runs at once, and in the no-network case its
        // posted stopRefreshing follows this one.
        refreshLayout.post(new Thread(new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        requestData();
    }

    /**
     * 请求网络数据
     */
    private void requestData() {
        networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        if (networkAvailable) {
            setEmptyState(false);
            emptyView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            Map<String, String> params = new HashMap<String, String>();
            // offset goes out as a decimal string, for example 20 for the third page.
            params.put(KEY_OFFSET, offset + "");

            params.put(KEY_STATUS, "all");
            params.put(KEY_TABTYPE,orderType);
            params.put(KEY_SPECIALORGANNO, specialOrganNo);
            HttpRequestTask task = new HttpRequestTask(getActivity(), null);
            task.setRequestMode(2);
            Log.e("gac", "Request Message");
            task.setResultCallback(this);
            task.execute(ApiConstants.MY_ORDER_LIST_URL , params);
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
            // A load-more with no network undoes its step: offset 20 becomes 30 in onLoadMore and
            // goes back to 20 here.
            if (requestType == 1) {
                offset -= 10;
            }
            // Posted so it runs after the queued setRefreshing(true) and leaves the indicator off.
            refreshLayout.post(new Runnable() {
                public void run() {
                    stopRefreshing();
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        requestType = 1;
        //加载更多
        offset += 10;
        requestData();

    }

    @Override
    public void onRefresh() {
        //刷新数据
        requestType = 2;
        offset = 0;
        // The Thread is used only as a Runnable that post runs on the UI thread, so the spinner
        // and request start on a later pass of the message queue.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                requestData();
            }
        }));
        Log.d("zkml", "orderType--->"+orderType);
    }

    @Override
    public void onResponse(Map<String, Object> result, Map<String, String> errorMsg) {
        // Responses arriving after the fragment has left its activity are ignored.
        if(isAdded()){
            if (((String) result.get("result")).equals("success")) {
                // Rows come from the list entry of model, which is parsed again as a JSON object.
                List<CheckOrderBean> tempList = JsonUtils.fromJson(
                        JsonUtils.parseObject(result.get("model").toString()).get("list").toString(),
                        new TypeToken<List<CheckOrderBean>>(){});
                refreshLayout.setRefreshing(false);
                // Empty page: a refresh clears the list, while a load-more keeps the rows shown
                // and reports no_data in a toast.
                if ((null == tempList) || (tempList.size() == 0)) {
                    if (requestType == 2) {
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(getString(R.string.no_data));
                    }
                } else {
                    if (requestType == 2) {
                        dataList.clear();
                        dataList.addAll(tempList);
                    } else if (requestType == 1) {
                        dataList.addAll(tempList);
                    }
                    adapter.notifyDataSetChanged();
                }
                // An empty refresh ends on the empty view with its reload button.
                if ((null == dataList) || (dataList.size() == 0)) {
                    setEmptyState(true);
                }
                stopRefreshing();
            } else {
                // JSON请求数据失败
                DialogUtils.showMessage(getActivity(), result.get("message").toString());
                // A failed load-more rolls offset back, so 30 returns to 20.
                if (requestType == 1) {
                    offset -= 10;
                }
                stopRefreshing();
                // A failed refresh always shows the empty view. A failed load-more does so only
                // when nothing is listed, so with 10 rows shown the list stays visible.
                if (requestType != 1 || dataList.size() == 0) {
                    setEmptyState(true);
                }
            }
        }

    }

    private void setEmptyState(boolean isEmpty) {
        // true shows only the empty view, and refreshLayout goes too, so pull-to-refresh stays out
        // of reach until a reload button or the adapter shows the list again.
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void stopRefreshing() {
        // Each mode stops only its own indicator: 2 the pull spinner, 1 the load-more footer.
        if (requestType == 2) {
            refreshLayout.setRefreshing(false);
        }
        if (requestType == 1) {
            refreshLayout.setLoading(false);
        }
    }




}
