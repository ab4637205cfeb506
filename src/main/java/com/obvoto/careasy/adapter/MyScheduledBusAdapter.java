/*
 * Lists scheduled buses grouped under an organization header, with each row showing bus name, car
 * number, two times, and the start and end locations for the trips to and from work. Rows come
 * straight from the listData list passed in. In each row, both a delete button and a surrounding
 * layout remove that bus from the list and from the store behind MyScheduledBusDao, keyed by car
 * number. When the store then reports no buses left, the adapter sends message 0 to the owning
 * activity's mHander so that screen can react to the empty state.
 */
package com.obvoto.careasy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.schedulebus.MyScheduledBusActivity;
import com.obvoto.careasy.bean.ScheduledBusModel;
import com.obvoto.careasy.dao.MyScheduledBusDao;

import java.util.List;

/**
 * 自定义listview适配器
 */
public class MyScheduledBusAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private List<ScheduledBusModel> listData;
    /**
     * Typed as the concrete activity rather than a plain Context because the delete handlers reach
     * its mHander field.
     */
    private MyScheduledBusActivity context;
    /**
     * A DAO instance built from the activity; deletions go through it, and its bus list is read
     * back to detect an empty store.
     */
    private MyScheduledBusDao dao;
    public MyScheduledBusAdapter(MyScheduledBusActivity context, List<ScheduledBusModel> mData) {
        mInflater=LayoutInflater.from(context);
        listData=mData;
        this.context = context;
        dao = new MyScheduledBusDao(context);
    }



    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public ScheduledBusModel getItem(int position) {

        return listData.get(position);
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;

        // Inflates a new row only when no recycled one is offered; otherwise the ViewHolder cached
        // in the tag supplies all eleven views without further lookups.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.car_easy_my_scheduled_bus_item,null);

            holder.tvHeader=(TextView)convertView.findViewById(R.id.header);
            holder.busnameview=(TextView)convertView.findViewById(R.id.busname);
            holder.busnoView=(TextView)convertView.findViewById(R.id.busno);
            holder.starttimeView=(TextView)convertView.findViewById(R.id.starttime);
            holder.endtimeView=(TextView)convertView.findViewById(R.id.endtime);
            holder.startwork_startlocationView=(TextView) convertView
                    .findViewById(R.id.startwork_startlocation);
            holder.startwork_endlocationView=(TextView) convertView
                    .findViewById(R.id.startwork_endlocation);
            holder.gooffwork_startlocationView=(TextView) convertView
                    .findViewById(R.id.gooffwork_startlocation);
            holder.gooffwork_endlocationView=(TextView) convertView
                    .findViewById(R.id.gooff_endlocation);
            holder.iv_delete_scheduled_bus = (ImageButton) convertView
                    .findViewById(R.id.iv_delete_scheduled_bus);
            holder.ll_delete_sheduled_bus= (LinearLayout) convertView.findViewById(R.id.ll_delete_scheduled_bus);


            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();

        }

        // Show the organization header only where a new organization group starts
        String header = listData.get(position).getOrganname();
        // A header is hidden when its name is null or equals the previous row's name, except at
        // the first row, which has no predecessor. An empty name is hidden at every row. For
        // organization names A, A, B the header shows at rows 0 and 2 only. The grouping therefore
        // holds only if listData keeps each organization's buses next to each other.
        if(position != 0 && (header == null || header.equals(getItem(position - 1).getOrganname())))
        {
            holder.tvHeader.setVisibility(View.GONE);
        }
        else if("".equals(header))
        {
            holder.tvHeader.setVisibility(View.GONE);
        }
        else
        {
            holder.tvHeader.setVisibility(View.VISIBLE);
            holder.tvHeader.setText(header);
        }


        holder.busnameview.setText(listData.get(position).getBusname());
        holder.busnoView.setText(listData.get(position).getCarno());
        holder.starttimeView.setText(listData.get(position).getWorktime());
        holder.endtimeView.setText(listData.get(position).getHometime());

        holder.startwork_startlocationView.setText(listData.get(position).getStartwork_startlocation());
        holder.startwork_endlocationView.setText(listData.get(position).getStartwork_endlocation());
        holder.gooffwork_startlocationView.setText(listData.get(position).getGooffwork_startlocation());
        holder.gooffwork_endlocationView.setText(listData.get(position).getGooffwork_endlocation());

        // The position is captured when the row is bound; notifyDataSetChanged after the removal
        // rebinds the rows, so later clicks use the shifted positions.
        holder.iv_delete_scheduled_bus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduledBusModel sb=listData.get(position);
                // The in-memory list and the store are updated separately: the list by the item
                // object, the store by its car number.
                listData.remove(sb);
                dao.deleteBus(sb.getCarno());
                MyScheduledBusAdapter.this.notifyDataSetChanged();
                // Emptiness is judged from the store rather than from listData, so message 0 is
                // sent only once the DAO returns no buses.
                if(dao.getBusList().size()<=0){
                    context.mHander.sendEmptyMessage(0);
                }
            }
        });
        // Performs the same deletion as the button above, so a tap on this layout also removes the
        // bus.
        holder.ll_delete_sheduled_bus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduledBusModel sb=listData.get(position);
                listData.remove(sb);
                dao.deleteBus(sb.getCarno());
                MyScheduledBusAdapter.this.notifyDataSetChanged();
                if(dao.getBusList().size()<=0){
                    context.mHander.sendEmptyMessage(0);
                }
            }
        });

        return convertView;
    }


    public final class ViewHolder{

        public TextView busnameview;
        public TextView busnoView;
        public TextView starttimeView;
        public TextView endtimeView;
        public TextView startwork_startlocationView;
        public TextView startwork_endlocationView;
        public TextView gooffwork_startlocationView;
        public TextView gooffwork_endlocationView;
        public TextView tvHeader;
        public ImageButton iv_delete_scheduled_bus;
        public LinearLayout ll_delete_sheduled_bus;
    }
}
