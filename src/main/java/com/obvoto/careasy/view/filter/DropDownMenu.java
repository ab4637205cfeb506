/*
 * Vertical layout with a row of equal-width title tabs above a content frame that shows one
 * adapter view at a time. setMenuAdapter builds one tab per menu. Tapping a tab calls open or
 * close. These two swap the frame's single child and record the shown index in openPosition, where
 * -1 means the menu is collapsed. setPositionIndicatorText later changes a tab's title in place.
 */
package com.obvoto.careasy.view.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.adapter.filter.FilterMenuAdapter;

/**
 * 下拉筛选菜单：一行标题，点标题展开该标题下的选项，再点一次或选中后收起。
 */
public class DropDownMenu extends LinearLayout {

	private LinearLayout tabLayout;
	private FrameLayout contentLayout;
	private FilterMenuAdapter adapter;
	/**
	 * -1 is the collapsed sentinel; isShowing and the tab click handler both test against it.
	 */
	private int openPosition = -1;

	public DropDownMenu(Context context) {
		this(context, null);
	}

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabLayout = new LinearLayout(context);
		tabLayout.setBackgroundColor(0xFFFFFFFF);
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentLayout = new FrameLayout(context);
		contentLayout.setVisibility(GONE);
		addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setMenuAdapter(FilterMenuAdapter adapter) {
		this.adapter = adapter;
		// Old tabs are removed first, so calling this again with another adapter rebuilds the row
		// instead of appending to it.
		tabLayout.removeAllViews();
		for (int i = 0; i < adapter.getMenuCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getMenuTitle(i) + " ▼");
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 20, 0, 20);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the tab that is already open collapses it; tapping any other tab
					// replaces the shown content directly.
					if (openPosition == position) {
						close();
					} else {
						open(position);
					}
				}
			});
			// Width 0 with weight 1 splits the row evenly among all tabs, whatever their title
			// lengths.
			tabLayout.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	private void open(int position) {
		// The frame holds at most one child. The previous menu's view is removed before the new
		// one is added, so switching tabs never stacks views.
		contentLayout.removeAllViews();
		contentLayout.addView(adapter.getView(position));
		contentLayout.setVisibility(VISIBLE);
		openPosition = position;
	}

	public void close() {
		contentLayout.setVisibility(GONE);
		contentLayout.removeAllViews();
		openPosition = -1;
	}

	public boolean isShowing() {
		return openPosition != -1;
	}

	public void setPositionIndicatorText(int position, String text) {
		// Out-of-range positions are ignored. The arrow suffix is added again so the tab keeps the
		// look it was built with.
		if (position >= 0 && position < tabLayout.getChildCount()) {
			((TextView) tabLayout.getChildAt(position)).setText(text + " ▼");
		}
	}
}
