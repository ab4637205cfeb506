/*
 * Builds and submits a car-use application inside one fragment. onCreateView reads the user's
 * stored settings and the fragment arguments, wires the views, registers a date broadcast
 * receiver, and starts network calls for the department list and for a flag that decides whether
 * the driver row shows. Picking a department loads its people, and picking a person fills the
 * phone field. Car types and drivers are chosen in other activities whose results come back
 * through onActivityResult. Common addresses come from a popup, and the current city from a
 * background polling task. submit reads every field, checks the required ones in a fixed order,
 * then opens a confirmation dialog whose button posts the whole application.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick handles the time field, the locate icon, both address buttons, the car-type row, the
 * driver row and the submit button, switching on view id. The time-unit, department and person
 * fields get their own listeners once their data is ready.
 */
public class ApplyCityWuhuCarFragment extends BaseFragment implements View.OnClickListener{
    private ProgressBar progreeedeptBar,progreeepersonBar,progreeelocationBar;
    private EditText et_usecarreason,et_phone,et_usecarpersonNum,et_usecarHowlong,et_usecarBeizhu;
    private AutoCompleteTextView actv_downcarAddr;
    private TextView tv_selected,tv_usecartime,tv_department,tv_usecarPerson,tv_timeLevel;
    private Context context;
    private String[] strs_usecarreason;
    private DateSelectView dateSelectView;
    private EditText et_upcarAddr;
    private LinearLayout ll_findLocation;
    private Button btn_upcarAddr,btn_downcarAddr;
    private RelativeLayout rl_upcarAddr,rl_selectDriver;
    private LinearLayout ll_user_car_reasonLayout;
    private BDLoacationsingle bdLoacationsingle;
    /**
     * These strings are shared by the network callbacks, the picker results and submit. The
     * department and person loaders set the ids to "-1" and the names to "" to mean nothing is
     * picked, and submit rejects an empty name.
     */
    private String str_phone,str_timeSelected,str_location,str_userId,str_servermodel,str_centerOrgainId,str_law,str_areaid,str_selectDepartment,str_selectDepartmentId,str_usecarPersonName,str_useCarPersionId,str_timeLevelSelect,str_organId,str_haszhuanche;
    /**
     * Mirrors the latest setUserVisibleHint value. SelectTimeReceiver only copies a received date
     * into the time field while this is true.
     */
    private boolean flag = false;
    /**
     * Cache of common addresses, filled by excuteCommonUpCarAddr. Later opens of the popup reuse
     * it instead of asking the server again. Popup item clicks index into this list, so it must be
     * the same list the adapter shows.
     */
    private List<UpLocationModel> list_upcarAddr = new ArrayList<>();
    private View view_upcarAddr;
    private PopupWindow popupWindow_upcarAddr;
    private ListView lv_upcarAddr;
    private LinearLayout ll_upcarAddrLoading;
    private Button btn_submit;
    /**
     * Starts as "1" and is replaced by the "flag" extra from the car-type picker. It decides
     * whether selectDriver sends a car id and how the dialog lists the chosen cars, and it is
     * posted as "flag". Inside submit a local boolean with the same name hides this field.
     */
    private String zflag = "1";
    private SelectTimeReceiver timeReceiver;
    private NoScrollGridView gv_carType,gv_driver;
    /**
     * Both lists start empty in initData, are sent to the car-type picker, and are replaced with
     * whatever the picker returns.
     */
    private List<CarTypeModel> list_carTypeModels,list_selectModels;
    /**
     * Stays null until the driver picker returns, so the first driver pick sends a null
     * "selectIds" list.
     */
    private List<String> list_selectIds;
    private List<DriverModel> list_selectedDriver = new ArrayList<DriverModel>();
    private RelativeLayout rl_selectCarType;
    private String str_sn;
    /**
     * Filled in initData from one of two resource array pairs, chosen by str_law.
     */
    private String[] str_applycartypes,str_applycartypeid;
    /**
     * Request code for the car-type picker. The driver picker uses the literal 1, and
     * onActivityResult tells the two apart by these values.
     */
    private static final int REQUEST_CAR_TYPE = 0;
    private String[] strs_timeLevel;
    private ProgressBar pb_haszhuanche;
    /**
     * Tells the shared address popup which field to fill. onClick sets it just before the popup
     * opens.
     */
    private boolean isDownAddr = false;
    /**
     * Dropdown for the department list, created in initView before initDepartmentSpinner uses it.
     * Other methods declare local popups with the same name, and those are separate objects.
     */
    SpinerPopWindow mSpinerPopWindow;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.car_easy_applycar_wuhu_servicecenter, container, false);
        // The order matters. initData must run before initView, because initView puts the stored
        // phone into et_phone. initView must run before everything after it, because those steps
        // use the bound views, context and mSpinerPopWindow. haszhuanche reads str_centerOrgainId,
        // which initData sets.
        initData();
        initView(view);
        initEvent();
        registerReceiver();
        initDepartmentSpinner();
        initUseCarReasonView();
        initUpCarAddrPopupWindow();
        setDateTimeLevelSpinner();
        haszhuanche();
        return view;
    }

    /**
     * Binds every form view from the inflated layout. Also sets context, which the department and
     * person loaders pass to their tasks.
     */
    private void initView(View view){
        Log.e("gac","initView");
        context = getActivity();
        progreeedeptBar = (ProgressBar) view.findViewById(R.id.progreeedept);
        progreeepersonBar = (ProgressBar) view.findViewById(R.id.progreeeperson);
        progreeelocationBar = (ProgressBar) view.findViewById(R.id.progreeelocation);
        et_usecarreason = (EditText) view.findViewById(R.id.ed_reason);
        ll_user_car_reasonLayout = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);
        et_phone = (EditText) view.findViewById(R.id.txt_phone);
        tv_usecartime = (TextView) view.findViewById(R.id.txt_usecartime);
        tv_department = (TextView) view.findViewById(R.id.usepersondept);
        et_upcarAddr = (EditText) view.findViewById(R.id.up_location);
        btn_upcarAddr = (Button) view.findViewById(R.id.btn_common);
        // The date picker is built once here and shown by selectUseCarTime. The chosen date comes
        // back as a broadcast, not as a return value.
        dateSelectView = new DateSelectView(getActivity());
        tv_timeLevel = (TextView) view.findViewById(R.id.danwei_time_value);
        ll_findLocation = (LinearLayout) view.findViewById(R.id.dingweilocationicon);
        rl_selectCarType = (RelativeLayout) view.findViewById(R.id.selectcartype);
        rl_selectDriver= (RelativeLayout) view.findViewById(R.id.selectdriver);
        gv_carType = (NoScrollGridView) view.findViewById(R.id.carTypegridView);
        gv_driver = (NoScrollGridView) view.findViewById(R.id.drivergridView);
        et_usecarpersonNum = (EditText) view.findViewById(R.id.txt_personnum);
        et_usecarHowlong = (EditText) view.findViewById(R.id.txt_usecarlong);
        actv_downcarAddr = (AutoCompleteTextView) view.findViewById(R.id.down_location);
        et_usecarBeizhu = (EditText) view.findViewById(R.id.ed_beizhu);
        tv_usecarPerson = (TextView) view.findViewById(R.id.useperson);
        btn_submit = (Button) view.findViewById(R.id.submit);
        pb_haszhuanche = (ProgressBar) view.findViewById(R.id.viewrefresh);
        // Pre-fills the phone from shared preferences. Picking a person later replaces this with
        // that person's phone.
        et_phone.setText(str_phone);
        btn_downcarAddr = (Button) view.findViewById(R.id.btn_common_down);
        mSpinerPopWindow = new SpinerPopWindow(getActivity());

    }

    /**
     * Routes the fixed-action views to onClick. The time-unit, department and person fields are
     * wired separately once their lists exist.
     */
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
     * Loads the reason, car-type and time-unit string arrays and the user's stored settings, then
     * creates the empty car lists.
     */
    private void initData(){
        strs_usecarreason = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(getActivity(), "user_info_car");
        str_phone = sharedPreferences.getString("phone", "");
        str_userId = sharedPreferences.getString("id","");
        Bundle bundle = getArguments();
        if(bundle != null){
            str_sn = bundle.getString("sn");
            str_organId = bundle.getString("organid");
            str_userId = bundle.getString("userid");
            System.out.println("userid: "+str_userId);
            str_servermodel = bundle.getString("servermodel");
            str_centerOrgainId = bundle.getString("centerOrganid");
            str_law = bundle.getString("law");
            System.out.println("servermodel: "+str_servermodel);
        }
        // These reads come after the arguments block, so for servermodel, centerOrganid, law and
        // organid the stored preference values are the ones kept. From the arguments, only sn and
        // userid remain in effect.
        str_servermodel = sharedPreferences.getString("servermodel","");
        str_centerOrgainId = sharedPreferences.getString("centerOrganid","");
        str_law = sharedPreferences.getString("law","1");
        str_organId = sharedPreferences.getString("organid", "");
        str_areaid = sharedPreferences.getString("areaid", "");
        // Any law value other than "0" or "2", including the default "1", selects the list1
        // arrays. "0" and "2" select the list02 arrays.
        if(!"0".equals(str_law) && !"2".equals(str_law)){
            str_applycartypes = getResources().getStringArray(R.array.apply_car_type_list1);
            str_applycartypeid = getResources().getStringArray(R.array.apply_car_type_id_list1);
        }else{
            str_applycartypes = getResources().getStringArray(R.array.apply_car_type_list02);
            str_applycartypeid = getResources().getStringArray(R.array.apply_car_type_id_list02);
        }
        strs_timeLevel = getResources().getStringArray(R.array.datedanwei);
        // Non-null empty lists let selectCarType serialize them before any picker result has
        // arrived.
        list_carTypeModels = new ArrayList<>();
        list_selectModels = new ArrayList<>();
    }



    /**
     * Adds one button per reason string to the reason row. Each button's tag holds its index as a
     * string, for example "0" for the first.
     */
    private void initUseCarReasonView(){
        Log.e("gac","initUserCarReasonView");
        for(int i = 0; i < strs_usecarreason.length; i ++){
            View view = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(strs_usecarreason[i]);
            tv.setTag(""+i);
            tv.setOnClickListener(new UseCarReasonButtonClickListener());
            ll_user_car_reasonLayout.addView(view);
        }
    }



    /**
     * Copies the time-unit array into a dropdown and selects the first entry at once. This way
     * str_timeLevelSelect holds a value before the user touches the field, as long as the array
     * has entries.
     */
    private void setDateTimeLevelSpinner(){
        final List<String> listType = new ArrayList<>();
        for (int i = 0; i < strs_timeLevel.length; i++) {
            listType.add(strs_timeLevel[i]);
        }
        final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), listType);
            mAdapter.refreshData(listType, 0);
            tv_timeLevel.setText(strs_timeLevel[0]);
            str_timeLevelSelect = strs_timeLevel[0];
            // A local popup, separate from the department popup field. The click listener below
            // keeps it alive.
            final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
            mSpinerPopWindow.setAdatper(mAdapter);
            mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener(){
                @Override
                public void onItemClick(int pos) {
                    if (pos >= 0 && pos <= listType.size()){
                        String value = listType.get(pos);
                        tv_timeLevel.setText(value.toString());
                        // The label keeps the original text, but the stored unit is lowercased.
                        // submitDialog appends that stored unit to the duration for display and
                        // for the "days" parameter.
                        str_timeLevelSelect = value.toLowerCase();
                    }
                }
            });
            tv_timeLevel.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    mSpinerPopWindow.setWidth(tv_timeLevel.getWidth());
                    mSpinerPopWindow.showAsDropDown(tv_timeLevel);
                }
            });

    }

    /**
     * Shows the date picker at the bottom of the activity's root view. The picked date reaches
     * this fragment through SelectTimeReceiver.
     */
    private void selectUseCarTime(){
        dateSelectView.showAtLocation(
                (View) getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }


    /**
     * Posts the center organ id and keeps the reply's "result" string, then shows or hides the
     * driver row. A null reply leaves str_haszhuanche null and the row as laid out.
     * str_haszhuanche is also passed to the car-type picker and checked again in submitDialog.
     */
    private void haszhuanche(){
        Map<String, String> reqParmMap = new HashMap<>();
        reqParmMap.put("organid", str_centerOrgainId);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), pb_haszhuanche);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if(resultMap != null){
                    str_haszhuanche = (String) resultMap.get("result");
                    if(isShowDriver()){
                        rl_selectDriver.setVisibility(View.VISIBLE);
                    }else{
                        rl_selectDriver.setVisibility(View.GONE);
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.HAS_ZHUANCHE_URL,reqParmMap);
    }


    /**
     * True only when the stored area id equals the fixed id shown and the last haszhuanche reply
     * was "success". submitDialog repeats the same test to show the driver line.
     */
    private boolean isShowDriver(){
        boolean isShow = false;
        if(str_areaid.equals("0100102106105") && "success".equals(str_haszhuanche)){
            isShow = true;
        }
        return isShow;
    }

    /**
     * Requests the department list without parameters. On success it fills mSpinerPopWindow and
     * makes the department field open it.
     */
    private void initDepartmentSpinner() {
        HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeedeptBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // The reply can arrive after the fragment has left its activity. Checking isAdded
                // keeps getActivity and getString from being used without a host.
                if (isAdded()) {
                    final List<String> mListType = new ArrayList<>();
                    final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                    mSpinerPopWindow.setAdatper(mAdapter);
                    tv_usecarPerson.setText("");
                    // A null reply shows the no-department toast; otherwise the "result" entry
                    // must be present. The adapter and person text are
                    // cleared first, so a failed or empty reply leaves no stale department list.
                    if (resultMap == null) {
                        ActivityUtils.toast(getActivity(), getString(R.string.nodept));
                    } else if (!((String) resultMap.get("result")).equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    } else {
                        Log.e("gac","gacgacresultMap:"+resultMap);
                        // The reply's "model" value is a JSON string. Its "list" entry is turned
                        // into SpinnerModel objects through a Gson TypeToken.
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {
                        };
                        final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                        if (taskPOJOList != null && taskPOJOList.size() != 0) {
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                // Names are added in list order, so a dropdown position is also
                                // the index into taskPOJOList.
                                mListType.add(taskPOJOList.get(i).getDeptname());
                            }
                            mAdapter.refreshData(mListType, 0);
                            // Resets the picked department each time the list loads. submit then
                            // refuses to go on until one is chosen, because the name is empty.
                            str_selectDepartmentId = "-1";
                            str_selectDepartment = "";
                            mSpinerPopWindow.setAdatper(mAdapter);
                            mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                @Override
                                public void onItemClick(int pos) {
                                    if (pos >= 0 && pos <= mListType.size()) {
                                        String value = mListType.get(pos);
                                        tv_department.setText(value.toString());
                                        // Stores the chosen name and id, then reloads the people
                                        // for that department. That reload also clears any person
                                        // picked before.
                                        str_selectDepartment = "" + taskPOJOList.get(pos).getDeptname();
                                        str_selectDepartmentId = taskPOJOList.get(pos).getId();
                                        initUseCarPersonByDepartId(str_selectDepartmentId);
                                    }
                                }
                            });
                            // The click listener is only attached after a non-empty list loads.
                            // Until then, tapping the department field does nothing.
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



    /**
     * Works as a toggle: a showing popup is closed, otherwise it opens at the bottom of the
     * activity's main view. It needs initUpCarAddrPopupWindow to have run. On open it shows the
     * cached addresses if there are any, or else fetches them.
     */
    private void commonUpCarAddr(){
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        }else {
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
     * Fetches the common addresses into the open popup and uses the popup's own loading layout as
     * the progress view. An empty or missing list closes the popup and shows a toast.
     */
    private void excuteCommonUpCarAddr(){
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(),ll_upcarAddrLoading);
        commAsyncTask.setShowDialog(1);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if(isAdded()){
                if(!((String)resultMap.get("result")).equals("success")){
                    ActivityUtils.toast(getActivity(),resultMap.get("message").toString());
                }else{
                    String reqResultStr = resultMap.get("model").toString();
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                    TypeToken<List<UpLocationModel>> typeToken = new TypeToken<List<UpLocationModel>>(){};
                    List<UpLocationModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                    System.out.println("taskPOJOList: "+(taskPOJOList == null ? 0 : taskPOJOList.size()));
                    if(taskPOJOList != null && taskPOJOList.size() != 0){
                        // Keeping the fetched list in the field means the next open skips the
                        // request, and item clicks look up the same list the adapter shows.
                        list_upcarAddr = taskPOJOList;
                        CommonAddressAdapter adapter = new CommonAddressAdapter(getActivity(),list_upcarAddr);
                        lv_upcarAddr.setAdapter(adapter);
                    }else{
                        dismissCommonUpCarAddrPopWindow();
                        showCustomToast(getString(R.string.nouplocation));
                    }
                }
                }
            }
        });
        commAsyncTask.execute(Constant.COMMON_LOCATION_URL,null);
    }

    private void dismissCommonUpCarAddrPopWindow(){
        if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
            popupWindow_upcarAddr.dismiss();
        }
    }

    /**
     * Builds the address popup once: full width, wrapping its height, with a background drawable,
     * outside touches enabled and focus on. It also binds the loading layout and list view that
     * the fetch and item-click code use.
     */
    private void initUpCarAddrPopupWindow(){
        view_upcarAddr = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation, null);
        popupWindow_upcarAddr = new PopupWindow(view_upcarAddr,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        popupWindow_upcarAddr.setBackgroundDrawable(dw);
        popupWindow_upcarAddr.setOutsideTouchable(true);
        popupWindow_upcarAddr.setFocusable(true);
        popupWindow_upcarAddr.setAnimationStyle(R.style.AnimBottom);
        rl_upcarAddr = (RelativeLayout) view_upcarAddr.findViewById(R.id.pop_layout);
        ll_upcarAddrLoading = (LinearLayout) view_upcarAddr.findViewById(R.id.loadingpar);
        lv_upcarAddr = (ListView) view_upcarAddr.findViewById(R.id.uplocationlistView);
        rl_upcarAddr.setOnClickListener(this);
        // This listener replaces the fragment listener set just above. A tap on pop_layout
        // therefore only closes the popup and never reaches onClick.
        rl_upcarAddr.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (popupWindow_upcarAddr != null && popupWindow_upcarAddr.isShowing()) {
                    popupWindow_upcarAddr.dismiss();
                }
            }
        });
        lv_upcarAddr.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
                // which is a position in the adapter built from list_upcarAddr, so it indexes the
                // same list. The address goes into the drop-off field when isDownAddr is true, and
                // into the pick-up field otherwise.
                UpLocationModel modle =  list_upcarAddr.get(which);
                if(modle != null){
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
     * Loads the people of one department into a dropdown on the person field. Before anything else
     * it clears the picked person, the phone and the old click listener, so a person from the
     * previous department cannot be submitted.
     */
    private void initUseCarPersonByDepartId(String id) {
        str_useCarPersionId = "-1";
        str_usecarPersonName = "";
        str_phone = "";
        tv_usecarPerson.setText("");
        tv_usecarPerson.setOnClickListener(null);
        // An empty id or the "-1" sentinel gets a toast and sends no request.
        if (TextUtils.isEmpty(id) || "-1".equals(id)) {
            ActivityUtils.toast(getActivity(), getString(R.string.noperson));
        }else{
        Map<String, String> reqParmMap = new HashMap<>();
        reqParmMap.put("deptid", "" + id);
        HttpPostAsyncTask task = new HttpPostAsyncTask(context, progreeepersonBar);
        task.setShowDialog(1);
        task.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                Log.e("gac", "Use car person info resultMap:" + resultMap);
                if (isAdded()) {
                    if (!((String) resultMap.get("result")).equals("success")) {
                        ActivityUtils.toast(getActivity(), resultMap.get("message").toString());
                    } else {
                        String reqResultStr = resultMap.get("model").toString();
                        String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();


                        TypeToken<List<SpinnerModel>> typeToken = new TypeToken<List<SpinnerModel>>() {};
                        final List<SpinnerModel> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        if (taskPOJOList != null && taskPOJOList.size() != 0) {
                            final List<String> mListType = new ArrayList<>();
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                mListType.add(taskPOJOList.get(i).getRealname());
                            }
                            final SpinerAdapter mAdapter = new SpinerAdapter(getActivity(), mListType);
                            mAdapter.refreshData(mListType, 0);
                            // Clears the selection again when a non-empty list arrives and shows
                            // the prompt hint, so the user must pick someone from the new list.
                            str_useCarPersionId = "-1";
                            str_usecarPersonName = "";
                            str_phone = "";
                            tv_usecarPerson.setText("");
                            tv_usecarPerson.setHint(R.string.selectusecarperson);
                            // A new popup is made per load, and the listener below holds it.
                            // Positions line up with taskPOJOList because mListType is built in
                            // the same order.
                            final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(getActivity());
                            mSpinerPopWindow.setAdatper(mAdapter);
                            mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                @Override
                                public void onItemClick(int pos) {
                                    if (pos >= 0 && pos <= mListType.size()) {
                                        String value = mListType.get(pos);
                                        tv_usecarPerson.setText(value.toString());
                                        str_usecarPersonName = "" + taskPOJOList.get(pos).getRealname();
                                        str_useCarPersionId = taskPOJOList.get(pos).getId();
                                        // The chosen person's phone is copied into et_phone.
                                        // submit reads that field, so the user can still edit the
                                        // number.
                                        str_phone = taskPOJOList.get(pos).getPhone();
                                        et_phone.setText(str_phone);
                                    }
                                }
                            });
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
     * Gets the current city off the main thread and writes it into the pick-up field. It runs on
     * the thread-pool executor, so the polling loop does not sit on the default serial AsyncTask
     * executor.
     */
    private void findLocatoin(){
        bdLoacationsingle = new BDLoacationsingle(getActivity().getApplicationContext());
        //获取定位
        new AsyncTask<String,String,String>(){
            @Override
            protected String doInBackground(String... params) {
                String location = null;
                // Polls getCity on the background thread, pausing between calls, until it returns
                // non-null or the fragment leaves its activity. A string equal to "error" is
                // treated as a failed fix.
                while(location == null){
                    location = bdLoacationsingle.getCity();
                    if (location == null) {
                        if (!isAdded()) {
                            location = "error";
                        } else {
                            // Waits 500 ms between polls. There is no other limit, so the loop
                            // runs until a city arrives or the fragment is removed.
                            SystemClock.sleep(500);
                        }
                    }
                }
                // Written from the background thread. submit later overwrites it with the pick-up
                // field text, so the value sent is always the field's.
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
                // The progress bar is hidden first, then nothing more happens if the fragment has
                // left its activity.
                if (!isAdded()) {
                    return;
                }
                // "error" is the sentinel set when polling stops because the fragment left. Any
                // other string is a city name.
                if(s.equals("error")){
                    showCustomToast(getString(R.string.currentloactionfailed));
                }else{
                    et_upcarAddr.setText(s);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Keeps flag in step with the visibility hint. SelectTimeReceiver uses flag to decide whether
     * to show a received date.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("lyyo", "isVisibleToUser： "+isVisibleToUser);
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

    /**
     * Removes the receiver that onCreateView registered on the host activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Opens the driver picker with the already chosen ids and the user id. carids is filled only
     * when zflag is "0", exactly one car model is selected, and that model's iszhuanche is "1".
     * For example, one such model with id X sends "X", while two selected models send "".
     */
    private void selectDriver(){
        String carids = "";
        if(!TextUtils.isEmpty(zflag) && "0".equals(zflag)){
            if(list_selectModels != null && list_selectModels.size() == 1 ){
                String iszhuanche = list_selectModels.get(0).getIszhuanche();
                if(!TextUtils.isEmpty(iszhuanche) && "1".equals(iszhuanche)){
                    carids = list_selectModels.get(0).getId();
                }
            }
        }
        Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectIds", (ArrayList<String>) list_selectIds);
        bundle.putString("userid",str_userId);
        bundle.putString("carids",carids);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens one of two car pickers, chosen by whether a center organ id is set. Either way it
     * passes the current selections, the full model list and the user id, and uses
     * REQUEST_CAR_TYPE. The center version also sends carSelect 1, both organ ids and
     * str_haszhuanche; the other sends carSelect 0.
     */
    private void selectCarType(){
        if(!TextUtils.isEmpty(str_centerOrgainId)){
            Intent selectCarTypeIntent = new Intent(getActivity(),MySelectCarTypePagerActivity.class);
            selectCarTypeIntent.putExtra("carSelect",1);
            selectCarTypeIntent.putExtra("orgId",str_organId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (java.io.Serializable) list_selectModels);
            bundle.putSerializable("carTypeModels",(java.io.Serializable) list_carTypeModels);
            bundle.putString("userid",str_userId);
            bundle.putString("organid",str_centerOrgainId);
            bundle.putString("haszhuanche",str_haszhuanche);
            // Always sent as an empty string.
            String applycartypenameid="";
            bundle.putString("carsignid",applycartypenameid);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        }else{
            Intent selectCarTypeIntent = new Intent(getActivity(),MySelectCarSelfActivity.class);
            selectCarTypeIntent.putExtra("carSelect",0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (java.io.Serializable) list_selectModels);
            bundle.putSerializable("carTypeModels",(java.io.Serializable) list_carTypeModels);
            bundle.putString("userid",str_userId);
            selectCarTypeIntent.putExtras(bundle);
            startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Driver result: the chosen drivers and their ids replace the stored ones. listToString
        // and submitDialog both accept a null list if the extra is missing.
        if (requestCode == 1 && data != null) {
            list_selectedDriver.clear();
            list_selectedDriver = data.getParcelableArrayListExtra("listDrivers");
            list_selectIds = data.getStringArrayListExtra("selectIds");
            DriverShowAdapter showAdapter = new DriverShowAdapter(getActivity(), list_selectedDriver);
            gv_driver.setAdapter(showAdapter);
        }else if(requestCode == REQUEST_CAR_TYPE && data != null){
            Bundle bundle = data.getExtras();
            if(bundle != null){
                // Car result: the returned flag, selections and model list replace the stored
                // ones. The adapter's last argument is false only when a center organ id is set
                // and the flag is "1".
                zflag = bundle.getString("flag");
                list_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                list_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                CarTypeSelectAdapter adater;
                if(!TextUtils.isEmpty(str_centerOrgainId)){
                    if(!TextUtils.isEmpty(zflag) && "1".equals(zflag)){
                        adater = new CarTypeSelectAdapter(getActivity(),list_selectModels,false);
                        gv_carType.setAdapter(adater);
                    }else{
                        adater = new CarTypeSelectAdapter(getActivity(),list_selectModels,true);
                        gv_carType.setAdapter(adater);
                    }
                }else{
                    adater = new CarTypeSelectAdapter(getActivity(),list_selectModels,true);
                    gv_carType.setAdapter(adater);
                }
            }
        }
    }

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
                // isDownAddr must be set before the popup opens, because the item click reads it
                // to pick the target field.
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
     * Listens on the host activity for the date-select action. Any earlier receiver is removed
     * first, so at most one instance from this fragment stays registered.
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
    /**
     * Must use the same activity the receiver was registered on.
     */
    private void unregisterReceiver(){
        getActivity().unregisterReceiver(timeReceiver);
    }

    /**
     * Reads every field fresh, builds the car and driver id strings, and checks the required
     * values in order. The first empty one gets its toast and stops the submit. Passenger count,
     * drop-off address and remark are optional.
     */
    private void submit(){
        str_phone = et_phone.getText().toString().trim();
        str_timeSelected= tv_usecartime.getText().toString().trim();
        String renshu = et_usecarpersonNum.getText().toString().trim();
        String shichang = et_usecarHowlong.getText().toString().trim();
        str_location = et_upcarAddr.getText().toString().trim();
        String downlocation = actv_downcarAddr.getText().toString().trim();
        String reason = et_usecarreason.getText().toString().trim();
        String beizhu = et_usecarBeizhu.getText().toString().trim();
        String driverstr = listToString(list_selectedDriver);
        String cartypestr;
        // With a center organ id, the car string pairs each id with its count, for example ids A
        // and B with counts 2 and 1 give "A|2,B|1". Without one it joins ids only, giving "A|B".
        if(!TextUtils.isEmpty(str_centerOrgainId)){
            cartypestr = carTypeListToString2(list_selectModels);
        }else{
            cartypestr = carTypeListToString(list_selectModels);
        }
        // This boolean is true when any selected car model is marked iszhuanche "1". It makes a
        // driver required.
        boolean zflag = iszhuanche(list_selectModels);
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
        }else if(TextUtils.isEmpty(cartypestr)){
            showCustomToast(getString(R.string.carnull));
        }else  if(zflag && TextUtils.isEmpty(driverstr)){
            showCustomToast(getString(R.string.selectzhuanchedriver));
        }
        else{
                submitDialog(str_selectDepartmentId,
                        str_selectDepartment,
                        str_useCarPersionId,
                        str_usecarPersonName,
                        str_phone,
                        str_timeSelected,
                        renshu,
                        shichang,
                        str_timeLevelSelect,
                        str_location,
                        downlocation,
                        reason,
                        beizhu,
                        cartypestr,
                        driverstr);
        }
    }

    /**
     * Shows a read-only summary in a dialog, and nothing is sent until its submit button is
     * pressed. The current tab read from the "currentposition" preferences goes with the request
     * as "index".
     */
    private void submitDialog(final String deptidSelect,
            final String deptnameSelect,
            final String personidSelect,
            final String personnameSelect,
            final String phoneinputSelect,
            final String usecarDateSelect,
            final String renshu,
            final String shichang,
            final String dateDanweiSelect,
            final String uplocationInput,
            final String downlocation,
            final String reason,
            final String beizhu,
            final String cartypestr,
            final String driverstr) {
        SharedPreferences currentsp = getActivity().getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        final String mCurrentTab  = currentsp.getString("mCurrentTab", "");
        Log.e("lyyo","mCurrentTab: "+mCurrentTab);
        View carSelectView = View.inflate(getActivity(), R.layout.car_easy_driver_applycar_dialog_show, null);
        final Dialog carDialog = ActivityUtils.showDialogByView(getActivity(),carSelectView,getString(R.string.orderdetails),1f,0.5f);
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
        RelativeLayout selectDriver_dialog = (RelativeLayout) carSelectView.findViewById(R.id.selectdriver_dialog);

        // Same test as isShowDriver: the driver line appears only for that area id with a
        // "success" flag.
        if(str_areaid.equals("0100102106105") && "success".equals(str_haszhuanche)){
            selectDriver_dialog.setVisibility(View.VISIBLE);
            userselectdriver_dialog.setVisibility(View.VISIBLE);
        }else{
            selectDriver_dialog.setVisibility(View.GONE);
            userselectdriver_dialog.setVisibility(View.GONE);
        }


        LinearLayout showprovince_dialog = (LinearLayout) carSelectView.findViewById(R.id.showprovice);
        showprovince_dialog.setVisibility(View.GONE);
        userdepte_dialog.setText(deptnameSelect);
        userperson_dialog.setText(personnameSelect);
        userpersonphone_dialog.setText(phoneinputSelect);
        usercartime_dialog.setText(usecarDateSelect);
        userpersonnum_dialog.setText(renshu);
        // Duration and unit are joined without a separator. The same joined string is posted as
        // "days".
        usercarlong_dialog.setText(shichang+dateDanweiSelect);
        useruplocation_dialog.setText(uplocationInput);
        userdowmlocation_dialog.setText(downlocation);
        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizhu);
        String cartypenamestr = "";
        // With a center organ id and zflag "1", cars are listed as typename:count pairs separated
        // by commas. Otherwise car numbers are joined with commas.
        if(!TextUtils.isEmpty(str_centerOrgainId)){
           if("1".equals(zflag)){
            if(list_selectModels != null){
                for(int i = 0; i < list_selectModels.size(); i++){
                    if(i == list_selectModels.size()-1){
                        cartypenamestr += list_selectModels.get(i).getTypename()+":"+list_selectModels.get(i).getSelectedCount();
                    }else{
                        cartypenamestr += list_selectModels.get(i).getTypename()+":"+list_selectModels.get(i).getSelectedCount()+",";
                    }
                }
            }
            userselectcar_dialog.setText(cartypenamestr);
           }else{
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
           }
        }else{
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
        }
        userselectcar_dialog.setText(cartypenamestr);
        // Driver names are joined with commas in the order the picker returned them. A null list
        // leaves the line empty.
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
        submit_dialog.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts, so the reply is only reported by
                // toast. "organid" carries the center organ id, "flag" the String field zflag, and
                // "user" the chosen person's id.
                carDialog.dismiss();
                Map<String, String> reqParmMap = new HashMap<String, String>();
                reqParmMap.put("days", shichang+dateDanweiSelect);
                reqParmMap.put("organid", str_centerOrgainId);
                reqParmMap.put("renshu", renshu);
                reqParmMap.put("startusetime", usecarDateSelect);
                reqParmMap.put("upplace", uplocationInput);
                reqParmMap.put("downplace", downlocation);
                reqParmMap.put("reason", reason);
                reqParmMap.put("selectcartype",cartypestr);
                reqParmMap.put("selectdriver",driverstr);
                reqParmMap.put("usepersonphone", phoneinputSelect);
                reqParmMap.put("useperson", personnameSelect);
                reqParmMap.put("flag",zflag);
                reqParmMap.put("user",personidSelect);
                reqParmMap.put("beizu",beizhu);
                reqParmMap.put("index",mCurrentTab);
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(getActivity(), null);
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        if (resultMap != null) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            // On "success" the server message is toasted and the apply activity is
                            // closed through its static instance. "fail" shows a fixed failure
                            // toast, and any other result or a null reply shows nothing.
                            if ("success".equals(result)) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                if(ApplyCarMainActivity.instance != null){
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
     * Joins driver ids with "|" and no trailing separator. For example, drivers d1 and d2 give
     * "d1|d2", and a null or empty list gives "".
     */
    private String listToString(List<DriverModel> selectIds){
        String str = "";
        if(selectIds != null && selectIds.size() != 0) {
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

    /**
     * Joins car model ids with "|", the same way as listToString. A null or empty list gives "".
     */
    private String carTypeListToString(List<CarTypeModel> models) {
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

    /**
     * Joins id|count pairs with commas, so two models give "A|2,B|1". A null or empty list gives
     * "".
     */
    private String carTypeListToString2(List<CarTypeModel> models) {
        String str = "";
        if (models != null && models.size() != 0) {
            for (int i = 0; i < models.size(); i++) {
                if (i == models.size() - 1) {
                    str += models.get(i).getId()+"|"+models.get(i).getSelectedCount();
                } else {
                    str += models.get(i).getId() +"|"+models.get(i).getSelectedCount()+ ",";
                }
            }
        }
        return str;
    }

    /**
     * Returns true as soon as one model's iszhuanche is exactly "1". A null or empty list gives
     * false.
     */
    private boolean iszhuanche(List<CarTypeModel> listItems){
        boolean flag = false;
        if (listItems != null && listItems.size() != 0) {
            for (CarTypeModel m : listItems) {
                String iszhuanche = m.getIszhuanche();
                if("1".equals(iszhuanche)){
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }


    /**
     * Makes the reason buttons act as a single choice. The previously chosen button is enabled
     * again, and the tapped one is disabled so it cannot be tapped twice. Its text is copied into
     * the reason field, which stays editable.
     */
    private class UseCarReasonButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            // On the first tap nothing is chosen yet, so there is no earlier button to enable
            // again.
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
     * Takes the date from the date-select broadcast. The date is always stored, but only shown in
     * the time field while this page is visible. submit reads the field, so a date received while
     * hidden is not what gets submitted.
     */
    private class SelectTimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")){
                str_timeSelected = intent.getStringExtra("date");
                Log.e("gac", "str_timeSelected:" + str_timeSelected);
                Log.e("gac","flag:"+flag);
                if(flag){
                    tv_usecartime.setText(str_timeSelected);
                }
            }
        }
    }
}
