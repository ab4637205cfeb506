/*
 * Shows a paged list of oil applications requested with apply_status "check", filtered by a picked
 * month and a trade type, with a header label giving the total money. Views are bound in lazyLoad,
 * and the first time the fragment is visible after that, onRefresh runs. Every request goes
 * through requestData, which sends offset, month and trade type. onResult then reads requestType
 * (2 replace, 1 append) to update dataList, sets the sum label, and calls finishLoading to stop
 * the indicator that matches the request. A broadcast receiver reloads the list when a new month
 * is chosen and sets a row's status to "4" when told its apply_id; it is unregistered in
 * onDestroy.
 */
package com.obvoto.careasy.fragment.oil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.OilMessageAdapter;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.bean.oil.OilMessageBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.DropDownPopup;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.MonthPickerPopup;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OilMessageFinishiedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        HttpRequestTask.ResultCallback ,RefreshLayout.OnLoadListener{
    private int requestType = -1; // 2相当于刷新，1加载更多数据
    /**
     * Moves in steps of 10. onLoadMore adds 10, and a failed or offline load-more takes it back.
     * So after pages at 0 and 10, a failed third load leaves it at 10.
     */
    private int offset; // 请求偏移量
    /**
     * Holds the rows shown by oilAdapter. The adapter gets this same list object, so onResult
     * clears and refills it in place and never replaces it.
     */
    private List<OilMessageBean> dataList;
    private RefreshLayout refreshLayout;
    private ExtendedListView listView;
    private LinearLayout emptyView;
    private LinearLayout netErrorView;
    private Button reloadButton;
    private Button reloadNetButton;
    private OilMessageAdapter oilAdapter;
    private boolean firstLoad = true; // Fragment是否是第一次加载
    private ActionReceiver actionReceiver;
    private TextView monthView;
    private TextView classifyView;
    private TextView sumView;
    private TextView sumClassifyView;
    private View rootView;
    private View headerView;
    private MonthPickerPopup monthPopup;
    /**
     * Sent as start_time. It stays empty until a select_year_and_month broadcast sets it.
     */
    private String date = "";
    /**
     * Sent as trade_type: "0" or "1" for the first two options, and empty for the third. onResult
     * also reads it to pick the sum label.
     */
    private String tradeType = "";
    /**
     * Raw money value from the last successful result, formatted into sumView.
     */
    private String money;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_easy_oil_message_finished, null);
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        // 选择日期弹窗
        monthPopup = new MonthPickerPopup(getActivity());
        monthPopup.selectedIndex = 0;
        monthView = (TextView) rootView.findViewById(R.id.month);
        monthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month popup opens anchored to the bottom of the oil_finish_root layout.
                monthPopup.showAtLocation((View) rootView.findViewById(R.id.oil_finish_root),
                        Gravity.BOTTOM, 0, 0);
            }
        });

        classifyView = (TextView) rootView.findViewById(R.id.money_classify);
        sumView = (TextView) rootView.findViewById(R.id.money_sum);
        sumClassifyView = (TextView) rootView.findViewById(R.id.money_sum_classify);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.oil_swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule,
                R.color.color_bule2, R.color.color_bule3);
        listView = (ExtendedListView) rootView.findViewById(R.id.oil_elv_check);
        emptyView = (LinearLayout) rootView.findViewById(R.id.oil_empty_view);
        reloadButton = (Button) rootView.findViewById(R.id.oil_loadagain);
        netErrorView = (LinearLayout) rootView.findViewById(R.id.oil_linearLayout3);
        reloadNetButton = (Button) rootView.findViewById(R.id.oil_loadagainnet);
        // Inflated once here, and added to the list only in initAdapter.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);

        // The views are looked up before these calls because the receiver, the filter and the
        // listeners all use them. initAdapter must run before any onResult, which writes into
        // dataList.
        registerActionReceiver();
        initTypeFilter();
        setListeners();
        initAdapter();
    }

    private void initAdapter() {
        dataList = new ArrayList<>();
        
        // A header is added only when the list has none, so a second call does not stack a second
        // header.
        if(listView.getHeaderViewsCount()==0){
        	System.out.println("------------------");
        	 listView.addHeaderView(headerView);
         }
        
        // The adapter works on dataList directly, so later changes show after
        // notifyDataSetChanged.
        oilAdapter = new OilMessageAdapter(getActivity(), dataList);
        listView.setAdapter(oilAdapter);
        Log.e("gac","initData");
    }

    /**首次对用户可见时刷新数据
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // refreshLayout is null until lazyLoad has run, so a visible hint that comes earlier does
        // nothing and leaves firstLoad true for a later hint. firstLoad limits this automatic
        // refresh to one time.
        if (isVisibleToUser && refreshLayout != null && firstLoad) {
            firstLoad = false;
            onRefresh();
        }
    }

    private void registerActionReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("select_year_and_month");
        filter.addAction("change_oil_end_button");
        actionReceiver = new ActionReceiver();
        // The receiver is registered on the activity, so onDestroy must unregister this same
        // instance.
        getActivity().registerReceiver(actionReceiver, filter);
    }

    private void unregisterActionReceiver(){
        getActivity().unregisterReceiver(actionReceiver);
    }

    private class ActionReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("select_year_and_month")) {
                // A new month starts the list afresh: offset 0, and onResult takes the result as a
                // refresh, so the rows of the old month are cleared.
                date = intent.getStringExtra("date");
                monthView.setText(date);
                reloadData();
            }else if(action.equals("change_oil_end_button")){
                String id = intent.getStringExtra("apply_id");
                // Only the first bean whose id matches is changed. If none match, the list is
                // simply redrawn.
                for (OilMessageBean bean:dataList){
                    if(bean.getId().equals(id)){
                        bean.setStatus("4");
                        break;
                    }
                }

                oilAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 交易类型筛选：油卡、现金和全部
     */
    private void initTypeFilter(){
        // The position of each entry in this array decides the trade_type value sent to the
        // server.
        final List<String> types = Arrays.asList(getResources().getStringArray(R.array.type));
        OptionListAdapter optionAdapter = new OptionListAdapter(getActivity(), types);
        optionAdapter.setData(types, 0);

        final DropDownPopup popup = new DropDownPopup(getActivity());
        popup.setAdapter(optionAdapter);
        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener(){
            @Override
            public void onSelected(int position) {
                if (position < 0 || position > types.size()) {
                    return;
                }

                classifyView.setText(types.get(position));
                // Position 2 means no trade-type filter and is sent as an empty string. Positions
                // 0 and 1 are sent as "0" and "1".
                if(position == 2){
                    tradeType = "";
                }else{
                    tradeType = Integer.toString(position);
                }

                // Starts the list afresh, as a new month does.
                reloadData();
            }
        });

        classifyView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dropdown takes the width of classifyView so that it lines up under the
                // label.
                popup.setWidth(classifyView.getWidth());
                popup.showAsDropDown(classifyView);
            }
        });
    }

    /**
     * 设置监听
     */
    private void setListeners(){
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // 当无网络，或其他情况出现异常时，点击重新加载按钮重新请求
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });

        reloadNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
    }

    /**
     * 网络连接失败或未连接，开启手动模式（手动点击按钮刷新数据）
     */
    private void reloadData(){
        requestType = 2;// 用于区分刷新和加载更多的标记，细节看onResult;
        offset = 0;
        // setRefreshing(true) is posted to the view's queue, so it runs after requestData below
        // has already been called.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        requestData();
    }

    /**
     * 开始向后台请求数据
     *
     */
    private void requestData(){
        // Without network the error view is shown. No request is made, so onResult does not run:
        // the indicator is stopped here and a load-more offset is stepped back.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // A new request hides the empty view and the network error view and shows the list
            // again, which clears any earlier error state.
            setLoadingState(false);
            emptyView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            Map<String, String> params = new HashMap<String, String>();
            params.put("offset", "" + offset);
            params.put("apply_status","check");
            params.put("start_time",date);
            params.put("trade_type", tradeType);
            
            HttpRequestTask httpTask = new HttpRequestTask(getActivity(), null);
            httpTask.setRequestMode(2);
            Log.e("gac","Request Message");
            httpTask.setResultCallback(this);
            // The result comes back to this fragment's onResult through the callback set above.
            httpTask.execute(ApiConstants.BASE_URL+ApiConstants.OIL_APPLY_LIST_PATH,params);
        }else{
            netErrorView.setVisibility(View.VISIBLE);
            if (requestType == 1) {
                offset -= 10;
            }
            // Posted like the spinner start, so the stop runs after any setRefreshing(true)
            // already queued by reloadData.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    finishLoading();
                }
            });
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Pages hold 10 rows: starting from offset 0, the first load-more asks for offset 10 and
        // the next for 20.
        requestType = 1;
        offset = offset + 10;
        requestData();
    }

    @Override
    public void onRefresh() {
        // Unlike reloadData, this sends the request inside the posted runnable, after the spinner
        // has been turned on.
        requestType = 2;// 用于区分刷新和加载更多的标记，细节看onResult;
        offset = 0;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                requestData();
            }
        }));
    }

    @Override
    public void onResult(Map<String, Object> resultMap, Map<String, String> header) {

        // Results that arrive after the fragment is detached are dropped, because getActivity and
        // getString need an attached fragment.
        if (isAdded()) {
            // On failure the server message is toasted and the empty view replaces the list, except
            // after a load-more, whose offset is stepped back and whose rows stay shown. A
            // non-success result is expected to carry "message".
            if (!resultMap.get("result").equals("success")) {
                DialogUtils.showToast(getActivity(),resultMap.get("message").toString());
                finishLoading();
                if (requestType == 1) {
                    offset -= 10;
                } else {
                    setLoadingState(true);// 加中断提示
                }
                return;
            }

            // "model" is a JSON string holding money and pageDTO. pageDTO is itself a JSON string
            // whose "list" field holds the rows.
            Map<String, Object> modelMap = JsonUtils.parseMap(resultMap.get("model").toString());
            money = modelMap.get("money").toString();
            // The label follows the trade type sent with this request: "0" picks the oil card sum,
            // "1" the cash sum, and anything else the overall sum.
            if(tradeType.equals("0")){
                sumClassifyView.setText(R.string.oil_card_sum);
            }else if(tradeType.equals("1")){
                sumClassifyView.setText(R.string.cash_sum);
            }else{
                sumClassifyView.setText(R.string.sum);
            }
            sumView.setText(com.obvoto.careasy.utils.CommonUtils.formatMoney(money));
            Map<String, Object> pageMap = JsonUtils.parseMap(modelMap.get("pageDTO").toString());
            String str = pageMap.get("list").toString();
            List<OilMessageBean> modelList = JsonUtils.parseList(str,
                    new TypeToken<List<OilMessageBean>>() {});
            // This stops the refresh spinner for both request types. finishLoading at the end also
            // stops the load-more indicator.
            refreshLayout.setRefreshing(false);

            if (modelList == null || modelList.size() == 0) {
                // An empty refresh clears the old rows. An empty load-more keeps the rows, shows
                // the no-data message and leaves the offset advanced.
                if (requestType == 2) {
                    dataList.clear();
                    oilAdapter.notifyDataSetChanged();
                }else{
                    showMessage(getString(R.string.no_data));
                }

                // 请求的内容为空
            } else {
                // A refresh replaces all rows with the new page, and a load-more appends the page
                // after the rows already shown.
                if (requestType == 2) {
                    dataList.clear();
                    dataList.addAll(modelList);
                } else if (requestType == 1) {
                    dataList.addAll(modelList);
                }

                oilAdapter.notifyDataSetChanged();
            }

            // Whenever no rows remain, the empty view replaces the list and its refresh layout.
            if (dataList == null || dataList.size() == 0) {
                setLoadingState(true);// 加中断提示
            }

            finishLoading();
        }
    }
    /**
     * With true, the refresh layout is hidden as well, so pull-to-refresh is gone until a reload
     * button calls reloadData, which shows the list again.
     */
    private void setLoadingState(boolean isCrash) {
        // true时显示空视图，隐藏列表
        emptyView.setVisibility(isCrash ? View.VISIBLE : View.GONE);
        listView.setVisibility(isCrash ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(isCrash ? View.GONE : View.VISIBLE);
    }

    private void finishLoading() {
        // Only the indicator that matches requestType is stopped. While requestType is still -1,
        // neither one is stopped.
        if (requestType == 2) { // 刷新
            refreshLayout.setRefreshing(false);
        }

        if(requestType == 1){//加载
            refreshLayout.setLoading(false);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        unregisterActionReceiver();
    }
}
