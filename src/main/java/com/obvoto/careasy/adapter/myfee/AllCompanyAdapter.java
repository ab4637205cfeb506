/*
 * Settlement list for rental companies. Each MyFeeRentBean's company name and cost go into the
 * car_easy_allcompany_item row supplied by RowAdapter.
 */
package com.obvoto.careasy.adapter.myfee;

import android.content.Context;
import android.view.View;

import com.obvoto.careasy.adapter.RowAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.MyFeeRentBean;

import java.util.List;

/**
 * 租赁公司结算列表: 公司名称与该时段费用
 */
public class AllCompanyAdapter extends RowAdapter<MyFeeRentBean> {

    public AllCompanyAdapter(Context context, List<MyFeeRentBean> data) {
        super(context, data, R.layout.car_easy_allcompany_item);
    }

    /**
     * The cost is string-concatenated with the yuan suffix from resources, so a null cost shows
     * the text null before the suffix.
     */
    @Override
    protected void bind(View row, MyFeeRentBean bean) {
        ((TextView) row.findViewById(R.id.companyname)).setText(bean.getCompany());
        ((TextView) row.findViewById(R.id.money)).setText(bean.getCost()
                + mContext.getResources().getString(R.string.yuanstring));
    }
}
