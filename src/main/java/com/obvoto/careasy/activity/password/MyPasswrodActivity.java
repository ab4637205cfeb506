/*
 * Password menu with a login-password change entry and a pay-password set-or-change entry. The
 * pay-password label is chosen from the cached "ispaypassword" flag when the page is built. It is
 * updated again from the result that ModifyPayPasswordActivity returns, so a newly set pay
 * password shows without rereading preferences.
 */
package com.obvoto.careasy.activity.password;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.ModifyPwdActivity;
import com.obvoto.careasy.activity.privateapplycar.ModifyPayPasswordActivity;
import com.obvoto.careasy.utils.DialogUtils;

public class MyPasswrodActivity extends BaseActivity implements View.OnClickListener{

    private TextView payPasswordText;
    /**
     * "0" means no pay password and "1" means one exists; the default "" matches neither.
     */
    private String payPasswordStatus;
    /**
     * The parameter of the same name in onActivityResult shadows this field.
     */
    private final int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_my_passwrod);
        // Must come before initViews, which reads payPasswordStatus to pick the label.
        loadPayPasswordStatus();
        initActionBar();
        initViews();
    }

    private void initActionBar(){
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.car_easy_rent_action_bar_title);
        TextView titleTv = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        titleTv.setText(getResources().getString(R.string.my_password));
        Button backBtn = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initViews(){
        ((LinearLayout)findViewById(R.id.modifyLoginPassword)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.modifyPayPassword)).setOnClickListener(this);

        payPasswordText = (TextView) findViewById(R.id.pay_password_text);
        // When the status is neither "0" nor "1", for example empty, the text keeps whatever the
        // layout gives it.
        if ("0".equals(payPasswordStatus)){
            payPasswordText.setText(getResources().getString(R.string.set_pay_password));
        }else if ("1".equals(payPasswordStatus)){
            payPasswordText.setText(getResources().getString(R.string.modify_pay_password));
        }
    }

    // 读取支付密码状态
    private void loadPayPasswordStatus(){
        payPasswordStatus = DialogUtils.getSharedPrefs(this, "user_info_car").getString("ispaypassword", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.modifyLoginPassword:
                // Started without a result, since nothing on this page changes after a
                // login-password change.
                startActivity(new Intent(MyPasswrodActivity.this, ModifyPwdActivity.class));
                break;
            case R.id.modifyPayPassword:
                Intent intent = new Intent(this, ModifyPayPasswordActivity.class);
                // Launched for a result so onActivityResult can update the label once a pay
                // password is set.
                startActivityForResult(intent, requestCode);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked: any returned Intent with the matching request code updates
        // the label, while a null Intent leaves it unchanged.
        if (this.requestCode == requestCode && data != null){
            // Any value other than "1", including a missing extra, shows the "set" label. This
            // differs from initViews, which leaves the label alone for unknown values.
            if ("1".equals(data.getStringExtra("ispaypassword"))){
                payPasswordText.setText(getResources().getString(R.string.modify_pay_password));
            }else {
                payPasswordText.setText(getResources().getString(R.string.set_pay_password));
            }
        }
    }
}
