/*
 * Builds and submits a vehicle request form. On start it fills defaults from stored user info and
 * the launch extras, then loads departments, persons and common places from the server. The user
 * adds cars, drivers, places, a time, a reason and up to four photos, and the request is posted
 * after a confirm dialog. When the launch carries an "sn" extra, the existing request is fetched,
 * its fields are parsed back into the form, and submission sends it as an edit. Child screens
 * answer through onActivityResult by request code, the date choice arrives by broadcast and photo
 * uploads run on an AsyncTask, and each of these writes into the fields that checkSubmit later
 * reads.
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
 * 申请用车界面
 */
public class ApplyCarToWuhuBaoliuActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in initView and passed as the host of the department and person
     * requests, so it must be set before loadDepts runs.
     */
    private Context context;
    private ProgressBar deptProgress;
    private ProgressBar personProgress;

    /**
     * Reason labels from a resource array; initUserCarReasonView adds one button per label.
     */
    private String[] reasonArray;

    /**
     * The reason button pressed last. It stays disabled until another reason is pressed, which
     * keeps a single reason marked.
     */
    private TextView selectedReasonView;

    private LinearLayout reasonLayout;

    private EditText phoneEdit;
    /**
     * Starts as the phone stored under "user_info_car". It is replaced by a picked person's phone
     * or a loaded order's phone, and checkSubmit re-reads it from phoneEdit before submitting.
     */
    private String phone;
    /**
     * Name of the chosen person; a department change resets it to "", and checkSubmit refuses an
     * empty value. usePersonId is reset to "-1" at the same time.
     */
    private String usePerson;
    private String usePersonId;
    private TextView usePersonView;
    /**
     * Stored user id, passed to the car and driver picker screens.
     */
    private String userId;

    private TextView useCarTimeView;

    private TextView timeUnitView;

    /**
     * Unit labels from a resource array; fillDays reads indexes 0, 1 and 2, so the array needs at
     * least three entries.
     */
    private String[] timeUnits;

    /**
     * Unit sent after the duration. It starts as timeUnits[0] and is then set to a lowercased
     * dropdown pick or to the unit parsed from a loaded order.
     */
    private String timeUnit;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private DateSelectReceiver dateSelectReceiver;

    private boolean flag = false;

    private TextView deptView;
    private String deptName;
    /**
     * Chosen department id. For a new request loadDepts sets it to "-1" with an empty deptName,
     * and checkSubmit rejects that pair until a department is picked.
     */
    private String deptId;
    /**
     * Start time text, set by the date broadcast or a loaded order; checkSubmit re-reads it from
     * useCarTimeView.
     */
    private String selectedTime;

    private NoScrollGridView carTypeGridView;
    private NoScrollGridView driverGridView;
    /**
     * Full car list handed to the car picker and taken back from its answer, so it survives
     * between openings of that screen.
     */
    private List<CarTypeModel> carTypeModels;
    /**
     * Cars chosen in the picker or parsed from an order. Their ids form "selectcar", their numbers
     * fill the confirm dialog, and a single entry can pass its id to the driver picker.
     */
    private List<CarTypeModel> selectedCarModels;
    /**
     * Driver ids handed to the driver picker so it can show earlier choices. The value is null
     * until an order loads or the picker answers.
     */
    private List<String> selectedDriverIds;

    private LinearLayout upLocationIcon;
    private LinearLayout downLocationIcon;
    /**
     * Last place text returned by the place screen; it is written to whichever field
     * isDownLocation selects, pick-up or drop-off.
     */
    private String upLocation;
    private ProgressBar locationProgress;
    private RelativeLayout selectCarTypeLayout;
    private RelativeLayout selectDriverLayout;
    private View commonLocationView;
    private PopupWindow commonLocationPopup;
    private RelativeLayout popLayout;
    private LinearLayout loadingLayout;
    private ListView upLocationListView;
    /**
     * Common places, cached after the first non-empty load so that reopening the popup skips the
     * request.
     */
    private List<UpLocationModel> upLocations = new ArrayList<>();
    private EditText upLocationEdit;
    private Button commonUpButton;
    private EditText personNumEdit;
    private EditText useCarLongEdit;
    private AutoCompleteTextView downLocationEdit;
    private EditText remarkEdit;
    private Button submitButton;
    private Button commonDownButton;
    /**
     * Values from the department response, fed to setTimeLimit to bound the date picker.
     */
    private String dayRestrict = "0";
    private String timeLimit = "0";
    /**
     * One popup kept for the whole screen; each person load gives it a new adapter and a new
     * select listener.
     */
    DropDownPopup personSelectPopup;

    /**
     * Stored organisation id, sent with the department request; it becomes "" when the preference
     * is missing.
     */
    private String organId;

    private String[] useCarSpans;
    /**
     * Code sent as "vehicleRange": the picked option's index plus two, so index 0 gives "2" and
     * index 1 gives "3".
     */
    private String vehicleRange;
    private TextView useCarSpanView;
    private PicGridAdapter picAdapter;
    /**
     * URLs of uploaded or loaded photos, in the same order as the photo entries at the front of
     * picBeans. The adapter reads this list by row position.
     */
    private List<String> picUrls = new ArrayList<>();
    /**
     * One label per URL, kept the same length as picUrls; every add and every remove touches both
     * lists together.
     */
    private List<String> picNames = new ArrayList<>();
    private GridView picGridView;
    private File photoFile;
    /**
     * Last album result. If a later album result carries no URI, this older value is used again.
     */
    private Uri photoUri;
    /**
     * The "result" field of the last upload reply, which on success is the new photo URL.
     */
    private String uploadResult;
    /**
     * Items for the photo grid: photos first, then at most one placeholder with flag false that
     * opens the source dialog. The placeholder is dropped when a fourth photo is added and put
     * back when one of four photos is deleted, so the list never holds more than four items.
     */
    private List<TroubleBean> picBeans = new ArrayList<>();

    private TextView usePersonNameView;
    /**
     * People chosen through UserPersonPicker; submitOrder sends them as JSON under "ycrJson".
     */
    private List<UseCarPersonBean> useCarPersons = new ArrayList<>();

    /**
     * Created in initView; setTimeLimit writes its timeLimit once the department response arrives.
     */
    private DatePickerPopup datePicker;

    private String titleName;
    /**
     * Request number from the launch extras, then from the loaded order. It is "" for a new
     * request after initOrder, and it decides between create and edit on submit.
     */
    private String sn;

    /**
     * Chosen drivers shown in the driver grid. Their ids form "selectdriver" and their names fill
     * the confirm dialog.
     */
    private List<DriverModel> drivers = new ArrayList<>();

    // true 表示当前选择的是下车地点
    private boolean isDownLocation = false;

    /**
     * Setup order matters here. initData reads resources, preferences and extras before initView
     * puts the stored phone into phoneEdit and before initActionBar reads titleName. The option
     * popups, reason buttons and photo adapter are built only after initView has found their
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_apply_to_wuhu_baoliucar);
        initData();
        initView();
        initListeners();
        initActionBar();
        registerDateReceiver();
        initUseCarSpan();

        // The department response also sets the date picker limit and, for a new request, resets
        // the department to "-1".
        loadDepts();//获取部门的数据
        initUserCarReasonView();
        initCommonLocationPopup();
        initTimeUnit();
        initOrder();
        initPicAdapter();

        initUsePersonPicker();
    }

    /**
     * The picker comes from getInstance. It gets this activity, the current person list and a
     * callback that swaps in the new list and shows the returned names text.
     */
    private void initUsePersonPicker() {
        UserPersonPicker.getInstance().setActivity(this).setPersons(useCarPersons).setCallback(new UserPersonPicker.UsePersonCallback() {
            @Override
            public void onSelected(List<UseCarPersonBean> userperson, String usepersonName) {
                ApplyCarToWuhuBaoliuActivity.this.useCarPersons = userperson;
                ApplyCarToWuhuBaoliuActivity.this.usePersonNameView.setText(usepersonName);
            }
        });
    }

    private void initPicAdapter() {
        // The adapter keeps the same picBeans list object, so the upload, delete and order-loading
        // code change picBeans directly and then only need notifyDataSetChanged.
        picAdapter = new PicGridAdapter(picBeans, this, false);
        picGridView.setAdapter(picAdapter);
    }

    /**
     * 图片适配器
     */
    public class PicGridAdapter extends BaseAdapter {
        /**
         * Cast to Activity for the window frame and the gallery start, so this must be an
         * Activity.
         */
        private Context context;// 上下文对象
        private List<TroubleBean> pictures;// 图片数据源
        /**
         * When true, every row shows its stored bitmap with no delete or click handling; this
         * screen builds the adapter with false.
         */
        private boolean readOnly = false;// 是否为显示模式

        public PicGridAdapter(List<TroubleBean> pictures, Context context, boolean readOnly) {
            super();
            this.pictures = pictures;
            this.context = context;
            this.readOnly = readOnly;
        }

        @Override
        public int getCount() {
            return pictures != null ? pictures.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return pictures != null ? pictures.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final TroubleBean bean = pictures.get(position);

            // A new row is inflated on every call rather than reusing convertView, so the
            // listeners set below always belong to this position.
            convertView = getLayoutInflater().inflate(R.layout.car_easy_usecar_check_adapter_item, null);
            final ImageView picItem = (ImageView) convertView.findViewById(R.id.pic_item);//用于显示的图片
            final ImageView delete = (ImageView) convertView.findViewById(R.id.delete);//删除这张图片的按钮

            // True marks a photo and false marks the add placeholder; both click handlers capture
            // the value as it is when the row is built.
            final boolean flag = bean.isFlag();
            Log.d("PicAdapter", "flag: " + flag);

            if (!readOnly) {
                if (flag) {//显示为用户选择好的图片
                    // Photo entries come before the placeholder, so the row position also indexes
                    // picUrls. Every "https" in the URL is replaced with "http" before loading.
                    Glide
                            .with(ApplyCarToWuhuBaoliuActivity.this)
                            .load(picUrls.get(position)
                                    .replace("https",
                                            "http"))
                            .placeholder(R.mipmap.car_easy_add_loading_icon)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .priority(Priority.IMMEDIATE).into(picItem);
                    delete.setVisibility(View.VISIBLE);//是照片则显示删除按钮
                } else {
                    // 显示为添加图片,可以点击进去,弹出对话框
                    picItem.setImageResource(R.mipmap.car_easy_add_parcar_icon);
                    delete.setVisibility(View.GONE);//不是照片则不显示删除按钮
                }

                //删除图片的点击事件
                delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (flag) {
                            // Four items means either four photos or three photos plus the
                            // placeholder. Removing one of four photos leaves a count of three, so
                            // the placeholder is appended again. Removing one of three photos
                            // leaves two photos and the placeholder, so nothing is added.
                            if (picBeans.size() == 4) {
                                picBeans.remove(position);
                                picUrls.remove(position);
                                picNames.remove(position);
                                int size = countPictures(picBeans);
                                if (size == 3) {
                                    picBeans.add(picBeans.size(), new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
                                }
                            } else if (picBeans.size() < 4) {
                                // Below four items the placeholder is still last, so only the
                                // photo and its URL and label go.
                                picBeans.remove(position);
                                picUrls.remove(position);
                                picNames.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
                //上传图片的点击事件
                picItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the placeholder asks for a photo source; the result comes back
                        // on request code 11 or 12.
                        if (!flag) {//显示为添加图片按钮
                            showPicSourceDialog();
                        } else {//显示为已经添加的图片
                            int[] screenLocation = new int[2];//获得控件在手机屏幕的像素位置

                            //4.4及以上版本加上可见区域的顶部偏移
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Rect frame = new Rect();
                                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                                int statusBarHeight = frame.top;
                                v.getLocationOnScreen(screenLocation);
                                screenLocation[1] += statusBarHeight;
                            } else {
                                v.getLocationOnScreen(screenLocation);
                            }

                            v.invalidate();
                            int w = v.getWidth();//控件宽度
                            int h = v.getHeight();//控件高度

                            //跳转到查看大图的界面
                            Intent intent = new Intent();
                            intent.setClass(context, GalleryActivity.class);
                            Bundle bundle = new Bundle();
                            // The gallery receives all photo URLs together with the tapped
                            // position and the row's screen box, and opens with no transition
                            // animation.
                            bundle.putStringArray("PHOTO_SOURCE_ID", toArray(picUrls));
                            intent.putExtras(bundle);

                            intent.putExtra("PHOTO_SELECT_POSITION", position);
                            intent.putExtra("PHOTO_SELECT_X_TAG", screenLocation[0]);
                            intent.putExtra("PHOTO_SELECT_Y_TAG", screenLocation[1]);
                            intent.putExtra("PHOTO_SELECT_W_TAG", w);
                            intent.putExtra("PHOTO_SELECT_H_TAG", h);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, 0);//不要转场动画
                        }
                    }
                });

            } else {
                // Read-only rows only show the stored bitmap; no listeners are attached.
                picItem.setImageBitmap(pictures.get(position).getBitmap());
                delete.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    private void initView() {
        Log.e("ApplyCar", "initView");
        // Set here, before loadDepts runs in onCreate, because that request passes context.
        context = this;
        deptProgress = (ProgressBar) this.findViewById(R.id.progreeedept);
        personProgress = (ProgressBar) this.findViewById(R.id.progreeeperson);

        locationProgress = (ProgressBar) this.findViewById(R.id.progreeelocation);
        reasonEdit = (EditText) this.findViewById(R.id.ed_reason);
        reasonLayout = (LinearLayout) this.findViewById(R.id.ll_user_car_reason);
        //根据获取的用户电话设置电话的初始值
        phoneEdit = (EditText) this.findViewById(R.id.txt_phone);
        useCarTimeView = (TextView) this.findViewById(R.id.txt_usecartime);
        deptView = (TextView) this.findViewById(R.id.usepersondept);
        upLocationEdit = (EditText) this.findViewById(R.id.up_location);
        commonUpButton = (Button) this.findViewById(R.id.btn_common);
        datePicker = new DatePickerPopup(this);//创建时间选择器对象
        timeUnitView = (TextView) this.findViewById(R.id.danwei_time_value);

        upLocationIcon = (LinearLayout) this.findViewById(R.id.dingweilocationicon);
        downLocationIcon = (LinearLayout) this.findViewById(R.id.dingweilocationicon2);

        //多选车型
        selectCarTypeLayout = (RelativeLayout) this.findViewById(R.id.selectcartype);
        selectDriverLayout = (RelativeLayout) this.findViewById(R.id.selectdriver);

        carTypeGridView = (NoScrollGridView) this.findViewById(R.id.carTypegridView);
        driverGridView = (NoScrollGridView) this.findViewById(R.id.drivergridView);

        personNumEdit = (EditText) this.findViewById(R.id.txt_personnum);
        useCarLongEdit = (EditText) this.findViewById(R.id.txt_usecarlong);
        CommonUtils.limitInput(useCarLongEdit, 10);
        downLocationEdit = (AutoCompleteTextView) this.findViewById(R.id.down_location);
        remarkEdit = (EditText) this.findViewById(R.id.ed_beizhu);
        usePersonView = (TextView) this.findViewById(R.id.useperson);
        submitButton = (Button) this.findViewById(R.id.submit);
        // phone was read from preferences in initData, which runs before initView.
        phoneEdit.setText(phone);
        commonDownButton = (Button) this.findViewById(R.id.btn_common_down);
        // Kept for the whole screen; loadUsePersons attaches its adapter and select listener after
        // each load.
        personSelectPopup = new DropDownPopup(this);//创建用车人选择器对象

        useCarSpanView = (TextView) this.findViewById(R.id.usecarspan);
        //选择上传的图片适配器
        picGridView = (GridView) this.findViewById(R.id.picgridview);

        //获取用车人信息
        usePersonNameView = (TextView) this.findViewById(R.id.usepersonName);
    }

    private EditText reasonEdit;

    /**
     * 用车范围的选择
     */
    private void initUseCarSpan() {
        // Options come from the usecar_list array, and the first entry is shown as the default.
        final List<String> usecarlist = new ArrayList<>();
        for (int i = 0; i < useCarSpans.length; i++) {
            usecarlist.add(useCarSpans[i]);
        }
        OptionListAdapter openSettingOption = new OptionListAdapter(this, usecarlist);
        openSettingOption.setItems(usecarlist, 0);
        useCarSpanView.setText(useCarSpans[0]);
        // Matches option 0 under the index-plus-two rule in onSelect.
        vehicleRange = "2";
        final DropDownPopup usecarSelect = new DropDownPopup(this);
        usecarSelect.setAdapter(openSettingOption);
        usecarSelect.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position < 0 || position > usecarlist.size()) return;
                Object selectName = usecarlist.get(position);
                useCarSpanView.setText(selectName.toString());
                // For example, picking position 2 sets vehicleRange to "4".
                vehicleRange = (position + 2) + "";
            }
        });
        useCarSpanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is sized to the view's current width before each showing.
                usecarSelect.setWidth(useCarSpanView.getWidth());
                usecarSelect.showAsDropDown(useCarSpanView);
            }
        });
    }


    /**
     * Every one of these is routed to onClick, which switches on the view id.
     */
    private void initListeners() {
        useCarTimeView.setOnClickListener(this);
        commonUpButton.setOnClickListener(this);
        upLocationIcon.setOnClickListener(this);
        selectCarTypeLayout.setOnClickListener(this);
        selectDriverLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        commonDownButton.setOnClickListener(this);
        downLocationIcon.setOnClickListener(this);
    }

    /**
     * 创建ActionBar
     */
    private void initActionBar() {
        ActionBar mActionBar = this.getActionBar();
        mActionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv = (TextView) mActionBar.getCustomView().findViewById(R.id.actionbar_title);

        // The title comes from the "titlename" extra, falling back to the default applycar string.
        if (TextUtils.isEmpty(titleName)) {

            tv.setText(getResources().getString(R.string.applycar));

        } else {
            tv.setText(titleName);

        }
        tv.setEllipsize(TextUtils.TruncateAt.END);

        Button be = (Button) mActionBar.getCustomView().findViewById(R.id.btn_title_back);
        tv.setFocusable(true);

        be.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The back button closes the screen without saving the form.
                ApplyCarToWuhuBaoliuActivity.this.finish();
            }
        });

        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * 设置时间选择器的用车时间限制
     *
     * @param limitday
     * @param limittime
     */
    private void setTimeLimit(String limitday, String limittime) {
        // When limitday is "2", the picker gets DAY_RESTRICT_TIME_LIMIT whatever limittime says.
        // Otherwise a non-empty limittime is parsed as an int, so a non-numeric value throws
        // NumberFormatException out of the department callback. An empty limittime leaves the
        // picker's limit as it was.
        if (!TextUtils.isEmpty(limitday) && "2".equals(limitday)) {
            datePicker.timeLimit = ApiConstants.DAY_RESTRICT_TIME_LIMIT;
        } else {
            if (!TextUtils.isEmpty(limittime)) {
                datePicker.timeLimit = Integer.parseInt(limittime);
            }
        }
    }

    private void initData() {
        useCarSpans = getResources().getStringArray(R.array.usecar_list);

        reasonArray = getResources().getStringArray(R.array.user_car_reasons_provence);

        // Reads "phone", "id" and "organid" from the "user_info_car" preferences; each missing key
        // becomes "".
        SharedPreferences preferences = DialogUtils.getPreferences(this, "user_info_car");
        phone = preferences.getString("phone", "");

        userId = preferences.getString("id", "");
        organId = preferences.getString("organid", "");


        timeUnits = getResources().getStringArray(R.array.datedanwei);

        carTypeModels = new ArrayList<>();
        selectedCarModels = new ArrayList<>();

        // Must run before initActionBar and initOrder, which read titleName and sn.
        initIntent();

        // Seeds the grid with the add placeholder, so the first row offers to add a photo.
        picBeans.add(new TroubleBean(false, BitmapFactory.decodeResource(getResources(), R.mipmap.car_easy_add_parcar_icon)));
    }


    private void initIntent() {
        Intent intent = getIntent();
        // Without an intent or extras, titleName and sn stay null; initOrder then turns sn into
        // "".
        if (intent != null) {
            Bundle mBundle = intent.getExtras();
            if (mBundle != null) {
                titleName = mBundle.getString("titlename");
                sn = mBundle.getString("sn");
            }
        }
    }

    /**
     * 用车原因按钮
     */
    private void initUserCarReasonView() {
        Log.e("ApplyCar", "initUserCarReasonView");
        // Each label gets its own inflated button, tagged with its index as a string, and a new
        // ReasonClickListener.
        for (int i = 0; i < reasonArray.length; i++) {
            View view = View.inflate(this, R.layout.car_easy_applycar_reason_button, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(reasonArray[i]);
            tv.setTag("" + i);
            tv.setOnClickListener(new ReasonClickListener());
            reasonLayout.addView(view);
        }
    }

    /**
     * 用车时长单位的选择
     */
    private void initTimeUnit() {
        final List<String> units = new ArrayList<>();
        for (int i = 0; i < timeUnits.length; i++) {
            units.add(timeUnits[i]);
        }
        OptionListAdapter unitOption = new OptionListAdapter(this, units);
        unitOption.setItems(units, 0);
        timeUnitView.setText(timeUnits[0]);
        timeUnit = timeUnits[0];
        final DropDownPopup unitSelect = new DropDownPopup(this);
        unitSelect.setAdapter(unitOption);
        unitSelect.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position < 0 || position > units.size()) return;
                String selectName = units.get(position);
                timeUnitView.setText(selectName.toString());
                // Dropdown picks are stored lowercased using the default locale, while the initial
                // value and fillDays store the label as it is.
                timeUnit = selectName.toLowerCase();
            }
        });
        timeUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitSelect.setWidth(timeUnitView.getWidth());
                unitSelect.showAsDropDown(timeUnitView);
            }
        });
    }

    /**
     * 有订单号时加载订单进行编辑
     */
    private void initOrder() {
        // A non-empty sn loads that order for editing. Otherwise sn is set to "" so that it is
        // never null afterwards.
        if (!TextUtils.isEmpty(sn)) {
            loadOrderDetail(sn);
        } else {
            sn = "";
        }
    }

    /**
     * 根据订单号获取订单详情
     */
    private void loadOrderDetail(String orderSn) {
        // The request carries only "sn" and passes no progress view to the task.
        Map map = new HashMap<>();
        map.put("sn", orderSn);
        HttpRequestTask task = new HttpRequestTask(this, null);
        task.setShowType(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> parameters) {
                String result = (String) resultMap.get("result");
                if (!result.equals("success")) {
                    DialogUtils.showMessage(ApplyCarToWuhuBaoliuActivity.this, resultMap.get("message").toString());
                } else {
                    // The "model" text is turned into a map, and the text of its "apply" entry is
                    // parsed by Gson into an UpdateOrderBean.
                    String json = JsonUtils.toMap(resultMap.get("model").toString()).get("apply").toString();
                    UpdateOrderBean bean = new Gson().fromJson(json, UpdateOrderBean.class);
                    // A null bean leaves the form untouched.
                    if (bean != null) {
                        Log.e("ApplyCar", "downplace: " + bean.getDownplace());
                        fillOrder(bean);
                    }
                }
            }
        });
        task.execute(ApiConstants.URL_ORDER_DETAIL, map);
    }

    /**
     * 用订单数据填充界面
     */
    private void fillOrder(UpdateOrderBean bean) {
        // The server's number replaces the one from the extras, so the edit refers to it on
        // submit.
        sn = bean.getSn();
        if (!TextUtils.isEmpty(bean.getLevel())) {
        }
        if (!TextUtils.isEmpty(bean.getScope())) {
        }
        if (bean.getDept() != null) {
            String deptname = bean.getDept().getDeptname();
            if (!TextUtils.isEmpty(deptname)) {
                deptName = deptname;
                deptView.setText(deptname);
            }
            String id = bean.getDept().getId();
            if (!TextUtils.isEmpty(id)) {
                deptId = id;
                // The persons for the loaded department are fetched so that the person popup works
                // without picking the department again.
                loadUsePersons(deptId);
            }
        }
        String useperson = bean.getUseperson();
        // The id comes from the bean's add-user id and is set even when useperson is empty.
        usePersonId = bean.getAddUserId();
        if (!TextUtils.isEmpty(useperson)) {
            usePerson = useperson;
            usePersonView.setText(useperson);
        }
        String usepersonphone = bean.getUsepersonphone();
        if (!TextUtils.isEmpty(usepersonphone)) {
            phoneEdit.setText(usepersonphone);
            phone = usepersonphone;
        }
        String startusetime = bean.getStartusetime();
        if (!TextUtils.isEmpty(startusetime)) {
            selectedTime = startusetime;
            useCarTimeView.setText(startusetime);
        }
        String renshu = bean.getRenshu();
        if (!TextUtils.isEmpty(renshu)) {
            personNumEdit.setText(renshu);
        }
        // Splits the stored duration into its number and its unit.
        fillDays(bean);
        String upplace = bean.getUpplace();
        if (!TextUtils.isEmpty(upplace)) {
            upLocationEdit.setText(upplace);
        }
        String downplace = bean.getDownplace();
        if (!TextUtils.isEmpty(downplace)) {
            downLocationEdit.setText(downplace);
        }
        String reason = bean.getReason();
        if (!TextUtils.isEmpty(reason)) {
            reasonEdit.setText(reason);
        }
        String beizu = bean.getBeizu();
        if (!TextUtils.isEmpty(beizu)) {
            remarkEdit.setText(beizu);
        }
        // Driver ids are kept for the driver picker before fillDrivers rebuilds the driver list
        // itself.
        selectedDriverIds = parseDriverIds(bean.getSelectdriver());
        fillDrivers(bean);
        fillCars(bean);
        // Photos are filled last; fillPictures adds to the lists already in place.
        fillPictures(bean);
    }

    /**
     * 填充订单中的图片，最多保留4项
     */
    private void fillPictures(UpdateOrderBean bean) {
        String mfilename_str = bean.getMfilename_str();
        String mfileurl_str = bean.getMfileurl_str();
        if (!TextUtils.isEmpty(mfilename_str) && !"null".equals(mfilename_str) && !TextUtils.isEmpty(mfileurl_str)
                && !"null".equals(mfileurl_str)) {
            // Both values are "|" lists whose entries pair up by index; a count mismatch skips
            // every photo. For example, names "a|b" with urls "u1|u2" add two photos, while "a|b"
            // with "u1" adds none.
            String[] names = mfilename_str.split("\\|");
            String[] urls = mfileurl_str.split("\\|");
            if (names != null && urls != null && urls.length == names.length) {
                for (int i = 0; i < names.length; i++) {
                    // Entries that are empty or the text "null" are skipped, and each kept photo
                    // is labelled with the attach_picture string, not the server's name.
                    if (!TextUtils.isEmpty(urls[i]) && !"null".equals(urls[i])) {
                        picNames.add(picNames.size(), getString(R.string.attach_picture));
                        picUrls.add(picUrls.size(), urls[i]);
                        // Inserting at size minus one keeps the placeholder last.
                        picBeans.add(picBeans.size() - 1, new TroubleBean(true, urls[i]));
                    }
                }
                // picBeans is capped at 4 items. With 2 URLs the list is 2 photos plus the
                // placeholder (3 items) and nothing is removed. With 4 or more URLs the
                // placeholder and any extra photos past index 3 are dropped, and their URLs and
                // names with them.
                if (picBeans != null && picBeans.size() > 4) {
                    for (int i = picBeans.size() - 1; i >= 4; i--) {
                        picBeans.remove(i);
                    }
                    while (picUrls.size() > 4) {
                        picUrls.remove(picUrls.size() - 1);
                        picNames.remove(picNames.size() - 1);
                    }
                }
                picAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 取出已选司机的id
     */
    private List<String> parseDriverIds(String selectdriver) {
        // Each comma-separated entry's first "|" field is taken as the id; "7|A|a.png,9|B|b.png"
        // gives ["7","9"]. An empty value gives an empty list, and both results are ArrayLists, as
        // the cast in selectDriver requires.
        List<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(selectdriver)) {
            String[] items = selectdriver.split(",");
            for (int i = 0; i < items.length; i++) {
                String[] fields = items[i].split("\\|");
                if (fields != null) {
                    ids.add(fields[0]);
                }
            }
        }
        return ids;
    }

    /**
     * 拆分用车时长和单位
     */
    private void fillDays(UpdateOrderBean bean) {
        String days = bean.getDays();
        if (!TextUtils.isEmpty(days)) {
            String unit;
            // The suffix is tested against the first unit, then the third, and the second unit is
            // the fallback even when the value ends with neither. For example, "2" followed by
            // timeUnits[2] sets the unit to timeUnits[2] and the number to "2".
            if (days.endsWith(timeUnits[0])) {
                unit = timeUnits[0];
            } else if (days.endsWith(timeUnits[2])) {
                unit = timeUnits[2];
            } else {
                unit = timeUnits[1];
            }
            String number;
            if (!TextUtils.isEmpty(unit)) {
                // The unit is stored as given, unlike dropdown picks, which are lowercased.
                timeUnit = unit;
                timeUnitView.setText(unit);
                // The number is the text before the first occurrence of the unit, or the whole
                // value when the unit is absent.
                int end = days.indexOf(unit);
                number = end >= 0 ? days.substring(0, end) : days;
            } else {
                number = null;
            }
            if (!TextUtils.isEmpty(number)) {
                useCarLongEdit.setText(number);
            }
        }
    }

    /**
     * 填充已选车型或车辆
     */
    public void fillCars(UpdateOrderBean bean) {
        // Handles two formats. selectcartype entries "id|typename|img|count" become type models
        // with that count; otherwise selectcar entries "id|x|carno|img" become chosen cars with
        // count 1, and field 1 is not read. "3|Bus|b.png|2" gives id "3" and count 2. An entry
        // with too few fields throws ArrayIndexOutOfBoundsException, and a non-numeric count
        // throws NumberFormatException.
        List<CarTypeModel> models = new ArrayList<>();
        String selectcartype = bean.getSelectcartype();
        if (!TextUtils.isEmpty(selectcartype)) {
            String[] items = selectcartype.split(",");
            for (int i = 0; i < items.length; i++) {
                String[] fields = items[i].split("\\|");
                CarTypeModel model = new CarTypeModel();
                model.setId(fields[0]);
                model.setTypename(fields[1]);
                model.setImg(fields[2]);
                model.setSelectedCount(Integer.parseInt(fields[3]));
                models.add(model);
            }
            // The parsed list replaces selectedCarModels, which the car picker, the driver picker
            // and submit read.
            selectedCarModels = models;
            CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarModels, false);
            carTypeGridView.setAdapter(adapter);
        } else {
            String selectcar = bean.getSelectcar();
            if (!TextUtils.isEmpty(selectcar)) {
                String[] items = selectcar.split(",");
                for (int i = 0; i < items.length; i++) {
                    String[] fields = items[i].split("\\|");
                    CarTypeModel model = new CarTypeModel();
                    model.setId(fields[0]);
                    model.setCarno(fields[2]);
                    model.setImg(fields[3]);
                    model.setIsSelected(true);
                    model.setSelectedCount(1);
                    models.add(model);
                }
                selectedCarModels = models;
                CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarModels, true);
                carTypeGridView.setAdapter(adapter);
            }
        }
    }

    /**
     * 填充已选司机
     */
    public void fillDrivers(UpdateOrderBean bean) {
        // Entries are "id|name|img". A non-empty value replaces drivers, an empty one leaves
        // drivers as it was, and an entry with fewer than three fields throws.
        String selectdriver = bean.getSelectdriver();
        if (!TextUtils.isEmpty(selectdriver)) {
            String[] items = selectdriver.split(",");
            List<DriverModel> models = new ArrayList<>();
            for (int i = 0; i < items.length; i++) {
                String[] fields = items[i].split("\\|");
                DriverModel model = new DriverModel();
                model.setId(fields[0]);
                model.setName(fields[1]);
                model.setImg(fields[2]);
                models.add(model);
            }
            drivers = models;
            DriverAdapter adapter = new DriverAdapter(this, drivers);
            driverGridView.setAdapter(adapter);
        }
    }


    /**
     * 接收时间选择的广播
     */
    private class DateSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Only the date-select action is handled. Its "date" extra becomes selectedTime and
            // the time view's text, and checkSubmit reads the view.
            if (arg1.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                selectedTime = arg1.getStringExtra("date");
                Log.e("ApplyCar", "str_timeSelected:" + selectedTime);
                Log.e("ApplyCar", "flag:" + flag);

                useCarTimeView.setText(selectedTime);

            }
        }

    }

    /**
     * 获取部门数据
     */
    private void loadDepts() {
        // Sends the stored organisation id, or "" when none was stored.
        HashMap map = new HashMap();
        if (TextUtils.isEmpty(organId)) {
            organId = "";
        }
        map.put("organid", organId);

        HttpRequestTask task = new HttpRequestTask(context, deptProgress);
        task.setShowType(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> parameters) {
                String result = (String) resultMap.get("result");
                if (!result.equals("success")) {
                    DialogUtils.showMessage(ApplyCarToWuhuBaoliuActivity.this, resultMap.get("message").toString());
                } else {
                    Log.e("ApplyCar", "deptResultMap:" + resultMap);
                    // The model map must hold "list", "dayrestrict" and "timeLimit"; a missing key
                    // makes toString throw NullPointerException.
                    Map mapTemp = JsonUtils.toMap(resultMap.get("model").toString());
                    String json = mapTemp.get("list").toString();

                    dayRestrict = mapTemp.get("dayrestrict").toString();
                    timeLimit = mapTemp.get("timeLimit").toString();
                    setTimeLimit(dayRestrict, timeLimit);
                    final List<SpinnerModel> spinners = JsonUtils.fromJson(json, new TypeToken<List<SpinnerModel>>() {
                    });

                    // With no departments only a message is shown and no popup is wired, so
                    // tapping the department view does nothing.
                    if (spinners == null || spinners.size() == 0) {
                        DialogUtils.showMessage(ApplyCarToWuhuBaoliuActivity.this, getString(R.string.nodept));
                        return;
                    }

                    final List<String> names = new ArrayList<>();
                    for (int i = 0; i < spinners.size(); i++) {
                        names.add(spinners.get(i).getDeptname());
                    }

                    final OptionListAdapter openSettingOption = new OptionListAdapter(ApplyCarToWuhuBaoliuActivity.this, names);
                    //创建适配器对象
                    openSettingOption.setItems(names, 0);
                    // A new request starts with no department. When editing, the department set by
                    // fillOrder is kept, whichever of the two responses arrives first.
                    if (TextUtils.isEmpty(sn)) {
                        deptId = "-1";
                        deptName = "";
                    }


                    final DropDownPopup orderSettingSelect = new DropDownPopup(ApplyCarToWuhuBaoliuActivity.this);
                    orderSettingSelect.setAdapter(openSettingOption);
                    orderSettingSelect.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                        @Override
                        public void onSelect(int position) {
                            if (position < 0 || position > names.size()) return;
                            Object groupNameObj = names.get(position);
                            deptView.setText(groupNameObj.toString());
                            // names was built from spinners in the same order, so one position
                            // indexes both lists.
                            String name = spinners.get(position).getDeptname();
                            deptName = name + "";

                            String id = spinners.get(position).getId();

                            deptId = id;

                            // A new department clears the chosen person, whose list is then
                            // reloaded for it. phone is cleared, but phoneEdit keeps its text
                            // until another person is picked.
                            usePersonView.setText("");
                            usePersonId = "-1";
                            usePerson = "";
                            phone = "";
                            usePersonView.setHint(R.string.selectusecarperson);


                            loadUsePersons(deptId);

                        }
                    });
                    deptView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderSettingSelect.setWidth(deptView.getWidth());
                            orderSettingSelect.showAsDropDown(deptView);
                        }
                    });
                }
            }
        });
        task.execute(ApiConstants.URL_DEPT_LIST, map);
    }

    /**
     * 加载用车人数据
     */
    private void loadUsePersons(String deptId) {

        // "-1" means no department is chosen, so a message is shown and no request is sent.
        if (TextUtils.isEmpty("id") || "-1".equals(deptId)) {

            DialogUtils.showMessage(ApplyCarToWuhuBaoliuActivity.this, getString(R.string.noperson));

            return;
        }

        Map params = new HashMap<>();
        params.put("deptid", "" + deptId);
        HttpRequestTask task = new HttpRequestTask(context, personProgress);
        task.setShowType(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> parameters) {
                Log.e("ApplyCar", "Use car person info resultMap:" + resultMap);

                String result = (String) resultMap.get("result");
                final List<String> names = new ArrayList<>();
                // An empty adapter is attached before the result is checked, so after a failure or
                // an empty list the popup offers no persons from an earlier department.
                OptionListAdapter openSettingOption = new OptionListAdapter(ApplyCarToWuhuBaoliuActivity.this, names);
                //创建适配器对象
                personSelectPopup.setAdapter(openSettingOption);

                if (!result.equals("success")) {
                    DialogUtils.showMessage(ApplyCarToWuhuBaoliuActivity.this, resultMap.get("message").toString());
                } else {
                    Map mapTemp = JsonUtils.toMap(resultMap.get("model").toString());
                    String json = mapTemp.get("list").toString();
                    List<SpinnerModel> taskPOJOList = JsonUtils.fromJson(json, new TypeToken<List<SpinnerModel>>() {
                    });
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    // With no persons the popup keeps the empty adapter, and the view's click
                    // listener is left as it was.
                    if (taskPOJOList == null || taskPOJOList.size() == 0) {
                        DialogUtils.showMessage(ApplyCarToWuhuBaoliuActivity.this, getString(R.string.noperson));
                        return;
                    }

                    for (int i = 0; i < taskPOJOList.size(); i++) {
                        names.add(taskPOJOList.get(i).getRealname());
                    }
                    final List<SpinnerModel> persons = taskPOJOList;

                    openSettingOption.setItems(names, 0);
                    personSelectPopup.setAdapter(openSettingOption);
                    personSelectPopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                        @Override
                        public void onSelect(int position) {
                            if (position < 0 || position > names.size()) return;
                            Object groupNameObj = names.get(position);
                            usePersonView.setText(groupNameObj.toString());

                            // Picking a person fills the name, id and phone, and writes the phone
                            // into phoneEdit.
                            usePerson = persons.get(position).getRealname() + "";
                            usePersonId = persons.get(position).getId();
                            phone = persons.get(position).getPhone();
                            phoneEdit.setText(phone);

                        }
                    });
                    usePersonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            personSelectPopup.setWidth(usePersonView.getWidth());
                            personSelectPopup.showAsDropDown(usePersonView);
                        }
                    });
                }
            }
        });
        task.execute(ApiConstants.URL_DEPT_PERSONS, params);
    }

    /**
     * 显示或隐藏常用地点列表
     */
    private void toggleCommonLocations() {

        //如果已经显示
        if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
            // A second tap on either common-place button closes the popup instead of reopening it.
            commonLocationPopup.dismiss();
            return;
        } else {
            // The popup is built in onCreate, so it exists here. It is shown at the bottom of the
            // main view, and the cached list is reused if there is one, otherwise it is loaded
            // while shown.
            commonLocationPopup.showAtLocation(this.findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (upLocations != null && upLocations.size() > 0) {
                //设置适配器
                UpLocationAdapter uplocationadapter = new UpLocationAdapter(this, upLocations);
                upLocationListView.setAdapter(uplocationadapter);
            } else {
                loadCommonLocations();
            }
        }

    }


    /**
     * 从服务器获取常用地点
     */
    private void loadCommonLocations() {
        // The popup's loading layout is handed to the task, and the request has no parameters.
        HttpRequestTask task = new HttpRequestTask(this, loadingLayout);
        task.setShowType(1);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> parameters) {
                String result = (String) resultMap.get("result");
                if (!result.equals("success")) {
                    DialogUtils.showMessage(ApplyCarToWuhuBaoliuActivity.this, resultMap.get("message").toString());
                } else {
                    Map mapTemp = JsonUtils.toMap(resultMap.get("model").toString());
                    String json = mapTemp.get("list").toString();
                    List<UpLocationModel> taskPOJOList = JsonUtils.fromJson(json, new TypeToken<List<UpLocationModel>>() {
                    });
                    System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                    // A non-empty list is cached and shown; an empty list closes the popup and
                    // shows a toast.
                    if (taskPOJOList != null && taskPOJOList.size() != 0) {
                        upLocations = taskPOJOList;
                        //设置适配器
                        UpLocationAdapter uplocationadapter = new UpLocationAdapter(ApplyCarToWuhuBaoliuActivity.this, upLocations);
                        upLocationListView.setAdapter(uplocationadapter);
                    } else {
                        dismissCommonLocations();
                        showToast(getString(R.string.nouplocation));
                    }
                }
            }
        });
        task.execute(ApiConstants.URL_COMMON_LOCATIONS, null);
    }

    /**
     * Does nothing when the popup is absent or hidden.
     */
    private void dismissCommonLocations() {
        //如果已经显示
        if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
            commonLocationPopup.dismiss();
            return;
        }

    }

    private void initCommonLocationPopup() {
        //创建PopupWindow的视图对象
        commonLocationView = LayoutInflater.from(this).inflate(R.layout.car_easy_show_commonlocation, null);
        //创建PopupWindow对象，宽度填满屏幕
        commonLocationPopup = new PopupWindow(commonLocationView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        ColorDrawable dw = new ColorDrawable(0x7f000000);

        // 设置背景颜色
        commonLocationPopup.setBackgroundDrawable(dw);
        // Together with the background drawable, outside touch and focus let a tap outside the
        // popup close it.
        commonLocationPopup.setOutsideTouchable(true);

        commonLocationPopup.setFocusable(true);
        //设置动画
        commonLocationPopup.setAnimationStyle(R.style.AnimBottom);
        popLayout = (RelativeLayout) commonLocationView.findViewById(R.id.pop_layout);
        loadingLayout = (LinearLayout) commonLocationView.findViewById(R.id.loadingpar);
        upLocationListView = (ListView) commonLocationView.findViewById(R.id.uplocationlistView);
        popLayout.setOnClickListener(this);

        // Tapping the popup's outer layout also closes it.
        popLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (commonLocationPopup != null && commonLocationPopup.isShowing()) {
                    commonLocationPopup.dismiss();
                }
            }
        });

        // The position indexes upLocations, the list the adapter was built from, and
        // isDownLocation decides which field gets the address.
        upLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UpLocationModel item = upLocations.get(position);
                if (item != null) {

                    if (isDownLocation) {
                        downLocationEdit.setText(item.getAddress());
                        commonLocationPopup.dismiss();
                    } else {
                        upLocationEdit.setText(item.getAddress());
                        commonLocationPopup.dismiss();
                    }

                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 跳转到获取地址的页面，显示地理位置列表
     */
    private void selectLocation() {
        // The chosen place comes back on request code 9 in the "location" extra.
        Intent it = new Intent(this, LocationSelectActivity.class);
        startActivityForResult(it, 9);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate.
        unregisterDateReceiver();
    }


    /**
     * 显示选择车辆类型的界面
     */
    private void selectCarType() {
        // Sends the chosen and full car lists, cast to Serializable, so both must be serializable
        // lists such as ArrayList. It also sends the user id and "carSelect" 0. The answer arrives
        // on request code 0.
        Intent it = new Intent(this, MySelectCarSelfActivity.class);
        //这里使用的多选车的界面
        it.putExtra("carSelect", 0);

        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels", (Serializable) selectedCarModels);
        bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
        bundle.putString("userid", userId);

        it.putExtras(bundle);

        startActivityForResult(it, 0);
    }

    /**
     * Opens the driver picker; its answer comes back on request code 1. The chosen car goes with
     * it only when it is the one car chosen and a zhuanche car.
     */
    private void selectDriver() {
        // Only a single chosen car with iszhuanche "1" passes its id. For example, one such car
        // gives its id, while two cars or none give "".
        String carids = "";
        if (selectedCarModels != null && selectedCarModels.size() == 1
                && "1".equals(selectedCarModels.get(0).getIszhuanche())) {
            carids = selectedCarModels.get(0).getId();
        }
        Intent intent = new Intent(this, MySelectDriverActivity.class);
        Bundle bundle = new Bundle();
        // The cast needs selectedDriverIds to be an ArrayList or null; parseDriverIds and
        // getStringArrayListExtra both supply ArrayLists.
        bundle.putStringArrayList("selectIds", (ArrayList<String>) selectedDriverIds);
        bundle.putString("userid", userId);
        bundle.putString("carids", carids);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * Codes 0, 1 and 9 accept any non-null data without checking resultCode, while 11 and 12 also
     * require RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            drivers.clear();
            // The returned list replaces drivers, and the returned ids replace selectedDriverIds.
            drivers = data.getParcelableArrayListExtra("listDrivers");

            selectedDriverIds = data.getStringArrayListExtra("selectIds");

            DriverAdapter adapter = new DriverAdapter(this, drivers);
            driverGridView.setAdapter(adapter);
        } else if (requestCode == 0 && data != null) {
            Bundle bundlie = data.getExtras();
            if (bundlie != null) {
                // Both car lists are replaced, so the next opening of the picker starts from this
                // choice.
                selectedCarModels = (List<CarTypeModel>) bundlie.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>) bundlie.getSerializable("carTypeModels");

                CarTypeAdapter adapter = new CarTypeAdapter(this, selectedCarModels, true);
                carTypeGridView.setAdapter(adapter);
            }
        } else if (requestCode == 9 && data != null) {
            upLocation = data.getStringExtra("location");
            // isDownLocation was set in onClick just before selectLocation opened the screen.
            if (isDownLocation) {
                downLocationEdit.setText(upLocation);
            } else {
                upLocationEdit.setText(upLocation);
            }
        } else if (requestCode == 12 && resultCode == RESULT_OK) {
            //从相册选择的图片
            if (data != null && data.getData() != null) {
                // If no URI comes back, the previous photoUri is used for the upload.
                photoUri = data.getData();
            }
            File selectImg = FileUtils2.uriToFile(photoUri, this);
            new UploadPicTask().execute(new String[]{selectImg.getAbsolutePath(), ApiConstants.URL_UPLOAD_PIC});
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            //拍摄的图片
            if (FileUtils2.hasSdcard()) {
                // Reads the same fixed file that takePhoto asked the camera to write. The path and
                // the upload URL are the task's two parameters.
                photoFile = new File(Environment.getExternalStorageDirectory(), "head_photo.jpg");
                new UploadPicTask().execute(new String[]{photoFile.getAbsolutePath(), ApiConstants.URL_UPLOAD_PIC});
            } else {
                showToast(getString(R.string.nosdcard));
            }
        }
    }

    /**
     * onPreExecute shows a loading dialog, doInBackground uploads off the main thread, and
     * onPostExecute handles the reply on the main thread, where the photo lists and the grid are
     * changed.
     */
    private class UploadPicTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            return uploadFile(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleUploadResult(result);
        }

        /**
         * 上传图片
         *
         * @param params 图片路径和上传地址
         * @return return json
         */
        protected String uploadFile(String... params) {
            // Returns the reply text; a null reply is treated as a failure in handleUploadResult.
            String result = FileUtils2.uploadFile(params[0], params[1]);
            return result;
        }

        /**
         * 上传图片回调
         *
         * @param value 回调json
         */
        protected void handleUploadResult(String value) {
            DialogUtils.dismissLoading();
            if (value != null) {
                try {
                    JSONObject json = new JSONObject(value);
                    // getString throws JSONException when "result" is absent, and that is caught
                    // below as a failure.
                    uploadResult = json.getString("result");

                    // An empty result or "sessionfail" counts as a failure; any other value is
                    // taken as the new photo URL.
                    if (!TextUtils.isEmpty(uploadResult) && !"sessionfail".equals(uploadResult)) {
                        picNames.add(picNames.size(), getString(R.string.attach_picture));
                        picUrls.add(picUrls.size(), uploadResult);
                        // Under four items the placeholder is last, so the photo goes just before
                        // it. With one photo and the placeholder, the new photo lands at index 1
                        // and the placeholder moves to index 2.
                        if (picBeans.size() < 4) {
                            picBeans.add(picBeans.size() - 1, new TroubleBean(true, uploadResult));
                        } else if (picBeans.size() == 4) {
                            // With three photos and the placeholder, the new photo takes index 3
                            // and the placeholder, pushed to index 4, is removed, leaving four
                            // photos and no add tile.
                            picBeans.add(picBeans.size() - 1, new TroubleBean(true, uploadResult));
                            picBeans.remove(4);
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
            DialogUtils.showLoading(ApplyCarToWuhuBaoliuActivity.this, getString(R.string.loadingnow));
        }
    }

    @Override
    public void onClick(View v) {
        // The place actions set isDownLocation first, so the later screen result or list tap fills
        // the right field.
        switch (v.getId()) {
            case R.id.submit:
                checkSubmit();
                break;
            case R.id.txt_usecartime:
                showDatePicker();
                break;
            case R.id.dingweilocationicon:
                isDownLocation = false;
                selectLocation();
                break;
            case R.id.btn_common:
                isDownLocation = false;
                toggleCommonLocations();
                break;
            case R.id.dingweilocationicon2:
                isDownLocation = true;
                selectLocation();
                break;
            case R.id.btn_common_down:
                isDownLocation = true;
                toggleCommonLocations();
                break;
            case R.id.selectcartype:
                selectCarType();
                break;
            case R.id.selectdriver:
                selectDriver();
                break;

            default:
                break;
        }
    }

    /**
     * 显示选择时间的对话框
     */
    private void showDatePicker() {
        // The picker appears at the bottom of the root view, and its choice arrives through
        // DateSelectReceiver.
        datePicker.showAtLocation(
                this.findViewById(R.id.root),
                Gravity.BOTTOM, 0, 0);

    }

    /**
     * 注册时间选择的广播
     */
    private void registerDateReceiver() {
        // This action must match the one checked in DateSelectReceiver.onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateSelectReceiver = new DateSelectReceiver();
        registerReceiver(dateSelectReceiver, filter);
    }


    private void unregisterDateReceiver() {
        unregisterReceiver(dateSelectReceiver);
    }

    private String joinPictures(List<String> pictures, boolean url) {
        // Joins with "|". In URL mode ["u1","u2"] gives "u1|u2". In name mode each entry gets its
        // index plus one and ".jpg|", the last entry included, so ["P","P"] gives
        // "P1.jpg|P2.jpg|". An empty list gives "".
        String pics = "";
        for (int i = 0; i < pictures.size(); i++) {
            if (i != pictures.size() - 1) {
                if (url) {
                    pics += pictures.get(i) + "|";
                } else {
                    pics += pictures.get(i) + (i + 1) + ".jpg|";
                }
            } else {
                if (url) {
                    pics += pictures.get(i);
                } else {
                    pics += pictures.get(i) + (i + 1) + ".jpg|";
                }
            }
        }

        return pics;
    }

    /**
     * 检查提交的内容是否符合要求
     */
    private void checkSubmit() {
        //post的数据
        String usecarspan = useCarSpanView.getText().toString().trim();

        // Every field is re-read from its view here, so text edited after a pick is what gets
        // sent.
        phone = phoneEdit.getText().toString().trim();
        selectedTime = this.useCarTimeView.getText().toString().trim();
        String renshu = personNumEdit.getText().toString().trim();
        String usecarlong = useCarLongEdit.getText().toString().trim();
        upLocation = upLocationEdit.getText().toString().trim();
        String downlocation = downLocationEdit.getText().toString().trim();
        String reason = reasonEdit.getText().toString().trim();
        String beizu = remarkEdit.getText().toString().trim();
        String selectdriver = joinDriverIds(drivers);
        String selectcar = joinCarIds(selectedCarModels);
        String mfileurl_str = joinPictures(picUrls, true);
        String mfilename_str = joinPictures(picNames, false);

        hasZhuanche(selectedCarModels);
        // The checks run in form order; the first failure shows its toast and stops the submit.
        // Photos, the remark and drivers are not required.
        if (TextUtils.isEmpty(deptId) || TextUtils.isEmpty(deptName)) {
            showToast(getString(R.string.deptapplynotnull));
            return;
        }

        if (TextUtils.isEmpty(usePerson)) {//用车人
            showToast(getString(R.string.deptapplypersonnotnull));
            return;
        }

        if (TextUtils.isEmpty(phone)) {//电话
            showToast(getString(R.string.useapplyphonenotnull));
            return;
        }
        //用车时间
        if (TextUtils.isEmpty(selectedTime)) {
            showToast(getString(R.string.usecartimenotnull));
            return;
        }

        //乘坐人数
        if (TextUtils.isEmpty(renshu)) {
            showToast(getString(R.string.renshunotnull));
            return;
        }

        //用车时长
        if (TextUtils.isEmpty(usecarlong)) {
            showToast(getString(R.string.shichangnotnull));
            return;
        }

        //出发地
        if (TextUtils.isEmpty(upLocation)) {
            showToast(getString(R.string.uolocationnull));
            return;
        }

        if (TextUtils.isEmpty(downlocation)) {
            showToast(getString(R.string.downlocationnull));
            return;
        }

        //乘车原因
        if (TextUtils.isEmpty(reason)) {
            showToast(getString(R.string.reasonnull));
            return;
        }

        //车辆选择
        if (TextUtils.isEmpty(selectcar)) {
            showToast(getString(R.string.carnull));
            return;
        }


        // Both the range code and its label are passed; the request sends vehicleRange, and the
        // label appears only in the confirm dialog.
        submitOrder(mfilename_str, mfileurl_str, vehicleRange, usecarspan, deptId, deptName, usePersonId, usePerson, phone, selectedTime, renshu, usecarlong, timeUnit, upLocation, downlocation, reason, beizu, selectcar, selectdriver);

    }

    /**
     * 弹出订单详情对话框，确认后提交用车申请
     *
     * @param mfilename_str 图片名称
     * @param mfileurl_str  图片地址
     * @param vehicleRange  车辆范围
     * @param deptId        部门ID
     * @param dept          部门名字
     * @param userid        用车人id
     * @param useperson     用车人名字
     * @param phone         电话
     * @param starttime     用车时间
     * @param renshu        人数
     * @param usecarlong    用车时长
     * @param danwei        用车时长单位
     * @param uplocation    上车地点
     * @param downlocaion   下车地点
     * @param reason        用车原因
     * @param beizu         备注
     * @param selectCars    选择车辆
     * @param selectDrivers 选择司机
     */
    private void submitOrder(String mfilename_str, String mfileurl_str, String vehicleRange, String usecarspan, String deptId, String dept, String userid, String useperson, String phone, String starttime, String renshu, String usecarlong, String danwei, String uplocation, String downlocaion, String reason, String beizu, String selectCars, String selectDrivers) {
        // Reads "mCurrentTab" from the "currentposition" preferences, or "" when it is unset, and
        // sends it as "index".
        SharedPreferences perferences = getSharedPreferences("currentposition", MODE_PRIVATE);
        String currentPositon = perferences.getString("mCurrentTab", "");
        Log.e("ApplyTab", "mCurrentTab: " + currentPositon);
        View dialogView = View.inflate(this, R.layout.car_easy_driver_applycar_dialog_show, null);
        final Dialog dialog = DialogUtils.createDialog(this, dialogView, getString(R.string.orderdetails), 1.0f, 0.5f);
        RelativeLayout ry = (RelativeLayout) dialogView.findViewById(R.id.selectdriver_dialog);
        // The driver-picking row of the shared dialog layout is hidden on this screen.
        ry.setVisibility(View.GONE);
        LinearLayout hProvice = (LinearLayout) dialogView.findViewById(R.id.showprovice);
        TextView usercarspan_dialog = (TextView) dialogView.findViewById(R.id.usercarspan_dialog);
        TextView userdepte_dialog = (TextView) dialogView.findViewById(R.id.userdepte_dialog);
        TextView userperson_dialog = (TextView) dialogView.findViewById(R.id.userperson_dialog);
        TextView userpersonphone_dialog = (TextView) dialogView.findViewById(R.id.userpersonphone_dialog);
        TextView usercartime_dialog = (TextView) dialogView.findViewById(R.id.usercartime_dialog);
        TextView userpersonnum_dialog = (TextView) dialogView.findViewById(R.id.userpersonnum_dialog);
        TextView usercarlong_dialog = (TextView) dialogView.findViewById(R.id.usercarlong_dialog);
        TextView useruplocation_dialog = (TextView) dialogView.findViewById(R.id.useruplocation_dialog);
        TextView userdowmlocation_dialog = (TextView) dialogView.findViewById(R.id.userdowmlocation_dialog);
        TextView userreason_dialog = (TextView) dialogView.findViewById(R.id.userreason_dialog);
        TextView userbeizhu_dialog = (TextView) dialogView.findViewById(R.id.userbeizhu_dialog);
        TextView userselectcar_dialog = (TextView) dialogView.findViewById(R.id.userselectcar_dialog);
        TextView userselectdriver_dialog = (TextView) dialogView.findViewById(R.id.userselectdriver_dialog);


        Button submit_dialog = (Button) dialogView.findViewById(R.id.submit_dialog);
        Button cancel_button = (Button) dialogView.findViewById(R.id.cancel_button);

        usercarspan_dialog.setText(usecarspan);
        userdepte_dialog.setText(dept);
        userperson_dialog.setText(useperson);

        userpersonphone_dialog.setText(phone);
        usercartime_dialog.setText(starttime);
        userpersonnum_dialog.setText(renshu);

        // The duration is shown as the number followed by the unit text, the same string that is
        // sent as "days".
        usercarlong_dialog.setText(usecarlong + danwei);
        useruplocation_dialog.setText(uplocation);
        userdowmlocation_dialog.setText(downlocaion);

        userreason_dialog.setText(reason);
        userbeizhu_dialog.setText(beizu);


        String tCarNo = "";

        // Car numbers are joined with commas for display only; the request uses the ids from
        // joinCarIds.
        if (selectedCarModels != null) {
            for (int j = 0; j < selectedCarModels.size(); j++) {
                if (j == selectedCarModels.size() - 1) {
                    tCarNo += selectedCarModels.get(j).getCarno();
                } else {
                    tCarNo += selectedCarModels.get(j).getCarno() + ",";
                }
            }
        }

        userselectcar_dialog.setText(tCarNo);

        String drivername = "";
        if (drivers != null) {

            for (int i = 0; i < drivers.size(); i++) {
                if (i == drivers.size() - 1) {
                    drivername += drivers.get(i).getName();
                } else {
                    drivername += drivers.get(i).getName() + ",";
                }
            }
        }
        userselectdriver_dialog.setText(drivername);


        submit_dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is closed before the request starts, and the form stays open until a
                // success reply arrives.
                dialog.dismiss();
                HashMap map = new HashMap();
                // An empty sn creates a new request; otherwise the request with that number is
                // edited.
                if (TextUtils.isEmpty(ApplyCarToWuhuBaoliuActivity.this.sn)) {
                    map.put("sn", "");
                    map.put("viewType", "appCreateView");
                } else {
                    map.put("sn", ApplyCarToWuhuBaoliuActivity.this.sn);
                    map.put("viewType", "appEditView");
                }

                map.put("days", usecarlong + danwei);

                map.put("renshu", renshu);
                map.put("startusetime", starttime);
                map.put("upplace", uplocation);
                map.put("downplace", downlocaion);
                map.put("reason", reason);
                map.put("selectcar", selectCars);
                map.put("selectdriver", selectDrivers);

                map.put("usepersonphone", phone);
                map.put("useperson", useperson);
                map.put("user", userid);
                map.put("beizu", beizu);
                map.put("index", currentPositon);
                map.put("vehicleRange", vehicleRange);

                map.put("mfilename_str", mfilename_str);
                map.put("mfileurl_str", mfileurl_str);
                // The people chosen in UserPersonPicker are sent as JSON.
                map.put("ycrJson", CommonUtils.toJson(useCarPersons));
                HttpRequestTask task = new HttpRequestTask(ApplyCarToWuhuBaoliuActivity.this, null);
                task.setShowType(0);
                task.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> resultMap, Map<String, String> parameters) {
                        if (resultMap != null) {
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");

                            // On "success" the server message is toasted and the screen closes. On
                            // "fail" the message is shown in a dialog. Any other result, or a null
                            // map, does nothing.
                            if ("success".equals(result)) {
                                Toast.makeText(ApplyCarToWuhuBaoliuActivity.this, message, Toast.LENGTH_SHORT).show();
                                ApplyCarToWuhuBaoliuActivity.this.finish();
                            } else if ("fail".equals(result)) {
                                DialogUtils.showMessage(ApplyCarToWuhuBaoliuActivity.this, message);
                            }
                        }

                    }
                });

                task.execute(ApiConstants.URL_APPLY_CAR, map);
            }
        });


        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the form keeps everything entered.
                dialog.dismiss();
            }
        });


    }


    /**
     * 用车原因按钮的点击事件
     */
    private class ReasonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Single choice is kept through the enabled state: the previous button is re-enabled
            // and this one disabled. The label is copied into reasonEdit, which stays editable,
            // and checkSubmit reads that field.
            final TextView rb = (TextView) v;

            if (selectedReasonView == null) {
                selectedReasonView = rb;
            } else {
                //恢复默认
                selectedReasonView.setEnabled(true);
            }
            selectedReasonView = rb;
            selectedReasonView.setEnabled(false);
            //更新到EditText中呈现
            String info = rb.getText().toString();

            reasonEdit.setText(info);
        }
    }

    private String joinDriverIds(List<DriverModel> drivers) {
        // Ids are joined with "|"; drivers with ids 7 and 9 give "7|9". A null or empty list gives
        // "".
        if (drivers == null || drivers.size() == 0) {
            return "";
        }

        String str = "";
        for (int i = 0; i < drivers.size(); i++) {
            if (i == drivers.size() - 1) {
                str += drivers.get(i).getId();
            } else {
                str += drivers.get(i).getId() + "|";
            }
        }

        return str;
    }

    private String joinCarIds(List<CarTypeModel> models) {
        // Ids are joined with "|", as for drivers; an empty result fails the car check in
        // checkSubmit.
        if (models == null || models.size() == 0) {
            return "";
        }
        String str = "";
        for (int i = 0; i < models.size(); i++) {
            if (i == models.size() - 1) {
                str += models.get(i).getId();
            } else {
                str += models.get(i).getId() + "|";
            }
        }

        return str;
    }

    private boolean hasZhuanche(List<CarTypeModel> models) {

        // Returns true once any model has iszhuanche "1", and false for a null or empty list.
        if (models == null || models.size() == 0) {
            return false;
        }

        for (final CarTypeModel model : models) {
            if ("1".equals(model.getIszhuanche())) {
                return true;
            }
        }


        return false;
    }

    /**
     * 弹出对话框，选择图片来源
     */
    private void showPicSourceDialog() {

        // The first button starts the camera and the second opens the album; both close the dialog
        // after starting.
        String camera = DialogUtils.getResString(this, R.string.upload_pic2);
        String album = DialogUtils.getResString(this, R.string.cancel);
        DialogUtils.showAlertDialog(this, camera, null, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onClick(ConfirmDialog d) {
                takePhoto();
                d.dismiss();
            }
        }, new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onClick(ConfirmDialog d) {
                pickPhoto();
                d.dismiss();
            }
        }, album, "", 5);
    }

    /**
     * 打开相册
     */
    private void pickPhoto() {
        // The album's answer comes back on request code 12 with the picked image's URI.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 12);
    }

    /**
     * 打开拍摄
     */
    private void takePhoto() {
        Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With external storage, the camera writes to the fixed file head_photo.jpg, which code 11
        // reads back. Without it no output is set, and the code 11 branch shows the no-card toast.
        if (FileUtils2.hasSdcard()) {
            intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head_photo.jpg")));
        }
        startActivityForResult(intent2, 11);
    }

    /**
     * 统计有多少张照片
     *
     * @param t
     * @return
     */
    private int countPictures(List<TroubleBean> t) {
        // Counts only entries whose flag is true, so the placeholder is left out; the delete
        // handler uses this to tell whether four photos were present.
        int length = 0;
        for (TroubleBean bean : t) {
            if (bean.isFlag()) {
                length++;
            }
        }
        return length;
    }

    /**
     * 将图片地址列表转成String数组
     */
    private String[] toArray(List<String> pictures) {

        // Copies the list into an array in the same order, and returns null for a null or empty
        // list.
        if (pictures != null && pictures.size() != 0) {
            String[] urls = new String[pictures.size()];
            for (int i = 0; i < pictures.size(); i++) {
                urls[i] = pictures.get(i);
            }
            return urls;
        }

        return null;
    }

}
