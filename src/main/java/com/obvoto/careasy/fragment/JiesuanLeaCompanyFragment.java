/*
 * Shows leased-vehicle costs grouped by company for a time span picked in a spinner: the root view
 * is built once in onCreate and handed back by every onCreateView. The spinner writes
 * timeSpanPosition and the matching cost label, then updateCostDisplay checks connectivity and
 * calls loadCompanyData. loadCompanyData turns the span into a start date from one of the three
 * date helpers and uses today as the end date, both "yyyy-MM-dd". It then starts
 * ApplyDetailFetchTask with start, end and URL in that order. openCompanyDetail sends one
 * company's id, name, total cost and the span flag to Jisuanactivity.
 */
package com.obvoto.careasy.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.Jisuanactivity;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.LeaCompanyModel;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 功能：按公司结算费用Page
 */
public class JiesuanLeaCompanyFragment extends Fragment {

	/**
	 * Raw list; openCompanyDetail casts each element to LeaCompanyModel, so anything else stored
	 * here fails there.
	 */
	List companyList;// 公司列表
	/**
	 * Stays -1 until initViews ends and sets it to 0.
	 */
	int loadState = -1;
	String selectedCompanyId;
	private String[] timeSpanItems;
	private Spinner timeSpanSpinner;
	private ArrayAdapter spinnerAdapter;
	com.obvoto.careasy.adapter.LeaCompanyAdapter listAdapter;
	ListView listView;
	ProgressBar loadingBar;
	private int currentPage = 0;// 当前页
	TextView emptyText, weekCostView, costLabelView;
	/**
	 * 0 selects the last-week start date, 1 the last-month date, any other value the
	 * three-months-ago date; the same number is passed on as "weekormonth_flag".
	 */
	int timeSpanPosition = 0;
	private View rootView;
	private boolean networkAvailable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent so that onCreateView can return this same view each time the
		// fragment's view is rebuilt.
		rootView = getActivity().getLayoutInflater().inflate(
				R.layout.car_easy_jiesuanleacompany, null);
		AppManager.getInstance().addActivity(getActivity());
		initViews(rootView);
		// First load runs with timeSpanPosition as initViews left it, which is 0 (last week).
		loadCompanyData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The reused root may still belong to an earlier container, and adding a view that already
		// has a parent throws IllegalStateException, so it is taken out of the old parent first.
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
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		listView = (ListView) view.findViewById(R.id.listView);
		emptyText = (TextView) view.findViewById(R.id.textViewshow);
		timeSpanSpinner = (Spinner) view.findViewById(R.id.sptimespan);
		weekCostView = (TextView) view.findViewById(R.id.costofweek);
		costLabelView = (TextView) view.findViewById(R.id.costofweekstr);

		timeSpanItems = getResources().getStringArray(R.array.sptimespanarrtask);
		spinnerAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item,
				timeSpanItems);
		timeSpanSpinner.setAdapter(spinnerAdapter);
		// The position is set to 0 and read back, so the label chosen below starts as the
		// last-week text.
		timeSpanSpinner.setSelection(0, true);
		timeSpanPosition = timeSpanSpinner.getSelectedItemPosition();
		if (timeSpanPosition == 0) {
			if (isAdded()) {
				costLabelView
						.setText(getResources().getString(R.string.lastweekmoneystr));
			}
		} else if (timeSpanPosition == 1) {
			if (isAdded()) {
				costLabelView
						.setText(getResources().getString(R.string.lastmonthmoneystr));
			}
		} else {
			if (isAdded()) {
				costLabelView
						.setText(getResources().getString(R.string.lastthreemonthmoneystr));
			}
		}
		loadingBar = (ProgressBar) view.findViewById(R.id.leaprogress);
		timeSpanSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int position,
					long arg3) {
				// Stores the new span before updateCostDisplay runs, because loadCompanyData reads
				// timeSpanPosition to pick the start date.
				int selectId = adapterView.getSelectedItemPosition();
				timeSpanPosition = selectId;
				if (selectId == 0) {
					if (isAdded()) {
						costLabelView
								.setText(getResources().getString(R.string.lastweekmoneystr));
					}
				} else if (selectId == 1) {
					if (isAdded()) {
						costLabelView.setText(getResources()
								.getString(R.string.lastmonthmoneystr));
					}
				} else {
					if (isAdded()) {
						costLabelView.setText(getResources()
								.getString(R.string.lastthreemonthmoneystr));
					}
				}
				updateCostDisplay();
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		loadState = 0;

	}

	/**
	 * networkAvailable is checked again here. When offline, the
	 * cost shows "0" plus the currency string.
	 */
	final void updateCostDisplay() {
		// Read again on every change so a connection lost or regained since creation is noticed.
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		if (networkAvailable) {
			emptyText.setVisibility(View.GONE);
			loadCompanyData();
		} else {
			emptyText.setVisibility(View.VISIBLE);
			// Offline, the shown cost is forced to "0" plus the currency text instead of keeping
			// the previous span's figure.
			weekCostView.setText("0" + getResources().getString(R.string.yuanstring));
			if (isAdded()) {
				Toast.makeText(getActivity(), getResources()
						.getString(R.string.netexception), Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	@SuppressLint("SimpleDateFormat")
	private void loadCompanyData() {
		// For example, with timeSpanPosition 1 the array becomes {getLastMonthDate(), today, URL};
		// the task reads its parameters by this position.
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");

		Date curDate = new Date();// 获取当前时间
		String endtime = s.format(curDate);
		String starttime = "";
		if (timeSpanPosition == 0) {
			starttime = getLastWeekDate();
		} else if (timeSpanPosition == 1) {
			starttime = getLastMonthDate();
		} else {
			starttime = getThreeMonthsAgoDate();
		}
		System.out.println("====Sam==== starttime=" + starttime);
		System.out.println("====Sam==== endtime=" + endtime);
		ApplyDetailFetchTask mApplyDetailFetchTask = new ApplyDetailFetchTask(this);
		mApplyDetailFetchTask.execute(new String[] { starttime, endtime,
				AppConstants.JIESUAN_LEA_COMPANY_URL });

	}

	@SuppressLint("SimpleDateFormat")
	public String getThreeMonthsAgoDate() { // 获得三个月前的日期
		Date d = new Date();
		Date mm = new Date();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(d);

		c.add(Calendar.MONTH, -3);
		d = c.getTime();

		return sdf.format(d);
	}

	@SuppressLint("SimpleDateFormat")
	public String getLastWeekDate() { // 获取六天前的日期
		Date date = new Date();
		int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
		int month = Integer.parseInt(new SimpleDateFormat("MM").format(date));
		int day = Integer.parseInt(new SimpleDateFormat("dd").format(date)) - 6;

		if (day < 1) {
			month -= 1;
			if (month == 0) {
				year -= 1;
				month = 12;
			}
			if (month == 4 || month == 6 || month == 9 || month == 11) {
				day += 30;
			} else if (month == 1 || month == 3 || month == 5 || month == 7
					|| month == 8 || month == 10 || month == 12) {
				day += 31;
			} else if (month == 2) {
				// Gregorian leap rule: divisible by 400, or by 4 but not by 100.
				if (year % 400 == 0 || (year % 4 == 0 && year % 100 != 0)) {
					day += 29;
				} else {
					day += 28;
				}
			}
		}
		String y = year + "";
		// Pads month and day to two digits so the result has the same "yyyy-MM-dd" shape as
		// endtime.
		String m = month < 10 ? "0" + month : month + "";
		String d = day < 10 ? "0" + day : day + "";
		return y + "-" + m + "-" + d;
	}

	@SuppressLint("SimpleDateFormat")
	public String getLastMonthDate() { // 获取上个月的日期
		Date date = new Date();
		int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
		int month = Integer.parseInt(new SimpleDateFormat("MM").format(date));
		int day = Integer.parseInt(new SimpleDateFormat("dd").format(date));
		month -= 1;
		if (month == 0) {
			month = 12;
			year -= 1;
		} else {
			// Only days 29 to 31 can overflow the previous month, so smaller days are kept as they
			// are.
			if (day > 28) {
				if (month == 2) {
					if (year == 0 || (year % 4 == 0 && year != 0)) {
						day = 29;
					} else {
						day = 28;
					}
				} else if (month == 4 || month == 6 || month == 9 || month == 11) {
					if (day == 31) {
						day = 30;
					}
				}
			}
		}
		String y = year + "";
		String m = month < 10 ? "0" + month : month + "";
		String d = day < 10 ? "0" + day : day + "";
		return y + "-" + m + "-" + d;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();
		// StatService pause and resume calls are paired so the statistics library can measure time
		// spent on this page.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * position indexes companyList directly; a null element starts nothing.
	 */
	private void openCompanyDetail(int position) {
		LeaCompanyModel mm = (LeaCompanyModel) companyList.get(position);
		if (mm != null) {
			Intent it = new Intent(getActivity(), Jisuanactivity.class);
			Bundle b = new Bundle();
			b.putString("companyid", mm.getCompanyId());
			b.putString("companyname", mm.getCompanyName());
			b.putString("totalcost", mm.getTotalCost());
			// Sent as the text of timeSpanPosition, so the detail screen receives "0", "1" or
			// another index matching the spinner.
			b.putString("weekormonth_flag", String.valueOf(timeSpanPosition));
			it.putExtras(b);
			startActivity(it);
		}
	}
}
