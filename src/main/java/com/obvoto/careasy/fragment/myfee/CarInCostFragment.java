/*
 * Shows a paged list of fee records for a chosen period (last week, last month or last three
 * months), the period's total cost, pull-to-refresh, load-more and a tap-through to a detail
 * screen. onCreate inflates and wires the layout once, and onCreateView hands back that same view
 * each time. Every fetch goes through execute, which posts an offset and a start and end date to
 * the fee URL; the reply comes back in postFormComplete. Callers set the shared fields page and
 * operation_type before execute: operation_type 2 replaces the list from offset 0, 1 appends the
 * next 10 rows. The reply handler and hideRefreshAndLoad read both fields back.
 */
package com.obvoto.careasy.fragment.myfee;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import com.obvoto.careasy.activity.myfee.JiesuanDetailActivity;
import com.obvoto.careasy.adapter.myfee.JiesuanAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.model.LeaCompanyModel;
import com.obvoto.careasy.bean.MyFeeBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarInCostFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,
        HttpPostAsyncTask.PostFormCompleteListener {

    private ExtendedListView lv_fee;
    private Spinner spinner_time;
    private TextView tv_costfee;
    private TextView tv_costtime;
    private Button btn_loadagain;
    private TextView tv_emptyview;
    private LinearLayout ll_emptyView;
    private RefreshLayout swipeLayout;

    /**
     * Offset sent to the server. It is 0 for a fresh load, goes up by 10 on each load-more, and
     * goes back down by 10 if that load-more fails.
     */
    private int page;
    /**
     * 2 means replace the list (refresh, retry, range change) and 1 means append (load more);
     * postFormComplete and hideRefreshAndLoad branch on it. It stays -1 only until initData sets
     * it to 2.
     */
    private int operation_type = -1;
    private boolean isFirst = false;
    private View header;
    private List<LeaCompanyModel> LeaCompanyList;
    private double totalcost = 0;
    private boolean net_flag;
    private String companyname;
    /**
     * Index into strs_weekmonth. In execute, 0 picks lastWeek, 1 picks lastMonth and any other
     * value picks lastThreeMonth as the start date.
     */
    private int selectedTimePos;
    private String[] strs_weekmonth;
    private ArrayAdapter<String> sptimeAdapter = null;
    private List<MyFeeBean> list_fee;
    private JiesuanAdapter mAdapter;
    /**
     * Set to 1 by a range change so that an empty reply still clears the rows of the previous
     * range; set back to 0 once a reply with rows, or a clearing empty reply, is applied.
     */
    private int flag = 0;

    /**
     * Inflated once in onCreate and returned from every onCreateView, so the list rows and adapter
     * survive view recreation.
     */
    private View fragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating here, with no parent, means the views exist before initData starts the first
        // request.
        fragmentView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_car_in_cost, null);
        initView(fragmentView);
        initTimeSpinner();
        initData();
        initEvent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A reused view may still belong to the previous container, and a view that has a parent
        // cannot be added again, so it is detached first.
        ViewGroup p = (ViewGroup) fragmentView.getParent();
        if (p != null) {
            p.removeView(fragmentView);
        }

        return fragmentView;
    }
    private void initData() {
        list_fee = new ArrayList<>();
        isFirst = true;
        operation_type = 2;
        tv_costfee.setText("0" + getString(R.string.yuan));
        if (isFirst) {
            Log.e("gac","first reauest data");
            // onRefresh runs execute from inside swipeLayout.post, so the adapter below is set
            // before any reply can reach postFormComplete.
            onRefresh();
        }
        // The header is added only once. With it in place, row 0 of the list is the header.
        int count = lv_fee.getHeaderViewsCount();
        if (count == 0) {
            System.out.println("------------------");
            lv_fee.addHeaderView(header);//把头部添加到ListView
        }

        mAdapter = new JiesuanAdapter(getActivity(), list_fee);
        lv_fee.setAdapter(mAdapter);
        lv_fee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header row so the position indexes list_fee; for example, tapping
                // the first data row gives position 1, which becomes index 0.
                jumpJiesuanDetail(position - 1);
            }
        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("gac", "onHiddenChanged");
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        Log.e("gac", "user visible");
        if (isVisibleToUser) {
            Log.e("gac", "user visible");
            // Cached connectivity only; execute checks again before each request.
            net_flag = NetworkDetector.isNetworkConnected(getActivity());
        }

        super.setUserVisibleHint(isVisibleToUser);
    }
    private void initView(View view) {
        lv_fee = (ExtendedListView) view.findViewById(R.id.elv_fee);
        spinner_time = (Spinner) view.findViewById(R.id.sptimespan);
        tv_costfee = (TextView) view.findViewById(R.id.costofweek);
        tv_costtime = (TextView) view.findViewById(R.id.costofweekstr);
        btn_loadagain = (Button) view.findViewById(R.id.loadagain);
        header = getActivity().getLayoutInflater().inflate(R.layout.header, null);
        tv_emptyview = (TextView) view.findViewById(R.id.textViewshow);
        ll_emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        swipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_check_container);
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2,
                R.color.color_bule3);
        strs_weekmonth = getResources().getStringArray(R.array.sptimespanarrtask);
        sptimeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, strs_weekmonth);
        spinner_time.setAdapter(sptimeAdapter);
        // The default range is the first entry, so selectedTimePos is 0 and the first request uses
        // lastWeek as its start date.
        spinner_time.setSelection(0, true);
        selectedTimePos = spinner_time.getSelectedItemPosition();
        tv_costtime.setText(strs_weekmonth[selectedTimePos] + getString(R.string.ycfygj));
    }

    private void initEvent() {
        swipeLayout.setOnRefreshListener(this);

        swipeLayout.setOnLoadListener(this);

        btn_loadagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // net_flag is checked again here, on resume, on becoming visible and on each request.
                // Without a connection the button opens system settings instead of retrying.
                net_flag = NetworkDetector.isNetworkConnected(getActivity());
                if (net_flag) {
                    loadAgain();
                } else {
                    loadAgainNet();
                }
            }
        });
    }

    private void loadAgainNet() {
        //打开系统设置
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        startActivity(intent);
    }

    private void loadAgain() {
        // A retry replaces the list from offset 0, the same as a pull-to-refresh.
        operation_type = 2;
        page = 0;

        // The Thread is only used as a Runnable: post runs its run() on the UI thread and never
        // starts the thread. Here execute is called at once, while the spinner is shown when the
        // post runs.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }));
        execute();
    }


    private void initTimeSpinner() {

        spinner_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // A new range restarts from offset 0 in replace mode, and flag 1 makes an empty
                // reply clear the old range's rows.
                operation_type = 2;
                tv_costtime.setText(strs_weekmonth[position] + getString(R.string.ycfygj));
                selectedTimePos = position;
                page = 0;
                flag = 1;
                execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Calendar.add moves back three months and clamps the day to the target month's length; for
     * example, day 31 of month 5 gives the last day of month 2. The result is formatted as
     * yyyy-MM-dd, matching end_time.
     */
    @SuppressLint("SimpleDateFormat")
    public  String lastThreeMonth(){
        Date dNow = new Date();
        Date dBefore = new Date();
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(dNow);// 把当前时间赋给日历
        calendar.add(Calendar.MONTH, -3);// 月份减三
        dBefore = calendar.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String lastmonth =sdf.format(dBefore);
        return lastmonth;
    }

    /**
     * Hides the empty view and checks connectivity. When connected, it posts offset, start_time
     * and end_time (today) to the fee URL, with this fragment as the completion listener. When not
     * connected, it shows the empty view with the network-failure text and stops whichever
     * indicator operation_type names.
     */
    private void execute() {
        isShowNoDataView(false);
        net_flag = NetworkDetector.isNetworkConnected(getActivity());
        if (net_flag) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String endtime = sDateFormat.format(new Date());
            String starttime = "";
            if (selectedTimePos == 0) {
                starttime = lastWeek();
            } else if(selectedTimePos == 1){
                starttime = lastMonth();
            }else{
                starttime = lastThreeMonth();
            }
            Map<String, String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("offset", "" + page);
            reqParmMap.put("start_time", starttime);
            reqParmMap.put("end_time", endtime);
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
            commAsyncTask.setShowDialog(2);
            Log.e("gac", "Request Message");
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.FEE_MYCOMPANY_URL, reqParmMap);
        } else {
            isShowNoDataView(true);
            tv_emptyview.setText(getString(R.string.netfailed));
            hideRefreshAndLoad();
        }
    }

    @Override
    public void onLoad() {
        // Offsets run 0, 10, 20 and so on. If the request fails, postFormComplete rolls page back
        // so the same offset is asked for again.
        operation_type = 1;
        page = page + 10;
        execute();
    }

    @Override
    public void onRefresh() {
        page = 0;
        operation_type = 2;
        // Both setRefreshing and execute run inside the posted runnable, so the request starts
        // only when the UI thread handles the post.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);

                execute();
            }
        }));
    }

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // A reply that arrives after the fragment is detached is dropped, since getActivity and
        // getString need a host.
        if (!isAdded()) {
            Log.e("gac","isAdded");
        } else {
            //操作失败
            if (!((String) resultMap.get("result")).equals("success")) {
                ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                if (operation_type == 1) {
                    // Undoes onLoad's step of 10 so the next load-more repeats the same offset.
                    page -= 10;
                }
                hideRefreshAndLoad();
                // A failed request leaves the loaded rows visible; the empty view appears only
                // when nothing has been loaded.
                if (list_fee.size() > 0) {
                    isShowNoDataView(false);
                } else {
                    isShowNoDataView(true);
                    tv_emptyview.setText(R.string.no_data);
                }
            } else {
                Log.e("gac", "My Fee resultMap:" + resultMap);
                // The reply's model is a JSON object with list (the rows) and allcost (the total
                // for the range). The total text is replaced only when allcost is not empty.
                Map<String, Object> modelMap = StringUtils.transJsonToMap(resultMap.get("model").toString());
                String listStr = modelMap.get("list").toString();
                String allCost = modelMap.get("allcost").toString();
                if (!TextUtils.isEmpty(allCost))
                    tv_costfee.setText(allCost + getString(R.string.yuan));
                TypeToken<List<MyFeeBean>> typeToken = new TypeToken<List<MyFeeBean>>() {
                };
                List<MyFeeBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                if (null == taskPOJOList || taskPOJOList.size() == 0) {
                    // An empty page during paging keeps the loaded rows. After a refresh or a range
                    // change it clears them.
                    if (flag ==1 || operation_type == 2){
                        list_fee.clear();
                        flag = 0;
                        mAdapter.notifyDataSetChanged();
                    }
                    ActivityUtils.toast(getActivity(), getString(R.string.no_data));
                } else {
                    flag = 0;
                    // Replace mode discards the old rows before adding the page; append mode adds
                    // the page to the end.
                    if (operation_type == 2) {
                        list_fee.clear();
                        list_fee.addAll(taskPOJOList);
                    } else if (operation_type == 1) {
                        list_fee.addAll(taskPOJOList);
                    }
                    Log.e("gac", "isFirst:" + isFirst);
                    mAdapter.notifyDataSetChanged();
                }
                Log.e("gac", "size:" + list_fee.size());
                // When no rows remain after the reply is applied, the empty view with the no-data
                // text takes the list's place.
                if (list_fee == null || list_fee.size() == 0) {
                    isFirst = false;
                    isShowNoDataView(true);
                    tv_emptyview.setText(R.string.no_data);
                }
                hideRefreshAndLoad();
            }
        }
    }

    private void isShowNoDataView(boolean flag) {
        // The empty view and the list are shown in turn, never together; hiding swipeLayout too
        // means pull-to-refresh is not available while the empty view shows, and the retry button
        // takes its place.
        ll_emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        swipeLayout.setVisibility(flag ? View.GONE : View.VISIBLE);
        lv_fee.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    private void hideRefreshAndLoad() {
        Log.e("gac", "opertaiontype:" + operation_type);
        // Each mode stops only its own indicator: the refresh spinner for 2, the bottom loading
        // indicator for 1.
        if (operation_type == 2) {
            swipeLayout.setRefreshing(false);
        }
        if (operation_type == 1) {
            swipeLayout.setLoading(false);
        }
    }

    private void jumpJiesuanDetail(int position) {
        // header and footer rows have no matching item
        if (position < 0 || position >= list_fee.size()) {
            return;
        }
        // Hands the row's id, sn, danwei, totalcost and budan to JiesuanDetailActivity as string
        // extras.
        MyFeeBean carInfor = list_fee.get(position);
        Intent intent = new Intent(getActivity(), JiesuanDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", carInfor.getId() + "");
        bundle.putString("idenNo", carInfor.getSn());
        bundle.putString("companyname", carInfor.getDanwei());
        bundle.putString("totalcost", carInfor.getTotalcost());
        bundle.putString("budan", carInfor.getBudan());
        intent.putExtras(bundle);
        startActivity(intent);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("gac", "onResume");
        // Refreshes the cached flag when the screen comes back, for example after the user returns
        // from the system settings opened by loadAgainNet.
        net_flag = NetworkDetector.isNetworkConnected(getActivity());
    }

    @SuppressLint("SimpleDateFormat")
    public String lastWeek() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MM");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd");
        int year = Integer.parseInt(simpleDateFormat.format(date));
        int month = Integer.parseInt(simpleDateFormat1.format(date));
        int day = Integer.parseInt(simpleDateFormat2.format(date)) - 6;
        if (day < 1) {
            if (--month == 0) {
                year--;
                month = 12;
            }
            if (month == 4 || month == 6 || month == 9 || month == 11) {
                day += 30;
            } else if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
                day += 31;
            } else if (month == 2) {
                if ((year % 400) == 0 || ((year % 4) == 0 && (year % 100) != 0)) {
                    day += 29;
                } else {
                    day += 28;
                }
            }
        }
        String y = year + "";
        // Pads month and day to two digits so the string has the same yyyy-MM-dd form as end_time.
        String m = (month < 10) ? ("0" + month) : (month + "");
        String d = (day < 10) ? ("0" + day) : (day + "");
        return y + "-" + m + "-" + d;
    }

    @SuppressLint("SimpleDateFormat")
    public String lastMonth() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MM");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd");
        int year = Integer.parseInt(simpleDateFormat.format(date));
        int month = Integer.parseInt(simpleDateFormat1.format(date)) - 1;
        int day = Integer.parseInt(simpleDateFormat2.format(date));
        if (month == 0) {
            year--;
            month = 12;
        } else if (day > 28) {
            if (month == 2) {
                if (year == 0 || ((year % 4) == 0 && year != 0)) {
                    day = 29;
                } else {
                    day = 28;
                }
            } else if (month == 4 || month == 6 || month == 9 || month == 11) {
                if (day == 31)
                    day = 30;
            }
        }
        String y = year + "";
        String m = (month < 10) ? ("0" + month) : (month + "");
        String d = (day < 10) ? ("0" + day) : (day + "");
        return y + "-" + m + "-" + d;
    }

}
