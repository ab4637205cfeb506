/*
 * Shows one maintenance application loaded from the server by applyId and lets the user act on it,
 * with buttons shown or hidden by launch flags. onCreate binds views, registers on the EventBus,
 * reads the intent, builds the action bar, then calls loadDetail. loadDetail's callback unpacks
 * nested JSON strings, fills the auditor and approver lists, toggles modify_project and passes the
 * base record to fillDetail. onClick sends the seven clickable views to a phone call, a cancel
 * confirmation, a YES/NO decision dialog or an edit screen. A successful cancel or decision posts
 * an event and closes the screen.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.AttachmentHelper;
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
import com.obvoto.careasy.weibao.adapter.ApplyOrderAdapter;
import com.obvoto.careasy.weibao.adapter.ImageGridAdapter;
import com.obvoto.careasy.weibao.bean.ImageDetailBean;
import com.obvoto.careasy.weibao.bean.WeiBaoApplyOrderBean;
import com.obvoto.careasy.weibao.bean.WeiBaoFuJianBean;
import com.obvoto.careasy.weibao.bean.WeiBaoModifyEvent;
import com.obvoto.careasy.weibao.bean.WeiBaoSealBean;
import com.obvoto.careasy.weibao.bean.WeiBaoShenHeEvent;
import com.obvoto.careasy.weibao.bean.WeiBaoShenHeModifyProjectFinishEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 维保审核详情
 */
public class WeiBaoShenHeDetailActivity extends BaseActivity {

    @Bind(R.id.jujue)
    MiddleButton jujue;
    @Bind(R.id.pifu)
    MiddleButton pifu;
    @Bind(R.id.applyno)
    AlawaysMarqueeTextView applyno;
    @Bind(R.id.tv_apply_time)
    TextView tvApplyTime;
    @Bind(R.id.tv_applyer)
    TextView tvApplyer;
    @Bind(R.id.tv_applyer_phone)
    TextView tvApplyerPhone;
    @Bind(R.id.tv_carno)
    TextView tvCarno;
    @Bind(R.id.tv_brand)
    TextView tvBrand;
    @Bind(R.id.tv_buy_time)
    TextView tvBuyTime;
    @Bind(R.id.tv_mile)
    TextView tvMile;
    @Bind(R.id.tv_weixiu)
    AlawaysMarqueeTextView tvWeixiu;
    @Bind(R.id.tv_baoyang)
    AlawaysMarqueeTextView tvBaoyang;
    @Bind(R.id.listview_company_name)
    NoScrollListView listviewCompanyName;
    @Bind(R.id.tv_arrive_type)
    TextView tvArriveType;
    @Bind(R.id.tv_baojia_type)
    TextView tvBaojiaType;
    @Bind(R.id.tv_beizhu)
    TextView tvBeizhu;
    @Bind(R.id.tv_wu)
    TextView tvWu;
    @Bind(R.id.picgridView)
    NoScrollGridView picgridView;
    @Bind(R.id.ll_pic)
    LinearLayout llPic;
    @Bind(R.id.rl_all)
    RelativeLayout rlAll;
    @Bind(R.id.bottom_bar)
    LinearLayout bottomBar;

    @Bind(R.id.tv_fujian)
    TextView tvFujian;
    @Bind(R.id.modify)
    MiddleButton modify;
    @Bind(R.id.ll_modify)
    LinearLayout llModify;
    @Bind(R.id.centent)
    ScrollView centent;

    @Bind(R.id.tv_apply_organ_name)
    TextView tvApplyOrganName;
    @Bind(R.id.tv_sender)
    TextView tvSender;
    @Bind(R.id.tv_sender_phone)
    TextView tvSenderPhone;
    @Bind(R.id.tv_apply_dept_name)
    TextView tvApplyDeptName;
    @Bind(R.id.cancel)
    MiddleButton cancel;
    @Bind(R.id.ll_cancel)
    LinearLayout llCancel;
    @Bind(R.id.tv_last_baoyang_time)
    TextView tvLastBaoyangTime;
    @Bind(R.id.tv_last_baoyang_mile)
    TextView tvLastBaoyangMile;
    @Bind(R.id.modify_project)
    MiddleButton modify_project;

    // 审核人列表
    private List<WeiBaoSealBean> auditorList = new ArrayList<>();

    // 核批人列表
    private List<WeiBaoSealBean> approverList = new ArrayList<>();

    /**
     * Both phone numbers are stored by fillDetail and read by the phone-row clicks. They stay null
     * until a detail load succeeds.
     */
    private String applyUserPhone;
    private String sendUserPhone;

    /**
     * applyId keys the detail, cancel and decision requests and is passed to the history and edit
     * screens. taskId and applyOrderId are sent only with the decision request.
     */
    private String applyId;
    private String taskId;
    private String applyOrderId;

    // 底部是否显示操作按钮
    private boolean showBottomButton;

    // 是否显示历史按钮
    private boolean showHistory;

    // 判定是否选择了新建
    private boolean newApply;

    /**
     * canCancel shows llCancel in fillDetail, but only when newApply is false. In readIntent it
     * anchors centent above llCancel only if neither higher-priority flag is set.
     */
    private boolean canCancel;

    // 文件帮助类
    private com.obvoto.careasy.utils.AttachmentHelper fileHelper = new AttachmentHelper();

    // 操作历史帮助类
    private com.obvoto.careasy.utils.LogHelper logHelper = new LogHelper();

    /**
     * Kept as a field because initActionBar sets its visibility and also attaches the history
     * click.
     */
    private TextView historyTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_re_weibao_shenhe_detail);
        // Binding must come before readIntent, which sets layout params on centent and would hit a
        // null field otherwise.
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so both main-thread subscribers below
        // only run while the activity exists.
        EventBus.getDefault().register(this);
        // Both helpers are initialized before loadDetail, whose callback passes them log and
        // attachment JSON.
        fileHelper.init(this);
        logHelper.init(this);
        readIntent();
        // initActionBar has to follow readIntent, because the history title's visibility depends
        // on showHistory.
        initActionBar();
        loadDetail();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(WeiBaoModifyEvent event) {
        // Any WeiBaoModifyEvent on the default bus closes this screen, including the one
        // showCancelDialog posts after a successful cancel.
        finish();
    }

    /**
     * 监听修改项目完成的通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(WeiBaoShenHeModifyProjectFinishEvent event) {
        // The reload fetches the whole record again, so the lists, the modify_project visibility
        // and every text field are rebuilt from the new data.
        loadDetail();
    }

    /**
     * The extra keys here must match those in readIntent; newApply travels under "mIsNewApply".
     * readIntent reads mIsShowBottomButton with a default of true, so an intent built another way
     * shows the bottom buttons unless it sets that extra to false.
     */
    public static void start(Context context, String applyId, String taskId, boolean mIsShowBottomButton, boolean mIsShowHistory, boolean newApply, String applyOrderId, boolean mCanCancel) {
        Intent intent = new Intent(context, WeiBaoShenHeDetailActivity.class);
        intent.putExtra("applyId", applyId);
        intent.putExtra("taskId", taskId);
        intent.putExtra("mIsShowBottomButton", mIsShowBottomButton);
        intent.putExtra("mIsShowHistory", mIsShowHistory);
        intent.putExtra("mIsNewApply", newApply);
        intent.putExtra("applyOrderId", applyOrderId);
        intent.putExtra("mCanCancel", mCanCancel);
        context.startActivity(intent);
    }

    /**
     * 标题初始化
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // Only DISPLAY_SHOW_CUSTOM is set at the end, so this inflated bar layout replaces the
        // default title area.
        actionBar.setCustomView(R.layout.action_bar_back_new_order_title);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        title.setText(getResources().getString(R.string.orderdetails));
        Button backBtn = (Button) actionBar.getCustomView().findViewById((R.id.btn_title_back));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        historyTitle = (TextView) actionBar.getCustomView()
                .findViewById(R.id.acitionbar_right_title);
        if (showHistory) {
            historyTitle.setVisibility(View.VISIBLE);
        } else {
            historyTitle.setVisibility(View.GONE);
        }
        historyTitle.setText(getResources().getString(R.string.history));
        // The listener is attached even when the title is hidden. A GONE view gets no taps, so the
        // history screen opens only when showHistory is true.
        historyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WeiBaoHistoryActivity.start(WeiBaoShenHeDetailActivity.this,applyId);
            }
        });
        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so only the custom view
        // is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            applyId = intent.getStringExtra("applyId");
            taskId = intent.getStringExtra("taskId");
            applyOrderId = intent.getStringExtra("applyOrderId");
            // Missing extras fall back to defaults: the bottom buttons are on, and history,
            // new-apply and cancel are off.
            showBottomButton = intent.getBooleanExtra("mIsShowBottomButton", true);
            showHistory = intent.getBooleanExtra("mIsShowHistory", false);
            newApply = intent.getBooleanExtra("mIsNewApply", false);
            canCancel = intent.getBooleanExtra("mCanCancel", false);
            // At most one anchor rule is applied, in the priority newApply, showBottomButton,
            // canCancel. For example, newApply=false, showBottomButton=true and canCancel=true
            // place centent above bottom_bar. If all three flags are false, centent keeps the
            // params from the layout file.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (newApply) {
                params.addRule(RelativeLayout.ABOVE, R.id.ll_modify);
                centent.setLayoutParams(params);
            } else if (showBottomButton) {
                params.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
                centent.setLayoutParams(params);
            } else if (canCancel) {
                params.addRule(RelativeLayout.ABOVE, R.id.ll_cancel);
                centent.setLayoutParams(params);
            }
        }
    }

    /**
     * 加载详情
     */
    private void loadDetail() {

        HttpRequestTask request = new HttpRequestTask(this, null);
        Map<String, Object> params = new HashMap<>();
        // Only applyId is sent; it is null if the intent lacked that extra.
        params.put("applyId", applyId);
        request.setRequestMode(0);
        request.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> headOper) {
                try {
                    // A null ret throws in equals. That, and any cast or parse failure in this
                    // block, falls to the catch, which shows the system error toast.
                    String ret = (String) result.get("result");
                    if (ret.equals("success")) {
                        String modelString = (String) result.get("model");
                        // The model and each nested field arrive as JSON strings, so every level
                        // is parsed on its own with JsonUtils.
                        Map<String, Object> modelMap = JsonUtils.toMap(modelString);
                        String auditorListString = (String) modelMap.get("auditorList");
                        List<WeiBaoSealBean> auditorBeanList = JsonUtils.fromJson(auditorListString, new TypeToken<List<WeiBaoSealBean>>() {
                        });
                        // 重新加载时替换旧数据
                        auditorList.clear();
                        // If fromJson returns null, addAll throws after the clear. The list is
                        // then left empty and the system error toast appears.
                        auditorList.addAll(auditorBeanList);
                        String approverListString = (String) modelMap.get("approverList");
                        List<WeiBaoSealBean> approverBeanList = JsonUtils.fromJson(approverListString, new TypeToken<List<WeiBaoSealBean>>() {
                        });
                        approverList.clear();
                        approverList.addAll(approverBeanList);
                        String logDTOListString = (String) modelMap.get("logDTOList");
                        // The log entries go to logHelper as the raw JSON string.
                        logHelper.showLogs(logDTOListString);

                        Map<String, Object> isUpdateOrganMap = JsonUtils.toMap((String) modelMap.get("isUpdateOrgan"));
                        Map<String, Object> isUpdateProjectMap = JsonUtils.toMap((String) modelMap.get("isUpdateProject"));
                        // Both flags start false, so a missing isUpdateOrgan or isUpdateProject
                        // object counts as off.
                        boolean isOrganUpdateBoolean = false;
                        boolean isProjectUpdateBoolean = false;
                        if (isUpdateOrganMap != null) {
                            String switchvalue = (String) isUpdateOrganMap.get("switchValue");
                            if (!JsonUtils.isEmpty(switchvalue) && TextUtils.equals("YES", switchvalue)) {
                                isOrganUpdateBoolean = true;
                            } else {
                                isOrganUpdateBoolean = false;
                            }
                        }
                        if (isUpdateProjectMap != null) {
                            String switchvalue = (String) isUpdateProjectMap.get("switchValue");
                            if (!JsonUtils.isEmpty(switchvalue) && TextUtils.equals("YES", switchvalue)) {
                                isProjectUpdateBoolean = true;
                            } else {
                                isProjectUpdateBoolean = false;
                            }
                        }
                        // Example: organ switchValue "YES" with project "NO" gives true, so
                        // modify_project is shown. Only an exact "YES" counts, so "yes" keeps the
                        // button hidden.
                        if (isOrganUpdateBoolean || isProjectUpdateBoolean) {
                            modify_project.setVisibility(View.VISIBLE);
                        } else {
                            modify_project.setVisibility(View.GONE);
                        }

                        String applyBaseDTO = (String) modelMap.get("applyBaseDTO");
                        Map<String, Object> applyBaseDTOMap = JsonUtils.toMap(applyBaseDTO);
                        // fillDetail runs after the visibility above is set, so its later
                        // setSituation(4) on modify_project acts on a button that is already shown
                        // or hidden.
                        fillDetail(applyBaseDTOMap);

                    } else {
                        // A missing message throws in toString and ends in the catch's system
                        // error toast.
                        showToast(result.get("message").toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.system_error));
                }
            }
        });
        request.execute(ApiConstants.WEIBAO_APPLY_DETAIL_URL, params);

    }

    /**
     * 详情填充
     */
    private void fillDetail(Map<String, Object> map) {
        // With a null map no view is touched. rlAll is only made visible at the end of this block,
        // so it stays as the layout left it.
        if (map != null) {
            String applySn = (String) map.get("applySn");
            applyno.setText(TextFormatUtils.format(applySn));
            String dateCreated = (String) map.get("dateCreated");
            // dateCreated is parsed and reformatted as yyyy-MM-dd, keeping only the date. Unlike
            // buyTime, it is not checked for empty first.
            tvApplyTime.setText(TextFormatUtils.format(DateUtils.format("yyyy-MM-dd", DateUtils.parse(dateCreated))));
            String applyRealName = (String) map.get("applyRealName");
            tvApplyer.setText(TextFormatUtils.format(applyRealName));
            String applyDeptName = (String) map.get("applyDeptName");
            tvApplyDeptName.setText(TextFormatUtils.format(applyDeptName));
            applyUserPhone = (String) map.get("applyUserPhone");
            if (!JsonUtils.isEmpty(applyUserPhone)) {
                tvApplyerPhone.setVisibility(View.VISIBLE);
                // A non-empty number is shown between the bracket strings and kept for the call
                // action; an empty one hides the row.
                tvApplyerPhone.setText(getString(R.string.leftbracket) + applyUserPhone + getString(R.string.rightbracket));
            } else {
                tvApplyerPhone.setVisibility(View.GONE);
            }
            String fromOrganName = (String) map.get("fromOrganName");
            tvApplyOrganName.setText(TextFormatUtils.format(fromOrganName));
            String sendRealName = (String) map.get("sendRealName");
            tvSender.setText(TextFormatUtils.format(sendRealName));
            sendUserPhone = (String) map.get("sendUserPhone");
            if (!JsonUtils.isEmpty(sendUserPhone)) {
                tvSenderPhone.setVisibility(View.VISIBLE);
                tvSenderPhone.setText(getString(R.string.leftbracket) + sendUserPhone + getString(R.string.rightbracket));
            } else {
                tvSenderPhone.setVisibility(View.GONE);
            }
            String applyCarDTO = (String) map.get("applyCarDTO");
            Map<String, Object> applyCarDTOMap = JsonUtils.toMap(applyCarDTO);
            // If applyCarDTO parses to null, the car number, brand, dates and mileage fields keep
            // their previous text.
            if (applyCarDTOMap != null) {
                String carNo = (String) applyCarDTOMap.get("carNo");
                tvCarno.setText(TextFormatUtils.format(carNo));
                String brand = (String) applyCarDTOMap.get("brand");
                String model = (String) applyCarDTOMap.get("model");
                // Brand and model are joined with no separator. A missing part adds nothing.
                tvBrand.setText(TextFormatUtils.format(brand) + TextFormatUtils.format(model));
                String buyTime = (String) applyCarDTOMap.get("buyTime");
                // The empty check keeps an empty buyTime away from DateUtils.parse; the raw value
                // goes through TextFormatUtils instead.
                if (!JsonUtils.isEmpty(buyTime)) {
                    tvBuyTime.setText(TextFormatUtils.format(DateUtils.format("yyyy-MM-dd", DateUtils.parse(buyTime))));
                } else {
                    tvBuyTime.setText(TextFormatUtils.format(buyTime));
                }
                String mile = (String) applyCarDTOMap.get("mile");
                // The km unit is appended even when mile is empty, so the field shows
                // TextFormatUtils' result for null followed by the unit.
                tvMile.setText(TextFormatUtils.format(mile)+getString(R.string.km));

                String lastRepairTime = (String) applyCarDTOMap.get("lastRepairTime");
                if (!JsonUtils.isEmpty(lastRepairTime)) {
                    tvLastBaoyangTime.setText(TextFormatUtils.format(DateUtils.format("yyyy-MM-dd", DateUtils.parse(lastRepairTime))));
                } else {
                    tvLastBaoyangTime.setText(TextFormatUtils.format(lastRepairTime));
                }
                String lastRepairMile = (String) applyCarDTOMap.get("lastRepairMile");
                tvLastBaoyangMile.setText(TextFormatUtils.format(lastRepairMile)+getString(R.string.km));

            }
            String repairContent = (String) map.get("repairContent");
            tvWeixiu.setText(TextFormatUtils.format(repairContent));
            String maintainContent = (String) map.get("maintainContent");
            tvBaoyang.setText(TextFormatUtils.format(maintainContent));
            String applyOrderListString = (String) map.get("applyOrderList");
            List<WeiBaoApplyOrderBean.ApplyOrderListBean> applyOrderList = JsonUtils.fromJson(applyOrderListString, new TypeToken<List<WeiBaoApplyOrderBean.ApplyOrderListBean>>() {
            });
            // A missing or empty order list hides listviewCompanyName. Otherwise a new
            // ApplyOrderAdapter replaces any earlier one on reload.
            if (applyOrderList != null && applyOrderList.size() != 0) {
                //初始化适配器
                ApplyOrderAdapter adapter = new ApplyOrderAdapter(this, applyOrderList, true);
                listviewCompanyName.setAdapter(adapter);
                listviewCompanyName.setVisibility(View.VISIBLE);
            } else {
                listviewCompanyName.setVisibility(View.GONE);
            }
            String arriveType = (String) map.get("arriveType");
            // Only SEND, RECEIVE and TRAILERRECEIVE set text. Any other value, including empty,
            // leaves tvArriveType as it was before this call.
            if (!JsonUtils.isEmpty(arriveType) && TextUtils.equals(arriveType, "SEND")) {
                tvArriveType.setText(getString(R.string.arrive0));
            } else if (!JsonUtils.isEmpty(arriveType) && TextUtils.equals(arriveType, "RECEIVE")) {
                tvArriveType.setText(getString(R.string.arrive1));
            } else if (!JsonUtils.isEmpty(arriveType) && TextUtils.equals(arriveType, "TRAILERRECEIVE")) {
                tvArriveType.setText(getString(R.string.arrive2));
            }
            String isQuote = (String) map.get("isQuote");
            // Anything other than an exact "YES", including null, shows the R.string.fou text.
            if (!JsonUtils.isEmpty(isQuote) && TextUtils.equals(isQuote, "YES")) {
                tvBaojiaType.setText(getString(R.string.shi));
            } else {
                tvBaojiaType.setText(getString(R.string.fou));
            }
            String repairNote = (String) map.get("repairNote");
            // repairNote wins when it is non-empty, and maintainNote is read only as the fallback,
            // so the two never appear together.
            if (!JsonUtils.isEmpty(repairNote)) {
                tvBeizhu.setText(TextFormatUtils.format(repairNote));
            } else {
                String maintainNote = (String) map.get("maintainNote");
                tvBeizhu.setText(TextFormatUtils.format(maintainNote));
            }
            String applyFileList = (String) map.get("applyFileList");
            List<WeiBaoFuJianBean> fileList = JsonUtils.fromJson(applyFileList, new TypeToken<List<WeiBaoFuJianBean>>() {
            });
            tvFujian.setText(getString(R.string.zkml_image_selector_image));
            if (fileList != null && fileList.size() != 0) {
                tvWu.setVisibility(View.GONE);
                llPic.setVisibility(View.VISIBLE);
                //初始化适配器
                List<ImageDetailBean> imageDetailBeanList = new ArrayList<>();
                //把附件列表转换为图片列表
                for (int i = 0; i < fileList.size(); i++) {
                    // Each attachment becomes an ImageDetailBean that carries only its URL, kept
                    // in the server's list order.
                    ImageDetailBean imageDetailBean = new ImageDetailBean();
                    imageDetailBean.setImgUrl(fileList.get(i).getUrl());
                    imageDetailBeanList.add(imageDetailBean);
                }
                ImageGridAdapter adapter = new ImageGridAdapter(this, imageDetailBeanList, true);
                picgridView.setAdapter(adapter);
            } else {
                // With no attachments the tvWu placeholder is shown and the picture block is
                // hidden.
                tvWu.setVisibility(View.VISIBLE);
                llPic.setVisibility(View.GONE);
            }
            String checkFileList = (String) map.get("checkFileList");
            String checkDocmentList = (String) map.get("checkDocmentList");
            String signFileList = (String) map.get("signFileList");
            String signDocmentList = (String) map.get("signDocmentList");
            // fileHelper receives the three file lists before the two document lists, which is not
            // the order they are read here.
            String acceptFileList = (String) map.get("acceptFileList");
            // 文件帮助类
            fileHelper.showAttachments(checkFileList, signFileList, acceptFileList, checkDocmentList, signDocmentList, this);

            // newApply takes priority: llModify is shown and bottomBar hidden, while llCancel is
            // left as it was, which matches readIntent's anchor choice.
            if (newApply) {
                llModify.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
            } else {
                llModify.setVisibility(View.GONE);
                // 底部操作按钮
                if (showBottomButton) {
                    bottomBar.setVisibility(View.VISIBLE);
                    // setSituation(4) is applied to jujue and modify_project only, and only when
                    // the bottom bar is shown.
                    jujue.setSituation(4);
                    modify_project.setSituation(4);
                } else {
                    bottomBar.setVisibility(View.GONE);
                }
                if (canCancel) {
                    llCancel.setVisibility(View.VISIBLE);
                } else {
                    llCancel.setVisibility(View.GONE);
                }
            }
            // rlAll is revealed last, after every field is filled.
            rlAll.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The id list matches the seven views the binder wires to this method, and the switch below
     * picks the action.
     */
    @OnClick({R.id.jujue, R.id.pifu, R.id.modify, R.id.tv_applyer_phone, R.id.tv_sender_phone, R.id.cancel, R.id.modify_project})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_applyer_phone:
                //拨打电话
                DialogUtils.callPhone(applyUserPhone, WeiBaoShenHeDetailActivity.this);
                break;
            case R.id.cancel:
                //取消预约
                showCancelDialog();
                break;
            case R.id.jujue:
                // jujue opens the decision dialog with yes=false, which requires a comment and
                // sends operType NO. pifu passes true.
                showVerifyDialog(false);
                break;
            case R.id.modify:
                WeiBaoModifyOrderActivity.start(this, applyId);
                break;
            case R.id.pifu:
                showVerifyDialog(true);
                break;
            case R.id.tv_sender_phone:
                //拨打电话
                DialogUtils.callPhone(sendUserPhone, WeiBaoShenHeDetailActivity.this);
                break;
            case R.id.modify_project:
                //修改项目或机构
                WeiBaoModifyProjectActivity.start(this,applyId);
                break;
            default:
                break;
        }
    }


    /**
     * Asks for confirmation first; only the sure button sends the cancel request.
     */
    private void showCancelDialog() {
        final View dialogView = View.inflate(this, R.layout.car_easy_common_dialog, null);
        final Dialog dialog = DialogUtils.createDialog(this, dialogView, 1.0f, 0.5f);

        TextView tvContent = (TextView) dialogView.findViewById(R.id.tv_content);
        Button btCancle = (Button) dialogView.findViewById(R.id.bt_cancle);
        Button btSure = (Button) dialogView.findViewById(R.id.bt_sure);

        tvContent.setText(R.string.weibao_cancel_tip);
        btCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the request is sent, so after a failure the user sees
                // the server message and must reopen the dialog to retry.
                dialog.dismiss();

                Map<String, Object> params = new HashMap<>();
                params.put("applyId",applyId);
                HttpRequestTask request = new HttpRequestTask(WeiBaoShenHeDetailActivity.this, null);
                request.setRequestMode(0);
                request.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, Map<String, String> headOper) {
                        try {
                            String rel = (String) result.get("result");
                            String str = (String) result.get("message");
                            // A missing or non-"success" result counts as failure, and the screen
                            // stays open.
                            if (TextUtils.isEmpty(rel) || !"success".equals(rel)) {
                                DialogUtils.showToast(WeiBaoShenHeDetailActivity.this, "" + str);
                            } else {
                                // The event is posted before finish, so WeiBaoModifyEvent
                                // subscribers receive it while this screen is still closing.
                                EventBus.getDefault().post(new WeiBaoModifyEvent());
                                DialogUtils.showToast(WeiBaoShenHeDetailActivity.this, "" + str);
                                finish();
                            }
                        } catch (Exception e) {
                            // Exceptions here are only printed, and no toast is shown.
                            e.printStackTrace();
                        }
                    }
                });
                request.execute(ApiConstants.WEIBAO_CANCEL_APPLY_URL, params);
            }
        });
    }

    /**
     * yes picks the hint and the operType. True allows an empty comment; false requires one.
     */
    private void showVerifyDialog(final boolean yes) {

        final View dialogView = View.inflate(this, R.layout.car_easy_new_verify_dialog, null);
        final Dialog dialog = DialogUtils.createDialog(this, dialogView, 1.0f, 0.5f);

        final EditText editComment = (EditText) dialogView.findViewById(R.id.edit_comment);
        editComment.setBackgroundDrawable(DrawableUtils.createShapeDrawable(0, getResources().getColor(R.color.bg), DensityUtils.dp2px(this, 2.0f), DensityUtils.dp2px(this, 1.0f), getResources().getColor(R.color.bg)));
        TextView verifyComment = (TextView) dialogView.findViewById(R.id.verify_comment);
        verifyComment.setText(getString(R.string.shenhesug));
        verifyComment.getPaint().setFakeBoldText(true);
        TextView uploadMsg = (TextView) dialogView.findViewById(R.id.upload_msg);
        NoScrollGridView noScrollGridView = (NoScrollGridView) dialogView.findViewById(R.id.no_scroll_grid_view);
        // This layout's own image grid and upload message are hidden and not used in this dialog.
        noScrollGridView.setVisibility(View.GONE);
        uploadMsg.setVisibility(View.GONE);
        if (yes) {
            editComment.setHint(R.string.car_easy_refueling_agree);
        } else {
            editComment.setHint(R.string.sendback4);
        }

        // SignPadHelper is built from auditorList, so the dialog depends on a completed
        // loadDetail; opened before that, it gets an empty list.
        final SignPadHelper signPad = new SignPadHelper(auditorList);
        signPad.init(dialogView, this);

        Button cancel = (Button) dialogView.findViewById(R.id.bt_cancel);
        // This local cancel button shadows the bound cancel field of the activity.
        cancel.setText(getString(R.string.returnback));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button verify = (Button) dialogView.findViewById(R.id.bt_sure);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 这里检测一下当前的照片是否上传完毕
                if (signPad.isUploading()) {
                    // Submitting while an upload is still running is refused, and the dialog stays
                    // open.
                    showToast(getString(R.string.upload_not_finished));
                    return;
                }
                String comment = editComment.getText().toString().trim();
                Map<String, Object> params = new HashMap<>();
                params.put("applyId",applyId);
                params.put("taskId",taskId);
                params.put("applyOrderId",applyOrderId);
                String imgUrlStr = signPad.getImgUrlStr();
                // Optional keys are added only when non-empty, so when nothing was provided the
                // request carries no imgUrlStr, signImg or images key at all.
                if (!JsonUtils.isEmpty(imgUrlStr)){
                    params.put("imgUrlStr",imgUrlStr);
                }
                String signImg = signPad.getSignImg();
                if (!JsonUtils.isEmpty(signImg)){
                    // weibaoSign is sent with its own name as the value, and only together with
                    // signImg.
                    params.put("weibaoSign","weibaoSign");
                    params.put("signImg",signImg);
                }
                String images = signPad.getImages();
                if (!JsonUtils.isEmpty(images)){
                    params.put("images",images);
                }
                // Example: with yes=false and a comment of "  ", trimming gives "", so a toast
                // asks for a reason and nothing is sent. With yes=true the same input is sent as
                // an empty reason.
                if (JsonUtils.isEmpty(comment) && (!yes)) {
                    ToastUtils.getInstance().show(WeiBaoShenHeDetailActivity.this, getString(R.string.sendback4));
                } else {
                    // The dialog closes only after the input passes the check, so a rejected
                    // attempt keeps what was typed.
                    dialog.dismiss();
                    params.put("reason",comment);
                    if (yes) {
                        params.put("operType", "YES");
                    } else {
                        params.put("operType", "NO");
                    }

                    HttpRequestTask request = new HttpRequestTask(WeiBaoShenHeDetailActivity.this, null);
                    request.setRequestMode(0);
                    request.setCallback(new HttpRequestTask.ResultCallback() {
                        @Override
                        public void onResult(Map<String, Object> result, Map<String, String> headOper) {
                            String rel = (String) result.get("result");
                            String str = (String) result.get("message");
                            // signPad.clear() runs on both success and failure, since the dialog
                            // is already dismissed either way.
                            signPad.clear();
                            if (TextUtils.isEmpty(rel) || !"success".equals(rel)) {
                                DialogUtils.showToast(WeiBaoShenHeDetailActivity.this, "" + str);
                            } else {
                                // WeiBaoShenHeEvent is posted before the screen closes, so its
                                // subscribers receive it on success only.
                                EventBus.getDefault().post(new WeiBaoShenHeEvent());
                                DialogUtils.showToast(WeiBaoShenHeDetailActivity.this, "" + str);
                                finish();
                            }
                        }
                    });
                    request.execute(ApiConstants.WEIBAO_VERIFY_APPLY_URL, params);
                }
            }
        });
    }
}
