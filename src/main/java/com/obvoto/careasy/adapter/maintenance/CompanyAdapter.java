/*
 * Lists the repair factories already chosen on the apply page, using the factory item layout with
 * the checkbox hidden and a delete link shown. Deleting removes the entry from the same list
 * object given to the constructor, so the caller sees the removal. It then refreshes the rows and
 * tells the CompanySelectListener which index was removed.
 */
package com.obvoto.careasy.adapter.maintenance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.weibaobean.WeiBaoCompanyBean;
import com.obvoto.careasy.fragment.maintenance.CompanySelectListener;

import java.util.List;

/**
 * 申请页已选的维修厂; 点"删除"移出列表并通知 CompanySelectListener
 */
public class CompanyAdapter extends BaseAdapter {

    private final Context context;
    private final List<WeiBaoCompanyBean> list;
    private final CompanySelectListener listener;

    public CompanyAdapter(Context context, List<WeiBaoCompanyBean> list, CompanySelectListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.car_easy_maint_factory_item, parent, false);
        }
        WeiBaoCompanyBean bean = list.get(position);
        // Hides the shared layout's checkbox because every row here is already selected.
        convertView.findViewById(R.id.cb).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getOrganname());
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(bean.getAddress());
        ((TextView) convertView.findViewById(R.id.tv_phone)).setText(bean.getPhone());
        TextView delete = (TextView) convertView.findViewById(R.id.tv_delete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the index captured at bind time; entries after it shift down by one, and
                // the refresh that follows rebinds every row so later clicks use the current
                // indexes.
                list.remove(position);
                notifyDataSetChanged();
                // Calls the listener after the list has shrunk, with the removed index; for
                // example, deleting the last of three rows passes 2 while the list size is now 2.
                listener.onSelect(position);
            }
        });
        return convertView;
    }
}
