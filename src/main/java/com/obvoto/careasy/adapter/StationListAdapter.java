/*
 * Airport list for an auto-complete search: each row shows the city and, below it, the port name
 * and three-letter code. The filter inherited from TextFilterAdapter narrows the rows using the
 * overridden match rule.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvoto.careasy.bean.FlyStationBean;

import java.util.List;

/**
 * 机场列表: 城市与机场名称; 搜索按城市、机场名称或三字码过滤
 */
public class StationListAdapter extends TextFilterAdapter<FlyStationBean> {

    public StationListAdapter(Context context, List<FlyStationBean> list) {
        super(list, context);
    }

    @Override
    protected String textOf(FlyStationBean station) {
        // The city name is also the text the base filter's convertResultToString returns for a
        // chosen station.
        return station.getCity_name();
    }

    @Override
    protected boolean matches(FlyStationBean s, CharSequence constraint) {
        // The key is trimmed and upper-cased before the contains checks, e.g. " abc " becomes
        // "ABC", which matches a code field equal to "ABC". A null constraint becomes "", which
        // every non-null field contains.
        String key = constraint == null ? "" : constraint.toString().trim().toUpperCase();
        return s.getCity_name().contains(key) || s.getPort_name().contains(key) || s.getPort_3code().contains(key);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, null);
        }
        FlyStationBean station = listData.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(station.getCity_name());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(station.getPort_name() + " " + station.getPort_3code());
        return convertView;
    }
}
