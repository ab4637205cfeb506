/*
 * Lists leasing companies with their cost over a chosen period and shows the sum of those costs. A
 * spinner picks the last week, last month or last three months; each choice sets timeSpanIndex,
 * updates the cost label and calls loadData. When the network is up, loadData works out a start
 * date and uses today as the end date, then runs LoadCompanyCostTask. The task posts both dates,
 * parses the companies from the reply, sums their costs into totalCost and fills the list. Tapping
 * a row opens Jisuanactivity with that company, the overall total and the period index, and with
 * no network an empty view and a cost of 0 are shown instead.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.myfee.Jisuanactivity;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.utils.HttpClientUtils;
import com.obvoto.careasy.adapter.applycar.CompanyListAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.LeaCompanyModel;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JiesuanLeaCompanyActivity extends Activity implements OnClickListener {

	ListView companyListView;
	List companyList;
	TextView emptyView;
	private boolean networkAvailable;
	private ImageView titleBackButton;
	TextView weekCostView, weekCostLabel;
	String totalCost;
	CompanyListAdapter companyAdapter;
	ProgressBar progressBar;
	
	private Spinner timeSpinner;
	private String[] timeSpanLabels;
	private int pageIndex = 0;
	/**
	 * Set to 0 once the views are built, then to the position of each tapped row.
	 */
	int clickedIndex = -1;
	int timeSpanIndex = 0; // 0：近一周；1：近一月；2：近三个月
	private ArrayAdapter spinnerAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_jiesuanleacompany);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);
		// initViews
		initViews();
		// load data
		loadData();
	}

	private void initViews() {
		networkAvailable = NetworkUtils.isNetworkAvailable(this);
		companyListView = (ListView) findViewById(R.id.listView);
		titleBackButton = (ImageView) findViewById(R.id.btn_title_back);
		emptyView = (TextView) findViewById(R.id.textViewshow);
		timeSpinner = (Spinner) findViewById(R.id.sptimespan);
		weekCostView = (TextView) findViewById(R.id.costofweek);
		weekCostLabel = (TextView) findViewById(R.id.costofweekstr);
		
		// 初始化下拉框
		timeSpanLabels = getResources().getStringArray(R.array.sptimespanarrtask);
		spinnerAdapter = new ArrayAdapter<String>(
				this,
				android.R.layout.simple_spinner_dropdown_item,
				timeSpanLabels);
		timeSpinner.setAdapter(spinnerAdapter);
		// Starts on the first entry, so the first load covers the last week.
		timeSpinner.setSelection(0, true);
		timeSpanIndex = timeSpinner.getSelectedItemPosition();
		if(timeSpanIndex == 0) {
			weekCostLabel.setText(getResources().getString(R.string.lastweekmoneystr));
		} else {
			weekCostLabel.setText(getResources().getString(R.string.lastmonthmoneystr));
		}
		progressBar = (ProgressBar) findViewById(R.id.leaprogress);
		
		timeSpinner.setOnItemSelectedListener(new TimeSpanSelectedListener(this));
		clickedIndex = 0;
		titleBackButton.setOnClickListener(this);
	}

	final void loadData() {
		networkAvailable = NetworkUtils.isNetworkAvailable(this);
		if (networkAvailable) {
			emptyView.setVisibility(View.GONE);
			requestCompanyCosts();
		} else {
			emptyView.setVisibility(View.VISIBLE);
			// Offline, the cost shows as 0 followed by the currency string.
			weekCostView.setText("0" + getResources().getString(R.string.yuanstring));
			Toast.makeText(JiesuanLeaCompanyActivity.this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public String getStartDateThreeMonthsAgo() {
		Date date = new Date();
		Date dateS = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MONTH, -3);
		date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String threemonthago = sdf.format(date);
		return threemonthago;
	}
	
	@SuppressLint("SimpleDateFormat")
	private void requestCompanyCosts() {
		// 获取开始时间
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String endtime = sdf.format(date);
		String starttime;
		// Index 0 means one week, 1 means one month, and any other index means three months; the
		// end date is always today.
		if(timeSpanIndex == 0){
			starttime = getLastWeekRange();
		} else if(timeSpanIndex == 1) {
			starttime = getLastMonthRange();
		} else {
			starttime = getStartDateThreeMonthsAgo();
		}
		
		System.out.println("====Tovan==== starttime=" + starttime);
		System.out.println("====Tovan==== endtime=" + endtime);
		
		LoadCompanyCostTask task = new LoadCompanyCostTask(JiesuanLeaCompanyActivity.this);
		// Task arguments in order: start date, end date, URL.
		task.execute(starttime, endtime, AppConstants.LEA_COMPANY_COST_URL);
	}
	
	/**
	 * Adds every non-null cost with Double.valueOf, so a cost that is not a number throws
	 * NumberFormatException. "#.##" keeps at most two decimals and drops trailing zeros: costs
	 * "12.5" and "3.456" give "15.96", and an empty or null list gives "0".
	 */
	final String sumCompanyCost() {
		Double x = 0.00;
		DecimalFormat df=new DecimalFormat("#.##");
		if(companyList != null) {
			for(int i = 0;i < companyList.size();i++){
				String temp = ((LeaCompanyModel)companyList.get(i)).getCost();
				
				if(temp != null)
					x += Double.valueOf(temp);			 
			}
		}
		return df.format(x);
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getLastWeekRange() {
		// Returns the date six days before today, so the range from it to today covers seven days.
		// If the day drops below 1, it steps back one month (January wraps to December of the year
		// before) and adds that month's length: day 3 becomes -3, and after a 31-day month it
		// becomes 28.
		Date dd = new Date();
		int year = Integer.parseInt(new SimpleDateFormat("yyyy").format((dd)));
		int month = Integer.parseInt(new SimpleDateFormat("MM").format((dd)));
		int day = Integer.parseInt(new SimpleDateFormat("dd").format(dd)) - 6;
		if(day < 1) {
			if(--month == 0) {
				month = 12;
				--year;
			}
			if(month == 4 || month == 6 || month == 9 || month == 11) {
				day += 30;
			}
			else if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
				day += 31;
			}
			else if(month == 2) {
				// Gregorian rule: leap if divisible by 400, or by 4 but not by 100.
				if (year%400 == 0 || (year%4 == 0 && year%100 != 0))
					day += 29;
				else
					day += 28;
			}
		}
		// Zero-pads month and day to build yyyy-MM-dd.
		String syear = year + "";
		String smonth = month < 10 ? "0" + month : month + "";
		String sday = day < 10 ? "0" + day : day + "";
		String mydate = syear + "-" + smonth + "-" + sday;
		return mydate;
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getLastMonthRange() {
		// Same day one month back. January becomes December of the year before and keeps its day;
		// otherwise a day after the 28th is cut to fit: the 31st of March becomes the 29th or 28th
		// of February, and a 31st going into a 30-day month becomes the 30th.
		Date dd = new Date();
		int year = Integer.parseInt(new SimpleDateFormat("yyyy").format((dd)));
		int month = Integer.parseInt(new SimpleDateFormat("MM").format((dd))) - 1;
		int day = Integer.parseInt(new SimpleDateFormat("dd").format(dd));
		if(month == 0) {
			month = 12;
			--year;
		} else if(day > 28){
			if(month == 2){
				// Here every year divisible by 4 counts as a leap year.
				if (year == 0 || (year%4 == 0 && year != 0))
					day = 29;
				else
					day = 28;
			} else if(month == 4 || month == 6 || month == 9 || month == 11) {
				if(day == 31)
					day = 30;
			} 
		}
		String syear = year + "";
		String smonth = month < 10 ? "0" + month : month + "";
		String sday = day < 10 ? "0" + day : day + "";
		String mydate = syear + "-" + smonth + "-" + sday;
		return mydate;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	final void openCompanyDetail(int position) {
		// position indexes companyList straight away, so it has to come from the current adapter.
		LeaCompanyModel item = (LeaCompanyModel) companyList.get(position);
		if (item != null) {
			Intent intent = new Intent(JiesuanLeaCompanyActivity.this, Jisuanactivity.class);

			Bundle extras = new Bundle();
			extras.putString("companyid", item.getCompanyId());
			extras.putString("companyname", item.getCompanyName());
			// totalCost is the sum over all listed companies, not this company's own cost.
			extras.putString("totalcost", totalCost);
			// Sent as "0", "1" or "2", matching the spinner index.
			extras.putString("weekormonth_flag", String.valueOf(timeSpanIndex));
			intent.putExtras(extras);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		}
	}

	/** 选择时段后重新统计 */
	static class TimeSpanSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
		private final JiesuanLeaCompanyActivity activity;

		TimeSpanSelectedListener(JiesuanLeaCompanyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// The label follows the same mapping as requestCompanyCosts: 0 week, 1 month, anything
			// else three months.
			activity.timeSpanIndex = position;
			activity.weekCostLabel.setText(activity.getResources().getString(position == 0 ? R.string.lastweekmoneystr
					: position == 1 ? R.string.lastmonthmoneystr : R.string.lastthreemonthmoneystr));
			activity.loadData();
		}

		@Override
		public void onNothingSelected(android.widget.AdapterView<?> parent) {
		}
	}

	/**
	 * 取各租赁公司在时段内的费用: execute(开始日期, 结束日期, 地址); 列出公司并显示合计, 点一行打开该公司的结算
	 */
	static class LoadCompanyCostTask extends android.os.AsyncTask<String, Void, java.util.Map<String, Object>> {
		private final JiesuanLeaCompanyActivity activity;

		LoadCompanyCostTask(JiesuanLeaCompanyActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// The progress bar is hidden again in onPostExecute, whether the request succeeds or
			// fails.
			activity.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected java.util.Map<String, Object> doInBackground(String... params) {
			java.util.Map<String, String> req = new java.util.HashMap<String, String>();
			req.put("start_time", params[0]);
			req.put("end_time", params[1]);
			// The reply map counts as a success only when its "result" value equals "success".
			return HttpClientUtils.commPostReqToServer(params[2], req, activity);
		}

		@Override
		protected void onPostExecute(java.util.Map<String, Object> result) {
			final JiesuanLeaCompanyActivity a = activity;
			a.progressBar.setVisibility(View.GONE);
			// On failure only a toast shows; the list, total and adapter stay as they were.
			if (result == null || !"success".equals(result.get("result"))) {
				Toast.makeText(a, a.getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
				return;
			}
			// The "model" value is turned into a map, its "list" entry back into JSON text, and
			// then into LeaCompanyModel objects through Gson's TypeToken.
			String list = StringUtils.transJsonToMap(result.get("model").toString()).get("list").toString();
			a.companyList = StringUtils.convertMapToList(list, new com.google.gson.reflect.TypeToken<List<LeaCompanyModel>>() {
			});
			// Recomputed on every successful load, so openCompanyDetail always passes the total
			// for the current period.
			a.totalCost = a.sumCompanyCost();
			a.weekCostView.setText(a.totalCost + a.getResources().getString(R.string.yuanstring));
			a.companyAdapter = new CompanyListAdapter(a, a.companyList, null, null, null);
			a.companyListView.setAdapter(a.companyAdapter);
			a.companyListView.setVisibility(View.VISIBLE);
			a.companyListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
					a.clickedIndex = position;
					a.openCompanyDetail(position);
				}
			});
			// The empty view shows only when the reply held no companies.
			a.emptyView.setVisibility(a.companyList.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
