/*
 * Shows one dispatch record passed in the launching intent and lets the user attach cars and
 * drivers to it before posting the choice to the server. intiValus reads the extras, and when
 * "flag" is false it also requests the record's current cars and drivers. Both must run before
 * initView, which reads the bean. Cars and drivers are picked in two child screens started for a
 * result. Each screen receives the current selection list and a cached full list, and
 * onActivityResult replaces both lists with what comes back. Submitting checks that both
 * selections are non-empty and asks for confirmation. On success it broadcasts one of two actions,
 * depending on flag, and closes.
 */
package com.obvoto.careasy.activity.diaobo;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.DiaoboBean;
import com.obvoto.careasy.bean.DiaoboCarType;
import com.obvoto.careasy.bean.DiaoboDriverModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiaoboCarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in intiValus only when the intent carries extras; initView dereferences it without a
     * null check, so the launching intent must supply a "diaoboBean" extra.
     */
    private WeakReference<DiaoboBean> weakReference;
    private TextView diaobonoView;
    private TextView rentcompanyView;
    private TextView usecartimeView;
    private TextView didianlocationView;
    private TextView cartypeView;
    private TextView cartypenumView;
    private Button submitBtn;
    private RelativeLayout selectcartype;
    private RelativeLayout selectdriver;
    /**
     * Full car list that goes to DiaoboCarTypeActivity in selectCar and is replaced by the list
     * that screen returns.
     */
    private List<DiaoboCarType> carTypeModels;
    /**
     * Request code for the car picker; the driver picker uses the literal 1, and onActivityResult
     * switches on these two values.
     */
    private static final int REQUEST_CAR_TYPE = 0;
    private List<DiaoboCarType> selectModels;
    private TextView selectcarnosView;
    private TextView selectdriversView;
    private List<DiaoboDriverModel> driverModels;
    private List<DiaoboDriverModel> selectdriverModels;
    private Intent intent;
    private Bundle bundle;
    /**
     * False triggers update() to prefill the selections and makes a successful submit broadcast
     * "com.obvoto.updatediaobo.action" with display strings; true broadcasts
     * "com.obvoto.diaobo.action" with only the number.
     */
    private boolean flag;
    private String deployid;
    private String diaobono;
    private boolean netflag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_diaobocar);
		initTitle();
		// Must precede initView, which reads weakReference and needs it already created here.
		intiValus();
		initView();

    }
	private void initTitle() {
		 ActionBar actionBar = getActionBar();
		 actionBar.setCustomView(R.layout.action_bar_message_title);
         Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_message_back);
         TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.vboxcar);
         bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	DiaoboCarActivity.this.finish();
            }
        });
        titleView.setText(R.string.diaobotitles);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	private void initView() {
		diaobonoView = (TextView) findViewById(R.id.diaobono);
		rentcompanyView = (TextView) findViewById(R.id.rentcompany);
		usecartimeView = (TextView) findViewById(R.id.usecartime);
		didianlocationView = (TextView) findViewById(R.id.didianlocation);
		cartypeView = (TextView) findViewById(R.id.cartype);
		cartypenumView = (TextView) findViewById(R.id.cartypenum);
		submitBtn = (Button) findViewById(R.id.submit);
		selectcartype = (RelativeLayout) findViewById(R.id.selectcartype);
		selectdriver = (RelativeLayout) findViewById(R.id.selectdriver);
		selectcarnosView = (TextView) findViewById(R.id.selectcarnos);
		selectdriversView = (TextView) findViewById(R.id.selectdrivers);

		selectcartype.setOnClickListener(this);
		selectdriver.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		diaobonoView.setText(weakReference.get().getDiaobono());
		rentcompanyView.setText(weakReference.get().getRentcompany());
		usecartimeView.setText(weakReference.get().getTime());
		didianlocationView.setText(weakReference.get().getLocation());
		cartypeView.setText(weakReference.get().getCartype());
		// Wraps the count and the unit string in brackets, e.g. a count of 3 shows "(3)(" followed
		// by the R.string.liang text and ")".
		cartypenumView.setText("("+weakReference.get().getCartypenum()+")("+getString(R.string.liang)+")");

	}

	private void intiValus() {
        netflag = NetworkDetector.detect(this);
		carTypeModels = new ArrayList<>();
		selectModels = new ArrayList<>();
		driverModels = new ArrayList<>();
		selectdriverModels = new ArrayList<>();
		intent = getIntent();
		if(intent != null){
			bundle = intent.getExtras();
			if(bundle != null){
				flag = bundle.getBoolean("flag");
				DiaoboBean diaoboBean = (DiaoboBean) bundle.getSerializable("diaoboBean");
				weakReference  = new WeakReference<DiaoboBean>(diaoboBean);
				// Copied into fields; execute and update read these fields, not the weak
				// reference.
				deployid = diaoboBean.getDeployid();
				diaobono = diaoboBean.getDiaobono();
                // When editing an existing dispatch, load its current selection
                if(!flag){
                    // Asynchronous: the selection lists and labels are filled in only when the
                    // response arrives, possibly after initView has run.
                    update();
                }
			}
		}

	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


    private void selectCar(){
    	Intent selectCarTypeIntent = new Intent(this, DiaoboCarTypeActivity.class);
    	selectCarTypeIntent.putExtra("carSelect", REQUEST_CAR_TYPE);
    	Bundle bundle = new Bundle();
    	// Sends the current selection together with the full list so the picker can show which
    	// rows are already chosen.
    	bundle.putSerializable("selectModels",(Serializable) selectModels);
    	bundle.putSerializable("carTypeModels",(Serializable) carTypeModels);
    	selectCarTypeIntent.putExtras(bundle);
    	startActivityForResult(selectCarTypeIntent, REQUEST_CAR_TYPE);
    }

    private void selectDriver(){
    	Intent selectCarTypeIntent = new Intent(this, DiaoboDriverActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putSerializable("selectModels",(Serializable) selectdriverModels);
    	bundle.putSerializable("drivereModels",(Serializable) driverModels);
    	selectCarTypeIntent.putExtras(bundle);
    	// Request code 1 is matched by the literal case 1 in onActivityResult.
    	startActivityForResult(selectCarTypeIntent, 1);
    }


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. Any result with non-null extras replaces both lists. A result
		// without data, such as from back or cancel, leaves them unchanged.
		switch (requestCode) {
			case 1:
				if(data != null){
					Bundle bundle = data.getExtras();
					if(bundle != null){
						selectdriverModels  = (List<DiaoboDriverModel>) bundle.getSerializable("selectModels");
						driverModels  = (List<DiaoboDriverModel>) bundle.getSerializable("drivereModels");
						selectdriversView.setVisibility(View.VISIBLE);
						selectdriversView.setText(getSelectDrivers(selectdriverModels));
					}
				}
				break;
			case REQUEST_CAR_TYPE:
				if(data != null){
					Bundle bundle = data.getExtras();
					if(bundle != null){
						selectModels  = (List<DiaoboCarType>) bundle.getSerializable("selectModels");
						carTypeModels  = (List<DiaoboCarType>) bundle.getSerializable("carTypeModels");
						selectcarnosView.setVisibility(View.VISIBLE);
						selectcarnosView.setText(getSelectCarNos(selectModels));
					}
				}
				break;
		}
	}

    /**
     * Joins driver names with "," and no trailing separator, so names A, B, C give "A,B,C". A null
     * or empty list gives "".
     */
    private String getSelectDrivers(List<DiaoboDriverModel> listItems){
		String showDrivers = "";
		if(listItems != null && listItems.size() != 0){
			for(int i = 0; i < listItems.size() ; i ++){
				if(i == listItems.size() - 1){
					showDrivers = showDrivers + listItems.get(i).getDrivername();
				}else{
					showDrivers = showDrivers + listItems.get(i).getDrivername()+",";
				}
			}
		}
		return showDrivers;
    }
    /**
     * Same join over driver ids but with '|' as separator, e.g. ids 7 and 9 give "7|9". This is
     * sent as the "driverid" request parameter.
     */
    private String getSelectDriversId(List<DiaoboDriverModel> listItems){
		String showDrivers = "";
		if(listItems != null && listItems.size() != 0){
			for(int i = 0; i < listItems.size() ; i ++){
				if(i == listItems.size() - 1){
					showDrivers = showDrivers + listItems.get(i).getDriverid();
				}else{
					showDrivers = showDrivers +listItems.get(i).getDriverid()+'|';
				}
			}
		}
		return showDrivers;
    }

    /**
     * Comma-joined car numbers used for the on-screen label and the update broadcast.
     */
    private String getSelectCarNos(List<DiaoboCarType> listItems){
		String showCarNos = "";
		if(listItems != null && listItems.size() != 0){
			for(int i = 0; i < listItems.size() ; i ++){
				if(i == listItems.size() - 1){
					showCarNos = showCarNos + listItems.get(i).getCarno();
				}else{
					showCarNos = showCarNos + listItems.get(i).getCarno()+",";
				}
			}
		}
		return showCarNos;
    }

    /**
     * Car ids joined with "|", e.g. 5 and 6 give "5|6". This is sent as the "carid" request
     * parameter.
     */
    private String getSelectCarNoId(List<DiaoboCarType> listItems){
		String showCarIds = "";
		if(listItems != null && listItems.size() != 0){
			for(int i = 0; i < listItems.size() ; i ++){
				if(i == listItems.size() - 1){
					showCarIds = showCarIds + listItems.get(i).getCarid();
				}else{
					showCarIds = showCarIds + listItems.get(i).getCarid()+"|";
				}
			}
		}
		return showCarIds;
    }

	/**
	 * Checks cars before drivers and shows a toast for the first empty list. Only the confirm
	 * button of the dialog goes on to execute().
	 */
	private void submit() {
		if(selectModels != null && selectModels.size() != 0){
			if(selectdriverModels != null && selectdriverModels.size() != 0 ){
				String app_name_tip = ActivityUtils.getStringXmlValue(this, R.string.app_name_tip);
                String message = ActivityUtils.getStringXmlValue(this, R.string.diaobotitlesalertmsg);
                String sure = ActivityUtils.getStringXmlValue(this, R.string.dialog_ok);
                String cancel = ActivityUtils.getStringXmlValue(this, R.string.cancel);
                ActivityUtils.getBuilderSubmit(this, app_name_tip, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
						execute();
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }, sure, cancel, message, 3);
			}else {
				Toast.makeText(this,R.string.nodrivers, Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(this,R.string.nocarno, Toast.LENGTH_SHORT).show();
		}
	}

	private void execute() {
		Map<String,String> reqParmMap = new HashMap<>();
		reqParmMap.put("deployid",deployid);
		reqParmMap.put("carid",getSelectCarNoId(selectModels));
		reqParmMap.put("driverid",getSelectDriversId(selectdriverModels));
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        commAsyncTask.setShowDialog(2);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap,Map<String,String> reqMap) {
                // Requires the response map to contain "result" and "message"; toString on a
                // missing value would throw.
                String result = resultMap.get("result").toString();
                String message = resultMap.get("message").toString();
                if("success".equals(result)){
					// The receiver for the update action gets the new car and driver strings as
					// well, so it can refresh its row without reloading.
					if(flag){
						Intent intent = new Intent();
						intent.putExtra("diaobono", diaobono);
						intent.setAction("com.obvoto.diaobo.action");
						sendBroadcast(intent);
					}else {
						Intent intent = new Intent();
						intent.putExtra("diaobono", diaobono);
						intent.putExtra("selectcar", getSelectCarNos(selectModels));
						intent.putExtra("selectdriver", getSelectDrivers(selectdriverModels));
						intent.setAction("com.obvoto.updatediaobo.action");
						sendBroadcast(intent);
					}
					showCustomToast(message);
					// The screen closes only on success; on failure the message is shown and the
					// selections stay for another attempt.
					finish();
                }else{
					showCustomToast(message);
                }
            }
        });
        commAsyncTask.execute(Constant.SUBMIT_DIAOBO_MSG_URL, reqParmMap);
	}

	private void update() {
        Map<String,String> reqParmMap = new HashMap<>();
        reqParmMap.put("diaobono",diaobono);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        commAsyncTask.setShowDialog(2);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap,Map<String,String> reqMap) {
                String result = resultMap.get("result").toString();
                String message = resultMap.get("message").toString();
				// String.valueOf turns a missing model into the text "null" instead of throwing at
				// this line.
				String model = String.valueOf(resultMap.get("model"));
				Map<String,Object> modelMap = StringUtils.transJsonToMap(model);
                if("success".equals(result)){
					// Each value is a comma-separated list of "name|id" pairs, decoded by
					// getListCarModels and getListDriverModels below.
					String selectcar = modelMap.get("selectcar").toString();
					String selectdriver = modelMap.get("selectdriver").toString();
					// Only the selection lists are replaced; carTypeModels and driverModels stay
					// empty until a picker returns.
					selectModels = getListCarModels(selectcar);
					selectdriverModels = getListDriverModels(selectdriver);
					selectdriversView.setVisibility(View.VISIBLE);
					selectdriversView.setText(getSelectDrivers(selectdriverModels));
					selectcarnosView.setVisibility(View.VISIBLE);
					selectcarnosView.setText(getSelectCarNos(selectModels));
                }else{
					showCustomToast(message);
                }
            }
        });
        commAsyncTask.execute(Constant.GET_DIAOBO_UPDATE_MSG_URL, reqParmMap);

    }

	// Parses comma-separated "carno|carid" entries
	private List<DiaoboCarType> getListCarModels(String selectcar) {
		List<DiaoboCarType> listItems = new ArrayList<>();
		if(!(TextUtils.isEmpty(selectcar))){
			String[] carselect = selectcar.split(",");
			for(int i = 0; i < carselect.length ; i++) {
				String temp = carselect[i];
				// Skips empty pieces such as the middle of "a|1,,b|2". Each non-empty piece must
				// contain a '|', since temps[1] is read.
				if (!TextUtils.isEmpty(temp)) {
					// The pipe is escaped because split takes a regex. For example,
					// "A123|5,B456|6" yields cars (A123, 5) and (B456, 6).
					String[] temps = temp.split("\\|");
					DiaoboCarType models = new DiaoboCarType();
					models.setCarno(temps[0]);
					models.setCarid(temps[1]);
					listItems.add(models);
				}
			}
		}
		return listItems;
	}

	// Parses comma-separated "drivername|driverid" entries
	private List<DiaoboDriverModel> getListDriverModels(String selectdrivers) {
		List<DiaoboDriverModel> listItems = new ArrayList<>();
		if(!(TextUtils.isEmpty(selectdrivers))){
			String[] carselect = selectdrivers.split(",");
			for(int i = 0; i < carselect.length ; i++) {
				String temp = carselect[i];
				if (!TextUtils.isEmpty(temp)) {
					// Same decoding for drivers, e.g. "Li|7" gives name Li and id 7. Any text
					// after a second '|' is ignored.
					String[] temps = temp.split("\\|");
					DiaoboDriverModel models = new DiaoboDriverModel();
					models.setDrivername(temps[0]);
					models.setDriverid(temps[1]);
					listItems.add(models);
				}
			}
		}
		return listItems;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
        // The dispatch screen registers itself as click listener on selectcartype, selectdriver
        // and submit, which route to the two pickers and to submit().
        switch (id) {
        case R.id.btn_title_back:
            finish();
            break;
		case R.id.selectcartype:
			selectCar();
			break;
		case R.id.selectdriver:
			selectDriver();
			break;
		case R.id.submit:
			submit();
			break;
        default:
            break;

        }

	}
}
