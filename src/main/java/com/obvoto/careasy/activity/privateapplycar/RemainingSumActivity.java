/*
 * Shows the wallet balance and opens the balance top-up screen. The balance first comes from the
 * "allmoney" extra. onResume then re-fetches it from the server each time the screen comes to the
 * front, such as after returning from RechargeActivity, and overwrites the text view. The action
 * bar's right title opens the fee details screen.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

public class RemainingSumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts as the extra's value and is replaced by each successful fetch.
     */
    private String allMoney;// 余额

    private TextView allMoneyview;
    private ProgressBar viewrefresh;
    private Button rechargeButton, withdrawCashButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.car_easy_all_money);

        // Read before initViews, which shows it when present.
        readAllMoneyFromIntent();
        setupActionBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate, so viewrefresh and allMoneyview are already bound here.
        SharedPreferences sharedPref = DialogUtils.getPreferences(this, "user_info_car");
        String id = sharedPref.getString("id", "");
        String authId = sharedPref.getString("auth_id", "");

        // Without a stored user id no request is made, and the balance from the extra stays on
        // screen.
        if (TextUtils.isEmpty(id)) {
            showMessage(getString(R.string.getSelfInfoFail));
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("authId", authId);

        // Passes the progress bar to the task, whereas RechargeActivity's calls pass null. It uses
        // request type 1 and sends id and authId as parameters.
        HttpRequestTask requestTask = new HttpRequestTask(this, viewrefresh);
        requestTask.setRequestType(1);
        requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> headers) {
                // A null result, a missing key or a null model throws here; the balance keeps its
                // previous text and a failure message is shown.
                try {
                    String resultStatus = result.get("result").toString();
                    // On any status other than success, the server's message is shown and the
                    // balance text is left as it was.
                    if ("success".equals(resultStatus)) {
                        Map model = JsonUtils.toMap(result.get("model").toString());
                        allMoney = model.get("allMoney").toString();
                        allMoneyview.setText(allMoney);
                    }else{
                            String message = result.get("message").toString();
                            showMessage(message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showMessage(getString(R.string.getSelfInfoFail));
                }
            }
        });

        requestTask.execute(ApiConstants.WALLET_BALANCE_URL, params);
    }

    private void readAllMoneyFromIntent() {
        allMoney = getIntent().getStringExtra("allmoney");
    }

    private void setupActionBar() {
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.car_easy_wallet_actionbar);

            Button backBtn = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    RemainingSumActivity.this.finish();
                }
            });
            TextView titleRight = (TextView) actionBar.getCustomView().findViewById(R.id.acitionbar_right_title);
            titleRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(FeeFlowDetailsActivity.class);
                }
            });

            // Hide action bar title and logo.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    private void initViews() {
        allMoneyview = (TextView) findViewById(R.id.allmoneyView);
        // A missing extra leaves the layout's default text until a fetch succeeds.
        if (allMoney != null) {
            allMoneyview.setText(allMoney);
        }
        viewrefresh = (ProgressBar) findViewById(R.id.viewrefresh);

        //充值提现
        rechargeButton = (Button) findViewById(R.id.rechargeButton);
        rechargeButton.setOnClickListener(this);
        withdrawCashButton = (Button) findViewById(R.id.withdrawCashButton);
        withdrawCashButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rechargeButton: {
                openRecharge();
                break;
            }
            case R.id.withdrawCashButton: {
                onWithdrawCash();
                break;
            }
        }
    }

    private void openRecharge() {
        //余额充值
        Intent intent = new Intent(RemainingSumActivity.this, RechargeActivity.class);
        // Type "0" makes RechargeActivity run in balance mode: shortcuts shown, the balance title
        // set, and the balance endpoint used on pay.
        intent.putExtra("type", "0");
        RemainingSumActivity.this.startActivity(intent);
    }

    private void onWithdrawCash() {
        //提现
    }

}
