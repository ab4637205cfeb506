/*
 * Shows a paged list of tasks with status 1, as either the plain list or a keyword search, and
 * keeps the list current. onCreate inflates one view, reads user fields and search history from
 * SharedPreferences, wires the listeners and posts the first load. Every fetch goes through
 * HttpPostAsyncTask and ends in postFormComplete. Three shared fields must be set before a fetch:
 * page (the offset, stepped by 10), operation_type (0 first load or retry, 1 load more, 2 refresh
 * or search) and flag (whether a saved keyword is active). The callback reads them to decide
 * whether to replace rows or append them. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, removes a handled task or triggers a refresh.
 */
package com.obvoto.careasy.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.obvoto.careasy.adapter.DiaoduCarAdapter;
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

/**
 * 待调度
 */
public class ScheduledNotCarFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,
        HttpPostAsyncTask.PostFormCompleteListener, View.OnClickListener {
    public static String TAG = ScheduledNotCarFragment.class.getName();
    private RefreshLayout swipeLayout;
    private ExtendedListView lv_orderCheck;
    private DiaoduCarAdapter mAdapter;
    /**
     * Rows currently shown. They are replaced on a first load or refresh and appended to on load
     * more, and the same list object is handed to each adapter built in postFormComplete.
     */
    private List<TaskBean> tempItems;
    private View view;
    private Bundle bundle;
    /**
     * operation_type stays -1 until initView sets it to 0. page is the value sent as "offset": 0
     * for the first page, then 10, 20 and so on.
     */
    private int operation_type = -1, page = 0;
    private String role_type,organid,userid;
    private LinearLayout ll_emptyView, linearLayout3;
    private Button btn_loadagain, loadagainnetBtn;
    private View header;
    // 状态更新广播
    private MyBroadcastReciver myBroadCastReceiver;
    private AutoCompleteTextView queryView;
    private ImageButton search_clearBtn;
    private Button searchBtn;
    /**
     * Trimmed keyword from the last search(). It stays empty until a search runs.
     */
    private String searchkey = "";
    // 自动完成　adapter
    private ArrayAdapter<String> arr_adapter;
    //记录搜索关键字file name
    private SharedPreferences keysearchsp;

    private boolean net_flag;
    /**
     * True after search() saw a non-empty keyword. While it is set, executeBySearch sends
     * refreshes, loads and broadcast refreshes to the search URL with searchkey instead of the
     * plain list.
     */
    private boolean flag = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载布局
        view = getActivity().getLayoutInflater().inflate(
                R.layout.car_easy_scheduled_notcar, null);

        // 初始化控件
        initView(view);

        //初始化变量
        initValue();
        // 初始化事件
        initEvent();
        // View.post runs the Thread's run() on the UI thread as a plain Runnable, and no new
        // thread is started. Queuing it means the spinner and the first fetch happen after
        // onCreate returns.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                executeBySearch();
            }
        }));
        //注册广播
        registerReceiver();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated once in onCreate and reused on every call. It is detached from any
        // earlier parent first, because Android refuses to add a view that already has a parent.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        return view;
    }

    private void initView(View view) {
        swipeLayout = (RefreshLayout) view
                .findViewById(R.id.swipe_check_container);
        swipeLayout.setColorSchemeResources(R.color.color_bule2,
                R.color.color_bule, R.color.color_bule2, R.color.color_bule3);

        lv_orderCheck = (ExtendedListView) view.findViewById(R.id.elv_check);
        ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
        loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);
        // The header is inflated once. postFormComplete adds it to the list only while the list
        // still has no header.
        header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        btn_loadagain = (Button) view.findViewById(R.id.loadagain);
        // Marks the first fetch as a full load, so postFormComplete replaces rows instead of
        // appending them.
        operation_type = 0;
        /** 搜索框 **/
        queryView = (AutoCompleteTextView) view
                .findViewById(R.id.query);

        search_clearBtn = (ImageButton) view
                .findViewById(R.id.search_clear);
        searchBtn = (Button) view.findViewById(R.id.search);


        search_clearBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        // Emptying the box, by typing or by the clear button, reruns search() through
        // TextQueryWatch.
        queryView.addTextChangedListener(new TextQueryWatch());
    }

    private void initValue() {
        // These user fields are passed to every DiaoduCarAdapter. Missing keys become empty
        // strings.
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        role_type = sharedPreferences.getString("role_type", "");
        organid = sharedPreferences.getString("organid", "");
        userid = sharedPreferences.getString("id", "");
        // Search history is stored under "historykey" as one comma-separated string with a
        // trailing comma.
        keysearchsp = getActivity().getSharedPreferences("key_search_history.xml", Context.MODE_PRIVATE);
        String historykey = keysearchsp.getString("historykey", "");
        initAutoCompleteTextView(historykey);
    }

    /**
     * Picks the endpoint for refresh, load more and broadcast refreshes. Once flag is set it uses
     * the search URL with the current keyword; otherwise it uses requestData, which also checks
     * the network.
     */
    private void executeBySearch() {
        if (flag) {
            searchExecute(searchkey);
        } else {
            requestData();
        }
    }

    //初始化自动完成
    private void initAutoCompleteTextView(String historykey) {
        //取所有历史key
        String[] history_arr = historykey.split(",");
        // String.split drops trailing empty strings, so the trailing comma written by
        // saveAutoComplete adds no blank entry.
        arr_adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, history_arr);

        // Only the last ten stored keywords are offered. New keywords are appended, so these are
        // the latest saved.
        if (history_arr.length > 10) {
            // With 13 stored keywords, elements 3 through 12 are copied into the new 10-slot
            // array.
            String[] newArrays = new String[10];
            System.arraycopy(history_arr, history_arr.length - 10, newArrays, 0, 10); // 从倒数第10个位置开始复制数组的值到newArrays的第0位置开始处，长度为newArrays的长度
            arr_adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, newArrays);
        }
        // Suggestions come from the history read at creation. Keywords saved later do not reach
        // this adapter.
        queryView.setAdapter(arr_adapter);
        queryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int which, long arg3) {
                // Choosing a suggestion puts it in the box and runs the same search as the button.
                search();
            }
        });
    }

    /**
     * 搜索按钮 clear点击事件
     */
    private void search() {
        // A search always starts from offset 0 and clears the shown rows at once, so old results
        // vanish before the reply arrives.
        page = 0;
        //搜索运行
        searchkey = queryView.getText().toString().trim();
        //保存关键字
        saveAutoComplete();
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

                // operation_type 2 makes the reply replace rows. searchExecute is called directly,
                // so an empty keyword still goes to the search URL this one time, while flag being
                // false sends later fetches to the plain list.
                operation_type = 2;
                swipeLayout.setRefreshing(true);
                Log.e(TAG, "search no params");
                searchExecute(searchkey);
            }
        }));
    }


    /**
     * Builds the search request from page and the given keyword. Unlike requestData, it neither
     * checks the network nor touches the empty and offline panels.
     */
    private void searchExecute(String searchkey) {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("offset", "" + page);
        reqParmMap.put("status", "1");//待调度
        reqParmMap.put("searchContent", searchkey);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
        commAsyncTask.setShowDialog(2);
        commAsyncTask.setPostCompleteListener(this);
        Log.e(TAG, "search with params");
        commAsyncTask.execute(Constant.SEARCH_WEIPAICHE_CAR_URL, reqParmMap);
    }


    /**
     * 保存关键字
     */
    private void saveAutoComplete() {
        //排重
        String text = queryView.getText().toString().trim();
        String old_text = keysearchsp.getString("historykey", "");
        StringBuilder builder = new StringBuilder(old_text);


        // Any non-empty keyword sets flag, even one that is already stored.
        if (!TextUtils.isEmpty(text)) {
            flag = true;
            builder.append(text + ",");
            // Duplicate check against the comma list. With old "abc,def," and text "def",
            // ",abc,def," contains ",def,", so nothing is written. Text "de" would be written,
            // because ",de," is absent.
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
     *  初始化事件 回调事件绑定在此处
     */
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

    /**
     * 重试运行
     */
    private void loadAgain() {
        // A retry resets to a first load from offset 0 and always uses the plain list, whatever
        // flag holds.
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
        net_flag = NetworkDetector.isNetworkConnected(getActivity());
        if (net_flag) {
            //初始化数据
            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);
            Map<String, String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("offset", "" + page);
            reqParmMap.put("status", "1");//待派车
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);

            commAsyncTask.setShowDialog(2);

            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.PAICHE_CAR_URL, reqParmMap);

        } else {
            // Offline: shows the no-network panel, stops both spinners and takes back the 10 that
            // onLoad added, so the next load asks for the same offset again.
            linearLayout3.setVisibility(View.VISIBLE);
            swipeLayout.setRefreshing(false);
            swipeLayout.setLoading(false);
            if (operation_type == 1) {
                page -= 10;
            }
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Another screen sends this after a task is handled. Its extras "shenqingid" and "flag"
        // choose between removing the task and refreshing.
        filter.addAction("com.obvoto.careasy.paisuccess.action");
        myBroadCastReceiver = new MyBroadcastReciver();
        getActivity().registerReceiver(myBroadCastReceiver, filter);
    }

    private void unregisterReceiver() {
        // Pairs with registerReceiver in onCreate.
        getActivity().unregisterReceiver(myBroadCastReceiver);
    }


    /***
     *  editText query View 监听
     */
    private class TextQueryWatch implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text reaches length 0 either through typing or through the clear button.
            if (s.length() == 0) {
                search_clearBtn.setVisibility(View.GONE);
                search(); //搜索框清除 恢复原始状态
            } else {
                search_clearBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.search_clear:
                // Setting empty text fires afterTextChanged, which hides this button and reruns
                // search().
                queryView.setText("");
            break;
            case R.id.search:
                search();
                break;
            default:

                break;
        }

    }

    /**
     * 获取当前下标
     */
    private int getLocationExecuteTask(String id, List<TaskBean> listItems) {
        // Returns the first index whose id equals the given one. It returns -1 for a null or empty
        // list or when nothing matches, so callers must check for -1 before removing.
        int location = -1;
        if (listItems != null && listItems.size() != 0) {
            for (int i = 0; i < listItems.size(); i++) {
                String tempIds = listItems.get(i).getId();
                if (id.equals(tempIds)) {
                    location = i;
                    break;
                }
            }
        }
        return location;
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
        unregisterReceiver();
    }


    @Override
    public void onLoad() {
        // Load more steps the offset by 10 before fetching. requestData undoes the step if the
        // device is offline.
        operation_type = 1;
        page += 10;
        executeBySearch();
    }

    @Override
    public void onRefresh() {
        // A pull refresh restarts from offset 0 and keeps the current mode, so search results
        // refresh while flag is set.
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
        // Skips the reply if the fragment was detached in the meantime, since getString and the
        // views need an attached fragment.
        if (isAdded()) {
            Log.e(TAG, "resultMap:" + resultMap.toString());
            String reqResultStr = resultMap.get("model").toString();
            Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
            Log.d("lyyo", "modelMap: " + modelMap);
            // An unparsable model is replaced by a map with an empty "list" string, so the next
            // lines do not read from a null map.
            if (null == modelMap) {
                modelMap = new HashMap<>();
                modelMap.put("list", "");
            }
            String listStr = modelMap.get("list").toString();

            TypeToken<List<TaskBean>> typeToken = new TypeToken<List<TaskBean>>() {
            };
            List<TaskBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

            if (taskPOJOList == null || taskPOJOList.size() == 0) {

                // An empty page during load more, or a refresh while rows are shown, keeps the
                // current rows and stops both spinners. Otherwise it shows the empty view.
                if (operation_type == 1 || (operation_type == 2 && tempItems != null && tempItems.size() != 0)) {
                    swipeLayout.setLoading(false);
                    swipeLayout.setRefreshing(false);
                    showCustomToast(getString(R.string.notdatemore));
                    return;
                } else {
                    // Reached on a first load, or on a refresh while no rows are shown.
                    ll_emptyView.setVisibility(View.VISIBLE);
                    swipeLayout.setLoading(false);
                    swipeLayout.setRefreshing(false);
                    return;
                }
            }

            //集合不为空对集合进行赋值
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
                mAdapter = new DiaoduCarAdapter(getActivity(), tempItems, role_type,organid,userid,true);
                lv_orderCheck.setAdapter(mAdapter);

                // After a replace this selects position 0. After appending 10 rows to 20 it
                // selects position 20.
                lv_orderCheck.setSelection(tempItems.size() - taskPOJOList.size());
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
     * Called with false before each plain-list fetch, to show the list and layout and hide the
     * empty view.
     */
    private void isShowNoDataView(boolean flag) {
        ll_emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        lv_orderCheck.setVisibility(flag ? View.GONE : View.VISIBLE);
        swipeLayout.setVisibility(flag ? View.GONE : View.VISIBLE);
    }


    /**
     * 广播接受者
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("lyyo", "action: " + action);
            if (action.equals("com.obvoto.careasy.paisuccess.action")) {
                String id = intent.getStringExtra("shenqingid");
                // A false flag removes the task with that id locally. A true flag reloads the
                // first page in the current mode.
                boolean flag = intent.getBooleanExtra("flag",false);
                if(!flag) {
                    // 从列表中移除已处理的任务
                    int location = getLocationExecuteTask(id, tempItems);
                    if (location != -1) {
                        tempItems.remove(location);
                        mAdapter.notifyDataSetChanged();
                        // Removing the last row shows the empty view and stops the spinner.
                        if (tempItems != null && tempItems.size() == 0) {
                            ll_emptyView.setVisibility(View.VISIBLE);
                            swipeLayout.setRefreshing(false);
                            showCustomToast(getString(R.string.notdatemore));
                        } else {
                            ll_emptyView.setVisibility(View.GONE);
                        }
                    }
                }else{
                    // Same reset as onRefresh: offset 0 and a replace of all rows.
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
