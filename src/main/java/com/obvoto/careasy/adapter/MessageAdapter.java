/*
 * Shows each MyMessage as a row of arrival time and message text, and reuses recycled rows.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.MyMessage;

import java.util.List;

/**
 * 推送消息列表(亮屏提示): 到达时间和消息内容
 */
public class MessageAdapter extends BaseAdapter {

    private Context mContext;
    private List<MyMessage> mList;

    public MessageAdapter(Context context, List<MyMessage> list) {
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
            // The row is inflated with a null parent, so layout params declared on the item
            // layout's root are dropped and the list applies its own.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.car_easy_show_message_item, null);
        }
        // Both text views are reset on every bind, so a recycled row never shows stale text.
        MyMessage message = mList.get(position);
        ((TextView) convertView.findViewById(R.id.time)).setText(message.getDate());
        ((TextView) convertView.findViewById(R.id.message)).setText(message.getMessage());
        return convertView;
    }
}
