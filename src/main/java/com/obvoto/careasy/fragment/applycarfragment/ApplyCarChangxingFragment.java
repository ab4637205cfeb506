/*
 * Collects, checks and submits a car-use application. On creation it wires the views and loads
 * defaults from the "user_info_car" preferences. It asks the server for the departments, and the
 * callback for that request loads the people of the chosen department. Places, car types, drivers
 * and photos come from popups, from other activities whose results come back through
 * onActivityResult under request codes 0, 1, 9, 11 and 12, and from a background upload task. The
 * picked date arrives through a broadcast receiver that is registered at creation and unregistered
 * in onDestroy. submit checks the fields in a fixed order and opens a confirmation dialog that
 * posts the request and, on success, saves the form and finishes the main apply activity.
 */
package com.obvoto.careasy.fragment.applycarfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.view.WindowManager;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.GalleryActivity;
import com.obvoto.careasy.activity.LocationSelectActivity;
import com.obvoto.careasy.activity.applycar.ApplyCarMainActivity;
import com.obvoto.careasy.activity.applycar.MySelectCarSelfActivity;
import com.obvoto.careasy.activity.applycar.MySelectDriverActivity;
import com.obvoto.careasy.activity.applycar.userperson.UserPersonPicker;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.adapter.applycar.DriverAdapter;
import com.obvoto.careasy.adapter.applycar.UpLocationAdapter;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.model.DriverModel;
import com.obvoto.careasy.bean.SpinnerModel;
import com.obvoto.careasy.bean.TroubleBean;
import com.obvoto.careasy.bean.UpLocationModel;
import com.obvoto.careasy.bean.UseCarPersonBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are the form's shared state. The network callbacks, the popups and
 * onActivityResult all write them, and submit, showConfirmDialog and saveFormData read them back,
 * so the value in a field is whatever the last of those writers put there.
 */
public class ApplyCarChangxingFragment extends BaseFragment implements View.OnClickListener{

    private Button downCommonButton;
    TextView taskLevelView;
    private ContainsEmojiEditText remarkEdit;
    private EditText upLocationEdit;
    private EditText personNumEdit;
    private EditText phoneEdit;
    private TextView useTimeView;
    private EditText durationEdit;
    private EditText downLocationEdit;
    private EditText reasonEdit;
    /**
     * A non-null value means the receiver is already registered; registerDateReceiver checks this
     * before registering again.
     */
    private DateSelectReceiver dateReceiver;
    private DatePickerPopup datePicker;
    private Button reasonButton;

    private LinearLayout reasonContainer;
    private HorizontalScrollView reasonScroll;
    /**
     * Labels for the quick-reason buttons built by initReasonButtons. Each button stores its
     * index, as a string, in its tag.
     */
    private String[] reasonItems;
    private Button upCommonButton;
    private PopupWindow popupWindow;
    private RelativeLayout popLayout;
    private ListView upLocationList;
    private LinearLayout loadingLayout;


    private RelativeLayout carTypeLayout;
    private RelativeLayout driverLayout;
    private NoScrollGridView carTypeGrid;
    private NoScrollGridView driverGrid;
    /**
     * The selected person and department. loadDepts and loadPersons fill them, and so do the
     * drop-down selections. personId becomes "-1" when no person is chosen; submit only rejects
     * empty values, so in that case it is the empty personName that stops submission.
     */
    private String personId;
    private String personName;
    private String deptId;
    private String deptName;



    private String[] taskTypes;
    private TextView deptView;
    private TextView personView;
    private TextView useCarSpanView;

    String taskLevel;
    private TextView dateUnitView;
    private Button submitButton;
    private String phone;
    private String dateUnit;
    private String upPlace;

    private String useTime;
    private List<CarTypeModel> carTypeModels;
    private List<CarTypeModel> selectedCarTypes;
    private String userId;
    /**
     * Replaced by the list returned from the driver selection activity. joinDriverIds turns it
     * into the selectdriver value, and the confirmation dialog joins the driver names from it.
     */
    private List<DriverModel> selectedDrivers = new ArrayList<DriverModel>();
    /**
     * Sent back to the driver selection activity so it can show the earlier choice. It stays null
     * until the first driver result arrives.
     */
    private List<String> selectedDriverIds;
    /**
     * Set by setUserVisibleHint. DateSelectReceiver only writes the received date into the time
     * view while this is true.
     */
    private boolean visibleToUser = false;
    private WindowManager windowManager;
    private LinearLayout tipView;
    private String[] useCarTypes;



    private String organId;
    private String[] dateUnits;
    /**
     * Date restrictions from the department response, "0" until that response arrives.
     * setDateLimit turns them into the date picker mode.
     */
    private String dayLimit = "0";
    private String timeLimit = "0";
    private String defaultPhone;
    /**
     * The logged-in user's id and phone from preferences. loadPersons uses them to preselect that
     * user whenever the loaded department list contains the id.
     */
    private String defaultUserId;
    /**
     * The server's default department. It is only moved into deptId and deptName when the
     * department list comes back non-empty.
     */
    private String deptIdCache;
    private String deptNameCache;




    private GridView picGrid;
    private PicGridAdapter picAdapter;
    /**
     * Model for the photo grid. Flagged items are uploaded pictures and the single unflagged item
     * is the add button, kept last. Because the add button is last, the flagged item at index i
     * matches picUrls and picNames at index i, and getView and the delete handler depend on that.
     */
    private List<TroubleBean> picItems = new ArrayList<TroubleBean>();
    private Uri photoUri;
    private File photoFile;
    private String uploadResult;


    private View rootView;
    /**
     * upLocations caches the server's common places after the first non-empty fetch.
     * reasonLocations is rebuilt from a string array each time the reason popup opens.
     */
    private List<UpLocationModel> upLocations = new ArrayList<UpLocationModel>();
    private List<UpLocationModel> reasonLocations = new ArrayList<UpLocationModel>();
    private String realName;
    /**
     * Use-scope code sent as vehicleRange. It is "2" for the first scope entry and 2 plus the
     * position for the others.
     */
    private String useCarTypeCode;
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * Parallel lists that grow and shrink together with the flagged items in picItems. joinPaths
     * turns them into the attachment URL and name strings.
     */
    private List<String> picUrls = new ArrayList<String>();
    private List<String> picNames = new ArrayList<String>();
    /**
     * Pipe-and-comma summaries built in onActivityResult by driverInfo and carTypeInfo.
     * saveFormData stores them with the rest of the form.
     */
    private String driverInfoStr;
    private String carInfoStr;
    /**
     * People picked through UserPersonPicker. They are serialized with CommonUtils.toJson into the
     * ycrJson submit parameter.
     */
    private List<UseCarPersonBean> usePersons = new ArrayList<UseCarPersonBean>();
    private TextView usePersonNameView;
    private ProgressBar deptProgress;
    private ProgressBar personProgress;
    private ProgressBar locationProgress;
    // 0: up location, 1: down location, 2: reason
    private int locationTarget0 = 0;
    /**
     * One popup is reused for every department. Each loadPersons call gives it a new adapter and a
     * new select listener.
     */
    DropDownPopup personPopup;
    private LinearLayout upLocationIcon;
    private LinearLayout downLocationIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. initViews must come first because every later step uses its views.
        // initData writes to phoneEdit and loads the arrays that initReasonButtons, initUseCarType
        // and initDateUnit read. loadDepts only starts a request, so the department and person
        // fields fill in later.
        rootView = inflater.inflate(R.layout.car_easy_driver_applycar_changxing, container, false);
        initViews(rootView);
        initData();
        initReasonButtons();
        initUseCarType();
        loadDepts();
        registerDateReceiver();
        initDateUnit();
        initPopup();
        initPicGrid();
        initUsePerson();
        return rootView;
    }

    private void initViews(View view) {
        taskLevelView = (TextView) view.findViewById(R.id.tasklevel_value);
        useCarSpanView = (TextView) view.findViewById(R.id.usecarspan);
        // The task level row is hidden, but submit still reads its text and sends it as the level
        // parameter.
        taskLevelView.setVisibility(View.GONE);
        deptView = (TextView) view.findViewById(R.id.usepersondept);
        personView = (TextView) view.findViewById(R.id.useperson);
        useTimeView = (TextView) view.findViewById(R.id.txt_usecartime);

        dateUnitView = (TextView) view.findViewById(R.id.danwei_time_value);
        deptProgress = (ProgressBar) view.findViewById(R.id.progreeedept);
        personProgress = (ProgressBar) view.findViewById(R.id.progreeeperson);
        locationProgress = (ProgressBar) view.findViewById(R.id.progreeelocation);




        phoneEdit = (EditText) view.findViewById(R.id.txt_phone);
        personNumEdit = (EditText) view.findViewById(R.id.txt_personnum);
        durationEdit = (EditText) view.findViewById(R.id.txt_usecarlong);
        CommonUtils.setInputLimit(durationEdit, 10);
        upLocationEdit = (EditText) view.findViewById(R.id.up_location);
        reasonEdit = (EditText) view.findViewById(R.id.ed_reason);
        remarkEdit = (ContainsEmojiEditText)view.findViewById(R.id.ed_beizhu);
        upCommonButton = (Button)view.findViewById(R.id.btn_common);
        submitButton = (Button)view.findViewById(R.id.submit);
        reasonButton = (Button) view.findViewById(R.id.btn_common_reason);
        downLocationEdit = (EditText) view.findViewById(R.id.down_location);
        reasonScroll = (HorizontalScrollView) view.findViewById(R.id.hs_user_car_reason);
        reasonContainer = (LinearLayout) view.findViewById(R.id.ll_user_car_reason);
        upLocationIcon = (LinearLayout)view.findViewById(R.id.dingweilocationicon);
        carTypeLayout = (RelativeLayout) view.findViewById(R.id.selectcartype);
        driverLayout = (RelativeLayout) view.findViewById(R.id.selectdriver);
        carTypeGrid = (NoScrollGridView)view.findViewById(R.id.carTypegridView);
        driverGrid = (NoScrollGridView) view.findViewById(R.id.drivergridView);
        downLocationIcon = (LinearLayout) view.findViewById(R.id.dingweilocationicon_down);
        downLocationIcon.setOnClickListener(this);
        // Created once here. setDateLimit later sets its mode, and submit uses its dateFormat and
        // isValidDate to check the chosen time.
        datePicker = new DatePickerPopup(getActivity());

        useTimeView.setOnClickListener(this);
        upLocationIcon.setOnClickListener(this);
        upCommonButton.setOnClickListener(this);
        carTypeLayout.setOnClickListener(this);
        driverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        downCommonButton = (Button)view.findViewById(R.id.btn_common_down);
        downCommonButton.setOnClickListener(this);
        reasonButton.setOnClickListener(this);
        personPopup = new DropDownPopup(getActivity());

        picGrid = (GridView) view.findViewById(R.id.picgridview);
        usePersonNameView = (TextView) view.findViewById(R.id.usepersonName);
    }



    private void initPicGrid() {
        // The adapter holds the same picItems list, so changes made by the upload task and the
        // delete button show up after notifyDataSetChanged.
        picAdapter = new PicGridAdapter(picItems, getActivity(), false);
        picGrid.setAdapter(picAdapter);
    }

    private void initData() {
        // These arrays must be loaded before the reason buttons, the use-scope drop-down and the
        // date-unit drop-down are built, since all three read them.
        reasonItems = getResources().getStringArray(R.array.user_car_reasons_provence);
        taskTypes = getResources().getStringArray(R.array.tasktype_list_apply);
        useCarTypes = getResources().getStringArray(R.array.usecar_list);
        dateUnits = getResources().getStringArray(R.array.datedanwei);
        // Missing preference keys come back as empty strings. An empty organId is sent as is, and
        // an empty user id never matches a department member.
        SharedPreferences prefs = DialogUtils.getPrefs(this.getActivity(), "user_info_car");
        phone = prefs.getString("phone", "");
        userId = prefs.getString("id", "");
        organId = prefs.getString("organid", "");
        realName = prefs.getString("realname", "");

        // Copies of the logged-in identity. phone is overwritten by person selection and by
        // submit, and these copies let loadPersons restore it.
        defaultUserId = userId;
        defaultPhone = phone;
        phoneEdit.setText(phone);

        carTypeModels = new ArrayList<>();
        selectedCarTypes = new ArrayList<>();

        // Seeds the grid with the unflagged add-button item, which PicUploadTask and the delete
        // handler keep at the end of the list.
        picItems.add(new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
    }

    private void initReasonButtons() {
        for (int i = 0; i < reasonItems.length; i++) {
            // Builds one inflated button per reason. Each uses a new ReasonClickListener, and all
            // of them share selectedReasonView to track which one is currently disabled.
            final View item = View.inflate(getActivity(), R.layout.car_easy_applycar_reason_button, null);
            TextView textView = (TextView) item.findViewById(R.id.tv);
            textView.setText(reasonItems[i]);
            textView.setTag(i + "");
            textView.setOnClickListener(new ReasonClickListener());
            reasonContainer.addView(item);
        }
    }
    /**
     * 设置日期选择限制
     */
    private void setDateLimit(String dayLimit, String timeLimit) {
        // A dayLimit of "2" forces day-only selection. Otherwise a non-empty timeLimit is parsed
        // as the picker mode, so "1" gives mode 1, and a non-numeric value throws
        // NumberFormatException. With both values empty the mode is left unchanged.
        if (!TextUtils.isEmpty(dayLimit) && "2".equals(dayLimit)) {
            datePicker.mode = ApiConstants.TYPE_DAY;
        } else {
            if (!TextUtils.isEmpty(timeLimit)) {
                datePicker.mode = Integer.parseInt(timeLimit);
            }
        }
    }
    private void initUsePerson() {
        // Initialises the shared picker with this fragment and its root view, and passes the
        // current list as the preselection. The callback replaces usePersons with the picked list
        // and shows the joined names it supplies.
        UserPersonPicker.getInstance().init(this, rootView).setSelected(usePersons).setCallback(new UserPersonPicker.UsePersonCallback() {
            @Override
            public void onSelected(List<UseCarPersonBean> persons, String names) {
                usePersons = persons;
                usePersonNameView.setText(names);
            }
        });
    }





    //获取使用区间
    private void initUseCarType() {
        // Copies the scope array into a list for the drop-down adapter. The first entry is shown
        // by default with code "2".
        final List<String> spinerList= new ArrayList<String>();
        for(int i = 0; i < useCarTypes.length; i++){
            spinerList.add(useCarTypes[i]);
        }
        final OptionListAdapter adapter = new OptionListAdapter(getActivity(), spinerList);
        adapter.setItems(spinerList, 0);
        useCarSpanView.setText(useCarTypes[0]);
        useCarTypeCode = "2";
        final DropDownPopup popup = new DropDownPopup(getActivity());
        popup.setAdapter(adapter);
        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position >= 0 && position <= spinerList.size()) {
                    String item = spinerList.get(position);

                    useCarSpanView.setText("" + item.toString());
                    // The code is derived from the position: picking position 2, the third entry,
                    // gives 2 + 2 = 4, so useCarTypeCode becomes "4".
                    useCarTypeCode = "" +(2+ position);

                }
            }
        });
        useCarSpanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popup.setWidth(useCarSpanView.getWidth());
                popup.showAsDropDown(useCarSpanView);
            }
        });

    }
    private void loadDepts() {
        Map<String, String> params = new HashMap<String, String>();
        // A missing organisation id is sent as an empty string rather than being left out of the
        // request.
        if (TextUtils.isEmpty(organId)) {
            organId = "";
        }
        params.put("organid", organId);
        // 使用单位列表获取
        HttpRequestTask pTask = new HttpRequestTask(this.getActivity(), deptProgress);
        // The list requests all use method 1, and the final application post uses 0.
        pTask.setMethod(1);
        pTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> validations) {
                // The response may arrive after the fragment has been detached. getActivity and
                // getString need an attached fragment, so the whole callback is skipped in that
                // case.
                if (ApplyCarChangxingFragment.this.isAdded()) {
                    String resultcode = (String) result.get("result");
                    if (resultcode.equals("success")) {
                        // 解析model
                        Map<String, Object> modelResult = JsonUtils.parseMap(result.get("model").toString());
                        String tasklist = modelResult.get("list").toString();
                        dayLimit = modelResult.get("dayrestrict").toString();
                        timeLimit = modelResult.get("timeLimit").toString();
                        deptIdCache = (String) modelResult.get("deptId");
                        deptNameCache = (String) modelResult.get("deptName");
                        // The date limits are applied before the list is checked, so they take
                        // effect even when the server returns no departments.
                        setDateLimit(dayLimit, timeLimit);

                        final List<SpinnerModel> taskPOJOList = JsonUtils.parseList(tasklist,
                                new TypeToken<List<SpinnerModel>>() {
                                });
                        System.out.println("taskPOJOList: " + taskPOJOList.size());
                        if (taskPOJOList != null && taskPOJOList.size() != 0) {
                            final List<String> spinerList = new ArrayList<String>();
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                spinerList.add(taskPOJOList.get(i).getDeptname());
                            }
                            final OptionListAdapter adapter = new OptionListAdapter(getActivity(), spinerList);
                            adapter.setItems(spinerList, 0);
                            // The server's default department is shown, not the first list entry,
                            // and its people are loaded at once. Later picks from the drop-down
                            // replace the id and name and reload the people.
                            deptId = deptIdCache;
                            deptName = deptNameCache;
                            deptView.setText(deptName);
                            loadPersons(deptId);
                            final DropDownPopup popup = new DropDownPopup(getActivity());
                            popup.setAdapter(adapter);
                            popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                                @Override
                                public void onSelect(int position) {
                                    if (position >= 0 && position <= spinerList.size()) {
                                        String item = spinerList.get(position);

                                        deptView.setText("" + item.toString());
                                        // Clears the old person name. loadPersons then either sets
                                        // a person again or leaves the selection reset.
                                        personView.setText("");

                                        deptName = "" + taskPOJOList.get(position).getDeptname();
                                        deptId = taskPOJOList.get(position).getId();

                                        //根据部门id加载人员
                                        loadPersons(deptId);
                                    }
                                }
                            });
                            deptView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    popup.setWidth(deptView.getWidth());
                                    popup.showAsDropDown(deptView);
                                }
                            });
                        } else {
                            DialogUtils.showToast(getActivity(), getString(R.string.nodept));
                        }
                    } else {
                        DialogUtils.showToast(getActivity(), result.get("message").toString());
                    }
                }
            }
        });
        pTask.execute(ApiConstants.DEPT_LIST_URL, params);
    }
    /**
     * 根据部门id加载人员
     */
    private void loadPersons(String deptid) {
        // Nothing is requested for an empty department id or the "-1" placeholder, so the person
        // fields keep their earlier values.
        if (!TextUtils.isEmpty(deptid) && !"-1".equals(deptid)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("deptid", "" + deptid);
            // 使用人员列表获取
            HttpRequestTask ptTask = new HttpRequestTask(this.getActivity(), personProgress);
            ptTask.setMethod(1);
            ptTask.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> result, Map<String, String> validations) {
                    if (ApplyCarChangxingFragment.this.isAdded()) {
                        // The model value is a JSON string whose list entry holds the people. It
                        // goes through the same two-step parse as the departments.
                        String personList = result.get("model").toString();
                        // 解析model
                        final List<String> spinerPerList = new ArrayList<String>();
                        // An empty adapter is installed first, so the people of the previous
                        // department are no longer offered while this response is processed.
                        final OptionListAdapter padapter = new OptionListAdapter(getActivity(), spinerPerList);
                        personPopup.setAdapter(padapter);


                        Map<String, Object> perresult = JsonUtils.parseMap(personList);
                        personList = perresult.get("list").toString();
                        final List<SpinnerModel> taskPOJOList = JsonUtils.parseList(personList,
                                new TypeToken<List<SpinnerModel>>() {
                                });
                        System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                        if (taskPOJOList != null && taskPOJOList.size() != 0) {
                            for (int i = 0; i < taskPOJOList.size(); i++) {
                                spinerPerList.add(taskPOJOList.get(i).getRealname());
                            }
                            padapter.setItems(spinerPerList, 0);
                            // When the logged-in user belongs to this department, they are
                            // preselected with their own name and phone. Otherwise the selection
                            // is reset to "-1" and the phone field is cleared.
                            if (CommonUtils.containsId(defaultUserId, taskPOJOList)) {
                                personView.setHint(R.string.selectusecarperson);
                                personId = defaultUserId;
                                personName = realName;
                                phone = defaultPhone;
                                personView.setText(personName);
                                phoneEdit.setText(phone);
                            } else {
                                personId = "-1";
                                personName = "";
                                phone = "";
                                personView.setText("");
                                personView.setHint(R.string.selectusecarperson);
                                phoneEdit.setText("");
                            }
                            personPopup.setAdapter(padapter);
                            personPopup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
                                @Override
                                public void onSelect(int position) {
                                    if (position >= 0 && position <= spinerPerList.size()) {
                                        String item = spinerPerList.get(position);

                                        personView.setText("" + item.toString());

                                        // Picking a person also replaces the phone, both in the
                                        // field and in the phone member that saveFormData stores.
                                        personName = "" + taskPOJOList.get(position).getRealname();
                                        personId = taskPOJOList.get(position).getId();
                                        phone = taskPOJOList.get(position).getPhone();
                                        phoneEdit.setText(phone);

                                    }
                                }
                            });
                            personView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    personPopup.setWidth(personView.getWidth());
                                    personPopup.showAsDropDown(personView);
                                }
                            });
                        } else {
                            // No people in this department: the selection is reset so submit stops
                            // at the person check. The phone field's text is left as it is here,
                            // while the phone member is emptied.
                            personId = "-1";
                            personName = "";
                            phone = "";
                            personView.setText("");
                            personView.setHint(R.string.selectusecarperson);
                            DialogUtils.showToast(getActivity(), getString(R.string.noperson));
                        }
                    }
                }
            });
            ptTask.execute(ApiConstants.PERSON_LIST_URL, params);
        }
    }

    public void initDateUnit() {
        // The first unit is stored exactly as it appears in the array. A unit picked later is
        // lowercased, so the days parameter can spell the same entry in two ways.
        final List<String> list= new ArrayList<String>();
        for(int i = 0; i < dateUnits.length; i++){
            list.add(dateUnits[i]);
        }
        final OptionListAdapter adapter = new OptionListAdapter(getActivity(), list);
        adapter.setItems(list, 0);
        dateUnitView.setText(dateUnits[0]);
        dateUnit = dateUnits[0];
        final DropDownPopup popup = new DropDownPopup(getActivity());
        popup.setAdapter(adapter);
        popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position >= 0 && position <= list.size()) {
                    String item = list.get(position);

                    dateUnitView.setText("" + item.toString());
                    dateUnit = item.toLowerCase();
                }
            }
        });
        dateUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popup.setWidth(dateUnitView.getWidth());
                popup.showAsDropDown(dateUnitView);
            }
        });
    }





    private void showDatePicker() {
        // Shown at the bottom of the activity's root view. The chosen date does not come back
        // here; it arrives through DateSelectReceiver.
        datePicker.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }


    private void registerDateReceiver() {
        // Returning early keeps the same receiver from being registered twice.
        if (dateReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateSelectReceiver();
        getActivity().registerReceiver(dateReceiver, filter);
    }

    private void unregisterDateReceiver() {
        // Called from onDestroy, and pairs with the registration made in onCreateView.
        getActivity().unregisterReceiver(dateReceiver);
    }


    private void startLocationSelect() {
        Intent intent = new Intent(getActivity(), LocationSelectActivity.class);
        // Request code 9. onActivityResult writes the returned location into the field chosen by
        // locationTarget0.
        startActivityForResult(intent, 9);
    }


    private void initPopup() {
        popupView = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_show_commonlocation, null);
        // A single popup serves the pickup list, the drop-off list and the reason list. Only the
        // adapter set on upLocationList and locationTarget0 change between them.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // An ARGB colour with alpha 0x7F, which gives a roughly half-transparent black backdrop
        // behind the list.
        ColorDrawable dw = new ColorDrawable(0x7F000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);


        popLayout = (RelativeLayout) popupView.findViewById(R.id.pop_layout);
        loadingLayout = (LinearLayout) popupView.findViewById(R.id.loadingpar);

        upLocationList = (ListView) popupView.findViewById(R.id.uplocationlistView);

        popLayout.setOnClickListener(this);
        // Tapping the dimmed layout around the list closes the popup.
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        upLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Targets 0 and 1 read the cached upLocations and fill the pickup or drop-off
                // field. Any other target reads reasonLocations and fills the reason field. The
                // position indexes whichever list the adapter was built from.
                if (locationTarget0 == 0 || locationTarget0 == 1) {
                    UpLocationModel upLocationModel = upLocations.get(position);
                    if (upLocationModel != null) {
                        if (locationTarget0 == 0) {
                            upLocationEdit.setText(upLocationModel.getAddress());
                            popupWindow.dismiss();
                        } else if (locationTarget0 == 1) {
                            downLocationEdit.setText(upLocationModel.getAddress());
                            popupWindow.dismiss();
                        }
                    }
                } else {
                    UpLocationModel upLocationModel = reasonLocations.get(position);
                    if (upLocationModel != null) {
                        reasonEdit.setText(upLocationModel.getAddress());
                        popupWindow.dismiss();
                    }
                }
            }
        });
    }


    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void showUpLocationPopup()  {
        // Acts as a toggle: a second tap on the button closes the popup. The popup is shown before
        // loading starts so loadingLayout, which is inside it, can show progress.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Places fetched earlier are reused without a new request.
            if (upLocations != null && upLocations.size() != 0) {
                UpLocationAdapter adapter = new UpLocationAdapter(getActivity(), upLocations);
                upLocationList.setAdapter(adapter);
            } else {
                HttpRequestTask pTask = new HttpRequestTask(this.getActivity(), loadingLayout);
                pTask.setMethod(1);
                pTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, Map<String, String> validations) {
                        if (ApplyCarChangxingFragment.this.isAdded()) {
                            // 解析model
                            Map<String, Object> modelResult = JsonUtils.parseMap(result.get("model").toString());
                            String tasklist = modelResult.get("list").toString();

                            final List<UpLocationModel> resultList = JsonUtils.parseList(tasklist,
                                    new TypeToken<List<UpLocationModel>>() {
                                    });
                            System.out.println("taskPOJOList: " + (resultList == null ? 0 : resultList.size()));
                            if (resultList != null && resultList.size() != 0) {
                                // The list is cached only when it is non-empty. An empty answer
                                // closes the popup and shows a toast, and the next open asks the
                                // server again.
                                upLocations = resultList;
                                UpLocationAdapter adapter = new UpLocationAdapter(getActivity(), upLocations);
                                upLocationList.setAdapter(adapter);
                            } else {
                                dismissPopup();
                                showToast(getString(R.string.nouplocation));
                            }
                        }
                    }
                });
                pTask.execute(ApiConstants.UP_LOCATION_URL, null);
            }
        }
    }


    private void openCarSelect() {
        Intent intent = new Intent(getActivity(), MySelectCarSelfActivity.class);
        // The current selection and the full car-type list are passed along so the selection
        // screen can restore them. Results come back under request code 0.
        intent.putExtra("carSelect", 0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
        bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
        bundle.putString("userid", userId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }


    private void openDriverSelect() {
        String zhuanche = "";
        // carids is filled only when exactly one car type is selected and its iszhuanche is "1".
        // For example, one selected type with iszhuanche "1" and id "5" sends "5", and two
        // selected types send "".
        if (selectedCarTypes != null && selectedCarTypes.size() == 1) {
            String iszhuanche = selectedCarTypes.get(0).getIszhuanche();
            if (!TextUtils.isEmpty(iszhuanche)) {
                if ("1".equals(iszhuanche)) {
                    zhuanche = selectedCarTypes.get(0).getId();
                }
            }
        }
        Intent intent = new Intent(getActivity(), MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        // selectedDriverIds is null until the first driver result, and a null value is passed on
        // as it is.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
        bundle.putString("userid", userId);
        bundle.putString("carids", zhuanche);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && data != null) {
            // The returned list replaces the selection, and driverInfoStr is rebuilt from it for
            // saveFormData.
            selectedDrivers.clear();
            selectedDrivers = data.getParcelableArrayListExtra("listDrivers");
            selectedDriverIds = data.getStringArrayListExtra("selectIds");
            driverInfoStr = driverInfo(selectedDrivers);
            DriverAdapter driverAdapter = new DriverAdapter(getActivity(), selectedDrivers);
            driverGrid.setAdapter(driverAdapter);
        } else if (requestCode == 0 && data != null) {
            // The selection screen returns both the chosen types and the full list, so a later
            // openCarSelect starts from this state.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                selectedCarTypes = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                carInfoStr = carTypeInfo(selectedCarTypes);

                CarTypeAdapter carAdapter = new CarTypeAdapter(getActivity(), selectedCarTypes, true);
                carTypeGrid.setAdapter(carAdapter);


            }
        } else if (requestCode == 9) {
            if (data != null) {
                String result = data.getStringExtra("location");


                if (locationTarget0 == 1) {
                    downLocationEdit.setText(result);
                } else if (locationTarget0 == 0) {
                    upLocationEdit.setText(result);
                }
            }
        } else if (requestCode == 12) {
            if (resultCode == getActivity().RESULT_OK) {
                if (data != null) {
                    if (data.getData() != null) {
                        photoUri = data.getData();
                    }
                }
                File uriFile = FileUtils2.uriToFile(photoUri, getActivity());

                new PicUploadTask().execute(uriFile.getAbsolutePath(), ApiConstants.UPLOAD_URL);
            }
        } else if (requestCode == 11) {
            if (resultCode == getActivity().RESULT_OK) {
                if (FileUtils2.isSdCardAvailable()) {
                    photoFile = new File(Environment.getExternalStorageDirectory(), "head_photo.jpg");

                    new PicUploadTask().execute(photoFile.getAbsolutePath(), ApiConstants.UPLOAD_URL);
                } else {
                    showToast(getString(R.string.nosdcard));
                }
            }
        }
    }


    /**
     * Joins the driver ids with "|". Ids 3 and 7 give "3|7", and an empty or null list gives "".
     */
    private String joinDriverIds(List<DriverModel> drivers) {
        String ids = "";
        if (drivers != null && drivers.size() != 0) {
            for (int i = 0; i < drivers.size(); i++) {
                if (i == drivers.size() - 1) {
                    ids = ids + drivers.get(i).getId();
                } else {
                    ids = ids + drivers.get(i).getId() + "|";
                }
            }
        }
        return ids;
    }


    /**
     * Same joining for car types. An empty result makes submit stop at the car check.
     */
    private String joinCarTypeIds(List<CarTypeModel> carTypeModels) {
        String ids = "";
        if (carTypeModels != null && carTypeModels.size() != 0) {
            for (int i = 0; i < carTypeModels.size(); i++) {
                if (i == carTypeModels.size() - 1) {
                    ids = ids + carTypeModels.get(i).getId();
                } else {
                    ids = ids + carTypeModels.get(i).getId() + "|";
                }
            }
        }
        return ids;
    }


    /**
     * True as soon as any selected type has iszhuanche "1". submit then also requires at least one
     * driver.
     */
    private boolean hasZhuanche(List<CarTypeModel> carTypeModels) {
        boolean has = false;
        if (carTypeModels != null && carTypeModels.size() != 0) {
            for (CarTypeModel item : carTypeModels) {
                String iszhuanche = item.getIszhuanche();
                if ("1".equals(iszhuanche)) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }


    // real: join the values as they are; otherwise append "<index>.jpg" to each name
    private String joinPaths(List<String> paths, boolean real) {
        // Examples: real paths ["u1","u2"] give "u1|u2". Names ["A","A"] with real false give
        // "A1.jpg|A2.jpg|", because the last name also gets a bar. An empty list gives "".
        String urls = "";
        for (int i = 0; i < paths.size(); i++) {
            if (i != paths.size() - 1) {
                if (real) {
                    urls += paths.get(i) + "|";
                } else {
                    urls += paths.get(i) + (i + 1) + ".jpg" + "|";
                }
            } else {
                if (real) {
                    urls += paths.get(i);
                } else {
                    urls += paths.get(i) + (i + 1) + ".jpg" + "|";
                }
            }
        }
        return urls;
    }

    /**
     * Every field is read again from the views, and phone, useTime and upPlace are also stored in
     * members, which saveFormData uses after a successful submit.
     */
    private void submit() {
        taskLevel = taskLevelView.getText().toString().trim();
        String scope = useCarSpanView.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();
        useTime = useTimeView.getText().toString().trim();
        String personNum = personNumEdit.getText().toString().trim();
        String duration = durationEdit.getText().toString().trim();
        upPlace = upLocationEdit.getText().toString().trim();
        String downPlace = downLocationEdit.getText().toString().trim();
        String reason = reasonEdit.getText().toString().trim();
        String beizhu = remarkEdit.getText().toString().trim();
        String driverIds = joinDriverIds(selectedDrivers);
        String carIds = joinCarTypeIds(selectedCarTypes);

        String urls = joinPaths(picUrls, true);
        String names = joinPaths(picNames, false);
        boolean zhuanche = hasZhuanche(selectedCarTypes);


        // The checks run in this order, and the first empty value shows its toast and stops the
        // submit. The remark is required like the other text fields.
        if (TextUtils.isEmpty(deptId) || TextUtils.isEmpty(deptName)) {
            showToast(getString(R.string.deptapplynotnull));
        } else if (TextUtils.isEmpty(personName) || TextUtils.isEmpty(personId)) {
            showToast(getString(R.string.deptapplypersonnotnull));
        } else if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.useapplyphonenotnull));
        } else if (TextUtils.isEmpty(useTime)) {
            showToast(getString(R.string.usecartimenotnull));
        } else if (TextUtils.isEmpty(personNum)) {
            showToast(getString(R.string.renshunotnull));
        } else if (TextUtils.isEmpty(duration)) {
            showToast(getString(R.string.shichangnotnull));
        } else if (TextUtils.isEmpty(upPlace)) {
            showToast(getString(R.string.uolocationnull));
        } else if (TextUtils.isEmpty(downPlace)) {
            showToast(getString(R.string.downlocationnull));
        } else if (TextUtils.isEmpty(reason)) {
            showToast(getString(R.string.reasonnull));
        } else if (TextUtils.isEmpty(beizhu)) {
            showToast(getString(R.string.beizhunull));
        } else if (TextUtils.isEmpty(carIds)) {
            showToast(getString(R.string.carnull));
        } else if (zhuanche && TextUtils.isEmpty(driverIds)) {
            showToast(getString(R.string.selectzhuanchedriver));
        } else {

            try {
                Log.d("apptag", "date1: " + useTime);
                // The time is parsed with the picker's own format. When isValidDate rejects the
                // date, nothing happens at this point. A parse failure is caught and only printed.
                Date date1 = datePicker.dateFormat.parse(useTime);
                if (datePicker.isValidDate(date1)) {
                    showConfirmDialog(names, urls, taskLevel, useCarTypeCode, scope, deptId, deptName, personId, personName, phone, useTime, personNum, duration, dateUnit, upPlace, downPlace, reason, beizhu, carIds, driverIds);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Shows the values for the user to confirm, and posts them only when the dialog's submit
     * button is pressed. The current tab index read from the "currentposition" preferences is sent
     * as the index parameter.
     */
    private void showConfirmDialog(final String mfilename_str, final String mfileurl_str, final String level, final String vehicleRange,
                                   final String scope, final String deptId, final String deptName, final String personId,
                                   final String personName, final String phone, final String useTime, final String personNum, final String duration,
                                   final String dateUnit, final String upPlace, final String downPlace, final String reason, final String beizhu,
                                   final String selectCar, final String selectDriver) {
        SharedPreferences prefs = getActivity().getSharedPreferences("currentposition", Context.MODE_PRIVATE);
        final String mCurrentTab = prefs.getString("mCurrentTab", "");
        Log.e("devtag", "mCurrentTab: " + mCurrentTab);
        View view = View.inflate(getActivity(), R.layout.car_easy_driver_applycar_dialog_show, null);
        final Dialog dialog = DialogUtils.showDialog(getActivity(), view, getString(R.string.orderdetails), 1f, 0.5f);

        TextView detailtasklevel = (TextView) view.findViewById(R.id.leveltask_dialog);
        TextView detailscope = (TextView) view.findViewById(R.id.usercarspan_dialog);
        detailtasklevel.setVisibility(View.GONE);
        TextView detaildeptName = (TextView) view.findViewById(R.id.userdepte_dialog);
        TextView detailpersonName = (TextView) view.findViewById(R.id.userperson_dialog);
        TextView detailphone = (TextView) view.findViewById(R.id.userpersonphone_dialog);
        TextView detailuseTime = (TextView) view.findViewById(R.id.usercartime_dialog);
        TextView detailpersonNum = (TextView) view.findViewById(R.id.userpersonnum_dialog);
        TextView detailduration = (TextView) view.findViewById(R.id.usercarlong_dialog);
        TextView detailupPlace = (TextView) view.findViewById(R.id.useruplocation_dialog);
        TextView detaildownPlace = (TextView) view.findViewById(R.id.userdowmlocation_dialog);
        TextView detailreason = (TextView) view.findViewById(R.id.userreason_dialog);
        TextView detailbeizhu = (TextView) view.findViewById(R.id.userbeizhu_dialog);
        TextView detailselectCar = (TextView) view.findViewById(R.id.userselectcar_dialog);
        TextView detailselectDriver = (TextView) view.findViewById(R.id.userselectdriver_dialog);
        final Button submitBtn = (Button) view.findViewById(R.id.submit_dialog);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_button);

        detailtasklevel.setText(level);
        detailscope.setText(scope);
        detaildeptName.setText(deptName);
        detailpersonName.setText(personName);
        detailphone.setText(phone);
        detailuseTime.setText(useTime);
        detailpersonNum.setText(personNum);
        // The duration is shown with its unit appended, so "3" plus the chosen unit reads as one
        // string, matching the days parameter.
        detailduration.setText(duration + dateUnit);
        detailupPlace.setText(upPlace);
        detaildownPlace.setText(downPlace);
        detailreason.setText(reason);
        detailbeizhu.setText(beizhu);
        // The car numbers are comma-joined here for display only; the request uses the pipe-joined
        // ids in selectCar.
        String carNo = "";
        if (selectedCarTypes != null) {
            for (int i = 0; i < selectedCarTypes.size(); i++) {
                if (i == selectedCarTypes.size() - 1) {
                    carNo = carNo + selectedCarTypes.get(i).getCarno();
                } else {
                    carNo = carNo + selectedCarTypes.get(i).getCarno() + ",";
                }
            }
        }
        detailselectCar.setText(carNo);
        String driverName = "";
        if (selectedDrivers != null) {
            for (int i = 0; i < selectedDrivers.size(); i++) {
                if (i == selectedDrivers.size() - 1) {
                    driverName = driverName + selectedDrivers.get(i).getName();
                } else {
                    driverName = driverName + selectedDrivers.get(i).getName() + ",";
                }
            }
        }
        detailselectDriver.setText(driverName);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the request starts, so a second tap cannot send the
                // application twice from this dialog.
                dialog.dismiss();
                Map<String, String> params = new HashMap<String, String>();
                params.put("days", duration + dateUnit);
                params.put("renshu", personNum);
                params.put("startusetime", useTime);
                params.put("upplace", upPlace);
                params.put("downplace", downPlace);
                params.put("reason", reason);
                params.put("selectcar", selectCar);
                params.put("selectdriver", selectDriver);
                params.put("usepersonphone", phone);
                params.put("useperson", personName);
                params.put("level", level);
                params.put("scope", scope);
                params.put("user", personId);
                params.put("beizu", beizhu);
                params.put("index", mCurrentTab);
                params.put("vehicleRange", vehicleRange);
                params.put("mfilename_str", mfilename_str);//附件名称
                params.put("mfileurl_str", mfileurl_str);//附件地址
                params.put("ycrJson", CommonUtils.toJson(usePersons));
                params.put("viewType", "appCreateView");
                // 用车申请
                HttpRequestTask hTask = new HttpRequestTask(getActivity(), null);
                hTask.setMethod(0);
                hTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, Map<String, String> validations) {
                        // Only "success" and "fail" are handled. Any other result code, or a null
                        // result, leaves the screen without feedback.
                        if (result != null) {
                            String resultcode = (String) result.get("result");
                            String message = (String) result.get("message");
                            if ("success".equals(resultcode)) {
                                // The form is saved before the host activity is finished, while
                                // the views still hold what was submitted.
                                saveFormData();




                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                // Closes the main apply activity through its static instance when
                                // one exists.
                                if (ApplyCarMainActivity.instance != null) {
                                    ApplyCarMainActivity.instance.finish();
                                }
                            } else if ("fail".equals(resultcode)) {
                                DialogUtils.showToast(getActivity(), message);
                            }
                        }
                    }
                });

                hTask.execute(ApiConstants.SUBMIT_URL, params);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The reason list is rebuilt from the string array each time the popup opens. Each entry is
     * wrapped as an UpLocationModel address so the same adapter and item handler can show it.
     */
    private void showReasonPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            String[] reasonItems = getResources().getStringArray(R.array.apply_carreason_list);
            reasonLocations.clear();
            for (String item : reasonItems) {
                UpLocationModel locationModel = new UpLocationModel();
                locationModel.setAddress(item);
                reasonLocations.add(locationModel);
            }
            UpLocationAdapter adapter = new UpLocationAdapter(getActivity(), reasonLocations);
            upLocationList.setAdapter(adapter);
        }
    }


    @Override
    public void onClick(View v) {
        // Each branch sets locationTarget0 before opening the popup or the location screen,
        // because the item handler and the request-9 result read it to decide which field to fill.
        switch (v.getId()) {
            case R.id.submit:
                submit();
                break;
            case R.id.txt_usecartime:
                showDatePicker();
                break;
            case R.id.dingweilocationicon:
                locationTarget0 = 0;
                startLocationSelect();
                break;
            case R.id.btn_common:
                locationTarget0 = 0;
                showUpLocationPopup();
                break;
            case R.id.btn_common_down:
                locationTarget0 = 1;
                showUpLocationPopup();
                break;
            case R.id.selectcartype:
                openCarSelect();
                break;
            case R.id.selectdriver:
                openDriverSelect();
                break;
            case R.id.dingweilocationicon_down:
                locationTarget0 = 1;
                startLocationSelect();
                break;
            case R.id.btn_common_reason:
                locationTarget0 = 2;
                showReasonPopup();
                break;
            default:
                break;
        }
    }

    /**
     * 获取当前Fragment可见不可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Records visibility for DateSelectReceiver. When the fragment is hidden, any tip overlay
        // is removed from the window and the field is cleared, so onPause and onDestroy do not
        // remove it again.
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("devtag", "isVisibleToUser： " + isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
            return;
        } else {
            if (tipView != null) {
                windowManager.removeView(tipView);
                tipView = null;
            }
            visibleToUser = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the tip overlay when there is one, because it is attached to the window manager
        // and not to this fragment's views.
        if (tipView != null) {
            windowManager.removeView(tipView);
            tipView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the date receiver that onCreateView registered.
        unregisterDateReceiver();
        if (tipView != null) {
            windowManager.removeView(tipView);
            tipView = null;
        }
    }

    //拼接司机的id 名字  图片
    private String driverInfo(List<DriverModel> list) {
        // Builds id|name|img for each driver, joined with commas. For example, drivers (3, Li,
        // a.png) and (7, Wu, b.png) give "3|Li|a.png,7|Wu|b.png".
        String driverInfoStr = "";
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    driverInfoStr = driverInfoStr
                            + list.get(i).getId() + "|"
                            + list.get(i).getName() + "|"
                            + list.get(i).getImg();
                } else {
                    driverInfoStr = driverInfoStr
                            + list.get(i).getId() + "|"
                            + list.get(i).getName() + "|"
                            + list.get(i).getImg() + ",";
                }
            }
        }
        return driverInfoStr;
    }

    private String carTypeInfo(List<CarTypeModel> list) {
        // Builds six pipe-separated values per car type, in the order id, type name, car number,
        // image, iszhuanche and law, and separates car types with commas.
        String carTypeInfoStr = "";
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    carTypeInfoStr = carTypeInfoStr
                            + list.get(i).getId() + "|"
                            + list.get(i).getTypename() + "|"
                            + list.get(i).getCarno() + "|"
                            + list.get(i).getImg() + "|"
                            + list.get(i).getIszhuanche() + "|"
                            + list.get(i).getLaw();
                } else {
                    carTypeInfoStr = carTypeInfoStr
                            + list.get(i).getId() + "|"
                            + list.get(i).getTypename() + "|"
                            + list.get(i).getCarno() + "|"
                            + list.get(i).getImg() + "|"
                            + list.get(i).getIszhuanche() + "|"
                            + list.get(i).getLaw() + ",";
                }
            }
        }
        return carTypeInfoStr;
    }
    //保存表单
    private void saveFormData() {
        // Mixes fresh reads from the views with member values that submit or the selections set.
        // It stores everything under the "province_apply_car_infor" name with flag "true".
        String personNum = personNumEdit.getText().toString().trim();
        String duration = durationEdit.getText().toString().trim();
        String downPlace = downLocationEdit.getText().toString().trim();
        String reason = reasonEdit.getText().toString().trim();
        String beizhu = remarkEdit.getText().toString().trim();

        Map<String, String> params = new HashMap<String, String>();
        params.put("flag", "true");
        params.put("userid", userId);
        params.put("deptnameSelect", deptName);
        params.put("deptidSelect", deptId);
        params.put("personnameSelect", personName);
        params.put("personidSelect", personId);
        params.put("phoneinputSelect", phone);
        params.put("usecarDateSelect", useTime);
        params.put("days", duration);
        params.put("dateDanweiSelect", dateUnit);
        params.put("renshu", personNum);
        params.put("upplace", upPlace);
        params.put("downplace", downPlace);
        params.put("reason", reason);
        params.put("beizu", beizhu);
        params.put("driverstrsv", driverInfoStr);
        params.put("cartypestrsv", carInfoStr);

        DialogUtils.saveMap(getActivity(), params, "province_apply_car_infor");
    }

    /**
     * Counts the uploaded pictures in the grid. The delete handler uses it to decide whether the
     * add button must come back.
     */
    private int countFlagged(List<TroubleBean> items) {
        int count = 0;
        for (TroubleBean item : items) {
            if (item.isFlag()) {
                count += 1;
            }
        }
        return count;
    }


    private void showPhotoDialog() {
        String location = DialogUtils.getString(getActivity(), R.string.upload_pic2);
        String cance = DialogUtils.getString(getActivity(), R.string.cancel);
        // The first button takes a new photo and the second picks one from the gallery. Each
        // handler closes the dialog after starting its activity.
        DialogUtils.showAlert(getActivity(), location, null, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onAction(ConfirmDialog dialog) {
                takePhoto();
                dialog.dismiss();
            }
        }, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onAction(ConfirmDialog dialog) {
                pickPhoto();
                dialog.dismiss();
            }
        }, cance, "", 5);
    }


    private void pickPhoto() {
        // Request code 12, handled in onActivityResult by uploading the picked image.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 12);
    }


    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output path is only set when external storage is available. The result handler under
        // request code 11 checks the same condition before it uploads.
        if (FileUtils2.isSdCardAvailable()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head_photo.jpg")));
        }
        startActivityForResult(intent, 11);
    }


    /**
     * Takes the file path and the upload URL, uploads in the background, and handles the reply on
     * the main thread. The loading dialog opened in onPreExecute is closed in onUploaded.
     */
    private class PicUploadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return loadResult(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onUploaded(result);
        }

        protected String loadResult(String... params) {
            // FileUtils2.uploadFile returns the server's reply as a string; a null reply counts as
            // a failed upload.
            return FileUtils2.uploadFile(params[0], params[1]);
        }

        /**
         * The reply's result value is the picture URL. An empty value or "sessionfail" counts as a
         * failure, and a JSONException is only printed.
         */
        protected void onUploaded(String result) {
            DialogUtils.dismissLoading();
            if (result != null) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    uploadResult = resultObj.getString("result");
                    if (!TextUtils.isEmpty(uploadResult) && !"sessionfail".equals(uploadResult)) {
                        picNames.add(getString(R.string.attach_picture));
                        picUrls.add(uploadResult);
                        // The new picture goes just before the add button. For example, [add]
                        // becomes [pic, add], and [p, p, p, add] becomes [p, p, p, pic, add],
                        // after which remove(4) drops the add button, leaving four pictures and no
                        // way to add more.
                        if (picItems.size() < 4) {
                            picItems.add(picItems.size() - 1, new TroubleBean(true, uploadResult));
                        } else if (picItems.size() == 4) {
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
                }
            } else {
                showToast(getString(R.string.shangchuanfail));
            }
        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showLoading(getActivity(), getString(R.string.loadingnow));
        }
    }


    /**
     * A grid adapter over the shared picItems. When readOnly is false, each cell either opens the
     * photo dialog (the add button) or shows an uploaded picture with a delete control. The
     * read-only path only shows each item's bitmap.
     */
    public class PicGridAdapter extends BaseAdapter {


        private Context context;
        private List<TroubleBean> items;
        private boolean readOnly = false;

        public PicGridAdapter(List<TroubleBean> items, Context context, boolean readOnly) {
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
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TroubleBean model = items.get(position);
            // A new cell is inflated for each call and convertView is not reused, which keeps the
            // click handlers tied to the current position.
            View view = getActivity().getLayoutInflater().inflate(R.layout.car_easy_usecar_check_adapter_item, null);
            ImageView image = (ImageView) view.findViewById(R.id.pic_item);
            ImageView delete = (ImageView) view.findViewById(R.id.delete);

            final boolean flag = model.isFlag();
            Log.d("apptag", "flag: " + flag);
            if (!readOnly) {
                if (flag) {
                    // The URL is looked up by grid position, which works because uploaded pictures
                    // sit before the add button at the same indices as picUrls. Every "https" in
                    // the URL is replaced by "http".
                    String url = picUrls.get(position);
                    url = url.replace("https", "http");
                    Glide.with(getActivity())
                            .load(url)
                            .placeholder(R.mipmap.car_easy_add_loading_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .priority(Priority.IMMEDIATE)
                            .into(image);
                    delete.setVisibility(View.VISIBLE);
                } else {
                    image.setImageResource(R.mipmap.car_easy_add_parcar_icon);
                    delete.setVisibility(View.GONE);
                }
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (flag) {
                            // With four items, the grid either has four pictures or three pictures
                            // plus the add button. Example: [p, p, p, p] minus one leaves three
                            // flagged items, so the add button is appended again; [p, p, p, add]
                            // minus one leaves two, so it is not.
                            if (picItems.size() == 4) {
                                picItems.remove(position);
                                picUrls.remove(position);
                                picNames.remove(position);
                                if (countFlagged(picItems) == 3) {
                                    picItems.add(picItems.size(), new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
                                }
                            } else if (picItems.size() < 4) {
                                // With fewer than four items, the add button is already present,
                                // so only the picture and its URL and name are removed.
                                picItems.remove(position);
                                picUrls.remove(position);
                                picNames.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });


                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The add button opens the photo dialog. A picture opens GalleryActivity
                        // with all the URLs, its position and its on-screen bounds, and
                        // overridePendingTransition(0, 0) turns off the default transition.
                        if (!flag) {
                            showPhotoDialog();
                        } else {
                            int[] location = new int[2];
                            // On these versions the top of the visible display frame, the status
                            // bar height, is added to the y position before it is passed on.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Rect frame = new Rect();
                                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                                int statusBarHeight = frame.top;
                                v.getLocationOnScreen(location);
                                location[1] += statusBarHeight;
                            } else {
                                v.getLocationOnScreen(location);
                            }
                            v.invalidate();
                            int width = v.getWidth();
                            int height = v.getHeight();
                            Intent intent = new Intent(context, GalleryActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putStringArray("PHOTO_SOURCE_ID", toStringArray(picUrls));
                            intent.putExtras(mBundle);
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
                // The read-only cell shows the item's bitmap and hides the delete control.
                Bitmap bitmap = items.get(position).getBitmap();
                image.setImageBitmap(bitmap);
                delete.setVisibility(View.GONE);
            }
            return view;
        }
    }

    private View popupView;

    /**
     * Returns null for a null or empty list, not an empty array.
     */
    private String[] toStringArray(List<String> list) {
        String[] array = null;
        if (list != null && list.size() != 0) {
            array = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                array[i] = list.get(i);
            }
        }
        return array;
    }

    private class DateSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The received date is always stored in useTime, but the view is only updated while
            // the fragment is visible. submit reads the view, so a date received while the
            // fragment is hidden is not submitted.
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                useTime = intent.getStringExtra("date");
                Log.e("devtag", "flag: " + visibleToUser);
                if (visibleToUser) {
                    useTimeView.setText(useTime);
                }
            }
        }
    }

    /**
     * The reason button that is currently chosen and disabled. It is null until the first tap.
     */
    private TextView selectedReasonView;

    private class ReasonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView textView = (TextView) v;
            // The previously chosen button is re-enabled, and the tapped one is disabled and its
            // text copied into the reason field. Only one reason button is disabled at a time.
            if (selectedReasonView == null) {
                selectedReasonView = textView;
            } else {
                selectedReasonView.setEnabled(true);
            }
            selectedReasonView = textView;
            selectedReasonView.setEnabled(false);
            String reason = textView.getText().toString();
            reasonEdit.setText(reason);
        }
    }
}
