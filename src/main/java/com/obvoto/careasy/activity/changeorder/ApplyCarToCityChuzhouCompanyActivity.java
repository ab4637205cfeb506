/*
 * Builds and submits a car-use application form, and reloads an existing order into the same form
 * when an order number arrives in the intent. onCreate reads identity values from the
 * "user_info_car" preferences and the intent extras, builds the views, and starts the network
 * requests. Those requests load the departments and an optional existing order, and the persons of
 * a department once one is chosen. Car and driver choices come back through
 * startActivityForResult, and the start time arrives as a broadcast. Whether str_centerOrgainId is
 * empty picks one of two modes, and that mode decides which car picker opens, how the chosen cars
 * are encoded and how they are summarised. submit() checks the fields in a fixed order, then opens
 * a confirmation dialog whose submit button posts everything in one request and closes the
 * activity on success.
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
import com.obvoto.careasy.activity.applycar.MySelectCarTypePagerActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.adapter.SpinerAdapter;
import com.obvoto.careasy.adapter.SpinerAdapter.IOnItemSelectListener;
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
 * 申请用车
 */
public class ApplyCarToCityChuzhouCompanyActivity extends BaseActivity
		implements OnClickListener {
	/**
	 * Request code for the car picker. The driver picker uses the literal 1, and onActivityResult
	 * tells the two results apart by these codes.
	 */
	private static final int REQUEST_CAR_TYPE = 0;
	/**
	 * Set to true only by selectUseCarTime. While it is false, SelectTimeReceiver stores an
	 * incoming date but does not show it in tv_usecartime, which is the field submit reads.
	 */
	private boolean flag = false;

	private DateSelectView dateSelectView;

	/**
	 * Full car list handed to the car picker and replaced by the list that picker returns, so the
	 * next launch starts from the last result.
	 */
	private List<CarTypeModel> list_carTypeModels;
	/**
	 * Drivers shown in gv_driver and encoded by listToString at submit. It starts empty, and is
	 * replaced either by a loaded order or by the driver picker's result extra.
	 */
	private List<DriverModel> list_selectedDriver = new ArrayList<DriverModel>();
	/**
	 * Cars or car types currently chosen. It stays null until the car picker returns or a loaded
	 * order fills it, and submit rejects the form while its encoded form is empty.
	 */
	private List<CarTypeModel> list_selectModels;
	/**
	 * Ids returned by the driver picker and handed back to it on its next launch. It is null until
	 * the picker has returned once.
	 */
	private List<String> list_selectIds;
	/**
	 * Copied from the "result" field of the HAS_ZHUANCHE_URL reply and passed to the car-type
	 * picker. It stays null until that reply arrives, or when the reply map is null.
	 */
	private String str_haszhuanche;// 后台是否有专车

	/**
	 * Assigned in initView. initDepartmentSpinner and initUseCarPersonByDepartId pass it to
	 * HttpPostAsyncTask, so initView must run before either of them.
	 */
	private Context context;

	private String str_userId;// 用户的id
	private String str_organId;
	/**
	 * An empty value selects the fleet mode, and a non-empty value selects the mode with car types
	 * and counts. selectCarType, onActivityResult, submit and submitDialog all branch on this
	 * test.
	 */
	private String str_centerOrgainId;// 市级部署的id
	private String str_servermodel;
	private String str_phone;// 手机号码
	private String str_timeSelected;
	/**
	 * Unit text appended to the duration in the "days" request value. A pick from the dropdown
	 * stores the unit in lower case, while the default set in setDateTimeLevelSpinner is stored as
	 * it is.
	 */
	private String str_timeLevelSelect;// 时间类型的单位选择
	/**
	 * Written from the location task's background thread, then overwritten in submit with the
	 * pickup field's text.
	 */
	private String str_location;// 当前位置或者定位的
	/**
	 * Empty string for a new application, or the number of the order being edited. It is always
	 * sent as "sn" on submit.
	 */
	private String str_sn;// 订单号

	private String str_law;
	/**
	 * Set to "-1" once the department list has loaded with nothing chosen. submit rejects the form
	 * on an empty name, not on this id, so "-1" on its own does not block submit.
	 */
	private String str_selectDepartmentId;// 选择的部门的id
	private String str_selectDepartment;// 选中的部门
	/**
	 * Set to "-1" whenever a new person list loads, and to the chosen person's id after a pick. It
	 * is sent as "user" on submit.
	 */
	private String str_useCarPersionId;// 用车人员id
	private String str_usecarPersonName;// 用车人员名称
	private String str_titlename;
	/********************** view ********************************/
	private EditText et_usecarpersonNum;// 用车人数
	private EditText et_phone;// 电话号码
	private EditText et_usecarreason;// 用车事由
	private EditText et_usecarBeizhu;// 用车备注
	private EditText et_usecarHowlong;// 用车时长
	private EditText et_upcarAddr;// 上车地点
	private AutoCompleteTextView actv_downcarAddr;// 下车地点
	private TextView tv_department;// 选择的部门
	private TextView tv_usecartime;
	private TextView tv_usecarPerson;// 选择的用车人
	/**
	 * The reason button that is currently disabled, which marks it as chosen. It stays null until
	 * the first reason click.
	 */
	private TextView tv_selected;
	private TextView tv_timeLevel;
	private Button btn_submit;
	private Button btn_upcarAddr, btn_downcarAddr;
	private RelativeLayout rl_upcarAddr;
	private RelativeLayout rl_selectCarType;// 选择车辆类型
	private RelativeLayout rl_selectDriver;// 选择司机
	private NoScrollGridView gv_carType;
	private NoScrollGridView gv_driver;
	// 加载框
	private ProgressBar pb_haszhuanche;
	// 部门
	private ProgressBar progreeedeptBar;
	// 用车人员
	private ProgressBar progreeepersonBar;
	// 定位
	private ProgressBar progreeelocationBar;
	/************************** loading ******************************/
	private LinearLayout ll_upcarAddrLoading;// 上车地点加载
	private LinearLayout ll_findLocation;// 当前定位
	private LinearLayout ll_user_car_reasonLayout;
	private View view_upcarAddr;
	private PopupWindow popupWindow_upcarAddr;
	private ListView lv_upcarAddr;
	/*********************** data **********************************/
	private List<UpLocationModel> list_upcarAddr = new ArrayList<UpLocationModel>();
	// 时间单位数组
	private String[] strs_timeLevel;
	// 用车原因
	private String[] strs_usecarreason;
	/**
	 * A new instance is created on each location click, and the background poll reads the city
	 * from it.
	 */
	private BDLoacationsingle bdLoacationsingle;
	/**
	 * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired.
	 */
	private SelectTimeReceiver timeReceiver;
	// 用车人下拉
	SpinerPopWindow mSpinerPopWindow;
	/**
	 * Starts as "1" and is replaced by the "flag" extra returned from the car picker, or by "0"
	 * when an edited order holds individual cars.
	 */
	private String zflag = "1";
	// 常用地址用于下车地点
	private boolean isDownAddr = false;

	/**
	 * The order of the calls matters. initData fills str_phone before initView writes it into
	 * et_phone, and initView creates the views that the later calls use. The department, order and
	 * flag requests finish asynchronously and in any order. Because setDateTimeLevelSpinner runs
	 * synchronously first, a loaded order's duration unit replaces its default.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_applycar_chuzhou_servicecenter);
		initData();
		initView();
		initEvent();
		registerReceiver();
		initDepartmentSpinner();
		initUseCarReasonView();
		initUpCarAddrPopupWindow();
		setDateTimeLevelSpinner();
		initTitle();
		haszhuanche();// 发请求获取后台是否有专车
		updateOrder();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		Log.e("gac","initView");
		// Must be set before the department request is built, because that request receives this
		// context.
		context = this;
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
		dateSelectView = new DateSelectView(this);
		tv_timeLevel = (TextView) findViewById(R.id.danwei_time_value);
		ll_findLocation = (LinearLayout) findViewById(R.id.dingweilocationicon);
		rl_selectCarType = (RelativeLayout) findViewById(R.id.selectcartype);
		rl_selectDriver = (RelativeLayout) findViewById(R.id.selectdriver);
		gv_carType = (NoScrollGridView) findViewById(R.id.carTypegridView);
		gv_driver = (NoScrollGridView) findViewById(R.id.drivergridView);
		// The driver row and grid are hidden here, and nothing in this class makes them visible
		// again. setSelectDirver and onActivityResult still fill the hidden grid.
		rl_selectDriver.setVisibility(View.GONE);
		gv_driver.setVisibility(View.GONE);
		et_usecarpersonNum = (EditText) findViewById(R.id.txt_personnum);
		et_usecarHowlong = (EditText) findViewById(R.id.txt_usecarlong);
		actv_downcarAddr = (AutoCompleteTextView) findViewById(R.id.down_location);
		et_usecarBeizhu = (EditText) findViewById(R.id.ed_beizhu);
		tv_usecarPerson = (TextView) findViewById(R.id.useperson);
		btn_submit = (Button) findViewById(R.id.submit);
		pb_haszhuanche = (ProgressBar) findViewById(R.id.viewrefresh);
		// Relies on initData having read "phone" from the preferences already.
		et_phone.setText(str_phone);
		btn_downcarAddr = (Button) findViewById(R.id.btn_common_down);
		// The person dropdown, shared across department changes. Each person load gives it a new
		// adapter and item listener.
		mSpinerPopWindow = new SpinerPopWindow(this);
	}

	/**
	 * 初始化事件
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
	 * 初始化相关数据
	 */
	private void initData() {
		// The reason labels come from a resource array; initUseCarReasonView turns each label into
		// a button.
		strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_chuzhou);
		SharedPreferences sharedPreferences = ActivityUtils
				.selSharedPreferencesData(this, "user_info_car");
		// Preference values act as defaults. A launch bundle, when present, overrides them below.
		str_phone = sharedPreferences.getString("phone", "");
		str_userId = sharedPreferences.getString("id", "");
		str_centerOrgainId = sharedPreferences.getString("centerOrganid", "");
		str_organId = sharedPreferences.getString("organid", "");
		str_servermodel = sharedPreferences.getString("servermodel", "");
		str_law = sharedPreferences.getString("law", "1");
		strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
		list_carTypeModels = new ArrayList<CarTypeModel>();
		Intent intent = getIntent();
		// When a bundle is present, sn, organid, userid and titlename are taken from it as they
		// are, which is null for a missing key. Only servermodel, centerOrganid and law fall back
		// to the preference values.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				str_sn = bundle.getString("sn");
				str_organId = bundle.getString("organid");
				str_userId = bundle.getString("userid");
				str_servermodel = bundle.getString("servermodel");
				str_centerOrgainId = bundle.getString("centerOrganid");
				str_law = bundle.getString("law");
				str_titlename = bundle.getString("titlename");
				if (TextUtils.isEmpty(str_servermodel)) {
					str_servermodel = sharedPreferences.getString(
							"servermodel", "");
				}
				if (TextUtils.isEmpty(str_centerOrgainId)) {
					str_centerOrgainId = sharedPreferences.getString(
							"centerOrganid", "");
				}
				if (TextUtils.isEmpty(str_law)) {
					str_law = sharedPreferences.getString("law", "1");
				}
			}
		}
	}

	/**
	 * 标题
	 */
	private void initTitle() {
		// Replaces the action bar with a custom layout. When titlename is empty the title falls
		// back to the applycar string, and the back button just finishes the activity.
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.action_bar_back_title);
		TextView tv_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.actionbar_title);
		if (TextUtils.isEmpty(str_titlename)) {
			tv_title.setText(getResources().getString(R.string.applycar));
		} else {
			tv_title.setText(str_titlename);
		}
		tv_title.setEllipsize(TextUtils.TruncateAt.END);
		Button bt_back = (Button) actionBar.getCustomView().findViewById(
				R.id.btn_title_back);
		tv_title.setFocusable(true);
		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * 初始化用车原因
	 */
	private void initUseCarReasonView() {
		Log.e("gac","initUserCarReasonView");
		// Inflates one button per reason label and tags each with its index as a string. All
		// buttons share the single-choice behaviour of UseCarReasonButtonClickListener.
		for (int i = 0; i < strs_usecarreason.length; i++) {
			View view = View.inflate(this,
					R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(strs_usecarreason[i]);
			tv.setTag(i + "");
			tv.setOnClickListener(new UseCarReasonButtonClickListener());
			ll_user_car_reasonLayout.addView(view);
		}
	}

	/**
	 * 设置周时的下拉
	 */
	private void setDateTimeLevelSpinner() {
		// Copies the unit array into a list for the adapter, then shows index 0 as the default
		// unit and stores it. This dropdown uses its own SpinerPopWindow, separate from the person
		// dropdown field.
		final List<String> listType = new ArrayList<String>();
		for (int i = 0; i < strs_timeLevel.length; i++) {
			listType.add(strs_timeLevel[i]);
		}
		final SpinerAdapter mAdapter = new SpinerAdapter(this, listType);
		mAdapter.refreshData(listType, 0);
		tv_timeLevel.setText(strs_timeLevel[0]);
		str_timeLevelSelect = strs_timeLevel[0];
		final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(new IOnItemSelectListener() {
			public void onItemClick(int pos) {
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
				mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
				mSpinerPopWindow.showAsDropDown(tv_timeLevel);
			}
		});
	}

	/**
	 * 选择用车时间
	 */
	private void selectUseCarTime() {
		// Raising the flag first lets SelectTimeReceiver copy the broadcast date into
		// tv_usecartime.
		flag = true;
		dateSelectView.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM,
				0, 0);
	}

	/**
	 * Posts the centre organisation id and keeps only the "result" string of the reply.
	 * str_haszhuanche is read later, when the car-type picker opens.
	 */
	private void haszhuanche() {
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("organid", str_centerOrgainId);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,
				pb_haszhuanche);
		// 是否需要弹对话框
		commAsyncTask.setShowDialog(1);
		commAsyncTask
				.setPostCompleteListener(new PostFormCompleteListener() {

					@Override
					public void postFormComplete(Map<String, Object> resultMap,
							Map<String, String> reqMap) {
						if (resultMap != null) {
							str_haszhuanche = (String) resultMap.get("result");
						}

					}
				});
		commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);
	}

	/**
	 * 有订单号时加载订单数据
	 */
	private void updateOrder() {
		// An order number triggers loading that order into the form. Otherwise sn becomes "" so
		// that submit never sends null.
		if (!TextUtils.isEmpty(str_sn)) {
			requestOrderData(str_sn);
		} else {
			str_sn = "";
		}
	}

	/**
	 * 获取部门列表
	 */
	private void initDepartmentSpinner() {
		// Posts with no parameters. When "result" is not "success" the server message is shown as
		// a toast. Otherwise "list" is read from the "model" JSON and turned into SpinnerModel
		// objects, whose deptname values fill the dropdown.
		HttpPostAsyncTask task = new HttpPostAsyncTask(context,
				progreeedeptBar);
		// 是否需要弹对话框
		task.setShowDialog(1);
		task.setPostCompleteListener(new PostFormCompleteListener() {

			@Override
			public void postFormComplete(Map<String, Object> resultMap,
					Map<String, String> reqMap) {
				if (!((String) resultMap.get("result")).equals("success")) {
					ActivityUtils.toast(ApplyCarToCityChuzhouCompanyActivity.this,
							resultMap.get("message").toString());
				} else {
					Log.e("gac","gacgacresultMap:"+resultMap);
					String reqResultStr = resultMap.get("model").toString();
					String listStr = StringUtils
							.transJsonToMap(reqResultStr).get("list")
							.toString();
					TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
					};
					List<SpinnerModel> taskPOJOList = StringUtils
							.convertMapToList(listStr, typeToken);
					// A null or empty list shows the nodept toast, and no click listener is added
					// to tv_department, so tapping it does nothing.
					if (taskPOJOList != null && !(taskPOJOList.size() == 0)) {
						final List<SpinnerModel> taskPOJOs = taskPOJOList;
						final List<String> mListType = new ArrayList<String>();
						for (int i = 0; i < taskPOJOs.size(); i++) {
							mListType.add(taskPOJOs.get(i).getDeptname());
						}
						final SpinerAdapter mAdapter = new SpinerAdapter(
								ApplyCarToCityChuzhouCompanyActivity.this, mListType);
						mAdapter.refreshData(mListType, 0);
						// The selection resets to "-1" and "" only when nothing is selected yet. A
						// department already filled in by a loaded order whose reply came first is
						// kept.
						if (TextUtils.isEmpty(str_selectDepartment)) {
							str_selectDepartmentId = "-1";
							str_selectDepartment = "";
						}
						final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(
								ApplyCarToCityChuzhouCompanyActivity.this);
						mSpinerPopWindow.setAdatper(mAdapter);
						mSpinerPopWindow
								.setItemListener(new IOnItemSelectListener() {
									public void onItemClick(int pos) {
										if (pos >= 0
												&& pos <= mListType.size()) {
											String value = mListType.get(pos);
											tv_department.setText(value
													.toString());
											// Picking a department records its name and id, then
											// loads that department's persons. This replaces any
											// person chosen earlier.
											str_selectDepartment = ""
													+ taskPOJOs.get(pos)
															.getDeptname();
											str_selectDepartmentId = taskPOJOs
													.get(pos).getId();
											initUseCarPersonByDepartId(str_selectDepartmentId);
										}
									}
								});
						tv_department.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								mSpinerPopWindow.setWidth(tv_department
										.getWidth());
								mSpinerPopWindow.showAsDropDown(tv_department);
							}
						});
					} else {
						ActivityUtils.toast(
								ApplyCarToCityChuzhouCompanyActivity.this,
								ApplyCarToCityChuzhouCompanyActivity.this
										.getString(R.string.nodept));
					}
				}
			}
		});
		task.execute(Constant.GET_USER_DEPT_LIST_URL, null);
	}

	/**
	 * Posts the order number with no progress view. Gson then maps the "apply" object inside
	 * "model" onto UpdateOrderBean, and a non-null bean is copied into the form.
	 */
	private void requestOrderData(String sn) {
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("sn", sn);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		// 是否需要弹对话框
		commAsyncTask.setShowDialog(0);
		commAsyncTask
				.setPostCompleteListener(new PostFormCompleteListener() {

					@Override
					public void postFormComplete(Map<String, Object> resultMap,
												 Map<String, String> reqMap) {
						if (!((String) resultMap.get("result"))
								.equals("success")) {
							ActivityUtils.toast(ApplyCarToCityChuzhouCompanyActivity.this,
									resultMap.get("message").toString());
						} else {
							String reqResultStr = resultMap.get("model")
									.toString();
							String apply = StringUtils
									.transJsonToMap(reqResultStr).get("apply")
									.toString();
							Log.e("gac", "applyMap:" + apply.toString());
							Gson gson = new Gson();
							UpdateOrderBean bean = gson.fromJson(
									apply.toString(), UpdateOrderBean.class);
							if (bean != null) {
								Log.e("gac", "downplace:" + bean.getDownplace());
								setOrderData(bean);
							}
						}

					}
				});
		commAsyncTask.execute(Constant.UPDATE_SN_URL, reqParmMap);
	}

	/**
	 * @param bean
	 * @see 给数据
	 */
	private void setOrderData(UpdateOrderBean bean) {
		// Copies each non-empty field of the order into the views and into the state fields that
		// submit reads. Empty fields leave the current defaults in place.
		str_sn = bean.getSn();
		String level = bean.getLevel();
		if (!TextUtils.isEmpty(level)) {
		}
		String scope = bean.getScope();
		if (!TextUtils.isEmpty(scope)) {
		}
		// dept
		if (bean.getDept() != null) {
			String deptName = bean.getDept().getDeptname();
			if (!TextUtils.isEmpty(deptName)) {
				str_selectDepartment = deptName;
				tv_department.setText(deptName);
			}
			String deptId = bean.getDept().getId();
			if (!TextUtils.isEmpty(deptId)) {
				str_selectDepartmentId = deptId;
			}
		}
		String usecarperson = bean.getUseperson();
		str_useCarPersionId = bean.getAddUserId();
		if (!TextUtils.isEmpty(usecarperson)) {
			// The id above is taken from addUserId even when the name is empty.
			str_usecarPersonName = usecarperson;
			tv_usecarPerson.setText(usecarperson);
		}
		String usepersonphone = bean.getUsepersonphone();
		if (!TextUtils.isEmpty(usepersonphone)) {
			et_phone.setText(usepersonphone);
			str_phone = usepersonphone;
		}
		String startusetime = bean.getStartusetime();
		if (!TextUtils.isEmpty(startusetime)) {
			str_timeSelected = startusetime;
			tv_usecartime.setText(startusetime);
		}
		String renshu = bean.getRenshu();
		if (!TextUtils.isEmpty(renshu)) {
			et_usecarpersonNum.setText(renshu);
		}
		// 时间长｜时间单位
		setTimeLongTimeLevel(bean);

		String upplace = bean.getUpplace();
		if (!TextUtils.isEmpty(upplace)) {
			et_upcarAddr.setText(upplace);
		}
		String downplace = bean.getDownplace();
		if (!TextUtils.isEmpty(downplace)) {
			actv_downcarAddr.setText(downplace);
		}
		String reason = bean.getReason();
		if (!TextUtils.isEmpty(reason)) {
			et_usecarreason.setText(reason);
		}
		String beizhu = bean.getBeizu();
		if (!TextUtils.isEmpty(beizhu)) {
			et_usecarBeizhu.setText(beizhu);
		}
		// 设置选中的司机
		setSelectDirver(bean);
		// 设置选中的车
		setSelecCarOrCarType(bean);
	}

	/**
	 * @param bean
	 * @see 设置时间单位和时长
	 */
	private void setTimeLongTimeLevel(UpdateOrderBean bean) {
		// The days value is a count followed by a unit from strs_timeLevel, the same layout submit
		// sends as shichang plus unit. For example "3" + strs_timeLevel[2] gives count "3" and
		// unit strs_timeLevel[2]. Units 0 and 2 are tested by suffix; anything else is taken as
		// unit 1. The count is the text before the unit's first occurrence, or the whole value
		// when the unit does not occur.
		String days = bean.getDays();
		if (!TextUtils.isEmpty(days)) {
			String timelevel;
			if (days.endsWith(strs_timeLevel[0])) {
				timelevel = strs_timeLevel[0];
			} else if (days.endsWith(strs_timeLevel[2])) {
				timelevel = strs_timeLevel[2];
			} else {
				timelevel = strs_timeLevel[1];
			}
			String howlongtime = null;
			if (!TextUtils.isEmpty(timelevel)) {
				tv_timeLevel.setText(timelevel);
				str_timeLevelSelect = timelevel.toLowerCase();
				int index = days.indexOf(timelevel);
				howlongtime = index >= 0 ? days.substring(0, index) : days;
			}
			if (!TextUtils.isEmpty(howlongtime)) {
				et_usecarHowlong.setText(howlongtime);
			}
		}

	}

	/**
	 * @param bean
	 * @see 设置选中的车型或者车
	 */
	public void setSelecCarOrCarType(UpdateOrderBean bean) {
		// Each comma-separated entry of selectcartype has the form id|typename|img|count. For
		// example "7|A|a.png|2,9|B|b.png|1" gives two types with counts 2 and 1, shown with the
		// adapter flag false. Each entry needs four parts and a whole-number count, or the array
		// access or Integer.parseInt throws.
		List<CarTypeModel> carTypeModelList = new ArrayList<CarTypeModel>();
		String cartype = bean.getSelectcartype();
		if (!TextUtils.isEmpty(cartype)) {
			String[] cartypeArray = cartype.split(",");
			for (int i = 0; i < cartypeArray.length; i++) {
				String[] cartypeParams = cartypeArray[i].split("\\|");
				CarTypeModel model = new CarTypeModel();
				model.setId(cartypeParams[0]);
				model.setTypename(cartypeParams[1]);
				model.setImg(cartypeParams[2]);
				model.setSelectedCount(Integer.parseInt(cartypeParams[3]));
				carTypeModelList.add(model);
			}
			list_selectModels = carTypeModelList;
			CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this,
					list_selectModels, false);
			gv_carType.setAdapter(adater);

		} else {
			// Each entry of selectcar is read as id, skipped field, car number and image. It sets
			// zflag to "0" and uses the adapter flag true, the same flag onActivityResult uses for
			// individual cars. When both strings are empty, the current selection and zflag stay
			// unchanged.
			String cars = bean.getSelectcar();
			if (!TextUtils.isEmpty(cars)) {
				String[] cartypeArray = cars.split(",");
				for (int i = 0; i < cartypeArray.length; i++) {
					String[] cartypeParams = cartypeArray[i].split("\\|");
					CarTypeModel model = new CarTypeModel();
					model.setId(cartypeParams[0]);
					model.setCarno(cartypeParams[2]);
					model.setImg(cartypeParams[3]);
					carTypeModelList.add(model);
				}
				list_selectModels = carTypeModelList;
				zflag = "0";
				CarTypeSelectAdapter adater = new CarTypeSelectAdapter(this,
						list_selectModels, true);
				gv_carType.setAdapter(adater);
			}

		}

	}

	/**
	 * @param bean
	 * @see 选择的司机
	 */
	public void setSelectDirver(UpdateOrderBean bean) {
		// Each comma-separated entry of selectdriver has the form id|name|img. It replaces the
		// whole driver list and rebinds the grid, and an entry with fewer than three parts throws.
		String dirverstr = bean.getSelectdriver();
		if (!TextUtils.isEmpty(dirverstr)) {
			String[] driverarray = dirverstr.split(",");
			List<DriverModel> driverlist = new ArrayList<DriverModel>();
			for (int i = 0; i < driverarray.length; i++) {
				String[] driverparams = driverarray[i].split("\\|");
				DriverModel model = new DriverModel();
				model.setId(driverparams[0]);
				model.setName(driverparams[1]);
				model.setImg(driverparams[2]);
				driverlist.add(model);
			}
			list_selectedDriver = driverlist;
			DriverShowAdapter showAdapter = new DriverShowAdapter(this,
					list_selectedDriver);
			gv_driver.setAdapter(showAdapter);
		}

	}

	/**
	 * 显示常用的地址
	 */
	private void commonUpCarAddr() {
		// 如果正在显示，则隐藏
		if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
			// Tapping either address button toggles the shared popup. isDownAddr, set in onClick
			// before this call, decides which field a picked address fills.
			popupWindow_upcarAddr.dismiss();
		} else {
			// 显示
			popupWindow_upcarAddr.showAtLocation((View) findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			// The address list is fetched once and then cached in list_upcarAddr. Later opens
			// rebind the cache without a request, and the popup opens first so its loading view
			// can show during a fetch.
			if (list_upcarAddr != null && list_upcarAddr.size() > 0) {
				CommonAddressAdapter adapter = new CommonAddressAdapter(
						ApplyCarToCityChuzhouCompanyActivity.this, list_upcarAddr);
				lv_upcarAddr.setAdapter(adapter);
			} else {
				excuteCommonUpCarAddr();
			}
		}
	}

	/**
	 * 调用网络获得常用的地址信息
	 */
	private void excuteCommonUpCarAddr() {
		// The progress view is the loading layout inside the popup, which initUpCarAddrPopupWindow
		// must have created. A non-empty reply becomes the cache, and an empty one shows a toast
		// and closes the popup.
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,
				ll_upcarAddrLoading);
		// 是否需要弹对话框
		commAsyncTask.setShowDialog(1);
		commAsyncTask
				.setPostCompleteListener(new PostFormCompleteListener() {

					@Override
					public void postFormComplete(Map<String, Object> resultMap,
							Map<String, String> reqMap) {
						if (!((String) resultMap.get("result"))
								.equals("success")) {
							ActivityUtils.toast(ApplyCarToCityChuzhouCompanyActivity.this,
									resultMap.get("message").toString());
						} else {
							String reqResultStr = resultMap.get("model")
									.toString();
							String listStr = StringUtils
									.transJsonToMap(reqResultStr).get("list")
									.toString();
							TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
							};
							List<UpLocationModel> taskPOJOList = StringUtils
									.convertMapToList(listStr,
											typeToken);
							System.out.println("taskPOJOList: "
									+ (taskPOJOList == null ? 0 : taskPOJOList.size()));
							if (taskPOJOList != null
									&& !(taskPOJOList.size() == 0)) {
								list_upcarAddr = taskPOJOList;
								CommonAddressAdapter adapter = new CommonAddressAdapter(
										ApplyCarToCityChuzhouCompanyActivity.this,
										list_upcarAddr);
								lv_upcarAddr.setAdapter(adapter);
							} else {
								showCustomToast(ApplyCarToCityChuzhouCompanyActivity.this
										.getString(R.string.nouplocation));
								dismissCommonUpCarAddrPopWindow();
							}
						}
					}
				});
		commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);

	}

	/**
	 * popwindow 消失
	 */
	private void dismissCommonUpCarAddrPopWindow() {
		if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
			popupWindow_upcarAddr.dismiss();
		}

	}

	/**
	 * 初始化上车地点popwindow
	 */
	private void initUpCarAddrPopupWindow() {
		// Must run before commonUpCarAddr. It creates the popup together with lv_upcarAddr and
		// ll_upcarAddrLoading, which the address code uses without null checks.
		view_upcarAddr = LayoutInflater.from(this).inflate(
				R.layout.car_easy_show_commonlocation, null);
		// 创建一个PopupWindow
		// 参数1:contentView 指定PopupWindow的内容
		// 参数2:width 指定PopupWindow的width
		// 参数3:height 指定PopupWindow的height
		// boolean focusable 设置是否具有焦点
		popupWindow_upcarAddr = new PopupWindow(view_upcarAddr,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x7f000000);
		// 给PopupWindow设置一个背景
		popupWindow_upcarAddr.setBackgroundDrawable(dw);
		// 设置PopupWindow外部可点击并可获得焦点
		popupWindow_upcarAddr.setOutsideTouchable(true);
		// Focus is turned on after construction, even though the constructor passed false.
		popupWindow_upcarAddr.setFocusable(true);
		/** 设置动画 */
		popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);
		rl_upcarAddr = (RelativeLayout) view_upcarAddr
				.findViewById(R.id.pop_layout);
		ll_upcarAddrLoading = (LinearLayout) view_upcarAddr
				.findViewById(R.id.loadingpar);
		lv_upcarAddr = (ListView) view_upcarAddr
				.findViewById(R.id.uplocationlistView);
		// The listener set on the next line replaces this one, so a tap on the popup's outer
		// layout only closes the popup.
		rl_upcarAddr.setOnClickListener(this);
		rl_upcarAddr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果正在显示，则隐藏
				if (popupWindow_upcarAddr != null
						&& popupWindow_upcarAddr.isShowing()) {
					popupWindow_upcarAddr.dismiss();
				}
			}

		});
		lv_upcarAddr.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which,
					long id) {
				// The position indexes list_upcarAddr, which is the same list the current adapter
				// was built from.
				UpLocationModel modle = list_upcarAddr
						.get(which);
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
	 * @see关于当用户点击部门后出现这个部门下的所有用车人员选择
	 * @param id
	 */
	private void initUseCarPersonByDepartId(String id) {
		// Rejects an empty id and the "-1" placeholder with the noperson toast, without sending a
		// request.
		if (TextUtils.isEmpty(id) || "-1".equals(id)) {
			ActivityUtils.toast(ApplyCarToCityChuzhouCompanyActivity.this,
					getString(R.string.noperson));
		} else {
			Map<String, String> reqParmMap = new HashMap<String, String>();
			reqParmMap.put("deptid", "" + id);
			HttpPostAsyncTask task = new HttpPostAsyncTask(context,
					progreeepersonBar);
			// 是否需要弹对话框
			task.setShowDialog(1);
			task.setPostCompleteListener(new PostFormCompleteListener() {

				@Override
				public void postFormComplete(Map<String, Object> resultMap,
						Map<String, String> reqMap) {
					Log.e("gac", "Use car person info resultMap:" + resultMap);
					if (!((String) resultMap.get("result"))
							.equals("success")) {
						ActivityUtils.toast(
								ApplyCarToCityChuzhouCompanyActivity.this
								,
								resultMap.get("message").toString());
					} else {
						// On a successful reply the dropdown gets an empty adapter and the person
						// text is cleared before parsing. Persons from the previous department
						// therefore disappear even when the new list turns out empty.
						final List<String> mListType = new ArrayList<String>();
						final SpinerAdapter mAdapter = new SpinerAdapter(
								ApplyCarToCityChuzhouCompanyActivity.this
								, mListType);
						mSpinerPopWindow.setAdatper(mAdapter);
						tv_usecarPerson.setText("");
						String reqResultStr = resultMap.get("model")
								.toString();
						String listStr = StringUtils
								.transJsonToMap(reqResultStr).get("list")
								.toString();
						TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
						};
						final List<SpinnerModel> taskPOJOList = StringUtils
								.convertMapToList(listStr,
										typeToken);
						System.out.println("taskPOJOList: "
								+ (taskPOJOList == null ? 0 : taskPOJOList.size()));
						if (taskPOJOList != null
								&& !(taskPOJOList.size() == 0)) {
							for (int i = 0; i < taskPOJOList.size(); i++) {
								mListType
										.add(taskPOJOList
												.get(i).getRealname());
							}
							mAdapter.refreshData(mListType, 0);
							// Clears the chosen person and str_phone. submit reads the phone from
							// et_phone, so the phone field keeps its text until a person is
							// picked.
							str_useCarPersionId = "-1";
							str_usecarPersonName = "";
							str_phone = "";
							tv_usecarPerson.setText("");
							tv_usecarPerson.setHint(R.string.selectusecarperson);
							mSpinerPopWindow.setAdatper(mAdapter);
							mSpinerPopWindow
									.setItemListener(new IOnItemSelectListener() {

										@Override
										public void onItemClick(int pos) {
											if (pos >= 0
													&& pos <= mListType
															.size()) {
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
												// Picking a person copies that person's phone into
												// both str_phone and et_phone.
												str_phone = taskPOJOList.get(pos).getPhone();
												et_phone.setText(str_phone);
											}
										}
									});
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
						} else {
							ActivityUtils
									.toast(ApplyCarToCityChuzhouCompanyActivity.this,
											getString(R.string.noperson));
						}
					}

				}
			});
			task.execute(Constant.GET_USERINFOR_URL, reqParmMap);
		}

	}

	/**
	 * 获得当前定位
	 */
	private void findLocatoin() {
		// Polls getCity on a pool thread every 500 ms until it returns a city. The poll gives up
		// with "error" once the activity is finishing. For example, three null replies followed by
		// a city take about 1.5 s.
		bdLoacationsingle = new BDLoacationsingle(getApplicationContext());
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				// 轮询直到拿到城市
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
				str_location = location;
				return str_location;
			}

			@Override
			protected void onPreExecute() {
				progreeelocationBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(String s) {
				// The progress bar is hidden first, and the view is left alone if the activity is
				// finishing. Otherwise a failure shows a toast and a city fills the pickup field.
				progreeelocationBar.setVisibility(View.GONE);
				if (isFinishing()) {
					return;
				}
				if (s.equals("error")) {
					showCustomToast(ApplyCarToCityChuzhouCompanyActivity.this
							.getString(R.string.currentloactionfailed));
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
		// Unregisters the receiver that onCreate registered.
		super.onDestroy();
		unregisterReceiver();
	}

	/**
	 * 挑选司机
	 */
	private void selectDriver() {
		// A car id is passed only when zflag is "0", exactly one car is chosen and that car's
		// iszhuanche is "1". In every other case carids is empty.
		String carids = "";
		if (!TextUtils.isEmpty(zflag) && "0".equals(zflag)) {
			if (list_selectModels != null && list_selectModels.size() == 1) {
				String iszhuanche = list_selectModels.get(0).getIszhuanche();
				if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
					carids = list_selectModels.get(0).getId();
				}
			}
		}
		Intent intent = new Intent(this, MySelectDriverActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("selectIds",
				(ArrayList<String>) list_selectIds);
		bundle.putString("userid", str_userId);
		bundle.putString("carids", carids);
		intent.putExtras(bundle);
		// Request code 1 is the one onActivityResult treats as the driver result.
		startActivityForResult(intent, 1);
	}

	/**
	 * @see 选择车辆类型
	 */
	private void selectCarType() {
		// In centre mode the pager picker opens with carSelect 1, the local organid as "orgId" and
		// the centre id as "organid", plus str_haszhuanche and an empty carsignid. In fleet mode
		// the self picker opens with carSelect 0. Both return under REQUEST_CAR_TYPE.
		if (!TextUtils.isEmpty(str_centerOrgainId)) {
			Intent selectCarTypeIntent = new Intent(this,
					MySelectCarTypePagerActivity.class);
			selectCarTypeIntent.putExtra("carSelect", 1);
			selectCarTypeIntent.putExtra("orgId",
					str_organId);
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectModels",
					(Serializable) list_selectModels);
			bundle.putSerializable("carTypeModels",
					(Serializable) list_carTypeModels);
			bundle.putString("userid", str_userId);
			bundle.putString("organid", str_centerOrgainId);
			bundle.putString("haszhuanche", str_haszhuanche);
			String applycartypenameid = "";
			bundle.putString("carsignid", applycartypenameid);
			selectCarTypeIntent.putExtras(bundle);
			startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
		} else {
			Intent selectCarTypeIntent = new Intent(this,
					MySelectCarSelfActivity.class);
			selectCarTypeIntent.putExtra("carSelect", 0);
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectModels",
					(Serializable) list_selectModels);
			bundle.putSerializable("carTypeModels",
					(Serializable) list_carTypeModels);
			bundle.putString("userid", str_userId);
			selectCarTypeIntent.putExtras(bundle);
			startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any result that carries data is applied.
		if (requestCode == 1 && data != null) {
			// The old driver list is emptied, then the list from the "listDrivers" extra replaces
			// it and the grid is rebound.
			list_selectedDriver.clear();
			list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
			list_selectIds = data.getStringArrayListExtra("selectIds");
			DriverShowAdapter showAdapter = new DriverShowAdapter(this,
					list_selectedDriver);
			gv_driver.setAdapter(showAdapter);
		} else if (requestCode == REQUEST_CAR_TYPE && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// Takes zflag, the chosen list and the full list from the picker. The adapter flag
				// is false only in centre mode with zflag "1", where cars are types with counts;
				// it is true in every other case, where cars are individual.
				zflag = bundle.getString("flag");
				list_selectModels = (List<CarTypeModel>) bundle
						.getSerializable("selectModels");
				list_carTypeModels = (List<CarTypeModel>) bundle
						.getSerializable("carTypeModels");
				if (!TextUtils.isEmpty(str_centerOrgainId)) {
					if (!TextUtils.isEmpty(zflag) && "1".equals(zflag)) {
						// 服数点车
						CarTypeSelectAdapter adater = new CarTypeSelectAdapter(
								this, list_selectModels, false);
						gv_carType.setAdapter(adater);
					} else {
						CarTypeSelectAdapter adater = new CarTypeSelectAdapter(
								this, list_selectModels, true);
						gv_carType.setAdapter(adater);
					}
				} else {
					CarTypeSelectAdapter adater = new CarTypeSelectAdapter(
							this, list_selectModels, true);
					gv_carType.setAdapter(adater);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Every view registered in initEvent is routed here. The two address buttons differ only
		// in the isDownAddr value they set before sharing the same popup.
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
	 * 注册时间接受者
	 */
	private void registerReceiver() {
		// Listens for the date-select action. SelectTimeReceiver reads the "date" extra from it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zkml.careasydriverapp.dateselectaction");
		timeReceiver = new SelectTimeReceiver();
		registerReceiver(timeReceiver, filter);
	}

	/**
	 * @see 解注册
	 */
	private void unregisterReceiver() {
		unregisterReceiver(timeReceiver);
	}

	/**
	 * @see 提交
	 */
	private void submit() {
		// Reads every value from the views again, so edits made after a prefill or a pick are what
		// get sent.
		str_phone = et_phone.getText().toString().trim();
		str_timeSelected = ""
				+ tv_usecartime.getText().toString().trim();
		String renshu = et_usecarpersonNum.getText().toString()
				.trim();
		String shichang = et_usecarHowlong
				.getText().toString().trim();

		str_location = et_upcarAddr.getText()
				.toString().trim();
		String downlocation = actv_downcarAddr.getText().toString().trim();
		String reason = et_usecarreason.getText().toString()
				.trim();
		String beizhu = et_usecarBeizhu.getText().toString()
				.trim();
		// Drivers become ids joined by "|", for example "4|8", and an empty list gives "".
		String driverstr = listToString(list_selectedDriver);
		String cartypestr = "";
		// Centre mode encodes cars as id|count entries joined by commas. Fleet mode encodes ids
		// joined by "|". Either way an empty selection gives "", which fails the car check below.
		if (!TextUtils.isEmpty(str_centerOrgainId)) {
			//市级部署
			cartypestr = carTypeListToString2(list_selectModels);
		} else {
			cartypestr = carTypeListToString(list_selectModels);
		}
		iszhuanche(list_selectModels);

		// The checks stop at the first empty value and show a toast for it. The passenger count,
		// drop-off place, note and drivers are optional.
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
			} else {
				submitDialog(str_selectDepartmentId,
						str_selectDepartment, str_useCarPersionId,
						str_usecarPersonName, str_phone, str_timeSelected,
						renshu, shichang, str_timeLevelSelect,
						str_location, downlocation, reason, beizhu,
						cartypestr, driverstr);
			}
		}
	}

	/**
	 * 展示确认对话框，确认后提交申请
	 */
	private void submitDialog(final String deptidSelect,
			final String deptnameSelect, final String personidSelect,
			final String personnameSelect, final String phoneinputSelect,
			final String usecarDateSelect, final String renshu,
			final String shichang, final String dateDanweiSelect,
			final String uplocationInput, final String downlocation,
			final String reason, final String beizhu, final String cartypestr,
			final String driverstr) {
		// The saved tab value is read here and sent as "index" with the application.
		SharedPreferences currentsp = getSharedPreferences("currentposition",
				Context.MODE_PRIVATE);
		final String mCurrentTab = currentsp
				.getString("mCurrentTab", "");
		Log.e("lyyo", "mCurrentTab: " + mCurrentTab);
		View carSelectView = View.inflate(this,
				R.layout.car_easy_driver_applycar_dialog_show, null);
		final Dialog carDialog = ActivityUtils.showDialogByView(this,
				carSelectView,
				getString(R.string.orderdetails),
				(float) 1.0, (float) 0.5);
		LinearLayout showprovince_dialog = (LinearLayout) carSelectView
				.findViewById(R.id.showprovice);
		// The province row and the driver rows are hidden in this dialog, so it summarises only
		// the form fields and the cars.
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
		RelativeLayout rl_selectDriverDialog = (RelativeLayout) carSelectView
				.findViewById(R.id.selectdriver_dialog);
		rl_selectDriverDialog.setVisibility(View.GONE);
		userselectdriver_dialog.setVisibility(View.GONE);
		Button submit_dialog = (Button) carSelectView
				.findViewById(R.id.submit_dialog);
		Button cancel_button = (Button) carSelectView
				.findViewById(R.id.cancel_button);
		userdepte_dialog.setText(deptnameSelect);
		userperson_dialog.setText(personnameSelect);
		userpersonphone_dialog.setText(phoneinputSelect);
		usercartime_dialog.setText(usecarDateSelect);
		userpersonnum_dialog.setText(renshu);
		// Shows the count followed by the unit, the same text sent as "days". For example "3" plus
		// the chosen unit.
		usercarlong_dialog.setText(shichang + dateDanweiSelect);
		useruplocation_dialog.setText(uplocationInput);
		userdowmlocation_dialog.setText(downlocation);
		userreason_dialog.setText(reason);
		userbeizhu_dialog.setText(beizhu);
		String cartypenamestr = "";
		// In centre mode with zflag "1", each car type is shown as typename:count, joined by
		// commas, for example "A:2,B:1". In every other case the car numbers are joined by commas.
		if (!TextUtils.isEmpty(str_centerOrgainId)) {
			//市级部署
			if ("1".equals(zflag)) {//调用服数点车
				if (list_selectModels!= null) {
					for (int i = 0; i < list_selectModels.size(); i++) {
						if (i == (list_selectModels.size() - 1)) {
							cartypenamestr = cartypenamestr
									+ list_selectModels.get(i).getTypename()+":"+list_selectModels.get(i).getSelectedCount();
						} else {
							cartypenamestr = cartypenamestr
									+ list_selectModels.get(i).getTypename()+":"+list_selectModels.get(i).getSelectedCount() + ",";
						}
					}
				}
				userselectcar_dialog.setText(cartypenamestr);
			} else {
				if (list_selectModels!= null) {
					for (int i = 0; i < list_selectModels.size(); i++) {
						if (i == (list_selectModels.size() - 1)) {
							cartypenamestr = cartypenamestr
									+ list_selectModels.get(i).getCarno();
						} else {
							cartypenamestr = cartypenamestr
									+ list_selectModels.get(i).getCarno() + ",";
						}
					}
				}
				userselectcar_dialog.setText(cartypenamestr);
			}
		} else {//车队
			if (list_selectModels!= null) {
				for (int i = 0; i < list_selectModels.size(); i++) {
					if (i == (list_selectModels.size() - 1)) {
						cartypenamestr = cartypenamestr
								+ list_selectModels.get(i).getCarno();
					} else {
						cartypenamestr = cartypenamestr
								+ list_selectModels.get(i).getCarno() + ",";
					}
				}
			}
			userselectcar_dialog.setText(cartypenamestr);
		}
		userselectcar_dialog.setText(cartypenamestr);
		// The driver names are joined by commas, although the rows showing them are hidden above.
		String drivernamestr = "";
		if (list_selectedDriver != null) {
			for (int i = 0; i < list_selectedDriver.size(); i++) {
				if (i == (list_selectedDriver.size() - 1)) {
					drivernamestr = drivernamestr
							+ list_selectedDriver.get(i)
									.getName();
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
				// The dialog closes before the request starts, so a second tap cannot send the
				// same application again from it.
				carDialog.dismiss();
				Map<String, String> reqParmMap = new HashMap<String, String>();
				reqParmMap.put("sn", str_sn);
				// Count plus unit, the format that setTimeLongTimeLevel parses back when the order
				// is edited later.
				reqParmMap.put("days", shichang + dateDanweiSelect);
				// The request sends the centre organisation id, not str_organId.
				reqParmMap.put("organid",
						str_centerOrgainId);
				reqParmMap.put("renshu", renshu);
				reqParmMap.put("startusetime", usecarDateSelect);
				reqParmMap.put("upplace", uplocationInput);
				reqParmMap.put("downplace", downlocation);
				reqParmMap.put("reason", reason);
				reqParmMap.put("selectcartype", cartypestr);
				reqParmMap.put("selectdriver", driverstr);
				reqParmMap.put("usepersonphone", phoneinputSelect);
				reqParmMap.put("useperson", personnameSelect);
				reqParmMap.put("flag", zflag);
				reqParmMap.put("user", personidSelect);
				reqParmMap.put("beizu", beizhu);
				reqParmMap.put("index", mCurrentTab);
				HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(
						ApplyCarToCityChuzhouCompanyActivity.this, null);
				// 是否需要弹对话框
				commAsyncTask.setShowDialog(0);
				commAsyncTask
						.setPostCompleteListener(new PostFormCompleteListener() {

							@Override
							public void postFormComplete(
									Map<String, Object> resultMap,
									Map<String, String> reqMap) {
								// "success" shows the server message and finishes the activity,
								// and "fail" shows the submitfailed toast. Any other result, or a
								// null map, leaves the user on the form with the dialog already
								// closed.
								if (resultMap != null) {
									String result = (String) resultMap
											.get("result");
									String message = (String) resultMap
											.get("message");
									if ("success".equals(result)) {
										Toast.makeText(
												ApplyCarToCityChuzhouCompanyActivity.this,
												message, Toast.LENGTH_SHORT)
												.show();
										finish();
									} else if ("fail".equals(result)) {
										ActivityUtils.toast(
												ApplyCarToCityChuzhouCompanyActivity.this,
												getString(R.string.submitfailed));
									}

								}
							}
						});
				commAsyncTask.execute(Constant.APPLY_IN_CAR_URL,
						reqParmMap);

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
	 * @param selectIds
	 * @return
	 * @see 将list转换为String
	 */
	private String listToString(List<DriverModel> selectIds) {
		// Joins driver ids with "|" and puts no separator after the last one. For example ids 4
		// and 8 give "4|8", and a null or empty list gives "".
		String str = "";
		if (selectIds != null && !(selectIds.size() == 0)) {
			for (int i = 0; i < selectIds.size(); i++) {
				if (i == (selectIds.size() - 1)) {
					str += selectIds.get(i).getId();
				} else {
					str += selectIds.get(i).getId() + "|";
				}
			}
		}
		return str;
	}

	/**
	 * @param models
	 * @see Convert list to string
	 * @return
	 */
	private String carTypeListToString2(List<CarTypeModel> models) {
		// Joins id|count pairs with commas. For example ids 3 and 5 with counts 2 and 1 give
		// "3|2,5|1", and a null or empty list gives "".
		String str = "";
		if (models != null && models.size() != 0) {
			for (int i = 0; i < models.size(); i++) {
				if (i == (models.size() - 1)) {
					str += models.get(i).getId() + "|"+ models.get(i).getSelectedCount() ;
				} else {
					str += models.get(i).getId() + "|" + models.get(i).getSelectedCount() +  ",";
				}
			}
		}

		return str;
	}
	/**
	 * @param models
	 * @see 将选择的车型的list转换为String
	 * @return
	 */
	private String carTypeListToString(List<CarTypeModel> models) {
		// Joins the ids with "|", for example "3|5", and a null or empty list gives "".
		String str = "";
		if (models != null && models.size() != 0) {
			for (int i = 0; i < models.size(); i++) {
				if (i == (models.size() - 1)) {
					str += models.get(i).getId();
				} else {
					str += models.get(i).getId() + "|";
				}
			}
		}

		return str;
	}

	/**
	 * @param listItems
	 * @see 判断是否有专车车辆
	 */
	private boolean iszhuanche(List<CarTypeModel> listItems) {
		// Returns true at the first model whose iszhuanche is "1". A null or empty list returns
		// false.
		boolean flag = false;
		if (listItems != null && listItems.size() != 0) {
			for (CarTypeModel m : listItems) {
				String iszhuanche = m.getIszhuanche();
				if ("1".equals(iszhuanche)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 时间接受者
	 */
	private class SelectTimeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The date is stored on every matching broadcast, but it is shown only after the user
			// has opened the date picker.
			if (intent.getAction().equals(
					"com.zkml.careasydriverapp.dateselectaction")) {
				str_timeSelected = intent.getStringExtra("date");
				Log.e("gac", "str_timeSelected:" + str_timeSelected);
				Log.e("gac", "flag:" + flag);
				if (flag) {
					tv_usecartime.setText(str_timeSelected);
				}
			}
		}

	}

	/**
	 * Desc 用车原因点击事件
	 */
	private class UseCarReasonButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The first click only records the button. Each later click re-enables the previous
			// button and disables the new one, so only one reason looks chosen at a time. The
			// label is copied into the reason field, which the user can still edit.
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
}
