/*
 * Binds a list of driver tasks into expandable list rows that show the car, passenger, places and
 * start time, and wires each row's actions. The actions are: confirming a notice by HTTP post,
 * opening TaskExecuteActivity, dialling the passenger and scheduling a reminder alarm. A confirm
 * click records its position and registers the adapter as the post listener, so postFormComplete
 * later marks the matching bean read and calls notifyDataSetChanged to rebind the rows. An execute
 * click runs isExcuteByConfirm, isTaskExecute and isExecuteBeforeThirtyminu over the shared
 * listData to decide between opening the task screen, showing a toast or asking first. A reminder
 * is stored through AlarmDao before AlarmService is started.
 */
package com.obvoto.careasy.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.TaskExecuteActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.dao.AlarmDao;
import com.obvoto.careasy.service.AlarmService;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.ViewExpandAnimation;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter is also the completion listener for the confirm posts it starts. Toasts and dialogs
 * cast the context to Activity, so those paths need an Activity context.
 */
public class CurrentTaskAdapter extends BaseAdapter implements HttpPostAsyncTask.PostFormCompleteListener {

    /**
     * Assigned by reference in the constructor, not copied. getView, every click listener and
     * postFormComplete read it at the moment they run, so they see the caller's current contents.
     */
    private List<TaskBean> listData;// 存放任务信息的集合
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Only the last tapped confirm position is kept. postFormComplete marks the row whose id was
     * sent, and falls back to this index only when that id is not found.
     */
    private int confirmposition = 0;
    /**
     * Screen width in pixels and display density, read once in the constructor. They are used only
     * to compute the width the footer is measured at.
     */
    private int mLcdWidth = 0;
    private float mDensity = 0;
    /**
     * Reminder lead time in minutes (30, 20 or 10). It is shared by all rows and overwritten on
     * each OK click in the reminder dialog before being used.
     */
    private int tiptime;
    /**
     * Universal Image Loader singleton plus the display options built below. The options show the
     * default car icon while loading, for an empty URI and on failure. They cache in memory and on
     * disk and draw with a corner radius of 0.
     */
    private ImageLoader imageLoad = null;
    private DisplayImageOptions options = null;

    /**
     * Captures the context for inflation, resources, toasts and starting activities and services.
     * It also reads the display metrics and prepares the car image options.
     */
    public CurrentTaskAdapter(Context context, List<TaskBean> listData) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.listData = listData;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mLcdWidth = dm.widthPixels;
        mDensity = dm.density;

        ImageLoader.getInstance();
        imageLoad = ImageLoader.getInstance();

        //车辆图片的显示选项
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.car_easy_driver_caricon) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.car_easy_driver_caricon) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.car_easy_driver_caricon)  //设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so getView is never asked for a row and never touches
        // the null list.
        return listData != null ? listData.size() : 0;
    }

    @Override
    public TaskBean getItem(int position) {
        // Returns the bean itself from the shared list, so changes to it show in the adapter.
        return listData != null ? listData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Recycles rows through ViewHolder. Every visible state (footer, arrow rotation, image, button
     * text, colours, clickability, listeners) is set again on each bind, because a recycled row
     * still holds the previous row's state. Listeners are created per bind and capture this row's
     * position and bean.
     */
    @SuppressWarnings("unused")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflating with a null parent means the root's layout_* attributes from the XML are
        // ignored.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.car_easy_driver_current_task_item, null);
            holder.sn_nameView = (TextView) convertView.findViewById(R.id.sn_name);
            holder.chatView = (Button) convertView.findViewById(R.id.chat);
            holder.carimgView = (ImageView) convertView.findViewById(R.id.carimg);
            holder.carno_nameView = (TextView) convertView.findViewById(R.id.carno_name);
            holder.usercartimeView = (TextView) convertView.findViewById(R.id.usercartime);
            holder.usercarpersonView = (TextView) convertView.findViewById(R.id.usercarperson);
            holder.userpersonphoneView = (TextView) convertView.findViewById(R.id.userpersonphone);
            holder.telView = (ImageView) convertView.findViewById(R.id.tel);
            holder.upplaceView = (TextView) convertView.findViewById(R.id.upplace);
            holder.downplaceView = (TextView) convertView.findViewById(R.id.downplace);
            holder.userpersondeptView = (TextView) convertView.findViewById(R.id.userpersondept);
            holder.userpersonnumView = (TextView) convertView.findViewById(R.id.userpersonnum);
            holder.usercardayView = (TextView) convertView.findViewById(R.id.usercarday);
            holder.beizhuView = (TextView) convertView.findViewById(R.id.beizhu);
            holder.confirm_buttonBtn = (Button) convertView.findViewById(R.id.confirm_button);
            holder.execute_buttonBtn = (Button) convertView.findViewById(R.id.execute_button);
            holder.seedetails = (LinearLayout) convertView.findViewById(R.id.seedetails);
            holder.unread_msg_numberView = (TextView) convertView.findViewById(R.id.unread_msg_number);

            // The holder is stored as the tag so a recycled view skips the findViewById calls. The
            // footer and arrow icon are still looked up on every bind.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RelativeLayout mFooter = (RelativeLayout) convertView.findViewById(R.id.footer);
        // The footer starts collapsed. It is measured at the row width, which is screen width
        // minus 10 dp (1080 px at density 3 gives 1080 − 30 = 1050 px). It is then hidden and
        // pulled up by a negative bottom margin equal to its height. This runs on every bind, so
        // a recycled row always starts with its footer collapsed.
        int width = (int)(mLcdWidth - 10 * mDensity);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        mFooter.measure(widthSpec, 0);
        // The cast requires the footer's parent to be a LinearLayout. Any other parent throws
        // ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFooter.getLayoutParams();
        params.bottomMargin = -mFooter.getMeasuredHeight();
        mFooter.setVisibility(View.GONE);

        final TaskBean taskBean = listData.get(position);
        String carpic = taskBean.getCarpic();
        String status = taskBean.getStatus();
        holder.sn_nameView.setText(taskBean.getSn());
        // With no picture URL, any pending load for this recycled ImageView is cancelled first.
        // Otherwise an older row's image could finish later and replace the default icon.
        if (!TextUtils.isEmpty(carpic)) {
            imageLoad.displayImage(carpic, holder.carimgView, options);
        } else {
            imageLoad.cancelDisplayTask(holder.carimgView);
            holder.carimgView.setImageResource(R.mipmap.car_easy_driver_caricon);
        }
        // && binds tighter than ||, so this is (non-empty and "waitstart") or "end". Those two
        // statuses get the execute label with the start background. Any other status, including
        // null or "start", gets executenow with the end background.
        if (!TextUtils.isEmpty(status) && "waitstart".equals(status) || "end".equals(status)) {
            holder.execute_buttonBtn.setText(R.string.execute);
            holder.execute_buttonBtn.setBackgroundResource(R.drawable.car_easy_driver_startnow);
        } else {
            holder.execute_buttonBtn.setText(R.string.executenow);
            holder.execute_buttonBtn.setBackgroundResource(R.drawable.car_easy_driver_endnow);
        }
        holder.carno_nameView.setText(taskBean.getCarno());
        // startusetime is a numeric string. It is formatted here for display and parsed with
        // Long.parseLong in the reminder path.
        holder.usercartimeView.setText(DateUtils.getFormatFromLong(taskBean.getStartusetime()));
        // Captured as final so the reminder dialog listeners can use this row's start time after
        // the bind returns.
        final String date = taskBean.getStartusetime();
        holder.usercarpersonView.setText(taskBean.getUseperson());
        holder.userpersonphoneView.setText(taskBean.getUsepersonphone());
        holder.upplaceView.setText(taskBean.getUpplace());
        holder.downplaceView.setText(taskBean.getDownplace());
        holder.userpersondeptView.setText(taskBean.getOrgan());
        holder.userpersonnumView.setText(taskBean.getRenshu());
        holder.usercardayView.setText(taskBean.getDays());
        holder.beizhuView.setText(taskBean.getBeizu());

        final ImageView icon_view = (ImageView) convertView.findViewById(R.id.detailsimg);
        // Reset on every bind to match the collapsed footer. The same icon is handed to
        // ViewExpandAnimation together with the footer when the details area is tapped.
        icon_view.setRotation(0);
        final View view = convertView;
        holder.seedetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer is found again from the row captured at bind time, so the animation
                // works on the footer the user sees.
                View footer = view.findViewById(R.id.footer);
                footer.startAnimation(new ViewExpandAnimation(footer, icon_view));
            }
        });
        //确认通知状态
        String is_read = taskBean.getIs_read();
        // Any value other than "1" counts as unread. For example null, "" or "0" all give the
        // white, clickable "please confirm" button.
        if (TextUtils.isEmpty(is_read) || (!TextUtils.isEmpty(is_read) && !"1".equals(is_read))) {
            holder.confirm_buttonBtn.setBackgroundResource(R.drawable.car_easy_driver_startnow);
            holder.confirm_buttonBtn.setText(R.string.plsconfirm);
            holder.confirm_buttonBtn.setTextColor(context.getResources().getColor(R.color.white));
            // Clickability is set explicitly because a recycled view may come from a read row
            // where it was turned off.
            holder.confirm_buttonBtn.setClickable(true);
            holder.confirm_buttonBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the request starts. postFormComplete uses it only if the sent
                    // id is not found in the list.
                    confirmposition = position;
                    Map<String, String> reqParmMap = new HashMap<String, String>();
                    // The request carries only the task id. postFormComplete looks up this same
                    // "id" key in the request map it receives.
                    reqParmMap.put("id", taskBean.getId());
                    HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(context, null);
                    commAsyncTask.setShowDialog(0);
                    // Routes the server reply to postFormComplete on this adapter.
                    commAsyncTask.setPostCompleteListener(CurrentTaskAdapter.this);
                    commAsyncTask.execute(Constant.DRIVER_CONFIRM_URL, reqParmMap);
                }
            });
        } else {
            holder.confirm_buttonBtn.setText(R.string.plsconfirmhas);
            holder.confirm_buttonBtn.setTextColor(context.getResources().getColor(R.color.gray));
            holder.confirm_buttonBtn.setClickable(false);
            holder.confirm_buttonBtn.setBackgroundResource(R.drawable.rigister_button_select);
        }

        // Decides whether a task may be opened. If isExcuteByConfirm passes, the checks run
        // directly. Otherwise a confirmation dialog is shown whose OK button runs the same checks.
        holder.execute_buttonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is re-read from the list by position at click time, so it reflects the
                // current list contents.
                final TaskBean taskBean1 = listData.get(position);
                Log.e("lyyo", "status flag: " + isExcuteByConfirm(taskBean1, listData));
                // Computed once before branching, so both the direct path and the dialog's OK path
                // use the time window measured at the moment of the click.
                final boolean flag = isExecuteBeforeThirtyminu(taskBean1);
                if(isExcuteByConfirm(taskBean1,listData)){
                    String status = taskBean.getStatus();
                    final String id = taskBean1.getId();
                    // Only status "start" (a task already in progress) opens TaskExecuteActivity
                    // immediately, without the other-task or time-window checks.
                    if (!TextUtils.isEmpty(status) && !"null".equals(status) && "start".equals(status)) {
                        Intent intent = new Intent(context, TaskExecuteActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole TaskBean goes to TaskExecuteActivity as a Parcelable under the
                        // key "taskBean".
                        bundle.putParcelable("taskBean", taskBean1);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    } else {
                        // Another task with status "start" and a different id blocks this one.
                        if (isTaskExecute(id)) {
                            ActivityUtils.toast((Activity) context, context.getString(R.string.othertaskexecute));
                        } else{
                            // The task opens only within 30 minutes before its start time or any
                            // time after it. Otherwise a toast explains it is too early.
                            if(flag){
                                Intent intent = new Intent(context, TaskExecuteActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("taskBean", taskBean1);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }else{
                                ActivityUtils.toast((Activity) context, context.getString(R.string.otthirtytaskexecute));
                            }
                        }
                    }
                }else{
                    String app_name_tip = ActivityUtils.getStringXmlValue(context, R.string.app_name_tip);
                    String net_exception_tip = ActivityUtils.getStringXmlValue(context, R.string.taskcannotexecute);
                    String sure = ActivityUtils.getStringXmlValue(context, R.string.dialog_ok);
                    String cancel = ActivityUtils.getStringXmlValue(context, R.string.cancel);
                    // The dialog shows the taskcannotexecute message. OK repeats the status,
                    // other-task and time-window checks, and cancel only dismisses.
                    ActivityUtils.getBuilderSubmit((Activity) context, app_name_tip,
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // The dialog is dismissed before the checks, so it closes
                                    // whether the task opens or a toast is shown.
                                    sweetAlertDialog.dismiss();
                                    String status = taskBean.getStatus();
                                    final String id = taskBean1.getId();
                                    if (!TextUtils.isEmpty(status) && !"null".equals(status) && "start".equals(status)) {
                                        Intent intent = new Intent(context, TaskExecuteActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("taskBean", taskBean1);
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    } else {
                                        if (isTaskExecute(id)) {
                                            ActivityUtils.toast((Activity) context, context.getString(R.string.othertaskexecute));
                                        } else{
                                            if(flag){
                                                Intent intent = new Intent(context, TaskExecuteActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("taskBean", taskBean1);
                                                intent.putExtras(bundle);
                                                context.startActivity(intent);
                                            }else{
                                                ActivityUtils.toast((Activity) context, context.getString(R.string.otthirtytaskexecute));
                                            }
                                        }
                                    }
                                }
                            }, new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            }, sure, cancel, net_exception_tip, 3);
                }

            }
        });
        holder.telView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL only opens the dialer with the number filled in. It places no call
                // and needs no call permission.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + listData.get(position).getUsepersonphone()));
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        String groupIds = listData.get(position).getGroupIds();
        // The chat button is shown only for tasks that have group ids.
        if (TextUtils.isEmpty(groupIds)) {
            holder.chatView.setVisibility(View.GONE);
        } else {
            holder.chatView.setVisibility(View.VISIBLE);
            holder.chatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // Tapping the time opens a dialog for choosing a reminder lead time and stores an alarm
        // for this row's start time.
        holder.usercartimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View contentView = LayoutInflater.from(context).inflate(R.layout.select_tasktime_dialog, null);
                final Dialog dialog = ActivityUtils.showDialogByView(context, contentView, context.getString(R.string.currenttasktime));
                final Button bt_ok = (Button) contentView.findViewById(R.id.confirm_task_button);
                final Button bt_cancel = (Button) contentView.findViewById(R.id.cancel_task_button);
                final RadioButton rb30 = (RadioButton) contentView.findViewById(R.id.rb30);
                final RadioButton rb20 = (RadioButton) contentView.findViewById(R.id.rb20);
                final RadioButton rb10 = (RadioButton) contentView.findViewById(R.id.rb10);
                //判断用户以前是否设置过，如果设置过，则默认选中
                String temp = ActivityUtils.selSharedPreferencesData(context, "notifytask").getString("delay", "0");
                if (temp.equals("30")) {
                    rb30.setChecked(true);
                } else if (temp.equals("20")) {
                    rb20.setChecked(true);
                } else if (temp.equals("10")) {
                    rb10.setChecked(true);
                }
                bt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                bt_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If no radio button is checked, the else branch picks 10 minutes.
                        if (rb30.isChecked()) {
                            tiptime = 30;
                        } else if (rb20.isChecked()) {
                            tiptime = 20;
                        } else {
                            tiptime = 10;
                        }
                        long currentime = DateUtils.fromDateStringToLong(DateUtils.getCurrentTime());
                        Log.e("CurrentTaskAdapter", "currentime:" + DateUtils.getCurrentTime());
                        Log.e("CurrentTaskAdapter", "currenttimemills:" + currentime);
                        Log.e("CurrentTaskAdapter", "tasktime:" + DateUtils.getFormatFromLong(date));
                        Log.e("CurrentTaskAdapter", "tasktimemills:" + DateUtils.fromDateStringToLong(DateUtils.getFormatFromLong1(date)));
                        // The reminder moment is the start time minus the lead time. For example,
                        // with tiptime 20 the code subtracts 20 × 60 × 1000 = 1,200,000 ms, so a
                        // 10:00 start gives 9:40.
                        long tasktime = DateUtils.fromDateStringToLong(DateUtils.getFormatFromLong1(date)) - tiptime * 60 * 1000;
                        String d = DateUtils.getFormatFromLong(date);
                        Log.e("CurrentTaskAdapter", "date:::::" + d);
                        Log.e("CurrentTaskAdapter", "tasktime::" + tasktime);
                        // If the current time is already past the reminder moment, for example
                        // 9:45 against 9:40, the dialog closes and an order-expired message is
                        // shown instead of storing an alarm.
                        if (currentime > tasktime) {
                            dialog.dismiss();
                            ActivityUtils.getBuilder((Activity) context, context.getString(R.string.app_name_tip),
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    }, context.getString(R.string.ok), context.getString(R.string.dingdanguoqi), 3);
                        } else {
                            //启动提醒服务
                            Intent intent = new Intent(context, AlarmService.class);
                            //对应的毫秒数

                            long mills = Long.parseLong(date) - tiptime * 60 * 1000;
                            // Alarms are keyed by the start time string: an existing entry is
                            // updated, otherwise a new one is added, so each start time keeps one
                            // row. The two DAO methods take their arguments in different orders.
                            if (new AlarmDao(context).isHaveTask(date)) {
                                Log.e("gac", "更新数据库内容");
                                new AlarmDao(context).updateTask(date, mills + "", tiptime);
                            } else {
                                Log.e("gac", "添加任务到数据库");
                                new AlarmDao(context).addTask(tiptime, date, mills + "");
                            }
                            // The service is started after the alarm row has been written.
                            context.startService(intent);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * 是否有其它的订单正在执行中
     */
    private boolean isTaskExecute(String id) {
        // Returns true as soon as any task with a different id has status "start". The given id
        // must be non-null, because id.equals is called on it. For example, with A running,
        // checking B returns true, while checking A itself returns false.
        boolean flag = false;
        for (TaskBean taskBean : listData) {
            String status = taskBean.getStatus();
            String otherid = taskBean.getId();
            if (!TextUtils.isEmpty(status) && !"null".equals(status) && "start".equals(status) && !id.equals(otherid)) {
                flag = true;
                break;
            }
        }
        return flag;
    }


    /**
     * Caches the row's child views so a recycled row skips the findViewById calls. It is stored as
     * the row view's tag.
     */
    public final class ViewHolder {
        TextView sn_nameView;
        Button chatView;
        ImageView carimgView;
        TextView carno_nameView;
        TextView usercartimeView;
        TextView usercarpersonView;
        TextView userpersonphoneView;
        TextView upplaceView;
        TextView downplaceView;
        TextView userpersondeptView;
        TextView userpersonnumView;
        TextView usercardayView;
        TextView beizhuView;
        Button confirm_buttonBtn;
        Button execute_buttonBtn;
        ImageView telView;
        LinearLayout seedetails;
        TextView unread_msg_numberView;
    }

    /**
     * On "success" it toasts the server message, marks the bean read and refreshes. On "fail" it
     * shows the message in a dialog. Any other result does nothing.
     */
    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        String result = (String) resultMap.get("result");
        String message = (String) resultMap.get("message");
        if ("success".equals(result)) {
            ActivityUtils.toast((Activity) context, message);
            // Finds the row by the id that was sent, in the same list the adapter shows.
            int index = confirmposition;
            // With a null request map or no "id" key, the last tapped position is used.
            String id = reqMap != null ? reqMap.get("id") : null;
            if (id != null) {
                for (int i = 0; i < listData.size(); i++) {
                    if (id.equals(listData.get(i).getId())) {
                        index = i;
                        break;
                    }
                }
            }
            TaskBean bean = listData.get(index);
            bean.setIs_read("1");
            listData.set(index, bean);
            // The rebind sends this row into the read branch of getView, so the button turns grey,
            // shows the confirmed text and stops accepting clicks.
            notifyDataSetChanged();
        } else if ("fail".equals(result)) {
            String app_name_tip = ActivityUtils.getStringXmlValue(context, R.string.app_name_tip);
            String sure = ActivityUtils.getStringXmlValue(context, R.string.dialog_ok);
            ActivityUtils.getBuilder((Activity) context, app_name_tip, null,
                    sure, message, 3);
        }
    }

    /**
     * 是否应该在车调点前三十分钟执行这个订单
     */
    private boolean isExecuteBeforeThirtyminu(TaskBean taskBean) {
        // The start time is formatted to a string and parsed back into a Date, and so is the
        // current time, so both carry the precision of that format.
        final Date sndate = DateUtils.getDateFromString(DateUtils.getFormatFromLong(taskBean.getStartusetime()));
        String nowdatestr = DateUtils.getCurrentTime();
        Date nowdate = DateUtils.getDateFromString(nowdatestr);
        // diff is the time remaining until the start, in milliseconds. It is negative once the
        // start time has passed.
        long diff = sndate.getTime() - nowdate.getTime();
        boolean flag;
        Log.d("---lyyo---", "status: " + nowdate.before(sndate) + " diff: " + diff);
        // True if the task starts within the next 30 minutes (0 ≤ diff < 1,800,000) or has already
        // started. With a 10:00 start, 9:35 gives a 25-minute diff and returns true, 9:20 gives 40
        // minutes and returns false, and 10:05 is not before the start and returns true.
        if ((nowdate.before(sndate) && (diff < (30*60*1000)) && diff >= 0)
                || (!nowdate.before(sndate))){
            flag = true;
        }else {
            flag = false;
        }
        return flag;
    }

    /**
     * 是否能够执行此任务
     * 正在执行的任务可以执行；否则只有当该任务的用车时间早于列表中其它任务时才能执行
     */
    private boolean isExcuteByConfirm(TaskBean taskBean, List<TaskBean> listItems) {
        boolean flag = false;
        // A null or empty list always yields false, which sends the caller to the confirmation
        // dialog.
        if(listItems == null || listItems.size() == 0){
            return flag;
        }
        final String nowid = taskBean.getId();
        final String status = taskBean.getStatus();
        final Date nowdate = DateUtils.getDateFromString(DateUtils.getFormatFromLong(taskBean.getStartusetime()));
        // A task in progress ("start") may always continue, so the start-time comparison is
        // skipped.
        if(!TextUtils.isEmpty(status) && !"null".equals(status) && "start".equals(status)){
            flag = true;
            return flag;
        }
        // Every other task must start strictly after this one. The first one that starts at the
        // same time or earlier sets false and stops the loop. For example, with A at 9:00 and B at
        // 10:00, A passes and B fails. Two tasks at 9:00 both fail. A task alone in the list
        // passes.
        for(TaskBean tempBean: listItems){
            final String id = tempBean.getId();
            Date usedate = DateUtils.getDateFromString(DateUtils.getFormatFromLong(tempBean.getStartusetime()));
            if(nowid.equals(id)){
                flag = true;
                continue;
            }
            if(nowdate.before(usedate)){
                flag = true;
            }else{
                flag = false;
                break;
            }
        }
        return flag;
    }
}
