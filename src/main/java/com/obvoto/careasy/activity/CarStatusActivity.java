/*
 * Read-only trip status screen with a fee summary, a refresh action and a call action. onCreate
 * binds the views first; readIntentExtras then writes extras and CarInfor values straight into
 * them. checkNetworkAndLoad then re-reads connectivity and starts CarStatusLoadTask for applyId,
 * and the refresh row reruns that same check-and-load. showItemList puts itemList into a new
 * FeeItemAdapter. A status code of "5" reveals the fee row, whose click opens FeeDetailActivity
 * with applyId and the fee extra.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.CarInfor;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.utils.CallUtil;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.List;

/**
 * @Description:用车状态页面
 * @FileName: com.obvoto.careasy.activity.CarStatusActivity.java
 */

public class CarStatusActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;
    private LinearLayout refreshLayout;
    private ListView listView;
    private FeeItemAdapter feeAdapter;
    /**
     * Raw List that no method in this class assigns; showItemList needs it to be non-null because
     * it reads size().
     */
    List itemList;

    private boolean networkAvailable;
    private Intent intent;
    private Bundle bundle;
    private String idenNo;

    private String applyId;
    /**
     * Taken from CarInfor.getCarId and compared with "5" to decide whether the fee row is shown.
     */
    private String statusCode;
    private TextView applyNoView;
    private TextView startDateView;
    private TextView userPersonView;
    private TextView userPersonPhoneView;
    private TextView userUnitView;
    TextView upLocationView;
    TextView downLocationView;
    private TextView reasonView;
    private String startPoint;

    private String endPoint;

    /**
     * The "feemoney" extra. It is shown as "0" when empty or "null", but forwarded to
     * FeeDetailActivity unchanged.
     */
    private String feeMoney;

    private String jiaoCheTime;

    private TextView timeLabelView;

    private boolean flagValue;
    private TextView moneyView;

    private LinearLayout feeDetailsLayout;
    private LinearLayout feeDetailLayout;
    private TextView userCarPersonView;
    private TextView userPhoneView;

    /**
     * Number dialled by the callphone row; it is the same CarInfor.getRemark value shown as the
     * applicant phone.
     */
    private String callPhoneNumber;

    private LinearLayout callPhoneLayout;

    private TextView remarkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 关闭title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_car_status);

        AppManager.getInstance().addActivity(this);
        ActivityRegistry.getInstance().register(this);

        // initViews must come before readIntentExtras, which writes directly into the bound views;
        // the load runs last.
        initViews();
        readIntentExtras();
        checkNetworkAndLoad();

    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        // checkNetworkAndLoad overwrites this sample before reading it.
        networkAvailable = NetworkUtils.isNetworkAvailable(this);
        backButton = (ImageView) findViewById(R.id.btn_title_back);
        refreshLayout = (LinearLayout) findViewById(R.id.refresh);
        listView = (ListView) findViewById(R.id.listView);
        applyNoView = (TextView) findViewById(R.id.applyno);
        startDateView = (TextView) findViewById(R.id.startDate);
        userPersonView = (TextView) findViewById(R.id.userperson);
        userPersonPhoneView = (TextView) findViewById(R.id.userpersonphone);
        userUnitView = (TextView) findViewById(R.id.userpersondanwei);
        upLocationView = (TextView) findViewById(R.id.uplocation);
        downLocationView = (TextView) findViewById(R.id.downlocation);
        reasonView = (TextView) findViewById(R.id.reason);
        timeLabelView = (TextView) findViewById(R.id.applytimejiaoche);

        moneyView = (TextView) findViewById(R.id.money);
        feeDetailsLayout = (LinearLayout) findViewById(R.id.feedetailslayout);
        feeDetailLayout = (LinearLayout) findViewById(R.id.layoutfeedetail);

        userCarPersonView = (TextView) findViewById(R.id.usercarperson);
        userPhoneView = (TextView) findViewById(R.id.userphone);

        callPhoneLayout = (LinearLayout) findViewById(R.id.callphone);
        remarkView = (TextView) findViewById(R.id.beizu);

        backButton.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        feeDetailLayout.setOnClickListener(this);
        callPhoneLayout.setOnClickListener(this);

    }

    /**
     * With no Intent or Bundle, no view is filled and applyId stays null for the load.
     */
    private void readIntentExtras() {
        intent = getIntent();
        if (null != intent) {
            bundle = intent.getExtras();
            if (null != bundle) {
                idenNo = bundle.getString("idenNo");
                applyId = bundle.getString("applyId");
                flagValue = bundle.getBoolean("flag");
                startPoint = bundle.getString("startpoint");
                endPoint = bundle.getString("endpoint");
                feeMoney = bundle.getString("feemoney");

                jiaoCheTime = bundle.getString("jiaochetime");
                CarInfor carInfo = bundle.getParcelable("carStatus");

                // The statusCode.equals call below requires getCarId to return non-null.
                statusCode = carInfo.getCarId();

                remarkView.setText(carInfo.getUsageTime());
                // Concatenating "" turns a null into the text "null" instead of clearing the view;
                // a missing idenNo displays as "null".
                applyNoView.setText(idenNo + "");

                // CarInfor date; when flagValue is true, the jiaochetime branch below replaces it.
                startDateView.setText(carInfo.getCarOwner() + "");

                userPersonView.setText(carInfo.getSeatCount() + "");

                reasonView.setText(carInfo.getCarYear() + "");

                String up = carInfo.getDriverName();
                String down = carInfo.getDriverPhone();
                String userPerson = carInfo.getCancelReason();

                // Falls back to getSeatCount, the same value shown in userPersonView.
                if (!TextUtils.isEmpty(userPerson) && !"null".equals(userPerson)) {
                    userCarPersonView.setText(userPerson);
                } else {
                    userCarPersonView.setText(carInfo.getSeatCount());
                }

                callPhoneNumber = carInfo.getRemark();
                userPhoneView.setText(callPhoneNumber);

                // Only status "5" shows the fee row and amount; for any other code the layout's
                // default visibility stays.
                if (statusCode.equals("5")) {
                    feeDetailLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(feeMoney) && !"null".equals(feeMoney)) {
                        moneyView.setText(feeMoney);
                    } else {
                        moneyView.setText("0");
                    }
                }
                // When flagValue is true, the time label switches and locations come only from the
                // point extras through geocode tasks, with nullstr when a point is missing. When
                // it is false, locations come from CarInfor's getDriverName and getDriverPhone
                // values.
                if (flagValue) {
                    timeLabelView.setText(R.string.yujijiaochestrtime);
                    if (!TextUtils.isEmpty(jiaoCheTime) && !"null".equals(jiaoCheTime)) {
                        startDateView.setText(jiaoCheTime);
                    } else {
                        // An empty string, rather than nullstr, clears the CarInfor date set
                        // above.
                        startDateView.setText("");
                    }
                    if (!TextUtils.isEmpty(startPoint) && !"null".equals(startPoint)) {
                        String locationPoints = startPoint;
                        // Split on a literal '|' and passed reversed: "a|b" becomes
                        // execute("b","a"). upLocationView is left for CarStatusStartGeocodeTask
                        // to fill.
                        String[] coords = locationPoints.split("\\|");

                        new CarStatusStartGeocodeTask(this).execute(coords[1], coords[0]);
                    } else {
                        upLocationView.setText(getResources().getString(R.string.nullstr));
                    }
                    if (!TextUtils.isEmpty(endPoint) && !"null".equals(endPoint)) {
                        String locationPoints = endPoint;
                        // Same split-and-swap as the start point; downLocationView is left for
                        // CarStatusEndGeocodeTask.
                        String[] coords = locationPoints.split("\\|");

                        new CarStatusEndGeocodeTask(this).execute(coords[1], coords[0]);
                    } else {
                        downLocationView.setText(getResources().getString(R.string.nullstr));
                    }

                } else {
                    // Non-flag path: the label shows the application time, and the date keeps the
                    // CarInfor value.
                    timeLabelView.setText(R.string.applytime);
                    if (!TextUtils.isEmpty(up) && !"null".equals(up)) {
                        upLocationView.setText(up);
                    } else {
                        upLocationView.setText(getResources().getString(R.string.nullstr));
                    }
                    if (!TextUtils.isEmpty(down) && !"null".equals(down)) {
                        downLocationView.setText(down);
                    } else {
                        downLocationView.setText(getResources().getString(R.string.nullstr));
                    }
                }
                // phone is the same getRemark value stored in callPhoneNumber; here nullstr
                // replaces empty values, while the dial path uses the raw value.
                String phone = carInfo.getRemark();
                String unit = carInfo.getFuelType();
                if (!TextUtils.isEmpty(phone) && !"null".equals(phone)) {
                    userPersonPhoneView.setText(phone);
                } else {
                    userPersonPhoneView.setText(getResources().getString(R.string.nullstr));
                }
                if (!TextUtils.isEmpty(unit) && !"null".equals(unit)) {
                    userUnitView.setText(unit);
                } else {
                    userUnitView.setText(getResources().getString(R.string.nullstr));
                }
            }
        }
    }

    /**
     * Refresh also lands here, and connectivity is checked again each time.
     */
    private void checkNetworkAndLoad() {
        networkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (networkAvailable) {
            loadCarStatus();
        } else {
            Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadCarStatus() {

        // Passes applyId and the status URL; CarStatusLoadTask handles the result.
        new CarStatusLoadTask(this).execute(applyId, AppConstants.carStatusUrl);
    }

    /**
     * Builds a new adapter on each call, then requests selection at itemList.size(); with 3 items
     * that is position 3, one past the last index 2.
     */
    final void showItemList() {

        feeAdapter = new FeeItemAdapter(this, this, itemList);
        listView.setAdapter(feeAdapter);
        listView.setSelection(itemList.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // StatService is notified on every pause and on every resume, keeping the two in step.
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onClick(View view) {

        // The ids handled match the four click listeners set in initViews.
        switch (view.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.refresh:
                checkNetworkAndLoad();
                break;
            case R.id.layoutfeedetail:
                openFeeDetail();
                break;
            case R.id.callphone:
                CallUtil.call(0, callPhoneNumber, this);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a local Intent and Bundle that shadow the fields of the same names, and passes
     * applyId plus the raw feeMoney under "fee".
     */
    private void openFeeDetail() {
        Intent intent = new Intent(this, FeeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("applyId", applyId);
        bundle.putString("fee", feeMoney);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
