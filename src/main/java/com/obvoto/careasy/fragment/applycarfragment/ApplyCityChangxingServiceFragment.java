/*
 * Builds and submits a vehicle-use request form. It first fills defaults from the "user_info_car"
 * preferences and string-array resources, then loads the department list and that department's
 * persons from the server. Cars and drivers are picked in other activities whose results come back
 * through onActivityResult; photos are uploaded by an AsyncTask, and a shared popup serves common
 * addresses and reasons. Pickers and callbacks write shared String fields such as deptId,
 * personId, phone and useCarType. submitApply reads those fields together with the EditTexts,
 * validates them and builds pipe-joined id strings. A confirmation dialog then posts everything
 * and, on success, saves the form back to preferences.
 */
package com.obvoto.careasy.fragment.applycarfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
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
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.CarEasyApplication;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.GalleryActivity;
import com.obvoto.careasy.activity.LocationSelectActivity;
import com.obvoto.careasy.activity.applycar.ApplyCarMainActivity;
import com.obvoto.careasy.activity.applycar.MySelectCarSelfActivity;
import com.obvoto.careasy.activity.applycar.MySelectCarTypePagerActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.activity.applycar.userperson.UserPersonPicker;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.applycar.DriverAdapter;
import com.obvoto.careasy.adapter.applycar.UpLocationAdapter;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.SpinnerModel;
import com.obvoto.careasy.bean.TroubleBean;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.bean.UseCarPersonBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.CommonUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.FileUtils2;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.DatePickerPopup;
import com.obvoto.careasy.view.DropDownPopup;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.alertdialog.ConfirmDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请用车 长兴服务公司
 *
 */
public class ApplyCityChangxingServiceFragment extends BaseFragment implements OnClickListener{
	/**
	 * Inflated layout; setupUsePersonSelector binds the person picker to it, so it must be set
	 * before that call.
	 */
	private View rootView;
	private ProgressBar deptProgress, personProgress, locationProgress;
	/**
	 * Display views for the pickers; submitApply reads their visible text rather than the matching
	 * String fields for level, scope and time.
	 */
	private TextView taskLevelView, useCarSpanView, deptView, personView, useCarTimeView, dateUnitView, pinCarView; // 任务级别,使用车辆范围,申请人部门，申请人，用车时间，单位时间，是否拼车
	private EditText phoneEdit, personNumEdit, useCarLengthEdit, upLocationEdit, reasonEdit; // 联系电话, 乘车人数量，用车时长，上车位置，原因(用户自定义)
	private ContainsEmojiEditText remarkEdit; // 备注
	private Button commonLocationButton, submitButton, downCommonLocationButton, reasonButton; // 选择常用地址， 提交
	/**
	 * Form state written by the pickers and server callbacks and read by submitApply,
	 * showConfirmDialog and saveApplyInfo; personId is "-1" and realName empty when nobody is
	 * selected.
	 */
	private String taskLevel, useCarType, deptId, deptName,personId, realName, phone, useCarTime, dateUnit, upLocation, pinCarName, pinCarId; // 任务等级，使用车辆范围，部门id，部门名称，人员id，人员名称，联系电话，用车时间，单位，上车位置，拼车名称，拼车id
	private ListView upLocationListView; // 上车位置Listview
	private ProgressBar refreshProgress; // 加载专车信息的进度条
	private LinearLayout loadingLayout;
	
	/**
	 * Besides choosing the popup list, a value of 0 or 1 also decides which EditText receives the
	 * address returned from LocationSelectActivity.
	 */
	private int locationMode = 0; // 0:上车位置popup 1下车位置popup 2申请理由popup
	private EditText downLocationEdit; // 下车位置
	private View popupView;// 上下车位置常用地址window布局
	private PopupWindow popupWindow;// 上下车位置常用窗口
	
	/**
	 * Holds the raw "result" string of the flag request; it is passed unchanged to the car type
	 * picker as "haszhuanche".
	 */
	private String hasZhuanChe; // 是否有专车
	private DatePickerPopup datePopup;// 日期选择器
	/**
	 * Registered against the activity in onCreateView and unregistered in onDestroy.
	 */
	private DateSelectReceiver dateReceiver;// 广播接收者
	
	/**
	 * Stays null until the first driver result arrives; it is handed back to the driver picker so
	 * earlier choices stay marked.
	 */
	private List<String> selectedDriverIds; // 已经选择的驾驶员
	
	private NoScrollGridView driverGridView, carTypeGridView; // 驾驶员和车辆类型的GridView
	private RelativeLayout selectCarTypeLayout, selectDriverLayout; // 选择车辆类型和驾驶员
	/**
	 * Replaced, not refilled, by each driver result; joinDriverIds and the confirm dialog read
	 * whatever list it points to at submit time.
	 */
	private List<DriverModel> drivers = new ArrayList<DriverModel>(); // 已经选择的驾驶员
	private List<CarTypeModel> selectedCarTypes; // 已经选择的车辆类型
	private List<CarTypeModel> carTypeModels; // 车辆类型
	/**
	 * applyFlag starts as "1" and is overwritten by the "flag" extra from the car picker; it
	 * steers the driver carids rule, the car adapter mode and the dialog text, and it is sent as
	 * "flag".
	 */
	private String userId,  applyFlag = "1"; // 用户id, 车辆选择返回的flag
	
	private String[] taskTypeOptions, useCarOptions, dateUnitOptions, pinCarOptions; // 任务级别，使用车辆范围, 单位, 是否拼车
	private String [] reasonOptions; // 用车理由
	
	/**
	 * Cached after the first non-empty server load, so later openings of the address popup reuse
	 * it without another request.
	 */
	private List<UpLocationModel> upLocations = new ArrayList<UpLocationModel>(); // 上车位置
	/**
	 * Rebuilt from a resource array each time the reason popup opens; list positions map straight
	 * to popup rows.
	 */
	private List<UpLocationModel> commonReasons = new ArrayList<UpLocationModel>(); // 常用申请理由列表
	
	private LinearLayout tipLayout, locationIconLayout, reasonContainer, downLocationIconLayout;
	private HorizontalScrollView reasonScrollView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams = null;
	
	/**
	 * Set by setUserVisibleHint; DateSelectReceiver only writes the chosen date into the view
	 * while this is true.
	 */
	private boolean visibleToUser = false; // 控件View对用户是否可见
	private TextView selectedReasonView; // 当前选择的理由按钮
	private String currentUserId, realName2, currentPhone; // 当前登录用户id，用户姓名，用户手机号
	
	DropDownPopup personPopup; // 部门申请人
	
	/**
	 * Both start as "0" and are replaced by the department response before setDateRange configures
	 * the date picker.
	 */
	private String dayRestrict = "0", timeLimit = "0"; // 公车预约规则时间和配置时限
	private String serverDeptId, serverDeptName; // 服务器返回的部门id和部门名称
	private String  centerOrganId, organId; // 中心机构id，机构id
	private GridView pictureGridView; // 图片列表
	/**
	 * pictureUrls and pictureNames grow and shrink in step with the uploaded items at the front of
	 * pictureItems, so one position indexes all three lists.
	 */
	private List<String> pictureUrls = new ArrayList<String>(); // 图片的地址
	private List<String> pictureNames = new ArrayList<String>(); // 图片的名称
	/**
	 * Always ends with an unflagged placeholder tile while fewer than four photos are uploaded;
	 * flagged items are uploaded photos.
	 */
	private List<TroubleBean> pictureItems = new ArrayList<TroubleBean>(); // 图片的真实对象
	private PhotoGridAdapter photoAdapter; // 图片的适配器
	private File photoFile; // 照片文件
	private Uri photoUri; // 图片的uri
	private String uploadedPath; // 上传图片后服务器返回的路径
	private TextView usePersonNameView; // 用车人姓名
	/**
	 * Replaced wholesale by the person picker callback and serialised to JSON as "ycrJson" on
	 * submit.
	 */
	private List<UseCarPersonBean> usePersons = new ArrayList<>(); // 用车人
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without attaching; findViews must run before any step below
		// because they all touch the bound views.
		rootView = inflater.inflate(R.layout.car_easy_driver_changxing_service, container, false);
		findViews(rootView);
		
		// 加载默认用车理由和任务级别，以及使用范围列表
		loadOptionsAndUser();
		
		// 设置原因按钮
		addReasonButtons();
		
		// 设置任务级别和使用范围弹窗
		setupTaskTypePicker();
		setupUseCarTypePicker();
		
		// 设置部门申请人
		loadDepts();
		
		// 注册日期选择器广播
		registerDateReceiver();
		// 设置单位默认值
        setupDateUnitPicker();
        
        // 设置申请地址
        setupLocationPopup();
        
        // 设置拼车默认值
        setupPinCarPicker();
        
        // 设置专车信息
        loadZhuanCheFlag();
        
        // 设置图片
        initPhotoGrid();
        
        setupUsePersonSelector();
		return rootView;
	}
	
	/**
	 * 寻找并绑定视图
	 * @param rootView2
	 */
	private void findViews(View rootView2) {
		// 任务级别
		taskLevelView = (TextView) rootView2.findViewById(R.id.tasklevel_value);
		// 使用车辆范围
		useCarSpanView = (TextView) rootView2.findViewById(R.id.usecarspan);
		// 申请部门
		deptView = (TextView) rootView2.findViewById(R.id.usepersondept);
		// 申请人
		personView = (TextView) rootView2.findViewById(R.id.useperson);
		// 用车时间
		useCarTimeView = (TextView) rootView2.findViewById(R.id.txt_usecartime);
		// 单位时间
		dateUnitView = (TextView) rootView2.findViewById(R.id.danwei_time_value);
		// 是否拼车
		pinCarView = (TextView) rootView2.findViewById(R.id.pinchecarspan);
		// 刷新进度条
		refreshProgress = (ProgressBar) rootView2.findViewById(R.id.viewrefresh);
		// 加载进度条
		deptProgress = (ProgressBar) rootView2.findViewById(R.id.progreeedept);
		personProgress = (ProgressBar) rootView2.findViewById(R.id.progreeeperson);
		locationProgress = (ProgressBar) rootView2.findViewById(R.id.progreeelocation);
		
		// 联系电话
		phoneEdit = (EditText) rootView2.findViewById(R.id.txt_phone);
		// 乘车人数
		personNumEdit = (EditText) rootView2.findViewById(R.id.txt_personnum);
		// 用车时长
		useCarLengthEdit = (EditText) rootView2.findViewById(R.id.txt_usecarlong);
		// Caps the duration input at 10 characters.
		CommonUtils.setMaxLength(useCarLengthEdit, 10);
		// 上车位置
		upLocationEdit = (EditText) rootView2.findViewById(R.id.up_location);
		// 用车原因
		reasonEdit = (EditText) rootView2.findViewById(R.id.ed_reason);
		// 备注
		remarkEdit = (ContainsEmojiEditText) rootView2.findViewById(R.id.ed_beizhu);

		// 常用地址按钮
		commonLocationButton = (Button) rootView2.findViewById(R.id.btn_common);
		// 提交按钮
		submitButton = (Button) rootView2.findViewById(R.id.submit);
		// 申请原因按钮
		reasonButton = (Button) rootView2.findViewById(R.id.btn_common_reason);
		
		// 下车位置
		downLocationEdit = (EditText) rootView2.findViewById(R.id.down_location);
		reasonScrollView = (HorizontalScrollView) rootView2.findViewById(R.id.hs_user_car_reason);
		reasonContainer = (LinearLayout) rootView2.findViewById(R.id.ll_user_car_reason);
		locationIconLayout = (LinearLayout) rootView2.findViewById(R.id.dingweilocationicon);
		selectCarTypeLayout = (RelativeLayout) rootView2.findViewById(R.id.selectcartype);
		selectDriverLayout = (RelativeLayout) rootView2.findViewById(R.id.selectdriver);
		carTypeGridView = (NoScrollGridView) rootView2.findViewById(R.id.carTypegridView);
		driverGridView = (NoScrollGridView) rootView2.findViewById(R.id.drivergridView);
		downLocationIconLayout = (LinearLayout) rootView2.findViewById(R.id.dingweilocationicon_down);
		downLocationIconLayout.setOnClickListener(this);
		
		// 初始化日期选择器
		datePopup = new DatePickerPopup(getActivity());
		// A single popup is shared by every loadPersons call, which resets its adapter and
		// listener each time.
		personPopup = new DropDownPopup(getActivity());
		// 绑定事件
		useCarTimeView.setOnClickListener(this);
		locationIconLayout.setOnClickListener(this);
		commonLocationButton.setOnClickListener(this);
		selectCarTypeLayout.setOnClickListener(this);
		selectDriverLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		downCommonLocationButton = (Button) rootView2.findViewById(R.id.btn_common_down);
		downCommonLocationButton.setOnClickListener(this);
		reasonButton.setOnClickListener(this);
		pictureGridView = (GridView) rootView2.findViewById(R.id.picgridview);
		usePersonNameView = (TextView) rootView2.findViewById(R.id.usepersonName);
	}
	
	/**
	 * 初始化和设置图片列表，上传图片
	 */
	private void initPhotoGrid(){
		// The adapter shares the pictureItems list itself, so adds and removes on that list show
		// after notifyDataSetChanged.
		photoAdapter = new PhotoGridAdapter(pictureItems, getActivity(), false);
		pictureGridView.setAdapter(photoAdapter);
	}
	
	/**
	 * 加载任务级别、用车范围等选项列表和当前用户信息，默认理由按钮
	 */
	private void loadOptionsAndUser() {
		Resources res = getResources();
		// 加载任务级别和用车范围
		taskTypeOptions = res.getStringArray(R.array.tasktype_list_apply);
		useCarOptions = res.getStringArray(R.array.usecar_list);
		dateUnitOptions = res.getStringArray(R.array.datedanwei);
		// The option arrays come from string-array resources; each picker below copies one into
		// its own list.
		dateUnitOptions = res.getStringArray(R.array.datedanwei);
		pinCarOptions = res.getStringArray(R.array.pincar_list_name);
		
		// 加载默认值
		SharedPreferences userInfor = DialogUtils.getPreferences(getActivity(), "user_info_car");
		// Missing preference keys default to empty strings, so phone, userId and both organ ids
		// may be blank from here on.
		phone = userInfor.getString("phone", "");
		userId = userInfor.getString("id", "");
		centerOrganId = userInfor.getString("centerOrganid", "");
		organId = userInfor.getString("organid", "");
		String orgnano = userInfor.getString("orgnano", "");
		
		// 加载默认用车理由和默认联系电话
		if(CommonUtils.isSameOrgan(centerOrganId, orgnano)){
			reasonOptions = res.getStringArray(R.array.user_car_reasons_shengzhi);
			CarEasyApplication.isXuanchengMode = false;
		}else{
			reasonOptions = res.getStringArray(R.array.user_car_reasons_xuancheng);
			CarEasyApplication.isXuanchengMode = true;
		}
		realName2 = userInfor.getString("realname", "");
		// The logged-in user's id, name and phone are kept apart so loadPersons can restore them
		// whenever the user belongs to a loaded department.
		currentUserId = userId;
		currentPhone = phone;
		phoneEdit.setText(phone);
		// 初始化司机和车辆
		carTypeModels = new ArrayList<CarTypeModel>();
		selectedCarTypes = new ArrayList<CarTypeModel>();
		// Seeds the grid with one unflagged placeholder tile; tapping it opens the photo source
		// dialog.
		pictureItems.add(new TroubleBean(false,  BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon))); // 添加一张默认的
	}
	
	
	/**
	 * 从配置获取用车时间信息，初始化时间选择器
	 */
	private void setDateRange(String useCarScope, String datetype){
		// A scope of "2" forces fixed date mode; otherwise datetype must be an integer string
		// because Integer.parseInt throws on anything else; with both empty, the picker keeps its
		// current mode.
		if(!TextUtils.isEmpty(useCarScope) && "2".equals(useCarScope)){
			datePopup.mode = ApiConstants.DATE_MODE_FIXED;
		}else if(!TextUtils.isEmpty(datetype)){
			datePopup.mode = Integer.parseInt(datetype);
		}
	}
	
	// 动态生成理由
	private void addReasonButtons(){
		// Each button is tagged with its index as a string, and all share the same click handling.
		for(int i=0; i<reasonOptions.length; i++){
			View view = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
			TextView button = (TextView) view.findViewById(R.id.tv);
			button.setText(reasonOptions[i]);
			button.setTag("" + i);
			button.setOnClickListener(new ReasonClickListener());
			reasonContainer.addView(view);
		}
	}
	
	/**
	 * Marks the chosen reason button by disabling it and copies its label into reasonEdit; typing
	 * in reasonEdit afterwards does not re-enable the button.
	 */
	private class ReasonClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			TextView view = (TextView) v;
			
			// On the first click there is no earlier button to re-enable; on later clicks the
			// previous button is re-enabled before the new one is disabled. For example, tapping
			// reason 0 and then reason 2 leaves only reason 2 disabled.
			if(selectedReasonView == null){
				selectedReasonView = view;
			}else{
				selectedReasonView.setEnabled(true);
			}
			
			selectedReasonView = view;
			selectedReasonView.setEnabled(false);
			String reasonWords = view.getText().toString();
			reasonEdit.setText(reasonWords);
		}
	}
	
	/**
	 * 设置任务级别默认值和列表值
	 */
	private void setupTaskTypePicker(){
		// 任务级别的文字列表
		final List<String> options = new ArrayList<String>();
		for(int i=0; i<taskTypeOptions.length; i++){
			options.add(taskTypeOptions[i]);
		}
		// 生成适配器
		final OptionListAdapter adapter = new OptionListAdapter(getActivity(), options);
		// Index 0 is passed to setOptions, although the visible default below is the last option.
		adapter.setOptions(options, 0);
		// 任务级别默认值
		taskLevelView.setText(taskTypeOptions[taskTypeOptions.length - 1]);
		taskLevel = taskTypeOptions[taskTypeOptions.length - 1];
		final DropDownPopup dropDown = new DropDownPopup(getActivity());
	    dropDown.setAdapter(adapter);
	    dropDown.setOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
	        @Override
	        public void onOptionSelected(int index) {
	            if(index >= 0 && index <= options.size()) {
	                String selStr = options.get(index);
	                taskLevelView.setText(selStr.toString());
	                // The lower-cased copy held here is replaced at submit time, because
	                // submitApply re-reads taskLevelView.
	                taskLevel = selStr.toLowerCase();
	            }
	        }
	    });
	    taskLevelView.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            dropDown.setWidth(taskLevelView.getWidth());
	            dropDown.showAsDropDown(taskLevelView);
	        }
	    });
	}
	
	/***
	 * 设置拼车类型默认值和弹窗列表
	 */
	private void setupPinCarPicker(){
		// 生成选择列表
		final List<String> options = new ArrayList<String>();
		for(int i=0; i<pinCarOptions.length; i++){
			options.add(pinCarOptions[i]);
		}
		// 生成适配器
		final OptionListAdapter adapter = new OptionListAdapter(getActivity(), options);
		adapter.setOptions(options, 0);
		// 设置默认值
		pinCarView.setText(pinCarOptions[0]);
		// Defaults to option 0 with id "0", matching the index-to-id rule used in the listener
		// below.
		pinCarName = pinCarOptions[0];
		pinCarId = "0";
		final DropDownPopup dropDown = new DropDownPopup(getActivity());
	    dropDown.setAdapter(adapter);
	    dropDown.setOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
	        @Override
	        public void onOptionSelected(int index) {
	            if(index >= 0 && index <= options.size()) {
	                String selStr = options.get(index);
	                pinCarView.setText(selStr.toString());
	                pinCarName = selStr.toLowerCase();
	                // The id sent as "is_pinche" is the chosen list index, e.g. picking the second
	                // option gives "1".
	                pinCarId = index + "";
	            }
	        }
	    });
	    pinCarView.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            dropDown.setWidth(pinCarView.getWidth());
	            dropDown.showAsDropDown(pinCarView);
	        }
	    });
	}
	
	/**
	 * 用车人员选择
	 */
	private void setupUsePersonSelector() {
		// Hands the current list to the picker and replaces it with the callback's list, so the
		// fragment always holds the latest selection.
		UserPersonPicker.getInstance().bind(this, rootView).setSelectedPersons(usePersons).setCallback(new UserPersonPicker.UsePersonCallback() {
			@Override
			public void onSelected(List<UseCarPersonBean> users, String names) {
				usePersons = users;
				usePersonNameView.setText(names);
			}
		});
	}

	/***
	 * 设置使用车辆范围默认值和弹窗列表
	 */
	private void setupUseCarTypePicker(){
		// 生成选择列表
		final List<String> options = new ArrayList<String>();
		for(int i=0; i<useCarOptions.length; i++){
			options.add(useCarOptions[i]);
		}
		// 生成适配器
		final OptionListAdapter adapter = new OptionListAdapter(getActivity(), options);
		adapter.setOptions(options, 0);
		// 设置默认值
		useCarSpanView.setText(useCarOptions[0]);
		// The scope code is the option index plus 2, so the default option 0 maps to "2", and
		// option 1 maps to "3".
		useCarType = "2";
		final DropDownPopup dropDown = new DropDownPopup(getActivity());
	    dropDown.setAdapter(adapter);
	    dropDown.setOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
	        @Override
	        public void onOptionSelected(int index) {
	            if(index >= 0 && index <= options.size()) {
	                String selStr = options.get(index);
	                useCarSpanView.setText(selStr.toString());
	                useCarType = (index + 2) + "";
	            }
	        }
	    });
	    useCarSpanView.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            dropDown.setWidth(useCarSpanView.getWidth());
	            dropDown.showAsDropDown(useCarSpanView);
	        }
	    });
	}
	
	/**
	 * 从服务器加载部门信息
	 */
	private void loadDepts() {
		Map<String, String> params = new HashMap<>();
		// A missing organ id is sent as an empty string so the map never holds null.
		if(TextUtils.isEmpty(centerOrganId)){
			centerOrganId = "";
		}
		params.put("organid", centerOrganId);
		HttpRequestTask task = new HttpRequestTask(getActivity(), deptProgress);
		task.setLoadingMode(1);
		task.setCallback(new HttpRequestTask.ResultCallback() {
			@Override
			public void onResult(Map<String, Object> result, Map<String, String> headers) {
			    // Skips all UI work when the fragment has been detached before the response
			    // arrives.
			    if (isAdded()) {
                    // Only the "success" branch parses "model"; any other result shows the server
                    // "message" text.
                    if (result.get("result").equals("success")) {
                    	Map<String, Object> modelMap = JsonUtils.toMap(result.get("model").toString());
                    	String jsonStr = modelMap.get("list").toString();
                    	// Reads the booking-rule values and the server's default department, then
                    	// applies the date rules at once so the picker is configured before the
                    	// user opens it.
                    	dayRestrict = modelMap.get("dayrestrict").toString();
                    	timeLimit = modelMap.get("timeLimit").toString();
                    	serverDeptId = (String) modelMap.get("deptId");
                    	serverDeptName = (String) modelMap.get("deptName");
                    	setDateRange(dayRestrict, timeLimit);
                    	// 将JSON数据转化为List
                    	final List<SpinnerModel> depts = JsonUtils.fromJson(jsonStr, new TypeToken<List<SpinnerModel>>(){});
                    	System.out.println("taskPOJOList: "+(depts == null ? 0 : depts.size()));
                    	// With no departments the user is told and no department picker is wired,
                    	// so deptView stays unclickable.
                    	if(depts==null || depts.size() ==0){
                    		DialogUtils.showMessage(getActivity(), getString(R.string.nodept));
                    		return;
                    	}
                    	
                    	final List<String> options = new ArrayList<String>();
                    	for(int i=0; i<depts.size(); i++){
                    		options.add(depts.get(i).getDeptname());
                    	}
                    	// 生成适配器
                    	final OptionListAdapter adapter = new OptionListAdapter(getActivity(), options);
                    	adapter.setOptions(options, 0);
                    	// The default department comes from the server's deptId and deptName
                    	// fields, not from the first list entry.
                    	deptId = serverDeptId;
                    	deptName = serverDeptName;
                    	deptView.setText(deptName); // 默认值
                    	// Loads persons for the default department right away; the dropdown below
                    	// repeats this on every change.
                    	loadPersons(deptId); // 设置部门，加载人员
                    	final DropDownPopup dropDown = new DropDownPopup(getActivity());
                    	dropDown.setAdapter(adapter);
                    	dropDown.setOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                    		@Override
                    		public void onOptionSelected(int index) {
                    			if(index >= 0 && index <= options.size()) {
                    				String selStr = options.get(index);
                    				deptView.setText(selStr.toString());
                    				// Clears the shown person whenever the department changes;
                    				// loadPersons then sets the real person state.
                    				personView.setText(""); // 重置已经选择的人员
                    				// Uses the same index into depts as into options, since
                    				// options was built from depts in order.
                    				deptName = depts.get(index).getDeptname() + "";
                    				deptId = depts.get(index).getId();
                    				loadPersons(deptId); // 设置部门，加载人员
                    			}
                    		}
                    	});
                    	
                    	deptView.setOnClickListener(new OnClickListener() {
                    		@Override
                    		public void onClick(View v) {
                    			dropDown.setWidth(deptView.getWidth());
                    			dropDown.showAsDropDown(deptView);
                    		}
                    	});
                    }else{
                        DialogUtils.showMessage(getActivity(), result.get("message").toString());
                    }
                }
			}
		});
		task.execute(ApiConstants.DEPT_LIST_URL, params);
	}
	
	/**
	 * 加载部门下面的人员列表
	 * @param deptId2
	 */
	private void loadPersons(String deptId2) {
    	// An empty id or "-1" means there is no department to query, so no request is made and the
    	// person state is left as it was.
    	if(TextUtils.isEmpty(deptId2) || "-1".equals(deptId2)){
    		return;
    	}
    	
    	Map<String, String> params = new HashMap<>();
    	params.put("deptid", "" + deptId2);
    	HttpRequestTask task = new HttpRequestTask(getActivity(), personProgress);
    	task.setLoadingMode(1);
    	task.setCallback(new HttpRequestTask.ResultCallback() {
    		@Override
    		public void onResult(Map<String, Object> result, Map<String, String> headers) {
    		    if (isAdded()) {
    			
    			// 生成适配器，当人员为空的时候，给默认值
    			final List<String> options = new ArrayList<String>();
    			// The empty adapter is attached before parsing so the popup shows nothing rather
    			// than the previous department's people if this list turns out empty.
    			final OptionListAdapter adapter = new OptionListAdapter(getActivity(), options);
    			personPopup.setAdapter(adapter);
    			
    				// The "result" status is not checked here; "model" is parsed directly.
    				Map<String, Object> personMap = JsonUtils.toMap(result.get("model").toString());
    				String personsStr = personMap.get("list").toString();
    				final List<SpinnerModel> persons = JsonUtils.fromJson(personsStr, new TypeToken<List<SpinnerModel>>(){});
    				System.out.println("taskPOJOList: "+(persons == null ? 0 : persons.size()));
    				if(persons != null && persons.size() != 0){
    					for(int i=0; i<persons.size(); i++){
    						options.add(persons.get(i).getRealname());
    					}
    					
    					adapter.setOptions(options, 0);
    					
    					// 当前用户属于该部门时默认选中自己
    					if(CommonUtils.containsUserId(currentUserId, persons)){
    						personView.setHint(R.string.selectusecarperson);
    						personId = currentUserId;
        	    			realName = realName2;
        	    			phone = currentPhone;
        	    			personView.setText(realName2);
        					phoneEdit.setText(phone);
    					}else{
    						personId = "-1";
    						realName = "";
    						phone = "";
    						personView.setText("");
    						personView.setHint(R.string.selectusecarperson);
    						phoneEdit.setText("");
    					}
    					
    					personPopup.setAdapter(adapter);
    					// Replaces the listener from any earlier department, so indices always
    					// refer to this response's persons list.
    					personPopup.setOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
    						@Override
    						public void onOptionSelected(int index) {
    							if(index >= 0 && index <= options.size()) {
    								String selStr = options.get(index);
    								personView.setText(selStr.toString());
    								realName = persons.get(index).getRealname() + "";
                                    personId = persons.get(index).getId();
    	                            // Choosing a person also overwrites the phone field with that
    	                            // person's stored phone.
    	                            phone = persons.get(index).getPhone();
    	                            phoneEdit.setText(phone);
    							}
    						}
    					});
    					
    					personView.setOnClickListener(new OnClickListener() {
    						@Override
    						public void onClick(View v) {
    							personPopup.setWidth(personView.getWidth());
    							personPopup.showAsDropDown(personView);
    						}
    					});
    				}else{
						// An empty department leaves personId at "-1" and realName empty, which
						// makes submitApply stop at the applicant check.
						personId = "-1";
						realName = "";
						phone = "";
						personView.setText("");
						personView.setHint(R.string.selectusecarperson);
						DialogUtils.showMessage(getActivity(), getString(R.string.noperson));
					}
    		    }
    		}
    	});
    	task.execute(ApiConstants.PERSON_LIST_URL, params);
	}

	/**
     * 设置单位默认值和列表
     */
    public void setupDateUnitPicker(){
    	// 生成单位列表
		final List<String> options = new ArrayList<String>();
		for(int i=0; i<dateUnitOptions.length; i++){
			options.add(dateUnitOptions[i]);
		}
		// 生成适配器
		final OptionListAdapter adapter = new OptionListAdapter(getActivity(), options);
		adapter.setOptions(options, 0);
		// 设置单位默认值
		dateUnitView.setText(dateUnitOptions[0]);
		// The unit string is appended to the duration both in the dialog and in the "days"
		// parameter, e.g. "3" plus the first unit.
		dateUnit = dateUnitOptions[0];
		final DropDownPopup dropDown = new DropDownPopup(getActivity());
	    dropDown.setAdapter(adapter);
	    dropDown.setOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
	        @Override
	        public void onOptionSelected(int index) {
	            if(index >= 0 && index <= options.size()) {
	                String selStr = options.get(index);
	                dateUnitView.setText(selStr.toString());
	                dateUnit = selStr.toLowerCase();
	            }
	        }
	    });
	    dateUnitView.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            dropDown.setWidth(dateUnitView.getWidth());
	            dropDown.showAsDropDown(dateUnitView);
	        }
	    });
    }
	
	// 弹出日期选择器
	private void showDatePicker() {
		// The date popup anchors to the activity view with id root, not to this fragment's layout.
		View rootView = getActivity().findViewById(R.id.root);
		datePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.e("lyyo", "isVisibleToUser： " + isVisibleToUser);
		if(isVisibleToUser){
			visibleToUser = true;
		}else{
			if(tipLayout != null){
				windowManager.removeView(tipLayout);
				tipLayout = null;
			}
			visibleToUser = false;
		}
	}
	
	/**
	 * 注册广播接收者，能获取已经选择的日期
	 */
	private void registerDateReceiver(){
		IntentFilter filter = new IntentFilter();
		// The receiver listens for this date-select action; the date arrives in the "date" extra.
		filter.addAction("com.zkml.careasydriverapp.dateselectaction");
		// Avoids a duplicate registration if this method runs again while a receiver already
		// exists.
		if(dateReceiver != null){
			unregisterDateReceiver();
		}
		dateReceiver = new DateSelectReceiver();
		getActivity().registerReceiver(dateReceiver, filter);
	}
	
	/**
	 * 移除广播接收者
	 */
	private void unregisterDateReceiver(){
		getActivity().unregisterReceiver(dateReceiver);
	}
	
	/**
	 * Every receiver registered for this action gets the broadcast, so the visibleToUser check
	 * limits the on-screen update to the visible page.
	 */
	private class DateSelectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
				// useCarTime is always overwritten, but submitApply re-reads useCarTimeView, so a
				// date received while hidden is not submitted.
				useCarTime = intent.getStringExtra("date");
				Log.e("lyyo", "flag: " + visibleToUser);
				if(visibleToUser){
					useCarTimeView.setText(useCarTime);
				}
			}
		}
	}
	
	/**
	 * 从服务器加载专车权限信息
	 */
	private void loadZhuanCheFlag(){
		Map<String, String> params = new HashMap<>();
		// Uses centerOrganId as already normalised by loadDepts when this runs after it in
		// onCreateView.
		params.put("organid", centerOrganId);
		HttpRequestTask task = new HttpRequestTask(getActivity(), refreshProgress);
		task.setLoadingMode(1);
		task.setCallback(new HttpRequestTask.ResultCallback() {
			@Override
			public void onResult(Map<String, Object> result, Map<String, String> headers) {
				// Any non-null response is accepted; its "result" value is stored whether it
				// reports success or not.
				if(result != null){
					hasZhuanChe = (String) result.get("result");
				}
			}
		});
		task.execute(ApiConstants.ZHUANCHE_FLAG_URL, params);
	}
	
	
	
	/**
	 * Request code for LocationSelectActivity; locationMode decides which address field receives
	 * the "location" extra.
	 */
	private static final int REQUEST_CODE_LOCATION = 9;
	/**
	 * 跳转到地址选择界面
	 */
	private void startLocationSelect() {
		Intent intent = new Intent(getActivity(), LocationSelectActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LOCATION);
	}
	
	/**
	 * 常用地址popup的根布局
	 */
	private RelativeLayout locationLayout;
	
	/**
	 * 设置popup内部布局
	 */
	private void setupLocationPopup() {
		popupView = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_easy_show_commonlocation, null);
		// The popup is not focusable at construction but is made focusable and outside-touchable
		// below, so a tap outside dismisses it.
		popupWindow = new PopupWindow(popupView,
				android.app.ActionBar.LayoutParams.MATCH_PARENT,
				android.app.ActionBar.LayoutParams.WRAP_CONTENT, false);
		// A half-transparent black background; PopupWindow needs a background drawable for outside
		// touches to dismiss it.
		ColorDrawable cd = new ColorDrawable(0x7F000000);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		
		// 实例化
		locationLayout = (RelativeLayout) popupView.findViewById(R.id.pop_layout);
		loadingLayout = (LinearLayout) popupView.findViewById(R.id.loadingpar);
		upLocationListView = (ListView) popupView.findViewById(R.id.uplocationlistView);
		
		locationLayout.setOnClickListener(this);
		
		// This listener replaces the one set just above; tapping the popup's root layout dismisses
		// the popup.
		locationLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		
		// 常用列表的点击
		upLocationListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Modes 0 and 1 index upLocations and fill the up or down address field; any other
				// mode indexes commonReasons and fills the reason.
				if(locationMode == 0 || locationMode == 1){
					UpLocationModel model = upLocations.get(position);
    	    		if(model != null){
    	    			if(locationMode == 0){
    	    				upLocationEdit.setText(model.getAddress());
    	    				popupWindow.dismiss();
    	    			}else if(locationMode ==1){
    	    				downLocationEdit.setText(model.getAddress());
    	    				popupWindow.dismiss();
    	    			}
    	    		}
				}else{
					UpLocationModel model = commonReasons.get(position);
    	    		if(model != null){
    	    			reasonEdit.setText(model.getAddress());
	    				popupWindow.dismiss();
    	    		}
				}
			}
		});
	}
	
	// 取消上车位置Popup
	private void dismissLocationPopup(){
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	// 显示上车位置Popup
	private void toggleLocationPopup(){
	    	// Acts as a toggle: a showing popup is closed, otherwise it is shown and filled from
	    	// the cache or the server.
	    	if(popupWindow != null && popupWindow.isShowing()){
	    		popupWindow.dismiss();
	    	}else{
	    		popupWindow.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	    		// A cached non-empty list is used directly; only an empty cache triggers the
	    		// address request.
	    		if(upLocations != null && upLocations.size() != 0){
	    			UpLocationAdapter upLocationAdapter = new UpLocationAdapter(getActivity(), upLocations);
	    			upLocationListView.setAdapter(upLocationAdapter);
	    		}else{
	    			HttpRequestTask task = new HttpRequestTask(getActivity(), loadingLayout);
	    			task.setLoadingMode(1);
	    			task.setCallback(new HttpRequestTask.ResultCallback() {
						@Override
						public void onResult(Map<String, Object> result, Map<String, String> headers) {
						    if (isAdded()) {
                                //根据返回结果，首先获取model对象进行解析
                                Map<String, Object> modelMap = JsonUtils.toMap(result.get("model").toString());
                                //从model里面取出list的json数据
                                String jsonStr = modelMap.get("list").toString();

                                //将json格式数据转换为list
                                List<UpLocationModel> locations = JsonUtils.fromJson(jsonStr, new TypeToken<List<UpLocationModel>>(){});
                                System.out.println("taskPOJOList: "+(locations == null ? 0 : locations.size()));
                                // A successful non-empty list is cached into upLocations; an empty
                                // result closes the popup and tells the user.
                                if(locations != null && locations.size() != 0){
                                    upLocations = locations;
                                    UpLocationAdapter upLocationAdapter = new UpLocationAdapter(getActivity(), upLocations);
                                    upLocationListView.setAdapter(upLocationAdapter);
                                }else{
                                    dismissLocationPopup();
                                    showMessage(getString(R.string.nouplocation));
                                }
                            }
						}
					});
	    			// The address list request sends no parameters.
	    			task.execute(ApiConstants.UP_LOCATION_URL, null);
	    		}
	    	}
	}
	// /////////////////地址的选择结束///////////////////////////////////////////////////

	/**
	 * 选择车辆类型
	 */
	private void selectCarType(){
		// With a center organ, the server is first asked whether car selection is allowed; without
		// one, the self-service car picker opens directly.
		if(!TextUtils.isEmpty(centerOrganId)){
			Map<String, String> params = new HashMap<>();
			params.put("serviceOrganId", centerOrganId);
			HttpRequestTask task = new HttpRequestTask(getActivity(), null);
			task.setLoadingMode(0);
			task.setCallback(new HttpRequestTask.ResultCallback() {
				@Override
				public void onResult(Map<String, Object> result, Map<String, String> headers) {
					if(result != null){
						String status = (String) result.get("result");
						// "success" opens the pager picker with the current selection; "fail"
						// shows an alert whose confirm button dials the phone number from
						// resources; other statuses do nothing.
						if("success".equals(status)){
							Intent intent = new Intent(getActivity(), MySelectCarTypePagerActivity.class);
							intent.putExtra("carSelect", 1);
							intent.putExtra("orgId", organId);
							
							Bundle bundle = new Bundle();
							bundle.putSerializable("selectModels", (Serializable)selectedCarTypes);
							bundle.putSerializable("carTypeModels", (Serializable)carTypeModels);
							bundle.putString("userid", userId);
							bundle.putString("organid", centerOrganId);
							bundle.putString("haszhuanche", hasZhuanChe);
							bundle.putString("carsignid", "");
							intent.putExtras(bundle);
							// Request code 0 is handled in onActivityResult, which reads "flag",
							// "selectModels" and "carTypeModels".
							startActivityForResult(intent, 0);
						}else if("fail".equals(status)){
							String title = DialogUtils.getText(getActivity(), R.string.app_name_tip);
							String message = DialogUtils.getText(getActivity(), R.string.alerthavecooper);
							String ok = DialogUtils.getText(getActivity(), R.string.dialog_ok);
							String cancle = DialogUtils.getText(getActivity(), R.string.cancel);
							DialogUtils.showAlert(getActivity(), title, new ConfirmDialog.AlertButtonListener() {
								
								@Override
								public void onClick(ConfirmDialog dialog) {
									dialog.dismiss();
									DialogUtils.callPhone(getString(R.string.cooperphone), getActivity());
								}
							}, new ConfirmDialog.AlertButtonListener() {
								
								@Override
								public void onClick(ConfirmDialog dialog) {
									dialog.dismiss();
								}
							}, ok, cancle, message, 0x3);
						}
					}
				}
			});
			task.execute(ApiConstants.CAR_TYPE_CHECK_URL, params);
		}else{
			Intent intent = new Intent(getActivity(), MySelectCarSelfActivity.class);
			intent.putExtra("carSelect", 0);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectModels", (Serializable)selectedCarTypes);
			bundle.putSerializable("carTypeModels", (Serializable)carTypeModels);
			bundle.putString("userid", userId);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	}
	
	
	/**
	 * 选择驾驶员
	 */
	private void selectDriver() {
		String carids = "";
		// A car id is sent only when applyFlag is "0" and exactly one selected car has iszhuanche
		// "1"; in all other cases carids stays empty.
		if(!TextUtils.isEmpty(applyFlag) && "0".equals(applyFlag)){
			if(selectedCarTypes != null && selectedCarTypes.size() == 1){ // 只选了一辆车时
				String iszhuanche = selectedCarTypes.get(0).getIszhuanche();
				if(!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)){ // 专车
					carids = selectedCarTypes.get(0).getId();
				}
			}
		}
		
		
		Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
		Bundle bundle = new Bundle();
		// selectedDriverIds is null before the first driver result, in which case a null list is
		// put in the bundle.
		bundle.putStringArrayList("selectIds", (ArrayList<String>)selectedDriverIds);
		bundle.putString("userid", userId);
		bundle.putString("carids", carids);
		bundle.putString("rentorganid", centerOrganId);
		intent.putExtras(bundle);
		// Request code 1 returns "listDrivers" and "selectIds".
		startActivityForResult(intent, 1);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && data != null){
			// 更新驾驶员
			drivers.clear();
			drivers = data.getParcelableArrayListExtra("listDrivers");
			selectedDriverIds = data.getStringArrayListExtra("selectIds");
			// 生成驾驶员摘要
			driverSummary = joinDriverSummary(drivers);
			DriverAdapter driverAdapter = new DriverAdapter(getActivity(), drivers);
			driverGridView.setAdapter(driverAdapter);
		}else if(requestCode == 0 && data != null){
			Bundle bundle = data.getExtras();
			if(bundle != null){
				applyFlag = bundle.getString("flag");
				selectedCarTypes = (List<CarTypeModel>) bundle.getSerializable("selectModels");
				carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
				// The car grid shows the adapter with false only when a center organ is set and
				// applyFlag is "1"; every other case uses true.
				if(!TextUtils.isEmpty(centerOrganId)){
					if(!TextUtils.isEmpty(applyFlag) && "1".equals(applyFlag)){
				    	CarTypeAdapter carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes,false);
						carTypeGridView.setAdapter(carTypeAdapter);
						carTypeSummary = joinCarTypeSummary(selectedCarTypes);
					}else{
						CarTypeAdapter carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes,true);
				    	carTypeGridView.setAdapter(carTypeAdapter);
				    	carTypeSummary = joinCarTypeSummary(selectedCarTypes);
					}
				}else{
					CarTypeAdapter carTypeAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes,true);
			    	carTypeGridView.setAdapter(carTypeAdapter);
			    	carTypeSummary = joinCarTypeSummary(selectedCarTypes);
				}
				
			}
		}else if(requestCode == REQUEST_CODE_LOCATION){
			// locationMode, set by the tapped icon before LocationSelectActivity opened, picks the
			// up or down field.
			if(data != null){
    			String location = data.getStringExtra("location");
    			if(locationMode == 1){
    				downLocationEdit.setText(location);
    			}else if(locationMode == 0){
    				upLocationEdit.setText(location);
    			}
    		}
		}else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
			if (data != null && data.getData() != null) {
				photoUri = data.getData();
			}
			// The URI is turned into a File so its absolute path can go to UploadPictureTask along
			// with the upload URL.
			File file = FileUtils2.getFileFromUri(photoUri, getActivity());
			UploadPictureTask uploadPictureTask = new UploadPictureTask();
			uploadPictureTask.execute(file.getAbsolutePath(),ApiConstants.UPLOAD_URL);
		}else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
			// Camera result: the photo was written to the fixed head_photo.jpg path passed in
			// takePhoto, so that same file is uploaded.
			if (FileUtils2.isSdCardAvailable()) {
				photoFile = new File(Environment.getExternalStorageDirectory(), "head_photo.jpg");
				UploadPictureTask uploadPictureTask = new UploadPictureTask();
				uploadPictureTask.execute(photoFile.getAbsolutePath(),ApiConstants.UPLOAD_URL);
			} else {
				showMessage(getString(R.string.nosdcard));
			}
		}
	}
	
	/**
	 * 生成驾驶员id摘要，只提取id
	 * @param model
	 * @return
	 */
	private String joinDriverIds(List<DriverModel> model){
		String summary = "";

		if(model == null || model.size() == 0){
			return summary;
		}else{
			for(int i=0; i<model.size(); i++){
				if(i == model.size() - 1){
					summary = summary + model.get(i).getId();
				}else{
					summary = summary + model.get(i).getId() + "|";
				}
			}
		}
		return summary;
	}
	
	/**
	 * 生成车辆Id和数量摘要
	 * @param model
	 * @return
	 */
	private String joinCarTypeIdsWithCount(List<CarTypeModel> model){
		String summary = "";
		
		if(model == null || model.size() == 0){
			return summary;
		}else{
			for(int i=0; i<model.size(); i++){
				if(i == model.size() - 1){
					summary = summary + model.get(i).getId() + "|" + model.get(i).getSelectedCount();
				}else{
					summary = summary + model.get(i).getId() + "|" + model.get(i).getSelectedCount() + ",";
				}
			}
		}
		return summary;
	}
	
	/**
	 * 生成车辆类型id摘要，只提取id
	 * @param model
	 * @return
	 */
	private String joinCarTypeIds(List<CarTypeModel> model){
		String summary = "";
		
		if(model == null || model.size() == 0){
			return summary;
		}else{
			for(int i=0; i<model.size(); i++){
				if(i == model.size() - 1){
					summary = summary + model.get(i).getId();
				}else{
					summary = summary + model.get(i).getId() + "|";
				}
			}
		}
		return summary;
	}
	
	/**
	 * True as soon as any selected car has iszhuanche "1"; submitApply then requires at least one
	 * driver.
	 */
	private boolean hasZhuanCheCar(List<CarTypeModel> model){
		if(model == null || model.size() == 0){
			return false;
		}else{
			for(CarTypeModel car : model){
				if("1".equals(car.getIszhuanche())){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 把图片地址转化为String
	 * @return
	 */
	private String joinPictures(List<String> path, boolean isPath){
		String result = "";
		for(int i=0; i<path.size(); i++){
			if(i == path.size()-1){
				if(isPath){
					result = result + path.get(i);
				}else{
					result = result + path.get(i)+(i+1)+".jpg|";
				}
			}else{
				if(isPath){
					result = result + path.get(i)+ "|";
				}else{
					result = result + path.get(i)+(i+1)+".jpg|";
				}
			}
		}
		return result;
	}
	
	/**
	 * 服务器数据提交
	 */
	private void submitApply(){
		// Level, scope and time are taken from the visible views, so whatever the pickers last
		// displayed is what gets sent.
		taskLevel = taskLevelView.getText().toString().trim();
		String useCarSpan = useCarSpanView.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		useCarTime = useCarTimeView.getText().toString().trim();
		String personNum = personNumEdit.getText().toString().trim();
		String useCarLength = useCarLengthEdit.getText().toString().trim();
		// upLocation is stored in the field as well, because saveApplyInfo reads the field instead
		// of re-reading the EditText.
		upLocation = upLocationEdit.getText().toString().trim();
		String downLocation = downLocationEdit.getText().toString().trim();
		String reason = reasonEdit.getText().toString().trim();
		String remark = remarkEdit.getText().toString().trim();
		String selectedDriver = joinDriverIds(drivers); // 选中驾驶员的id
		String pictureUrl = joinPictures(pictureUrls, true);
		String pictureName = joinPictures(pictureNames, false);
		
		String cartypestr;
        // The car string format depends on the center organ: "id|count" pairs when it is set, bare
        // ids otherwise.
        if (!TextUtils.isEmpty(centerOrganId)) {
        	cartypestr = joinCarTypeIdsWithCount(selectedCarTypes); // 选中车的id
		}else{
			cartypestr = joinCarTypeIds(selectedCarTypes); // 选中车的id
		}
		Log.d("lyyo", "cartypestr: " + cartypestr);
		boolean zhuanche = hasZhuanCheCar(selectedCarTypes); // 是否有专车
		
		// 使用车辆范围提示
		if(TextUtils.isEmpty(useCarType) || TextUtils.isEmpty(useCarSpan)){
			showMessage(getString(R.string.fanweiusenull));
			return;
		}
		
		// 申请部门提示
		if(TextUtils.isEmpty(deptId) || TextUtils.isEmpty(deptName)){
			showMessage(getString(R.string.deptapplynotnull));
			return;
		}
		
		// 申请人提示
		if(TextUtils.isEmpty(realName)){
			showMessage(getString(R.string.deptapplypersonnotnull));
			return;
		}
		
		// 联系电话提示
		if(TextUtils.isEmpty(phone)){
			showMessage(getString(R.string.useapplyphonenotnull));
			return;
		}
		
		// 用车时间提示
		if(TextUtils.isEmpty(useCarTime)){
			showMessage(getString(R.string.usecartimenotnull));
			return;
		}
		
		// 乘车人数提示
		if(TextUtils.isEmpty(personNum)){
			showMessage(getString(R.string.renshunotnull));
			return;
		}
		
		// 用车时长提示
		if(TextUtils.isEmpty(useCarLength)){
			showMessage(getString(R.string.shichangnotnull));
			return;
		}
		
		if(TextUtils.isEmpty(upLocation)){
			showMessage(getString(R.string.uolocationnull));
			return;
		}
		
		if(TextUtils.isEmpty(downLocation)){
			showMessage(getString(R.string.downlocationnull));
			return;
		}
		
		if(TextUtils.isEmpty(reason)){
			showMessage(getString(R.string.reasonnull));
			return;
		}
			
		if(TextUtils.isEmpty(remark)){
			showMessage(getString(R.string.beizhunull));
			return;
		}
		
		if(TextUtils.isEmpty(cartypestr)){
			showMessage(getString(R.string.carnull));
			return;
		}
		
		// Selecting any car with iszhuanche "1" makes a driver mandatory.
		if(zhuanche && TextUtils.isEmpty(selectedDriver)){
			showMessage(getString(R.string.selectzhuanchedriver));
			return;
		}
		
		// 用车时间非法
		try {
			Log.d("zkml", "date1: " + useCarTime);
			// The text must parse with the picker's own date format; a parse failure lands in the
			// catch and the form is not submitted.
			Date date = datePopup.dateFormat.parse(useCarTime);
			// 检查日期是否有效
			if (datePopup.isDateValid(date)) {
			    // The dialog is only reached when the picker accepts the parsed date.
			    showConfirmDialog(pictureName, pictureUrl, taskLevel, useCarType, useCarSpan, deptId, deptName, 
		                    personId, realName, phone, useCarTime, personNum, useCarLength, dateUnit, upLocation, downLocation,
		                    reason, remark, cartypestr, selectedDriver, pinCarName, pinCarId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void showConfirmDialog(final String pictureName, final String pictureUrl, final String taskLevel, final String useCarType, final String useCarSpan, final String deptId,
			final String deptName, final String personId, final String personName, final String userPhone,
			final String useCarTime, final String personNum, final String useCarLength, final String dateUnit,
			final String upLocation, final String downLocation, final String reason,
			final String beizhu, final String cartypestr, final String selectedDriver, final String pinCarName_tmp, final String pinCarId_tmp) {
		
		// The current tab index comes from the "currentposition" preferences and is sent as
		// "index"; it is empty if never stored.
		SharedPreferences preferences = getActivity().getSharedPreferences("currentposition", Activity.MODE_PRIVATE);
		final String mCurrentTab = preferences.getString("mCurrentTab", "");
		Log.e("lyyo", "mCurrentTab: " + mCurrentTab);
		
		View view = View.inflate(getActivity(), R.layout.car_easy_driver_apply_xuancheng_service_dialog_show, null);
		// The custom dialog is sized with factors 1.0 and 0.5 and titled with the order details
		// string.
		final Dialog dialog = DialogUtils.showCustomDialog(getActivity(), view, getString(R.string.orderdetails), 1.0f, 0.5f);
		
		TextView leveldialog = (TextView) view.findViewById(R.id.leveltask_dialog);
		LinearLayout showProvice = (LinearLayout) view.findViewById(R.id.showprovice);
		TextView useCarSpanDialog = (TextView) view.findViewById(R.id.usercarspan_dialog);
		TextView useDeptDialog = (TextView) view.findViewById(R.id.userdepte_dialog);
		TextView usePersondialog = (TextView) view.findViewById(R.id.userperson_dialog);
		TextView userPhoneDialog = (TextView) view.findViewById(R.id.userpersonphone_dialog);
		TextView useCarTimeDialog = (TextView) view.findViewById(R.id.usercartime_dialog);
		TextView personNumDialog = (TextView) view.findViewById(R.id.userpersonnum_dialog);
		TextView useCarLongDialog = (TextView) view.findViewById(R.id.usercarlong_dialog);
		TextView uplocationDialog = (TextView) view.findViewById(R.id.useruplocation_dialog);
		TextView downLocationDialog = (TextView) view.findViewById(R.id.userdowmlocation_dialog);
		TextView pincarDialog = (TextView) view.findViewById(R.id.userpinche_dialog);
		TextView reasonDialog = (TextView) view.findViewById(R.id.userreason_dialog);
		TextView beizhuDialog = (TextView) view.findViewById(R.id.userbeizhu_dialog);
		final TextView selectedCarDialog = (TextView) view.findViewById(R.id.userselectcar_dialog);
		final TextView selectedDriverDialog = (TextView) view.findViewById(R.id.userselectdriver_dialog);
		
		Button submitButton = (Button) view.findViewById(R.id.submit_dialog);
		Button cancleButton = (Button) view.findViewById(R.id.cancel_button);
		
		// 赋值
		leveldialog.setText(taskLevel);
		useCarSpanDialog.setText(useCarSpan);
		useDeptDialog.setText(deptName);
		usePersondialog.setText(personName);
		userPhoneDialog.setText(userPhone);
		useCarTimeDialog.setText(useCarTime);
		personNumDialog.setText(personNum);
		// Duration and unit are shown joined with no space, matching the "days" parameter.
		useCarLongDialog.setText(useCarLength + dateUnit);
		uplocationDialog.setText(upLocation);
		downLocationDialog.setText(downLocation);
		pincarDialog.setText(pinCarName_tmp);
		reasonDialog.setText(reason);
		beizhuDialog.setText(beizhu);
		
		// Cars are listed as "typename:count" entries only with a center organ and applyFlag "1";
		// every other case lists plate numbers separated by commas.
		if(!TextUtils.isEmpty(centerOrganId)){
			if("1".equals(applyFlag)){
				String carInfo = "";
				if(selectedCarTypes != null){
					for(int i=0; i<selectedCarTypes.size(); i++){
        				if(i == selectedCarTypes.size() - 1){
        					carInfo = carInfo + selectedCarTypes.get(i).getTypename() + ":" + selectedCarTypes.get(i).getSelectedCount();
        				}else{
        					carInfo = carInfo + selectedCarTypes.get(i).getTypename()+ ":" + selectedCarTypes.get(i).getSelectedCount() + ",";
        				}
        			}
				}
        		selectedCarDialog.setText(carInfo);
			}else{
				String carInfo = "";
				if(selectedCarTypes != null){
					for(int i=0; i<selectedCarTypes.size(); i++){
        				if(i == selectedCarTypes.size() - 1){
        					carInfo = carInfo + selectedCarTypes.get(i).getCarno();
        				}else{
        					carInfo = carInfo + selectedCarTypes.get(i).getCarno() + ",";
        				}
        			}
				}
        		selectedCarDialog.setText(carInfo);
			}
		}else{
			String carInfo = "";
			if(selectedCarTypes != null){
				for(int i=0; i<selectedCarTypes.size(); i++){
    				if(i == selectedCarTypes.size() - 1){
    					carInfo = carInfo + selectedCarTypes.get(i).getCarno();
    				}else{
    					carInfo = carInfo + selectedCarTypes.get(i).getCarno() + ",";
    				}
    			}
			}
    		selectedCarDialog.setText(carInfo);
		}
		
		// Driver names are comma-joined; an empty or null list shows an empty line.
		String driverInfo = "";
		if(drivers != null){
			for(int i=0; i<drivers.size(); i++){
				if(i == drivers.size() - 1){
					driverInfo = driverInfo + drivers.get(i).getName();
				}else{
					driverInfo = driverInfo + drivers.get(i).getName() + ",";
				}
			}
		}
		selectedDriverDialog.setText(driverInfo);
		
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts, so a failed submit leaves the form
				// in place for another try.
				dialog.dismiss();
				
				Map<String, String> params = new HashMap<>();
	    		params.put("days", useCarLength + dateUnit);
	    		params.put("renshu", personNum);
	    		params.put("startusetime", useCarTime);
	    		params.put("upplace", upLocation);
	    		params.put("downplace", downLocation);
	    		params.put("is_pinche", pinCarId_tmp);
	    		params.put("reason", reason);
	    		params.put("selectcartype", cartypestr);
	    		params.put("selectdriver", selectedDriver);
	    		params.put("usepersonphone", userPhone);
	    		params.put("useperson", personName);
	    		params.put("level", taskLevel);
	    		// The same scope code goes out as both "scope" and "vehicleRange".
	    		params.put("scope", useCarType);
	    		params.put("user", personId);
	    		params.put("beizu", beizhu);
	    		params.put("index", mCurrentTab);
	    		params.put("flag", applyFlag);
	    		// Organ id and flag are read from the fields when the button is tapped, not
	    		// captured when the dialog opened.
	    		params.put("organid", centerOrganId);	// 传入选择的机构
	    		params.put("vehicleRange", useCarType);	// 使用车辆范围
	    		params.put("mfilename_str", pictureName);	// 图片名称
	    		params.put("mfileurl_str", pictureUrl);	// 图片地址
	    		params.put("ycrJson", CommonUtils.listToJson(usePersons));	// 用车人
				params.put("viewType","appCreateView");
	    		
	    		HttpRequestTask task = new HttpRequestTask(getActivity(), null);
	    		task.setLoadingMode(0);
	    		task.setCallback(new HttpRequestTask.ResultCallback() {
					@Override
					public void onResult(Map<String, Object> result, Map<String, String> headers) {
						if(result != null){
							String status = (String) result.get("result");
							String message = (String) result.get("message");
							// On success the form is saved for reuse, the server message is shown,
							// and the main activity is finished through its static instance when
							// one exists.
							if("success".equals(status)){
								saveApplyInfo();
								
								Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
								
								if(ApplyCarMainActivity.instance != null){
									ApplyCarMainActivity.instance.finish();
								}
								
							}else if("fail".equals(status)){
								DialogUtils.showMessage(getActivity(), message);
							}
						}
					}
				});
	    		task.execute(ApiConstants.SUBMIT_APPLY_URL, params);
			}
		});
		
		cancleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void showReasonPopup(){
		// Shares the address popup, so opening reasons while addresses are showing only closes it.
		if(popupWindow != null && popupWindow.isShowing()){
    		popupWindow.dismiss();
    	}else{
    		popupWindow.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    		
    		String[] reasonLists = getResources().getStringArray(R.array.apply_carreason_list);
    		
    		// Each reason string is wrapped as an address model so UpLocationAdapter and the
    		// shared item listener can show and return it.
    		commonReasons.clear();
    		for(String reason : reasonLists){
    			UpLocationModel model = new UpLocationModel();
    			model.setAddress(reason);
    			commonReasons.add(model);
    		}
    		
    		UpLocationAdapter upLocationAdapter = new UpLocationAdapter(getActivity(), commonReasons);
			upLocationListView.setAdapter(upLocationAdapter);
    	}
	}
	
	@Override
	public void onClick(View v) {
		// locationMode is set before each popup or picker opens, because the item listener and
		// onActivityResult read it later.
		switch (v.getId()) {
			case R.id.submit:
				submitApply();
				break;
				
			case R.id.txt_usecartime:
				showDatePicker();
				break;
				
			case R.id.dingweilocationicon:
				locationMode = 0;
				startLocationSelect();
				break;
				
			case R.id.btn_common:
				locationMode = 0;
				toggleLocationPopup();
				break;
				
			case R.id.btn_common_down:
				locationMode = 1;
				toggleLocationPopup();
				break;
			
			case R.id.selectcartype:
				selectCarType();
				break;
				
			case R.id.selectdriver:
				selectDriver();
				break;
				
			case R.id.dingweilocationicon_down:
				locationMode = 1;
				startLocationSelect();
				break;
				
			case R.id.btn_common_reason:
				locationMode = 2;
				showReasonPopup();
				break;
				
			default:
				break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Removes any tipLayout overlay from the WindowManager when the fragment pauses.
		if(tipLayout != null){
			windowManager.removeView(tipLayout);
			tipLayout = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreateView against the same activity.
		unregisterDateReceiver();
		if(tipLayout != null){
			windowManager.removeView(tipLayout);
			tipLayout = null;
		}
	}
	
	/**
	 * Summaries set by onActivityResult and saved by saveApplyInfo; they stay null until a
	 * selection comes back.
	 */
	private String driverSummary, carTypeSummary; // 驾驶员和车辆类型摘要
	/**
	 * Builds "id|name|img" per driver joined by commas, e.g. two drivers give
	 * "4|A|a.png,9|B|b.png".
	 */
	private String joinDriverSummary(List<DriverModel> model){
		String summary = "";
		
		if(model == null || model.size() == 0){
			return summary;
		}else{
			for(int i=0; i<model.size(); i++){
				if(i == model.size() - 1){
        			summary = summary + model.get(i).getId() + "|" + model.get(i).getName() + "|" + model.get(i).getImg();
        		}else{
        			summary = summary + model.get(i).getId() + "|" + model.get(i).getName() + "|" + model.get(i).getImg() + ",";
        		}
			}
		}
		return summary;
	}
	
	/**
	 * Builds six "|"-separated fields per car, namely id, typename, carno, img, iszhuanche and
	 * law, joined by commas.
	 */
	private String joinCarTypeSummary(List<CarTypeModel> model){
		String summary = "";
		
		if(model == null || model.size() == 0){
			return summary;
		}else{
			for(int i=0; i<model.size(); i++){
				if(i == model.size() - 1){
        			summary = summary + model.get(i).getId() + "|" + model.get(i).getTypename() + "|" + model.get(i).getCarno() + "|" + model.get(i).getImg() + "|" + model.get(i).getIszhuanche() + "|" + model.get(i).getLaw();
        		}else{
        			summary = summary + model.get(i).getId() + "|" + model.get(i).getTypename() + "|" + model.get(i).getCarno() + "|" + model.get(i).getImg() + "|" + model.get(i).getIszhuanche() + "|" + model.get(i).getLaw() + ",";
        		}
			}
		}
		return summary;
	}
	
	/**
	 * 保存本次申请信息
	 *
	 */
	private void saveApplyInfo(){
		// Runs only after a successful submit; it mixes freshly read text fields with the stored
		// picker fields.
		String personNum = personNumEdit.getText().toString().trim();
		String useCarLength = useCarLengthEdit.getText().toString().trim();
		String downLocation = downLocationEdit.getText().toString().trim();
		String reason = reasonEdit.getText().toString().trim();
		String beizhu = remarkEdit.getText().toString().trim();
		
		Map<String, String> preCondition = new HashMap<>();
		// "flag" is stored as "true" next to the form values; the whole map goes to the
		// "xuancheng_apply_car_infor" preferences.
		preCondition.put("flag", "true");
		preCondition.put("userid", userId);
		preCondition.put("deptnameSelect", deptName);
		preCondition.put("deptidSelect", deptId);
		preCondition.put("personnameSelect", realName);
		preCondition.put("personidSelect", personId);
		preCondition.put("phoneinputSelect", phone);
		preCondition.put("usecarDateSelect", useCarTime);
		preCondition.put("days", useCarLength);
		preCondition.put("dateDanweiSelect", dateUnit);
		preCondition.put("renshu", personNum);
		preCondition.put("upplace", upLocation);
		preCondition.put("downplace", downLocation);
		preCondition.put("pincheSelect", pinCarName);
		preCondition.put("pincheIdSelect", pinCarId);
		preCondition.put("reason", reason);
		preCondition.put("beizu", beizhu);
		preCondition.put("driverstrsv", driverSummary);
		preCondition.put("cartypestrsv", carTypeSummary);
		
		DialogUtils.saveMap(getActivity(), preCondition, "xuancheng_apply_car_infor");
	}
	
	private void showPhotoSourceDialog() {
		String title = DialogUtils.getText(getActivity(), R.string.upload_pic2);
		String cancle = DialogUtils.getText(getActivity(), R.string.cancel);
		// The first action button starts the camera and the second opens the gallery; each
		// dismisses the dialog afterwards.
		DialogUtils.showActionAlert(getActivity(), title, null, new ConfirmDialog.AlertButtonListener() {
			@Override
			public void onClick(ConfirmDialog dialog) {
				takePhoto();
				dialog.dismiss();
			}
		}, new ConfirmDialog.AlertButtonListener() {
			@Override
			public void onClick(ConfirmDialog dialog) {
				pickPhotoFromGallery();
				dialog.dismiss();
			}
		}, cancle, "", 0x05);
	}
	
	private void pickPhotoFromGallery() {
		// The gallery result comes back under request code 12.
		Intent picker = new Intent(Intent.ACTION_PICK);
		picker.setType("image/*");
		startActivityForResult(picker, 12);
	}
	
	private void takePhoto() {
		Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The output file is requested only when external storage is available; onActivityResult
		// uploads that same path for request code 11.
		if (FileUtils2.isSdCardAvailable()) {
			intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head_photo.jpg")));
		}
		startActivityForResult(intentPhoto, 11);
	}
	
	/**
	 * 统计已选择图片的数量
	 */
	private int countSelectedPictures(List<TroubleBean> items){
		// Counts flagged items only, so the placeholder tile is never counted.
		int count = 0;
		for (TroubleBean troubleBean : items) {
			if(troubleBean.isFlag()){
				count++;
			}
		}
		return count;
	}

	/**
	 * params[0] is the local file path and params[1] the upload URL; the upload runs off the UI
	 * thread and the result is handled on it.
	 */
	private class UploadPictureTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return FileUtils2.uploadFile(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String s) {
			DialogUtils.dismissLoading();
			if (s != null) {
				JSONObject json = null;
				try {
					json = new JSONObject(s);
					// The server reply is JSON whose "result" holds the stored path; an empty
					// value or "sessionfail" counts as a failed upload.
					uploadedPath = json.getString("result");
					if (!TextUtils.isEmpty(uploadedPath) && !"sessionfail".equals(uploadedPath)) {
						// Every upload gets the same attachment name; joinPictures later adds an
						// index suffix to tell them apart.
						pictureNames.add(getString(R.string.attach_picture));
						pictureUrls.add(uploadedPath);
						// Inserts before the placeholder, so with 1 item the list becomes photo
						// plus placeholder. At size 4 (three photos plus placeholder), the new
						// photo goes to index 3 and the placeholder, pushed to index 4, is
						// removed, leaving four photos and no add tile.
						if(pictureItems.size()<4){
							pictureItems.add(pictureItems.size()-1, new TroubleBean(true,uploadedPath));
						}else if(pictureItems.size()==4){
							pictureItems.add(pictureItems.size()-1, new TroubleBean(true,uploadedPath));
							pictureItems.remove(4);
						}
						photoAdapter.notifyDataSetChanged();
						showMessage(getString(R.string.shangchuansuccess));
					} else {
						showMessage(getString(R.string.shangchuanfail));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showMessage(getString(R.string.shangchuanfail));
			}
		}

		@Override
		protected void onPreExecute() {
			DialogUtils.showLoading(getActivity(), getString(R.string.loadingnow));
		}
	}
	
	/**
	 * Returns null rather than an empty array when there are no pictures.
	 */
	private String[] toStringArray(List<String> pictures){
		String[] result = null;
		if(pictures != null && pictures.size() != 0){
			result = new String[pictures.size()];
			for(int i=0; i<pictures.size(); i++){
				result[i] = pictures.get(i);
			}
		}
		return result;
	}
	
	// 图片的GridView适配器
	public class PhotoGridAdapter extends BaseAdapter {

		private List<TroubleBean> items;
		private Context context;
		/**
		 * When true, tiles show bitmaps only, with no delete button and no click actions.
		 */
		private boolean readOnly = false;

		public PhotoGridAdapter(List<TroubleBean> items, Context context, boolean readOnly) {
			this.items = items;
			this.context = context;
			this.readOnly = readOnly;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final TroubleBean bean = items.get(position);
			// A fresh item view is inflated on every call; convertView is not reused.
			View view = getActivity().getLayoutInflater().inflate(R.layout.car_easy_usecar_check_adapter_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.pic_item);
			ImageView ivDelete = (ImageView) view.findViewById(R.id.delete);
			final boolean flag = bean.isFlag();
			Log.d("zkml", "flag: " + flag);
			
			if(!readOnly){
				if (flag) {
					// Flagged items load from pictureUrls at the same position, which depends on
					// uploaded photos sitting at the front of pictureItems.
					Glide.with(getActivity()).load(pictureUrls.get(position)).placeholder(R.mipmap.car_easy_add_loading_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.IMMEDIATE).into(iv);
					ivDelete.setVisibility(View.VISIBLE);
				} else {
					iv.setImageResource(R.mipmap.car_easy_add_parcar_icon);
					ivDelete.setVisibility(View.GONE);
				}
				
				ivDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Deleting removes the same position from all three parallel lists. At
						// size 4, dropping from four photos to three re-adds the placeholder at
						// the end; from three photos plus placeholder, no placeholder is added.
						if (flag) {
							if(pictureItems.size()==4){
								pictureItems.remove(position);
								pictureUrls.remove(position);
								pictureNames.remove(position);
								if(countSelectedPictures(pictureItems) == 3){
									pictureItems.add(pictureItems.size(), 
											new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
								}
							}else if(pictureItems.size()<4){
								pictureItems.remove(position);
								pictureUrls.remove(position);
								pictureNames.remove(position);
							}
							notifyDataSetChanged();
						}
					}
				});
				
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The placeholder opens the photo source dialog; a photo opens
						// GalleryActivity with all URLs and the tapped position.
						if(!flag){
							showPhotoSourceDialog();
						}else{
							int[] location = new int[2];
							
							// On API 19 and later, the status bar height is added to the view's
							// screen Y before it is passed as the start point for the gallery.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					            //获取状态栏高度
					            Rect frame = new Rect();
					            ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					            int statusBarHeight = frame.top;
					            v.getLocationOnScreen(location);
					            location[1] = statusBarHeight + location[1];
					        } else {
					        	v.getLocationOnScreen(location);
					        }
							
							v.invalidate();
							int width = v.getWidth();
							int height = v.getHeight();
							
							Intent intent = new Intent(context, GalleryActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArray("PHOTO_SOURCE_ID", toStringArray(pictureUrls));
							intent.putExtras(bundle);
							intent.putExtra("PHOTO_SELECT_POSITION", position);
							intent.putExtra("PHOTO_SELECT_X_TAG", location[0]);
							intent.putExtra("PHOTO_SELECT_Y_TAG", location[1]);
							intent.putExtra("PHOTO_SELECT_W_TAG", width);
							intent.putExtra("PHOTO_SELECT_H_TAG", height);
							// Passing 0 for both animations turns off the default transition, so
							// GalleryActivity can use the passed position and size.
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(0, 0);
						}
					}
				});
			}else{
				iv.setImageBitmap(items.get(position).getBitmap());
				ivDelete.setVisibility(View.GONE);
			}
			return view;
		}

	}
	
	
}
