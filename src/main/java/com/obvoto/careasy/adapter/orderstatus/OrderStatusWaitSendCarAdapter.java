/*
 * Shows orders waiting for a car to be dispatched as list rows, one per OrderStatusBean, each with
 * buttons to cancel, modify, view details and dial two phone numbers. getView reuses rows through
 * a ViewHolder kept in the view tag. It fills each text field from the bean at that position and
 * shows a placeholder string when a value is empty or the literal text "null". It then binds click
 * listeners that capture the position. Cancelling runs deleteOrder, whose network callback removes
 * the bean from listData and sends message 1 to mHandler, which refreshes the list and calls the
 * DelListener.
 */
package com.obvoto.careasy.adapter.orderstatus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarToCompanyActivity;
import com.obvoto.careasy.activity.orderstatus.ApplyCarInOutActivity;
import com.obvoto.careasy.activity.orderstatus.OrderCarStatusActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.OrderStatusBean;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待派车
 */
public class OrderStatusWaitSendCarAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<OrderStatusBean> listData;
	/**
	 * Organ id of the current user, compared with each order's organ id when modify is tapped to
	 * decide which screen opens.
	 */
	private String organid;

	/**
	 * The list is kept by reference, so the adapter and the caller share one list and must not
	 * change it from different threads.
	 */
	public OrderStatusWaitSendCarAdapter(Context context, List<OrderStatusBean> mData, String organid){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.listData = mData;
		this.organid = organid;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return listData != null ? listData.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null only when the list is null; a position past the end still throws from
		// List.get.
		return listData != null ? listData.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so row ids cannot tell orders apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and has its child views looked up; a recycled row gets the
		// cached holder from its tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.car_easy_orderstatus_wait_sendcar_fragment_item, null);
			holder.idNoView = (TextView) convertView.findViewById(R.id.idNo);
			holder.startDateView = (TextView) convertView.findViewById(R.id.startDate);
			holder.userpersonView = (TextView) convertView.findViewById(R.id.userperson);
			holder.userpersonphoneView = (TextView) convertView.findViewById(R.id.userpersonphone);
			holder.userpersondanweiView = (TextView) convertView.findViewById(R.id.userpersondanwei);
			holder.uplocationView = (TextView) convertView.findViewById(R.id.uplocation);
			holder.downlocationView = (TextView) convertView.findViewById(R.id.downlocation);
			holder.reasonView = (TextView) convertView.findViewById(R.id.reason);
			holder.usedaysView = (TextView) convertView.findViewById(R.id.days);
			holder.userphoneView = (TextView) convertView.findViewById(R.id.userphone);
			holder.usepersonView = (TextView) convertView.findViewById(R.id.useperson);
			holder.updatelayout = (LinearLayout)convertView.findViewById(R.id.update);
			holder.deleteyout = (LinearLayout)convertView.findViewById(R.id.delete);
			holder.detailsLayout = (LinearLayout)convertView.findViewById(R.id.detailes);
			holder.leacompanyView = (TextView)convertView.findViewById(R.id.leacompany);
			holder.callshenqingphoneLayout = (LinearLayout)convertView.findViewById(R.id.callshenqingphone);
			holder.callusephoneLayout = (LinearLayout)convertView.findViewById(R.id.callusephone);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		String uplocation = listData.get(position).getUpplace();
		String downlocation = listData.get(position).getDownplace();
		String sartdate = listData.get(position).getStartusetime();
		// An empty organ name falls back to the nullstr resource. setText with the resource id
		// gives the same text as the getString calls below.
		if(TextUtils.isEmpty(listData.get(position).getOrganname())){
			holder.leacompanyView.setText(R.string.nullstr);
		}else{
			holder.leacompanyView.setText(listData.get(position).getOrganname());
		}
		holder.idNoView.setText(listData.get(position).getSn());

		// The string "null" counts as missing just like an empty value, so neither reaches the
		// date formatter.
		if(TextUtils.isEmpty(sartdate) || "null".equals(sartdate)){
			holder.startDateView.setText(mContext.getResources().getString(R.string.nullstr));
		}else{
			// The raw value is converted by DateUtils.getFormatFromLong before display.
			sartdate = DateUtils.getFormatFromLong(sartdate);
			holder.startDateView.setText(sartdate);
		}

		if(TextUtils.isEmpty(uplocation) || "null".equals(uplocation)){
			holder.uplocationView.setText(mContext.getResources().getString(R.string.nullstr));
		}else{
			holder.uplocationView.setText(uplocation);
		}
		if(TextUtils.isEmpty(downlocation) || "null".equals(downlocation)){
			holder.downlocationView.setText(mContext.getResources().getString(R.string.nullstr));
		}else{
			holder.downlocationView.setText(downlocation);
		}

		// When no handler is set, the applicant's name is shown instead of a placeholder.
		String useperson = listData.get(position).getUseperson();//承办人
		if(TextUtils.isEmpty(useperson) || "null".equals(useperson)){
			holder.usepersonView.setText(listData.get(position).getUsername());//申请人
		}else{
			holder.usepersonView.setText(useperson);
		}

		String myphone = listData.get(position).getPhone();//用车联系人
		// Reads the same organ name as the processing unit view above, so both views show one
		// value.
		String userdept = listData.get(position).getOrganname();//用车部门
		if(TextUtils.isEmpty(myphone) || "null".equals(myphone)){
			holder.userpersonphoneView.setText(mContext.getResources().getString(R.string.nullstr));
		}else{
			holder.userpersonphoneView.setText(myphone);
		}
		if(TextUtils.isEmpty(userdept) || "null".equals(userdept)){
			holder.userpersondanweiView.setText(mContext.getResources().getString(R.string.nullstr));
		}else{
			holder.userpersondanweiView.setText(userdept);
		}
		String usephone = listData.get(position).getUsepersonphone();//承办人电话
		if(TextUtils.isEmpty(usephone) || "null".equals(usephone)){
			holder.userphoneView.setText(mContext.getResources().getString(R.string.nullstr));
		}else{
			holder.userphoneView.setText(usephone);
		}
		String days = listData.get(position).getDays();
		// A missing day count leaves the field blank rather than showing the placeholder used
		// elsewhere.
		if(TextUtils.isEmpty(days) || "null".equals(days)){
			holder.usedaysView.setText("");
		}else{
			holder.usedaysView.setText(days);
		}
		// Reason and applicant name are set with no empty or "null" check, so the text "null"
		// would appear as is.
		holder.reasonView.setText(listData.get(position).getReason());
		holder.userpersonView.setText(listData.get(position).getUsername());

		//撤销申请（删除申请）
		holder.deleteyout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Listeners are set again on every bind, so a recycled row always acts on the
				// position it currently shows.
				deleteOrder(listData.get(position).getId(), position);
			}

		});
		//更改车辆信息
		holder.updatelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				String carstatus = listData.get(position).getStatus();
				// Only status "1" allows modifying; any other status, including empty, shows the
				// update-failed toast.
				if(!TextUtils.isEmpty(carstatus) && "1".equals(carstatus)){
					String carorganid = listData.get(position).getOrganId();
					// If either organ id is empty the tap does nothing, with no toast.
					if(!TextUtils.isEmpty(organid) && !TextUtils.isEmpty(carorganid)){
						// A matching organ reopens the in/out application form for this sn with
						// the update title. A different organ opens the company application screen
						// with the order's organ id and dispatch organ name.
						if(organid.equals(carorganid)){
							Intent intent = new Intent(mContext, ApplyCarInOutActivity.class);
							Bundle data = new Bundle();
							data.putString("sn", listData.get(position).getSn());
							data.putString("titlename", mContext.getResources().getString(R.string.applycarstringupdate));
							intent.putExtras(data);
							mContext.startActivity(intent);
						}else{
							//更改为接车，重新派车
							Intent intent = new Intent(mContext, ApplyCarToCompanyActivity.class);
							Bundle data = new Bundle();
							data.putString("organid", listData.get(position).getOrganId());
							data.putString("organname", listData.get(position).getPaicheorganname());
							data.putString("sn", listData.get(position).getSn());
							intent.putExtras(data);
							mContext.startActivity(intent);
			     		}
					}
				}else{
					Toast.makeText(mContext, R.string.updatefailstr, Toast.LENGTH_SHORT).show();
				}
			}

		});
		holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//点击查看详情
				OrderStatusBean carStatus = listData.get(position);

				// The details screen gets the whole bean as a Serializable plus its sn, id, total
				// cost and flag false.
				Intent intent = new Intent(mContext, OrderCarStatusActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("carStatus", carStatus);
				bundle.putString("idenNo", carStatus.getSn());
				bundle.putString("applyId", carStatus.getId());
				bundle.putBoolean("flag", false);
				bundle.putString("feemoney", carStatus.getTotalcost());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		//拨打手机
		holder.callshenqingphoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = listData.get(position).getPhone();
				// The context is cast to Activity here and in deleteOrder, so the adapter must be
				// built with an Activity.
				ActivityUtils.dial(phone, (Activity)mContext);
			}
		});

		//拨打用车人电话
		holder.callusephoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = listData.get(position).getUsepersonphone();
				ActivityUtils.dial(phone, (Activity)mContext);
			}
		});
		return convertView;

	}

	/**
	 * Caches one row's child views so scrolling does not repeat findViewById.
	 */
	public final class ViewHolder {
		public TextView idNoView; // 申请编号
		public TextView startDateView; // 开始日期
		public TextView userpersonView; // 使用人
		/**
		 * Shows the applicant contact phone from getPhone.
		 */
		public TextView userpersonphoneView;
		/**
		 * Shows the department from getOrganname.
		 */
		public TextView userpersondanweiView;
		public TextView uplocationView; // 上车地点
		public TextView downlocationView; // 下车地点
		public TextView reasonView;//用车事由
		public TextView usedaysView;//用车天数
		public TextView userphoneView;//承办人电话
		public TextView usepersonView;//承办人姓名
		public TextView leacompanyView;//处理单位
		public LinearLayout updatelayout;//修改
		public LinearLayout deleteyout;//撤销申请
		public LinearLayout detailsLayout;//点击查看详情
		public LinearLayout callshenqingphoneLayout;//拨打申请人电话
		public LinearLayout callusephoneLayout;//拨打用车人电话
	}

	private int cancelPosition = 0;
	private boolean flag = false;
	/**
	 * Called after a successful cancel. It is used without a null check, so setDelListener must be
	 * called first.
	 */
	public DelListener listener;
	/**
	 * A Handler made with no arguments binds to the Looper of the thread that builds the adapter.
	 * The refresh therefore runs there, normally the main thread, where notifyDataSetChanged
	 * belongs.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Only message 1, sent after a successful cancel, triggers the refresh and callback.
			if (msg.what == 1){
				notifyDataSetChanged();
				listener.delAction();
			}
		};
	};
	/**
	 * Asks for confirmation, then posts the row id to the cancel URL. On a "success" result it
	 * removes the order that was at postion from listData, the same list object the caller passed
	 * in, so the caller's list shrinks too.
	 */
	private void deleteOrder(final String id, final int postion){
		// The bean is captured now and later removed by object, not index, so the right order goes
		// even if positions shift before the response arrives.
		final OrderStatusBean order = listData.get(postion);
		ActivityUtils.getBuilderSubmit((Activity)mContext, mContext.getString(R.string.cancleapply), new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {


						// A new task is created on each confirmation, since an AsyncTask can be
						// executed only once.
						HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(mContext, null);

						Map<String, String> reqParmMap = new HashMap<String, String>();
						reqParmMap.put("id", id);
						commAsyncTask.setShowDialog(2);
						commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

							@Override
							public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
								// The server message is shown whether or not the cancel succeeded.
								// Only a result of exactly "success" removes the row.
								ActivityUtils.toast((Activity) mContext, resultMap.get("message").toString());
								if(((String) resultMap.get("result")).equals("success")){
									listData.remove(order);
									//更新数据在界面
									Message msg = new Message();
									msg.what=1;
									// The refresh is posted through mHandler instead of being done
									// inline in the callback.
									mHandler.sendMessage(msg);
								}
							}
						});
						// Sends the order id as the single form field to the cancel endpoint.
						commAsyncTask.execute(Constant.CANCELAPPLYURL, reqParmMap);
						// The dialog closes as soon as the request starts, without waiting for the
						// response.
						sweetAlertDialog.dismiss();
					}

				}, new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						// The cancel button only closes the dialog; no request is sent.
						sweetAlertDialog.dismiss();
					}
				},mContext.getString(R.string.ok) , mContext.getString(R.string.cancel),
				mContext.getString(R.string.submitcancel),
				3);
	}

	/**
	 * Lets the owning screen react once a cancelled order has been removed and the list redrawn.
	 */
	public interface DelListener{
		public void delAction();
	}
	/**
	 * Replaces any earlier listener; only one is held at a time.
	 */
	public void setDelListener(DelListener delListener) {
		this.listener = delListener;
	}
}
