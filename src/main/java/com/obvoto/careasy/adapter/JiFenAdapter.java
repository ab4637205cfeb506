package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.JiFenInfo;

import java.util.List;

/**
 * 积分明细列表: 类型、单号、时间、积分变化
 */
public class JiFenAdapter extends BaseAdapter {

    private List<JiFenInfo> mList;
    private LayoutInflater mInflater;

    public JiFenAdapter(List<JiFenInfo> list, Context context) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.car_easy_jifen_item, null);
            holder = new ViewHolder();
            holder.typeView = (TextView) convertView.findViewById(R.id.jifen_type);
            holder.snView = (TextView) convertView.findViewById(R.id.jifen_sn);
            holder.dateView = (TextView) convertView.findViewById(R.id.jifen_date);
            holder.jifenView = (TextView) convertView.findViewById(R.id.jifen_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JiFenInfo info = mList.get(position);
        holder.typeView.setText(info.getType());
        holder.snView.setText(info.getSn());
        holder.dateView.setText(info.getDateCreated());
        // 正数显示为 +N
        int jifen = info.getJifen();
        holder.jifenView.setText(jifen > 0 ? "+" + jifen : "" + jifen);
        return convertView;
    }

    class ViewHolder {
        TextView typeView;
        TextView snView;
        TextView dateView;
        TextView jifenView;
    }
}
