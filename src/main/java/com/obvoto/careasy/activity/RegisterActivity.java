/*
 * Runs user registration from name, phone, password, repeated password and an SMS code. The
 * get-code button checks the phone format and starts a 60-second countdown that disables the
 * button. It then posts the phone number to the send-code URL and ignores the reply. The register
 * button checks the fields in a fixed order, samples the network again and posts them to the
 * register URL. If the reply's result is "success", it opens RegisterAddCompanyActivity with the
 * phone number and password.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoto.careasy.R;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.NetworkDetector;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_getcodeBtn;
    private Button btn_registerBtn;
    private EditText et_nameView;
    private EditText et_pswView;
    private EditText et_repswView;
    private EditText et_phoneView;
    private EditText et_yanzhengmaView;

    private String realname;
    private String phone;
    private String password;
    private String code;

    /**
     * Static reference to the live instance, set in initView and cleared in onDestroy only while
     * it still points at this activity.
     */
    public static RegisterActivity mContext;
    private TimeCount time;

    private boolean networkState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_register);
        initActionBarTitle();
        initView();
    }

    private void initActionBarTitle() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_main_title);
        View titleViewlayout = actionBar.getCustomView();
        TextView titleView = (TextView) titleViewlayout.findViewById(R.id.titlebar);
        Button backBtn = (Button) titleViewlayout.findViewById(R.id.btn_title_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });

        titleView.setText(R.string.registerstr);
    }

    private void initView()
    {
        // Network state is sampled here first. register() samples it again before sending, so a
        // connection that changes later is noticed.
        networkState = NetworkDetector.detect(this);
        et_nameView = (EditText)findViewById(R.id.et_name);
        et_pswView = (EditText)findViewById(R.id.et_psw);
        et_repswView = (EditText)findViewById(R.id.et_repsw);
        et_phoneView = (EditText)findViewById(R.id.et_phone);
        et_yanzhengmaView = (EditText)findViewById(R.id.et_yanzhengma);
        btn_getcodeBtn = (Button)findViewById(R.id.btn_getcode);
        btn_registerBtn = (Button)findViewById(R.id.btn_register);
        // 60000 ms in total with 1000 ms ticks, so the button counts down about sixty whole
        // seconds.
        time = new TimeCount(60000, 1000);
        mContext = this;
        btn_getcodeBtn.setOnClickListener(this);
        btn_registerBtn.setOnClickListener(this);
    }

    /*
 * 获取验证码
 */
    private void getCode(){
        phone = et_phoneView.getText().toString().trim();
        if(!TextUtils.isEmpty(phone)){
            boolean istrue = isMobileNO(phone);
            if(istrue){
                // The countdown starts before the request is sent and runs whatever the server
                // replies.
                time.start();
                showCustomToast(getString(R.string.sending));
                Map<String,String> reqParmMap = new HashMap<>();
                reqParmMap.put("sendphone",phone);
                // The username is always sent as an empty string from this screen.
                reqParmMap.put("username","");
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,null);
                commAsyncTask.setShowDialog(0);
                // The reply is ignored, so a failed send gives the user no message here.
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {

                    }
                });
                commAsyncTask.execute(Constant.SEND_MSG_CODE_URL,reqParmMap);
            }else{
                showCustomToast(getString(R.string.personphonestrerror));
            }
        }else{
            showCustomToast(getString(R.string.phoneerror));
        }
    }


    /*
     * 验证手机号通过正则表达式
     */
    private static boolean isMobileNO(String mobiles) 
    { 
        // "1", then any digit, then nine more digits, anchored at both ends: exactly 11 digits, so
        // "10000000000" matches and a 10-digit or 12-digit string does not.
        Pattern p = Pattern
                .compile("^((1[0-9]))\\d{9}$"); 
        Matcher m = p.matcher(mobiles); 

        return m.matches(); 
    } 

    private void register(){
        realname = et_nameView.getText().toString().trim();
        phone = et_phoneView.getText().toString().trim();
        password = et_pswView.getText().toString().trim();
        code = et_yanzhengmaView.getText().toString().trim();
        String repsw = et_repswView.getText().toString().trim();
        // Checks run in this order, and only the first failing field's toast is shown; the two
        // passwords are compared after trimming.
        if(TextUtils.isEmpty(realname)){
            showCustomToast(getString(R.string.inputusername));
        }else if(TextUtils.isEmpty(phone)){
            showCustomToast(getString(R.string.phoneerror));
        }else if(TextUtils.isEmpty(code)){
            showCustomToast(getString(R.string.codenull));
        }else if(TextUtils.isEmpty(password)){
            showCustomToast(getString(R.string.paswordnull));
        }else if(TextUtils.isEmpty(repsw)){
            showCustomToast(getString(R.string.repswnull));
        }else if(!password.equals(repsw)){
            showCustomToast(getString(R.string.notequalpsw));
        }else{

            // Uses the current network state, sampled again here.
            networkState = NetworkDetector.detect(this);
            if(networkState == true) {
                Map<String, String> reqParmMap = new HashMap<>();
                reqParmMap.put("code", code);
                reqParmMap.put("phone", phone);
                reqParmMap.put("realname", realname);
                reqParmMap.put("password", password);
                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
                Log.e("gac", "Request Message");
                commAsyncTask.setShowDialog(0);
                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                    @Override
                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {

                        // A reply without "result" leaves res null and takes the failure branch,
                        // which shows the message.
                        String res = (String) resultMap.get("result");
                        String message = (String) resultMap.get("message");
                        if (!TextUtils.isEmpty(res) && "success".equals(res)) {

                            // The next screen receives the phone number and password in its
                            // extras, and this activity is not finished, so Back returns here.
                            Intent intent = new Intent(RegisterActivity.this, RegisterAddCompanyActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("phone", phone);
                            bundle.putString("password", password);
                            intent.putExtras(bundle);

                            startActivity(intent);

                            // The server message is shown on success and on failure; a null
                            // message prints as the text "null".
                            showCustomToast("" + message);
                        } else {
                            showCustomToast("" + message);
                        }
                    }
                });
                commAsyncTask.execute(Constant.REGISTER_URL, reqParmMap);
            }
            else
            {
                Toast.makeText(this, R.string.net_exception_tip, Toast.LENGTH_SHORT).show();
            }

        }
        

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
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // gone.
        time.cancel();
        // Clearing only when the reference is still ours keeps a newer RegisterActivity's
        // reference intact.
        if (mContext == this) {
            mContext = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in initView are handled; other ids are ignored.
        int id = v.getId();
        switch (id){
            case R.id.btn_getcode:
                getCode();
                break;
            case R.id.btn_register:
                register();
                break;
            default:
                break;
        }
        
    }

    /* 定义一个倒计时的内部类 */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn_getcodeBtn.setText(R.string.yanzhengmastr);
            // Restores the original label and makes the button clickable again so a new code can
            // be requested.
            btn_getcodeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btn_getcodeBtn.setClickable(false);
            // Integer division turns the remaining milliseconds into whole seconds, e.g. 42700
            // becomes 42, followed by the seconds suffix string.
            btn_getcodeBtn.setText(millisUntilFinished / 1000+getResources().getString(R.string.miao));
        }
    }
}
