/*
 * Lets the user reassign a vehicle dispatch task to a service point. It reads the task from the
 * launching Intent and loads service points from the server into a spinner; picking one loads that
 * point's car types into a list. A popup picks the start time and sends it back by broadcast, and
 * submit checks the inputs before a confirmation dialog posts the request. onCreate must find the
 * views before initValues fills them, and the receiver it registers is removed in onDestroy.
 * selectModels is one list shared by the car-type adapter, the spinner listener and submit.
 */
package com.obvoto.careasy.activity.diaobo;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.DiaobocarTypeAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.bean.ServicePointBean;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.view.DateSelectView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调拨页面
 */
public class DiaoboActivity extends BaseActivity implements View.OnClickListener{
    private Intent intent;
    private Bundle bundle;
    private TextView snoView;
    /**
     * Wraps the task bean unpacked from the Intent extras; onClick hands its referent to
     * showTaskDetails for the details dialog.
     */
    private WeakReference<TaskBean> carInfor;
    private RelativeLayout showdetailesLayout;
    private TextView applyidView;//申请人
    private String organid;
    private String role_type;
    /**
     * Sent as the "applyid" parameter when the reassignment is confirmed.
     */
    private String applyid;//申请id，提交数据用

    private TextView applydanweiView;
    private TextView ispaidriverView;
    private TextView usernumView;
    private TextView userdayView;
    private TextView cartypeView;
    private TextView carselectView;
    private TextView startDateView;//用车时间
    private TextView reasonView;//用车事由
    private TextView mysonphoneView;//联系方式
    private TextView userpersonphoneuseView;
    private TextView uplocationView;//上车地点
    private TextView downlocationView;//下车地址
    private Button closeBtn;
    private Button tooutBtn;//外调

    private Spinner spin_fuwuwangdian;//服务网点选择
    private ArrayAdapter<String> fuwuwangdianAdapter = null;
    /**
     * Parallel to fuwuwangdianids: index 0 holds the "please select" placeholder and each later
     * index is one service point returned by the server.
     */
    private String[] fuwuwangdiannames;//服务网点名称
    private String[] fuwuwangdianids;//服务网点id
    /**
     * Id of the service point currently chosen in the spinner, sent as "stationid"; "0" means the
     * placeholder.
     */
    private String fuwiwangdianid;//服务网点id
    private String fuwuwangdianname;
    private ProgressBar progressfuwuwangdian;//服务网点选择时候进度条

    private String carsign;//车辆标志

    private TextView timeselectView;//用车时间选择
    private String str_timeSelected;//选择的时间

    private EditText locationView;//上车地点
    private String locationselect;

    /**
     * Built by getCarTypeSelects in submit and read again by the confirm listener, so it must be
     * set before the dialog is confirmed.
     */
    private String selectCarType;//已选择车型标识，和对应数量id

    private ListView listView;
    private DiaobocarTypeAdapter adapter;
    /**
     * The same instance is passed to every DiaobocarTypeAdapter and read by submit; it is cleared
     * whenever the spinner selection changes or a point has no car types.
     */
    private List<CarTypeModel> selectModels = new ArrayList<CarTypeModel>();//选择车型列表
    private Button submitBtn;//提交按钮
    private String userid;
    private LinearLayout  selectedcar;
    private DateSelectView dateSelectView;
    private SelectTimeReceiver timeReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obvoto.careasy.R.layout.car_easy_diaobo);
        initView();
        initTitle();
        initValues();
        initCooperationSpinner();
        registerReceiver();
    }

    /**
     * 界面初始化，设置监听
     */
    private void initView(){
        snoView = (TextView) findViewById(com.obvoto.careasy.R.id.sno);
        timeselectView = (TextView) findViewById(com.obvoto.careasy.R.id.timeselect);
        showdetailesLayout = (RelativeLayout) findViewById(com.obvoto.careasy.R.id.showdetailes);
        spin_fuwuwangdian = (Spinner) findViewById(com.obvoto.careasy.R.id.spin_fuwuwangdian);
        locationView = (EditText) findViewById(com.obvoto.careasy.R.id.location);
        progressfuwuwangdian = (ProgressBar) findViewById(com.obvoto.careasy.R.id.progressfuwuwangdian);
        listView = (ListView) findViewById(com.obvoto.careasy.R.id.listView);
        selectedcar = (LinearLayout) findViewById(com.obvoto.careasy.R.id.selectedcar);

        // One popup is created here and reused by every tap on the time field; its chosen date
        // comes back through SelectTimeReceiver, not as a return value.
        dateSelectView = new DateSelectView(this);
        dateSelectView.delayMinutes = 0;

        submitBtn = (Button) findViewById(com.obvoto.careasy.R.id.submit);

        // These three views share this activity as listener, and onClick tells them apart by id.
        showdetailesLayout.setOnClickListener(this);
        timeselectView.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

    }

    /**
     * Does nothing when the Intent has no extras, leaving the task, ids and role fields null.
     * Otherwise it prefills the time and pickup location from the task, so submit can pass those
     * checks without user input.
     */
    private void initValues(){
        intent = getIntent();
        if (intent!=null){
            bundle = intent.getExtras();
            if (bundle!=null){
                TaskBean cinfo= bundle.getParcelable("carInfor");
                carInfor = new WeakReference<TaskBean>(cinfo);
                snoView.setText(carInfor.get().getSn());
                applyid = cinfo.getId();
                timeselectView.setText(carInfor.get().getStartusetime());
                locationView.setText(carInfor.get().getUpplace());
                role_type = bundle.getString("role_type");
                organid = bundle.getString("organid");
                userid = bundle.getString("userid");
                carInfor = new WeakReference<TaskBean>(cinfo);
                carsign = carInfor.get().getCarsign();
            }
        }
    }

    /**
     * 设置标题
     */
    private void initTitle(){
        // Replaces the default title with a custom layout; setting DISPLAY_SHOW_CUSTOM alone hides
        // the standard title and home views.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(com.obvoto.careasy.R.layout.action_bar_back_title);
        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(com.obvoto.careasy.R.id.actionbar_title);
        tv_title.setText(getResources().getString(com.obvoto.careasy.R.string.diaobotitle));
        Button bt_back =(Button) actionBar.getCustomView().findViewById(com.obvoto.careasy.R.id.btn_title_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

    }

    /**
     * 获取服务网点数据列表
     */
    private void initCooperationSpinner() {
        // The request carries no parameters. The progress bar shown here stays visible until the
        // completion callback hides it.
        Map<String, String> reqParmMap = new HashMap<String, String>();
        final HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,null);
        commAsyncTask.setShowDialog(2);
        progressfuwuwangdian.setVisibility(View.VISIBLE);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {

                progressfuwuwangdian.setVisibility(View.GONE);

                // When the "model" JSON cannot be turned into a map, an empty "list" entry is
                // substituted, so the code below falls into the empty branch and shows only the
                // placeholder.
                String reqResultStr = resultMap.get("model").toString();
                Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
                if (modelMap == null) {
                    modelMap = new HashMap<>();
                    modelMap.put("list", "");
                }
                String listStr = modelMap.get("list").toString();
                TypeToken<List<ServicePointBean>> typeToken = new TypeToken<List<ServicePointBean>>() {
                };
                List<ServicePointBean> listItems = StringUtils.convertMapToList(listStr, typeToken);

                // Builds arrays one longer than the result to make room for the placeholder. For
                // example, points A (id 5) and B (id 9) give names [please select, A, B] and ids
                // ["0", "5", "9"].
                if (listItems != null && listItems.size() != 0) {
                    fuwuwangdiannames = new String[listItems.size() + 1];
                    fuwuwangdianids = new String[listItems.size() + 1];
                    fuwuwangdiannames[0] = getResources().getString(R.string.pleaseselect);
                    fuwuwangdianids[0] = "0";
                    for (int i = 0; i < listItems.size(); i++) {
                        fuwuwangdiannames[i+1] = listItems.get(i).getStationname();
                        fuwuwangdianids[i+1] = listItems.get(i).getId();
                    }
                }else{
                    fuwuwangdiannames = new String[1];
                    fuwuwangdiannames[0] = getResources().getString(R.string.pleaseselect);
                    fuwuwangdianname = fuwuwangdiannames[0];

                    fuwuwangdianids = new String[1];
                    fuwuwangdianids[0] = "0";
                    fuwiwangdianid = fuwuwangdianids[0];
                }
                fuwuwangdianAdapter = new ArrayAdapter<>(DiaoboActivity.this, android.R.layout.simple_spinner_dropdown_item, fuwuwangdiannames);
                fuwuwangdianAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spin_fuwuwangdian.setAdapter(fuwuwangdianAdapter);
                // Starts on the placeholder; selecting it never loads car types because of the
                // name check in the listener.
                spin_fuwuwangdian.setSelection(0, true);

                // Both branches create arrays with at least one entry, so this always resets the
                // current choice to the placeholder after a reload.
                if (fuwuwangdianids.length != 0) {
                    fuwiwangdianid = fuwuwangdianids[0];
                    fuwuwangdianname = fuwuwangdiannames[0];
                }
                spin_fuwuwangdian.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        // The spinner position indexes both parallel arrays, keeping the id and
                        // name in step.
                        fuwiwangdianid = fuwuwangdianids[position];
                        fuwuwangdianname = fuwuwangdiannames[position];
                        // Clears the car types picked for the previous point, so their counts
                        // cannot be submitted against the new point.
                        selectModels.clear();
                        System.out.println("fuwiwangdianid: " + fuwiwangdianid);
                        // Detects the placeholder by comparing the display name with the resource
                        // string, not by checking position 0.
                        if (!getResources().getString(R.string.pleaseselect).equals(fuwuwangdianname)) {
                            initCarType(fuwiwangdianid);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

            }
        });
        commAsyncTask.execute(Constant.GET_COOPATION_URL, reqParmMap);
    }

    /**
     * 获取车型数据列表
     */
    private void initCarType(String id) {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        final HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(DiaoboActivity.this,null);
        reqParmMap.put("id", id);

        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {

                String reqResultStr = resultMap.get("model").toString();
                Map<String, Object> modelMap = StringUtils.transJsonToMap(reqResultStr);
                // Same fallback as the service point load: an unparsable model yields an empty
                // list and takes the else branch.
                if (modelMap == null) {
                    modelMap = new HashMap<>();
                    modelMap.put("list", "");
                }
                String listStr = modelMap.get("list").toString();
                TypeToken<List<CarTypeModel>> typeToken = new TypeToken<List<CarTypeModel>>() {
                };
                List<CarTypeModel> listItems = StringUtils.convertMapToList(listStr, typeToken);

                if (listItems != null && listItems.size() != 0) {
                    selectedcar.setVisibility(View.VISIBLE);
                    adapter = new DiaobocarTypeAdapter(DiaoboActivity.this,listItems,selectModels);
                    listView.setAdapter(adapter);
                } else {
                    selectedcar.setVisibility(View.VISIBLE);
                    adapter = null;
                    listView.setAdapter(null);
                    selectModels.clear();
                    showCustomToast(getString(R.string.nocartype));
                }
            }
        });
        commAsyncTask.execute(Constant.GET_CARTYPE_BY_ID_URL, reqParmMap);

    }

    /**
     * 注册接收时间选择广播
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        timeReceiver = new SelectTimeReceiver();
        registerReceiver(timeReceiver, filter);
    }
    /**
     * 取消广播注册
     */
    private void unregisterReceiver(){
        unregisterReceiver(timeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }


    /**
     * 显示车辆调度任务详情
     *
     * @param carInfor
     */
    private void showTaskDetails(final TaskBean carInfor) {
        View showtaskdetailsView = View.inflate(DiaoboActivity.this, R.layout.car_easy_start_par_car_item, null);
        final Dialog showtaskdetailsDialog = ActivityUtils.showDialogByView(DiaoboActivity.this, showtaskdetailsView, "订单" + carInfor.getSn() + "任务详情", 0.0F, 1.0F);

        applyidView = (TextView) showtaskdetailsView.findViewById(R.id.applyid);
        applydanweiView = (TextView) showtaskdetailsView.findViewById(R.id.applydanwei);
        ispaidriverView = (TextView) showtaskdetailsView.findViewById(R.id.ispaidriver);
        usernumView = (TextView) showtaskdetailsView.findViewById(R.id.usernum);
        userdayView = (TextView) showtaskdetailsView.findViewById(R.id.userdays);
        cartypeView = (TextView) showtaskdetailsView.findViewById(R.id.cartype);
        carselectView = (TextView) showtaskdetailsView.findViewById(R.id.carselect);
        startDateView = (TextView) showtaskdetailsView.findViewById(R.id.startDate);
        reasonView = (TextView) showtaskdetailsView.findViewById(R.id.reason);
        mysonphoneView = (TextView) showtaskdetailsView.findViewById(R.id.mysonphone);
        userpersonphoneuseView = (TextView) showtaskdetailsView.findViewById(R.id.userpersonphoneuse);
        uplocationView = (TextView) showtaskdetailsView.findViewById(R.id.uplocation);
        downlocationView = (TextView) showtaskdetailsView.findViewById(R.id.downlocation);
        TextView diaoboView = (TextView) showtaskdetailsView.findViewById(R.id.diaobo);
        LinearLayout tasklevledialog = (LinearLayout) showtaskdetailsView.findViewById(R.id.tasklevledialog);
        closeBtn = (Button) showtaskdetailsView.findViewById(R.id.close);
        tooutBtn = (Button) showtaskdetailsView.findViewById(R.id.toout);
        tooutBtn.setVisibility(View.GONE);
        diaoboView.setVisibility(View.GONE);
        tasklevledialog.setVisibility(View.GONE);

        if (carInfor != null) {
            applyidView.setText(carInfor.getUsername());
            applydanweiView.setText(carInfor.getAddOrganName());
            ispaidriverView.setText(carInfor.getDriver());
            usernumView.setText(carInfor.getRenshu());
            userdayView.setText(carInfor.getDays());
            String catselect = carInfor.getTypename();
            String catselectno = carInfor.getSelctcarnos();
            // Falls back to the selected car numbers when there is no type name; for example, a
            // typename of "null" makes the dialog show getSelctcarnos instead.
            if (TextUtils.isEmpty(catselect) || "null".equals(catselect)) {
                cartypeView.setText(catselectno);
            } else {
                cartypeView.setText(catselect);
            }
            startDateView.setText(carInfor.getStartusetime());
            reasonView.setText(carInfor.getReason());
            mysonphoneView.setText(carInfor.getAddUserPhone());
            String usephone = carInfor.getUsepersonphone();
            if (TextUtils.isEmpty(usephone) || "null".equals(usephone)) {
                userpersonphoneuseView.setText(getResources().getString(R.string.nullstr));
            } else {
                userpersonphoneuseView.setText(usephone);
            }
            String uplocation = carInfor.getUpplace();
            String downlocation = carInfor.getDownplace();
            if (TextUtils.isEmpty(uplocation) || "null".equals(uplocation)) {
                uplocationView.setText(getString(R.string.nullstr));
            } else {
                uplocationView.setText(uplocation);
            }
            if (TextUtils.isEmpty(downlocation) || "null".equals(downlocation)) {
                downlocationView.setText(getString(R.string.nullstr));
            } else {
                downlocationView.setText(downlocation);
            }

        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showtaskdetailsDialog.dismiss();
            }
        });
    }

    /**
     * 选择用车时间
     */
    private void selectUseCarTime() {

        dateSelectView.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 获取车型申请字符串格式:多个车型用逗号分割，车型和数量用竖线分割
     * @param listItems
     * @return
     */
    private String getCarTypeSelects(List<CarTypeModel> listItems){
        String selectcartypes = "";
        for (int i = 0; i < listItems.size(); i++) {
            if (i != listItems.size()-1){
                selectcartypes += listItems.get(i).getId()+"|"+listItems.get(i).getSelectedCount()+",";
            } else {
                selectcartypes += listItems.get(i).getId()+"|"+listItems.get(i).getSelectedCount();
            }
        }
        return selectcartypes;
    }
    /**
     * 提交
     *
     */
    private void submit() {
        selectCarType = getCarTypeSelects(selectModels);
        str_timeSelected = timeselectView.getText().toString().trim();
        locationselect = locationView.getText().toString().trim();
        // Fails both when no service point list ever loaded, leaving the name null, and when the
        // placeholder is still selected.
        if (TextUtils.isEmpty(fuwuwangdianname) || getString(R.string.pleaseselect).equals(fuwuwangdianname)) {
            showCustomToast(getString(R.string.norentcompany));
        }else if (TextUtils.isEmpty(str_timeSelected)) {
            showCustomToast(getString(R.string.noapplytime));
        }else if (TextUtils.isEmpty(locationselect)) {
            showCustomToast(getString(R.string.uplocationinput));
        }else if (TextUtils.isEmpty(selectCarType)) {
            showCustomToast(getString(R.string.nocartypeselect));
        }else {
            showDialog(fuwuwangdianname,str_timeSelected,locationselect,selectModels);
        }
    }


    /**
     * The parameters shadow the fields of the same names and feed only the summary text. The
     * confirm listener reads the service point id and the car-type string straight from the fields
     * set by submit.
     */
    private void showDialog(String fuwuwangdianname, String str_timeSelected, String locationselect, List<CarTypeModel> selectCarTypes) {
        View showtaskdetailsView = View.inflate(DiaoboActivity.this, R.layout.car_easy_diaobo_submit_dialog, null);
        final Dialog showtaskdetailsDialog = ActivityUtils.showDialogByView2(DiaoboActivity.this, showtaskdetailsView, getString(R.string.diaobomsg));
        TextView company_dialogView = (TextView) showtaskdetailsView.findViewById(R.id.company_dialog);
        TextView timeselect_dialogView = (TextView) showtaskdetailsView.findViewById(R.id.timeselect_dialog);
        TextView location_dialogView = (TextView) showtaskdetailsView.findViewById(R.id.location_dialog);
        LinearLayout selectedcar_dialog = (LinearLayout) showtaskdetailsView.findViewById(R.id.selectedcar_dialog);
        TextView cartypeselect_dialog = (TextView) showtaskdetailsView.findViewById(R.id.cartypeselect_dialog);
        selectedcar_dialog.setVisibility(View.VISIBLE);
        Button cancel_button = (Button) showtaskdetailsView.findViewById(R.id.cancel_button);
        Button confirm_button = (Button) showtaskdetailsView.findViewById(R.id.confirm_button);

        company_dialogView.setText(fuwuwangdianname);
        timeselect_dialogView.setText(str_timeSelected);
        location_dialogView.setText(locationselect);
        String showcartype = "";
        // Each chosen type adds one "typename|count" line. The text is reset on every pass, so
        // after the loop it shows all lines; with an empty list it is never set.
        for (CarTypeModel carTypeModel:selectCarTypes){
            showcartype += carTypeModel.getTypename()+"|"+carTypeModel.getSelectedCount()+"\n" ;
            cartypeselect_dialog.setText(showcartype);
        }
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showtaskdetailsDialog.dismiss();
            }
        });
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before the request starts, so a failure is reported only by
                // the toast below and the user can confirm again from a fresh dialog.
                showtaskdetailsDialog.dismiss();
                Log.d("---lyyo---","名称："+fuwuwangdianname+" id: "+fuwiwangdianid+" 时间："+str_timeSelected+" 地点： "+locationselect+" 车型： "+selectCarType);
                Map<String, String> reqParmMap = new HashMap<String, String>();
                final HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(DiaoboActivity.this,null);
                reqParmMap.put("stationid", fuwiwangdianid);//服务网点id
                reqParmMap.put("applyid", applyid);//申请id
                reqParmMap.put("startusetime", str_timeSelected);//申请用车时间
                reqParmMap.put("uplocation", locationselect);//上车地点
                reqParmMap.put("selectcartype", selectCarType);//选择车型及数量
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                        // Both values are cast to String; only the exact result "success" closes
                        // the screen. Any other result keeps it open and shows the server message.
                        String result = (String) resultMap.get("result");
                        String message = (String) resultMap.get("message");
                        if ("success".equals(result)) {
                            Toast.makeText(DiaoboActivity.this, message, Toast.LENGTH_SHORT).show();
                            DiaoboActivity.this.finish();
                        }else{
                            Toast.makeText(DiaoboActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                commAsyncTask.execute(Constant.SUBMIT_DIAOBO_URL, reqParmMap);

            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.submit:

                submit();
                break;
            case R.id.showdetailes:

                showTaskDetails(carInfor.get());
                break;
            case R.id.timeselect:
                selectUseCarTime();
                break;
            default:
                break;
        }
    }

    /**
     * Updates both the field and the visible time text. submit re-reads the text view, so the text
     * view is what counts for the request.
     */
    private class SelectTimeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the action again even though the filter admits only this one; a matching
            // intent without a "date" extra sets the time to null.
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                str_timeSelected = intent.getStringExtra("date");
                timeselectView.setText(str_timeSelected);
            }
        }
    }
}
