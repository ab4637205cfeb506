/*
 * Shows finished orders under a header that has a search box with history suggestions, order-time
 * and oil-way filter popups, and a total-fee line. Every trigger (search button, suggestion pick,
 * popup pick, text cleared) goes through loadOrders. loadOrders sends the trimmed query and both
 * selected filter codes to the view model's setQuery. The view model reports the total fee back
 * through OnFeeUpdateListener, which formats it and shows or hides the fee line. The list itself
 * is first fetched on the first visible hint after the view exists.
 */
package com.obvoto.careasy.refueling.main.fragment.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.fragment.BaseFragment;
import com.obvoto.careasy.refueling.main.adapter.CardSelectAdapter;
import com.obvoto.careasy.refueling.main.adapter.order.FinishAdapter;
import com.obvoto.careasy.refueling.main.bean.FiltrateBean;
import com.obvoto.careasy.refueling.main.view.ListPageView;
import com.obvoto.careasy.refueling.main.viewmodel.BaseListViewModel;
import com.obvoto.careasy.refueling.main.viewmodel.order.FinishViewModel;
import com.obvoto.careasy.view.CardPopupWindow;
import com.obvoto.careasy.view.ContainsEmojiEditText1;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class FinishOrderFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    private TextView searchTv;
    private ContainsEmojiEditText1 queryEdit;
    private ImageButton clearButton;
    /**
     * Opened in onCreateView. It holds the search history under "key_word" as one comma-terminated
     * string, for example "a,b,".
     */
    private SharedPreferences prefs;

    private LinearLayout orderTimeLayout;
    private TextView orderTimeText;
    private CardPopupWindow orderTimePopup;
    /**
     * The option currently selected in the order-time popup. It starts as a blank bean whose code
     * onCreateView sets to "", and is then replaced by the option object the user picks.
     */
    private FiltrateBean orderTimeFilter = new FiltrateBean();
    /**
     * Filled by initFilterOptions. List positions match popup rows, so a clicked row position
     * indexes straight into this list.
     */
    private ArrayList<FiltrateBean> orderTimeOptions = new ArrayList<>();

    private LinearLayout oilWayLayout;
    private TextView oilWayText;
    private CardPopupWindow oilWayPopup;
    private FiltrateBean oilWayFilter = new FiltrateBean();
    private ArrayList<FiltrateBean> oilWayOptions = new ArrayList<>();

    /**
     * Kept from onCreateView so the popups can inflate their content later, on first click.
     */
    private LayoutInflater inflater;

    private FinishViewModel<FinishAdapter> viewModel;
    private ListPageView<FinishViewModel, FinishAdapter> adapterHelper;

    private LinearLayout oilAllFeeLayout;
    private TextView oilAllFeeText;
    /**
     * Always shows two decimals: a fee of "8" becomes "8.00" and "12.5" becomes "12.50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * Cleared on the first load, so later visible hints do not fetch the list again.
     */
    private boolean needLoad = true;

    public static FinishOrderFragment newInstance() {
        FinishOrderFragment fragment = new FinishOrderFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        viewModel = new FinishViewModel<>(getActivity());
        // Registers a ListTarget that overrides none of its methods.
        viewModel.setListTarget(new BaseListViewModel.ListTarget() {
        });
        // The list view is created before the header is inflated because it serves as the parent
        // for the header's layout params.
        adapterHelper = new ListPageView<>(getActivity(), viewModel);
        // An empty fee or the literal text "null" shows "--". Any other value is parsed and
        // formatted to two decimals. If parsing fails, the error is logged and the raw string is
        // shown unchanged. isShow alone decides whether the fee line is visible.
        viewModel.setTotalFeeListener(new OnFeeUpdateListener() {
            @Override
            public void onFeeUpdated(String fee, boolean isShow) {
                if (TextUtils.isEmpty(fee) || "null".equals(fee)) {
                    oilAllFeeText.setText(getString(R.string.car_easy_refueling_order_money, "--"));
                } else {
                    try {
                        fee = decimalFormat.format(Double.valueOf(fee));
                    } catch (Exception e) {
                        Log.e("FinishOrderFragment", "getFee: ", e);
                    }
                    oilAllFeeText.setText(getString(R.string.car_easy_refueling_order_money, fee));
                }

                if (isShow) {
                    oilAllFeeLayout.setVisibility(View.VISIBLE);
                } else {
                    oilAllFeeLayout.setVisibility(View.GONE);
                }
            }
        });
        // Empty codes match the "all" option of each filter, so loadOrders sends "" for both
        // filters until the user picks one.
        orderTimeFilter.setItemCode("");
        oilWayFilter.setItemCode("");
        // attachToRoot is false, so the header is only given the list's layout params here.
        // setHead attaches it further down.
        View head = inflater.inflate(R.layout.car_easy_refueling_search_and_filtrate, adapterHelper, false);
        searchTv = (TextView) head.findViewById(R.id.search_tv);
        searchTv.setOnClickListener(this);
        queryEdit = (ContainsEmojiEditText1) head.findViewById(R.id.query_Complete_tv);
        queryEdit.addTextChangedListener(this);
        clearButton = (ImageButton) head.findViewById(R.id.search_clear);
        clearButton.setOnClickListener(this);

        orderTimeLayout = (LinearLayout) head.findViewById(R.id.order_time_ll);
        orderTimeText = (TextView) head.findViewById(R.id.order_time_tv);

        oilWayLayout = (LinearLayout) head.findViewById(R.id.oil_way_ll);
        oilWayText = (TextView) head.findViewById(R.id.oil_way_tv);

        oilAllFeeLayout = (LinearLayout) head.findViewById(R.id.oil_all_fee_ll);
        oilAllFeeText = (TextView) head.findViewById(R.id.oil_all_fee);
        // The fee line starts hidden and appears only when the fee listener is called with isShow
        // true.
        oilAllFeeLayout.setVisibility(View.GONE);

        // Options are filled before the click listeners are set, so a popup never opens over empty
        // lists.
        initFilterOptions();
        orderTimeLayout.setOnClickListener(this);
        oilWayLayout.setOnClickListener(this);

        prefs = getActivity().getSharedPreferences("refueling_search_history.xml", Context.MODE_PRIVATE);
        // Reads the stored history, or "" when nothing has been saved yet, and loads it into the
        // suggestion dropdown.
        setupSearchHistory(prefs.getString("key_word", ""));

        adapterHelper.setHead(head);
        return adapterHelper;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A hint that arrives before onCreateView is ignored because adapterHelper is still null.
        // Loading waits for a later visible hint.
        if (isVisibleToUser && adapterHelper != null && needLoad) {
            needLoad = false;
            adapterHelper.loadData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void setupSearchHistory(String history) {
        // split drops trailing empty strings, so "a,b," gives ["a","b"]. saveSearchHistory appends
        // new entries, so the earliest saved terms come first.
        String[] arrays = history.split(",");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, arrays);
        // With more than ten entries, the adapter built above is replaced by one over only the
        // first ten. With twelve stored terms, terms 11 and 12 are not suggested.
        if (arrays.length > 10) {
            String[] array10 = new String[10];
            System.arraycopy(arrays, 0, array10, 0, 10);
            arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, array10);
        }
        queryEdit.setAdapter(arrayAdapter);

        // Picking a suggestion reloads the list using whatever text the edit box holds at that
        // moment.
        queryEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadOrders();
            }
        });

    }

    /**
     * Appends the trimmed query followed by a comma, unless the query is already a whole stored
     * entry. Blank queries are not saved.
     */
    private void saveSearchHistory() {
        String query = queryEdit.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            return;
        }

        String history = prefs.getString("key_word", "");
        StringBuilder sb = new StringBuilder(history);
        if (!TextUtils.isEmpty(query)) {
            sb.append(query).append(",");
            // Prepending a comma lets the first entry match as a whole word. With history "a,b,"
            // the check is done on ",a,b,". Query "b" finds ",b," and is not saved again. Query
            // "ab" finds nothing, so "a,b,ab," is written. The builder always gets the append, but
            // it is stored only when the query is new.
            if (!("," + history).contains("," + query + ",")) {
                SharedPreferences.Editor et = prefs.edit();
                et.putString("key_word", sb.toString());
                et.apply();
            }
        }
    }

    /**
     * In each list, entry 0 is the "no filter" choice with code "". The order-time codes are "-3",
     * "-6" and "-12", and the oil-way codes are "CASH" and "OIL_CARD". These codes are sent to the
     * view model exactly as written.
     */
    private void initFilterOptions() {
        FiltrateBean fb = new FiltrateBean();
        fb.setDesc(getString(R.string.Car_easy_refueling_order_time));
        fb.setItemCode("");
        orderTimeOptions.add(fb);

        fb = new FiltrateBean();
        fb.setDesc(getString(R.string.Car_easy_refueling_order_one));
        fb.setItemCode("-3");
        orderTimeOptions.add(fb);

        fb = new FiltrateBean();
        fb.setDesc(getString(R.string.Car_easy_refueling_order_six));
        fb.setItemCode("-6");
        orderTimeOptions.add(fb);

        fb = new FiltrateBean();
        fb.setDesc(getString(R.string.Car_easy_refueling_order_twelve));
        fb.setItemCode("-12");
        orderTimeOptions.add(fb);


        fb = new FiltrateBean();
        fb.setDesc(getString(R.string.oil_fangshi));
        fb.setItemCode("");
        oilWayOptions.add(fb);

        fb = new FiltrateBean();
        fb.setDesc(getString(R.string.car_easy_refueling_way_money));
        fb.setItemCode("CASH");
        oilWayOptions.add(fb);

        fb = new FiltrateBean();
        fb.setDesc(getString(R.string.car_easy_refueling_way_card));
        fb.setItemCode("OIL_CARD");
        oilWayOptions.add(fb);
    }

    private void showOrderTimePopup() {
        // The popup is built on the first click only. Later clicks reuse it and just show it again
        // below the order-time header.
        if (orderTimePopup == null) {
            View view = inflater.inflate(R.layout.car_easy_rent_pop_title, null);
            ListView lv_order = (ListView) view.findViewById(R.id.lv_selector);
            CardSelectAdapter<FiltrateBean> adapter = new CardSelectAdapter<>(getActivity(),
                    orderTimeOptions, new CardSelectAdapter.DescriptionProvider<FiltrateBean>() {
                        @Override
                        public String getDescription(FiltrateBean type) {
                            return type.getDesc();
                        }
                    });
            adapter.setSelectable(true);
            lv_order.setAdapter(adapter);
            lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The picked option's code goes to the view model through setFilter first.
                    // loadOrders then sends the same code again in setQuery.
                    orderTimeFilter = orderTimeOptions.get(position);
                    viewModel.setFilter(orderTimeFilter.getItemCode());
                    orderTimeText.setText(orderTimeFilter.getDesc());
                    orderTimePopup.dismiss();
                    loadOrders();
                }
            });
            orderTimePopup = new CardPopupWindow(getActivity());
            orderTimePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            orderTimePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            orderTimePopup.setContentView(view);
            // Color 0 is fully transparent ARGB, so only the inflated content is visible around
            // the list.
            orderTimePopup.setBackgroundDrawable(new ColorDrawable(0));
            orderTimePopup.setFocusable(true);
            orderTimePopup.setOutsideTouchable(true);
            orderTimePopup.showAsDropDown(orderTimeLayout, 0, 0);
        } else {
            orderTimePopup.showAsDropDown(orderTimeLayout, 0, 0);
        }
    }


    private void showOilWayPopup() {
        // The popup is built on the first click and reused afterwards.
        if (oilWayPopup == null) {
            View view = inflater.inflate(R.layout.car_easy_rent_pop_title, null);
            ListView lv_order = (ListView) view.findViewById(R.id.lv_selector);
            CardSelectAdapter<FiltrateBean> adapter = new CardSelectAdapter<>(getActivity(),
                    oilWayOptions, new CardSelectAdapter.DescriptionProvider<FiltrateBean>() {
                        @Override
                        public String getDescription(FiltrateBean type) {
                            return type.getDesc();
                        }
                    });
            adapter.setSelectable(true);
            lv_order.setAdapter(adapter);
            lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Unlike the order-time handler, this one does not call setFilter. The way
                    // code reaches the view model only through loadOrders.
                    oilWayFilter = oilWayOptions.get(position);
                    oilWayText.setText(oilWayFilter.getDesc());
                    oilWayPopup.dismiss();
                    loadOrders();
                }
            });
            oilWayPopup = new CardPopupWindow(getActivity());
            oilWayPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            oilWayPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            oilWayPopup.setContentView(view);
            oilWayPopup.setBackgroundDrawable(new ColorDrawable(0));
            oilWayPopup.setFocusable(true);
            oilWayPopup.setOutsideTouchable(true);
            oilWayPopup.showAsDropDown(oilWayLayout, 0, 0);
        } else {
            oilWayPopup.showAsDropDown(oilWayLayout, 0, 0);
        }
    }

    private void loadOrders() {
        // Always sends the current state of all three inputs. For example, text " 123 " with no
        // filter picked gives setQuery("123", "", "", true).
        viewModel.setQuery(queryEdit.getText().toString().trim(), orderTimeFilter.getItemCode(), oilWayFilter.getItemCode(), true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear:
                // Setting "" fires onTextChanged, which hides this button and reloads the list, so
                // no direct load is needed here.
                queryEdit.setText("");
                break;
            case R.id.search_tv:
                // History is saved before loading, so the term is already stored when the reload
                // starts.
                saveSearchHistory();
                loadOrders();
                break;

            case R.id.order_time_ll:
                showOrderTimePopup();
                break;
            case R.id.oil_way_ll:
                showOilWayPopup();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Emptying the box, by the clear button or by deleting text, reloads at once with an empty
        // query. Typing text only shows the clear button; nothing loads until search is tapped or
        // a suggestion is picked.
        if (TextUtils.isEmpty(s)) {
            clearButton.setVisibility(View.GONE);
            loadOrders();
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public interface OnFeeUpdateListener {
        /**
         * Called by the view model with the total fee as a string, which may be empty, "null" or a
         * number, and a flag for whether to show the fee line.
         */
        void onFeeUpdated(String fee, boolean isShow);
    }
}
