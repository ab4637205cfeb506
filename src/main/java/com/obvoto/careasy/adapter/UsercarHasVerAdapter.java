/*
 * Shows car-use requests held in a list of TaskBean as rows of a verification screen, filling each
 * row from the bean and falling back when a field is blank or the text "null". Each row carries an
 * approve action behind a confirm dialog and a reject action behind a dialog that asks for a
 * reason; each posts the bean's id to the server. On a "success" reply the bean is removed from
 * the list the caller handed in, and a handler message triggers notifyDataSetChanged so the list
 * redraws without it. Two tappable layouts in each row open the phone dialer with the applicant's
 * or the user's number.
 */
package com.obvoto.careasy.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoto.careasy.R;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsercarHasVerAdapter extends BaseAdapter {
    /**
     * The caller's own list, kept by reference and changed in place when a request is approved or
     * refused, so the caller sees the removal too.
     */
    private List<TaskBean> listData;
    private Context mContext;
    /**
     * These hold the row captured when a dialog was last confirmed. Removal on success takes the
     * row's own bean, not these fields.
     */
    private int deleteposition = 0;
    private int cancelposition = 0;
    private LayoutInflater mInflater;

    /**
     * Created without a Looper, so it runs on the thread that builds the adapter. Both message
     * codes only redraw the list; the codes differ only by which action sent them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    notifyDataSetChanged();
                    break;
                case 2:
                    notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * The context is later cast to Activity for the approval dialog, so it must be an Activity for
     * that path to work.
     */
    public UsercarHasVerAdapter(Context context, List<TaskBean> mData) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        listData = mData;
    }

    @Override
    public int getCount() {
        // A null list shows as empty here, but getView reads listData directly, so rows are only
        // requested when the list is non-null.
        return listData != null ? listData.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return listData != null ? listData.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0. Rows are told apart by position and by their TaskBean, as the
        // removal callbacks do.
        return 0;
    }


    /**
     * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    public final class ViewHolder {
        public TextView snoView, userphoneView, applypersonphoneView, applydanweiView, applyidView, usepersonView, userdaysView, drivernameView, reasonView,
                startDateView, uplocationView, downlocationView, carselectnameView, beizuView;
        public LinearLayout callshenqingphoneLayout, calluserphoneLayout;
        public Button confirmBtn;
        public Button jujueBtn;
        public ImageView flagView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root's layout params come from the ListView rather
            // than from the XML.
            convertView = mInflater.inflate(R.layout.car_easy_usecar_verify_item, null);
            holder.snoView = (TextView) convertView.findViewById(R.id.sno);
            holder.startDateView = (TextView) convertView.findViewById(R.id.startDate);
            holder.applyidView = (TextView) convertView.findViewById(R.id.applyid);
            holder.applypersonphoneView = (TextView) convertView.findViewById(R.id.applypersonphone);
            holder.applydanweiView = (TextView) convertView.findViewById(R.id.applydanwei);
            holder.userphoneView = (TextView) convertView.findViewById(R.id.userphone);
            holder.usepersonView = (TextView) convertView.findViewById(R.id.useperson);
            holder.userdaysView = (TextView) convertView.findViewById(R.id.userdays);
            holder.drivernameView = (TextView) convertView.findViewById(R.id.drivername);
            holder.carselectnameView = (TextView) convertView.findViewById(R.id.carselectname);
            holder.uplocationView = (TextView) convertView.findViewById(R.id.uplocation);
            holder.downlocationView = (TextView) convertView.findViewById(R.id.downlocation);
            holder.reasonView = (TextView) convertView.findViewById(R.id.reason);
            holder.beizuView = (TextView) convertView.findViewById(R.id.beizu);

            holder.callshenqingphoneLayout = (LinearLayout) convertView.findViewById(R.id.callshenqingphone);
            holder.calluserphoneLayout = (LinearLayout) convertView.findViewById(R.id.calluserphone);

            holder.confirmBtn = (Button) convertView.findViewById(R.id.pifu);
            holder.jujueBtn = (Button) convertView.findViewById(R.id.jujue);
            holder.flagView = (ImageView) convertView.findViewById(R.id.flag);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both action buttons are set to GONE each time a row is bound, whatever the bean holds.
        holder.confirmBtn.setVisibility(View.GONE);
        holder.jujueBtn.setVisibility(View.GONE);
        holder.snoView.setText(listData.get(position).getSn());
        holder.applyidView.setText(listData.get(position).getUsername());

        holder.applypersonphoneView.setText(listData.get(position).getPhone());
        holder.applydanweiView.setText(listData.get(position).getAddOrganName());
        holder.startDateView.setText(listData.get(position).getStartusetime());
        holder.userphoneView.setText(listData.get(position).getUsepersonphone());
        holder.userdaysView.setText(listData.get(position).getDays());
        //添加驾驶员
        if (TextUtils.isEmpty(listData.get(position).getDriver()) || listData.get(position).getDriver().equals("null")) {
            holder.drivernameView.setText(mContext.getString(R.string.wu));
        } else {
            holder.drivernameView.setText("" + listData.get(position).getDriver());
        }

        String carno = listData.get(position).getCarno();
        String selectcartype = listData.get(position).getSelectcartype();
        // A non-empty carno wins; otherwise the selected car type is shown. For example, carno ""
        // with selectcartype "SUV" shows "SUV".
        if (!TextUtils.isEmpty(carno)) {
            holder.carselectnameView.setText(carno);
        } else {
            holder.carselectnameView.setText("" + selectcartype);
        }

        holder.reasonView.setText(listData.get(position).getReason());
        holder.beizuView.setText(listData.get(position).getBeizu());

        String uplocation = listData.get(position).getUpplace();
        String downlocation = listData.get(position).getDownplace();
        // Blank and the literal "null" both clear the field. The else branches are needed so a
        // recycled row does not keep the previous request's places.
        if (!TextUtils.isEmpty(uplocation) && !"null".equals(uplocation)) {
            holder.uplocationView.setText(uplocation);
        } else {
            holder.uplocationView.setText("");
        }
        if (!TextUtils.isEmpty(downlocation) && !"null".equals(downlocation)) {
            holder.downlocationView.setText(downlocation);
        } else {
            holder.downlocationView.setText("");
        }

        String useperson = listData.get(position).getUseperson();
        // With no separate user named, the applicant's username is shown as the user.
        if (!TextUtils.isEmpty(useperson) && !"null".equals(useperson)) {
            holder.usepersonView.setText(useperson);
        } else {
            holder.usepersonView.setText(listData.get(position).getUsername());
        }

        //标识
        String flag = listData.get(position).getFlag();
        // "0" and "1" pick the two icons. Any other value clears the icon.
        if (!TextUtils.isEmpty(flag) && "0".equals(flag)) {
            holder.flagView.setBackgroundResource(R.mipmap.car_easy_nei_shenqing_icon);
        } else if ("1".equals(flag)) {
            holder.flagView.setBackgroundResource(R.mipmap.car_easy_wai_shenqing_icon);
        } else {
            // Clearing matters because a recycled row could still carry the icon of an earlier
            // request.
            holder.flagView.setBackgroundResource(0);
        }

        // position is fixed when the row is bound. The bean is looked up again only when the
        // dialog is confirmed, after the list may have changed.
        holder.confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String app_name_tip = ActivityUtils.getStringXmlValue(mContext, R.string.app_name_tip);
                String message = ActivityUtils.getStringXmlValue(mContext, R.string.passapply);
                String sure = ActivityUtils.getStringXmlValue(mContext, R.string.dialog_ok);
                String cancel = ActivityUtils.getStringXmlValue(mContext, R.string.cancel);
                // The cast needs mContext to be an Activity. The first listener runs on confirm
                // and the second only dismisses the dialog.
                ActivityUtils.getBuilderSubmit((Activity) mContext, app_name_tip, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        deleteposition = position;
                        // Captured as a final reference so the callback removes this exact bean
                        // even if positions shift while the request is in flight.
                        final TaskBean carInfor = listData.get(position);

                        Map<String, String> reqParmMap = new HashMap<>();
                        // Approval sends only the request id.
                        reqParmMap.put("id", carInfor.getId());

                        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(mContext, null);
                        commAsyncTask.setShowDialog(0);
                        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                            @Override
                            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                                // Only a result of exactly "success" counts. A missing or
                                // different result shows the generic failure text, and the
                                // server's message is dropped in that case.
                                String res = (String) resultMap.get("result");
                                String message = (String) resultMap.get("message");
                                if (!TextUtils.isEmpty(res) && "success".equals(res)) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    mHandler.sendMessage(msg);
                                    // This removes the row approved, whatever was confirmed
                                    // since. The refresh queued above runs after this removal.
                                    listData.remove(carInfor);
                                    Toast.makeText(mContext, "" + message, Toast.LENGTH_SHORT).show();
                                } else {
                                    // The list is left unchanged on failure, so the row stays and
                                    // can be tried again.
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.shenhefailedstr), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        commAsyncTask.execute(Constant.PIFU_CAR_URL, reqParmMap);
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }, sure, cancel, message, 3);
            }
        });

        // The reject dialog is built fresh on each tap, so the reason field always starts empty.
        holder.jujueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View submitDialogView = View.inflate(mContext, R.layout.car_easy_jujueapply_dialog, null);
                final Dialog submitDialog = ActivityUtils.showDialogByView2(mContext, submitDialogView, mContext.getString(R.string.userverfieryfailed));
                final EditText reasonView = (EditText) submitDialogView.findViewById(R.id.et_reason);
                Button submitBtn = (Button) submitDialogView.findViewById(R.id.dialogsubmit);
                Button cancelBtn = (Button) submitDialogView.findViewById(R.id.dialogcancel);

                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the reason is checked, so an empty reason
                        // closes it too and the user must tap reject again.
                        submitDialog.dismiss();
                        String reason = reasonView.getText().toString().trim();

                        // The reason is trimmed first, so input made only of spaces, such as "
                        // ", counts as empty and no request is sent.
                        if (!TextUtils.isEmpty(reason)) {
                            cancelposition = position;
                            final TaskBean carInfor = listData.get(position);

                            Map<String, String> reqParmMap = new HashMap<>();
                            reqParmMap.put("id", carInfor.getId());
                            // Refusal sends the request id together with the trimmed reason text.
                            reqParmMap.put("reason", reason);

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
                                        // Same rule as approval: the row refused is removed.
                                        listData.remove(carInfor);
                                        Toast.makeText(mContext, "" + message, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.shenhefailedstr), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            commAsyncTask.execute(Constant.PIFU_FAILE_CAR_URL, reqParmMap);

                        } else {
                            // Shown instead of a request when no reason was entered.
                            Toast.makeText(mContext, R.string.pleasesubmitreason2, Toast.LENGTH_SHORT).show();
                        }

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

        // The number is read at tap time from the bean at this row's bound position.
        holder.callshenqingphoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = listData.get(position).getPhone();
                // ACTION_DIAL only opens the dialer with the number filled in. The user still
                // places the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                // Needed when mContext is not an Activity, since starting an activity from another
                // context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        holder.calluserphoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the request's use-person phone, whereas the applicant layout above dials
                // the applicant's phone.
                String phone = listData.get(position).getUsepersonphone();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }


}
