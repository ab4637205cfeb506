/*
 * Supplies the city tags that SectionDecoration groups by; the list is kept by reference, so later
 * edits to it show at the next layout.
 */
package com.obvoto.careasy.utils.decoration;

import android.content.Context;

import com.obvoto.careasy.bean.LocalCityBean;

import java.util.List;

/**
 * 城市列表按首字母分组的标题
 */
public class CitySectionDecoration extends SectionDecoration {

    private final List<LocalCityBean> cities;

    public CitySectionDecoration(Context context, List<LocalCityBean> cities) {
        super(context);
        this.cities = cities;
    }

    @Override
    String sectionAt(int index) {
        // Positions past the end, such as a footer row, get null and so no heading.
        return index < cities.size() ? cities.get(index).getTag() : null;
    }
}
