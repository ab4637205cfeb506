/*
 * Drives a vehicle request form. It loads the cars and arrival types the user may pick from, and
 * when a car is chosen it fills in that car's details and last-service data. It then collects
 * weixiu and baoyang project lists, factories, dates, the applicant and send user, and images,
 * validates them in a fixed order, and hands everything to WeiBaoApplySubmitter. Choices made in
 * other screens come back in three ways: through the project and factory callbacks, through
 * onActivityResult for people, and through EventBus events that delete a list row or reset the
 * form. Each name list holds the display text of its bean list and is what the list adapter shows.
 * State lives per view: onCreateView registers and binds, and onDestroyView undoes both.
 */
package com.obvoto.careasy.weibao.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.obvoto.careasy.activity.applycar.userperson.SelectApplyerActivity;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.FileProviderUtils;
import com.obvoto.careasy.utils.InputFilterUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.TextFormatUtils;
import com.obvoto.careasy.utils.WeiBaoApplySubmitter;
import com.obvoto.careasy.utils.imageselector.ImageSelectorHelper;
import com.obvoto.careasy.utils.imageselector.bean.SingleImage;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.DateTimePickerDialog;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.NoScrollListView;
import com.obvoto.careasy.view.OptionPickerDialog2;
import com.obvoto.careasy.view.btn.BigButton;
import com.obvoto.careasy.weibao.adapter.WeiBaoItemAdapter;
import com.obvoto.careasy.weibao.activity.WeiBaoChooseFactoryActivity;
import com.obvoto.careasy.weibao.activity.WeiBaoWXAndBYProjectActivity;
import com.obvoto.careasy.weibao.activity.ProjectSelectCallback;
import com.obvoto.careasy.weibao.activity.WeiBaoFactoryCallback;
import com.obvoto.careasy.weibao.selector.WeiBaoCarNoSelector;
import com.obvoto.careasy.weibao.bean.WeiBaoApplyEvent;
import com.obvoto.careasy.weibao.bean.WeiBaoArriveTypeBean;
import com.obvoto.careasy.weibao.bean.WeiBaoCarInfoBean;
import com.obvoto.careasy.weibao.bean.WeiBaoDeleteItemBean;
import com.obvoto.careasy.weibao.bean.WeiBaoFactoryBean;
import com.obvoto.careasy.weibao.bean.WeiBaoWXAndBYBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WeiBaoApplyFragment extends BaseFragment {
    @Bind(R.id.tv_carno)
    TextView tvCarno;
    @Bind(R.id.ed_brand)
    ContainsEmojiEditText edBrand;
    @Bind(R.id.tv_buy_time)
    TextView tvBuyTime;
    @Bind(R.id.ed_mile)
    ContainsEmojiEditText edMile;
    @Bind(R.id.iv_weixiu)
    ImageView ivWeixiu;
    @Bind(R.id.iv_baoyang)
    ImageView ivBaoyang;
    @Bind(R.id.tv_weixiu)
    TextView tvWeixiu;
    @Bind(R.id.ll_weixiu)
    LinearLayout llWeixiu;
    @Bind(R.id.tv_baoyang)
    TextView tvBaoyang;
    @Bind(R.id.ll_baoyang)
    LinearLayout llBaoyang;
    @Bind(R.id.tv_choose_company)
    TextView tvChooseCompany;
    @Bind(R.id.tv_arrive_type)
    TextView tvArriveType;
    @Bind(R.id.iv_baojia)
    ImageView ivBaojia;
    @Bind(R.id.iv_baojia_no)
    ImageView ivBaojiaNo;
    @Bind(R.id.ed_beizhu)
    ContainsEmojiEditText edBeizhu;
    @Bind(R.id.picgridview)
    NoScrollGridView picgridview;
    @Bind(R.id.ll_pic)
    LinearLayout llPic;
    @Bind(R.id.submit)
    BigButton submit;
    @Bind(R.id.listview_weixiu)
    NoScrollListView listviewWeixiu;
    @Bind(R.id.listview_baoyang)
    NoScrollListView listviewBaoyang;
    @Bind(R.id.listview_company)
    NoScrollListView listviewCompany;
    @Bind(R.id.ed_model)
    ContainsEmojiEditText edModel;
    @Bind(R.id.usepersondept)
    TextView usepersondept;//申请人
    @Bind(R.id.rl_top)
    RelativeLayout rlTop;
    @Bind(R.id.apply_phone)
    EditText applyPhone;//申请人手机
    @Bind(R.id.rl_user)
    RelativeLayout rlUser;
    @Bind(R.id.useperson)
    EditText useperson;//派车人
    @Bind(R.id.send_car_phone)
    EditText sendCarPhone;//派车人手机
    @Bind(R.id.iv_send_user)
    ImageView ivSendUser;
    @Bind(R.id.ll_carno)
    LinearLayout llCarno;
    @Bind(R.id.tv_last_baoyang_time)
    TextView tvLastBaoyangTime;
    @Bind(R.id.ed_last_baoyang_mile)
    ContainsEmojiEditText edLastBaoyangMile;
    private View rootView;
    /**
     * Rebuilt on each submission that passes validation; it holds the uploaded paths reported by
     * the image selector, not local file paths.
     */
    private List<String> imagePaths = new ArrayList<>();
    private ImageSelectorHelper imageSelector;
    private List<WeiBaoCarInfoBean> carList = new ArrayList<>();
    private List<WeiBaoArriveTypeBean> arriveTypeList = new ArrayList<>();
    private ArrayList<String> carNoList = new ArrayList<>();
    private ArrayList<String> arriveTypeNames = new ArrayList<>();
    private int pendingIndex = 0;
    /**
     * Index into both arriveTypeList and arriveTypeNames for the last option picked. It starts at
     * 0, and submitApply reads arriveTypeList at this index.
     */
    private int arriveTypeIndex = 0;//选择到达
    /**
     * Zero in all three means no buy date has been picked yet. That state makes the picker open on
     * a default date, and it changes how the first pick stores the month.
     */
    private int buyYear = 0;
    private int buyMonth = 0;
    private int buyDay = 0;
    /**
     * Index reported by the date dialog on a pick and handed back to it when it next opens.
     */
    private int pickerIndex = 0;
    /**
     * Same scheme as the buy-date fields, kept separately for the last baoyang date.
     */
    private int lastYear = 0;
    private int lastMonth = 0;
    private int lastDay = 0;
    private int lastPickerIndex = 0;
    /**
     * Starts selected, and is forced back to true whenever more than one factory is chosen.
     */
    private boolean isBaojiaChecked = true;
    /**
     * At least one of isWeixiuChecked and isBaoyangChecked stays true. The form starts with
     * baoyang checked, and the toggles refuse to clear whichever one is the only checked flag.
     */
    private boolean isWeixiuChecked = false;
    private boolean isBaoyangChecked = true;
    /**
     * Bean lists chosen in WeiBaoWXAndBYProjectActivity. The name lists below hold their getText
     * values for the adapters and the submitter.
     */
    private List<WeiBaoWXAndBYBean> weixiuProjects = new ArrayList<>();
    private List<WeiBaoWXAndBYBean> baoyangProjects = new ArrayList<>();
    private List<String> weixiuNames = new ArrayList<>();
    private List<String> baoyangNames = new ArrayList<>();
    private List<WeiBaoFactoryBean> factories = new ArrayList<>();
    private List<String> factoryNames = new ArrayList<>();
    private WeiBaoItemAdapter weixiuAdapter;
    private WeiBaoItemAdapter baoyangAdapter;
    private WeiBaoItemAdapter factoryAdapter;

    /**
     * Created only inside the init request's success branch, together with carList. A non-empty
     * carList therefore means this picker exists, which the car-number click relies on.
     */
    private WeiBaoCarNoSelector carPicker;
    private WeiBaoCarInfoBean selectedCar;
    private String brand;
    private String model;
    private String mile;
    private String buyTime;
    /**
     * Raw car and last-service maps from loadCarDetail, passed whole to the submitter. They stay
     * null until a car is picked, and the form reset does not clear them.
     */
    private Map<String, Object> carInfoMap;
    private Map<String, Object> lastRepairInfo;//上次保养信息
    private String applyerName;
    private String applyerPhone;
    private String applyerIdcard;
    private String sendUserName;
    private String sendUserPhone;
    private String sendUserIdcard;
    private String deptId;
    private String lastBaoyangTime;
    private String lastBaoyangMile;
    private boolean isSelectingApplyer; // true代表现在是选择申请人，false代表现在是选择派车人
    /**
     * Captured once when the view is created; both date pickers derive their year range and
     * default date from it.
     */
    private Calendar calendar;

    /**
     * ButterKnife.bind must run before initUserInfo and initAdapters touch the bound widgets.
     * Registering with EventBus here is balanced by the unregister in onDestroyView, so the
     * subscribers below only receive events while this view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_easy_re_weibao_apply,container,false);
        EventBus.getDefault().register(this);
        FileProviderUtils.init();
        calendar = Calendar.getInstance();
        ButterKnife.bind(this,rootView);
        initUserInfo();
        loadCarAndArriveTypes();
        initAdapters();
        initListeners();
        return rootView;
    }

    /**
     * Each name list is handed to its adapter once and afterwards only mutated in place, followed
     * by notifyDataSetChanged. The type tags are the same strings onReceiveEvent switches on when
     * a row is deleted.
     */
    private void initAdapters() {
        weixiuAdapter = new WeiBaoItemAdapter(getActivity(),weixiuNames,"WEIXIU");
        listviewWeixiu.setAdapter(weixiuAdapter);
        baoyangAdapter = new WeiBaoItemAdapter(getActivity(),baoyangNames,"BAOYANG");
        listviewBaoyang.setAdapter(baoyangAdapter);
        factoryAdapter = new WeiBaoItemAdapter(getActivity(),factoryNames,"FACTORY");
        listviewCompany.setAdapter(factoryAdapter);
    }

    private void initListeners() {
        // Both mileage fields get the same numeric input filters from InputFilterUtils.
        edMile.setFilters(InputFilterUtils.createNumberFilters(edMile,7,2));
        edLastBaoyangMile.setFilters(InputFilterUtils.createNumberFilters(edLastBaoyangMile,7,2));
        // Tapping any row, not a particular one, reopens the full chooser seeded with the current
        // selection. The result arrives through projectCallback or factoryCallback, not through
        // this listener.
        listviewWeixiu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WeiBaoWXAndBYProjectActivity.launch(getActivity(),true, weixiuProjects,projectCallback);
            }
        });
        listviewBaoyang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WeiBaoWXAndBYProjectActivity.launch(getActivity(),false, baoyangProjects,projectCallback);
            }
        });
        listviewCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WeiBaoChooseFactoryActivity.start(getActivity(),factories,factoryCallback);
            }
        });
    }

    /**
     * Fetches the cars and arrival types. The response's model entry is a JSON string whose
     * carMapList and arriveTypeList values are JSON strings again, so each is parsed a second time
     * into a typed list using a Gson TypeToken. A non-success result shows the server's message.
     * Any exception, such as a missing result key or malformed JSON, is caught and shows the
     * generic system error.
     */
    private void loadCarAndArriveTypes() {
        HttpRequestTask task = new HttpRequestTask(getActivity(),null);
        task.setRequestType(2);
        task.setOnResultListener(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> errorMap) {
                try{
                    String result = (String) resultMap.get("result");
                    if(result.equals("success")){
                        String json = (String) resultMap.get("model");
                        Map<String,Object> map = JsonUtils.parseToMap(json);
                        String carListMapJson = (String) map.get("carMapList");
                        String arriveTypeListJson = (String) map.get("arriveTypeList");
                        TypeToken token = new TypeToken<List<WeiBaoCarInfoBean>>(){};
                        TypeToken token2 = new TypeToken<List<WeiBaoArriveTypeBean>>(){};
                        carList = (List<WeiBaoCarInfoBean>) JsonUtils.parseToObject(carListMapJson,token);
                        // The picker works on tvCarno inside llCarno. Its selection listener
                        // stores the chosen car and, for a non-null choice, calls loadCarDetail to
                        // refill the vehicle fields.
                        carPicker = new WeiBaoCarNoSelector(getActivity(),llCarno,tvCarno,carList);
                        carPicker.setOnCarSelectListener(new WeiBaoCarNoSelector.CarSelectListener() {
                            @Override
                            public void onCarSelected(WeiBaoCarInfoBean carInfoBean) {
                                selectedCar = carInfoBean;
                                if(selectedCar != null){
                                    //获取车信息
                                    loadCarDetail();
                                }
                            }
                        });
                        arriveTypeList = (List<WeiBaoArriveTypeBean>) JsonUtils.parseToObject(arriveTypeListJson,token2);
                        // Names are appended without clearing first, so this code assumes the
                        // request runs once per view. arriveTypeNames keeps the order of
                        // arriveTypeList, which lets the picker position index both lists.
                        if(carList != null && carList.size() != 0){
                            for (int i = 0; i < carList.size(); i++) {
                                carNoList.add(carList.get(i).getCarNo());
                            }
                        }
                        if(arriveTypeList != null && arriveTypeList.size() != 0){
                            for (int i = 0; i < arriveTypeList.size(); i++) {
                                arriveTypeNames.add(arriveTypeList.get(i).getText());
                            }
                        }
                    }else{
                        // If the message entry is missing, the resulting exception is caught below
                        // and the system error is shown instead.
                        showToast(resultMap.get("message").toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showToast(getString(R.string.system_error));
                }
            }
        });
        task.execute(ApiConstants.WEIBAO_APPLY_INIT_URL);
    }

    /**
     * The reset handler also runs this, so it re-creates the image selector on the grid and
     * restores the applicant stored in the user_info_car preferences. That replaces any applicant
     * picked through SelectApplyerActivity. Missing keys fall back to empty strings, which
     * submitApply then rejects for the applicant name and phone.
     */
    private void initUserInfo() {
        imageSelector = ImageSelectorHelper.create(getActivity(),picgridview,5,R.mipmap.car_easy_photo_add_normal);
        SharedPreferences preferences = DialogUtils.getSharedPreferences(getActivity(),"user_info_car");
        deptId = preferences.getString("deptId","");
        applyerName = preferences.getString("realname","");
        applyerIdcard = preferences.getString("idcard","");
        applyerPhone = preferences.getString("phone","");
        usepersondept.setText(applyerName);
        applyPhone.setText(applyerPhone);
    }

    /**
     * Undoes onCreateView: widget fields are nulled and this fragment stops receiving EventBus
     * events.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles a row deletion on the main thread; a null bean or an empty type is ignored, and an
     * unknown type matches no case. The position removes that index from the bean list and from
     * its name list, so the two lists must line up. The size checks only prevent removal from an
     * empty list. For factories, the baojia radios follow the same rule as factoryCallback: with
     * more than one factory left they are locked to selected, otherwise both become tappable
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(WeiBaoDeleteItemBean bean){
        if(bean != null){
            String type = bean.getType();
            int position = bean.getPosition();
            boolean empty = JsonUtils.isEmpty(type);
            if(!empty){
                switch (type){
                    case "WEIXIU":
                        if(weixiuProjects != null && weixiuProjects.size() != 0){
                            weixiuProjects.remove(position);
                        }
                        // With entries left, the label is hidden and the list shown; once the bean
                        // list is empty, the label returns and the list is hidden.
                        if(weixiuProjects != null && weixiuProjects.size() != 0){
                            tvWeixiu.setVisibility(View.GONE);
                            listviewWeixiu.setVisibility(View.VISIBLE);
                        }else{
                            tvWeixiu.setVisibility(View.VISIBLE);
                            listviewWeixiu.setVisibility(View.GONE);
                        }

                        if(weixiuNames != null && weixiuNames.size() != 0){
                            weixiuNames.remove(position);
                            weixiuAdapter.notifyDataSetChanged();
                        }
                        break;
                    case "BAOYANG":
                        if(baoyangProjects != null && baoyangProjects.size() != 0){
                            baoyangProjects.remove(position);
                        }

                        if(baoyangProjects != null && baoyangProjects.size() != 0){
                            tvBaoyang.setVisibility(View.GONE);
                            listviewBaoyang.setVisibility(View.VISIBLE);
                        }else{
                            tvBaoyang.setVisibility(View.VISIBLE);
                            listviewBaoyang.setVisibility(View.GONE);
                        }

                        if(baoyangNames != null && baoyangNames.size() != 0){
                            baoyangNames.remove(position);
                            baoyangAdapter.notifyDataSetChanged();
                        }
                        break;
                    case "FACTORY":
                        if(factories != null && factories.size() != 0){
                            factories.remove(position);
                        }

                        if(factories != null && factories.size() != 0){
                            tvChooseCompany.setVisibility(View.GONE);
                            listviewCompany.setVisibility(View.VISIBLE);
                            if(factories.size() == 1){
                                ivBaojia.setClickable(true);
                                ivBaojiaNo.setClickable(true);
                            }else{
                                ivBaojia.setClickable(false);
                                ivBaojiaNo.setClickable(false);
                                isBaojiaChecked = true;
                                ivBaojia.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                                ivBaojiaNo.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                            }
                        }else{
                            tvChooseCompany.setVisibility(View.VISIBLE);
                            listviewCompany.setVisibility(View.GONE);
                            ivBaojia.setClickable(true);
                            ivBaojiaNo.setClickable(true);
                        }

                        if(factoryNames != null && factoryNames.size() != 0){
                            factoryNames.remove(position);
                            factoryAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Tapping weixiu unchecks it only while baoyang is also checked. For example, with both
     * checked the tap turns weixiu off and hides llWeixiu; with weixiu as the only checked flag it
     * stays on. When weixiu is unchecked, the tap always checks it and shows its section.
     */
    private void toggleWeixiu() {
        if(isWeixiuChecked){
            if(isBaoyangChecked){
                isWeixiuChecked = false;
                ivWeixiu.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                llWeixiu.setVisibility(View.GONE);
            }else{
                isWeixiuChecked = true;
                ivWeixiu.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                llWeixiu.setVisibility(View.VISIBLE);
            }
        }else{
            isWeixiuChecked = true;
            ivWeixiu.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
            llWeixiu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of toggleWeixiu with the roles swapped, so between them the two toggles never leave
     * both flags unchecked.
     */
    private void toggleBaoyang() {
        if(isBaoyangChecked){
            if(isWeixiuChecked){
                isBaoyangChecked = false;
                ivBaoyang.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                llBaoyang.setVisibility(View.GONE);
            }else{
                isBaoyangChecked = true;
                ivBaoyang.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                llBaoyang.setVisibility(View.VISIBLE);
            }
        }else{
            isBaoyangChecked = true;
            ivBaoyang.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
            llBaoyang.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog spans the current year minus 30 to the current year plus 30. Before any pick, it
     * opens at the lowest year of that range with today's month and day, and with the isInit flag
     * set. After a pick, it reopens on the stored pickerIndex and date with isInit false.
     */
    private void showBuyTimePicker() {
        DateTimePickerDialog picker = new DateTimePickerDialog(getActivity(), true, calendar.get(Calendar.YEAR) - 30, calendar.get(Calendar.YEAR) + 30, true);
        picker.setDialogTitle(getString(R.string.please_choose_buy_car_time));
        if(buyYear == 0 && buyMonth == 0 && buyDay == 0){
            picker.setInitDate(0, calendar.get(Calendar.YEAR) - 30, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), true);
        }else{
            picker.setInitDate(pickerIndex, buyYear, buyMonth, buyDay, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), false);
        }
        picker.setPickerMode(1);
        picker.show();
        picker.setOnDateTimePickedListener(new DateTimePickerDialog.DateTimePickedListener() {
            @Override
            public void onDateTimePicked(int index, int fYear, int fMonth, int fDay, String str, String str2, boolean isInit) {
                // Only the first pick adjusts the month: unless the dialog reports isInit, fMonth
                // gets 1 added. Later picks store fMonth unchanged. The stored fields are what the
                // next setInitDate receives.
                if(buyYear == 0 && buyMonth == 0 && buyDay == 0){
                    pickerIndex = index;
                    buyYear = fYear;
                    if (isInit) {
                        buyMonth = fMonth;
                    } else {
                        buyMonth = fMonth+1;
                    }
                    buyDay = fDay;
                }else{
                    pickerIndex = index;
                    buyYear = fYear;
                    buyMonth = fMonth;
                    buyDay = fDay;
                }
                // The parts are joined without padding, so year 2018, month 3 and day 5 give
                // 2018-3-5. DateUtils.formatDate then converts that before it is displayed.
                buyTime = buyYear+"-"+buyMonth+"-"+buyDay;
                buyTime = DateUtils.formatDate(buyTime);
                tvBuyTime.setText(buyTime);
            }
        });
    }

    /**
     * Same dialog range, defaults and month handling as the buy-date picker, applied to its own
     * set of fields.
     */
    private void showLastBaoyangTimePicker() {
        DateTimePickerDialog picker = new DateTimePickerDialog(getActivity(), true, calendar.get(Calendar.YEAR) - 30, calendar.get(Calendar.YEAR) + 30, true);
        picker.setDialogTitle(getString(R.string.please_choose_last_baoyang_time));
        if(lastYear == 0 && lastMonth == 0 && lastDay == 0){
            picker.setInitDate(0, calendar.get(Calendar.YEAR) - 30, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), true);
        }else{
            picker.setInitDate(lastPickerIndex, lastYear, lastMonth, lastDay, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), false);
        }
        picker.setPickerMode(1);
        picker.show();
        picker.setOnDateTimePickedListener(new DateTimePickerDialog.DateTimePickedListener() {
            @Override
            public void onDateTimePicked(int index, int fYear, int fMonth, int fDay, String str, String str2, boolean isInit) {
                if(lastYear == 0 && lastMonth == 0 && lastDay == 0){
                    lastPickerIndex = index;
                    lastYear = fYear;
                    if (isInit) {
                        lastMonth = fMonth;
                    } else {
                        lastMonth = fMonth+1;
                    }
                    lastDay = fDay;
                }else{
                    lastPickerIndex = index;
                    lastYear = fYear;
                    lastMonth = fMonth;
                    lastDay = fDay;
                }
                // The chosen date and today both go through the same yyyy-MM-dd format, so the
                // comparison is by calendar day. Today itself is accepted, and only a later day is
                // refused with a toast. The stored year, month and day are updated before this
                // check, so a refused date is still what the dialog reopens on.
                SimpleDateFormat sdf =   new SimpleDateFormat("yyyy-MM-dd");
                String time = lastYear + "-" + lastMonth + "-" + lastDay;
                time = DateUtils.formatDate(time);
                String timeNow = sdf.format(new Date());
                Date lastTime = null;
                Date nowTime = null;
                try {
                    lastTime = sdf.parse(time);
                    nowTime = sdf.parse(timeNow);

                    if(lastTime.getTime() <= nowTime.getTime()){
                        tvLastBaoyangTime.setText(time);
                    }else{
                        showToast(getString(R.string.alertmsg4));
                    }
                } catch (ParseException e) {
                    // A parse failure is only logged and leaves the label unchanged.
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Receives the chosen projects, with isWeixiu picking which pair of lists is replaced. The
     * incoming list is copied into the existing bean list and the name list is rebuilt from
     * getText. The label shows the names joined with full-width commas (A and B become A，B),
     * passed through TextFormatUtils.format.
     */
    private ProjectSelectCallback projectCallback = new ProjectSelectCallback() {

        @Override
        public void onProjectSelected(List<WeiBaoWXAndBYBean> projects, boolean isWeixiu) {
            if(isWeixiu){
                weixiuProjects.clear();
                weixiuProjects.addAll(projects);
                if(weixiuProjects != null && weixiuProjects.size() != 0){
                    tvWeixiu.setVisibility(View.VISIBLE);
                    listviewWeixiu.setVisibility(View.GONE);
                    weixiuNames.clear();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < weixiuProjects.size(); i++) {
                        weixiuNames.add(weixiuProjects.get(i).getText());
                        sb.append(weixiuProjects.get(i).getText());
                        if(i != weixiuProjects.size() -1){
                            sb.append("，");
                        }
                    }
                    tvWeixiu.setText(TextFormatUtils.format(sb.toString()));
                    weixiuAdapter.notifyDataSetChanged();
                }else{
                    tvWeixiu.setVisibility(View.VISIBLE);
                    tvWeixiu.setText("");
                    listviewWeixiu.setVisibility(View.GONE);
                }
            }else{
                baoyangProjects.clear();
                baoyangProjects.addAll(projects);
                if(baoyangProjects != null && baoyangProjects.size() != 0){
                    tvBaoyang.setVisibility(View.VISIBLE);
                    listviewBaoyang.setVisibility(View.GONE);
                    baoyangNames.clear();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < baoyangProjects.size(); i++) {
                        baoyangNames.add(baoyangProjects.get(i).getText());
                        sb.append(baoyangProjects.get(i).getText());
                        if(i != baoyangProjects.size() -1){
                            sb.append("，");
                        }
                    }
                    tvBaoyang.setText(TextFormatUtils.format(sb.toString()));
                    baoyangAdapter.notifyDataSetChanged();
                }else{
                    tvBaoyang.setVisibility(View.VISIBLE);
                    tvBaoyang.setText("");
                    listviewBaoyang.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Replaces the chosen factories and rebuilds their names from getOrganName. With exactly one
     * factory, both baojia radios stay tappable. With two or more, the radios are locked and the
     * choice is forced to selected; picking three factories sets isBaojiaChecked true whatever it
     * was before. An empty result brings back the choose label and unlocks the radios.
     */
    private WeiBaoFactoryCallback factoryCallback = new WeiBaoFactoryCallback() {
        @Override
        public void onFactoriesChosen(List<WeiBaoFactoryBean> projects) {
            factories.clear();
            factories.addAll(projects);
            if(factories != null && factories.size() != 0){
                if(factories.size() == 1){
                    ivBaojia.setClickable(true);
                    ivBaojiaNo.setClickable(true);
                }else{
                    ivBaojia.setClickable(false);
                    ivBaojiaNo.setClickable(false);
                    isBaojiaChecked = true;
                    ivBaojia.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                    ivBaojiaNo.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                }
                tvChooseCompany.setVisibility(View.GONE);
                listviewCompany.setVisibility(View.VISIBLE);
                factoryNames.clear();
                for (int i = 0; i < factories.size(); i++) {
                    factoryNames.add(factories.get(i).getOrganName());
                }
                factoryAdapter.notifyDataSetChanged();
            }else{
                tvChooseCompany.setVisibility(View.VISIBLE);
                listviewCompany.setVisibility(View.GONE);
                ivBaojia.setClickable(true);
                ivBaojiaNo.setClickable(true);
            }
        }
    };

    /**
     * 获取规定的车辆信息
     */
    private void loadCarDetail(){
        // Callers must set selectedCar first; only the car listener calls this, after a null
        // check. The request sends carId and carNo. On success, model is parsed into the car and
        // lastRepairByCarNo maps, each of which is again a JSON string.
        HttpRequestTask task = new HttpRequestTask(getActivity(),null);
        Map<String,String> pa = new HashMap<>();
        pa.put("carId",selectedCar.getCarId());
        pa.put("carNo",selectedCar.getCarNo());
        task.setRequestType(2);
        task.setOnResultListener(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> errorMap) {
                try{
                    String result = (String) resultMap.get("result");
                    if(result.equals("success")){
                        String json = (String) resultMap.get("model");
                        Map<String,Object> map = JsonUtils.parseToMap(json);
                        String carJson = (String) map.get("car");
                        String lastRepair = (String) map.get("lastRepairByCarNo");
                        // The car map supplies brand, models, watch and buytime. buytime is parsed
                        // as a long, turned into a date by DateUtils.formatTimestamp and then
                        // passed through formatDate. A non-numeric value therefore lands in the
                        // catch and shows the system error. If the car map is absent, the vehicle
                        // fields keep their old values, whereas an absent last-service map blanks
                        // both last-service fields.
                        carInfoMap = null;
                        carInfoMap = JsonUtils.parseToMap(carJson);
                        lastRepairInfo = null;
                        lastRepairInfo = JsonUtils.parseToMap(lastRepair);
                        if(carInfoMap != null){
                            brand = TextFormatUtils.format((String) carInfoMap.get("brand"));
                            model = TextFormatUtils.format((String) carInfoMap.get("models"));
                            mile = TextFormatUtils.format((String) carInfoMap.get("watch"));
                            String buyTimeStr = TextFormatUtils.format((String ) carInfoMap.get("buytime"));
                            if(!JsonUtils.isEmpty(buyTimeStr)){
                                buyTime = DateUtils.formatDate(DateUtils.formatTimestamp(Long.valueOf(Long.parseLong(buyTimeStr))));
                            }else{
                                buyTime = "";
                            }
                            edBrand.setText(brand);
                            edModel.setText(model);
                            edMile.setText(mile);
                            tvBuyTime.setText(buyTime);
                        }
                        //设置上次保养信息
                        if(lastRepairInfo != null) {
                            lastBaoyangTime = TextFormatUtils.format((String) lastRepairInfo.get("lastRepairTime"));
                            lastBaoyangMile = TextFormatUtils.format((String) lastRepairInfo.get("lastRepairMile"));
                            tvLastBaoyangTime.setText(lastBaoyangTime);
                            edLastBaoyangMile.setText(lastBaoyangMile);
                        }else {
                            lastBaoyangTime = "";
                            lastBaoyangMile = "";
                            tvLastBaoyangTime.setText(lastBaoyangTime);
                            edLastBaoyangMile.setText(lastBaoyangMile);
                        }
                    }else{
                        showToast(resultMap.get("message").toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showToast(getString(R.string.system_error));
                }
            }
        });
        task.execute(ApiConstants.WEIBAO_CAR_INFO_URL,pa);
    }

    /**
     * 跳转至选择申请人
     */
    private void startSelectApplyer() {
        // Both people pickers share request code 7. isSelectingApplyer, set by the caller just
        // before this call, tells onActivityResult which person the result belongs to.
        Intent intent = new Intent(getActivity(), SelectApplyerActivity.class);
        startActivityForResult(intent, 7);
    }

    /**
     * Only request code 7 with non-null data is handled; resultCode is not checked. An applicant
     * result also replaces deptId, while a send-user result leaves deptId alone. The send-user
     * name stored here is later compared with the typed name in submitApply.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7 && data != null) {
            if (isSelectingApplyer) {
                //现在是选择申请人，修改申请人的信息
                applyerIdcard = data.getStringExtra("idcard");
                applyerName = data.getStringExtra("selectRealName");
                deptId = data.getStringExtra("deptId");
                applyerPhone = data.getStringExtra("selectPhone");
                usepersondept.setText(applyerName);
                applyPhone.setText(applyerPhone);
            }else {
                //现在是选择派车人，修改派车人的信息
                sendUserIdcard = data.getStringExtra("idcard");
                sendUserName = data.getStringExtra("selectRealName");
                sendUserPhone = data.getStringExtra("selectPhone");
                useperson.setText(sendUserName);
                sendCarPhone.setText(sendUserPhone);
            }

        }
    }

    /**
     * One handler for every click-bound widget, with the view id picking the action. Choosing a
     * car number needs carList loaded and choosing an arrival type needs arriveTypeList; when the
     * needed list is empty, a no-data toast is shown instead.
     */
    @OnClick({R.id.submit, R.id.tv_carno, R.id.tv_buy_time, R.id.tv_last_baoyang_time, R.id.tv_weixiu, R.id.tv_baoyang,
            R.id.tv_arrive_type,R.id.rl_top, R.id.iv_baojia,R.id.iv_weixiu,R.id.iv_baoyang, R.id.iv_send_user,
            R.id.tv_choose_company, R.id.iv_baojia_no})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.tv_carno:
                //选择车牌号
                if(carList == null || carList.size() == 0){
                    showToast(getActivity().getString(R.string.no_data));
                }else{
                    carPicker.showPicker();
                }
                break;
            case R.id.tv_buy_time:
                //选择购买日期
                showBuyTimePicker();
                break;
            case R.id.tv_last_baoyang_time://选择上次保养日期
                showLastBaoyangTimePicker();
                break;
            case R.id.tv_weixiu://选择需要维修项目
                WeiBaoWXAndBYProjectActivity.launch(getActivity(),true, weixiuProjects,projectCallback);
                break;
            case R.id.tv_baoyang://选择需要保养项目
                WeiBaoWXAndBYProjectActivity.launch(getActivity(),false, baoyangProjects,projectCallback);
                break;
            case R.id.tv_arrive_type://选择到达类型
                if(arriveTypeList == null || arriveTypeList.size() == 0){
                    showToast(getActivity().getString(R.string.no_data));
                }else{
                    // The picker opens on the previous choice and writes back the chosen position,
                    // which submitApply uses to pick the WeiBaoArriveTypeBean.
                    OptionPickerDialog2.with(getActivity()).setSelectedPosition(arriveTypeIndex)
                            .setTitle(getActivity().getString(R.string.please_choose_arrive_type)).setItems(arriveTypeNames).setOnOptionSelectListener(new OptionPickerDialog2.OnOptionSelectListener() {
                        @Override
                        public void onOptionSelected(int position, String result) {
                            tvArriveType.setText(result);
                            arriveTypeIndex = position;
                        }
                    }).setShowType(1).show();
                }
                break;
            case R.id.submit://提交申请
                submitApply();
                break;
            case R.id.rl_top:
                isSelectingApplyer = true;
                startSelectApplyer();
                break;
            // The two baojia images act as a radio pair: each tap sets the flag and swaps both
            // icons.
            case R.id.iv_baojia:
                isBaojiaChecked = true;
                ivBaojia.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                ivBaojiaNo.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                break;
            case R.id.iv_baojia_no:
                isBaojiaChecked = false;
                ivBaojiaNo.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                ivBaojia.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                break;
            case R.id.iv_weixiu:
                toggleWeixiu();
                break;
            case R.id.iv_baoyang:
                toggleBaoyang();
                break;
            case R.id.iv_send_user:
                isSelectingApplyer = false;
                startSelectApplyer();
                break;
            case R.id.tv_choose_company:
                WeiBaoChooseFactoryActivity.start(getActivity(), factories, factoryCallback);
                break;
        }
    }

    /**
     * Reads the current field values back into state, so typed edits override the loaded car data.
     * It then checks them in a fixed order and stops at the first failure with its toast. The
     * order is: applicant name, applicant phone, car number, brand, model, mileage, weixiu
     * projects if checked, baoyang projects if checked, at least one factory, arrival type, and
     * images no longer uploading. Buy time and the last-service fields are not required.
     */
    private void submitApply() {
        String carNo = tvCarno.getText().toString().trim();
        brand = edBrand.getText().toString().trim();
        model = edModel.getText().toString().trim();
        buyTime = tvBuyTime.getText().toString().trim();
        lastBaoyangTime = tvLastBaoyangTime.getText().toString().trim();
        mile = edMile.getText().toString().trim();
        lastBaoyangMile = edLastBaoyangMile.getText().toString().trim();
        String arriveType = tvArriveType.getText().toString().trim();
        String remark = edBeizhu.getText().toString().trim();
        sendUserPhone = sendCarPhone.getText().toString().trim();
        String useUserName = useperson.getText().toString().trim();
        // 派车人姓名被手动修改时不再使用所选派车人的身份证号
        if(JsonUtils.isEmpty(useUserName) || JsonUtils.isEmpty(sendUserName) ||(!TextUtils.equals(useUserName, sendUserName))){
            sendUserIdcard = "";
        }
        applyerPhone = applyPhone.getText().toString().trim();
        // The applicant name is checked from the stored value rather than the text view; it only
        // changes through preferences or SelectApplyerActivity.
        if(TextUtils.isEmpty(applyerName)){
            showToast(getString(R.string.selectusecarperson));
        }else if(TextUtils.isEmpty(applyerPhone)){
            showToast(getString(R.string.applyphonenotnull));
        }else if(JsonUtils.isEmpty(carNo)){
            showToast(getString(R.string.selectcarno));
        }else if(JsonUtils.isEmpty(brand)){
            showToast(getString(R.string.please_input_car_brand));
        }else if(JsonUtils.isEmpty(model)){
            showToast(getString(R.string.please_input_car_model));
        }else if(JsonUtils.isEmpty(mile)){
            showToast(getString(R.string.please_input_car_mile));
        }else if(isWeixiuChecked && (weixiuProjects == null || weixiuProjects.size() == 0)){
            showToast(getString(R.string.pleasechoosefailurephenomenon));
        }else if(isBaoyangChecked && (baoyangProjects == null || baoyangProjects.size() == 0)){
            showToast(getString(R.string.please_choose_baoyang_project));
        }else if(factories == null || factories.size() == 0){
            showToast(getString(R.string.please_choose_weibao_company));
        }else if(JsonUtils.isEmpty(arriveType)){
            showToast(getString(R.string.please_choose_arrive_type));
        }else if(imageSelector.isUploading()){
            showToast(getString(R.string.upload_not_finished));
        }else{
            // Only uploaded paths are sent, and the isUploading check above keeps this from
            // running while an upload is still in progress.
            ArrayList<SingleImage> images = imageSelector.getSelectedImages();
            imagePaths.clear();
            for (SingleImage imgInfo : images){
                imagePaths.add(imgInfo.getUploadedPath());
            }




            // The arrival type goes as the bean at arriveTypeIndex; the text check above only
            // confirms that a choice was made. Weixiu and baoyang go as name lists next to their
            // flags, while factories go as beans.
            WeiBaoApplySubmitter.submit(getActivity(),applyerName,applyerPhone,carNo,brand,model,buyTime,mile,
                    isWeixiuChecked,weixiuNames,isBaoyangChecked,baoyangNames,factories,
                    arriveTypeList.get(arriveTypeIndex), isBaojiaChecked, remark, imagePaths, carInfoMap,lastRepairInfo,
                    applyerIdcard, useUserName, sendUserPhone, sendUserIdcard, deptId,lastBaoyangTime,lastBaoyangMile);
        }
    }

    /**
     * Any WeiBaoApplyEvent clears the form on the main thread. It clears the text fields, cached
     * car strings, last-service values, chosen projects, factories and image paths, then re-runs
     * initUserInfo. It leaves untouched the selected car, carInfoMap and lastRepairInfo, the
     * send-user fields, arriveTypeIndex, the date picker fields, and the weixiu, baoyang and
     * baojia flags.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(WeiBaoApplyEvent apply){
        if(apply != null){
            tvCarno.setText("");
            edBrand.setText("");
            edModel.setText("");
            tvBuyTime.setText("");
            edMile.setText("");
            tvArriveType.setText("");
            edBeizhu.setText("");
            brand = "";
            model = "";
            buyTime = "";
            mile = "";
            tvLastBaoyangTime.setText("");
            edLastBaoyangMile.setText("");
            lastBaoyangTime = "";
            lastBaoyangMile = "";
            if(weixiuProjects != null && weixiuProjects.size() != 0){
                tvWeixiu.setVisibility(View.VISIBLE);
                tvWeixiu.setText("");
                listviewWeixiu.setVisibility(View.GONE);
                weixiuProjects.clear();
                weixiuNames.clear();
            }
            if(baoyangProjects != null && baoyangProjects.size() != 0){
                tvBaoyang.setVisibility(View.VISIBLE);
                tvBaoyang.setText("");
                listviewBaoyang.setVisibility(View.GONE);
                baoyangProjects.clear();
                baoyangNames.clear();
            }
            if(factories != null && factories.size() != 0){
                tvChooseCompany.setVisibility(View.VISIBLE);
                listviewCompany.setVisibility(View.GONE);
                factories.clear();
                factoryNames.clear();
            }
            imagePaths.clear();
            initUserInfo();
            // The radios are unlocked because no factories remain, matching the empty case in
            // factoryCallback.
            ivBaojia.setClickable(true);
            ivBaojiaNo.setClickable(true);
        }
    }



}
