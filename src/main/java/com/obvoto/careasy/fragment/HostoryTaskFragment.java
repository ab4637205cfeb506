/*
 * Lists dispatch history tasks for a chosen time span, together with their total mileage, in a
 * pull-to-refresh list. onCreate inflates the layout once, wires the views and the time spinner,
 * reads the organid argument and saved preferences, then calls loadData; onCreateView only hands
 * back that same view. loadData turns spinnerPosition into a start date, uses today as the end
 * date and runs HistoryTaskLoadTask, whose result replaces or extends list depending on
 * refreshMode. The requesting flag, set and cleared by that task, makes onRefresh and onLoadMore
 * ignore pulls while a request is running.
 */
package com.obvoto.careasy.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.HistoryTaskAdapter;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.utils.HttpClientUtils;
import com.obvoto.careasy.view.XListView;
import com.obvoto.careasy.view.XListViewListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调派 的历史任务
 */

public class HostoryTaskFragment extends Fragment implements XListViewListener {

	/** 界面 * */
	private View layoutView;
	/** ListView **/
	XListView listView;
	/** 里程 * */
	TextView mileageView;
	/** 列表 **/
	List list;
	/** 时间 **/
	private Spinner timeSpinner;
	/** 选择时间提示 **/
	TextView alertView;
	/** 结束时间 ***/
	private String endTime;

	/** 是否有网络 **/
	private boolean networkAvailable;
	/** 请求是否进行中 **/
	private boolean requesting;
	/** 选择的时间段 */
	private String selectedTime;
	/** ListView的适配器 **/
	HistoryTaskAdapter adapter;
	/** Fragment传过来的是那个部门 **/
	String organId;
	/** 用户id * */
	String userId;
	/** 用户所在的区域 */
	String areaId;
	/** 角色分类 **/
	String roleType;
	/**
	 * Read from preferences with default "0" and passed, together with areaId, roleType and
	 * isMajor, to every new HistoryTaskAdapter.
	 */
	String serverModel;

	String isMajor;

	/** 刷新模式 **/
	int refreshMode = -1;
	/** 分页* */
	int pageOffset = 0;
	/** 友情提示 **/
	TextView failedTextView;
	/** 仅仅有有的参数 **/
	private Bundle arguments;

	/**
	 * Shown by HistoryTaskLoadTask.onPreExecute and hidden again in its onPostExecute.
	 */
	ProgressBar progressBar;

	private SharedPreferences prefs;

	/**
	 * Selects the span in loadData: 0 is one week, 1 is one month, any other position is three
	 * months; TimeSpanSelectedListener updates it.
	 */
	int spinnerPosition = 0;
	/** 时间的选择文字 ***/
	private ArrayAdapter spinnerAdapter = null;

	/**
	 * Filled from R.array.sptimespanarrtask; indices 0 to 2 are read for the alert text.
	 */
	String[] timeSpans;
	/**
	 * Formats endTime as yyyy-MM-dd, the same shape the start-date helpers build, so both ends of
	 * the range match.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated here without a parent rather than in onCreateView, so the views exist when
		// loadData runs at the end of onCreate.
		layoutView = getActivity().getLayoutInflater().inflate(
				R.layout.car_easy_hostorytask_fragment, null);
		AppManager.getInstance().addActivity(getActivity());
		// initViews must run before loadData because loadData uses the spinner position and views;
		// loadPreferences runs before loadData so organId and the adapter settings are set before
		// the task reads them.
		initViews(layoutView);
		loadPreferences();
		loadData();
	}



	/**
	 * 加载以前的一些偏好参数
	 */
	private void loadPreferences() {
		// Without arguments, organId stays null and the request omits organid.
		arguments = getArguments();
		if (arguments != null) {
			organId = arguments.getString("organid");
		}
		// Reads saved settings from rempsw.xml; missing keys default to "", except servermodel,
		// which defaults to "0".
		prefs = getActivity().getSharedPreferences("rempsw.xml", Context.MODE_PRIVATE);
		areaId = prefs.getString("areaid", "");
		roleType = prefs.getString("role_type", "");
		serverModel = prefs.getString("servermodel", "0");
		isMajor = prefs.getString("ismajor", "");

		Log.v("----kw---", areaId + "");
	}

	/**
	 * 
	 * 初始化 一些界面
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		listView = (XListView) view.findViewById(R.id.faliedlistView);
		failedTextView = (TextView) view.findViewById(R.id.faliedtextViewshow);
		progressBar = (ProgressBar) view.findViewById(R.id.failedprogress);
		timeSpinner = (Spinner) view.findViewById(R.id.spin_msg);
		alertView = (TextView) view.findViewById(R.id.msgalert);
		mileageView = (TextView) view.findViewById(R.id.gongli);
		refreshMode = 0;
		configureListView();
		timeSpans = getResources().getStringArray(R.array.sptimespanarrtask);
		spinnerAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, timeSpans);
		timeSpinner.setAdapter(spinnerAdapter);
		timeSpinner.setSelection(0, true); // 设置默认选中项，此处为默认选中第1个值

		// After setSelection(0) this reads 0, so the first branch applies; the last branch covers
		// every position above 1.
		spinnerPosition = timeSpinner.getSelectedItemPosition();
		if (spinnerPosition == 0) {
			alertView.setText(timeSpans[0]);
		} else if (spinnerPosition == 1) {
			alertView.setText(timeSpans[1]);
		} else {
			alertView.setText(timeSpans[2]);
		}
		timeSpinner.setOnItemSelectedListener(new TimeSpanSelectedListener(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// layoutView outlives each view re-creation and may still sit in the old container;
		// Android refuses to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) layoutView.getParent();
		if (parent != null) {
			parent.removeView(layoutView);
		}
		return layoutView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 
	 * 加载数据
	 */
	final void loadData() {
		Date date = new Date();
		endTime = dateFormat.format(date);
		// Position 0 uses getWeekAgoDate, position 1 getLastMonthDate, and any other position
		// getThreeMonthsAgoDate.
		if (spinnerPosition == 0) {
			selectedTime = getWeekAgoDate();
		} else if (spinnerPosition == 1) {
			selectedTime = getLastMonthDate();
		} else {
			selectedTime = getThreeMonthsAgoDate();
			System.out.println("start_time: " + selectedTime);
		}
		// Network state is checked again on every load, not only once in initViews.
		networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
		if (networkAvailable) {
			// The order offset, start date, end date, URL matches params[0] to params[3] in
			// doInBackground.
			new HistoryTaskLoadTask(this).execute(pageOffset + "",
					selectedTime, endTime, AppConstants.HISTORY_TASK_URL);
		} else {
			// Offline, the page shows a toast if still attached, sets the mileage to 0 plus the
			// unit, and stops the indicators; list and pageOffset are left unchanged, and
			// requesting is never set.
			if (getActivity() != null)
				Toast.makeText(getActivity(), R.string.netexceptione,
						Toast.LENGTH_SHORT).show();

			mileageView.setText("0"
					+ getResources().getString(R.string.mailesgongli));
			finishLoad();
		}
	}

	/***
	 * 获得一周前的日期，返回 String 类型
	 * */
	@SuppressLint("SimpleDateFormat")
	public String getWeekAgoDate() {
		// Reads today's year, month and day as numbers and subtracts 6 days, so the range, with
		// today included, spans seven days; a day below 1 borrows the length of the previous
		// month.
		Date date = new Date();

		SimpleDateFormat df = new SimpleDateFormat("yyyy");
		int year = Integer.parseInt(df.format(date));

		df = new SimpleDateFormat("MM");
		int month = Integer.parseInt(df.format(date));

		df = new SimpleDateFormat("dd");
		int day = Integer.parseInt(df.format(date));
		// For example, day 3 of month 5 becomes -3; month 4 has 30 days, so the result is day 27
		// of month 4.
		day = day - 6;
		if (day < 1) {
			month--;
			// January steps back to December of the previous year, which then takes the 31-day
			// branch.
			if (month == 0) {
				year--;
				month = 12;
			}

			if (month == 4 || month == 6 || month == 9 || month == 11) {
				day = day + 30;
			} else if (month == 1 || month == 3 || month == 5 || month == 7
					|| month == 8 || month == 10 || month == 12) {
				day = day + 31;
			} else if (month == 2) {
				// Gregorian leap rule: a year divisible by 400, or by 4 but not by 100, gives
				// February 29 days, so a year divisible by 100 but not by 400 gets 28.
				if (year % 400 == 0 || (year % 4 == 0 && year % 100 != 0)) {
					day = day + 29;
				} else {
					day = day + 28;
				}
			}
		}
		String y = year + "";
		String m = "";
		// Zero-padding keeps the yyyy-MM-dd shape used for endTime.
		if (month < 10) {
			m = "0" + month;
		} else {
			m = month + "";
		}
		String d = "";
		if (day < 10) {
			d = "0" + day;
		} else {
			d = day + "";
		}
		String dd = y + "-" + m + "-" + d;
		return dd;
	}

	/***
	 * 获得一个月前的日期
	 * */
	@SuppressLint("SimpleDateFormat")
	public String getLastMonthDate() {
		Date date = new Date();

		SimpleDateFormat df = new SimpleDateFormat("yyyy");
		int year = Integer.parseInt(df.format(date));

		df = new SimpleDateFormat("MM");
		int month = Integer.parseInt(df.format(date));
		// Same day number one month earlier; only the day is clamped when that month is shorter.
		month = month - 1;
		df = new SimpleDateFormat("dd");
		int day = Integer.parseInt(df.format(date));
		// Month 1 becomes month 12 of the previous year; the day is kept because December has 31
		// days.
		if (month == 0) {
			year--;
			month = 12;
		} else if (day > 28) {
			if (month == 2) {
				// For any positive year this test reduces to year % 4 != 0, so those years clamp
				// to 28 and the others to 29; for example, day 30 of month 3 in a year not
				// divisible by 4 gives day 28 of month 2.
				if (year != 0 && (year % 4 != 0 || year == 0))
					day = 28;
				else
					day = 29;
			} else {
				// In 30-day months only day 31 needs changing; days 29 and 30 stay as they are.
				if ((month == 4 || month == 6 || month == 9 || month == 11)
						&& day == 31)
					day = 30;
			}
		}

		String dd = year + "-" + (month < 10 ? "0" + month : month + "") + "-"
				+ (day < 10 ? "0" + day : day + "");
		return dd;
	}

	/**
	 * 获得三个月前的日期
	 */
	@SuppressLint("SimpleDateFormat")
	public String getThreeMonthsAgoDate() {
		Date now = new Date();
		Date before = new Date();
		Calendar c = Calendar.getInstance();

		c.setTime(now);
		// Calendar.add keeps the day of month and lowers it when the target month is shorter; for
		// example, day 31 of month 5 becomes the last day of February.
		c.add(Calendar.MONTH, -3);// 减3个月

		before = c.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(before);

	}

	/**
	 * 设定上拉刷新 下拉刷新
	 */
	private void configureListView() {
		// setXListViewListener(this) sends pull gestures to onRefresh and onLoadMore below.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}


	@Override
	public void onRefresh() {
		// Pulls are ignored while a task is between onPreExecute and onPostExecute.
		if (requesting) {
			return;
		}
		pageOffset = 0;
		refreshMode = 2;
		loadData();
	}

	@Override
	public void onLoadMore() {
		if (requesting) {
			return;
		}
		// The offset advances before the request, and refreshMode 1 makes the result append to
		// list.
		pageOffset = pageOffset + 10;
		refreshMode = 1;
		loadData();
	}

	private void finishLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// isAdded is also checked because onPostExecute calls this even after the fragment has
		// left its activity.
		if (getActivity() != null && isAdded()) {
			listView.setRefreshTime(getActivity().getResources().getString(
					R.string.ganggangstr));
		}
	}



	/**
	 * 时间段下拉框：选中后提示所选时间段，从第一页重新加载
	 */
	static class TimeSpanSelectedListener implements AdapterView.OnItemSelectedListener {

		private HostoryTaskFragment fragment;

		TimeSpanSelectedListener(HostoryTaskFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Stored so loadData picks the matching span.
			fragment.spinnerPosition = position;
			// Positions above 1 show the third text, which matches loadData's last branch.
			fragment.alertView.setText(fragment.timeSpans[position > 1 ? 2 : position]);
			// The selection restarts at the first page in refresh mode, so the result replaces the
			// list; unlike onRefresh, this path does not check requesting.
			fragment.pageOffset = 0;
			fragment.refreshMode = 2;
			fragment.loadData();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * 请求历史任务：参数 offset、start_time、end_time、请求地址；
	 * 回来后显示总里程，刷新时替换列表、加载更多时追加，没有任务时显示提示
	 */
	static class HistoryTaskLoadTask extends AsyncTask<String, Void, Map<String, Object>> {

		private HostoryTaskFragment fragment;

		HistoryTaskLoadTask(HostoryTaskFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected void onPreExecute() {
			// Set before the background call so that onRefresh and onLoadMore ignore pulls until
			// onPostExecute clears it.
			fragment.requesting = true;
			fragment.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, String> reqParmMap = new HashMap<String, String>();
			reqParmMap.put("offset", params[0]);
			reqParmMap.put("start_time", params[1]);
			reqParmMap.put("end_time", params[2]);
			// The organid key is sent only when the fragment was given one as an argument.
			if (fragment.organId != null) {
				reqParmMap.put("organid", fragment.organId);
			}
			// The returned map is read in onPostExecute for its "result" and "model" entries.
			return HttpClientUtils.commPostReqToServer(params[3], reqParmMap, fragment.getActivity());
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> resultMap) {
			// The flag, indicators and progress bar are reset before the checks below, so a failed
			// or late response never leaves the list locked or spinning.
			fragment.requesting = false;
			fragment.finishLoad();
			fragment.progressBar.setVisibility(View.GONE);
			// A detached fragment, a missing response or a result other than "success" leaves the
			// shown list and mileage unchanged.
			if (!fragment.isAdded() || resultMap == null || !"success".equals(resultMap.get("result"))) {
				return;
			}
			// The model arrives as JSON text; a missing allmile shows as "0" with the unit.
			Map<String, Object> modelMap = StringUtils.transJsonToMap(resultMap.get("model").toString());
			Object allmile = modelMap.get("allmile");
			fragment.mileageView.setText((allmile == null ? "0" : allmile.toString())
					+ fragment.getResources().getString(R.string.mailesgongli));
			List<TaskBean> items = null;
			if (modelMap.get("list") != null) {
				items = StringUtils.convertMapToList(modelMap.get("list").toString(), new TypeToken<List<TaskBean>>() {
				});
			}
			// Items are appended only in load-more mode with an existing list; the initial load, a
			// refresh or a span change replaces the list. For example, 10 rows plus a load-more
			// returning 10 gives 20 rows, while a refresh returning 10 gives 10.
			if (fragment.refreshMode == 1 && fragment.list != null) {
				if (items != null) {
					fragment.list.addAll(items);
				}
			} else {
				fragment.list = items;
			}
			// When the list is null or empty, the failure text is shown and the adapter is
			// removed.
			if (fragment.list == null || fragment.list.size() == 0) {
				fragment.failedTextView.setVisibility(View.VISIBLE);
				fragment.listView.setAdapter(null);
				return;
			}
			fragment.failedTextView.setVisibility(View.GONE);
			// A new adapter is built unless rows are being appended to an existing one, which is
			// only notified.
			if (fragment.adapter == null || fragment.refreshMode != 1) {
				fragment.adapter = new HistoryTaskAdapter(fragment.getActivity(), fragment.list, fragment.organId,
						fragment.serverModel, fragment.areaId, fragment.roleType, fragment.isMajor);
				fragment.listView.setAdapter(fragment.adapter);
			} else {
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}
}
