package com.obvoto.careasy.adapter.myfee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.MyFeeRentBean;

import java.util.List;

/**
 * 租赁公司结算列表: 公司名称与该时段费用
 */
public class AllCompanyAdapter extends BaseAdapter {

    private Context mContext;
    private List<MyFeeRentBean> listData;

    public AllCompanyAdapter(Context context, List<MyFeeRentBean> data) {
        mContext = context;
        listData = data;
    }

    @Override
    public int getCount() {
        return listData != null ? listData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.car_easy_allcompany_item, null);
        }
        MyFeeRentBean bean = listData.get(position);
        ((TextView) convertView.findViewById(R.id.companyname)).setText(bean.getCompany());
        ((TextView) convertView.findViewById(R.id.money)).setText(bean.getCost()
                + mContext.getResources().getString(R.string.yuanstring));
        return convertView;
    }
}
