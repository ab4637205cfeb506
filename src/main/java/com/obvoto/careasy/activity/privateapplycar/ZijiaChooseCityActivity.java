/*
 * Builds a city picker from the JSON asset "location.txt". Each city is tagged with its first
 * letter through FirstLetterUtils and regrouped into A to Z order, then '#'. A hot-city entry is
 * put in front, and the list is shown in a RecyclerView with a search header, a hot-city grid and
 * section decorations. The side IndexView and the scroll listener keep each other in step through
 * the isJumping flag. A city can be picked from the list, the located-city line or the hot-city
 * grid; each path stores selectedCityName and selectedCityId, then either opens
 * ZijiaChooseShopNewActivity with the id or returns name and id as result code 1.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.rent.CityListAdapter;
import com.obvoto.careasy.adapter.rent.HotCityGridAdapter;
import com.obvoto.careasy.bean.LocalCityBean;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.FirstLetterUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.decoration.CitySectionDecoration;
import com.obvoto.careasy.utils.decoration.DividerItemDecoration;
import com.obvoto.careasy.view.NoScrollGridView;
import com.obvoto.careasy.view.indexview.IndexView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ZijiaChooseCityActivity extends BaseActivity implements CityListAdapter.OnCityClickListener {

    private RecyclerView recyclerView;
    private IndexView indexView;
    private EditText searchEdit;
    private ImageButton clearButton;

    /**
     * Cities in display order, with the hot-city header entry at index 0; click positions and
     * scroll positions index straight into this list, and the section decoration reads the same
     * list.
     */
    private List<LocalCityBean> cityList = new ArrayList<>();
    /**
     * Working copy that loadCities drains tag by tag while sorting; it is empty once the grouping
     * loop ends.
     */
    private List<LocalCityBean> tempList = new ArrayList<>();

    private LinearLayoutManager layoutManager;
    private CityListAdapter cityAdapter;

    //================================================================================
    //热门城市
    //================================================================================
    private NoScrollGridView gridView;
    /**
     * Hot-city names, matched by index with AppConstants.HOT_CITY_IDS in the grid click handler.
     */
    private String[] hotCities;

    /**
     * Set by whichever selection path fires; initHeader preloads it with the saved located city.
     */
    private String selectedCityName;

    private String selectedCityId;

    /**
     * Holds the "BeSpeakCar" extra; when it equals "BeSpeakCar", a selection opens the shop screen
     * instead of returning a result.
     */
    private String fromType;

    /**
     * Raised after an index-bar jump so the onScrolled call that the jump triggers does not
     * overwrite the letter the user just tapped.
     */
    private boolean isJumping = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_zijia_choose_city);
        // Runs first so fromType is known before any selection handler can fire.
        readIntent();
        initActionBar();
        // Must run before loadCities, which configures recyclerView and later registers listeners
        // on indexView.
        findViews();
        // Also builds the adapter and registers the listeners; if the asset cannot be read or
        // holds no cities, neither happens.
        loadCities();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            fromType = intent.getStringExtra("BeSpeakCar");
        }
    }

    private void initActionBar() {
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setCustomView(R.layout.car_easy_rent_action_bar_title);
            TextView title = (TextView) bar.getCustomView().findViewById(R.id.actionbar_title);
            title.setText(getResources().getString(R.string.chooseCity));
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
        indexView = (IndexView) findViewById(R.id.indexView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    private void bindSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering needs the adapter, which exists only after loadCities succeeded; the
                // clear button shows only while the box holds text.
                if (cityAdapter != null && cityAdapter.getFilter() != null) {
                    cityAdapter.getFilter().filter(s);
                    if (s.length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (cityAdapter != null && cityAdapter.getFilter() != null) {
                    cityAdapter.getFilter().filter(s.toString());
                    if (s.toString().length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    private void setListeners() {
        indexView.setOnIndexChangeListener(new IndexView.OnIndexChangeListener() {
            @Override
            public void onIndexChanged(int index, char letter) {
                // Linear scan for the first city with the tapped letter; since cityList is grouped
                // by tag, that is the start of the section. With the header at 0 and three "A"
                // cities, tapping 'B' finds position 4.
                int position = -1;
                for (int i = 0; i < cityList.size(); i++) {
                    if (cityList.get(i).getTag().equals(String.valueOf(letter))) {
                        position = i;
                        break;
                    }
                }
                if (position != -1) {
                    // Puts the row at cityList index plus one at the top, then raises isJumping so
                    // the resulting scroll callback skips its index update.
                    layoutManager.scrollToPositionWithOffset(position + 1, 0);
                    isJumping = true;
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (isJumping) {
                    isJumping = false;
                } else {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int position = manager.findFirstVisibleItemPosition();
                    // Updates the index bar only when the first visible row begins a new tag
                    // group. position > 0 skips the header row and also rejects -1, which
                    // findFirstVisibleItemPosition returns when nothing is shown.
                    if (cityList.size() > position && position > 0 && !cityList.get(position).getTag().equals(cityList.get(position - 1).getTag())) {
                        indexView.setIndex(cityList.get(position).getTag());
                    }
                }
            }
        });
    }

    @Override
    public void onCityClick(View view, int position) {
        // The adapter's position is used directly as a cityList index.
        selectedCityName = cityList.get(position).getCityName();
        selectedCityId = cityList.get(position).getCityId();
        if ("BeSpeakCar".equals(fromType)) {
            Intent intent = new Intent(ZijiaChooseCityActivity.this, ZijiaChooseShopNewActivity.class);
            intent.putExtra("cityId", selectedCityId);
            startActivity(intent);
            finish();
        } else {
            returnSelectedCity();
        }
    }

    private void returnSelectedCity() {
        Intent data = new Intent();
        data.putExtra("data", selectedCityName);
        data.putExtra("id", selectedCityId);
        // Result code 1 carries the city name under "data" and its id under "id".
        setResult(1, data);
        finish();
    }

    private void loadCities() {
        try {
            // Reads the whole asset into one string; readLine drops line breaks, which does not
            // matter for JSON.
            InputStreamReader isr = new InputStreamReader(getResources().getAssets().open("location.txt"));
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
            br.close();
            isr.close();

            List<LocalCityBean> list = JsonUtils.fromJson(stringBuilder.toString().trim(), new TypeToken<List<LocalCityBean>>() {
            });
            // A null or empty parse ends loading early, leaving the RecyclerView without an
            // adapter or listeners.
            if (list == null || list.size() == 0) {
                return;
            }
            //给集合所有的数据打标签
            for (LocalCityBean value : list) {
                // The tag is the city name's first letter as a one-character string, and it drives
                // both grouping and the index bar.
                value.setTag(String.valueOf(FirstLetterUtils.getFirstLetter(value.getCityName())));
                tempList.add(value);
            }

            //a~z顺序排列
            List<LocalCityBean> sameTagList = new ArrayList<>();
            // Walks tags 'A' to 'Z', then "#" at 'Z' + 1. Each pass moves every city with the
            // current tag into cityList, keeping their original order, and removes them from
            // tempList; the loop stops once tempList is empty. For tags B, A, B: pass A moves one
            // city, and pass B moves both B cities in order.
            char k = 'A';
            while (true) {
                if (k > 'Z' + 1) {
                    continue;
                }
                String tag = k < 'Z' + 1 ? String.valueOf(k) : String.valueOf('#');

                for (int i = 0; i < tempList.size(); i++) {
                    if (tempList.get(i).getTag().equals(tag)) {
                        cityList.add(tempList.get(i));    //一个标签一个标签往新集合添加
                        sameTagList.add(tempList.get(i));   //添加的数据也放另一个集合中，用来统一删除
                    }
                }

                // Removal waits until after the scan so the index-based loop above never skips an
                // element.
                for (LocalCityBean value : sameTagList) {
                    tempList.remove(value);
                }  //这个标签的数据已经添加到了新集合，从原集合中删除就行了
                sameTagList.clear(); //清空集合，依次存储下一个标签的数据

                if (tempList.size() == 0) {   //原集合的数据全部添加到新集合
                    break;
                }
                k++;
            }
            // The header entry uses the hot-city string as both tag and name, so it forms its own
            // one-item group ahead of "A".
            LocalCityBean headerCity = new LocalCityBean();
            headerCity.setTag(getString(R.string.HotCity));
            headerCity.setCityName(getString(R.string.HotCity));
            cityList.add(0, headerCity);

            cityAdapter = new CityListAdapter(this, cityList, this);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            // Inflated against recyclerView with attachToRoot false, so it gets RecyclerView
            // layout params while the adapter attaches it.
            View headerView = LayoutInflater.from(this).inflate(R.layout.car_easy_rent_choose_city_header, recyclerView, false);
            initHeader(headerView);
            cityAdapter.setHeaderView(headerView);

            View hotCityView = LayoutInflater.from(this).inflate(R.layout.car_easy_rent_hot_city, recyclerView, false);
            initHotCityGrid(hotCityView);
            cityAdapter.setHotCityView(hotCityView);

            // The section decoration is given the same cityList reference the adapter uses.
            recyclerView.addItemDecoration(new CitySectionDecoration(this, cityList));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));

            recyclerView.setAdapter(cityAdapter);

            // Registered last because the index listener scrolls through layoutManager, which
            // exists only from this point.
            setListeners();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initHeader(View view) {
        searchEdit = (EditText) view.findViewById(R.id.search);
        clearButton = (ImageButton) view.findViewById(R.id.search_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.getText().clear();
            }
        });

        TextView city = (TextView) view.findViewById(R.id.city);
        // The located city comes from "user_info_car" under "city" and defaults to an empty
        // string, which leaves the label showing only its prefix.
        SharedPreferences preferences = DialogUtils.getSharedPreferences(this, "user_info_car");
        final String savedCity = preferences.getString("city", "");
        selectedCityName = savedCity;
        city.setText(getResources().getString(R.string.locaCity) + savedCity);
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCityName = savedCity;
                // The first cityList entry wins, matched when the saved name contains the entry's
                // name; a saved "Guangzhou City" matches "Guangzhou". With no match,
                // selectedCityId keeps its previous value.
                for(LocalCityBean bean : cityList){
                    if(selectedCityName.contains(bean.getCityName()) || bean.getCityName().equals(selectedCityName)){
                        selectedCityId = bean.getCityId();
                        break;
                    }
                }
                if ("BeSpeakCar".equals(fromType)) {
                    Intent intent = new Intent(ZijiaChooseCityActivity.this, ZijiaChooseShopNewActivity.class);
                    intent.putExtra("cityId", selectedCityId);
                    startActivity(intent);
                    finish();
                } else {
                    returnSelectedCity();
                }
            }
        });

        // Bound here because searchEdit exists only once the header view has been inflated.
        bindSearchWatcher();
    }

    private void initHotCityGrid(View view) {
        hotCities = com.obvoto.careasy.constant.AppConstants.HOT_CITY_NAMES;
        final String[] hotCityIds = com.obvoto.careasy.constant.AppConstants.HOT_CITY_IDS;

        HotCityGridAdapter adapter = new HotCityGridAdapter(ZijiaChooseCityActivity.this, hotCities);

        gridView = (NoScrollGridView) view.findViewById(R.id.city_grid_view);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-enables every grid child, then disables the tapped one, so only the current
                // pick appears selected.
                for (int i = 0; i < hotCities.length; i++) {
                    gridView.getChildAt(i).setEnabled(true);
                }
                view.setEnabled(false);
                // One grid position indexes both the name and id arrays, so they must stay the
                // same length and order.
                selectedCityName = hotCities[position];
                selectedCityId = hotCityIds[position];
                if ("BeSpeakCar".equals(fromType)) {
                    Intent intent = new Intent(ZijiaChooseCityActivity.this, ZijiaChooseShopNewActivity.class);
                    intent.putExtra("cityId", selectedCityId);
                    startActivity(intent);
                    finish();
                } else {
                    returnSelectedCity();
                }
            }
        });
    }

}
