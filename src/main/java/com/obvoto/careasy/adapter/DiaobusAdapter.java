/*
 * Builds each grid cell in code as a vertical, centred stack of an icon and a name label. When the
 * count string is meaningful, the pending count is appended to the label in parentheses.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.bean.MycarGridViewBean;

import java.util.List;

/**
 * 调度管理九宫格：图标、名称，待处理数量大于0时在名称后显示
 */
public class DiaobusAdapter extends BaseAdapter {

	private Context mContext;
	private List<MycarGridViewBean> listData;

	public DiaobusAdapter(Context context, List<MycarGridViewBean> mData) {
		mContext = context;
		listData = mData;
	}

	@Override
	public int getCount() {
		return listData.size();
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
		// A fresh layout is built on every call, and convertView is never reused.
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(8, 16, 8, 16);
		MycarGridViewBean model = listData.get(position);
		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(model.getImgid());
		// These are raw pixels, not density-scaled, so the icon looks smaller on denser screens.
		layout.addView(imageView, new LinearLayout.LayoutParams(120, 120));
		TextView nameView = new TextView(mContext);
		nameView.setGravity(Gravity.CENTER);
		String num = model.getNum();
		String name = model.getName() == null ? "" : model.getName().trim();
		// The count is skipped when it is empty, null, the literal text "null" or "0". Example:
		// name " Audit " with num "3" shows "Audit(3)", and with num "0" it shows "Audit".
		if (!TextUtils.isEmpty(num) && !"null".equals(num) && !"0".equals(num)) {
			name = name + "(" + num + ")";
		}
		nameView.setText(name);
		layout.addView(nameView);
		return layout;
	}
}
