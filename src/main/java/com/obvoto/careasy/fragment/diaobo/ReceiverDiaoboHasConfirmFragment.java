/*
 * Shows a paged list of DiaoboBean records fetched from the server with status "1", with
 * pull-to-refresh and load-more. requestData posts the offset and status through
 * HttpPostAsyncTask, and the reply arrives in postFormComplete. There, operation_type, set by
 * whichever action started the request (0 first load, 1 load more, 2 refresh), decides whether
 * tempItems is replaced or appended to. The first fetch starts when the page becomes visible while
 * isFirst is set. A broadcast receiver patches the car and driver of one already-loaded record in
 * place and refreshes the list.
 */
package com.obvoto.careasy.fragment.diaobo;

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
import com.obvoto.careasy.adapter.diaobo.ReceiveDiaoboHasConfirmAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.DiaoboBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiverDiaoboHasConfirmFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener, HttpPostAsyncTask.PostFormCompleteListener {
    private LinearLayout ll_emptyView;
    private RefreshLayout swipeLayout;
    private ExtendedListView lv_orderCheck;
    private View header;
    private ReceiveDiaoboHasConfirmAdapter mAdapter;
    /**
     * Offset sent with each request; it moves in steps of 10, and an offline load-more rolls it
     * back.
     */
    private int page; // 加载更多
    private Button btn_loadagain; // 重新加载
    private View view;
    /**
     * Must be set before requestData, since postFormComplete reads it when the reply arrives.
     */
    private int operation_type = -1; // 0 首次加载 1 加载更多 2 刷新
    /**
     * List backing the adapter: replaced on first load or refresh, appended to in place on
     * load-more, and patched by the broadcast receiver.
     */
    private List<DiaoboBean> tempItems; // 数据集合
    /**
     * Cleared as soon as any response arrives, so later visibility changes do not fetch again.
     */
    private boolean isFirst = false; // 数据第一次加载

    private LinearLayout linearLayout3; // 网络异常
    private Button loadagainnetBtn;

    private boolean net_flag; // 网络标识

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_senddiaobo_hasconfirm, container, false);
        initView(view);
        initEvent();
        // The receiver is registered on the first view creation and unregistered in onDestroy.
        registerReceiver(); // 注册广播接收器
        return view;
    }


    private void initView(View view) {
        // Set on every view creation, so a recreated view loads again the next time it becomes
        // visible.
        isFirst = true;
        swipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_check_container);
        swipeLayout.setColorSchemeResources(R.color.color_bule2,
                R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        lv_orderCheck = (ExtendedListView) view.findViewById(R.id.elv_check);
        ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
        loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);
        // Inflated without a parent; postFormComplete adds it to the list only while the list has
        // no header.
        header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        btn_loadagain = (Button) view.findViewById(R.id.loadagain);
        operation_type = 0;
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isFirst only becomes true in initView, so swipeLayout is already assigned when this
        // runs; a hint that arrives before the view exists does nothing.
        if (isVisibleToUser && isFirst) {
            // The Thread object is never started; post only calls its run() on the UI thread, so
            // the spinner is shown before the request is sent.
            swipeLayout.post(new Thread(new Runnable() {

                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                    requestData();
                }
            }));
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void registerReceiver() {
        // The receiver field outlives the view, so recreating the view does not register a second
        // receiver.
        if (myBroadCastReceiver != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvoto.updatediaobo.action");
        myBroadCastReceiver = new MyBroadcastReciver();
        getActivity().registerReceiver(myBroadCastReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(myBroadCastReceiver); // 注销广播
    }

    /**
     * Finds the first record whose diaobono matches and overwrites its car and driver, then stops.
     * A null list, such as before any data has loaded, is left alone.
     */
    private void updateDiaobosn(List<DiaoboBean> listItems, String diaobono, String selectcar, String selectdriver) {
        if (listItems != null) {
            for (int i = 0; i < listItems.size(); i++) {
                if (diaobono.equals(listItems.get(i).getDiaobono())) {
                    DiaoboBean diaoboBean = listItems.get(i);
                    diaoboBean.setSelectcarno(selectcar);
                    diaoboBean.setSelectdriver(selectdriver);
                    listItems.set(i, diaoboBean);
                    break;
                }
            }
        }
    }

    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String diaobono = intent.getStringExtra("diaobono");
            String selectcar = intent.getStringExtra("selectcar");
            String selectdriver = intent.getStringExtra("selectdriver");
            // Only the update action is handled, even though the extras are read before the check.
            if (action.equals("com.obvoto.updatediaobo.action")) {
                updateDiaobosn(tempItems, diaobono, selectcar, selectdriver);
                // 列表尚未加载时没有适配器
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Restarts as a first load from offset 0; requestData runs right away, while the spinner is
     * only posted.
     */
    private void loadAgain() {
        operation_type = 0;
        page = 0;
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
        if (net_flag) {
            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);
            Map<String, String> reqParmMap = new HashMap<String, String>();
            // Sent as a string, so page 20 becomes "20".
            reqParmMap.put("offset", page + "");
            reqParmMap.put("status", "1");
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            commAsyncTask.setPostCompleteListener(ReceiverDiaoboHasConfirmFragment.this);
            commAsyncTask.execute(Constant.RECEIVE_DIAOBO_LIST_URL, reqParmMap);
        } else {
            linearLayout3.setVisibility(View.VISIBLE);
            // Undoes the +10 from onLoad, so the next attempt asks for the same offset again; for
            // example, page 10 goes back to 0.
            if (operation_type == 1) {
                page = page - 10;
            }
            swipeLayout.setLoading(false);
            swipeLayout.post(new Runnable() {

                @Override
                public void run() {
                    swipeLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * true shows the empty view and hides the list and swipe layout; false does the reverse.
     */
    private void isShowNoDataView(boolean flag) {
        if (flag) {
            ll_emptyView.setVisibility(View.VISIBLE);
        } else {
            ll_emptyView.setVisibility(View.GONE);
        }
        lv_orderCheck.setVisibility(flag ? View.GONE : View.VISIBLE);
        swipeLayout.setVisibility(!flag ? View.VISIBLE : View.GONE);
    }

    public static ReceiverDiaoboHasConfirmFragment newInstance() {
        ReceiverDiaoboHasConfirmFragment fragment = new ReceiverDiaoboHasConfirmFragment();
        return fragment;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView.
        unregisterReceiver(); // 注销广播
    }

    @Override
    public void onLoad() {
        operation_type = 1;
        // For example, page 0 becomes 10, asking for the second batch of ten.
        page = page + 10;
        requestData();
    }

    @Override
    public void onRefresh() {
        operation_type = 2;
        page = 0;
        swipeLayout.post(new Thread(new Runnable() {

            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                // The request runs inside the posted runnable, after the spinner has been turned
                // on.
                requestData();
            }
        }));
    }

    /**
     * Null until the first registerReceiver call; kept for unregistering in onDestroy.
     */
    private MyBroadcastReciver myBroadCastReceiver;

    @Override
    public void postFormComplete(Map<String, Object> result_map,
                                 Map<String, String> req_map) {
        // Cleared even when the fragment is no longer added, so no automatic reload follows.
        isFirst = false;
        // The reply can arrive after the fragment is detached, when getActivity and getString are
        // no longer usable.
        if (isAdded()) {
            String reqResultStr = result_map.get("model").toString();
            Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
            Log.d("lyyo", "modelMap: " + modelMap);
            // A missing model map is replaced by one whose list is an empty string, so the list
            // lookup below has a value to read.
            if (modelMap == null) {
                modelMap = new HashMap<String, Object>();
                modelMap.put("list", "");
            }
            String listStr = modelMap.get("list").toString();
            TypeToken<List<DiaoboBean>> typeToken = new TypeToken<List<DiaoboBean>>() {
            };
            List<DiaoboBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
            if (taskPOJOList != null && taskPOJOList.size() != 0) {
                // 数据呈现
                if (operation_type == 0 || operation_type == 2) { // 首次加载请求或者刷新请求
                    tempItems = taskPOJOList;
                } else if (operation_type == 1 && tempItems != null) { // 加载更多
                    // New rows go after the existing ones; if nothing has loaded yet, the rows are
                    // dropped.
                    tempItems.addAll(tempItems.size(), taskPOJOList);
                    // Fewer than ten rows means the server has no further page; for example, 7
                    // rows stops loading and shows the toast.
                    if (taskPOJOList.size() < 10) { // 数据不足10行
                        swipeLayout.setLoading(false);
                        showCustomToast(getString(R.string.notdatemore));
                    }
                }
                if (tempItems != null && tempItems.size() != 0) {
                    int count = lv_orderCheck.getHeaderViewsCount();
                    // The header is added only once, even across repeated loads.
                    if (count == 0) {
                        System.out.println("------------------");
                        lv_orderCheck.addHeaderView(header);
                    }
                    // A new adapter is built over tempItems on every non-empty reply.
                    mAdapter = new ReceiveDiaoboHasConfirmAdapter(getActivity(), tempItems);
                    lv_orderCheck.setAdapter(mAdapter);
                    // Scrolls to where the new items begin. Positions count the header, so 10 old
                    // plus 7 new items selects position 11, the first new row. After a refresh it
                    // selects 0, the header.
                    lv_orderCheck.setSelection(tempItems.size() - taskPOJOList.size()
                            + (operation_type == 1 ? lv_orderCheck.getHeaderViewsCount() : 0)); // 设置选择
                }
                if (operation_type == 0 || operation_type == 2) { // 首次加载请求或者刷新请求
                    mAdapter.notifyDataSetChanged();
                    swipeLayout.setRefreshing(false);
                } else if (operation_type == 1) { // 加载更多
                    swipeLayout.setLoading(false);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty reply on refresh or load-more keeps the list already shown and only
                // stops both indicators.
                if (operation_type == 1 || operation_type == 2) { // 刷新或者加载更多
                    swipeLayout.setLoading(false);
                    swipeLayout.setRefreshing(false);
                    showCustomToast(getString(R.string.notdatemore));
                } else {
                    // 数据为空
                    ll_emptyView.setVisibility(View.VISIBLE);
                    swipeLayout.setRefreshing(false);
                }
            }
        }
    }

}
