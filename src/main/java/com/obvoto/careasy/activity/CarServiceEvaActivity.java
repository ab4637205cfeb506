/*
 * Shows one trip's details and lets the user rate it and submit a written evaluation. onCreate
 * copies the launching Intent's extras into string fields, binds the layout's views and fills them
 * from those fields. If the network was available when the views were bound, it then loads
 * existing evaluations in the background. Location text comes either straight from extras or from
 * geocode tasks started from a pipe-separated point string, depending on the "flag" and "budan"
 * extras. The rating is held in evaType, which starts at "1" and is changed by the radio-group
 * listener; submit sends it with the trimmed text and applyId.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.obvoto.careasy.view.NoScrollListView;

/**
 * @Description:服务评价
 * @FileName: com.obvoto.careasy.activity.CarServiceEvaActivity.java
 */

public class CarServiceEvaActivity extends Activity implements View.OnClickListener {

    LinearLayout evaTypeLayout;
    LinearLayout evalContentLayout;
    private ImageView backButton;
    NoScrollListView evaListView;
    com.obvoto.careasy.adapter.EvaluationAdapter evaAdapter;

    private RadioGroup radioGroup;
    RadioButton positiveRadio;
    RadioButton generalRadio;
    private RadioButton negativeRadio;
    private LinearLayout callPhoneLayout;
    /**
     * Rating sent on submit. initViews sets it to "1" with the positive radio checked, and
     * checkedChangeListener changes it after that.
     */
    String evaType;

    Button submitButton;
    private EditText evaContentView;

    /**
     * Sampled once in initViews and read only by checkNetworkAndLoad, so a later change in
     * connectivity is not seen on this screen.
     */
    private boolean networkAvailable;
    private TextView showTextView;

    private Intent intent;
    private Bundle bundle;

    private String userName;
    TextView startLocationView;
    TextView endLocationView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView telNumView;
    private TextView deptNameView;
    private TextView reasonView;

    /**
     * Key passed to both the load task and the submit task; it stays null when the Intent carried
     * no extras.
     */
    private String applyId;

    LinearLayout evalContentTitleLayout;
    private TextView idenNoView;
    private String idenNumber;

    private String startTimeValue;
    private String endTimeValue;

    private String upLocation;
    private String downLocation;
    /**
     * When flagValue is true, only the exact string "1" switches location display to the raw
     * uplocation/downlocation extras.
     */
    private String budanFlag;

    private String telNumber;
    private String deptNameValue;

    /**
     * Expected to hold two parts separated by '|'; initViews splits on that character and passes
     * the parts in reverse order.
     */
    private String startPoint;
    private String endPoint;

    private String reasonValue;

    private String startLocationValue;
    private String endLocationValue;

    private TextView userCarPersonView;
    private TextView userPhoneView;
    private String userPerson;
    private String userPhoneNumber;
    private String evaContentText;
    private TextView userNameView;
    /**
     * The "flag" extra. Bundle.getBoolean yields false when it is absent, which selects the plain
     * uplocation/downlocation branch.
     */
    private boolean flagValue;
    String organId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 关闭title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_service_evaluation);

        AppManager.getInstance().addActivity(this);
        ActivityRegistry.getInstance().register(this);

        // Extras must be read before initViews, which copies those fields into views. initViews
        // must run before checkNetworkAndLoad because it sets networkAvailable and binds
        // showTextView.
        readIntentExtras();
        initViews();
        checkNetworkAndLoad();
    }

    /**
     * Either starts the evaluation load or shows the network-error state; showTextView is hidden
     * only on the load path.
     */
    private void checkNetworkAndLoad() {
        if (networkAvailable) {
            showTextView.setVisibility(View.GONE);
            loadEvaluation();
        } else {
            showTextView.setVisibility(View.VISIBLE);
            Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If the Intent or its Bundle is null, every field keeps its default: null strings and a false
     * flag.
     */
    private void readIntentExtras() {
        intent = getIntent();
        if (null != intent) {
            bundle = intent.getExtras();
            if (null != bundle) {

                budanFlag = bundle.getString("budan");
                upLocation = bundle.getString("uplocation");
                downLocation = bundle.getString("downlocation");
                applyId = bundle.getString("id");
                idenNumber = bundle.getString("idenNo");
                organId = bundle.getString("organid");
                flagValue = bundle.getBoolean("flag");
                startPoint = bundle.getString("startpoint");
                endPoint = bundle.getString("endpoint");

                // The "carStatus" Parcelable must be present whenever the Bundle is, since its
                // getters are called on it directly.
                CarInfor carInfo = bundle.getParcelable("carStatus");

                startTimeValue = carInfo.getStartPlace();
                userName = carInfo.getSeatCount();

                telNumber = carInfo.getRemark();
                deptNameValue = carInfo.getFuelType();

                startLocationValue = carInfo.getDriverName();
                endLocationValue = carInfo.getDriverPhone();

                userPerson = bundle.getString("userperson");
                userPhoneNumber = bundle.getString("usephone");
                // This assignment comes after the CarInfor one, so the "starttime" extra, even
                // when null, is the value startTimeView shows.
                startTimeValue = bundle.getString("starttime");
                endTimeValue = bundle.getString("endtime");

                reasonValue = carInfo.getCarYear();
                // Verbose log of the end value; String.valueOf prints "null" for a missing value
                // instead of throwing.
                Log.v("---ly---", String.valueOf(endLocationValue));
            }
        }
    }

    /**
     * Each text field gets the nullstr resource when its value is empty or the literal string
     * "null"; otherwise it gets the value itself.
     */
    private void initViews() {
        networkAvailable = NetworkUtils.isNetworkAvailable(this);
        backButton = (ImageView) findViewById(R.id.btn_title_back);
        showTextView = (TextView) findViewById(R.id.textViewshow);
        userNameView = (TextView) findViewById(R.id.username);
        startLocationView = (TextView) findViewById(R.id.startlocation);
        endLocationView = (TextView) findViewById(R.id.endlocation);

        startTimeView = (TextView) findViewById(R.id.starttime);
        endTimeView = (TextView) findViewById(R.id.endtime);
        telNumView = (TextView) findViewById(R.id.telnum);
        deptNameView = (TextView) findViewById(R.id.deptname);

        reasonView = (TextView) findViewById(R.id.reason);
        evaContentView = (EditText) findViewById(R.id.evacontent);

        idenNoView = (TextView) findViewById(R.id.idenno);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        positiveRadio = (RadioButton) findViewById(R.id.positive);
        generalRadio = (RadioButton) findViewById(R.id.general);
        negativeRadio = (RadioButton) findViewById(R.id.negative);

        submitButton = (Button) findViewById(R.id.submit);
        evaListView = (NoScrollListView) findViewById(R.id.evallistView);
        evaTypeLayout = (LinearLayout) findViewById(R.id.evatypelayout);
        evalContentLayout = (LinearLayout) findViewById(R.id.evalcontent);
        evalContentTitleLayout = (LinearLayout) findViewById(R.id.evalcontenttitle);
        callPhoneLayout = (LinearLayout) findViewById(R.id.callphone);

        userCarPersonView = (TextView) findViewById(R.id.usercarperson);
        userPhoneView = (TextView) findViewById(R.id.userphone);
        submitButton.setOnClickListener(this);

        // Positive is preselected and evaType is set to match, so a submit with no radio change
        // sends "1".
        positiveRadio.setChecked(true);
        evaType = String.valueOf(1);

        // Registered after the default check, so the initial setChecked(true) does not pass
        // through the listener.
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        if (!TextUtils.isEmpty(userName)&&!"null".equals(userName)) {
            userNameView.setText(userName);
        } else {
            userNameView.setText(getResources().getString(R.string.nullstr));
        }
        if (!TextUtils.isEmpty(startLocationValue)&&!"null".equals(startLocationValue)) {
            startLocationView.setText(startLocationValue);
        } else {
            startLocationView.setText(getResources().getString(R.string.nullstr));
        }
        // Falls back to userName, which can itself be empty; this field gets no nullstr
        // substitution.
        if(!TextUtils.isEmpty(userPerson)&&!"null".equals(userPerson)){
            userCarPersonView.setText(userPerson);
        }else{
            userCarPersonView.setText(userName);//用车人为空时用申请人
        }
        // Set without the empty/"null" check used elsewhere; this same value is what the callphone
        // row dials.
        userPhoneView.setText(userPhoneNumber);
        // With flagValue true, a budanFlag of "1" shows the raw up/down location text. Otherwise a
        // non-empty point string takes precedence and is passed to a geocode task, with the
        // up/down location text as the fallback. With flagValue false, only the up/down location
        // text is used.
        if (flagValue) {
            if (!TextUtils.isEmpty(budanFlag) && "1".equals(budanFlag)) {
                if (!TextUtils.isEmpty(upLocation)&&!"null".equals(upLocation)) {
                    startLocationView.setText(upLocation);
                } else {
                    startLocationView.setText(getResources().getString(R.string.nullstr));
                }
            } else {
                if (!TextUtils.isEmpty(startPoint)&&!"null".equals(startPoint)) {
                    // Example: "a|b" splits to {"a","b"}, and the task receives ("b","a"). The
                    // escape is needed because split takes a regex, where a bare '|' matches empty
                    // strings. startLocationView is not set on this path, so it keeps the
                    // startLocationValue text from above unless StartPointGeocodeTask changes it.
                    String arrPoint[] = startPoint.split("\\|");
                    new StartPointGeocodeTask(this).execute(arrPoint[1], arrPoint[0]);
                } else if (!TextUtils.isEmpty(upLocation)&&!"null".equals(upLocation)) {
                    startLocationView.setText(upLocation);
                } else {
                    startLocationView.setText(getResources().getString(R.string.nullstr));
                }
            }
            if (!TextUtils.isEmpty(budanFlag) && "1".equals(budanFlag)) {
                if (!TextUtils.isEmpty(downLocation)&&!"null".equals(downLocation)) {
                    endLocationView.setText(downLocation);
                } else {
                    endLocationView.setText(getResources().getString(R.string.nullstr));
                }
            } else {
                if (!TextUtils.isEmpty(endPoint)&&!"null".equals(endPoint)) {
                    String arrPoint[] = endPoint.split("\\|");
                    // Unlike the start view, endLocationView has no earlier text at this point, so
                    // it shows the layout's default unless EndPointGeocodeTask sets it.
                    new EndPointGeocodeTask(this).execute(arrPoint[1], arrPoint[0]);
                } else if (!TextUtils.isEmpty(downLocation)&&!"null".equals(downLocation)) {
                    endLocationView.setText(downLocation);
                } else {
                    endLocationView.setText(getResources().getString(R.string.nullstr));
                }
            }

        } else {
            // Non-flag path: the uplocation extra replaces the CarInfor-derived start text set
            // above.
            if (!TextUtils.isEmpty(upLocation)&&!"null".equals(upLocation)) {
                startLocationView.setText(upLocation);
            } else {
                startLocationView.setText(getResources().getString(R.string.nullstr));
            }
            if (!TextUtils.isEmpty(downLocation)&&!"null".equals(downLocation)) {
                endLocationView.setText(downLocation);
            } else {
                endLocationView.setText(getResources().getString(R.string.nullstr));
            }

        }
        if (!TextUtils.isEmpty(deptNameValue)&&!"null".equals(deptNameValue)) {
            deptNameView.setText(deptNameValue);
        } else {
            deptNameView.setText(getResources().getString(R.string.nullstr));
        }
        if (!TextUtils.isEmpty(telNumber)&&!"null".equals(telNumber)) {
            telNumView.setText(telNumber);
        } else {
            telNumView.setText(getResources().getString(R.string.nullstr));
        }
        if (!TextUtils.isEmpty(reasonValue)&&!"null".equals(reasonValue)) {
            reasonView.setText(reasonValue);
        } else {
            reasonView.setText(getResources().getString(R.string.nullstr));
        }
        backButton.setOnClickListener(this);
        callPhoneLayout.setOnClickListener(this);
        // These three are set directly, so a missing extra leaves the view empty rather than
        // showing nullstr.
        idenNoView.setText(idenNumber);
        startTimeView.setText(startTimeValue);
        endTimeView.setText(endTimeValue);

    }

    /**
     * Fetches evaluations for applyId from the configured URL; EvaluationLoadTask handles the
     * result.
     */
    private void loadEvaluation() {
        new EvaluationLoadTask(this).execute(applyId, AppConstants.evaluationLoadUrl);
    }

    private void submitEvaluation() {
        // Trimming first means whitespace-only input counts as empty and shows the pingjianull
        // prompt instead of submitting.
        evaContentText = evaContentView.getText().toString().trim();
        if (TextUtils.isEmpty(evaContentText)) {
            Toast.makeText(this, R.string.pingjianull, Toast.LENGTH_SHORT).show();
        } else {
            // The four values go to the task as one varargs array in this order: id, rating, text,
            // URL.
            new EvaluationSubmitTask(this).execute(applyId, evaType, evaContentText, AppConstants.evaluationSubmitUrl);
        }

    }


    @Override
    public void onClick(View view) {
        // Only back, submit and callphone register this listener in initViews; any other id falls
        // to default.
        switch (view.getId()) {

            case R.id.btn_title_back:
                finish();
                break;
            case R.id.submit:
                submitEvaluation();
                break;
            case R.id.callphone:
                // Dials userPhoneNumber, the "usephone" extra, which is not checked for empty
                // here.
                CallUtil.call(0, userPhoneNumber, this);
                break;
            default:
                break;
        }

    }

    /**
     * Field initialisers run when the Activity is constructed, before onCreate, so this listener
     * already exists when initViews registers it.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new EvaluationTypeListener(this);

    @Override
    protected void onPause() {
        super.onPause();
        // StatService is notified on every pause here and on every resume below, so the two calls
        // stay paired.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

}
