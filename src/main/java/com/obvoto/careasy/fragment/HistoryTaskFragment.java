/*
 * Fragment that lists past tasks for a chosen date range (one week, one month or three months back
 * to today) and shows the allmile total from each response. onCreateView reads user settings from
 * shared preferences, builds the views and the range picker, and starts a search if the fragment
 * is already visible. Every fetch goes through execute, which posts the offset and the start and
 * end dates. The result comes back in postFormComplete. Each caller sets operation_type and page
 * before calling execute, and postFormComplete reads operation_type to decide whether to replace
 * the list or append to it.
 */
package com.obvoto.careasy.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.HistoryTaskAdapter;
import com.obvoto.careasy.adapter.SpinerAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;
import com.obvoto.careasy.view.SpinerPopWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryTaskFragment extends BaseFragment implements HttpPostAsyncTask.PostFormCompleteListener,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    private ExtendedListView listView;
    private HistoryTaskAdapter historyTaskAdapter;
    private RefreshLayout swipeLayout;
    private View header;
    private LinearLayout linearLayout3;
    private LinearLayout linearLayout2;
    private TextView msgalertView;
    private TextView timespinnerView;
    private boolean net_flag;
    /**
     * Rows currently shown. It is null until the first non-empty response, replaced on a search or
     * refresh, and extended on load more.
     */
    private List<TaskBean> tempItems;
    /**
     * Mode of the pending request, read in postFormComplete: 0 for a search, 1 for load more, 2
     * for pull to refresh. It stays -1 only until initView sets it to 0.
     */
    private int operation_type = -1;
    /**
     * Offset sent to the server. It is 0 for any new search and grows by 10 for each load more.
     */
    private int page = 0;
    private TextView gongliView;
    private Button loadagainnetBtn;
    private Button loadagainBtn;
    private String areaid;
    private String servermodel;
    private String role_type;
    private String ismajor;
    private String organid;
    private String startData;
    private String endData;
    /**
     * Set true in initView and cleared by the first response, so setUserVisibleHint can start a
     * search only after the views exist and before any result has arrived.
     */
    private boolean isFirst = false;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.car_easy_history_task, null);
        initView(view);
        initData();
        initView();
        initSpinner();
        setListener();
        // When the fragment is not yet visible, the search is deferred until setUserVisibleHint
        // reports it visible.
        if (getUserVisibleHint()) {
            taskSearch();
        }
        return view;
    }

    private void initView(View view) {
        isFirst = true;
        header = this.getActivity().getLayoutInflater().inflate(R.layout.header, null);
        swipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_container);
        listView = (ExtendedListView) view.findViewById(R.id.list);
        msgalertView = (TextView) view.findViewById(R.id.msgalert);
        gongliView = (TextView) view.findViewById(R.id.gongli);
        timespinnerView = (TextView) view.findViewById(R.id.timespinner);
        linearLayout2 = (LinearLayout) view.findViewById(R.id.linearLayout2);
        linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
        loadagainBtn = (Button) view.findViewById(R.id.loadagain);
        loadagainnetBtn = (Button) view.findViewById(R.id.loadagainnet);
        listView.setCacheColorHint(Color.TRANSPARENT);
        swipeLayout.setColorSchemeResources(R.color.color_bule2,
                R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        operation_type = 0;

        loadagainBtn.setOnClickListener(this);
        loadagainnetBtn.setOnClickListener(this);
    }

    private void setListener() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before onCreateView has run, isFirst still holds its default false, so taskSearch is
        // never reached while swipeLayout is null.
        if (isVisibleToUser && isFirst) {
            taskSearch();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initData() {
        // Default range is one week back to today, which matches the picker entry preselected at
        // index 0 in initSpinner.
        startData = lastWeek();
        endData = DateUtils.getCurrentDate();
        // Missing keys read as empty strings. These values are only passed on to each new
        // HistoryTaskAdapter.
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(this.getActivity(),
                "user_info_car");
        organid = sharedPreferences.getString("organid", "");
        servermodel = sharedPreferences.getString("servermodel", "");
        areaid = sharedPreferences.getString("areaid", "");
        role_type = sharedPreferences.getString("role_type", "");
        ismajor = sharedPreferences.getString("ismajor", "");

    }


    private void taskSearch() {
        // Posted to the layout's queue so the indicator is switched on from the UI thread's
        // message loop.
        swipeLayout.post(new Thread(new Runnable() {
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }));
        // Empties the old rows and notifies the adapter, so the list is blank while the new
        // request is in flight.
        if (tempItems != null) {
            tempItems.clear();
            if (historyTaskAdapter != null) {
                historyTaskAdapter.notifyDataSetChanged();
            }
        }
        execute(startData, endData);
    }

    /**
     * 区间选择
     */
    private void initSpinner() {
        // Picker entries by index: 0 is one week, 1 is one month, 2 is three months.
        final List<String> mListType = new ArrayList<String>();
        mListType.add(getString(R.string.zoneweek));
        mListType.add(getString(R.string.onemonth));
        mListType.add(getString(R.string.threemonth));
        final SpinerAdapter mAdapter = new SpinerAdapter(this.getActivity(), mListType);
        mAdapter.refreshData(mListType, 0);
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this.getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= mListType.size()) {
                    String value = mListType.get(pos);
                    timespinnerView.setText(value.toString());
                    msgalertView.setText(value.toString());
                    // Each branch resets the offset to 0 and the mode to 0, so the response
                    // replaces the list. For example, pos 1 gives startData = lastMonth() and
                    // endData = today.
                    if ((pos + 1) == 1) {
                        page = 0;
                        startData = lastWeek();
                        endData = DateUtils.getCurrentDate();
                        operation_type = 0;
                        taskSearch();
                    } else if ((pos + 1) == 2) {
                        page = 0;
                        startData = lastMonth();
                        endData = DateUtils.getCurrentDate();
                        operation_type = 0;
                        taskSearch();
                    } else if ((pos + 1) == 3) {
                        page = 0;
                        startData = lastThreeMonth();
                        endData = DateUtils.getCurrentDate();
                        operation_type = 0;
                        taskSearch();
                    }
                }

            }
        });
        timespinnerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is sized to the text view's width so the dropdown lines up under it.
                mSpinerPopWindow.setWidth(timespinnerView.getWidth());
                mSpinerPopWindow.showAsDropDown(timespinnerView);

            }
        });
    }

    /**
     * Calendar.add keeps the day of month where it can and clamps it otherwise. For example, the
     * 31st minus three months lands on the last day of a shorter month.
     */
    public String lastThreeMonth() {
        Date dNow = new Date(); //当前时间
        Date dBefore = new Date();
        Calendar calendar = Calendar.getInstance(); //得到日历
        calendar.setTime(dNow);//把当前时间赋给日历
        calendar.add(Calendar.MONTH, -3);  //设置为前三个月
        dBefore = calendar.getTime();   //得到前三个月的时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); //设置时间格式
        String defaultStartDate = sdf.format(dBefore);    //格式化前三个月
        return defaultStartDate;
    }

    /**
     * The 31st of a month minus one month becomes the last day of the previous, shorter month,
     * because Calendar clamps the day.
     */
    public String lastMonth() {
        Date dNow = new Date(); //当前时间
        Date dBefore = new Date();
        Calendar calendar = Calendar.getInstance(); //得到日历
        calendar.setTime(dNow);//把当前时间赋给日历
        calendar.add(Calendar.MONTH, -1);  //设置为前一个月
        dBefore = calendar.getTime();   //得到前一个月的时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); //设置时间格式
        String defaultStartDate = sdf.format(dBefore);    //格式化前一个月
        return defaultStartDate;
    }

    /**
     * Goes back exactly seven days, crossing month and year boundaries as needed.
     */
    public String lastWeek() {
        Date dNow = new Date(); //当前时间
        Date dBefore = new Date();
        Calendar calendar = Calendar.getInstance(); //得到日历
        calendar.setTime(dNow);//把当前时间赋给日历
        calendar.add(Calendar.WEEK_OF_YEAR, -1);  //设置为前一周
        dBefore = calendar.getTime();   //得到前一周的时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); //设置时间格式
        String defaultStartDate = sdf.format(dBefore);    //格式化前一周
        return defaultStartDate;
    }

    private void execute(String start_time, String end_time) {
        // net_flag is stored as well as used here, because onLoad checks it right after this call
        // returns.
        net_flag = NetworkDetector.isNetworkConnected(this.getActivity());
        if (net_flag) {
            // Hides both the no-data panel (linearLayout2) and the offline panel (linearLayout3)
            // before a request is sent.
            linearLayout2.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);
            Map<String, String> reqParmMap = new HashMap<>();
            reqParmMap.put("offset", page + "");
            reqParmMap.put("end_time", end_time);
            reqParmMap.put("start_time", start_time);
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            // The response is delivered to postFormComplete on this fragment.
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.HOSTORY_TASK_URL,
                    reqParmMap);
        } else {
            // Offline, no request is sent, so both indicators are stopped here instead of in
            // postFormComplete.
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setLoading(false);
                    swipeLayout.setRefreshing(false);
                }
            });
            linearLayout3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Retries from offset 0 as a search. Unlike taskSearch, it neither clears the current rows nor
     * starts the refresh indicator.
     */
    private void loadAgain() {
        page = 0;
        operation_type = 0;
        execute(startData, endData);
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
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Both retry buttons, on the no-data panel and on the offline panel, rerun the same
            // search.
            case R.id.loadagain:
                loadAgain();
                break;
            case R.id.loadagainnet:
                loadAgain();
                break;
        }
    }

    @Override
    public void onLoad() {
        // Load more asks for the next block of 10 rows. If execute found no network, nothing was
        // sent, so the offset is rolled back; for example, page goes from 20 to 30 and back to 20.
        operation_type = 1;
        page = page + 10;
        execute(startData, endData);
        if (!net_flag) {
            page = page - 10;
        }
    }

    @Override
    public void onRefresh() {
        // The current rows stay on screen until the response replaces them.
        operation_type = 2;
        page = 0;
        execute(startData, endData);
    }

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // Any response ends the first-load phase, so later visibility changes no longer refetch.
        isFirst = false;
        // The model value is a JSON string holding list and allmile. If model, list or allmile is
        // absent, toString on null throws a NullPointerException.
        String reqResultStr = resultMap.get("model").toString();
        Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
        String listStr = modelMap.get("list").toString();
        String allmile = modelMap.get("allmile").toString();
        Log.v("lyyo", "" + allmile);
        // The total is updated on every response, including empty ones.
        gongliView.setText(allmile);
        TypeToken<List<TaskBean>> typeToken = new TypeToken<List<TaskBean>>() {
        };
        List<TaskBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
        // operation_type: 0 = initial search, 1 = load more, 2 = pull to refresh
        if (taskPOJOList == null || taskPOJOList.size() == 0) {
            if (operation_type == 1 || operation_type == 2) {
                swipeLayout.setLoading(false);
                swipeLayout.setRefreshing(false);
                showCustomToast(getString(R.string.notdatemore));
            } else {
                swipeLayout.setRefreshing(false);
                linearLayout2.setVisibility(View.VISIBLE);
            }
        } else {
            // Search and refresh replace the list. Load more appends to it, but only when a list
            // already exists.
            if (operation_type == 2 || operation_type == 0) {
                tempItems = taskPOJOList;
            } else if (operation_type == 1) {
                if (tempItems != null) {
                    tempItems.addAll(tempItems.size(), taskPOJOList);
                    // A block shorter than 10 rows is taken as the last page, so loading stops and
                    // the user is told there is no more data.
                    if (taskPOJOList.size() < 10) {
                        swipeLayout.setLoading(false);
                        showCustomToast(getString(R.string.notdatemore));
                    }
                }

            }
            if (tempItems != null && tempItems.size() != 0) {
                int count = listView.getHeaderViewsCount();
                // The header view count check keeps the header from being added twice across
                // responses.
                if (count == 0) {
                    listView.addHeaderView(header);
                }
                // A new adapter is built over tempItems on each response. setAdapter resets the
                // scroll position, so setSelection below restores it.
                historyTaskAdapter = new HistoryTaskAdapter(getActivity(), tempItems, organid, servermodel, areaid,
                        role_type, ismajor);
                listView.setAdapter(historyTaskAdapter);
                // Scrolls to the first newly added row. For example, with 10 shown and 10 loaded,
                // the position is 20 - 10 = 10, shifted by the header count. After a replace it is 0.
                listView.setSelection(tempItems.size() - taskPOJOList.size()
                        + (operation_type == 1 ? listView.getHeaderViewsCount() : 0));
            }

            // Notifies the adapter and stops whichever indicator matches the request's mode.
            if (operation_type == 2 || operation_type == 0) {
                historyTaskAdapter.notifyDataSetChanged();
                swipeLayout.setRefreshing(false);
            } else if (operation_type == 1) {
                swipeLayout.setLoading(false);
                historyTaskAdapter.notifyDataSetChanged();
            }
        }
    }
}
