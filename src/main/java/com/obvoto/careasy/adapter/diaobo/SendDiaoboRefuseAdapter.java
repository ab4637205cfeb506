/*
 * Shows a list of DiaoboBean entries as read-only rows of the car_easy_diaobo_refuse_item layout.
 * Each row shows the number, rent company, time, location, car type and car count. Rows have no
 * click handlers, and the list is only read, never changed.
 */
package com.obvoto.careasy.adapter.diaobo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.DiaoboBean;

import java.util.List;

public class SendDiaoboRefuseAdapter extends BaseAdapter {
	
    private LayoutInflater mInflater;
    /**
     * Held by reference. getCount and getItem treat null as empty, and getView indexes the list
     * only for positions below getCount.
     */
    private List<DiaoboBean> listData;
    private Context mContext;

    public SendDiaoboRefuseAdapter(Context context, List<DiaoboBean> listItems) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        listData = listItems;
    }
    
    
    @Override
    public int getCount() {
        return listData != null ? listData.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return listData != null ? listData.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        // Every row returns id 0.
        return 0;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its six text views are cached in a ViewHolder stored as the
        // tag. Recycled rows reuse that tag instead of calling findViewById again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.car_easy_diaobo_refuse_item, null);
            holder.diaobonoView = (TextView)convertView.findViewById(R.id.diaobono);
            holder.rentcompanyView = (TextView)convertView.findViewById(R.id.rentcompany);
            holder.usecartimeView = (TextView)convertView.findViewById(R.id.usecartime);
            holder.didianlocationView = (TextView) convertView.findViewById(R.id.didianlocation);
            holder.cartypeView = (TextView)convertView.findViewById(R.id.cartype);
            holder.cartypenumView = (TextView) convertView.findViewById(R.id.cartypenum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.diaobonoView.setText(listData.get(position).getDiaobono());
        holder.rentcompanyView.setText(listData.get(position).getRentcompany());
        holder.usecartimeView.setText(listData.get(position).getTime());
        holder.didianlocationView.setText(listData.get(position).getLocation());
        holder.cartypeView.setText(listData.get(position).getCartype());
        // A count of 1 is shown as "(1)(" plus the R.string.liang text plus ")".
        holder.cartypenumView.setText("(" + listData.get(position).getCartypenum()+ ")(" + mContext.getString(R.string.liang)+")");
        return convertView;
    }
    
    /**
     * Cached text views of one row.
     */
    public final class ViewHolder{
		public TextView diaobonoView;
		public TextView cartypenumView;
		public TextView rentcompanyView;
		public TextView didianlocationView;
		public TextView usecartimeView;
		public TextView cartypeView;
    }
}
