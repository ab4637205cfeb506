/*
 * Shows a list of scheduled buses fetched from the server so the user can pick some and save them
 * through MyScheduledBusDao. onCreate reads the saved car numbers from the dao first, because
 * initView shows their count on the confirm button and setAdapter hands them to the adapter to
 * mark earlier picks. When the network is up, execute posts an empty parameter map.
 * postFormComplete parses the "list" entry, fills each bus's station endpoints, sorts by
 * organisation name, builds pipe-joined name and car-number strings, and installs the adapter.
 * Typing in the search box filters the adapter, tapping a row opens the details screen, and
 * confirming saves the adapter's selection and closes.
 */
package com.obvoto.careasy.activity.schedulebus;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.AddScheduledBusAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask.PostFormCompleteListener;
import com.obvoto.careasy.bean.ScheduledBusModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.dao.MyScheduledBusDao;
import com.obvoto.careasy.utils.NetworkDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddScheduledBusActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, PostFormCompleteListener {
	private Intent intent;
	private Bundle data;
	private boolean networkState;
	private LinearLayout linearLayout3;
	private LinearLayout showView;
	private Button addschbusbtn;
	private ImageButton clearSearch;
	private EditText query;

	private Button backBtn;
	private Button btn_confrim;

	private ListView lv_common;

	private AddScheduledBusAdapter adapter;
	
	/**
	 * Holds the sorted list last given to the adapter, and onItemClick indexes it by the clicked
	 * position. It starts empty, so it is not null before the first response arrives.
	 */
	private List<ScheduledBusModel> scheduleBusList = new ArrayList<ScheduledBusModel>();
	/**
	 * Car numbers already saved by the dao, read once in onCreate; their count labels the confirm
	 * button until mHander relabels it.
	 */
	private List<String> busCarNoList;
	private String organid, bancheorganid, tips;
	private MyScheduledBusDao dao;
	/**
	 * Names of all fetched buses in sorted order, joined with a pipe and passed to the details
	 * screen. For buses A (car 1) and B (car 2) this holds A|B.
	 */
	private String busnameItems = "";
	/**
	 * Car numbers in the same order as busnameItems, so the nth entries of both belong to one bus;
	 * for the example above this holds 1|2.
	 */
	private String buscarnos = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_add_scheduled_bus);
		// initTitle must run before initView, since initView sets text on btn_confrim, which
		// exists only once the custom action bar view is inflated. The dao must be created before
		// initView for the same count.
		initTitle();
		dao = new MyScheduledBusDao(this);
		busCarNoList=dao.getBusCarNoList();
		initView();
		initIntent();
		checkNetWorkAndShowInfor();
		initSearch();

	}

	private void initTitle() {

		// 添加Actionbar
		ActionBar actionBar = getActionBar();
		// Showing only the custom view hides the default title and icon.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_addscheduled_bus);
		backBtn = (Button) actionBar.getCustomView().findViewById(
				R.id.btn_title_back);
		btn_confrim = (Button) actionBar.getCustomView().findViewById(
				R.id.btn_confrim);
		backBtn.setOnClickListener(this);
		btn_confrim.setOnClickListener(this);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		networkState = NetworkDetector.detect(this);
		lv_common = (ListView) findViewById(R.id.listView);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query = (EditText) findViewById(R.id.query);
		showView = (LinearLayout) findViewById(R.id.empty_message_view);
		linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		addschbusbtn = (Button) findViewById(R.id.addschbusbtn);
		linearLayout3.setVisibility(View.GONE);
		// For example, three saved car numbers label the button 确定(3).
		btn_confrim.setText("确定(" + busCarNoList.size() + ")");
		lv_common.setOnItemClickListener(this);
		addschbusbtn.setOnClickListener(this);
	}

	private void setAdapter(List<ScheduledBusModel> busList) {
		//初始化上次选中的车辆
		adapter = new AddScheduledBusAdapter(this, busList,busCarNoList);
		lv_common.setAdapter(adapter);
	}

	private void initIntent() {

		intent = getIntent();
		// organid is forwarded to the details screen; bancheorganid and tips are only read and
		// logged here.
		if (intent != null) {

			data = intent.getExtras();
			if (data != null) {
				organid = data.getString("organid");
				bancheorganid = data.getString("bancheorganid");
				tips = data.getString("tips");

				Log.v("----lyyo----", "" + organid);
				Log.v("----lyyo----", "" + bancheorganid);
				Log.v("----lyyo----", "" + tips);
			}
		}
	}

	/**
	 * 初始化搜索框
	 */
	private void initSearch() {
		query.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// 只有数据不为空的时候才能调用过滤方法
				if (adapter != null && adapter.getFilter() != null) {
					// Filtering runs on each change, and afterTextChanged repeats the same filter
					// and visibility steps with the final text.
					adapter.getFilter().filter(s);
					// 当过滤的关键字不为空的时候，我们才显示clearSearch这个按钮
					if (s.length() > 0) {
						clearSearch.setVisibility(View.VISIBLE);
						// linearLayout3 echoes the typed keyword in its tv_station_name view while
						// the keyword is non-empty.
						linearLayout3.setVisibility(RelativeLayout.VISIBLE);
						TextView tv = (TextView) linearLayout3
								.findViewById(R.id.tv_station_name);
						tv.setText(s.toString());
					} else {
						clearSearch.setVisibility(View.INVISIBLE);
						linearLayout3.setVisibility(RelativeLayout.GONE);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

				// 只有数据不为空的时候才能调用过滤方法
				if (adapter != null && adapter.getFilter() != null) {
					adapter.getFilter().filter(s.toString());
					// 当过滤的关键字不为空的时候，我们才显示clearSearch这个按钮
					if (s.toString().length() > 0) {
						clearSearch.setVisibility(View.VISIBLE);
						linearLayout3.setVisibility(RelativeLayout.VISIBLE);
						TextView tv = (TextView) linearLayout3
								.findViewById(R.id.tv_station_name);
						tv.setText(s.toString());
					} else {
						clearSearch.setVisibility(View.INVISIBLE);
						linearLayout3.setVisibility(RelativeLayout.GONE);
					}
				}
			}
		});

		clearSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing fires the watcher with an empty string, which resets the filter and
				// hides the clear button and the keyword row.
				query.getText().clear();
			}
		});
	}

	/**
	 * 检查网络状态，展示结果
	 */
	private void checkNetWorkAndShowInfor() {
		// Detects again each time, so pressing the add button sees the current state.
		networkState = NetworkDetector.detect(this);
		if (networkState) {
			showView.setVisibility(View.GONE);
			execute();
		} else {
			showView.setVisibility(View.VISIBLE);
			// The request is skipped and the empty message view stays visible; the user can retry
			// with the add button.
			showCustomToast(getString(R.string.net_exception_tip));// 提示网络异常
		}
	}

	/**
	 * 执行程序
	 */
	private void execute() {
		// The request carries no parameters, but the task still takes a URL and a map.
		Map<String, String> reqParmMap = new HashMap<String, String>();
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		// Asks the task for a spinner-style progress dialog; the result comes back in
		// postFormComplete because this activity is the registered listener.
		commAsyncTask.setShowDialog(ProgressDialog.STYLE_SPINNER);
		commAsyncTask.setPostCompleteListener(this);
		commAsyncTask.execute(Constant.TEMP_BUS_GETINFOR, reqParmMap);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_title_back: // 返回
			finish();
			break;
		case R.id.btn_confrim: // 确定
			// With no adapter yet, nothing is saved, but the screen still closes.
			if(adapter!=null){
				List<ScheduledBusModel> models=adapter.getSelectedModel();
				if(models!=null){
					dao.saveMyScheduledBusList(models);
				}
			}
			finish();
			break;
		case R.id.addschbusbtn:// 添加班车
			checkNetWorkAndShowInfor();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		ScheduledBusModel scheduleBusModel = scheduleBusList.get(position);
		if (scheduleBusModel != null) {

			Intent intent = new Intent(AddScheduledBusActivity.this,
					MyScheduledBusDetailsActivity.class);
			// The details screen gets the clicked bus's car number, organisation and name, plus
			// its index as a string, along with the joined strings of all buses.
			Bundle bundle = new Bundle();
			bundle.putString("organid", organid);
			bundle.putString("busnameItems", busnameItems);
			bundle.putString("buscarnos", buscarnos);
			bundle.putString("buscarno", scheduleBusModel.getCarno());
			bundle.putString("company", scheduleBusModel.getOrganname());
			bundle.putString("scheduledBusName",
					scheduleBusModel.getBusname());
			bundle.putString("position", position + "");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * 接收网络返回数据: resultMap-返回数据，reqMap-请求数据
	 * 
	 */
	@Override
	public void postFormComplete(Map<String, Object> resultMap,
			Map<String, String> reqMap) {
		String listStr = resultMap.get("list").toString();
		// The anonymous TypeToken subclass keeps the generic element type, so Gson can build
		// ScheduledBusModel objects from the JSON text.
		TypeToken<List<ScheduledBusModel>> typeToken = new TypeToken<List<ScheduledBusModel>>() {
		};
		List<ScheduledBusModel> taskPOJOList = StringUtils.convertMapToList(
				listStr, typeToken);
		// Both joined strings are cleared on every response, so a repeat fetch from the add button
		// does not append to the previous result.
		busnameItems = "";
		buscarnos = "";
		if (taskPOJOList == null || taskPOJOList.size() == 0) {
			// With a null or empty list, the empty message is shown and any adapter from an
			// earlier fetch stays in place.
			showView.setVisibility(View.VISIBLE);
		} else {
			scheduleBusList = getScheduleBusList(taskPOJOList);
			//根据公司名称排序
			Collections.sort(scheduleBusList,new Comparator<ScheduledBusModel>() {
				@Override
				public int compare(ScheduledBusModel lhs, ScheduledBusModel rhs) {
					return lhs.getOrganname().compareTo(rhs.getOrganname());
				}
			});
			for (int i = 0; i < scheduleBusList.size(); i++) {
				// The separator goes after every entry except the last; names A, B, C give A|B|C.
				if (i != scheduleBusList.size() - 1) {
					busnameItems += scheduleBusList.get(i).getBusname() + "|";
					buscarnos += scheduleBusList.get(i).getCarno() + "|";
				} else {
					busnameItems += scheduleBusList.get(i).getBusname();
					buscarnos += scheduleBusList.get(i).getCarno();
				}
			}
			showView.setVisibility(View.GONE);
			setAdapter(scheduleBusList);
		}
	}

	private List<ScheduledBusModel> getScheduleBusList(
			List<ScheduledBusModel> liteItems) {
		List<ScheduledBusModel> scheduledBusModelList = new ArrayList<ScheduledBusModel>();
		for (ScheduledBusModel scheduledBusModel : liteItems) {
			// These are reset for each item, so an item with an empty station gets empty strings.
			String startwork_startlocation = "", startwork_endlocation = "", gooffwork_startlocation = "", gooffwork_endlocation = "";
			String station = scheduledBusModel.getStation();
			if (!TextUtils.isEmpty(station)) {
				// split takes a regex, so the pipe is escaped. For station A|B|C, the trip to work
				// runs from A to C and the trip home runs from C to A. A single station A gives A
				// for all four values.
				String[] stationItems = station.split("\\|");
				startwork_startlocation = stationItems[0];
				startwork_endlocation = stationItems[stationItems.length - 1];
				gooffwork_startlocation = stationItems[stationItems.length - 1];
				gooffwork_endlocation = stationItems[0];
			}

			scheduledBusModel
					.setStartwork_startlocation(startwork_startlocation);
			scheduledBusModel.setStartwork_endlocation(startwork_endlocation);
			scheduledBusModel
					.setGooffwork_startlocation(gooffwork_startlocation);
			scheduledBusModel.setGooffwork_endlocation(gooffwork_endlocation);
			// Each model is updated in place and kept in its input order.
			scheduledBusModelList.add(scheduledBusModel);
		}

		return scheduledBusModelList;
	}

	/**
	 * Any message sent to this handler relabels the confirm button with the adapter's current
	 * selection count. For example, two selected models give 确定(2).
	 */
	public Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			btn_confrim.setText("确定(" + adapter.getSelectedModel().size() + ")");
		}
	};
}
