/*
 * Lets the user pick car types on a two-page ViewPager and returns the choice to the caller.
 * onCreate reads the extras, then builds both pages; the second page is added, and a network load
 * task is started, only when the haszhuanche extra is "success". Every onResume re-queries the
 * stored car types through CarTypeDao, puts the incoming selection into that list and rebuilds the
 * count adapter. The confirm and submit buttons reject a selection that mixes types whose
 * isZhuanche is "1" with others, or that has more than one such type. A selection that passes is
 * returned with RESULT_OK, both lists and a flag.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class MySelectCarTypePagerActivity extends Activity implements OnClickListener{
	private Button confirmButton;
	private Button submitButton;
	private Button cancelButton;
	Button addButton;
	private ImageView backButton;
	/**
	 * The full list shown by the count adapter. It starts as the caller's list when carSelect is
	 * 1, and each resume replaces it with the queried list whenever that query returns rows.
	 */
	List<CarTypeModel> carTypeModels;
	/**
	 * The caller's selection, handed to the adapter and returned as selectModels. It stays null
	 * unless carSelect is 1 and the extra is present.
	 */
	List<CarTypeModel> selectedModels;
	private List<CarTypeModel> loadedCarTypes = new ArrayList<CarTypeModel>();
	List<CarTypeModel> selectedCarTypes = new ArrayList<CarTypeModel>();
	/**
	 * Holds the stored car types queried when the add button opens the selector; they are sent
	 * there as selectModels.
	 */
	private List<CarTypeModel> savedSelectedModels;
	private TextView carCountText;
	private TextView priceText;
	
	/**
	 * Is -1 when the carSelect extra is missing; only the value 1 makes readIntent take the
	 * caller's lists.
	 */
	private int carSelectMode;

	String organId;
	String userId;
	/**
	 * Only the value "success" adds the second page and starts the load task.
	 */
	private String hasZhuanche;
	private String carSignId;
	
	CarTypeDao carTypeRepository;
    TextView emptyText;

    private LinearLayout carCountLayout;
	private ListView carTypeListView;
	private ViewPager viewPager;
    DriverAdapter2 driverAdapter;
    private LayoutInflater inflater;
    TextView driverTextView;
    List pageViews;
    CarTypePagerAdapter pagerAdapter;
    private View firstPage;
    private View secondPage;
    ListView driverListView;
    ProgressBar progressBar;
    private CarCountAdapter carTypeAdapter;
	@SuppressLint("HandlerLeak")
	public Handler handler = new CarTypeHandler(this);

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_cartype_select);
        AppManager.getInstance().addActivity(this);
        ActivityRegistry.getInstance().register(this);
        // readIntent must come before initViews, because initViews tests hasZhuanche and
        // startLoadTask sends organId.
        readIntent();
        initViews();
    }

    private void readIntent() {
    	carTypeRepository = new CarTypeDao(getApplicationContext());
    	Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Read from the Intent itself with -1 as the default; the other values come from the
        // extras bundle.
        carSelectMode = getIntent().getIntExtra("carSelect", -1);
        userId = bundle.getString("userid");
        organId = bundle.getString("organid");
        hasZhuanche = bundle.getString("haszhuanche");
        carSignId = bundle.getString("carsignid");
        if (bundle != null) {
        	if (carSelectMode == 1) {
        		selectedModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
        		carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
        		// The list object is new, but it holds the same model objects as selectedModels.
        		if (selectedModels!= null && selectedModels.size() != 0) {
        	        for(int i = 0;i < selectedModels.size();i++) {
        	        	CarTypeModel model = selectedModels.get(i);
        	        	selectedCarTypes.add(model);
        	        }
				}
			}
		}
    }
    
    private void refreshData() {
    	handler.sendEmptyMessage(0);
    	// Hidden first so that the hint reflects only the latest query; mergeSelectedCarTypes
    	// shows it again when the query returns nothing.
    	emptyText.setVisibility(View.GONE);
    	pagerAdapter.notifyDataSetChanged();
		mergeSelectedCarTypes();
    }
	private void showCarCountLayout() {
		// Reached only from the non-empty branch of mergeSelectedCarTypes.
		carCountLayout.setVisibility(View.VISIBLE);
		setupAdapter();
	}
	/**
	 * selectedModels still holds the merged selection (or is null), so the adapter and both
	 * results start from it.
	 */
	private void setupAdapter() {
		// A new adapter is built on every resume, because carTypeModels may now point to a
		// different list object.
		carTypeAdapter = new CarCountAdapter(MySelectCarTypePagerActivity.this, carTypeModels, selectedModels,carCountText,priceText);
        carTypeListView.setAdapter(carTypeAdapter);
	}

	/**
	 * Each selected model whose type id matches a stored entry replaces that entry. It is marked
	 * selected and takes the stored count. Example: stored [A count 2, B count 1], selected [B]
	 * gives [A count 2, B selected count 1]. Only the first match per id is replaced. Selected
	 * type ids must be non-null for equals.
	 */
	private void mergeSelectedCarTypes() {
		// Re-queried on every resume, so the list follows whatever is stored at that moment.
		loadedCarTypes = queryCarTypes();
		// When there are no rows, carTypeModels keeps its earlier value and the count adapter is
		// not rebuilt.
		if (loadedCarTypes == null || loadedCarTypes.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		}else {
			carTypeModels = loadedCarTypes;
			if (selectedModels != null) {
				for (int i = 0; i <selectedModels.size(); i++) {
					String seletedTypeid = selectedModels.get(i).getTypeId();
					for (int j = 0; j < carTypeModels.size(); j++) {
						if (seletedTypeid.equals(carTypeModels.get(j).getTypeId())) {
							CarTypeModel sTypeModel = selectedModels.get(i);
							// The same object now sits in both selectedModels and carTypeModels,
							// so later changes to it show in both lists.
							sTypeModel.setSelected(true);
							sTypeModel.setCount(carTypeModels.get(j).getCount());
							carTypeModels.set(j,sTypeModel);
							break;
						}
					}
				}
				// The adapter receives this list, and later resumes apply the
				// current selection to the freshly queried list again.
			}
			showCarCountLayout();
		}
	}

	private List<CarTypeModel> queryCarTypes() {
		System.out.println("organid: " + organId + " userid: " + userId);
    	return carTypeRepository.getCarTypes(organId, userId);
	}
    

	/** 
	 * 初始化视图 
	 */  
	@SuppressLint("InflateParams")
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		//页面的布局引入器
        inflater = getLayoutInflater();
        // Both pages are inflated and wired on every create, even when only the first is added to
        // pageViews, so the fields of both pages are set.
        firstPage = inflater.inflate(R.layout.car_easy_cartype_select_one, null);
        secondPage = inflater.inflate(R.layout.car_easy_cartype_select_two, null);
        
        // The same adapter object also receives the page-change callbacks.
        pagerAdapter = new CarTypePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pagerAdapter);
        viewPager.setCurrentItem(0);
        // title back 
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		backButton.setOnClickListener(this);
		addButton = (Button) findViewById(R.id.btn_add);
		addButton.setOnClickListener(this);
		 
		// These must run before the first onResume, because refreshData uses emptyText,
		// carTypeListView and the count text views found here.
		initFirstPageViews(firstPage); 
		initSecondPageViews(secondPage);
		
		pageViews = new ArrayList<View>();
		//如果只有车没有司机去掉
		pageViews.add(firstPage);
		// The first page is always present. Example: hasZhuanche null or "fail" gives one page and
		// no load task.
		if (!TextUtils.isEmpty(hasZhuanche) && "success".equals(hasZhuanche)) {
			pageViews.add(secondPage);
			startLoadTask();
		}
	}  
	private void initFirstPageViews(View view) {
		carTypeListView = (ListView) view.findViewById(R.id.lv_car_type_select);
		confirmButton = (Button) view.findViewById(R.id.btn_confrim);
		carCountText = (TextView) view.findViewById(R.id.tv_car_count_value);
		priceText = (TextView) view.findViewById(R.id.tv_price_value);
		carCountLayout = (LinearLayout) view.findViewById(R.id.ll_car_count);
		confirmButton.setOnClickListener(this);

        emptyText = (TextView) view.findViewById(R.id.maintextViewshow3);
	}
	private void initSecondPageViews(View view) {
		driverListView = (ListView) view.findViewById(R.id.driverlistView);
		cancelButton = (Button) view.findViewById(R.id.dialogCancel);
		submitButton = (Button) view.findViewById(R.id.dialogSubmit);
		driverTextView = (TextView) view.findViewById(R.id.drivertextViewshow);
		progressBar = (ProgressBar) view.findViewById(R.id.zhuancheprogress);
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
        refreshData();
		StatService.onResume(this);
	}
	private void startLoadTask() {
		CarTypeLoadTask4 task = new CarTypeLoadTask4(this);
		// The task gets the drivers URL and organId as its two parameters; organId is null if the
		// extra was absent.
		task.execute(AppConstants.ZHUANCHE_DRIVERS_URL, organId);
	}
	/**
	 * Returns true when at least one model has isZhuanche "1"; a null or empty list gives false.
	 * Example: models with "0" and "1" give true.
	 */
	private boolean hasZhuancheCar(List<CarTypeModel> selectedCarTypes2) {
		int zhuancheCount = 0;
		if (selectedCarTypes2 != null && selectedCarTypes2.size() !=0) {
			for (CarTypeModel car : selectedCarTypes2) {
				String iszhuanche = car.getIsZhuanche();
			    System.out.println("iszhuanche： " + iszhuanche);
			    if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
					zhuancheCount++;
				}
			}
		}
		    boolean  containZhuanche = false;
			if (zhuancheCount >= 1) {
				containZhuanche = true;
			}
			return containZhuanche; //包含专车
	}
	
	/**
	 * Shows a toast and returns true in two cases: two or more "1" types with no others, or at
	 * least one of each kind. Example: ["1"] or ["0","0"] pass, while ["1","1"] and ["1","0"]
	 * fail. A null or empty list passes.
	 */
	private boolean hasConflictingCarTypes(List<CarTypeModel> selectedCarTypes2) {
		int zhuancheCount = 0;
		int commonCount = 0;
		if (selectedCarTypes2 != null && selectedCarTypes2.size() !=0) {
			for (CarTypeModel car : selectedCarTypes2) {
				String iszhuanche = car.getIsZhuanche();
			    System.out.println("iszhuanche： " + iszhuanche);
			    if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
					zhuancheCount++;
				}else {
					commonCount++;
				}
			}
		}
		   boolean  conlict = false;
			if (zhuancheCount > 1 && commonCount == 0) {
				Toast.makeText(MySelectCarTypePagerActivity.this, R.string.zhuanchealert, Toast.LENGTH_SHORT).show();
				conlict = true;
			}else  if (zhuancheCount >= 1 && commonCount >=1) {
				Toast.makeText(MySelectCarTypePagerActivity.this, R.string.zhuancheandcommon, Toast.LENGTH_SHORT).show();
				conlict = true;
			}
		return conlict;
	}
	  private void finishWithSelection() {
			// On a conflict the activity stays open with only the toast, and no result is set.
			if (!hasConflictingCarTypes(selectedModels)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectModels", (Serializable)selectedModels);
				bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
				// Flag "0" marks a selection that has a type with isZhuanche "1"; flag "1" marks
				// one without.
				if (hasZhuancheCar(selectedModels)) {
					bundle.putString("flag", "0");
				}else {
					bundle.putString("flag", "1");
				}
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	  /**
	   * Uses the same checks and builds the same result as finishWithSelection; it is reached from
	   * the second page's submit button.
	   */
	  private void submitSelection() {
			if (!hasConflictingCarTypes(selectedModels)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectModels", (Serializable)selectedModels);
				bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
				if (hasZhuancheCar(selectedModels)) {
					bundle.putString("flag", "0");
				}else {
					bundle.putString("flag", "1");
				}
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	  
	  // 点击事件  
		@Override  
		public void onClick(View v) {  
			switch(v.getId()){
			
			// Back and cancel finish without setResult, so the caller receives RESULT_CANCELED.
			case R.id.btn_title_back:
				finish();
				break;
			case R.id.btn_confrim:
				finishWithSelection();
				break;
			case R.id.btn_add:
				openCarTypeSelector();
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

	private void openCarTypeSelector() {
		Intent intent = new Intent(MySelectCarTypePagerActivity.this, SelectCarTypeActivity.class);
		intent.putExtra("carSelect", 1);//标示车辆模型选择模式
		intent.putExtra("orgId", organId);//传入车队id
		Bundle bundle = new Bundle();
		// Sent as selectModels is the freshly queried stored list, not the current selection.
		savedSelectedModels = queryCarTypes();
		bundle.putSerializable("selectModels", (Serializable)savedSelectedModels);
		bundle.putSerializable("carTypeModels", (Serializable)carTypeModels);
		bundle.putString("userid", userId);
		bundle.putString("carsignid", carSignId);
		intent.putExtras(bundle);
		// Request code 0. putExtras merges the bundle into the intent's extras, so carSelect and
		// orgId stay alongside it.
		startActivityForResult(intent, 0);
	}
}
