/*
 * Step after registration. onCreate saves the registered phone and password as username and
 * password in the "user_info_car" preferences, then offers two paths. Joining a unit opens
 * AddToCompanyActivity with the phone. Skipping opens LoginActivity and also finishes the
 * RegisterActivity page if that page is still held. Any other click, including the title back
 * button, just finishes this page.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.utils.ActivityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册成功后: 扫码加入单位, 或以后再加入直接去登录 (注册的手机号与密码留作登录信息)
 */
public class RegisterAddCompanyActivity extends BaseActivity implements View.OnClickListener {

    private String phone;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_register_addcompany);
        initTitle();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phone = bundle.getString("phone");
            password = bundle.getString("password");
        }
        // 注册的手机号即登录用户名, 登录界面显示它们
        Map<String, String> addMap = new HashMap<String, String>();
        addMap.put("username", phone);
        addMap.put("password", password);
        ActivityUtils.addSharedPreferencesData(this, addMap, "user_info_car");
        findViewById(R.id.btn_addtocompany).setOnClickListener(this);
        findViewById(R.id.btn_tologin).setOnClickListener(this);
    }

    private void initTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_main_title);
        View titleViewlayout = actionBar.getCustomView();
        ((TextView) titleViewlayout.findViewById(R.id.titlebar)).setText(R.string.addtocompany);
        Button backBtn = (Button) titleViewlayout.findViewById(R.id.btn_title_back);
        // Made visible here and routed to this page's onClick, where its id falls to the default
        // branch.
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_addtocompany: // 扫码加入单位, 成功后由加入界面转到登录
                Intent intent = new Intent(this, AddToCompanyActivity.class);
                Bundle data = new Bundle();
                data.putString("phone", phone);
                intent.putExtras(data);
                startActivity(intent);
                // Finishing here means going back from the joining page does not return to this
                // step.
                finish();
                break;
            case R.id.btn_tologin: // 以后再加入
                startActivity(new Intent(this, LoginActivity.class));
                if (RegisterActivity.mContext != null) {
                    RegisterActivity.mContext.finish();
                }
                finish();
                break;
            default:
                finish();
                break;
        }
    }
}
