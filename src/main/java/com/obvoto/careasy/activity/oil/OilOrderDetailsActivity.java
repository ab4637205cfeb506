/*
 * Shows one fuel order and its progress steps. The order arrives as a serialized OilMessageBean in
 * the launching intent. Its logs are fetched from the apply-log endpoint using the order id, and
 * only when logs arrive are the order fields filled and the item made visible. Each log status
 * reveals one step layout. Step numbers are then adjusted by messages sent to statusHandler, which
 * run after the log loop finishes, so they see every flag the loop set.
 */
package com.obvoto.careasy.activity.oil;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.bean.oil.OilLogBean;
import com.obvoto.careasy.bean.oil.OilMessageBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.CommonUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OilOrderDetailsActivity extends BaseActivity {

    private TextView orderNumberView, moneyView, carNumberView, oilTypeView, fuelTimeView, companyView, fuelTypeView,
            tradeTypeView;
    private LinearLayout oilItemLayout;
    /**
     * Resource string arrays, indexed by the numeric fuel_type and trade_type values of the order.
     */
    private String[] fuelTypeNames, tradeTypeNames;
    private OilMessageBean oilMessage;
    //step
    private TextView checkingTimeView, cashCheckedTimeView, cardNoView, checkedCardTimeView, checkedFailTimeView,
            endTimeView, noCardTimeView, budanTimeView;
    private LinearLayout waitCheckLayout, checkedCardLayout, checkedLayout, checkedFailLayout, finishLayout, noCardLayout,
            budanLayout;
    //oilcharge
    private TextView fuelChargeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_oil_order_details);
        initActionBar();
        bindViews();
        // loadMessage must come before checkAndLoadLogs, because the log request reads the id from
        // oilMessage.
        loadMessage();
        checkAndLoadLogs();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView title = (TextView) actionBar.getCustomView()
                .findViewById(R.id.actionbar_title);
        title.setText(getResources().getString(R.string.oil_details));
        Button btn_back = (Button) actionBar.getCustomView()
                .findViewById(R.id.btn_title_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void bindViews() {
        oilItemLayout = (LinearLayout) findViewById(R.id.oil_item_layout);
        noCardLayout = (LinearLayout) findViewById(R.id.checked_no_card);
        orderNumberView = (TextView) findViewById(R.id.oil_message_all_order_number_entity);
        moneyView = (TextView) findViewById(R.id.add_oil_money_entity);
        carNumberView = (TextView) findViewById(R.id.add_oil_car_number);
        oilTypeView = (TextView) findViewById(R.id.oil_style_oils);
        fuelTimeView = (TextView) findViewById(R.id.forecast_add_oil_time);
        companyView = (TextView) findViewById(R.id.add_oil_company);
        fuelTypeView = (TextView) findViewById(R.id.add_oil_fangshi);
        tradeTypeView = (TextView) findViewById(R.id.add_oil_bargaining_type);
        carPictureView = (ImageView) findViewById(R.id.oil_message_car_picture);
        cardNoView = (TextView) findViewById(R.id.poi_status_card_checked);
        waitCheckLayout = (LinearLayout) findViewById(R.id.waite_check);
        checkedCardLayout = (LinearLayout) findViewById(R.id.checked_card);
        checkedLayout = (LinearLayout) findViewById(R.id.checked);
        checkedFailLayout = (LinearLayout) findViewById(R.id.checked_fail);
        finishLayout = (LinearLayout) findViewById(R.id.finish);
        budanLayout = (LinearLayout) findViewById(R.id.checked_budan);
        checkingTimeView = (TextView) findViewById(R.id.poi_time_checking);
        cashCheckedTimeView = (TextView) findViewById(R.id.poi_time_checked_xianjin);
        checkedCardTimeView = (TextView) findViewById(R.id.poi_time_checked_card);
        checkedFailTimeView = (TextView) findViewById(R.id.poi_time_checked_fail);
        endTimeView = (TextView) findViewById(R.id.poi_time_end);
        noCardTimeView = (TextView) findViewById(R.id.poi_time_ked_no_checked_card);
        budanTimeView = (TextView) findViewById(R.id.poi_time_checked_budan);

        fuelChargeView = (TextView) findViewById(R.id.fuelcharge_view);


        step1View = (TextView) findViewById(R.id.textone);
        step2View = (TextView) findViewById(R.id.texttwo);
        step3View = (TextView) findViewById(R.id.textthree);
        step4View = (TextView) findViewById(R.id.textfour);
        step5View = (TextView) findViewById(R.id.textfive);
        step6View = (TextView) findViewById(R.id.textsix);
        step7View = (TextView) findViewById(R.id.textseven);

    }

    private void loadMessage() {
        // The intent carries a Bundle under "oilMessageBean", which holds the Serializable order
        // under the same key.
        Bundle bundle = getIntent().getBundleExtra("oilMessageBean");
        oilMessage = (OilMessageBean) bundle.getSerializable("oilMessageBean");
    }

    /**
     * 显示oillog中的数据
     *
     * @param dataList
     */
    private void showOilLogs(List<OilLogBean> dataList) {
        // The order fields are written only here, once logs have been received. Without logs the
        // item layout keeps its layout-defined state.
        if (oilMessage != null) {
            orderNumberView.setText(oilMessage.getSn());
            moneyView.setText(CommonUtils.formatMoney(oilMessage.getPrefee()));
            carNumberView.setText(oilMessage.getCar_no());
            oilTypeView.setText(oilMessage.getOil_type());
            String fuelCharge = oilMessage.getFuelCharge();
            // A missing value or the literal string "null" is shown as "--" followed by the unit.
            if (TextUtils.isEmpty(fuelCharge) || "null".equals(fuelCharge)) {
                fuelChargeView.setText("--" +getString(R.string.sheng));
            } else {
                fuelChargeView.setText(oilMessage.getFuelCharge() + getString(R.string.sheng));
            }
            fuelTimeView.setText(oilMessage.getFuel_time());
            companyView.setText(oilMessage.getCompanyname());
            fuelTypeNames = getResources().getStringArray(R.array.oil_fangshi); // 加油方式
            tradeTypeNames = getResources().getStringArray(R.array.bargain_type); // 交易方式
            // fuel_type and trade_type must be numeric indexes within their arrays. For example, a
            // fuel_type of "1" selects the second entry of oil_fangshi.
            fuelTypeView.setText(fuelTypeNames[Integer.parseInt(oilMessage.getFuel_type())]);
            tradeTypeView.setText(tradeTypeNames[Integer.parseInt(oilMessage.getTrade_type())]);
            // An empty or "null" picture URL shows the default car icon. Otherwise Glide loads the
            // URL with the same icon as placeholder and error image, and caches the transformed
            // result on disk.
            if(TextUtils.isEmpty(oilMessage.getCar_pic()) || "null".equals(oilMessage.getCar_pic())){
                carPictureView.setImageResource(R.mipmap.car_easy_driver_caricon);
            }else{
                Glide.with(this).
                        load(oilMessage.getCar_pic())
                        .placeholder(R.mipmap.car_easy_driver_caricon)
                        .error(R.mipmap.car_easy_driver_caricon)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(carPictureView);
            }

            oilItemLayout.setVisibility(View.VISIBLE);
            //依据日志进行显示各个步骤
            for (OilLogBean logBean : dataList) {
                if(logBean.getStatus().equals("0")){
                    step1View.setText("1");
                    waitCheckLayout.setVisibility(View.VISIBLE);
                    checkingTimeView.setText(logBean.getDate_created());
                }else if (logBean.getStatus().equals("4")) {
                    step2View.setText("2");
                    noCardLayout.setVisibility(View.VISIBLE);
                    noCardTimeView.setText(logBean.getDate_created());
                    // This is set before the message is queued. The handler runs only after this
                    // loop returns, so a "4" log anywhere in the list stops the "2" messages from
                    // renumbering.
                    noCardChecked = true;
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("status", "4");
                    message.setData(bundle);
                    statusHandler.sendMessage(message);
                } else if (logBean.getStatus().equals("2") && (oilMessage.getTrade_type().equals("1"))) {
                    step3View.setText("2");
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("status", "2");
                    message.setData(bundle);
                    statusHandler.sendMessage(message);
                    checkedLayout.setVisibility(View.VISIBLE);
                    cashCheckedTimeView.setText(logBean.getDate_created());
                } else if (logBean.getStatus().equals("6")) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("status", "2");
                    message.setData(bundle);
                    statusHandler.sendMessage(message);
                    checkedCardLayout.setVisibility(View.VISIBLE);
                    cardNoView.setText(oilMessage.getOil_card_no());
                    checkedCardTimeView.setText(logBean.getDate_created());
                } else if (logBean.getStatus().equals("3") && oilMessage.getStatus().equals("2")) {
                    step5View.setText("2");
                    checkedFailLayout.setVisibility(View.VISIBLE);
                    checkedFailTimeView.setText(logBean.getDate_created());
                } else if (logBean.getStatus().equals("5")) {
                    // The "3/4" label stays only when no 2, 4 or 6 log sent a message. Otherwise
                    // the handler replaces it.
                    step6View.setText("3/4");
                    finishLayout.setVisibility(View.VISIBLE);
                    endTimeView.setText(logBean.getDate_created());
                }else if(logBean.getStatus().equals("7")){
                    step7View.setText("1");
                    budanLayout.setVisibility(View.VISIBLE);
                    budanTimeView.setText(logBean.getDate_created());
                }
            }
        }
    }

    private TextView step1View, step2View, step3View, step4View, step5View, step6View,step7View;

    private ImageView carPictureView;
    //是否检测有进行input卡操作
    private boolean noCardChecked = false;

    // 依据日志状态调整步骤编号
    private Handler statusHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages are handled on the main looper after showOilLogs returns. Take logs [0, 6,
            // 4]: the loop queues "2" and then "4". By then noCardChecked is true, so "2" changes
            // nothing, and "4" sets steps 4 and 6 to "3" and "4".
            super.handleMessage(msg);
            Bundle data = msg.getData();
            if(data != null){
                String status = data.getString("status");
                if(status != null){
                    if(status.equals("4")){
                        step4View.setText("3");
                        step6View.setText("4");
                    }else {
                        // Without a status-4 log, a "2" message sets steps 4 and 6 to "2" and "3".
                        // For example, logs [0, 2, 5] turn step 6 from "3/4" into "3".
                        if(!noCardChecked){
                            step4View.setText("2");
                            step6View.setText("3");
                        }
                    }
                }
            }
        }
    };



    /**
     * 获取加油订单日志
     */
    private void checkAndLoadLogs() {
        // Without a network connection no request is made, so the order details are never filled
        // in.
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestLogs();
        }
    }

    private void requestLogs() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("apply_id", oilMessage.getId());
        HttpRequestTask task = new HttpRequestTask(OilOrderDetailsActivity.this, null);
        task.setMode(0);
        Log.e("gac", "Request Message");
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> messageResult, Map<String, String> headers) {
                // The response can arrive after the activity has started finishing. In that case
                // the views are left alone.
                if (OilOrderDetailsActivity.this.isFinishing()) {
                    return;
                }
                String status = (String) messageResult.get("result");
                if (status.equals("success")) {
                    String model = messageResult.get("model").toString();
                    Map map = JsonUtils.parseMap(model);
                    // The model JSON holds the log array under applyLogDTOs, which Gson reads into
                    // OilLogBean objects.
                    String list = map.get("applyLogDTOs").toString();
                    List<OilLogBean> dataList = JsonUtils.parseList(list, new TypeToken<List<OilLogBean>>() {
                    });
                    // An empty or unparsable list leaves the details unshown, with no message to
                    // the user.
                    if (dataList != null && dataList.size() != 0) {
                        showOilLogs(dataList);
                    }
                } else {
                    OilOrderDetailsActivity.this.showToast(messageResult.get("message").toString());
                }
            }
        });
        String url = ApiConstants.baseUrl + ApiConstants.applyLogUrl;
        task.execute(url, params);
    }
}
