/*
 * Collects a car-use application, shows it back in a confirmation dialog and posts it; when the
 * launching intent carries an "sn" extra, it first loads that order and fills the form from it,
 * and the submission then carries that order's serial number. onCreate finds the views, loads the
 * resource string arrays and the stored user values, builds the dropdown popups with their default
 * choices, starts the department and special-car requests, and finally loads the order. Choosing a
 * department starts a request for that department's people. Cars and drivers come back from picker
 * screens through onActivityResult, and the use time arrives through a broadcast receiver. submit
 * checks the fields in a fixed order, and only the dialog's confirm button sends the request.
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
 * Registers itself as the click listener for the seven form views wired in initView, so one switch
 * in onClick routes all of them.
 */
public class ApplyCarToCityCompanyActivity extends BaseActivity implements View.OnClickListener {

	private TextView tasklevel_valueView,usecarspanView,usepersondeptView,usepersonView,txt_usecartimeView,danwei_time_valueView,pinchecarspanView;
	private EditText txt_phoneView,txt_personnumView,txt_usecarlongView,up_locationView,ed_reasonView,ed_beizhuView;
	private AutoCompleteTextView down_locationView;
	private Button btn_commonBtn,submitBtn,btn_downcarAddr;
	private DateSelectView dateSelectView;
	/**
	 * Created anew on every locate tap in startLoaction; the background task polls it for the
	 * current city.
	 */
	private BDLoacationsingle location;
	/**
	 * Order serial number. It starts as the intent's "sn" extra, becomes "" in updateOrder when
	 * missing, is replaced by the loaded order's own sn, and is sent as "sn" on submit.
	 */
	private String str_sn;
	private MyBroadcastReciver myBroadCastReceiver;
	/**
	 * Filled from string-array resources in initData. Dropdown positions index these arrays, and
	 * setOrderData also indexes pinches with the order's numeric carpool value.
	 */
	private String[] userCarReasonStrs,leibies,fanweis,timedanweis,pinches;
	private HorizontalScrollView hs_user_car_reasonView;
	private LinearLayout dingweilocationiconLayout,ll_user_car_reasonLayout;
	/**
	 * Current choices made in the dropdowns and pickers. submit re-reads the level, phone, use
	 * time and pick-up place from their views before checking them, so those view texts are what
	 * is actually sent.
	 */
	private String leibieSelect,fanweiSelect,deptidSelect,personidSelect,deptnameSelect,personnameSelect,phoneinputSelect,usecarDateSelect,dateDanweiSelect,uplocationInput,pincheSelect,pincheIdSelect;
	/**
	 * zflag defaults to "1". It becomes "0" when a loaded order lists concrete cars, or takes the
	 * "flag" value returned by the car picker, and is sent as "flag". An empty centerOrganid
	 * selects the self-car picker and the plain id encoding of the cars. haszhuanche holds the raw
	 * "result" of the special-car query.
	 */
	private String organid,userid,zflag = "1",str_titlename,centerOrganid,haszhuanche;
	private RelativeLayout selectcartypeLayout,selectdriverLayout;
	private NoScrollGridView carTypegridView,drivergridView;
	/**
	 * Both lists are handed to the car picker and replaced by what it returns. selectModels is
	 * what submit encodes and what the dialog lists.
	 */
	private List<CarTypeModel> carTypeModels,selectModels;
	/**
	 * Starts non-null and empty. An empty list makes the next popup open fetch the common
	 * addresses, and a filled list is reused without a new request.
	 */
	private List<UpLocationModel> commonUplocationList = new ArrayList<>();
	private ProgressBar viewrefresh,progreeedeptBar,progreeepersonBar,progreeelocationBar;
	private boolean flag = false;
	private View mMenuView;
	private RelativeLayout showuplocationLayout;
	private LinearLayout loadingparLayout;
	private PopupWindow menuWindow;
	private ListView uplocationlistView;

	/**
	 * Ids handed to the driver picker as "selectIds" and replaced by its result. It stays null
	 * until the picker first returns, even when drivers were filled in from a loaded order.
	 */
	private List<String> selectIds;
	/**
	 * Starts empty. It is replaced either by the drivers of a loaded order or by the picker's
	 * result. Its ids are joined for "selectdriver", and its names are listed in the dialog.
	 */
	private List<DriverModel> selectedDriver = new ArrayList<>();

	/**
	 * Only the person dropdown uses this shared popup. The other dropdowns build their own local
	 * popup under the same name.
	 */
	SpinerPopWindow mSpinerPopWindow;
	/**
	 * Request code for the car pickers. The driver picker uses request code 1, and
	 * onActivityResult branches on the two codes.
	 */
	private static final int REQUEST_CAR_TYPE = 0x00;
	/**
	 * Set by the two common-address buttons just before the shared address popup opens. The
	 * popup's item click reads it to decide whether the pick-up or the drop-off field gets the
	 * address.
	 */
	private boolean isDownAddr = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The setup order matters. The views must exist before initData writes the phone field,
		// initData reads the intent title and the string arrays that initTitle and the dropdown
		// builders use, and registerReceiver must run before any time can be delivered.
		setContentView(R.layout.car_easy_driver_applycar_xuancheng);
		//初始化控件
		initView();
		//初始化数据
		initData();
		//初始化标题
		initTitle();
		//初始化申请事由
		initUseCarReasonView();
		//初始化用车类型
		initTaskType();
		//初始化用车范围
		initUseCarfanwei();
		//初始化用车部门
		initDeptSpinner();
		//注册广播
		registerReceiver();
		//初始化单位选择器
		dateDanweiSpinner();
		//初始化底部的PopupWindow
		initBottomPopupWindow();
		//初始化拼车
		initPinCheSpinner();

		// Both requests are asynchronous. All default selections are already set before the order
		// request starts, so the loaded order's values overwrite the defaults, not the other way
		// round.
		haszhuanche();
		//根据Sn请求数据
		updateOrder();
	}

	/**
	 * Binds each form view once. It also creates the time picker view and the shared person popup,
	 * which later code uses without null checks.
	 */
	private void initView(){
		tasklevel_valueView = (TextView) findViewById(R.id.tasklevel_value);
		usecarspanView = (TextView) findViewById(R.id.usecarspan);
		usepersondeptView = (TextView) findViewById(R.id.usepersondept);
		usepersonView = (TextView) findViewById(R.id.useperson);
		txt_usecartimeView = (TextView) findViewById(R.id.txt_usecartime);
		danwei_time_valueView = (TextView) findViewById(R.id.danwei_time_value);
		pinchecarspanView = (TextView) findViewById(R.id.pinchecarspan);
		viewrefresh = (ProgressBar) findViewById(R.id.viewrefresh);
		progreeedeptBar = (ProgressBar) findViewById(R.id.progreeedept);
		progreeepersonBar = (ProgressBar) findViewById(R.id.progreeeperson);
		progreeelocationBar = (ProgressBar) findViewById(R.id.progreeelocation);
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
		selectcartypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
		selectdriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
		carTypegridView = (NoScrollGridView) findViewById(R.id.carTypegridView);
		drivergridView = (NoScrollGridView) findViewById(R.id.drivergridView);
		btn_downcarAddr = (Button) findViewById(R.id.btn_common_down);
		dateSelectView = new DateSelectView(this);
		dateSelectView.delayMinutes = 0;
		txt_usecartimeView.setOnClickListener(this);
		dingweilocationiconLayout.setOnClickListener(this);
		btn_commonBtn.setOnClickListener(this);
		selectcartypeLayout.setOnClickListener(this);
		selectdriverLayout.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		btn_downcarAddr.setOnClickListener(this);
		mSpinerPopWindow = new SpinerPopWindow(this);
	}

	/**
	 * The title is the intent's "titlename" when it is non-empty, otherwise the applycar string.
	 * The back button finishes the activity without saving anything.
	 */
	private void initTitle() {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.action_bar_back_title);
		TextView tv_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.actionbar_title);
		if (TextUtils.isEmpty(str_titlename)) {
			tv_title.setText(getResources().getString(R.string.applycar));
		}else{
			tv_title.setText(str_titlename);
		}

		tv_title.setEllipsize(TextUtils.TruncateAt.END);
		Button bt_back = (Button) actionBar.getCustomView()
				.findViewById(R.id.btn_title_back);
		tv_title.setFocusable(true);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Only the custom bar view is shown, so the platform's own title and home items are
		// hidden.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

//=========================================改单接口===========================================
	/*
			 * 根据Sn请求数据
	         */
	private void updateOrder() {
		// Only a non-empty sn fetches an order. Otherwise str_sn becomes "" so that submit puts an
		// empty string, not null, under "sn".
		if (!TextUtils.isEmpty(str_sn)) {
			requestOrderData(str_sn);
		} else {
			str_sn = "";
		}
	}

	/**
	 * Posts {"sn": sn} to UPDATE_SN_URL. On "success", the "model" JSON is parsed to a map, and
	 * its "apply" entry is turned into an UpdateOrderBean with Gson and used to fill the form.
	 */
	private void requestOrderData(String sn) {
		Map<String, String> reqParmMap = new HashMap<>();
		reqParmMap.put("sn", sn);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		commAsyncTask.setShowDialog(0);
		commAsyncTask
				.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(
							Map<String, Object> resultMap,
							Map<String, String> reqMap) {
						String keyName = "result";
						// Any result other than "success" shows the server's "message" text and
						// leaves the form at its defaults.
						if (!resultMap.get(keyName).equals("success")) {
							ActivityUtils.toast(ApplyCarToCityCompanyActivity.this,
									resultMap.get("message").toString());
						} else {
							String reqResultStr = resultMap.get("model")
									.toString();
							Map<String, Object> reqResultMap = StringUtils
									.transJsonToMap(reqResultStr);
							String apply = reqResultMap.get("apply")
									.toString();
							Log.e("gac", "applyMap:" + apply.toString());
							Gson gson = new Gson();
							UpdateOrderBean bean = gson.fromJson(apply.toString(), UpdateOrderBean.class);
							// A null bean, which Gson gives for a JSON null, leaves the form
							// unchanged.
							if(bean != null){
								Log.e("gac", "downplace:" + bean.getDownplace());
								setOrderData(bean);
							}

						}
					}
				});

		commAsyncTask.execute(Constant.UPDATE_SN_URL, reqParmMap);
	}

	/**
	 * Copies each non-empty bean field into its view and, where one exists, its selection field.
	 * Empty fields keep the defaults set in onCreate, so a partial order still yields a full form.
	 */
	private void setOrderData(UpdateOrderBean bean){
		// Taking sn from the bean makes submit send this order's serial number.
		str_sn = bean.getSn();

		String level = bean.getLevel();
		if(!TextUtils.isEmpty(level)){
			leibieSelect = level;
			tasklevel_valueView.setText(level);
		}
		String fanwei = bean.getScope();
		if(!TextUtils.isEmpty(fanwei)){
			// Only the label changes here, and fanweiSelect keeps its default index. submit sends
			// the scope label text and only checks that fanweiSelect is non-empty.
			usecarspanView.setText(fanwei);
		}
		// The department id and name are filled independently, so a missing name with an id
		// present still makes submit stop with the deptnotnull toast.
		if(bean.getDept() != null){
			String deptName =  bean.getDept().getDeptname();
			if(!TextUtils.isEmpty(deptName)){
				deptnameSelect = deptName;
				usepersondeptView.setText(deptName);
			}
			String deptId = bean.getDept().getId();
			if(!TextUtils.isEmpty(deptId)){
				deptidSelect = deptId;
			}

		}
		String pinche = bean.getIs_pinche();
		Log.e("gac", "pinche:"+pinche);
		if(!TextUtils.isEmpty(pinche)){
				pincheIdSelect = pinche;
				// is_pinche is read as a position in pinches. For example, "1" shows pinches[1]
				// and is sent back unchanged as "is_pinche". The value must be a decimal that fits
				// the array, or parseInt or the array index throws.
				pincheSelect = pinches[Integer.parseInt(pinche)];
				pinchecarspanView.setText(pincheSelect);

		}
		String usecarperson = bean.getUseperson();
		// Unlike the other fields, the person id is copied even when it is empty or null. It is
		// sent as "user" on submit.
		personidSelect = bean.getAddUserId();
		if(!TextUtils.isEmpty(usecarperson)){
			personnameSelect = usecarperson;
			usepersonView.setText(usecarperson);
		}
		String  usepersonphone = bean.getUsepersonphone();
		if(!TextUtils.isEmpty(usepersonphone)){
			txt_phoneView.setText(usepersonphone);
			phoneinputSelect = usepersonphone;
		}
		String startusetime = bean.getStartusetime();
		if(!TextUtils.isEmpty(startusetime)){
			usecarDateSelect = startusetime;
			txt_usecartimeView.setText(startusetime);
		}
		String renshu = bean.getRenshu();
		if(!TextUtils.isEmpty(renshu)){
			txt_personnumView.setText(renshu);
		}
		// The duration needs both the amount field and the unit label, so it is split in its own
		// method.
		setTimeLongTimeLevel(bean);

		String upplace = bean.getUpplace();
		if(!TextUtils.isEmpty(upplace)){
			up_locationView.setText(upplace);
		}
		String downplace = bean.getDownplace();
		if(!TextUtils.isEmpty(downplace)){
			down_locationView.setText(downplace);
		}

		String reason = bean.getReason();
		if(!TextUtils.isEmpty(reason)){
			ed_reasonView.setText(reason);
		}
		String beizhu = bean.getBeizu();
		if(!TextUtils.isEmpty(beizhu)){
			ed_beizhuView.setText(beizhu);
		}

		setSelectDirver(bean);

		setSelecCarOrCarType(bean);
	}

	/**
	 * Splits the stored duration back into amount and unit. "days" is the amount followed by one
	 * of the timedanweis entries. Index 0 is tried first, then index 2, and anything else is taken
	 * as index 1. For example, "3" + timedanweis[0] fills the amount field with "3" and the unit
	 * label with timedanweis[0]. The amount is cut at the unit's first occurrence, or is the whole
	 * value when the unit does not occur.
	 */
	private void setTimeLongTimeLevel(UpdateOrderBean bean){

		String  days = bean.getDays();
		if(!TextUtils.isEmpty(days)){
			String timelevel;
			if(days.endsWith(timedanweis[0])){
				timelevel = timedanweis[0];
			}else if (days.endsWith(timedanweis[2])){
				timelevel = timedanweis[2];
			}else{
				timelevel = timedanweis[1];
			}
			String howlongtime = null;
			if(!TextUtils.isEmpty(timelevel)){
				danwei_time_valueView.setText(timelevel);
				dateDanweiSelect = timelevel;
				int index = days.indexOf(timelevel);
				howlongtime = index >= 0 ? days.substring(0,index) : days;
			}
			// An empty amount, for example when days holds only the unit text, leaves the duration
			// field unchanged.
			if(!TextUtils.isEmpty(howlongtime)){
				txt_usecarlongView.setText(howlongtime);
			}

		}
	}

	/**
	 * Rebuilds the selected vehicles from one of two comma-separated encodings. "selectcartype"
	 * entries are "id|typename|img|count", so "12|Sedan|a.png|2" gives type Sedan with count 2.
	 * These are shown with adapter flag false, and zflag is left alone. Otherwise "selectcar"
	 * entries give the id from field 0, the car number from field 2 and the image from field 3.
	 * These are shown with flag true, and zflag is set to "0".
	 */
	public void setSelecCarOrCarType(UpdateOrderBean bean){
		List<CarTypeModel> carTypeModelList = new ArrayList<>();
		String cartype = bean.getSelectcartype();
		Log.e("gac", "cartype:"+cartype);
		if(!TextUtils.isEmpty(cartype)){
			String[] cartypeArray = cartype.split(",");
			for (int  i = 0 ; i< cartypeArray.length ;i++){
				String [] cartypeParams = cartypeArray[i].split("\\|");
				CarTypeModel model = new CarTypeModel();
				model.setId(cartypeParams[0]);
				model.setTypename(cartypeParams[1]);
				model.setImg(cartypeParams[2]);
				// The fourth field must be a decimal count. Otherwise Integer.parseInt throws
				// NumberFormatException.
				model.setSelectedCount(Integer.parseInt(cartypeParams[3]));
				carTypeModelList.add(model);
			}
			// Replacing selectModels means both the car picker and submit start from the loaded
			// vehicles.
			selectModels = carTypeModelList;
			CarTypeSelectAdapter adater = new CarTypeSelectAdapter(
					ApplyCarToCityCompanyActivity.this, selectModels, false);
			carTypegridView.setAdapter(adater);
		}else {
			String cars = bean.getSelectcar();
			Log.e("gac", "cars:"+cars);
			if(!TextUtils.isEmpty(cars)){
				String[] cartypeArray = cars.split(",");
				for (int  i = 0 ; i< cartypeArray.length ;i++){
					String [] cartypeParams = cartypeArray[i].split("\\|");
					CarTypeModel model = new CarTypeModel();
					model.setId(cartypeParams[0]);
					model.setCarno(cartypeParams[2]);
					model.setImg(cartypeParams[3]);
					carTypeModelList.add(model);
				}
				selectModels = carTypeModelList;
				// "0" marks a concrete-car selection. selectDriver checks for it before passing a
				// single car id to the driver picker.
				zflag = "0";
				CarTypeSelectAdapter adater = new CarTypeSelectAdapter(
						ApplyCarToCityCompanyActivity.this, selectModels, true);
				carTypegridView.setAdapter(adater);
			}
		}

	}

	/**
	 * Entries are "id|name|img" joined by commas. Each entry needs at least three fields, or the
	 * array index throws.
	 */
	public void setSelectDirver(UpdateOrderBean bean){
		String dirverstr = bean.getSelectdriver();
		if(!TextUtils.isEmpty(dirverstr)){
			String []  driverarray = dirverstr.split(",");
			List<DriverModel> driverlist = new ArrayList<>();
			for (int  i = 0 ; i< driverarray.length ;i++){
				String [] driverparams = driverarray[i].split("\\|");
				DriverModel  model = new DriverModel();
				model.setId(driverparams[0]);
				model.setName(driverparams[1]);
				model.setImg(driverparams[2]);
				driverlist.add(model);
			}
			// The drivers are shown and will be submitted, but selectIds is left as it was, so the
			// driver picker does not receive these ids.
			selectedDriver = driverlist;
			DriverShowAdapter showAdapter = new DriverShowAdapter(ApplyCarToCityCompanyActivity.this, selectedDriver);
			drivergridView.setAdapter(showAdapter);
		}
	}

	/*
	初始化数据
	 */
	private void initData(){
		//初始化申请事由
		userCarReasonStrs = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
		// The arrays must be loaded before the dropdown builders run, because each builder reads
		// them and sets its default from index 0 or from the last entry.
		leibies = getResources().getStringArray(R.array.tasktype_list_apply);
		fanweis = getResources().getStringArray(R.array.usecar_list);
		timedanweis = getResources().getStringArray(R.array.datedanwei);
		timedanweis = getResources().getStringArray(R.array.datedanwei);
		pinches = getResources().getStringArray(R.array.pincar_list_name);
		//获取登录的用户信息
		SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(ApplyCarToCityCompanyActivity.this, "user_info_car");
		// The contact phone defaults to the logged-in user's stored phone, or "" when none is
		// stored.
		phoneinputSelect = sharedPreferences.getString("phone", "");
		userid = sharedPreferences.getString("id", "");
		// An empty centerOrganid switches the car picker, the car encoding and the dialog's car
		// summary to their self-car forms.
		centerOrganid = sharedPreferences.getString("centerOrganid", "");
		organid = sharedPreferences.getString("organid", "");
		txt_phoneView.setText(phoneinputSelect);
		carTypeModels = new ArrayList<>();
		selectModels = new ArrayList<>();
		// Read last, so str_titlename and str_sn are set before initTitle and updateOrder run in
		// onCreate.
		initIntent();
	}

	/**
	 * Missing extras leave the title and sn null. initTitle then uses the default title, and
	 * updateOrder turns sn into "".
	 */
	private void initIntent() {
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				str_titlename = bundle.getString("titlename");
				str_sn = bundle.getString("sn");
			}

		}
	}

	/**
	 * 初始化用车申请事由
	 */
	private void initUseCarReasonView(){
		// Adds one tappable label per reason string. All the labels share tv_selected, so only the
		// most recently tapped one is disabled.
		for(int i = 0;i < userCarReasonStrs.length;i++){
			View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(userCarReasonStrs[i]);
			tv.setTag(""+i);
			tv.setOnClickListener(new UseCarReasonButtonClickListener());
			ll_user_car_reasonLayout.addView(view);
		}
	}

	/**
	 * 初始化申请界别
	 */
	private void initTaskType(){
		// The list is built from leibies and its default is the last entry. The setup is repeated
		// on each call, but onCreate calls it only once.
		List<String> mListType = new ArrayList<>();
		for(int i = 0 ;i<leibies.length;i++){
			mListType.add(leibies[i]);
		}

		SpinerAdapter mAdapter = new SpinerAdapter(this, mListType);
		mAdapter.refreshData(mListType, 0);
		tasklevel_valueView.setText(leibies[leibies.length-1]);
		leibieSelect = leibies[leibies.length-1];
		// This local popup shadows the shared field, so the task-level dropdown keeps its own
		// adapter.
		SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				if (pos >= 0 && pos <= mListType.size()) {
					String value = mListType.get(pos);
					tasklevel_valueView.setText(value.toString());
					// The lowercased value is overwritten in submit, which re-reads leibieSelect
					// from the label text before sending it as "level".
					leibieSelect = value.toLowerCase();
				}
			}
		});

		tasklevel_valueView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSpinerPopWindow.setWidth(tasklevel_valueView.getWidth());
				mSpinerPopWindow.showAsDropDown(tasklevel_valueView);
			}
		});
	}

	/**
	 * 初始化拼车
	 */
	private void initPinCheSpinner(){
		// Defaults to position 0. pincheIdSelect holds the chosen position as a string, is sent as
		// "is_pinche", and is mapped back by index in setOrderData.
		List<String> mListType = new ArrayList<>();
		for(int i = 0 ;i<pinches.length;i++){
			mListType.add(pinches[i]);
		}

		SpinerAdapter mAdapter = new SpinerAdapter(this, mListType);
		mAdapter.refreshData(mListType, 0);
		pinchecarspanView.setText(pinches[0]);
		pincheSelect = pinches[0];
		pincheIdSelect = 0+"";
		SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				if (pos >= 0 && pos <= mListType.size()) {
					String value = mListType.get(pos);
					pinchecarspanView.setText(value.toString());
					// The lowercased name only appears in the confirmation dialog. The server
					// receives the position in pincheIdSelect.
					pincheSelect = value.toLowerCase();
					pincheIdSelect = pos+"";
				}
			}
		});

		pinchecarspanView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSpinerPopWindow.setWidth(pinchecarspanView.getWidth());
				mSpinerPopWindow.showAsDropDown(pinchecarspanView);
			}
		});
	}

	/**
	 * 用车范围
	 */
	private void initUseCarfanwei(){
		// fanweiSelect stores the chosen position as a string and only serves submit's non-empty
		// check. The label text is sent as "scope".
		List<String> mListType = new ArrayList<>();
		for(int i = 0 ;i<fanweis.length;i++){
			mListType.add(fanweis[i]);
		}

		SpinerAdapter mAdapter = new SpinerAdapter(this, mListType);
		mAdapter.refreshData(mListType, 0);
		usecarspanView.setText(fanweis[0]);
		fanweiSelect = 0 + "";
		SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				if (pos >= 0 && pos <= mListType.size()) {
					String value = mListType.get(pos);
					usecarspanView.setText(value.toString());
					fanweiSelect = pos + "";
				}
			}
		});

		usecarspanView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSpinerPopWindow.setWidth(usecarspanView.getWidth());
				mSpinerPopWindow.showAsDropDown(usecarspanView);
			}
		});
	}

	/**
	 * 初始化部门信息，及其部门下的人员信息
	 */
	private void initDeptSpinner() {
		// Posts with no parameters. On success, the department names fill a dropdown, and choosing
		// one stores its id and name and loads that department's people.
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, progreeedeptBar);
		commAsyncTask.setShowDialog(1);
		commAsyncTask
				.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(
							Map<String, Object> resultMap,
							Map<String, String> reqMap) {
						String keyName = "result";
						if (!resultMap.get(keyName).equals("success")) {
							ActivityUtils.toast(ApplyCarToCityCompanyActivity.this,
									resultMap.get("message").toString());
						} else {
							String reqResultStr = resultMap.get("model").toString();
							Map<String, Object> reqResultMap = StringUtils.transJsonToMap(reqResultStr);
							// Each SpinnerModel supplies a department name for the list and the id
							// that is sent.
							String listStr = reqResultMap.get("list").toString();
							TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {};
							final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
							System.out.println("taskPOJOList: "+(taskPOJOList == null ? 0 : taskPOJOList.size()));
							if (taskPOJOList!= null && taskPOJOList.size() != 0) {
								final List<String> mListType = new ArrayList<String>();
								for (int i = 0; i < taskPOJOList.size(); i++) {
									mListType.add(taskPOJOList.get(i).getDeptname());
								}
								SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToCityCompanyActivity.this, mListType);
								mAdapter.refreshData(mListType, 0);
								// "-1" marks that no department is chosen yet.
								// initDepeUserByidSpinner returns early on it, and the blank name
								// is what makes submit stop with the deptnotnull toast. This
								// response and the order load both write deptidSelect and
								// deptnameSelect, and a department already set by the order load
								// is kept.
								if (TextUtils.isEmpty(deptidSelect)) {
									deptidSelect = -1 + "";
									deptnameSelect = "";
								}
								// A new popup is built for each successful reply, and it is final
								// so the click listener can reach it.
								final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(ApplyCarToCityCompanyActivity.this);
								mSpinerPopWindow.setAdatper(mAdapter);
								mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
									@Override
									public void onItemClick(int pos) {
										// pos indexes both mListType and taskPOJOList. The two
										// line up because the names were added in the list's own
										// order.
										if (pos >= 0 && pos <= mListType.size()) {
											String value = mListType.get(pos);
											usepersondeptView.setText(value.toString());
											deptnameSelect = "" + taskPOJOList.get(pos).getDeptname();
											deptidSelect = taskPOJOList.get(pos).getId();
											// A department change always refetches the person
											// list. The earlier person choice is cleared when that
											// reply arrives with people in it.
											initDepeUserByidSpinner(deptidSelect);
										}
									}
								});

								usepersondeptView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mSpinerPopWindow.setWidth(usepersondeptView.getWidth());
										mSpinerPopWindow.showAsDropDown(usepersondeptView);
									}
								});

							} else {
								// With no departments, the department label gets no click
								// listener, and submit stays blocked on the department check.
								ActivityUtils.toast(ApplyCarToCityCompanyActivity.this, getString(R.string.nodept));
							}

						}
					}
				});
		commAsyncTask.execute(Constant.GET_USER_DEPT_LIST_URL, null);
    }

	/**
	 * 刷新部门信息，则同时刷新相应部门下的人员信息
	 * @param id 部门id
	 */
    private void initDepeUserByidSpinner(String id) {
		// Returns without a request for an empty id or the "-1" no-department marker.
		if(TextUtils.isEmpty(id)||"-1".equals(id)){
			return;
		}
		Map<String,String> reqParmMap = new HashMap<String,String>();
		reqParmMap.put("deptid",""+id);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, progreeepersonBar);
		commAsyncTask.setShowDialog(1);
		commAsyncTask
				.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(
							Map<String, Object> resultMap,
							Map<String, String> reqMap) {
						// Reads "model" and "list" the same way as the department request. Each
						// SpinnerModel supplies a real name, an id and a phone.
						String reqResultStr = resultMap.get("model").toString();
						final List<String> mListType = new ArrayList<String>();
						final SpinerAdapter mAdapter = new SpinerAdapter(ApplyCarToCityCompanyActivity.this, mListType);
						Map<String, Object> reqResultMap = StringUtils.transJsonToMap(reqResultStr);
						String listStr = reqResultMap.get("list").toString();
						TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {};
						final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
						System.out.println("taskPOJOList: "+(taskPOJOList == null ? 0 : taskPOJOList.size()));
						if (taskPOJOList!= null && taskPOJOList.size() != 0) {
							for (int i = 0; i < taskPOJOList.size(); i++) {
								mListType.add(taskPOJOList.get(i).getRealname());
							}
							mAdapter.refreshData(mListType, 0);
							// A non-empty person list resets the person selection to blank, so
							// submit stops at deptpersonnotnull until someone is picked. The phone
							// field view keeps its text, and submit reads the phone from that
							// view.
							personidSelect = "-1";
							personnameSelect = "";
							phoneinputSelect = "";
							usepersonView.setText("");
							usepersonView.setHint(R.string.selectusecarperson);
							// Reusing the shared popup means repeated department changes replace
							// its adapter and listener instead of creating more popups.
							mSpinerPopWindow.setAdatper(mAdapter);
							mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
								@Override
								public void onItemClick(int pos) {
									if (pos >= 0 && pos <= mListType.size()) {
										String value = mListType.get(pos);
										usepersonView.setText(value.toString());
										personnameSelect = "" + taskPOJOList.get(pos).getRealname();
										personidSelect = taskPOJOList.get(pos).getId();
										// Picking a person also copies that person's phone into
										// the phone field, replacing whatever was typed there.
										phoneinputSelect = taskPOJOList.get(pos).getPhone();
										txt_phoneView.setText(phoneinputSelect);
									}
								}
							});

							usepersonView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mSpinerPopWindow.setWidth(usepersonView.getWidth());
									mSpinerPopWindow.showAsDropDown(usepersonView);
								}
							});

						} else {
							// An empty reply gives the popup an empty adapter and clears the
							// label. A click listener added by an earlier reply stays in place.
							mSpinerPopWindow.setAdatper(mAdapter);
							usepersonView.setText("");
							ActivityUtils.toast(ApplyCarToCityCompanyActivity.this, getString(R.string.noperson));
						}
					}
				});
		commAsyncTask.execute(Constant.GET_USERINFOR_URL, reqParmMap);
	}

	/*
		单位时间
		 */
	public void dateDanweiSpinner() {
		// Defaults to index 0. The chosen unit is appended to the amount on submit, so "3" with
		// unit timedanweis[0] is sent as "3" + timedanweis[0], and setTimeLongTimeLevel splits it
		// back.
		List<String> mListType = new ArrayList<>();
		for(int i = 0 ;i<timedanweis.length;i++){
			mListType.add(timedanweis[i]);
		}

		SpinerAdapter mAdapter = new SpinerAdapter(this, mListType);
		mAdapter.refreshData(mListType, 0);
		danwei_time_valueView.setText(timedanweis[0]);
		dateDanweiSelect = timedanweis[0];
		SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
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

		danwei_time_valueView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSpinerPopWindow.setWidth(danwei_time_valueView.getWidth());
				mSpinerPopWindow.showAsDropDown(danwei_time_valueView);
			}
		});

	}
	private void selectUseCarTime(){
		// Only shows the picker at the bottom of the root view. txt_usecartime is filled later,
		// and only by MyBroadcastReciver.
		dateSelectView.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
	}



	/**
	 * 注册用车时间选择的广播
	 */
	private void registerReceiver(){
		// Registered in onCreate and unregistered in onDestroy, so each activity instance holds
		// exactly one registration.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zkml.careasydriverapp.dateselectaction");
		myBroadCastReceiver = new MyBroadcastReciver();
		registerReceiver(myBroadCastReceiver, filter);
	}

	/**
	 * This no-argument helper calls the platform's unregisterReceiver with the receiver created in
	 * registerReceiver.
	 */
	private void unregisterReceiver() {
		unregisterReceiver(myBroadCastReceiver);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again because onReceive is the single entry point for every
			// delivery to this receiver.
			if(intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")){
				// The "date" extra becomes both the stored use time and the label text, and submit
				// reads the label.
				usecarDateSelect = intent.getStringExtra("date");
				Log.e("lyyo", "flag: "+flag);
				txt_usecartimeView.setText(usecarDateSelect);
			}

		}
	}

	/**
	 * 查询是否有专车
	 */
	private void haszhuanche(){
		// Posts organid=centerOrganid and stores the reply's "result" unchanged. selectCarType
		// passes it as "haszhuanche", and it stays null until a reply arrives.
		Map<String,String> reqParmMap = new HashMap<String,String>();
		reqParmMap.put("organid",centerOrganid);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,viewrefresh);
		commAsyncTask.setShowDialog(1);
		commAsyncTask
				.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(
							Map<String, Object> resultMap,
							Map<String, String> reqMap) {
						if (resultMap != null) {
							haszhuanche = (String) resultMap.get("result");
						}
					}
				});
		commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);
	}

	/**
	 * Shows the location progress bar, waits on a background thread for a city name, then writes
	 * it into the pick-up field.
	 */
	private void startLoaction(){
		location = new BDLoacationsingle(getApplicationContext());
		AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>(){

			@Override
			protected String doInBackground(String... params) {
				String currentPoi ="";
				// 等待定位返回城市
				while(true){
					if (!TextUtils.isEmpty(currentPoi)) {
						break;
					}
					currentPoi = location.getCity();
				}

				// This assignment runs on the background thread. submit replaces uplocationInput
				// with the pick-up field's text anyway.
				uplocationInput = currentPoi;
				return currentPoi;
			}

			@Override
			protected void onPreExecute() {
				progreeelocationBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(String s) {
				progreeelocationBar.setVisibility(View.GONE);
				// The value "error" is treated as a failed fix and shows the failure toast. Any
				// other value fills the pick-up field.
				if (s.equals("error")) {
					showCustomToast(getString(R.string.currentloactionfailed));
				} else {
					up_locationView.setText(s);
				}
			}
		};

		asyncTask.execute();
	}


	/**
	 * 销毁常用上车地址的弹窗
	 */
	private void dismissCommonUpCarAddrPopWindow(){
		// Dismisses the address popup only while it is showing, so it is harmless to call when the
		// popup is already closed.
		if (menuWindow != null && menuWindow.isShowing()) { //销毁窗口
			menuWindow.dismiss();
		}
	}

	/**
	 * 初始化底部的popupWindow
	 */
	private void initBottomPopupWindow() {
		//弹窗
		mMenuView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
		// Built once and reused by both address buttons. Its list gets a new adapter each time it
		// is opened.
		menuWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so that outside touches can close the window. The colour is
		// translucent black.
		ColorDrawable dw = new ColorDrawable(0x7f000000);
		menuWindow.setBackgroundDrawable(dw);
		menuWindow.setOutsideTouchable(true);
		menuWindow.setFocusable(true);
		menuWindow.setAnimationStyle(R.style.AnimBottom);

		showuplocationLayout = (RelativeLayout) mMenuView.findViewById(R.id.pop_layout);
		loadingparLayout = (LinearLayout) mMenuView.findViewById(R.id.loadingpar);
		uplocationlistView = (ListView) mMenuView.findViewById(R.id.uplocationlistView);
		showuplocationLayout.setOnClickListener(this);
		// This listener replaces the activity listener set on the line above. Tapping the outer
		// layout only closes the popup.
		showuplocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuWindow != null && menuWindow.isShowing()) { //销毁窗口
					menuWindow.dismiss();
				}

			}
		});

		uplocationlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				// which indexes commonUplocationList, the same list the current adapter was built
				// from.
				UpLocationModel modle = commonUplocationList.get(which);
				if (modle!= null) {
					// isDownAddr was set by the button that opened the popup, so the same list
					// fills the drop-off or the pick-up field.
					if(isDownAddr){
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
	 * Toggles the shared popup. The first open fetches the common addresses, and later opens reuse
	 * the cached list.
	 */
	private void commonUpLocation(){
		if (menuWindow != null && menuWindow.isShowing()) {//销毁窗口
			menuWindow.dismiss();
		} else {
			menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// The cache is assigned only on a non-empty reply, so an empty reply keeps it empty
			// and the next open asks the server again.
			if (commonUplocationList == null || commonUplocationList.size() == 0) {
				HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, loadingparLayout);
				commAsyncTask.setShowDialog(1);
				commAsyncTask
						.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
							@Override
							public void postFormComplete(
									Map<String, Object> resultMap,
									Map<String, String> reqMap) {
								String reqResultStr = resultMap.get("model").toString();
								Map<String, Object> reqResultMap = StringUtils.transJsonToMap(reqResultStr);
								String listStr = reqResultMap.get("list").toString();
								TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {};
								final List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
								System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));

								if (taskPOJOList != null && taskPOJOList.size() != 0) {
									commonUplocationList = taskPOJOList;
									CommonAddressAdapter adapter = new CommonAddressAdapter(ApplyCarToCityCompanyActivity.this, commonUplocationList);
									uplocationlistView.setAdapter(adapter);
								} else {
									// With no common addresses, the just-opened popup is closed
									// and a toast explains why.
									dismissCommonUpCarAddrPopWindow();
									showCustomToast(getString(R.string.nouplocation));
								}
							}
						});
				commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
			} else {
				CommonAddressAdapter adapter = new CommonAddressAdapter(this, commonUplocationList);
				uplocationlistView.setAdapter(adapter);
			}
		}
		}

	/**
	 * 选择车辆
	 */
	private void selectCarType(){
    	// A non-empty centerOrganid opens the car-type pager with carSelect 1, the organisation
    	// ids, the special-car result and an empty "carsignid". Otherwise the self-car picker
    	// opens with carSelect 0. Both receive the current selections and answer under
    	// REQUEST_CAR_TYPE.
    	if(!TextUtils.isEmpty(centerOrganid)){
			Intent selectCarTypeIntent = new Intent(ApplyCarToCityCompanyActivity.this, MySelectCarTypePagerActivity.class);
			selectCarTypeIntent.putExtra("carSelect",1);
			selectCarTypeIntent.putExtra("orgId",organid);
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectModels", (Serializable)selectModels);
			bundle.putSerializable("carTypeModels", (Serializable)carTypeModels);
			bundle.putString("userid", userid);
			bundle.putString("organid", centerOrganid);
			bundle.putString("haszhuanche",haszhuanche);
			String applycartypenameid="";
			bundle.putString("carsignid", applycartypenameid);
			selectCarTypeIntent.putExtras(bundle);
			startActivityForResult(selectCarTypeIntent,REQUEST_CAR_TYPE);
		}else{
			Intent selectCarTypeIntent = new Intent(ApplyCarToCityCompanyActivity.this, MySelectCarSelfActivity.class);
			selectCarTypeIntent.putExtra("carSelect",0);
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectModels", (Serializable)selectModels);
			bundle.putSerializable("carTypeModels", (Serializable)carTypeModels);
			bundle.putString("userid", userid);
			selectCarTypeIntent.putExtras(bundle);
			startActivityForResult(selectCarTypeIntent,REQUEST_CAR_TYPE);
		}
	}
	/**
	 *  选择司机
	 */
	private void selectDriver(){
		// carids is non-empty in only one case: zflag is "0", exactly one car is selected, and
		// that car's iszhuanche is "1". The driver picker then gets that car's id. In every other
		// case it gets "".
		String carids = "";
		if(!TextUtils.isEmpty(zflag)&&"0".equals(zflag)){
			if(selectModels != null  && selectModels.size() == 1){
				String iszhuanche = selectModels.get(0).getIszhuanche();
				if(!TextUtils.isEmpty(iszhuanche)&&"1".equals(iszhuanche)){
					carids = selectModels.get(0).getId();
				}
			}
		}
		Intent intent = new Intent(this,MySelectDriverActivity.class);
		Bundle bundle = new Bundle();
		// A null selectIds is passed as null, which happens before the driver picker has returned
		// once.
		bundle.putStringArrayList("selectIds", (ArrayList<String>) selectIds);
		bundle.putString("userid", userid);
		bundle.putString("carids",carids);
		intent.putExtras(bundle);
		startActivityForResult(intent,1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any reply carrying data is accepted whatever its resultCode. Code 1 replaces the
		// drivers, and REQUEST_CAR_TYPE replaces the cars.
		if(requestCode == 1&&data!= null){
			// The old list is cleared before it is replaced by the returned list of Parcelable
			// drivers.
			selectedDriver.clear();
			selectedDriver = data.getParcelableArrayListExtra("listDrivers");
			selectIds = data.getStringArrayListExtra("selectIds");
			DriverShowAdapter showAdapter = new DriverShowAdapter(ApplyCarToCityCompanyActivity.this,selectedDriver);
			drivergridView.setAdapter(showAdapter);
		}else if(requestCode == REQUEST_CAR_TYPE && data != null){
			Bundle bundle = data.getExtras();
			if(bundle!= null ){
				// The picker's "flag" replaces zflag. It is null when the extra is absent, and
				// null then leads to the true adapter branch below.
				zflag = bundle.getString("flag");
				selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
				carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
				// Adapter flag false, which shows types with counts, is used only with a non-empty
				// centerOrganid and zflag "1". Every other case uses true, the same split that
				// setSelecCarOrCarType makes for loaded orders.
				if(!TextUtils.isEmpty(centerOrganid)){
					if(!TextUtils.isEmpty(zflag)&&"1".equals(zflag)){
						CarTypeSelectAdapter adater = new CarTypeSelectAdapter(
								ApplyCarToCityCompanyActivity.this, selectModels, false);
						carTypegridView.setAdapter(adater);
					}else{
						CarTypeSelectAdapter adater = new CarTypeSelectAdapter(
								ApplyCarToCityCompanyActivity.this, selectModels, true);
						carTypegridView.setAdapter(adater);
					}
				}else{
					CarTypeSelectAdapter adater = new CarTypeSelectAdapter(
							ApplyCarToCityCompanyActivity.this, selectModels, true);
					carTypegridView.setAdapter(adater);
				}

			}
		}

	}

	/**
	 * 将选中的司机id拼接成字符串
	 */
	private String listToString(List<DriverModel> selectIds){
		// Joins the driver ids with "|" and no trailing separator. For example, ids 5, 7 and 9
		// give "5|7|9", and a null or empty list gives "".
		String str = "";
		if(selectIds == null || selectIds.size() == 0){
			return str;
		}
		for(int i = 0 ; i < selectIds.size();i++){
			if(i==selectIds.size()-1){
				str += selectIds.get(i).getId();
			}else{
				str +=selectIds.get(i).getId()+"|";
			}
		}
		return str;
	}
	/**
	 * Builds the self-car encoding, with car ids joined by "|". For example, ids 3 and 8 give
	 * "3|8".
	 */
	private String carTypeListToString(List<CarTypeModel> models){
		String str = "";
		if(models == null || models.size() == 0){
			return str;
		}
		for(int i=0;i<models.size();i++){
			if(i==models.size()-1){
				str += models.get(i).getId();
			}else{
				str +=models.get(i).getId()+"|";
			}
		}
		return str;
	}
	/**
	 * Builds the encoding used with a non-empty centerOrganid: "id|count" pairs joined by commas.
	 * For example, (3, 2) and (8, 1) give "3|2,8|1".
	 */
	private String carTypeListToString2(List<CarTypeModel> models){
		String str = "";
		if(models == null || models.size() == 0){
			return str;
		}
		for(int i=0;i<models.size();i++){
			if(i==models.size()-1){
				str += models.get(i).getId()+"|"+models.get(i).getSelectedCount();
			}else{
				str +=models.get(i).getId()+"|"+models.get(i).getSelectedCount()+",";
			}
		}
		return str;
	}

	/**
	 * 判断是否有专车
	 */
	private boolean iszhuanche(List<CarTypeModel> listItems){
		// Returns true as soon as any model has iszhuanche "1". A null or empty list gives false.
		boolean flag = false;
		if(listItems == null ||listItems.size() == 0){
			return  flag;
		}else{
			for(CarTypeModel m:listItems){
				String iszhuanche = m.getIszhuanche();
				if("1".equals(iszhuanche)){
					flag  =true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Reads every field from its view, encodes the cars and drivers, and runs the checks in a
	 * fixed order. The first failing check shows its toast and stops. If all pass, the values go
	 * to the confirmation dialog.
	 */
	private void submit(){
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
		String driverstr = listToString(selectedDriver);
		String cartypestr;
		if(!TextUtils.isEmpty(centerOrganid)){
			cartypestr= carTypeListToString2(selectModels);
		}else {
			cartypestr= carTypeListToString(selectModels);
		}
		Log.d("lyyo", "cartypestr: "+cartypestr);
		// This local boolean shadows the zflag field. It only decides whether drivers are
		// required, and the dialog still sends the field's string value as "flag".
		boolean zflag = iszhuanche(selectModels);
		// The head count, drop-off place and remark are not checked here and may be sent empty.
		if(TextUtils.isEmpty(fanweiSelect) || TextUtils.isEmpty(fanweiname)){
			showCustomToast(getString(R.string.fanweiusenull));
			return;
		}
		if(TextUtils.isEmpty(deptidSelect)|| TextUtils.isEmpty(deptnameSelect)){
			showCustomToast(getString(R.string.deptnotnull));
			return;
		}
		if(TextUtils.isEmpty(personnameSelect)){
			showCustomToast(getString(R.string.deptpersonnotnull));
			return;
		}
		if(TextUtils.isEmpty(phoneinputSelect)){
			showCustomToast(getString(R.string.usephonenotnull));
			return;
		}
		if(TextUtils.isEmpty(usecarDateSelect)){
			showCustomToast(getString(R.string.usecartimenotnull));
			return;
		}
		if(TextUtils.isEmpty(shichang)){
			showCustomToast(getString(R.string.shichangnotnull));
			return;
		}
		if(TextUtils.isEmpty(uplocationInput)){
			showCustomToast(getString(R.string.uolocationnull));
			return;
		}
		if (TextUtils.isEmpty(reason)) {
			showCustomToast(getString(R.string.reasonnull));
			return;
		}
		// An empty car encoding, meaning nothing selected, stops with the carnull toast before the
		// driver check.
		if(TextUtils.isEmpty(cartypestr)){
			showCustomToast(getString(R.string.carnull));
			return;
		}
		// Drivers are required only when at least one selected car is a special car.
		if(zflag){
			if(TextUtils.isEmpty(driverstr)){
				showCustomToast(getString(R.string.selectzhuanchedriver));
				return;
			}
		}

		submitDialog(leibieSelect, fanweiSelect, fanweiname,deptidSelect, deptnameSelect, personidSelect, personnameSelect,
				phoneinputSelect, usecarDateSelect, renshu,shichang,dateDanweiSelect,uplocationInput,downlocation,
				reason,beizhu,cartypestr,driverstr,pincheSelect,pincheIdSelect);
	}
	/**
	 * Fills the summary dialog from the checked values. Nothing is sent unless its confirm button
	 * is pressed, and cancel only closes it.
	 */
	private void  submitDialog(String leibieSelect, String fanweiSelect, String fanweiname,String deptidSelect, String deptnameSelect, String personidSelect, String personnameSelect,
							   String phoneinputSelect, final String usecarDateSelect, final String renshu,String shichang,String dateDanweiSelect,String uplocationInput,String downlocation,
							   String reason,String beizhu,final String cartypestr,final String driverstr,String pincheSelect,final String pincheIdSelect){
		// The "mCurrentTab" value stored under "currentposition" is sent as "index", or "" when
		// nothing is stored.
		SharedPreferences currentsp = getSharedPreferences("currentposition", Context.MODE_PRIVATE);
		String mCurrentTab = currentsp.getString("mCurrentTab","");
		Log.e("lyyo", "mCurrentTab: "+mCurrentTab);
		View carSelectView = View.inflate(this, R.layout.car_easy_driver_apply_xuancheng_service_dialog_show, null);
			final Dialog carDialog = ActivityUtils.showDialogByView(this, carSelectView, getString(R.string.orderdetails), 1.0f, 0.5f);
		TextView leveltask_dialog = (TextView) carSelectView.findViewById(R.id.leveltask_dialog);
		LinearLayout showprovince_dialog = (LinearLayout) carSelectView.findViewById(R.id.showprovice);
		showprovince_dialog.setVisibility(View.GONE);
		TextView usercarspan_dialog = (TextView) carSelectView.findViewById(R.id.usercarspan_dialog);
		TextView userdepte_dialog = (TextView) carSelectView.findViewById(R.id.userdepte_dialog);
		TextView userperson_dialog = (TextView) carSelectView.findViewById(R.id.userperson_dialog);
		TextView userpersonphone_dialog = (TextView) carSelectView.findViewById(R.id.userpersonphone_dialog);
		TextView usercartime_dialog = (TextView) carSelectView.findViewById(R.id.usercartime_dialog);
		TextView userpersonnum_dialog = (TextView) carSelectView.findViewById(R.id.userpersonnum_dialog);
		TextView usercarlong_dialog = (TextView) carSelectView.findViewById(R.id.usercarlong_dialog);
		TextView useruplocation_dialog = (TextView) carSelectView.findViewById(R.id.useruplocation_dialog);
		TextView userdowmlocation_dialog = (TextView) carSelectView.findViewById(R.id.userdowmlocation_dialog);
		TextView userpinche_dialog = (TextView) carSelectView.findViewById(R.id.userpinche_dialog);
		TextView userreason_dialog = (TextView) carSelectView.findViewById(R.id.userreason_dialog);
		TextView userbeizhu_dialog = (TextView) carSelectView.findViewById(R.id.userbeizhu_dialog);
		TextView userselectcar_dialog = (TextView) carSelectView.findViewById(R.id.userselectcar_dialog);
		TextView userselectdriver_dialog = (TextView) carSelectView.findViewById(R.id.userselectdriver_dialog);
		Button submit_dialog = (Button) carSelectView.findViewById(R.id.submit_dialog);
		Button cancel_button = (Button) carSelectView.findViewById(R.id.cancel_button);

		leveltask_dialog.setText(leibieSelect);
		usercarspan_dialog.setText(fanweiname);
		userdepte_dialog.setText(deptnameSelect);
		userperson_dialog.setText(personnameSelect);
		userpersonphone_dialog.setText(phoneinputSelect);
		usercartime_dialog.setText(usecarDateSelect);
		userpersonnum_dialog.setText(renshu);
		// The duration is shown exactly as it will be sent, as the amount followed by the unit.
		usercarlong_dialog.setText(shichang+dateDanweiSelect);
		useruplocation_dialog.setText(uplocationInput);
		userdowmlocation_dialog.setText(downlocation);
		userpinche_dialog.setText(pincheSelect);
		userreason_dialog.setText(reason);
		userbeizhu_dialog.setText(beizhu);


		String cartypenamestr = "";
		// The car summary reads the selectModels field, not a parameter. With a non-empty
		// centerOrganid and zflag "1" it lists "typename:count" pairs, such as "Sedan:2,Van:1".
		// Otherwise it lists car numbers joined by commas.
		if(!TextUtils.isEmpty(centerOrganid)){
			if("1".equals(zflag)){
				if(selectModels!= null){
					for(int i = 0;i<selectModels.size();i++){
						if(i==selectModels.size()-1){
							cartypenamestr += selectModels.get(i).getTypename()+":"+selectModels.get(i).getSelectedCount();
						}else{
							cartypenamestr +=selectModels.get(i).getTypename()+":"+selectModels.get(i).getSelectedCount()+",";
						}
					}
				}
				userselectcar_dialog.setText(cartypenamestr);
			}else{
				if(selectModels!= null){
					for(int i = 0;i<selectModels.size();i++){
						if(i==selectModels.size()-1){
							cartypenamestr +=selectModels.get(i).getCarno();
						}else{
							cartypenamestr +=selectModels.get(i).getCarno()+",";
						}
					}
				}
				userselectcar_dialog.setText(cartypenamestr);
			}
		}else{
			if(selectModels!= null){
				for(int i = 0;i<selectModels.size();i++){
					if(i==selectModels.size()-1){
						cartypenamestr +=selectModels.get(i).getCarno();
					}else{
						cartypenamestr +=selectModels.get(i).getCarno()+",";
					}
				}
			}
			userselectcar_dialog.setText(cartypenamestr);
		}

		userselectcar_dialog.setText(cartypenamestr);

		// Driver names are joined by commas in selection order, and an empty selection leaves the
		// row blank.
		String drivernamestr = "";
		if(selectedDriver!= null){
			for(int i = 0;i<selectedDriver.size();i++){
				if(i==selectedDriver.size()-1){
					drivernamestr +=selectedDriver.get(i).getName();
				}else{
					drivernamestr +=selectedDriver.get(i).getName()+",";
				}
			}
		}
		userselectdriver_dialog.setText(drivernamestr);
		submit_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts, so a failed submit leaves the
				// filled form on screen.
				carDialog.dismiss();
				Map<String,String> reqParmMap = new HashMap<String,String>();
				// The keys mirror the names read back in setOrderData. Examples are "days",
				// "is_pinche", "selectcartype" and "selectdriver".
				reqParmMap.put("sn",str_sn);
				reqParmMap.put("days",shichang+dateDanweiSelect);
				reqParmMap.put("renshu",renshu);
				reqParmMap.put("startusetime",usecarDateSelect);
				reqParmMap.put("upplace",uplocationInput);
				reqParmMap.put("downplace",downlocation);
				reqParmMap.put("is_pinche",pincheIdSelect);
				reqParmMap.put("reason",reason);
				reqParmMap.put("selectcartype",cartypestr);
				reqParmMap.put("selectdriver",driverstr);
				reqParmMap.put("usepersonphone",phoneinputSelect);
				reqParmMap.put("useperson",personnameSelect);
				reqParmMap.put("level",leibieSelect);
				reqParmMap.put("scope", fanweiname);
				reqParmMap.put("user",personidSelect);
				reqParmMap.put("beizu",beizhu);
				reqParmMap.put("index",mCurrentTab);
				// This is the zflag field string, such as "1", "0" or the value returned by the
				// picker, not submit's local boolean.
				reqParmMap.put("flag",zflag);
				reqParmMap.put("organid",centerOrganid);
				HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(ApplyCarToCityCompanyActivity.this,null);
				commAsyncTask.setShowDialog(0);
				commAsyncTask
						.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
							@Override
							public void postFormComplete(
									Map<String, Object> resultMap,
									Map<String, String> reqMap) {
								// "success" shows the server's message and finishes the activity.
								// "fail" shows the generic submitfailed toast. Any other result
								// leaves the screen as it is.
								if (resultMap!= null) {
									String result = (String) resultMap.get("result");
									String message = (String) resultMap.get("message");
									if("success".equals(result)){
										Toast.makeText(ApplyCarToCityCompanyActivity.this, message, Toast.LENGTH_SHORT).show();
										finish();
									}else if("fail".equals(result)){
										ActivityUtils.toast(ApplyCarToCityCompanyActivity.this, getString(R.string.submitfailed));
									}



								}

							}
						});
				commAsyncTask.execute(Constant.APPLY_OUT_CAR_URL, reqParmMap);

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
	 * Puts the tapped reason's text into the reason field, replacing anything typed there. The
	 * tapped label is disabled until another reason is tapped.
	 */
	private class UseCarReasonButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			// On the first tap there is no earlier label to re-enable. After that, the previous
			// label is enabled again before the new one is disabled.
			if(tv_selected == null){
				tv_selected = tv;
			} else {
				tv_selected.setEnabled(true);
			}
			tv_selected = tv;
			tv_selected.setEnabled(false);
			String reason = tv.getText().toString();
			ed_reasonView.setText(reason);
		}
	}
	/**
	 * The label disabled by the last reason tap. It is null until the first tap and shared by all
	 * the reason listeners.
	 */
	private TextView tv_selected;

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
		// Paired with the registration in onCreate, so the receiver does not outlive this
		// activity.
		unregisterReceiver();
	}

	@Override
	public void onClick(View v) {
		// The two address buttons set isDownAddr before opening the shared popup. This order is
		// required because the popup's item click reads the flag.
		switch (v.getId()){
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
}
