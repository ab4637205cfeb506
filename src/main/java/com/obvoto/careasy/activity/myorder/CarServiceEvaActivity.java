/*
 * Shows the details of one car order, passed in as Intent extras, and lets the user read earlier
 * evaluations or submit a new one. onCreate reads the extras, binds the views, copies the extras
 * into text views and then posts a request for existing evaluations. The response decides the
 * screen's mode: on failure or an empty list the rating radio group is shown with the submit
 * label, otherwise the evaluations are listed through EvalAdapter and the radio group is hidden.
 * The radio listener keeps jifen in step with the checked button, and submitEvaluation sends jifen
 * with the typed text and closes the screen once the server answers.
 */
package com.obvoto.careasy.activity.myorder;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.myorder.EvalAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.EvaluateBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.view.NoScrollListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarServiceEvaActivity extends Activity implements View.OnClickListener {
    private LinearLayout callphoneLayout;
    private TextView showView;

    private String idenNo;
    private String starttime;
    private String endtime;
    private String user;
    private String userphone;
    private String userdept;
    private String upplace;
    private String downplace;
    private String reason;
    private String evaluation;
    /**
     * Rating sent with a new evaluation, kept as text: "1" for positivebtn (the default), "0" for
     * generalbtn, "2" for yibanbtn and "-1" for any other id.
     */
    private String jifen;
    private String uplocation;
    private String downlocation;
    private String userperson;
    private String usephone;
    private String endpoint;
    private String budan;
    private String startpoint;

    private String organid;

    private TextView idnoView;
    private TextView starttimeView;
    private TextView endtimeView;
    private TextView username;
    private TextView userphoneView;
    private TextView deptname;
    private TextView startlocation;
    private TextView endlocation;
    private TextView usecarreason;
    private EditText evacontent;
    private TextView usercarpersonView;
    private NoScrollListView evalistView;
    private LinearLayout evatypelayout;

    //之前评论内容
    private LinearLayout evalcontentlayout;
    //评论title
    private LinearLayout evalcontitlelayout;

    private EvalAdapter adapter;

    private TextView tv_orderSN;
    private TextView tv_starttime;
    private TextView tv_endtime;
    private TextView tv_usecarperson;
    private TextView tv_usecarpersonphone;
    private TextView tv_upplace;
    private TextView tv_downplace;
    private TextView tv_reason;

    private RadioGroup radiogroup;
    private RadioButton positivebtn;
    private RadioButton generalbtn;
    private RadioButton negativebtn;
    private RadioButton yibanbtn;

    private TextView usertelnum;


    private Button submit;

    private String str_orderSN;
    private String str_starttime;
    private String str_endtime;
    private String str_usecarperson;
    private String str_usecarpersonphone;
    private String str_upplace;
    private String str_downplace;
    private String str_reason;

    /**
     * Order id read from "applyId"; it is sent as applyid when loading evaluations and as id when
     * submitting.
     */
    private String str_orderId;
    /**
     * Only passed through to EvalAdapter.
     */
    private String str_organId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setViewData needs both the extras from initIntent and the views from initView, so these
        // calls must keep this order; the evaluation request comes last because its callback
        // toggles views found in initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_service_evaluation);
        initIntent();
        initView();
        initTitle();
        setViewData();
        requestEvaluationContents();
    }

    private void initTitle() {
        //设置Acitionbar
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        tv_title.setText(getResources().getString(R.string.pjgongneng));
        Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * The two-argument Bundle.getString needs API level 12, hence the annotation. Each missing key
     * falls back to a default: "--" for display text, "00" for the phone and "" for the two ids.
     * With no extras at all, every field stays null.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void initIntent() {
        Intent in = getIntent();
        if (in != null) {
            Bundle bundle = in.getExtras();
            if (bundle != null) {
                str_orderSN = bundle.getString("idenNo", "--");
                str_starttime = bundle.getString("starttime", "--");
                str_endtime = bundle.getString("endtime", "--");
                str_usecarperson = bundle.getString("person", "--");
                str_usecarpersonphone = bundle.getString("phone", "00");
                str_upplace = bundle.getString("upplace", "--");
                str_downplace = bundle.getString("downplace", "--");
                str_reason = bundle.getString("reason", "--");

                str_orderId = bundle.getString("applyId", "");
                str_organId = bundle.getString("organid", "");
            }
        }
    }

    private void initView() {
        showView = (TextView) findViewById(R.id.textViewshow);
        username = (TextView) findViewById(R.id.username);
        tv_upplace = (TextView) findViewById(R.id.startlocation);
        tv_downplace = (TextView) findViewById(R.id.endlocation);
        tv_starttime = (TextView) findViewById(R.id.starttime);
        tv_endtime = (TextView) findViewById(R.id.endtime);
        usertelnum = (TextView) findViewById(R.id.telnum);
        deptname = (TextView) findViewById(R.id.deptname);
        tv_reason = (TextView) findViewById(R.id.reason);
        evacontent = (EditText) findViewById(R.id.evacontent);
        tv_orderSN = (TextView) findViewById(R.id.idenno);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        positivebtn = (RadioButton) findViewById(R.id.positive);
        generalbtn = (RadioButton) findViewById(R.id.general);
        negativebtn = (RadioButton) findViewById(R.id.negative);
        yibanbtn = (RadioButton) findViewById(R.id.yiban);
        submit = (Button) findViewById(R.id.submit);
        evalistView = (NoScrollListView) findViewById(R.id.evallistView);
        evatypelayout = (LinearLayout) findViewById(R.id.evatypelayout);
        evalcontentlayout = (LinearLayout) findViewById(R.id.evalcontent);
        evalcontitlelayout = (LinearLayout) findViewById(R.id.evalcontenttitle);
        callphoneLayout = (LinearLayout) findViewById(R.id.callphone);
        tv_usecarperson = (TextView) findViewById(R.id.usercarperson);
        tv_usecarpersonphone = (TextView) findViewById(R.id.userphone);

        submit.setOnClickListener(this);
        callphoneLayout.setOnClickListener(this);
        // The button is checked before the listener is attached, so the listener never sees this
        // change and jifen has to be set by hand to match it.
        positivebtn.setChecked(true);
        jifen = String.valueOf(1);
        radiogroup.setOnCheckedChangeListener(mChangeRadio);
    }

    private void setViewData() {
        tv_orderSN.setText(str_orderSN);
        tv_starttime.setText(str_starttime);
        tv_endtime.setText(str_endtime);
        tv_usecarperson.setText(str_usecarperson);
        tv_usecarpersonphone.setText(str_usecarpersonphone);
        tv_upplace.setText(str_upplace);
        tv_downplace.setText(str_downplace);
        tv_reason.setText(str_reason);

    }

    /**
     * Loads existing evaluations for str_orderId; a success response carries a "model" JSON string
     * with "jifen" and a "list" that is parsed into EvaluateBean objects.
     */
    private void requestEvaluationContents() {
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("applyid", str_orderId);
        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {

                // A failed request is handled like having no evaluations: the rating group is
                // shown, the earlier-evaluation section and its title are hidden, and the button
                // reads as a submit.
                if (!resultMap.get("result").equals("success")) {
                    ActivityUtils.toast(CarServiceEvaActivity.this, resultMap.get("message").toString());
                    submit.setText(R.string.submitpinjia);
                    evatypelayout.setVisibility(View.VISIBLE);
                    evalcontentlayout.setVisibility(View.GONE);
                    evalcontitlelayout.setVisibility(View.GONE);
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    Map<String, Object> reqResultMap = StringUtils.transJsonToMap(reqResultStr);
                    String strjifen = reqResultMap.get("jifen").toString();
                    String listStr = reqResultMap.get("list").toString();

                    // The anonymous subclass keeps the generic List<EvaluateBean> type at runtime
                    // so the converter knows the element type.
                    TypeToken<List<EvaluateBean>> typeToken = new TypeToken<List<EvaluateBean>>() {
                    };
                    List<EvaluateBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
                    if (taskPOJOList == null || taskPOJOList.size() == 0) {
                        ActivityUtils.toast(CarServiceEvaActivity.this, getString(R.string.nopj));
                        submit.setText(R.string.submitpinjia);
                        evatypelayout.setVisibility(View.VISIBLE);
                        evalcontentlayout.setVisibility(View.GONE);
                        evalcontitlelayout.setVisibility(View.GONE);
                    } else {
                        // With at least one evaluation the list is shown and the rating group
                        // hidden; the button changes to the add label but still calls
                        // submitEvaluation, which sends the rating last held in jifen.
                        evalcontentlayout.setVisibility(View.VISIBLE);
                        evalcontitlelayout.setVisibility(View.VISIBLE);
                        submit.setText(R.string.addpingjia);
                        evatypelayout.setVisibility(View.GONE);
                        adapter = new EvalAdapter(CarServiceEvaActivity.this, taskPOJOList, str_organId);
                        evalistView.setAdapter(adapter);
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.URL_GET_EVALUATION, reqParmMap);
    }

    private void submitEvaluation() {
        // Empty text only shows a toast and sends nothing; whitespace-only text counts as not
        // empty and is sent.
        String content = evacontent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ActivityUtils.toast(this, getString(R.string.nopjcontent));
        } else {
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
            Map<String, String> reqParmMap = new HashMap<String, String>();
            // id, jifen and content go to URL_SERVICE_EVALUATION; e.g. with the default choice the
            // rating sent is "1".
            reqParmMap.put("id", str_orderId);
            reqParmMap.put("jifen", jifen);
            reqParmMap.put("content", content);
            commAsyncTask.setShowDialog(0);
            commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                @Override
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    Log.e("gac", "resultMap:" + resultMap.toString());
                    // The server message is shown and the screen closes whatever the result field
                    // says.
                    Toast.makeText(CarServiceEvaActivity.this, resultMap.get("message").toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            commAsyncTask.execute(Constant.URL_SERVICE_EVALUATION, reqParmMap);
        }
    }

    private void calluserphone(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call; with the
        // phone extra missing the number is "00".
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Submit and the call row are registered in initView; the back-title id finishes the
        // screen the same way the action bar button does.
        int id = v.getId();
        switch (id) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.submit:
                submitEvaluation();
                break;
            case R.id.callphone:
                calluserphone(str_usecarpersonphone);
                break;
            default:
                break;
        }
    }

    private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Compares against the buttons' runtime ids; negativebtn and a cleared group
            // (checkedId -1) both reach the last branch and give "-1".
            if (checkedId == positivebtn.getId()) {
                jifen = String.valueOf(1);
            } else if (checkedId == generalbtn.getId()) {
                jifen = String.valueOf(0);
            } else if (checkedId == yibanbtn.getId()) {
                jifen = String.valueOf(2);
            } else {
                jifen = String.valueOf(-1);
            }
        }
    };

    /**
     * Both lifecycle overrides only delegate to Activity; the typed text and chosen rating are not
     * saved here.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
