/*
 * Binds a list of TaskBean dispatch tasks to rows of a list view, filling each row through a
 * ViewHolder that recycled rows reuse. Each row gets four listeners. The assign button opens
 * StartDiaoDuPaicarNewActivity with the task and the caller's role, organization and user ids. The
 * cancel button asks for a reason and posts it with the task id to Constant.CHEDAN_URL. The two
 * phone layouts open the dialer. Both buttons act only when the task's isrun is "0". A successful
 * cancel removes the bean from the shared list and sends message 1 to mHandler, which calls
 * notifyDataSetChanged. The context is cast to Activity for toasts, so it must be one.
 */
package com.obvoto.careasy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.StartDiaoDuPaicarNewActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiaoduCarCompleteAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<TaskBean> listData;

	/**
	 * These three values are read only when building the bundle for the assign activity, where
	 * they are passed on unchanged.
	 */
	private String role_type;
	private String organid;
	private String userid;

	private AlertDialog customDialog;

	/**
	 * Row whose cancel request was last submitted. It is set on submit. Every row shares this
	 * single field.
	 */
	private int deleteposition = 0;

	public DiaoduCarCompleteAdapter(Context context, List<TaskBean> mData, String role_type, String organid, String userid) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		listData = mData;
		this.role_type = role_type;
		this.organid = organid;
		this.userid = userid;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return listData != null ? listData.size() : 0;
	}

	@Override
	public TaskBean getItem(int position) {
		return listData != null ? listData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row layout is inflated only when no recycled view is offered. The holder rides on the
		// view's tag, so findViewById runs once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.car_easy_diaodu_car_complete_item,null);

			holder.snoView = (TextView) convertView.findViewById(R.id.sno);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.applyidView = (TextView) convertView.findViewById(R.id.applyid);
			holder.applydanweiView = (TextView) convertView.findViewById(R.id.applydanwei);
			holder.ispaidriverView = (TextView) convertView.findViewById(R.id.ispaidriver);
			holder.usernumView = (TextView) convertView.findViewById(R.id.usernum);
			holder.cartypeView = (TextView) convertView.findViewById(R.id.cartype);
			holder.carselectView = (TextView) convertView.findViewById(R.id.carselect);
			holder.startDateView = (TextView) convertView.findViewById(R.id.startDate);
			holder.reasonView = (TextView) convertView.findViewById(R.id.reason);
			holder.userdaysView = (TextView) convertView.findViewById(R.id.usedays);
			holder.paicarBtn = (Button) convertView.findViewById(R.id.update);
			holder.paicheInfoView = (TextView) convertView.findViewById(R.id.haspai);
			holder.uplocationView = (TextView) convertView.findViewById(R.id.uplocation);
			holder.downlocationView = (TextView) convertView.findViewById(R.id.downlocation);
			holder.usepersonView = (TextView) convertView.findViewById(R.id.useperson);
			holder.chedanBtn = (Button) convertView.findViewById(R.id.chedan);

			holder.callshenqingphoneLayout = (LinearLayout) convertView.findViewById(R.id.callshenqingphone);
			holder.callusephoneLayout = (LinearLayout) convertView.findViewById(R.id.callusephone);

			holder.mysonphoneView = (TextView) convertView.findViewById(R.id.mysonphone);
			holder.userpersonphoneuseView = (TextView) convertView.findViewById(R.id.userpersonphoneuse);

			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.snoView.setText(listData.get(position).getSn());
		holder.applyidView.setText(listData.get(position).getUsername());
		holder.ispaidriverView.setText(listData.get(position).getSijiname());
		String reshu = listData.get(position).getRenshu();
		// Both an empty value and the literal text "null" count as missing. For example, renshu
		// "3" shows "3" followed by the R.string.ren suffix. The else branch clears the view so a
		// recycled row does not keep the previous task's count.
		if (!TextUtils.isEmpty(reshu) && !"null".equals(reshu)) {
			holder.usernumView.setText(listData.get(position).getRenshu() + mContext.getResources().getString(R.string.ren));
		} else {
			holder.usernumView.setText("");
		}
		holder.startDateView.setText(listData.get(position).getStartusetime());
		holder.reasonView.setText(listData.get(position).getReason());
		// Sets the same view that was filled from getSijiname above, so the value from getDriver
		// is the one displayed.
		holder.ispaidriverView.setText(listData.get(position).getDriver()	);
		holder.mysonphoneView.setText(listData.get(position).getAddUserPhone());
		// Each "|" becomes a line break, so "A|B" shows A and B on two lines.
		String paicheInfoStr = listData.get(position).getPaicarno().replace("|", "\n");
		holder.paicheInfoView.setText(paicheInfoStr);
		String usephone = listData.get(position).getUsepersonphone();
		if (!TextUtils.isEmpty(usephone) && !"null".equals(usephone)) {
			holder.userpersonphoneuseView.setText(usephone);
		} else {
			holder.userpersonphoneuseView.setText(mContext.getResources().getString(R.string.nullstr));
		}
		holder.applydanweiView.setText(listData.get(position).getAddOrganName());
		String carnoortype = listData.get(position).getTypename();
		String selectccarno = listData.get(position).getSelctcarnos();
		// With no type name, the selected car numbers are shown in the car type view instead.
		if (!TextUtils.isEmpty(carnoortype) && !"null".equals(carnoortype)) {
			holder.cartypeView.setText(carnoortype);
		} else {
			holder.cartypeView.setText(selectccarno);
		}
		String useperson = listData.get(position).getUseperson();
		// With no use person, the applicant's username is shown in that place.
		if (!TextUtils.isEmpty(useperson) && !"null".equals(useperson)) {
			holder.usepersonView.setText(useperson);
		} else {
			holder.usepersonView.setText(listData.get(position).getUsername());
		}
		String uplocation = listData.get(position).getUpplace();
		String downlocation = listData.get(position).getDownplace();
		// Missing pickup or drop-off places show the R.string.nullstr text rather than staying
		// empty, so recycled rows are overwritten.
		if (!TextUtils.isEmpty(uplocation) && !"null".equals(uplocation)) {
			holder.uplocationView.setText(uplocation);
		} else {
			holder.uplocationView.setText(mContext.getString(R.string.nullstr));
		}
		if (!TextUtils.isEmpty(downlocation) && !"null".equals(downlocation)) {
			holder.downlocationView.setText(downlocation);
		} else {
			holder.downlocationView.setText(mContext.getString(R.string.nullstr));
		}
		String days = listData.get(position).getDays();
		if (!TextUtils.isEmpty(days) && !"null".equals(days)) {
			holder.userdaysView.setText(days);
		} else {
			holder.userdaysView.setText("");
		}

		// The listener is replaced on every bind, so a recycled button always acts on the position
		// of its current row.
		holder.paicarBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TaskBean carInfor = listData.get(position);
				String isrun = listData.get(position).getIsrun();
				// Only an isrun of exactly "0" opens the assign screen. Any other non-empty value
				// shows the hasrunstr toast. An empty or "null" value does nothing.
				if (!TextUtils.isEmpty(isrun) && !"null".equals(isrun)) {
					if (isrun.equals("0")) {
						Intent intent = new Intent(mContext,StartDiaoDuPaicarNewActivity.class);
						Bundle bundle = new Bundle();
						// The task goes in as a Parcelable under "carInfor", together with
						// flag=true and the three ids from the constructor.
						bundle.putParcelable("carInfor", carInfor);
						bundle.putBoolean("flag", true);
						bundle.putString("role_type", role_type);
						bundle.putString("organid", organid);
						bundle.putString("userid", userid);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					} else {
						ActivityUtils.toast((Activity) mContext,mContext.getString(R.string.hasrunstr));
					}
				}
			}
		});

		holder.chedanBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String isrun = listData.get(position).getIsrun();
				// Uses the same isrun gate as the assign button, but non-"0" values show the
				// cancelhasrunstr toast instead.
				if (!TextUtils.isEmpty(isrun) && !"null".equals(isrun)) {
					if (isrun.equals("0")) {
						// The bean is captured when the dialog opens and is later removed with
						// List.remove(Object). The removal therefore targets this task even if
						// rows shift before the reply arrives.
						final TaskBean bean = listData.get(position);
						View submitDialogView = View.inflate(mContext,R.layout.car_easy_cancel_diaodulist_dialog, null);
						final Dialog submitDialog = ActivityUtils.showDialogByView2(mContext, submitDialogView, mContext.getString(R.string.juejuepaichestr));
						final EditText reasonView = (EditText) submitDialogView.findViewById(R.id.et_reason);
						Button submitBtn = (Button) submitDialogView.findViewById(R.id.dialogsubmit);
						Button cancelBtn = (Button) submitDialogView.findViewById(R.id.dialogcancel);
						submitBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The dialog closes before the request starts, so a second tap on
								// submit cannot reach this listener.
								submitDialog.dismiss();
								String reason = reasonView.getText().toString().trim();
								deleteposition = position;
								String id = bean.getId();
								Map<String, String> reqParmMap = new HashMap<>();
								reqParmMap.put("id", id);
								reqParmMap.put("reason", reason.trim());
								// 创建HttpAsyncTask对象
								HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(mContext,null);
								commAsyncTask.setShowDialog(0);
								commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
									@Override
									public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
										// Only a "result" equal to "success" counts as done. Any
										// other value or a missing one shows the
										// R.string.canceldanfailed toast. Prefixing "" turns a
										// missing message into the text "null".
										String res = (String) resultMap.get("result");
										String message = (String) resultMap.get("message");
										if (!TextUtils.isEmpty(res) && "success".equals(res)) {
											Message msg = new Message();
											msg.what = 1;
											// sendMessage queues the refresh on the handler's
											// looper rather than running it at once.
											mHandler.sendMessage(msg);
											listData.remove(bean);
											ActivityUtils.toast((Activity) mContext,"" + message);
										}else{
											ActivityUtils.toast((Activity) mContext,mContext.getResources().getString(R.string.canceldanfailed));
										}
									}
								});
								// The target URL and the id/reason map are handed to the task,
								// which calls postFormComplete with the parsed result.
								commAsyncTask.execute(Constant.CHEDAN_URL, reqParmMap);
							}
						});
						cancelBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								submitDialog.dismiss();
							}
						});
					} else {
						ActivityUtils.toast((Activity) mContext,	mContext.getString(R.string.cancelhasrunstr));
					}
				}
			}
		});

		holder.callshenqingphoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = listData.get(position).getAddUserPhone();
				// ACTION_DIAL only opens the dialer prefilled with the number and places no call.
				// FLAG_ACTIVITY_NEW_TASK allows starting it from a non-Activity context.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});

		holder.callusephoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = listData.get(position).getUsepersonphone();
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Holds each row's looked-up views. The instance stored in the row's tag is reused whenever
	 * that view is recycled.
	 */
	public final class ViewHolder {
		public TextView snoView;
		public TextView timeView;
		public TextView applyidView;
		public TextView applydanweiView;
		public TextView ispaidriverView;
		public TextView usernumView;
		public TextView cartypeView;
		public TextView carselectView;
		public TextView startDateView;
		public TextView reasonView;
		public TextView userdaysView;
		public Button paicarBtn;
		public Button chedanBtn;
		public TextView paicheInfoView;
		public TextView uplocationView;
		public TextView downlocationView;
		public TextView usepersonView;

		public LinearLayout callshenqingphoneLayout;
		public LinearLayout callusephoneLayout;

		public TextView mysonphoneView;
		public TextView userpersonphoneuseView;
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the adapter. Message what=1 is the only case handled and redraws the list.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				notifyDataSetChanged();
			}
		};
	};

}
