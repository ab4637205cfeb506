/*
 * Builds and submits a vehicle-use application form, and can reopen an existing order for editing
 * when the launching intent carries an "sn". onCreate reads user settings from shared preferences
 * and the intent, binds the views, then starts independent HTTP requests for the department list,
 * the special-car check and, when editing, the order itself. A department pick loads that
 * department's people into a shared spinner popup. Car, car-type and driver choices come back from
 * other activities through onActivityResult, and the chosen date comes back through a broadcast.
 * submit validates the fields, shows a summary dialog, and only its confirm button posts the
 * application.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.obvoto.careasy.activity.applycar.MySelectCarTypePagerActivity;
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
 * Every registered view click is routed through the single onClick switch below, keyed on view id,
 * so a newly wired view also needs a case there.
 */
public class ApplyCarToCityWuhuCompanyActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText et_phone, et_usecarpersonNum, et_usecarHowlong,et_usecarBeizhu,et_usecarreason;
	private EditText et_upcarAddr;
	private AutoCompleteTextView actv_downcarAddr;
	private TextView tv_usecartime, tv_timeLevel,tv_usecarPerson,tv_department;
	private LinearLayout ll_findLocation,ll_user_car_reasonLayout;
	private RelativeLayout rl_selectCarType, rl_selectDriver;
	private Button btn_upcarAddr,btn_submit, btn_downcarAddr;
	private NoScrollGridView gv_carType, gv_driver;
	/**
	 * Created and registered in onCreate and unregistered in onDestroy; the two calls must stay
	 * paired, because unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	private SelectTimeReceiver timeReceiver;
	/**
	 * Shared popup for the use-car person list; each department selection swaps a new adapter and
	 * item listener into this same instance.
	 */
	SpinerPopWindow mSpinerPopWindow;
	private ProgressBar progreeedeptBar,progreeepersonBar;
	private Context context;

	//自定义时间选择界面
	private DateSelectView dateSelectView;
	/**
	 * Request code for both car-selection activities; the driver picker uses request code 1, and
	 * onActivityResult tells the two apart by these values.
	 */
	private static final int REQUEST_CAR_TYPE = 0;
	private String[] strs_usecarreason;
	private LinearLayout ll_upcarAddrLoading;//加载进度条
	private RelativeLayout rl_upcarAddr;
	private ListView lv_upcarAddr;
	private String[] strs_timeLevel;
	/**
	 * One popup serves both the boarding and the drop-off address lists; isDownAddr decides which
	 * field a tapped entry fills.
	 */
	private PopupWindow popupWindow_upcarAddr;

	private BDLoacationsingle bdLoacationsingle;

	/**
	 * Reason button currently disabled as selected; null until the first reason tap.
	 */
	private TextView tv_selected;
	// 是否选择了日期时间
	private boolean flag = false;
	/**
	 * Cache of common addresses; once filled, reopening the popup reuses it instead of requesting
	 * again.
	 */
	private List<UpLocationModel> list_upcarAddr = new ArrayList<UpLocationModel>();
	private View view_upcarAddr;

	/**
	 * The person id is "-1" after a department's person list loads and before a pick, so submit
	 * detects "not chosen" through the empty name, not the id.
	 */
	private String str_applycartypeid[], str_useCarPersionId;
	/**
	 * "1" means car types with counts were chosen, "0" means individual cars; it picks the adapter
	 * mode, the summary text and the "flag" request value.
	 */
	private String  zflag = "1";
	/**
	 * An order loaded for editing can fill the department before the department list arrives, and
	 * initDepartmentSpinner keeps it in that case.
	 */
	private String str_selectDepartment, str_selectDepartmentId, str_centerOrgainId;
	private String str_timeSelected, str_phone, str_location, str_userId;
	private String str_timeLevelSelect, str_organId, str_usecarPersonName;
	private String str_servermodel, str_sn, str_law, str_titlename;
	/**
	 * Raw "result" string of the special-car check; null until that request returns, which keeps
	 * the driver row hidden.
	 */
	private String str_applycartypes[], str_areaid,str_haszhuanche;
	private ProgressBar pb_haszhuanche, progreeelocationBar;
	/**
	 * Set by onClick just before commonUpCarAddr so the shared address popup knows which field to
	 * fill.
	 */
	private boolean isDownAddr = false;//选择的是上车地址还是下车地址
	private List<CarTypeModel> list_carTypeModels, list_selectModels;
	/**
	 * Replaced, not appended to, by both the driver picker result and an order being edited.
	 */
	private List<DriverModel> list_selectedDriver = new ArrayList<DriverModel>();
	/** 已选司机的id */
	private List<String> list_selectIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initData must fill str_phone and the preference values before
		// initView and the requests use them, the views must exist before listeners and requests
		// are attached, and updateOrder runs last so loaded order data overwrites the defaults set
		// by the spinners.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_applycar_wuhu_servicecenter);
		initData();
		initView();
		initEvent();
		initTitle();
		registerReceiver();
		initDepartmentSpinner();
		initUseCarReasonView();
		initUpCarAddrPopupWindow();
		setDateTimeLevelSpinner();
		haszhuanche();
		updateOrder();
	}

	/**
	 * @param
	 * @Descrip 初始化view
	 * @return
	 */
	private void initView() {
		Log.e("gac","initView");
		// Stored for the HTTP tasks, which are built from this field; initDepartmentSpinner relies
		// on it being set here first.
		context = this;
		progreeedeptBar = (ProgressBar) findViewById(R.id.progreeedept);
		progreeepersonBar = (ProgressBar) findViewById(R.id.progreeeperson);
		progreeelocationBar = (ProgressBar) findViewById(R.id.progreeelocation);
		//申请用车原因
		et_usecarreason = (EditText) findViewById(R.id.ed_reason);
		ll_user_car_reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);
		//电话
		et_phone = (EditText) findViewById(R.id.txt_phone);
		tv_usecartime = (TextView) findViewById(R.id.txt_usecartime);
		tv_department = (TextView) findViewById(R.id.usepersondept);
		et_upcarAddr = (EditText) findViewById(R.id.up_location);
		btn_upcarAddr = (Button) findViewById(R.id.btn_common);
		//自定义时间选择
		dateSelectView = new DateSelectView(this);
		tv_timeLevel = (TextView) findViewById(R.id.danwei_time_value);
		ll_findLocation = (LinearLayout) findViewById(R.id.dingweilocationicon);
		rl_selectCarType = (RelativeLayout) findViewById(R.id.selectcartype);
		rl_selectDriver = (RelativeLayout) this.findViewById(R.id.selectdriver);
		gv_carType = (NoScrollGridView) findViewById(R.id.carTypegridView);
		gv_driver = (NoScrollGridView) findViewById(R.id.drivergridView);
		et_usecarpersonNum = (EditText) findViewById(R.id.txt_personnum);
		et_usecarHowlong = (EditText) findViewById(R.id.txt_usecarlong);
		actv_downcarAddr = (AutoCompleteTextView) findViewById(R.id.down_location);
		et_usecarBeizhu = (EditText) findViewById(R.id.ed_beizhu);
		tv_usecarPerson = (TextView) findViewById(R.id.useperson);
		btn_submit = (Button) findViewById(R.id.submit);
		pb_haszhuanche = (ProgressBar) findViewById(R.id.viewrefresh);
		// Shows the phone read from preferences; a later person pick or a loaded order replaces
		// it.
		et_phone.setText(str_phone);
		btn_downcarAddr = (Button) findViewById(R.id.btn_common_down);
		// This is the field popup used for people; setDateTimeLevelSpinner makes its own local
		// popup so the two lists never share an adapter.
		mSpinerPopWindow = new SpinerPopWindow(this);
	}

	/**
	 * @desrip 初始化单击事件
	 * @param
	 * @return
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
	 * @desrip 初始化数据
	 * @return
	 */
	private void initData() {

		//获取申请用车原因
		strs_usecarreason = getResources().getStringArray(
				R.array.user_car_reasons_xuancheng);

		// Provides the phone and a default user id; an intent "userid" extra, when a bundle is
		// present, replaces that id.
		SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(this, "user_info_car");
		str_phone = sharedPreferences.getString("phone", "");
		str_userId = sharedPreferences.getString("id", "");
		//接收
		Intent intent = getIntent();
		// Only sn, titlename and userid from the bundle survive, because servermodel,
		// centerOrganid, law and organid are read again from preferences just below and overwrite
		// the bundle values.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				str_sn = bundle.getString("sn");
				str_titlename = bundle.getString("titlename");
				str_organId = bundle.getString("organid");
				str_userId = bundle.getString("userid");
				System.out.println("userid: " + str_userId);
				str_servermodel = bundle.getString("servermodel");
				str_centerOrgainId = bundle.getString("centerOrganid");
				str_law = bundle.getString("law");
				System.out.println("servermodel: " + str_servermodel);
			}
		}

		// An empty centerOrganid later sends car selection to the self-select activity and
		// switches the car string format and summary text.
		str_servermodel = sharedPreferences.getString("servermodel", "");
		str_centerOrgainId = sharedPreferences.getString("centerOrganid", "");
		str_law = sharedPreferences.getString("law", "1");
		str_organId = sharedPreferences.getString("organid", "");
		str_areaid = sharedPreferences.getString("areaid", "");

		//根据类型获取你能申请的车型
		if (!"0".equals(str_law) && !"2".equals(str_law)){
			// A law value of "0" or "2" selects the second pair of car-type arrays; any other
			// value, including the default "1", selects the first pair.
			str_applycartypes = getResources().getStringArray(
					R.array.apply_car_type_list1);
			str_applycartypeid = getResources().getStringArray(
					R.array.apply_car_type_id_list1);
		}else{
			str_applycartypes = getResources().getStringArray(
					R.array.apply_car_type_list02);
			str_applycartypeid = getResources().getStringArray(
					R.array.apply_car_type_id_list02);
		}
		//初始化时间级别
		strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
		// Start empty rather than null because they are handed to the selection activities as
		// Serializable extras.
		list_carTypeModels = new ArrayList<CarTypeModel>();
		list_selectModels = new ArrayList<CarTypeModel>();

	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.action_bar_back_title);
		TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
		// A title passed by the caller wins; otherwise the generic apply-car string is used.
		if (TextUtils.isEmpty(str_titlename)) {
			tv_title.setText(getResources().getString(R.string.applycar));
		} else {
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
		// Only the custom view is shown, so the default title and home icon of the action bar are
		// hidden.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * 将改单请求获取到的订单数据重新显示出来
	 * @param bean
	 */
	private void setOrderData(UpdateOrderBean bean) {

		//sn
		str_sn = bean.getSn();

		//level
		if (!TextUtils.isEmpty(bean.getLevel())){

		}

		//scope
		if (!TextUtils.isEmpty(bean.getScope())){

		}

		//dept
		if(bean.getDept() != null){
			// The department is shown only when its name is present; the id is copied on its own,
			// so a bean with an id but no name leaves the label unchanged and submit still reports
			// the department as missing.
			String deptName = bean.getDept().getDeptname();
			if (!TextUtils.isEmpty(deptName)){
				str_selectDepartment = deptName;
				tv_department.setText(deptName);
			}
			String deptId = bean.getDept().getId();
			if (!TextUtils.isEmpty(deptId)){
				str_selectDepartmentId = deptId;
			}
		}

		//useperson
		String usecarperson = bean.getUseperson();
		// The person id is copied even when the name is empty, and submit needs both to pass.
		str_useCarPersionId = bean.getAddUserId();
		if (!TextUtils.isEmpty(usecarperson)){
			str_usecarPersonName = usecarperson;
			tv_usecarPerson.setText(usecarperson);
		}

		//usepersonphone
		String usepersonphone = bean.getUsepersonphone();
		if (!TextUtils.isEmpty(usepersonphone)){
			et_phone.setText(usepersonphone);
			str_phone = usepersonphone;
		}

		//startusetime
		String startusetime = bean.getStartusetime();
		// Setting str_timeSelected here lets an edited order keep its time without reopening the
		// date picker, since submit reads the label text.
		if (!TextUtils.isEmpty(startusetime)){
			str_timeSelected = startusetime;
			tv_usecartime.setText(startusetime);
		}

		//renshu
		String renshu = bean.getRenshu();
		if(!TextUtils.isEmpty(renshu)){
			et_usecarpersonNum.setText(renshu);
		}

		//days
		setTimeLongTimeLevel(bean);

		//upplace
		String upplace = bean.getUpplace();
		if (!TextUtils.isEmpty(upplace)){
			et_upcarAddr.setText(upplace);
		}

		//downplace
		String downplace = bean.getDownplace();
		if (!TextUtils.isEmpty(downplace)){
			actv_downcarAddr.setText(downplace);
		}

		//reason
		String reason = bean.getReason();
		if (!TextUtils.isEmpty(reason)){
			et_usecarreason.setText(reason);
		}

		//beizhu
		String beizhu = bean.getBeizu();
		if (!TextUtils.isEmpty(beizhu)){
			et_usecarBeizhu.setText(beizhu);
		}

		//selectdriver
		setSelectDirver(bean);

		//selectcar selectcartype
		setSelecCarOrCarType(bean);


	}
	/**
	 * A non-empty sn means the screen was opened to change an existing order; otherwise sn becomes
	 * "" so the submit request always carries a non-null "sn" value.
	 */
	private void updateOrder() {
		//利用此方法判断是不是改单过来的
		if (!TextUtils.isEmpty(str_sn)){
			requestOrderData(str_sn);
		}else{
			str_sn = "";
		}
	}
	/**
	 * Fetches the order for the given sn and, on success, feeds it to setOrderData on the
	 * callback.
	 */
	private void requestOrderData(String sn){
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("sn",sn);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		commAsyncTask.setShowDialog(0);
		commAsyncTask
				.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(
							Map<String, Object> resultMap,
							Map<String, String> reqMap) {

						// Any result other than "success" shows the server message and leaves the
						// form with its defaults.
						if (!resultMap.get("result").equals("success")) {
							ActivityUtils.toast(ApplyCarToCityWuhuCompanyActivity.this,
									resultMap.get("message").toString());
						} else {
							// The reply is unwrapped in two steps: the "model" JSON string holds
							// an "apply" object, which Gson maps to UpdateOrderBean.
							String reqResultStr = resultMap.get("model").toString();
							String apply = StringUtils.transJsonToMap(reqResultStr).get("apply").toString();
							Gson gson=new Gson();
							UpdateOrderBean bean = gson.fromJson(apply.toString(), UpdateOrderBean.class);
							if (bean != null){
								Log.e("gac", "" + bean.getDownplace());
								setOrderData(bean);
							}
						}

					}
				});
		//传参
		commAsyncTask.execute(Constant.UPDATE_SN_URL,reqParmMap);
	}
	/**
	 * 初始化用车原因
	 * @param
	 * @return
	 */
	private void initUseCarReasonView() {
		Log.e("gac","initUserCarReasonView");
		// Adds one button per reason from the resource array, in array order.
		for (int i = 0; i < strs_usecarreason.length; i++) {
			View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView)view.findViewById(R.id.tv);
			tv.setText(strs_usecarreason[i]);
			// The index tag is set on each button but is not read by the click listener, which
			// uses the text.
			tv.setTag(i+"");
			tv.setOnClickListener(new UseCarReasonButtonClickListener());
			ll_user_car_reasonLayout.addView(view);
		}
	}

	/**
	 * Splits a stored duration such as a number followed by a unit word into the number field and
	 * the unit label.
	 */
	private void setTimeLongTimeLevel(UpdateOrderBean bean) {

		//days
		String days = bean.getDays();
		if (!TextUtils.isEmpty(days)){

			String timelevel;
			int index;
			String howlongtime = null;
			//根据days的结尾判断时间单位
			if (days.endsWith(strs_timeLevel[0])){
				// Checks units by suffix in the order index 0, then 2, and falls back to index 1;
				// for example if days is "3" plus strs_timeLevel[2], the label shows
				// strs_timeLevel[2] and the field shows "3".
				timelevel = strs_timeLevel[0];
			}else if(days.endsWith(strs_timeLevel[2])){
				timelevel = strs_timeLevel[2];
			}else {
				timelevel = strs_timeLevel[1];
			}

			// indexOf finds the first occurrence of the unit, and when the fallback unit does not
			// occur at all index is -1, so the whole days string goes into the number field.
			if (!TextUtils.isEmpty(timelevel)){
				tv_timeLevel.setText(timelevel);
				str_timeLevelSelect = timelevel;
				index = days.indexOf(timelevel);
				howlongtime = index >= 0 ? days.substring(0,index) : days;
			}
			if (!TextUtils.isEmpty(howlongtime)){
				et_usecarHowlong.setText(howlongtime);
			}

		}
	}

	/**
	 * 改单过来时，选好的车型
	 * @param bean
	 */
	public void setSelecCarOrCarType(UpdateOrderBean bean) {

		// Rebuilds the selection from the stored order strings; selected car types take priority
		// over individual cars.
		List<CarTypeModel> carTypeModelList = new ArrayList<>();
		//selectcartype
		String cartype = bean.getSelectcartype();
		if (!TextUtils.isEmpty(cartype)){
			// Car-type format is comma-separated entries of "id|typename|img|count"; for example
			// "7|A|x.png|2" gives id 7 with count 2.
			String cartypeArray[] = cartype.split(",");
			for (int i = 0;i<cartypeArray.length;i++){
				// The bar is escaped because split takes a regular expression; each entry needs
				// four fields and a numeric fourth, or the parse throws.
				String cartypeParams[] = cartypeArray[i].split("\\|");
				CarTypeModel model = new CarTypeModel();
				model.setId(cartypeParams[0]);
				model.setTypename(cartypeParams[1]);
				model.setImg(cartypeParams[2]);
				model.setSelectedCount(Integer.parseInt(cartypeParams[3]));
				carTypeModelList.add(model);
			}
			//显示
			list_selectModels = carTypeModelList;
			CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToCityWuhuCompanyActivity.this, list_selectModels,false);
			gv_carType.setAdapter(adater);
		}else{
			//select car
			String cars = bean.getSelectcar();
			if (!TextUtils.isEmpty(cars)){
				// Individual car format uses four fields per entry: id first, plate number third
				// and image fourth; the second field is not read.
				String cartypeArray[] = cars.split(",");
				for (int i = 0;i<cartypeArray.length;i++){
					String cartypeParams[] = cartypeArray[i].split("\\|");
					CarTypeModel model = new CarTypeModel();
					model.setId(cartypeParams[0]);
					model.setCarno(cartypeParams[2]);
					model.setImg(cartypeParams[3]);
					carTypeModelList.add(model);
				}

				//显示
				list_selectModels = carTypeModelList;
				// Switching to "0" makes the summary dialog, the driver picker and the submit
				// request treat the selection as individual cars.
				zflag = "0";
				CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToCityWuhuCompanyActivity.this, list_selectModels,true);
				gv_carType.setAdapter(adater);
			}
		}
	}

	/**
	 * 改单过来时，选好的司机
	 * @param bean
	 */
	public void setSelectDirver(UpdateOrderBean bean) {
		// Driver format is comma-separated "id|name|img" entries, each needing all three fields.
		String dirverstr = bean.getSelectdriver();
		if (!TextUtils.isEmpty(dirverstr)){
			String driverarray[] = dirverstr.split(",");
			List<DriverModel> driverlist = new ArrayList<>();
			for (int i = 0;i<driverarray.length;i++){
				String driverparams[] = driverarray[i].split("\\|");
				DriverModel model = new DriverModel();
				model.setId(driverparams[0]);
				model.setName(driverparams[1]);
				model.setImg(driverparams[2]);
				driverlist.add(model);
			}
			//显示
			list_selectedDriver = driverlist;
			DriverShowAdapter showAdapter = new DriverShowAdapter(ApplyCarToCityWuhuCompanyActivity.this, list_selectedDriver);
			gv_driver.setAdapter(showAdapter);
		}
	}

	/**
	 * @param
	 * @return
	 * @Descrip 设置时间级别的spinner
	 */
	private void setDateTimeLevelSpinner() {
		// Copies the unit array so the popup callback can read entries by position.
		final List<String> listType = new ArrayList<String>();
		for (int i = 0; i < strs_timeLevel.length; i++) {
			listType.add(strs_timeLevel[i]);
		}

		final SpinerAdapter mAdapter = new SpinerAdapter(this, listType);
		// The label and the submitted unit default to the first unit until the user picks another
		// or an order supplies one.
		mAdapter.refreshData(listType, 0);

		tv_timeLevel.setText(strs_timeLevel[0]);
		str_timeLevelSelect = strs_timeLevel[0];
		// A local popup, separate from the person popup field, is built and tied to this label
		// once.
		final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow
				.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
					@Override
					public void onItemClick(int pos) {
						if (pos >= 0 && pos <= listType.size()) {
							String value = listType.get(pos);
							tv_timeLevel.setText(value.toString());
							// The stored unit is lower-cased while the label keeps the original
							// text, so a unit with capital letters would be sent in a different
							// form from the one shown.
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
	 * @param
	 * @return
	 * @desrip 选择预订时间
	 */
	private void selectUseCarTime() {
		//调用自定义日期时间选择界面
		flag = true;
		// flag is raised first so the broadcast receiver starts copying picked dates into the
		// label; dates broadcast before this are ignored.
		dateSelectView.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * @param
	 * @return
	 * @Descrip 判断该服务中心是否支持专车
	 */
	private void haszhuanche() {
		// Asks the server, keyed on the service-center org id, whether special cars are offered;
		// the answer controls the driver row.
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("organid", str_centerOrgainId);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,
				pb_haszhuanche);
		commAsyncTask.setShowDialog(1);
		commAsyncTask
				.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(
							Map<String, Object> resultMap,
							Map<String, String> reqMap) {
						if (resultMap != null) {
							// Only the "result" string is kept; anything but "success" hides the
							// driver row.
							str_haszhuanche = (String) resultMap.get("result");
							// Visibility is decided only when this reply arrives, and the driver
							// row stays in its layout state until then.
							if (isShowDriver()){
								rl_selectDriver.setVisibility(View.VISIBLE);
							}else{
								rl_selectDriver.setVisibility(View.GONE);
							}
						}

					}
				});
		commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);
	}

	/**
	 * 是否显示选择司机
	 * @return true显示 false不显示
	 */
	private boolean isShowDriver(){
		// Both conditions must hold: the user's area id must equal this one exact value and the
		// special-car check must have returned "success". str_areaid defaults to "" from
		// preferences, so it is never null here.
		if (str_areaid.equals("0100102106105") && "success".equals(str_haszhuanche)){
			return true;
		}
		return false;
	}

	/**
	 * @Descrip 加载用车部门的spinner
	 * @param
	 * @return
	 */
	private void initDepartmentSpinner(){

		// Loads the departments with no parameters and builds a department spinner popup when they
		// arrive.
		HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeedeptBar);
		task.setShowDialog(1);
		task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				// An error result toasts the server message and leaves the department label
				// without a click listener, so no department can be picked.
				if (!resultMap.get("result").equals("success")) {
					ActivityUtils.toast(ApplyCarToCityWuhuCompanyActivity.this,
							resultMap.get("message").toString());
				} else {
					Log.e("gac", "gacgacresultMap:"+ resultMap);
					String reqResultStr = resultMap.get("model").toString();
					String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
					TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
					};
					final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

					// An empty list stops here with a toast, again without wiring the label click.
					if (null == taskPOJOList || taskPOJOList.size() == 0){
						ActivityUtils.toast(ApplyCarToCityWuhuCompanyActivity.this,getString(R.string.nodept));
						return ;
					}
					final List<String> mListType = new ArrayList<String>();
					for (int i = 0; i < taskPOJOList.size(); i++) {
						mListType.add(taskPOJOList.get(i).getDeptname());
					}

					final SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToCityWuhuCompanyActivity.this, mListType);
					mAdapter.refreshData(mListType, 0);
					//初始为未选择部门（已从订单载入的部门保留）
					if (TextUtils.isEmpty(str_selectDepartment)) {
						// "-1" plus an empty name marks "no department yet"; submit rejects it
						// because the name is empty.
						str_selectDepartmentId = "-1";
						str_selectDepartment = "";
					}
					// Each successful load creates a fresh popup captured by the label's click
					// listener.
					final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarToCityWuhuCompanyActivity.this);
					mSpinerPopWindow.setAdatper(mAdapter);
					mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener(){
						@Override
						public void onItemClick(int pos) {
							if (pos >= 0 && pos <= mListType.size()) {
								String value = mListType.get(pos);
								tv_department.setText(value.toString());
								str_selectDepartment = "" + taskPOJOList.get(pos).getDeptname();
								str_selectDepartmentId = taskPOJOList.get(pos).getId();
								// Choosing a department immediately reloads the person list, which
								// clears any person chosen earlier.
								initUseCarPersonByDepartId(str_selectDepartmentId);
							}
						}});
					tv_department.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mSpinerPopWindow.setWidth(tv_department.getWidth());
							mSpinerPopWindow.showAsDropDown(tv_department);
						}
					});
				}
			}
		});
		task.execute(Constant.GET_USER_DEPT_LIST_URL,null);
	}

	/**
	 * 常用上车地址（用车地点）
	 */
	private void commonUpCarAddr() {
		// Acts as a toggle: a second tap while the popup shows closes it.
		if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()){
			popupWindow_upcarAddr.dismiss();
		}else {
			// Assumes initUpCarAddrPopupWindow already ran, since the else branch uses the popup
			// without a null check.
			popupWindow_upcarAddr.showAtLocation((View) findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// Uses the cached addresses when present; otherwise it requests them while the popup
			// is open.
			if (list_upcarAddr != null && list_upcarAddr.size() > 0) {
				CommonAddressAdapter adapter = new CommonAddressAdapter(this,list_upcarAddr);
				lv_upcarAddr.setAdapter(adapter);
			} else {
				excuteCommonUpCarAddr();
			}
		}
	}

	/**
	 * 执行获取常用上车地址
	 */
	private void excuteCommonUpCarAddr() {
		// The popup's loading layout is handed to the task as its progress view.
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,
				ll_upcarAddrLoading);
		commAsyncTask.setShowDialog(1);
		commAsyncTask
				.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(
							Map<String, Object> resultMap,
							Map<String, String> reqMap) {
						if (!resultMap.get("result").equals("success")) {
							ActivityUtils.toast(ApplyCarToCityWuhuCompanyActivity.this,
									resultMap.get("message").toString());
						} else {

							String reqResultStr = resultMap.get("model").toString();
							String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
							TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
							};
							final List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

							System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));

							// With no addresses the popup closes and the cache stays empty, so the
							// next open requests again.
							if (taskPOJOList == null || taskPOJOList.size() == 0){
								dismissCommonUpCarAddrPopWindow();
								showCustomToast(getString(R.string.nouplocation));
								return ;
							}
							// Filling the cache here lets later opens skip the request.
							list_upcarAddr = taskPOJOList;

							CommonAddressAdapter adapter = new CommonAddressAdapter(ApplyCarToCityWuhuCompanyActivity.this, list_upcarAddr);
							lv_upcarAddr.setAdapter(adapter);
						}

					}
				});

		commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
	}

	/**
	 * 隐藏常用地址弹窗
	 */
	private void dismissCommonUpCarAddrPopWindow() {
		if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
			popupWindow_upcarAddr.dismiss();
		}
	}

	/**
	 * 常用上车地址（用车地点）
	 */
	private void initUpCarAddrPopupWindow() {
		// Built once in onCreate and reused for every opening.
		view_upcarAddr = LayoutInflater.from(this).inflate(
				R.layout.car_easy_show_commonlocation, null);
		// Width fills the screen and height wraps the list; focusable and outside-touchable let a
		// tap outside or the back key close it.
		popupWindow_upcarAddr = new PopupWindow(view_upcarAddr,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(0X7f000000);
		popupWindow_upcarAddr.setBackgroundDrawable(dw);
		popupWindow_upcarAddr.setOutsideTouchable(true);
		popupWindow_upcarAddr.setFocusable(true);
		popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);
		rl_upcarAddr = (RelativeLayout) view_upcarAddr
				.findViewById(R.id.pop_layout);
		ll_upcarAddrLoading = (LinearLayout) view_upcarAddr
				.findViewById(R.id.loadingpar);
		lv_upcarAddr = (ListView) view_upcarAddr
				.findViewById(R.id.uplocationlistView);
		// The anonymous listener set right after replaces this one, so a tap on the popup's root
		// layout only dismisses the popup.
		rl_upcarAddr.setOnClickListener(this);
		rl_upcarAddr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow_upcarAddr != null
						&& popupWindow_upcarAddr.isShowing())
					popupWindow_upcarAddr.dismiss();
			}
		});
		// The tapped row index is used straight into the cached list, which matches the adapter
		// because both are built from list_upcarAddr.
		lv_upcarAddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int which, long id) {//which 第几个
					UpLocationModel modle = list_upcarAddr.get(which);
					if (modle != null) {
						// Fills the drop-off or boarding field depending on which button opened
						// the popup, then closes it.
						if (isDownAddr){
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
	 * @param
	 * @return
	 * @desrip 初始化用车人信息
	 */
	private void initUseCarPersonByDepartId(String id) {

		// Ids that are empty or "-1" mean no real department, so no request is sent.
		if (TextUtils.isEmpty(id) || "-1".equals(id)) {
			ActivityUtils.toast(this, getString(R.string.noperson));
			return;
		}
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("deptid", id + "");
		HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeepersonBar);
		task.setShowDialog(1);
		task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				Log.e("gac","Use car person info resultMap:"+resultMap);
				final List<String> mListType = new ArrayList<String>();
				// The shared popup gets an empty adapter and the label is cleared before the
				// result is checked, so a failed or empty reply leaves nothing selectable from the
				// previous department.
				final SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToCityWuhuCompanyActivity.this, mListType);
				mSpinerPopWindow.setAdatper(mAdapter);
				tv_usecarPerson.setText("");
				if (!resultMap.get("result").equals("success")) {
					ActivityUtils.toast(ApplyCarToCityWuhuCompanyActivity.this,
							resultMap.get("message").toString());
				} else {

					String reqResultStr = resultMap.get("model").toString();
					String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
					TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
					};
					final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

					System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));

					if (taskPOJOList == null || taskPOJOList.size() == 0){
						ActivityUtils.toast(ApplyCarToCityWuhuCompanyActivity.this,getString(R.string.noperson));
						return ;
					}

					for (int i = 0; i < taskPOJOList.size(); i++) {
						mListType.add(taskPOJOList.get(i).getRealname());
					}

					mAdapter.refreshData(mListType, 0);

					//初始为未选择用车人
					str_useCarPersionId = "-1";
					// Clears the person and the cached phone until a new pick; the phone field
					// keeps its text, and submit reads that field.
					str_usecarPersonName = "";
					str_phone = "";
					tv_usecarPerson.setText("");
					tv_usecarPerson.setHint(R.string.selectusecarperson);
					// Replaces the shared popup's adapter and listener, so only the latest
					// department's people can be picked.
					mSpinerPopWindow.setAdatper(mAdapter);
					mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
						@Override
						public void onItemClick(int pos) {
							if (pos >= 0 && pos <= mListType.size()) {
								String value = mListType.get(pos);
								tv_usecarPerson.setText(value.toString());

								str_usecarPersonName = "" + taskPOJOList.get(pos).getRealname();
								str_useCarPersionId = taskPOJOList.get(pos).getId();
								// Picking a person copies that person's phone into the phone
								// field, replacing anything typed there.
								str_phone = taskPOJOList.get(pos).getPhone();
								et_phone.setText(str_phone);
							}
						}
					});

					tv_usecarPerson.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mSpinerPopWindow.setWidth(tv_usecarPerson.getWidth());
							//自定义spinner的展示位置
							mSpinerPopWindow.showAsDropDown(tv_usecarPerson);
						}
					});
				}
			}
		});
		task.execute(Constant.GET_USERINFOR_URL, reqParmMap);
	}

	/**
	 * 定位，获取上车地点
	 */
	private void findLocatoin() {
		// Creates a new location helper on each tap, using the application context.
		bdLoacationsingle = new BDLoacationsingle(getApplicationContext());
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {

				String location = null;
				// The background thread polls, pausing between calls, until getCity gives a
				// non-null value or the activity is finishing.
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
				// Written from the background thread; submit later overwrites it from the boarding
				// field.
				str_location = location;
				return str_location;
			}

			@Override
			protected void onPreExecute() {
				progreeelocationBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(String s) {
				progreeelocationBar.setVisibility(View.GONE);
				// Skips UI updates once the activity is finishing, which also covers the "error"
				// value set for that case.
				if (isFinishing()) {
					return;
				}
				// The "error" marker becomes a failure toast; any other value fills the boarding
				// address field.
				if (s.equals("error")) {
					showCustomToast(getString(R.string.currentloactionfailed));
				} else {
					et_upcarAddr.setText(s);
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
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver();
	}

	/**
	 * @param
	 * @return
	 * @desrip 跳转到选择司机的界面
	 */
	private void selectDriver() {
		//如果申请的是专车
		String carids = "";
		// Car ids go to the driver picker only when individual cars were chosen, exactly one car
		// is selected, and that car is marked as a special car with "1"; otherwise an empty string
		// is sent.
		if (!TextUtils.isEmpty(zflag) && "0".equals(zflag) && null !=list_selectModels && list_selectModels.size() == 1){
			String iszhuanche = list_selectModels.get(0).getIszhuanche();
			if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)){
				carids = list_selectModels.get(0).getId();
			}
		}
		Intent intent = new Intent(this, MySelectDriverActivity.class);
		Bundle bundle = new Bundle();
		// list_selectIds stays null until a driver pick returns, so the first launch passes a null
		// list.
		bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
		bundle.putString("userid",str_userId);
		bundle.putString("carids",carids);
		intent.putExtras(bundle);
		// Request code 1 is the one onActivityResult checks for the driver result.
		startActivityForResult(intent, 1);
	}

	/**
	 * @desrip 跳转到选择车型的界面
	 * @param
	 * @return
	 */
	private void selectCarType() {
		Intent selectCarTypeIntent = null;
		//获取用车单位的单位id
		if (!TextUtils.isEmpty(str_centerOrgainId)) {
			// With a service-center id, the pager activity is used and receives both org ids and
			// the special-car result; carsignid is always sent as "".
			selectCarTypeIntent = new Intent(this, MySelectCarTypePagerActivity.class);
			selectCarTypeIntent.putExtra("carSelect", 1);
			selectCarTypeIntent.putExtra("orgId", str_organId);
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectModels", (Serializable) list_selectModels);
			bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
			bundle.putString("userid",str_userId);
			bundle.putString("organid",str_centerOrgainId);
			bundle.putString("haszhuanche",str_haszhuanche);
			String applycartypenameid = "";
			bundle.putString("carsignid",applycartypenameid);
			selectCarTypeIntent.putExtras(bundle);
			startActivityForResult(selectCarTypeIntent,REQUEST_CAR_TYPE );
		}else{
			// Without a service-center id, the self-select activity receives only the current
			// lists and the user id.
			selectCarTypeIntent = new Intent(this, MySelectCarSelfActivity.class);
			selectCarTypeIntent.putExtra("carSelect", 0);
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectModels", (Serializable) list_selectModels);
			bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
			bundle.putString("userid",str_userId);
			selectCarTypeIntent.putExtras(bundle);
			startActivityForResult(selectCarTypeIntent,REQUEST_CAR_TYPE );
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果是选择司机返回
		if (requestCode == 1 && data != null) {
			// The driver list and ids are replaced wholesale by the picker's result; a back press
			// with no data leaves the earlier choice.
			list_selectedDriver.clear();
			list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
			list_selectIds = data.getStringArrayListExtra("selectIds");
			DriverShowAdapter showAdapter = new DriverShowAdapter(this,list_selectedDriver);
			gv_driver.setAdapter(showAdapter);
		} else if (requestCode == REQUEST_CAR_TYPE && data != null) {//服务中心
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// The returned "flag" overwrites zflag, so the mode follows the last selection
				// made.
				zflag = bundle.getString("flag");//选择的是车还是车型
				list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
				list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
				if (!TextUtils.isEmpty(str_centerOrgainId)) {//服务中心云端
					// Type mode uses the adapter with false; individual cars and the
					// non-service-center case use true.
					if (!TextUtils.isEmpty(zflag) && "1".equals(zflag)){//是自选车型
						CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToCityWuhuCompanyActivity.this, list_selectModels,false);
						gv_carType.setAdapter(adater);
					}else{//选的自选车
						CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToCityWuhuCompanyActivity.this, list_selectModels,true);
						gv_carType.setAdapter(adater);
					}
				}else{//自主系统
					CarTypeSelectAdapter adater = new CarTypeSelectAdapter(ApplyCarToCityWuhuCompanyActivity.this, list_selectModels,true);
					gv_carType.setAdapter(adater);
				}
			}
		}
	}


	@Override
	public void onClick(View v) {
		// Address buttons set isDownAddr before opening the shared popup so the chosen address
		// lands in the right field.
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

		// 选择车型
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
	 * Makes the reason buttons act as a single choice: the tapped one is disabled, the previous
	 * one is re-enabled, and its text is copied into the reason field, which stays editable.
	 */
	private class UseCarReasonButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			// On the first tap there is no previous button to re-enable.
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

	/***
	 * 更新用车日期时间选择界面
	 */
	private class SelectTimeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is handled; the chosen date is always stored but reaches the label
			// only after the user has opened the date picker.
			if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")){
				str_timeSelected = intent.getStringExtra("date");
				Log.e("gac", "str_timeSelected:"+ str_timeSelected);
				Log.e("gac","flag:"+flag);
				if (flag){
					tv_usecartime.setText(str_timeSelected);
				}
			}
		}
	}

	/***
	 * 注册接受广播
	 */
	private void registerReceiver(){
		// Listens for the date picker's broadcast action for as long as the activity lives.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zkml.careasydriverapp.dateselectaction");
		timeReceiver = new SelectTimeReceiver();
		registerReceiver(timeReceiver,filter);
	}

	/***
	 * 注销接受广播
	 */
	private void unregisterReceiver(){
		// Called from onDestroy.
		unregisterReceiver(timeReceiver);
	}
	
	/** 提交申请单 */
	private void submit() {
		String renshuSelect, lengthinputSelect, downLocationInput, useReason, remarksUseReason;
		
		// Text fields are read again at submit time, so manual edits win over values cached by
		// earlier picks.
		str_phone = et_phone.getText().toString().trim();
		str_timeSelected = tv_usecartime.getText().toString().trim();
		renshuSelect = et_usecarpersonNum.getText().toString().trim();
		lengthinputSelect = et_usecarHowlong.getText().toString().trim();
		str_location = et_upcarAddr.getText().toString().trim();
		downLocationInput = actv_downcarAddr.getText().toString().trim();
		useReason = et_usecarreason.getText().toString().trim();
		remarksUseReason = et_usecarBeizhu.getText().toString().trim();

		// Driver ids are joined with "|"; an empty list gives "", which only matters when a
		// special car is selected.
		String driverstr = listToString(list_selectedDriver);
		String cartypestr;
		// The car string format follows the system type: "id|count" entries joined by commas for a
		// service center, bare ids joined by "|" otherwise.
		if (!TextUtils.isEmpty(str_centerOrgainId)) {//服务中心
			cartypestr = carTypeListToString2(list_selectModels);
		}else{//非服务中心
			cartypestr = carTypeListToString(list_selectModels);
		}
		// This local boolean hides the zflag field inside submit only; it says whether any
		// selected car is a special car.
		boolean zflag = iszhuanche(list_selectModels);
		// Checks run in a fixed order and stop at the first failure with its own toast; drop-off
		// address, passenger count and remarks are optional.
		if (TextUtils.isEmpty(str_selectDepartmentId) || TextUtils.isEmpty(str_selectDepartment)) {//部门
			showCustomToast(getString(R.string.deptnotnull));
			return;
		}
		// A "-1" id with an empty name, left by a fresh person list, fails here through the name.
		if (TextUtils.isEmpty(str_usecarPersonName) || TextUtils.isEmpty(str_useCarPersionId)) {//用车人
			showCustomToast(getString(R.string.deptpersonnotnull));
			return;
		}

		if (TextUtils.isEmpty(str_phone)) {//电话
			showCustomToast(getString(R.string.usephonenotnull));
			return;
		}
		if (TextUtils.isEmpty(str_timeSelected)) {//时间
			showCustomToast(getString(R.string.usecartimenotnull));
			return;
		}
		if (TextUtils.isEmpty(lengthinputSelect)) {//用车时长
			showCustomToast(getString(R.string.shichangnotnull));
			return;
		}
		if (TextUtils.isEmpty(str_location)) {//上车地点
			showCustomToast(getString(R.string.uolocationnull));
			return;
		}
		if (TextUtils.isEmpty(useReason)) {//用车原因
			showCustomToast(getString(R.string.reasonnull));
			return;
		}
		if (TextUtils.isEmpty(cartypestr)) {//车型
			showCustomToast(getString(R.string.carnull));
			return;
		}

		// 专车必须选司机
		if (zflag && TextUtils.isEmpty(driverstr)) {
			showCustomToast(getString(R.string.selectzhuanchedriver));
			return;
		}

		// Nothing is sent yet; the dialog shows a summary and only its confirm button posts.
		submitDialog(str_selectDepartmentId, str_selectDepartment,
				str_useCarPersionId,str_usecarPersonName, str_phone,
				str_timeSelected, renshuSelect, lengthinputSelect,
				str_timeLevelSelect, str_location, downLocationInput,
				useReason, remarksUseReason,cartypestr,driverstr);

	}
	
	/** 提交 */
	private void submitDialog(String deptidSelect, String deptnameSelect,
			String personidSelect,String personnameSelect, String phoneinputSelect,
			String usecarDateSelect, String renshu, String shichang,
			String dateDanweiSelect, String uplocationInput,
			String downlocation, String reason, String beizhu,
			String cartypestr,String driverstr) {

		// The stored tab value is sent as the "index" request field; it is "" when never saved.
		SharedPreferences currentsp = getSharedPreferences("currentposition",MODE_PRIVATE);
		String mCurrentTab = currentsp.getString("mCurrentTab","");
		Log.e("lyyo","mCurrentTab: " + mCurrentTab);
		View carSelectView = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show, null);
		final Dialog carDialog = ActivityUtils.showDialogByView(this,carSelectView,getString(R.string.orderdetails),1f,0.5f);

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
		RelativeLayout selectDriver_dialog = (RelativeLayout)carSelectView.findViewById(R.id.selectdriver_dialog);
		// Uses the same two conditions as isShowDriver, so the driver line in the summary appears
		// exactly when the driver row does.
		if (str_areaid.equals("0100102106105") && "success".equals(str_haszhuanche)){
			selectDriver_dialog.setVisibility(View.VISIBLE);
			userselectdriver_dialog.setVisibility(View.VISIBLE);
		}else{
			selectDriver_dialog.setVisibility(View.GONE);
			userselectdriver_dialog.setVisibility(View.GONE);
		}
		//省市
		LinearLayout  showprovince_dialog = (LinearLayout)carSelectView.findViewById(R.id.showprovice);
		showprovince_dialog.setVisibility(View.GONE);

		userdepte_dialog.setText(deptnameSelect);
		userperson_dialog.setText(personnameSelect);
		userpersonphone_dialog.setText(phoneinputSelect);
		usercartime_dialog.setText(usecarDateSelect);
		userpersonnum_dialog.setText(renshu);
		// Duration and unit are joined with no space, for example "3" plus the unit, the same way
		// they are sent as "days".
		usercarlong_dialog.setText(shichang + dateDanweiSelect);
		useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
		userreason_dialog.setText(reason);
		userbeizhu_dialog.setText(beizhu);

		String cartypenamestr = "";
		if (!TextUtils.isEmpty(str_centerOrgainId)){//服务中心
			// zflag here is the String field, not submit's boolean; type mode lists
			// "typename:count" entries, otherwise plate numbers, all joined with commas.
			if ("1".equals(zflag)) {//自选车型

				if (null != list_selectModels) {
					for (int i = 0; i < list_selectModels.size(); i++) {
						if (i == list_selectModels.size() - 1) {
							cartypenamestr += list_selectModels.get(i).getTypename() + ":" + list_selectModels.get(i).getSelectedCount();
						} else {
							cartypenamestr += list_selectModels.get(i).getTypename() + ":" + list_selectModels.get(i).getSelectedCount() + ",";
						}
					}
				}
				userselectcar_dialog.setText(cartypenamestr);
			}else{
				if (null != list_selectModels) {
					for (int i = 0; i < list_selectModels.size(); i++) {
						if (i == list_selectModels.size() - 1) {
							cartypenamestr += list_selectModels.get(i).getCarno();
						} else {
							cartypenamestr += list_selectModels.get(i).getCarno() + ",";
						}
					}
				}
				userselectcar_dialog.setText(cartypenamestr);
			}

		}else{//非服务中心
			if (null != list_selectModels) {
				for (int i = 0; i < list_selectModels.size(); i++) {
					if (i == list_selectModels.size() - 1) {
						cartypenamestr += list_selectModels.get(i).getCarno();
					} else {
						cartypenamestr += list_selectModels.get(i).getCarno() + ",";
					}
				}
			}
			userselectcar_dialog.setText(cartypenamestr);
		}

		userselectcar_dialog.setText(cartypenamestr);

		// Driver names are joined with commas for display, while the request carries ids joined
		// with "|".
		String drivernamestr = "";
		if (null != list_selectedDriver) {
			for (int i = 0; i < list_selectedDriver.size(); i++) {
				if (i == list_selectedDriver.size() - 1) {
					drivernamestr += list_selectedDriver.get(i).getName();
				} else {
					drivernamestr += list_selectedDriver.get(i).getName() + ",";
				}
			}
		}
		userselectdriver_dialog.setText(drivernamestr);
		submit_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts, so a failed submit leaves the form
				// as it was for another try.
				carDialog.dismiss();
				Map<String, String> reqParmMap = new HashMap<String, String>();
				// sn is "" for a new application and the loaded order's sn when changing an order.
				reqParmMap.put("sn",str_sn);
				reqParmMap.put("days", shichang + dateDanweiSelect);
				reqParmMap.put("organid", str_centerOrgainId);
				reqParmMap.put("renshu", renshu);
				reqParmMap.put("startusetime", usecarDateSelect);
				reqParmMap.put("upplace", uplocationInput);
				reqParmMap.put("downplace", downlocation);
				reqParmMap.put("reason", reason);
				// This single field carries either type-and-count entries or car ids, matching the
				// format chosen in submit.
				reqParmMap.put("selectcartype", cartypestr);// 申请的是车还是车型
				reqParmMap.put("selectdriver", driverstr);
				reqParmMap.put("usepersonphone", phoneinputSelect);
				reqParmMap.put("useperson", personnameSelect);
				// Sends the String field zflag, telling the server whether types or individual
				// cars were chosen.
				reqParmMap.put("flag", zflag);
				reqParmMap.put("user", personidSelect);
				reqParmMap.put("beizu", beizhu);
				reqParmMap.put("index", mCurrentTab);

				HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToCityWuhuCompanyActivity.this, null);
				commAsyncTask.setShowDialog(0);
				commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
						// A null reply and results other than "success" or "fail" leave the screen
						// open with no message.
						if (resultMap != null ) {
							String result = (String) resultMap.get("result");
							String message = (String) resultMap.get("message");
							// On success the server message is shown and the activity finishes.
							if ("success".equals(result)) {
								Toast.makeText(ApplyCarToCityWuhuCompanyActivity.this, message, Toast.LENGTH_SHORT).show();
								finish();
							} else if ("fail".equals(result)) {
								ActivityUtils.toast(ApplyCarToCityWuhuCompanyActivity.this, getString(R.string.submitfailed));
							}
						}
					}
				});
				commAsyncTask.execute(Constant.APPLY_IN_CAR_URL, reqParmMap);
			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				carDialog.dismiss();
			}
		});

	}

	/**
	 * 司机id用"|"隔开，储存在str中，并返回
	 * @param selectIds
	 * @return
     */
	private String listToString(List<DriverModel> selectIds) {
		// Joins the driver ids with "|"; for ids "a" and "b" it returns "a|b", and a null or empty
		// list returns "".
		String str = "";
		if (selectIds == null || selectIds.size() == 0) {
			return str;
		}
		for (int i = 0; i < selectIds.size(); i++) {
			if (i == selectIds.size()-1){
				str += selectIds.get(i).getId();
			}else{
				str += selectIds.get(i).getId()+"|";
			}
		}
		return str;
	}

	/**
	 * 车型id用"|"隔开，储存在str中，并返回
	 * @param models
	 * @return
     */
	private String carTypeListToString(List<CarTypeModel> models) {
		// Same joining as listToString but over car ids; for ids 4 and 9 the result is "4|9".
		String str = "";
		if (models == null || models.size() == 0) {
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
	 * 返回的是车型的id和数量，格式为 id|数量，多个用","隔开
	 * @param models
	 * @return
     */
	private String carTypeListToString2(List<CarTypeModel> models) {
		// For id 7 with count 2 and id 9 with count 1 the result is "7|2,9|1"; a null or empty
		// list returns "".
		String str = "";
		if (models == null || models.size() == 0) {
			return str;
		}
		for (int i = 0; i < models.size(); i++) {
			if (i == models.size() - 1) {
				str += models.get(i).getId() + "|" + models.get(i).getSelectedCount() ;
			} else {
				str += models.get(i).getId() + "|" + models.get(i).getSelectedCount() + ",";
			}
		}
		return str;
	}


	/**
	 * 判断所选车辆中是否有专车
	 * @param listItems
	 * @return
	 */
	private boolean iszhuanche(List<CarTypeModel> listItems) {
		// Returns true as soon as any model is marked "1"; a null or empty list returns false,
		// which skips the driver requirement in submit.
		boolean flag = false;
		if (listItems == null || listItems.size() == 0) {
			return flag
					;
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
}
