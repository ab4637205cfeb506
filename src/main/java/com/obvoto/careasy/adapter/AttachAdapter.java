/*
 * Shows attachments in the system two-line row, with the type label visible only on the first row
 * of each run of equal types, and opens a file's URL in the system viewer on tap.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvoto.careasy.bean.GWApplyFileBean;

import java.util.List;

/**
 * 附件列表：同一分类的附件连在一起，每类第一行前显示分类名，点附件用系统程序打开
 */
public class AttachAdapter extends RowAdapter<GWApplyFileBean> {

	public AttachAdapter(Context context, List<GWApplyFileBean> mData) {
		super(context, mData, android.R.layout.simple_list_item_2);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// Compares only with the previous row, so grouping depends on list order: types A, A, B, A
		// show the label on rows 0, 2 and 3. TextUtils.equals treats two null types as equal.
		boolean first = position == 0 || !TextUtils.equals(mList.get(position).getType(), mList.get(position - 1).getType());
		convertView.findViewById(android.R.id.text1).setVisibility(first ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	protected void bind(View row, final GWApplyFileBean bean) {
		((TextView) row.findViewById(android.R.id.text1)).setText(bean.getType());
		((TextView) row.findViewById(android.R.id.text2)).setText(bean.getName());
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a row with an empty or null URL does nothing.
				if (!TextUtils.isEmpty(bean.getUrl())) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getUrl()));
					// NEW_TASK lets the activity start even when mContext is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		});
	}
}
