/*
 * Shows the user's deposit amount and whether it can be withdrawn or recharged, refreshing from
 * the server each time the screen resumes. The amount passed in the "mydeposit" extra is shown
 * first. loadDepositInfo then fetches the amount and status and chains into loadFreezeStatus,
 * whose freeze-day value updateDepositStatus uses to set the message panel and the withdraw
 * button. Whether recharging is allowed comes from the stored "depositStatusRecharge" flag. A
 * broadcast receiver repeats the reload and the recharge check while the activity exists.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

public class MyDepositActivity extends BaseActivity implements View.OnClickListener{

    private TextView depositTextView;
    private TextView creditAnalysisView;
    private TextView withdrawRuleView;
    private RelativeLayout depositInfoLayout;
    private TextView messageView;
    private TextView phoneView;
    private Button withdrawButton;
    private Button rechargeButton;
    /**
     * Holds the extra's value first, then the server amount; it is shown as "0" whenever the value
     * is missing.
     */
    private String depositAmount;
    private ProgressBar loadingBar;
    /**
     * Kept in a field because unregisterReceiver needs the same instance that was registered.
     */
    private DepositReceiver depositReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_my_deposit);
        setupActionBar();
        initViews();
        registerDepositReceiver();
        showDepositFromIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than once in onCreate refreshes the amount each time the user
        // returns, for example from RechargeActivity.
        loadDepositInfo();
    }

    //判断是否冻结以及冻结天数
    private void updateDepositStatus(String depositStatus, String freezeDay) {
        // A status outside the four cases, such as the empty string used for a missing status,
        // leaves the panel and button unchanged; callers never pass null, which would throw in a
        // string switch.
        switch (depositStatus) {
            case "freeze":
                // Example: freezeDay "3" is substituted into the depositMessage1 format string.
                messageView.setText(String.format(getString(R.string.depositMessage1), freezeDay));
                // setClickable(false) holds because the listener was attached earlier in
                // initViews; a later setOnClickListener would make the button clickable again.
                withdrawButton.setClickable(false);
                depositInfoLayout.setVisibility(View.VISIBLE);
                break;
            case "deal":
                messageView.setText(getString(R.string.depositMessage2));
                withdrawButton.setClickable(false);
                depositInfoLayout.setVisibility(View.VISIBLE);
                break;
            case "normal":
                // INVISIBLE hides the panel but keeps its space in the layout.
                depositInfoLayout.setVisibility(View.INVISIBLE);
                withdrawButton.setClickable(true);
                break;
            case "trouble":
                messageView.setText(getString(R.string.depositTip1));
                withdrawButton.setClickable(false);
                depositInfoLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * setBackground(Drawable) needs API 16, and the annotation silences the lint warning about
     * newer APIs.
     */
    @SuppressLint("NewApi")
    private void updateRechargeButton(String depositStatusRecharge){
        // rechargeButton gets its click listener only here, so taps never reach onClick until the
        // flag reads "false"; any other value, including the empty default, changes nothing.
        if ("false".equals(depositStatusRecharge)) {
            rechargeButton.setClickable(true);
            rechargeButton.setOnClickListener(this);
        } else if ("true".equals(depositStatusRecharge)) {
            // The "true" branch greys the button with the withdraw-cash background and the c9 text
            // colour, and turns clicks off.
            rechargeButton.setBackground(getResources().getDrawable(R.drawable.car_easy_withdraw_cash));
            rechargeButton.setTextColor(getResources().getColor(R.color.c9));
            rechargeButton.setClickable(false);
        }
    }


    private void setupActionBar(){
        final ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setCustomView(R.layout.car_easy_wallet_actionbar_two);
            Button backButton = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
            backButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TextView rightTitle = (TextView) actionBar.getCustomView().findViewById(R.id.acitionbar_right_title);
            rightTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //跳转到押金明细页面
                    Intent depositDetailsIntent = new Intent(MyDepositActivity.this, DepositDetailsActivity.class);
                    startActivity(depositDetailsIntent);
                }
            });

            actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    private void initViews(){
        //初始化控件
        loadingBar = (ProgressBar)findViewById(R.id.viewrefresh);
        depositTextView = (TextView)findViewById(R.id.depositView);
        creditAnalysisView = (TextView)findViewById(R.id.creditAnalysisView);
        creditAnalysisView.setOnClickListener(this);
        withdrawRuleView = (TextView)findViewById(R.id.withdrawCashRuleView);
        withdrawRuleView.setOnClickListener(this);
        // No listener is set here; updateRechargeButton attaches it.
        rechargeButton = (Button)findViewById(R.id.rechargeButton);
        depositInfoLayout = (RelativeLayout)findViewById(R.id.depositInfo);
        depositInfoLayout.setOnClickListener(this);
        messageView = (TextView)findViewById(R.id.messageView);
        phoneView = (TextView)findViewById(R.id.phoneView);
        withdrawButton = (Button)findViewById(R.id.withdrawCashButton);
        withdrawButton.setOnClickListener(this);
    }

    //显示是否可充值以及押金数
    private void showDepositFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is shown until loadDepositInfo, started in onResume, replaces it with the
            // server value.
            depositAmount = intent.getStringExtra("mydeposit");
            SharedPreferences sp = DialogUtils.getSharedPreferences(this, "user_info_car");
            String depositStatusRecharge = sp.getString("depositStatusRecharge", "");
            updateRechargeButton(depositStatusRecharge);
            // The literal text "null" is treated like a missing value.
            if (!TextUtils.isEmpty(depositAmount) && !"null".equals(depositAmount)) {
                depositTextView.setText(depositAmount);
            } else {
                depositTextView.setText("0");
            }
        }
    }

    //注册广播
    private void registerDepositReceiver() {
        final IntentFilter theFilter = new IntentFilter();

        theFilter.addAction("com.obvoto.careasy.mydeposit.action");

        this.depositReceiver = new DepositReceiver();

        //注册广播
        registerReceiver(this.depositReceiver, theFilter);
    }

    //取消注册
    private void unregisterDepositReceiver(){
        // Must be paired with one registration; calling it without a registered receiver throws
        // IllegalArgumentException.
        unregisterReceiver(depositReceiver);
    }


    /**
     *
     * 加载押金信息
     */
    private void loadDepositInfo(){
        SharedPreferences sp = DialogUtils.getSharedPreferences(this, "user_info_car");
        String id = sp.getString("id", "");
        // Without a stored user id, no request is sent and a toast reports the failure.
        if (TextUtils.isEmpty(id)) {
            showToast(getString(R.string.getSelfInfoFail));
        } else {
            Map<String, String> request = new HashMap<>();
            request.put("id", id);
            HttpRequestTask task = new HttpRequestTask(this, loadingBar);
            task.setRequestMethod(1);
            task.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> response, Map<String, String> hds) {
                    try {
                        String result = response.get("result").toString();
                        String message = response.get("message").toString();
                        if (!"success".equals(result)) {
                            showToast(message);
                        } else {
                            String modelJson = response.get("model").toString();
                            Map model = JsonUtils.jsonToMap(modelJson);
                            // A model that does not parse becomes an amount of "0" with no status.
                            if (model == null) {
                                model = new HashMap<>();
                                model.put("depositAmount", "0");
                            }
                            Object amount = model.get("depositAmount");
                            depositAmount = amount == null ? "0" : amount.toString();
                            Object status = model.get("depositStatus");
                            // A missing status becomes "", which updateDepositStatus ignores.
                            String depositStatus = status == null ? "" : status.toString();
                            // The status is carried into the second request because
                            // loadFreezeStatus reads only freezeDay from its own reply.
                            loadFreezeStatus(depositStatus);
                            depositTextView.setText(depositAmount);
                        }
                    }catch (Exception e) {
                        // Errors here are only printed, and unlike the other requests no toast is
                        // shown.
                        e.printStackTrace();
                    }
                }
            });
            task.execute(ApiConstants.DEPOSIT_INFO_URL, request);
        }
    }

    /**
     * depositStatus is final so the callback can use the status from the first request.
     */
    private void loadFreezeStatus(final String depositStatus) {
        HttpRequestTask task = new HttpRequestTask(this, loadingBar);
        task.setRequestMethod(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> response, Map<String, String> hds) {
                try {
                    String result = response.get("result").toString();
                    String message = response.get("message").toString();
                    if (!TextUtils.isEmpty(result) && "success".equals(result)) {
                        String modelJson = response.get("model").toString();
                        Map model = JsonUtils.jsonToMap(modelJson);
                        if (model == null) {
                            model = new HashMap<>();
                            model.put("freezeDay", "");
                        }
                        // A model without freezeDay throws here and ends in the catch with a
                        // system error toast.
                        String freezeDay = model.get("freezeDay").toString();
                        updateDepositStatus(depositStatus, freezeDay);
                    } else {
                        showToast(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.system_error));
                }
            }
        });
        // No parameter map is passed, so the request carries only the URL.
        task.execute(ApiConstants.FREEZE_DAY_URL);
    }

    @Override
    protected void onDestroy() {
        unregisterDepositReceiver();
        super.onDestroy();
    }

    //打开退款规则页面
    private void openWithdrawRules(){
        openActivity(DrawcashRuleActivity.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.withdrawCashRuleView:
                openWithdrawRules();
                break;
            case R.id.rechargeButton:
                openRecharge();
                break;
            case R.id.depositInfo:
                // Tapping the status panel dials the number in the phoneNum string resource.
                DialogUtils.callPhone(getString(R.string.phoneNum), this);
                break;
        }
    }

    private void openRecharge() {
        Intent intent = new Intent(this, RechargeActivity.class);
        intent.putExtra("type", "1");
        startActivity(intent);
    }

    private class DepositReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String theIntentAction = intent.getAction();

            // An intent with no action is ignored.
            if (!TextUtils.isEmpty(theIntentAction)) {
                if ("com.obvoto.careasy.mydeposit.action".equals(theIntentAction)) {
                    loadDepositInfo();//接收到广播重新从后台获取冻结信息
                    // The recharge flag is re-read from preferences on each broadcast, so a flag
                    // changed since onCreate updates the button.
                    SharedPreferences sp = DialogUtils.getSharedPreferences(MyDepositActivity.this, "user_info_car");
                    String depositStatusRecharge = sp.getString("depositStatusRecharge", "");
                    updateRechargeButton(depositStatusRecharge);
                }
            }
        }
    }
}
