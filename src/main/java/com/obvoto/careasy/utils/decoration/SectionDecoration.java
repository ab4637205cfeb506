/*
 * Adds group headings to a RecyclerView: subclasses name each data item's group, getItemOffsets
 * leaves a 28 dp gap above the first item of each group, and onDraw fills that gap with a band and
 * the group name. Both steps decide through startsSection, so the gap and the drawing always
 * match.
 */
package com.obvoto.careasy.utils.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 分组标题: 列表第 0 行是页头, 其后第 i 行对应数据第 i-1 项; 某项的分组(首字母、区县)与上一项不同时,
 * 在它上方画出分组名。
 */
abstract class SectionDecoration extends RecyclerView.ItemDecoration {

    private final int height;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    SectionDecoration(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        height = (int) (28 * density);
        background.setColor(0xFFF2F2F2);
        text.setColor(0xFF666666);
        text.setTextSize(14 * density);
    }

    /** 数据第 index 项的分组名, 超出范围为 null */
    abstract String sectionAt(int index);

    private boolean startsSection(int index) {
        String section = sectionAt(index);
        // Item 0 starts a group whenever it has a name; a later item only when its name differs
        // from the one before, so A, A, B gives headings at items 0 and 2.
        return section != null && (index == 0 || !section.equals(sectionAt(index - 1)));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Subtracting one skips the header row at position 0; a view with no adapter position
        // gives -1, so index is negative and gets no gap.
        int index = parent.getChildAdapterPosition(view) - 1;
        outRect.set(0, index >= 0 && startsSection(index) ? height : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int index = parent.getChildAdapterPosition(child) - 1;
            if (index >= 0 && startsSection(index)) {
                c.drawRect(parent.getPaddingLeft(), child.getTop() - height, parent.getWidth() - parent.getPaddingRight(), child.getTop(), background);
                // The text starts half a band height in from the left padding, with its baseline a
                // third of the band above the child.
                c.drawText(sectionAt(index), parent.getPaddingLeft() + height / 2, child.getTop() - height / 3, text);
            }
        }
    }
}
