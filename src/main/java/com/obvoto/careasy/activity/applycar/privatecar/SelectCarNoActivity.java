/*
 * Lets the user pick private cars from a list fetched from the server and returns the choice to
 * the calling screen. When launched with carSelect 0, the caller's earlier selectModels and
 * carTypeModels are read. Previous choices are marked selected and held in preselectedModels. They
 * replace the matching entries, by id, in the freshly loaded list. CarTypeAdapter receives the
 * loaded list, an emptied selectedModels and the user id. The search box filters through that
 * adapter, and confirming sends both lists back with RESULT_OK. With any other carSelect value,
 * nothing is loaded and no list or confirm button is set up.
 */
package com.obvoto.careasy.activity.applycar.privatecar;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.applycar.privatecar.CarTypeAdapter;
import com.obvoto.careasy.bean.PrivateCarBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCarNoActivity extends BaseActivity implements View.OnClickListener {

    protected static final String logTag = null;
    private Button backButton;
    private TextView titleView;
    private ListView carTypeList;
    private LinearLayout countLayout;
    private List<PrivateCarBean> carTypeModels;
    private List<PrivateCarBean> selectedModels;
    private List<PrivateCarBean> preselectedModels;
    private CarTypeAdapter adapter;
    private Button confirmButton;
    private Button cancelButton;
    private String userId;
    private String rentOrganId;
    private boolean confirmed = false;
    private int carSelect;
    private AutoCompleteTextView queryInput;
    private Button searchButton;
    private Button reloadButton;
    private LinearLayout emptyView;
    private String phone;
    private String authId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_private_selectcar);



        Bundle extras = getIntent().getExtras();

        // A missing carSelect reads as -1, which skips both the preselection below and the server
        // load.
        this.carSelect = getIntent().getIntExtra("carSelect",-1);
        this.userId = extras.getString("userid");
        this.rentOrganId = extras.getString("rentorganid");
        this.authId = extras.getString("auth_id");
        this.phone = extras.getString("phone");
        if (extras != null) {
            if(carSelect == 0){
                this.selectedModels = (List<PrivateCarBean>) extras.getSerializable("selectModels");
                this.carTypeModels = (List<PrivateCarBean>) extras.getSerializable("carTypeModels");
                preselectedModels = new ArrayList<PrivateCarBean>();
                // Each previous choice is flagged selected and kept by reference in
                // preselectedModels, so the same objects can be put into the server list when it
                // arrives.
                for (int i = 0; i < selectedModels.size(); i ++ ) {
                    PrivateCarBean type = selectedModels.get(i);
                    type.setSelected(true);
                    preselectedModels.add(type);
                }
            }
            // Emptying happens after the copy, so the list handed to CarTypeAdapter starts empty
            // while the selected objects live on in preselectedModels.
            if (selectedModels != null)
                selectedModels.clear();
        }
        setupActionBar();
        initViews();
        loadCarTypes();
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        backButton = (Button)actionBar.getCustomView().findViewById(R.id.btn_title_back);
        titleView = (TextView)actionBar.getCustomView().findViewById(R.id.actionbar_title);
        titleView.setText(R.string.addcar);
        backButton.setOnClickListener(this);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initViews() {
        countLayout = (LinearLayout)findViewById(R.id.ll_car_count);
        cancelButton = (Button)findViewById(R.id.dialogCancel);
        cancelButton.setOnClickListener(this);

        emptyView = (LinearLayout)findViewById(R.id.empty_view);
        queryInput = (AutoCompleteTextView)findViewById(R.id.query);

        queryInput.addTextChangedListener(new SearchTextWatcher());
        searchButton = (Button)findViewById(R.id.search);
        searchButton.setVisibility(View.GONE);
        reloadButton = (Button)findViewById(R.id.loadagain);
        reloadButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                reload();
            }

        });
    }

    private void reload() {
        loadCarTypes();
    }

    private void loadCarTypes() {
        if( carSelect == 0){
            // INVISIBLE rather than GONE keeps the count row's space in the layout.
            countLayout.setVisibility(View.INVISIBLE);
            carTypeModels = null;
            if(carTypeModels != null && carTypeModels.size() > 0) {
                //从内存载入
                showCarTypeList();
            } else {
                //从服务器获取数据
                Map<String, Object> postparams = new HashMap<String, Object>();

                postparams.put("authId", authId + "");
                postparams.put("phone", phone + "");
                postparams.put("tsign", "anhui");
                HttpRequestTask request = new HttpRequestTask(SelectCarNoActivity.this, null);
                request.setRequestType(0);
                request.setResultCallback(new HttpRequestTask.ResultCallback() {

                    @Override
                    public void onResult(Map<String, Object> response,
                                         Map<String, String> header) {
                        // String.valueOf turns a missing model into the text "null". The value is
                        // only parsed when result is "success".
                        String response_json = String.valueOf(response.get("model"));
                        if (response.get("result").equals("success")) {
                            Map<String, Object> model = JsonUtils.parseToMap(response_json);
                            // The model JSON becomes a map, and the string form of its list entry
                            // is read into PrivateCarBean objects through a Gson TypeToken.
                            List<PrivateCarBean> taskPOJOList = JsonUtils.fromJson(model.get("list")
                                    .toString(), new TypeToken<List<PrivateCarBean>>(){});
                            System.out.println("taskPOJOList: " + (taskPOJOList == null ? 0 : taskPOJOList.size()));
                            if(taskPOJOList == null || taskPOJOList.size() == 0){
                                // An empty or missing list shows the empty view and a message.
                                // carTypeModels keeps its previous value and no adapter is built.
                                emptyView.setVisibility(View.VISIBLE);
                                showMessage(getString(R.string.nullcartype));
                            }else{
                                emptyView.setVisibility(View.GONE);

                                carTypeModels = taskPOJOList;
                                if (preselectedModels != null) {
                                    // For each preselected id, the first server entry with the
                                    // same id is replaced by the preselected object, which carries
                                    // selected true. For example, preselected ids A and C against
                                    // a server list A, B, C swap positions 0 and 2. A preselected
                                    // id with no match is dropped.
                                    for (int i = 0; i < preselectedModels.size(); i++) {
                                        String id = preselectedModels.get(i).getId();
                                        for (int j = 0; j < carTypeModels.size(); j++) {
                                            if (id.equals(carTypeModels.get(j).getId())) {
                                                carTypeModels.set(j, preselectedModels.get(i));
                                                break;
                                            }
                                        }
                                    }
                                    // Emptied after one merge, so a reload from the retry button
                                    // shows the server's fresh beans without applying old choices
                                    // again.
                                    preselectedModels.clear();
                                }
                                showCarTypeList();
                            }
                        }else {
                            // On any non-success result, the server's message text is shown, so
                            // the response is expected to carry a message entry.
                            showMessage(response.get("message").toString());
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });

                request.execute(ApiConstants.PRIVATE_CAR_LIST_URL, postparams);
            }
        }
    }
    private void showCarTypeList() {
        carTypeList = (ListView)findViewById(R.id.lv_car_type_select);
        // Built anew after each successful load, so the search watcher always filters the newest
        // adapter.
        adapter = new CarTypeAdapter(this, carTypeModels,
                selectedModels, userId);
        carTypeList.setAdapter(adapter);
        confirmButton = (Button)findViewById(R.id.btn_confrim);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmed = true;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // These keys match the ones onCreate reads, so the caller can pass them back with
                // carSelect 0 to reopen the picker with the same choices.
                bundle.putSerializable("selectModels", (Serializable) selectedModels);
                bundle.putSerializable("carTypeModels", (Serializable) carTypeModels);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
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

    @Override
    public void onClick(View v) {
        // Back and cancel both finish without setResult, so the caller receives RESULT_CANCELED
        // and no lists.
        switch (v.getId()) {
            case R.id.btn_title_back: {
                finish();
                break;
            }
            case R.id.dialogCancel: {
                finish();
                break;
            }
        }
    }

    private class SearchTextWatcher implements TextWatcher{

        @Override
        public void afterTextChanged(Editable s) {
            // adapter is null until the first successful load, so typing before that does nothing.
            if(adapter != null && adapter.getFilter() != null){
                adapter.getFilter().filter(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The same query is filtered here and again in afterTextChanged with the final text;
            // both run against the current adapter.
            if(adapter != null && adapter.getFilter() != null){
                adapter.getFilter().filter(s);
            }
        }

    }

}
