/*
 * Shows the already-confirmed list of outgoing transfers, fetched with an offset through a POST
 * request and drawn by a new adapter on every reply. The first fetch waits until the page is
 * visible while isFirst is still set. After that, pull-to-refresh, bottom-of-list loading and the
 * two retry buttons all lead into requestData. operation_type records which of them started the
 * request (0 first load or retry, 1 load more, 2 refresh). postFormComplete reads it to decide
 * whether to replace or append the held rows and which spinner to stop, while page carries the
 * offset in steps of 10.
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
import com.obvoto.careasy.adapter.diaobo.SendDiaoboHasConfirmAdapter;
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
 * 派出调泊-已确认
 */
public class SendDiaoboHasConfirmFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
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
     * Rows currently shown: replaced on a first load or refresh, extended on load more, and passed
     * to each new adapter.
     */
    private List<DiaoboBean> tempItems;

    //判断网络连接状态
    private boolean net_flag;
    private SendDiaoboHasConfirmAdapter mAdapter;
    /**
     * Starts at -1 until initView sets 0; a reply is handled with whatever value the field holds
     * when it arrives, not when it was sent.
     */
    private int operation_type = -1;
    /**
     * Offset sent to the server; starts at 0 and moves by 10 per load more, and postFormComplete
     * treats a reply shorter than 10 rows as the last page.
     */
    private int page;
    /**
     * True from initView until the first reply, so the visibility hook starts the initial fetch
     * only once per created view.
     */
    private boolean isFirst = false;

    public SendDiaoboHasConfirmFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_senddiaobo_hasconfirm, container, false);
        initView(view);
        initEvent();
        return view;
    }

    private void initView(View view) {
        // Re-armed on every view creation so the lazy fetch can run again after the view is
        // rebuilt.
        isFirst = true;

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

    //这方法在加载Fragment的时候在显示数据前第一个被执行,实现Fragment懒加载
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Both conditions are needed: visibility alone would refetch every time the user swipes
        // back to this tab, and isFirst alone would fetch while the tab is hidden.
        if (isVisibleToUser && isFirst) {//第一次进来的时候显示加载动画并执行请求数据函数
            //当Fragment1刚初始化的时候会先执行当前的方法,当post方法内容执行完毕后Handler会执行线程体内数据
            /**
             * 如果当前调用Fragment1的数据显示出来,但是不显示加载动画，那么该动画需要向请求网络函数一起放到
             * 线程体内执行就OK
             * */
            swipeLayout.post(new Thread(new Runnable() {
                @Override
                public void run() {
                    // Posting defers the spinner until the layout is attached; the Thread object
                    // is only used as a Runnable that post runs on the UI thread.
                    swipeLayout.setRefreshing(true);
                    //请求网络函数
                    requestData();
                }
            }));
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Retry from either button: offset 0 and type 0, so an empty reply shows the empty view rather
     * than a toast. Unlike onRefresh, requestData runs at once rather than inside the posted
     * runnable.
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
        // Stored so onLoad can check, right after calling this method, whether a request actually
        // went out.
        net_flag = NetworkDetector.isNetworkConnected(getActivity());
        if (net_flag) {
            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);
            Map<String, String> reqParmMap = new HashMap<>();
            //“offset” 偏移量
            reqParmMap.put("offset", "" + page);
            //“status” 状态 0：待确认，1：已确认，2：被拒绝
            reqParmMap.put("status", "1");
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            commAsyncTask.setPostCompleteListener(this);
            // The reply is delivered to postFormComplete on this fragment.
            commAsyncTask.execute(Constant.SEND_DIAOBO_LIST_URL, reqParmMap);
        } else {
            // Offline: shows the no-network panel with its retry button and stops the spinner; no
            // request is sent, so postFormComplete is not reached.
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
    public static SendDiaoboHasConfirmFragment newInstance() {
        SendDiaoboHasConfirmFragment fragment = new SendDiaoboHasConfirmFragment();
        return fragment;
    }

    @Override
    public void onLoad() {
        operation_type = 1;
        // Example: from offset 0 this asks for 10; if requestData found no network, the next lines
        // set it back to 0 so the same page is asked for next time.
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
        // Cleared before the isAdded check, so even a reply arriving after the fragment is
        // detached stops the lazy first fetch from repeating.
        isFirst = false;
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
            // toast; the rows already on screen stay.
            if (operation_type == 1 || operation_type == 2) {
                swipeLayout.setLoading(false);
                swipeLayout.setRefreshing(false);
                showCustomToast(getString(R.string.notdatemore));
            } else {
                // A first load or retry with nothing returned shows the empty view.
                swipeLayout.setRefreshing(false);
                ll_emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (operation_type == 0 || operation_type == 2) {
                tempItems = taskPOJOList;
            } else if (operation_type == 1) {
                // Appends only when earlier rows exist; without them this load-more reply is not
                // kept.
                if (tempItems != null) {
                    tempItems.addAll(tempItems.size(), taskPOJOList);
                    // Example: 4 rows come back for offset 20, so loading stops and the
                    // no-more-data toast appears.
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
                mAdapter = new SendDiaoboHasConfirmAdapter(getActivity(), tempItems);
                lv_orderCheck.setAdapter(mAdapter);
                // The adapter is rebuilt on every response, so this scrolls to the first newly
                // added row. For example, 20 held items after appending 10 give item 10, shifted by
                // the header count. A first load gives position 0.
                lv_orderCheck.setSelection(tempItems.size() - taskPOJOList.size()
                        + (operation_type == 1 ? lv_orderCheck.getHeaderViewsCount() : 0));
            }
            // Stops the spinner that matches the trigger: the refresh spinner for types 0 and 2,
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
