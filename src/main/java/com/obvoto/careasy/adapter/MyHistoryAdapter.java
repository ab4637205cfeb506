/*
 * Binds history messages to rows, and in delete mode each row shows a checkbox whose state lives
 * on the item itself. A click copies the checkbox state onto the item, then reports the row
 * position to the listener set through setOnItemActionListener.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.MyHistoryBean;

import java.util.List;

/**
 * 历史消息列表: 接收人、内容、时间; 删除模式下显示勾选框, 勾选状态存放在每一项上
 */
public class MyHistoryAdapter extends BaseAdapter {

    /** 勾选变化的监听(页面实现) */
    public interface OnItemCheckListener {
    }

    private List<MyHistoryBean.ListBean> mList;
    private Context mContext;
    /**
     * This flag is read in getView, so rows only change after the list is redrawn.
     */
    private boolean deleteMode;
    private ItemActionListener.OnItemActionListener itemActionListener;

    public MyHistoryAdapter(List<MyHistoryBean.ListBean> list, Context context) {
        mList = list;
        mContext = context;
    }

    /**
     * This setter does not call notifyDataSetChanged, so the caller must refresh for visible rows
     * to switch mode.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setOnItemActionListener(ItemActionListener.OnItemActionListener listener) {
        itemActionListener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.car_easy_mymessage_item, null);
        }
        final MyHistoryBean.ListBean item = mList.get(position);
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_select);
        // INVISIBLE rather than GONE keeps the checkbox's space, so rows lay out the same in both
        // modes.
        cb.setVisibility(deleteMode ? View.VISIBLE : View.INVISIBLE);
        // The state is set from the item on every bind, so a recycled row shows its new item's
        // state.
        cb.setChecked(item.getChecked());
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is updated before the callback, so the listener already sees the new
                // state.
                item.setIsChecked(((CheckBox) v).isChecked());
                // The position captured at bind time is reported, and a null listener is ignored
                // by ItemActionListener.
                new ItemActionListener(position, itemActionListener).onClick(v);
            }
        });
        ((TextView) convertView.findViewById(R.id.msg)).setText(
                mContext.getString(R.string.zuozhongkuo) + item.getNames() + mContext.getString(R.string.youzhongkuo) + item.getContent());
        ((TextView) convertView.findViewById(R.id.date)).setText(item.getDateCreated());
        return convertView;
    }
}
