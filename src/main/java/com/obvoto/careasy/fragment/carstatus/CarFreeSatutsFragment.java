/*
 * Shows a paged list of cars in "free" status and opens a location screen for a tapped car. The
 * list is fetched by POSTing an offset, the status and, when searching, the search text to the car
 * status URL. onViewCreated wires the views, reads the stored user fields and search history, then
 * starts the first refresh. operation_type (2 = refresh, 1 = load more) and page are shared
 * between the request methods and postFormComplete, which use them to decide whether to replace or
 * append rows, which spinner to stop and how to roll back the offset. Non-empty searches are saved
 * comma-joined in shared preferences and feed the auto-complete dropdown.
 */
package com.obvoto.careasy.fragment.carstatus;

import android.content.Context;
import android.content.Intent;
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
import com.obvoto.careasy.activity.PublicCarLocationActivity;
import com.obvoto.careasy.adapter.carstatus.CarStatusFreeAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarStatusBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.fragment.driverstatus.DriverFreeSatutsFragment;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarFreeSatutsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener,HttpPostAsyncTask.PostFormCompleteListener, View.OnClickListener {
    /**
     * The log tag is built from DriverFreeSatutsFragment's class name rather than this class.
     */
    public static String TAG = DriverFreeSatutsFragment.class.getName();
    /**
     * Holds -1 until initData runs; 2 marks a refresh or new search that replaces the list, 1
     * marks a load-more that appends to it.
     */
    private int operation_type = -1;
    private List<CarStatusBean> mList;
    private ExtendedListView lv_common;
    private RefreshLayout swipeLayout;
    /**
     * Sent as the "offset" parameter. It is reset to 0 on refresh and search, raised by 10 per
     * load-more, and lowered by 10 again when a load-more fails or finds no network.
     */
    private int page;
    private CarStatusFreeAdapter mAdapter;

    private LinearLayout ll_emptyView;
    private LinearLayout linearLayout3;
    private Button loadagainnetBtn;
    private View header;
    private Button btn_loadagain;
    String role_type;
    String areaid;
    String ismajor;
    String isdiaodu ;

    private AutoCompleteTextView queryView;
    private ArrayAdapter<String> arr_adapter;
    private ImageButton search_clearBtn;
    private SharedPreferences keysearchsp;
    private Button searchBtn;
    /**
     * searchkey is the trimmed query captured by search(); flag is true when that query was
     * non-empty, so later refreshes and load-mores keep sending it.
     */
    private String searchkey  = "";
    private boolean flag = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.car_easy_carstatus_free, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because initData and initEvent use the views it looks up,
        // including the header and list it prepares.
        initView(view);
        initData();
        initEvent();
    }
    private void initView(View view) {
        swipeLayout = (RefreshLayout) view.findViewById(R.id.refresh_common);
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        lv_common = (ExtendedListView) view.findViewById(R.id.lv_common);

        ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        linearLayout3  = (LinearLayout) view.findViewById(R.id.linearLayout3);
        loadagainnetBtn  = (Button) view.findViewById(R.id.loadagainnet);

        // Inflated without a parent and added to the list in initData, which shifts every list
        // position by one.
        header = getActivity().getLayoutInflater().inflate(
                R.layout.header, null);
        btn_loadagain = (Button) view.findViewById(R.id.loadagain);

        queryView = (AutoCompleteTextView) view.findViewById(R.id.query);
        search_clearBtn = (ImageButton) view.findViewById(R.id.search_clear);

        //搜索按钮
        searchBtn = (Button) view.findViewById(R.id.search);

        search_clearBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        // The watcher triggers a new search when the field is emptied, so clearing the text
        // reloads the unfiltered list.
        queryView.addTextChangedListener(new TextQueryWatch());
    }

    private void initData() {
        //搜索框历史记录
        keysearchsp = getActivity().getSharedPreferences("key_search_history.xml",
                Context.MODE_PRIVATE);
        String historykey = keysearchsp.getString("historykey", "");
        initAutoCompleteTextView(historykey);


        SharedPreferences sp = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        role_type = sp.getString("role_type","");
        areaid = sp.getString("areaid","");
        ismajor = sp.getString("ismajor","");
        isdiaodu = sp.getString("isdiaodu","");
        mList = new ArrayList<>();
        // The header is added only when the list has none yet.
        int count = lv_common.getHeaderViewsCount();
        if (count == 0){
            System.out.println("------------------");
            lv_common.addHeaderView(header);
        }
        // The adapter shares mList, so later changes to mList appear after notifyDataSetChanged;
        // the user fields read above are passed straight through.
        mAdapter = new CarStatusFreeAdapter(getActivity(),mList,role_type,areaid,ismajor,isdiaodu);
        lv_common.setAdapter(mAdapter);
        Log.e("gac", "initData");
        operation_type =  2;
        // Starts the first page request; the refresh listeners are attached afterwards in
        // initEvent.
        onRefresh();
    }

    /**
     * 事件监听
     */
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
                // Taps on the header are ignored; subtracting 1 turns the list position into an
                // adapter index, which holds while exactly one header is present.
                if (position < lv_common.getHeaderViewsCount()) {
                    return;
                }
                jumpMyCarLocation(position - 1);
            }
        });
    }
    /**
     * Both retry buttons rerun search(), so they reuse whatever text is currently in the query
     * field.
     */
    private void loadAgain() {
        operation_type = 2;
        page = 0;
        search();
    }

    private  void executeBySearch(){
        // flag decides whether the request carries searchContent; only requestData checks
        // connectivity first.
        if(flag){
            Log.e(TAG, "searchWithParms");
            searchExecute(searchkey);
        } else {
            Log.e(TAG, "search no params");
            requestData();
        }
    }
    /**
     * 初始化AutoCompleteTextView,最多显示10项历史记录
     */
    private void initAutoCompleteTextView(String historykey) {

        // Entries are stored with a trailing comma, and split drops the trailing empty piece, so
        // "bus,van," gives two entries.
        String[] history_arr = historykey.split(",");

        //调用ArrayAdapter对象
        arr_adapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_dropdown_item_1line, history_arr);

        //判断ArrayAdapter对象中的数据如果大于10条
        if (history_arr.length > 10)
        {
            //定义一个新的数据，并且数组长度为10
            String[] newArrays = new String[10];
            //将原对象的数据复制到新数组中
            System.arraycopy(history_arr, history_arr.length - 10, newArrays, 0, 10);
            //重新定义填充适配器的对象
            arr_adapter = new ArrayAdapter<>(
                    getActivity(), android.R.layout.simple_dropdown_item_1line, newArrays);
        }
        queryView.setAdapter(arr_adapter);
        queryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //监听下拉菜单项

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
                // Picking a history entry fills the field with it, and search() then reads that
                // text.
                search();
            }
        });
    }
    /**
     * Resets the offset, captures and stores the query (which also sets flag), and clears the rows
     * at once so stale results are not shown while the request runs.
     */
    private void search() {
        page = 0;
        searchkey = queryView.getText().toString().trim();
        saveAutoComplete();
        if (mList != null)
            mList.clear();
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetInvalidated();
        }
        // View.post only calls run() on the UI thread, so the Thread wrapper is never started. The
        // spinner and request begin after the current layout pass.
        swipeLayout.post(new Thread(new Runnable()
        {
            public void run()
            {
                operation_type = 2;
                swipeLayout.setRefreshing(true);
                executeBySearch();
            }
        }));
    }

    /**
     * Takes the same path as requestData but adds searchContent. It also does not hide the offline
     * layout or check connectivity.
     */
    private void searchExecute(String searchkey){
        isShowNoDataView(false);
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("offset", "" + page);
        reqParmMap.put("status", "free" );
        reqParmMap.put("searchContent", searchkey);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
        commAsyncTask.setShowDialog(2);
        commAsyncTask.setPostCompleteListener(CarFreeSatutsFragment.this);
        commAsyncTask.execute(Constant.PUBLIC_CAR_CAR_STATUS_URL,reqParmMap);
    }
    /**
     * Also sets flag, which decides whether later requests carry the search text.
     */
    private void saveAutoComplete() {
        String text = queryView.getText().toString().trim();

        //从SharedPreferences中取出字符串
        String old_text = keysearchsp.getString("historykey", "");
        //在字符串后拼接
        StringBuilder builder = new StringBuilder(old_text);

        if (!TextUtils.isEmpty(text)) {
            flag = true;
            builder.append(text + ",");
            //判断之前是否保存过
            if (!("," + old_text).contains("," + text + ",")) {
                //创建editor对象
                SharedPreferences.Editor myeditor = keysearchsp.edit();
                myeditor.putString("historykey", builder.toString());
                myeditor.commit();
            }
        }else {
            flag = false;
        }
    }

    /**
     * 跳到车辆定位界面
     */
    private void jumpMyCarLocation(int position){
        // The position is already an adapter index after the header shift; only the car number is
        // passed to the location screen.
        CarStatusBean carStatus = (CarStatusBean) mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), PublicCarLocationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("carNo",carStatus.getCarno());
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * 网络请求
     */
    private void requestData() {
        boolean net_flag = NetworkDetector.isNetworkConnected(getActivity());
        if (net_flag) {
            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);
            Map<String, String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("offset", "" + page);
            reqParmMap.put("status", "free" );
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            Log.e("gac", "Request Message");
            commAsyncTask.setPostCompleteListener(CarFreeSatutsFragment.this);
            commAsyncTask.execute(Constant.PUBLIC_CAR_CAR_STATUS_URL,reqParmMap);
        } else {
            // The offline layout is shown and the spinner stopped without sending any request.
            linearLayout3.setVisibility(View.VISIBLE);
            // Undoes the increment from onLoad so the next attempt asks for the same batch; for
            // example page 10 goes back to 0.
            if (operation_type == 1) {
                page -= 10;
            }
            hideRefreshAndLoad();
        }
    }
    /**
     * Swaps between the empty view and the list together with its refresh layout.
     */
    private void isShowNoDataView(boolean flag) {
        ll_emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        lv_common.setVisibility(flag ? View.GONE : View.VISIBLE);
        swipeLayout.setVisibility(flag ? View.GONE : View.VISIBLE);

    }


    @Override
    public void onLoad() {
        operation_type = 1;
        // Offsets step by 10, so the first load-more asks for offset 10 after page 0.
        page += 10;
        Log.e(TAG, "onLoad");
        executeBySearch();
    }

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // A response can arrive after the fragment is detached, when getActivity and getString can
        // no longer be used.
        if (!isAdded()) {
            return;
        }
        Log.e(TAG, "ResultMap:" + resultMap.toString());
        String reqResultStr = "";
        if (!((String) resultMap.get("result")).equals("success")) {
            // A failed load-more is reported as no more cars, and the earlier rows stay visible. A
            // failed refresh shows the server message and the empty view instead.
            if (operation_type == 1) {
                page -= 10;
                ActivityUtils.toast(getActivity(), getString(R.string.nomorecars));
                hideRefreshAndLoad();
                isShowNoDataView(false);
            } else {
                ActivityUtils.toast(getActivity(), resultMap.get("message")
                        .toString());
                hideRefreshAndLoad();
                isShowNoDataView(true);
            }
        } else {
            // The "model" string is parsed as JSON, its "list" entry is taken, and that entry is
            // converted to beans through the TypeToken.
            reqResultStr = resultMap.get("model").toString();
            Log.e(TAG, "reqResultStr:" + reqResultStr);
            String listStr = StringUtils.transJsonToMap(reqResultStr).get(
                    "list").toString();
            TypeToken<List<CarStatusBean>> typeToken = new TypeToken<List<CarStatusBean>>() {
            };
            List<CarStatusBean> taskPOJOList = (List) StringUtils.convertMapToList(
                    listStr, typeToken);
            if (taskPOJOList == null || taskPOJOList.size() == 0) {
                // An empty refresh clears the list; an empty load-more keeps the rows already
                // shown and only shows a toast.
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
            // The empty view appears only when no rows remain after merging, so a load-more with
            // no data over existing rows leaves the list visible.
            if (mList == null || mList.size() == 0) {
                isShowNoDataView(true);
            }
            hideRefreshAndLoad();
        }
    }

    private void hideRefreshAndLoad() {
        // Only the indicator that matches the current operation is stopped; with operation_type
        // still at -1, neither one is.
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
        // Pull-to-refresh reloads from offset 0 while keeping the last search, because flag and
        // searchkey are not reset here.
        operation_type = 2;
        page = 0;
        swipeLayout.post(new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                swipeLayout.setRefreshing(true);
                executeBySearch();
            }
        }));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.search_clear://清空输入
                // Emptying the field fires afterTextChanged, which in turn runs search() and
                // reloads the unfiltered list.
                queryView.setText("");
                break;
            case R.id.search://搜索
                search();
                break;
            default:
                break;
        }
    }

    //自动检测输入框文字的变化
    private class TextQueryWatch implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            //如果输入框的文字长度为0，即为空
            if(s.length() == 0){
                search_clearBtn.setVisibility(View.GONE);
                search();
            }else{
                //不为空，将清除按钮显示出来
                search_clearBtn.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
    }
}
