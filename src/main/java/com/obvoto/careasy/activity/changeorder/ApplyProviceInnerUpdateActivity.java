/*
 * Lets the user edit an existing car-use application. onCreate binds the views and loads the
 * string arrays, the stored phone and user id, and the "titlename" and "sn" extras. It then gives
 * each dropdown a default value and starts the department request. When an sn is present, the
 * saved order is fetched and its values overwrite those defaults. While the user edits, dropdown
 * listeners, the date broadcast receiver, the location task, the common-address popup and the car
 * and driver picker results all write into the shared *Select fields, selectModels and
 * selectedDriver. submit reads those fields back, checks them in a fixed order, shows a
 * confirmation dialog and posts the edited order.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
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
 * Each form value lives twice: as the text shown in a view, and in a *Select string field that
 * submit and submitDialog read. Code that sets one of these should usually set the other too.
 */
public class ApplyProviceInnerUpdateActivity extends BaseActivity implements View.OnClickListener {

	//上个页面传送过来的名称
	private String str_titlename;
	/**
	 * Comes from the "sn" extra and is then replaced by the sn inside the loaded order.
	 * updateOrder sets it to "" when absent, so the submit request always sends a non-null "sn".
	 */
	private String str_sn;
	/**
	 * Created in initView and shared by the department list and the person list. Each load in
	 * initDeptSpinner and initDepeUserByidSpinner sets a new adapter and item listener on it. The
	 * level, scope and time-unit dropdowns each build their own local popup instead.
	 */
	SpinerPopWindow mSpinerPopWindow;

	private TextView tasklevel_valueView,usecarspanView,usepersondeptView,
			usepersonView,txt_usecartimeView, danwei_time_valueView;

	//网络进度条
	private ProgressBar progreeedeptBar,progreeepersonBar,progreeelocationBar;

	private LinearLayout loadingparLayout;

	private EditText txt_phoneView,txt_personnumView,txt_usecarlongView,
			up_locationView,ed_reasonView,ed_beizhuView;
	private AutoCompleteTextView down_locationView;
	private Button btn_commonBtn,submitBtn;
	private Button btn_downcarAddr;//常用下车点
	/**
	 * onClick sets this before opening the common-address popup, and the popup's item listener
	 * reads it to choose which field receives the picked address.
	 */
	private boolean isDownAddr = false;//true 为下车地点，false为上车地点

	private LinearLayout ll_user_car_reasonLayout,dingweilocationiconLayout;
	private HorizontalScrollView hs_user_car_reasonView;

	//弹出
	private PopupWindow menuWindow;
	private RelativeLayout showuplocationLayout;
	private ListView uplocationlistView;
	private android.view.View mMenuView;
	private MyBroadcastReciver myBroadCastReceiver;//定义监听对象

	private NoScrollGridView carTypegridView,drivergridView;//用车类型
	private RelativeLayout selectcartypeLayout,selectdriverLayout;

	/**
	 * The car picker is started with 0 and the driver picker with the literal 1; onActivityResult
	 * tells the two results apart by these codes.
	 */
	private static final int REQUEST_CAR_TYPE = 0;
	private DateSelectView dateSelectView;//时间选择view
	private boolean flag = false;

	/**
	 * fanweiSelect holds the scope as an index string into fanweis, so "2" means fanweis[2].
	 * deptidSelect is "-1" while no department is chosen, and dateDanweiSelect is the time unit
	 * appended to the duration number.
	 */
	private String fanweiSelect,
			deptidSelect,dateDanweiSelect,phoneinputSelect,personidSelect,usecarDateSelect;//下拉参数选择
	private String deptnameSelect,personnameSelect,leibieSelect;//下拉参数选择

	/**
	 * Created anew on each tap of the location icon, inside startLoaction.
	 */
	private BDLoacationsingle location;
	/**
	 * Written by the location task once a city is found, and overwritten in submit with the
	 * trimmed text of the pick-up field.
	 */
	private String uplocationInput;

	/**
	 * selectModels holds the cars or car types currently chosen, filled from the loaded order or
	 * from the car picker. carTypeModels is the picker's full list, handed to it and taken back so
	 * the picker can reopen in the same state.
	 */
	private List<CarTypeModel> selectModels,carTypeModels;
	/**
	 * Driver ids returned by the driver picker and handed back to it on the next open. It stays
	 * null until the first driver result arrives.
	 */
	private List<String> selectIds;
	private String userid;

	/**
	 * Starts as an empty list in onCreate and is replaced wholesale by the loaded order or by the
	 * driver picker result.
	 */
	private List<DriverModel> selectedDriver;

	/**
	 * Cache of common addresses. Once a non-empty list has been fetched, commonUpLocation reuses
	 * it and makes no new request.
	 */
	private List<UpLocationModel> commonUplocationList = new ArrayList<UpLocationModel>();

	private String[] leibies;
	private String[] fanweis;
	private String[] timedanweis;
	private String[] userCarReasonStrs;
	/**
	 * The reason button that is currently disabled to mark it as chosen; null until the first tap.
	 */
	private TextView tv_selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_driver_applycar_province);
		selectedDriver = new ArrayList<DriverModel>();

		// Must run first, because every later init step writes into the views bound here.
		initView();
		// Loads the arrays and intent extras that the reason buttons, the dropdown defaults and
		// initTitle all read, so it must precede them.
		initData();
		initUseCarReasonView();
		initTaskType();
		initUseCarfanwei();
		// Sends the department request. Its callback keeps a department already set by
		// setOrderData and only falls back to "-1" when none is set.
		initDeptSpinner();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver();
		dateDanweiSpinner();
		initTitle();
		initBottomPopupWindow();
		// Runs last. The order request completes later, and setOrderData then overwrites the
		// defaults set by the init calls above.
		updateOrder();
	}

	private void initView(){
		tasklevel_valueView = (TextView) findViewById(R.id.tasklevel_value);
		usecarspanView = (TextView) findViewById(R.id.usecarspan);
		usepersondeptView = (TextView) findViewById(R.id.usepersondept);
		usepersonView = (TextView) findViewById(R.id.useperson);
		txt_usecartimeView = (TextView) findViewById(R.id.txt_usecartime);
		danwei_time_valueView = (TextView) findViewById(R.id.danwei_time_value);

		progreeedeptBar = (ProgressBar)findViewById(R.id.progreeedept);
		progreeepersonBar = (ProgressBar)findViewById(R.id.progreeeperson);
		progreeelocationBar = (ProgressBar)findViewById(R.id.progreeelocation);

		txt_phoneView = (EditText) findViewById(R.id.txt_phone);
		txt_personnumView = (EditText) findViewById(R.id.txt_personnum);
		txt_usecarlongView = (EditText) findViewById(R.id.txt_usecarlong);
		up_locationView = (EditText) findViewById(R.id.up_location);
		ed_reasonView = (EditText) findViewById(R.id.ed_reason);
		ed_beizhuView = (EditText) findViewById(R.id.ed_beizhu);
		btn_commonBtn = (Button) findViewById(R.id.btn_common);
		submitBtn = (Button) findViewById(R.id.submit);

		down_locationView = (AutoCompleteTextView) findViewById(R.id.down_location);

		hs_user_car_reasonView = (HorizontalScrollView) findViewById(R.id.hs_user_car_reason);
		ll_user_car_reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);

		dingweilocationiconLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);

		//选车
		selectcartypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
		selectdriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
		
		//车类型
		carTypegridView = (NoScrollGridView) findViewById(R.id.carTypegridView);
		drivergridView = (NoScrollGridView) findViewById(R.id.drivergridView);
		
		btn_downcarAddr = (Button) findViewById(R.id.btn_common_down);
		//时间键盘
		dateSelectView = new DateSelectView(this);
		dateSelectView.delayMinutes = 0;
		//设置监听
		btn_downcarAddr.setOnClickListener(this);
		txt_usecartimeView.setOnClickListener(this);
		dingweilocationiconLayout.setOnClickListener(this);
		btn_commonBtn.setOnClickListener(this);
		selectcartypeLayout.setOnClickListener(this);
		selectdriverLayout.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		// Shared popup; it gets its adapter only after the department list loads.
		mSpinerPopWindow = new SpinerPopWindow(this);
	}

	private void initTitle() {
		ActionBar actionBar = getActionBar();

		actionBar.setCustomView(R.layout.action_bar_back_title);
		TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
		// Falls back to the applycar string when no "titlename" extra was passed. This relies on
		// initData having already read the intent.
		if (TextUtils.isEmpty(str_titlename)) {
			tv_title.setText(getResources().getString(R.string.applycar));
		}else{
			tv_title.setText(str_titlename);
		}
		tv_title.setEllipsize(TextUtils.TruncateAt.END);
		Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);

		tv_title.setFocusable(true);

		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the bar shows just
		// the inflated custom view.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

	}

	private void initData(){
		userCarReasonStrs = getResources().getStringArray(R.array.user_car_reasons_provence);
		leibies = getResources().getStringArray(R.array.tasktype_list_apply);
		fanweis = getResources().getStringArray(R.array.usecar_list);
		timedanweis = getResources().getStringArray(R.array.datedanwei);

		// Phone and id are read from the "user_info_car" preferences with "" as the default. The
		// phone prefills the contact field until a loaded order or a person pick replaces it.
		SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(this, "user_info_car");
		phoneinputSelect = sharedPreferences.getString("phone", "");
		userid = sharedPreferences.getString("id", "");
		txt_phoneView.setText(phoneinputSelect);

		carTypeModels = new ArrayList<>();
		selectModels = new ArrayList<>();
		initIntent();
	}

	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				str_titlename = bundle.getString("titlename");
				str_sn = bundle.getString("sn");
			}
		}
	}

	/** 更新请求 */
	private void updateOrder() {
		// An empty or null sn skips the request entirely and leaves the form showing only the
		// defaults.
		if (!TextUtils.isEmpty(str_sn)) {
			//sn不为空，则从服务器获取数据
			requestOrderData(str_sn);
		}else {
			str_sn = "";
		}
	}

	/** 根据sn请求相应的订单数据 */
	private void requestOrderData(String sn) {
		Map<String,String> reqParmMap = new HashMap<>();
		reqParmMap.put("sn",sn);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,null);
		commAsyncTask.setShowDialog(0);
		commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				// The reply map carries "result"; anything other than "success" shows the server's
				// "message" as a toast and leaves the form unchanged.
				String result = (String) resultMap.get("result");
				if(!result.equals("success")){
					ActivityUtils.toast(ApplyProviceInnerUpdateActivity.this, resultMap.get("message").toString());
				}else{
					// "model" holds JSON whose "apply" entry is the order. Gson maps it to
					// UpdateOrderBean, and setOrderData applies it to the form.
					String reqResultStr = resultMap.get("model").toString();
					Map which = StringUtils.transJsonToMap(reqResultStr);

					String data = which.get("apply").toString();
					Log.e("gac", "applyMap:"+data.toString());
					Gson gson=new Gson();
					UpdateOrderBean bean = gson.fromJson(data.toString(), UpdateOrderBean.class);
					if (bean != null) {
						Log.e("gac", "" + bean.getDownplace());
						setOrderData(bean);
					}
				}
			}
		});
		commAsyncTask.execute(Constant.UPDATE_SN_URL, reqParmMap);
	}

	/** 设置订单数据模型 */
	private void setOrderData(UpdateOrderBean model) {
		//设置sn
		str_sn = model.getSn();
		//用车级别
		if (!TextUtils.isEmpty(model.getLevel())) {
			// Before this, str_sn was replaced with the bean's sn. Each field below is applied
			// only when non-empty, so a blank value in the order keeps the default set by the init
			// methods.
			leibieSelect = model.getLevel();
			tasklevel_valueView.setText(model.getLevel());
		}
		//设置用车范围
		Log.e("gac", "scope:"+model.getScope());
		if (!TextUtils.isEmpty(model.getScope())) {
			// The stored scope is an index, so "1" shows fanweis[1] and fanweiSelect stays "1",
			// matching what the scope dropdown stores.
			fanweiSelect = model.getScope();
			int scope = Integer.parseInt(fanweiSelect);
			usecarspanView.setText(fanweis[scope]);
		}
		//设置使用部门：部门id和部门名称
		if (model.getDept() != null) {
			//部门名称
			String departname = model.getDept().getDeptname();
			if (!TextUtils.isEmpty(departname)) {
				deptnameSelect = departname;
				usepersondeptView.setText(departname);
			}
			//部门id
			String departid = model.getDept().getId();
			// The department id is kept only when non-empty; initDeptSpinner then sees a non-empty
			// deptnameSelect and does not reset the department to "-1".
			if (!TextUtils.isEmpty(departid)) {
				deptidSelect = departid;
			}
		}
		//使用人
		String useperson = model.getUseperson();
		// Assigned without an emptiness check, so personidSelect takes the order's addUserId even
		// when it is empty.
		personidSelect = model.getAddUserId();
		if (!TextUtils.isEmpty(useperson)) {
			personnameSelect = useperson;
			usepersonView.setText(useperson);
		}
		//联系电话
		String phone = model.getUsepersonphone();
		if (!TextUtils.isEmpty(phone)) {
			txt_phoneView.setText(phone);
			phoneinputSelect = phone;
		}
		//用车时间
		String usecartime = model.getStartusetime();
		if (!TextUtils.isEmpty(usecartime)) {
			usecarDateSelect = usecartime;
			txt_usecartimeView.setText(usecartime);
		}
		//乘车人数
		String countnumber = model.getRenshu();
		if (!TextUtils.isEmpty(countnumber)) {
			txt_personnumView.setText(countnumber);
		}
		//时长
		setTimeLongTimeLevel(model);
		//设置上车地点
		String upplace = model.getUpplace();
		// Pick-up and drop-off text are set only in the views. submit reads them back from the
		// views, so no field copy is needed.
		if (!TextUtils.isEmpty(upplace)) {
			up_locationView.setText(upplace);
		}
		//设置下车地点
		String downplace = model.getDownplace();
		if (!TextUtils.isEmpty(downplace)) {
			down_locationView.setText(downplace);
		}
		//设置用车原因
		String reason = model.getReason();
		if (!TextUtils.isEmpty(reason)) {
			ed_reasonView.setText(reason);
		}
		//设置备注
		String beizu = model.getBeizu();
		if (!TextUtils.isEmpty(beizu)) {
			ed_beizhuView.setText(beizu);
		}
		//设置选中司机，以逗号分割出多个司机
		setSelectDirver(model);
		//设置选中车或者车型
		setSelecCarOrCarType(model);
	}

	/** 设置用车时长，赋值UpdateOrderBean时长字符串 */
	private void setTimeLongTimeLevel(UpdateOrderBean model) {
		// The unit is detected from the end of days: timedanweis[0] is tried first, then
		// timedanweis[2], and anything else is treated as timedanweis[1]. For example, "4"
		// followed by the text of timedanweis[2] shows "4" in the duration field and that unit in
		// the unit view.
		String days = model.getDays();
		if (!TextUtils.isEmpty(days)) {
			String timelevel = null;
			String howlongtime = null;
			//根据时长字符串的结尾判断时长单位
			if (days.endsWith(timedanweis[0])) {
				timelevel = timedanweis[0];
			}else if (days.endsWith(timedanweis[2])) {
				timelevel = timedanweis[2];
			}else {
				timelevel = timedanweis[1];
			}

			if (!TextUtils.isEmpty(timelevel)) {
				// The unit text view and dateDanweiSelect both take the loaded unit.
				danwei_time_valueView.setText(timelevel);
				dateDanweiSelect = timelevel;
				// The number is the text before the first occurrence of the unit, or the whole
				// string when days does not contain it.
				int index = days.indexOf(timelevel);
				howlongtime = index >= 0 ? days.substring(0, index) : days;
			}

			// Leaves the duration field as it was when the numeric part is empty, for example when
			// days is just a unit.
			if (!TextUtils.isEmpty(howlongtime)) {
				txt_usecarlongView.setText(howlongtime);
			}
		}
	}

	/** 设置选中车或者车型 */
	public void setSelecCarOrCarType(UpdateOrderBean model) {
		// selectcartype takes precedence, and selectcar is read only when it is empty. When both
		// are empty, selectModels keeps its previous list.
		List<CarTypeModel> listModel = new ArrayList<>();
		String selectcartype = model.getSelectcartype();
		if (!TextUtils.isEmpty(selectcartype)) {
			//存在选中车型
			String[] carDatas = selectcartype.split(",");
			for (int i = 0;i<carDatas.length;i++) {
				String[] carParam = carDatas[i].split("\\|");
				CarTypeModel cartype = new CarTypeModel();
				cartype.setId(carParam[0]);
				cartype.setTypename(carParam[1]);
				cartype.setImg(carParam[2]);
				//当前已选中数量
				cartype.setSelectedCount(Integer.parseInt(carParam[3]));
				listModel.add(cartype);
			}
			selectModels = listModel;

			// false tells the adapter these entries are car types with counts; true is passed for
			// individual cars.
			CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, selectModels,false);
			carTypegridView.setAdapter(adater);
		}else {
			String selectcar = model.getSelectcar();

			if (!TextUtils.isEmpty(selectcar)) {
				// Car entries are id|?|carno|img. The field at index 1 is not read, and the plate
				// number comes from index 2.
				String[] carDatas = selectcar.split(",");
				for (int i = 0;i<carDatas.length;i++) {
					String[] carParam = carDatas[i].split("\\|");
					CarTypeModel cartype = new CarTypeModel();
					cartype.setId(carParam[0]);
					//车牌号码
					cartype.setCarno(carParam[2]);
					cartype.setImg(carParam[3]);
					listModel.add(cartype);
				}
				selectModels = listModel;

				CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, selectModels,true);
				carTypegridView.setAdapter(adater);
			}
		}
	}

	/** 设置选中司机 */
	public void setSelectDirver(UpdateOrderBean model) {
		// Entries are separated by commas and each is id|name|img. For example,
		// "3|Li|a.png,5|Wang|b.png" gives two drivers with ids 3 and 5. selectIds is not filled
		// here, so the driver picker opens without these ids preselected.
		String selectdriverInfo = model.getSelectdriver();
		if (!TextUtils.isEmpty(selectdriverInfo)) {
			String[] drivers = selectdriverInfo.split(",");
			List<DriverModel> listDrivers = new ArrayList<>();
			for (int i = 0; i < drivers.length; i++) {
				String[] driverParam = drivers[i].split("\\|");
				DriverModel driverModel = new DriverModel();
				//司机id
				driverModel.setId(driverParam[0]);
				//司机姓名
				driverModel.setName(driverParam[1]);
				driverModel.setImg(driverParam[2]);
				listDrivers.add(driverModel);
			}
			selectedDriver = listDrivers;
			DriverShowAdapter showAdapter = new DriverShowAdapter(this, selectedDriver);
			drivergridView.setAdapter(showAdapter);
		}
	}

	//初始化用车原因
	private void initUseCarReasonView(){
		// Inflates one button per reason string. All buttons share one listener class, which marks
		// the tapped button and copies its text into the reason field.
		for (int i = 0; i < userCarReasonStrs.length; i++) {
			android.view.View view = android.view.View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(userCarReasonStrs[i]);
			tv.setTag("" + i);
			tv.setOnClickListener(new UseCarReasonButtonClickListener());
			ll_user_car_reasonLayout.addView(view);
		}
	}

	//初始化申请类型
	private void initTaskType(){
		// The default level is the last entry of leibies. On a pick, the view shows the item as
		// listed, while leibieSelect stores it lower-cased.
		final List<String> mListType = new ArrayList<String>();
		for (int i = 0; i < leibies.length; i++) {
			mListType.add(leibies[i]);
		}

		//更新适配器数据并设置默认值
		SpinerAdapter mAdapter = new SpinerAdapter(this,mListType);
		mAdapter.refreshData(mListType, 0);
		tasklevel_valueView.setText(leibies[leibies.length-1]);
		leibieSelect = leibies[leibies.length-1];

		final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				// pos is also used as the index into mListType, which holds the same strings as
				// leibies in the same order.
				if (pos >= 0 && pos <= mListType.size()) {
					String value = mListType.get(pos);
					tasklevel_valueView.setText(value.toString());
					leibieSelect = value.toLowerCase();
				}
			}
		});

		tasklevel_valueView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				mSpinerPopWindow.setWidth(tasklevel_valueView.getWidth());
				mSpinerPopWindow.showAsDropDown(tasklevel_valueView);
			}
		});
	}

	//初始化用车范围
	private void initUseCarfanwei(){
		// The default scope is index 0. A pick stores the position as a string, so choosing the
		// third entry sets fanweiSelect to "2".
		final List<String> mListType = new ArrayList<String>();
		for (int i = 0; i < fanweis.length; i++) {
			mListType.add(fanweis[i]);
		}
		SpinerAdapter mAdapter = new SpinerAdapter(this,mListType);
		mAdapter.refreshData(mListType, 0);
		usecarspanView.setText(fanweis[0]);
		fanweiSelect = "0";

		final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				if (pos >= 0 && pos <= mListType.size()) {
					String value = mListType.get(pos);
					usecarspanView.setText(value.toString());
					//用车范围保存为选中项的序号
					fanweiSelect = ""+pos;
				}
			}
		});

		usecarspanView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				mSpinerPopWindow.setWidth(usecarspanView.getWidth());
				mSpinerPopWindow.showAsDropDown(usecarspanView);
			}
		});
	}

	//初始化部门列表
	private void initDeptSpinner(){
		// The department view gets its click listener only after a successful, non-empty load, so
		// before that tapping it opens nothing.
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,progreeedeptBar);
		commAsyncTask.setShowDialog(1);
		commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				// mListType is built in the same order as taskPOJOList, so a popup position maps
				// to the same index in both lists.
				String result = (String) resultMap.get("result");
				final List<String> mListType = new ArrayList<String>();
				final SpinerAdapter mAdapter = new SpinerAdapter(ApplyProviceInnerUpdateActivity.this,mListType);
				if(!result.equals("success")){
					ActivityUtils.toast(ApplyProviceInnerUpdateActivity.this, resultMap.get("message").toString());
				}else{
					String reqResultStr = resultMap.get("model").toString();
					Map which = StringUtils.transJsonToMap(reqResultStr);

					String data = which.get("list").toString();
					TypeToken<List<SpinnerModel>> reslutList = new TypeToken<List<SpinnerModel>>() {};
					final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(data, reslutList);
					System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
					if(taskPOJOList == null || taskPOJOList.size() == 0){
						ActivityUtils.toast(ApplyProviceInnerUpdateActivity.this, getString(R.string.nodept));
					}else{
						for (int i = 0; i < taskPOJOList.size(); i++) {
							mListType.add(taskPOJOList.get(i).getDeptname());
						}
						mAdapter.refreshData(mListType, 0);
						//设置一个初始值
						if (TextUtils.isEmpty(deptnameSelect)) {
							// "-1" with an empty name marks no department chosen. submit rejects
							// the empty name, and initDepeUserByidSpinner ignores the "-1" id.
							deptidSelect = "-1";
							deptnameSelect = "";
						}
						mSpinerPopWindow.setAdatper(mAdapter);

						mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
							@Override
							public void onItemClick(int pos) {
								// A department pick stores its name and id, then requests that
								// department's people, which refills the shared popup with person
								// names.
								if (pos >= 0 && pos <= mListType.size()) {
									String value = mListType.get(pos);
									usepersondeptView.setText(value.toString());
									deptnameSelect = ""+taskPOJOList.get(pos).getDeptname();
									deptidSelect = taskPOJOList.get(pos).getId();
									//根据部门id，加载对应的人员清单
									initDepeUserByidSpinner(deptidSelect);
								}
							}
						});

						usepersondeptView.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(android.view.View v) {
								mSpinerPopWindow.setWidth(usepersondeptView.getWidth());
								mSpinerPopWindow.showAsDropDown(usepersondeptView);
							}
						});
					}
				}
			}
		});
		commAsyncTask.execute(Constant.GET_USER_DEPT_LIST_URL, null);
	}

	//初始化部门-所属人员列表
	private void initDepeUserByidSpinner(String id){
		// Returns early for an empty id or the "-1" placeholder, so no request is sent until a
		// real department is chosen.
		if (TextUtils.isEmpty(id) || "-1".equals(id)) {
			return;
		}

		Map<String,String> reqParmMap = new HashMap<String,String>();
		reqParmMap.put("deptid",""+id);

		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,progreeepersonBar);
		commAsyncTask.setShowDialog(1);
		commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				// An empty adapter is installed first, so the shared popup shows no stale entries
				// while the new list is parsed.
				final List<String> mListType = new ArrayList<String>();
				final SpinerAdapter mAdapter = new SpinerAdapter(ApplyProviceInnerUpdateActivity.this,mListType);
				mSpinerPopWindow.setAdatper(mAdapter);
				//清空部门显示
				usepersondeptView.setText("");

				// The "result" field is not checked here; the list is read straight from
				// "model"."list".
				String reqResultStr = resultMap.get("model").toString();
				Map which = StringUtils.transJsonToMap(reqResultStr);

				String data = which.get("list").toString();
				TypeToken<List<SpinnerModel>> reslutList = new TypeToken<List<SpinnerModel>>() {};
				final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(data, reslutList);
				System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
				if(taskPOJOList == null || taskPOJOList.size() == 0){
					ActivityUtils.toast(ApplyProviceInnerUpdateActivity.this, getString(R.string.noperson));
				}else{

					// Person names are added in the same order as taskPOJOList, so a popup
					// position indexes both lists.
					for (int i = 0; i < taskPOJOList.size(); i++) {
						mListType.add(taskPOJOList.get(i).getRealname());
					}
					mAdapter.refreshData(mListType, 0);
					//设置一个初始值
					personidSelect = "-1";
					// Loading a new person list clears the chosen person and phone, so submit
					// rejects the form until someone is picked again.
					personnameSelect = "";
					phoneinputSelect = "";
					//重置使用人
					usepersonView.setText("");
					usepersonView.setHint(R.string.selectusecarperson);

					mSpinerPopWindow.setAdatper(mAdapter);

					mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
						@Override
						public void onItemClick(int pos) {
							// A person pick also sets the contact phone from that person's record
							// and writes it into the phone field.
							if (pos >= 0 && pos <= mListType.size()) {
								String value = mListType.get(pos);
								usepersonView.setText(value.toString());
								personnameSelect = ""+taskPOJOList.get(pos).getRealname();
								personidSelect = taskPOJOList.get(pos).getId();
								phoneinputSelect = taskPOJOList.get(pos).getPhone();

								//初始化电话号码
								txt_phoneView.setText(phoneinputSelect);
							}
						}
					});

					usepersonView.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(android.view.View v) {
							mSpinerPopWindow.setWidth(usepersonView.getWidth());
							mSpinerPopWindow.showAsDropDown(usepersonView);
						}
					});
				}
			}
		});
		commAsyncTask.execute(Constant.GET_USERINFOR_URL, reqParmMap);
	}

	//用车时长单位
	public void dateDanweiSpinner(){
		// Defaults to timedanweis[0]. A pick stores the unit lower-cased, and setTimeLongTimeLevel
		// later overwrites this with the unit parsed from a loaded order.
		final List<String> mListType = new ArrayList<String>();
		for (int i = 0; i < timedanweis.length; i++) {
			mListType.add(timedanweis[i]);
		}

		SpinerAdapter mAdapter = new SpinerAdapter(this,mListType);
		mAdapter.refreshData(mListType, 0);
		danwei_time_valueView.setText(timedanweis[0]);
		dateDanweiSelect = timedanweis[0];

		final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);

		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				if (pos >= 0 && pos <= mListType.size()) {
					String value = mListType.get(pos);
					danwei_time_valueView.setText(value.toString());
					dateDanweiSelect = value.toLowerCase();
				}
			}
		});

		danwei_time_valueView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				mSpinerPopWindow.setWidth(danwei_time_valueView.getWidth());
				mSpinerPopWindow.showAsDropDown(danwei_time_valueView);
			}
		});
	}

	//用车日期选择
	private void selectUseCarTime(){
		// Opens the date picker at the bottom of the root layout. The chosen date comes back
		// through MyBroadcastReciver, not as a return value.
		dateSelectView.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
	}

	//注册广播接收日期选择结果
	private void registerReceiver(){
		// Listens for the date picker's broadcast action and must be unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zkml.careasydriverapp.dateselectaction");
		myBroadCastReceiver = new MyBroadcastReciver();
		//注册监听
		registerReceiver(myBroadCastReceiver,filter);
	}
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the date action is handled. The "date" extra becomes usecarDateSelect and is
			// shown in the time field, and submit later reads it back from that field.
			String action = intent.getAction();
			//日期选择完成
			if(action.equals("com.zkml.careasydriverapp.dateselectaction")){
				usecarDateSelect = intent.getStringExtra("date");
				Log.e("lyyo","flag: " + flag);
				txt_usecartimeView.setText(usecarDateSelect);
			}
		}
	}
	//取消注册广播
	private void unregisterReceiver(){
		unregisterReceiver(myBroadCastReceiver);
	}

	/**
	 * Shows the location progress bar, polls getCity on a background thread until it returns
	 * non-null, then hides the bar. A result of "error" shows a failure toast; any other city text
	 * fills the pick-up field.
	 */
	private void startLoaction(){
		location = new BDLoacationsingle(getApplicationContext());
		new AsyncTask<String,String,String>(){

			@Override
			protected String doInBackground(String... params) {
				//等待定位结束
				while(uplocationInput == null){
					// The value is kept in uplocationInput, which the loop condition tests, so the
					// loop ends as soon as a non-null city is read.
					uplocationInput = location.getCity();
				}
				return uplocationInput;
			}

			@Override
			protected void onPreExecute() {
				progreeelocationBar.setVisibility(android.view.View.VISIBLE);
			}

			@Override
			protected void onPostExecute(String s) {
				progreeelocationBar.setVisibility(android.view.View.GONE);
				if(s.equals("error")){
					showCustomToast(getString(R.string.currentloactionfailed));
				}else{
					up_locationView.setText(s);
				}
			}
		}.execute();
	}

	//提交
	private void submit(){
		// Reads every field back from its view, so edits made by typing count as well as dropdown
		// picks.
		leibieSelect = tasklevel_valueView.getText().toString().trim();
		String fanweiname = usecarspanView.getText().toString().trim();
		phoneinputSelect = txt_phoneView.getText().toString().trim();
		usecarDateSelect = txt_usecartimeView.getText().toString().trim();
		String renshu = txt_personnumView.getText().toString().trim();
		String shichang = txt_usecarlongView.getText().toString().trim();
		uplocationInput = up_locationView.getText().toString().trim();
		String downlocation = down_locationView.getText().toString().trim();
		String reason = ed_reasonView.getText().toString().trim();
		String beizhu = ed_beizhuView.getText().toString().trim();

		// Drivers and cars are sent as ids joined by "|", so ids 4 and 9 become "4|9". An empty or
		// null list gives "".
		String driverstr = listToString(selectedDriver);
		String cartypestr = carTypeListToString(selectModels);
		// True when any selected car is marked iszhuanche "1"; only then is a driver required.
		boolean zflag = iszhuanche(selectModels);

		// Checks run in order, and the first failure shows its toast and stops. The passenger
		// count, drop-off place and remark are never checked, so they may be empty.
		if(TextUtils.isEmpty(fanweiSelect) || TextUtils.isEmpty(fanweiname)){
			showCustomToast(getString(R.string.fanweiusenull));
		}else if(TextUtils.isEmpty(deptidSelect) || TextUtils.isEmpty(deptnameSelect)){
			showCustomToast(getString(R.string.deptnotnull));
		}else if(TextUtils.isEmpty(personnameSelect)){
			showCustomToast(getString(R.string.deptpersonnotnull));
		}else if(TextUtils.isEmpty(phoneinputSelect)){
			showCustomToast(getString(R.string.usephonenotnull));
		}else if(TextUtils.isEmpty(usecarDateSelect)){
			showCustomToast(getString(R.string.usecartimenotnull));
		}else if(TextUtils.isEmpty(shichang)){
			showCustomToast(getString(R.string.shichangnotnull));
		}else if(TextUtils.isEmpty(uplocationInput)){
			showCustomToast(getString(R.string.uolocationnull));
		}else if(TextUtils.isEmpty(reason)){
			showCustomToast(getString(R.string.reasonnull));
		}else if(TextUtils.isEmpty(cartypestr)){
			showCustomToast(getString(R.string.carnull));
		}else if(zflag && TextUtils.isEmpty(driverstr)){
			showCustomToast(getString(R.string.selectzhuanchedriver));
		}
		else
		{
			submitDialog(leibieSelect,fanweiSelect,fanweiname,deptidSelect,deptnameSelect,personidSelect,personnameSelect,
					phoneinputSelect,usecarDateSelect,renshu,shichang,dateDanweiSelect,uplocationInput,downlocation,reason,beizhu,cartypestr,driverstr);

		}
	}

	//显示订单详情对话框，确认后提交
	private void submitDialog(String leibieSelect,String fanweiSelect,String fanweiname,String deptidSelect,
							  String deptnameSelect,String personidSelect,String personnameSelect,String phoneinputSelect,String usecarDateSelect,
							  String renshu,String shichang,String dateDanweiSelect,String uplocationInput,String downlocation,String reason,String beizhu,String cartypestr,String driverstr){

		// The "mCurrentTab" value from the "currentposition" preferences is sent as "index" with
		// the order.
		SharedPreferences currentsp = getSharedPreferences("currentposition", MODE_PRIVATE);
		String mCurrentTab = currentsp.getString("mCurrentTab", "");
		Log.e("lyyo","mCurrentTab: " + mCurrentTab);
		android.view.View carSelectView = android.view.View.inflate(this,R.layout.car_easy_driver_applycar_dialog_show, null);

		// The dialog shows every value for confirmation. Nothing is sent until its submit button
		// is pressed.
		final Dialog carDialog  = ActivityUtils.showDialogByView(this, carSelectView, getString(R.string.orderdetails),1.0f,0.5f);

		TextView leveltask_dialog = (TextView) carSelectView.findViewById(R.id.leveltask_dialog);
		TextView usercarspan_dialog = (TextView) carSelectView.findViewById(R.id.usercarspan_dialog);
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
		TextView userselectcar_dialog = (TextView) carSelectView.findViewById(R.id.userselectcar_dialog);
		TextView userselectdriver_dialog = (TextView) carSelectView.findViewById(R.id.userselectdriver_dialog);
		Button submit_dialog = (Button) carSelectView.findViewById(R.id.submit_dialog);
		Button cancel_button = (Button) carSelectView.findViewById(R.id.cancel_button);

		//赋值
		leveltask_dialog.setText(leibieSelect);
		usercarspan_dialog.setText(fanweiname);
		userdepte_dialog.setText(deptnameSelect);
		userperson_dialog.setText(personnameSelect);
		userpersonphone_dialog.setText(phoneinputSelect);
		usercartime_dialog.setText(usecarDateSelect);
		userpersonnum_dialog.setText(renshu);
		// The duration is shown as the number followed by its unit, for example "3" plus the unit
		// text.
		usercarlong_dialog.setText(shichang + dateDanweiSelect);
		useruplocation_dialog.setText(uplocationInput);
		userdowmlocation_dialog.setText(downlocation);
		userreason_dialog.setText(reason);
		userbeizhu_dialog.setText(beizhu);

		// Plate numbers, or the type name for car types, are joined with commas and no trailing
		// comma, so three cars become "A,B,C".
		String cartypenamestr = "";
		if(selectModels != null){
			for (int i = 0; i < selectModels.size(); i++) {
				CarTypeModel selModel = selectModels.get(i);
				String selName = selModel.getCarno() != null ? selModel.getCarno() : selModel.getTypename();
				if(i == selectModels.size()-1){
					cartypenamestr = cartypenamestr + selName;
				}else{
					cartypenamestr = cartypenamestr + selName + ",";
				}
			}
		}
		userselectcar_dialog.setText(cartypenamestr);

		// Driver names are joined the same way, with commas and no trailing comma.
		String drivernamestr = "";
		if(selectedDriver != null){
			for (int i = 0; i < selectedDriver.size(); i++) {
				if(i == selectedDriver.size()-1){
					drivernamestr = drivernamestr + selectedDriver.get(i).getName();
				}else{
					drivernamestr = drivernamestr + selectedDriver.get(i).getName() + ",";
				}
			}
		}

		Log.e("gac", "fanweiselect:"+fanweiSelect);
		userselectdriver_dialog.setText(drivernamestr);

		// Copies for the anonymous listener below. The listener also reads leibieSelect,
		// fanweiSelect and personidSelect directly; here those names are this method's parameters,
		// which shadow the fields.
		final String finalCartypestr = cartypestr;
		final String finalDriverstr = driverstr;
		final String finalPersonnameSelect = personnameSelect;
		final String finalUplocationInput = uplocationInput;
		final String finalUsecarDateSelect = usecarDateSelect;
		final String finalPhoneinputSelect = phoneinputSelect;
		final String finalReason = reason;
		final String finalDateDanweiSelect = dateDanweiSelect;
		final String finalShichang = shichang;
		final String finalDownlocation = downlocation;
		final String finalRenshu = renshu;
		final String finalBeizhu = beizhu;
		submit_dialog.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				carDialog.dismiss();
				Map<String,String> reqParmMap = new HashMap<String,String>();
				// str_sn is read when the button is pressed, so it carries the sn set by
				// setOrderData, or "" when there was none.
				reqParmMap.put("sn", str_sn);
				reqParmMap.put("days",finalShichang + finalDateDanweiSelect);
				reqParmMap.put("renshu",finalRenshu);
				reqParmMap.put("startusetime",finalUsecarDateSelect);
				reqParmMap.put("upplace",finalUplocationInput);
				reqParmMap.put("downplace",finalDownlocation);
				reqParmMap.put("reason",finalReason);
				reqParmMap.put("selectcar",finalCartypestr);
				reqParmMap.put("selectdriver",finalDriverstr);
				//联系方式
				reqParmMap.put("usepersonphone",finalPhoneinputSelect);
				//使用人姓名
				reqParmMap.put("useperson",finalPersonnameSelect);
				//申请类型
				reqParmMap.put("level",leibieSelect);
				//用车范围
				reqParmMap.put("scope",fanweiSelect);
				//申请人id
				reqParmMap.put("user",personidSelect);
				// The "beizu" key spelling matches the name the loaded order uses for its remark.
				reqParmMap.put("beizu",finalBeizhu);
				//底栏栏目的序号
				reqParmMap.put("index",mCurrentTab);

				HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyProviceInnerUpdateActivity.this,null);
				commAsyncTask.setShowDialog(0);
				commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
						// On "success" the server message is toasted and the activity closes.
						// "fail" shows a generic failure toast, and any other result leaves the
						// form open without a message.
						if(resultMap!=null){
							String result = (String) resultMap.get("result");
							String message = (String) resultMap.get("message");
							if("success".equals(result)){
								Toast.makeText(ApplyProviceInnerUpdateActivity.this, message, Toast.LENGTH_SHORT).show();
								finish();
							}else if("fail".equals(result)){
								ActivityUtils.toast(ApplyProviceInnerUpdateActivity.this, getString(R.string.submitfailed));
							}
						}
					}
				});
				commAsyncTask.execute(Constant.APPLY_IN_CAR_URL, reqParmMap);
			}
		});

		cancel_button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				carDialog.dismiss();
			}
		});
	}

	/**
	 * Closes the common-address popup only when it is showing; used when an address load comes
	 * back empty.
	 */
	private void dismissCommonUpCarAddrPopWindow() {
		//如果已经显示
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
	}

	/**
	 * Builds the address popup once. It is full width with a half-transparent black background,
	 * closes on outside touch, and takes focus so its list receives taps.
	 */
	private void initBottomPopupWindow() {
		mMenuView = LayoutInflater.from(this).inflate(
				R.layout.car_easy_show_commonlocation, null);
		menuWindow = new PopupWindow(mMenuView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		menuWindow.setBackgroundDrawable(new ColorDrawable(0x7F000000));
		menuWindow.setOutsideTouchable(true);
		menuWindow.setFocusable(true);
		menuWindow.setAnimationStyle(R.style.AnimBottom);

		showuplocationLayout = (RelativeLayout) mMenuView
				.findViewById(R.id.pop_layout);
		loadingparLayout = (LinearLayout)mMenuView.findViewById(R.id.loadingpar);
		uplocationlistView = (ListView) mMenuView
				.findViewById(R.id.uplocationlistView);

		showuplocationLayout.setOnClickListener(this);

		// Tapping the popup's outer layout closes the popup.
		showuplocationLayout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				if (menuWindow != null && menuWindow.isShowing()) {
					menuWindow.dismiss();
				}
			}
		});

		uplocationlistView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0,
											android.view.View arg1, int which, long arg3) {
						// The row index maps straight into commonUplocationList, which is the list
						// the current adapter was built from. isDownAddr chooses whether the
						// address goes to drop-off or pick-up, and the popup then closes.
						UpLocationModel modle = commonUplocationList.get(which);

						if (modle != null) {
							if (isDownAddr) {
								down_locationView.setText(modle.getAddress());
								menuWindow.dismiss();
							}else {
								up_locationView.setText(modle.getAddress());
								menuWindow.dismiss();
							}

						}
					}
				});
	}

	/**
	 * Toggles the address popup: a second tap closes it. When opening, it uses the cached list if
	 * present, and otherwise fetches the list while the loading layout shows.
	 */
	private void commonUpLocation() {
		//如果已经显示
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		} else {
			menuWindow.showAtLocation((View) findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			if (commonUplocationList != null && commonUplocationList.size() != 0) {
				CommonAddressAdapter adapter = new CommonAddressAdapter(this,
						commonUplocationList);
				uplocationlistView.setAdapter(adapter);
			}else {
				HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,loadingparLayout);
				commAsyncTask.setShowDialog(1);
				commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
						String reqResultStr = resultMap.get("model").toString();
						Map which = StringUtils.transJsonToMap(reqResultStr);

						String data = which.get("list").toString();
						TypeToken<List<UpLocationModel>> reslutList = new TypeToken<List<UpLocationModel>>() {};
						final List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(data, reslutList);
						System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
						// An empty result closes the popup and shows a toast, and the cache stays
						// empty so the next open requests again.
						if(taskPOJOList == null || taskPOJOList.size() == 0){
							dismissCommonUpCarAddrPopWindow();//底栏弹出框关闭
							showCustomToast(getString(R.string.nouplocation));
						}else {
							commonUplocationList = taskPOJOList;
							CommonAddressAdapter adapter = new CommonAddressAdapter(ApplyProviceInnerUpdateActivity.this, commonUplocationList);
							uplocationlistView.setAdapter(adapter);
						}
					}
				});
				commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
			}
		}
	}

	//选择车型
	private void selectCarType(){
		// Passes the current selection, the full list and userid so the picker opens with the same
		// choices. The result returns under REQUEST_CAR_TYPE.
		Intent selectCarTypeIntent = new Intent(this,MySelectCarSelfActivity.class);
		selectCarTypeIntent.putExtra("carSelect",0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectModels", (Serializable) selectModels);
		bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
		bundle.putString("userid",userid);
		selectCarTypeIntent.putExtras(bundle);
		startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
	}

	//选择人
	private void selectDriver(){
		// carids is filled only when exactly one car is selected and it is marked iszhuanche "1";
		// otherwise "" is sent.
		String carids = "";
		if(selectModels != null && selectModels.size() == 1){
			String iszhuanche = selectModels.get(0).getIszhuanche();
			if(!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)){
				carids = selectModels.get(0).getId();
			}
		}

		Intent intent = new Intent(this,MySelectDriverActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("selectIds", (ArrayList<String>) selectIds);
		bundle.putString("userid",userid);
		bundle.putString("carids",carids);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	/**
	 * Results are matched by request code, and a null data Intent is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1 && data != null) {

			selectedDriver.clear();

			// The driver list, and the ids used to preselect drivers on the next open, are both
			// replaced from the picker's result.
			selectedDriver = data.getParcelableArrayListExtra("listDrivers");

			selectIds = data.getStringArrayListExtra("selectIds");

			DriverShowAdapter showAdapter = new DriverShowAdapter(this,selectedDriver);
			drivergridView.setAdapter(showAdapter);

		}else if(requestCode == REQUEST_CAR_TYPE && data != null){
			Bundle bundle = data.getExtras();
			if(bundle != null){
				// Results from the car picker are shown with the adapter's true flag, the same
				// flag used for individual cars.
				selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
				carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
				CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this, selectModels,true);
				carTypegridView.setAdapter(adater);
			}
		}
	}

	/***
	 * 将list转化为String
	 */
	private String listToString(List<DriverModel> selectIds) {
		// Joins driver ids with "|" and no trailing separator; for example ids 2, 7 and 8 give
		// "2|7|8".
		String str = "";
		if (null == selectIds || selectIds.size() == 0) {
			return str;
		}
		for (int i = 0; i < selectIds.size(); i++) {
			if (i == selectIds.size() - 1) {
				str += selectIds.get(i).getId();
			} else {
				str += selectIds.get(i).getId() + "|";
			}
		}
		return str;
	}

	/***
	 * 将list转化为String
	 */
	private String carTypeListToString(List<CarTypeModel> models) {
		// Same joining as listToString, but over car or car-type ids.
		String str = "";
		if (null == models || models.size() == 0) {
			return str;
		}
		for (int i = 0; i < models.size(); i++) {
			if (i == models.size() - 1) {
				str += models.get(i).getId();
			} else {
				str += models.get(i).getId() + "|";
			}
		}
		return str;
	}

	/**
	 * 判断是否有专车
	 * @param listItems
	 * @return
	 */
	private boolean iszhuanche(List<CarTypeModel> listItems) {
		// Returns true at the first model whose iszhuanche is exactly "1". A null or empty list
		// returns false.
		boolean flag = false;
		if (null == listItems || listItems.size() == 0) {
			return flag;
		}
		for(CarTypeModel m:listItems){
			String iszhuanche = m.getIszhuanche();
			if("1".equals(iszhuanche)){
				flag = true;
				break;
			}
		}
		return flag;
	}

    /**
     * Routes taps from the views registered in initView. The two common-address buttons differ
     * only in the isDownAddr value they set before opening the popup.
     */
    @Override
	public void onClick(android.view.View v) {
		int id = v.getId();
		switch (id) {
			case R.id.txt_usecartime:
				selectUseCarTime();
				break;
			case R.id.dingweilocationicon:
				startLoaction();
				break;
			case R.id.btn_common:
				isDownAddr = false;
				commonUpLocation();
				break;
			case R.id.btn_common_down:
				isDownAddr = true;
				commonUpLocation();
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

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Removes the receiver registered in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		//取消注册广播
		unregisterReceiver();
	}

	/**
	 * Keeps exactly one reason button disabled as the chosen one: the previous choice is
	 * re-enabled and the tapped one disabled. A disabled button receives no clicks, so tapping the
	 * current choice again does nothing.
	 */
	private class UseCarReasonButtonClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(android.view.View v) {
			TextView tv = (TextView)v;
			if (tv_selected == null) {
				tv_selected = tv;
			}else {
				tv_selected.setEnabled(true);
			}
			//保存当前选中状态，会改变文本框中内容
			tv_selected = tv;
			tv_selected.setEnabled(false);
			String reason = tv.getText().toString();
			// Copies the reason text into the editable field, where the user may still change it
			// before submitting.
			ed_reasonView.setText(reason);
		}
	}
}
