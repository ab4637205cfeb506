/*
 * Lets the logged-in driver change the password in two server round trips. A click on the commit
 * button checks the three fields locally and opens a confirmation dialog. Confirming stores the
 * new password in newpwd and posts the old one for validation. Both requests report to the same
 * postFormComplete callback, so operation_type is set just before each request to tell the
 * callback which reply it is handling. A successful validation reply triggers the second post with
 * the stored new password, and a successful change closes this screen and opens LoginActivity.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoto.careasy.R;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends BaseActivity implements
        View.OnClickListener, HttpPostAsyncTask.PostFormCompleteListener {

    private EditText et_newpwd; // 新密码
    private EditText et_newpwd1; // 确认密码
    private EditText et_oldpwd; // 原密码
    private String username;
    private Button bt_commit; // 提交按钮
    /**
     * Holds -1 until the first request, then the OPERATION_TYPE constant of the request in flight,
     * which postFormComplete uses to pick its branch.
     */
    private int operation_type = -1;
    /**
     * Copied from et_newpwd when the dialog is accepted and read only after the validation reply,
     * when modifyExcute sends it.
     */
    private String newpwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_modifypwd);
        initView();
        initTitle();

    }

    private void initView() {
        et_newpwd = (EditText) findViewById(R.id.et_newpwd);
        et_newpwd1 = (EditText) findViewById(R.id.et_newpwd1);
        et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
        bt_commit = (Button) findViewById(R.id.btn_modify_commit);
        bt_commit.setOnClickListener(this);
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);

        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(
                R.id.actionbar_title);
        tv_title.setText(getResources().getString(R.string.modifyname));

        Button bt_back = (Button) actionBar.getCustomView().findViewById(
                R.id.btn_title_back);

        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Reads username every time window focus changes, including when the window first gains focus
     * after it is shown; execute and modifyExcute both send this value.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus); 
        initData();
    }

    private void initData() {
        SharedPreferences pre = ActivityUtils.selSharedPreferencesData(
                ModifyPwdActivity.this, "user_info_car");
        // Falls back to an empty string when no username is stored, and that empty value is then
        // sent in both requests as it is.
        username = pre.getString("username", "");
    }

    // 提交业务
    private void modifyPwdCommit() {
        // If any of the three fields is empty, pwdTip is shown. If all are filled but the two new
        // entries differ, for example abc and abd, pwdTip1 is shown. The confirmation dialog opens
        // only when all three are filled and the two new entries match.
        if (!ActivityUtils.isEditTextEmpty(et_newpwd)
                && !ActivityUtils.isEditTextEmpty(et_newpwd1) && !ActivityUtils.isEditTextEmpty(et_oldpwd)) {
            if (!(et_newpwd1.getText().toString()
                    .equals(et_newpwd.getText().toString()))) {
                showCustomToast(ActivityUtils.getString(ModifyPwdActivity.this,
                        R.string.pwdTip1)); 
            } else {
                modifyAlertDialog();
            }
        } else {
            showCustomToast(ActivityUtils.getString(ModifyPwdActivity.this,
                    R.string.pwdTip)); 
        }
    }

    /**
     * 修改密码AlertDialog
     */
    private void modifyAlertDialog() {
        ActivityUtils.getBuilderSubmit(ModifyPwdActivity.this,
                getString(R.string.modifypsw),
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(
                            SweetAlertDialog sweetAlertDialog) {
                        // Captured before execute so postFormComplete can still send it once the
                        // old password has been accepted.
                        newpwd = et_newpwd.getText().toString();
                        execute(username, et_oldpwd.getText().toString());
                        sweetAlertDialog.dismiss();
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(
                            SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                },
                getString(R.string.ok),
                getString(R.string.cancel),
                getString(R.string.modfifypwdtip),
                3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_modify_commit:
            modifyPwdCommit();
            break;
        }
    }

    // 修改密码，校验旧密码执行方法
    @SuppressWarnings("unchecked")
    private void execute(String username, String oldpass) {
        // Marks the pending reply as the old-password check before the request starts, so the
        // callback advances to the second step.
        operation_type = Constant.OPERATION_TYPE_VADILATEPWD;
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("username", username);
        reqParmMap.put("oldpass", oldpass);

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        Log.e("gac", "Request Message");
        commAsyncTask.setShowDialog(2);
        commAsyncTask.setPostCompleteListener(this);
        commAsyncTask.execute(Constant.GETPASSURL, reqParmMap);
    }

    // 修改密码，提交新密码执行方法
    @SuppressWarnings("unchecked")
    private void modifyExcute(String newpass) {
        operation_type = Constant.OPERATION_TYPE_MODIFYPWD;
        Map<String, String> reqParmMap = new HashMap<String, String>();
        // The second request sends the same username value, but under the key phone rather than
        // username.
        reqParmMap.put("phone", username);
        reqParmMap.put("password", newpass);

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        Log.e("gac", "Request Message");
        commAsyncTask.setShowDialog(2);
        commAsyncTask.setPostCompleteListener(this);
        commAsyncTask.execute(Constant.MODIFYPASSURL, reqParmMap);

    }

    @SuppressWarnings("unchecked")
    @Override
    public void postFormComplete(Map<String, Object> resultMap,
            Map<String, String> reqMap) {
        // Both branches expect the reply map to carry result and message. A result equal to
        // success advances; any other result shows message as a toast and leaves the screen open.
        if (operation_type == Constant.OPERATION_TYPE_VADILATEPWD) {
            String message = resultMap.get("message").toString();
            if (resultMap.get("result").equals("success")) {
                // Starts the second request, which resets operation_type so the next callback
                // takes the branch below.
                modifyExcute(newpwd);
            } else {
                showCustomToast(message);
            }

        }else if(operation_type ==Constant.OPERATION_TYPE_MODIFYPWD){
            String message = resultMap.get("message").toString();
            if (resultMap.get("result").equals("success")) {
                Toast.makeText(this, "密码修改成功" , Toast.LENGTH_SHORT).show();
                    
                // Closes this screen first, then opens the login screen so the driver has to sign
                // in again.
                finish();
                openActivity(LoginActivity.class);
            } else {
                showCustomToast(message);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
