/*
 * Confirms handing back a car by recording its return odometer reading. Car id, plate number,
 * start reading and total mileage arrive as intent extras. The start field shows the start
 * reading, and the return field is prefilled with start plus total. The hand-over button opens a
 * confirmation dialog, which checks that the return reading is present and not below the start,
 * then posts id, return reading and remark. On success the activity returns result code 2 with the
 * car id and status jiaoche to its caller and closes.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoto.careasy.R;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.constant.Constant;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 交车里程
 */
public class JiaocheLiChengActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText et_huichangView;
	private EditText et_chuchangView;
	private EditText et_beizhuView;
	private Button jiaocheBtn;
	/**
	 * Holds the intent extras read in initIntent; carid, startwatch and carno are kept for the
	 * title, the submit check and the request.
	 */
	private Bundle data;
	private Intent intent;
	private String carid;
	private String startwatch;
	private String carno;
	private String totalmiles;

	private boolean networkState;
	private AlertDialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_jiaoche_licheng);
		initView();
		// initIntent runs after initView because it writes into the reading fields, and before
		// initTitle because the title uses carno.
		initIntent();
		initTitle();
	}

	private void initView() {
		et_chuchangView = (EditText) findViewById(R.id.et_chuchang);
		et_huichangView = (EditText) findViewById(R.id.et_huichang);
		jiaocheBtn = (Button) findViewById(R.id.jiaoche);
		et_beizhuView = (EditText) findViewById(R.id.et_beizhu);
		jiaocheBtn.setOnClickListener(this);
	}

	private void initTitle() {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.action_bar_back_title);
		TextView tv_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.actionbar_title);
		tv_title.setText(getString(R.string.carno) + carno + getString(R.string.jiaochequerenstr));
		Button bt_back = (Button) actionBar.getCustomView().findViewById(
				R.id.btn_title_back);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	private void initIntent() {
		intent = getIntent();
		if (intent != null) {
			data = intent.getExtras();
			if (data != null) {
				carid = data.getString("carid");
				startwatch = data.getString("startwatch");
				carno = data.getString("carno");
				totalmiles = data.getString("totalmile");
				// 没有出厂里程时按 0 计算，回厂里程 = 出厂里程 + 总里程
				if (TextUtils.isEmpty(startwatch)||"null".equals(startwatch)) {

					// A missing or "null" start reading becomes "0", which also lets the later
					// submit check go through.
					startwatch = "0";
					et_chuchangView.setText(startwatch);
					Double s = Double.valueOf(startwatch);
					// totalmile must be a numeric string, since Double.valueOf throws on null or
					// non-numeric text.
					Double total = Double.valueOf(totalmiles);
					Double huichang = s + total;
					et_huichangView.setText(getDecimels(huichang));

				} else {
					et_chuchangView.setText(startwatch);
					Double s = Double.valueOf(startwatch);
					Double total = Double.valueOf(totalmiles);
					// Example: start "1200.5" and total "35.126" give 1235.626, which is shown as
					// "1235.63".
					Double huichang = s + total;
					et_huichangView.setText(getDecimels(huichang));
				}
			}
		}

	}

	/**
	 * The pattern #.## keeps at most two decimals and drops trailing zeros, so 12.0 prints as "12"
	 * and 7.126 as "7.13".
	 */
	public String getDecimels(double input) {
		DecimalFormat df = new DecimalFormat("#.##");
		return df.format(input);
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

	private void submitJiaoche() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.jiaochenow);
		builder.setTitle(R.string.tishistr);
		builder.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// The return reading is taken from the editable field, so a value the user
						// typed replaces the prefilled sum.
						String endwatch = et_huichangView.getText().toString()
								.trim();
						if (!TextUtils.isEmpty(endwatch)) {
							if (!TextUtils.isEmpty(startwatch) && !"null".equals(startwatch)) {
								double start = Double.parseDouble(startwatch);
								double end = Double.parseDouble(endwatch);
								// A return reading below the start is refused with a toast, while
								// equal readings are accepted.
								if (start > end) {
									showCustomToast(R.string.driverstrssss);
								} else {
									jiaoCheTask(endwatch);
								}
							}
						} else {
							Toast.makeText(JiaocheLiChengActivity.this,
									R.string.huichanglichengpse, Toast.LENGTH_SHORT).show();
						}
						// The dialog is dismissed on every outcome, whether the request was sent
						// or a toast was shown.
						customDialog.dismiss();
					}

				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						customDialog.dismiss();
					}
				});

		customDialog = builder.create();
		customDialog.show();

	}

	/**
	 * 交车请求
	 */
	private void jiaoCheTask(String endwatch) {

		String beizhu = et_beizhuView.getText().toString().trim();

		Map<String, String> reqParmMap = new HashMap<String, String>();
		// The empty-string prefix turns a null carid into the text "null" rather than a null
		// value.
		reqParmMap.put("id", "" + carid);
		reqParmMap.put("endwatch", endwatch);
		reqParmMap.put("beizu", beizhu);

		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		commAsyncTask.setShowDialog(2);
		Log.e("gac", "Request Message");
		commAsyncTask
				.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

					@Override
					public void postFormComplete(
							Map<String, Object> resultMap,
							Map<String, String> reqParmMap) {
						if (((String) resultMap.get("result")).equals("success")) {
							showCustomToast(resultMap.get("message").toString());
							Intent intent = new Intent();
							intent.putExtra("carid", carid);
							intent.putExtra("status", "jiaoche");
							// Result code 2, plus carid and status jiaoche, tell the calling
							// screen which car was handed back before this one closes.
							setResult(2, intent);
							finish();
						} else {
							// On failure the screen stays open, so the reading can be changed and
							// submitted again.
							showCustomToast(resultMap.get("message")
									.toString());
						}
					}
				});
		commAsyncTask.execute(Constant.JIAOCHE_FORDIAODU_URL, reqParmMap);
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		switch (id) {
		case R.id.jiaoche:
			submitJiaoche();
			break;

		default:
			break;
		}
	}

}
