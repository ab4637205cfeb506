/*
 * Fetches the stores of the city given by the "cityid" extra, sending the saved coordinates with
 * the request. On a successful response it reorders the shops so each district's shops are
 * contiguous. It then fills a district ListView and a shop RecyclerView with section headers.
 * Tapping a district scrolls the shops to that district's first shop, and scrolling the shops
 * highlights the district of the first visible shop; both paths share selectedView. Adapters,
 * listeners and the search watcher are set up only inside onResult.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.rent.DistrictNameAdapter;
import com.obvoto.careasy.adapter.rent.ShopListAdapter;
import com.obvoto.careasy.bean.ShopBean;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.decoration.DividerItemDecoration;
import com.obvoto.careasy.utils.decoration.ShopSectionDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZijiaChooseShopActivity extends BaseActivity implements HttpRequestTask.ResultCallback, ShopListAdapter.OnShopClickListener {

    private EditText searchEdit;
    private ImageButton clearButton;

    private ListView districtListView;

    private RecyclerView shopRecycler;

    /**
     * Shops regrouped by district; the adapter, the section decoration and both listeners read
     * this same list by index.
     */
    private List<ShopBean> shops = new ArrayList<>();
    /**
     * Unique district names in first-seen order, which matches the group order in shops; the index
     * matches the ListView row.
     */
    private List<String> districtNames = new ArrayList<>();

    private ShopListAdapter shopAdapter;

    private LinearLayoutManager layoutManager;

    /**
     * The district row currently highlighted: white marks it, bg_ling restores the others.
     */
    private View selectedView;
    /**
     * The shop fields hold the last tapped shop; loadShops has same-named locals that hide them.
     */
    private String latitude;
    private String storeName, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_zijia_choose_shop);
        initActionBar();
        findViews();
        loadShops();
    }

    private void loadShops() {
        Map<String, String> params = new HashMap<>();
        SharedPreferences preferences = DialogUtils.getSharedPreferences(this, "user_info_car");
        // The saved coordinates fall back to empty strings when absent and are sent as-is.
        String longitude = preferences.getString("mylonStr", "");
        String latitude = preferences.getString("mylanStr", "");
        String cityId = getIntent().getStringExtra("cityid");
        params.put("cityid", cityId);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        HttpRequestTask task = new HttpRequestTask(this, null);
        task.setRequestType(0);
        // Results arrive in onResult, which builds the whole screen.
        task.setCallback(this);
        task.execute(com.obvoto.careasy.constant.AppConstants.STORE_LIST_URL, params);
    }

    private void groupShopsByDistrict(List<ShopBean> list) {
        // The first pass records a name only when it differs from the previous shop's, which
        // collapses adjacent repeats; removeDuplicateDistricts then drops the rest. A, A, B, A
        // gives A, B, A, then A, B.
        String tempName = null;
        for (ShopBean value : list) {
            String districtName = value.getDistrictname();
            if (!districtName.equals(tempName)) {
                districtNames.add(districtName);
                tempName = districtName;
            }
        }

        removeDuplicateDistricts(districtNames);

        List<ShopBean> districtShops = new ArrayList<>();

        // Repeatedly takes the district of the first remaining shop and copies all of that
        // district's shops in order, then removes them. The caller's list ends empty. A1, B1, A2
        // becomes A1, A2, B1, so groups follow districtNames order.
        while (list.size() != 0) {
            String currentDistrict = list.get(0).getDistrictname();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getDistrictname().equals(currentDistrict)) {
                    this.shops.add(list.get(i));
                    districtShops.add(list.get(i));
                }
            }

            for (ShopBean value : districtShops) {
                list.remove(value);
            }
            districtShops.clear();

        }

    }

    @Override
    public void onResult(Map<String, Object> resultMap, Map<String, String> inputParam) {
        Map resultMaps = null;
        String result = resultMap.get("result").toString();
        String message = resultMap.get("message").toString();
        // An empty result counts as success as well as "success"; any other value shows the
        // message, and nothing is built.
        if (TextUtils.isEmpty(result) || "success".equals(result)) {

            resultMaps = JsonUtils.toMap(resultMap.get("model").toString());
        } else {

            showToast(message);
        }
        if (resultMaps != null) {
            // The shop array is read from the "list" key of the parsed model.
            List<ShopBean> list = JsonUtils.fromJson(resultMaps.get("list").toString(), new TypeToken<List<ShopBean>>() {
            });

            groupShopsByDistrict(list);

            setupAdapters();

            setListeners();

            bindSearchWatcher();
        }
    }

    /**
     * 去重
     */
    private void removeDuplicateDistricts(List<String> districtNames) {
        int i, j;
        for (i = 0; i < districtNames.size(); i++) {
            for (j = i + 1; j < districtNames.size(); j++) {
                if (districtNames.get(i).equals(districtNames.get(j))) {

                    // j is stepped back after a removal so the element that shifted into slot j is
                    // compared too. For A, B, A, A, the A at index 2 goes, then the A shifted into
                    // index 2 goes.
                    districtNames.remove(j--);
                }
            }
        }
    }

    private void initActionBar() {
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setCustomView(R.layout.car_easy_rent_action_bar_title);
            TextView title = (TextView) bar.getCustomView().findViewById(R.id.actionbar_title);
            title.setText(getResources().getString(R.string.chooseShop));
            Button leftButton = (Button) bar.getCustomView().findViewById(R.id.btn_title_back);
            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    private void findViews() {
        // Here the search box is in the activity layout itself, so the clear button can be wired
        // before any data arrives.
        searchEdit = (EditText) findViewById(R.id.search);
        clearButton = (ImageButton) findViewById(R.id.search_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.getText().clear();
            }
        });

        districtListView = (ListView) findViewById(R.id.listView);

        shopRecycler = (RecyclerView) findViewById(R.id.recyclerView);
    }

    private void bindSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering starts only once shopAdapter exists, after a successful response.
                if (shopAdapter != null && shopAdapter.getFilter() != null) {
                    shopAdapter.getFilter().filter(s);
                    if (s.length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (shopAdapter != null && shopAdapter.getFilter() != null) {
                    shopAdapter.getFilter().filter(s.toString());
                    if (s.toString().length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    private void setupAdapters() {
        DistrictNameAdapter adapter = new DistrictNameAdapter(this, districtNames);
        districtListView.setAdapter(adapter);


        shopAdapter = new ShopListAdapter(this, shops, this);
        layoutManager = new LinearLayoutManager(this);
        shopRecycler.setLayoutManager(layoutManager);

        // The section decoration is given the same shops reference the adapter shows.
        shopRecycler.addItemDecoration(new ShopSectionDecoration(this, shops));
        shopRecycler.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));
        shopRecycler.setAdapter(shopAdapter);
    }


    @Override
    public void onShopClick(View view, int position) {
        // The adapter's position indexes shops directly.
        storeName=shops.get(position).getStorename();
        longitude=shops.get(position).getLongitude();
        latitude=shops.get(position).getLatitude();
        onShopSelected();
    }

    private void setListeners() {
        districtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped row and restores the previous one, unless it is the same
                // row.
                view.setBackgroundResource(R.color.white);
                if (selectedView != null && selectedView != view) {
                    selectedView.setBackgroundResource(R.color.bg_ling);
                }
                selectedView = view;
                String districtName = districtNames.get(position);

                // Scrolls to the first shop of the district; since shops are contiguous by
                // district, that is its section start.
                for (int i = 0; i < shops.size(); i++) {
                    if (shops.get(i).getDistrictname().equals(districtName)) {
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
            }
        });

        shopRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int position = manager.findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition gives -1 when nothing is visible, so the lower
                // bound is checked as well as the upper.
                if (position >= 0 && shops.size() > position) {

                    for (int i = 0; i < districtNames.size(); i++) {
                        String districtName = districtNames.get(i);
                        if(districtName.equals(shops.get(position).getDistrictname())){
                            // ListView.getChildAt indexes visible children only, so the first
                            // visible position is subtracted; if the district row is off screen
                            // the view is null and the highlight is left unchanged.
                            View view = districtListView.getChildAt(i - districtListView.getFirstVisiblePosition());
                            if (view != null && view != selectedView) {
                                view.setBackgroundResource(R.color.white);
                                if (selectedView != null) {
                                    selectedView.setBackgroundResource(R.color.bg_ling);
                                }
                                selectedView = view;
                            }
                        }
                    }
                }
            }
        });
    }

    private void onShopSelected() {
        // 选中网点后暂不做处理
    }
}
