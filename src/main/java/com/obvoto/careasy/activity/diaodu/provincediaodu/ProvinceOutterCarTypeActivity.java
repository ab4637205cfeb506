/*
 * Lets the user pick car types and counts for an external request and returns the choice to the
 * caller. readIntent reads the organ id and, when the "carSelect" extra is 1, a previous
 * selection, the full list and a flag. loadCarTypes requests the type list for that organ and
 * merges the earlier selection into the fetched list by id. It then shows the count panel and
 * binds a CarTypeAdapter2, which receives the count and price views. Confirm sends both lists back
 * with flag "1" via setResult. initViews runs before loadCarTypes, so the views exist when the
 * callback fires.
 */
package com.obvoto.careasy.activity.diaodu.provincediaodu;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.cartype.CarTypeAdapter2;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProvinceOutterCarTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * listview 车系列表
     */
    private ListView carTypeListView;

    /**
     * 车系列表项的适配器
     */
    private CarTypeAdapter2 carTypeAdapter;

    /**
     * 确定按钮
     */
    private Button confirmButton;

    /**
     * 返回按钮
     */
    private Button backButton;

    /**
     * 添加按钮
     */
    private Button addButton;

    /**
     * 数量框
     */
    private TextView carCountText;

    /**
     * 价格
     */
    private TextView priceText;

    /**
     * 数据为空显示
     */
    private TextView emptyText;

    /**
     * The list shown in the adapter; it is replaced by the fetched list on a non-empty successful
     * load.
     */
    private List<CarTypeModel> carTypeModels;

    private String organId;
    /**
     * Defaults to -1 when the extra is missing; only 1 restores a previous selection.
     */
    private int carSelect;
    private List<CarTypeModel> selectedModels;
    /**
     * Starts as "NO" and is replaced from the extras only when restoring; it may then become null
     * if that key is absent.
     */
    private String flag = "NO";

    /**
     * 数量和价格布局
     */
    private LinearLayout carCountLayout;

    // 车型列表
    private List<CarTypeModel> fetchedCarTypes = new ArrayList<>();

    // 已选中的车型
    private List<CarTypeModel> selectedCarTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_provinceout_cartype);
        setupActionBar();
        readIntent();
        initViews();
        loadCarTypes();
    }


    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_cartype_select);
        backButton = (Button) actionBar.getCustomView().findViewById(
                R.id.btn_title_back);
        addButton = (Button) actionBar.getCustomView().findViewById(R.id.btn_add);
        TextView title = (TextView) actionBar.getCustomView().findViewById(
                R.id.vboxcartitle);
        title.setText(R.string.selectcartype);
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // The add button is wired up but kept hidden on this screen.
        addButton.setVisibility(View.GONE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void readIntent() {
        Bundle extras = getIntent().getExtras();
        carSelect = getIntent().getIntExtra("carSelect", -1);
        organId = extras.getString("organid");
        if (extras != null) {
            if (carSelect == 1) {
                selectedModels = (List<CarTypeModel>) extras.getSerializable("selectModels");
                carTypeModels = (List<CarTypeModel>) extras.getSerializable("carTypeModels");
                flag = extras.getString("flag");
                // Copies the restored selection into selectedCarTypes, skipping the copy when the
                // list is null or empty.
                if (selectedModels != null && selectedModels.size() != 0) {
                    for (int i = 0; i < selectedModels.size(); i++) {
                        selectedCarTypes.add(selectedModels.get(i));
                    }
                }
            }
        }
    }

    private void showCarCount() {
        carCountLayout.setVisibility(View.VISIBLE);
        // 加载到界面
        setupAdapter();
    }

    private void setupAdapter() {
        // The adapter receives the count and price text views alongside the lists, plus the
        // current flag.
        carTypeAdapter = new CarTypeAdapter2(this, carTypeModels, selectedModels,
                carCountText, priceText, "", flag);
        carTypeListView.setAdapter(carTypeAdapter);
    }

    /**
     * 获取车型列表
     */
    private void loadCarTypes() {
        // 加载车型列表数据开始
        Map<String, String> map = new HashMap<>();
        // The organ id taken from the "organid" extra scopes the car-type request.
        map.put("serviceOrganId", organId);

        HttpRequestTask requestTask = new HttpRequestTask(this, null);
        requestTask.setRequestType(0);
        requestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> bundle) {
                String code = (String) resultMap.get("result");//操作是否成功的标识位
                // A non-success code shows the server's message in a dialog and leaves the list
                // unbound.
                if (!code.equals("success")) {
                    String result = resultMap.get("message").toString();
                    DialogUtils.showMessage(ProvinceOutterCarTypeActivity.this, result);
                } else {
                    Map<String, String> datamap = JsonUtils.parseMap(resultMap.get("model").toString());
                    if (datamap != null) {
                        String list = datamap.get("list").toString();
                        // A TypeToken is needed so Gson can build a List of CarTypeModel rather
                        // than raw maps.
                        fetchedCarTypes = JsonUtils.parseList(list, new com.google.gson.reflect.TypeToken<List<CarTypeModel>>() {});
                        System.out.println("taskPOJOList: " + fetchedCarTypes.size());
                        if (fetchedCarTypes != null && fetchedCarTypes.size() != 0) {
                            carTypeModels = fetchedCarTypes;
                            // For each previously selected model, the first fetched entry with the
                            // same id is swapped for that model, marked selected and given the
                            // fetched count. For example, a selected id "A" matching fetched index
                            // 2 puts the earlier object at index 2. Ids with no match are dropped.
                            if (selectedModels != null) {
                                int size = selectedModels.size();
                                for (int i = 0; i < size; i++) {
                                    String s = selectedModels.get(i).getId();
                                    for (int j = 0; j < carTypeModels.size(); j++) {
                                        String cartype = carTypeModels.get(j).getId();
                                        if (s.equals(cartype)) {
                                            CarTypeModel carTypeModel = selectedModels.get(i);
                                            carTypeModel.setIsSelected(true);
                                            carTypeModel.setCount(carTypeModels.get(j).getCount());
                                            carTypeModels.set(j, carTypeModel);
                                            break;
                                        }
                                    }
                                }
                                // After the merge the selection list is emptied, and that same
                                // emptied list object is what setupAdapter passes to the adapter.
                                selectedModels.clear();
                            }
                            showCarCount();
                        } else {
                            // An empty fetched list shows the empty-state text instead of binding
                            // the adapter.
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        requestTask.execute(ApiConstants.CAR_TYPE_LIST_URL, map);
    }

    private void initViews() {
        carTypeListView = (ListView) findViewById(R.id.lv_car_type_select);
        confirmButton = (Button) findViewById(R.id.btn_confrim);
        carCountText = (TextView) findViewById(R.id.tv_car_count_value);
        priceText = (TextView) findViewById(R.id.tv_price_value);
        carCountLayout = (LinearLayout) findViewById(R.id.ll_car_count);
        confirmButton.setOnClickListener(ProvinceOutterCarTypeActivity.this);
        emptyText = (TextView) findViewById(R.id.maintextViewshow3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 确认选择,返回车型列表
     */
    private void confirmSelection() {
        // Both lists go back as Serializable, so their implementations must be serializable;
        // "flag" is always "1" on return.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels", (Serializable) selectedModels);
        bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
        bundle.putString("flag", "1");
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                // Back finishes without setResult, so the caller receives RESULT_CANCELED and no
                // data.
                finish();
                break;
            case R.id.btn_confrim:
                confirmSelection();
                break;
            default:
                break;
        }
    }

}
