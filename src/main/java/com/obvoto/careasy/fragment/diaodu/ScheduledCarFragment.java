/*
 * Shows a paged, searchable list of TaskBean rows with pull-to-refresh and load-more. The root
 * view is inflated once in onCreate and returned from every onCreateView, and the first load waits
 * until the page becomes visible. Each request goes through HttpRequestTask with this fragment as
 * the callback. onResult then uses loadMode, offset and tasks to decide whether to replace the
 * rows, append a page of 10, or show the empty state. isSearching and keyword decide whether later
 * refreshes and pages use the search URL or the plain list URL. Keywords are stored in
 * SharedPreferences as auto-complete suggestions, and two broadcasts reload from the first page.
 */
package com.obvoto.careasy.fragment.diaodu;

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
import com.obvoto.careasy.adapter.diaodu.TaskListAdapter2;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ScheduledCarFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener {

    private View rootView;

    private LinearLayout emptyView;
    private LinearLayout noNetworkView;
    private ExtendedListView listView;
    private RefreshLayout refreshLayout;
    private TaskListAdapter2 adapter;

    private List<TaskBean> tasks;
    private View headerView;

    private Button reloadButton;
    private Button reloadNetButton;
    private ActionReceiver receiver;

    private int loadMode = -1; // 0: 初次加载 1：加载更多 2：刷新或搜索
    /**
     * Row offset sent to the server. It moves in steps of 10, the page size that onResult uses to
     * detect the last page.
     */
    private int offset = 0;

    private String organId;
    private String roleType;
    private String userId;

    private String isAllDiaodu;

    private Bundle arguments;

    private AutoCompleteTextView searchInput;
    private ImageButton clearButton;
    private Button searchButton;

    private SharedPreferences prefs;
    private ArrayAdapter<String> historyAdapter;

    private boolean hasNetwork;
    /**
     * Stays true until a reply reaches onResult, and setUserVisibleHint uses it to start the
     * initial load.
     */
    private boolean needsLoad = false;

    /**
     * Chooses between requestSearch and requestList in loadData. saveSearchHistory sets it
     * according to whether the input is empty.
     */
    private boolean isSearching = false;
    private String keyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent once per fragment instance, so the rows and their state
        // survive when the pager destroys and recreates this page's view.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_schedule_car, null);
        // initViews must run before initData and bindListeners, because both use views it looks
        // up.
        initViews(rootView);
        initData();
        bindListeners();
        // Paired with the unregister call in onDestroy.
        registerReceiver2();
    }

    private void registerReceiver2() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zkml.careasyapp.deletehaipaichecarfinish");
        intentFilter.addAction("com.obvoto.careasy.paisuccess.action");
        receiver = new ActionReceiver();
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view that still has a parent cannot be attached again. It is taken out of the old
        // container so the cached rootView can be returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Starts the first load when the page becomes visible. The posted Thread is used only as a
        // Runnable: its run method is called on the UI thread and no new thread starts.
        if (isVisibleToUser && needsLoad) {
            refreshLayout.post(new Thread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    loadData();
                }
            }));
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected void loadData() {
        if (isSearching) {
            // In search mode, refreshes and load-more also go to the search URL with the current
            // offset.
            requestSearch(keyword);
        } else {
            requestList();
        }
    }

    private void initViews(View view) {

        // Makes the first visible-hint call trigger a load.
        needsLoad = true;

        refreshLayout = (RefreshLayout) view.findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);

        listView = (ExtendedListView) view.findViewById(R.id.elv_check);

        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        noNetworkView = (LinearLayout) view.findViewById(R.id.linearLayout3);
        reloadNetButton = (Button) view.findViewById(R.id.loadagainnet);

        searchInput = (AutoCompleteTextView) view.findViewById(R.id.query);
        clearButton = (ImageButton) view.findViewById(R.id.search_clear);
        searchButton = (Button) view.findViewById(R.id.search);

        // Inflated without a parent. onResult adds it as a list header only once, when rows first
        // appear.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        reloadButton = (Button) view.findViewById(R.id.loadagain);

        // The first load replaces the rows instead of appending to them.
        loadMode = 0;

        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        searchInput.addTextChangedListener(new SearchTextWatcher());
    }

    private void initData() {
        SharedPreferences prefs = DialogUtils.getPreferences(getActivity(), "user_info_car");
        roleType = prefs.getString("role_type", "");
        organId = prefs.getString("organid", "");
        userId = prefs.getString("id", "");

        this.prefs = getActivity().getSharedPreferences("key_search_history.xml", Context.MODE_PRIVATE);
        String history = this.prefs.getString("historykey", "");
        setupHistory(history);

        arguments = getArguments();
        if (arguments != null) {
            isAllDiaodu = arguments.getString("isalldiaodu");
        }
    }

    private void bindListeners() {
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

    /**
     * History is a comma-joined string with new entries appended at the end. Only the last 10
     * entries are offered, so these are the newest ten.
     */
    private void setupHistory(String history) {
        // split drops trailing empty strings, so the stored trailing comma produces no blank
        // entry: "a,b," gives [a, b].
        String[] historyArray = history.split(",");
        historyAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, historyArray);

        if (historyArray.length > 10) {
            String[] newArr = new String[10];
            // With 13 entries, copying starts at index 3 and keeps entries 3 through 12.
            System.arraycopy(historyArray, historyArray.length - 10, newArr, 0, 10);
            historyAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, newArr);
        }
        searchInput.setAdapter(historyAdapter);
        // Picking a suggestion puts it into the input and then starts the search at once.
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startSearch();
            }
        });
    }

    private void startSearch() {
        // Paging is reset and the keyword read before saveSearchHistory runs, because that call
        // also sets isSearching.
        offset = 0;
        keyword = searchInput.getText().toString().trim();
        saveSearchHistory();
        // Clearing the shown rows first means a search with no results shows the empty view in
        // onResult instead of keeping the old rows.
        if (tasks != null) {
            tasks.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }

        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                // loadMode is set inside the Runnable, just before the request goes out.
                loadMode = 2;
                refreshLayout.setRefreshing(true);
                requestSearch(keyword);
            }
        }));
    }

    private void requestSearch(String keyword) {
        Map<String, String> params = new HashMap<String, String>();
        // Sends the same offset and status as requestList plus searchContent. The reply arrives in
        // onResult.
        params.put("offset", offset + "");
        params.put("status", "4");
        params.put("searchContent", keyword);

        HttpRequestTask task = new HttpRequestTask(getActivity(), null);
        task.setMode(2);
        task.setCallback(this);
        task.execute(ApiConstants.TASK_SEARCH_URL, params);
    }

    private void saveSearchHistory() {
        String input = searchInput.getText().toString().trim();
        String strhistory = prefs.getString("historykey", "");
        StringBuilder history = new StringBuilder(strhistory);
        if (!TextUtils.isEmpty(input)) {
            // A non-empty input turns search mode on. An empty one turns it off, so loadData
            // returns to the plain list.
            isSearching = true;
            // The entry is appended with a trailing comma, so "a," plus "b" becomes "a,b,".
            history.append(input + ",");
            // The input is written only when it is not already a whole entry of the stored string.
            // This avoids storing a keyword twice.
            if (!("," + strhistory).contains("," + input + ",")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("historykey", history.toString());
                editor.commit();
            }
        } else {
            isSearching = false;
        }
    }

    private void reloadData() {
        // Used by both retry buttons. It does a fresh first-page load of the plain list whatever
        // isSearching holds.
        loadMode = 0;
        offset = 0;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                requestList();
            }
        }));
    }


    private void requestList() {
        // With no network, no request is sent and only the no-network view and the spinners
        // change.
        hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());

        if (hasNetwork) {
            // Passing false shows the list and refresh layout and hides the empty view before the
            // request.
            setListVisible(false);
            emptyView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);


            Map<String, String> params = new HashMap<String, String>();
            params.put("offset", offset + "");
            params.put("status", "4");

            HttpRequestTask task = new HttpRequestTask(getActivity(), null);
            task.setMode(2);
            task.setCallback(this);
            task.execute(ApiConstants.TASK_LIST_URL, params);
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
            if (loadMode == 1) {
                // onLoad has already added 10 to offset, so it is stepped back and the next
                // load-more asks for the same page again.
                offset -= 10;
            }
        }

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
        // Removes the receiver registered in onCreate.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onLoad() {
        loadMode = 1;
        // Advances to the next page of 10 before loading. In this mode onResult appends the rows
        // instead of replacing them.
        offset += 10;
        loadData();

    }

    @Override
    public void onRefresh() {
        loadMode = 2;
        // Pull-to-refresh restarts from the first page but stays in search mode when isSearching
        // is set.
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
    public void onResult(Map<String, Object> result, Map<String, String> encryptPairs) {
        // Cleared on any reply, so later visibility changes do not reload.
        needsLoad = false;
        // Replies that arrive after the fragment is detached are ignored.
        if (isAdded()) {
            // The reply's "model" entry is parsed as JSON, and its "list" entry is itself a JSON
            // string holding the TaskBean array.
            String results = result.get("model").toString();
            Map<String, Object> modelMap = JsonUtils.jsonToMap(results);
            Log.d("lyyo", "modelMap: " + modelMap);
            // A null model map is treated as if it held an empty list.
            if (null == modelMap) {
                modelMap = new HashMap<String, Object>();
                modelMap.put("list", "");
            }
            String str = (String) modelMap.get("list");
            List<TaskBean> list = JsonUtils.fromJson(str,
                    new TypeToken<List<TaskBean>>() {
                    });
            if (list == null || list.size() == 0) {

                // Paging, or a refresh while rows are shown, with no rows only stops the spinners
                // and shows a toast, and the current rows stay. Otherwise the empty view shows.
                if (loadMode == 1 || (loadMode == 2 && tasks != null && tasks.size() != 0)) {
                    refreshLayout.setLoading(false);
                    refreshLayout.setRefreshing(false);
                    showToast(getString(R.string.notdatemore));
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                }
            } else {

                // First loads and refreshes replace the rows, and load-more appends. An appended
                // page shorter than 10 means there are no more pages, so loading stops and a toast
                // is shown.
                if (loadMode == 0 || loadMode == 2) {
                    tasks = list;
                } else if (loadMode == 1 && tasks != null) {
                    tasks.addAll(tasks.size(), list);
                    if (list.size() < 10) {
                        refreshLayout.setLoading(false);
                        showToast(getString(R.string.notdatemore));
                    }
                }
                if (tasks != null && tasks.size() != 0) {
                    // The header is added only once, however many times the rows reload.
                    if (listView.getHeaderViewsCount() == 0) {
                        System.out.println("------------------");

                        listView.addHeaderView(headerView);
                    }
                    // A new adapter is built on every reply that leaves rows to show.
                    adapter = new TaskListAdapter2(getActivity(), tasks, roleType, organId, userId, isAllDiaodu);
                    listView.setAdapter(adapter);
                    // Scrolls to the first new row. Appending 10 rows to 20 gives 30 rows and a
                    // selection of 30 - 10 = 20. After a replace, the selection is 0.
                    listView.setSelection(tasks.size() - list.size());
                }
                // The spinner that matches the mode is stopped after the adapter is notified.
                if (loadMode == 0 || loadMode == 2) {
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                } else if (loadMode == 1) {
                    refreshLayout.setLoading(false);
                    adapter.notifyDataSetChanged();
                }
            }
        }


    }

    /**
     * The parameter means "no rows": true shows only emptyView, and false shows the list and the
     * refresh layout.
     */
    private void setListVisible(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

  /*
   * Listeners
   */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear:
                searchInput.setText("");
                break;
            case R.id.search:
                startSearch();
                break;
            default:
                break;
        }
    }

    /**
     * text changed listener
     */

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the text, by typing or with the clear button, reruns startSearch with an
            // empty keyword. That request still goes to the search URL with empty searchContent,
            // and isSearching becomes false, so later refreshes use the plain list.
            if (s.length() == 0) {
                clearButton.setVisibility(View.GONE);
                startSearch();
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }


    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The first action triggers the same first-page reload as pull-to-refresh.
            if (action.equals("com.zkml.careasyapp.deletehaipaichecarfinish")) {
                onRefresh();
            } else if (action.equals("com.obvoto.careasy.paisuccess.action")) {
                // A dispatch-success broadcast reloads only when "flag" is true. It reloads from
                // the first page.
                boolean flag = intent.getBooleanExtra("flag", false);
                if (flag) {
                    loadMode = 2;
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
    }
}
