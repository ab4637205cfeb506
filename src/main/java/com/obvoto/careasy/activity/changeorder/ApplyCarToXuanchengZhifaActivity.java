/*
 * Collects and submits a vehicle-use application, either new or prefilled from an existing order
 * whose number arrives as the "sn" extra. onCreate binds the views, reads the stored phone and
 * user id, registers a broadcast receiver for the chosen start time, requests the department list,
 * builds the reason buttons, the common-address popup and the duration-unit dropdown, and then
 * loads the order if an sn was given. Choosing a department triggers a lookup of that department's
 * people, which fills the person name, id and phone. Cars or car types and drivers come back from
 * two picker activities through onActivityResult. submit checks the fields in a fixed order, shows
 * a summary dialog, and its confirm button posts the form under the stored sn.
 */
package com.obvoto.careasy.activity.changeorder;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.applycar.MySelectCarSelfActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.adapter.SpinerAdapter;
import com.obvoto.careasy.adapter.applycar.CarTypeSelectAdapter;
import com.obvoto.careasy.adapter.applycar.CommonAddressAdapter;
import com.obvoto.careasy.adapter.applycar.DriverShowAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask.PostFormCompleteListener;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.SpinnerModel;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.bean.UpdateOrderBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.locationutils.BDLoacationsingle;
import com.obvoto.careasy.view.DateSelectView;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.SpinerPopWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for one application form; every view click routed through this class lands in the onClick
 * switch by view id.
 */
public class ApplyCarToXuanchengZhifaActivity extends BaseActivity implements OnClickListener {

	private EditText et_usecarreason;// 公车用车原因
	private LinearLayout ll_user_car_reasonLayout;// 四大重点系列用车原因按钮布局
	private DateSelectView dateSelectView;// 日期选择View
	private TextView tv_usecartime, tv_usecarPerson, tv_timeLevel, tv_department;
	private TextView tv_selected;
	private String[] strs_usecarreason;
	private String[] strs_timeLevel;
	private String str_timeSelected, str_timeLevelSelect;

	/**
	 * Set to true only by selectUseCarTime. Until then, SelectTimeReceiver still records a
	 * broadcast date in str_timeSelected but does not write it into tv_usecartime.
	 */
	private boolean flag = false;// 判断是否选择用车时间
	/**
	 * Created and registered in onCreate through registerReceiver(), and unregistered in
	 * onDestroy.
	 */
	private SelectTimeReceiver timeReceiver;// 选择时间的广播接收者
	/**
	 * bdlocationsingle
	 */
	private BDLoacationsingle bdLoacationsingle;
	private ProgressBar progreeedeptBar, progreeepersonBar, progreeelocationBar;
	private LinearLayout ll_findLocation;
	private AutoCompleteTextView actv_downcarAddr;
	private EditText et_upcarAddr, et_phone, et_usecarpersonNum, et_usecarHowlong, et_usecarBeizhu;
	private Button btn_upcarAddr, btn_downcarAddr, btn_submit;
	/**
	 * Full list handed to the car picker and replaced by whatever the picker returns, so the
	 * picker can restore its state on the next visit.
	 */
	private List<CarTypeModel> list_carTypeModels;
	/**
	 * Driver ids returned by the driver picker and passed back to it on the next visit; stays null
	 * until the first driver result arrives.
	 */
	private List<String> list_selectIds;
	/**
	 * Chosen cars or car types. Their ids are joined for submission, and their iszhuanche values
	 * decide whether a driver is required.
	 */
	private List<CarTypeModel> list_selectModels;
	private RelativeLayout rl_selectCarType, rl_selectDriver;
	private NoScrollGridView gv_carType, gv_driver;
	/**
	 * Request code for the car picker; the driver picker uses the literal 1 instead.
	 */
	private static final int REQUEST_CAR_TYPE = 0;
	private PopupWindow popupWindow_upcarAddr;
	private View view_upcarAddr;
	private RelativeLayout rl_upcarAddr;
	private ListView lv_upcarAddr;
	private LinearLayout ll_upcarAddrLoading;
	/**
	 * This field instance is the one reused for the person dropdown; the department and
	 * duration-unit dropdowns each build their own local instance.
	 */
	SpinerPopWindow mSpinerPopWindow;
	/**
	 * Written from the background location task, then overwritten with the pickup field's text on
	 * submit.
	 */
	private String str_location;
	/**
	 * "-1" as an id together with "" as a name marks "nothing chosen"; the department callback and
	 * the person lookup both reset to that pair.
	 */
	private String str_selectDepartmentId, str_selectDepartment, str_useCarPersionId,
			str_usecarPersonName, str_phone, str_userId;
	/**
	 * After updateOrder, str_sn is either the loaded order's number or "". submitDialog sends it
	 * as "sn", so an existing order is resubmitted under its own number.
	 */
	private String str_sn, str_titlename;// str_sn订单编号
	/**
	 * Cached common addresses, shared by the pickup and drop-off popups. Once this list is
	 * non-empty, commonUpCarAddr reuses it and sends no new request.
	 */
	private List<UpLocationModel> list_upcarAddr=new ArrayList<UpLocationModel>();
	/**
	 * Drivers shown in gv_driver. Their ids are joined for submission and their names are listed
	 * in the summary dialog.
	 */
	private List<DriverModel> list_selectedDriver=new ArrayList<DriverModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_apply_to_xuanchengzhifa);

		// Must run first, because every later step reads the view fields it fills.
		initView();
		// Also reads the intent extras, so str_titlename and str_sn are set before initTitle and
		// updateOrder use them.
		initData();
		initEvent();
		registerReceiver();// 注册广播接收者
		// The request is asynchronous. Its callback only resets the department to the sentinel
		// when str_selectDepartment is still empty, so a department copied from a loaded order is
		// kept.
		initDepartmentSpinner();
		initUseCarReasonView();// 初始化用车原因控件
		initUpCarAddrPopupWindow();// 初始化上车地点
		// Defaults the unit to the first entry of strs_timeLevel; a loaded order overrides this in
		// setTimeLongTimeLevel.
		setDateTimeLevelSpinner();// 设置用车时间单位
		initTitle();
		// Runs last so that data from a loaded order overwrites the defaults set by the steps
		// above.
		updateOrder();
	}

	/**
	 * Installs a custom action-bar layout with a back button that finishes the activity. The title
	 * is the "titlename" extra, or the applycar string when that extra is missing or empty.
	 */
	private void initTitle() {
		ActionBar actionBar = this.getActionBar();
		actionBar.setCustomView(R.layout.action_bar_back_title);
		TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
		if (TextUtils.isEmpty(str_titlename)) {
			tv_title.setText(getResources().getString(R.string.applycar));
		} else {
			tv_title.setText(str_titlename);
		}

		tv_title.setEllipsize(TruncateAt.END);
		Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);

		tv_title.setFocusable(true);

		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Showing only the custom view hides the default title and home affordance, so the layout
		// above is the whole bar.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		Log.e("gac", "initView");
		progreeedeptBar = (ProgressBar) findViewById(R.id.progreeedept);
		progreeepersonBar = (ProgressBar) findViewById(R.id.progreeeperson);
		progreeelocationBar = (ProgressBar) findViewById(R.id.progreeelocation);
		et_usecarreason = (EditText) findViewById(R.id.ed_reason);
		ll_user_car_reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);
		et_phone = (EditText) findViewById(R.id.txt_phone);
		tv_usecartime = (TextView) findViewById(R.id.txt_usecartime);
		tv_department = (TextView) findViewById(R.id.usepersondept);
		et_upcarAddr = (EditText) findViewById(R.id.up_location);
		btn_upcarAddr = (Button) findViewById(R.id.btn_common);
		// The date picker is built here but only shown when the start-time label is clicked; see
		// selectUseCarTime.
		dateSelectView = new DateSelectView(this);
		dateSelectView.delayMinutes = 0;
		tv_timeLevel = (TextView) findViewById(R.id.danwei_time_value);
		ll_findLocation = (LinearLayout) findViewById(R.id.dingweilocationicon);
		rl_selectCarType = (RelativeLayout) findViewById(R.id.selectcartype);
		rl_selectDriver = (RelativeLayout) findViewById(R.id.selectdriver);
		gv_carType = (NoScrollGridView) findViewById(R.id.carTypegridView);
		gv_driver = (NoScrollGridView) findViewById(R.id.drivergridView);
		et_usecarpersonNum = (EditText) findViewById(R.id.txt_personnum);
		et_usecarHowlong = (EditText) findViewById(R.id.txt_usecarlong);
		actv_downcarAddr = (AutoCompleteTextView) findViewById(R.id.down_location);
		et_usecarBeizhu = (EditText) findViewById(R.id.ed_beizhu);
		tv_usecarPerson = (TextView) findViewById(R.id.useperson);
		btn_submit = (Button) findViewById(R.id.submit);
		btn_downcarAddr = (Button) findViewById(R.id.btn_common_down);
		// Kept in the field so that each department change can give this same popup a new adapter
		// and listener in initUseCarPersonByDepartId.
		mSpinerPopWindow = new SpinerPopWindow(this);
	}

	/**
	 * Wires the click targets that the onClick switch handles. The department, person and unit
	 * labels get their own listeners later, and the first two only after their lists have loaded.
	 */
	private void initEvent() {
		tv_usecartime.setOnClickListener(this);
		btn_upcarAddr.setOnClickListener(this);
		ll_findLocation.setOnClickListener(this);
		rl_selectCarType.setOnClickListener(this);
		rl_selectDriver.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_downcarAddr.setOnClickListener(this);
	}

	/**
	 * Reads phone and user id from the "user_info_car" preferences, with "" when a key is absent.
	 * The phone prefills its field, and the id is passed to both pickers.
	 */
	private void initData() {
		strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_provence);
		SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData( this,  "user_info_car");
		str_phone = sharedPreferences.getString("phone", "");
		str_userId = sharedPreferences.getString("id","");
        et_phone.setText(str_phone);
		// setTimeLongTimeLevel indexes entries 0, 1 and 2 of this array, so it must hold at least
		// three units.
		strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
		list_carTypeModels = new ArrayList<>();
		list_selectModels = new ArrayList<>();
		initIntent();
	}
	
	/**
	 * Both extras are optional; a missing bundle leaves str_titlename and str_sn null.
	 */
	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				str_titlename = bundle.getString("titlename");// 名字
				str_sn = bundle.getString("sn");
			}
		}
	}

	/**
	 * Fetches the order when an sn is present. Otherwise it replaces a null sn with "", so later
	 * code sees an empty string rather than null.
	 */
	private void updateOrder() {
		if (!TextUtils.isEmpty(str_sn)) {
			requestOrderData(str_sn);
		} else {
			str_sn = "";
		}
	}

	//sn码获取订单信息
	private void requestOrderData(String sn) {
		Map<String, String> reqParmMap = new HashMap<>();
		reqParmMap.put("sn", sn);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToXuanchengZhifaActivity.this,
				null);
		commAsyncTask.setShowDialog(0);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {

			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				// Any result other than "success" shows the server's message and leaves the form
				// as it is.
				if (!resultMap.get("result").equals("success")) {
					ActivityUtils.toast(ApplyCarToXuanchengZhifaActivity.this, resultMap.get("message").toString());
				} else {
					String reqResultStr = resultMap.get("model").toString();
					String apply = StringUtils.transJsonToMap(reqResultStr).get("apply").toString();
					Gson gson = new Gson();
					UpdateOrderBean bean = gson.fromJson(apply.toString(), UpdateOrderBean.class);
					if (bean != null) {
						Log.e("gac", "" + bean.getDownplace());
						setOrderData(bean);
					}
				}
			}
		});
		commAsyncTask.execute(Constant.UPDATE_SN_URL, reqParmMap);
	}

	/**
	 * Each non-empty field of the order is written both to its widget and, where one exists, to
	 * the backing string that submit and submitDialog read. Empty fields keep the defaults already
	 * on screen.
	 */
	private void setOrderData(UpdateOrderBean bean) {
		//订单号
		str_sn = bean.getSn();
		//用车时长的单位
		if (!TextUtils.isEmpty(bean.getLevel())) {
			
		}
		//审批权限
		if (!TextUtils.isEmpty(bean.getScope())) {
			
		}
		
		//部门信息
		if (bean.getDept()!=null) {
			// Setting both name and id means submit's department check passes without the user
			// opening the dropdown.
			String deptName = bean.getDept().getDeptname();//部门名字
			if (!TextUtils.isEmpty(deptName)) {
				str_selectDepartment = deptName;
				tv_department.setText(deptName);
			}
			
			String deptId = bean.getDept().getId();//部门id
			if (!TextUtils.isEmpty(deptId)) {
				str_selectDepartmentId = deptId;
			}
		}
		
		String usecarperson = bean.getUseperson();//用车人名字
		// Assigned even when null, unlike the name below, which is only copied when non-empty.
		str_useCarPersionId = bean.getAddUserId();
		if (!TextUtils.isEmpty(usecarperson)) {
			str_usecarPersonName = usecarperson;
			tv_usecarPerson.setText(usecarperson);
		}
		
		// Overwrites the phone prefilled from preferences with the phone stored on the order.
		String usepersonphone = bean.getUsepersonphone();//用车人电话
		if (!TextUtils.isEmpty(usepersonphone)) {
			et_phone.setText(usepersonphone);
			str_phone = usepersonphone;
		}
		
		// Also shown in tv_usecartime, because submit re-reads the start time from that label
		// rather than from this string.
		String startusetime = bean.getStartusetime();//开始用车时间
		if (!TextUtils.isEmpty(startusetime)) {
			str_timeSelected = startusetime;
			tv_usecartime.setText(startusetime);
		}
		
		String renshu = bean.getRenshu();//用车人数
		if (!TextUtils.isEmpty(renshu)) {
			et_usecarpersonNum.setText(renshu);
		}
		
		// This sets both the unit label and str_timeLevelSelect from the loaded duration.
		setTimeLongTimeLevel(bean);
		
		String upplace = bean.getUpplace();//上车地点
		if (!TextUtils.isEmpty(upplace)) {
			et_upcarAddr.setText(upplace);
		}
		
		
		String downplace = bean.getDownplace();//下车地点
		if (!TextUtils.isEmpty(downplace)) {
			actv_downcarAddr.setText(downplace);
		}
		
		String reason = bean.getReason();//用车事由
		if (!TextUtils.isEmpty(reason)) {
			et_usecarreason.setText(reason);
		}
		
		String beizhu = bean.getBeizu();//备注
		if (!TextUtils.isEmpty(beizhu)) {
			et_usecarBeizhu.setText(beizhu);
		}
		
		//已选司机
		setSelectDirver(bean);
		
		//已选车型或车辆
		setSelecCarOrCarType(bean);

	}
	
	//用车时长
	private void setTimeLongTimeLevel(UpdateOrderBean bean) {
		// "days" is a number followed by a unit text. The code checks for unit 0, then unit 2, and
		// falls back to unit 1. For days equal to "3" followed by strs_timeLevel[2], the unit
		// label becomes entry 2, indexOf returns 1, and "3" goes into the duration field. If no
		// unit matches, the label becomes entry 1; indexOf then returns -1 and the duration field
		// is left unchanged.
		String days = bean.getDays();
		if (!TextUtils.isEmpty(days)) {
			
			String timelevel;
			if (days.endsWith(strs_timeLevel[0])) {
				timelevel = strs_timeLevel[0];
			} else if(days.endsWith(strs_timeLevel[2])){
				timelevel = strs_timeLevel[2];
			}else {
				timelevel = strs_timeLevel[1];
			}
			
			String howlongtime = null;
			if (!TextUtils.isEmpty(timelevel)) {
				tv_timeLevel.setText(timelevel);
				str_timeLevelSelect = timelevel;
				// indexOf finds the first occurrence, so everything before the unit's first
				// appearance is taken as the duration.
				int index = days.indexOf(timelevel);
				if (index >= 0) {
					howlongtime = days.substring(0, index);
				}
			}
			
			if (!TextUtils.isEmpty(howlongtime)) {
				et_usecarHowlong.setText(howlongtime);
			}
		}
	}

	/**
	 * Prefers "selectcartype" over "selectcar". Entries are separated by "," and fields by "|". A
	 * type entry is id|typename|img|count, for example "12|Van|v.png|2" becomes id 12 with a count
	 * of 2. A car entry uses field 0 as the id, field 2 as carno and field 3 as img. An entry with
	 * too few fields, or a non-numeric count, makes the loop throw.
	 */
	public void setSelecCarOrCarType(UpdateOrderBean bean) {
		List<CarTypeModel> carTypeModelList = new ArrayList<CarTypeModel>();
		String cartype = bean.getSelectcartype();
		Log.e("gac", "cartype:" + cartype);
		if (!TextUtils.isEmpty(cartype)) {
			String[] cartypeArray = cartype.split(",");
			String[] cartypeParams;
			for (int i = 0; i < cartypeArray.length; i++) {
				// String.split takes a regular expression, and a bare "|" is alternation there, so
				// it must be escaped to split on the literal bar.
				cartypeParams = cartypeArray[i].split("\\|");
				CarTypeModel model = new CarTypeModel();
				model.setId(cartypeParams[0]);
				model.setTypename(cartypeParams[1]);
				model.setImg(cartypeParams[2]);
				model.setSelectedCount(Integer.parseInt(cartypeParams[3]));
				carTypeModelList.add(model);
			}
			list_selectModels = carTypeModelList;
			// The adapter's boolean is false for car types and true for individual cars;
			// onActivityResult always passes true.
			CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels, false);
			gv_carType.setAdapter(adater);
		} else {
			String cars = bean.getSelectcar();
			Log.e("gac", "cars:" + cars);
			if (!TextUtils.isEmpty(cars)) {
				String[] cartypeArray = cars.split(",");
				String[] cartypeParams;
				for (int i = 0; i < cartypeArray.length; i++) {
					cartypeParams = cartypeArray[i].split("\\|");
					CarTypeModel model = new CarTypeModel();
					model.setId(cartypeParams[0]);
					// Field 1 of a car entry is skipped; only the id, carno and img are kept.
					model.setCarno(cartypeParams[2]);
					model.setImg(cartypeParams[3]);
					carTypeModelList.add(model);
				}
				list_selectModels = carTypeModelList;
				CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels, true);
				gv_carType.setAdapter(adater);
			}
		}
	}

	/**
	 * Rebuilds the driver list from "selectdriver" entries separated by "," and shaped
	 * id|name|img. This replaces list_selectedDriver; list_selectIds is left untouched.
	 */
	public void setSelectDirver(UpdateOrderBean bean) {
		String dirverstr = bean.getSelectdriver();
		if (!TextUtils.isEmpty(dirverstr)) {
			String[] driverarray = dirverstr.split(",");
			List<DriverModel> driverlist = new ArrayList<>();
			String[] driverparams;
			for (int i = 0; i < driverarray.length; i++) {
				driverparams = driverarray[i].split("\\|");
				DriverModel model = new DriverModel();
				model.setId(driverparams[0]);
				model.setName(driverparams[1]);
				model.setImg(driverparams[2]);
				driverlist.add(model);
			}
			list_selectedDriver = driverlist;
			DriverShowAdapter showAdapter = new DriverShowAdapter(this, list_selectedDriver);
			gv_driver.setAdapter(showAdapter);
		}
	}

	/**
	 * Makes the reason buttons behave like a radio group. The clicked button is disabled, the
	 * previously disabled one is re-enabled, and its text is copied into the reason field, which
	 * the user can still edit.
	 */
	private class UseCarReasonButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			if (tv_selected == null) {
				tv_selected = tv;
			} else {
				tv_selected.setEnabled(true);
			}
			tv_selected = tv;
			tv_selected.setEnabled(false);
			String reason = tv.getText().toString();
			et_usecarreason.setText(reason);
		}
	}

	/**
	 * 初始化用车原因布局，主要是点击用车原因，给用车原因Edittext设值
	 */
	private void initUseCarReasonView() {
		Log.e("gac", "initUserCarReasonView");
		for (int i = 0; i < strs_usecarreason.length; i++) {
			// 加载布局文件
			View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(strs_usecarreason[i]);
			tv.setTag("" + i);
			tv.setOnClickListener(new UseCarReasonButtonClickListener());
			ll_user_car_reasonLayout.addView(view);
		}
	}

	/**
	 * 设置用车时长单位的下拉选择
	 */
	private void setDateTimeLevelSpinner() {
		// Builds the duration-unit dropdown from strs_timeLevel and shows it under tv_timeLevel at
		// the label's width.
		List<String> listType = new ArrayList<>();
		for (int i = 0; i < strs_timeLevel.length; i++) {
			listType.add(strs_timeLevel[i]);
		}
		SpinerAdapter mAdapter = new SpinerAdapter(this, listType);
		mAdapter.refreshData(listType, 0);
		tv_timeLevel.setText(strs_timeLevel[0]);
		str_timeLevelSelect = strs_timeLevel[0];
		// A separate local popup, so it does not disturb the field instance used for people.
		final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				if (pos >= 0 && pos <= listType.size()) {
					String value = listType.get(pos);
					tv_timeLevel.setText(value.toString());
					// The label shows the unit as listed, while the stored value is its
					// lower-cased form; submitDialog appends this stored value to the duration.
					str_timeLevelSelect = value.toLowerCase();
				}
			}
		});

		tv_timeLevel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
				mSpinerPopWindow.showAsDropDown(tv_timeLevel);
			}
		});
	}

	/**
	 * 显示一个日期，时间选择的Dialog
	 */
	private void selectUseCarTime() {
		// Lets SelectTimeReceiver write the next chosen date into the label.
		flag = true;
		dateSelectView.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 获取服务器上的部门信息列表(四大系列，公车)
	 */
	private void initDepartmentSpinner() {
		// 异步加载部门信息
		HttpPostAsyncTask task = new HttpPostAsyncTask(this, progreeedeptBar);
		task.setShowDialog(1);
		task.setPostCompleteListener(new PostFormCompleteListener() {

			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				if (!resultMap.get("result").equals("success")) {
					ActivityUtils.toast(ApplyCarToXuanchengZhifaActivity.this, resultMap.get("message").toString());
				} else {
					Log.e("gac", "gacgacresultMap:" + resultMap);
					String reqResultStr = resultMap.get("model").toString();
					String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
					TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
					};
					final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
					if (taskPOJOList != null && taskPOJOList.size() != 0) {
						final List<String> mListType = new ArrayList<>();
						for (int i = 0; i < taskPOJOList.size(); i++) {//获取部门名字
							mListType.add(taskPOJOList.get(i).getDeptname());
						}
						SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToXuanchengZhifaActivity.this, mListType);
						mAdapter.refreshData(mListType, 0);
						// Without a department yet, reset to the "-1"/"" sentinel. submit rejects
						// the empty name, and the person lookup skips "-1".
						if (TextUtils.isEmpty(str_selectDepartment)) {
							// Sentinel for "no department": submit rejects the empty name, and the
							// person lookup skips "-1".
							str_selectDepartmentId = "-1";
							str_selectDepartment = "";
						}
						final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarToXuanchengZhifaActivity.this);
						mSpinerPopWindow.setAdatper(mAdapter);
						mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
							@Override
							public void onItemClick(int pos) {
								if (pos >= 0 && pos <= mListType.size()) {
									String value = mListType.get(pos);
									tv_department.setText(value.toString());
									// Picking a department starts a fresh person lookup, and that
									// lookup clears any person chosen under the previous
									// department.
									str_selectDepartment = "" + taskPOJOList.get(pos).getDeptname();
									str_selectDepartmentId = taskPOJOList.get(pos).getId();
									// 根据部门信息，查询服务器上该部门的用车人信息列表
									initUseCarPersonByDepartId(str_selectDepartmentId);
								}
							}
						});

						tv_department.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mSpinerPopWindow.setWidth(tv_department.getWidth());
								mSpinerPopWindow.showAsDropDown(tv_department);
							}
						});
					} else {
						ActivityUtils.toast(ApplyCarToXuanchengZhifaActivity.this, getString(R.string.nodept));
					}
				}
			}
		});

		task.execute(Constant.GET_USER_DEPT_LIST_URL, null);
	}

	/**
	 * 点击常用地址，弹出所有常用的上车地点
	 */
	private void commonUpCarAddr() {
		if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
			popupWindow_upcarAddr.dismiss();
		} else {
			popupWindow_upcarAddr.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (list_upcarAddr != null && list_upcarAddr.size() > 0) {
				CommonAddressAdapter adapter = new CommonAddressAdapter(this, list_upcarAddr);
				lv_upcarAddr.setAdapter(adapter);
			} else {
				excuteCommonUpCarAddr();
			}
		}
	}

	/**
	 * 从服务器获取常用上车地址列表
	 */
	private void excuteCommonUpCarAddr() {
		// 异步加载上车地点列表
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToXuanchengZhifaActivity.this,
				ll_upcarAddrLoading);
		commAsyncTask.setShowDialog(1);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {

			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				if (!resultMap.get("result").equals("success")) {
					ActivityUtils.toast(ApplyCarToXuanchengZhifaActivity.this, resultMap.get("message").toString());
				} else {
					String reqResultStr = resultMap.get("model").toString();
					String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
					TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
					};
					List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
					System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
					if (taskPOJOList != null && taskPOJOList.size() != 0) {
						// Caching here lets later opens of either address popup skip the request.
						list_upcarAddr = taskPOJOList;
						// 显示地点列表
						CommonAddressAdapter adapter = new CommonAddressAdapter(ApplyCarToXuanchengZhifaActivity.this,
								list_upcarAddr);
						lv_upcarAddr.setAdapter(adapter);
					} else {
						dismissCommonUpCarAddrPopWindow();
						showCustomToast(getString(R.string.nouplocation));
					}
				}
			}
		});
		commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
	}

	/**
	 * 消失上车地址弹出框
	 */
	private void dismissCommonUpCarAddrPopWindow() {
		if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
			popupWindow_upcarAddr.dismiss();
		}
	}

	/**
	 *  初始化上车地点列表PopupWindow
	 */
	private void initUpCarAddrPopupWindow() {
		view_upcarAddr = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
		popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(0x7f000000);
		popupWindow_upcarAddr.setBackgroundDrawable(dw);

		popupWindow_upcarAddr.setOutsideTouchable(true);
		popupWindow_upcarAddr.setFocusable(true);
		popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);
		rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
		ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
		lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);
		// The listener set on the next line replaces this one, so tapping the overlay layout only
		// dismisses the popup.
		rl_upcarAddr.setOnClickListener(this);// 覆盖低层覆盖View
		rl_upcarAddr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
					popupWindow_upcarAddr.dismiss();
				}
			}
		});

		// Uses isDownAddr, set by onClick before the popup opened, to decide whether the chosen
		// address fills the drop-off or the pickup field.
		lv_upcarAddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				UpLocationModel modle = list_upcarAddr.get(which);
				if (modle != null) {
					if (isDownAddr) {
						actv_downcarAddr.setText(modle.getAddress());
						popupWindow_upcarAddr.dismiss();
					}else {
						et_upcarAddr.setText(modle.getAddress());
						popupWindow_upcarAddr.dismiss();
					}
				}
			}
		});
	}

	/**
	 * True while the shared address popup is serving the drop-off field, false for pickup; each
	 * button click sets it before opening the popup.
	 */
	private boolean isDownAddr = false;
	
	/**
	 * 根据部门Id，初始化各个部门联系人信息
	 * 
	 * @param id
	 */
	private void initUseCarPersonByDepartId(String id) {
		if (!TextUtils.isEmpty(id) && !"-1".equals(id)) {
			Map<String, String> reqParmMap = new HashMap<>();
			reqParmMap.put("deptid", "" + id);
			HttpPostAsyncTask task = new HttpPostAsyncTask(ApplyCarToXuanchengZhifaActivity.this,
					progreeepersonBar);
			task.setShowDialog(1);
			task.setPostCompleteListener(new PostFormCompleteListener() {
				@Override
				public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
					// The person fields are cleared and an empty adapter installed before the
					// result is checked, so a failed or empty lookup never leaves a person from
					// the previous department selected.
					Log.e("gac", "Use car person info resultMap:" + resultMap);
					final List<String> mListType = new ArrayList<>();
					SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToXuanchengZhifaActivity.this, mListType);
					mSpinerPopWindow.setAdatper(mAdapter);
					tv_usecarPerson.setText("");
					str_useCarPersionId = "-1";
					str_usecarPersonName = "";
					str_phone = "";
					if (!resultMap.get("result").equals("success")) {
						ActivityUtils.toast(ApplyCarToXuanchengZhifaActivity.this, resultMap.get("message").toString());
					} else {
						String reqResultStr = resultMap.get("model").toString();
						String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
						TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
						};
						final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
						System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
						if (taskPOJOList != null && taskPOJOList.size() != 0) {
							for (int i = 0; i < taskPOJOList.size(); i++) {
								mListType.add(taskPOJOList.get(i).getRealname());
							}
							// Person names are kept in the same order as taskPOJOList, so a
							// dropdown position picks the matching id and phone.
							mAdapter.refreshData(mListType, 0);
							str_useCarPersionId = "-1";
							str_usecarPersonName = "";
							str_phone = "";
							tv_usecarPerson.setText("");
							tv_usecarPerson.setHint(R.string.selectusecarperson);
							mSpinerPopWindow.setAdatper(mAdapter);
							mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
								@Override
								public void onItemClick(int pos) {
									if (pos >= 0 && pos <= mListType.size()) {
										String value = mListType.get(pos);
										tv_usecarPerson.setText(value.toString());
										str_usecarPersonName = "" + taskPOJOList.get(pos).getRealname();
										str_useCarPersionId = taskPOJOList.get(pos).getId();
										// Choosing a person replaces the phone field with that
										// person's phone.
										str_phone = taskPOJOList.get(pos).getPhone();
										et_phone.setText(str_phone);
									}
								}
							});

							tv_usecarPerson.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									mSpinerPopWindow.setWidth(tv_usecarPerson.getWidth());
									mSpinerPopWindow.showAsDropDown(tv_usecarPerson);
								}
							});
						} else {
							ActivityUtils.toast(ApplyCarToXuanchengZhifaActivity.this, getString(R.string.noperson));
						}
					}
				}
			});
			task.execute(Constant.GET_USERINFOR_URL, reqParmMap);
		} else {
			ActivityUtils.toast(ApplyCarToXuanchengZhifaActivity.this, getString(R.string.noperson));
		}
	}

	/**
	 * 当前定位，循环直到获取到定位数据为止
	 */
	private void findLocatoin() {
		bdLoacationsingle = new BDLoacationsingle(getApplicationContext());
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				String location = null;
				// Polls on the background thread, pausing between calls, until getCity returns
				// non-null or the activity is finishing.
				while (location == null) {
					location = bdLoacationsingle.getCity();
					if (location == null) {
						if (isFinishing()) {
							location = "error";
						} else {
							SystemClock.sleep(500);
						}
					}
				}
				str_location = location;
				return str_location;
			}

			@Override
			protected void onPreExecute() {
				progreeelocationBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(String result) {
				progreeelocationBar.setVisibility(View.GONE);
				if (isFinishing()) {
					return;
				}
				if (result.equals("error")) {
					showCustomToast(getString(R.string.currentloactionfailed));
				} else {
					et_upcarAddr.setText(result);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	/**
	 * 选择司机
	 */
	private void selectDriver() {
		String carids = "";
		if (list_selectModels != null&&list_selectModels.size()==1) {
			String iszhuanche = list_selectModels.get(0).getIszhuanche();
			if (!TextUtils.isEmpty(iszhuanche)&&"1".equals(iszhuanche)) {
				carids = list_selectModels.get(0).getId();
			}
		}
		Intent intent = new Intent(this, MySelectDriverActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
		bundle.putString("userid", str_userId);
		bundle.putString("carids", carids);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	/**
	 * 	选择车型
	 */
	private void selectCarType() {
		Intent selectCarTypeIntent = new Intent(this, MySelectCarSelfActivity.class);
		selectCarTypeIntent.putExtra("carSelect", 0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectModels", (Serializable) list_selectModels);
		bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
		bundle.putString("userid", str_userId);
		selectCarTypeIntent.putExtras(bundle);
		startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && data != null) {
			list_selectedDriver.clear();
			// Replaces the list object with the returned "listDrivers" list, together with the ids
			// to send back to the picker next time.
			list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
			list_selectIds = data.getStringArrayListExtra("selectIds");
			DriverShowAdapter showAdapter = new DriverShowAdapter(this, list_selectedDriver);
			gv_driver.setAdapter(showAdapter);
		} else if (requestCode == REQUEST_CAR_TYPE && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
				list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
				// Always shown in car mode (true), whatever kind of model the picker returned.
				CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, list_selectModels, true);
				gv_carType.setAdapter(adater);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_usecartime:// 用车时间
			selectUseCarTime();
			break;
		case R.id.dingweilocationicon:// 当前定位
			findLocatoin();
			break;
		case R.id.btn_common:// 常用的上车地点
			// The pickup and drop-off buttons open the same popup; this flag tells the item click
			// which field to fill.
			isDownAddr = false;
			commonUpCarAddr();
			break;
		case R.id.btn_common_down:// 常用的下车地点
			isDownAddr = true;
			commonUpCarAddr();
			break;
		case R.id.selectcartype:
			selectCarType();
			break;
		case R.id.selectdriver:
			selectDriver();
			break;
		case R.id.submit:// 提交
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 注册选择日期的广播接收者
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zkml.careasydriverapp.dateselectaction");
		timeReceiver = new SelectTimeReceiver();
		registerReceiver(timeReceiver, filter);
	}

	/**
	 * 注销选择日期的广播接收者
	 */
	private void unregisterReceiver() {
		unregisterReceiver(timeReceiver);
	}
	
	/**
	 * 判断提交数据是否为空
	 */
	private void submit() {
		str_phone = et_phone.getText().toString().trim();
		str_timeSelected = tv_usecartime.getText().toString().trim();
		String renshu = et_usecarpersonNum.getText().toString().trim();
		String shichang = et_usecarHowlong.getText().toString().trim();
		str_location = et_upcarAddr.getText().toString().trim();
		String downlocation = actv_downcarAddr.getText().toString().trim();
		String reason = et_usecarreason.getText().toString().trim();
		String beizhu = et_usecarBeizhu.getText().toString().trim();

		// Driver ids and car ids are joined with "|" for the request; for example, ids 5 and 9
		// give "5|9".
		String driverstr = listToString(list_selectedDriver);
		String cartypestr = carTypeListToString(list_selectModels);
		boolean zflag = iszhuanche(list_selectModels);
		// The "-1"/"" sentinel fails here, because the department name is empty.
		if (TextUtils.isEmpty(str_selectDepartmentId) || TextUtils.isEmpty(str_selectDepartment)) {
			showCustomToast(getString(R.string.deptnotnull));
		} else {
			if (TextUtils.isEmpty(str_usecarPersonName)) {
				showCustomToast(getString(R.string.deptpersonnotnull));
			} else if (TextUtils.isEmpty(str_phone)) {
				showCustomToast(getString(R.string.usephonenotnull));
			} else if (TextUtils.isEmpty(str_timeSelected)) {
				showCustomToast(getString(R.string.usecartimenotnull));
			} else if (TextUtils.isEmpty(shichang)) {
				showCustomToast(getString(R.string.shichangnotnull));
			} else if (TextUtils.isEmpty(str_location)) {
				showCustomToast(getString(R.string.uolocationnull));
			} else if (TextUtils.isEmpty(reason)) {
				showCustomToast(getString(R.string.reasonnull));
			} else if (TextUtils.isEmpty(cartypestr)) {
				showCustomToast(getString(R.string.carnull));
			} else if (zflag && TextUtils.isEmpty(driverstr)) {
				showCustomToast(getString(R.string.selectzhuanchedriver));
			} else {
				submitDialog(str_selectDepartmentId, str_selectDepartment, str_useCarPersionId, str_usecarPersonName,
						str_phone, str_timeSelected, renshu, shichang, str_timeLevelSelect, str_location, downlocation,
						reason, beizhu, cartypestr, driverstr);
			}
		}
	}

	/**
	 * 点击提交，弹出对话框，显示详情，点提交，申请用车
	 * 
	 * @param deptidSelect
	 * @param deptnameSelect
	 * @param personidSelect
	 * @param personnameSelect
	 * @param phoneinputSelect
	 * @param usecarDateSelect
	 * @param renshu
	 * @param shichang
	 * @param dateDanweiSelect
	 * @param uplocationInput
	 * @param downlocation
	 * @param reason
	 * @param beizhu
	 * @param cartypestr
	 * @param driverstr
	 */
	private void submitDialog(final String deptidSelect, final String deptnameSelect, final String personidSelect,
			final String personnameSelect, final String phoneinputSelect, final String usecarDateSelect,
			final String renshu, final String shichang, final String dateDanweiSelect, final String uplocationInput,
			final String downlocation, final String reason, final String beizhu, final String cartypestr,
			final String driverstr) {
		SharedPreferences currentsp = this.getSharedPreferences("currentposition", Context.MODE_PRIVATE);
		String mCurrentTab = currentsp.getString("mCurrentTab", "");
		Log.e("lyyo", "mCurrentTab: " + mCurrentTab);
		View carSelectView = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show, null);// 订单详情对话框
		final Dialog carDialog = ActivityUtils.showDialogByView(this, carSelectView, getString(R.string.orderdetails),
				1.0f, 0.5f);

		LinearLayout showprovince_dialog = (LinearLayout) carSelectView.findViewById(R.id.showprovice);
		showprovince_dialog.setVisibility(View.GONE);
		TextView userdepte_dialog = (TextView) carSelectView.findViewById(R.id.userdepte_dialog);
		TextView userperson_dialog = (TextView) carSelectView.findViewById(R.id.userperson_dialog);
		TextView userpersonphone_dialog = (TextView) carSelectView.findViewById(R.id.userpersonphone_dialog);
		TextView usercartime_dialog = (TextView) carSelectView.findViewById(R.id.usercartime_dialog);
		TextView userpersonnum_dialog = (TextView) carSelectView.findViewById(R.id.userpersonnum_dialog);
		TextView usercarlong_dialog = (TextView) carSelectView.findViewById(R.id.usercarlong_dialog);
		TextView useruplocation_dialog = (TextView) carSelectView.findViewById(R.id.useruplocation_dialog);
		TextView userdowmlocation_dialog = (TextView) carSelectView.findViewById(R.id.userdowmlocation_dialog);
		TextView userreason_dialog = (TextView) carSelectView.findViewById(R.id.userreason_dialog);
		TextView userbeizhu_dialog = (TextView) carSelectView.findViewById(R.id.userbeizhu_dialog);
		TextView userselectcar_dialog = (TextView) carSelectView.findViewById(R.id.userselectcar_dialog);// car
		TextView userselectdriver_dialog = (TextView) carSelectView.findViewById(R.id.userselectdriver_dialog);
		Button submit_dialog = (Button) carSelectView.findViewById(R.id.submit_dialog);
		Button cancel_button = (Button) carSelectView.findViewById(R.id.cancel_button);
		userdepte_dialog.setText(deptnameSelect);
		userperson_dialog.setText(personnameSelect);
		userpersonphone_dialog.setText(phoneinputSelect);
		usercartime_dialog.setText(usecarDateSelect);
		userpersonnum_dialog.setText(renshu);
		usercarlong_dialog.setText(shichang + dateDanweiSelect);
		useruplocation_dialog.setText(uplocationInput);
		userdowmlocation_dialog.setText(downlocation);
		userreason_dialog.setText(reason);
		userbeizhu_dialog.setText(beizhu);
		// The summary lists carno values joined with ",", or the type name for models built from a
		// loaded selectcartype, which never get a carno.
		String cartypenamestr = "";
		if (list_selectModels != null) {
			for (int i = 0; i < list_selectModels.size(); i++) {
				CarTypeModel selModel = list_selectModels.get(i);
				// A model with a carno is listed by its carno; type models built from a loaded
				// order have no carno and fall back to their type name.
				String selName = selModel.getCarno() != null ? selModel.getCarno() : selModel.getTypename();
				if (i == list_selectModels.size() - 1) {
					cartypenamestr = cartypenamestr + selName;
				} else {
					cartypenamestr = cartypenamestr + selName + ",";
				}
			}
		}
		userselectcar_dialog.setText(cartypenamestr);
		String drivernamestr = "";
		if (list_selectedDriver != null) {
			for (int i = 0; i < list_selectedDriver.size(); i++) {
				if (i == list_selectedDriver.size() - 1) {
					drivernamestr = drivernamestr + list_selectedDriver.get(i).getName();
				} else {
					drivernamestr = drivernamestr + list_selectedDriver.get(i).getName() + ",";
				}
			}
		}
		userselectdriver_dialog.setText(drivernamestr);
		submit_dialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				carDialog.dismiss();
				Map<String, String> reqParmMap = new HashMap<>();
				// Keeps "sn" from ever being sent as null.
				if (TextUtils.isEmpty(str_sn)) {
					reqParmMap.put("sn", "");
				}else {
					reqParmMap.put("sn", str_sn);
				}
				// Duration and unit are joined, for example "3" plus the unit text, which is the
				// same shape that setTimeLongTimeLevel parses back when an order is loaded.
				reqParmMap.put("days", shichang + dateDanweiSelect);
				reqParmMap.put("renshu", renshu);
				reqParmMap.put("startusetime", usecarDateSelect);
				reqParmMap.put("upplace", uplocationInput);
				reqParmMap.put("downplace", downlocation);
				reqParmMap.put("reason", reason);
				reqParmMap.put("selectcar", cartypestr);
				reqParmMap.put("selectdriver", driverstr);
				reqParmMap.put("usepersonphone", phoneinputSelect);
				reqParmMap.put("useperson", personnameSelect);
				reqParmMap.put("user", personidSelect);
				reqParmMap.put("beizu", beizhu);
				reqParmMap.put("index", mCurrentTab);
				HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToXuanchengZhifaActivity.this, null);
				commAsyncTask.setShowDialog(0);
				commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {

					@Override
					public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
						if (resultMap != null) {
							String result = (String) resultMap.get("result");
							String message = (String) resultMap.get("message");
							if ("success".equals(result)) {
								Toast.makeText(ApplyCarToXuanchengZhifaActivity.this, message, Toast.LENGTH_SHORT).show();
								finish();
							} else if ("fail".equals(result)) {
								ActivityUtils.toast(ApplyCarToXuanchengZhifaActivity.this, getString(R.string.submitfailed));
							}
						}
					}
				});
				commAsyncTask.execute(Constant.APPLY_IN_CAR_URL, reqParmMap);
			}
		});
		cancel_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				carDialog.dismiss();
			}
		});
	}

	/**
	 * 将司机的id集合转换为字符串
	 * 
	 * @param models
	 * @return
	 */
	private String listToString(List<DriverModel> models) {
		String str = "";
		if (models == null || models.size() == 0) {
			return str;
		} else {
			for (int i = 0; i < models.size(); i++) {
				if (i == models.size() - 1) {
					str += models.get(i).getId();
				} else {
					str = str + models.get(i).getId() + "|";
				}
			}
			return str;
		}
	}

	/**
	 * Same joining as listToString, applied to car or car-type ids; an empty result fails submit's
	 * car check.
	 */
	private String carTypeListToString(List<CarTypeModel> models) {
		String str = "";
		if (models == null || models.size() == 0) {
			return str;
		} else {
			for (int i = 0; i < models.size(); i++) {
				if (i == models.size() - 1) {
					str += models.get(i).getId();
				} else {
					str = str + models.get(i).getId() + "|";
				}
			}
			return str;
		}
	}

	/**
	 * 判断是否为专车
	 * 
	 * @param listItems
	 * @return
	 */
	private boolean iszhuanche(List<CarTypeModel> listItems) {
		boolean flag = false;
		if (listItems == null || listItems.size() == 0) {
			return flag;
		}
		for (CarTypeModel m : listItems) {
			String iszhuanche = m.getIszhuanche();
			if ("1".equals(iszhuanche)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 用车时间选择之后的广播接收者
	 */
	private class SelectTimeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action again even though the receiver's filter holds only this one
			// action.
			if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
				str_timeSelected = intent.getStringExtra("date");
				Log.e("gac", "str_timeSelected:" + str_timeSelected);
				Log.e("gac", "flag:" + flag);
				if (flag) {
					tv_usecartime.setText(str_timeSelected);
				}
			}
		}
	}

}
