package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.obvoto.careasy.bean.TrainStationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 火车站列表: 站名; 搜索按站名或拼音过滤
 */
public class TrainStationAdapter extends BaseAdapter {

    private Context mContext;
    private List<TrainStationBean> allStations;
    private List<TrainStationBean> stations;
    private Filter filter;

    public TrainStationAdapter(Context context, List<TrainStationBean> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, null);
        }
        ((TextView) convertView).setText(stations.get(position).getSta_name());
        return convertView;
    }

    public Filter getSearchFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String key = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                    List<TrainStationBean> found = new ArrayList<TrainStationBean>();
                    for (TrainStationBean s : allStations) {
                        if (s.getSta_name().contains(key) || (s.getSta_ename() != null && s.getSta_ename().toLowerCase().contains(key))) {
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
                    stations = (List<TrainStationBean>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
