/*
 * Shows a paged list of cars with status "use" from the server, with pull-to-refresh, load-more,
 * keyword search with saved history, and a dialog of a car's current tasks. Refresh, load-more and
 * search set the shared fields operation_type and page, then call executeBySearch. That method
 * sends either a keyword request or a plain request to the same URL, and this fragment receives
 * the reply in postFormComplete. The reply replaces or extends mList depending on operation_type,
 * and then the spinner matching that operation is stopped. The first load runs from initData if
 * the page is visible, or later from setUserVisibleHint while isFirst stays true.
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

public class CarOutSatutsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener, HttpPostAsyncTask.PostFormCompleteListener, View.OnClickListener {
    public static String TAG = CarOutSatutsFragment.class.getName();

    private SharedPreferences keysearchsp;
    /**
     * Set to 1 by onLoad (load more) and to 2 by refresh, search and retry; it stays -1 until
     * initData runs. The last value set decides how the next reply is merged and which spinner is
     * stopped.
     */
    private int operation_type = -1;
    private ExtendedListView lv_common;
    private RefreshLayout swipeLayout;
    private View header;
    private List<CarStatusBean> mList;
    private CarStatusAdapter mAdapter;
    private Button btn_loadagain;
    private LinearLayout linearLayout3;
    String role_type;
    String areaid;
    String ismajor;
    String isdiaodu;
    private Button loadagainnetBtn;
    /**
     * Row offset sent as "offset". It is 0 on refresh and grows by 10 per load-more, for example
     * 0, 10, 20. It steps back by 10 when a load-more fails or the device is offline.
     */
    private int page;
    /**
     * Becomes true in initData and false when postFormComplete handles its first reply; while it
     * is true, each time the page becomes visible a refresh starts.
     */
    private boolean isFirst = false;
    private LinearLayout ll_emptyView;
    private String searchkey = "";
    /**
     * Set by saveAutoComplete: true when the query box held non-empty text at the last search,
     * which sends later refreshes and load-mores through the keyword request.
     */
    private boolean flag = false;

    private ImageButton search_clearBtn;
    private AutoCompleteTextView queryView;
    private ArrayAdapter<String> arr_adapter;
    private Button searchBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_carstatus_out, container, false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        initEvent();
    }

    private void initView(View view) {
        swipeLayout = (RefreshLayout) view.findViewById(R.id.refresh_common);
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);//设置刷新过程中显示的颜色

        lv_common = (ExtendedListView) view.findViewById(R.id.lv_common);
        ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);

        linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
        loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);
        // The header is inflated with no parent and added to the list only once, in initData.
        header = this.getActivity().getLayoutInflater().inflate(R.layout.header, null); //填充头部
        btn_loadagain = (Button) view.findViewById(R.id.loadagain);


        queryView = (AutoCompleteTextView) view.findViewById(R.id.query);
        search_clearBtn = (ImageButton) view.findViewById(R.id.search_clear);
        searchBtn = (Button) view.findViewById(R.id.search);

        search_clearBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        queryView.addTextChangedListener(new TextQueryWatch());
    }


    private void initData() {
        // Search history is a single comma-separated string stored under "historykey", each entry
        // followed by a comma, for example "a,b,".
        keysearchsp = getActivity().getSharedPreferences("key_search_history.xml", Context.MODE_PRIVATE);
        String historykey = keysearchsp.getString("historykey", "");
        initAutoCompleteTextView(historykey);

        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(this.getActivity(), "user_info_car");
        role_type = sharedPreferences.getString("role_type", "");
        areaid = sharedPreferences.getString("areaid", "");
        ismajor = sharedPreferences.getString("ismajor", "");
        isdiaodu = sharedPreferences.getString("isdiaodu", "");

        mList = new ArrayList<CarStatusBean>();
        //header
        int count = lv_common.getHeaderViewsCount();
        // Adds the header only if the list has none. The item-click handler subtracts exactly one
        // position for it.
        if (count == 0) {
            System.out.println("------------------");
            lv_common.addHeaderView(header);
        }
        mAdapter = new CarStatusAdapter(this.getActivity(), mList, role_type, areaid, ismajor, isdiaodu);
        lv_common.setAdapter(mAdapter);
        Log.e("gac", "initData");
        operation_type = 2;
        // The first load runs here if the page is already visible, else when it becomes visible.
        isFirst = true;
        // If the page is not yet visible, setUserVisibleHint starts the first refresh later,
        // because isFirst is already true.
        if (getUserVisibleHint()) {
            onRefresh();
        }
    }

    /**
     * 搜索
     * */
    private void executeBySearch() {
        // flag reflects the query text as it was at the last search() call, not the text in the
        // box now.
        if(flag){
            Log.e(TAG,"searchWithParms");
            searchExecute(searchkey);
        }else {
            Log.e(TAG,"search no params");
            requestData();
        }
    }


    private void initAutoCompleteTextView(String historykey) {
        // split drops trailing empty strings, so "a,b," gives [a, b]. An empty history gives a
        // one-element array holding "".
        String[] history_arr = historykey.split(",");
        arr_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, history_arr);
        // New keys are appended at the end, so capping at 10 keeps the ten newest entries.
        if (history_arr.length > 10) {
            String[] newArrays = new String[10];
            // With 13 entries this copies indices 3 to 12, which are the 10 most recently appended
            // keys.
            System.arraycopy(history_arr, history_arr.length - 10, newArrays, 0, 10);
            arr_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, newArrays);
        }
        queryView.setAdapter(arr_adapter);
        // Picking a suggestion fills the box and then runs the same search as the search button.
        queryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search();
            }
        });
    }


    /**
     * 搜索框搜索
     */
    private void search() {
        // A new search always starts from offset 0 and replaces the list. saveAutoComplete must
        // run before executeBySearch because it sets flag.
        page = 0;
        searchkey = queryView.getText().toString().trim();
        saveAutoComplete();
        // The list is emptied at once so old rows are not shown while the new request is pending.
        if (mList != null)
            mList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetInvalidated();
        }
        // The Thread object is only handed to post as a Runnable: run() executes on the UI thread
        // once swipeLayout is processed, and no new thread is started.
        swipeLayout.post(new Thread( new Runnable() {
            @Override
            public void run() {
                operation_type=2;
                swipeLayout.setRefreshing(true);
                executeBySearch();
            }
        }));

    }

    private void searchExecute(String searchkey) {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("offset", "" + page);
        reqParmMap.put("status", "use");
        reqParmMap.put("searchContent", searchkey);
        // Hides the empty view so the list and swipe layout show again before the reply arrives.
        isShowNoDataView(false);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
        commAsyncTask.setShowDialog(2);
        commAsyncTask.setPostCompleteListener(this);
        commAsyncTask.execute(Constant.PUBLIC_CAR_CAR_STATUS_URL, reqParmMap);
    }

    //保存ACTV点击搜索输入内容
    private void saveAutoComplete() {
        // A non-empty query is appended as "text," but stored only if it is new. With old_text
        // "a,b," and text "b", ",a,b," contains ",b,", so nothing is written. flag is set either
        // way.
        String text = queryView.getText().toString().trim();
        String old_text = keysearchsp.getString("historykey", "");
        StringBuilder builder = new StringBuilder(old_text);
        if (!TextUtils.isEmpty(text)) {
            flag = true;
            builder.append(text + ",");
            // Prefixing a comma to old_text lets the first entry match as well, since each stored
            // key is then wrapped in commas.
            if (("," + old_text).contains("," + text + ",")) {
            } else {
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
        // isFirst is true only after initData has run, so the views exist whenever this triggers a
        // refresh.
        if (isVisibleToUser && isFirst) {
            onRefresh();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    private void initEvent() {
        swipeLayout.setOnRefreshListener(this);  // 下拉刷新
        swipeLayout.setOnLoadListener(this);//  上拉加载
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
                // position is offset by the list header
                if (position < lv_common.getHeaderViewsCount()) {
                    return;
                }
                // Subtracting 1 maps the list position to the adapter index because exactly one
                // header sits above the rows.
                requestCarTask(mAdapter.getItem(position - 1).getId());
            }
        });
    }


    /**
     * Fetches the tasks of one car and, if any come back, shows them in a dialog. This request has
     * its own listener, so it does not disturb the paging state.
     */
    private void requestCarTask(String id) {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("carid", "" + id);

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
        commAsyncTask.setShowDialog(2);
        Log.e("gac","Request Message");
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // Nothing is shown when the fragment is detached, the request failed, or no model
                // came back. No error message is shown in these cases either.
                if (!isAdded() || !"success".equals(resultMap.get("result")) || resultMap.get("model") == null) {
                    return;
                }
                String reqResultStr = resultMap.get("model").toString();
                Log.e(TAG, "reqResultStr:" + reqResultStr);
                //解析hashmap
                Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
                String listStr = modelMap.get("list").toString();
                //获取 List
                TypeToken<List<CarTaskBean>> typeToken = new TypeToken<List<CarTaskBean>>(){};
                List<CarTaskBean> taskPOJOList = (List) StringUtils.convertMapToList(listStr, typeToken);

                // An empty task list opens no dialog, so showCarTask is only called with at least
                // one item.
                if (taskPOJOList ==null || taskPOJOList.size()==0) {
                    return;
                } else {
                    showCarTask(taskPOJOList);
                }
            }
        });
        commAsyncTask.execute(Constant.CURRENT_CAR_TASK_URL, reqParmMap);
    }

    private void showCarTask(List<CarTaskBean> listItems) {
        View carSelectView = View.inflate(getActivity(), R.layout.car_easy_show_cartask_dialog, null);
        // The dialog title is built from the car number of the first task.
        final Dialog carDialog = ActivityUtils.showDialogByView(getActivity(), carSelectView, "车辆" + listItems.get(0).getCarno() + "当前任务状态", 1.0f, 0.5f);
        final EditText gonglichuchang = (EditText) carSelectView.findViewById(R.id.et_gongli);
        final LinearLayout layout = (LinearLayout) carSelectView.findViewById(R.id.layout);
        final ListView carList = (ListView) carSelectView.findViewById(R.id.driverlistView);
        TextView cartextViewshow = (TextView) carSelectView.findViewById(R.id.drivertextViewshow);
        final Button dialogCancel = (Button) carSelectView.findViewById(R.id.dialogCancel);
        final Button dialogSubmit = (Button) carSelectView.findViewById(R.id.dialogSubmit);

        // The mileage field and its layout stay hidden even though the mileage is written into the
        // field below.
        gonglichuchang.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        if (listItems == null || listItems.size()==0) {
            cartextViewshow.setText(R.string.oncartaks);
            cartextViewshow.setVisibility(View.VISIBLE);
        }else{
            String watch = listItems.get(0).getWatch();
            gonglichuchang.setText(watch);
            CarTaskAdapter adapter = new CarTaskAdapter(getActivity(), listItems);
            carList.setAdapter(adapter);
        }
        // Puts the cursor at the end of the mileage text.
        gonglichuchang.setSelection(gonglichuchang.getText().toString().trim().length());

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                carDialog.dismiss();
            }
        });
        // Submit only closes the dialog, the same as Cancel.
        dialogSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                carDialog.dismiss();
            }
        });
    }

    /**
     * Used by both retry buttons. It reruns the search, so the current query text is applied
     * again.
     */
    private void loadAgain() {
        operation_type = 2;
        page = 0;
        search();
    }


    private void requestData() {


        // When offline, the retry layout is shown instead of sending a request. A pending
        // load-more gives back its offset step, so page 20 returns to 10.
        boolean net_flag = NetworkDetector.isNetworkConnected(getActivity());
        if (net_flag) {
            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE); //隐藏加载失败View
            Map<String, String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("offset", "" + page);
            reqParmMap.put("status", "use");

            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            Log.e("gac", "Request Message");
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.PUBLIC_CAR_CAR_STATUS_URL, reqParmMap);
        } else {
            linearLayout3.setVisibility(View.VISIBLE);
            if (operation_type == 1) {
                page -= 10;
            }
            hideRefreshAndLoad();
        }
    }


    /**
     * true shows only the empty view and hides both the list and the swipe layout, so
     * pull-to-refresh is not available until a retry button brings the list back.
     */
    private void isShowNoDataView(boolean flag) {
        ll_emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        lv_common.setVisibility(flag ? View.GONE : View.VISIBLE);
        swipeLayout.setVisibility((flag == false) ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onLoad() {
        // Advances the offset before requesting. Each failure path steps it back by 10.
        operation_type = 1;
        page += 10;
        Log.e(TAG, "onLoad");
        executeBySearch();
    }

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // Replies that arrive after the fragment is detached are ignored, so getActivity() and
        // getString() are only used while attached.
        if(isAdded()){
            isFirst = false;
            Log.e(TAG, "ResultMap:" + resultMap.toString());
            // The result is cast to String and compared without a null check, so the server reply
            // must always contain "result".
            String reqResult = (String) resultMap.get("result");
            if (!reqResult.equals("success")) { //请求结果失败

                // A failed load-more keeps the rows already shown, undoes the offset step and
                // reports that no more cars exist.
                if (operation_type == 1) {
                    page -= 10;
                    ActivityUtils.toast(getActivity(), getString(R.string.nomorecars));
                    hideRefreshAndLoad();
                    isShowNoDataView(false);
                } else {
                    // A failed refresh shows the server's message and switches to the empty view.
                    ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    hideRefreshAndLoad();
                    isShowNoDataView(true);
                    return;
                }
            } else {  //REQUEST success
            String reqResultStr = resultMap.get("model").toString();
            Log.e(TAG, "reqResultStr:" + reqResultStr);
            //解析hashmap
            Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
            String listStr = modelMap.get("list").toString();
            //获取 List
            TypeToken<List<CarStatusBean>> typeToken = new TypeToken<List<CarStatusBean>>() {
            };
            List<CarStatusBean> taskPOJOList = (List) StringUtils.convertMapToList(listStr, typeToken);

            // A refresh replaces the rows; a load-more appends them to the end.
            if (taskPOJOList != null && taskPOJOList.size() != 0) {
                if (operation_type == 2) {
                    mList.clear();
                    mList.addAll(taskPOJOList);
                } else if (operation_type == 1) {
                    mList.addAll(taskPOJOList);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // An empty refresh clears the list. An empty load-more keeps the rows and only
                // shows a toast.
                if (operation_type == 2) {
                    Log.e(TAG,"refresh clear");
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG,"onload no data");
                    showCustomToast(getString(R.string.no_data));

                }
            }
            // Covers an empty refresh and also a failed load-more on an already empty list.
            if (mList == null || mList.size() == 0) {
                isShowNoDataView(true);
            }
            hideRefreshAndLoad();
        }
        }
    }


    /**
     * Only one indicator is stopped, chosen by the latest operation_type. If a refresh starts
     * while a load-more is pending, the load-more indicator is never stopped here.
     */
    private void hideRefreshAndLoad() {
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
        // Resets paging before the posted request. Any active keyword, through flag, still applies
        // to the refresh.
        operation_type = 2;
        page = 0;
        swipeLayout.post(new Thread( new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                executeBySearch();
            }
        }));

    }

    @Override
    public void onClick(View v) {
        // Clearing the text fires afterTextChanged, which hides this button and runs an unfiltered
        // search.
        int id = v.getId();
        switch (id) {
            case R.id.search_clear:
                queryView.setText("");
                break;
            case R.id.search:
                search();
                break;
        }
    }

    /**
     * Watches the query box: an empty box hides the clear button and reloads the full list, and
     * any other text shows the clear button.
     */
    private class TextQueryWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // search() sees empty text, so flag becomes false and later requests drop the keyword.
            // This also runs when the user deletes the text by hand.
            if (s.length() == 0) {
                search_clearBtn.setVisibility(View.GONE);
                search();
            } else {
                search_clearBtn.setVisibility(View.VISIBLE);
            }
        }
    }
}
