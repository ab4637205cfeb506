package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.CarInforAdapter;
import com.obvoto.careasy.adapter.DriverListAdapter2;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.CarInfor;
import com.obvoto.careasy.model.CarTaskInfo;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.model.DriverOption;
import com.obvoto.careasy.model.NamedItem;
import com.obvoto.careasy.model.TaskRecord;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.DialogUtil;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.NoScrollListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for dispatching cars to one order. The user picks car type, plate, driver and fee, queues
 * each choice, and then submits all queued cars in one request. The queue lives in parallel lists
 * that share one index per car, plus taskRecords for display.
 */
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
    CarTaskAdapter taskAdapter;
    String roleType;
    String organId;
    String userId;
    private String ownerId;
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
    private WeakReference carRef;
    String defaultTaskType;
    String carLevel;
    String carTypeId;
    String carTypeName;
    String carTypeCode;
    String feeType;
    String feeTypeId;
    String plateNo;
    String selectedPlate;
    String carId;
    String driverName;
    String remark;
    private String carInforId;
    String[] plateNos;
    String[] carTypeNames;
    String[] carTypeCodes;
    String[] driverNames;
    String[] driverIds;
    String[] feeTypeNames;
    String[] feeTypeIds;
    String[] levelNames;
    EditText transferDriverEdit;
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

    public static StartDiaoDuPaicarActivity instance = null;
    private Spinner categorySpinner;
    Spinner siteSpinner;
    private ArrayAdapter categoryAdapter = null;// 用车类别适配器
    ArrayAdapter plateAdapter = null;
    ArrayAdapter driverAdapter = null;
    ArrayAdapter feeTypeAdapter = null;
    ArrayAdapter levelAdapter = null;
    ArrayAdapter siteAdapter = null;
    String selectedPrice = "0";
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

    @SuppressLint("HandlerLeak")
    private Handler localHandler = new TaskListHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_start_par_car);
        AppManager.getInstance().addActivity(this);
        // The init calls below run in a fixed order. initViews binds the views first.
        // initPreferencesAndList fills taskTypes, which setupCategorySpinner needs. readIntentData
        // then runs its role check, which overrides the serviceLine visibility chosen from
        // serverModel.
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
        discountEdit.addTextChangedListener(discountWatcher);
        // 触发显示任务详情
        detailLayout = (RelativeLayout) findViewById(R.id.showdetailes);
        scrollView = (ScrollView) findViewById(R.id.scrollViewve);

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
                // Expects the extras "carInfor", "flag", "role_type", "organid" and "userid". A
                // missing "flag" reads as false, so no detail reload happens.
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
                carInforId=((CarInfor) carRef.get()).getCarNameText();
                // ownerId comes from getRentalPrice of the passed CarInfor and is later sent
                // unchanged to LoadDriverTask.
                ownerId=((CarInfor) carRef.get()).getRentalPrice();
                // This runs after initPreferencesAndList, so for role "1" serviceLine ends up
                // visible, and for any other role hidden, whatever serverModel says.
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
            String usageTime=((CarInfor) carRef.get()).getUsageTime();
            remarkEdit.setText(usageTime);
            // 需要时获取该条记录详情
            if(isFromDetail){
                // carInforId comes from getCarNameText. Like the other tasks in this class, the
                // task receives its parameters first and the URL last.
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
        serverModel = prefs.getString("servermodel", "0");
        // serverModel defaults to "0". An empty value or "0" shows the task level row and the
        // service line. showTaskDetail applies the same rule to the task level row in the dialog.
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
        categoryAdapter = new ArrayAdapter(StartDiaoDuPaicarActivity.this,
                android.R.layout.simple_spinner_dropdown_item, taskTypes);

        categoryAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        categorySpinner.setAdapter(categoryAdapter);

        // 默认选中最后一个任务类型
        categorySpinner.setSelection(taskTypes.length - 1, true);

        // 设置默认的任务类型
        if (taskTypes.length != 0) {
            // defaultTaskType starts as the last entry of tasktype_list, the same item preselected
            // above. It is sent as the first SubmitOrderTask argument.
            defaultTaskType = taskTypes[taskTypes.length - 1];
        }

        categorySpinner.setOnItemSelectedListener(new TaskTypeSelectListener(
                this));

    }

    final void startRefreshThread() {
        // new Handler() binds to the Looper of the calling thread, so this method has to be called
        // from the main thread or another Looper thread. The worker thread gets this handler to
        // post back on.
        Handler handler = new Handler();
        // 开启新的线程
        new Thread(new DelayRunnable(this, handler)).start();
    }

    /**
     * 加载车牌号列表
     */
    private void loadCarList() {
        // networkAvailable is sampled once in initViews. This loader and every other one check
        // that snapshot, not the current connection.
        if (!networkAvailable) {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    getResources().getString(R.string.netexception), 0).show();
            return;
        } else {
            new LoadCarTypeTask(this).execute(new String[] {AppConstants.CAR_LIST_URL});
        }

    }

    private List collectCarIds(List carInforList) {
        if (carInforList == null || carInforList.size() == 0) {
            return carIdList;
        }

        for (int i = 0; i < carInforList.size(); i++) {
            carIdList.add(((CarTaskInfo) carInforList.get(i)).getCarId());
        }

        return carIdList;
    }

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
     * Like the other collect methods, this appends to the field list and returns that same list,
     * even for null or empty input. Calling it twice with the same data doubles the entries.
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

    final List collectMileFees(List taskInfoList) {
        if (taskInfoList == null || taskInfoList.size() == 0) {
            return mileFeeList;
        }

        for (int i = 0; i < taskInfoList.size(); i++) {

            // The format is canMile:dayFee:outMileFee, so 100, 300 and 2 give "100:300:2".
            // addToSelectedList and collectTaskRecords build the same format.
            String taskMileFee = ((CarTaskInfo) taskInfoList.get(i)).getCanMile()
                    + ":"
                    + ((CarTaskInfo) taskInfoList.get(i)).getDayFee()
                    + ":"
                    + ((CarTaskInfo) taskInfoList.get(i)).getOutMileFee();
            mileFeeList.add(taskMileFee);
        }

        return mileFeeList;
    }

    final List collectFeeIds(List discount) {
        if (discount == null || discount.size() == 0) {
            return discountList;
        }
        for (int i = 0; i < discount.size(); i++) {
            // Fills discountList, not feeIdList, with one discount per item stored exactly as
            // returned, null included.
            String dis = ((CarTaskInfo) discount.get(i)).getDiscount();
            discountList.add(dis);
        }

        return discountList;
    }

    final List collectPrices(List taskInfoList) {
        if (taskInfoList == null || taskInfoList.size() == 0) {
            return priceList;
        }

        for (int i = 0; i < taskInfoList.size(); i++) {
            String price = ((CarTaskInfo) taskInfoList.get(i)).getPrice();
            // An empty price or the literal text "null" is stored as "0". The list still gets
            // exactly one entry per input item and stays aligned with the other lists.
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
            // Keyed on the price, not on the fee id. When the price is missing, the fee id is
            // stored as "0" even if the item has one, which keeps this list in step with
            // priceList.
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
            // Same price-keyed rule: a missing price stores "0" as the fee type.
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
            // Same price-keyed rule: a missing price stores "0" as the fee type id.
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

        if (!networkAvailable) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    getResources().getString(R.string.netexception), 0).show();
            return;
        } else {
            new LoadTaskTypeTask(this).execute(new String[] {AppConstants.TASK_TYPE_URL});
        }

    }

    /**
     * Position 0 holds the "please select" placeholder, so item i lands at i + 1, and two items
     * give an array of length 3. buildPlateOptionIds uses the same offset with id "0", so one
     * spinner position indexes both arrays.
     */
    final String[] buildPlateOptions(List carInforList) {
        String[] plateOptionNames = new String[carInforList.size() + 1];

        plateOptionNames[0] = getResources().getString(R.string.pleaseselect);

        for (int i = 0; i < carInforList.size(); i++) {
            plateOptionNames[i + 1] = ((NamedItem) carInforList.get(i)).getName();
        }

        return plateOptionNames;
    }

    final String[] buildPlateOptionIds(List carInforList) {
        String[] plateOptionIds = new String[carInforList.size() + 1];

        plateOptionIds[0] = "0";

        for (int i = 0; i < carInforList.size(); i++) {
            plateOptionIds[i + 1] = ((NamedItem) carInforList.get(i)).getId();
        }
        return plateOptionIds;
    }

    /**
     * 依赖加载车牌号，加载车辆级别
     * */
    public void loadCarLevels(String carId) {
        if (!networkAvailable) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    getResources().getString(R.string.netexception), 0).show();
            return;
        } else {
            new LoadCarLevelTask(this).execute(new String[] {carId, AppConstants.CAR_LEVEL_URL});
        }
    }

    /**
     * Same layout as buildPlateOptions, but the result is also stored in the plateOptions field,
     * which setupPlateSpinner reads.
     */
    final String[] buildDriverOptions(List driverInforList) {
        plateOptions = new String[driverInforList.size() + 1];

        plateOptions[0] = getString(R.string.pleaseselect);

        for (int i = 0; i < driverInforList.size(); i++) {
            plateOptions[i + 1] = ((DriverOption) driverInforList.get(i))
                    .getName();
        }

        return plateOptions;
    }

    /**
     * Id counterpart of buildDriverOptions: position 0 is "0", and the array is also stored in
     * plateOptionIds.
     */
    final String[] buildDriverOptionIds(List driverInforList) {
        plateOptionIds = new String[driverInforList.size() + 1];

        plateOptionIds[0] = "0";

        for (int i = 0; i < driverInforList.size(); i++) {
            plateOptionIds[i + 1] = ((DriverOption) driverInforList
                    .get(i)).getId();
        }
        return plateOptionIds;
    }

    /**
     * 设置车辆级别选择列表
     */
    final void setupPlateSpinner() {

        // Reads the plateOptions and plateOptionIds fields, which only buildDriverOptions and
        // buildDriverOptionIds assign. Both must have run first, or the adapter and the default
        // below get null.
        feeTypeAdapter = new ArrayAdapter(StartDiaoDuPaicarActivity.this,
                android.R.layout.simple_spinner_dropdown_item, plateOptions);
        feeTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carTypeSpinner.setAdapter(feeTypeAdapter);

        // Index 0 is the "please select" placeholder written by buildDriverOptions, so feeType
        // starts as that text and feeTypeId as "0". With that default the else branch runs, and
        // the three fee fields reset to "0" until a real choice is made.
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

        carTypeSpinner.setOnItemSelectedListener(new FeeSpinnerListener(this));
    }

    private void loadFeeTypes(String carTypeCode, String feeTypeId) {
        if (!networkAvailable) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    getResources().getString(R.string.netexception), 0).show();
        } else {
            new LoadFeeTask(this).execute(new String[] {carTypeCode, this.feeTypeId, AppConstants.FEE_TYPE_URL});
        }
    }

    /**
     * 依赖加载车牌号，加载车辆司机
     */
    private void loadDriversForCarType(String carTypeId, String cartypeCode) {
        System.out.println("cartypeid: " + cartypeCode);
        if (!networkAvailable) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    getResources().getString(R.string.netexception), 0).show();

        } else {
            // ownerId is taken from the intent's CarInfor and passed through unchanged.
            new LoadDriverTask(this).execute(new String[] {carTypeId, cartypeCode,ownerId, AppConstants.DRIVER_LIST_URL});
        }
    }

    /**
     * 加载 车的服务轨迹
     */
    private void loadDriversForCar(String carTypeId) {
        new LoadOrderTask(this).execute(new String[] {carTypeId, AppConstants.CAR_TASK_URL});
    }

    /**
     * 显示 车辆当前任务状态
     */

    final void showCarTaskDialog(List carInforList) {
        View remartView = View.inflate(this,
                R.layout.car_easy_show_cartask_dialog, null);
        Dialog dialog = DialogUtil.createSizedDialog(this, remartView, "车辆"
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

        if (carInforList == null || carInforList.size() == 0) {
            driverTipView.setText(R.string.oncartaks);
            driverTipView.setVisibility(View.VISIBLE);
        } else {
            String cargonglis = ((CarInfor) carInforList.get(0)).getPassengerCount();

            // A first item whose getCarEngine is "nodata" marks a car with no current task. The
            // mileage is still prefilled, but the tip is shown instead of the list.
            if ("nodata".equals(((CarInfor) carInforList.get(0))
                    .getCarEngine())) {
                // An empty or literal "null" mileage shows "0".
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

                driverListView.setAdapter(new CarInforAdapter(this,
                        carInforList));
            }
        }

        // Moves the cursor to the end of the prefilled text.
        mileageEdit.setSelection(mileageEdit.getText().toString().trim()
                .length());

        cancelButton.setOnClickListener(new DialogCancelListener(this, dialog));
        // selectedPrice takes the prefilled mileage text when the dialog opens, or "0" if it is
        // blank. addToSelectedList later queues it as this car's price.
        selectedPrice = mileageEdit.getText().toString().trim();
        if (TextUtils.isEmpty(selectedPrice)) {
            selectedPrice = "0";
        }

        confirmButton.setOnClickListener(new DialogSubmitListener(this, mileageEdit,
                dialog));

    }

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

    final void submitCarTransfer(String carId, String carTypeId) {
        if (!networkAvailable) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    getResources().getString(R.string.netexception), 0).show();
        } else {
            new SubmitCarTask(StartDiaoDuPaicarActivity.this).execute(new String[] {carId, carTypeId, AppConstants.CAR_TRANSFER_URL});
        }

    }

    final void showDriverTaskDialog(List driverList) {
        View remartView = View.inflate(this,
                R.layout.car_easy_show_driver_task_dialog, null);
        Dialog dialog = DialogUtil.createDialog(this, remartView, "司机"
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

        cancelButton
                .setOnClickListener(new DriverCancelListener(this, dialog));

        confirmButton.setOnClickListener(new DriverSubmitListener(this,
                dialog));

    }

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

    }

    @Override
    protected void onPause() {
        super.onPause();
        // StatService pause and resume are paired per activity so the page time is measured;
        // removing one leaves the other unmatched.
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

        Dialog dialog = DialogUtil.createDialog(this, remartView, "订单"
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
            scorpeText.setText(sinfor.getPurchaseDate());
            levelText.setText(sinfor.getGpsDevice());
            
            String remark = sinfor.getRemark();
            // Empty or literal "null" values show the nullstr text instead of a blank field.
            if (!TextUtils.isEmpty(remark) && !"null".equals(remark)) {
                userPhoneText.setText(remark);
            } else {
                userPhoneText.setText(getResources()
                        .getString(R.string.nullstr));
            }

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

            // Overwrites the carTypeText set above, falling back to getCarTypeValue when the name
            // is empty or "null".
            if (!TextUtils.isEmpty(carTypeName) && !"null".equals(carTypeName)) {
                carTypeText.setText(carTypeName);

            } else {

                carTypeText.setText(carTypeValue);
            }
        }

        closeButton.setOnClickListener(new DetailCloseListener(this, dialog));

        toOutButton.setOnClickListener(new DetailOutListener(this, sinfor, dialog));

        applyPhoneLayout.setOnClickListener(new ApplyPhoneListener(this, sinfor));
        userPhoneLayout.setOnClickListener(new UserPhoneListener(this, sinfor));
    }

    /**
     * Puts "|" only between items, so ["a","b","c"] gives "a|b|c", one item gives "a" and an empty
     * list gives "". Items are cast to String, so every list passed in must hold strings only.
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
        // Only carIdList decides whether anything is queued; taskRecords is not checked.
        if (carIdList.size() == 0) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    R.string.pleaseselectcarandsiji, 0).show();
        } else {
            // Every list joined here is parallel. Entry i in each one describes the same queued
            // car, so code that adds or removes an entry must change all of them together, or the
            // request carries columns that no longer line up.
            String joinedCarIds = joinWithBar(carIdList);
            String joinedDriverIds = joinWithBar(driverIdList);
            String joinedMileFees = joinWithBar(mileFeeList);
            String joinedPrices = joinWithBar(priceList);
            String joinedFeeIds = joinWithBar(feeIdList);
            String joinedFeeTypeIds = joinWithBar(feeTypeIdList);
            String joinedFeeTypes = joinWithBar(feeTypeList);
            String joinDiscount = joinWithBar(discountList);
            remark = remarkEdit.getText().toString().trim();
            remarkEdit.setText("");
            if (!networkAvailable) {
                Toast.makeText(StartDiaoDuPaicarActivity.this,
                        R.string.netexception, 0).show();
            } else {
                // SubmitOrderTask takes its arguments by position: task type, order id, car ids,
                // driver ids, mile fees, remark, prices, fee ids, fee type ids, discounts, fee
                // types, and the URL last.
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
     * reported. selectedPlate and driverName must be non-null by now, since equals is called on
     * them.
     */
    private void addToSelectedList() {
        // 确认车辆和司机不为空
        if (selectedPlate.equals(getResources().getString(R.string.pleaseselect))) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    R.string.selectcarno, 0).show();
        } else if (driverName.equals(getResources().getString(
                R.string.pleaseselect))) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    R.string.pleaseselectdriver, 0).show();
        } else if (getResources().getString(R.string.pleaseselect).equals(
                feeType)) {
            Toast.makeText(StartDiaoDuPaicarActivity.this,
                    R.string.pleaseseectfee, 0).show();
        } else {
            // 以下进行数据的正常提交
            // 可行里程
            String plan = canMileEdit.getText().toString().trim();
            // 包天费
            String day = dayFeeEdit.getText().toString().trim();
            // 超里程(天)费用
            String mile = outMileFeeEdit.getText().toString().trim();

            String disc = discountEdit.getText().toString().trim();

            // Empty input becomes "1". A leading dot gets a zero in front, so ".85" becomes
            // "0.85". Any other text is passed on as typed.
            if (TextUtils.isEmpty(disc)) {
                disc = "1";
            }
            if (!TextUtils.isEmpty(disc) && disc.startsWith(".")) {
                disc = "0" + disc;
            }
            String mileFee = plan + ":" + day + ":" + mile;

            mileFeeList.add(mileFee);
            discountList.add(disc);
            carNoList.add(selectedPlate);
            // carIdList receives plateNo and driverIdList receives carId, matching the fourth and
            // fifth TaskRecord arguments below. Keep these pairings identical in both places.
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
            // Sent only after all parallel lists and taskRecords hold the new entry, so the
            // handler sees the complete queue.
            android.os.Message result = new android.os.Message();
            result.what = 1;
            localHandler.sendMessage(result);
            // 当有待派车任务时展开派车区域
            if (taskRecords.size() > 0) {
                // 修改按钮提示文字
                dispatchButton
                        .setText(R.string.gonadd);
                selectedCarLayout.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);

            }
            // After queuing, the driver spinner is shown, the transfer driver field is hidden, and
            // the drivers for the current car type are reloaded.
            driverSpinnerLayout.setVisibility(View.VISIBLE);
            transferDriverEdit.setVisibility(View.GONE);
            loadDriversForCarType(carTypeId, carTypeCode);

            // Passes carTypeId as the carId parameter and carTypeCode as the carTypeId parameter.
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
                showTaskDetail((CarInfor) carRef.get());

                break;
            case R.id.paicar:// 增加到待派车列表并加载司机
                addToSelectedList();
                break;

            default:
                break;
        }

    }
}
