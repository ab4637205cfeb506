/*
 * Shows a server-side list of task rows in a swipe-refresh list that also loads more rows on
 * scroll, with a keyword search box that remembers past queries. Pull-to-refresh, load-more, the
 * retry buttons, the search box and a broadcast each set operation_type and page, then send a form
 * POST through requestData or searchExecute. postFormComplete parses the reply and either replaces
 * or appends to tempItems, depending on the operation_type set before the request. flag and
 * searchkey decide whether later refreshes and page loads keep searching or fall back to the plain
 * list. The view is inflated once in onCreate and reused by every onCreateView call.
 */
package com.obvoto.careasy.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.obvoto.careasy.adapter.DiaoduCarCompleteAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduledCarFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,
        HttpPostAsyncTask.PostFormCompleteListener, View.OnClickListener {
    /**
     * Request mode read by postFormComplete: 0 is the first load or a retry, 1 is load-more
     * (append), 2 is refresh or search (replace).
     */
    private int operation_type = -1;
    /**
     * Offset sent to the server, in steps of 10 rows; onLoad adds 10 and refresh, search and retry
     * reset it to 0, so after two load-mores it is 20.
     */
    private int page = 0;
    private RefreshLayout swipeLayout;
    private ExtendedListView lv_orderCheck;
    private LinearLayout ll_emptyView;
    private LinearLayout linearLayout3;
    private Button loadagainnetBtn;
    /**
     * Rows currently shown and the list the adapter is built on; modes 0 and 2 replace it, mode 1
     * appends to it.
     */
    private List<TaskBean> tempItems;
    private DiaoduCarCompleteAdapter mAdapter;
    /**
     * Set true only in initView and cleared by the first reply, so only a visibility change before
     * any reply triggers a load.
     */
    private boolean isFirst = false;
    /**
     * True after a search with non-empty text, so refresh and load-more keep querying with
     * searchkey instead of the plain list.
     */
    private boolean flag = false;
    private AutoCompleteTextView queryView;
    private ImageButton search_clearBtn;
    private Button searchBtn;
    private View header;
    private boolean net_flag;
    private SharedPreferences keysearchsp;
    private String searchkey = "";
    private Button btn_loadagain;
    private ArrayAdapter<String> arr_adapter;
    private String role_type;
    private String organid;
    private String userid;
    private View view;
    private Bundle bundle;
    private MyBroadcastReciver myBroadCastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent so the same view can be returned by onCreateView; initView
        // must run before initValue and initEvent, which use the widgets it finds.
        view = getActivity().getLayoutInflater().inflate(R.layout.car_easy_schedule_car, null);
        initView(view);
        initValue();
        initEvent();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is reused, so it must leave any old parent first; adding a view that still has
        // a parent throws IllegalStateException.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Because isFirst is false until initView runs, a hint that arrives before onCreate does
        // nothing.
        if (isVisibleToUser && isFirst) {
            // post runs the Runnable later on the UI thread, so the spinner can show even before
            // layout; the Thread object is only used as a Runnable and is never started.
            swipeLayout.post(new Thread(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                    executeBySearch();
                }
            }));
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void executeBySearch() {
        if (flag) {
            searchExecute(searchkey);
        } else {
            requestData();
        }
    }

    private void initView(View view) {
        isFirst = true;
        swipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_check_container);
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        lv_orderCheck = (ExtendedListView) view.findViewById(R.id.elv_check);
        ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
        loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);
        queryView = (AutoCompleteTextView) view.findViewById(R.id.query);
        search_clearBtn = (ImageButton) view.findViewById(R.id.search_clear);
        searchBtn = (Button) view.findViewById(R.id.search);
        header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        btn_loadagain = (Button) view.findViewById(R.id.loadagain);
        // Starts in mode 0 so the first reply replaces the list.
        operation_type = 0;
        //点击搜索框中清空按钮
        search_clearBtn.setOnClickListener(this);
        //点击搜索
        searchBtn.setOnClickListener(this);
        //执行搜索
        queryView.addTextChangedListener(new TextQueryWatch());
    }

    private void initValue() {
        // These three values are passed to the adapter for every row it builds.
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        role_type = sharedPreferences.getString("role_type", "");
        organid = sharedPreferences.getString("organid", "");
        userid = sharedPreferences.getString("id", "");
        //设置搜索框提示
        keysearchsp = getActivity().getSharedPreferences(
                "key_search_history.xml", Context.MODE_PRIVATE);
        // Stored as comma-separated past queries and shown as suggestions in the search box.
        String historykey = keysearchsp.getString("historykey", "");
        initAutoCompleteTextView(historykey);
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

    private void initAutoCompleteTextView(String historykey) {
        // History is stored as "a,b," with a trailing comma. New keys are appended to the end, so
        // the 10 entries kept here are the last saved ones.
        String[] history_arr = historykey.split(",");
        arr_adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, history_arr);
        // 只保留10条记录
        if (history_arr.length > 10) {
            // With 13 saved entries this copies indices 3 to 12, keeping the 10 most recent.
            String[] newArrays = new String[10];
            System.arraycopy(history_arr, history_arr.length - 10, newArrays, 0, 10);
            arr_adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, newArrays);
        }
        queryView.setAdapter(arr_adapter);
        // Picking a suggestion fills the box, then runs a search with that text.
        queryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int which,
                                    long arg3) {
                search();
            }
        });
    }

    private void search() {
        // A new search always restarts at offset 0 and replaces the list.
        page = 0;
        searchkey = queryView.getText().toString().trim();
        saveAutoComplete();
        // Cleared in place because the adapter holds this same list, so notifying empties the
        // shown rows before the reply arrives.
        if (tempItems != null) {
            tempItems.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetInvalidated();
        }
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                // The mode is set inside the posted Runnable, just before the request is sent.
                operation_type = 2;
                swipeLayout.setRefreshing(true);
                searchExecute(searchkey);
            }
        }));
    }

    private void searchExecute(String searchkey) {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        // The search request carries the same offset and status as requestData plus searchContent;
        // its reply goes to postFormComplete.
        reqParmMap.put("offset", page + "");
        reqParmMap.put("status", "4");
        reqParmMap.put("searchContent", searchkey);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),
                null);
        commAsyncTask.setShowDialog(2);
        commAsyncTask.setPostCompleteListener(this);
        commAsyncTask.execute(Constant.SEARCH_PAICHE_CAR_URL, reqParmMap);
    }

    /**
     * 保存搜索框的内容
     */
    private void saveAutoComplete() {
        String text = queryView.getText().toString().trim();
        String old_text = keysearchsp.getString("historykey", "");
        StringBuilder builder = new StringBuilder(old_text);
        // Empty text sets flag false, so later refreshes and load-mores use the plain list.
        if (!TextUtils.isEmpty(text)) {
            flag = true;
            builder.append(text + ",");
            // Each stored entry is wrapped as ",x," after prefixing a comma, so whole entries are
            // matched: old "ab,b," with text "b" finds ",b," and saves nothing, while text "a" is
            // not found and gives "ab,b,a,".
            if (!("," + old_text).contains("," + text + ",")) {
                SharedPreferences.Editor myeditor = keysearchsp.edit();
                myeditor.putString("historykey", builder.toString());
                myeditor.commit();
            }
        } else {
            flag = false;
        }
    }

    /**
     * Both retry buttons always reload the plain list from offset 0 in mode 0, whatever the search
     * state.
     */
    private void loadAgain() {
        operation_type = 0;
        page = 0;
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                requestData();
            }
        }));
    }

    private void requestData() {
        // Only this path checks the network before posting.
        net_flag = NetworkDetector.isNetworkConnected(getActivity());
        if (net_flag) {
            // Hides the empty and linearLayout3 panels and shows the list before the request goes
            // out.
            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);
            Map<String, String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("offset", page + "");
            reqParmMap.put("status", "4");
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),
                    null);
            commAsyncTask.setShowDialog(2);
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.PAICHE_CAR_URL, reqParmMap);
        } else {
            // Offline, both spinners stop; in load-more mode the page advance made by onLoad is
            // undone, e.g. 20 back to 10, so the next try asks for the same offset.
            linearLayout3.setVisibility(View.VISIBLE);
            swipeLayout.setRefreshing(false);
            swipeLayout.setLoading(false);
            if (operation_type == 1) {
                page -= 10;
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
    }

    @Override
    public void onLoad() {
        // The offset is advanced before the request; the reply is appended in postFormComplete.
        operation_type = 1;
        page += 10;
        executeBySearch();
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at offset 0 and replaces the list, keeping the current search if flag
        // is set.
        operation_type = 2;
        page = 0;
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                executeBySearch();
            }
        }));
    }

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // Cleared on every reply, even if the fragment is no longer attached.
        isFirst = false;
        // getString and getActivity need an attached fragment, so a reply arriving after detach is
        // ignored.
        if (isAdded()) {
            String reqResultStr = resultMap.get("model").toString();
            Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
            Log.d("lyyo", "modelMap: " + modelMap);
            // A reply that cannot be parsed is treated as an empty list, so the empty-result
            // branch handles it.
            if (modelMap == null) {
                modelMap = new HashMap<String, Object>();
                modelMap.put("list", "");
            }
            String listStr = modelMap.get("list").toString();
            TypeToken<List<TaskBean>> typeToken = new TypeToken<List<TaskBean>>() {
            };
            List<TaskBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
            if (null == taskPOJOList || taskPOJOList.size() == 0) {
                // Mode 1, and mode 2 while rows are shown, stop both spinners when the result is
                // empty. Otherwise the refresh spinner stops and the empty view is revealed.
                if (operation_type == 1 || (operation_type == 2 && tempItems != null && tempItems.size() != 0)) {
                    swipeLayout.setLoading(false); //在onLoad中此句必须执行，否则会一直显示"正在载入更多"
                    swipeLayout.setRefreshing(false);
                    showCustomToast(getString(R.string.notdatemore));
                } else {
                    ll_emptyView.setVisibility(View.VISIBLE);
                    swipeLayout.setRefreshing(false);
                }
            } else {
                // Mode 1 appends only when a list already exists; fewer than 10 new rows means the
                // last page, e.g. 7 rows stop loading and show the no-more-data toast.
                if (operation_type == 0 || operation_type == 2) {
                    tempItems = taskPOJOList;
                } else if (operation_type == 1 && null != tempItems) {
                    tempItems.addAll(tempItems.size(), taskPOJOList);
                    if (taskPOJOList.size() < 10) {
                        swipeLayout.setLoading(false);
                        showCustomToast(getString(R.string.notdatemore));
                    }
                }
                if (tempItems != null && tempItems.size() != 0) {
                    // The header is added only when the list has none, so repeated replies do not
                    // stack headers.
                    int count = lv_orderCheck.getHeaderViewsCount();
                    if (count == 0) {
                        System.out.println("------------------");
                        lv_orderCheck.addHeaderView(header);
                    }
                    // A new adapter is built for each reply; the selection is 0 after a replace,
                    // and 20 after appending 10 rows to 20.
                    mAdapter = new DiaoduCarCompleteAdapter(getActivity(), tempItems, role_type, organid, userid);
                    lv_orderCheck.setAdapter(mAdapter);
                    lv_orderCheck.setSelection(tempItems.size() - taskPOJOList.size());
                }
                // In modes 0 and 2 a non-empty reply is the whole list, so mAdapter was just
                // created above.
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

    /**
     * true shows only the empty view; false hides it and shows the list and refresh layout.
     */
    private void isShowNoDataView(boolean flag) {
        ll_emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        lv_orderCheck.setVisibility(flag ? View.GONE : View.VISIBLE);
        swipeLayout.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.search_clear:
                // Clearing the text fires TextQueryWatch, which then runs an empty search.
                queryView.setText("");
                break;
            case R.id.search:
                search();
                break;
        }
    }

    /**
     * Toggles the clear button with the text and reloads when the box becomes empty.
     */
    private class TextQueryWatch implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty box hides the clear button and runs search with an empty key;
            // saveAutoComplete then sets flag false, so later refreshes use the plain list.
            if (s.length() == 0) {
                search_clearBtn.setVisibility(View.GONE);
                ScheduledCarFragment.this.search();
            } else {
                search_clearBtn.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 广播接收器
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh happens only when the extra "flag" is true. It reloads from the first page.
            if (intent.getAction().equals("com.obvoto.careasy.paisuccess.action")) {
                boolean refresh_flag = intent.getBooleanExtra("flag", false);
                if (refresh_flag) {
                    // Same steps as onRefresh: mode 2, offset 0, then the current search or plain
                    // list.
                    operation_type = 2;
                    page = 0;
                    swipeLayout.post(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(true);
                            executeBySearch();
                        }
                    }));
                }
            }
        }

    }

}
