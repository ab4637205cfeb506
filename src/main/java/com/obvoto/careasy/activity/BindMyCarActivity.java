/*
 * Lets the user view, create or remove a car binding made of a terminal number, a plate number and
 * a third number. On creation it asks the server for the current binding. A "success" reply shows
 * the first bound car in read-only fields and turns the submit button into an unbind button; a
 * "fail" reply shows editable fields. The bound flag is set only in server callbacks, and it
 * decides what onClick does: send an unbind request, or validate the inputs and send a bind
 * request. Each request goes through HttpRequestTask with a callback that reads "result" and
 * "message" from the reply map.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.bean.BindCarBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.ContainsEmojiEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindMyCarActivity extends BaseActivity {

    @Bind(R.id.tv_message)
    TextView tvMessage;
    @Bind(R.id.ll_top)
    LinearLayout llTop;
    @Bind(R.id.terminalid)
    ContainsEmojiEditText terminalid;
    @Bind(R.id.carid)
    ContainsEmojiEditText carid;
    @Bind(R.id.chejiano)
    ContainsEmojiEditText chejiano;
    @Bind(R.id.bt_submit)
    Button btSubmit;
    @Bind(R.id.ll_all)
    LinearLayout llAll;

    /**
     * Starts false, so a tap made before the status query answers takes the bind path.
     */
    boolean bound = false;
    /**
     * Trimmed copies of the three inputs, overwritten on each bind attempt.
     */
    private String terminalId = "";
    private String carNo = "";
    private String chejiaNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_my_car);
        // Must follow setContentView because the binder looks the views up in the inflated layout,
        // and the status callback uses these fields.
        ButterKnife.bind(this);
        loadBindStatus();
        initActionBar();
    }

    private void loadBindStatus() {
        HttpRequestTask httpRequestTask = new HttpRequestTask(BindMyCarActivity.this, null);
        httpRequestTask.setRequestType(0);
        httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> map, Map<String, String> headers) {
                String result = map.get("result").toString();
                // Any result other than "success" or "fail" leaves the screen untouched, including
                // llAll, which is made visible only in these two branches.
                if (TextUtils.equals(result, "success")) {
                    llAll.setVisibility(View.VISIBLE);
                    bound = true;
                    btSubmit.setText(getResources().getString(R.string.deletebind));
                    // The reply nests the cars: "model" holds a JSON object whose "list" entry is
                    // parsed into BindCarBean items.
                    String BindCarBeanMsg = JsonUtils.toMap(map.get("model").toString()).get("list").toString();
                    List<BindCarBean> BindCarBeanList = JsonUtils.fromJson(BindCarBeanMsg, new TypeToken<List<BindCarBean>>() {
                    });
                    // With an empty list the screen is still marked as bound, but the fields keep
                    // their current text and focusability.
                    if (BindCarBeanList == null || BindCarBeanList.size() == 0) {

                    } else {
                        // Only the first car in the list is displayed.
                        tvMessage.setText(getResources().getString(R.string.hasbindcar) + BindCarBeanList.get(0).getCarno());
                        terminalid.setText(BindCarBeanList.get(0).getTerminalno());
                        carid.setText(BindCarBeanList.get(0).getCarno());
                        chejiano.setText(BindCarBeanList.get(0).getChejiano() + " ");
                        // Clearing both focusable and focusableInTouchMode makes the fields
                        // read-only for both keys and touch.
                        terminalid.setFocusable(false);
                        carid.setFocusable(false);
                        chejiano.setFocusable(false);
                        terminalid.setFocusableInTouchMode(false);
                        carid.setFocusableInTouchMode(false);
                        chejiano.setFocusableInTouchMode(false);
                    }
                    llTop.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(result, "fail")) {
                    llAll.setVisibility(View.VISIBLE);
                    bound = false;
                    btSubmit.setText(getResources().getString(R.string.binding_car));
                    llTop.setVisibility(View.GONE);
                    terminalid.setFocusableInTouchMode(true);
                    carid.setFocusableInTouchMode(true);
                    chejiano.setFocusableInTouchMode(true);

                    terminalid.setFocusable(true);
                    carid.setFocusable(true);
                    chejiano.setFocusable(true);

                    // Each requestFocus moves focus on, so chejiano, the last one asked, ends up
                    // focused.
                    terminalid.requestFocus();
                    carid.requestFocus();
                    chejiano.requestFocus();
                }
            }
        });
        // The status query sends no parameters.
        httpRequestTask.execute(ApiConstants.QUERY_BIND_CAR_URL, null);

    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView actionBarTitle = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        actionBarTitle.setText(getResources().getString(R.string.binding_car));
        Button leftButton = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }


    @OnClick(R.id.bt_submit)
    public void onClick() {
        // When bound, the click unbinds with no input checks; otherwise it validates the inputs
        // and binds.
        if (bound) {
            HttpRequestTask httpRequestTask = new HttpRequestTask(BindMyCarActivity.this, null);
            httpRequestTask.setRequestType(0);
            httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> map, Map<String, String> headers) {
                    String result = map.get("result").toString();
                    String message = map.get("message").toString();
                    if (TextUtils.equals(result, "success")) {
                        terminalid.setFocusableInTouchMode(true);
                        carid.setFocusableInTouchMode(true);
                        chejiano.setFocusableInTouchMode(true);

                        terminalid.setFocusable(true);
                        carid.setFocusable(true);
                        chejiano.setFocusable(true);

                        terminalid.requestFocus();
                        carid.requestFocus();
                        chejiano.requestFocus();

                        bound = false;
                        btSubmit.setText(getResources().getString(R.string.binding_car));
                        showMessage(message);
                        llTop.setVisibility(View.GONE);
                        // Clearing the fields after an unbind makes the next bind start from blank
                        // inputs.
                        terminalid.setText("");
                        carid.setText("");
                        chejiano.setText("");
                    } else if (TextUtils.equals(result, "fail")) {
                        showMessage(message);
                    }
                }
            });
            httpRequestTask.execute(ApiConstants.UNBIND_CAR_URL, null);
        } else {
            terminalId = terminalid.getText().toString().trim();
            carNo = carid.getText().toString().trim();
            chejiaNo = chejiano.getText().toString().trim();
            // Checks run in this order: terminal number present, terminal number shorter than 20
            // characters, plate present, plate matching both patterns. The third number is sent
            // without any check.
            if (TextUtils.isEmpty(terminalId) || TextUtils.equals(terminalId, "")) {
                showMessage(getResources().getString(R.string.zhongduanxuliehaoinputmessage));
            } else if (terminalId.length() < 20) {
                if (TextUtils.isEmpty(carNo) || TextUtils.equals(carNo, "")) {
                    showMessage(getResources().getString(R.string.chepaihao1inputmessage));
                } else {

                    // Both patterns come from string resources, and matches() requires the whole
                    // substring to match, not just a prefix.
                    Pattern pattern1 = Pattern.compile(getResources().getString(R.string.carnoreg1));
                    Pattern pattern2 = Pattern.compile(getResources().getString(R.string.carnoreg2));

                    // The first character and the rest of the plate number are checked separately
                    Matcher matcher1 = pattern1.matcher(carNo.substring(0, 1));
                    // For "A12345", pattern1 sees "A" and pattern2 sees "12345". A one-character
                    // plate leaves an empty remainder, which passes only if carnoreg2 accepts
                    // empty input.
                    Matcher matcher2 = pattern2.matcher(carNo.substring(1, carNo.length()));

                    if (matcher1.matches() && matcher2.matches()) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("terminalid", terminalId);
                        params.put("carid", carNo);
                        params.put("chejiano", chejiaNo);
                        // The callback needs effectively final locals, and these snapshot the
                        // fields, which a later tap can overwrite before the reply arrives.
                        final String sentTerminalId = terminalId;
                        final String sentCarNo = carNo;
                        final String sentChejiaNo = chejiaNo;
                        HttpRequestTask task = new HttpRequestTask(BindMyCarActivity.this, null);
                        task.setRequestType(0);
                        task.setCallback(new HttpRequestTask.ResultCallback() {
                            @Override
                            public void onResult(Map<String, Object> map, Map<String, String> headers) {
                                String result = map.get("result").toString();
                                String message = map.get("message").toString();
                                if (TextUtils.equals(result, "success")) {
                                    // After a successful bind the fields are locked the same way
                                    // loadBindStatus locks them for an existing binding.
                                    terminalid.setFocusable(false);
                                    carid.setFocusable(false);
                                    chejiano.setFocusable(false);

                                    terminalid.setFocusableInTouchMode(false);
                                    carid.setFocusableInTouchMode(false);
                                    chejiano.setFocusableInTouchMode(false);
                                    showMessage(message);
                                    bound = true;
                                    btSubmit.setText(getResources().getString(R.string.deletebind));
                                    // Shows the values sent in this request, even if onClick has
                                    // stored newer ones since.
                                    tvMessage.setText(getResources().getString(R.string.hasbindcar) + sentCarNo);
                                    terminalid.setText(sentTerminalId);
                                    carid.setText(sentCarNo);
                                    chejiano.setText(sentChejiaNo);
                                    llTop.setVisibility(View.VISIBLE);
                                } else if (TextUtils.equals(result, "fail")) {
                                    // On failure only the server message is shown; bound stays
                                    // false and the fields stay editable for another try.
                                    showMessage(message);
                                }
                            }
                        });
                        task.execute(ApiConstants.BIND_CAR_URL, params);
                    } else {
                        showMessage(getResources().getString(R.string.carnoerror));
                    }
                }
            } else {
                showMessage(getResources().getString(R.string.vboxnumerro));
            }
        }
    }
}
