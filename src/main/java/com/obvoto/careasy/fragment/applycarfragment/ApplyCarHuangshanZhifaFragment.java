/*
 * Collects a vehicle request. The user picks a department and then a person, from lists loaded
 * over HTTP. The user also enters a time that arrives by broadcast, pick-up and drop-off places
 * (typed, located, or chosen from a shared popup of common addresses), a reason and a time unit,
 * and picks cars and drivers in two picker activities. Each loader and picker writes ids, names,
 * the phone and the selected lists into fields of the fragment, and submit() re-reads the views
 * and validates them in a fixed order. A valid form is shown in a confirmation dialog whose
 * confirm button posts the joined values. The department list must load and a department must be
 * chosen before the person list can load and before the form can pass validation.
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

public class ApplyCarHuangshanZhifaFragment extends BaseFragment implements View.OnClickListener {
    private EditText et_usecarreason, et_phone, et_upcarAddr, et_usecarpersonNum, et_usecarHowlong, et_usecarBeizhu;
    private TextView tv_usecartime, tv_department, tv_usecarPerson,tv_timeLevel;
    private TextView tv_selected;
    private LinearLayout ll_user_car_reasonLayout,ll_findLocation,ll_upcarAddrLoading;
    private String[] strs_usecarreason;
    private Context context;
    private String[] strs_timeLevel;
    private Button btn_upcarAddr, btn_submit, btn_downcarAddr;
    /**
     * 上车地点列表
     */
    private List<UpLocationModel> list_upcarAddr = new ArrayList();
    private View view_upcarAddr;
    private PopupWindow popupWindow_upcarAddr;
    private ListView lv_upcarAddr;
    private RelativeLayout rl_upcarAddr;

    private DateSelectView dateSelectView;
    private SelectTimeReceiver timeReceiver;
    private ProgressBar progreeedeptBar,progreeepersonBar,progreeelocationBar;
    private BDLoacationsingle bdLoacationsingle;
    /**
     * Form state shared by the loaders and submit(). After a list loads, str_selectDepartmentId
     * and str_useCarPersionId hold "-1" and the matching names hold "" until a row is picked.
     * str_phone starts from saved preferences and is replaced by the phone of the chosen person.
     */
    private String str_timeSelected,str_phone
            ,str_location,str_userId,str_timeLevelSelect,str_useCarPersionId,
            str_usecarPersonName,str_selectDepartment,str_selectDepartmentId;
    /**
     * Mirrors setUserVisibleHint; the time receiver writes the picked date into tv_usecartime only
     * while this is true.
     */
    private boolean flag = false;
    private RelativeLayout rl_selectCarType,rl_selectDriver;
    private AutoCompleteTextView actv_downcarAddr;
    private NoScrollGridView gv_carType,gv_driver;

    /**
     * Ids returned by the driver picker, handed back to it in the "selectIds" extra on the next
     * call; null until the first driver result arrives.
     */
    private List<String> list_selectIds;
    /**
     * list_selectModels holds the chosen cars and list_carTypeModels the full car list; both
     * travel to MySelectCarSelfActivity and are replaced from its result.
     */
    private List<CarTypeModel> list_carTypeModels,list_selectModels;
    /**
     * Drivers chosen in MySelectDriverActivity; their ids are joined for the request and their
     * names are shown in the confirmation dialog.
     */
    private List<DriverModel> list_selectedDriver = new ArrayList<>();
    //是否选择的下车地点，默认false，选择上车地点弹出的popwindow
    private boolean isDownAddr = false;
    /**
     * Request code for the car picker; the driver picker uses the literal 1, and onActivityResult
     * tells the two results apart by these values.
     */
    private static final int REQUEST_CAR_TYPE = 0;
    /**
     * Builds the form in a fixed order. initView must run first because every later step uses the
     * views it finds, and initData must run before initUseCarReasonView and
     * setDateTimeLevelSpinner, which read the string arrays it loads. initUpCarAddrPopupWindow
     * creates the loading view and list that excuteCommonUpCarAddr later uses, and the department
     * request started here may answer after the view has been returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("dbg","onCreateView");
        View mainView = inflater.inflate(R.layout.car_easy_apply_to_xuanchengzhifa, container, false);
        initView(mainView);
        initData();
        initEvent();
        registerReceiver();
        initDepartmentSpinner();
        initUseCarReasonView();
        initUpCarAddrPopupWindow();
        setDateTimeLevelSpinner();

        return mainView;
    }

    private void initView(View mainView) {
        Log.e("dbg","initView");
        // Activity reference cached for the department and person HTTP tasks.
        context = getActivity();
        progreeedeptBar = (ProgressBar) mainView.findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar) mainView.findViewById(R.id.progreeeperson);
        progreeelocationBar = (ProgressBar) mainView.findViewById(R.id.progreeelocation);
        et_usecarreason = (EditText)mainView.findViewById(R.id.ed_reason);
        ll_user_car_reasonLayout = (LinearLayout)mainView.findViewById(R.id.ll_user_car_reason);
        et_phone = (EditText)mainView.findViewById(R.id.txt_phone);
        tv_usecartime = (TextView)mainView.findViewById(R.id.txt_usecartime);
        tv_department = (TextView)mainView.findViewById(R.id.usepersondept);
        et_upcarAddr = (EditText)mainView.findViewById(R.id.up_location);
        btn_upcarAddr = (Button)mainView.findViewById(R.id.btn_common);
        // The date picker is built in code rather than found in the layout; selectUseCarTime shows
        // it.
        dateSelectView = new DateSelectView(getActivity());
        tv_timeLevel = (TextView)mainView.findViewById(R.id.danwei_time_value);
        ll_findLocation = (LinearLayout)mainView.findViewById(R.id.dingweilocationicon);
        rl_selectCarType = (RelativeLayout)mainView.findViewById(R.id.selectcartype);
        rl_selectDriver = (RelativeLayout)mainView.findViewById(R.id.selectdriver);
        gv_carType = (NoScrollGridView)mainView.findViewById(R.id.carTypegridView);
        gv_driver = (NoScrollGridView)mainView.findViewById(R.id.drivergridView);
        et_usecarpersonNum = (EditText)mainView.findViewById(R.id.txt_personnum);
        et_usecarHowlong = (EditText)mainView.findViewById(R.id.txt_usecarlong);
        actv_downcarAddr = (AutoCompleteTextView)mainView.findViewById(R.id.down_location);
        et_usecarBeizhu = (EditText) mainView.findViewById(R.id.ed_beizhu);
        tv_usecarPerson = (TextView) mainView.findViewById(R.id.useperson);
        btn_submit = (Button)mainView.findViewById(R.id.submit);
        btn_downcarAddr = (Button)mainView.findViewById(R.id.btn_common_down);
        // Created here so that a failed person load can give it an empty adapter even before any
        // person list has loaded; each successful load replaces it with a new popup.
        mSpinerPopWindow = new SpinerPopWindow(getActivity());
    }

    /**
     * Routes these seven views to onClick below; the department, person and time-unit labels get
     * their own listeners elsewhere, and the first two only after their lists load.
     */
    private void initEvent() {
        tv_usecartime.setOnClickListener(this);
        btn_upcarAddr.setOnClickListener(this);
        ll_findLocation.setOnClickListener(this);
        rl_selectCarType.setOnClickListener(this);
        rl_selectDriver.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_downcarAddr.setOnClickListener(this);
    }

    /**
     * Reads the signed-in phone and id saved under "user_info_car"; a missing key gives "", so the
     * phone box starts empty and str_userId is sent as "" to both pickers.
     */
    private void initData() {
        strs_usecarreason =  getResources().getStringArray(R.array.user_car_reasons_huangshandingxiang);
        SharedPreferences sp_phone = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        str_phone  = sp_phone.getString("phone","");
        str_userId = sp_phone.getString("id","");
        et_phone.setText(str_phone);
        strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
        list_carTypeModels = new ArrayList<>();
        list_selectModels = new ArrayList<>();
    }

    private void initUseCarReasonView() {
        Log.e("dbg","initUserCarReasonView");
        // Adds one tappable label per reason string, in array order, to the reason row; every
        // label shares the listener class that marks the tapped one as the current choice.
        for(int i = 0;i<strs_usecarreason.length;i++){
            View reasonButtonView = View.inflate(getActivity(),R.layout.car_easy_applycar_reason_button,null);
            TextView tv = (TextView) reasonButtonView.findViewById(R.id.tv);
            tv.setText(strs_usecarreason[i]);
            tv.setTag(i + "");
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(reasonButtonView);
        }

    }

    private void setDateTimeLevelSpinner() {
        final List<String> listType = new ArrayList<String>();
        for(int i = 0; i < strs_timeLevel.length; i++){
            listType.add(strs_timeLevel[i]);
        }
        SpinerAdapter mAdapter = new SpinerAdapter(getActivity(),listType);
        mAdapter.refreshData(listType,0);
        // The first unit is shown and stored as the default, so submit has a unit even if the
        // popup is never opened. This popup is local and separate from the mSpinerPopWindow field
        // used for persons.
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= listType.size()){
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    // The label shows the picked unit unchanged while the stored value is
                    // lower-cased; the default set above is stored as is, and the stored value is
                    // what gets appended to the duration.
                    str_timeLevelSelect = value.toLowerCase();
                }
            }
        });
        tv_timeLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label's width is only known after layout, so the popup is sized to it before
                // each show.
                mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                mSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        });
    }

    /**
     * select use car time
     */
    private void selectUseCarTime() {
        // Anchors the date picker to the bottom of the activity's R.id.root view, so that id must
        // exist in the hosting activity's layout.
        dateSelectView.showAtLocation((View) getActivity().findViewById(R.id.root),
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * Popup for the person list. It starts with no data and is replaced by a fresh popup each time
     * a department's person list loads with at least one entry.
     */
    SpinerPopWindow mSpinerPopWindow ;
    /**
     * 初始化部门排版列表
     */
    private void initDepartmentSpinner() {
        // Loads departments from GET_USER_DEPT_LIST_URL. The reply's "model" is parsed to a map,
        // its "list" entry to SpinnerModel objects, and their names fill a popup; tv_department
        // only becomes tappable after a reply with at least one entry.
        HttpPostAsyncTask task = new HttpPostAsyncTask(context,progreeedeptBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // The reply can arrive after the fragment has left its activity, when getActivity
                // returns null, so nothing is touched unless the fragment is still added.
                if (isAdded()) {
                    String result =(String) resultMap.get("result");
                    if (!result.equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    } else {
                        Log.e("dbg","dbgdbgresultMap:"+resultMap);
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                        };
                        final List<SpinnerModel> taskPOJOList = (List<SpinnerModel>) StringUtils
                                .convertMapToList(listStr, typeToken);
                        if (taskPOJOList == null || taskPOJOList.size() == 0) {
                            ActivityUtils.toast(getActivity(),getString(R.string.nodept));
                        } else {
                            final List<String> mListType = new ArrayList<String>();
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                mListType.add(taskPOJOList.get(i).getDeptname());
                            }
                            SpinerAdapter mAdapter = new SpinerAdapter(getActivity(),mListType);
                            mAdapter.refreshData(mListType,0);
                            // With id "-1" and name "", submit stops at the department check until
                            // a row is chosen; for example, a fresh load followed straight by
                            // submit shows deptnotnull because the name is empty.
                            str_selectDepartmentId = "-1";
                            str_selectDepartment = "";
                            final SpinerPopWindow mSpinerPopWindow = new  SpinerPopWindow(getActivity());
                            mSpinerPopWindow.setAdatper(mAdapter);
                            mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                public void onItemClick(int pos) {
                                    if (pos >= 0 && pos <= mListType.size()){
                                        String value = mListType.get(pos);
                                        tv_department.setText(value.toString());
                                        // Choosing a department stores its name and id and starts
                                        // the person load for that id; when the reply arrives, any
                                        // person chosen for the previous department is cleared.
                                        str_selectDepartment = "" + taskPOJOList.get(pos).getDeptname();
                                        str_selectDepartmentId = taskPOJOList.get(pos).getId();
                                        initUseCarPersonByDepartId(str_selectDepartmentId);//加载该部门下的人员
                                    }
                                }
                            });
                            tv_department.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    mSpinerPopWindow.setWidth(tv_department.getWidth());
                                    mSpinerPopWindow.showAsDropDown(tv_department);
                                }
                            });
                        }
                    }
                }
            }
        });
        task.execute(Constant.GET_USER_DEPT_LIST_URL, null);

    }

    /**
     * 常用上车地址
     */
    private void commonUpCarAddr() {
        // Toggles the common-address popup, which the pick-up and drop-off buttons share;
        // isDownAddr is set just before this call and decides which box a tapped row fills.
        // Addresses are fetched once and cached in list_upcarAddr. Later openings rebuild the
        // adapter from the cache without a request, while an empty cache starts the request and
        // its callback sets the adapter later.
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        } else {
            popupWindow_upcarAddr.showAtLocation((View) getActivity().findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (list_upcarAddr != null && list_upcarAddr.size() > 0) {
                CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(), list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);
            } else {
                excuteCommonUpCarAddr();
            }
        }
    }

    /**
     * 常用上车地址 http请求
     */
    private void excuteCommonUpCarAddr() {
        // Fetches common addresses from COMMON_LOCATION_URL, showing ll_upcarAddrLoading inside
        // the popup while the request runs. An empty or missing list closes the popup and shows a
        // toast; otherwise the list replaces list_upcarAddr, so the adapter and the row click
        // handler read the same list.
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (isAdded()) {
                    String result =(String) resultMap.get("result");
                    if (!result.equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    } else {
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>() {
                        };
                        List<UpLocationModel> taskPOJOList = (List<UpLocationModel>) StringUtils
                                .convertMapToList(listStr, typeToken);
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        if (taskPOJOList == null || taskPOJOList.size() == 0) {
                            dismissCommonUpCarAddrPopWindow();
                            showCustomToast(getString(R.string.nouplocation));
                        } else {
                            list_upcarAddr = taskPOJOList;
                            CommonAddressAdapter adapter = new CommonAddressAdapter(
                                    getActivity(), list_upcarAddr);
                            lv_upcarAddr.setAdapter(adapter);
                        }
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
    }

    /**
     * dismiss common up car location popWindow
     */
    private void dismissCommonUpCarAddrPopWindow() {
        // Checks isShowing first, so it can be called after the user has already closed the popup.
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        }
    }

    /**
     * 初始化上车地址Pop
     */
    private void initUpCarAddrPopupWindow() {
        // Builds the address popup once, full width and wrapping its content; commonUpCarAddr only
        // shows or hides it afterwards.
        view_upcarAddr = LayoutInflater.from(getActivity()).inflate(
                R.layout.car_easy_show_commonlocation, null);
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // PopupWindow needs a background drawable for setOutsideTouchable to close it on outside
        // touches; the drawable here is a translucent black ARGB colour.
        ColorDrawable dw = new ColorDrawable(0x7F000000);
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        popupWindow_upcarAddr.setOutsideTouchable(true);
        popupWindow_upcarAddr.setFocusable(true);
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);
        rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);

        // The second setOnClickListener replaces the first, so a tap on the popup's backdrop
        // layout runs only the dismiss handler below and not this fragment's onClick.
        rl_upcarAddr.setOnClickListener(this);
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
                                                    // which is the row position in list_upcarAddr, the
                                                    // list the adapter was built from. When isDownAddr
                                                    // is true the address goes to the drop-off box,
                                                    // otherwise to the pick-up box, and in both cases
                                                    // the popup closes.
                                                    UpLocationModel modle = list_upcarAddr.get(which);
                                                    if (modle != null) {
                                                        if (isDownAddr) {
                                                            actv_downcarAddr.setText(modle.getAddress());
                                                            popupWindow_upcarAddr.dismiss();
                                                        } else {
                                                            et_upcarAddr.setText(modle.getAddress());
                                                            popupWindow_upcarAddr.dismiss();
                                                        }
                                                    }
                                                }
                                            }

        );
    }

    /**
     * 根据部门id加载用车人员信息
     * @param id
     */

    private void initUseCarPersonByDepartId(String id) {
        //先初始化一个，如果有数据的话重新为这个赋值
        final List<String> mListType = new ArrayList<String>();
        // The list and adapter are created empty before the request, so a failed reply installs
        // the empty adapter and a successful one fills the same adapter. An empty id or "-1" skips
        // the request and only shows the no-person toast.
        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(),mListType);
        if (!TextUtils.isEmpty(id) && !"-1".equals(id)){
            Map<String,String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("deptid",""+ id);
            HttpPostAsyncTask task = new HttpPostAsyncTask(context,progreeepersonBar);
            task.setShowDialog(1);
            task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                @Override
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    Log.e("dbg","Use car person info resultMap:" + resultMap);
                    if (isAdded()) {
                        String result =(String) resultMap.get("result");
                        if (!result.equals("success")) {
                            ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                            mSpinerPopWindow.setAdatper(mAdapter);
                            // A failed load clears the chosen person, so submit reports
                            // deptpersonnotnull instead of sending a person from the previous
                            // department.
                            str_useCarPersionId = "-1";
                            str_usecarPersonName = "";
                            tv_usecarPerson.setText("");
                        } else {
                            String reqResultStr = resultMap.get("model").toString();
                            String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                            TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                            };
                            final List<SpinnerModel> taskPOJOList = (List<SpinnerModel>) StringUtils
                                    .convertMapToList(listStr, typeToken);
                            System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                            if (taskPOJOList == null || taskPOJOList.size() == 0) {
                                ActivityUtils.toast(getActivity(),getString(R.string.noperson));
                                mSpinerPopWindow.setAdatper(mAdapter);
                                str_useCarPersionId = "-1";
                                str_usecarPersonName = "";
                                tv_usecarPerson.setText("");
                            } else {
                                for (int i = 0; i < taskPOJOList.size(); i++) {
                                    mListType.add(taskPOJOList.get(i).getRealname());
                                }
                                mAdapter.refreshData(mListType,0);
                                // The chosen person and str_phone are cleared, but the phone box
                                // keeps its text until a row is picked; submit reads the box, not
                                // str_phone.
                                str_useCarPersionId = "-1";
                                str_usecarPersonName = "";
                                str_phone = "";
                                tv_usecarPerson.setText("");
                                tv_usecarPerson.setHint(R.string.selectusecarperson);
                                // The field gets a fresh popup, and the person label's listener
                                // reads the field at tap time, so a tap opens the most recently
                                // loaded list.
                                mSpinerPopWindow = new SpinerPopWindow(getActivity());
                                mSpinerPopWindow.setAdatper(mAdapter);
                                mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                    public void onItemClick(int pos) {
                                        if (pos >= 0 && pos <= mListType.size()){
                                            String value = mListType.get(pos);
                                            tv_usecarPerson.setText(value.toString());
                                            str_usecarPersonName = "" + taskPOJOList.get(pos).getRealname();
                                            str_useCarPersionId = taskPOJOList.get(pos).getId();
                                            // Picking a person copies their phone into the phone
                                            // box, overwriting the value prefilled from
                                            // preferences; the user can still edit it before
                                            // submitting.
                                            str_phone =taskPOJOList.get(pos).getPhone();
                                            et_phone.setText(str_phone);
                                        }
                                    }
                                });
                                tv_usecarPerson.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        mSpinerPopWindow.setWidth(tv_usecarPerson.getWidth());
                                        mSpinerPopWindow.showAsDropDown(tv_usecarPerson);
                                    }
                                });
                            }
                        }
                    }
                }
            });
            task.execute(Constant.GET_USERINFOR_URL,reqParmMap);
        }else {//如果部门id为null的话，或者"-1"不去进行请求数据

            ActivityUtils.toast(getActivity(),getString(R.string.noperson));
        }
    }



    /**
     * 百度地图定位
     */
    private void findLocatoin() {
        // Polls BDLoacationsingle.getCity on a background thread every 500 ms until it returns a
        // value, then writes it into the pick-up box. If the fragment stops being added, the loop
        // ends by storing "error" and onPostExecute returns early. While the fragment stays added
        // there is no timeout and polling continues until getCity returns non-null.
        bdLoacationsingle = new BDLoacationsingle(getActivity().getApplicationContext());
        // Started with executeOnExecutor on THREAD_POOL_EXECUTOR, so this long polling loop does
        // not occupy the serial executor that plain execute() uses for AsyncTasks.
        new AsyncTask<String, String, String>() {
            String location = null;

            protected String doInBackground(String... param) {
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
                // Written from the background thread; submit later overwrites str_location with
                // the pick-up box text, so the box content is what gets sent.
                str_location = location;
                return str_location;
            }

            protected void onPreExecute() {
                progreeelocationBar.setVisibility(View.VISIBLE);
            }

            protected void onPostExecute(String s) {
                progreeelocationBar.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                if(s.equals("error")){
                    showCustomToast(getString(R.string.currentloactionfailed));
                }else {
                    et_upcarAddr.setText(s);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Records whether this page is the one shown to the user, so that only the visible fragment
     * puts a broadcast date into its time label.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("trace", "isVisibleToUser： " + isVisibleToUser);
        if(isVisibleToUser){
            flag = true;
        }else{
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
        // Releases the time receiver that registerReceiver put on the activity; getActivity must
        // still return that activity here for the call to reach it.
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Opens the driver picker with request code 1, passing the previous selection ids and the user
     * id. carids is filled only when exactly one car is chosen and its iszhuanche is "1"; two
     * cars, or one car with "0", send an empty carids.
     */
    private void selectDriver(){
        String carids = "";
        if(list_selectModels != null && list_selectModels.size() == 1){
            String iszhuanche = list_selectModels.get(0).getIszhuanche();
            if(!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)){
                carids = list_selectModels.get(0).getId();
            }
        }
        Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
        bundle.putString("userid", str_userId);
        bundle.putString("carids",carids);
        intent.putExtras(bundle);
        startActivityForResult(intent,1);
    }

    /**
     * Opens the car picker with REQUEST_CAR_TYPE as both the "carSelect" extra and the request
     * code, handing over the chosen and full car lists so that its result can replace both.
     */
    private void selectCarType(){
        Intent selectCarTypeIntent = new Intent(getActivity(), MySelectCarSelfActivity.class);
        selectCarTypeIntent.putExtra("carSelect", REQUEST_CAR_TYPE);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels", (Serializable) list_selectModels);
        bundle.putSerializable("carTypeModels",(Serializable) list_carTypeModels);
        bundle.putString("userid", str_userId);
        selectCarTypeIntent.putExtras(bundle);
        startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return that carries data replaces the stored
        // selection. Code 1 brings drivers and their ids, REQUEST_CAR_TYPE brings both car lists,
        // and each grid gets a new adapter over the new list.
        if(requestCode == 1 && data != null){
            // Empties the old list object before the field is pointed at the returned list.
            list_selectedDriver.clear();
            list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            list_selectIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter showAdapter = new DriverShowAdapter(getActivity(),list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        }else if(requestCode == REQUEST_CAR_TYPE && data != null){
            Bundle bundle = data.getExtras();
            if(bundle != null){
                list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(),list_selectModels,true);
                gv_carType.setAdapter(adater);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The two common-address buttons share one popup and differ only in the isDownAddr value
        // set before it opens.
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
                isDownAddr = true;
                commonUpCarAddr();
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

    /**
     * Makes the reason labels act as a single choice: the previously chosen label is enabled
     * again, the tapped one is disabled to mark it, and its text is copied into the reason box,
     * which stays editable.
     */
    private class UseCarReasonButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            if(tv_selected == null){
                tv_selected = tv;
            }else{
                tv_selected.setEnabled(true);
            }
            tv_selected = tv;
            tv_selected.setEnabled(false);
            String reason = tv.getText().toString();
            et_usecarreason.setText(reason);
        }
    }
    /**
     * 注册使用车辆时间的接收事件
     */
    private void registerReceiver() {
        // A receiver left from an earlier onCreateView on this fragment is unregistered before the
        // new one is registered, so repeated view creation does not leave two receivers on the
        // activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zkml.careasydriverapp.dateselectaction");
        if (timeReceiver != null) {
            getActivity().unregisterReceiver(timeReceiver);
        }
        timeReceiver = new SelectTimeReceiver();
        getActivity().registerReceiver(timeReceiver, intentFilter);
    }
    private class SelectTimeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // str_timeSelected is stored whenever the broadcast arrives, but the label changes
            // only while flag is true; submit reads the label, so a date picked while this page is
            // hidden is not sent.
            if(intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")){
                str_timeSelected = intent.getStringExtra("date");
                Log.e("dbg","str_timeSelected:" + str_timeSelected);
                Log.e("dbg","flag:" + flag);
                if(flag){
                    tv_usecartime.setText(str_timeSelected);
                }
            }
        }
    }
    /**
     * unregister the time receiver
     */
    private void unregisterReceiver() {
        getActivity().unregisterReceiver(timeReceiver);
    }

    /**
     * Reads every input from its view, then checks the fields in a fixed order and stops at the
     * first problem with its toast: department, person, phone, time, duration, pick-up place,
     * reason, cars, and a driver when one is needed. Passenger count, drop-off place and remarks
     * may be empty.
     */
    private void submit() {
        str_phone = et_phone.getText().toString().trim();
        str_timeSelected = tv_usecartime.getText().toString().trim();
        String renshu = et_usecarpersonNum.getText().toString().trim();
        String shichang = et_usecarHowlong.getText().toString().trim();
        str_location = et_upcarAddr.getText().toString().trim();
        String downlocation = actv_downcarAddr.getText().toString().trim();
        String reason = et_usecarreason.getText().toString().trim();
        String beizhu = et_usecarBeizhu.getText().toString().trim();
        String driverstr = listToString(list_selectedDriver);
        String cartypestr = carTypeListToString(list_selectModels);
        // A driver is required only when a selected car has iszhuanche "1"; for example, cars with
        // "0" and "1" make zflag true, so an empty driver list shows selectzhuanchedriver.
        boolean zflag = iszhuanche(list_selectModels);
        if(!TextUtils.isEmpty(str_selectDepartmentId) && !TextUtils.isEmpty(str_selectDepartment)){
            if(TextUtils.isEmpty(str_usecarPersonName) || TextUtils.isEmpty(str_useCarPersionId)){
                showCustomToast(getString(R.string.deptpersonnotnull));
            }else if(TextUtils.isEmpty(str_phone)){
                showCustomToast(getString(R.string.usephonenotnull));
            }else if(TextUtils.isEmpty(str_timeSelected)){
                showCustomToast(getString(R.string.usecartimenotnull));
            }else if(TextUtils.isEmpty(shichang)){
                showCustomToast(getString(R.string.shichangnotnull));
            }else if(TextUtils.isEmpty(str_location)){
                showCustomToast(getString(R.string.uolocationnull));
            }else if(TextUtils.isEmpty(reason)){
                showCustomToast(getString(R.string.reasonnull));
            }else if(TextUtils.isEmpty(cartypestr)){
                showCustomToast(getString(R.string.carnull));
            }else if(zflag && TextUtils.isEmpty(driverstr)){
                showCustomToast(getString(R.string.selectzhuanchedriver));
            }else {
                // Every check passed; the values go to the confirmation dialog, and nothing is
                // sent until its confirm button is pressed.
                submitDialog(str_selectDepartmentId,str_selectDepartment,str_useCarPersionId,str_usecarPersonName,str_phone,str_timeSelected,renshu,shichang,str_timeLevelSelect,str_location,downlocation,reason,beizhu,cartypestr,driverstr);
            }
        }else{
            showCustomToast(getString(R.string.deptnotnull));
        }
    }
    /**
     * 提交申请详情框
     */
    private void submitDialog(final String deptidSelect,final String deptnameSelect,final String personidSelect,final String personnameSelect,final String phoneinputSelect,final String usecarDateSelect,final String renshu,final String shichang,final String dateDanweiSelect,final String uplocationInput,final String downlocation,final String reason,final String beizhu,final String cartypestr,final String driverstr) {
        // Shows a summary of the form in a dialog and posts it on confirm. The tab stored under
        // "mCurrentTab" in the "currentposition" preferences is read now and sent as "index"; a
        // missing key gives "".
        SharedPreferences currentsp = getActivity().getSharedPreferences("currentposition",
                Context.MODE_PRIVATE);
        final String  mCurrentTab = currentsp.getString("mCurrentTab", "");
        Log.e("trace", "mCurrentTab: " + mCurrentTab);
        View carSelectView = View.inflate(getActivity(), R.layout.car_easy_driver_applycar_dialog_show, null);
        final Dialog carDialog = ActivityUtils.showDialogByView(getActivity(), carSelectView,
                getString(R.string.orderdetails), 1f, 0.5f);
        LinearLayout showprovince_dialog = (LinearLayout) carSelectView.findViewById(R.id.showprovice);
        // The province row of the dialog layout is hidden for this form.
        showprovince_dialog.setVisibility(View.GONE);
        TextView  userdepte_dialog= (TextView)carSelectView.findViewById(R.id.userdepte_dialog);
        TextView  userperson_dialog= (TextView)carSelectView.findViewById(R.id.userperson_dialog);
        TextView  userpersonphone_dialog= (TextView)carSelectView.findViewById(R.id.userpersonphone_dialog);
        TextView  usercartime_dialog= (TextView)carSelectView.findViewById(R.id.usercartime_dialog);
        TextView  userpersonnum_dialog= (TextView)carSelectView.findViewById(R.id.userpersonnum_dialog);
        TextView  usercarlong_dialog= (TextView)carSelectView.findViewById(R.id.usercarlong_dialog);
        TextView  useruplocation_dialog= (TextView)carSelectView.findViewById(R.id.useruplocation_dialog);
        TextView  userdowmlocation_dialog= (TextView)carSelectView.findViewById(R.id.userdowmlocation_dialog);
        TextView  userreason_dialog= (TextView)carSelectView.findViewById(R.id.userreason_dialog);
        TextView  userbeizhu_dialog= (TextView)carSelectView.findViewById(R.id.userbeizhu_dialog);
        TextView  userselectcar_dialog= (TextView)carSelectView.findViewById(R.id.userselectcar_dialog);
        TextView  userselectdriver_dialog= (TextView)carSelectView.findViewById(R.id.userselectdriver_dialog);
        Button submit_dialog = (Button) carSelectView.findViewById(R.id.submit_dialog);
        Button cancel_button = (Button)carSelectView.findViewById(R.id.cancel_button);
        userdepte_dialog.setText(deptnameSelect);
        userperson_dialog.setText(personnameSelect);
        userpersonphone_dialog.setText(phoneinputSelect);
        usercartime_dialog.setText(usecarDateSelect);
        userpersonnum_dialog.setText(renshu);
        usercarlong_dialog.setText(shichang+dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);
        // Car numbers are joined with commas for display only; the request uses the ids joined
        // with "|" by carTypeListToString.
        String cartypenamestr = "";
        if(list_selectModels != null){
            for(int i = 0 ; i < list_selectModels.size() ; i++){
                if(i == list_selectModels.size()-1){
                    cartypenamestr += list_selectModels.get(i).getCarno();
                }else{
                    cartypenamestr += list_selectModels.get(i).getCarno() + ",";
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
                    drivernamestr += list_selectedDriver.get(i).getName() + ",";
                }
            }
        }
        userselectdriver_dialog.setText(drivernamestr);
        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the request is built and sent.
                carDialog.dismiss();
                Map<String,String> reqParmMap = new HashMap<String,String>();
                // days is the duration text followed directly by the stored unit with no
                // separator; for example, a duration of 3 and unit u are sent as "3u".
                reqParmMap.put("days",shichang+dateDanweiSelect);
                reqParmMap.put("renshu",renshu);
                reqParmMap.put("startusetime",usecarDateSelect);
                reqParmMap.put("upplace",uplocationInput);
                reqParmMap.put("downplace",downlocation);
                reqParmMap.put("reason",reason);
                reqParmMap.put("selectcar",cartypestr);
                reqParmMap.put("selectdriver",driverstr);
                reqParmMap.put("usepersonphone",phoneinputSelect);
                reqParmMap.put("useperson",personnameSelect);
                reqParmMap.put("user",personidSelect);
                reqParmMap.put("beizu",beizhu);
                reqParmMap.put("index",mCurrentTab);
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener(){
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        // Only "success" and "fail" are acted on, and any other result value or a
                        // null map ends with nothing shown. On success the server message is
                        // toasted and the static ApplyCarMainActivity.instance is finished if it
                        // is set.
                        if(resultMap != null && isAdded()){
                            String result = (String)resultMap.get("result");
                            String message = (String)resultMap.get("message");
                            if ("success".equals(result)) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                if (ApplyCarMainActivity.instance != null) {
                                    ApplyCarMainActivity.instance.finish();
                                }
                            } else if ("fail".equals(result)) {
                                ActivityUtils.toast(getActivity(), message);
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
     * Joins driver ids with "|" and no trailing separator; for example, ids 4, 9 and 15 give
     * "4|9|15". A null or empty list gives "", which submit treats as no driver.
     */
    private String listToString(List<DriverModel> selectIds){
        String str = "";
        if(selectIds != null && selectIds.size() != 0){
            for(int i = 0; i < selectIds.size(); i++){
                if(i == selectIds.size() - 1){
                    str += selectIds.get(i).getId();
                }else{
                    str += selectIds.get(i).getId() + "|";
                }
            }
        }
        return str;
    }

    /**
     * Joins car ids the same way; a result of "" makes submit stop with the carnull message.
     */
    private String carTypeListToString(List<CarTypeModel> models){
        String str = "";
        if(models != null && models.size() != 0){
            for(int i = 0; i < models.size(); i++){
                if(i == models.size() - 1){
                    str += models.get(i).getId();
                }else{
                    str += models.get(i).getId() + "|";
                }
            }
        }
        return str;
    }
    /**
     * Returns true at the first car whose iszhuanche is exactly "1"; a null or empty list, or only
     * other values, gives false. The local flag here shadows the field of the same name.
     */
    private boolean iszhuanche(List<CarTypeModel> listItems){
        boolean flag = false;
        if(listItems != null && listItems.size() != 0){
            for(CarTypeModel m : listItems){
                String iszhuanche = m.getIszhuanche();
                if("1".equals(iszhuanche)){
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
