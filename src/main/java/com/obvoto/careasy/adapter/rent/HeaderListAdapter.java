/*
 * Headers are kept as views in insertion order and each gets its own view type, while all item
 * rows share one type after them. all holds the complete list and shown holds the bound one. The
 * filter replaces shown, and clicks map a shown item back to its index in all. Subclasses supply
 * nameOf for display and matching, and onClick for the callback.
 */
package com.obvoto.careasy.adapter.rent;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obvoto.careasy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带页头的名称列表(城市、门店): 第 0 行是页头, 之后每行一项; 点击一行时按数据下标回调;
 * 过滤时只显示名称包含关键字的项, 回调的下标仍是完整列表中的下标。
 */
abstract class HeaderListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final Context context;
    private final List<T> all;
    private List<T> shown;
    private final List<View> headers = new ArrayList<>();

    HeaderListAdapter(Context context, List<T> list) {
        this.context = context;
        this.all = list;
        this.shown = list;
    }

    abstract String nameOf(T item);

    abstract void onClick(View view, int position);

    void addHeader(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 2 headers, positions 0 and 1 get view types 0 and 1, and every later
        // position gets type 2, the item type.
        return position < headers.size() ? position : headers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A header's view type is its index, so that header's own view goes into the ViewHolder
        // instead of being inflated.
        View view = viewType < headers.size() ? headers.get(viewType)
                : LayoutInflater.from(context).inflate(R.layout.car_easy_rent_bank_item, parent, false);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < headers.size()) {
            return;
        }
        // Items are offset by the header count: with 2 headers, position 5 binds shown index 3.
        final T item = shown.get(position - headers.size());
        ((TextView) holder.itemView.findViewById(R.id.bankname)).setText(nameOf(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf uses equals on the full list, so equal items map to the first match. The
                // index is looked up at click time, not at bind time.
                HeaderListAdapter.this.onClick(v, all.indexOf(item));
            }
        });
    }

    @Override
    public int getItemCount() {
        return headers.size() + shown.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on each call, unlike the cached one in BankListAdapter. Matching
        // uses the same trimmed, case-sensitive substring test, and a null key keeps every item.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence key) {
                List<T> found = new ArrayList<>();
                for (T item : all) {
                    if (key == null || nameOf(item).contains(key.toString().trim())) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence key, FilterResults results) {
                shown = (List<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
