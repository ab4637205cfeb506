/*
 * Shows a paged list of tasks fetched from the server with isconfirm set to 0, and supports
 * pull-to-refresh and load-more. The view is inflated once in onCreate and kept, and onCreateView
 * returns that same instance each time. Each request path first sets operation_type (0 initial
 * load or retry, 1 load more, 2 refresh) and the page offset, then calls requestData, which posts
 * the form. postFormComplete reads operation_type to decide whether to replace or append to
 * tempItems and which spinner to stop. Both fields are read only when the reply arrives, so a
 * gesture started before then changes how that reply is handled.
 */
package com.obvoto.careasy.fragment;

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
import com.obvoto.careasy.adapter.UsercarWaitVerAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsecarWaitVerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener, HttpPostAsyncTask.PostFormCompleteListener {


    private ExtendedListView lv_orderCheck;
    private Button btn_loadagain;
    private LinearLayout ll_emptyView;
    private View header;
    private RefreshLayout swipeLayout;
    private UsercarWaitVerAdapter mAdapter;

    /**
     * Rows currently shown. Replaced on an initial load or refresh and appended to on load more;
     * null until the first non-empty reply.
     */
    private List<TaskBean> tempItems;

    /**
     * Mode of the pending request: 0 initial load or retry, 1 load more, 2 pull refresh. It is -1
     * only until initView sets it to 0.
     */
    private int operation_type = -1;
    /**
     * Offset sent to the server, stepping by 10 per load more. For example, after two loads it is
     * 20, and a load attempted offline steps it back to 10.
     */
    private int page = 0;
    private View view;
    private boolean isFirst = false;

    private Button loadagainnetBtn;
    private LinearLayout linearLayout3;

    private boolean net_flag;

    public UsecarWaitVerFragment() {
        super();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated here rather than in onCreateView so the list, its header and its adapter
        // survive view recreation.
        view = getActivity().getLayoutInflater().inflate(R.layout.car_easy_usecar_noverify,null);
        initView(view);
        initEvent();
        // The first fetch is posted to the layout's queue so the spinner is switched on once the
        // view is attached. The Thread is only used as a Runnable and is never started, so run
        // executes on the main thread.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                requestData();
            }
        }));
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view may still belong to the previous container, and a view that already has
        // a parent cannot be added again. Taking it out of that container first lets the view be reused.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        return view;
    }

    private void initView(View view) {
        swipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_check_container);
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule,
                R.color.color_bule2, R.color.color_bule3);
        lv_orderCheck = (ExtendedListView) view.findViewById(R.id.elv_check);
        ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
        loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);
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
     * Retry buttons restart from offset 0 as an initial load, so a successful reply replaces the
     * list.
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
        // Runs at once, while the spinner is switched on later, when the queue reaches the posted
        // task.
        requestData();
    }

    private void requestData() {
        net_flag = NetworkDetector.isNetworkConnected(getActivity());
        // When offline, no request is sent. The network error panel is shown, a load-more step is
        // undone, and both spinners are stopped.
        if (net_flag) {

            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);
            Map<String, String> reqParmMap = new HashMap<>();
            // The offset comes from page as a decimal string, for example "10".
            reqParmMap.put("offset", page + "");
            reqParmMap.put("isconfirm", "0");

            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            // The reply comes back through postFormComplete on this fragment.
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.WEI_PI_FU_LIST_URL, reqParmMap);
        } else {
            linearLayout3.setVisibility(View.VISIBLE);
            if (operation_type == 1) {
                // Rolls back the increment made in onLoad so the next load more asks for the same
                // offset again; for example, page 10 goes back to 0.
                page = page - 10;
            }
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setLoading(false);
                }
            });
        }
    }


    @Override
    public void onLoad() {
        operation_type = 1;
        // Moves ahead one page of 10 rows before fetching.
        page = page + 10;
        requestData();
    }

    @Override
    public void onRefresh() {
        operation_type = 2;
        // A refresh restarts at offset 0, and its reply replaces tempItems.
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
        // The reply may arrive after the fragment is detached, when getString and the views can no
        // longer be used.
        if (isAdded()){
            String reqResultStr = resultMap.get("model").toString();
            Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
            Log.d("lyyo","modelMap: " + modelMap);
            // When no map comes out of the model string, an empty list entry is put in so the
            // lookup below still finds a "list" key.
            if (null == modelMap) {
                modelMap = new HashMap<>();
                modelMap.put("list", "");
            }
            String listStr = modelMap.get("list").toString();
            TypeToken<List<TaskBean>> typeToken = new TypeToken<List<TaskBean>>(){};
            List<TaskBean> taskPOJOList= StringUtils.convertMapToList(listStr, typeToken);

            if (null != taskPOJOList && taskPOJOList.size() != 0) {
                if (operation_type == 0 || operation_type == 2) {
                    tempItems = taskPOJOList;
                } else if (operation_type == 1) {
                    // A load-more page is appended only when rows already exist. If tempItems is
                    // still null, the page is dropped and tempItems stays null.
                    if (null != tempItems) {
                        tempItems.addAll(tempItems.size(), taskPOJOList);
                        // Fewer than 10 rows means the server has no further pages, so loading
                        // stops and the user is told.
                        if (taskPOJOList.size() < 10) {
                            swipeLayout.setLoading(false);
                            showCustomToast(getString(R.string.notdatemore));
                        }
                    }
                }

                if (null != tempItems && tempItems.size() != 0) {
                    int count = lv_orderCheck.getHeaderViewsCount();
                    // The header is added only once. Without the count check, each reply would add
                    // it again.
                    if (count == 0) {
                        System.out.println("------------------");
                        lv_orderCheck.addHeaderView(header);
                    }
                    // A new adapter is built over tempItems on every non-empty reply.
                    mAdapter = new UsercarWaitVerAdapter(getActivity(), tempItems);
                    lv_orderCheck.setAdapter(mAdapter);
                    // Scrolls to the first newly added row. For example, 10 old rows plus 5 new
                    // rows gives 15, so item 10 is selected, shifted by the header count. When the
                    // list was replaced, this is 0.
                    lv_orderCheck.setSelection(tempItems.size() - taskPOJOList.size()
                            + (operation_type == 1 ? lv_orderCheck.getHeaderViewsCount() : 0));
                }

                if (operation_type == 0 || operation_type == 2) {
                    mAdapter.notifyDataSetChanged();
                    swipeLayout.setRefreshing(false);
                } else if (operation_type == 1) {
                    swipeLayout.setLoading(false);
                    mAdapter.notifyDataSetChanged();
                }

            } else {
                //如果页面第一次加载的时候size等于0，则显示抱歉，暂无数据
                if (operation_type == 1 || operation_type == 2){
                    // An empty page on load more or refresh keeps the rows already shown and only
                    // stops the spinners.
                    swipeLayout.setLoading(false);
                    swipeLayout.setRefreshing(false);
                    showCustomToast(getString(R.string.notdatemore));
                }else {
                    // Only an initial load or retry with no rows shows the empty panel.
                    ll_emptyView.setVisibility(View.VISIBLE);
                    swipeLayout.setRefreshing(false);
                }
            }
        }

    }

    /**
     * Toggles the empty panel against the list and refresh layout together. It is called only with
     * false, from requestData.
     */
    private void isShowNoDataView(boolean flag) {
        ll_emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        lv_orderCheck.setVisibility(flag ? View.GONE : View.VISIBLE);
        swipeLayout.setVisibility(flag ? View.GONE : View.VISIBLE);
    }
}
