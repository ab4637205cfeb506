/*
 * Checkable list of passengers: each row shows name, department and phone. A tap flips the
 * selected flag on the person object itself and redraws. A snapshot taken at construction feeds
 * the search filter, whose results replace the contents of the caller's list. Selections survive
 * filtering because they live on the shared objects, not in the adapter.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;

import com.obvoto.careasy.bean.UseCarPersonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用用车人列表：姓名、部门、电话，点一行选中或取消。getSearchFilter() 按姓名过滤，
 * 过滤结果写回传入的列表（选中状态在人员对象上，过滤不丢失）。
 */
public class UseCarPersonAdapter extends BaseAdapter {
    private Context context;
    private List<UseCarPersonBean> persons;
    /**
     * Copied once in the constructor, so the list passed in must be non-null, and people added to
     * it later are not searched.
     */
    private final List<UseCarPersonBean> allPersons;
    private Filter searchFilter;

    public UseCarPersonAdapter(Context context, List<UseCarPersonBean> persons) {
        this.context = context;
        this.persons = persons;
        this.allPersons = new ArrayList<UseCarPersonBean>(persons);
    }

    @Override
    public int getCount() { return persons.size(); }

    @Override
    public Object getItem(int position) { return persons.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to CheckedTextView, since every row created here is
        // one.
        CheckedTextView tv = convertView == null ? new CheckedTextView(context) : (CheckedTextView) convertView;
        tv.setPadding(24, 24, 24, 24);
        tv.setTextSize(15);
        final UseCarPersonBean p = persons.get(position);
        // A null department or phone becomes an empty string, so neither shows as "null".
        tv.setText(p.getUserRealName() + "    " + (p.getUserDeptName() == null ? "" : p.getUserDeptName())
                + "    " + (p.getUserPhone() == null ? "" : p.getUserPhone()));
        tv.setCheckMarkDrawable(p.isSelected() ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        // Bound per row because the captured person changes as views are recycled.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p.setSelected(!p.isSelected());
                notifyDataSetChanged();
            }
        });
        return tv;
    }

    public Filter getSearchFilter() {
        if (searchFilter == null) {
            searchFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // The key is trimmed, and an empty key keeps everyone, e.g. "  " gives "" and
                    // all of allPersons is published.
                    String key = constraint == null ? "" : constraint.toString().trim();
                    List<UseCarPersonBean> matched = new ArrayList<UseCarPersonBean>();
                    for (UseCarPersonBean p : allPersons) {
                        // People with a null name match only the empty key.
                        if (key.length() == 0 || (p.getUserRealName() != null && p.getUserRealName().contains(key))) {
                            matched.add(p);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matched;
                    results.count = matched.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread. The caller's list is cleared and refilled in place,
                    // which is why getCount and getView read the filtered set.
                    persons.clear();
                    persons.addAll((List<UseCarPersonBean>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return searchFilter;
    }
}
