/*
 * Runs a screen where a dispatcher assigns cars and drivers to one order. Choosing a billing car
 * type loads its free cars and drivers, choosing a plate loads its pricing classes and current
 * tasks, and choosing a class loads its mileage and fees. Each confirmed choice is appended by
 * addToSelectedList to ten parallel lists and inserted at the front of taskRecords, which backs
 * the pending list on screen; the delete button and the final submit both rely on those lists
 * staying aligned. Every server call goes through PostTask, whose subclasses map positional string
 * arguments to form fields and write replies back into the activity's fields and spinners.
 * Submitting joins each list with "|", sends them in one request and closes the screen on success.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.adapter.CarInforAdapter;
import com.obvoto.careasy.adapter.DriverListAdapter2;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.CarInfor;
import com.obvoto.careasy.model.CarTaskInfo;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.PriceTypeModel;
import com.obvoto.careasy.bean.SpinnerModel;
import com.obvoto.careasy.model.TaskRecord;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.NoScrollListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartDiaoDuPaicarActivity extends Activity implements View.OnClickListener {
    ProgressBar serviceSiteProgress;
    ProgressBar feeCarTypeProgress;
    ProgressBar plateProgress;
    ProgressBar driverProgress;
    ProgressBar priceBarProgress;
    ProgressBar priceProgress;
    private ImageView backIcon;
    Spinner carTypeSpinner;
    Spinner plateSpinner;
    Spinner driverSpinner;
    Spinner feeCarTypeSpinner;
    Button dispatchButton;// 派车,进行勾选到待派车列表
    LinearLayout selectedCarLayout;
    private LinearLayout discountLayout;
    NoScrollListView taskListView;
    EditText canMileEdit;
    EditText dayFeeEdit;
    EditText outMileFeeEdit;
    private EditText remarkEdit;
    /**
     * Backs taskListView with the taskRecords list object itself, so rows added to or removed from
     * that list show once notifyDataSetChanged runs.
     */
    CarTaskAdapter taskAdapter;
    /**
     * Role received as "role_type"; "1" shows the service row, the discount field and the discount
     * column of each pending row, and hides the transfer-out button in the detail dialog.
     */
    String roleType;
    String organId;
    String userId;
    /**
     * Read from the passed order's getRentalPrice and sent as the "organid" field whenever drivers
     * are loaded.
     */
    private String ownerId;
    /**
     * Read from the "servermodel" preference; an empty value or "0" shows the task level rows on
     * the screen and in the detail dialog.
     */
    private String serverModel;
    private LinearLayout taskLevelLayout;
    private SharedPreferences prefs;
    private View serviceLine;
    private View discountLine;
    private LinearLayout serviceLayout;
    ScrollView scrollView;
    // 用来显示下拉选项
    RelativeLayout driverSpinnerLayout;
    EditText discountEdit;
    // 点击后显示任务详情
    private RelativeLayout detailLayout;
    Button submitButton;// 最终提交数据,进行派车成功
    private boolean networkAvailable;
    /**
     * Weak reference to the order passed as "carInfor"; LoadCarInfoTask refills this same object,
     * so showTaskDetail and DetailOutListener read current data through it.
     */
    private WeakReference carRef;
    /**
     * Task type sent as the "level" field on submit; starts as the last entry of taskTypes and
     * then follows categorySpinner.
     */
    String defaultTaskType;
    /**
     * Level returned by LoadCarLevelTask for the chosen car, stored in each pending row.
     */
    String carLevel;
    /**
     * Set together with carTypeCode from carTypeCodes by CarTypeSelectListener, so both hold the
     * same code; it goes into feeIdList and is used to reload cars and drivers.
     */
    String carTypeId;
    String carTypeName;
    String carTypeCode;
    /**
     * Pricing class name and id chosen on carTypeSpinner; a name equal to the "please select" text
     * makes addToSelectedList refuse the row.
     */
    String feeType;
    String feeTypeId;
    /**
     * Id of the car chosen on plateSpinner, taken from the ids array held by PlateSelectListener;
     * stored in carIdList.
     */
    String plateNo;
    /**
     * Plate text chosen on plateSpinner; null until a car type is picked, and set back to the
     * "please select" text on every car type change.
     */
    String selectedPlate;
    /**
     * Id of the driver chosen on driverSpinner, taken from driverIds; stored in driverIdList and
     * used as the key to the driver's task list.
     */
    String carId;
    /**
     * Driver name from driverSpinner or, when no driver is listed, typed into transferDriverEdit;
     * compared with driverNameList to hide drivers already pending.
     */
    String driverName;
    String remark;
    private String carInforId;
    /**
     * Plate texts for plateSpinner, built by SubmitCarTask with the "please select" text at index
     * 0 so a spinner position indexes it directly.
     */
    String[] plateNos;
    String[] carTypeNames;
    /**
     * Codes aligned with carTypeNames by position; index 0 is "0" for the "please select" entry.
     */
    String[] carTypeCodes;
    String[] driverNames;
    String[] driverIds;
    String[] feeTypeNames;
    String[] feeTypeIds;
    String[] levelNames;
    EditText transferDriverEdit;
    /**
     * Pricing class names filled by buildDriverOptions and shown on carTypeSpinner; plateOptionIds
     * holds the ids at the same positions, "0" at index 0.
     */
    String[] plateOptions;
    String[] plateOptionIds;
    // 派车任务类型列表
    String[] taskTypes;
    private Intent intent;
    private Bundle extras;
    private TextView snoText;

    private TextView applyIdText;

    // 申请单位
    private TextView applyUnitText;

    private TextView payDriverText;
    private TextView userNumText;
    private TextView userDaysText;
    private TextView carTypeText;
    private TextView carSelectText;
    private TextView startDateText;
    private TextView reasonText;
    private TextView mySonPhoneText;
    private TextView userPhoneText;
    private TextView upLocationText;
    private TextView downLocationText;
    private Button closeButton;
    private Button toOutButton;

    /**
     * Points at the live activity; onDestroy clears it only while it still points at this
     * instance, so a newer screen keeps its reference.
     */
    public static StartDiaoDuPaicarActivity instance = null;
    private Spinner categorySpinner;
    Spinner siteSpinner;
    private ArrayAdapter categoryAdapter = null;// 用车类别适配器
    ArrayAdapter plateAdapter = null;
    ArrayAdapter driverAdapter = null;
    ArrayAdapter feeTypeAdapter = null;
    ArrayAdapter levelAdapter = null;
    ArrayAdapter siteAdapter = null;
    /**
     * Mileage text confirmed in the car task dialog, "0" when blank; each pending row stores it in
     * priceList, which is sent as "startwatches".
     */
    String selectedPrice = "0";
    /**
     * These lists, apart from taskRecords, hold one entry per pending row in the order rows were
     * added; the same index means the same row in every one, and the delete button relies on that.
     */
    List carNoList = new ArrayList();
    List carIdList = new ArrayList();
    List driverNameList = new ArrayList();
    List driverIdList = new ArrayList();
    List mileFeeList = new ArrayList();
    List priceList = new ArrayList();
    List feeIdList = new ArrayList();
    List feeTypeList = new ArrayList();
    List feeTypeIdList = new ArrayList();
    // 待派车列表记录
    List taskRecords = new ArrayList();
    List discountList = new ArrayList();
    // 为true时需要重新加载该条记录详情
    private boolean isFromDetail=false;
    String emptyText = "";

    // 转车司机输入监听器
    TextWatcher plateWatcher = new PlateTextWatcher(this);

    // 折扣率输入监听器
    TextWatcher discountWatcher = new DiscountTextWatcher(this);

    /**
     * The handler is a static nested class holding only a weak reference; it is created during
     * construction on the main thread and so handles its messages there.
     */
    @SuppressLint("HandlerLeak")
    private Handler taskListHandler = new TaskListHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_start_par_car);
        AppManager.getInstance().addActivity(this);
        // The calls that follow depend on their order: initViews must run first because the others
        // use its views, and initPreferencesAndList sets taskTypes before setupCategorySpinner
        // reads it.
        ActivityRegistry.getInstance().register(this);
        // 保存当前实例
        instance = this;
        // 初始化控件
        initViews();
        // 初始化配置和待派车列表
        initPreferencesAndList();
        // 读取传递参数，进行数据初始化
        readIntentData();
        // 加载用车类别
        setupCategorySpinner();

        // 加载车牌号列表
        loadCarList();
        // 加载任务派车类别
        loadTaskTypes();

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        snoText = (TextView) findViewById(R.id.sno);

        serviceLine = (View) findViewById(R.id.fuwuline);
        serviceLayout = (LinearLayout) findViewById(R.id.fuwulayout);
        // 是否有网络
        networkAvailable = NetworkUtils.isNetworkAvailable(StartDiaoDuPaicarActivity.this);
        // 用车类别
        categorySpinner = (Spinner) findViewById(R.id.spin_leibie);
        // 服务网点
        siteSpinner = (Spinner) findViewById(R.id.spin_fuwuwangdian);
        // 计费方式选择
        feeCarTypeSpinner = (Spinner) findViewById(R.id.spin_feecartype);
        // 车辆级别
        carTypeSpinner = (Spinner) findViewById(R.id.spin_jiaocheleibie);
        // 车牌号
        plateSpinner = (Spinner) findViewById(R.id.spin_carpaihao);
        // 车辆司机
        driverSpinner = (Spinner) findViewById(R.id.spin_siji);
        // 用来显示下拉选项
        driverSpinnerLayout = (RelativeLayout) findViewById(R.id.showspinnersiji);

        // 转车输入司机
        transferDriverEdit = (EditText) findViewById(R.id.zhuanchesiji);
        // From here every edit of the transfer driver field overwrites driverName; clearing the
        // field sets it back to the "please select" text.
        transferDriverEdit.addTextChangedListener(plateWatcher);
        // 服务网点
        serviceSiteProgress = (ProgressBar) findViewById(R.id.progressfuwuwangdian);

        // 计费方式加载
        feeCarTypeProgress = (ProgressBar) findViewById(R.id.progressfeecartype);

        // 车牌号
        plateProgress = (ProgressBar) findViewById(R.id.progresscarpaihao);
        // 司机
        driverProgress = (ProgressBar) findViewById(R.id.progresssiji);
        // 价格
        priceBarProgress = (ProgressBar) findViewById(R.id.progresspricebar);
        priceProgress = (ProgressBar) findViewById(R.id.progressprice);
        // 任务级别是否显示
        taskLevelLayout = (LinearLayout) findViewById(R.id.tasklevel);

        // 折扣率是否显示
        discountLayout = (LinearLayout) findViewById(R.id.showzhekoulv);

        discountLine = (View) findViewById(R.id.showzhekouline);
        // 增加到待派车辆列表并加载司机
        dispatchButton = (Button) findViewById(R.id.paicar);
        // 勾选中的待派车辆记录
        selectedCarLayout = (LinearLayout) findViewById(R.id.selectedcar);
        // 待派车信息列表
        taskListView = (NoScrollListView) findViewById(R.id.listView);
        backIcon = (ImageView) findViewById(R.id.btn_title_back);
        // 提交按钮
        submitButton = (Button) findViewById(R.id.submit);
        // 可行里程
        canMileEdit = (EditText) findViewById(R.id.canmile);
        // 包天费
        dayFeeEdit = (EditText) findViewById(R.id.dayfee);
        // 超里程/天费用
        outMileFeeEdit = (EditText) findViewById(R.id.outmilefee);
        // 待派车列表备注
        remarkEdit = (EditText) findViewById(R.id.beizhu);
        // 折扣率
        discountEdit = (EditText) findViewById(R.id.zhekoulv);
        // Each edit is range-checked by DiscountTextWatcher, which replaces values outside 0 to 1
        // with "1".
        discountEdit.addTextChangedListener(discountWatcher);
        // 触发显示任务详情
        detailLayout = (RelativeLayout) findViewById(R.id.showdetailes);
        scrollView = (ScrollView) findViewById(R.id.scrollViewve);

        // All four clicks go to onClick, which dispatches on the view id.
        backIcon.setOnClickListener(this);
        dispatchButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        detailLayout.setOnClickListener(this);

    }



    /**
     * 读取传递参数，进行数据初始化
     */
    private void readIntentData() {
        intent = getIntent();

        if (intent != null) {
            extras = intent.getExtras();
            if (extras != null) {
                // The order to dispatch; its getters serve as slots, e.g. getCarNameText holds the
                // order id and getCarPlate the order number, as LoadCarInfoTask fills them.
                CarInfor sinfor = (CarInfor) extras.getParcelable("carInfor");
                // 是否需要加载记录详情
                this.isFromDetail=extras.getBoolean("flag");
                // 派车人角色
                this.roleType = extras.getString("role_type");
                //获取用户归属单位
                this.organId= extras.getString("organid");
                //获取用户id
                this.userId= extras.getString("userid");
                carRef = new WeakReference(sinfor);
                // The order id, sent as "id" both when reloading details and on the final submit.
                carInforId=((CarInfor) carRef.get()).getCarNameText();
                ownerId=((CarInfor) carRef.get()).getRentalPrice();
                // Only role "1" sees the service row and the discount field; for other roles the
                // hidden, empty discount field is turned into "1" by addToSelectedList.
                if ("1".equals(roleType)) {
                    serviceLine.setVisibility(View.VISIBLE);
                    serviceLayout.setVisibility(View.VISIBLE);
                    discountLayout.setVisibility(View.VISIBLE);
                    discountLine.setVisibility(View.VISIBLE);
                } else {
                    serviceLine.setVisibility(View.GONE);
                    serviceLayout.setVisibility(View.GONE);
                    discountLayout.setVisibility(View.GONE);
                    discountLine.setVisibility(View.GONE);
                }

            }
            // 单号
            snoText.setText(((CarInfor) carRef.get()).getCarPlate());
            // The order's usage time is prefilled as the remark; submitOrder sends whatever
            // remains in the field as "beizu".
            String usageTime=((CarInfor) carRef.get()).getUsageTime();
            remarkEdit.setText(usageTime);
            // 需要时获取该条记录详情
            if(isFromDetail){
                // Reloads the order by id; LoadCarInfoTask refills the order and adds the cars
                // already dispatched for it as pending rows.
                new LoadCarInfoTask(StartDiaoDuPaicarActivity.this).execute(new String[] {carInforId, AppConstants.ORDER_DETAIL_URL});
            }

        }

    }

    /**
     * 初始化配置和待派车列表
     */
    private void initPreferencesAndList() {
        // 初始化派车类别数据
        taskTypes = getResources().getStringArray(R.array.tasktype_list);

        // 查看是否需要显示任务级别
        prefs = getSharedPreferences("rempsw.xml", MODE_PRIVATE);
        // A missing preference reads as "0". readIntentData runs afterwards and sets serviceLine
        // again from the role, so for that line the role decides.
        serverModel = prefs.getString("servermodel", "0");
        if (TextUtils.isEmpty(serverModel) || "0".equals(serverModel)) {
            taskLevelLayout.setVisibility(View.VISIBLE);
            // 服务网点显示
            serviceLine.setVisibility(View.VISIBLE);
        } else {
            taskLevelLayout.setVisibility(View.GONE);
            // 服务网点隐藏
            serviceLine.setVisibility(View.GONE);
        }
        // 显示任务的详细列表
        taskAdapter = new CarTaskAdapter(
                StartDiaoDuPaicarActivity.this,
                StartDiaoDuPaicarActivity.this, taskRecords);
        taskListView.setAdapter(taskAdapter);
    }

    private void setupCategorySpinner() {
        // Built from the resource list; LoadTaskTypeTask swaps in a new adapter when the server
        // list arrives.
        categoryAdapter = new ArrayAdapter(StartDiaoDuPaicarActivity.this,
                android.R.layout.simple_spinner_dropdown_item, taskTypes);

        categoryAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        categorySpinner.setAdapter(categoryAdapter);

        // 默认选中最后一个任务类型
        categorySpinner.setSelection(taskTypes.length - 1, true);

        // 设置默认的任务类型
        if (taskTypes.length != 0) {
            defaultTaskType = taskTypes[taskTypes.length - 1];
        }

        // The listener indexes the taskTypes field, so it keeps working after LoadTaskTypeTask
        // replaces that array.
        categorySpinner.setOnItemSelectedListener(new TaskTypeSelectListener(
                this));

    }

    /**
     * Called from TaskListHandler on the main thread, so this Handler is bound to the main looper
     * and DelayRunnable's second run scrolls there.
     */
    final void startRefreshThread() {
        Handler handler = new Handler();
        // 开启新的线程
        new Thread(new DelayRunnable(this, handler)).start();
    }

    /**
     * 加载车牌号列表
     */
    private void loadCarList() {
        // networkAvailable is sampled once in initViews for the first loads. The loads and submits
        // that follow a user's choice check the current connection instead.
        if (!networkAvailable) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Sends only the URL, so the form is empty; LoadCarTypeTask fills feeCarTypeSpinner,
            // whose selection starts the car, plate and driver chain.
            new LoadCarTypeTask(this).execute(new String[] {AppConstants.CAR_LIST_URL});
        }

    }

    /**
     * Appends each row's car id to carIdList and returns that same list; a null or empty input
     * leaves it unchanged. LoadCarInfoTask calls this and the nine collectors below in one pass,
     * so all lists grow by the same count.
     */
    private List collectCarIds(List carInforList) {
        if (carInforList == null || carInforList.size() == 0) {
            return carIdList;
        }

        for (int i = 0; i < carInforList.size(); i++) {
            carIdList.add(((CarTaskInfo) carInforList.get(i)).getCarId());
        }

        return carIdList;
    }

    /**
     * Appends plates to carNoList, which SubmitCarTask uses to hide cars already pending.
     */
    private List collectCarNos(List carInforList) {
        if (carInforList == null || carInforList.size() == 0) {
            return carNoList;
        }

        for (int i = 0; i < carInforList.size(); i++) {
            carNoList.add(((CarTaskInfo) carInforList.get(i)).getCarNo());
        }

        return carNoList;
    }

    /**
     * Appends driver ids in input order, matching the car ids added by collectCarIds.
     */
    final List collectDriverIds(List carInforList) {
        if (carInforList == null || carInforList.size() == 0) {
            return driverIdList;
        }

        for (int i = 0; i < carInforList.size(); i++) {
            driverIdList.add(((CarTaskInfo) carInforList.get(i)).getDriverId());
        }

        return driverIdList;
    }

    /**
     * Appends driver names, which LoadDriverTask uses to hide drivers already pending.
     */
    final List collectDriverNames(List carInforList) {
        if (carInforList == null || carInforList.size() == 0) {
            return driverNameList;
        }

        for (int i = 0; i < carInforList.size(); i++) {
            driverNameList.add(((CarTaskInfo) carInforList.get(i))
                    .getDriverName());
        }

        return driverNameList;
    }

    /**
     * Each entry packs three values as canMile:dayFee:outMileFee; for 100, 300 and 2 it is
     * "100:300:2", the same form addToSelectedList builds.
     */
    final List collectMileFees(List taskInfoList) {
        if (taskInfoList == null || taskInfoList.size() == 0) {
            return mileFeeList;
        }

        for (int i = 0; i < taskInfoList.size(); i++) {

            String taskMileFee = ((CarTaskInfo) taskInfoList.get(i)).getCanMile()
                    + ":"
                    + ((CarTaskInfo) taskInfoList.get(i)).getDayFee()
                    + ":"
                    + ((CarTaskInfo) taskInfoList.get(i)).getOutMileFee();
            mileFeeList.add(taskMileFee);
        }

        return mileFeeList;
    }

    /**
     * Appends each row's discount to discountList as returned, with no default for empty values.
     */
    final List collectFeeIds(List discount) {
        if (discount == null || discount.size() == 0) {
            return discountList;
        }
        for (int i = 0; i < discount.size(); i++) {
            String dis = ((CarTaskInfo) discount.get(i)).getDiscount();
            discountList.add(dis);
        }

        return discountList;
    }

    /**
     * An empty, missing or literal "null" price becomes "0"; prices "120", null and "null" append
     * "120", "0" and "0".
     */
    final List collectPrices(List taskInfoList) {
        if (taskInfoList == null || taskInfoList.size() == 0) {
            return priceList;
        }

        for (int i = 0; i < taskInfoList.size(); i++) {
            String price = ((CarTaskInfo) taskInfoList.get(i)).getPrice();
            if (!TextUtils.isEmpty(price) && !"null".equals(price)) {
                priceList.add(((CarTaskInfo) taskInfoList.get(i))
                        .getPrice());
            } else {
                priceList.add("0");
            }
        }

        return priceList;
    }

    /**
     * 费用id
     * */
    final List collectFeeIdsByPrice(List taskInfoList) {
        if (taskInfoList == null || taskInfoList.size() == 0) {
            return feeIdList;
        }
        for (int i = 0; i < taskInfoList.size(); i++) {
            String price = ((CarTaskInfo) taskInfoList.get(i)).getPrice();
            if (!TextUtils.isEmpty(price) && !"null".equals(price)) {
                feeIdList.add(((CarTaskInfo) taskInfoList.get(i)).getFeeId());
            } else {
                feeIdList.add("0");
            }
        }

        return feeIdList;
    }

    /**
     * 计费方式
     * */
    final List collectFeeTypes(List taskInfoList) {
        if (taskInfoList == null || taskInfoList.size() == 0) {
            return feeTypeList;
        }
        for (int i = 0; i < taskInfoList.size(); i++) {
            String price = ((CarTaskInfo) taskInfoList.get(i)).getPrice();
            if (!TextUtils.isEmpty(price) && !"null".equals(price)) {
                feeTypeList.add(((CarTaskInfo) taskInfoList.get(
                        i)).getFeeType());
            } else {
                feeTypeList.add("0");
            }
        }

        return feeTypeList;
    }

    final List collectFeeTypeIds(List taskInfoList) {
        if (taskInfoList == null || taskInfoList.size() == 0) {
            return feeTypeIdList;
        }
        for (int i = 0; i < taskInfoList.size(); i++) {
            String price = ((CarTaskInfo) taskInfoList.get(i)).getPrice();
            if (!TextUtils.isEmpty(price) && !"null".equals(price)) {
                feeTypeIdList.add(((CarTaskInfo) taskInfoList.get(
                        i)).getFeeTypeId());
            } else {
                feeTypeIdList.add("0");
            }
        }

        return feeTypeIdList;
    }

    /**
     * 生成待派车列表记录,新记录放在最前面
     */
    final List collectTaskRecords(List taskInfoList) {
        if (taskInfoList == null || taskInfoList.size() == 0) {
            return taskRecords;
        }
        for (int i = 0; i < taskInfoList.size(); i++) {
            CarTaskInfo info = (CarTaskInfo) taskInfoList.get(i);
            String mileFee = info.getCanMile() + ":" + info.getDayFee() + ":"
                    + info.getOutMileFee();
            String price = info.getPrice();
            String recordPrice = !TextUtils.isEmpty(price) && !"null".equals(price)
                    ? info.getPrice() : "0";
            taskRecords.add(
                    0,
                    new TaskRecord(info.getCarNo(), info.getCarTypeName(),
                            info.getDriverName(), info.getCarId(), info.getDriverId(),
                            info.getCarLevel(), info.getFeeId(), info.getFeeType(),
                            info.getFeeTypeId(), recordPrice, info.getCanMile(),
                            info.getDayFee(), info.getOutMileFee(), mileFee,
                            info.getDiscount()));
        }

        return taskRecords;
    }

    /**
     * 加载任务派车类别
     */
    private void loadTaskTypes() {

        // On success LoadTaskTypeTask replaces taskTypes and resets the default to the last entry.
        if (!networkAvailable) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
            return;
        } else {
            new LoadTaskTypeTask(this).execute(new String[] {AppConstants.TASK_TYPE_URL});
        }

    }

    /**
     * Returns one slot more than the input: index 0 holds the "please select" text, so spinner
     * position p shows item p - 1. Two types give [please select, name1, name2].
     */
    final String[] buildPlateOptions(List carInforList) {
        String[] plateOptionNames = new String[carInforList.size() + 1];

        plateOptionNames[0] = getResources().getString(R.string.pleaseselect);

        for (int i = 0; i < carInforList.size(); i++) {
            plateOptionNames[i + 1] = ((SpinnerModel) carInforList.get(i)).getName();
        }

        return plateOptionNames;
    }

    /**
     * Pairs with buildPlateOptions: "0" sits at index 0 so ids line up with names by position.
     */
    final String[] buildPlateOptionIds(List carInforList) {
        String[] plateOptionIds = new String[carInforList.size() + 1];

        plateOptionIds[0] = "0";

        for (int i = 0; i < carInforList.size(); i++) {
            plateOptionIds[i + 1] = ((SpinnerModel) carInforList.get(i)).getId();
        }
        return plateOptionIds;
    }

    /**
     * 依赖加载车牌号，加载车辆级别
     * */
    public void loadCarLevels(String carId) {
        // Checks the current connection rather than the flag sampled in initViews.
        if (!NetworkUtils.isNetworkAvailable(StartDiaoDuPaicarActivity.this)) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
            return;
        } else {
            new LoadCarLevelTask(this).execute(new String[] {carId, AppConstants.CAR_LEVEL_URL});
        }
    }

    /**
     * Writes the plateOptions field as well as returning it; LoadCarLevelTask ignores the return
     * value and setupPlateSpinner reads the field.
     */
    final String[] buildDriverOptions(List driverInforList) {
        plateOptions = new String[driverInforList.size() + 1];

        plateOptions[0] = getString(R.string.pleaseselect);

        for (int i = 0; i < driverInforList.size(); i++) {
            plateOptions[i + 1] = ((PriceTypeModel) driverInforList.get(i))
                    .getName();
        }

        return plateOptions;
    }

    /**
     * Likewise writes plateOptionIds, with "0" for the "please select" entry.
     */
    final String[] buildDriverOptionIds(List driverInforList) {
        plateOptionIds = new String[driverInforList.size() + 1];

        plateOptionIds[0] = "0";

        for (int i = 0; i < driverInforList.size(); i++) {
            plateOptionIds[i + 1] = ((PriceTypeModel) driverInforList
                    .get(i)).getId();
        }
        return plateOptionIds;
    }

    /**
     * 设置车辆级别选择列表
     */
    final void setupPlateSpinner() {

        feeTypeAdapter = new ArrayAdapter(StartDiaoDuPaicarActivity.this,
                android.R.layout.simple_spinner_dropdown_item, plateOptions);
        feeTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carTypeSpinner.setAdapter(feeTypeAdapter);

        // Starts on the "please select" entry. plateOptions always holds at least that entry, so
        // feeType takes its text and the fee fields are reset to "0" until the user picks a class,
        // which FeeSpinnerListener then handles.
        carTypeSpinner.setSelection(0, true);
        // 设置默认选项
        if (plateOptions.length != 0) {
            feeType = plateOptions[0];
            feeTypeId = plateOptionIds[0];
        }
        if (!getResources().getString(R.string.pleaseselect).equals(feeType)
                && !getResources().getString(R.string.pleaseselect)
                .equals(carTypeName)) {
            loadFeeTypes(carTypeCode, feeTypeId);
        } else {
            priceBarProgress.setVisibility(View.GONE);
            canMileEdit.setText("0");
            dayFeeEdit.setText("0");
            outMileFeeEdit.setText("0");
        }

        // Attached after the adapter and the reset; the listener repeats the same choice logic for
        // later picks.
        carTypeSpinner.setOnItemSelectedListener(new FeeSpinnerListener(this));
    }

    private void loadFeeTypes(String carTypeCode, String feeTypeId) {
        if (!NetworkUtils.isNetworkAvailable(StartDiaoDuPaicarActivity.this)) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
        } else {
            // Sends carTypeCode as "cartypeid" and the feeTypeId field as "billingtype";
            // LoadFeeTask keeps only the reply row whose id equals that billing type.
            new LoadFeeTask(this).execute(new String[] {carTypeCode, this.feeTypeId, AppConstants.FEE_TYPE_URL});
        }
    }

    /**
     * 依赖加载车牌号，加载车辆司机
     */
    private void loadDriversForCarType(String carTypeId, String cartypeCode) {
        System.out.println("cartypeid: " + cartypeCode);
        if (!NetworkUtils.isNetworkAvailable(StartDiaoDuPaicarActivity.this)) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();

        } else {
            // Sends car type id, code and ownerId as "cartypeid", "cartypecode" and "organid";
            // LoadDriverTask rebuilds driverSpinner without drivers already pending.
            new LoadDriverTask(this).execute(new String[] {carTypeId, cartypeCode,ownerId, AppConstants.DRIVER_LIST_URL});
        }
    }

    /**
     * 加载 车的服务轨迹
     */
    private void loadDriversForCar(String carTypeId) {
        // Has no connectivity check of its own; LoadOrderTask shows the car's current tasks and
        // mileage in a dialog.
        new LoadOrderTask(this).execute(new String[] {carTypeId, AppConstants.CAR_TASK_URL});
    }

    /**
     * 显示 车辆当前任务状态
     */

    final void showCarTaskDialog(List carInforList) {
        // Expects the list from LoadOrderTask: its first item carries the mileage in
        // getPassengerCount, and "nodata" in getCarEngine marks a marker item meaning the car has
        // no tasks.
        View remartView = View.inflate(this,
                R.layout.car_easy_show_cartask_dialog, null);
        Dialog dialog = DialogUtils.createDialog(this, remartView, "车辆"
                + selectedPlate + "当前任务状态", 1.0F, 0.5F);

        final EditText mileageEdit = (EditText) remartView
                .findViewById(R.id.et_gongli);
        ListView driverListView = (ListView) remartView
                .findViewById(R.id.driverlistView);

        TextView driverTipView = (TextView) remartView
                .findViewById(R.id.drivertextViewshow);
        // 取消
        Button cancelButton = (Button) remartView
                .findViewById(R.id.dialogCancel);

        Button confirmButton = (Button) remartView
                .findViewById(R.id.dialogSubmit);

        // Reached only for a null or empty list; LoadOrderTask always passes at least the marker
        // item.
        if (carInforList == null || carInforList.size() == 0) {
            driverTipView.setText(R.string.oncartaks);
            driverTipView.setVisibility(View.VISIBLE);
        } else {
            String cargonglis = ((CarInfor) carInforList.get(0)).getPassengerCount();

            if ("nodata".equals(((CarInfor) carInforList.get(0))
                    .getCarEngine())) {
                // A blank or literal "null" mileage shows "0", in both branches.
                if (!TextUtils.isEmpty(cargonglis)
                        && !"null".equals(cargonglis)) {

                    mileageEdit.setText(cargonglis);
                } else {
                    mileageEdit.setText("0");
                }

                driverTipView.setText(R.string.oncartaks);
                driverTipView.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(cargonglis)
                        && !"null".equals(cargonglis)) {
                    mileageEdit.setText(cargonglis);
                } else {
                    mileageEdit.setText("0");
                }

                // Real task rows are listed and the no-task tip stays hidden.
                driverListView.setAdapter(new CarInforAdapter(this,
                        carInforList));
            }
        }

        // Puts the cursor after the prefilled mileage so typing appends to it.
        mileageEdit.setSelection(mileageEdit.getText().toString().trim()
                .length());

        cancelButton.setOnClickListener(new DialogCancelListener(this, dialog));
        // Stores the prefilled mileage at once, so closing the dialog without its buttons still
        // keeps it; the confirm button rereads the edited text.
        selectedPrice = mileageEdit.getText().toString().trim();
        if (TextUtils.isEmpty(selectedPrice)) {
            selectedPrice = "0";
        }

        confirmButton.setOnClickListener(new DialogSubmitListener(this, mileageEdit,
                dialog));

    }

    /**
     * Removes in place every car whose plate is already pending. After a removal, i and length
     * both drop by one so the item shifted into slot i is checked too: for [X, Y, Y] and Y, both
     * Ys go and [X] remains.
     */
    private List removeCarsByNo(List carInforList, List needRemoveMsg) {
        for (String info : (List<String>) needRemoveMsg) {
            int length = carInforList.size();

            for (int i = 0; i < length; i++) {

                boolean isEquals = ((CarInfor) carInforList.get(i)).getCarNo()
                        .equals(info);
                if (isEquals) {
                    carInforList.remove(i);
                    length--;
                    i--;

                }
            }
        }
        return carInforList;
    }

    /**
     * Sends its two arguments as "cartypeid" and "cartypecode"; SubmitCarTask rebuilds
     * plateSpinner with the free cars of that type.
     */
    final void submitCarTransfer(String carId, String carTypeId) {
        if (!NetworkUtils.isNetworkAvailable(StartDiaoDuPaicarActivity.this)) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
        } else {
            new SubmitCarTask(StartDiaoDuPaicarActivity.this).execute(new String[] {carId, carTypeId, AppConstants.CAR_TRANSFER_URL});
        }

    }

    /**
     * Receives the task list LoadDriverTask stored for the driver; a null or empty list shows the
     * no-task tip instead of a list.
     */
    final void showDriverTaskDialog(List driverList) {
        View remartView = View.inflate(this,
                R.layout.car_easy_show_driver_task_dialog, null);
        Dialog dialog = DialogUtils.createDialog(this, remartView, "司机"
                + driverName + "当前任务状态");
        // 列出目前的司机行程
        ListView driverListView = (ListView) remartView
                .findViewById(R.id.driverlistView);

        TextView driverTipView = (TextView) remartView
                .findViewById(R.id.drivertextViewshow);
        // 取消
        Button cancelButton = (Button) remartView
                .findViewById(R.id.dialogCancel);

        Button confirmButton = (Button) remartView
                .findViewById(R.id.dialogSubmit);

        if (driverList == null || driverList.size() == 0) {
            driverTipView.setText(R.string.ondrivertaks);
            driverTipView.setVisibility(View.VISIBLE);
        } else {
            driverListView.setAdapter(new DriverListAdapter2(this,
                    driverList));
        }

        // Cancel moves driverSpinner back to the "please select" entry; confirm only closes the
        // dialog and keeps the choice.
        cancelButton
                .setOnClickListener(new DriverCancelListener(this, dialog));

        confirmButton.setOnClickListener(new DriverSubmitListener(this,
                dialog));

    }

    /**
     * Matches by driver name against the pending names, removing in place with the same index
     * step-back as removeCarsByNo.
     */
    private List removeDriversById(List driverList, List needRemoveMsg) {
        for (String driverName : (List<String>) needRemoveMsg) {
            int length = driverList.size();

            for (int i = 0; i < length; i++) {

                boolean isEquals = ((DriverModel) driverList
                        .get(i)).getDriverName().equals(driverName);
                if (isEquals) {
                    driverList.remove(i);
                    length--;
                    i--;
                }
            }
        }
        return driverList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(StartDiaoDuPaicarActivity.this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(StartDiaoDuPaicarActivity.this);

    }

    private void showTaskDetail(CarInfor sinfor) {
        View remartView = View.inflate(this,
                R.layout.car_easy_start_par_car_item, null);

        Dialog dialog = DialogUtils.createDialog(this, remartView, "订单"
                + sinfor.getCarPlate() + "任务详情");

        // 申请人
        applyIdText = (TextView) remartView.findViewById(R.id.applyid);
        // 申请单位
        applyUnitText = (TextView) remartView.findViewById(R.id.applydanwei);
        // 是否付司机
        payDriverText = (TextView) remartView.findViewById(R.id.ispaidriver);
        // 用车人员
        userNumText = (TextView) remartView.findViewById(R.id.usernum);
        // 用车天数
        userDaysText = (TextView) remartView.findViewById(R.id.userdays);
        // 车辆类型要求
        carTypeText = (TextView) remartView.findViewById(R.id.cartype);
        // 车辆选择
        carSelectText = (TextView) remartView.findViewById(R.id.carselect);
        // 起始时间
        startDateText = (TextView) remartView.findViewById(R.id.startDate);
        // 出差事由
        reasonText = (TextView) remartView.findViewById(R.id.reason);
        // 申请人联系电话
        mySonPhoneText = (TextView) remartView.findViewById(R.id.mysonphone);
        // 用车人联系电话
        userPhoneText = (TextView) remartView.findViewById(R.id.userpersonphoneuse);
        // 上车地点
        upLocationText = (TextView) remartView.findViewById(R.id.uplocation);
        // 下车地点
        downLocationText = (TextView) remartView.findViewById(R.id.downlocation);
        TextView scorpeText=(TextView) remartView.findViewById(R.id.scorpe);
        //车辆级别
        TextView levelText=(TextView) remartView.findViewById(R.id.level);
        //拨打申请电话
        LinearLayout applyPhoneLayout= (LinearLayout) remartView.findViewById(R.id.callshenqingphone);
        //拨打使用人电话
        LinearLayout userPhoneLayout= (LinearLayout) remartView.findViewById(R.id.calluserphone);
        // 任务级别
        LinearLayout tasklevelLayout= (LinearLayout) remartView.findViewById(R.id.tasklevledialog);
        closeButton = (Button) remartView.findViewById(R.id.close);
        
        toOutButton = (Button) remartView.findViewById(R.id.toout);
        // 根据角色来判断是否显示该按钮
        if("1".equals(roleType)){
            // Role "1" gets no button for sending the order to an outside rental request.
            toOutButton.setVisibility(View.GONE);
        }else{
            toOutButton.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(serverModel) || "0".equals(serverModel)) {
            tasklevelLayout.setVisibility(View.VISIBLE);
        } else {
            tasklevelLayout.setVisibility(View.GONE);
        }

        if (sinfor != null) {
            // The getters read the slots LoadCarInfoTask filled: seatCount holds "username",
            // endPlace "addOrganName", ownerName "ispaidriver", insuranceDate "renshu", endTime
            // "days", purchaseDate "selectcartype", carGroup "startusetime", carYear "reason",
            // tripPurpose "phone" and gpsDevice "level".
            applyIdText.setText(sinfor.getSeatCount());
            applyUnitText.setText(sinfor.getEndPlace());
            payDriverText.setText(sinfor.getOwnerName());
            userNumText.setText(sinfor.getInsuranceDate());
            userDaysText.setText(sinfor.getEndTime());
            carTypeText.setText(sinfor.getCarTypeName());

            carSelectText.setText(sinfor.getPurchaseDate());
            startDateText.setText(sinfor.getCarGroup());
            reasonText.setText(sinfor.getCarYear());
            this.mySonPhoneText.setText(sinfor.getTripPurpose());
            // Shows the same purchaseDate slot as carSelectText.
            scorpeText.setText(sinfor.getPurchaseDate());
            levelText.setText(sinfor.getGpsDevice());
            
            String remark = sinfor.getRemark();
            // The remark slot holds "usepersonphone"; a blank or literal "null" value shows the
            // nullstr text.
            if (!TextUtils.isEmpty(remark) && !"null".equals(remark)) {
                userPhoneText.setText(remark);
            } else {
                userPhoneText.setText(getResources()
                        .getString(R.string.nullstr));
            }

            // The driver name and phone slots hold the order's "upplace" and "downplace".
            String upLocation = sinfor.getDriverName();
            String downLocation = sinfor.getDriverPhone();

            if (!TextUtils.isEmpty(upLocation) && !"null".equals(upLocation)) {
                upLocationText.setText(upLocation);
            } else {
                upLocationText.setText(getString(R.string.nullstr));
            }
            if (!TextUtils.isEmpty(downLocation)
                    && !"null".equals(downLocation)) {
                downLocationText.setText(downLocation);
            } else {
                downLocationText.setText(getString(R.string.nullstr));
            }
            String carTypeName = sinfor.getCarTypeName();

            String carTypeValue = sinfor.getCarTypeValue();

            // Replaces the car type set above: the name when present, otherwise getCarTypeValue,
            // which LoadCarInfoTask does not fill.
            if (!TextUtils.isEmpty(carTypeName) && !"null".equals(carTypeName)) {
                carTypeText.setText(carTypeName);

            } else {

                carTypeText.setText(carTypeValue);
            }
        }

        closeButton.setOnClickListener(new DetailCloseListener(this, dialog));

        toOutButton.setOnClickListener(new DetailOutListener(this, sinfor, dialog));

        // Both dial listeners read the phone slot at click time from the shared order object, so a
        // later refill is picked up.
        applyPhoneLayout.setOnClickListener(new ApplyPhoneListener(this, sinfor));
        userPhoneLayout.setOnClickListener(new UserPhoneListener(this, sinfor));
    }

    /**
     * Joins with "|" and no trailing bar: ["a", "b", "c"] gives "a|b|c", one item gives just that
     * item, an empty list gives an empty string.
     */
    private String joinWithBar(List items) {
        String output = "";

        for (int i = 0; i < items.size(); i++) {
            if (i != items.size() - 1) {
                output = output + ((String) items.get(i)) + "|";
            } else {
                output = output + ((String) items.get(i));
            }
        }
        return output;
    }

    /**
     * 最终进行任务派车提交
     */
    private void submitOrder() {
        // Only the car list is checked; the parallel lists grow and shrink together, so an empty
        // carIdList means nothing is pending.
        if (carIdList.size() == 0) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    R.string.pleaseselectcarandsiji, Toast.LENGTH_SHORT).show();
        } else {
            String joinedCarIds = joinWithBar(carIdList);
            String joinedDriverIds = joinWithBar(driverIdList);
            String joinedMileFees = joinWithBar(mileFeeList);
            String joinedPrices = joinWithBar(priceList);
            String joinedFeeIds = joinWithBar(feeIdList);
            String joinedFeeTypeIds = joinWithBar(feeTypeIdList);
            String joinedFeeTypes = joinWithBar(feeTypeList);
            String joinDiscount = joinWithBar(discountList);
            // The remark is read before the network check but cleared only once the request is
            // sent.
            remark = remarkEdit.getText().toString().trim();
            if (!NetworkUtils.isNetworkAvailable(StartDiaoDuPaicarActivity.this)) {
                Toast.makeText(StartDiaoDuPaicarActivity.this,
                        R.string.netexception, Toast.LENGTH_SHORT).show();
            } else {
                remarkEdit.setText("");
                // Arguments follow SubmitOrderTask's field names one to one, with the URL last.
                new SubmitOrderTask(StartDiaoDuPaicarActivity.this)
                        .execute(new String[] { defaultTaskType,
                                carInforId, joinedCarIds,
                                joinedDriverIds, joinedMileFees,
                                remark, joinedPrices, joinedFeeIds,
                                joinedFeeTypeIds, joinDiscount,
                                joinedFeeTypes, AppConstants.SUBMIT_ORDER_URL });
            }
        }
    }

    /**
     * The checks run in the order plate, driver, fee, and only the first missing choice is
     * reported. A selectedPlate still null (car types not loaded) counts as no plate chosen;
     * driverName is set together with it, so it is non-null once a plate is.
     */
    private void addToSelectedList() {
        // 确认车辆和司机不为空
        if (selectedPlate == null || selectedPlate.equals(getResources().getString(R.string.pleaseselect))) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    R.string.selectcarno, Toast.LENGTH_SHORT).show();
        } else if (driverName.equals(getResources().getString(
                R.string.pleaseselect))) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    R.string.pleaseselectdriver, Toast.LENGTH_SHORT).show();
        } else if (getResources().getString(R.string.pleaseselect).equals(
                feeType)) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    R.string.pleaseseectfee, Toast.LENGTH_SHORT).show();
        } else {
            // 以下进行数据的正常提交
            // 可行里程
            String plan = canMileEdit.getText().toString().trim();
            // 包天费
            String day = dayFeeEdit.getText().toString().trim();
            // 超里程(天)费用
            String mile = outMileFeeEdit.getText().toString().trim();

            String disc = discountEdit.getText().toString().trim();

            // An empty discount, as for roles whose discount field is hidden, counts as "1"; a
            // leading dot is padded, so ".85" becomes "0.85".
            if (TextUtils.isEmpty(disc)) {
                disc = "1";
            }
            if (!TextUtils.isEmpty(disc) && disc.startsWith(".")) {
                disc = "0" + disc;
            }
            // Packs the three fee fields the same way collectMileFees does, e.g. "100:300:2".
            String mileFee = plan + ":" + day + ":" + mile;

            // All ten lists get one entry here, in matching order, before the record is inserted
            // at the front of taskRecords.
            mileFeeList.add(mileFee);
            discountList.add(disc);
            carNoList.add(selectedPlate);
            // The car id chosen on plateSpinner; two lines down, the driver id chosen on
            // driverSpinner.
            carIdList.add(plateNo);
            driverNameList.add(driverName);
            driverIdList.add(carId);
            priceList.add(selectedPrice);
            feeIdList.add(carTypeId);
            feeTypeList.add(feeType);
            feeTypeIdList.add(feeTypeId);
            // 要显示的数据放在最前面
            taskRecords.add(
                    0,
                    new TaskRecord(selectedPlate, carTypeName,
                            driverName, plateNo, carId, carLevel,
                            carTypeId, feeType, feeTypeId,
                            selectedPrice, plan, day, mile, mileFee, disc));
            // The handler refreshes the list and then scrolls the page to the bottom after a short
            // wait.
            android.os.Message result = new android.os.Message();
            result.what = 1;
            taskListHandler.sendMessage(result);
            // 当有待派车任务时展开派车区域
            if (taskRecords.size() > 0) {
                // 修改按钮提示文字
                dispatchButton
                        .setText(R.string.gonadd);
                selectedCarLayout.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);

            }
            // Shows the driver spinner again, then reloads drivers and cars for the same car type
            // so the ones just added drop out of the spinners.
            driverSpinnerLayout.setVisibility(View.VISIBLE);
            transferDriverEdit.setVisibility(View.GONE);
            loadDriversForCarType(carTypeId, carTypeCode);

            submitCarTransfer(carTypeId, carTypeCode);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                this.finish();

                break;
            case R.id.submit:// 最终生成派车
                submitOrder();
                break;

            case R.id.showdetailes:// 显示任务详情
                // Shows the order as last refilled through carRef.
                showTaskDetail((CarInfor) carRef.get());

                break;
            case R.id.paicar:// 增加到待派车列表并加载司机
                addToSelectedList();
                break;

            default:
                break;
        }

    }

    /**
     * 后台提交：execute 的参数依次为表单值（按 names 命名），最后一个为地址；成功的应答交给 done，
     * 失败时提示服务器的说明
     */
    abstract static class PostTask extends HttpPostAsyncTask {
        /**
         * Form field names, matched by position with the execute arguments.
         */
        final String[] names;
        /**
         * The execute arguments kept as strings for done; LoadFeeTask reads its billing type from
         * args[1].
         */
        String[] args;

        PostTask(StartDiaoDuPaicarActivity activity, String... names) {
            super(activity, null);
            setShowDialog(2);
            this.names = names;
        }

        @Override
        protected Map<String, Object> doInBackground(Object... params) {
            // Copies into a String[]; every caller passes only strings.
            args = Arrays.copyOf(params, params.length, String[].class);
            Map<String, String> form = new HashMap<String, String>();
            // Pairs names with arguments up to the shorter count, leaving the last argument as the
            // URL. LoadDriverTask passes four values and three names, giving cartypeid,
            // cartypecode and organid with args[3] as the URL; tasks without names post an empty
            // form.
            for (int i = 0; i < names.length && i < args.length - 1; i++) {
                form.put(names[i], args[i]);
            }
            return super.doInBackground(args[args.length - 1], form);
        }

        @Override
        protected void complete(Map<String, Object> result, Map<String, String> reqMap) {
            StartDiaoDuPaicarActivity a = (StartDiaoDuPaicarActivity) context;
            // A reply that arrives after the screen started finishing is dropped, so no view or
            // dialog is touched.
            if (a.isFinishing()) {
                return;
            }
            // Only "success" in the "result" entry counts; otherwise the server's "message" is
            // shown, or the network error text when there is none.
            if (result != null && "success".equals(result.get("result"))) {
                done(a, result);
            } else {
                Object message = result == null ? null : result.get("message");
                Toast.makeText(a, message != null ? message.toString() : a.getString(R.string.netexception), Toast.LENGTH_SHORT).show();
            }
        }

        abstract void done(StartDiaoDuPaicarActivity a, Map<String, Object> result);

        /**
         * Parses the string form of the "model" entry again as JSON into a map.
         */
        static Map<String, Object> model(Map<String, Object> result) {
            return StringUtils.transJsonToMap(String.valueOf(result.get("model")));
        }

        /**
         * Rows under model.list, or an empty list when absent, so done methods can loop without a
         * null check.
         */
        static List<Map<String, Object>> rows(Map<String, Object> result) {
            Object list = model(result).get("list");
            return list == null ? new ArrayList<Map<String, Object>>() : StringUtils
                    .convertMapToList(list.toString(), new TypeToken<List<Map<String, Object>>>() {});
        }

        /**
         * A missing or null value becomes an empty string, never null.
         */
        static String s(Map<String, ?> row, String name) {
            return row.get(name) == null ? "" : row.get(name).toString();
        }

        /** 任务行（单号、用车时间、天数、车牌、司机、电话）转为任务对话框的列表项 */
        static List carInfors(List<Map<String, Object>> rows) {
            List list = new ArrayList();
            for (Map<String, Object> row : rows) {
                CarInfor c = new CarInfor();
                c.setCarPlate(s(row, "sn"));
                c.setCarGroup(s(row, "startusetime"));
                c.setEndTime(s(row, "days"));
                c.setPlateNumber(s(row, "carno"));
                c.setDriverName(s(row, "drivername"));
                c.setDriverPhone(s(row, "driverphone"));
                list.add(c);
            }
            return list;
        }

        static ArrayAdapter spinnerAdapter(Activity a, String[] items) {
            ArrayAdapter adapter = new ArrayAdapter(a, android.R.layout.simple_spinner_dropdown_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            return adapter;
        }
    }

    /** 加载申请详情，并把已派出的车辆放进待派车列表 */
    static class LoadCarInfoTask extends PostTask {
        LoadCarInfoTask(StartDiaoDuPaicarActivity a) {
            super(a, "id");
        }

        @Override
        void done(StartDiaoDuPaicarActivity a, Map<String, Object> result) {
            Map<String, Object> m = model(result);
            // Refills the order object the activity already holds, so later reads through carRef
            // see the reloaded values.
            CarInfor c = (CarInfor) a.carRef.get();
            c.setCarNameText(s(m, "id"));
            c.setCarPlate(s(m, "sn"));
            c.setSeatCount(s(m, "username"));
            c.setEndPlace(s(m, "addOrganName"));
            c.setOwnerName(s(m, "ispaidriver"));
            c.setInsuranceDate(s(m, "renshu"));
            c.setEndTime(s(m, "days"));
            c.setCarTypeName(s(m, "typename"));
            c.setPurchaseDate(s(m, "selectcartype"));
            c.setCarGroup(s(m, "startusetime"));
            c.setCarYear(s(m, "reason"));
            c.setTripPurpose(s(m, "phone"));
            c.setRemark(s(m, "usepersonphone"));
            c.setDriverName(s(m, "upplace"));
            c.setDriverPhone(s(m, "downplace"));
            c.setGpsDevice(s(m, "level"));
            a.snoText.setText(c.getCarPlate());
            // The rows already dispatched; each collector below appends them to its list, and
            // collectTaskRecords adds them newest first.
            List infos = StringUtils.convertMapToList(s(m, "list"), new TypeToken<List<CarTaskInfo>>() {});
            a.collectCarIds(infos);
            a.collectCarNos(infos);
            a.collectDriverIds(infos);
            a.collectDriverNames(infos);
            a.collectMileFees(infos);
            a.collectFeeIds(infos);
            a.collectPrices(infos);
            a.collectFeeIdsByPrice(infos);
            a.collectFeeTypes(infos);
            a.collectFeeTypeIds(infos);
            a.collectTaskRecords(infos);
            if (a.taskRecords.size() > 0) {
                a.dispatchButton.setText(R.string.gonadd);
                a.selectedCarLayout.setVisibility(View.VISIBLE);
                a.submitButton.setVisibility(View.VISIBLE);
            }
            // Refreshes the list and scrolls down, the same message addToSelectedList sends.
            a.taskListHandler.sendEmptyMessage(1);
        }
    }

    /** 加载任务派车类别（最紧急的在前，默认选最后一项） */
    static class LoadTaskTypeTask extends PostTask {
        LoadTaskTypeTask(StartDiaoDuPaicarActivity a) {
            super(a);
        }

        @Override
        void done(StartDiaoDuPaicarActivity a, Map<String, Object> result) {
            List<Map<String, Object>> rows = rows(result);
            // An empty reply keeps the resource list and its selection.
            if (rows.isEmpty()) {
                return;
            }
            a.taskTypes = new String[rows.size()];
            for (int i = 0; i < rows.size(); i++) {
                a.taskTypes[i] = s(rows.get(i), "name");
            }
            a.categoryAdapter = spinnerAdapter(a, a.taskTypes);
            a.categorySpinner.setAdapter(a.categoryAdapter);
            // Selects and takes the last entry, matching setupCategorySpinner's default.
            a.categorySpinner.setSelection(a.taskTypes.length - 1, true);
            a.defaultTaskType = a.taskTypes[a.taskTypes.length - 1];
        }
    }

    /** 加载计费车型 */
    static class LoadCarTypeTask extends PostTask {
        LoadCarTypeTask(StartDiaoDuPaicarActivity a) {
            super(a);
        }

        @Override
        void done(StartDiaoDuPaicarActivity a, Map<String, Object> result) {
            // Parses model.list as SpinnerModel items; the builders put the "please select" entry
            // first so carTypeNames and carTypeCodes line up with spinner positions.
            List types = StringUtils.convertMapToList(s(model(result), "list"), new TypeToken<List<SpinnerModel>>() {});
            a.carTypeNames = a.buildPlateOptions(types);
            a.carTypeCodes = a.buildPlateOptionIds(types);
            a.feeCarTypeSpinner.setAdapter(spinnerAdapter(a, a.carTypeNames));
            // Every selection, the "please select" entry included, reloads cars and drivers.
            a.feeCarTypeSpinner.setOnItemSelectedListener(new CarTypeSelectListener(a));
        }
    }

    /** 选中计费车型：重新加载该车型的车牌号和司机 */
    static class CarTypeSelectListener implements AdapterView.OnItemSelectedListener {
        final WeakReference<StartDiaoDuPaicarActivity> ref;

        CarTypeSelectListener(StartDiaoDuPaicarActivity a) {
            ref = new WeakReference<StartDiaoDuPaicarActivity>(a);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            StartDiaoDuPaicarActivity a = ref.get();
            // Position indexes both arrays directly because index 0 is the "please select" entry
            // in each.
            a.carTypeName = a.carTypeNames[position];
            a.carTypeId = a.carTypeCodes[position];
            a.carTypeCode = a.carTypeCodes[position];
            // Clears the plate and driver choice so addToSelectedList refuses until both are
            // picked again for the new type.
            a.selectedPlate = a.getString(R.string.pleaseselect);
            a.driverName = a.getString(R.string.pleaseselect);
            // Also runs for the "please select" entry, then with code "0".
            a.submitCarTransfer(a.carTypeId, a.carTypeCode);
            a.loadDriversForCarType(a.carTypeId, a.carTypeCode);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /** 加载该计费车型的空闲车辆（已在待派车列表中的除外） */
    static class SubmitCarTask extends PostTask {
        SubmitCarTask(StartDiaoDuPaicarActivity a) {
            super(a, "cartypeid", "cartypecode");
        }

        @Override
        void done(StartDiaoDuPaicarActivity a, Map<String, Object> result) {
            // Builds minimal car items from each row's "id" and "carno".
            List cars = new ArrayList();
            for (Map<String, Object> row : rows(result)) {
                CarInfor c = new CarInfor();
                c.setCarId(s(row, "id"));
                c.setPlateNumber(s(row, "carno"));
                cars.add(c);
            }
            // Drops cars whose plate is already pending before the spinner is built.
            a.removeCarsByNo(cars, a.carNoList);
            a.plateNos = new String[cars.size() + 1];
            // Ids aligned with plateNos, "0" for the "please select" entry; only the listener
            // keeps them.
            String[] ids = new String[cars.size() + 1];
            a.plateNos[0] = a.getString(R.string.pleaseselect);
            ids[0] = "0";
            for (int i = 0; i < cars.size(); i++) {
                a.plateNos[i + 1] = ((CarInfor) cars.get(i)).getCarNo();
                ids[i + 1] = ((CarInfor) cars.get(i)).getCarId();
            }
            a.plateAdapter = spinnerAdapter(a, a.plateNos);
            a.plateSpinner.setAdapter(a.plateAdapter);
            a.plateSpinner.setOnItemSelectedListener(new PlateSelectListener(a, ids));
        }
    }

    /** 选中车牌号：加载车辆级别（计价类别）并显示车辆当前任务 */
    static class PlateSelectListener implements AdapterView.OnItemSelectedListener {
        final WeakReference<StartDiaoDuPaicarActivity> ref;
        final String[] ids;

        PlateSelectListener(StartDiaoDuPaicarActivity a, String[] ids) {
            ref = new WeakReference<StartDiaoDuPaicarActivity>(a);
            this.ids = ids;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            StartDiaoDuPaicarActivity a = ref.get();
            // Index 0 is the "please select" entry, whose text and id "0" are stored but start no
            // loads.
            a.selectedPlate = a.plateNos[position];
            a.plateNo = ids[position];
            if (position > 0) {
                // Two requests start: the pricing classes for carTypeSpinner and the car's current
                // tasks dialog.
                a.loadCarLevels(a.plateNo);
                a.loadDriversForCar(a.plateNo);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /** 车辆级别与其计价类别 */
    static class LoadCarLevelTask extends PostTask {
        LoadCarLevelTask(StartDiaoDuPaicarActivity a) {
            super(a, "carid");
        }

        @Override
        void done(StartDiaoDuPaicarActivity a, Map<String, Object> result) {
            Map<String, Object> m = model(result);
            // The car's level, later stored in the pending row.
            a.carLevel = s(m, "level");
            List types = StringUtils.convertMapToList(s(m, "list"), new TypeToken<List<PriceTypeModel>>() {});
            // Both builders write plateOptions and plateOptionIds, which setupPlateSpinner then
            // reads.
            a.buildDriverOptions(types);
            a.buildDriverOptionIds(types);
            a.setupPlateSpinner();
        }
    }

    /** 选中计价类别：加载价格，未选时价格为 0 */
    static class FeeSpinnerListener implements AdapterView.OnItemSelectedListener {
        final WeakReference<StartDiaoDuPaicarActivity> ref;

        FeeSpinnerListener(StartDiaoDuPaicarActivity a) {
            ref = new WeakReference<StartDiaoDuPaicarActivity>(a);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            StartDiaoDuPaicarActivity a = ref.get();
            a.feeType = a.plateOptions[position];
            a.feeTypeId = a.plateOptionIds[position];
            String none = a.getString(R.string.pleaseselect);
            // Loads fees only when both the pricing class and the car type are real choices;
            // otherwise the three fee fields show "0".
            if (!none.equals(a.feeType) && !none.equals(a.carTypeName)) {
                a.loadFeeTypes(a.carTypeCode, a.feeTypeId);
            } else {
                a.canMileEdit.setText("0");
                a.dayFeeEdit.setText("0");
                a.outMileFeeEdit.setText("0");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /** 计价类别的可用公里、整日价格、超公里费 */
    static class LoadFeeTask extends PostTask {
        LoadFeeTask(StartDiaoDuPaicarActivity a) {
            super(a, "cartypeid", "billingtype");
        }

        @Override
        void done(StartDiaoDuPaicarActivity a, Map<String, Object> result) {
            for (Map<String, Object> row : rows(result)) {
                // args[1] is the billing type that was sent; only the row with that id fills the
                // fields. With no match the fields keep their values, and with several matches the
                // last one wins.
                if (s(row, "id").equals(args[1])) {
                    a.canMileEdit.setText(s(row, "canmile"));
                    a.dayFeeEdit.setText(s(row, "dayfee"));
                    a.outMileFeeEdit.setText(s(row, "outmilefee"));
                }
            }
        }
    }

    /** 加载司机（已在待派车列表中的除外）；没有司机时改为输入司机姓名 */
    static class LoadDriverTask extends PostTask {
        LoadDriverTask(StartDiaoDuPaicarActivity a) {
            super(a, "cartypeid", "cartypecode", "organid");
        }

        @Override
        void done(StartDiaoDuPaicarActivity a, Map<String, Object> result) {
            List drivers = new ArrayList();
            Map<String, List> tasks = new HashMap<String, List>();
            for (Map<String, Object> row : rows(result)) {
                // Each driver row carries its own task list, converted by carInfors and keyed by
                // driver id for DriverSelectListener.
                drivers.add(new DriverModel(s(row, "id"), s(row, "driverName")));
                tasks.put(s(row, "id"), carInfors((List<Map<String, Object>>) row.get("tasks")));
            }
            // Hides drivers whose name is already in a pending row.
            a.removeDriversById(drivers, a.driverNameList);
            a.driverNames = new String[drivers.size() + 1];
            a.driverIds = new String[drivers.size() + 1];
            a.driverNames[0] = a.getString(R.string.pleaseselect);
            a.driverIds[0] = "0";
            for (int i = 0; i < drivers.size(); i++) {
                a.driverNames[i + 1] = ((DriverModel) drivers.get(i)).getDriverName();
                a.driverIds[i + 1] = ((DriverModel) drivers.get(i)).getDriverId();
            }
            a.driverAdapter = spinnerAdapter(a, a.driverNames);
            a.driverSpinner.setAdapter(a.driverAdapter);
            a.driverSpinner.setOnItemSelectedListener(new DriverSelectListener(a, tasks));
            // With no driver left, the spinner is hidden and the free-text driver field shown;
            // PlateTextWatcher then sets driverName from what is typed.
            a.driverSpinnerLayout.setVisibility(drivers.isEmpty() ? View.GONE : View.VISIBLE);
            a.transferDriverEdit.setVisibility(drivers.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** 选中司机：显示司机当前任务 */
    static class DriverSelectListener implements AdapterView.OnItemSelectedListener {
        final WeakReference<StartDiaoDuPaicarActivity> ref;
        final Map<String, List> tasks;

        DriverSelectListener(StartDiaoDuPaicarActivity a, Map<String, List> tasks) {
            ref = new WeakReference<StartDiaoDuPaicarActivity>(a);
            this.tasks = tasks;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            StartDiaoDuPaicarActivity a = ref.get();
            a.driverName = a.driverNames[position];
            // The driver id goes into carId, which addToSelectedList puts in driverIdList.
            a.carId = a.driverIds[position];
            if (position > 0) {
                // The "please select" entry shows no dialog; a real driver shows their task list.
                a.showDriverTaskDialog(tasks.get(a.carId));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /** 车辆当前任务与里程 */
    static class LoadOrderTask extends PostTask {
        LoadOrderTask(StartDiaoDuPaicarActivity a) {
            super(a, "carid");
        }

        @Override
        void done(StartDiaoDuPaicarActivity a, Map<String, Object> result) {
            List list = carInfors(rows(result));
            // With no tasks, a marker item holding "nodata" is added so the dialog can still show
            // the mileage and the no-task tip.
            if (list.isEmpty()) {
                CarInfor none = new CarInfor();
                none.setCarEngine("nodata");
                list.add(none);
            }
            ((CarInfor) list.get(0)).setPassengerCount(s(model(result), "watch"));
            a.showCarTaskDialog(list);
        }
    }

    /** 最终派车提交，成功后关闭 */
    static class SubmitOrderTask extends PostTask {
        SubmitOrderTask(StartDiaoDuPaicarActivity a) {
            // Field names in the order of submitOrder's arguments: task type, order id, car ids,
            // driver ids, fee triples, remark, mileages, fee ids, fee type ids, discounts and fee
            // type names.
            super(a, "level", "id", "carnos", "drivernos", "bills", "beizu", "startwatches", "cartypes",
                    "billtypes", "discount", "billtypesname");
        }

        @Override
        void done(StartDiaoDuPaicarActivity a, Map<String, Object> result) {
            Toast.makeText(a, s(result, "message"), Toast.LENGTH_LONG).show();
            // A successful submit closes the screen; on failure PostTask only shows a message and
            // the pending list stays.
            a.finish();
        }
    }

    /** 任务类别选择 */
    static class TaskTypeSelectListener implements AdapterView.OnItemSelectedListener {
        final WeakReference<StartDiaoDuPaicarActivity> ref;

        TaskTypeSelectListener(StartDiaoDuPaicarActivity a) {
            ref = new WeakReference<StartDiaoDuPaicarActivity>(a);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            StartDiaoDuPaicarActivity a = ref.get();
            // Reads the current taskTypes field, which LoadTaskTypeTask may have replaced.
            a.defaultTaskType = a.taskTypes[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /** 转车司机：输入的姓名作为所派司机 */
    static class PlateTextWatcher implements TextWatcher {
        final WeakReference<StartDiaoDuPaicarActivity> ref;

        PlateTextWatcher(StartDiaoDuPaicarActivity a) {
            ref = new WeakReference<StartDiaoDuPaicarActivity>(a);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            StartDiaoDuPaicarActivity a = ref.get();
            String name = s.toString().trim();
            // Blank input restores the "please select" text, so addToSelectedList asks for a
            // driver.
            a.driverName = TextUtils.isEmpty(name) ? a.getString(R.string.pleaseselect) : name;
        }
    }

    /** 折扣率在 0 到 1 之间，超出时改为 1 */
    static class DiscountTextWatcher implements TextWatcher {
        final WeakReference<StartDiaoDuPaicarActivity> ref;

        DiscountTextWatcher(StartDiaoDuPaicarActivity a) {
            ref = new WeakReference<StartDiaoDuPaicarActivity>(a);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                // A leading dot is padded before parsing, so ".5" reads as 0.5. A value such as
                // "1.2" is replaced by "1"; that setText calls this watcher again with "1", which
                // is in range, so it stops there.
                double num = Double.parseDouble(s.toString().startsWith(".") ? "0" + s : s.toString());
                if (num < 0 || num > 1) {
                    StartDiaoDuPaicarActivity a = ref.get();
                    a.discountEdit.setText("1");
                    Toast.makeText(a, R.string.zhekoulvfanwei, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /** 待派车列表有变化：刷新列表并滚到底部 */
    static class TaskListHandler extends Handler {
        final WeakReference<StartDiaoDuPaicarActivity> ref;

        TaskListHandler(StartDiaoDuPaicarActivity a) {
            ref = new WeakReference<StartDiaoDuPaicarActivity>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            StartDiaoDuPaicarActivity a = ref.get();
            // Only message 1 is handled, and only while the activity is still reachable.
            if (msg.what == 1 && a != null) {
                a.taskAdapter.notifyDataSetChanged();
                a.startRefreshThread();
            }
        }
    }

    /** 稍等列表布局完成后，在主线程把页面滚到底部 */
    static class DelayRunnable implements Runnable {
        final WeakReference<StartDiaoDuPaicarActivity> ref;
        final Handler handler;
        boolean waited;

        DelayRunnable(StartDiaoDuPaicarActivity a, Handler handler) {
            ref = new WeakReference<StartDiaoDuPaicarActivity>(a);
            this.handler = handler;
        }

        @Override
        public void run() {
            // The first run, on the worker thread, sleeps 100 ms and posts this same object to the
            // handler; the second run, on the handler's thread, does the scroll. The flag tells
            // the two runs apart.
            if (!waited) {
                waited = true;
                SystemClock.sleep(100);
                handler.post(this);
                return;
            }
            StartDiaoDuPaicarActivity a = ref.get();
            if (a != null) {
                a.scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }
    }

    /** 车辆任务对话框：取消则不选该车 */
    static class DialogCancelListener implements View.OnClickListener {
        final WeakReference<StartDiaoDuPaicarActivity> ref;
        final Dialog dialog;

        DialogCancelListener(StartDiaoDuPaicarActivity a, Dialog dialog) {
            ref = new WeakReference<StartDiaoDuPaicarActivity>(a);
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // Moving plateSpinner back to the "please select" entry makes PlateSelectListener
            // reset selectedPlate, so the car is not added.
            ref.get().plateSpinner.setSelection(0);
        }
    }

    /** 车辆任务对话框：确定，记下出车公里 */
    static class DialogSubmitListener implements View.OnClickListener {
        final WeakReference<StartDiaoDuPaicarActivity> ref;
        final EditText mileageEdit;
        final Dialog dialog;

        DialogSubmitListener(StartDiaoDuPaicarActivity a, EditText mileageEdit, Dialog dialog) {
            ref = new WeakReference<StartDiaoDuPaicarActivity>(a);
            this.mileageEdit = mileageEdit;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            String mileage = mileageEdit.getText().toString().trim();
            // Blank mileage is stored as "0".
            ref.get().selectedPrice = TextUtils.isEmpty(mileage) ? "0" : mileage;
            dialog.dismiss();
        }
    }

    /** 司机任务对话框：取消则不选该司机 */
    static class DriverCancelListener implements View.OnClickListener {
        final WeakReference<StartDiaoDuPaicarActivity> ref;
        final Dialog dialog;

        DriverCancelListener(StartDiaoDuPaicarActivity a, Dialog dialog) {
            ref = new WeakReference<StartDiaoDuPaicarActivity>(a);
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // Back to the "please select" entry, so driverName takes that text and the driver is
            // not added.
            ref.get().driverSpinner.setSelection(0);
        }
    }

    /** 司机任务对话框：确定选用该司机 */
    static class DriverSubmitListener implements View.OnClickListener {
        final Dialog dialog;

        DriverSubmitListener(StartDiaoDuPaicarActivity a, Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Only closes; driverName and carId were already set when the driver was selected.
            dialog.dismiss();
        }
    }

    /** 任务详情对话框：关闭 */
    static class DetailCloseListener implements View.OnClickListener {
        final Dialog dialog;

        DetailCloseListener(StartDiaoDuPaicarActivity a, Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /** 任务详情对话框：转外部租赁申请 */
    static class DetailOutListener implements View.OnClickListener {
        final WeakReference<StartDiaoDuPaicarActivity> ref;
        final CarInfor sinfor;
        final Dialog dialog;

        DetailOutListener(StartDiaoDuPaicarActivity a, CarInfor sinfor, Dialog dialog) {
            ref = new WeakReference<StartDiaoDuPaicarActivity>(a);
            this.sinfor = sinfor;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            StartDiaoDuPaicarActivity a = ref.get();
            // Copies the order slots into a TaskBean under the keys LoadCarInfoTask read them
            // from: carNameText as id, carPlate as sn, seatCount as username, carGroup as
            // startusetime, and so on.
            TaskBean task = new TaskBean();
            task.setId(sinfor.getCarNameText());
            task.setSn(sinfor.getCarPlate());
            task.setUsername(sinfor.getSeatCount());
            task.setOrgan(sinfor.getEndPlace());
            task.setStartusetime(sinfor.getCarGroup());
            task.setReason(sinfor.getCarYear());
            task.setRenshu(sinfor.getInsuranceDate());
            task.setDays(sinfor.getEndTime());
            task.setUpplace(sinfor.getDriverName());
            task.setDownplace(sinfor.getDriverPhone());
            Intent intent = new Intent(a, ApplyToOutActivity.class);
            Bundle bundle = new Bundle();
            // The next screen gets the same role, organ and user extras this one received.
            bundle.putParcelable("carInfor", task);
            bundle.putString("role_type", a.roleType);
            bundle.putString("organid", a.organId);
            bundle.putString("userid", a.userId);
            intent.putExtras(bundle);
            a.startActivity(intent);
            dialog.dismiss();
        }
    }

    /** 拨打申请人电话 */
    static class ApplyPhoneListener implements View.OnClickListener {
        final WeakReference<StartDiaoDuPaicarActivity> ref;
        final CarInfor sinfor;

        ApplyPhoneListener(StartDiaoDuPaicarActivity a, CarInfor sinfor) {
            ref = new WeakReference<StartDiaoDuPaicarActivity>(a);
            this.sinfor = sinfor;
        }

        @Override
        public void onClick(View v) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call. The number comes from phone(), which subclasses override.
            ref.get().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone())));
        }

        String phone() {
            // The tripPurpose slot holds the order's "phone".
            return sinfor.getTripPurpose();
        }
    }

    /** 拨打用车人电话 */
    static class UserPhoneListener extends ApplyPhoneListener {
        UserPhoneListener(StartDiaoDuPaicarActivity a, CarInfor sinfor) {
            super(a, sinfor);
        }

        @Override
        String phone() {
            // The remark slot holds the order's "usepersonphone".
            return sinfor.getRemark();
        }
    }

    /** 待派车列表；删除一条时从各并列列表中去掉同一位置，并重新加载车辆和司机 */
    static class CarTaskAdapter extends BaseAdapter {
        final StartDiaoDuPaicarActivity a;
        final List records;

        CarTaskAdapter(Context context, StartDiaoDuPaicarActivity a, List records) {
            this.a = a;
            this.records = records;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycles convertView and rebinds every field; the delete listener is set again on
            // each bind so it captures the current position.
            if (convertView == null) {
                convertView = LayoutInflater.from(a).inflate(R.layout.car_easy_start_par_car_list_item, null);
            }
            TaskRecord r = (TaskRecord) records.get(position);
            convertView.findViewById(R.id.servicelayout).setVisibility(View.GONE);
            // The discount column shows only for role "1", matching the discount field on the
            // screen.
            convertView.findViewById(R.id.zhekouitem).setVisibility("1".equals(a.roleType) ? View.VISIBLE : View.GONE);
            ((TextView) convertView.findViewById(R.id.zhekoulvitem)).setText(r.getDiscount());
            ((TextView) convertView.findViewById(R.id.jiageleibie)).setText(r.getFeeType());
            ((TextView) convertView.findViewById(R.id.listcarno)).setText(r.getCarNo());
            ((TextView) convertView.findViewById(R.id.gongli)).setText(r.getPrice());
            ((TextView) convertView.findViewById(R.id.keyonggongli)).setText(r.getCanMile());
            ((TextView) convertView.findViewById(R.id.zhengrijiage)).setText(r.getDayFee());
            ((TextView) convertView.findViewById(R.id.chaogongli)).setText(r.getOutMileFee());
            ((TextView) convertView.findViewById(R.id.sijiselect)).setText(r.getDriverName());
            ((TextView) convertView.findViewById(R.id.cheliangleixing)).setText(r.getCarTypeName());
            convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 列表记录新的在前，并列列表按加入顺序，同一条在 size-1-position
                    int index = records.size() - 1 - position;
                    // Worked example: with rows A then B added, records are [B, A]; deleting
                    // position 0 (B) gives index 2 - 1 - 0 = 1, B's slot in every list. The index
                    // is computed before records shrinks.
                    for (List list : new List[] {a.carNoList, a.carIdList, a.driverNameList, a.driverIdList,
                            a.mileFeeList, a.priceList, a.feeIdList, a.feeTypeList, a.feeTypeIdList, a.discountList}) {
                        list.remove(index);
                    }
                    records.remove(position);
                    // With nothing pending, the button text returns and the submit area hides.
                    if (records.isEmpty()) {
                        a.dispatchButton.setText(R.string.paicarstr);
                        a.submitButton.setVisibility(View.GONE);
                        a.selectedCarLayout.setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
                    // carTypeId is null until a car type is picked; once set, cars and drivers
                    // reload so the deleted car and driver can be chosen again.
                    if (a.carTypeId != null) {
                        a.submitCarTransfer(a.carTypeId, a.carTypeCode);
                        a.loadDriversForCarType(a.carTypeId, a.carTypeCode);
                    }
                }
            });
            return convertView;
        }
    }
}
