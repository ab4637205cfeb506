/*
 * Searchable bank list in a RecyclerView. An optional header view sits at position 0, and every
 * bank row below it is offset by one. allBanks keeps the full list while shownBanks is what gets
 * bound. The filter from getSearchFilter builds a new matching list on a worker thread and swaps
 * shownBanks in when it publishes on the main thread.
 */
package com.obvoto.careasy.adapter.rent;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.BankBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持的银行列表: 第 0 行是搜索栏(页头), 其后每行一个银行; 按名称搜索时只显示包含关键字的银行
 */
public class BankListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_BANK = 1;

    private Context context;
    private List<BankBean> allBanks;
    /**
     * Starts as the same list object as allBanks. Each published filter result replaces it with a
     * new list rather than editing it.
     */
    private List<BankBean> shownBanks;
    private View headerView;
    private Filter searchFilter;

    public BankListAdapter(Context context, List<BankBean> banks) {
        this.context = context;
        this.allBanks = banks;
        this.shownBanks = banks;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Adding a header shifts every bank position, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public Filter getSearchFilter() {
        // Created lazily, once, and reused on later calls.
        if (searchFilter == null) {
            searchFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence key) {
                    List<BankBean> found = new ArrayList<>();
                    for (BankBean bank : allBanks) {
                        // Matching is a case-sensitive substring test on the trimmed key. A null
                        // key, or one that trims to empty, keeps every bank.
                        if (key == null || bank.getBankname().contains(key.toString().trim())) {
                            found.add(bank);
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
                    shownBanks = (List<BankBean>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return searchFilter;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only once a header view has been set. Without one, position 0
        // is a bank.
        return headerView != null && position == 0 ? TYPE_HEADER : TYPE_BANK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new RecyclerView.ViewHolder(headerView) { };
        }
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.car_easy_rent_bank_item, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_BANK) {
            // Example: with a header and 3 shown banks, getItemCount is 4 and position 2 binds
            // shownBanks index 1.
            BankBean bank = shownBanks.get(headerView != null ? position - 1 : position);
            ((TextView) holder.itemView.findViewById(R.id.bankname)).setText(bank.getBankname());
        }
    }

    @Override
    public int getItemCount() {
        return shownBanks.size() + (headerView != null ? 1 : 0);
    }
}
