/*
 * Lets a dispatcher attach one or more car-and-driver entries, each with its fees, to a single
 * request and send them all in one submit. onCreate reads the request from the intent, then starts
 * separate HTTP requests for service points, fee car types and the fee display format; their
 * callbacks fill spinners, and once a real station and car type are picked, car and driver
 * suggestions load, while picking a price type loads the three price fields. paicar checks the
 * current picks, appends one value to each of ten parallel lists and adds a row to hasPaiItems,
 * which PaiCarAdapter shows; its delete button removes the same index from every list, and submit
 * joins each list with "|" and posts them. When the intent's flag is set, entries saved earlier
 * are fetched and loaded into the same lists and rows first. The localized "please select" string
 * at index 0 of every picker marks "no choice", and most checks compare against it.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.diaobo.DiaoboActivity;
import com.obvoto.careasy.adapter.CarFilterAdapter;
import com.obvoto.careasy.adapter.CarTaskAdapter;
import com.obvoto.careasy.adapter.DriverFilterAdapter;
import com.obvoto.careasy.adapter.DriverTaskAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask.PostFormCompleteListener;
import com.obvoto.careasy.bean.CarTypeInfor;
import com.obvoto.careasy.bean.DeptBean;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.HasPaiCarModel;
import com.obvoto.careasy.bean.PriceBean;
import com.obvoto.careasy.bean.PriceTypeModel;
import com.obvoto.careasy.bean.ServicePointBean;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.bean.UpdateCarBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.NoScrollListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single screen class: it keeps all picker state in fields that the network callbacks and
 * listeners overwrite, and implements OnClickListener only for the paicar, submit and details
 * views that initView registers.
 */
public class StartDiaoDuPaicarNewActivity extends BaseActivity implements OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity, so
	 * destroying an older instance never clears a newer one.
	 */
	public static StartDiaoDuPaicarNewActivity instance = null;
	private String[] tasktype;
	private ArrayAdapter<String> leibieAdapter = null;
	private ArrayAdapter<String> fuwuwangdianAdapter = null;
	private ArrayAdapter<String> shoufeicartypeAdapter = null;
	private ArrayAdapter<String> carpaihaoAdapter = null;
	private ArrayAdapter<String> sijiAdapter = null;
	private String[] carpaihaos;
	private String[] carpaihaoids;
	private Spinner spin_leibie;
	private Spinner spin_fuwuwangdian;
	private Spinner spin_feecartype;
	private Spinner spin_carpaihao;
	/**
	 * Task level sent as "level" in submit. It starts as the last entry of the tasktype array,
	 * follows the spin_leibie spinner, and is overwritten by the first saved entry when saved
	 * entries are loaded.
	 */
	private String level;
	private Intent intent;
	private Bundle bundle;
	/**
	 * Read from the intent extras. When true, initIntent loads the entries saved earlier for this
	 * request; the value is also put back into the success broadcast in submit.
	 */
	private boolean flag;
	private EditText canmileView;
	private EditText dayfeeView;
	private EditText outmilefeeView;
	private String carpaihao;
	private String carpaihaoid;
	private String[] sijis;
	private String[] sijiids;
	private Spinner spin_siji;
	private String siji;
	private String sijiid;
	private TextView reasonView;
	/**
	 * Request bean from the intent extras. Its id, sn and carsign feed the load, service point and
	 * car lookup requests, and the bean itself goes into the bundles built in showTaskDetails.
	 */
	private WeakReference<TaskBean> carInfor;
	private Button closeBtn;
	private TextView startDateView;
	private Button backBtn;
	private String role_type;
	private String organid;
	private String userid;
	private TextView applyidView;
	private TextView applydanweiView;
	private TextView ispaidriverView;
	private TextView usernumView;
	private TextView userdayView;
	private TextView cartypeView;
	private TextView carselectView;
	private NoScrollListView listView;
	private PaiCarAdapter paiAdapter;
	private Button paicarBtn;
	private Button submitBtn;
	private LinearLayout selectedcarLayout;
	private TextView mysonphoneView;
	private TextView userpersonphoneuseView;
	private TextView uplocationView;
	private TextView downlocationView;
	private Button tooutBtn;
	private LinearLayout tasklevelLayout;
	/**
	 * Read from the "user_info_car" preferences with "0" as its default.
	 */
	private String servermodel;
	private SharedPreferences sharedPreferences;
	private ProgressBar viewrefresh;
	/**
	 * Request id taken from the bean; it is sent as "id" both when saved entries are loaded and in
	 * the submit form, and is echoed in the success broadcast.
	 */
	private String shenqingid;
	/**
	 * Together with zhekoulvset these are ten parallel lists: index i in each describes the same
	 * added entry. paicar and the preload getters append to all of them, the row delete button
	 * removes one index from all of them, and submit joins each into one "|"-separated form value,
	 * so they must always have the same length.
	 */
	private List<String> carpaihaoset = new ArrayList<String>();
	private List<String> carpaihaoidset = new ArrayList<String>();
	private List<String> sijiset = new ArrayList<String>();
	private List<String> sijiidset = new ArrayList<String>();
	private List<String> priceset = new ArrayList<String>();
	private List<String> chuchanggongliset = new ArrayList<String>();
	private List<String> fuwuwangdianset = new ArrayList<String>();
	private List<String> jiageleibieset = new ArrayList<String>();
	private List<String> jiageleibieidsset = new ArrayList<String>();
	/**
	 * Start odometer reading for the car being added, taken from the car task dialog; paicar
	 * copies it into chuchanggongliset and uses "0" when nothing was read.
	 */
	private String gonglishu = "0";
	private String[] fuwuwangdianids;
	private String[] fuwuwangdiannames;
	private String fuwuwangdianname;
	/**
	 * Id of the current station choice: "0" for the placeholder, "-1" for the cooperative rental
	 * entry, or a partner's organ number once a partner is chosen, which paicar then records as
	 * the entry's station.
	 */
	private String fuwiwangdianid;
	private String shoufeicartypeid;
	private String shoufeicartype;
	private String[] shoufeicartypes;
	private String[] shoufeecartypeids;
	private TextView snoView;
	private View fuwuline;
	private LinearLayout fuwulayout;
	private LinearLayout hezuozulinshow;
	private Spinner spin_hezul;
	private String hezuozulinid;
	private String hezuozulinname;
	private ArrayAdapter<String> hezuozulinAdapter = null;
	private String[] hezuozulinids;
	private String[] hezuozulinnames;
	private View showzhekouline;
	private LinearLayout showzhekoulvLayout;
	/**
	 * Rows shown in the selected-car list, newest first; PaiCarAdapter holds this same list
	 * object, so adds here and removals in the adapter change one list.
	 */
	private List<HasPaiCarModel> hasPaiItems = new ArrayList<HasPaiCarModel>();
	private EditText zhekoulvView;
	private List<String> zhekoulvset = new ArrayList<String>();
	private ProgressBar progresssiji;
	private ProgressBar progressfuwuwangdian;
	private ProgressBar progresscarpaihao;
	private ProgressBar progressfeecartype;
	private ProgressBar progresspricebar;
	private ProgressBar progresshezuozulin;
	/**
	 * Name of the driver bound to the chosen car, set by getDriverBycarId. When the driver picked
	 * from suggestions has this name, the driver task lookup is skipped.
	 */
	private String drivername = "";
	private ScrollView layout_fullView;
	private ProgressBar progressprice;
	private RelativeLayout showdetailesLayout;
	private View feeshowlineView;
	private LinearLayout feeshowLayout;
	/**
	 * Set by showFeeTask. When false, paicar accepts an entry without a price type and each row
	 * hides its fee block.
	 */
	private boolean isShowfee = true;
	
	@Override
	protected void onCreate(Bundle arg0) {
		
		super.onCreate(arg0);
		setContentView(R.layout.car_easy_start_par_carnew);
		this.initActionBarTitle();
		instance = this;
		
		initView();
		
		initValues();
		
		initIntent();
		
		initTaskType();
		
		//服务网点
		initFuwuwangdianSpinner();
		
		//初始化计费车型
		initFeeCarType();
		
		//初始化任务费用格式信息
		showFeeTask();
		
	}

	/* 设置标题 */
	private void initActionBarTitle() {

		// Replaces the title with a custom view; the back button in it just finishes the activity,
		// and viewrefresh is looked up here from the content view already set in onCreate.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_start_paiche);
		View titleViewlayout = actionBar.getCustomView();
		TextView titleView = (TextView) titleViewlayout
				.findViewById(R.id.titlsname);
		backBtn = (Button) titleViewlayout.findViewById(R.id.btn_title_back);
		viewrefresh = (ProgressBar) findViewById(R.id.viewrefresh);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView.setText(R.string.startparcar);

	}

	private boolean networkState;
	private void initView(){
		
		snoView = (TextView) findViewById(R.id.sno);
		fuwuline = (View) findViewById(R.id.fuwuline);
		fuwulayout = (LinearLayout) findViewById(R.id.fuwulayout);
		networkState = NetworkDetector.detect(this);
		spin_leibie = (Spinner) findViewById(R.id.spin_leibie);
		spin_fuwuwangdian = (Spinner) findViewById(R.id.spin_fuwuwangdian);
		spin_feecartype = (Spinner) findViewById(R.id.spin_feecartype);
		spin_jiaocheleibie = (Spinner) findViewById(R.id.spin_jiaocheleibie);
		spin_carpaihao = (Spinner) findViewById(R.id.spin_carpaihao);
		spin_siji = (Spinner) findViewById(R.id.spin_siji);
		showspinnersiji = (RelativeLayout) findViewById(R.id.showspinnersiji);
		zhuanchesiji = (EditText) findViewById(R.id.zhuanchesiji);
		// Clearing the fixed driver field swaps back to the driver picker through
		// mZhuancarDraiver.
		zhuanchesiji.addTextChangedListener(mZhuancarDraiver);
		progressfuwuwangdian = (ProgressBar) findViewById(R.id.progressfuwuwangdian);
		progressfeecartype = (ProgressBar) findViewById(R.id.progressfeecartype);
		progresscarpaihao = (ProgressBar) findViewById(R.id.progresscarpaihao);
		progresssiji = (ProgressBar) findViewById(R.id.progresssiji);
		progresspricebar = (ProgressBar) findViewById(R.id.progresspricebar);
		progressprice = (ProgressBar) findViewById(R.id.progressprice);
		tasklevelLayout = (LinearLayout) findViewById(R.id.tasklevel);
		showzhekoulvLayout = (LinearLayout) findViewById(R.id.showzhekoulv);
		showzhekouline = (View) findViewById(R.id.showzhekouline);
		auto_carpaihaoView = (AutoCompleteTextView) findViewById(R.id.auto_carpaihao);
		auto_sijiView = (AutoCompleteTextView) findViewById(R.id.auto_siji);
		// These watchers clear carpaihaoid or sijiid when the text is emptied, which paicar then
		// rejects as an empty id.
		auto_carpaihaoView.addTextChangedListener(selectCarWatch);
		auto_sijiView.addTextChangedListener(selectDriverWatch);
		paicarBtn = (Button) findViewById(R.id.paicar);
		selectedcarLayout = (LinearLayout) findViewById(R.id.selectedcar);
		listView = (NoScrollListView) findViewById(R.id.listView);
		submitBtn = (Button) findViewById(R.id.submit);
		canmileView = (EditText) findViewById(R.id.canmile);
		dayfeeView = (EditText) findViewById(R.id.dayfee);
		outmilefeeView = (EditText) findViewById(R.id.outmilefee);
		beizhuView = (EditText) findViewById(R.id.beizhu);
		zhekoulvView = (EditText) findViewById(R.id.zhekoulv);
		hezuozulinshow = (LinearLayout) findViewById(R.id.hezuozulinshow);
		spin_hezul = (Spinner) findViewById(R.id.spin_hezul);
		progresshezuozulin = (ProgressBar) findViewById(R.id.progresshezuozulin);
		// The discount field is held to the range 0 to 1 by mTextWatcher.
		zhekoulvView.addTextChangedListener(mTextWatcher);
		showdetailesLayout = (RelativeLayout) findViewById(R.id.showdetailes);
		layout_fullView = (ScrollView) findViewById(R.id.scrollViewve);
		feeshowlineView = (View) findViewById(R.id.feeshowline);
		feeshowLayout = (LinearLayout) findViewById(R.id.feeshow);
		
		paicarBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		showdetailesLayout.setOnClickListener(this);
		
	}
	
	private void initIntent(){
		
		intent = getIntent();
		if(intent != null){
			bundle = intent.getExtras();
			if(bundle != null){
				TaskBean cinfo = bundle.getParcelable("carInfor");
				flag = bundle.getBoolean("flag");
				role_type = bundle.getString("role_type");
				organid = bundle.getString("organid");
				userid = bundle.getString("userid");
				carInfor = new WeakReference<TaskBean>(cinfo);
				// The request id and carsign are kept apart from the bean because later requests
				// need them as plain strings: carsign goes with each car lookup by station.
				shenqingid = carInfor.get().getId();
				carsign = carInfor.get().getCarsign();
				// Role "1" shows the station row and the discount row; PaiCarAdapter applies the
				// same test to each list row.
				if("1".equals(role_type)){
					fuwuline.setVisibility(View.VISIBLE);
					fuwulayout.setVisibility(View.VISIBLE);
					showzhekoulvLayout.setVisibility(View.VISIBLE);
					showzhekouline.setVisibility(View.VISIBLE);
				}else{
					fuwuline.setVisibility(View.GONE);
					fuwulayout.setVisibility(View.GONE);
					showzhekoulvLayout.setVisibility(View.GONE);
					showzhekouline.setVisibility(View.GONE);
				}
			}
		
			// Fills the request number and the remark; submit reads the remark back from this
			// field before sending.
			snoView.setText(carInfor.get().getSn());
			String beizu=carInfor.get().getBeizu();
			beizhuView.setText(beizu);
			if(flag){
				// Loads the entries already saved for this request so they appear as rows and are
				// part of the next submit; the request is posted with the request id only.
				Map<String, String> reqParmMap = new HashMap<String, String>();
				reqParmMap.put("id", shenqingid);
				HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
				commAsyncTask.setShowDialog(0);
				commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
					
					@Override
					public void postFormComplete(Map<String, Object> resultMap,
							Map<String, String> reqMap) {
						String reqResultStr = resultMap.get("model").toString();
						String result = resultMap.get("result").toString();
						Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
						String listStr = modelMap.get("list").toString();
						TypeToken<List<UpdateCarBean>> typeToken = new TypeToken<List<UpdateCarBean>>() {};
						List<UpdateCarBean> listItems = StringUtils.convertMapToList(listStr, typeToken);
						// Nothing is loaded unless the list has items and the result is "success".
						// The level from the first saved entry replaces the default taken from
						// tasktype.
						if(listItems != null && listItems.size() != 0){
							if(!TextUtils.isEmpty(result) && "success".equals(result)){
								level = listItems.get(0).getLevel();
								beizhu = listItems.get(0).getBeizu();
								// Each getter appends to its field list in listItems order and
								// returns that same list, so the assignment keeps the object and
								// index i in every list describes listItems.get(i).
								carpaihaoidset = getcarpaihaoid(listItems);
								carpaihaoset = getcarpaihao(listItems);
								sijiidset = getsijiid(listItems);
								sijiset = getsiji(listItems);
								priceset = getprice(listItems);
								zhekoulvset = getzhekoulv(listItems);
								chuchanggongliset = getchuchanggongli(listItems);
								// The station list is filled for every role, because paicar adds a
								// station for each entry whatever the role.
								fuwuwangdianset = getServicePoint(listItems);
								jiageleibieset = getJiaogeleixing(listItems);
								jiageleibieidsset = getJiaogeleixingid(listItems);
								// getHasPaicheList inserts each row at the front, so rows show the
								// last saved entry first; the delete button finds list indexes by
								// car number, so the reversed order does not matter.
								hasPaiItems = getHasPaicheList(listItems);
								// With rows present the add button takes the gonadd text, the list
								// and submit button appear, and a new adapter is bound over
								// hasPaiItems.
								if(hasPaiItems != null && hasPaiItems.size() != 0){
									paicarBtn.setText(R.string.gonadd);
									selectedcarLayout.setVisibility(View.VISIBLE);
									submitBtn.setVisibility(View.VISIBLE);
									paiAdapter = new PaiCarAdapter(StartDiaoDuPaicarNewActivity.this, hasPaiItems);
									listView.setAdapter(paiAdapter);
								}
							}else {
								return;
							}
						}
						
					}
				});
				commAsyncTask.execute(Constant.UPDATE_PAICHHE_URL, reqParmMap);
				
			}
			
		}
		
	}
	
	/**
	 * Appends every item's car id to carpaihaoidset and returns that field; a null or empty input
	 * returns the list unchanged.
	 */
	private List<String> getcarpaihaoid(List<UpdateCarBean> listItems) {
		if(listItems != null && listItems.size() != 0){
			for (int i = 0; i < listItems.size(); i++) {
				carpaihaoidset.add(listItems.get(i).getCar_id());
			}
		}
		return carpaihaoidset;
	}
	
	/**
	 * Appends every item's car number to carpaihaoset; deleteListIndex later uses these numbers to
	 * hide cars already added.
	 */
	private List<String> getcarpaihao(List<UpdateCarBean> listItems) {
		if(listItems != null && listItems.size() != 0){
			for (int i = 0; i < listItems.size(); i++) {
				carpaihaoset.add(listItems.get(i).getCarno());
			}
		}
		return carpaihaoset;
	}
	
	/**
	 * Appends every item's driver id to sijiidset and returns that field.
	 */
	private List<String> getsijiid(List<UpdateCarBean> listItems) {
		if(listItems != null && listItems.size() != 0){
			for (int i = 0; i < listItems.size(); i++) {
				sijiidset.add(listItems.get(i).getDriver_id());
			}
		}
		return sijiidset;
	}
	
	
	/**
	 * Appends every item's driver name to sijiset; deleteSijiListIndex uses these names to hide
	 * drivers already added.
	 */
	private List<String> getsiji(List<UpdateCarBean> listItems) {
		if(listItems != null && listItems.size() != 0){
			for (int i = 0; i < listItems.size(); i++) {
				sijiset.add(listItems.get(i).getDriver_name());
			}
		}
		return sijiset;
	}
	
	/**
	 * Builds the price string in the same "canmile:dayfee:outmilefee" form that paicar stores; for
	 * example canmile "50", dayfee "200" and outmilefee "1.5" give "50:200:1.5".
	 */
	private List<String> getprice(List<UpdateCarBean> listItems) {
		if(listItems != null && listItems.size() != 0){
			for (int i = 0; i < listItems.size(); i++) {
				String price = listItems.get(i).getCanmile() +":"+listItems.get(i).getDayfee() +":"+listItems.get(i).getOutmilefee();
				priceset.add(price);
			}
		}
		return priceset;
	}
	
	/**
	 * Copies each discount as received, with no default for an empty value, unlike paicar which
	 * uses "1".
	 */
	private List<String> getzhekoulv(List<UpdateCarBean> listItems) {
		if(listItems != null && listItems.size() != 0){
			for (int i = 0; i < listItems.size(); i++) {
				String price = listItems.get(i).getDiscount();
				zhekoulvset.add(price);
			}
		}
		return zhekoulvset;
	}
	
	/**
	 * An empty or literal "null" start reading is stored as "0", so the joined startwatches value
	 * never holds the word null.
	 */
	private List<String> getchuchanggongli(List<UpdateCarBean> listItems) {
		if(listItems != null && listItems.size() != 0){
			for (int i = 0; i < listItems.size(); i++) {
				String startwatch = listItems.get(i).getStartwatch(); 
				if(!TextUtils.isEmpty(startwatch) && !"null".equals(startwatch)){
					chuchanggongliset.add(listItems.get(i).getStartwatch());
				}else{
					chuchanggongliset.add("0");
				}
			}
		}
		return chuchanggongliset;
	}
	
	/**
	 * A missing or literal "null" station id is stored as "-1", the same id the cooperative rental
	 * entry uses.
	 */
	private List<String> getServicePoint(List<UpdateCarBean> listItems) {
		if(listItems != null && listItems.size() != 0){
			for (int i = 0; i < listItems.size(); i++) {
				String startwatch = listItems.get(i).getStationid(); 
				if(!TextUtils.isEmpty(startwatch) && !"null".equals(startwatch)){
					fuwuwangdianset.add(listItems.get(i).getStationid());
				}else{
					fuwuwangdianset.add("-1");
				}
			}
		}
		return fuwuwangdianset;
	}
	
	/**
	 * Whether the billing type name is kept depends on the item's start reading: when that reading
	 * is empty or "null", "0" is stored in place of the name.
	 */
	private List<String> getJiaogeleixing(List<UpdateCarBean> listItems) {
		if(listItems != null && listItems.size() != 0){
			for (int i = 0; i < listItems.size(); i++) {
				String startwatch = listItems.get(i).getStartwatch(); 
				if(!TextUtils.isEmpty(startwatch) && !"null".equals(startwatch)){
					jiageleibieset.add(listItems.get(i).getBilltypename());
				}else{
					jiageleibieset.add("0");
				}
			}
		}
		return jiageleibieset;
	}
	
	/**
	 * Billing type ids follow the same rule as the names: a missing start reading stores "0",
	 * keeping both lists the same length.
	 */
	private List<String> getJiaogeleixingid(List<UpdateCarBean> listItems) {
		if(listItems != null && listItems.size() != 0){
			for (int i = 0; i < listItems.size(); i++) {
				String startwatch = listItems.get(i).getStartwatch(); 
				if(!TextUtils.isEmpty(startwatch) && !"null".equals(startwatch)){
					jiageleibieidsset.add(listItems.get(i).getBilltype());
				}else{
					jiageleibieidsset.add("0");
				}
			}
		}
		return jiageleibieidsset;
	}
	
	/**
	 * Builds one row per saved item and inserts it at the front of hasPaiItems. The start reading
	 * is normalized to "0" as in getchuchanggongli, and when both station name and id are empty
	 * the row's car type shows the nullstr text.
	 */
	private List<HasPaiCarModel> getHasPaicheList(List<UpdateCarBean> listItems) {
		if(listItems != null && listItems.size() != 0){
			for (int i = 0; i < listItems.size(); i++) {
				String price = listItems.get(i).getCanmile() +":"+listItems.get(i).getDayfee() +":"+listItems.get(i).getOutmilefee();
				String startwatch =  listItems.get(i).getStartwatch();
				if(!TextUtils.isEmpty(startwatch) && !"null".equals(startwatch)){
					startwatch = listItems.get(i).getStartwatch();
				}else{
					startwatch = "0";
				}
				String stationname = listItems.get(i).getStationname();
				String stationid = listItems.get(i).getStationid();
				String cartype;
				if(TextUtils.isEmpty(stationname) && TextUtils.isEmpty(stationid)){
					cartype = getString(R.string.nullstr);
				}else{
					cartype = listItems.get(i).getCartype();
				}
				hasPaiItems.add(0,new HasPaiCarModel(listItems.get(i).getCarno(), cartype, listItems.get(i).getDriver_name(), listItems.get(i).getCar_id(), listItems.get(i).getDriver_id(), listItems.get(i).getStationname(), listItems.get(i).getStationid(), listItems.get(i).getBilltypename(), listItems.get(i).getBilltype(), startwatch, listItems.get(i).getCanmile(), listItems.get(i).getDayfee(), listItems.get(i).getOutmilefee(), price, listItems.get(i).getDiscount()));
			}
		}
		return hasPaiItems;
	}
	
	private void initValues(){
		
		tasktype = getResources().getStringArray(R.array.tasktype_list);
		sharedPreferences = ActivityUtils.selSharedPreferencesData(this, "user_info_car");
		// Defaults to "0" when the preference has no value.
		servermodel = sharedPreferences.getString("servermodel", "0"); 
		if(!TextUtils.isEmpty(servermodel) && !"0".equals(servermodel)){
			tasklevelLayout.setVisibility(View.GONE);
			fuwuline.setVisibility(View.GONE);
		}else{
			tasklevelLayout.setVisibility(View.GONE);
			fuwuline.setVisibility(View.GONE);
		}
		
		paiAdapter = new PaiCarAdapter(StartDiaoDuPaicarNewActivity.this, hasPaiItems);
		listView.setAdapter(paiAdapter);

	}
	
	private void initTaskType(){

		leibieAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, tasktype);
		leibieAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_leibie.setAdapter(leibieAdapter);
		spin_leibie.setSelection(tasktype.length-1, true);
		// Guards the empty array, where there is no last entry; level then stays unset until a
		// selection arrives.
		if(tasktype.length != 0){
			level = tasktype[tasktype.length-1];
		}
		spin_leibie.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position maps directly into tasktype because the spinner adapter was built over
				// that same array.
				level = tasktype[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
	}
	
	private void initFuwuwangdianSpinner(){
		// Posts the request sn and builds two pickers from the reply: the partner spinner from
		// cooperationRentList and the station spinner from list. The reply's hzzl value decides
		// whether a cooperative rental entry is added to the station list.
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("sn", carInfor.get().getSn());
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		commAsyncTask.setShowDialog(2);
		progressfuwuwangdian.setVisibility(View.VISIBLE);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {

			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				progressfuwuwangdian.setVisibility(View.GONE);
				String reqResultStr = resultMap.get("model").toString();
				Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
				// A reply whose model cannot be turned into a map is treated as an empty station
				// list with hzzl "0", so the rest of the callback still runs.
				if(modelMap == null){
					modelMap = new HashMap<String, Object>();
					modelMap.put("list", "");
					modelMap.put("hzzl", "0");
				}
				String listStr = modelMap.get("list").toString();
				// If the reply has no hzzl key, the previous value is kept, which starts as "0".
				if(modelMap.get("hzzl") != null){
					hzzl = modelMap.get("hzzl").toString();
				}
				
				//hezuozulin
				if(modelMap.get("cooperationRentList") != null){
					String cooperationRentList = modelMap.get("cooperationRentList").toString();
					TypeToken<List<DeptBean>> hezuotypeToken = new TypeToken<List<DeptBean>>() {};
					List<DeptBean> hezuolistItems = StringUtils.convertMapToList(cooperationRentList, hezuotypeToken);
					if(hezuolistItems != null && hezuolistItems.size() != 0){
						// Arrays are one longer than the list for the placeholder: 3 partners give
						// 4 entries, index 0 being "please select" with id "-1" and partners at 1
						// to 3.
						hezuozulinnames = new String[hezuolistItems.size()+1];
						hezuozulinids = new String[hezuolistItems.size()+1];
						hezuozulinnames[0] = getResources().getString(R.string.pleaseselect);
						hezuozulinids[0] = "-1";
						for(int i=0;i < hezuolistItems.size(); i++){
							hezuozulinnames[i+1] = hezuolistItems.get(i).getOrganname();
							hezuozulinids[i+1] = hezuolistItems.get(i).getOrganno();
						}
						
					}else{
						hezuozulinnames = new String[1];
						hezuozulinnames[0] = getResources().getString(R.string.pleaseselect);
						hezuozulinname = hezuozulinnames[0];
						hezuozulinids = new String[1];
						hezuozulinids[0] = "-1";
						hezuozulinid = hezuozulinids[0];
					}
					
					hezuozulinAdapter = new ArrayAdapter<String>(StartDiaoDuPaicarNewActivity.this,
							android.R.layout.simple_spinner_dropdown_item, hezuozulinnames);
					hezuozulinAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spin_hezul.setAdapter(hezuozulinAdapter);
					spin_hezul.setSelection(0, true);
					if(hezuozulinids.length != 0){
						hezuozulinid = hezuozulinids[0];
						hezuozulinname = hezuozulinnames[0];
					}
					spin_hezul.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
						                           int position, long id) {
							// Choosing a real partner makes its organ number the station id, then
							// requests that partner's cars, drivers and price types; the
							// placeholder triggers nothing.
							hezuozulinid = hezuozulinids[position];
							hezuozulinname = hezuozulinnames[position];
							if(!hezuozulinname.equals(getString(R.string.pleaseselect)) && !"-1".equals(hezuozulinid)){
								fuwiwangdianid = hezuozulinid;
								initCarNoByHezuo(hezuozulinid, carInfor.get().getSn());
								initDriverByHezuo(hezuozulinid, carInfor.get().getSn());
								initPriceTypeByHezuo();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				
				}
				
				TypeToken<List<ServicePointBean>> typeToken = new TypeToken<List<ServicePointBean>>() {};
				List<ServicePointBean> listItems = StringUtils.convertMapToList(listStr, typeToken);
				if(listItems != null && listItems.size() != 0){
					// With hzzl "1" the list is two longer: placeholder at 0 with id "0", stations
					// in between, and the cooperative rental entry last with id "-1". For 2
					// stations the names are [please select, A, B, hezl] and the ids ["0", idA,
					// idB, "-1"].
					if(!TextUtils.isEmpty(hzzl) && "1".equals(hzzl)){
						fuwuwangdiannames = new String[listItems.size()+2];
						fuwuwangdianids = new String[listItems.size()+2];
						fuwuwangdiannames[0] = getResources().getString(R.string.pleaseselect);
						fuwuwangdianids[0] = "0";
						fuwuwangdiannames[fuwuwangdiannames.length-1] = getResources().getString(R.string.hezl);
						fuwuwangdianids[fuwuwangdiannames.length-1] = "-1";
						for(int i=0;i < listItems.size(); i++){
							fuwuwangdiannames[i+1] = listItems.get(i).getStationname();
							fuwuwangdianids[i+1] = listItems.get(i).getId();
						}
					}else{
						fuwuwangdiannames = new String[listItems.size()+1];
						fuwuwangdianids = new String[listItems.size()+1];
						fuwuwangdiannames[0] = getResources().getString(R.string.pleaseselect);
						fuwuwangdianids[0] = "0";
						for(int i=0;i < listItems.size(); i++){
							fuwuwangdiannames[i+1] = listItems.get(i).getStationname();
							fuwuwangdianids[i+1] = listItems.get(i).getId();
						}
					}
				}else{
					// With no stations the spinner holds only the placeholder, plus the
					// cooperative rental entry when hzzl is "1".
					if(!TextUtils.isEmpty(hzzl) && "1".equals(hzzl)){
						fuwuwangdiannames = new String[2];
						fuwuwangdiannames[0] = getResources().getString(R.string.pleaseselect);
						fuwuwangdiannames[1] = getResources().getString(R.string.hezl);
						fuwuwangdianname = fuwuwangdiannames[0];
						fuwuwangdianids = new String[2];
						fuwuwangdianids[0] = "0";
						fuwuwangdianids[1] = "-1";
						fuwiwangdianid = fuwuwangdianids[0];
					}else{
						fuwuwangdiannames = new String[1];
						fuwuwangdiannames[0] = getResources().getString(R.string.pleaseselect);
						fuwuwangdianname = fuwuwangdiannames[0];
						fuwuwangdianids = new String[1];
						fuwuwangdianids[0] = "0";
						fuwiwangdianid = fuwuwangdianids[0];
					}
				}
				
				fuwuwangdianAdapter = new ArrayAdapter<String>(StartDiaoDuPaicarNewActivity.this,
						android.R.layout.simple_spinner_dropdown_item, fuwuwangdiannames);
				fuwuwangdianAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spin_fuwuwangdian.setAdapter(fuwuwangdianAdapter);
				spin_fuwuwangdian.setSelection(0, true);
				// The spinner starts at index 0, so the current station becomes the placeholder.
				if(fuwuwangdianids.length != 0){
					fuwiwangdianid = fuwuwangdianids[0];
					fuwuwangdianname = fuwuwangdiannames[0];
				}
				//根据服务网点获取车辆信息
				if(!getResources().getString(R.string.pleaseselect).equals(fuwuwangdianname) && !getResources().getString(R.string.pleaseselect).equals(shoufeicartype)){
					initCarNoByFuwuWangdianAndCarType(fuwiwangdianid,shoufeicartypeid);
					initDriverByFuwuWangdianAndCarType(fuwiwangdianid,shoufeicartypeid);
				}else{
					// Reset to a single placeholder entry with id "0" for both car and driver, so
					// paicar rejects them until real choices are made.
					progresscarpaihao.setVisibility(View.GONE);
					carpaihaos = new String[1];
					carpaihaos[0] = getResources().getString(R.string.pleaseselect);
					carpaihao = carpaihaos[0];
					carpaihaoids = new String[1];
					carpaihaoids[0] = "0";
					carpaihaoid = carpaihaoids[0];
					carpaihaoAdapter = new ArrayAdapter<String>(StartDiaoDuPaicarNewActivity.this,
							android.R.layout.simple_spinner_dropdown_item, carpaihaos);
					carpaihaoAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spin_carpaihao.setAdapter(carpaihaoAdapter);
					spin_carpaihao.setSelection(0, true);
					progresssiji.setVisibility(View.GONE);
					sijis = new String[1];
					sijis[0] = getResources().getString(R.string.pleaseselect);
					sijiids = new String[1];
					sijiids[0] = "0";
					siji = sijis[0];
					sijiid = sijiids[0];
					sijiAdapter = new ArrayAdapter<String>(StartDiaoDuPaicarNewActivity.this,
							android.R.layout.simple_spinner_dropdown_item, sijis);
					sijiAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spin_siji.setAdapter(sijiAdapter);
					spin_siji.setSelection(0, true);
				}
				spin_fuwuwangdian.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						fuwiwangdianid = fuwuwangdianids[position];
						fuwuwangdianname = fuwuwangdiannames[position];
						System.out.println("fuwiwangdianid: "+fuwiwangdianid);
						// The cooperative rental entry locks the fee car type to its placeholder,
						// shows the partner row, and empties the car and driver suggestions until
						// a partner is picked.
						if(fuwuwangdianname.equals(getString(R.string.hezl)) && "-1".equals(fuwiwangdianid)){
							spin_feecartype.setSelection(0, true);
							hezuozulinshow.setVisibility(View.VISIBLE);
							spin_feecartype.setClickable(false);
							spin_feecartype.setEnabled(false);
							showcarList = new ArrayList<>();
							carfilterAdapter = new CarFilterAdapter(showcarList, StartDiaoDuPaicarNewActivity.this);
							auto_carpaihaoView.setAdapter(carfilterAdapter);
							auto_carpaihaoView.setThreshold(1);
							
							showdriverList = new ArrayList<>();
							driverAdapter = new DriverFilterAdapter(showdriverList, StartDiaoDuPaicarNewActivity.this);
							auto_sijiView.setAdapter(driverAdapter);
							auto_sijiView.setThreshold(1);
							
						}else{
							// Any other entry hides the partner row, re-enables the fee car type
							// and resets the partner spinner, then loads or resets cars and
							// drivers as at first load.
							hezuozulinshow.setVisibility(View.GONE);
							spin_feecartype.setClickable(true);
							spin_feecartype.setEnabled(true);
							spin_hezul.setSelection(0, true);
							//根据服务网点获取车辆信息
							if(!getResources().getString(R.string.pleaseselect).equals(fuwuwangdianname) && !getResources().getString(R.string.pleaseselect).equals(shoufeicartype)){
								initCarNoByFuwuWangdianAndCarType(fuwiwangdianid,shoufeicartypeid);
								initDriverByFuwuWangdianAndCarType(fuwiwangdianid,shoufeicartypeid);
							}else{
								progresscarpaihao.setVisibility(View.GONE);
								carpaihaos = new String[1];
								carpaihaos[0] = getResources().getString(R.string.pleaseselect);
								carpaihao = carpaihaos[0];
								carpaihaoids = new String[1];
								carpaihaoids[0] = "0";
								carpaihaoid = carpaihaoids[0];
								carpaihaoAdapter = new ArrayAdapter<String>(StartDiaoDuPaicarNewActivity.this,
										android.R.layout.simple_spinner_dropdown_item, carpaihaos);
								carpaihaoAdapter
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spin_carpaihao.setAdapter(carpaihaoAdapter);
								spin_carpaihao.setSelection(0, true);
								progresssiji.setVisibility(View.GONE);
								sijis = new String[1];
								sijis[0] = getResources().getString(R.string.pleaseselect);
								sijiids = new String[1];
								sijiids[0] = "0";
								siji = sijis[0];
								sijiid = sijiids[0];
								sijiAdapter = new ArrayAdapter<String>(StartDiaoDuPaicarNewActivity.this,
										android.R.layout.simple_spinner_dropdown_item, sijis);
								sijiAdapter
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spin_siji.setAdapter(sijiAdapter);
								spin_siji.setSelection(0, true);
							}
							
						}
						
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {}
				});
				
			}

		});
		commAsyncTask.execute(Constant.GET_SERVICE_POINT_URL, reqParmMap);
		
	}

	/**
	 * Loads the fee car types. A non-success reply with a non-empty list shows a toast and leaves
	 * only the placeholder.
	 */
	private void initFeeCarType(){
		
		Map<String, String> reqParmMap = new HashMap<String, String>();
		// Posts with no parameters; the reply fills the fee car type spinner, and its callback
		// then resets the price fields and the car and driver pickers.
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		commAsyncTask.setShowDialog(2);
		progressfeecartype.setVisibility(View.VISIBLE);
		progressprice.setVisibility(View.VISIBLE);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
			
			@Override
			public void postFormComplete(Map<String, Object> resultMap,
					Map<String, String> reqMap) {
				progressfeecartype.setVisibility(View.GONE);
				progressprice.setVisibility(View.GONE);
				String reqResultStr = resultMap.get("model").toString();
				String result = resultMap.get("result").toString();
				Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
				String listStr = modelMap.get("list").toString();
				TypeToken<List<CarTypeInfor>> typeToken = new TypeToken<List<CarTypeInfor>>() {};
				List<CarTypeInfor> listcarTypeInfor = StringUtils.convertMapToList(listStr, typeToken);
				// On success the names and ids come from getCarTypesName and getCarTypesId, which
				// both put the placeholder at index 0 so the two arrays line up.
				if(listcarTypeInfor != null && listcarTypeInfor.size() != 0){
					if("success".equals(result)){
						shoufeicartypes = getCarTypesName(listcarTypeInfor);
						shoufeecartypeids = getCarTypesId(listcarTypeInfor);
					}else{
						showCustomToast(getString(R.string.nullcartype));
						shoufeicartypes = new String[1];
						shoufeicartypes[0] = getResources().getString(R.string.pleaseselect);
						shoufeecartypeids = new String[1];
						shoufeecartypeids[0] = "0";
					}
				}else{
					shoufeicartypes = new String[1];
					shoufeicartypes[0] = getResources().getString(R.string.pleaseselect);
					shoufeicartype = shoufeicartypes[0];
					shoufeecartypeids = new String[1];
					shoufeecartypeids[0] = "0";
					shoufeicartypeid = shoufeecartypeids[0];
				}
				shoufeicartypeAdapter = new ArrayAdapter<String>(StartDiaoDuPaicarNewActivity.this,
						android.R.layout.simple_spinner_dropdown_item, shoufeicartypes);
				shoufeicartypeAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spin_feecartype.setAdapter(shoufeicartypeAdapter);
				spin_feecartype.setSelection(0, true);
				// The spinner starts at index 0, so the current car type becomes the placeholder.
				if(shoufeicartypes.length != 0 && shoufeecartypeids.length != 0){
					shoufeicartype = shoufeicartypes[0];
					shoufeicartypeid = shoufeecartypeids[0];
				}
				//初始化计价类别
				if(!getResources().getString(R.string.pleaseselect).equals(shoufeicartype)){
					initPriceTypeByFeecarType(shoufeicartypeid);
				}else{
					progresspricebar.setVisibility(View.GONE);
					canmileView.setText("0");
					dayfeeView.setText("0");
					outmilefeeView.setText("0");
					pricetype = new String[1];
					pricetype[0] = getResources().getString(R.string.pleaseselect);
					jiageleibie = pricetype[0];
					pricetypeids = new String[1];
					pricetypeids[0] = "0";
					jiaogeleibieid = pricetypeids[0];
					jiagetypeAdapter = new ArrayAdapter<String>(StartDiaoDuPaicarNewActivity.this,
							android.R.layout.simple_spinner_dropdown_item, pricetype);
					jiagetypeAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spin_jiaocheleibie.setAdapter(jiagetypeAdapter);
					spin_jiaocheleibie.setSelection(0, true);
				}
				if(!getResources().getString(R.string.pleaseselect).equals(fuwuwangdianname) && !getResources().getString(R.string.pleaseselect).equals(shoufeicartype)){
					initCarNoByFuwuWangdianAndCarType(fuwiwangdianid,shoufeicartypeid);
					initDriverByFuwuWangdianAndCarType(fuwiwangdianid,shoufeicartypeid);
				}else{
					// Resets both pickers to one placeholder suggestion with id "0", clears their
					// text, and hides the fixed driver field.
					progresscarpaihao.setVisibility(View.GONE);
					carpaihaos = new String[1];
					carpaihaos[0] = getResources().getString(R.string.pleaseselect);
					carpaihao = carpaihaos[0];
					carpaihaoids = new String[1];
					carpaihaoids[0] = "0";
					carpaihaoid = carpaihaoids[0];
					auto_carpaihaoView.setText("");
					showcarList = new ArrayList<>();
					showcarList.add(new TaskBean(carpaihaoid, carpaihao));
					carfilterAdapter = new CarFilterAdapter(showcarList, StartDiaoDuPaicarNewActivity.this);
					auto_carpaihaoView.setAdapter(carfilterAdapter);
					auto_carpaihaoView.setThreshold(1);
					progresssiji.setVisibility(View.GONE);
					sijis = new String[1];
					sijis[0] = getResources().getString(R.string.pleaseselect);
					sijiids = new String[1];
					sijiids[0] = "0";
					siji = sijis[0];
					sijiid = sijiids[0];
					auto_sijiView.setText("");
					showdriverList = new ArrayList<>();
					showdriverList.add(new DriverModel(sijiid, siji));
					driverAdapter = new DriverFilterAdapter(showdriverList, StartDiaoDuPaicarNewActivity.this);
					auto_sijiView.setAdapter(driverAdapter);
					auto_sijiView.setThreshold(1);
					zhuanchesiji.setVisibility(View.GONE);
				}
				spin_feecartype.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// For roles other than "1", cars and drivers are requested here with the
						// current station id, which may still be the placeholder "0".
						shoufeicartype = shoufeicartypes[position];
						shoufeicartypeid = shoufeecartypeids[position];
						if(!"1".equals(role_type)){
							initCarNoByFuwuWangdianAndCarType(fuwiwangdianid, shoufeicartypeid);
							initDriverByFuwuWangdianAndCarType(fuwiwangdianid, shoufeicartypeid);
						}
						//初始化计价类别集合
						if(!getResources().getString(R.string.pleaseselect).equals(shoufeicartype)){
							initPriceTypeByFeecarType(shoufeicartypeid);
						}else{
							pricetype = new String[1];
							pricetype[0] = getResources().getString(R.string.pleaseselect);
							jiageleibie = pricetype[0];
							pricetypeids = new String[1];
							pricetypeids[0] = "0";
							jiaogeleibieid = pricetypeids[0];
							jiagetypeAdapter = new ArrayAdapter<String>(StartDiaoDuPaicarNewActivity.this,
									android.R.layout.simple_spinner_dropdown_item, pricetype);
							jiagetypeAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spin_jiaocheleibie.setAdapter(jiagetypeAdapter);
							spin_jiaocheleibie.setSelection(0, true);
						}
						// Cars and drivers reload only when both a station and a car type are real
						// choices; otherwise the pickers are reset as at load.
						if(!getResources().getString(R.string.pleaseselect).equals(fuwuwangdianname) && !getResources().getString(R.string.pleaseselect).equals(shoufeicartype)){
							initCarNoByFuwuWangdianAndCarType(fuwiwangdianid,shoufeicartypeid);
							initDriverByFuwuWangdianAndCarType(fuwiwangdianid,shoufeicartypeid);
						}else{
							progresscarpaihao.setVisibility(View.GONE);
							carpaihaos = new String[1];
							carpaihaos[0] = getResources().getString(R.string.pleaseselect);
							carpaihao = carpaihaos[0];
							carpaihaoids = new String[1];
							carpaihaoids[0] = "0";
							carpaihaoid = carpaihaoids[0];
							auto_carpaihaoView.setText("");
							showcarList = new ArrayList<>();
							showcarList.add(new TaskBean(carpaihaoid, carpaihao));
							carfilterAdapter = new CarFilterAdapter(showcarList, StartDiaoDuPaicarNewActivity.this);
							auto_carpaihaoView.setAdapter(carfilterAdapter);
							auto_carpaihaoView.setThreshold(1);
							progresssiji.setVisibility(View.GONE);
							sijis = new String[1];
							sijis[0] = getResources().getString(R.string.pleaseselect);
							sijiids = new String[1];
							sijiids[0] = "0";
							siji = sijis[0];
							sijiid = sijiids[0];
							auto_sijiView.setText("");
							showdriverList = new ArrayList<>();
							showdriverList.add(new DriverModel(sijiid, siji));
							driverAdapter = new DriverFilterAdapter(showdriverList, StartDiaoDuPaicarNewActivity.this);
							auto_sijiView.setAdapter(driverAdapter);
							auto_sijiView.setThreshold(1);
							zhuanchesiji.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
				});
			}
		});
		commAsyncTask.execute(Constant.GET_DIAODU_CARTYPE_URL, reqParmMap);
	
	}

	//获取收费车型name
	private String[] getCarTypesName(List<CarTypeInfor> list) {
		// Shifts the names by one to make room for the placeholder: two types T1 and T2 give
		// [please select, T1, T2], so spinner position p maps to list index p minus 1.
		String[] temp = new String[list.size() + 1];
		temp[0] = getResources().getString(R.string.pleaseselect);
		for (int i = 0; i < list.size(); i++) {
			temp[i + 1] = list.get(i).getTypename();
		}
		return temp;
	}
	
	//获取收费车型id
	private String[] getCarTypesId(List<CarTypeInfor> list) {
		// Builds the ids in the same layout as getCarTypesName, with "0" as the placeholder id at
		// index 0.
		String[] temp = new String[list.size() + 1];
		temp[0] = "0";
		for (int i = 0; i < list.size(); i++) {
			temp[i + 1] = list.get(i).getId();
		}
		return temp;
	}

	public void initPriceTypeByFeecarType(String feecarid){
		// Posts the car type id and rebuilds the price type spinner from the reply. On a
		// non-success reply with items only a toast is shown, and the previous price types and
		// spinner stay as they were.
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("cartypeid", feecarid);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		commAsyncTask.setShowDialog(2);
		progressprice.setVisibility(View.VISIBLE);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
			
			@Override
			public void postFormComplete(Map<String, Object> resultMap,
					Map<String, String> reqMap) {
				progressprice.setVisibility(View.GONE);
				String reqResultStr = resultMap.get("model").toString();
				String result = resultMap.get("result").toString();
				Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
				String listStr = modelMap.get("list").toString();
				TypeToken<List<PriceTypeModel>> typeToken = new TypeToken<List<PriceTypeModel>>() {};
				List<PriceTypeModel> listItems = StringUtils.convertMapToList(listStr, typeToken);
				if(listItems != null && listItems.size() != 0){
					if("success".equals(result)){
						pricetype = getJiageleibie(listItems);
						pricetypeids = getJiageleibieIds(listItems);
						initPriceTypeSpinner();
					}else{
						showCustomToast(getString(R.string.nullpricetype));
					}
				}else{
					// An empty list leaves just the placeholder, which makes initPriceTypeSpinner
					// zero the price fields.
					pricetype = new String[1];
					pricetype[0] = getResources().getString(R.string.pleaseselect);
					jiageleibie = pricetype[0];
					pricetypeids = new String[1];
					pricetypeids[0] = "0";
					jiaogeleibieid = pricetypeids[0];
					initPriceTypeSpinner();
				}
			}

		});
		commAsyncTask.execute(Constant.PRICETYPE_BY_FEECARTYPE_URL, reqParmMap);
		
	}
	
	private void showFeeTask(){
		// Asks whether the fee block is used. isBilling "0", or an empty or "{}" model, hides it
		// and clears isShowfee; any other value shows it.
		Map<String, String> reqParmMap = new HashMap<String, String>();
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		commAsyncTask.setShowDialog(2);
		viewrefresh.setVisibility(View.VISIBLE);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
			
			@Override
			public void postFormComplete(Map<String, Object> resultMap,
					Map<String, String> reqMap) {
				viewrefresh.setVisibility(View.GONE);
				String reqResultStr = resultMap.get("model").toString();
				if(!TextUtils.isEmpty(reqResultStr) && !"{}".equals(reqResultStr)){
					Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
					String isBilling = modelMap.get("isBilling").toString();
					if(!TextUtils.isEmpty(isBilling) && "0".equals(isBilling)){
						//不计费
						feeshowlineView.setVisibility(View.GONE);
						feeshowLayout.setVisibility(View.GONE);
						// PaiCarAdapter reads isShowfee when it draws a row, so rows drawn before
						// this reply keep the old setting until they are redrawn.
						isShowfee = false;
					}else{
						//计费
						feeshowlineView.setVisibility(View.VISIBLE);
						feeshowLayout.setVisibility(View.VISIBLE);
						isShowfee = true;
					}
				}else{
					//不计费
					feeshowlineView.setVisibility(View.GONE);
					feeshowLayout.setVisibility(View.GONE);
					isShowfee = false;
				}
				
			}
			
		});
		commAsyncTask.execute(Constant.FEE_FORMAT_URL, reqParmMap);
		
	}
	
	/**
	 * Names and ids of the price type spinner, kept the same length with the placeholder at index
	 * 0.
	 */
	private String[] pricetype;
	private String[] pricetypeids;
	private ArrayAdapter<String> jiagetypeAdapter = null;
	private Spinner spin_jiaocheleibie;

	private String jiageleibie;
	private String jiaogeleibieid;
	
	private String[] getJiageleibie(List<PriceTypeModel> listItems){
		// Writes the result into the pricetype field as well as returning it, so the assignment in
		// the callers stores the same array.
		pricetype = new String[listItems.size() + 1];
		pricetype[0] = getString(R.string.pleaseselect);
		for(int i = 0; i < listItems.size(); i++){
			pricetype[i + 1] = listItems.get(i).getName();
		}
		return pricetype;
	}
	
	private String[] getJiageleibieIds(List<PriceTypeModel> listItems){
		// Writes into the pricetypeids field and returns it, with "0" as the placeholder id.
		pricetypeids = new String[listItems.size() + 1];
		pricetypeids[0] = "0";
		for(int i = 0; i < listItems.size(); i++){
			pricetypeids[i + 1] = listItems.get(i).getId();
		}
		return pricetypeids;
	}
	
	private void initPriceTypeSpinner(){
		
		jiagetypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, pricetype);
		jiagetypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_jiaocheleibie.setAdapter(jiagetypeAdapter);
		spin_jiaocheleibie.setSelection(0,true);
		if(pricetype.length != 0){
			jiageleibie = pricetype[0];
			jiaogeleibieid = pricetypeids[0];
		}
			
		// The car type is checked too because showPriceFormat sends the car type id along with the
		// price type id.
		if(!getResources().getString(R.string.pleaseselect).equals(jiageleibie) && !getResources().getString(R.string.pleaseselect).equals(shoufeicartype)){
			showPriceFormat(shoufeicartypeid, jiaogeleibieid);
		}else{
			progresspricebar.setVisibility(View.GONE);
			canmileView.setText("0");
			dayfeeView.setText("0");
			outmilefeeView.setText("0");
		}
		spin_jiaocheleibie.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position maps into both arrays because the adapter was built over pricetype.
				jiageleibie = pricetype[position];
				jiaogeleibieid = pricetypeids[position];
				if(!getResources().getString(R.string.pleaseselect).equals(jiageleibie) && !getResources().getString(R.string.pleaseselect).equals(shoufeicartype)){
					showPriceFormat(shoufeicartypeid, jiaogeleibieid);
				}else{
					progresspricebar.setVisibility(View.GONE);
					canmileView.setText("0");
					dayfeeView.setText("0");
					outmilefeeView.setText("0");
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
	}

	//根据收费车型，交割类别id请求价格格式
	private void showPriceFormat(String carTypeId, String jiaocheleibieid){
		
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("cartypeid", carTypeId);
		reqParmMap.put("billingtype", jiaocheleibieid);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		Log.e("gac", "Request Message");
		commAsyncTask.setShowDialog(2);
		progresspricebar.setVisibility(View.VISIBLE);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
			
			@Override
			public void postFormComplete(Map<String, Object> resultMap,
					Map<String, String> reqMap) {
				progresspricebar.setVisibility(View.GONE);
				String reqResultStr = resultMap.get("model").toString();
				String result = resultMap.get("result").toString();
				// The price bean is built before the result is checked, so an empty model gives
				// zeros that are shown on either result.
				PriceBean model = getPriceModel(reqResultStr);
				String message = resultMap.get("message").toString();
				if("success".equals(result)){
					canmileView.setText(model.getCanmile());
					dayfeeView.setText(model.getDayfee());
					outmilefeeView.setText(model.getOutmilefee());
				}else if("faile".equals(result)){
					canmileView.setText(model.getCanmile());
					dayfeeView.setText(model.getDayfee());
					outmilefeeView.setText(model.getOutmilefee());
					showCustomToast(message); 
				}
				
			}
		});
		commAsyncTask.execute(Constant.GET_PRICE_FORMAT_URL, reqParmMap);
		
	}
	
	private PriceBean getPriceModel(String reqResultStr){
		
		String canmile = "";
		String dayfee = "";
		String outmilefee = "";
		PriceBean model = new PriceBean();
		if(!TextUtils.isEmpty(reqResultStr) && !"{}".equals(reqResultStr)){
			String price = StringUtils.transJsonToMap(reqResultStr).get("price").toString();
			Map<String, Object> pricelMap = StringUtils.transJsonToMap(price);
			for (Iterator<Map.Entry<String, Object>> iter = pricelMap.entrySet().iterator(); iter.hasNext();) {
				iter.next();
				canmile = pricelMap.get("canmile").toString();
				dayfee = pricelMap.get("dayfee").toString();
				outmilefee = pricelMap.get("outmilefee").toString();
				model.setCanmile(canmile);
				model.setDayfee(dayfee);
				model.setOutmilefee(outmilefee);
			}
		}else{
			model.setCanmile("0");
			model.setDayfee("0");
			model.setOutmilefee("0");
		}
		return model;
	}
	
	private void initCarNoByHezuo(String hezuozulinid, String sn) {
		// Posts the partner's organ number and the request sn, fills the car suggestions, and on a
		// pick shows that car's current tasks and looks up its bound driver.
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("organno", hezuozulinid);
		reqParmMap.put("sn", sn);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		commAsyncTask.setShowDialog(2);
		progresscarpaihao.setVisibility(View.VISIBLE);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {

			@Override
			public void postFormComplete(Map<String, Object> resultMap,
					Map<String, String> reqMap) {
				progresscarpaihao.setVisibility(View.GONE);
				auto_carpaihaoView.setText("");
				String reqResultStr = resultMap.get("model").toString();
				Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
				if(modelMap == null){
					modelMap = new HashMap<String, Object>();
					modelMap.put("list", "");
				}
				String listStr = modelMap.get("list").toString();
				TypeToken<List<TaskBean>> typeToken = new TypeToken<List<TaskBean>>() {	};
				List<TaskBean> listItems = StringUtils.convertMapToList(listStr, typeToken);
				// Only a non-null empty list gets the single placeholder item, so the dropdown
				// still shows an entry and paicar rejects it.
				if(listItems != null && listItems.size() == 0){
					carpaihaos = new String[1];
					carpaihaos[0] = getResources().getString(R.string.pleaseselect);
					carpaihao = carpaihaos[0];
					carpaihaoids = new String[1];
					carpaihaoids[0] = "0";
					carpaihaoid = carpaihaoids[0];
					listItems.add(new TaskBean(carpaihaoid, carpaihao));
				}
				showcarList = listItems;
				// deleteListIndex removes, in place, cars already added, so the assignment above
				// is replaced by the same list with those cars gone.
				showcarList = deleteListIndex(listItems, carpaihaoset);
				carfilterAdapter = new CarFilterAdapter(showcarList, StartDiaoDuPaicarNewActivity.this);
				auto_carpaihaoView.setAdapter(carfilterAdapter);
				auto_carpaihaoView.setThreshold(1);
				auto_carpaihaoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						AutoCompleteTextView view = (AutoCompleteTextView) v;
						if (hasFocus) {
							// Opening the dropdown on focus and on click lets the user see every
							// car without typing, since the threshold is one character.
							view.showDropDown();
						}
					}
				});

				auto_carpaihaoView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AutoCompleteTextView view = (AutoCompleteTextView) v;
						view.showDropDown();
					}
				});

				auto_carpaihaoView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// The clicked position indexes showcarList, which the adapter was
								// built over.
								TaskBean model = showcarList.get(arg2);
								auto_carpaihaoView.setText(model.getCarno());
								auto_carpaihaoView.setSelection(model.getCarno().length());
								carpaihaoid = model.getId();
								carpaihao = model.getCarno();
								// The placeholder and an empty number trigger no lookups; a real
								// car gets a task dialog and a bound driver lookup, both sent at
								// once.
								if(!TextUtils.isEmpty(carpaihao) && !carpaihao.equals(getResources().getString(R.string.pleaseselect))){
									
									//根据carid获取车辆当前任务状态
									Map<String, String> reqParmMap = new HashMap<String, String>();
									reqParmMap.put("carid", carpaihaoid);
									HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(StartDiaoDuPaicarNewActivity.this, null);
									commAsyncTask.setShowDialog(2);
									commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
										
										@Override
										public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
											List<TaskBean> listItems = getcarNoByStationidsList(resultMap);
											showCarTask(listItems);
										}
										
									});
									commAsyncTask.execute(Constant.CURRENT_CAR_TASK_URL, reqParmMap);
									
									getDriverBycarId(carpaihaoid);
									
								}
							}
						});
			}

		});
		commAsyncTask.execute(Constant.CARNO_BY_CARTYPE_ANDHEZUO_URL, reqParmMap);
	}
	
	public void initPriceTypeByHezuo(){
		
		Map<String, String> reqParmMap = new HashMap<String, String>();
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		commAsyncTask.setShowDialog(2);
		progressprice.setVisibility(View.VISIBLE);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
			
			@Override
			public void postFormComplete(Map<String, Object> resultMap,
					Map<String, String> reqMap) {
				progressprice.setVisibility(View.GONE);
				String reqResultStr = resultMap.get("model").toString();
				String result = resultMap.get("result").toString();
				Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
				String listStr = modelMap.get("list").toString();
				TypeToken<List<PriceTypeModel>> typeToken = new TypeToken<List<PriceTypeModel>>() {};
				List<PriceTypeModel> listItems = StringUtils.convertMapToList(listStr, typeToken);
				if(listItems != null && listItems.size() != 0){
					if("success".equals(result)){
						pricetype = getJiageleibie(listItems);
						pricetypeids = getJiageleibieIds(listItems);
						initPriceTypeSpinner();
					}else{
						showCustomToast(getString(R.string.nullpricetype));
					}
				}else{
					pricetype = new String[1];
					pricetype[0] = getResources().getString(R.string.pleaseselect);
					jiageleibie = pricetype[0];
					pricetypeids = new String[1];
					pricetypeids[0] = "0";
					jiaogeleibieid = pricetypeids[0];
					initPriceTypeSpinner();
				}
			}

		});
		commAsyncTask.execute(Constant.PRICETYPE_BY_HEZUO_URL, reqParmMap);
	
	}
	
	/**
	 * "1" means the service point reply allows a cooperative rental entry; any other value leaves
	 * it out.
	 */
	private String hzzl = "0";
	private void initDriverByHezuo(String hezuozulinid, String sn) {
		// Fills the driver suggestions for the chosen partner; unlike the car version, an empty
		// list gets no placeholder item.
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("organno", hezuozulinid);
		reqParmMap.put("sn", sn);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		commAsyncTask.setShowDialog(2);
		progresssiji.setVisibility(View.VISIBLE);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {

			@Override
			public void postFormComplete(Map<String, Object> resultMap,
					Map<String, String> reqMap) {
				progresssiji.setVisibility(View.GONE);
				auto_sijiView.setText("");
				String reqResultStr = resultMap.get("model").toString();
				Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
				if(modelMap == null){
					modelMap = new HashMap<String, Object>();
					modelMap.put("list", "");
				}
				String listStr = modelMap.get("list").toString();
				TypeToken<List<DriverModel>> typeToken = new TypeToken<List<DriverModel>>() {
				};
				List<DriverModel> listItems = StringUtils.convertMapToList(listStr, typeToken);
				showdriverList = listItems;
				// Drivers already added are removed by name so one driver cannot be picked for two
				// entries.
				showdriverList = deleteSijiListIndex(showdriverList, sijiset);
				driverAdapter = new DriverFilterAdapter(showdriverList, StartDiaoDuPaicarNewActivity.this);
				auto_sijiView.setAdapter(driverAdapter);
				auto_sijiView.setThreshold(1);
				auto_sijiView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						AutoCompleteTextView view = (AutoCompleteTextView) v;
						if (hasFocus) {
							view.showDropDown();
						}
					}
				});
				
				auto_sijiView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AutoCompleteTextView view = (AutoCompleteTextView) v;
						view.showDropDown();
					}
				});
				
				auto_sijiView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							DriverModel model = showdriverList.get(arg2);
							auto_sijiView.setText(model.getDrivername());
							auto_sijiView.setSelection(model.getDrivername().length());
							sijiid = model.getId();
							siji = model.getDrivername();
							if(!TextUtils.isEmpty(siji) && !siji.equals(getResources().getString(R.string.pleaseselect))){
								// The task lookup runs only when the picked driver differs from
								// the car's bound driver, or no bound driver is known.
								if(TextUtils.isEmpty(drivername) || !drivername.equals(siji)){
									//根据司机id获取司机状态
									Map<String, String> reqParmMap = new HashMap<String, String>();
									reqParmMap.put("driverid", sijiid);
									HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(StartDiaoDuPaicarNewActivity.this, null);
									commAsyncTask.setShowDialog(0);
									commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
										
										@Override
										public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
											String reqResultStr = resultMap.get("model").toString();
											// The reply's model holds a list of the driver's
											// current tasks, which showDriverTask shows in a
											// dialog.
											String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
											TypeToken<List<TaskBean>> typeToken = new TypeToken<List<TaskBean>>() {};
											List<TaskBean> listItems = StringUtils.convertMapToList(listStr, typeToken);
											showDriverTask(listItems);
										}
										
									});
									commAsyncTask.execute(Constant.CURRENT_TASK_FORDIAODU_URL, reqParmMap);
								}
							}
						}
					});
				
			}

		});
		commAsyncTask.execute(Constant.DRIVER_BY_CARTYPE_ANDHEZUO_URL, reqParmMap);
	}

	private void initCarNoByFuwuWangdianAndCarType(String fuwuwangdianid, String cartypeid){
		
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("stationid", fuwuwangdianid);
		reqParmMap.put("cartypeid", cartypeid);
		reqParmMap.put("carsign", carsign);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		commAsyncTask.setShowDialog(2);
		progresscarpaihao.setVisibility(View.VISIBLE);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
			
			@Override
			public void postFormComplete(Map<String, Object> resultMap,
					Map<String, String> reqMap) {
				progresscarpaihao.setVisibility(View.GONE);
				auto_carpaihaoView.setText("");
				String reqResultStr = resultMap.get("model").toString();
				Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
				if(modelMap == null){
					modelMap = new HashMap<String, Object>();
					modelMap.put("list", "");
				}
				String listStr = modelMap.get("list").toString();
				TypeToken<List<TaskBean>> typeToken = new TypeToken<List<TaskBean>>() {	};
				List<TaskBean> listItems = StringUtils.convertMapToList(listStr, typeToken);
				if(listItems != null && listItems.size() == 0){
					carpaihaos = new String[1];
					carpaihaos[0] = getResources().getString(R.string.pleaseselect);
					carpaihao = carpaihaos[0];
					carpaihaoids = new String[1];
					carpaihaoids[0] = "0";
					carpaihaoid = carpaihaoids[0];
					// The placeholder item gives the empty dropdown one entry with id "0", which
					// paicar rejects.
					listItems.add(new TaskBean(carpaihaoid, carpaihao));
				}
				showcarList = listItems;
				showcarList = deleteListIndex(listItems, carpaihaoset);
				carfilterAdapter = new CarFilterAdapter(showcarList, StartDiaoDuPaicarNewActivity.this);
				auto_carpaihaoView.setAdapter(carfilterAdapter);
				auto_carpaihaoView.setThreshold(1);
				auto_carpaihaoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						AutoCompleteTextView view = (AutoCompleteTextView) v;
						if (hasFocus) {
							view.showDropDown();
						}
					}
				});

				auto_carpaihaoView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AutoCompleteTextView view = (AutoCompleteTextView) v;
						view.showDropDown();
					}
				});

				auto_carpaihaoView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								TaskBean model = showcarList.get(arg2);
								auto_carpaihaoView.setText(model.getCarno());
								auto_carpaihaoView.setSelection(model.getCarno().length());
								carpaihaoid = model.getId();
								carpaihao = model.getCarno();
								// A real car triggers the task dialog and the bound driver lookup;
								// the placeholder does nothing.
								if(!TextUtils.isEmpty(carpaihao) && !carpaihao.equals(getResources().getString(R.string.pleaseselect))){
									//根据carid获取车辆当前任务状态
									Map<String, String> reqParmMap = new HashMap<String, String>();
									reqParmMap.put("carid", carpaihaoid);
									HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(StartDiaoDuPaicarNewActivity.this, null);
									commAsyncTask.setShowDialog(2);
									commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
										
										@Override
										public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
											List<TaskBean> listItems = getcarNoByStationidsList(resultMap);
											showCarTask(listItems);
										}
										
									});
									commAsyncTask.execute(Constant.CURRENT_CAR_TASK_URL, reqParmMap);
									
									getDriverBycarId(carpaihaoid);
									
								}
							}
						});
			}
		});
		commAsyncTask.execute(Constant.CARNO_BY_CARTYPE_AND_FUWUWANGDAIN_URL, reqParmMap);
		
	}
	
	private List<TaskBean> getcarNoByStationidsList(Map<String, Object> resultMap) {
		// Parses the car task reply. The top-level "watch" value is copied into every bean as its
		// start reading. A list with entries gives one bean per task marked "data", an empty list
		// gives one bean marked "nodata", and empty or "null" phone, name and days become "".
		List<TaskBean> listItems = new ArrayList<>();
		String model = resultMap.get("model").toString();
		try {
			// A model of "{}" has no "list", so getJSONArray throws before the check below and the
			// method returns an empty list, which showCarTask treats as no tasks.
			JSONObject temp = new JSONObject(model);
			JSONArray carInforList = temp.getJSONArray("list");
			String watch = "";
			if(temp.opt("watch") != null){
				watch = temp.getString("watch");
			}
			if(!TextUtils.isEmpty(model) && !"{}".equals(model)){
				if (carInforList.length() != 0) {
					for (int i = 0; i < carInforList.length(); i++) {
						TaskBean carInfor = new TaskBean();
						JSONObject oj = carInforList.getJSONObject(i);
						String idenNo = oj.getString("sn");
						String startDate = oj.getString("startusetime");
						String carNo = oj.getString("carno");
						String drivername = oj.getString("drivername");
						String driverphone = oj.getString("driverphone");
						if(!TextUtils.isEmpty(driverphone) && !"null".equals(driverphone)){
							carInfor.setUsepersonphone(driverphone);
						}else{
							carInfor.setUsepersonphone("");
						}
						if(!TextUtils.isEmpty(drivername) && !"null".equals(drivername)){
							carInfor.setUsername(drivername);
						}else{
							carInfor.setUsername("");
						}
						String days = oj.getString("days");
						if(!TextUtils.isEmpty(days) && !"null".equals(days)){
							carInfor.setDays(days);
						}else{
							carInfor.setDays("");
						}
						carInfor.setMessage("data");
						carInfor.setSn(idenNo);
						carInfor.setStartusetime(startDate);
						carInfor.setCarno(carNo);
						carInfor.setStartwatch(watch);
						listItems.add(carInfor);
					}
				}else{
					TaskBean carInfor = new TaskBean();
					carInfor.setMessage("nodata");
					carInfor.setStartwatch(watch);
					listItems.add(carInfor);
				}
				
			}else{
				TaskBean carInfor = new TaskBean();
				carInfor.setMessage("nodata");
				carInfor.setStartwatch(watch);
				listItems.add(carInfor);
			}
		} catch (Exception e) {
			// Any JSON error is only printed; the beans parsed so far are returned.
			e.printStackTrace();
		}
		return listItems;
	}

	private void getDriverBycarId(String carpaihaoid) {
		
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("id", carpaihaoid);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		Log.e("gac", "Request Message");
		commAsyncTask.setShowDialog(2);
		progresssiji.setVisibility(View.VISIBLE);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap,
					Map<String, String> reqMap) {
				progresssiji.setVisibility(View.GONE);
				String reqResultStr = resultMap.get("model").toString();
				String result = resultMap.get("result").toString();
				Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
				if(modelMap == null){
					modelMap = new HashMap<String, Object>();
					modelMap.put("list", "");
				}
				String listStr = modelMap.get("list").toString();
				// getDriverModel gives empty id and name for an empty list string, which falls
				// into the picker branch below.
				DriverModel model = getDriverModel(listStr);
				if("success".equals(result)){
					String driverid = model.getId();
					drivername = model.getName();
					if(!TextUtils.isEmpty(driverid) && !TextUtils.isEmpty(drivername)){
						showspinnersiji.setVisibility(View.GONE);
						zhuanchesiji.setVisibility(View.VISIBLE);
						zhuanchesiji.setText(drivername);
						sijiid = driverid;
						siji = drivername;
					}else{
						showspinnersiji.setVisibility(View.VISIBLE);
						zhuanchesiji.setVisibility(View.GONE);
					}
				}else{
					showspinnersiji.setVisibility(View.VISIBLE);
					zhuanchesiji.setVisibility(View.GONE);
					// A failed lookup clears the bound driver name and goes back to the first
					// driver entry, which is the placeholder.
					drivername = "";
					spin_siji.setSelection(0,true);
					sijiid = sijiids[0];
					siji = sijis[0];
				}
			}
		});
		commAsyncTask.execute(Constant.GET_DRIVERINFOR_BY_CARID_URL, reqParmMap);
	
	}
	
	private DriverModel getDriverModel(String listStr) {
		
		DriverModel drivermodel = new DriverModel();
		try {
			if(!TextUtils.isEmpty(listStr) && !"{}".equals(listStr)){
				JSONObject jsonModel = new JSONObject(listStr);
				drivermodel.setId(jsonModel.getString("id"));
				drivermodel.setName(jsonModel.getString("name"));
			}else{
				drivermodel.setId("");
				drivermodel.setName("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return drivermodel;
	}

	public int getDriverIndex(String ids){
		// Returns the position of the id in sijiids, or 0 when it is missing or the array is
		// unset: for ids ["0","12","15"] and "15" it returns 2.
		int index = 0;
		if (sijiids != null) {
			for (int i = 0; i < sijiids.length; i++) {
				if (ids.equals(sijiids[i])) {
					index = i;
					break;
				}
			}
		}
		return index;
	}
	
	private CarFilterAdapter carfilterAdapter;
	private AutoCompleteTextView auto_carpaihaoView;
	private DriverFilterAdapter driverAdapter;
	private AutoCompleteTextView auto_sijiView;
	private List<TaskBean> showcarList;
	private RelativeLayout showspinnersiji;
	private EditText zhuanchesiji;
	private EditText beizhuView;
	private String carsign;
	private List<DriverModel> showdriverList;
	
	private void showCarTask(List<TaskBean> listItems){
		
		View carSelectView = View.inflate(this, R.layout.car_easy_show_cartask_dialog, null);
		final Dialog carDialog = ActivityUtils.showDialogByView(this, carSelectView, "车辆" + carpaihao + "当前任务状态", 1.0f, 0.5f);
		final EditText gonglichuchang = (EditText) carSelectView.findViewById(R.id.et_gongli);
		ListView carList = (ListView) carSelectView.findViewById(R.id.driverlistView);
		final TextView cartextViewshow = (TextView)carSelectView.findViewById(R.id.drivertextViewshow);
		Button dialogCancel = (Button) carSelectView.findViewById(R.id.dialogCancel);
		Button dialogSubmit = (Button) carSelectView.findViewById(R.id.dialogSubmit);
		if (listItems != null && listItems.size() != 0) {
			String watch = listItems.get(0).getStartwatch(); 
			String message = listItems.get(0).getMessage();
			if("nodata".equals(message)){
				if(!TextUtils.isEmpty(watch) && !"null".equals(watch)){
					gonglichuchang.setText(watch);
				}else{
					gonglichuchang.setText("0");
				}
				cartextViewshow.setText(R.string.oncartaks);
				cartextViewshow.setVisibility(View.VISIBLE);
			}else{
				if(!TextUtils.isEmpty(watch) && !"null".equals(watch)){
					gonglichuchang.setText(watch);
				}else{
					gonglichuchang.setText("0");
				}
				CarTaskAdapter adapter = new CarTaskAdapter(StartDiaoDuPaicarNewActivity.this, listItems);
				carList.setAdapter(adapter);
			}	
			
		}else{
			cartextViewshow.setText(R.string.oncartaks);
			cartextViewshow.setVisibility(View.VISIBLE);
		}
		gonglichuchang.setSelection(gonglichuchang.getText().toString().trim().length());
		dialogCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				carDialog.dismiss();
			}
		});
		// The reading is taken right after prefilling, so closing with cancel still records the
		// prefilled value: a watch of "12345" leaves gonglishu as "12345".
		gonglishu = gonglichuchang.getText().toString().trim();
		if(TextUtils.isEmpty(gonglishu)){
			gonglishu = "0";
		}
		dialogSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The confirm button rereads the field and closes only when it is not empty.
				gonglishu = gonglichuchang.getText().toString().trim();
				if(!TextUtils.isEmpty(gonglishu)){
					carDialog.dismiss();
				}else{
					showCustomToast(getString(R.string.chuchanggonglipse));
				}
				
			}
		});
		
	}
	
	private List<TaskBean> deleteListIndex(List<TaskBean> items, List<String> set) {
		
		if(items != null && items.size() != 0){
			for (Iterator<String> it = set.iterator(); it.hasNext();) {
				String str = it.next();
				int len = items.size();
				for (int i = 0; i < len; i++) {
					if (items.get(i).getCarno().equals(str)) {
						items.remove(i);
						len--;
						i--;
					}
				}
			}
		}
		return items;
	}
	
	private void initDriverByFuwuWangdianAndCarType(String fuwuwangdianid, String cartypeid){
		// Posts the station and car type ids, without carsign, and fills the driver suggestions as
		// initDriverByHezuo does.
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("stationid", fuwuwangdianid);
		reqParmMap.put("cartypeid", cartypeid);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		commAsyncTask.setShowDialog(2);
		progresssiji.setVisibility(View.VISIBLE);
		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {

			@Override
			public void postFormComplete(Map<String, Object> resultMap,
					Map<String, String> reqMap) {
				progresssiji.setVisibility(View.GONE);
				auto_sijiView.setText("");
				String reqResultStr = resultMap.get("model").toString();
				Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
				if(modelMap == null){
					modelMap = new HashMap<String, Object>();
					modelMap.put("list", "");
				}
				String listStr = modelMap.get("list").toString();
				TypeToken<List<DriverModel>> typeToken = new TypeToken<List<DriverModel>>() {
				};
				List<DriverModel> listItems = StringUtils
						.convertMapToList(listStr, typeToken);
				showdriverList = listItems;
				showdriverList = deleteSijiListIndex(showdriverList,sijiset);
				driverAdapter = new DriverFilterAdapter(showdriverList, StartDiaoDuPaicarNewActivity.this);
				auto_sijiView.setAdapter(driverAdapter);
				auto_sijiView.setThreshold(1);
				auto_sijiView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						AutoCompleteTextView view = (AutoCompleteTextView) v;
						if (hasFocus) {
							view.showDropDown();
						}
					}
				});
				
				auto_sijiView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AutoCompleteTextView view = (AutoCompleteTextView) v;
						view.showDropDown();
					}
				});
				
				auto_sijiView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							DriverModel model = showdriverList.get(arg2);
							auto_sijiView.setText(model.getDrivername());
							auto_sijiView.setSelection(model.getDrivername().length());
							sijiid = model.getId();
							siji = model.getDrivername();
							if(!TextUtils.isEmpty(siji) && !siji.equals(getResources().getString(R.string.pleaseselect))){
								if(TextUtils.isEmpty(drivername) || !drivername.equals(siji)){
									//根据司机id获取司机状态
									Map<String, String> reqParmMap = new HashMap<String, String>();
									reqParmMap.put("driverid", sijiid);
									HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(StartDiaoDuPaicarNewActivity.this, null);
									commAsyncTask.setShowDialog(0);
									commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
										
										@Override
										public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
											String reqResultStr = resultMap.get("model").toString();
											String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
											TypeToken<List<TaskBean>> typeToken = new TypeToken<List<TaskBean>>() {};
											List<TaskBean> listItems = StringUtils.convertMapToList(listStr, typeToken);
											showDriverTask(listItems);
										}
										
									});
									commAsyncTask.execute(Constant.CURRENT_TASK_FORDIAODU_URL, reqParmMap);
								}
							}
						}
					});

			}
		});
		commAsyncTask.execute(Constant.DRIVER_BY_CARTYPE_AND_FUWUWANGDAIN_URL, reqParmMap);

	}
	
	private void showDriverTask(List<TaskBean> listItems){
		
		View driverSelectView = View.inflate(this, R.layout.car_easy_show_driver_task_dialog, null);
		final Dialog driverDialog = ActivityUtils.showDialogByView(this, driverSelectView, "司机" + siji + "当前任务状态", 1.0f, 1.0f);
		ListView driverList = (ListView) driverSelectView.findViewById(R.id.driverlistView);
		final TextView drivertextViewshow = (TextView)driverSelectView.findViewById(R.id.drivertextViewshow);
		Button dialogCancel = (Button) driverSelectView.findViewById(R.id.dialogCancel);
		Button dialogSubmit = (Button) driverSelectView.findViewById(R.id.dialogSubmit);
		if (listItems != null && listItems.size() != 0) {
			DriverTaskAdapter adapter = new DriverTaskAdapter(StartDiaoDuPaicarNewActivity.this, listItems);
			driverList.setAdapter(adapter);
		}else{
			drivertextViewshow.setText(R.string.ondrivertaks);
			drivertextViewshow.setVisibility(View.VISIBLE);
		}
		dialogCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				driverDialog.dismiss();
			}
		});
		
		dialogSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				driverDialog.dismiss();
			}
		});
		
	}
	
	public List<DriverModel> deleteSijiListIndex(List<DriverModel> items, List<String> set) {
		// Same in-place removal as deleteListIndex, matched by driver name instead of car number.
		if (items != null && items.size() != 0) {
			for (Iterator<String> it = set.iterator(); it.hasNext();) {
				String str = it.next();
				int len = items.size();
				for (int i = 0; i < len; i++) {
					if (items.get(i).getDrivername().equals(str)) {
						items.remove(i);
						len--;
						i--;
					}
				}
			}
		}
		return items;
	}
	
	private void showTaskDetails(final TaskBean carInfor){
		
		View showtaskdetailsView = View.inflate(this, R.layout.car_easy_start_par_car_item, null);
		final Dialog showtaskdetailsDialog = ActivityUtils.showDialogByView(this, showtaskdetailsView, "订单" + carInfor.getSn() + "任务详情", 0.0f, 1.0f);
		applyidView = (TextView) showtaskdetailsView.findViewById(R.id.applyid);
		applydanweiView = (TextView) showtaskdetailsView.findViewById(R.id.applydanwei);
		ispaidriverView = (TextView) showtaskdetailsView.findViewById(R.id.ispaidriver);
		usernumView = (TextView) showtaskdetailsView.findViewById(R.id.usernum);
		userdayView = (TextView) showtaskdetailsView.findViewById(R.id.userdays);
		cartypeView = (TextView) showtaskdetailsView.findViewById(R.id.cartype);
		carselectView = (TextView) showtaskdetailsView.findViewById(R.id.carselect);
		startDateView = (TextView) showtaskdetailsView.findViewById(R.id.startDate);
		reasonView = (TextView) showtaskdetailsView.findViewById(R.id.reason);
		mysonphoneView = (TextView) showtaskdetailsView.findViewById(R.id.mysonphone);
		userpersonphoneuseView = (TextView) showtaskdetailsView.findViewById(R.id.userpersonphoneuse);
		uplocationView = (TextView) showtaskdetailsView.findViewById(R.id.uplocation);
		downlocationView = (TextView) showtaskdetailsView.findViewById(R.id.downlocation);
		TextView scorpeView = (TextView) showtaskdetailsView.findViewById(R.id.scorpe);
		TextView levelView = (TextView) showtaskdetailsView.findViewById(R.id.level);
		TextView diaoboView = (TextView) showtaskdetailsView.findViewById(R.id.diaobo);
		LinearLayout callshenqingphone = (LinearLayout) showtaskdetailsView.findViewById(R.id.callshenqingphone);
		LinearLayout calluserphone = (LinearLayout) showtaskdetailsView.findViewById(R.id.calluserphone);
		LinearLayout tasklevledialog = (LinearLayout) showtaskdetailsView.findViewById(R.id.tasklevledialog);
		closeBtn = (Button) showtaskdetailsView.findViewById(R.id.close);
		tooutBtn = (Button) showtaskdetailsView.findViewById(R.id.toout);
		if("1".equals(role_type)){
			tooutBtn.setVisibility(View.GONE);
			diaoboView.setVisibility(View.VISIBLE);
		}else{
			tooutBtn.setVisibility(View.VISIBLE);
			diaoboView.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(servermodel) && !"0".equals(servermodel)){
			tasklevledialog.setVisibility(View.GONE);
		}else{
			tasklevledialog.setVisibility(View.GONE);
		}
		if (carInfor != null) {
			applyidView.setText(carInfor.getUsername());
			applydanweiView.setText(carInfor.getAddOrganName());
			ispaidriverView.setText(carInfor.getDriver());
			usernumView.setText(carInfor.getRenshu());
			userdayView.setText(carInfor.getDays());
			String catselect = carInfor.getTypename();
			String catselectno = carInfor.getSelctcarnos();
			// The car type falls back to the selected car numbers when the type name is empty or
			// "null".
			if(!TextUtils.isEmpty(catselect) && !"null".equals(catselect)){
				cartypeView.setText(catselect);
			}else{
				cartypeView.setText(catselectno);
			}
			startDateView.setText(carInfor.getStartusetime());
			reasonView.setText(carInfor.getReason());
			mysonphoneView.setText(carInfor.getAddUserPhone());
			String usephone = carInfor.getUsepersonphone();
			if(!TextUtils.isEmpty(usephone) && !"null".equals(usephone)){
				userpersonphoneuseView.setText(usephone);
			}else{
				userpersonphoneuseView.setText(getResources().getString(R.string.nullstr));
			}
			String uplocation = carInfor.getUpplace();
			String downlocation = carInfor.getDownplace();
			if(!TextUtils.isEmpty(uplocation) && !"null".equals(uplocation)){
				uplocationView.setText(uplocation);
			}else{
				uplocationView.setText(getString(R.string.nullstr));
			}
			if(!TextUtils.isEmpty(downlocation) && !"null".equals(downlocation)){
				downlocationView.setText(downlocation);
			}else{
				downlocationView.setText(getString(R.string.nullstr));
			}
		}
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showtaskdetailsDialog.dismiss();
			}
		});
		diaoboView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next screen gets the same keys this activity received, plus the request
				// bean.
				Intent intent = new Intent(StartDiaoDuPaicarNewActivity.this, DiaoboActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("carInfor", carInfor);
				bundle.putString("role_type", role_type);
				bundle.putString("organid", organid);
				bundle.putString("userid", userid);
				intent.putExtras(bundle);
				startActivity(intent);
				showtaskdetailsDialog.dismiss();
			}
		});
		
		tooutBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StartDiaoDuPaicarNewActivity.this, ApplyToOutActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("carInfor", carInfor);
				bundle.putString("role_type", role_type);
				bundle.putString("organid", organid);
				bundle.putString("userid", userid);
				intent.putExtras(bundle);
				startActivity(intent);
				showtaskdetailsDialog.dismiss();
			}
		});
		
		callshenqingphone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (carInfor != null) {
					String phone = carInfor.getAddUserPhone();
					// ACTION_DIAL only opens the dialer with the number filled in and places no
					// call.
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
		
		calluserphone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (carInfor != null) {
					String phone = carInfor.getUsepersonphone();
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
		
	}
	
	//检测是否为数字   
    public boolean isNum(String str)   
    {   
    	// Accepts digits with an optional fractional part: "12" and "0.5" match, while ".5", "1."
    	// and "-1" do not.
    	Pattern p = Pattern.compile("^\\d+(\\.\\d+)?$");   
        Matcher m = p.matcher(str);   
        return m.matches();         
     }  
    
    private String convertListToString(List<String> items) {
    	// Joins with "|" and no trailing separator: ["3","7","9"] gives "3|7|9", and an empty list
    	// gives "".
    	String temp = "";
    	for(int i = 0; i < items.size(); i++){
    		if(i != items.size() - 1){
    			temp =  temp + items.get(i) +"|";
    		}else{
    			temp =  temp + items.get(i);
    		}
    	}
		return temp;
	}
    
    private void submit(){
    	// At least one added entry is required; the ten lists are then joined in the same order,
    	// so position k in every joined value belongs to entry k.
    	if(carpaihaoidset.size() == 0){
    		showCustomToast(getString(R.string.pleaseselectcarandsiji));
    	}else{
    		String carnos = convertListToString(carpaihaoidset);
    		String drivernos = convertListToString(sijiidset);
    		String bills = convertListToString(priceset);
    		String gongllinums = convertListToString(chuchanggongliset);
    		String fuwuwangdians = convertListToString(fuwuwangdianset);
    		String jiageleibieids = convertListToString(jiageleibieidsset);
    		String jiageleibies = convertListToString(jiageleibieset);
    		String zhekoulvs = convertListToString(zhekoulvset);
    		// The remark is read before the request goes out, and the field is cleared only when
    		// the reply is a success.
    		beizhu = beizhuView.getText().toString().trim();
    		Map<String, String> reqParmMap = new HashMap<String, String>();
    		// level comes from the task level spinner, or from the first saved entry when saved
    		// entries were loaded.
    		reqParmMap.put("level", level);
    		reqParmMap.put("id", shenqingid);
    		reqParmMap.put("carnos", carnos);
    		reqParmMap.put("drivernos", drivernos);
    		reqParmMap.put("bills", bills);
    		reqParmMap.put("beizu", beizhu);
    		reqParmMap.put("startwatches", gongllinums);
    		reqParmMap.put("stations", fuwuwangdians);
    		reqParmMap.put("billtypes", jiageleibieids);
    		reqParmMap.put("discount", zhekoulvs);
    		reqParmMap.put("billtypesname", jiageleibies);
    		
    		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
    		commAsyncTask.setShowDialog(0);
    		commAsyncTask.setPostCompleteListener(new PostFormCompleteListener() {
    			
    			@Override
    			public void postFormComplete(Map<String, Object> resultMap,
    					Map<String, String> reqMap) {
    				String result = resultMap.get("result").toString();
    				String message = resultMap.get("message").toString();
    				if(!TextUtils.isEmpty(result) && "success".equals(result)){
    					// On success the result is broadcast with flag and the request id, the
    					// remark is cleared and the screen closes; any other result shows the
    					// server message and keeps all entries.
    					Intent intent = new Intent("com.obvoto.careasy.paisuccess.action");
    					intent.putExtra("flag", flag);
    					intent.putExtra("shenqingid", shenqingid);
    					sendBroadcast(intent);
    					beizhuView.setText("");
    					Toast.makeText(StartDiaoDuPaicarNewActivity.this, message, Toast.LENGTH_LONG).show();
    					finish();
    				}else{
    					showCustomToast(""+message);
    				}
    			}
    		});
    		
    		commAsyncTask.execute(Constant.PARCAR_URL, reqParmMap);
    		
    	}
    	
    }
    
    private String beizhu;
	
    private void paicar(){
    	// Checks run in order: car placeholder, driver placeholder, empty car id, empty driver id
    	// (both cleared by the watchers when text is emptied), then price type placeholder only
    	// while fees are shown.
    	if(carpaihao.equals(getResources().getString(R.string.pleaseselect))){
    		showCustomToast(getString(R.string.selectcarno));
    	}else if(siji.equals(getResources().getString(R.string.pleaseselect))){
    		showCustomToast(getString(R.string.pleaseselectdriver));
    	}else if(TextUtils.isEmpty(carpaihaoid)){
    		showCustomToast(getString(R.string.selectcarnopls));
    	}else if(TextUtils.isEmpty(sijiid)){
    		showCustomToast(getString(R.string.selectdriverpls));
    	}else if(isShowfee && getResources().getString(R.string.pleaseselect).equals(jiageleibie)){
    		showCustomToast(getString(R.string.pleaseseectfee));
    	}else{
    		String canmile = canmileView.getText().toString().trim();
    		String dayfee = dayfeeView.getText().toString().trim();
    		String outmilefee = outmilefeeView.getText().toString().trim();
    		String zhekoulvs = zhekoulvView.getText().toString().trim();
    		// An empty discount means 1, and a leading dot is prefixed with "0", so ".8" is stored
    		// as "0.8".
    		if(TextUtils.isEmpty(zhekoulvs)){
    			zhekoulvs = "1";
    		}
    		if(!TextUtils.isEmpty(zhekoulvs)){
    			if(zhekoulvs.startsWith(".")){
    				zhekoulvs = "0"+zhekoulvs;
    			}
    		}
    		// The price is kept as one string "canmile:dayfee:outmilefee", for example
    		// "100:300:2". The delete button later removes it by the entry's index.
    		String price = canmile + ":" + dayfee + ":" + outmilefee;
    		priceset.add(price);
    		zhekoulvset.add(zhekoulvs);
    		carpaihaoset.add(carpaihao);
    		carpaihaoidset.add(carpaihaoid);
    		sijiset.add(siji);
    		sijiidset.add(sijiid);
    		chuchanggongliset.add(gonglishu);
    		fuwuwangdianset.add(fuwiwangdianid);
    		jiageleibieset.add(jiageleibie);
    		jiageleibieidsset.add(jiaogeleibieid);
    		// The row goes to the front, so the table shows the newest entry first while the
    		// parallel lists run oldest first. The delete button finds the index in the parallel
    		// lists by car number, so these two orders are never compared.
    		hasPaiItems.add(0,new HasPaiCarModel(carpaihao, shoufeicartype, siji, carpaihaoid, sijiid,  fuwuwangdianname, fuwiwangdianid, jiageleibie, jiaogeleibieid, gonglishu, canmile, dayfee, outmilefee,price, zhekoulvs));
    		// The handler refreshes the list and scrolls to the bottom after the row has been
    		// added.
    		Message msg = new Message(); 
    		msg.what = 1;
    		mHandler.sendMessage(msg);
    		if(hasPaiItems.size() > 0){
    			paicarBtn.setText(R.string.gonadd);
        		selectedcarLayout.setVisibility(View.VISIBLE);
        		submitBtn.setVisibility(View.VISIBLE);
    		}
    		// Clearing both text fields fires the watchers, which empty carpaihaoid and sijiid, so
    		// the same picks cannot be added again without choosing anew.
    		showspinnersiji.setVisibility(View.VISIBLE);
			zhuanchesiji.setVisibility(View.GONE);
			auto_carpaihaoView.setText("");
			auto_sijiView.setText("");
    		// Reloading filters out the car and driver just added through deleteListIndex and
    		// deleteSijiListIndex.
    		initCarNoByFuwuWangdianAndCarType(fuwiwangdianid, shoufeicartypeid);
    		initDriverByFuwuWangdianAndCarType(fuwiwangdianid, shoufeicartypeid);
    	}
    }
    
    private void sendScroll(){
		// Waits 200 ms on a background thread, then posts the scroll to the handler made on the
		// calling thread, so the scroll happens after the list has had time to lay out the new
		// row.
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
		            	layout_fullView.fullScroll(View.FOCUS_DOWN);    //滚动到底部
		            }
		        }); 
		    }
		    
		}).start();
    }
    
    
    /**
     * Emptying the fixed driver field swaps it back to the driver picker.
     */
    TextWatcher mZhuancarDraiver = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(TextUtils.isEmpty(s)){
				showspinnersiji.setVisibility(View.VISIBLE);
				zhuanchesiji.setVisibility(View.GONE);
			}
		}
    };
    
    /**
     * Keeps the discount between 0 and 1. ".5" is read as 0.5 and accepted, while "1.2" is
     * replaced by "1" with a toast; that setText fires the watcher again with "1", which is in
     * range, so it stops.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(!TextUtils.isEmpty(s)){
				String result = s.toString();
				if(s.toString().startsWith(".")){
					result = "0"+s.toString();
				}
				double num = Double.parseDouble(result);
				if(num < 0 || num > 1){
					zhekoulvView.setText("1");
					Toast.makeText(StartDiaoDuPaicarNewActivity.this, R.string.zhekoulvfanwei, Toast.LENGTH_SHORT).show();
				}
			}
		}
    };
    
    /**
     * An emptied car field clears the car id, which paicar rejects until a suggestion is picked
     * again.
     */
    TextWatcher selectCarWatch = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(TextUtils.isEmpty(s.toString().trim())){
				carpaihaoid = "";
			}
		}
    };
    
    /**
     * An emptied driver field clears the driver id in the same way.
     */
    TextWatcher selectDriverWatch = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(TextUtils.isEmpty(s.toString().trim())){
				sijiid = "";
			}
		}
    };

    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {   
        public void handleMessage(Message msg) {
        	if(msg.what == 1){
        		paiAdapter.notifyDataSetChanged();
        		sendScroll();
        	} 
        }    
    };  
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch (id) {
			case R.id.submit:
				submit();
				break;
			case R.id.showdetailes:
				showTaskDetails(carInfor.get());
				break;
			case R.id.paicar:
				paicar();
				break;
		default:
			break;
		}
		
	}
    
	/**
	 * Lists the added entries; it holds the list object it is given, so removing a row here also
	 * removes it from hasPaiItems.
	 */
	private class PaiCarAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		private List<HasPaiCarModel> listData;
		
		public PaiCarAdapter(Context context,List<HasPaiCarModel> mData){
			this.mInflater = LayoutInflater.from(context);
			listData = mData;
		}
		
		@Override
		public int getCount() {
			return this.listData.size();
		}
		
		@Override
		public Object getItem(int arg0) {
			return this.listData.get(arg0);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@SuppressLint("InflateParams") 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Rows reuse their inflated views through the ViewHolder stored as the view's tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.car_easy_start_par_car_list_item, null);
				holder.servicelayout = (LinearLayout) convertView.findViewById(R.id.servicelayout);
				holder.zhekouitemlayout = (LinearLayout) convertView.findViewById(R.id.zhekouitem);
				holder.servicepointView = (TextView) convertView.findViewById(R.id.servicepoint);
				holder.jiageleibieView = (TextView) convertView.findViewById(R.id.jiageleibie);
				holder.listcarnoView = (TextView) convertView.findViewById(R.id.listcarno);
				holder.gongliView = (TextView) convertView.findViewById(R.id.gongli);
				holder.keyonggongliView = (TextView) convertView.findViewById(R.id.keyonggongli);
				holder.zhengrijiageView = (TextView) convertView.findViewById(R.id.zhengrijiage);
				holder.chaogongliView = (TextView) convertView.findViewById(R.id.chaogongli);
				holder.sijiselectView = (TextView) convertView.findViewById(R.id.sijiselect);
				holder.cheliangleixingView = (TextView) convertView.findViewById(R.id.cheliangleixing);
				holder.zhekoulvitemView = (TextView) convertView.findViewById(R.id.zhekoulvitem);
				holder.deleteBtn = (Button) convertView.findViewById(R.id.delete);
				holder.showfeetemp = (LinearLayout) convertView.findViewById(R.id.showfeetemp);
				convertView.setTag(holder);
			}else {  
                holder = (ViewHolder) convertView.getTag();  
            } 
			// Role "1" shows the station and discount of each row, matching the sections
			// initIntent shows for that role.
			if("1".equals(role_type)){
				holder.servicelayout.setVisibility(View.VISIBLE);
				holder.servicepointView.setText(listData.get(position).getServicerpoint());
				holder.zhekouitemlayout.setVisibility(View.VISIBLE);
				holder.zhekoulvitemView.setText(listData.get(position).getZhekoulvs());
			}else{
				holder.servicelayout.setVisibility(View.GONE);
				holder.zhekouitemlayout.setVisibility(View.GONE);
			}
			holder.jiageleibieView.setText(listData.get(position).getJiageleibie());
			holder.listcarnoView.setText(listData.get(position).getCarno());
			holder.gongliView.setText(listData.get(position).getChuchanggongli());
			holder.keyonggongliView.setText(listData.get(position).getKeyonggngli());
			holder.zhengrijiageView.setText(listData.get(position).getZhengriprice());
			holder.chaogongliView.setText(listData.get(position).getChaogongliprice());
			holder.sijiselectView.setText(listData.get(position).getDrivername());
			String cartype =listData.get(position).getCartype();
			// A row whose car type is the placeholder shows the nullstr text.
			if(!getString(R.string.pleaseselect).equals(cartype)){
				holder.cheliangleixingView.setText(listData.get(position).getCartype());
			}else{
				holder.cheliangleixingView.setText(R.string.nullstr);
			}
			if(listData != null && listData.size() == 0){
				selectedcarLayout.setVisibility(View.VISIBLE);
			}
			// isShowfee is read at draw time, so a later showFeeTask reply affects rows only when
			// they are redrawn.
			if(isShowfee){
				holder.showfeetemp.setVisibility(View.VISIBLE);
			}else{
				holder.showfeetemp.setVisibility(View.GONE);
			}
			
			holder.deleteBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entry's index is found by its car number, which is unique among added
					// entries because cars already added are not offered again. That same index is
					// removed from every parallel list, so they stay aligned.
					int index = carpaihaoset.indexOf(listData.get(position).getCarno());
					if(index >= 0){
						carpaihaoset.remove(index);
						carpaihaoidset.remove(index);
						sijiset.remove(index);
						sijiidset.remove(index);
						priceset.remove(index);
						zhekoulvset.remove(index);
						chuchanggongliset.remove(index);
						fuwuwangdianset.remove(index);
						jiageleibieset.remove(index);
						jiageleibieidsset.remove(index);
					}
					// The car and driver lists reload from the removed row's station, and since
					// the car number and driver name left the lists above, they are offered again.
					fuwiwangdianid = listData.get(position).getServicerpointid();
					initCarNoByFuwuWangdianAndCarType(fuwiwangdianid,shoufeicartypeid);
					initDriverByFuwuWangdianAndCarType(fuwiwangdianid,shoufeicartypeid);
					// position was fixed when the row was bound; notifyDataSetChanged below
					// rebinds every row so the next click uses current positions.
					listData.remove(position);
					if(listData != null && listData.size() == 0){
						// Removing the last row restores the submit text on the add button and
						// hides the list and submit button.
						paicarBtn.setText(R.string.submit);
						submitBtn.setVisibility(View.GONE);
						selectedcarLayout.setVisibility(View.GONE);
					}
					notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
		
		/**
		 * Caches the row's views so getView finds them without repeated lookups.
		 */
		public final class ViewHolder {
			public TextView servicepointView;
			public TextView jiageleibieView;
			public TextView listcarnoView;
			public TextView gongliView;
			public TextView keyonggongliView;
			public TextView zhengrijiageView;
			public TextView chaogongliView;
			public TextView sijiselectView;
			public TextView cheliangleixingView;
			public TextView zhekoulvitemView;
			public Button deleteBtn;
			public LinearLayout servicelayout;
			public LinearLayout zhekouitemlayout;
			public LinearLayout showfeetemp;
		}
	}
}
