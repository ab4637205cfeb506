/*
 * Shows a pull-to-refresh, pageable list of task records with status 1 from the task list
 * endpoint, with keyword search, a time-sort filter and a saved search history. onCreate builds
 * the view once, reads the user's role, organ and id from preferences, and posts a first load.
 * loadData sends a keyword request while searching is true and a plain network request otherwise,
 * and both results arrive in onResult. onResult reads the task list and a pending count from
 * "model", then replaces or extends taskList according to refreshMode. The fields offset (moved in
 * steps of 10), refreshMode, searching and sortByTime are shared by every request path. A
 * broadcast receiver, registered in onCreate and removed in onDestroy, either drops one task
 * locally and lowers the badge count or reloads the first page.
 */
package com.obvoto.careasy.fragment.diaodu.provincediaodu;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.dispatch.task.CarTaskAdapter;
import com.obvoto.careasy.adapter.filter.FilterMenuAdapter;
import com.obvoto.careasy.adapter.filter.listener.FilterCallback;
import com.obvoto.careasy.bean.FilterBean;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.fragment.diaodu.ScheduledNotCarFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.BadgeView;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;
import com.obvoto.careasy.view.filter.DropDownMenu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The badge belongs to the owning tab and is held only by this instance. The no-argument
 * constructor leaves it null, and every badge update checks for null first.
 */
@SuppressLint("ValidFragment")
public class OutUserCarDiaoduFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
           HttpRequestTask.ResultCallback, FilterCallback, RefreshLayout.OnLoadListener {

    public static String logTag = ScheduledNotCarFragment.class.getName();

    private View rootView;
    private RefreshLayout refreshLayout;
    private ExtendedListView listView;
    private LinearLayout emptyView;
    private Button reloadButton;
    private View headerView;

    /**
     * 当前刷新模式，0：初始加载，1：加载更多，2：下拉刷新
     */
    private int refreshMode = -1;

    private SharedPreferences searchHistoryPrefs;

    /**
     * Start index sent to the server. It is reset to 0 by refresh, search, filter and reload,
     * raised by 10 for each load-more, and lowered by 10 again when a load-more finds no network.
     */
    private int offset = 0;
    private String keyword = "";//搜索的关键字

    private List<TaskBean> taskList;
    private CarTaskAdapter taskAdapter;

    private DropDownMenu dropDownMenu;

    /**
     * 是否有网络
     */
    private boolean hasNetwork;

    /**
     * 是否在搜索
     */
    private boolean searching = false;

    /**
     * 按时间排序的方式，-1 时不传排序参数
     */
    private int sortByTime = -1;

    private BadgeView badgeView;

    /**
     * Pending count from the last response, kept as text. The receiver lowers it by one after
     * removing a task, so the badge stays current without a reload.
     */
    private String outWaitSendCount;

    /**
     * 搜索框
     */
    private AutoCompleteTextView searchInput;
    /**
     * 清除按钮
     */
    private ImageButton clearButton;
    /**
     * 搜索按钮
     */
    private Button searchButton;
    /**
     * 搜索历史列表
     */
    private ArrayAdapter<String> historyAdapter;
    /**
     * 权限
     */
    private String userId, roleType, organId;

    private LinearLayout noDataLayout;
    private Bundle arguments;
    private Button reloadNetButton;
    /**
     * 是否可转单
     */
    private String orderTransfer;
    private String isAllDiaodu;
    private UserCarActionReceiver actionReceiver;

    public OutUserCarDiaoduFragment() {
    }

    public OutUserCarDiaoduFragment(BadgeView badgeView) {
        this.badgeView = badgeView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is inflated once, with no parent, so it outlives view recreation. onCreateView
        // detaches it from any earlier parent before returning it, because a view can have only
        // one parent.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_diaodu_nocar, null);
        bindViews(rootView);
        initData();
        bindListeners();

        // The Thread serves only as a Runnable: post runs it on the UI thread once the layout is
        // attached, and no new thread is started. refreshMode is already 0 from bindViews, so this
        // first result replaces the list.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadData();
            }
        }));

        //注册Receiver
        registerActionReceiver();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    private void bindViews(View rootView) {
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        listView = (ExtendedListView) rootView.findViewById(R.id.mFilterContentView);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout3);
        reloadNetButton = (Button) rootView.findViewById(R.id.loadagainnet);
        headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        reloadButton = (Button) rootView.findViewById(R.id.loadagain);
        // Mode 0 marks the first load. In onResult it replaces the list and, when nothing comes
        // back, shows emptyView instead of a toast.
        refreshMode = 0;

        dropDownMenu = (DropDownMenu) rootView.findViewById(R.id.dropDownMenu);

        searchInput = (AutoCompleteTextView) rootView.findViewById(R.id.query);
        clearButton = (ImageButton) rootView.findViewById(R.id.search_clear);
        searchButton = (Button) rootView.findViewById(R.id.search);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        searchInput.addTextChangedListener(new SearchTextWatcher());
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Emptying the box, by typing or with the clear button, runs search() with an empty
            // keyword. That sets searching to false and requests the list again from offset 0 with
            // an empty searchContent.
            if (s.length() == 0) {
                clearButton.setVisibility(View.GONE);
                search();
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initData() {
        // These three values are passed to each new CarTaskAdapter in onResult.
        SharedPreferences sp = DialogUtils.getSharedPrefs(getActivity(), "user_info_car");
        roleType = sp.getString("role_type", "");
        organId = sp.getString("organid", "");
        userId = sp.getString("id", "");
        searchHistoryPrefs = getActivity().getSharedPreferences("key_search_history.xml", Context.MODE_PRIVATE);
        String hisKey = searchHistoryPrefs.getString("historykey", "");
        initSearchHistory(hisKey);

        // The menu has a single time-sort title; onFilterSelected turns the chosen position into
        // sortByTime.
        String[] dayArr = {getString(R.string.timesort)};
        dropDownMenu.setMenuAdapter(new FilterMenuAdapter(getActivity(), dayArr, this));

        arguments = getArguments();
        if (arguments != null) {
            orderTransfer = arguments.getString("ordertransfer");
            isAllDiaodu = arguments.getString("isalldiaodu");
            Log.v("---ly---organid22", "ordertransfer" + orderTransfer + "  isalldiaodu: " + isAllDiaodu);
        }
    }

    protected void loadData() {
        // A keyword request skips the network check and does not hide the empty or no-data
        // layouts. loadFromNetwork does both, but sends no keyword.
        if (searching) {
            requestTaskList(keyword);
        } else {
            loadFromNetwork();
        }

    }

    private void initSearchHistory(String storeHistory) {
        // "".split(",") yields one empty entry, and trailing empty entries are dropped. "a,b,"
        // gives [a, b]. New keywords are appended, so the cap below keeps the 10 newest.
        String[] his = storeHistory.split(",");
        historyAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, his);
        if (his.length > 10) { // 最多保留10条搜索建议
            String[] newStr = new String[10];
            // Example: with 12 stored entries, his[2..11] are copied and the two oldest are
            // dropped.
            System.arraycopy(his, his.length - 10, newStr, 0, 10);
            historyAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, newStr); // 更新历史搜索列表
        }
        searchInput.setAdapter(historyAdapter);
        // The chosen suggestion has already replaced the box text when this runs, so search()
        // reads it as the keyword.
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                search();
            }
        });
    }

    private void search() {
        // Search always starts again from the first page. saveSearchHistory also sets searching,
        // which decides the branch that later refreshes and load-mores take.
        offset = 0;
        keyword = searchInput.getText().toString().trim();
        saveSearchHistory();
        // taskList stays null until a response brings items. Clearing it in place empties the
        // shown rows until the new results arrive.
        if (null != taskList) {
            taskList.clear();
        }

        if (null != taskAdapter) {
            taskAdapter.notifyDataSetChanged();
            taskAdapter.notifyDataSetInvalidated();
        }
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                // Mode 2 makes the result replace the list. An empty reply then shows a toast
                // rather than the empty view.
                refreshMode = 2;
                refreshLayout.setRefreshing(true);
                Log.e(logTag, "search no params");

                requestTaskList(keyword);
            }
        }));
    }

    @Override
    public void onFilterSelected(int position, String positionTitle, String filterValue) {
        // The indicator text comes from the shared FilterBean singleton, not from the parameters;
        // onDestroy clears that singleton.
        dropDownMenu.setPositionIndicatorText(FilterBean.instance().position, FilterBean.instance().positionTitle);
        Log.d("hb", "position: " + position + " positionTitle: " + positionTitle);
        offset = 0;
        // Menu position maps to the sort value by subtracting one. Position 0 gives -1, so no
        // sortbytime is sent; position 2 gives 1.
        sortByTime = position - 1;
        refreshMode = 2;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadData();
            }
        }));
        dropDownMenu.close();
    }

    /**
     * The reply comes back through the callback to onResult, which uses refreshMode to choose
     * between replacing and appending.
     */
    private void requestTaskList(String keyword) {
        Map<String, String> map = new HashMap<String, String>();

        if (sortByTime != -1) {
            map.put("sortbytime", sortByTime + "");
        }
        map.put("offset", offset + "");
        map.put("status", "1");
        map.put("searchContent", keyword);

        HttpRequestTask task = new HttpRequestTask(getActivity(), null);
        task.setTaskType(2);
        task.setResultCallback(this);
        Log.e(logTag, "search with params");

        task.execute(ApiConstants.taskListUrl, map);
    }

    /**
     * Besides saving history, this sets searching: true for a non-empty keyword and false for an
     * empty one.
     */
    private void saveSearchHistory() {
        String text = searchInput.getText().toString().trim();
        String longhistory = searchHistoryPrefs.getString("historykey", "");
        StringBuilder texthistory = new StringBuilder(longhistory);
        if (!TextUtils.isEmpty(text)) {
            searching = true;
            texthistory = texthistory.append(text + ",");// 保存搜索历史
            // The test runs on the string as it was before appending. A keyword is stored only if
            // it is not yet a whole entry in it, so repeats are not stored twice.
            if (!("," + longhistory).contains("," + text + ",")) {
                SharedPreferences.Editor perfEdit = searchHistoryPrefs
                        .edit();
                perfEdit.putString("historykey", texthistory.toString());
                // commit writes the preference synchronously before returning.
                perfEdit.commit();
            }
        } else { // 搜索框为空时不再按关键字搜索
            searching = false;
        }

    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        // Both reload buttons do the same thing: a fresh first-page load.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        reloadNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reload();
            }
        });
    }

    /**
     * Reload goes straight to loadFromNetwork instead of through loadData, so it sends no keyword
     * whatever searching holds.
     */
    private void reload() {
        refreshMode = 0;
        offset = 0;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadFromNetwork();
            }
        }));
    }

    /**
     * 从网络加载数据
     */
    private void loadFromNetwork() {
        hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
        if (!hasNetwork) {
            noDataLayout.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
            // This undoes the step onLoadMore added, so the next try asks for the same page.
            // Example: offset 20 becomes 30 in onLoadMore and goes back to 20 here.
            if (refreshMode == 1) {
                offset -= 10;
            }
            return;
        }

        // With a network, any earlier empty or no-data layout is hidden before the request goes
        // out.
        showEmptyState(false);
        emptyView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        Map<String, String> map = new HashMap<String, String>();
        map.put("offset", offset + "");
        if (sortByTime != -1) {
            map.put("sortbytime", sortByTime + "");
        }
        map.put("status", "1");
        HttpRequestTask task = new HttpRequestTask(getActivity(), null);
        task.setTaskType(2);
        task.setResultCallback(this);

        task.execute(ApiConstants.taskListUrl, map);
    }

    private void registerActionReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvoto.careasy.paisuccess.action");
        filter.addAction("com.obvoto.careasy.tranpaisuccess.action");
        filter.addAction("com.obvoto.careasy.refusecaesuccess.action");
        actionReceiver = new UserCarActionReceiver();
        getActivity().registerReceiver(actionReceiver, filter);
    }

    private void unregisterActionReceiver(){
        getActivity().unregisterReceiver(actionReceiver);
    }

    private class UserCarActionReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("lyyo", "action: " + action);
            // When flag is false, the task with this id is removed from the shown list. When flag
            // is true, the first page is reloaded instead.
            if (action.equals("com.obvoto.careasy.paisuccess.action")) {
                String id = intent.getStringExtra("shenqingid");
                boolean isAllocatedBySelf = intent.getBooleanExtra("flag", false);
                if (!isAllocatedBySelf) {
                    int index = indexOfTask(id, taskList);
                    if (index != -1) {
                        taskList.remove(index);
                        taskAdapter.notifyDataSetChanged();
                        // The count is lowered only when it holds a value other than empty, "null"
                        // or "0". For example, "5" becomes "4" and is shown on the badge.
                        if (!TextUtils.isEmpty(outWaitSendCount) && !"null".equals(outWaitSendCount) && !"0".equals(outWaitSendCount)){
                            if (badgeView != null) {
                                outWaitSendCount = String.valueOf(Integer.parseInt(outWaitSendCount) - 1);
                                badgeView.setText(outWaitSendCount);
                            }
                        }
                        // If that removal emptied the list, the empty view and a no-more-data
                        // toast are shown.
                        if (taskList != null && taskList.size() == 0){
                            emptyView.setVisibility(View.VISIBLE);
                            refreshLayout.setRefreshing(false);
                            showToast(getString(R.string.notdatemore));
                        }else{
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    refreshMode = 2;
                    offset = 0;
                    refreshLayout.post(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(true);
                            loadData();
                        }
                    }));
                }

            } else if (action.equals("com.obvoto.careasy.tranpaisuccess.action")) {
                String id = intent.getStringExtra("shenqingid");
                boolean isTranAllocatedBySelf = intent.getBooleanExtra("flag", false);
                if (!isTranAllocatedBySelf) {
                    int index = indexOfTask(id, taskList);
                    if (index != -1) {
                        taskList.remove(index);
                        taskAdapter.notifyDataSetChanged();
                        if (!TextUtils.isEmpty(outWaitSendCount) && !"null".equals(outWaitSendCount) && !"0".equals(outWaitSendCount)){
                            if (badgeView != null) {
                                outWaitSendCount = String.valueOf(Integer.parseInt(outWaitSendCount) - 1);
                                badgeView.setText(outWaitSendCount);
                            }
                        }

                        if (taskList != null && taskList.size() == 0){
                            emptyView.setVisibility(View.VISIBLE);
                            refreshLayout.setRefreshing(false);
                            showToast(getString(R.string.notdatemore));
                        }else{
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    refreshMode = 2;
                    offset = 0;
                    refreshLayout.post(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(true);
                            loadData();
                        }
                    }));
                }
            } else if (action.equals("com.obvoto.careasy.refusecaesuccess.action")) {
                refreshMode = 2;
                offset = 0;
                refreshLayout.post(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        loadData();
                    }
                }));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search_clear:
                searchInput.setText("");
                break;
            case R.id.search:
                search();
                break;
        }
    }

    /**
     * Linear search by id. It returns the first matching index, or -1 when the list is null, empty
     * or has no match.
     */
    private int indexOfTask(String taskId, List<TaskBean> list){
        if (list == null || list.size() == 0){
            return -1;
        }
        for (int i = 0; i < list.size(); i++){
            String id = list.get(i).getId();
            if (taskId.equals(id)){
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registration in onCreate. Clearing FilterBean means the next screen
        // that uses it starts without this page's sort title.
        unregisterActionReceiver();
        FilterBean.instance().clear();
    }

    @Override
    public void onLoadMore() {
        refreshMode = 1;
        offset += 10;
        loadData();
    }

    @Override
    public void onRefresh() {
        refreshMode = 2;
        offset = 0;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadData();
            }
        }));
    }

    @Override
    public void onResult(Map<String, Object> resultMap, Map<String, String> urlMap) {
        // A reply can arrive after the fragment has been detached. It is dropped then, since
        // getString and the views need an attached fragment.
        if (!this.isAdded()){
            return;
        }
        Log.e(logTag, "resultMap:" + resultMap.toString());
        Object model = resultMap.get("model");
        // model is JSON text turned into a map. When model is missing, a map with an empty list
        // string stands in, and the code below treats a null or empty parse as no data.
        Map<String, Object> map = model == null ? null : JsonUtils.toMap(model.toString());
        Log.d("lyyo", "modelMap: " + map);
        if (null == map){
            map = new HashMap<String, Object>();
            map.put("list", "");
        }
        // The badge is updated on every reply that carries a usable count, whichever request mode
        // produced it.
        outWaitSendCount = (String) map.get("outWaitSendCount");
        if (!TextUtils.isEmpty(outWaitSendCount) && !"null".equals(outWaitSendCount)){
            if (badgeView != null)
                badgeView.setText(outWaitSendCount);
        }
        List<TaskBean> list = JsonUtils.fromJson((String) map.get("list"),
                new TypeToken<List<TaskBean>>() {});

        if (null == list || list.size() == 0){
            // On an empty reply, mode 0 shows the empty view. Modes 1 and 2 keep the current rows
            // and show a no-more-data toast.
            if (refreshMode != 1 && refreshMode != 2) {
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            } else {
                refreshLayout.setLoading(false);
                refreshLayout.setRefreshing(false);
                showToast(getString(R.string.notdatemore));
            }
        } else {
            // Modes 0 and 2 replace the list, and mode 1 appends to it.
            if (refreshMode == 0 || refreshMode == 2) {
                taskList = list;
            } else {
                if (refreshMode == 1 && null != taskList) {
                    taskList.addAll(taskList.size(), list);
                    // A page shorter than 10 means it is the last page. For example, 7 new items
                    // stop loading and show the no-more-data toast.
                    if (list.size() < 10) {
                        refreshLayout.setLoading(false);
                        showToast(getString(R.string.notdatemore));
                    }
                }
            }
            if (taskList != null && taskList.size() != 0) {
                // The header is added only once, because the ListView keeps headers across adapter
                // changes.
                if (listView.getHeaderViewsCount() == 0) {
                    System.out.println("------------------");
                    listView.addHeaderView(headerView);
                }
                // A new adapter is built for every non-empty reply from the whole taskList.
                taskAdapter = new CarTaskAdapter(getActivity(), taskList, roleType, organId, userId, true, orderTransfer, isAllDiaodu);
                listView.setAdapter(taskAdapter);
                // A replaced list gives 0, which is the top. After a load-more of 10 onto 20 it
                // gives 20; with the header at position 0, that puts the last old task in view.
                listView.setSelection(taskList.size() - list.size());
            }

            // Each mode stops only its own spinner: refreshing for modes 0 and 2, loading for mode
            // 1.
            if (refreshMode == 0 || refreshMode == 2) {
                taskAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            } else if (refreshMode == 1) {
                refreshLayout.setLoading(false);
                taskAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * true shows the empty view and hides the list and refresh layout, and false does the reverse.
     * In this file it is only called with false.
     */
    private void showEmptyState(boolean fromNet) {
        emptyView.setVisibility(fromNet ? View.VISIBLE : View.GONE);
        listView.setVisibility(fromNet ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(fromNet ? View.GONE : View.VISIBLE);
    }

}
