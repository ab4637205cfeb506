/*
 * Shows a grid of short names from the jiancheng_list string array and returns the tapped one to
 * the caller under "short_name". BackClickListener and CityItemClickListener each hold the
 * activity and finish it; of the two, only the item tap sets a result.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;

/**
 * 短简称
 */

public class ShortNameList extends Activity {

    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate and only logged; the launching intent must carry extras, or
        // getExtras() returns null and onCreate throws.
        String select_short_name = getIntent().getExtras().getString("select_short_name");
        Log.d("select_short_name...",select_short_name);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.csy_activity_shortname);
        AppManager.getInstance().addActivity(this);
        ActivityRegistry.getInstance().register(this);
        TextView txt = (TextView)this.findViewById(R.id.txtTitle);
        txt.setText(getResources().getString(R.string.selectcaolocation));
        Button btnBack = (Button)this.findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new BackClickListener(ShortNameList.this));
        gridView = (GridView) findViewById(R.id.gv_1);
        // Each array entry becomes one grid cell laid out by csy_listitem_shortname, so grid
        // positions match array indexes.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.csy_listitem_shortname, getCityShortNames());
        gridView.setAdapter(dataAdapter);
        gridView.setOnItemClickListener(new CityItemClickListener(this, dataAdapter));
    }

    private String[] getCityShortNames(){
        // Read from resources on each call; here it is called once, when the grid is built.
        return getResources().getStringArray(R.array.jiancheng_list);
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
        private final ShortNameList activity;

        BackClickListener(ShortNameList activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Finishes without calling setResult, so the caller gets RESULT_CANCELED and no data.
            activity.finish();
        }
    }

    /** 选中车牌简称: 交回上一页(short_name) */
    static class CityItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        private final ShortNameList activity;
        private final ArrayAdapter<String> adapter;

        CityItemClickListener(ShortNameList activity, ArrayAdapter<String> adapter) {
            this.activity = activity;
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            android.content.Intent data = new android.content.Intent();
            // getItem(position) is the array entry at the tapped cell.
            data.putExtra("short_name", adapter.getItem(position));
            // Code 0 equals Activity.RESULT_CANCELED, the same code a back press gives, so a
            // caller can tell a pick apart only by the non-null data carrying "short_name".
            activity.setResult(0, data);
            activity.finish();
        }
    }
}
