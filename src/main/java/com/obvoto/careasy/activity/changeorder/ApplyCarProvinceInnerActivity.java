/*
 * Collects, checks and submits a car-use application for one organisation. The user's stored
 * profile and the launching bundle supply the organisation, user and optional order sn. Network
 * replies fill the department and person lists, decide whether drivers can be picked and, when an
 * sn is given, prefill the form from that order. Picker activities return car and driver choices
 * through onActivityResult, a broadcast receiver supplies the start time, and one shared pop-up
 * list fills either the pick-up or the drop-off address. submit() validates the fields in a fixed
 * order and opens a confirmation dialog whose confirm button posts the form and closes the screen
 * on success; fields such as str_selectDepartmentId, str_useCarPersionId, list_selectModels and
 * zflag are shared state written by these callbacks and read at submit time.
 */
package com.obvoto.careasy.activity.changeorder;

import android.app.ActionBar;
import android.app.Activity;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.obvoto.careasy.activity.applycar.MySelectCarTypePagerActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.adapter.SpinerAdapter;
import com.obvoto.careasy.adapter.SpinerAdapter.IOnItemSelectListener;
import com.obvoto.careasy.adapter.applycar.CarTypeSelectAdapter;
import com.obvoto.careasy.adapter.applycar.CommonAddressAdapter;
import com.obvoto.careasy.adapter.applycar.DriverShowAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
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

@SuppressWarnings("deprecation")
public class ApplyCarProvinceInnerActivity extends BaseActivity implements
		OnClickListener {

	public static String TAG = ApplyCarProvinceInnerActivity.class.getName();

	/**
	 * Request code for the car type picker. The driver picker uses the literal 1, so the two
	 * values must stay different for onActivityResult to tell the replies apart.
	 */
	private final static int REQUEST_CAR_TYPE = 0;

	private Button btn_upcarAddr, btn_common_downcar_addr, btn_submit;
	private AutoCompleteTextView actv_downcarAddr;
	private TextView tv_selected, tv_usecartime,
			tv_department, tv_timeLevel,tv_usecarPerson;

	private PopupWindow popupWindow_upcarAddr, popupWindow_downcarAddr;

	private boolean flag = false;
	/**
	 * Form state written by server callbacks, pickers, the order prefill and submit().
	 * str_selectDepartmentId and str_useCarPersionId hold "-1" once a list has loaded but nothing
	 * is chosen yet.
	 */
	private String str_timeSelected, str_location, str_timeLevelSelect,
			str_selectDepartmentId, str_selectDepartment,str_useCarPersionId,str_usecarPersonName,
			str_phone, str_userId, str_organId, str_organName,str_rentcompany_organId;

	private LinearLayout ll_downcarAddrLoading, ll_upcarAddrLoading,
			ll_user_car_reasonLayout, ll_findLocation;

	private ListView lv_upcarAddr;
	private EditText et_upcarAddr, et_usecarpersonNum, et_usecarReason,
			et_usecarHowlong, et_usecarBeizhu,et_phone;
	private RelativeLayout rl_upcarAddr,
			rl_selectCarType, rl_selectDriver;

	private View view_upcarAddr;

	private NoScrollGridView gv_carType, gv_driver;

	private DateSelectView dateSelectView;// 弹出选择时间类
	private ProgressBar progreeedeptBar;// 部门进度条
	private ProgressBar progreeepersonBar;// 用车人进度条
	private ProgressBar progreeelocationBar;// 当前位置进度条

	private ProgressBar pb_haszhuanche;

	/**
	 * Sent to the car type picker and replaced by what it returns, so the picker can show the same
	 * full list again on the next visit.
	 */
	private List<CarTypeModel> list_carTypeModels;// 车型
	/**
	 * The chosen cars or car types. They are shown in gv_carType, serialised into cartypestr on
	 * submit and listed by name in the confirmation dialog.
	 */
	private List<CarTypeModel> list_selectModels;// 被选中的用来显示车型
	/**
	 * Drivers shown in gv_driver. The driver picker's result or the order prefill replaces this
	 * list, and listToString joins their ids on submit.
	 */
	private List<DriverModel> list_selectedDriver = new ArrayList<DriverModel>();
	/**
	 * Caches the common addresses after the first successful load. The same list serves both the
	 * pick-up and the drop-off field, and isDownAddr decides which one an item fills.
	 */
	private List<UpLocationModel> list_upcarAddr = new ArrayList<UpLocationModel>();
	private List<UpLocationModel> list_downcarAddr = new ArrayList<UpLocationModel>();

	/**
	 * Ids returned by the driver picker, handed back to it on the next visit. It stays null until
	 * the picker has returned once.
	 */
	private List<String> list_selectIds;

	private BDLoacationsingle bdLoacationsingle;

	/**
	 * Set by onClick just before the shared address popup opens, and read by the popup's item
	 * listener.
	 */
	private boolean isDownAddr = false;
	/**
	 * Shared by every person list loaded for a department. The department and time-level spinners
	 * each create their own local popup of the same name instead.
	 */
	SpinerPopWindow mSpinerPopWindow;
	/**
	 * Raw "result" of the HAS_ZHUANCHE request. Only the value "success" lets isShowDriver show
	 * driver selection, and it stays null until the reply arrives.
	 */
	private String str_haszhuanche;
	private String str_centerOrgainId;
	private String str_serverModel;
	private String str_sn;
	/**
	 * Starts as "1". It becomes the picker's returned "flag", or "0" when an edited order carries
	 * cars instead of car types. It is sent as the request's "flag" and chooses how the dialog
	 * lists the cars.
	 */
	private String zflag = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_driver_applycar_other_rent);
		// initData must run first. initTitle needs str_organName, initEvent reads str_phone, and
		// the reason and time-level builders index arrays that only initData loads.
		initData();
		initView();
		initTitle();
		initEvent();
		registerReceiver();
		// initDepartmentSpinner, haszhuanche and updateOrder each start a request, and their
		// replies can arrive in any order. That is why the department reply keeps a department
		// already set by the order prefill.
		initDepartmentSpinner();
		initUseCarReasonView();
		initUpCarAddrPopupWindow();
		setDateTimeLevelSpinner();
		// 指派判断有无专车
		haszhuanche();
		updateOrder();
		Log.e(TAG,TAG);
	}

	// 顶部的actionbar
	private void initTitle() {
		// Swaps in a custom action bar layout. Its title is the applycar string, then the
		// zuozhongkuo string, the organisation name from the bundle and the youzhongkuo string,
		// and its back button only finishes the activity.
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.action_bar_back_title);
		TextView tv_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.actionbar_title);
		tv_title.setText(getResources().getString(R.string.applycar)
				+ getString(R.string.zuozhongkuo) + str_organName
				+ getString(R.string.youzhongkuo));
		Button bt_back = (Button) actionBar.getCustomView().findViewById(
				R.id.btn_title_back);
		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ApplyCarProvinceInnerActivity.this.finish();
			}
		});
		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so just the custom view
		// is drawn.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	private void initView() {
		Log.e("gac", "initView");
		progreeedeptBar = (ProgressBar) findViewById(R.id.progreeedept);
		progreeepersonBar = (ProgressBar) findViewById(R.id.progreeeperson);
		progreeelocationBar = (ProgressBar) findViewById(R.id.progreeelocation);
		et_usecarReason = (EditText) findViewById(R.id.ed_reason);
		ll_user_car_reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);
		et_phone = (EditText) findViewById(R.id.txt_phone);
		 tv_usecartime = (TextView) findViewById(R.id.txt_usecartime);
		 tv_department = (TextView)findViewById(R.id.usepersondept);
		et_upcarAddr = (EditText) findViewById(R.id.up_location);
		btn_upcarAddr = (Button) findViewById(R.id.btn_common);
		btn_common_downcar_addr = (Button) findViewById(R.id.btn_common_down);
		btn_common_downcar_addr.setOnClickListener(this);
		// The time picker is opened by selectUseCarTime. tv_usecartime is updated only by
		// SelectTimeReceiver and by the order prefill.
		dateSelectView = new DateSelectView(this);
		dateSelectView.delayMinutes = 0;
		tv_timeLevel = (TextView) findViewById(R.id.danwei_time_value);
		ll_findLocation = (LinearLayout) findViewById(R.id.dingweilocationicon);
		rl_selectCarType = (RelativeLayout) findViewById(R.id.selectcartype);
		rl_selectDriver = (RelativeLayout) findViewById(R.id.selectdriver);
		// The driver row and grid start hidden. haszhuanche's reply shows them only when the
		// organisation's result is "success".
		rl_selectDriver.setVisibility(View.GONE);
		gv_carType = (NoScrollGridView) findViewById(R.id.carTypegridView);
		gv_driver = (NoScrollGridView) findViewById(R.id.drivergridView);
		gv_driver.setVisibility(View.GONE);
		et_usecarpersonNum = (EditText) findViewById(R.id.txt_personnum);
		et_usecarHowlong = (EditText) findViewById(R.id.txt_usecarlong);
		actv_downcarAddr = (AutoCompleteTextView) findViewById(R.id.down_location);
		et_usecarBeizhu = (EditText) findViewById(R.id.ed_beizhu);
		tv_usecarPerson = (TextView) findViewById(R.id.useperson);
		btn_submit = (Button) findViewById(R.id.submit);
		pb_haszhuanche = (ProgressBar) findViewById(R.id.viewrefresh);
		mSpinerPopWindow = new SpinerPopWindow(this);
	}

	private void initEvent() {
		tv_usecartime.setOnClickListener(this);
		btn_upcarAddr.setOnClickListener(this);
		ll_findLocation.setOnClickListener(this);
		rl_selectCarType.setOnClickListener(this);
		rl_selectDriver.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		// The stored phone is only kept as the field's tag here. The visible phone text comes from
		// a person pick or from the order prefill.
		if(!TextUtils.isEmpty(str_phone)){
			et_phone.setTag(str_phone);
		}
	}

	private void initData() {
		strs_usecarreason = getResources().getStringArray(
				R.array.use_car_reason_provice_inner);
		SharedPreferences sharedPreferences = ActivityUtils
				.selSharedPreferencesData(ApplyCarProvinceInnerActivity.this,
						"user_info_car");
		// Values from the "user_info_car" preferences are defaults. The bundle read below
		// overrides them.
		str_phone = sharedPreferences.getString("phone", "");
		str_userId = sharedPreferences.getString("id", "");
		str_centerOrgainId = sharedPreferences.getString("centerOrganid", "");
		str_organId = sharedPreferences.getString("organid", "");
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// When a bundle exists, its userid replaces the stored one even if the key is
				// absent, and Bundle.getString then yields null. servermodel and centerOrganid
				// instead fall back to the preferences when the bundle value is empty.
				str_userId = bundle.getString("userid");
				str_rentcompany_organId = bundle.getString("rentorganid");
				str_organName = bundle.getString("organname");
				str_serverModel = bundle.getString("servermodel");
				str_centerOrgainId = bundle.getString("centerOrganid");
				str_sn = bundle.getString("sn");
				if(TextUtils.isEmpty(str_serverModel)){
					str_serverModel = sharedPreferences.getString("servermodel", "");
				}
				if(TextUtils.isEmpty(str_centerOrgainId)){
					str_centerOrgainId = sharedPreferences.getString("centerOrganid", "");
				}
				Log.e("gac", "organName:" + str_organName + " userId:" + str_userId
						+ " organid:" + str_rentcompany_organId);
			}
		}
		//初始化时间类型列表
		strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
		list_carTypeModels = new ArrayList<CarTypeModel>();
		list_selectModels = new ArrayList<CarTypeModel>();
	}

	/**
	 * 一键更新订单功能
	 */
	private void updateOrder() {
		// With an sn, the order is fetched and used to prefill the form. Without one, str_sn
		// becomes "", which is the value submitDialog sends as "sn".
		if(!TextUtils.isEmpty(str_sn)){
			requestOrderData(str_sn);
		}else {
			str_sn = "";
		}
	}

	/**
	 * 被更新的订单数据请求
	 * @param str_sn_value
	 */
	private void requestOrderData(String str_sn_value) {
		// Posts the sn to UPDATE_SN_URL. The reply's "model" JSON must contain an "apply" object,
		// which Gson maps onto UpdateOrderBean.
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("sn",str_sn_value);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(
				ApplyCarProvinceInnerActivity.this, null);
		commAsyncTask.setShowDialog(0);
		commAsyncTask
				.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(
							Map<String, Object> resultMap,
							Map<String, String> reqMap) {
						String reqResult = (String) resultMap
								.get("result");
						// Any result other than "success" toasts the server message and leaves the
						// form as it was.
						if (!reqResult.equals("success")) {
							ActivityUtils.toast(
									ApplyCarProvinceInnerActivity.this,
									resultMap.get("message")
											.toString());
						} else {
							String reqResultStr = resultMap.get("model")
									.toString();
							String apply = StringUtils.transJsonToMap(
									reqResultStr).get("apply").toString();
							Gson gson = new Gson();
							UpdateOrderBean bean = gson.fromJson(
									apply.toString(),
									UpdateOrderBean.class);
							if (bean != null) {
								Log.e("gac",String.valueOf(bean.getDownplace()));
								setOrderData(bean);
							}
						}
					}

				});
		commAsyncTask.execute(Constant.UPDATE_SN_URL, reqParmMap);
	}

	/**
	 * 填充被更新的数据
	 * @param bean
	 */
	private void setOrderData(UpdateOrderBean bean) {
		// The sn comes from the returned order, so the later submit names that order.
		str_sn = bean.getSn();
		if(!TextUtils.isEmpty(bean.getLevel())){

		}
		if(!TextUtils.isEmpty(bean.getScope())){

		}
		// The department is both shown and stored. The department-list reply resets the choice
		// only while str_selectDepartment is empty, so this value survives whichever reply comes
		// second.
		if(bean.getDept() != null){

			String deptName = bean.getDept().getDeptname();
			if(!TextUtils.isEmpty(deptName)){
				str_selectDepartment = deptName;
				tv_department.setText(deptName);
			}
			String deptId = bean.getDept().getId();
			if(!TextUtils.isEmpty(deptId)){
				str_selectDepartmentId = deptId;
			}
		}

		String usecarperson = bean.getUseperson();
		// The person id comes from addUserId even when the person's name is empty.
		str_useCarPersionId = bean.getAddUserId();
		if(!TextUtils.isEmpty(usecarperson)){
			str_usecarPersonName = usecarperson;
			tv_usecarPerson.setText(usecarperson);
		}

		// Written to the field as well, because submit() takes the phone from et_phone rather than
		// from str_phone.
		String usepersonphone = bean.getUsepersonphone();
		if(!TextUtils.isEmpty(usepersonphone)){
			et_phone.setText(usepersonphone);
			str_phone = usepersonphone;
		}

		String startusetime = bean.getStartusetime();
		if(!TextUtils.isEmpty(startusetime)){
			str_timeSelected = startusetime;
			tv_usecartime.setText(startusetime);
		}

		String renshu = bean.getRenshu();
		if(!TextUtils.isEmpty(renshu)){
			et_usecarpersonNum.setText(renshu);
		}

		// Splits the stored duration into the number and the unit from strs_timeLevel.
		setTimeLongTimeLevel(bean);

		String upplace = bean.getUpplace();
		if(!TextUtils.isEmpty(upplace)){
			et_upcarAddr.setText(upplace);
		}

		String downplace = bean.getDownplace();
		if(!TextUtils.isEmpty(downplace)){
			actv_downcarAddr.setText(downplace);
		}

		String reason = bean.getReason();
		if(!TextUtils.isEmpty(reason)){
			et_usecarReason.setText(reason);
		}

		String beizhu = bean.getBeizu();
		if(!TextUtils.isEmpty(beizhu)){
			et_usecarBeizhu.setText(beizhu);
		}
		// Drivers are filled before cars. The two are independent, since each builds its own list
		// and adapter.
		setSelectDirver(bean);

		setSelecCarOrCarType(bean);

	}

	/**
	 * 根据车辆类型id设置选中的车型或者车辆
	 * @param bean
	 */
	public void setSelecCarOrCarType(UpdateOrderBean bean){
		// selectcartype is a comma-separated list of "id|typename|img|count" entries. For example,
		// "a|X|p1|2,b|Y|p2|1" gives two models with counts 2 and 1. The pipe is escaped because
		// split takes a regex, and each entry needs four parts for the index reads and parseInt to
		// succeed.
		List<CarTypeModel> carTypeModelList = new ArrayList<>();

		String cartype = bean.getSelectcartype();
		// A non-empty selectcartype wins. selectcar is read only when it is empty, and zflag keeps
		// its current value on this path.
		if(!TextUtils.isEmpty(cartype)){
			String[] cartypeArray = cartype.split(",");
			for(int i =0; i < cartypeArray.length;i++){
				String[] cartypeParams = cartypeArray[i].split("\\|");
				CarTypeModel carTypeModel = new CarTypeModel();
				carTypeModel.setId(cartypeParams[0]);
				carTypeModel.setTypename(cartypeParams[1]);
				carTypeModel.setImg(cartypeParams[2]);
				carTypeModel.setSelectedCount(Integer.parseInt(cartypeParams[3]));
				carTypeModelList.add(carTypeModel);
			}
			list_selectModels = carTypeModelList;
			CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this,
					list_selectModels,false);
			gv_carType.setAdapter(adater);
		}else{
			// A selectcar entry is "id|carno|img" and has no count; each car counts once. The
			// adapter gets true and zflag "0" here, the same mode onActivityResult uses when the
			// picker's flag is not "1".
			String cars = bean.getSelectcar();
			if(!TextUtils.isEmpty(cars)){
				String[] cartypeArray = cars.split(",");
				for(int i =0;i<cartypeArray.length;i++){
					String[] cartypeParams = cartypeArray[i].split("\\|");
					CarTypeModel carTypeModel = new CarTypeModel();
					carTypeModel.setId(cartypeParams[0]);
					carTypeModel.setCarno(cartypeParams[1]);
					carTypeModel.setImg(cartypeParams[2]);
					carTypeModel.setSelectedCount(1);
					carTypeModelList.add(carTypeModel);
				}
				list_selectModels = carTypeModelList;
				zflag = "0";
				CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this,
						list_selectModels,true);
				gv_carType.setAdapter(adater);
			}
		}

	}

	/**
	 * 为用车时长和单位设置值
	 * @param bean
	 */
	private void setTimeLongTimeLevel(UpdateOrderBean bean) {
		// Finds the unit by suffix, checking index 0 first, then index 2, and otherwise assuming
		// index 1. For example, "3" followed by unit 2 gives unit 2 and duration "3". A bare "5"
		// assumes unit 1; indexOf then returns -1, so the whole "5" becomes the duration.
		String days = bean.getDays();
		if(!TextUtils.isEmpty(days)){
			String timelevel = null;
			if(days.endsWith(strs_timeLevel[0])){
				timelevel = strs_timeLevel[0];
			}else if(days.endsWith(strs_timeLevel[2])){
				timelevel = strs_timeLevel[2];
			}else {
				timelevel = strs_timeLevel[1];
			}
			String howlongtime = null;
			if(!TextUtils.isEmpty(timelevel)){
				tv_timeLevel.setText(timelevel);
				str_timeLevelSelect = timelevel;
				// indexOf finds the first occurrence of the unit, and the text before it is taken
				// as the duration.
				int index = days.indexOf(timelevel);
				howlongtime = index >= 0 ? days.substring(0,index) : days;
			}
			if(!TextUtils.isEmpty(howlongtime)){
				et_usecarHowlong.setText(howlongtime);
			}
		}
	}

	/**
	 * 选中司机列表填充
	 * @param bean
	 */
	public void setSelectDirver(UpdateOrderBean bean){
		// selectdriver is a comma-separated list of "id|name|img" entries, which replaces the
		// shown drivers. list_selectIds is not set here, so the driver picker still gets its
		// earlier ids.
		String dirverstr = bean.getSelectdriver();
		if(!TextUtils.isEmpty(dirverstr)){
			String [] driverarray = dirverstr.split(",");
			List<DriverModel> driverlist = new ArrayList<>();
			for(int i = 0 ;i < driverarray.length; i++){
				String[] driverparams = driverarray[i].split("\\|");
				DriverModel model = new DriverModel();
				model.setId(driverparams[0]);
				model.setName(driverparams[1]);
				model.setImg(driverparams[2]);
				driverlist.add(model);
			}
			list_selectedDriver = driverlist;
			DriverShowAdapter showAdapter = new DriverShowAdapter(this,list_selectedDriver);
			gv_driver.setAdapter(showAdapter);
		}
	}

	// 用车事由类型
	private String[] strs_usecarreason;
	// 时间类型
	private String[] strs_timeLevel;

	// 初始化用车事由
	private void initUseCarReasonView() {
		// Adds one button per reason from strs_usecarreason, tagged with its index.
		// UseCarReasonButtonClickListener keeps only the last tapped one disabled and copies its
		// text into the reason field.
		Log.e("gac", "initUserCarReasonView");
		for (int i = 0; i < strs_usecarreason.length; i++) {
			View view = View.inflate(this,
					R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(strs_usecarreason[i]);
			tv.setTag("" + i);
			tv.setOnClickListener(new UseCarReasonButtonClickListener());
			ll_user_car_reasonLayout.addView(view);
		}
	}

	/**
	 * 加载使用时间类型spinner 如：天、周、月
	 */
	private void setDateTimeLevelSpinner() {
		// Unit 0 is shown and stored as the default before the user opens the list. The popup is
		// local and stays reachable only through the click listener below.
		final List<String> listType = new ArrayList<String>();
		for (int i = 0; i < strs_timeLevel.length; i++) {
			listType.add(strs_timeLevel[i]);
		}
		SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarProvinceInnerActivity.this, listType);
		mAdapter.refreshData(listType, 0);

		tv_timeLevel.setText(strs_timeLevel[0]);
		str_timeLevelSelect = strs_timeLevel[0];
		final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarProvinceInnerActivity.this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(new IOnItemSelectListener() {

			@Override
			public void onItemClick(int pos) {
				if (pos >= 0 && pos <= listType.size()) {
					String value = listType.get(pos);
					tv_timeLevel.setText(value.toString());
					// A picked unit is stored lower-cased, while the default and the prefilled
					// unit are stored as they are. submitDialog appends the stored unit to the
					// duration.
					str_timeLevelSelect = value.toLowerCase();
				}
			}
		});
		tv_timeLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
				mSpinerPopWindow.showAsDropDown(tv_timeLevel);
			}
		});

	}

	/**
	 * 选择用车时间
	 */
	private void selectUseCarTime() {
		// Opens the time picker at the bottom of the root layout. The chosen time comes back only
		// through SelectTimeReceiver.
		dateSelectView.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM,
				0, 0);
	}


	/**
	 * 判断是商务还是专车
	 */
	private void haszhuanche() {
		// Posts the user's organid. The reply's "result" decides whether the driver row and grid
		// are shown.
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("organid", str_organId);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(
				ApplyCarProvinceInnerActivity.this, pb_haszhuanche);
		commAsyncTask.setShowDialog(2);
		pb_haszhuanche.setVisibility(View.VISIBLE);
		commAsyncTask
				.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(Map<String, Object> resultMap,
												 Map<String, String> reqMap) {
						pb_haszhuanche.setVisibility(View.GONE);
						// A null result map leaves str_haszhuanche unchanged, and the driver views
						// keep their current visibility.
						if(resultMap!= null){
							str_haszhuanche = (String) resultMap.get("result");
							Log.e(TAG,"haszhuanche:"+str_haszhuanche);
							if(isShowDriver()){
								rl_selectDriver.setVisibility(View.VISIBLE);
								gv_driver.setVisibility(View.VISIBLE);
							}else{
								gv_driver.setVisibility(View.GONE);
								rl_selectDriver.setVisibility(View.GONE);
							}
						}
					}

				});
		commAsyncTask.execute(
				Constant.HAS_ZHUANCHE_URL, reqParmMap);
	}

	/**
	 * 判断司机列表是否显示
	 */
	private boolean isShowDriver() {
		// Returns true only when str_haszhuanche equals "success", and null counts as false. On
		// false it also hides the form's driver row, so calling it from submitDialog affects the
		// form as well as the dialog.
		boolean isFlag = true;
		if("success".equals(str_haszhuanche)){
			isFlag = true;

		}else{
			rl_selectDriver.setVisibility(View.GONE);
			isFlag = false;

		}
		return isFlag;
	}


	/**
	 * 初始化部门信息 spinner
	 */

	private void initDepartmentSpinner() {
		// Loads the user's departments from GET_USER_DEPT_LIST_URL with no parameters. Each item
		// shows its deptname, and picking one stores its name and id and loads that department's
		// people.
		Log.e("gac", "初始化部门信息");
		HttpPostAsyncTask task = new HttpPostAsyncTask(
				ApplyCarProvinceInnerActivity.this, progreeedeptBar);
		task.setShowDialog(1);
		task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap,
										 Map<String, String> reqMap) {
				String reqResult = (String) resultMap.get("result");
				if (!reqResult.equals("success")) {
					ActivityUtils
							.toast(ApplyCarProvinceInnerActivity.this, resultMap.get("message").toString());
				} else {
					Log.e("gac", "gacgacresultMap:" + resultMap);
					String reqResultStr = resultMap.get("model").toString();
					String listStr = StringUtils.transJsonToMap(
							reqResultStr).get("list").toString();
					TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
					};
					final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
					// An empty or unparsable list only toasts nodept. tv_department then gets no
					// click listener, so no department can be picked.
					if (taskPOJOList != null && taskPOJOList.size()!=0) {
						final List<String> mListType = new ArrayList<String>();
						for (int i = 0; i < taskPOJOList.size(); i++) {
							mListType.add(taskPOJOList.get(i).getDeptname());
						}
						SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarProvinceInnerActivity.this, mListType);
						mAdapter.refreshData(mListType, 0);
						// "-1" with an empty name means no department is chosen. submit() rejects
						// this because the name is empty. A department loaded with the order is kept.
						if (TextUtils.isEmpty(str_selectDepartment)) {
							str_selectDepartmentId = "-1";
							str_selectDepartment = "";
						}
						final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarProvinceInnerActivity.this);
						mSpinerPopWindow.setAdatper(mAdapter);
						mSpinerPopWindow.setItemListener(new IOnItemSelectListener() {

							@Override
							public void onItemClick(int pos) {
								if (pos >= 0 && pos <= mListType.size()) {
									String value = mListType.get(pos);
									tv_department.setText(value.toString());
									str_selectDepartment = ""+taskPOJOList.get(pos).getDeptname();
									str_selectDepartmentId = taskPOJOList.get(pos).getId();
									// Picking another department reloads the person list. That
									// reply resets the chosen person whenever the new list is
									// non-empty.
									initUseCarPersonByDepartId(str_selectDepartmentId);
								}
							}
						});
						tv_department.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mSpinerPopWindow.setWidth(tv_department.getWidth());
								mSpinerPopWindow.showAsDropDown(tv_department);
							}
						});
					}else{
						ActivityUtils.toast(ApplyCarProvinceInnerActivity.this,getString(R.string.nodept));
					}

				}
			}
		});

		task.execute(Constant.GET_USER_DEPT_LIST_URL, null);


	}

	/**
	 * 上车地点common icon事件
	 */
	private void commonUpCarAddr() {
		// The button toggles the popup. The cached list is reused once it holds items, and an
		// empty cache, which is also the initial state, triggers a fetch.
		if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
			popupWindow_upcarAddr.dismiss();
		} else {
			popupWindow_upcarAddr.showAtLocation((View) findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if(list_upcarAddr != null && list_upcarAddr.size() > 0){
				CommonAddressAdapter adapter = new CommonAddressAdapter(
						ApplyCarProvinceInnerActivity.this, list_upcarAddr);
				lv_upcarAddr.setAdapter(adapter);
			}else{
				excuteCommonUpCarAddr();
			}

		}
	}

	/**
	 * 过去使用过的上车地址
	 */
	private void excuteCommonUpCarAddr() {
		// Fetches the user's common addresses while ll_upcarAddrLoading shows inside the popup. A
		// successful reply replaces the cache for later openings.
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(
				ApplyCarProvinceInnerActivity.this, ll_upcarAddrLoading);
		commAsyncTask.setShowDialog(1);
		commAsyncTask
				.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(
							Map<String, Object> resultMap,
							Map<String, String> reqMap) {
						String reqResult = (String) resultMap
								.get("result");
						if (!reqResult.equals("success")) {
							ActivityUtils
									.toast(ApplyCarProvinceInnerActivity.this,
											resultMap.get("message")
													.toString());
						} else {
							String reqResultStr = resultMap.get("model")
									.toString();
							String listStr = StringUtils.transJsonToMap(
									reqResultStr).get("list").toString();
							TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
							};
							List<UpLocationModel> taskPOJOList = StringUtils
									.convertMapToList(listStr, typeToken);
							System.out.println("taskPOJOList: "
									+ (taskPOJOList == null ? 0 : taskPOJOList.size()));
							if (taskPOJOList != null && taskPOJOList.size() != 0) {
								list_upcarAddr = taskPOJOList;
								CommonAddressAdapter adapter = new CommonAddressAdapter(
										ApplyCarProvinceInnerActivity.this, list_upcarAddr);
								lv_upcarAddr.setAdapter(adapter);
							}else {
								// With no addresses the popup closes and a toast explains why, so
								// the list is not left empty on screen.
								dismissCommonUpCarAddrPopWindow();
								showCustomToast(getString(R.string.nouplocation));
							}
						}

					}

				});

		commAsyncTask.execute(
				Constant.COMMON_LOCATION_URL, null);
	}

	private void dismissCommonUpCarAddrPopWindow() {
		if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
			popupWindow_upcarAddr.dismiss();
		}
	}

	/**
	 * popwindow 初始化
	 */
	private void initUpCarAddrPopupWindow() {
		view_upcarAddr = LayoutInflater.from(this).inflate(
				R.layout.car_easy_show_commonlocation, null);
		// Full width and content height. Together with the background drawable, outside-touchable
		// and focusable settings, a tap outside the popup or the back key closes it.
		popupWindow_upcarAddr = new PopupWindow(view_upcarAddr,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(0x7f000000);
		popupWindow_upcarAddr.setBackgroundDrawable(dw);
		popupWindow_upcarAddr.setOutsideTouchable(true);
		popupWindow_upcarAddr.setFocusable(true);
		popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);
		rl_upcarAddr = (RelativeLayout) view_upcarAddr
				.findViewById(R.id.pop_layout);
		ll_upcarAddrLoading = (LinearLayout) view_upcarAddr
				.findViewById(R.id.loadingpar);
		lv_upcarAddr = (ListView)view_upcarAddr.findViewById(R.id.uplocationlistView);
		rl_upcarAddr.setOnClickListener(this);
		// This listener replaces the activity set just above, so a tap on the outer layout only
		// closes the popup.
		rl_upcarAddr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow_upcarAddr != null
						&& popupWindow_upcarAddr.isShowing()) {
					popupWindow_upcarAddr.dismiss();
				}
			}
		});
		lv_upcarAddr.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int which, long arg3) {
				// The index maps into list_upcarAddr, the same list the current adapter was built
				// from. The chosen address goes to the drop-off field when isDownAddr is set and
				// to the pick-up field otherwise.
				UpLocationModel modle = list_upcarAddr.get(which);
				if(modle!=null){
					if(isDownAddr){
						actv_downcarAddr.setText(modle.getAddress());
						popupWindow_upcarAddr.dismiss();
					}else{
						et_upcarAddr.setText(modle.getAddress());
						popupWindow_upcarAddr.dismiss();
					}
				}
			}
		});

		
	}

	/**
	 * 用车人信息初始化
	 */
	private void initUseCarPersonByDepartId(String id) {
		// An empty id or the "-1" placeholder sends no request and only toasts noperson.
		if (!TextUtils.isEmpty(id) && !"-1".equals(id)) {

			Map<String, String> reqParmMap = new HashMap<String, String>();
			reqParmMap.put("deptid", id + "");
			HttpPostAsyncTask task = new HttpPostAsyncTask(
					ApplyCarProvinceInnerActivity.this, progreeepersonBar);
			task.setShowDialog(1);
			task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
				@Override
				public void postFormComplete(Map<String, Object> resultMap,
						Map<String, String> reqMap) {
					Log.e("gac", "Use car person info resultMap:" + resultMap);
					String reqResult = (String) resultMap.get("result");
					if (!reqResult.equals("success")) {
						ActivityUtils.toast(ApplyCarProvinceInnerActivity.this,
								resultMap.get("message").toString());
					} else {
						final List<String> mListType = new ArrayList<String>();
						String reqResultStr = resultMap.get("model").toString();
						String listStr = StringUtils.transJsonToMap(
								reqResultStr).get("list").toString();
						TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
						};
						final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(
								listStr, typeToken);
						SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarProvinceInnerActivity.this, mListType);
						System.out.println("taskPOJOList: "
								+ (taskPOJOList == null ? 0 : taskPOJOList.size()));
						if (taskPOJOList != null && taskPOJOList.size() != 0) {
							for (int i = 0; i < taskPOJOList.size(); i++) {
								mListType.add(taskPOJOList.get(i).getRealname());
							}
							mAdapter.refreshData(mListType, 0);
							// A non-empty list clears the previous person and phone, so a person
							// from another department cannot be submitted unnoticed.
							str_useCarPersionId = "-1";
							str_usecarPersonName = "";
							str_phone = "";
							tv_usecarPerson.setText("");
							tv_usecarPerson.setHint(R.string.selectusecarperson);
							// The shared popup gets the new adapter. The click listener on
							// tv_usecarPerson is set again and opens the same popup.
							mSpinerPopWindow.setAdatper(mAdapter);
							mSpinerPopWindow.setItemListener(new IOnItemSelectListener() {

								@Override
								public void onItemClick(int pos) {
									if (pos >= 0 && pos <= mListType.size()) {
										String value = mListType.get(pos);
										tv_usecarPerson.setText(value.toString());
										str_usecarPersonName = ""+ taskPOJOList.get(pos).getRealname();
										str_useCarPersionId = taskPOJOList.get(pos).getId();
										// Picking a person also fills the phone field, which
										// submit() reads.
										str_phone = taskPOJOList.get(pos).getPhone();
										et_phone.setText(str_phone);
									}
								}
							});
							tv_usecarPerson.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mSpinerPopWindow.setWidth(tv_usecarPerson.getWidth());
									mSpinerPopWindow.showAsDropDown(tv_usecarPerson);
								}
							});

						}else {
							// An empty list gives the popup an empty adapter. The listener from an
							// earlier department is kept but now has nothing to choose.
							mSpinerPopWindow.setAdatper(mAdapter);
							tv_usecarPerson.setText("");
							ActivityUtils.toast(
									ApplyCarProvinceInnerActivity.this,
									getString(R.string.noperson));
						}
					}
				}
			});

			task.execute(Constant.GET_USERINFOR_URL, reqParmMap);
		}else{
			ActivityUtils.toast(ApplyCarProvinceInnerActivity.this,
					getString(R.string.noperson));
		}
	}

	// 查找当前位置
	private void findLocatoin() {
		bdLoacationsingle = new BDLoacationsingle(getApplicationContext());
		// The worker polls getCity, pausing between calls, until it returns non-null or the
		// activity is finishing. A value of "error" is treated as a failed fix, and any other
		// value goes into the pick-up field.
		new AsyncTask<String, String, String>() {
			protected String doInBackground(String... params) {
				String location = null;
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
				// Written from the worker thread. submit() overwrites it from the pick-up field
				// anyway.
				str_location = location;
				return str_location;
			};

			protected void onPreExecute() {
				progreeelocationBar.setVisibility(View.VISIBLE);
			};

			protected void onPostExecute(String s) {
				progreeelocationBar.setVisibility(View.GONE);
				// Once the activity is finishing, no view is touched.
				if (isFinishing()) {
					return;
				}
				if (s.equals("error")) {
					
					showCustomToast(getString(R.string.currentloactionfailed));
					
				} else {
					et_upcarAddr.setText(s);
				}
			};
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
		// Unregisters the receiver that onCreate registered, which keeps the two calls paired over
		// the activity's life.
		super.onDestroy();
		unregisterReceiver();
	}

	/**
	 * Opens the driver picker with request code 1. carids holds the id of the only chosen model
	 * when exactly one is selected and its iszhuanche is "1", and is "" otherwise. rentorganid is
	 * always sent empty.
	 */
	private void selectDriver() {
		Intent intent = new Intent(ApplyCarProvinceInnerActivity.this,
				MySelectDriverActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("rentorganid", "");
		String carids = "";
		if(list_selectModels != null&&list_selectModels.size()==1){
			String iszhuanche = list_selectModels.get(0).getIszhuanche();
			if(!TextUtils.isEmpty(iszhuanche)&&"1".equals(iszhuanche)){
				carids = list_selectModels.get(0).getId();
			}
		}
		bundle.putStringArrayList("selectIds",(ArrayList<String>)list_selectIds);
		bundle.putString("userid",str_userId);
		bundle.putString("carids",carids);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	/**
	 * 选择车辆
	 */
	private void selectCarType() {
		// Opens the car type picker. It receives the current selection and the full list so it can
		// restore them, along with the rent company organ id, the user and organ ids and the raw
		// str_haszhuanche value; carsignid is always sent empty.
		Log.e("gac", "centerOrgainId:" + str_centerOrgainId + " organId:"
				+ str_organId+" rentOrganId"+str_rentcompany_organId);
		Intent selectCarTypeIntent = new Intent(
				ApplyCarProvinceInnerActivity.this,
				MySelectCarTypePagerActivity.class);
		selectCarTypeIntent.putExtra("carSelect", 1);
		selectCarTypeIntent.putExtra("orgId", str_rentcompany_organId);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectModels",
				(Serializable) list_selectModels);
		bundle.putSerializable("carTypeModels",
				(Serializable) list_carTypeModels);
		bundle.putString("userid", str_userId);
		bundle.putString("organid", str_organId);
		bundle.putString("haszhuanche", str_haszhuanche);
		String applycartypenameid = "";
		bundle.putString("carsignid", applycartypenameid);
		selectCarTypeIntent.putExtras(bundle);
		startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
	}

	// 获取Activity回调数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent leaves the previous choices in place. The result code is not
		// consulted.
		if (requestCode == 1 && data != null) {
			// The old list is emptied before being replaced by the picker's parcelable list.
			list_selectedDriver.clear();
			list_selectedDriver = data
					.getParcelableArrayListExtra("listDrivers");
			list_selectIds = data.getStringArrayListExtra("selectIds");
			DriverShowAdapter showAdapter = new DriverShowAdapter(
					ApplyCarProvinceInnerActivity.this, list_selectedDriver);
			gv_driver.setAdapter(showAdapter);

		} else if (requestCode == REQUEST_CAR_TYPE && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// A missing "flag" leaves zflag null. That falls through to the car-number adapter
				// below and to the car-number summary in submitDialog.
				zflag = bundle.getString("flag");
				list_selectModels = (List<CarTypeModel>) bundle
						.getSerializable("selectModels");
				list_carTypeModels = (List<CarTypeModel>) bundle
						.getSerializable("carTypeModels");
				if(!TextUtils.isEmpty(zflag)&&"1".equals(zflag)){
					CarTypeSelectAdapter adater = new CarTypeSelectAdapter(
							ApplyCarProvinceInnerActivity.this, list_selectModels,false);
					gv_carType.setAdapter(adater);
				}else{
					CarTypeSelectAdapter adater = new CarTypeSelectAdapter(
							ApplyCarProvinceInnerActivity.this, list_selectModels,true);
					gv_carType.setAdapter(adater);

				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Routes the clicks registered in initView, initEvent and initUpCarAddrPopupWindow. Both
		// address buttons open the same popup after setting isDownAddr.
		switch (v.getId()) {
		case R.id.txt_usecartime:
			selectUseCarTime();
			break;

		case R.id.dingweilocationicon:
			findLocatoin();
			break;

		case R.id.btn_common:
			isDownAddr = false;
			commonUpCarAddr();
			break;
		case R.id.btn_common_down:
			isDownAddr = true;
			commonUpCarAddr();
			break;
		case R.id.selectcartype:
			selectCarType();
			break;
		case R.id.selectdriver:
			selectDriver();
			break;
		case R.id.submit:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Listens for the date-select broadcast from onCreate until onDestroy, so a time chosen while
	 * the activity is paused still reaches the form.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zkml.careasydriverapp.dateselectaction");
		timeReceiver = new SelectTimeReceiver();
		registerReceiver(timeReceiver, filter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(timeReceiver);
	}

	private SelectTimeReceiver timeReceiver;
	
	// 选择时间接收者
	private class SelectTimeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the date-select action is handled, so other broadcasts leave the time
			// unchanged.
			if (intent.getAction().equals(
					"com.zkml.careasydriverapp.dateselectaction")) {
				// Updates both the stored time and the label. submit() reads the label again.
				str_timeSelected = intent.getStringExtra("date");
				Log.e("gac", "str_timeSelected:" + str_timeSelected);
				Log.e("gac", "flag:" + flag);
				tv_usecartime.setText(str_timeSelected);
			}
		}

	}

	// 提交申请
	private void submit() {

		// Every value is read fresh from the views, so edits made after a pick or a prefill are
		// what get sent.
		str_phone = et_phone.getText().toString().trim();
		str_timeSelected = tv_usecartime.getText().toString().trim();
		String renshu = et_usecarpersonNum.getText().toString().trim();
		String shichang = et_usecarHowlong.getText().toString().trim();
		str_location = et_upcarAddr.getText().toString().trim();
		String downlocation = actv_downcarAddr.getText().toString().trim();
		String reason = et_usecarReason.getText().toString().trim();
		String beizhu = et_usecarBeizhu.getText().toString().trim();
		String driverstr = listToString(list_selectedDriver);
		carTypeListToString2(list_selectModels);
		// This local boolean hides the String field zflag for the rest of submit(). It decides the
		// format of cartypestr and whether a driver is required. submitDialog and its request read
		// the field instead, which holds the flag returned by the car type picker, or "0" for the
		// cars of an edited order.
		boolean zflag = iszhuanche(list_selectModels);
		// With a dedicated car chosen, the string is ids joined by "|", such as "a|b". Otherwise
		// it is "id|count" pairs joined by ",", such as "a|2,b|1".
		String cartypestr ;
		if(zflag){
			cartypestr = carTypeListToString(list_selectModels);
		}else{
			cartypestr = carTypeListToString2(list_selectModels);
		}
		// The department is checked first, then each field in order; the first empty one shows its
		// toast and stops the submit. The "-1" placeholder passes the id check, but its empty name
		// fails.
		if (!TextUtils.isEmpty(str_selectDepartmentId) && !TextUtils.isEmpty(str_selectDepartment)) {
			if (TextUtils.isEmpty(str_usecarPersonName)) {
				showCustomToast(getString(R.string.deptpersonnotnull));
			} else if (TextUtils.isEmpty(str_phone)) {
				showCustomToast(getString(R.string.usephonenotnull));
			} else if (TextUtils.isEmpty(str_timeSelected)) {
				
				showCustomToast(getString(R.string.usecartimenotnull));
			} else if (TextUtils.isEmpty(shichang)) {
				showCustomToast(getString(R.string.shichangnotnull));
			}else if (TextUtils.isEmpty(str_location)) {
				showCustomToast(getString(R.string.uolocationnull));
			} else if (TextUtils.isEmpty(reason)) {
				showCustomToast(getString(R.string.reasonnull));
			}
			else if(TextUtils.isEmpty(cartypestr)){
				showCustomToast(getString(R.string.carnull));
			}else if(zflag&&TextUtils.isEmpty(driverstr)){
				showCustomToast(getString(R.string.selectzhuanchedriver));
			}
			else {
				submitDialog(str_selectDepartmentId, str_selectDepartment, str_useCarPersionId,
						str_usecarPersonName, str_phone, str_timeSelected, renshu, shichang,
						str_timeLevelSelect, str_location, downlocation,
						reason, beizhu,cartypestr,driverstr);
			}
		} else {
			showCustomToast(getString(R.string.deptnotnull));
		}
	}

	private void submitDialog(String deptidSelect,String deptnameSelect, final String personidSelect, final String personnameSelect,
			final String phoneinputSelect, final String usecarDateSelect,final String renshu,final String shichang,
			final String dateDanweiSelect,final String uplocationInput, final String downlocation,
			final String reason,final String beizhu, final String str_working,final String str_select_driver) {
		// The index value sent with the request is read from the "currentposition" preferences,
		// with "" when it is absent.
		SharedPreferences currentsp = getSharedPreferences("currentposition",
				Activity.MODE_PRIVATE);
		final String mCurrentTab = currentsp.getString("mCurrentTab", "");
		Log.e("lyyo", "mCurrentTab: "+mCurrentTab);
		View carSelectView = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show, null);
		final Dialog carDialog = ActivityUtils.showDialogByView(
				ApplyCarProvinceInnerActivity.this, carSelectView,
				getString(R.string.orderdetails), 1.0f, 0.5f);
		LinearLayout showprovince_dialog = (LinearLayout)carSelectView.findViewById(R.id.showprovice);
		// The province section of the shared dialog layout is hidden for this form.
		showprovince_dialog.setVisibility(View.GONE);
		RelativeLayout rl_slectdriver_dialog = (RelativeLayout)carSelectView.findViewById(R.id.selectdriver_dialog);
		TextView userdepte_dialog = (TextView)carSelectView.findViewById(R.id.userdepte_dialog);
		TextView userperson_dialog = (TextView)carSelectView.findViewById(R.id.userperson_dialog);
		TextView userpersonphone_dialog = (TextView)carSelectView.findViewById(R.id.userpersonphone_dialog);
		TextView usercartime_dialog = (TextView)carSelectView.findViewById(R.id.usercartime_dialog);
		TextView userpersonnum_dialog = (TextView)carSelectView.findViewById(R.id.userpersonnum_dialog);
		TextView usercarlong_dialog = (TextView)carSelectView.findViewById(R.id.usercarlong_dialog);
		TextView useruplocation_dialog = (TextView)carSelectView.findViewById(R.id.useruplocation_dialog);
		TextView userdowmlocation_dialog = (TextView)carSelectView.findViewById(R.id.userdowmlocation_dialog);
		TextView userreason_dialog = (TextView)carSelectView.findViewById(R.id.userreason_dialog);
		TextView userbeizhu_dialog = (TextView)carSelectView.findViewById(R.id.userbeizhu_dialog);
		TextView userselectcar_dialog = (TextView)carSelectView.findViewById(R.id.userselectcar_dialog);
		TextView userselectdriver_dialog = (TextView)carSelectView.findViewById(R.id.userselectdriver_dialog);
		Button submit_dialog = (Button)carSelectView.findViewById(R.id.submit_dialog);
		Button cancel_button = (Button)carSelectView.findViewById(R.id.cancel_button);
		userdepte_dialog.setText(deptnameSelect);
		userperson_dialog.setText(personnameSelect);
		userpersonphone_dialog.setText(phoneinputSelect);

		 usercartime_dialog.setText(usecarDateSelect);

		userpersonnum_dialog.setText(renshu);
		// Shows the duration followed by its unit, for example "3" and then the unit, which is the
		// same text sent as "days".
		usercarlong_dialog.setText(shichang+dateDanweiSelect);
		useruplocation_dialog.setText(uplocationInput);
		userdowmlocation_dialog.setText(downlocation);
		userreason_dialog.setText(reason);
		userbeizhu_dialog.setText(beizhu);
		String cartypenamestr = "";
		// With an organ id and the field zflag "1", the cars are listed as "typename:count" joined
		// by commas, for example "X:2,Y:1". Every other case lists car numbers joined by commas.
		if(!TextUtils.isEmpty(str_organId)){
			if("1".equals(zflag)){
				if(list_selectModels != null){
					for(int i = 0; i< list_selectModels.size();i++){
						if(i == list_selectModels.size()-1){
							cartypenamestr = cartypenamestr +list_selectModels.get(i).getTypename()+":"+list_selectModels.get(i).getSelectedCount();
						}else{
							cartypenamestr = cartypenamestr +list_selectModels.get(i).getTypename()+":"+list_selectModels.get(i).getSelectedCount()+",";
						}

					}
				}
				 userselectcar_dialog.setText(cartypenamestr);
			}else{
				if(list_selectModels != null){
					for(int i = 0; i< list_selectModels.size();i++){
						if(i == list_selectModels.size()-1){
							cartypenamestr = cartypenamestr +list_selectModels.get(i).getCarno();
						}else{
							cartypenamestr = cartypenamestr +list_selectModels.get(i).getCarno()+",";
						}

					}
				}
				userselectcar_dialog.setText(cartypenamestr);
			}
		}else{
			if(list_selectModels != null){
				for(int i = 0; i< list_selectModels.size();i++){
					if(i == list_selectModels.size()-1){
						cartypenamestr = cartypenamestr +list_selectModels.get(i).getCarno();
					}else{
						cartypenamestr = cartypenamestr +list_selectModels.get(i).getCarno()+",";
					}

				}
			}
			userselectcar_dialog.setText(cartypenamestr);
		}

		userselectcar_dialog.setText(cartypenamestr);
		// Uses the same rule as the form to show or hide the driver line. On false it also hides
		// the form's driver row.
		if(isShowDriver()){
			rl_slectdriver_dialog.setVisibility(View.VISIBLE);
			userselectdriver_dialog.setVisibility(View.VISIBLE);
		}else{
			rl_slectdriver_dialog.setVisibility(View.GONE);
			userselectdriver_dialog.setVisibility(View.GONE);
		}
		String drivernamestr = "";
		if(list_selectedDriver != null){
			for(int i = 0; i< list_selectedDriver.size();i++){
				if(i == list_selectedDriver.size()-1){
					drivernamestr = drivernamestr +list_selectedDriver.get(i).getName();
				}else{
					drivernamestr = drivernamestr +list_selectedDriver.get(i).getName()+",";
				}

			}
		}
		userselectdriver_dialog.setText(drivernamestr);

		/**
		 * 确定申请
		 */
		submit_dialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				carDialog.dismiss();
				Map<String, String> reqParmMap = new HashMap<String, String>();
				if(TextUtils.isEmpty(str_sn)){
					reqParmMap.put("sn","");
				}else {
					reqParmMap.put("sn",str_sn);
				}
				reqParmMap.put("days", shichang+dateDanweiSelect);
				reqParmMap.put("renshu",renshu);
				reqParmMap.put("organid", str_organId);
				reqParmMap.put("startusetime", usecarDateSelect);
				reqParmMap.put("upplace", uplocationInput);
				reqParmMap.put("downplace", downlocation);
				reqParmMap.put("reason", reason);
				reqParmMap.put("selectcartype", str_working);
				reqParmMap.put("selectdriver", str_select_driver);
				reqParmMap.put("usepersonphone", phoneinputSelect);
				reqParmMap.put("useperson", personnameSelect);
				// The String field zflag is sent here, not submit()'s local boolean.
				reqParmMap.put("flag", zflag);
				reqParmMap.put("user", personidSelect);
				reqParmMap.put("beizu",beizhu);
				reqParmMap.put("index",mCurrentTab);
				reqParmMap.put("shenzhimodel", "shenzhi");

				HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(
						ApplyCarProvinceInnerActivity.this, null);
				commAsyncTask.setShowDialog(0);
				commAsyncTask
						.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
							@Override
							public void postFormComplete(
									Map<String, Object> resultMap,
									Map<String, String> reqMap) {
								// "success" toasts the server's message and closes the screen.
								// "fail" toasts submitfailed, and any other result or a null map
								// leaves the activity open with the dialog already closed.
								if (resultMap != null) {
									String result = (String) resultMap.get("result");
									String message = (String) resultMap.get("message");
									if("success".equals(result)){
										Toast.makeText(ApplyCarProvinceInnerActivity.this, message, Toast.LENGTH_SHORT).show();
										ApplyCarProvinceInnerActivity.this.finish();
									}else if("fail".equals(result)){
										ActivityUtils.toast(ApplyCarProvinceInnerActivity.this, getString(R.string.submitfailed));
									}
								}
							}
						});
				commAsyncTask.execute(Constant.APPLY_OUT_CAR_URL,reqParmMap);
			}
		});
		cancel_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				carDialog.dismiss();
			}
		});
	}

	// 司机ids转换成string
	private String listToString(List<DriverModel> selectIds) {
		// Joins the driver ids with "|", for example "d1|d2". A null or empty list gives "".
		String str = "";
		if (selectIds != null && selectIds.size() != 0) {
			for (int i = 0; i < selectIds.size(); i++) {
				if (i == selectIds.size() - 1) {
					str += selectIds.get(i).getId();
				} else {
					str += selectIds.get(i).getId()+ "|";
				}
			}
		}
		return str;
	}

	private String carTypeListToString(
			List<CarTypeModel> selectIds) {
		// Joins the model ids with "|", for example "a|b". A null or empty list gives "", which
		// submit() rejects as no car chosen.
		String str = "";
		if (selectIds != null && selectIds.size() != 0) {
			for (int i = 0; i < selectIds.size(); i++) {
				if(i==selectIds.size()-1){
					str += selectIds.get(i).getId();
				}else{
					str += selectIds.get(i).getId()+"|";
				}

			}
		}
		return str;
	}

	private String carTypeListToString2(
			List<CarTypeModel> selectIds) {
		// Builds "id|count" pairs joined by ",". For example, counts 2 and 1 give "a|2,b|1", and a
		// null or empty list gives "".
		String str = "";
		if (selectIds != null && selectIds.size() != 0) {
			for (int i = 0; i < selectIds.size(); i++) {
				if(i==selectIds.size()-1){
					str += selectIds.get(i).getId()+"|"+selectIds.get(i).getSelectedCount();
				}else{
					str += selectIds.get(i).getId()+"|"+selectIds.get(i).getSelectedCount()+",";
				}

			}
		}
		return str;
	}

	//判断是否有专车
	private boolean iszhuanche(List<CarTypeModel> listItems) {
		// Stops at the first model whose iszhuanche is "1". A null or empty list gives false.
		boolean flag = false;
		if(listItems != null&&listItems.size()!=0){
			for(CarTypeModel m:listItems){
				String iszhuanche = m.getIszhuanche();
				if("1".equals(iszhuanche)){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	private class UseCarReasonButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Re-enables the previously chosen button and disables the tapped one, so only one
			// reason looks selected at a time. Its text replaces the reason field, which stays
			// editable.
			TextView tv = (TextView) v;
			if (tv_selected == null) {
				tv_selected = tv;
			} else {
				tv_selected.setEnabled(true);
			}
			tv_selected = tv;
			tv_selected.setEnabled(false);
			String reason = tv.getText().toString();
			et_usecarReason.setText(reason);

		}
	}

}
