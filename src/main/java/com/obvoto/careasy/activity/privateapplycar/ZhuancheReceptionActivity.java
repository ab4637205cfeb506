/*
 * Collects a car request (rider, phone, start time, pickup and drop-off places, car types) and
 * posts it to ZHUANCHE_APPLY_URL. Name and phone are prefilled from the user_info_car preferences,
 * and the pickup text from an "address" extra. The time arrives by broadcast to
 * DateSelectReceiver, while places and car types come back through onActivityResult, with
 * isDownLocation telling which end a place fills. submitOrder checks the form, showOrderDialog
 * confirms and sends it, and on success the pickup place is saved to history and the screen
 * closes.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.cartype.CarTypeAdapter2;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.network.HttpRequestTask.ResultCallback;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.DatePickerPopup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhuancheReceptionActivity extends BaseActivity implements OnClickListener{
    private TextView userPersonText;
    private TextView phoneText;
    private TextView useTimeText;
    private EditText personNumInput;
    private TextView upLocationText;
    private TextView downLocationText;
    private NoScrollGridView carTypeGrid;

    /**
     * Registered in onCreate and unregistered in onDestroy; the same instance must be kept for the
     * unregister call.
     */
    private DateSelectReceiver dateSelectReceiver;

    /**
     * Read from preferences in initData, then overwritten with the form text in submitOrder.
     */
    private String username;
    private String phone;

    /**
     * Holds three comma-terminated lists under the keys history, longitude and latitude, all
     * written together by saveSearchHistory.
     */
    private SharedPreferences  historyPrefs;  //存储常用地址历史记录

    private Calendar calendar;
    private int unusedCountR = 0;
    private int unusedCountS = 0;
    private int unusedCountT = 0;
    private int unusedCountU = 0;
    private String unusedTextV = "";
    private String unusedTextW = "";

    /**
     * 记录上车位置经度
     */
    private String upLongitude;

    /**
     * 记录上车位置纬度
     */
    private String upLatitude;

    /**
     * 记录下车位置经度
     */
    private String downLongitude;

    /**
     * 记录下车位置纬度
     */
    private String downLatitude;

    /**
     * Set only by DateSelectReceiver; submitOrder will not continue while it is empty.
     */
    private String startTime;
    /**
     * Pickup text from the "address" extra; no coordinates come with it, so upLongitude and
     * upLatitude stay null unless a place is picked.
     */
    private String initialAddress;

    private DatePickerPopup dateTimePopup;

    private CarTypeAdapter2 carTypeAdapter;

    /**
     * Car types the picker offered, handed back to it so it can reopen with the same list.
     */
    private List<CarTypeModel> carTypeModels;
    /**
     * Chosen types with their counts; starts empty, which blocks submitOrder until the picker
     * returns a selection.
     */
    private List<CarTypeModel> selectedCarTypes;

    /**
     * Set by onClick before a place screen opens, and read in onActivityResult to decide whether
     * the returned place fills the pickup or the drop-off fields.
     */
    private boolean isDownLocation = false;

    /**
     * Passed to CarTypeAdapter2 when the selected types are shown.
     */
    private String sourceTag = "PersonalAffairsReceptionFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.car_easy_rent_zhuanche_reception);
        initActionBar();
        // Views must be bound before initData writes the prefilled texts and before the receiver
        // is registered, because the receiver writes useTimeText.
        initViews();
        initData();
        registerDateReceiver();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // getActionBar returns null under a theme without an action bar, and the title setup is
        // then skipped.
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.car_easy_rent_action_bar_title);
            TextView title = (TextView) actionBar.getCustomView()
                    .findViewById(R.id.actionbar_title);
            title.setText(getResources().getString(R.string.woyaoyongche));
            Button back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
            back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    protected void initViews(){
        userPersonText = (TextView) findViewById(R.id.userperson);
        phoneText = (TextView) findViewById(R.id.phone);
        personNumInput = (EditText) findViewById(R.id.txt_personnum);
        useTimeText = (TextView) findViewById(R.id.txt_usecartime);
        upLocationText = (TextView) findViewById(R.id.up_location);
        downLocationText = (TextView) findViewById(R.id.down_location);
        RelativeLayout mSelectCarType = (RelativeLayout) findViewById(R.id.selectcartype);
        carTypeGrid = (NoScrollGridView) findViewById(R.id.carTypegridView);
        Button submitBtn = (Button) findViewById(R.id.submit);

        submitBtn.setOnClickListener(this);
        mSelectCarType.setOnClickListener(this);
        useTimeText.setOnClickListener(this);
        upLocationText.setOnClickListener(this);
        downLocationText.setOnClickListener(this);

    }

    private void initData(){
        historyPrefs = getSharedPreferences("common_history.xml",Context.MODE_PRIVATE);
        dateTimePopup = new DatePickerPopup(this);
        dateTimePopup.dateMode = 0;

        SharedPreferences mPrefs = DialogUtils.getPrefs(this,"user_info_car");
        username = mPrefs.getString("username", "");
        phone = mPrefs.getString("phone", "");
        String realname = mPrefs.getString("realname", "");
        // Shows the real name when present; an empty value or the literal text "null" falls back
        // to the login name.
        if (!TextUtils.isEmpty(realname) && !"null".equals(realname)) {
            userPersonText.setText(realname);
        } else {
            userPersonText.setText(username);
        }
        phoneText.setText(phone);


        carTypeModels = new ArrayList<>();
        selectedCarTypes = new ArrayList<>();
        calendar = Calendar.getInstance();

        Intent intent = getIntent();
        if (intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                initialAddress = bundle.getString("address");
                upLocationText.setText(initialAddress);
            }
        }
    }

    /**
     * Re-reads every field at submit time and reports only the first missing one, checked in this
     * order: name, phone, time, pickup place, car type. The person count and the drop-off place
     * may be empty. When all checks pass, the values go to the confirmation dialog, not straight
     * to the server.
     */
    private void submitOrder(){
        //获取提交时各项内容
        username = userPersonText.getText().toString().trim();
        String usenumstr = personNumInput.getText().toString().trim();
        phone = phoneText.getText().toString().trim();
        String upLocation = upLocationText.getText().toString().trim();
        String downLocation = downLocationText.getText().toString().trim();
        // Used here only to test that at least one car type is selected, since an empty list joins
        // to "".
        String carTypeStr = joinCarTypeNames(selectedCarTypes);

        if (TextUtils.isEmpty(username)) {
            showMessage(getString(R.string.usecarpersonname));
        } else if (TextUtils.isEmpty(phone)) {
            showMessage(getString(R.string.usercarpersonphone));
        }else if(TextUtils.isEmpty(startTime)) {
            showMessage(getString(R.string.selecttimes));
        } else if(TextUtils.isEmpty(upLocation)) {
            showMessage(getString(R.string.uplocationinput));
        }else if (TextUtils.isEmpty(carTypeStr)) {
            showMessage(getString(R.string.selectcartypes));
        } else {
            showOrderDialog(username,usenumstr,phone, startTime,upLocation,downLocation, selectedCarTypes);
        }
    }

    /**
     * Fills a read-only copy of the form in a dialog. The request is built only when the dialog's
     * submit button is pressed, and cancelling just closes the dialog. The startTime parameter is
     * only displayed, while the request reads the startTime field.
     */
    private void showOrderDialog(final String userName,final String personNum, final String phoneNum, String startTime, final String upLocation, final String downLocation, final List<CarTypeModel> carTypes) {
        View popupView = View.inflate(this, R.layout.car_easy_rent_personal_affairs_reception_dialog, null);
        final Dialog dialog = DialogUtils.createDialog(this, popupView, getString(R.string.orderdetails), 1.0f, 0.5f);
        ((TextView)popupView.findViewById(R.id.userperson)).setText(userName);
        ((TextView)popupView.findViewById(R.id.phone)).setText(phoneNum);
        ((TextView)popupView.findViewById(R.id.txt_personnum)).setText(personNum);
        ((TextView)popupView.findViewById(R.id.txt_usecartime)).setText(startTime);
        ((TextView)popupView.findViewById(R.id.up_location)).setText(upLocation);
        ((TextView)popupView.findViewById(R.id.down_location)).setText(downLocation);
        ((TextView)popupView.findViewById(R.id.carTypegridView)).setText(joinCarTypeNames(carTypes));

        Button cancelBtn = (Button) popupView
                .findViewById(R.id.cancel_button);
        Button submitBtn = (Button) popupView
                .findViewById(R.id.submit_dialog);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        submitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                final String mianyong = "0";
                Map<String, String> params = new HashMap<>();
                // The isgongwu flag is always "0" from this screen.
                params.put("isgongwu", mianyong);
                params.put("username",userName);
                params.put("phone",phoneNum);
                params.put("usecarnum", personNum);
                params.put("startusetime", ZhuancheReceptionActivity.this.startTime);
                params.put("uplocation",upLocation);
                params.put("downlocation", downLocation);
                // Coordinates are null for a place that was not picked, including the prefilled
                // pickup text.
                params.put("uplongitude", upLongitude);
                params.put("uplatitude", upLatitude);
                params.put("downlongitude", downLongitude);
                params.put("downlatitude", downLatitude);
                params.put("usetype", ApiConstants.USE_TYPES[0]);
                // Selected types as id|count pairs; see joinCarTypeIds.
                params.put("selectcartype", joinCarTypeIds(carTypes));
                HttpRequestTask req = new HttpRequestTask(ZhuancheReceptionActivity.this, null);
                Log.e("zhuanche","Request Message");
                req.setDialogMode(0);
                req.setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> result, Map<String, String> headers) {
                        // The casts expect String values; a missing key gives null, which fails
                        // the success test below.
                        String status = (String) result.get("result");
                        String message = (String) result.get("message");
                        String errorcode = (String) result.get("errorcode");
                        // Success saves the pickup place, shows the message and closes the screen.
                        // Error code "10122" goes to DialogUtils.handleSessionError. Any other
                        // failure only shows the message and keeps the form open.
                        if (!TextUtils.isEmpty(status) && "success".equals(status)){
                            saveSearchHistory(upLocation,upLongitude,upLatitude);
                            showMessage(message);
                            finish();
                        }else if ("10122".equals(errorcode)){
                            DialogUtils.handleSessionError(ZhuancheReceptionActivity.this);
                        }else{
                            showMessage(message);
                        }
                    }
                });
                req.execute(ApiConstants.ZHUANCHE_APPLY_URL, params);
            }
        });
    }

    /*
     * 将常用地址存放到历史记录
     */
    private void saveSearchHistory(String newHistory, String longitude, String latitude) {
        // Appends the address and its coordinates to the three parallel strings. For example,
        // history "A," plus "B" becomes "A,B,". Nothing is written for an empty address, or when
        // "B" is already an entry, so the three lists stay the same length and order. A null
        // coordinate is stored as "null,".
        String curHistory = historyPrefs.getString("history", "");
        String curLongitude = historyPrefs.getString("longitude", "");
        String curLatitude = historyPrefs.getString("latitude", "");
        StringBuilder sb = new StringBuilder(curHistory);
        StringBuilder sbLong = new StringBuilder(curLongitude);
        StringBuilder sbLan = new StringBuilder(curLatitude);
        if(!TextUtils.isEmpty(newHistory)){
            sb.append(newHistory+",");
            sbLong.append(longitude+",");
            sbLan.append(latitude+",");
            // A comma is put before both sides so only whole entries match; with history "BA,",
            // the new entry "A" is not found, because ",BA," does not contain ",A,".
            if(!("," + curHistory).contains("," + newHistory + ",")){
                SharedPreferences.Editor editor = historyPrefs.edit();
                editor.putString("history", sb.toString());
                editor.putString("longitude", sbLong.toString());
                editor.putString("latitude", sbLan.toString());
                // commit writes synchronously, so the history is stored before the caller's finish
                // runs.
                editor.commit();
            }
        }
    }

    /**
     * 注册日期选择广播
     */
    private void registerDateReceiver(){
        IntentFilter filter = new IntentFilter();
        // Only intents with this action reach DateSelectReceiver, so the sender must use the same
        // string.
        filter.addAction("com.zkml.careasydriverapp.dateselectaction");
        dateSelectReceiver = new DateSelectReceiver();
        registerReceiver(dateSelectReceiver, filter);
    }

    /**
     * 取消日期广播注册
     */
    private void unregisterDateReceiver(){
        // Pairs with registerDateReceiver so the receiver does not stay registered after the
        // activity is destroyed.
        unregisterReceiver(dateSelectReceiver);
    }

    /**
     * Joins names with "|" and no trailing bar: "Sedan" and "Van" give "Sedan|Van", a single type
     * gives just its name, and null or empty gives "".
     */
    private String joinCarTypeNames(List<CarTypeModel> types) {
        String names = "";
        if (types == null || types.size() == 0) {
            return names;
        }
        for (int i = 0; i < types.size(); i++) {
            if (i != types.size()-1) {
                names += types.get(i).getCartypename() + "|";
            } else {
                names += types.get(i).getCartypename();
            }
        }
        return names;
    }

    /**
     * Builds id|count pairs joined by commas: ids 3 and 5 with counts 2 and 1 give "3|2,5|1". Null
     * or an empty list gives "".
     */
    private String joinCarTypeIds(List<CarTypeModel> types) {
        String ids = "";
        if (types == null || types.size() == 0) {
            return ids;
        }
        for (int i = 0; i < types.size(); i++) {
            if (i != types.size()-1) {
                ids += types.get(i).getCartypeid() + "|" + types.get(i).getSelectedCount() + ",";
            } else {
                ids += types.get(i).getCartypeid() + "|" + types.get(i).getSelectedCount();
            }
        }
        return ids;
    }

    // 弹出日历选择器
    private void showDatePicker(){
        // Anchored at the bottom of the root view; the chosen date is applied when the date
        // broadcast arrives, not returned from this call.
        dateTimePopup.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
    }

    // 选择车型
    private void openCarTypePicker() {
        // Passes both lists so the picker can reopen with the earlier choice; the casts need
        // Serializable lists, which ArrayList is. Request code 0 routes the reply to the car-type
        // branch of onActivityResult.
        Intent carTypeIntent = new Intent(this, NewSelectCarTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels", (Serializable) selectedCarTypes);
        bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
        carTypeIntent.putExtras(bundle);
        startActivityForResult(carTypeIntent, 0);
    }

    /**
     * 处理通过startActivityforResult从别的页面跳转回来的数据
     * @param requestCode  发起 startActivityforResult时传递来的code
     * @param resultCode   接受 startActivityforResult时传递来的resultCode
     * @param data      接受 startActivityforResult时传递来的Intent对象
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any reply with data is applied, and null data leaves the
        // form as it was. Code 0 carries car types, code 9 a searched place under "location" and
        // code 6 a place under "commonaddress". Both place replies give coordinates under "Lng"
        // and "Lat".
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("zhuanche","code: " + requestCode);
        if (requestCode == 0) {
            if (data != null) {
                Bundle bundle = data.getExtras();  //获取选择车型的结果集合
                Log.d("zhuanche","code2: " + bundle);
                if (bundle != null) {
                    // Both lists are replaced by the returned ones, and a new adapter shows the
                    // selection.
                    selectedCarTypes = (List<CarTypeModel>) bundle.getSerializable("selectModels");
                    carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
                    Log.d("zhuanche","code3: " + selectedCarTypes.size());
                    carTypeAdapter = new CarTypeAdapter2(this, selectedCarTypes, sourceTag);
                    carTypeGrid.setAdapter(carTypeAdapter);
                } 
            }
        } else if(requestCode == 9) {
            if (data != null) {
                String address = data.getStringExtra("location");
                // isDownLocation still holds the value set when the search opened, which picks the
                // drop-off or pickup fields.
                if (isDownLocation) {
                    downLongitude = data.getStringExtra("Lng");
                    downLatitude = data.getStringExtra("Lat");
                    downLocationText.setText(address);
                } else {
                    upLongitude = data.getStringExtra("Lng");
                    upLatitude = data.getStringExtra("Lat");
                    upLocationText.setText(address);
                }
            }
        } else if (requestCode == 6) {
            if (data != null) {
                String address = data.getStringExtra("commonaddress");
                if (isDownLocation) {
                    downLongitude = data.getStringExtra("Lng");
                    downLatitude = data.getStringExtra("Lat");
                    downLocationText.setText(address);
                } else {
                    upLongitude = data.getStringExtra("Lng");
                    upLatitude = data.getStringExtra("Lat");
                    upLocationText.setText(address);
                }
            }
        }
    }

    private void openCommonAddresses() {
    }

    public void openLocationSearch() {
        // Tells the search screen which end is being chosen; request code 9 matches the place
        // branch of onActivityResult.
        Intent searchIntent = new Intent(this, NewSearchLocationActivity.class);
        if (isDownLocation) {
            searchIntent.putExtra("upOrDown", "down");
        } else {
            searchIntent.putExtra("upOrDown", "up");
        }
        startActivityForResult(searchIntent, 9);
    }

    @Override
    public void onClick(View v) {
        // Place taps set isDownLocation before opening a screen, because onActivityResult reads it
        // when the reply arrives.
        switch (v.getId()) {
            case R.id.submit:
                submitOrder();
                break;
            case R.id.txt_usecartime:
                showDatePicker();
                break;
            case R.id.up_location:
                isDownLocation = false;
                openLocationSearch();
                break;
            case R.id.down_location:
                isDownLocation = true;
                openLocationSearch();
                break;
            case R.id.selectcartype:
                openCarTypePicker();
                break;
            case R.id.up_location_common:
                isDownLocation = false;
                openCommonAddresses();
                break;
            case R.id.down_location_common:
                isDownLocation = true;
                openCommonAddresses();
            default :
                break;
        }
    }

    /**
     * Stores the broadcast "date" as startTime and shows it in the color c7.
     */
    private class DateSelectReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.zkml.careasydriverapp.dateselectaction")){
                startTime = intent.getStringExtra("date");
                useTimeText.setTextColor(getResources().getColor(R.color.c7));
                useTimeText.setText(startTime);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the activity's own teardown.
        unregisterDateReceiver();
        super.onDestroy();
    }
}
