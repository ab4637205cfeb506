/*
 * Shows a list of pending dispatch tasks, one row per TaskBean, and wires each row's buttons to
 * actions on that task. getView inflates a row once, caches its views in a ViewHolder stored as
 * the view's tag, and then on every call rebinds all text and click listeners. Dispatch opens
 * StartDiaoDuPaicarNewActivity with the task and the caller's ids, asking first if the start time
 * has passed. Reject and confirm post to the server, then on success remove the task from the
 * shared list or mark it read, and ask mHandler to refresh the list. The two call rows open the
 * dialer with a phone number from the task.
 */
package com.obvoto.careasy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代待办调度任务Adapter
 */
public class DiaoduCarAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read resources and start activities, and is cast to Activity for
     * dialogs and toasts, so it must be an Activity.
     */
    private Context mContext;
    /**
     * The caller's list is kept by reference, so a successful reject removes the task from the
     * caller's own list.
     */
    private List<TaskBean> listData;
    private LayoutInflater mInflater;
    /**
     * role_type, organid and userid are not used for display here; they are only passed unchanged
     * into the dispatch activity's bundle.
     */
    private String role_type;
    private String organid;
    private String userid;
    /**
     * When false, the dispatch and reject buttons are made INVISIBLE, so they keep their space in
     * the row layout.
     */
    private boolean isShowPaiche = true;

    public DiaoduCarAdapter(Context mContext, List<TaskBean> mData, String role_type, String organid, String userid, boolean isShowPaiche) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.listData = mData;
        this.role_type = role_type;
        this.organid = organid;
        this.userid = userid;
        this.isShowPaiche = isShowPaiche;
    }


    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        return null != listData ? listData.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        // A null list gives null; an out-of-range index on a non-null list throws from List.get.
        return null != listData ? listData.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    private final static int TYPE_DIAL = 0;
    private int deleteposition = 0;
    /**
     * Set to the clicked row on each confirm click; like deleteposition, it is one field shared by
     * all rows.
     */
    private int confirmposition = 0;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.car_easy_diaodu_car_item, null);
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
            holder.paicarBtn = (Button) convertView.findViewById(R.id.paicar);
            holder.jujueBtn = (Button) convertView.findViewById(R.id.jujue);
            holder.usepersonView = (TextView) convertView.findViewById(R.id.useperson);
            holder.ll_confirm = (LinearLayout) convertView.findViewById(R.id.ll_confirm);
            holder.ll_usertel = (LinearLayout) convertView.findViewById(R.id.ll_user_tel);
            holder.callshenqingphone= (LinearLayout) convertView.findViewById(R.id.callshenqingphone);
            holder.confirmView = (TextView) convertView.findViewById(R.id.tvconfirm);
            // Set only at inflation, which is enough because isShowPaiche cannot change after
            // construction, so recycled rows keep the right visibility.
            if (!isShowPaiche) {
                holder.paicarBtn.setVisibility(View.INVISIBLE);
                holder.jujueBtn.setVisibility(View.INVISIBLE);
            }
            holder.uplocationView = (TextView) convertView.findViewById(R.id.uplocation);
            holder.downlocationView = (TextView) convertView.findViewById(R.id.downlocation);
            holder.mysonphoneView= (TextView) convertView.findViewById(R.id.mysonphone);
            holder.userpersonphoneuseView= (TextView) convertView.findViewById(R.id.userpersonphoneuse);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String is_read = listData.get(position).getIs_read();
        // The literal string "null" is treated like an empty value here and in the checks below.
        // If is_read is missing, confirmView shows the unconfirmed text and color.
        if (!TextUtils.isEmpty(is_read) && !"null".equals(is_read)) {
            if (is_read.equals("1")) {
                holder.confirmView.setText(mContext.getString(R.string.diaoduhasconfirmstr));
                int color = mContext.getResources().getColor(R.color.grey);
                holder.confirmView.setTextColor(color);
            } else {
                holder.confirmView.setText(mContext.getString(R.string.diaoduconfirmstr));
                holder.confirmView.setTextColor(mContext.getResources().getColor(R.color.orgagecolor));
            }
        } else {
            holder.confirmView.setText(mContext.getString(R.string.diaoduconfirmstr));
            holder.confirmView.setTextColor(mContext.getResources().getColor(R.color.orgagecolor));
        }

        // Task number, applicant name and other plain fields are shown as they come, including a
        // null or literal "null" value.
        holder.snoView.setText(listData.get(position).getSn());

        holder.applyidView.setText(listData.get(position).getUsername());
        holder.ispaidriverView.setText(listData.get(position).getSijiname());
        String reshu = listData.get(position).getRenshu();
        // The count gets the R.string.ren unit appended, so "3" shows as "3" followed by that
        // unit.
        if (!TextUtils.isEmpty(reshu) && !"null".equals(reshu)) {
            holder.usernumView.setText(listData.get(position).getRenshu() + mContext.getResources().getString(R.string.ren));
        } else {
            // Cleared explicitly so a recycled row doesn't keep the previous task's count.
            holder.usernumView.setText("");
        }
        holder.startDateView.setText(listData.get(position).getStartusetime());
        holder.reasonView.setText(listData.get(position).getReason());
        // This sets the same view as the getSijiname() line above, so getDriver() is the value
        // that stays shown.
        holder.ispaidriverView.setText(listData.get(position).getDriver());

        holder.mysonphoneView.setText(listData.get(position).getAddUserPhone());
        String usephone=listData.get(position).getUsepersonphone();
        // A missing number is replaced by the R.string.nullstr text instead of left blank.
        if (!TextUtils.isEmpty(usephone) && !"null".equals(usephone)) {
            holder.userpersonphoneuseView.setText(usephone);
        }else {
            holder.userpersonphoneuseView.setText(mContext.getResources().getString(R.string.nullstr));
        }
        // 申请单位
        holder.applydanweiView.setText(listData.get(position).getAddOrganName());
        String carnoortype = listData.get(position).getTypename();
        String selectccarno = listData.get(position).getSelctcarnos();
        // The car type name is preferred; if it is missing, the selected car numbers are shown as
        // they are, without their own empty check.
        if (!TextUtils.isEmpty(carnoortype) && !"null".equals(carnoortype)) {
            holder.cartypeView.setText(carnoortype);
        } else {
            holder.cartypeView.setText(selectccarno);
        }
        String useperson = listData.get(position).getUseperson();
        // Falls back to the applicant's username when no separate user is given.
        if (!TextUtils.isEmpty(useperson) && !"null".equals(useperson)) {
            holder.usepersonView.setText(useperson);
        } else {
            holder.usepersonView.setText(listData.get(position).getUsername());
        }

        String uplocation = listData.get(position).getUpplace();
        String downlocation = listData.get(position).getDownplace();
        if (!TextUtils.isEmpty(uplocation) && !"null".equals(uplocation)) {
            holder.uplocationView.setText(uplocation);
        }else {
            holder.uplocationView.setText(mContext.getString(R.string.nullstr));
        }
        if (!TextUtils.isEmpty(downlocation) && !"null".equals(downlocation)) {
            holder.downlocationView.setText(downlocation);
        }else {
            holder.downlocationView.setText(mContext.getString(R.string.nullstr));
        }
        String days = listData.get(position).getDays();
        // Days are shown only when present; otherwise the view is cleared for recycling.
        if (!TextUtils.isEmpty(days) && !"null".equals(days)) {
            holder.userdaysView.setText(days);
        } else {
            holder.userdaysView.setText("");
        }

        // A new listener is made on each bind, capturing this bind's position, so a recycled row
        // acts on the task it currently shows.
        holder.paicarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The start time must match "yyyy-MM-dd HH:mm"; a null or badly formatted
                    // value throws, lands in the catch below, and nothing opens.
                    String startUsedate = listData.get(position).getStartusetime();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date usecardate = sdf.parse(startUsedate);
                    // Now is formatted and parsed again to drop seconds, so both dates compare at
                    // minute precision: a start of 10:30 at 10:30:45 is not before now and opens
                    // directly.
                    String nowdatestr = sdf.format(new Date());
                    Date nowdate = sdf.parse(nowdatestr);
                    // A start time already past needs the user to confirm in a dialog before
                    // dispatching; a current or future one opens the screen at once.
                    if (usecardate.before(nowdate)) {

                        String app_name_tip = ActivityUtils.getStringXmlValue(mContext , R.string.app_name_tip);
                        String app_message = ActivityUtils.getStringXmlValue(mContext , R.string.goonsendcar);
                        String app_sure = ActivityUtils.getStringXmlValue(mContext , R.string.dialog_ok);
                        String cancel = ActivityUtils.getStringXmlValue(mContext , R.string.cancel);
                        // The cast fails unless the context is an Activity; that exception is also
                        // caught below.
                        ActivityUtils.getBuilderSubmit((Activity) mContext, app_name_tip, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Dismissing first, then opening the dispatch screen with the same
                                // extras as the direct path.
                                sweetAlertDialog.dismiss();
                                TaskBean carInfor = listData.get(position);
                                Intent intent = new Intent(mContext, StartDiaoDuPaicarNewActivity.class);
                                Bundle bundle = new Bundle();
                                // The task goes in as a Parcelable with flag false, plus the role,
                                // organization and user ids from the constructor.
                                bundle.putParcelable("carInfor", carInfor);
                                bundle.putBoolean("flag", false);
                                bundle.putString("role_type", role_type);
                                bundle.putString("organid", organid);
                                bundle.putString("userid", userid);
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            }
                        }, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }, app_sure, cancel, app_message, 3);
                    }else{
                        // Same bundle as in the confirmation path, built without asking.
                        TaskBean carInfor = listData.get(position);
                        Intent intent = new Intent(mContext, StartDiaoDuPaicarNewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("carInfor", carInfor);
                        bundle.putBoolean("flag", false);
                        bundle.putString("role_type", role_type);
                        bundle.putString("organid", organid);
                        bundle.putString("userid", userid);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }catch (Exception e){
                    // Any failure is only printed; the user gets no message and no screen opens.
                    e.printStackTrace();
                }


            }
        });

        holder.jujueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task is captured at click time, so the later removal targets this object
                // even if the list has shifted by then.
                final TaskBean carInfor = listData.get(position);
                final View submitDialogView = View.inflate(mContext, R.layout.car_easy_jujue_dialog, null);
                // The dialog wraps the inflated view; its own submit and cancel buttons are wired
                // below.
                final Dialog submitDialog = ActivityUtils.showDialogByView2(mContext, submitDialogView, mContext.getString(R.string.juejuepaichestr));
                final EditText reasonView = (EditText) submitDialogView.findViewById(R.id.et_reason);
                Button submitBtn = (Button) submitDialogView.findViewById(R.id.dialogsubmit);
                Button cancelBtn = (Button) submitDialogView.findViewById(R.id.dialogcancel);
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitDialog.dismiss();
                        // The reason is trimmed and sent even when empty; no check here blocks an
                        // empty reason.
                        final String reason = reasonView.getText().toString().trim();
                        // deleteposition is one field shared by all rows. It holds the row of the
                        // latest submit; the response removes the task captured for this submit.
                        deleteposition = position;

                        Map<String, String> reqParmMap = new HashMap<String, String>();
                        // The reject request carries only the task id and the reason.
                        reqParmMap.put("id", carInfor.getId());

                        reqParmMap.put("reason", reason.trim());

                        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(mContext, null);
                        commAsyncTask.setShowDialog(0);
                        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                            @Override
                            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                                // Both values are cast to String; only an exact "success" result
                                // counts, anything else shows the failure text.
                                String res = (String) resultMap.get("result");
                                String message = (String) resultMap.get("message");
                                if (!TextUtils.isEmpty(res) && "success".equals(res)) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    // sendMessage only queues the refresh on mHandler; the task is
                                    // removed from the list here in the callback.
                                    mHandler.sendMessage(msg);
                                    // Removes by object, not by index, using the task captured
                                    // when the button was clicked.
                                    listData.remove(carInfor);

                                    // The server's message is shown; concatenating with "" turns a
                                    // null message into the text "null".
                                    ActivityUtils.toast((Activity) mContext, "" + message);
                                } else {
                                    // On failure the task stays in the list, so the row remains
                                    // and can be rejected again.
                                    ActivityUtils.toast((Activity) mContext, mContext.getResources().getString(R.string.jiaochefailedstr));
                                }

                            }
                        });
                        commAsyncTask.execute(Constant.PAICAR_JUJUE_URL, reqParmMap);
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitDialog.dismiss();
                    }
                });
            }
        });


        is_read = listData.get(position).getIs_read();
        // The confirm click handler is attached only while the row is unread. A read row has its
        // listener cleared in this pass.
        if (!"1".equals(is_read)) {
            holder.ll_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captured at click time for the same reason as in the reject flow.
                    final TaskBean carInfor = listData.get(position);

                    confirmposition = position;
                    Map<String, String> reqParmMap = new HashMap<String, String>();
                    // Confirmation sends only the task number, not its id.
                    reqParmMap.put("sn", carInfor.getSn());

                    HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(mContext, null);
                    commAsyncTask.setShowDialog(0);
                    commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                        @Override
                        public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                            String res = (String) resultMap.get("result");
                            String message = (String) resultMap.get("message");
                            if (!TextUtils.isEmpty(res) && "success".equals(res)) {
                                Message msg = new Message();
                                msg.what = 2;
                                mHandler.sendMessage(msg);

                                // This uses the task captured when this confirm click happened.
                                // The TaskBean is marked read in place, so a later redraw shows
                                // the confirmed text.
                                carInfor.setIs_read("1");

                                ActivityUtils.toast((Activity) mContext, "" + message);
                            } else {
                                // On failure is_read is left unchanged, so the listener stays
                                // attached and the user can confirm again.
                                ActivityUtils.toast((Activity) mContext, mContext.getResources().getString(R.string.reconfirmstr));
                            }

                        }
                    });
                    commAsyncTask.execute(Constant.DIAODU_CONFIRM_URL, reqParmMap);
                }
            });
        } else {
            holder.ll_confirm.setOnClickListener(null);
        }

        holder.ll_usertel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The number is read when the row is clicked; ACTION_DIAL opens the dialer with it
                // filled in but does not place the call.
                String phone = listData.get(position).getUsepersonphone();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                //注意，此处必须添加一个FLAG，否则就会报错
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        holder.callshenqingphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row dials the applicant's phone instead of the user's phone.
                String phone = listData.get(position).getAddUserPhone();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                //注意，此处必须添加一个FLAG，否则就会报错
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 1) {
                // Both message codes do the same thing: notifyDataSetChanged redraws the rows,
                // then notifyDataSetInvalidated tells the list the data is no longer valid.
                notifyDataSetChanged();
                notifyDataSetInvalidated();
            } else if (what == 2) {
                notifyDataSetChanged();
                notifyDataSetInvalidated();
            }
        }
    };

    /**
     * Holds the row's views, looked up once at inflation and reused through the view's tag on
     * every later bind.
     */
    public final class ViewHolder {
        public TextView snoView;
        public TextView timeView;
        public TextView applyidView;
        public TextView applydanweiView;
        public TextView ispaidriverView;
        public TextView usernumView;//乘车人数
        public TextView cartypeView;
        public TextView carselectView;
        public TextView startDateView;
        public TextView reasonView;
        public TextView userdaysView;
        public Button paicarBtn;
        public Button jujueBtn;
        public TextView usepersonView;
        public LinearLayout ll_confirm;
        public LinearLayout ll_usertel;
        public TextView confirmView;
        public TextView uplocationView;
        public TextView downlocationView;
        public TextView mysonphoneView;
        public TextView userpersonphoneuseView;
        public LinearLayout callshenqingphone;
    }

}
