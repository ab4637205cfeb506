/*
 * Lets a user pick from their own stored car types. On every onResume the list is reloaded from
 * CarDao for the user id. Models already chosen are merged into it by id and marked selected, and
 * it is shown through CarTypeAdapter3 with a ConfirmClickListener. The add button starts
 * SelectCarTypeSelfActivity for a result. That result replaces selectedList and carTypeList, and
 * the following onResume merges them into a fresh query. checkCarCombination toasts and returns
 * true for a combination it rejects.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.CarTypeAdapter3;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.provider.CarDao;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MySelectCarSelfActivity extends Activity implements View.OnClickListener {
	private ImageView backImage;
	TextView emptyView;
	private Button cancelButton, addButton;
	/**
	 * Snapshot from loadCars sent to the selection screen as "selectModels".
	 */
	private List currentModels;
	/**
	 * From the "carSelect" extra, -1 when absent; 0 and 1 both read the same two lists.
	 */
	private int selectType;
	String userId;
	CarDao carDao;
	List<CarTypeModel> carTypeList;
	List<CarTypeModel> selectedList;
	protected static final String tag = null;
	private List<CarTypeModel> allCars = new ArrayList<CarTypeModel>();
	private ListView carTypeListView;
	private CarTypeAdapter3 carTypeAdapter;
	private Button confirmButton;
	/**
	 * 加载完数据后刷新handler
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new CarRefreshHandler(this);
	private LinearLayout carCountLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_apply_in_car_myselect_carself);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);
		carDao = new CarDao(getApplicationContext());
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		selectType = getIntent().getIntExtra("carSelect", -1);
		userId = extras.getString("userid");
		System.out.println("userid: " + userId);
		if (extras != null) {
			if (selectType == 1) {
				selectedList = (List) extras.getSerializable("selectModels");
				carTypeList = (List) extras.getSerializable("carTypeModels");
			} else if (selectType == 0) {
				selectedList = (List) extras.getSerializable("selectModels");
				carTypeList = (List) extras.getSerializable("carTypeModels");
			}
		}
		initViews();
	}

	private void initViews() {
		carCountLayout = (LinearLayout) findViewById(R.id.ll_car_count);
		backImage = (ImageView) findViewById(R.id.btn_title_back);
		backImage.setOnClickListener(this);
		emptyView = (TextView) findViewById(R.id.textViewshow);
		addButton = (Button) findViewById(R.id.btn_add);
		cancelButton = (Button) findViewById(R.id.dialogCancel);
		cancelButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	/**
	 * Hides the count bar and rebuilds the list with the merged data.
	 */
	private void resetView() {
		carCountLayout.setVisibility(View.INVISIBLE);
		initList();
	}

	/**
	 * The empty view is hidden first; mergeSelection shows it again if the query returns nothing.
	 */
	private void refreshData() {
		handler.sendEmptyMessage(0);
		emptyView.setVisibility(View.GONE);
		mergeSelection();
	}

	/**
	 * The database rows are the base list. For each selected model, the first row with the same id
	 * is replaced by that model with selected set. For example, rows [a,b,c] and selection [b']
	 * give [a, b'(selected), c]. selectedList is then cleared so the next resume does not apply it
	 * again. Selected ids must be non-null, since equals is called on them.
	 */
	private void mergeSelection() {
		allCars = loadCars();
		if (allCars != null && allCars.size() > 0) {
			carTypeList = allCars;
			if (selectedList != null) {
				for (int i = 0; i < selectedList.size(); i++) {
					String currentId = selectedList.get(i).getId();
					for (int j = 0; j < carTypeList.size(); j++) {
						String typeId = carTypeList.get(j).getId();
						if (currentId.equals(typeId)) {
							CarTypeModel tempModel = selectedList.get(i);
							tempModel.setSelected(true);
							carTypeList.set(j, tempModel);
							break;
						}

					}
				}
				selectedList.clear();
			}
			resetView();
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private List<CarTypeModel> loadCars() {
		return carDao.queryAll(userId);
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

	/**
	 * Sends the current database rows as the selection and carTypeList as the full list. Request
	 * code 0 is what onActivityResult checks.
	 */
	private void openCarTypeSelect() {
		Intent intent = new Intent(this, SelectCarTypeSelfActivity.class);
		intent.putExtra("carSelect", 0);
		Bundle bundle = new Bundle();
		currentModels = loadCars();
		bundle.putSerializable("selectModels", (Serializable) currentModels);
		bundle.putSerializable("carTypeModels", (Serializable) carTypeList);
		bundle.putString("userid", userId);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					selectedList = (List) bundle.getSerializable("selectModels");
					carTypeList = (List) bundle.getSerializable("carTypeModels");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_title_back:
				finish();
				break;
			case R.id.btn_add:
				openCarTypeSelect();
				break;
			case R.id.dialogCancel:
				finish();
				break;
			default:
				break;
		}
	}

	private void initList() {
		carTypeListView = (ListView) findViewById(R.id.lv_car_type_select);
		// selectedList is empty here after a merge, because mergeSelection cleared it before
		// calling resetView.
		carTypeAdapter = new CarTypeAdapter3(this, carTypeList, selectedList, userId);
		carTypeListView.setAdapter(carTypeAdapter);
		confirmButton = (Button) findViewById(R.id.btn_confrim);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
	}

	/**
	 * "1" counts as a special car; any other value, including null, counts as a common car. The
	 * method rejects two or more special cars alone, and any special car mixed with a common one.
	 * For example, flags "1" and "0" give 1 and 1, show the mixed toast and return true. Only
	 * common cars, or exactly one special car, return false.
	 */
	final boolean checkCarCombination(List list) {
		boolean flag = false;
		int commonCarCount = 0;
		int zhuanCheCarCount = 0;
		if (list != null && list.size() != 0) {
			for (Object obj : list) {
				CarTypeModel type = (CarTypeModel) obj;
				String temp = type.getIsZhuanChe();
				if ("1".equals(temp)) {
					zhuanCheCarCount += 1;
				} else {
					commonCarCount += 1;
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

}
