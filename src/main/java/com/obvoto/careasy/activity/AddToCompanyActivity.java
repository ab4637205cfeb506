/*
 * Lets a user join an organization by scanning its QR code. The scan result gives an organization
 * number, which is posted to the server to fetch that organization's departments. The departments
 * fill a spinner. The chosen department id, the scanned number and the phone passed in by the
 * launching intent are then posted to join. The fields result, selectdeptid and deptids carry
 * state from the scan callback to the spinner listener and to addCompany. A lookup must therefore
 * finish before joining can succeed. On success the user is sent to the login screen and the
 * registration screen is closed.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.DeptBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddToCompanyActivity extends BaseActivity implements
        View.OnClickListener {

    /** element ui **/
    private LinearLayout scanNoBtn;
    private EditText et_scanView;
    private Spinner spin_dept;
    private Button addCompany;
    /** data **/
    private Intent intent;
    private Bundle bundle;
    private String phone;
    /**
     * Set from the part after the first "=" of the scanned text and sent later as organno by
     * addCompany.
     */
    private String result;// 二维码扫描返回的结果
    private String[] deptnames;
    private String[] deptids;
    /**
     * Reset to null at the start of each department lookup's callback. It then follows the
     * spinner's selection. addCompany refuses to post while it is empty.
     */
    private String selectdeptid;
    private ArrayAdapter<String> deptAdapter = null;
    private ProgressBar progressDept;
    /** 二维码扫描返回码 **/
    private static final int SCANNIN_GREQUEST_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_addto_company);
        initActionBarTitle();
        initView();
        initIntent();
    }

    private void initActionBarTitle(){
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_main_title);
        View titleViewlayout = actionBar.getCustomView();
        TextView titleView = (TextView) titleViewlayout.findViewById(R.id.titlebar);
        Button backBtn = (Button) titleViewlayout.findViewById(R.id.btn_title_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(R.string.addtocompany);
    }

    private void initView(){
        scanNoBtn = (LinearLayout) findViewById(R.id.btn_scan);
        et_scanView = (EditText) findViewById(R.id.et_scan);
        spin_dept = (Spinner) findViewById(R.id.spin_dept);
        progressDept = (ProgressBar) findViewById(R.id.progressdept);
        addCompany = (Button) findViewById(R.id.btn_addtocompany);
        scanNoBtn.setOnClickListener(this);
        addCompany.setOnClickListener(this);
    }

    private void initIntent(){
        intent = getIntent();
        if(null != intent){
            bundle = intent.getExtras();
            if (null != bundle){
                phone = bundle.getString("phone");
                System.out.println("phone---->" + phone);
            }
        }
    }

    private void scanQRCode(){
        Intent intent = new Intent(AddToCompanyActivity.this, MipcaActivityCapture.class);
        // If the scanner activity is already in the task, any activities above it are cleared
        // instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }

    /**
     * 处理二维码扫描结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // Example: "xxx?organno=123" splits into ["xxx?organno", "123"], giving "123".
                    // With several "=", only the second piece is used, so "a=b=c" gives "b". Text
                    // with no "=" is ignored and leaves the previous result unchanged.
                    String[] scanParts = bundle.getString("result").split("=");
                    if (scanParts.length < 2) {
                        break;
                    }
                    result = scanParts[1];
                    getDeptByOrganNo(result, Constant.GET_DEPT_BY_ID);
                }
                break;
        }
    }

    /** 基于二维码扫描结果再到后台查找对应的部门信息 **/
    private void getDeptByOrganNo(String organno,String url){
        Map<String,String> reqParmMap = new HashMap<String,String>();
        reqParmMap.put("organno",organno);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,null);
        commAsyncTask.setShowDialog(2);
        // Shown here and hidden only at the start of the completion callback.
        progressDept.setVisibility(View.VISIBLE);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                progressDept.setVisibility(View.GONE);
                // The response's "model" value is a JSON string whose "list" entry holds the
                // department array, which is converted to DeptBean objects.
                String reqResultStr = resultMap.get("model").toString();
                String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                TypeToken<List<DeptBean>> typeToken = new TypeToken<List<DeptBean>>() {
                };
                List<DeptBean> listDept = StringUtils.convertMapToList(listStr,typeToken);
                selectdeptid = null;
                if(null != listDept){
                    // An empty or null list shows the "no department" toast and clears the chosen
                    // department id; the previous spinner state is left untouched.
                    if(0 == listDept.size()){
                        showCustomToast(getString(R.string.deptnull));
                    }else{
                        // The organization name is taken from the first department and shown in
                        // the scan text field.
                        et_scanView.setText(listDept.get(0).getOrganname());
                        // Names and ids are built from the same list in the same order, so spinner
                        // position i maps to deptids[i].
                        deptnames = getDeptNames(listDept);
                        deptids = getDeptIds(listDept);
                        deptAdapter = new ArrayAdapter<String>(AddToCompanyActivity.this,
                                android.R.layout.simple_spinner_dropdown_item,deptnames);
                        spin_dept.setAdapter(deptAdapter);
                        spin_dept.setSelection(0, true);
                        // Set explicitly because the item listener is only attached on the next
                        // line and may not see this initial selection.
                        selectdeptid = deptids[0];
                        // A new listener is installed on every lookup. It reads the deptids field,
                        // so it always indexes the latest array.
                        spin_dept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                selectdeptid = deptids[position];
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {}
                        });
                    }
                }else{
                    showCustomToast(getString(R.string.deptnull));
                }

            }
        });
        commAsyncTask.execute(url, reqParmMap);
    }

    /** 获取某个公司的所有部门名称 **/
    private String[] getDeptNames(List<DeptBean> listItems) {
        // The output array matches the list's size and order, one name per department.
        String[] temps = new String[listItems.size()];
        for (int i = 0; i < listItems.size(); i++) {
            DeptBean deptBean = listItems.get(i);
            temps[i] = deptBean.getDeptname();
        }
        return temps;
    }

    /** 获取某个公司的所有部门id **/
    private String[] getDeptIds(List<DeptBean> listItems){
        // Same size and order as getDeptNames, keeping the two arrays index-aligned.
        String[] temps = new String[listItems.size()];
        for (int i = 0; i < listItems.size(); i++) {
            DeptBean deptBean = listItems.get(i);
            temps[i] = deptBean.getDeptid();
        }
        return temps;
    }

    /** 添加到单位 **/
    private void addCompany(){
        // Covers both a lookup that has not happened yet and one that returned no departments.
        if(TextUtils.isEmpty(selectdeptid)){
            showCustomToast(getString(R.string.selectdept));
        }else{
            Map<String,String> reqParmMap = new HashMap<String,String>();
            reqParmMap.put("phone",phone);
            // The organization number is the value kept from the last accepted scan.
            reqParmMap.put("organno", result);
            reqParmMap.put("deptid", selectdeptid);
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,null);
            commAsyncTask.setShowDialog(0);
            commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                @Override
                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                    // Only the exact string "success" counts as joined. An empty value and any
                    // other value both show the generic error toast.
                    String res = (String) resultMap.get("result");
                    if(TextUtils.isEmpty(res)){
                        showCustomToast(getString(R.string.dealerror));
                    }else if("success".equals(res)){
                        Intent intent = new Intent(AddToCompanyActivity.this,LoginActivity.class);
                        startActivity(intent);
                        // RegisterActivity.mContext is a static reference. If it is still set,
                        // that screen is finished so back from login does not return to
                        // registration.
                        if(null != RegisterActivity.mContext){
                            RegisterActivity.mContext.finish();
                        }
                        AddToCompanyActivity.this.finish();
                        Toast.makeText(AddToCompanyActivity.this, R.string.addsuccess, Toast.LENGTH_SHORT).show();
                    }else{
                        showCustomToast(getString(R.string.dealerror));
                    }
                }
            });
            commAsyncTask.execute(Constant.ADD_TO_COMPANY_URL,reqParmMap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
	public void onClick(View v) {
		// Dispatches by view id: the scan row starts the scanner, the add button posts the join
		// request.
		switch (v.getId()) {
		case R.id.btn_scan:
			scanQRCode();
			break;
		case R.id.btn_addtocompany:
			addCompany();
			break;
		}
	}


}
