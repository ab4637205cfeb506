/*
 * A form screen that collects car details, one or both of two request types, a list of companies
 * and photos, and then submits them as a single request. onCreateView binds the views, sets the
 * toggles, requests the car and service lists, and registers a receiver for picked dates. When the
 * lists arrive, onResult fills them and initData attaches the autocomplete, dropdown, date and
 * photo handlers. Companies and project lists come back from other activities through
 * onActivityResult, keyed by request code, and onResume turns the companies into pipe-joined id
 * and name strings. Photos go from the camera or gallery to the crop screen and are then uploaded.
 * On submit, getData copies the text, the checks run, a confirm dialog is shown and the parameters
 * are posted; on success every input is cleared.
 */
package com.obvoto.careasy.fragment.maintenance;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.GalleryActivity;
import com.obvoto.careasy.activity.maintenance.ChooseFactoryActivity;
import com.obvoto.careasy.activity.maintenance.CommonBaoYangProjectActivity;
import com.obvoto.careasy.activity.maintenance.CommonWeiXiuProjectActivity;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.adapter.maintenance.CarInfoAdapter;
import com.obvoto.careasy.adapter.maintenance.CompanyAdapter;
import com.obvoto.careasy.bean.TroubleBean;
import com.obvoto.careasy.bean.weibaobean.CarInfoBean;
import com.obvoto.careasy.bean.weibaobean.ServiceBean;
import com.obvoto.careasy.bean.weibaobean.WeiBaoCompanyBean;
import com.obvoto.careasy.bean.weibaobean.WeiBaoProjectBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.FileUtils2;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.chatutils.AppConfig;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.ContainsEmojiEditText1;
import com.obvoto.careasy.view.DatePickerPopup;
import com.obvoto.careasy.view.DropDownPopup;
import com.obvoto.careasy.view.ListViewForScrollView;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.alertdialog.ConfirmDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车辆维保申请Fragment
 */
public class MaintenanceApplyFragment extends BaseFragment implements View.OnClickListener, HttpRequestTask.ResultCallback {
    @Bind(R.id.rl_baojia)
    RelativeLayout rlBaojia;
    @Bind(R.id.rl_car_message)
    RelativeLayout rlCarMessage;
    @Bind(R.id.rl_weixiu)
    RelativeLayout rlWeixiu;
    @Bind(R.id.rl_baoyang)
    RelativeLayout rlBaoyang;
    @Bind(R.id.rl_choose_weixiufactory)
    RelativeLayout rlChooseWeixiufactory;
    @Bind(R.id.submit)
    Button submit;
    @Bind(R.id.iv_baojia)
    ImageView ivBaojia;
    @Bind(R.id.iv_car_image)
    ImageView ivCarImage;
    @Bind(R.id.iv_weixiu)
    ImageView ivWeixiu;
    @Bind(R.id.iv_baoyang)
    ImageView ivBaoyang;
    @Bind(R.id.ll_carinfo_detail)
    LinearLayout llCarinfoDetail;
    @Bind(R.id.ll_weixiudetail)
    LinearLayout llWeixiudetail;
    @Bind(R.id.ll_baoyang_detail)
    LinearLayout llBaoyangDetail;

    /**
     * The text in these car fields is copied into the matching String fields by getData when
     * submit is tapped, and is also written by the car details callback in autoCarno.
     */
    @Bind(R.id.auto_carno)
    ContainsEmojiEditText1 autoCarno;
    @Bind(R.id.auto_carcolor)
    ContainsEmojiEditText autoCarcolor;
    @Bind(R.id.auto_car_type)
    ContainsEmojiEditText autoCarType;
    @Bind(R.id.auto_tv_carxinghao)
    ContainsEmojiEditText autoTvCarxinghao;
    @Bind(R.id.auto_tv_frame)
    ContainsEmojiEditText autoTvFrame;
    @Bind(R.id.auto_tv_engineno)
    ContainsEmojiEditText autoTvEngineno;
    @Bind(R.id.auto_tv_watchno)
    EditText autoTvWatchno;
    @Bind(R.id.auto_tv_buy_car_time)
    TextView autoTvBuyCarTime;
    @Bind(R.id.auto_tv_fuwufangshi)
    TextView autoTvFuwufangshi;
    @Bind(R.id.rl_fuwufangshi)
    RelativeLayout rlFuwufangshi;
    @Bind(R.id.auto_lasttimeinput)
    TextView autoLasttimeinput;

    @Bind(R.id.picgridview)
    NoScrollGridView picgridview;
    @Bind(R.id.ed_wxproject)
    ContainsEmojiEditText edWxproject;
    @Bind(R.id.ed_wxbeizhu)
    ContainsEmojiEditText edWxbeizhu;
    @Bind(R.id.ed_byproject)
    ContainsEmojiEditText edByproject;
    @Bind(R.id.auto_tv_lastmile)
    ContainsEmojiEditText autoTvLastmile;
    @Bind(R.id.ed_bybeizhu)
    ContainsEmojiEditText edBybeizhu;

    @Bind(R.id.listView)
    ListViewForScrollView listView;

    @Bind(R.id.rl_img)
    RelativeLayout rlImg;
    @Bind(R.id.iv_weixiuproject)
    RelativeLayout ivWeixiuproject;
    @Bind(R.id.iv_baoyangproject)
    RelativeLayout ivBaoyangproject;

    /**
     * Kept so that showDatePicker can find R.id.root as the anchor for the date popup.
     */
    private View rootView;
    private CarInfoAdapter carAdapter;
    private CompanyAdapter companyAdapter;
    private PhotoAdapter photoAdapter;
    private DateReceiver dateReceiver;
    private DatePickerPopup datePopup;
    /**
     * Replaced as a whole in onResult. The item click handler in autoCarno reads this list by
     * position, so its order must match the adapter it was built from.
     */
    private List<CarInfoBean> carInfos = new ArrayList<>();
    private List<ServiceBean> servics = new ArrayList<>();
    /**
     * Stays null until ChooseFactoryActivity first returns a list. onResume, the submit checks
     * (through companyId) and clearAllData all depend on it.
     */
    private List<WeiBaoCompanyBean> companys;
    /**
     * The last lists returned by the two project pickers. Each is sent back to its picker as the
     * "list" extra, and the matching clear method empties it in place.
     */
    private List<WeiBaoProjectBean> weixiuProjects;
    private List<WeiBaoProjectBean> baoyangProjects;

    /**
     * These flags follow the toggles stored in AppConfig. initSwitchState sets them, and onClick
     * flips them after writing the opposite value to AppConfig, so the two stay equal.
     */
    private boolean isBaoJia, isWeixiu, isBaoyang;
    private boolean isOpenCarInfo;

    /**
     * These Strings copy the form's text. getData refreshes them at submit, the clear methods
     * reset them to "", and buyCarTime and bytime are set only by the date receiver and the car
     * details callback.
     */
    private String carNo = "";
    private String carColor = "";
    private String carBrand = "";
    private String carModel = "";
    private String jiacheNo = "";
    private String maNo = "";
    private String buyCarTime = "";
    private String mile = "";
    /**
     * Null until fuwufangshi() picks the first option. clearRepairData sets it to "", after which
     * the submit checks ask for it again.
     */
    private String fuwufangshi;
    private String weixiuproject = "";
    private String weixiubeizhu = "";
    private String byProject = "";
    private String lastbymile = "";
    private String byBeizhu = "";
    private String bytime = "";
    /**
     * Codes worked out at submit: type is "0", "1" or "2", arrive comes from the option text, and
     * quote is set by initSwitchState and the rl_baojia toggle. arrive keeps its previous value
     * (null at first) when the option text matches none of the three resources.
     */
    private String type;
    private String arrive;
    private String quote;
    private String content = "";
    private String note = "";
    /**
     * Pipe-joined ids and names of the chosen companies. The submit checks accept a request only
     * when companyId is non-empty.
     */
    private String companyId;
    private String companyName;
    /**
     * Both hold the same pipe-joined list of uploaded photo names, newest first. They stay null
     * until an upload succeeds or a clear method runs.
     */
    private String imgUrls;
    private String imgnames;
    private String law = "";

    /**
     * Option names taken from the service list in onResult, in server order. The dropdown shows
     * them and they supply the fuwufangshi text.
     */
    final List<String> fuwufangshis = new ArrayList<>();
    final List<String> fuwufangshi1 = new ArrayList<>();

    private File tempFile;
    private Uri imagePath;
    private Bitmap bitmap;
    /**
     * Chooses where the next date broadcast goes: true sends it to bytime and autoLasttimeinput,
     * false to buyCarTime and autoTvBuyCarTime.
     */
    private boolean clickTime = false;
    /**
     * items and picUrlList are parallel. The crop result adds one entry to each at the same index,
     * and the delete handler removes that index from both, so the gallery's selected position
     * points at the right path.
     */
    private List<TroubleBean> items = new ArrayList<>();
    private List<Uri> picUrlList = new ArrayList<>();

    /**
     * photoNameList holds the server names of successful uploads in upload order. uploadedNames
     * maps each grid item to its name, so deleting a photo whose upload failed leaves
     * photoNameList unchanged.
     */
    private List<String> photoNameList = new ArrayList<>();
    private Map<TroubleBean, String> uploadedNames = new HashMap<>();
    private String selectDate;

    private String pailiang = "";
    private String car_pic = "";


    /**
     * Ignores the position it is given and rebuilds both strings from the whole current companys
     * list. For example, ids 3 and 7 with names A and B give "3|7" and "A|B". A null or empty list
     * gives "" for both, which makes submit ask for a company.
     */
    private CompanySelectListener companySelectListener = new CompanySelectListener() {
        @Override
        public void onSelect(int postion) {
            companyId = "";
            companyName = "";
            if (companys != null) {
                if (companys.size() > 0) {
                    for (int i = 0; i < companys.size(); i++) {
                        if (i == (companys.size() - 1)) {
                            companyId = companyId + companys.get(i).getId();
                            companyName = companyName + companys.get(i).getOrganname();
                        } else {
                            companyId = companyId + companys.get(i).getId() + "|";
                            companyName = companyName + companys.get(i).getOrganname() + "|";
                        }
                    }
                }
            }
        }
    };


    /**
     * Order matters here: views are bound before anything touches a field, the server request is
     * sent, the toggles are set, the watchers are attached, and the date receiver is registered
     * last. The receiver is unregistered in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout params are not applied from a
        // container.
        rootView = inflater.inflate(R.layout.car_easy_maintenanceapply, null);
        ButterKnife.bind(this, rootView);

        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        // Starts the form scrolled to the top.
        scrollView.smoothScrollTo(0, 0);

        // Set here because these two ids are missing from the @OnClick list, and so from the
        // generated binder.
        ivWeixiuproject.setOnClickListener(this);
        ivBaoyangproject.setOnClickListener(this);

        // The request is asynchronous, so initData runs only later from onResult. If baseUrl is
        // missing, initServerData finishes the activity and returns, and the rest of this method
        // still runs on the already bound views.
        initServerData();
        initSwitchState();

        //重写TextChangedListener,输入小数点后只能2位
        autoTvWatchno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps at most two digits after the point. For example, "12.345" has its point at
            // index 2, and 6-1-2 = 3 > 2, so it is cut to substring(0, 5) = "12.34".
            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().contains(".")){
                    if(s.length()-1-s.toString().indexOf(".")>2){
                        autoTvWatchno.setText(s.toString().subSequence(0,s.toString().indexOf(".")+3));
                        // The cursor goes to the end of the cut text, read back from the field.
                        // setText inside afterTextChanged calls this
                        // watcher again with the new text. Each branch leaves text that no longer
                        // matches it, so this second pass changes nothing.
                        autoTvWatchno.setSelection(autoTvWatchno.getText().length());
                    }
                }
                // substring(0) is the whole trimmed text, so this matches only when the field
                // holds just "."; that becomes "0." with the cursor after both characters.
                if(s.toString().trim().substring(0).equals(".")){
                    autoTvWatchno.setText("0"+s);
                    autoTvWatchno.setSelection(2);
                }

                // Stops a leading zero followed by a digit. For example, "05" becomes "0" with the
                // cursor at 1, while "0.5" is kept because its second character is the point.
                if(s.toString().startsWith("0")&&s.toString().trim().length()>1){
                    if(!s.toString().substring(1,2).equals(".")){
                        autoTvWatchno.setText(s.subSequence(0,1));
                        autoTvWatchno.setSelection(1);
                    }
                }

            }
        });

        // Applies the same three rules as the mileage watcher above to the last mileage field.
        autoTvLastmile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().contains(".")){
                    if(s.length()-1-s.toString().indexOf(".")>2){
                        autoTvLastmile.setText(s.toString().subSequence(0,s.toString().indexOf(".")+3));
                        autoTvLastmile.setSelection(autoTvLastmile.getText().length());
                    }
                }
                if(s.toString().trim().substring(0).equals(".")){
                    autoTvLastmile.setText("0"+s);
                    autoTvLastmile.setSelection(2);
                }

                if(s.toString().startsWith("0")&&s.toString().trim().length()>1){
                    if(!s.toString().substring(1,2).equals(".")){
                        autoTvLastmile.setText(s.subSequence(0,1));
                        autoTvLastmile.setSelection(1);
                    }
                }

            }
        });

        registerDate();

        return rootView;
    }


    /**
     * Sends the request that loads both the car list and the service list, with
     * status=maintenance, to AppConfig's request URL. Its reply comes to this fragment's onResult.
     * The literal "null" is also treated as a missing baseUrl.
     */
    private void initServerData() {
        if (TextUtils.isEmpty(ApiConstants.baseUrl) || TextUtils.equals("null", ApiConstants.baseUrl)) {
            showToast(getResources().getString(R.string.no_auth_tip));
            getActivity().finish();
            return;
        }

        String url = AppConfig.getInstance().getRequestUrl();
        System.out.println("myurl" + url);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("status", "maintenance");
        HttpRequestTask requestTask = new HttpRequestTask(getActivity(), null);
        requestTask.setCallback(this);
        // Request type 0 is also used by the car details and submit requests; only the photo
        // upload uses 2.
        requestTask.setRequestType(0);
        requestTask.execute(url, parameters);
    }

    /**
     * Runs from onResult each time the lists arrive, after carInfos and fuwufangshis are filled.
     * autoCarno and fuwufangshi choose between a real handler and a failure toast based on those
     * lists, so calling them earlier would always set up the failure path.
     */
    private void initData() {
        datePopup = new DatePickerPopup(getActivity());
        datePopup.maxYear = 100;
        autoCarno();
        fuwufangshi();
        // clickTime must be set before the popup opens, because DateReceiver reads it only when
        // the picked date is broadcast.
        autoLasttimeinput.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   clickTime = true;
                   showDatePicker();
               }
           }
        );

        // Tapping the image area opens the choice between camera and gallery.
        rlImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPicture();
            }
        });
    }

    //读取输入框中的数据
    private void getData() {
        // Called first in the submit path, so the checks and the dialog see the current text.
        // fuwufangshi, buyCarTime and bytime are not read here; the dropdown, the car callback and
        // DateReceiver keep them up to date.
        carNo = autoCarno.getText().toString();//车牌号
        carColor = autoCarcolor.getText().toString();//车牌颜色
        carBrand = autoCarType.getText().toString();//车型
        carModel = autoTvCarxinghao.getText().toString();//车型号
        jiacheNo = autoTvFrame.getText().toString();//车架号
        maNo = autoTvEngineno.getText().toString();//发动机号
        mile = autoTvWatchno.getText().toString();//本次行驶里程
        weixiuproject = edWxproject.getText().toString();//维修项目
        weixiubeizhu = edWxbeizhu.getText().toString();//维修备注
        byProject = edByproject.getText().toString();//保养项目
        lastbymile = autoTvLastmile.getText().toString();//上次保养里程
        byBeizhu = edBybeizhu.getText().toString();//保养备注
    }

    //自动填充车牌号
    private void autoCarno() {

        // With no cars loaded, tapping the plate field shows a toast and closes the hosting
        // activity instead of opening suggestions.
        if (carInfos.size() == 0) {
            // 设置 AutoCompleteTextView 的点击事件
            autoCarno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showToast(getString(R.string.get_oil_car_no_fail));
                    getActivity().finish();
                }
            });
        } else {
            // Suggestions come from carInfos through CarInfoAdapter. bindAutoComplete shows them
            // after one typed character or on tap.
            carAdapter = new CarInfoAdapter(carInfos, getActivity());
            bindAutoComplete(autoCarno, carAdapter);
            // 设置 AutoCompleteTextView 的条目点击事件
            autoCarno.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Sets the plate text and then asks the server for that car's full record. The
                    // fields below are filled only when the reply arrives.
                    CarInfoBean carInfoBean = carInfos.get(position);
                    autoCarno.setText(carInfoBean.getCarno());
                    //选中之后去设置车辆的信息的值
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("carno", carInfoBean.getCarno());
                    HttpRequestTask requestTask = new HttpRequestTask(getActivity(), null);
                    requestTask.setRequestType(0);
                    requestTask.setCallback(new HttpRequestTask.ResultCallback() {
                        @Override
                        public void onResult(Map<String, Object> result, Map<String, String> headers) {
                            // The reply's "model" JSON holds a "carinfo" object, which Gson maps
                            // onto CarInfoBean. If that object parses to null, no field changes.
                            Map<String, Object> modelMap = JsonUtils.parseMap(result.get("model").toString());
                            String carInfo = modelMap.get("carinfo").toString();
                            Gson gson = new Gson();
                            CarInfoBean carInfoBean = gson.fromJson(carInfo, CarInfoBean.class);
                            if (carInfoBean != null) {
                                autoCarcolor.setText(carInfoBean.getColorname());
                                autoCarType.setText(carInfoBean.getBrandname());
                                autoTvCarxinghao.setText(carInfoBean.getModelsname());
                                autoTvFrame.setText(carInfoBean.getChejiano());
                                autoTvEngineno.setText(carInfoBean.getMadano());
                                autoTvWatchno.setText(carInfoBean.getMile());
                                // law, pailiang and car_pic are never shown; they are only sent
                                // with the submit request.
                                law = carInfoBean.getLaw();
                                autoTvBuyCarTime.setText(carInfoBean.getBuytime());
                                // buyCarTime is stored as well as shown, because getData does not
                                // read autoTvBuyCarTime.
                                buyCarTime = carInfoBean.getBuytime();
                                pailiang = carInfoBean.getPailiang();
                                car_pic = carInfoBean.getPic();
                            }
                        }
                    });
                    requestTask.execute(ApiConstants.baseUrl + ApiConstants.carInfoUrl, parameters);
                    // Runs straight after the request is sent and before its reply, moving the
                    // cursor to the end of the chosen plate text.
                    autoCarno.setSelection(carInfoBean.getCarno().length());
                }
            });
        }

        // clickTime = false sends the next picked date to the buy time field.
        autoTvBuyCarTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTime = false;
                showDatePicker();
            }
        });
    }

    /**
     * With no options, tapping the row only shows a toast. Otherwise the first option is shown and
     * stored at once, so fuwufangshi is set before any tap, and a dropdown lets the user change
     * it.
     */
    private void fuwufangshi() {
        if (fuwufangshis.size() == 0) {
            rlFuwufangshi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast(getString(R.string.get_fuwufangshi_fail));
                }
            });
        } else {
            OptionListAdapter adapter = new OptionListAdapter(getActivity(), fuwufangshis);
            adapter.setData(fuwufangshis, 0);
            final DropDownPopup dropDownPopup = new DropDownPopup(getActivity());
            autoTvFuwufangshi.setText(fuwufangshis.get(0));
            fuwufangshi = fuwufangshis.get(0);
            dropDownPopup.setAdapter(adapter);
            dropDownPopup.setOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                // The chosen option's text goes both to the label and to fuwufangshi, which submit
                // later matches against the arrive resources.
                @Override
                public void onSelect(int position) {
                    if (position >= 0 && position <= fuwufangshis.size()) {
                        autoTvFuwufangshi.setText(fuwufangshis.get(position));
                        fuwufangshi = fuwufangshis.get(position);
                    }
                }
            });

            rlFuwufangshi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The popup is sized to the label's current width on every open, so it lines
                    // up after layout changes.
                    dropDownPopup.setWidth(autoTvFuwufangshi.getWidth());
                    dropDownPopup.showAsDropDown(autoTvFuwufangshi);
                }
            });
        }
    }

    /**
     * Only opens the popup. The picked date comes back through the broadcast that DateReceiver
     * handles, routed by clickTime.
     */
    private void showDatePicker() {
        datePopup.showAtLocation((View) rootView.findViewById(R.id.root),
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * The bound on T asks for both ListAdapter and Filterable, the same things
     * AutoCompleteTextView.setAdapter asks for. A threshold of 1 starts filtering after one
     * character, and the click listener opens the full list even when the field is empty.
     */
    private <T extends ListAdapter & Filterable> void bindAutoComplete(AutoCompleteTextView auto, T adapter) {
        auto.setAdapter(adapter);
        auto.setThreshold(1);
        auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AutoCompleteTextView) view).showDropDown();
            }
        });
    }

    //将三个开关的状态保存到AppConfig
    private void initSwitchState() {
        // Writes fixed defaults into AppConfig and then reads them back, so every new view starts
        // with quote and repair on and maintenance off, whatever was toggled before.
        AppConfig.getInstance().setQuoteEnabled(true);
        AppConfig.getInstance().setRepairEnabled(true);
        AppConfig.getInstance().setMaintenanceEnabled(false);
        isBaoJia = AppConfig.getInstance().isQuoteEnabled();
        isWeixiu = AppConfig.getInstance().isRepairEnabled();
        isBaoyang = AppConfig.getInstance().isMaintenanceEnabled();
        isOpenCarInfo = true;

        // quote is the "1"/"0" code sent on submit, and the icon mirrors it.
        if (isBaoJia) {
            quote = "1";
            ivBaojia.setImageResource(R.mipmap.switch_button_selected);
        } else {
            quote = "0";
            ivBaojia.setImageResource(R.mipmap.switch_button);
        }

        // The detail section for each request type is visible only while its toggle is on.
        if (isWeixiu) {
            llWeixiudetail.setVisibility(View.VISIBLE);
            ivWeixiu.setImageResource(R.mipmap.switch_button_selected);
        } else {
            llWeixiudetail.setVisibility(View.GONE);
            ivWeixiu.setImageResource(R.mipmap.switch_button);
        }
        if (isBaoyang) {
            llBaoyangDetail.setVisibility(View.VISIBLE);
            ivBaoyang.setImageResource(R.mipmap.switch_button_selected);
        } else {
            llBaoyangDetail.setVisibility(View.GONE);
            ivBaoyang.setImageResource(R.mipmap.switch_button);
        }
    }

    /**
     * Listens for the date-select action sent after a date is picked. This must be paired with
     * unRegisterDate, which onDestroyView calls.
     */
    private void registerDate() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateReceiver();
        getActivity().registerReceiver(dateReceiver, intentFilter);
    }

    private void unRegisterDate() {
        getActivity().unregisterReceiver(dateReceiver);
    }

    /**
     * The reply can arrive after the view is gone. The isAdded and getView checks skip it then,
     * because initData would touch views that unbind has set to null.
     */
    @Override
    public void onResult(Map<String, Object> result, Map<String, String> headers) {
        if (isAdded() && getView() != null) {
            // Reads the "carList" and "serivceList" JSON strings from "model" and parses them with
            // Gson type tokens into typed lists. The keys must match the server's spelling
            // exactly.
            Map<String, Object> models = JsonUtils.parseMap(result.get("model").toString());
            String carList = models.get("carList").toString();
            String servicelist = models.get("serivceList").toString();
            TypeToken<List<CarInfoBean>> carTypeToken = new TypeToken<List<CarInfoBean>>() {
            };
            TypeToken<List<ServiceBean>> serviceTypeToken = new TypeToken<List<ServiceBean>>() {
            };
            List<CarInfoBean> carLists = JsonUtils.parseList(carList, carTypeToken);
            List<ServiceBean> servicelists = JsonUtils.parseList(servicelist, serviceTypeToken);
            //首先更新车辆信息
            carInfos = carLists;
            servics = servicelists;
            // Option names replace the previous list.
            fuwufangshis.clear();
            // One option name per service, in the same order as servics.
            for (int i = 0; i < servics.size(); i++) {
                fuwufangshis.add(servics.get(i).getServicename());
            }
            initData();
        }

    }

    /**
     * When returning from ChooseFactoryActivity, onActivityResult has already replaced companys,
     * so this rebuilds companyId and companyName and a new CompanyAdapter. For example, ids 4 and
     * 9 give "4|9". An empty list leaves both strings "" and does not change the list view's
     * visibility.
     */
    @Override
    public void onResume() {

        if (companys != null) {
            System.out.println(companys.size() + "dev");
        }
        if (companys != null) {
            companyId = "";
            companyName = "";
            if (companys.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                for (int i = 0; i < companys.size(); i++) {
                    if (i == (companys.size() - 1)) {
                        companyId = companyId + companys.get(i).getId();
                        companyName = companyName + companys.get(i).getOrganname();
                    } else {
                        companyId = companyId + companys.get(i).getId() + "|";
                        companyName = companyName + companys.get(i).getOrganname() + "|";
                    }
                }
                Log.d("maint", companyName+"companycompanyId"+companyId);
                companyAdapter = new CompanyAdapter(getActivity(), companys, companySelectListener);
                listView.setAdapter(companyAdapter);
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * The receiver is unregistered and the views unbound after super, so no date broadcast or view
     * access follows the view's end.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegisterDate();
        ButterKnife.unbind(this);
    }

    /**
     * Reached from the six binder listeners and from the two project rows wired in onCreateView,
     * told apart by view id.
     */
    @Override
    @OnClick({R.id.submit, R.id.rl_baojia, R.id.rl_car_message, R.id.rl_weixiu, R.id.rl_baoyang, R.id.rl_choose_weixiufactory})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                getData();

                // Both types give "2", with content joined as "A|B". The notes are joined only
                // when both are non-empty: "x" and "" give "x", and "x" and "y" give "x|y". Repair
                // alone gives "0" and maintenance alone gives "1". With both off, type, content
                // and note keep their earlier values, and the check chain below stops the submit.
                if (isWeixiu && isBaoyang) {
                    type = "2";
                    content = weixiuproject + "|" + byProject;
                    if (TextUtils.equals(weixiubeizhu, "")) {
                        note = byBeizhu;
                    } else {
                        if (TextUtils.equals(byBeizhu, "")) {
                            note = weixiubeizhu;
                        } else {
                            note = weixiubeizhu + "|" + byBeizhu;
                        }
                    }
                }
                if (isWeixiu && !isBaoyang) {
                    type = "0";
                    content = weixiuproject;
                    note = weixiubeizhu;
                }
                if (!isWeixiu && isBaoyang) {
                    type = "1";
                    content = byProject;
                    note = byBeizhu;
                }

                // Maps the chosen option text to the arrive code by comparing it with three string
                // resources, so the resource text and the server's option names must match.
                if (TextUtils.equals(fuwufangshi, getResources().getString(R.string.arrive0))) {
                    arrive = "0";
                } else if (TextUtils.equals(fuwufangshi, getResources().getString(R.string.arrive11))) {
                    arrive = "1";
                } else if (TextUtils.equals(fuwufangshi, getResources().getString(R.string.arrive22))) {
                    arrive = "2";
                }
                //判断车牌号是否填充
                if (TextUtils.isEmpty(carNo)) {
                    showToast(getResources().getString(R.string.oil_no_carno));
                } else if (TextUtils.isEmpty(carBrand)) {
                    showToast(getResources().getString(R.string.selectcar_type));
                } else if (TextUtils.isEmpty(carModel)) {
                    showToast(getResources().getString(R.string.selectcarxinghao));
                } else if (TextUtils.isEmpty(fuwufangshi) && (isWeixiu && isBaoyang)) {
                    showToast(getResources().getString(R.string.fuwufangshiinput));
                } else if (TextUtils.isEmpty(weixiuproject) && (isWeixiu && isBaoyang)) {
                    showToast(getResources().getString(R.string.weixiuprojectinput));
                } else if (TextUtils.isEmpty(byProject) && (isWeixiu && isBaoyang)) {
                    showToast(getResources().getString(R.string.baoyangprojectinput));
                } else if (TextUtils.isEmpty(fuwufangshi) && (isWeixiu && !isBaoyang)) {
                    showToast(getResources().getString(R.string.fuwufangshiinput));
                } else if (TextUtils.isEmpty(weixiuproject) && (isWeixiu && !isBaoyang)) {
                    showToast(getResources().getString(R.string.weixiuprojectinput));
                } else if (TextUtils.isEmpty(byProject) && (!isWeixiu && isBaoyang)) {
                    showToast(getResources().getString(R.string.baoyangprojectinput));
                } else if (!isWeixiu && !isBaoyang) {
                    showToast(getResources().getString(R.string.choosetype));
                } else if (TextUtils.isEmpty(companyId)) {
                    System.out.println(companyId+"dev");
                    showToast(getResources().getString(R.string.pleasechoosefactory));
                } else {
                    //弹出dialog
                    showConfirmDialog(carNo, carColor, carModel, jiacheNo, buyCarTime, mile, fuwufangshi, bytime, type, lastbymile, companyName, note);
                }
                break;
            // The opposite value is passed to AppConfig before the flag flips, so AppConfig and
            // isBaoJia stay equal, and quote flips between "1" and "0" to match.
            case R.id.rl_baojia:
                if (isBaoJia) {
                    quote = "0";
                    ivBaojia.setImageResource(R.mipmap.switch_button);
                    AppConfig.getInstance().setQuoteEnabled(!isBaoJia);
                    isBaoJia = !isBaoJia;
                } else {
                    quote = "1";
                    ivBaojia.setImageResource(R.mipmap.switch_button_selected);
                    AppConfig.getInstance().setQuoteEnabled(!isBaoJia);
                    isBaoJia = !isBaoJia;
                }
                break;
            // Only shows or hides the car details section and swaps its icon. No data changes.
            case R.id.rl_car_message:
                if (isOpenCarInfo) {
                    ivCarImage.setImageResource(R.mipmap.car_easy_driver_details_icon);
                    llCarinfoDetail.setVisibility(View.GONE);
                    isOpenCarInfo = !isOpenCarInfo;
                } else {
                    ivCarImage.setImageResource(R.mipmap.car_easy_driver_details_pressed_icon);
                    llCarinfoDetail.setVisibility(View.VISIBLE);
                    isOpenCarInfo = !isOpenCarInfo;
                }
                break;
            case R.id.rl_weixiu:
                // Turning repair off first clears its text, the service option, the picked
                // projects and all photo state.
                if (isWeixiu) {
                    //关闭维修时清空维修数据
                    clearRepairData();
                    ivWeixiu.setImageResource(R.mipmap.switch_button);
                    llWeixiudetail.setVisibility(View.GONE);
                    AppConfig.getInstance().setRepairEnabled(!isWeixiu);
                    isWeixiu = !isWeixiu;
                } else {
                    ivWeixiu.setImageResource(R.mipmap.switch_button_selected);
                    llWeixiudetail.setVisibility(View.VISIBLE);
                    AppConfig.getInstance().setRepairEnabled(!isWeixiu);
                    isWeixiu = !isWeixiu;
                }
                break;
            case R.id.rl_baoyang:
                // Turning maintenance off first clears its projects, mileage, note and date.
                if (isBaoyang) {
                    //关闭保养时清空保养数据
                    clearMaintenanceData();
                    ivBaoyang.setImageResource(R.mipmap.switch_button);
                    llBaoyangDetail.setVisibility(View.GONE);
                    AppConfig.getInstance().setMaintenanceEnabled(!isBaoyang);
                    isBaoyang = !isBaoyang;
                } else {
                    ivBaoyang.setImageResource(R.mipmap.switch_button_selected);
                    llBaoyangDetail.setVisibility(View.VISIBLE);
                    AppConfig.getInstance().setMaintenanceEnabled(!isBaoyang);
                    isBaoyang = !isBaoyang;
                }
                break;
            case R.id.rl_choose_weixiufactory:
                // Passes the current selection (null before the first pick). Request code 0 is
                // handled in onActivityResult, and onResume then rebuilds the company strings.
                Intent intent = new Intent(getActivity(), ChooseFactoryActivity.class);
                intent.putExtra("list", (Serializable) companys);
                startActivityForResult(intent, 0);
                break;

            case R.id.iv_baoyangproject:
                Intent intent1 = new Intent(getActivity(), CommonBaoYangProjectActivity.class);
                // Request code 10 returns the maintenance projects and 15 returns the repair
                // projects. The numbers must match the branches in onActivityResult.
                intent1.putExtra("list", (Serializable) baoyangProjects);
                startActivityForResult(intent1, 10);
                break;

            case R.id.iv_weixiuproject:
                Intent intent2 = new Intent(getActivity(), CommonWeiXiuProjectActivity.class);
                intent2.putExtra("list", (Serializable) weixiuProjects);
                startActivityForResult(intent2, 15);
                break;
        }
    }

    //确认维保申请后的dialog确定按钮做的操作--提交
    private void showConfirmDialog(final String carNo, final String carColor, String carModel, String jiacheNo, String buyCarTime,
                                   final String mile, String fuwufangshi, String bytime, final String type, String lastbymile, String factory, String beizhu) {
        // Several parameters share names with fields, and some lines below read the fields through
        // MaintenanceApplyFragment.this. Both hold the same values because getData ran just
        // before.
        View dialogView = View.inflate(getActivity(), R.layout.car_easy_certain_dialog, null);
        final Dialog alertDialog = DialogUtils.createDialog(getActivity(), dialogView, 1.0f, 0.5f);
        //TextView存储SharedPreferences字段值，如申请人姓名，联系方式。
        TextView tvApply = (TextView) dialogView.findViewById(R.id.tv_apply);
        // Applicant name and phone come from the "user_info_car" preferences. An empty name, like
        // other empty values below, shows the moren resource instead.
        TextView tvPhone = (TextView) dialogView.findViewById(R.id.tv_phone);
        TextView tvCarno = (TextView) dialogView.findViewById(R.id.tv_carno);
        TextView tvCarcolor = (TextView) dialogView.findViewById(R.id.tv_car_color);
        TextView tvCartype = (TextView) dialogView.findViewById(R.id.tv_car_brand);
        TextView tvCarXinghao = (TextView) dialogView.findViewById(R.id.tv_carxinghao);
        TextView tvCarBuytime = (TextView) dialogView.findViewById(R.id.tv_buy_cartime);
        TextView tvMile = (TextView) dialogView.findViewById(R.id.tv_watchmile);
        TextView tvByFuwufangshi = (TextView) dialogView.findViewById(R.id.tv_fuwufangshi);
        TextView tvWeixiuproject = (TextView) dialogView.findViewById(R.id.tv_weixiuproject);
        TextView tvBeizhu = (TextView) dialogView.findViewById(R.id.tv_beizhu);
        TextView tvType = (TextView) dialogView.findViewById(R.id.tv_weihu_type);
        TextView tvBytime = (TextView) dialogView.findViewById(R.id.tv_baoyang);
        TextView tv_baojia = (TextView) dialogView.findViewById(R.id.tv_baojia);

        TextView tv_Company = (TextView) dialogView.findViewById(R.id.tv_company);

        SharedPreferences preferences = DialogUtils.getPreferences(getActivity(), "user_info_car");
        System.out.println("dev  realname" + preferences.getString("realname", "") + "dev  phone" + preferences.getString("phone", ""));
        if (TextUtils.equals(preferences.getString("realname", ""), "")) {
            tvApply.setText(getResources().getString(R.string.moren));
        } else {
            tvApply.setText(preferences.getString("realname", ""));
        }
        tvPhone.setText(preferences.getString("phone", ""));
        tvCarno.setText(carNo);
        if (TextUtils.equals(carColor, "")) {
            tvCarcolor.setText(getResources().getString(R.string.moren));
        } else {
            tvCarcolor.setText(carColor);
        }
        tvCartype.setText(MaintenanceApplyFragment.this.carBrand);
        tvCarXinghao.setText(MaintenanceApplyFragment.this.carModel);
        if (TextUtils.equals(buyCarTime, "")) {
            tvCarBuytime.setText(getResources().getString(R.string.moren));
        } else {
            tvCarBuytime.setText(buyCarTime);
        }

        if (TextUtils.equals(MaintenanceApplyFragment.this.mile, "")) {
            tvMile.setText(getResources().getString(R.string.moren));
        } else {
            // A non-empty mileage is shown with the km suffix resource; an empty one shows the
            // moren text.
            tvMile.setText(MaintenanceApplyFragment.this.mile + getResources().getString(R.string.tv_km));
        }
        tvByFuwufangshi.setText(fuwufangshi);
        // Shows content and note from the fields, as built in onClick, not the beizhu parameter.
        tvWeixiuproject.setText(content);
        if (TextUtils.equals(note, "")) {
            tvBeizhu.setText(getResources().getString(R.string.moren));
        } else {
            tvBeizhu.setText(note);
        }
        // type and quote are only assigned from string literals in this class, and equal literals
        // are the same interned String, so == matches them. "0" hides the tvBytime row, "1" hides
        // the type row, and "2" shows both.
        if (type == "0") {
            tvBytime.setVisibility(View.GONE);
        } else if (type == "1") {
            tvType.setVisibility(View.GONE);
        }
        if (quote == "0") {
            tv_baojia.setText(getResources().getString(R.string.fou));
        } else if (quote == "1") {
            tv_baojia.setText(getResources().getString(R.string.shi));
        }
        tv_Company.setText(factory);

        Button btCertain = (Button) dialogView.findViewById(R.id.bt_certain);

        Button btCancel = (Button) dialogView.findViewById(R.id.bt_cancle);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Closes the dialog before sending. imgUrls and imgnames are null when no upload has
        // succeeded and no clear method has run.
        btCertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Map<String, Object> parames = new HashMap<>();
                parames.put("carno", carNo);
                parames.put("color", MaintenanceApplyFragment.this.carColor);
                parames.put("brand", carBrand);
                parames.put("models", MaintenanceApplyFragment.this.carModel);
                parames.put("chejiano", MaintenanceApplyFragment.this.jiacheNo);
                parames.put("madano", maNo);
                parames.put("buytime", MaintenanceApplyFragment.this.buyCarTime);
                parames.put("mile", MaintenanceApplyFragment.this.mile);
                parames.put("type", type);
                parames.put("arrive", arrive);
                parames.put("lastbytime", MaintenanceApplyFragment.this.bytime);
                parames.put("lastbymile", MaintenanceApplyFragment.this.lastbymile);
                parames.put("content", content);
                parames.put("note", note);
                parames.put("quote", quote);
                parames.put("wbOrganIds", companyId);
                parames.put("imgUrls", imgUrls);
                parames.put("imgNames", imgnames);
                parames.put("law", law);
                parames.put("pailiang", pailiang);
                parames.put("car_pic", car_pic);

                HttpRequestTask httpRequestTask = new HttpRequestTask(getActivity(), null);
                httpRequestTask.setRequestType(0);
                httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
                    //当提交成功后将会清空所有的信息
                    @Override
                    public void onResult(Map<String, Object> result1, Map<String, String> header) {
                        // A null result is ignored. "success" shows the server message and clears
                        // the form; anything else shows the message in a dialog and keeps the
                        // inputs for another try.
                        if (result1 != null) {
                            String result = (String) result1.get("result");
                            String message = (String) result1.get("message");
                            if ("success".equals(result)) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                clearAllData();

                            } else {
                                DialogUtils.showMessage(getActivity(), message);
                            }
                        }
                    }
                });
                httpRequestTask.execute(ApiConstants.baseUrl + ApiConstants.submitUrl, parames);

            }
        });
    }

    //确定提交之后，清空所有控件数据
    private void clearAllData() {
        // Relies on companys and companyAdapter being non-null. That holds because submit needs a
        // non-empty companyId, which only onResume or companySelectListener can build, and only
        // from a non-empty list after onResume has made the adapter. companys is emptied in place
        // so the adapter shows nothing.
        AppConfig.getInstance().setSavedCarNo("");
        companys.clear();//选择的维修厂清空
        companyAdapter.notifyDataSetChanged();
        companyId = "";
        companyName = "";

        clearCarData();

        clearRepairData();

        clearMaintenanceData();
    }

    /**
     * Resets both the car text fields and the Strings that mirror them, so a later getData or
     * dialog cannot pick up stale values.
     */
    private void clearCarData() {
        autoCarno.setText("");
        autoCarcolor.setText("");
        autoCarType.setText("");
        autoTvCarxinghao.setText("");
        autoTvFrame.setText("");
        autoTvEngineno.setText("");
        autoTvBuyCarTime.setText("");
        autoTvWatchno.setText("");
        //将车辆信息值置空
        carNo = "";
        carColor = "";
        carBrand = "";
        carModel = "";
        jiacheNo = "";
        maNo = "";
        mile = "";
        buyCarTime = "";
    }

    /**
     * Clears the service option as well, so a later repair submit asks for it until the dropdown
     * is used again.
     */
    private void clearRepairData() {
        autoTvFuwufangshi.setText("");
        edWxproject.setText("");
        edWxbeizhu.setText("");
        fuwufangshi = "";
        weixiuproject = "";
        weixiubeizhu = "";

        // photoAdapter is non-null whenever items is non-empty, because onActivityResult creates
        // it before adding any photo.
        if (items.size() != 0) {
            System.out.println("图片清理成功");
            items.clear();
            photoAdapter.notifyDataSetChanged();
        }
        if (weixiuProjects != null) {
            if (weixiuProjects.size() != 0) {
                weixiuProjects.clear();
            }
        }

        // The four photo stores are reset together so their indexes and names stay in step with
        // the now empty grid.
        picUrlList.clear();
        photoNameList.clear();
        uploadedNames.clear();
        imgUrls = "";
        imgnames = "";
    }

    /**
     * Clears the maintenance text, the last maintenance date and the stored project selection.
     */
    private void clearMaintenanceData() {
        edByproject.setText("");
        autoTvLastmile.setText("");
        edBybeizhu.setText("");
        autoLasttimeinput.setText("");
        byProject = "";
        byBeizhu = "";
        lastbymile = "";
        bytime = "";

        if (baoyangProjects != null) {
            if (baoyangProjects.size() != 0) {
                baoyangProjects.clear();
            }
        }
    }

    private void pickPicture() {
        // The first button takes a photo and the second picks one from the gallery. Either way the
        // dialog closes after the intent is started.
        String tile = getString(R.string.upload_pic2);
        String cancel = getString(R.string.cancel);
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), 5);
        dialog.setTitle(tile).setMessage("").setCancelText(cancel).setCancelListener(null).
                setFirstButtonListener(new ConfirmDialog.AlertButtonListener() {
                    @Override
                    public void onClick(ConfirmDialog dialog) {
                        takePhoto();
                        dialog.dismiss();
                    }
                }).setSecondButtonListener(new ConfirmDialog.AlertButtonListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                pickPhotoFromGallery();
                dialog.dismiss();
            }
        }).show();
    }

    private void pickPhotoFromGallery() {
        // Request code 12; the chosen image goes to cropPhoto from onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 12);
    }

    private void takePhoto() {
        // Writes the photo to a fixed file name on external storage. The code 11 branch of
        // onActivityResult rebuilds the same path, so the two names must stay the same.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (FileUtils2.isSdCardAvailable()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tak_photo.jpg")));
        }
        startActivityForResult(intent, 11);
    }


    //图片返回来
    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new adapter over the same items list is set on every result, so the crop branch can
        // notify it. Branches are chosen by request code, and only the camera branch checks
        // resultCode.
        photoAdapter = new PhotoAdapter(items, getActivity(), false);
        picgridview.setAdapter(photoAdapter);
        if (requestCode == 0) {
            if (data != null) {
                // A null data (the picker was cancelled) leaves companys as it was. Otherwise the
                // returned list replaces it, and onResume rebuilds the strings.
                List<WeiBaoCompanyBean> companylist = (List<WeiBaoCompanyBean>) data.getSerializableExtra("list");
                if (companys != null) {
                    if (companys.size() != 0) {
                        companys.clear();
                    }
                }
                companys = companylist;
            }
        } else if (requestCode == 15) {
            if (data != null) {
                List<WeiBaoProjectBean> weixiuProjectlist = (List<WeiBaoProjectBean>) data.getSerializableExtra("list");
                if (weixiuProjects != null) {
                    if (weixiuProjects.size() != 0) {
                        weixiuProjects.clear();
                    }
                }
                weixiuProjects = weixiuProjectlist;
                // Joins the project names with commas, for example two projects named A and B give
                // "A,B" and an empty list gives "". The cursor is then moved to the end.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < weixiuProjects.size(); i++) {
                    if (i == weixiuProjects.size() - 1) {
                        builder.append(weixiuProjects.get(i).getName());
                    } else {
                        builder.append(weixiuProjects.get(i).getName());
                        builder.append(",");
                    }
                }
                edWxproject.setText(builder.toString());
                edWxproject.setSelection(builder.toString().length());
            }
        } else if (requestCode == 10) {
            if (data != null) {
                List<WeiBaoProjectBean> baoyangProjectlist = (List<WeiBaoProjectBean>) data.getSerializableExtra("list");
                if (baoyangProjects != null) {
                    if (baoyangProjects.size() != 0) {
                        baoyangProjects.clear();
                    }
                }
                baoyangProjects = baoyangProjectlist;
                // Same comma join as for repair projects, written into the maintenance project
                // field.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < baoyangProjects.size(); i++) {
                    if (i == baoyangProjects.size() - 1) {
                        builder.append(baoyangProjects.get(i).getName());
                    } else {
                        builder.append(baoyangProjects.get(i).getName());
                        builder.append(",");
                    }
                }
                edByproject.setText(builder.toString());
                edByproject.setSelection(builder.toString().length());
            }

        } else if (requestCode == 12) {
            if (data != null) {
                // A cancelled gallery pick returns null data and is ignored; otherwise the image
                // goes to the crop screen.
                imagePath = data.getData();
                cropPhoto(imagePath);
            }
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            System.out.println("Constant.PHOTO_REQUEST_CAMERA");
            // The camera result carries no image; the photo is read from the fixed file that
            // takePhoto pointed the camera at.
            if (FileUtils2.isSdCardAvailable()) {
                tempFile = new File(Environment.getExternalStorageDirectory(), "tak_photo.jpg");
                cropPhoto(Uri.fromFile(tempFile));
            } else {
                showToast(getString(R.string.nosdcard));
            }
        } else if (requestCode == 13) {
            System.out.println("裁剪图片");
            try {
                // return-data was requested, so the cropped bitmap arrives in the "data" extra. A
                // cancelled crop gives null data, which throws here; the catch below prints it and
                // the grid stays unchanged.
                bitmap = data.getParcelableExtra("data");
                if (data.getData() != null) {
                    imagePath = data.getData();
                } else {
                    // If the crop result has no URI, the bitmap is added to MediaStore and the
                    // returned URI string is used, so picUrlList always gets an entry alongside
                    // items.
                    String s = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
                    imagePath = Uri.parse(s);
                }
                Log.d("crop", "picUril: " + imagePath + " ");
                picUrlList.add(imagePath);
                // The grid keeps its own copy because the original bitmap is recycled after it is
                // saved for upload.
                final TroubleBean photoItem = new TroubleBean(true, bitmap.copy(Bitmap.Config.ARGB_8888, false));
                items.add(photoItem);
                photoAdapter.notifyDataSetChanged();

                // The bitmap is saved to a file and uploaded with request type 2, sending the file
                // path under "image".
                File uploadFile = FileUtils2.saveBitmap(bitmap);
                FileUtils2.recycle(bitmap);
                Map<String, Object> parames = new HashMap<>();
                parames.put("oil", "oil");
                parames.put("image", uploadFile.getAbsolutePath());
                HttpRequestTask httpRequestTask = new HttpRequestTask(getActivity(), null);
                httpRequestTask.setRequestType(2);
                httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, Map<String, String> header) {
                        String success = (String) result.get("result");
                        String errorMessage = (String) result.get("message");
                        // On success the server's "pic" name is stored for this grid item, and
                        // both image strings are rebuilt newest first: names a, b, c give "c|b|a".
                        // On failure a toast asks for a new upload, and the photo stays in the
                        // grid with no name.
                        if (!TextUtils.isEmpty(success) && "success".equals(success)) {
                            Map<String, Object> modelMap = JsonUtils.parseMap(result.get("model").toString());
                            String picName = modelMap.get("pic").toString();
                            photoNameList.add(picName);
                            uploadedNames.put(photoItem, picName);
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < photoNameList.size(); i++) {
                                if (i == photoNameList.size() - 1) {
                                    builder.append(photoNameList.get(0));
                                } else {
                                    builder.append(photoNameList.get(photoNameList.size() - 1 - i));
                                    builder.append("|");
                                }
                            }
                            imgUrls = builder.toString();
                            imgnames = builder.toString();
                            System.out.println("图片信息：" + imgUrls);
                        } else {
                            showToast(getString(R.string.upload_picture_again));

                        }
                    }
                });
                httpRequestTask.execute(ApiConstants.baseUrl + ApiConstants.uploadUrl, parames);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片
     */
    private void cropPhoto(Uri uri) {
        // Asks for a 1:1 crop at 250 by 250 pixels, returned in the result intent under request
        // code 13.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 13);
    }

    //获取图片的绝对路径
    private String[] getPhotoPaths(List<Uri> photoUris) {
        // Returns null for a null or empty list; otherwise one entry per URI in the same order,
        // and an entry is null where the path lookup fails.
        String[] photosPath;
        if (photoUris == null || photoUris.size() == 0) {
            photosPath = null;
        } else {
            photosPath = new String[photoUris.size()];
            int photoIndex = 0;
            for (Uri photoUri : photoUris) {
                photosPath[photoIndex++] = getRealPathFromUri(getActivity(), photoUri);
            }
        }

        return photosPath;
    }

    /**
     * Reads the DATA column of the first row. Returns null if the query gives no cursor or no
     * rows, and closes the cursor in both cases.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        String path = null;
        if (cursor != null && cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return path;
    }


    //动态九宫格photoAdapter
    public class PhotoAdapter extends BaseAdapter {

        /**
         * Inner class, so its handlers can edit the fragment's picUrlList, photoNameList and image
         * strings. The fragment constructs it with its own items list, so a removal through the
         * fragment's list also shows up here.
         */
        private List<TroubleBean> items;
        private Context context;
        /**
         * False for every adapter the fragment creates. True would show the images without delete
         * buttons or tap handling.
         */
        private boolean mIsEdit = false;

        public PhotoAdapter(List<TroubleBean> horizontalGridItems, Context context, boolean isEdit) {
            this.items = horizontalGridItems;
            this.context = context;
            mIsEdit = isEdit;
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
            return position;
        }

        /**
         * Rows are reused through ViewHolder. The listeners are set again on every call so they
         * capture the current position and flag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_driver_trouble_item, null);
                holder.picView = (ImageView) convertView.findViewById(R.id.pic_item);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // flag is read once per bind, and both click handlers below use the captured value.
            final boolean flag = items.get(position).isFlag();

            // Items added by the crop result all have flag true. A false item keeps whatever image
            // the row held and opens the picker when tapped.
            if (!mIsEdit) {
                if (flag) {
                    holder.picView.setImageBitmap(items.get(position).getBitmap());
                    holder.deleteView.setVisibility(View.VISIBLE);
                }
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (flag) {
                            // Removes the same index from items and picUrlList. photoNameList loses
                            // this photo's uploaded name only if its upload succeeded. The pipe
                            // string is then rebuilt newest first.
                            TroubleBean removedItem = MaintenanceApplyFragment.this.items.remove(position);
                            picUrlList.remove(position);
                            String removedName = uploadedNames.remove(removedItem);
                            if (removedName != null) {
                                photoNameList.remove(removedName);
                                StringBuilder builder = new StringBuilder();
                                for (int i = 0; i < photoNameList.size(); i++) {
                                    if (i == photoNameList.size() - 1) {
                                        builder.append(photoNameList.get(0));
                                    } else {
                                        builder.append(photoNameList.get(photoNameList.size() - 1 - i));
                                        builder.append("|");
                                    }
                                }
                                imgUrls = builder.toString();
                                imgnames = builder.toString();
                                System.out.println("备注信息：" + imgUrls);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
                holder.picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!flag) {
                            pickPicture();
                        } else {

                            // On KITKAT and later, the top of the window's visible frame is added
                            // to the on-screen y. For example, y 300 with a frame top of 60 gives
                            // 360.
                            int[] location = new int[2];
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

                            // Opens GalleryActivity with every resolved photo path, the tapped
                            // index and the tapped view's position and size.
                            // overridePendingTransition(0, 0) turns off the default switch
                            // animation.
                            Intent intent = new Intent(context, GalleryActivity.class);
                            Bundle b = new Bundle();
                            b.putStringArray("PHOTO_SOURCE_ID", getPhotoPaths(picUrlList));
                            intent.putExtras(b);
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
                holder.picView.setImageBitmap(items.get(position).getBitmap());
                holder.deleteView.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Holds a row's two image views so reused rows skip findViewById.
         */
        class ViewHolder {
            public ImageView picView;
            public ImageView deleteView;
        }
    }


    /**
     * Keeps only the text before the first space of the "date" extra, or the whole string if it
     * has no space. clickTime, set by whichever field opened the popup, chooses whether it becomes
     * bytime or buyCarTime, and the matching text view shows it.
     */
    private class DateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                selectDate = intent.getStringExtra("date");
                selectDate = selectDate.split(" ")[0];
                if (clickTime) {
                    bytime = selectDate;
                    autoLasttimeinput.setText(selectDate);
                } else {
                    buyCarTime = selectDate;
                    autoTvBuyCarTime.setText(selectDate);
                }
            }
        }
    }


}
