/*
 * District names for the store picker's left column. The items are plain strings, so nameOf
 * returns each one unchanged.
 */
package com.obvoto.careasy.adapter.rent;

import android.content.Context;

import java.util.List;

/**
 * 自驾选门店页左侧的区县名
 */
public class DistrictNameAdapter extends NameListAdapter<String> {

    public DistrictNameAdapter(Context context, List<String> names) {
        super(context, names);
    }

    @Override
    String nameOf(String name) {
        return name;
    }
}
