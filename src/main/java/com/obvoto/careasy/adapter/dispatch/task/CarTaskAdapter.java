/*
 * Lists pending car applications for dispatch, fills each row's text fields from a TaskBean and
 * wires a dispatch button that opens ProvinceDiaoduActivity. The role, organ and user ids, the
 * transfer value and the whole-province flag passed to the constructor are kept unchanged and
 * copied into the Bundle of every launch, together with the clicked bean as a Parcelable. The
 * isShowPaiche flag decides, for the whole adapter, whether the dispatch button appears.
 */
package com.obvoto.careasy.adapter.dispatch.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.diaodu.provincediaodu.ProvinceDiaoduActivity;
import com.obvoto.careasy.bean.TaskBean;

import java.util.List;

/**
 * 省直调度的待处理申请：每行显示申请信息，点“派车”进入调度详情（转内部用车或转外部租赁）
 */
public class CarTaskAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<TaskBean> listData;
	private String roleType;
	private String organId;
	private String userId;
	private boolean isShowPaiche;
	private String orderTransfer;
	private String isAllDiaodu;

	public CarTaskAdapter(Context context, List<TaskBean> mData, String roleType, String organId, String userId,
			boolean isShowPaiche, String orderTransfer, String isAllDiaodu) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		listData = mData;
		this.roleType = roleType;
		this.organId = organId;
		this.userId = userId;
		this.isShowPaiche = isShowPaiche;
		this.orderTransfer = orderTransfer;
		this.isAllDiaodu = isAllDiaodu;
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

	/**
	 * Writes value into the TextView with the given id and turns null, empty and the literal text
	 * "null" into an empty string, so a row never shows the word null; for example "null" becomes
	 * "" and "A1" stays "A1".
	 */
	private static void text(View row, int id, String value) {
		((TextView) row.findViewById(id)).setText(TextUtils.isEmpty(value) || "null".equals(value) ? "" : value);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates with a null parent, so the root layout params in the XML are not applied; a
			// reused row skips this step and is fully rebound below.
			convertView = mInflater.inflate(R.layout.car_easy_diaodu_car_item, null);
		}
		TaskBean bean = listData.get(position);
		text(convertView, R.id.sno, bean.getSn());
		text(convertView, R.id.applyid, bean.getUsername());
		// Shows the company name whenever it is non-null, even if it is empty; otherwise it falls
		// back to the adding organ's name.
		text(convertView, R.id.applydanwei, bean.getCompany() != null ? bean.getCompany() : bean.getAddOrganName());
		// Prefers the named use-car persons over the single useperson field, using the same
		// non-null test.
		text(convertView, R.id.useperson, bean.getUseCarPersonNames() != null ? bean.getUseCarPersonNames() : bean.getUseperson());
		text(convertView, R.id.usernum, bean.getRenshu());
		text(convertView, R.id.startDate, bean.getStartusetime());
		text(convertView, R.id.usedays, bean.getDays());
		text(convertView, R.id.uplocation, bean.getUpplace());
		text(convertView, R.id.downlocation, bean.getDownplace());
		text(convertView, R.id.reason, bean.getReason());
		text(convertView, R.id.cartype, bean.getTypename());
		text(convertView, R.id.mysonphone, bean.getAddUserPhone());
		text(convertView, R.id.userpersonphoneuse, bean.getUsepersonphone());
		// Always hides the reject button in this shared layout, so dispatch is the only action
		// offered.
		convertView.findViewById(R.id.jujue).setVisibility(View.GONE);
		View paicar = convertView.findViewById(R.id.paicar);
		paicar.setVisibility(isShowPaiche ? View.VISIBLE : View.GONE);
		// Sets a new listener on every bind, so a recycled row's button acts on the position the
		// row now shows.
		paicar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProvinceDiaoduActivity.class);
				Bundle bundle = new Bundle();
				// Reads the bean from the list again at click time through the captured position,
				// so it reflects the list contents at the moment of the click.
				bundle.putParcelable("carInfor", listData.get(position));
				bundle.putString("role_type", roleType);
				bundle.putString("organid", organId);
				bundle.putString("userid", userId);
				bundle.putString("ordertransfer", orderTransfer);
				bundle.putString("isalldiaodu", isAllDiaodu);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
