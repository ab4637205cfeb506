/*
 * Lets the user pick a vehicle plate type from a list fetched over HTTP and hands the choice back
 * to the activity that started it. onCreate binds the views, sets up the custom action bar and
 * starts the request, and onResult later fills carTypes and the adapter from the JSON reply. A tap
 * on a row returns that row's name and code under result code 2 and closes the screen, while an
 * empty reply shows the server message and closes it with no result.
 */
package com.obvoto.careasy.activity.weizhang;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.Ipconfig;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.CarTypeAdapter;
import com.obvoto.careasy.bean.CarTypeInfor;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeizhangCarTypeActivity extends BaseActivity implements HttpRequestTask.ResultCallback {

    private ListView carTypeList;
    private CarTypeAdapter adapter;
    private TextView tipText;

    /**
     * Starts empty and is replaced as a whole in onResult, so the click guard below sees an empty
     * list until the reply arrives.
     */
    private List<CarTypeInfor> carTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csy_activity_citys);
        initViews();
        initActionBar();
        loadCarTypes();
        carTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps made before the reply has filled the list do nothing.
                if (carTypes == null || carTypes.size() == 0){
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("name", carTypes.get(position).getName());
                intent.putExtra("code", carTypes.get(position).getCode());
                // The caller gets the chosen type as the extras "name" and "code" under result
                // code 2.
                WeizhangCarTypeActivity.this.setResult(2,intent);
                WeizhangCarTypeActivity.this.finish();
            }
        });
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();

        actionBar.setCustomView(R.layout.action_bar_back_title);

        TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        titleView.setText(getResources().getString(R.string.cartypeselect));

        Button backButton = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeizhangCarTypeActivity.this.finish();
            }
        });

        // DISPLAY_SHOW_CUSTOM alone shows only the custom back/title layout and hides the default
        // title and icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initViews() {
        carTypeList = (ListView) findViewById(R.id.lv_1ist);
        tipText = (TextView) findViewById(R.id.list_tip);
    }

    private void loadCarTypes() {
        // HttpRequestTask calls this activity's onResult with the reply. The only parameter sent
        // is the appkey, and the URL goes through Ipconfig.local first.
        HttpRequestTask task = new HttpRequestTask(WeizhangCarTypeActivity.this, null);
        task.setCallback(this);
        task.setRequestType(0);
        Map<String, String> map = new HashMap<>();
        map.put("appkey", "YOUR_APP_KEY");
        task.execute(Ipconfig.local("http://api.jisuapi.com/illegal/lstype"), map);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResult(Map<String, Object> resultMap, Map<String, String> requestMap) {
        // An empty "result" counts as failure: the "msg" text is shown and the activity finishes
        // without setting a result.
        String result = resultMap.get("result").toString();
        String msg = resultMap.get("msg").toString();
        if (TextUtils.isEmpty(result)) {
            showMessage(msg);
            finish();
        } else {
            // The JSON array is parsed into CarTypeInfor objects. The tip then reports the count,
            // so a reply with 5 entries shows 系统共支持5种车牌类型的查询.
            carTypes = JsonUtils.fromJson(result, new TypeToken<List<CarTypeInfor>>() {
            });
            tipText.setText("系统共支持" + carTypes.size() + "种车牌类型的查询");
            adapter = new CarTypeAdapter(WeizhangCarTypeActivity.this, carTypes);
            carTypeList.setAdapter(adapter);

        }
    }
}
