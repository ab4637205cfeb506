/*
 * Collects a six-digit payment password on an on-screen keypad and submits a balance payment for
 * the order described by the launching intent. onCreate reads the intent extras, binds the views
 * and registers this activity as the single click listener. Each digit press goes through onClick
 * to appendDigit, which grows passwordBuilder, redraws the dots through updatePinDots and calls
 * submitPayment on the sixth digit. submitPayment picks one of two endpoints and parameter layouts
 * from the "zijiastatus" extra. Its callback either returns RESULT_OK with the server message or
 * clears the digits so the user can type them again.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.constant.ApiConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 余额支付输入密码页面
 *
 */

public class NewYuEPayDialogActivity extends BaseActivity implements View.OnClickListener{

    private String useType;
    private String toPayOid, amount, orderSn, orderId, privateCarStatus;

    private TextView totalFeeView;
    private ImageView cancelButton, deleteButton;
    private View pinDot1, pinDot2, pinDot3, pinDot4, pinDot5, pinDot6;
    private LinearLayout showLayout, keypadLayout;
    private RelativeLayout hideLayout;
    private TextView key0, key1, key2, key3, key4, key5, key6, key7, key8, key9;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_new_yu_epay_dialog);
        // Runs after setContentView so the window fills the screen in both directions rather than
        // sizing to its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Must run before bindViews, which formats amount into the total label; in the other order
        // the label would read "¥null".
        loadExtras();
        bindViews();
        setListeners();
    }

    /**
     * An absent extra leaves its field null, and that null is put into the request parameters
     * unchanged.
     */
    private void loadExtras() {
        Intent in = getIntent();
        orderSn = in.getStringExtra("sn");
        useType = in.getStringExtra("usetype");
        toPayOid = in.getStringExtra("to_pay_oid");
        amount = in.getStringExtra("amount");
        orderId = in.getStringExtra("id");
        privateCarStatus= in.getStringExtra("zijiastatus");
    }

    private void bindViews() {
        totalFeeView = (TextView) findViewById(R.id.totalfee);
        // For example, an amount extra of "128.50" shows as "¥128.50".
        String total = "¥"+amount;
        totalFeeView.setText(total);

        cancelButton = (ImageView) findViewById(R.id.cancel);

        pinDot1 = findViewById(R.id.view1);
        pinDot2 = findViewById(R.id.view2);
        pinDot3 = findViewById(R.id.view3);
        pinDot4 = findViewById(R.id.view4);
        pinDot5 = findViewById(R.id.view5);
        pinDot6 = findViewById(R.id.view6);

        key0 = (TextView) findViewById(R.id.text0);
        key1 = (TextView) findViewById(R.id.text1);
        key2 = (TextView) findViewById(R.id.text2);
        key3 = (TextView) findViewById(R.id.text3);
        key4 = (TextView) findViewById(R.id.text4);
        key5 = (TextView) findViewById(R.id.text5);
        key6 = (TextView) findViewById(R.id.text6);
        key7 = (TextView) findViewById(R.id.text7);
        key8 = (TextView) findViewById(R.id.text8);
        key9 = (TextView) findViewById(R.id.text9);

        deleteButton = (ImageView) findViewById(R.id.delete);
        showLayout = (LinearLayout) findViewById(R.id.showLinearLayout);
        hideLayout = (RelativeLayout) findViewById(R.id.hide);
        // This listener is registered here rather than in setListeners, but every click still
        // reaches the same onClick switch.
        hideLayout.setOnClickListener(this);
        keypadLayout = (LinearLayout) findViewById(R.id.shurufa);
    }

    private void setListeners() {
        key0.setOnClickListener(this);
        key1.setOnClickListener(this);
        key2.setOnClickListener(this);
        key3.setOnClickListener(this);
        key4.setOnClickListener(this);
        key5.setOnClickListener(this);
        key6.setOnClickListener(this);
        key7.setOnClickListener(this);
        key8.setOnClickListener(this);
        key9.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        showLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Holds the digits typed so far, between zero and six characters. appendDigit, delete,
     * submitPayment and the failure reset in the callbacks all share it, and its length drives the
     * dots.
     */
    private StringBuilder passwordBuilder = new StringBuilder();

    /**
     * Makes the first count dots visible and hides the rest; for example, count 3 shows dots 1 to
     * 3 and hides 4 to 6. A count outside 0 to 6 matches no case and leaves the dots as they were.
     */
    private void updatePinDots(int count) {
        switch (count) {
            case 0:
                pinDot1.setVisibility(View.GONE);
                pinDot2.setVisibility(View.GONE);
                pinDot3.setVisibility(View.GONE);
                pinDot4.setVisibility(View.GONE);
                pinDot5.setVisibility(View.GONE);
                pinDot6.setVisibility(View.GONE);
                break;
            case 1:
                pinDot1.setVisibility(View.VISIBLE);
                pinDot2.setVisibility(View.GONE);
                pinDot3.setVisibility(View.GONE);
                pinDot4.setVisibility(View.GONE);
                pinDot5.setVisibility(View.GONE);
                pinDot6.setVisibility(View.GONE);
                break;
            case 2:
                pinDot1.setVisibility(View.VISIBLE);
                pinDot2.setVisibility(View.VISIBLE);
                pinDot3.setVisibility(View.GONE);
                pinDot4.setVisibility(View.GONE);
                pinDot5.setVisibility(View.GONE);
                pinDot6.setVisibility(View.GONE);
                break;
            case 3:
                pinDot1.setVisibility(View.VISIBLE);
                pinDot2.setVisibility(View.VISIBLE);
                pinDot3.setVisibility(View.VISIBLE);
                pinDot4.setVisibility(View.GONE);
                pinDot5.setVisibility(View.GONE);
                pinDot6.setVisibility(View.GONE);
                break;
            case 4:
                pinDot1.setVisibility(View.VISIBLE);
                pinDot2.setVisibility(View.VISIBLE);
                pinDot3.setVisibility(View.VISIBLE);
                pinDot4.setVisibility(View.VISIBLE);
                pinDot5.setVisibility(View.GONE);
                pinDot6.setVisibility(View.GONE);
                break;
            case 5:
                pinDot1.setVisibility(View.VISIBLE);
                pinDot2.setVisibility(View.VISIBLE);
                pinDot3.setVisibility(View.VISIBLE);
                pinDot4.setVisibility(View.VISIBLE);
                pinDot5.setVisibility(View.VISIBLE);
                pinDot6.setVisibility(View.GONE);
                break;
            case 6:
                pinDot1.setVisibility(View.VISIBLE);
                pinDot2.setVisibility(View.VISIBLE);
                pinDot3.setVisibility(View.VISIBLE);
                pinDot4.setVisibility(View.VISIBLE);
                pinDot5.setVisibility(View.VISIBLE);
                pinDot6.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void appendDigit(String digit) {
        // The length check keeps the builder at six or fewer digits. For example, with "12345"
        // held, pressing 7 gives "123457", shows all six dots and submits.
        if (passwordBuilder.length() < 6) {
            passwordBuilder.append(digit);
            updatePinDots(passwordBuilder.length());
            // Only the press that adds the sixth digit pays; a digit key pressed while six digits
            // are already held sends nothing more.
            if(passwordBuilder.length() == 6) {
                submitPayment();
            }
        }
        // Logs only the length, including for presses ignored at six digits; the digits themselves
        // are not printed.
        System.out.println("+++++密码输入:" + passwordBuilder.length());
    }

    /**
     * Removes the last digit and redraws the dots. On an empty builder it changes nothing and only
     * logs.
     */
    private void delete() {
        if (passwordBuilder.length() != 0) {
            passwordBuilder.deleteCharAt(passwordBuilder.length() - 1);
            updatePinDots(passwordBuilder.length());
        }
        System.out.println("+++++密码删除:" + passwordBuilder.length());
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each digit key appends its own digit, and ids not
        // listed here are ignored.
        int id = v.getId();
        switch (id) {
            case R.id.delete:
                delete();
                break;
            case R.id.cancel:
                finish();
                break;
            // Reopening or hiding the keypad leaves the typed digits untouched.
            case R.id.showLinearLayout:
                keypadLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.hide:
                keypadLayout.setVisibility(View.GONE);
                break;
            case R.id.text1:
                appendDigit("1");
                break;
            case R.id.text2:
                appendDigit("2");
                break;
            case R.id.text3:
                appendDigit("3");
                break;
            case R.id.text4:
                appendDigit("4");
                break;
            case R.id.text5:
                appendDigit("5");
                break;
            case R.id.text6:
                appendDigit("6");
                break;
            case R.id.text7:
                appendDigit("7");
                break;
            case R.id.text8:
                appendDigit("8");
                break;
            case R.id.text9:
                appendDigit("9");
                break;
            case R.id.text0:
                appendDigit("0");
                break;

        }
    }

    /**
     * 提交余额支付信息
     */
    @SuppressWarnings("unchecked")
    private void submitPayment() {
        // Only the exact string "true" selects the private-car endpoint. A null, empty or any
        // other value falls through to the general balance endpoint.
        if (!TextUtils.isEmpty(privateCarStatus)&&"true".equals(privateCarStatus)) {
            // This endpoint takes camelCase keys and no usetype, unlike the else branch.
            Map<String, String> params = new HashMap<>();
            params.put("payway", "remain");
            params.put("orderNo", orderSn);
            params.put("toPayOid", toPayOid);
            params.put("totalFee", amount);
            params.put("payPassword", passwordBuilder.toString());

            HttpRequestTask task = new HttpRequestTask(this, null);
            task.setRequestMode(0);
            task.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> result, Map<String, String> params) {
                    // Both outcomes show the server's "message" text before branching on "result".
                    String paymentResult = result.get("result").toString();
                    String returnMessage = result.get("message").toString();
                    showMessage(returnMessage);
                    if ("success".equals(paymentResult)) {
                        // On success the message goes back to the calling activity under "message"
                        // with RESULT_OK.
                        Intent data = new Intent();
                        data.putExtra("message", returnMessage);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        // After a failure the digits and dots are cleared and the keypad reopens
                        // so all six digits are entered again. Without the reset the builder would
                        // stay at six, and no digit key would start a new attempt.
                        passwordBuilder.delete(0, passwordBuilder.length());
                        updatePinDots(0);
                        keypadLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Until the callback runs, the builder stays at six digits, so further digit presses
            // add nothing and send no second request.
            task.execute(ApiConstants.PRIVATE_CAR_BALANCE_PAY_URL, params);
        } else {
            // The general endpoint takes lowercase keys and also receives usetype.
            Map<String, String> params = new HashMap<>();
            params.put("payway", "remain");
            params.put("sn", orderSn);
            params.put("usetype", useType);
            params.put("to_pay_oid", toPayOid);
            params.put("totalfee", amount);
            params.put("paypassword", passwordBuilder.toString());

            HttpRequestTask task = new HttpRequestTask(this, null);
            task.setRequestMode(0);
            task.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> result, Map<String, String> params) {
                    // Both outcomes show the server's "message" text before branching on "result".
                    String paymentResult = result.get("result").toString();
                    String returnMessage = result.get("message").toString();
                    showMessage(returnMessage);
                    if ("success".equals(paymentResult)) {
                        Intent data = new Intent();
                        data.putExtra("message", returnMessage);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        // Performs the same reset as the private-car branch so that six new digits
                        // can trigger another submit.
                        passwordBuilder.delete(0, passwordBuilder.length());
                        updatePinDots(0);
                        keypadLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The callback above handles the response in the same way as the private-car branch,
            // apart from the endpoint and keys.
            task.execute(ApiConstants.BALANCE_PAY_URL, params);
        }
    }

}
