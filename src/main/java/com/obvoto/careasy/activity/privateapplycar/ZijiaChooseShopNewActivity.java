/*
 * Lets the user pick a store in the city passed in the launching intent. It looks up that city's
 * district list in a bundled asset and shows the districts in one list. It fetches the stores of
 * the selected district from the server into a second list. Typing in the search box narrows the
 * shown stores to those whose name plus address matches the text, filtering from a full copy kept
 * from the last fetch. Choosing a store broadcasts its id, name and coordinates with the action
 * "getReturnStore" and closes the screen. readCityId must run before initViews, because both the
 * district lookup and the fallback store request read cityId.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.rent.StoreListAdapter;
import com.obvoto.careasy.adapter.DistrictListAdapter;
import com.obvoto.careasy.bean.DistrictBean;
import com.obvoto.careasy.bean.LocalCityBean;
import com.obvoto.careasy.bean.StoreBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZijiaChooseShopNewActivity extends BaseActivity {
    private final String TAG = "ChooseShopNewActivity";
    private ListView districtList;
    private ListView shopList;
    private StoreListAdapter storeAdapter;
    /**
     * Districts of the current city, parsed from the asset; null or empty means the city has no
     * district breakdown, so the district list is hidden.
     */
    private List<DistrictBean> districts;
    /**
     * Only cleared and refilled, never reassigned, so the list handed to StoreListAdapter in
     * initViews is the one that changes before each notifyDataSetChanged.
     */
    private List<StoreBean> stores = new ArrayList<>();
    /**
     * Index of the highlighted district: -1 before any selection, 0 right after initViews when
     * districts exist.
     */
    private int prePosition = -1;
    private String cityId;
    /**
     * Unfiltered result of the latest accepted store fetch; the search watcher rebuilds stores
     * from it.
     */
    private List<StoreBean> allStores = new ArrayList<>();
    private ImageView progressBar;
    private EditText searchInput;
    /**
     * Bumped on every loadStores call so a reply can tell whether it is still the latest. Example:
     * tap district A (seq 1), then B (seq 2); if A's reply arrives last, 1 != 2 and it is ignored,
     * so B's stores stay shown.
     */
    private int storeRequestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_zijia_choose_shop_new);

        // Any failure during setup is only printed, and the screen keeps whatever was built before
        // the failure.
        try{
            setupActionBar();
            readCityId();


            initViews();



        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void setupActionBar() {
        ActionBar mActionBar = getActionBar();
        // getActionBar returns null when the theme has no action bar; the custom title and back
        // button are then skipped.
        if(mActionBar != null) {
            mActionBar.setCustomView(R.layout.car_easy_rent_action_bar_title);
            TextView text = (TextView) mActionBar.getCustomView().findViewById(R.id.actionbar_title);
            text.setText(getResources().getString(R.string.chooseShop));
            Button mBack = (Button) mActionBar.getCustomView().findViewById(R.id.btn_title_back);
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }


    private void readCityId() {
        Intent intent = getIntent();
        cityId = intent.getStringExtra("cityId");
    }



    private void initViews() {
        searchInput = (EditText)findViewById(R.id.search);
        searchInput.addTextChangedListener(new SearchTextWatcher());
        progressBar = (ImageView)findViewById(R.id.storeProgressBar);
        shopList = (ListView) findViewById(R.id.shop);
        storeAdapter = new StoreListAdapter(this,stores);
        shopList.setAdapter(storeAdapter);
        shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                stores.get(position).setSelected(true);
                stores.get(position).setSelected(false);
                storeAdapter.notifyDataSetChanged();

                // The choice goes back by broadcast, not setResult, so any receiver registered for
                // "getReturnStore" gets the extras Id, Name, Longitude and Latitude.
                Intent myIntent = new Intent();
                myIntent.setAction("getReturnStore");
                myIntent.putExtra("Id", stores.get(position).getStoreId());
                myIntent.putExtra("Name", stores.get(position).getStoreName());
                myIntent.putExtra("Longitude",stores.get(position).getLongitude());
                myIntent.putExtra("Latitude",stores.get(position).getLatitude());
                sendBroadcast(myIntent);
                finish();

            }
        });

        districtList = (ListView) findViewById(R.id.district);
        //读取assets中的地区数据
        districts = loadDistricts();
        // With districts, the first one is preselected and its stores requested immediately;
        // without, the city id itself is sent as the area id.
        if (districts != null && districts.size() != 0) {
            Log.i("districtList：","districtList is not null");
            districts.get(0).setSelected(true);
            prePosition = 0;
            loadStores(districts.get(0).getDistrictId());

            //填充地区列表
            final DistrictListAdapter districtAdapter = new DistrictListAdapter(this,districts);
            districtList.setAdapter(districtAdapter);
            districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,  View view, int position, long id) {
                    try {
                        // Tapping the already highlighted district does nothing and avoids a
                        // repeat request. Otherwise the new district's stores are requested first,
                        // then the highlight moves from prePosition to position, and prePosition
                        // is updated last so the next tap clears the right row.
                        if (prePosition != position) {
                            String districtId = districts.get(position).getDistrictId();
                            Log.i(TAG,"DistrictName:" + districts.get(position).getDistrictName());
                            loadStores(districtId);
                            districts.get(prePosition).setSelected(false);
                            districts.get(position).setSelected(true);
                            Log.i(TAG, "prePosition:" + prePosition);
                            Log.i(TAG, "position:" + position);
                            districtAdapter.notifyDataSetChanged();
                            prePosition = position;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        } else {
            Log.i("districtList：","districtList is null");
            districtList.setVisibility(View.GONE);
            // No district list, so stores are requested for the whole city by passing cityId as
            // areaId.
            loadStores(cityId);

        }



    }

    private class SearchTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Matching is a two-way substring test against name plus address: the store text contains
         * the query, or the query contains the whole store text. Example: the query "East" matches
         * a store named "East Gate" at "5 North Road". Clearing the box restores the full list.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            String storeName = editable.toString();
            Log.i(TAG,"input contents :" + storeName);
            if(storeName.length() > 0) {
                // The list is rebuilt from allStores on every change, so deleting characters
                // widens the results again.
                stores.clear();
                for (StoreBean store : allStores) {
                    String s = store.getStoreName() + store.getAddress();
                    if (s.contains(storeName) || storeName.contains(s)) {
                        stores.add(store);
                    }

                }
                storeAdapter.notifyDataSetChanged();
            }else{
                stores.clear();
                stores.addAll(allStores);
                storeAdapter.notifyDataSetChanged();

            }
        }

    }






    /**
     * Reads the asset "cityAndDistrict.txt" as a JSON array of cities, each with cityId, cityName
     * and a "district" string that itself holds JSON. It returns the districts of the first city
     * whose cityId equals cityId. Lines are joined without separators, so the file's JSON must not
     * rely on line breaks.
     */
    private List<DistrictBean> loadDistricts() {
        String districtJson = null;
        List<DistrictBean> districtList;
        try {
            StringBuilder builder = new StringBuilder();
            InputStreamReader inputStreamReader = new InputStreamReader(getResources()
                    .getAssets().open("cityAndDistrict.txt"));
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            bufferedReader.close();
            inputStreamReader.close();
            String json = builder.toString().trim();
            List<LocalCityBean> cities = new ArrayList<>();
            // A parse error stops parsing but keeps the cities read before the failing entry, and
            // the search below still runs over them.
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    LocalCityBean city = new LocalCityBean();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    city.setCityId(jsonObject.getString("cityId"));
                    city.setCityName(jsonObject.getString("cityName"));
                    city.setDistrict(jsonObject.getString("district"));
                    cities.add(city);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

             // The first matching city wins; with no match, or a null cityId, districtJson stays
             // null.
             for(LocalCityBean city:cities){
                if(city.getCityId().equals(cityId)){
                    Log.i(TAG,"CityId："+cityId);
                    districtJson = city.getDistrict();
                    break;
                }
            }



            districtList = JsonUtils.fromJson(districtJson,
                    new TypeToken<List<DistrictBean>>() {
                    });

        } catch (IOException e) {
            e.printStackTrace();
            districtList = null;
        }
        Log.i(TAG,"district："+districtJson);
        return districtList;
    }

    /**
     * Shows a spinning progress image, posts areaId to STORE_LIST_URL in request mode 2, and on
     * success replaces both stores and allStores with the server list.
     */
    private void loadStores(String districtId) {
        //根据地区districtId从服务端下载商家数据

        Animation progressAnimation = AnimationUtils.loadAnimation(
                ZijiaChooseShopNewActivity.this, R.anim.loading_animation);
        progressBar.startAnimation(progressAnimation);
        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        Log.i(TAG,"DistrictId:"+districtId);
        params.put("areaId", districtId);
        final int requestSeq = ++storeRequestSeq;

        HttpRequestTask requestTask = new HttpRequestTask(ZijiaChooseShopNewActivity.this, null);
        requestTask.setRequestMode(2);
        requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> r, Map<String, String> status) {
                // A stale reply is dropped without touching the list or the progress image; the
                // newer request hides the image when its own reply arrives.
                if (requestSeq != storeRequestSeq) {
                    return;
                }
                try {
                    // The reply must have "result", "message" and a "model" JSON object containing
                    // a "list" array. A missing key throws, and the catch below shows the generic
                    // data error toast.
                    String result = r.get("result").toString();
                    String message = r.get("message").toString();
                    if ("success".equals(result)) {
                        Object model = r.get("model");
                        Map<String, Object> modelMap = JsonUtils.parseObject(model.toString());
                        String list = modelMap.get("list").toString();
                        TypeToken<List<StoreBean>> token = new TypeToken<List<StoreBean>>() {
                        };
                        // A successful fetch shows the full new list, even if search text is
                        // present, until the text next changes.
                        stores.clear();
                        List<StoreBean> shops = JsonUtils.fromJson(list, token);
                        stores.addAll(shops);
                        allStores.clear();
                        allStores.addAll(shops);
                        storeAdapter.notifyDataSetChanged();
                        progressBar.clearAnimation();
                        progressBar.setVisibility(View.GONE);
                    } else {
                        // On a non-success result, the server's message is shown and both store
                        // lists keep their previous contents.
                        showToast(message);
                        progressBar.clearAnimation();
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.dataerror1));
                    progressBar.clearAnimation();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        requestTask.execute(ApiConstants.STORE_LIST_URL, params);

    }

}
