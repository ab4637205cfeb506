/*
 * Lets the user choose car types and counts, then returns the selection and the full list to the
 * caller. The caller passes both lists in as serializable extras, and the list is then reloaded
 * from the server. Previously selected entries replace the matching fresh entries by id, so their
 * counts carry over. A message to the public handler pulls the current selection from the adapter
 * and shows the total count. Submit returns both lists with result code 0.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewSelectCarTypeActivity extends BaseActivity implements View.OnClickListener {

    private ListView carListView;
    private TextView totalCountView;
    private RelativeLayout submitLayout;
    private LinearLayout emptyView;
    private Button reloadButton;

    private CarTypeAdapter carTypeAdapter;
    private List<CarTypeModel> carTypes = new ArrayList<>();
    private List<CarTypeModel> selectedTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_new_select_car_type);
        readIntentExtras();
        initActionBar();
        initViews();
        setClickListeners();
        loadCarTypes();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Unchecked casts of the extras. A missing extra gives null, which mergeSelected and
        // getSelectedTotal both accept.
        selectedTypes = (List<CarTypeModel>) intent.getSerializableExtra("selectModels");
        // Replaced by the server list after a successful, non-empty load.
        carTypes = (List<CarTypeModel>) intent.getSerializableExtra("carTypeModels");
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.car_easy_rent_action_bar_title);
        View actionBarView = actionBar.getCustomView();
        TextView titleText = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        Button backButton = (Button) actionBarView.findViewById(R.id.btn_title_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText(R.string.selectcartype2);
    }

    private void initViews() {
        carListView = (ListView) findViewById(R.id.list);
        totalCountView = (TextView) findViewById(R.id.allNo);
        submitLayout = (RelativeLayout) findViewById(R.id.submit);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        reloadButton = (Button) findViewById(R.id.loadagain);
    }

    private void setClickListeners() {
        submitLayout.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
    }

    private void loadCarTypes() {
        HttpRequestTask task = new HttpRequestTask(NewSelectCarTypeActivity.this, null);
        task.setMode(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> cookies) {
                String statusCode = (String) result.get("result");
                String tipMsg = (String) result.get("message");
                // The result values are read as strings. Only "success" goes on to parse "model";
                // anything else shows the server's message and keeps the current list and empty
                // view.
                if (statusCode.equals("success")) {
                    Map data = JsonUtils.parseMap(result.get("model").toString());
                    if (data != null) {
                        List<CarTypeModel> types = JsonUtils.parseObject(data.get("list").toString(), new TypeToken<List<CarTypeModel>>() {
                        });
                        // A non-empty list replaces carTypes and gets a new adapter, while a
                        // missing or empty list shows the empty view with its reload button.
                        if (types != null && types.size() != 0) {
                            emptyView.setVisibility(View.GONE);
                            carTypes = types;
                            carTypeAdapter = new CarTypeAdapter(NewSelectCarTypeActivity.this, types, selectedTypes);
                            carListView.setAdapter(carTypeAdapter);
                            // The merge runs after the adapter is set. It rewrites the same list
                            // object in place, so carTypes also holds the merged entries.
                            mergeSelected(carTypes, selectedTypes);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    NewSelectCarTypeActivity.this.showMessage(tipMsg);
                }
            }
        });
        task.execute(ApiConstants.CAR_TYPE_LIST_URL);
    }

    /**
     * For each selected entry, the first fresh entry with an equal id is swapped for the selected
     * object, carrying over its count. For example, selected [B with 2] and fresh [A, B, C] become
     * [A, B with 2, C]. Selected ids absent from the fresh list are ignored.
     */
    private void mergeSelected(List<CarTypeModel> types, List<CarTypeModel> selected) {
        if (selected == null || selected.size() == 0) {
            return;
        }
        for (int i = 0; i < selected.size(); i++) {
            String id = selected.get(i).getCartypeid();
            for (int j = 0; j < types.size(); j++) {
                String otherId = types.get(j).getCartypeid();
                if (id.equals(otherId)) {
                    types.set(j, selected.get(i));
                    break;
                }
            }
        }
    }

    /**
     * Both lists go back under the same keys they came in with. Result code 0 is the value of the
     * platform's RESULT_CANCELED, so the caller has to read the data regardless of that code.
     */
    private void submitSelection() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels", (Serializable) selectedTypes);
        bundle.putSerializable("carTypeModels", (Serializable) carTypes);
        intent.putExtras(bundle);
        setResult(0, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loadagain:
                loadCarTypes();
                break;
            case R.id.submit:
                submitSelection();
                break;
        }
    }

    /**
     * Any message, whatever its what value, refreshes the selection from the adapter. That relies
     * on a successful load having created carTypeAdapter.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            selectedTypes = carTypeAdapter.getSelectedTypes();
            totalCountView.setText(getSelectedTotal());
        }
    };

    /**
     * Sums the selected counts as text. For example, counts 2 and 1 give "3", and a null or empty
     * selection gives "0".
     */
    private String getSelectedTotal() {
        int total = 0;
        if (selectedTypes != null && selectedTypes.size() != 0) {
            for (int i = 0; i < selectedTypes.size(); i++) {
                total += selectedTypes.get(i).getSelectedCount();
            }
        }
        return String.valueOf(total);
    }
}
