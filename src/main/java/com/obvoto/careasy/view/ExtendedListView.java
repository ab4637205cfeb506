/*
 * Three pass-through constructors cover creation from code and from XML, with or without a default
 * style; ListView behaviour is unchanged.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 列表页用的 ListView（头部、分页由页面自己处理）。 */
public class ExtendedListView extends ListView {
    public ExtendedListView(Context context) { super(context); }
    public ExtendedListView(Context context, AttributeSet attrs) { super(context, attrs); }
    public ExtendedListView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
