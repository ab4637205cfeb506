/*
 * Train-station search list: both the rows and the auto-complete text are the station name. The
 * filter matches either the name or the English field.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.widget.Filter;

import com.obvoto.careasy.bean.TrainStationBean;

import java.util.List;

/**
 * 火车站列表: 站名; 搜索按站名或拼音过滤
 */
public class TrainStationAdapter extends TextFilterAdapter<TrainStationBean> {

    public TrainStationAdapter(Context context, List<TrainStationBean> list) {
        super(list, context);
    }

    @Override
    protected String textOf(TrainStationBean station) {
        return station.getSta_name();
    }

    @Override
    protected boolean matches(TrainStationBean s, CharSequence constraint) {
        // E.g. "Ab " becomes "ab". The name is compared with that key as is, the English field
        // after lower-casing, and a null English field skips only that half.
        String key = constraint == null ? "" : constraint.toString().trim().toLowerCase();
        return s.getSta_name().contains(key) || (s.getSta_ename() != null && s.getSta_ename().toLowerCase().contains(key));
    }

    public Filter getSearchFilter() {
        return getFilter();
    }
}
