/*
 * Shows a paged, pull-to-refresh list of orders with status "waitjiaoche", fetched by POST from
 * Constant.CAR_RECORD_FORME_URL. The layout is inflated once in onCreate and returned again by
 * each onCreateView call. list_order belongs to this fragment and is handed to the adapter by
 * reference, so each change to it is followed by notifyDataSetChanged. A refresh (operation_type
 * 2) resets page to 0 and replaces the rows, while load-more (operation_type 1) moves page on by
 * 10 and appends. postFormComplete reads operation_type as it stands when the reply arrives, not
 * as it stood when the request was sent.
 */
package com.obvoto.careasy.fragment.myorder;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.myorder.OrderStatusServiceAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CheckOrderBean;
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

public class CarUseRecordWaitJiaoCarFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener, HttpPostAsyncTask.PostFormCompleteListener {

    private View view;
    private RefreshLayout swipeLayout;
    private List<CheckOrderBean> list_order;
    private ExtendedListView lv_orderCheck;
    /**
     * Row offset sent to the server. It is 0 after a refresh and grows in steps of 10, so it reads
     * 0, 10, 20 after two loads.
     */
    private int page;
    /**
     * -1 before initData runs, 2 for a refresh, 1 for a load-more.
     */
    private int operation_type = -1;
    private LinearLayout ll_emptyView;
    private OrderStatusServiceAdapter mAdapter;
    private boolean net_flag;
    private Button btn_loadagain;
    private View header;
    private LinearLayout linearLayout3;
    private Button loadagainnetBtn;
    /**
     * True from initData until the first reply arrives while the fragment is attached. It makes
     * becoming visible trigger a fetch only until data has come back once.
     */
    private boolean isFirst = false;
    /**
     * Read from the "user_info_car" preferences in initData. A missing key becomes an empty
     * string.
     */
    private String str_serverModel;
    private String str_isDiaodu;
    private String str_centerOrganId;
    private String str_organId;
    private String str_areaId;
    private String str_userId;
    private String str_law;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent so that onCreateView can return the same view each time the
        // fragment's view is created.
        view = getActivity().getLayoutInflater().inflate(R.layout.car_easy_driver_myorder_check, null);
        initView(view);
        initData();
        initEvent();
        // setUserVisibleHint can run before onCreate, while isFirst is still false, so the hint is
        // checked here again to start the first load.
        if (getUserVisibleHint()) {
            onRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reused view may still be attached to an earlier container. A view cannot have two
        // parents, so the view is taken out of that container before it is returned again.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        return view;
    }

    /**
     * Initialize views
     */
    private void initView(View view) {
        swipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_check_container);
        // Set the color of the refresh load pattern
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        lv_orderCheck = (ExtendedListView) view.findViewById(R.id.elv_check);
        ll_emptyView = (LinearLayout)view.findViewById(R.id.empty_view);
        linearLayout3 = (LinearLayout)view.findViewById(R.id.linearLayout3);
        header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        btn_loadagain = (Button)view.findViewById(R.id.loadagain);
        loadagainnetBtn = (Button)view.findViewById(R.id.loadagainnet);
    }

    /**
     * Initialize data to be loaded and requested
     */
    private void initData() {
        isFirst = true;
        SharedPreferences sp = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        str_centerOrganId = sp.getString("centerOrganid", "");
        str_areaId = sp.getString("areaid", "");
        str_serverModel = sp.getString("servermodel", "");
        str_userId = sp.getString("id", "");
        str_isDiaodu = sp.getString("isdiaodu", "");
        str_organId = sp.getString("organid", "");
        str_law = sp.getString("law", "");
        list_order = new ArrayList<>();

        Log.e("gac", str_centerOrganId + ":" + str_areaId + ":" + str_serverModel + ":" + str_userId +" diaodu:" +str_isDiaodu + " :"+str_law);

        operation_type = 2;
        Log.e("gac","initData");

        // Checks the header count so the header is added at most once.
        int count = lv_orderCheck.getHeaderViewsCount();
        if (count == 0){
            System.out.println("------------------");
            lv_orderCheck.addHeaderView(header);
        }
        // The adapter holds list_order itself, so later clear and addAll calls on this field
        // change what the list shows.
        mAdapter = new OrderStatusServiceAdapter(getActivity() ,list_order);
        lv_orderCheck.setAdapter(mAdapter);
    }

    /**
     * Initialize events
     */
    private void initEvent() {
        // set the refresh listener
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        // Both retry buttons do a full reload from offset 0.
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

    private void loadAgain(){
        // request data and refresh
        operation_type = 2;

        page = 0;

        // The Thread only serves as a Runnable. Posting runs its run() on the main thread, which
        // calls the inner runnable, so no new thread is started.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }));
        requestData();
    }

    /**
     * Called when fragment visibility changes
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Once a reply has cleared isFirst, later visibility changes do not refetch. A request
        // blocked for lack of network never reaches postFormComplete, so isFirst stays true and
        // the next visibility change tries again.
        if (isVisibleToUser && isFirst) {
            onRefresh();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void requestData() {
        net_flag = NetworkDetector.isNetworkConnected(getActivity());
        // When the fragment is not attached or there is no network, no request is sent and
        // linearLayout3 is shown instead.
        if (isAdded() && net_flag) {
            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);

            Map<String, String> reqParmMap = new HashMap<>();
            // The offset is sent as a decimal string, for example "20" after two load-mores.
            reqParmMap.put("offset", "" + page);
            reqParmMap.put("status", "waitjiaoche");
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            Log.e("gac","Request Message");
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.CAR_RECORD_FORME_URL, reqParmMap);
        } else {
            linearLayout3.setVisibility(View.VISIBLE);
            // Undoes the increment made in onLoad. For example, page goes from 10 back to 0, so
            // the next onLoad asks for offset 10 again.
            if (operation_type == 1) {
                page -= 10;
            }
            // The stop is posted rather than run now. onRefresh posts setRefreshing(true) before
            // calling this method, and the queue runs in order, so a direct call would be followed
            // by that queued true and the spinner would stay on.
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    hideRefreshAndLoad();
                }
            });
        }
    }

    /**
     * Called when loading data
     */
    @Override
    public void onLoad() {
        // Advances by one page of 10 before requesting. requestData or postFormComplete takes the
        // step back when the request fails.
        operation_type = 1;
        page = page + 10;
        requestData();
    }

    @Override
    public void onRefresh() {
        operation_type = 2;
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }));
        page = 0;
        requestData();
    }

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // Replies that arrive after the fragment is detached are ignored, because getActivity and
        // getString need an attached fragment.
        if(isAdded()){
            isFirst = false;
            // Any result other than "success" counts as a failure, and the server's "message" is
            // shown as a toast.
            if (!((String)resultMap.get("result")).equals("success")){
                ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                if (operation_type == 1) {
                    page -= 10;
                }
                hideRefreshAndLoad();
                // A failed refresh shows the empty view even if old rows exist. A failed load-more
                // keeps the rows already shown and falls back to the empty view only when none are
                // loaded.
                if (operation_type != 1 || list_order.size() == 0) {
                    isShowNoDataView(true);
                }
            }else {
                // The "model" value is parsed as JSON, its "list" entry is turned back into a
                // string, and the TypeToken lets that string be converted into a typed
                // CheckOrderBean list.
                String listStr = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
                TypeToken<List<CheckOrderBean>> typeToken = new TypeToken<List<CheckOrderBean>>(){};
                List<CheckOrderBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                //bind data and clear the data displayed previously
                if (taskPOJOList == null || taskPOJOList.size() == 0) {
                    // An empty refresh clears the old rows. An empty load-more only shows a toast
                    // and keeps the rows already shown.
                    if (operation_type == 2) {
                        list_order.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showCustomToast(getString(R.string.no_data));
                    }
                } else {
                    if (operation_type == 2) {
                        list_order.clear();
                        list_order.addAll(taskPOJOList);
                    } else if (operation_type == 1) {
                        list_order.addAll(taskPOJOList);
                    }
                    mAdapter.notifyDataSetChanged();
                    isFirst = false;
                }
                // After merging, an empty list switches to the empty view. For example, a refresh
                // that returns zero rows lands here.
                if(list_order == null || list_order.size() == 0){
                    isShowNoDataView(true);
                }
                hideRefreshAndLoad();
            }
        }

    }

    /**
     * true shows the empty view and hides both the list and the swipe layout. false does the
     * reverse.
     */
    private void isShowNoDataView(boolean flag) {
        ll_emptyView.setVisibility((flag) ? View.VISIBLE : View.GONE);
        lv_orderCheck.setVisibility((flag) ? View.GONE : View.VISIBLE);
        swipeLayout.setVisibility((!flag) ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the indicator that matches the current operation is stopped. With operation_type -1,
     * neither is stopped.
     */
    private void hideRefreshAndLoad() {
        Log.e("gac","opertaiontype:" + operation_type);
        if (operation_type == 2) {
            swipeLayout.setRefreshing(false);
        }
        if (operation_type == 1) {
            swipeLayout.setLoading(false);
        }
    }
}
