/*
 * Shows a fixed array of city names as one-text rows by wrapping the array as a list, each string
 * serving as its own label.
 */
package com.obvoto.careasy.adapter.rent;

import android.content.Context;

import java.util.Arrays;

/**
 * 热门城市格子
 */
public class HotCityGridAdapter extends NameListAdapter<String> {

    public HotCityGridAdapter(Context context, String[] cities) {
        super(context, Arrays.asList(cities));
    }

    @Override
    String nameOf(String name) {
        return name;
    }
}
