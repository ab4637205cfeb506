/*
 * Shows a paged list of approval records (HasShenPi) with task entries (TaskMapBean), fetched from
 * the maintenance approval list endpoint with listType "signList". lazyLoad looks up the views,
 * binds listeners and calls initData, which builds both lists and the adapter and starts the first
 * refresh. Pull-to-refresh, the reload buttons and the "shenpifinish" broadcast reset offset to 0
 * and call requestList, while onLoad moves offset forward by 10. Requests are numbered through
 * requestSeq, and onResult applies only the newest reply, replacing the lists on a refresh and
 * appending on a load-more. loadMode is the shared state that onResult and finishRefreshing read
 * to pick the merge rule and the indicator to stop.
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
import com.obvoto.careasy.adapter.maintenance.ShenHeListAdapter;
import com.obvoto.careasy.bean.weibaobean.HasShenPi;
import com.obvoto.careasy.bean.weibaobean.TaskMapBean;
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
 * Acts as its own pull, load-more and HTTP result listener; the wrapper callback built in
 * requestList forwards to onResult only for the newest request.
 */
public class MaintenanceNoShenPiFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener{

    //刷新
    private RefreshLayout refreshLayout;
    //listview
    private ExtendedListView listView;
    private View rootView;
    /**
     * Kept so a later registration can first unregister it and onDestroy can remove it.
     */
    private ShenPiFinishReceiver receiver;

    /**
     * Server paging offset: 0 after each refresh, plus 10 per load-more, and stepped back by 10
     * when a load-more finds no network or gets a failed result.
     */
    private int offset;
    /**
     * Counter of issued requests; each request captures its own value so replies to earlier
     * requests can be told apart from the newest.
     */
    private int requestSeq;
    //数据
    private List<HasShenPi> applyList;
    /**
     * Filled from the same response as applyList and passed to the adapter together with it.
     */
    private List<TaskMapBean> taskList;
    private ShenHeListAdapter adapter;
    private LinearLayout emptyView, noNetworkView;
    //顶部view
    private View headerView;
    private Button reloadButton, reloadNetButton;

    //网络
    private boolean hasNetwork;


    //刷新标识，刷新的类型
    private static final int REFRESHING = 2, UPDATE = 1, NORMAL = 0;
    //记录刷新类型
    private int loadMode = -1;

    private boolean dataLoaded = false;

    public static MaintenanceNoShenPiFragment newInstance(){
        MaintenanceNoShenPiFragment maintenanceNoShenPiFragment = new MaintenanceNoShenPiFragment();
        return maintenanceNoShenPiFragment;
    }

    public MaintenanceNoShenPiFragment(){};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_easy_maintenanceyanshou, null);
        // Registration is tied to view creation; the receiver is removed only in onDestroy.
        registerReceiver3();
        return rootView;
    }

    /**
     * 注册广播
     */
    private void registerReceiver3() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasyapp.shenpifinish");
        // Drops the receiver from an earlier onCreateView so the fragment never listens twice for
        // the same action.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new ShenPiFinishReceiver();
        getActivity().registerReceiver(receiver,filter);

    }

    /**
     * Method name: lazyLoad
     * Description: 主界面初始化
     */
    @Override
    protected void lazyLoad(){
        // The order matters: bindListeners and initData both use the views looked up here.
        dataLoaded = true;
        refreshLayout = (RefreshLayout)rootView.findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);

        listView = (ExtendedListView)rootView.findViewById(R.id.elv_check);
        emptyView = (LinearLayout)rootView.findViewById(R.id.empty_view);
        noNetworkView = (LinearLayout)rootView.findViewById(R.id.linearLayout3);
        reloadNetButton = (Button)rootView.findViewById(R.id.loadagainnet);

        // Inflated without a parent; initData attaches it to the list as a header.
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
        applyList = new ArrayList<HasShenPi>();
        taskList = new ArrayList<TaskMapBean>();

        // Keeps a repeated initData from stacking a second header on the same list view.
        if (listView.getHeaderViewsCount() == 0)
        {
            System.out.println("------------------");
            listView.addHeaderView(headerView);
        }

        // onResult later changes these same list objects and calls notifyDataSetChanged instead of
        // building a new adapter.
        adapter = new ShenHeListAdapter(getActivity(), applyList, true, taskList, true);
        listView.setAdapter(adapter);
        Log.e("gac", "initData");
        // onResult needs REFRESHING so that the first reply replaces the lists rather than
        // appending to them.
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
        // Unlike onRefresh, requestList runs at once here; only the spinner start is posted to the
        // layout's queue.
        loadMode = REFRESHING;
        offset = 0;
        // The Thread is never started; post just calls its run method on the main thread, as with
        // any Runnable.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);

            }
        }));
        requestList();
    }

    /**
     * Method name: requestList
     * Description: 获取数据
     */
    private void requestList(){
        // Checked on every request; without a connection nothing is sent and the no-network view
        // appears.
        hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
        if(hasNetwork){
            setEmptyState(false);
            emptyView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            Map<String, String> params = new HashMap<String, String>();
            params.put("offset",""+offset);
            params.put("listType","signList");
            HttpRequestTask task = new HttpRequestTask(getActivity(), null);
            task.setRequestType(2);
            Log.e("gac", "Request Message");
            // Example: a refresh gets number 3, then a load-more gets 4; when reply 3 arrives
            // later, requestSeq is 4, so reply 3 is not applied.
            final int seq = ++requestSeq;
            task.setResultCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> response, Map<String, String> header) {
                    if (seq == requestSeq) {
                        MaintenanceNoShenPiFragment.this.onResult(response, header);
                    } else if (loadMode != UPDATE) {
                        refreshLayout.setLoading(false);
                    }
                }
            });

            task.execute(ApiConstants.SERVER_URL+ApiConstants.MAINTENANCE_SHENPI_LIST_URL, params);
        } else {
            if(loadMode == UPDATE){
                // onLoad already advanced offset, so it is undone: 20 went to 30 and returns to
                // 20, and the next try asks for the same page.
                offset = offset - 10;
            }
            noNetworkView.setVisibility(View.VISIBLE);
            // Posting puts this behind the spinner start queued by onRefresh or reloadData, so the
            // spinner is not left running.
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
        // Moves offset forward by 10 to ask for the rows after those already shown.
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
        // Called by the pull gesture, by initData and by the receiver; the spinner start and the
        // request both run later on the main thread.
        loadMode = REFRESHING;
        offset = 0;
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
        // Replies that arrive after the fragment has left its activity are ignored, since
        // getActivity and getString need it attached.
        if(isAdded()){
            // Any result other than "success" shows the server message and switches to the empty
            // view unless a load-more failed with rows shown, leaving both lists as they were.
            if (!((String) map.get("result")).equals("success")) {
                DialogUtils.show(getActivity(), map.get("message").toString());
                // Undo the step taken in onLoad so the failed page is requested again next time.
                if(loadMode == UPDATE){
                    offset = offset - 10;
                }
                finishRefreshing();
                if(loadMode != UPDATE || applyList.isEmpty()){
                    setEmptyState(true);
                }
                return;
            }

            // The model field holds a JSON string; its applyDTOList and taskMap entries are read
            // as strings and parsed into typed lists through TypeToken.
            Map<String, Object> jsonStringToMap = JsonUtils
                    .jsonToMap(map.get("model").toString());

            String taskstr = jsonStringToMap.get("applyDTOList").toString();
            String tasklist = jsonStringToMap.get("taskMap").toString();
            TypeToken<List<HasShenPi>> token1 = new TypeToken<List<HasShenPi>>(
                    ) {};
            TypeToken<List<TaskMapBean>> token2 = new TypeToken<List<TaskMapBean>>() {};
            List<HasShenPi> list1 = JsonUtils.fromJson(taskstr, token1);
            List<TaskMapBean> list2 = JsonUtils.fromJson(tasklist, token2);


            refreshLayout.setRefreshing(false);
            // A refresh replaces taskList, clearing it when the page is empty; a load-more
            // appends, and an empty load-more page leaves it unchanged.
            if(list2 == null || list2.size() == 0){
                if(loadMode == REFRESHING){
                    taskList.clear();
                }
            }else{
                if(loadMode == REFRESHING){
                    taskList.clear();
                    taskList.addAll(list2);
                } else if(loadMode == UPDATE) {
                    taskList.addAll(list2);
                }
            }

            // An empty page clears the rows on a refresh, but on a load-more keeps them and shows
            // the no-data message.
            if(list1 == null || list1.size() == 0){
                if(loadMode == REFRESHING){
                    applyList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    showMessage(getString(R.string.no_data));
                }
            }else{
                if(loadMode == REFRESHING){
                    applyList.clear();
                    applyList.addAll(list1);
                } else if(loadMode == UPDATE) {
                    applyList.addAll(list1);
                }
                adapter.notifyDataSetChanged();
            }
            // Only applyList decides the empty view; entries in taskList do not keep the list
            // shown.
            if(applyList == null || applyList.size() == 0){
                setEmptyState(true);
                dataLoaded = false;
            }

            finishRefreshing();
        }

    }
    /**
     * Hiding the RefreshLayout with the list also hides its pull gesture until requestList calls
     * this with false.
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
        // Stops only the indicator that matches loadMode; with NORMAL neither is stopped.
        if(loadMode == REFRESHING){
            refreshLayout.setRefreshing(false);
        }

        if(loadMode == UPDATE){
            refreshLayout.setLoading(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * 审批界面点击审批后刷新
     */
    private class ShenPiFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The approval-finished action reloads the list from offset 0.
            if(intent.getAction().equals("com.zkml.careasyapp.shenpifinish")){
                onRefresh();
            }
        }
    }

}
