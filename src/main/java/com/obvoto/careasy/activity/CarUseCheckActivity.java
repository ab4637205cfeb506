/*
 * Drives a single form screen that builds a car-use record and posts it to the server. On creation
 * it loads the customer choices for the current kebutype, the car list and the driver list through
 * HttpPostAsyncTask callbacks. Each callback rebuilds spinner arrays with a placeholder at index
 * 0, and each spinner listener copies the chosen name and id into shared String fields. paicar()
 * moves the current car, driver, billing type and zhekoulv into seven parallel lists plus
 * hasPaiItems, then reloads the spinners so used entries drop out. Photos flow from camera or
 * gallery through crop and UpdateImageTask into three more lists and the grid's imgList. submit()
 * validates all of this, joins the lists with "|", and submitDialog() shows a summary whose
 * confirm button sends the request and finishes the activity on success.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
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
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.PersonFilterAdapter;
import com.obvoto.careasy.adapter.SpinerAdapter;
import com.obvoto.careasy.adapter.SpinerAdapter.IOnItemSelectListener;
import com.obvoto.careasy.adapter.applycar.CommonAddressAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask.PostFormCompleteListener;
import com.obvoto.careasy.bean.CarCostBean;
import com.obvoto.careasy.bean.DeptBean;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.HasPaiCarModel;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.bean.TroubleBean;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.bean.UserBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.BitmapUtils;
import com.obvoto.careasy.utils.locationutils.BDLoacationsingle;
import com.obvoto.careasy.view.DateSelectView;
import com.obvoto.careasy.view.NoScrollListView;
import com.obvoto.careasy.view.SpinerPopWindow;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog.OnSweetClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the six views wired in initView; the onClick switch routes each
 * view id to its action.
 */
public class CarUseCheckActivity extends BaseActivity implements
		OnClickListener {
	
	/**
	 * auto_personname is filled from showpersonList for the non-dept kebutype; down_location is
	 * written by the common-address popup when isDownAddr is true.
	 */
	private AutoCompleteTextView auto_personname,down_location;
	private AlertDialog customDialog;
	/**
	 * Holds the last "result" string returned by UpdateImageTask; each accepted value is also
	 * appended to imagPath.
	 */
	private String path;
	private PaiCarAdapter paiAdapter;
	private NoScrollListView listViewshow;
	private SelectTimeReceiver timeReceiver;
	private TextView tv_timeLevel,phone_person;
	private String[] strs_timeLevel;
	/**
	 * Current selections shared by the spinner listeners, paicar and submit. Each listener copies
	 * the entry at the chosen position from the matching arrays, so a value and its id come from
	 * the same index. The placeholder pleaseselect carries id "0", while the autocomplete path
	 * uses "" or "-1".
	 */
	private String str_timeSelected,str_timeLevelSelect,phone,name,insert_name,insert_phone,driver,carpaihao,nameid,
					billingtype, deptid, deptname,billingtypeid,driverid,carpaihaoid,realphone;
	private File tempFile;
	/**
	 * Set when a crop result arrives and read in UpdateImageTask.onPostExecute, so it holds the
	 * uri of the most recent crop only.
	 */
	private Uri picUril;
	private static final String PHOTO_FILE_NAME = "head_photo.jpg";
	private TextView tv_selected,dateshowView;
	private EditText ed_reasonView, up_locationView,txt_dayView,ed_beizuView,zhekoulvView;
	private DateSelectView dateSelectView; // 用车时间选择
	private BDLoacationsingle bdLoacationsingle; // 定位
	private View view_upcarAddr;
	private PopupWindow popupWindow_upcarAddr; // 高频用车地点弹出框
	private RelativeLayout rl_upcarAddr;  // 弹出框布局
	private ListView lv_upcarAddr; // 弹出框地址列表
	/**
	 * Filled by excuteCommonUpCarAddr on the first successful non-empty load. commonUpCarAddr
	 * reuses it afterwards without a request, and the popup item handler indexes it by row
	 * position.
	 */
	private List<UpLocationModel> list_upcarAddr = new ArrayList<UpLocationModel>(); // 上车地址的集合
	/**
	 * Set by onClick just before commonUpCarAddr, so the shared popup knows whether a picked
	 * address goes to down_location (true) or up_locationView (false).
	 */
	private boolean isDownAddr = false;
	private LinearLayout ll_user_car_reason, show_person, ll_findLocation,show_danwei,selectedcarLayout;
	private String[] userCarReasonStrs;
	private GridView picgridviewView;
	private String kehutypeselect; // 客户类型
	private String str_location; // 位置信息
	private String[] kehutype; // spinner选择客户类型
	/**
	 * "1" selects the dept and name spinners, and "0" selects the autocomplete list. The same
	 * value is posted as "type" when loading customers and when the form is submitted.
	 */
	private String kebutype = "1"; // 1 组织单位 0 不是
	private Spinner spin_kehutype; // 客户类型
	private ArrayAdapter<String> kehutypeAdapter = null; // 客户内容
	private Spinner spin_kehudept; // 客户部门
	private ArrayAdapter<String> deptAdapter = null; // 部门内容
	private Spinner spin_kehuname; // 客户姓名
	private ArrayAdapter<String> nameAdapter = null; // 姓名适配器
	/**
	 * Parallel arrays rebuilt on every customer load. Index 0 is a placeholder and index i+1 holds
	 * the i-th server record, so spinner position p maps to element p of each array.
	 */
	private String[] names, deptnames,  nameids, phones, deptids,realphones; // 姓名数组,手机号
	private String startDate,usercartime,usecarReason,uplocations = "",downlocation = "";
	private TextView phoneView;
	private ProgressBar progresskehuname,progresskehudept,progress_person; // 组织部门loading
	private TroubleAdapter troubleAdapter;
	private Button submitBtn,btn_common,btn_common2,submitpaicheBtn;
	/**
	 * Grid backing list. It starts with one add-tile bean whose flag is false, and uploads are
	 * inserted just before it. It therefore always ends with that tile, and each index below the
	 * last matches the same index of imagFile, imagPath and filenamestrPath.
	 */
	private List<TroubleBean> imgList = new ArrayList<TroubleBean>(); // 上传图片
	/**
	 * Seven parallel lists appended together by paicar, one entry per added row. carpaihaoset,
	 * sijiset and billtypeset also act as exclusion lists when the car, driver and billing
	 * spinners reload.
	 */
	private List<String> carpaihaoset = new ArrayList<>();
	private List<String> carpaihaoidset = new ArrayList<>();
	private List<String> sijiset = new ArrayList<>();
	private List<String> sijiidset = new ArrayList<>();
	private List<String> billtypeset = new ArrayList<>();
	private List<String> billtypeidset = new ArrayList<>();
	private List<String> zhekoulvset = new ArrayList<>();

	/**
	 * These three lists grow together only on a successful upload and shrink together on a tile
	 * delete, so their lengths equal the number of photo tiles.
	 */
	private List<Uri> imagFile = new ArrayList<Uri>(); // uri集合
	private List<String> imagPath = new ArrayList<>(); // 命名后的服务器路径
	private List<String> filenamestrPath = new ArrayList<>(); // 命名后的服务器路径
	private Spinner spin_driver; // 司机
	private ArrayAdapter<String> driverAdapter = null; // 司机适配器
	private String[] drivers, driversids; // 司机
	private Spinner spin_carno; // 车牌号
	private String[] carpaihaos, carpaihaoids ,billingtypes, billingtypeids; // 车牌号
	private ArrayAdapter<String> carpaihaoAdapter = null; // 车牌号适配器
	private Spinner spin_fei; // 收费类别
	private ArrayAdapter<String> billingtypeAdapter = null; // 适配器
	private LinearLayout mainlayout;
	private ScrollView layout_fullView;
	/**
	 * The same list instance is handed to paiAdapter in initValues, so adding or removing here
	 * changes the rows once notifyDataSetChanged runs. paicar inserts each new row at index 0.
	 */
	private List<HasPaiCarModel> hasPaiItems = new ArrayList<>();
	private ProgressBar progress_carno,progress_driver,progress_fei,progreeelocationBar;
	/**
	 * The list currently behind auto_personname; isSelectPerson checks typed text against it, and
	 * the dropdown click reads from it.
	 */
	private List<UserBean> showpersonList; // 非机构客户列表

	/**
	 * Setup order matters. initValues creates paiAdapter and imgList before initView attaches
	 * paiAdapter and setAdapter binds the grid. initKehuType, initCarnosSpinner and
	 * initDriverSpinner start requests whose callbacks fill the spinners later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_usecar_check);
		initTitle();
		initValues();
		initView();
		setAdapter();
		initUseCarReasonView();
		registerReceiver();
		setDateTimeLevelSpinner();  // 设置用车时长单位
		initKehuType(); // 获取spinner
		initCarnosSpinner();  // 获取车牌号
		initDriverSpinner(); // 获取司机
		initUpCarAddrPopupWindow(); // 高频用车地点
	}

	/**
	 * Replaces the action bar with a custom title layout whose back button finishes the activity.
	 * Setting only DISPLAY_SHOW_CUSTOM leaves the custom view as the sole content shown.
	 */
	private void initTitle() {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.action_bar_back_title);
		TextView tv_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.actionbar_title);
		tv_title.setText(getResources().getString(R.string.usercardengji));
		Button bt_back = (Button) actionBar.getCustomView().findViewById(
				R.id.btn_title_back);
		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * Binds the form views and wires click handling. It must run after initValues because its last
	 * step attaches paiAdapter.
	 */
	private void initView() {
		spin_kehutype = (Spinner) findViewById(R.id.spin_kehutype);
		
		show_danwei = (LinearLayout) findViewById(R.id.show_danwei);
		show_person = (LinearLayout) findViewById(R.id.show_person);
		dateSelectView = new DateSelectView(this);
		dateSelectView.delayMinutes = 0;
		spin_kehudept = (Spinner) findViewById(R.id.spin_kehudept);
		spin_kehuname = (Spinner) findViewById(R.id.spin_kehuname);
		progresskehudept = (ProgressBar) findViewById(R.id.progresskehudept);
		progresskehuname = (ProgressBar) findViewById(R.id.progresskehuname);
		phoneView = (TextView) findViewById(R.id.phone); // 电话
		
		auto_personname = (AutoCompleteTextView) findViewById(R.id.auto_personname);
		progress_person = (ProgressBar) findViewById(R.id.progress_person); // 客户名字下拉菜单
		phone_person = (TextView) findViewById(R.id.phone_person); // 电话
		submitBtn = (Button) findViewById(R.id.submit); // 提交
		listViewshow = (NoScrollListView) findViewById(R.id.listViewshow);  //派车列表
		
		layout_fullView = (ScrollView) findViewById(R.id.scrollViewve); //布局整体
		mainlayout = (LinearLayout) findViewById(R.id.layout); //布局整体
		submitpaicheBtn = (Button) findViewById(R.id.submitpaiche); //确定派车
		
		ll_user_car_reason = (LinearLayout) findViewById(R.id.ll_user_car_reason); //派车原因
		ed_reasonView = (EditText) findViewById(R.id.ed_reason); //派车原因
		selectedcarLayout = (LinearLayout) findViewById(R.id.selectedcar); //已选择的派车列表
		ll_findLocation = (LinearLayout) findViewById(R.id.dingweilocationicon); //定位
		progress_driver = (ProgressBar) findViewById(R.id.progress_driver); // 司机
		txt_dayView = (EditText) findViewById(R.id.txt_day); //输入天数
		ed_beizuView = (EditText) findViewById(R.id.ed_beizu); //备注
		zhekoulvView = (EditText) findViewById(R.id.zhekoulv); //折扣率
		// Every edit of the zhekoulv field passes through mTextWatcher, which resets out-of-range
		// values to "1".
		zhekoulvView.addTextChangedListener(mTextWatcher);
		spin_driver = (Spinner) findViewById(R.id.spin_driver); // 司机
		progress_driver = (ProgressBar) findViewById(R.id.progress_driver); // 司机
		picgridviewView = (GridView) findViewById(R.id.picgridview); //图片
		dateshowView = (TextView) findViewById(R.id.dateshow); //时间
		tv_timeLevel = (TextView) findViewById(R.id.danwei_time_value); // 天数单位
		up_locationView = (EditText) findViewById(R.id.up_location); //上车地点
		progreeelocationBar = (ProgressBar) findViewById(R.id.progreeelocation); //上车地点progress
		btn_common = (Button) findViewById(R.id.btn_common); // 高频上车地点
		down_location = (AutoCompleteTextView) findViewById(R.id.down_location); //下车地点
		btn_common2 = (Button) findViewById(R.id.btn_common2); // 高频下车地点
		progress_carno = (ProgressBar) findViewById(R.id.progress_carno); // 车牌号progress
		spin_carno = (Spinner) findViewById(R.id.spin_carno); // 车牌号
		spin_fei = (Spinner) findViewById(R.id.spin_fei); // 收费类别
		progress_fei = (ProgressBar) findViewById(R.id.progress_fei); // 收费类别progress
		dateshowView.setOnClickListener(this);
		ll_findLocation.setOnClickListener(this);
		btn_common.setOnClickListener(this);
		btn_common2.setOnClickListener(this);
		submitpaicheBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		// A touch on the background moves focus to mainlayout, taking it from the text fields. For
		// auto_personname that focus loss runs its check for an unknown name. Returning false lets
		// the touch continue to normal handling.
		mainlayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mainlayout.setFocusable(true);
				mainlayout.setFocusableInTouchMode(true);
				mainlayout.requestFocus();
				return false;
			}
		});
		listViewshow.setAdapter(paiAdapter);
	}

	/**
	 * Loads the string arrays for reasons, kebutype labels and time units. It also seeds imgList
	 * with the add tile (flag false) and builds paiAdapter over hasPaiItems.
	 */
	private void initValues() {
		userCarReasonStrs = getResources().getStringArray(
				R.array.user_car_reasons_checkusecar);
		kehutype = getResources().getStringArray(
				R.array.kehutype_list);
		imgList.add(new TroubleBean(false, BitmapFactory.decodeResource(
				getResources(), R.mipmap.car_easy_add_parcar_icon)));
		strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
		paiAdapter = new PaiCarAdapter(this, hasPaiItems);
	}

	/**
	 * Binds imgList to the photo grid; passing false for show_dialog gives tiles their add, delete
	 * and preview behaviour.
	 */
	private void setAdapter() {
		troubleAdapter = new TroubleAdapter(imgList,
				this, false);
		picgridviewView.setAdapter(troubleAdapter);
	}

	/**
	 * Called from the locate button. A pool thread polls getCity every 500 ms until it returns
	 * non-null. If the activity is finishing, the marker "error" ends the loop instead.
	 * onPostExecute then fills up_locationView or shows a failure toast.
	 */
	private void findLocatoin(){
		bdLoacationsingle = new BDLoacationsingle(getApplicationContext());
		new AsyncTask<String, String, String>(){
			@Override
			protected String doInBackground(String... params) {
				String location = null;
				while (null == location) {
					location = bdLoacationsingle.getCity();
					if (location == null) {
						// A null city never ends the loop on its own, so this exit keeps it from
						// sleeping on after the screen closes.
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
				progreeelocationBar.setVisibility(View.GONE);
				// The task can outlive the activity, so the form is left untouched once it is
				// finishing.
				if (isFinishing()) {
					return;
				}
				if(s.equals("error")){
					showCustomToast(getString(R.string.currentloactionfailed));
				}else{
					up_locationView.setText(s);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 日期天数单位添加
	 **/
	private void setDateTimeLevelSpinner() {
		// Copies strs_timeLevel into a list for SpinerAdapter and selects entry 0 as the default
		// unit, both on screen and in str_timeLevelSelect.
		final List<String> listType = new ArrayList<String>();
		for (int i = 0; i < strs_timeLevel.length; i++) {
			listType.add(strs_timeLevel[i]);
		}
		final SpinerAdapter mAdapter = new SpinerAdapter(this,
				listType);

		mAdapter.refreshData(listType, 0);
		// 初始化控件
		tv_timeLevel.setText(strs_timeLevel[0]);
		str_timeLevelSelect = strs_timeLevel[0];

		final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(new IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				if (pos >= 0 && pos <= listType.size()) {
					String value = listType.get(pos);
					tv_timeLevel.setText(value.toString());
					// tv_timeLevel keeps the label as shown; submit appends that text, not
					// str_timeLevelSelect, to the day count.
					str_timeLevelSelect = value.toLowerCase();
				}
			}
		});

		tv_timeLevel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Matches the popup width to the text view before dropping the popup down beneath
				// it.
				mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
				mSpinerPopWindow.showAsDropDown(tv_timeLevel);
			}
		});
	}

	/**
	 * Listens for the date-selection action so the chosen time can reach dateshowView. This
	 * registration is paired with the unregister call in onDestroy.
	 */
	private void registerReceiver() {
		// 接收时间选择结果的广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zkml.careasydriverapp.dateselectaction");
		timeReceiver = new SelectTimeReceiver();
		registerReceiver(timeReceiver, filter);
	}

	/**
	 * No-argument helper that hands the receiver registered in registerReceiver() to the Context
	 * method of the same name.
	 */
	private void unregisterReceiver() {
		unregisterReceiver(timeReceiver);
	}

	/**
	 * Opens the date picker at the bottom of R.id.mainlayout; its result comes back through
	 * SelectTimeReceiver rather than a return value.
	 */
	private void selectUseCarTime() {
		dateSelectView.showAtLocation((View) findViewById(R.id.mainlayout),
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Inflates one button per reason string and tags each with its index as a string. A
	 * UseCarReasonButtonClickListener on each copies the tapped text into ed_reasonView.
	 */
	private void initUseCarReasonView() {
		for (int i = 0; i < userCarReasonStrs.length; i++) {
			View view = View
					.inflate(this, R.layout.car_easy_applycar_reason_button,null);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(userCarReasonStrs[i]);
			tv.setTag(i + "");
			tv.setOnClickListener(new UseCarReasonButtonClickListener());
			ll_user_car_reason.addView(view);
		}
	}

	/**
	 * 设置客户类型监听 1 组织单位 0 不是
	 **/
	private void initKehuType() {
		// Fills spin_kehutype, shows the dept layout and loads the dept spinner for type "1"
		// directly. The listener then switches layouts and reloads customer data on each type
		// change.
		kehutypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, kehutype);
		kehutypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_kehutype.setAdapter(kehutypeAdapter);
		spin_kehutype.setSelection(0, true);
		// Guards against an empty resource array; with no labels, no initial dept load happens.
		if (kehutype.length != 0) {
			kehutypeselect = kehutype[0];
			kebutype = "1";
			initDeptSpinner(kebutype);
		}
		show_person.setVisibility(View.GONE);
		show_danwei.setVisibility(View.VISIBLE);

		spin_kehutype.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Every switch clears the customer fields, so a selection made in one layout is
				// not submitted under the other.
				kehutypeselect = kehutype[position];
				// Only the jiguandanwei label leads to the dept and name spinners; any other label
				// uses the autocomplete list with type "0".
				if (kehutypeselect
						.equals(getString(R.string.jiguandanwei))) {
					show_person.setVisibility(View.GONE);
					show_danwei.setVisibility(View.VISIBLE);
					auto_personname.setText("");
					phone_person.setText("");
					deptname = "";
					deptid = "";
					name = "";
					nameid = "";
					phone = "";
					kebutype = "1";
					initDeptSpinner(kebutype);
				} else {
					deptname = "";
					deptid = "";
					name = "";
					nameid = "";
					phone = "";

					show_person.setVisibility(View.VISIBLE);
					show_danwei.setVisibility(View.GONE);
					kebutype = "0";
					initAutoCompleteTextView(kebutype);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Posts type to GET_USECAR_TYPE_URL and turns the model's "resultList" into DeptBean rows. A
	 * model of "{}" or an empty list leaves only the placeholder with id "0". For example, three
	 * departments give arrays of length 4, and position 2 maps to the second department. The
	 * spinner listener is attached inside the callback, after the arrays exist.
	 */
	private void initDeptSpinner(String type) {
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("type", type);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(CarUseCheckActivity.this,progresskehudept);
		commAsyncTask.setShowDialog(1);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap,Map<String, String> reqMap) {
				String reqResultStr = resultMap.get("model").toString();
				List<DeptBean> listItems = null;
				if (!reqResultStr.equals("{}")) {
					String listStr = StringUtils.transJsonToMap(reqResultStr).get("resultList").toString();
					TypeToken<List<DeptBean>> typeToken = new TypeToken<List<DeptBean>>() {
					};
					listItems = StringUtils.convertMapToList(listStr, typeToken);
				}
				if (listItems == null || listItems.size() == 0) {
					deptnames = new String[1];
					deptnames[0] = getResources().getString(R.string.pleaseselect);
					deptname = deptnames[0];
					deptids = new String[1];
					deptids[0] = "0";
					deptid = deptids[0];
				} else {
					deptnames = new String[(listItems.size() + 1)];
					deptids = new String[(listItems.size() + 1)];
					deptnames[0] = getResources().getString(R.string.pleaseselect);
					deptids[0] = "0";
					for (int i = 0; i < listItems.size(); i++) {
						deptnames[i + 1] = listItems.get(i).getOrganname();
						deptids[i + 1] = listItems.get(i).getId();
					}
				}
				deptAdapter = new ArrayAdapter<String>(CarUseCheckActivity.this,
						android.R.layout.simple_spinner_dropdown_item,deptnames);
				deptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spin_kehudept.setAdapter(deptAdapter);
				spin_kehudept.setSelection(0, true);
				// Both branches above leave at least one element, so this always resets deptid and
				// deptname to the placeholder.
				if (deptids.length != 0) {
					deptid = deptids[0];
					deptname = deptnames[0];
				}
				
				// 默认第一个情况下
				if (getString(R.string.pleaseselect).equals(deptname)) {
					progresskehuname.setVisibility(View.GONE);
					names = new String[1];
					names[0] = getResources().getString(R.string.pleaseselect);
					name = names[0];
					nameids = new String[1];
					nameids[0] = "0";
					nameid = nameids[0];
					nameAdapter = new ArrayAdapter<String>(CarUseCheckActivity.this,
							android.R.layout.simple_spinner_dropdown_item,
							names);
					nameAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spin_kehuname.setAdapter(nameAdapter);
					spin_kehuname.setSelection(0, true);
				}

				spin_kehudept
						.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								deptname = deptnames[position];
								deptid = deptids[position];
								// Choosing a real department loads its users. Going back to the
								// placeholder clears the name spinner locally, without a request.
								if (!getString(R.string.pleaseselect).equals(deptname)) {
									initDepeUserByidSpinner(deptid);
								} else {
									progresskehuname.setVisibility(View.GONE);
									names = new String[1];
									names[0] = getResources().getString(R.string.pleaseselect);
									name = names[0];
									nameids = new String[1];
									nameids[0] = "0";
									nameid = nameids[0];
									nameAdapter = new ArrayAdapter<String>(CarUseCheckActivity.this,
													android.R.layout.simple_spinner_dropdown_item,names);
									nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									spin_kehuname.setAdapter(nameAdapter);
									spin_kehuname.setSelection(0, true);
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
			}
		});
		commAsyncTask.execute(Constant.GET_USECAR_TYPE_URL,reqParmMap);
	}

	/**
	 * 根据部门id获取用户信息
	 **/
	private void initDepeUserByidSpinner(String id) {
		// Posts the department id to GET_USECAR_BY_ID_URL and builds four parallel arrays from the
		// UserBean list, with a placeholder row whose phones are empty. phoneView shows phone,
		// while realphone is what submitDialog later posts as "phone".
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("id", id);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(CarUseCheckActivity.this,progresskehuname);
		commAsyncTask.setShowDialog(1);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap,Map<String, String> reqMap) {
				String reqResultStr = resultMap.get("model").toString();
				List<UserBean> listItems = null;
				if (!reqResultStr.equals("{}")) {
					String listStr = StringUtils.transJsonToMap(reqResultStr).get("resultList").toString();
					TypeToken<List<UserBean>> typeToken = new TypeToken<List<UserBean>>() {};
					listItems = StringUtils.convertMapToList(listStr, typeToken);
				}
				if (listItems == null || listItems.size() == 0) {
					names = new String[1];
					names[0] = getResources().getString(R.string.pleaseselect);
					name = names[0];
					phones = new String[1];
					phones[0] = "";
					phone = phones[0];
					realphones = new String[1];
					realphones[0] = "";
					realphone = realphones[0];
					nameids = new String[1];
					nameids[0] = "0";
					nameid = nameids[0];
				} else {
					names = new String[(listItems.size() + 1)];
					nameids = new String[(listItems.size() + 1)];
					phones = new String[(listItems.size() + 1)];
					realphones = new String[(listItems.size() + 1)];
					names[0] = getResources().getString(R.string.pleaseselect);
					nameids[0] = "0";
					phones[0] = "";
					realphones[0] = "";
					for (int i = 0; i < listItems.size(); i++) {
						names[i + 1] = listItems.get(i).getRealname();
						nameids[i + 1] = listItems.get(i).getId();
						phones[i + 1] = listItems.get(i).getPhone();
						realphones[i + 1] = listItems.get(i).getRealphone();
					}
				}
				nameAdapter = new ArrayAdapter<String>(CarUseCheckActivity.this,
						android.R.layout.simple_spinner_dropdown_item,names);
				nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spin_kehuname.setAdapter(nameAdapter);
				spin_kehuname.setSelection(0, true);
				if (nameids.length != 0) {
					nameid = nameids[0];
					name = names[0];
					phone = phones[0];
					realphone = realphones[0];
				}
				// After a reload, index 0 is the placeholder, so this clears the shown phone.
				phoneView.setText(phone);

				spin_kehuname.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								name = names[position];
								nameid = nameids[position];
								phone = phones[position];
								realphone = realphones[position];
								// The placeholder row has an empty phone, so the text is cleared
								// explicitly rather than copied.
								if (!getResources().getString(R.string.pleaseselect).equals(name)) {
									phoneView.setText(phone);
								} else {
									phoneView.setText("");
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
			}
		});
		commAsyncTask.execute(Constant.GET_USECAR_BY_ID_URL,reqParmMap);
	}

	private PersonFilterAdapter personAdapter;

	/**
	 * 获取检索
	 * 
	 * @param type
	 *            1 机构单位 0 非机构单位
	 */
	private void initAutoCompleteTextView(String type) {
		// Posts the kebutype to GET_USECAR_TYPE_URL and binds the UserBean list to
		// auto_personname. An empty result is replaced by one bean named kongnull with id "-1", so
		// the list is never empty, and picking that bean clears the selection. A threshold of 1
		// starts filtering after one typed character, and focus or a click forces the dropdown
		// open.
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("type", type);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(CarUseCheckActivity.this,progress_person);
		commAsyncTask.setShowDialog(1);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap,Map<String, String> reqMap) {
				String reqResultStr = resultMap.get("model").toString();
				List<UserBean> listItems = null;
				if (!reqResultStr.equals("{}")) {
					String listStr = StringUtils.transJsonToMap(reqResultStr).get("resultList").toString();
					TypeToken<List<UserBean>> typeToken = new TypeToken<List<UserBean>>() {};
					listItems = StringUtils.convertMapToList(listStr, typeToken);
				}
				if (listItems == null || listItems.size() == 0) {
					names = new String[1];
					names[0] = getResources().getString(R.string.kongnull);
					name = names[0];
					phones = new String[1];
					phones[0] = "";
					phone = phones[0];
					realphones = new String[1];
					realphones[0] = "";
					realphone = realphones[0];
					nameids = new String[1];
					nameids[0] = "-1";
					nameid = nameids[0];
					/**如果是空列表*/
					UserBean userInfor = new UserBean();
					userInfor.setRealname(name);
					userInfor.setPhone(phone);
					userInfor.setId(nameid);
					userInfor.setRealphone(realphone);
					listItems = new ArrayList<UserBean>();
					listItems.add(userInfor);
				}
				showpersonList = listItems;
				personAdapter = new PersonFilterAdapter(listItems,CarUseCheckActivity.this);
				auto_personname.setAdapter(personAdapter);
				auto_personname.setThreshold(1);
				auto_personname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						AutoCompleteTextView view = (AutoCompleteTextView) v;
						if (hasFocus) {
							view.showDropDown();
						} else {
							// On losing focus, text that matches no realname in showpersonList
							// clears the phone fields and offers to add a new customer. Empty text
							// is left alone.
							String str = auto_personname.getText().toString().trim();//选择过了
							boolean flag = isSelectPerson(showpersonList, str);
							
							if (!TextUtils.isEmpty(str) && !flag) {
								phone_person.setText("");
								phone = "";
								realphone = "";
								createDialogInsertPerson();
							}
						}
					}
				});
				auto_personname.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AutoCompleteTextView view = (AutoCompleteTextView) v;
						view.showDropDown();
					}
				});
				auto_personname.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
						// Reads the bean at the clicked position from showpersonList and copies
						// its id, name and both phones into the shared fields.
						UserBean model = showpersonList.get(arg2);
						nameid = model.getId();
						name = model.getRealname();
						phone = model.getPhone();
						realphone = model.getRealphone();
						
						// The kongnull placeholder and empty names reset the customer fields to
						// empty strings instead of copying them.
						if (!TextUtils.isEmpty(name)	&& !name.equals(getResources().getString(R.string.kongnull))) {
							phone_person.setText(phone);
							auto_personname.setText(model.getRealname());
							// Places the cursor after the inserted name.
							auto_personname.setSelection(model.getRealname().length());
						} else {
							phone_person.setText("");
							auto_personname.setText("");
							
							nameid = "";
							name = "";
							phone = "";
							realphone = "";
						}
					}
				});
			}
		});
		commAsyncTask.execute(Constant.GET_USECAR_TYPE_URL, reqParmMap);
	}


	/**
	 * 查看是否选中了应该客户
	 * 
	 * @param listItems
	 *            集合
	 * @param str
	 *            判定人
	 */
	private boolean isSelectPerson(List<UserBean> listItems, String str) {
		// Exact, case-sensitive match of str against each realname. A null or empty list yields
		// false, so every typed name then counts as unknown.
		boolean flag = false;
		if (listItems != null && listItems.size() != 0) {
			for (int i = 0; i < listItems.size(); i++) {
				if (str.equals(listItems.get(i).getRealname())) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 客户查询无结果时提示新增客户
	 * */
	private void createDialogInsertPerson() {
		// Works in two steps: a confirmation dialog, then customDialog with five inputs, of which
		// name and phone are required. On a "success" reply the model's "id" becomes nameid, the
		// typed name and phone become the selection, and the list is reloaded. Any other reply
		// clears nameid, name and phone and shows the server message.
		String app_name_tip = ActivityUtils.getStringXmlValue(this,R.string.app_name_tip);
		String message = ActivityUtils.getStringXmlValue(this,R.string.nokehuinsert);
		String sure = ActivityUtils.getStringXmlValue(this, R.string.submit);
		String cancel = ActivityUtils.getStringXmlValue(this, R.string.cancel);
		ActivityUtils.getBuilderSubmit(CarUseCheckActivity.this,app_name_tip,
						new OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								AlertDialog.Builder builder = new AlertDialog.Builder(
										CarUseCheckActivity.this); // 先得到构造器
								LayoutInflater inflater = LayoutInflater.from(CarUseCheckActivity.this);
								View layout = inflater.inflate(R.layout.car_easy_insert_person, null);
								final EditText et_kehuname = (EditText) layout.findViewById(R.id.et_kehuname);
								final EditText et_kehuphone = (EditText) layout.findViewById(R.id.et_kehuphone);
								final EditText et_shenfenno = (EditText) layout.findViewById(R.id.et_shenfenno);
								final EditText et_dept_input = (EditText) layout.findViewById(R.id.et_dept_input);
								final EditText et_beizhu_input = (EditText) layout.findViewById(R.id.et_beizhu_input);
								et_kehuname.setText(auto_personname.getText().toString().trim());
								Button submitBtn = (Button) layout.findViewById(R.id.dialogsubmit);
								Button cancelBtn = (Button) layout.findViewById(R.id.dialogcancel);

								submitBtn.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										insert_name = et_kehuname.getText().toString().trim();
										insert_phone = et_kehuphone.getText().toString().trim();
										String insert_shenfenno = et_shenfenno.getText().toString().trim();
										String insert_dept = et_dept_input.getText().toString().trim();
										String insert_beizhu = et_beizhu_input.getText().toString().trim();
										if(TextUtils.isEmpty(insert_name)){
											showCustomToast(getString(R.string.inputkehuname));
										}else if(TextUtils.isEmpty(insert_phone)){
											showCustomToast(getString(R.string.inputkehuphone));
										}else{
											// customDialog is a field so that both form buttons
											// can close it; it is dismissed before the request
											// starts.
											if(null != customDialog){
												customDialog.dismiss();
											}
											Map<String, String> reqParmMap = new HashMap<String, String>();
											reqParmMap.put("customerName", insert_name);
											reqParmMap.put("customerTel", insert_phone);
											reqParmMap.put("idCard", insert_shenfenno);
											reqParmMap.put("customerOrganName", insert_dept);
											reqParmMap.put("beizhu", insert_beizhu);
											HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(CarUseCheckActivity.this,progress_person);
											commAsyncTask.setShowDialog(0);
											commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
												@Override
												public void postFormComplete(Map<String, Object> resultMap,Map<String, String> reqMap) {
													String result = (String) resultMap.get("result");
													String message = (String) resultMap.get("message");
													if (!result.equals("success")) {
														nameid = "";
														name = "";
														phone = "";
														ActivityUtils.toast(CarUseCheckActivity.this,resultMap.get("message").toString());
													} else {
														String reqResultStr = resultMap.get("model").toString();
														String id = StringUtils.transJsonToMap(
																		reqResultStr).get("id").toString();
														UserBean userInfor = new UserBean();
														userInfor.setId(id);
														
														if ("success".equals(result)) {
															Toast.makeText(CarUseCheckActivity.this, message, Toast.LENGTH_SHORT).show();
															nameid = userInfor.getId();
															name = insert_name;
															phone = insert_phone;
															realphone = insert_phone;
															auto_personname.setText(insert_name);
															phone_person.setText(insert_phone);
															// Reloading rebuilds showpersonList, so a later
															// focus loss can match the new name if the server
															// now lists it.
															initAutoCompleteTextView(kebutype);
															
														} else {
															nameid = "";
															name = "";
															phone = "";
														}
													}
												}
											});
											commAsyncTask.execute(Constant.SUBMIT_INSERT_USER_URL,reqParmMap);
										}
									}
								});

								cancelBtn.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if(null != customDialog){
											customDialog.dismiss();
										}
									}
								});

								builder.setTitle(R.string.insertkehumsg);
								builder.setView(layout);
								customDialog = builder.create();
								customDialog.show();
							}
						}, new OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
							}
						}, sure, cancel, message, 3);
	}

	/**
	 * 车牌号获取
	 */
	private void initCarnosSpinner() {
		// Requests the cars from GET_CARNOS_URL with no parameters and reads "carList". Cars
		// already in carpaihaoset are removed first, so one car cannot be added to two rows.
		// Resetting to index 0 and calling initFeeSpinner with id "0" also resets the billing
		// spinner. paicar and row deletion call this again to refresh the exclusions.
		Map<String, String> reqParmMap = new HashMap<String, String>();

		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(CarUseCheckActivity.this,progress_carno);
		commAsyncTask.setShowDialog(1);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap,Map<String, String> reqMap) {
				String reqResultStr = resultMap.get("model").toString();
				List<TaskBean> listItems = null;
				if (!reqResultStr.equals("{}")) {
					String listStr = StringUtils.transJsonToMap(reqResultStr).get("carList").toString();
					TypeToken<List<TaskBean>> typeToken = new TypeToken<List<TaskBean>>() {};
					listItems = StringUtils.convertMapToList(listStr, typeToken);
				}
				if (listItems == null || listItems.size() == 0) {
					carpaihaos = new String[1];
					carpaihaos[0] = getResources().getString(R.string.pleaseselect);
					carpaihao = carpaihaos[0];
					carpaihaoids = new String[1];
					carpaihaoids[0] = "0";
					carpaihaoid = carpaihaoids[0];
				} else {
					/**setlist的索引和集合索引保持一致*/
					listItems = deleteListIndex(listItems, carpaihaoset);
					carpaihaos = new String[(listItems.size() + 1)];
					carpaihaoids = new String[(listItems.size() + 1)];
					
					carpaihaos[0] = getResources().getString(R.string.pleaseselect);
					carpaihaoids[0] = "0";
					
					for (int i = 0; i < listItems.size(); i++) {
						carpaihaos[i + 1] = listItems.get(i).getCarno();
						carpaihaoids[i + 1] = listItems.get(i).getId();
					}
				}
				carpaihaoAdapter = new ArrayAdapter<String>(CarUseCheckActivity.this,
						android.R.layout.simple_spinner_dropdown_item,carpaihaos);
				carpaihaoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spin_carno.setAdapter(carpaihaoAdapter);
				spin_carno.setSelection(0, true);
				if (carpaihaoids.length != 0) {
					carpaihaoid = carpaihaoids[0];
					carpaihao = carpaihaos[0];
					initFeeSpinner(carpaihaoid);
				}
				spin_carno.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						// Each car choice reloads the billing types for that car id; the
						// placeholder id "0" resets them locally.
						carpaihaoid = carpaihaoids[position];
						carpaihao = carpaihaos[position];
						initFeeSpinner(carpaihaoid);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}
		});
		commAsyncTask.execute(Constant.GET_CARNOS_URL, reqParmMap);
	}

	/**
	 * 获取收费类别
	 * 
	 * @param carid
	 *            车id
	 */
	private void initFeeSpinner(String carid) {
		// Only a non-empty id other than "0" triggers a request to GET_FEEIBY_CARNO_URL. Otherwise
		// the billing spinner is reset to a single placeholder with id "0", which paicar rejects.
		if (!TextUtils.isEmpty(carid) && !"0".equals(carid)) { // 不为0的情况下
			Map<String, String> reqParmMap = new HashMap<String, String>();
			reqParmMap.put("id", carid);

			HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(CarUseCheckActivity.this,progress_fei);
			commAsyncTask.setShowDialog(1);
			commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
				@Override
				public void postFormComplete(Map<String, Object> resultMap,Map<String, String> reqMap) {
					String reqResultStr = resultMap.get("model").toString();
					List<CarCostBean> listItems = null;
					if (!reqResultStr.equals("{}")) {
						// Reads "billingTypeList" and removes types already in billtypeset, so a
						// type used by one row is not offered for another car.
						String listStr = StringUtils.transJsonToMap(reqResultStr).get("billingTypeList").toString();
						TypeToken<List<CarCostBean>> typeToken = new TypeToken<List<CarCostBean>>() {};
						listItems = StringUtils.convertMapToList(listStr, typeToken);
					}
					if (listItems == null || listItems.size() == 0) {
						billingtypes = new String[1];
						billingtypes[0] = getResources().getString(R.string.pleaseselect);
						billingtype = billingtypes[0];
						billingtypeids = new String[1];
						billingtypeids[0] = "0";
						billingtypeid = billingtypeids[0];
					} else {
						/**setlist的索引和集合索引保持一致*/
						listItems = deleteBilltypeListIndex(listItems, billtypeset);
						
						billingtypes = new String[(listItems.size() + 1)];
						billingtypeids = new String[(listItems.size() + 1)];
						
						billingtypes[0] = getResources().getString(R.string.pleaseselect);
						billingtypeids[0] = "0";
						
						for (int i = 0; i < listItems.size(); i++) {
							billingtypes[i + 1] = listItems.get(i).getBillingtype();
							billingtypeids[i + 1] = listItems.get(i).getId();
						}
					}
					billingtypeAdapter = new ArrayAdapter<String>(CarUseCheckActivity.this,android.R.layout.simple_spinner_dropdown_item,billingtypes);
					billingtypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spin_fei.setAdapter(billingtypeAdapter);
					spin_fei.setSelection(0, true);
					if (billingtypeids.length != 0) {
						billingtypeid = billingtypeids[0];
						billingtype = billingtypes[0];
					}
					spin_fei.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,	View arg1, int position, long arg3) {
							billingtypeid = billingtypeids[position];
							billingtype = billingtypes[position];
						}
						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				}
			});
			commAsyncTask.execute(Constant.GET_FEEIBY_CARNO_URL, reqParmMap);
		} else {
			billingtypes = new String[1];
			billingtypes[0] = getResources().getString(R.string.pleaseselect);
			billingtype = billingtypes[0];
			billingtypeids = new String[1];
			billingtypeids[0] = "0";
			billingtypeid = billingtypeids[0];

			billingtypeAdapter = new ArrayAdapter<String>(CarUseCheckActivity.this,android.R.layout.simple_spinner_dropdown_item,billingtypes);
			billingtypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spin_fei.setAdapter(billingtypeAdapter);
			spin_fei.setSelection(0, true);
			if (billingtypeids.length != 0) {
				billingtypeid = billingtypeids[0];
				billingtype = billingtypes[0];
			}
		}
	}

	/**
	 * 删除已经选择的收费方式
	 * */
	private List<CarCostBean> deleteBilltypeListIndex(List<CarCostBean> items,List<String> set){
		// Removes, in place, each item whose billing type equals any string in set, and returns
		// the same list. After a removal, i and len step back so the element shifted into slot i
		// is checked too. Example: types [A, B, B, C] with set [B]. Index 1 is removed, the second
		// B moves to index 1 and is removed as well, leaving [A, C].
		for (String str:set) {
			int len = items.size();
			for (int i = 0; i < len; i++) {
				if(items.get(i).getBillingtype().equals(str)){
					items.remove(i);
					len = len - 1;
					i--;
				}
			}
		}
		return items;
	}
	
	/**
	 * 删除已经选择的车牌号
	 * */
	private List<TaskBean> deleteListIndex(List<TaskBean> items,List<String> set){
		// Same in-place removal as deleteBilltypeListIndex, matching getCarno against the
		// carpaihaoset entries.
		for (String str:set) {
			int len = items.size();
			for (int i = 0; i < len; i++) {
				if(items.get(i).getCarno().equals(str)){
					items.remove(i);
					len = len - 1;
					i--;
				}
			}
		}
		return items;
	}
	
	/**
	 * 删除已经选择的司机
	 * */
	private List<DriverModel> deleteSijiListIndex(List<DriverModel> items,List<String> set){
		// Same in-place removal, matching drivers by realname. Every driver whose name equals an
		// added one is dropped, even with a different id.
		for (String str:set) {
			int len = items.size();
			for (int i = 0; i < len; i++) {
				if(items.get(i).getRealname().equals(str)){
					items.remove(i);
					len = len - 1;
					i--;
				}
			}
		}
		return items;
	}
	
	/**
	 * 司机获取
	 */
	private void initDriverSpinner() {
		// Requests drivers from GET_DRIVER_CHECK_URL and reads "driverList". It removes names
		// already in sijiset and rebuilds drivers and driversids with the placeholder at index 0.
		Map<String, String> reqParmMap = new HashMap<String, String>();

		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(CarUseCheckActivity.this,progress_driver);
		commAsyncTask.setShowDialog(1);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap,
					Map<String, String> reqMap) {
				String reqResultStr = resultMap.get("model").toString();
				List<DriverModel> listItems = null;
				if (!reqResultStr.equals("{}")) {
					String listStr = StringUtils.transJsonToMap(reqResultStr)
							.get("driverList").toString();
					TypeToken<List<DriverModel>> typeToken = new TypeToken<List<DriverModel>>() {
					};
					listItems = StringUtils.convertMapToList(
							listStr, typeToken);
				}
				if (listItems == null || listItems.size() == 0) {
					drivers = new String[1];
					drivers[0] = getResources().getString(R.string.pleaseselect);
					driver = drivers[0];
					driversids = new String[1];
					driversids[0] = "0";
					driverid = driversids[0];
				} else {
					listItems = deleteSijiListIndex(listItems, sijiset);
					drivers = new String[(listItems.size() + 1)];
					driversids = new String[(listItems.size() + 1)];
					drivers[0] = getResources().getString(R.string.pleaseselect);
					driversids[0] = "0";
					for (int i = 0; i < listItems.size(); i++) {
						drivers[i + 1] = listItems.get(i).getRealname();
						driversids[i + 1] = listItems.get(i).getId();
					}
				}
				driverAdapter = new ArrayAdapter<String>(CarUseCheckActivity.this,
						android.R.layout.simple_spinner_dropdown_item, drivers);
				driverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spin_driver.setAdapter(driverAdapter);
				spin_driver.setSelection(0, true);
				if (driversids.length != 0) {
					driverid = driversids[0];
					driver = drivers[0];
				}
				spin_driver.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						driverid = driversids[position];
						driver = drivers[position];
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}
		});
		commAsyncTask.execute(Constant.GET_DRIVER_CHECK_URL, reqParmMap);
	}

	// 上传图片弹框
	private void updateHeadImg() {
		// Shows a picker dialog whose two actions start camera() or gallery(); both lead back to
		// onActivityResult and then to crop.
		String app_name_tip = ActivityUtils.getStringXmlValue(this,
				R.string.upload_pic);
		String cancel = ActivityUtils.getStringXmlValue(this, R.string.cancel);
		ActivityUtils.getBuilderUploadHead(this, app_name_tip, null,
				new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						camera();// 照相上传
						sweetAlertDialog.dismiss();
					}
				}, new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						gallery();
						sweetAlertDialog.dismiss();
					}
				}, cancel, "", 5);
	}


	private File pictureFile;

	/**
	 * 每次选择照片 自动裁剪 然后上传服务器相片
	 * */
	private void gallery() {
		// The picked image's uri arrives in onActivityResult under PHOTO_REQUEST_GALLERY and is
		// passed to crop.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, Constant.PHOTO_REQUEST_GALLERY);
	}

	/**
	 * With external storage present, the photo is written to PHOTO_FILE_NAME there, the same path
	 * onActivityResult rebuilds for cropping. Without it no output is set, and the result branch
	 * shows a toast instead.
	 */
	private void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (BitmapUtils.hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, Constant.PHOTO_REQUEST_CAMERA);
	}

	/**
	 * 图片预览路径转换
	 * */
	private String[] getImageUrls(List<Uri> listItemstemp) {
		// Resolves each stored uri to a file path for GalleryActivity. It returns null, not an
		// empty array, for a null or empty list.
		String[] array = null;
		if((listItemstemp != null) && (listItemstemp.size() != 0)){
			array = new String[listItemstemp.size()];
			for (int i = 0; i < listItemstemp.size(); i++) {
				array[i] = uriToRealPath(this, listItemstemp.get(i));
			}
		}
		return array;
	}
	
	// 通过uri获取路径
	public String uriToRealPath(Context context, Uri uri) {
		// Reads the DATA column from the first row of a content-resolver query on the uri.
		Cursor cursor = context.getContentResolver().query(uri,new String[] { MediaStore.Files.FileColumns.DATA }, null,
				null, null);
		cursor.moveToFirst();
		String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
		cursor.close();
		return imgPath;
	}
	
	/**
	 * 裁剪图片
	 * @param uri
	 *            未裁剪图片资源uri
	 **/
	private void crop(Uri uri) {
		// Asks the crop activity for a square 250 by 250 JPEG. return-data asks for the bitmap
		// itself in the result, which onActivityResult reads from the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 返回格式
		intent.putExtra("noFaceDetection", true); // 无人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Constant.PHOTO_REQUEST_CUT);
	}

	/**
	 * Crop bitmap shared between onActivityResult and UpdateImageTask; it becomes the tile image
	 * on success and is recycled on upload failure.
	 */
	private Bitmap bitmap;

	/**
	 * Runs the photo chain: gallery or camera results go to crop, and a crop result is saved to a
	 * file and uploaded by UpdateImageTask. Any non-OK result stops the chain at that point.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			// 未选择或已取消，不裁剪也不上传
		} else if (requestCode == Constant.PHOTO_REQUEST_GALLERY) { // 相册选择照片
			if(data != null){
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == Constant.PHOTO_REQUEST_CAMERA) {
			if (BitmapUtils.hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				showCustomToast(getString(R.string.nosdcard));
			}
		} else if (requestCode == Constant.PHOTO_REQUEST_CUT) { // 取得裁剪后的图片
				try {
					bitmap = data.getParcelableExtra("data");
					// When the crop result carries no uri, the bitmap is inserted into MediaStore
					// and that uri is kept; picUril is later added to imagFile for preview paths.
					if (data.getData() != null) {
						picUril = data.getData();
					} else {
						picUril = Uri
									.parse(MediaStore.Images.Media.insertImage(
												getContentResolver(), bitmap,null, null));
					}
					File pictureFile = BitmapUtils.saveBitmap2file(bitmap);
					/** 上传图片 */
					UpdateImageTask task = new UpdateImageTask();
					task.execute(new String[] {pictureFile.getAbsolutePath(), Constant.UPLOAD_IMAGE_CHECK_URL});

					Log.d("lyyo", "picUril: " + picUril + " ");
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		super.onActivityResult(requestCode, resultCode, data);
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
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; the receiver is removed as the activity is
		// destroyed.
		super.onDestroy();
		unregisterReceiver();
	}

	/** 选择用车时间 */
	private class SelectTimeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Accepts only the date-selection action. It stores the "date" extra in
			// str_timeSelected and shows it in dateshowView, whose text submit reads as the start
			// time.
			if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
				str_timeSelected = intent.getStringExtra("date"); // 选择时间
				Log.e("gac", "str_timeSelected:" + str_timeSelected);
				dateshowView.setText(str_timeSelected);
			}
		}
	}

	/** 上传图片 **/
	private class UpdateImageTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... arg0) {
			// arg0[0] is the saved file's local path and arg0[1] the upload URL.
			return BitmapUtils.uploadCheccar(arg0[0], arg0[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Closes the loading dialog shown in onPreExecute. A JSON "result" that is non-empty
			// and not "sessionfail" is taken as the server path. Null replies, JSON errors and
			// other values show a failure toast and recycle the bitmap.
			ActivityUtils.cancelDiaolg();
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					path = jsonObject.getString("result");
					if (!TextUtils.isEmpty(path) && !"sessionfail".equals(path)) {
						// Every upload adds the same literal name, so filenamestrPath only keeps
						// count with imagPath and the other lists.
						filenamestrPath.add("111.jpg"); // 命名
						imagPath.add(path);
						/**
						 * 提交路径和img同时进行，添加列表
						 * */
						imagFile.add(picUril); // 本地
						// Inserts before the trailing add tile. With two photos imgList is [p0,
						// p1, add] and size is 3, so the new tile goes to index 2 and the add tile
						// moves to 3.
						imgList.add(imgList.size() - 1, new TroubleBean(true,
								bitmap)); // 本地
						troubleAdapter.notifyDataSetChanged();
						showCustomToast(getString(R.string.shangchuansuccess));
					} else {
						showCustomToast(getString(R.string.shangchuanfail));
						BitmapUtils.recyleBitmap1(bitmap);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showCustomToast(getString(R.string.shangchuanfail));
					BitmapUtils.recyleBitmap1(bitmap);
				}
			} else {
				showCustomToast(getString(R.string.shangchuanfail));
				BitmapUtils.recyleBitmap1(bitmap);
			}
		}

		@Override
		protected void onPreExecute() {
			ActivityUtils.showDialog(CarUseCheckActivity.this,
					getString(R.string.loadingnow));
		}
	}

	/**
	 * Grid adapter over imgList. Flagged beans are photo tiles with a delete button and a preview
	 * click; the unflagged add tile opens updateHeadImg. With show_dialog true, tiles only show
	 * their bitmap and get no listeners; this class builds it with false.
	 */
	public class TroubleAdapter extends BaseAdapter {
		private boolean show_dialog = false;
		private List<TroubleBean> mList;
		private Context mContext;

		public TroubleAdapter(List<TroubleBean> list, Context context,boolean show_dialog) {
			mList = list;
			mContext = context;
			this.show_dialog = show_dialog;
		}

		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		public Object getItem(int position) {
			return mList != null ? mList.get(position) : null;
		}

		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			public ImageView pic_item, delete;
		}

		/**
		 * Listeners are recreated on each bind and capture this row's position and flag, so a
		 * recycled view acts for the row it now shows.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.car_easy_usecar_check_adapter_item, null);
				holder.pic_item = (ImageView) convertView.findViewById(R.id.pic_item);
				holder.delete = (ImageView) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TroubleBean troubleBean = mList.get(position);
			final boolean flag = troubleBean.isFlag();

			if (!show_dialog) {
				if (flag) {
					holder.pic_item.setImageBitmap(mList.get(position).getBitmap());
					holder.delete.setVisibility(View.VISIBLE);
				} else {
					holder.pic_item.setImageResource(R.mipmap.car_easy_add_parcar_icon);
					holder.delete.setVisibility(View.GONE);
				}
				holder.delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only photo tiles delete. Removing the same index from all four lists
						// keeps them aligned, because photo tile i matches entry i of imagFile,
						// imagPath and filenamestrPath.
						if (flag) {
							imgList.remove(position);
							imagFile.remove(position);
							imagPath.remove(position);
							filenamestrPath.remove(position);
							notifyDataSetChanged();
						}
					}
				});

				holder.pic_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final int[] locations = new int[2];
						if (!flag) {
							updateHeadImg();
						} else {
							// From KITKAT on, the status bar height taken from the visible frame
							// is added to the y coordinate sent to GalleryActivity; earlier
							// versions send the raw screen location.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								Rect frame = new Rect();
								((Activity) mContext).getWindow().getDecorView()
										.getWindowVisibleDisplayFrame(frame);
								int statusBarHeight = frame.top; // 状态栏高度
								v.getLocationOnScreen(locations);
								locations[1] += statusBarHeight; // y Coordinate
							} else {
								v.getLocationOnScreen(locations);
							}
							v.invalidate();
							int width = v.getWidth();
							int height = v.getHeight();
							// GalleryActivity receives every preview path plus the tapped index
							// and the tile view's screen position and size.
							Intent intent = new Intent(mContext,GalleryActivity.class);
							Bundle b = new Bundle();
							b.putStringArray("PHOTO_SOURCE_ID", getImageUrls(imagFile));
							intent.putExtras(b);
							intent.putExtra(
									"PHOTO_SELECT_POSITION",
									position);
							intent.putExtra(
									"PHOTO_SELECT_X_TAG",
									locations[0]);
							intent.putExtra(
									"PHOTO_SELECT_Y_TAG",
									locations[1]);
							intent.putExtra(
									"PHOTO_SELECT_W_TAG",
									width);
							intent.putExtra(
									"PHOTO_SELECT_H_TAG",
									height);
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(0, 0);
						}
					}
				});
			} else {
				// Display-only mode: bitmaps are shown with the delete button hidden and no click
				// handlers.
				holder.pic_item.setImageBitmap(mList.get(position).getBitmap());
				holder.delete.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * 初始化高频用车地点PopWindow
	 */
	private void initUpCarAddrPopupWindow() {
		// Builds the shared common-address popup once. A list click writes the picked address into
		// the field chosen by isDownAddr and closes the popup; a tap on the background layout also
		// closes it.
		view_upcarAddr = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
		popupWindow_upcarAddr = new PopupWindow(view_upcarAddr,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);

		ColorDrawable dw = new ColorDrawable(0x7f000000);
		popupWindow_upcarAddr.setBackgroundDrawable(dw);
		popupWindow_upcarAddr.setOutsideTouchable(true);// 设置点击popwindow外屏幕其它地方消失
		popupWindow_upcarAddr.setFocusable(true);
		popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);

		rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
		lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);
		// The listener set next replaces this one, so background taps only dismiss the popup.
		rl_upcarAddr.setOnClickListener(this);
		// 点击背景时关闭弹出框
		rl_upcarAddr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow_upcarAddr != null&& popupWindow_upcarAddr.isShowing()) {
					popupWindow_upcarAddr.dismiss();
				}
			}
		});
		lv_upcarAddr.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int which,long arg3) {
				UpLocationModel modle = list_upcarAddr.get(which);
				if (modle != null) {
					if (isDownAddr) {
						down_location.setText(modle.getAddress());
						popupWindow_upcarAddr.dismiss();
					} else {
						up_locationView.setText(modle.getAddress());
						popupWindow_upcarAddr.dismiss();
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Routes the six registered views. btn_common and btn_common2 share one popup and differ
		// only in the isDownAddr value.
		switch (v.getId()) {
			case R.id.dingweilocationicon:
				findLocatoin();
				break;
			case R.id.btn_common:
				isDownAddr = false;
				commonUpCarAddr();
				break;
			case R.id.submit:
				submit();
				break;
			case R.id.dateshow:
				selectUseCarTime();
				break;
			case R.id.btn_common2:
				isDownAddr = true;
				commonUpCarAddr();
				break;
			case R.id.submitpaiche:
				paicar();
				break;
			default:
				break;
		}
	}


	/**
	 * 显示高频用车地点列表
	 */
	private void commonUpCarAddr() {
		// Toggles the popup: a second tap closes it. Otherwise it opens and is filled from
		// list_upcarAddr, or from a request when that list is empty.
		if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
			popupWindow_upcarAddr.dismiss();
		} else {
			popupWindow_upcarAddr.showAtLocation((View) findViewById(R.id.mainlayout),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			if (list_upcarAddr != null && list_upcarAddr.size() > 0) {
				CommonAddressAdapter adapter = new CommonAddressAdapter(this,list_upcarAddr);
				lv_upcarAddr.setAdapter(adapter);
			} else {
				excuteCommonUpCarAddr();
			}
		}
	}

	/**
	 * 加载高频用车地点数据
	 */
	private void excuteCommonUpCarAddr() {
		// Posts to COMMON_LOCATION_URL with no parameters. On "success", the reply's "list" is
		// cached in list_upcarAddr, or the popup closes with a toast if the list is empty. Any
		// other reply shows the server message.
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(CarUseCheckActivity.this,null);
		commAsyncTask.setShowDialog(0);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap,Map<String, String> reqMap) {
				String result = (String) resultMap.get("result");
				if (!result.equals("success")) {
					ActivityUtils.toast(CarUseCheckActivity.this,resultMap.get("message").toString());
				} else {
					String reqResultStr = resultMap.get("model").toString();
					String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
					TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {};
					List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr,typeToken);
					System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
					if (taskPOJOList == null || taskPOJOList.size() == 0) {
						dismissCommonUpCarAddrPopWindow();
						showCustomToast(getString(R.string.nouplocation));
					} else {
						list_upcarAddr = taskPOJOList;
						CommonAddressAdapter adapter = new CommonAddressAdapter(CarUseCheckActivity.this,list_upcarAddr);
						lv_upcarAddr.setAdapter(adapter);
					}
				}
			}
		});
		commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
	}
	
	/**
	 * Validates the zhekoulv field after each change; mid-edit callbacks do nothing.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(s)) {
				
				/**
				 * 避免.11和.88和.99的形式
				 * */
				String result =s.toString();
				// A leading dot gets a "0" prefix, so ".5" parses as 0.5.
				if(s.toString().startsWith(".")){
					result = "0"+s.toString(); 
				}
				double num = Double.parseDouble(result);
				// Values outside 0 to 1 are replaced by "1": typing "1.5" gives 1.5, over the
				// limit, so the field becomes "1". That setText re-enters this method with "1",
				// which passes, so it stops there.
				if (num < 0 || num > 1) {
					zhekoulvView.setText("1");
					Toast.makeText(CarUseCheckActivity.this, R.string.zhekoulvfanwei, Toast.LENGTH_SHORT).show();
				}

			}
		}
	};
	
	/**
	 * Created on the main thread during construction. Message 1 from paicar refreshes the row list
	 * and then scrolls to the bottom.
	 */
	private Handler mHandler = new Handler() {
	public void handleMessage(android.os.Message msg) {
		if (msg.what == 1) {
		paiAdapter.notifyDataSetChanged();
		sendScroll();
		}
		}
	};

/**
 * Row adapter over hasPaiItems; each row shows one added car with its driver, billing type and
 * zhekoulv, plus a delete button.
 */
private class PaiCarAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HasPaiCarModel> listData;

	public PaiCarAdapter(Context context, List<HasPaiCarModel> mData) {
		mInflater = LayoutInflater.from(context);
		listData = mData;
	}

	public final class ViewHolder {
		public TextView jiageleibieView, listcarnoView, sijiselectView,zhekoulvitemView;
		public Button deleteBtn;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listData.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.car_easy_add_paiche_item,null);
			holder.jiageleibieView = (TextView) convertView.findViewById(R.id.jiageleibie);
			holder.listcarnoView = (TextView) convertView.findViewById(R.id.listcarno);
			holder.sijiselectView = (TextView) convertView.findViewById(R.id.sijiselect);
			holder.zhekoulvitemView = (TextView) convertView.findViewById(R.id.zhekoulvitem);
			holder.deleteBtn = (Button) convertView.findViewById(R.id.delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.zhekoulvitemView.setText(listData.get(position).getZhekoulvs());
		holder.jiageleibieView.setText(listData.get(position).getJiageleibie());
		holder.listcarnoView.setText(listData.get(position).getCarno());
		holder.sijiselectView.setText(listData.get(position).getDrivername());
		holder.deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sets are cleared by value with List.remove(Object), which drops the first
				// equal entry in each set; discounts can repeat, so that set is cleared by index,
				// counted from the end because rows sit newest first. The car and driver spinners are then reloaded so this
				// car and driver become selectable again.
				carpaihaoset.remove(listData.get(position).getCarno());
				carpaihaoidset.remove(listData.get(position).getCarpaihaoid());
				sijiset.remove(listData.get(position).getDrivername());
				sijiidset.remove(listData.get(position).getSijiid());
				zhekoulvset.remove(listData.size() - 1 - position);
				billtypeset.remove(listData.get(position).getJiageleibie());
				billtypeidset.remove(listData.get(position).getJiageleibieid());
				
				initCarnosSpinner();
				initDriverSpinner();
				// The row is removed only after all fields above have been read through its
				// position.
				listData.remove(position);
				// Restores the state paicar changed when the first row was added: the button
				// label, the hidden submit button and the hidden row list.
				if((listData != null) && listData.size() == 0){
					submitpaicheBtn.setText(R.string.submit);
					submitBtn.setVisibility(View.GONE);
					selectedcarLayout.setVisibility(View.GONE);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}


/** 取消高频用车地点PopWindow */
private void dismissCommonUpCarAddrPopWindow() {
	// Closes the popup only when it is open; used when a load returns no addresses.
	if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
		popupWindow_upcarAddr.dismiss();
	}
}


/**
 * 派车
 */
private void paicar() {
	// Rejects a placeholder car, driver or billing type, in that order, and defaults a blank
	// zhekoulv to "1". The lists grow at the end while hasPaiItems grows at the front. So after
	// adding A then B, carpaihaoset is [A, B] and the rows show B, A.
	if (carpaihao.equals(getResources().getString(R.string.pleaseselect))) {
		showCustomToast(getString(R.string.selectcarno));
	} else if (driver.equals(getResources().getString(R.string.pleaseselect))) {
		showCustomToast(getString(R.string.pleaseselectdriver));
	} else if (billingtype.equals(getString(R.string.pleaseselect))) {
		showCustomToast(getString(R.string.pleaseseectfee));
	} else {
		
		/** 折扣率 **/
		String zhekoulvs = zhekoulvView.getText().toString().trim();
		/**防止单独输入点的情况*/
		if(TextUtils.isEmpty(zhekoulvs)){zhekoulvs = "1"; } 
		// ".5" becomes "0.5", matching mTextWatcher's handling.
		if(!TextUtils.isEmpty(zhekoulvs) && zhekoulvs.startsWith(".")){zhekoulvs = "0" + zhekoulvs;}
		zhekoulvset.add(zhekoulvs);
		
		carpaihaoset.add(carpaihao);
		carpaihaoidset.add(carpaihaoid);
		sijiset.add(driver);
		sijiidset.add(driverid);
		billtypeset.add(billingtype);
		billtypeidset.add(billingtypeid);
		hasPaiItems.add(0, new HasPaiCarModel(carpaihao, driver, carpaihaoid, driverid, billingtype, billingtypeid,zhekoulvs,""));
		// The refresh and scroll are handed to mHandler as message 1, so they run after this click
		// handler returns.
		Message msg = new Message();
		msg.what = 1;
		mHandler.sendMessage(msg);
		if(hasPaiItems.size() > 0){
			// Switches the button to its add-more label, shows the row list and the submit button,
			// and clears zhekoulv for the next row.
			submitpaicheBtn.setText(R.string.gonadd);
			selectedcarLayout.setVisibility(View.VISIBLE);
			submitBtn.setVisibility(View.VISIBLE);
			zhekoulvView.setText("");
		}
		// Reloading applies the new exclusions, removing this car and driver from the spinners;
		// the car reload also resets the billing spinner.
		initCarnosSpinner();
		initDriverSpinner();
	}
}

/**
 * 滚动到底部
 */
private void sendScroll() {
	// A helper thread waits 200 ms, then posts fullScroll to a handler bound to the calling
	// thread. The ScrollView thus reaches the bottom after the new row has had time to lay out.
	final Handler handler = new Handler();
	new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					layout_fullView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	}).start();
}


/**将list集合转换成String*/
private String convertListToString(List<String> items){
	// Joins items with "|" and no trailing separator: [a, b, c] gives "a|b|c", one item gives
	// itself, and an empty list gives "". submit posts these strings for each list.
	String temp = "";
	for (int i = 0; i < items.size(); i++) {
		if(i != items.size() - 1){
			temp = temp + items.get(i) + "|";
		}else{
			temp = temp + items.get(i);
		}
		
	}
	return temp;
}

/**提交*/
private void submit() {
	// Reads the form and joins the row and photo lists. It then checks the customer name and
	// phone, start time, duration, reason, both addresses, and the car, driver and billing ids of
	// the rows. The first failing check shows its toast and nothing is sent; if all pass, it
	// builds the summary strings and opens submitDialog.
	startDate = dateshowView.getText().toString().trim();
	usercartime = txt_dayView.getText().toString().trim();
	String danweidays = tv_timeLevel.getText().toString().trim();
	usecarReason = ed_reasonView.getText().toString().trim(); // 用车原因
	uplocations = up_locationView.getText().toString().trim(); // 上车地址
	downlocation = down_location.getText().toString().trim(); // 下车地址 
	
	String carnos = convertListToString(carpaihaoidset);
	String drivernos = convertListToString(sijiidset);
	String jiageleibieids = convertListToString(billtypeidset);
	String zhekoulvs = convertListToString(zhekoulvset);
	String imagepaths = convertListToString(imagPath);
	String filenamestrpaths = convertListToString(filenamestrPath);
	
	if ("1".equals(kebutype)) { // 选择机构单位
		if (getString(R.string.pleaseselect).equals(deptname) && "0".equals(deptid)) {
			Toast.makeText(this, R.string.selectkehudept, Toast.LENGTH_SHORT).show();
		}
	}

	// In dept mode the placeholder name has id "0". In the other mode an unselected customer has
	// an empty name and id, and is stopped by the phone check below instead.
	if (getString(R.string.pleaseselect).equals(name) && "0".equals(nameid)) {
		showCustomToast(getString(R.string.selectkehuname));
	} else if (TextUtils.isEmpty(phone)) {
		showCustomToast(getString(R.string.selectkehunamephone));
	} else if (TextUtils.isEmpty(startDate)) {
		showCustomToast(getString(R.string.timehint));
	} else if (TextUtils.isEmpty(usercartime)) {
		showCustomToast(getString(R.string.inputusedays));
	} else if (TextUtils.isEmpty(usecarReason)) {
		showCustomToast(getString(R.string.inputusrcarreason));
	} else if (TextUtils.isEmpty(uplocations)) {
		showCustomToast(getString(R.string.inputshanglocation));
	} else if (TextUtils.isEmpty(downlocation)) {
		showCustomToast(getString(R.string.inputxialocation));
	} else if (TextUtils.isEmpty(carnos)) {
		showCustomToast(getString(R.string.inputcarnos));
	} else if (TextUtils.isEmpty(drivernos)) {
		showCustomToast(getString(R.string.inputdrivers));
	} else if (TextUtils.isEmpty(jiageleibieids)) {
		showCustomToast(getString(R.string.inputbilltypes));
	} else {
		String kehumesg = "";
		// deptname is cleared when the other mode is selected, giving "name : phone"; in dept mode
		// the summary reads "dept : name : phone".
		if (TextUtils.isEmpty(deptname)) {
			kehumesg = name + " : " + phone;
		} else {
			kehumesg = deptname + " : " + name + " : " + phone;
		}
		// The duration is the typed number followed by the unit label, such as "3" plus the label
		// of the chosen unit.
		String usetimelong = usercartime + danweidays;
		String usebeizhu = ed_beizuView.getText().toString().trim();
		String paicarmsg = getPaicarMsg(carpaihaoset, sijiset, billtypeset, zhekoulvset);
		submitDialog(kehutypeselect, kehumesg,startDate, usetimelong,
				usecarReason, uplocations, downlocation, usebeizhu,paicarmsg,
				carnos, drivernos, jiageleibieids, zhekoulvs,filenamestrpaths,imagepaths);
	}
	}


/**获取派车信息*/
private String getPaicarMsg(List<String> carpaihaoset,List<String> sijiset,List<String> billtypeset,List<String> zhekoulvset){
	// Builds one line per row in add order, "car : driver : billing : zhekoulv". Index i of each
	// list belongs to the same row because paicar appends to all of them together.
	String show = "";
	for (int i = 0; i < carpaihaoset.size(); i++) {
		show = show + carpaihaoset.get(i) + " : " + sijiset.get(i) + " : " + billtypeset.get(i) + " : " + zhekoulvset.get(i) + "\n";
	}
	return show;
}

/**
 * Fills a read-only summary from the arguments. Confirming posts the fields to
 * SUBMIT_IMAGE_CHECK_URL and finishes the activity on "success"; cancel only closes the dialog.
 */
private void submitDialog(String kehutypeselect, String kehumesg, final String starttime, final String usetimelong, final String userreason,
						  final String uploation, final String downlocation, final String usebeizhu, String paicarmsg, final String carnos,
						  final String drivernos, final String jiageleibieids, final String zhekoulvs, final String filenamestrpaths, final String imagepaths) {
	View submitDialogView = View.inflate(this,R.layout.car_easy_show_usecar_check_dialog, null);
	final Dialog submitDialog = ActivityUtils.showDialogByView(this,submitDialogView, getString(R.string.submitusecarcheck),1.0f, 0.5f);// 设置样式
	
	//赋值
	TextView spin_kehutype_dialog = (TextView) submitDialogView.findViewById(R.id.spin_kehutype_dialog);
	TextView show_kehumsg_dailog = (TextView) submitDialogView.findViewById(R.id.show_kehumsg_dailog);
	TextView dateshow_dialog = (TextView) submitDialogView.findViewById(R.id.dateshow_dialog);
	TextView txt_day_dialog = (TextView) submitDialogView.findViewById(R.id.txt_day_dialog);
	TextView ed_reason_dialog = (TextView) submitDialogView.findViewById(R.id.ed_reason_dialog);
	TextView up_location_dialog = (TextView) submitDialogView.findViewById(R.id.up_location_dialog);
	TextView down_location_dialog = (TextView) submitDialogView.findViewById(R.id.down_location_dialog);
	TextView ed_beizu_dialog = (TextView) submitDialogView.findViewById(R.id.ed_beizu_dialog);
	TextView ed_paicar_dialog = (TextView) submitDialogView.findViewById(R.id.ed_paicar_dialog); // 派车信息
	Button submitpaiche_dialog = (Button) submitDialogView.findViewById(R.id.submitpaiche_dialog); // 确定
	Button dialogCancel = (Button) submitDialogView.findViewById(R.id.dialogCancel); // 撤销
	
	
	spin_kehutype_dialog.setText(kehutypeselect);
	show_kehumsg_dailog.setText(kehumesg);
	dateshow_dialog.setText(starttime);
	txt_day_dialog.setText(usetimelong);
	ed_reason_dialog.setText(userreason);
	up_location_dialog.setText(uploation);
	down_location_dialog.setText(downlocation);
	ed_beizu_dialog.setText(usebeizhu);
	ed_paicar_dialog.setText(paicarmsg);
	
	/** 确定 */
	submitpaiche_dialog.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			submitDialog.dismiss();
	
			
			Map<String, String> reqParmMap = new HashMap<String, String>();
			reqParmMap.put("type", kebutype); // 机构1：0个体
			reqParmMap.put("days", usetimelong);
			reqParmMap.put("reason", userreason); // 选用车原因的结果
			reqParmMap.put("car_id", carnos); // 车牌号 ，间隔
			reqParmMap.put("startusetime", starttime); // 时间
			reqParmMap.put("beizu", usebeizhu); // 备注
			reqParmMap.put("driver_id", drivernos); // 司机id
			reqParmMap.put("billingtype_id", jiageleibieids); // 费用类别
			reqParmMap.put("zk", zhekoulvs); // 折扣率
			reqParmMap.put("upplace", uploation); //上车地址
			reqParmMap.put("downplace", downlocation); //下车地址
			reqParmMap.put("filenamestr", filenamestrpaths); // 文件名用|分割           
			reqParmMap.put("pics", imagepaths); // 路径用|分割
			
			// nameid, realphone and deptid are read from the fields at click time, not passed in
			// like the other values.
			reqParmMap.put("user_id", nameid);
			reqParmMap.put("phone", realphone);
			reqParmMap.put("organ", deptid);
			
			HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(CarUseCheckActivity.this,null);
			commAsyncTask.setShowDialog(0);
			commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
				@Override
				public void postFormComplete(Map<String, Object> resultMap,Map<String, String> reqMap) {
					// A null result map leaves the screen as it is, with no message.
					if (resultMap != null) {
						String result = (String) resultMap.get("result");
						String message = (String) resultMap.get("message");
						if ("success".equals(result)) {
							Toast.makeText(CarUseCheckActivity.this, ""+ message, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							showCustomToast(message);
						}
					}
				}
			});
			commAsyncTask.execute(Constant.SUBMIT_IMAGE_CHECK_URL,reqParmMap);
		}
	});
	
	/**撤销*/
	dialogCancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			submitDialog.dismiss();
		}
	});
}



/** 选择用车原因list监听器 */
private class UseCarReasonButtonClickListener implements OnClickListener {
	/**
	 * At most one reason button is disabled at a time, which marks the choice. The previous one is
	 * re-enabled, the tapped one is disabled, and its text is copied into ed_reasonView, where it
	 * can still be edited.
	 */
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
		ed_reasonView.setText(reason);
	}
}
}
