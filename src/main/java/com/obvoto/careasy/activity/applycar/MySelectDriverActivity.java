/*
 * Shows the drivers stored as selected for one user, lets the user open SelectDriverActivity to
 * add more, and returns the chosen drivers to the caller. Intent extras pick the data source: a
 * missing or empty "rentorganid" means DriverSelfSelectDao, otherwise DriverSelectDao, and every
 * later query repeats the same emptiness test so the cast to the concrete DAO matches. onCreate
 * reads the extras once, and each onResume reloads the list from the DAO, rebuilds the adapter and
 * refreshes the empty-list hint. Submit returns the drivers and their ids with result code 1; back
 * and cancel close without data.
 */
package com.obvoto.careasy.activity.applycar;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.applycar.MyDriverDialogAdapter;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.dao.DriverDao;
import com.obvoto.careasy.dao.DriverSelectDao;
import com.obvoto.careasy.dao.DriverSelfSelectDao;
import com.obvoto.careasy.utils.NetworkDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选择的司机
 */
public class MySelectDriverActivity extends BaseActivity implements View.OnClickListener {
    public static String TAG = MySelectDriverActivity.class.getName();
    private Button bt_back;
    private Button btn_add;
    private DriverDao dao;
    private ListView driverListView;
    private Button submitBtn, dialogCancel;
    private boolean networkState;
    /**
     * Replaced on every load by the list the adapter returns; submit sends whatever this list
     * holds at that moment.
     */
    private List<DriverModel> selectedDriver = new ArrayList<DriverModel>();
    private Intent intent;
    private Bundle bundle;
    /**
     * Ids received from the caller and handed to each new adapter; submit overwrites them with the
     * ids of selectedDriver.
     */
    private List<String> selectIds;
    private String organid;
    private boolean isRentDao;
    private TextView showdriverView;
    private String userid,carids;
    private List<DriverModel> myselectDriverList = new ArrayList<DriverModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_myselect_driver);
        // All three steps finish before onResume, which needs showdriverView from initView and dao
        // from initIntent.
        initView();
        initIntent();
        initActionBar();

    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        //自定义布局
        actionBar.setCustomView(R.layout.action_bar_cartype_select);
        bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        btn_add = (Button) actionBar.getCustomView().findViewById(R.id.btn_add);
        ((TextView) actionBar.getCustomView().findViewById(R.id.vboxcartitle)).setText(R.string.selectdriverplse);
        // 设置 Listener
        bt_back.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        // 启用自定义布局
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * 初始化目标对象参数
     */
    private void initIntent() {
        intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
            if (bundle != null) {
                selectIds = bundle.getStringArrayList("selectIds");
                organid = bundle.getString("rentorganid");
                Log.e(TAG,"orgainId:"+organid);
                userid = bundle.getString("userid");
                carids = bundle.getString("carids");
                // TextUtils.isEmpty already treats null as empty, so null and "" both choose the
                // self-owned DAO; dao is assigned only when the intent carries extras, so callers
                // must send them.
                if (organid == null || TextUtils.isEmpty(organid)) {
                    isRentDao = false;
                    Log.e("gac", "自有车辆dao");
                    dao = new DriverSelfSelectDao(this);
                } else {
                    Log.e("gac", "租赁公司dao");
                    isRentDao = true;
                    dao = new DriverSelectDao(this);
                }

            }
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        networkState = NetworkDetector.detect(this);
        driverListView = (ListView) findViewById(R.id.driverlistView);
        dialogCancel = (Button) findViewById(R.id.dialogCancel);
        submitBtn = (Button) findViewById(R.id.dialogSubmit);
        showdriverView = (TextView) findViewById(R.id.drivertextViewshow);
        dialogCancel.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }


    /**
     * 显示数据
     */
    @SuppressLint("HandlerLeak")
    public Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int driversize;
            if(TextUtils.isEmpty(organid)){
                driversize = getMyDriverInSelectList().size();
            }else{
                driversize = getRentDriverInSelectList().size();
            }
            if (driversize <= 0) {
                showdriverView.setVisibility(View.VISIBLE);
            } else {
                showdriverView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The hint is hidden at once and the list loads synchronously; the queued message runs
     * afterwards and shows the hint again if nothing is stored.
     */
    private void showInfor() {
        mHander.sendEmptyMessage(0);
        showdriverView.setVisibility(View.GONE);
        execute();
    }

    /**
     * 加载已选择的司机列表
     */
    private void execute() {
        if (TextUtils.isEmpty(organid)) {
            Log.e("gac","getMyDriverInSelectList");
            myselectDriverList = getMyDriverInSelectList();
        } else {
            Log.e("gac","getRentDriverSlectList +organId:"+organid);
            myselectDriverList = getRentDriverInSelectList();
            Log.e("gac","size:"+myselectDriverList.size());
        }
        // The adapter gets the stored drivers plus the caller's selectIds and userid; its
        // selectResult list becomes selectedDriver.
        MyDriverDialogAdapter adapter = new MyDriverDialogAdapter(MySelectDriverActivity.this,
                myselectDriverList, selectIds,userid);
        // Empties the previous list object before the field is pointed at the adapter's list.
        selectedDriver.clear();
        selectedDriver = adapter.selectResult(this);
        Log.e(TAG,"selectedDriver size:"+selectedDriver.size());
        driverListView.setAdapter(adapter);
    }

    /**
     * 获取自有车辆已经选择的数据
     */
    private List<DriverModel> getMyDriverInSelectList() {
        // The cast holds because callers reach this only when organid is empty, the same test that
        // created DriverSelfSelectDao in initIntent.
        DriverSelfSelectDao driverDao = (DriverSelfSelectDao) dao;
        return driverDao.getMySelectDriverList(userid);
    }

    /**
     * 获取租赁公司已经选择的数据
     */
    private List<DriverModel> getRentDriverInSelectList() {
        // Reached only when organid is non-empty, matching the branch that created
        // DriverSelectDao.
        DriverSelectDao driverDao = (DriverSelectDao) dao;
        return driverDao.getMySelectDriiverByOrganidList(organid,userid);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again when the user returns from SelectDriverActivity, so
        // drivers added there are reloaded from the DAO.
        showInfor();
    }
    /**
     * 向申请用车页面传司机
     */
    private void selectDriver() {
        List<DriverModel> listDrivers = selectedDriver;
        //向申请页面传司机
        selectIds = getSelectedDriverModel(selectedDriver);
        //向上一个页面传已选中的信息
        Intent intent = new Intent();
        // Both extras come from the same list in the same order, so the driver at index i has the
        // id at index i; the casts require both lists to be ArrayList instances.
        intent.putParcelableArrayListExtra("listDrivers", (ArrayList<? extends Parcelable>) listDrivers);
        intent.putStringArrayListExtra("selectIds", (ArrayList<String>) selectIds);
        // Back and cancel never call setResult, so only this path gives the caller code 1 and
        // data.
        setResult(1, intent);
        finish();
    }


    /**
     * 获取选定的司机id
     */
    private List<String> getSelectedDriverModel(List<DriverModel> items) {
        // One id per driver in list order, duplicates kept; items must not be null. Example:
        // drivers with ids "3" and "8" give ["3","8"].
        List<String> selectList = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            String id = items.get(i).getId();
            selectList.add(id);

        }
        return selectList;
    }


    /**
     * 添加司机
     */
    private void addInDriver() {
        Intent intent = new Intent(this, SelectDriverActivity.class);
        Bundle bundle = new Bundle();
        List<String> mySelectDriver;
        // rentorganid is forwarded only in the rental case, so the next screen sees the same
        // empty-or-not value and picks the matching source.
        if (TextUtils.isEmpty(organid)) {
            mySelectDriver = getMySelectFromDb(getMyDriverInSelectList());

        } else {
            mySelectDriver = getMySelectFromDb(getRentDriverInSelectList());
            bundle.putString("rentorganid", organid);
        }
        // The ids come from the DAO, not from the adapter's current selection, so the next screen
        // starts from what is stored.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) mySelectDriver);
        bundle.putString("userid",userid);
        bundle.putString("carids",carids);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * 获取已有选择数据数据
     */
    private List<String> getMySelectFromDb(List<DriverModel> listItems) {
        List<String> temp = new ArrayList<String>();
        // A null or empty input returns a fresh empty ArrayList, so the caller's ArrayList cast
        // holds in every case.
        if (listItems == null || listItems.size() == 0) {
            return temp;
        }
        for (DriverModel model : listItems) {
            temp.add(model.getId());
        }
        return temp;
    }


    @Override
    public void onClick(View view) {
        // Back and cancel both close the screen without a result; only dialogSubmit returns data.
        int viewId = view.getId();
        switch (viewId) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.btn_add:
                addInDriver();
                break;
            case R.id.dialogCancel:
                finish();
                break;
            case R.id.dialogSubmit:
                selectDriver();
                break;
            default:
                break;

        }
    }
}
