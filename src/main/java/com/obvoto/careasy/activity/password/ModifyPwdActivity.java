/*
 * Changes the login password in two server calls. A tap on commit runs local checks: all three
 * fields filled, a valid new-password format and a matching confirmation. It then shows a confirm
 * dialog; accepting it captures the new password and posts the old one for verification. The
 * shared callback onRequestResult tells the two replies apart by requestStep. After a successful
 * check it submits the new password, and after that succeeds it blanks the cached password,
 * finishes and opens LoginActivity.
 */
package com.obvoto.careasy.activity.password;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.LoginActivity;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.view.alertdialog.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * @description 修改密码页面
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener,HttpRequestTask.ResultCallback{

    private EditText newPwdField;
    private EditText confirmPwdField;
    private EditText oldPwdField;

    private Button commitButton;   // 确认按钮

    private String username;
    /**
     * Captured when the dialog is confirmed and reused in step 5, so edits to the field while the
     * old-password check is pending do not change what is submitted.
     */
    private String newPassword;
    /**
     * Marks which request is in flight: -1 before any, 4 while the old password is checked, 5
     * while the new one is submitted. onRequestResult ignores replies while it holds any other
     * value.
     */
    private int requestStep = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_modifypwd);
        bindViews();
        setupActionBar();
    }

    private void bindViews(){
        newPwdField = (EditText) findViewById(R.id.et_newpwd);
        confirmPwdField = (EditText) findViewById(R.id.et_newpwd1);
        oldPwdField = (EditText) findViewById(R.id.et_oldpwd);
        commitButton = (Button) findViewById(R.id.btn_modify_commit);
        commitButton.setOnClickListener(this);
    }

    private void setupActionBar(){
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView titleTv = (TextView)actionBar.getCustomView().findViewById(R.id.actionbar_title);
        titleTv.setText(getResources().getString(R.string.modifyname));
        Button backBtn = (Button)actionBar.getCustomView().findViewById(R.id.btn_title_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The account name is reloaded on every focus change rather than once in onCreate. It is
        // "" when no account is stored, because that is the default passed to getString.
        loadUsername();
    }

    /** 读取缓存里的用户账户  **/
    private void loadUsername(){
        username = DialogUtils.getSharedPrefs(this, "user_info_car").getString("username", "");
    }

    /**
     * Accepts 6 to 15 letters and digits that are neither all digits nor all letters: "abc123"
     * passes, while "123456", "abcdef" and the five-character "abc12" fail.
     */
    public boolean isValidPassword(String password){
        Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,15}$");
        java.util.regex.Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    private void validateAndSubmit(){

        // Checks run in order and stop at the first failure, so only one toast appears: empty
        // fields first, then the new password's format, then whether the confirmation matches.
        if (DialogUtils.isEmpty(newPwdField)
                || DialogUtils.isEmpty(confirmPwdField)
                || DialogUtils.isEmpty(oldPwdField)){
            showToast(DialogUtils.getResString(ModifyPwdActivity.this, R.string.pwdTip));
            return;
        }else if(!isValidPassword(newPwdField.getText().toString())){
            showToast(DialogUtils.getResString(ModifyPwdActivity.this, R.string.chishipasserror));
            return;
        }else if (!confirmPwdField.getText().toString().equals(newPwdField.getText().toString())){
            showToast(DialogUtils.getResString(this, R.string.pwdTip1));
            return;
        }else {
            showConfirmDialog();
        }

    }

    private void showConfirmDialog(){
        DialogUtils.showAlertDialog(ModifyPwdActivity.this, getString(R.string.modifypsw), new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog dialog) {
                newPassword = newPwdField.getText().toString();
                // The request only starts here; its reply arrives later through onRequestResult,
                // after the dialog has been dismissed.
                verifyOldPassword(username,oldPwdField.getText().toString());
                dialog.dismiss();
            }
        }, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        }, getString(R.string.ok), getString(R.string.cancel),
                getString(R.string.modfifypwdtip), 3);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_modify_commit:
                validateAndSubmit();
                break;
            default:
                break;
        }
    }

    // 检查旧密码是否正确
    private void verifyOldPassword(String username,String oldPassword){
        // Set before execute so the reply is routed to the old-password branch of onRequestResult.
        requestStep = 4;
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("oldpass", oldPassword);
        HttpRequestTask httpRequestTask = new HttpRequestTask(ModifyPwdActivity.this,null);
        Log.e("gac", "Request Message");
        httpRequestTask.setRequestType(2);
        httpRequestTask.setResultCallback(this);
        httpRequestTask.execute(ApiConstants.CHECK_OLD_PASSWORD_URL, map);
    }

    // 提交新密码
    private void submitNewPassword(String oldPass,String newPass){
        requestStep = 5;
        Map<String, String> map = new HashMap<String, String>();
        // The stored username is sent under the "phone" key for this request.
        map.put("phone", username);
        map.put("password", newPass);
        map.put("oldpassword", oldPass);
        HttpRequestTask httpRequestTask = new HttpRequestTask(ModifyPwdActivity.this,null);
        Log.e("gac", "Request Message");
        httpRequestTask.setRequestType(2);
        httpRequestTask.setResultCallback(this);
        httpRequestTask.execute(ApiConstants.MODIFY_PASSWORD_URL, map);
    }


    @Override
    public void onRequestResult(Map<String, Object> resultMap, Map<String, String> otherMap) {
        // Each reply is read for "message" and "result". A "result" equal to "success" moves to
        // the next step; any other value shows the message as a toast and stops.
        if (requestStep == 4){
            String message = resultMap.get("message").toString();
            Object result = resultMap.get("result");
            if (result.equals("success")){
                // The old password is reread from its field here, while the new one comes from the
                // value captured at confirmation.
                submitNewPassword(oldPwdField.getText().toString(),newPassword);
            }else {
                showToast(message);
            }
        }else if (requestStep == 5){
            String message = resultMap.get("message").toString();
            Object result = resultMap.get("result");
            if (result.equals("success")){
                showToast("密码修改成功");
                Map<String, String> map = new HashMap<String, String>();
                // Writes an empty "password" into "user_info_car" before the login screen opens.
                map.put("password", "");
                DialogUtils.savePrefs(ModifyPwdActivity.this, map, "user_info_car");
                // finish comes first, but openActivity still runs because finish only marks this
                // activity to close.
                finish();
                openActivity(LoginActivity.class);
            }else {
                showToast(message);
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
