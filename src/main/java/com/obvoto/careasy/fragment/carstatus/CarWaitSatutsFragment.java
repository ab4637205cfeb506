/*
 * Shows a paged list of cars with status "standby" that the user can pull to refresh, scroll to
 * load more, and filter with a search box whose past keywords are kept in SharedPreferences and
 * offered as completions. Refresh, load-more, retry and search all go through executeBySearch,
 * which sends either a plain or a keyword request to the same URL, and every list response returns
 * to postFormComplete. The page offset, operation_type and flag fields are the state shared along
 * that path. They decide whether a response replaces or extends mList and which spinner to stop.
 * Tapping a car posts a separate request for its current tasks and shows them in a dialog.
 */
package com.obvoto.careasy.fragment.carstatus;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.carstatus.CarStatusAdapter;
import com.obvoto.careasy.adapter.carstatus.CarTaskAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarStatusBean;
import com.obvoto.careasy.bean.CarTaskBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待命车辆列表
 */
public class CarWaitSatutsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener, HttpPostAsyncTask.PostFormCompleteListener, View.OnClickListener {

    public static String TAG = CarWaitSatutsFragment.class.getName();
    private RefreshLayout swipeLayout;
    private ExtendedListView lv_common;
    private LinearLayout ll_emptyView;
    private LinearLayout linearLayout3;
    private Button loadagainnetBtn;
    private List<CarStatusBean> mList;
    private CarStatusAdapter mAdapter;

    String role_type;
    String areaid;
    String ismajor;
    String isdiaodu;

    /**
     * Server offset sent as "offset". It is 0 on refresh or search and grows by 10 per load-more,
     * so the second load-more asks for offset 20.
     */
    private int page;
    /**
     * 2 means the pending request replaces the list (refresh, search, retry) and 1 means it
     * appends (load-more). It stays -1 until initData sets it.
     */
    private int operation_type = -1;
    private Button btn_loadagain;
    /**
     * True from initData until the first list response arrives. setUserVisibleHint uses it to
     * start the first load when the tab becomes visible, and it stays false before the views exist
     * so no refresh runs then.
     */
    private boolean isFirst = false;
    private View header;

    /**
     * Trimmed text of the last search, sent as "searchContent" while flag is true.
     */
    private String searchkey = "";
    private AutoCompleteTextView queryView;
    private ImageButton search_clearBtn;
    private Button searchBtn;
    /**
     * Holds the comma-joined keyword history under "historykey".
     */
    private SharedPreferences keysearchsp;
    private ArrayAdapter<String> arr_adapter;
    /**
     * Set by saveAutoComplete: true when the last search had non-empty text, so executeBySearch
     * sends the keyword request.
     */
    private boolean flag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_carstatus_wait, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first because initData and initEvent use the views it looks up.
        initView(view);
        initData();
        initEvent();
    }

    private void initView(View view) {
        swipeLayout = (RefreshLayout) view.findViewById(R.id.refresh_common);
        swipeLayout.setColorSchemeResources(R.color.color_bule2,
                R.color.color_bule, R.color.color_bule2,
                R.color.color_bule3);
        lv_common = (ExtendedListView) view.findViewById(R.id.lv_common);
        ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);

        linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
        loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);

        // The header is inflated here but only attached in initData.
        header = getActivity().getLayoutInflater().inflate(R.layout.header, null);

        btn_loadagain = (Button) view.findViewById(R.id.loadagain);

        queryView = (AutoCompleteTextView) view.findViewById(R.id.query);
        search_clearBtn = (ImageButton) view.findViewById(R.id.search_clear);
        searchBtn = (Button) view.findViewById(R.id.search);

        search_clearBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        // The watcher reloads the full list whenever the box becomes empty.
        queryView.addTextChangedListener(new TextQueryWatch());
    }

    private void initData() {

        keysearchsp = getActivity().getSharedPreferences("key_search_history.xml", Context.MODE_PRIVATE);
        String historykey = keysearchsp.getString("historykey", "");
        // Fill the completion list before the first search so past keywords are offered at once.
        initAutoCompleteTextView(historykey);


        // Role and area values are only passed to the adapter, which uses them per row.
        SharedPreferences sp = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        role_type = sp.getString("role_type", "");
        areaid=sp.getString("areaid","");
        ismajor=sp.getString("ismajor","");
        isdiaodu=sp.getString("isdiaodu","");

        mList = new ArrayList<>();

        //在这之前确保已经设置了HeaderView
        int count = lv_common.getHeaderViewsCount();
        //如果没有顶部视图则添加一个顶部视图
        if (count == 0) {
            System.out.println("------------------");
            // Guarded by the count so that a second onViewCreated on the same list does not stack
            // a second header.
            lv_common.addHeaderView(header);
        }
        mAdapter = new CarStatusAdapter(getActivity(), mList,role_type,areaid,ismajor,isdiaodu);

        lv_common.setAdapter(mAdapter);
        Log.e("gac", "initData");
        operation_type = 2;
        isFirst = true;
        // If the tab is already visible, load now. Otherwise setUserVisibleHint starts the load
        // once isFirst is true.
        if (getUserVisibleHint()) {
            onRefresh();
        }
    }

    private void executeBySearch() {
        // flag reflects the last search() call, so refresh, retry and load-more keep using the
        // keyword until the box is cleared and searched again.
        if (flag) {
            Log.e(TAG, "searchWithParms");
            searchExecute(searchkey);
        } else {
            Log.e(TAG, "search no params");
            requestData();
        }
    }

    private void initAutoCompleteTextView(String historykey) {

        // Entries each end with a comma, and split drops trailing empty strings, so "a,b," gives
        // ["a","b"].
        String[] history_arr = historykey.split(",");
        arr_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, history_arr);
        // Only ten entries are offered. Since new keys are appended, the last ten are the
        // newest.
        if (history_arr.length > 10) {
            String[] newArrays = new String[10];
            // Keeps the last ten entries. With 12 entries this copies indices 2 to 11.
            System.arraycopy(history_arr, history_arr.length - 10, newArrays, 0, 10);
            arr_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, newArrays);
        }
        queryView.setAdapter(arr_adapter);
        queryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Picking a completion searches at once with the chosen text.
                search();
            }
        });
    }

    private void search() {
        // A search always starts again from offset 0, and the old rows are cleared so stale
        // results do not show while the request runs.
        page = 0;
        searchkey = queryView.getText().toString().trim();
        saveAutoComplete();
        if (mList != null) {
            mList.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetInvalidated();
        }

        // The Thread is never started. post runs its run method on the UI thread after the layout
        // is ready, which lets setRefreshing show the spinner.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                // Set inside the posted task so that the response handler treats the reply as a
                // replacement.
                operation_type = 2;
                swipeLayout.setRefreshing(true);
                //这里写加载数据的操作
                executeBySearch();
            }
        }));
    }

    private void searchExecute(String searchkey) {
        // Unlike requestData, this path does not check the network or hide the retry views before
        // posting.
        isShowNoDataView(false);
        Map<String, String> reqParmMap = new HashMap<>();
        reqParmMap.put("offset", "" + page);
        reqParmMap.put("status", "standby");
        reqParmMap.put("searchContent", searchkey);

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
        commAsyncTask.setShowDialog(2);
        commAsyncTask.setPostCompleteListener(this);
        commAsyncTask.execute(Constant.PUBLIC_CAR_CAR_STATUS_URL, reqParmMap);

    }

    private void saveAutoComplete() {
        // Besides storing history, this sets flag, which is the switch between keyword and plain
        // requests.
        String text = queryView.getText().toString().trim();
        String old_text = keysearchsp.getString("historykey", "");
        // History is one comma-joined string with a trailing comma after each entry. New text is
        // appended at the end, and it is written only when text is not already a whole entry, so
        // repeats are not stored twice.
        StringBuilder builder = new StringBuilder(old_text);
        if (!TextUtils.isEmpty(text)) {
            flag = true;
            builder.append(text + ",");
            // Prefixing both sides with a comma matches only whole entries. With old "a,b,", the
            // text "b" finds ",b," and is not stored again, while "c" writes "a,b,c,". flag is
            // still set to true in both cases.
            if (!("," + old_text).contains("," + text + ",")) {
                SharedPreferences.Editor myeditor = keysearchsp.edit();
                myeditor.putString("historykey", builder.toString());
                myeditor.commit();
            }

        } else {
            flag = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs before the super call. isFirst is only true after initData, so this never fires
        // before the views exist.
        if (isVisibleToUser) {
            if (isFirst) {
                onRefresh();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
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

        lv_common.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // A tap on the header row has no car behind it.
                if (position < lv_common.getHeaderViewsCount()) {
                    return;
                }
                // Subtracts one for the single header that initData adds, turning the list
                // position into an adapter index.
                CarStatusBean itemdata = mAdapter.getItem(position - 1);
                String carId = itemdata.getId();
                requestCarTask(carId);
            }
        });
    }

    private void requestCarTask(String id) {
        Log.e(TAG, "id:" + id);
        Map<String, String> reqParmMap = new HashMap<>();
        reqParmMap.put("carid", "" + id);

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
        commAsyncTask.setShowDialog(2);
        Log.e(TAG, "Request Message");
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // Ignores the reply if the fragment was detached, the call failed, or there is no
                // model, so no dialog is opened from a stale screen.
                if (!isAdded() || !"success".equals(resultMap.get("result")) || resultMap.get("model") == null) {
                    return;
                }
                String reqResultStr = resultMap.get("model").toString();
                Log.e(TAG, "reqResultStr:" + reqResultStr);
                Map<String, Object> element = StringUtils.transJsonToMap(reqResultStr);

                // The model is JSON whose "list" holds the task records that convertMapToList
                // turns into beans.
                String listStr = element.get("list").toString();

                TypeToken<List<CarTaskBean>> typeToken = new TypeToken<List<CarTaskBean>>() {
                };
                List<CarTaskBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

                // The dialog is only shown when at least one task came back.
                if (taskPOJOList != null && taskPOJOList.size() != 0) {
                    showCarTask(taskPOJOList);
                }

            }
        });
        commAsyncTask.execute(Constant.CURRENT_CAR_TASK_URL, reqParmMap);
    }

    private void showCarTask(List<CarTaskBean> listItems) {
        View carSelectView = View.inflate(getActivity(), R.layout.car_easy_show_cartask_dialog, null);

        // The title is built from the first task's car number. The trailing numbers are passed
        // straight to ActivityUtils.showDialogByView.
        final Dialog carDialog = ActivityUtils.showDialogByView(getActivity(), carSelectView, "车辆" + listItems.get(0).getCarno() + "当前任务状态", 1, (float) 0.5);

        final EditText gonglichuchang = (EditText) carSelectView.findViewById(R.id.et_gongli);
        final LinearLayout layout = (LinearLayout) carSelectView.findViewById(R.id.layout);
        ListView carList = (ListView) carSelectView.findViewById(R.id.driverlistView);
        TextView cartextViewshow = (TextView) carSelectView.findViewById(R.id.drivertextViewshow);
        Button dialogCancel = (Button) carSelectView.findViewById(R.id.dialogCancel);
        Button dialogSubmit = (Button) carSelectView.findViewById(R.id.dialogSubmit);

        // The odometer field and its layout are hidden, but the field is still filled with the
        // first task's watch value.
        gonglichuchang.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        if (listItems == null || listItems.size() == 0) {
            // Shown in place of the list when there are no tasks.
            cartextViewshow.setText(R.string.oncartaks);
            cartextViewshow.setVisibility(View.VISIBLE);
        } else {
            String watch = listItems.get(0).getWatch();
            gonglichuchang.setText(watch);
            CarTaskAdapter adapter = new CarTaskAdapter(getActivity(), listItems);
            carList.setAdapter(adapter);
        }

        // Puts the cursor after the filled text.
        gonglichuchang.setSelection(gonglichuchang.getText().toString().trim().length());

        dialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                carDialog.dismiss();
            }
        });

        dialogSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Submit only closes the dialog, the same as cancel.
                carDialog.dismiss();

            }
        });

    }

    /**
     * Used by both retry buttons. It reloads from offset 0 and replaces the list, like onRefresh.
     */
    private void loadAgain() {
        operation_type = 2;
        page = 0;
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                //这里写加载数据的操作
                executeBySearch();
            }
        }));

    }

    private void requestData() {
        // Only the plain request is gated on connectivity.
        boolean net_flag = NetworkDetector.isNetworkConnected(getActivity());
        if (net_flag) {
            isShowNoDataView(false);
            // Hides the empty and no-network panels before a new request goes out.
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);
            Map<String, String> reqParmMap = new HashMap<>();
            reqParmMap.put("offset", "" + page);
            reqParmMap.put("status", "standby");

            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            Log.e("gac", "Request Message");
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.PUBLIC_CAR_CAR_STATUS_URL, reqParmMap);

        } else {

            // linearLayout3 holds the no-network retry button.
            linearLayout3.setVisibility(View.VISIBLE);
            if (operation_type == 1) {
                // Undoes the += 10 from onLoad so the next load-more asks for the same page. For
                // example, 20 goes back to 10.
                page -= 10;
            }
            hideRefreshAndLoad();
        }
    }

    /**
     * flag here is the parameter, not the field. true shows only the empty panel, false shows the
     * list and its refresh layout.
     */
    private void isShowNoDataView(boolean flag) {
        ll_emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        lv_common.setVisibility(flag ? View.GONE : View.VISIBLE);
        swipeLayout.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoad() {
        operation_type = 1;
        // Advanced before the request. postFormComplete and requestData step it back if the page
        // fails.
        page += 10;
        Log.e(TAG, "onLoad");
        executeBySearch();
    }

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // Replies that arrive after the fragment is detached are dropped, since getActivity and
        // getString need it attached.
        if (isAdded()) {
            // Cleared on any reply so later visibility changes do not trigger another automatic
            // refresh.
            isFirst = false;
            Log.e(TAG, "ResultMap:" + resultMap.toString());
            if (!resultMap.get("result").equals("success")) {
                // A failed load-more is treated as the end of the list. The offset rolls back and
                // the rows already shown stay visible.
                if (operation_type == 1) {
                    page -= 10;
                    ActivityUtils.toast(getActivity(), getString(R.string.nomorecars));
                    hideRefreshAndLoad();
                    isShowNoDataView(false);
                } else {
                    // A failed refresh or search shows the server message and the empty panel.
                    ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    hideRefreshAndLoad();
                    isShowNoDataView(true);
                }
            } else {
                // The model is JSON with the car records under "list".
                String reqResultStr = resultMap.get("model").toString();
                Log.e(TAG, "reqResultStr:" + reqResultStr);
                Map<String, Object> element = StringUtils.transJsonToMap(reqResultStr);

                String listStr = element.get("list").toString();

                TypeToken<List<CarStatusBean>> typeToken = new TypeToken<List<CarStatusBean>>() {
                };
                List<CarStatusBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

                if (taskPOJOList == null || taskPOJOList.size() == 0) {
                    // An empty refresh clears old rows. An empty load-more keeps them and only
                    // shows a notice.
                    if (operation_type == 2) {
                        Log.e(TAG, "refresh clear");
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Log.e(TAG, "onload no data");
                        showCustomToast(getString(R.string.no_data));
                    }
                } else {
                    if (operation_type == 2) {
                        mList.clear();
                        mList.addAll(taskPOJOList);
                    } else if (operation_type == 1) {
                        mList.addAll(taskPOJOList);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                // Shows the empty panel whenever nothing is left to show after a successful reply.
                if (mList == null || mList.size() == 0) {
                    isShowNoDataView(true);
                }
                hideRefreshAndLoad();
            }
        }
    }

    private void hideRefreshAndLoad() {
        // Stops only the indicator for the running operation. With operation_type still at -1,
        // neither is stopped.
        if (operation_type == 2) {
            swipeLayout.setRefreshing(false);
        }
        if (operation_type == 1) {
            swipeLayout.setLoading(false);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh keeps the current keyword if flag is set, but always restarts from
        // offset 0.
        operation_type = 2;
        page = 0;
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                //这里写加载数据的操作
                executeBySearch();
            }
        }));
    }

    /**
     * 搜索区
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.search_clear:
                // Clearing the text fires TextQueryWatch, which runs search() and reloads the
                // unfiltered list.
                queryView.setText("");
                break;
            case R.id.search:
                search();
                break;
            default:
                break;
        }
    }

    private class TextQueryWatch implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text makes search() set flag to false, so the reload requests every standby
            // car.
            if (s.length() == 0) {
                search_clearBtn.setVisibility(View.GONE);
                //如果输入框的内容为空则搜索全部
                search();
            } else {
                search_clearBtn.setVisibility(View.VISIBLE);
            }
        }
    }
}
