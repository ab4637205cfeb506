/*
 * Collects a car-use application and posts it to the server after the user confirms it in a
 * dialog. onCreateView runs a fixed sequence: it binds views, loads stored user data, wires
 * clicks, registers the time receiver, requests departments, and builds the reason buttons, the
 * address pop-up and the time-unit spinner. Picking a department requests that department's people
 * into the shared person spinner. Car types and drivers come back from picker activities through
 * onActivityResult, and the use time arrives as a broadcast. submit reads every field, checks them
 * in a fixed order and hands the values to submitDialog, which sends the request.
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
 * 用车申请页面.
 */

public class ApplyCarManshanQuFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Used both as the "carSelect" extra and as the request code for the car-type picker;
     * onActivityResult matches on it, while the driver picker uses the literal 1.
     */
    private static final int REQUEST_CAR_TYPE = 0;
    private Context context;
    /**
     * str_phone starts from preferences, is reset when a person list loads, is set when a person
     * is picked, and is finally re-read from et_phone in submit. str_location is written by the
     * location task and overwritten in submit from et_upcarAddr.
     */
    private String str_location, str_phone, str_organId, str_userId, str_centerOrgainId;
    private BDLoacationsingle bdLoacationsingle;
    private TextView tv_usecartime, tv_timeLevel, tv_department, tv_usecarPerson;
    private String str_timeSelected;// 用车时间
    private LinearLayout ll_findLocation, ll_upcarAddrLoading;// 查询当前激活定位
    /**
     * Mirrors setUserVisibleHint; SelectTimeReceiver writes a received time into tv_usecartime
     * only while this is true.
     */
    private boolean flag = false;

    private Button btn_upcarAddr, btn_submit, btn_downcarAddr;    //上车地点的常用地点
    private DateSelectView dateSelectView;
    /**
     * Holds the chosen duration unit, defaulting to the first array entry; submitDialog appends it
     * directly to the duration text.
     */
    private String str_timeLevelSelect;
    private LinearLayout ll_user_car_reasonLayout;
    private EditText et_usecarreason;

    private SelectTimeReceiver timeReceiver;
    private ProgressBar progreeedeptBar, progreeepersonBar, progreeelocationBar;
    private RelativeLayout rl_upcarAddr, rl_selectCarType, rl_selectDriver;
    private EditText et_phone, et_upcarAddr, et_usecarpersonNum, et_usecarHowlong, et_usecarBeizhu;
    /**
     * The reason button currently shown as chosen, kept disabled so it cannot be tapped again;
     * null until the first tap.
     */
    private TextView tv_selected;

    private View view_upcarAddr;
    private PopupWindow popupWindow_upcarAddr;

    private ListView lv_upcarAddr;
    private AutoCompleteTextView actv_downcarAddr;
    /**
     * The department and person name/id pairs start null, are reset to "" and "-1" when their
     * lists load, and are set by spinner picks. submit only checks them for emptiness, so the
     * empty name is what blocks submission after a reset.
     */
    private String str_selectDepartment;
    private String str_selectDepartmentId;
    private String str_usecarPersonName;
    private String str_useCarPersionId;
    private String[] strs_timeLevel;
    private String[] strs_usecarreason;

    /**
     * The full car-type list and the chosen subset are both sent to the car picker and both
     * replaced by whatever it returns.
     */
    private List<CarTypeModel> list_carTypeModels;
    private List<CarTypeModel> list_selectModels;

    /**
     * Caches the common addresses; once it is non-empty, opening the pop-up reuses it instead of
     * sending a new request.
     */
    private List<UpLocationModel> list_upcarAddr = new ArrayList<UpLocationModel>();
    private NoScrollGridView gv_driver, gv_carType;

    private String zflag = "1";// 是否是专车1表示是
    private List<DriverModel> list_selectedDriver = new ArrayList<DriverModel>();
    /**
     * Null until the driver picker first returns; it is sent back to that picker under "selectIds"
     * on the next visit.
     */
    private List<String> list_selectIds;

    /**
     * The person spinner, shared across department changes and re-armed by each person response.
     * The department and time-unit spinners use their own local pop-ups of the same name.
     */
    SpinerPopWindow mSpinerPopWindow;

    /**
     * One address pop-up serves both pickup and drop-off; onClick sets this before opening it, and
     * the list item click reads it to choose the target field.
     */
    private boolean isDownAddr = false;//是否是下车地点的选择

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The init calls depend on this order: initView binds et_phone before initData fills it,
        // initData loads the string arrays used by initUseCarReasonView and
        // setDateTimeLevelSpinner, and the pop-up must exist before any address button is tapped.
        View v = inflater.inflate(R.layout.car_easy_applycar_to_maanshanqu, container, false);
        initView(v);
        initData();
        initEvent();
        registerReceiver();
        initDepartmentSpinner();
        initUseCarReasonView();
        initUpCarAddrPopupWindow();
        setDateTimeLevelSpinner();
        return v;
    }

    private void initView(View v) {
        Log.e("gac", "initView");
        // Kept for the department and person requests, which are built with this context rather
        // than calling getActivity again.
        context = getActivity();
        progreeedeptBar = (ProgressBar) v.findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar) v.findViewById(R.id.progreeeperson);
        progreeelocationBar = (ProgressBar) v.findViewById(R.id.progreeelocation);
        et_usecarreason = (EditText) v.findViewById(R.id.ed_reason);
        ll_user_car_reasonLayout = (LinearLayout) v.findViewById(R.id.ll_user_car_reason);// 用车原因初始化
        et_phone = (EditText) v.findViewById(R.id.txt_phone);
        tv_usecartime = (TextView) v.findViewById(R.id.txt_usecartime);
        tv_department = (TextView) v.findViewById(R.id.usepersondept);
        et_upcarAddr = (EditText) v.findViewById(R.id.up_location);
        btn_upcarAddr = (Button) v.findViewById(R.id.btn_common);
        // Created once and reused for every time pick; the chosen time comes back through
        // SelectTimeReceiver rather than a return value.
        dateSelectView = new DateSelectView(getActivity());
        dateSelectView.delayMinutes = 0;
        tv_timeLevel = (TextView) v.findViewById(R.id.danwei_time_value);
        ll_findLocation = (LinearLayout) v.findViewById(R.id.dingweilocationicon);
        rl_selectCarType = (RelativeLayout) v.findViewById(R.id.selectcartype);
        rl_selectDriver = (RelativeLayout) v.findViewById(R.id.selectdriver);
        gv_carType = (NoScrollGridView) v.findViewById(R.id.carTypegridView);
        gv_driver = (NoScrollGridView) v.findViewById(R.id.drivergridView);
        et_usecarpersonNum = (EditText) v.findViewById(R.id.txt_personnum);
        et_usecarHowlong = (EditText) v.findViewById(R.id.txt_usecarlong);
        actv_downcarAddr = (AutoCompleteTextView) v.findViewById(R.id.down_location);
        et_usecarBeizhu = (EditText) v.findViewById(R.id.ed_beizhu);
        tv_usecarPerson = (TextView) v.findViewById(R.id.useperson);

        btn_submit = (Button) v.findViewById(R.id.submit);
        btn_downcarAddr = (Button) v.findViewById(R.id.btn_common_down);
        // Has no adapter until the first person response arrives, so it is not shown before then.
        mSpinerPopWindow = new SpinerPopWindow(getActivity());
    }

    private void initEvent() {
        tv_usecartime.setOnClickListener(this);
        btn_upcarAddr.setOnClickListener(this);
        ll_findLocation.setOnClickListener(this);
        rl_selectCarType.setOnClickListener(this);
        rl_selectDriver.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_downcarAddr.setOnClickListener(this);
    }

    private void initData() {
        // 获取用户手机号等基本信息
        strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_provence);
        // Reads the logged-in user's data; each missing key defaults to "", and the phone prefills
        // et_phone.
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        str_phone = sharedPreferences.getString("phone", "");
        str_userId = sharedPreferences.getString("id", "");
        str_centerOrgainId = sharedPreferences.getString("centerOrganid", "");
        str_organId = sharedPreferences.getString("organid", "");
        et_phone.setText(str_phone);
        strs_timeLevel = getResources().getStringArray(R.array.datedanwei);

        list_carTypeModels = new ArrayList<>();
        list_selectModels = new ArrayList<>();
    }

    /**
     * 用车原因按钮初始化
     */
    private void initUseCarReasonView() {
        Log.e("gac", "initUserCarReasonView");
        // Adds one button per reason entry, tagged with its index as a string. Every button gets
        // its own listener instance, but all of them share tv_selected.
        for (int i = 0; i < strs_usecarreason.length; i++) {
            View view = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(strs_usecarreason[i]);
            tv.setTag(i + "");
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }
    }

    // 时间单位选择
    private void setDateTimeLevelSpinner() {
        // Copies the unit array into a list for the adapter; an empty array would make the default
        // lookup of index 0 below throw.
        final List<String> listType = new ArrayList<>();
        for (int i = 0; i < strs_timeLevel.length; i++) {
            listType.add(strs_timeLevel[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), listType);
        mAdapter.refreshData(listType, 0);
        // Shows and stores the first unit up front, so a request made without opening this spinner
        // still carries a unit.
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= listType.size()) {
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    // The label keeps the original text while the stored value is lowercased; for
                    // example an entry "Day" displays as "Day" but is sent as "day".
                    str_timeLevelSelect = value.toLowerCase();
                }
            }
        });
        tv_timeLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The width is set on every show because the anchor's measured width is only known
                // after layout.
                mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        });
    }

    // 选择用车时间
    private void selectUseCarTime() {
        // Anchors to the activity's R.id.root view, so the hosting activity's layout must contain
        // that id.
        dateSelectView.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 初始化单位列表
     */
    private void initDepartmentSpinner() {
        final HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeedeptBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // The response can arrive after the fragment is detached, when getActivity would
                // be null; in that case the result is dropped.
                if (isAdded()) {
                    if (!((String) resultMap.get("result")).equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    } else {
                        Log.e("gac", "gacgacresultMap:" + resultMap);
                        // The response's "model" value is a JSON string whose "list" entry is
                        // converted into SpinnerModel objects; each model's dept name becomes one
                        // spinner row, in the same order.
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                        };
                        final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                        if (taskPOJOList != null && taskPOJOList.size() != 0) {
                            final List<String> mListType = new ArrayList<>();
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                mListType.add(taskPOJOList.get(i).getDeptname());
                            }
                            final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                            mAdapter.refreshData(mListType, 0);
                            // Resets to the sentinel pair so submit rejects the form until a
                            // department is actually picked; the "-1" id alone would pass, but the
                            // empty name fails the check.
                            str_selectDepartmentId = "-1";
                            str_selectDepartment = "";
                            final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
                            mSpinerPopWindow.setAdatper(mAdapter);
                            mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                @Override
                                public void onItemClick(int pos) {
                                    // Position indexes mListType and taskPOJOList alike, since
                                    // both were built in the same order; for example, picking row
                                    // 2 takes the third model's name and id and starts the person
                                    // request for that id.
                                    if (pos >= 0 && pos <= mListType.size()) {
                                        String value = mListType.get(pos);
                                        tv_department.setText(value.toString());
                                        str_selectDepartment = "" + taskPOJOList.get(pos).getDeptname();
                                        str_selectDepartmentId = taskPOJOList.get(pos).getId();
                                        initUseCarPersonByDepartId(str_selectDepartmentId);
                                    }
                                }
                            });
                            // The click listener is attached only here, after a non-empty list
                            // arrives, so tapping the department field before then opens nothing.
                            tv_department.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mSpinerPopWindow.setWidth(tv_department.getWidth());
                                    mSpinerPopWindow.showAsDropDown(tv_department);
                                }
                            });
                        } else {
                            ActivityUtils.toast(getActivity(), getString(R.string.nodept));
                        }
                    }
                }
            }
        });
        task.execute(Constant.GET_USER_DEPT_LIST_URL, null);
    }

    // 查询用户常用上车地点
    private void commonUpCarAddr() {
        // Works as a toggle: tapping the button while the pop-up is open closes it.
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        } else {
            // The pop-up is shown before loading so its inner loading view is visible during the
            // request. It relies on initUpCarAddrPopupWindow having run and on the activity layout
            // having R.id.main.
            popupWindow_upcarAddr.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Uses the cached addresses when present; otherwise it fetches them. An empty result
            // leaves the cache empty, so the next open retries the request.
            if (list_upcarAddr != null && list_upcarAddr.size() > 0) {
                CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(), list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);
            } else {
                excuteCommonUpCarAddr();
            }
        }
    }

    // 执行常用上车地点查询
    private void excuteCommonUpCarAddr() {
        // Passes the loading view inside the pop-up as the progress indicator, so it is only
        // visible while the pop-up is shown.
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (isAdded()) {
                    if (!((String) resultMap.get("result")).equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    } else {
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
                        };
                        List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        if (taskPOJOList != null && taskPOJOList.size() != 0) {
                            // Replaces the cache only on a non-empty result; an empty list closes
                            // the pop-up and shows a toast.
                            list_upcarAddr = taskPOJOList;
                            CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(), list_upcarAddr);
                            lv_upcarAddr.setAdapter(adapter);
                        } else {
                            dismissCommonUpCarAddrPopWindow();
                            showCustomToast(getString(R.string.nouplocation));
                        }
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
    }

    private void dismissCommonUpCarAddrPopWindow() {
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        }
    }

    private void initUpCarAddrPopupWindow() {
        view_upcarAddr = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation, null);
        // Created non-focusable and made focusable below; with a background drawable and outside
        // touch enabled, a touch outside or the back key closes it.
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        ColorDrawable dw = new ColorDrawable(0x7F000000);
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        popupWindow_upcarAddr.setOutsideTouchable(true);
        popupWindow_upcarAddr.setFocusable(true);
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);
        rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);
        rl_upcarAddr.setOnClickListener(ApplyCarManshanQuFragment.this);
        // Tapping the pop_layout area closes the pop-up, so the user can dismiss it without
        // choosing an address.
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
            public void onItemClick(AdapterView<?> arg0, View arg1, int which,
                                    long arg3) {
                // which indexes list_upcarAddr, the same list the current adapter was built from,
                // so rows and models line up.
                UpLocationModel modle = list_upcarAddr.get(which);
                if (modle != null) {
                    if (isDownAddr) {
                        //下车地点
                        actv_downcarAddr.setText(modle.getAddress());
                        popupWindow_upcarAddr.dismiss();
                    } else {
                        //上车地点
                        et_upcarAddr.setText(modle.getAddress());
                        popupWindow_upcarAddr.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 根据deptid获取用户信息
     */
    private void initUseCarPersonByDepartId(String id) {
        // Rejects the "-1" sentinel and empty ids, which the department reset sets, with a
        // no-person toast.
        if (TextUtils.isEmpty(id) || "-1".equals(id)) {
            ActivityUtils.toast(getActivity(), getString(R.string.noperson));
        } else {
            Map<String, String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("deptid", "" + id);
            final HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeepersonBar);
            task.setShowDialog(1);
            task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                @Override
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    Log.e("gac", "Use car person info resultMap:" + resultMap);
                    if (isAdded()) {
                        // Before the result is checked, the shared spinner gets an empty adapter
                        // and the person selection is cleared. A failed or empty response
                        // therefore leaves no person from the previous department, and submit
                        // rejects the form.
                        final List<String> mListType = new ArrayList<>();
                        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                        mSpinerPopWindow.setAdatper(mAdapter);
                        tv_usecarPerson.setText("");
                        str_useCarPersionId = "-1";
                        str_usecarPersonName = "";
                        if (!((String) resultMap.get("result")).equals("success")) {
                            ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                        } else {
                            String reqResultStr = resultMap.get("model").toString();
                            String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                            TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                            };
                            final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                            System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                            if (taskPOJOList != null && taskPOJOList.size() != 0) {
                                for (int i = 0; i < taskPOJOList.size(); i++) {
                                    mListType.add(taskPOJOList.get(i).getRealname());
                                }
                                mAdapter.refreshData(mListType, 0);
                                str_useCarPersionId = "-1";
                                str_usecarPersonName = "";
                                // Only the field is cleared, not et_phone; submit re-reads
                                // et_phone, so the phone shown stays in use until a person is
                                // picked.
                                str_phone = "";
                                tv_usecarPerson.setText("");
                                tv_usecarPerson.setHint(R.string.selectusecarperson);
                                mSpinerPopWindow.setAdatper(mAdapter);
                                // Picking a person copies their phone into et_phone, so the
                                // request carries the chosen person's number unless the user edits
                                // it.
                                mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                    @Override
                                    public void onItemClick(int pos) {
                                        if (pos >= 0 && pos <= mListType.size()) {
                                            String value = mListType.get(pos);
                                            tv_usecarPerson.setText(value.toString());
                                            str_usecarPersonName = "" + taskPOJOList.get(pos).getRealname();
                                            str_useCarPersionId = taskPOJOList.get(pos).getId();
                                            str_phone = taskPOJOList.get(pos).getPhone();
                                            et_phone.setText(str_phone);
                                        }
                                    }
                                });
                                // Re-attached on each successful response, but always opens the
                                // same shared pop-up with its newest adapter.
                                tv_usecarPerson.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mSpinerPopWindow.setWidth(tv_usecarPerson.getWidth());
                                        mSpinerPopWindow.showAsDropDown(tv_usecarPerson);
                                    }
                                });
                            } else {
                                ActivityUtils.toast(getActivity(), getString(R.string.noperson));
                            }
                        }
                    }
                }
            });

            task.execute(Constant.GET_USERINFOR_URL, reqParmMap);
        }
    }

    /**
     * 查找当前地址
     */
    private void findLocatoin() {
        // A new location helper is created on every tap, using the application context so it does
        // not hold the activity.
        bdLoacationsingle = new BDLoacationsingle(getActivity().getApplicationContext());
        // Runs on the thread pool so the polling loop does not hold up AsyncTasks started with
        // execute(), which run one after another on the serial executor.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String location = null;
                // This polls getCity() on the background thread, pausing between calls, until it
                // returns non-null or the fragment leaves its activity. The string "error" is
                // treated as a failed lookup in onPostExecute.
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
                // Written from the background thread; submit reads the address from et_upcarAddr
                // instead of this field.
                str_location = location;
                return str_location;
            }

            @Override
            protected void onPreExecute() {
                progreeelocationBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                // The progress bar is hidden before the isAdded check, so it never stays visible
                // after the loop ends.
                progreeelocationBar.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                if (s.equals("error")) {
                    showCustomToast(getString(R.string.currentloactionfailed));
                } else {
                    et_upcarAddr.setText(s);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("lyyo", "isVisibleToUser： " + isVisibleToUser);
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
        // Pairs with registerReceiver in onCreateView; it calls getActivity, so it relies on the
        // fragment still being attached here.
        super.onDestroy();
        unregisterReceiver();
    }

    // 选择司机
    private void selectDriver() {
        // The chosen car's id is passed only when exactly one car type is selected and its
        // iszhuanche is "1". With two selections, or one that is not "1", carids stays "".
        String carids = "";
        if (list_selectModels != null
                && list_selectModels.size() == 1) {
            String iszhuanche = list_selectModels.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)) {
                carids = list_selectModels.get(0).getId();
            }
        }
        Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        // list_selectIds is null before the first driver result, so the picker receives no
        // previous ids on the first visit.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
        bundle.putString("userid", str_userId);
        bundle.putString("carids", carids);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    // 选择车型
    private void selectCarType() {
        Intent selectCarTypeIntent = new Intent(getActivity(), MySelectCarSelfActivity.class);
        selectCarTypeIntent.putExtra("carSelect", REQUEST_CAR_TYPE);
        Bundle bundle = new Bundle();
        // Both lists are ArrayLists, so the cast to Serializable holds; the picker returns both
        // lists under the same keys.
        bundle.putSerializable("selectModels", (Serializable) list_selectModels);
        bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
        bundle.putString("userid", str_userId);
        selectCarTypeIntent.putExtras(bundle);
        startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 must match the code passed in selectDriver; if either side changes alone,
        // the result is never read. A null intent, as when a picker is backed out of, keeps the
        // previous drivers or car types.
        if (requestCode == 1 && data != null) {//选择司机
            // 获取从MySelectDriverActivity返回的数据
            list_selectedDriver.clear();
            list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            // Also keeps the returned ids so the next selectDriver call can send them back to the
            // picker.
            list_selectIds = data.getStringArrayListExtra("selectIds");
            // The grid is rebuilt on the returned list, which submit later joins into driver ids
            // and names.
            DriverShowAdapter showAdapter = new DriverShowAdapter(getActivity(), list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        } else if (requestCode == REQUEST_CAR_TYPE && data != null) {//选择车型的返回
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Replaces both lists with the picker's copies, so removals made in the picker are
                // reflected here and in submit.
                list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(), list_selectModels, true);
                gv_carType.setAdapter(adater);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Both common-address buttons open the same pop-up, and setting
        // isDownAddr before commonUpCarAddr is what routes the chosen address to the right field.
        switch (v.getId()) {
            case R.id.txt_usecartime:
                selectUseCarTime();
                break;
            case R.id.dingweilocationicon:
                findLocatoin();
                break;
            case R.id.btn_common:
                isDownAddr = false;
                commonUpCarAddr();
                break;
            case R.id.btn_common_down:
                //下车地点的常用地址
                isDownAddr = true;
                commonUpCarAddr();
                break;
            case R.id.selectcartype:// 选择车型
                selectCarType();
                break;
            case R.id.selectdriver:// 选择司机
                selectDriver();
                break;
            case R.id.submit:// 提交
                submit();
                break;
            default:
                break;
        }
    }

    //用车原因监听器
    private class UseCarReasonButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only one reason stays disabled at a time: tapping A disables A, then tapping B
            // re-enables A and disables B. The reason text is copied into et_usecarreason, where
            // it can still be edited.
            TextView tv = (TextView) v;
            if (tv_selected == null) {
                tv_selected = tv;
            } else {
                tv_selected.setEnabled(true);
            }
            tv_selected = tv;
            tv_selected.setEnabled(false);
            String reason = tv.getText().toString();
            et_usecarreason.setText(reason);
        }
    }

    private void registerReceiver() {
        // Listens on the activity for the date-select action that SelectTimeReceiver handles; any
        // existing receiver is unregistered first, so a repeated call does not register two.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        if (timeReceiver != null) {
            unregisterReceiver();
        }
        timeReceiver = new SelectTimeReceiver();
        getActivity().registerReceiver(timeReceiver, filter);
    }

    private void unregisterReceiver() {
        // Must be called with the receiver registered; onDestroy calls it once for the receiver
        // created in onCreateView.
        getActivity().unregisterReceiver(timeReceiver);
    }

    // 提交请求
    private void submit() {
        // Every value is re-read from the views here, so edits made after a spinner pick, such as
        // a changed phone, are what get submitted.
        str_phone = et_phone.getText().toString().trim();
        str_timeSelected = tv_usecartime.getText().toString().trim();
        String renshu = et_usecarpersonNum.getText().toString().trim();
        String shichang = et_usecarHowlong.getText().toString().trim();
        str_location = et_upcarAddr.getText().toString().trim();
        String downlocation = actv_downcarAddr.getText().toString().trim();
        String reason = et_usecarreason.getText().toString().trim();
        String beizhu = et_usecarBeizhu.getText().toString().trim();
        // Driver ids and car-type ids are each joined with "|"; for no selection each yields "".
        String driverstr = listToString(list_selectedDriver);// 司机id的集合
        String cartypestr = carTypeListToString(list_selectModels);// 车型id的集合
        boolean zflag = iszhuanche(list_selectModels);// true表示是专车选择

        // Checks run in a fixed order and stop at the first failure with its toast. Passenger
        // count, drop-off place and remarks are never checked, so they may be empty.
        if (TextUtils.isEmpty(str_selectDepartmentId) || TextUtils.isEmpty(str_selectDepartment)) {
            showCustomToast(getString(R.string.deptnotnull));
        } else {
            if (TextUtils.isEmpty(str_usecarPersonName) || TextUtils.isEmpty(str_useCarPersionId)) {
                showCustomToast(getString(R.string.deptpersonnotnull));
            } else if (TextUtils.isEmpty(str_phone)) {
                showCustomToast(getString(R.string.usephonenotnull));
            } else if (TextUtils.isEmpty(str_timeSelected)) {
                showCustomToast(getString(R.string.usecartimenotnull));
            } else if (TextUtils.isEmpty(shichang)) {
                showCustomToast(getString(R.string.shichangnotnull));
            } else if (TextUtils.isEmpty(str_location)) {
                showCustomToast(getString(R.string.uolocationnull));
            } else if (TextUtils.isEmpty(reason)) {
                showCustomToast(getString(R.string.reasonnull));
            } else if (TextUtils.isEmpty(cartypestr)) {
                showCustomToast(getString(R.string.carnull));
            } else if (zflag && TextUtils.isEmpty(driverstr)) {
                showCustomToast(getString(R.string.selectzhuanchedriver));
            } else {
                submitDialog(str_selectDepartmentId, str_selectDepartment, str_useCarPersionId, str_usecarPersonName, str_phone, str_timeSelected, renshu, shichang, str_timeLevelSelect, str_location, downlocation, reason, beizhu, cartypestr, driverstr);
            }
        }
    }

    // 提交后订单确认的dialog展示
    private void submitDialog(final String deptidSelect, final String deptnameSelect, final String personidSelect, final String personnameSelect, final String phoneinputSelect, final String usecarDateSelect, final String renshu, final String shichang, final String dateDanweiSelect, final String uplocationInput, final String downlocation, final String reason, final String beizhu, final String cartypestr, final String driverstr) {

        // The stored tab index is sent as "index" with the request; it defaults to "" when never
        // stored.
        SharedPreferences currentsp = getActivity().getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        final String mCurrentTab = currentsp.getString("mCurrentTab", "");
        Log.e("lyyo", "mCurrentTab: " + mCurrentTab);
        View carSelectView = View.inflate(getActivity(), R.layout.car_easy_driver_applycar_dialog_show, null);
        // The dialog is built from the inflated layout and sized by the two fraction arguments
        // passed to showDialogByView.
        final Dialog carDialog = ActivityUtils.showDialogByView(getActivity(), carSelectView, getString(R.string.orderdetails), 1.0f, 0.5f);
        RelativeLayout selectDriver_dialog = (RelativeLayout) carSelectView.findViewById(R.id.selectdriver_dialog);
        // The driver-selection row and the province section of the shared dialog layout are hidden
        // for this form.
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
        Button submit_dialog = (Button) carSelectView.findViewById(R.id.submit_dialog);
        Button cancel_button = (Button) carSelectView.findViewById(R.id.cancel_button);
        userdepte_dialog.setText(deptnameSelect);
        userperson_dialog.setText(personnameSelect);
        userpersonphone_dialog.setText(phoneinputSelect);
        usercartime_dialog.setText(usecarDateSelect);
        userpersonnum_dialog.setText(renshu);
        // Shows the duration with its unit appended and no separator; for example "2" with unit
        // "day" reads "2day".
        usercarlong_dialog.setText(shichang + dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);
        // Car numbers are joined with commas and no trailing comma; for example cars A and B give
        // "A,B". A null list leaves the text "".
        String cartypenamestr = "";
        if (list_selectModels != null) {
            for (int i = 0; i < list_selectModels.size(); i++) {
                if (i == (list_selectModels.size() - 1)) {
                    cartypenamestr += list_selectModels.get(i).getCarno();
                } else {
                    cartypenamestr += list_selectModels.get(i).getCarno() + ",";
                }
            }
            userselectcar_dialog.setText(cartypenamestr);
        }
        userselectcar_dialog.setText(cartypenamestr);
        // Driver names are joined the same way; with no drivers the row shows "".
        String drivernamestr = "";
        if (list_selectedDriver != null) {
            for (int i = 0; i < list_selectedDriver.size(); i++) {
                if (i == (list_selectedDriver.size() - 1)) {
                    drivernamestr += list_selectedDriver.get(i).getName();
                } else {
                    drivernamestr += list_selectedDriver.get(i).getName() + ",";
                }
            }
        }
        userselectdriver_dialog.setText(drivernamestr);
        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //执行提交请求
                carDialog.dismiss();
                Map<String, String> reqParmMap = new HashMap<String, String>();
                // "days" carries the same duration-plus-unit string the dialog showed, for example
                // "2day".
                reqParmMap.put("days", shichang + dateDanweiSelect);// 用车天数
                reqParmMap.put("renshu", renshu);// 人数
                reqParmMap.put("startusetime", usecarDateSelect);// 开始用车时间
                reqParmMap.put("upplace", uplocationInput);// 上车地点
                reqParmMap.put("downplace", downlocation);// 下车地点
                reqParmMap.put("reason", reason);// 用车理由
                reqParmMap.put("selectcar", cartypestr);// 选择车型
                reqParmMap.put("selectdriver", driverstr);// 司机id集合
                reqParmMap.put("usepersonphone", phoneinputSelect);// 联系人手机
                reqParmMap.put("useperson", personnameSelect);// 联系人姓名
                reqParmMap.put("user", personidSelect);
                reqParmMap.put("beizu", beizhu);//备注
                reqParmMap.put("index", mCurrentTab);
                // Passes no progress view and setShowDialog(0), unlike the list requests, which
                // pass a progress bar and 1.
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        // On "success" the server's message is shown and the main apply activity
                        // is finished; on "fail" a fixed toast appears; any other result or a null
                        // map shows nothing.
                        if (resultMap != null) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if ("success".equals(result)) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                //销毁Activity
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

    // 将司机集合转化为id型字符串，如 driverid|driverid
    private String listToString(List<DriverModel> selectIds) {
        // Joins ids with "|" and no trailing separator; for example drivers with ids 7 and 9 give
        // "7|9". A null or empty list gives "".
        String str = "";
        if (selectIds != null && selectIds.size() != 0) {
            for (int i = 0; i < selectIds.size(); i++) {
                if (i == selectIds.size() - 1) {
                    str += selectIds.get(i).getId();
                } else {
                    str += selectIds.get(i).getId() + "|";
                }
            }
        }
        return str;
    }

    // 将车型列表转化字符串
    private String carTypeListToString(List<CarTypeModel> models) {
        // Builds the same "|"-joined form from car-type ids; for example ids 3, 5 and 8 give
        // "3|5|8".
        String str = "";
        if (models != null && models.size() != 0) {
            for (int i = 0; i < models.size(); i++) {
                if (i == models.size() - 1) {
                    str += models.get(i).getId();
                } else {
                    str += models.get(i).getId() + "|";
                }
            }
        }
        return str;
    }

    // 测试是否包含专车
    private boolean iszhuanche(List<CarTypeModel> listItems) {
        // Returns true as soon as any model's iszhuanche equals "1"; a null or empty list returns
        // false.
        boolean flag = false;
        if (listItems != null && listItems.size() != 0) {
            for (CarTypeModel m : listItems) {
                String iszhuanche = m.getIszhuanche();
                if ("1".equals(iszhuanche)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }


    /**
     * Stores every received date in str_timeSelected, but writes it to tv_usecartime only while
     * the page is visible. submit re-reads tv_usecartime, so only dates shown on screen reach the
     * request.
     */
    private class SelectTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                str_timeSelected = intent.getStringExtra("date");
                Log.e("gac", "str_timeSelected:" + str_timeSelected);
                Log.e("gac", "flag:" + flag);
                if (flag) {
                    tv_usecartime.setText(str_timeSelected);
                }
            }
        }
    }

}
