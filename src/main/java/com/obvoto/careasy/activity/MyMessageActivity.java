/*
 * Shows the user's received messages as a paged list fetched by HTTP POST, with pull-to-refresh,
 * load-more at the bottom and a long-press edit mode for deleting several messages at once.
 * onCreate builds the views and the action bar title, then requests the first page. onRefresh,
 * onLoad and loadAgain each set operation_type and the page offset before calling execute, which
 * either posts to the list URL or shows the offline view; a deletion posts the chosen ids to the
 * delete URL instead. Every reply comes back to postFormComplete, which uses operation_type to
 * decide how to merge it into tempItems, the list shared with MyMessageAdapter. The edit-mode flag
 * and the checked flag on each MyMessage drive the selection count and which rows get deleted.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.MyMessageAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.MyMessage;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.NetworkDetector;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接收消息-列表
 */
public class MyMessageActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener, HttpPostAsyncTask.PostFormCompleteListener, MyMessageAdapter.CountLisntener {
    /**
     * One view handles both gestures: its refreshing indicator is for first load and pull refresh,
     * its loading indicator for load-more, and both are cleared either in postFormComplete or on
     * the offline path of execute.
     */
    private RefreshLayout swipeLayout;
    private ExtendedListView elv_message;
    //数据内容
    private MyMessageAdapter mAdapter;
    private List<MyMessage> mList;
    /**
     * Stays null until the first non-empty reply arrives; after that it is the very list object
     * the adapter was built with, so it is only ever changed in place.
     */
    private List<MyMessage> tempItems;
    /**
     * Offset sent to the server as "offset"; it is reset to 0 for load and refresh and moves up by
     * 10 for each load-more.
     */
    private int page = 0;
    //delete删除
    private Button btn_cancel, btn_del;
    private RelativeLayout relative;
    //是否处于编辑模式
    private boolean isEditabeflag = false;
    //标题布局
    private CheckBox cb_all;
    private boolean isSelectAll = false;
    //未选中的消息，删除成功后保留
    private List<MyMessage> delList;

    private TextView tv_count;
    //头布局
    private View header;
    /**
     * Starts at -1 so no callback branch matches before the first request sets it.
     */
    private int operation_type = -1;
    private LinearLayout linearLayout3, noDataView;
    private Button loadagainnetBtn, loadagainBtn;
    /**
     * Result of the last network check made in execute.
     */
    private boolean net_flag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTitle must run before any code that uses cb_all, and initData runs last because the
        // first request touches views set up by the two calls before it.
        setContentView(R.layout.car_easy_driver_message_list);
        initView();
        initTitle();
        initData();
    }

    private void initView(){
        swipeLayout = (RefreshLayout) findViewById(R.id.swipe_msg_container);
        // Set the color scheme of the SwipeRefreshLayout by providing 4 color resource ids
        swipeLayout.setColorSchemeResources(R.color.color_bule2,R.color.color_bule,
                R.color.color_bule2,R.color.color_bule3);
        //空布局
        noDataView = (LinearLayout) findViewById(R.id.empty_message_view);
        linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
        elv_message = (ExtendedListView) findViewById(R.id.elv_mymessage);
        relative = (RelativeLayout) findViewById(R.id.relative);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_del = (Button) findViewById(R.id.btn_delete);
        btn_del.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        tv_count = (TextView) findViewById(R.id.txtcount);
        loadagainBtn = (Button) findViewById(R.id.loadagain);
        loadagainnetBtn = (Button) findViewById(R.id.loadagainnet);
        loadagainBtn.setOnClickListener(this);
        loadagainnetBtn.setOnClickListener(this);
        //header
        header = getLayoutInflater().inflate(R.layout.header, null);
        // A long-press can only land on a row, and rows exist only after postFormComplete has
        // created mAdapter, so initEditableView never runs without an adapter.
        elv_message.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                isEditabeflag = true;
                initEditableView();
                return true;
            }
        });
        setListener();
    }

    /**
     * Shows the delete bar, clears the select-all box and resets the count text, but leaves each
     * item's checked flag as it was.
     */
    private void initEditableView(){
        relative.setVisibility(View.VISIBLE);
        mAdapter.setIsEditable(true);
        cb_all.setChecked(false);
        hideRefresh(true);
        tv_count.setText(ActivityUtils.getString(this, R.string.count_tip));
    }

    private void initTitle(){
        ActionBar actionBar = getActionBar();
        //设置顶部导航显示自定义View
        actionBar.setCustomView(R.layout.action_bar_message_title);
        //设置顶部导航显示自定义View的全选
        cb_all = (CheckBox) actionBar.getCustomView().findViewById(R.id.selectall);
        cb_all.setOnClickListener(this);

        Button bt_back = (Button)actionBar.getCustomView().findViewById(R.id.btn_title_message_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //显示自定义View
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void setListener() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
    }

    private void initData(){
        //第一次数据请求
        requestFirstData();
        delList = new ArrayList<MyMessage>();
    }

    private void requestFirstData(){
        operation_type = Constant.OPERATION_TYPE_LOAD;
        page = 0;
        // The indicator is turned on through the view's message queue so it runs after layout,
        // while execute starts the request right away.
        swipeLayout.post(new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true); // 第一次默认从服务器获取数据
                    }
                }
        ));
        execute();
    }

    /**
     * Despite its name, this only shows or hides the select-all checkbox; INVISIBLE keeps its
     * space in the title bar.
     */
    private void hideRefresh(boolean flag){
        if (flag) {
            cb_all.setVisibility(View.VISIBLE);
        } else {
            cb_all.setVisibility(View.INVISIBLE);
        }
    }

    private void cancelEdit(){
        isSelectAll = false;
        isEditabeflag = false;
        hideRefresh(false);
        mAdapter.setIsEditable(false);
        // Unchecks every item and also resets the count text to zero selected.
        selectAllOrCancelAll(false);
        //隐藏删除布局
        relative.setVisibility(View.INVISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Splits tempItems in two: unchecked items are kept in delList, and the ids of checked items
     * are joined with commas. For example, ids 5, 7 and 9 with 5 and 9 checked give "5,9," (the
     * trailing comma is sent as is) and delList [7].
     */
    private void deleteItem(){
        isSelectAll = false;
        isEditabeflag = false;
        delList.clear();
        StringBuilder sb = new StringBuilder();
        // The edit flags are cleared before the selection is checked, so the else branch below
        // must restore them when nothing was selected.
        hideRefresh(false);
        //没有被选中的加入到未选中的集合中
        for (int i = 0; i < tempItems.size(); i++) {
            if (!tempItems.get(i).isChecked()) {
                delList.add(tempItems.get(i));
            } else {
                sb.append(tempItems.get(i).getId() + ",");
            }
        }
        if (!TextUtils.isEmpty(sb.toString())) {
            swipeLayout.post(new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    }
            ));
            // The indicator is cleared again in the delete branch of postFormComplete.
            excuteDel(sb.toString());
        } else {
            isEditabeflag = true;
            hideRefresh(true);
            showCustomToast(getString(R.string.selecitem));
        }
    }

    /**
     * Sets the checked flag on every loaded item, then rebuilds the count text from two string
     * resources around the number; with 12 items and flag true it reads xuanze1 + "12" + xuanze2.
     */
    private void selectAllOrCancelAll(boolean flag){
        isSelectAll = true;
        for (int i = 0; i < tempItems.size(); i++) {
            tempItems.get(i).setIsChecked(flag);
        }
        if(flag){
            tv_count.setText(ActivityUtils.getString(this, R.string.xuanze1) + tempItems.size() + ActivityUtils.getString(this, R.string.xuanze2));
        }else{
            tv_count.setText(ActivityUtils.getString(this, R.string.xuanze1) + "0" + ActivityUtils.getString(this, R.string.xuanze2));
        }
        mAdapter.notifyDataSetChanged();
    }

    private void selectAll(CheckBox cb){
        selectAllOrCancelAll(cb.isChecked());
    }

    private void loadAgain(){
        // A reload fetches the first page again, like the first load.
        operation_type = Constant.OPERATION_TYPE_LOAD;
        page = 0;
        //检查网络连接状态，如果不能连接，则进入缓存页面的“检查设置”
        execute();
    }

    @Override
    public void onClick(View v) {
        // Both retry buttons run the same reload.
        switch (v.getId()){
            case R.id.selectall://全选
                selectAll((CheckBox) v);
                break;
            case R.id.loadagain:
                //重载
                loadAgain();
                break;
            case R.id.loadagainnet:
                loadAgain();
                break;
            case R.id.btn_cancel:
                cancelEdit();
                break;
            case R.id.btn_delete:
                deleteItem();
                break;
            default:
                break;
        }
    }


    /**
     * operation_type must be set to the delete value before the task starts so the shared callback
     * takes the delete branch; unlike execute, no network check is made here.
     */
    private void excuteDel(String ids) {
        operation_type = Constant.OPERATION_TYPE_DELMESSAGE;
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("ids", ids);

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,null);
        commAsyncTask.setShowDialog(2);
        commAsyncTask.setPostCompleteListener(this);
        commAsyncTask.execute(Constant.DELETEMESSAGEURL,reqParmMap);
    }

    /**
     * 请求数据
     */
    private void execute(){
        // Each request first switches back from the empty view to the list, so a later empty reply
        // can switch it off again.
        swipeLayout.setVisibility(View.VISIBLE);
        elv_message.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        //如果是刷新数据，检查网络连接状态，如果不能连接，则进入缓存页面的“检查设置”
        linearLayout3.setVisibility(View.GONE);
        net_flag = NetworkDetector.isNetworkConnected(this);
        if(net_flag){
            Map<String, String> reqParmMap = new HashMap<String, String>();
            // The offset is sent as a decimal string.
            reqParmMap.put("offset", ""+page);

            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,null);
            commAsyncTask.setShowDialog(2);
            commAsyncTask.setPostCompleteListener(this);
            commAsyncTask.execute(Constant.MESSAGELISTURL,reqParmMap);
        }else{
            // Offline, a load-more undoes its step of 10 so the next try asks for the same offset
            // again. For example, page 20 becomes 30 in onLoad and goes back to 20 here.
            linearLayout3.setVisibility(View.VISIBLE);
            if (operation_type == Constant.OPERATION_TYPE_LOAD_MORE) {
                page -= 10;
            }
            // Posted so that it runs after a pending setRefreshing(true) from requestFirstData.
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setLoading(false);
                }
            });
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoad() {
        // The offset moves up before the request; execute rolls it back if there is no network.
        operation_type = Constant.OPERATION_TYPE_LOAD_MORE;
        page += 10;
        //调用请求接口
        execute();
    }

    /**
     * 获取当前最新的数据
     */
    @Override
    public void onRefresh() {
        // A refresh starts again from offset 0, and postFormComplete replaces the contents of
        // tempItems rather than appending.
        operation_type = Constant.OPERATION_TYPE_REFRESH;
        page = 0;
        //调用请求接口
        execute();
    }

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // operation_type tells this shared callback which request finished: 0 first load or
        // reload, 1 load more, 2 refresh, 3 delete. It must be set before each request is started. A
        // "{}" model means no list, and the reply goes to the else branch below.
        String reqResultStr = resultMap.get("model").toString();
        List<MyMessage> taskPOJOList = null;
        if(!reqResultStr.equals("{}")){
            String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
            TypeToken<List<MyMessage>> listSType = new TypeToken<List<MyMessage>>() { };
            taskPOJOList = StringUtils.convertMapToList(listStr, listSType);
        }
        //更新内容
        if(taskPOJOList != null && taskPOJOList.size() != 0){
            // The first list received is taken itself. Later loads change that list in
            // place, so tempItems stays the same object that was handed to MyMessageAdapter.
            if((operation_type == Constant.OPERATION_TYPE_LOAD || operation_type == Constant.OPERATION_TYPE_REFRESH) && tempItems == null){
                //第一次加载数据
                tempItems = taskPOJOList;
            }else if(operation_type == Constant.OPERATION_TYPE_LOAD || operation_type == Constant.OPERATION_TYPE_REFRESH){
                // Clearing and refilling keeps the adapter's list reference. In edit mode the rows
                // have just been replaced, so the count text and select-all box are reset to
                // nothing selected.
                tempItems.clear();
                tempItems.addAll(taskPOJOList);
                if (isEditabeflag) {
                    tv_count.setText(ActivityUtils.getString(this, R.string.xuanze1)+"0"+ActivityUtils.getString(this, R.string.xuanze2));
                    cb_all.setChecked(false);
                }
            }else if(operation_type == Constant.OPERATION_TYPE_LOAD_MORE){
                if (tempItems != null) {
                    // New rows go at the end. Pages are taken as 10 items, so a shorter page means
                    // the server has nothing more to send.
                    tempItems.addAll(tempItems.size(), taskPOJOList);
                    if (taskPOJOList.size() < 10) {
                        showCustomToast(getString(R.string.notdatemore));
                    }
                }
            }
            if (tempItems != null && tempItems.size() != 0) {
                // Checking the header count keeps the header from being added twice; it goes in
                // once, with the first non-empty list.
                int count = elv_message.getHeaderViewsCount();
                if (count == 0) {
                    System.out.println("------------------");
                    elv_message.addHeaderView(header);
                }
                // The adapter is created once around tempItems; later replies only change that
                // list and notify the adapter.
                if (mAdapter == null) {
                    mAdapter = new MyMessageAdapter(tempItems, this);
                    mAdapter.setCountListener(this);
                    elv_message.setAdapter(mAdapter);
                }
                // Keeps the adapter's edit mode in line with the activity flag after each reload.
                mAdapter.setIsEditable(isEditabeflag);
                mAdapter.notifyDataSetChanged();
            }

            if(operation_type == Constant.OPERATION_TYPE_LOAD || operation_type == Constant.OPERATION_TYPE_REFRESH){
                swipeLayout.setRefreshing(false);
            }else if(operation_type == Constant.OPERATION_TYPE_LOAD_MORE){
                swipeLayout.setLoading(false);
                // This points the list at where the appended rows start. For example, 20 old rows
                // plus 10 new gives 30 - 10 = 20, plus 1 for the header: position 21.
                elv_message.setSelection(tempItems.size() - taskPOJOList.size() + elv_message.getHeaderViewsCount());
            }
        }else{

            // A load, refresh or load-more that returns no items only stops its indicator; the
            // delete branch below runs only when the reply holds no items.
            if(operation_type == Constant.OPERATION_TYPE_LOAD || operation_type == Constant.OPERATION_TYPE_REFRESH){
                swipeLayout.setRefreshing(false);
            }else if(operation_type == Constant.OPERATION_TYPE_LOAD_MORE){
                swipeLayout.setLoading(false);
                showCustomToast(getString(R.string.notdatemore));
            }else if(operation_type == Constant.OPERATION_TYPE_DELMESSAGE){
                //删除消息成功
                if (resultMap.get("result").toString().equals("success")) {
                    // On success the list is rebuilt from the unchecked items saved in delList. If
                    // none are left, the first page is requested again.
                    tempItems.clear();
                    tempItems.addAll(delList);
                    delList.clear();
                    if (tempItems.size() == 0) {
                        requestFirstData();
                    }
                    isEditabeflag = false;
                    mAdapter.setIsEditable(false);
                    mAdapter.notifyDataSetChanged();
                    relative.setVisibility(View.INVISIBLE);
                    ActivityUtils.toast(this, ActivityUtils.getString(this, R.string.delsuccess));
                } else {
                    ActivityUtils.toast(this, ActivityUtils.getString(this, R.string.delfailed));
                }
                // Both indicators are cleared because deleteItem turned on the refreshing
                // indicator before sending the request.
                swipeLayout.setLoading(false);
                swipeLayout.setRefreshing(false);
            }else{
                ActivityUtils.toast(this, ActivityUtils.getString(this, R.string.no_data));
            }
            // When there is still nothing to show after any reply, the empty view replaces the
            // list and its swipe container.
            if (tempItems == null || tempItems.size() <= 0) {
                noDataView.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
                elv_message.setVisibility(View.GONE);
            }


        }
    }

    @Override
    public void getCheckedCount(int count) {
        tv_count.setText(ActivityUtils.getString(this, R.string.xuanze1) + count + ActivityUtils.getString(this, R.string.xuanze2));
    }


    @Override
    protected void onPause() {
        // Only passes the call on to the base class.
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Only passes the call on to the base class.
        super.onResume();
    }
}
