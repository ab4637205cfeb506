/*
 * Collects and submits a vehicle-use application from a fragment form. onCreateView finds the
 * views, loads the stored phone and user id, registers a date broadcast receiver and requests the
 * department list. Picking a department requests that department's people, and picking a person
 * fills the phone field. Car types and drivers are picked in separate activities whose results
 * come back through onActivityResult into shared lists, while addresses come from a shared
 * common-address popup or from a city lookup. submit rereads every field, checks them in a fixed
 * order, and only then opens a confirmation dialog whose confirm button posts the request.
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
 * 申请宣城公车用车
 */
public class ApplyCarXuanZhiFaFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the car-type picker. The driver picker uses the literal 1, and
     * onActivityResult tells the two results apart only by these values.
     */
    private static final int REQUEST_CAR_TYPE = 0;

    private EditText et_usecarreason;
    private LinearLayout ll_user_car_reasonLayout;
    private EditText et_phone;
    private EditText et_upcarAddr;
    private TextView tv_usecartime;
    private Button btn_upcarAddr;
    private Button btn_submit;
    private Button btn_downcarAddr;
    private ListView lv_upcarAddr;
    private EditText et_usecarpersonNum;
    private EditText et_usecarHowlong;//用车时长
    private AutoCompleteTextView actv_downcarAddr;
    private EditText et_usecarBeizhu;
    private TextView tv_timeLevel;
    private TextView tv_usecarPerson;
    private TextView tv_department;
    private ProgressBar progreeedeptBar;
    private ProgressBar progreeepersonBar;
    private ProgressBar progreeelocationBar;


    /**
     * Selection state that submit reads. Department and person ids are reset to "-1" with empty
     * names whenever a new list arrives, so submit's emptiness checks on the names block
     * submission until an item is actually picked from the dropdown.
     */
    private String str_userId;
    private String str_timeSelected;
    private String str_timeLevelSelect;
    private String str_selectDepartmentId;
    private String str_selectDepartment;
    private String str_usecarPersonName;
    private String str_useCarPersionId;
    private String str_phone;
    /**
     * Written both by the location lookup's background thread and by submit, which overwrites it
     * with the current pick-up field text before validating, so the typed text is what gets sent.
     */
    private String str_location;




    private PopupWindow popupWindow_upcarAddr;
    private View view_upcarAddr;
    private LinearLayout ll_upcarAddrLoading;
    private RelativeLayout rl_upcarAddr;
    private LinearLayout ll_findLocation;
    private String[] strs_usecarreason;
    private String[] strs_timeLevel;
    private DateSelectView dateSelectView;
    /**
     * Kept so registerReceiver can unregister an earlier instance and onDestroy can unregister
     * this one from the activity.
     */
    private SelectTimeReceiver timeReceiver;
    /**
     * Mirrors setUserVisibleHint. The date receiver writes the time text only while this is true.
     */
    private boolean flag=false;
    private RelativeLayout rl_selectCarType;
    private RelativeLayout rl_selectDriver;

    private NoScrollGridView gv_carType;
    private NoScrollGridView gv_driver;

    /**
     * Both car lists go to the car-type picker as Serializable extras and are replaced wholesale
     * by its result. The selected list is what submit turns into the selectcar value and what
     * selectDriver inspects for a single special car.
     */
    private List<CarTypeModel> list_carTypeModels;
    private List<CarTypeModel> list_selectModels;
    /**
     * Replaced by the driver picker's result. submit joins its ids for the request, and
     * submitDialog joins its names for display.
     */
    private List<DriverModel> list_selectedDriver=new ArrayList<>();
    /**
     * Null until the first driver pick returns, and then handed back to the driver picker on every
     * later visit.
     */
    private List<String> list_selectIds;

    private Context context;
    /**
     * Cache of common addresses. Once it is non-empty, commonUpCarAddr shows it without another
     * request.
     */
    private List<UpLocationModel> list_upcarAddr=new ArrayList<>();
    private BDLoacationsingle bdLoacationsingle;
    /**
     * Set by the two address buttons just before the popup opens. It decides whether a tapped
     * address fills the drop-off field or the pick-up field.
     */
    private boolean isDownAddr=false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("gac","onCreateView");
        View fragmentView=inflater.inflate(R.layout.car_easy_apply_to_xuanchengzhifa,container,false);
        // initView must run first: initData writes the stored phone into et_phone, initEvent
        // attaches listeners to the found views, and the address popup must exist before an
        // address button can open it.
        initView(fragmentView);
        initData();
        initEvent();
        registerReceiver();
        // The department request starts right away. Its callback is what attaches the department
        // field's click listener, so the field does nothing until the list arrives.
        initDepartmentSpinner();
        initUseCarReasonView();
        initUpCarAddrPopupWindow();
        setDateTimeLevelSpinner();
        return fragmentView;
    }

    private void initView(View view) {
        Log.e("gac","initView");
        // Cached activity context, handed to the department and person request tasks.
        context = getActivity();
        progreeedeptBar = (ProgressBar) view.findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar) view.findViewById(R.id.progreeeperson);
        progreeelocationBar = (ProgressBar) view.findViewById(R.id.progreeelocation);
        et_usecarreason=(EditText)view.findViewById(R.id.ed_reason);
        ll_user_car_reasonLayout=(LinearLayout)view.findViewById(R.id.ll_user_car_reason);
        et_phone=(EditText)view.findViewById(R.id.txt_phone);
        tv_usecartime=(TextView)view.findViewById(R.id.txt_usecartime);
        tv_department=(TextView)view.findViewById(R.id.usepersondept);
        et_upcarAddr=(EditText)view.findViewById(R.id.up_location);
        btn_upcarAddr=(Button)view.findViewById(R.id.btn_common);
        dateSelectView = new DateSelectView(getActivity());
        dateSelectView.delayMinutes = 0;

        tv_timeLevel=(TextView)view.findViewById(R.id.danwei_time_value);
        ll_findLocation=(LinearLayout)view.findViewById(R.id.dingweilocationicon);
        rl_selectCarType=(RelativeLayout)view.findViewById(R.id.selectcartype);
        rl_selectDriver=(RelativeLayout)view.findViewById(R.id.selectdriver);
        gv_carType=(NoScrollGridView)view.findViewById(R.id.carTypegridView);
        gv_driver=(NoScrollGridView)view.findViewById(R.id.drivergridView);
        et_usecarpersonNum =(EditText)view.findViewById(R.id.txt_personnum);
        et_usecarHowlong =(EditText)view.findViewById(R.id.txt_usecarlong);
        actv_downcarAddr=(AutoCompleteTextView)view.findViewById(R.id.down_location);
        et_usecarBeizhu=(EditText) view.findViewById(R.id.ed_beizhu);

        tv_usecarPerson=(TextView)view.findViewById(R.id.useperson);
        btn_submit=(Button)view.findViewById(R.id.submit);
        btn_downcarAddr=(Button)view.findViewById(R.id.btn_common_down);


        // This field popup is used only by the person dropdown. The time-unit and department
        // dropdowns each build their own local popup, so the three lists never overwrite each
        // other's adapters.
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
        // Loaded before initUseCarReasonView, which builds one tag per entry of this array.
        strs_usecarreason=getResources().getStringArray(R.array.user_car_reasons_provence);
        // Stored user data: the phone prefills the phone field, and the id is sent as "userid" to
        // both the car-type and driver pickers.
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(getActivity(),"user_info_car");
        str_phone = sharedPreferences.getString("phone","");//手机
        str_userId = sharedPreferences.getString("id","");
        et_phone.setText(str_phone);
        strs_timeLevel=getResources().getStringArray(R.array.datedanwei);
        list_carTypeModels=new ArrayList<CarTypeModel>();
        list_selectModels=new ArrayList<CarTypeModel>();
    }

    /**
     * 初始化派车原因标签
     */
    private void initUseCarReasonView() {
        Log.e("gac","initUserCarReasonView");
        // Each reason gets its own inflated tag with a new listener. The selection state lives in
        // the outer tv_selected field, so only one tag is shown as chosen at a time.
        for (int i=0;i<strs_usecarreason.length;i++){
            View view=View.inflate(getActivity(),R.layout.car_easy_applycar_reason_button,null);
            TextView tv=(TextView)view.findViewById(R.id.tv);
            tv.setText(strs_usecarreason[i]);
            tv.setTag(""+i);
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }
    }

    SpinerPopWindow mSpinerPopWindow;
    /**
     * Fills the time-unit dropdown from the datedanwei array and preselects its first entry, so a
     * unit is always set even if the user never opens the dropdown.
     */
    private void setDateTimeLevelSpinner(){
        final List<String> listType = new ArrayList<String>();
        for (int i =0;i<strs_timeLevel.length;i++){
            listType.add(strs_timeLevel[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(),listType);
        mAdapter.refreshData(listType,0);
        tv_timeLevel.setText(strs_timeLevel[0]);
        // The default is stored as written, while later picks are stored lower-cased. submit
        // appends this value to the duration, so a duration of "2" becomes "2" followed by the
        // unit text in the days parameter.
        str_timeLevelSelect=strs_timeLevel[0];
        // This local popup shadows the field of the same name, which keeps this dropdown
        // independent of the person dropdown.
        SpinerPopWindow mSpinerPopWindow= new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener(){
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= listType.size()){
                    String value = listType.get(pos);
                    tv_timeLevel.setText(value.toString());
                    str_timeLevelSelect = value.toLowerCase();
                }
            }
        });
        // Copied into a final local so the anonymous click listener can capture it.
        SpinerPopWindow finalMSpinerPopWindow = mSpinerPopWindow;
        tv_timeLevel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The width is matched to the anchor at each opening, so the dropdown lines up
                // with the field after layout.
                finalMSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                finalMSpinerPopWindow.showAsDropDown(tv_timeLevel);
            }
        });
    }

    /**
     * 选择用车时间
     */
    private void selectUseCarTime(){
        // Shown at the bottom of the activity's root view. The picked time comes back as a
        // broadcast handled by SelectTimeReceiver, not as a return value.
        dateSelectView.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0);

    }

    /**
     * 初始化部门信息
     */
    private void initDepartmentSpinner() {
        // The department progress bar is handed to the task, and the response is handled in the
        // completion listener below.
        HttpPostAsyncTask mTask = new HttpPostAsyncTask(context, progreeedeptBar);
        mTask.setShowDialog(1);
        mTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // Skips the whole response once the fragment is detached, because getActivity and
                // getString need an attached fragment.
                if (isAdded()) {
                    // The "result" entry is cast to String and compared to "success". Any other
                    // value shows the server's "message" as a toast.
                    if (!((String) resultMap.get("result")).equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    } else {
                        Log.e("gac", "gacgacresultMap:" + resultMap);
                        // The "model" entry holds JSON whose "list" entry is converted into
                        // SpinnerModel objects through the TypeToken.
                        String reqResultStr = resultMap.get("model").toString();
                        Map<String, Object> map = StringUtils.transJsonToMap(reqResultStr);
                        String listStr = map.get("list").toString();
                        TypeToken<List<SpinnerModel>> token = new TypeToken<List<SpinnerModel>>() {
                        };
                        final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, token);

                        // With a null or empty list only a toast is shown and the department field
                        // gets no click listener, so no department can be picked and submit stays
                        // blocked at its first check.
                        if (taskPOJOList == null || taskPOJOList.size() == 0) {
                            ActivityUtils.toast(getActivity(), getString(R.string.nodept));

                        } else {
                            final List<String> mListType = new ArrayList<String>();
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                mListType.add(taskPOJOList.get(i).getDeptname());
                            }
                            SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                            mAdapter.refreshData(mListType, 0);
                            // Resets the department selection for the new list. The empty name
                            // makes submit refuse to continue until a department is picked.
                            str_selectDepartmentId = "-1";
                            str_selectDepartment = "";
                            SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
                            mSpinerPopWindow.setAdatper(mAdapter);
                            mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                @Override
                                public void onItemClick(int pos) {
                                    // The position indexes both lists alike, because mListType was
                                    // built from taskPOJOList in the same order.
                                    if (pos >= 0 && pos <= mListType.size()) {
                                        String value = mListType.get(pos);
                                        tv_department.setText(value.toString());
                                        str_selectDepartment = "" + taskPOJOList.get(pos).getDeptname();
                                        str_selectDepartmentId = taskPOJOList.get(pos).getId();
                                        // Picking a department immediately loads that department's
                                        // people, which in turn resets the chosen person.
                                        initUseCarPersonByDepartId(str_selectDepartmentId);
                                    }
                                }
                            });

                            // The listener is attached only after a non-empty list has arrived.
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
        mTask.execute(Constant.GET_USER_DEPT_LIST_URL, null);
    }

    /**
     * 经常使用地址列表
     */
    private void commonUpCarAddr(){
        // A second press while the popup is open just closes it.
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()){
            popupWindow_upcarAddr.dismiss();
        }else{
            popupWindow_upcarAddr.showAtLocation((View) getActivity().findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // A cached list is shown at once. Otherwise the popup opens on its loading view and
            // the addresses are fetched.
            if (list_upcarAddr!=null && list_upcarAddr.size()>0){
                CommonAddressAdapter adapter=new CommonAddressAdapter(getActivity(),list_upcarAddr);
                lv_upcarAddr.setAdapter(adapter);

            }else {
                excuteCommonUpCarAddr();
            }

        }
    }
    /**
     * 执行获取常用地点信息任务
     */
    private void excuteCommonUpCarAddr(){
        // The loading layout inside the popup is passed as the progress view, so loading shows in
        // the popup that commonUpCarAddr has just opened.
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (isAdded()) {
                    if (!((String) resultMap.get("result")).equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());

                    } else {
                        String reqResultStr = resultMap.get("model").toString();
                        Map<String, Object> map = StringUtils.transJsonToMap(reqResultStr);
                        String listStr = map.get("list").toString();
                        TypeToken<List<UpLocationModel>> token = new TypeToken<List<UpLocationModel>>() {
                        };
                        List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr, token);
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        // A non-empty result replaces the cache. An empty result closes the popup
                        // and leaves the cache empty, so the next opening requests the list again.
                        if (taskPOJOList != null && taskPOJOList.size() != 0) {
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
        commAsyncTask.execute(Constant.COMMON_LOCATION_URL,null);

    }

    /**
     * 关闭常用地点弹出框
     */
    private void dismissCommonUpCarAddrPopWindow(){
        if (popupWindow_upcarAddr!=null && popupWindow_upcarAddr.isShowing()){
            popupWindow_upcarAddr.dismiss();
        }
    }

    /**
     * 初始化取车地点popwindow
     */
    private void initUpCarAddrPopupWindow(){
        // Built once in onCreateView. Its container, loading layout and list view are kept in
        // fields that commonUpCarAddr and excuteCommonUpCarAddr use later.
        view_upcarAddr = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation, null);
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        // A background drawable is set together with outside-touchable. Without a background,
        // older platform versions do not dismiss the popup on outside touches.
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        popupWindow_upcarAddr.setOutsideTouchable(true);
        popupWindow_upcarAddr.setFocusable(true);
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);

        rl_upcarAddr = (RelativeLayout)view_upcarAddr.findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout)view_upcarAddr.findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView)view_upcarAddr.findViewById(R.id.uplocationlistView);
        rl_upcarAddr.setOnClickListener(this);
        // This listener replaces the one set on the line above, so tapping the container only
        // dismisses the popup.
        rl_upcarAddr.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (popupWindow_upcarAddr!=null &&popupWindow_upcarAddr.isShowing()) {
                    popupWindow_upcarAddr.dismiss();
                }
            }
        });
        lv_upcarAddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which,
                                    long id) {
                // which indexes list_upcarAddr, the same list the current adapter shows.
                UpLocationModel  modle = list_upcarAddr.get(which);
                if (modle!=null){
                    // Chooses the target field from isDownAddr, which the address button set when
                    // it opened the popup.
                    if (isDownAddr){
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
     * 执行获取单位下用车人员
     */
    private void initUseCarPersonByDepartId(String id){
        // "-1" is the value written when a department list loads, so this guard covers the case
        // where no department has really been picked.
        if (TextUtils.isEmpty(id) || "-1".equals(id)){
            ActivityUtils.toast(getActivity(),getString(R.string.noperson));
        }else {
            Map<String, String> reqParmMap = new HashMap<String, String>();
            // Sent as the deptid form parameter of the people request.
            reqParmMap.put("deptid", "" + id);
            HttpPostAsyncTask mTask = new HttpPostAsyncTask(context, progreeepersonBar);
            mTask.setShowDialog(1);
            mTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                @Override
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    Log.e("gac", "Use car person info resultMap:" + resultMap);
                    if (isAdded()) {
                        // The shared person dropdown gets an empty adapter and the person field is
                        // cleared before the result is checked. A person from the previously
                        // chosen department therefore never stays on screen, even when the request
                        // fails, and the stored person id and name are reset with it.
                        final List<String> mListType = new ArrayList<String>();
                        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                        mSpinerPopWindow.setAdatper(mAdapter);
                        tv_usecarPerson.setText("");
                        str_useCarPersionId = "-1";
                        str_usecarPersonName = "";
                        if (!((String) resultMap.get("result")).equals("success")) {
                            ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                        } else {
                            String reqResultStr = resultMap.get("model").toString();
                            Map<String, Object> map = StringUtils.transJsonToMap(reqResultStr);
                            String listStr = map.get("list").toString();
                            TypeToken<List<SpinnerModel>> token = new TypeToken<List<SpinnerModel>>() {
                            };
                            final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, token);
                            System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));

                            if (taskPOJOList == null || taskPOJOList.size() == 0) {
                                ActivityUtils.toast(getActivity(), getString(R.string.noperson));

                            } else {
                                for (int i = 0; i < taskPOJOList.size(); i++) {
                                    mListType.add(taskPOJOList.get(i).getRealname());
                                }
                                // Fills the adapter that the popup already holds and resets the
                                // person selection again, with the hint asking for a pick.
                                mAdapter.refreshData(mListType, 0);
                                str_useCarPersionId = "-1";
                                str_usecarPersonName = "";
                                // Only the stored phone is cleared here, not the phone field.
                                // submit rereads the field, so the visible text is what gets sent.
                                str_phone = "";
                                tv_usecarPerson.setText("");
                                tv_usecarPerson.setHint(R.string.selectusecarperson);
                                mSpinerPopWindow.setAdatper(mAdapter);
                                mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                    @Override
                                    public void onItemClick(int pos) {
                                        // Picking a person overwrites the phone field with that
                                        // person's phone, replacing the user's stored phone. The
                                        // field stays editable before submitting.
                                        if (pos >= 0 && pos <= mListType.size()) {
                                            String value = mListType.get(pos);
                                            tv_usecarPerson.setText(value.toString());
                                            str_usecarPersonName = "" + taskPOJOList.get(pos).getRealname();
                                            str_useCarPersionId = taskPOJOList.get(pos).getId();
                                            str_phone = taskPOJOList.get(pos).getPhone();//用车人电话
                                            et_phone.setText(str_phone);
                                        }
                                    }
                                });
                                // The click listener is attached only on success. After a failed
                                // or empty response, a listener from an earlier department stays
                                // attached, but the popup now holds an empty adapter.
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
            mTask.execute(Constant.GET_USERINFOR_URL, reqParmMap);
        }

    }



    /**
     * 自动定位
     */
    private void findLocatoin() {
        // doInBackground keeps calling getCity, pausing between calls, until it returns a non-null
        // value or the fragment leaves its activity. onPostExecute treats the exact string
        // "error" as failure and otherwise writes the city into the pick-up field.
        bdLoacationsingle = new BDLoacationsingle(getActivity().getApplicationContext());
        AsyncTask<String, String, String> httpPostAsyncTask = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                String location = null;
                while (true) {
                    if (location == null) {
                        location = bdLoacationsingle.getCity();
                        if (location == null) {
                            if (!isAdded()) {
                                location = "error";
                            } else {
                                SystemClock.sleep(500);
                            }
                        }
                    } else {
                        break;
                    }
                }
                // The found city is also stored in str_location from the background thread, before
                // onPostExecute writes it into the pick-up field.
                str_location = location;
                return str_location;
            }

            @Override
            protected void onPreExecute() {
                progreeelocationBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                // The bar is hidden before the detach check, so it disappears even when the result
                // is discarded.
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
        };
        // Runs on the thread-pool executor, so this sleeping loop does not hold up AsyncTasks
        // started with plain execute, which share a serial executor.
        httpPostAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }












    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("lyyo","isVisibleToUser： "+isVisibleToUser);
        // The visible state is recorded so that only the fragment the user is looking at shows
        // incoming dates.
        if (isVisibleToUser){
            flag = true;
        }else {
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
        // Unregisters the receiver that registerReceiver put on the activity, using getActivity,
        // so the activity must still be attached here.
        unregisterReceiver();
    }

    /**
     * 选择司机
     */
    private void selectDriver() {
        // A driver filter id is sent only when exactly one car is selected and it is flagged "1".
        // For example, one flagged car sends its id, while no car, two cars or an unflagged car
        // send "".
        String carids="";
        if (list_selectModels!=null && list_selectModels.size()==1){
            String iszhuanche=list_selectModels.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)){
                carids= list_selectModels.get(0).getId();
            }
        }
        Intent intent = new Intent(getActivity(),MySelectDriverActivity.class);
        Bundle bundle=new Bundle();
        // list_selectIds is null before the first driver pick. Afterwards it comes from
        // getStringArrayListExtra, which returns an ArrayList, so the cast holds.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
        bundle.putString("userid",str_userId);
        bundle.putString("carids",carids);
        intent.putExtras(bundle);
        // Request code 1 matches the driver branch of onActivityResult.
        startActivityForResult(intent,1);
    }

    /**
     * 选择车型
     */
    private void selectCarType() {
        Intent selectCarTypeIntent = new Intent(getActivity(), MySelectCarSelfActivity.class);
        selectCarTypeIntent.putExtra("carSelect",0);
        Bundle bundle=new Bundle();
        // initData creates both lists as ArrayList, which is Serializable, so the casts hold
        // before the first pick.
        bundle.putSerializable("selectModels", (Serializable) list_selectModels);
        bundle.putSerializable("carTypeModels", (Serializable) list_carTypeModels);
        bundle.putString("userid",str_userId);
        selectCarTypeIntent.putExtras(bundle);
        startActivityForResult(selectCarTypeIntent,REQUEST_CAR_TYPE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not examined. Any return that carries data replaces the selection, and a
        // return without data keeps the previous selection.
        if (requestCode==1 && data!=null){
            // The old list is emptied before being replaced by the list from the result extra.
            list_selectedDriver.clear();
            list_selectedDriver=data.getParcelableArrayListExtra("listDrivers");
            list_selectIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter showAdapter=new DriverShowAdapter(getActivity(),list_selectedDriver);
            gv_driver.setAdapter(showAdapter);

        }else if (requestCode==REQUEST_CAR_TYPE && data!=null){
            Bundle bundle=data.getExtras();
            if (bundle!=null){
                // Both lists are replaced by the picker's copies, and the grid is rebuilt from the
                // selected list.
                list_selectModels= (List<CarTypeModel>) bundle.getSerializable("selectModels");
                list_carTypeModels= (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                CarTypeSelectAdapter adater=new CarTypeSelectAdapter(getActivity(),list_selectModels,true);
                gv_carType.setAdapter(adater);

            }
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The two address buttons share commonUpCarAddr and differ only in
        // the isDownAddr value they set first.
        switch (v.getId()){
            case R.id.txt_usecartime:
                selectUseCarTime();
                break;
            case R.id.dingweilocationicon:
                findLocatoin();
                break;
            case R.id.btn_common:
                isDownAddr=false;
                commonUpCarAddr();
                break;
            case R.id.btn_common_down:
                isDownAddr=true;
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
     * 注册广播接收者
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        // Unregisters an earlier receiver first, so at most one instance from this fragment stays
        // registered.
        if (timeReceiver != null) {
            unregisterReceiver();
        }
        timeReceiver = new SelectTimeReceiver();
        // Registered on the activity, so it receives the date action until onDestroy unregisters
        // it.
        getActivity().registerReceiver(timeReceiver,filter);
    }
    private void unregisterReceiver(){
        getActivity().unregisterReceiver(timeReceiver);
    }



    //提交申请
    private void submit(){
        // Every value is reread from the views at tap time, overwriting the stored phone, time and
        // location fields.
        str_phone=et_phone.getText().toString().trim();
        str_timeSelected=tv_usecartime.getText().toString().trim();
        String renshu=et_usecarpersonNum.getText().toString().trim();
        String shichang= et_usecarHowlong.getText().toString().trim();
        str_location=et_upcarAddr.getText().toString().trim();
        String downlocation= actv_downcarAddr.getText().toString().trim();
        String reason=et_usecarreason.getText().toString().trim();
        String beizhu=et_usecarBeizhu.getText().toString().trim();

        // Driver ids and car ids are each joined with "|" for the request.
        String driverstr = listToString(list_selectedDriver);

        String cartypestr=carTypeListToString(list_selectModels);
        // True when any selected car is flagged "1", which makes a driver mandatory below.
        boolean zflag=iszhuanche(list_selectModels);

        // The checks run in order, and only the first failing one shows its toast. For example,
        // with a department and person picked but no time, only the time toast appears. The people
        // count, drop-off and remark are never checked.
        if (TextUtils.isEmpty(str_selectDepartmentId) || TextUtils.isEmpty(str_selectDepartment)){
           showCustomToast(getString(R.string.deptnotnull));
        } else if (TextUtils.isEmpty(str_usecarPersonName) || TextUtils.isEmpty(str_useCarPersionId)){
            showCustomToast(getString(R.string.deptpersonnotnull));
        }else if (TextUtils.isEmpty(str_phone)){
            showCustomToast(getString(R.string.usephonenotnull));
        }else if (TextUtils.isEmpty(str_timeSelected)){
            showCustomToast(getString(R.string.usecartimenotnull));
        }else if (TextUtils.isEmpty(shichang)){
            showCustomToast(getString(R.string.shichangnotnull));
        }else if (TextUtils.isEmpty(str_location)){
            showCustomToast(getString(R.string.uolocationnull));
        }else if (TextUtils.isEmpty(reason)){
            showCustomToast(getString(R.string.reasonnull));
        }else if (TextUtils.isEmpty(cartypestr)){
            showCustomToast(getString(R.string.carnull));
        } else if (zflag && TextUtils.isEmpty(driverstr)){
            showCustomToast(getString(R.string.selectzhuanchedriver));
        }else {
           submitDialog(str_selectDepartmentId,str_selectDepartment,
                   str_useCarPersionId,str_usecarPersonName,str_phone,str_timeSelected,renshu,shichang,str_timeLevelSelect,
                   str_location,downlocation,reason,beizhu,cartypestr,driverstr);
        }

    }

    /**
     * 确认对话框
     */
    private void submitDialog(String deptidSelect, String deptnameSelect, final String personidSelect,
                              final String personnameSelect, final String phoneinputSelect, final String usecarDateSelect, final String renshu,
                              final String shichang, final String dateDanweiSelect, final String uplocationInput, final String downlocation,
                              final String reason, final String beizhu, final String cartypestr, final String driverstr) {
        // The "mCurrentTab" value from the currentposition preferences is sent as "index". It is
        // "" when nothing is stored.
        String mCurrentTab = getActivity().getSharedPreferences("currentposition", getActivity().MODE_PRIVATE).getString("mCurrentTab", "");
        Log.e("lyyo","mCurrentTab: "+mCurrentTab);
        View carSelectView = View.inflate(getActivity(), R.layout.car_easy_driver_applycar_dialog_show,
                null);

        final Dialog carDialog = ActivityUtils.showDialogByView(getActivity(), carSelectView,getString(R.string.orderdetails),1f,0.5f);
        LinearLayout showprovince_dialog = (LinearLayout) carSelectView.findViewById(R.id.showprovice);
        // The province section of the shared dialog layout is hidden for this form.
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
        // The duration is shown with its unit appended, exactly as it will be sent in "days".
        usercarlong_dialog.setText(shichang + dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);


        // Car numbers are joined with "," for display, while the request carries car ids joined
        // with "|". Two cars show as "A,B" and send as "id1|id2".
        String cartypenamestr="";
        if (list_selectModels!=null){
            for (int i=0;i<list_selectModels.size();i++){
                if (i==list_selectModels.size()-1){
                    cartypenamestr+=list_selectModels.get(i).getCarno();
                }else {
                    cartypenamestr+=list_selectModels.get(i).getCarno()+",";
                }
            }
        }
        userselectcar_dialog.setText(cartypenamestr);
        String drivernamestr="";
        if (list_selectedDriver!=null){
            for (int i=0;i<list_selectedDriver.size();i++){
                if (i==list_selectedDriver.size()-1){
                    drivernamestr+=list_selectedDriver.get(i).getName();
                }else {
                    drivernamestr+=list_selectedDriver.get(i).getName()+",";
                }
            }
        }
        userselectdriver_dialog.setText(drivernamestr);


        // Final copy captured by the confirm button's listener.
        final String finalMCurrentTab = mCurrentTab;
        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts. The request task gets no progress
                // view.
                carDialog.dismiss();
                Map<String, String> reqParmMap = new HashMap<String, String>();
                // Each value is prefixed with "" to build the form map. "days" is the duration
                // plus unit, "user" is the chosen person's id, and the keys are kept exactly as
                // the server reads them.
                reqParmMap.put("days",""+shichang+dateDanweiSelect);
                reqParmMap.put("renshu",""+renshu);
                reqParmMap.put("startusetime",""+usecarDateSelect);
                reqParmMap.put("upplace",""+uplocationInput);
                reqParmMap.put("downplace",""+downlocation);

                reqParmMap.put("reason",""+reason);
                reqParmMap.put("selectcar",""+cartypestr);
                reqParmMap.put("selectdriver",""+driverstr);
                reqParmMap.put("usepersonphone",""+phoneinputSelect);
                reqParmMap.put("useperson",""+personnameSelect);
                reqParmMap.put("user",""+personidSelect);
                reqParmMap.put("beizu",""+beizhu);
                reqParmMap.put("index", finalMCurrentTab);
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        // A null result is ignored. "success" shows the message and finishes the
                        // main apply activity if its static instance is set, "fail" shows the
                        // message, and any other result shows nothing.
                        if (resultMap!=null){
                            String result= (String) resultMap.get("result");
                            String message= (String) resultMap.get("message");

                            if ("success".equals(result)){
                                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                                if (ApplyCarMainActivity.instance!=null){
                                    ApplyCarMainActivity.instance.finish();
                                }
                            }else if ("fail".equals(result)){
                                ActivityUtils.toast(getActivity(), message);

                            }

                        }
                    }
                });
                commAsyncTask.execute(Constant.APPLY_IN_CAR_URL,reqParmMap);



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
     * 从集合中生成以"|"分割的字符串
     */
    private String listToString(List<DriverModel> selectIds) {
        // Joins driver ids with "|" and no trailing separator. Ids 12 and 15 give "12|15", one id
        // gives "12", and a null or empty list gives "", which submit treats as no driver.
        String str="";
        if (selectIds!=null && selectIds.size()!=0){
            for (int i=0;i<selectIds.size();i++){
                if (i==selectIds.size()-1){
                    str+=selectIds.get(i).getId();
                }else {
                    str+=selectIds.get(i).getId()+"|";
                }
            }
        }

        return str;
    }


    /**
     * 从集合中生成以"|"分割的字符串
     */
    private String carTypeListToString(List<CarTypeModel> models) {
        // Same joining for car ids. A null or empty list gives "", which makes submit stop at its
        // car check.
        String str="";
        if (models!=null && models.size()!=0){
            for (int i=0;i<models.size();i++){
                if (i==models.size()-1){
                    str+=models.get(i).getId();
                }else {
                    str+=models.get(i).getId()+"|";
                }
            }
        }

        return str;
    }

    /**
     * 判断list中是否有专车
     */
    private boolean iszhuanche(List<CarTypeModel> listItems) {
        // Returns true on the first car flagged "1" and stops scanning. A null or empty list gives
        // false.
        boolean flag=false;
        if (listItems!=null && listItems.size()!=0){
            for (CarTypeModel m:listItems){
                String iszhuanche=m.getIszhuanche();
                if ("1".equals(iszhuanche)){
                    flag=true;
                    break;
                }
            }
        }
        return flag;
    }

    private class SelectTimeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The date is always stored, but shown only while the fragment is visible. Because
            // submit rereads the time from the text view, a date that arrives while the fragment
            // is hidden does not count as chosen.
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")){
                str_timeSelected = intent.getStringExtra("date");
                Log.e("gac","str_timeSelected:"+str_timeSelected);
                Log.e("gac","flag:"+flag);
                if (flag){
                    tv_usecartime.setText(str_timeSelected);
                }
            }
        }
    }
    /**
     * 点击派车原因Button
     */
    private TextView tv_selected;
    /**
     * Keeps a single reason tag chosen: the previous tag is re-enabled and the tapped one is
     * disabled to mark it. Tapping the chosen tag again re-enables it and then disables it, so it
     * stays chosen. The tag's text is copied into the reason field, which stays editable.
     */
    private class UseCarReasonButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView tv=(TextView)v;
            if(tv_selected==null){
                tv_selected=tv;
            }else{
                tv_selected.setEnabled(true);
            }
            tv_selected=tv;
            tv_selected.setEnabled(false);
            String reason=tv.getText().toString();
            et_usecarreason.setText(reason);

        }
    }

}
