/*
 * Shows a searchable list of drivers fetched from the server, lets the user tick some, and returns
 * the choice to the calling screen. onCreate reads the earlier selection and driver list from the
 * intent extras and builds the views, then posts a request. When the response arrives, each
 * earlier-selected driver object replaces the server entry with the same driver id, so it shows as
 * ticked. Text typed in the search box goes to the adapter's filter. Confirm writes the adapter's
 * selection and the full driver list back under the same extra keys they were read from.
 */
package com.obvoto.careasy.activity.diaobo;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.diaobo.DiaoboDriverAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.DiaoboDriverModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiaoboDriverActivity extends BaseActivity implements View.OnClickListener{

    protected static final String TAG = null;
    private LinearLayout linearLayout2;
    private LinearLayout linearLayout3;
    private Button loadagainBtn;//重新加载
    private Button loadagainnetBtn;//重新加载网络设置
    private EditText queryView;//搜索框
    private ImageButton search_clearBtn;//搜索删除按钮
    private RefreshLayout swipeLayout;//下拉刷新控件
    private ExtendedListView listView;//列表

    private DiaoboDriverAdapter adapter;
    /**
     * Holds the incoming selections, already marked selected, until the first response merges them
     * into the server list; it stays null when the activity was started without extras.
     */
    private List<DiaoboDriverModel> tipModels;
    /**
     * Starts as the list passed in the extras and is replaced by the server list in the response
     * callback; confirm sends whichever list is current back to the caller.
     */
    private List<DiaoboDriverModel> driverModels;
    /**
     * Passed unchanged to the adapter, so rows already chosen by the caller can be recognised
     * there.
     */
    private List<DiaoboDriverModel> selectModels;
    private Button dialogCancel;
    private Button btn_confrim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_diaobo_driver);
        initTitle();
        // Must run before the response can arrive, because the callback in execute reads tipModels
        // and selectModels.
        initVaules();
        initView();
        execute();
        // The search listener can be attached after the request starts, because its callbacks skip
        // filtering while adapter is still null.
        initSearch();
    }

    private void initTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_message_title);
        Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_message_back);
        TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.vboxcar);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(R.string.selectcarnos);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initVaules() {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            selectModels = (List<DiaoboDriverModel>) bundle.getSerializable("selectModels");
            driverModels = (List<DiaoboDriverModel>)bundle.getSerializable("drivereModels");
            tipModels = new ArrayList<>();
            for (int i = 0; i < selectModels.size(); i++) {
                DiaoboDriverModel model  = selectModels.get(i);
                // Marking the object selected here matters because this same object is later put
                // into driverModels in place of the server's copy.
                model.setSelected(true);
                tipModels.add(model);
            }
        }
    }

    private void initView() {
        queryView = (EditText) findViewById(R.id.query);
        search_clearBtn = (ImageButton) findViewById(R.id.search_clear);
        swipeLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        listView = (ExtendedListView) findViewById(R.id.list);
        linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
        loadagainBtn = (Button) findViewById(R.id.loadagain);
        loadagainnetBtn = (Button) findViewById(R.id.loadagainnet);
        listView.setCacheColorHint(Color.TRANSPARENT);
        dialogCancel = (Button) findViewById(R.id.dialogCancel);
        dialogCancel.setOnClickListener(this);
        btn_confrim = (Button) findViewById(R.id.btn_confrim);
        btn_confrim.setOnClickListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule,
                R.color.color_bule2, R.color.color_bule3);
        search_clearBtn.setOnClickListener(this);
    }

    /**
     * Sends no parameters. The response replaces driverModels with the server list.
     */
    private void execute() {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        commAsyncTask.setShowDialog(2);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqParmMap) {
                //处理返回来解析出来的对象
                String reqResultStr = resultMap.get("model").toString();
                String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                TypeToken<List<DiaoboDriverModel>> typeToken = new TypeToken<List<DiaoboDriverModel>>() {
                };
                //对象的属性都赋值到这里边了
                List<DiaoboDriverModel> taskPOJOList = StringUtils
                        .convertMapToList(listStr, typeToken);
                driverModels = taskPOJOList;
                // For example, if a selected driver has id "7" and the server list has "7" at
                // index 3, index 3 is replaced by the selected object. Only the first match is
                // replaced. A selected driver missing from the server list is not added.
                if (tipModels != null) {
                    for (int i = 0; i < tipModels.size(); i++) {
                        String id  =  tipModels.get(i).getDriverid();
                        for (int j = 0; j < driverModels.size(); j++) {
                            String driverid =  driverModels.get(j).getDriverid();
                            if(id.equals(driverid)){
                                driverModels.set(j,tipModels.get(i));
                                break;
                            }
                        }
                    }
                    // After the merge the selected objects live in driverModels, so the temporary
                    // list is emptied.
                    tipModels.clear();
                }
                // The adapter is created only here, so confirm and the search box do nothing until
                // the first successful response.
                adapter = new DiaoboDriverAdapter(DiaoboDriverActivity.this,driverModels,selectModels);
                listView.setAdapter(adapter);
            }
        });
        commAsyncTask.execute(Constant.GET_DIAOBO_DRIVER_URL, reqParmMap);
    }

    private void initSearch() {
        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before the response arrives adapter is null, so typing neither filters nor
                // changes the clear button.
                if (adapter != null && adapter.getFilter() != null) {
                    adapter.getFilter().filter(s);
                    if (s.length() > 0) {
                        search_clearBtn.setVisibility(View.VISIBLE);
                    } else {
                        search_clearBtn.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null && adapter.getFilter() != null) {
                    // The filter runs from both text callbacks with the same text. An empty string
                    // shows the full list and hides the clear button.
                    adapter.getFilter().filter(s.toString());
                    if (s.toString().length() > 0) {
                        search_clearBtn.setVisibility(View.VISIBLE);
                    } else {
                        search_clearBtn.setVisibility(View.INVISIBLE);
                    }
                }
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
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    private void confirm() {
        // If the list has not loaded yet, Confirm leaves the screen open and returns nothing.
        if (adapter == null) {
            return;
        }
        List<DiaoboDriverModel> models = adapter.getSelectedModel();
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectModels",(Serializable) models);
        // The full list is returned too, so the caller can pass it back next time under
        // "drivereModels".
        bundle.putSerializable("drivereModels",(Serializable) driverModels);
        resultIntent.putExtras(bundle);
        // The result code is 1, not RESULT_OK, so the caller has to compare against 1.
        setResult(1, resultIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btn_confrim:
                confirm();
                break;
            case R.id.dialogCancel:
                finish();
                break;
            case R.id.search_clear:
                // Clearing the text fires the TextWatcher, which refilters with an empty string
                // and hides this button.
                queryView.setText("");
                break;
            default:
                break;
        }
    }
}
