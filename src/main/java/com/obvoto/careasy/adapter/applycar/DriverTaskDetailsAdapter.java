/*
 * Lists car tasks, showing for each CarTaskBean the driver's real name, task serial, start time of
 * use, plate number, driver phone and day count. Rows are recycled with a ViewHolder stored as the
 * row's tag, so views are looked up only when a row is first inflated.
 */
package com.obvoto.careasy.adapter.applycar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.CarTaskBean;

import java.util.List;

public class DriverTaskDetailsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<CarTaskBean> listData;

    /**
     * Keeps the caller's list by reference, and getCount and getItem call it without a null check,
     * so it must not be null.
     */
    public DriverTaskDetailsAdapter(Context context, List<CarTaskBean> mData) {
        this.mInflater = LayoutInflater.from(context);
        listData = mData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int arg0) {
        return listData.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.car_easy_show_driver_task_details, null);
            holder.sijinameView = (TextView) convertView.findViewById(R.id.sijiname);
            holder.taskidView = (TextView) convertView.findViewById(R.id.taskid);
            holder.usercartimeView = (TextView) convertView.findViewById(R.id.usercartime);
            holder.carnoView = (TextView) convertView.findViewById(R.id.carno);
            holder.driverphoneView = (TextView) convertView.findViewById(R.id.driverphone);
            holder.daysView = (TextView) convertView.findViewById(R.id.days);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All six fields are rewritten for each position, so a recycled row shows no text left
        // over from an earlier task.
        holder.sijinameView.setText(listData.get(position).getRealname());
        holder.taskidView.setText(listData.get(position).getSn());
        holder.usercartimeView.setText(listData.get(position).getStartusetime());
        holder.carnoView.setText(listData.get(position).getCarno());
        holder.driverphoneView.setText(listData.get(position).getDriverphone());
        holder.daysView.setText(listData.get(position).getDays());

        return convertView;
    }

    /**
     * Holds the six TextViews found once per inflated row.
     */
    public final class ViewHolder {
        public TextView sijinameView;
        public TextView taskidView;
        public TextView usercartimeView;
        public TextView carnoView;
        public TextView driverphoneView;
        public TextView daysView;
    }

}
