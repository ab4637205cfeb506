/*
 * Plain ListView subclass that adds no behaviour of its own. Both constructors only pass through,
 * so any group headers must come from the adapter's rows.
 */
package com.obvoto.careasy.view.stickylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 带分组标题的列表（分组标题由适配器在每组第一行显示）
 */
public class StickyListHeadersListView extends ListView {

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
