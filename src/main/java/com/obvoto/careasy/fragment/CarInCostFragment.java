/*
 * Shows a pull-to-refresh list of costs for a chosen time span, with a total for that span. The
 * root view is inflated once in onCreate and reused by onCreateView, and the first load also
 * starts in onCreate. loadData turns selectedSpan into a yyyy-MM-dd start date through one of
 * three date helpers, uses today as the end date, and passes offset, dates and URL to
 * CarInCostTask. onRefresh resets the offset to 0 and onLoadMore adds 10. Each sets refreshMode
 * before loading and closes the list's header and footer right after the request starts.
 */
package com.obvoto.careasy.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.JiesuanDetailActivity;
import com.obvoto.careasy.adapter.maintenance.CarInfoAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.CarInfor;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements XListViewListener so the list's pull-down and pull-up gestures call onRefresh and
 * onLoadMore once setupListView has registered this fragment.
 */
public class CarInCostFragment extends Fragment implements XListViewListener {
    /**
     * 显示列表的view
     */
    XListView listView;
    /**
     * 无数据的时候显示
     */
    TextView textViewShow;
    /**
     * ListView的adapter
     */
    CarInfoAdapter adapter;
    /**
     * 下载数据的progress
     */
    ProgressBar progressBar;
    /**
     * 存储ListView的数据
     */
    List dataList;
    /**
     * 获取数据的起始位置，加载更多时每次增加10
     */
    int dataIndex = 0;
    /**
     * 所选时间区间内的费用总计
     */
    TextView weekCost;
    /**
     * 费用总计的描述名称
     */
    TextView weekCostLabel;
    /**
     * 费用总数
     */
    double totalMoney = 0.0;
    /**
     * 刷新方式：
     * <li> {@code refreshMode == -1} 未初始化 </li>
     * <li> {@code refreshMode == 0} 进入页面时的初次加载 </li>
     * <li> {@code refreshMode == 1} 加载更多数据 </li>
     * <li> {@code refreshMode == 2} 下拉刷新数据 </li>
     **/
    int refreshMode = -1;
    /**
     * 时间区间选择列表：0为一周，1为一个月，2为三个月
     */
    private Spinner timeSpinner;
    /**
     * 时间区间选择列表的数据
     */
    private String[] timeSpanArray;
    /**
     * 当前的下标为(0,1,2),0为一周,1为一个月,2为三个月
     */
    int selectedSpan = 0;
    /**
     * 时间区间选择列表的Adapter对象
     */
    private ArrayAdapter spinnerAdapter = null;
    /**
     * 公司名称，传递给结算详情页
     */
    String companyName;
    /**
     * 根布局视图
     */
    private View rootView;
    /**
     * 网络是否有效链接的标识
     */
    private boolean netAvailable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built here rather than in onCreateView, so initViews and the first loadData
        // run once per fragment instance. getActivity() must already be non-null at this point.
        rootView = getActivity().getLayoutInflater().inflate(
                R.layout.car_easy_car_in_cost, null);
        AppManager.getInstance().addActivity(getActivity());
        initViews(rootView);

        // refreshMode is 0 by now, set at the end of initViews, which marks this as the entry
        // load.
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is reused, so it may still sit in an earlier container. A view that already has
        // a parent cannot be added to another, so it is removed from that parent first.
        ViewGroup parent = (ViewGroup) rootView.getParent();

        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initViews(View view) {
        netAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        listView = (XListView) view.findViewById(R.id.costlistView);
        textViewShow = (TextView) view.findViewById(R.id.textViewshow);

        timeSpinner = (Spinner) view.findViewById(R.id.sptimespan);
        weekCost = (TextView) view.findViewById(R.id.costofweek);
        weekCostLabel = (TextView) view.findViewById(R.id.costofweekstr);

        timeSpanArray = getResources().getStringArray(R.array.sptimespanarrtask);
        spinnerAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, timeSpanArray);
        timeSpinner.setAdapter(spinnerAdapter);
        // Selects the first span (one week) and reads it back into selectedSpan, which both the
        // label below and loadData use to pick the date range.
        timeSpinner.setSelection(0, true);
        selectedSpan = timeSpinner.getSelectedItemPosition();

        // The label follows the span index: 0 is a week, 1 is a month and any other value is three
        // months. isAdded guards each resource lookup.
        if(0 == selectedSpan) {
            if(isAdded()) {
                weekCostLabel.setText(getResources().getString(R.string.lastweekmoneystr));
            }
        }else if(1 == selectedSpan) {
            if(isAdded()) {
                weekCostLabel.setText(getResources().getString(R.string.lastmonthmoneystr));
            }
        }else {
            if(isAdded()) {
                weekCostLabel.setText(getResources().getString(R.string.lastthreemonthmoneystr));
            }
        }

        progressBar = (ProgressBar) view.findViewById(R.id.leaprogress);

        timeSpinner.setOnItemSelectedListener(new TimeSpanSelectListener(this));
        //设置为进入页面进行数据刷新
        refreshMode = 0;
        setupListView();
    }

    /**
     * 获取三个月前的日期
     *
     * @return 返回格式为yyyy-MM-dd
     */
    @SuppressLint("SimpleDateFormat")
    public String getThreeMonthsAgoDate() {
        Date date = new Date();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add moves back three months and clamps the day when the target month is
        // shorter, so a day 31 lands on the last day of that month.
        calendar.add(Calendar.MONTH, -3);
        date = calendar.getTime();

        String threeMonthsAgoDate = formatter.format(date);

        return threeMonthsAgoDate;
    }

    /**
     * The range runs from a start date chosen by selectedSpan to today, both as yyyy-MM-dd.
     * netAvailable is checked again on each load, so later refreshes see the current state.
     */
    @SuppressLint("SimpleDateFormat")
    final void loadData() {
        //现在的日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date();
        String strCurDate = formatter.format(curDate);

        //开始的时间，根据所选的时间区间决定
        String starttime = "";
        String endtime = strCurDate;
        // Span 0 starts six days back, span 1 starts the same day a month back, and any other span
        // starts three months back. The end date is always today.
        if (0 == selectedSpan) {
            starttime = getLastWeekDate();
        } else if (1 == selectedSpan) {
            starttime = getLastMonthDate();
        } else {
            starttime = getThreeMonthsAgoDate();
        }


        System.out.println("====Debug====" + " starttime=" + starttime);
        System.out.println("====Debug====" + " endtime=" + endtime);

        netAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        if (netAvailable) {
            System.out.println("JiesuanTask" + " dataIndex=" + dataIndex);
            // Arguments are positional strings: offset, start date, end date, URL.
            new CarInCostTask(this).execute(dataIndex + "", starttime, endtime,
                    AppConstants.CAR_IN_COST_URL);
        } else {
            // A failed load-more takes back the +10 added by onLoadMore, so the next attempt asks
            // for the same page. For example, dataIndex goes from 20 to 30 in onLoadMore and back
            // to 20 here.
            if (refreshMode == 1) {
                dataIndex -= 10;
            }
            if (null != getActivity()) {
                Toast.makeText(getActivity(), R.string.netexceptione, Toast.LENGTH_SHORT).show();
            }
            // Offline, the no-data text shows and the total reads 0 followed by the currency unit
            // string.
            textViewShow.setVisibility(View.VISIBLE);
            weekCost.setText("0" + getResources().getString(R.string.yuanstring));
        }

    }

    private void openDetail(int itemId) {
        // itemId indexes the adapter directly, so any list header offset must already be removed.
        // companyName is sent as the field holds it at click time.
        CarInfor data = (CarInfor) adapter.getItem(itemId);
        Intent intent = new Intent(getActivity(), JiesuanDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", data.getCarNameText());
        bundle.putString("idenNo", data.getCarPlate());
        bundle.putString("companyname", companyName);
        bundle.putString("totalcost", data.getPlateNumber());
        bundle.putString("budan", data.getReturnAddress());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The StatService onPause and onResume calls are kept in a matched pair so the analytics
        // SDK can time the page.
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    /**
     * 得到上周的日期
     *
     * @return 返回格式为yyyy-MM-dd
     */
    @SuppressLint("SimpleDateFormat")
    public String getLastWeekDate() {
        Date date = new Date();

        int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
        int month = Integer.parseInt(new SimpleDateFormat("MM").format(date));
        int day = Integer.parseInt(new SimpleDateFormat("dd").format(date));

        // Goes back six days, not seven, so the range including today spans seven days. When this
        // falls below day 1, the previous month's length is added. For example, day 3 after a
        // 31-day month gives 3 + 31 - 6 = 28.
        int tmpday = day - 6;
        if (tmpday < 1) {
            month = month - 1;
            // Stepping back from January gives December of the previous year.
            if (month == 0) {
                month = 12;
                year = year - 1;
            }
            // 四月(APAR)、六月(JUNE)、九月(SEPT)、十一月份(NOVE)都只有30天
            if (month == 4 || month == 6 || month == 9 || month == 11) {
                tmpday = day + 30 - 6;
            }
            // 二月份，闰年有29天，非闰年有28天
            else if (month == 2) {
                // 闰年
                if ((year % 400 == 0) || ((year % 4 == 0) && (year % 100 != 0))) {
                    tmpday = day + 29 - 6;
                } else {
                    // 非闰年
                    tmpday = day + 28 - 6;
                }
            } else {
                tmpday = day + 31 - 6;
            }
        }

        String yearstr = year + "";
        String monthstr = month + "";
        String daystr = tmpday + "";

        // Zero-padding keeps the yyyy-MM-dd width for month and day, e.g. month 3 becomes "03".
        if (month < 10) {
            monthstr = "0" + monthstr;
        }
        if (tmpday < 10) {
            daystr = "0" + daystr;
        }

        return yearstr + "-" + monthstr + "-" + daystr;

    }

    /**
     * 得到上个月的日期
     *
     * @return 返回格式为yyyy-MM-dd
     */
    @SuppressLint("SimpleDateFormat")
    public String getLastMonthDate() {
        Date date = new Date();

        int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
        int month = Integer.parseInt(new SimpleDateFormat("MM").format(date));
        int day = Integer.parseInt(new SimpleDateFormat("dd").format(date));

        // Keeps the same day number one month back. Only days above 28 are trimmed to fit the
        // previous month.
        month = month - 1;

        // From January the result is December of the previous year with the day unchanged.
        // December has 31 days, so every day number fits.
        if (month == 0) {
            month = 12;
            year = year - 1;
        } else {
            if (day > 28) {
                if (month == 2) {
                    // February gets day 29 when the year is divisible by 4, and 28 otherwise.
                    if (year == 0 || ((year % 4 == 0) && (year != 0))) {
                        day = 29;
                    } else {
                        day = 28;
                    }
                } else {
                    // Only day 31 needs trimming for a 30-day month, because days 29 and 30
                    // already fit.
                    if (day == 31 && (month == 4 || month == 6 || month == 9 || month == 11)) {
                        day = 30;
                    }
                }
            }
        }

        String yearstr = year + "";
        String monthstr = month + "";
        String daystr = day + "";

        if (month < 10) {
            monthstr = "0" + monthstr;
        }
        if (day < 10) {
            daystr = "0" + daystr;
        }

        return yearstr + "-" + monthstr + "-" + daystr;

    }

    /**
     * 初始化列表，添加下拉刷新/加载更多动作监听器
     */
    private void setupListView() {
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    @Override
    public void onRefresh() {
        // Offset 0 with mode 2 marks a pull-down reload from the first page.
        dataIndex = 0;
        refreshMode = 2;
        loadData();
        // stopRefresh runs as soon as the request is started, not when it finishes, so the header
        // and footer close at once.
        stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Pages are 10 rows, so the offset runs 0, 10, 20 and so on. loadData takes the step back
        // if the device is offline.
        dataIndex += 10;
        refreshMode = 1;
        loadData();
        stopRefresh();
    }

    private void stopRefresh() {
        // isAdded guards getResources for the refresh-time label.
        if (isAdded()) {
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(getResources().getString(R.string.ganggangstr));
        }
    }
}
