package com.obvoto.careasy.view.clock;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * This interface describes the methods required to supply the
 * underlying wheel data.
 **/
public interface WheelViewAdapter {

    /**
     * Item数量
     */
    int getItemsCount();

    /**
     * 获取所需项的视图
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 取得一个空的View
     */
    View getEmptyItem(View convertView, ViewGroup parent);


    /**
     * Lets the wheel learn when the data changes. Each observer registered here should later be
     * removed with unregisterDataSetObserver.
     */
    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
