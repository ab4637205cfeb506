/*
 * Lets a user pick car types on a two-page ViewPager and hands the choice back to the caller as an
 * activity result. The first page lists the user's stored car types, read from CarTypeSelectDao
 * for organid and userid. The second page is added only when the haszhuanche extra is "success",
 * and it lists ride cars that a server request returns. onCreate reads the intent extras and
 * builds both pages. Every onResume reloads the stored list, merges in the caller's selection and
 * rebuilds the first page's adapter. Both confirm buttons run the same mixing check on
 * main_selectModels before they put selectModels, carTypeModels and a flag into the result and
 * finish.
 */
package com.obvoto.careasy.activity.applycar;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.applycar.MyCarTypeSelectListViewAdapter;
import com.obvoto.careasy.adapter.applycar.MySelectCarTypeZhuanCarAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.dao.CarTypeSelectDao;
import com.obvoto.careasy.utils.ActivityUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements one click listener that serves the title bar buttons and the buttons of both pages.
 */
public class MySelectCarTypePagerActivity  extends BaseActivity implements View.OnClickListener {
	/**标题bar的点击事件**/
	private Button bt_back, btn_add;	

	/**主车型点击列表**/
	private MyCarTypeSelectListViewAdapter main_carTypeSelectListViewAdapter;
	/**驻车滴滴车和常车型点击列表**/
	private MySelectCarTypeZhuanCarAdapter right_carTypeSelectSelfListViewAdapter;
	/** 车型查询的适配器 */
	private List<CarTypeModel> main_carTypeModels;
	/**新增车型查询的适配器 */
	private List<CarTypeModel> main_addselectModels;
	/**选中的车型承载列表（适配器）*/
	private List<CarTypeModel> main_selectModels, myselectCarList = new ArrayList<CarTypeModel>();
	/** 车型查询Dao */
	private CarTypeSelectDao main_dao;
	/**
	 * Holds the "carSelect" extra, or -1 when it is absent; only the value 1 makes initValue read
	 * the caller's selection and car lists.
	 */
	private int main_carSelectType;
	
	/**主车型页面的控件**/
	private ListView main_lv_car_type_select;
	private Button main_btn_confrim;
	private TextView main_tv_car_count_value;
	private TextView main_tv_price_value;
	private LinearLayout main_ll_car_count;
	private TextView main_textViewshow;
	
	/**驻车车型主要的五个控件**/
	private ListView right_listView;
	private Button right_dialogSubmit;
	private Button right_dialogCancel;
	private TextView right_drivertextViewshow;
	private ProgressBar right_zhuancheprogress;
	
	/**ViewPager和ViewPager提供的适配器**/
	private ViewPager viewPager;
	private CarTypePagerAdapter cartypeRadarAdapter;
	/**ViewPager所需的页面列表**/
	private List<View> mListViews;
	private LayoutInflater mInflater;
	
	/**各个Pager中的View**/
	private View maincartypeView;
	private View rightcartypeView;
	
	/**选择车型界面传过来的数据的承载量**/
	private List<CarTypeModel> right_selectModels = new ArrayList<CarTypeModel>();
	/**驻车车型列表**/
	private List<CarTypeModel> right_carTypeModels;
	
	/**
	 * These come from the intent extras in initValue. organid and userid key the stored list, and
	 * organid is also posted in the server request. haszhuanche must equal "success" for the ride
	 * page to exist.
	 */
	private String organid,userid,haszhuanche,carsignid;
	
	@SuppressLint("HandlerLeak")
	public Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (main_dao.getMySelectCarList(organid,userid).size() <= 0) {
				main_textViewshow.setVisibility(View.VISIBLE);
			}  else {
				main_textViewshow.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_cartype_select);
		// Order matters here. initValue must fill organid and haszhuanche before initView decides
		// whether to add the ride page and start its request. initActionBar creates btn_add, which
		// the page listener later shows or hides.
		initActionBar();
		initValue();
		initView();
	}
	
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		// 添加自定义视图
		actionBar.setCustomView(R.layout.action_bar_cartype_select);
		bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
		btn_add = (Button) actionBar.getCustomView().findViewById(R.id.btn_add);
		TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.vboxcartitle);
		tv_title.setText(R.string.selectcartype);
		bt_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		// 设置标题栏显示
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}
	
	private void initValue() {
		main_dao = new CarTypeSelectDao(getApplicationContext());
		Bundle bundle = getIntent().getExtras();
		main_carSelectType =  getIntent().getIntExtra("carSelect", -1);
		userid = bundle.getString("userid");
		organid = bundle.getString("organid");
		haszhuanche = bundle.getString("haszhuanche");
		carsignid =  bundle.getString("carsignid");
     
		// Only a caller passing carSelect 1 supplies the selection and car lists. Otherwise
		// main_selectModels and main_carTypeModels stay null until execute loads the stored list.
		if (bundle != null && main_carSelectType == 1) {
			main_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
			main_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
			//申请人选择从选择车型界面过来的数据
			if (main_selectModels != null && main_selectModels.size() != 0) {
				// Copies the caller's selection into right_selectModels so the ride page can mark
				// the same ids as selected once its server list arrives.
				for (int i = 0; i < main_selectModels.size(); i++) {
					right_selectModels.add(main_selectModels.get(i));
				}
			}
		}
	}
	
	private void showInfor() {
		// Runs on every onResume. The message is only queued, so the GONE below and execute run
		// first, and the handler then sets the hint from the stored row count.
		mHander.sendEmptyMessage(0);
		main_textViewshow.setVisibility(View.GONE);
		// The pager adapter was attached in initView while mListViews was still null, so getCount
		// returned 0. This notify makes the pager read the page list again.
		cartypeRadarAdapter.notifyDataSetChanged();
		execute();
	}
	
	private void initData() {	
		main_ll_car_count.setVisibility(View.VISIBLE);
		initSelectView();
	}
	
	/*** 初始化车型点选列表**/
	private void initSelectView() {
		// Rebuilt on every resume with the current lists. The adapter also receives the first
		// page's count and price TextViews.
		main_carTypeSelectListViewAdapter = new MyCarTypeSelectListViewAdapter(this,
				main_carTypeModels, main_selectModels,
				main_tv_car_count_value, main_tv_price_value);
		main_lv_car_type_select.setAdapter(main_carTypeSelectListViewAdapter);
		
	}
	
	private void execute() {
		// Reads the DAO again on each call, so the first page reflects the stored rows as of this
		// resume.
		myselectCarList = getMyCarSelectList();
		if (myselectCarList == null || myselectCarList.size() == 0) {
			main_textViewshow.setVisibility(View.VISIBLE);
		} else {
			main_carTypeModels = myselectCarList;
			if (main_selectModels != null) {
				// Each selected model whose id is also in the stored list replaces the stored
				// entry, marked selected and given the stored count. Example: stored [A count 2, B
				// count 3] with selection [B] becomes [A, B], where B is the caller's object now
				// holding count 3. A selected id that is not stored is not added.
				for (int i = 0; i < main_selectModels.size(); i++) {
					String id = main_selectModels.get(i).getId();
					for (int j = 0; j < main_carTypeModels.size(); j++) {
						String carid = main_carTypeModels.get(j).getId();
						if (id.equals(carid)) {
								CarTypeModel model = main_selectModels.get(i);
								model.setIsSelected(true);
								model.setCount(main_carTypeModels.get(j).getCount());
								main_carTypeModels.set(j, model);
								// Stops at the first matching id, so if the stored list repeats an
								// id, only its first entry is replaced.
								break;
						 }
					  }
				}
				// Kept as is: the adapter built in initData receives this list, and later resumes
				// apply the current selection to the stored list again.
			}
			// Reached only when the stored list has rows. When it has none, the hint is shown and
			// any earlier adapter stays on the list.
			initData();
		}
	}
	
	private List<CarTypeModel> getMyCarSelectList() {
		System.out.println("organid: "+organid +" userid: "+userid);
		return main_dao.getMySelectCarList(organid,userid);
	}
	
	@SuppressLint("InflateParams")
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);  
        mInflater = getLayoutInflater();
        cartypeRadarAdapter = new CarTypePagerAdapter();
        // The same object also serves as the page-change listener that toggles btn_add.
        viewPager.setAdapter(cartypeRadarAdapter); 
        viewPager.setOnPageChangeListener(cartypeRadarAdapter);
        viewPager.setCurrentItem(0);//设置当前选项卡为第一个
        // Both pages are inflated and wired up front, even when the ride page is never added to
        // mListViews.
        maincartypeView = mInflater.inflate(R.layout.car_easy_cartype_select_one, null);
        rightcartypeView = mInflater.inflate(R.layout.car_easy_cartype_select_two, null);
        initMainView(maincartypeView);
        initRightView(rightcartypeView);
        mListViews = new ArrayList<View>();
        //加入自费车主页页面
        mListViews.add(maincartypeView);
        //如果有驻车滴滴车就加入驻车滴滴车页面
        if(!TextUtils.isEmpty(haszhuanche) && "success".equals(haszhuanche)) {
        	mListViews.add(rightcartypeView);
        	 getCartypeZhuanche();
        }
	}
	
	private void initMainView(View mainview) {
		main_lv_car_type_select = (ListView) mainview.findViewById(R.id.lv_car_type_select);
		main_btn_confrim = (Button) mainview.findViewById(R.id.btn_confrim);
		main_tv_car_count_value = (TextView) mainview.findViewById(R.id.tv_car_count_value);
		main_tv_price_value = (TextView) mainview.findViewById(R.id.tv_price_value);
		main_ll_car_count = (LinearLayout) mainview.findViewById(R.id.ll_car_count);
		main_btn_confrim.setOnClickListener(this);
		main_textViewshow = (TextView) mainview.findViewById(R.id.maintextViewshow3);
	}
	
	private void initRightView(View rightview) {
		right_listView = (ListView)rightview.findViewById(R.id.driverlistView);
		right_dialogCancel = (Button) rightview.findViewById(R.id.dialogCancel);
		right_dialogSubmit = (Button) rightview.findViewById(R.id.dialogSubmit);
		right_drivertextViewshow = (TextView) rightview.findViewById(R.id.drivertextViewshow);
		right_zhuancheprogress = (ProgressBar) rightview.findViewById(R.id.zhuancheprogress);
		right_dialogCancel.setOnClickListener(this);
		right_dialogSubmit.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on the first start, right after onCreate, and again whenever the user comes
		// back, for example from SelectCarTypeActivity.
		showInfor();
	}
	
	/**
	 *获取驻车车型
	 */
	private void getCartypeZhuanche() {
		// Only organid is posted. The reply is read as a JSON string under resultMap "model",
		// whose "list" entry holds the car models.
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("organid", organid);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		commAsyncTask.setShowDialog(0);
		commAsyncTask
				.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

					@Override
					public void postFormComplete(Map<String, Object> resultMap,
							Map<String, String> reqMap) {
						
						String reqResultStr = resultMap.get("model").toString();
						Map<String, Object> resultCoa = StringUtils.transJsonToMap(reqResultStr);
						String listStr = resultCoa.get("list").toString();
						// The anonymous TypeToken keeps the generic element type, so the list
						// string is turned into CarTypeModel objects.
						TypeToken<List<CarTypeModel>> typeToken = new TypeToken<List<CarTypeModel>>() {};
						List<CarTypeModel> taskPOJOList = StringUtils.convertMapToList(
								listStr, typeToken);
						System.out.println("taskPOJOList: "+taskPOJOList.size());
						if (taskPOJOList != null
								&& taskPOJOList.size() != 0) {
							right_drivertextViewshow.setVisibility(View.GONE);
							// The server list is kept in right_carTypeModels, used by the ride page
							// and its confirm result.
							right_carTypeModels = taskPOJOList;
							// Uses the same id merge as execute, but without copying a count.
							// Example: server [X, Y] with selection [Y] becomes [X, Y'], where Y'
							// is the caller's object marked selected.
							if (right_selectModels != null) {
								for (int i = 0; i < right_selectModels.size(); i++) {
									String id = right_selectModels.get(i).getId();
									for (int j = 0; j < right_carTypeModels.size(); j++) {
										String carid = right_carTypeModels.get(j).getId();
										if (id.equals(carid)) {
												CarTypeModel model = right_selectModels.get(i);
												model.setIsSelected(true);
												right_carTypeModels.set(j, model);
												break;
										 }
									}
								}
								// Cleared after the merge, so any later merge in this activity has
								// no selection left to apply.
								right_selectModels.clear();
							}
							// The adapter receives main_selectModels, the same list that both
							// confirm methods check and return.
							right_carTypeSelectSelfListViewAdapter = new MySelectCarTypeZhuanCarAdapter(MySelectCarTypePagerActivity.this,
									right_carTypeModels,main_selectModels,userid);
							right_listView.setAdapter(right_carTypeSelectSelfListViewAdapter);
						} else {
							right_drivertextViewshow.setVisibility(View.VISIBLE);
						}	
					}
				});
		commAsyncTask.execute(Constant.GET_ZULIN_ZHUANCHE_URL, reqParmMap);
	}
	
	/**自主车型确定**/
	private void confirm_cartype() {
		// selectZhuanchemore returns true after showing a toast when the mix is not allowed. In
		// that case the activity stays open and no result is set.
		if (!selectZhuanchemore(main_selectModels)) {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectModels",
					(Serializable) main_selectModels);
			bundle.putSerializable("carTypeModels",
					(Serializable) main_carTypeModels);
			// The flag is "0" when at least one selected model has iszhuanche "1", and "1"
			// otherwise, including for a null or empty selection.
			if (isselectZhuanchemore(main_selectModels)) {
				bundle.putString("flag","0");
			} else {
				bundle.putString("flag","1");
			}
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}
	
	/**驻车车型确定*/
	private void confirm_zhuanche() {
		// Same rule as confirm_cartype; the ride page also reports main_selectModels, with the
		// ride-car list as car types.
		if (!selectZhuanchemore(main_selectModels)) {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectModels",
					(Serializable) main_selectModels);
			bundle.putSerializable("carTypeModels",
					(Serializable) right_carTypeModels);
			// The flag uses the same rule as in confirm_cartype. Only carTypeModels differs,
			// carrying the server's ride car list.
			if (isselectZhuanchemore(main_selectModels)) {
				bundle.putString("flag","0");
			} else {
				bundle.putString("flag","1");
			}
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}
	
	
	/**启动选择车型界面**/
	private void selectCarType(){
		// Opens the picker with carSelect 1 and request code 0. The selection passed along is the
		// stored DAO list read fresh, not main_selectModels.
		Intent selectCarTypeIntent = new Intent(MySelectCarTypePagerActivity.this,
				SelectCarTypeActivity.class);
		selectCarTypeIntent.putExtra("carSelect", 1);
		selectCarTypeIntent.putExtra("orgId", organid);
		Bundle bundle = new Bundle();
		main_addselectModels = getMyCarSelectList();
		bundle.putSerializable("selectModels", (Serializable) main_addselectModels);
		bundle.putSerializable("carTypeModels", (Serializable) main_carTypeModels);
		bundle.putString("userid", userid);
		bundle.putString("carsignid", carsignid);
		selectCarTypeIntent.putExtras(bundle);
		startActivityForResult(selectCarTypeIntent, 0);
	}
	
	/**
	 * Returns true when at least one model has iszhuanche exactly "1". A null or empty list, or
	 * blank values, count as no ride car.
	 */
	private boolean isselectZhuanchemore(List<CarTypeModel> listItems) {
        boolean hasZhuanche = true;
        int zhuanche = 0;
		if (listItems != null && listItems.size() != 0) {
			for (CarTypeModel m : listItems) {
				String iszhuanche = m.getIszhuanche();
				System.out.println("iszhuanche： " + iszhuanche);
				if (!TextUtils.isEmpty(iszhuanche)) {
					if ("1".equals(iszhuanche)) {
						zhuanche++;
					} 
				} 
			}
		}
		if (zhuanche < 1) {
			hasZhuanche = false;
		}
		return hasZhuanche;
	}
	
	
	/**
	 * Counts models with iszhuanche "1" as ride cars and all others, blank included, as common. It
	 * rejects, with a toast, two or more ride cars with no common ones, or any mix of both kinds.
	 * Example: [ride, ride] gives counts 2 and 0 and is rejected; [ride] gives 1 and 0 and passes;
	 * [] passes.
	 */
	private boolean selectZhuanchemore(List<CarTypeModel> listItems) {
		boolean rejected = true;
		int zhuanche = 0;
		int common = 0;
		if (listItems != null && listItems.size() != 0) {
			for (CarTypeModel m : listItems) {
				String iszhuanche = m.getIszhuanche();
				System.out.println("iszhuanche： " + iszhuanche);
				if (!TextUtils.isEmpty(iszhuanche)) {
					if ("1".equals(iszhuanche)) {
						zhuanche++;
					} else {
						common++;
					}
				} else {
					common++;
				}
			}
		}
		if (zhuanche > 1 && common == 0) {
			rejected = true;
			ActivityUtils.toast(MySelectCarTypePagerActivity.this, getString(R.string.zhuanchealert));
		} else if (zhuanche >= 1 && common >= 1) {
			rejected = true;
			ActivityUtils.toast(MySelectCarTypePagerActivity.this, getString(R.string.zhuancheandcommon));
		} else {
			rejected = false;
		}
		return rejected;
	}
	
	
	@Override
	public void onClick(View v) {
		// Back and the ride page's cancel button both finish without setting a result.
		int id = v.getId();
		switch (id) {
		case R.id.btn_title_back:
			// 返回
			finish();
			break;
		case R.id.btn_confrim:
			confirm_cartype();	
			break;
		case R.id.btn_add:
			selectCarType();//启动选择车型界面
			break;
		case R.id.dialogCancel:
			finish();		
			break;
		case R.id.dialogSubmit:
			confirm_zhuanche();
			break;
		default:
			break;
	    }
	}

	/**ViewPager内Adapter**/
	 private class CarTypePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{

			@Override
			public int getCount() {
				// Guards the window before initView fills mListViews, when the pager has already
				// been given this adapter.
				return mListViews != null ? mListViews.size() : 0;
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public Object instantiateItem(View collection, int position) { 
			    ((ViewPager) collection).addView(mListViews.get(position), 0); 
			    return mListViews.get(position); 
			}
			
			@Override
			public void destroyItem(View collection, int position, Object view) { 
			   ((ViewPager) collection).removeView(mListViews.get(position)); 			
			}
			
			@Override
			public void finishUpdate(View container) { 
			}
			
			@Override
			public void restoreState(Parcelable state, ClassLoader loader) { 
			}
			
			@Override
			public Parcelable saveState() { 
			  // Returns no state, and restoreState ignores what it gets, so the adapter keeps
			  // nothing across recreation.
			  return null; 
			}
			
			@Override
			public void startUpdate(View container) { 
			} 
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int pageindex) {
				// 只有第一页显示新增按钮
				if (pageindex == 0) {
					btn_add.setVisibility(View.VISIBLE);
				} else {
					btn_add.setVisibility(View.GONE);
				}
			}
		}


	
}
