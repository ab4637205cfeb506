package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obvoto.careasy.bean.FlyStationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 机场列表: 城市与机场名称; 搜索按城市、机场名称或三字码过滤
 */
public class StationListAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private List<FlyStationBean> allStations;
    private List<FlyStationBean> stations;
    private Filter filter;

    public StationListAdapter(Context context, List<FlyStationBean> list) {
        mContext = context;
        allStations = list;
        stations = list;
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, null);
        }
        FlyStationBean station = stations.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(station.getCity_name());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(station.getPort_name() + " " + station.getPort_3code());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String key = constraint == null ? "" : constraint.toString().trim().toUpperCase();
                    List<FlyStationBean> found = new ArrayList<FlyStationBean>();
                    for (FlyStationBean s : allStations) {
                        if (s.getCity_name().contains(key) || s.getPort_name().contains(key) || s.getPort_3code().contains(key)) {
                            found.add(s);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    stations = (List<FlyStationBean>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
