/*
 * Lists chat members in the system two-line row, inflating a new layout only when no view is
 * recycled, and shows name with role on top and phone below.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.bean.ChatMemberBean;

import java.util.List;

/**
 * 聊天成员列表: 姓名(身份)与电话
 */
public class ChatMemberAdapter extends BaseAdapter {

    private Context mContext;
    private List<ChatMemberBean> mList;

    public ChatMemberAdapter(Context context, List<ChatMemberBean> list) {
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
            // Inflating with a null root means layout params from the XML root are not applied to
            // the row.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, null);
        }
        // Name and role are joined as "name(role)"; a null role prints as "null" through string
        // concatenation.
        ChatMemberBean member = mList.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(member.getRealname() + "(" + member.getRole() + ")");
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(member.getPhone());
        return convertView;
    }
}
