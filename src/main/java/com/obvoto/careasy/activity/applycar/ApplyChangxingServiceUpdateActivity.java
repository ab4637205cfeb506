/*
 * Collects a car-use application and posts it to the server, either as a new order or as an edit
 * of the order whose sn arrives as an intent extra. onCreate wires the views, reads saved user
 * data and extras, builds the drop-down pickers and starts the loads for departments, the
 * hasZhuanChe flag and, when editing, the order itself, whose reply fills the form through
 * fillForm. Choices made in pickers, child activities (request codes 0, 1, 9, 11, 12) and the
 * picture grid land in shared fields such as deptId, usePersonId, selectedCarModels,
 * selectedDrivers and the three picture lists. submitForm reads the views back, checks them in a
 * fixed order and opens a confirmation dialog whose confirm button sends everything in one
 * request.
 */
package com.obvoto.careasy.activity.applycar;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.CarEasyApplication;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.GalleryActivity;
import com.obvoto.careasy.activity.LocationSelectActivity;
import com.obvoto.careasy.activity.applycar.userperson.UserPersonPicker;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.applycar.DriverAdapter;
import com.obvoto.careasy.adapter.applycar.UpLocationAdapter;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.SpinnerModel;
import com.obvoto.careasy.bean.TroubleBean;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.bean.UpdateOrderBean;
import com.obvoto.careasy.bean.UseCarPersonBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.CommonUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.FileUtils2;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.DatePickerPopup;
import com.obvoto.careasy.view.DropDownPopup;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.alertdialog.ConfirmDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用车申请
 */
public class ApplyChangxingServiceUpdateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the chosen task level; submitForm reads this view's text back into taskType, so the
     * text on screen is what gets sent.
     */
    private TextView taskLevelView;
    private TextView useCarSpanView;
    private TextView deptView;
    private TextView usePersonView;
    private TextView useCarTimeView;
    private TextView dateUnitView;
    /**
     * Filled from a resource array in initData; its last entry is the default task level.
     */
    private String[] taskTypeItems;
    private String[] useCarItems;
    private EditText phoneEdit;
    private EditText personNumEdit;
    private EditText useCarLengthEdit;
    private EditText upLocationEdit;
    private EditText reasonEdit;
    private ContainsEmojiEditText remarkEdit;
    private LinearLayout reasonContainer;
    /**
     * Starts as the last task item. A picker choice stores the lowercased name, but submitForm
     * overwrites it with the trimmed view text before sending.
     */
    private String taskType;
    private HorizontalScrollView reasonScroll;
    /**
     * Sent as vehicleRange. It starts as "2", and a picker choice stores the index plus two, so
     * the first item gives "2" and the third gives "4".
     */
    private String useCarType;
    private ProgressBar deptProgress;
    private ProgressBar personProgress;
    private ProgressBar refreshBar;
    /**
     * Date picker shown from the bottom of the screen; applyCountLimit sets its dayLimit, and the
     * chosen date comes back through DateSelectReceiver.
     */
    private DatePickerPopup popupDialog;
    /**
     * fillUseDays reads entries 0, 1 and 2 of this array, so it needs at least three units.
     */
    private String[] dateUnitItems;
    /**
     * Appended to the length text to form the days parameter, e.g. length "3" plus the unit text.
     */
    private String dateUnit;
    /**
     * One popup serves the pickup list, the drop-off list and the reason list; locationTarget
     * decides which list a tap reads from and which field it fills.
     */
    private PopupWindow locationPopup;
    /**
     * Filled by the first successful fetch in showUpLocationPopup and reused on later openings, so
     * the fetch runs only while the list is empty.
     */
    private List<UpLocationModel> upLocations = new ArrayList<>();
    /**
     * Rebuilt from a resource array each time showReasonPopup opens, so it holds reasons even
     * though its entries use the address field.
     */
    private List<UpLocationModel> commonLocations = new ArrayList<>();
    private View locationPopupView;
    private ListView commonLocationList;
    private LinearLayout popLoadingLayout;
    private RelativeLayout popLayout;
    private LinearLayout upLocationIcon;
    private LinearLayout downLocationIcon;
    private RelativeLayout carTypeLayout;
    private RelativeLayout driverLayout;
    private NoScrollGridView carTypeGrid;
    private NoScrollGridView driverGrid;
    /**
     * Handed to the car selection screens and replaced by what they return under request code 0.
     */
    private List<CarTypeModel> carTypeModels;
    /**
     * The cars or car types chosen for the order; built by fillCarTypes when editing or returned
     * from a selection screen, and read by submitForm, showOrderConfirm and selectDriver.
     */
    private List<CarTypeModel> selectedCarModels;
    private String userId;
    private boolean flagSet = false;
    /**
     * "1" means selectedCarModels holds types with counts, shown as name:count in the
     * confirmation; "0" is set when the order holds single cars and is the value selectDriver
     * checks. It is also sent as the flag parameter.
     */
    private String useCarFlag = "1";
    /**
     * Null until the driver screen returns; passed back to that screen so it can show the earlier
     * choice.
     */
    private List<String> selectedDriverIds;
    /**
     * Drivers shown in driverGrid; their ids joined by "|" become selectdriver on submit.
     */
    private List<DriverModel> selectedDrivers = new ArrayList<>();
    private ProgressBar locationProgress;
    private Button commonLocationButton;
    private String usePersonName;
    private EditText downLocationEdit;
    private Button submitButton;
    private String[] reasonItems;
    private Button reasonButton;
    private String usePersonId;
    private Button downLocationButton;
    private String usePersonPhone;
    private String useCarTime;
    /**
     * Both limits start as "0" and are replaced by the department reply before applyCountLimit
     * runs.
     */
    private String dayRestrict = "0";
    private String timeLimit = "0";
    private String upPlace;
    private TextView usePersonNameView;
    /**
     * Raw "result" string of the hasZhuanChe request, forwarded only to the car type pager.
     * submitForm declares a local boolean of the same name that is unrelated to this field.
     */
    private String hasZhuanChe;
    private String titleName;
    /**
     * "-1" marks no department chosen; loadPersonsByDept returns at once for it.
     */
    private String deptId;
    private String organId;
    /**
     * Empty means a new order and non-empty means an edit; showOrderConfirm picks the viewType
     * from it and loadPersonsByDept keeps the order's person only when it is set.
     */
    private String orderSn;
    /**
     * Read from saved user data. Whether it is empty chooses the car selection screen, the format
     * of the car string sent, and how the confirmation lists cars.
     */
    private String centerOrganId;
    private String deptName;
    private DateSelectReceiver dateReceiver;
    /**
     * 0 sends a chosen location to the pickup field, 1 to the drop-off field and 2 sends a list
     * tap to the reason field; each click handler sets it before opening a picker.
     */
    private int locationTarget = 0;
    private PicAdapter picAdapter;
    /**
     * Uploaded picture URLs in display order; index i here matches index i of picItems because
     * pictures come before the add placeholder.
     */
    private List<String> picUrls = new ArrayList<>();
    /**
     * One display name per entry of picUrls; joinPicValues adds the position number and ".jpg" to
     * each when submitting.
     */
    private List<String> picNames = new ArrayList<>();
    /**
     * Grid items: uploaded pictures first, then one add placeholder while fewer than four pictures
     * exist; the list never holds more than four slots after loadAttachments trims it.
     */
    private List<TroubleBean> picItems = new ArrayList<>();
    /**
     * Set to the camera output file when request code 11 returns, then uploaded.
     */
    private File headPhotoFile;
    private String uploadResult;
    /**
     * Kept between picks; if a gallery result carries no uri, the previous value is uploaded
     * again.
     */
    private Uri photoUri;
    /**
     * One popup reused for every department; loadPersonsByDept swaps its adapter and listener on
     * each load.
     */
    DropDownPopup personPopup;
    /**
     * Passed to UserPersonPicker and replaced by its callback; serialized into ycrJson on submit.
     */
    private List<UseCarPersonBean> usePersons = new ArrayList<>();
    private String[] pinCheItems;
    private TextView pinCheView;
    private String pinCheName;
    /**
     * Index of the chosen pinche item as text, sent as is_pinche; fillForm parses the order's
     * value back into an index of pinCheItems.
     */
    private String pinCheIndex;
    private GridView picGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_changxing_service);

        // Views must exist before initData writes the saved phone into phoneEdit, and initData
        // must run before initActionBar because the title comes from the extras it reads.
        initViews();
        initData();
        initActionBar();
        initReasonButtons();
        initTaskTypeSpinner();
        initUseCarSpinner();
        // The remaining loads are asynchronous; each picker has already set its defaults, so an
        // order reply that arrives later overwrites them with the saved values.
        loadDepts();
        registerDateReceiver();
        initDateUnitSpinner();
        initLocationPopup();
        initPinCheSpinner();
        loadZhuanCheFlag();
        // Starts the order fetch only when an sn extra was given; otherwise the form stays blank
        // for a new order.
        loadOrderIfNeeded();
        // Runs after initData has added the add placeholder, so the grid first shows a single add
        // tile.
        initPicGrid();
        loadUsePersons();

    }

    /**
     * The adapter holds picItems itself, so changes to that list show after notifyDataSetChanged.
     */
    private void initPicGrid() {
        picAdapter = new PicAdapter(picItems, this, false);
        picGrid.setAdapter(picAdapter);
    }

    /**
     * Hands the current list to the shared picker and registers a callback that replaces the list
     * and shows the joined names in usePersonNameView.
     */
    private void loadUsePersons() {
        UserPersonPicker.getInstance().with(this).setPersons(usePersons)
                .setCallback(new UserPersonPicker.UsePersonCallback() {
                    @Override
                    public void onSelected(List<UseCarPersonBean> ycrList, String ycrString) {
                        usePersons = ycrList;
                        usePersonNameView.setText(ycrString);

                    }
                });
    }

    /**
     * Looks up every view and routes the clickable ones to onClick, which switches on the view id.
     */
    private void initViews() {
        taskLevelView = (TextView) findViewById(R.id.tasklevel_value);
        useCarSpanView = (TextView) findViewById(R.id.usecarspan);
        deptView = (TextView) findViewById(R.id.usepersondept);
        usePersonView = (TextView) findViewById(R.id.useperson);
        useCarTimeView = (TextView) findViewById(R.id.txt_usecartime);
        dateUnitView = (TextView) findViewById(R.id.danwei_time_value);
        pinCheView = (TextView) findViewById(R.id.pinchecarspan);
        refreshBar = (ProgressBar) findViewById(R.id.viewrefresh);
        deptProgress = (ProgressBar) findViewById(R.id.progreeedept);
        personProgress = (ProgressBar) findViewById(R.id.progreeeperson);
        locationProgress = (ProgressBar) findViewById(R.id.progreeelocation);
        carTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
        driverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
        carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
        driverGrid = (NoScrollGridView) findViewById(R.id.drivergridView);

        popupDialog = new DatePickerPopup(this);
        picGrid = (GridView) findViewById(R.id.picgridview);
        phoneEdit = (EditText) findViewById(R.id.txt_phone);
        personNumEdit = (EditText) findViewById(R.id.txt_personnum);
        useCarLengthEdit = (EditText) findViewById(R.id.txt_usecarlong);
        CommonUtils.limitInput(useCarLengthEdit, 10);
        upLocationEdit = (EditText) findViewById(R.id.up_location);
        reasonEdit = (EditText) findViewById(R.id.ed_reason);
        remarkEdit = (ContainsEmojiEditText) findViewById(R.id.ed_beizhu);
        reasonButton = (Button) findViewById(R.id.btn_common_reason);
        commonLocationButton = (Button) findViewById(R.id.btn_common);
        usePersonNameView = (TextView) findViewById(R.id.usepersonName);
        downLocationEdit = (EditText) findViewById(R.id.down_location);
        reasonScroll = (HorizontalScrollView) findViewById(R.id.hs_user_car_reason);
        reasonContainer = (LinearLayout) findViewById(R.id.ll_user_car_reason);
        submitButton = (Button) findViewById(R.id.submit);
        upLocationIcon = (LinearLayout) findViewById(R.id.dingweilocationicon);
        downLocationIcon = (LinearLayout) findViewById(R.id.dingweilocationicon_down);
        downLocationButton = (Button) findViewById(R.id.btn_common_down);
        // Each of these listeners is this activity; onClick dispatches by id, so a new clickable
        // view also needs a case there.
        useCarTimeView.setOnClickListener(this);
        upLocationIcon.setOnClickListener(this);
        commonLocationButton.setOnClickListener(this);
        carTypeLayout.setOnClickListener(this);
        driverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        downLocationButton.setOnClickListener(this);
        // Created once here so loadPersonsByDept can reuse it for each department.
        personPopup = new DropDownPopup(this);
        downLocationIcon.setOnClickListener(this);
        reasonButton.setOnClickListener(this);
    }

    /**
     * Uses the titlename extra as the title when present, otherwise the default string; titleName
     * is set by readIntentExtras, so this must follow initData.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView titleText = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        if (TextUtils.isEmpty(titleName)) {
            titleText.setText(getResources().getString(R.string.applycar));
        } else {
            titleText.setText(titleName);
        }
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        Button backButton = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        titleText.setFocusable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Shows only the custom view, replacing the default title and home elements.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * A null sn becomes the empty string so later code can test for a new order with an empty
     * check.
     */
    private void loadOrderIfNeeded() {
        if (!TextUtils.isEmpty(orderSn)) {
            loadOrderDetail(orderSn);
        } else {
            orderSn = "";
        }
    }

    /**
     * A dayRestrict of "2" sets the popup limit to RESTRICT_DAY_LIMIT; otherwise a non-empty
     * timeLimit is parsed, e.g. "1" with "7" gives a limit of 7. parseInt throws if timeLimit is
     * not a whole number.
     */
    private void applyCountLimit(String dayRestrict, String timeLimit) {
        if (!TextUtils.isEmpty(dayRestrict) && "2".equals(dayRestrict)) {
            popupDialog.dayLimit = ApiConstants.RESTRICT_DAY_LIMIT;
        } else if (!TextUtils.isEmpty(timeLimit)) {
            popupDialog.dayLimit = Integer.parseInt(timeLimit);
        }
    }

    @SuppressWarnings("unchecked")
    private void loadOrderDetail(String orderSn) {
        Map<String, String> params = new HashMap<>();
        params.put("sn", orderSn);
        HttpRequestTask task = new HttpRequestTask(this, null);
        task.setRequestType(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> data, Map<String, String> headers) {
                String result = (String) data.get("result");
                if (!result.equals("success")) {
                    DialogUtils.showMessage(ApplyChangxingServiceUpdateActivity.this, data.get("message").toString());
                } else {
                    Map<String, Object> map = JsonUtils.toMap(data.get("model").toString());
                    String applyMap = map.get("apply").toString();
                    Log.e("OrderEdit", "applyMap:" + applyMap.toString());
                    UpdateOrderBean updateOrderBean = new Gson().fromJson(applyMap.toString(), UpdateOrderBean.class);
                    if (updateOrderBean != null) {
                        Log.e("OrderEdit", updateOrderBean.getDownplace());
                        fillForm(updateOrderBean);
                    }
                }
            }
        });
        task.execute(ApiConstants.URL_ORDER_DETAIL, params);
    }

    /**
     * Copies each non-empty order field into both its view and its backing field, so submitForm
     * and the pickers see the order's values.
     */
    private void fillForm(UpdateOrderBean orderPOJO) {
        orderSn = orderPOJO.getSn();
        if (!TextUtils.isEmpty(orderPOJO.getLevel())) {
        }
        if (!TextUtils.isEmpty(orderPOJO.getScope())) {
        }
        // The department is filled before the person because loadPersonsByDept below needs this
        // deptId.
        if (orderPOJO.getDept() != null) {
            String deptnameStr = orderPOJO.getDept().getDeptname();
            Log.e("OrderEdit", "deptname:" + deptnameStr);
            if (!TextUtils.isEmpty(deptnameStr)) {
                this.deptName = deptnameStr;
                deptView.setText(deptnameStr);
            }
            String deptidStr = orderPOJO.getDept().getId();
            if (!TextUtils.isEmpty(deptidStr)) {
                this.deptId = deptidStr;
            }
        }
        String pinCheIndexStr = orderPOJO.getIs_pinche();
        Log.e("OrderEdit", "pinche:" + pinCheIndexStr);
        if (!TextUtils.isEmpty(pinCheIndexStr)) {
            this.pinCheIndex = pinCheIndexStr;
            // The saved value is an index, e.g. "1" shows the second pinche item; a value outside
            // the array throws.
            pinCheView.setText(pinCheItems[Integer.parseInt(pinCheIndexStr)]);
        }
        String usePersonNameStr = orderPOJO.getUseperson();
        // The person id comes from addUserId and is set even when the name is empty.
        usePersonId = orderPOJO.getAddUserId();
        if (!TextUtils.isEmpty(usePersonNameStr)) {
            this.usePersonName = usePersonNameStr;
            // Loads the person list for the order's department; since orderSn is now set, that
            // load keeps the name, id and phone filled here.
            loadPersonsByDept(deptId);
            usePersonView.setText(usePersonName);
        }
        String usePersonPhoneStr = orderPOJO.getUsepersonphone();
        if (!TextUtils.isEmpty(usePersonPhoneStr)) {
            phoneEdit.setText(usePersonPhoneStr);
            this.usePersonPhone = usePersonPhoneStr;
        }
        String useCarTimeStr = orderPOJO.getStartusetime();
        if (!TextUtils.isEmpty(useCarTimeStr)) {
            this.useCarTime = useCarTimeStr;
            useCarTimeView.setText(useCarTimeStr);
        }
        String personNumStr = orderPOJO.getRenshu();
        if (!TextUtils.isEmpty(personNumStr)) {
            personNumEdit.setText(personNumStr);
        }
        // Splits the saved days text back into a length and a unit.
        fillUseDays(orderPOJO);

        String upLocationstr = orderPOJO.getUpplace();
        if (!TextUtils.isEmpty(upLocationstr)) {
            upLocationEdit.setText(upLocationstr);
        }
        String downLocationStr = orderPOJO.getDownplace();
        if (!TextUtils.isEmpty(downLocationStr)) {
            downLocationEdit.setText(downLocationStr);
        }
        String reasonStr = orderPOJO.getReason();
        if (!TextUtils.isEmpty(reasonStr)) {
            reasonEdit.setText(reasonStr);
        }
        String remarkStr = orderPOJO.getBeizu();
        if (!TextUtils.isEmpty(remarkStr)) {
            remarkEdit.setText(remarkStr);
        }
        // Drivers and cars come next, then attachments, which need the add placeholder that
        // initData has already put in picItems.
        fillDrivers(orderPOJO);
        fillCarTypes(orderPOJO);

        loadAttachments(orderPOJO);
    }

    /**
     * Rebuilds the picture lists from the "|"-separated name and URL strings of the order. Both
     * must be non-empty, not the text "null", and split into equal counts, or nothing is added.
     */
    private void loadAttachments(UpdateOrderBean orderEntity) {
        String mfilenameStr = orderEntity.getMfilename_str();
        String mfileurlStr = orderEntity.getMfileurl_str();
        if (!TextUtils.isEmpty(mfilenameStr) && !"null".equals(mfilenameStr) &&
                !TextUtils.isEmpty(mfileurlStr) && !"null".equals(mfileurlStr)) {
            // split takes a regular expression, so the bar is escaped.
            String[] picNameStrings = mfilenameStr.split("\\|");
            String[] picUrlStrings = mfileurlStr.split("\\|");
            if (null == picNameStrings || null == picUrlStrings || picNameStrings.length != picUrlStrings.length) {
                return;
            }
            // Each usable URL is inserted just before the last slot, i.e. before the add
            // placeholder. Example: URLs "u1|u2" give picItems [u1, u2, add].
            for (int i = 0; i < picNameStrings.length; i++) {
                // Entries whose URL is empty or "null" are skipped, so the names string only
                // decides the count check.
                if (!TextUtils.isEmpty(picUrlStrings[i]) && !"null".equals(picUrlStrings[i])) {
                    picNames.add(picNames.size(), getString(R.string.attach_picture));
                    picUrls.add(picUrls.size(), picUrlStrings[i]);
                    picItems.add(picItems.size() - 1, new TroubleBean(true, picUrlStrings[i]));
                }
            }
            // More than four slots means four or more pictures; trimming to the first four drops
            // the placeholder. Example: [u1, u2, u3, u4, add] becomes [u1, u2, u3, u4].
            if (picItems != null && picItems.size() > 4) {
                while (picItems.size() > 4) {
                    picItems.remove(4);
                }
                while (picUrls.size() > 4) {
                    picUrls.remove(4);
                }
                while (picNames.size() > 4) {
                    picNames.remove(4);
                }
            }
            picAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reverses the "length + unit" text that submit builds from usedays + dateUnit. The suffix is
     * tested against item 0, then item 2, and item 1 is taken otherwise. The text before the unit
     * becomes the length, or the whole text when it does not end with the unit. Example: "3"
     * followed by item 0 gives length "3".
     */
    private void fillUseDays(UpdateOrderBean orderEntity) {
        String usedaysStr = orderEntity.getDays();
        if (!TextUtils.isEmpty(usedaysStr)) {
            String dateunitStr = usedaysStr.endsWith(dateUnitItems[0]) ? dateUnitItems[0] :
                    (usedaysStr.endsWith(dateUnitItems[2]) ? dateUnitItems[2] : dateUnitItems[1]);
            String lengthStr = null;
            if (!TextUtils.isEmpty(dateunitStr)) {
                this.dateUnit = dateunitStr;
                dateUnitView.setText(dateunitStr);
                lengthStr = usedaysStr.endsWith(dateunitStr) ? usedaysStr.substring(0, usedaysStr.length() - dateunitStr.length()) : usedaysStr;
            }
            // When the saved text is exactly the unit, the length is empty and the length field
            // keeps its current text.
            if (!TextUtils.isEmpty(lengthStr)) {
                useCarLengthEdit.setText(lengthStr);
            }
        }
    }

    /**
     * Two encodings are read. selectcartype holds comma-separated "id|typename|img|count" entries,
     * e.g. "7|A|x.png|2" gives id 7 and count 2, shown in type mode. Otherwise selectcar holds
     * "id|?|carno|img" entries, each counted once, and useCarFlag becomes "0". Each entry needs at
     * least four parts and, for types, a numeric count.
     */
    public void fillCarTypes(UpdateOrderBean orderEntity) {
        List<CarTypeModel> carTypeEntities = new ArrayList<>();
        String selectCarTypeStr = orderEntity.getSelectcartype();
        Log.e("OrderEdit", "cartype:" + selectCarTypeStr);
        if (!TextUtils.isEmpty(selectCarTypeStr)) {
            String[] cartypeStrings = selectCarTypeStr.split(",");
            for (int i = 0; i < cartypeStrings.length; i++) {
                String[] items = cartypeStrings[i].split("\\|");
                CarTypeModel entity = new CarTypeModel();
                entity.setId(items[0]);
                entity.setTypename(items[1]);
                entity.setImg(items[2]);
                entity.setSelectedCount(Integer.parseInt(items[3]));
                carTypeEntities.add(entity);
            }
            selectedCarModels = carTypeEntities;
            // false puts the adapter in type mode; the car branch below passes true.
            CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarModels, false);
            carTypeGrid.setAdapter(adapter);
        } else {
            selectCarTypeStr = orderEntity.getSelectcar();
            Log.e("OrderEdit", "cars:" + selectCarTypeStr);
            if (!TextUtils.isEmpty(selectCarTypeStr)) {
                String[] cartypeStrings = selectCarTypeStr.split(",");
                for (int i = 0; i < cartypeStrings.length; i++) {
                    String[] items = cartypeStrings[i].split("\\|");
                    CarTypeModel entity = new CarTypeModel();
                    entity.setId(items[0]);
                    entity.setCarno(items[2]);
                    entity.setImg(items[3]);
                    entity.setSelectedCount(1);
                    carTypeEntities.add(entity);
                }
                selectedCarModels = carTypeEntities;
                useCarFlag = "0";
                CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarModels, true);
                carTypeGrid.setAdapter(adapter);
            }
        }
    }

    /**
     * Reads comma-separated "id|name|img" entries into selectedDrivers and shows them; an empty
     * string leaves the current drivers as they are.
     */
    public void fillDrivers(UpdateOrderBean orderEntity) {
        String selectDriverStr = orderEntity.getSelectdriver();
        if (!TextUtils.isEmpty(selectDriverStr)) {
            String[] driverStrings = selectDriverStr.split(",");
            List<DriverModel> driverEntities = new ArrayList<>();
            for (int i = 0; i < driverStrings.length; i++) {
                String[] items = driverStrings[i].split("\\|");
                DriverModel entity = new DriverModel();
                entity.setId(items[0]);
                entity.setName(items[1]);
                entity.setImg(items[2]);
                driverEntities.add(entity);
            }
            selectedDrivers = driverEntities;
            DriverAdapter adapter = new DriverAdapter(this, selectedDrivers);
            driverGrid.setAdapter(adapter);
        }
    }

    /**
     * Loads the option arrays, reads saved user data, prefills the phone and decides between the
     * two reason arrays with CommonUtils.matchOrgan, also setting CarEasyApplication.isXuancheng.
     */
    private void initData() {
        taskTypeItems = getResources().getStringArray(R.array.tasktype_list_apply);
        useCarItems = getResources().getStringArray(R.array.usecar_list);
        dateUnitItems = getResources().getStringArray(R.array.datedanwei);
        dateUnitItems = getResources().getStringArray(R.array.datedanwei);
        pinCheItems = getResources().getStringArray(R.array.pincar_list_name);

        // Phone, id and both organ ids come from the "user_info_car" preferences; missing keys
        // give empty strings.
        SharedPreferences preferences = DialogUtils.getPrefs(this, "user_info_car");
        usePersonPhone = preferences.getString("phone", "");
        userId = preferences.getString("id", "");
        centerOrganId = preferences.getString("centerOrganid", "");
        organId = preferences.getString("organid", "");
        phoneEdit.setText(usePersonPhone);
        carTypeModels = new ArrayList<>();
        selectedCarModels = new ArrayList<>();
        String orgNoString = preferences.getString("orgnano", "");
        // The reason array chosen here fills the reason buttons in initReasonButtons.
        if (CommonUtils.matchOrgan(centerOrganId, orgNoString)) {
            reasonItems = getResources().getStringArray(R.array.user_car_reasons_shengzhi);
            CarEasyApplication.isXuancheng = false;
        } else {
            reasonItems = getResources().getStringArray(R.array.user_car_reasons_xuancheng);
            CarEasyApplication.isXuancheng = true;
        }
        // Must run before initActionBar and loadOrderIfNeeded, which read titleName and orderSn.
        readIntentExtras();
        // Adds the add placeholder (flag false) that every later picture is inserted in front of.
        picItems.add(new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
    }

    /**
     * Reads the title and order sn from the extras; either may be null if the launcher left it
     * out.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                titleName = extras.getString("titlename");
                orderSn = extras.getString("sn");
            }
        }
    }

    /**
     * Inflates one button per reason into the horizontal strip; each uses ReasonClickListener,
     * which copies its text into reasonEdit.
     */
    private void initReasonButtons() {
        for (int i = 0; i < reasonItems.length; i++) {
            View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView reasonView = (TextView) view.findViewById(R.id.tv);
            reasonView.setText(reasonItems[i]);
            reasonView.setTag("" + i);
            reasonView.setOnClickListener(new ReasonClickListener());
            reasonContainer.addView(view);
        }
    }

    /**
     * Builds the task level picker; the default shown is the last item.
     */
    private void initTaskTypeSpinner() {
        final List<String> taskTypes = new ArrayList<>();
        for (int i = 0; i < taskTypeItems.length; i++) {
            taskTypes.add(taskTypeItems[i]);
        }
        OptionListAdapter adapter = new OptionListAdapter(this, taskTypes);
        adapter.setData(taskTypes, 0);
        taskLevelView.setText(taskTypeItems[taskTypeItems.length - 1]);

        taskType = taskTypeItems[taskTypeItems.length - 1];

        final DropDownPopup dropDownPopup = new DropDownPopup(this);
        dropDownPopup.setAdapter(adapter);
        dropDownPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int index) {
                // Stores the chosen name both on screen and, lowercased, in taskType.
                if (index >= 0 && index <= taskTypes.size()) {
                    String taskName = taskTypes.get(index);
                    taskLevelView.setText(taskName.toString());
                    taskType = taskName.toLowerCase();
                }
            }
        });
        taskLevelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDownPopup.setWidth(taskLevelView.getWidth());
                dropDownPopup.showAsDropDown(taskLevelView);
            }
        });
    }

    /**
     * Builds the pinche picker with the first item and index "0" as the default, so is_pinche is
     * "0" unless changed.
     */
    private void initPinCheSpinner() {

        final List<String> pinCheTypes = new ArrayList<>();
        for (int i = 0; i < pinCheItems.length; i++) {
            pinCheTypes.add(pinCheItems[i]);
        }
        OptionListAdapter adapter = new OptionListAdapter(this, pinCheTypes);
        adapter.setData(pinCheTypes, 0);
        pinCheView.setText(pinCheItems[0]);

        pinCheName = pinCheItems[0];

        pinCheIndex = "0";

        final DropDownPopup dropDownPopup = new DropDownPopup(this);
        dropDownPopup.setAdapter(adapter);
        dropDownPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int index) {
                // Keeps the name for the confirmation and the index text for is_pinche.
                if (index >= 0 && index <= pinCheTypes.size()) {
                    String useCarName = pinCheTypes.get(index);
                    pinCheView.setText(useCarName.toString());
                    pinCheName = useCarName.toLowerCase();
                    pinCheIndex = "" + index;
                }
            }
        });
        pinCheView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDownPopup.setWidth(pinCheView.getWidth());
                dropDownPopup.showAsDropDown(pinCheView);
            }
        });
    }

    /**
     * Builds the scope picker; the first item is shown and useCarType starts at "2", matching the
     * index-plus-two rule below.
     */
    private void initUseCarSpinner() {

        final List<String> useCarTypes = new ArrayList<>();
        for (int i = 0; i < useCarItems.length; i++) {
            useCarTypes.add(useCarItems[i]);
        }
        OptionListAdapter adapter = new OptionListAdapter(this, useCarTypes);
        adapter.setData(useCarTypes, 0);
        useCarSpanView.setText(useCarItems[0]);
        useCarType = "2";

        final DropDownPopup dropDownPopup = new DropDownPopup(this);
        dropDownPopup.setAdapter(adapter);
        dropDownPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int index) {
                if (index >= 0 && index <= useCarTypes.size()) {
                    String useCarName = useCarTypes.get(index);
                    useCarSpanView.setText(useCarName.toString());
                    useCarType = "" + (index + 2);
                }
            }
        });
        useCarSpanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDownPopup.setWidth(useCarSpanView.getWidth());
                dropDownPopup.showAsDropDown(useCarSpanView);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void loadDepts() {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(centerOrganId)) {
            centerOrganId = "";
        }
        params.put("organid", centerOrganId);
        HttpRequestTask task = new HttpRequestTask(this, deptProgress);
        task.setRequestType(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> data, Map<String, String> headers) {
                String result = (String) data.get("result");
                if (!result.equals("success")) {
                    DialogUtils.showMessage(ApplyChangxingServiceUpdateActivity.this, data.get("message").toString());
                } else {
                    // The model text is parsed as JSON; its list becomes SpinnerModel entries, one
                    // picker row per department name.
                    Map<String, Object> map = JsonUtils.toMap(data.get("model").toString());
                    String deptLists = map.get("list").toString();
                    dayRestrict = map.get("dayrestrict").toString();
                    timeLimit = map.get("timeLimit").toString();
                    applyCountLimit(dayRestrict, timeLimit);
                    final List<SpinnerModel> deptPOJOList = JsonUtils.fromJson(deptLists, new TypeToken<List<SpinnerModel>>() {
                    });
                    System.out.println("taskPOJOList: " + deptPOJOList.size());
                    // An empty list shows a message and leaves the department view without a
                    // picker.
                    if (deptPOJOList == null || deptPOJOList.size() == 0) {
                        DialogUtils.showMessage(ApplyChangxingServiceUpdateActivity.this, getString(R.string.nodept));
                    } else {
                        final List<String> deptArrayList = new ArrayList<>();
                        for (int i = 0; i < deptPOJOList.size(); i++) {
                            deptArrayList.add(deptPOJOList.get(i).getDeptname());
                        }
                        OptionListAdapter adapter = new OptionListAdapter(ApplyChangxingServiceUpdateActivity.this, deptArrayList);
                        adapter.setData(deptArrayList, 0);
                        // Unless an order already filled it, the department starts as id "-1" and an
                        // empty name. The empty name makes submitForm stop at the department check
                        // until the user picks one.
                        if (TextUtils.isEmpty(deptName)) {
                            deptId = "-1";
                            deptName = "";
                        }
                        final DropDownPopup dropDownPopup = new DropDownPopup(ApplyChangxingServiceUpdateActivity.this);
                        dropDownPopup.setAdapter(adapter);
                        dropDownPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onSelect(int index) {
                                if (index >= 0 && index <= deptArrayList.size()) {
                                    String deptName = deptArrayList.get(index);
                                    // Changing department clears the person text and phone, since
                                    // the person belongs to the old department, then loads the new
                                    // department's people.
                                    usePersonView.setText("");
                                    phoneEdit.setText("");
                                    deptView.setText(deptName.toString());
                                    ApplyChangxingServiceUpdateActivity.this.deptName = "" + deptPOJOList.get(index).getDeptname();
                                    deptId = deptPOJOList.get(index).getId();
                                    loadPersonsByDept(deptId);
                                }
                            }
                        });
                        deptView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dropDownPopup.setWidth(deptView.getWidth());
                                dropDownPopup.showAsDropDown(deptView);
                            }
                        });
                    }
                }
            }
        });
        task.execute(ApiConstants.URL_DEPT_LIST, params);
    }

    @SuppressWarnings("unchecked")
    private void loadPersonsByDept(String deptId) {
        if (TextUtils.isEmpty(deptId) || "-1".equals(deptId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("deptid", "" + deptId);
        HttpRequestTask task = new HttpRequestTask(this, personProgress);
        task.setRequestType(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> data, Map<String, String> headers) {

                if (data == null || data.get("model") == null) {
                    DialogUtils.showMessage(ApplyChangxingServiceUpdateActivity.this, getString(R.string.noperson));
                    return;
                }
                final List<String> personArrayList = new ArrayList<>();
                // A fresh adapter replaces the one from the previous department, so old names are
                // gone even if the new list turns out empty.
                final OptionListAdapter adapter = new OptionListAdapter(ApplyChangxingServiceUpdateActivity.this, personArrayList);
                personPopup.setAdapter(adapter);
                Map<String, Object> map = JsonUtils.toMap(data.get("model").toString());
                String taskLists = map.get("list").toString();
                final List<SpinnerModel> personPOJOList = JsonUtils.fromJson(taskLists, new TypeToken<List<SpinnerModel>>() {
                });
                System.out.println("taskPOJOList: " + (personPOJOList == null ? 0 : personPOJOList.size()));
                if (personPOJOList != null && personPOJOList.size() != 0) {

                    for (int i = 0; i < personPOJOList.size(); i++) {
                        personArrayList.add(personPOJOList.get(i).getRealname());
                    }
                    adapter.setData(personArrayList, 0);

                    // For a new order the earlier person is cleared and the hint shown; when
                    // editing, the person filled from the order is kept.
                    if (TextUtils.isEmpty(orderSn)) {
                        usePersonId = "-1";
                        usePersonName = "";
                        usePersonPhone = "";
                        usePersonView.setText("");
                        usePersonView.setHint(R.string.selectusecarperson);
                    }
                    personPopup.setAdapter(adapter);
                    personPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                        @Override
                        public void onSelect(int index) {
                            // Picking a person fills id, name and phone, and copies the phone into
                            // phoneEdit where submitForm reads it.
                            if (index >= 0 && index <= personArrayList.size()) {
                                String personName = personArrayList.get(index);
                                usePersonView.setText(personName.toString());
                                usePersonName = "" + personPOJOList.get(index).getRealname();
                                usePersonId = personPOJOList.get(index).getId();
                                usePersonPhone = personPOJOList.get(index).getPhone();
                                phoneEdit.setText(usePersonPhone);
                            }
                        }
                    });
                    usePersonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            personPopup.setWidth(usePersonView.getWidth());
                            personPopup.showAsDropDown(usePersonView);
                        }
                    });
                } else {
                    DialogUtils.showMessage(ApplyChangxingServiceUpdateActivity.this, getString(R.string.noperson));
                }

            }
        });
        task.execute(ApiConstants.URL_DEPT_PERSONS, params);
    }

    /**
     * Builds the unit picker with the first unit as default; fillUseDays may replace the shown
     * unit later when editing.
     */
    public void initDateUnitSpinner() {
        final List<String> dateUnitList = new ArrayList<>();
        for (int i = 0; i < dateUnitItems.length; i++) {
            dateUnitList.add(dateUnitItems[i]);
        }
        OptionListAdapter adapter = new OptionListAdapter(this, dateUnitList);
        adapter.setData(dateUnitList, 0);
        dateUnitView.setText(dateUnitItems[0]);
        dateUnit = dateUnitItems[0];

        final DropDownPopup dropDownPopup = new DropDownPopup(this);
        dropDownPopup.setAdapter(adapter);
        dropDownPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int index) {
                if (index >= 0 && index <= dateUnitList.size()) {
                    String dateUnitName = dateUnitList.get(index);
                    dateUnitView.setText(dateUnitName.toString());
                    dateUnit = dateUnitName.toLowerCase();
                }
            }
        });
        dateUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDownPopup.setWidth(dateUnitView.getWidth());
                dropDownPopup.showAsDropDown(dateUnitView);
            }
        });
    }

    /**
     * Shows the date picker at the bottom of the root view; the chosen date comes back as a
     * broadcast handled by DateSelectReceiver.
     */
    private void showDatePicker() {
        popupDialog.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Listens for the date action sent by the picker; onDestroy unregisters it.
     */
    private void registerDateReceiver() {
        IntentFilter flagFilter = new IntentFilter();
        flagFilter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateSelectReceiver();
        registerReceiver(dateReceiver, flagFilter);
    }

    private void unregisterDateReceiver() {
        unregisterReceiver(dateReceiver);
    }

    @SuppressWarnings("unchecked")
    private void loadZhuanCheFlag() {
        Map<String, String> params = new HashMap<>();
        params.put("organid", centerOrganId);
        HttpRequestTask task = new HttpRequestTask(this, refreshBar);
        task.setRequestType(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> data, Map<String, String> headers) {
                if (data != null) {
                    hasZhuanChe = (String) data.get("result");
                }
            }
        });
        task.execute(ApiConstants.URL_HAS_ZHUANCHE, params);
    }

    /**
     * Opens the map picker with request code 9; the chosen text goes to the field picked by
     * locationTarget, which the caller sets first.
     */
    private void openLocationSelect() {
        Intent intent = new Intent(this, LocationSelectActivity.class);
        startActivityForResult(intent, 9);
    }

    private void dismissLocationPopup() {
        if (locationPopup != null && locationPopup.isShowing()) {
            locationPopup.dismiss();
        }
    }

    /**
     * Builds the shared bottom popup with a translucent background, outside-touch dismissal and
     * one list view used for locations and reasons.
     */
    private void initLocationPopup() {
        locationPopupView = LayoutInflater.from(this).inflate(
                R.layout.car_easy_show_commonlocation, null);
        locationPopup = new PopupWindow(locationPopupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable colorDrawable = new ColorDrawable(0x7f000000);
        locationPopup.setBackgroundDrawable(colorDrawable);
        locationPopup.setOutsideTouchable(true);
        locationPopup.setFocusable(true);
        locationPopup.setAnimationStyle(R.style.AnimBottom);

        popLayout = (RelativeLayout) locationPopupView.findViewById(R.id.pop_layout);
        popLoadingLayout = (LinearLayout) locationPopupView.findViewById(R.id.loadingpar);
        commonLocationList = (ListView) locationPopupView.findViewById(R.id.uplocationlistView);

        // The second setOnClickListener replaces this one, so a tap on the layout only dismisses
        // the popup.
        popLayout.setOnClickListener(this);
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (locationPopup != null &&
                        locationPopup.isShowing()) {
                    locationPopup.dismiss();
                }
            }
        });

        commonLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Targets 0 and 1 read from the fetched locations; target 2 reads from the reason
                // entries and fills reasonEdit.
                if (locationTarget == 0 || locationTarget == 1) {
                    UpLocationModel entity = upLocations.get(index);
                    if (entity != null) {
                        if (locationTarget == 0) {
                            upLocationEdit.setText(entity.getAddress());
                            locationPopup.dismiss();
                        } else if (locationTarget == 1) {
                            downLocationEdit.setText(entity.getAddress());
                            locationPopup.dismiss();
                        }
                    }
                } else {
                    UpLocationModel entity = commonLocations.get(index);
                    if (entity != null) {
                        reasonEdit.setText(entity.getAddress());
                        locationPopup.dismiss();
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void showUpLocationPopup() {
        if (locationPopup != null &&
                locationPopup.isShowing()) {
            locationPopup.dismiss();
        } else {
            locationPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (upLocations == null || upLocations.size() == 0) {
                // The loading layout is given to the task as its progress view while the list
                // loads.
                HttpRequestTask task = new HttpRequestTask(this, popLoadingLayout);
                task.setRequestType(1);
                task.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> data, Map<String, String> headers) {
                        if (data == null || data.get("model") == null) {
                            dismissLocationPopup();
                            showToast(getString(R.string.nouplocation));
                            return;
                        }
                        Map<String, Object> map = JsonUtils.toMap(data.get("model").toString());
                        String taskLists = map.get("list").toString();
                        final List<UpLocationModel> retLists = JsonUtils.fromJson(taskLists, new TypeToken<List<UpLocationModel>>() {
                        });
                        System.out.println("taskPOJOList: " + (retLists == null ? 0 : retLists.size()));
                        if (retLists == null || retLists.size() == 0) {
                            dismissLocationPopup();
                            showToast(getString(R.string.nouplocation));
                        } else {
                            upLocations = retLists;
                            UpLocationAdapter adapter = new UpLocationAdapter(ApplyChangxingServiceUpdateActivity.this, upLocations);
                            commonLocationList.setAdapter(adapter);
                        }
                    }
                });
                task.execute(ApiConstants.URL_UP_LOCATIONS, null);
            } else {
                UpLocationAdapter adapter = new UpLocationAdapter(ApplyChangxingServiceUpdateActivity.this, upLocations);
                commonLocationList.setAdapter(adapter);
            }
        }
    }

    /**
     * With a center organ id, the server first checks cooperation: "success" opens the type pager
     * with the current selections, "fail" offers a call to the cooperation number, and any other
     * result does nothing. Without one, the self-selection screen opens directly. Both screens
     * return under request code 0.
     */
    private void selectCarType() {
        if (!TextUtils.isEmpty(centerOrganId)) {
            Map<String, String> params = new HashMap<>();
            params.put("serviceOrganId", centerOrganId);
            HttpRequestTask task = new HttpRequestTask(this, null);
            task.setRequestType(0);
            task.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> data, Map<String, String> headers) {
                    if (data != null) {
                        String result = (String) data.get("result");
                        if ("success".equals(result)) {
                            Intent intent = new Intent(ApplyChangxingServiceUpdateActivity.this, MySelectCarTypePagerActivity.class);
                            intent.putExtra("carSelect", 1);
                            intent.putExtra("orgId", organId);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("selectModels", (Serializable) selectedCarModels);
                            bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
                            bundle.putString("userid", userId);
                            bundle.putString("organid", centerOrganId);
                            bundle.putString("haszhuanche", hasZhuanChe);
                            bundle.putString("carsignid", "");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        } else if ("fail".equals(result)) {
                            final String message = DialogUtils.getResString(ApplyChangxingServiceUpdateActivity.this, R.string.app_name_tip);
                            final String content = DialogUtils.getResString(ApplyChangxingServiceUpdateActivity.this, R.string.alerthavecooper);
                            final String ensure = DialogUtils.getResString(ApplyChangxingServiceUpdateActivity.this, R.string.dialog_ok);
                            final String cancel = DialogUtils.getResString(ApplyChangxingServiceUpdateActivity.this, R.string.cancel);
                            DialogUtils.showAlertDialog(ApplyChangxingServiceUpdateActivity.this,
                                    message, new ConfirmDialog.AlertButtonListener() {
                                        @Override
                                        public void onButtonClick(ConfirmDialog dlg) {
                                            dlg.dismiss();
                                            DialogUtils.callPhone(getString(R.string.cooperphone), ApplyChangxingServiceUpdateActivity.this);
                                        }
                                    }, new ConfirmDialog.AlertButtonListener() {
                                        @Override
                                        public void onButtonClick(ConfirmDialog dlg) {
                                            dlg.dismiss();
                                        }
                                    }, ensure, cancel, content, 3);
                        }
                    }
                }
            });
            task.execute(ApiConstants.URL_CHECK_COOPERATION, params);
        } else {
            Intent intent = new Intent(this, MySelectCarSelfActivity.class);
            intent.putExtra("carSelect", 0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectModels", (Serializable) selectedCarModels);
            bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
            bundle.putString("userid", userId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Passes a car id to the driver screen only when the selection is exactly one car (useCarFlag
     * "0") whose iszhuanche is "1"; otherwise carids is empty. Results come back under request
     * code 1.
     */
    private void selectDriver() {
        String zhuancheId = "";
        if (!TextUtils.isEmpty(useCarFlag) && "0".equals(useCarFlag) && selectedCarModels != null && selectedCarModels.size() == 1) {
            String zhuancheFlag = selectedCarModels.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(zhuancheFlag) && "1".equals(zhuancheFlag)) {
                zhuancheId = selectedCarModels.get(0).getId();
            }
        }

        Intent intent = new Intent(this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
        bundle.putString("userid", userId);
        bundle.putString("carids", zhuancheId);
        bundle.putString("rentorganid", centerOrganId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            // The returned driver list and ids replace the current ones and are shown in a new
            // adapter.
            selectedDrivers.clear();
            selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            DriverAdapter adapter = new DriverAdapter(ApplyChangxingServiceUpdateActivity.this, selectedDrivers);
            driverGrid.setAdapter(adapter);
        } else if (requestCode == 0 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                useCarFlag = bundle.getString("flag");
                selectedCarModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                // With a center organ id, flag "1" shows types with counts (mode false) and any
                // other flag shows single cars; without one, single cars are always shown.
                if (!TextUtils.isEmpty(centerOrganId)) {
                    if (!TextUtils.isEmpty(useCarFlag) && "1".equals(useCarFlag)) {
                        CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarModels, false);
                        carTypeGrid.setAdapter(adapter);
                    } else {
                        CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarModels, true);
                        carTypeGrid.setAdapter(adapter);
                    }
                } else {
                    CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarModels, true);
                    carTypeGrid.setAdapter(adapter);
                }
            }
        } else if (requestCode == 9) {
            if (data != null) {
                String locationData = data.getStringExtra("location");
                if (locationTarget == 1) {
                    downLocationEdit.setText(locationData);
                } else if (locationTarget == 0) {
                    upLocationEdit.setText(locationData);
                }
            }
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // Uses the returned uri when there is one, resolves it to a file and uploads that
            // file's path.
            if (data != null && data.getData() != null) {
                photoUri = data.getData();
            }
            File result = FileUtils2.getFileFromUri(photoUri, this);
            new UploadPictureTask().execute(result.getAbsolutePath(), ApiConstants.URL_UPLOAD_PICTURE);
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            boolean sdCardExist = FileUtils2.hasSdCard();
            if (sdCardExist) {
                // The camera wrote to this fixed file because takePhoto passed it as EXTRA_OUTPUT;
                // without storage no upload starts.
                headPhotoFile = new File(Environment.getExternalStorageDirectory(), "head_photo.jpg");
                new UploadPictureTask().execute(headPhotoFile.getAbsolutePath(), ApiConstants.URL_UPLOAD_PICTURE);
            } else {
                showToast(getString(R.string.nosdcard));
            }

        }
    }

    /**
     * Joins driver ids with "|", e.g. ids 3 and 5 give "3|5"; null or empty gives "".
     */
    private String joinDriverIds(List<DriverModel> selectedDrivers) {
        String strs = "";
        if (selectedDrivers == null || selectedDrivers.size() == 0) {
            return strs;
        } else {
            strs = "";
            for (int i = 0; i < selectedDrivers.size(); i++) {
                if (i == selectedDrivers.size() - 1) {
                    strs += selectedDrivers.get(i).getId();
                } else {
                    strs += selectedDrivers.get(i).getId() + "|";
                }
            }
        }
        return strs;
    }

    /**
     * Joins car ids with "|" in list order, e.g. "7|9"; used when no center organ id is saved.
     */
    private String joinCarTypeIds(List<CarTypeModel> selectCarTypes) {
        String strst = "";

        if (selectCarTypes == null || selectCarTypes.size() == 0) {
            return strst;
        } else {
            strst = "";
            for (int i = 0; i < selectCarTypes.size(); i++) {
                if (i == selectCarTypes.size() - 1) {
                    strst += selectCarTypes.get(i).getId();
                } else {
                    strst += selectCarTypes.get(i).getId() + "|";
                }
            }
        }
        return strst;
    }

    /**
     * Joins "id|count" pairs with commas, e.g. id 7 count 2 and id 9 count 1 give "7|2,9|1"; used
     * when a center organ id is saved.
     */
    private String joinCarTypeIdCounts(List<CarTypeModel> selectCarTypes) {
        String strks = "";

        if (selectCarTypes == null || selectCarTypes.size() == 0) {
            return strks;
        } else {
            strks = "";
            for (int i = 0; i < selectCarTypes.size(); i++) {
                if (i == selectCarTypes.size() - 1) {
                    strks += selectCarTypes.get(i).getId() + "|" + selectCarTypes.get(i).getSelectedCount();
                } else {
                    strks += selectCarTypes.get(i).getId() + "|" + selectCarTypes.get(i).getSelectedCount() + ",";
                }
            }
        }
        return strks;
    }

    /**
     * True when any selected model has iszhuanche "1"; submitForm then requires at least one
     * driver.
     */
    private boolean hasZhuanCheModel(List<CarTypeModel> selectCarTypes) {
        if (selectCarTypes == null || selectCarTypes.size() == 0) {
            return false;
        } else {
            for (CarTypeModel it : selectCarTypes) {
                if ("1".equals(it.getIszhuanche())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * URLs are joined by "|", e.g. "u1|u2". Names get their 1-based position and ".jpg" appended
     * and every one ends with "|", e.g. names "P" and "P" give "P1.jpg|P2.jpg|"; an empty list
     * gives "".
     */
    private String joinPicValues(List<String> values, boolean isUrl) {
        String strs = "";
        for (int i = 0; i < values.size(); i++) {
            if (i != values.size() - 1) {
                if (isUrl) {
                    strs += values.get(i) + "|";
                } else {
                    strs += values.get(i) + (i + 1) + ".jpg" + "|";
                }
            } else {
                if (isUrl) {
                    strs += values.get(i);
                } else {
                    strs += values.get(i) + (i + 1) + ".jpg" + "|";
                }
            }
        }
        return strs;
    }

    /**
     * Reads every field from its view, builds the joined strings, then checks fields in a fixed
     * order: scope, department, person, phone, time, count, length, pickup, drop-off, reason,
     * remark, cars, and drivers when a selected car needs one. The first empty one shows its toast
     * and stops; only a full pass opens the confirmation.
     */
    private void submitForm() {

        taskType = taskLevelView.getText().toString().trim();
        String usecarTypeStr = useCarSpanView.getText().toString().trim();
        usePersonPhone = phoneEdit.getText().toString().trim();
        useCarTime = useCarTimeView.getText().toString().trim();
        String personNumStr = personNumEdit.getText().toString().trim();
        String useLongStr = useCarLengthEdit.getText().toString().trim();
        upPlace = upLocationEdit.getText().toString().trim();
        String downLocation = downLocationEdit.getText().toString().trim();
        String reasonStr = reasonEdit.getText().toString().trim();
        String beizuStr = remarkEdit.getText().toString().trim();

        String driverIds = joinDriverIds(selectedDrivers);
        String picUrlStr = joinPicValues(picUrls, true);
        String picNameStr = joinPicValues(picNames, false);

        String carTypeStr;

        // The car string format follows the same center organ test used when choosing the
        // selection screen.
        if (!TextUtils.isEmpty(centerOrganId)) {
            carTypeStr = joinCarTypeIdCounts(selectedCarModels);
        } else {
            carTypeStr = joinCarTypeIds(selectedCarModels);
        }
        Log.d("ApplySubmit", "cartypestr: " + carTypeStr);
        boolean hasZhuanChe = hasZhuanCheModel(selectedCarModels);

        if (TextUtils.isEmpty(useCarType) || TextUtils.isEmpty(usecarTypeStr)) {
            showToast(getString(R.string.fanweiusenull));
        } else if (TextUtils.isEmpty(deptId) || TextUtils.isEmpty(deptName)) {
            showToast(getString(R.string.deptapplynotnull));
        } else if (TextUtils.isEmpty(usePersonName)) {
            showToast(getString(R.string.deptapplypersonnotnull));
        } else if (TextUtils.isEmpty(usePersonPhone)) {
            showToast(getString(R.string.useapplyphonenotnull));
        } else if (TextUtils.isEmpty(useCarTime)) {
            showToast(getString(R.string.usecartimenotnull));
        } else if (TextUtils.isEmpty(personNumStr)) {
            showToast(getString(R.string.renshunotnull));
        } else if (TextUtils.isEmpty(useLongStr)) {
            showToast(getString(R.string.shichangnotnull));
        } else if (TextUtils.isEmpty(upPlace)) {
            showToast(getString(R.string.uolocationnull));
        } else if (TextUtils.isEmpty(downLocation)) {
            showToast(getString(R.string.downlocationnull));
        } else if (TextUtils.isEmpty(reasonStr)) {
            showToast(getString(R.string.reasonnull));
        } else if (TextUtils.isEmpty(beizuStr)) {
            showToast(getString(R.string.beizhunull));
        } else if (TextUtils.isEmpty(carTypeStr)) {
            showToast(getString(R.string.carnull));
        } else if (hasZhuanChe && TextUtils.isEmpty(driverIds)) {
            showToast(getString(R.string.selectzhuanchedriver));
        } else {
            showOrderConfirm(picNameStr, picUrlStr, taskType, useCarType, usecarTypeStr, deptId, deptName,
                    usePersonId, usePersonName, usePersonPhone, useCarTime, personNumStr,
                    useLongStr, dateUnit, upPlace, downLocation, reasonStr, beizuStr, carTypeStr,
                    driverIds, pinCheName, pinCheIndex);
        }

    }

    @SuppressWarnings("unchecked")
    private void showOrderConfirm(final String picNameStr, final String picUrlStr,
                                  final String taskType, final String useCarType, final String useCarSpan,
                                  final String deptId, final String deptName, final String usePersonId,
                                  final String usePersonName, final String usePersonPhone, final String useCarTime,
                                  final String personNum, final String usedays, final String dateUnit,
                                  final String upLocation, final String downLocation, final String reason,
                                  final String beizhu, final String carTypeStr, final String driverIds, final String pinCheName, final String pinCheIndex) {
        // The saved current tab index is read here and sent with the order as index.
        SharedPreferences sharedPreferences = getSharedPreferences("currentposition", MODE_PRIVATE);
        final String index = sharedPreferences.getString("mCurrentTab", "");
        Log.e("ApplySubmit", "mCurrentTab: " + index);

        View view = View.inflate(ApplyChangxingServiceUpdateActivity.this, R.layout.car_easy_driver_apply_xuancheng_service_dialog_show, null);
        // The dialog shows the values passed in, so the text the user confirms is what the submit
        // button sends.
        final Dialog entrustAlert = DialogUtils.createDialog(ApplyChangxingServiceUpdateActivity.this, view, getString(R.string.orderdetails), 1.f, 0.5f);

        TextView taskText = (TextView) view.findViewById(R.id.leveltask_dialog);
        LinearLayout showprovice = (LinearLayout) view.findViewById(R.id.showprovice);
        TextView usecarspanText = (TextView) view.findViewById(R.id.usercarspan_dialog);
        TextView useDeptText = (TextView) view.findViewById(R.id.userdepte_dialog);
        TextView usePersonNameText = (TextView) view.findViewById(R.id.userperson_dialog);
        TextView usePhoneText = (TextView) view.findViewById(R.id.userpersonphone_dialog);
        TextView usetimeText = (TextView) view.findViewById(R.id.usercartime_dialog);
        TextView usepersonNumText = (TextView) view.findViewById(R.id.userpersonnum_dialog);
        TextView usedaysText = (TextView) view.findViewById(R.id.usercarlong_dialog);
        TextView upLocationText = (TextView) view.findViewById(R.id.useruplocation_dialog);
        TextView downlocationText = (TextView) view.findViewById(R.id.userdowmlocation_dialog);
        TextView pinCheNameText = (TextView) view.findViewById(R.id.userpinche_dialog);
        TextView reasonText = (TextView) view.findViewById(R.id.userreason_dialog);
        TextView beizhuText = (TextView) view.findViewById(R.id.userbeizhu_dialog);
        TextView selectcarText = (TextView) view.findViewById(R.id.userselectcar_dialog);
        TextView selectdriverText = (TextView) view.findViewById(R.id.userselectdriver_dialog);
        Button submitButton = (Button) view.findViewById(R.id.submit_dialog);
        Button cancelButton = (Button) view.findViewById(R.id.cancel_button);


        taskText.setText(taskType);
        usecarspanText.setText(useCarSpan);
        useDeptText.setText(deptName);
        usePersonNameText.setText(usePersonName);
        usePhoneText.setText(usePersonPhone);
        usetimeText.setText(useCarTime);
        usepersonNumText.setText(personNum);
        usedaysText.setText(usedays + dateUnit);
        upLocationText.setText(upLocation);
        downlocationText.setText(downLocation);

        pinCheNameText.setText(pinCheName);
        reasonText.setText(reason);
        beizhuText.setText(beizhu);

        String carStrings = "";

        // Types with counts are listed as "name:count" only with a center organ id and flag "1";
        // every other case lists car numbers, e.g. "A:2,B:1".
        if (!TextUtils.isEmpty(centerOrganId)) {
            if ("1".equals(useCarFlag)) {
                if (selectedCarModels != null) {
                    for (int i = 0; i < selectedCarModels.size(); i++) {
                        if (i == selectedCarModels.size() - 1) {
                            carStrings += selectedCarModels.get(i).getTypename() + ":" + selectedCarModels.get(i).getSelectedCount();
                        } else {
                            carStrings += selectedCarModels.get(i).getTypename() + ":" + selectedCarModels.get(i).getSelectedCount() + ",";
                        }
                    }
                }
                selectcarText.setText(carStrings);
            } else {
                if (selectedCarModels != null) {
                    for (int i = 0; i < selectedCarModels.size(); i++) {
                        if (i == selectedCarModels.size() - 1) {
                            carStrings += selectedCarModels.get(i).getCarno();
                        } else {
                            carStrings += selectedCarModels.get(i).getCarno() + ",";
                        }
                    }
                }
                selectcarText.setText(carStrings);
            }
        } else {
            if (selectedCarModels != null) {
                for (int i = 0; i < selectedCarModels.size(); i++) {
                    if (i == selectedCarModels.size() - 1) {
                        carStrings += selectedCarModels.get(i).getCarno();
                    } else {
                        carStrings += selectedCarModels.get(i).getCarno() + ",";
                    }
                }
            }
            selectcarText.setText(carStrings);
        }
        selectcarText.setText(carStrings);

        // Driver names joined by commas for display; ids were already joined for the request.
        String driverString = "";
        if (selectedDrivers != null) {
            for (int i = 0; i < selectedDrivers.size(); i++) {
                if (i == selectedDrivers.size() - 1) {
                    driverString += selectedDrivers.get(i).getName();
                } else {
                    driverString += selectedDrivers.get(i).getName() + ",";
                }
            }
        }
        selectdriverText.setText(driverString);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog first, then sends one request. An empty orderSn sends viewType
                // appCreateView with an empty sn; otherwise appEditView with the order sn.
                entrustAlert.dismiss();
                Map<String, String> params = new HashMap<>();
                if (TextUtils.isEmpty(orderSn)) {
                    params.put("sn", "");
                    params.put("viewType", "appCreateView");
                } else {
                    params.put("sn", orderSn);
                    params.put("viewType", "appEditView");
                }
                // days is the length text followed by the unit text, the same form fillUseDays
                // splits when an order is reopened.
                params.put("days", usedays + dateUnit);
                params.put("renshu", personNum);
                params.put("startusetime", useCarTime);
                params.put("upplace", upLocation);
                params.put("downplace", downLocation);
                params.put("is_pinche", pinCheIndex);
                params.put("reason", reason);
                params.put("selectcartype", carTypeStr);
                params.put("selectdriver", driverIds);
                params.put("usepersonphone", usePersonPhone);
                params.put("useperson", usePersonName);
                params.put("level", taskType);
                params.put("scope", useCarSpan);
                params.put("user", usePersonId);
                params.put("beizu", beizhu);
                params.put("index", index);
                params.put("flag", useCarFlag);
                params.put("organid", centerOrganId);
                params.put("vehicleRange", useCarType);
                params.put("mfilename_str", picNameStr);
                params.put("mfileurl_str", picUrlStr);
                params.put("ycrJson", CommonUtils.toJson(usePersons));
                final HttpRequestTask task = new HttpRequestTask(ApplyChangxingServiceUpdateActivity.this, null);
                task.setRequestType(0);
                task.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> data, Map<String, String> headers) {
                        if (data != null) {
                            String result = (String) data.get("result");
                            String message = (String) data.get("message");

                            // "success" shows the server message and closes the screen; "fail"
                            // shows the message in a dialog and leaves the form filled for another
                            // try.
                            if ("success".equals(result)) {
                                Toast.makeText(ApplyChangxingServiceUpdateActivity.this, message, Toast.LENGTH_SHORT).show();
                                finish();
                            } else if ("fail".equals(result)) {
                                DialogUtils.showMessage(ApplyChangxingServiceUpdateActivity.this, message);
                            }
                        }
                    }
                });
                task.execute(ApiConstants.URL_SUBMIT_APPLY, params);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                entrustAlert.dismiss();
            }
        });
    }

    /**
     * Toggles the shared popup and fills it with reasons from a resource array; onClick has
     * already set locationTarget to 2, so a tap writes the reason field.
     */
    private void showReasonPopup() {
        if (locationPopup != null &&
                locationPopup.isShowing()) {
            locationPopup.dismiss();
        } else {
            locationPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            String[] reasonItems = getResources().getStringArray(R.array.apply_carreason_list);
            commonLocations.clear();
            for (String reasonItem : reasonItems) {
                UpLocationModel entity = new UpLocationModel();
                entity.setAddress(reasonItem);
                commonLocations.add(entity);
            }
            UpLocationAdapter adapter = new UpLocationAdapter(ApplyChangxingServiceUpdateActivity.this, commonLocations);
            commonLocationList.setAdapter(adapter);
        }
    }


    /**
     * Location buttons set locationTarget before opening a picker, since both the map result and
     * the list tap read it afterwards.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                submitForm();
                break;
            case R.id.txt_usecartime:
                showDatePicker();
                break;
            case R.id.dingweilocationicon:
                locationTarget = 0;
                openLocationSelect();
                break;
            case R.id.btn_common:
                locationTarget = 0;
                showUpLocationPopup();
                break;
            case R.id.btn_common_down:
                locationTarget = 1;
                showUpLocationPopup();
                break;
            case R.id.selectcartype:
                selectCarType();
                break;
            case R.id.selectdriver:
                selectDriver();
                break;
            case R.id.dingweilocationicon_down:
                locationTarget = 1;
                openLocationSelect();
                break;
            case R.id.btn_common_reason:
                locationTarget = 2;
                showReasonPopup();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计代码
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计代码
        StatService.onResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDateReceiver();
    }

    // Counts the items that hold an uploaded picture (not the "add" placeholder)
    private int countPics(List<TroubleBean> items) {
        int countFlags = 0;
        for (TroubleBean item : items) {
            // Only items with flag true count, so the add placeholder is excluded.
            countFlags = item.isFlag() ? countFlags + 1 : countFlags;
        }
        return countFlags;
    }

    /**
     * Grid adapter over picItems that reads the activity's picUrls and picture lists directly; in
     * edit mode it loads images, handles deletes and opens the add chooser or the gallery.
     */
    public class PicAdapter extends BaseAdapter {

        private List<TroubleBean> items;
        private Context context;
        private boolean readOnly = false;

        public PicAdapter(List<TroubleBean> items, Context context, boolean readOnly) {
            this.items = items;
            this.context = context;
            this.readOnly = readOnly;
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return items != null ? items.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup viewGroup) {
            // A new item view is inflated on every call; the passed view is not reused.
            final TroubleBean item = items.get(position);
            LayoutInflater inflater = getLayoutInflater();
            contentView = inflater.inflate(R.layout.car_easy_usecar_check_adapter_item, null);
            ImageView picContent = (ImageView) contentView.findViewById(R.id.pic_item);
            ImageView deleteView = (ImageView) contentView.findViewById(R.id.delete);
            final boolean flag = item.isFlag();
            Log.d("PicAdapter", "flag: " + flag);
            if (!readOnly) {
                if (flag) {
                    // position indexes picUrls directly because uploaded pictures sit before the
                    // placeholder in picItems.
                    Glide.with(ApplyChangxingServiceUpdateActivity.this).load(picUrls.get(position).replace("https", "http"))
                            .placeholder(R.mipmap.car_easy_add_loading_icon)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.IMMEDIATE).into(picContent);
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    picContent.setImageResource(R.mipmap.car_easy_add_parcar_icon);
                    deleteView.setVisibility(View.GONE);
                }
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (flag) {
                            // With four slots the last picture is removed from all three lists; if
                            // three pictures remain, the placeholder is appended again. Example:
                            // four pictures become three plus add, while three plus add become two
                            // plus add with no append.
                            if (picItems.size() == 4) {
                                picItems.remove(position);
                                picUrls.remove(position);
                                picNames.remove(position);
                                if (countPics(picItems) == 3) {
                                    picItems.add(picItems.size(), new TroubleBean(false,
                                            BitmapFactory.decodeResource(getResources(),
                                                    R.mipmap.car_easy_add_parcar_icon)));
                                }
                            } else if (picItems.size() < 4) {
                                // Below four slots the placeholder is already present, so only the
                                // picture is removed.
                                picItems.remove(position);
                                picUrls.remove(position);
                                picNames.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

                picContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The placeholder opens the photo chooser; a picture opens the gallery at
                        // its position.
                        if (!flag) {
                            showPhotoChooser();
                        } else {
                            int[] location = new int[2];
                            // On KitKat and later the status bar height is added to the y
                            // position, e.g. top 60 and y 300 give 360.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Rect rect = new Rect();
                                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                                int statusBarHeight = rect.top;
                                view.getLocationOnScreen(location);
                                location[1] = statusBarHeight + location[1];
                            } else {
                                view.getLocationOnScreen(location);
                            }
                            view.invalidate();
                            int width = view.getWidth();
                            int height = view.getHeight();
                            Intent intent = new Intent(context, GalleryActivity.class);
                            Bundle bundle = new Bundle();
                            // The gallery gets every uploaded URL plus the tapped view's screen
                            // position and size.
                            bundle.putStringArray("PHOTO_SOURCE_ID", toStringArray(picUrls));
                            intent.putExtras(bundle);
                            intent.putExtra("PHOTO_SELECT_POSITION", position);
                            intent.putExtra("PHOTO_SELECT_X_TAG", location[0]);
                            intent.putExtra("PHOTO_SELECT_Y_TAG", location[1]);
                            intent.putExtra("PHOTO_SELECT_W_TAG", width);
                            intent.putExtra("PHOTO_SELECT_H_TAG", height);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);
                        }
                    }
                });
            } else {
                // The read-only branch shows the bitmap stored in the item instead of loading a
                // URL.
                picContent.setImageBitmap(items.get(position).getBitmap());
                deleteView.setVisibility(View.GONE);
            }
            return contentView;
        }

    }

    /**
     * Shows a two-choice dialog: the first button starts the camera and the second the gallery,
     * and each dismisses the dialog.
     */
    private void showPhotoChooser() {
        String title = DialogUtils.getResString(this, R.string.upload_pic2);
        String takephoto = DialogUtils.getResString(this, R.string.cancel);

        DialogUtils.showChoiceDialog(this, title, null, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog dlg) {
                takePhoto();
                dlg.dismiss();
            }
        }, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog dlg) {
                pickPhoto();
                dlg.dismiss();
            }
        }, takephoto, "", 5);
    }

    /**
     * Uploads one file off the main thread. Parameters are the local path and the upload URL; a
     * loading dialog runs from onPreExecute until the result is handled.
     */
    private class UploadPictureTask extends AsyncTask<String, Void, Object> {

        @Override
        protected Object doInBackground(String... strings) {
            return uploadImage(strings);
        }

        protected String uploadImage(String... strings) {
            return FileUtils2.uploadFile(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleUploadResult((String) o);
        }

        /**
         * A JSON reply whose result is non-empty and not "sessionfail" is taken as the new picture
         * URL and added to all three lists; a null reply or any other result shows the failure
         * toast.
         */
        protected void handleUploadResult(String data) {
            DialogUtils.dismissLoading();
            if (data != null) {
                JSONObject object;
                try {
                    object = new JSONObject(data);
                    uploadResult = object.getString("result");
                    // A JSON error is logged and reported with the failure toast.
                    if (!TextUtils.isEmpty(uploadResult) && !"sessionfail".equals(uploadResult)) {

                        picNames.add(getString(R.string.attach_picture));
                        picUrls.add(uploadResult);
                        if (picItems.size() < 4) {
                            // Inserted just before the last slot, which holds the placeholder
                            // while fewer than four pictures exist.
                            picItems.add(picItems.size() - 1, new TroubleBean(true, uploadResult));
                        } else if (picItems.size() == 4) {
                            // With three pictures plus add, inserting before the last slot and
                            // removing index 4 drops the placeholder and leaves four pictures.
                            picItems.add(picItems.size() - 1, new TroubleBean(true, uploadResult));
                            picItems.remove(4);

                        }


                        picAdapter.notifyDataSetChanged();
                        showToast(getString(R.string.shangchuansuccess));
                    } else {
                        showToast(getString(R.string.shangchuanfail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.shangchuanfail));
                }
            } else {
                showToast(getString(R.string.shangchuanfail));
            }
        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showLoading(ApplyChangxingServiceUpdateActivity.this, getString(R.string.loadingnow));
        }
    }

    /**
     * Gallery pick with request code 12; onActivityResult uploads the returned image.
     */
    private void pickPhoto() {
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
        pickPhotoIntent.setType("image/*");
        startActivityForResult(pickPhotoIntent, 12);
    }

    /**
     * Camera capture with request code 11; with storage present the photo is written to
     * head_photo.jpg, the file onActivityResult uploads.
     */
    private void takePhoto() {
        Intent takePhoto = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        if (FileUtils2.hasSdCard()) {
            takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                    "head_photo.jpg")));
        }
        startActivityForResult(takePhoto, 11);
    }

    /**
     * Copies the list into an array; a null or empty list gives null.
     */
    private String[] toStringArray(List<String> values) {
        if (values != null && values.size() != 0) {
            String[] strings = new String[values.size()];
            for (int i = 0; i < values.size(); i++) {
                strings[i] = values.get(i);
            }
            return strings;
        }
        return null;
    }


    /**
     * Marks the tapped reason as chosen by disabling it and re-enabling the one chosen before, so
     * at most one reason button is disabled. The reason text replaces whatever reasonEdit held.
     */
    private class ReasonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            TextView v = (TextView) view;
            if (selectedReasonView == null) {
                selectedReasonView = v;
            } else {
                selectedReasonView.setEnabled(true);
            }
            selectedReasonView = v;
            selectedReasonView.setEnabled(false);
            String text = v.getText().toString();
            reasonEdit.setText(text);
        }
    }

    /**
     * The reason button disabled by the last tap; null until a reason is tapped.
     */
    private TextView selectedReasonView;

    /**
     * Takes the date from the picker broadcast and shows it; submitForm later reads the shown text
     * as the start time.
     */
    private class DateSelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                useCarTime = intent.getStringExtra("date");
                Log.e("ApplySubmit", "flag: " + flagSet);
                useCarTimeView.setText(useCarTime);
            }
        }
    }
}
