/*
 * Edits an existing application identified by the applyId intent extra. onCreate starts two
 * asynchronous requests: one for the car list and arrival types, and one for the saved
 * application, which fillApplyInfo spreads over the form views and private fields. The user can
 * change the car, dates, mileage, repair and maintain items, factories, arrival type, quote
 * choice, people and photos. The item and factory pickers report back through projectCallback and
 * factoryCallback, and row deletions arrive as EventBus events. submitOrder validates the form,
 * showConfirmDialog previews it, and on confirmation the whole map is posted to the submit URL,
 * with WeiBaoModifyEvent broadcast and the screen finished on success.
 */
package com.obvoto.careasy.weibao.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.applycar.userperson.SelectApplyerActivity;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.InputFilterUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.TextFormatUtils;
import com.obvoto.careasy.utils.imageselector.ImageSelectorHelper;
import com.obvoto.careasy.utils.imageselector.bean.SingleImage;
import com.obvoto.careasy.view.AlawaysMarqueeTextView;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.DateTimePickerDialog;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.NoScrollListView;
import com.obvoto.careasy.view.OptionPickerDialog2;
import com.obvoto.careasy.view.btn.BigButton;
import com.obvoto.careasy.weibao.adapter.ImageGridAdapter;
import com.obvoto.careasy.weibao.adapter.WeiBaoItemAdapter;
import com.obvoto.careasy.weibao.bean.ImageDetailBean;
import com.obvoto.careasy.weibao.bean.WeiBaoApplyOrderBean;
import com.obvoto.careasy.weibao.bean.WeiBaoArriveTypeBean;
import com.obvoto.careasy.weibao.bean.WeiBaoCarInfoBean;
import com.obvoto.careasy.weibao.bean.WeiBaoDeleteItemBean;
import com.obvoto.careasy.weibao.bean.WeiBaoFactoryBean;
import com.obvoto.careasy.weibao.bean.WeiBaoImageBean;
import com.obvoto.careasy.weibao.bean.WeiBaoModifyEvent;
import com.obvoto.careasy.weibao.bean.WeiBaoWXAndBYBean;
import com.obvoto.careasy.weibao.selector.WeiBaoCarNoSelector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in two places. Visible values are re-read from the views when submitting. Car
 * attributes that have no view (carId, carColor, carSign and so on) live only in fields, filled
 * either from the saved application or from loadCarDetail after a new car is picked.
 */
public class WeiBaoModifyOrderActivity extends BaseActivity {

    @Bind(R.id.tv_carno)
    TextView tvCarno;
    @Bind(R.id.ll_carno)
    LinearLayout llCarno;
    @Bind(R.id.ed_brand)
    ContainsEmojiEditText edBrand;
    @Bind(R.id.ed_model)
    ContainsEmojiEditText edModel;
    @Bind(R.id.tv_buy_time)
    TextView tvBuyTime;
    @Bind(R.id.ed_last_baoyang_mile)
    ContainsEmojiEditText edLastBaoyangMile;
    @Bind(R.id.tv_last_baoyang_time)
    TextView tvLastBaoyangTime;
    @Bind(R.id.ed_mile)
    ContainsEmojiEditText edMile;
    @Bind(R.id.iv_weixiu)
    ImageView ivWeixiu;
    @Bind(R.id.iv_baoyang)
    ImageView ivBaoyang;
    @Bind(R.id.tv_weixiu)
    TextView tvWeixiu;
    @Bind(R.id.listview_weixiu)
    NoScrollListView listviewWeixiu;
    @Bind(R.id.ll_weixiu)
    LinearLayout llWeixiu;
    @Bind(R.id.tv_baoyang)
    TextView tvBaoyang;
    @Bind(R.id.listview_baoyang)
    NoScrollListView listviewBaoyang;
    @Bind(R.id.ll_baoyang)
    LinearLayout llBaoyang;
    @Bind(R.id.tv_choose_company)
    TextView tvChooseCompany;
    @Bind(R.id.listview_company)
    NoScrollListView listviewCompany;
    @Bind(R.id.tv_arrive_type)
    TextView tvArriveType;
    @Bind(R.id.iv_baojia)
    ImageView ivBaojia;
    @Bind(R.id.ed_beizhu)
    ContainsEmojiEditText edBeizhu;
    @Bind(R.id.picgridview)
    NoScrollGridView picgridview;
    @Bind(R.id.ll_pic)
    LinearLayout llPic;
    @Bind(R.id.submit)
    BigButton submit;
    @Bind(R.id.usepersondept)
    TextView usepersondept;
    @Bind(R.id.rl_top)
    RelativeLayout rlTop;
    @Bind(R.id.apply_phone)
    EditText applyPhone;
    @Bind(R.id.rl_user)
    RelativeLayout rlUser;
    @Bind(R.id.useperson)
    EditText useperson;
    @Bind(R.id.send_car_phone)
    EditText sendCarPhone;
    @Bind(R.id.iv_send_user)
    ImageView ivSendUser;
    @Bind(R.id.iv_baojia_no)
    ImageView ivBaojiaNo;

    /**
     * Created in initImageSelector with a limit of 5 images. fillApplyInfo seeds it with the saved
     * photos, and submitOrder refuses to continue while it is still uploading.
     */
    private ImageSelectorHelper imageSelector;

    /**
     * Rebuilt by submitOrder from each selected image's uploaded path, then read by
     * showConfirmDialog both for the preview grid and for toImageJson.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Replaced by the parsed server list in loadCarAndArriveTypes. The car-number tap only opens
     * the selector when this list is non-empty.
     */
    private List<WeiBaoCarInfoBean> carList = new ArrayList<>();
    /**
     * arriveTypeList and arriveTypeNames are filled in the same loop order, so index i of the
     * names list is the label of element i here. The arrival picker relies on that when it maps
     * the chosen index back to a value.
     */
    private List<WeiBaoArriveTypeBean> arriveTypeList = new ArrayList<>();
    private ArrayList<String> carNoList = new ArrayList<>();
    private ArrayList<String> arriveTypeNames = new ArrayList<>();
    private Calendar calendar;
    private int unusedCounter = 0;
    /**
     * Index into arriveTypeList that the arrival picker opens at. It starts at 0 even when the
     * saved application has another arrival type, and only changes once the user picks.
     */
    private int selectedArriveIndex = 0;

    /**
     * Set by the car selector callback. loadCarDetail reads its car id and number, so it must be
     * set before that request is built.
     */
    private WeiBaoCarInfoBean selectedCar;
    private WeiBaoCarNoSelector carSelector;
    /**
     * Parsed results of the latest loadCarDetail response. Both are reset to null before parsing,
     * so a parse that throws leaves null instead of the previous car's data.
     */
    private Map<String, Object> carMap;
    private Map<String, Object> lastRepairMap;

    /**
     * carNo, brand, model, buyTime and mile are overwritten from the views in submitOrder.
     * arriveType holds the server code (such as SEND) rather than the label shown in tvArriveType.
     */
    private String carId;
    private String carNo;
    private String brand;
    private String model;
    private String buyTime;
    private String mile;
    private String arriveType;

    /**
     * Car attributes without their own input. They come from applyCarDTO in fillApplyInfo or from
     * loadCarDetail, and submit sends them back unchanged. lastRepairTime and lastRepairMile are
     * the exception: they are shown and re-read from their views.
     */
    private String carColor;
    private String carImage;
    private String isLaw;
    private String useOrganId;
    private String carSign;
    private String carFrameNo;
    private String madaNo;
    private String gasUnit;
    private String carTypeName;
    private String lastRepairTime;
    private String lastRepairMile;

    /**
     * Date parts shared by both date pickers, so a date picked in one becomes the starting date of
     * the other. All three being 0 means nothing has been picked yet. pickedYearIndex is the
     * picker's own index for the year, passed back when reopening.
     */
    private int pickedYear = 0;
    private int pickedMonth = 0;
    private int pickedDay = 0;
    private int pickedYearIndex = 0;

    private boolean isQuoted = true; //有无报价  true 有 false 没有

    // 维修与保养选择状态（支持多选）
    private boolean repairSelected = false;
    /**
     * Starts as the only selected section. toggleRepair and toggleMaintain keep at least one of
     * the two flags true, and submit maps the pair to the type REPAIR, MAINTAIN or
     * REPAIRANDMAINTAIN.
     */
    private boolean maintainSelected = true;

    // 维修项目数据
    private List<WeiBaoWXAndBYBean> repairItems = new ArrayList<>();
    // 保养项目数据
    private List<WeiBaoWXAndBYBean> maintainItems = new ArrayList<>();

    /**
     * The three adapters show the name lists, not the bean lists. Code that changes a selection
     * must update both the bean list and its name list and then notify the adapter.
     */
    private WeiBaoItemAdapter weixiuAdapter;
    private WeiBaoItemAdapter baoyangAdapter;
    private WeiBaoItemAdapter factoryAdapter;

    /**
     * repairNames and maintainNames hold the item texts in the same order as repairItems and
     * maintainItems. Delete events remove the same position from both, and the confirm dialog and
     * submit read only the name lists.
     */
    private List<String> repairNames = new ArrayList<>();
    private List<String> maintainNames = new ArrayList<>();
    private List<WeiBaoFactoryBean> factoryList = new ArrayList<>(); // 选中的维修厂
    /**
     * Organ names in the same order as factoryList. It is the data source of factoryAdapter.
     */
    private List<String> factoryNames = new ArrayList<>();

    private String deptId; // 应用人部门ID
    private String applyRealName; // 应用人姓名
    private String applyUserId; // 应用人身份证
    private String applyUserPhone; // 应用人电话
    /**
     * sendUserId is kept at submit only if the typed sender name still equals sendRealName;
     * otherwise it is cleared.
     */
    private String sendUserId;
    private String sendRealName;
    private String sendUserPhone;
    /**
     * Read from the intent in readIntent and sent with both the detail request and the submit
     * request.
     */
    private String applyId;
    private boolean isSelectingApplier; // 标记正在选应用人还是调度人
    /**
     * Receives the items chosen in WeiBaoWXAndBYProjectActivity. isRepair selects which section is
     * replaced: true for repair, false for maintain.
     */
    private ProjectSelectCallback projectCallback = new ProjectSelectCallback() {
        @Override
        public void onProjectSelected(List<WeiBaoWXAndBYBean> items, boolean isRepair) {
            if (isRepair) {
                // The selection replaces the list in place rather than being merged, and the list
                // object keeps its identity.
                repairItems.clear();
                repairItems.addAll(items);
                if (repairItems == null || repairItems.size() == 0) {
                    tvWeixiu.setVisibility(View.VISIBLE);
                    tvWeixiu.setText("");
                    listviewWeixiu.setVisibility(View.GONE);
                } else {
                    // With items present, the text view carries the summary and the list stays
                    // hidden. For example, items A and B become "A，B", joined with a full-width
                    // comma and no trailing separator.
                    tvWeixiu.setVisibility(View.VISIBLE);
                    listviewWeixiu.setVisibility(View.GONE);
                    StringBuilder sb = new StringBuilder();
                    // repairNames is rebuilt so the adapter, the confirm dialog and repairContent
                    // all match the new selection.
                    repairNames.clear();
                    for (int i = 0; i < repairItems.size(); i++) {
                        repairNames.add(repairItems.get(i).getText());
                        sb.append(repairItems.get(i).getText());
                        if (i != repairItems.size() - 1) {
                            sb.append("，");
                        }
                    }
                    tvWeixiu.setText(TextFormatUtils.format(sb.toString()));
                    weixiuAdapter.notifyDataSetChanged();
                }
            } else {
                // Same handling as the repair branch, applied to maintainItems, maintainNames and
                // the maintain views.
                maintainItems.clear();
                maintainItems.addAll(items);
                if (maintainItems == null || maintainItems.size() == 0) {
                    tvBaoyang.setVisibility(View.VISIBLE);
                    tvBaoyang.setText("");
                    listviewBaoyang.setVisibility(View.GONE);
                } else {
                    tvBaoyang.setVisibility(View.VISIBLE);
                    listviewBaoyang.setVisibility(View.GONE);
                    StringBuilder sb = new StringBuilder();
                    maintainNames.clear();
                    for (int i = 0; i < maintainItems.size(); i++) {
                        maintainNames.add(maintainItems.get(i).getText());
                        sb.append(maintainItems.get(i).getText());
                        if (i != maintainItems.size() - 1) {
                            sb.append("，");
                        }
                    }
                    tvBaoyang.setText(TextFormatUtils.format(sb.toString()));
                    baoyangAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Receives the factories chosen in WeiBaoChooseFactoryActivity, replaces factoryList, and
     * reapplies the quote rule based on how many factories there are.
     */
    private WeiBaoFactoryCallback factoryCallback = new WeiBaoFactoryCallback() {
        @Override
        public void onFactoriesChosen(List<WeiBaoFactoryBean> factories) {
            factoryList.clear();
            factoryList.addAll(factories);
            // With no factories, the choose text returns and both quote radios become clickable
            // again, keeping whichever quote choice was last set.
            if (factoryList == null || factoryList.size() == 0) {
                tvChooseCompany.setVisibility(View.VISIBLE);
                listviewCompany.setVisibility(View.GONE);
                ivBaojia.setClickable(true);
                ivBaojiaNo.setClickable(true);
            } else {
                // Exactly one factory lets the user choose the quote freely. Two or more lock the
                // radios and force isQuoted to true; for example, choosing 3 factories shows
                // ivBaojia as selected and ignores taps on either radio.
                if (factoryList.size() == 1) {
                    ivBaojia.setClickable(true);
                    ivBaojiaNo.setClickable(true);
                } else {
                    ivBaojia.setClickable(false);
                    ivBaojiaNo.setClickable(false);
                    isQuoted = true;
                    ivBaojia.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                    ivBaojiaNo.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                }
                tvChooseCompany.setVisibility(View.GONE);
                listviewCompany.setVisibility(View.VISIBLE);
                // factoryNames is rebuilt in factoryList order before notifying, so adapter rows
                // and delete positions line up with factoryList.
                factoryNames.clear();
                for (int i = 0; i < factoryList.size(); i++) {
                    factoryNames.add(factoryList.get(i).getOrganName());
                }
                factoryAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The call order matters. The layout must be set before ButterKnife.bind finds views, and the
     * image selector and adapters must exist before the detail response arrives, because
     * fillApplyInfo calls setImages and notifyDataSetChanged on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_re_weibao_apply);
        // Registration lets onReceiveEvent get delete events posted for list rows. It is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);

        calendar = Calendar.getInstance();
        // applyId must be read before loadApplyDetail puts it into the request map.
        readIntent();
        initImageSelector();
        // The car and arrival-type request starts before the adapters exist. Its callback touches
        // only the selector and lists, not the adapters.
        loadCarAndArriveTypes();
        initAdapters();
        setupListeners();
        loadApplyDetail();
        initActionBar();
    }

    /**
     * Shows a custom action bar with this screen's title and a back button. The back button only
     * finishes the activity, without saving. It does nothing when the activity has no action bar.
     */
    private void initActionBar() {
        ActionBar supportActionBar = getActionBar();
        if (supportActionBar != null) {
            supportActionBar.setCustomView(R.layout.action_bar_back_title);
            TextView title = (TextView) supportActionBar.getCustomView().findViewById(R.id.actionbar_title);
            title.setText(getResources().getString(R.string.weibaoapply));
            title.setEllipsize(TextUtils.TruncateAt.END);
            Button button = (Button) supportActionBar.getCustomView().findViewById(R.id.btn_title_back);
            title.setFocusable(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Showing only the custom view hides the default title and home elements.
            supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }

    }

    /**
     * When the intent lacks the extra, getStringExtra returns null, and applyId is then sent as
     * null in both requests.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            applyId = intent.getStringExtra("applyId");
        }
    }

    /**
     * Fetches the saved application with request type 0. The response's model is a JSON string
     * whose applyBaseDTO entry is itself a JSON string, so it is parsed twice before fillApplyInfo
     * gets a map.
     */
    private void loadApplyDetail() {
        HttpRequestTask httpRequestTask = new HttpRequestTask(this,null);
        Map<String, Object> map = new HashMap<>();

        map.put("applyId", applyId);
        httpRequestTask.setRequestType(0);
        httpRequestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> rspinfo) {
                try {
                    String r = (String) result.get("result");
                    // A non-success result shows the server's message. Any exception, including a
                    // missing result or message key, is caught and shows the generic system_error
                    // toast.
                    if (!r.equals("success")) {
                        showToast(result.get("message").toString());
                    } else {
                        Map<String, Object> model = JsonUtils.toMap((String) result.get("model"));
                        String applyBaseDTO = (String) model.get("applyBaseDTO");
                        Map<String, Object> baseMap = JsonUtils.toMap(applyBaseDTO);
                        fillApplyInfo(baseMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.system_error));
                }

            }
        });
        httpRequestTask.execute(ApiConstants.applyDetailUrl, map);
    }

    /**
     * Fills the form and fields from the saved application map and does nothing for null. It sets
     * the people, car, section type and items, factories, arrival type, quote flag, note and
     * photos, in that order. The quote lock for several factories is applied after the saved
     * isQuote, so it wins.
     */
    private void fillApplyInfo(Map<String, Object> data) {
        if (data != null) {
            deptId = (String) data.get("applyDeptId");
            applyRealName = (String) data.get("applyRealName");
            applyUserPhone = (String) data.get("applyUserPhone");
            applyUserId = (String) data.get("applyUserId");
            sendUserPhone = (String) data.get("sendUserPhone");
            sendRealName = (String) data.get("sendRealName");
            sendUserId = (String) data.get("sendUserId");
            usepersondept.setText(TextFormatUtils.format(applyRealName));
            applyPhone.setText(TextFormatUtils.format(applyUserPhone));
            useperson.setText(TextFormatUtils.format(sendRealName));
            sendCarPhone.setText(TextFormatUtils.format(sendUserPhone));
            // applyCarDTO is another nested JSON string. When it does not parse to a map, the car
            // views and hidden car fields keep their previous values.
            String applyCarDTO = (String) data.get("applyCarDTO");
            Map<String, Object> carMap = JsonUtils.toMap(applyCarDTO);
            if (carMap != null) {
                carNo = (String) carMap.get("carNo");
                tvCarno.setText(TextFormatUtils.format(carNo));
                brand = (String) carMap.get("brand");
                model = (String) carMap.get("model");
                edBrand.setText(TextFormatUtils.format(brand));
                edModel.setText(TextFormatUtils.format(model));
                buyTime = (String) carMap.get("buyTime");
                // The display shows buyTime reparsed and reformatted as yyyy-MM-dd. The buyTime
                // field itself keeps the raw server string until submit re-reads the view.
                tvBuyTime.setText(TextFormatUtils.format(DateUtils.format("yyyy-MM-dd", DateUtils.parse(buyTime))));
                mile = (String) carMap.get("mile");
                edMile.setText(TextFormatUtils.format(mile));

                // These values feed the submit map directly, since no view holds them.
                carId = TextFormatUtils.format((String) carMap.get("carId"));
                carColor = TextFormatUtils.format((String) carMap.get("color"));
                carImage = TextFormatUtils.format((String) carMap.get("carImg"));
                isLaw = TextFormatUtils.format((String) carMap.get("isLaw"));
                useOrganId = TextFormatUtils.format((String) carMap.get("useOrganId"));
                carSign = TextFormatUtils.format((String) carMap.get("carSign"));
                carFrameNo = TextFormatUtils.format((String) carMap.get("carframeNo"));
                madaNo = TextFormatUtils.format((String) carMap.get("madaNo"));
                gasUnit = TextFormatUtils.format((String) carMap.get("gasUnit"));
                carTypeName = TextFormatUtils.format((String) carMap.get("carTypeName"));
                lastRepairTime = TextFormatUtils.format((String) carMap.get("lastRepairTime"));
                lastRepairMile = TextFormatUtils.format((String) carMap.get("lastRepairMile"));

                tvLastBaoyangTime.setText(lastRepairTime);
                edLastBaoyangMile.setText(lastRepairMile);
            }

            // type decides which sections are selected and visible. An empty or unknown type
            // leaves the defaults: repair off, maintain on, and the views as laid out.
            String type = (String) data.get("type");
            if (!JsonUtils.isEmpty(type) && TextUtils.equals("REPAIRANDMAINTAIN", type)) {
                repairSelected = true;
                maintainSelected = true;
                ivWeixiu.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                llWeixiu.setVisibility(View.VISIBLE);
                ivBaoyang.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                llBaoyang.setVisibility(View.VISIBLE);

                // Items are filled only for selected sections, because each fill method reads its
                // own content key from the same map.
                fillRepairItems(data);
                fillMaintainItems(data);
            } else if (!JsonUtils.isEmpty(type) && TextUtils.equals("REPAIR", type)) {
                repairSelected = true;
                maintainSelected = false;
                ivWeixiu.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                llWeixiu.setVisibility(View.VISIBLE);
                ivBaoyang.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                llBaoyang.setVisibility(View.GONE);

                fillRepairItems(data);
            } else if (!JsonUtils.isEmpty(type) && TextUtils.equals("MAINTAIN", type)) {
                repairSelected = false;
                maintainSelected = true;
                ivBaoyang.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                llBaoyang.setVisibility(View.VISIBLE);
                ivWeixiu.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                llWeixiu.setVisibility(View.GONE);

                fillMaintainItems(data);
            }

            // Each saved order becomes one factory bean. factoryList and factoryNames are cleared
            // first, so a repeated load does not duplicate rows.
            String applyOrderListJson = (String) data.get("applyOrderList");
            TypeToken<List<WeiBaoApplyOrderBean.ApplyOrderListBean>> applyOrdersType =
                    new TypeToken<List<WeiBaoApplyOrderBean.ApplyOrderListBean>>() {
            };
            List<WeiBaoApplyOrderBean.ApplyOrderListBean> orders =
                    JsonUtils.toList(applyOrderListJson, applyOrdersType);
            factoryList.clear();
            factoryNames.clear();

            // With no saved order the choose-text is shown and the list hidden; otherwise the list
            // is shown and the choose-text hidden.
            if (orders == null || orders.size() == 0) {
                tvChooseCompany.setVisibility(View.VISIBLE);
                listviewCompany.setVisibility(View.GONE);
            } else {
                for (int j = 0; j < orders.size(); j++) {
                    WeiBaoFactoryBean factory = new WeiBaoFactoryBean();
                    factory.setAreaId(orders.get(j).getAreaId());
                    factory.setOrganName(orders.get(j).getRepairOrganName());
                    factory.setOrganId(orders.get(j).getRepairOrganId());
                    factoryList.add(factory);
                    factoryNames.add(orders.get(j).getRepairOrganName());
                }
                if (factoryList == null || factoryList.size() == 0) {
                    tvChooseCompany.setVisibility(View.GONE);
                    listviewCompany.setVisibility(View.VISIBLE);
                } else {
                    tvChooseCompany.setVisibility(View.GONE);
                    listviewCompany.setVisibility(View.VISIBLE);
                }
                factoryAdapter.notifyDataSetChanged();

            }

            // arriveType keeps the server code for submit, and only the label is translated. A
            // code other than the three listed leaves the label unchanged while arriveType is
            // still non-empty.
            arriveType = (String) data.get("arriveType");
            if (!JsonUtils.isEmpty(arriveType) && TextUtils.equals(arriveType, "SEND")) {
                tvArriveType.setText(getString(R.string.arrive0));
            } else if (!JsonUtils.isEmpty(arriveType) && TextUtils.equals(arriveType, "RECEIVE")) {
                tvArriveType.setText(getString(R.string.arrive1));
            } else if (!JsonUtils.isEmpty(arriveType) && TextUtils.equals(arriveType, "TRAILERRECEIVE")) {
                tvArriveType.setText(getString(R.string.arrive2));
            }

            // Only the exact string YES means quoted. A missing or any other value sets isQuoted
            // to false.
            String isQuoteFlag = (String) data.get("isQuote");
            if (!JsonUtils.isEmpty(isQuoteFlag) && TextUtils.equals(isQuoteFlag, "YES")) {
                isQuoted = true;
                ivBaojia.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                ivBaojiaNo.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
            } else {
                isQuoted = false;
                ivBaojiaNo.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                ivBaojia.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
            }
            // Reapplies the factory-count rule over the saved choice. With two or more saved
            // factories, isQuoted becomes true and the radios are locked, even if the saved
            // isQuote was NO.
            if (factoryList != null && factoryList.size() != 0) {
                if (factoryList.size() == 1) {
                    ivBaojia.setClickable(true);
                    ivBaojiaNo.setClickable(true);

                } else {
                    ivBaojia.setClickable(false);
                    ivBaojiaNo.setClickable(false);
                    isQuoted = true;
                    ivBaojia.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                    ivBaojiaNo.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                }
            }

            // repairNote is preferred, and maintainNote is used only when repairNote is empty.
            // Submit always sends the note back under repairNote.
            String beizhu = (String) data.get("repairNote");
            if (!JsonUtils.isEmpty(beizhu)) {
                edBeizhu.setText(TextFormatUtils.formatOrDash(beizhu));
            } else {
                beizhu = (String) data.get("maintainNote");
                edBeizhu.setText(TextFormatUtils.formatOrDash(beizhu));
            }

            // Saved photos come from applyFileList. Entries with an empty URL are skipped.
            String json = (String) data.get("applyFileList");
            TypeToken<List<WeiBaoImageBean>> dataListType = new TypeToken<List<WeiBaoImageBean>>() {
            };
            List<WeiBaoImageBean> weiBaoImageBeans = JsonUtils.toList(json, dataListType);
            ArrayList<SingleImage> selectedImgs = new ArrayList<>();
            if (weiBaoImageBeans != null) {
                for (WeiBaoImageBean weiBaoImageBean : weiBaoImageBeans) {
                    if (JsonUtils.isEmpty(weiBaoImageBean.getUrl())) {
                        continue;
                    }

                    // The displayed path has every https replaced by http, while setUploadedPath
                    // keeps the original URL, so submit sends the stored address. setModify(true)
                    // marks the image as already uploaded.
                    SingleImage singleImage = new SingleImage(weiBaoImageBean.getUrl().replace("https", "http"), false);
                    singleImage.setModify(true);
                    singleImage.setUploadedPath(weiBaoImageBean.getUrl());
                    selectedImgs.add(singleImage);
                }
            }
            // Replaces the selector's images with the saved ones. An absent or unparseable list
            // yields an empty selection.
            imageSelector.setImages(selectedImgs);
        }

    }

    /**
     * Splits repairContent on a literal "|" (escaped because split takes a regex), so "A|B|C"
     * gives three items. Java's split drops trailing empty strings, so "A|" gives one item, while
     * an empty string gives one empty item.
     */
    private void fillRepairItems(Map<String, Object> data) {
        repairItems.clear();
        repairNames.clear();
        String repairJson = (String) data.get("repairContent");
        String[] split = repairJson.split("\\|");
        if (split.length != 0) {
            for (int i = 0; i < split.length; i++) {
                WeiBaoWXAndBYBean wxBean = new WeiBaoWXAndBYBean();
                wxBean.setText(split[i]);
                repairItems.add(wxBean);
                repairNames.add(split[i]);
            }
        }
        // As in projectCallback, the joined text is shown and the list stays hidden whenever items
        // exist.
        if (repairItems == null || repairItems.size() == 0) {
            tvWeixiu.setVisibility(View.VISIBLE);
            tvWeixiu.setText("");
            listviewWeixiu.setVisibility(View.GONE);
        } else {
            tvWeixiu.setVisibility(View.VISIBLE);
            listviewWeixiu.setVisibility(View.GONE);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < repairItems.size(); i++) {
                sb.append(repairItems.get(i).getText());
                if (i != repairItems.size() - 1) {
                    sb.append("，");
                }
            }
            tvWeixiu.setText(TextFormatUtils.format(sb.toString()));

        }
        // Notified after repairNames is rebuilt, so the adapter shows the saved names.
        weixiuAdapter.notifyDataSetChanged();
    }

    /**
     * Same parsing as fillRepairItems, applied to maintainContent and the maintain views.
     */
    private void fillMaintainItems(Map<String, Object> data) {
        maintainItems.clear();
        maintainNames.clear();
        String maintainJson = (String) data.get("maintainContent");
        String[] split = maintainJson.split("\\|");
        if (split.length != 0) {
            for (int i = 0; i < split.length; i++) {
                WeiBaoWXAndBYBean byBean = new WeiBaoWXAndBYBean();
                byBean.setText(split[i]);
                maintainItems.add(byBean);
                maintainNames.add(split[i]);
            }
        }
        if (maintainItems == null || maintainItems.size() == 0) {
            tvBaoyang.setVisibility(View.VISIBLE);
            tvBaoyang.setText("");
            listviewBaoyang.setVisibility(View.GONE);
        } else {
            tvBaoyang.setVisibility(View.VISIBLE);
            listviewBaoyang.setVisibility(View.GONE);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < maintainItems.size(); i++) {
                sb.append(maintainItems.get(i).getText());
                if (i != maintainItems.size() - 1) {
                    sb.append("，");
                }
            }
            tvBaoyang.setText(TextFormatUtils.format(sb.toString()));

        }
        baoyangAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so the bus no longer delivers events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so it may touch views. The type strings match the tags given to the
     * adapters in initAdapters. position must be a valid index into both the bean list and the
     * name list of that type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(WeiBaoDeleteItemBean event) {

        if (event != null) {
            String eventType = event.getType();
            int position = event.getPosition();

            if (!JsonUtils.isEmpty(eventType)) {
                switch (eventType) {
                    case "WEIXIU":
                        // The item is removed only from a non-empty list, and the same position is
                        // then removed from repairNames, keeping the two lists aligned.
                        if (repairItems != null && repairItems.size() != 0) {
                            repairItems.remove(position);
                        }
                        // Unlike the callbacks, a deletion that leaves items shows the list and
                        // hides the summary text.
                        if (repairItems == null || repairItems.size() == 0) {
                            tvWeixiu.setVisibility(View.VISIBLE);
                            listviewWeixiu.setVisibility(View.GONE);
                        } else {
                            tvWeixiu.setVisibility(View.GONE);
                            listviewWeixiu.setVisibility(View.VISIBLE);
                        }
                        if (repairNames != null && repairNames.size() != 0) {
                            repairNames.remove(position);
                            weixiuAdapter.notifyDataSetChanged();
                        }
                        break;
                    case "BAOYANG":
                        if (maintainItems != null && maintainItems.size() != 0) {
                            maintainItems.remove(position);
                        }
                        if (maintainItems == null || maintainItems.size() == 0) {
                            tvBaoyang.setVisibility(View.VISIBLE);
                            listviewBaoyang.setVisibility(View.GONE);
                        } else {
                            tvBaoyang.setVisibility(View.GONE);
                            listviewBaoyang.setVisibility(View.VISIBLE);
                        }
                        if (maintainNames != null && maintainNames.size() != 0) {
                            maintainNames.remove(position);
                            baoyangAdapter.notifyDataSetChanged();
                        }
                        break;
                    // After a factory is removed, the quote rule is reapplied. Going from 3 to 2
                    // stays locked; going from 2 to 1 unlocks the radios but leaves isQuoted true
                    // until the user taps.
                    case "FACTORY":
                        if (factoryList != null && factoryList.size() != 0) {
                            factoryList.remove(position);
                        }
                        if (factoryList == null || factoryList.size() == 0) {
                            tvChooseCompany.setVisibility(View.VISIBLE);
                            listviewCompany.setVisibility(View.GONE);
                            ivBaojia.setClickable(true);
                            ivBaojiaNo.setClickable(true);
                        } else {
                            tvChooseCompany.setVisibility(View.GONE);
                            listviewCompany.setVisibility(View.VISIBLE);
                            if (factoryList.size() == 1) {
                                ivBaojia.setClickable(true);
                                ivBaojiaNo.setClickable(true);
                            } else {
                                ivBaojia.setClickable(false);
                                ivBaojiaNo.setClickable(false);
                                isQuoted = true;
                                ivBaojia.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                                ivBaojiaNo.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                            }
                        }
                        // factoryNames loses the same position, so factoryAdapter stays aligned
                        // with factoryList.
                        if (factoryNames != null && factoryNames.size() != 0) {
                            factoryNames.remove(position);
                            factoryAdapter.notifyDataSetChanged();
                        }

                        break;
                }
            }
        }
    }

    /**
     * Each adapter holds the name list object itself. Those lists are only cleared and refilled,
     * never reassigned, which keeps the adapters bound to current data.
     */
    private void initAdapters() {
        weixiuAdapter = new WeiBaoItemAdapter(this, repairNames, "WEIXIU");
        listviewWeixiu.setAdapter(weixiuAdapter);
        baoyangAdapter = new WeiBaoItemAdapter(this, maintainNames, "BAOYANG");
        listviewBaoyang.setAdapter(baoyangAdapter);
        factoryAdapter = new WeiBaoItemAdapter(this, factoryNames, "FACTORY");
        listviewCompany.setAdapter(factoryAdapter);
    }

    /**
     * Limits the two mileage inputs through InputFilterUtils.createDecimalFilters. A row tap in
     * any of the three lists ignores the tapped position and reopens the whole picker with the
     * current selection and the matching callback.
     */
    private void setupListeners() {
        // 输入文本限制
        edLastBaoyangMile.setFilters(InputFilterUtils.createDecimalFilters(edLastBaoyangMile, 7, 2));
        edMile.setFilters(InputFilterUtils.createDecimalFilters(edMile, 7, 2));

        // ListView 点击监听
        listviewWeixiu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                WeiBaoWXAndBYProjectActivity.launch(WeiBaoModifyOrderActivity.this, true, repairItems, projectCallback);
            }
        });

        listviewBaoyang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                WeiBaoWXAndBYProjectActivity.launch(WeiBaoModifyOrderActivity.this, false, maintainItems, projectCallback);
            }
        });

        listviewCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                // Passes the current factoryList so the picker can start from what is already
                // chosen, and reports through factoryCallback.
                WeiBaoChooseFactoryActivity.start(WeiBaoModifyOrderActivity.this, factoryList, factoryCallback);
            }
        });
    }


    /**
     * Loads the car list and arrival types with request type 2 and no parameters. It builds the
     * car selector on llCarno and tvCarno, and picking a car triggers loadCarDetail, which
     * overwrites the car fields and views.
     */
    private void loadCarAndArriveTypes() {

        HttpRequestTask httpRequestTask = new HttpRequestTask(this,null);
        httpRequestTask.setRequestType(2);
        httpRequestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> rspinfo) {
                try {
                    String r = (String) result.get("result");
                    if (!r.equals("success")) {
                        showToast(result.get("message").toString());
                    } else {
                        Map<String, Object> baseModel = JsonUtils.toMap((String) result.get("model"));
                        String carMapListJson = (String) baseModel.get("carMapList");
                        String arriveTypeListJson = (String) baseModel.get("arriveTypeList");
                        TypeToken<List<WeiBaoCarInfoBean>> type1 = new TypeToken<List<WeiBaoCarInfoBean>>() {
                        };
                        TypeToken<List<WeiBaoArriveTypeBean>> type2 = new TypeToken<List<WeiBaoArriveTypeBean>>() {
                        };
                        // The selector is given this freshly parsed list instance. carList may be
                        // null if parsing yields nothing, and the tv_carno tap checks for that.
                        carList = JsonUtils.toList(carMapListJson, type1);
                        carSelector = new WeiBaoCarNoSelector(WeiBaoModifyOrderActivity.this, llCarno, tvCarno, carList);
                        carSelector.setOnCarSelectListener(new WeiBaoCarNoSelector.CarSelectListener() {
                            @Override
                            public void onCarSelected(WeiBaoCarInfoBean carInfo) {
                                selectedCar = carInfo;
                                if (selectedCar != null) {
                                    loadCarDetail();
                                }
                            }
                        });
                        arriveTypeList = JsonUtils.toList(arriveTypeListJson, type2);
                        // carNoList and arriveTypeNames are appended to, not cleared, each time
                        // this callback runs.
                        if (carList != null && carList.size() != 0) {
                            for (int m = 0; m < carList.size(); m++) {
                                carNoList.add(carList.get(m).getCarNo());
                            }
                        }
                        if (arriveTypeList != null && arriveTypeList.size() != 0) {
                            for (int n = 0; n < arriveTypeList.size(); n++) {
                                arriveTypeNames.add(arriveTypeList.get(n).getText());
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.system_error));
                }
            }
        });
        httpRequestTask.execute(ApiConstants.carAndArriveTypeUrl);
    }


    private void initImageSelector() {
        // Allows at most 5 images in picgridview and uses car_easy_photo_add_normal as the add
        // tile.
        imageSelector = ImageSelectorHelper.create(this, picgridview, 5, R.mipmap.car_easy_photo_add_normal);
    }

    /**
     * Entry point for opening the editor. The extra key matches the one readIntent reads.
     */
    public static void start(Context from, String applyId) {
        Intent intent = new Intent(from, WeiBaoModifyOrderActivity.class);
        intent.putExtra("applyId", applyId);
        from.startActivity(intent);
    }

    /**
     * Repair on with maintain on turns repair off; repair on alone stays on; repair off turns on.
     * Hiding a section keeps its items, but submit only validates and sends the sections that are
     * selected.
     */
    private void toggleRepair() {
        if (repairSelected) {
            if (maintainSelected) {
                // 当前两个都是选中状态，点击维修则取消选中（至少保留一个）
                repairSelected = false;
                ivWeixiu.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                llWeixiu.setVisibility(View.GONE);
            } else {
                // 只有维修选中，不能取消
                repairSelected = true;
                ivWeixiu.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                llWeixiu.setVisibility(View.VISIBLE);
            }
        } else {
            repairSelected = true;
            ivWeixiu.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
            llWeixiu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as toggleRepair with the roles swapped, so the two flags can never both be false.
     */
    private void toggleMaintain() {
        if (maintainSelected) {
            if (repairSelected) {
                // 当前两个都是选中状态，点击保养则取消选中（至少保留一个）
                maintainSelected = false;
                ivBaoyang.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                llBaoyang.setVisibility(View.GONE);
            } else {
                // 只有保养选中，不能取消
                maintainSelected = true;
                ivBaoyang.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                llBaoyang.setVisibility(View.VISIBLE);
            }
        } else {
            maintainSelected = true;
            ivBaoyang.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
            llBaoyang.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Offers years from 30 before to 30 after the current year. With nothing picked yet it opens
     * at index 0 and the earliest year with today's month and day; otherwise it reopens at the
     * last picked date, which may have come from the last-maintain picker.
     */
    private void showBuyTimePicker() {
        DateTimePickerDialog picker = new DateTimePickerDialog(this,
                true, calendar.get(Calendar.YEAR) - 30, calendar.get(Calendar.YEAR) + 30, true);
        picker.setDialogTitle(getString(R.string.please_choose_buy_car_time));
        if (pickedYear == 0 && pickedMonth == 0 && pickedDay == 0) {
            picker.setInitDate(0, calendar.get(Calendar.YEAR) - 30,
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        } else {
            picker.setInitDate(pickedYearIndex, pickedYear,
                    pickedMonth, pickedDay, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        }

        picker.setPickerMode(1);
        picker.show();
        picker.setOnDateTimePickedListener(new DateTimePickerDialog.DateTimePickedListener() {
            @Override
            public void onDateTimePicked(int index, int year, int month, int day, String hour, String minuteStr, boolean modeDateFullYear) {
                // On the first pick, month is shifted by one unless modeDateFullYear is true, so
                // month 4 with the flag false is stored as 5. Later picks store month as
                // delivered.
                if (pickedYear == 0 && pickedMonth == 0 && pickedDay == 0) {
                    pickedYearIndex = index;
                    pickedYear = year;
                    if (modeDateFullYear) {
                        pickedMonth = month;
                    } else {
                        pickedMonth = month + 1;
                    }
                    pickedDay = day;
                } else {
                    pickedYearIndex = index;
                    pickedYear = year;
                    pickedMonth = month;
                    pickedDay = day;
                }
                // The date is assembled without zero padding (month 3 and day 7 appear as single
                // digits) and passed through DateUtils.normalize before being shown. It is also
                // stored in buyTime.
                buyTime = pickedYear + "-" + pickedMonth + "-" + pickedDay;
                buyTime = DateUtils.normalize(buyTime);
                tvBuyTime.setText(buyTime);
            }
        });
    }

    /**
     * Same picker setup and shared date fields as showBuyTimePicker, plus a check that the chosen
     * day is not in the future.
     */
    private void showLastBaoyangPicker() {
        DateTimePickerDialog picker = new DateTimePickerDialog(this,
                true, calendar.get(Calendar.YEAR) - 30, calendar.get(Calendar.YEAR) + 30, true);
        picker.setDialogTitle(getString(R.string.please_choose_last_baoyang_time));
        if (pickedYear == 0 && pickedMonth == 0 && pickedDay == 0) {
            picker.setInitDate(0, calendar.get(Calendar.YEAR) - 30,
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        } else {
            picker.setInitDate(pickedYearIndex, pickedYear,
                    pickedMonth, pickedDay, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        }

        picker.setPickerMode(1);
        picker.show();
        picker.setOnDateTimePickedListener(new DateTimePickerDialog.DateTimePickedListener() {
            @Override
            public void onDateTimePicked(int index, int year, int month, int day, String hour, String minuteStr, boolean modeDateFullYear) {
                if (pickedYear == 0 && pickedMonth == 0 && pickedDay == 0) {
                    pickedYearIndex = index;
                    pickedYear = year;
                    if (modeDateFullYear) {
                        pickedMonth = month;
                    } else {
                        pickedMonth = month + 1;
                    }
                    pickedDay = day;
                } else {
                    pickedYearIndex = index;
                    pickedYear = year;
                    pickedMonth = month;
                    pickedDay = day;
                }
                // Both dates go through the same yyyy-MM-dd pattern, so the comparison is per day
                // and today itself is accepted. A future day shows alertmsg4 and leaves the label
                // unchanged, although the shared picked fields have already moved to that day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String date = pickedYear + "-" + pickedMonth + "-" + pickedDay;
                String normalizedDate = DateUtils.normalize(date);
                String today = sdf.format(new Date());
                try {
                    Date selectedDate = sdf.parse(normalizedDate);
                    Date todayDate = sdf.parse(today);
                    if (selectedDate.getTime() <= todayDate.getTime()) {
                        tvLastBaoyangTime.setText(normalizedDate);
                    } else {
                        showToast(getString(R.string.alertmsg4));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Fetches the chosen car's details and its last repair with request type 2. The car response
     * uses different keys from the saved applyCarDTO (models, id, pic, watch, vin, madano,
     * pailiang, type, law), mapped here onto the same fields.
     */
    private void loadCarDetail() {
        HttpRequestTask httpRequestTask = new HttpRequestTask(this,null);
        Map<String, Object> map = new HashMap<>();

        map.put("carId", selectedCar.getCarId());
        map.put("carNo", selectedCar.getCarNo());

        httpRequestTask.setRequestType(2);
        httpRequestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> rspinfo) {
                try {
                    String r = (String) result.get("result");
                    if (!r.equals("success")) {
                        showToast(result.get("message").toString());
                    } else {
                        Map<String, Object> modelMap = JsonUtils.toMap((String) result.get("model"));
                        String car = (String) modelMap.get("car");
                        String lastRepair = (String) modelMap.get("lastRepairByCarNo");
                        // Reset before parsing so an exception in toMap leaves null rather than
                        // the previous car's map.
                        carMap = null;
                        carMap = JsonUtils.toMap(car);
                        lastRepairMap = null;
                        lastRepairMap = JsonUtils.toMap(lastRepair);
                        if (carMap != null) {
                            brand = TextFormatUtils.format((String) carMap.get("brand"));
                            model = TextFormatUtils.format((String) carMap.get("models"));
                            carId = TextFormatUtils.format((String) carMap.get("id"));
                            carColor = TextFormatUtils.format((String) carMap.get("color"));
                            carImage = TextFormatUtils.format((String) carMap.get("pic"));
                            edBrand.setText(brand);
                            edModel.setText(model);
                            mile = TextFormatUtils.format((String) carMap.get("watch"));
                            // organ is a nested JSON string. When it does not parse, useOrganId
                            // keeps its previous value.
                            String carOrgan = (String) carMap.get("organ");
                            Map<String, Object> organMap = JsonUtils.toMap(carOrgan);
                            if (organMap != null) {
                                useOrganId = TextFormatUtils.format((String) organMap.get("id"));
                            }
                            carSign = TextFormatUtils.format((String) carMap.get("carsign"));
                            edMile.setText(mile);
                            carFrameNo = TextFormatUtils.format((String) carMap.get("vin"));
                            madaNo = TextFormatUtils.format((String) carMap.get("madano"));
                            gasUnit = TextFormatUtils.format((String) carMap.get("pailiang"));
                            carTypeName = TextFormatUtils.format((String) carMap.get("type"));
                            // 0：非法规(NO) | 1：法规(YES)
                            String isLawFlag = (String) carMap.get("law");
                            // Maps the law flag "1" to YES and anything else, including a missing
                            // car map, to NO.
                            if (!JsonUtils.isEmpty(isLawFlag) && TextUtils.equals("1", isLawFlag)) {
                                isLaw = "YES";
                            } else {
                                isLaw = "NO";
                            }
                        } else {
                            isLaw = "NO";
                        }
                        // Without a last-repair record, both last-repair fields and views are
                        // cleared, so values from a previously chosen car do not remain.
                        if (lastRepairMap != null) {
                            lastRepairTime = TextFormatUtils.format((String) lastRepairMap.get("lastRepairTime"));
                            lastRepairMile = TextFormatUtils.format((String) lastRepairMap.get("lastRepairMile"));
                            tvLastBaoyangTime.setText(lastRepairTime);
                            edLastBaoyangMile.setText(lastRepairMile);
                        } else {
                            lastRepairTime = "";
                            lastRepairMile = "";
                            tvLastBaoyangTime.setText(lastRepairTime);
                            edLastBaoyangMile.setText(lastRepairMile);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.system_error));
                }
            }
        });
        httpRequestTask.execute(ApiConstants.carDetailUrl, map);
    }

    private void selectApplier() {
        // 复用 SelectApplyerActivity 选择应用人或调度人
        Intent intent = new Intent(this, SelectApplyerActivity.class);
        startActivityForResult(intent, 7);
    }

    /**
     * resultCode is not checked, so any non-null data returned for request 7 is applied.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7 && data != null) {
            // The applier result also carries deptId and uses idcard as the user id. The sender
            // result fills only the sender id, name and phone.
            if (isSelectingApplier) {
                deptId = data.getStringExtra("deptId");
                applyRealName = data.getStringExtra("selectRealName");
                applyUserId = data.getStringExtra("idcard");
                applyUserPhone = data.getStringExtra("selectPhone");
                usepersondept.setText(applyRealName);
                applyPhone.setText(applyUserPhone);
            } else {
                sendUserId = data.getStringExtra("idcard");
                sendRealName = data.getStringExtra("selectRealName");
                sendUserPhone = data.getStringExtra("selectPhone");
                useperson.setText(sendRealName);
                sendCarPhone.setText(sendUserPhone);
            }
        }
    }

    /**
     * Reached through the debouncing listeners attached by the view binder, for exactly the 14 ids
     * listed in the annotation.
     */
    @OnClick({R.id.rl_top, R.id.tv_last_baoyang_time, R.id.tv_carno,
            R.id.iv_weixiu, R.id.iv_baoyang,
            R.id.tv_buy_time, R.id.iv_send_user, R.id.tv_weixiu, R.id.tv_baoyang,
            R.id.tv_choose_company, R.id.tv_arrive_type, R.id.iv_baojia, R.id.submit, R.id.iv_baojia_no})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                submitOrder();
                break;
            case R.id.tv_carno:
                // carSelector is created in the same callback that fills carList, so a non-empty
                // carList guarantees the selector exists.
                if (carList != null && carList.size() != 0) {
                    carSelector.showPicker();
                } else {
                    showToast(getString(R.string.no_data));
                }
                break;
            case R.id.tv_buy_time:
                showBuyTimePicker();
                break;
            case R.id.tv_last_baoyang_time:
                showLastBaoyangPicker();
                break;
            case R.id.tv_weixiu:
                WeiBaoWXAndBYProjectActivity.launch(this, true, repairItems, projectCallback);
                break;
            case R.id.tv_baoyang:
                WeiBaoWXAndBYProjectActivity.launch(this, false, maintainItems, projectCallback);
                break;
            case R.id.tv_arrive_type:
                if (arriveTypeList != null && arriveTypeList.size() != 0) {
                    OptionPickerDialog2.with(this)
                            .setSelectedPosition(selectedArriveIndex)
                            .setTitle(getString(R.string.please_choose_arrive_type))
                            .setItems(arriveTypeNames)
                            .setOnOptionSelectListener(new OptionPickerDialog2.OnOptionSelectListener() {
                                @Override
                                public void onOptionSelected(int index, String selectedOption) {
                                    tvArriveType.setText(selectedOption);
                                    selectedArriveIndex = index;
                                    // The label shown is the option text, while arriveType gets
                                    // the value of the element at the same index, using the
                                    // parallel order of arriveTypeNames and arriveTypeList.
                                    arriveType = arriveTypeList.get(selectedArriveIndex).getValue();
                                }
                            }).setShowType(1).show();
                } else {
                    showToast(getString(R.string.no_data));
                }
                break;
            case R.id.rl_top:
                isSelectingApplier = true;
                selectApplier();
                break;
            case R.id.iv_baojia:
                // Taps reach this case only while the radio is clickable. With two or more
                // factories the radios are locked and isQuoted stays true.
                isQuoted = true;
                ivBaojia.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                ivBaojiaNo.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                break;
            case R.id.iv_weixiu:
                toggleRepair();
                break;
            case R.id.iv_baoyang:
                toggleMaintain();
                break;
            case R.id.iv_send_user:
                isSelectingApplier = false;
                selectApplier();
                break;
            case R.id.tv_choose_company:
                WeiBaoChooseFactoryActivity.start(this, factoryList, factoryCallback);
                break;
            case R.id.iv_baojia_no:
                isQuoted = false;
                ivBaojiaNo.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                ivBaojia.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                break;
        }
    }


    /**
     * Reads the form, stops at the first failed check with a toast, collects uploaded image paths,
     * and opens the confirm dialog. Nothing is sent from here.
     */
    private void submitOrder() {
        // 1.获取各种状态以及文本框的值
        carNo = tvCarno.getText().toString().trim();
        brand = edBrand.getText().toString().trim();
        model = edModel.getText().toString().trim();
        buyTime = tvBuyTime.getText().toString().trim();
        mile = edMile.getText().toString().trim();

        lastRepairTime = tvLastBaoyangTime.getText().toString().trim();
        lastRepairMile = edLastBaoyangMile.getText().toString().trim();
        // Despite its name, this holds the arrival type label. It is passed to the dialog only for
        // display, while arriveType carries the code.
        String usePersonStr = tvArriveType.getText().toString().trim();
        String beizhu = edBeizhu.getText().toString().trim();

        String name = useperson.getText().toString().trim();
        // sendUserId survives only if the typed sender name still equals the name last loaded or
        // selected. Editing the name by hand drops the id, so submit sends just the name and
        // phone.
        if (!JsonUtils.isEmpty(name) && !JsonUtils.isEmpty(sendRealName) && TextUtils.equals(name, sendRealName)) {
            sendUserId = sendUserId;
        } else {
            sendUserId = "";
        }

        // The applier phone is editable and re-read here, but applyRealName comes only from
        // loading or selection, because its view is a plain TextView.
        applyUserPhone = applyPhone.getText().toString().trim();

        // 2.检查各种必填值，不合法直接报错
        if (TextUtils.isEmpty(applyRealName)) {
            showToast(getString(R.string.selectusecarperson));
            return;
        }
        if (TextUtils.isEmpty(applyUserPhone)) {
            showToast(getString(R.string.applyphonenotnull));
            return;
        }

        if (JsonUtils.isEmpty(carNo)) {
            showToast(getString(R.string.selectcarno));
            return;
        }
        if (JsonUtils.isEmpty(brand)) {
            showToast(getString(R.string.please_input_car_brand));
            return;
        }
        if (JsonUtils.isEmpty(model)) {
            showToast(getString(R.string.please_input_car_model));
            return;
        }
        if (JsonUtils.isEmpty(mile)) {
            showToast(getString(R.string.please_input_car_mile));
            return;
        }

        // Item lists are checked only for selected sections. A hidden section with items, or
        // without them, does not block submitting.
        if (repairSelected) {
            if (repairItems == null || repairItems.size() == 0) {
                showToast(getString(R.string.pleasechoosefailurephenomenon));
                return;
            }
        }
        if (maintainSelected) {
            if (maintainItems == null || maintainItems.size() == 0) {
                showToast(getString(R.string.please_choose_baoyang_project));
                return;
            }
        }

        if (factoryList == null || factoryList.size() == 0) {
            showToast(getString(R.string.please_choose_weibao_company));
            return;
        }

        if (JsonUtils.isEmpty(arriveType)) {
            showToast(getString(R.string.please_choose_arrive_type));
            return;
        }
        // Waiting for uploads ensures each selected image has an uploaded path to collect below.
        if (imageSelector.isUploading()) {
            showToast(getString(R.string.upload_not_finished));
            return;
        }

        ArrayList<SingleImage> selectedImages = imageSelector.getSelectedImages();
        imageUrls.clear();
        // Saved images got their uploaded path in fillApplyInfo, and newly added ones get it from
        // the selector after uploading.
        for (SingleImage singleImage : selectedImages) {
            imageUrls.add(singleImage.getUploadedPath());
        }

        // 3.弹框预览数据，确认即可提交
        showConfirmDialog(usePersonStr, beizhu, name);
    }

    /**
     * Shows a preview of the values gathered by submitOrder. The confirm button builds and posts
     * the submit map, and the cancel button only closes the dialog.
     */
    private void showConfirmDialog(String arriveTypeV, String beizhu, String name) {
        View view = View.inflate(this, R.layout.car_easy_apply_weibao_reconfig_sure_dialog, null);
        final Dialog dialog = DialogUtils.showDialog(this, view, 1.0F);

        TextView tv_applyer = (TextView) view.findViewById(R.id.tv_applyer);
        TextView tv_applyer_phone = (TextView) view.findViewById(R.id.tv_applyer_phone);
        TextView tv_carno = (TextView) view.findViewById(R.id.tv_carno);
        TextView tv_brand = (TextView) view.findViewById(R.id.tv_brand);
        TextView tv_buy_time = (TextView) view.findViewById(R.id.tv_buy_time);
        TextView tv_mile = (TextView) view.findViewById(R.id.tv_mile);
        AlawaysMarqueeTextView tv_weixiu = (AlawaysMarqueeTextView) view.findViewById(R.id.tv_weixiu);
        AlawaysMarqueeTextView tv_baoyang = (AlawaysMarqueeTextView) view.findViewById(R.id.tv_baoyang);
        AlawaysMarqueeTextView tv_company = (AlawaysMarqueeTextView) view.findViewById(R.id.tv_company);
        TextView tv_arrive_type = (TextView) view.findViewById(R.id.tv_arrive_type);
        TextView tv_baojia_type = (TextView) view.findViewById(R.id.tv_baojia_type);
        TextView tv_beizhu = (TextView) view.findViewById(R.id.tv_beizhu);
        Button submit_dialog = (Button) view.findViewById(R.id.submit_dialog);
        Button cancel_button = (Button) view.findViewById(R.id.cancel_button);
        LinearLayout ll_pic = (LinearLayout) view.findViewById(R.id.ll_pic);
        NoScrollGridView picgridView = (NoScrollGridView) view.findViewById(R.id.picgridView);

        TextView tv_last_baoyang_time = (TextView) view.findViewById(R.id.tv_last_baoyang_time);
        TextView tv_last_baoyang_mile = (TextView) view.findViewById(R.id.tv_last_baoyang_mile);

        // The photo section is hidden when there are no images. Otherwise each uploaded path
        // becomes an ImageDetailBean shown in a grid.
        List<ImageDetailBean> imageDetailBeans = new ArrayList<>();
        if (imageUrls == null || imageUrls.size() == 0) {
            ll_pic.setVisibility(View.GONE);
        } else {
            ll_pic.setVisibility(View.VISIBLE);
            for (int i = 0; i < imageUrls.size(); i++) {
                ImageDetailBean imageDetailBean = new ImageDetailBean();
                imageDetailBean.setImgUrl(imageUrls.get(i));
                imageDetailBeans.add(imageDetailBean);
            }
        }
        if (imageDetailBeans.size() != 0) {
            ImageGridAdapter imageGridAdapter = new ImageGridAdapter(this, imageDetailBeans, false);
            picgridView.setAdapter(imageGridAdapter);
        }

        tv_applyer.setText(TextFormatUtils.formatOrDash(applyRealName));
        tv_applyer_phone.setText(TextFormatUtils.formatOrDash(applyUserPhone));
        tv_carno.setText(TextFormatUtils.formatOrDash(carNo));
        // Brand and model are concatenated with no separator.
        tv_brand.setText(TextFormatUtils.formatOrDash(brand + model));
        tv_buy_time.setText(TextFormatUtils.formatOrDash(buyTime));
        tv_mile.setText(TextFormatUtils.formatOrDash(mile));

        tv_last_baoyang_time.setText(TextFormatUtils.formatOrDash(lastRepairTime));
        tv_last_baoyang_mile.setText(TextFormatUtils.formatOrDash(lastRepairMile));

        tv_arrive_type.setText(TextFormatUtils.formatOrDash(arriveTypeV));
        tv_beizhu.setText(TextFormatUtils.formatOrDash(beizhu));
        // The repair and maintain texts are set only for selected, non-empty sections. Otherwise
        // the dialog keeps whatever its layout shows.
        if (repairSelected && repairNames != null && repairNames.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < repairNames.size(); i++) {
                sb.append(repairNames.get(i));
                if (i != repairNames.size() - 1) {
                    sb.append("，");
                }
            }
            tv_weixiu.setText(TextFormatUtils.formatOrDash(sb.toString()));
        }
        if (maintainSelected && maintainNames != null && maintainNames.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < maintainNames.size(); i++) {
                sb.append(maintainNames.get(i));
                if (i != maintainNames.size() - 1) {
                    sb.append("，");
                }
            }
            tv_baoyang.setText(TextFormatUtils.formatOrDash(sb.toString()));
        }
        if (factoryList != null && factoryList.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < factoryList.size(); i++) {
                sb.append(factoryList.get(i).getOrganName());
                if (i != factoryList.size() - 1) {
                    sb.append("，");
                }
            }
            tv_company.setText(TextFormatUtils.formatOrDash(sb.toString()));
        }
        if (isQuoted) {
            tv_baojia_type.setText(getString(R.string.shi));
        } else {
            tv_baojia_type.setText(getString(R.string.fou));
        }
        // These four strings are computed once when the dialog opens. Changes made to the lists
        // while the dialog is showing are not sent.
        final String imgUrlStr = toImageJson(imageUrls);
        final String orderJson = toFactoryJson(factoryList);
        final String repairContent = DialogUtils.toJsonArray(repairNames);
        final String maintainContent = DialogUtils.toJsonArray(maintainNames);
        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is built at tap time. Optional people, image, arrival, note and car
                // fields are added only when non-empty.
                Map<String, Object> map = new HashMap<>();
                if (!JsonUtils.isEmpty(applyRealName)) {
                    map.put("applyRealName", applyRealName);
                }
                if (!JsonUtils.isEmpty(deptId)) {
                    map.put("applyDeptId", deptId);
                }
                if (!JsonUtils.isEmpty(applyUserPhone)) {
                    map.put("applyUserPhone", applyUserPhone);
                }
                if (!JsonUtils.isEmpty(applyUserId)) {
                    map.put("applyUserId", applyUserId);
                }

                if (!JsonUtils.isEmpty(imgUrlStr)) {
                    map.put("imgUrlStr", imgUrlStr);
                }
                // 调度人
                if (!JsonUtils.isEmpty(name)) {
                    map.put("sendRealName", name);
                }

                // The sender phone is read from its field at confirm time, not when the dialog
                // opened.
                sendUserPhone = sendCarPhone.getText().toString().trim();

                if (!JsonUtils.isEmpty(sendUserPhone)) {
                    map.put("sendUserPhone", sendUserPhone);
                }
                if (!JsonUtils.isEmpty(sendUserId)) {
                    map.put("sendUserId", sendUserId);
                }

                if (isQuoted) {
                    map.put("isQuote", "YES");
                } else {
                    map.put("isQuote", "NO");
                }

                // applyId is always sent, even when null, along with isHistory NO.
                map.put("applyId", applyId);
                map.put("isHistory", "NO");
                // The selection flags become the type, and the content of an unselected section is
                // sent as an empty string. Both flags false cannot occur, because of the toggle
                // rules.
                if (repairSelected && maintainSelected) {
                    map.put("type", "REPAIRANDMAINTAIN");
                    map.put("repairContent", repairContent);
                    map.put("maintainContent", maintainContent);
                } else if (repairSelected) {
                    map.put("type", "REPAIR");
                    map.put("repairContent", repairContent);
                    map.put("maintainContent", "");
                } else if (maintainSelected) {
                    map.put("type", "MAINTAIN");
                    map.put("maintainContent", maintainContent);
                    map.put("repairContent", "");
                }
                if (!JsonUtils.isEmpty(arriveType)) {
                    map.put("arriveType", arriveType);
                }
                // The note is always sent as repairNote, whatever the type.
                if (!JsonUtils.isEmpty(beizhu)) {
                    map.put("repairNote", beizhu);
                }
                // Always sent. submitOrder has already ensured at least one factory.
                map.put("orderJson", orderJson);
                if (!JsonUtils.isEmpty(carNo)) {
                    map.put("carNo", carNo);
                }
                if (!JsonUtils.isEmpty(brand)) {
                    map.put("brand", brand);
                }
                if (!JsonUtils.isEmpty(model)) {
                    map.put("model", model);
                }
                if (!JsonUtils.isEmpty(buyTime)) {
                    map.put("buyTime", buyTime);
                }
                if (!JsonUtils.isEmpty(mile)) {
                    map.put("mile", mile);
                }

                // Car attributes without views are sent unconditionally, as last set by
                // fillApplyInfo or loadCarDetail.
                map.put("isLaw", isLaw);
                map.put("carId", carId);
                map.put("color", carColor);
                map.put("carImg", carImage);
                map.put("useOrganId", useOrganId);
                map.put("carSign", carSign);
                map.put("carframeNo", carFrameNo);
                map.put("madaNo", madaNo);
                map.put("gasUnit", gasUnit);
                map.put("carTypeName", carTypeName);


                map.put("lastRepairTime", lastRepairTime);
                map.put("lastRepairMile", lastRepairMile);
                HttpRequestTask httpRequestTask = new HttpRequestTask(WeiBaoModifyOrderActivity.this,null);
                httpRequestTask.setRequestType(0);
                httpRequestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, Map<String, String> rspinfo) {
                        try {
                            // The server message is shown whether or not the call succeeds. Only
                            // success broadcasts WeiBaoModifyEvent, closes the dialog and finishes
                            // the screen. A missing result or message key lands in the catch and
                            // shows data_exception.
                            String r = result.get("result").toString();
                            String message = result.get("message").toString();
                            DialogUtils.showToast(WeiBaoModifyOrderActivity.this, message);
                            if ("success".equals(r)) {
                                EventBus.getDefault().post(new WeiBaoModifyEvent());
                                dialog.dismiss();
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogUtils.showToast(WeiBaoModifyOrderActivity.this, getString(R.string.data_exception));
                        }
                    }
                });
                httpRequestTask.execute(ApiConstants.submitOrderUrl, map);

            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns null for a null or empty list, so imgUrlStr is then left out of the submit map. Two
     * paths become a two-element array, each element being {"imgUrl": path}, in list order.
     */
    String toImageJson(List<String> imageUrls) {
        String imgUrlStr = null;
        try {
            if (imageUrls != null && imageUrls.size() != 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < imageUrls.size(); i++) {
                    String imageUrl = imageUrls.get(i);
                    JSONObject object = new JSONObject();
                    object.put("imgUrl", imageUrl);


                    jsonArray.put(i, object);
                }
                imgUrlStr = jsonArray.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imgUrlStr;
    }

    /**
     * Each factory becomes an object with repairOrganId, repairOrganName, areaId and a constant
     * win of YES, in list order. An empty list yields "[]", and a JSONException yields null.
     */
    static String toFactoryJson(List<WeiBaoFactoryBean> factories) {
        String orderJson = null;
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < factories.size(); i++) {
                WeiBaoFactoryBean factoryBean = factories.get(i);
                JSONObject object = new JSONObject();
                object.put("repairOrganId", factoryBean.getOrganId());
                object.put("repairOrganName", factoryBean.getOrganName());
                object.put("areaId", factoryBean.getAreaId());
                object.put("win", "YES");


                jsonArray.put(i, object);
            }
            orderJson = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderJson;
    }

}
