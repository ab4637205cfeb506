/*
 * Shows the detail of one apply/order pair fetched from the server, and lets the user submit a
 * note with an optional signature for it. onCreate binds the views, reads the ids and flags from
 * the intent and builds the action bar, then calls loadDetail. The request's callback parses the
 * JSON model, and showDetail fills every section, storing the phone numbers, organ name and score
 * in fields that onClick reads later. The pifu button opens showVerifyDialog; a successful submit
 * there posts a WeiBaoYanShouEvent and closes the screen. The activity stays registered on the
 * default EventBus from onCreate to onDestroy, and it also closes when a WeiBaoEvaluateEvent
 * arrives.
 */
package com.obvoto.careasy.weibao.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.LogHelper;
import com.obvoto.careasy.utils.AttachmentHelper;
import com.obvoto.careasy.utils.SignPadHelper;
import com.obvoto.careasy.utils.CommonUtils;
import com.obvoto.careasy.utils.DensityUtils;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.DrawableUtils;
import com.obvoto.careasy.utils.TextFormatUtils;
import com.obvoto.careasy.view.AlawaysMarqueeTextView;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.NoScrollListView;
import com.obvoto.careasy.view.btn.MiddleButton;
import com.obvoto.careasy.weibao.adapter.AutoPartAdapter;
import com.obvoto.careasy.weibao.adapter.ImageGridAdapter;
import com.obvoto.careasy.weibao.adapter.CostListAdapter;
import com.obvoto.careasy.weibao.adapter.OtherFeeAdapter;
import com.obvoto.careasy.weibao.bean.ImageDetailBean;
import com.obvoto.careasy.weibao.bean.WeiBaoApplyOrderBean;
import com.obvoto.careasy.weibao.bean.WeiBaoCostBean;
import com.obvoto.careasy.weibao.bean.WeiBaoEvaluateEvent;
import com.obvoto.careasy.weibao.bean.WeiBaoFuJianBean;
import com.obvoto.careasy.weibao.bean.WeiBaoYanShouEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fields bound by ButterKnife are package-visible because the generated binder assigns them
 * directly. They are null until ButterKnife.bind runs in onCreate.
 */
public class WeiBaoYanShouDetailActivity extends BaseActivity {

    @Bind(R.id.bottom_bar)
    LinearLayout bottomBar;
    @Bind(R.id.centent)
    ScrollView centent;
    @Bind(R.id.evaluateStarTextView)
    TextView evaluateStarTextView;
    /**
     * Both helpers are created with the activity but need init(this) in onCreate before showDetail
     * hands them the attachment and log JSON.
     */
    private AttachmentHelper attachmentHelper = new AttachmentHelper();
    private LogHelper logHelper = new LogHelper();
    private TextView historyTitle;
    /**
     * Both ids come from the intent and are sent unchanged with the detail request and with the
     * submit request. Either one may be null if the caller left that extra out.
     */
    private String applyId;
    private String applyOrderId;
    /**
     * These flags are read once, in readIntent. showBottomButton defaults to true and the other
     * three default to false when the extra is absent.
     */
    private boolean showBottomButton;
    private boolean canEvaluate;
    private boolean showHistory;
    private boolean canSeeEvaluation;
    /**
     * Filled by showDetail from the loaded data and later passed to the evaluation screens. Both
     * stay null until a load succeeds, and score also stays null when the order list is empty.
     */
    private String repairOrganName;
    private String score;

    /**
     * Each of the three adapters gets its own listener type, but all three listeners end in
     * openRebate. A rebate tap in any list therefore opens the same RebateActivity.
     */
    private RepairRebateListener repairRebateListener = new RepairRebateListener() {
        @Override
        public void onShowRebate(String title, String msg) {
            WeiBaoYanShouDetailActivity.this.openRebate(title, msg);
        }
    };
    private AutoPartRebateListener autoPartRebateListener = new AutoPartRebateListener() {
        @Override
        public void onShowRebate(String title, String msg) {
            WeiBaoYanShouDetailActivity.this.openRebate(title, msg);
        }
    };
    private OtherFeeRebateListener otherFeeRebateListener = new OtherFeeRebateListener() {
        @Override
        public void onShowRebate(String title, String msg) {
            WeiBaoYanShouDetailActivity.this.openRebate(title, msg);
        }
    };

    /**
     * The order of these calls matters. bind must come before readIntent, because readIntent
     * changes the bound centent and rlEvl views. readIntent must come before initActionBar, which
     * reads showHistory. loadDetail goes last so the request uses the ids just read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_re_weibao_yanshou_detail);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy; onReceiveEvent depends on this
        // registration.
        EventBus.getDefault().register(this);
        attachmentHelper.init(this);
        logHelper.init(this);
        readIntent();
        initActionBar();
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Any WeiBaoEvaluateEvent posted while this screen is registered
     * closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(WeiBaoEvaluateEvent event) {
        finish();
    }

    /**
     * Passes the row's title and message to RebateActivity under the keys title and msg.
     */
    private void openRebate(String title, String msg) {
        Intent intent = new Intent(WeiBaoYanShouDetailActivity.this, RebateActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        startActivity(intent);
    }

    /**
     * Entry point for callers. The extra keys written here must stay identical to the ones
     * readIntent reads, or the flags quietly fall back to their defaults. For example, start(ctx,
     * a, o, false, true, false, true) hides the bottom bar, shows the history link, and makes the
     * rl_evl row start WeiBaoEvaluatedActivity.
     */
    public static void start(Context context, String applyId, String applyOrderId, boolean showBottomButton, boolean showhistroy, boolean canEva, boolean canSeeEva) {
        Intent intent = new Intent(context, WeiBaoYanShouDetailActivity.class);
        intent.putExtra("applyId", applyId);
        intent.putExtra("applyOrderId", applyOrderId);
        intent.putExtra("mIsShowBottomButton", showBottomButton);
        intent.putExtra("mIsShowHistory", showhistroy);
        intent.putExtra("mCanEva", canEva);
        intent.putExtra("mCanSeeEva", canSeeEva);
        context.startActivity(intent);
    }

    /**
     * Replaces the default action bar with a custom view holding a title, a back button and a
     * right-side history link. The back button only finishes the activity.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_new_order_title);
        TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        textView.setText(getResources().getString(R.string.orderdetails));
        Button btnBack = (Button) actionBar.getCustomView()
                .findViewById(R.id.btn_title_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        historyTitle = (TextView) actionBar.getCustomView().findViewById(R.id.acitionbar_right_title);
        // showHistory is already set here because readIntent ran first. When the link is hidden,
        // its listener is still attached, but a GONE view receives no taps.
        if (showHistory) {
            historyTitle.setVisibility(View.VISIBLE);
        } else {
            historyTitle.setVisibility(View.GONE);
        }
        historyTitle.setText(getResources().getString(R.string.history));
        historyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the history for the same applyId that the detail request used.
                WeiBaoHistoryActivity.start(WeiBaoYanShouDetailActivity.this, applyId);
            }
        });
        // With DISPLAY_SHOW_CUSTOM as the only option, the custom view is all the bar shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Reads the ids and flags and sets the initial layout of the scroll area. If there is no
     * intent, nothing runs and every flag keeps Java's false default.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            applyId = intent.getStringExtra("applyId");
            applyOrderId = intent.getStringExtra("applyOrderId");
            showBottomButton = intent.getBooleanExtra("mIsShowBottomButton", true);
            showHistory = intent.getBooleanExtra("mIsShowHistory", false);
            canEvaluate = intent.getBooleanExtra("mCanEva", false);
            canSeeEvaluation = intent.getBooleanExtra("mCanSeeEva", false);
            // One params object is reused throughout. It starts with the content anchored above
            // bottom_bar, and addRule with the same ABOVE verb replaces that anchor with rl_evl
            // when the evaluation row is shown.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
            centent.setLayoutParams(params);
            // The evaluation row starts hidden and becomes visible when either flag is set. If
            // both flags are set, the second block runs last, so its evlthissever1 text is the one
            // that remains.
            rlEvl.setVisibility(View.GONE);
            if (canEvaluate) {
                evaluateStarTextView.setText(getString(R.string.evlthissever));
                params.addRule(RelativeLayout.ABOVE, R.id.rl_evl);
                centent.setLayoutParams(params);
                rlEvl.setVisibility(View.VISIBLE);
            }
            if (canSeeEvaluation) {
                evaluateStarTextView.setText(getString(R.string.evlthissever1));
                params.addRule(RelativeLayout.ABOVE, R.id.rl_evl);
                centent.setLayoutParams(params);
                rlEvl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts applyId and applyOrderId to YANSHOU_DETAIL_URL. On a success result it parses the
     * model string and hands the resulting map to showDetail.
     */
    private void loadDetail() {
        HttpRequestTask request = new HttpRequestTask(this, null);
        Map<String, String> map = new HashMap<>();
        map.put("applyId", applyId);
        map.put("applyOrderId", applyOrderId);
        request.setDialogType(0);
        request.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> headers) {
                try {
                    // A non-success result shows the server message. A missing result or message
                    // key throws inside the try, and so does any cast or parse failure inside
                    // showDetail; all of these end in the generic system_error message.
                    if (!((String) result.get("result")).equals("success")) {
                        showMessage(result.get("message").toString());
                    } else {
                        Map<String, Object> resultMap = JsonUtils.jsonToMap((String) result
                                .get("model"));
                        showDetail(resultMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage(getString(R.string.system_error));
                }
            }
        });
        request.execute(ApiConstants.YANSHOU_DETAIL_URL, map);
    }

    //显示数据操作
    private void showDetail(Map<String, Object> result) {
        // A null model leaves the screen untouched, including llAll. Every nested value is itself
        // a JSON string, so each level is parsed with JsonUtils.jsonToMap or fromJson before its
        // keys are read.
        if (result != null) {
            String logDTOList = (String) result.get("logDTOList");
            logHelper.showLogs(logDTOList);
            // The three switch settings arrive as JSON objects with a switchValue entry. The
            // hideAutopartRate one is not evaluated here; it is passed into AutoPartAdapter
            // instead.
            String hideAutePartRate = (String) result.get("hideAutopartRate");
            String hideRebate = (String) result.get("hideRabate");
            String autoPartRate = (String) result.get("autopartRate");
            Map<String, Object> baseDto = JsonUtils.jsonToMap((String) result.get("applyBaseDTO"));
            Map<String, Object> hideRebateMap = JsonUtils.jsonToMap(hideRebate);
            Map<String, Object> autoPartRateMap = JsonUtils.jsonToMap(autoPartRate);
            Map<String, Object> autoPartRateMap2 = JsonUtils.jsonToMap(hideAutePartRate);
            // Only a switchValue of exactly YES hides the total discount. A missing map, an empty
            // value, or any other value such as NO keeps it visible.
            if (hideRebateMap != null) {
                String switchStatus = (String) hideRebateMap.get("switchValue");
                if (!JsonUtils.isEmpty(switchStatus)) {
                    if (TextUtils.equals("YES", switchStatus)) {
                        tvAllDiscount.setVisibility(View.GONE);
                    } else {
                        tvAllDiscount.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvAllDiscount.setVisibility(View.VISIBLE);
                }
            } else {
                tvAllDiscount.setVisibility(View.VISIBLE);
            }
            // The parts-rate switch works the other way round: only YES shows llAutoPart, and
            // every other case hides it.
            if (autoPartRateMap != null) {
                String switchStatus = (String) autoPartRateMap.get("switchValue");
                if (!JsonUtils.isEmpty(switchStatus)) {
                    if (TextUtils.equals("YES", switchStatus)) {
                        llAutoPart.setVisibility(View.VISIBLE);
                    } else {
                        llAutoPart.setVisibility(View.GONE);
                    }
                } else {
                    llAutoPart.setVisibility(View.GONE);
                }
            } else {
                llAutoPart.setVisibility(View.GONE);
            }
            if (baseDto != null) {
                String applySn = (String) baseDto.get("applySn");
                tvSn.setText(TextFormatUtils.formatText(applySn));
                String applyTime = (String) baseDto.get("dateCreated");
                // dateCreated is parsed and reformatted with the yyyy-MM-dd pattern, so only the
                // date part is shown.
                tvTime.setText(TextFormatUtils.formatText(DateUtils.formatDate("yyyy-MM-dd", DateUtils.parseDate(applyTime))));
                String applyUser = (String) baseDto.get("applyRealName");
                tvApplyer.setText(TextFormatUtils.formatText(applyUser));
                String applyDeptName = (String) baseDto.get("applyDeptName");
                tvApplyDeptName.setText(TextFormatUtils.formatText(applyDeptName));
                // The phone number is kept in a field for onClick. When it is empty, the bracketed
                // text is hidden, so there is nothing to tap.
                applyUserPhone = (String) baseDto.get("applyUserPhone");
                if (!JsonUtils.isEmpty(applyUserPhone)) {
                    tvApplyerPhone.setVisibility(View.VISIBLE);
                    tvApplyerPhone.setText(getString(R.string.leftbracket) + applyUserPhone + getString(R.string.rightbracket));
                } else {
                    tvApplyerPhone.setVisibility(View.GONE);
                }
                String applyOrgan = (String) baseDto.get("fromOrganName");
                tvApplyOrganName.setText(TextFormatUtils.formatText(applyOrgan));
                String sendUser = (String) baseDto.get("sendRealName");
                tvSender.setText(TextFormatUtils.formatText(sendUser));
                sendUserPhone = (String) baseDto.get("sendUserPhone");
                if (!JsonUtils.isEmpty(sendUserPhone)) {
                    tvSenderPhone.setVisibility(View.VISIBLE);
                    tvSenderPhone.setText(getString(R.string.leftbracket) + sendUserPhone + getString(R.string.rightbracket));
                } else {
                    tvSenderPhone.setVisibility(View.GONE);
                }
                // An isQuote value of YES shows the shi string. Any other value, or a missing one,
                // shows fou.
                String isFormOffer = (String) baseDto.get("isQuote");
                if (!JsonUtils.isEmpty(isFormOffer)) {
                    if (TextUtils.equals(isFormOffer, "YES")) {
                        tvBaojiaType.setText(getString(R.string.shi));
                    } else {
                        tvBaojiaType.setText(getString(R.string.fou));
                    }
                } else {
                    tvBaojiaType.setText(getString(R.string.fou));
                }
                String repairContent = (String) baseDto.get("repairContent");
                tvWeixiu.setText(TextFormatUtils.formatText(repairContent));
                String baoyangContent = (String) baseDto.get("maintainContent");
                tvBaoyang.setText(TextFormatUtils.formatText(baoyangContent));
                String repairNote = (String) baseDto.get("repairNote");
                // repairNote wins when it is present; otherwise maintainNote is shown, even if it
                // is empty as well.
                if (!JsonUtils.isEmpty(repairNote)) {
                    tvBeizhu.setText(TextFormatUtils.formatText(repairNote));
                } else {
                    String baoyangNote = (String) baseDto.get("maintainNote");
                    tvBeizhu.setText(TextFormatUtils.formatText(baoyangNote));
                }
                Map<String, Object> dto = JsonUtils.jsonToMap((String) baseDto.get("applyCarDTO"));
                if (dto != null) {
                    String carNo = (String) dto.get("carNo");
                    tvCarno.setText(TextFormatUtils.formatText(carNo));
                    String brand = (String) dto.get("brand");
                    String model = (String) dto.get("model");
                    // The two formatted values are joined with nothing between them, brand first
                    // and then model.
                    String brandName = TextFormatUtils.format(brand) + TextFormatUtils.format(model);
                    tvBrand.setText(TextFormatUtils.formatText(brandName));
                    String lastbaoyangTime = (String) dto.get("lastRepairTime");
                    // An empty lastRepairTime skips date parsing and is passed straight to
                    // formatText.
                    if (!JsonUtils.isEmpty(lastbaoyangTime)) {
                        tvLastBaoyangTime.setText(TextFormatUtils.formatText(DateUtils.formatDate("yyyy-MM-dd", DateUtils.parseDate(lastbaoyangTime))));
                    } else {
                        tvLastBaoyangTime.setText(TextFormatUtils.formatText(lastbaoyangTime));
                    }
                    String lastbaoyangMile = (String) dto.get("lastRepairMile");
                    // The km unit is appended in every case, including when the mileage is
                    // missing.
                    tvLastBaoyangMile.setText(TextFormatUtils.formatText(lastbaoyangMile) + getString(R.string.km));
                }
                String orderString = (String) baseDto.get("applyOrderList");
                List<WeiBaoApplyOrderBean.ApplyOrderListBean> orderlist = JsonUtils.fromJson(orderString, new TypeToken<List<WeiBaoApplyOrderBean.ApplyOrderListBean>>() {
                });
                if (orderlist != null && orderlist.size() != 0) {
                    // Only the score of the first order in applyOrderList is kept for the
                    // evaluation screens; later orders are not read.
                    score = TextFormatUtils.formatText(orderlist.get(0).getScore());
                }
                String picString = (String) baseDto.get("applyFileList");
                List<WeiBaoFuJianBean> picList = JsonUtils.fromJson(picString, new TypeToken<List<WeiBaoFuJianBean>>() {
                });
                tvFujian.setText(getString(R.string.zkml_image_selector_image));
                // Each attachment URL is wrapped in an ImageDetailBean for the grid adapter. An
                // empty or missing list shows tvWu and hides the picture block instead.
                if (picList != null && picList.size() != 0) {
                    tvWu.setVisibility(View.GONE);
                    llPic.setVisibility(View.VISIBLE);
                    List<ImageDetailBean> images = new ArrayList<>();
                    for (int i = 0; i < picList.size(); i++) {
                        ImageDetailBean bean = new ImageDetailBean();
                        bean.setImgUrl(picList.get(i).getUrl());
                        images.add(bean);
                    }
                    ImageGridAdapter adapter = new ImageGridAdapter(this, images, true);
                    picgridView.setAdapter(adapter);
                } else {
                    tvWu.setVisibility(View.VISIBLE);
                    llPic.setVisibility(View.GONE);
                }
                // The five lists are passed to AttachmentHelper in a different order from the one
                // they are read in: checkFileUrl, signFileUrl, yanshouFile, checkImgUrl,
                // signImgUrl. Keep that argument order when editing.
                String checkFileUrl = (String) baseDto.get("checkFileList");
                String checkImgUrl = (String) baseDto.get("checkDocmentList");
                String signFileUrl = (String) baseDto.get("signFileList");
                String signImgUrl = (String) baseDto.get("signDocmentList");
                String yanshouFile = (String) baseDto.get("acceptFileList");
                attachmentHelper.showAttachments(checkFileUrl, signFileUrl, yanshouFile, checkImgUrl, signImgUrl, this);
            }
            Map<String, Object> orderDTO = JsonUtils.jsonToMap((String) result.get("applyOrderDTO"));

            if (orderDTO != null) {
                // repairOrganName is saved in a field because the evaluation screens started
                // below, and the ones started from onClick, need it.
                repairOrganName = TextFormatUtils.formatText((String) orderDTO.get("repairOrganName"));
                tvCompany.setText(repairOrganName);
                Map<String, Object> offerDTO = JsonUtils.jsonToMap((String) orderDTO.get("applyOfferDTO"));
                if (offerDTO != null) {
                    String weixiuList = (String) offerDTO.get("categoryList");
                    String peijianList = (String) offerDTO.get("autopartList");
                    String otherFeeList = (String) offerDTO.get("otherList");
                    String sum = (String) offerDTO.get("cost");
                    String discount = (String) offerDTO.get("rebate");
                    String peijianRate = (String) offerDTO.get("autopartRate");
                    // The parts rate is a fraction. For example, 0.05 times 100 gives 5.00, which
                    // is shown through formatDouble followed by the percent sign.
                    BigDecimal bigDecimal = new BigDecimal(peijianRate);
                    BigDecimal multiply = bigDecimal.multiply(new BigDecimal(100));
                    tvAuoPartRate.setText(CommonUtils.formatDouble(multiply.doubleValue()) + getString(R.string.percent_sign));
                    // The fee row is shown only when cost is non-empty. In that case rebate is
                    // scaled the same way, so 0.9 becomes 90.0 before formatting, and the result
                    // is prefixed with the weibao_all_discount label.
                    if (!JsonUtils.isEmpty(sum)) {
                        rlFee.setVisibility(View.VISIBLE);
                        tvAllFee.setText(TextFormatUtils.formatText(sum) + getString(R.string.yuan));
                        BigDecimal discountDecimal = new BigDecimal(discount);
                        BigDecimal multiply1 = discountDecimal.multiply(new BigDecimal(100));
                        String discountStr = CommonUtils.formatDouble(multiply1.doubleValue()) + getString(R.string.percent_sign);
                        tvAllDiscount.setText(getString(R.string.weibao_all_discount) + discountStr);
                    } else {
                        rlFee.setVisibility(View.GONE);
                    }
                    // One TypeToken serves all three lists because they share the WeiBaoCostBean
                    // shape. Each non-empty list gets its own adapter and its wrapper is shown; an
                    // empty or missing list hides its wrapper.
                    TypeToken<List<WeiBaoCostBean>> typetoken = new TypeToken<List<WeiBaoCostBean>>() {
                    };
                    List<WeiBaoCostBean> list1 = JsonUtils.fromJson(weixiuList, typetoken);
                    List<WeiBaoCostBean> list2 = JsonUtils.fromJson(peijianList, typetoken);
                    List<WeiBaoCostBean> list3 = JsonUtils.fromJson(otherFeeList, typetoken);
                    if (list1 != null && list1.size() != 0) {
                        CostListAdapter adapter1 = new CostListAdapter(this, list1, repairRebateListener);
                        listviewWeixiu.setAdapter(adapter1);
                        llWeixiu.setVisibility(View.VISIBLE);
                    } else {
                        llWeixiu.setVisibility(View.GONE);
                    }
                    if (list2 != null && list2.size() != 0) {
                        AutoPartAdapter autoPartAdapter = new AutoPartAdapter(this, list2, autoPartRebateListener, autoPartRateMap2);
                        listviewPeijian.setAdapter(autoPartAdapter);
                        llPeijian.setVisibility(View.VISIBLE);
                        // The parts fee is the rate times the summed cost of every part row. For
                        // example, costs of 100 and 50 with a rate of 0.05 give 150 × 0.05 = 7.5,
                        // followed by the R.string.yuan unit.
                        double peijianFee = 0;
                        for (int i = 0; i < list2.size(); i++) {
                            peijianFee += Double.valueOf(list2.get(i).getCost());
                        }
                        tvAuoPartFee.setText(CommonUtils.formatDouble(Double.valueOf(peijianRate) * peijianFee) + getString(R.string.yuan));
                    } else {
                        llPeijian.setVisibility(View.GONE);
                        // With no parts, the fee text is a literal 0 followed by the same unit.
                        tvAuoPartFee.setText("0" + getString(R.string.yuan));
                    }
                    if (list3 != null && list3.size() != 0) {
                        OtherFeeAdapter otherFeeAdapter = new OtherFeeAdapter(this, list3, otherFeeRebateListener);
                        listviewOtherFee.setAdapter(otherFeeAdapter);
                        llOtherFee.setVisibility(View.VISIBLE);
                    } else {
                        llOtherFee.setVisibility(View.GONE);
                    }
                }
                // The quoting person's name and phone come from userBaseDTO, nested inside
                // organBaseDTO. The phone follows the same store-and-hide rule as the other two
                // phone numbers.
                Map<String, Object> organBaseDTO = JsonUtils.jsonToMap((String) orderDTO.get("organBaseDTO"));
                if (organBaseDTO != null) {
                    Map<String, Object> userDTO = JsonUtils.jsonToMap((String) organBaseDTO.get("userBaseDTO"));
                    if (userDTO != null) {
                        String baojiaPerson = (String) userDTO.get("realName");
                        tvBaojiaPerson.setText(TextFormatUtils.formatText(baojiaPerson));
                        baojiaPersonPhone = (String) userDTO.get("phone");
                        if (!JsonUtils.isEmpty(baojiaPersonPhone)) {
                            tvBaojiaPersonPhone.setVisibility(View.VISIBLE);
                            tvBaojiaPersonPhone.setText(getString(R.string.leftbracket) + baojiaPersonPhone + getString(R.string.rightbracket));
                        } else {
                            tvBaojiaPersonPhone.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // Once the data is shown, the matching evaluation screen starts immediately with the
            // organ name and score found above. If both flags are set, both screens start.
            if (canEvaluate) {
                WeiBaoEvaluateActivity.start(this, applyId, repairOrganName, score);
            }
            if (canSeeEvaluation) {
                WeiBaoEvaluatedActivity.start(this, applyId, repairOrganName, score);
            }
            // Bottom bar visibility follows the intent flag, which defaults to shown.
            if (showBottomButton) {
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
            // llAll is made visible only at the end of a non-null fill, after every section has
            // been set.
            llAll.setVisibility(View.VISIBLE);
        }
    }

    @Bind(R.id.tv_sn)
    TextView tvSn;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.tv_applyer)
    TextView tvApplyer;
    @Bind(R.id.tv_apply_organ_name)
    TextView tvApplyOrganName;
    @Bind(R.id.tv_sender)
    TextView tvSender;
    @Bind(R.id.tv_applyer_phone)
    TextView tvApplyerPhone;
    @Bind(R.id.tv_sender_phone)
    TextView tvSenderPhone;
    @Bind(R.id.tv_weixiu)
    AlawaysMarqueeTextView tvWeixiu;
    @Bind(R.id.tv_baoyang)
    AlawaysMarqueeTextView tvBaoyang;
    @Bind(R.id.tv_beizhu)
    TextView tvBeizhu;
    @Bind(R.id.tv_carno)
    TextView tvCarno;
    @Bind(R.id.tv_brand)
    TextView tvBrand;
    @Bind(R.id.tv_company)
    TextView tvCompany;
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
    @Bind(R.id.tv_auo_part_rate)
    TextView tvAuoPartRate;
    @Bind(R.id.tv_auo_part_fee)
    TextView tvAuoPartFee;
    @Bind(R.id.tv_last_baoyang_time)
    TextView tvLastBaoyangTime;
    @Bind(R.id.ll_auto_part)
    LinearLayout llAutoPart;
    @Bind(R.id.tv_last_baoyang_mile)
    TextView tvLastBaoyangMile;
    @Bind(R.id.tv_baojia_type)
    TextView tvBaojiaType;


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
    @Bind(R.id.ll_all)
    LinearLayout llAll;
    @Bind(R.id.rl_evl)
    RelativeLayout rlEvl;
    @Bind(R.id.tv_all_discount)
    TextView tvAllDiscount;
    @Bind(R.id.tv_all_fee)
    TextView tvAllFee;
    @Bind(R.id.rl_fee)
    RelativeLayout rlFee;
    @Bind(R.id.pifu)
    MiddleButton pifu;


    /**
     * Phone numbers saved by showDetail for onClick. They are null until the detail load
     * completes.
     */
    private String applyUserPhone;
    private String sendUserPhone;
    private String baojiaPersonPhone;

    /**
     * One handler serves the five clickable views wired by the binder. The three phone views pass
     * their stored number to DialogUtils.callPhone.
     */
    @OnClick({R.id.tv_applyer_phone, R.id.pifu, R.id.tv_sender_phone, R.id.tv_baojia_person_phone, R.id.rl_evl})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_applyer_phone:
                DialogUtils.callPhone(applyUserPhone, this);
                break;
            case R.id.pifu:
                showVerifyDialog();
                break;
            case R.id.tv_sender_phone:
                DialogUtils.callPhone(sendUserPhone, this);
                break;
            case R.id.tv_baojia_person_phone:
                DialogUtils.callPhone(baojiaPersonPhone, this);
                break;
            // The evaluation row starts the same screens that showDetail already opened
            // automatically, so the user can return to them later.
            case R.id.rl_evl:
                if (canEvaluate) {
                    WeiBaoEvaluateActivity.start(WeiBaoYanShouDetailActivity.this, applyId, repairOrganName, score);
                }
                if (canSeeEvaluation) {
                    WeiBaoEvaluatedActivity.start(WeiBaoYanShouDetailActivity.this, applyId, repairOrganName, score);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reuses a general verify dialog layout but hides its attachment and upload parts, leaving the
     * note field, the signature pad and the two buttons.
     */
    private void showVerifyDialog() {
        View mVerifyDialogView = View.inflate(this, R.layout.car_easy_new_verify_dialog, null);
        final Dialog verifyDialog = DialogUtils.createDialog(this, mVerifyDialogView, 1, 0.5f);
        final EditText etContent = (EditText) mVerifyDialogView.findViewById(R.id.edit_comment);
        etContent.setBackgroundDrawable(DrawableUtils.createShapeDrawable(0, getResources().getColor(R.color.bg), DensityUtils.dp2px(this, 2), DensityUtils.dp2px(this, 1), getResources().getColor(R.color.bg)));
        LinearLayout ll_attach = (LinearLayout) mVerifyDialogView.findViewById(R.id.ll_attach);
        ImageView iv_fujian = (ImageView) mVerifyDialogView.findViewById(R.id.iv_fujian);
        TextView tv_fujian_str = (TextView) mVerifyDialogView.findViewById(R.id.tv_fujian_str);
        ll_attach.setVisibility(View.GONE);
        iv_fujian.setVisibility(View.GONE);
        tv_fujian_str.setVisibility(View.GONE);
        TextView comment = (TextView) mVerifyDialogView.findViewById(R.id.verify_comment);
        comment.setText(getString(R.string.yanshou_suggestion));
        comment.getPaint().setFakeBoldText(true);
        TextView upload_msg = (TextView) mVerifyDialogView.findViewById(R.id.upload_msg);
        NoScrollGridView no_scroll_grid_view = (NoScrollGridView) mVerifyDialogView.findViewById(R.id.no_scroll_grid_view);
        no_scroll_grid_view.setVisibility(View.GONE);
        upload_msg.setVisibility(View.GONE);
        etContent.setHint(R.string.please_input_yanshou_suggestion);
        //签名板
        final SignPadHelper signPad = new SignPadHelper(null);
        // The pad is set up on the dialog's view, and its image URL is read when the user
        // confirms.
        signPad.init(mVerifyDialogView, this);

        // The cancel button is relabelled returnback and only closes the dialog.
        Button btnNoPass = (Button) mVerifyDialogView.findViewById(R.id.bt_cancel);
        btnNoPass.setText(getString(R.string.returnback));
        btnNoPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyDialog.dismiss();
            }
        });
        Button btnPass = (Button) mVerifyDialogView.findViewById(R.id.bt_sure);
        btnPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent. The note is trimmed and may be
                // empty.
                verifyDialog.dismiss();
                String content = etContent.getText().toString().trim();
                Map<String, String> sendMap = new HashMap<>();
                sendMap.put("applyId", applyId);
                sendMap.put("applyOrderId", applyOrderId);
                sendMap.put("note", content);
                String SignImgUrl = signPad.getSignImageUrl();
                // The signature keys are added only when the pad produced a URL. A submission
                // without a signature carries just the ids and the note.
                if (!JsonUtils.isEmpty(SignImgUrl)) {
                    sendMap.put("weibaoYanShouSign", "weibaoYanShouSign");
                    sendMap.put("signImg", SignImgUrl);
                }
                HttpRequestTask request = new HttpRequestTask(WeiBaoYanShouDetailActivity.this, null);
                request.setDialogType(0);
                request.setResultCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, Map<String, String> headers) {
                        String resultString = (String) result.get("result");
                        String message = (String) result.get("message");
                        // The pad is cleared on every response, whether or not it succeeded.
                        signPad.clear();
                        // Success posts WeiBaoYanShouEvent for other subscribers, shows the server
                        // message and closes this screen. Failure shows the message and leaves the
                        // screen open for another try.
                        if (!TextUtils.isEmpty(resultString) && "success".equals(resultString)) {
                            EventBus.getDefault().post(new WeiBaoYanShouEvent());
                            DialogUtils.showToast(WeiBaoYanShouDetailActivity.this, "" + message);
                            finish();
                        } else {
                            DialogUtils.showToast(WeiBaoYanShouDetailActivity.this, "" + message);
                        }
                    }
                });
                // The submit goes to YANSHOU_SUBMIT_URL with the same ids the detail was loaded
                // with.
                request.execute(ApiConstants.YANSHOU_SUBMIT_URL, sendMap);
            }
        });
    }
}
