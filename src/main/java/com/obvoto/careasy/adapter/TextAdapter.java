/*
 * Text-only list with a single selection: each string is drawn as a padded TextView whose
 * background is the selected or normal drawable id passed in. A click moves the selection and then
 * calls the registered listener. The selection lives in selectedPos and changes only through
 * setSelectedPosition, which redraws the list.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * 文字列表适配器（城市等选择列表）：选中的条目用选中背景显示，点击条目时回调 OnItemClickListener。
 */
public class TextAdapter extends ArrayAdapter<String> {

	private Context mContext;
	private String[] mArray;
	private int selectedPos = -1;
	private int selectedDrawble;
	private int normalDrawbleId;
	private float textSize = 15;
	private OnItemClickListener mOnItemClickListener;

	public TextAdapter(Context context, String[] array, int sId, int nId) {
		super(context, android.R.layout.simple_list_item_1, array);
		mContext = context;
		mArray = array;
		selectedDrawble = sId;
		normalDrawbleId = nId;
	}

	/** 设置选中的位置，并刷新列表 */
	public void setSelectedPosition(int pos) {
		// Negative or out-of-range positions are ignored, keeping the old selection and skipping
		// the redraw.
		if (mArray != null && pos >= 0 && pos < mArray.length) {
			selectedPos = pos;
			notifyDataSetChanged();
		}
	}

	public int getSelectedPosition() {
		return selectedPos;
	}

	public void setTextSize(float tSize) {
		// Nothing is redrawn here; the new size applies as rows are next bound.
		textSize = tSize;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = new TextView(mContext);
			// 12 dp is converted to pixels only when a view is created; recycled views keep the
			// padding they already have.
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mContext.getResources().getDisplayMetrics());
			view.setPadding(pad, pad, pad, pad);
		} else {
			view = (TextView) convertView;
		}
		// Reapplied on every bind so recycled views pick up a size changed by setTextSize.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setText(mArray[position]);
		view.setBackgroundResource(position == selectedPos ? selectedDrawble : normalDrawbleId);
		// The listener is replaced on every bind because a recycled view may still hold one for
		// another position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedPosition(position);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
				}
			}
		});
		return view;
	}

	/** 条目点击回调 */
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
