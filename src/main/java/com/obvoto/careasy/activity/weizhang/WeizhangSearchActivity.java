/*
 * Gathers a query city, a plate prefix and a vehicle type through three picker activities started
 * for a result, then opens the violation result page. Each picker click uses its own request code,
 * and onActivityResult sends the returned extras to cityId or to the on-screen labels according to
 * that code. query reads this state. It needs a cityId set by the city picker and a non-empty
 * plate, and it builds the full plate from the prefix button text plus the upper-cased input.
 */
package com.obvoto.careasy.activity.weizhang;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cheshouye.api.client.d.d;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.ProvinceList;
import com.obvoto.careasy.activity.ShortNameList;
import com.obvoto.careasy.activity.WeizhangResult;

/**
 * 违章查询（我的车辆宫格进入）: 选择查询地(省份→城市)、车牌简称和车牌类型, 输入车牌号后查询违章记录
 */
public class WeizhangSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These request codes tell the three picker results apart in onActivityResult, so they only
     * need to differ from one another.
     */
    private static final int REQUEST_CITY = 1;
    private static final int REQUEST_SHORT_NAME = 2;
    private static final int REQUEST_CAR_TYPE = 3;

    private TextView cityView;
    private Button shortNameButton;
    private EditText plateView;
    private TextView carTypeView;
    /**
     * Stays -1 until the city picker returns, and query treats any negative value as no city
     * chosen.
     */
    private int cityId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_weizhang_search);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_back_title);
            TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
            // A caller can supply the title in the titlename extra; without it the default string
            // resource is shown.
            String title = getIntent().getStringExtra("titlename");
            titleView.setText(title != null ? title : getString(R.string.weizhangsearch));
            Button backBtn = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        cityView = (TextView) findViewById(R.id.wz_city);
        shortNameButton = (Button) findViewById(R.id.wz_short_name);
        plateView = (EditText) findViewById(R.id.wz_plate);
        carTypeView = (TextView) findViewById(R.id.wz_car_type);
        cityView.setOnClickListener(this);
        shortNameButton.setOnClickListener(this);
        carTypeView.setOnClickListener(this);
        findViewById(R.id.wz_query).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wz_city:
                startActivityForResult(new Intent(this, ProvinceList.class), REQUEST_CITY);
                break;
            case R.id.wz_short_name:
                Intent intent = new Intent(this, ShortNameList.class);
                intent.putExtra("select_short_name", shortNameButton.getText().toString());
                startActivityForResult(intent, REQUEST_SHORT_NAME);
                break;
            case R.id.wz_car_type:
                startActivityForResult(new Intent(this, WeizhangCarTypeActivity.class), REQUEST_CAR_TYPE);
                break;
            case R.id.wz_query:
                query();
                break;
            default:
                break;
        }
    }

    private void query() {
        // Trims the input and upper-cases it, so " ab123 " becomes "AB123". With prefix button
        // text "P", the car info then carries "PAB123".
        String number = plateView.getText().toString().trim().toUpperCase();
        // The city is checked before the plate, so when both are missing only the select-city
        // toast appears.
        if (cityId < 0) {
            showCustomToast(getString(R.string.selectcity));
        } else if (TextUtils.isEmpty(number)) {
            showCustomToast(getString(R.string.inputchepai));
        } else {
            Intent intent = new Intent(this, WeizhangResult.class);
            // Packs the joined plate string and the city id into the carInfo extra for the result
            // page.
            intent.putExtra("carInfo", new d(shortNameButton.getText().toString() + number, cityId));
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed only by whether data is present and by request code. resultCode is
        // never checked, so any picker that returns an intent with extras updates the form.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_CITY) {
            // city_id arrives as text and is parsed here; Integer.parseInt throws
            // NumberFormatException if the extra is missing or not numeric.
            cityId = Integer.parseInt(data.getStringExtra("city_id"));
            cityView.setText(data.getStringExtra("city_name"));
        } else if (requestCode == REQUEST_SHORT_NAME) {
            shortNameButton.setText(data.getStringExtra("short_name"));
        } else if (requestCode == REQUEST_CAR_TYPE) {
            carTypeView.setText(data.getStringExtra("name"));
        }
    }
}
