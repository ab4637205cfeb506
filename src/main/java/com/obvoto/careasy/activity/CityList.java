/*
 * Lists the cities of one province returned by WeizhangClient.getCitys and hands the tapped city
 * back to the caller. onCreate requires the extras province_name and province_id. loadCities
 * copies each returned entry into a CityModel and writes a tip showing the province name and the
 * number of cities. Tapping a row returns result code 1 with city_name and city_id; the back
 * button only finishes.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.cheshouye.api.client.WeizhangClient;
import com.cheshouye.api.client.d.e;
import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.CityModel;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CityList extends Activity {
  private ListView listView;
  private com.obvoto.careasy.adapter.CityAdapter adapter;
  private String provinceName;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.csy_activity_citys);
    AppManager.getInstance().addActivity(this);
    ActivityRegistry.getInstance().register(this);
    TextView titleView = (TextView) findViewById(R.id.txtTitle);
    titleView.setText(getResources().getString(R.string.selectsearchlocationstr));
    Button backButton = (Button) findViewById(R.id.btnBack);
    backButton.setVisibility(View.VISIBLE);
    backButton.setOnClickListener(new CityListBackListener(this));
    // Extras must be present; there is no null check before reading the province fields.
    Bundle extras = getIntent().getExtras();
    provinceName = extras.getString("province_name");
    String provinceId = extras.getString("province_id");
    listView = (ListView) findViewById(R.id.lv_1ist);

    adapter = new com.obvoto.careasy.adapter.CityAdapter(this, loadCities(provinceId));
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new CityListItemClickListener(this));
  }

  private List loadCities(String provinceId) {
    List resultData = new ArrayList();
    // province_id is parsed as an int, so a non-numeric id throws NumberFormatException.
    List citys  = WeizhangClient.getCitys(Integer.parseInt(provinceId));
    TextView tip = (TextView)findViewById(R.id.list_tip);
    // Tip text is the province name, a fixed string, the number of cities, then a second fixed
    // string.
    tip.setText(new StringBuilder().append(provinceName).append(getResources().getString(R.string.haikaitong)).append(citys.size()).append(getResources().getString(R.string.kaitongmore)).toString());
    // The list is untyped, so each element is cast as it is read; resultData keeps the same order
    // as citys.
    for (Iterator iterator = citys.iterator(); iterator.hasNext(); ) {
      e cityInfo = (e) iterator.next();
      String cityName = cityInfo.c();
      int cityId = cityInfo.a();
      CityModel pm = new CityModel();
      pm.setId(cityId);
      pm.setName(cityName);
      resultData.add(pm);
    }
    return resultData;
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

  /** 返回: 关闭本页 */
  static class CityListBackListener implements View.OnClickListener {
    private final CityList activity;

    CityListBackListener(CityList activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      activity.finish();
    }
  }

  /** 选中城市: 把城市名称和id交回上一页 */
  static class CityListItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    private final CityList activity;

    CityListItemClickListener(CityList activity) {
      this.activity = activity;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
      CityModel city = (CityModel) parent.getItemAtPosition(position);
      android.content.Intent data = new android.content.Intent();
      data.putExtra("city_name", city.getName());
      // The id is passed as a string, so the caller must read it with getString.
      data.putExtra("city_id", String.valueOf(city.getId()));
      // The result code is 1, not RESULT_OK (-1), so the caller has to test for 1.
      activity.setResult(1, data);
      activity.finish();
    }
  }
}
