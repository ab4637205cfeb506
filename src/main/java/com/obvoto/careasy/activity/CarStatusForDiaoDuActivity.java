/*
 * Trip status screen variant showing mileage, fee, start and end times and the applicant phone,
 * with a refresh row and a call row. onCreate binds the views, writes extras and CarInfor values
 * into them, then calls loadCarStatus. loadCarStatus starts DiaoDuLoadTask for applyId only when a
 * fresh connectivity check passes, and refresh reuses it. The "flag" and "budan" extras decide
 * whether location text comes from raw up/down location strings or from geocode tasks started on
 * pipe-separated point strings.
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

/**
 * @Description:用车状态页面
 * @FileName: com.obvoto.careasy.activity.CarStatusForDiaoDuActivity.java
 */

public class CarStatusForDiaoDuActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;
    private LinearLayout refreshLayout;
    ListView listView;

    private boolean networkAvailable;
    private Intent intent;
    private Bundle bundle;
    private String idenNo;

    private String applyId;
    private TextView applyNoView;
    private TextView startDateView;
    private TextView endDateView;
    private TextView userPersonView;
    private TextView userPersonPhoneView;
    private TextView userUnitView;
    TextView upLocationView;
    TextView downLocationView;
    private TextView reasonView;
    private String startPoint;

    private String endPoint;

    private String feeMoney;

    /**
     * The "starttime" extra; it is written into startDateView last, replacing the CarInfor date.
     */
    private String startTime;

    private String endTime;

    private LinearLayout callApplyPhoneLayout;

    private String upLocation;
    private String downLocation;
    /**
     * When flagValue is true, only the exact string "1" selects the raw uplocation/downlocation
     * text over the point strings.
     */
    private String budanFlag;

    /**
     * CarInfor.getRemark value; it is shown as the applicant phone and dialled by the
     * callshenqingphone row.
     */
    private String callApplyPhone;
    /**
     * The "flag" extra, false when absent, which selects the plain uplocation/downlocation branch.
     */
    private boolean flagValue;

    private TextView mileageView;
    private TextView feeView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 关闭title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_car_status_fordiaodu);

        AppManager.getInstance().addActivity(this);
        ActivityRegistry.getInstance().register(this);

        // Views must exist before readIntentExtras writes into them. loadCarStatus does its own
        // network check against the current connectivity.
        initViews();
        readIntentExtras();
        loadCarStatus();

    }

    private void initViews() {
        // loadCarStatus overwrites this sample before it is read.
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

        mileageView = (TextView) findViewById(R.id.licheng);
        feeView = (TextView) findViewById(R.id.fee);

        endDateView = (TextView) findViewById(R.id.endDate);
        callApplyPhoneLayout = (LinearLayout) findViewById(R.id.callshenqingphone);
        backButton.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        callApplyPhoneLayout.setOnClickListener(this);

    }

    /**
     * With no Intent or Bundle, no view is filled and applyId stays null for the load.
     */
    private void readIntentExtras() {
        intent = getIntent();
        if (null != intent) {
            bundle = intent.getExtras();
            if (null != bundle) {
                budanFlag = bundle.getString("budan");
                startTime = bundle.getString("starttime");
                endTime = bundle.getString("endtime");
                upLocation = bundle.getString("uplocation");
                downLocation = bundle.getString("downlocation");
                idenNo = bundle.getString("idenNo");
                applyId = bundle.getString("applyId");
                flagValue = bundle.getBoolean("flag");
                endPoint = bundle.getString("endpoint");
                startPoint = bundle.getString("startpoint");
                // Required whenever the Bundle exists, since its getters are called without a null
                // check.
                CarInfor carInfo = bundle.getParcelable("carStatus");
                // Shown as "0" when getCarName is empty or the literal "null".
                String mileage = carInfo.getCarName();
                if (!TextUtils.isEmpty(mileage) && !"null".equals(mileage)) {
                    mileageView.setText(mileage);
                } else {
                    mileageView.setText("0");
                }
                feeMoney = bundle.getString("feemoney");
                if (!TextUtils.isEmpty(feeMoney) && !"null".equals(feeMoney)) {
                    feeView.setText(feeMoney);
                } else {
                    feeView.setText("0");
                }
                // Concatenating "" turns a null into the visible text "null" instead of an empty
                // view.
                applyNoView.setText(idenNo + "");
                // Provisional: startTime is written to this same view at the end of the method, so
                // this value is always replaced.
                startDateView.setText(carInfo.getCarOwner() + "");
                userPersonView.setText(carInfo.getSeatCount() + "");
                reasonView.setText(carInfo.getCarYear() + "");
                // With flagValue true, a budanFlag of "1" uses the raw up/down text. Otherwise a
                // non-empty point string is geocoded, with the up/down text as the fallback and
                // nullstr last.
                if (flagValue) {
                    if (!TextUtils.isEmpty(budanFlag) && "1".equals(budanFlag)) {
                        if (!TextUtils.isEmpty(upLocation) && !"null".equals(upLocation)) {
                            upLocationView.setText(upLocation);
                        } else {
                            upLocationView.setText(getResources().getString(R.string.nullstr));
                        }
                    } else {
                        if (!TextUtils.isEmpty(startPoint) && !"null".equals(startPoint)) {
                            // Example: "a|b" splits to {"a","b"}, and DiaoDuStartGeocodeTask
                            // receives ("b","a"); upLocationView is not set on this path.
                            String arrPoint[] = startPoint.split("\\|");
                            new DiaoDuStartGeocodeTask(this).execute(arrPoint[1], arrPoint[0]);
                        } else if (!TextUtils.isEmpty(upLocation) && !"null".equals(upLocation)) {
                            upLocationView.setText(upLocation);
                        } else {
                            upLocationView.setText(getResources().getString(R.string.nullstr));
                        }
                    }
                    if (!TextUtils.isEmpty(budanFlag) && "1".equals(budanFlag)) {
                        if (!TextUtils.isEmpty(downLocation) && !"null".equals(downLocation)) {
                            downLocationView.setText(downLocation);
                        } else {
                            downLocationView.setText(getResources().getString(R.string.nullstr));
                        }
                    } else {
                        if (!TextUtils.isEmpty(endPoint) && !"null".equals(endPoint)) {
                            // Same split-and-swap for the end point, handed to
                            // DiaoDuEndGeocodeTask.
                            String arrPoint[] = endPoint.split("\\|");
                            new DiaoDuEndGeocodeTask(this).execute(arrPoint[1], arrPoint[0]);
                        } else if (!TextUtils.isEmpty(downLocation) && !"null".equals(downLocation)) {
                            downLocationView.setText(downLocation);
                        } else {
                            downLocationView.setText(getResources().getString(R.string.nullstr));
                        }
                    }

                } else {
                    // Non-flag path: only the uplocation/downlocation extras are used, with
                    // nullstr for empty or "null" values.
                    if (!TextUtils.isEmpty(upLocation) && !"null".equals(upLocation)) {
                        upLocationView.setText(upLocation);
                    } else {
                        upLocationView.setText(getResources().getString(R.string.nullstr));
                    }
                    if (!TextUtils.isEmpty(downLocation) && !"null".equals(downLocation)) {
                        downLocationView.setText(downLocation);
                    } else {
                        downLocationView.setText(getResources().getString(R.string.nullstr));
                    }

                }
                callApplyPhone = carInfo.getRemark();
                String unit = carInfo.getFuelType();
                // Empty or "null" values are shown as nullstr, but callApplyPhone itself keeps the
                // raw value for dialling.
                if (!TextUtils.isEmpty(callApplyPhone) && !"null".equals(callApplyPhone)) {
                    userPersonPhoneView.setText(callApplyPhone);
                } else {
                    userPersonPhoneView.setText(getResources().getString(R.string.nullstr));
                }
                if (!TextUtils.isEmpty(unit) && !"null".equals(unit)) {
                    userUnitView.setText(unit);
                } else {
                    userUnitView.setText(getResources().getString(R.string.nullstr));
                }
                // Runs last so the starttime/endtime extras win over the CarInfor date set above;
                // a missing extra leaves the view empty.
                startDateView.setText(startTime);
                endDateView.setText(endTime);
            }
        }
    }

    /**
     * onCreate and refresh both go through this guard, which reads the current connectivity on
     * each call.
     */
    private void loadCarStatus() {
        networkAvailable = NetworkUtils.isNetworkAvailable(this);

        if (networkAvailable) {
            // applyId is passed as read from the extras and may be null when the Intent had none.
            new DiaoDuLoadTask(this).execute(applyId, AppConstants.diaoDuStatusUrl);
        } else {
            Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {

        // Handles the three rows given this listener in initViews.
        switch (view.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.refresh:
                loadCarStatus();
                break;
            case R.id.callshenqingphone:
                // Dials callApplyPhone as stored, including when it is empty or the text "null".
                CallUtil.call(0, callApplyPhone, this);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // StatService is notified on every pause and on every resume, keeping the two in step.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

}
