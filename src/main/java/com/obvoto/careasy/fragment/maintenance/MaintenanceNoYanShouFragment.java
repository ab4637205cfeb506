/*
 * Shows a paged list of acceptance records (YanShouBean) from the maintenance acceptance list
 * endpoint, reloaded on pull, from the reload buttons and on the "yanshoufinish" broadcast.
 * lazyLoad looks up the views and wires listeners, then initData builds dataList and the adapter
 * and starts the first refresh. A refresh resets offset to 0 and replaces dataList; onLoad moves
 * offset forward by 10 and appends. Requests are numbered through requestSeq so only the reply to
 * the latest one reaches onResult, and loadMode tells onResult and finishRefreshing which merge
 * rule and which indicator apply.
 */
package com.obvoto.careasy.fragment.maintenance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.obvoto.careasy.adapter.maintenance.YanShouAdapter;
import com.obvoto.careasy.bean.weibaobean.YanShouBean;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own pull, load-more and HTTP result events; requestList wraps the result callback
 * to filter out superseded replies.
 */
public class MaintenanceNoYanShouFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener{

    //刷新
    private RefreshLayout refreshLayout;
    //listview
    private ExtendedListView listView;

    private View rootView;
    /**
     * Held so it can be replaced on a new registration and removed in onDestroy.
     */
    private YanShouFinishReceiver receiver;

    /**
     * Row offset sent to the server; reset to 0 on refresh, raised by 10 per load-more and lowered
     * again when that load-more cannot complete.
     */
    private int offset;
    /**
     * Incremented per request; a reply is applied only while its captured number still equals this
     * value.
     */
    private int requestSeq;
    private LinearLayout emptyView, noNetworkView;
    //顶部view
    private View headerView;
    private Button reloadButton, reloadNetButton;

    //数据
    private List<YanShouBean> dataList;
    /**
     * Built in initData over dataList; onResult changes that list and then notifies the adapter.
     */
    private YanShouAdapter adapter;

    //网络
    private boolean hasNetwork;


    //刷新标识，刷新的类型
    private static final int REFRESHING = 2, UPDATE = 1, NORMAL = 0;
    //记录刷新类型
    private int loadMode = -1;

    private boolean dataLoaded = false;

    public static MaintenanceNoYanShouFragment newInstance(){
        MaintenanceNoYanShouFragment fragment = new MaintenanceNoYanShouFragment();
        return fragment;
    }

    public MaintenanceNoYanShouFragment(){};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_easy_maintenanceyanshou, null);
        // The receiver lives from view creation until onDestroy.
        registerReceiver4();
        return rootView;
    }

    /**
     * 注册广播
     */
    private void registerReceiver4() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasyapp.yanshoufinish");
        // Unregisters any receiver from an earlier onCreateView first, so one broadcast never
        // triggers two refreshes.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new YanShouFinishReceiver();
        getActivity().registerReceiver(receiver,filter);

    }

    /**
     * Method name: lazyLoad
     * Description: 主界面初始化
     */
    @Override
    protected void lazyLoad(){
        // bindListeners and initData rely on every view found below, so they come last.
        dataLoaded = true;
        refreshLayout = (RefreshLayout)rootView.findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);

        listView = (ExtendedListView)rootView.findViewById(R.id.elv_check);
        emptyView = (LinearLayout)rootView.findViewById(R.id.empty_view);
        noNetworkView = (LinearLayout)rootView.findViewById(R.id.linearLayout3);
        reloadNetButton = (Button)rootView.findViewById(R.id.loadagainnet);

        headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);

        reloadButton = (Button)rootView.findViewById(R.id.loadagain);

        loadMode = NORMAL;

        bindListeners();
        initData();
    }

    /**
     * Method name: initData
     * Description: 初始化数据
     */

    private void initData(){
        dataLoaded = true;
        dataList = new ArrayList<YanShouBean>();
        // Adds the header only once, even if initData runs again on the same list view.
        if (listView.getHeaderViewsCount() == 0)
        {
            System.out.println("------------------");
            listView.addHeaderView(headerView);
        }

        adapter = new YanShouAdapter(getActivity(), dataList, true);
        listView.setAdapter(adapter);
        Log.e("gac", "initData");
        // The first reply must be handled as a refresh so it replaces dataList.
        loadMode = REFRESHING;
        onRefresh();


    }

    /**
     * Method name: bindListeners
     * Description: 绑定监听
     */
    private void bindListeners(){
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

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

    /*
     * refresh data
     */
    private void reloadData(){
        loadMode = REFRESHING;
        offset = 0;
        // The Thread only serves as a Runnable; post runs its run method on the main thread
        // without starting a thread.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        // requestList runs synchronously here, while onRefresh defers it into the posted runnable.
        requestList();
    }

    /**
     * Method name: requestList
     * Description: 获取数据
     */
    private void requestList(){
        // With no connection the request is skipped and the no-network view is shown instead.
        hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
        if(hasNetwork){
            setEmptyState(false);
            emptyView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            Map<String, String> params = new HashMap<String, String>();
            // Only the offset is sent, as a decimal string such as "10" for the second page.
            params.put("offset",""+offset);
            HttpRequestTask task = new HttpRequestTask(getActivity(), null);
            task.setRequestType(2);
            Log.e("gac", "Request Message");
            // Example: a refresh takes 5 and a pull right after takes 6; reply 5 then finds
            // requestSeq at 6 and is not passed to onResult.
            final int seq = ++requestSeq;
            task.setResultCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> response, Map<String, String> header) {
                    if (seq == requestSeq) {
                        MaintenanceNoYanShouFragment.this.onResult(response, header);
                    } else if (loadMode != UPDATE) {
                        refreshLayout.setLoading(false);
                    }
                }
            });
            task.execute(ApiConstants.SERVER_URL+ApiConstants.MAINTENANCE_YANSHOU_LIST_URL, params);
        } else {
            if(loadMode == UPDATE){
                // Reverts the +10 from onLoad, e.g. 10 back to 0, so the same page is asked for on
                // the next load-more.
                offset = offset - 10;
            }
            noNetworkView.setVisibility(View.VISIBLE);
            // Queued behind any pending spinner start so the spinner is stopped after it was
            // shown.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    finishRefreshing();
                }
            });
        }

    }


    /**
     * Method name: onLoad
     * Description: 加载更多
     */
    @Override
    public void onLoad() {
        // Each load-more asks for the next 10 rows past those already loaded.
        loadMode = UPDATE;
        offset = offset + 10;
        requestList();
    }

    /**
     * Method name: onRefresh
     * Description: 下拉刷新
     */
    @Override
    public void onRefresh() {
        loadMode = REFRESHING;
        offset = 0;
        // Both the spinner and requestList run later on the main thread; this is the entry point
        // for pull, initData and the broadcast.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                requestList();

            }
        }));
    }

    /**
     * Method name: onResult
     * Description: 异步获取后台数据
     */
    @Override
    public void onResult(Map<String, Object> map, Map<String, String> stringStringMap) {
        // Skips replies once the fragment is detached, since getActivity and getString need an
        // attached fragment.
        if(isAdded()){
            // A non-"success" result shows the server message and the empty view unless a load-more
            // failed with rows shown; dataList keeps its previous items.
            if (!((String) map.get("result")).equals("success")) {
                DialogUtils.show(getActivity(), map.get("message").toString());
                // Puts back the offset advanced by onLoad so the failed page is retried.
                if(loadMode == UPDATE){
                    offset = offset - 10;
                }
                finishRefreshing();
                if(loadMode != UPDATE || dataList.isEmpty()){
                    setEmptyState(true);
                }
                return;
            }

            Map<String, Object> jsonStringToMap = JsonUtils
                    .jsonToMap(map.get("model").toString());

            // The model JSON's AcceptanceList entry is turned back into a string and parsed as a
            // list of YanShouBean.
            String taskstr = jsonStringToMap.get("AcceptanceList").toString();
            TypeToken<List<YanShouBean>> token1 = new TypeToken<List<YanShouBean>>(
                    ) {};
            List<YanShouBean> list = JsonUtils.fromJson(taskstr, token1);


            // Stops the pull spinner whatever the mode; finishRefreshing below handles the
            // load-more state.
            refreshLayout.setRefreshing(false);

            // An empty refresh clears the rows; an empty load-more keeps them and only shows the
            // no-data message.
            if(list == null || list.size() == 0){
                if(loadMode == REFRESHING){
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    showMessage(getString(R.string.no_data));

                }
            }else{
                if(loadMode == REFRESHING){
                    dataList.clear();
                    dataList.addAll(list);
                } else if(loadMode == UPDATE) {
                    dataList.addAll(list);
                }
                adapter.notifyDataSetChanged();
            }
            // An empty dataList after merging switches to the empty view.
            if(dataList == null || dataList.size() == 0){
                setEmptyState(true);
                dataLoaded = false;
            }

            finishRefreshing();
        }
    }

    /**
     * The RefreshLayout is hidden with the list, so its pull gesture is unavailable until
     * requestList shows it again.
     */
    private void setEmptyState(boolean empty) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Method name: finishRefreshing
     * Description: 刷新或加载结束
     */
    private void finishRefreshing(){
        // REFRESHING stops the spinner and UPDATE ends the load-more state; NORMAL stops neither.
        if(loadMode == REFRESHING){
            refreshLayout.setRefreshing(false);
        }

        if(loadMode == UPDATE){
            refreshLayout.setLoading(false);
        }
    }

    /**
     * Removes the receiver registered in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * 验收点击验收后刷新界面
     */
    private class YanShouFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On the acceptance-finished action the list reloads from offset 0.
            if(intent.getAction().equals("com.zkml.careasyapp.yanshoufinish")){
                onRefresh();
            }
        }
    }
}
