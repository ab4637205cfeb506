package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cheshouye.api.client.d.h;
import com.obvoto.careasy.R;

import java.util.List;

/**
 * 违章记录列表: 时间、地点、违章行为、扣分与罚款
 */
public class ViolationAdapter extends BaseAdapter {

    private Context mContext;
    private List mList;

    public ViolationAdapter(Context context, List list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.csy_listitem_result, null);
        }
        h record = (h) mList.get(position);
        ((TextView) convertView.findViewById(R.id.wz_time)).setText(record.a());
        ((TextView) convertView.findViewById(R.id.wz_addr)).setText(record.b());
        ((TextView) convertView.findViewById(R.id.wz_info)).setText(record.c());
        ((TextView) convertView.findViewById(R.id.wz_score)).setText(mContext.getString(R.string.koufen) + record.d());
        ((TextView) convertView.findViewById(R.id.wz_money)).setText(mContext.getString(R.string.fakuan) + record.e()
                + mContext.getString(R.string.yuanstring));
        return convertView;
    }
}
