/*
 * Shows a car-type picker in a ViewPager and hands the user's choice back to the caller as an
 * activity result. onCreate reads the caller's extras, inflates two page layouts and starts a POST
 * that fills the second page's list from the server. Each onResume reloads a locally stored list
 * through CarTypeSelectDao into the first page. Both loads merge earlier selections into the fresh
 * list by id before building their adapters, and both reassign main_carTypeModels, so the later of
 * the two decides what is returned. The confirm buttons check the mix of selected models before
 * finishing with the selectModels, carTypeModels and flag extras.
 */
package com.obvoto.careasy.activity.applycar;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.applycar.MyCarTypeSelectListViewAdapter;
import com.obvoto.careasy.adapter.applycar.MySelectCarTypeZhuanCarAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.dao.CarTypeSelectDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择车型界面
 */
public class MySelectCarTypeHsDXActivity  extends BaseActivity implements View.OnClickListener {

    /**
     * Empty-state message on the first page, toggled from the DAO result for this organid and
     * userid.
     */
    private TextView main_textViewshow;
    private CarTypeSelectDao main_dao = null;
    /**
     * Read from the carSelect int extra, -1 when absent; only the value 1 makes initValue restore
     * previous selections.
     */
    private int main_carSelectType;
    /**
     * Full list backing a page; reassigned by execute() and by the network callback, and returned
     * on confirm.
     */
    private List<CarTypeModel> main_carTypeModels;
    /**
     * Models picked earlier, passed in by the caller; execute() merges then clears it, and the
     * same list object is handed to both list adapters and returned on confirm.
     */
    private List<CarTypeModel> main_selectModels;
    private MyCarTypeSelectListViewAdapter main_carTypeSelectListViewAdapter;
    /**
     * Snapshot of the DAO list sent to SelectCarTypeActivity as its selectModels.
     */
    private List<CarTypeModel> main_addselectModels;
    private Button main_btn_confrim;
    private ListView main_lv_car_type_select;
    private TextView main_tv_car_count_value;
    private TextView main_tv_price_value;
    private LinearLayout main_ll_car_count;

    private ImageView btn_title_back;
    private Button btn_add;
    private String userid;
    private String organid;
    private String haszhuanche;
    private String carsignid;
    private Button bt_back;


    private ListView right_listView;
    private MySelectCarTypeZhuanCarAdapter right_carTypeSelectSelfListViewAdapter;
    private ProgressBar right_zhuancheprogress;
    private Button right_dialogCancel;
    private Button right_dialogSubmit;
    private TextView right_drivertextViewshow;
    /**
     * Holds the last DAO result loaded by execute().
     */
    private List<CarTypeModel> myselectCarList = new ArrayList<CarTypeModel>();
    /**
     * Separate copy of the incoming selections, merged into the server list by the network
     * callback and then cleared.
     */
    private List<CarTypeModel> right_selectModels = new ArrayList<CarTypeModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_cartype_select);
        // initValue must run first because initView starts the request that sends organid, and
        // initView must run before onResume because showInfor needs the pager adapter it builds.
        initValue();
        initView();
        initActionBar();
    }

    /**
     * Replaces the action bar with a custom layout; the add button starts hidden and the back
     * button finishes through onClick.
     */
    private void initActionBar() {
        ActionBar bar = getActionBar();
        bar.setCustomView(R.layout.action_bar_cartype_select);
        bt_back = (Button) bar.getCustomView().findViewById(R.id.btn_title_back);
        btn_add = (Button) bar.getCustomView().findViewById(R.id.btn_add);
        btn_add.setVisibility(View.GONE);
        TextView title = (TextView) bar.getCustomView().findViewById(R.id.vboxcartitle);
        title.setText(R.string.selectcartype);
        bt_back.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

    }

    /**
     * Callers must pass extras, since the string values are read from the bundle directly.
     */
    private void initValue() {
        main_dao = new CarTypeSelectDao(getApplicationContext());
        Bundle bundle = this.getIntent().getExtras();
        main_carSelectType = this.getIntent().getIntExtra("carSelect", -1);
        userid = bundle.getString("userid");
        organid = bundle.getString("organid");
        haszhuanche = bundle.getString("haszhuanche");
        Log.v("---lyyo---", haszhuanche + "");
        carsignid = bundle.getString("carsignid");
        // Only carSelect == 1 restores earlier lists; other values leave main_selectModels and
        // main_carTypeModels null until a load fills them.
        if (bundle != null && main_carSelectType == 1) {
            main_selectModels = (List<CarTypeModel>) bundle.getSerializable("selectModels");
            main_carTypeModels = (List<CarTypeModel>) bundle.getSerializable("carTypeModels");
            // Copied into right_selectModels because execute() clears main_selectModels on resume,
            // which can happen before the server reply is merged.
            if(main_selectModels != null && main_selectModels.size() !=0){
                for(int i=0; i< main_selectModels.size(); i++){
                    right_selectModels.add(main_selectModels.get(i));
                }
            }
        }
    }

    /**
     * Runs on every resume: queues a handler check of the DAO, hides the empty message, refreshes
     * the pager and reloads the first page through execute(). The queued message is handled after
     * this method returns, so its visibility choice wins over the one made here.
     */
    private void showInfor() {
        mHander.sendEmptyMessage(0);
        main_textViewshow.setVisibility(View.GONE);
        cartypeRadarAdapter.notifyDataSetChanged();
        execute();
    }

    /**
     * Shows the count and price row and rebuilds the list adapter; reached only after execute()
     * found data.
     */
    private void initData() {
        main_ll_car_count.setVisibility(View.VISIBLE);
        initSelectView();
    }

    private void initSelectView() {
        // The count and price TextViews are handed to the adapter; this class never writes to them
        // itself.
        main_carTypeSelectListViewAdapter = new MyCarTypeSelectListViewAdapter(this, main_carTypeModels,
                main_selectModels, main_tv_car_count_value, main_tv_price_value);
        main_lv_car_type_select.setAdapter(main_carTypeSelectListViewAdapter);

    }

    /**
     * Loads the DAO list and, when non-empty, makes it the first page's data with earlier
     * selections merged in by id. Example: if main_selectModels holds a model with id "7" and the
     * DAO list has id "7" at index 2, index 2 is replaced by that selected model, marked selected
     * and given the DAO entry's count. A null or empty result only shows the empty message.
     */
    private void execute() {
        myselectCarList = getMyCarSelectList();
        if (myselectCarList != null && myselectCarList.size() != 0) {
            main_carTypeModels = myselectCarList;
            if (main_selectModels != null) {
                for (int i = 0; i < main_selectModels.size(); i++) {
                    String id = main_selectModels.get(i).getId();
                    for (int j = 0; j < main_carTypeModels.size(); j++) {
                        String carid = main_carTypeModels.get(j).getId();
                        if (id.equals(carid)) {
                            CarTypeModel carTypeModel = main_selectModels.get(i);
                            carTypeModel.setIsSelected(true);
                            carTypeModel.setCount(main_carTypeModels.get(j).getCount());
                            // The selected instance replaces the fresh one, so its other fields
                            // survive while the count comes from the DAO.
                            main_carTypeModels.set(j, carTypeModel);
                            // Only the first matching id is replaced.
                            break;
                        }
                    }
                }
                // Cleared after merging, so the next resume has nothing to merge; the adapters
                // keep referencing this same list object.
                main_selectModels.clear();
            }
            initData();
        } else {
            main_textViewshow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created on the main thread, so it also runs there and queries the DAO there; the message's
     * contents are ignored.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (main_dao.getMySelectCarList(organid, userid).size() <= 0) {
                main_textViewshow.setVisibility(View.VISIBLE);
            } else {
                main_textViewshow.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Logs the keys and returns the DAO rows stored for this organization and user.
     */
    private List<CarTypeModel> getMyCarSelectList() {
        System.out.println("organid: " + organid+" userid: " + userid);
        return main_dao.getMySelectCarList(organid, userid);
    }


    private CarTypePagerAdapter cartypeRadarAdapter;
    private LayoutInflater mInflater;
    /**
     * Pages of the pager; initView puts only the second layout in it, so the adapter reports one
     * page.
     */
    private List<View> mListViews;
    private ViewPager viewPager;
    private View maincartypeView;
    private View rightcartypeView;
    /**
     * Index of the first page, checked in onPageSelected.
     */
    private static final int TABPOSITION_CAR = 0;

    /**
     * Because mListViews is filled after setAdapter, the pager first sees zero pages; the
     * notifyDataSetChanged in showInfor on resume makes it pick up the page.
     */
    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mInflater = getLayoutInflater();
        cartypeRadarAdapter = new CarTypePagerAdapter();
        viewPager.setAdapter(cartypeRadarAdapter);
        viewPager.setOnPageChangeListener(cartypeRadarAdapter);
        viewPager.setCurrentItem(0);
        maincartypeView = mInflater
                .inflate(R.layout.car_easy_cartype_select_one, null);
        rightcartypeView = mInflater
                .inflate(R.layout.car_easy_cartype_select_two, null);
        initMainView(maincartypeView);
        initRightView(rightcartypeView);
        mListViews = new ArrayList<View>();
        mListViews.add(rightcartypeView);
        // Starts the server request last, after the second page's views exist for the callback to
        // use.
        getCartypeZhuanche();
    }


    /**
     * Binds the first page's controls; btn_confrim reaches confirm_cartype through onClick.
     */
    private void initMainView(View mainview) {
        main_lv_car_type_select = (ListView) mainview.findViewById(R.id.lv_car_type_select);

        main_btn_confrim = (Button) mainview.findViewById(R.id.btn_confrim);
        main_tv_car_count_value = (TextView) mainview.findViewById(R.id.tv_car_count_value);
        main_tv_price_value = (TextView) mainview.findViewById(R.id.tv_price_value);
        main_ll_car_count = (LinearLayout) mainview.findViewById(R.id.ll_car_count);
        main_btn_confrim.setOnClickListener(this);
        main_textViewshow = (TextView)mainview.findViewById(R.id.maintextViewshow3);
    }

    /**
     * Binds the second page; cancel finishes without setting a result and submit runs
     * confirm_zhuanche.
     */
    private void initRightView(View rightview) {
        right_listView = (ListView) rightview.findViewById(R.id.driverlistView);

        right_dialogCancel = (Button) rightview.findViewById(R.id.dialogCancel);
        right_dialogSubmit = (Button) rightview.findViewById(R.id.dialogSubmit);
        right_drivertextViewshow = (TextView)rightview.findViewById(R.id.drivertextViewshow);

        right_zhuancheprogress = (ProgressBar)rightview.findViewById(R.id.zhuancheprogress);

        right_dialogCancel.setOnClickListener(this);
        right_dialogSubmit.setOnClickListener(this);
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
        // Reloads local data each time the screen returns, including after SelectCarTypeActivity
        // closes.
        showInfor();
    }

    /**
     * Serves the views in mListViews by position and uses each view itself as the page key, which
     * isViewFromObject compares by identity.
     */
    private class CarTypePagerAdapter extends PagerAdapter implements
            ViewPager.OnPageChangeListener {

        @Override
        public int getCount() {
            // Zero while mListViews is null, so the pager can be attached before the list exists.
            return mListViews != null ? mListViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            ((ViewPager) collection).addView(mListViews.get(position), 0);
            // The view is both added to the pager and returned as its own key.
            return mListViews.get(position);
        }

        @Override
        public void destroyItem(View collection, int position, Object o) {
            ((ViewPager) collection).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved; the pages come from initView again.
            return null;
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader arg1) {
        }


        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Every index hides btn_add, so the add button stays gone whichever page is selected.
            switch (index) {
                case TABPOSITION_CAR:
                    btn_add.setVisibility(View.GONE);
                    break;
                default:
                    btn_add.setVisibility(View.GONE);
                    break;
            }

        }

    }

    /**
     * POSTs organid to the rental endpoint and, on completion, reads the list field of the JSON
     * held in resultMap's model entry into CarTypeModel objects through Gson's TypeToken.
     */
    private void getCartypeZhuanche(){
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("organid", organid);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap,  Map<String, String> m) {
                String reqResultStr = resultMap.get("model").toString();
                Log.e("gac","resultMap:"+resultMap);
                String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
                TypeToken<List<CarTypeModel>> wzTypeToken = new TypeToken<List<CarTypeModel>>() {};
                List<CarTypeModel> taskPOJOList = StringUtils.convertMapToList(listStr, wzTypeToken);
                System.out.println("taskPOJOList: " + taskPOJOList.size());
                // A non-empty list becomes main_carTypeModels and the second page's data;
                // otherwise the second page's empty message is shown.
                if (taskPOJOList != null && taskPOJOList.size() != 0) {
                    right_drivertextViewshow.setVisibility(View.GONE);
                    main_carTypeModels = taskPOJOList;
                    for(int i=0; i< main_carTypeModels.size(); i++){
                        Log.e("gac", "iszhuanche:"+ main_carTypeModels.get(i).getIszhuanche());
                    }
                    if(right_selectModels != null){
                        for (int i = 0; i < right_selectModels.size(); i++) {
                            String id = right_selectModels.get(i).getId();
                            for (int j = 0; j < main_carTypeModels.size(); j++) {
                                String carid = main_carTypeModels.get(j).getId();
                                // Same id merge as execute(), but the count is not copied, so the
                                // selected model keeps its own count.
                                if (id.equals(carid)) {
                                    CarTypeModel carTypeModel = right_selectModels.get(i);
                                    carTypeModel.setIsSelected(true);
                                    main_carTypeModels.set(j, carTypeModel);
                                    break;
                                }
                            }
                        }
                        // Cleared so the merge applies only to the first reply.
                        right_selectModels.clear();
                    }
                    // main_selectModels goes to this adapter as well, so both pages share one
                    // selection list.
                    right_carTypeSelectSelfListViewAdapter = new MySelectCarTypeZhuanCarAdapter(MySelectCarTypeHsDXActivity.this, main_carTypeModels,
                            main_selectModels, userid);
                    right_listView.setAdapter(right_carTypeSelectSelfListViewAdapter);
                } else {
                    right_drivertextViewshow.setVisibility(View.VISIBLE);
                }
            }
        });
        commAsyncTask.execute(Constant.GET_ZULIN_ZHUANCHE_URL, reqParmMap);
    }

    /**
     * Stops with a toast when selectZhuanchemore rejects the mix; otherwise returns both lists
     * with flag "0" if any selected model has iszhuanche "1", else flag "1", and finishes.
     */
    private void confirm_cartype() {
        if(!selectZhuanchemore(main_selectModels)){
            Intent resultIntent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("selectModels", (Serializable) main_selectModels);
            mBundle.putSerializable("carTypeModels", (Serializable) main_carTypeModels);
            if(isselectZhuanchemore(main_selectModels)){
                mBundle.putString("flag", "0");
            }else{
                mBundle.putString("flag", "1");
            }
            resultIntent.putExtras(mBundle);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Same result as confirm_cartype, used by the second page's submit button.
     */
    private void confirm_zhuanche() {
        if(!selectZhuanchemore(main_selectModels)){
            Intent resultIntent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("selectModels", (Serializable) main_selectModels);
            mBundle.putSerializable("carTypeModels", (Serializable) main_carTypeModels);
            if(isselectZhuanchemore(main_selectModels)){
                mBundle.putString("flag", "0");
            }else{
                mBundle.putString("flag", "1");
            }
            resultIntent.putExtras(mBundle);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Opens SelectCarTypeActivity with carSelect 1 and the current DAO list as selectModels, using
     * request code 0; this screen reloads its list in onResume when it returns.
     */
    private void selectCarType() {
        Intent intent = new Intent(this,SelectCarTypeActivity.class);
        intent.putExtra("carSelect", 1);
        intent.putExtra("orgId",organid);
        Bundle bundle = new Bundle();
        main_addselectModels = getMyCarSelectList();
        bundle.putSerializable("selectModels", (Serializable) main_addselectModels);
        bundle.putSerializable("carTypeModels", (Serializable) main_carTypeModels);
        bundle.putString("userid",userid);
        bundle.putString("carsignid",carsignid);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * True when at least one model has iszhuanche exactly "1"; a null or empty list gives false.
     * Example: values "1" and "0" give count 1, so true.
     */
    private boolean isselectZhuanchemore(List<CarTypeModel> listItems) {
        int count = 0;
        int commoncar = 0;
        if (listItems != null && listItems.size() != 0) {
            for (CarTypeModel model : listItems) {
                String iszhuanche = model.getIszhuanche();
                System.out.println("iszhuanche： " + iszhuanche);
                if (!TextUtils.isEmpty(iszhuanche)) {
                    if ("1".equals(iszhuanche)) {
                        count++;
                    } else {
                        commoncar++;
                    }
                } else {
                    commoncar++;
                }
            }
        }
        if (count <1){
            return false;
        } else {
            return true;
        }
    }
    /**
     * Rejects a selection mix and toasts the reason. Example: two "1" models and nothing else give
     * count 2 and commoncar 0, so true; one "1" plus any other model also gives true; a single
     * "1", only other models, or an empty list give false.
     */
    private boolean selectZhuanchemore(List<CarTypeModel> listItems) {
        Log.e("gac", "selectZhuanchemore");
        int count = 0;
        int commoncar = 0;
        if (listItems != null && listItems.size() != 0) {
            for (CarTypeModel model : listItems) {
                String iszhuanche = model.getIszhuanche();
                Log.e("gac", "iszhuanche： " + iszhuanche);
                if (!TextUtils.isEmpty(iszhuanche)) {
                    if ("1".equals(iszhuanche)) {
                        count++;
                    } else {
                        commoncar++;
                    }
                } else {
                    // A null or empty iszhuanche counts as an ordinary car.
                    commoncar++;
                }
            }
        }
        Log.e("gac", "zhuance:" + count + " common:" + commoncar);
        if (count > 1 && commoncar == 0) {
            Toast.makeText(this, R.string.zhuanchealert, Toast.LENGTH_SHORT).show();
            return true;
        }else if(count >=1 && commoncar >=1){
            Toast.makeText(this, R.string.zhuancheandcommon, Toast.LENGTH_SHORT).show();
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.btn_confrim:
                confirm_cartype();
                break;
            case R.id.btn_add:     //自定义title图标
                selectCarType();
                break;
            case R.id.dialogCancel:
                finish();
                break;
            case R.id.dialogSubmit:
                confirm_zhuanche();
                break;
        }
    }
}
