/*
 * Builds one option ListView for each title of a drop-down filter, and every menu offers the same
 * three time-sort options. A click stores the menu index and the display title in the FilterBean
 * returned by instance(), then reports the choice to the FilterCallback given at construction.
 */
package com.obvoto.careasy.adapter.filter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvoto.careasy.adapter.filter.listener.FilterCallback;
import com.obvoto.careasy.bean.FilterBean;

/**
 * 下拉筛选菜单的内容：每个标题一列选项（不限 / 用车时间由近到远 / 用车时间由远到近）。
 * 选中后记入 FilterBean（菜单下标与显示文字），再回调页面。
 */
public class FilterMenuAdapter {

	private static final String[] TIME_OPTIONS = {"不限", "用车时间由近到远", "用车时间由远到近"};

	private Context mContext;
	private String[] titles;
	private FilterCallback callback;

	public FilterMenuAdapter(Context context, String[] titles, FilterCallback callback) {
		this.mContext = context;
		this.titles = titles;
		this.callback = callback;
	}

	public int getMenuCount() {
		// Requires titles to be non-null; its length sets the number of menus.
		return titles.length;
	}

	public String getMenuTitle(int position) {
		return titles[position];
	}

	/** 第 menuPosition 个标题下的选项列表 */
	public View getView(final int menuPosition) {
		ListView listView = new ListView(mContext);
		listView.setBackgroundColor(0xFFFFFFFF);
		listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, TIME_OPTIONS));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FilterBean.instance().position = menuPosition;
				// Choosing option 0, which means no limit, shows the menu's own title again; any
				// other choice shows that option's text.
				FilterBean.instance().positionTitle = position == 0 ? titles[menuPosition] : TIME_OPTIONS[position];
				// Uses the option index minus one as the request value: option 0 gives "-1",
				// option 1 gives "0" and option 2 gives "1".
				callback.onFilterSelected(position, TIME_OPTIONS[position], "" + (position - 1));
			}
		});
		return listView;
	}
}
