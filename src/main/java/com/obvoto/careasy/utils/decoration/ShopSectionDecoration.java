/*
 * Groups shop rows by district name through SectionDecoration; the list is read at each layout, so
 * shops added to it later are grouped too.
 */
package com.obvoto.careasy.utils.decoration;

import android.content.Context;

import com.obvoto.careasy.bean.ShopBean;

import java.util.List;

/**
 * 门店列表按区县分组的标题
 */
public class ShopSectionDecoration extends SectionDecoration {

    private final List<ShopBean> shops;

    public ShopSectionDecoration(Context context, List<ShopBean> shops) {
        super(context);
        this.shops = shops;
    }

    @Override
    String sectionAt(int index) {
        // Positions past the list end return null, giving no heading.
        return index < shops.size() ? shops.get(index).getDistrictname() : null;
    }
}
