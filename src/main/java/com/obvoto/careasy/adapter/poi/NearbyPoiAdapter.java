/*
 * Nearby place list drawn as one TextView per PoiInfo, built in code. The three-argument
 * constructor adds a reference location, so distance can append a meter or kilometer figure
 * computed with the Baidu DistanceUtil.
 */
package com.obvoto.careasy.adapter.poi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import java.util.ArrayList;
import java.util.List;

/** 附近地点列表：名称、地址；给了当前位置时加上距离。 */
public class NearbyPoiAdapter extends BaseAdapter {
    private final Context context;
    private final List<PoiInfo> list;

    public NearbyPoiAdapter(Context context, List<PoiInfo> list) {
        this.context = context;
        this.list = list != null ? list : new ArrayList<PoiInfo>();
    }

    /**
     * Null when built with the two-argument constructor, which makes distance return an empty
     * string for every row.
     */
    private LatLng location;

    public NearbyPoiAdapter(Context context, LatLng location, List<PoiInfo> list) {
        this(context, list);
        this.location = location;
    }

    private String distance(PoiInfo p) {
        if (location == null || p.location == null) return "";
        double m = DistanceUtil.getDistance(location, p.location);
        // Below 1000 m the meters are truncated to an int, so 999.7 m shows as 999米. Otherwise
        // kilometers get one decimal, so 1234 m shows as 1.2公里. Locale.CHINA fixes the decimal
        // separator.
        return m < 1000 ? "  " + (int) m + "米" : String.format(java.util.Locale.CHINA, "  %.1f公里", m / 1000);
    }

    public int getCount() { return list.size(); }
    public Object getItem(int i) { return list.get(i); }
    public long getItemId(int i) { return i; }

    public View getView(int position, View convertView, ViewGroup parent) {
        PoiInfo item = list.get(position);
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setPadding(24, 20, 24, 20);
        tv.setTextSize(15);
        tv.setText(item.name + (item.address != null ? "\n" + item.address : "") + distance(item));
        return tv;
    }
}
