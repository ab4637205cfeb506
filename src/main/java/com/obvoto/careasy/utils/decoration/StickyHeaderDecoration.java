/*
 * Groups bank rows by their tag through SectionDecoration, reading the given list at each layout;
 * headings are drawn above their rows and scroll with them.
 */
package com.obvoto.careasy.utils.decoration;

import android.content.Context;

import com.obvoto.careasy.bean.BankBean;

import java.util.List;

/**
 * 银行列表按首字母分组的标题
 */
public class StickyHeaderDecoration extends SectionDecoration {

    private final List<BankBean> banks;

    public StickyHeaderDecoration(Context context, List<BankBean> banks) {
        super(context);
        this.banks = banks;
    }

    @Override
    String sectionAt(int index) {
        // Null past the list end, so extra rows get no heading.
        return index < banks.size() ? banks.get(index).getTag() : null;
    }
}
