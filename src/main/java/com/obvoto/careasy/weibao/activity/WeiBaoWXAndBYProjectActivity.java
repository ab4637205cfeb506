/*
 * Lets the user pick repair or maintain items from a server-supplied list and hands the choice
 * back through a static callback. launch stores the callback and starts the screen with a mode
 * flag and the previous selection. onCreate binds the views, reads those extras, sets the title
 * and hint text by mode, installs the row click handler and then fetches both category lists. When
 * the fetch succeeds, the list for the current mode is shown with earlier choices pre-checked and
 * any unmatched entries put into the edit box. Submitting gathers the checked rows plus any typed
 * text, calls the callback and closes the screen.
 */
package com.obvoto.careasy.weibao.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.TextFormatUtils;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.NoScrollListView;
import com.obvoto.careasy.view.btn.BigButton;
import com.obvoto.careasy.weibao.adapter.WeiBaoWXAndBYAdapter;
import com.obvoto.careasy.weibao.bean.WeiBaoWXAndBYBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择维修或保养项目
 */
public class WeiBaoWXAndBYProjectActivity extends BaseActivity {

    /**
     * These views are filled in by ButterKnife.bind in onCreate and are null before that call.
     */
    @Bind(R.id.listView)
    NoScrollListView listView;
    @Bind(R.id.submit)
    BigButton submit;
    @Bind(R.id.tv_add)
    TextView tvAdd;
    @Bind(R.id.et_content)
    ContainsEmojiEditText etContent;

    /*
    * 维修列表
    * */
    private List<WeiBaoWXAndBYBean> repairList = new ArrayList<>();
    /*
    * 保养列表
    * */
    private List<WeiBaoWXAndBYBean> maintainList = new ArrayList<>();
    /*
    * 维修选中的列表
    * */
    private List<WeiBaoWXAndBYBean> selectedRepairList = new ArrayList<>();
    /*
    * 保养选中的列表
    * */
    private List<WeiBaoWXAndBYBean> selectedMaintainList = new ArrayList<>();

    /*
    * 传递选中的项目
    * */
    public static ProjectSelectCallback selectListener;
    /**
     * Each adapter is created only after a successful fetch returns a non-empty list, and it wraps
     * that same list object.
     */
    private WeiBaoWXAndBYAdapter repairAdapter;
    private WeiBaoWXAndBYAdapter maintainAdapter;
    /*
    * 维修还是保养
    * */
    private boolean repairMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_re_weibao_weixiu_project);
        ButterKnife.bind(this);
        // Order matters: setupActionBar writes tvAdd, so the views must already be bound, and both
        // setupActionBar and loadCategories branch on repairMode, so the extras must be read
        // first.
        readIntentExtras();
        setupActionBar();
        setListItemClickListener();
        // The fetch is asynchronous, so the list view has no adapter and no clickable rows until
        // its callback runs.
        loadCategories();
    }

    /*
    * 设置list子项点击事件
    * */
    private void setListItemClickListener() {
        // The position indexes straight into the current mode's list, which holds because the
        // adapter shown is built over that same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (repairMode) {
                    // Guards against an empty list so that get(position) is not reached.
                    if (repairList == null || repairList.size() ==0){
                        return;
                    }
                    // Repair rows simply flip their chosen flag, and the adapter redraws.
                    repairList.get(position).setChoosed(!repairList.get(position).isChoosed());
                    repairAdapter.notifyDataSetChanged();
                }else {
                    if (maintainList == null || maintainList.size() ==0){
                        return;
                    }
                    // In maintain mode the first two rows are special: unchecking them takes
                    // effect at once, but checking them goes through a confirmation dialog. Rows
                    // from index 2 on toggle directly.
                    if (position == 0) {
                        if (maintainList.get(position).isChoosed()) {
                            // The row is chosen on this branch, so the ternary always sets false
                            // and unchecks it.
                            maintainList.get(position).setChoosed(maintainList.get(position).isChoosed()?false:true);
                            maintainAdapter.notifyDataSetChanged();
                        }else {
                            // 大保养
                            View dialogView = View.inflate(WeiBaoWXAndBYProjectActivity.this,R.layout.car_easy_bigbaoyang_dialog,null);
                            // The dialog is held in a final local so that both button listeners
                            // below can dismiss it.
                            final Dialog dialog = DialogUtils.showDialog(WeiBaoWXAndBYProjectActivity.this, dialogView, 1.0f,0.5f);
                            Button bt_certain = (Button) dialogView.findViewById(R.id.bt_certain);
                            Button bt_cancle = (Button) dialogView.findViewById(R.id.bt_cancle);
                            bt_cancle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            bt_certain.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The row is unchosen at this point, so confirming checks it;
                                    // cancelling only dismisses and leaves it unchecked.
                                    maintainList.get(position).setChoosed(!maintainList.get(position).isChoosed());
                                    maintainAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }else if (position == 1) {
                        // Row 1 follows the same flow as row 0, with its own dialog layout.
                        if (maintainList.get(position).isChoosed()) {
                            maintainList.get(position).setChoosed(maintainList.get(position).isChoosed()?false:true);
                            maintainAdapter.notifyDataSetChanged();
                        }else {
                            // 小保养
                            View dialogView = View.inflate(WeiBaoWXAndBYProjectActivity.this,R.layout.car_easy_smallbaoyang_dialog,null);
                            final Dialog dialog = DialogUtils.showDialog(WeiBaoWXAndBYProjectActivity.this, dialogView, 1.0f,0.5f);
                            Button bt_certain = (Button) dialogView.findViewById(R.id.bt_certain);
                            Button bt_cancle = (Button) dialogView.findViewById(R.id.bt_cancle);
                            bt_cancle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            bt_certain.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    maintainList.get(position).setChoosed(!maintainList.get(position).isChoosed());
                                    maintainAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }else {
                        // Rows from index 2 on toggle without confirmation.
                        maintainList.get(position).setChoosed(maintainList.get(position).isChoosed()?false:true);
                        maintainAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    /*
    * 加载列表数据
    * */
    private void loadCategories() {
        HttpRequestTask task = new HttpRequestTask(this,null);
        task.setRequestType(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> resultMap, Map<String, String> header) {
                try {
                    // If result is missing or not a String, this line throws; the catch below
                    // turns that, and any parse failure, into the system-error toast.
                    if (((String) resultMap.get("result")).equals("success")) {
                        // The model field is itself a JSON string whose two list entries are JSON
                        // strings again, so each list is parsed in a second step.
                        Map<String, Object> mapModel = JsonUtils.jsonToMap((String) resultMap.get("model"));
                        String repairCategoryList = (String) mapModel.get("repairCategoryList");
                        String maintainCategoryList = (String) mapModel.get("maintainCategoryList");
                        // The anonymous TypeToken subclass keeps the element type
                        // List<WeiBaoWXAndBYBean> at runtime, so Gson builds beans rather than
                        // generic maps.
                        TypeToken<List<WeiBaoWXAndBYBean>> typeToken = new TypeToken<List<WeiBaoWXAndBYBean>>() {};
                        // Both lists are replaced on every successful fetch, although only the
                        // current mode's list is shown.
                        repairList = JsonUtils.fromJson(repairCategoryList, typeToken);
                        maintainList = JsonUtils.fromJson(maintainCategoryList, typeToken);
                        if (repairMode){
                            showRepairList();
                        }else {
                            showMaintainList();
                        }
                    }else {
                        // On a non-success result the server message is shown and the screen stays
                        // open with no list.
                        showToast(resultMap.get("message").toString());
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    showToast(getString(R.string.system_error));
                }
            }
        });
        task.execute(ApiConstants.WEIBAO_CATEGORY_URL);
    }

    /*
    * 显示保养列表
    * */
    private void showMaintainList() {
        if (selectedMaintainList != null && selectedMaintainList.size() !=0) {
            // Pre-checks earlier choices. Each selected entry whose non-empty text equals a row's
            // text marks both that row and the entry as chosen.
            for (int i = 0; i < selectedMaintainList.size(); i++) {
                String maintain = selectedMaintainList.get(i).getText();
                if (maintainList != null && maintainList.size() !=0) {
                    for (int j = 0; j < maintainList.size(); j++) {
                        if (!JsonUtils.isEmpty(maintain) && !JsonUtils.isEmpty(maintainList.get(j).getText()) && TextUtils.equals(maintain,maintainList.get(j).getText())) {
                            maintainList.get(j).setChoosed(true);
                            selectedMaintainList.get(i).setChoosed(true);
                        }
                    }
                }

            }
            // Entries still not chosen after matching have their texts joined with no separator,
            // formatted by TextFormatUtils and put into the edit box. Example: with entries "A"
            // and "B" and rows "A" and "C", row A is checked; if "B" is not chosen, the box
            // receives the formatted "B".
            StringBuilder sb = new StringBuilder();
            for (int i = 0;i<selectedMaintainList.size();i++){
                if (!selectedMaintainList.get(i).isChoosed()){
                    sb.append(selectedMaintainList.get(i).getText());
                }
            }
            etContent.setText(TextFormatUtils.format(sb.toString()));
            // Puts the cursor at the length of the trimmed text, which is the end whenever the
            // text has no surrounding whitespace.
            etContent.setSelection(etContent.getText().toString().trim().length());
        }
        // An empty or missing list closes the screen with a toast, so the user never sees an empty
        // picker.
        if (maintainList != null && maintainList.size() !=0) {
            maintainAdapter = new WeiBaoWXAndBYAdapter(this,maintainList);
            listView.setAdapter(maintainAdapter);
        }else {
            showToast(getString(R.string.nodatanowbaoyang));
            finish();
        }
    }

    /*
    * 显示维修列表
    * */
    private void showRepairList() {
        // Mirrors showMaintainList over the repair lists, with its own empty-list message.
        if (selectedRepairList != null && selectedRepairList.size() !=0) {
            for (int i = 0; i < selectedRepairList.size(); i++) {
                String repair = selectedRepairList.get(i).getText();
                if (repairList != null && repairList.size() !=0) {
                    for (int j = 0; j < repairList.size(); j++) {
                        if (!JsonUtils.isEmpty(repair) && !JsonUtils.isEmpty(repairList.get(j).getText()) && TextUtils.equals(repair,repairList.get(j).getText())) {
                            repairList.get(j).setChoosed(true);
                            selectedRepairList.get(i).setChoosed(true);
                        }
                    }
                }
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0;i<selectedRepairList.size();i++){
                if (!selectedRepairList.get(i).isChoosed()){
                    sb.append(selectedRepairList.get(i).getText());
                }
            }
            etContent.setText(TextFormatUtils.format(sb.toString()));
            etContent.setSelection(etContent.getText().toString().trim().length());
        }
        if (repairList != null && repairList.size() !=0) {
            repairAdapter = new WeiBaoWXAndBYAdapter(this,repairList);
            listView.setAdapter(repairAdapter);
        }else {
            showToast(getString(R.string.nodatanowweixiu));
            finish();
        }
    }

    /*
    * 启动
    * isWeiXiu true为维修|false为保养
    * */
    public static void launch(Context c,boolean isWeiXiu,List<WeiBaoWXAndBYBean> list,ProjectSelectCallback callback){
        // The callback is kept in a static field rather than in the Intent, so it is shared by
        // every instance; each later launch overwrites it.
        selectListener = callback;
        Intent intent = new Intent(c,WeiBaoWXAndBYProjectActivity.class);
        intent.putExtra("isWeiXiu", isWeiXiu);
        // The list must be Serializable at runtime or this cast throws. A null list passes the
        // cast and leaves the selected list null in the new screen, and the code that reads it
        // checks for that.
        intent.putExtra("list",(Serializable) list);
        c.startActivity(intent);
    }

    /*
    * 设置actionbar
    * */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        // The title and the add-hint text depend on repairMode, so readIntentExtras must already
        // have run.
        if (repairMode) {
            title.setText(getResources().getString(R.string.choose_weixiu_project));
            tvAdd.setText(getResources().getString(R.string.addotherweixiu));
        }else {
            title.setText(getResources().getString(R.string.choose_baoyang_project));
            tvAdd.setText(getResources().getString(R.string.addotherproject));
        }
        Button back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Setting only DISPLAY_SHOW_CUSTOM replaces all other display options, so only the custom
        // title layout is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /*
    * 获取是维修还是保养以及之前选中的列表
    * */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            // A missing flag defaults to false, which selects maintain mode.
            repairMode = intent.getBooleanExtra("isWeiXiu",false);
            // Only the list for the active mode is replaced; the other keeps its empty initial
            // list. A missing list extra makes the active one null.
            if (repairMode) {
                selectedRepairList = (List<WeiBaoWXAndBYBean>) getIntent().getSerializableExtra("list");
            }else {
                selectedMaintainList = (List<WeiBaoWXAndBYBean>) getIntent().getSerializableExtra("list");
            }
        }
    }

    @OnClick(R.id.submit)
    public void onClick() {
        // Without a callback the button does nothing and the screen stays open.
        if (selectListener != null) {
            // The typed text is trimmed, so whitespace-only input adds no entry.
            String otherMaitance = etContent.getText().toString().trim();

            if (repairMode) {
                // The previous selection is cleared and rebuilt from the rows' chosen flags, so
                // the result reflects the current checks rather than what was passed in.
                if (selectedRepairList != null) {
                    selectedRepairList.clear();
                }else {
                    selectedRepairList = new ArrayList<>();
                }
                if (repairList != null && repairList.size() !=0) {
                    for (int i = 0;i<repairList.size();i++){
                        if (repairList.get(i).isChoosed()) {
                            selectedRepairList.add(repairList.get(i));
                        }
                    }
                }
                // Free text becomes one extra bean with only its text set, placed after the
                // checked rows.
                if (!JsonUtils.isEmpty(otherMaitance)) {
                    WeiBaoWXAndBYBean bean = new WeiBaoWXAndBYBean();
                    bean.setText(otherMaitance);
                    selectedRepairList.add(bean);
                }
                // The callback receives this activity's own list object, along with the mode flag,
                // so a single callback can serve both modes.
                selectListener.onProjectSelected(selectedRepairList, repairMode);
                finish();
            }else {
                // The maintain branch mirrors the repair branch over the maintain lists.
                if (selectedMaintainList != null) {
                    selectedMaintainList.clear();
                }else {
                    selectedMaintainList = new ArrayList<>();
                }
                if (maintainList != null && maintainList.size() !=0) {
                    for (int i = 0;i<maintainList.size();i++){
                        if (maintainList.get(i).isChoosed()) {
                            selectedMaintainList.add(maintainList.get(i));
                        }
                    }
                }
                if (!JsonUtils.isEmpty(otherMaitance)) {
                    WeiBaoWXAndBYBean bean = new WeiBaoWXAndBYBean();
                    bean.setText(otherMaitance);
                    selectedMaintainList.add(bean);
                }
                selectListener.onProjectSelected(selectedMaintainList, repairMode);
                finish();
            }
        }
    }
}
