/*
 * Shows a paged list of records requested with status "success" inside a pull-to-refresh layout
 * that also fires load-more. The view tree is built once in onCreate and handed back by
 * onCreateView. Refresh, load-more and both retry buttons set operation_type and page, then call
 * requestData. Its reply arrives in postFormComplete, which replaces or appends rows in list_order
 * and switches between the list, the empty view and the network-error view. Nothing is fetched at
 * creation; the first request comes from setUserVisibleHint or from the user.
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
import com.obvoto.careasy.adapter.myorder.OrderStatusCompleteAdapter;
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
 * 使用记录-已完成
 */
public class CarUseRecordCompleteFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener, HttpPostAsyncTask.PostFormCompleteListener{
    public static String TAG = "CarUseRecordCompleteFragment";
    private View view;

    private RefreshLayout swipeLayout;
    private Button btn_loadagain,loadagainnetBtn;
    private ExtendedListView lv_orderCheck;
    //下拉刷新操作类型
    private int operation_type = -1;
    private LinearLayout ll_emptyView,linearLayout3;
    private OrderStatusCompleteAdapter mAdapter;
    /**
     * Rows shown by mAdapter, which is built on this same list, so it is changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private List<CheckOrderBean> list_order;

    private String str_centerOrganId,str_areaId,str_serverModel,str_isDiaodu,str_organId,str_userId,str_law;
    private boolean net_flag;
    /**
     * Server offset: refresh and retry set it to 0 and each load-more adds 10, so the third page
     * asks for offset 20; a failed or offline load-more takes the 10 back.
     */
    private int page;
    /**
     * Set in initData and cleared by the first reply handled while attached, so only visibility
     * changes before that reply trigger a refresh.
     */
    private boolean isFirst = false;
    private View header;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once with no parent so the list, adapter and listeners outlive repeated
        // onCreateView calls; initView must run before initData, which uses the list view and
        // header it finds.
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
        // A view that still had a parent would make the container's addView throw
        // IllegalStateException.
        return view;
    }

    private void initView(View view){
        swipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_check_container);
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);

        lv_orderCheck = (ExtendedListView) view.findViewById(R.id.elv_check);

        ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
        // Inflated apart from the main layout and attached as a list header in initData.
        header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        btn_loadagain = (Button) view.findViewById(R.id.loadagain);
        loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);

    }
    private void initData(){
        isFirst = true;

        SharedPreferences sp = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        str_centerOrganId = sp.getString("centerOrganid", "");
        str_areaId = sp.getString("areaid","");
        str_serverModel = sp.getString("servermodel","");
        str_userId = sp.getString("id","");
        str_isDiaodu = sp.getString("isdiaodu","");
        str_organId = sp.getString("organid", "");
        str_law = sp.getString("law", "");

        list_order = new ArrayList<>();
        Log.e("gac", str_centerOrganId + ":" + str_areaId + ":" + str_serverModel+":"+str_userId+" diaodu:"+str_isDiaodu+" :"+str_law);

        // Marks the state as refresh, so hideRefreshAndLoad stops the spinner rather than the
        // footer.
        operation_type = 2;
        Log.e("gac", "initData");
        int count = lv_orderCheck.getHeaderViewsCount();
        // Adds the header only when none exists, so it is never added twice.
        if (count==0){
            System.out.println("------------------");
            lv_orderCheck.addHeaderView(header);
        }

        mAdapter = new OrderStatusCompleteAdapter(getActivity(), list_order);

        // The header is added before setAdapter because ListView on older platform versions
        // rejects addHeaderView once an adapter is set.
        lv_orderCheck.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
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
        // The spinner is turned on in a posted runnable, but requestData below runs at once rather
        // than inside it.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }));

        requestData();

    }

    /**
     * 请求数据
     */
    private void requestData(){
        net_flag = NetworkDetector.isNetworkConnected(getActivity());
        if (net_flag) {
            // Hides the empty and error views before sending, so a retry after an empty result or
            // lost network shows the list again.
            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);

            Map<String, String> reqParmMap = new HashMap<String, String>();
            // Page goes as text, e.g. 20 becomes "20".
            reqParmMap.put("offset", page+"");
            reqParmMap.put("status", "success");

            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            Log.e(TAG, "Request Message");
            // The reply is delivered to postFormComplete through this listener.
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.CAR_RECORD_FORME_URL, reqParmMap);
        } else {
            linearLayout3.setVisibility(View.VISIBLE);
            // An offline load-more undoes its step: page 10 goes back to 0, so the next load-more
            // asks for 10 again.
            if (operation_type == 1) {
                page -= 10;
            }
            // Posted so it runs after the setRefreshing(true) that onRefresh and loadAgain post
            // just before; stopping directly would let that later call switch the spinner back on.
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    hideRefreshAndLoad();
                }
            });
        }

    }

    //ListView上拉加载
    @Override
    public void onLoad(){
        //更多的请求
        operation_type = 1;
        page += 10;
        requestData();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Refreshes only while isFirst is still set, that is, until a reply has been handled.
        if (isVisibleToUser&&isFirst) {
            onRefresh();
        }
        super.setUserVisibleHint(isVisibleToUser);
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
        Log.e(TAG, "onRefresh");
        // Page is reset after the spinner is posted but before the request, so a refresh always
        // asks for offset 0.
        page = 0;
        requestData();
    }
    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // Replies arriving after the fragment detached are dropped, since getActivity and
        // getString need an attached fragment.
        if (isAdded()) {
            isFirst = false;
            // A result other than success shows the server message, and the empty view unless a
            // load-more keeps rows already shown.
            if (!((String) resultMap.get("result")).equals("success")) {
                ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                if (operation_type == 1) {
                    page -= 10;
                }
                //隐藏下拉刷新动画
                hideRefreshAndLoad();
                /*No data show*/
                if (operation_type != 1 || list_order.size() == 0) {
                    isShowNoDataView(true);
                }
            } else {
                // The reply's "model" is JSON whose "list" entry holds the rows, parsed with the
                // TypeToken into CheckOrderBean items.
                String listStr = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
                TypeToken<List<CheckOrderBean>> typeToken = new TypeToken<List<CheckOrderBean>>() {
                };
                List<CheckOrderBean> taskPOJOList = (List) StringUtils.convertMapToList(listStr, typeToken);
                if (taskPOJOList == null || taskPOJOList.size() == 0) {
                    // An empty page clears the list on refresh, but on load-more keeps the rows
                    // and only shows a no-data toast.
                    if (operation_type == 2) {
                        //刷新清空列表
                        list_order.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showCustomToast(getString(R.string.no_data));
                    }
                } else {
                    // Refresh replaces all rows; load-more appends, so rows stay in server order
                    // across pages.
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
                // Any successful reply that leaves no rows, refresh or load-more, shows the empty
                // view.
                if (list_order == null || list_order.size() == 0) {
                    isShowNoDataView(true);
                }
                //隐藏下拉刷新动画
                hideRefreshAndLoad();
            }
        }
    }

    /**
     * true shows only the empty view and hides both the refresh layout and the list; false does
     * the reverse.
     */
    private void isShowNoDataView(boolean flag){
        //No data show
        ll_emptyView.setVisibility(flag? View.VISIBLE:View.GONE);
        swipeLayout.setVisibility(flag?View.GONE:View.VISIBLE);
        lv_orderCheck.setVisibility(flag?View.GONE:View.VISIBLE);
    }

    /**
     * Stops only the indicator of the current operation: the spinner for refresh (2), the footer
     * for load-more (1); the initial -1 stops neither.
     */
    private void hideRefreshAndLoad(){
        Log.e("gac", "opertaiontype:" + operation_type);
        if (operation_type == 2){
            swipeLayout.setRefreshing(false);

        }
        if (operation_type == 1){
            swipeLayout.setLoading(false);
        }
    }
}
