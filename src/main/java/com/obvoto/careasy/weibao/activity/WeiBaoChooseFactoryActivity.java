/*
 * Lets the user pick maintenance factories from a server list and hands the chosen ones back
 * through a static callback. start stores the callback and passes any earlier selection as a
 * serialized extra. onCreate reads that extra, builds the action bar and listeners, then starts a
 * location lookup and the first factory request. Each response replaces factories, and
 * showFactories re-marks the entries whose organ id matches the earlier selection. Row taps, the
 * choose-all icon and updateSelectAllState keep the choosed flags and the icon in step; picking an
 * area reloads the list, and submit collects the flagged entries for the callback.
 */
package com.obvoto.careasy.weibao.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.bean.AddressDtailsEntity;
import com.obvoto.careasy.bean.AddressModel;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.FirstLetterUtils;
import com.obvoto.careasy.utils.ModelUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.location.LocationHelper;
import com.obvoto.careasy.view.area.AreaPicker;
import com.obvoto.careasy.view.area.AreaSelectListener;
import com.obvoto.careasy.view.btn.BigButton;
import com.obvoto.careasy.weibao.adapter.WeiBaoFactoryAdapter;
import com.obvoto.careasy.weibao.bean.WeiBaoFactoryBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiBaoChooseFactoryActivity extends BaseActivity implements AreaSelectListener {

    /**
     * Static so start can set it before the activity exists. The submit branch returns a result
     * and finishes only when it is non-null.
     */
    public static WeiBaoFactoryCallback callback;

    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.submit)
    BigButton submit;

    @Bind(R.id.linearLayout2)
    LinearLayout linearLayout2;
    @Bind(R.id.iv_choose_all)
    ImageView ivChooseAll;
    @Bind(R.id.ll_bottom)
    LinearLayout llBottom;

    /**
     * The server list shown by the adapter; each entry's choosed flag is its selection state.
     */
    private List<WeiBaoFactoryBean> factories = new ArrayList<>();
    /**
     * Holds the selection passed in through the intent until a load marks it, then is reused as
     * the output list on submit.
     */
    private List<WeiBaoFactoryBean> selectedFactories = new ArrayList<>();
    private WeiBaoFactoryAdapter adapter;

    private AreaPicker areaPicker = null;
    private TextView rightTitleView;
    private LocationHelper addressFetcher;
    /**
     * Stays empty until an area is picked; while empty, the request is sent with no areaId
     * parameter.
     */
    private String areaId = "";
    /**
     * The location string split on colons; only the first piece is used, as the shown area name.
     */
    private String[] areaParts;
    private String areaName = "";

    /**
     * Tracks whether the choose-all icon shows as selected. The iv_choose_all click reads it to
     * choose between clearing and setting every flag.
     */
    private boolean allChosen = false;
    /**
     * Size of the last non-empty factory list, compared with the checked count to choose the
     * choose-all icon.
     */
    private int factoryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_re_weibao_choose_factory);
        // Binding must come before the init calls, because they use listView, submit and the other
        // bound fields.
        ButterKnife.bind(this);
        // readIntent fills selectedFactories before loadFactories can mark them. initActionBar
        // sets rightTitleView and initListeners creates areaPicker before the location result uses
        // both.
        readIntent();
        initActionBar();
        initListeners();
        loadAddress();
        loadFactories();
    }

    @OnClick({R.id.submit, R.id.iv_choose_all})
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Sets every row to the opposite of the current all-chosen state. For example, with
            // all three rows checked, one tap clears all three and shows the normal icon.
            case R.id.iv_choose_all:
                if (allChosen) {
                    if (factories != null && factories.size() != 0) {
                        for (int i = 0; i < factories.size(); i++) {
                            factories.get(i).setChoosed(false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    ivChooseAll.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
                    allChosen = false;
                } else {
                    if (factories != null && factories.size() != 0) {
                            for (int i = 0; i < factories.size(); i++) {
                                factories.get(i).setChoosed(true);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    ivChooseAll.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
                    allChosen = true;
                }
                break;
            // Rebuilds the selection from the choosed flags at submit time, so every earlier tap
            // is reflected. Without a callback the tap does nothing.
            case R.id.submit:
                if (callback != null) {
                    // selectedFactories is null here if the intent had no list extra, so a new
                    // list is made instead of clearing.
                    if (selectedFactories != null) {
                        selectedFactories.clear();
                    } else {
                        selectedFactories = new ArrayList<>();
                    }

                    if (factories != null && factories.size() != 0) {
                        for (int i = 0; i < factories.size(); i++) {
                            if (factories.get(i).isChoosed()) {
                                selectedFactories.add(factories.get(i));
                            }
                        }
                    }
                    // The same list object is handed out before the activity closes.
                    callback.onFactoriesChosen(selectedFactories);
                    finish();
                }
                break;
        }
    }

    /**
     * Runs the location lookup on a background thread. When it finishes, the area name appears in
     * the action bar and the area picker is filled from the cache.
     */
    private void loadAddress() {
        addressFetcher = new LocationHelper(this);
        new AsyncTask() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Object doInBackground(Object[] params) {
                return fetchAddress((String[]) params);
            }

            @Override
            protected void onPostExecute(Object address) {
                showAddress((String) address);
            }

            private String fetchAddress(String... params) {
                String address = null;
                // Repeats the lookup until the helper returns a non-null value.
                while (address == null) {
                    address = addressFetcher.getLocation();
                }
                return address;
            }

            private void showAddress(String s) {
                // The string "error" marks a failed lookup; any other result has its text before
                // the first colon used as areaName.
                if (s.equals("error")) {
                    showToast(getString(R.string.get_address_fail));
                } else {
                    areaParts = s.split(":");
                    areaName = areaParts[0];
                    rightTitleView.setVisibility(View.VISIBLE);
                    rightTitleView.setText(areaName);
                    // The title becomes a tap target that opens the area picker anchored on it.
                    rightTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            areaPicker.show(v);
                        }
                    });
                    // Runs after areaName is set, because setCurrentArea receives it.
                    loadCachedAddress();
                }
            }
        }.execute(new String[0]);
    }

    /**
     * Parses the cached file as an AddressModel. Only when its province list is present is the
     * picker filled and placed at the current area name with the cached city and area.
     */
    private void loadCachedAddress() {
        //读取缓存的地址相关数据
        String value = FirstLetterUtils.readFile(WeiBaoChooseFactoryActivity.this, "address.txt");
        AddressModel addressBean = ModelUtils.fromJson(value, AddressModel.class);
        if (addressBean != null) {
            AddressDtailsEntity province = addressBean.Result;
            if (province != null) {
                if (province.ProvinceItems != null && province.ProvinceItems.Province != null) {
                    areaPicker.setProvinceList(province.ProvinceItems.Province);
                    areaPicker.setCurrentArea(areaName, province.City, province.Area);
                }
            }

        }

    }

    /**
     * A row tap flips only the tapped entry's flag, then recomputes the choose-all icon.
     */
    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (factories != null && factories.size() != 0) {
                    for (int i = 0; i < factories.size(); i++) {
                        if (i == position) {
                            factories.get(i).setChoosed(!factories.get(i).isChoosed());
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                updateSelectAllState();
            }
        });
        // The picker reports choices through onAreaSelected, which reloads the list.
        areaPicker = new AreaPicker(this);
        areaPicker.setOnAreaSelectListener(this);
    }

    /**
     * Requests the factory list, filtered by areaId when one is set. On success, the response's
     * model JSON has its list field parsed into beans; other results show the server message, and
     * any exception shows a generic error.
     */
    private void loadFactories() {
        HttpRequestTask httpRequestTask = new HttpRequestTask(this, null);
        Map<String, String> params = new HashMap<>();
        if (!JsonUtils.isEmpty(areaId)) {
            params.put("areaId", areaId);
        }
        httpRequestTask.setRequestMode(0);
        httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> others) {
                try {
                    String res = (String) result.get("result");
                    if (res.equals("success")) {
                        String model = (String) result.get("model");
                        Map<String, Object> modelMap = JsonUtils.jsonToMap(model);
                        String list = (String) modelMap.get("list");
                        TypeToken typeToken = new TypeToken<List<WeiBaoFactoryBean>>() {
                        };
                        // The old list is emptied, then the reference is replaced by the parsed
                        // one. The null checks here and below cover a parse that yields nothing.
                        if (factories != null) {
                            factories.clear();
                        }
                        factories = (List<WeiBaoFactoryBean>) JsonUtils.fromJson(list, typeToken);
                        if (factories != null && factories.size() != 0) {
                            // factoryCount is updated only when the parsed list is non-empty.
                            factoryCount = factories.size();
                        }
                        showFactories();
                    } else {
                        String message = result.get("message").toString();
                        showToast(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.system_error));
                }
            }
        });
        httpRequestTask.execute(ApiConstants.FACTORY_LIST ,params);
    }

    /**
     * Re-applies the earlier selection by organ id. For each selected entry, the first factory
     * with a matching non-empty id is marked chosen; entries with an empty id never match.
     */
    private void showFactories() {
        if (selectedFactories != null && selectedFactories.size() != 0) {
            for (int i = 0; i < selectedFactories.size(); i++) {
                String orgId = selectedFactories.get(i).getOrganId();
                if (factories != null && factories.size() != 0) {
                    for (int j = 0; j < factories.size(); j++) {
                        if (!JsonUtils.isEmpty(orgId)
                                && !JsonUtils.isEmpty(factories.get(j).getOrganId())
                                && TextUtils.equals(orgId, factories.get(j).getOrganId())) {
                            factories.get(j).setChoosed(true);
                            break;
                        }
                    }
                }
            }
        }
        // A non-empty list shows the list, the bottom bar and the submit button with a new
        // adapter. Otherwise linearLayout2 is shown in their place.
        if (factories != null && factories.size() != 0) {
            llBottom.setVisibility(View.VISIBLE);
            submit.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            linearLayout2.setVisibility(View.GONE);
            adapter = new WeiBaoFactoryAdapter(WeiBaoChooseFactoryActivity.this, factories);
            listView.setAdapter(adapter);
        } else {
            llBottom.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            linearLayout2.setVisibility(View.VISIBLE);
        }
        // Called after marking, so the icon reflects the restored selection.
        updateSelectAllState();
    }

    /**
     * The callback is stored statically before launch. The list must be Serializable at runtime
     * for the cast, which an ArrayList is.
     */
    public static void start(Context context, List<WeiBaoFactoryBean> list, WeiBaoFactoryCallback callbackk) {
        callback = callbackk;
        Intent starter = new Intent(context, WeiBaoChooseFactoryActivity.class);
        starter.putExtra("list", (Serializable) list);
        context.startActivity(starter);
    }

    /**
     * Installs a custom action bar with a title and a back button that finishes. It keeps the
     * right title view so showAddress and onAreaSelected can set its text later.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.car_easy_rent_action_bar_title);
        TextView titleText = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        titleText.setText(getResources().getString(R.string.choose_weibao_company));
        ((Button) actionBar.getCustomView().findViewById(R.id.btn_title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightTitleView = ((TextView) actionBar.getCustomView().findViewById(R.id.acitionbar_right_title));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        submit.setText(getString(R.string.sure));
    }

    /**
     * The extra may be missing, which leaves selectedFactories null; showFactories and submit both
     * handle null.
     */
    private void readIntent() {
        if (getIntent() != null) {
            selectedFactories = (List<WeiBaoFactoryBean>) getIntent().getSerializableExtra("list");
        }
    }

    /**
     * Builds the title from the chosen parts and skips any part equal to the "please choose"
     * string. For example, province P, city C and an area equal to that string show "PC", while a
     * real area A shows "CA" without the province.
     */
    @Override
    public void onAreaSelected(String province, String city, String area) {
        if (!TextUtils.isEmpty(city) && city != null) {
            if (!TextUtils.isEmpty(area) && area != null) {
                if (TextUtils.equals(area, getString(R.string.pleasechoose))) {
                    rightTitleView.setText(province + city);
                } else {
                    rightTitleView.setText(city + area);
                }
            } else {
                if (TextUtils.equals(city, getString(R.string.pleasechoose))) {
                    rightTitleView.setText(province);
                } else {
                    rightTitleView.setText(province + city);
                }
            }
        } else {
            rightTitleView.setText(province);
        }
        // The picker's selected id becomes the filter for the reload that follows.
        areaId = areaPicker.getSelectedAreaId();
        loadFactories();
    }

    // 更新(全选|全不选|指定项选中)状态
    private void updateSelectAllState() {
        // Counts the checked rows and compares the count with factoryCount. For example, 4 of 4
        // shows the selected icon and sets allChosen, while 3 of 4 shows the normal icon.
        int currentChecked = 0;
        if (factories != null && factories.size() != 0) {
            for (int i = 0; i < factories.size(); i++) {
                if (factories.get(i).isChoosed()) {
                    currentChecked ++;
                }
            }
        }

        if (currentChecked == factoryCount) {
            ivChooseAll.setImageResource(R.mipmap.car_easy_list_icon_radio_selected);
            allChosen = true;
            return;
        }

        ivChooseAll.setImageResource(R.mipmap.car_easy_list_icon_radio_normal);
        allChosen = false;
    }
}
