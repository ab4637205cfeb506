/*
 * Drives a refuelling-application form. When its view is created it requests the init data (cars,
 * oil companies, refuelling reasons and oil types), keeps the lists in fields, and also pushes the
 * companies and oil types into shared caches. Tapping a field opens a picker or date dialog that
 * writes the choice into a `selected…` field and its TextView; picking a company resets the
 * station and fetches that company's stations. The preset money buttons and the typed amount keep
 * each other in sync through `selectedMoneyView`. Submitting checks the fields in a fixed order,
 * shows a summary dialog whose submit button posts the form, and clears everything on a success
 * result.
 */
package com.obvoto.careasy.refueling.main.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.refueling.main.adapter.image.ImagePreviewAdapter;
import com.obvoto.careasy.refueling.main.bean.CarBaseBean;
import com.obvoto.careasy.refueling.main.bean.NameDesBean;
import com.obvoto.careasy.refueling.main.bean.StationBean;
import com.obvoto.careasy.refueling.main.cache.OilCompanyNames;
import com.obvoto.careasy.refueling.main.cache.OilTypeCache;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.InputFilterUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.imageselector.ImageSelectorHelper;
import com.obvoto.careasy.utils.imageselector.bean.SingleImage;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.DateTimePickerDialog2;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.OptionPickerDialog;
import com.obvoto.careasy.view.btn.BigButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Single click handler for the form's tappable fields and its submit button, dispatched by view id
 * in onClick.
 */
public class ApplyMainFragment extends BaseFragment implements View.OnClickListener {
    private TextView carTv;
    private TextView companyTv;
    private TextView stationTv;
    private TextView timeTv;
    private TextView refuelingTypeTv;
    private EditText amountOilsEt;
    private TextView oilsTv;
    private EditText stopwatchEt;
    private ContainsEmojiEditText noteEt;
    private EditText selectedMoneyEt;
    private TextView yuanTv;
    private TextView money100Tv; // 100元
    private TextView money200Tv; // 200元
    private TextView money300Tv; // 300元
    private TextView money400Tv; // 400元
    private TextView money500Tv; // 500元
    private TextView moneyFullTv; // 加满
    private NoScrollGridView picGridView;

    /**
     * Pickers are built on first use and then reused, except the station picker, which is rebuilt
     * on every open because its list changes with the company.
     */
    private OptionPickerDialog<CarBaseBean> carPicker;
    private OptionPickerDialog<NameDesBean> companyPicker;
    private OptionPickerDialog<StationBean> stationPicker;
    private OptionPickerDialog<NameDesBean> reasonPicker;
    private OptionPickerDialog<NameDesBean> oilTypePicker;
    /**
     * Preset money button currently drawn as selected, or null when none is.
     */
    private TextView selectedMoneyView;

    /**
     * Each list stays null until the matching request succeeds; a null or empty list makes its
     * picker show a no-data toast instead of opening.
     */
    private List<CarBaseBean> carList;
    private List<NameDesBean> companyList;
    private List<StationBean> stationList;
    private List<NameDesBean> reasonList;
    private List<NameDesBean> oilTypeList;
    // 已选
    private CarBaseBean selectedCar;
    private NameDesBean selectedCompany;
    private StationBean selectedStation;
    /**
     * Holds the time already formatted as yyyy-MM-dd HH:mm; empty or null means no time was
     * chosen, which blocks submission.
     */
    private String selectedTimeText;
    private NameDesBean selectedReason;
    private NameDesBean selectedOilType;

    private ImageSelectorHelper imageSelector;
    private ArrayList<SingleImage> selectedImages;

    private Dialog confirmDialog;

    // 已选时间
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private int pickerMode = 0;
    /**
     * Captured once when the fragment is constructed, so the date picker's default is the creation
     * time, not the time the picker is opened.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Kept as the picker's strings and parsed back with Integer.parseInt when the picker is
     * reopened.
     */
    private String hourText = "";
    private String minuteText = "";

    /**
     * Trimmed odometer text captured during validation and reused unchanged by the confirm dialog
     * and the submit request.
     */
    private String stopwatchValue = "";

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener listener;

    public ApplyMainFragment() {
    }

    /**
     * Takes no arguments, so the fragment carries no Bundle state.
     */
    public static ApplyMainFragment newInstance() {
        ApplyMainFragment fragment = new ApplyMainFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // bindViews must run before initImageSelector, because the selector is created with
        // picGridView, which is null until bindViews looks it up.
        View view = inflater.inflate(R.layout.car_easy_fragment_apply, container, false);
        bindViews(view);
        initImageSelector();

        loadCarData();

        return view;
    }

    /**
     * Fetches the form's option lists once per view creation. If a key is missing from the
     * response, the resulting exception is caught and a data-exception toast is shown; lists not
     * yet assigned stay null.
     */
    private void loadCarData() {
        HttpRequestTask task = new HttpRequestTask(getActivity(), null);
        task.setRequestType(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> headers) {
                try {
                    String resultCode = result.get("result").toString();
                    if ("success".equals(resultCode)) {
                        Map<String, Object> model = JsonUtils.jsonToMap(result.get("model").toString());
                        String carJson = model.get("carList").toString();
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds CarBaseBean objects rather than untyped maps.
                        TypeToken<List<CarBaseBean>> carBeanToken = new TypeToken<List<CarBaseBean>>() {

                        };
                        carList = JsonUtils.fromJson(carJson, carBeanToken);
                        // One token serves the company, reason and oil-type lists because all
                        // three share the NameDesBean shape.
                        TypeToken<List<NameDesBean>> nameDesBeanToken = new TypeToken<List<NameDesBean>>(){};
                        String companyJson = model.get("carOilCompanyEnumList").toString();
                        companyList = JsonUtils.fromJson(companyJson, nameDesBeanToken);
                        // Maps each company's name to its desc for the shared cache; if two
                        // entries share a name, HashMap.put keeps the later desc.
                        Map<String, Object> companyNamesMap = new HashMap<>();
                        for (NameDesBean bean : companyList) {
                            companyNamesMap.put(bean.getName(), bean.getDesc());
                        }
                        OilCompanyNames.getInstance().setCompanyNames(companyNamesMap);
                        String reasonJson = model.get("carOilReasonEnumList").toString();
                        reasonList = JsonUtils.fromJson(reasonJson, nameDesBeanToken);
                        String oilTypeJson = model.get("carOilTypeEnumList").toString();
                        oilTypeList = JsonUtils.fromJson(oilTypeJson, nameDesBeanToken);
                        OilTypeCache.getInstance().setOilTypes(oilTypeList);
                    } else {
                        // On a non-success result the server's message is shown as it is and none
                        // of the lists are assigned.
                        String message = result.get("message").toString();
                        DialogUtils.showToast(getActivity(), message);
                    }
                } catch (Exception e) {
                    Log.e("ApplyMainFragment", "postFormComplete: ", e);
                    DialogUtils.showToast(getActivity(), R.string.data_exception);
                }
            }
        });
        task.execute(ApiConstants.REFUELING_APPLY_INIT_URL);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener interface, otherwise attaching fails at
        // once with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Looks up every form view, wires the click handlers, and sets up the money box so that its
     * text drives the preset highlight.
     */
    private void bindViews(View view) {
        carTv = (TextView) view.findViewById(R.id.car_tv);
        carTv.setOnClickListener(this);
        companyTv = (TextView) view.findViewById(R.id.company_tv);
        companyTv.setOnClickListener(this);
        stationTv = (TextView) view.findViewById(R.id.station_tv);
        stationTv.setOnClickListener(this);
        timeTv = (TextView) view.findViewById(R.id.time_tv);
        timeTv.setOnClickListener(this);
        refuelingTypeTv = (TextView) view.findViewById(R.id.refueling_type_tv);
        refuelingTypeTv.setOnClickListener(this);
        oilsTv = (TextView) view.findViewById(R.id.oils_tv);
        oilsTv.setOnClickListener(this);
        amountOilsEt = (EditText) view.findViewById(R.id.amount_oils_et);
        stopwatchEt = (EditText) view.findViewById(R.id.stopwatch_et);
        noteEt = (ContainsEmojiEditText) view.findViewById(R.id.note_et);
        BigButton submitBtn = (BigButton) view.findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
        selectedMoneyEt = (EditText) view.findViewById(R.id.selected_money);
        yuanTv = (TextView) view.findViewById(R.id.yuan);
        // The unit label starts hidden and is shown by the watcher only while a non-zero number is
        // in the money box.
        yuanTv.setVisibility(View.GONE);
        selectedMoneyEt.setFilters(InputFilterUtils.createDecimalFilters(selectedMoneyEt, 6, 2));
        // Keeps the preset highlight in step with whatever text the money box holds, whether it
        // was typed or written by applyMoneyChoice.
        selectedMoneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // Compares the whole text against string resources, so only an exact match of
                    // the full-tank wording highlights the full-tank button.
                    if (getString(R.string.oil_money_full).equals(s.toString())) {
                        yuanTv.setVisibility(View.GONE);
                        highlightMoneyView(moneyFullTv);
                    }else if(getString(R.string.oil_money_full1).equals(s.toString())){
                        yuanTv.setVisibility(View.GONE);
                        // Calling setText from inside onTextChanged re-enters this watcher with
                        // empty text, which falls through to the last branch and only hides the
                        // unit label.
                        selectedMoneyEt.setText("");
                        highlightMoneyView(null);
                    }else if(getString(R.string.oil_money_full2).equals(s.toString())){
                        yuanTv.setVisibility(View.GONE);
                        selectedMoneyEt.setText("");
                        highlightMoneyView(null);
                    }else if("0".equals(s.toString())){
                        yuanTv.setVisibility(View.GONE);
                        selectedMoneyEt.setText("");
                        showMessage(getString(R.string.car_easy_refueling_select_or_type_money));
                        highlightMoneyView(null);
                    } else if (!TextUtils.isEmpty(s.toString()) && !s.toString().equals("0") && Double.valueOf(s.toString()) != 0.0 ) {
                        double money = Double.valueOf(s.toString());
                        if (money == 0) {
                            highlightMoneyView(moneyFullTv);
                        } else if (money == 100) {
                            highlightMoneyView(money100Tv);
                        } else if (money == 200) {
                            highlightMoneyView(money200Tv);
                        } else if (money == 300) {
                            highlightMoneyView(money300Tv);
                        } else if (money == 400) {
                            highlightMoneyView(money400Tv);
                        } else if (money == 500) {
                            highlightMoneyView(money500Tv);
                        } else {
                            highlightMoneyView(null);
                        }
                        yuanTv.setVisibility(View.VISIBLE);
                    } else {
                        yuanTv.setVisibility(View.GONE);
                    }
                } else {
                    yuanTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Every preset shares moneyClickListener, which tells the buttons apart by view id.
        money100Tv = (TextView) view.findViewById(R.id.money_one_tv);
        money100Tv.setOnClickListener(moneyClickListener);
        money200Tv = (TextView) view.findViewById(R.id.money_two_tv);
        money200Tv.setOnClickListener(moneyClickListener);
        money300Tv = (TextView) view.findViewById(R.id.money_three_tv);
        money300Tv.setOnClickListener(moneyClickListener);
        money400Tv = (TextView) view.findViewById(R.id.money_four_tv);
        money400Tv.setOnClickListener(moneyClickListener);
        money500Tv = (TextView) view.findViewById(R.id.money_five_tv);
        money500Tv.setOnClickListener(moneyClickListener);
        moneyFullTv = (TextView) view.findViewById(R.id.money_full_tv);
        moneyFullTv.setOnClickListener(moneyClickListener);
        money100Tv.getPaint().setFakeBoldText(true);
        money200Tv.getPaint().setFakeBoldText(true);
        money300Tv.getPaint().setFakeBoldText(true);
        money400Tv.getPaint().setFakeBoldText(true);
        money500Tv.getPaint().setFakeBoldText(true);
        moneyFullTv.getPaint().setFakeBoldText(true);
        picGridView = (NoScrollGridView) view.findViewById(R.id.pic_grid_view);
    }

    /**
     * Requires selectedCompany to be non-null; it is called only right after a company is picked.
     * stationList is cleared before the request, and a response for a company that is no longer
     * selected is ignored.
     */
    private void loadStations() {
        // The company is captured so that the callback can compare it by reference with the
        // current selection.
        final NameDesBean requestCompany = selectedCompany;
        stationList = null;
        Map<String, String> params = new HashMap<>();
        // The server is sent the company's name, not the desc shown to the user.
        params.put("oilOrgan", selectedCompany.getName());
        HttpRequestTask task = new HttpRequestTask(getActivity(), null);
        task.setRequestType(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> headers) {
                if (requestCompany != selectedCompany) {
                    return;
                }
                try {
                    String resultCode = result.get("result").toString();
                    if ("success".equals(resultCode)) {
                        Map<String, Object> model = JsonUtils.jsonToMap(result.get("model").toString());
                        // On failure stationList stays at the null set above, so the station
                        // picker answers with a no-data toast until a later request succeeds.
                        String stationListJson = model.get("manageOilOrganDTOList").toString();
                        TypeToken<List<StationBean>> typeToken = new TypeToken<List<StationBean>>() {};
                        stationList = JsonUtils.fromJson(stationListJson, typeToken);
                    } else {
                        String message = result.get("message").toString();
                        DialogUtils.showToast(getActivity(), message);
                    }
                } catch (Exception e) {
                    Log.e("ApplyMainFragment", "postFormComplete: ", e);
                    DialogUtils.showToast(getActivity(), getString(R.string.data_exception));
                }
            }
        });
        task.execute(ApiConstants.REFUELING_STATION_LIST_URL, params);
    }

    /**
     * Creates a new helper on picGridView each time it is called; resetForm calls it again so the
     * next application starts with a new helper.
     */
    private void initImageSelector() {
        imageSelector = ImageSelectorHelper.create(getActivity(), picGridView,
                5, R.mipmap.car_easy_photo_add_normal);
    }

    private void showDatePicker() {
        DateTimePickerDialog2 dateTimePickerDialog = new DateTimePickerDialog2(getActivity(), true);
        dateTimePickerDialog.minYear = 0;
        // With no stored date, the picker opens on the time held by calendar; Calendar months are
        // 0-based, so one is added to match the 1-based month the picker returns.
        if (year == 0 && month == 0 && day == 0) {
            dateTimePickerDialog.setDateTime(0, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        } else {
            // Reopens at the previously chosen mode and moment; this relies on hourText and
            // minuteText holding numbers, which they do once a date has been set.
            dateTimePickerDialog.setDateTime(pickerMode, year, month, day, Integer.parseInt(hourText), Integer.parseInt(minuteText));
        }
        dateTimePickerDialog.setPickMode(1);
        dateTimePickerDialog.show();
        dateTimePickerDialog.setOnDateTimeSetListener(new DateTimePickerDialog2.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(int selectMode, int selectedYears, int selectedMonth, int selectedDay, String selectedHour, String selectedMinute) {
                Log.d("zkml", "selectDate: " + selectMode + " year: " + selectedYears);
                pickerMode = selectMode;
                year = selectedYears;
                month = selectedMonth;
                day = selectedDay;
                hourText = selectedHour;
                minuteText = selectedMinute;
                // Builds an unpadded string such as year-3-5 9:7 and then parses and reformats it,
                // so the stored and shown text is zero-padded, as in 03-05 09:07.
                String timeText = year + "-" + month + "-" + day + " " + hourText + ":" + minuteText;
                selectedTimeText = DateUtils.formatDate("yyyy-MM-dd HH:mm", DateUtils.parseDate(timeText));
                timeTv.setText(selectedTimeText);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The confirm dialog's bottom layout also uses this handler, but its id matches no case, so a
     * tap there falls to default and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_tv:
                showCarPicker();
                break;
            case R.id.company_tv:
                showCompanyPicker();
                break;
            case R.id.station_tv:
                showStationPicker();
                break;
            case R.id.time_tv:
                showDatePicker();
                break;
            case R.id.refueling_type_tv:
                showReasonPicker();
                break;
            case R.id.oils_tv:
                showOilTypePicker();
                break;
            case R.id.submit_btn:
                checkAndConfirm();
                break;
            default:break;
        }
    }

    /**
     * The picker is built with the car list present at its first opening and reused afterwards; it
     * shows each car's carno and stores the whole bean.
     */
    private void showCarPicker() {
        if (carList != null && carList.size() > 0) {
            if (carPicker == null) {
                carPicker = new OptionPickerDialog<>(getActivity());
                carPicker.setPickerTitle(getActivity().getString(R.string.new_carno));
                carPicker.setItems(carList);
                carPicker.setTextProvider(new OptionPickerDialog.OptionTextProvider<CarBaseBean>() {
                    @Override
                    public String getText(CarBaseBean item) {
                        return item.getCarno();
                    }
                });
                carPicker.setOnOptionSelectListener(new OptionPickerDialog.OnOptionSelectListener<CarBaseBean>() {
                    @Override
                    public void onSelected(CarBaseBean selectedItem) {
                        selectedCar = selectedItem;
                        carTv.setText(selectedCar.getCarno());
                    }
                });
                carPicker.setShowMode(1);
            }
            carPicker.show();
        } else {
            DialogUtils.showToast(getActivity(), R.string.no_data);
        }
    }

    /**
     * Picking a company sets selectedCompany before calling loadStations, because that method
     * reads it; it also clears the old station, since a station belongs to one company.
     */
    private void showCompanyPicker() {
        if (companyList != null && companyList.size() > 0) {
            if (companyPicker == null) {
                companyPicker = new OptionPickerDialog<>(getActivity());
                companyPicker.setPickerTitle(getActivity().getString(R.string.oil_company));
                companyPicker.setItems(companyList);
                companyPicker.setTextProvider(new OptionPickerDialog.OptionTextProvider<NameDesBean>() {
                    @Override
                    public String getText(NameDesBean item) {
                        return item.getDesc();
                    }
                });
                companyPicker.setOnOptionSelectListener(new OptionPickerDialog.OnOptionSelectListener<NameDesBean>() {
                    @Override
                    public void onSelected(NameDesBean selectedItem) {
                        selectedCompany = selectedItem;
                        companyTv.setText(selectedCompany.getDesc());
                        selectedStation = null;
                        stationTv.setText("");
                        loadStations();
                    }
                });
                companyPicker.setShowMode(1);
            }
            companyPicker.show();
        } else {
            DialogUtils.showToast(getActivity(), R.string.no_data);
        }
    }

    /**
     * A company has to be chosen first. The picker is then rebuilt from the latest stationList, so
     * a list that arrived for a newly chosen company is never shown stale.
     */
    private void showStationPicker() {
        if (selectedCompany == null) {
            DialogUtils.showToast(getActivity(), getString(R.string.car_easy_refueling_apply_company_first));
        } else {
            if (stationList != null && stationList.size() > 0) {
                stationPicker = new OptionPickerDialog<>(getActivity());
                stationPicker.setPickerTitle(getActivity().getString(R.string.car_easy_refueling_apply_station));
                stationPicker.setItems(stationList);
                stationPicker.setTextProvider(new OptionPickerDialog.OptionTextProvider<StationBean>() {
                    @Override
                    public String getText(StationBean item) {
                        return item.getOilOrganName();
                    }
                });
                stationPicker.setOnOptionSelectListener(new OptionPickerDialog.OnOptionSelectListener<StationBean>() {
                    @Override
                    public void onSelected(StationBean selectedItem) {
                        selectedStation = selectedItem;
                        stationTv.setText(selectedStation.getOilOrganName());
                    }
                });
                stationPicker.setShowMode(1);
                stationPicker.show();
            } else {
                DialogUtils.showToast(getActivity(), R.string.no_data);
            }
        }
    }

    /**
     * Shows each reason's desc; submission later sends its name.
     */
    private void showReasonPicker() {
        if (reasonList != null && reasonList.size() > 0) {
            if (reasonPicker == null) {
                reasonPicker = new OptionPickerDialog<>(getActivity());
                reasonPicker.setPickerTitle(getActivity().getString(R.string.car_easy_refueling_apply_reason));
                reasonPicker.setItems(reasonList);
                reasonPicker.setTextProvider(new OptionPickerDialog.OptionTextProvider<NameDesBean>() {
                    @Override
                    public String getText(NameDesBean item) {
                        return item.getDesc();
                    }
                });
                reasonPicker.setOnOptionSelectListener(new OptionPickerDialog.OnOptionSelectListener<NameDesBean>() {
                    @Override
                    public void onSelected(NameDesBean selectedItem) {
                        selectedReason = selectedItem;
                        refuelingTypeTv.setText(selectedReason.getDesc());
                    }
                });
                reasonPicker.setShowMode(1);
            }
            reasonPicker.show();
        } else {
            DialogUtils.showToast(getActivity(), R.string.no_data);
        }
    }

    /**
     * Shows each oil type's desc; submission later sends its name.
     */
    private void showOilTypePicker() {
        if (oilTypeList != null && oilTypeList.size() > 0) {
            if (oilTypePicker == null) {
                oilTypePicker = new OptionPickerDialog<>(getActivity());
                oilTypePicker.setPickerTitle(getActivity().getString(R.string.oil_style_oils));
                oilTypePicker.setItems(oilTypeList);
                oilTypePicker.setTextProvider(new OptionPickerDialog.OptionTextProvider<NameDesBean>() {
                    @Override
                    public String getText(NameDesBean item) {
                        return item.getDesc();
                    }
                });
                oilTypePicker.setOnOptionSelectListener(new OptionPickerDialog.OnOptionSelectListener<NameDesBean>() {
                    @Override
                    public void onSelected(NameDesBean selectedItem) {
                        selectedOilType = selectedItem;
                        oilsTv.setText(selectedOilType.getDesc());
                    }
                });
                oilTypePicker.setShowMode(1);
            }
            oilTypePicker.show();
        } else {
            DialogUtils.showToast(getActivity(), R.string.no_data);
        }
    }

    /**
     * Checks the fields in this order and shows a toast only for the first gap found. The company
     * is optional, but once one is chosen a station is required; the oil amount, money and note
     * are never checked. On success it takes a snapshot of the images, which the dialog and the
     * submit both read.
     */
    private void checkAndConfirm() {
        if (selectedCar == null) {
            DialogUtils.showToast(getActivity(), getString(R.string.selectcarno));
        } else if (selectedCompany != null && selectedStation == null) {
            DialogUtils.showToast(getActivity(), getString(R.string.car_easy_refueling_apply_station_hint));
        } else if (TextUtils.isEmpty(selectedTimeText)) {
            DialogUtils.showToast(getActivity(), getString(R.string.oil_no_time));
        } else if (selectedReason == null) {
            DialogUtils.showToast(getActivity(), getString(R.string.car_easy_refueling_apply_reason_hint));
        } else if (selectedOilType == null) {
            DialogUtils.showToast(getActivity(), getString(R.string.oil_no_oils));
        } else {
            stopwatchValue = stopwatchEt.getText().toString().trim();
            if (TextUtils.isEmpty(stopwatchValue)) {
                DialogUtils.showToast(getActivity(), getString(R.string.edit_oil_stopwatch));
            } else {
                // Confirmation is blocked while an image upload is still running, because only
                // finished uploads have a path to send.
                if (imageSelector.isUploading()) {
                    DialogUtils.showToast(getActivity(), getString(R.string.upload_not_finished));
                } else {
                    selectedImages = imageSelector.getImages();
                    showConfirmDialog();
                }
            }
        }
    }

    /**
     * Runs after a successful submit. It clears every selection and text field and moves each
     * built picker back to index 0; the loaded option lists are kept, so the next application
     * needs no new init request.
     */
    private void resetForm() {
        selectedCar = null;
        carTv.setText("");
        if (carPicker != null) {
            carPicker.setSelectedIndex(0);
        }
        selectedCompany = null;
        companyTv.setText("");
        if (companyPicker != null) {
            companyPicker.setSelectedIndex(0);
        }
        selectedStation = null;
        stationTv.setText("");
        if (stationPicker != null) {
            stationPicker.setSelectedIndex(0);
        }
        selectedTimeText = "";
        timeTv.setText("");
        selectedReason = null;
        refuelingTypeTv.setText("");
        if (reasonPicker != null) {
            reasonPicker.setSelectedIndex(0);
        }
        amountOilsEt.setText("");
        oilsTv.setText("");
        selectedOilType = null;
        if (oilTypePicker != null) {
            oilTypePicker.setSelectedIndex(0);
        }
        stopwatchEt.setText("");
        stopwatchValue = "";
        noteEt.setText("");
        initImageSelector();
        selectedImages = null;
        // Clearing the money box re-enters the watcher with empty text, which only hides the unit
        // label, so the last highlighted preset is restored to its normal look by hand just below.
        selectedMoneyEt.setText("");
        yuanTv.setVisibility(View.GONE);
        if (selectedMoneyView != null) {
            selectedMoneyView.setTextColor(getResources().getColor(R.color.c7));
            selectedMoneyView.setBackgroundDrawable(getResources().getDrawable(R.drawable.car_easy_refueling_money_normal));
        }
    }

    /**
     * Relies on checkAndConfirm having set selectedCar, selectedReason, selectedOilType and
     * selectedImages, and reads them without null checks.
     */
    private void showConfirmDialog() {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.car_easy_refueling_apply_dialog,
                null);
        confirmDialog = DialogUtils.createDialog(getActivity(), dialogView, 1.0f);

        TextView carText = (TextView) dialogView.findViewById(R.id.car_tv);
        TextView stationText = (TextView) dialogView.findViewById(R.id.station_tv);
        TextView timeText = (TextView) dialogView.findViewById(R.id.time_tv);
        TextView reasonText = (TextView) dialogView.findViewById(R.id.refueling_type_tv);
        TextView oilAmountText = (TextView) dialogView.findViewById(R.id.amount_oils_et);
        TextView oilTypeText = (TextView) dialogView.findViewById(R.id.oils_type);
        TextView stopwatchText = (TextView) dialogView.findViewById(R.id.stopwatch_et);
        TextView noteText = (TextView) dialogView.findViewById(R.id.note_et);
        TextView numberText = (TextView) dialogView.findViewById(R.id.selected_money);
        NoScrollGridView picGridView = (NoScrollGridView) dialogView.findViewById(R.id.pic_grid_view);
        LinearLayout allDialog = (LinearLayout) dialogView.findViewById(R.id.bottomAll);
        allDialog.setOnClickListener(this);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_button);
        // Cancel only dismisses; the form keeps all its values, so the user can edit and confirm
        // again.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        Button submitBtn = (Button) dialogView.findViewById(R.id.submit_dialog);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitApply();
            }
        });

        // 显示
        carText.setText(selectedCar.getCarno());
        String companyName = null;
        String stationName = null;
        if (selectedCompany != null) {
            companyName = selectedCompany.getDesc();
        }
        if (selectedStation != null) {
            stationName = selectedStation.getOilOrganName();
        }
        // Location text by case: no company shows "--"; a company without a station shows the
        // company alone; with both it shows the company followed by the station in bracket
        // strings.
        if (TextUtils.isEmpty(companyName)) {
            stationText.setText("--");
        } else {
            if (TextUtils.isEmpty(stationName)) {
                stationText.setText(companyName);
            } else {
                stationText.setText(companyName
                        + getString(R.string.leftbracket)
                        + stationName + getString(R.string.rightbracket));
            }
        }
        timeText.setText(selectedTimeText);
        reasonText.setText(selectedReason.getDesc());
        String oilAmount = amountOilsEt.getText().toString().trim();
        if (TextUtils.isEmpty(oilAmount)) {
            oilAmountText.setText(getString(R.string.oil_l_oils_show, "--"));
        } else {
            oilAmountText.setText(getString(R.string.oil_l_oils_show, oilAmount));
        }
        oilTypeText.setText(selectedOilType.getDesc());
        stopwatchText.setText(getString(R.string.kilometer_show, stopwatchValue));
        noteText.setText(noteEt.getText().toString().trim());
        // A raw "0" in the money box is shown as the full-tank wording; any other text, including
        // the full-tank wording itself, is shown as it is.
        if ("0".equals(selectedMoneyEt.getText().toString().trim())) {
            numberText.setText(getString(R.string.oil_money_full));
        } else {
            numberText.setText(selectedMoneyEt.getText().toString().trim());
        }
        // The preview shows the uploaded paths, not local files, matching what submitApply sends.
        List<String> paths = new ArrayList<>();
        for (SingleImage image : selectedImages) {
            paths.add(image.getUploadedPath());
        }
        picGridView.setAdapter(new ImagePreviewAdapter(getActivity(), paths));
    }


    /**
     * Posts the confirmed form; the dialog's submit button calls it, and the values read here are
     * the same ones the dialog displayed.
     */
    private void submitApply() {
        JSONArray jsonArray = new JSONArray();
        for (SingleImage image : selectedImages) {
            jsonArray.put(image.getUploadedPath());
        }
        // Android's JSONArray.toString writes each slash as backslash-slash, so a path a/b comes
        // out as ["a\/b"]; removing every backslash gives ["a/b"].
        String selectedImageJson = jsonArray.toString().replace("\\", "");
        // 参数
        Map<String, String> params = new HashMap<>();
        params.put("carNo", selectedCar.getCarno());
        String oilOrganId = null;
        if (selectedStation != null) {
            oilOrganId = selectedStation.getOilOrganId();
        }
        // When no station was chosen, the oilOrganId entry is put with a null value.
        params.put("oilOrganId", oilOrganId);
        Log.i("ApplyMainFragment", "applySubmit oilOrganId: " + oilOrganId);
        params.put("applyOilTime", selectedTimeText);
        params.put("applyReason", selectedReason.getName());
        params.put("applyOilNum", amountOilsEt.getText().toString().trim());
        params.put("applyOilType", selectedOilType.getName());
        params.put("currentWatch", stopwatchValue);
        params.put("note", noteEt.getText().toString().trim());
        // The fee is sent by case: empty text sends "", the full-tank wording sends "0", and
        // anything else is sent untrimmed, so preset 300 sends "300".
        if (TextUtils.isEmpty(selectedMoneyEt.getText().toString().trim())) {
            params.put("applyOilFee", "");
        }
        else if(getString(R.string.oil_money_full).equals(selectedMoneyEt.getText().toString().trim())){
            params.put("applyOilFee", "0");
        }
        else {
            params.put("applyOilFee", selectedMoneyEt.getText().toString());
        }
        params.put("applyImgs", selectedImageJson);

        HttpRequestTask task = new HttpRequestTask(getActivity(), null);
        task.setRequestType(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String>headers) {
                // The dialog is closed before the result is read, so it also closes on failure.
                if (confirmDialog != null)
                confirmDialog.dismiss();
                // Stays empty if reading the response throws, so the form is reset only on an
                // explicit success result; the server message is shown for any result that parses.
                String code = "";
                try {
                    code = result.get("result").toString();
                    String message = result.get("message").toString();
                    DialogUtils.showToast(getActivity(), message);
                } catch (Exception e) {
                    Log.e("ApplyMainFragment", "postFormComplete: ", e);
                    DialogUtils.showToast(getActivity(), getString(R.string.data_exception));
                }
                if ("success".equals(code)) {
                    resetForm();
                }
            }
        });
        task.execute(ApiConstants.REFUELING_APPLY_SUBMIT_URL, params);
    }

    /**
     * Initialised with the instance, so it already exists when bindViews attaches it. It maps each
     * preset id to an amount string, with "0" standing for full tank.
     */
    private View.OnClickListener moneyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.money_one_tv:
                    selectMoneyPreset("100");
                    break;
                case R.id.money_two_tv:
                    selectMoneyPreset("200");
                    break;
                case R.id.money_three_tv:
                    selectMoneyPreset("300");
                    break;
                case R.id.money_four_tv:
                    selectMoneyPreset("400");
                    break;
                case R.id.money_five_tv:
                    selectMoneyPreset("500");
                    break;
                case R.id.money_full_tv:
                    selectMoneyPreset("0");
                    break;
            }
        }
    };

    /**
     * Any string other than the six preset values is ignored.
     */
    private void selectMoneyPreset(String number) {
        switch (number) {
            case "100":
                applyMoneyChoice(money100Tv, "100");
                break;
            case "200":
                applyMoneyChoice(money200Tv, "200");
                break;
            case "300":
                applyMoneyChoice(money300Tv, "300");
                break;
            case "400":
                applyMoneyChoice(money400Tv, "400");
                break;
            case "500":
                applyMoneyChoice(money500Tv, "500");
                break;
            case "0":
                applyMoneyChoice(moneyFullTv, "0");
                break;
            default:
                break;
        }
    }

    /**
     * Handles a preset tap in three cases: the highlighted button tapped again while the box still
     * holds its amount clears the box and the highlight; the same button with other text
     * re-highlights it and rewrites the amount; a different button moves the highlight. Each
     * setText here re-enters the watcher, which can also set selectedMoneyView, and the final
     * assignment runs after it, so the tapped view is what ends up stored.
     */
    private void applyMoneyChoice(TextView money, String moneyNumber) {
        if (selectedMoneyView != null) {
            if (selectedMoneyView == money) {
                if (moneyNumber.equals(selectedMoneyEt.getText().toString().trim())){
                    selectedMoneyView.setBackgroundDrawable(getResources().getDrawable(R.drawable.car_easy_refueling_money_normal));
                    selectedMoneyView.setTextColor(getResources().getColor(R.color.c7));
                    selectedMoneyEt.setText("");
                }else{
                    selectedMoneyView.setBackgroundDrawable(getResources().getDrawable(R.drawable.car_easy_refueling_money_selected));
                    selectedMoneyView.setTextColor(getResources().getColor(R.color.c5));
                    if ("0".equals(moneyNumber)){
                        selectedMoneyEt.setText(getString(R.string.oil_money_full));
                    }else{
                        selectedMoneyEt.setText(moneyNumber);
                    }
                }
            } else {
                selectedMoneyView.setBackgroundDrawable(getResources().getDrawable(R.drawable.car_easy_refueling_money_normal));
                selectedMoneyView.setTextColor(getResources().getColor(R.color.c7));
                money.setBackgroundDrawable(getResources().getDrawable(R.drawable.car_easy_refueling_money_selected));
                money.setTextColor(getResources().getColor(R.color.c5));
                // Full tank is written as its wording, never as "0", because the watcher clears a
                // bare "0" and shows a hint.
                if ("0".equals(moneyNumber)){
                    selectedMoneyEt.setText(getString(R.string.oil_money_full));
                }else{
                    selectedMoneyEt.setText(moneyNumber);
                }            }
        } else {
            money.setBackgroundDrawable(getResources().getDrawable(R.drawable.car_easy_refueling_money_selected));
            money.setTextColor(getResources().getColor(R.color.c5));
            if ("0".equals(moneyNumber)){
                selectedMoneyEt.setText(getString(R.string.oil_money_full));
            }else{
                selectedMoneyEt.setText(moneyNumber);
            }        }
        if ("0".equals(moneyNumber)){
            selectedMoneyEt.setText(getString(R.string.oil_money_full));
        }
        selectedMoneyView = money;
    }

    /**
     * Moves the highlight to moneyView and records it; passing null only clears the previous
     * highlight. For example, going from money100Tv to money300Tv resets 100's colours, paints 300
     * as selected and stores it, while passing the view already stored just repaints it.
     */
    private void highlightMoneyView(TextView moneyView) {
        if (selectedMoneyView != null && selectedMoneyView != moneyView) {
            selectedMoneyView.setBackgroundDrawable(getResources().getDrawable(R.drawable.car_easy_refueling_money_normal));
            selectedMoneyView.setTextColor(getResources().getColor(R.color.c7));
        }
        if (moneyView != null) {
            moneyView.setBackgroundDrawable(getResources().getDrawable(R.drawable.car_easy_refueling_money_selected));
            moneyView.setTextColor(getResources().getColor(R.color.c5));
        }
        selectedMoneyView = moneyView;
    }

    @Override
    public void onDetach() {
        // Dropping the host reference avoids holding the activity after the fragment is detached.
        super.onDetach();
        listener = null;
    }

    /**
     * Declares no methods; onAttach only requires that the host activity implement it.
     */
    public interface OnFragmentInteractionListener {
    }
}
