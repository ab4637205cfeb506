/*
 * Lists the provinces supported by WeizhangClient so the user can pick one, then opens CityList
 * for that province and passes the chosen city back to its own caller. onCreate builds the list
 * from loadProvinces, which also writes the province count into the tip view. A province tap
 * starts CityList for a result, and onActivityResult forwards the city name and id with result
 * code 1 and closes this page.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.cheshouye.api.client.WeizhangClient;
import com.cheshouye.api.client.json.ProvinceInfoJSON;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.CityAdapter;
import com.obvoto.careasy.bean.CityModel;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区
 * 
 */
public class ProvinceList extends Activity {

    /* 省份列表 */
    private ListView provinceListView;

    /**
     * Stays null when loadProvinces returns null; the list then has no adapter and shows nothing.
     */
    private CityAdapter provinceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题栏
	setContentView(R.layout.csy_activity_citys);
	AppManager.getInstance().addActivity(this);
	ActivityRegistry.getInstance().addActivity(this);
	//标题中显示选择查询地-省份
	TextView titleTitle = (TextView) findViewById(R.id.txtTitle);
	titleTitle.setText("选择查询地-省份");
        Button btnBack = (Button) findViewById(R.id.btnBack);
	btnBack.setVisibility(View.VISIBLE);
	btnBack.setOnClickListener(new BackClickListener(ProvinceList.this));// 点击返回
	provinceListView = (ListView) findViewById(R.id.lv_1ist);// 省份列表
	// loadProvinces runs here and, on success, again for the adapter; each run calls
	// WeizhangClient.getProvinces twice, once for the log line, so the query can happen up to four
	// times.
	if (loadProvinces() != null) {
	    provinceAdapter = new CityAdapter(ProvinceList.this, loadProvinces());
	    provinceListView.setAdapter(provinceAdapter);
	}
	provinceListView.setOnItemClickListener(new ProvinceItemClickListener(
		ProvinceList.this));
    }

    /**
     * Returns a raw list with one CityModel per province, holding its name and numeric code, or
     * null when the client returns null, in which case the tip text is left unchanged. For
     * example, 31 provinces give the tip "全国已开通31个省份, 其它省将陆续开放".
     */
    private List loadProvinces() {
	List datas = new ArrayList();
	System.out.println("weizhangclient: " + WeizhangClient.getProvinces());
	List<ProvinceInfoJSON> provinces = WeizhangClient
		.getProvinces();
	TextView list_tip = (TextView) findViewById(R.id.list_tip);
	if (provinces != null) {
	    int countProvinces = provinces.size();
	    list_tip.setText("全国已开通" + countProvinces + "个省份, 其它省将陆续开放");
	    for (ProvinceInfoJSON province : provinces) {
		String provinceName = province.getProvinceName();
		int provinceCode = province.getProvinceId();
		CityModel provinceModel = new CityModel();
		provinceModel.setName(provinceName);
		provinceModel.setCode(provinceCode);
		datas.add(provinceModel);
	    }
	} else {
	    return null;
	}
	return datas;
    }

    /**
     * 接收选择的城市并返回给上一页
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Any non-null data is forwarded whatever the request or result code; a null data intent
	// leaves this page open.
	if (data != null) {
	    Bundle bundle = data.getExtras();
	    String cityName = bundle.getString("city_name");
	    String cityCode = bundle.getString("city_id");
	    Intent mIntent = new Intent();
	    mIntent.putExtra("city_name", cityName);
	    mIntent.putExtra("city_id", cityCode);
	    // The caller receives result code 1 together with the city_name and city_id extras copied
	    // from CityList.
	    setResult(1, mIntent);
	    finish();
	}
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
    static class BackClickListener implements View.OnClickListener {
	/**
	 * A strong reference to the page, used only to finish it on a back click.
	 */
	private final ProvinceList activity;

	BackClickListener(ProvinceList activity) {
	    this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	    activity.finish();
	}
    }

    /** 选中省份: 打开该省的城市列表, 选中的城市由 onActivityResult 带回 */
    static class ProvinceItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	private final ProvinceList activity;

	ProvinceItemClickListener(ProvinceList activity) {
	    this.activity = activity;
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
	    CityModel province = (CityModel) parent.getItemAtPosition(position);
	    Intent intent = new Intent(activity, CityList.class);
	    intent.putExtra("province_name", province.getName());
	    // The numeric code is sent as a String under "province_id"; request code 20 is not checked
	    // again in onActivityResult.
	    intent.putExtra("province_id", String.valueOf(province.getCode()));
	    activity.startActivityForResult(intent, 20);
	}
    }
}
