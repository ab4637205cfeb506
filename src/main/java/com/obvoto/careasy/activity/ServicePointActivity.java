/*
 * Lists service points in a pull-to-refresh, pageable list with a keyword search box and a saved
 * search history. Requests go either to the plain list endpoint (requestData) or to the search
 * endpoint (searchExecute). The choice is made by flag, which saveAutoComplete sets from whether
 * the last query was non-empty. Refresh, load-more and the retry buttons all route through
 * executeBySearch. Both endpoints share the same page offset, operation_type and mList, and their
 * reply handlers replace or append rows according to operation_type. Tapping a row opens
 * ServicePointDetailActivity for that point.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.ServicePointAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.ServicePointBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own refresh, load-more, reply and click listener, so every callback reads and writes
 * the same fields below.
 */
public class ServicePointActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener, HttpPostAsyncTask.PostFormCompleteListener,View.OnClickListener {

    public static String TAG = ServicePointActivity.class.getName();

    /**
     * Rows shown by mAdapter; the reply handlers clear or extend this list in place and then
     * notify the adapter.
     */
    private List<ServicePointBean> mList;
    private ExtendedListView lv_common;
    private LinearLayout ll_emptyView;
    private LinearLayout linearLayout3;
    private ServicePointAdapter mAdapter;
    private RefreshLayout swipeLayout;
    private Button loadagainnetBtn;
    private Button btn_loadagain;
    /**
     * Inflated header row that sits at list position 0, which is why item clicks subtract one
     * before looking up a bean.
     */
    private View header;

    private AutoCompleteTextView queryView;
    private ImageButton search_clearBtn;
    private Button searchBtn;

    /**
     * Suggestions built once from the saved history in initValue; saveAutoComplete writes new
     * queries to the preferences but does not rebuild this adapter.
     */
    private ArrayAdapter<String> arr_adapter;
    private SharedPreferences keysearchsp;

    /**
     * Set to OPERATION_TYPE_REFRESH or OPERATION_TYPE_LOAD_MORE before each request; the reply
     * handlers and hideRefreshAndLoad read it to choose between replacing and appending rows and
     * to pick which indicator to stop, while -1 means no request has started yet.
     */
    private int operation_type = -1;
    /**
     * Row offset sent as "offset": refresh, retry and search reset it to 0, each load-more adds
     * 10, and a failed or offline load-more takes the 10 back, e.g. 20 becomes 30 on load and
     * returns to 20 on error.
     */
    private int page;
    private boolean isFirst=false;
    /**
     * True after a non-empty search, so later refreshes, load-mores and retries keep hitting the
     * search endpoint with searchkey; false after an empty query.
     */
    private boolean flag=false;
    /**
     * Trimmed text of the last search(), sent as "searchContent" by every later search request.
     */
    private String searchkey="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_service_point);
        initView();
        initData();
        initValue();
        initTitle();
        initEvent();
    }

    /**
     * Swaps the action bar for a custom layout with a back button that finishes this screen and a
     * fixed title.
     */
    private void initTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView) actionBar.getCustomView()
                .findViewById(R.id.actionbar_title);
        tv_title.setText(R.string.servicepoint);
        Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServicePointActivity.this.finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Clear and search clicks go to this activity's onClick, and every edit of the query box
     * reaches TextQueryWatch.
     */
    private void initView() {
        swipeLayout = (RefreshLayout) findViewById(R.id.refresh_common);
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2,
                R.color.color_bule3);
        lv_common = (ExtendedListView) findViewById(R.id.lv_common);
        ll_emptyView = (LinearLayout) findViewById(R.id.empty_view);
        linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
        loadagainnetBtn = (Button) findViewById(R.id.loadagainnet);
        header = getLayoutInflater().inflate(R.layout.header, null);
        btn_loadagain = (Button) findViewById(R.id.loadagain);
        queryView = (AutoCompleteTextView) findViewById(R.id.query);
        search_clearBtn = (ImageButton) findViewById(R.id.search_clear);
        searchBtn = (Button) findViewById(R.id.search);
        search_clearBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        queryView.addTextChangedListener(new TextQueryWatch());

    }
    private void initValue(){
        // "historykey" holds every saved query, each followed by a comma.
        keysearchsp = getSharedPreferences("key_search_history.xml", MODE_PRIVATE);
        String historykey = keysearchsp.getString("historykey", "");
        initAutoCompleteTextView(historykey);
    }
    /**
     * String.split drops trailing empty strings, so "a,b," yields ["a","b"], while an empty
     * history yields a single empty entry.
     */
    private void initAutoCompleteTextView(String historykey) {
        String[] history_arr = historykey.split(",");
        arr_adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, history_arr);
        // Show at most the last 10 history entries
        if (history_arr.length > 10) {
            // New queries are appended at the end, so the last ten are the newest entries.
            String[] newArrays = new String[10];
            // Example: with 12 entries, indices 2 to 11 are copied, which are the ten most recent
            // queries.
            System.arraycopy(history_arr, history_arr.length - 10, newArrays, 0, 10);
            arr_adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, newArrays);
        }
        queryView.setAdapter(arr_adapter);
        // Picking a suggestion fills the box with that text before this listener runs, so search()
        // uses the chosen entry.
        queryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                search();
            }
        });
    }
    /**
     * Records the current query and sets flag from whether it is empty. Example: history "a,b,"
     * and query "c" store "a,b,c,". The write is skipped when old_text already holds the query
     * as a whole comma-separated entry.
     */
    private void saveAutoComplete() {
        String text = queryView.getText().toString().trim();
        String old_text = keysearchsp.getString("historykey", "");
        StringBuilder builder = new StringBuilder(old_text);
        if (!TextUtils.isEmpty(text)) {
            flag=true;
            builder.append(text + ",");

            // Example: old_text "a,b," becomes ",a,b,", so the query "b" matches ",b," and nothing
            // is written, while "ab" does not match and is appended.
            if (!("," + old_text).contains("," + text + ",")) {
                SharedPreferences.Editor myeditor = keysearchsp.edit();
                myeditor.putString("historykey", builder.toString());
                // commit() writes the preferences synchronously before returning.
                myeditor.commit();
            }
        }else{
            flag=false;
        }

    }
    /**
     * Always calls the search endpoint, even for an empty query; the flag set by saveAutoComplete
     * only decides where later refreshes go. The rows are cleared and the adapter notified before
     * sending, so old results disappear at once.
     */
    private void search(){
        searchkey=queryView.getText().toString().trim();
        operation_type = Constant.OPERATION_TYPE_REFRESH;
        saveAutoComplete();
        page=0;
        if(mList!=null&&!mList.isEmpty()){
            mList.clear();
        }
        mAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetInvalidated();
        searchExecute(searchkey);

    }
    /**
     * Same flow as requestData, but against the search endpoint. Without a network
     * linearLayout3 is shown, the indicator stops and nothing is sent. Its reply handler follows the same rules as
     * postFormComplete.
     */
    private void searchExecute(String searchkey) {
        boolean net_flag = NetworkDetector.isNetworkConnected(this);
        if (net_flag) {
            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);
            Map<String, String> reqParmMap = new HashMap<>();
            // Shares the page offset with requestData, so load-more after a search pages through
            // the search results.
            reqParmMap.put("offset", "" + page);
            reqParmMap.put("searchContent",""+searchkey);
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,null);
            commAsyncTask.setShowDialog(2);
            commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                @Override
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    isFirst = false;
                    Log.e(TAG, "resultMAP:" + resultMap);
                    if (!((String) resultMap.get("result")).equals("success")) {
                        // 错误
                        if (operation_type == Constant.OPERATION_TYPE_LOAD_MORE) {
                            // 加载更多失败
                            hideRefreshAndLoad();
                            // Undoes the +10 made in onLoad, so the next load-more asks for the
                            // same offset again.
                            page = page - 10;
                        } else {
                            // 刷新失败
                            hideRefreshAndLoad();
                            isShowNoDataView(true);
                        }

                        ActivityUtils.toast(ServicePointActivity.this, resultMap.get("message")
                                .toString());
                        return;
                    } else {
                        String listStr = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list")
                                .toString();
                        TypeToken<?> typeToken = new TypeToken<List<ServicePointBean>>() {
                        };
                        List<ServicePointBean> taskPOJOList = (List<ServicePointBean>) StringUtils.convertMapToList(listStr, typeToken);
                        swipeLayout.setRefreshing(false);
                        if (taskPOJOList == null || taskPOJOList.size() == 0) {
                            if (operation_type == Constant.OPERATION_TYPE_REFRESH) {
                                mList.clear();
                                mAdapter.notifyDataSetChanged();
                            } else {
                                showCustomToast(getString(R.string.no_data));
                            }

                        } else {
                            if (operation_type == Constant.OPERATION_TYPE_REFRESH) {
                                mList.clear();
                                mList.addAll(taskPOJOList);
                            } else if (operation_type == Constant.OPERATION_TYPE_LOAD_MORE) {
                                mList.addAll(taskPOJOList);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        // Covers both an empty refresh and a search with no matches, swapping the
                        // list for the empty view.
                        if (mList == null || mList.size() == 0) {
                            isShowNoDataView(true);

                        }
                        hideRefreshAndLoad();
                    }
                }
            });
            commAsyncTask.execute(Constant.SEARCH_SERVICE_POINT_URL, reqParmMap);
        }else{
            linearLayout3.setVisibility(View.VISIBLE);
            hideRefreshAndLoad();
            // Offline load-more gives back its 10 so the offset stays aligned with the rows
            // actually shown.
            if (operation_type == Constant.OPERATION_TYPE_LOAD_MORE) {
                page = page - 10;
            }
        }
    }
    /**
     * Builds the row list, header and adapter, then starts the first refresh through onRefresh.
     */
    private void initData() {
        isFirst = true;
        ActivityUtils.selSharedPreferencesData(ServicePointActivity.this,"user_info_car");
        mList = new ArrayList<>();
        int count = lv_common.getHeaderViewsCount();
        // The header goes in before setAdapter, and only when none is present yet.
        if(count==0) {
            System.out.println("------------------");
            lv_common.addHeaderView(header);
        }
        mAdapter = new ServicePointAdapter(this, mList);
        lv_common.setAdapter(mAdapter);
        Log.e("gac", "initData");
        operation_type = Constant.OPERATION_TYPE_REFRESH;
        onRefresh();
    }

    private void initEvent() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        // Both retry buttons share loadAgain, which reloads from offset 0.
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

        lv_common.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list header
                if (mList.size() > 0 && position > 0) {
                    jumptoservicepointdetails(position-1);
                }
            }
        });
    }

    /**
     * Takes a data index, i.e. list position minus the header row, looks up its bean through the
     * adapter, and opens the detail screen with the bean's id and station name as the "id" and
     * "titlename" extras.
     */
    private void jumptoservicepointdetails(int postion) {
        ServicePointBean model = (ServicePointBean) mAdapter.getItem(postion);
        Intent intent = new Intent(ServicePointActivity.this, ServicePointDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", model.getId());
        bundle.putString("titlename", model.getStationname());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The retry buttons reload from offset 0 through executeBySearch, so the endpoint follows
     * flag.
     */
    private void loadAgain() {
        operation_type = Constant.OPERATION_TYPE_REFRESH;
        page = 0;
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                executeBySearch();
            }
        }));
    }

    /**
     * Plain list request whose reply goes to this activity's postFormComplete. Without a network
     * it shows linearLayout3, stops the indicator and takes back a load-more offset, sending
     * nothing.
     */
    private void requestData() {
        boolean net_flag = NetworkDetector.isNetworkConnected(this);
        if (net_flag) {
            // Hides the no-data and no-network views before sending, so the reply handler can show
            // them again if it needs to.
            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);
            Map<String, String> reqParmMap = new HashMap<>();
            reqParmMap.put("offset", "" + page);
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,null);
            commAsyncTask.setShowDialog(2);
            Log.e("gac", "Request Message");

            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.GET_SERVICE_POINT_URL, reqParmMap);
        } else{
            linearLayout3.setVisibility(View.VISIBLE);
            hideRefreshAndLoad();
            if (operation_type == Constant.OPERATION_TYPE_LOAD_MORE) {
                page = page - 10;
            }
        }
    }

    @Override
    public void onLoad() {
        operation_type = Constant.OPERATION_TYPE_LOAD_MORE;
        page = page + 10;
        executeBySearch();
    }

    @Override
    public void onRefresh() {
        operation_type = Constant.OPERATION_TYPE_REFRESH;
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
        isFirst = false;
        Log.e(TAG, "resultMAP:" + resultMap);
        if (!((String) resultMap.get("result")).equals("success")) {
            // 错误
            if (operation_type == Constant.OPERATION_TYPE_LOAD_MORE) {
                // 加载更多失败
                hideRefreshAndLoad();
                page = page - 10;
            } else {
                // 刷新失败
                hideRefreshAndLoad();
                isShowNoDataView(true);
            }

            ActivityUtils.toast(ServicePointActivity.this, resultMap.get("message")
                    .toString());
            return;
        } else {
            // The reply's "model" is JSON whose "list" entry holds the rows; they are rebuilt as
            // ServicePointBean objects through the TypeToken.
            String listStr = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list")
                    .toString();
            TypeToken<?> typeToken = new TypeToken<List<ServicePointBean>>() {
            };
            List<ServicePointBean> taskPOJOList = (List<ServicePointBean>) StringUtils.convertMapToList(listStr,
                    typeToken);
            swipeLayout.setRefreshing(false);
            // An empty page on refresh clears the rows; on load-more it keeps the current rows and
            // only shows a no-data toast.
            if (taskPOJOList == null || taskPOJOList.size() == 0) {
                if (operation_type == Constant.OPERATION_TYPE_REFRESH) {
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    showCustomToast(getString(R.string.no_data));
                }

            } else {
                if (operation_type == Constant.OPERATION_TYPE_REFRESH) {
                    mList.clear();
                    mList.addAll(taskPOJOList);
                } else if (operation_type == Constant.OPERATION_TYPE_LOAD_MORE) {
                    mList.addAll(taskPOJOList);
                }
                mAdapter.notifyDataSetChanged();
            }
            // Shows the empty view whenever no rows remain, e.g. after a refresh that returned
            // zero rows.
            if (mList == null || mList.size() == 0) {
                isShowNoDataView(true);

            }
            hideRefreshAndLoad();
        }
    }

    /**
     * Hides swipeLayout along with the list, so the list cannot be pulled to refresh while the
     * empty view is shown.
     */
    private void isShowNoDataView(boolean flag) {
        ll_emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        lv_common.setVisibility(flag ? View.GONE : View.VISIBLE);
        swipeLayout.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    /**
     * Stops only the indicator that matches operation_type, the refresh spinner or the load-more
     * footer; with -1 neither is stopped.
     */
    private void hideRefreshAndLoad() {
        if (operation_type == Constant.OPERATION_TYPE_REFRESH) {
            swipeLayout.setRefreshing(false);
        }
        if (operation_type == Constant.OPERATION_TYPE_LOAD_MORE) {
            swipeLayout.setLoading(false);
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
    /**
     * Single entry point for refresh, load-more and retry: flag chooses the search endpoint with
     * the stored searchkey, or else the plain list.
     */
    private void executeBySearch(){
        if(flag){
            searchExecute(searchkey);
        }else{

            requestData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            case R.id.search_clear:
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
     * Only afterTextChanged acts: emptying the box hides the clear button and reruns search(),
     * while any text shows the button. Typing alone never sends a request.
     */
    private class TextQueryWatch implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0){
                search_clearBtn.setVisibility(View.GONE);
                search();
            } else {
                search_clearBtn.setVisibility(View.VISIBLE);
            }
        }
    }
}
