/*
 * Lists records requested with status "waitconfirm" in a pull-to-refresh layout that also fires
 * load-more, building the view once in onCreate and handing it back from onCreateView. initData
 * starts a refresh at once, and refresh, load-more and both retry buttons all lead to requestData.
 * Its reply comes back in postFormComplete to replace or append rows in list_order, the list the
 * adapter also holds. page holds the server offset in steps of 10, and operation_type tells
 * whether the pending reply is a refresh (2) or a load-more (1). The adapter's DelListener
 * callback also switches between the list and the empty view.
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
import com.obvoto.careasy.adapter.myorder.CarUseRecordWaiCheckAdapter;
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

/**
 * 使用记录-待确认
 */
public class CarUseRecordWaitCheckFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener, HttpPostAsyncTask.PostFormCompleteListener{

    private View view;

    private RefreshLayout swipeLayout;
    private Button btn_loadagain,loadagainnetBtn;
    private ExtendedListView lv_orderCheck;
    //下拉刷新操作类型
    private int operation_type = -1;
    private LinearLayout ll_emptyView,linearLayout3;
    private CarUseRecordWaiCheckAdapter mAdapter;
    private List<CheckOrderBean> list_order;

    private String str_centerOrganId,str_areaId,str_serverModel,str_isDiaodu,str_organId,str_userId,str_law;
    private boolean net_flag;
    /**
     * Server offset: 0 after refresh, plus 10 per load-more, e.g. 0, 10, 20; a failed or offline
     * load-more subtracts the 10 again.
     */
    private int page;
    private boolean isFirst = false;
    private View header;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once with no parent so the list and its rows survive onCreateView calls;
        // initView has to run before initData uses the views.
        view = getActivity().getLayoutInflater().inflate(R.layout.car_easy_driver_myorder_check,null);
        initView(view);
        initData();
        initEvent();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //复用onCreate中创建的视图，先从原父布局中移除
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        // Returning a view that still had a parent would make the container's addView throw
        // IllegalStateException.
        return view;
    }
    private void initView(View view){
        swipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_check_container);
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);

        lv_orderCheck = (ExtendedListView) view.findViewById(R.id.elv_check);

        ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
        loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);
        header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        btn_loadagain = (Button) view.findViewById(R.id.loadagain);
    }
    private void initData(){
        isFirst = true;
        SharedPreferences sp = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        str_centerOrganId = sp.getString("centerOrganid", "");
        str_areaId = sp.getString("areaid","");
        str_serverModel = sp.getString("servermodel","");
        str_userId = sp.getString("id","");
        str_isDiaodu = sp.getString("isdiaodu","");
        str_organId = sp.getString("organid","");
        str_law = sp.getString("law","");

        list_order = new ArrayList<>();
        Log.e("gac",str_centerOrganId + ":" + str_areaId + ":" + str_serverModel+":"+str_userId+" diaodu:"+str_isDiaodu+" :"+str_law);
        int count = lv_orderCheck.getHeaderViewsCount();
        // Adds the header only when none exists, and before setAdapter, which older ListView
        // versions require.
        if (count==0){
            System.out.println("------------------");
            lv_orderCheck.addHeaderView(header);
        }

        // The adapter gets the same list object, so later clear and addAll calls here change what
        // it shows.
        mAdapter = new CarUseRecordWaiCheckAdapter(getActivity(), list_order, str_organId, str_userId,str_areaId, str_centerOrganId,str_serverModel,str_law);
        lv_orderCheck.setAdapter(mAdapter);
        Log.e("gac", "initData");

        // The adapter decides when to call isEmpty; true hides the list and shows the empty view,
        // false does the reverse.
        mAdapter.setDelListener(new CarUseRecordWaiCheckAdapter.DelListener() {
            @Override
            public void isEmpty(boolean isempty) {
                isShowNoDataView(isempty);
            }
        });

        operation_type = 2;
        // The request runs from a runnable posted to swipeLayout, so it is not sent during
        // onCreate itself but after initEvent has set the listeners.
        onRefresh();

    }
    private void initEvent(){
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

    private void loadAgain() {
         operation_type = 2;
        page = 0;
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                // requestData runs inside the posted runnable, after the spinner is switched on.
                requestData();
            }
        }));
    }

    /**
     * 请求数据
     */
    private void requestData(){
        net_flag = NetworkDetector.isNetworkConnected(getActivity());
        if (net_flag) {
            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);

            Map<String, String> reqParmMap = new HashMap<String, String>();
            // Page goes as text, e.g. 10 becomes "10".
            reqParmMap.put("offset", page+"");
            reqParmMap.put("status", "waitconfirm");

            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            Log.e("gac", "Request Message");
            // The reply is delivered to postFormComplete through this listener.
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.CAR_RECORD_FORME_URL, reqParmMap);
        } else {
           linearLayout3.setVisibility(View.VISIBLE);
           // Undoes the step of an offline load-more: page 20 goes back to 10.
           if (operation_type == 1) {
               page -= 10;
           }
           // Called directly because refresh and retry already run requestData inside their posted
           // runnable, after setRefreshing(true).
           hideRefreshAndLoad();
        }
    }

    //LIstView上拉加载
    @Override
    public void onLoad(){
        //更多的请求
        operation_type = 1;
        // Each load-more moves the offset forward by one page of 10.
        page += 10;
        requestData();
    }
    @Override
    public void onRefresh() {
        operation_type = 2;
        page = 0;
        // Page is reset before posting, so the request sent from the runnable always asks for
        // offset 0.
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
        // Replies arriving after the fragment detached are dropped, since getActivity and
        // getString need an attached fragment.
        if (isAdded()) {
            // A result other than success shows the server message, and the empty view unless a
            // load-more keeps rows already shown.
            if (!((String) resultMap.get("result")).equals("success")) {
                ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                //隐藏下拉刷新动画
                hideRefreshAndLoad();
                // The empty view is shown here for a failed refresh even when rows from earlier
                // are still in the list.
                if (operation_type != 1 || list_order.size() == 0) {
                    isShowNoDataView(true);
                }
                if (operation_type == 1) {
                    page -= 10;
                }
            } else {
                // The reply's "model" is JSON whose "list" entry holds the rows, parsed with the
                // TypeToken into CheckOrderBean items.
                String listStr = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
                TypeToken<List<CheckOrderBean>> typeToken = new TypeToken<List<CheckOrderBean>>() {
                };
                List<CheckOrderBean> taskPOJOList = (List) StringUtils.convertMapToList(listStr, typeToken);
                // Stops the refresh spinner for every successful reply, whatever operation_type
                // is.
                swipeLayout.setRefreshing(false);
                if (taskPOJOList == null || taskPOJOList.size() == 0) {
                    // An empty page clears the list on refresh but only shows a no-data toast on
                    // load-more, keeping the rows.
                    if (operation_type == 2) {
                        //刷新清空列表
                        list_order.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showCustomToast(getString(R.string.no_data));
                    }
                } else {
                    // Refresh replaces all rows; load-more appends them in server order.
                    if (operation_type == 2) {
                        //刷新清空列表
                        list_order.clear();
                        list_order.addAll(taskPOJOList);
                    } else if (operation_type == 1) {
                        //加载更多
                        list_order.addAll(taskPOJOList);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                if (list_order == null || list_order.size() == 0) {
                    // Shown whenever a successful reply leaves no rows; isFirst is cleared only on
                    // this path.
                    isShowNoDataView(true);
                    isFirst = false;
                }
                //隐藏下拉刷新动画
                hideRefreshAndLoad();
            }
        }
    }

    /**
     * true shows only the empty view, hiding the list and the refresh layout; false does the
     * reverse.
     */
    private void isShowNoDataView(boolean flag){
        //No data show
        ll_emptyView.setVisibility(flag? View.VISIBLE:View.GONE);
        lv_orderCheck.setVisibility(flag?View.GONE:View.VISIBLE);
        swipeLayout.setVisibility(flag?View.GONE:View.VISIBLE);
    }

    /**
     * Stops only the indicator of the current operation: the spinner for refresh (2), the footer
     * for load-more (1).
     */
    private void hideRefreshAndLoad(){
        if (operation_type == 2){
            swipeLayout.setRefreshing(false);

        }
        if (operation_type == 1){
            swipeLayout.setLoading(false);
        }
    };

}
