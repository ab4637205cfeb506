/*
 * Collects a fuel entry form and posts it to the server together with up to four uploaded photos.
 * onCreate builds the views, then queues a handler message whose handling fetches the company and
 * car lists; onResult fills companyNames, companyIds and carNos and rebuilds those two dropdowns.
 * Each photo taken or picked is uploaded at once: the returned URL goes into picUrls, a grid item
 * goes into pics, and remark is rebuilt as the URLs joined newest first with "|". submitForm
 * checks the required fields and shows a confirmation dialog, whose submit button sends the values
 * plus remark; a "success" reply clears the form through resetForm. A broadcast receiver
 * registered in onCreate supplies the chosen date and is unregistered in onDestroy.
 */
package com.obvoto.careasy.activity.oil;

import android.app.ActionBar;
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

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.GalleryActivity;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.bean.TroubleBean;
import com.obvoto.careasy.bean.oil.CarBean;
import com.obvoto.careasy.bean.oil.CompanyBean;
import com.obvoto.careasy.constant.ApiConstants;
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
 * Implements ResultCallback so that the list fetch started in fetchOilData reports to onResult;
 * the upload and submit requests use their own anonymous callbacks instead.
 */
public class OilBuDanActivity extends BaseActivity implements View.OnClickListener, HttpRequestTask.ResultCallback{

    /**
     * The preset amount view that is currently chosen. It is kept disabled to mark the choice, and
     * it is null when nothing is chosen or after the amount field has been clicked.
     */
    private TextView selectedAmountView;
    private DatePickerPopup timePicker;
    /**
     * Registered in onCreate and unregistered in onDestroy; it writes the received date into
     * timeText.
     */
    private DateSelectReceiver dateReceiver;

    private TextView companyText;
    private TextView timeText;
    private TextView fuelTypeText;
    private TextView bargainText;
    private TextView carNoText;
    private TextView oilTypeText;

    private ImageView cameraButton;
    private EditText moneyInput;
    private EditText fuelChargeInput;

    private RelativeLayout companyLayout;
    private RelativeLayout fuelTypeLayout;
    private RelativeLayout bargainLayout;
    private RelativeLayout carNumberLayout;
    private RelativeLayout oilTypeLayout;

    private PicAdapter picAdapter;
    private Handler handler;

    /**
     * submitForm reads these values from the views just before the confirmation dialog opens. The
     * exceptions are companyId, fuelTypeCode and tradeTypeCode, which the dropdown listeners set
     * to the selected id or index, and remark, which the upload and delete paths rebuild from
     * picUrls.
     */
    private String company;
    private String companyId;
    private String time;
    private String fuelTypeName;
    private String fuelTypeCode;
    private String tradeTypeName;
    private String tradeTypeCode;
    private String carNo;
    private String oilType;
    private String money;
    private String fuelCharge;
    private String remark;
    /**
     * Uploaded image URLs in upload order. Images are inserted into pics ahead of the placeholder,
     * so grid position i of an image item matches index i here.
     */
    private List<String> picUrls = new ArrayList<>();
    /**
     * Grid items: image items (flag true) followed by at most one placeholder (flag false) that
     * opens the photo chooser. The placeholder is dropped once four images are present.
     */
    private List<TroubleBean> pics = new ArrayList<>();
    /**
     * companyNames and companyIds are parallel lists, so one selected position indexes both. All
     * three lists start empty and only grow in onResult.
     */
    final List<String> companyNames = new ArrayList<>();
    final List<String> companyIds = new ArrayList<>();
    final List<String> carNos = new ArrayList<>();
    /**
     * Sent as the "budan" value; it is set to "1" when the confirmation dialog's submit button is
     * pressed.
     */
    private String budanFlag;
    /**
     * Set when the fourth image removes the placeholder. The delete handler reads it to put the
     * placeholder back, and resetForm clears it.
     */
    private boolean picLimitReached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_applyoil);

        // initViews has to run before sendUrlMessage, because it creates the handler that the
        // message is sent to. It also installs the fallback click messages that apply until the
        // lists arrive.
        initActionBar();
        initViews();

        sendUrlMessage();
        registerDateReceiver();
    }

    /**
     * Replaces the action bar content with a custom title view whose back button finishes the
     * activity. If the window has no action bar, nothing is set.
     */
    private void initActionBar(){
        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_oil_title);

            View v = actionBar.getCustomView();
            Button btn = ((Button) v.findViewById(R.id.btn_title_back));
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    OilBuDanActivity.this.finish();
                }
            });
            TextView titleBar = (TextView) v.findViewById(R.id.titlebar);
            titleBar.setText(R.string.oilbudan);
        }
    }

    /**
     * Looks up the form views and wires their listeners, creates the handler used by
     * sendUrlMessage, and then sets up the dropdowns and the photo grid.
     */
    private void initViews(){
        TextView listener100 = (TextView) findViewById(R.id.oil_expenses_100);
        TextView listener200 = (TextView) findViewById(R.id.oil_expenses_200);
        TextView listener300 = (TextView) findViewById(R.id.oil_expenses_300);
        TextView listener400 = (TextView) findViewById(R.id.oil_expenses_400);
        TextView listener500 = (TextView) findViewById(R.id.oil_expenses_500);
        TextView listener600 = (TextView) findViewById(R.id.oil_expenses_600);

        // Each preset amount view gets its own AmountClickListener instance; the instances share
        // state only through selectedAmountView.
        listener100.setOnClickListener(new AmountClickListener());
        listener200.setOnClickListener(new AmountClickListener());
        listener300.setOnClickListener(new AmountClickListener());
        listener400.setOnClickListener(new AmountClickListener());
        listener500.setOnClickListener(new AmountClickListener());
        listener600.setOnClickListener(new AmountClickListener());

        moneyInput = (EditText)findViewById(R.id.input_money);
        // Clicking the amount field clears a preset selection in onClick, so a typed amount
        // replaces it.
        moneyInput.setOnClickListener(this);
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 删除“.”后面超过2位后的数据
                String text = s.toString();
                // Keeps at most two digits after the first dot by deleting the character at
                // dotIndex + 3. The deletion fires this watcher again, so longer input is trimmed
                // one digit per pass: "1.23456" becomes "1.2356", then "1.236", then "1.23". A dot
                // at index 0 is left alone, because dotIndex must be positive.
                int dotIndex = text.indexOf(".");
                if (dotIndex > 0 && text.length() - dotIndex - 1 > 2) {
                    s.delete(dotIndex + 3, dotIndex + 4);
                }
            }
        });

        companyLayout = (RelativeLayout) findViewById(R.id.oil_company);
        companyText = (TextView) findViewById(R.id.oil_company_entity);

        ((RelativeLayout)findViewById(R.id.oil_time)).setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.oil_car_time_entity);
        timePicker = new DatePickerPopup(this);
        timePicker.maxValue = Integer.MAX_VALUE;

        fuelTypeLayout = (RelativeLayout) findViewById(R.id.oil_fangshi);
        fuelTypeText = (TextView) findViewById(R.id.oil_car_fangshi_entity);
        bargainLayout = (RelativeLayout) findViewById(R.id.oil_bargaining_mode);
        bargainText = (TextView) findViewById(R.id.oil_car_bargaining_entity);
        carNumberLayout = (RelativeLayout) findViewById(R.id.oil_car_number);
        carNoText = (TextView) findViewById(R.id.oil_car_number_entity);
        oilTypeLayout = (RelativeLayout) findViewById(R.id.oil_style_oils);
        oilTypeText = (TextView) findViewById(R.id.oil_oils_entity);
        fuelChargeInput = (EditText) findViewById(R.id.fuel_charge_edit);
        // Only this field gets a decimal number input type in code; the amount field keeps
        // whatever the layout declares.
        fuelChargeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        fuelChargeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 删除“.”后面超过2位后的数据
                String text = s.toString();
                // Same two-decimal trimming as the amount field. For example, "7.505" has dotIndex
                // 1 and three decimals, so index 4 is deleted, leaving "7.50".
                int dotIndex = text.indexOf(".");
                if (dotIndex > 0 && text.length() - dotIndex - 1 > 2) {
                    s.delete(dotIndex + 3, dotIndex + 4);
                }
            }
        });

        cameraButton = (ImageView) findViewById(R.id.camera);
        cameraButton.setOnClickListener(this);

        NoScrollGridView picGrid = (NoScrollGridView) findViewById(R.id.oil_picgridview);

        ((Button) findViewById(R.id.oil_submit)).setOnClickListener(this);

        // Created with the no-argument constructor, so it is bound to the looper of the thread
        // that runs onCreate. It acts only on what == 291, which matches the message built in
        // sendUrlMessage, and passes that message's url on to fetchOilData.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 291){
                    Bundle data = msg.getData();
                    String url = data.getString("url");
                    fetchOilData(url);
                }
            }
        };

        initDropdowns();
        // At this point the lists are still empty, so the company and car rows first only show
        // failure messages. onResult calls this method again once the lists have data.
        buildCompanyAndCarDropdowns();

        // readOnly is false, so the grid shows thumbnails loaded from URLs, with delete buttons,
        // rather than bitmaps.
        picAdapter = new PicAdapter(OilBuDanActivity.this, false);
        picGrid.setAdapter(picAdapter);
    }

    /**
     * Clears the form after a successful submit: all texts, the photos, the uploaded URLs, remark
     * and the limit flag, and it re-enables any preset amount. companyId, fuelTypeCode and
     * tradeTypeCode keep their old values. Because submitForm validates the visible texts, the
     * user still has to pick again before the next submit.
     */
    private void resetForm(){
        companyText.setText("");
        timeText.setText("");
        fuelTypeText.setText("");
        bargainText.setText("");
        carNoText.setText("");
        oilTypeText.setText("");
        moneyInput.setText("");
        fuelChargeInput.setText("");
        if(pics.size() != 0){
            pics.clear();
            picAdapter.notifyDataSetChanged();
        }
        remark = "";
        picUrls.clear();
        picLimitReached = false;
        // With no photos left, the camera button is shown again, undoing the hide that happens
        // when four images are present.
        if(cameraButton != null) {
            cameraButton.setVisibility(View.VISIBLE);
        }
        if(selectedAmountView != null){
            selectedAmountView.setEnabled(true);
            selectedAmountView = null;
        }
        moneyInput.setText("");
    }

    /**
     * Builds three popups from string arrays. The fuel type and trade type popups store the chosen
     * index as a decimal string, so the third entry gives "2". The oil grade popup only sets its
     * text, which submitForm reads later.
     */
    private void initDropdowns() {
        final List<String> oilTypes = Arrays.asList(getResources().getStringArray(R.array.oil_fangshi));
        final OptionListAdapter oilTypeAdapter = new OptionListAdapter(this, oilTypes);
        oilTypeAdapter.setData(oilTypes, 0);
        final DropDownPopup oilTypePopup = new DropDownPopup(this);
        oilTypePopup.setAdapter(oilTypeAdapter);
        oilTypePopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onOptionSelected(int position) {
                if (position >= 0 && position <= oilTypes.size()) {
                    fuelTypeText.setText(oilTypes.get(position));
                    fuelTypeCode = Integer.toString(position);
                }
            }
        });
        fuelTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is sized to the row's width each time it opens, because the row has
                // been measured by then.
                oilTypePopup.setWidth(fuelTypeLayout.getWidth());
                oilTypePopup.showAsDropDown(fuelTypeLayout);
            }
        });

//交易类型
        final List<String> oilTypesBargain = Arrays.asList(getResources().getStringArray(R.array.bargain_type));
        // Same pattern as the fuel type popup; the chosen index becomes tradeTypeCode, which is
        // sent as trade_type.
        final OptionListAdapter oilTypeAdapterBargain = new OptionListAdapter(this, oilTypesBargain);
        oilTypeAdapterBargain.setData(oilTypesBargain, 0);
        final DropDownPopup oilTypePopupBargain = new DropDownPopup(this);
        oilTypePopupBargain.setAdapter(oilTypeAdapterBargain);
        oilTypePopupBargain.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onOptionSelected(int position) {
                if (position >= 0 && position <= oilTypesBargain.size()) {
                    bargainText.setText(oilTypesBargain.get(position));
                    tradeTypeCode = Integer.toString(position);
                }
            }
        });
        bargainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oilTypePopupBargain.setWidth(bargainLayout.getWidth());
                oilTypePopupBargain.showAsDropDown(bargainLayout);
            }
        });

        // Oil grade names. The chosen text is cut at its first "#" when the form is submitted.
        final List<String> typeNames = Arrays.asList(getResources().getStringArray(R.array.oils));
        final OptionListAdapter adapter = new OptionListAdapter(this, typeNames);
        adapter.setData(typeNames, 0);
        final DropDownPopup popup = new DropDownPopup(this);
        popup.setAdapter(adapter);
        popup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onOptionSelected(int position) {
                if (position >= 0 && position <= typeNames.size()) {
                    oilTypeText.setText(typeNames.get(position));
                }
            }
        });
        oilTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setWidth(oilTypeLayout.getWidth());
                popup.showAsDropDown(oilTypeLayout);
            }
        });
    }

    /**
     * Takes the server URL from AppConfig and posts it to the handler instead of calling
     * fetchOilData directly, so the fetch starts on a later turn of the message loop, after
     * onCreate has returned.
     */
    private void sendUrlMessage(){
        String url = AppConfig.getInstance().getServerUrl();
        Message msg = new Message();
        msg.what = 291;
        Bundle data = new Bundle();
        data.putString("url", url);
        msg.setData(data);

        handler.sendMessage(msg);
    }

    /**
     * Requests the company and car lists with status=oil. The reply arrives in onResult because
     * this activity is set as the callback.
     */
    private void fetchOilData(String url){
        Log.d("---", "url: " + url);
        Map<String, String> params =new HashMap<>();
        params.put("status", "oil");
        HttpRequestTask rt = new HttpRequestTask(OilBuDanActivity.this, null);
        rt.setResultCallback(this);
        rt.setRequestType(0);
        rt.execute(url, params);
    }

    @Override
    public void onResult(Map<String, Object> resultMap, Map<String, String> filterMap) {
        // Expects a "model" JSON object holding oilComoanyDTOList and gongwuCarDTOList, and
        // deserialises each one with a Gson type token. A null map, a missing key or a null list
        // throws NullPointerException, which is caught and printed; in that case
        // buildCompanyAndCarDropdowns is not reached.
        try{
            Map<String, Object> map = JsonUtils.parseMap(resultMap.get("model").toString());
            String companyJson = map.get("oilComoanyDTOList").toString();
            String carJson = map.get("gongwuCarDTOList").toString();
            TypeToken<List<CompanyBean>> companyToken = new TypeToken<List<CompanyBean>>(){};
            TypeToken<List<CarBean>> carToken = new TypeToken<List<CarBean>>(){};
            List<CompanyBean> obj = JsonUtils.fromJson(companyJson, companyToken);
            List<CarBean> carObj = JsonUtils.fromJson(carJson, carToken);
            // Each name and its id are appended in the same iteration, so the two lists stay
            // index-aligned.
            for(CompanyBean bean : obj){
                companyNames.add(bean.getCompanyname());
                companyIds.add(bean.getOil_company_id());
            }
            for(CarBean b : carObj){
                carNos.add(b.getCarno());
            }
            buildCompanyAndCarDropdowns();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * When both lists are empty, the rows only show a failure message. Otherwise both popups are
     * built over the current lists, replacing the earlier click listeners. This runs once from
     * initViews and again from onResult. If only one list has entries, the other popup opens over
     * an empty list.
     */
    private void buildCompanyAndCarDropdowns(){
        if(companyNames.size() == 0 && carNos.size() == 0){
            companyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMessage(getString(R.string.get_oil_company_fail));
                }
            });
            carNumberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMessage(getString(R.string.get_oil_car_no_fail));
                }
            });
        }else{
            final OptionListAdapter companyAdapter = new OptionListAdapter(OilBuDanActivity.this, companyNames);
            companyAdapter.setData(companyNames, 0);
            final DropDownPopup companyPopup = new DropDownPopup(OilBuDanActivity.this);
            companyPopup.setAdapter(companyAdapter);
            companyPopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                @Override
                public void onOptionSelected(int position) {
                    if (position >= 0 && position <= companyNames.size()) {
                        companyText.setText(companyNames.get(position));
                        // companyIds shares its indexes with companyNames, so the same position
                        // gives the id that is sent as oil_company_id.
                        companyId = companyIds.get(position);
                    }
                }
            });
            companyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When there are no companies, this shows a message and still opens the empty
                    // popup.
                    if(companyNames.size() == 0)
                        showMessage(getString(R.string.no_oil_company));
                    companyPopup.setWidth(companyLayout.getWidth());
                    companyPopup.showAsDropDown(companyLayout);
                }
            });

            final OptionListAdapter carAdapter = new OptionListAdapter(OilBuDanActivity.this, carNos);
            carAdapter.setData(carNos, 0);
            final DropDownPopup carPopup = new DropDownPopup(OilBuDanActivity.this);
            carPopup.setAdapter(carAdapter);
            carPopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
                @Override
                public void onOptionSelected(int position) {
                    if (position >= 0 && position <= carNos.size()) {
                        carNoText.setText(carNos.get(position));
                    }
                }
            });
            carNumberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    carPopup.setWidth(carNumberLayout.getWidth());
                    carPopup.showAsDropDown(carNumberLayout);
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // Handles only the views that registered this activity as their listener: the time row,
        // the camera, the amount field and the submit button. The dropdown rows and the preset
        // amounts use their own listeners.
        switch (v.getId()){
            case R.id.oil_time:{
                showTimePicker();
                break;
            }
            case R.id.camera:{
                onCameraClick();
                break;
            }
            case R.id.input_money:{
                // Typing a custom amount cancels the preset choice by re-enabling that preset's
                // view.
                if(selectedAmountView != null){
                    selectedAmountView.setEnabled(true);
                    selectedAmountView = null;
                }

                break;
            }
            case R.id.oil_submit:{
                submitForm();
                break;
            }
        }
    }

    /**
     * Shows the date popup at the bottom of the root layout. In the code shown here, timeText is
     * filled only by DateSelectReceiver.
     */
    private void showTimePicker(){
        timePicker.showAtLocation((View) findViewById(R.id.apply_oil_root), Gravity.BOTTOM, 0, 0);
    }

    private void onCameraClick(){
        showImageChoiceDialog();
    }

    /**
     * Snapshots every field from its view, then checks company, time, fuel type, trade type, car
     * number, oil grade and amount in that order, showing the message for the first empty one. The
     * fuel charge is not required. The confirmation dialog opens only when all seven checked
     * fields are set.
     */
    private void submitForm(){
        company = companyText.getText().toString().trim();
        time = timeText.getText().toString().trim();
        fuelTypeName = fuelTypeText.getText().toString().trim();
        tradeTypeName = bargainText.getText().toString().trim();
        carNo = carNoText.getText().toString().trim();
        oilType = oilTypeText.getText().toString().trim();
        money = moneyInput.getText().toString().trim();
        fuelCharge = fuelChargeInput.getText().toString().trim();

        if(TextUtils.isEmpty(company)){
            showMessage(getString(R.string.oil_no_company));
        }else if(TextUtils.isEmpty(time)){
            showMessage(getString(R.string.oil_no_time));
        }else if(TextUtils.isEmpty(fuelTypeName)){
            showMessage(getString(R.string.oil_no_fangshi));
        }else if(TextUtils.isEmpty(tradeTypeName)){
            showMessage(getString(R.string.oil_no_bargain));
        }
        else if(TextUtils.isEmpty(carNo)){
            showMessage(getString(R.string.oil_no_carno));
        }else if(TextUtils.isEmpty(oilType)){
            showMessage(getString(R.string.oil_no_oils));
        }
        else if(TextUtils.isEmpty(money)){
            showMessage(getString(R.string.oil_no_money));
        }
        else{
            showConfirmDialog();
        }
    }

    /**
     * Shows the snapshotted values for confirmation. Cancel only dismisses the dialog; submit
     * builds the request from the same snapshot plus the ids, codes and remark.
     */
    private void showConfirmDialog(){
        View dialogView = View.inflate(OilBuDanActivity.this, R.layout.car_easy_oil_apply_dialog, null);
        final Dialog dialog = DialogUtils.showDialog(OilBuDanActivity.this, dialogView, getString(R.string.orderdetails), 1f, 0.5f);

        TextView dCompanyEntity = (TextView) dialogView.findViewById(R.id.oil_company_entity);
        TextView dTimeEntity = (TextView) dialogView.findViewById(R.id.oil_car_time_entity);
        TextView dFangShiEntity = (TextView) dialogView.findViewById(R.id.oil_car_fangshi_entity);
        TextView dBargainingEntity = (TextView) dialogView.findViewById(R.id.oil_car_bargaining_entity);
        TextView dCarNumberEntity = (TextView) dialogView.findViewById(R.id.oil_car_number_entity);
        TextView dOilsEntity = (TextView) dialogView.findViewById(R.id.oil_oils_entity);
        TextView dMoneyEntity = (TextView) dialogView.findViewById(R.id.oil_money_entity);
        TextView dFuelChargeEntty = (TextView) dialogView.findViewById(R.id.fuel_charge_edit_view);

        dCompanyEntity.setText(company);
        dTimeEntity.setText(time);
        dFangShiEntity.setText(fuelTypeName);
        dBargainingEntity.setText(tradeTypeName);
        dCarNumberEntity.setText(carNo);
        dOilsEntity.setText(oilType);
        // The amount is formatted here the same way as the prefee value that gets sent.
        dMoneyEntity.setText(CommonUtils.formatAmount(money));
        // The fuel charge is shown with the R.string.sheng text appended, and an empty charge
        // shows only that text.
        dFuelChargeEntty.setText(fuelCharge+getString(R.string.sheng));

        Button cancel = (Button) dialogView.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button submit = (Button) dialogView.findViewById(R.id.submit_dialog);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                budanFlag = "1";

                dialog.dismiss();
                Map<String, String> values = new HashMap<>();
                values.put("oil_company_id", companyId);
                values.put("fuel_time", time);
                values.put("fuel_type", fuelTypeCode);
                values.put("trade_type", tradeTypeCode);
                values.put("car_no", carNo);
                // Keeps the oil grade text up to and including its first "#", so "A#B" sends "A#".
                // Without a "#", indexOf returns -1 and an empty string is sent.
                values.put("oil_type", oilType.substring(0, oilType.indexOf("#")+1));
                values.put("prefee", CommonUtils.formatAmount(money));
                // beizhu carries remark, which holds the uploaded image URLs joined newest first
                // with "|".
                values.put("beizhu", remark);
                values.put("budan", budanFlag);
                values.put("fuelCharge",fuelCharge);

                HttpRequestTask rt = new HttpRequestTask(OilBuDanActivity.this, null);
                rt.setRequestType(0);
                rt.setResultCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> resultMap, Map<String, String> filterMap) {
                        // The uploaded URLs, remark, grid and the other fields are reset only
                        // when result is "success".
                        if(resultMap != null){
                            String result = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if("success".equals(result)){
                                picUrls.clear();
                                remark = "";
                                showMessage(message);
                                resetForm();
                            }else if("fail".equals(result)){
                                showMessage(message);
                            }
                        }
                    }
                });
                rt.execute(ApiConstants.BASE_URL + ApiConstants.OIL_BUDAN_SUBMIT_URL, values);

            }
        });
    }

    /**
     * Offers the camera or the gallery; each button starts its activity and then dismisses the
     * dialog. Both the camera button and the grid placeholder open this dialog.
     */
    private void showImageChoiceDialog(){
        String title = getString(R.string.upload_pic2);
        String cancelText = getString(R.string.cancel);
        new ConfirmDialog(this, 5).setTitle(title).setMessage("")
                .setCancelText(cancelText).setCancelListener(null).setCameraListener(new ConfirmDialog.AlertButtonListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog dialog) {
                        captureImage();
                        dialog.dismiss();
                    }
                }).setGalleryListener(new ConfirmDialog.AlertButtonListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog dialog) {
                        pickImageFromGallery();
                        dialog.dismiss();
                    }
                }).show();
    }

    private void pickImageFromGallery(){
        Intent it = new Intent(Intent.ACTION_PICK);
        it.setType("image/*");
        // Request code 12 routes the picked image back to the gallery branch of onActivityResult.
        startActivityForResult(it, 12);
    }

    private void captureImage(){
        // Uses request code 11. When external storage is available, the camera writes to
        // tak_photo.jpg in the storage root, the same file that onActivityResult reads. Without
        // storage, no output file is requested, and the result only shows the no-SD-card message.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(FileUtils2.isSdcardAvailable()){
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                    "tak_photo.jpg")));
        }
        startActivityForResult(intent, 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery branch checks only that data is non-null, then resolves the content Uri to a
        // file path. A null path uploads nothing.
        if(requestCode == 12) {
            if (data != null) {
                Uri u = data.getData();

                String picPath = getImagePath(OilBuDanActivity.this, u);
                if (picPath != null) {
                    File file = new File(picPath);
                    uploadImage(file);
                }
            }
        }else if(requestCode == 11 && resultCode == RESULT_OK){
            if (FileUtils2.isSdcardAvailable()) {
                File image = new File(Environment.getExternalStorageDirectory(),
                        "tak_photo.jpg");
                uploadImage(image);
            } else {
                showMessage(getString(R.string.nosdcard));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the file's absolute path under "image" together with oil=oil. On success, the returned
     * model.pic URL is appended to picUrls and inserted into pics just before the placeholder. Any
     * other result asks the user to upload again.
     */
    private void uploadImage(File file){
        Map<String, String> params = new HashMap<>();
        params.put("oil","oil");
        params.put("image", file.getAbsolutePath());
        HttpRequestTask rt = new HttpRequestTask(OilBuDanActivity.this, null);
        rt.setRequestType(0);
        rt.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> filterMap) {
                String message = (String) resultMap.get("result");
                if("success".equals(message)){
                    Map<String, Object> map = JsonUtils.parseMap(resultMap.get("model").toString());
                    String url = map.get("pic").toString();
                    picUrls.add(url);
                    // On the first upload, pics is empty, so a placeholder is added and the image
                    // goes in at index 0, giving [image, placeholder]. Later images go in at size
                    // - 1, just ahead of the placeholder.
                    if (pics.size() < 1) {
                        TroubleBean initBean = new TroubleBean();
                        initBean.setFlag(false);
                        initBean.setUrl(null);
                        pics.add(initBean);
                    }
                    TroubleBean bean = new TroubleBean();
                    bean.setFlag(true);
                    bean.setUrl(url);
                    pics.add(pics.size() - 1, bean);
                    // Four images plus the placeholder make five items. The placeholder is then
                    // dropped, the camera button hidden and picLimitReached set, so the grid never
                    // shows more than four images.
                    if (pics.size() >= 5) {
                        pics.remove(pics.size()-1);
                        picLimitReached = true;
                        if(cameraButton != null) {
                            cameraButton.setVisibility(View.GONE);
                        }
                    } else {
                        if(cameraButton != null) {
                            cameraButton.setVisibility(View.VISIBLE);
                        }
                    }
                    StringBuilder temp = new StringBuilder();

                    // 按从新到旧的顺序用“|”拼接图片地址
                    for(int i = 0; i < picUrls.size(); i++){
                        // For picUrls [a, b, c], the loop appends "c|", then "b|", then
                        // picUrls.get(0), giving "c|b|a". A single URL gives "a", and no URLs give
                        // an empty string.
                        if(i == picUrls.size()-1){
                            temp.append(picUrls.get(0));
                        }else {
                            temp.append(picUrls.get(picUrls.size()-i-1));
                            temp.append("|");
                        }
                    }
                    remark = temp.toString();

                    picAdapter.notifyDataSetChanged();
                }else{
                    showMessage(getString(R.string.upload_picture_again));
                }
            }
        });
        rt.execute(ApiConstants.UPLOAD_IMAGE_URL, params);
    }

    /**
     * Grid adapter over the activity's pics list. Image items load their URL and offer delete and
     * full-screen viewing; the placeholder opens the photo chooser. getView inflates a new item
     * view on every call.
     */
    private class PicAdapter extends BaseAdapter {
        private Context context;
        private boolean readOnly = false;

        private PicAdapter(Context context, boolean readOnly){
            this.context = context;
            this.readOnly = readOnly;
        }

        @Override
        public int getCount() {
            return pics != null ? pics.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            Object value = null;
            if (pics != null) {

                value = pics.get(position);

            }

            return value;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.car_easy_driver_trouble_item, parent, false);
            final ImageView listItem = (ImageView) view.findViewById(R.id.pic_item);
            final ImageView delete = (ImageView) view.findViewById(R.id.delete);
            if (!readOnly) {
                if (pics.get(position).isFlag()) {
                    // Skips loading when the URL is empty or the literal text "null". Otherwise
                    // Glide loads the URL with "https" rewritten to "http" and shows a loading
                    // image meanwhile.
                    if (!TextUtils.isEmpty(pics.get(position).getUrl())&&!"null".equals(pics.get(position).getUrl())) {
                        Glide.with(OilBuDanActivity.this)
                                .load(pics.get(position).getUrl().replace("https","http"))
                                .placeholder(R.mipmap.car_easy_add_loading_icon)
                                .into(listItem);
                    } else {
                        listItem.setImageResource(R.mipmap.cxz_sos_accident_button_add_image);
                    }
                    delete.setVisibility(View.VISIBLE);
                } else {
                    listItem.setImageResource(R.mipmap.cxz_sos_accident_button_add_image);
                    delete.setVisibility(View.GONE);
                }

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only image items react to delete. With one image left, pics holds just
                        // that image and the placeholder, so the whole list is cleared and the
                        // grid becomes empty.
                        if (pics.get(position).isFlag()) {
                            if (pics.size() <= 2) {
                                pics.clear();
                                if(cameraButton!=null) {
                                    cameraButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                pics.remove(position);
                            }
                            // When the grid was full with four images, a delete leaves three. The
                            // placeholder is appended again and the flag cleared; for example, [a,
                            // b, c, d] minus b becomes [a, c, d, placeholder].
                            if (pics.size() == 3 && picLimitReached) {
                                TroubleBean bean = new TroubleBean();
                                bean.setFlag(false);
                                bean.setUrl(null);
                                pics.add(bean);
                                picLimitReached = false;
                            }
                            if (pics.size() <= 4) {
                                if(cameraButton!=null) {
                                    cameraButton.setVisibility(View.VISIBLE);
                                }
                            }
                            // The same position is removed from picUrls, since grid order matches
                            // upload order, and remark is rebuilt with the same newest-first join
                            // used in uploadImage.
                            if (position <= picUrls.size()) {
                                picUrls.remove(position);
                                StringBuilder temp = new StringBuilder();
                                for(int i = 0; i < picUrls.size(); i++){
                                    if(i == picUrls.size()-1){
                                        temp.append(picUrls.get(0));
                                    }else {
                                        temp.append(picUrls.get(picUrls.size()-i-1));
                                        temp.append("|");
                                    }
                                }
                                remark = temp.toString();
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
                listItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The placeholder opens the chooser. An image opens GalleryActivity with
                        // all uploaded URLs, the tapped position and the thumbnail's screen
                        // bounds.
                        if (!pics.get(position).isFlag()) {
                            showImageChoiceDialog();
                        } else {
                            Intent intent = new Intent(context, GalleryActivity.class);
                            int[] y = {0,0};
                            // On KITKAT and later, the status bar height, taken as the top of the
                            // window's visible display frame, is added to the y coordinate passed
                            // on.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                Rect frame = new Rect();
                                Activity activity = (Activity)OilBuDanActivity.PicAdapter.this.context;
                                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

                                int statusBarHeight = frame.top;
                                v.getLocationOnScreen(y);
                                y[1] = y[1] + statusBarHeight;
                            }else{
                                v.getLocationOnScreen(y);
                            }

                            v.invalidate();
                            int width = v.getWidth();
                            int height = v.getHeight();
                            Bundle data = new Bundle();
                            data.putStringArray("PHOTO_SOURCE_ID", picUrls.toArray(new String[picUrls.size()]));
                            intent.putExtras(data);
                            intent.putExtra("PHOTO_SELECT_POSITION", position);
                            intent.putExtra("PHOTO_SELECT_X_TAG", y[0]);
                            intent.putExtra("PHOTO_SELECT_Y_TAG", y[1]);
                            intent.putExtra("PHOTO_SELECT_W_TAG", width);
                            intent.putExtra("PHOTO_SELECT_H_TAG", height);
                            OilBuDanActivity.PicAdapter.this.context.startActivity(intent);
                            ((Activity) OilBuDanActivity.PicAdapter.this.context).overridePendingTransition(0, 0);
                        }
                    }
                });
            } else {
                // In read-only mode each item shows the bean's bitmap and never shows a delete
                // button.
                listItem.setImageBitmap(pics.get(position).getBitmap());
                delete.setVisibility(View.GONE);


            }
            return view;
        }
    }

    /**
     * Selects a preset amount: the previous preset is re-enabled, the clicked one is disabled to
     * mark it, and the amount field is filled with the formatted number.
     */
    private class AmountClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            TextView textView = (TextView)v;
            if(selectedAmountView == null){
                selectedAmountView = textView;
            }else{
                selectedAmountView.setEnabled(true);
            }

            selectedAmountView = textView;
            selectedAmountView.setEnabled(false);

            String t = selectedAmountView.getText().toString().trim();
           // Takes the text before the "元" character, so "200元" gives "200", which formatAmount
           // then writes into moneyInput; that write in turn passes through the two-decimal
           // watcher.
           money = t.substring(0, t.indexOf("元"));
           moneyInput.setText(CommonUtils.formatAmount(money));
        }
    }

    /**
     * Listens for the date-select action. This registration pairs with unregisterDateReceiver in
     * onDestroy.
     */
    private void registerDateReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateReceiver = new DateSelectReceiver();
        registerReceiver(dateReceiver, filter);
    }

    private void unregisterDateReceiver(){
        unregisterReceiver(dateReceiver);
    }

    private class DateSelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the matching action updates the time text, using the "date" extra.
            if(action != null && action.equals("com.zkml.careasydriverapp.dateselectaction")){
                String date = intent.getStringExtra("date");
                timeText.setText(date);
            }
        }
    }


    /**
     * Looks up the file path in the DATA column of the media store. Returns null when there is no
     * cursor, no row or no such column.
     */
    public String getImagePath(Context context, Uri u) {
        Cursor cursor =
                context.getContentResolver().query(u, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = null;
        int column = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        // Only the first row is read; a cursor with no rows leaves path null.
        if (cursor.moveToFirst() && column >= 0) {
            path = cursor.getString(column);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return path;
    }

    /**
     * Unregisters the receiver before the superclass teardown. It was registered once in onCreate,
     * so each instance registers and unregisters exactly once.
     */
    @Override
    public void onDestroy() {
        unregisterDateReceiver();
        super.onDestroy();
    }
    /**
     * Reports the pause to the StatService analytics library after the superclass call; onResume
     * below mirrors this.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
