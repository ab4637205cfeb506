/*
 * Shows each company's fee total for a chosen period of last week, last month or last three
 * months, plus a grand total, fetched by an HTTP POST carrying start_time and end_time. onCreate
 * inflates one view and wires the period spinner, the list and the retry button; onCreateView
 * detaches that same view from any old parent and returns it. execute turns selectedTimePos into a
 * date range and starts HttpPostAsyncTask, whose callback postFormComplete refills
 * list_companModel, the list the adapter shows, or switches to the empty view. Tapping a row opens
 * Jisuanactivity with that company's id, name, cost and the period index.
 */
package com.obvoto.careasy.fragment.myfee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.myfee.Jisuanactivity;
import com.obvoto.careasy.adapter.myfee.AllCompanyAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.MyFeeRentBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JiesuanLeaCompanyFragment extends Fragment implements HttpPostAsyncTask.PostFormCompleteListener{
	private AllCompanyAdapter adapter;
	private ExtendedListView lv_fee;
	private TextView tv_costfee;
	private TextView tv_costtime;
	private Button btn_loadagain;
	private LinearLayout  ll_emptyView;
	private String[] strs_weekmonth;
	/**
	 * The adapter is built on this very list, so it is only cleared and refilled in place, never
	 * reassigned, or the adapter would keep showing stale rows.
	 */
	private List<MyFeeRentBean> list_companModel;
	private boolean net_flag;
	private Spinner spinner_time;
	private ArrayAdapter<String> sptimeAdapter =null;
	private View header;
	/**
	 * Read by execute as 0 for last week, 1 for last month and any other value for last three
	 * months; also passed on to Jisuanactivity as weekormonth_flag.
	 */
	private int selectedTimePos;
	private View fragmentView;
	/**
	 * Set true in initData and cleared by the first handled response, so setUserVisibleHint
	 * triggers at most one automatic load.
	 */
	private boolean isFirst=false;
	private TextView tv_emptyview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated once with no parent and kept, and initView must run first because
		// the later init methods use the fields it fills.
		fragmentView = getActivity().getLayoutInflater().inflate(R.layout.car_easy_jiesuanleacompany, null);
		initView(fragmentView);
		initTimeSpinner();
		initData();
		initEvent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, and adding one that still has a parent throws
		// IllegalStateException, so the kept view is removed from its old container before being
		// returned again.
		ViewGroup p = (ViewGroup) fragmentView.getParent();
		if (p != null) {
			p.removeView(fragmentView);
		}
		return fragmentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	private void initData(){
		isFirst=true;
		list_companModel = new ArrayList<MyFeeRentBean>();
		// The header is added only when none exists and becomes list position 0, which shifts
		// every data row down by one.
		int count=lv_fee.getHeaderViewsCount();
		//对哪个框进行预留空间
		if(count==0){
			System.out.println("------------------");
			lv_fee.addHeaderView(header);
		}
		adapter=new AllCompanyAdapter(getActivity(), list_companModel);
		lv_fee.setAdapter(adapter);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Loads only when the page becomes visible and no response has been handled yet; once
		// postFormComplete clears isFirst, later visibility changes do not reload.
		if(isVisibleToUser&&isFirst){
			Log.e("gac","isfirst");
			execute();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	private void initView(View view){
		lv_fee=(ExtendedListView) view.findViewById(R.id.elv_fee);
		spinner_time = (Spinner) view.findViewById(R.id.sptimespan);  
		tv_costfee=(TextView) view.findViewById(R.id.costofweek);
		tv_costtime=(TextView)view.findViewById(R.id.costofweekstr);
		btn_loadagain=(Button) view.findViewById(R.id.loadagain);
		ll_emptyView=(LinearLayout) view.findViewById(R.id.empty_view);
		header=getActivity().getLayoutInflater().inflate(R.layout.header, null);
		tv_emptyview = (TextView) view.findViewById(R.id.textViewshow);
		strs_weekmonth = getResources().getStringArray(R.array.sptimespanarrtask);
		sptimeAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,strs_weekmonth);
		spinner_time.setAdapter(sptimeAdapter);
		spinner_time.setSelection(0,true);
		// The listener is not attached yet, so this only sets the index and the label to the first
		// period.
		selectedTimePos = spinner_time.getSelectedItemPosition();
		tv_costtime.setText(strs_weekmonth[selectedTimePos]+getString(R.string.ycfygj));
	}
	
	private void initEvent(){
		btn_loadagain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// net_flag is checked again here; when offline the button opens
				// system settings instead of retrying.
				net_flag = NetworkDetector.isNetworkConnected(getActivity());
				if(net_flag){
					loadAgain();
				}else{
					loadAgainNet();
				}

			}
		});
		lv_fee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Position 0 is the header, so tapping position 3 opens list item 2.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//查看
				if(position!=0) jumpJiesuanCompany(position-1);
			}
		});
	}
	
	private void loadAgain(){
		execute();
	}
	
	private void loadAgainNet(){
		// Opens the system Settings screen so the user can turn on a network.
		Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);  
		startActivity(intent);  
	}
	
	private void initTimeSpinner(){
		spinner_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The label and selectedTimePos are updated before execute so the new request uses
				// the newly chosen period.
				tv_costtime.setText(strs_weekmonth[position]+getString(R.string.ycfygj));
				selectedTimePos=position;
				execute();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	private void jumpJiesuanCompany(int position){
		
		MyFeeRentBean companyInfor=list_companModel.get(position);
		if(companyInfor!=null){
			Intent intent=new Intent(getActivity(),Jisuanactivity.class);
			Bundle bundle=new Bundle();
			// The id is turned into a string by concatenating it with an empty string, and the
			// period index is passed as a string too.
			bundle.putString("companyid", ""+companyInfor.getOrganid());
			bundle.putString("companyname", companyInfor.getCompany());
			bundle.putString("totalcost", companyInfor.getCost());
			bundle.putString("weekormonth_flag", String.valueOf(selectedTimePos));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	@SuppressLint("SimpleDateFormat")
	public String lastThreeMonth(){
		Date dNow = new Date();//当前时间

		Date dBefore = new Date();

		Calendar calendar = Calendar.getInstance(); //得到日历
		calendar.setTime(dNow);//把当前时间赋给日历
		calendar.add(Calendar.MONTH, -3);  //设置为前3月
		dBefore = calendar.getTime();   //得到前3月的时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); //设置时间格式
		String defaultStartDate = sdf.format(dBefore);    //格式化前3月的时间
		return defaultStartDate;
	}
	private void execute(){
		// Hides the empty view first, so a previous empty or offline state does not cover the list
		// during the new request.
		isShowNoDataView(false);
		net_flag = NetworkDetector.isNetworkConnected(getActivity());
		if(net_flag){
			SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd");
			String endtime=sDateFormat.format(new Date());
			String starttime;
			if(selectedTimePos==0){
				starttime=lastWeek();
			}else if(selectedTimePos==1){
				starttime=lastMonth();
			}else{
				starttime = lastThreeMonth();
			}
			Map<String, String> reqParmMap = new HashMap<String, String>();
			reqParmMap.put("start_time", starttime);
			reqParmMap.put("end_time", endtime);
			// The fragment itself receives the result through postFormComplete, set below.
			HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
			Log.e("gac","Request Message");
	        commAsyncTask.setShowDialog(0);
	        commAsyncTask.setPostCompleteListener(this);
	        commAsyncTask.execute(Constant.FEE_ALL_COMPANY_URL,reqParmMap);
		}else{
			isShowNoDataView(true);
			tv_emptyview.setText(getString(R.string.netfailed));
		}

	}
	
	@Override
	public void postFormComplete(Map<String, Object> resultMap,
			Map<String, String> reqMap) {
		// The response can arrive after the fragment is detached, when getString and the views can
		// no longer be used, so it is dropped.
		if(!isAdded()){
			Log.e("gac","isAdded");
			return;
		}
		isFirst=false;
		Log.e("gac","rent company resulMap:"+resultMap);
		if(resultMap.get("result").equals("success")){
			// The model value is parsed again from its JSON string form, and list and allcost are
			// then read from it.
			Map<String, Object> modelMap = StringUtils.transJsonToMap(resultMap.get("model").toString());
			String listStr=modelMap.get("list").toString();
			String allCost=modelMap.get("allcost").toString();
			// An empty allcost leaves the previous total text showing.
			if(!TextUtils.isEmpty(allCost)){
				tv_costfee.setText(allCost+getString(R.string.yuan));
			}
			TypeToken<List<MyFeeRentBean>> typeToken = 
            		new TypeToken<List<MyFeeRentBean>>(){};
            List<MyFeeRentBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
            // An empty list clears the rows of the previous period and shows a toast.
            if(taskPOJOList!=null&&taskPOJOList.size()!=0){
                list_companModel.clear();
                list_companModel.addAll(taskPOJOList);
                adapter.notifyDataSetChanged();
            }else{
            	list_companModel.clear();
            	adapter.notifyDataSetChanged();
            	ActivityUtils.toast(getActivity(), getString(R.string.no_data));
            }
            // The empty view shows when the period has no rows.
            if(list_companModel==null||list_companModel.size()==0){
            	isFirst=false;
				isShowNoDataView(true);
				tv_emptyview.setText(R.string.no_data);
			}
		}else{
			// On failure the server's message is shown and the empty view replaces the list, while
			// list_companModel keeps its old rows.
			ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
			isShowNoDataView(true);
			tv_emptyview.setText(R.string.no_data);
		}
	}
	
	private void isShowNoDataView(boolean flag){
		// The list and the empty view are always set to opposite visibility.
		ll_emptyView.setVisibility(flag?View.VISIBLE:View.GONE);
		lv_fee.setVisibility(flag==true?View.GONE:View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 用于统计分析
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("gac","onResume");
		net_flag = NetworkDetector.isNetworkConnected(getActivity());
		StatService.onResume(this);
	}
	
	@SuppressLint("SimpleDateFormat")
	public String lastWeek(){
		Date date=new Date();
		final int year=Integer.parseInt((new SimpleDateFormat( "yyyy")).format(date));
		final int month=Integer.parseInt((new SimpleDateFormat( "MM")).format(date));
		// Subtracting 6 makes a seven-day range that includes today, for example day 3 becomes -3
		// here.
		final int day=Integer.parseInt((new SimpleDateFormat( "dd")).format(date))-6;
		int tempyear=year;
		int tempmonth=month;
		int tempday=day;
		// A day below 1 borrows from the previous month, and month 0 wraps to 12 of the previous
		// year; with a 30-day previous month, -3 becomes 27.
		if(tempday<1){
			tempmonth=tempmonth-1;
			if(tempmonth==0){
				tempyear=tempyear-1;
				tempmonth=12;
			}
			if(tempmonth==4||tempmonth==6||tempmonth==9||tempmonth==11){
				tempday=30+tempday;
			}else if(tempmonth==1||tempmonth==3||tempmonth==5||tempmonth==7||tempmonth==8||tempmonth==10||tempmonth==12){
				tempday=31+tempday;
			}else{
				// February's length uses the Gregorian leap-year rule: divisible by 400, or
				// divisible by 4 but not by 100.
				if(tempyear%400 == 0 || (tempyear%4== 0 && tempyear%100!= 0))
				    tempday=29+tempday;
				else
					tempday=28+tempday;
			}
		}
		// Zero-padded into yyyy-MM-dd to match the end_time format built in execute.
		String dayOfWeek=tempyear+"";
		if(tempmonth<10){
			dayOfWeek+="-0"+tempmonth;
		}else{
			dayOfWeek+="-"+tempmonth;
		}
		if(tempday<10){
			dayOfWeek+="-0"+tempday;
		}else{
			dayOfWeek+="-"+tempday;
		}
		return dayOfWeek;
	}
	
	@SuppressLint("SimpleDateFormat")
	public String lastMonth(){
		Date date=new Date();
		int year=Integer.parseInt((new SimpleDateFormat( "yyyy")).format(date));
		// Same day number in the previous month; it is clamped below when that month is shorter.
		int month=Integer.parseInt((new SimpleDateFormat( "MM")).format(date))-1;
		int day=Integer.parseInt((new SimpleDateFormat( "dd")).format(date));
		int tempyear=year;
		int tempmonth=month;
		int tempday=day;
		// January becomes December of the previous year with the day unchanged, since December has
		// 31 days.
		if(tempmonth==0){
			tempmonth=12;
			tempyear=year-1;
		}else{
			// Days above 28 are clamped to the previous month's length, for example day 31 into a
			// 30-day month gives 30, and February gets 29 when the year divides by 4, otherwise
			// 28.
			if(tempday>28){
				 if(tempmonth==2){
					 if(tempyear%4== 0)
						 tempday=29;
					 else
						 tempday=28;
				 }else{
					 if(tempmonth==4||tempmonth==6||tempmonth==9||tempmonth==11){
						 if(tempday==31)
							 tempday=30;
					 }
				 }
			}
		}
		// Same zero-padding as lastWeek, giving yyyy-MM-dd.
		String dayOfWeek=tempyear+"";
		if(tempmonth<10){
			dayOfWeek+="-0"+tempmonth;
		}else{
			dayOfWeek+="-"+tempmonth;
		}
		if(tempday<10){
			dayOfWeek+="-0"+tempday;
		}else{
			dayOfWeek+="-"+tempday;
		}
		return dayOfWeek;
	}
}
