/*
 * Shows the details of one bid and lets the user submit it, optionally asking for a new quote.
 * start packs an order id and a finished flag into the intent. onCreate inflates the layout and
 * binds the views, then loadIntentData reads those extras, hides the re-quote row and submit
 * button for finished bids, and calls requestBidDetail. Its callback parses the response and
 * passes it to showBidDetail, which toggles sections and fills three cost lists; each list's
 * adapter gets a listener that opens RebateActivity. showBidDetail also stores applyId, which
 * onClick needs before it sends the submit request; on success that request posts a
 * WeiBaoBidFinishEvent and closes the screen.
 */
package com.obvoto.careasy.weibao.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.maintenance.RebateActivity;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.CommonUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.ToastUtils;
import com.obvoto.careasy.view.NoScrollListView;
import com.obvoto.careasy.view.btn.BigButton;
import com.obvoto.careasy.weibao.adapter.AutoPartAdapter;
import com.obvoto.careasy.weibao.adapter.CostListAdapter;
import com.obvoto.careasy.weibao.adapter.OtherFeeAdapter;
import com.obvoto.careasy.weibao.bean.WeiBaoBidFinishEvent;
import com.obvoto.careasy.weibao.bean.WeiBaoCostBean;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiBaoBidDetailActivity extends BaseActivity {

    @Bind(R.id.tv_auo_part_rate)
    TextView tvAuoPartRate;
    @Bind(R.id.tv_auo_part_fee)
    TextView tvAuoPartFee;
    /**
     * Set only from the detail response's applyOrderDTO; while it is empty, submit shows a toast
     * and sends nothing.
     */
    private String applyId;
    /**
     * Received from start's extras; sent both to load the detail and with the submit request.
     */
    private String applyOrderId;
    @Bind(R.id.lv_weixiu)
    NoScrollListView lvWeixiu;
    @Bind(R.id.ll_weixiu)
    LinearLayout llWeixiu;
    @Bind(R.id.lv_peijian)
    NoScrollListView lvPeijian;
    @Bind(R.id.ll_peijian)
    LinearLayout llPeijian;
    @Bind(R.id.lv_other_fee)
    NoScrollListView lvOtherFee;
    @Bind(R.id.ll_other_fee)
    LinearLayout llOtherFee;
    @Bind(R.id.tv_fee)
    TextView tvFee;
    @Bind(R.id.ll_baojia)
    LinearLayout llBaojia;
    @Bind(R.id.cb)
    CheckBox cb;
    @Bind(R.id.ll_re_baojia)
    LinearLayout llReBaojia;
    @Bind(R.id.submit)
    BigButton submit;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.tv_discount)
    TextView tvDiscount;
    @Bind(R.id.ll_time)
    LinearLayout llTime;
    @Bind(R.id.rl_all_discount)
    RelativeLayout rlAllDiscount;
    @Bind(R.id.ll_auto_part)
    LinearLayout llAutoPart;
    /**
     * Copied from the isFinish extra and read only in loadIntentData, to decide whether the
     * re-quote row and submit button appear.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, and binding must happen before
        // loadIntentData, because loadIntentData changes the visibility of bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_re_weibao_bid_detail);
        ButterKnife.bind(this);
        loadIntentData();
        initActionBar();
    }

    /**
     * Passes the two strings as the 'title' and 'msg' extras; all three rebate listeners below
     * call this with the values their adapter supplies.
     */
    private void openRebateActivity(String title, String message) {
        Intent intent = new Intent(WeiBaoBidDetailActivity.this, RebateActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("msg",message);
        startActivity(intent);
    }

    private void loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras nothing is requested, so the screen keeps its layout defaults and applyId
        // stays null.
        if (bundle != null) {
            applyOrderId = bundle.getString("applyOrderId");
            finished = bundle.getBoolean("isFinish");
            if (finished) {
                llReBaojia.setVisibility(View.GONE);
                submit.setVisibility(View.GONE);
            } else {
                llReBaojia.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
            }
            requestBidDetail();
        }

    }

    /**
     * The response map's 'result' must equal success; its 'model' is then a JSON string parsed
     * into a map for showBidDetail. Otherwise the server's 'message' is toasted. Any exception
     * while reading the response or filling views, including inside showBidDetail, is caught and
     * shown as the system error toast.
     */
    private void requestBidDetail() {
        HttpRequestTask httpRequestTask = new HttpRequestTask(WeiBaoBidDetailActivity.this, null);
        Map<String, String> map = new HashMap<String, String>();
        map.put("applyOrderId", applyOrderId);
        httpRequestTask.setRequestMode(0);
        httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> headers) {
                try {
                    String resultCode = (String) result.get("result");
                    if (resultCode.equals("success")) {
                        Map<String, Object> resultMap = JsonUtils.jsonToMap((String) result.get("model"));
                        showBidDetail(resultMap);
                    } else {
                        showToast(result.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.system_error));
                }
            }
        });
        String url = ApiConstants.BID_DETAIL_URL;
        httpRequestTask.execute(url,map);
    }

    /**
     * The three listeners differ only in their interface; each forwards the adapter's two strings
     * to openRebateActivity as title and message.
     */
    private RepairRebateListener weiXiuRebateListener = new RepairRebateListener() {
        @Override
        public void onShowRebate(String rebate,String autoPartRate) {
            openRebateActivity(rebate,autoPartRate);

        }
    };

    private AutoPartRebateListener peiJianRebateListener = new AutoPartRebateListener() {
        @Override
        public void onShowRebate(String rebate,String autoPartRate) {
            openRebateActivity(rebate,autoPartRate);

        }
    };


    private OtherFeeRebateListener otherFeeRebateListener = new OtherFeeRebateListener() {


        @Override
        public void onShowRebate(String rebate,String autoPartRate) {
            openRebateActivity(rebate,autoPartRate);

        }
    };

    /**
     * Several model fields are JSON strings nested inside the JSON, so each is parsed again with
     * jsonToMap before use; a null map leaves the matching sections in their fallback state.
     */
    private void showBidDetail(Map<String, Object> resultMap) {
        if (resultMap != null) {


            String hideAutoPartRate = (String)resultMap.get("hideAutopartRate");

            String hideRebate = (String) resultMap.get("hideRabate");

            String autopartRate = (String) resultMap.get("autopartRate");

            Map<String, Object> orderMap = JsonUtils.jsonToMap((String) resultMap.get("applyOrderDTO"));

            Map<String, Object> rebateMap = JsonUtils.jsonToMap(hideRebate);

            Map<String, Object> autoPartRateMap = JsonUtils.jsonToMap(autopartRate);

            Map<String, Object> hideAutoPartRateMap = JsonUtils.jsonToMap(hideAutoPartRate);

            // This switch works the opposite way from the part-rate one: 'YES' hides the overall
            // discount row, while any other value, or no map at all, shows it.
            if (rebateMap != null) {
                String switchValue = (String) rebateMap.get("switchValue");
                if (!JsonUtils.isEmpty(switchValue) && TextUtils.equals("YES",switchValue)) {
                    rlAllDiscount.setVisibility(View.GONE);
                } else {
                    rlAllDiscount.setVisibility(View.VISIBLE);
                }

            } else {
                rlAllDiscount.setVisibility(View.VISIBLE);
            }




            // Only an explicit 'YES' shows the part-rate row; a missing map or any other value
            // hides it.
            if (autoPartRateMap != null) {
                String switchValue = (String) autoPartRateMap.get("switchValue");
                if (!JsonUtils.isEmpty(switchValue) && TextUtils.equals("YES",switchValue)) {
                    llAutoPart.setVisibility(View.VISIBLE);
                } else {
                    llAutoPart.setVisibility(View.GONE);
                }
            } else {
                llAutoPart.setVisibility(View.GONE);
            }



            if (orderMap != null) {
                // Stored for onClick; if applyOrderDTO is absent, applyId stays unset and
                // submitting is refused.
                applyId = (String) orderMap.get("applyId");
                String completeDays = (String) orderMap.get("completeDays");
                tvTime.setText(getString(R.string.finishtime, completeDays));


                Map<String, Object> quoteInfoMap = JsonUtils.jsonToMap((String) orderMap.get("applyOfferDTO"));
                if (quoteInfoMap != null) {
                    String categoryList = (String) quoteInfoMap.get("categoryList");

                    String autopartList = (String) quoteInfoMap.get("autopartList");

                    String otherList = (String) quoteInfoMap.get("otherList");

                    String fee = (String) quoteInfoMap.get("cost");

                    String rebate = (String) quoteInfoMap.get("rebate");


                    String autoPartRatePrice = (String)quoteInfoMap.get("autopartRate");



                    // The rate arrives as a fraction string and is scaled through BigDecimal
                    // before display. For example, '0.15' becomes 15.00, then 15.0 as a double,
                    // which is formatted and followed by the percent sign. A null or non-numeric
                    // rate throws here, skips every section below and ends in the callback's
                    // system error toast.
                    BigDecimal hunderd = new BigDecimal(100);
                    BigDecimal autoPartBigDecimal = new BigDecimal(autoPartRatePrice);
                    BigDecimal multiply = autoPartBigDecimal.multiply(hunderd);
                    double autoPartRateMutli = multiply.doubleValue();

                    tvAuoPartRate.setText(CommonUtils.formatDouble(autoPartRateMutli) + getString(R.string.percent_sign));

                    // When the quote has a cost, the rebate fraction is shown as a percentage in
                    // the same way: rebate '0.9' gives 90 with the percent sign. The price and
                    // completion-time rows then appear. Without a cost both rows are hidden and
                    // rebate is never parsed.
                    if (!JsonUtils.isEmpty(fee)) {
                        //报价不为空
                        BigDecimal bigDecimal = new BigDecimal(100);
                        bigDecimal = new BigDecimal(rebate).multiply(bigDecimal);
                        double rebateMultiy = bigDecimal.doubleValue();
                        String rstRebate = CommonUtils.formatDouble(rebateMultiy) + getString(R.string.percent_sign);

                        tvDiscount.setText(rstRebate);

                        tvFee.setText(fee + getString(R.string.yuan));
                        llBaojia.setVisibility(View.VISIBLE);
                        llTime.setVisibility(View.VISIBLE);
                    } else {
                        llBaojia.setVisibility(View.GONE);
                        llTime.setVisibility(View.GONE);
                    }


                    // One TypeToken serves all three lists because each is a JSON array of
                    // WeiBaoCostBean; a null or empty list hides its section.
                    TypeToken<List<WeiBaoCostBean>> typeToken = new TypeToken<List<WeiBaoCostBean>>() {
                    };

                    List<WeiBaoCostBean> categoryBeanList = JsonUtils.fromJson(categoryList, typeToken);
                    List<WeiBaoCostBean> autoPartList = JsonUtils.fromJson(autopartList, typeToken);
                    List<WeiBaoCostBean> otherCostBeanList = JsonUtils.fromJson(otherList, typeToken);

                    if (categoryBeanList != null && categoryBeanList.size() != 0) {
                        CostListAdapter costListAdapter = new CostListAdapter(WeiBaoBidDetailActivity.this, categoryBeanList ,weiXiuRebateListener);
                        lvWeixiu.setAdapter(costListAdapter);
                        llWeixiu.setVisibility(View.VISIBLE);
                    } else {
                        llWeixiu.setVisibility(View.GONE);
                    }


                    if (autoPartList!=null && autoPartList.size()!=0) {
                        // Of the three adapters, only the parts adapter also receives the parsed
                        // hideAutopartRate map.
                        AutoPartAdapter partAdapter = new AutoPartAdapter(WeiBaoBidDetailActivity.this, autoPartList, peiJianRebateListener ,hideAutoPartRateMap);
                        lvPeijian.setAdapter(partAdapter);
                        llPeijian.setVisibility(View.VISIBLE);

                        // The displayed fee is the sum of the part costs times the raw rate
                        // fraction. For example, costs '100' and '50' with rate '0.1' give 150 ×
                        // 0.1 = 15. A non-numeric cost throws and ends in the system error toast.
                        double allPartFee = 0.0;
                        for (int i = 0; i < autoPartList.size(); i++) {
                            WeiBaoCostBean weiBaoCostBean = autoPartList.get(i);
                            allPartFee += Double.valueOf(weiBaoCostBean.getCost());
                        }

                        tvAuoPartFee.setText(CommonUtils.formatDouble(allPartFee*Double.valueOf(autoPartRatePrice))+ getString(R.string.yuan));

                    }else{
                        llPeijian.setVisibility(View.GONE);
                        // With no parts the fee reads 0 with the currency suffix, but whether the
                        // row shows is still decided by the autopartRate switch above.
                        tvAuoPartFee.setText("0" + getString(R.string.yuan));
                    }


                    if (otherCostBeanList != null &&otherCostBeanList.size()!=0) {
                        OtherFeeAdapter otherFeeAdapter = new OtherFeeAdapter(WeiBaoBidDetailActivity.this, otherCostBeanList ,otherFeeRebateListener);
                        lvOtherFee.setAdapter(otherFeeAdapter);
                        llOtherFee.setVisibility(View.VISIBLE);

                    } else {
                        llOtherFee.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Entry point for other screens: applyOrderId selects the bid, and finished hides the re-quote
     * and submit controls.
     */
    public static void start(Context context, String applyOrderId, boolean finished) {
        Intent intent = new Intent(context, WeiBaoBidDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("applyOrderId", applyOrderId);
        bundle.putBoolean("isFinish", finished);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Replaces the action bar with a custom view holding the bid-detail title and a back button
     * that only finishes the activity. DISPLAY_SHOW_CUSTOM is set last, so only that custom view
     * is displayed. All of this is skipped when there is no action bar.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.action_bar_back_title);
            TextView textView = ((TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title));
            textView.setText(getResources().getString(R.string.bid_detail));
            Button button = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }

    }

    /**
     * Reached through the binder's debounced listener. It needs applyId from a loaded detail; the
     * checkbox state is sent as onceAgainQuote 'YES' or 'NO'.
     */
    @OnClick(R.id.submit)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                if (!JsonUtils.isEmpty(applyId)){
                    HttpRequestTask httpRequestTask = new HttpRequestTask(WeiBaoBidDetailActivity.this,null);
                    Map<String,String> map = new HashMap<String, String>();
                    map.put("applyId",applyId);
                    map.put("applyOrderId",applyOrderId);
                    if (cb.isChecked()) {
                        map.put("onceAgainQuote","YES");
                    } else {
                        map.put("onceAgainQuote","NO");
                    }

                    httpRequestTask.setRequestMode(0);
                    httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
                        @Override
                        public void onResult(Map<String, Object> result, Map<String, String> headers) {
                            try {
                                String resultCode = (String) result.get("result");
                                String message = (String) result.get("message");
                                // The server message is toasted whatever the result. Only on
                                // success is the event posted with position 1 and the screen
                                // closed, so after a failure the user stays here.
                                ToastUtils.getInstance().show(WeiBaoBidDetailActivity.this, message);
                                if (resultCode.equals("success")) {
                                    WeiBaoBidFinishEvent weiBaoBidFinishEvent = new WeiBaoBidFinishEvent();
                                    weiBaoBidFinishEvent.setPosition(1);
                                    EventBus.getDefault().post(weiBaoBidFinishEvent);
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.getInstance().show(WeiBaoBidDetailActivity.this, getString(R.string.system_error));

                            }
                        }
                    });
                    String url = ApiConstants.BID_SUBMIT_URL;
                    httpRequestTask.execute(url,map);
                }else{
                    showToast(R.string.pleasechoosefactory);

                }
                break;
        }
    }
}
