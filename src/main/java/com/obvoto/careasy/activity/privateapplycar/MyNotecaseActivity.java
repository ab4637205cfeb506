/*
 * Shows a wallet screen with three figures (balance, deposit and bank-card count), each filled in
 * by an HTTP request keyed on the user id stored in the "user_info_car" preferences. onCreate sets
 * up the action bar and views, registers a receiver for the deposit broadcast action, then starts
 * the deposit and wallet requests. Their callbacks write the results into fields and text views.
 * Tapping a row opens a detail screen with the value loaded so far, and onDestroy unregisters the
 * receiver registered in onCreate.
 */
package com.obvoto.careasy.activity.privateapplycar;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 钱包类
 */
public class MyNotecaseActivity extends BaseActivity implements View.OnClickListener {

    private TextView allMoneyView, depositView, cardsView;

    private ProgressBar allMoneyProgress, depositProgress, cardsProgress;

    private LinearLayout allMoneyLayout, depositLayout, cardsLayout;

    /**
     * Cached results handed to the detail screens. They stay null until their request succeeds;
     * depositAmount already carries the currency prefix, allMoney does not.
     */
    private String allMoney, depositAmount, cardCount;

    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered.
     */
    private DepositReceiver depositReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_notecase);

        initActionBar();

        initViews();

        registerDepositReceiver();

        // With no stored id, both loads show the same failure message, but only loadDeposit closes
        // the screen.
        loadDeposit();

        loadAllMoney();

    }

    /**
     * 注册保证金广播接收器
     */
    private void registerDepositReceiver() {

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.obvoto.careasy.mydeposit.action");

        depositReceiver = new DepositReceiver();

        registerReceiver(depositReceiver, intentFilter);

    }

    /**
     * 接收到保证金广播后，刷新保证金
     */
    private class DepositReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (!TextUtils.isEmpty(action)) {
                // Only the action added to the filter triggers a refresh, and each matching
                // broadcast starts a new deposit request.
                if ("com.obvoto.careasy.mydeposit.action".equals(action)) {
                    loadDeposit();
                }
            }
        }
    }

    private void unregisterDepositReceiver() {

        // Called once from onDestroy, pairing the single registration made in onCreate.
        unregisterReceiver(depositReceiver);

    }

    /**
     * 自定义ActionBar
     */
    private void initActionBar() {

        // getActionBar 获得ActionBar并对其属性设置
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {

            // 附上我们定义的自己的布局
            actionBar.setCustomView(R.layout.action_bar_back_title);

            // 对自定义布局中的内容进行设置
            TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);

            // Assumes the custom layout contains both the title and back-button ids; otherwise
            // these lookups return null and the calls on them fail.
            tv.setText(getResources().getString(R.string.wallet));
            Button button = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);

            // 添加具体的点击事件
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The back button simply closes this screen.
                    finish();
                }
            });

            // 最后是关键：对actionBar设置我们的自定义布局
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }

    }

    /**
     * 释放广播接收器
     */
    @Override
    protected void onDestroy() {

        // Unregistering happens before super.onDestroy, while the activity context is still fully
        // alive.
        unregisterDepositReceiver();

        super.onDestroy();

    }

    private void initViews() {

        allMoneyView = (TextView) findViewById(R.id.allmoney);
        depositView = (TextView) findViewById(R.id.mydeposit);
        cardsView = (TextView) findViewById(R.id.mycards);

        allMoneyProgress = (ProgressBar) findViewById(R.id.progressBarallmoney);
        depositProgress = (ProgressBar) findViewById(R.id.progressmydeposit);
        cardsProgress = (ProgressBar) findViewById(R.id.progressmycards);

        allMoneyLayout = (LinearLayout) findViewById(R.id.allmoneyLayout);
        depositLayout = (LinearLayout) findViewById(R.id.mydepositLayout);
        cardsLayout = (LinearLayout) findViewById(R.id.mycardsLayout);

        // The activity itself is the listener, and onClick dispatches on the view id.
        allMoneyLayout.setOnClickListener(this);
        depositLayout.setOnClickListener(this);
        cardsLayout.setOnClickListener(this);
    }

    /**
     * 获取保证金
     */
    private void loadDeposit() {

        SharedPreferences sharedPreferences = DialogUtils.getPreferences(MyNotecaseActivity.this, "user_info_car");

        // An empty default marks a missing user id, which the check below treats as a failure.
        String id = sharedPreferences.getString("id", "");

        if (TextUtils.isEmpty(id)) {
            showMessage(getString(R.string.getSelfInfoFail));
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("id", id);
            // The task receives the deposit row's progress bar rather than a shared one, so each
            // row has its own indicator.
            HttpRequestTask requestTask = new HttpRequestTask(MyNotecaseActivity.this, depositProgress);
            requestTask.setRequestType(1);
            requestTask.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> resultMap, Map<String, String> resultStrMap) {

                    try {

                        // A missing key makes toString throw; the catch below only prints the
                        // stack trace, so the view keeps its previous text.
                        String result = resultMap.get("result").toString();
                        String message = resultMap.get("message").toString();

                        if (!"success".equals(result))
                            showMessage(message);
                        else {

                            Map<String, Object> map = JsonUtils.jsonToMap(resultMap.get("model").toString());

                            // When the model does not parse to a map, zero is shown instead. The
                            // view then reads the RMB prefix followed by 0.
                            if (null == map) {
                                map = new HashMap<>();
                                map.put("depositAmount", "0");
                            }
                            // The prefix comes from the RMB string resource. A model amount of 500
                            // becomes that prefix followed by 500, and this prefixed text is what
                            // openMyDeposit passes on.
                            depositAmount = getString(R.string.RMB) + map.get("depositAmount").toString();
                            depositView.setText(depositAmount);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            requestTask.execute(ApiConstants.MY_DEPOSIT_URL, params);
        }
    }

    /**
     * 获取余额和银行卡数量
     */
    private void loadAllMoney() {

        SharedPreferences sharedPreferences = DialogUtils.getPreferences(MyNotecaseActivity.this, "user_info_car");

        String id = sharedPreferences.getString("id", "");

        // An empty auth_id is still sent as an empty authId parameter; only the user id is
        // checked.
        String orgId = sharedPreferences.getString("auth_id", "");

        if (TextUtils.isEmpty(id))
            showMessage(getString(R.string.getSelfInfoFail));
        else {

            Map<String, String> params = new HashMap<>();

            params.put("id", id);

            params.put("authId", orgId);

            HttpRequestTask requestTask = new HttpRequestTask(MyNotecaseActivity.this, allMoneyProgress);

            requestTask.setRequestType(1);

            requestTask.setCallback(new HttpRequestTask.ResultCallback() {

                @Override
                public void onResult(Map<String, Object> resultMap, Map<String, String> resultStrMap) {

                    try {

                        String result = resultMap.get("result").toString();
                        String message = resultMap.get("message").toString();

                        if ("success".equals(result)) {
                            // Unlike the deposit callback, there is no fallback for a null map. A
                            // parse failure throws here and is caught below, leaving the balance
                            // and card texts unchanged.
                            Map<String, Object> map = JsonUtils.jsonToMap(resultMap.get("model").toString());
                            allMoney = map.get("allMoney").toString();
                            cardCount = map.get("mycards").toString();
                            allMoneyView.setText(getString(R.string.RMB) + allMoney);
                            // The card count is shown followed by the zhang string resource, for
                            // example 2 followed by that suffix.
                            cardsView.setText(cardCount + getString(R.string.zhang));
                        } else
                            showMessage(message);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            requestTask.execute(ApiConstants.MY_WALLET_URL, params);

        }
    }

    @Override
    public void onClick(View v) {

        // Views with any other id are ignored.
        switch (v.getId()) {
            case R.id.allmoneyLayout:
                openRemainingSum();
                break;
            case R.id.mydepositLayout:
                openMyDeposit();
                break;
            case R.id.mycardsLayout:
                openMyBankCards();
                break;
        }

    }

    /**
     * 余额
     */
    private void openRemainingSum() {

        Intent intent = new Intent(MyNotecaseActivity.this, RemainingSumActivity.class);

        // Passes the raw balance without the currency prefix, or null if the wallet request has
        // not yet succeeded.
        intent.putExtra("allmoney", allMoney);

        startActivity(intent);
    }

    /**
     * 保证金
     */
    private void openMyDeposit() {

        Intent intent = new Intent(MyNotecaseActivity.this, MyDepositActivity.class);

        // Passes the deposit text including its currency prefix, or null before the first
        // successful deposit load.
        intent.putExtra("mydeposit", depositAmount);

        startActivity(intent);
    }

    /**
     * 银行卡
     */
    private void openMyBankCards() {

        // No extras are sent; the card count loaded here is not passed on.
        startActivity(new Intent(MyNotecaseActivity.this, MyBankCardActivity.class));
    }
}
