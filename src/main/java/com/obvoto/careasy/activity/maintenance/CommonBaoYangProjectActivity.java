/*
 * Shows a checklist of maintenance items read from a string array, pre-ticks the items passed in
 * the launching intent's "list" extra, and on submit returns the ticked items to the caller. Each
 * toggle flips a bean's flag, which the adapter renders, and keeps two parallel lists,
 * selectedNames and selectedFlags, in step by index. Submit pairs those lists index by index into
 * new beans. Ticking either of the first two rows needs confirmation in a dialog.
 */
package com.obvoto.careasy.activity.maintenance;

import android.app.ActionBar;
import android.app.Dialog;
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
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.view.ListViewForScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用保养项目界面
 */
public class CommonBaoYangProjectActivity extends BaseActivity {


	private TextView titleView;
	private ListViewForScrollView listView;

	/**
	 * One bean per entry of the resource array, in array order, so a list position equals a bean
	 * index; the adapter holds this same list and shows flag changes after notifyDataSetChanged.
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
	 * Rebuilt from the two parallel lists on submit and sent back as the result extra.
	 */
	private List<WeiBaoProjectBean> selectedBeans = new ArrayList<>();
	@Bind(R.id.submit)
	Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_bao_yang_project);
		// Must follow setContentView so the submit button exists when the binder looks it up.
		ButterKnife.bind(this);
		setupActionBar();
		// Runs before initProjectList, which reads intentBeans to pre-tick rows.
		readIntentList();
		findListView();
		setItemClickListener();

		projectBeans = new ArrayList<>();
		// Filled before the adapter is built; the item listener set above reads projectBeans only
		// when a row is tapped, by which time the list is populated.
		initProjectList();

		adapter = new MaintenanceProjectAdapter(CommonBaoYangProjectActivity.this, projectBeans);
		listView.setAdapter(adapter);
	}

	/**
	 * 初始化项目列表
	 */
	private void initProjectList() {
		String[] projectsCN = getResources().getStringArray(R.array.baoyangproject);
		for (int i = 0; i < projectsCN.length; i++) {
			WeiBaoProjectBean bean = new WeiBaoProjectBean();
			bean.setFlag(false);
			bean.setName(projectsCN[i]);
			projectBeans.add(bean);
		}
		// intentBeans is null when the caller sent no "list" extra. For example, an incoming bean
		// whose name matches array entry 3 and whose flag is false adds that name and false to the
		// parallel lists and ticks row 3; a name matching no entry still enters selectedNames but
		// ticks no row.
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

	/**
	 * 设置listView的点击事件监听
	 */
	private void setItemClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Rows 0 and 1 toggle directly only when already ticked; ticking them opens a
				// dialog whose confirm button toggles the captured position and whose cancel
				// button just dismisses it, leaving the row unticked.
				if (position == 0) {//大保养的特殊处理
					if (projectBeans.get(position).isFlag()){
						//已添加的  直接取消
						toggleItem(position);
					}else{
						// 未添加的
						final View view1 = View.inflate(CommonBaoYangProjectActivity.this, R.layout.car_easy_bigbaoyang_dialog, null);
						final Dialog dialog = DialogUtils.createDialog(CommonBaoYangProjectActivity.this, view1, 1f, 0.5f);
						Button cancle = (Button) view1.findViewById(R.id.bt_cancle);
						Button certain = (Button) view1.findViewById(R.id.bt_certain);

						cancle.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						certain.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								toggleItem(position);
							}
						});
					}
				}else if (position == 1) {//小保养点击事件的处理
					if (projectBeans.get(position).isFlag()){
						//已添加的  直接取消
						toggleItem(position);
					}else{
						// 未添加的
						final View view1 = View.inflate(CommonBaoYangProjectActivity.this, R.layout.car_easy_smallbaoyang_dialog, null);
						final Dialog dialog = DialogUtils.createDialog(CommonBaoYangProjectActivity.this, view1, 1f, 0.5f);
						Button cancle = (Button) view1.findViewById(R.id.bt_cancle);
						Button certain = (Button) view1.findViewById(R.id.bt_certain);

						cancle.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						certain.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								toggleItem(position);
							}
						});
					}
				} else {
					toggleItem(position);
				}
			}
		});
	}

	/**
	 * 切换项目的选中状态并同步选中列表
	 */
	private void toggleItem(int position) {
		// Only the bean at position is flipped; the loop passes over the others unchanged.
		for (int i = 0; i < projectBeans.size(); i++) {
			if (i == position) {
				projectBeans.get(position).setFlag(!projectBeans.get(position).isFlag());
			}
		}
		// A newly ticked row appends its name with flag true; an unticked row removes the matching
		// name together with the flag at the same index, so both lists keep equal length.
		if (projectBeans.get(position).isFlag()) {
			selectedNames.add(projectBeans.get(position).getName());
			selectedFlags.add(projectBeans.get(position).isFlag());
		} else {
			if (selectedNames != null && selectedNames.size() != 0){
				for (int i = 0; i < selectedNames.size(); i++) {
					if (TextUtils.equals(selectedNames.get(i),projectBeans.get(position).getName())){
						selectedNames.remove(i);
						selectedFlags.remove(i);
					}
				}
			}
		}

		// Redraws the rows from the updated bean flags.
		adapter.notifyDataSetChanged();
	}

	private void findListView() {
		listView = (ListViewForScrollView) findViewById(R.id.elv_check);
	}

	private void readIntentList() {
		// Unchecked cast of the serializable extra; this replaces the empty list the field started
		// with, and yields null when the intent carries no "list" extra.
		intentBeans = (List<WeiBaoProjectBean>) getIntent().getSerializableExtra("list");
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
		titleView.setText(R.string.hotbaoyangproject);
	}

	@OnClick(R.id.submit)
	public void onClick() {
		//讲选中的项目生成实体类 集合 然后通过 ontentActivity 的结果返回回去
		if (selectedNames.size() == 0){
			showMessage(getResources().getString(R.string.pleasechoosebaoyangproject));
		}else {
			if (selectedBeans != null && selectedBeans.size() != 0){
				selectedBeans.clear();
			}
			// Pairs name i with flag i, so selectedFlags must be at least as long as
			// selectedNames; names [A, B] with flags [true, false] yield beans A/true and B/false.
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
			CommonBaoYangProjectActivity.this.setResult(15,intent);
			finish();
		}
	}
}
