/*
 * Feeds a list view rows of drivers. Each row shows the car number and driver name, with buttons
 * that open the dialer or an SMS composer for that driver's phone. The constructor picks one of
 * two modes. With a driver list, rows are filled from it. With a count and an integer list,
 * getCount reports itemCount and getView returns rows exactly as inflated. Rows are recycled
 * through ViewHolder tags, so getView rebinds both texts and both click listeners on every call.
 */
package com.obvoto.careasy.adapter.driverstatus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.PublicCarDriverInfo;

import java.util.List;

public class DriverStatusAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PublicCarDriverInfo> data;
    private Context context;

    /**
     * Set only by the count-based constructor; getItem reads from it whenever data is null, so it
     * needs at least itemCount entries.
     */
    private List<Integer> intData;

    /**
     * Row count reported only while data is null; a driver list, once given, decides the count
     * instead.
     */
    private int itemCount;
	
	public DriverStatusAdapter(Context context, List<PublicCarDriverInfo> data) {
		super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

    public DriverStatusAdapter(Context context,int itemCount,List<Integer>intData) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemCount = itemCount;
        this.intData = intData;
    }
	
	@Override
	public int getCount() {
		// A non-null driver list wins, e.g. a list of 3 gives 3 rows even if itemCount is 10.
		return data!=null?data.size():itemCount;
	}

	@Override
	public Object getItem(int position) {
		return data!=null?data.get(position):intData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.car_easy_public_car_driver_status_item, null);
            holder.iv_call=(ImageView) convertView.findViewById(R.id.iv_call);
            holder.iv_message=(ImageView) convertView.findViewById(R.id.iv_message);
            holder.tv_car_no=(TextView) convertView.findViewById(R.id.tv_car_no);
            holder.tv_driver_name=(TextView) convertView.findViewById(R.id.tv_driver_name);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }

        // In count mode there is no driver to bind, so the inflated or recycled row is returned
        // untouched.
        if(data==null)
            return convertView;
        final PublicCarDriverInfo driverInfo=data.get(position);
        // An empty or null car number shows the fixed text 8888 rather than a blank field.
        if(TextUtils.isEmpty(driverInfo.getCarno()))
            holder.tv_car_no.setText("8888");
        else holder.tv_car_no.setText(driverInfo.getCarno());
        holder.tv_driver_name.setText(driverInfo.getDrivername());
        // Listeners are replaced on every call because a recycled row must act on the driver it
        // now shows, captured in the final driverInfo.
        holder.iv_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the dialer with the driver's phone number
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+driverInfo.getPhone()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
        holder.iv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("smsto:"+driverInfo.getPhone()));
                context.startActivity(intent);
            }
        });
        return convertView;
	}

    public int getItemCount() {
        return itemCount;
    }

    /**
     * Changing the count does not redraw anything by itself; the list sees the new value on its
     * next getCount call.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public final class ViewHolder{
		public ImageView iv_call,iv_message;
		public TextView tv_driver_name,tv_car_no;
    }
}
