/*
 * Binds evaluation entries to rows that show the author's name, the text and the date, reusing
 * recycled rows through a holder stored in each row's tag. The content text is colored by
 * comparing the entry's organization id with the organid given to the constructor.
 */
package com.obvoto.careasy.adapter.myorder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.EvaluateBean;

import java.util.List;

public class EvalAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private List<EvaluateBean> listData;
	private String organid;
	private Context context;
	
	public EvalAdapter(Context context,List<EvaluateBean> mData,String organid){
		mInflater = LayoutInflater.from(context);
		listData = mData;
		this.organid = organid;
		this.context = context;
	}
	
	public int getCount() {
		return listData.size();
	}

	public Object getItem(int arg0) {
		return listData.get(arg0);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.car_easy_from_eval_item, null);
			holder.fromcontenttView = (TextView) convertView.findViewById(R.id.fromcontent);
			holder.nameView = (TextView) convertView.findViewById(R.id.fromname);
			holder.timeView = (TextView) convertView.findViewById(R.id.fromtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(listData.get(position).getAddUsername());
		holder.fromcontenttView.setText(listData.get(position).getContent());
		holder.timeView.setText(listData.get(position).getDate());
		// Concatenating with "" turns whatever getAddOrganid returns into text. An id of 12
		// therefore equals organid "12" and gives black text, and any other id gives red.
		String adduserid = ""+listData.get(position).getAddOrganid();
		// With an empty organid neither color is set, so a recycled row keeps the color from its
		// previous entry.
		if(!TextUtils.isEmpty(organid)){
			if(organid.equals(adduserid)){
				holder.fromcontenttView.setTextColor(context.getResources().getColor(R.color.black));
			}else{
				holder.fromcontenttView.setTextColor(context.getResources().getColor(R.color.red));
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the row's views. One instance is kept in the tag of each inflated row.
	 */
	public final class ViewHolder {
		public TextView fromcontenttView;
		public TextView nameView;
		public TextView maohaoView;
		public TextView timeView;
	}

}
