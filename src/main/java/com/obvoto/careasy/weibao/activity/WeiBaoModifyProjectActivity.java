/*
 * Activity screen for changing the repair items, maintenance items and repair organizations of an
 * existing application identified by applyId. onCreate binds the views, builds three list adapters
 * and then calls loadDetail, whose callback shows or hides the organization and project sections
 * from server switches and passes the application data to fillData. fillData fills paired bean and
 * text lists and records the original summary texts. User edits return through weixiuCallback,
 * factoryCallback and WeiBaoDeleteItemBean events, all changing those same lists. submit validates
 * the lists, compares current and original texts to set change flags, posts everything, and on
 * success broadcasts WeiBaoShenHeModifyProjectFinishEvent and closes.
 */
package com.obvoto.careasy.weibao.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.TextFormatUtils;
import com.obvoto.careasy.view.NoScrollListView;
import com.obvoto.careasy.view.btn.BigButton;
import com.obvoto.careasy.weibao.adapter.WeiBaoItemAdapter;
import com.obvoto.careasy.weibao.bean.WeiBaoApplyOrderBean;
import com.obvoto.careasy.weibao.bean.WeiBaoDeleteItemBean;
import com.obvoto.careasy.weibao.bean.WeiBaoFactoryBean;
import com.obvoto.careasy.weibao.bean.WeiBaoShenHeModifyProjectFinishEvent;
import com.obvoto.careasy.weibao.bean.WeiBaoWXAndBYBean;

import java.util.ArrayList;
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
 * 修改项目
 */

public class WeiBaoModifyProjectActivity extends BaseActivity {

    @Bind(R.id.tv_sn)
    TextView tv_sn;
    @Bind(R.id.iv_weixiu)
    ImageView ivWeixiu;
    @Bind(R.id.iv_baoyang)
    ImageView ivBaoyang;
    @Bind(R.id.tv_weixiu)
    TextView tvWeixiu;
    @Bind(R.id.listview_weixiu)
    NoScrollListView listviewWeixiu;
    @Bind(R.id.tv_baoyang)
    TextView tvBaoyang;
    @Bind(R.id.listview_baoyang)
    NoScrollListView listviewBaoyang;
    @Bind(R.id.tv_choose_company)
    TextView tvChooseCompany;
    @Bind(R.id.listview_company)
    NoScrollListView listviewCompany;
    @Bind(R.id.submit)
    BigButton submit;
    @Bind(R.id.ll_weixiu)
    LinearLayout llWeixiu;
    @Bind(R.id.ll_baoyang)
    LinearLayout llBaoyang;
    @Bind(R.id.ll_factory)
    LinearLayout llFactory;
    @Bind(R.id.ll_project)
    LinearLayout llProject;


    /**
     * Built in initAdapters over weixiuTexts, baoyangTexts and companyNames; code that changes
     * those lists calls notifyDataSetChanged on the matching adapter afterwards.
     */
    private WeiBaoItemAdapter weixiuAdapter, baoyangAdapter, companyAdapter;

    /**
     * Which sections are selected. fillData sets both from the application type, the toggles keep
     * at least one true, and submit uses them to decide which content fields carry data.
     */
    private boolean weixiuChecked = false;
    private boolean baoyangChecked = true;
    /**
     * Read from the launching intent and sent with both the detail and the submit request; stays
     * null if the intent has no such extra.
     */
    private String applyId;

    /**
     * Paired with weixiuTexts (and baoyangList with baoyangTexts): the bean list goes to the
     * picker and drives validation, while the text list feeds the adapter and the submitted
     * content. Every change removes or rebuilds both at the same index.
     */
    private List<WeiBaoWXAndBYBean> weixiuList = new ArrayList<>();
    private List<WeiBaoWXAndBYBean> baoyangList = new ArrayList<>();
    private List<String> weixiuTexts = new ArrayList<>();
    private List<String> baoyangTexts = new ArrayList<>();
    /**
     * factoryList and companyNames are paired the same way; the beans become the order JSON and
     * the names feed companyAdapter.
     */
    private List<WeiBaoFactoryBean> factoryList = new ArrayList<>();
    private List<String> companyNames = new ArrayList<>();

    /**
     * Captured once in fillData and compared in submit; an empty original always yields a change
     * flag of "0".
     */
    private String originalRepairText = "", originalMaintainText = "", originalOrganNames = "";
    /**
     * Recomputed on each submit from the summary views and the current factoryList.
     */
    private String currentRepairText = "", currentMaintainText = "", currentOrganNames = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibao_car_easy_re_weibao_modify_project);
        // Registration here is paired with unregister in onDestroy; without it onReceiveEvent
        // would never receive delete events.
        EventBus.getDefault().register(this);
        // Binding must happen before initAdapters and initListeners, which call methods on the
        // bound list views.
        ButterKnife.bind(this);
        loadIntentData();
        // Adapters are created before loadDetail because fillData and its helpers call
        // notifyDataSetChanged on them.
        initAdapters();
        initListeners();
        loadDetail();
        initActionBar();
    }

    /**
     * Replaces the action bar with a custom layout holding a title and a back button that simply
     * finishes the activity.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.action_bar_back_title);
            TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
            titleView.setText(getResources().getString(R.string.weibao_modify_project_message));
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            Button backButton = (Button)actionBar.getCustomView().findViewById(R.id.btn_title_back);
            titleView.setFocusable(true);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // setDisplayOptions with a single flag replaces all display options, so only the
            // custom view is shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The key matches the one written by start.
            applyId = intent.getStringExtra("applyId");
        }
    }

    /**
     * Launches this screen with the application id it edits; the id is the only input the screen
     * reads from its intent.
     */
    public static void start(Context context, String applyId) {
        Intent intent = new Intent(context, WeiBaoModifyProjectActivity.class);
        intent.putExtra("applyId", applyId);
        context.startActivity(intent);
    }

    /**
     * 获取申请详情
     **/
    private void loadDetail() {
        HttpRequestTask task = new HttpRequestTask(this, null);
        Map<String, String> param = new HashMap<>();
        param.put("applyId", applyId);
        task.setRequestType(0);
        task.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> dataMap, Map<String, String> backMap) {
                try {
                    // The response carries a result string; on "success", model is a JSON string
                    // whose isUpdateOrgan, isUpdateProject and applyBaseDTO entries are themselves
                    // JSON strings parsed in turn. A missing result throws and ends in the catch
                    // below.
                    String result = (String) dataMap.get("result");
                    if (result.equals("success")) {
                        Map<String, Object> models = JsonUtils.jsonToMap((String) dataMap.get("model"));
                        Map<String, Object> isUpdateOrgan = JsonUtils.jsonToMap((String) models.get("isUpdateOrgan"));
                        Map<String, Object> isUpdateProject = JsonUtils.jsonToMap((String) models.get("isUpdateProject"));
                        // Both default to false, so a missing switch object or an empty
                        // switchValue hides its section; only the exact text "YES" shows it. For
                        // example, switchValue "NO" sets llFactory to GONE.
                        boolean isUpdateOrganBoolean = false;
                        boolean isUpdateProjectBoolean = false;
                        if (isUpdateOrgan != null) {
                            //如果为空，说明不修改厂家
                            String isUpdateOrganName = (String) isUpdateOrgan.get("switchValue");
                            if (!JsonUtils.isEmpty(isUpdateOrganName)) {
                                if (TextUtils.equals("YES", isUpdateOrganName)) {
                                    isUpdateOrganBoolean = true;
                                } else {
                                    isUpdateOrganBoolean = false;
                                }
                            }
                        }
                        if (isUpdateProject != null) {
                            //如果为空，说明既不能修改维修也不能修改保养
                            String isUpdateProjectName = (String) isUpdateProject.get("switchValue");
                            if (!JsonUtils.isEmpty(isUpdateProjectName)) {
                                if (TextUtils.equals("YES", isUpdateProjectName)) {
                                    isUpdateProjectBoolean = true;
                                } else {
                                    isUpdateProjectBoolean = false;
                                }
                            }
                        }

                        // llFactory and llProject are visible only when the matching switch is
                        // YES.
                        if (isUpdateOrganBoolean) {
                            llFactory.setVisibility(View.VISIBLE);
                        } else {
                            llFactory.setVisibility(View.GONE);
                        }
                        if (isUpdateProjectBoolean) {
                            llProject.setVisibility(View.VISIBLE);
                        } else {
                            llProject.setVisibility(View.GONE);
                        }

                        // A null applyBaseDTO makes fillData do nothing, leaving the views at
                        // their layout state.
                        Map<String, Object> applyBaseDTO = JsonUtils.jsonToMap((String) models.get("applyBaseDTO"));
                        fillData(applyBaseDTO);
                    } else {
                        showMessage(dataMap.get("message").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage(getString(R.string.system_error));
                }
            }
        });

        task.execute(ApiConstants.WEIBAO_MODIFY_PROJECT_DETAIL_URL, param);
    }

    /**
     * 填充数据
     **/
    private void fillData(Map<String, Object> data) {
        if (data != null) {
            // The application number is formatted by TextFormatUtils before display.
            String applySn = (String) data.get("applySn");
            tv_sn.setText(TextFormatUtils.formatSn(applySn));

            // type chooses the selected sections and which content is filled: REPAIRANDMAINTAIN
            // fills both, REPAIR only repair, MAINTAIN only maintenance. Any other or empty type
            // leaves the flags at their field defaults and fills neither section.
            String type = (String) data.get("type");
            if (!JsonUtils.isEmpty(type) && TextUtils.equals("REPAIRANDMAINTAIN", type)) {
                weixiuChecked = true;
                baoyangChecked = true;
                ivWeixiu.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                llWeixiu.setVisibility(View.VISIBLE);
                ivBaoyang.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                llBaoyang.setVisibility(View.VISIBLE);
                fillRepairContent(data);
                fillMaintainContent(data);
            } else if (!JsonUtils.isEmpty(type) && TextUtils.equals("REPAIR", type)) {
                weixiuChecked = true;
                baoyangChecked = false;
                ivWeixiu.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                llWeixiu.setVisibility(View.VISIBLE);
                ivBaoyang.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                llBaoyang.setVisibility(View.GONE);
                fillRepairContent(data);
            } else if (!JsonUtils.isEmpty(type) && TextUtils.equals("MAINTAIN", type)) {
                weixiuChecked = false;
                baoyangChecked = true;
                ivBaoyang.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                llBaoyang.setVisibility(View.VISIBLE);
                ivWeixiu.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                llWeixiu.setVisibility(View.GONE);
                fillMaintainContent(data);
            }

            String applyOrderList = (String)data.get("applyOrderList");
            // applyOrderList is a JSON array of orders; each order becomes a WeiBaoFactoryBean
            // with its area id, organization name and organization id.
            List<WeiBaoApplyOrderBean.ApplyOrderListBean> list = JsonUtils.fromJson(applyOrderList, new TypeToken<List<WeiBaoApplyOrderBean.ApplyOrderListBean>>() {
            });
            // Cleared before refilling so a repeated fill does not duplicate entries.
            factoryList.clear();
            companyNames.clear();
            if (list != null && list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    WeiBaoFactoryBean factoryBean = new WeiBaoFactoryBean();
                    factoryBean.setAreaId(list.get(i).getAreaId());
                    factoryBean.setOrganName(list.get(i).getRepairOrganName());
                    factoryBean.setOrganId(list.get(i).getRepairOrganId());
                    factoryList.add(factoryBean);
                    // The name is added even when empty, keeping companyNames aligned index by
                    // index with factoryList.
                    companyNames.add(list.get(i).getRepairOrganName());
                    if(!JsonUtils.isEmpty(list.get(i).getRepairOrganName())){
                        // Non-empty names are joined with no separator, e.g. "A" and "B" give
                        // "AB"; submit builds currentOrganNames the same way so the two can be
                        // compared.
                        originalOrganNames +=list.get(i).getRepairOrganName();
                    }
                }
                // Both branches here show the company list and hide the choose prompt.
                if (factoryList != null && factoryList.size() != 0) {
                    tvChooseCompany.setVisibility(View.GONE);
                    listviewCompany.setVisibility(View.VISIBLE);
                } else {
                    tvChooseCompany.setVisibility(View.GONE);
                    listviewCompany.setVisibility(View.VISIBLE);
                }
                companyAdapter.notifyDataSetChanged();
            } else {
                // With no orders the choose prompt is shown and the empty list hidden.
                tvChooseCompany.setVisibility(View.VISIBLE);
                listviewCompany.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 填充故障现象
     **/
    private void fillRepairContent(Map<String, Object> data) {
        weixiuList.clear();
        weixiuTexts.clear();
        // repairContent is pipe-separated; the pipe is escaped because split takes a regex. "a|b"
        // gives two items. A missing value throws here, which the caller's catch in loadDetail
        // turns into the system error message.
        String repairContent = (String) data.get("repairContent");
        String[] split = repairContent.split("\\|");
        // An empty string splits into one empty item, so the list is not empty. Only content made
        // of pipes, such as "||", splits to zero items, because trailing empty strings are
        // dropped.
        if (split.length != 0) {
            for (int j = 0; j < split.length; j++) {
                WeiBaoWXAndBYBean weixiuBean = new WeiBaoWXAndBYBean();
                weixiuBean.setText(split[j]);
                weixiuList.add(weixiuBean);
                weixiuTexts.add(split[j]);
            }
        }

        if (weixiuList != null && weixiuList.size() != 0) {
            tvWeixiu.setVisibility(View.VISIBLE);
            listviewWeixiu.setVisibility(View.GONE);
            // Items are joined with a full-width comma, e.g. "a" and "b" give "a，b", and the
            // formatted result is shown in tvWeixiu while the list stays hidden.
            StringBuilder builder = new StringBuilder();
            for (int k = 0; k < weixiuList.size(); k++) {
                builder.append(weixiuList.get(k).getText());
                if (k != weixiuList.size() - 1) {
                    builder.append("，");
                }
            }
            tvWeixiu.setText(TextFormatUtils.formatText(builder.toString()));
            // Stored exactly as shown so submit can compare it with tvWeixiu's text later to
            // detect a change.
            originalRepairText = TextFormatUtils.formatText(builder.toString());
        } else {
            tvWeixiu.setVisibility(View.VISIBLE);
            tvWeixiu.setText("");
            originalRepairText = "";
            listviewWeixiu.setVisibility(View.GONE);
        }

        weixiuAdapter.notifyDataSetChanged();

    }

    /**
     * 填充保养项目
     **/
    private void fillMaintainContent(Map<String, Object> data) {
        baoyangList.clear();
        baoyangTexts.clear();
        // Same parsing and summary as fillRepairContent, applied to maintainContent, baoyangList
        // and baoyangTexts.
        String maintainContent = (String) data.get("maintainContent");
        String[] split = maintainContent.split("\\|");
        if (split.length != 0) {
            for (int j = 0; j < split.length; j++) {
                WeiBaoWXAndBYBean baoyangBean = new WeiBaoWXAndBYBean();
                baoyangBean.setText(split[j]);
                baoyangList.add(baoyangBean);
                baoyangTexts.add(split[j]);
            }
        }

        if (baoyangList != null && baoyangList.size() != 0) {
            tvBaoyang.setVisibility(View.VISIBLE);
            listviewBaoyang.setVisibility(View.GONE);
            StringBuilder builder = new StringBuilder();
            for (int k = 0; k < baoyangList.size(); k++) {
                builder.append(baoyangList.get(k).getText());
                if (k != baoyangList.size() - 1) {
                    builder.append("，");
                }
            }
            tvBaoyang.setText(TextFormatUtils.formatText(builder.toString()));
            // Becomes the baseline for maintainFlag in submit.
            originalMaintainText = TextFormatUtils.formatText(builder.toString());
        } else {
            tvBaoyang.setVisibility(View.VISIBLE);
            tvBaoyang.setText("");
            originalMaintainText = "";
            listviewBaoyang.setVisibility(View.GONE);
        }
        baoyangAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate, so the bus drops its reference to the
        // finished activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it changes views. The type strings match the tags given
     * to the adapters in initAdapters; an empty type is ignored and an unknown one does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(WeiBaoDeleteItemBean msg) {
        if (msg != null) {
            String type = msg.getType();
            int position = msg.getPosition();
            if (JsonUtils.isEmpty(type)){
                return;
            }
            switch (type) {
                case "WEIXIU":
                    if (weixiuList != null && weixiuList.size() != 0) {
                        // position is not range-checked here; it must be a valid index for both
                        // the bean list and the text list.
                        weixiuList.remove(position);
                    }
                    // After removal the list is shown while items remain and the prompt is shown
                    // once the list is empty.
                    if (weixiuList != null && weixiuList.size() != 0) {
                        tvWeixiu.setVisibility(View.GONE);
                        listviewWeixiu.setVisibility(View.VISIBLE);
                    } else {
                        tvWeixiu.setVisibility(View.VISIBLE);
                        listviewWeixiu.setVisibility(View.GONE);
                    }
                    if (weixiuTexts != null && weixiuTexts.size() != 0) {
                        weixiuTexts.remove(position);
                        weixiuAdapter.notifyDataSetChanged();
                    }
                    break;
                case "BAOYANG":
                    if (baoyangList != null && baoyangList.size() != 0) {
                        baoyangList.remove(position);
                    }
                    if (baoyangList != null && baoyangList.size() != 0) {
                        tvBaoyang.setVisibility(View.GONE);
                        listviewBaoyang.setVisibility(View.VISIBLE);
                    } else {
                        tvBaoyang.setVisibility(View.VISIBLE);
                        listviewBaoyang.setVisibility(View.GONE);
                    }
                    if (baoyangTexts != null && baoyangTexts.size() != 0) {
                        baoyangTexts.remove(position);
                        baoyangAdapter.notifyDataSetChanged();
                    }
                    break;
                case "FACTORY":
                    if (factoryList != null && factoryList.size() != 0) {
                        // Removing the bean and the name at the same position keeps factoryList
                        // and companyNames aligned for submit.
                        factoryList.remove(position);
                    }
                    if (factoryList != null && factoryList.size() != 0) {
                        tvChooseCompany.setVisibility(View.GONE);
                        listviewCompany.setVisibility(View.VISIBLE);
                    } else {
                        tvChooseCompany.setVisibility(View.VISIBLE);
                        listviewCompany.setVisibility(View.GONE);
                    }
                    if (companyNames != null && companyNames.size() != 0) {
                        companyNames.remove(position);
                        companyAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Each adapter gets a tag ("WEIXIU", "BAOYANG", "FACTORY") that matches a case in
     * onReceiveEvent.
     */
    private void initAdapters() {
        weixiuAdapter = new WeiBaoItemAdapter(this, weixiuTexts, "WEIXIU");
        listviewWeixiu.setAdapter(weixiuAdapter);
        baoyangAdapter = new WeiBaoItemAdapter(this, baoyangTexts, "BAOYANG");
        listviewBaoyang.setAdapter(baoyangAdapter);
        companyAdapter = new WeiBaoItemAdapter(this, companyNames, "FACTORY");
        listviewCompany.setAdapter(companyAdapter);
    }

    private void initListeners() {
        // Tapping any row ignores its position and reopens the picker with the whole current list;
        // true selects the repair picker.
        listviewWeixiu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WeiBaoWXAndBYProjectActivity.launch(WeiBaoModifyProjectActivity.this, true, weixiuList, weixiuCallback);
            }
        });
        listviewBaoyang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The maintenance picker also gets weixiuCallback, which uses its boolean argument
                // to tell the two kinds of selection apart.
                WeiBaoWXAndBYProjectActivity.launch(WeiBaoModifyProjectActivity.this, false, baoyangList, weixiuCallback);
            }
        });
        listviewCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the organization chooser with the current factoryList; the result returns
                // through factoryCallback.
                WeiBaoChooseFactoryActivity.start(WeiBaoModifyProjectActivity.this, factoryList, factoryCallback);
            }
        });
    }

    /**
     * Replaces the chosen section's beans with the picker's selection, rebuilds its text list and
     * comma-joined summary, and notifies the adapter. When the selection is empty only the summary
     * is cleared and the text list keeps its previous entries; submit still refuses because the
     * bean list is empty.
     */
    private ProjectSelectCallback weixiuCallback = new ProjectSelectCallback() {
        @Override
        public void onProjectSelected(List<WeiBaoWXAndBYBean> list, boolean bytype) {//true是维修，false是保养
            if (bytype) {//维修
                weixiuList.clear();
                weixiuList.addAll(list);
                if (weixiuList != null && weixiuList.size() != 0) {
                    tvWeixiu.setVisibility(View.VISIBLE);
                    listviewWeixiu.setVisibility(View.GONE);
                    weixiuTexts.clear();
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < weixiuList.size(); i++) {
                        weixiuTexts.add(weixiuList.get(i).getText());
                        builder.append(weixiuList.get(i).getText());
                        if (i != weixiuList.size() - 1) {
                            builder.append("，");
                        }
                    }
                    tvWeixiu.setText(TextFormatUtils.formatText(builder.toString()));
                    weixiuAdapter.notifyDataSetChanged();
                } else {
                    tvWeixiu.setVisibility(View.VISIBLE);
                    tvWeixiu.setText("");
                    listviewWeixiu.setVisibility(View.GONE);
                }
            } else {//保养
                baoyangList.clear();
                baoyangList.addAll(list);
                if (baoyangList != null && baoyangList.size() != 0) {
                    tvBaoyang.setVisibility(View.VISIBLE);
                    listviewBaoyang.setVisibility(View.GONE);
                    baoyangTexts.clear();
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < baoyangList.size(); i++) {
                        baoyangTexts.add(baoyangList.get(i).getText());
                        builder.append(baoyangList.get(i).getText());
                        if (i != baoyangList.size() - 1) {
                            builder.append("，");
                        }
                    }
                    tvBaoyang.setText(TextFormatUtils.formatText(builder.toString()));
                    baoyangAdapter.notifyDataSetChanged();
                } else {
                    tvBaoyang.setVisibility(View.VISIBLE);
                    tvBaoyang.setText("");
                    listviewBaoyang.setVisibility(View.GONE);
                }
            }
        }
    };

    private WeiBaoFactoryCallback factoryCallback = new WeiBaoFactoryCallback() {
        @Override
        public void onFactoriesChosen(List<WeiBaoFactoryBean> factoryList) {
            // The parameter has the same name as the field, so the field is reached through the
            // outer instance.
            WeiBaoModifyProjectActivity.this.factoryList.clear();
            WeiBaoModifyProjectActivity.this.factoryList.addAll(factoryList);
            // A non-empty choice hides the prompt, shows the list and rebuilds companyNames from
            // the organization names; an empty choice shows the prompt and leaves companyNames
            // unchanged.
            if (WeiBaoModifyProjectActivity.this.factoryList != null && WeiBaoModifyProjectActivity.this.factoryList.size() != 0) {
                tvChooseCompany.setVisibility(View.GONE);
                listviewCompany.setVisibility(View.VISIBLE);
                companyNames.clear();
                for (int i = 0; i < WeiBaoModifyProjectActivity.this.factoryList.size(); i++) {
                    companyNames.add(WeiBaoModifyProjectActivity.this.factoryList.get(i).getOrganName());
                }
                companyAdapter.notifyDataSetChanged();
            } else {
                tvChooseCompany.setVisibility(View.VISIBLE);
                listviewCompany.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Keeps at least one section selected: repair is cleared only when maintenance is also
     * selected. With both selected, a tap turns repair off; with only repair selected, a tap
     * leaves it on. Hiding a section keeps its list, and submit simply sends an empty value for
     * it.
     */
    private void toggleRepair() {
        if (weixiuChecked) {//选中了就把选中状态取消
            if (baoyangChecked) {//如果保养也显示的话,就把维修设为false
                weixiuChecked = false;
                ivWeixiu.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                llWeixiu.setVisibility(View.GONE);
            } else {
                weixiuChecked = true;
                ivWeixiu.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                llWeixiu.setVisibility(View.VISIBLE);
            }
        } else {//如果没有选中就设为选中状态
            weixiuChecked = true;
            ivWeixiu.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
            llWeixiu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of toggleRepair: maintenance is cleared only while repair remains selected.
     */
    private void toggleMaintain() {
        if (baoyangChecked) {//如果选中、就取消选中状态
            if (weixiuChecked) {//如果维修也选中了就，就把保养取消掉
                baoyangChecked = false;
                ivBaoyang.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                llBaoyang.setVisibility(View.GONE);
            } else {
                baoyangChecked = true;
                ivBaoyang.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                llBaoyang.setVisibility(View.VISIBLE);
            }
        } else {//如果没有选中,就选中显示
            baoyangChecked = true;
            ivBaoyang.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
            llBaoyang.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 厂家json
     **/
    static String factoryListToJson(List<WeiBaoFactoryBean> factoryList) {
        String s = null;
        try {
            JSONArray arr = new JSONArray();
            JSONObject json = null;
            if (factoryList != null && factoryList.size() != 0 && factoryList.size() == 1) {//如果选择的厂家有一个话，那么这个厂家就是中标厂家
                for (int i = 0; i < factoryList.size(); i++) {
                    WeiBaoFactoryBean bean = factoryList.get(i);
                    json = new JSONObject();
                    json.put("repairOrganId", bean.getOrganId());
                    json.put("repairOrganName", bean.getOrganName());
                    json.put("areaId", bean.getAreaId());
                    json.put("win", "YES");
                    arr.put(i, json);
                }
            } else {//否则就里面没有中标厂家
                for (int i = 0; i < factoryList.size(); i++) {
                    WeiBaoFactoryBean bean = factoryList.get(i);
                    json = new JSONObject();
                    json.put("repairOrganId", bean.getOrganId());
                    json.put("repairOrganName", bean.getOrganName());
                    json.put("areaId", bean.getAreaId());
                    json.put("win", "NO");
                    arr.put(i, json);
                }
            }
            s = arr.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Single handler for the six click ids: the icons toggle the sections, the summary texts open
     * the item pickers, the prompt opens the organization chooser, and submit sends the form.
     */
    @OnClick({R.id.iv_weixiu, R.id.iv_baoyang, R.id.tv_weixiu, R.id.tv_baoyang, R.id.tv_choose_company, R.id.submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_weixiu:
                toggleRepair();
                break;
            case R.id.iv_baoyang:
                toggleMaintain();
                break;
            case R.id.tv_weixiu:
                WeiBaoWXAndBYProjectActivity.launch(this, true, weixiuList, weixiuCallback);
                break;
            case R.id.tv_baoyang:
                WeiBaoWXAndBYProjectActivity.launch(this, false, baoyangList, weixiuCallback);
                break;
            case R.id.tv_choose_company:
                WeiBaoChooseFactoryActivity.start(this, factoryList, factoryCallback);
                break;
            case R.id.submit:
                submit();
                break;
        }
    }

    private void submit() {
        // Checks run in order (repair items, maintenance items, organizations), and the first
        // failure shows its message and stops.
        if (weixiuChecked) {
            if (weixiuList == null || weixiuList.size() == 0) {
                showMessage(getString(R.string.pleasechoosefailurephenomenon));
                return;
            }
        }
        if (baoyangChecked) {
            if (baoyangList == null || baoyangList.size() == 0) {
                showMessage(getString(R.string.please_choose_baoyang_project));
                return;
            }
        }
        if (factoryList == null || factoryList.size() == 0) {
            showMessage(getString(R.string.please_choose_weibao_company));
            return;
        }

        // Current texts are read back from the summary views, trimmed, for comparison with the
        // originals captured in fillData.
        currentRepairText = tvWeixiu.getText().toString().trim();
        currentMaintainText = tvBaoyang.getText().toString().trim();
        // Reset on every submit so retries do not accumulate names; names are joined the same way
        // as originalOrganNames.
        currentOrganNames="";
        for(int i=0;i<factoryList.size();i++){
            String repairOrganName =factoryList.get(i).getOrganName();
            if(!JsonUtils.isEmpty(repairOrganName)){
                currentOrganNames+=repairOrganName;
            }
        }
        String factoryJson = factoryListToJson(factoryList);
        String repairText = DialogUtils.listToString(weixiuTexts);
        String maintainText = DialogUtils.listToString(baoyangTexts);
        Map<String, String> map = new HashMap<>();
        map.put("applyId", applyId);
        // The toggles and fillData keep at least one flag true, so one branch always runs, and an
        // unselected section is sent as an empty string.
        if (weixiuChecked && baoyangChecked) {
            map.put("repairContent", repairText);
            map.put("maintainContent", maintainText);
        } else if (weixiuChecked) {
            map.put("repairContent", repairText);
            map.put("maintainContent", "");
        } else if (baoyangChecked) {
            map.put("maintainContent", maintainText);
            map.put("repairContent", "");
        }
        map.put("orderJson", factoryJson);
        // A flag is "1" only when an original exists and differs from the current value. For
        // example, original "a，b" and current "a" give repairFlag "1", while an empty original
        // always gives "0".
        if(JsonUtils.isEmpty(originalRepairText)||originalRepairText.equals(currentRepairText)){
            map.put("repairFlag","0");
        }else{
            map.put("repairFlag","1");
        }
        if(JsonUtils.isEmpty(originalMaintainText)||originalMaintainText.equals(currentMaintainText)){
            map.put("maintainFlag","0");
        }else{
            map.put("maintainFlag","1");
        }
        if(JsonUtils.isEmpty(originalOrganNames)||originalOrganNames.equals(currentOrganNames)){
            map.put("organFlag","0");
        }else{
            map.put("organFlag","1");
        }

        HttpRequestTask task = new HttpRequestTask(this, null);
        task.setRequestType(0);
        task.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> dataMap, Map<String, String> backMap) {
                try {
                    String result = (String) dataMap.get("result");
                    String message = (String) dataMap.get("message");
                    showMessage(message);
                    if ("success".equals(result)) {
                        EventBus.getDefault().post(new WeiBaoShenHeModifyProjectFinishEvent());
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing or malformed response shows the data error message, and the screen
                    // stays open.
                    showMessage(getString(R.string.data_exception));
                }
            }
        });
        task.execute(ApiConstants.WEIBAO_MODIFY_PROJECT_SUBMIT_URL, map);
    }
}
