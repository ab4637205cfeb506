package com.obvoto.careasy.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.bean.GWApplyFileBean;

import java.util.List;

/**
 * 附件列表：同一分类的附件连在一起，每类第一行前显示分类名，点附件用系统程序打开
 */
public class AttachAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<GWApplyFileBean> listData;

	public AttachAdapter(Context context, List<GWApplyFileBean> mData) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		listData = mData;
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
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
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		final GWApplyFileBean bean = listData.get(position);
		TextView header = (TextView) convertView.findViewById(android.R.id.text1);
		TextView name = (TextView) convertView.findViewById(android.R.id.text2);
		boolean first = position == 0 || !TextUtils.equals(bean.getType(), listData.get(position - 1).getType());
		header.setVisibility(first ? View.VISIBLE : View.GONE);
		header.setText(bean.getType());
		name.setText(bean.getName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(bean.getUrl())) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getUrl()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
