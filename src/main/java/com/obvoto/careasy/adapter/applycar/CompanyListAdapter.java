/*
 * Lists leasing companies as "city  name" rows over the caller's list. When a user id is given,
 * binding a row also writes that user and organisation onto the company model. In that case a tap
 * opens ApplyCarToOtherServiceCenterActivity with the company id, company name, user id and server
 * model as extras. Without a user id, rows get no click handling here.
 */
package com.obvoto.careasy.adapter.applycar;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.activity.applycar.ApplyCarToOtherServiceCenterActivity;
import com.obvoto.careasy.model.LeaCompanyModel;
import java.util.ArrayList;
import java.util.List;

/**
 * 租赁公司列表（按城市排好序的列表本身，不复制）。With a user handed in (the service-centre page), a row opens
 * that centre's apply form for the user, as the rows of CityServiceCenterActivity do; the settlement list
 * hands none and handles its own row clicks.
 */
public class CompanyListAdapter extends BaseAdapter {
    private final Context context;
    private final List<LeaCompanyModel> list;
    private final String userId;
    private final String organId;
    private final String serverModel;

    public CompanyListAdapter(Context context, List<LeaCompanyModel> list, String userId, String organId, String serverModel) {
        this.context = context;
        this.list = list != null ? list : new ArrayList<LeaCompanyModel>();
        this.userId = userId;
        this.organId = organId;
        this.serverModel = serverModel;
    }

    public int getCount() { return list.size(); }
    public Object getItem(int i) { return list.get(i); }
    public long getItemId(int i) { return i; }

    public View getView(int position, View convertView, ViewGroup parent) {
        final LeaCompanyModel item = list.get(position);
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setPadding(24, 20, 24, 20);
        tv.setTextSize(15);
        // City C and name N give "C  N"; a null city drops both the city and its two spaces,
        // leaving just "N".
        tv.setText((item.getCity() != null ? item.getCity() + "  " : "") + item.getCompanyname());
        if (userId != null) {
            // The model is changed in place each time the row is bound, so anyone else holding the
            // list sees these ids set.
            item.setUserid(userId);
            item.setOrganid(organId);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ApplyCarToOtherServiceCenterActivity reads these keys.
                    Intent intent = new Intent(context, ApplyCarToOtherServiceCenterActivity.class);
                    // The target activity reads these four keys; renaming one here means it no
                    // longer finds the value.
                    intent.putExtra("rentorganid", item.getId());
                    intent.putExtra("organname", item.getCompanyname());
                    intent.putExtra("userid", userId);
                    intent.putExtra("servermodel", serverModel);
                    context.startActivity(intent);
                }
            });
        }
        return tv;
    }
}
