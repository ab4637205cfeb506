/*
 * Shows the details of one driver task and takes the toll and parking fees, each with a remark,
 * for that task. onCreate runs a fixed order: the action bar first, then the intent data, which
 * reads the TaskBean extra, sets the title and stores the screen metrics, then the views, which
 * use both the stored task and the metrics. onClick sends each tap to the dialer, the
 * trace-confirm screen, the footer animation, or a confirmation dialog for leaving or submitting.
 * After validation, a submission posts the four fee fields and the task id. The screen closes on
 * "success" and shows an error dialog on "fail".
 */
package com.obvoto.careasy.activity.yichun;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.DriverTaskEndTraceConfirmActivity;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.FooterAnimation;
import com.obvoto.careasy.view.alertdialog.ConfirmDialog;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class YichunDriverFeeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The activity itself. Dialog helpers cast it back to Activity.
     */
    private Context context = this;
    private Intent intent;
    private Bundle extras;
    /**
     * Holds the TaskBean from the intent. initViews and dialPhone read it back through get().
     */
    private WeakReference<TaskBean> taskRef;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * screenWidth and screenDensity stay 0 until initIntentData fills them, and initViews uses
     * them to size the footer.
     */
    private int screenWidth = 0;
    private float screenDensity = 0;
    private TextView titleView;
    private Button backButton;
    private TextView snText;
    private ImageView carImage;
    private TextView carNoText;
    private TextView useTimeText;
    private TextView personText;
    private TextView phoneText;
    private ImageView telImage;
    private TextView upPlaceText;
    private TextView downPlaceText;

    private TextView deptText;
    private TextView personNumText;
    private TextView daysText;
    private TextView remarkText;

    private LinearLayout detailsLayout;
    private ImageView guijiImage;


    private TextView useDurationText;//使用时长
    private TextView mileageText;// 行驶里程
    private TextView rentFeeText;   //租车费用
    private EditText tollFeeInput;  //过路过桥费用
    private EditText tollRemarkInput;//过路费备注
    private EditText parkFeeInput;  //停车费用
    private EditText parkRemarkInput; //停车费备注
    private Button cancelButton;
    private Button submitButton;
    private String carNo;
    /**
     * Stays empty when the intent carries no extras, and is sent as "id" on submit and to the
     * trace screen.
     */
    private String taskId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_yichundriver_fee);
        // initActionBar must come first because initIntentData writes into titleView.
        // initIntentData must come before initViews because initViews reads taskRef and the screen
        // metrics.
        initActionBar();
        initIntentData();
        initViews();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();

        actionBar.setCustomView(R.layout.action_bar_back_title);
        titleView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        backButton = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        // The back button goes through onClick to cancel(), so leaving always asks for
        // confirmation first.
        backButton.setOnClickListener(this);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initIntentData() {
        intent = getIntent();
        if (intent != null) {
            extras = intent.getExtras();
            if (extras != null) {
                // Expects a Parcelable TaskBean under the key "taskBean". The id and car number
                // are copied out into fields for later requests.
                TaskBean task = extras.getParcelable("taskBean");
                taskId = task.getId();
                carNo = task.getCarno();
                taskRef = new WeakReference<TaskBean>(task);
                // The action bar title becomes "No." followed by the task's serial, so serial 1024
                // shows "No.1024".
                titleView.setText("No." + task.getSn());
            }
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenDensity = dm.density;
    }

    private void initViews() {
        snText = (TextView) findViewById(R.id.sn_name);
        carImage = (ImageView) findViewById(R.id.carimg);
        carNoText = (TextView) findViewById(R.id.carno_name);
        useTimeText = (TextView) findViewById(R.id.usercartime);
        personText = (TextView) findViewById(R.id.usercarperson);
        phoneText = (TextView) findViewById(R.id.userpersonphone);

        telImage = (ImageView) findViewById(R.id.tel);

        upPlaceText = (TextView) findViewById(R.id.upplace);
        downPlaceText = (TextView) findViewById(R.id.downplace);

        deptText = (TextView) findViewById(R.id.userpersondept);
        personNumText = (TextView) findViewById(R.id.userpersonnum);
        daysText = (TextView) findViewById(R.id.usercarday);
        remarkText = (TextView) findViewById(R.id.beizhu);


        detailsLayout = (LinearLayout) findViewById(R.id.seedetails);
        guijiImage = (ImageView) findViewById(R.id.guijicar);
        useDurationText = (TextView) findViewById(R.id.usecarshichang);
        mileageText = (TextView) findViewById(R.id.xingshilicheng);
        rentFeeText = (TextView) findViewById(R.id.zuchefee);
        tollFeeInput = (EditText) findViewById(R.id.ed_guolufee);
        tollRemarkInput = (EditText) findViewById(R.id.ed_guolufeebeizhhu);
        parkFeeInput = (EditText) findViewById(R.id.ed_tingchefee);
        parkRemarkInput = (EditText) findViewById(R.id.ed_tingchefeebeizhu);
        cancelButton = (Button) findViewById(R.id.canceldialog);
        submitButton = (Button) findViewById(R.id.subimtdialog);

        RelativeLayout footerView = (RelativeLayout) findViewById(R.id.footer);
        // The footer is measured at the screen width minus 10 dp before layout so its height is
        // known now. At 1080 px and density 3, that is 1080 - 30 = 1050 px exactly.
        int footerWidth = (int) (screenWidth - 10 * screenDensity);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(footerWidth, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = 0;
        footerView.measure(widthMeasureSpec, heightMeasureSpec);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) footerView.getLayoutParams();
        // A negative bottom margin equal to the measured height, together with GONE, keeps the
        // footer hidden until the details row starts FooterAnimation on it.
        layoutParams.bottomMargin = -footerView.getMeasuredHeight();
        footerView.setVisibility(View.GONE);

        detailsLayout.setOnClickListener(this);
        telImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        guijiImage.setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();
        imageLoader = ImageLoader.getInstance();
        // The default car icon is used for loading, an empty URI and a failed load alike. Images
        // are cached in memory and on disk, and RoundedBitmapDisplayer(0) gives a corner radius of
        // 0.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.car_easy_driver_caricon)
                .showImageForEmptyUri(R.mipmap.car_easy_driver_caricon).showImageOnFail(R.mipmap.car_easy_driver_caricon)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(0))
                .build();

        TaskBean taskBean = taskRef.get();

        String imgUrl = taskBean.getCarpic();
        snText.setText(taskBean.getSn());
        // The image is loaded only when the task has a picture URL. Otherwise carImage keeps what
        // the layout gives it.
        if (!TextUtils.isEmpty(imgUrl)) {
            imageLoader.displayImage(imgUrl, carImage, displayOptions);
        }
        carNoText.setText(taskBean.getCarno());
        // The task's start-use time is shown through DateUtils.formatDate rather than as raw text.
        useTimeText.setText(DateUtils.formatDate(taskBean.getStartusetime()));
        personText.setText(taskBean.getUseperson());
        phoneText.setText(taskBean.getUsepersonphone());

        upPlaceText.setText(taskBean.getUpplace());
        downPlaceText.setText(taskBean.getDownplace());

        deptText.setText(taskBean.getOrgan());
        personNumText.setText(taskBean.getRenshu());
        daysText.setText(taskBean.getDays());
        remarkText.setText(taskBean.getBeizu());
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

    }

    /**
     * Each tap builds a new FooterAnimation for the footer and the details arrow image and starts
     * it on the footer.
     */
    private void playFooterAnimation() {
        View footer = findViewById(R.id.footer);
        ImageView detailsImg = (ImageView) findViewById(R.id.detailsimg);
        FooterAnimation footerAnimation = new FooterAnimation(footer, detailsImg);
        footer.startAnimation(footerAnimation);
    }

    private void dialPhone() {
        // ACTION_DIAL only opens the dialer with the user's phone number filled in; it does not
        // place the call. The number is read again from the TaskBean through taskRef.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + taskRef.get().getUsepersonphone()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks before leaving. OK dismisses the dialog and finishes, dropping any fees typed so far,
     * while Cancel only dismisses it. Both the back button and the cancel button lead here.
     */
    public void cancel() {
        String title = DialogUtils.getText(context, R.string.app_name_tip);
        String ok = DialogUtils.getText(context, R.string.dialog_ok);
        String cancel = DialogUtils.getText(context, R.string.cancel);
        String tip = DialogUtils.getText(context, R.string.cancelinputfee);
        DialogUtils.showConfirmDialog((Activity) context, title, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog dialog) {
                dialog.dismiss();
                YichunDriverFeeActivity.this.finish();
            }
        }, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        }, ok, cancel, tip, 3);
    }

    /**
     * Same dialog pattern as cancel(), but OK goes on to submitFees, so nothing is sent until the
     * user confirms.
     */
    public void confirmSubmit() {
        String title = DialogUtils.getText(context, R.string.app_name_tip);
        String ok = DialogUtils.getText(context, R.string.dialog_ok);
        String cancel = DialogUtils.getText(context, R.string.cancel);
        String tip = DialogUtils.getText(context, R.string.submitinputfee);
        DialogUtils.showConfirmDialog((Activity) context, title, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog dialog) {
                dialog.dismiss();
                submitFees();
            }
        }, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        }, ok, cancel, tip, 3);
    }

    private void submitFees() {
        String guolufee = tollFeeInput.getText().toString().trim();
        String guoluremark = tollRemarkInput.getText().toString().trim();
        String tingchefee = parkFeeInput.getText().toString().trim();
        String tingcheremark = parkRemarkInput.getText().toString().trim();
        // A remark without its fee is refused, but a fee without a remark, or both left blank,
        // passes. For example, toll "" with remark "bridge" shows the inputguolufees message and
        // sends nothing.
        if (TextUtils.isEmpty(guolufee) && !TextUtils.isEmpty(guoluremark) ){
            showMessage(getString(R.string.inputguolufees));
            return;
        }
        if (TextUtils.isEmpty(tingchefee) && !TextUtils.isEmpty(tingcheremark)){
            showMessage(getString(R.string.inputtingchefees));
            return;
        }
        // The trimmed texts are sent as typed, including empty strings, under
        // tollfee/tollbeizhu/parkfee/parkbeizhu with the task id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("tollfee",guolufee);
        params.put("tollbeizhu",guoluremark);
        params.put("parkfee",tingchefee);
        params.put("parkbeizhu",tingcheremark);
        params.put("id",taskId);
        HttpRequestTask task = new HttpRequestTask(context, null);
        task.setRequestType(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> requestMap) {
                // Only "success" (toast the server's "message" and finish) and "fail" (error
                // dialog) are handled. A null map or any other result value leaves the screen as
                // it is.
                if (resultMap != null){
                    String result = (String) resultMap.get("result");
                    String message = (String) resultMap.get("message");
                    if ("success".equals(result)){
                        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
                        YichunDriverFeeActivity.this.finish();
                    }else if ("fail".equals(result)){
                        DialogUtils.showMessageDialog((Activity)context,getString(R.string.submitfailedfee));
                    }
                }
            }
        });
        task.execute(ApiConstants.feeSubmitUrl,params);
    }
    /**
     * Opens DriverTaskEndTraceConfirmActivity for this task, passing the car number as "carno" and
     * the task id as "id".
     */
    private void openTraceConfirm() {
        Intent intent = new Intent(context, DriverTaskEndTraceConfirmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("carno",carNo);
        bundle.putString("id",taskId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        // Views with no case here fall to default and are ignored. Only the six views given this
        // listener reach this switch.
        switch (v.getId()) {
            case R.id.btn_title_back:
                cancel();
                break;
            case R.id.guijicar:
                openTraceConfirm();
                break;
            case R.id.tel:
                dialPhone();
                break;
            case R.id.seedetails:
                playFooterAnimation();
                break;
            case R.id.canceldialog:
                cancel();
                break;
            case R.id.subimtdialog:
                confirmSubmit();
                break;
            default:
                break;
        }
    }

}
