/*
 * Binds JiaoCheCarBean records to rows of the has-verify layout for display only, reusing row
 * views through a ViewHolder kept in each view's tag. Unlike JiaoCarAdapter it has no confirm,
 * void or failure actions; its only click handler dials the user person's phone. The constructor
 * keeps the caller's list by reference. The Context is cast to Activity when dialing, so it must
 * be an Activity.
 */
package com.obvoto.careasy.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.JiaoCheCarBean;
import com.obvoto.careasy.utils.ActivityUtils;

import java.util.List;

public class JiaoCarHasVerifyAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<JiaoCheCarBean> listData;
	private Context mContext;

	public JiaoCarHasVerifyAdapter(Context context, List<JiaoCheCarBean> mData) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		listData = mData;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the view stays empty instead of failing.
		return listData != null ? listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listData != null ? listData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids from this adapter cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
			 {
		ViewHolder holder = null;
		// Views are inflated and looked up only when no recycled row is given; otherwise the
		// holder is taken back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.car_easy_jiaoche_has_verify_item, null);
			holder.carNoView = (TextView) convertView
					.findViewById(R.id.carnos);
			holder.snoView = (TextView) convertView.findViewById(R.id.sno);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.applyidView = (TextView) convertView
					.findViewById(R.id.applyid);
			holder.mysonphoneView = (TextView) convertView
					.findViewById(R.id.mysonphone);
			holder.applydanweiView = (TextView) convertView
					.findViewById(R.id.applydanwei);
			holder.ispaidriverView = (TextView) convertView
					.findViewById(R.id.ispaidriver);
			holder.usernumView = (TextView) convertView
					.findViewById(R.id.usernum);
			holder.cartypeView = (TextView) convertView
					.findViewById(R.id.cartype);
			holder.carselectView = (TextView) convertView
					.findViewById(R.id.carselect);
			holder.startDateView = (TextView) convertView
					.findViewById(R.id.startDate);
			holder.reasonView = (TextView) convertView.findViewById(R.id.reason);
			holder.paicarTimeView = (TextView) convertView
					.findViewById(R.id.paicartime);
			holder.jiaocheTimeView = (TextView) convertView
					.findViewById(R.id.jiaochetime);
			holder.uplocationView = (TextView) convertView
					.findViewById(R.id.uplocation);
			holder.downlocationView = (TextView) convertView
					.findViewById(R.id.downlocation);
			holder.usedayView = (TextView) convertView
					.findViewById(R.id.usedays);
			holder.paicheInfoView = (TextView) convertView
					.findViewById(R.id.haspai);
			holder.beizuView = (TextView) convertView
					.findViewById(R.id.beizu);
			holder.calluserphoneLayout = (LinearLayout) convertView
					.findViewById(R.id.calluserphone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is rebound each time, because a recycled row still holds the values of its
		// previous record.
		holder.carNoView.setText(listData.get(position).getCarnos());
		holder.snoView.setText(listData.get(position)
				.getSn());
		holder.timeView.setText(listData.get(position)
				.getDateCreated());
		// In this layout the applicant field shows the user person and the phone field shows the
		// user person's phone, rather than the applicant's user name and phone used in
		// JiaoCarAdapter.
		holder.applyidView
				.setText(listData.get(position).getUseperson());
		holder.mysonphoneView.setText(listData.get(position)
				.getUsepersonphone());
		holder.applydanweiView.setText(listData.get(position)
				.getAddOrganName());
		holder.ispaidriverView.setText(listData.get(position)
				.getSijiname());
		String renshu = listData.get(position).getRenshu();
		// A missing count, whether empty or "null", shows the nullstr text here instead of "0"
		// with the unit. For example, "4" shows as "4" plus persondanwei.
		if(!TextUtils.isEmpty(renshu) && !"null".equals(renshu)){
			holder.usernumView.setText(listData.get(position).getRenshu()
					+ mContext.getResources().getString(R.string.persondanwei));
		}else{
			holder.usernumView.setText(mContext.getResources().getString(R.string.nullstr));
		}

		holder.cartypeView.setText(listData.get(position)
				.getTypename());
		holder.carselectView.setText(listData.get(position)
				.getScope());
		holder.startDateView.setText(listData.get(position)
				.getStartusetime());
		holder.reasonView
				.setText(listData.get(position).getReason());
		holder.paicarTimeView.setText(listData.get(position)
				.getPaichetime());
		// The hand-over time is shown as given, without the "null" fallback used for the places
		// below.
		holder.jiaocheTimeView.setText(listData.get(position)
				.getJiaochetime());
		holder.usedayView.setText(listData.get(position).getDays());
		String uplocation = listData.get(position).getUpplace();
		String downlocation = listData.get(position).getDownplace();
		String paicheInfoStr = listData.get(position).getPaicarno();
		// "|" separators become line breaks, one dispatched entry per line, so "A|B" shows on two
		// lines.
		paicheInfoStr = paicheInfoStr.replace("|", "\n");
		holder.paicheInfoView.setText(paicheInfoStr);
		holder.beizuView.setText(listData.get(position).getBeizu());
		if (TextUtils.isEmpty(uplocation) || "null".equals(uplocation)) {
			holder.uplocationView.setText(mContext.getResources().getString(R.string.nullstr));
		} else {
			holder.uplocationView.setText(uplocation);
		}

		if (TextUtils.isEmpty(downlocation) || "null".equals(downlocation)) {
			holder.downlocationView.setText(mContext.getResources().getString(R.string.nullstr));
		} else {
			holder.downlocationView.setText(downlocation);
		}

		// The listener is reset on each bind so a recycled row dials the phone of its current
		// record, read from listData at click time.
		holder.calluserphoneLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String phone = listData.get(position).getUsepersonphone();
				ActivityUtils.dial(phone, (Activity) mContext);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public  TextView carNoView;
		public  TextView snoView;
		public  TextView timeView;
		public  TextView applyidView;
		public  TextView mysonphoneView;
		public  TextView applydanweiView;
		public  TextView ispaidriverView;
		public  TextView usernumView;
		public  TextView cartypeView;
		public  TextView carselectView;
		public  TextView startDateView;
		public  TextView reasonView;
		public  TextView paicarTimeView;
		public  TextView jiaocheTimeView;
		public  TextView uplocationView;
		public  TextView downlocationView;
		public  TextView usedayView;
		public  TextView paicheInfoView;
		public  TextView beizuView;
		public LinearLayout calluserphoneLayout;
	}

}
