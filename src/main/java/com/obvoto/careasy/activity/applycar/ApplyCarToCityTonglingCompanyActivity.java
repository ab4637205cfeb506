/*
 * Drives a car-request form that is either new or, when an order sn arrives in the intent, an edit
 * of an existing order. On creation it reads user settings and intent extras, builds the views and
 * their drop-down pickers, and sends requests for departments, for the hasZhuanche flag and for
 * the stored order, whose fields are copied back into the views. Picking a department loads its
 * people. Car, driver, location and photo choices come back through onActivityResult under request
 * codes 0, 1, 9, 11 and 12, and a date broadcast fills the start time. Shared fields such as
 * selectedCarModels, driverModels, attachUrls and picList hold these choices until submit() checks
 * the fields in a fixed order, shows a summary dialog and, on confirm, posts one map to the submit
 * URL, closing the screen on success.
 */
package com.obvoto.careasy.activity.applycar;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.CarEasyApplication;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.GalleryActivity;
import com.obvoto.careasy.activity.LocationSelectActivity;
import com.obvoto.careasy.activity.applycar.userperson.UserPersonPicker;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.applycar.DriverAdapter;
import com.obvoto.careasy.adapter.applycar.UpLocationAdapter;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.SpinnerModel;
import com.obvoto.careasy.bean.TroubleBean;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.bean.UpdateOrderBean;
import com.obvoto.careasy.bean.UseCarPersonBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.CommonUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.FileUtils2;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.DatePickerPopup;
import com.obvoto.careasy.view.DropDownPopup;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.alertdialog.ConfirmDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用车申请界面
 */
public class ApplyCarToCityTonglingCompanyActivity extends BaseActivity implements OnClickListener {
	/**
	 * deptProgress goes to the department request and personProgress to the person request.
	 * refreshProgress goes to the hasZhuanche request.
	 */
	private ProgressBar deptProgress;
	private ProgressBar personProgress;
	private ProgressBar locationProgress;
	private ProgressBar refreshProgress;
	/**
	 * Set to this activity in initViews. loadDepts and loadUsePersons pass it to HttpRequestTask,
	 * so initViews must run before either of them.
	 */
	private Context context;
	//部门
	private TextView deptView;
	//使用人
	private TextView usePersonView;
	//已选用车人姓名
	private TextView usePersonNameView;
	//用车时间
	private TextView useTimeView;
	//用车人数
	private EditText personNumEdit;
	//用车时长
	private EditText useLengthEdit;
	//时间单位
	private TextView timeUnitView;
	//电话
	private EditText phoneEdit;
	//上车地点
	private EditText upLocationEdit;
	//下车地点
	private AutoCompleteTextView downLocationEdit;
	//备注
	private EditText remarkEdit;
	//最近一次被点中的原因
	private TextView lastReasonView;
	//上车地址常用按钮
	private Button commonButton;
	//下车地址常用按钮
	private Button commonDownButton;
	//用车原因
	private EditText reasonEdit;
	//用车原因父布局
	private LinearLayout reasonLayout;
	//时间选择控件
	private DatePickerPopup popupMenu;
	//上车地点定位
	private LinearLayout locationIcon;
	//下车地点定位
	private LinearLayout locationIcon2;
	//选择车型按钮
	private RelativeLayout selectCarTypeLayout;
	//选择司机按钮
	private RelativeLayout selectDriverLayout;
	//车型列表
	private NoScrollGridView carTypeGridView;
	//司机列表
	private NoScrollGridView driverGridView;
	//提交按钮
	private Button submitButton;
	//用车范围控件
	private TextView useCarSpanView;
	//部门名称
	private String deptName;
	//部门id
	private String deptId;
	//用车人姓名
	private String usePersonName;
	//用车人id
	private String addUserId;
	//用车时间
	private String startUseTime;
	//用车范围
	private String useCarType;
	/**
	 * Taken from the organid extra, or else from the stored organid preference, and sent only as
	 * orgId to the car-type pager screen. The department, car-check and submit requests use
	 * centerOrganId instead.
	 */
	private String organId;
	//用车原因
	private String reasons[];
	/**
	 * Unit labels from the datedanwei array. fillDaysAndUnit reads indexes 0, 1 and 2, so that
	 * path needs at least three entries.
	 */
	private String dateUnits[];
	/**
	 * Unit text appended to the duration on submit. It starts as dateUnits[0]. Drop-down picks are
	 * stored lower-cased, while fillDaysAndUnit stores the array entry unchanged.
	 */
	private String dateUnit;
	//时间限制
	private String timeLimit = "0";
	/**
	 * Full car list passed to the car-selection screens and replaced by their result.
	 * selectedCarModels holds the picks that the grid shows and that submit joins.
	 */
	private List<CarTypeModel> carTypeModels;
	private List<CarTypeModel> selectedCarModels;
	/**
	 * Drivers shown in the driver grid and joined by id on submit. fillDrivers or a driver-screen
	 * result replaces the whole list.
	 */
	private List<DriverModel> driverModels = new ArrayList<>();
	/**
	 * Ids only, passed to the driver screen so it can mark the current picks. parseDriverIds fills
	 * it from a loaded order, or the driver result does; before either, it is null.
	 */
	private List<String> selectedDriverIds;
	/**
	 * One shared drop-down for the person list. loadUsePersons replaces its adapter and listener
	 * each time a department is loaded.
	 */
	DropDownPopup personPopup;
	/**
	 * Bottom popup listing common places. The same popup serves the pick-up and drop-off fields,
	 * told apart by isDownLocation.
	 */
	private PopupWindow upLocationPopup;
	private LinearLayout loadingLayout;
	private ListView upLocationListView;
	/**
	 * Cached after the first non-empty load, so later openings of the popup reuse it without a
	 * request.
	 */
	private List<UpLocationModel> upLocations = new ArrayList<>();
	private View popupView;
	private RelativeLayout popLayout;
	/**
	 * "2" makes applyTimeLimit use the fixed DAY_RESTRICT_LIMIT instead of timeLimit.
	 */
	private String dayRestrict = "0";
	/**
	 * Range labels. Position i maps to the useCarType code i + 2.
	 */
	private String[] useCarList;
	private String phone;
	/**
	 * Set by onClick before the location screen or the common-place popup opens, and read when the
	 * choice comes back, so it decides which field gets the address.
	 */
	private boolean isDownLocation = false;
	private String location;
	/**
	 * attachUrls and attachNames are added to and removed from together, one entry per uploaded
	 * image, in the same order as the flagged entries at the front of picList.
	 */
	private List<String> attachUrls = new ArrayList<>();
	private List<String> attachNames = new ArrayList<>();
	private TroublePicAdapter picAdapter;
	private GridView picGridView;
	/**
	 * Camera output file. It uses the same head_photo.jpg path on external storage that takePhoto
	 * hands to the camera.
	 */
	private File photoFile;
	/**
	 * Uri from the last gallery result. A later result without data leaves the previous value in
	 * place.
	 */
	private Uri photoUri;
	private String uploadedUrl;
	/**
	 * Grid items. Flagged entries are uploaded images, and an unflagged entry at the end is the
	 * add button. loadUserInfo seeds that button, and inserts keep the list at four items or
	 * fewer.
	 */
	private List<TroubleBean> picList = new ArrayList<>();
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private DateSelectReceiver dateReceiver;
	private String userId;
	/**
	 * Raw result text from HAS_ZHUANCHE_URL, forwarded to the car-type pager screen. It is null
	 * until that response arrives.
	 */
	private String hasZhuanche;
	/**
	 * When empty, car selection opens MySelectCarSelfActivity and submit uses joinCarTypeIds. When
	 * set, the cooperation check and pager screen are used, and submit sends id|count pairs.
	 */
	private String centerOrganId;
	/**
	 * "1" means car types were chosen with counts, and "0" means specific cars were chosen. It
	 * sets the grid adapter mode, the summary text and the flag parameter on submit.
	 */
	private String selectFlag = "1";
	/**
	 * Persons from UserPersonPicker, sent as JSON under ycrJson on submit.
	 */
	private List<UseCarPersonBean> useCarPersons=new ArrayList<>();

	/**
	 * Order number. A non-empty value means edit mode: the order is loaded, and submit sends
	 * viewType appEditView. loadOrderIfSn turns a missing sn into "".
	 */
	private String sn;
	/**
	 * Title from the titlename extra. initActionBar falls back to the applycar string when it is
	 * empty.
	 */
	private String titleName;
	/**
	 * Taken from the servermodel extra, or from the stored preference when the extra is empty.
	 */
	private String serverModel;


	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_applycar_tongling_inner);

		// Must run first: initViews copies the stored phone into its field, initActionBar reads
		// titleName, and the pickers below read reasons, useCarList and dateUnits, all of which
		// are set here.
		loadUserInfo();
		// Must precede every later step, since they all touch views that are looked up here.
		initViews();
		setListeners();
		initActionBar();
		// Paired with unregisterDateReceiver in onDestroy.
		registerDateReceiver();
		initUseCarTypePopup();
		// loadDepts resets deptId only when sn is empty. A loaded order's department therefore
		// survives whichever of the two responses arrives first.
		loadDepts();
		initReasonButtons();
		initUpLocationPopup();
		initDateUnitPopup();
		loadHasZhuanche();
		loadOrderIfSn();
		// Created synchronously in onCreate, so it already exists when an order response later
		// calls loadAttachments, which notifies it.
		initPicAdapter();
		initUsePersonPicker();
	}

	private void initViews(){
		// Logged at error level only for tracing.
		Log.e("ApplyCar", "initView");
		context = this;
		deptProgress = (ProgressBar) findViewById(R.id.progreeedept);
		personProgress = (ProgressBar) findViewById(R.id.progreeeperson);
		locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
		reasonEdit = (EditText) findViewById(R.id.ed_reason);
		reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);
		phoneEdit = (EditText) findViewById(R.id.txt_phone);
		useTimeView = (TextView) findViewById(R.id.txt_usecartime);
		deptView = (TextView) findViewById(R.id.usepersondept);
		upLocationEdit = (EditText) findViewById(R.id.up_location);
		commonButton = (Button) findViewById(R.id.btn_common);
		popupMenu = new DatePickerPopup(this);
		timeUnitView = (TextView) findViewById(R.id.danwei_time_value);
		locationIcon = (LinearLayout) findViewById(R.id.dingweilocationicon);
		locationIcon2 = (LinearLayout) findViewById(R.id.dingweilocationicon2);
		selectCarTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
		selectDriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
		carTypeGridView = (NoScrollGridView) findViewById(R.id.carTypegridView);
		driverGridView = (NoScrollGridView) findViewById(R.id.drivergridView);
		personNumEdit = (EditText) findViewById(R.id.txt_personnum);
		useLengthEdit = (EditText) findViewById(R.id.txt_usecarlong);
		CommonUtils.setInputLimit(useLengthEdit, 10);
		downLocationEdit = (AutoCompleteTextView) findViewById(R.id.down_location);
		remarkEdit = (EditText) findViewById(R.id.ed_beizhu);
		usePersonView = (TextView) findViewById(R.id.useperson);
		submitButton = (Button) findViewById(R.id.submit);
		refreshProgress = (ProgressBar) findViewById(R.id.viewrefresh);
		// At this point phone holds the user_info_car preference value read by loadUserInfo.
		phoneEdit.setText(phone);
		commonDownButton = (Button) findViewById(R.id.btn_common_down);
		personPopup = new DropDownPopup(this);
		useCarSpanView = (TextView) findViewById(R.id.usecarspan);
		picGridView = (GridView) findViewById(R.id.picgridview);
		usePersonNameView=(TextView)findViewById(R.id.usepersonName);
	}

	private void initPicAdapter(){
		// The adapter keeps the same picList reference, so changing picList and then calling
		// notifyDataSetChanged redraws the grid.
		picAdapter = new TroublePicAdapter(picList, this, false);
		picGridView.setAdapter(picAdapter);
	}

	private void setListeners(){
		// These views go to onClick's switch. The range, unit, department and person views get
		// their own listeners when their pickers are built.
		useTimeView.setOnClickListener(this);
		commonButton.setOnClickListener(this);
		locationIcon.setOnClickListener(this);
		selectCarTypeLayout.setOnClickListener(this);
		selectDriverLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		commonDownButton.setOnClickListener(this);
		locationIcon2.setOnClickListener(this);
	}

	private void loadUserInfo(){
		useCarList = getResources().getStringArray(R.array.usecar_list);
		// Stored values act as defaults. Intent extras override serverModel, centerOrganId and
		// organId only when they are non-empty, while userId is taken from the extra whenever a
		// bundle is present.
		SharedPreferences sp = DialogUtils.getSharedPrefs(this,"user_info_car");
		phone = sp.getString("phone", "");
		userId = sp.getString("id", "");

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null){
				sn = bundle.getString("sn");
				titleName = bundle.getString("titlename");
				organId = bundle.getString("organid");
				userId = bundle.getString("userid");
				serverModel = bundle.getString("servermodel");
				centerOrganId = bundle.getString("centerOrganid");
			}

		}

		//如果不是通过另外一种方式传进来的，就用其通过sharePrefrences得到
		if(TextUtils.isEmpty(serverModel)){
			serverModel = sp.getString("servermodel", "");
		}
		if(TextUtils.isEmpty(centerOrganId)){
			centerOrganId = sp.getString("centerOrganid", "");
		}
		if (TextUtils.isEmpty(organId))
			organId = sp.getString("organid", "");
		String orgNano = sp.getString("orgnano", "");

		// When CommonUtils.isSameOrgan matches centerOrganId with orgnano, the shengzhi reasons
		// are used and the app-wide isTongling flag is cleared. Otherwise the tongling reasons are
		// used and the flag is set.
		if(CommonUtils.isSameOrgan(centerOrganId,orgNano)){
			reasons = getResources().getStringArray(R.array.user_car_reasons_shengzhi);
			CarEasyApplication.isTongling = false;
		} else {
			reasons = getResources().getStringArray(R.array.user_car_reasons_tongling);
			CarEasyApplication.isTongling = true;
		}

		dateUnits = getResources().getStringArray(R.array.datedanwei);
		carTypeModels = new ArrayList<>();
		selectedCarModels = new ArrayList<>();

		// Seeds the add button as the only, unflagged item. Uploaded images are later inserted in
		// front of it.
		picList.add(new TroubleBean(false, BitmapFactory.decodeResource(
				getResources(), R.mipmap.car_easy_add_parcar_icon)));


	}


	private void initUsePersonPicker(){
		// Configures the instance returned by getInstance with this activity and the current
		// person list. The callback swaps in the picked list and shows the name text it receives.
		UserPersonPicker.getInstance().setActivity(this).setSelectedPersons(useCarPersons).setCallback(new UserPersonPicker.UsePersonCallback() {
			@Override
			public void onPersonsSelected(List<UseCarPersonBean> useCarPersonBeen, String usePersonName) {
				ApplyCarToCityTonglingCompanyActivity.this.useCarPersons = useCarPersonBeen;
				usePersonNameView.setText(usePersonName);

			}
		});
	}


	/**
	 * 初始化用车范围的dropDown
	 */
	private void initUseCarTypePopup(){
		final List<String> list = new ArrayList<>();
		// Copies the range labels into a list that both the adapter and the select listener index.
		for (int i = 0; i < useCarList.length; i++) {
			list.add(useCarList[i]);
		}
		final OptionListAdapter adapter = new OptionListAdapter(this, list);
		adapter.setData(list, 0);
		useCarSpanView.setText(useCarList[0]);
		// The default code "2" matches the first label under the pos + 2 mapping below.
		useCarType = "2";
		final DropDownPopup pop = new DropDownPopup(this);
		pop.setAdapter(adapter);
		pop.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
			@Override
			public void onSelect(int pos) {
				if(pos >= 0 && pos <= list.size()){
					String tempName = list.get(pos);
					useCarSpanView.setText(tempName.toString());
					// Example: picking the third label (pos 2) stores "4" as the range sent under
					// vehicleRange.
					useCarType = "" + (pos + 2);

				}
			}
		});
		useCarSpanView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is sized to the field's current width on each opening, so it lines up
				// once layout has happened.
				pop.setWidth(useCarSpanView.getWidth());
				pop.showAsDropDown(useCarSpanView);

			}
		});
	}

	private void applyTimeLimit(String isDayRestrict, String limitDays) {
		// Example: ("2", "30") sets the fixed DAY_RESTRICT_LIMIT, ("1", "30") sets 30, and ("1",
		// "") leaves dayLimit unchanged. A non-numeric limitDays makes Integer.parseInt throw
		// NumberFormatException.
		if (!TextUtils.isEmpty(isDayRestrict) && "2".equals(isDayRestrict)){
			popupMenu.dayLimit = ApiConstants.DAY_RESTRICT_LIMIT;
		} else {
			if (!TextUtils.isEmpty(limitDays)){
				popupMenu.dayLimit = Integer.parseInt(limitDays);
			}
		}
	}

	private void initActionBar(){
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.action_bar_back_title);
		TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
		// Falls back to the applycar string when no titlename extra was given.
		if (TextUtils.isEmpty(titleName)){
			titleView.setText(this.getResources().getString(R.string.applycar));
		}else{
			titleView.setText(titleName);
		}

		titleView.setEllipsize(TextUtils.TruncateAt.END);
		Button backButton = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
		titleView.setFocusable(true);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without saving anything entered.
				finish();
			}
		});
		// Shows only the custom view, so the title and back button above are the whole bar.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * 初始化原因选项
	 */
	private void initReasonButtons(){
		Log.e("ApplyCar", "initUserCarReasonView");
		// One inflated button per reason, tagged with its index as text. ReasonClickListener reads
		// the button text, not the tag.
		for (int i = 0; i < reasons.length; i++) {
			View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(reasons[i]);
			tv.setTag(i + "");
			tv.setOnClickListener(new ReasonClickListener());
			reasonLayout.addView(view);
		}
	}

	private void initDateUnitPopup(){
		final List<String> list = new ArrayList<>();
		for (int i = 0; i < dateUnits.length; i++) {
			list.add(dateUnits[i]);
		}
		final OptionListAdapter adapter = new OptionListAdapter(this, list);
		adapter.setData(list, 0);
		timeUnitView.setText(dateUnits[0]);
		// Starts as the exact first label, so a submit without a pick sends it unchanged.
		dateUnit = dateUnits[0];

		final DropDownPopup pop = new DropDownPopup(this);
		pop.setAdapter(adapter);
		pop.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
			@Override
			public void onSelect(int pos) {
				if(pos >= 0 && pos <= list.size()){
					String tempName = list.get(pos);
					timeUnitView.setText(tempName.toString());
					// Stored lower-cased, so the text sent in days can differ in case from the
					// label shown.
					dateUnit = tempName.toLowerCase();

				}
			}
		});

		timeUnitView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.setWidth(timeUnitView.getWidth());
				pop.showAsDropDown(timeUnitView);

			}
		});
	}

	private void showDatePicker(){
		// Only DateSelectReceiver, fillOrderForm and submit write startUseTime. This method just
		// shows the picker at the bottom of the root view.
		popupMenu.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
	}




	/**
	 * 判断是不是有专车权限的
	 */
	private void loadHasZhuanche(){
		Map<String, String> map = new HashMap<>();
		map.put("organid", centerOrganId);
		HttpRequestTask task = new HttpRequestTask(this, refreshProgress);
		task.setMode(1);
		task.setCallback(new HttpRequestTask.ResultCallback() {
			@Override
			public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
				// A null resultMap leaves hasZhuanche null, and that null is what selectCarType
				// forwards.
				if (resultMap != null) {
					hasZhuanche = (String) resultMap.get("result");
				}
			}
		});
		task.execute(ApiConstants.HAS_ZHUANCHE_URL, map);
	}

	/**
	 * 加载所有部门
	 */
	private void loadDepts(){
		HashMap<String, String> map = new HashMap<>();

		// A blank centerOrganId is replaced with "" so the request map never holds null for
		// organid.
		if (TextUtils.isEmpty(centerOrganId)){
			centerOrganId = "";
		}
		map.put("organid", centerOrganId);
		HttpRequestTask task = new HttpRequestTask(context, deptProgress);
		task.setMode(1);
		task.setCallback(new HttpRequestTask.ResultCallback() {

			@Override
			public void onResult(final Map<String, Object> resultMap, Map<String, String> headers) {
				String result = (String) resultMap.get("result");
				if (!result.equals("success")) {
					DialogUtils.showMessage(ApplyCarToCityTonglingCompanyActivity.this, resultMap.get("message").toString());
				} else {
					Log.e("ApplyCar", "gacgacresultMap:" + resultMap);
					Map<String, Object> tempMap = JsonUtils.jsonToMap(resultMap.get("model").toString());
					String tempJson = tempMap.get("list").toString();
					//天数限制
					dayRestrict = tempMap.get("dayrestrict").toString();
					timeLimit = tempMap.get("timeLimit").toString();
					applyTimeLimit(dayRestrict, timeLimit);
					final List<SpinnerModel> taskPOJOList = JsonUtils.fromJson(tempJson,
							new TypeToken<List<SpinnerModel>>(){
					});
					if (null != taskPOJOList && taskPOJOList.size() != 0) {
						// Department names are built in the same order as taskPOJOList, so a popup
						// position indexes both lists.
						final List<String> list = new ArrayList<>();
						for (int i = 0; i < taskPOJOList.size(); i++) {
							list.add(taskPOJOList.get(i).getDeptname());
						}
						final OptionListAdapter adapter = new OptionListAdapter(ApplyCarToCityTonglingCompanyActivity.this, list);
						adapter.setData(list, 0);
						// With no sn, deptId "-1" and an empty deptName mean no department has
						// been chosen. submit rejects this through its empty deptName check.
						if (TextUtils.isEmpty(sn)) {
							deptId = "-1";
							deptName = "";
						}
						final DropDownPopup pop = new DropDownPopup(ApplyCarToCityTonglingCompanyActivity.this);
						pop.setAdapter(adapter);
						pop.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
							@Override
							public void onSelect(int pos) {
								if(pos >= 0 && pos <= list.size()){
									String tempName = list.get(pos);
									deptView.setText(tempName.toString());
									deptName = "" + taskPOJOList.get(pos).getDeptname();
									deptId = taskPOJOList.get(pos).getId();
									// Changing department clears the chosen person, the person id
									// (set to "-1") and the phone, then loads that department's
									// people.
									usePersonView.setText("");
									addUserId = "-1";
									usePersonName = "";
									phone = "";
									usePersonView.setHint(R.string.selectusecarperson);
									loadUsePersons(deptId);
								}
							}
						});
						deptView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								pop.setWidth(deptView.getWidth());
								pop.showAsDropDown(deptView);

							}
						});
					} else {
						// The department view gets no click listener in this case, so no
						// department can be picked.
						DialogUtils.showMessage(ApplyCarToCityTonglingCompanyActivity.this, getString(R.string.nodept));
					}
				}
			}
		});
		task.execute(ApiConstants.DEPT_LIST_URL, map);
	}

	/**
	 * 有订单号时加载订单数据到各个输入控件
	 */
	private void loadOrderIfSn() {
		// An sn means edit mode. Otherwise it becomes "", which submit later sends as an empty sn
		// for a new order.
		if (!TextUtils.isEmpty(sn)) {
			loadOrderBySn(sn);
		} else {
			sn = "";
		}

	}

	private void loadOrderBySn(String sn) {
		Map<String, String> map = new HashMap<>();
		map.put("sn", sn);
		HttpRequestTask task = new HttpRequestTask(this, null);
		task.setMode(0);
		task.setCallback(new HttpRequestTask.ResultCallback() {

			@Override
			public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
				String result = (String) resultMap.get("result");
				if (!result.equals("success")) {
					DialogUtils.showMessage(ApplyCarToCityTonglingCompanyActivity.this, resultMap.get("message").toString());
				} else {
					// The order sits under model.apply as JSON text and is parsed with Gson into
					// UpdateOrderBean before it fills the form.
					Map<String, Object> tempMap = JsonUtils.jsonToMap(resultMap.get("model").toString());
					String tempJson = tempMap.get("apply").toString();
					Gson gson = new Gson();
					UpdateOrderBean bean = gson.fromJson(tempJson.toString(), UpdateOrderBean.class);
					if (bean != null) {
						Log.e("ApplyCar", bean.getDownplace());
						fillOrderForm(bean);
					}

				}
			}
		});
		task.execute(ApiConstants.ORDER_DETAIL_URL, map);
	}

	//回显更新订单页面
	private void fillOrderForm(UpdateOrderBean bean) {
		// Takes the order's own sn, which submit then sends back for an edit.
		sn = bean.getSn();
		String scale = bean.getLevel();
		if (!TextUtils.isEmpty(scale)) {
		}

		String range = bean.getScope();
		if (!TextUtils.isEmpty(range)) {
		}

		if (bean.getDept() != null) {
			String departname = bean.getDept().getDeptname();
			if (!TextUtils.isEmpty(departname)) {
				deptName = departname;
				deptView.setText(departname);
			}

			// Loading this department's people rebuilds personPopup, so the person can still be
			// changed while editing.
			String deptid = bean.getDept().getId();
			if (!TextUtils.isEmpty(deptid)) {
				deptId = deptid;
				loadUsePersons(deptId);
			}
		}

		String useperson = bean.getUseperson();
		// addUserId is taken from the order even when it is empty, while the name and phone are
		// set only when non-empty.
		addUserId = bean.getAddUserId();
		if (!TextUtils.isEmpty(useperson)) {
			usePersonName = useperson;
			usePersonView.setText(useperson);
		}

		String usepersonphone = bean.getUsepersonphone();
		if (!TextUtils.isEmpty(usepersonphone)) {
			phoneEdit.setText(usepersonphone);
			phone = usepersonphone;
		}

		String starttime = bean.getStartusetime();
		if (!TextUtils.isEmpty(starttime)) {
			startUseTime = starttime;
			useTimeView.setText(starttime);
		}

		String personNum = bean.getRenshu();
		if (!TextUtils.isEmpty(personNum)) {
			personNumEdit.setText(personNum);
		}

		// Splits the stored duration back into its number and unit fields.
		fillDaysAndUnit(bean);

		String upLocation = bean.getUpplace();
		if (!TextUtils.isEmpty(upLocation)) {
			upLocationEdit.setText(upLocation);
		}

		String downLocation = bean.getDownplace();
		if (!TextUtils.isEmpty(downLocation)) {
			downLocationEdit.setText(downLocation);
		}

		String reason = bean.getReason();
		if (!TextUtils.isEmpty(reason)) {
			reasonEdit.setText(reason);
		}

		String remark = bean.getBeizu();
		if (!TextUtils.isEmpty(remark)) {
			remarkEdit.setText(remark);
		}

		// selectedDriverIds and driverModels are both parsed from the same selectdriver text, so
		// the ids sent to the driver screen match the grid.
		selectedDriverIds = parseDriverIds(bean.getSelectdriver());
		fillDrivers(bean);
		fillCarTypes(bean);
		// Runs last and inserts any stored images into picList before the add button.
		loadAttachments(bean);
	}

	private void loadAttachments(UpdateOrderBean bean){
		String names = bean.getMfilename_str();
		String urls = bean.getMfileurl_str();
		// Both strings are pipe-separated. The literal text "null" is treated like an empty value,
		// and nothing loads unless both lists have the same count.
		if (!TextUtils.isEmpty(names) && !"null".equals(names)
				&& !TextUtils.isEmpty(urls) && !"null".equals(urls)) {
			String names_a[] = names.split("\\|");
			String urls_a[] = urls.split("\\|");
			if (names_a != null && urls_a != null && urls_a.length == names_a.length) {
				for (int i = 0; i < names_a.length; i++) {
					if (!TextUtils.isEmpty(urls_a[i]) && !"null".equals(urls_a[i])) {
						// Stored names are not reused. Each image is named with the attach_picture
						// string, the same name an upload gets.
						attachNames.add(attachNames.size(), getString(R.string.attach_picture));
						attachUrls.add(attachUrls.size(), urls_a[i]);
						// Inserted at size - 1, which keeps the add button last. Example: with
						// picList [add] and urls "u1|u2", picList becomes [u1, u2, add].
						picList.add(picList.size() - 1, new TroubleBean(true, urls_a[i]));
					}
				}
				//picList控制最多只要4个
				if (picList != null && picList.size() > 4 ) {
					for (int i = picList.size() - 1; i >= 4; i--) {
						picList.remove(i);
					}
				}
				picAdapter.notifyDataSetChanged();
			}
		}
	}

	//订单方面的
	private List<String> parseDriverIds(String dids) {
		// Input is comma-separated entries whose first pipe field is the id. Example:
		// "7|n1|p1,9|n2|p2" gives ["7", "9"], and empty input gives an empty list.
		List<String> ids = new ArrayList<>();
		if (!TextUtils.isEmpty(dids)) {
			String selectDrivers[] = dids.split(",");
			for (int i = 0; i < selectDrivers.length; i++) {
				String driver[] = selectDrivers[i].split("\\|");
				if (driver != null) {
					ids.add(driver[0]);
				}
			}
		}
		return ids;
	}

	//订单方面的
	private void fillDaysAndUnit(UpdateOrderBean bean) {
		// days holds the length followed by its unit. Example: days = "3" + dateUnits[2] picks
		// dateUnits[2] and puts "3" in the length field. Text ending in neither dateUnits[0] nor
		// dateUnits[2] is taken as dateUnits[1].
		String days = bean.getDays();
		if (!TextUtils.isEmpty(days)) {
			String unit = "";
			if (days.endsWith(dateUnits[0])) {
				unit = dateUnits[0];
			} else if (days.endsWith(dateUnits[2])) {
				unit = dateUnits[2];
			} else {
				unit = dateUnits[1];
			}

			String length = "";
			if (!TextUtils.isEmpty(unit)) {
				dateUnit = unit;
				timeUnitView.setText(unit);
				// If the chosen unit does not appear in the text, the whole text is used as the
				// length.
				length = days.indexOf(unit) >= 0 ? days.substring(0, days.indexOf(unit)) : days;
			}

			if (!TextUtils.isEmpty(length)) {
				useLengthEdit.setText(length);
			}
		}
	}

	//订单方面的
	public void fillCarTypes(UpdateOrderBean bean){
		// selectcartype entries are id|typename|img|count, comma-separated. Each needs four pipe
		// fields and a numeric count, or the parse throws. They are shown in the counting adapter
		// mode (false).
		List<CarTypeModel> listCars = new ArrayList<>();
		String selectcartype = bean.getSelectcartype();
		if (!TextUtils.isEmpty(selectcartype)) {
			String carTypes[] = selectcartype.split(",");
			CarTypeModel model;
			for (int i = 0; i < carTypes.length; i++) {
				String temp[] = carTypes[i].split("\\|");
				model = new CarTypeModel();
				model.setId(temp[0]);
				model.setTypename(temp[1]);
				model.setImg(temp[2]);
				model.setSelectedCount(Integer.parseInt(temp[3]));
				listCars.add(model);
			}
			selectedCarModels = listCars;
			CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyCarToCityTonglingCompanyActivity.this, selectedCarModels, false);
			carTypeGridView.setAdapter(carTypeAdapter);
		}else{
			// Without selectcartype, selectcar entries are read with the id at field 0, carno at 2
			// and img at 3. Each car is counted once, marked selected and shown in the
			// specific-car mode, and selectFlag becomes "0" for the summary and submit.
			String selectcar = bean.getSelectcar();
			if(!TextUtils.isEmpty(selectcar)){
				String carTypes[] = selectcar.split(",");
				CarTypeModel model;
				for (int i = 0; i < carTypes.length; i++) {
					String temp[] = carTypes[i].split("\\|");
					model = new CarTypeModel();
					model.setId(temp[0]);
					model.setCarno(temp[2]);
					model.setImg(temp[3]);
					model.setSelectedCount(1);
					model.setIsSelected(true);
					listCars.add(model);
				}
				selectedCarModels = listCars;
				selectFlag = "0";
				CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyCarToCityTonglingCompanyActivity.this,
						selectedCarModels, true);
				carTypeGridView.setAdapter(carTypeAdapter);
			}
		}
	}

	//订单方面的
	public void fillDrivers(UpdateOrderBean bean) {
		// Entries are id|name|img, comma-separated, and each needs three pipe fields. Only a
		// non-empty value replaces driverModels and the grid adapter.
		String driverStr = bean.getSelectdriver();
		if (!TextUtils.isEmpty(driverStr)) {
			String drivers[] = driverStr.split(",");
			List<DriverModel> listDrivers = new ArrayList<>();
			DriverModel driver;
			for (int i = 0; i < drivers.length; i++) {
				String temp[] = drivers[i].split("\\|");
				driver = new DriverModel();
				driver.setId(temp[0]);
				driver.setName(temp[1]);
				driver.setImg(temp[2]);
				listDrivers.add(driver);
			}
			driverModels = listDrivers;
			DriverAdapter driverAdapter = new DriverAdapter(ApplyCarToCityTonglingCompanyActivity.this, driverModels);
			driverGridView.setAdapter(driverAdapter);
		}
	}


	/**
	 * 点击常用上车或者下车地点显示选择框
	 */
	private void showUpLocationPopup(){
		// Works as a toggle. When open it closes. Otherwise it opens and uses the cached
		// upLocations, or requests them when there are none yet.
		if (upLocationPopup != null && upLocationPopup.isShowing()) {
			upLocationPopup.dismiss();
		} else {
			// upLocationPopup must already have been built by initUpLocationPopup, which onCreate
			// does before any click can arrive.
			upLocationPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (null != upLocations && upLocations.size() > 0) {
				UpLocationAdapter adapter = new UpLocationAdapter(ApplyCarToCityTonglingCompanyActivity.this, upLocations);
				upLocationListView.setAdapter(adapter);
			} else {
				loadUpLocations();
			}
		}
	}

	/**
	 * 从网络加载上车地点
	 */
	private void loadUpLocations(){
		// loadingLayout inside the popup is handed to the task, so loading shows within the popup
		// that is already open.
		HttpRequestTask task = new HttpRequestTask(this, loadingLayout);
		task.setMode(1);
		task.setCallback(new HttpRequestTask.ResultCallback() {
			@Override
			public void onResult(final Map<String, Object> resultMap, Map<String, String> headers) {
				String result=(String) resultMap.get("result");
				if(!result.equals("success")){
					DialogUtils.showMessage(ApplyCarToCityTonglingCompanyActivity.this, resultMap.get("message").toString());
				}else{
					Map<String,Object> tempMap=JsonUtils.jsonToMap(resultMap.get("model").toString());
					String tempJson=tempMap.get("list").toString();
					List<UpLocationModel> taskPOJOList = JsonUtils.fromJson(tempJson, new TypeToken<List<UpLocationModel>>(){
					});
					System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
					if (null != taskPOJOList && taskPOJOList.size() != 0) {
						// The cache is set only for a non-empty list. An empty reply shows a tip
						// and closes the popup, so the next opening requests again.
						upLocations = taskPOJOList;
						UpLocationAdapter adapter = new UpLocationAdapter(ApplyCarToCityTonglingCompanyActivity.this, upLocations);
						upLocationListView.setAdapter(adapter);
					} else {
						showTip(getString(R.string.nouplocation));
						dismissUpLocationPopup();
					}
				}

			}
		});
		task.execute(ApiConstants.UP_LOCATION_LIST_URL,null);
	}

	/**
	 * 关闭常用地点选择框
	 */
	private void dismissUpLocationPopup(){
		if (upLocationPopup != null && upLocationPopup.isShowing()) {
			upLocationPopup.dismiss();
		}
	}

	/**
	 * 初始化常用地点选择框
	 */
	private void initUpLocationPopup(){
		//初始化界面预览视图
		popupView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
		// Full width and wrapped height, anchored at the bottom of the main view when shown.
		upLocationPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// The alpha byte 0x7f is about half opacity, which gives a dimmed black backdrop. A
		// background drawable combined with outside touches lets taps outside dismiss the popup.
		ColorDrawable cd = new ColorDrawable(0x7f000000);
		upLocationPopup.setBackgroundDrawable(cd);
		upLocationPopup.setOutsideTouchable(true);
		upLocationPopup.setFocusable(true);
		upLocationPopup.setAnimationStyle(R.style.AnimBottom);
		popLayout = (RelativeLayout) popupView.findViewById(R.id.pop_layout);
		loadingLayout = (LinearLayout) popupView.findViewById(R.id.loadingpar);
		upLocationListView = (ListView) popupView.findViewById(R.id.uplocationlistView);
		popLayout.setOnClickListener(this);
		// This later listener replaces the one set just above, so a tap on the backdrop only
		// dismisses the popup.
		popLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (upLocationPopup != null && upLocationPopup.isShowing()) {
					upLocationPopup.dismiss();
				}
			}
		});
		upLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UpLocationModel model=upLocations.get(position);
				if (null != model) {
					// The same list fills either field, chosen by the isDownLocation value set in
					// onClick.
					if (isDownLocation) {
						downLocationEdit.setText(model.getAddress());
						upLocationPopup.dismiss();
					} else {
						upLocationEdit.setText(model.getAddress());
						upLocationPopup.dismiss();
					}
				}
			}
		});
	}

	/**
	 * 加载相关部门下的所有申请人
	 */
	private void loadUsePersons(final String deptId){
		// A deptId of "-1" means no department, and only the noperson message is shown, without a
		// request.
		if (TextUtils.isEmpty("id") || "-1".equals(deptId)) {
			DialogUtils.showMessage(this, getString(R.string.noperson));
		} else {
			Map<String, String> map = new HashMap<>();
			map.put("deptid", "" + deptId);
			HttpRequestTask task = new HttpRequestTask(context, personProgress);
			task.setMode(1);
			task.setCallback(new HttpRequestTask.ResultCallback() {
				@Override
				public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
					Log.e("ApplyCar", "Use car person info resultMap:" + resultMap);
					// An empty adapter is installed first, so a failed or empty reply leaves
					// personPopup without the previous department's people.
					final List<String> names = new ArrayList<>();
					final OptionListAdapter adapter = new OptionListAdapter(ApplyCarToCityTonglingCompanyActivity.this, names);
					personPopup.setAdapter(adapter);
					String result=(String) resultMap.get("result");
					if(!result.equals("success")){
						DialogUtils.showMessage(ApplyCarToCityTonglingCompanyActivity.this, resultMap.get("message").toString());
					}else{
						Map<String,Object> tempMap=JsonUtils.jsonToMap(resultMap.get("model").toString());
						String tempJson=tempMap.get("list").toString();
						final List<SpinnerModel> taskPOJOList = JsonUtils.fromJson(tempJson, new TypeToken<List<SpinnerModel>>(){
						});
						System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
						if (taskPOJOList == null || taskPOJOList.size() == 0) {
							DialogUtils.showMessage(ApplyCarToCityTonglingCompanyActivity.this, getString(R.string.noperson));
						}else{
							for (int i = 0; i < taskPOJOList.size(); i++) {
								names.add(taskPOJOList.get(i).getRealname());
							}
							// Names are in taskPOJOList order, so the selected position indexes
							// both lists.
							adapter.setData(names, 0);
							personPopup.setAdapter(adapter);
							personPopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
								@Override
								public void onSelect(int pos) {
									if(pos >= 0 && pos <= names.size()){
										// Picking a person also replaces the phone field with that
										// person's phone, overwriting any typed number.
										String tempName = names.get(pos);
										usePersonView.setText(tempName.toString());
										usePersonName = "" + taskPOJOList.get(pos).getRealname();
										addUserId=taskPOJOList.get(pos).getId();
										phone = taskPOJOList.get(pos).getPhone();
										phoneEdit.setText(phone);
									}
								}
							});

							// The person view becomes clickable only after a successful, non-empty
							// load.
							usePersonView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									personPopup.setWidth(usePersonView.getWidth());
									personPopup.showAsDropDown(usePersonView);

								}
							});

						}

					}

				}
			});
			task.execute(ApiConstants.DEPT_PERSON_LIST_URL, map);
		}

	}

	/**
	 * 打开位置选择界面
	 */
	private void startLocationSelect(){
		Intent intent = new Intent(this, LocationSelectActivity.class);
		// Request code 9 is handled in onActivityResult, which writes the returned location into
		// the field chosen by isDownLocation.
		startActivityForResult(intent, 9);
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
	 * 销毁时注销用车日期的广播接收者
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that registerDateReceiver registered in onCreate.
		unregisterDateReceiver();
	}

	/**
	 * 进入司机选择界面
	 */
	private void selectDriver(){
		Intent intent = new Intent(ApplyCarToCityTonglingCompanyActivity.this,MySelectDriverActivity.class);
		Bundle b = new Bundle();
		// Without a centerOrganId the driver screen gets no rentorganid extra.
		if (!TextUtils.isEmpty(centerOrganId)) {
			Log.e("ApplyCar", "rent organid is not null");
			b.putString("rentorganid", centerOrganId);
		}

		String carIds = "";
		// carids is set only when exactly one car is chosen and its iszhuanche is "1". Otherwise
		// an empty string is sent.
		if (null != selectedCarModels && selectedCarModels.size() == 1) {
			String iszhuanche = selectedCarModels.get(0).getIszhuanche();
			if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
				carIds = selectedCarModels.get(0).getId();
			}
		}

		// Holds null until an order or a driver result has set selectedDriverIds.
		b.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
		b.putString("userid", userId);
		b.putString("carids", carIds);
		intent.putExtras(b);
		// Request code 1 brings the driver list and ids back to onActivityResult.
		startActivityForResult(intent, 1);
	}

	private void selectCarType(){
		// With a centerOrganId it first asks CHECK_COOPER_URL. "success" opens the pager screen,
		// "fail" offers to call the cooperation phone, and any other result does nothing. Without
		// one, it opens MySelectCarSelfActivity directly.
		if (!TextUtils.isEmpty(centerOrganId)) {
			Map<String, String> map = new HashMap<>();
			map.put("serviceOrganId", centerOrganId);
			HttpRequestTask task = new HttpRequestTask(this, null);
			task.setMode(0);
			task.setCallback(new HttpRequestTask.ResultCallback() {

				@Override
				public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
					if (resultMap != null) {
						String result = (String) resultMap.get("result");
						if ("success".equals(result)) {
							//如果有合作机构
							Intent intent1 = new Intent(ApplyCarToCityTonglingCompanyActivity.this, MySelectCarTypePagerActivity.class);
							intent1.putExtra("carSelect", 1);
							intent1.putExtra("orgId", organId);
							Bundle b1 = new Bundle();
							b1.putSerializable("selectModels", (Serializable) selectedCarModels);
							b1.putSerializable("carTypeModels", (Serializable) carTypeModels);
							b1.putString("userid", userId);
							b1.putString("organid", centerOrganId);
							b1.putString("haszhuanche", hasZhuanche);
							b1.putString("carsignid","");
							intent1.putExtras(b1);
							// Both car screens use request code 0 and return the flag, the
							// selected models and the full list.
							startActivityForResult(intent1, 0);
						} else if ("fail".equals(result)) {
							String title = DialogUtils.getResString(ApplyCarToCityTonglingCompanyActivity.this, R.string.app_name_tip);
							String message = DialogUtils.getResString(ApplyCarToCityTonglingCompanyActivity.this, R.string.alerthavecooper);
							String confirm = DialogUtils.getResString(ApplyCarToCityTonglingCompanyActivity.this, R.string.dialog_ok);
							String cancel = DialogUtils.getResString(ApplyCarToCityTonglingCompanyActivity.this, R.string.cancel);
							DialogUtils.showConfirmDialog(ApplyCarToCityTonglingCompanyActivity.this, title, new ConfirmDialog.AlertButtonListener() {
										@Override
										public void onClick(ConfirmDialog alertDialog) {
											alertDialog.dismiss();
											// The confirm button dials the number in the
											// cooperphone string. Cancel only closes the dialog.
											DialogUtils.callPhone(getString(R.string.cooperphone), ApplyCarToCityTonglingCompanyActivity.this);
										}
									}, new ConfirmDialog.AlertButtonListener(){
										@Override
										public void onClick(ConfirmDialog alertDialog) {
											alertDialog.dismiss();
										}
									}, confirm, cancel, message, 3);
						}

					}
				}
			});
			task.execute(ApiConstants.CHECK_COOPER_URL, map);
		} else {
			Intent intent2 = new Intent(this, MySelectCarSelfActivity.class);
			intent2.putExtra("carSelect", 0);
			Bundle b2 = new Bundle();
			b2.putSerializable("selectModels", (Serializable) selectedCarModels);
			b2.putSerializable("carTypeModels", (Serializable) carTypeModels);
			b2.putString("userid", userId);
			intent2.putExtras(b2);
			startActivityForResult(intent2, 0);
		}
	}
	/**
	 * 车辆类型、司机、位置和图片的选择结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1 is drivers, 0 is cars, 9 is a location, 12 is a gallery image and 11 is
		// a camera photo. The last two upload only when the result is RESULT_OK.
		if (requestCode == 1 && data != null) {
			// The old list is emptied before the returned list replaces the field.
			driverModels.clear();
			driverModels = data.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
			DriverAdapter driverAdapter = new DriverAdapter(ApplyCarToCityTonglingCompanyActivity.this, driverModels);
			driverGridView.setAdapter(driverAdapter);
		} else if (requestCode == 0 && data != null) {
			Bundle bundle = data.getExtras();
			if (null != bundle) {
				selectFlag = bundle.getString("flag");
				selectedCarModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
				carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
				// Without a centerOrganId, cars are always shown in the specific-car mode (true),
				// whatever the returned flag says.
				if (!TextUtils.isEmpty(centerOrganId)) {
					if (!TextUtils.isEmpty(selectFlag) && "1".equals(selectFlag)) {
						CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyCarToCityTonglingCompanyActivity.this, selectedCarModels, false);
						carTypeGridView.setAdapter(carTypeAdapter);
					} else {
						CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyCarToCityTonglingCompanyActivity.this, selectedCarModels, true);
						carTypeGridView.setAdapter(carTypeAdapter);
					}
				} else {
					CarTypeAdapter carTypeAdapter = new CarTypeAdapter(ApplyCarToCityTonglingCompanyActivity.this, selectedCarModels, true);
					carTypeGridView.setAdapter(carTypeAdapter);
				}
			}
		} else if (requestCode == 9 && data != null) {
			//位置
			location = data.getStringExtra("location");
			if (isDownLocation) {
				downLocationEdit.setText(location);
			} else {
				upLocationEdit.setText(location);
			}
		} else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
			if (data != null && data.getData() != null) {
				// A result with no data leaves the previous photoUri in place, and that uri is
				// what gets converted and uploaded.
				photoUri = data.getData();
			}
			File file = null;
			file = FileUtils2.uriToFile(photoUri, this);
			new UploadPicTask().execute(file.getAbsolutePath(), ApiConstants.UPLOAD_PIC_URL);
		} else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
			if (FileUtils2.hasSdcard()) {
				// The camera wrote to the fixed head_photo.jpg that takePhoto named, so the result
				// intent's data is not read.
				photoFile = new File(Environment.getExternalStorageDirectory(), "head_photo.jpg");
				new UploadPicTask().execute(photoFile.getAbsolutePath(), ApiConstants.UPLOAD_PIC_URL);
			} else {
				showTip(getString(R.string.nosdcard));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.submit:
				submit();
				break;
			case R.id.txt_usecartime:
				showDatePicker();
				break;
			case R.id.dingweilocationicon:
				// Each location button sets isDownLocation before opening a picker, so the later
				// result goes to the matching field.
				isDownLocation = false;
				startLocationSelect();
				break;
			case R.id.btn_common:
				isDownLocation = false;
				showUpLocationPopup();
				break;
			case R.id.dingweilocationicon2:
				isDownLocation = true;
				startLocationSelect();
				break;
			case R.id.btn_common_down:
				isDownLocation = true;
				showUpLocationPopup();
				break;
			case R.id.selectcartype:
				selectCarType();
				break;
			case R.id.selectdriver:
				selectDriver();
				break;
			default:
				break;
		}
	}

	/**
	 * 注册用车日期的广播接收者
	 */
	private void registerDateReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		// Dates arrive only through this broadcast action.
		intentFilter.addAction("com.zkml.careasydriverapp.dateselectaction");
		dateReceiver = new DateSelectReceiver();
		registerReceiver(dateReceiver, intentFilter);
	}

	private void unregisterDateReceiver(){
		unregisterReceiver(dateReceiver);
	}

	private class DateSelectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			// Copies the broadcast date into both startUseTime and the time view.
			if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
				startUseTime = intent.getStringExtra("date");
				useTimeView.setText(startUseTime);

			}
		}
	}

	//reason按钮的点击回调
	private class ReasonClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Only one reason button is disabled at a time. The previous one is re-enabled, and
			// the tapped one is disabled to mark it as chosen.
			TextView tv = (TextView) v;
			if (null == lastReasonView) {
				lastReasonView = tv;
			} else {
				lastReasonView.setEnabled(true);
			}
			lastReasonView = tv;
			lastReasonView.setEnabled(false);
			String reaString = tv.getText().toString();
			// The reason text is copied into the editable field, where the user can still change
			// it before submit.
			reasonEdit.setText(reaString);

		}
	}

	private String joinAttachments(List<String> strs, boolean isUrl) {
		// URLs are joined with "|". Each name gets its 1-based index and ".jpg|". Example: urls
		// ["u1","u2"] give "u1|u2", and names ["A","A"] give "A1.jpg|A2.jpg|". Empty lists give
		// "".
		String result = "";
		for (int i = 0; i < strs.size(); i++) {
			if (i != strs.size() - 1) {
				if(isUrl){
					result += strs.get(i) + "|";
				}else{
					result += strs.get(i) + (i + 1) + ".jpg|";
				}
			} else {
				if(isUrl){
					result += strs.get(i);
				}else {
					result += strs.get(i) + (i + 1) + ".jpg|";
				}
			}
		}
		return result;
	}



	/**
	 * 校验并生成订单参数
	 */
	private void submit(){
		String spanString = useCarSpanView.getText().toString().trim();
		// Every value is read fresh from the views, so edits typed after a fill or pick count.
		// phone, startUseTime and location are also written back to their fields.
		phone = phoneEdit.getText().toString().trim();
		startUseTime = useTimeView.getText().toString().trim();
		String personNum = personNumEdit.getText().toString().trim();
		String personLength = useLengthEdit.getText().toString().trim();
		location = upLocationEdit.getText().toString().trim();
		String downLocation = downLocationEdit.getText().toString().trim();
		String reason = reasonEdit.getText().toString().trim();
		String remark = remarkEdit.getText().toString().trim();
		String driverIdsStr = joinDriverIds(driverModels);
		String attachUrlStrs = joinAttachments(attachUrls, true);
		String attachNameStrs = joinAttachments(attachNames, false);
		String carType = "";
		// With a centerOrganId, cars are sent as id|count pairs. Otherwise they are sent as
		// pipe-joined ids.
		if (!TextUtils.isEmpty(centerOrganId)) {
			carType = joinCarTypeCounts(selectedCarModels);//如果有机构的，就写成这样
		} else {

			carType = joinCarTypeIds(selectedCarModels);//没有机构的写成这样
		}
		String startTime = startUseTime;
		// This local value is computed from the chosen cars and is separate from the hasZhuanche
		// field of the same name.
		boolean hasZhuanche = hasZhuancheCar(selectedCarModels);
		// Checks run in this order, and only the first failure is shown as a tip. A driver is
		// required only when a chosen car has iszhuanche "1".
		if (TextUtils.isEmpty(deptId) || TextUtils.isEmpty(deptName)) {
			showTip(getString(R.string.deptapplynotnull));
		} else if (TextUtils.isEmpty(usePersonName)) {
			showTip(getString(R.string.deptapplypersonnotnull));
		} else if (TextUtils.isEmpty(phone)) {
			showTip(getString(R.string.useapplyphonenotnull));
		} else if (TextUtils.isEmpty(startTime)) {
			showTip(getString(R.string.usecartimenotnull));
		} else if (TextUtils.isEmpty(personNum)) {
			showTip(getString(R.string.renshunotnull));
		} else if (TextUtils.isEmpty(personLength)) {
			showTip(getString(R.string.shichangnotnull));
		} else if (TextUtils.isEmpty(location)) {
			showTip(getString(R.string.uolocationnull));
		} else if (TextUtils.isEmpty(downLocation)) {
			showTip(getString(R.string.downlocationnull));
		} else if (TextUtils.isEmpty(reason)) {
			showTip(getString(R.string.reasonnull));
		} else if (TextUtils.isEmpty(carType)) {
			showTip(getString(R.string.carnull));
		} else if (hasZhuanche && TextUtils.isEmpty(driverIdsStr)) {
			showTip(getString(R.string.selectzhuanchedriver));
		} else {
			// Nothing is sent yet. The dialog shows the values, and the post happens only when its
			// submit button is pressed.
			showApplyDialog(attachNameStrs, attachUrlStrs, useCarType, spanString, deptId, deptName, addUserId, usePersonName, phone, startUseTime, personNum, personLength, dateUnit, location,
					downLocation, reason, remark, carType, driverIdsStr);

		}
	}

	private void showApplyDialog(final String mfilenameStr, final String mfileurlStr, final String vehicleRange, final String spanString, final String deptId, final String deptName, final String addUserId,
								 final String useMan, final String usePhone, final String startTime, final String personNum, final String personLength, final String dateUnit, final String location, final String downLocation,
								 final String reason, final String remark, final String carType, final String driverIds){
		// The mCurrentTab value stored under currentposition is sent as the index parameter.
		SharedPreferences currentsharedPreferences = getSharedPreferences("currentposition", Activity.MODE_PRIVATE);
		final String tab = currentsharedPreferences.getString("mCurrentTab", "");
		Log.e("ApplyTab", "mCurrentTab: " + tab);
		View view = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show, null);
		final Dialog dialog = DialogUtils.createDialog(this, view, getString(R.string.orderdetails), 1.0f, 0.5f);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.showprovice);
		TextView tv_usecarSpanString = (TextView) view.findViewById(R.id.usercarspan_dialog);
		TextView tv_useDept = (TextView) view.findViewById(R.id.userdepte_dialog);
		TextView tv_useMan = (TextView) view.findViewById(R.id.userperson_dialog);
		TextView tv_usePhone = (TextView) view.findViewById(R.id.userpersonphone_dialog);
		TextView tv_usetime = (TextView) view.findViewById(R.id.usercartime_dialog);
		TextView tv_personnum = (TextView) view.findViewById(R.id.userpersonnum_dialog);
		TextView tv_personlong = (TextView) view.findViewById(R.id.usercarlong_dialog);
		TextView tv_location = (TextView) view.findViewById(R.id.useruplocation_dialog);
		TextView tv_downlocation = (TextView) view.findViewById(R.id.userdowmlocation_dialog);
		TextView tv_reason = (TextView) view.findViewById(R.id.userreason_dialog);
		TextView tv_remark = (TextView) view.findViewById(R.id.userbeizhu_dialog);
		TextView tv_user_carType = (TextView) view.findViewById(R.id.userselectcar_dialog);
		TextView tv_user_driver = (TextView) view.findViewById(R.id.userselectdriver_dialog);
		Button btn_submit = (Button) view.findViewById(R.id.submit_dialog);
		Button btn_cancel = (Button) view.findViewById(R.id.cancel_button);
		tv_usecarSpanString.setText(spanString);
		tv_useDept.setText(deptName);
		tv_useMan.setText(useMan);
		tv_usePhone.setText(usePhone);
		tv_usetime.setText(startTime);
		tv_personnum.setText(personNum);
		tv_personlong.setText(personLength + dateUnit);
		tv_location.setText(location);
		tv_downlocation.setText(downLocation);
		tv_reason.setText(reason);
		tv_remark.setText(remark);
		if (!TextUtils.isEmpty(centerOrganId)) {
			// In type mode the cars read "name:count". Example: types A with 2 and B with 1 give
			// "A:2,B:1". Otherwise car numbers are joined with commas.
			if ("1".equals(selectFlag)) {
				String carTypeStr = "";
				if (null != selectedCarModels) {
					for (int i = 0; i < selectedCarModels.size(); i++) {
						if (i == selectedCarModels.size() - 1) {
							carTypeStr += selectedCarModels.get(i).getTypename() + ":" + selectedCarModels.get(i).getSelectedCount();
						} else {
							carTypeStr += selectedCarModels.get(i).getTypename() + ":" + selectedCarModels.get(i).getSelectedCount() + ",";
						}
					}
				}
				tv_user_carType.setText(carTypeStr);
			} else {
				String carNo = "";
				if (null != selectedCarModels) {
					for (int i = 0; i < selectedCarModels.size(); i++) {
						if (i == selectedCarModels.size() - 1) {
							carNo += selectedCarModels.get(i).getCarno();
						} else {
							carNo += selectedCarModels.get(i).getCarno() + ",";
						}
					}
				}
				tv_user_carType.setText(carNo);
			}
		} else {
			String carNo = "";
			if (null != selectedCarModels) {
				for (int i = 0; i < selectedCarModels.size(); i++) {
					if (i == selectedCarModels.size() - 1) {
						carNo += selectedCarModels.get(i).getCarno();
					} else {
						carNo += selectedCarModels.get(i).getCarno() + ",";
					}
				}
			}
			tv_user_carType.setText(carNo);
		}
		String drivername = "";
		// Driver names are joined with commas, and an empty list shows an empty line.
		if (null != driverModels) {
			for (int i = 0; i < driverModels.size(); i++) {
				if (i == driverModels.size() - 1) {
					drivername += driverModels.get(i).getName();
				} else {
					drivername += driverModels.get(i).getName() + ",";
				}
			}
		}
		tv_user_driver.setText(drivername);
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request, so a second tap cannot post twice from
				// this dialog.
				dialog.dismiss();
				Map<String, String> applycarSubmitmap = new HashMap<String, String>();

				// An empty sn creates a new order (appCreateView). A set sn edits that order
				// (appEditView).
				if (TextUtils.isEmpty(sn)) {
					applycarSubmitmap.put("sn", "");
					applycarSubmitmap.put("viewType", "appCreateView");
				} else {
					applycarSubmitmap.put("sn", sn);
					applycarSubmitmap.put("viewType", "appEditView");
				}

				// Example: length "3" with the unit picked from the drop-down sends "3" followed
				// by that lower-cased unit.
				applycarSubmitmap.put("days", personLength + dateUnit);
				applycarSubmitmap.put("organid", centerOrganId);
				applycarSubmitmap.put("renshu", personNum);
				applycarSubmitmap.put("startusetime", startTime);
				applycarSubmitmap.put("upplace", location);
				applycarSubmitmap.put("downplace", downLocation);
				applycarSubmitmap.put("reason", reason);
				applycarSubmitmap.put("flag", selectFlag);
				applycarSubmitmap.put("selectcartype", carType);
				applycarSubmitmap.put("selectdriver", driverIds);
				applycarSubmitmap.put("usepersonphone", usePhone);
				applycarSubmitmap.put("useperson", useMan);
				applycarSubmitmap.put("user", addUserId);
				applycarSubmitmap.put("beizu", remark);
				applycarSubmitmap.put("index", tab);
				applycarSubmitmap.put("vehicleRange", vehicleRange);
				applycarSubmitmap.put("mfilename_str", mfilenameStr);
				applycarSubmitmap.put("mfileurl_str", mfileurlStr);
				//用车人对象
				applycarSubmitmap.put("ycrJson", CommonUtils.toJson(useCarPersons));

				HttpRequestTask task = new HttpRequestTask(ApplyCarToCityTonglingCompanyActivity.this, null);
				task.setMode(0);
				task.setCallback(new HttpRequestTask.ResultCallback() {
					@Override
					public void onResult(Map<String, Object> resultMap, Map<String, String> headers) {
						if (resultMap != null) {
							String result = (String) resultMap.get("result");
							String message = (String) resultMap.get("message");
							// On "success" the server message is toasted and the screen closes.
							// "fail" shows the message, and any other result leaves the screen as
							// it is.
							if ("success".equals(result)) {
								Toast.makeText(ApplyCarToCityTonglingCompanyActivity.this, message, Toast.LENGTH_SHORT).show();
								ApplyCarToCityTonglingCompanyActivity.this.finish();
							} else if ("fail".equals(result)) {
								DialogUtils.showMessage(ApplyCarToCityTonglingCompanyActivity.this, message);
							}


						}

					}
				});
				task.execute(ApiConstants.APPLY_CAR_SUBMIT_URL, applycarSubmitmap);
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	private String joinDriverIds(List<DriverModel> drivers){
		// Joins driver ids with "|". Example: ids 7 and 9 give "7|9". A null or empty list gives
		// "", which submit treats as no driver.
		String ids = "";
		if (null == drivers || drivers.size() == 0) {
			return ids;
		}
		for (int i = 0; i < drivers.size(); i++) {
			if (i == drivers.size() - 1) {
				ids += drivers.get(i).getId();
			} else {
				ids += drivers.get(i).getId() + "|";
			}
		}
		return ids;
	}

	private String joinCarTypeIds(List<CarTypeModel> carTypeModels){
		// Used when there is no centerOrganId. Example: ids 3 and 5 give "3|5", and a null or
		// empty list gives "", which submit rejects.
		String ids = "";
		if (null == carTypeModels || carTypeModels.size() == 0) {
			return ids;
		}
		for (int i = 0; i < carTypeModels.size(); i++) {
			if (i == carTypeModels.size() - 1) {
				ids += carTypeModels.get(i).getId();
			} else {
				ids += carTypeModels.get(i).getId() + "|";
			}
		}
		return ids;
	}

	private String joinCarTypeCounts(List<CarTypeModel> carTypeModels){
		// Used when a centerOrganId is set. Example: id 3 with count 2 and id 5 with count 1 give
		// "3|2,5|1".
		String counts = "";
		if (null == carTypeModels || carTypeModels.size() == 0) {
			return counts;
		}
		for (int i = 0; i < carTypeModels.size(); i++) {
			if (i == carTypeModels.size() - 1) {
				counts += carTypeModels.get(i).getId() + "|" + carTypeModels.get(i).getSelectedCount();
			} else {
				counts += carTypeModels.get(i).getId() + "|" + carTypeModels.get(i).getSelectedCount() + ",";
			}
		}
		return counts;
	}


	private boolean hasZhuancheCar(List<CarTypeModel> carTypeModels){
		// True as soon as any chosen car has iszhuanche "1". A null or empty list is false.
		if (null == carTypeModels || carTypeModels.size() == 0) {
			return false;
		}
		for (CarTypeModel model : carTypeModels) {
			if ("1".equals(model.getIszhuanche())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 计算已经添加的图片张数
	 */
	private int countPicked(List<TroubleBean> pics){
		// Counts flagged entries only, so the unflagged add button is left out.
		int count = 0;
		for (TroubleBean b : pics) {
			count = b.isFlag()?count+1:count;
		}
		return count;
	}

	/**
	 * 展示拍照或者相册选择的对话框
	 */
	private void showPhotoChooser(){
		String messageText = DialogUtils.getResString(this, R.string.upload_pic2);
		String cancelText = DialogUtils.getResString(this, R.string.cancel);
		// The first listener starts the camera and the second opens the gallery, each closing the
		// dialog afterwards.
		DialogUtils.showChoiceDialog(this, messageText, null, new ConfirmDialog.AlertButtonListener() {
			@Override
			public void onClick(ConfirmDialog alertDialog) {
				takePhoto();
				alertDialog.dismiss();
			}
		}, new ConfirmDialog.AlertButtonListener(){
			@Override
			public void onClick(ConfirmDialog alertDialog) {
				pickPhotoFromGallery();
				alertDialog.dismiss();
			}
		}, cancelText, "", 5);
	}

	/**
	 * 从相册选择
	 */
	private void pickPhotoFromGallery(){
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 12 returns the picked image's uri to onActivityResult.
		startActivityForResult(intent, 12);
	}

	/**
	 * 拍照
	 */
	private void takePhoto(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//判断是否有SDCARD
		if (FileUtils2.hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head_photo.jpg")));
		}
		startActivityForResult(intent, 11);
	}

	/**
	 * 将List的数据转换为数组
	 */
	private String[] toStringArray(List<String> s){
		// Returns null for a null or empty list, otherwise an array in list order.
		String result[] = null;
		if (null != s && s.size() != 0) {
			result = new String[s.size()];
			for (int i = 0; i < s.size(); i++) {
				result[i] = s.get(i);
			}
		}
		return result;
	}

	/**
	 * Its click handlers edit the outer picList, attachUrls and attachNames directly, so
	 * troublePics must be that same picList for the positions to agree.
	 */
	public class TroublePicAdapter extends BaseAdapter {
		private List<TroubleBean> troublePics;
		private Context context;
		private boolean readOnly = false;

		public TroublePicAdapter(List<TroubleBean> troublePics, Context context, boolean isReadOnly) {
			this.troublePics = troublePics;
			this.context = context;
			this.readOnly = isReadOnly;
		}

		@Override
		public int getCount(){
			return null != this.troublePics ? this.troublePics.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null != this.troublePics ? this.troublePics.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, since nothing here looks items up by id.
			return 0;
		}

		@Override
		    public View getView(final int position, View convertView, ViewGroup parent) {
			final TroubleBean bean = this.troublePics.get(position);
			// A fresh item view is inflated on every call and convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.car_easy_usecar_check_adapter_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.pic_item);
			ImageView deleteImageView = (ImageView) view.findViewById(R.id.delete);
			final boolean flag = bean.isFlag();
			Log.d("PicAdapter", "flag: "+ flag);
			// The readOnly branch shows stored bitmaps without any click handling. This screen
			// builds the adapter with readOnly false.
			if(!readOnly){
				if (flag) {
					// attachUrls.get(position) only lines up because flagged entries sit at the
					// same indexes as attachUrls. The url is loaded as stored.
					Glide.with(ApplyCarToCityTonglingCompanyActivity.this).load(attachUrls.get(position))
							.placeholder(R.mipmap.car_easy_add_loading_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.IMMEDIATE).into(imageView);
					deleteImageView.setVisibility(View.VISIBLE);
				} else {
					imageView.setImageResource(R.mipmap.car_easy_add_parcar_icon);
					deleteImageView.setVisibility(View.GONE);
				}
				deleteImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(flag){
							// Example: [u1, u2, u3, u4] with no add button. Deleting u2 leaves
							// three images, so the add button is appended again at the end. With
							// fewer than four items the add button is already present and is kept.
							if (picList.size() == 4) {
								picList.remove(position);
								attachUrls.remove(position);
								attachNames.remove(position);
								if (countPicked(picList) == 3) {
									picList.add(picList.size(),
											new TroubleBean(false, BitmapFactory.decodeResource(getResources(),
													R.mipmap.car_easy_add_parcar_icon)));
								}
							} else if (picList.size() < 4) {
								picList.remove(position);
								attachUrls.remove(position);
								attachNames.remove(position);
							}
							notifyDataSetChanged();
						}
					}
				});

				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!flag){
							showPhotoChooser();
						}else{
							int[] location = new int[2];
							// On KitKat and later the status bar height from the visible frame's
							// top is added to the y position passed to the gallery.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){// Android4.4及以上
								Rect frame = new Rect();
								((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
								int statusBarHeight = frame.top;//获取状态栏高度
								v.getLocationOnScreen(location);
								location[1] = statusBarHeight + location[1];
							} else{
								v.getLocationOnScreen(location);
							}

							v.invalidate();
							int width = v.getWidth();
							int height = v.getHeight();
							Intent photoIntent = new Intent(context, GalleryActivity.class);
							Bundle b = new Bundle();
							// Every uploaded URL is passed in order together with the tapped
							// position, which equals that image's index in attachUrls.
							b.putStringArray("PHOTO_SOURCE_ID", ApplyCarToCityTonglingCompanyActivity.this.toStringArray(attachUrls));
							photoIntent.putExtras(b);
							photoIntent.putExtra("PHOTO_SELECT_POSITION", position);
							photoIntent.putExtra("PHOTO_SELECT_X_TAG", location[0]);
							photoIntent.putExtra("PHOTO_SELECT_Y_TAG", location[1]);
							photoIntent.putExtra("PHOTO_SELECT_W_TAG", width);
							photoIntent.putExtra("PHOTO_SELECT_H_TAG", height);
							context.startActivity(photoIntent);
							((Activity)context).overridePendingTransition(0, 0);
						}
					}
				});
			}else{
				imageView.setImageBitmap(troublePics.get(position).getBitmap());
				deleteImageView.setVisibility(View.GONE);
			}
			return view;
		    }
	}



	/**
	 * 上传图片
	 */
	private class UploadPicTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute(){
			// Shows a loading dialog that onUploadResult dismisses.
			DialogUtils.showLoading(ApplyCarToCityTonglingCompanyActivity.this, getString(R.string.loadingnow));
		}

		@Override
		protected String doInBackground(String... fileNames) {
			// Runs off the main thread. fileNames[0] is the local path and fileNames[1] is the
			// upload URL.
			return uploadFile(fileNames);
		}

		@Override
		protected void onPostExecute(String res) {
			onUploadResult(res);
		}

		/**
		 * 上传图片
		 *
		 * @param fileNames 需要上传的图片路径和上传地址
		 * @return 上传结果
		 */
		protected String uploadFile(String... fileNames) {
			String result = FileUtils2.uploadFile(fileNames[0], fileNames[1]);
			return result;

		}

		/**
		 * 图片上传结果处理
		 *
		 * @param res 返回结果
		 */
		protected void onUploadResult(String res) {
			// The loading dialog is dismissed before parsing, so it closes even when parsing
			// fails. A JSONException is logged and shows the failure tip.
			DialogUtils.dismissLoading();
			if (res != null) {
				try {
					JSONObject jsonObject = new JSONObject(res);
					uploadedUrl = jsonObject.getString("result");
					// The JSON field result holds the uploaded URL. An empty value or
					// "sessionfail" counts as a failed upload, and nothing is added.
					if (!TextUtils.isEmpty(uploadedUrl) && !"sessionfail".equals(uploadedUrl)) {
						attachNames.add(getString(R.string.attach_picture));
						attachUrls.add(uploadedUrl);
						// Inserted before the add button. Example: [u1, u2, add] becomes [u1, u2,
						// u3, add]. With four items, [u1, u2, u3, add] becomes five and remove(4)
						// drops the add button, leaving four images.
						if (picList.size() < 4) {
							picList.add(picList.size() - 1, new TroubleBean(true, uploadedUrl));
						} else if (picList.size() == 4) {
							picList.add(picList.size() - 1, new TroubleBean(true, uploadedUrl));
							picList.remove(4);
						}
						picAdapter.notifyDataSetChanged();
						showTip(getString(R.string.shangchuansuccess));
					} else {
						showTip(getString(R.string.shangchuanfail));
					}

				} catch (JSONException e) {

					e.printStackTrace();
					showTip(getString(R.string.shangchuanfail));
				}
			} else {
				showTip(getString(R.string.shangchuanfail));
			}
		}
	}
}
