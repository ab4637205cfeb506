/*
 * Shows a paged, pull-to-refresh list of orders with status "waitpaiche", loaded by POST from
 * Constant.CAR_RECORD_FORME_URL into an adapter that also gets the user's organid. The view is
 * built once in onCreate and reused by onCreateView. list_order is shared by reference with the
 * adapter, which can remove rows and report back through DelListener. operation_type 2 means a
 * refresh from offset 0 that replaces the rows, and operation_type 1 means a load-more that adds
 * 10 to page and appends. postFormComplete uses the value operation_type has when the reply
 * arrives to merge rows and stop the matching spinner.
 */
package com.obvoto.careasy.fragment.myorder;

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
import com.obvoto.careasy.adapter.myorder.OrderStatusWaitSendCarAdapter;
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

public class CarUseRecordWaitSendCarFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener, HttpPostAsyncTask.PostFormCompleteListener {

    private View view;
    private RefreshLayout swipeLayout;
    private List<CheckOrderBean> list_order;
    private ExtendedListView lv_orderCheck;
    /**
     * Offset sent to the server: 0 after a refresh, then 10, 20 and so on after each load-more.
     */
    private int page;
    private int operation_type = -1;
    private LinearLayout ll_emptyView;
    private OrderStatusWaitSendCarAdapter mAdapter;
    private boolean net_flag;
    private Button btn_loadagain;
    private View header;
    private LinearLayout linearLayout3;
    private Button loadagainnetBtn;
    /**
     * Set true in initData and cleared by the first reply received while attached. While it is
     * true, becoming visible starts a refresh.
     */
    private boolean isFirst = false;
    private String str_organId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent so the same view can be returned by every onCreateView call.
        view = getActivity().getLayoutInflater().inflate(R.layout.car_easy_driver_myorder_check, null);
        initView(view);
        initData();
        // No fetch starts here. The first load comes from setUserVisibleHint while isFirst is
        // true, or from a user refresh.
        initEvent();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the reused view is removed from its earlier
        // container before it is handed out again.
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
        // The organ id comes from the "user_info_car" preferences, with an empty string when the
        // key is missing. It is passed to the adapter.
        str_organId = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car").getString("organid", "");
        list_order = new ArrayList<>();
        Log.e("gac","initData");

        operation_type = 2;
        int count = lv_orderCheck.getHeaderViewsCount();
        // Adds the header only when none is present, so it is never added twice.
        if (count == 0){
            System.out.println("------------------");
            lv_orderCheck.addHeaderView(header);
        }
        mAdapter = new OrderStatusWaitSendCarAdapter(getActivity() ,list_order, str_organId);
        // The adapter calls delAction when it reports a deletion. Because the adapter works on
        // this same list_order, an empty list then switches the screen to the empty view.
        mAdapter.setDelListener(new OrderStatusWaitSendCarAdapter.DelListener() {
            @Override
            public void delAction() {
                if(list_order == null || list_order.size() == 0){
                    isShowNoDataView(true);
                }
            }
        });
        lv_orderCheck.setAdapter(mAdapter);
    }

    /**
     * Initialize events
     */
    private void initEvent() {
        // set the refresh listener
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);


        // Both retry buttons trigger the same full reload from offset 0.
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

        // The Thread is used only as a Runnable. The post runs it on the main thread without
        // starting a thread.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }));
        requestData();
    }

    private void requestData() {
        net_flag = NetworkDetector.isNetworkConnected(getActivity());
        // A request is sent whenever the fragment is attached. When it is not, only linearLayout3
        // is made visible.
        if (isAdded()) {
            linearLayout3.setVisibility(View.GONE);
            isShowNoDataView(false);
            Map<String, String> reqParmMap = new HashMap<>();
            // For example, after two load-mores the offset sent is "20".
            reqParmMap.put("offset", "" + page);
            reqParmMap.put("status", "waitpaiche");
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            Log.e("gac","Request Message");
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.CAR_RECORD_FORME_URL, reqParmMap);
        } else {
            linearLayout3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when loading data
     */
    @Override
    public void onLoad() {
        operation_type = 1;
        // Moves forward one page of 10. A failed reply in postFormComplete subtracts it again.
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

    /**
     * Called when fragment visibility changes
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Because isFirst is cleared by the first reply, coming back to this page later does not
        // refetch.
        if (isVisibleToUser && isFirst) {
            onRefresh();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // Replies that arrive after the fragment has detached are dropped, since getActivity and
        // getString need it attached.
        if(isAdded()){
            isFirst = false;
            // Anything but "success" is a failure, and the server's "message" is shown as a toast.
            if (!((String)resultMap.get("result")).equals("success")){
                ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                // Takes back the step from onLoad, for example from 20 to 10, so the same page is
                // asked for again next time.
                if (operation_type == 1) {
                    page -= 10;
                }
                hideRefreshAndLoad();
                // A failed refresh always shows the empty view. A failed load-more shows it only
                // when no rows are loaded.
                if (operation_type != 1 || list_order.size() == 0) {
                    isShowNoDataView(true);
                }
            }else {
                // The "model" JSON is parsed to a map, its "list" entry is turned back into a
                // string, and that string is converted into CheckOrderBean objects through the
                // TypeToken.
                String listStr = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
                TypeToken<List<CheckOrderBean>> typeToken = new TypeToken<List<CheckOrderBean>>(){};
                List<CheckOrderBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                //bind data and clear the data displayed previously
                if (taskPOJOList == null || taskPOJOList.size() == 0) {
                    // An empty refresh clears the old rows. An empty load-more keeps them and
                    // shows a "no data" toast.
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
                }
                // After the merge, an empty list switches to the empty view, for example after a
                // refresh that returned zero rows.
                if(list_order == null || list_order.size() == 0){
                    isShowNoDataView(true);
                }
                hideRefreshAndLoad();
            }
        }

    }

    /**
     * true shows the empty view and hides the list and swipe layout. false shows the list and
     * swipe layout again.
     */
    private void isShowNoDataView(boolean flag) {
        ll_emptyView.setVisibility((flag) ? View.VISIBLE : View.GONE);
        lv_orderCheck.setVisibility((flag) ? View.GONE : View.VISIBLE);
        swipeLayout.setVisibility((!flag) ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops the refresh spinner for operation 2 and the load-more footer for operation 1. For -1,
     * nothing is stopped.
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
