/*
 * Runs a car-request form: onCreateView finds the views, prefills the phone from saved user data,
 * builds the reason buttons and the time-unit spinner, and starts a server request for
 * departments. Picking a department loads that department's persons. Picking a person fills the
 * phone field. The time comes back from DateSelectView as a broadcast, addresses come from a
 * shared common-address popup or the current location, and cars come from a picker activity.
 * Spinner callbacks, activity results and the receiver write the fields, and submit() reads them
 * all, checks the required ones in a fixed order and opens a confirmation dialog. That dialog
 * posts the request and, on success, closes ApplyCarMainActivity.
 */
package com.obvoto.careasy.fragment.applycarfragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarMainActivity;
import com.obvoto.careasy.activity.applycar.MySelectCarSelfActivity;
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
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.fragment.BaseFragment;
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
 * The string and list fields work as shared state: network callbacks, spinner picks, activity
 * results and the broadcast receiver write them at different times, and submit() reads them
 * together at the end.
 */
public class ApplyCarWhBaoliuFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Request code of the car-type picker, used in selectCarType() and onActivityResult().
	 */
	private static final int REQUEST_CAR_TYPE = 0x0;

	/**
	 * A new instance is made on each location request in findLocatoin(), so a stale instance is
	 * never polled again.
	 */
	private BDLoacationsingle bdLoacationsingle;

	/**
	 * Set from getActivity() in initView(); the department and person requests pass it to their
	 * tasks.
	 */
	private Context context;
	private EditText et_usecarreason, et_phone, et_upcarAddr, et_usecarpersonNum, et_usecarHowlong, et_usecarBeizhu;
	private TextView tv_usecartime, tv_department, tv_usecarPerson, tv_selected, tv_timeLevel;
	//提交按钮，通用按钮，当前位置
	private Button btn_submit, btn_upcarAddr,btn_downcarAddr;
	private LinearLayout ll_user_car_reasonLayout,ll_upcarAddrLoading,ll_findLocation;
	private RelativeLayout rl_upcarAddr, rl_selectCarType,rl_selectDriver;
	private ProgressBar progreeedeptBar,progreeepersonBar,progreeelocationBar;
	private PopupWindow popupWindow_upcarAddr;
	private DateSelectView dateSelectView;
	/**
	 * list_selectModels holds the chosen cars and list_carTypeModels holds the picker's full list;
	 * both are sent to the picker and replaced from its result.
	 */
	private List<CarTypeModel> list_selectModels,list_carTypeModels;
	/**
	 * Stays null until the driver picker first returns; selectDriver() passes it back so earlier
	 * choices can be shown.
	 */
	private List<String> list_selectIds;
	private NoScrollGridView gv_carType,gv_driver;
	/**
	 * Cache of common addresses shared by the up and down address buttons; once it is non-empty,
	 * commonUpCarAddr() reuses it and sends no new request.
	 */
	private List<UpLocationModel> list_upcarAddr = new ArrayList<>();
	private List<DriverModel> list_selectedDriver = new ArrayList<>();
	private View view_upcarAddr;
	private ListView lv_upcarAddr;
	private String[] strs_usecarreason, strs_timeLevel;
	/**
	 * str_selectDepartment stays null until the department list loads and is then "" until the
	 * user picks one, so submit() keeps rejecting the form.
	 */
	private String str_userId,str_phone,str_selectDepartment,str_usecarPersonName;
	/**
	 * str_useCarPersionId becomes "-1" and str_usecarPersonName becomes "" whenever a department's
	 * persons load; only a person pick sets real values.
	 */
	private String str_location, str_timeSelected, str_timeLevelSelect, str_selectDepartmentId,str_useCarPersionId;
	/**
	 * True while this fragment is the user-visible page; SelectTimeReceiver updates the time field
	 * only while this is true.
	 */
	private boolean flag = false;
	private SelectTimeReceiver timeReceiver;
	/**
	 * Person spinner shared across department picks; each person load gives it a new adapter and
	 * item listener, replacing the previous department's.
	 */
	SpinerPopWindow mSpinerPopWindow;
	/**
	 * Set by onClick() just before the shared address popup opens; it decides whether a picked
	 * address goes into the down or the up field.
	 */
	private boolean isDownAddr = false;
	private AutoCompleteTextView actv_downcarAddr;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The layout is inflated without attaching to the container, and Android attaches the
		// returned view.
		View fragmentView = inflater.inflate(R.layout.car_easy_apply_to_wuhu_baoliucar, container,false);

		// Must run first, because every later step reads views found here.
		initView(fragmentView);

		// Loads the reason and time-unit arrays that initUseCarReasonView() and
		// setDateTimeLevelSpinner() loop over, so it must come before them.
		initData();

		initEvent();

		// Registered on the activity here and unregistered in onDestroy().
		registerReceiver();

		// Starts an asynchronous request; the department spinner is wired only when the response
		// arrives.
		initDepartmentSpinner();

		initUseCarReasonView();

		// Builds the popup that commonUpCarAddr() shows, so it must exist before either
		// common-address button is tapped.
		initUpCarAddrPopupWindow();

		setDateTimeLevelSpinner();
		return fragmentView;
	}

	/**
	 * 初始化控件
	 * @param view
	 */
	private void initView(View view){
		Log.e("gac","initView");

		context = getActivity();

        progreeedeptBar = (ProgressBar)view.findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar)view.findViewById(R.id.progreeeperson);
		progreeelocationBar = (ProgressBar)view.findViewById(R.id.progreeelocation);

		et_usecarreason = (EditText) view.findViewById(R.id.ed_reason);
		ll_user_car_reasonLayout = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);
		et_phone = (EditText) view.findViewById(R.id.txt_phone);
		tv_usecartime = (TextView) view.findViewById(R.id.txt_usecartime);


        tv_department = (TextView) view.findViewById(R.id.usepersondept);

		//用车地点(上车地点)
		et_upcarAddr = (EditText) view.findViewById(R.id.up_location);
		btn_upcarAddr = (Button) view.findViewById(R.id.btn_common);
        // Shown by selectUseCarTime(); the date chosen in it comes back through the broadcast
        // handled by SelectTimeReceiver, not through a return value.
        dateSelectView = new DateSelectView(getActivity());
		tv_timeLevel = (TextView) view.findViewById(R.id.danwei_time_value);
		ll_findLocation = (LinearLayout) view.findViewById(R.id.dingweilocationicon);
		rl_selectCarType = (RelativeLayout) view.findViewById(R.id.selectcartype);
		rl_selectDriver = (RelativeLayout) view.findViewById(R.id.selectdriver);

		//隐藏司机选择
		rl_selectDriver.setVisibility(View.GONE);

		gv_carType = (NoScrollGridView) view.findViewById(R.id.carTypegridView);

		gv_driver = (NoScrollGridView) view.findViewById(R.id.drivergridView);

		// The driver grid stays hidden, so the selected-driver list is only ever filled through
		// onActivityResult().
		gv_driver.setVisibility(View.GONE);
		et_usecarpersonNum = (EditText) view.findViewById(R.id.txt_personnum);
		et_usecarHowlong = (EditText) view.findViewById(R.id.txt_usecarlong);
		actv_downcarAddr = (AutoCompleteTextView) view.findViewById(R.id.down_location);
		et_usecarBeizhu = (EditText) view.findViewById(R.id.ed_beizhu);
		tv_usecarPerson = (TextView) view.findViewById(R.id.useperson);
		btn_submit = (Button) view.findViewById(R.id.submit);
		btn_downcarAddr = (Button) view.findViewById(R.id.btn_common_down);

		// This field instance is the person spinner; setDateTimeLevelSpinner() and the department
		// loader make their own local popups.
		mSpinerPopWindow = new SpinerPopWindow(getActivity());
	}

	/**
	 * 绑定事件
	 */
	private void initEvent(){
		// Every listener is this fragment, and onClick() sorts the taps by view id.
		tv_usecartime.setOnClickListener(this);
		btn_upcarAddr.setOnClickListener(this);
		ll_findLocation.setOnClickListener(this);
		rl_selectCarType.setOnClickListener(this);
		rl_selectDriver.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_downcarAddr.setOnClickListener(this);
	}



	private void initData(){
		strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_provence);
		// Reads the saved phone and id, with "" when a key is missing. The phone prefills the
		// phone field, and the id is sent to the picker activities as "userid".
		SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
		str_phone = sharedPreferences.getString("phone","");
		str_userId = sharedPreferences.getString("id","");
		et_phone.setText(str_phone);
		strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
		// Starting with empty lists means the car picker never gets null on its first open, and
		// carTypeListToString() returns "" until cars are picked.
		list_carTypeModels = new ArrayList<>();
		list_selectModels = new ArrayList<>();

	}

	/**
	 * 用车事由按钮加载
	 */
	private void initUseCarReasonView(){
		Log.e("gac","initUserCarReasonView");
		// Makes one button per reason string. Each button's tag holds its index as text, and the
		// buttons coordinate through the shared tv_selected field.
		for(int i = 0;i < strs_usecarreason.length; i ++){
			View view = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(strs_usecarreason[i]);
			tv.setTag(i+"");
			tv.setOnClickListener(new UseCarReasonButtonClickListener());
			ll_user_car_reasonLayout.addView(view);
		}
	}

	/**
	 * Sets up the time-unit spinner. The first array entry is shown and stored as the default, so
	 * str_timeLevelSelect has a value even if the user never opens the spinner.
	 */
	private void setDateTimeLevelSpinner(){
		final List<String> listType = new ArrayList<>();

		for (int i = 0 ; i < strs_timeLevel.length; i ++) {
			listType.add(strs_timeLevel[i]);
		}


		final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), listType);
		mAdapter.refreshData(listType, 0);

		tv_timeLevel.setText(strs_timeLevel[0]);

		str_timeLevelSelect = strs_timeLevel[0];

		// This local popup hides the field of the same name and serves only the time-unit spinner.
		final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				if (pos >= 0 && pos <= listType.size()) {
					String value = listType.get(pos);
					tv_timeLevel.setText(value.toString());
					// The lowercased text is what submitDialog() appends to the duration, while
					// the label keeps the original casing; the default set above is not
					// lowercased.
					str_timeLevelSelect = value.toLowerCase();
				}
			}
		});
		tv_timeLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
				mSpinerPopWindow.showAsDropDown(tv_timeLevel);
			}
		});


	}

	private void selectUseCarTime() {
		//弹出日期选择窗口
        dateSelectView.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Fetches the department list and, on success, wires tv_department to a spinner whose pick
	 * stores the department and loads its persons.
	 */
	private void initDepartmentSpinner(){

        HttpPostAsyncTask task = new HttpPostAsyncTask(context,progreeedeptBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				// The response can arrive after the fragment has left its activity, and then
				// getActivity() would be null, so it is dropped.
				if (!isAdded()){
					return;
				}

				// Any result other than "success" shows the server's message and leaves
				// tv_department without a click listener.
				if (!resultMap.get("result").equals("success")) {
					ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
					return;
				} else {
					final List<SpinnerModel> taskPOJOList;
                    Log.e("gac","gacgacresultMap:"+resultMap);
					// 解析数据
                    String reqResultStr = resultMap.get("model").toString();

					Map<String, Object> reqResult;

                    // The "model" JSON is turned into a map, and its "list" entry is turned into
                    // SpinnerModel objects through a Gson TypeToken.
                    reqResult = StringUtils.transJsonToMap(reqResultStr);
					String listStr = reqResult.get("list").toString();
					TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
					};
					taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
					List<String> mListType;
					if (taskPOJOList != null && taskPOJOList.size() != 0) {
						mListType = new ArrayList<>();
						for (int i = 0; i < taskPOJOList.size(); i++) {
							mListType.add(taskPOJOList.get(i).getDeptname());
						}
					} else {
						// With no departments, the method returns before any listener is attached,
						// so tapping the department field does nothing.
						ActivityUtils.toast(getActivity(), getString(R.string.nodept));
						return;
					}
					final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
					mAdapter.refreshData(mListType, 0);
					// init the default department-id to -1
					str_selectDepartmentId = "-1";
					// An id of "-1" with an empty name still fails submit()'s department check,
					// because both values must be non-empty.
					str_selectDepartment = "";
					final SpinerPopWindow mSpinerPopWindow1 = new SpinerPopWindow(getActivity());
					mSpinerPopWindow1.setAdatper(mAdapter);
					mSpinerPopWindow1.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
						@Override
						public void onItemClick(int pos) {
							// mListType was built from taskPOJOList in the same order, so pos
							// indexes both lists.
							if (pos >= 0 && pos <= mListType.size()) {
								String value = mListType.get(pos);
								tv_department.setText(value.toString());
								str_selectDepartment = "" + taskPOJOList.get(pos).getDeptname();
								str_selectDepartmentId = taskPOJOList.get(pos).getId();
								// Each department pick reloads the persons, which clears any
								// earlier person choice.
								initUseCarPersonByDepartId(str_selectDepartmentId);
							}
						}
					});
					tv_department.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mSpinerPopWindow1.setWidth(tv_department.getWidth());
							mSpinerPopWindow1.showAsDropDown(tv_department);
						}
					});


				}

			}
		});
        // The department list request sends no form parameters.
        task.execute(Constant.GET_USER_DEPT_LIST_URL,null);
	}

	/**
	 * 常用上车地址弹出显示控件，或者隐藏
	 */
	private void commonUpCarAddr(){
		// Works as a toggle: a tap while the popup is showing closes it, and any other tap opens
		// it and fills the list.
		if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
			popupWindow_upcarAddr.dismiss();
		}else {
			popupWindow_upcarAddr.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			//判断列表是否有数据，有的话就直接加载，没有数据的话就请求后台数据
			if (list_upcarAddr != null && list_upcarAddr.size() > 0) {
				// The cached list gets a fresh adapter on every open, so no request is sent.
				CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(), list_upcarAddr);
				lv_upcarAddr.setAdapter(adapter);
			}else {
				excuteCommonUpCarAddr();
			}
		}
	}

	/**
	 * 请求常用上车地址
	 */
	private void excuteCommonUpCarAddr(){
		// The loading view lives inside the popup, so progress shows in the open address sheet.
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if(!isAdded()){
                    return;
                }

                if (!resultMap.get("result").equals("success")) {
                    ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    return;
                } else {
                    List<UpLocationModel> taskPOJOList;
                    // 解析数据
                    String reqResultStr = resultMap.get("model").toString();

                    Map<String, Object> reqResult;

                    reqResult = StringUtils.transJsonToMap(reqResultStr);
                    String listStr = reqResult.get("list").toString();
                    TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
                    };
                    taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        // Storing the result lets later opens, for either address field, skip the
                        // request.
                        list_upcarAddr = taskPOJOList;
                        CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(), list_upcarAddr);
                        lv_upcarAddr.setAdapter(adapter);
                    } else {
                        // An empty result closes the popup and keeps the cache empty, so the next
                        // open requests again.
                        dismissCommonUpCarAddrPopWindow();
                        showCustomToast(getString(R.string.nouplocation));
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
	}
	/**
	 * 隐藏弹出的popwindow
	 */
	private void dismissCommonUpCarAddrPopWindow(){
		if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
			popupWindow_upcarAddr.dismiss();
		}
	}
	/**
	 * 初始化常用上车地址弹框
	 */
	private void initUpCarAddrPopupWindow(){
		// Built once per view creation; the list, the loading view and the outer layout all come
		// from this inflated view.
		view_upcarAddr = (LayoutInflater.from(getActivity())).inflate(R.layout.car_easy_show_commonlocation, null);
		popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(0x7f000000);
		popupWindow_upcarAddr.setBackgroundDrawable(dw);
		popupWindow_upcarAddr.setOutsideTouchable(true);
		// With a background drawable set and outside touches enabled, a touch outside the popup
		// dismisses it.
		popupWindow_upcarAddr.setFocusable(true);
		popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);

		rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
		ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
		lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);
		rl_upcarAddr.setOnClickListener(this);

		// A view keeps only one click listener, so this one replaces the listener set on the
		// previous line, and a tap on the outer layout just closes the popup.
		rl_upcarAddr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
					popupWindow_upcarAddr.dismiss();
				}
			}
		});
		lv_upcarAddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
				// The adapter was built from list_upcarAddr, so which indexes the same list.
				UpLocationModel modle = list_upcarAddr.get(which);
				if (modle != null) {
					// The same popup serves both address fields, and isDownAddr picks the target.
					if(isDownAddr){
						actv_downcarAddr.setText(modle.getAddress());
						popupWindow_upcarAddr.dismiss();
					}else {
						et_upcarAddr.setText(modle.getAddress());
						popupWindow_upcarAddr.dismiss();
					}
				}
			}
		});
	}

	/**
	 * 根据部门ID获取人员
	 * @param id
	 */
	private void initUseCarPersonByDepartId(String  id){

		// Requests persons only for a real department id. An empty id or the "-1" placeholder
		// shows the no-person toast instead.
		if(!TextUtils.isEmpty(id) && !"-1".equals(id)){
			Map<String,String> reqParmMap = new HashMap<String,String>();
			reqParmMap.put("deptid", ""+id);

            HttpPostAsyncTask task = new HttpPostAsyncTask(context,progreeepersonBar);
            task.setShowDialog(1);
            task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
				@Override
				public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
					Log.e("gac", "Use car person info resultMap:" + resultMap);
					if (!isAdded()) {
						return;
					}

					// An empty adapter is installed and the person fields are reset before the
					// result is checked, so a failed load still clears the previous department's
					// persons.
					final List<String> mListType = new ArrayList<>();
					final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
					mSpinerPopWindow.setAdatper(mAdapter);
					tv_usecarPerson.setText("");
					str_useCarPersionId = "-1";
					str_usecarPersonName = "";
					if (!resultMap.get("result").equals("success")) {
						ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
						return;
					} else {
						// 解析数据
						String reqResultStr = resultMap.get("model").toString();

						Map<String, Object> reqResult;

						reqResult = StringUtils.transJsonToMap(reqResultStr);
						String listStr = reqResult.get("list").toString();
						TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
						};
						final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
						System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
						// An empty list shows a toast and leaves the empty adapter in place, so no
						// person can be picked for this department.
						if (taskPOJOList != null && taskPOJOList.size() != 0) {
							for (int i = 0; i < taskPOJOList.size(); i++) {
								mListType.add(taskPOJOList.get(i).getRealname());
							}
						} else {
							ActivityUtils.toast(getActivity(), getString(R.string.noperson));
							return;
						}
						str_useCarPersionId = "-1";
						str_usecarPersonName = "";
						// Clearing str_phone does not touch et_phone; submit() re-reads the phone
						// from the field, so the prefilled number stays until a person is picked.
						str_phone = "";
						tv_usecarPerson.setText("");
						tv_usecarPerson.setHint(R.string.selectusecarperson);
						mSpinerPopWindow.setAdatper(mAdapter);
						mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
							@Override
							public void onItemClick(int pos) {
								// mListType and taskPOJOList were built in the same order, so pos
								// selects the matching name, id and phone.
								if (pos >= 0 && pos <= mListType.size()) {
									String value = mListType.get(pos);
									tv_usecarPerson.setText(value.toString());
									str_usecarPersonName = "" + taskPOJOList.get(pos).getRealname();
									str_useCarPersionId = taskPOJOList.get(pos).getId();
									str_phone = taskPOJOList.get(pos).getPhone();
									// The picked person's phone replaces whatever was in the phone
									// field.
									et_phone.setText(str_phone);
								}
							}
						});
						// Attached again on every successful load; the new listener replaces the
						// earlier one.
						tv_usecarPerson.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mSpinerPopWindow.setWidth(tv_usecarPerson.getWidth());
								mSpinerPopWindow.showAsDropDown(tv_usecarPerson);
							}
						});


					}

				}
			});
            task.execute(Constant.GET_USERINFOR_URL, reqParmMap);
		}else {
            ActivityUtils.toast(getActivity(), getString(R.string.noperson));
            return;
		}
	}

	/**
     * 获取当前位置的异步方法
     */
    private void findLocatoin(){
        bdLoacationsingle = new BDLoacationsingle(getActivity().getApplicationContext());
        // Running on the thread pool executor keeps the polling loop from blocking other
        // AsyncTasks that use the default serial executor.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String location = null;
                // getCity() is polled, pausing between calls, until it returns non-null or the
                // fragment leaves its activity. A returned "error" means locating failed and is
                // reported in onPostExecute().
                while (location == null) {
                    location = bdLoacationsingle.getCity();
                    if (location == null) {
                        if (!isAdded()) {
                            location = "error";
                        } else {
                            SystemClock.sleep(500);
                        }
                    }
                }
                // The field is written from the background thread, but submit() overwrites it from
                // the up-address field before using it.
                str_location = location;
                return str_location;
            }

            @Override
            protected void onPreExecute() {
				progreeelocationBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
				// The progress bar is hidden before the isAdded() check, so it never stays visible
				// after a result.
				progreeelocationBar.setVisibility(View.GONE);
				if (!isAdded()) {
					return;
				}
                // The "error" value set by the polling loop shows the failure toast; any other
                // value becomes the up-address text.
                if (s.equals("error")) {
					//定不到就弹出提示
                    showCustomToast(getString(R.string.currentloactionfailed));
                }else {
                    et_upcarAddr.setText(s);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.e("lyyo","isVisibleToUser： " + isVisibleToUser);
		if (isVisibleToUser) {
			flag = true;
		} else {
			flag = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreateView() through registerReceiver().
		unregisterReceiver();
	}

	/**
	 * Opens the driver picker with request code 1, which onActivityResult() handles.
	 */
	private void selectDriver(){
		String carids = "";
		// carids is filled only when exactly one car is selected and its iszhuanche is "1". For
		// example, two selected cars, or one car with flag "0", send "".
		if(list_selectModels != null && list_selectModels.size() == 1) {
			String iszhuanche = list_selectModels.get(0).getIszhuanche();
			if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
				carids = list_selectModels.get(0).getId();
			}
		}
		Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
		Bundle bundle = new Bundle();
		// list_selectIds is only ever set from getStringArrayListExtra, so it is an ArrayList or
		// still null on the first open.
		bundle.putStringArrayList("selectIds", (ArrayList<String>)list_selectIds);
		bundle.putString("userid",str_userId);
		bundle.putString("carids", carids);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	/**
	 * Opens the car picker with the current selection and full list; the picker returns both
	 * lists, and onActivityResult() replaces the fields with them.
	 */
	private void selectCarType(){
		Intent selectCarTypeIntent = new Intent(getActivity(), MySelectCarSelfActivity.class);
		selectCarTypeIntent.putExtra("carSelect", 0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectModels", (Serializable) list_selectModels);
		bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
		bundle.putString("userid",str_userId);
		selectCarTypeIntent.putExtras(bundle);
		startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and a non-null data are checked, not resultCode. A return without
		// data leaves the earlier selection unchanged.
		if (requestCode == 1 && data != null) {
			list_selectedDriver.clear();
			// The returned list replaces the field and may be null if the extra is absent;
			// listToString() and submitDialog() both accept null.
			list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
			list_selectIds = data.getStringArrayListExtra("selectIds");
			DriverShowAdapter showAdapter = new DriverShowAdapter(getActivity(), list_selectedDriver);
			gv_driver.setAdapter(showAdapter);
		}else if(requestCode == REQUEST_CAR_TYPE && data != null){
			Bundle bundle = data.getExtras();
			if(bundle != null) {
				// Both lists are replaced from the picker's bundle, and the grid then shows only
				// the selected cars.
				list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
				list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
				CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(), list_selectModels, true);
				gv_carType.setAdapter(adater);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.txt_usecartime:
				selectUseCarTime();
				//prompt: 用车时间不在此处做验证 
				break;
			case R.id.dingweilocationicon:
				findLocatoin();
				break;
			case R.id.btn_common:
				// isDownAddr must be set before commonUpCarAddr(), because the popup's item
				// listener reads it when an address is tapped.
				isDownAddr = false;
				commonUpCarAddr();
				break;
			case R.id.btn_common_down:
				isDownAddr = true;
				commonUpCarAddr();
				break;
			case R.id.selectcartype:
				selectCarType();
				break;
			case R.id.submit:
				submit();
				break;
			default:
				break;
		}
	}

	/**
	 * Lets exactly one reason button be chosen at a time: the previously chosen button is
	 * re-enabled, the tapped one is disabled, and its text is copied into the reason field, which
	 * can still be edited.
	 */
	private class UseCarReasonButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			// On the first tap there is no previous button to re-enable.
			if (tv_selected == null) {
				tv_selected = tv;
			}else {
				tv_selected.setEnabled(true);
			}
			tv_selected = tv;
			tv_selected.setEnabled(false);
			String reason = tv.getText().toString();
			et_usecarreason.setText(reason);

		}
	}

	private class SelectTimeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only for this action, and the check keeps other intents
			// from being read as dates.
			if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
				str_timeSelected = intent.getStringExtra("date");
				Log.e("gac","str_timeSelected:"+str_timeSelected);
				Log.e("gac","flag:"+flag);
				// The date is always stored, but the visible field changes only while this page is
				// shown; submit() reads the field, not str_timeSelected.
				if (flag) {
					tv_usecartime.setText(str_timeSelected);
				}
			}
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zkml.careasydriverapp.dateselectaction");
		// The early return keeps a second onCreateView() on the same instance from registering a
		// second receiver.
		if (timeReceiver != null) {
			return;
		}
		timeReceiver = new SelectTimeReceiver();
		getActivity().registerReceiver(timeReceiver, filter);
	}

	private void unregisterReceiver() {
		getActivity().unregisterReceiver(timeReceiver);
	}


	/**
	 * 验证数据，弹出确认提交页面
	 */
	private void submit(){
		// Every value is re-read from the widgets here, so edits made after a pick or a location
		// fill are what get checked.
		str_phone = et_phone.getText().toString().trim();
		str_timeSelected = tv_usecartime.getText().toString().trim();

		String renshu = et_usecarpersonNum.getText().toString().trim();
		String shichang = et_usecarHowlong.getText().toString().trim();

		str_location = et_upcarAddr.getText().toString().trim();
		String downlocation = actv_downcarAddr.getText().toString().trim();
		String reason = et_usecarreason.getText().toString().trim();
		String beizhu = et_usecarBeizhu.getText().toString().trim();
		//已选的司机
		String driverstr = listToString(list_selectedDriver);
		//已选的车辆
		String cartypestr = carTypeListToString(list_selectModels);
		iszhuanche(list_selectModels);

		// Eight checks run in this order, and only the first failing one shows its toast:
		// department, person, phone, time, duration, up address, reason, car. For example, a form
		// with a department but no person reports the missing person even if the phone is also
		// empty. Passenger count, down address and remarks are optional.
		if (TextUtils.isEmpty(str_selectDepartmentId) || TextUtils.isEmpty(str_selectDepartment)) {
			showCustomToast(getString(R.string.deptnotnull));
		} else {
			if (TextUtils.isEmpty(str_usecarPersonName) || TextUtils.isEmpty(str_useCarPersionId)) {
				showCustomToast(getString(R.string.deptpersonnotnull));
			} else {
				if (TextUtils.isEmpty(str_phone)) {
					showCustomToast(getString(R.string.usephonenotnull));
				} else {
					if (TextUtils.isEmpty(str_timeSelected)) {
						showCustomToast(getString(R.string.usecartimenotnull));
					} else {
						if (TextUtils.isEmpty(shichang)) {
							showCustomToast(getString(R.string.shichangnotnull));
						} else {
							if (TextUtils.isEmpty(str_location)) {
								showCustomToast(getString(R.string.uolocationnull));
							} else {
								if (TextUtils.isEmpty(reason)) {
									showCustomToast(getString(R.string.reasonnull));
								} else {
									if (TextUtils.isEmpty(cartypestr)) {
										showCustomToast(getString(R.string.carnull));
									} else {
										// The validated values are passed as final parameters, so
										// the dialog sends exactly what was checked even if the
										// form changes while it is open.
										submitDialog(str_selectDepartmentId, str_selectDepartment, str_useCarPersionId, str_usecarPersonName, str_phone, str_timeSelected, renshu,
												shichang, str_timeLevelSelect, str_location, downlocation, reason, beizhu, cartypestr, driverstr);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void submitDialog(final String deptidSelect,final String deptnameSelect,final String personidSelect,final String personnameSelect,final String phoneinputSelect,final String usecarDateSelect,
					  final String renshu,final String shichang,final String dateDanweiSelect,final String uplocationInput,final String downlocation,final String reason,final String beizhu,
					  final String cartypestr,final String driverstr){
		//读取当前列表位置
		SharedPreferences currentsp = getActivity().getSharedPreferences("currentposition", getActivity().MODE_PRIVATE);
		// The saved tab position is sent as "index" with the request; it is "" when nothing was
		// saved.
		final String mCurrentTab = currentsp.getString("mCurrentTab", "");
		Log.e("lyyo", "mCurrentTab: " + mCurrentTab);

		View carSelectView = View.inflate(getActivity(), R.layout.car_easy_driver_applycar_dialog_show, null);
		// The detail view is shown in a dialog; its submit button sends the request and its cancel
		// button only closes it.
		final Dialog carDialog = ActivityUtils.showDialogByView(getActivity(), carSelectView, getString(R.string.orderdetails), 1, 0.5f);
		RelativeLayout selectDriver_dialog = (RelativeLayout) carSelectView.findViewById(R.id.selectdriver_dialog);
		// The driver and province rows are hidden, and so is the driver text below, so the dialog
		// shows only the form fields and the cars.
		selectDriver_dialog.setVisibility(View.GONE);
		LinearLayout showprovince_dialog = (LinearLayout) carSelectView.findViewById(R.id.showprovice);
		showprovince_dialog.setVisibility(View.GONE);


		TextView userdepte_dialog = (TextView) carSelectView.findViewById(R.id.userdepte_dialog);
		TextView userperson_dialog = (TextView) carSelectView.findViewById(R.id.userperson_dialog);
		TextView userpersonphone_dialog = (TextView) carSelectView.findViewById(R.id.userpersonphone_dialog);
		TextView usercartime_dialog = (TextView) carSelectView.findViewById(R.id.usercartime_dialog);
		TextView userpersonnum_dialog = (TextView) carSelectView.findViewById(R.id.userpersonnum_dialog);
		TextView usercarlong_dialog = (TextView) carSelectView.findViewById(R.id.usercarlong_dialog);
		TextView useruplocation_dialog = (TextView) carSelectView.findViewById(R.id.useruplocation_dialog);
		TextView userdowmlocation_dialog = (TextView) carSelectView.findViewById(R.id.userdowmlocation_dialog);
		TextView userreason_dialog = (TextView) carSelectView.findViewById(R.id.userreason_dialog);
		TextView userbeizhu_dialog = (TextView) carSelectView.findViewById(R.id.userbeizhu_dialog);
		TextView userselectcar_dialog = (TextView) carSelectView.findViewById(R.id.userselectcar_dialog);
		TextView userselectdriver_dialog = (TextView) carSelectView.findViewById(R.id.userselectdriver_dialog);
		userselectdriver_dialog.setVisibility(View.GONE);
		Button submit_dialog = (Button) carSelectView.findViewById(R.id.submit_dialog);
		Button cancel_button = (Button) carSelectView.findViewById(R.id.cancel_button);

		userdepte_dialog.setText(deptnameSelect);
		userperson_dialog.setText(personnameSelect);
		userpersonphone_dialog.setText(phoneinputSelect);
		usercartime_dialog.setText(usecarDateSelect);
		userpersonnum_dialog.setText(renshu);
		// Duration and unit are joined with no separator: a duration of "3" and a unit entry u
		// shows as "3u".
		usercarlong_dialog.setText(shichang + dateDanweiSelect);
		useruplocation_dialog.setText(uplocationInput);
		userdowmlocation_dialog.setText(downlocation);
		userreason_dialog.setText(reason);
		userbeizhu_dialog.setText(beizhu);
		// For display, car numbers are joined with commas and no trailing comma; cars numbered A,
		// B and C show as "A,B,C". The request itself sends the "|"-joined ids.
		String cartypenamestr = "";
		if(list_selectModels != null){
			for(int i = 0; i < list_selectModels.size(); i++){
				if(i == list_selectModels.size()-1){
					cartypenamestr += list_selectModels.get(i).getCarno();
				}else{
					cartypenamestr += list_selectModels.get(i).getCarno()+",";
				}
			}
		}
		userselectcar_dialog.setText(cartypenamestr);

		String drivernamestr = "";
		if(list_selectedDriver != null){
			for(int i = 0; i < list_selectedDriver.size(); i++){
				if(i == list_selectedDriver.size()-1){
					drivernamestr += list_selectedDriver.get(i).getName();
				}else{
					drivernamestr += list_selectedDriver.get(i).getName()+",";
				}
			}
		}
		userselectdriver_dialog.setText(drivernamestr);
		submit_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request is sent, so a second tap cannot send it
				// again from this dialog.
				carDialog.dismiss();
				Map<String, String> reqParmMap = new HashMap<String, String>();
				// "days" carries the same duration-plus-unit text shown in the dialog.
				reqParmMap.put("days", shichang + dateDanweiSelect);
				reqParmMap.put("renshu", renshu);
				reqParmMap.put("startusetime", usecarDateSelect);
				reqParmMap.put("upplace", uplocationInput);
				reqParmMap.put("downplace", downlocation);
				reqParmMap.put("reason", reason);
				reqParmMap.put("selectcar", cartypestr);
				reqParmMap.put("selectdriver", driverstr);
				reqParmMap.put("usepersonphone", phoneinputSelect);
				reqParmMap.put("useperson", personnameSelect);
				reqParmMap.put("user", personidSelect);
				reqParmMap.put("beizu", beizhu);
				//当前列表位置
				reqParmMap.put("index", mCurrentTab);

				// With no progress view and showDialog(0), this task is set up differently from
				// the form's loading requests.
				HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
				commAsyncTask.setShowDialog(0);
				commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
						// Only "success" and "fail" are acted on; a null map or any other result
						// gives no feedback.
						if(resultMap != null) {
							String result = (String) resultMap.get("result");
							String message = (String) resultMap.get("message");
							if ("success".equals(result)) {
								Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
								// On success the server's message is shown, and the host activity
								// is closed through its static instance when one exists.
								if (ApplyCarMainActivity.instance != null) {
									ApplyCarMainActivity.instance.finish();
								}
							} else if ("fail".equals(result)) {
								ActivityUtils.toast(getActivity(), getString(R.string.submitfailed));
							}
						}
					}
				});

				commAsyncTask.execute(Constant.APPLY_IN_CAR_URL, reqParmMap);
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
	 * Joins driver ids with "|" and no trailing separator; ids 4, 7 and 9 give "4|7|9". A null or
	 * empty list gives "".
	 */
	private String listToString(List<DriverModel> selectIds){
		String str = "";
		if(selectIds == null || selectIds.size() == 0){
			return str;
		}
		for(int i = 0; i < selectIds.size(); i++){
			if(i == selectIds.size()-1) {
				str += selectIds.get(i).getId();
			}else{
				str += selectIds.get(i).getId()+"|";
			}
		}
		return str;
	}

	/**
	 * Joins car ids the same way; ids 2 and 5 give "2|5". A null or empty list gives "", which
	 * submit() treats as no car chosen.
	 */
	private String carTypeListToString(List<CarTypeModel> models){
		String str = "";
		if(models == null || models.size() == 0){
			return str;
		}
		for(int i = 0; i < models.size(); i++){
			if(i == models.size()-1) {
				str += models.get(i).getId();
			}else{
				str += models.get(i).getId()+"|";
			}
		}
		return str;
	}

	/**
	 * 已选车辆里面是否包含专车
	 * @param listItems
	 * @return
     */
	private boolean iszhuanche(List<CarTypeModel> listItems) {
		// Returns true at the first model whose iszhuanche equals "1"; null flags never match, and
		// a null or empty list gives false.
		if (listItems == null || listItems.size() == 0) {
			return false;
		}
		for (CarTypeModel m : listItems) {
			String iszhuanche = m.getIszhuanche();
			if("1".equals(iszhuanche)) {
				return true;
			}
		}
		return false;
	}
}
