/*
 * Lets the user top up either the account balance or the deposit, chosen by the "type" extra, and
 * hands the payment to the Ping++ SDK. onCreate reads the type first, then builds the title and
 * views. For a deposit it fetches a fixed amount from the server; for a balance the user picks one
 * of six amount buttons. The amount and channel are kept in fields shared by the click handlers.
 * The pay button posts them to the balance or deposit endpoint and passes the returned
 * payParameter to Pingpp.createPayment. The outcome arrives in onActivityResult, which routes it
 * to handlePayResult to show a dialog and, on success, set the deposit flag and send a broadcast.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.view.alertdialog.ConfirmDialog;
import com.pingplusplus.android.Pingpp;

import java.util.HashMap;
import java.util.Map;

//充值
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Amount sent to the server as a plain number string. It stays empty until an amount button is
     * pressed or the deposit info loads, and an empty value makes both submit methods stop with a
     * prompt.
     */
    private String selectedAmount = "";
    /**
     * Ping++ channel name set by selectPayMethod. Like an empty amount, an empty value blocks
     * submission.
     */
    private String payMethod = "";
    private String rechargeType = "";//1：充值押金，0：充值余额
    /**
     * Filled from the deposit info response, so it is set only for the deposit type.
     */
    private String freezeDay; //余额冻结期

    /**
     * selectAmount keeps the six amount buttons checked one at a time by hand. The three channel
     * buttons are checked only by code, since the surrounding row layouts take their clicks.
     */
    private RadioButton amountButton1, amountButton2, amountButton3, amountButton4, amountButton5, amountButton6,
            alipayButton, wechatPayButton, unionPayButton;

    LinearLayout shortcutLayout;
    TextView depositAmountView;
    Button payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_new_recharge);

        // The type must be read before setupActionBar and initViews, because both branch on it.
        readTypeFromIntent();
        setupActionBar();
        initViews();
    }

    private void readTypeFromIntent() {
        rechargeType = getIntent().getStringExtra("type");
    }

    private void setupActionBar() {
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.action_bar_back_title);
            TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
            // Any type other than "1", including a missing extra, gets the balance title.
            if ("0".equals(rechargeType)) {
                title.setText(getResources().getString(R.string.yuERecharge));
            } else if ("1".equals(rechargeType)) {
                title.setText(getResources().getString(R.string.depositRecharge));
            } else {
                title.setText(getResources().getString(R.string.yuERecharge));
            }

            Button backBtn = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });

            // Hide action bar title and logo.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    private void initViews() {
        depositAmountView = (TextView) findViewById(R.id.depositAmount);
        shortcutLayout = (LinearLayout) findViewById(R.id.shortcut);
        // Balance mode shows the amount shortcuts. Deposit mode hides them, shows a fixed amount
        // and fetches it. Any other type keeps the layout's default visibility and loads nothing.
        if ("0".equals(rechargeType)) {
            depositAmountView.setVisibility(View.GONE);
            shortcutLayout.setVisibility(View.VISIBLE);
        } else if ("1".equals(rechargeType)) {
            depositAmountView.setVisibility(View.VISIBLE);
            shortcutLayout.setVisibility(View.GONE);
            // The request is asynchronous, so selectedAmount stays empty until its callback
            // succeeds. Pressing pay before that shows the amount-not-selected prompt.
            loadDepositAmount();
        }

        //金额
        amountButton1 = (RadioButton) findViewById(R.id.radioButton1);
        amountButton2 = (RadioButton) findViewById(R.id.radioButton2);
        amountButton3 = (RadioButton) findViewById(R.id.radioButton3);
        amountButton4 = (RadioButton) findViewById(R.id.radioButton4);
        amountButton5 = (RadioButton) findViewById(R.id.radioButton5);
        amountButton6 = (RadioButton) findViewById(R.id.radioButton6);
        // All six buttons share this activity as their listener, and onClick maps each id to its
        // index 1 to 6.
        amountButton1.setOnClickListener(this);
        amountButton2.setOnClickListener(this);
        amountButton3.setOnClickListener(this);
        amountButton4.setOnClickListener(this);
        amountButton5.setOnClickListener(this);
        amountButton6.setOnClickListener(this);

        //支付方式
        RelativeLayout alipaylalipayLayout = (RelativeLayout) findViewById(R.id.alipayLinearLayout);
        RelativeLayout wechatLayout = (RelativeLayout) findViewById(R.id.wechatLinearLayout);
        RelativeLayout unionpayLayout = (RelativeLayout) findViewById(R.id.unionpayLinearLayout);
        // Clicks on the whole row, not on its radio button, pick the channel.
        alipaylalipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        unionpayLayout.setOnClickListener(this);
        alipayButton = (RadioButton) findViewById(R.id.alipayButton);
        wechatPayButton = (RadioButton) findViewById(R.id.weChatPayButton);
        unionPayButton = (RadioButton) findViewById(R.id.unionPayButton);

        payButton = (Button) findViewById(R.id.paybtn);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Pay does nothing when the type is neither "0" nor "1".
            case R.id.paybtn: {
                if ("0".equals(rechargeType)) {
                    submitRecharge();
                } else if ("1".equals(rechargeType)) {
                    submitDeposit();
                }
                break;
            }
            case R.id.radioButton1: {
                selectAmount(1);
                break;
            }
            case R.id.radioButton2: {
                selectAmount(2);
                break;
            }
            case R.id.radioButton3: {
                selectAmount(3);
                break;
            }
            case R.id.radioButton4: {
                selectAmount(4);
                break;
            }
            case R.id.radioButton5: {
                selectAmount(5);
                break;
            }
            case R.id.radioButton6: {
                selectAmount(6);
                break;
            }
            case R.id.alipayLinearLayout: {
                selectPayMethod(0);
                break;
            }
            case R.id.wechatLinearLayout: {
                selectPayMethod(1);
                break;
            }
            case R.id.unionpayLinearLayout: {
                selectPayMethod(2);
                break;
            }
        }
    }

    /**
     * Loads the deposit amount. On success the view shows it with the yuan string appended and
     * selectedAmount takes it without, so it is no longer empty. A null model, a missing key or a null result throws or
     * falls through to the system error message, and the amount stays empty.
     */
    private void loadDepositAmount() {
        // Passes a null progress view and request type 0, the same settings the submit calls use.
        HttpRequestTask requestTask = new HttpRequestTask(this, null);
        requestTask.setRequestType(0);
        requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> headers) {
                try {
                    String resultStatus = result.get("result").toString();
                    String message = result.get("message").toString();
                    if ("success".equals(resultStatus)) {
                        // The model arrives as a JSON string and is parsed into a map before its
                        // keys are read.
                        Map model = JsonUtils.toMap(result.get("model").toString());

                        if (model != null) {
                            String depositAmount = model.get("depoistAmount").toString();
                            depositAmount += getString(R.string.yuan);
                            //初始化押金金额
                            selectedAmount = depositAmount.substring(0, depositAmount.length() - 1);
                            depositAmountView.setText(depositAmount);
                            freezeDay = model.get("freezeDay").toString();
                        } else {
                            showMessage(getString(R.string.system_error));
                        }
                    } else {
                        showMessage(message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showMessage(getString(R.string.system_error));
                }
            }
        });

        requestTask.execute(ApiConstants.DEPOSIT_INFO_URL);
    }

    /**
     * Each index checks one channel button, clears the other two and sets the matching channel
     * name: 0 gives alipay, 1 gives wx, 2 gives upacp. Any other index changes nothing but still
     * logs.
     */
    private void selectPayMethod(int selection) {
        if (selection == 0) {
            alipayButton.setChecked(true);
            wechatPayButton.setChecked(false);
            unionPayButton.setChecked(false);
            payMethod = "alipay";
        }
        if (selection == 1) {
            alipayButton.setChecked(false);
            wechatPayButton.setChecked(true);
            unionPayButton.setChecked(false);
            payMethod = "wx";
        }
        if (selection == 2) {
            alipayButton.setChecked(false);
            wechatPayButton.setChecked(false);
            unionPayButton.setChecked(true);
            payMethod = "upacp";
        }
        Log.d("rechange", "payway:" + payMethod);
    }


    /**
     * 设置充值金额
     */
    private void selectAmount(int selection) {
        // Checks the chosen button, unchecks the other five and takes its label minus the last
        // character as the amount. A label of "100" followed by one unit character gives "100". An
        // index outside 1 to 6 unchecks all six but keeps the previous amount.
        if (selection == 1) {
            amountButton1.setChecked(true);
            selectedAmount = amountButton1.getText().toString().substring(0, amountButton1.getText().toString().length() - 1);
        } else {
            amountButton1.setChecked(false);
        }
        if (selection == 2) {
            amountButton2.setChecked(true);
            selectedAmount = amountButton2.getText().toString().substring(0, amountButton2.getText().toString().length() - 1);
        } else {
            amountButton2.setChecked(false);
        }
        if (selection == 3) {
            amountButton3.setChecked(true);
            selectedAmount = amountButton3.getText().toString().substring(0, amountButton3.getText().toString().length() - 1);
        } else {
            amountButton3.setChecked(false);
        }
        if (selection == 4) {
            amountButton4.setChecked(true);
            selectedAmount = amountButton4.getText().toString().substring(0, amountButton4.getText().toString().length() - 1);
        } else {
            amountButton4.setChecked(false);
        }
        if (selection == 5) {
            amountButton5.setChecked(true);
            selectedAmount = amountButton5.getText().toString().substring(0, amountButton5.getText().toString().length() - 1);
        } else {
            amountButton5.setChecked(false);
        }

        if (selection == 6) {
            amountButton6.setChecked(true);
            selectedAmount = amountButton6.getText().toString().substring(0, amountButton6.getText().toString().length() - 1);
        } else {
            amountButton6.setChecked(false);
        }
    }

    /**
     * 提交充值押金请求
     */
    private void submitDeposit() {
        // 判断金额和支付类型
        if (TextUtils.isEmpty(selectedAmount)) {
            // The amount is checked before the channel, so only one prompt shows at a time.
            showMessage(getString(R.string.notSelectAmount));
        } else if (TextUtils.isEmpty(payMethod)) {
            showMessage(getString(R.string.notSelectType));
        } else {
            // Without a stored user id the method returns with no message and no request.
            SharedPreferences sharedPref = DialogUtils.getPreferences(this, "user_info_car");
            String id = sharedPref.getString("id", "");
            if (!TextUtils.isEmpty(id)) {
                Map<String, String> params = new HashMap<String, String>();
                // The user id is only checked, not sent. The body carries the amount, the channel
                // and a fixed payParameter value.
                params.put("depoistAmount", selectedAmount);
                params.put("payMethod", payMethod);
                params.put("payParameter", "payParameter");
                HttpRequestTask requestTask = new HttpRequestTask(RechargeActivity.this, null);
                requestTask.setRequestType(0);
                requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, Map<String, String> headers) {
                        // A null result, or a response without payParameter, ends here with no
                        // message. Otherwise the string goes to Ping++, which reports back through
                        // onActivityResult.
                        if (result != null) {
                            Object payParameter = result.get("payParameter");
                            if (payParameter != null) {
                                String data = payParameter.toString();
                                Log.d("payment", "payment data received");
                                Pingpp.createPayment(RechargeActivity.this, data);
                            }
                        }
                    }
                });

                requestTask.execute(ApiConstants.DEPOSIT_RECHARGE_URL, params);
            }
        }
    }

    /**
     * 提交充值余额请求
     */
    private void submitRecharge() {
        // 判断金额和支付类型
        if (TextUtils.isEmpty(selectedAmount)) {
            // Same checks and flow as submitDeposit. Only the amount key and the endpoint differ.
            showMessage(getString(R.string.notSelectAmount));
        } else if (TextUtils.isEmpty(payMethod)) {
            showMessage(getString(R.string.notSelectType));
        } else {
            SharedPreferences sharedPref = DialogUtils.getPreferences(this, "user_info_car");
            String id = sharedPref.getString("id", "");
            if (!TextUtils.isEmpty(id)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("rechargeAmount", selectedAmount);
                params.put("payMethod", payMethod);
                params.put("payParameter", "payParameter");
                HttpRequestTask requestTask = new HttpRequestTask(RechargeActivity.this, null);
                requestTask.setRequestType(0);
                requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, Map<String, String> headers) {
                        if (result != null) {
                            Object payParameter = result.get("payParameter");
                            if (payParameter != null) {
                                String data = payParameter.toString();

                                Log.d("payment", "payment data received");
                                Pingpp.createPayment(RechargeActivity.this, data);
                            }
                        }
                    }
                });

                requestTask.execute(ApiConstants.BALANCE_RECHARGE_URL, params);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reattaches this activity as the pay button's listener on every result, whatever the
        // request code.
        payButton.setOnClickListener(this);
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Only a RESULT_OK return is read. Its extras hold the Ping++ pay_result, error_msg
            // and extra_msg.
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
                handlePayResult(result, errorMsg, extraMsg);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 支付回调
     *
     * @param result   支付结果
     * @param errorMsg 错误信息
     * @param extraMsg 附加信息
     */
    public void handlePayResult(String result, String errorMsg, String extraMsg) {
        // Starts at 3 and becomes 2 only on success, and is passed as the last argument of
        // DialogUtils.showDialog. The message is one of four strings picked by pay_result, and the
        // failure text adds the error and extra lines below it.
        int resultCode = 3;
        String msg = "";
        if ("success".equals(result)) {
            resultCode = 2;
            msg = getResources().getString(R.string.paysuccess);
        } else if ("fail".equals(result)) {
            msg = getResources().getString(R.string.payfail) + "\n" + errorMsg + "\n" + extraMsg;
        } else if ("cancel".equals(result)) {
            msg = getResources().getString(R.string.paycancel);
        } else {
            msg = getResources().getString(R.string.payinvalid);
        }

        // Success is detected by comparing the message with the success string, so this branch and
        // the dialog's finish step run only when pay_result is "success". Both balance and deposit
        // top-ups set depositStatusRecharge and send this broadcast.
        if (getResources().getString(R.string.paysuccess).equals(msg)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("depositStatusRecharge", "true");
            DialogUtils.savePreferences(this, map, "user_info_car");

            //发送广播
            Intent intent = new Intent("com.obvoto.careasy.mydeposit.action");
            RechargeActivity.this.sendBroadcast(intent);
        }

        final String payMessage = msg;
        String titleString = DialogUtils.getString(this, R.string.app_name_tip);
        String okString = DialogUtils.getString(this, R.string.dialog_ok);

        // Pressing OK dismisses the dialog and, only after a success, finishes the activity,
        // returning the user to the previous screen.
        DialogUtils.showDialog(this,
                titleString, new ConfirmDialog.AlertButtonListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        if (getResources().getString(R.string.paysuccess).equals(payMessage)) {
                            RechargeActivity.this.finish();
                        }
                    }
                }, okString, msg, resultCode);
    }
}
