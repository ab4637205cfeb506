/*
 * Lets the user pick a person by walking a department tree level by level and returns that
 * person's details to the calling screen with result code 7. The tree arrives once from the
 * department-list request in onResult and is kept as raw JSON. The middle list shows the current
 * level's sub-departments, the horizontal top list shows the path taken, and the bottom list shows
 * the users of the opened department, fetched by loadUsers. Tapping a department pushes a
 * breadcrumb and its position. Tapping an earlier breadcrumb trims both back and re-walks the JSON
 * tree by the saved positions. A pick from the search screen arrives as an EventBus event and ends
 * the screen the same way.
 */
package com.obvoto.careasy.activity.applycar.userperson;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.applycar.applyer.ApplyerUserAdapter;
import com.obvoto.careasy.adapter.applycar.applyer.DeptListAdapter;
import com.obvoto.careasy.adapter.applycar.applyer.DeptPathAdapter;
import com.obvoto.careasy.bean.DeptBaseBean;
import com.obvoto.careasy.bean.SearchApplyerFinishEvent;
import com.obvoto.careasy.bean.SelectApplyerBottomBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择申请人：按部门逐级浏览并选择人员
 */
public class SelectApplyerActivity extends BaseActivity implements HttpRequestTask.ResultCallback {

    private HorizontalListView topListView;
    private ListView middleListView;
    private ListView bottomListView;
    private LinearLayout emptyView;

    private DeptPathAdapter topAdapter;
    private DeptListAdapter middleAdapter;
    private ApplyerUserAdapter bottomAdapter;

    /**
     * Department currently opened: its id is sent by loadUsers and its name goes into the result;
     * initRootDept overwrites the initial name with the root label.
     */
    private String deptId = "";
    private String deptName = "部门";
    private String organId = "";

    /**
     * Children of the opened department; null until a level is opened. It can be the same list
     * object as a tree node's child list, so clearing it also empties that node's children.
     */
    private ArrayList<DeptBaseBean> currentDepts = null;

    /**
     * Path from the root: index 0 is the root crumb added by initRootDept, each later entry is a
     * department opened from the middle list. middleDepts and users are the backing lists of the
     * middle and bottom adapters and are refilled in place.
     */
    private ArrayList<DeptBaseBean> breadcrumbs = new ArrayList<>();
    private ArrayList<DeptBaseBean> middleDepts = new ArrayList<>();
    private ArrayList<DeptBaseBean> allDepts = new ArrayList<>();

    //用户列表
    private ArrayList<SelectApplyerBottomBean> users = new ArrayList<>();
    /**
     * Position chosen at each level, so entry k is the index within level k's list; with
     * breadcrumbs [root, A, B] it holds two entries.
     */
    private List<Integer> selectedPathIndexes = new ArrayList<>();

    /**
     * Unparsed deptList array from the server, reparsed on each breadcrumb tap to get a fresh
     * tree.
     */
    private String deptListJson;

    private SharedPreferences sharedPreferences;

    /**
     * From the launching intent; picks the action-bar title and is passed on to the search screen.
     */
    private boolean chooseUser;
    private AutoCompleteTextView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_applyer);

        sharedPreferences = DialogUtils.getPreferences(this, "user_info_car");
        organId = sharedPreferences.getString("organid", "");

        EventBus.getDefault().register(this);

        // readIntent must run before setupActionBar because the title depends on chooseUser, and
        // bindViews must run before setupListeners, which attaches to the views it finds.
        readIntent();
        setupActionBar();
        initRootDept();
        bindViews();
        loadDepartments();
        setupListeners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(SearchApplyerFinishEvent event) {
        if(null != event) {
            Bundle bundle = new Bundle();
            bundle.putString("selectDeptId", event.getDeptId());
            bundle.putString("selectDeptName", event.getDeptName());
            bundle.putString("selectUserId", event.getUserId());
            bundle.putString("selectRealName", event.getRealName());
            bundle.putString("selectPhone", event.getPhone());
            bundle.putString("jobNo", event.getJobNo());
            bundle.putString("duty", event.getDuty());
            bundle.putString("idcard", event.getIdcard());
            bundle.putString("deptId", event.getDeptId());
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(7, intent);
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so events stop reaching a finished activity.
        EventBus.getDefault().unregister(this);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            chooseUser = intent.getBooleanExtra("chooseUser", false);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.car_easy_rent_action_bar_title);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        if (chooseUser) {
            title.setText(getString(R.string.use_car_person_add));
        } else {
            title.setText(getString(R.string.selectapplyer));
        }
        Button backBtn = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Requests the whole department tree with no parameters; the response is handled by this
     * activity's own onResult.
     */
    private void loadDepartments() {
        Map<String, Object> params = new HashMap<>();
        HttpRequestTask mTask = new HttpRequestTask(this, null);
        mTask.setMode(0);
        mTask.setCallback(this);
        mTask.execute(ApiConstants.DEPT_LIST_URL, params);
    }

    private void setupListeners() {
        topListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the last crumb, the level already shown, does nothing, since only
                // indexes up to size minus two pass.
                if (i <= breadcrumbs.size() - 2) {
                    // Keeps only the first i saved positions. Example: crumbs [root, A, B, C],
                    // positions [2, 0, 5], tap A (i = 1): j = 1 and j = 2 are removed, leaving
                    // [2]; the j-- keeps the loop on the slot that just shifted down.
                    for( int j =0 ;j< selectedPathIndexes.size(); j++){
                        if(j>i-1){
                            selectedPathIndexes.remove(j);
                            j--;
                        }
                    }

                    if (null != currentDepts) {
                        currentDepts.clear();
                    }

                    TypeToken<List<DeptBaseBean>> listType = new TypeToken<List<DeptBaseBean>>() {
                    };
                    // A fresh parse is used because earlier clear calls may have emptied child
                    // lists inside the cached beans.
                    ArrayList<DeptBaseBean> deptBeen = (ArrayList<DeptBaseBean>) JsonUtils.fromJson(deptListJson, listType);
                    if (i == 0) {
                        currentDepts = deptBeen;
                        selectedPathIndexes.clear();
                    } else {
                        currentDepts = deptBeen;
                        // Walks down from the top level by the kept positions: with [2],
                        // currentDepts becomes the child list of element 2 of the top level, which
                        // is A's children.
                        for (int j = 0; j <= selectedPathIndexes.size() - 1; j++) {
                            int index = selectedPathIndexes.get(j);
                            currentDepts = currentDepts.get(index).getChildList();
                        }
                    }
                    deptId = breadcrumbs.get(i).getDeptId();
                    deptName = breadcrumbs.get(i).getDeptName();
                    ArrayList<DeptBaseBean> bases= new ArrayList<>();
                    for (int j = 0; j < breadcrumbs.size(); j++) {
                        if( j<=i){
                            bases.add(breadcrumbs.get(j));
                        }
                    }
                    // Cuts the path so the tapped crumb is last, e.g. [root, A, B, C] becomes
                    // [root, A].
                    breadcrumbs.clear();
                    breadcrumbs.addAll(bases);
                    topAdapter.notifyDataSetChanged();
                    // With no sub-departments the middle and bottom lists are left unchanged,
                    // though the path and deptId have already moved.
                    if (currentDepts == null || currentDepts.size() == 0) {
                        return;
                    }
                    middleDepts.clear();
                    middleDepts.addAll(currentDepts);
                    middleAdapter.notifyDataSetChanged();
                    if (i != 0) {
                        loadUsers();
                    } else {
                        users.clear();
                        bottomAdapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        });

        middleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Runs before the tapped item is read; middleDepts holds its own copies of the
                // elements, so middleDepts.get(i) still works after the clear.
                if (null != currentDepts) {
                    currentDepts.clear();
                }
                deptId = middleDepts.get(i).getDeptId();
                currentDepts = middleDepts.get(i).getChildList();

                // Records the position so a later breadcrumb tap can rebuild this level from
                // deptListJson.
                selectedPathIndexes.add(i);
                Log.d("hbmzkml", i+"");
                deptId = middleDepts.get(i).getDeptId();
                deptName = middleDepts.get(i).getDeptName();
                DeptBaseBean deptBean = new DeptBaseBean();
                deptBean.setDeptName(deptName);
                deptBean.setDeptId(deptId);
                // The crumb keeps the child list object that currentDepts now points to.
                deptBean.setChildList(currentDepts);
                breadcrumbs.add(deptBean);
                topAdapter.notifyDataSetChanged();
                middleDepts.clear();
                // A leaf department has a null child list, which leaves the middle list empty.
                if (null != currentDepts) {
                    middleDepts.addAll(currentDepts);
                }
                middleAdapter.notifyDataSetChanged();
                loadUsers();
            }
        });

        bottomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Bundle bundle = new Bundle();
                // Department id comes from the user record while the department name comes from
                // the field.
                bundle.putString("selectDeptId", users.get(i).getDeptId());
                // This holds the name of the dept last opened from the middle list or the
                // breadcrumbs (the root label for the root), not a name read from the user record.
                bundle.putString("selectDeptName", deptName);
                bundle.putString("selectUserId", users.get(i).getUserId());
                bundle.putString("selectRealName", users.get(i).getRealName());
                bundle.putString("selectPhone", users.get(i).getPhone());
                bundle.putString("jobNo", users.get(i).getJobNo());
                bundle.putString("duty", users.get(i).getDuty());
                bundle.putString("idcard", users.get(i).getIdcard());
                bundle.putString("deptId", users.get(i).getDeptId());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(7, intent);
                finish();
            }
        });

    }

    /**
     * Fetches users of the department in deptId and replaces the bottom list; it reads deptId at
     * call time, so callers set it first.
     */
    private void loadUsers() {
        Log.d("zkml", deptId);
        Map<String, Object> params = new HashMap<>();
        params.put("deptId", deptId);
        HttpRequestTask mTask = new HttpRequestTask(this, null);
        mTask.setMode(0);
        mTask.setCallback(new HttpRequestTask.ResultCallback() {

            @Override
            public void onResult(final Map<String, Object> resultMsg, final Map<String, String> headers) {
                String modelJson = resultMsg.get("model").toString();
                // An empty model object means no data: the list and the empty view keep their
                // previous state.
                if (!modelJson.equals("{}")) {
                    Map<String, Object> deptsMap = JsonUtils.toMap(modelJson);
                    Object objD = deptsMap.get("userList");

                    String jsonDept = objD.toString();
                    TypeToken<List<SelectApplyerBottomBean>> listType = new TypeToken<List<SelectApplyerBottomBean>>() {
                    };
                    ArrayList<SelectApplyerBottomBean> list = (ArrayList<SelectApplyerBottomBean>) JsonUtils.fromJson(jsonDept, listType);
                    users.clear();
                    users.addAll(list);
                    bottomAdapter.notifyDataSetChanged();
                    // The empty view is shown when the opened level has neither sub-departments
                    // nor users, and hidden otherwise.
                    if (middleDepts != null && middleDepts.size() == 0 &&  users != null && users.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    } else
                        if(middleDepts ==null && users == null) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                            emptyView.setVisibility(View.GONE);
                        }
                }
            }
        });
        mTask.execute(ApiConstants.DEPT_USER_LIST_URL, params);
    }

    /**
     * The middle adapter is not created here; showDeptList creates it once the department tree has
     * arrived.
     */
    private void bindViews() {
        searchView = (AutoCompleteTextView) findViewById(R.id.query);
        topListView = (HorizontalListView) findViewById(R.id.lv_top_1ist);
        middleListView = (ListView) findViewById(R.id.lv_middle_1ist);
        bottomListView = (ListView) findViewById(R.id.lv_bottom_1ist);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);

        topAdapter = new DeptPathAdapter(breadcrumbs, this);
        topListView.setAdapter(topAdapter);

        bottomAdapter = new ApplyerUserAdapter(users, this);
        bottomListView.setAdapter(bottomAdapter);

        emptyView.setVisibility(View.GONE);
        searchView.setHint(getString(R.string.please_input_key_name));

        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts the search screen; returning false lets the text field
                // still receive the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent i = new Intent(SelectApplyerActivity.this, SearchApplyerActivity.class);
                    i.putExtra("isChooseUser", chooseUser);
                    SelectApplyerActivity.this.startActivity(i);
                }
                return false;
            }
        });
    }

    /**
     * The root crumb has the initial empty deptId and a null child list, because it runs before
     * any data is loaded.
     */
    private void initRootDept() {
        deptName = getString(R.string.sectioofficefilter);
        DeptBaseBean root = new DeptBaseBean();
        root.setDeptName(deptName);
        root.setDeptId(deptId);
        root.setChildList(currentDepts);
        breadcrumbs.add(root);
    }

    @Override
    public void onResult(Map<String, Object> resultMsg, Map<String, String> headers) {
        //解析部门列表数据
        String msg = resultMsg.get("model").toString();
        // An empty model object leaves the lists as they are.
        if (!msg.equals("{}")) {
            Map<String, Object> deptsMap = JsonUtils.toMap(msg);
            Object objD = deptsMap.get("deptList");
            deptListJson = objD.toString();

            //展示父类部门列表
            TypeToken<List<DeptBaseBean>> listType = new TypeToken<List<DeptBaseBean>>() {
            };
            ArrayList<DeptBaseBean> list = (ArrayList<DeptBaseBean>) JsonUtils.fromJson(deptListJson, listType);
            middleDepts.clear();
            allDepts.clear();
            middleDepts.addAll(list);
            // Shallow copy: it shares the department beans with middleDepts.
            allDepts = (ArrayList<DeptBaseBean>) list.clone();
            showDeptList();
        }
    }

    /**
     * Builds and attaches the middle adapter only when the top level has entries, so with an empty
     * top level the list has no adapter.
     */
    private void showDeptList() {
        if (middleDepts == null || middleDepts.size() == 0) {
            return;
        }

        middleAdapter = new DeptListAdapter(middleDepts, this);
        middleListView.setAdapter(middleAdapter);

    }

}
