/*
 * Lets the user choose car types with counts, and shows drivers, inside a ViewPager. initData
 * reads ids and the earlier selection from the intent, and initPager inflates the two pages and
 * starts DriverTask for the organisation. On every onResume, loadCarTypes queries CarTypeDao by
 * organisation and user. It merges selected models into that list by id, copying the stored
 * counts, and shows the list through CarCountAdapter. Confirm and submit both reject bad
 * special/common mixes through checkCarCombination. Otherwise they return both lists and a flag:
 * "0" if any special car is chosen, "1" if not.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.CarCountAdapter;
import com.obvoto.careasy.adapter.DriverAdapter2;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.provider.CarTypeDao;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车辆类型及司机选择
 */
public class MySelectCarTypeHsDXActivity extends Activity implements View.OnClickListener {

	/**
	 * refreshView sends message 0 to this on every resume.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new TypeRefreshHandler(this);

	private List loadedModels = new ArrayList();
	/**
	 * 返回图标
	 */
	private ImageView backImage;
	/**
	 * listview
	 */
	private ListView carTypeListView;
	/**
	 * 车辆统计条
	 */
	private LinearLayout carCountLayout;
	/**
	 * carTypeSelect页面的adapter
	 */
	private CarCountAdapter carTypeAdapter;

	private TextView priceView;

	TextView emptyView;

	Button addButton;

	// 用来保存选择车辆的集合
	List carTypeList;
	/**
	 * Shared with CarCountAdapter; emptied by loadCarTypes after the merge, then returned by
	 * confirm and submit.
	 */
	List selectedList;
	// 已经选择的车辆
	private List currentModels;

	// 租车的类型
	private int selectType;

	private TextView carCountView;

	// 机构id
	String organId;
	// 是否包含专车的标示
	private String hasZhuanChe;
	// 时间标示
	private String carSignId;
	// 用户id
	String userId;

	/**
	 *司机选择确认的标示
	 */
	private Button cancelButton, submitButton;
	
	private Button confirmButton;
	
	// 待选车辆
	List selectedCars = new ArrayList();
	CarTypeDao carTypeDao;
	// 司机的adapter
	DriverAdapter2 driverAdapter;

	ListView driverListView;

	TextView driverEmptyView;
	// 进度条
	ProgressBar carProgress;

	/**
     * 滑动的页卡
     */
	private View firstPage;

	private View secondPage;
	/**
     * 绑定数据源，也就是将要展示的页卡
     */
	List pageViews;
	/**
     * 负责相应ViewPager中的动作
     */
	CarPagerAdapter pagerAdapter;
	/**
     * 页面切换
     */
	private ViewPager viewPager;
	private LayoutInflater inflater;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_cartype_select);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);
		initData();
		initPager();
	}

	/**
	 * The lists are read only when "carSelect" is 1; any other value leaves selectedList null, and
	 * the merge in loadCarTypes is then skipped.
	 */
	private void initData() {
		carTypeDao = new CarTypeDao(getApplicationContext());
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		selectType = getIntent().getIntExtra("carSelect", -1);
		userId = extras.getString("userid");
		// 获取机构Id
		organId = extras.getString("organid");
		hasZhuanChe = extras.getString("haszhuanche");
		Log.v("---devlog---", "" + hasZhuanChe);
		carSignId = extras.getString("carsignid");
		if (extras != null) {
			if (selectType == 1) {
				// 已选车辆
				selectedList = (List) extras.getSerializable("selectModels");
				// 车型总
				carTypeList = (List) extras.getSerializable("carTypeModels");

				if (selectedList != null && selectedList.size() != 0) {
					for (int i = 0; i < selectedList.size(); i++) {
						selectedCars.add((CarTypeModel)selectedList.get(i));
					}
				}

			}
		}
	}

	/**
	 * notifyDataSetChanged runs before loadCarTypes, so the pager refreshes against the data as it
	 * was before this query.
	 */
	private void refreshView() {
		// 刷新界面，加载数据
		handler.sendEmptyMessage(0);
		emptyView.setVisibility(View.GONE);
		pagerAdapter.notifyDataSetChanged();
		loadCarTypes();
	}

	private void showCountPanel() {
		carCountLayout.setVisibility(View.VISIBLE);
		initCarTypeAdapter();

	}

	private void initCarTypeAdapter() {
		// 初始化车辆总量选择页面
		carTypeAdapter = new CarCountAdapter(this, carTypeList, selectedList, carCountView, priceView);
		// 显示到ListView上
		carTypeListView.setAdapter(carTypeAdapter);
	}

	/**
	 * Same merge as the self-selection screen, but each selected model also takes the stored
	 * carCount of the matching row. For example, a row with id 7 and count 3 plus a selected id 7
	 * with count 1 leave the selected object in the list with count 3 and selected set. An empty
	 * query shows the empty view and skips the count panel.
	 */
	private void loadCarTypes() {
		// 加载车辆类型
		loadedModels = queryCars();
		if (loadedModels == null || loadedModels.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		carTypeList = loadedModels;
		// 如果有已经选择的车辆在已经选择的集合中
		if (selectedList != null) {
			for (int i = 0; i < selectedList.size(); i++) {
				String currentId = ((CarTypeModel) selectedList.get(i)).getId();
				// 遍历车型数据
				for (int j = 0; j < carTypeList.size(); j++) {
					String typeId = ((CarTypeModel) carTypeList.get(j)).getId();
					if (currentId.equals(typeId)) {
						// 存在ID相同的数据，说明已经选中
						CarTypeModel tempModel = (CarTypeModel) selectedList.get(i);
						tempModel.setSelected(true);
						tempModel.setCarCount(((CarTypeModel) carTypeList.get(j)).getCarCount());
						carTypeList.set(j, tempModel);
						break;
					}

				}
			}
			// 清空已选车辆数据
			selectedList.clear();
		}
		showCountPanel();

	}

	/**
	 * Rows are filtered by both organId and userId.
	 */
	private List queryCars() {
		System.out.println("organid: " + organId + " userid: " + userId);
		return carTypeDao.queryAll(organId, userId);
	}

	/**
     * 初始化页卡
     */
	@SuppressLint("InflateParams")
	private void initPager() {
		
		// The pages are inflated with no parent, so their root layout parameters are not applied.
		// Each page's views are bound before onResume reaches refreshView, which uses emptyView.
		// Drivers are requested once, here.
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		inflater  = getLayoutInflater();
		pagerAdapter = new CarPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pagerAdapter);
		viewPager.setCurrentItem(0);
		backImage = (ImageView) findViewById(R.id.btn_title_back);
		backImage.setOnClickListener(this);
		addButton = (Button) findViewById(R.id.btn_add);
		
		addButton.setOnClickListener(this);
		
		firstPage = (View) inflater.inflate(R.layout.car_easy_cartype_select_one, null);
		secondPage = (View) inflater.inflate(R.layout.car_easy_cartype_select_two, null);
		
		
		//分别初始化每一个页面
		initFirstPage(firstPage);
		initSecondPage(secondPage);
		
		// Hidden, so openCarSelect has no visible trigger.
		addButton.setVisibility(View.GONE);
		pageViews = new ArrayList();
		pageViews.add(secondPage);
		fetchDrivers();
	}

	/**
	 * These count and price views are handed to CarCountAdapter, which receives them in
	 * initCarTypeAdapter.
	 */
	private void initFirstPage(View view){
		carTypeListView = (ListView) view.findViewById(R.id.lv_car_type_select);
		confirmButton = (Button) view.findViewById(R.id.btn_confrim);
		carCountView = (TextView) view.findViewById(R.id.tv_car_count_value);
		priceView = (TextView) view.findViewById(R.id.tv_price_value);
		carCountLayout = (LinearLayout) view.findViewById(R.id.ll_car_count);

		confirmButton.setOnClickListener(this);
		emptyView = (TextView) view.findViewById(R.id.maintextViewshow3);
	}

	private void initSecondPage(View view){
		// 初始化司机列表
		driverListView = (ListView) view.findViewById(R.id.driverlistView);
		// 取消确认司机选择的按钮
		cancelButton = (Button) view.findViewById(R.id.dialogCancel);
		submitButton = (Button) view.findViewById(R.id.dialogSubmit);
		
		driverEmptyView = (TextView) view.findViewById(R.id.drivertextViewshow);
		// Progress bar on the driver page.
		carProgress = (ProgressBar) view.findViewById(R.id.zhuancheprogress);

		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshView();
		StatService.onResume(this);
	}
	
	private void fetchDrivers(){
		// The URL comes first here, unlike RouteTask, which takes it last.
		new DriverTask(this).execute(AppConstants.DRIVER_URL, organId);
	}

	@Override
	public void onClick(View v) {

		// Back and cancel finish without setResult, so the caller receives
		// Activity.RESULT_CANCELED.
		switch (v.getId()) {
			case R.id.btn_title_back:
				finish();
				break;
			case R.id.btn_confrim:
				confirmSelection();
				break;
			case R.id.btn_add:
				openCarSelect();
				break;
			case R.id.dialogCancel:
				finish();
				break;
			case R.id.dialogSubmit:
				submitSelection();
				break;
			default:
				break;
		}
	}

	/**
	 * True as soon as one model's flag is "1"; a null or empty list gives false.
	 */
	private boolean hasZhuanChe(List list) {
		int zhuanChe = 0;
		if (list != null && list.size() != 0) {
			for (Object obj : list) {
				CarTypeModel type = (CarTypeModel) obj;
				String temp = type.getIsZhuanChe();
				System.out.println("iszhuanche： " + temp);
				if (!TextUtils.isEmpty(temp) && "1".equals(temp)) {
					zhuanChe += 1;
				}
			}
		}
		return zhuanChe >= 1;
	}

	/**
	 * 校验车辆组合，返回：true表示有非法组合，false表示组合没问题
	 */
	private boolean checkCarCombination(List list) {
		// Empty or null flags count as common cars, and so does any flag other than "1". Example:
		// flags "1","1" give two special cars and no common ones, which shows the special-car
		// toast and returns true.
		boolean flag = false;
		int commonCarCount = 0;
		int zhuanCheCarCount = 0;
		if (list != null && list.size() != 0) {
			for (Object obj : list) {
				CarTypeModel type = (CarTypeModel) obj;
				String temp = type.getIsZhuanChe();
				System.out.println("iszhuanche： " + temp);
				if (TextUtils.isEmpty(temp)) {
					commonCarCount += 1;
				} else {
					if ("1".equals(temp)) {
						zhuanCheCarCount += 1;
					} else {
						commonCarCount += 1;
					}
				}
			}
		}
		if (zhuanCheCarCount > 1 && commonCarCount == 0) {
			flag = true;
			Toast.makeText(this, R.string.zhuanchealert, Toast.LENGTH_SHORT).show();
		} else if (zhuanCheCarCount >= 1 && commonCarCount >= 1) {
			flag = true;
			Toast.makeText(this, R.string.zhuancheandcommon, Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
	
	/**
	 * Runs only for a valid combination. Example: a selection with one "1" model passes the check
	 * and is returned with flag "0".
	 */
	private void confirmSelection() {
			if (!checkCarCombination(selectedList)) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectModels", (Serializable) selectedList);
			bundle.putSerializable("carTypeModels", (Serializable) carTypeList);
			if (hasZhuanChe(selectedList)) {
				bundle.putString("flag", "0");
			} else {
				bundle.putString("flag", "1");
			}
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}  
	}
	
	// 选择车辆
	private void openCarSelect() {
		// The organisation id is sent under "orgId", not the "organid" key this screen reads.
		Intent intent = new Intent(this, SelectCarTypeActivity.class);
		intent.putExtra("carSelect", 1);
		// 机构Id
		intent.putExtra("orgId", organId);
		Bundle bundle = new Bundle();
		currentModels = queryCars();
		bundle.putSerializable("selectModels", (Serializable) currentModels);
		bundle.putSerializable("carTypeModels", (Serializable) carTypeList);
		
		bundle.putString("userid", userId);
		bundle.putString("carsignid", carSignId);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
	
	
	/**
	 * Does the same as confirmSelection but is triggered from the driver page's submit button.
	 */
	private void submitSelection() {
		if (!checkCarCombination(selectedList)) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectModels", (Serializable) selectedList);
		bundle.putSerializable("carTypeModels", (Serializable) carTypeList);
		if (hasZhuanChe(selectedList)) {
			bundle.putString("flag", "0");
		} else {
			bundle.putString("flag", "1");
		}
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}  
	}
}
