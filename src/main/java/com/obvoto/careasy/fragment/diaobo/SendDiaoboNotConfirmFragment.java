/*
 * Shows the pending list of outgoing transfers, fetched with an offset through a POST request and
 * drawn by a new adapter on every reply. Unlike the lazily loaded tabs, it starts its first fetch
 * as soon as its view is created. Pull-to-refresh, bottom-of-list loading and the two retry
 * buttons also go through requestData. operation_type (0 first load or retry, 1 load more, 2
 * refresh) tells postFormComplete whether to replace or append the held rows and which spinner to
 * stop, while page holds the offset in steps of 10.
 */
package com.obvoto.careasy.fragment.diaobo;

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
import com.obvoto.careasy.adapter.diaobo.SendDiaoboNotConfirmAdapter;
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

/**
 * 派出调泊-待确认
 */
public class SendDiaoboNotConfirmFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener, HttpPostAsyncTask.PostFormCompleteListener {

    private View view;
    private RefreshLayout swipeLayout;
    private LinearLayout ll_emptyView;
    private ExtendedListView lv_orderCheck;
    private View header;

    private LinearLayout linearLayout3;
    private Button loadagainnetBtn;
    private Button btn_loadagain;

    /**
     * Rows on screen: replaced on a first load or refresh, extended on load more, and passed to
     * each new adapter.
     */
    private List<DiaoboBean> tempItems;

    //判断网络连接状态
    private boolean net_flag;
    private SendDiaoboNotConfirmAdapter mAdapter;
    /**
     * Starts at -1 until initView sets 0; a reply is handled with whatever value the field holds
     * when it arrives.
     */
    private int operation_type = -1;
    /**
     * Offset sent to the server; starts at 0 and moves by 10 per load more, matching the 10-row
     * check in postFormComplete.
     */
    private int page;

    public SendDiaoboNotConfirmFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_senddiaobo_notconfirm, container, false);
        initView(view);
        initEvent();
        // Posting defers the spinner and the first request until the layout is attached; this runs
        // each time the view is created, so a rebuilt view fetches again.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                requestData();
            }
        }));
        return view;
    }

    private void initView(View view) {
        swipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_check_container);
        swipeLayout.setColorSchemeResources(R.color.color_bule2,
                R.color.color_bule, R.color.color_bule2,
                R.color.color_bule3);
        //具体的一些子控件
        lv_orderCheck = (ExtendedListView) view.findViewById(R.id.elv_check);
        ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
        loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);

        // Inflated without a parent; it is attached to the list only on the first non-empty reply.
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

    /**
     * Retry from either button: offset 0 and type 0, so an empty reply shows the empty view rather
     * than a toast. Here requestData runs at once, outside the posted runnable.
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
        // Stored so onLoad can tell, right after calling this method, whether a request was sent.
        net_flag = NetworkDetector.isNetworkConnected(getActivity());
        if (net_flag) {
            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);
            Map<String, String> reqParmMap = new HashMap<>();
            //“offset” 偏移量
            reqParmMap.put("offset", "" + page);
            //“status” 状态 0：待确认，1：已确认，2：被拒绝
            reqParmMap.put("status", "0");
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            commAsyncTask.setPostCompleteListener(this);
            // The reply is delivered to postFormComplete on this fragment.
            commAsyncTask.execute(Constant.SEND_DIAOBO_LIST_URL, reqParmMap);
        } else {
            // Offline: shows the no-network panel and stops the spinner; with no request sent,
            // postFormComplete is not reached.
            linearLayout3.setVisibility(View.VISIBLE);
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * true leaves only the empty view visible; false hides it and shows the list and the refresh
     * layout.
     */
    private void isShowNoDataView(boolean flag) {
        ll_emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        lv_orderCheck.setVisibility(flag ? View.GONE : View.VISIBLE);
        swipeLayout.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    /**
     * Fragment被创建的时候调用该方法
     */
    public static SendDiaoboNotConfirmFragment newInstance() {
        SendDiaoboNotConfirmFragment fragment = new SendDiaoboNotConfirmFragment();
        return fragment;
    }

    @Override
    public void onLoad() {
        operation_type = 1;
        // Example: from offset 10 this asks for 20; if no network was found, the next lines return
        // it to 10 and stop the bottom loader.
        page += 10;
        requestData();
        if (!net_flag) {
            page -= 10;
            swipeLayout.setLoading(false);
        }
    }

    @Override
    public void onRefresh() {
        operation_type = 2;
        // Restarts from the first page; the posted runnable shows the spinner and then sends the
        // request.
        page = 0;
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
        if (!isAdded()) {
            //判断当前Fragment是否已经被加载到Activity中,如果没有就直接将方法返回不执行任何操作
            return;
        }
        String reqResultStr = resultMap.get("model").toString();
        Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
        Log.d("lyyo", "modelMap: " + modelMap);
        // A null parse is replaced by a map whose list entry is an empty string, so the next line
        // still has a value to read.
        if (modelMap == null) {
            modelMap = new HashMap<>();
            modelMap.put("list", "");
        }
        String listStr = modelMap.get("list").toString();
        TypeToken<List<DiaoboBean>> typeToken = new TypeToken<List<DiaoboBean>>() {
        };
        List<DiaoboBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
        //得到json后的内容
        if (null == taskPOJOList || taskPOJOList.size() == 0) {
            // Paging or refreshing with nothing returned only stops both indicators and shows a
            // toast; existing rows stay.
            if (operation_type == 1 || operation_type == 2) {
                swipeLayout.setLoading(false);
                swipeLayout.setRefreshing(false);
                showCustomToast(getString(R.string.notdatemore));
            } else {
                // A first load or retry with nothing returned shows the empty view.
                ll_emptyView.setVisibility(View.VISIBLE);
                swipeLayout.setRefreshing(false);
            }
        } else {
            if (operation_type == 0 || operation_type == 2) {
                tempItems = taskPOJOList;
            } else if (operation_type == 1) {
                // Appends only when earlier rows exist; without them this load-more reply is not
                // kept.
                if (tempItems != null) {
                    tempItems.addAll(tempItems.size(), taskPOJOList);
                    // Example: 7 rows come back for offset 10, so this is treated as the last page
                    // and loading stops with a toast.
                    if (taskPOJOList.size() < 10) {
                        swipeLayout.setLoading(false);
                        showCustomToast(getString(R.string.notdatemore));
                    }
                }
            }
            if (tempItems != null && tempItems.size() != 0) {
                int count = lv_orderCheck.getHeaderViewsCount();
                // Checked so the header is added only once per list, before the adapter is set.
                if (count == 0) {
                    System.out.println("------------------");
                    lv_orderCheck.addHeaderView(header);
                }
                mAdapter = new SendDiaoboNotConfirmAdapter(getActivity(), tempItems);
                lv_orderCheck.setAdapter(mAdapter);
                // With a fresh adapter each time, this jumps to the first new row. For example, 30
                // held items after appending 10 give item 20, shifted by the header count.
                lv_orderCheck.setSelection(tempItems.size() - taskPOJOList.size()
                        + (operation_type == 1 ? lv_orderCheck.getHeaderViewsCount() : 0));
            }
            // Stops the indicator that matches the trigger: the refresh spinner for types 0 and 2,
            // the bottom loader for type 1.
            if (operation_type == 0 || operation_type == 2) {
                mAdapter.notifyDataSetChanged();
                swipeLayout.setRefreshing(false);
            } else if (operation_type == 1) {
                swipeLayout.setLoading(false);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
