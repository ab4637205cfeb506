/*
 * Drives a vehicle-request form. onCreate wires the views and reads the saved user's phone, id and
 * organ id from the "user_info_car" preferences. It fills dropdowns from string arrays and starts
 * server loads for departments and, when an "sn" extra is present, for an existing order to edit.
 * Choosing a department loads that department's people, while car, driver and map-location choices
 * come back through onActivityResult. Pictures are uploaded one at a time by UploadPictureTask
 * into the parallel lists picUrls, picNames and picItems. submitOrder validates the fields in a
 * fixed order, and showConfirmDialog shows a summary and posts the order, creating one when sn is
 * empty and editing it otherwise.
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
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
 * Implements View.OnClickListener so bindClickListeners can register the activity itself on
 * several views; onClick then dispatches by view id.
 */
public class ApplyCarToXuanchengZhifaActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each value
     * must differ so a returning result reaches the right branch.
     */
    final static int SELECT_DRIVER_CODE = 1;
    final static int SELECT_CAR_CODE = 0;
    final static int LOCATION_SELECT_CODE = 9;
    final static int TAKE_PHOTO_CODE = 11;
    final static int PICK_CODE = 12;

    /**
     * The reason button currently disabled to mark it as chosen; ReasonClickListener re-enables it
     * when another reason is tapped.
     */
    private TextView selectedReasonView;

    private ProgressBar progressBarDept;
    private ProgressBar personProgress;
    private ProgressBar locationProgress;
    private LinearLayout reasonLayout;
    private EditText reasonEdit;
    private EditText phoneEdit;
    private TextView useCarTimeText;
    private TextView deptText;
    private LinearLayout locationIconLayout;
    private LinearLayout locationIconLayout2;
    private RelativeLayout selectCarTypeLayout;
    private RelativeLayout selectDriverLayout;
    private NoScrollGridView carTypeGridView;
    private NoScrollGridView driverGridView;
    private EditText personNumEdit;
    private EditText useCarLongEdit;
    private AutoCompleteTextView downLocationEdit;
    private EditText remarkEdit;
    private TextView usePersonText;
    private TextView durationText;

    private Button submitButton;
    private Button commonDownButton;

    /**
     * selectedCarModels holds the chosen cars or car types, shown in carTypeGridView and sent as
     * ids on submit; carTypeModels is handed to the car selection screen and replaced by what it
     * returns.
     */
    private List<CarTypeModel> selectedCarModels;
    private List<CarTypeModel> carTypeModels;
    private List<DriverModel> selectedDrivers = new ArrayList<>();

    private String[] reasons;

    private String titleName;
    private String location;
    /**
     * Order serial number from the intent. Empty means a new order; any other value makes submit
     * send "appEditView" and lets loadDepartments keep the department set by fillOrder.
     */
    private String sn;
    private String userId;
    private String startUseTime;
    private String phone;
    private DatePickerPopup timePicker;
    private PopupWindow upLocationPopup;
    private View popupView;

    private RelativeLayout popLayout;
    private LinearLayout loadingLayout;
    private ListView upLocationListView;
    private EditText upLocationEdit;
    private Button commonUpButton;
    private List<UpLocationModel> upLocations = new ArrayList<>();

    /**
     * Set by showTimePicker; DateSelectReceiver writes a received date into useCarTimeText only
     * once this is true.
     */
    private boolean timeSelectEnabled = false;

    private DateSelectReceiver dateReceiver;

    private String usePersonId;
    private String usePersonName;
    private String deptId;
    private String deptName;
    private String organId;

    DropDownPopup deptPersonPopup;

    /**
     * Chooses which field receives a picked address: true targets downLocationEdit, false targets
     * upLocationEdit. onClick sets it before opening either the map screen or the common-location
     * popup, and both result paths read it.
     */
    private boolean fromDownLocation = false;

    private TextView carTypeText;

    private TroublePicAdapter picAdapter;

    /**
     * Ids passed to the driver screen as its preselection; filled from a loaded order or from that
     * screen's result, and null until either happens.
     */
    private List<String> selectedDriverIds;

    private String[] useCarList;
    /**
     * Sent as vehicleRange; dropdown position p maps to p + 2, so the first entry gives "2".
     */
    private String carTypeId;

    private String[] durationUnits;
    /**
     * Unit appended to the duration number on submit; initDurationPicker sets it to
     * durationUnits[0], and dropdown choices or a loaded order replace it.
     */
    private String durationUnit;

    private GridView picGridView;
    private File photoFile;
    private Uri photoUri;
    private String uploadedPicUrl;
    /**
     * picUrls and picNames hold one entry per uploaded picture, in the same order as the flagged
     * entries at the front of picItems, which can also end with one unflagged add entry. The
     * adapter reads picUrls.get(position) for flagged items, so the three lists must change
     * together.
     */
    private List<String> picUrls = new ArrayList<>();
    private List<String> picNames = new ArrayList<>();
    private List<TroubleBean> picItems = new ArrayList<>();

    private TextView usePersonNameText;
    /**
     * People chosen through UserPersonPicker; only the picker callback replaces this list, and
     * submit sends it serialized as ycrJson.
     */
    private List<UseCarPersonBean> usePersons = new ArrayList<>();

    /**
     * Day restriction and time limit from the department response; applyDayRestriction turns them
     * into the time picker's type.
     */
    private String dayRestrictDefault = "0";
    private String timeLimitDefault = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_apply_to_xuanchengzhifa);
        // initViews must run first because the later steps touch the views it finds. initData then
        // sets the string arrays, organId and sn that initCarTypeDropdown, initReasonButtons,
        // initDurationPicker, loadDepartments and loadOrderIfSn read.
        initViews();
        initData();
        bindClickListeners();
        registerDateReceiver();
        initCarTypeDropdown();
        loadDepartments();
        initReasonButtons();
        initUpLocationPopup();
        initDurationPicker();

        initActionBar();

        // loadOrderIfSn starts the order request before initPicAdapter creates picAdapter.
        // fillPictures, which calls picAdapter.notifyDataSetChanged, is reached only from that
        // request's callback.
        loadOrderIfSn();
        initPicAdapter();
        initUserPersonPicker();
    }

    /**
     * Initialize the action bar and set its title, back button
     */
    private void initActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView title = (TextView)actionBar.getCustomView().findViewById(R.id.actionbar_title);
        // Falls back to the applycar string when the intent carried no titlename.
        if (TextUtils.isEmpty(titleName)) {
            title.setText(getResources().getString(R.string.applycar));
        } else {
            title.setText(titleName);
        }
        title.setEllipsize(TextUtils.TruncateAt.END);
        Button backButton = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        title.setFocusable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the custom view is shown, so the title and back button set up above replace the
        // standard action bar contents.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Initialize the views
     */
    private void initViews() {
        Log.e("jdoe", "initView");

        progressBarDept = (ProgressBar)findViewById(R.id.progreeedept);
        personProgress = (ProgressBar)findViewById(R.id.progreeeperson);
        locationProgress = (ProgressBar)findViewById(R.id.progreeelocation);
        reasonEdit = (EditText) findViewById(R.id.ed_reason);
        reasonLayout = (LinearLayout) findViewById(R.id.ll_user_car_reason);

        phoneEdit = (EditText) findViewById(R.id.txt_phone);
        useCarTimeText = (TextView) findViewById(R.id.txt_usecartime);

        deptText = (TextView) findViewById(R.id.usepersondept);
        upLocationEdit = (EditText) findViewById(R.id.up_location);
        commonUpButton = (Button) findViewById(R.id.btn_common);


        timePicker = new DatePickerPopup(this);
        durationText = (TextView) findViewById(R.id.danwei_time_value);
        locationIconLayout = (LinearLayout) findViewById(R.id.dingweilocationicon);
        locationIconLayout2 = (LinearLayout) findViewById(R.id.dingweilocationicon2);
        selectCarTypeLayout = (RelativeLayout) findViewById(R.id.selectcartype);
        selectDriverLayout = (RelativeLayout) findViewById(R.id.selectdriver);
        carTypeGridView = (NoScrollGridView) findViewById(R.id.carTypegridView);
        driverGridView = (NoScrollGridView) findViewById(R.id.drivergridView);
        personNumEdit = (EditText) findViewById(R.id.txt_personnum);
        useCarLongEdit = (EditText) findViewById(R.id.txt_usecarlong);
        CommonUtils.limitInput(useCarLongEdit,10);
        downLocationEdit = (AutoCompleteTextView) findViewById(R.id.down_location);
        remarkEdit = (EditText) findViewById(R.id.ed_beizhu);
        usePersonText = (TextView) findViewById(R.id.useperson);

        submitButton = (Button) findViewById(R.id.submit);
        commonDownButton = (Button) findViewById(R.id.btn_common_down);
        deptPersonPopup = new DropDownPopup(this);
        carTypeText = (TextView) findViewById(R.id.usecarspan);
        picGridView = (GridView) findViewById(R.id.picgridview);
        usePersonNameText = (TextView) findViewById(R.id.usepersonName);
    }

    private void initPicAdapter() {
        // readOnly false gives the editable behaviour: thumbnails open the gallery, the add entry
        // opens the photo dialog, and uploaded pictures show delete buttons. picItems must already
        // contain the add entry that initData puts there.
        picAdapter = new TroublePicAdapter(picItems, this, false);
        picGridView.setAdapter(picAdapter);
    }

    private void bindClickListeners() {
        useCarTimeText.setOnClickListener(this);
        commonUpButton.setOnClickListener(this);
        locationIconLayout.setOnClickListener(this);
        selectCarTypeLayout.setOnClickListener(this);
        selectDriverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        commonDownButton.setOnClickListener(this);
        locationIconLayout2.setOnClickListener(this);
    }

    /**
     * Initialize the data
     */
    private void initData() {
        useCarList = getResources().getStringArray(R.array.usecar_list);
        reasons = getResources().getStringArray(R.array.user_car_reasons_provence);
        // Missing preference keys become empty strings. The stored phone prefills phoneEdit, so a
        // submit can carry it without a person being picked.
        SharedPreferences userInfo = DialogUtils.getPreferences(this,"user_info_car");

            phone = userInfo.getString("phone", "");

            userId = userInfo.getString("id", "");

            organId = userInfo.getString("organid", "");
            phoneEdit.setText(phone);


        durationUnits = getResources().getStringArray(R.array.datedanwei);
        carTypeModels = new ArrayList<>();
        selectedCarModels = new ArrayList<>();

        // Sets titleName and sn, which initActionBar and loadOrderIfSn read later in onCreate.
        readIntentExtras();

        // Seeds picItems with the unflagged add entry. Later inserts go before it, so it stays
        // last until a fourth picture replaces it.
        picItems.add(new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
    }

    /**
     * read and save the data extracted from the intent
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle arguments = intent.getExtras();
            if(arguments != null){
                titleName = arguments.getString("titlename");
                sn = arguments.getString("sn");
            }
        }
    }

    /**
     * initialize the person picker
     */
    private void initUserPersonPicker() {
        // Hands the picker the current usePersons list; the callback replaces both the list and
        // the names shown in usePersonNameText.
        UserPersonPicker.getInstance()
                .with(this)
                .setPersons(usePersons)
                .setCallback(new UserPersonPicker.UsePersonCallback() {
                    @Override
                    public void onPersonSelected(List<UseCarPersonBean> persons, String names) {
                        usePersons = persons;
                        usePersonNameText.setText(names);
                    }
                });
    }

    /**
     * init the car type dropdown selector
     */
    private void initCarTypeDropdown() {
        // Names are copied from usecar_list in order, so a dropdown position is also an index into
        // that array.
        final List<String> carTypeNames = new ArrayList<>();
        for (int i = 0; i < useCarList.length; i++) {
            carTypeNames.add(useCarList[i]);
        }
        final OptionListAdapter carTypeAdapter = new OptionListAdapter(this, carTypeNames);
        carTypeAdapter.setData(carTypeNames, 0);

        // Shows the first entry and sets carTypeId to match it before any choice is made.
        carTypeText.setText(useCarList[0]);
        carTypeId = "2";

        final DropDownPopup dropDown = new DropDownPopup(this);
        dropDown.setAdapter(carTypeAdapter);
        dropDown.setOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onOptionSelected(int position) {
                if (position < 0 || position > carTypeNames.size()) {
                    return;
                }
                String carTypeName = carTypeNames.get(position);
                carTypeText.setText(carTypeName.toString());
                // Example: position 0 gives "2" and position 1 gives "3"; the default set above
                // follows the same offset.
                carTypeId = (position + 2) + "";
            }
        });
        carTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropDown.setWidth(carTypeText.getWidth());
                dropDown.showAsDropDown(carTypeText);
            }
        });
    }

    /**
     * set the time picker according to the day restriction flag
     * @param dayRestriction the day restriction flag
     * @param timeLimit the flag to indicate the time picker type
     */
    private void applyDayRestriction(String dayRestriction, String timeLimit) {
        // Day restriction "2" forces ApiConstants.DEFAULT_PICKER_TYPE and ignores timeLimit.
        // Otherwise a non-empty timeLimit is parsed as the picker type, so a non-numeric value
        // throws NumberFormatException. With both empty the picker keeps its current type.
        if (!TextUtils.isEmpty(dayRestriction) && "2".equals(dayRestriction)) {
            timePicker.pickerType = ApiConstants.DEFAULT_PICKER_TYPE;
        } else if (!TextUtils.isEmpty(timeLimit)) {
            timePicker.pickerType = Integer.parseInt(timeLimit);
        }
    }

    /**
     * load the order filled in for editing if the sn is not empty
     */
    private void loadOrderIfSn() {
        // With no sn the field is normalised to "", and later checks treat the form as a new
        // order.
        if (!TextUtils.isEmpty(sn)) {
            loadOrder(sn);
        } else {
            sn = "";
        }
    }

    /**
     * load and fill the order for editing when there is a sn passed in
     * @param sn the sn of the order
     */
    private void loadOrder(String sn) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("sn", sn);
        HttpRequestTask requestTask = new HttpRequestTask(this, null);
        requestTask.setRequestMode(0);
        requestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> tab) {
                String result = (String) resultMap.get("result");
                // On a non-success result the server message is shown and the form keeps its
                // defaults.
                if (!result.equals("success")) {
                    DialogUtils.showMessageDialog(ApplyCarToXuanchengZhifaActivity.this, resultMap.get("message").toString());
                } else {
                    // The order sits under model.apply. It is turned back into a JSON string and
                    // parsed into UpdateOrderBean by Gson before fillOrder spreads it over the
                    // form.
                    Map<String, Object> modelMap = JsonUtils.toMap(resultMap.get("model").toString());
                    Object orderMap = modelMap.get("apply");
                    String orderStr = orderMap.toString();
                    UpdateOrderBean orderDetail = new Gson().fromJson(orderStr.toString(), UpdateOrderBean.class);
                    if (orderDetail != null) {
                        Log.e("jdoe", "" + orderDetail.getDownplace());
                        fillOrder(orderDetail);
                    }
                }
            }
        });
        requestTask.execute(ApiConstants.ORDER_DETAIL_URL, param);
    }

    /**
     * fill the filled in order into each ui component
     * @param orderDetail the order information
     */
    private void fillOrder(UpdateOrderBean orderDetail) {
        // sn is refreshed from the loaded order; this is the value submit sends back in edit mode.
        sn = orderDetail.getSn();

        if (!TextUtils.isEmpty(orderDetail.getLevel())) {
        }
        if (!TextUtils.isEmpty(orderDetail.getScope())) {
        }
        if (orderDetail.getDept() != null) {
            String deptNameTemp = orderDetail.getDept().getDeptname();
            if (!TextUtils.isEmpty(deptNameTemp)) {
                deptName = deptNameTemp;
                deptText.setText(deptNameTemp);
            }
            String deptIdTemp =  orderDetail.getDept().getId();
            if (!TextUtils.isEmpty(deptIdTemp)) {
                // Loading the department's people here makes the person dropdown usable for an
                // edited order without a new department choice.
                deptId = deptIdTemp;
                loadDeptPersons(deptId);
            }
        }
        String personNameTemp = orderDetail.getUseperson();
        // usePersonId comes from getAddUserId and is assigned even when that value is empty.
        usePersonId = orderDetail.getAddUserId();
        if (!TextUtils.isEmpty(personNameTemp)) {
            usePersonName = personNameTemp;
            usePersonText.setText(personNameTemp);
        }
        String personPhoneTemp = orderDetail.getUsepersonphone();
        if (!TextUtils.isEmpty(personPhoneTemp)) {
            phoneEdit.setText(personPhoneTemp);
            phone = personPhoneTemp;
        }
        String useCarTimeTemp = orderDetail.getStartusetime();
        if (!TextUtils.isEmpty(useCarTimeTemp)) {
            startUseTime = useCarTimeTemp;
            useCarTimeText.setText(useCarTimeTemp);
        }
        String personNumTemp = orderDetail.getRenshu();
        if (!TextUtils.isEmpty(personNumTemp)) {
            personNumEdit.setText(personNumTemp);
        }

        fillDuration(orderDetail);
        String upLocationTemp = orderDetail.getUpplace();
        if (!TextUtils.isEmpty(upLocationTemp)) {
            upLocationEdit.setText(upLocationTemp);
        }

        String downLocationTemp = orderDetail.getDownplace();
        if (!TextUtils.isEmpty(downLocationTemp)) {
            downLocationEdit.setText(downLocationTemp);
        }
        String reasonTemp = orderDetail.getReason();
        if (!TextUtils.isEmpty(reasonTemp)) {
            reasonEdit.setText(reasonTemp);
        }
        String remarkTemp = orderDetail.getBeizu();
        if (!TextUtils.isEmpty(remarkTemp)) {
            remarkEdit.setText(remarkTemp);
        }

        // The driver ids are kept apart from selectedDrivers so the driver screen can preselect
        // them.
        selectedDriverIds = splitDriverIds(orderDetail.getSelectdriver());

        fillDrivers(orderDetail);
        fillCarTypes(orderDetail);

        fillPictures(orderDetail);
    }

    /**
     * fill the pictures filled in into the picture items
     * @param orderDetail the order information
     */
    private void fillPictures(UpdateOrderBean orderDetail) {
        String fileNames = orderDetail.getMfilename_str();
        String fileUrls = orderDetail.getMfileurl_str();
        // Both strings must be non-empty and not the literal text "null". Names and urls are
        // "|"-separated and must have equal counts, otherwise nothing is loaded.
        if (!TextUtils.isEmpty(fileNames) && !"null".equals(fileNames) && (!TextUtils.isEmpty(fileUrls)) && !"null".equals(fileUrls)) {
            String[] names = fileNames.split("\\|");
            String[] urls = fileUrls.split("\\|");
            if (names == null || urls == null || urls.length != names.length) {
                return;
            }
            for (int i = 0; i < names.length; i++) {
                if (!TextUtils.isEmpty(urls[i]) && !"null".equals(urls[i])) {
                    // Each kept picture gets the generic attach_picture name rather than its
                    // stored file name. Its picItems entry is inserted before the last element, so
                    // the add entry stays at the end.
                    picNames.add(picNames.size(), getString(R.string.attach_picture));
                    picUrls.add(picUrls.size(), urls[i]);
                    picItems.add(picItems.size() - 1, new TroubleBean(true, urls[i]));
                }
            }
            // Caps the form at four pictures. With five urls, picItems holds five pictures plus
            // the add entry, six items. Trimming from the end removes the add entry, then the
            // fifth picture, leaving four. picUrls and picNames are cut back to four to stay
            // aligned.
            if (picItems != null && picItems.size() > 4) {
                while (picItems.size() > 4) {
                    picItems.remove(picItems.size() - 1);
                }
                while (picUrls.size() > 4) {
                    picUrls.remove(picUrls.size() - 1);
                    picNames.remove(picNames.size() - 1);
                }
            }
            picAdapter.notifyDataSetChanged();
        }
    }

    /**
     * split to get the ids of the drivers from a joined string
     * @param driver the driver string
     * @return the list of drivers id
     */
    private List<String> splitDriverIds(String driver) {
        // Input like "12|A|x,15|B|y" yields ["12", "15"]: only the part before the first "|" of
        // each comma-separated entry is kept. Empty or null input gives an empty list.
        List<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(driver)) {
            String[] driverArray = driver.split(",");
            for (int i = 0; i < driverArray.length; i++) {
                String[] parts = driverArray[i].split("\\|");
                if (parts != null) {
                    ids.add(parts[0]);
                }
            }
        }
        return ids;
    }

    /**
     * fill the duration datas
     * @param orderDetail the order information
     */
    private void fillDuration(UpdateOrderBean orderDetail) {
        // Recognises the unit by suffix, testing durationUnits[0] and then durationUnits[2];
        // anything else is treated as durationUnits[1]. Example: "3" followed by durationUnits[0]
        // selects that unit and puts "3" in useCarLongEdit.
        String duration = orderDetail.getDays();
        if (!TextUtils.isEmpty(duration)) {
            String unit;
            if (duration.endsWith(durationUnits[0])) {
                unit = durationUnits[0];
            } else if (duration.endsWith(durationUnits[2])) {
                unit = durationUnits[2];
            } else {
                unit = durationUnits[1];
            }
            String value = null;
            if (!TextUtils.isEmpty(unit)) {
                durationUnit = unit;
                durationText.setText(unit);
                // indexOf finds the first occurrence of the unit, so the value is the text before
                // it, or the whole duration when the unit is absent.
                int index = duration.indexOf(unit);
                value = index >= 0 ? duration.substring(0, index) : duration;
            }
            if (!TextUtils.isEmpty(value)) {
                useCarLongEdit.setText(value);
            }

        }
    }

    /**
     * fill the car types
     * @param orderDetail the order information
     */
    public void fillCarTypes(UpdateOrderBean orderDetail) {
        List<CarTypeModel> modelList = new ArrayList<CarTypeModel>();
        // the selected car types
        String carTypes = orderDetail.getSelectcartype();
        Log.e("jdoe", "cartype:" + carTypes);

        if (!TextUtils.isEmpty(carTypes)) {
            // Each comma-separated entry is read as "id|typename|img|count". An entry with fewer
            // than four parts throws ArrayIndexOutOfBoundsException, and a non-numeric count
            // throws NumberFormatException.
            String[] typeArray = carTypes.split(",");
            for (int i = 0; i < typeArray.length; i++) {
                String[] items = typeArray[i].split("\\|");
                CarTypeModel model = new CarTypeModel();
                model.setId(items[0]);
                model.setTypename(items[1]);
                model.setImg(items[2]);
                model.setSelectedCount(Integer.parseInt(items[3]));
                modelList.add(model);
            }
            selectedCarModels = modelList;
            // The false flag is used for car types; the selectcar branch below and
            // onActivityResult pass true for concrete cars.
            CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarModels, false);
            carTypeGridView.setAdapter(adapter);
        } else {
            // if there are no car types, the selected cars are filled
            String cars = orderDetail.getSelectcar();
            Log.e("jdoe", "cars:" + cars);
            if (!TextUtils.isEmpty(cars)) {
                String[] carArray = cars.split(",");
                for (int i = 0; i < carArray.length; i++) {
                    // Car entries supply id at index 0, carno at index 2 and img at index 3; index
                    // 1 is not read.
                    String[] items = carArray[i].split("\\|");
                    CarTypeModel model = new CarTypeModel();
                    model.setId(items[0]);
                    model.setCarno(items[2]);
                    model.setImg(items[3]);
                    modelList.add(model);
                }
                selectedCarModels = modelList;
                CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarModels, true);
                carTypeGridView.setAdapter(adapter);
            }
        }
    }

    /**
     * fill the drivers
     * @param orderDetail the order information
     */
    public void fillDrivers(UpdateOrderBean orderDetail) {
        String drivers = orderDetail.getSelectdriver();
        if (!TextUtils.isEmpty(drivers)) {
            // Entries are "id|name|img" separated by commas. Each becomes a DriverModel, and the
            // list replaces selectedDrivers, which joinDriverIds and the confirm dialog read.
            String[] driverArray = drivers.split(",");
            List<DriverModel> modelList = new ArrayList<DriverModel>();
            for (int i = 0; i < driverArray.length; i++) {
                String[] items = driverArray[i].split("\\|");
                DriverModel model = new DriverModel();
                model.setId(items[0]);
                model.setName(items[1]);
                model.setImg(items[2]);
                modelList.add(model);
            }
            selectedDrivers = modelList;
            DriverAdapter adapter = new DriverAdapter(this, selectedDrivers);
            driverGridView.setAdapter(adapter);
        }
    }

    /**
     * init the reason buttons
     */
    private void initReasonButtons() {
        Log.e("jdoe", "initUserCarReasonView");
        // Adds one button per reasons entry to reasonLayout. All buttons share the
        // ReasonClickListener behaviour of keeping one disabled as the current choice.
        for (int i = 0; i < reasons.length; i++) {
            View mView = View.inflate(this,
                    R.layout.car_easy_applycar_reason_button, null);
            TextView mTextView = (TextView) mView.findViewById(R.id.tv);
            mTextView.setText(reasons[i]);
            mTextView.setTag(i + "");
            mTextView.setOnClickListener(new ReasonClickListener());
            reasonLayout.addView(mView);
        }
    }

    /**
     * init the duration picker
     */
    private void initDurationPicker() {
        final List<String> durationNames = new ArrayList<>();
        for (int i = 0; i < durationUnits.length; i++) {
            durationNames.add(durationUnits[i]);
        }
        final OptionListAdapter durationAdapter = new OptionListAdapter(this, durationNames);
        durationAdapter.setData(durationNames, 0);
        // Defaults to the first unit, so submit has a unit even if the dropdown is never opened.
        durationText.setText(durationUnits[0]);
        durationUnit = durationUnits[0];

        final DropDownPopup dropDown = new DropDownPopup(this);
        dropDown.setAdapter(durationAdapter);
        dropDown.setOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onOptionSelected(int position) {
                if (position < 0 || position > durationNames.size()) {
                    return;
                }
                String duration = durationNames.get(position);
                durationText.setText(duration.toString());
                // The chosen unit is stored lower-cased, while fillDuration stores a loaded unit
                // as written. The stored value is appended to the duration number on submit.
                durationUnit = duration.toLowerCase();
            }
        });

        durationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropDown.setWidth(durationText.getWidth());
                dropDown.showAsDropDown(durationText);
            }
        });
    }

    /**
     * show the time picker popup
     */
    private void showTimePicker() {
        // Arms DateSelectReceiver before showing the picker at the bottom of the root view.
        timeSelectEnabled = true;
        timePicker.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * load the department list
     */
    private void loadDepartments() {
        Map<String, String> param = new HashMap<String, String>();
        // organid is sent as "" when the preference was missing.
        if (TextUtils.isEmpty(organId)) {
            organId = "";
        }
        param.put("organid", organId);
        HttpRequestTask requestTask = new HttpRequestTask(this, progressBarDept);
        requestTask.setRequestMode(1);
        requestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> tab) {
                String result = (String) resultMap.get("result");
                if (!result.equals("success")) {
                    DialogUtils.showMessageDialog(ApplyCarToXuanchengZhifaActivity.this, resultMap.get("message").toString());
                } else {
                    Log.e("jdoe", "gacgacresultMap:" + resultMap);
                    Map<String, Object> modelMap = JsonUtils.toMap(resultMap.get("model").toString());
                    String listStr = modelMap.get("list").toString();

                    // dayrestrict and timeLimit are stored and applied to the time picker on each
                    // successful response, before the department list is checked.
                    dayRestrictDefault = modelMap.get("dayrestrict").toString();
                    timeLimitDefault = modelMap.get("timeLimit").toString();

                    applyDayRestriction(dayRestrictDefault, timeLimitDefault);
                    final List<SpinnerModel> spinnerModels = JsonUtils.fromJson(listStr, new TypeToken<List<SpinnerModel>>() {});
                    if (spinnerModels != null && spinnerModels.size() != 0) {
                        final List<String> deptNames = new ArrayList<>();
                        for (int i = 0; i < spinnerModels.size(); i++) {
                            deptNames.add(spinnerModels.get(i).getDeptname());
                        }
                        final OptionListAdapter deptAdapter = new OptionListAdapter(ApplyCarToXuanchengZhifaActivity.this, deptNames);
                        deptAdapter.setData(deptNames, 0);
                        // For a new order the department starts unset, with id "-1" and an empty
                        // name, which submitOrder rejects until one is picked. For an edited order
                        // the values from fillOrder are kept.
                        if (TextUtils.isEmpty(sn)) {
                            deptId = "-1";
                            deptName = "";
                        }
                        final DropDownPopup dropDown = new DropDownPopup(ApplyCarToXuanchengZhifaActivity.this);
                        dropDown.setAdapter(deptAdapter);
                        dropDown.setOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onOptionSelected(int position) {
                                if (position < 0 || position > deptNames.size()) {
                                    return;
                                }
                                String deptNameset = deptNames.get(position);
                                deptText.setText(deptNameset.toString());
                                // Changing department discards the chosen person, resets its id to
                                // "-1" and reloads people for the new department. phoneEdit keeps
                                // its text, and submitOrder reads the phone from it.
                                deptName = "" + spinnerModels.get(position).getDeptname();
                                deptId = spinnerModels.get(position).getId();
                                usePersonText.setText("");
                                usePersonId = "-1";
                                usePersonName = "";
                                phone = "";
                                usePersonText.setHint(R.string.selectusecarperson);
                                loadDeptPersons(deptId);
                            }
                        });
                        // The department view becomes tappable only after a successful, non-empty
                        // load.
                        deptText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dropDown.setWidth(deptText.getWidth());
                                dropDown.showAsDropDown(deptText);
                            }
                        });
                    } else {
                        DialogUtils.showMessageDialog(ApplyCarToXuanchengZhifaActivity.this, getString(R.string.nodept));
                    }
                }
            }
        });
        requestTask.execute(ApiConstants.DEPT_LIST_URL, param);
    }

    /**
     * show or dismiss the common location popup
     */
    private void showUpLocationPopup() {
        // Works as a toggle. A cached upLocations list is reused, so the list is fetched only
        // while the cache is still empty.
        if (upLocationPopup != null && upLocationPopup.isShowing()) {
            upLocationPopup.dismiss();
        } else {
            upLocationPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (upLocations != null && upLocations.size() > 0) {
                UpLocationAdapter upLocationAdapter = new UpLocationAdapter(ApplyCarToXuanchengZhifaActivity.this, upLocations);
                upLocationListView.setAdapter(upLocationAdapter);
            } else {
                loadUpLocations();
            }
        }
    }

    /**
     * load the up locations list and cache
     */
    private void loadUpLocations() {
        // Passes the popup's own loadingLayout to the request, as the other loads pass their
        // progress bars.
        HttpRequestTask requestTask = new HttpRequestTask(this, loadingLayout);
        requestTask.setRequestMode(1);
        requestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> tab) {
                String result = (String) resultMap.get("result");
                if(!result.equals("success")){
                    DialogUtils.showMessageDialog(ApplyCarToXuanchengZhifaActivity.this,resultMap.get("message").toString());
                }else{
                    Map<String,Object> modelMap=JsonUtils.toMap(resultMap.get("model").toString());
                    List<UpLocationModel> taskPOJOList= JsonUtils.fromJson(modelMap.get("list").toString(),new TypeToken<List<UpLocationModel>>(){});
                    System.out.println("taskPOJOList: "+(taskPOJOList == null ? 0 : taskPOJOList.size()));
                    // A null or empty list closes the popup and shows nouplocation. The cache
                    // stays empty, so the next open fetches again.
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        upLocations = taskPOJOList;
                        UpLocationAdapter upLocationAdapter = new UpLocationAdapter(ApplyCarToXuanchengZhifaActivity.this, upLocations);
                        upLocationListView.setAdapter(upLocationAdapter);
                    } else {
                        dismissUpLocationPopup();
                        showMessage(getString(R.string.nouplocation));
                    }
                }
            }
        });
        requestTask.execute(ApiConstants.UP_LOCATION_LIST_URL, null);
    }

    /**
     * dismiss the up location popup
     */
    private void dismissUpLocationPopup() {
        if (upLocationPopup != null && upLocationPopup.isShowing()) {
            upLocationPopup.dismiss();
        }
    }

    /**
     * init the up location popup
     */
    private void initUpLocationPopup() {
        popupView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        // Created once in onCreate and reused for both pickup and drop-off choices; outside
        // touches are enabled.
        upLocationPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        upLocationPopup.setBackgroundDrawable(dw);
        upLocationPopup.setOutsideTouchable(true);
        upLocationPopup.setFocusable(true);
        upLocationPopup.setAnimationStyle(R.style.AnimBottom);
        popLayout=(RelativeLayout)popupView.findViewById(R.id.pop_layout);
        loadingLayout = (LinearLayout) popupView.findViewById(R.id.loadingpar);
        upLocationListView = (ListView) popupView.findViewById(R.id.uplocationlistView);
        popLayout.setOnClickListener(this);
        // This listener replaces the activity set on the line above, so a tap on pop_layout
        // dismisses the popup instead of reaching onClick.
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (upLocationPopup != null && upLocationPopup.isShowing()) {
                    upLocationPopup.dismiss();
                }
            }
        });
        upLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // upLocations is the list the current adapter was built from, so the position
                // indexes it directly; fromDownLocation picks the target field.
                UpLocationModel upLocation = upLocations.get(position);
                if (upLocation != null) {
                    if (fromDownLocation) {
                        downLocationEdit.setText(upLocation.getAddress());
                        upLocationPopup.dismiss();
                    } else {
                        upLocationEdit.setText(upLocation.getAddress());
                        upLocationPopup.dismiss();
                    }
                }
            }
        });
    }

    /**
     * load the person list of the department the id specified
     * @param id the id of the department
     */
    private void loadDeptPersons(String id) {
        if (TextUtils.isEmpty("id") || "-1".equals(id)) {
            DialogUtils.showMessageDialog(this, getString(R.string.noperson));
            return;
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("deptid", id+"");
        HttpRequestTask requestTask = new HttpRequestTask(this, personProgress);
        requestTask.setRequestMode(1);
        requestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> tab) {
                Log.e("jdoe", "Use car person info resultMap:" + resultMap);
                // The popup gets an empty adapter before the result is checked, so a failed or
                // empty load leaves no people from a previous department selectable.
                final List<String> personNames = new ArrayList<String>();
                final OptionListAdapter personAdapter = new OptionListAdapter(ApplyCarToXuanchengZhifaActivity.this, personNames);
                deptPersonPopup.setAdapter(personAdapter);
                String result = (String) resultMap.get("result");
                if (!result.equals("success")) {
                    DialogUtils.showMessageDialog(ApplyCarToXuanchengZhifaActivity.this, resultMap.get("message").toString());
                } else {
                    Map<String,Object> modelMap = JsonUtils.toMap(resultMap.get("model").toString());
                    final List<SpinnerModel> persons = JsonUtils.fromJson(modelMap.get("list").toString(), new TypeToken<List<SpinnerModel>>(){});
                    System.out.println("taskPOJOList: " + (persons == null ? 0 : persons.size()));
                    if (persons != null && persons.size() != 0) {
                        for (int i = 0; i < persons.size(); i++) {
                            personNames.add(persons.get(i).getRealname());
                        }
                        personAdapter.setData(personNames, 0);
                        deptPersonPopup.setAdapter(personAdapter);
                        deptPersonPopup.setOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                            @Override
                            public void onOptionSelected(int position) {
                                if (position < 0 || position > personNames.size()) {
                                    return;
                                }
                                String name = personNames.get(position);
                                usePersonText.setText(name.toString());
                                // Picking a person also copies that person's phone into phoneEdit,
                                // which submitOrder reads.
                                usePersonName = "" + persons.get(position).getRealname();
                                usePersonId = persons.get(position).getId();
                                phone = persons.get(position).getPhone();
                                phoneEdit.setText(phone);
                            }
                        });
                        // usePersonText gets its click handler only after a non-empty load of
                        // people.
                        usePersonText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deptPersonPopup.setWidth(usePersonText.getWidth());
                                deptPersonPopup.showAsDropDown(usePersonText);
                            }
                        });
                    } else {
                        DialogUtils.showMessageDialog(ApplyCarToXuanchengZhifaActivity.this, getString(R.string.noperson));
                    }
                }
            }
        });
        requestTask.execute(ApiConstants.DEPT_PERSON_LIST_URL, param);
    }

    /**
     * open the location select ui
     */
    private void openLocationSelect() {
        Intent i = new Intent(this, LocationSelectActivity.class);
        startActivityForResult(i, LOCATION_SELECT_CODE);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerDateReceiver in onCreate.
        unregisterDateReceiver();
    }

    /**
     * open the driver select ui
     */
    private void openDriverSelect() {
        String cartypeStr = "";
        // carids carries a car's id only when exactly one car is selected and its iszhuanche is
        // "1"; otherwise it is "". selectIds is null until an order is loaded or a driver
        // selection returns.
        if (selectedCarModels != null && selectedCarModels.size() == 1) {
            String isZhuancheStr = selectedCarModels.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(isZhuancheStr) && "1".equals(isZhuancheStr)) {
                cartypeStr = selectedCarModels.get(0).getId();
            }
        }
        Intent intent = new Intent(this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
        bundle.putString("userid", userId);
        bundle.putString("carids", cartypeStr);
        intent.putExtras(bundle);
        startActivityForResult(intent, SELECT_DRIVER_CODE);
    }

    /**
     * open the car type selection ui
     */
    private void openCarSelect() {
        Intent intent = new Intent(this, MySelectCarSelfActivity.class);
        // Both lists go out as Serializable and come back under the same keys in onActivityResult,
        // which replaces both fields.
        intent.putExtra("carSelect", 0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels", (Serializable) selectedCarModels);
        bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
        bundle.putString("userid", userId);
        intent.putExtras(bundle);
        startActivityForResult(intent, SELECT_CAR_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The driver, car and location branches run whenever data is present, whatever the
        // resultCode; the two photo branches require RESULT_OK.
        if (requestCode == SELECT_DRIVER_CODE && data != null) {
            selectedDrivers.clear();
            // The returned list replaces selectedDrivers, and the grid gets a new adapter over it.
            selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            DriverAdapter adapter = new DriverAdapter(this, selectedDrivers);
            driverGridView.setAdapter(adapter);
        } else if (requestCode == SELECT_CAR_CODE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                selectedCarModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                CarTypeAdapter carAdapter = new CarTypeAdapter(this, selectedCarModels, true);
                carTypeGridView.setAdapter(carAdapter);
            }
        } else if (requestCode == LOCATION_SELECT_CODE && data != null) {
            location = data.getStringExtra("location");
            if (fromDownLocation) {
                downLocationEdit.setText(location);
            } else {
                upLocationEdit.setText(location);
            }
        } else if (requestCode == PICK_CODE && resultCode == RESULT_OK) {
            // When the result carries no uri, photoUri keeps whatever it held before, and that
            // value is converted and uploaded.
            if (data != null && data.getData() != null) {
                photoUri = data.getData();
            }

            File file = FileUtils2.getFileFromUri(photoUri, this);
            new UploadPictureTask().execute(new String[] {
                    file.getAbsolutePath(), ApiConstants.UPLOAD_URL });
        } else if (requestCode == TAKE_PHOTO_CODE && resultCode == RESULT_OK) {
            if (FileUtils2.hasSdCard()) {
                // takePhoto told the camera to write head_photo.jpg in external storage, so the
                // same path is uploaded here. Without an SD card nothing is uploaded.
                photoFile = new File(Environment.getExternalStorageDirectory(), "head_photo.jpg");
                new UploadPictureTask().execute(new String[] {
                        photoFile.getAbsolutePath(), ApiConstants.UPLOAD_URL });
            } else {
                showMessage(getString(R.string.nosdcard));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.submit:
                submitOrder();
                break;
            case R.id.txt_usecartime:
                showTimePicker();
                break;
            case R.id.dingweilocationicon:
                // Each location entry point sets fromDownLocation before opening the shared map
                // screen or popup, so the result lands in the matching field.
                fromDownLocation = false;
                openLocationSelect();
                break;
            case R.id.btn_common:
                fromDownLocation = false;
                showUpLocationPopup();
                break;
            case R.id.dingweilocationicon2:
                fromDownLocation = true;
                openLocationSelect();
                break;
            case R.id.btn_common_down:
                fromDownLocation = true;
                showUpLocationPopup();
                break;
            case R.id.selectcartype:
                openCarSelect();
                break;
            case R.id.selectdriver:
                openDriverSelect();
                break;
            default:
                break;
        }
    }

    /**
     * register the date selecting receiver
     */
    private void registerDateReceiver() {
        IntentFilter filter = new IntentFilter();
        // Listens for the date-select action; the receiver is registered once per activity and
        // released in onDestroy.
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateSelectReceiver();
        registerReceiver(dateReceiver, filter);
    }

    /**
     * unregister the date selecting receiver
     */
    private void unregisterDateReceiver() {
        unregisterReceiver(dateReceiver);
    }

    /**
     * concatenate all the picture names
     * @param names the names of all pictures
     * @param isUrl true if is the urls, otherwise not
     * @return the joined picture names string
     */
    private String joinPicNames(List<String> names, boolean isUrl) {
        // With isUrl true the entries are joined by "|", so ["a", "b"] gives "a|b". Otherwise each
        // name gets its 1-based index, ".jpg" and a "|", the last one included, so two names N
        // give "N1.jpg|N2.jpg|". An empty list gives "".
        String picNames = "";
        for (int i = 0; i < names.size(); i++) {
            if (i != names.size() - 1) {
                if (isUrl) {
                    picNames = picNames + names.get(i) + "|";
                } else {
                    picNames = picNames + names.get(i) + (i + 1) + ".jpg" + "|";
                }
            } else {
                if (isUrl) {
                    picNames = picNames + names.get(i);
                } else {
                    picNames = picNames + names.get(i) + (i + 1) + ".jpg" + "|";
                }
            }
        }
        return picNames;
    }

    /**
     * validate the user input and show the confirmation
     */
    private void submitOrder() {
        // Values are read from the views at submit time. phone and startUseTime are overwritten
        // from phoneEdit and useCarTimeText, so hand edits take precedence over what the pickers
        // stored.
        String carTypeName = carTypeText.getText().toString().trim();

        phone = phoneEdit.getText().toString().trim();

        startUseTime = useCarTimeText.getText().toString().trim();

        String personNum = personNumEdit.getText().toString().trim();

        String useCarLong = useCarLongEdit.getText().toString().trim();

        location = upLocationEdit.getText().toString().trim();

        String downLocation = downLocationEdit.getText().toString().trim();

        String reason = reasonEdit.getText().toString().trim();

        String remark = remarkEdit.getText().toString().trim();

        String driverIds = joinDriverIds(selectedDrivers);

        String carIds = joinCarTypeIds(selectedCarModels);

        String picUrlsStr = joinPicNames(picUrls, true);

        String picNamesStr = joinPicNames(picNames, false);

        boolean hasZhuancheCar = hasZhuanchecCar(selectedCarModels);

        // Checks run in a fixed order, and only the first failing one shows a message. deptId "-1"
        // passes the first test, but the empty deptName paired with it fails. A driver is required
        // only when a selected car has iszhuanche "1".
        if (TextUtils.isEmpty(deptId) || TextUtils.isEmpty(deptName)) {
            showMessage(getString(R.string.deptapplynotnull));
        } else if (TextUtils.isEmpty(usePersonName)) {
            showMessage(getString(R.string.deptapplypersonnotnull));
        } else if (TextUtils.isEmpty(phone)) {
            showMessage(getString(R.string.useapplyphonenotnull));
        } else if (TextUtils.isEmpty(startUseTime)) {
            showMessage(getString(R.string.usecartimenotnull));
        } else if (TextUtils.isEmpty(personNum)) {
            showMessage(getString(R.string.renshunotnull));
        } else if (TextUtils.isEmpty(useCarLong)) {
            showMessage(getString(R.string.shichangnotnull));
        } else if (TextUtils.isEmpty(location)) {
            showMessage(getString(R.string.uolocationnull));
        } else if (TextUtils.isEmpty(downLocation)) {
            showMessage(getString(R.string.downlocationnull));
        } else if (TextUtils.isEmpty(reason)) {
            showMessage(getString(R.string.reasonnull));
        } else if (TextUtils.isEmpty(carIds)) {
            showMessage(getString(R.string.carnull));
        } else if (hasZhuancheCar && TextUtils.isEmpty(driverIds)) {
            showMessage(getString(R.string.selectzhuanchedriver));
        } else {

            // The dialog gets every value it shows and sends, except the car and driver names,
            // which it builds from the selected lists.
            showConfirmDialog(picNamesStr, picUrlsStr, carTypeId, carTypeName,
                    deptId, deptName, usePersonId, usePersonName, phone, startUseTime, personNum, useCarLong, durationUnit,
                    location, downLocation, reason, remark, carIds, driverIds);
        }
    }

    /**
     * show the order details and, on confirmation, call the server to create or edit the order
     * @param picNamesStr the picture names
     * @param picUrlsStr the picture urls
     * @param carTypeIdParam the car type id
     * @param carTypeTextParam the car type text
     * @param deptIdParam the department id
     * @param deptNameParam the department name
     * @param usePersonIdParam the person id
     * @param usePersonNameParam the person name
     * @param phoneParam the person phone
     * @param startTimeParam the start time of the use
     * @param personNumParam the person number
     * @param useCarLongParam the usecar duration
     * @param durationUnitParam the usecar duration unit
     * @param upLocationParam the up location
     * @param downLocationParam the down location
     * @param reasonParam the reason
     * @param remarkParam the remark
     * @param carTypeIdsParam the car type ids
     * @param driverIdsParam the driver ids
     */
    private void showConfirmDialog(final String picNamesStr, final String picUrlsStr, final String carTypeIdParam, final String carTypeTextParam,
                                   final String deptIdParam, final String deptNameParam, final String usePersonIdParam, final String usePersonNameParam,
                                   final String phoneParam, final String startTimeParam, final String personNumParam, final String useCarLongParam,
                                   final String durationUnitParam, final String upLocationParam, final String downLocationParam, final String reasonParam,
                                   final String remarkParam, final String carTypeIdsParam, final String driverIdsParam) {

        // mCurrentTab from the "currentposition" preferences is sent as index; it is "" when
        // nothing was stored.
        SharedPreferences sharedPreferences = getSharedPreferences("currentposition", Activity.MODE_PRIVATE);
        final String mCurrentTab = sharedPreferences.getString("mCurrentTab", "");
        Log.e("asmith", "mCurrentTab: " + mCurrentTab);
        View contentView = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show, null);

        final Dialog dialog = DialogUtils.createDialog(this, contentView, getString(R.string.orderdetails), 1, (float)0.5);
        LinearLayout provinceLayout = (LinearLayout) contentView.findViewById(R.id.showprovice);
        TextView carTypeView = (TextView) contentView.findViewById(R.id.usercarspan_dialog);
        TextView deptView = (TextView) contentView.findViewById(R.id.userdepte_dialog);
        TextView personView = (TextView) contentView.findViewById(R.id.userperson_dialog);
        TextView personPhoneView = (TextView) contentView.findViewById(R.id.userpersonphone_dialog);
        TextView startTimeView = (TextView) contentView.findViewById(R.id.usercartime_dialog);
        TextView personNumView = (TextView) contentView.findViewById(R.id.userpersonnum_dialog);
        TextView useCarLongView = (TextView) contentView.findViewById(R.id.usercarlong_dialog);
        TextView upLocationView = (TextView) contentView.findViewById(R.id.useruplocation_dialog);
        TextView downLocationView = (TextView) contentView.findViewById(R.id.userdowmlocation_dialog);
        TextView reasonView = (TextView) contentView.findViewById(R.id.userreason_dialog);
        TextView remarkView = (TextView) contentView.findViewById(R.id.userbeizhu_dialog);
        TextView selectCarView = (TextView) contentView.findViewById(R.id.userselectcar_dialog);
        TextView selectDriverView = (TextView) contentView.findViewById(R.id.userselectdriver_dialog);
        Button submitButton = (Button) contentView.findViewById(R.id.submit_dialog);
        Button cancelButton = (Button) contentView.findViewById(R.id.cancel_button);
        carTypeView.setText(carTypeTextParam);
        deptView.setText(deptNameParam);
        personView.setText(usePersonNameParam);
        personPhoneView.setText(phoneParam);
        startTimeView.setText(startTimeParam);
        personNumView.setText(personNumParam);
        // Shows the number with its unit appended, the same text sent as days.
        useCarLongView.setText(useCarLongParam + durationUnitParam);
        upLocationView.setText(upLocationParam);
        downLocationView.setText(downLocationParam);
        reasonView.setText(reasonParam);
        remarkView.setText(remarkParam);
        // Joins the carno of each selected car with commas for display only; submit sends the ids
        // in carTypeIdsParam.
        String carNames = "";
        if (selectedCarModels != null) {
            for (int i = 0; i < selectedCarModels.size(); i++) {
                if (i == selectedCarModels.size() - 1) {
                    carNames = carNames + selectedCarModels.get(i).getCarno();
                } else {
                    carNames = carNames + selectedCarModels.get(i).getCarno() + ",";
                }
            }
        }
        selectCarView.setText(carNames);
        String driverNames = "";
        if (selectedDrivers != null) {
            for (int i = 0; i < selectedDrivers.size(); i++) {
                if (i == selectedDrivers.size() - 1) {
                    driverNames = driverNames + selectedDrivers.get(i).getName();
                } else {
                    driverNames = driverNames + selectedDrivers.get(i).getName() + ",";
                }
            }
        }
        selectDriverView.setText(driverNames);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts, so a failure is reported in a
                // separate message dialog.
                dialog.dismiss();
                Map<String, String> param = new HashMap();
                // An empty sn sends an empty sn with appCreateView. Otherwise the loaded sn is
                // sent with appEditView.
                if (TextUtils.isEmpty(sn)) {
                    param.put("sn", "");
                    param.put("viewType", "appCreateView");
                } else {
                    param.put("sn", sn);
                    param.put("viewType", "appEditView");
                }
                // days joins number and unit; for example "3" with durationUnits[0] gives "3"
                // followed by that unit, the form fillDuration parses when an order is loaded.
                param.put("days", useCarLongParam + durationUnitParam);
                param.put("renshu", personNumParam);
                param.put("startusetime", startTimeParam);
                param.put("upplace", upLocationParam);
                param.put("downplace", downLocationParam);

                param.put("reason", reasonParam);
                param.put("selectcar", carTypeIdsParam);
                param.put("selectdriver", driverIdsParam);
                param.put("usepersonphone", phoneParam);
                param.put("useperson", usePersonNameParam);
                param.put("user", usePersonIdParam);
                param.put("beizu", remarkParam);
                param.put("index", mCurrentTab);
                // 用车范围id
                param.put("vehicleRange", carTypeIdParam);
                // 文件名,多个用|分隔
                param.put("mfilename_str", picNamesStr);
                // 文件地址,多个用|分隔
                param.put("mfileurl_str", picUrlsStr);
                // Serializes the usePersons list last set by the person picker callback.
                param.put("ycrJson", CommonUtils.toJson(usePersons));

                HttpRequestTask httpRequestTask = new HttpRequestTask(ApplyCarToXuanchengZhifaActivity.this, null);
                httpRequestTask.setRequestMode(0);
                httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> resultMap, Map<String, String> venuesInfoMap) {
                        String result = "";
                        // A null result map, or any result other than "success" or "fail", leaves
                        // the form open with no message.
                        if (resultMap != null) {
                            result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if ("success".equals(result)) {
                                // The screen closes only on "success"; "fail" shows the message
                                // and keeps the form.
                                Toast.makeText(ApplyCarToXuanchengZhifaActivity.this, message, Toast.LENGTH_SHORT).show();
                                finish();
                            } else if ("fail".equals(result)) {
                                DialogUtils.showMessageDialog(ApplyCarToXuanchengZhifaActivity.this, message);
                            }
                        }
                    }
                });
                httpRequestTask.execute(ApiConstants.SUBMIT_ORDER_URL, param);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * join the driver ids into a string
     * @param drivers the list of selected drivers
     * @return the joined driver ids
     */
    private String joinDriverIds(List<DriverModel> drivers) {
        // Example: drivers with ids 5 and 9 give "5|9". A null or empty list gives "", which
        // submitOrder treats as no driver.
        String driverIds = "";
        if (drivers != null && drivers.size() != 0) {
            for (int i = 0; i < drivers.size(); i++) {
                if (i == drivers.size() - 1) {
                    driverIds = driverIds + drivers.get(i).getId();
                } else {
                    driverIds = driverIds + drivers.get(i).getId() + "|";
                }
            }
        }
        return driverIds;
    }

    /**
     * join the selected car type ids into a string
     * @param carTypeModelList the car type list
     * @return the joined car type ids
     */
    private String joinCarTypeIds(List<CarTypeModel> carTypeModelList) {
        // Uses the same "|" joining as joinDriverIds; an empty result triggers the carnull message
        // in submitOrder.
        String carTypeIds = "";
        if (carTypeModelList != null && carTypeModelList.size() != 0) {
            for (int i = 0; i < carTypeModelList.size(); i++) {
                if (i == carTypeModelList.size() - 1) {
                    carTypeIds = carTypeIds + carTypeModelList.get(i).getId();
                } else {
                    carTypeIds = carTypeIds + carTypeModelList.get(i).getId() + "|";
                }
            }
        }
        return carTypeIds;
    }

    /**
     * check out if there is zhuanche car in the list
     * @param modelList the list of car type
     * @return true if there is such car type otherwise false
     */
    private boolean hasZhuanchecCar(List<CarTypeModel> modelList) {
        // Returns true as soon as any model's iszhuanche equals "1". A null list, an empty list or
        // a list without such a model gives false.
        if (modelList == null || modelList.size() == 0) {
            return false;
        }
        for (CarTypeModel modelItem : modelList) {
            String isZhuancheStr = modelItem.getIszhuanche();
            if ("1".equals(isZhuancheStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * show the dialog to choose between camera and gallery
     */
    private void showPhotoDialog() {
        String takePhotoText = DialogUtils.getResString(this, R.string.upload_pic2);
        String cancelText = DialogUtils.getResString(this, R.string.cancel);
        // The first listener starts the camera and the second opens the gallery; each dismisses
        // the dialog after starting its activity.
        DialogUtils.showAlertDialog(this, takePhotoText, null, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog dialog) {
                takePhoto();
                dialog.dismiss();
            }
        }, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog dialog) {
                pickFromGallery();
                dialog.dismiss();
            }
        }, cancelText, "", 5);
    }

    /**
     * open the picker activity
     */
    private void pickFromGallery() {
        // The chosen image comes back as the result intent's data uri under PICK_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_CODE);
    }

    /**
     * open the camera
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With an SD card the camera writes head_photo.jpg in external storage, the path
        // onActivityResult uploads. Without one no output file is set, and onActivityResult shows
        // nosdcard instead.
        if (FileUtils2.hasSdCard()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                    Environment.getExternalStorageDirectory(), "head_photo.jpg")));
        }
        startActivityForResult(intent, TAKE_PHOTO_CODE);
    }

    private String[] toStringArray(List<String> picUrls) {
        // Returns null, not an empty array, for a null or empty list; GalleryActivity receives
        // that value as PHOTO_SOURCE_ID.
        String[] urlArray = null;
        if (picUrls != null && picUrls.size() != 0) {
            urlArray = new String[picUrls.size()];
            for (int i = 0; i < picUrls.size(); i++) {
                urlArray[i] = picUrls.get(i);
            }
        }
        return urlArray;
    }

    /**
     * count the uploaded picture items
     * @param values the TroubleBean list
     * @return the number of items whose flag is set
     */
    private int countFlagged(List<TroubleBean> values) {
        // Counts uploaded picture entries and leaves out the add entry. The delete handler uses a
        // count of 3 after removing from four items to detect that the add entry was gone and must
        // be restored.
        int sum = 0;
        for (TroubleBean bean : values) {
            if (bean.isFlag()) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * Shows picItems in picGridView. Flagged entries are uploaded pictures that Glide loads from
     * picUrls, and the unflagged entry is the add button. The delete and tap handlers change the
     * activity's lists directly and then refresh the adapter.
     */
    public class TroublePicAdapter extends BaseAdapter{

        private List<TroubleBean> items;
        private Context context;
        private boolean readOnly = false;

        public TroublePicAdapter(List<TroubleBean> items, Context context, boolean readOnly) {
            this.items = items;
            this.context = context;
            this.readOnly = readOnly;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TroubleBean bean = items.get(position);
            // A new item view is inflated on each call; the handlers capture this call's position
            // and flag.
            View view = getLayoutInflater().inflate(R.layout.car_easy_usecar_check_adapter_item, null);
            ImageView picView = (ImageView) view.findViewById(R.id.pic_item);
            ImageView delete = (ImageView) view.findViewById(R.id.delete);
            final boolean flag = bean.isFlag();
            Log.d("acme", "flag: "+flag);
            if (!readOnly) {
                if (flag) {
                    // Relies on picUrls lining up with picItems: flagged entries take the first
                    // positions, and the add entry, when present, is last.
                    Glide.with(ApplyCarToXuanchengZhifaActivity.this).load(picUrls.get(position)).placeholder(R.mipmap.car_easy_add_loading_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.IMMEDIATE).into(picView);
                    delete.setVisibility(View.VISIBLE);
                } else {
                    picView.setImageResource(R.mipmap.car_easy_add_parcar_icon);

                    delete.setVisibility(View.GONE);
                }
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (flag) {
                            // With four items that are all pictures, removing one leaves three
                            // flagged, so the add entry is appended again; [p1,p2,p3,p4] minus p2
                            // gives [p1,p3,p4,add]. With four items ending in the add entry the
                            // count is two, and nothing is added. Below four items the add entry
                            // is still there, and only the picture is removed.
                            if (picItems.size() == 4) {
                                picItems.remove(position);
                                picUrls.remove(position);
                                picNames.remove(position);
                                if (countFlagged(picItems) == 3) {
                                    picItems.add(picItems.size(), new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
                                }
                            } else if (picItems.size() < 4) {
                                picItems.remove(position);
                                picUrls.remove(position);
                                picNames.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

                picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add entry opens the camera or gallery choice; a picture opens
                        // GalleryActivity at its own position.
                        if(!flag) {
                            showPhotoDialog();
                        }else{
                            // The tapped view's screen position, with the visible frame's top
                            // added on KITKAT and later, and its size are passed in the
                            // PHOTO_SELECT extras.
                            int[] location = new int[2];
                            //获取状态栏高度
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Rect frame = new Rect();
                                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                                int statusBarHeight = frame.top;//状态栏高度
                                v.getLocationOnScreen(location);
                                location[1] = location[1] + statusBarHeight;//高度加上状态栏高度
                            } else {
                                v.getLocationOnScreen(location);
                            }
                            v.invalidate();
                            int width = v.getWidth();
                            int height = v.getHeight();
                            Intent intent = new Intent(context, GalleryActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putStringArray("PHOTO_SOURCE_ID", toStringArray(picUrls));
                            intent.putExtras(bundle);
                            intent.putExtra("PHOTO_SELECT_POSITION", position);
                            intent.putExtra("PHOTO_SELECT_X_TAG", location[0]);
                            intent.putExtra("PHOTO_SELECT_Y_TAG", location[1]);
                            intent.putExtra("PHOTO_SELECT_W_TAG", width);
                            intent.putExtra("PHOTO_SELECT_H_TAG", height);
                            // overridePendingTransition(0, 0) turns off the window animation for
                            // this launch.
                            context.startActivity(intent);
                            ((Activity)context).overridePendingTransition(0, 0);
                        }
                    }
                });
            } else {
                // In read-only mode each item shows its bitmap without a delete button or click
                // handling; this activity creates the adapter with readOnly false.
                picView.setImageBitmap(items.get(position).getBitmap());
                delete.setVisibility(View.GONE);
            }
            return view;
        }
    }

    private class DateSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // startUseTime is updated on every matching broadcast. The shown text, which
            // submitOrder reads, changes only after showTimePicker has run.
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                startUseTime = intent.getStringExtra("date");
                Log.e("jdoe", "str_timeSelected:" + startUseTime);
                Log.e("jdoe", "flag:" + timeSelectEnabled);
                if (timeSelectEnabled) {
                    useCarTimeText.setText(startUseTime);
                }
            }
        }
    }

    /**
     * params are the file path and the upload url. onPreExecute shows a progress dialog,
     * doInBackground uploads through FileUtils2.uploadFile, and onPostExecute dismisses the dialog
     * and applies the returned JSON.
     */
    private class UploadPictureTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return uploadFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleUploadResult((String) result);
        }

        protected String uploadFile(String... params) {
            return FileUtils2.uploadFile(params[0], params[1]);
        }

        protected void handleUploadResult(String result) {
            DialogUtils.dismissProgressDialog();
            if (result != null) {
                try {
                    JSONObject jresult = new JSONObject(result);
                    // The result field holds the picture url. An empty value or "sessionfail"
                    // counts as a failed upload and leaves the lists unchanged, and a missing
                    // field or bad JSON ends in the catch.
                    uploadedPicUrl = jresult.getString("result");
                    if (!TextUtils.isEmpty(uploadedPicUrl) && !"sessionfail".equals(uploadedPicUrl)) {
                        // picNames and picUrls are appended before the adapter is notified, so the
                        // url is there at the new picture's position.
                        picNames.add(getString(R.string.attach_picture));
                        picUrls.add(uploadedPicUrl);
                        // Below four items the picture goes before the add entry. At four, the new
                        // picture goes in at index 3, and remove(4) drops the add entry, now at
                        // the end: [p1,p2,p3,add] becomes [p1,p2,p3,p4].
                        if (picItems.size() < 4) {
                            picItems.add(picItems.size() - 1, new TroubleBean(true, uploadedPicUrl));
                        } else if (picItems.size() == 4) {
                            picItems.add(picItems.size() - 1, new TroubleBean(true, uploadedPicUrl));
                            picItems.remove(4);
                        }
                        picAdapter.notifyDataSetChanged();
                        showMessage(getString(R.string.shangchuansuccess));
                    } else {
                        showMessage(getString(R.string.shangchuanfail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage(getString(R.string.shangchuanfail));
                }
            } else {
                showMessage(getString(R.string.shangchuanfail));
            }
        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showProgressDialog(ApplyCarToXuanchengZhifaActivity.this, getString(R.string.loadingnow));
        }
    }

    private class ReasonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView mTextView = (TextView) v;
            // The first tap only records the view, and later taps re-enable the previous reason.
            // The tapped reason is then disabled to mark it as selected, and its text is copied
            // into reasonEdit, which stays editable and is what submitOrder reads.
            if (selectedReasonView == null) {
                selectedReasonView = mTextView;
            } else {
                selectedReasonView.setEnabled(true);
            }
            selectedReasonView = mTextView;
            selectedReasonView.setEnabled(false);
            String reason = mTextView.getText().toString();
            reasonEdit.setText(reason);
        }
    }
}
