/*
 * Binds a vehicle record on the server using terminal number, car number and frame number, or
 * removes that binding. On creation, QueryBoundCarTask asks the server for the current binding.
 * Its result switches the screen between the bound and unbound states through showBound and
 * showUnbound, and these two methods also set hasBound. The single submit button then starts
 * UnbindCarTask when hasBound is true and BindCarTask otherwise. All three tasks send through the
 * shared post helper and update the form in onPostExecute.
 */
package com.obvoto.careasy.activity;

import android.os.AsyncTask;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.bean.BindCarBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.utils.HttpClientUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;

/**
 * 绑定车辆
 * 
 */
public class BindCarActivity extends Activity implements View.OnClickListener {
	EditText terNoEdit;
	EditText carNoEdit;
	EditText carJiaoHaoEdit;
	Button sendButton;
	private ImageView backButton;
	private boolean netAvailable;
	private String terNo;
	String carNo;
	private String carJiaoHao;
	LinearLayout boundLayout;
	TextView carNoView;
	/**
	 * False until the server reports a binding; it decides whether the submit button binds or
	 * unbinds.
	 */
	boolean hasBound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_bindcar);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);
		initViews();
		loadBoundCar();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Network state is taken at creation for the query and taken again at each submit.
		netAvailable = NetworkUtils.isNetworkAvailable(this);
		terNoEdit = (EditText) findViewById(R.id.et_terno);
		carNoEdit = (EditText) findViewById(R.id.et_carno);
		carJiaoHaoEdit = (EditText) findViewById(R.id.et_carjiaohao);
		sendButton = (Button) findViewById(R.id.btn_sendbind);
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		boundLayout = (LinearLayout) findViewById(R.id.hasbind);
		carNoView = (TextView) findViewById(R.id.carNo);
		sendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * go to check whether it has been bound
	 * 
	 */
	private void loadBoundCar() {
		// Without network no query runs and hasBound stays false, so the form starts in bind mode.
		if (netAvailable) {
			/** 请求从网络获取绑定信息 **/
			new QueryBoundCarTask(this)
					.execute(new String[] { AppConstants.QUERY_BOUND_CAR_URL });
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}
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

	/**
	 * 提交绑定
	 */
	private void submitBind() {
		terNo = terNoEdit.getText().toString().trim();
		carNo = carNoEdit.getText().toString().trim();
		// This field is the only one not trimmed, and it may be left empty; the other two are
		// required.
		carJiaoHao = carJiaoHaoEdit.getText().toString();
		netAvailable = NetworkUtils.isNetworkAvailable(this);
		// The required fields are checked before the mode, so even an unbind needs the terminal
		// and car numbers filled in.
		if (TextUtils.isEmpty(terNo)) {
			Toast.makeText(this, R.string.inputterno, Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(carNo)) {
			Toast.makeText(this, R.string.inputcarnopl, Toast.LENGTH_SHORT)
					.show();
		} else if (netAvailable) {
			/** 已经绑定了车辆，点击绑定进行解绑操作 **/
			if (hasBound) {
				new UnbindCarTask(this).execute(new String[] { AppConstants.UNBIND_CAR_URL });
			} else {
				new BindCarTask(this).execute(new String[] { carNo, terNo,
						carJiaoHao, AppConstants.BIND_CAR_URL });
			}
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.btn_sendbind:
			submitBind();
			break;
		default:
			break;
		}
	}


	/** 绑定成功后：显示已绑定的车辆，按钮改为解除绑定 */
	void showBound(String boundCarNo) {
		hasBound = true;
		boundLayout.setVisibility(View.VISIBLE);
		// The label text is followed directly by the plate, with no separator added.
		carNoView.setText(getResources().getString(R.string.hasbindcar) + boundCarNo);
		sendButton.setText(getResources().getString(R.string.deletebind));
	}

	/** 未绑定或解绑后：隐藏绑定信息，按钮改为绑定车辆 */
	void showUnbound() {
		hasBound = false;
		boundLayout.setVisibility(View.GONE);
		sendButton.setText(getResources().getString(R.string.binding_car));
	}

	/** 表单提交，参数 params 为空时不带参数 */
	static Map<String, Object> post(Activity activity, String url, Map<String, String> params) {
		// A null map is swapped for an empty one, so callers that send no fields can pass null.
		return HttpClientUtils.commPostReqToServer(url, params == null ? new HashMap<String, String>() : params, activity);
	}

	/**
	 * 查询当前用户已绑定的车辆（参数：请求地址），有则显示车牌、终端号与车架号
	 */
	static class QueryBoundCarTask extends AsyncTask<String, Void, Map<String, Object>> {

		private BindCarActivity activity;

		QueryBoundCarTask(BindCarActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			return post(activity, params[0], null);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> resultMap) {
			List<BindCarBean> cars = null;
			// A binding counts only when the result is success and the model holds a list;
			// anything else, including a null response, is treated as unbound.
			if (resultMap != null && "success".equals(resultMap.get("result"))) {
				Object list = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list");
				if (list != null) {
					cars = StringUtils.convertMapToList(list.toString(), new TypeToken<List<BindCarBean>>() {
					});
				}
			}
			if (cars == null || cars.size() == 0) {
				activity.showUnbound();
			} else {
				// Only the first bound car is shown and copied into the form, so a later unbind is
				// submitted with these values in place.
				BindCarBean car = cars.get(0);
				activity.terNoEdit.setText(car.getTerminalno());
				activity.carNoEdit.setText(car.getCarno());
				activity.carJiaoHaoEdit.setText(car.getChejiano());
				activity.showBound(car.getCarno());
			}
		}
	}

	/**
	 * 绑定车辆（参数：车牌号、终端号、车架号、请求地址）
	 */
	static class BindCarTask extends AsyncTask<String, Void, Map<String, Object>> {

		private BindCarActivity activity;
		private String carNo;

		BindCarTask(BindCarActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Kept in a field so onPostExecute can show the plate that was sent without reading
			// the form again.
			carNo = params[0];
			Map<String, String> reqParmMap = new HashMap<String, String>();
			// Argument order matters: execute passes car number, terminal number, frame number and
			// then the URL, mapped to carid, terminalid and chejiano.
			reqParmMap.put("carid", params[0]);
			reqParmMap.put("terminalid", params[1]);
			reqParmMap.put("chejiano", params[2]);
			return post(activity, params[3], reqParmMap);
		}

		@Override
		protected void onPostExecute(Map<String, Object> resultMap) {
			// A null response ends quietly, with no toast and no change of state.
			if (resultMap == null) {
				return;
			}
			Object message = resultMap.get("message");
			if (message != null) {
				// The server's message is shown whether the bind succeeded or failed.
				Toast.makeText(activity, message.toString(), Toast.LENGTH_SHORT).show();
			}
			if ("success".equals(resultMap.get("result"))) {
				activity.showBound(carNo);
			}
		}
	}

	/**
	 * 解除绑定（参数：请求地址），成功后清空输入框
	 */
	static class UnbindCarTask extends AsyncTask<String, Void, Map<String, Object>> {

		private BindCarActivity activity;

		UnbindCarTask(BindCarActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			return post(activity, params[0], null);
		}

		@Override
		protected void onPostExecute(Map<String, Object> resultMap) {
			if (resultMap == null) {
				return;
			}
			Object message = resultMap.get("message");
			if (message != null) {
				Toast.makeText(activity, message.toString(), Toast.LENGTH_SHORT).show();
			}
			if ("success".equals(resultMap.get("result"))) {
				// The form is emptied only on success; a failed unbind keeps the fields and the
				// bound state.
				activity.terNoEdit.setText("");
				activity.carNoEdit.setText("");
				activity.carJiaoHaoEdit.setText("");
				activity.showUnbound();
			}
		}
	}
}
