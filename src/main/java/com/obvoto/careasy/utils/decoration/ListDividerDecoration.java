/*
 * Draws the same dividers as DividerItemDecoration, adding nothing of its own.
 */
package com.obvoto.careasy.utils.decoration;

import android.content.Context;

/**
 * 银行列表的分隔线
 */
public class ListDividerDecoration extends DividerItemDecoration {

    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
