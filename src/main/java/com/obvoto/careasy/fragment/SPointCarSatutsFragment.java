/*
 * Shows a paged list of cars for one service point, filtered by a status chosen in a spinner, with
 * the total count in a text view. onViewCreated first looks up the views, then reads the service
 * point id from the host activity's intent, builds the list and adapter and starts the first
 * refresh, and finally registers the listeners. Pull-to-refresh, the retry buttons and spinner
 * changes reset the offset to 0 and replace the rows; load-more raises the offset by 10 and
 * appends. Each request posts offset, status and id, and postFormComplete merges the reply into
 * mList according to operation_type and page, which the request side sets.
 */
package com.obvoto.careasy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.SPointCarStatusAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.SPointCarStatusBean;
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
 * 服务点车辆状态
 */
public class SPointCarSatutsFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,
        HttpPostAsyncTask.PostFormCompleteListener {

    private Spinner spcarstatus;
    private String[] statuslist;
    private TextView tvcarstatusstr;
    private TextView tvcarnum;
    private ExtendedListView lv_orderCheck;
    private SPointCarStatusAdapter mAdapter;
    private LinearLayout ll_emptyView;
    private RefreshLayout swipeLayout;
    private Button loadagainnetBtn;
    private LinearLayout linearLayout3;
    private Button btn_loadagain;
    public static String TAG = SPointCarSatutsFragment.class.getName();
    private View header;
    /**
     * Row offset sent as "offset": 0 on refresh, then 10, 20, ... per load-more, and stepped back
     * by 10 when a load-more fails or finds no network.
     */
    private int page;
    /**
     * Set in requestData from statusposition: 0 gives "free", 1 gives "standby", any other index
     * gives "use".
     */
    String carstatus;
    /**
     * Selected spinner index that requestData turns into the status code; the listener updates it
     * only while the fragment is attached.
     */
    int statusposition;
    /**
     * Backing list handed to mAdapter; it is changed in place, so each change is followed by
     * notifyDataSetChanged.
     */
    private List<SPointCarStatusBean> mList;
    /**
     * -1 before any request, 2 for refresh (replace rows, stop the refresh indicator), 1 for
     * load-more (append rows, stop the load footer).
     */
    private int operation_type = -1; // 刷新和加载之间的操作标识
    /**
     * Set true in initData and false when the first reply arrives.
     */
    private boolean isFirst = false;
    /**
     * Service point id from the intent extra "id"; stays null when the activity has no extras and
     * is sent as-is with every request.
     */
    private String id;
    /**
     * Total car count as text, copied from the reply's model.
     */
    private String count;

    private ArrayAdapter<String> spstatusAdapter = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_service_point_car_status, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initData and initEvent use the views it looks up and
        // initData's refresh posts to swipeLayout.
        initView(view);
        initIntent();
        initData();
        initEvent();
    }

    /**
     * Reads the host activity's intent rather than fragment arguments, so the service point comes
     * from whatever started that activity.
     */
    private void initIntent() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                id = bundle.getString("id");//服务点ID
            }
        }
    }

    private void initView(View view) {
        swipeLayout = (RefreshLayout) view.findViewById(R.id.refresh_common);
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        lv_orderCheck = (ExtendedListView) view.findViewById(R.id.lv_common);
        ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
        loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);

        // Inflated with no parent so that initData can attach it as a list header.
        header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        btn_loadagain = (Button) view.findViewById(R.id.loadagain);
        spcarstatus = (Spinner) view.findViewById(R.id.spcarstatus);
        statuslist = getResources().getStringArray(
                R.array.spcarstatus);// 状态
        tvcarstatusstr = (TextView) view.findViewById(R.id.carstatusstr);
        tvcarnum = (TextView) view.findViewById(R.id.carnum);

        spstatusAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, statuslist);
        spcarstatus.setAdapter(spstatusAdapter);
        // The index is forced to 0 before the listener is attached, so statusposition is 0 here
        // and the first branch sets the label; the other branches follow the listener's mapping.
        spcarstatus.setSelection(0, true);
        statusposition = spcarstatus.getSelectedItemPosition();
        if (statusposition == 0) {
            if (isAdded()) {
                tvcarstatusstr
                        .setText(getResources().getString(R.string.car_free_state));
            }
        } else if (statusposition == 1) {
            if (isAdded()) {
                tvcarstatusstr
                        .setText(getResources().getString(R.string.car_wait_state));
            }
        } else {
            if (isAdded()) {
                tvcarstatusstr.setText(getResources().getString(
                        R.string.waitjiaocar));
            }
        }


        /**
         * 车辆状态下拉框
         */

        spcarstatus
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Maps the chosen index to the label and statusposition (0, 1, any other index
                    // as 2), then starts the new filter from offset 0.
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int position, long arg3) {
                        if (position == 0) {
                            if (isAdded()) {
                                tvcarstatusstr.setText(getResources()
                                        .getString(R.string.car_free_state));
                                statusposition = 0;
                            }
                        } else if (position == 1) {
                            if (isAdded()) {
                                tvcarstatusstr.setText(getResources()
                                        .getString(R.string.car_wait_state));
                                statusposition = 1;
                            }
                        } else {
                            if (isAdded()) {
                                tvcarstatusstr.setText(getResources()
                                        .getString(R.string.waitjiaocar));
                                statusposition = 2;
                            }

                        }
                        // The previous status's rows are cleared at once so they are not shown
                        // while the new request runs.
                        page = 0;

                        if (mList != null && mList.size() != 0) {
                            mList.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        onRefresh();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });


    }

    /**
     * Creates the empty list and adapter before the first request, because postFormComplete writes
     * into mList.
     */
    private void initData() {
        isFirst = true;
        ActivityUtils.selSharedPreferencesData(
                getActivity(), "user_info_car");
        mList = new ArrayList<SPointCarStatusBean>();
        int count = lv_orderCheck.getHeaderViewsCount();
        // Adds the header only when the list has none, so it is never attached twice.
        if (count == 0) {
            System.out.println("------------------");
            lv_orderCheck.addHeaderView(header);
        }
        mAdapter = new SPointCarStatusAdapter(getActivity(), mList);
        lv_orderCheck.setAdapter(mAdapter);
        Log.e("gac", "initData");
        // The first load starts as soon as the view is built, with status index 0 and offset 0.
        onRefresh();
    }

    /**
     * Both retry buttons run the same full reload as pull-to-refresh.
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
    }

    /**
     * Same steps as onRefresh: refresh mode, offset 0, then a posted request.
     */
    private void loadAgain() {
        operation_type = 2;
        page = 0;
        // The Thread is never started; post runs its run() on the UI thread through the view's
        // message queue, and that calls the wrapped Runnable, so setRefreshing and requestData run
        // on the UI thread after the current call returns.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                requestData();
            }
        }));
    }

    /**
     * Checks connectivity first; with no network no request is sent, the no-network layout is
     * shown and a load-more offset is rolled back so the next pull asks for the same page.
     */
    private void requestData() {
        boolean net_flag = NetworkDetector
                .isNetworkConnected(getActivity());
        if (net_flag) {
            if (statusposition == 0) {
                carstatus = "free";
            } else if (statusposition == 1) {
                carstatus = "standby";
            } else {
                carstatus = "use";
            }

            // Shows the list and hides the empty view and the no-network layout before each
            // request, so a retry clears earlier error states.
            isShowNoDataView(false);
            ll_emptyView.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);


            final Map<String, String> reqParmMap = new HashMap<String, String>();
            // The offset goes out as text, e.g. "20" on the second load-more after a refresh (0,
            // then 10, then 20).
            reqParmMap.put("offset", "" + page);
            reqParmMap.put("status", carstatus);//车辆状态
            reqParmMap.put("id", id);//服务点ID
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(
                    getActivity(), null);
            commAsyncTask.setShowDialog(2);
            Log.e("gac", "Request Message");
            // The reply comes back through postFormComplete on this fragment.
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.PUBLIC_SERVICE_POINT_CAR_STATUS_URL,
                    reqParmMap);
        } else {
            linearLayout3.setVisibility(View.VISIBLE);
            if (operation_type == 1) {
                page = page - 10;
            }
            hideRefreshAndLoad();
        }
    }

    /**
     * Advances the offset by 10 before requesting, e.g. from 0 to 10; the failure paths step it
     * back.
     */
    @Override
    public void onLoad() {
        operation_type = 1;
        page = page + 10;
        requestData();
    }

    /**
     * Called by pull-to-refresh, spinner changes and initData; it resets to offset 0 in refresh
     * mode and posts the request so the refresh indicator shows before it starts.
     */
    @Override
    public void onRefresh() {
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
    public void postFormComplete(Map<String, Object> resultMap,
                                 Map<String, String> reqMap) {
        // Replies that arrive after the fragment is detached are dropped, since handling them
        // needs getActivity and resources.
        if (isAdded()) {
            isFirst = false;
            Log.e(TAG, "resultMAP:" + resultMap);
            // Expects a String "result" entry. Any value other than "success" shows the server
            // "message"; a refresh failure sets the total to 0 and shows the empty view, a
            // load-more failure keeps the rows and steps the offset back.
            if (!((String) resultMap.get("result")).equals("success")) {
                ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                hideRefreshAndLoad();
                if (operation_type == 1) {
                    page = page - 10;
                } else {
                    isShowNoDataView(true);
                    tvcarnum.setText("0");
                }

            } else {
                hideRefreshAndLoad();
                // On success the model entry is a JSON string holding count and list; count goes
                // straight to the total label.
                String modelStr = resultMap.get("model").toString();
                Map<String, Object> modelMap = StringUtils
                        .transJsonToMap(modelStr);
                count = modelMap.get("count").toString();
                tvcarnum.setText(count);

                String listStr = modelMap.get("list").toString();
                // The anonymous TypeToken keeps the generic element type so list is parsed into
                // SPointCarStatusBean objects.
                TypeToken<List<SPointCarStatusBean>> typeToken = new TypeToken<List<SPointCarStatusBean>>() {
                };
                List<SPointCarStatusBean> taskPOJOList = StringUtils
                        .convertMapToList(listStr, typeToken);
                swipeLayout.setRefreshing(false);


                // A non-empty page is swapped in on refresh and appended on load-more; an empty
                // page clears the list on refresh and only shows a no-data toast on load-more.
                if (taskPOJOList != null && taskPOJOList.size() != 0) {
                    if (operation_type == 2) {
                        mList.clear();
                        mList.addAll(taskPOJOList);
                    } else if (operation_type == 1) {
                        mList.addAll(taskPOJOList);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (operation_type == 2) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showCustomToast(getString(R.string.no_data));
                    }
                }

                // In every branch, an empty list ends with the empty view shown in place of the
                // list.
                if (mList != null && mList.size() != 0) {
                } else {
                    isShowNoDataView(true);
                }

                hideRefreshAndLoad();
            }
        }
    }

    /**
     * true shows only the empty view and hides both the list and the refresh layout; false does
     * the reverse.
     */
    private void isShowNoDataView(boolean flag) {
        ll_emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        lv_orderCheck.setVisibility(flag ? View.GONE : View.VISIBLE);
        swipeLayout.setVisibility(!flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops only the current mode's indicator: the refresh indicator for 2, the load footer for 1,
     * and neither for -1.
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
