/*
 * Runs a fuel-request form. On creation it fetches a config that yields a data URL and a server
 * address. A handler message then starts a second request, whose company and vehicle lists fill
 * two drop-down pickers. Photos taken or picked are uploaded, and their returned URLs are kept in
 * picUrls, in troubleList (which backs the grid) and in remark as a '|'-joined string. Submitting
 * checks seven fields in order, shows a summary dialog and posts the request to the configured
 * address. A success resets the form, and a date broadcast receiver fills the time field.
 */
package com.obvoto.careasy.fragment.oil;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.GalleryActivity;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.bean.TroubleBean;
import com.obvoto.careasy.bean.oil.CarBean;
import com.obvoto.careasy.bean.oil.CompanyBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.CommonUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.FileUtils2;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.chatutils.AppConfig;
import com.obvoto.careasy.view.DatePickerPopup;
import com.obvoto.careasy.view.DropDownPopup;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.alertdialog.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请加油界面
 */
public class ApplyOilFragment extends BaseFragment implements View.OnClickListener, HttpRequestTask.ResultCallback {

    /**
     * Rows that open their drop-down popups when tapped. All are bound in lazyLoad, and their
     * listeners are set in initDropdowns and refreshPickers.
     */
    private RelativeLayout companyLayout;
    private RelativeLayout carLayout;
    private RelativeLayout payModeLayout;
    private RelativeLayout tradeLayout;
    private RelativeLayout oilLayout;
    private ImageView cameraView;
    private TextView carNumberText;
    private TextView companyText;
    private TextView payModeText;
    private TextView tradeTypeText;
    private TextView oilTypeText;
    private TextView timeText;
    /**
     * Preset amount button that is currently disabled to mark it as chosen. It is null when no
     * preset is chosen, after the amount field is tapped, or after a reset.
     */
    private TextView selectedAmountView;
    private EditText moneyEdit;
    /**
     * Created in lazyLoad. It handles message 291, which the config callback in loadConfig sends,
     * and starts requestOilData with the URL carried in the message bundle.
     */
    private Handler handler;
    private EditText fuelChargeEdit;//加油量
    /**
     * Read from fuelChargeEdit at submit time. Submit does not require it, so an empty value
     * reaches both the dialog and the request as an empty string.
     */
    private String fuelCharge;//加油量

    private PhotoGridAdapter photoAdapter;//Grid适配器
    /**
     * Set when the grid holds four photos and its trailing add tile has been removed. The delete
     * handler reads it to put the add tile back.
     */
    private boolean picLimitReached = false;
    /**
     * Uploaded photo URLs in upload order. They are the source of remark and of the photo list
     * passed to GalleryActivity.
     */
    private List<String> picUrls = new ArrayList<>();//图片地址
    /**
     * Entries with flag true carry a photo URL. While under the limit, a final entry with flag
     * false and a null URL acts as the add tile.
     */
    private List<TroubleBean> troubleList = new ArrayList<>();

    /**
     * companyNames and companyIds are parallel: the name at index i belongs to the id at index i.
     * Both are filled in the same loop in onResult.
     */
    final List<String> companyNames = new ArrayList<>();
    final List<String> companyIds = new ArrayList<>();
    final List<String> carNumbers = new ArrayList<>();
    private String company;
    /**
     * Set only by the company popup, and sent as oil_company_id.
     */
    private String companyId;
    private String carNo;
    private String time;
    private String payMode;
    private String tradeTypeName;
    /**
     * The chosen bargain option's index, as a string. tradeTypeName holds its visible label, which
     * is what submit checks.
     */
    private String tradeType;
    private String oilType;
    private String money;
    /**
     * Set to "0" just before each submit and sent as budan.
     */
    private String reissueFlag;
    /**
     * The chosen pay-mode option's index, as a string, sent as fuel_type.
     */
    private String fuelType;
    /**
     * Uploaded photo URLs joined by '|', newest first, and sent as beizhu.
     */
    private String remark;
    /**
     * Stays null until registered. registerDateReceiver returns early once it is set, so the
     * receiver is registered at most once.
     */
    private DateSelectReceiver dateReceiver;
    private DatePickerPopup timePicker;
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.car_easy_applyoil, container, false);
        // Starts the config request at once. Its result reaches the form only through handler,
        // which lazyLoad creates, so lazyLoad must have run before that response arrives.
        loadConfig();
        // Paired with unregisterDateReceiver in onDestroy.
        registerDateReceiver();
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        // Each button label must contain the character 元, because AmountClickListener keeps only
        // the text before it.
        TextView oil_100 = (TextView) rootView.findViewById(R.id.oil_expenses_100);
        TextView oil_200 = (TextView) rootView.findViewById(R.id.oil_expenses_200);
        TextView oil_300 = (TextView) rootView.findViewById(R.id.oil_expenses_300);
        TextView oil_400 = (TextView) rootView.findViewById(R.id.oil_expenses_400);
        TextView oil_500 = (TextView) rootView.findViewById(R.id.oil_expenses_500);
        TextView oil_600 = (TextView) rootView.findViewById(R.id.oil_expenses_600);
        oil_100.setOnClickListener(new AmountClickListener());
        oil_200.setOnClickListener(new AmountClickListener());
        oil_300.setOnClickListener(new AmountClickListener());
        oil_400.setOnClickListener(new AmountClickListener());
        oil_500.setOnClickListener(new AmountClickListener());
        oil_600.setOnClickListener(new AmountClickListener());

        moneyEdit = (EditText) rootView.findViewById(R.id.input_money);//限制输入两位小数
        // Tapping the field releases any selected preset button; see the input_money case in
        // onClick.
        moneyEdit.setOnClickListener(this);
        moneyEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Editing the Editable inside afterTextChanged fires this method again, so at most
                // one surplus digit is cut per pass. For example, "1.2345" becomes "1.235" and
                // then "1.23".
                String temp = editable.toString();
                int posDot = temp.indexOf(".");
                // The check needs a digit before the dot. For text that starts with the dot,
                // posDot is 0 and nothing is cut.
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        // For "12.345", posDot is 2 and 6 - 2 - 1 = 3 decimals, so delete(5, 6)
                        // removes the '5' and leaves "12.34".
                        editable.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });
        companyLayout = (RelativeLayout) rootView.findViewById(R.id.oil_company);
        companyText = (TextView) rootView.findViewById(R.id.oil_company_entity);
        RelativeLayout timeLayout = (RelativeLayout) rootView.findViewById(R.id.oil_time);
        timeText = (TextView) rootView.findViewById(R.id.oil_car_time_entity);
        timePicker = new DatePickerPopup(getActivity());
        // The time text is filled only by DateSelectReceiver, which listens for a broadcast
        // carrying a "date" extra.
        timePicker.dateMode = 0;
        timeLayout.setOnClickListener(this);

        payModeLayout = (RelativeLayout) rootView.findViewById(R.id.oil_fangshi);
        payModeText = (TextView) rootView.findViewById(R.id.oil_car_fangshi_entity);
        tradeLayout = (RelativeLayout) rootView.findViewById(R.id.oil_bargaining_mode);
        tradeTypeText = (TextView) rootView.findViewById(R.id.oil_car_bargaining_entity);
        carLayout = (RelativeLayout) rootView.findViewById(R.id.oil_car_number);
        carNumberText = (TextView) rootView.findViewById(R.id.oil_car_number_entity);
        oilLayout = (RelativeLayout) rootView.findViewById(R.id.oil_style_oils);
        oilTypeText = (TextView) rootView.findViewById(R.id.oil_oils_entity);
        fuelChargeEdit = (EditText) rootView.findViewById(R.id.fuel_charge_edit);//输入加油量
        fuelChargeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        fuelChargeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same two-decimal rule and trace as the amount field's watcher.
                String temp = editable.toString();
                int posDot = temp.indexOf(".");
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        editable.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });

        cameraView = (ImageView) rootView.findViewById(R.id.camera);
        cameraView.setOnClickListener(this);
        NoScrollGridView picGridView = (NoScrollGridView) rootView.findViewById(R.id.oil_picgridview);
        Button submitButton = (Button) rootView.findViewById(R.id.oil_submit);//提交按钮
        submitButton.setOnClickListener(this);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message code 291 is handled; its bundle carries the URL under the key
                // "url". Any other code is ignored.
                if (msg.what == 291) {
                    Bundle bundle = msg.getData();
                    String picurl = bundle.getString("url");
                    requestOilData(picurl);
                }
            }
        };
        // Pay mode, bargain and oil options come from static resources, so they are ready at once,
        // unlike the company and car lists.
        initDropdowns();
        // Runs before onResult has filled the lists. While both lists are empty, the company and
        // car rows only show a failure toast, until onResult calls this method again.
        refreshPickers();
        // With readOnly false, each tile gets delete and tap handlers.
        photoAdapter = new PhotoGridAdapter(getActivity(), false);
        picGridView.setAdapter(photoAdapter);
    }

    //重置表单（清除选项）
    private void resetForm() {
        // Clears the visible fields and the photo state. The codes behind the dropdowns
        // (companyId, fuelType, tradeType) keep their last values.
        companyText.setText("");
        timeText.setText("");
        payModeText.setText("");
        tradeTypeText.setText("");
        carNumberText.setText("");
        oilTypeText.setText("");
        moneyEdit.setText("");
        fuelChargeEdit.setText("");//加油量清除
        // The grid is refreshed only when it held entries, because an empty list needs no redraw.
        if (troubleList.size() != 0) {
            troubleList.clear();
            photoAdapter.notifyDataSetChanged();
        }
        picUrls.clear();
        // Returns the grid to its no-photo state, with the camera icon shown again below.
        picLimitReached = false;
        remark = "";
        if (cameraView != null) {
            cameraView.setVisibility(View.VISIBLE);
        }
        // Re-enables the preset button that was marked as chosen.
        if (selectedAmountView != null) {
            selectedAmountView.setEnabled(true);
            selectedAmountView = null;
        }
        moneyEdit.setText("");
    }

    //下拉选项
    private void initDropdowns() {
        //加油方式
        final List<String> fangshi = Arrays.asList(getResources().getStringArray(R.array.oil_fangshi));
        // The chosen option's index, not its label, becomes the code that is sent. Picking the
        // second pay mode, for example, sets fuelType to "1".
        OptionListAdapter fangshiAdapter = new OptionListAdapter(getActivity(), fangshi);
        fangshiAdapter.setData(fangshi, 0);
        final DropDownPopup fangshiPopup = new DropDownPopup(getActivity());
        fangshiPopup.setAdapter(fangshiAdapter);
        fangshiPopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position < 0 || position > fangshi.size()) {
                    return;
                }
                payModeText.setText(fangshi.get(position));
                fuelType = Integer.toString(position);
            }
        });
        payModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The width is set on each open so that the popup matches the row's current width.
                fangshiPopup.setWidth(payModeLayout.getWidth());
                fangshiPopup.showAsDropDown(payModeLayout);
            }
        });
        //议价方式
        final List<String> bargain = Arrays.asList(getResources().getStringArray(R.array.bargain_type));
        OptionListAdapter bargainAdapter = new OptionListAdapter(getActivity(), bargain);
        bargainAdapter.setData(bargain, 0);
        final DropDownPopup bargainPopup = new DropDownPopup(getActivity());
        bargainPopup.setAdapter(bargainAdapter);
        bargainPopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position < 0 || position > bargain.size()) {
                    return;
                }
                tradeTypeText.setText(bargain.get(position));
                tradeType = Integer.toString(position);
            }
        });
        tradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bargainPopup.setWidth(tradeLayout.getWidth());
                bargainPopup.showAsDropDown(tradeLayout);
            }
        });
        //油类型
        final List<String> oils = Arrays.asList(getResources().getStringArray(R.array.oils));
        // Only the label is kept for oils. At submit, the text up to and including the first '#'
        // is sent as oil_type.
        OptionListAdapter oilsAdapter = new OptionListAdapter(getActivity(), oils);
        oilsAdapter.setData(oils, 0);
        final DropDownPopup oilsPopup = new DropDownPopup(getActivity());
        oilsPopup.setAdapter(oilsAdapter);
        oilsPopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onSelect(int position) {
                if (position < 0 || position > oils.size()) {
                    return;
                }
                oilTypeText.setText(oils.get(position));
            }
        });
        oilLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oilsPopup.setWidth(oilLayout.getWidth());
                oilsPopup.showAsDropDown(oilLayout);
            }
        });
    }

    //获取加油服务地址
    private void loadConfig() {
        HttpRequestTask httpRequestTask = new HttpRequestTask(getActivity(), null);
        httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> headers) {
                // The response's model is a JSON string with url and address keys. url is stored
                // in AppConfig and handed to requestOilData through handler.
                Map<String, Object> map = JsonUtils.toMap(result.get("model").toString());
                String advertiseUrl = map.get("url").toString();
                System.out.println(advertiseUrl);
                AppConfig.getInstance().setConfigUrl(advertiseUrl);
                // Photo upload and submit both prefix their paths with this address, and they read
                // it when they are called.
                ApiConstants.oilServerAddress = map.get("address").toString();
                Log.d("--加油IP--", ApiConstants.oilServerAddress);
                Message msg = new Message();
                msg.what = 291;
                Bundle bundle = new Bundle();
                bundle.putString("url", advertiseUrl);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
        httpRequestTask.setRequestMode(0);
        httpRequestTask.execute(ApiConstants.oilConfigUrl);

    }

    /**
     * Asks the URL from the config for data with status=oil. The fragment's own onResult handles
     * the reply.
     */
    private void requestOilData(String url) {
        Log.d("---", "url: " + url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("status", "oil");
        HttpRequestTask task = new HttpRequestTask(getActivity(), null);
        task.setCallback(this);
        task.setRequestMode(0);
        task.execute(url, params);
    }

    @Override
    public void onResult(Map<String, Object> result, Map<String, String> headers) {
        try {
            Map<String, Object> dataInfo = JsonUtils.toMap(result.get("model").toString());
            String oilComoanyDTOList = dataInfo.get("oilComoanyDTOList").toString();
            String gongwuCarDTOList = dataInfo.get("gongwuCarDTOList").toString();
            TypeToken<List<CompanyBean>> typeToken = new TypeToken<List<CompanyBean>>() {
            };
            TypeToken<List<CarBean>> typeToken1 = new TypeToken<List<CarBean>>() {
            };
            List<CompanyBean> companyList = JsonUtils.fromJson(oilComoanyDTOList, typeToken);
            List<CarBean> carList = JsonUtils.fromJson(gongwuCarDTOList, typeToken1);
            companyNames.clear();
            companyIds.clear();
            carNumbers.clear();
            for (CompanyBean bean : companyList) {
                companyNames.add(bean.getCompanyname());
                companyIds.add(bean.getOil_company_id());
            }
            for (CarBean bean : carList) {
                carNumbers.add(bean.getCarno());
            }
            refreshPickers();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    /**
     * 加油单位、车牌号刷新下拉列表
     */
    private void refreshPickers() {
        // If both lists are empty, the rows only toast. If either list has entries, both popups
        // are built.
        if (companyNames.size() == 0 && carNumbers.size() == 0) {
            companyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showToast(getString(R.string.get_oil_company_fail));
                }
            });
            carLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showToast(getString(R.string.get_oil_car_no_fail));//弹出提示
                }
            });
        } else {
            // Each call builds new adapters and popups and installs new row listeners, replacing
            // those from the last call.
            OptionListAdapter companyAdapter = new OptionListAdapter(getActivity(), companyNames);
            companyAdapter.setData(companyNames, 0);
            final DropDownPopup companyPopup = new DropDownPopup(getActivity());
            companyPopup.setAdapter(companyAdapter);
            companyPopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                @Override
                public void onSelect(int position) {
                    if (position < 0 || position > companyNames.size()) {
                        return;
                    }
                    companyText.setText(companyNames.get(position));
                    // The id comes from the parallel list at the same index as the chosen name.
                    companyId = companyIds.get(position);
                }
            });
            companyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows a toast when there are no names, but still opens the popup afterwards.
                    if (companyNames.size() == 0) {
                        showToast(getString(R.string.no_oil_company));
                    }
                    companyPopup.setWidth(companyLayout.getWidth());
                    companyPopup.showAsDropDown(companyLayout);
                }
            });

            OptionListAdapter carAdapter = new OptionListAdapter(getActivity(), carNumbers);
            carAdapter.setData(carNumbers, 0);
            final DropDownPopup carPopup = new DropDownPopup(getActivity());
            carPopup.setAdapter(carAdapter);
            carPopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                @Override
                public void onSelect(int position) {
                    if (position < 0 || position > carNumbers.size()) {
                        return;
                    }
                    carNumberText.setText(carNumbers.get(position));
                }
            });
            carLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    carPopup.setWidth(carLayout.getWidth());
                    carPopup.showAsDropDown(carLayout);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Routes clicks for the time row, camera icon, amount field and submit button. The
        // dropdown rows and preset buttons have their own listeners.
        switch (view.getId()) {
            case R.id.oil_time : {
                showTimePicker();
                break;
            }
            case R.id.camera:
                showPhotoOptions();
                break;
            case R.id.input_money:
                // Typing a custom amount frees the preset selection, so that button can be chosen
                // again.
                if (selectedAmountView != null) {
                    selectedAmountView.setEnabled(true);
                    selectedAmountView = null;
                }
                break;
            case R.id.oil_submit:
                submitForm();
                break;
            default:
                break;
        }
    }

    private void showTimePicker() {
        // Pins the date popup to the bottom of the apply_oil_root view.
        timePicker.showAtLocation((View) rootView.findViewById(R.id.apply_oil_root), Gravity.BOTTOM, 0, 0);
    }

    private void showPhotoOptions() {
        showPhotoSourceDialog();
    }

    private void submitForm() {
        // Copies the visible texts into fields that showConfirmDialog and its submit listener read
        // later.
        company = companyText.getText().toString().trim();
        time = timeText.getText().toString().trim();
        payMode = payModeText.getText().toString().trim();
        tradeTypeName = tradeTypeText.getText().toString().trim();
        carNo = carNumberText.getText().toString().trim();
        oilType = oilTypeText.getText().toString().trim();
        money = moneyEdit.getText().toString().trim();
        fuelCharge=fuelChargeEdit.getText().toString().trim();//获取加油量
        // Checks fields in a fixed order and stops at the first empty one. For example, with a
        // company set but no time, only the time toast appears.
        if (TextUtils.isEmpty(company)) {
            showToast(getString(R.string.oil_no_company));//判断有没有选单位
        } else if (TextUtils.isEmpty(time)) {
            showToast(getString(R.string.oil_no_time));
        } else if (TextUtils.isEmpty(payMode)) {
            showToast(getString(R.string.oil_no_fangshi));
        } else if (TextUtils.isEmpty(tradeTypeName)) {
            showToast(getString(R.string.oil_no_bargain));
        } else if (TextUtils.isEmpty(carNo)) {
            showToast(getString(R.string.oil_no_carno));
        } else if (TextUtils.isEmpty(oilType)) {
            showToast(getString(R.string.oil_no_oils));
        } else if (TextUtils.isEmpty(money)) {
            showToast(getString(R.string.oil_no_money));
        } else {
            // Reached only when all seven checked fields are non-empty.
            showConfirmDialog();
        }
    }
    private void showConfirmDialog() {
        View form = View.inflate(getActivity(), R.layout.car_easy_oil_apply_dialog, null);
        final Dialog dialog = DialogUtils.createDialog(getActivity(),form,getString(R.string.orderdetails),1f,0.5f);
        // These local views share names with the fragment's fields and shadow them, so the setText
        // calls below change only the dialog.
        TextView companyText = (TextView) form.findViewById(R.id.oil_company_entity);
        TextView userTimeText = (TextView) form.findViewById(R.id.oil_car_time_entity);
        TextView payModeText = (TextView) form.findViewById(R.id.oil_car_fangshi_entity);
        TextView tradeTypeText = (TextView) form.findViewById(R.id.oil_car_bargaining_entity);
        TextView carNumberText = (TextView) form.findViewById(R.id.oil_car_number_entity);
        TextView oilTypeText = (TextView) form.findViewById(R.id.oil_oils_entity);
        TextView moneyText = (TextView) form.findViewById(R.id.oil_money_entity);
        TextView fuelChargeText = (TextView) form.findViewById(R.id.fuel_charge_edit_view);
        companyText.setText(company);
        userTimeText.setText(time);
        payModeText.setText(payMode);
        tradeTypeText.setText(tradeTypeName);
        carNumberText.setText(carNo);
        oilTypeText.setText(oilType);
        // The unit text is appended even when the fuel amount is empty.
        fuelChargeText.setText(fuelCharge+getString(R.string.sheng));
        // Formatted by the same CommonUtils.formatMoney call whose result is sent as prefee.
        moneyText.setText(CommonUtils.formatMoney(money));
        //取消
        Button dialog_cancel = (Button) form.findViewById(R.id.cancel_button);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
                   public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        Button submit_dialog = (Button) form.findViewById(R.id.submit_dialog);
        submit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reissueFlag = "0";
                dialog.dismiss();
                Map<String, String> params = new HashMap<String, String>();
                params.put("oil_company_id", companyId);
                params.put("fuel_time", time);
                params.put("fuel_type", fuelType);
                params.put("trade_type", tradeType);
                params.put("car_no", carNo);
                // Sends the oil label up to and including its first '#': "92#x" gives "92#". With
                // no '#', indexOf gives -1 and the substring is empty.
                params.put("oil_type", oilType.substring(0, oilType.indexOf('#') + 1));
                params.put("prefee", CommonUtils.formatMoney(money));
                Log.i("ApplyOilFragment", "onClick: "+remark);
                // The '|'-joined URLs of the uploaded photos.
                params.put("beizhu", remark);
                params.put("budan", reissueFlag);
                params.put("fuelCharge",fuelCharge);//加油量
                HttpRequestTask task = new HttpRequestTask(getActivity(), null);
                task.setRequestMode(0);
                task.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, Map<String, String> headers) {
                        // A null result is ignored. Any other result clears picUrls and remark
                        // before the status is checked, while the grid entries stay until
                        // resetForm.
                        if (result != null) {
                            picUrls.clear();
                            remark = "";
                            String status = (String) result.get("result");
                            String message = (String) result.get("message");
                            if ("success".equals(status)) {
                                showToast(message);
                                // Only a "success" status resets the form. A "fail" status shows
                                // the server message, and other statuses do nothing.
                                resetForm();
                            } else if ("fail".equals(status)) {
                                showToast(message);
                            }
                        }
                    }
                });
                // The base address comes from the config callback, so this request uses whatever
                // oilServerAddress held at tap time.
                task.execute(ApiConstants.oilServerAddress + ApiConstants.applyOilPath, params);//调用加油服务器，提交申请
            }
        });
    }

    // 弹出选择图片来源的对话框
    private void showPhotoSourceDialog() {
        String message = getString(R.string.upload_pic2);
        String cameraCancel = getString(R.string.cancel);

        // The take-photo and pick-photo buttons each start the matching activity and then dismiss.
        // No confirm action is set.
        new ConfirmDialog(getActivity(), 5).setTitleText(message).setContentText("").setCancelText(cameraCancel)
              .setConfirmClickListener(null).setTakePhotoClickListener(new ConfirmDialog.AlertButtonListener() {

                  @Override
                  public void onClick(ConfirmDialog dialog) {
                      takePhoto();
                      dialog.dismiss();
                  }
              }).setPickPhotoClickListener(new ConfirmDialog.AlertButtonListener() {

                  @Override
                  public void onClick(ConfirmDialog dialog) {
                      pickFromGallery();
                      dialog.dismiss();
                  }
              }).show();
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 12 is matched in onActivityResult to read the chosen image.
        startActivityForResult(intent, 12);
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (FileUtils2.hasSdCard()) {
            // With external storage present, the camera writes the full image to this fixed file,
            // which onActivityResult reads back; each capture overwrites it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tak_photo.jpg")));
        }
        // Request code 11 is matched in onActivityResult.
        startActivityForResult(intent, 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 12) {
            // The gallery branch checks only that data is non-null; it does not check resultCode.
            if (data != null) {
                Uri selectedImageUri = data.getData();
                String selectedImagePath = getRealPathFromUri(getActivity(), selectedImageUri);
                // When the content Uri cannot be mapped to a file path, nothing is uploaded.
                if (selectedImagePath != null) {
                    File file = new File(selectedImagePath);
                    uploadPhoto(file);
                }
            }
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            if (FileUtils2.hasSdCard()) {
                File file = new File(Environment.getExternalStorageDirectory(), "tak_photo.jpg");
                uploadPhoto(file);
            } else {
                showToast(getString(R.string.nosdcard));
            }
        }
        // Forwarded after handling so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadPhoto(File file) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("oil", "oil");
        // The image is passed by its absolute file path under the key "image".
        map.put("image", file.getAbsolutePath());
        HttpRequestTask task = new HttpRequestTask(getActivity(), null);
        task.setRequestMode(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(final Map<String, Object> result, Map<String, String> headers) {
                String status = (String) result.get("result");
                // On success, model is a JSON string whose pic value is the stored photo's URL.
                if (!TextUtils.isEmpty(status) && "success".equals(status)) {
                    Map<String, Object> upResult = JsonUtils.toMap(result.get("model").toString());
                    String url = upResult.get("pic").toString();//返回的是图片的url
                    picUrls.add(url);
                    // The first upload also creates the trailing add tile, so each new photo is
                    // inserted just before the last entry.
                    if (troubleList.size() < 1) {
                        final TroubleBean troubleBean = new TroubleBean();
                        troubleBean.setFlag(false);
                        troubleBean.setUrl(null);
                        troubleList.add(troubleBean);
                    }
                    final TroubleBean t = new TroubleBean();
                    t.setFlag(true);
                    t.setUrl(url);
                    // Trace: an empty list becomes [add], then [p1, add]. After four uploads it is
                    // [p1..p4, add], size 5.
                    troubleList.add(troubleList.size() - 1, t);
                    // At size 5 the trailing add tile is removed, leaving four photos. The camera
                    // icon is hidden and the limit flag is set.
                    if (troubleList.size() >= 5) {   //限制图片为4张
                        troubleList.remove(troubleList.size() - 1);
                        picLimitReached = true;
                        if (cameraView != null) {
                            cameraView.setVisibility(View.GONE); //图片达到四张时，隐藏相机图片
                        }
                    } else {
                        if (cameraView != null) {
                            cameraView.setVisibility(View.VISIBLE);
                        }
                    }
                    StringBuilder sb = new StringBuilder();

                    // Builds the list newest first: for [a, b, c], i=0 adds "c|", i=1 adds "b|"
                    // and i=2 adds "a", giving "c|b|a". A single URL gives just "a".
                    for (int i = 0; i < picUrls.size(); i++) {
                        if (i == picUrls.size() - 1) {
                            sb.append(picUrls.get(0));
                        } else {
                            sb.append(picUrls.get(picUrls.size() - i - 1));
                            sb.append("|");
                        }
                    }
                    remark = sb.toString();
                    photoAdapter.notifyDataSetChanged();
                } else {
                    // Covers an empty or non-success status.
                    showToast(getString(R.string.upload_picture_again));
                }
            }
        });
        task.execute(ApiConstants.oilServerAddress + ApiConstants.uploadOilPicPath, map);
    }

    //监听日期事件
    private void registerDateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The receiver only reacts to this action, which DateSelectReceiver checks again.
        intentFilter.addAction("com.zkml.careasydriverapp.dateselectaction");
        if (dateReceiver != null) {
            return;
        }
        dateReceiver = new ApplyOilFragment.DateSelectReceiver();
        // Registered on the host activity, so unregistering must use the same activity.
        getActivity().registerReceiver(dateReceiver, intentFilter);
    }

    private void unregisterDateReceiver() {
        getActivity().unregisterReceiver(dateReceiver);
    }

    private class DateSelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies the broadcast's "date" extra into the time row.
            if (intent.getAction().equals("com.zkml.careasydriverapp.dateselectaction")) {
                //接受日期选择，将时间放在Id为oil_car_time_entity的TextView上
                timeText.setText(intent.getStringExtra("date"));
            }
        }
    }

    private class AmountClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            TextView amountView = (TextView) view;
            if (selectedAmountView == null) {
                selectedAmountView = amountView;
            } else {
                // Only one preset button is disabled at a time.
                selectedAmountView.setEnabled(true);
            }
            selectedAmountView = amountView;
            selectedAmountView.setEnabled(false);
            String amount = selectedAmountView.getText().toString().trim();
            money = amount.substring(0, amount.indexOf("元"));
            // Setting the text runs the two-decimal watcher. submitForm later reads the amount
            // back from this field.
            moneyEdit.setText(CommonUtils.formatMoney(money));
        }
    }

    /**
     * Reads the media DATA column from the first row of the query result as the file path; null
     * when the query gives no row or no such column.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        // The projection asks for the DATA column only.
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = null;
        try {
            if (cursor.moveToFirst()) {
                path = cursor.getString(
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path once the query has returned a cursor.
            cursor.close();
        }
        return path;//得到内存卡上的原始url
    }

    /**
     * Renders troubleList as photo tiles and an add tile. readOnly chooses between an editable
     * grid and a view-only one.
     */
    private class PhotoGridAdapter extends BaseAdapter {

        private Context context;
        private boolean readOnly = false;

        private PhotoGridAdapter(Context context, boolean readOnly) {
            this.context = context;
            this.readOnly = readOnly;
        }

        @Override
        public int getCount() {
            // Each call reads troubleList directly, so callers must call notifyDataSetChanged
            // after changing it.
            return troubleList != null ? troubleList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return troubleList != null ? troubleList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(context).inflate(R.layout.car_easy_driver_trouble_item, parent, false);
            ImageView pic_item = (ImageView) view.findViewById(R.id.pic_item);
            ImageView delete = (ImageView) view.findViewById(R.id.delete);

            if (!readOnly) {
                if (troubleList.get(position).isFlag()) {
                    // Loads the URL with "https" replaced by "http". An empty URL, or the text
                    // "null", falls back to the add icon.
                    if (!TextUtils.isEmpty(troubleList.get(position).getUrl()) && !"null".equals(troubleList.get(position).getUrl())) {
                        Glide.with(getActivity()).load(troubleList.get(position).getUrl().replace("https", "http")).placeholder(R.mipmap.car_easy_add_loading_icon).into(pic_item);
                    } else {
                        pic_item.setImageResource(R.mipmap.cxz_sos_accident_button_add_image);
                    }
                    delete.setVisibility(View.VISIBLE);
                } else {
                    pic_item.setImageResource(R.mipmap.cxz_sos_accident_button_add_image);
                    delete.setVisibility(View.GONE);
                }
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only photo tiles react; the add tile has no visible delete button.
                        if (troubleList.get(position).isFlag()) {
                            // With one photo plus the add tile, the list is emptied entirely, back
                            // to the state before any upload.
                            if (troubleList.size() <= 2) {
                                troubleList.clear();
                                if (cameraView != null) {
                                    cameraView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                troubleList.remove(position);
                            }
                            // After a delete from the full state of four photos with no add tile,
                            // three entries remain. Trace: deleting p2 from [p1..p4] gives [p1,
                            // p3, p4], and then the add tile is appended.
                            if (troubleList.size() == 3 && picLimitReached) {
                                final TroubleBean t = new TroubleBean();
                                t.setFlag(false);
                                t.setUrl(null);
                                troubleList.add(t);
                                picLimitReached = false;
                            }
                            if (troubleList.size() <= 4) {
                                if (cameraView != null) {
                                    cameraView.setVisibility(View.VISIBLE);
                                }
                            }
                            // The grid position is used as the picUrls index. Both lists keep
                            // upload order, so the same photo sits at the same index in each.
                            // remark is rebuilt newest first, as in uploadPhoto.
                            if (position <= picUrls.size()) {
                                picUrls.remove(position);
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < picUrls.size(); i++) {
                                    if (i == picUrls.size() - 1) {
                                        sb.append(picUrls.get(0));
                                    } else {
                                        sb.append(picUrls.get(picUrls.size() - 1 - i));
                                        sb.append("|");
                                    }
                                }
                                remark = sb.toString();
                            }
                            PhotoGridAdapter.this.notifyDataSetChanged();
                        }
                    }
                });

                pic_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The add tile opens the photo source dialog. A photo tile opens
                        // GalleryActivity with every URL, the tapped position and the tile's
                        // screen bounds.
                        if (!troubleList.get(position).isFlag()) {
                            showPhotoSourceDialog();
                        } else {
                            int[] location = new int[2];
                            // On KITKAT and newer, the top of the window's visible frame is added
                            // to the tile's on-screen y coordinate.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Rect outRect = new Rect();
                                ((Activity) context).getWindow().getDecorView()
                                        .getWindowVisibleDisplayFrame(outRect);
                                int heightStatus = outRect.top;
                                view.getLocationOnScreen(location);
                                location[1] = heightStatus + location[1];
                            } else {
                                view.getLocationOnScreen(location);
                            }
                            view.invalidate();
                            int width = view.getWidth();
                            int height = view.getHeight();
                            Intent intent = new Intent(context, GalleryActivity.class);
                            Bundle extras = new Bundle();
                            extras.putStringArray("PHOTO_SOURCE_ID", picUrls.toArray(new String[picUrls.size()]));
                            intent.putExtras(extras);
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
                // The read-only branch shows images with no delete or tap handlers.
                if (troubleList.get(position).isFlag()) {
                    Glide.with(getActivity()).load(troubleList.get(position).getUrl().replace("https", "http")).into(pic_item);
                    delete.setVisibility(View.GONE);
                } else {
                    pic_item.setImageResource(R.mipmap.cxz_sos_accident_button_add_image);
                    delete.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }

    //注销日期广播
    @Override
    public void onDestroy() {
        // Undoes the registration from onCreateView before the base class tears down.
        unregisterDateReceiver();
        super.onDestroy();
    }


}
