/*
 * Shows the full record of one refueling order, chosen by an oil id passed in the launch intent,
 * and lets a reviewer send back or approve an order that is waiting for a check. The path runs
 * from start through onCreate to loadIntentData, which binds the views, fills them with
 * placeholders and requests the detail. onResult then parses the reply into string fields and
 * shared caches and redraws through refreshCommonData and setOrderStatus(true). The status code
 * from the intent, not the one in the reply, decides which sections are shown. Both dialogs post
 * to the server and, on success, tell the static refreshListener to drop the order and close the
 * screen.
 */
package com.obvoto.careasy.refueling.main.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.refueling.main.adapter.CardSelectAdapter;
import com.obvoto.careasy.refueling.main.adapter.image.ImagePreviewAdapter;
import com.obvoto.careasy.refueling.main.adapter.detail.LogAdapter;
import com.obvoto.careasy.refueling.main.bean.CardBean;
import com.obvoto.careasy.refueling.main.bean.DetailsLogBean;
import com.obvoto.careasy.refueling.main.cache.CardCache;
import com.obvoto.careasy.refueling.main.cache.OilCompanyNames;
import com.obvoto.careasy.refueling.main.cache.OilReasonCache;
import com.obvoto.careasy.refueling.main.cache.OilStatusCache;
import com.obvoto.careasy.refueling.main.cache.OilTypeCache;
import com.obvoto.careasy.refueling.main.util.OrderStatusStyler;
import com.obvoto.careasy.refueling.main.util.TradeTypeNames;
import com.obvoto.careasy.refueling.main.viewmodel.BaseListViewModel;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.AlawaysMarqueeTextView;
import com.obvoto.careasy.view.CardPopupWindow;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.NoScrollListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as its own click listener for the back, send-back and agree buttons, and as the callback
 * for the detail request. The send-back and approve requests use their own anonymous callbacks, so
 * only the detail reply reaches onResult below.
 */
public class RefuelingOrderDetailActivity extends BaseActivity implements View.OnClickListener, HttpRequestTask.ResultCallback {

    /**
     * Static, so it is shared by every instance and outlives the screen that set it. Only the
     * five-argument start assigns it, and the four-argument start leaves whatever value it already
     * holds. Both dialogs call removeByOilId on it after a successful post.
     */
    private static BaseListViewModel.RemoveCallback refreshListener;
    /**
     * Reset to null each time the approve dialog opens, then built on the first tap of the card
     * field and reused for later taps while that dialog is open.
     */
    private CardPopupWindow cardPopup;
    /**
     * Holds "CASH", "OIL_CARD" or null. It is set from the radio group in the approve dialog and
     * sent unchanged as the tradeType parameter.
     */
    private String tradeTypeSelected;
    /**
     * The card to send with an approval. It is either preselected by matching oilCardId or picked
     * from the popup, and it must be non-null when the trade type is "OIL_CARD".
     */
    private CardBean selectedCard;
    /**
     * Filled from applyOilCardId in the detail reply and used only to preselect a card when the
     * approve dialog opens.
     */
    private String oilCardId;

    /**
     * Launches the detail screen without a removal callback. The three extras are read back under
     * the same keys in loadIntentData.
     */
    public static void start(Context context, String oilId, boolean isFromOrder, int status) {
        Intent intent = new Intent(context, RefuelingOrderDetailActivity.class);
        intent.putExtra("oilId", oilId);
        intent.putExtra("isFromOrder", isFromOrder);
        intent.putExtra("OrderStatus", status);
        context.startActivity(intent);
    }
    /**
     * Stores the callback in the static field before the activity starts, so the new instance can
     * notify the list page after a send-back or approval.
     */
    public static void start(Context context, String oilId, boolean isFromOrder, int status, BaseListViewModel.RemoveCallback removeCallback) {
        refreshListener = removeCallback;
        Intent intent = new Intent(context, RefuelingOrderDetailActivity.class);
        intent.putExtra("oilId", oilId);
        intent.putExtra("isFromOrder", isFromOrder);
        intent.putExtra("OrderStatus", status);
        context.startActivity(intent);
    }

    private AlawaysMarqueeTextView snNumTv;
    private TextView statusTv;
    private ImageView carImg;
    private TextView carNoTv;
    private TextView timeTv;
    private TextView moneyTv;
    private TextView zeroTv;
    private TextView oneTv;
    private TextView twoTv;
    private TextView threeTv;
    private TextView fourTv;
    private TextView fiveTv;
    private TextView sixTv;
    private TextView sevenTv;
    private LinearLayout applyPicLayout;
    private LinearLayout finishPicLayout;

    /**
     * Section layout is keyed on this value, with 1 to 5 each handled in setOrderStatus. The
     * default of -1, or any other number, falls to the switch default, so no section's visibility
     * is changed.
     */
    private int statusCode = -1;
    private String orderStatus;
    /**
     * Starts as "--" so the serial number line shows a placeholder on the first draw, before the
     * reply arrives.
     */
    private String oilNo = "--";
    private String oilId;
    private String oilCompany;
    private String oilType;
    private String oilFee;
    private String oilOrganAddress;
    private String oilTime;
    private String actualOilNum;
    private String manageOilOrganAddress;
    private String currentWatch;
    private String driverName;
    private String carNo;
    private String applyOilType;
    private String applyOilFee;
    private String applyOilTime;
    private String applyOilNum;
    private String applyReason;
    private String checkNote;
    private String note;
    private String applyImgList;
    private String finishImgList;
    private String cardNo;
    private String checkTradeType;
    private String tradeType;
    private boolean fromOrder;
    private String dateCreated;
    /**
     * These start as "" rather than null. The empty checks in setFinishVisible treat both forms as
     * missing.
     */
    private String discount = "";
    private String originOilFee = "";

    private RequestManager imageLoader;
    /**
     * Formats numeric strings to two decimals, for example "12.5" becomes "12.50" and "3" becomes
     * "3.00". Formatting an already formatted value again gives the same text, so the in-place
     * rewrites below can run more than once without changing the result.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * The parsed manageOilDTO object. Every displayed order field below is copied out of it in
     * onResult.
     */
    private Map<String, Object> manageOilMap;
    /**
     * Only set when the reply carries a non-empty carBaseDTO, and read only for its "img" key.
     */
    private Map<String, Object> carBaseMap;
    private List<DetailsLogBean> logList;
    private List<CardBean> cardList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is set up first, so its back button works even when loadIntentData stops
        // early on a missing id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_refueling_order_detail);
        setupActionBar();
        loadIntentData();
    }

    /**
     * Reads the three extras. When the oil id is empty it only shows a message and logs, and no
     * views are bound and no request is sent. Otherwise the order matters: bindViews must run
     * before the two display calls that write to the view fields, and the first draw uses
     * placeholders before the network reply replaces them.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        statusCode = intent.getIntExtra("OrderStatus", -1);
        oilId = intent.getStringExtra("oilId");
        fromOrder = intent.getBooleanExtra("isFromOrder", false);
        if (TextUtils.isEmpty(oilId)) {
            DialogUtils.showMessage(this, getString(R.string.dataAnalysis));
            Log.e("RefuelingOrderDetailAct", "initIntent: ", new RuntimeException("mOilId is null"));
        } else {
            imageLoader = Glide.with(this);
            bindViews();
            refreshCommonData();
            // Passing false shows "--" as the status, skips the picture grids and the log list,
            // and still sets section visibility from the intent's status code.
            setOrderStatus(false);
            requestDetail();
        }
    }

    /**
     * Replaces the title area with a custom layout whose back button routes to onClick. If the
     * window has no action bar, nothing is set up.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            // 自定义ActionBar
            actionBar.setCustomView(R.layout.action_bar_back_title);
            TextView titleTv = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
            titleTv.setText(getString(R.string.orderdetails));
            Button backBt = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
            backBt.setOnClickListener(this);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    /**
     * Sends the oil id as the only parameter, with mode 0 and this activity as the callback. The
     * reply arrives in onResult.
     */
    private void requestDetail() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("oilId", oilId);
        HttpRequestTask httpRequestTask = new HttpRequestTask(this, null);
        httpRequestTask.setMode(0);
        httpRequestTask.setCallback(this);
        httpRequestTask.execute(ApiConstants.REFUELING_ORDER_DETAIL_URL, map);
    }

    @Override
    public void onResult(Map<String, Object> dataMap, Map<String, String> headMap) {
        boolean success = true;
        Map<String, Object> step1Map = null;
        try {
            String result = dataMap.get("result").toString();
            if ("success".equals(result)) {
                step1Map = JsonUtils.toMap(dataMap.get("model").toString());
            } else {
                String message = dataMap.get("message").toString();
                DialogUtils.showMessage(this, message);
            }
        } catch (Exception e){
            Log.e("RefuelingOrderDetailAct", "postFormComplete: ", e);
            success = false;
        }
        // Each later stage has its own try, so one failure does not stop the others from running.
        // Any failure still sets success to false, and then the screen is not redrawn.
        if (null != step1Map) {
            try {
                // Fills the shared reason lookup before any redraw, so getReason in the info
                // methods can resolve applyReason codes.
                Map<String, Object> carOilReasonMap = JsonUtils.toMap(step1Map.get("carOilReasonMap").toString());
                OilReasonCache.getInstance().setReasons(carOilReasonMap);
            }catch (Exception e){
                Log.e("RefuelingOrderDetailAct", "postFormComplete: ", e);
                success = false;
            }

            // A missing key throws partway through this block. Fields assigned before it keep
            // their new values, and those after it keep their old ones. For example, a reply
            // without "discount" leaves discount and originOilFee at "" and skips every assignment
            // that follows.
            try {
                manageOilMap = JsonUtils.toMap(step1Map.get("manageOilDTO").toString());
                dateCreated = manageOilMap.get("dateCreated").toString();
                oilNo = manageOilMap.get("oilNo").toString();
                carNo = manageOilMap.get("carNo").toString();
                oilTime = manageOilMap.get("oilTime").toString();
                Log.e("hahhahahahahah", "postFormComplete oilTime: " + oilTime);
                oilFee = manageOilMap.get("oilFee").toString();
                actualOilNum = manageOilMap.get("oilNum").toString();
                oilType = manageOilMap.get("oilType").toString();
                tradeType = manageOilMap.get("tradeType").toString();
                oilOrganAddress = manageOilMap.get("oilOrganAddress").toString();
                Log.i("RefuelingOrderDetailAct","postFormComplete oilOrganAddress: " + oilOrganAddress);

                applyOilTime = manageOilMap.get("applyOilTime").toString();
                Log.e("hahhahahahahah", "postFormComplete mApplyOilTime: " + applyOilTime);
                applyOilFee = manageOilMap.get("applyOilFee").toString();
                applyOilNum = manageOilMap.get("applyOilNum").toString();
                applyOilType = manageOilMap.get("applyOilType").toString();

                discount = manageOilMap.get("discount").toString();
                originOilFee = manageOilMap.get("originOilFee").toString();

                // The organ object is parsed only when its text is neither empty nor the literal
                // "null". Otherwise manageOilOrganAddress and oilCompany stay unset, and the
                // company row shows "--".
                String manageOilOrganStr = manageOilMap.get("manageOilOrganDTO").toString();
                if ( !TextUtils.isEmpty(manageOilOrganStr) && !"null".equals(manageOilOrganStr)){
                    Map<String, Object> manageOilOrganMap = JsonUtils.toMap(manageOilOrganStr);
                    manageOilOrganAddress = manageOilOrganMap.get("oilOrganAddress").toString();
                    oilCompany = manageOilOrganMap.get("oilCompany").toString();
                    Log.i("RefuelingOrderDetailAct","postFormComplete oilCompany: " + oilCompany);
                }
                // The reply's status feeds only the status label's text and style. Which sections
                // appear still comes from statusCode taken from the intent.
                orderStatus = manageOilMap.get("status").toString();
                checkTradeType = manageOilMap.get("checkTradeType").toString();
                checkNote = manageOilMap.get("checkNote").toString();

                driverName = manageOilMap.get("driverName").toString();
                applyReason = manageOilMap.get("applyReason").toString();
                currentWatch = manageOilMap.get("currentWatch").toString();
                note = manageOilMap.get("note").toString();
                cardNo = manageOilMap.get("cardNo").toString();
                // Read only so it can be logged. It is not stored or shown.
                String applyCardNo = manageOilMap.get("applyCardNo").toString();
                Log.i("RefuelingOrderDetailAct","postFormComplete: cardNo =" + cardNo);
                Log.i("RefuelingOrderDetailAct","postFormComplete: applyCardNo =" + applyCardNo);
                applyImgList = manageOilMap.get("applyImgList").toString();
                finishImgList = manageOilMap.get("finishImgList").toString();
                // Stored for card preselection in the approve dialog.
                oilCardId = manageOilMap.get("applyOilCardId").toString();
                // carBaseMap is replaced only when a car object is present. A reply without one
                // keeps any earlier map.
                String carBaseStr = manageOilMap.get("carBaseDTO").toString();
                if (!TextUtils.isEmpty(carBaseStr) && !"null".equals(carBaseStr)){
                    carBaseMap = JsonUtils.toMap(carBaseStr);
                }

                // Stores the trade type names that setCheckedVisible and setFinishVisible look up
                // through TradeTypeNames.
                Map tradeTypeMap = JsonUtils.toMap(step1Map.get("carOilTradeTypeMap").toString());
                TradeTypeNames.setTradeTypes(tradeTypeMap);
            }catch (Exception e){
                Log.e("RefuelingOrderDetailAct", "postFormComplete: ", e);
                success = false;
            }
            try {
                // The log list is used only by setProgressVisible, and only on the refresh pass.
                logList = JsonUtils.fromJson(step1Map.get("manageOilLogDTOList").toString(), new TypeToken<List<DetailsLogBean>>() {
                });
            }catch (Exception e){
                Log.e("RefuelingOrderDetailAct", "postFormComplete: ", e);
                success = false;
            }

            try {
                // The parsed cards go into the shared CardCache. The approve dialog reads the
                // cache, not this field.
                cardList = JsonUtils.fromJson(step1Map.get("manageOilCardDTOList").toString(), new TypeToken<List<CardBean>>() {
                });
                CardCache.getInstance().setCards(cardList);
            }catch (Exception e) {
                Log.e("RefuelingOrderDetailAct", "postFormComplete: ", e);
                success = false;
            }

            // The redraw happens only when every stage succeeded. On any failure the placeholders
            // from the first draw stay, and a generic data error is shown.
            if (success) {
                refreshCommonData();
                setOrderStatus(true);
            } else {
                DialogUtils.showMessage(this, getString(R.string.data_exception));
            }
        }
    }

    /**
     * Caches the header and row views that both display passes write to. The section layouts are
     * looked up later by id each time they are toggled.
     */
    private void bindViews() {
        snNumTv = (AlawaysMarqueeTextView) findViewById(R.id.sn_num);
        statusTv = (TextView) findViewById(R.id.statues_tv);
        carImg = (ImageView) findViewById(R.id.car_img);
        carNoTv = (TextView) findViewById(R.id.car_no_tv);
        timeTv = (TextView) findViewById(R.id.time_tv);
        moneyTv = (TextView) findViewById(R.id.money_tv);
        zeroTv = (TextView) findViewById(R.id.refueling_zero_tv);
        oneTv = (TextView) findViewById(R.id.refueling_one_tv);
        twoTv = (TextView) findViewById(R.id.refueling_two_tv);
        threeTv = (TextView) findViewById(R.id.refueling_three_tv);
        fourTv = (TextView) findViewById(R.id.refueling_four_tv);
        fiveTv = (TextView) findViewById(R.id.refueling_five_tv);
        sixTv = (TextView) findViewById(R.id.refueling_six_tv);
        sevenTv = (TextView) findViewById(R.id.refueling_seven_tv);
        applyPicLayout = (LinearLayout) findViewById(R.id.apply_pic_ll);
        finishPicLayout = (LinearLayout) findViewById(R.id.finish_pic_Ll);
    }

    /**
     * Runs twice: once with default field values and once after a good reply. On the first run
     * carNo is null and carBaseMap is null, so no image is requested.
     */
    private void refreshCommonData() {
        snNumTv.setText(getString(R.string.car_easy_refueling_order_sn, oilNo));
        if (null != carBaseMap && null != carBaseMap.get("img")){
            String imgUrl = carBaseMap.get("img").toString();
            Log.i("RefuelingOrderDetailAct", "setCommonData: " + imgUrl);
            if (!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)){
                // Every "https" in the URL text becomes "http" before Glide loads it. A failed
                // load shows the default car icon.
                imageLoader.load(imgUrl.replace("https", "http")).error(R.mipmap.car_easy_driver_caricon).into(carImg);
            }
        }

        carNoTv.setText(carNo);

        // Status 5 shows the actual refuel time, and every other status shows the requested time.
        // Both are reformatted to yyyy-MM-dd, and "--" is shown when the value is empty or "null".
        if (5 == statusCode) {
            if (!TextUtils.isEmpty(oilTime) && !"null".equals(oilTime)) {
                timeTv.setText(DateUtils.formatDate("yyyy-MM-dd", DateUtils.parseDate(oilTime)));
            } else {
                timeTv.setText("--");
            }
        } else {
            if (!TextUtils.isEmpty(applyOilTime) && !"null".equals(applyOilTime)) {
                timeTv.setText(DateUtils.formatDate("yyyy-MM-dd", DateUtils.parseDate(applyOilTime)));
            } else {
                timeTv.setText("--");
            }
        }


        // An exact "0" shows the full-tank text. Any other value is reformatted in place, so "150"
        // becomes "150.00". A value that does not parse is logged and shown as received.
        if (!TextUtils.isEmpty(applyOilFee) && !"null".equals(applyOilFee)) {
            if ("0".equals(applyOilFee)){
                moneyTv.setText(getString(R.string.oil_money_full));
            } else {
                try {
                    applyOilFee = decimalFormat.format(Double.valueOf(applyOilFee));
                } catch (Exception e) {
                    Log.e("RefuelingOrderDetailAct", "setCommonData: ", e);
                }
                moneyTv.setText(getString(R.string.car_easy_refueling_order_money, applyOilFee));
            }
        } else {
            moneyTv.setText(getString(R.string.car_easy_refueling_order_money, "--"));
        }
    }

    /**
     * refrush is false only on the first call from loadIntentData. The status label then shows
     * "--", and the picture grids and log list are left alone until the reply arrives.
     */
    private void setOrderStatus(boolean refrush) {
        if (refrush)  {
            setApplyPics();
            Log.i("RefuelingOrderDetailAct", "setOrderStatus: " + orderStatus);
            // Screens opened from the order list use the order-status wording and style, and the
            // others use the check-status wording and style.
            if (fromOrder) {
                statusTv.setText(OilStatusCache.getInstance().getOrderStatusText(this, orderStatus));
                OrderStatusStyler.styleOrderStatus(this, statusTv, orderStatus);
            } else {
                statusTv.setText(OilStatusCache.getInstance().getCheckStatusText(this, orderStatus));
                OrderStatusStyler.styleCheckStatus(this, statusTv, orderStatus);
            }
        } else {
            statusTv.setText("--");
        }

        // Maps status to sections. Status 1 shows check info with the send-back and agree buttons.
        // Status 2 shows check info with the check result. Status 3 shows base info with progress.
        // Status 4 shows base info, the check result and progress. Status 5 shows base info,
        // progress and the finish details. The amount uses colour c2 for statuses 1 and 3, and c8
        // for the others.
        switch (statusCode) {
            case 1:
                moneyTv.setTextColor(getResources().getColor(R.color.c2));
                showOrderCheckInfo();
                setBottomVisible(true);
                setCheckedVisible(false);
                setProgressVisible(false, refrush);
                setFinishVisible(false);
                break;
            case 2:
                moneyTv.setTextColor(getResources().getColor(R.color.c8));
                showOrderCheckInfo();
                setBottomVisible(false);
                setCheckedVisible(true);
                setProgressVisible(false, refrush);
                setFinishVisible(false);
                break;
            case 3:
                moneyTv.setTextColor(getResources().getColor(R.color.c2));
                showOrderBaseInfo();
                setBottomVisible(false);
                setCheckedVisible(false);
                setProgressVisible(true, refrush);
                setFinishVisible(false);
                break;
            case 4:
                moneyTv.setTextColor(getResources().getColor(R.color.c8));
                showOrderBaseInfo();
                setBottomVisible(false);
                setCheckedVisible(true);
                setProgressVisible(true, refrush);
                setFinishVisible(false);
                break;
            case 5:
                moneyTv.setTextColor(getResources().getColor(R.color.c8));
                showOrderBaseInfo();
                setBottomVisible(false);
                setCheckedVisible(false);
                setProgressVisible(true, refrush);
                setFinishVisible(true);
                break;
            default:
                break;
        }
    }

    /**
     * Row layout for statuses 3 to 5: type, company, reason, mileage, amount and note in rows zero
     * to five, with rows six and seven hidden. Each missing value shows "--" inside the same label
     * template.
     */
    private void showOrderBaseInfo() {
        if (!TextUtils.isEmpty(applyOilType) && !"null".equals(applyOilType)) {
            zeroTv.setText(getString(R.string.car_easy_refueling_order_type, OilTypeCache.getInstance().getTypeName(applyOilType)));
        } else {
            zeroTv.setText(getString(R.string.car_easy_refueling_order_type, "--"));
        }


        if (!TextUtils.isEmpty(oilCompany) && !"null".equals(oilCompany)) {
            Log.i("RefuelingOrderDetailAct","showOrderBaseInfo oilCompany: " + oilCompany);
            oneTv.setText(getString(R.string.car_easy_refueling_order_company, OilCompanyNames.getInstance().getCompanyName(oilCompany)));
        } else {
            Log.i("RefuelingOrderDetailAct","showOrderBaseInfo oilCompany: " + oilCompany);
            oneTv.setText(getString(R.string.car_easy_refueling_order_company, "--"));
        }

        if (!TextUtils.isEmpty(applyReason) && !"null".equals(applyReason)) {
            twoTv.setText(getString(R.string.car_easy_refueling_order_reason, OilReasonCache.getInstance().getReason(applyReason)));
        } else {
            twoTv.setText(getString(R.string.car_easy_refueling_order_reason, "--"));
        }



        // currentWatch is rewritten in place with two decimals, so "12345" becomes "12345.00". An
        // unparsable value is logged and shown unchanged.
        if (!TextUtils.isEmpty(currentWatch) && !"null".equals(currentWatch)) {
            try {
                currentWatch = decimalFormat.format(Double.valueOf(currentWatch));
            } catch (Exception e) {
                Log.e("RefuelingOrderDetailAct", "showOrderCheckInfo: ", e);
            }
            threeTv.setText(getString(R.string.car_easy_refueling_order_miles, currentWatch));
        } else {
            threeTv.setText(getString(R.string.car_easy_refueling_order_miles, "--"));
        }


        // applyOilNum is also rewritten in place, so "40" becomes "40.00" before it is placed in
        // the amount template.
        if (!TextUtils.isEmpty(applyOilNum) && !"null".equals(applyOilNum)) {
            try {
                applyOilNum = decimalFormat.format(Double.valueOf(applyOilNum));
            } catch (Exception e) {
                Log.e("RefuelingOrderDetailAct", "showOrderCheckInfo: ", e);
            }
            fourTv.setText(getString(R.string.car_easy_refueling_order_oil, applyOilNum));
        } else {
            fourTv.setText(getString(R.string.car_easy_refueling_order_oil, "--"));
        }


        if (!TextUtils.isEmpty(note) && !"null".equals(note)) {
            fiveTv.setText(getString(R.string.car_easy_refueling_order_note, note));
        } else {
            fiveTv.setText(getString(R.string.car_easy_refueling_order_note, "--"));
        }


        sixTv.setVisibility(View.GONE);
        sevenTv.setVisibility(View.GONE);
    }

    /**
     * Row layout for statuses 1 and 2: driver, company, time, reason, amount, type, mileage and
     * note. It uses all eight rows. The driver name is set raw, so the first pass shows an empty
     * row because driverName is still null.
     */
    private void showOrderCheckInfo() {
        zeroTv.setText(driverName);

        if (!TextUtils.isEmpty(oilCompany) && !"null".equals(oilCompany)){
            oneTv.setText(getString(R.string.car_easy_refueling_order_company, OilCompanyNames.getInstance().getCompanyName(oilCompany)));
        } else {
            oneTv.setText(getString(R.string.car_easy_refueling_order_company, "--"));
        }

        // The same time rule as the header applies: oilTime for status 5, applyOilTime otherwise,
        // each formatted as yyyy-MM-dd in the time template.
        if (5 == statusCode) {
            if (!TextUtils.isEmpty(oilTime) && !"null".equals(oilTime)) {
                Log.i("hahhahahahahah", "---->: getOilTime -->" + oilTime);
                twoTv.setText(getString(R.string.car_easy_refueling_order_time, DateUtils.formatDate("yyyy-MM-dd", DateUtils.parseDate(oilTime))));
            } else {
                twoTv.setText(getString(R.string.car_easy_refueling_order_time, "--"));
            }
        } else {
            if (!TextUtils.isEmpty(applyOilTime) && !"null".equals(applyOilTime)) {
                twoTv.setText(getString(R.string.car_easy_refueling_order_time, DateUtils.formatDate("yyyy-MM-dd", DateUtils.parseDate(applyOilTime))));
            } else {
                twoTv.setText(getString(R.string.car_easy_refueling_order_time, "--"));
            }
        }

        if (!TextUtils.isEmpty(applyReason) && !"null".equals(applyReason)) {
            threeTv.setText(getString(R.string.car_easy_refueling_order_reason, OilReasonCache.getInstance().getReason(applyReason)));
        } else {
            threeTv.setText(getString(R.string.car_easy_refueling_order_reason, "--"));
        }


        if (!TextUtils.isEmpty(applyOilNum) && !"null".equals(applyOilNum)) {
            try {
                applyOilNum = decimalFormat.format(Double.valueOf(applyOilNum));
            } catch (Exception e) {
                Log.e("RefuelingOrderDetailAct", "showOrderCheckInfo: ", e);
            }
            fourTv.setText(getString(R.string.car_easy_refueling_order_oil, applyOilNum));
        } else {
            fourTv.setText(getString(R.string.car_easy_refueling_order_oil, "--"));
        }



        if (!TextUtils.isEmpty(applyOilType) && !"null".equals(applyOilType)) {
            fiveTv.setText(getString(R.string.car_easy_refueling_order_type, OilTypeCache.getInstance().getTypeName(applyOilType)));
        } else {
            fiveTv.setText(getString(R.string.car_easy_refueling_order_type, "--"));
        }


        // This is the same in-place two-decimal rewrite as in showOrderBaseInfo, but the result
        // goes into the watch template on row six.
        if (!TextUtils.isEmpty(currentWatch) && !"null".equals(currentWatch)) {
            try {
                currentWatch = decimalFormat.format(Double.valueOf(currentWatch));
            } catch (Exception e) {
                Log.e("RefuelingOrderDetailAct", "showOrderCheckInfo: ", e);
            }
            sixTv.setText(getString(R.string.car_easy_refueling_order_watch, currentWatch));
        } else {
            sixTv.setText(getString(R.string.car_easy_refueling_order_watch, "--"));
        }


        if (!TextUtils.isEmpty(note) && !"null".equals(note)) {
            sevenTv.setText(getString(R.string.car_easy_refueling_order_note, note));
        } else {
            sevenTv.setText(getString(R.string.car_easy_refueling_order_note, "--"));
        }
    }

    /**
     * Shows the finish-picture grid from finishImgList. A null, empty or "[]" value hides the
     * section. Otherwise backslashes are removed, so escaped text such as [\"a\"] parses as a JSON
     * array. Each element's string form becomes one grid item.
     */
    private void setActualPics() {
        NoScrollGridView gridView = (NoScrollGridView) findViewById(R.id.actual_pic_gv);
        Log.i("RefuelingOrderDetailAct", "setActualPic 11111: " + finishImgList);
        if (TextUtils.isEmpty(finishImgList) || "[]".equals(finishImgList)) {
            finishPicLayout.setVisibility(View.GONE);
        } else {
            finishImgList = finishImgList.replace("\\", "");
            Log.i("RefuelingOrderDetailAct", "setActualPic 22222: " + finishImgList);
            if (TextUtils.isEmpty(finishImgList) && "[]".equals(finishImgList)) {
                finishPicLayout.setVisibility(View.GONE);
            } else {
                finishPicLayout.setVisibility(View.VISIBLE);
                List<String> list = new ArrayList<>();
                try {
                    // A parse error is only logged. The section stays visible with whatever items
                    // were added before the error, which may be none.
                    JSONArray jsonArray = new JSONArray(finishImgList);
                    Log.i("RefuelingOrderDetailAct", "setActualPic jsonArray: " + jsonArray.toString());
                    for (int i = 0, length = jsonArray.length(); i < length; i++) {
                        list.add(jsonArray.get(i).toString());
                    }
                } catch (JSONException e) {
                    Log.e("RefuelingOrderDetailAct", "setActualPic: ", e);
                }
                ImagePreviewAdapter adapter = new ImagePreviewAdapter(this, list);
                gridView.setAdapter(adapter);
            }
        }
    }
    /**
     * The request-picture counterpart of setActualPics. It runs on every refresh pass through
     * setOrderStatus(true), whatever the status, and hides the section for a null, empty or "[]"
     * list.
     */
    private void setApplyPics() {
        NoScrollGridView gridView = (NoScrollGridView) findViewById(R.id.pic_gv);
        if (TextUtils.isEmpty(applyImgList) || "[]".equals(applyImgList)) {
            applyPicLayout.setVisibility(View.GONE);
        } else {
            applyImgList = applyImgList.replace("\\", "");
            if (TextUtils.isEmpty(applyImgList) && "[]".equals(applyImgList)) {
                applyPicLayout.setVisibility(View.GONE);
            } else {
                applyPicLayout.setVisibility(View.VISIBLE);
                List<String> list = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(applyImgList);
                    for (int i = 0, length = jsonArray.length(); i < length; i++) {
                        list.add(jsonArray.get(i).toString());
                    }
                } catch (JSONException e) {
                    Log.e("RefuelingOrderDetailAct", "setApplyCommonPic: ", e);
                }
                ImagePreviewAdapter adapter = new ImagePreviewAdapter(this, list);
                gridView.setAdapter(adapter);
            }
        }
    }

    /**
     * Only status 1 shows the bottom bar, and the send-back and agree listeners are attached only
     * then, so those buttons are never wired while hidden.
     */
    private void setBottomVisible(boolean visible) {
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        if (visible) {
            bottomLayout.setVisibility(View.VISIBLE);
            Button sendBackBt = (Button) findViewById(R.id.send_back_bt);
            sendBackBt.setOnClickListener(this);
            Button agreeBt = (Button) findViewById(R.id.agree_bt);
            agreeBt.setOnClickListener(this);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the checker's note and payment method. For "OIL_CARD" with a card number present, the
     * number is appended directly after the type name with no separator. Other types show the name
     * alone, and a missing type shows "--".
     */
    private void setCheckedVisible(boolean visible) {
        LinearLayout checkedLayout = (LinearLayout) findViewById(R.id.order_status_checked);
        if (visible) {
            checkedLayout.setVisibility(View.VISIBLE);
            TextView opinionTv = (TextView) findViewById(R.id.opinion_tv);
            if (!TextUtils.isEmpty(checkNote) && !"null".equals(checkNote)) {
                opinionTv.setText(checkNote);
            } else {
                opinionTv.setText("--");
            }

            TextView wayTv = (TextView) findViewById(R.id.way_tv);

            if (!TextUtils.isEmpty(checkTradeType) && !"null".equals(checkTradeType)) {
                if ("OIL_CARD".equals(checkTradeType)) {
                    if (!TextUtils.isEmpty(cardNo) && !"null".equals(cardNo)) {
                        wayTv.setText(TradeTypeNames.getTradeTypeName(this, checkTradeType) + cardNo);
                    } else {
                        wayTv.setText(TradeTypeNames.getTradeTypeName(this, checkTradeType));
                    }
                } else {
                    wayTv.setText(TradeTypeNames.getTradeTypeName(this, checkTradeType));
                }
            } else {
                wayTv.setText("--");
            }
        } else {
            checkedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the finish section used by status 5: pictures, address, actual and original amount,
     * discount, litres and payment method. Each numeric field is rewritten in place with two
     * decimals, and an unparsable value is logged and shown unchanged.
     */
    private void setFinishVisible(boolean visible) {
        LinearLayout finishLayout = (LinearLayout) findViewById(R.id.order_status_finish);
        if (visible) {
            finishLayout.setVisibility(View.VISIBLE);
            setActualPics();

            TextView actualAddressTv = (TextView) findViewById(R.id.actual_address_tv);
            if (!TextUtils.isEmpty(oilOrganAddress) && !"null".equals(oilOrganAddress)) {
                actualAddressTv.setText(getString(R.string.car_easy_refueling_order_address, oilOrganAddress));
            } else {
                actualAddressTv.setText(getString(R.string.car_easy_refueling_order_address, "--"));
            }

            TextView actualMoneyTv = (TextView) findViewById(R.id.actual_money_tv);
            if (!TextUtils.isEmpty(oilFee) && !"null".equals(oilFee)) {
                try {
                    oilFee = decimalFormat.format(Double.valueOf(oilFee));
                } catch (Exception e) {
                    Log.e("RefuelingOrderDetailAct", "showOrderCheckInfo: ", e);
                }
                actualMoneyTv.setText(getString(R.string.car_easy_refueling_order_actual_money, oilFee));
            } else {
                actualMoneyTv.setText(getString(R.string.car_easy_refueling_order_actual_money, "--"));
            }

            TextView supposedMoneyTv = (TextView) findViewById(R.id.supposed_money_tv);
            if (!TextUtils.isEmpty(originOilFee) && !"null".equals(originOilFee)) {
                try {
                    originOilFee = decimalFormat.format(Double.valueOf(originOilFee));
                } catch (Exception e) {
                    Log.e("RefuelingOrderDetailAct", "showOrderCheckInfo: ", e);
                }
                supposedMoneyTv.setText(getString(R.string.car_easy_refueling_origin_oil_fee, originOilFee));
            } else {
                supposedMoneyTv.setText(getString(R.string.car_easy_refueling_origin_oil_fee, "--"));
            }

            // The percent sign is appended after the template only when a value exists. For
            // example, "85" becomes "85.00" followed by "%", while a missing discount shows "--"
            // with no sign.
            TextView zhekouLvTv = (TextView) findViewById(R.id.zhekoulv_tv);
            if (!TextUtils.isEmpty(discount) && !"null".equals(discount)) {
                try {
                    discount = decimalFormat.format(Double.valueOf(discount));
                } catch (Exception e) {
                    Log.e("RefuelingOrderDetailAct", "showOrderCheckInfo: ", e);
                }
                zhekouLvTv.setText(getString(R.string.car_easy_refueling_discount, discount)+"%");
            } else {
                zhekouLvTv.setText(getString(R.string.car_easy_refueling_discount, "--"));
            }

            TextView actualOilTv = (TextView) findViewById(R.id.actual_oil_tv);
            if (!TextUtils.isEmpty(actualOilNum) && !"null".equals(actualOilNum)) {
                try {
                    actualOilNum = decimalFormat.format(Double.valueOf(actualOilNum));
                } catch (Exception e) {
                    Log.e("RefuelingOrderDetailAct", "showOrderCheckInfo: ", e);
                }
                actualOilTv.setText(getString(R.string.car_easy_refueling_order_oil, actualOilNum));
            } else {
                actualOilTv.setText(getString(R.string.car_easy_refueling_order_oil, "--"));
            }

            // Both branches build the text the same way and differ only in the string resource:
            // status 5 uses the actual_way_1 template, and any other status uses actual_way. For
            // "OIL_CARD", the card number is appended after the filled template.
            TextView actualWayTv = (TextView) findViewById(R.id.actual_pay_way_tv);
            Log.e("RefuelingOrderDetailAct", "setFinish tradeType: " +tradeType);
            if (5 == statusCode) {
                if (!TextUtils.isEmpty(tradeType) && !"null".equals(tradeType)) {
                    if ("OIL_CARD".equals(tradeType)) {
                        if (!TextUtils.isEmpty(cardNo) && !"null".equals(cardNo)) {
                            actualWayTv.setText(getString(R.string.car_easy_refueling_order_actual_way_1, TradeTypeNames.getTradeTypeName(this, tradeType)) + cardNo);
                        } else {
                            actualWayTv.setText(getString(R.string.car_easy_refueling_order_actual_way_1, TradeTypeNames.getTradeTypeName(this, tradeType)));
                        }
                    } else {
                        actualWayTv.setText(getString(R.string.car_easy_refueling_order_actual_way_1, TradeTypeNames.getTradeTypeName(this, tradeType)));
                    }
                } else {
                    actualWayTv.setText(getString(R.string.car_easy_refueling_order_actual_way_1, "--"));
                }
            } else {
                if (!TextUtils.isEmpty(tradeType) && !"null".equals(tradeType)) {
                    if ("OIL_CARD".equals(tradeType)) {
                        if (!TextUtils.isEmpty(cardNo) && !"null".equals(cardNo)) {
                            actualWayTv.setText(getString(R.string.car_easy_refueling_order_actual_way, TradeTypeNames.getTradeTypeName(this, tradeType)) + cardNo);
                        } else {
                            actualWayTv.setText(getString(R.string.car_easy_refueling_order_actual_way, TradeTypeNames.getTradeTypeName(this, tradeType)));
                        }
                    } else {
                        actualWayTv.setText(getString(R.string.car_easy_refueling_order_actual_way, TradeTypeNames.getTradeTypeName(this, tradeType)));
                    }
                } else {
                    actualWayTv.setText(getString(R.string.car_easy_refueling_order_actual_way, "--"));
                }
            }
        } else {
            finishLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The section is shown or hidden at once. The log adapter is built only on the refresh pass
     * and only when the log list parsed, so the first call just reveals an empty list.
     */
    private void setProgressVisible(boolean visible, boolean refrush) {
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.order_status_progress);
        if (visible) {
            progressLayout.setVisibility(View.VISIBLE);
            if (refrush && null != logList) {
                NoScrollListView listView = (NoScrollListView) findViewById(R.id.process_lv);
                LogAdapter adapter = new LogAdapter(this, logList);
                listView.setAdapter(adapter);
            }
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.send_back_bt:
                showSendBackDialog();
                break;
            case R.id.agree_bt:
                showAgreeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the send-back dialog. Confirm posts the oil id and the trimmed reason, which may be
     * empty because the text is not checked. The dialog is dismissed right after the request
     * starts, without waiting for the reply.
     */
    private void showSendBackDialog() {
        final View dialogContent = View.inflate(this, R.layout.car_easy_refueling_uncheck_send_back_dialog, null);
        final Dialog dialog = DialogUtils.createDialog(this, dialogContent, 1.0f, 0);

        TextView title = (TextView) dialogContent.findViewById(R.id.title);
        title.getPaint().setFakeBoldText(true);
        final ContainsEmojiEditText inputReasonEt = (ContainsEmojiEditText) dialogContent.findViewById(R.id.input_reason_et);
        TextView cancel = (TextView) dialogContent.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView confirm = (TextView) dialogContent.findViewById(R.id.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = inputReasonEt.getText().toString().trim();
                Map<String, String> map = new HashMap<String, String>();
                map.put("oilId", oilId);
                map.put("checkNote", reason);
                HttpRequestTask postReasonTask = new HttpRequestTask(RefuelingOrderDetailActivity.this, null);
                postReasonTask.setMode(0);
                postReasonTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> map, Map<String, String> headMap) {
                        try {
                            String result = map.get("result").toString();
                            String message = map.get("message").toString();
                            DialogUtils.showMessage(RefuelingOrderDetailActivity.this, message);
                            if ("success".equals(result)) {
                                if (null != refreshListener) {
                                    refreshListener.removeByOilId(oilId);
                                }
                                RefuelingOrderDetailActivity.this.finish();
                            }
                        } catch (Exception e) {
                            Log.e("RefuelingOrderDetailAct", "postFormComplete: ", e);
                        }
                    }
                });
                postReasonTask.execute(ApiConstants.REFUELING_ORDER_SEND_BACK_URL, map);
                dialog.dismiss();
            }
        });
    }
    /**
     * Builds the approve dialog. Each opening resets cardPopup and selectedCard, so a card chosen
     * in an earlier dialog is not carried over.
     */
    private void showAgreeDialog(){
        final View dialogContent = View.inflate(this, R.layout.car_easy_refueling_uncheck_agreen_dialog, null);
        final Dialog dialog = DialogUtils.createDialog(this, dialogContent, 1.0f, 0);
        cardPopup = null;
        final RelativeLayout agreeLayout = (RelativeLayout) dialogContent.findViewById(R.id.agree_ll);
        // Runs after layout so the measured size is known. The height becomes the measured height
        // plus the px380 dimension, so a measured 600 with that dimension at 380 gives 980, which
        // leaves room for the card dropdown. The width stays as measured.
        agreeLayout.post(new Runnable() {
            @Override
            public void run() {
                float height = getResources().getDimension(R.dimen.px380);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(agreeLayout.getMeasuredWidth(), (int) (height + agreeLayout.getMeasuredHeight()));
                agreeLayout.setLayoutParams(layoutParams);
            }
        });
        TextView title = (TextView) dialogContent.findViewById(R.id.title);
        TextView way = (TextView) dialogContent.findViewById(R.id.way);
        title.getPaint().setFakeBoldText(true);
        way.getPaint().setFakeBoldText(true);
        final TextView choose_card = (TextView) dialogContent.findViewById(R.id.choose_card);
        final ContainsEmojiEditText inputReasonEt = (ContainsEmojiEditText) dialogContent.findViewById(R.id.input_reason_et);
        RadioGroup rg = (RadioGroup) dialogContent.findViewById(R.id.rg);
        final RadioButton cash = (RadioButton) dialogContent.findViewById(R.id.cash_rb);
        final RadioButton card = (RadioButton) dialogContent.findViewById(R.id.card_rb);
        // Keeps tradeTypeSelected in step with the radio buttons and shows the card field only for
        // the oil card option.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == cash.getId()) {
                    //现金
                    tradeTypeSelected = "CASH";
                    choose_card.setVisibility(View.GONE);
                } else if (checkedId == card.getId()){//油卡
                    tradeTypeSelected = "OIL_CARD";
                    choose_card.setVisibility(View.VISIBLE);
                }

            }
        });
        // The change listener fires only on later changes, so the initial choice is read here from
        // whatever button the layout checks, or null when none is checked.
        if (rg.getCheckedRadioButtonId() == card.getId()) {
            tradeTypeSelected = "OIL_CARD";
        } else if (rg.getCheckedRadioButtonId() == cash.getId()) {
            tradeTypeSelected = "CASH";
        } else {
            tradeTypeSelected = null;
        }
        // This local cardNo shadows the field of the same name and holds only the text of the
        // preselected card.
        String cardNo = "";
        selectedCard = null;
        List<CardBean> cardList = CardCache.getInstance().getCards();
        for (CardBean cardBean : cardList) {
            Log.i("RefuelingOrderDetailAct","onClick cardBean.getOilCardId(): " + cardBean.getOilCardId());
            // Preselects the card whose id equals applyOilCardId. With no match, no card is
            // selected, as the empty field shows.
            if (!TextUtils.isEmpty(cardBean.getOilCardId()) && !"null".equals(oilCardId) && cardBean.getOilCardId().equals(oilCardId)){
                cardNo = cardBean.getCardNo();
                selectedCard = cardBean;
                break;
            }
        }
        choose_card.setText(cardNo);
        choose_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the cache has no cards, a no-data message is shown and no popup is built.
                if (CardCache.getInstance().getCards() != null && CardCache.getInstance().getCards().size() > 0) {
                    // The popup is built once per opening of the dialog and reused within it, so it
                    // keeps the adapter made from the cards present at that time.
                    if (cardPopup != null) {
                        cardPopup.showAsDropDown(choose_card, 0, 0);

                    } else { // 创建弹出框
                        View contentView1 = LayoutInflater.from(RefuelingOrderDetailActivity.this).inflate(R.layout.car_easy_rent_pop_title, null);
                        ListView selectorLv = (ListView) contentView1.findViewById(R.id.lv_selector);
                        LinearLayout ll_main = (LinearLayout) contentView1.findViewById(R.id.ll_main);

                        for ( CardBean b : CardCache.getInstance().getCards()){
                            Log.i("RefuelingOrderDetailAct","onClick: " + b.getCardNo());
                        }
                        selectorLv.setAdapter(new CardSelectAdapter(RefuelingOrderDetailActivity.this, CardCache.getInstance().getCards(), new CardSelectAdapter.DescriptionProvider<CardBean>() {
                            @Override
                            public String getDescription(CardBean content) {
                                return content.getCardNo();
                            }
                        }));

                        selectorLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The tapped position indexes the list the cache returns at tap
                                // time. The chosen card's number replaces the field text, and the
                                // popup closes.
                                selectedCard = CardCache.getInstance().getCards().get(position);
                                choose_card.setText(selectedCard.getCardNo());
                                cardPopup.dismiss();
                            }
                        });

                        // Tapping the outer container of the popup layout also closes it.
                        ll_main.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cardPopup.dismiss();
                            }
                        });
                        // The popup is as wide as the card field, so the dropdown lines up under
                        // it.
                        cardPopup = new CardPopupWindow(RefuelingOrderDetailActivity.this);
                        cardPopup.setContentView(contentView1);
                        cardPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                        // A background drawable, together with focusable and outside-touchable,
                        // lets a touch outside the popup dismiss it. The ColorDrawable with value
                        // 0 is fully transparent.
                        cardPopup.setBackgroundDrawable(new ColorDrawable(0));
                        cardPopup.setFocusable(true);
                        cardPopup.setOutsideTouchable(true);
                        Log.i("RefuelingOrderDetailAct","onClick choose_card.getMeasuredWidth(): " + choose_card.getMeasuredWidth());
                        cardPopup.setWidth(choose_card.getMeasuredWidth());
                        cardPopup.showAsDropDown(choose_card, 0, 0);
                    }
                } else {
                    DialogUtils.showMessage(RefuelingOrderDetailActivity.this, R.string.no_data);
                }
            }
        });
        TextView cancel = (TextView) dialogContent.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView confirm = (TextView) dialogContent.findViewById(R.id.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only check before posting is that an oil card payment needs a card.
                // Switching to cash does not clear selectedCard, so a cash approval still sends
                // the preselected or picked card's id and number.
                if ("OIL_CARD".equals(tradeTypeSelected) && null == selectedCard) {
                    DialogUtils.showMessage(RefuelingOrderDetailActivity.this, getString(R.string.car_easy_refueling_choose_card));
                } else {
                    String reason = inputReasonEt.getText().toString().trim();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("oilId", oilId);
                    map.put("checkNote", reason);
                    // tradeTypeSelected may be null when no radio button was checked. HashMap
                    // accepts the null value, and it is passed on as is.
                    map.put("tradeType", tradeTypeSelected);
                    if (null != selectedCard) {
                        map.put("oilCardId", selectedCard.getOilCardId());
                        map.put("oilCardNo", selectedCard.getCardNo());
                        Log.i("RefuelingOrderDetailAct","onClick  oilCardNo: " +  selectedCard.getCardNo());
                    } else {
                        map.put("oilCardId", "");
                        map.put("oilCardNo", "");
                    }
                    HttpRequestTask httpRequestTask = new HttpRequestTask(RefuelingOrderDetailActivity.this, null);
                    httpRequestTask.setMode(0);
                    // On "success" the dialog is dismissed, the listener drops the order and the
                    // screen closes. On any other result the dialog stays open so the choice can
                    // be retried. A malformed reply also shows the data error message.
                    httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
                        @Override
                        public void onResult(Map<String, Object> map, Map<String, String> headMap) {
                            try {
                                String result = map.get("result").toString();
                                String message = map.get("message").toString();
                                DialogUtils.showMessage(RefuelingOrderDetailActivity.this, message);
                                if ("success".equals(result)) {
                                    if (null != refreshListener) {
                                        refreshListener.removeByOilId(oilId);
                                    }
                                    dialog.dismiss();
                                    RefuelingOrderDetailActivity.this.finish();
                                }
                            } catch (Exception e) {
                                Log.e("RefuelingOrderDetailAct", "postFormComplete: ", e);
                                DialogUtils.showMessage(RefuelingOrderDetailActivity.this, getString(R.string.data_exception));
                            }
                        }
                    });
                    httpRequestTask.execute(ApiConstants.REFUELING_ORDER_AGREE_URL, map);
                }
            }
        });
    }
}
