/*
 * Shows car-use applications that wait for the signed-in user's approval, one row per TaskBean,
 * and lets the user approve, reject or dial the applicant or the car user from each row. getView
 * fills a recycled row through ViewHolder and attaches new click handlers that capture the row
 * position. Approving asks for confirmation and then posts the bean's id to PIFU_CAR_URL.
 * Rejecting opens a dialog that needs a non-blank reason and posts the id and the reason to
 * PIFU_FAILE_CAR_URL. On a "success" reply the bean is removed from the list shared with the
 * caller, and a message to mHandler makes the adapter refresh. The context is cast to Activity in
 * the approve and reject paths, so it must be an Activity there.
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

/* 自己申请车 待当前登录人审批 */
public class UsercarWaitVerAdapter extends BaseAdapter {


    /**
     * Used to inflate dialogs, read strings, show toasts and start the dialer; the approve and
     * reject paths cast it to Activity.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held as the caller's own list reference, so removals after a successful reply also change
     * the caller's list.
     */
    private List<TaskBean> listData;

    /**
     * Set to the row being approved; the reply callback removes the row by its bean instead.
     */
    private int deleteposition=0;
    /**
     * Set to the row being rejected, in the same way as deleteposition.
     */
    private int cancelposition=0;

    /**
     * Keeps the given list as it is; a null list gives an empty adapter through getCount.
     */
    public UsercarWaitVerAdapter(Context context, List<TaskBean> mData) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.listData = mData;
    }

    @Override
    public int getCount() {
        // Returns zero for a null list, so the list view asks for no rows.
        return listData != null ? listData.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        // A position past the end of a non-null list throws from List.get.
        return listData != null ? listData.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        // Gives every row the id 0, so nothing may rely on item ids to tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its views are looked up once; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.car_easy_usecar_verify_item,
                    null);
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
            holder.flagView= (ImageView) convertView.findViewById(R.id.flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set again on each call because a recycled row still shows the values of
        // the bean it showed before.
        holder.snoView.setText(listData.get(position).getSn());
        holder.applyidView.setText(listData.get(position).getUsername());
        holder.applypersonphoneView.setText(listData.get(position).getPhone());
        holder.applydanweiView.setText(listData.get(position).getAddOrganName());
        holder.startDateView.setText(listData.get(position).getStartusetime());
        holder.userphoneView.setText(listData.get(position).getUsepersonphone());
        holder.userdaysView.setText(listData.get(position).getDays());

        // Concatenating with "" turns a null driver into the text "null". For example, a null
        // driver gives "null", which fails the check below and shows the R.string.wu text instead.
        String driverno=""+listData.get(position).getDriver();
        if(!TextUtils.isEmpty(driverno) && !"null".equals(driverno)){
            holder.drivernameView.setText(driverno);
        }else {
            holder.drivernameView.setText(mContext.getString(R.string.wu));
        }

        //车辆类型和车牌号
        String carno=listData.get(position).getCarno();
        String selectcartype=listData.get(position).getSelectcartype();

        // With no usable plate number the row shows the requested car type instead. A null type is
        // concatenated as the text "null".
        if(!TextUtils.isEmpty(carno) && !"null".equals(carno)){
            holder.carselectnameView.setText(carno);
        }else {
            holder.carselectnameView.setText(""+selectcartype);
        }
        holder.reasonView.setText(listData.get(position).getReason());
        holder.beizuView.setText(listData.get(position).getBeizu());

        //出发地点
        String uplocation=listData.get(position).getUpplace();
        String downlocation=listData.get(position).getDownplace();
        // An empty or "null" place is shown as an empty string, so a recycled row does not keep
        // the old place.
        if(!TextUtils.isEmpty(uplocation) && !"null".equals(uplocation)){
            holder.uplocationView.setText(uplocation);
        }else {
            holder.uplocationView.setText("");
        }

        if(!TextUtils.isEmpty(downlocation) && !"null".equals(downlocation)){
            holder.downlocationView.setText(downlocation);
        }else {
            holder.downlocationView.setText("");
        }

        String useperson=listData.get(position).getUseperson();
        // If no separate car user is given, the applicant's name is shown as the user.
        if(!TextUtils.isEmpty(useperson) && !"null".equals(useperson)){
            holder.usepersonView.setText(useperson);
        }else {
            holder.usepersonView.setText(listData.get(position).getUsername());
        }

        //0本地1外地
        String flag=listData.get(position).getFlag();
        // Values other than "0" and "1" set no icon on this call.
        if(!TextUtils.isEmpty(flag) && "0".equals(flag)){
            holder.flagView.setBackgroundResource(R.mipmap.car_easy_nei_shenqing_icon);
        }else if ("1".equals(flag)){
            holder.flagView.setBackgroundResource(R.mipmap.car_easy_wai_shenqing_icon);
        }

        // A new listener is set on every bind so that it captures this row's current position.
        holder.confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String app_name_tip = ActivityUtils.getStringXmlValue(mContext, R.string.app_name_tip);
                final String message = ActivityUtils.getStringXmlValue(mContext, R.string.passapply);
                final String sure = ActivityUtils.getStringXmlValue(mContext, R.string.dialog_ok);
                final String cancel = ActivityUtils.getStringXmlValue(mContext, R.string.cancel);
                // The first listener runs on confirm, the second on cancel; message, sure and
                // cancel are the dialog texts.
                ActivityUtils.getBuilderSubmit((Activity) mContext,app_name_tip, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();

                                // Saved in a field as the last row approved. The reply callback
                                // removes the row by its bean.
                                deleteposition=position;
                                // Captured before the request, so the reply removes this bean even
                                // if other rows have shifted its position by then.
                                final TaskBean carInfor = listData.get(position);

                                Map<String, String> reqParmMap = new HashMap<String, String>();
                                reqParmMap.put("id", carInfor.getId());

                                // setShowDialog(0) is passed to the task before execute.
                                HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(mContext, null);
                                commAsyncTask.setShowDialog(0);
                                commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                                    @Override
                                    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqParmMap) {
                                        // Only a "result" value of exactly "success" counts as
                                        // approval; any other value, or none, shows the failure
                                        // text.
                                        String res = (String) resultMap.get("result");
                                        String message = (String) resultMap.get("message");
                                        if (!TextUtils.isEmpty(res) && "success".equals(res)) {
                                            Message msg = new Message();
                                            msg.what = 1;
                                            // mHandler posts the refresh for later, so when this
                                            // callback runs on the handler's thread the bean below
                                            // is removed before notifyDataSetChanged runs.
                                            mHandler.sendMessage(msg);
                                            listData.remove(carInfor);
                                            Toast.makeText(mContext, "" + message, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mContext, mContext.getResources().getString(R.string.shenhefailedstr), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                // The task gets the URL and the parameter map; the map holds just
                                // the bean id.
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

        holder.jujueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reject dialog is inflated fresh on each click, so each dialog has its own
                // reason field.
                View submitDialogView = View.inflate(mContext, R.layout.car_easy_jujueapply_dialog, null);
                final Dialog submitDialog = ActivityUtils.showDialogByView2(mContext, submitDialogView, mContext.getString(R.string.userverfieryfailed));
                final EditText reasonView = (EditText) submitDialogView.findViewById(R.id.et_reason);
                Button submitBtn = (Button) submitDialogView.findViewById(R.id.dialogsubmit);
                Button cancelBtn = (Button) submitDialogView.findViewById(R.id.dialogcancel);
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes before the check, so a blank reason means the user
                        // must open the dialog again.
                        submitDialog.dismiss();
                        // Trimming makes a reason of spaces alone count as empty. For example, "
                        // " becomes "" and only shows the pleasesubmitreason2 toast.
                        String reason = reasonView.getText().toString().trim();
                        if (!TextUtils.isEmpty(reason)) {
                            // Saved in a field as the last row rejected. The reply callback
                            // removes the row by its bean.
                            cancelposition=position;
                            // The bean is captured before the request for the same reason as in
                            // the approve path.
                            final TaskBean carInfor = listData.get(position);

                            Map<String, String> reqParmMap = new HashMap<String, String>();
                            reqParmMap.put("id", carInfor.getId());
                            reqParmMap.put("reason", reason);

                            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(mContext, null);
                            commAsyncTask.setShowDialog(0);
                            commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                                @Override
                                public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqParmMap) {
                                    String res = (String) resultMap.get("result");
                                    String message = (String) resultMap.get("message");
                                    // Handled like the approve reply, but with message code 2 and
                                    // toasts shown through ActivityUtils.toast.
                                    if (!TextUtils.isEmpty(res) && "success".equals(res)) {
                                        Message msg = new Message();
                                        msg.what = 2;
                                        mHandler.sendMessage(msg);
                                        listData.remove(carInfor);
                                        ActivityUtils.toast((Activity)mContext, "" + message);
                                    } else {
                                        ActivityUtils.toast((Activity)mContext, mContext.getResources().getString(R.string.shenhefailedstr));
                                    }
                                }
                            });
                            commAsyncTask.execute(Constant.PIFU_FAILE_CAR_URL, reqParmMap);

                        } else {
                            Toast.makeText(mContext, R.string.pleasesubmitreason2, Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                // Cancel only closes the dialog and sends nothing.
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitDialog.dismiss();
                    }
                });

            }
        });

        // 申请人电话
        holder.callshenqingphoneLayout
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The number is read from the list at click time, not when the row was
                        // bound.
                        String phone = listData.get(position).getPhone();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is
                        // not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);

                    }
                });

        // 用车人电话
        holder.calluserphoneLayout
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dials the car user's number instead of the applicant's, in the same way.
                        String phone = listData.get(position).getUsepersonphone();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });
        return convertView;

    }

    /**
     * Holds the row's view references so that each recycled row skips findViewById; it is stored
     * as the row's tag.
     */
    public final class ViewHolder {
        public TextView snoView;
        public TextView startDateView;
        public TextView applyidView;
        public TextView applypersonphoneView;
        public TextView applydanweiView;
        public TextView userphoneView;
        public TextView usepersonView;
        public TextView userdaysView;
        public TextView drivernameView;
        public TextView carselectnameView;
        public TextView uplocationView;
        public TextView downlocationView;
        public TextView reasonView;
        public TextView beizuView;
        public LinearLayout callshenqingphoneLayout;
        public LinearLayout calluserphoneLayout;
        /**
         * 通过
         */
        public Button confirmBtn;
        /**
         * 拒绝
         */
        public Button jujueBtn;
        /**
         * 标记
         */
        public ImageView flagView;
    }

    /**
     * Created with no looper argument, so it handles messages on the looper of the thread that
     * builds the adapter. Codes 1 (approved) and 2 (rejected) both refresh the list after a
     * removal; other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 1) {
                notifyDataSetChanged();
            } else if (what == 2) {
                notifyDataSetChanged();
            }
        }
    };

}
