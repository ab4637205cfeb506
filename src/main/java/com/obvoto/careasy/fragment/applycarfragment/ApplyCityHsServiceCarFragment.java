/*
 * Builds and submits a vehicle request form: on view creation it reads stored user data and
 * fragment arguments, binds the layout, registers a date broadcast receiver and starts HTTP
 * lookups for departments, reviewers, approvers and a special-car flag. Picking a department
 * triggers a lookup of that department's people, and picking a person fills the name, id and phone
 * used at submit. Car and driver choices come back from other activities through onActivityResult
 * into list_selectModels and list_selectedDriver. The str_ fields are written by these callbacks
 * and read by submit, which checks them in a fixed order. When the checks pass, submit shows a
 * confirmation dialog whose confirm button posts the request.
 */
package com.obvoto.careasy.fragment.applycarfragment;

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
import android.view.ViewGroup;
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

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarMainActivity;
import com.obvoto.careasy.activity.applycar.MySelectCarSelfActivity;
import com.obvoto.careasy.activity.applycar.MySelectCarTypeHsDXActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.adapter.SpinerAdapter;
import com.obvoto.careasy.adapter.applycar.CarTypeSelectAdapter;
import com.obvoto.careasy.adapter.applycar.CommonAddressAdapter;
import com.obvoto.careasy.adapter.applycar.DriverShowAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.ShenheyuanBean;
import com.obvoto.careasy.bean.SpinnerModel;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.BaseFragment;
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
 * 黄山市区专车用车申请界面
 */


public class ApplyCityHsServiceCarFragment extends BaseFragment implements View.OnClickListener {
	private ProgressBar progreeedeptBar;//部门栏位Loading
	private ProgressBar progreeepersonBar;//用车人座位Loading
	private ProgressBar progreeelocationBar;//位置Loading
	
	private NoScrollGridView gv_carType;// 选择车辆
	private NoScrollGridView gv_driver; // 选择驾驶员
	private LinearLayout ll_upcarAddrLoading; // 常用地址Loading
	private AutoCompleteTextView actv_downcarAddr;// 下车地点
	private ListView lv_upcarAddr; // 常用地址列表

	private LinearLayout ll_findLocation; // 当前位置
	private RelativeLayout rl_selectCarType; // 选择车辆
	private RelativeLayout rl_selectDriver; // 选择驾驶员
	private RelativeLayout rl_upcarAddr;
	private EditText et_usecarreason; // 用车事由
	private EditText et_phone; // 手机号码输入框
	private EditText et_upcarAddr; // 上车地点
	private Button btn_submit; // 提交
	private Button btn_upcarAddr; // 常用地址
	private Button btn_downcarAddr; // 常用地址
	private PopupWindow popupWindow_upcarAddr;
	private View view_upcarAddr;

	private BDLoacationsingle bdLoacationsingle; // 百度定位
	private DateSelectView dateSelectView; // 用车时间
	private TextView tv_usecartime; // 显示时间
	private TextView tv_timeLevel; // 时间单位
	private TextView tv_department; // 部门选择
	private TextView tv_usecarPerson; // 用车人
	private TextView tv_sheheyuan; // 审核员
	private TextView tv_qianpiyuan; // 签批员
	private ProgressBar pb_shenhe;
	private ProgressBar pb_qianpi;
	private ProgressBar pb_haszhuanche;
	private LinearLayout ll_qianpi;//签批
	private LinearLayout ll_shenhe;//审核
	private EditText et_usecarpersonNum; // 用车人数
	private EditText et_usecarHowlong; // 用车时常
	private EditText et_usecarBeizhu; // 备注

	private String[] strs_usecarreason; // 用车事由
	private LinearLayout ll_user_car_reasonLayout;

	private String[] strs_timeLevel; // 时常单位
	/**
	 * Filled from stored data and replaced by the "organid" argument only when that argument is
	 * non-empty; passed as orgId to the organisation-bound car picker.
	 */
	private String str_organId;
	private String str_userId;
	private String str_sn;
	private String str_location; // 当前位置
	private String str_timeSelected; // 用车时间
	private String str_timeLevelSelect; // 时常单位选择

	private String str_phone; // 手机号码
	private String str_useCarPersionId; // 用车人员Id
	private String str_usecarPersonName; // 用车人员姓名

	private String str_selectDepartment; // 选择部门姓名
	private String str_selectDepartmentId; // 选择部门Id
	
	private String str_qianpiyuanId;//签批人Id
	private String str_sheheyuanId;// 审核员Id
	
	private String str_servermodel;
	/**
	 * Raw "result" string from the HAS_ZHUANCHE_URL request. It stays null until that response
	 * arrives, so a car picker opened earlier receives null under "haszhuanche".
	 */
	private String str_haszhuanche;
	/**
	 * Whether this is empty splits the screen into two flows: the organisation-bound car picker,
	 * id|count car strings and flag-based adapters when set, or the personal picker and plain id
	 * strings when empty. It is also sent as "organid" with the request.
	 */
	private String str_centerOrgainId;
	/**
	 * The reason button picked last. It is kept disabled so it shows as chosen, and it is
	 * re-enabled when another reason is picked.
	 */
	private TextView tv_selected;

	/** 选择车辆 */
	private List<CarTypeModel> list_carTypeModels;
	/** 选择车辆 */
	private List<CarTypeModel> list_selectModels;
	/** 选择驾驶员 */
	private List<DriverModel> list_selectedDriver = new ArrayList<DriverModel>();
	/** 选择驾驶员IDs */
	private List<String> list_selectIds;

	/**
	 * Cache of common addresses shared by the pick-up and drop-off popups. Once it holds rows,
	 * opening the popup rebinds it without a new request.
	 */
	private List<UpLocationModel> list_upcarAddr = new ArrayList<UpLocationModel>(); // 常用地址模型
	
	/**
	 * Defaults to "1" and is replaced by the "flag" extra of the car picker result. It chooses the
	 * adapter mode and the car summary text, and it is sent as "flag". Inside submit a local
	 * boolean of the same name hides it.
	 */
	private String zflag="1";

	/**
	 * Request code for the car picker. The driver picker uses the literal 1, and onActivityResult
	 * tells the two apart by these values.
	 */
	private static final int REQUEST_CAR_TYPE = 0; // 车辆类型
	private List<String> list_shenheName;
	private List<String> list_qianpiName;

	/**
	 * Set by onClick before the shared address popup opens. The list's item listener reads it to
	 * choose whether the picked address goes to the drop-off or the pick-up field.
	 */
	private boolean isDownAddr = false; // 标识是否下车常用地点
	
	/**
	 * Popup used for the people list of the chosen department. The other dropdowns build their own
	 * local popups, which hide this field inside their callbacks.
	 */
	SpinerPopWindow mSpinerPopWindow;
	
	
	private SelectTimeReceiver timeReceiver;
	private Context context;
	/**
	 * Mirrors setUserVisibleHint. SelectTimeReceiver writes the received date into the time field
	 * only while this is true.
	 */
	private  boolean flag=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.car_easy_applycar_huangshan_dingxiang, container,false);
		
		// Must run before initView, which copies str_phone into et_phone, and before
		// initUseCarReasonView and setDateTimeLevelSpinner, which read the arrays loaded here.
		initData();// 初始化数据
		
		// Sets context and the views that every later step and network callback uses, so it must
		// come before the listeners, popups and requests below.
		initView(fragmentView);// 初始化控件
		initEvent();
		// Registered against the host activity, so onDestroy has to unregister it.
		registerReceiver();
		// The reviewer, approver and special-car requests below also start here, and their
		// responses can arrive in any order. Each callback only touches its own views and fields.
		initDepartmentSpinner();// 初始化的时候,默认的选择一个部门_弹出窗

		
		initUseCarReasonView(); // 初始化

		// Creates ll_upcarAddrLoading and lv_upcarAddr inside the popup layout. commonUpCarAddr
		// and excuteCommonUpCarAddr depend on them.
		initUpCarAddrPopupWindow(); // 初始化PopupWindow

		setDateTimeLevelSpinner(); // 初始化时常单位 (天 小时 分)
		
		initShenHePersonSpinner();//初始化审核员
		initQianpiSpinner();//初始化签批员
		
		haszhuanche();//是否有专车
		return fragmentView;
	}

	private void initView(View view) {
		Log.e("gac", "initView");
		// Kept in a field so the HTTP tasks started later can be built with it.
		context = getActivity();
		progreeedeptBar = (ProgressBar) view.findViewById(R.id.progreeedept);
		progreeepersonBar = (ProgressBar) view.findViewById(R.id.progreeeperson);
		progreeelocationBar = (ProgressBar) view.findViewById(R.id.progreeelocation);
		et_usecarreason = (EditText) view.findViewById(R.id.ed_reason); // 用车事由
		ll_user_car_reasonLayout = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);
		et_phone = (EditText) view.findViewById(R.id.txt_phone);
		tv_usecartime = (TextView) view.findViewById(R.id.txt_usecartime); // 用车时间
		
		tv_department = (TextView) view.findViewById(R.id.usepersondept);
		et_upcarAddr = (EditText) view.findViewById(R.id.up_location);
		
		btn_upcarAddr = (Button) view.findViewById(R.id.btn_common); // 常用地点
		// Built in code rather than found in the layout; it is a popup shown by selectUseCarTime,
		// and its chosen date comes back as a broadcast.
		dateSelectView = new DateSelectView(getActivity()); // 用车时间
		tv_timeLevel = (TextView) view.findViewById(R.id.danwei_time_value); // 时常单位选择(天、小时、分)
		ll_findLocation = (LinearLayout) view.findViewById(R.id.dingweilocationicon); // 定位
		
		rl_selectCarType = (RelativeLayout) view.findViewById(R.id.selectcartype); // 选择车辆
		rl_selectDriver = (RelativeLayout) view.findViewById(R.id.selectdriver); // 选择驾驶员
		gv_carType = (NoScrollGridView) view.findViewById(R.id.carTypegridView); // 车辆
		gv_driver = (NoScrollGridView) view.findViewById(R.id.drivergridView);
		et_usecarpersonNum = (EditText) view.findViewById(R.id.txt_personnum); // 用车人数
		et_usecarHowlong = (EditText) view.findViewById(R.id.txt_usecarlong); // 用车时长
		
		actv_downcarAddr = (AutoCompleteTextView) view.findViewById(R.id.down_location);
		et_usecarBeizhu = (EditText) view.findViewById(R.id.ed_beizhu);
		tv_usecarPerson = (TextView) view.findViewById(R.id.useperson);
		
		btn_submit = (Button) view.findViewById(R.id.submit);
		pb_shenhe= (ProgressBar) view.findViewById(R.id.pb_shenhe);
		tv_sheheyuan = (TextView) view.findViewById(R.id.shenhespan);
		pb_qianpi= (ProgressBar) view.findViewById(R.id.pb_qianpi);
		tv_qianpiyuan = (TextView) view.findViewById(R.id.qianpispan);
		
		pb_haszhuanche = (ProgressBar) view.findViewById(R.id.viewrefresh);
		ll_qianpi  = (LinearLayout) view.findViewById(R.id.ll_qianpirenyuan);
		ll_shenhe  = (LinearLayout) view.findViewById(R.id.ll_shenherenyuan);
		
		// Pre-fills the phone from stored user data. Picking a person later replaces it with that
		// person's phone.
		et_phone.setText(str_phone);
		btn_downcarAddr = (Button) view.findViewById(R.id.btn_common_down); // 常用地点
		
		mSpinerPopWindow = new SpinerPopWindow(getActivity());
		
	}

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
	 * Stored user data is read first and the arguments override it. For organid, servermodel and
	 * centerOrganid an empty argument falls back to the stored value; for example, a bundle with
	 * organid "" keeps the stored organid. userid and sn take the argument value as given, with no
	 * fallback.
	 */
	private void initData() {
		strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_huangshandingxiang);
		SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(
				getActivity(), "user_info_car");
		str_phone = sharedPreferences.getString("phone", "");
		str_userId = sharedPreferences.getString("id", "");
		str_centerOrgainId = sharedPreferences.getString("centerOrganid", "");

		str_organId = sharedPreferences.getString("organid", "");
		str_servermodel = sharedPreferences.getString("servermodel", "");
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			str_sn = bundle.getString("sn");
			str_organId = bundle.getString("organid");
			str_userId = bundle.getString("userid");
			str_servermodel = bundle.getString("servermodel");
			str_centerOrgainId = bundle.getString("centerOrganid");
			if (TextUtils.isEmpty(str_organId)) {
				str_organId = sharedPreferences.getString("organid", "");
			}
			if (TextUtils.isEmpty(str_servermodel)) {
				str_servermodel = sharedPreferences.getString("servermodel", "");
			}
			if (TextUtils.isEmpty(str_centerOrgainId)) {
				str_centerOrgainId = sharedPreferences.getString("centerOrganid", "");
			}
			
			
		}

		strs_timeLevel = getResources().getStringArray(R.array.datedanwei);// 时间单位(天，小时，分钟)
		list_carTypeModels = new ArrayList<CarTypeModel>();
		list_selectModels = new ArrayList<CarTypeModel>();
	}

	/**
	 * Posts with no parameters. On success it parses the JSON in "model", takes its "list" entry
	 * and converts it to ShenheyuanBean objects. list_shenheName is filled in the same order, so a
	 * popup position maps straight to the bean holding the id. A non-success result shows the
	 * server message; an empty list hides the reviewer row.
	 */
	private void initShenHePersonSpinner() {
		HttpPostAsyncTask task = new HttpPostAsyncTask(context,pb_shenhe);
		task.setShowDialog(1);
		task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				// The response can arrive after the fragment has left its activity, when
				// getActivity() and the views can no longer be used.
				if(!isAdded()){
					return;
				}	
				if (!resultMap.get("result").equals("success")) {
					ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
				} else {
					final List<ShenheyuanBean> taskPOJOList; // 审核人员、签批人员
					
					String reqResultStr = resultMap.get("model")
							.toString();
					Log.e("gac", "shenheyuan resultMap:" + resultMap);
					String listStr = StringUtils
							.transJsonToMap(reqResultStr).get("list")
							.toString();
					TypeToken<List<ShenheyuanBean>> typeToken = new TypeToken<List<ShenheyuanBean>>() {
					};
					taskPOJOList = StringUtils
							.convertMapToList(listStr, typeToken);
					
					Log.e("gac", "taskPOJOList: " + taskPOJOList.size());
					
					// Cleared before any choice is made, so submitting without picking a reviewer
					// sends "shenheuser" as an empty string.
					str_sheheyuanId= "";
					if (taskPOJOList != null && taskPOJOList.size() != 0) {
						list_shenheName = new ArrayList<String>();
						for (int i = 0; i < taskPOJOList.size(); i++) {
							list_shenheName.add(taskPOJOList.get(i)
									.getRealname());
						}
						final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), list_shenheName);
						mAdapter.refreshData(list_shenheName, 0);
						final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(
								getActivity());
						mSpinerPopWindow.setAdatper(mAdapter);
						mSpinerPopWindow
								.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
									@Override
									public void onItemClick(int pos) {
										if (pos >= 0
												&& pos <= list_shenheName.size()) {
											String value = list_shenheName
													.get(pos);
											tv_sheheyuan.setText(value.toString());
											// Same index in both lists, because list_shenheName
											// was built by walking taskPOJOList in order.
											str_sheheyuanId= taskPOJOList.get(pos).getId();
											
										}
									}
								});

						// The click listener is attached only when the list is non-empty; with no
						// reviewers the row is hidden instead.
						tv_sheheyuan.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mSpinerPopWindow.setWidth(tv_sheheyuan.getWidth());
								mSpinerPopWindow
										.showAsDropDown(tv_sheheyuan);
							}
						});
					}else{
						ll_shenhe.setVisibility(View.GONE);
					}

				}
			}
		});
		task.execute(Constant.CHECK_AND_QIANPI_URL, null);

	}
	/**
	 * Same flow as initShenHePersonSpinner but against GET_QIANPI_URL, filling the approver row
	 * and str_qianpiyuanId.
	 */
	private void initQianpiSpinner() {
		HttpPostAsyncTask task = new HttpPostAsyncTask(context,pb_qianpi);
		task.setShowDialog(1);
		task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				if(!isAdded()){
					return;
				}	
				if (!resultMap.get("result").equals("success")) {
					ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
				} else {
					final List<ShenheyuanBean> taskPOJOList; // 审核人员、签批人员
					
					String reqResultStr = resultMap.get("model")
							.toString();
					Log.e("gac", "qianpiyuan resultMap:" + resultMap);
					String listStr = StringUtils
							.transJsonToMap(reqResultStr).get("list")
							.toString();
					TypeToken<List<ShenheyuanBean>> typeToken = new TypeToken<List<ShenheyuanBean>>() {
					};
					taskPOJOList = StringUtils
							.convertMapToList(listStr, typeToken);
					
					Log.e("gac", "taskPOJOList: " + taskPOJOList.size());
					// Default sent as "qianpiuser" when no approver is picked.
					str_qianpiyuanId ="-1";
					if (taskPOJOList != null && taskPOJOList.size() != 0) {
						list_qianpiName = new ArrayList<String>();
						for (int i = 0; i < taskPOJOList.size(); i++) {
							list_qianpiName.add(taskPOJOList.get(i)
									.getRealname());
						}
						final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), list_shenheName);
						mAdapter.refreshData(list_qianpiName, 0);
						final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(
								getActivity());
						mSpinerPopWindow.setAdatper(mAdapter);
						mSpinerPopWindow
								.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
									@Override
									public void onItemClick(int pos) {
										if (pos >= 0
												&& pos <= list_qianpiName.size()) {
											String value = list_qianpiName
													.get(pos);
											tv_qianpiyuan.setText(value.toString());
											str_qianpiyuanId=taskPOJOList.get(pos).getId();
											
										}
									}
								});

						tv_qianpiyuan.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mSpinerPopWindow.setWidth(tv_qianpiyuan.getWidth());
								mSpinerPopWindow
										.showAsDropDown(tv_qianpiyuan);
							}
						});
					}else{
						// With no approvers the whole row is hidden, and the confirmation dialog
						// then shows its no-approver text because tv_qianpiyuan stays empty.
						ll_qianpi.setVisibility(View.GONE);
					}

				}
			}
		});
		task.execute(Constant.GET_QIANPI_URL, null);

	}

	/**
	 * 初始化用车事由
	 */
	private void initUseCarReasonView() {
		// Adds one inflated button per entry of the reasons array. Each button's tag is its index
		// as a string, and each gets its own UseCarReasonButtonClickListener instance, all sharing
		// tv_selected.
		Log.e("gac", "initUserCarReasonView");
		 //遍历事由数组
		for (int i = 0; i < strs_usecarreason.length; i++) {
			View view = View.inflate(getActivity(),
					R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(strs_usecarreason[i]);
			tv.setTag("" + i);
			tv.setOnClickListener(new UseCarReasonButtonClickListener());
			ll_user_car_reasonLayout.addView(view);
		}
	}

	/**
	 * 时常单位选择(天、小时，分钟)
	 */
	private void setDateTimeLevelSpinner() {
		// Copies the unit array into a list for the adapter and preselects its first entry in both
		// the label and str_timeLevelSelect, so a unit is set even if the user never opens the
		// dropdown.
		final List<String> listType = new ArrayList<String>();
		for (int i = 0; i < strs_timeLevel.length; i++) {
			listType.add(strs_timeLevel[i]);
		}

		final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), listType);
		mAdapter.refreshData(listType, 0);
		tv_timeLevel.setText(strs_timeLevel[0]);
		str_timeLevelSelect = strs_timeLevel[0];
		final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				if (pos >= 0 && pos <= listType.size()) {
					String value = listType.get(pos);
					tv_timeLevel.setText(value.toString());
					
					// A pick stores the lower-case form of the chosen unit. submitDialog appends
					// it to the duration text.
					str_timeLevelSelect = value.toLowerCase();
				}
			}
		});

		tv_timeLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());// 弹出框和TextView同宽
				mSpinerPopWindow.showAsDropDown(tv_timeLevel);
			}
		});
	}

	/**
	 * 设置用车时间
	 */
	private void selectUseCarTime() {
		// Shows the picker at the bottom of the activity's R.id.root view. The result returns as a
		// broadcast handled by SelectTimeReceiver, not as a return value.
		dateSelectView.showAtLocation((View) getActivity().findViewById(R.id.root),Gravity.BOTTOM, 0, 0);
		
	}
	
	/**
	 * Posts the centre organisation id and keeps the response's "result" string for the car
	 * picker. The callback only assigns a field, so it does not check isAdded.
	 */
	private void haszhuanche() {
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("organid", str_centerOrgainId);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),pb_haszhuanche);
		commAsyncTask.setShowDialog(1);
		commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				if (resultMap != null) {
					str_haszhuanche = (String) resultMap.get("result");
				}
			}
		});
		commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);
	}

	/**
	 * 获取部门列表并初始化部门选择弹出框
	 */
	private void initDepartmentSpinner() {
		// Loads departments and, on a non-empty list, builds the department dropdown. An empty
		// list shows the no-department toast and leaves both department fields null, so submit
		// rejects the form at its first check.
		HttpPostAsyncTask task = new HttpPostAsyncTask(context,progreeedeptBar);
		task.setShowDialog(1);
		task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				if (!isAdded()) {
					return;
				}
				
				if (!resultMap.get("result").equals("success")) {
					ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
				} else {
					final List<SpinnerModel> taskPOJOList; // 部门
					Log.e("gac", "gacgacresultMap:" + resultMap);
					String reqResultStr = resultMap.get("model")
							.toString();
					String listStr = StringUtils
							.transJsonToMap(reqResultStr).get("list")
							.toString();
					TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
					};
					taskPOJOList = StringUtils
							.convertMapToList(listStr, typeToken);

					if (taskPOJOList != null && taskPOJOList.size() != 0) {
						//部门列表弹出框
						final List<String> mListType = new ArrayList<String>();
						for (int i = 0; i < taskPOJOList.size(); i++) {
							mListType.add(taskPOJOList.get(i).getDeptname());
						}
						final SpinerAdapter mAdapter = new SpinerAdapter(
								getActivity(),mListType);
						mAdapter.refreshData(mListType, 0);
						// The id "-1" is non-empty, but the empty name makes submit show the
						// department error until a real department is picked.
						str_selectDepartmentId = "-1";
						str_selectDepartment ="";
						final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
						mSpinerPopWindow.setAdatper(mAdapter);
						mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
									@Override
									public void onItemClick(int pos) {
										if (pos >= 0 && pos <= mListType.size()) {
											String value = mListType.get(pos);
											tv_department.setText(value.toString());
											str_selectDepartment = ""+ taskPOJOList.get(pos).getDeptname();
											str_selectDepartmentId = taskPOJOList.get(pos).getId();
											
											// Each department pick reloads the people list, and
											// that callback clears any person chosen under the
											// previous department.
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
						ActivityUtils.toast(getActivity(),getString(R.string.nodept));
					}
					
					
				}
			}
		});
		task.execute(Constant.GET_USER_DEPT_LIST_URL, null);
	}


	/**
	 * 上车常用地点
	 */
	private void commonUpCarAddr() {
		// Works as a toggle: a second tap while the popup is open closes it. The popup is shown
		// before any data arrives so its loading view stays visible during the request.
		if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
			popupWindow_upcarAddr.dismiss();
		} else {
			popupWindow_upcarAddr.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// Reuses the cached addresses; a request is made only while the cache is empty.
			if (list_upcarAddr != null && list_upcarAddr.size() > 0) {
				CommonAddressAdapter adapter = new CommonAddressAdapter(
						getActivity(), list_upcarAddr);
				lv_upcarAddr.setAdapter(adapter);
			} else {
				excuteCommonUpCarAddr();
			}

		}
	}
	
	/**
	 * 请求接口 返回常用地址
	 */
	private void excuteCommonUpCarAddr() {
		// Uses the loading view inside the address popup as the task's progress view. Rows are
		// cached in list_upcarAddr and bound to the list.
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),ll_upcarAddrLoading);
		commAsyncTask.setShowDialog(1);
		commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				if (!isAdded()) {
					return;
				}
				// On a failed result only the message is shown, and the popup stays open with no
				// rows.
				if (!resultMap.get("result").equals("success")) {
					ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
				} else {
					String reqResultStr = resultMap.get("model").toString();
					String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
					TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
					};
					List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr,typeToken);
					System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
					if (taskPOJOList != null && taskPOJOList.size() != 0) {
						list_upcarAddr = taskPOJOList;
						CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(), list_upcarAddr);
						lv_upcarAddr.setAdapter(adapter);
					} else {
						// An empty list closes the popup and shows the no-address toast, leaving
						// the cache empty so the next open asks again.
						dismissCommonUpCarAddrPopWindow();
						showCustomToast(getString(R.string.nouplocation));
					}
				}
			}
		});
		commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
	}






	/**
	 * 消失上车常用地点PopupWindow
	 */
	private void dismissCommonUpCarAddrPopWindow() {
		if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
			popupWindow_upcarAddr.dismiss();
		}
	}

	/**
	 * 初始化上车常用地点PopupWindow
	 */
	private void initUpCarAddrPopupWindow() {
		// Built once per view and reused for both pick-up and drop-off addresses.
		view_upcarAddr = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation, null);
		popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
		// ARGB colour with alpha 0x7f, a half-transparent black behind the address list.
		ColorDrawable dw = new ColorDrawable(0x7f000000);
		popupWindow_upcarAddr.setBackgroundDrawable(dw);
		popupWindow_upcarAddr.setOutsideTouchable(true);
		// Together with the background and outside touches, focus lets a tap outside or the back
		// key close the popup.
		popupWindow_upcarAddr.setFocusable(true);
		popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);

		rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
		ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
		lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);
		rl_upcarAddr.setOnClickListener(this); //关闭Popup事件
		// This listener replaces the one set just above, so a tap on the popup's root layout
		// closes the popup.
		rl_upcarAddr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
					popupWindow_upcarAddr.dismiss();
				}
			}
		});
		lv_upcarAddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
				// The position indexes list_upcarAddr, the same list the current adapter was built
				// from.
				UpLocationModel modle = list_upcarAddr.get(which);
				if (modle != null) {
					if (isDownAddr) {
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
	 * An empty id or the "-1" placeholder shows the no-person toast and sends no request.
	 * Otherwise it posts deptid and, on success, fills the shared mSpinerPopWindow with that
	 * department's people.
	 */
	private void initUseCarPersonByDepartId(String id){
		if(TextUtils.isEmpty(id)||"-1".equals(id)){
			ActivityUtils.toast(getActivity(),getString(R.string.noperson));
		}else{
			Map<String, String> reqParmMap = new HashMap<String, String>();
			reqParmMap.put("deptid", "" + id);
			HttpPostAsyncTask task = new HttpPostAsyncTask(context,progreeepersonBar);
			task.setShowDialog(1);
			task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
				
				@Override
				public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
					Log.e("gac", "Use car person info resultMap:" + resultMap);
					if (!isAdded()) {
						return;
					}
					final List<String> mListType = new ArrayList<String>();
					final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(),mListType);
					// The person popup reuses the shared mSpinerPopWindow field. Every response
					// first installs an empty adapter and clears the person text, id and name, so
					// no person of the previous department stays even if the new list is empty.
					mSpinerPopWindow.setAdatper(mAdapter);
					tv_usecarPerson.setText("");
					str_useCarPersionId = "-1";
					str_usecarPersonName = "";
					if (!"success".equals(resultMap.get("result"))) {
						ActivityUtils.toast(getActivity(), String.valueOf(resultMap.get("message")));
						return;
					}
					
					String reqResultStr = resultMap.get("model")
							.toString();
					String listStr = StringUtils
							.transJsonToMap(reqResultStr).get("list")
							.toString();
					TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
					};
					final List<SpinnerModel> taskPOJOList = StringUtils
							.convertMapToList(listStr, typeToken);

					System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
					if (taskPOJOList != null && taskPOJOList.size() != 0) {
					
						for (int i = 0; i < taskPOJOList.size(); i++) {
							mListType.add(taskPOJOList.get(i).getRealname());
						}
						mAdapter.refreshData(mListType, 0);
						str_useCarPersionId = "-1";
						str_usecarPersonName = "";
						// Clears the stored phone, but et_phone keeps its text until a person is
						// picked, and submit reads et_phone rather than this field.
						str_phone="";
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
											// The picked person's phone replaces both the field
											// and the phone box; the user can still edit the box
											// before submitting.
											str_phone= taskPOJOList.get(pos).getPhone();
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
					}else{
						// An empty list leaves the cleared state in place and shows the no-person
						// toast.
						ActivityUtils.toast(getActivity(),getString(R.string.noperson));
					}
				}

				
			});
			task.execute(Constant.GET_USERINFOR_URL, reqParmMap);
		}
		
	}

	/**
	 * 设置点击之后定位到当前位置
	 */
	private void findLocatoin() {
		// A new locator and a new task are created on each tap, and the result is written into the
		// pick-up address.
		bdLoacationsingle = new BDLoacationsingle(getActivity().getApplicationContext());
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// The background task waits, pausing between calls, until getCity returns a
				// non-null value or the fragment leaves its activity, and stores it in str_location.
				String location = null;
				// 一直等待，直到获取到城市
				while (location == null) {
					location = bdLoacationsingle.getCity();
					if (location == null) {
						if (!isAdded()) {
							// Sentinel that ends the loop when the fragment is detached;
							// onPostExecute compares against it to show the failure toast.
							location = "error";
						} else {
							SystemClock.sleep(500);
						}
					}
				}
				str_location = location;
				return str_location;
			}
			
			protected void onPreExecute() {
				// Runs on the main thread before the background loop starts, so the spinner shows
				// while the loop waits.
				progreeelocationBar.setVisibility(View.VISIBLE);
			};
			
			// s is never null here, because the loop above exits only once location is non-null.
			protected void onPostExecute(String s) {
				progreeelocationBar.setVisibility(View.GONE);
				// The spinner is hidden first so it does not stay visible if the fragment has been
				// detached.
				if (!isAdded()) {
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

	/**
	 * The host pager calls this when the page changes. The flag limits date broadcasts to updating
	 * the time field of the page that is on screen.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.e("lyyo", "isVisibleToUser： " + isVisibleToUser);
		if (isVisibleToUser) {
			flag = true;
		}else{
			flag =false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreateView, because the receiver was registered with the
		// activity rather than the fragment.
		unregisterReceiver();
	}
	/**
	 * 点击选择驾驶员跳转
	 */
	private void selectDriver() {
		Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
		Bundle bundle = new Bundle();
		if(!TextUtils.isEmpty(str_centerOrgainId)) {
			Log.e("gac", "rent organid is not null");
			bundle.putString("rentorganid", str_centerOrgainId);
		}
		String carids="";

		// carids is filled only when exactly one car is selected and its iszhuanche is "1". For
		// example, one model with id "42" and iszhuanche "1" gives "42"; two selected models give
		// "".
		if(list_selectModels!=null&&list_selectModels.size()==1){
			String iszhuanche = list_selectModels.get(0).getIszhuanche();
			if(!TextUtils.isEmpty(iszhuanche)&&"1".equals(iszhuanche)) {
				carids = list_selectModels.get(0).getId();
			}
		}

		// May put null into the bundle when no driver result has come back yet.
		bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
		bundle.putString("userid", str_userId);
		bundle.putString("carids",carids);

		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	/**
	 * 选择车辆回调
	 */
	private void selectCarType() {
		// Opens one of two pickers, both started with REQUEST_CAR_TYPE and both given the current
		// selection and type lists so they start from them. The organisation-bound one also
		// receives carSelect 1, the user's and centre organisation ids and the special-car flag;
		// the personal one receives carSelect 0.
		if (!TextUtils.isEmpty(str_centerOrgainId)){//调用有绑定机构下的选择车辆页面
			Intent selectCarTypeIntent = new Intent(getActivity(), MySelectCarTypeHsDXActivity.class);
			selectCarTypeIntent.putExtra("carSelect",1);
			selectCarTypeIntent.putExtra("orgId",str_organId);
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectModels",
					(Serializable) list_selectModels);
			bundle.putSerializable("carTypeModels",
					(Serializable) list_carTypeModels);
			bundle.putString("userid", str_userId);
			bundle.putString("organid", str_centerOrgainId);
			bundle.putString("haszhuanche", str_haszhuanche);
			selectCarTypeIntent.putExtras(bundle);
			startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
			
		}else{//调用个人选择车辆页面
			Intent selectCarTypeIntent = new Intent(getActivity(), MySelectCarSelfActivity.class);
			selectCarTypeIntent.putExtra("carSelect",0);
			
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

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data Intent, as when the picker is left without a result, keeps the current
		// selection.
		if (requestCode == 1 && data != null) {// 驾驶员回调
			list_selectedDriver.clear();
			// The old list is cleared, then replaced by the returned list, which the driver grid
			// and listToString use from now on.
			list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
			list_selectIds = data.getStringArrayListExtra("selectIds");
			DriverShowAdapter showAdapter = new DriverShowAdapter(getActivity(), list_selectedDriver);
			gv_driver.setAdapter(showAdapter);

		} else if (requestCode == REQUEST_CAR_TYPE && data != null) { // 车辆回调
			Bundle bundle = data.getExtras();
			if(bundle!=null){
				// The third adapter argument is false only when the form is organisation-bound and
				// the returned flag is "1"; the other cases pass true.
				zflag = bundle.getString("flag");
				list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
				list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
				if (!TextUtils.isEmpty(str_centerOrgainId)) {
					if(!TextUtils.isEmpty(zflag)&&"1".equals(zflag)) {
						CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(), list_selectModels, false); // 第一个参数:当前Activity
						gv_carType.setAdapter(adater);
					}else{
						CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(), list_selectModels, true); // 第一个参数:当前Activity
						gv_carType.setAdapter(adater);
					}
				}else{
					CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(), list_selectModels, true); // 第一个参数:当前Activity
					gv_carType.setAdapter(adater);
				}
			}

		}
	}


	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 用车时间
		case R.id.txt_usecartime:
			selectUseCarTime();
			break;
			// 定位当前位置
		case R.id.dingweilocationicon:
			findLocatoin();
			break;
		// 上车常用地点
		case R.id.btn_common:
			// isDownAddr must be set before the popup opens, because the list's item listener
			// reads it when a row is tapped.
			isDownAddr = false;
			commonUpCarAddr();
			break;
		// 下车常用地点
		case R.id.btn_common_down:
			isDownAddr = true ;
			commonUpCarAddr();
			break;
		// 选择车辆
		case R.id.selectcartype:
			selectCarType();
			break;
		// 选择驾驶员
		case R.id.selectdriver:
			selectDriver();
			break;
		// 提交
		case R.id.submit:
			submit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Listens for the date picker's broadcast action. An existing receiver is unregistered first
	 * so repeated calls do not leave two registrations.
	 */
	private void registerReceiver()
	{//注册一个日期广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zkml.careasydriverapp.dateselectaction");
		if (timeReceiver != null) {
			unregisterReceiver();
		}
    	timeReceiver = new SelectTimeReceiver();
    	getActivity().registerReceiver(timeReceiver, filter);
	}
	
	private void unregisterReceiver()
	{
		getActivity().unregisterReceiver(timeReceiver);
	}
	
	/**
	 * 提交
	 */
	private void submit() {
		// Reads every input from the views at tap time. The time comes from the displayed text, so
		// a date that arrived while the page was hidden is not used.
		str_phone = et_phone.getText().toString().trim();
		str_timeSelected = tv_usecartime.getText().toString().trim();
		String renshu = et_usecarpersonNum.getText().toString().trim();
		String shichang = et_usecarHowlong.getText().toString().trim();
		str_location = et_upcarAddr.getText().toString().trim();
		String downlocation = actv_downcarAddr.getText().toString().trim();
		String reason = et_usecarreason.getText().toString().trim();
		String beizhu = et_usecarBeizhu.getText().toString().trim();

		String driverstr;
		String cartypestr;
		// Driver ids joined with "|"; empty when none are chosen.
		driverstr=listToString(list_selectedDriver);
		if(!TextUtils.isEmpty(str_centerOrgainId)) {
			// Organisation-bound format pairs each id with its count, e.g. ids 3 and 5 with counts
			// 2 and 1 give "3|2,5|1"; the personal format gives "3|5".
			cartypestr=carTypeListToString2(list_selectModels);
		}else{
			cartypestr=carTypeListToString(list_selectModels);
		}

		// True when any selected model has iszhuanche "1". A driver is then required by the last
		// check.
		boolean zflag = iszhuanche(list_selectModels);
		    // Checks run in a fixed order and only the first failure is shown. A placeholder id of
		    // "-1" passes the id check, but its empty name fails, so an unpicked department or
		    // person is still rejected. Headcount, drop-off place and remarks are not checked.
		    if(TextUtils.isEmpty(str_selectDepartmentId)||TextUtils.isEmpty(str_selectDepartment)){
				showCustomToast(getString(R.string.deptnotnull));
			}else if(TextUtils.isEmpty(str_usecarPersonName)||TextUtils.isEmpty(str_useCarPersionId)){
				showCustomToast(getString(R.string.deptpersonnotnull));
			}else if(TextUtils.isEmpty(str_phone)){
				showCustomToast(getString(R.string.usephonenotnull));
			}else if(TextUtils.isEmpty(str_timeSelected)){
				showCustomToast(getString(R.string.usecartimenotnull));
			}else if(TextUtils.isEmpty(shichang)){
				showCustomToast(getString(R.string.shichangnotnull));
			}else if(TextUtils.isEmpty(str_location)){
				showCustomToast(getString(R.string.uolocationnull));
			}else if(TextUtils.isEmpty(reason)){
				showCustomToast(getString(R.string.reasonnull));
			}else if(TextUtils.isEmpty(cartypestr)){
				showCustomToast(getString(R.string.carnull));
			}else if(zflag&&TextUtils.isEmpty(driverstr)){
				showCustomToast(getString(R.string.selectzhuanchedriver));
			}else {
				submitDialog(str_selectDepartmentId,str_selectDepartment,str_useCarPersionId,str_usecarPersonName,str_phone,str_timeSelected,renshu,shichang,str_timeLevelSelect,str_location,downlocation,reason,beizhu,cartypestr,driverstr);
			}
	}

	/*提交dialog*/
	private void submitDialog(String deptidSelect,String deptnameSelect,String personidSelect,String personnameSelect,String phoneinputSelect,String usecarDateSelect,String renshu,String shichang,String dateDanweiSelect,String uplocationInput,String downlocation,String reason,String beizhu,String cartypestr,String driverstr) {
		// Reads the index stored under "mCurrentTab" in the "currentposition" preferences. It is
		// sent as "index" with the request, and is empty when never stored.
		SharedPreferences currentsp = getActivity().getSharedPreferences("currentposition", Context.MODE_PRIVATE);
		String mCurrentTab = currentsp.getString("mCurrentTab","");
		Log.e("lyyo", "mCurrentTab: " + mCurrentTab);

		View carSelectView = View.inflate(getActivity(), R.layout.car_easy_driver_applycar_hs_inner_dialog_show, null);
		// The confirmation dialog lists every value about to be sent. Nothing is posted until its
		// confirm button is tapped.
		final Dialog carDialog = ActivityUtils.showDialogByView(getActivity(),carSelectView,getString(R.string.orderdetails),1.0f,0.5f);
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
		TextView userselectcar_dialog = (TextView) carSelectView.findViewById(R.id.userselectcar_dialog);
		TextView userselectdriver_dialog = (TextView) carSelectView.findViewById(R.id.userselectdriver_dialog);
		RelativeLayout layout = (RelativeLayout) carSelectView.findViewById(R.id.selectdriver);
		Button submit_dialog = (Button) carSelectView.findViewById(R.id.submit_dialog);
		Button cancel_button =(Button) carSelectView.findViewById(R.id.cancel_button);

		/**
		 * 给dialog设置值
		 */
		userdepte_dialog.setText(deptnameSelect);
		userperson_dialog.setText(personnameSelect);
		userpersonphone_dialog.setText(phoneinputSelect);
		usercartime_dialog.setText(usecarDateSelect);
		userpersonnum_dialog.setText(renshu);
		usercarlong_dialog.setText(shichang+dateDanweiSelect);
		useruplocation_dialog.setText(uplocationInput);
		userdowmlocation_dialog.setText(downlocation);
		userreason_dialog.setText(reason);
		userbeizhu_dialog.setText(beizhu);

		TextView qianpi_dialog = (TextView) carSelectView.findViewById(R.id.tv_qianpidialog);
		TextView shenhe_dialog = (TextView) carSelectView.findViewById(R.id.tv_shenhedialog);

		// The reviewer and approver labels stay empty when no person was picked or their rows were
		// hidden, so the dialog shows the placeholder texts instead.
		if(TextUtils.isEmpty(tv_qianpiyuan.getText().toString())){
			qianpi_dialog.setText(getString(R.string.noqianpiyuan));
		}else{
			qianpi_dialog.setText(tv_qianpiyuan.getText().toString());
		}

		if(TextUtils.isEmpty(tv_sheheyuan.getText().toString())){
			shenhe_dialog.setText(getString(R.string.nosheheyuan));
		}else{
			shenhe_dialog.setText(tv_sheheyuan.getText().toString());
		}

		String cartypenamestr = "";
        String drivernamestr = "";
		// With a centre organisation and flag "1", the car line lists type name and count pairs
		// joined by commas, e.g. two types with counts 2 and 1 give "name:2,name:1". The other
		// cases list plate numbers joined by commas.
		if (!TextUtils.isEmpty(str_centerOrgainId)) {
			if("1".equals(zflag)) {
				if (list_selectModels != null) {
					for (int i = 0; i < list_selectModels.size(); i++) {
						if (i == list_selectModels.size() - 1) {
							cartypenamestr = cartypenamestr + list_selectModels.get(i).getTypename()+":"+list_selectModels.get(i).getSelectedCount();
						} else {
							cartypenamestr = cartypenamestr + list_selectModels.get(i).getTypename()+":"+list_selectModels.get(i).getSelectedCount() + ",";
						}
					}
				}
				
				userselectcar_dialog.setText(cartypenamestr);

			}else{
				if (list_selectModels != null) {
					for (int i = 0; i < list_selectModels.size(); i++) {
						if (i == list_selectModels.size() - 1) {
							cartypenamestr = cartypenamestr + list_selectModels.get(i).getCarno();
						} else {
							cartypenamestr = cartypenamestr + list_selectModels.get(i).getCarno()  + ",";
						}
					}
				}
				userselectcar_dialog.setText(cartypenamestr);
			}
		}else{
			if (list_selectModels != null) {
				for (int i = 0; i < list_selectModels.size(); i++) {
					if (i == list_selectModels.size() - 1) {
						cartypenamestr = cartypenamestr + list_selectModels.get(i).getCarno();
					} else {
						cartypenamestr = cartypenamestr + list_selectModels.get(i).getCarno() + ",";
					}
				}
			}
				userselectcar_dialog.setText(cartypenamestr);
		}

        userselectcar_dialog.setText(cartypenamestr);
        // Driver names are joined with commas for display, while the request carries the
        // "|"-joined ids in driverstr.
        if (list_selectedDriver != null) {
            for (int i = 0; i < list_selectedDriver.size(); i++) {
                if (i == list_selectedDriver.size() - 1) {
                    drivernamestr = drivernamestr + list_selectedDriver.get(i).getName();
                } else {
                    drivernamestr = drivernamestr + list_selectedDriver.get(i).getName() + ",";
                }
            }
        }
        Log.e("gac", "cartypeStr:" + cartypestr);
        Log.e("gac", "cattypeNameStr:" + cartypenamestr);
        userselectdriver_dialog.setText(drivernamestr);
		submit_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the post, so a second confirm cannot be tapped while
				// the request runs.
				carDialog.dismiss();
				/**
				 * 提交到后台
				 */
				Map<String, String> reqParmMap = new HashMap<String, String>();
				// Duration and unit are joined with nothing between them, e.g. "3" and the chosen
				// unit text give "3" directly followed by that text.
				reqParmMap.put("days",shichang+dateDanweiSelect);
				reqParmMap.put("organid",str_centerOrgainId);
				reqParmMap.put("renshu",renshu);
				reqParmMap.put("startusetime",usecarDateSelect);
				reqParmMap.put("upplace",uplocationInput);
				reqParmMap.put("downplace",downlocation);
				reqParmMap.put("reason", reason);
				// Sends the String field zflag, not the boolean local of submit.
				reqParmMap.put("flag",zflag);
				reqParmMap.put("shenheuser", str_sheheyuanId);
				reqParmMap.put("qianpiuser", str_qianpiyuanId);
				reqParmMap.put("selectcartype",cartypestr);
                reqParmMap.put("selectdriver",driverstr);
                reqParmMap.put("usepersonphone",phoneinputSelect);
                reqParmMap.put("useperson",personnameSelect);
                reqParmMap.put("user",personidSelect);
                reqParmMap.put("beizu",beizhu);
				reqParmMap.put("index",mCurrentTab);
				// No progress view is passed, and setShowDialog(0) is used instead of the 1 used
				// for the inline lookups.
				HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),null);
				commAsyncTask.setShowDialog(0);
				commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

					@Override
					public void postFormComplete(Map<String, Object> resultMap,
							Map<String, String> reqMap) {

						if (resultMap != null) {
							String result = (String) resultMap.get("result");
							String message = (String) resultMap.get("message");
							// On "success" the server message is shown and the host apply activity
							// is closed through its static instance when one exists. A "fail"
							// result shows the message. Any other result, or a null map, does
							// nothing.
							if ("success".equals(result)) {
								Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

								if(ApplyCarMainActivity.instance!=null){
									ApplyCarMainActivity.instance.finish();
								}

							} else if ("fail".equals(result)) {
								ActivityUtils.toast(getActivity(), message);
							}
						}
					}
				});
				commAsyncTask.execute(Constant.APPLY_BENGBU_CAR_URL, reqParmMap);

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
	 * Joins driver ids with "|" and no trailing separator, e.g. ids 7, 8 and 9 give "7|8|9". A
	 * null or empty list gives "", which submit treats as no driver.
	 */
	private String listToString(List<DriverModel> selectIds){
		String str="";
		if(selectIds == null||selectIds.size()==0){
			return str;		
		}
		for(int i=0;i<selectIds.size();i++){
			if(i==selectIds.size()-1){
				str += selectIds.get(i).getId();
			}else{
				str += selectIds.get(i).getId() + "|" ;
			}
		}
		
		return str;
		
	}
	
	/**
	 * Same joining as listToString but over car model ids; used when no centre organisation is
	 * set.
	 */
	private String carTypeListToString(List<CarTypeModel> models){
		String str="";
		if(models == null||models.size()==0){
			return str;
		}
		for(int i=0;i<models.size();i++){
			if(i==models.size()-1){
				str += models.get(i).getId();
			}else{
				str += models.get(i).getId() + "|";
			}
		}
		 
		return str;
		
	}

	/**
	 * Each model becomes id|count, and the pairs are joined with ","; a single model with id 3 and
	 * count 2 gives "3|2". A null or empty list gives "", which submit reports as no car.
	 */
	private String carTypeListToString2(List<CarTypeModel> models){
		String str="";
		if(models == null||models.size()==0){
			return str;
		}
		for(int i=0;i<models.size();i++){
			if(i==models.size()-1){
				str += models.get(i).getId() + "|" + models.get(i).getSelectedCount();
			}else{
				str += models.get(i).getId() + "|" + models.get(i).getSelectedCount() + ",";
			}
		}

		return str;

	}
	
	
	/**
	 * Returns true on the first model whose iszhuanche is exactly "1" and stops looking. A null or
	 * empty list, or no such model, gives false.
	 */
	private boolean iszhuanche(List<CarTypeModel> listItems){
		String iszhuanche;
		boolean flag=false;
		if(listItems==null||listItems.size()==0){
			return false;
		}else{
			for (CarTypeModel m: listItems) {
				iszhuanche = m.getIszhuanche();
				if("1".equals(iszhuanche)){
					flag=true;
					break;
				}
			}
		}
		return flag;
		
	}

	/**
	 * 选中的时常回调
	 */
	private class SelectTimeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction"))
			{//如果是日期选择的广播消息
				str_timeSelected = intent.getStringExtra("date");//提取界面TimePicker上选中的时间值
				Log.e("gac", "str_timeSelected:" + str_timeSelected);
				Log.e("gac", "flag:" + flag);
				if(flag)
					tv_usecartime.setText(str_timeSelected);
				
			}
		}
	}

	/**
	 * 用车事由
	 *
	 */
	private class UseCarReasonButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the inflated reason TextViews get this listener, so the cast holds.
			TextView tv = (TextView) v;

			if (tv_selected == null) {
				tv_selected = tv;
			} else {
				// Re-enables the previous choice so only one reason appears selected at a time.
				// The tapped view is then disabled, which also ignores repeat taps on it.
				tv_selected.setEnabled(true);
			}
			tv_selected = tv;
			tv_selected.setEnabled(false);
			String reason = tv.getText().toString();
			// Copies the reason into the editable field, which is what submit reads, so the user
			// can still change the text.
			et_usecarreason.setText(reason);

		}
	}

}
