/*
 * Shows a paged list of tasks fetched with isconfirm=1 and loads it the first time the fragment
 * becomes visible. onCreate inflates one view and wires the listeners. setUserVisibleHint posts
 * the first fetch while isFirst is true, and each reply reaches postFormComplete, which clears
 * isFirst. page holds the offset, stepped by 10, and operation_type (0 first load or retry, 1 load
 * more, 2 refresh) must be set before requestData, so the reply knows whether to replace rows or
 * append them.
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
import com.obvoto.careasy.adapter.UsercarHasVerAdapter;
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

public class UseCarCheckedFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,
        HttpPostAsyncTask.PostFormCompleteListener {

    private List<TaskBean> tempItems;
    private View view;
    private int operation_type = -1, page = 0;
    private LinearLayout ll_emptyView;
    private LinearLayout linearLayout3;
    private ExtendedListView lv_orderCheck;
    private RefreshLayout swipeLayout;
    private View header;
    private Button loadagainnetBtn;

    private Button btn_loadagain;
    private boolean net_flag;
    /**
     * False until initView runs, so a visibility hint that comes before onCreate does nothing. It
     * then stays true until the first reply, so every visible hint before that posts another
     * fetch.
     */
    private boolean isFirst = false;
    private UsercarHasVerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载布局
        view = getActivity().getLayoutInflater().inflate(
                R.layout.car_easy_usecar_noverify, null);
        // 初始化控件
        initView(view);
        // 初始化事件
        initEvent();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once in onCreate and reused. It is detached from any earlier
        // parent, because Android refuses to add a view that already has a parent.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        return view;
    }

    private void initView(View view) {
        isFirst = true;
        swipeLayout = (RefreshLayout) view
                .findViewById(R.id.swipe_check_container);
        swipeLayout.setColorSchemeResources(R.color.color_bule2,
                R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        lv_orderCheck = (ExtendedListView) view.findViewById(R.id.elv_check);
        ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
        loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);
        header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        btn_loadagain = (Button) view.findViewById(R.id.loadagain);
        // Marks the first fetch as a full load, so the reply replaces rows instead of appending
        // them.
        operation_type = 0;
    }

    private void initEvent() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);

        btn_loadagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAgain(); //从重试 刷新
            }
        });
        loadagainnetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAgain(); //从重试 刷新
            }
        });


    }


    private void loadAgain() {
        page = 0;
        operation_type = 0;
        // Only the spinner is posted here; requestData runs immediately, without waiting for the
        // post.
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
        // When offline, only the no-network panel is shown and nothing is sent, so the spinner
        // state is cleared here.
        if (net_flag) {
            //初始化数据
            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);

            //参数
            Map<String, String> reqParmMap = new HashMap<>();
            reqParmMap.put("offset", "" + page);
            reqParmMap.put("isconfirm", "1");

            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.WEI_PI_FU_LIST_URL, reqParmMap);

        } else {
            linearLayout3.setVisibility(View.VISIBLE);
            // Takes back the 10 that onLoad added, so the next load asks for the same offset
            // again.
            if (operation_type == 1) {
                page -= 10;
            }
            // Posted rather than called directly, so it runs after the setRefreshing(true) that
            // loadAgain posted earlier, and the spinner ends up off.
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
        // Load more steps the offset by 10 before fetching. The offline branch undoes this step.
        page += 10;
        operation_type = 1;
        requestData();
    }

    @Override
    public void onRefresh() {

        // A pull refresh restarts from offset 0 and replaces all rows when the reply arrives.
        operation_type = 2;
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Fetches only before the first reply has arrived. Later visits keep the rows already
            // shown.
            if (isFirst) {
                // 首次可见时加载数据
                swipeLayout.post(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                        requestData();
                    }
                }));
            }

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // Cleared even when the fragment is detached, so later visible hints do not fetch again.
        isFirst = false;
        if (isAdded()) {
            String reqResultStr = resultMap.get("model").toString();
            Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
            Log.d("lyyo", "modelMap: " + modelMap);
            if (null == modelMap) {
                modelMap = new HashMap<>();
                modelMap.put("list", "");
            }
            String listStr = modelMap.get("list").toString();

            TypeToken<List<TaskBean>> typeToken = new TypeToken<List<TaskBean>>() {
            };
            List<TaskBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

            if (taskPOJOList == null || taskPOJOList.size() == 0) {

                // An empty reply on load more or refresh keeps the shown rows and only stops the
                // spinners with a notice. An empty first load or retry shows the empty view
                // instead.
                if (operation_type == 1 || operation_type == 2) {
                    swipeLayout.setLoading(false);
                    swipeLayout.setRefreshing(false);
                    showCustomToast(getString(R.string.notdatemore));
                    return;
                } else {
                    ll_emptyView.setVisibility(View.VISIBLE);
                    swipeLayout.setRefreshing(false);
                    return;
                }
            }

            // Operations 0 and 2 replace the rows. Operation 1 appends, and fewer than 10 new rows
            // marks the last page.
            if (operation_type == 0 || operation_type == 2) {
                tempItems = taskPOJOList; // 首次加载或刷新
            } else if (operation_type == 1 && tempItems != null) {
                tempItems.addAll(tempItems.size(), taskPOJOList);

                if (taskPOJOList.size() < 10) {
                    swipeLayout.setLoading(false);
                    showCustomToast(getString(R.string.notdatemore));
                }
            }


            //对集合进行操作
            if (tempItems != null && tempItems.size() != 0) {
                // The adapter is rebuilt on every reply, but the header is added only once,
                // guarded by the header count.
                int count = lv_orderCheck.getHeaderViewsCount();
                if (0 == count) {
                    System.out.println("------------------");
                    lv_orderCheck.addHeaderView(header);
                }
                mAdapter = new UsercarHasVerAdapter(getActivity(), tempItems);
                lv_orderCheck.setAdapter(mAdapter);
                // With 20 old rows and 10 new, item 20 is selected, shifted by the header count, so
                // this is the first new row.
                lv_orderCheck.setSelection(tempItems.size() - taskPOJOList.size()
                        + (operation_type == 1 ? lv_orderCheck.getHeaderViewsCount() : 0));


            }
            // Stops whichever spinner the operation started, once the adapter holds the new rows.
            if (operation_type == 0 || operation_type == 2) {
                mAdapter.notifyDataSetChanged();
                swipeLayout.setRefreshing(false);
            } else if (operation_type == 1) {
                swipeLayout.setLoading(false);
                mAdapter.notifyDataSetChanged();
            }


        }
    }

    /**
     * Called with false before each fetch, to show the list and layout and hide the empty view.
     */
    private void isShowNoDataView(boolean flag) {

        ll_emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        lv_orderCheck.setVisibility(flag ? View.GONE : View.VISIBLE);
        swipeLayout.setVisibility(flag ? View.GONE : View.VISIBLE);

    }
}
