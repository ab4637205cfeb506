/*
 * Lets the user pick cars from those stored locally for their userid through CarSelectDao, then
 * returns the picks to the caller. onCreate reads userid, carSelect and any earlier selectModels
 * and carTypeModels from the intent. Each onResume runs showInfor and execute, which reload the
 * stored cars, mark the ones whose id matches an earlier selection, and bind them to
 * MySelectCarSelfAdapter. The add buttons open SelectCarTypeSelfActivity, and its result replaces
 * both lists before onResume runs again. The confirm button checks the picks with
 * selectZhuanchemore and, if they pass, returns both lists with RESULT_OK.
 */
package com.obvoto.careasy.activity.applycar;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.applycar.MySelectCarSelfAdapter;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.dao.CarSelectDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的车辆选择界面，从本地保存的车辆中选择
 *
 */
public class MySelectCarSelfActivity extends BaseActivity implements
		View.OnClickListener {

	private MySelectCarSelfAdapter carTypeSelectSelfListViewAdapter;
	private int carSelectType;
	private List<CarTypeModel> carTypeModels;
	/**
	 * Request code that onActivityResult matches to recognise the result of
	 * SelectCarTypeSelfActivity.
	 */
	private static final int REQUEST_CAR_TYPE = 0;
	/**
	 * The caller's earlier picks. execute uses their ids to mark stored cars and then empties the
	 * list, so the adapter receives an empty list on every refresh that finds stored cars.
	 */
	private List<CarTypeModel> selectModels;
	private Button btn_add;
	
	private Button dialogCancel;
	private TextView textViewshow;
	private LinearLayout ll_car_count;
	private String userid;
	private List<CarTypeModel> myselectCarList = new ArrayList<CarTypeModel>();
	private List<CarTypeModel> addselectModels;
	private Button bt_back;
	private Button btn_confrim;
	private ListView lv_car_type_select;
	private CarSelectDao dao;
	/**
	 * The message content is ignored. The handler shows textViewshow when the DAO holds no cars
	 * for userid and hides it otherwise; for example, zero stored cars leaves the text visible.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dao.getMySelectCarList(userid).size() <= 0) {
				textViewshow.setVisibility(View.VISIBLE);
			} else {
				textViewshow.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_driver_cartype_select);
		initActionBar();
		dao = new CarSelectDao(getApplicationContext());
		Bundle bundle = getIntent().getExtras();
		// carSelect defaults to -1 when it is absent. In that case, and for any value other than 0
		// or 1, both lists stay null; values 0 and 1 read the same keys.
		carSelectType = getIntent().getIntExtra("carSelect", -1);
		// Without extras, userid is null and is passed to the DAO as it is.
		userid = bundle != null ? bundle.getString("userid") : null;
		System.out.println("userid: " + userid);
		if (bundle != null) {
			if (carSelectType == 1) {
				selectModels = (List<CarTypeModel>) bundle
						.getSerializable("selectModels");
				carTypeModels = (List<CarTypeModel>) bundle
						.getSerializable("carTypeModels");
			} else if (carSelectType == 0) {
				selectModels = (List<CarTypeModel>) bundle
						.getSerializable("selectModels");
				carTypeModels = (List<CarTypeModel>) bundle
						.getSerializable("carTypeModels");
			}
		}
		initView();
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.action_bar_cartype_select);
		bt_back = ((Button) actionBar.getCustomView().findViewById(
				R.id.btn_title_back));
		btn_add = ((Button) actionBar.getCustomView().findViewById(
				R.id.btn_add));
		TextView textView=(TextView) actionBar.getCustomView().findViewById(
				R.id.vboxcartitle);
		textView.setText(R.string.selectcar);
		bt_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	private void initView() {
		ll_car_count = (LinearLayout) findViewById(R.id.ll_car_count);
		textViewshow = (TextView) findViewById(R.id.textViewshow);
		// btn_add is reassigned to the layout's button. The action-bar button already got this
		// listener in initActionBar, and both share the id btn_add, so both open selectCarType.
		btn_add = (Button) findViewById(R.id.btn_add);
        dialogCancel = (Button) findViewById(R.id.dialogCancel);
        dialogCancel.setOnClickListener(this);
		btn_add.setOnClickListener(this);
	}
	
	private void initData(){
		// INVISIBLE hides the count row but keeps its space in the layout.
		ll_car_count.setVisibility(View.INVISIBLE);
		initSelectViewSelf();
	}
	
	private void initSelectViewSelf() {
		lv_car_type_select = (ListView) findViewById(R.id.lv_car_type_select);
		carTypeSelectSelfListViewAdapter = new MySelectCarSelfAdapter(
				this, carTypeModels, selectModels,userid);
		lv_car_type_select.setAdapter(carTypeSelectSelfListViewAdapter);
		btn_confrim = (Button) findViewById(R.id.btn_confrim);
		btn_confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!selectZhuanchemore(selectModels)) {
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("selectModels",
							(Serializable) selectModels);
					bundle.putSerializable("carTypeModels",
							(Serializable) carTypeModels);
					resultIntent.putExtras(bundle);
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			}
		});

	}

	// 专车选了多于1辆，或专车和普通车同时选择时，提示并返回true
	private boolean selectZhuanchemore(List<CarTypeModel> listItems) {
		// Examples: two cars with iszhuanche "1" and no others give zhuanchealert; one "1" plus
		// one other car gives zhuancheandcommon; both return true. A single "1", any number of
		// other cars, or a null or empty list returns false, so confirming proceeds.
		boolean flag = false;
		int zhuanche = 0;
		int common = 0;
		if (listItems == null || listItems.size() == 0) {
			return flag;
		} else {
			for (CarTypeModel m : listItems) {
				String iszhuanche = m.getIszhuanche();
				if ("1".equals(iszhuanche)) {
					zhuanche++;
				} else {
					common++;
				}
			}
			if ((zhuanche > 1) && (common == 0)) {
				showCustomToast(getString(R.string.zhuanchealert));
				flag = true;
			} else if (zhuanche >= 1 && common >= 1) {
				showCustomToast(getString(R.string.zhuancheandcommon));
				flag = true;
			}
			return flag;
		}

	}
	
	
	private void showInfor(){
		// textViewshow is hidden at once, and the handler later sets its visibility from the DAO
		// count; execute may also show it when no cars are found.
		mHander.sendEmptyMessage(0);
		textViewshow.setVisibility(View.GONE);
		execute();
	}
	
	private void execute(){
		myselectCarList = getMyCarSelectList();
		// When the DAO returns null or an empty list, only the empty text is shown and the list
		// view keeps any adapter it already had.
		if(myselectCarList != null && myselectCarList.size()>0){
			// carTypeModels now refers to the DAO's list itself, so the set calls below change
			// that list in place.
			carTypeModels = myselectCarList;
			if(selectModels!=null){
				for(int i = 0;i < selectModels.size();i++){
					String id = selectModels.get(i).getId();
					for(int j = 0;j<carTypeModels.size();j++){
						String carid = carTypeModels.get(j).getId();
						// Every selected id must be non-null. On a match, the stored entry is
						// replaced by the selected object, flagged as selected, and the inner loop
						// stops at that first match. For example, selected [A] and stored [B, A]
						// give [B, A(selected)].
						if(id.equals(carid)){
							CarTypeModel model = selectModels.get(i);
							model.setIsSelected(true);
							carTypeModels.set(j, model);
							break;
						}
					}
				}
				selectModels.clear();
			}
			initData();
		}else {
			textViewshow.setVisibility(View.VISIBLE);
		}
	}
	
	private List<CarTypeModel> getMyCarSelectList(){
		return dao.getMySelectCarList(userid);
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
		showInfor();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.btn_add:
			selectCarType();
			break;
		case R.id.dialogCancel:
			finish();
			break;
		default:
			break;
		}
	}

	private void selectCarType() {
		Intent selectCarTypeIntent = new Intent(this,
				SelectCarTypeSelfActivity.class);
		selectCarTypeIntent.putExtra("carSelect", 0);
		Bundle bundle = new Bundle();
		// All currently stored cars are sent as the preselection for the next screen.
		addselectModels = getMyCarSelectList();
		bundle.putSerializable("selectModels",
				(Serializable) addselectModels);
		bundle.putSerializable("carTypeModels",
				(Serializable) carTypeModels);
		bundle.putString("userid", userid);
		selectCarTypeIntent.putExtras(bundle);
		startActivityForResult(selectCarTypeIntent,
				REQUEST_CAR_TYPE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any returned extras replace both lists, including when the
		// other screen sets a result other than RESULT_OK.
		if (requestCode == REQUEST_CAR_TYPE) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
					carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
				}
			}
		}
	}
}
