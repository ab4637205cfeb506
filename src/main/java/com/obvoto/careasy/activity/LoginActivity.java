/*
 * Signs the user in. The fields are prefilled from user_info_car preferences, and the login button
 * validates them and posts username and password. On a success reply the returned user map is
 * merged with the password and a login flag. It is saved to user_info_car, saved again with extra
 * keys to rempsw.xml, and copied into the application's login map, and its phone value is sent to
 * JPush as tags. Tags pass through mHandler, whose JPush callback re-queues them after a timeout.
 * Two text watchers toggle the clear icons, and editing the username also empties the password.
 */
package com.obvoto.careasy.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.obvoto.careasy.CarEasyApplication;
import com.obvoto.careasy.R;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask.PostFormCompleteListener;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.JpushUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * <p/>
 * : 登录界面
 * <p/>
 */
public class LoginActivity extends BaseActivity implements OnClickListener,
        PostFormCompleteListener {
    /**
     * Context used for preferences and the request task. It refers to this activity.
     */
    private Context context = this;

    private TextView forgetpswView;

    private EditText userNameView;

    //用户名
    private String userName;

    private EditText passwordView;

    //密码
    private String password;

    private Button loginBtn;

    private TextView registerBtn;

    private ImageView clearaccountView;

    private ImageView clearpswView;

    //--------------------极光-----------------
    private String TAG = "----ly----";

    // 设置标签的消息
    private static final int TAGALIASRESULTADD = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_login);
        initView();
        // Runs after initView, so the text watchers are already attached when the saved values are
        // written into the fields.
        initUserAndPsw();
    }

    private void initView() {
        forgetpswView = (TextView) findViewById(R.id.forgetpsw);
        userNameView = (EditText) findViewById(R.id.username);
        passwordView = (EditText) findViewById(R.id.userpasswsw);
        loginBtn = (Button) findViewById(R.id.login);
        registerBtn = (TextView) findViewById(R.id.register);
        clearaccountView = (ImageView) findViewById(R.id.clearaccount);
        clearpswView = (ImageView) findViewById(R.id.clearpsw);
        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        forgetpswView.setOnClickListener(this);
        clearaccountView.setOnClickListener(this);
        clearpswView.setOnClickListener(this);
        userNameView.addTextChangedListener(new TextLoginWatch());
        passwordView.addTextChangedListener(new TextPswWatch());
    }

    /**
     * : 获取本地存储的用户信息
     *
     */
    public Map<String, String> getUserInfo() {
        // Missing keys come back as empty strings, so with nothing saved both fields are filled
        // with nothing.
        SharedPreferences ss = ActivityUtils.selSharedPreferencesData(context,
                "user_info_car");
        String user_name = ss.getString("username", "");
        String password = ss.getString("password", "");
        Map<String, String> userInfoMap = new HashMap<String, String>();
        userInfoMap.put("username", user_name);
        userInfoMap.put("password", password);
        return userInfoMap;
    }

    private void initUserAndPsw() {
        Map<String, String> userInfoMap = getUserInfo();
        String user_name = userInfoMap.get("username");
        String password = userInfoMap.get("password");
        // This triggers TextLoginWatch, which empties the password field. The next line sets the
        // password afterwards, so the saved value survives.
        userNameView.setText(user_name);
        passwordView.setText(password);
    }


    /**
     * : 填写用户名，密码验证
     */
    public boolean valiLoginForm(String user_name, String password) {
        boolean valid = false;
        // Only the exact empty string is rejected, so a value made of spaces passes. The username
        // is checked first, so at most one toast appears.
        if ("".equals(user_name)) {
            showCustomToast(getString(R.string.user_name_error));
        } else if ("".equals(password)) {
            showCustomToast(getString(R.string.password_error));
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     *
     * : 登录验证
     */
    private void login() {
        String user_name = userNameView.getText().toString();
        String password = passwordView.getText().toString();
        boolean login_result = valiLoginForm(user_name, password);
        if (login_result) {
            reqLogin(user_name, password);
        }
    }

    /**
     * : 请求登录
     */
    private void reqLogin(String user_name, String password) {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("username", user_name);
        reqParmMap.put("password", password);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(context, null);
        commAsyncTask.setShowDialog(0);
        // The reply goes to this activity's postFormComplete, and the reqMap it receives is this
        // parameter map, which is where the saved password is read from.
        commAsyncTask.setPostCompleteListener(this);
        commAsyncTask.execute(Constant.LOGINURL, reqParmMap);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // 统计时长
        JPushInterface.onPause(this);
        super.onPause();
    }

    /**
     *
     * : 注册
     */
    private void register() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);

    }

    /**
     *
     * : 忘记密码
     */
    private void forgetPwd() {
        startActivity(new Intent(this,GetbackPwdActivity.class));
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.clearaccount:
                userNameView.setText("");
                break;
            case R.id.clearpsw:
                passwordView.setText("");
                break;
            case R.id.login:
                login();
                break;
            case R.id.register:
                register();
                break;
            case R.id.forgetpsw:
                forgetPwd();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // A null result map, or a result other than success or fail, is ignored without any
        // message.
        if (resultMap != null) {
            String result = (String) resultMap.get("result");
            if ("success".equals(result)) {
                Map<String, String> addMap = new HashMap<String, String>();
                // The password is taken from the request map, not the reply. The user map is
                // merged in afterwards with putAll, so any of its keys with the same names replace
                // these two entries.
                addMap.put("password", reqMap.get("password").toString());
                addMap.put("islogin", "true");
                // 登录用户信息转换成map
                Map<String, String> userMap = StringUtils.getLoginUser(resultMap);
                addMap.putAll(userMap);
                // 极光推送设置tag
                setTag(userMap.get("phone").toString());
                // The same user map is also merged into the application-wide loginPOJOMap.
                CarEasyApplication carEasyDriverApplication = CarEasyApplication.getApp();
                carEasyDriverApplication.loginPOJOMap.putAll(userMap);
                // The first write goes to user_info_car. addMap is then extended with userName and
                // userid and written to rempsw.xml, so the second file receives every key of the
                // first plus those two.
                ActivityUtils.addSharedPreferencesData(context, addMap,
                        "user_info_car");
                // 旧版页面从 rempsw.xml（userName、userid、isLogin…）和 AppConstants.userId 读同一登录用户
                addMap.put("userName", userMap.get("username"));
                // The assignment also stores the user id in the static AppConstants.userId before
                // it is put in the map.
                addMap.put("userid", AppConstants.userId = userMap.get("id"));
                ActivityUtils.addSharedPreferencesData(context, addMap, "rempsw.xml");
                // commit writes synchronously, so the isLogin flag is stored before the next
                // screen is opened.
                getSharedPreferences("rempsw.xml", MODE_PRIVATE).edit().putBoolean("isLogin", true).commit();
                openActivity(MainTabActivity.class);
            } else if ("fail".equals(result)) {
                String message = (String) resultMap.get("message");
                // A fail result shows the server's message field as a custom toast.
                showCustomToast(message);
            }
        }
    }

    private class TextLoginWatch implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The clear icon is shown only while the username field has text.
            if (!TextUtils.isEmpty(s)) {
                clearaccountView.setVisibility(View.VISIBLE);
            } else {
                clearaccountView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            //清空密码
            passwordView.setText("");
            // Any username edit, including the clear button, also hides the password clear icon
            // because the password is now empty.
            clearpswView.setVisibility(View.GONE);
        }

    }

    private class TextPswWatch implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The password clear icon is shown only while the password field has text.
            if (!TextUtils.isEmpty(s)) {
                clearpswView.setVisibility(View.VISIBLE);
            } else {
                clearpswView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }


    // ---------------------------------------极光推送---------------------------------------
    //设置标签
    private void setTag(String tag) {
        System.out.println("phone: " + tag);
        // 检查 tag 的有效性
        if (TextUtils.isEmpty(tag)) {
            // An empty phone value returns before any tag call, so no tag is sent.
            return;
        }
        // ","隔开的多个 转换成 Set
        String[] sArray = tag.split(",");
        // LinkedHashSet drops duplicates and keeps input order. For example, "a,b,a" becomes {a,
        // b}.
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            // One invalid item returns from the whole method, so none of the tags are sent, not
            // even the valid ones.
            if (!JpushUtils.isValidTagAndAlias(sTagItme)) {
                return;
            }
            tagSet.add(sTagItme);
        }
        //调用JPush API设置Tag
        mHandler.sendMessage(mHandler.obtainMessage(TAGALIASRESULTADD, tagSet));
    }

    /**
     * 实现call back接口
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 is logged as success. Each 6002 timeout re-queues the same tags through
            // mHandler after 1000 * 60 = 60000 ms if connected, and otherwise only logs. Any other
            // code is logged as an error.
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    // 建议这里往 SharePreference 里写一个成功设置的状态。成功设置一次后，以后不必再次设置了。
                    Log.i(TAG, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    // 延迟 60 秒来调用 Handler 设置别名
                    if (JpushUtils.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(TAGALIASRESULTADD, tags), 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };

    /**
     * Created with the activity and bound to the Looper of the thread that builds it. Both the
     * first send from setTag and the delayed retry reach JPush through handleMessage, and messages
     * with any other what value are ignored.
     */
    private final Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TAGALIASRESULTADD:
                    // The alias argument is null, so only the tag set from msg.obj is passed,
                    // along with mTagsCallback for the result.
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            null, (Set<String>) msg.obj, mTagsCallback);
                    break;
            }
        }
    };
}
