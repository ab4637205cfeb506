/*
 * Builds a vehicle application form inside a fragment and sends it to the server. onCreateView
 * reads stored user and organisation values, which fragment arguments can override. It then builds
 * the reason buttons and time-unit dropdown, and starts POST requests for the department list and
 * the has-zhuanche check. Picking a department loads that department's people, and picking a
 * person fills in the phone. Car types and drivers come back through onActivityResult, and the use
 * time comes in as a broadcast that is applied only while this page is visible. submit checks the
 * fields in a fixed order and opens a confirmation dialog, and only that dialog's confirm button
 * posts the application.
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
import com.obvoto.careasy.activity.applycar.MySelectCarTypePagerActivity;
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
 * Acts as the click listener for the views wired in initEvent, and onClick dispatches on view id.
 * Most form state lives in the fields below and is filled step by step by async callbacks and
 * activity results.
 */
public class ApplyCityChuzhouCarFragment extends BaseFragment implements View.OnClickListener {
    /**
     * str_centerOrgainId picks the car branch: when it is non-empty, car selection uses the pager
     * activity and the "id|count" encoding. str_sn is set only from fragment arguments and is sent
     * unchanged as "sn".
     */
    private String str_centerOrgainId,str_organId,str_servermodel,str_sn;
    private EditText et_usecarreason,et_phone,et_upcarAddr,et_usecarBeizhu,et_usecarHowlong,et_usecarpersonNum;
    private AutoCompleteTextView actv_downcarAddr;
    private TextView tv_timeLevel,tv_selected,tv_usecartime,tv_department,tv_usecarPerson;
    private Context context;
    private LinearLayout ll_user_car_reasonLayout,ll_upcarAddrLoading,ll_findLocation;
    private NoScrollGridView gv_carType,gv_driver;
    private String str_phone,str_userId,str_selectDepartmentId,str_selectDepartment,str_useCarPersionId,str_usecarPersonName,
            str_timeSelected,str_location,str_timeLevelSelect;
    private Button btn_upcarAddr,btn_downcarAddr,btn_submit;
    private String[] strs_usecarreason,strs_timeLevel;
    private ListView lv_upcarAddr;
    private PopupWindow popupWindow_upcarAddr;
    private RelativeLayout rl_upcarAddr,rl_selectCarType,rl_selectDriver;
    private View view_upcarAddr;
    private DateSelectView dateSelectView;
    private ProgressBar progreeedeptBar,progreeepersonBar,progreeelocationBar;
    /**
     * Mirrors the user-visible hint; SelectTimeReceiver writes the chosen date into the label only
     * while this is true.
     */
    private boolean flag = false;
    /**
     * Cache for the common-address popup; once it holds entries, opening the popup reuses them
     * without a new request.
     */
    private List<UpLocationModel> list_upcarAddr = new ArrayList<>();
    private List<CarTypeModel> list_selectModels,list_carTypeModels;
    /**
     * Starts as "1" and is replaced by the "flag" extra returned from car selection. It is sent as
     * "flag" on submit and decides whether cars are shown as type:count or as car numbers.
     */
    private String zflag = "1";
    /**
     * Replaced, not merged, on each driver result. Its ids are joined into the "selectdriver"
     * parameter.
     */
    private List<DriverModel> list_selectedDriver = new ArrayList<>();
    /**
     * Null until the driver activity first returns. It is passed back to that activity so earlier
     * picks stay selected.
     */
    private List<String> list_selectIds;
    private BDLoacationsingle bdLoacationsingle;
    private SelectTimeReceiver timeReceiver;
    /**
     * Tells the shared address popup's item click which field to fill: false fills the pickup
     * field, true fills the drop-off field.
     */
    private boolean isDownAddr =false;
    /**
     * Holds the raw "result" of the has-zhuanche check. "success" makes the driver row visible
     * here and in the confirmation dialog, and the value is also passed to the car type activity.
     */
    private String str_haszhuanche,str_law;
    private ProgressBar pb_haszhuanche;

    /**
     * The call order matters. initData must run before initView because initView copies str_phone
     * into the phone field. initView must run before the event, spinner and popup setup, all of
     * which use the views it finds. The two network requests start last, once their progress bars
     * exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.car_easy_applycar_chuzhou_servicecenter,container,false);
        initData();
        initView(fragmentView);
        initEvent();
        registerReceiver();
        initDepartmentSpinner();
        initUseCarReasonView();
        initUpCarAddrPopupWindow();
        setDateTimeLevelSpinner();
        haszhuanche();
        return fragmentView;
    }

    /**
     * Only finds views and sets their starting state. The driver row and driver grid start hidden,
     * and only haszhuanche and a driver result from onActivityResult make them visible.
     */
    private void initView(View view){
        Log.e("gac","initView");
        context = getActivity();
        progreeedeptBar = (ProgressBar) view.findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar) view.findViewById(R.id.progreeeperson);
        progreeelocationBar = (ProgressBar) view.findViewById(R.id.progreeelocation);
        et_usecarreason = (EditText) view.findViewById(R.id.ed_reason);
        ll_user_car_reasonLayout = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);
        et_phone = (EditText)view.findViewById(R.id.txt_phone);
        tv_usecartime = (TextView)view.findViewById(R.id.txt_usecartime);
        tv_department = (TextView)view.findViewById(R.id.usepersondept);
        et_upcarAddr = (EditText)view.findViewById(R.id.up_location);
        btn_upcarAddr = (Button) view.findViewById(R.id.btn_common);
        // The date view is not part of this layout; selectUseCarTime shows it as a popup. The
        // use-time label is filled only by SelectTimeReceiver.
        dateSelectView = new DateSelectView(getActivity());
        tv_timeLevel = (TextView) view.findViewById(R.id.danwei_time_value);
        ll_findLocation = (LinearLayout) view.findViewById(R.id.dingweilocationicon);
        rl_selectCarType = (RelativeLayout) view.findViewById(R.id.selectcartype);
        rl_selectDriver = (RelativeLayout) view.findViewById(R.id.selectdriver);
        gv_carType = (NoScrollGridView) view.findViewById(R.id.carTypegridView);
        gv_driver = (NoScrollGridView) view.findViewById(R.id.drivergridView);
        rl_selectDriver.setVisibility(View.GONE);
        gv_driver.setVisibility(View.GONE);
        et_usecarpersonNum = (EditText) view.findViewById(R.id.txt_personnum);
        et_usecarHowlong = (EditText) view.findViewById(R.id.txt_usecarlong);
        actv_downcarAddr = (AutoCompleteTextView) view.findViewById(R.id.down_location);
        et_usecarBeizhu = (EditText) view.findViewById(R.id.ed_beizhu);
        tv_usecarPerson = (TextView) view.findViewById(R.id.useperson);
        btn_submit = (Button)view.findViewById(R.id.submit);
        pb_haszhuanche = (ProgressBar) view.findViewById(R.id.viewrefresh);
        // Prefills the phone with the stored value. Picking a person later overwrites it, and
        // submit reads whatever the field holds.
        et_phone.setText(str_phone);
        btn_downcarAddr = (Button) view.findViewById(R.id.btn_common_down);
        // This shared popup is used only for the person dropdown. The time-unit and department
        // dropdowns build their own local popups.
        mSpinerPopWindow = new SpinerPopWindow(getActivity());
    }

    private void initEvent(){
        tv_usecartime.setOnClickListener(this);
        btn_upcarAddr.setOnClickListener(this);
        ll_findLocation.setOnClickListener(this);
        rl_selectCarType.setOnClickListener(this);
        rl_selectDriver.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_downcarAddr.setOnClickListener(this);
    }

    /**
     * Loads stored preferences first, then lets fragment arguments replace them. For servermodel,
     * centerOrganid and law, an empty or missing argument falls back to the stored value, and law
     * defaults to "1". For example, arguments without "law" give null, TextUtils.isEmpty is true,
     * and str_law becomes the stored law or "1". The sn, organid and userid arguments have no
     * fallback, so a missing key leaves them null.
     */
    private void initData(){
        strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_chuzhou);
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(getActivity(),"user_info_car");

        str_phone = sharedPreferences.getString("phone","");

        str_userId = sharedPreferences.getString("id","");
        str_centerOrgainId = sharedPreferences.getString("centerOrganid","");
        str_organId = sharedPreferences.getString("organid","");
        str_servermodel = sharedPreferences.getString("servermodel","");
        str_law = sharedPreferences.getString("law","1");
        strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
        list_carTypeModels = new ArrayList<>();
        list_selectModels = new ArrayList<>();
        Bundle bundle = getArguments();
        if(null != bundle){
            str_sn = bundle.getString("sn");
            str_organId = bundle.getString("organid");
            str_userId = bundle.getString("userid");
            str_servermodel = bundle.getString("servermodel");
            str_centerOrgainId = bundle.getString("centerOrganid");
            str_law = bundle.getString("law");
            if(TextUtils.isEmpty(str_servermodel)){
                str_servermodel = sharedPreferences.getString("servermodel","");
            }
            if(TextUtils.isEmpty(str_centerOrgainId)){
                str_centerOrgainId = sharedPreferences.getString("centerOrganid","");
            }
            if(TextUtils.isEmpty(str_law)){
                str_law = sharedPreferences.getString("law","1");
            }
        }
        if("0".equals(str_law)){

        }else if("2".equals(str_law)){
        }

    }

    /**
     * Adds one inflated button per reason string to the reason layout. Each button is tagged with
     * its index as a string and gets its own instance of the same single-select listener.
     */
    private void initUseCarReasonView(){
        Log.e("gac","initUserCarReasonView");
        for(int i=0; i<strs_usecarreason.length; i++){
            View view = View.inflate(getActivity(),R.layout.car_easy_applycar_reason_button,null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(strs_usecarreason[i]);
            tv.setTag("" + i);
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }
    }

    /**
     * Keeps at most one reason button selected. The earlier button is enabled again, and the
     * clicked one is disabled so it can't be clicked twice. For example, clicking A then B leaves
     * A enabled and B disabled, with B's text in the reason field. The field is still an EditText,
     * so the user can edit the copied text.
     */
    private class UseCarReasonButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            // On the first click there is no earlier button to enable again. The clicked view is
            // stored and then disabled like any later one.
            if(tv_selected == null){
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
    SpinerPopWindow mSpinerPopWindow;

    /**
     * Fills the time-unit dropdown from the string array and preselects entry 0. That way
     * str_timeLevelSelect already has a value before the user opens the list, as long as the array
     * is not empty.
     */
    private void setDateTimeLevelSpinner(){
        final List<String> listType = new ArrayList<>();
        for(int i=0; i<strs_timeLevel.length; i++){
            listType.add(strs_timeLevel[i]);
        }
        SpinerAdapter mAdapter = new SpinerAdapter(getActivity(),listType);
        mAdapter.refreshData(listType, 0);
        tv_timeLevel.setText(strs_timeLevel[0]);
        str_timeLevelSelect = strs_timeLevel[0];
        // A local popup, declared final so the label's click listener can capture it. It is
        // separate from the field of the same name.
        final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);

        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if(pos >= 0 && pos <= listType.size()){
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    // The label shows the entry as written, but the stored value is lower-cased.
                    // That stored value is appended to the duration in both the dialog and the
                    // "days" parameter.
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
    /**
     * Shows the date picker at the bottom of the activity's R.id.root view. The chosen value comes
     * back only through the broadcast handled by SelectTimeReceiver.
     */
    private void selectUseCarTime(){
        dateSelectView.showAtLocation((View) getActivity().findViewById(R.id.root),Gravity.BOTTOM,0,0);
    }

    /**
     * Posts the center organisation id to HAS_ZHUANCHE_URL and keeps the raw result. "success"
     * shows the driver row, and any other non-null result hides it. A null result map leaves both
     * the row and str_haszhuanche unchanged.
     */
    private void haszhuanche(){
        Map<String,String> reqParmMap = new HashMap<>();
        reqParmMap.put("organid",str_centerOrgainId);

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),pb_haszhuanche);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if(resultMap != null){
                    str_haszhuanche = (String) resultMap.get("result");
                    if("success".equals(str_haszhuanche)){
                        rl_selectDriver.setVisibility(View.VISIBLE);
                    }else{
                        rl_selectDriver.setVisibility(View.GONE);
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL, reqParmMap);
    }

    /**
     * Requests the department list without parameters. On success the "model" JSON is parsed into
     * its "list" of SpinnerModel entries, and their department names fill a new local dropdown on
     * the department label. Picking an entry stores its name and id and loads that department's
     * people.
     */
    private void initDepartmentSpinner(){
        HttpPostAsyncTask task = new HttpPostAsyncTask(context,progreeedeptBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // The response arrives asynchronously. If the fragment is no longer attached,
                // getActivity and getString can't be used, so the whole result is dropped.
                if(isAdded()){
                    if(!resultMap.get("result").equals("success")){
                        ActivityUtils.toast(ApplyCityChuzhouCarFragment.this.getActivity(), resultMap.get("message").toString());
                    }else{
                        Log.e("gac","gacgacresultMap:"+resultMap);
                        String reqResultStr = resultMap.get("model").toString();
                        // The "model" value is a JSON object string, and only its "list" member is
                        // converted into the typed list.
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>(){};
                        final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr,typeToken);

                        if(taskPOJOList == null || taskPOJOList.size() == 0){
                            ActivityUtils.toast(getActivity(),getString(R.string.nodept));
                        }else {
                            final List<String> mListType = new ArrayList<>();
                            for(int i=0; i<taskPOJOList.size(); i++){
                                mListType.add(taskPOJOList.get(i).getDeptname());
                            }
                            SpinerAdapter mAdapter = new SpinerAdapter(getActivity(),mListType);
                            mAdapter.refreshData(mListType, 0);
                            // Resets the selection when a fresh list arrives. The empty name keeps
                            // submit blocked on the department check until the user picks an
                            // entry, even though "-1" is not empty.
                            str_selectDepartmentId = "-1" ;
                            str_selectDepartment = "";
                            final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
                            mSpinerPopWindow.setAdatper(mAdapter);
                            mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                @Override
                                public void onItemClick(int pos) {
                                    if(pos >= 0 && pos <= mListType.size()){
                                        String value = mListType.get(pos);
                                        tv_department.setText(value.toString());
                                        str_selectDepartment = "" + taskPOJOList.get(pos).getDeptname();
                                        str_selectDepartmentId = taskPOJOList.get(pos).getId();
                                        // Each department pick starts a new person request, which
                                        // clears any person chosen for the previous department.
                                        initUseCarPersonByDepartId(str_selectDepartmentId);
                                    }
                                }
                            });

                            // The click listener is installed only after a non-empty list arrives,
                            // so before that, tapping the department label does nothing.
                            tv_department.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mSpinerPopWindow.setWidth(tv_department.getWidth());
                                    mSpinerPopWindow.showAsDropDown(tv_department);
                                }
                            });
                        }
                    }
                }
            }
        });
        task.execute(Constant.GET_USER_DEPT_LIST_URL,null);
    }

    /**
     * Toggles the shared address popup: if it is showing, it is closed. Otherwise it opens at the
     * bottom of R.id.main and either reuses the cached list or fetches it. The caller sets
     * isDownAddr first, and that decides which field an item click fills.
     */
    private void commonUpCarAddr(){
        if(popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()){
            popupWindow_upcarAddr.dismiss();
        }else {
            popupWindow_upcarAddr.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
            if(list_upcarAddr != null && list_upcarAddr.size() > 0){
                CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(),list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);
            }else{
                excuteCommonUpCarAddr();
            }
        }

    }
    /**
     * Loads common addresses, showing the popup's own loading view as the progress indicator. An
     * empty result closes the popup and shows a toast. A non-empty result is cached in
     * list_upcarAddr, so later openings skip this request.
     */
    private void excuteCommonUpCarAddr(){
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if(isAdded()){
                    if(!resultMap.get("result").equals("success")){
                        ActivityUtils.toast(ApplyCityChuzhouCarFragment.this.getActivity(), resultMap.get("message").toString());
                    }else{
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>(){};
                        List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr,typeToken);
                        System.out.println("taskPOJOList: " +(taskPOJOList == null ? 0 : taskPOJOList.size()));
                        if(taskPOJOList == null || taskPOJOList.size() == 0){
                            dismissCommonUpCarAddrPopWindow();
                            showCustomToast(getString(R.string.nouplocation));
                        }else {
                            // The item click handler reads list_upcarAddr by position, so the
                            // cache must be replaced before the adapter that shows the same list
                            // is set.
                            list_upcarAddr = taskPOJOList;
                            CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(),list_upcarAddr);
                            lv_upcarAddr.setAdapter(adapter);
                        }
                    }
                }
            }
        });

        commAsyncTask.execute(Constant.COMMON_LOCATION_URL, null);
    }

    /**
     * Builds the address popup once, full width and wrapping its content height. Setting a
     * background drawable together with outside-touchable and focusable lets a tap outside the
     * popup, or the back key, close it.
     */
    private void initUpCarAddrPopupWindow(){
        view_upcarAddr = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation,null);
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr,ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT,false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        popupWindow_upcarAddr.setOutsideTouchable(true);
        popupWindow_upcarAddr.setFocusable(true);
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);
        rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);
        rl_upcarAddr.setOnClickListener(this);
        // This listener replaces the one set on the line above, so a tap on the popup's outer
        // layout only closes the popup.
        rl_upcarAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()){
                    popupWindow_upcarAddr.dismiss();
                }
            }
        });
        lv_upcarAddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int which, long arg3) {
                // Reads the entry by position from the cached list that was given to the adapter.
                // The address is then copied into the drop-off or pickup field, and the popup is
                // closed.
                UpLocationModel modle = list_upcarAddr.get(which);
                if(modle != null){
                    if(isDownAddr){
                        actv_downcarAddr.setText(modle.getAddress());
                        popupWindow_upcarAddr.dismiss();
                    }else{
                        et_upcarAddr.setText(modle.getAddress());
                        popupWindow_upcarAddr.dismiss();
                    }

                }
            }
        });
    }
    /**
     * Closes the address popup only when it exists and is showing, so it can be called from a
     * response that arrives after the user has already closed it.
     */
    private void dismissCommonUpCarAddrPopWindow(){
        if(popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()){
            popupWindow_upcarAddr.dismiss();
        }

    }
    /**
     * An empty id or the "-1" placeholder shows the no-person toast and sends no request.
     * Otherwise the department id is posted as "deptid". On success the real names fill the shared
     * person popup. Picking a name stores the person's name, id and phone and writes the phone
     * into the phone field.
     */
    private void initUseCarPersonByDepartId(String id){
        if(TextUtils.isEmpty(id) || "-1".equals(id)){
            ActivityUtils.toast(getActivity(),getString(R.string.noperson));
        }else {
            Map<String,String> reqParmMap = new HashMap<>();
            reqParmMap.put("deptid",""+id);
            HttpPostAsyncTask task = new HttpPostAsyncTask(context,progreeepersonBar);
            task.setShowDialog(1);
            task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                @Override
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    Log.e("gac","Use car person info resultMap:"+resultMap);
                    if(isAdded()){
                        // The shared popup gets an empty adapter and the person label, id and name
                        // are cleared before the result is parsed. A failed or empty response
                        // therefore keeps no person left over from the previous department.
                        final List<String> mListType = new ArrayList<>();
                        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(),mListType);
                        mSpinerPopWindow.setAdatper(mAdapter);
                        tv_usecarPerson.setText("");
                        str_useCarPersionId = "-1" ;
                        str_usecarPersonName = "";
                        if(!resultMap.get("result").equals("success")){
                            ActivityUtils.toast(ApplyCityChuzhouCarFragment.this.getActivity(), resultMap.get("message").toString());
                        }else{
                            String reqResultStr = resultMap.get("model").toString();
                            String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                            TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>(){};
                            final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr,typeToken);
                            System.out.println("taskPOJOList: " +(taskPOJOList == null ? 0 : taskPOJOList.size()));
                            if(taskPOJOList == null || taskPOJOList.size() == 0){
                                ActivityUtils.toast(getActivity(),getString(R.string.noperson));
                            }else {
                                for(int i=0; i<taskPOJOList.size(); i++){
                                    mListType.add(taskPOJOList.get(i).getRealname());
                                }
                                mAdapter.refreshData(mListType, 0);
                                str_useCarPersionId = "-1" ;
                                str_usecarPersonName = "";
                                // Only the variable is cleared; the phone field keeps its text.
                                // submit reads the phone from the field again, so the old phone
                                // stays until a person is picked or the field is edited.
                                str_phone = "";
                                tv_usecarPerson.setText("");
                                tv_usecarPerson.setHint(R.string.selectusecarperson);
                                mSpinerPopWindow.setAdatper(mAdapter);
                                // The listener is set on the shared field popup. Each successful
                                // load replaces both the adapter and this listener, so positions
                                // always refer to the newest person list.
                                mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                    @Override
                                    public void onItemClick(int pos) {
                                        if(pos >= 0 && pos <= mListType.size()){
                                            String value = mListType.get(pos);
                                            tv_usecarPerson.setText(value.toString());
                                            str_usecarPersonName = "" + taskPOJOList.get(pos).getRealname();
                                            str_useCarPersionId = taskPOJOList.get(pos).getId();
                                            str_phone = taskPOJOList.get(pos).getPhone();
                                            et_phone.setText(str_phone);
                                        }
                                    }
                                });

                                // The person label gets its click listener only here. Until one
                                // department's people have loaded, tapping it opens nothing.
                                tv_usecarPerson.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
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
        }

    }
    /**
     * Creates a new location helper on each tap, then runs the lookup on a background task. The
     * task asks the helper for a city every 500 ms until it gets one, or until the fragment is no
     * longer attached, in which case it returns the "error" marker. A city goes into the pickup
     * field, and "error" shows a failure toast.
     */
    private void findLocatoin(){
        bdLoacationsingle = new BDLoacationsingle(getActivity().getApplicationContext());
        new AsyncTask<String,String,String>(){
            @Override
            protected String doInBackground(String... params) {
                // Polls, pausing between calls, until the location service reports a city or the
                // fragment leaves its activity
                String location = null;
                while (location == null){
                    location = bdLoacationsingle.getCity();
                    if (location == null) {
                        if (!isAdded()) {
                            location = "error";
                        } else {
                            // Pauses between polls so the background thread does not spin while
                            // the location service has no city yet.
                            SystemClock.sleep(500);
                        }
                    }
                }
                // The background thread writes this field, but submit overwrites str_location from
                // the pickup field, so only the field's text is sent.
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
                // The progress bar is hidden first, but when the fragment has left its activity,
                // no other view or resource is touched.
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
     * Records visibility in flag. A date broadcast received while this page is not visible is then
     * stored but not shown in its label.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("lyyo","isVisibleToUser： "+isVisibleToUser);
        if (isVisibleToUser) {
            flag = true;
        }
        else {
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

    /**
     * Removes the date receiver that onCreateView registered on the activity. It must run while
     * getActivity still returns that same activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Opens the driver picker with request code 1. carids is filled only when zflag is "0" and
     * exactly one car is selected whose iszhuanche is "1". For example, one such car with id 12
     * sends "12", while two cars or zflag "1" send "". The earlier selectIds are passed along, and
     * they are null before the first result.
     */
    private void selectDriver() {
        String carids = "";
        if(!TextUtils.isEmpty(zflag) && "0".equals(zflag)){
            if (list_selectModels != null && list_selectModels.size() == 1) {
                String iszhuanche = list_selectModels.get(0).getIszhuanche();
                if(!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)){
                    carids = list_selectModels.get(0).getId();
                }
            }
        }
        Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
        bundle.putString("userid", str_userId);
        bundle.putString("carids",carids);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens car selection with request code 0. With a center organisation id it opens the pager
     * activity, passing both organisation ids and the has-zhuanche result; otherwise it opens the
     * self-select activity. Both receive the current selections and type lists, so earlier choices
     * can be shown again. carsignid is always sent as an empty string.
     */
    private void selectCarType(){
        if(!TextUtils.isEmpty(str_centerOrgainId)){
            Intent selectCarTypeIntent = new Intent(getActivity(),MySelectCarTypePagerActivity.class);
            selectCarTypeIntent.putExtra("carSelect",1);
            selectCarTypeIntent.putExtra("orgId",str_organId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) list_selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
            bundle.putString("userid", str_userId);
            bundle.putString("organid",str_centerOrgainId);
            bundle.putString("haszhuanche",str_haszhuanche);
            String applycartypenameid = "";
            bundle.putString("carsignid",applycartypenameid);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent,0);
        }else{
            Intent selectCarTypeIntent = new Intent(getActivity(),MySelectCarSelfActivity.class);
            selectCarTypeIntent.putExtra("carSelect",0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) list_selectModels);
            bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
            bundle .putString("userid", str_userId);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent,0);
        }

    }
    /**
     * The result code is not checked; any result with a non-null intent is applied. Code 1
     * replaces the driver list and ids and shows the driver grid. Code 0 replaces zflag and both
     * car lists, then rebuilds the car grid. The adapter's third argument is false only when a
     * center organisation id exists and zflag is "1".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 ){
            if(data != null){
                // The old list object is cleared and then replaced by the one from the intent, so
                // nothing from an earlier selection is kept.
                list_selectedDriver.clear();
                list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
                list_selectIds = data.getStringArrayListExtra("selectIds");
                DriverShowAdapter showAdapter = new DriverShowAdapter(getActivity(),list_selectedDriver);

                gv_driver.setAdapter(showAdapter);
                gv_driver.setVisibility(View.VISIBLE);
            }
        }else if(requestCode == 0){
            if(data != null){
                Bundle bundle = data.getExtras();
                if(bundle != null){
                    zflag = bundle.getString("flag");
                    // These are unchecked casts of the serialized lists that the car selection
                    // activity returned under the same keys.
                    list_selectModels  = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                    list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                    if(!TextUtils.isEmpty(str_centerOrgainId)){
                        if(!TextUtils.isEmpty(zflag) && "1".equals(zflag)){
                            CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(),list_selectModels,false);
                            gv_carType.setAdapter(adater);
                        }else{
                            CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(),list_selectModels,true);
                            gv_carType.setAdapter(adater);
                        }
                    }else{
                        CarTypeSelectAdapter adater = new CarTypeSelectAdapter(getActivity(),list_selectModels,true);
                        gv_carType.setAdapter(adater);
                    }
                }
            }
        }
    }

    /**
     * The pickup and drop-off buttons open the same popup. Each one sets isDownAddr first, so a
     * later item click fills the right field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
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
                isDownAddr =true;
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
        }
    }

    /**
     * Stores every date from the date-select action, but copies it into the use-time label only
     * while flag says this page is visible. submit reads the label, not str_timeSelected, so a
     * date received while hidden is not used.
     */
    private class SelectTimeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")){
                str_timeSelected = intent.getStringExtra("date");
                Log.e("gac","str_timeSelected:"+str_timeSelected);
                Log.e("gac","flag:"+flag);
                if(flag){
                    tv_usecartime.setText(str_timeSelected);
                }


            }
        }
    }

    /**
     * Registers the date receiver on the hosting activity, first unregistering any earlier
     * instance so the same fragment never holds two receivers.
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        if (timeReceiver != null) {
            unregisterReceiver();
        }
        timeReceiver = new SelectTimeReceiver();
        getActivity().registerReceiver(timeReceiver,filter);
    }
    private void unregisterReceiver(){
        getActivity().unregisterReceiver(timeReceiver);
    }

    /**
     * Reads every field and builds the car string in the format that matches the car branch. It
     * then checks department, person, phone, time, duration, pickup, reason and cars, in that
     * order. The first empty value shows its toast and stops. For example, with a department but
     * no person picked, only the person toast appears. Passenger count, drop-off place and remarks
     * may be empty.
     */
    private void submit(){
        str_phone = et_phone.getText().toString().trim();
        str_timeSelected = tv_usecartime.getText().toString().trim();
        String renshu = et_usecarpersonNum.getText().toString().trim();
        String shichang = et_usecarHowlong.getText().toString().trim();
        str_location = et_upcarAddr.getText().toString().trim();
        String downlocation = actv_downcarAddr.getText().toString().trim();
        String reason = et_usecarreason.getText().toString().trim();
        String beizhu = et_usecarBeizhu.getText().toString().trim();
        // Driver ids are joined with "|" and are optional; an empty list gives "".
        String driverstr = listToString(list_selectedDriver);
        String cartypestr = "";
        // The car string format follows the same branch as selectCarType: "id|count" pairs when a
        // center organisation id exists, and plain "|"-joined ids otherwise.
        if(!TextUtils.isEmpty(str_centerOrgainId)) {
            cartypestr = carTypeListToString2(list_selectModels);
        }else{
            cartypestr = carTypeListToString(list_selectModels);
        }
        iszhuanche(list_selectModels);
        if(TextUtils.isEmpty(str_selectDepartmentId) || TextUtils.isEmpty(str_selectDepartment)){
            showCustomToast(getString(R.string.deptnotnull));
        }else if(TextUtils.isEmpty(str_usecarPersonName) || TextUtils.isEmpty(str_useCarPersionId)){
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
        }else if (TextUtils.isEmpty(cartypestr)){
            showCustomToast(getString(R.string.carnull));
        } else{
            submitDialog(str_selectDepartmentId,str_selectDepartment,str_useCarPersionId,str_usecarPersonName,str_phone,str_timeSelected,renshu,shichang,str_timeLevelSelect,str_location,downlocation,reason,beizhu,cartypestr,driverstr);
        }
    }
    /**
     * Shows a summary dialog of the values that passed validation and keeps them final for the
     * confirm handler. The tab index stored under "mCurrentTab" in the "currentposition"
     * preferences is sent as "index". Confirm closes the dialog and posts the application. On
     * "success" it shows the server message and finishes ApplyCarMainActivity if an instance
     * exists. On "fail" it shows a generic toast, and any other result shows nothing.
     */
    private void submitDialog(final String deptidSelect, final String deptnameSelect, final String personidSelect, final String personnameSelect, final String phoneinputSelect, final String usecarDateSelect, final String renshu, final String shichang, final String dateDanweiSelect, final String uplocationInput, final String downlocation, final String reason, final String beizhu, final String cartypestr, final String driverstr){
        SharedPreferences currentsp = getActivity().getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        final String mCurrentTab = currentsp.getString("mCurrentTab","");
        Log.e("lyyo","mCurrentTab: "+mCurrentTab);
        View carSelectView = View.inflate(getActivity(),R.layout.car_easy_driver_applycar_dialog_show,null);
        final Dialog carDialog = ActivityUtils.showDialogByView(getActivity(),carSelectView,getString(R.string.orderdetails),1.0f,0.5f);
        LinearLayout showprovince_dialog = (LinearLayout) carSelectView.findViewById(R.id.showprovice);
        // The province block of this shared dialog layout is always hidden on this form.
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

        RelativeLayout rl_selectDriverDialog = (RelativeLayout) carSelectView.findViewById(R.id.selectdriver_dialog);
        rl_selectDriverDialog.setVisibility(View.GONE);
        userselectdriver_dialog.setVisibility(View.GONE);

        Button submit_dialog = (Button) carSelectView.findViewById(R.id.submit_dialog);
        Button cancel_button = (Button) carSelectView.findViewById(R.id.cancel_button);

        // The driver lines follow the same has-zhuanche rule as the form's driver row.
        if("success".equals(str_haszhuanche)){
            rl_selectDriverDialog.setVisibility(View.VISIBLE);
            userselectdriver_dialog.setVisibility(View.VISIBLE);
        }else{
            rl_selectDriverDialog.setVisibility(View.GONE);
            userselectdriver_dialog.setVisibility(View.GONE);
        }

        userdepte_dialog.setText(deptnameSelect);
        userperson_dialog.setText(personnameSelect);
        userpersonphone_dialog.setText(phoneinputSelect);
        usercartime_dialog.setText(usecarDateSelect);
        userpersonnum_dialog.setText(renshu);
        // Duration and unit are concatenated without a separator: "3" with the stored unit text
        // gives "3" followed by that text.
        usercarlong_dialog.setText(shichang + dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);
        String cartypenamestr = "";
        // With a center organisation id and zflag "1", cars show as "type:count" joined by commas,
        // for example "Sedan:2,Van:1". Otherwise they show as car numbers joined by commas, with
        // no comma after the last one.
        if(!TextUtils.isEmpty(str_centerOrgainId)){
            if("1".equals(zflag)){
                if(list_selectModels != null){
                    for (int i = 0;i<list_selectModels.size();i++){
                        if(i == list_selectModels.size() - 1){
                            cartypenamestr += list_selectModels.get(i).getTypename() + ":" + list_selectModels.get(i).getSelectedCount();
                        }else{
                            cartypenamestr += list_selectModels.get(i).getTypename() + ":" + list_selectModels.get(i).getSelectedCount() + ",";
                        }

                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            }else{
                if(list_selectModels != null){
                    for (int i = 0;i<list_selectModels.size();i++){
                        if(i == list_selectModels.size() - 1){
                            cartypenamestr += list_selectModels.get(i).getCarno();
                        }else{
                            cartypenamestr += list_selectModels.get(i).getCarno() + ",";
                        }

                    }
                }
                userselectcar_dialog.setText(cartypenamestr);
            }
        }else{
            if(list_selectModels != null){
                for (int i = 0;i<list_selectModels.size();i++){
                    if(i == list_selectModels.size() - 1){
                        cartypenamestr += list_selectModels.get(i).getCarno();
                    }else{
                        cartypenamestr += list_selectModels.get(i).getCarno() + ",";
                    }

                }
            }
            userselectcar_dialog.setText(cartypenamestr);
        }

        userselectcar_dialog.setText(cartypenamestr);
        String drivernamestr = "";
        // Driver names are joined with commas in list order. A null or empty list leaves the line
        // blank.
        if(list_selectedDriver != null){
            for(int i=0;i<list_selectedDriver.size();i++){
                if(i == list_selectedDriver.size() - 1){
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
              carDialog.dismiss();
                Map<String,String> reqParmMap = new HashMap<>();
                reqParmMap.put("sn",str_sn);
                // "days" uses the same duration-plus-unit text that the dialog showed.
                reqParmMap.put("days",shichang + dateDanweiSelect);
                reqParmMap.put("organid", str_centerOrgainId);
                reqParmMap.put("renshu", renshu);
                reqParmMap.put("startusetime", usecarDateSelect);
                reqParmMap.put("upplace", uplocationInput);
                reqParmMap.put("downplace", downlocation);
                reqParmMap.put("reason",reason);
                reqParmMap.put("selectcartype",cartypestr);
                reqParmMap.put("selectdriver",driverstr);
                reqParmMap.put("usepersonphone",phoneinputSelect);
                reqParmMap.put("useperson",personnameSelect);
                reqParmMap.put("flag",zflag);
                reqParmMap.put("user",personidSelect);
                reqParmMap.put("beizu",beizhu);
                reqParmMap.put("index",mCurrentTab);
                // No progress view is passed for the submit request, and setShowDialog gets 0 here
                // instead of the 1 used by the loading requests.
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        if(resultMap != null){
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if("success".equals(result)){
                                Toast.makeText(ApplyCityChuzhouCarFragment.this.getActivity(), message,Toast.LENGTH_SHORT).show();
                                if(ApplyCarMainActivity.instance!= null){
                                    ApplyCarMainActivity.instance.finish();
                                }
                            }else if("fail".equals(result)){
                                ActivityUtils.toast(getActivity(),getString(R.string.submitfailed));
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
     * Joins driver ids with "|" and no trailing separator: ids a, b and c give "a|b|c". A null or
     * empty list gives "".
     */
    private String listToString(List<DriverModel> selectIds){
        String str = "";
        if(selectIds != null && selectIds.size() != 0){
            for(int i = 0; i < selectIds.size(); i++){
                if( i == selectIds.size() - 1){
                    str += selectIds.get(i).getId();
                }else{
                    str += selectIds.get(i).getId() + "|";
                }
            }
        }
        return str;
    }
    /**
     * Encodes each car type as "id|count", with pairs separated by commas. For example, id 5 with
     * count 2 and id 7 with count 1 give "5|2,7|1". A null or empty list gives "", which fails the
     * car check in submit.
     */
    private String carTypeListToString2(List<CarTypeModel> models){
        String str = "";
        if(models != null && models.size() != 0){
            for (int i = 0;i < models.size(); i++){
                if (i == models.size() - 1){
                    str += models.get(i).getId() + "|" + models.get(i).getSelectedCount();
                }else {
                    str += models.get(i).getId() + "|" + models.get(i).getSelectedCount() + ",";
                }
            }
        }
        return str;
    }

    /**
     * Joins the selected car ids with "|": ids 5 and 7 give "5|7". A null or empty list gives "".
     */
    private String carTypeListToString(List<CarTypeModel> models){
        String str = "";
        if(models != null && models.size() != 0){
            for (int i = 0;i < models.size(); i++){
                if (i == models.size() - 1){
                    str += models.get(i).getId();
                }else {
                    str += models.get(i).getId() + "|";
                }
            }
        }
        return str;
    }
    /**
     * Returns true as soon as one model's iszhuanche is "1", and false for a null or empty list.
     * The local flag here is separate from the visibility field with the same name.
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
