/*
 * Fetches a fee breakdown from the server, shows it as a list with its serial number and total,
 * and lets the user pay that total. onCreate reads the launch extras, binds the views, then loads;
 * the "flag" extra picks which endpoint is asked. A successful load fills the fields sn, useType,
 * toPayOid, totalFee and allMoney, which the pay dialog reads later. Paying goes either through an
 * online channel (submitPayment, then Pingpp) or through a balance screen. Both outcomes come back
 * in onActivityResult, and a success sends a package-local broadcast carrying the record id, then
 * closes the screen.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.payfee.PayFeeListAdapter;
import com.obvoto.careasy.bean.PayFeeBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.alertdialog.ConfirmDialog;
import com.obvoto.careasy.view.newton.NewtonCradleLoading;
import com.pingplusplus.android.Pingpp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles its own pay, refresh and reload button clicks through onClick; the back button has its
 * own listener.
 */
public class PayFeeDetailsActivity extends BaseActivity  implements View.OnClickListener{

    private TextView totalFeeText;
    private TextView snText;

    private LinearLayout emptyView;

    private Button payButton;

    private Button refreshButton;

    private ListView listView;
    private Intent intent;
    private Bundle extras;
    private RelativeLayout loadView;
    private Button reloadButton;
    private NewtonCradleLoading loadingView;
    /**
     * Read from the "flag" extra; true selects the order or serial-number endpoints, false the
     * endpoint that is sent no parameters.
     */
    private boolean flag = false;
    private String sn;
    private String useType;
    /**
     * toPayOid, totalFee and allMoney stay null until a fee load succeeds; totalFee and allMoney
     * are decimal strings compared in the balance-pay branch.
     */
    private String toPayOid;
    private String totalFee;
    private String allMoney;
    private String intentSn;
    /**
     * Request code for the balance-pay screen, checked in onActivityResult apart from
     * Pingpp.REQUEST_CODE_PAYMENT.
     */
    private final int fixedCode =1;
    /**
     * Only the exact text "true" counts as set; anything else, null included, falls back to the
     * serial-number route.
     */
    private String selfStatus;
    private String recordId;
    /**
     * Matches the dialog's default choice "0", but submitPayment is handed the value each click
     * assigns, so this starting value is never what gets sent.
     */
    private String payWay="alipay";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_payfee_details);
        initActionBar();
        // Extras must be read before loadData, since flag, selfStatus, recordId and intentSn
        // decide which request goes out; views must be bound first too, because the callbacks
        // write to them.
        readIntentExtras();
        bindViews();
        loadData();
    }

    private void initActionBar(){
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.car_easy_rent_fee_action_bar_title);
        View view = actionBar.getCustomView();
        TextView actionBarTitleText = (TextView) view.findViewById(R.id.actionbar_title);
        Button backButton = (Button) view.findViewById(R.id.btn_title_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PayFeeDetailsActivity.this.finish();
            }
        });

        actionBarTitleText.setText(R.string.paifeetitle);
    }

    private void readIntentExtras(){
        intent = getIntent();
        if (intent != null ){
            extras = intent.getExtras();
            if (extras != null ){
                // getBoolean yields false when the key is absent, so a launch without "flag" uses
                // loadFeeDetails.
                flag = extras.getBoolean("flag");
                intentSn = extras.getString("sn");
                recordId = extras.getString("id");
                selfStatus = extras.getString("zijiastatus");
                Log.d("lyyo","id: "+recordId + " zijiastatus: "+selfStatus);
            }
        }
    }

    private void bindViews(){
        totalFeeText = (TextView) findViewById(R.id.totalfee);
        snText = (TextView) findViewById(R.id.sn);

        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        loadView = (RelativeLayout) findViewById(R.id.load_view);
        loadingView = (NewtonCradleLoading) findViewById(R.id.newton_cradle_loading);

        refreshButton = (Button) findViewById(R.id.refresh_titlebtn);
        payButton = (Button) findViewById(R.id.paybtn);
        reloadButton = (Button) findViewById(R.id.loadagain);

        listView = (ListView) findViewById(R.id.listview);

        payButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
    }

    /**
     * Shared by onCreate; onClick repeats the same choice for the refresh and reload buttons.
     */
    private void loadData(){
        if (flag){
            loadFeeDetailsByOrder();
        } else {
            loadFeeDetails();
        }
    }

    /**
     * Sends an empty parameter map, so the server alone decides which fees come back.
     */
    private void loadFeeDetails(){
        Map<String, Object> postParams = new HashMap<String, Object>();

        // The load view is handed to the request task, which uses it while the call runs (style
        // 1); the Newton cradle animation is started here and stopped first thing in the callback.
        HttpRequestTask requestForm = new HttpRequestTask(this,loadView);
        requestForm.setLoadingStyle(1);
        loadingView.start();
        requestForm.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> rs, Map<String, String> err) {
                loadingView.stop();

                try {
                    // Any missing piece, such as a null rs, no "model" entry or a missing key
                    // below, throws and lands in the catch, which only shows a toast. Fields
                    // assigned before the failing key keep their new values.
                    Map<String,Object> map = JsonUtils.parseMap(rs.get("model").toString());
                    if (map != null){

                        // The empty view is hidden as soon as a model parses; it reappears only if
                        // the list is empty or fails to parse.
                        emptyView.setVisibility(View.GONE);

                        String list = map.get("list").toString();

                        toPayOid = map.get("to_pay_oid").toString();
                        totalFee = map.get("totalfee").toString();
                        allMoney = map.get("allmoney").toString();
                        sn = map.get("sn").toString();
                        useType = map.get("usetype").toString();

                        snText.setText(sn);

                        // The total is shown as the raw server string plus the currency suffix,
                        // e.g. "120.5" becomes "120.5" followed by the R.string.yuan text.
                        String total = totalFee + getString(R.string.yuan);
                        totalFeeText.setText(total);

                        // The list arrives as a JSON string inside the model and is parsed a
                        // second time into PayFeeBean items for the adapter.
                        List<PayFeeBean> list1 = (List<PayFeeBean>) JsonUtils.fromJson(list, new TypeToken<List<PayFeeBean>>() { });
                        if (list1 != null && list1.size() != 0){

                            PayFeeListAdapter adapter = new PayFeeListAdapter(PayFeeDetailsActivity.this,list1);
                            listView.setAdapter(adapter);

                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e){
                    e.printStackTrace();
                    showToast("哦噢，服务器出错喽");
                }

            }
        });
        requestForm.execute(ApiConstants.FEE_DETAILS_URL,postParams);
    }

    private void loadFeeDetailsByOrder(){
        Map<String, Object> postParams = new HashMap<String, Object>();
        // The same selfStatus test appears again before execute, so orderId is always sent to the
        // by-order URL and sn to the by-SN URL.
        if(TextUtils.equals(selfStatus,"true")){
            postParams.put("orderId", recordId);
        }else {
            postParams.put("sn", intentSn);
        }

        HttpRequestTask requestForm = new HttpRequestTask(this,loadView);
        requestForm.setLoadingStyle(1);
        loadingView.start();
        requestForm.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> rs, Map<String, String> err) {
                loadingView.stop();
                try {
                    // Same parsing and view updates as loadFeeDetails; only the request parameters
                    // and URL differ.
                    Map<String,Object> map = JsonUtils.parseMap(rs.get("model").toString());
                    if (map != null){

                        emptyView.setVisibility(View.GONE);

                        String list = map.get("list").toString();

                        toPayOid = map.get("to_pay_oid").toString();
                        totalFee = map.get("totalfee").toString();
                        allMoney = map.get("allmoney").toString();
                        sn = map.get("sn").toString();
                        useType = map.get("usetype").toString();

                        snText.setText(sn);

                        String total = totalFee + getString(R.string.yuan);
                        totalFeeText.setText(total);

                        List<PayFeeBean> list1 = (List<PayFeeBean>) JsonUtils.fromJson(list, new TypeToken<List<PayFeeBean>>() { });
                        if (list1 != null && list1.size() != 0){

                            PayFeeListAdapter adapter = new PayFeeListAdapter(PayFeeDetailsActivity.this,list1);
                            listView.setAdapter(adapter);

                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e){
                    e.printStackTrace();
                    showToast("哦噢，服务器出错喽");

                }
            }
        });
        if(TextUtils.equals(selfStatus,"true")){
            requestForm.execute(ApiConstants.FEE_DETAILS_BY_ORDER_URL,postParams);
        }else {
            requestForm.execute(ApiConstants.FEE_DETAILS_BY_SN_URL,postParams);
        }

    }

    /**
     * These lifecycle overrides only call the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showPayWayDialog(){
        View dialogView = View.inflate(this,R.layout.car_easy_rent_payway_dialog,null);
        // The returned dialog is kept so that both cancel and submit can dismiss it.
        final Dialog dialog = DialogUtils.showDialog(this,dialogView,1,0.6f);

        RadioGroup group = (RadioGroup) dialogView.findViewById(R.id.group);

        RadioButton alipayButton = (RadioButton) dialogView.findViewById(R.id.alipayButton);

        RadioButton wechatButton = (RadioButton) dialogView.findViewById(R.id.wechatButton);

        RadioButton upmpButton =(RadioButton) dialogView.findViewById(R.id.upmpButton);

        RadioButton yuePayButton = (RadioButton) dialogView.findViewById(R.id.yuepay);

        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);

        Button submitButton = (Button) dialogView.findViewById(R.id.submit_dialog);
        yuePayButton.setText(getString(R.string.yuepay));

        // The amount is captured when the dialog opens, so a refresh finishing while it is open
        // changes totalFee but not the amount sent.
        final String amount = totalFee;
        Log.d("lyyo","amount: "+amount);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        // Kept in a one-element array because the anonymous listeners below cannot reassign a
        // local; "0" matches alipay as the starting choice.
        final String[] payType = {"0"};
        // Codes: alipay 0, wechat 1, upmp 2, balance 3. An id that matches none leaves the
        // previous code in place.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {



				if (checkedId == alipayButton.getId()) {

					payType[0] = "0";
					System.out.println("支付类型1："+payType[0]);
                } else if (checkedId == wechatButton.getId()) {
					payType[0] = "1";
					System.out.println("支付类型1："+payType[0]);
                } else if (checkedId == upmpButton.getId()){
					payType[0] = "2";
					System.out.println("支付类型1："+payType[0]);
                }else if (checkedId == yuePayButton.getId()){
                    payType[0] = "3";
                    System.out.println("支付类型1："+payType[0]);
                }


            }
        });

        
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before any branch runs, so a rejected balance payment leaves
                // the user back on the fee screen.
                dialog.dismiss();


				// Codes 0 to 2 map to the channel strings "alipay", "wx" and "upacp", which
				// submitPayment sends as payway.
				if (payType[0].equals("0")) {
					System.out.println("支付类型："+payType[0]);
                    payWay = "alipay";
					submitPayment(payWay,sn,useType,toPayOid,amount);
				} else if (payType[0].equals("1")) {
					System.out.println("支付类型："+payType[0]);
                    payWay = "wx";
					submitPayment(payWay,sn,useType,toPayOid,amount);
				} else if (payType[0].equals("2")) {
					System.out.println("支付类型："+payType[0]);
                    payWay = "upacp";
					submitPayment(payWay,sn,useType,toPayOid,amount);
				}else if (payType[0].equals("3")) {
                    System.out.println("支付类型："+payType[0]);
                    // Balance payment first needs a payment password. A stored "0" sends the user
                    // to set one; a missing key reads as "" and goes on to the balance check.
                    SharedPreferences sp = DialogUtils.getSharedPreferences(PayFeeDetailsActivity.this, "user_info_car");
                    if("0".equals(sp.getString("ispaypassword",""))) {
                        showToast(getString(R.string.set_pay_pwd_firdt));
                        startActivity(new Intent(PayFeeDetailsActivity.this,ModifyPayPasswordActivity.class));
                    }else {
                        // Equal amounts are allowed. With totalFee "50.00" and allMoney "50", 50.0
                        // <= 50.0, so the balance screen opens. Until a load has set both there is
                        // nothing to compare, and the user is asked to refresh.
                        if(totalFee == null || allMoney == null){
                            showToast("费用未加载，请刷新后重试");
                        }else if(Double.valueOf(totalFee)<=Double.valueOf(allMoney)){
                            Intent intent = new Intent(PayFeeDetailsActivity.this,NewYuEPayDialogActivity.class);
                            intent.putExtra("sn",sn);
                            intent.putExtra("usetype",useType);
                            intent.putExtra("to_pay_oid",toPayOid);
                            intent.putExtra("amount",amount);
                            intent.putExtra("zijiastatus",selfStatus);
                            intent.putExtra("id",recordId);
                            // The result returns under fixedCode; onActivityResult treats any
                            // non-null data as a completed payment.
                            startActivityForResult(intent,fixedCode);
                        }else {
                            showToast(getString(R.string.yu_e_lack));
                        }
                    }

                }

            }
        });
    
    }

    /**
     * Refresh and reload behave the same, re-running whichever load flag selected; pay only opens
     * the channel dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.refresh_titlebtn:
                if(flag){
                    loadFeeDetailsByOrder();
                }else {
                    loadFeeDetails();
                }
                break;
            case R.id.loadagain:
                if(flag){
                    loadFeeDetailsByOrder();
                }else {
                    loadFeeDetails();
                }
                break;
            case R.id.paybtn:
                showPayWayDialog();
                break;
        }
    }

    /**
     * The totalFee parameter shadows the field and carries the amount captured when the dialog
     * opened.
     */
    private void submitPayment(String payway,String sn,String useType,String to_pay_oid,String totalFee){

        Map<String, Object> postParams = new HashMap<String, Object>();

        postParams.put("payway", payway);
        postParams.put("sn", sn);
        postParams.put("usetype", useType);
        postParams.put("to_pay_oid", to_pay_oid);
        postParams.put("totalfee", totalFee);
        // The literal "payParameter" is sent as a field value; the response is expected to carry a
        // "payParameter" entry holding the charge data.
        postParams.put("payParameter", "payParameter");

        // There is no load view here and loading style 0 is used, unlike the fee loads.
        HttpRequestTask requestForm = new HttpRequestTask(this,null);
        requestForm.setLoadingStyle(0);

        requestForm.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> rs, Map<String, String> err) {

                // A null response, or one without "payParameter", ends silently with no message to
                // the user.
                if (rs != null ){
                    Object data =   rs.get("payParameter");

                    if ( data != null ){

                        Log.d("lyyo","data: "+data);

                        //pay 支付
                        Pingpp.createPayment(PayFeeDetailsActivity.this, data.toString());
                    }

                }

            }
        });

        requestForm.execute(ApiConstants.PAY_URL, postParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 支付页面返回处理
        payButton.setOnClickListener(PayFeeDetailsActivity.this);
        // Channel payments report back under Pingpp.REQUEST_CODE_PAYMENT with pay_result,
        // error_msg and extra_msg extras; a result code other than RESULT_OK is ignored.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
                handlePayResult(result, errorMsg, extraMsg);
            }
		}else if(requestCode == fixedCode){
            if(data != null){
                String zhifu = "com.obvoto.careasy.zhifusuccess.action";
                Intent intent = new Intent(zhifu);
                // Setting the package limits delivery to receivers inside this app; the record id
                // tells them which record was paid.
                intent.setPackage(getPackageName());
                intent.putExtra("id", recordId);
                sendBroadcast(intent);
                PayFeeDetailsActivity.this.finish();
            }else {
                showToast(getString(R.string.cancel_pay));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理支付的结果
     */
    public void handlePayResult(String result, String errorMsg, String extraMsg) {
        // The result strings "success", "fail" and "cancel" each get a message; anything else gets
        // the invalid-payment text.
        String showMsg = "";
        // Passed as the dialog type: 2 for success, 3 for every other outcome.
        int type = 3;
        if ("success".equals(result)) {
            showMsg = getResources().getString(R.string.paysuccess);
            type = 2;
        } else if ("fail".equals(result)) {
            // Failure details are appended line by line; a null errorMsg or extraMsg shows as the
            // text "null".
            showMsg = getResources().getString(R.string.payfail) + "\n" + errorMsg + "\n" + extraMsg;
        } else if ("cancel".equals(result)) {
            showMsg = getResources().getString(R.string.paycancel);
        } else {
            showMsg = getResources().getString(R.string.payinvalid);
        }
        final String resultMessage=showMsg;
        String title = DialogUtils.getString(this, R.string.app_name_tip);
        String ok = DialogUtils.getString(this, R.string.dialog_ok);
        DialogUtils.showConfirmDialog(this, title, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog dialog) {

                dialog.dismiss();
                // Success is found again by comparing the shown text with the success string, so
                // only a successful payment broadcasts and closes the screen when OK is pressed.
                if((getResources().getString(R.string.paysuccess)).equals(resultMessage)){

                    String zhifu = "com.obvoto.careasy.zhifusuccess.action";
                    Intent intent = new Intent(zhifu);
                    intent.setPackage(getPackageName());
                    intent.putExtra("id", recordId);
                    sendBroadcast(intent);
                    PayFeeDetailsActivity.this.finish();
                }
            }
        }, ok, showMsg, type);
    }
}
