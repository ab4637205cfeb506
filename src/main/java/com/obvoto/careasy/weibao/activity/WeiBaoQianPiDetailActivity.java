/*
 * Shows one maintenance application for approval, and lets the user approve, reject, cancel it or
 * open the order for changes. onCreate binds views, reads the intent flags, builds the action bar
 * and starts two independent requests. The request by applyId fills the applicant, car, note, log
 * and attachment sections and the approver list. The request by applyOrderId fills the quote, cost
 * lists and rebate switches and chooses the bottom bar. Phone numbers and the approver list kept
 * by these fills are read later by the click handler and the verify dialog; a successful cancel or
 * audit posts an EventBus event and closes the screen.
 */
package com.obvoto.careasy.weibao.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.obvoto.careasy.utils.AttachmentHelper;
import com.obvoto.careasy.utils.CommonUtils;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.DensityUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.DrawableUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.LogHelper;
import com.obvoto.careasy.utils.SignPadHelper;
import com.obvoto.careasy.utils.TextFormatUtils;
import com.obvoto.careasy.utils.ToastUtils;
import com.obvoto.careasy.view.AlawaysMarqueeTextView;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.NoScrollListView;
import com.obvoto.careasy.view.btn.MiddleButton;
import com.obvoto.careasy.weibao.adapter.AutoPartAdapter;
import com.obvoto.careasy.weibao.adapter.CostListAdapter;
import com.obvoto.careasy.weibao.adapter.ImageGridAdapter;
import com.obvoto.careasy.weibao.adapter.OtherFeeAdapter;
import com.obvoto.careasy.weibao.bean.ImageDetailBean;
import com.obvoto.careasy.weibao.bean.WeiBaoCostBean;
import com.obvoto.careasy.weibao.bean.WeiBaoFuJianBean;
import com.obvoto.careasy.weibao.bean.WeiBaoModifyEvent;
import com.obvoto.careasy.weibao.bean.WeiBaoSealBean;
import com.obvoto.careasy.weibao.bean.WeiBaoShenHeEvent;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All bound view fields are package-visible so that the binder can assign them; showToast, used
 * unqualified below, comes from the base class.
 */
public class WeiBaoQianPiDetailActivity extends BaseActivity {

    /**
     * This is the approve button; its click opens the verify dialog with result true.
     */
    @Bind(R.id.pifu)
    MiddleButton pifu;
    @Bind(R.id.bottom_bar)
    LinearLayout bottomBar;
    @Bind(R.id.tv_sn)
    TextView tvSn;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.tv_applyer)
    TextView tvApplyer;
    @Bind(R.id.tv_applyer_phone)
    TextView tvApplyerPhone;
    @Bind(R.id.tv_carno)
    TextView tvCarno;
    @Bind(R.id.tv_brand)
    TextView tvBrand;
    @Bind(R.id.tv_company)
    TextView tvCompany;
    @Bind(R.id.listview_weixiu)
    NoScrollListView listviewWeixiu;
    @Bind(R.id.ll_weixiu)
    LinearLayout llWeixiu;
    @Bind(R.id.listview_peijian)
    NoScrollListView listviewPeijian;
    @Bind(R.id.ll_peijian)
    LinearLayout llPeijian;
    @Bind(R.id.listview_other_fee)
    NoScrollListView listviewOtherFee;
    @Bind(R.id.ll_other_fee)
    LinearLayout llOtherFee;
    /**
     * This wrapper is made visible only at the end of the order detail fill.
     */
    @Bind(R.id.ll_all)
    LinearLayout llAll;
    /**
     * This is the reject button; it opens the verify dialog with result false, and is given
     * situation 4 whenever the bottom bar is shown.
     */
    @Bind(R.id.jujue)
    MiddleButton jujue;
    @Bind(R.id.tv_all_discount)
    TextView tvAllDiscount;
    @Bind(R.id.tv_all_fee)
    TextView tvAllFee;
    @Bind(R.id.rl_fee)
    RelativeLayout rlFee;
    @Bind(R.id.modify)
    MiddleButton modify;
    @Bind(R.id.ll_modify)
    LinearLayout llModify;
    /**
     * This scroll view holds the whole detail; initIntentData places its bottom above whichever
     * button bar applies.
     */
    @Bind(R.id.centent)
    ScrollView centent;
    @Bind(R.id.tv_apply_organ_name)
    TextView tvApplyOrganName;
    @Bind(R.id.tv_sender)
    TextView tvSender;
    @Bind(R.id.tv_sender_phone)
    TextView tvSenderPhone;
    @Bind(R.id.tv_weixiu)
    AlawaysMarqueeTextView tvWeixiu;
    @Bind(R.id.tv_baoyang)
    AlawaysMarqueeTextView tvBaoyang;
    @Bind(R.id.tv_beizhu)
    TextView tvBeizhu;
    @Bind(R.id.tv_fujian)
    TextView tvFujian;
    @Bind(R.id.tv_wu)
    TextView tvWu;
    @Bind(R.id.picgridView)
    NoScrollGridView picgridView;
    @Bind(R.id.ll_pic)
    LinearLayout llPic;
    @Bind(R.id.tv_baojia_person)
    TextView tvBaojiaPerson;
    @Bind(R.id.tv_baojia_person_phone)
    TextView tvBaojiaPersonPhone;
    @Bind(R.id.tv_apply_dept_name)
    TextView tvApplyDeptName;
    @Bind(R.id.cancel)
    MiddleButton cancel;
    @Bind(R.id.ll_cancel)
    LinearLayout llCancel;
    @Bind(R.id.tv_auo_part_rate)
    TextView tvAuoPartRate;
    @Bind(R.id.tv_auo_part_fee)
    TextView tvAuoPartFee;
    @Bind(R.id.ll_auto_part)
    LinearLayout llAutoPart;
    @Bind(R.id.ll_company)
    LinearLayout llCompany;
    @Bind(R.id.ll_baojia_person)
    LinearLayout llBaojiaPerson;

    @Bind(R.id.tv_last_baoyang_time)
    TextView tvLastBaoyangTime;
    @Bind(R.id.tv_last_baoyang_mile)
    TextView tvLastBaoyangMile;
    @Bind(R.id.tv_baojia_type)
    TextView tvBaojiaType;

    /** 申请表ID */
    private String applyId;
    /** 申请订单id */
    private String applyOrderId;
    /** 任务id */
    private String taskId;

    /**
     * These phone numbers are kept from the two responses so that onClick can dial them. Each
     * stays null until its own response has arrived.
     */
    private String applyUserPhone;
    private String sendUserPhone;
    private String baojiaUserPhone;
    /**
     * This is the right-hand action bar text that opens the history screen; it is visible only
     * when the intent asked for history.
     */
    private TextView historyView;

    /**
     * These intent flags decide which bottom bar shows and where the scroll view ends.
     * canModifyOrder takes precedence over the other three.
     */
    private boolean showBottomButton;
    private boolean showHistory;
    private boolean canModifyOrder;
    private boolean canCancel;

    /**
     * Both lists are filled by the application request. approverList is handed to the sign pad in
     * the verify dialog, so opening the dialog before that response passes an empty list.
     */
    private List<WeiBaoSealBean> auditorList = new ArrayList<>();
    private List<WeiBaoSealBean> approverList = new ArrayList<>();

    /**
     * Both helpers are initialised with this activity in onCreate, before any response can call
     * showAttachments or showLogs.
     */
    private AttachmentHelper attachmentHelper = new AttachmentHelper();
    private LogHelper logListHelper = new LogHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps matters: binding must come first because initIntentData changes
        // the scroll view's layout params, and initIntentData must run before initActionBar
        // because the history link reads showHistory.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_re_weibao_qianpi_detail);
        ButterKnife.bind(this);
        attachmentHelper.init(this);
        logListHelper.init(this);

        initIntentData();
        initActionBar();

        loadDetails();
    }

    /**
     * Each of the three cost adapters gets its own listener, but all three open the same rebate
     * screen through openRebate.
     */
    private RepairRebateListener rebateListener = new RepairRebateListener() {
        @Override
        public void onShowRebate(String isHideVal, String isHideRate) {
            openRebate(isHideVal, isHideRate);
        }
    };

    private AutoPartRebateListener autopartListener = new AutoPartRebateListener() {
        @Override
        public void onShowRebate(String isHideVal, String isHideRate) {
            openRebate(isHideVal, isHideRate);
        }
    };

    private OtherFeeRebateListener otherFeeListener = new OtherFeeRebateListener() {
        @Override
        public void onShowRebate(String isHideVal, String isHideRate) {
            openRebate(isHideVal, isHideRate);
        }
    };

    /**
     * Passes isHideVal under the title extra and isHideRate under the msg extra; RebateActivity
     * reads them by those keys.
     */
    private void openRebate(String isHideVal, String isHideRate) {
        Intent intent = new Intent(this, RebateActivity.class);
        intent.putExtra("title", isHideVal);
        intent.putExtra("msg", isHideRate);
        startActivity(intent);
    }

    /**
     * Every extra key here must match the key read in initIntentData. The four booleans control
     * the bottom bar, the history link, modify mode and the cancel bar.
     */
    public static void start(Context context, String applyId, String applyOrderId, String taskId,
                             boolean mIsShowBottomButton,
                             boolean mIsShowHistory,
                             boolean mIsQianPiCanModifyOrder,
                             boolean mCanCancel) {
        Intent starter = new Intent(context, WeiBaoQianPiDetailActivity.class);
        starter.putExtra("applyId", applyId);
        starter.putExtra("applyOrderId", applyOrderId);
        starter.putExtra("taskId", taskId);
        starter.putExtra("mIsShowBottomButton", mIsShowBottomButton);
        starter.putExtra("mIsShowHistory", mIsShowHistory);
        starter.putExtra("mIsQianPiCanModifyOrder", mIsQianPiCanModifyOrder);
        starter.putExtra("mCanCancel", mCanCancel);
        context.startActivity(starter);
    }

    /**
     * Replaces the action bar with a custom layout holding a back button, a title and the history
     * link. Setting only DISPLAY_SHOW_CUSTOM turns off the default title and home display.
     */
    private void initActionBar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setCustomView(R.layout.action_bar_back_new_order_title);
        TextView title = (TextView) mActionBar.getCustomView().findViewById(R.id.actionbar_title);
        title.setText(getResources().getString(R.string.orderdetails));

        Button leftBtn = (Button) mActionBar.getCustomView().findViewById(R.id.btn_title_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiBaoQianPiDetailActivity.this.finish();
            }
        });

        historyView = (TextView) mActionBar.getCustomView().findViewById(R.id.acitionbar_right_title);
        if (showHistory) {
            historyView.setVisibility(View.VISIBLE);
        } else {
            historyView.setVisibility(View.GONE);
        }

        historyView.setText(getResources().getString(R.string.history));
        // The history screen is opened with the same applyId as this detail.
        historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiBaoHistoryActivity.start(WeiBaoQianPiDetailActivity.this, applyId);
            }
        });
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Reads the seven extras, then chooses which bar the scroll view sits above. Missing boolean
     * extras default to false, except mIsShowBottomButton, which defaults to true.
     */
    private void initIntentData() {
        Intent intent = getIntent();
        if (null != intent) {
            applyId = intent.getStringExtra("applyId");
            applyOrderId = intent.getStringExtra("applyOrderId");
            taskId = intent.getStringExtra("taskId");
            showBottomButton = intent.getBooleanExtra("mIsShowBottomButton", true);
            showHistory = intent.getBooleanExtra("mIsShowHistory", false);
            canModifyOrder = intent.getBooleanExtra("mIsQianPiCanModifyOrder", false);
            canCancel = intent.getBooleanExtra("mCanCancel", false);

            // The bars are tried in order: modify bar first, then bottom bar, then cancel bar. For
            // example, with canModifyOrder false, showBottomButton true and canCancel true, the
            // content sits above bottom_bar. When all three flags are false the params are never
            // applied and the XML layout is left as it is.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (canModifyOrder) {
                params.addRule(RelativeLayout.ABOVE, R.id.ll_modify);
                centent.setLayoutParams(params);
            } else {
                if (showBottomButton) {
                    params.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
                    centent.setLayoutParams(params);
                } else {
                    if (canCancel) {
                        params.addRule(RelativeLayout.ABOVE, R.id.ll_cancel);
                        centent.setLayoutParams(params);
                    }
                }
            }
        }
    }

    /**
     * Starts two requests without waiting on either, so their callbacks may run in either order.
     * They write to separate views, and only the second one reveals llAll.
     */
    private void loadDetails() {
        HttpRequestTask httpRequestTask = new HttpRequestTask(this, null);

        final Map<String, String> map = new HashMap<>();
        map.put("applyId", applyId);


        httpRequestTask.setRequestType(2);
        httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> headerMap) {
                try {
                    // A non-success result shows the server's message. Any exception while reading
                    // the result, including a missing key, shows the generic system error instead.
                    if (!resultMap.get("result").equals("success")) {
                        showToast(resultMap.get("message").toString());
                    } else {
                        String model = (String) resultMap.get("model");
                        Map<String, Object> resultModelMap = JsonUtils.jsonToMap(model);
                        // Nested parts of the model arrive as JSON strings, so each one is parsed
                        // separately with its own type token.
                        String auditorListJson= (String) resultModelMap.get("auditorList");
                        List<WeiBaoSealBean> auditorList= JsonUtils.fromJson(auditorListJson,
                                new TypeToken<List<WeiBaoSealBean>>(){});
                        // Appends to the lists rather than replacing them, so every successful
                        // response adds to what is already held.
                        WeiBaoQianPiDetailActivity.this.auditorList.addAll(auditorList);

                        String approverListJson= (String) resultModelMap.get("approverList");
                        List<WeiBaoSealBean> approverList= JsonUtils.fromJson(approverListJson,
                                new TypeToken<List<WeiBaoSealBean>>(){});
                        WeiBaoQianPiDetailActivity.this.approverList.addAll(approverList);

                        // The log list is passed on still as a JSON string, and LogHelper shows
                        // it.
                        String logDTOList = (String) resultModelMap.get("logDTOList");
                        logListHelper.showLogs(logDTOList);

                        String applyBaseDTOJson = (String) resultModelMap.get("applyBaseDTO");
                        Map<String, Object> applyBaseDTO = JsonUtils.jsonToMap(applyBaseDTOJson);
                        fillApplyInfo(applyBaseDTO);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.system_error));
                }
            }
        });
        httpRequestTask.execute(ApiConstants.WEIBAO_APPLY_DETAIL, map);

        //获取公司、人员信息
        HttpRequestTask httpRequestTask2 = new HttpRequestTask(this, null);

        final Map<String, String> map2 = new HashMap<>();
        // This second request is keyed by the order id, not the application id, and its model goes
        // to fillDetail.
        map2.put("applyOrderId", applyOrderId);


        httpRequestTask2.setRequestType(0);
        httpRequestTask2.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> headerMap) {
                try {
                    if (!resultMap.get("result").equals("success")) {
                        showToast(resultMap.get("message").toString());
                    } else {
                        String model = (String) resultMap.get("model");
                        Map<String, Object> applyOrderDTOJson = JsonUtils.jsonToMap(model);
                        fillDetail(applyOrderDTOJson);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.system_error));
                }
            }
        });
        httpRequestTask2.execute(ApiConstants.WEIBAO_APPLY_ORDER_DETAIL, map2);
    }

    /**
     * Works on the order detail model, which holds three switch objects and the order itself, each
     * as a JSON string. It sets discount and auto-part visibility from the switches, fills the
     * quote and cost sections from the order, chooses the bottom bar, and reveals llAll last. A
     * null model changes nothing, so llAll stays hidden.
     */
    private void fillDetail(Map<String, Object> modelMap) {
        if (modelMap != null) {
            String hdeAutoPartRate = (String) modelMap.get("hideAutopartRate");
            String hdeRabate = (String) modelMap.get("hideRabate");
            String autoPartRate = (String) modelMap.get("autopartRate");

            String applyOrderDTOJson = (String) modelMap.get("applyOrderDTO");
            Map<String, Object> applyOrderDTOMap = JsonUtils.jsonToMap(applyOrderDTOJson);

            Map<String, Object> hdeRebateMap = JsonUtils.jsonToMap(hdeRabate);
            Map<String, Object> autoPartRateMap = JsonUtils.jsonToMap(autoPartRate);
            Map<String, Object> hdeAutoPartRateMap = JsonUtils.jsonToMap(hdeAutoPartRate);

            // Only an exact YES in the hideRabate switchValue hides the overall discount. Any
            // other value, an empty value or a missing switch shows it.
            if(hdeRebateMap != null){
                String switchValue = (String) hdeRebateMap.get("switchValue");
                if(!JsonUtils.isEmpty(switchValue)) {
                    if(TextUtils.equals("YES", switchValue)){//yes 隐藏优惠  no 显示优惠
                        tvAllDiscount.setVisibility(View.GONE);
                    }else{
                        tvAllDiscount.setVisibility(View.VISIBLE);
                    }
                }else{
                    tvAllDiscount.setVisibility(View.VISIBLE);
                }
            }else{
                tvAllDiscount.setVisibility(View.VISIBLE);
            }

            // When there is an order id, the auto-part row follows the autopartRate switch and
            // only YES shows it. Without an order id, the company, quote person and auto-part rows
            // are all hidden.
            if(!JsonUtils.isEmpty(applyOrderId)){
                if(autoPartRateMap != null){
                    String switchValue = (String) autoPartRateMap.get("switchValue");
                    if(!JsonUtils.isEmpty(switchValue)) {
                        if(TextUtils.equals("YES", switchValue)){
                            llAutoPart.setVisibility(View.VISIBLE);
                        }else{
                            llAutoPart.setVisibility(View.GONE);
                        }
                    }else{
                        llAutoPart.setVisibility(View.GONE);
                    }
                }else{
                    llAutoPart.setVisibility(View.GONE);
                }
            }else{
                llCompany.setVisibility(View.GONE);
                llBaojiaPerson.setVisibility(View.GONE);
                llAutoPart.setVisibility(View.GONE);
            }

            if (applyOrderDTOMap != null) {
                String repairOrganName = (String) applyOrderDTOMap.get("repairOrganName");
                tvCompany.setText(TextFormatUtils.formatText(repairOrganName));

                // When the order has no offer, the rate and auto-part fee both show 0, and the
                // cost list sections keep their layout visibility.
                String applyOfferJson = (String) applyOrderDTOMap.get("applyOfferDTO");
                Map<String, Object> applyOfferMap = JsonUtils.jsonToMap(applyOfferJson);
                if (applyOfferMap != null) {
                    String categoryListJson = (String) applyOfferMap.get("categoryList");
                    String autopartListJson = (String) applyOfferMap.get("autopartList");
                    String otherListJson = (String) applyOfferMap.get("otherList");
                    String cost = (String) applyOfferMap.get("cost");
                    String rebate = (String) applyOfferMap.get("rebate");
                    String autoPartRateStr = (String) applyOfferMap.get("autopartRate");

                    // Turns the stored fraction into a percentage with BigDecimal before
                    // formatting: for example, 0.05 becomes 5.00, which then goes through
                    // CommonUtils.formatDouble.
                    BigDecimal autoPartPercent = new BigDecimal(autoPartRateStr).multiply(new BigDecimal(100));
                    tvAuoPartRate.setText(CommonUtils.formatDouble(autoPartPercent.doubleValue()) + getString(R.string.percent_sign));

                    // The total and the discount are shown only when a cost is present. The
                    // discount is scaled the same way: for example, rebate 0.9 becomes 90.00
                    // before formatting.
                    if(!JsonUtils.isEmpty(cost)){
                        rlFee.setVisibility(View.VISIBLE);
                        tvAllFee.setText(TextFormatUtils.formatText(cost) + getString(R.string.yuan));
                        String percent = CommonUtils.formatDouble(new BigDecimal(rebate).multiply(new BigDecimal(100)).doubleValue())
                            + getString(R.string.percent_sign);
                        tvAllDiscount.setText(getString(R.string.weibao_all_discount) + percent);
                    }else{
                        rlFee.setVisibility(View.GONE);
                    }

                    // One type token serves all three lists, because all three hold WeiBaoCostBean
                    // items.
                    TypeToken<List<WeiBaoCostBean>> typeToken = new TypeToken<List<WeiBaoCostBean>>() {
                    };

                    List<WeiBaoCostBean> categoryList = JsonUtils.fromJson(categoryListJson, typeToken);
                    List<WeiBaoCostBean> autopartList = JsonUtils.fromJson(autopartListJson, typeToken);
                    List<WeiBaoCostBean> otherList = JsonUtils.fromJson(otherListJson, typeToken);

                    // Each list section is hidden when its list is null or empty. Otherwise it
                    // gets an adapter that reports rebate taps back to this activity.
                    if (categoryList == null || categoryList.size() == 0) {
                        llWeixiu.setVisibility(View.GONE);
                    } else {
                        CostListAdapter adapter = new CostListAdapter(this, categoryList, rebateListener);
                        listviewWeixiu.setAdapter(adapter);
                        llWeixiu.setVisibility(View.VISIBLE);
                    }

                    if (autopartList == null || autopartList.size() == 0) {
                        llPeijian.setVisibility(View.GONE);
                        tvAuoPartFee.setText("0" + getString(R.string.yuan));
                    } else {
                        // The auto-part adapter also receives the hideAutopartRate switch map,
                        // which may be null.
                        AutoPartAdapter adapter = new AutoPartAdapter(this, autopartList, autopartListener, hdeAutoPartRateMap);
                        listviewPeijian.setAdapter(adapter);
                        llPeijian.setVisibility(View.VISIBLE);

                        // Sums the item costs and multiplies the sum by the rate: for example,
                        // costs 100 and 50.5 with rate 0.1 give 15.05 before formatting.
                        double sum = 0;
                        for(int i = 0; i < autopartList.size(); i++){
                            WeiBaoCostBean bean = autopartList.get(i);
                            sum += Double.valueOf(bean.getCost());
                        }
                        tvAuoPartFee.setText(CommonUtils.formatDouble(Double.valueOf(autoPartRateStr) * sum)+ getString(R.string.yuan));
                    }

                    if (otherList == null || otherList.size() == 0) {
                        llOtherFee.setVisibility(View.GONE);

                    } else {
                        OtherFeeAdapter adapter = new OtherFeeAdapter(this, otherList, otherFeeListener);
                        listviewOtherFee.setAdapter(adapter);
                        llOtherFee.setVisibility(View.VISIBLE);
                    }

                } else {
                    tvAuoPartRate.setText("0" + getString(R.string.percent_sign));
                    tvAuoPartFee.setText("0" + getString(R.string.yuan));
                }

                // The quote person is the user of the order's organisation; the phone row is shown
                // only when a number is present, and the number is kept for dialing.
                String organBaseDTOJson = (String) applyOrderDTOMap.get("organBaseDTO");
                Map<String, Object> organBaseDTOMap = JsonUtils.jsonToMap(organBaseDTOJson);
                if (organBaseDTOMap != null) {
                    String userBaseDTOJson = (String) organBaseDTOMap.get("userBaseDTO");
                    Map<String, Object> userBaseDTOMap = JsonUtils.jsonToMap(userBaseDTOJson);
                    if (userBaseDTOMap != null) {
                        String realName = (String) userBaseDTOMap.get("realName");
                        tvBaojiaPerson.setText(TextFormatUtils.formatText(realName));

                        baojiaUserPhone = (String) userBaseDTOMap.get("phone");
                        if (!JsonUtils.isEmpty(baojiaUserPhone)) {
                            tvBaojiaPersonPhone.setVisibility(View.VISIBLE);
                            tvBaojiaPersonPhone.setText(getString(R.string.leftbracket) + baojiaUserPhone +
                                    getString(R.string.rightbracket));
                        } else
                            tvBaojiaPersonPhone.setVisibility(View.GONE);
                    }
                }

            }

            // In modify mode only the modify bar shows, and the cancel bar is left as laid out.
            // Otherwise the bottom bar follows showBottomButton and the cancel bar follows
            // canCancel, each on its own.
            if (canModifyOrder) {
                llModify.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
            } else {
                llModify.setVisibility(View.GONE);
                if (showBottomButton) {
                    bottomBar.setVisibility(View.VISIBLE);
                    jujue.setSituation(4);
                } else {
                    bottomBar.setVisibility(View.GONE);
                }

                if (canCancel) {
                    llCancel.setVisibility(View.VISIBLE);
                } else {
                    llCancel.setVisibility(View.GONE);
                }
            }

            // The whole detail becomes visible only here, after the order response, whatever the
            // state of the application request.
            llAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the application part from its base DTO: header, applicant, sender, quote flag,
     * contents, notes, car and attachments. Nested car data and file lists arrive as JSON strings
     * and are parsed here. A null map leaves every view unchanged.
     */
    private void fillApplyInfo(Map<String, Object> applyBaseDTO) {
        if (applyBaseDTO != null) {
            String applySn = (String) applyBaseDTO.get("applySn");
            tvSn.setText(TextFormatUtils.formatText(applySn));
            String dateCreated = (String) applyBaseDTO.get("dateCreated");
            // The creation date is parsed and then formatted again as yyyy-MM-dd.
            tvTime.setText(TextFormatUtils.formatText(DateUtils.formatDate("yyyy-MM-dd", DateUtils.parseDate(dateCreated))));
            String applyRealName = (String) applyBaseDTO.get("applyRealName");
            tvApplyer.setText(TextFormatUtils.formatText(applyRealName));

            String applyOrganName = (String) applyBaseDTO.get("applyDeptName");
            tvApplyDeptName.setText(TextFormatUtils.formatText(applyOrganName));

            // The number is kept in a field so that tapping the view can dial it; the view is
            // hidden when the number is empty.
            applyUserPhone = (String) applyBaseDTO.get("applyUserPhone");
            if (!JsonUtils.isEmpty(applyUserPhone)) {
                tvApplyerPhone.setVisibility(View.VISIBLE);
                tvApplyerPhone.setText(getString(R.string.leftbracket) + applyUserPhone +
                        getString(R.string.rightbracket));
            } else
                tvApplyerPhone.setVisibility(View.GONE);

            String fromOrganName = (String) applyBaseDTO.get("fromOrganName");
            tvApplyOrganName.setText(TextFormatUtils.formatText(fromOrganName));

            String sendRealName = (String) applyBaseDTO.get("sendRealName");
            tvSender.setText(TextFormatUtils.formatText(sendRealName));

            sendUserPhone = (String) applyBaseDTO.get("sendUserPhone");
            if (!JsonUtils.isEmpty(sendUserPhone)) {
                tvSenderPhone.setVisibility(View.VISIBLE);
                tvSenderPhone.setText(getString(R.string.leftbracket) + sendUserPhone +
                        getString(R.string.rightbracket));
            } else
                tvSenderPhone.setVisibility(View.GONE);

            String isQuote = (String) applyBaseDTO.get("isQuote");//是否报价
            // Only an exact YES counts as quoted. An empty, missing or any other value shows the
            // no text.
            if(!JsonUtils.isEmpty(isQuote) && TextUtils.equals(isQuote, "YES")){
                tvBaojiaType.setText(getString(R.string.shi));
            }else{
                tvBaojiaType.setText(getString(R.string.fou));
            }

            String repairContent = (String) applyBaseDTO.get("repairContent");
            tvWeixiu.setText(TextFormatUtils.formatText(repairContent));
            String maintainContent = (String) applyBaseDTO.get("maintainContent");
            tvBaoyang.setText(TextFormatUtils.formatText(maintainContent));

            // The repair note takes precedence; the maintenance note is used only when the repair
            // note is empty.
            String repairNote = (String) applyBaseDTO.get("repairNote");
            if (!JsonUtils.isEmpty(repairNote)) {
                tvBeizhu.setText(TextFormatUtils.formatText(repairNote));
            } else {
                String maintainNote = (String) applyBaseDTO.get("maintainNote");
                tvBeizhu.setText(TextFormatUtils.formatText(maintainNote));
            }

            String applyCarDTOJson = (String) applyBaseDTO.get("applyCarDTO");
            Map<String, Object> applyCarDTO = JsonUtils.jsonToMap(applyCarDTOJson);
            if (applyCarDTO != null) {
                String carNo = (String) applyCarDTO.get("carNo");
                tvCarno.setText(TextFormatUtils.formatText(carNo));

                String brand = (String) applyCarDTO.get("brand");
                String model = (String) applyCarDTO.get("model");

                // The two parts are joined without a separator, and a missing part adds nothing.
                String carInfo = TextFormatUtils.format(brand) + TextFormatUtils.format(model);
                tvBrand.setText(TextFormatUtils.formatText(carInfo));

                String lastRepairTime = (String) applyCarDTO.get("lastRepairTime");
                // Only a non-empty time is parsed, so an empty value goes straight to formatText.
                if (!JsonUtils.isEmpty(lastRepairTime)) {
                    tvLastBaoyangTime.setText(TextFormatUtils.formatText(DateUtils.formatDate("yyyy-MM-dd", DateUtils.parseDate(lastRepairTime))));
                } else {
                    tvLastBaoyangTime.setText(TextFormatUtils.formatText(lastRepairTime));
                }

                String lastRepairMile = (String) applyCarDTO.get("lastRepairMile");
                // The kilometre unit is appended even when the mileage is missing.
                tvLastBaoyangMile.setText(TextFormatUtils.formatText(lastRepairMile) + getString(R.string.km));
            }

            String applyFileListJson = (String) applyBaseDTO.get("applyFileList");
            List<WeiBaoFuJianBean> fuJianList = JsonUtils.fromJson(applyFileListJson,
                    new TypeToken<List<WeiBaoFuJianBean>>() {
                    });
            // The attachment heading is set to the image selector text whether or not any files
            // exist.
            tvFujian.setText(getString(R.string.zkml_image_selector_image));
            // With no files, the none text replaces the picture grid. Otherwise each file's URL is
            // copied into a new image bean for the grid adapter.
            if (fuJianList == null || fuJianList.size() == 0) {
                tvWu.setVisibility(View.VISIBLE);
                llPic.setVisibility(View.GONE);

            } else {
                tvWu.setVisibility(View.GONE);
                llPic.setVisibility(View.VISIBLE);

                List<ImageDetailBean> imageList = new ArrayList<>();
                for (int i = 0; i < fuJianList.size(); i++) {
                    ImageDetailBean bean = new ImageDetailBean();
                    bean.setImgUrl(fuJianList.get(i).getUrl());
                    imageList.add(bean);
                }
                ImageGridAdapter gridAdapter = new ImageGridAdapter(this, imageList, true);
                picgridView.setAdapter(gridAdapter);
            }

            // These five lists are passed on as raw JSON strings. The argument order puts the
            // three file lists before the two document lists.
            String checkFileList = (String) applyBaseDTO.get("checkFileList");
            String checkDocmentList = (String) applyBaseDTO.get("checkDocmentList");
            String signFileList = (String) applyBaseDTO.get("signFileList");
            String signDocmentList = (String) applyBaseDTO.get("signDocmentList");
            String acceptFileList = (String) applyBaseDTO.get("acceptFileList");
            attachmentHelper.showAttachments(checkFileList, signFileList, acceptFileList, checkDocmentList, signDocmentList, this);

        }
    }

    /**
     * One handler serves the seven clickable views and tells them apart by id. The phone cases
     * pass a field that is still null if its response has not arrived yet.
     */
    @OnClick({R.id.tv_baojia_person_phone, R.id.cancel, R.id.jujue, R.id.modify, R.id.pifu, R.id.tv_sender_phone,
            R.id.tv_applyer_phone})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_baojia_person_phone:
                DialogUtils.callPhone(baojiaUserPhone, this);
                break;
            case R.id.cancel:
                showCancelDialog();
                break;
            case R.id.jujue:
                // Reject opens the verify dialog with result false; approve, further down, uses
                // true.
                showVerifyDialog(false);
                break;
            case R.id.modify:
                // Modify keeps this screen open and starts the modify screen for the same
                // application.
                WeiBaoModifyOrderActivity.start(this, applyId);
                break;
            case R.id.pifu:
                showVerifyDialog(true);
                break;
            case R.id.tv_sender_phone:
                DialogUtils.callPhone(sendUserPhone, this);
                break;
            case R.id.tv_applyer_phone:
                DialogUtils.callPhone(applyUserPhone, this);
                break;
        }
    }

    /**
     * Asks for confirmation, then sends the cancel request keyed by applyId. The dialog closes
     * before the request starts, so on failure the user stays on this screen and sees only the
     * server's message.
     */
    private void showCancelDialog() {
        View view = View.inflate(this, R.layout.car_easy_common_dialog, null);
        final Dialog dialog = DialogUtils.createDialog(this, view, 1, 0.5f);

        TextView contentView = (TextView) view.findViewById(R.id.tv_content);
        Button cancleBtn = (Button) view.findViewById(R.id.bt_cancle);
        Button sureBtn = (Button) view.findViewById(R.id.bt_sure);

        contentView.setText(R.string.weibao_cancel_tip);

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //取消申请
                final Map<String, String> map = new HashMap<>();
                map.put("applyId", applyId);

                HttpRequestTask requestTask = new HttpRequestTask(WeiBaoQianPiDetailActivity.this, null);
                requestTask.setRequestType(0);
                requestTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> resultMap, Map<String, String> headerMap) {
                        try {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if (!TextUtils.isEmpty(result) && "success".equals(result)) {
                                // Screens listening for WeiBaoModifyEvent are told of the cancel
                                // before this one finishes.
                                EventBus.getDefault().post(new WeiBaoModifyEvent());
                                DialogUtils.showToast(WeiBaoQianPiDetailActivity.this, "" + message);
                                WeiBaoQianPiDetailActivity.this.finish();
                            } else {
                                DialogUtils.showToast(WeiBaoQianPiDetailActivity.this, "" + message);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                requestTask.execute(ApiConstants.WEIBAO_CANCEL_APPLY, map);

            }
        });
    }

    /**
     * Builds the audit dialog in one of two modes: result true approves and false rejects. Reject
     * shows the re-quote row, requires a comment and sends priceStatus. A sign pad helper built
     * from approverList supplies a signature image, an image URL string and images, and each is
     * added to the request only when non-empty.
     */
    private void showVerifyDialog(final boolean result) {
        View view = View.inflate(this, R.layout.car_easy_new_verify_dialog, null);
        final Dialog dialog = DialogUtils.createDialog(this, view, 1, 0.5f);

        final EditText commentView = (EditText) view.findViewById(R.id.edit_comment);
        commentView.setBackgroundDrawable(DrawableUtils.createShapeDrawable(GradientDrawable.RECTANGLE, getResources().getColor(R.color.bg),
                DensityUtils.dp2px(this, 2), DensityUtils.dp2px(this, 1), getResources().getColor(R.color.bg)));

        LinearLayout llReBaojia = (LinearLayout) view.findViewById(R.id.ll_re_baojia);
        if (result) {
            llReBaojia.setVisibility(View.GONE);
        } else {
            llReBaojia.setVisibility(View.VISIBLE);
        }

        TextView commentTV = (TextView) view.findViewById(R.id.verify_comment);
        commentTV.setText(getString(R.string.qianpisug));
        commentTV.getPaint().setFakeBoldText(true);

        TextView uploadMsg = (TextView) view.findViewById(R.id.upload_msg);
        // The grid and the upload message of the shared layout are hidden in both modes.
        NoScrollGridView noScrollGridView = (NoScrollGridView) view.findViewById(R.id.no_scroll_grid_view);
        noScrollGridView.setVisibility(View.GONE);
        uploadMsg.setVisibility(View.GONE);
        if (result) {
            commentView.setHint(R.string.pass_reason);
        } else {
            commentView.setHint(R.string.sendback4);
        }

        // The helper receives approverList as it stands when the dialog opens.
        final SignPadHelper signPadHelper = new SignPadHelper(approverList);
        signPadHelper.init(view, this);

        Button cancleBtn = (Button) view.findViewById(R.id.bt_cancel);
        cancleBtn.setText(getString(R.string.returnback));

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button sureBtn = (Button) view.findViewById(R.id.bt_sure);

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Submitting while an upload is still running only shows a toast and keeps the
                // dialog open.
                if (signPadHelper.isUploading()) {
                    showToast(getString(R.string.upload_not_finished));
                    return;
                }

                final String content = commentView.getText().toString().trim();
                final Map<String, String> map = new HashMap<>();
                map.put("applyId", applyId);
                map.put("applyOrderId", applyOrderId);
                map.put("taskId", taskId);

                // Optional values are added only when non-empty, so a missing item sends no key at
                // all.
                String url = signPadHelper.getImgUrlStr();
                if (!JsonUtils.isEmpty(url)) {
                    map.put("imgUrlStr", url);
                }

                // priceStatus is sent only when rejecting: YES if re-quote is ticked, NO
                // otherwise.
                if (!result) {
                    if (signPadHelper.isReQuoteChecked()) {
                        map.put("priceStatus", "YES");
                    } else {
                        map.put("priceStatus", "NO");
                    }
                }

                String base64Image = signPadHelper.getSignImg();
                if (!JsonUtils.isEmpty(base64Image)) {
                    // The weibaoSign key is sent together with signImg, and only when a signature
                    // exists.
                    map.put("weibaoSign", "weibaoSign");
                    map.put("signImg", base64Image);
                }

                String images = signPadHelper.getImages();
                if (!JsonUtils.isEmpty(images)) {
                    map.put("images", images);
                }

                // A reject without a comment stops here with a prompt and leaves the dialog open;
                // an approve may send an empty reason.
                if (JsonUtils.isEmpty(content) && !result) {
                    ToastUtils.getInstance().showToast(WeiBaoQianPiDetailActivity.this, getString(R.string.sendback4));
                } else {
                    map.put("reason", content);
                    // The dialog closes before the request, so the outcome is reported only by a
                    // toast.
                    dialog.dismiss();
                    if (result) {
                        map.put("operType", "YES");
                    } else {
                        map.put("operType", "NO");
                    }
                    HttpRequestTask requestTask = new HttpRequestTask(WeiBaoQianPiDetailActivity.this, null);
                    requestTask.setRequestType(0);
                    requestTask.setCallback(new HttpRequestTask.ResultCallback() {
                        @Override
                        public void onResult(Map<String, Object> resultMap, Map<String, String> headerMap) {
                            // Inside this callback, result is the server's string, and it shadows
                            // the boolean parameter of the same name.
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");

                            // The sign pad is cleared on both success and failure, before the
                            // result is checked.
                            signPadHelper.clear();

                            if (!TextUtils.isEmpty(result) && "success".equals(result)) {
                                // On success a WeiBaoShenHeEvent is posted and the screen closes;
                                // on failure the screen stays open with the server's message.
                                EventBus.getDefault().post(new WeiBaoShenHeEvent());
                                DialogUtils.showToast(WeiBaoQianPiDetailActivity.this, "" + message);
                                WeiBaoQianPiDetailActivity.this.finish();
                            } else {
                                DialogUtils.showToast(WeiBaoQianPiDetailActivity.this, "" + message);
                            }
                        }
                    });
                    requestTask.execute(ApiConstants.WEIBAO_QIANPI_AUDIT, map);
                }
            }
        });
    }
}
