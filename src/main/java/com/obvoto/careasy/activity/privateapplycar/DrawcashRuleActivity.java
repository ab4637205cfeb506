/*
 * Shows the cash withdrawal rules, filling three rule texts with values fetched from the server.
 * onCreate finds the text views before requestRules starts the request. onResult then formats the
 * deposit amount into the first rule and the freeze day count into the second and fourth rules.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class DrawcashRuleActivity extends BaseActivity implements HttpRequestTask.ResultCallback {
    private TextView ruleOneText;
    private TextView ruleTwoText;
    private TextView ruleFourText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_drawrule);
        setupActionBar();
        findViews();
        requestRules();
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.car_easy_rent_action_bar_title);
        ((TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title)).setText(getResources().getString(R.string.withdrawCashRule));
        ((Button) actionBar.getCustomView().findViewById(R.id.btn_title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void findViews() {
        ruleOneText = (TextView) findViewById(R.id.rule1);
        ruleTwoText = (TextView) findViewById(R.id.rule2);
        ruleFourText = (TextView) findViewById(R.id.rule4);
    }

    private void requestRules() {
        HttpRequestTask request = new HttpRequestTask(this, null);
        request.setRequestType(0);
        // The callback is set before execute, so the response reaches onResult on this activity.
        request.setResultCallback(this);
        request.execute(ApiConstants.DRAWCASH_RULE_URL);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResult(Map<String, Object> data, Map<String, String> msgData) {
        String result = data.get("result").toString();
        String message = data.get("message").toString();
        // Only a result of exactly "success" fills the texts; any other result shows the server
        // message instead.
        if (!TextUtils.isEmpty(result) && "success".equals(result)) {
            String s = data.get("model").toString();
            Map<String, Object> map = JsonUtils.jsonToMap(s);
            // If the model does not parse to a map, empty values are substituted under both keys.
            // The format calls still run and the rules show with blank values.
            if (map == null) {
                map = new HashMap<>();
                map.put("depoistAmount", "");
                map.put("freezeDay", "");
            }
            // The amount is read under the key spelled "depoistAmount", and both values are used
            // through toString.
            String depositAmount = map.get("depoistAmount").toString();
            String freezeDay = map.get("freezeDay").toString();
            ruleOneText.setText(String.format(getString(R.string.rule1), depositAmount));
            ruleTwoText.setText(String.format(getString(R.string.rule2), freezeDay));
            // The fourth rule reuses the same freezeDay value as the second rule.
            ruleFourText.setText(String.format(getString(R.string.rule4), freezeDay));
        } else {
            showMessage(message);
        }
    }
}
