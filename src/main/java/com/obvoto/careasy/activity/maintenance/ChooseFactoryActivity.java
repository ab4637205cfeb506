/*
 * Lets the user pick one or more repair companies for an area and returns them to the calling
 * screen. onCreate reads the saved area id and any preset companies, builds the views and starts a
 * refresh. requestFactoryList posts the area id, and onResult fills factoryList and marks preset
 * rows. While no area data is loaded, each result starts a location lookup that fills the area
 * picker; picking an area stores its id and reloads the list. The selection lives in five parallel
 * lists, which onClick turns into beans returned under the "list" extra.
 */
package com.obvoto.careasy.activity.maintenance;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.maintenance.FactoryAdapter;
import com.obvoto.careasy.bean.AddressDtailsEntity;
import com.obvoto.careasy.bean.AddressModel;
import com.obvoto.careasy.bean.weibaobean.WeiBaoCompanyBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.FirstLetterUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.ModelUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.utils.ToastUtils;
import com.obvoto.careasy.utils.location.LocationHelper;
import com.obvoto.careasy.utils.chatutils.AppConfig;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;
import com.obvoto.careasy.view.area.AreaPicker;
import com.obvoto.careasy.view.area.AreaSelectListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseFactoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener, AreaSelectListener {
    private LinearLayout selectAllLayout;
    private ImageView selectAllIcon;
    private RefreshLayout refreshLayout;
    private ExtendedListView listView;
    private LinearLayout emptyView;
    private LinearLayout networkErrorView;
    private Button reloadButton;
    private Button reloadNetButton;
    /**
     * Rows shown by the adapter, created in initData; onResult replaces or extends them according
     * to loadMode.
     */
    private List<WeiBaoCompanyBean> factoryList;
    private FactoryAdapter adapter;

    private boolean hasNetwork;
    // 0: initial, 1: load more, 2: refresh
    private int loadMode = -1;

    @Bind(R.id.submit)
    Button submit;
    /**
     * Beans handed back on submit. After the first result that carried presets, it is the same
     * list object as presetBeans.
     */
    private List<WeiBaoCompanyBean> selectedBeans = new ArrayList<>();
    /**
     * Ids of chosen companies. The four lists below hold the pic, name, phone and address of the
     * same company at the same index, so every add and remove must touch all five together.
     */
    private List<String> selectedIds = new ArrayList<>();
    private List<String> selectedPics = new ArrayList<>();
    private List<String> selectedNames = new ArrayList<>();
    private List<String> selectedPhones = new ArrayList<>();
    private List<String> selectedAddresses = new ArrayList<>();
    private View headerView;
    private TextView titleView;
    private TextView cityView;
    private ProgressBar locationProgress;
    private LocationHelper locationHelper;
    /**
     * Set once presets have been copied into the selection lists, so later results only re-mark
     * rows instead of adding them again.
     */
    private boolean hasLoaded = false;
    private AreaPicker areaPicker = null;

    private String currentCity = "";
    private String currentProvince = "";
    /**
     * Sent as "areaid" with every list request; starts from the value stored in AppConfig and
     * changes when an area is picked.
     */
    private String selectedAreaId = "";
    private boolean dataLoading = false;
    /**
     * Mirrors the select-all icon and decides whether a tap on the select-all row checks or clears
     * every row.
     */
    private boolean allSelected = false;

    /**
     * Row count after the last non-empty result, compared with the number of flagged rows to set
     * the select-all state.
     */
    private int totalCount = 0;
    /**
     * Becomes true only after address data has filled the area picker; until then every result
     * triggers another location lookup.
     */
    private boolean areaLoaded = false;
    /**
     * Null when the caller passed no "list" extra, which onResult checks for.
     */
    private List<WeiBaoCompanyBean> presetBeans = new ArrayList<>();
    private String[] locationParts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_factory);
        // Binding first fills the submit field that the item listeners and onResult write labels
        // to.
        ButterKnife.bind(ChooseFactoryActivity.this);
        selectedAreaId = AppConfig.getInstance().getAreaId();
        readIntentList();
        initActionBar();
        // The picker must exist before any result arrives, because the location lookup started
        // from onResult fills it and the city label opens it.
        areaPicker = new AreaPicker(this);
        areaPicker.setOnAreaSelectListener(ChooseFactoryActivity.this);


        initViews();
        setListeners();

        initData();
    }

    private void initData() {
        dataLoading = true;
        factoryList = new ArrayList();
        // The header is added only when none exists, so a repeated initData does not stack
        // headers. It occupies list position 0, which is why item clicks subtract one.
        if (listView.getHeaderViewsCount() == 0) {
            System.out.println("------------------");
            listView.addHeaderView(headerView);
        }
        // The adapter wraps factoryList itself, so changes to that list appear after
        // notifyDataSetChanged.
        adapter = new FactoryAdapter(ChooseFactoryActivity.this, factoryList);
        listView.setAdapter(adapter);
        Log.e("gac", "initData");
        // Refresh mode makes the first onResult replace the (empty) list.
        loadMode = 2;
        onRefresh();
    }

    private void loadAddressData() {
        // Parses the address JSON read from "address.txt". If any level (model, Result,
        // ProvinceItems, Province) is missing, areaLoaded stays false and the next result starts
        // another location lookup.
        String s = FirstLetterUtils.readFile(ChooseFactoryActivity.this, "address.txt");
        AddressModel addressModel = ModelUtils.fromJson(s, AddressModel.class);
        if (addressModel != null) {
            AddressDtailsEntity addressModelResult = addressModel.Result;
            if (addressModelResult != null && addressModelResult.ProvinceItems != null && addressModelResult.ProvinceItems.Province != null) {
                areaLoaded = true;
                /**
                 * 初始化数据
                 */
                areaPicker.setProvinceList(addressModelResult.ProvinceItems.Province);
                System.out.println("hbhb" + currentProvince);
                // Preselects the located province together with the City and Area values from the
                // parsed data.
                areaPicker.setCurrentArea(currentProvince, addressModelResult.City, addressModelResult.Area);

            }
        }
    }

    @Override
    public void onAreaSelected(String province, String city, String area) {
        // Builds the label from the most specific parts. With province P, city C and area A, it
        // shows CA. If the area is the "please choose" placeholder, it shows PC. With no area, it
        // shows PC, or just P when the city is the placeholder. With no city, it shows P.
        if (!TextUtils.isEmpty(city) && city != null) {
            if (!TextUtils.isEmpty(area) && area != null) {
                if (TextUtils.equals(area, getString(R.string.pleasechoose))) {
                    cityView.setText(province + city);
                } else {
                    cityView.setText(city + area);
                }
            } else {
                if (TextUtils.equals(city, getString(R.string.pleasechoose))) {
                    cityView.setText(province);
                } else {
                    cityView.setText(province + city);
                }
            }
        } else {
            cityView.setText(province);
        }
        System.out.println("hb" + areaPicker.getSelectedAreaId());
        selectedAreaId = areaPicker.getSelectedAreaId();
        // Saving the id to AppConfig makes the next opening of this screen start from this area.
        AppConfig.getInstance().setAreaId(selectedAreaId);

        // A new area replaces the whole list, hence mode 2. The spinner and the request are queued
        // to run on the UI thread.
        loadMode = 2;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                requestFactoryList();
            }
        }));


    }

    private void locateCurrentCity() {
        locationHelper = new LocationHelper(this);

        // The background step keeps the wait for a location off the UI thread, while the pre and
        // post steps touch views on the UI thread.
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                locationProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                String[] strings = (String[]) params;
                return fetchLocation(strings);
            }

            // Polls until the location helper delivers a result
            protected String fetchLocation(String... params) {
                String result = null;
                // Calls getLocation again until it returns non-null. The string "error" means
                // failure; otherwise handleLocation expects the form province:city.
                while (result == null) {
                    result = locationHelper.getLocation();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                String result = (String) o;
                handleLocation(result);

            }

            protected void handleLocation(String result) {
                locationProgress.setVisibility(View.GONE);
                // On failure only a toast appears and areaLoaded stays false, so the next result
                // retries the lookup.
                if (result.equals("error")) {
                    showToast(getString(R.string.currentloactionfailed));
                } else {
                    System.out.println("hb" + result);
                    // Expects at least one colon: "P:C" yields province P and city C.
                    locationParts = result.split(":");
                    currentProvince = locationParts[0];
                    System.out.println("hb" + currentProvince);
                    currentCity = locationParts[1];

                    // The label becomes visible and clickable only after a successful lookup.
                    cityView.setVisibility(View.VISIBLE);
                    cityView.setText(currentProvince);
                    cityView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Hides the soft keyboard before showing the picker anchored to the
                            // label.
                            FirstLetterUtils.hideSoftInput(ChooseFactoryActivity.this);
                            areaPicker.show(view);
                        }
                    });
                    // Runs after currentProvince is set, because loadAddressData passes it to the
                    // picker.
                    loadAddressData();
                }

            }
        }.execute(new String[0]);
    }

    private void readIntentList() {
        presetBeans = (List<WeiBaoCompanyBean>) getIntent().getSerializableExtra("list");
    }

    private void reloadData() {
        loadMode = 2;
        // The spinner is queued on the UI thread, so it can appear after the request below has
        // already started; onResult hides it again.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        requestFactoryList();
    }

    /**
     * Swaps between the empty placeholder and the list together with its refresh container.
     */
    private void showEmptyView(boolean needShow) {
        emptyView.setVisibility(needShow ? View.VISIBLE : View.GONE);
        listView.setVisibility(needShow ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(needShow ? View.GONE : View.VISIBLE);
    }

    private void requestFactoryList() {
        // Connectivity is checked on every call. Without it the error view is shown, the spinner
        // is stopped, and no result callback follows.
        hasNetwork = NetworkUtils.isNetworkAvailable(ChooseFactoryActivity.this);
        if (hasNetwork) {
            showEmptyView(false);
            emptyView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            Map<String, String> params = new HashMap<>();
            params.put("areaid", selectedAreaId);
            System.out.println("hbareaid" + selectedAreaId);
            HttpRequestTask requestTask = new HttpRequestTask(this, null);
            requestTask.setRequestType(2);
            // onResult applies the response using whatever loadMode holds when it arrives.
            requestTask.setResultCallback(this);
            requestTask.execute(ApiConstants.BASE_URL + ApiConstants.WEIBAO_COMPANY_LIST, params);
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }

    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(this);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
        reloadNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header, so row i of factoryList sits at position i + 1. For
                // example, a tap on position 3 toggles factoryList index 2.
                if (position == 0) {
                    return;
                }
                for (int i = 0; i < factoryList.size(); i++) {
                    if (i == position - 1) {
                        factoryList.get(position - 1).setFlag(!factoryList.get(position - 1).isFlag());
                    }
                }
                // Checking appends the company to all five lists unless its id is already there;
                // unchecking removes it by index through unselect.
                if (factoryList.get(position - 1).isFlag()) {
                    if (!selectedIds.contains(factoryList.get(position - 1).getId())) {
                        selectedIds.add(factoryList.get(position - 1).getId());
                        selectedPics.add(factoryList.get(position - 1).getPic());
                        selectedNames.add(factoryList.get(position - 1).getOrganname());
                        selectedPhones.add(factoryList.get(position - 1).getPhone());
                        selectedAddresses.add(factoryList.get(position - 1).getAddress());
                    }
                } else {
                    unselect(factoryList.get(position - 1));
                }

                updateSelectAllState();
                adapter.notifyDataSetChanged();

                // The count includes preset selections that are not in the current list.
                submit.setText(getString(R.string.submit) + getString(R.string.leftbracket) + selectedIds.size() + getString(R.string.rightbracket));
            }
        });

        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select all flags every row and appends only ids not yet chosen. Clearing unflags
                // and unselects each row, so preset ids absent from factoryList stay selected.
                if (!allSelected) {
                    for (int i = 0; i < factoryList.size(); i++) {
                        factoryList.get(i).setFlag(true);
                        if (!selectedIds.contains(factoryList.get(i).getId())) {
                            selectedIds.add(factoryList.get(i).getId());
                            selectedPics.add(factoryList.get(i).getPic());
                            selectedNames.add(factoryList.get(i).getOrganname());
                            selectedPhones.add(factoryList.get(i).getPhone());
                            selectedAddresses.add(factoryList.get(i).getAddress());
                        }
                    }
                    selectAllIcon.setImageResource(R.mipmap.choose_checkbox_selected);
                    allSelected = true;
                } else {
                    for (int i = 0; i < factoryList.size(); i++) {
                        factoryList.get(i).setFlag(false);
                        unselect(factoryList.get(i));
                    }
                    selectAllIcon.setImageResource(R.mipmap.choose_checkbox);
                    allSelected = false;
                }
                adapter.notifyDataSetChanged();
                submit.setText(getString(R.string.submit) + getString(R.string.leftbracket) + selectedIds.size() + getString(R.string.rightbracket));
            }
        });

    }

    private void initViews() {
        dataLoading = true;
        selectAllLayout = (LinearLayout) findViewById(R.id.ll_choose_all);
        selectAllIcon = (ImageView) findViewById(R.id.iv_choose_all);
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        listView = (ExtendedListView) findViewById(R.id.elv_check);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        networkErrorView = (LinearLayout) findViewById(R.id.linearLayout3);
        reloadNetButton = (Button) findViewById(R.id.loadagainnet);
        // Inflated without a parent; initData attaches it as the list header.
        headerView = getLayoutInflater().inflate(R.layout.header, null);
        reloadButton = (Button) findViewById(R.id.loadagain);
        loadMode = 0;
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // Shows only the custom view. Its back button finishes without setting a result.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_weibao_title);
        View actionBarView = actionBar.getCustomView();
        Button leftButton = (Button) actionBarView.findViewById(R.id.btn_title_back);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = (TextView) actionBarView.findViewById(R.id.titlebar);
        titleView.setText(R.string.choose_weixiufactory);
        // cityView and locationProgress are driven later by the location lookup and by area
        // selection.
        cityView = (TextView) actionBarView.findViewById(R.id.tv_choose_city);
        locationProgress = (ProgressBar) actionBarView.findViewById(R.id.progreeelocation);
    }

    /**
     * Pull-to-refresh callback; mode 2 makes onResult replace the rows.
     */
    @Override
    public void onRefresh() {
        loadMode = 2;
        requestFactoryList();
    }

    /**
     * Load-more callback; mode 1 makes onResult append the page to the rows already shown.
     */
    @Override
    public void onLoad() {
        loadMode = 1;
        requestFactoryList();
    }

    @Override
    public void onResult(Map<String, Object> map, Map<String, String> headers) {
        // Parses the "model" entry as JSON. When that yields null, an empty wbCompanyList is
        // substituted so the lookup below still finds a value.
        Map resultMap = JsonUtils.toMap(map.get("model").toString());
        Log.d("lyyo", "modelMap: " + resultMap);

        //维修公司列表。
        if (resultMap == null) {
            resultMap = new HashMap<>();
            resultMap.put("wbCompanyList", "");
        }

        // tempList may be null; the checks below treat that like an empty page.
        List<WeiBaoCompanyBean> tempList = JsonUtils.fromJson(resultMap.get("wbCompanyList").toString(), new TypeToken<List<WeiBaoCompanyBean>>() {
        });
        refreshLayout.setRefreshing(false);
        // Preset companies are merged into the selection on the first result. Rows are marked as
        // checked when their organname matches, not their id.
        if (presetBeans != null && presetBeans.size() > 0) {
            for (int m = 0; m < presetBeans.size(); m++) {
                // Each preset is copied into the five lists only before hasLoaded is set, skipping
                // ids that are already chosen.
                if (!hasLoaded && !selectedIds.contains(presetBeans.get(m).getId())) {
                    selectedIds.add(presetBeans.get(m).getId());
                    selectedAddresses.add(presetBeans.get(m).getAddress());
                    selectedNames.add(presetBeans.get(m).getOrganname());
                    selectedPhones.add(presetBeans.get(m).getPhone());
                    selectedPics.add(presetBeans.get(m).getPic());
                }
                for (int i = 0; tempList != null && i < tempList.size(); i++) {
                    System.out.println(presetBeans.get(m).getOrganname() + "hb==================" + tempList.get(i).getOrganname());
                    if (selectedIds.contains(presetBeans.get(m).getId()) && TextUtils.equals(presetBeans.get(m).getOrganname(), tempList.get(i).getOrganname())) {
                        tempList.get(i).setFlag(true);
                    }
                }
            }
            // From here selectedBeans and presetBeans refer to one list object.
            selectedBeans = presetBeans;
            hasLoaded = true;
        }
        // For example, in mode 2 a page of 8 replaces the rows and sets totalCount to 8. In mode 1
        // the page is appended, so 8 rows plus 8 new ones give 16.
        if (tempList != null && tempList.size() != 0) {
            if (loadMode == 2) {
                factoryList.clear();
                factoryList.addAll(tempList);
                totalCount = factoryList.size();
            } else if (loadMode == 1) {
                factoryList.addAll(tempList);
                totalCount = factoryList.size();
            }
            updateSelectAllState();
            adapter.notifyDataSetChanged();
            submit.setText(getString(R.string.submit) + getString(R.string.leftbracket) + selectedIds.size() + getString(R.string.rightbracket));
        } else {
            // An empty page clears the rows on refresh, but only shows a toast when loading more.
            if (loadMode == 2) {
                factoryList.clear();
                adapter.notifyDataSetChanged();
            } else {
                showToast(getString(R.string.no_data));
            }
        }
        // Whichever branch ran, an empty list switches to the empty view.
        if (factoryList == null || factoryList.size() == 0) {
            showEmptyView(true);
            dataLoading = false;
        }
        stopRefreshing();
        // Runs after each result until area data has been loaded into the picker.
        if (!areaLoaded) {
            locateCurrentCity();
        }
    }

    /**
     * Removal is by the index of this company's id, so every selection list drops the same entry.
     */
    private void unselect(WeiBaoCompanyBean company) {
        int index = selectedIds.indexOf(company.getId());
        // A negative index means the company was never selected, so the lists stay unchanged.
        if (index >= 0) {
            selectedIds.remove(index);
            selectedPics.remove(index);
            selectedNames.remove(index);
            selectedPhones.remove(index);
            selectedAddresses.remove(index);
        }
    }

    /**
     * Counts flagged rows and checks the icon only when that count equals totalCount. For example,
     * 5 of 5 checks it and 4 of 5 clears it.
     */
    private void updateSelectAllState() {
        int tempCount = 0;
        for (int i = 0; i < factoryList.size(); i++) {
            boolean flag = factoryList.get(i).isFlag();
            if (flag) {
                tempCount++;
            }
        }
        if (tempCount == totalCount) {
            selectAllIcon.setImageResource(R.mipmap.choose_checkbox_selected);
            allSelected = true;
        } else {
            selectAllIcon.setImageResource(R.mipmap.choose_checkbox);
            allSelected = false;
        }
    }

    /**
     * Stops the indicator that matches the mode: the pull spinner for mode 2 and the loading
     * footer for mode 1. Mode 0 stops neither.
     */
    private void stopRefreshing() {
        if (loadMode == 2) {
            refreshLayout.setRefreshing(false);
        }
        if (loadMode == 1) {
            refreshLayout.setLoading(false);
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtils.getInstance().show(ChooseFactoryActivity.this, message);
    }

    @OnClick(R.id.submit)
    public void onClick() {

        // With nothing chosen, only a toast appears and the screen stays open.
        if (selectedIds.size() == 0) {
            showToast(getResources().getString(R.string.pleasechoosefactory));
        } else {
            // Because selectedBeans can be the preset list, clearing it also empties presetBeans.
            // It is then rebuilt from the five parallel lists.
            if (selectedBeans != null && selectedBeans.size() != 0) {
                selectedBeans.clear();
            }
            for (int i = 0; i < selectedIds.size(); i++) {
                WeiBaoCompanyBean b = new WeiBaoCompanyBean();
                b.setId(selectedIds.get(i));
                b.setAddress(selectedAddresses.get(i));
                b.setOrganname(selectedNames.get(i));
                b.setPhone(selectedPhones.get(i));
                b.setPic(selectedPics.get(i));

                selectedBeans.add(b);
            }
            Intent intent = new Intent();
            List<WeiBaoCompanyBean> currentList = new ArrayList<>();
            // Drops repeated ids and keeps the first occurrence: ids a, b, a give a, b.
            for (int m = 0; m < selectedBeans.size(); m++) {
                if (m == 0) {
                    WeiBaoCompanyBean weiBaoCompanyBean = selectedBeans.get(m);
                    currentList.add(weiBaoCompanyBean);
                } else {
                    WeiBaoCompanyBean weiBaoCompanyBean = selectedBeans.get(m);
                    boolean tempFlag = false;
                    for (int i = 0; i < currentList.size(); i++) {
                        //在集合中找到了这个id。
                        if (TextUtils.equals(weiBaoCompanyBean.getId(), currentList.get(i).getId())) {
                            tempFlag = true;
                            break;
                        }
                    }
                    if (!tempFlag) {
                        currentList.add(weiBaoCompanyBean);
                    }
                }
            }
            intent.putExtra("list", (Serializable) currentList);
            // Returns result code 0 with the list under the same "list" key this screen reads on
            // start.
            setResult(0, intent);
            finish();
        }

    }
}
