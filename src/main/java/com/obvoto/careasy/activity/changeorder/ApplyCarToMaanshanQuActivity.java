/*
 * Builds a vehicle request form and submits it, either as a new order or as an edit of an existing
 * one when the launching intent carries an "sn" extra. onCreate looks up the views and reads the
 * signed-in user's phone and id from shared preferences. It then starts the department request
 * and, in edit mode, the order request. Each reply comes back through a PostFormCompleteListener
 * and fills fields the user can still change. A chosen department triggers a second request that
 * fills the user-car-person picker, and two child screens return cars and drivers through
 * onActivityResult into list_selectModels and list_selectedDriver. submit checks the fields in a
 * fixed order and opens a confirmation dialog, and only that dialog's confirm button posts the
 * order.
 */
package com.obvoto.careasy.activity.changeorder;

import android.annotation.SuppressLint;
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
 * 用车申请
 *
 */
public class ApplyCarToMaanshanQuActivity extends BaseActivity implements
		OnClickListener {
	
	private RelativeLayout rl_selectCarType, rl_selectDriver;

	private Context context;

	private String str_centerOrgainId;// 中心单位ID

	private String str_organId;

	private String str_userId;// 登录用户ID

	/**
	 * Replaced wholesale by restored order data or by the driver screen's result; listToString
	 * turns it into the "selectdriver" value at submit.
	 */
	private List<DriverModel> list_selectedDriver = new ArrayList<DriverModel>();// 所有已选择的司机

	/**
	 * Starts empty in initData and is later replaced by the car selection screen's result, which
	 * sends it back to that screen on the next visit.
	 */
	private List<CarTypeModel> list_carTypeModels;// 上个页面传递进来的数据

	/**
	 * The chosen car types or cars; carTypeListToString, iszhuanche and the dialog's car names all
	 * read this list at submit.
	 */
	private List<CarTypeModel> list_selectModels;

	private NoScrollGridView gv_carType, gv_driver;

	/**
	 * Stays false in the shown code; SelectTimeReceiver only logs it.
	 */
	private boolean flag = false;

	private Button btn_upcarAddr, btn_downcarAddr;

	private LinearLayout ll_findLocation;// 定位图标

	private String str_location;

	/**
	 * Filled by SelectTimeReceiver or restored order data, but submit re-reads it from
	 * tv_usecartime before sending.
	 */
	private String str_timeSelected;

	private BDLoacationsingle bdLoacationsingle;// 定位

	private PopupWindow popupWindow_upcarAddr;

	private RelativeLayout rl_upcarAddr; // 常用地点弹窗布局

	private ListView lv_upcarAddr;

	private View view_upcarAddr;// popupwindow里面布局

	private LinearLayout ll_upcarAddrLoading, ll_user_car_reasonLayout;// 进度条

	/**
	 * Cache of common addresses; once a fetch returns a non-empty list, later popup openings reuse
	 * it without a new request.
	 */
	private List<UpLocationModel> list_upcarAddr = new ArrayList<UpLocationModel>();

	/**
	 * Holds the unit label lower-cased; submit appends it to the duration to build the "days"
	 * value.
	 */
	private String str_timeLevelSelect;// 用车时间单位

	/**
	 * "-1" is the placeholder for no department; initUseCarPersonByDepartId refuses that value.
	 */
	private String str_selectDepartmentId;

	private String str_selectDepartment;

	/**
	 * Set to "-1" whenever a new department's people are loaded, until a person is picked.
	 */
	private String str_useCarPersionId;

	private String str_usecarPersonName;

	private String zflag = "1";

	private TextView tv_department;// 使用部门

	private TextView tv_usecartime;

	private TextView tv_usecarPerson;

	private TextView tv_timeLevel;

	private EditText et_upcarAddr;

	private AutoCompleteTextView actv_downcarAddr;

	private DateSelectView dateSelectView;// 时间框

	private String[] strs_usecarreason;

	private String[] strs_timeLevel;

	private EditText et_phone, et_usecarHowlong;

	private EditText et_usecarBeizhu;

	private String str_phone;

	private ProgressBar progreeedeptBar, progreeepersonBar, progreeelocationBar;

	private EditText et_usecarpersonNum;

	private Button btn_submit;

	/**
	 * Driver selection uses the literal request code 1, so onActivityResult tells the two screens
	 * apart by 0 versus 1.
	 */
	private static final int REQUEST_CAR_TYPE = 0;

	private SelectTimeReceiver timeReceiver;// 时间选择接收广播

	/**
	 * The one popup that is shared across calls: each people reply for a department swaps in a new
	 * adapter and listener.
	 */
	SpinerPopWindow mSpinerPopWindow;

	private EditText et_usecarreason;

	private String str_titlename;

	/**
	 * Null until initIntent or updateOrder runs; after updateOrder it is never null, and "" means
	 * a new order.
	 */
	private String str_sn;

	private boolean isDownAddr = false;// true,down ,false is up
	private TextView tv_selected;// 用车事由

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_applycar_to_maanshanqu);
		// initView must run first because every later step touches its views; initData sets
		// str_titlename before initTitle reads it and loads the arrays that later steps iterate.
		initView();
		initData();
		initEvent();
		initTitle();
		registerReceiver();
		// The department and order requests run asynchronously, so their replies can arrive in
		// either order; both orders leave a restored department in place.
		initDepartmentSpinner();
		initUseCarReasonView();
		// The popup must exist before any address button tap, because commonUpCarAddr calls
		// showAtLocation on it without creating it.
		initUpCarAddrPopupWindow();
		setDateTimeLevelSpinner();
		// The order reply arrives after setDateTimeLevelSpinner has set the default unit, so a
		// restored unit replaces that default.
		updateOrder();
	}

	@SuppressLint("NewApi")
	private void initView() {

		Log.e("gac", "initView");
		// Kept for the request tasks created later, which take it as their context.
		context = this;

		progreeedeptBar = (ProgressBar) findViewById(R.id.progreeedept);
		progreeepersonBar = (ProgressBar) findViewById(R.id.progreeeperson);
		progreeelocationBar = (ProgressBar) findViewById(R.id.progreeelocation);

		et_usecarreason = (EditText) findViewById(R.id.ed_reason);// 用车事由

		ll_user_car_reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);

		et_phone = (EditText) findViewById(R.id.txt_phone);

		tv_usecartime = (TextView) findViewById(R.id.txt_usecartime);// 用车时间

		tv_department = (TextView) findViewById(R.id.usepersondept);

		et_upcarAddr = (EditText) findViewById(R.id.up_location);
		btn_upcarAddr = (Button) findViewById(R.id.btn_common);

		dateSelectView = new DateSelectView(this);
		dateSelectView.delayMinutes = 0;

		tv_timeLevel = (TextView) findViewById(R.id.danwei_time_value);

		ll_findLocation = (LinearLayout) findViewById(R.id.dingweilocationicon);

		rl_selectCarType = (RelativeLayout) findViewById(R.id.selectcartype);

		rl_selectDriver = (RelativeLayout) findViewById(R.id.selectdriver);

		gv_carType = (NoScrollGridView) findViewById(R.id.carTypegridView);

		gv_driver = (NoScrollGridView) findViewById(R.id.drivergridView);

		et_usecarpersonNum = (EditText) findViewById(R.id.txt_personnum);

		et_usecarHowlong = (EditText) findViewById(R.id.txt_usecarlong);// 用车时长

		actv_downcarAddr = (AutoCompleteTextView) findViewById(R.id.down_location);// 下车地点

		et_usecarBeizhu = (EditText) findViewById(R.id.ed_beizhu);// 备注信息

		tv_usecarPerson = (TextView) findViewById(R.id.useperson);

		btn_submit = (Button) findViewById(R.id.submit);

		btn_downcarAddr = (Button) findViewById(R.id.btn_common_down);

		// This instance serves only the user-car-person picker; the time-unit and department
		// pickers each create their own local popup.
		mSpinerPopWindow = new SpinerPopWindow(this);

	}

	/**
	 * Routes these views to onClick; the department and person labels get their own click
	 * listeners only after their data arrives, and until then tapping them does nothing.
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

	private void initTitle() {
		ActionBar actionBar = getActionBar();

		actionBar.setCustomView(R.layout.action_bar_back_title);
		TextView tv_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.actionbar_title);

		// Relies on initIntent having run inside initData; without a "titlename" extra the default
		// apply-car title is shown.
		if (TextUtils.isEmpty(str_titlename)) {
			tv_title.setText(getResources().getString(R.string.applycar));
		} else {
			tv_title.setText(str_titlename);
		}
		tv_title.setEllipsize(TruncateAt.END);
		Button bt_back = (Button) actionBar.getCustomView().findViewById(
				R.id.btn_title_back);
		tv_title.setFocusable(true);
		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so only the custom
		// back-and-title view is shown.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	private void initData() {

		strs_usecarreason = getResources().getStringArray(
				R.array.user_car_reasons_provence);

		SharedPreferences sharedPreferences = ActivityUtils
				.selSharedPreferencesData(this, "user_info_car");
		// Missing keys fall back to empty strings, so without stored user data the phone field
		// starts empty and the user id sent to child screens is "".
		str_phone = sharedPreferences.getString("phone", "");
		str_userId = sharedPreferences.getString("id", "");
		str_centerOrgainId = sharedPreferences.getString("centerOrganid", "");
		str_organId = sharedPreferences.getString("organid", "");

		et_phone.setText(str_phone);

		strs_timeLevel = getResources().getStringArray(R.array.datedanwei);

		// Both lists start empty; with nothing selected carTypeListToString yields "" and submit
		// stops at the car check.
		list_carTypeModels = new ArrayList<CarTypeModel>();

		list_selectModels = new ArrayList<CarTypeModel>();

		initIntent();

	}

	private void initIntent() {
		// 先获取Intent
		Intent intent = getIntent();
		if (null != intent) {
			// 获取标题和订单号
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				str_titlename = bundle.getString("titlename");
				// A non-empty sn switches updateOrder into edit mode; without one the field stays
				// null until updateOrder sets it to "".
				str_sn = bundle.getString("sn");
			}
		}
	}

	/**
	 * 用车事由View
	 */
	private void initUseCarReasonView() {
		Log.e("gac", "initUserCarReasonView");
		// Adds one tappable view per reason string from the resource array; the tag records the
		// row index as text.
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
	 * Marks the tapped reason as chosen by disabling it, re-enables the previously chosen one, and
	 * copies the text into et_usecarreason, where the user can still edit it.
	 */
	private class UseCarReasonButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			TextView tv = (TextView) v;

			// On the first tap there is no previous choice to re-enable.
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
	 * 设置下拉列表
	 */
	private void setDateTimeLevelSpinner() {

		final List<String> listType = new ArrayList<String>();
		for (int i = 0; i < strs_timeLevel.length; i++) {
			listType.add(strs_timeLevel[i]);
		}

		SpinerAdapter mAdapter = new SpinerAdapter(this, listType);
		// Index 0 is the initial selection, matching the default label and value set just below.
		mAdapter.refreshData(listType, 0);

		tv_timeLevel.setText(strs_timeLevel[0]);
		str_timeLevelSelect = strs_timeLevel[0];

		// This local popup shadows the shared field, so the time-unit picker never shares an
		// adapter or listener with the user-car-person picker.
		final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow
				.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
					@Override
					public void onItemClick(int pos) {
						// pos is the row index in listType; the stored value is lower-cased while
						// the label keeps the original text, the same way setTimeLongTimeLevel
						// stores a restored unit.
						if (pos >= 0 && pos <= listType.size()) {
							String value = listType.get(pos);
							tv_timeLevel.setText(value.toString());
							str_timeLevelSelect = value.toLowerCase();
						}
					}
				});

		tv_timeLevel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Matching the popup width to the label lines the dropdown up under it.
				mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
				mSpinerPopWindow.showAsDropDown(tv_timeLevel);

			}
		});

	}

	private void selectUseCarTime() {
		// Only shows the picker at the bottom of the root view; tv_usecartime is updated by
		// SelectTimeReceiver when the date broadcast arrives.
		dateSelectView.showAtLocation(
				(View) ApplyCarToMaanshanQuActivity.this.findViewById(R.id.root),
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 
	 * 修改预约用车订单
	 **/

	private void updateOrder() {
		// An sn from the intent means an existing order is edited; otherwise sn becomes "", and
		// the submit request sends that empty sn for the new-order case.
		if (!TextUtils.isEmpty(str_sn)) { // 修改订单
			requestOrderData(str_sn);
		} else {// 新增订单
			str_sn = "";
		}
	}

	private void requestOrderData(String sn) {
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("sn", sn);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		commAsyncTask.setShowDialog(0);
		commAsyncTask
				.setPostCompleteListener(new PostFormCompleteListener() {

					@Override
					public void postFormComplete(Map<String, Object> resultMap,
							Map<String, String> reqMap) {
						// The reply's "result" must be "success"; otherwise its "message" is shown
						// and no field is filled.
						if (!((String) resultMap.get("result"))
								.equals("success")) {
							ActivityUtils.toast(
									ApplyCarToMaanshanQuActivity.this,
									resultMap.get("message").toString());
						} else {
							// "model" is itself JSON: its "apply" member is decoded by Gson into
							// UpdateOrderBean, whose values setOrderData copies into the form.
							String reqResultStr = resultMap.get("model")
									.toString();
							String apply = StringUtils.transJsonToMap(
									reqResultStr).get("apply").toString();

							Gson gson = new Gson();

							UpdateOrderBean bean = gson.fromJson(
									apply.toString(), UpdateOrderBean.class);

							if (bean != null) {
								Log.e("gac", "" + bean.getDownplace());
								setOrderData(bean);
							}
						}
					}
				});
		commAsyncTask.execute(Constant.UPDATE_SN_URL, reqParmMap);
	}

	@SuppressLint("SimpleDateFormat")
	private void setOrderData(UpdateOrderBean bean) {
		// Keeps the sn the server returned, which the confirm button sends back to update that
		// order.
		str_sn = bean.getSn();

		String level = bean.getLevel();
		if (!TextUtils.isEmpty(level)) {

		}
		String scope = bean.getScope();
		if (!TextUtils.isEmpty(scope)) {

		}

		// Setting str_selectDepartment here stops a later department reply from resetting it to
		// "-1"; if that reply came first, these lines overwrite its reset.
		if (bean.getDept() != null) {
			String deptName = bean.getDept().getDeptname();// 部门名字
			if (!TextUtils.isEmpty(deptName)) {
				str_selectDepartment = deptName;
				tv_department.setText(deptName);
			}
			String deptId = bean.getDept().getId();
			if (!TextUtils.isEmpty(deptId)) {
				str_selectDepartmentId = deptId;
			}
		}

		String usecarperson = bean.getUseperson();// 用车人
		// The id is taken even when empty, but only a non-empty name updates the label, so
		// submit's name check guards the person.
		str_useCarPersionId = bean.getAddUserId();
		if (!TextUtils.isEmpty(usecarperson)) {
			str_usecarPersonName = usecarperson;
			tv_usecarPerson.setText(usecarperson);
		}

		String usepersonphone = bean.getUsepersonphone();
		if (!TextUtils.isEmpty(usepersonphone)) {
			et_phone.setText(usepersonphone);
			str_phone = usepersonphone;
		}

		String startusetime = bean.getStartusetime();// 开始时间
		// submit re-reads the time from tv_usecartime, so the label set here is what gets sent
		// unless the user picks again.
		if (!TextUtils.isEmpty(startusetime)) {
			str_timeSelected = startusetime;
			tv_usecartime.setText(startusetime);
		}

		String renshu = bean.getRenshu();

		if (!TextUtils.isEmpty(renshu)) {
			et_usecarpersonNum.setText(renshu);
		}

		// Duration and unit come packed into the one "days" string and are split apart there.
		setTimeLongTimeLevel(bean);

		String upplace = bean.getUpplace();// 上车地点
		if (!TextUtils.isEmpty(upplace)) {
			et_upcarAddr.setText(upplace);
		}

		String downplace = bean.getDownplace();// 下车地点
		if (!TextUtils.isEmpty(downplace)) {
			actv_downcarAddr.setText(downplace);
		}

		String reason = bean.getReason();// 用车事由
		if (!TextUtils.isEmpty(reason)) {
			et_usecarreason.setText(reason);
		}

		String beizhu = bean.getBeizu();// 备注
		if (!TextUtils.isEmpty(beizhu)) {
			et_usecarBeizhu.setText(beizhu);
		}

		// Drivers are restored before cars; each list is replaced only when the bean's string is
		// non-empty, otherwise the empty list from initData stays.
		setSelectDirver(bean);// 司机

		setSelecCarOrCarType(bean);// 车辆

	}

	/**
	 * 开始时间与时长
	 **/

	private void setTimeLongTimeLevel(UpdateOrderBean bean) {

		String days = bean.getDays();
		// Each branch below indexes strs_timeLevel up to position 2, so the unit array must hold
		// at least three entries.
		if (!TextUtils.isEmpty(days)) {
			// 时间单位
			String timelevel = null;
			String howlongtime = null;

			// A days string ending with the first unit text picks unit 0, one ending with the
			// third picks unit 2, and anything else falls back to unit 1; for example "3" followed
			// by the third unit's text gives unit 2 and duration "3".
			if (days.endsWith(strs_timeLevel[0])) {
				timelevel = strs_timeLevel[0];
			} else if (days.endsWith(strs_timeLevel[2])) {
				timelevel = strs_timeLevel[2];
			} else {
				timelevel = strs_timeLevel[1];
			}

			if (!TextUtils.isEmpty(timelevel)) {
				tv_timeLevel.setText(timelevel);
				// Lower-cased to match what the time-unit picker stores, since submit sends this
				// value unchanged.
				str_timeLevelSelect = timelevel.toLowerCase();

				// The number is everything before the first occurrence of the unit text. Without
				// that text the whole string is taken as the number.
				int index = days.indexOf(timelevel);

				howlongtime = index >= 0 ? days.substring(0, index) : days;

			}
			if (!TextUtils.isEmpty(howlongtime)) {
				et_usecarHowlong.setText(howlongtime);
			}

		}
	}

	/**
	 * 设置选车信息
	 **/

	public void setSelecCarOrCarType(UpdateOrderBean bean) {

		// Stored car types take priority: the specific-car string is read only when the type
		// string is empty, and if both are empty the current selection is left alone.
		List<CarTypeModel> carTypeModelList = new ArrayList<CarTypeModel>();

		String cartype = bean.getSelectcartype();

		if (!TextUtils.isEmpty(cartype)) { // id|typename|img|selectNum (car type
											// class)

			String cartypeArray[] = cartype.split(",");

			for (int i = 0; i < cartypeArray.length; i++) {
				String cartypeParams[] = cartypeArray[i].split("\\|");
				CarTypeModel model = new CarTypeModel();
				model.setId(cartypeParams[0]);
				model.setTypename(cartypeParams[1]);
				model.setImg(cartypeParams[2]);

				model.setSelectedCount(Integer.parseInt(cartypeParams[3]));
				carTypeModelList.add(model);
			}
			// Replacing list_selectModels makes submit send these ids; the adapter is built with
			// false here, while the specific-car branch and onActivityResult pass true.
			list_selectModels = carTypeModelList;

			CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this,
					list_selectModels, false);
			gv_carType.setAdapter(adater);

		} else {
			// id|*|carno|img
			String cars = bean.getSelectcar();

			if (!TextUtils.isEmpty(cars)) {
				String cartypeArray[] = cars.split(",");

				for (int i = 0; i < cartypeArray.length; i++) {
					// Car entries use "id|x|carno|img": the second field is skipped and the car
					// number comes from the third, so each entry needs four fields.
					String cartypeParams[] = cartypeArray[i].split("\\|");
					CarTypeModel model = new CarTypeModel();
					model.setId(cartypeParams[0]);
					model.setCarno(cartypeParams[2]);
					model.setImg(cartypeParams[3]);
					carTypeModelList.add(model);
				}
				list_selectModels = carTypeModelList;

				CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this,
						list_selectModels, true);
				gv_carType.setAdapter(adater);
			}

		}
	}

	/**
	 * id |name|icon
	 * */

	public void setSelectDirver(UpdateOrderBean bean) {

		// Entries are "id|name|img" separated by commas, so "3|N|x.png" gives one driver with id
		// 3; each entry needs all three fields.
		String dirverstr = bean.getSelectdriver();
		if (!TextUtils.isEmpty(dirverstr)) {
			String driverarray[] = dirverstr.split(",");
			List<DriverModel> driverlist = new ArrayList<DriverModel>();
			for (int i = 0; i < driverarray.length; i++) {
				String driverparams[] = driverarray[i].split("\\|");
				DriverModel model = new DriverModel();
				model.setId(driverparams[0]);
				model.setName(driverparams[1]);
				model.setImg(driverparams[2]);
				driverlist.add(model);

			}
			// list_selectIds is not rebuilt from these drivers, so the driver screen opened next
			// gets whatever ids it last returned.
			list_selectedDriver = driverlist;

			DriverShowAdapter showAdapter = new DriverShowAdapter(this,
					list_selectedDriver);
			gv_driver.setAdapter(showAdapter);
		}

	}

	/**
	 * 获取用车部门列表
	 */
	private void initDepartmentSpinner() {

		HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeedeptBar);
		task.setShowDialog(1);
		task.setPostCompleteListener(new PostFormCompleteListener() {

			@Override
			public void postFormComplete(Map<String, Object> resultMap,
					Map<String, String> reqMap) {

				// A non-"success" result only shows the server's message, and the department label
				// stays without a click listener.
				if (!((String) resultMap.get("result")).equals("success")) {
					ActivityUtils.toast(ApplyCarToMaanshanQuActivity.this,
							resultMap.get("message").toString());
				} else {
					Log.e("gac", "gacgacresultMap:" + resultMap);

					String reqResultStr = resultMap.get("model").toString();
					String listStr = StringUtils.transJsonToMap(reqResultStr)
							.get("list").toString();

					TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
					};
					final List<SpinnerModel> taskPOJOList = StringUtils
							.convertMapToList(listStr, typeToken);

					// An empty or missing list shows a toast and leaves tv_department without a
					// click listener, so no department can be chosen from it.
					if (taskPOJOList == null || taskPOJOList.size() == 0) {
						ActivityUtils.toast(
								ApplyCarToMaanshanQuActivity.this,
								ApplyCarToMaanshanQuActivity.this
										.getString(R.string.nodept));
					} else {

						final List<String> mListType = new ArrayList<String>();
						for (int i = 0; i < taskPOJOList.size(); i++) {
							mListType.add(taskPOJOList.get(i).getDeptname());
						}
						SpinerAdapter mAdapter = new SpinerAdapter(
								ApplyCarToMaanshanQuActivity.this, mListType);
						mAdapter.refreshData(mListType, 0);

						// In a new order nothing is chosen yet, so the id becomes the "-1"
						// placeholder with an empty name, and submit's empty-name check blocks
						// submission until a pick is made; a department restored by setOrderData
						// is left alone.
						if (TextUtils.isEmpty(str_selectDepartment)) {
							str_selectDepartmentId = "-1";
							str_selectDepartment = "";
						}
						final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(
								ApplyCarToMaanshanQuActivity.this);
						mSpinerPopWindow.setAdatper(mAdapter);
						mSpinerPopWindow
								.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
									@Override
									public void onItemClick(int pos) {
										// pos indexes both mListType and taskPOJOList, which were
										// filled in the same order, so the label and the id always
										// belong to the same department.
										if (pos >= 0 && pos <= mListType.size()) {
											String value = mListType.get(pos);
											tv_department.setText(value
													.toString());
											str_selectDepartment = ""
													+ taskPOJOList.get(pos)
															.getDeptname();
											str_selectDepartmentId = taskPOJOList
													.get(pos).getId();
											// Each pick starts a fresh user-car-person request,
											// which clears any person chosen for the previous
											// department.
											initUseCarPersonByDepartId(str_selectDepartmentId);
										}
									}
								});
						tv_department
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

										mSpinerPopWindow
												.setWidth(tv_department
														.getWidth());
										mSpinerPopWindow
												.showAsDropDown(tv_department);

									}
								});

					}

				}
			}
		});
		// The department list request is sent with no parameters.
		task.execute(Constant.GET_USER_DEPT_LIST_URL, null);

	}

	/**
	 * 常用上车地点
	 */
	private void commonUpCarAddr() {
		// Works as a toggle: a tap while the popup is showing closes it. The same popup and cached
		// list serve both the pick-up and drop-off buttons, and only an empty cache triggers a
		// request.
		if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
			popupWindow_upcarAddr.dismiss();
		} else {

			// The popup is shown before its list is ready; excuteCommonUpCarAddr fills it in place
			// or closes it if the reply has no addresses.
			popupWindow_upcarAddr.showAtLocation(
					(View) ApplyCarToMaanshanQuActivity.this.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (list_upcarAddr != null && list_upcarAddr.size() > 0) {

				CommonAddressAdapter adapter = new CommonAddressAdapter(this,
						list_upcarAddr);
				lv_upcarAddr.setAdapter(adapter);

			} else {

				excuteCommonUpCarAddr();
			}
		}
	}

	/**
	 * 获取常用上车地点列表
	 */
	private void excuteCommonUpCarAddr() {
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,
				ll_upcarAddrLoading);
		commAsyncTask.setShowDialog(1);
		commAsyncTask
				.setPostCompleteListener(new PostFormCompleteListener() {

					@Override
					public void postFormComplete(Map<String, Object> resultMap,
							Map<String, String> reqMap) {
						if (!((String) resultMap.get("result"))
								.equals("success")) {
							ActivityUtils.toast(
									ApplyCarToMaanshanQuActivity.this,
									resultMap.get("message").toString());
						} else {
							String reqResultStr = resultMap.get("model")
									.toString();
							String listStr = StringUtils.transJsonToMap(
									reqResultStr).get("list").toString();

							TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
							};
							final List<UpLocationModel> taskPOJOList = StringUtils
									.convertMapToList(listStr, typeToken);

							System.out.println("taskPOJOList: "
									+ (taskPOJOList == null ? 0 : taskPOJOList.size()));
							// An empty reply closes the popup and leaves the cache empty, so the
							// next tap asks the server again.
							if (taskPOJOList == null
									|| taskPOJOList.size() == 0) {
								dismissCommonUpCarAddrPopWindow();
								showCustomToast(getString(R.string.nouplocation));
							} else {

								// Caching the list here lets later openings skip the request and
								// reuse these rows.
								list_upcarAddr = taskPOJOList;
								CommonAddressAdapter adapter = new CommonAddressAdapter(
										ApplyCarToMaanshanQuActivity.this,
										list_upcarAddr);
								lv_upcarAddr.setAdapter(adapter);
							}
						}
					}
				});
		commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
	}

	/**
	 * 收起上车地点
	 */
	private void dismissCommonUpCarAddrPopWindow() {
		if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
			popupWindow_upcarAddr.dismiss();
		}
	}

	/**
	 * 初始化常用上车地点
	 **/
	private void initUpCarAddrPopupWindow() {
		// 常用上车地点
		view_upcarAddr = LayoutInflater.from(this).inflate(
				R.layout.car_easy_show_commonlocation, null);
		popupWindow_upcarAddr = new PopupWindow(view_upcarAddr,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		// 0x7f000000 is black with roughly half alpha, giving the popup a dimmed backdrop.
		ColorDrawable dw = new ColorDrawable(0x7f000000);
		popupWindow_upcarAddr.setBackgroundDrawable(dw);

		// Outside-touchable plus focusable lets a tap outside the window, or the back key, close
		// it.
		popupWindow_upcarAddr.setOutsideTouchable(true);
		popupWindow_upcarAddr.setFocusable(true);
		popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);
		rl_upcarAddr = (RelativeLayout) view_upcarAddr
				.findViewById(R.id.pop_layout);
		ll_upcarAddrLoading = (LinearLayout) view_upcarAddr
				.findViewById(R.id.loadingpar);
		lv_upcarAddr = (ListView) view_upcarAddr
				.findViewById(R.id.uplocationlistView);
		rl_upcarAddr.setOnClickListener(this);
		// Tapping the popup's root layout, around the list, also dismisses it.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int which, long id) {
				// which is the row index into list_upcarAddr, the list the current adapter shows;
				// isDownAddr, set by the button that opened the popup, picks the field that
				// receives the address.
				UpLocationModel modle = list_upcarAddr.get(which);
				if (modle != null) {
					if (isDownAddr) {

						actv_downcarAddr.setText(modle.getAddress());
						popupWindow_upcarAddr.dismiss();
					} else {
						et_upcarAddr.setText(modle.getAddress());
						popupWindow_upcarAddr.dismiss();
					}
				}
			}
		});
	}

	/**
	 * 根据部门id查询用车人
	 **/
	private void initUseCarPersonByDepartId(String id) {

		// An empty id or the "-1" placeholder from the department reply stops here with a toast
		// and no request.
		if (TextUtils.isEmpty(id) || "-1".equals(id)) {
			ActivityUtils.toast(ApplyCarToMaanshanQuActivity.this,
					getString(R.string.noperson));
		} else {
			Map<String, String> reqParmMap = new HashMap<String, String>();
			reqParmMap.put("deptid", "" + id);
			HttpPostAsyncTask task = new HttpPostAsyncTask(context,
					progreeepersonBar);
			task.setShowDialog(1);
			task.setPostCompleteListener(new PostFormCompleteListener() {

				@Override
				public void postFormComplete(Map<String, Object> resultMap,
						Map<String, String> reqMap) {
					Log.e("gac", "Use car person info resultMap:" + resultMap);
					// Before the reply is checked, the shared popup gets an empty adapter and the
					// chosen person, id and phone are cleared, so a failed or empty reply leaves
					// no person from the previous department.
					final List<String> mListType = new ArrayList<String>();
					SpinerAdapter mAdapter = new SpinerAdapter(
							ApplyCarToMaanshanQuActivity.this, mListType);
					mSpinerPopWindow.setAdatper(mAdapter);

					tv_usecarPerson.setText("");
					str_useCarPersionId = "-1";
					str_usecarPersonName = "";
					str_phone = "";
					if (!((String) resultMap.get("result"))
							.equals("success")) {
						ActivityUtils.toast(
								ApplyCarToMaanshanQuActivity.this,
								resultMap.get("message").toString());
					} else {
						String reqResultStr = resultMap.get("model")
								.toString();
						String listStr = StringUtils.transJsonToMap(
								reqResultStr).get("list").toString();
						TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
						};
						final List<SpinnerModel> taskPOJOList = StringUtils
								.convertMapToList(listStr, typeToken);
						System.out.println("taskPOJOList: "
								+ (taskPOJOList == null ? 0 : taskPOJOList.size()));
						if (taskPOJOList == null || taskPOJOList.size() == 0) {
							ActivityUtils.toast(
									ApplyCarToMaanshanQuActivity.this,
									ApplyCarToMaanshanQuActivity.this
											.getString(R.string.noperson));
						} else {
							// Names are added in taskPOJOList order, so a row position in the
							// popup maps straight back to the same record.
							for (int i = 0; i < taskPOJOList.size(); i++) {
								mListType.add(taskPOJOList.get(i)
										.getRealname());
							}

							mAdapter.refreshData(mListType, 0);

							str_useCarPersionId = "-1";
							str_usecarPersonName = "";
							str_phone = "";
							tv_usecarPerson.setText("");
							tv_usecarPerson
									.setHint(R.string.selectusecarperson);
							mSpinerPopWindow.setAdatper(mAdapter);
							mSpinerPopWindow
									.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
										@Override
										public void onItemClick(int pos) {
											if (pos >= 0
													&& pos <= mListType.size()) {
												String value = mListType
														.get(pos);
												tv_usecarPerson
														.setText(value
																.toString());
												str_usecarPersonName = ""
														+ taskPOJOList
																.get(pos)
																.getRealname();
												str_useCarPersionId = taskPOJOList
														.get(pos).getId();

												// Picking a person also fills the phone field with
												// that person's phone; submit reads the phone back
												// from et_phone, so the user may still edit it.
												str_phone = taskPOJOList.get(
														pos).getPhone();
												et_phone.setText(str_phone);
											}
										}
									});
							// The person label gets its click listener only after a non-empty
							// reply, so before any department is picked it opens nothing.
							tv_usecarPerson
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {

											mSpinerPopWindow
													.setWidth(tv_usecarPerson
															.getWidth());
											mSpinerPopWindow
													.showAsDropDown(tv_usecarPerson);

										}
									});
						}
					}
				}
			});
			task.execute(Constant.GET_USERINFOR_URL, reqParmMap);
		}
	}

	/**
	 * 自动定位地址
	 */
	private void findLocatoin() {
		// A new locator is created on each tap of the location icon.
		bdLoacationsingle = new BDLoacationsingle(getApplicationContext());
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {

				String location = null;
				// Blocks this worker thread until getCity answers; leaving the screen turns the
				// wait into the "error" result.
				while (location == null) {
					location = bdLoacationsingle.getCity();
					if (location == null) {
						if (isFinishing()) {
							location = "error";
						} else {
							// The 500 ms pause keeps the loop from polling nonstop while no city
							// is known.
							SystemClock.sleep(500);
						}
					}
				}
				// submit re-reads the pick-up place from et_upcarAddr, so only the text placed in
				// the field by onPostExecute affects the order.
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
				// The progress bar is hidden first, then a finishing activity skips the remaining
				// view updates.
				if (isFinishing()) {
					return;
				}

				// getCity is polled on the background thread, pausing between calls, until it
				// returns non-null or the activity is finishing. The string "error" is treated as a
				// failed fix, and any other value becomes the pick-up address.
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
		// Pairs with registerReceiver in onCreate, so the receiver is released exactly once when
		// the screen is destroyed.
		super.onDestroy();
		unregisterReceiver();
	}

	private void selectDriver() {

		String carids = "";
		// A car id is passed only when exactly one model is selected and its iszhuanche is "1";
		// one such model with id 12 sends carids "12", any other selection sends "".
		if (list_selectModels != null && list_selectModels.size() == 1) {

			String iszhuanche = list_selectModels.get(0).getIszhuanche();
			if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
				carids = list_selectModels.get(0).getId();

			}
		}

		Intent intent = new Intent(this, MySelectDriverActivity.class);
		Bundle bundle = new Bundle();
		// list_selectIds holds the ids the driver screen last returned; before any such return it
		// has not been assigned.
		bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
		bundle.putString("userid", str_userId);
		bundle.putString("carids", carids);
		intent.putExtras(bundle);
		// Request code 1 is what onActivityResult matches for the driver result.
		startActivityForResult(intent, 1);
	}

	private void selectCarType() {
		Intent selectCarTypeIntent = new Intent(this,
				MySelectCarSelfActivity.class);
		selectCarTypeIntent.putExtra("carSelect", 0);
		Bundle bundle = new Bundle();
		// Both the chosen list and the full list go to the picker, and onActivityResult reads both
		// back from its result.
		bundle.putSerializable("selectModels", (Serializable) list_selectModels);
		bundle.putSerializable("carTypeModels",
				(Serializable) list_carTypeModels);
		bundle.putString("userid", str_userId);
		selectCarTypeIntent.putExtras(bundle);

		startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);

	}

	private List<String> list_selectIds;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果是选择司机返回的时候
		if (requestCode == 1 && data != null) {
			// The old list is emptied and then the field is replaced by the list returned under
			// "listDrivers".
			list_selectedDriver.clear();
			list_selectedDriver = data
					.getParcelableArrayListExtra("listDrivers");
			// Stored so the next selectDriver call can send the same ids back to the driver
			// screen.
			list_selectIds = data.getStringArrayListExtra("selectIds");

			DriverShowAdapter showAdapter = new DriverShowAdapter(this,
					list_selectedDriver);
			gv_driver.setAdapter(showAdapter);

		} else if (requestCode == REQUEST_CAR_TYPE && data != null) {

			// Specific cars or types chosen here replace whatever setOrderData restored, and the
			// adapter is always built with true on this path.
			Bundle bundle = data.getExtras();
			if (null != bundle) {
				list_selectModels = (List<CarTypeModel>) bundle
						.getSerializable("selectModels");
				list_carTypeModels = (List<CarTypeModel>) bundle
						.getSerializable("carTypeModels");

				CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this,
						list_selectModels, true);
				gv_carType.setAdapter(adater);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择用车时间
		case R.id.txt_usecartime:
			selectUseCarTime();
			break;

		// 定位地址
		case R.id.dingweilocationicon:
			findLocatoin();
			break;
		// 常用地址
		case R.id.btn_common:
			// isDownAddr must be set before the shared popup opens, so a later row tap fills the
			// matching address field.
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

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this action reach SelectTimeReceiver, which checks the action again
		// before reading the date.
		filter.addAction("com.zkml.careasydriverapp.dateselectaction");
		timeReceiver = new SelectTimeReceiver();
		registerReceiver(timeReceiver, filter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(timeReceiver);
	}

	private void submit() {
		// Every value is read fresh from its view, so edits the user typed override values set
		// earlier by network callbacks.
		str_phone = et_phone.getText().toString().trim();

		str_timeSelected = tv_usecartime.getText().toString().trim();

		String renshu = et_usecarpersonNum.getText().toString().trim();

		String shichang = et_usecarHowlong.getText().toString().trim();

		String dateDanweiSelect = str_timeLevelSelect;

		str_location = et_upcarAddr.getText().toString().trim();// 上车地点

		String downlocation = actv_downcarAddr.getText().toString().trim();// 下车地点

		String reason = et_usecarreason.getText().toString().trim();

		String beizhu = et_usecarBeizhu.getText().toString().trim();

		String driverstr = listToString(list_selectedDriver);
		String cartypestr = carTypeListToString(list_selectModels);

		// This local boolean shadows the String field of the same name; it is true when any
		// selected model has iszhuanche "1".
		boolean zflag = iszhuanche(list_selectModels);

		// Checks run in a fixed order, and the first failure shows its toast and stops; passenger
		// count, drop-off place and note may be left empty.
		if (TextUtils.isEmpty(str_selectDepartmentId)
				|| TextUtils.isEmpty(str_selectDepartment)) {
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

				submitDialog(str_selectDepartmentId, str_selectDepartment,
						str_useCarPersionId, str_usecarPersonName, str_phone,
						str_timeSelected, renshu, shichang, dateDanweiSelect,
						str_location, downlocation, reason, beizhu,
						cartypestr, driverstr);

			}
		}

	}

	private void submitDialog(String deptidSelect, String deptnameSelect,
			String personidSelect, String personnameSelect,
			String phoneinputSelect, String usecarDateSelect, String renshu,
			String shichang, String dateDanweiSelect, String uplocationInput,
			String downlocation, String reason, String beizhu,
			String cartypestr, String driverstr) {

		// The saved "mCurrentTab" value, or "" if absent, is sent as the request's "index" field.
		SharedPreferences currentsp = getSharedPreferences("currentposition", Context.MODE_PRIVATE);
		final String mCurrentTab = currentsp.getString("mCurrentTab", "");
		Log.e("lyyo", "mCurrentTab: "+mCurrentTab);
		
		View carSelectView = View.inflate(this,
				R.layout.car_easy_driver_applycar_dialog_show, null);// 引用对话框布局
		final Dialog carDialog = ActivityUtils.showDialogByView(this,
				carSelectView, getString(R.string.orderdetails), 1.0f, 0.5f);

		// The shared dialog layout also has driver-selection and province rows, which this screen
		// hides.
		RelativeLayout selectDriver_dialog = (RelativeLayout) carSelectView
				.findViewById(R.id.selectdriver_dialog);
		selectDriver_dialog.setVisibility(View.GONE);

		LinearLayout showprovince_dialog = (LinearLayout) carSelectView
				.findViewById(R.id.showprovice);
		showprovince_dialog.setVisibility(View.GONE);

		TextView userdepte_dialog = (TextView) carSelectView
				.findViewById(R.id.userdepte_dialog);

		TextView userperson_dialog = (TextView) carSelectView
				.findViewById(R.id.userperson_dialog);

		TextView userpersonphone_dialog = (TextView) carSelectView
				.findViewById(R.id.userpersonphone_dialog);

		TextView usercartime_dialog = (TextView) carSelectView
				.findViewById(R.id.usercartime_dialog);

		TextView userpersonnum_dialog = (TextView) carSelectView
				.findViewById(R.id.userpersonnum_dialog);

		TextView usercarlong_dialog = (TextView) carSelectView
				.findViewById(R.id.usercarlong_dialog);

		TextView useruplocation_dialog = (TextView) carSelectView
				.findViewById(R.id.useruplocation_dialog);

		TextView userdowmlocation_dialog = (TextView) carSelectView
				.findViewById(R.id.userdowmlocation_dialog);

		TextView userreason_dialog = (TextView) carSelectView
				.findViewById(R.id.userreason_dialog);

		TextView userbeizhu_dialog = (TextView) carSelectView
				.findViewById(R.id.userbeizhu_dialog);

		TextView userselectcar_dialog = (TextView) carSelectView
				.findViewById(R.id.userselectcar_dialog);

		TextView userselectdriver_dialog = (TextView) carSelectView
				.findViewById(R.id.userselectdriver_dialog);

		Button submit_dialog = (Button) carSelectView
				.findViewById(R.id.submit_dialog);

		Button cancel_button = (Button) carSelectView
				.findViewById(R.id.cancel_button);
		userdepte_dialog.setText(deptnameSelect);
		userperson_dialog.setText(personnameSelect);
		userpersonphone_dialog.setText(phoneinputSelect);
		usercartime_dialog.setText(usecarDateSelect);
		userpersonnum_dialog.setText(renshu);
		// Duration and unit are joined with no separator, for example "2" plus the unit text; the
		// request sends the same string as "days", which setTimeLongTimeLevel splits when the
		// order is reopened.
		usercarlong_dialog.setText(shichang + dateDanweiSelect);// 用车时长
		useruplocation_dialog.setText(uplocationInput);
		userdowmlocation_dialog.setText(downlocation);
		userreason_dialog.setText(reason);
		userbeizhu_dialog.setText(beizhu);// 备注在备注下方的文本框显示

		String cartypenamestr = "";
		// Each model shows its car number when set, else its type name, joined with commas: a type
		// "A" and a car "N1" give "A,N1".
		if (list_selectModels != null) {
			for (int i = 0; i < list_selectModels.size(); i++) {
				CarTypeModel m = list_selectModels.get(i);
				String name = TextUtils.isEmpty(m.getCarno()) ? m.getTypename()
						: m.getCarno();
				if (i == list_selectModels.size() - 1) {
					cartypenamestr = cartypenamestr + name;
				} else {
					cartypenamestr = cartypenamestr + name + ",";
				}
			}
			userselectcar_dialog.setText(cartypenamestr);
		}
		userselectcar_dialog.setText(cartypenamestr);
		String drivernamestr = "";
		if (list_selectedDriver != null) {
			for (int i = 0; i < list_selectedDriver.size(); i++) {
				if (i == list_selectedDriver.size() - 1) {
					drivernamestr = drivernamestr
							+ list_selectedDriver.get(i).getName();
				} else {
					drivernamestr = drivernamestr
							+ list_selectedDriver.get(i).getName() + ",";
				}
			}
		}
		userselectdriver_dialog.setText(drivernamestr);

		submit_dialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts, so a failed submit leaves the form
				// open for another try.
				carDialog.dismiss();
				Map<String, String> reqParmMap = new HashMap<String, String>();
				// An empty sn creates a new order; a restored sn sends the edit for that order.
				if (TextUtils.isEmpty(str_sn)) {
					reqParmMap.put("sn", "");
				} else {
					reqParmMap.put("sn", str_sn);// 订单Id
				}

				reqParmMap.put("days", shichang + dateDanweiSelect);// 用车时长
				reqParmMap.put("renshu", renshu);// 用车人数
				reqParmMap.put("startusetime", usecarDateSelect);// 用车时间
				reqParmMap.put("upplace", uplocationInput);// 上车地点
				reqParmMap.put("downplace", downlocation);// 下车地点
				reqParmMap.put("reason", reason);// 用车事由
				reqParmMap.put("selectcar", cartypestr);// 选择的车辆id,以|分隔
				reqParmMap.put("selectdriver", driverstr);// 选择的司机id,以|分隔
				reqParmMap.put("usepersonphone", phoneinputSelect);
				reqParmMap.put("useperson", personnameSelect);
				reqParmMap.put("user", personidSelect); // 用车人身份ID
				reqParmMap.put("beizu", beizhu);// 备注
				reqParmMap.put("index", mCurrentTab); 
				
				HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(
						ApplyCarToMaanshanQuActivity.this, null);
				commAsyncTask.setShowDialog(0);
				commAsyncTask
						.setPostCompleteListener(new PostFormCompleteListener() {
							@Override
							public void postFormComplete(
									Map<String, Object> resultMap,
									Map<String, String> reqMap) {
								// Only "success" and "fail" give feedback: success shows the
								// server's message and closes the screen, and any other result
								// leaves the screen open without a message.
								if (resultMap != null) {
									String result = (String) resultMap
											.get("result");
									String message = (String) resultMap
											.get("message");
									if ("success".equals(result)) {
										Toast.makeText(
												ApplyCarToMaanshanQuActivity.this,
												message, Toast.LENGTH_SHORT)
												.show();
										finish();
									} else if ("fail".equals(result)) {
										ActivityUtils
												.toast(ApplyCarToMaanshanQuActivity.this,
														getString(R.string.submitfailed));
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
	 * Joins driver ids with "|" and no trailing separator: ids 3 and 8 give "3|8"; a null or empty
	 * list gives "", which submit treats as no driver.
	 */
	private String listToString(List<DriverModel> selectIds) {

		String str = "";
		if (selectIds == null || selectIds.size() == 0) {

		} else {
			for (int i = 0; i < selectIds.size(); i++) {
				if (i == selectIds.size() - 1) {
					str += selectIds.get(i).getId();
				} else {
					str += selectIds.get(i).getId() + "|";
				}
			}
		}
		return str;
	}

	/**
	 * Same joining for car or type ids: 5 and 7 give "5|7"; an empty result trips submit's car
	 * check.
	 */
	private String carTypeListToString(List<CarTypeModel> models) {

		String str = "";
		if (models == null || models.size() == 0) {

		} else {
			for (int i = 0; i < models.size(); i++) {
				if (i == models.size() - 1) {
					str += models.get(i).getId();
				} else {
					str += models.get(i).getId() + "|";
				}
			}
		}
		return str;
	}

	/**
	 * Scans the whole list without stopping early; returns true if any model's iszhuanche equals
	 * "1", and false for a null or empty list.
	 */
	private boolean iszhuanche(List<CarTypeModel> listItems) {
		boolean flag = false;

		if (listItems == null || listItems.size() == 0) {
			return flag;
		} else {
			for (CarTypeModel m : listItems) {
				String iszhuanche = m.getIszhuanche();
				if ("1".equals(iszhuanche)) {
					flag = true;
				}
			}

		}
		return flag;
	}

	/**
	 * 选择接收到的时间接收广播
	 */
	private class SelectTimeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.zkml.careasydriverapp.dateselectaction")) {
				str_timeSelected = intent.getStringExtra("date");

				Log.e("gac", "str_timeSelected:" + str_timeSelected);

				Log.e("gac", "flag:" + flag);

				tv_usecartime.setText(str_timeSelected);
			}
		}
	}
}
