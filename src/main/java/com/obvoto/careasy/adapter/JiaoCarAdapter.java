/*
 * Binds a list of JiaoCheCarBean records to list rows and wires each row's buttons to actions on
 * that record. The confirm button opens JiaocheVerActivity with the bean. The void and failure
 * buttons each show a dialog, then post a request through HttpPostAsyncTask. On a "success" result
 * the record is removed from the shared list and a Handler message is queued that calls
 * notifyDataSetChanged. The list passed to the constructor is kept by reference, so these removals
 * also change the caller's list. The Context must be an Activity, because the click handlers cast
 * it for dialogs, toasts and dialing.
 */
package com.obvoto.careasy.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.JiaocheVerActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.JiaoCheCarBean;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JiaoCarAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The caller's list, held by reference. getView reads it by position and the void and failure
	 * callbacks remove from it, so the row count drops after a successful request.
	 */
	private List<JiaoCheCarBean> listData;
	private Context mContext;
	/**
	 * The most recently created failure-reason dialog. Its submit and cancel buttons dismiss
	 * whatever this field holds at the moment they are clicked.
	 */
	private AlertDialog customDialog;

	/**
	 * Index of the row that a void or failure request was last sent for. Both the void flow
	 * and the failure flow write it; removals look the row up again when the request succeeds.
	 */
	private int deleteposition = 0;

	public JiaoCarAdapter(Context context, List<JiaoCheCarBean> mData) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		listData = mData;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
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
		// Views are inflated and looked up only when no recycled row is given. The holder stored
		// as the tag lets recycled rows skip the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.car_easy_jiaoche_fragment_waitshenhe_item, null);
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
			holder.usedaysView = (TextView) convertView
					.findViewById(R.id.usedays);

			holder.confirmfailedBtn = (Button) convertView
					.findViewById(R.id.confirmfailed);
			holder.userphoneView = (TextView) convertView
					.findViewById(R.id.userphone);
			holder.usepersonView = (TextView) convertView
					.findViewById(R.id.useperson);
			holder.confirmBtn = (Button) convertView
					.findViewById(R.id.confirm);
			holder.feidanBtn = (Button) convertView
					.findViewById(R.id.feidan);
			holder.uplocationView = (TextView) convertView
					.findViewById(R.id.uplocation);
			holder.downlocationView = (TextView) convertView
					.findViewById(R.id.downlocation);
			holder.paicheInfoView = (TextView) convertView
					.findViewById(R.id.haspai);
			holder.beizuView = (TextView) convertView
					.findViewById(R.id.beizu);
			holder.callshenqingphoneLayout =(LinearLayout)convertView
					.findViewById(R.id.callshenqingphone);
			holder.calluserphoneLayout = (LinearLayout)convertView
					.findViewById(R.id.calluserphone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is set again on each bind, because a recycled row still shows the values of
		// the record it displayed before.
		holder.carNoView.setText(listData.get(position).getCarnos());
		holder.snoView.setText(listData.get(position).getSn());
		holder.timeView.setText(listData.get(position).dateCreated);
		holder.applyidView.setText(listData.get(position).getUsername());
		holder.applydanweiView.setText(listData.get(position).getAddOrganName());
		holder.ispaidriverView.setText(listData.get(position).getSijiname());
		String renshu = listData.get(position).getRenshu();
		// The server may send the text "null" as well as an empty value. For example, "3" shows as
		// "3" plus the persondanwei suffix, while null, "" or "null" shows "0" plus the suffix.
		if(!TextUtils.isEmpty(renshu) && !renshu.equals("null")){
			holder.usernumView
					.setText(renshu+mContext.getResources().getString(R.string.persondanwei));
		}else{
			holder.usernumView
					.setText("0"+mContext.getResources().getString(R.string.persondanwei));
		}

		holder.cartypeView.setText(listData.get(position).getTypename());
		holder.carselectView.setText(listData.get(position).getScope());
		holder.startDateView
				.setText(listData.get(position).startusetime);
		holder.reasonView.setText(listData.get(position).getReason());
		holder.paicarTimeView.setText(listData.get(position).getPaichetime());
		holder.usedaysView.setText(listData.get(position).getDays());
		holder.beizuView.setText(listData.get(position).getBeizu());
		String uplocation = listData.get(position).getUpplace();
		String downlocation = listData.get(position).getDownplace();
		String jiaocheTime = listData.get(position).getJiaochetime();
		String paicheInfoStr = listData.get(position).getPaicarno();
		// Several entries arrive joined by "|" and are shown one per line, so "A|B" becomes A and
		// B on separate lines.
		paicheInfoStr = paicheInfoStr.replace("|", "\n");
		holder.paicheInfoView.setText(paicheInfoStr);
		// A missing value, whether empty or the literal "null", falls back to the nullstr
		// resource. The same test is used below for the drop-off place, hand-over time and phones.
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
		if (TextUtils.isEmpty(jiaocheTime) || "null".equals(jiaocheTime)) {
			holder.jiaocheTimeView.setText(mContext.getResources().getString(R.string.nullstr));
		} else {
			holder.jiaocheTimeView.setText(listData.get(position).getJiaochetime());
		}

		String usephone = listData.get(position).getUsepersonphone();
		if (TextUtils.isEmpty(usephone) || "null".equals(usephone)) {
			holder.userphoneView.setText(mContext.getResources().getString(R.string.nullstr));
		} else {
			holder.userphoneView.setText(usephone);
		}

		String useperson = listData.get(position).getUseperson();
		if (TextUtils.isEmpty(useperson) || "null".equals(useperson)) {
			// With no user person, the applicant's user name is shown instead.
			holder.usepersonView
					.setText(listData.get(position).getUsername());
		} else {
			holder.usepersonView.setText(useperson);
		}


		String myphone = listData.get(position).getAddUserPhone();
		if (TextUtils.isEmpty(myphone) || "null".equals(myphone)) {
			holder.mysonphoneView.setText(mContext.getResources().getString(R.string.nullstr));
		} else {
			holder.mysonphoneView
					.setText(myphone);
		}

		// Listeners are set again on every bind, so a recycled row acts on its current position
		// rather than the one it was created for. Each listener reads listData at click time.
		holder.confirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				JiaoCheCarBean carInfor = listData.get(position);
				Intent jiaocheintent = new Intent(mContext,
						JiaocheVerActivity.class);
				Bundle mBundle = new Bundle();
				// The whole bean is passed as a Serializable extra under the key "carInfor", which
				// the started activity has to read with the same key.
				mBundle.putSerializable("carInfor", carInfor);
				jiaocheintent.putExtras(mBundle);
				mContext.startActivity(jiaocheintent);
			}
		});

		holder.feidanBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String titlestr = ActivityUtils.getStringXmlValue(mContext,
						R.string.app_name_tip);
				String subtitle = ActivityUtils.getStringXmlValue(mContext,
						R.string.feidanmsg);
				String btnok = ActivityUtils.getStringXmlValue(mContext,
						R.string.dialog_ok);
				String btncancel = ActivityUtils.getStringXmlValue(mContext,
						R.string.cancel);
				// The request is sent only from the confirm callback; the cancel callback just
				// dismisses the dialog.
				ActivityUtils.getBuilderSubmit((Activity) mContext, titlestr,
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(
									SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								// The bean is captured before the async call so that the bean
								// itself, not the position, is removed later. By then the position
								// may point to another record if the list has changed.
								final JiaoCheCarBean carBean = listData.get(position);
								Map<String, String> reqParmMap = new HashMap<String, String>();
								// The void endpoint takes the record id under the key "applyid",
								// while the failure request uses "id".
								reqParmMap.put("applyid",carBean.getId());
								HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(
										mContext, null);
								commAsyncTask.setShowDialog(0);
								commAsyncTask
										.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
											@Override
											public void postFormComplete(
													Map<String, Object> resultMap,
													Map<String, String> reqMap) {
												deleteposition = position;
												deleteposition = position;
												String result = (String) resultMap
														.get("result");
												String message = (String) resultMap
														.get("message");
												// Only an exact "success" counts. Any other result,
												// including a missing one, just toasts the server
												// message.
												if (!TextUtils.isEmpty(result)
														&& "success"
																.equals(result)) {
													// sendMessage queues the refresh on the handler's
													// looper. When this callback runs on that same
													// thread, the bean is removed before
													// notifyDataSetChanged runs.
													Message msg = new Message();
													msg.what = 3;
													mHandler.sendMessage(msg);
													listData.remove(carBean);
													// Concatenating with "" turns a null message into
													// the text "null" instead of throwing.
													ActivityUtils.toast((Activity)mContext,""+message);
												} else {
													ActivityUtils.toast((Activity)mContext,""+message);
												}
											}
										});

								commAsyncTask.execute(Constant.FEIDAN_URL,
										reqParmMap);
							}
						}, new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(
									SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
							}
						}, btnok, btncancel, subtitle, 3);

			}
		});

		holder.confirmfailedBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bean is taken when the button is clicked, so the submitted id belongs to the
				// record shown at that moment.
				final JiaoCheCarBean carInfor = listData.get(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				LayoutInflater factory = LayoutInflater.from(mContext);
				View layout = factory.inflate(
						R.layout.car_easy_jiaoche_failed_dialog, null);
				final TextView reasonView = (TextView) layout
						.findViewById(R.id.et_reason);
				Button submitBtn = (Button) layout
						.findViewById(R.id.dialogsubmit);
				Button cancelBtn = (Button) layout
						.findViewById(R.id.dialogcancel);

				submitBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String reasonstr = reasonView.getText().toString()
								.trim();
						// An empty or whitespace-only reason, trimmed above, sends nothing and
						// only toasts a prompt.
						if (TextUtils.isEmpty(reasonstr)) {
							ActivityUtils.toast((Activity)mContext,R.string.pleasesubmitreason);
						} else {
							deleteposition = position;
							failedJiaoCarTask(carInfor.getId(),reasonstr.trim());
						}
						// The dialog closes in both branches, so after the empty-reason toast the
						// user must open it again.
						if (customDialog != null ) {
							customDialog.dismiss();
						}
					}
				});

				cancelBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if(customDialog!=null){
							customDialog.dismiss();
						}

					}
				});

				builder.setTitle(R.string.qurenfailedstr);
				builder.setView(layout);
				// The dialog is stored in the field before either button can be clicked, so both
				// listeners find it set.
				customDialog = builder.create();
				customDialog.show();

			}
		});

		holder.callshenqingphoneLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Dials the applicant's phone as stored on the bean; this handler does not apply
				// the empty or "null" check used for display.
				String phone = listData.get(position).getAddUserPhone();
				ActivityUtils.dial(phone, (Activity) mContext);
			}
		});

		holder.calluserphoneLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String phone = listData.get(position).getUsepersonphone();
				ActivityUtils.dial(phone,(Activity)mContext);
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
		public  TextView usedaysView;
		public  Button confirmfailedBtn;
		public  TextView userphoneView;
		public  TextView usepersonView;
		public  Button confirmBtn;
		public  Button feidanBtn;
		public  TextView uplocationView;
		public  TextView downlocationView;
		public  TextView paicheInfoView;
		public  TextView beizuView;
		public LinearLayout callshenqingphoneLayout;
		public LinearLayout calluserphoneLayout;
	}

	/**
	 * The Handler is bound to the looper of the thread that constructs the adapter. Codes 1, 2 and
	 * 3 all just call notifyDataSetChanged, and any other code does nothing. The failure flow
	 * sends 2 and the void flow sends 3.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			if (code == 1) {
				notifyDataSetChanged();
			} else if (code == 2) {
				notifyDataSetChanged();
			} else if (code == 3) {
				notifyDataSetChanged();
			}
		}

	};

	/**
	 * Posts the id to PAICHE_CAR_URL, and "" + id turns a null id into the text "null". The
	 * completion listener is empty, so the result is neither shown nor applied to the list.
	 */
	private void submitJiaoCarTask(String id) {
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("id", "" + id);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(mContext, null);
		commAsyncTask.setShowDialog(1);
		Log.e("gac", "Request Message");
		commAsyncTask
				.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(Map<String, Object> resultMap,
							Map<String, String> reqMap) {

					}
				});

		commAsyncTask.execute(Constant.PAICHE_CAR_URL, reqParmMap);
	}

	/**
	 * Posts the id and reason to JIAOCHE_FAILED_URL. On "success" it removes the row with that
	 * id and queues refresh code 2, and the server message is toasted either way.
	 */
	private void failedJiaoCarTask(final String id, String reason) {
		Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("id", id);
		reqParmMap.put("reason", reason);
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(mContext, null);
		commAsyncTask.setShowDialog(1);
		commAsyncTask
				.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
					@Override
					public void postFormComplete(Map<String, Object> resultMap,
							Map<String, String> reqMap) {
						// Removal matches the id rather than a position, so it finds the row even
						// if the list shifted after the click. Only the first match is removed,
						// because of the break.
						if (((String) resultMap.get("result"))
								.equals("success")) {
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
							for (int i = 0; i < listData.size(); i++) {
								if (TextUtils.equals(listData.get(i).getId(), id)) {
									listData.remove(i);
									break;
								}
							}
						}
						ActivityUtils.toast((Activity)mContext,resultMap.get("message").toString());

					}
				});

		commAsyncTask.execute(Constant.JIAOCHE_FAILED_URL, reqParmMap);

	}
}
