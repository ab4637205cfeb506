/*
 * Shows a checklist of repair items read from a string array, pre-ticks the items passed in the
 * launching intent's "list" extra, and on submit returns the ticked items to the caller. Each tap
 * flips a row bean's flag, which the adapter renders, and updates the parallel selectedNames and
 * selectedFlags lists. Submit pairs those lists index by index into new beans. Every row toggles
 * straight away, with no confirmation step.
 */
package com.obvoto.careasy.activity.maintenance;

import android.app.ActionBar;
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

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.maintenance.MaintenanceProjectAdapter;
import com.obvoto.careasy.bean.weibaobean.WeiBaoProjectBean;
import com.obvoto.careasy.view.ListViewForScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 维修项目 界面的展示
 */
public class CommonWeiXiuProjectActivity extends BaseActivity {


    private TextView titleView;
    private ListViewForScrollView listView;

    /**
     * One bean per entry of the resource array, in array order, so a tapped position indexes the
     * bean directly; the adapter shares this list.
     */
    private List<WeiBaoProjectBean> projectBeans;
    private MaintenanceProjectAdapter adapter;

    //选中项目的名字
    private List<String> selectedNames = new ArrayList<>();
    //选中项目所属的flag -true or false
    private List<Boolean> selectedFlags = new ArrayList<>();
    //push intent 数据
    private List<WeiBaoProjectBean> intentBeans = new ArrayList<>();
    /**
     * Rebuilt from the parallel lists on submit and sent back as the result extra.
     */
    private List<WeiBaoProjectBean> selectedBeans = new ArrayList<>();
    @Bind(R.id.submit)
    Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_wei_xiu_project);
        // Must follow setContentView so the submit button can be found.
        ButterKnife.bind(this);
        setupActionBar();
        // Runs before initProjectList, which reads intentBeans.
        readIntentList();
        findListView();
        setItemClickListener();

        projectBeans = new ArrayList<>();
        initProjectList();

        adapter = new MaintenanceProjectAdapter(CommonWeiXiuProjectActivity.this, projectBeans);
        listView.setAdapter(adapter);
    }

    /**
     * 读取上一个页面传过来的list
     */
    private void readIntentList() {
        // Unchecked cast; yields null when the intent has no "list" extra, which initProjectList
        // checks for.
        intentBeans = (List<WeiBaoProjectBean>) getIntent().getSerializableExtra("list");
    }

    /**
     * 初始化项目列表
     */
    private void initProjectList() {
        String[] projectsCN = getResources().getStringArray(R.array.weixiuproject);
        for (int i = 0; i < projectsCN.length; i++) {
            WeiBaoProjectBean bean = new WeiBaoProjectBean();
            bean.setFlag(false);
            bean.setName(projectsCN[i]);
            projectBeans.add(bean);
        }
        // Each incoming bean adds its name and its own flag to the parallel lists, and ticks every
        // row with an equal name; a name matching no row is kept in selectedNames without ticking
        // anything.
        if (intentBeans!=null&&intentBeans.size()>0){
            for (int i = 0; i < intentBeans.size(); i++) {
                selectedNames.add(intentBeans.get(i).getName());
                selectedFlags.add(intentBeans.get(i).isFlag());
                for (int j = 0; j < projectBeans.size(); j++) {
                    if (TextUtils.equals(intentBeans.get(i).getName(),projectBeans.get(j).getName())){
                        projectBeans.get(j).setFlag(true);
                    }
                }
            }
        }
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the bean at position is flipped.
                for (int i = 0; i < projectBeans.size(); i++) {
                    if (i == position) {
                        projectBeans.get(position).setFlag(!projectBeans.get(position).isFlag());
                    }
                }
                // A newly ticked row appends its name with flag true.
                if (projectBeans.get(position).isFlag()) {
                    selectedNames.add(projectBeans.get(position).getName());
                    selectedFlags.add(projectBeans.get(position).isFlag());
                } else {
                    // Unticking removes the entry in selectedNames whose name matches the row.
                    if (selectedNames != null && selectedNames.size() != 0){
                        for (int i = 0; i < selectedNames.size(); i++) {
                            if (TextUtils.equals(selectedNames.get(i),projectBeans.get(position).getName())){
                                selectedNames.remove(i);
                            }
                        }
                    }
                    // Flags are removed by value, not at the name's index: after the flip isFlag()
                    // is false, so the compared string is "true" and the first stored true is
                    // removed; flags [false, true, true] become [false, true], and if no flag is
                    // true nothing is removed.
                    if (selectedFlags != null && selectedFlags.size() != 0){
                        for (int i = 0; i < selectedFlags.size(); i++) {
                            if (TextUtils.equals(""+String.valueOf(selectedFlags.get(i)),""+!projectBeans.get(position).isFlag())){
                                selectedFlags.remove(i);
                                break;
                            }
                        }
                    }
                }
                // Redraws the rows from the updated flags.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void findListView() {
        listView = (ListViewForScrollView) findViewById(R.id.elv_check);
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_weibao_title);
        View customView = actionBar.getCustomView();
        Button button = (Button) customView.findViewById(R.id.btn_title_back);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without setResult, so the caller gets a cancelled result with no data.
                finish();
            }
        });
        titleView = (TextView) customView.findViewById(R.id.titlebar);
        titleView.setText(R.string.hotweixiuproject);
    }

    @OnClick(R.id.submit)
    public void onClick() {
        //讲选中的项目生成实体类 集合 然后通过 ontentActivity 的结果返回回去
        if (selectedNames.size() == 0){
            showMessage(getResources().getString(R.string.pleasechooseweixiuproject));
        }else {
            if (selectedBeans != null && selectedBeans.size() != 0){
                selectedBeans.clear();
            }
            // Pairs name i with flag i, so selectedFlags must be at least as long as
            // selectedNames; names [A, B] with flags [false, true] yield A/false and B/true.
            for (int i = 0; i < selectedNames.size(); i++) {
                WeiBaoProjectBean weiBaoProjectBean = new WeiBaoProjectBean();
                weiBaoProjectBean.setName(selectedNames.get(i));
                weiBaoProjectBean.setFlag(selectedFlags.get(i));
                selectedBeans.add(weiBaoProjectBean);
            }
            Intent intent = new Intent();
            System.out.println("hb"+selectedBeans.size());
            intent.putExtra("list", (Serializable) selectedBeans);
            // Result code 15, with the beans under the same "list" key this screen reads on
            // launch.
            CommonWeiXiuProjectActivity.this.setResult(15,intent);
            finish();
        }

    }
}
