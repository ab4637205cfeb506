/*
 * Shows a list of car-request orders, binds each order's fields to a reused row view, and offers
 * three row actions: cancel, open details, and open an edit screen. The adapter keeps the caller's
 * order list, the caller's Activity context and the user's organ id, and reads the user_info_car
 * preferences each time a row is bound or an edit starts. A cancel shows a confirm dialog and
 * posts the order id to the server. On success it removes the order from the shared list, then
 * signals mHandler, which refreshes the list and calls the registered DelListener. An edit first
 * checks that the order status is "1" or "2". It then chooses the target screen from the order's
 * sn prefix, from whether the order's organ matches the user's organ, and from the stored
 * servermodel and centerOrganid.
 */
package com.obvoto.careasy.adapter.myorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarToCompanyActivity;
import com.obvoto.careasy.activity.applycar.ApplyCarToOtherCityCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarProvinceInnerActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityBbCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityChuzhouCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityMaanshanCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityOtherCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityTonglingCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToCityWuhuCompanyActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToHuangshanZhifaActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToMaanshanQuActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToWuhuBaoliuActivity;
import com.obvoto.careasy.activity.changeorder.ApplyCarToXuanchengZhifaActivity;
import com.obvoto.careasy.activity.changeorder.ApplyProviceInnerUpdateActivity;
import com.obvoto.careasy.activity.myorder.CarStatusActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CheckOrderBean;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-row state of its own, because ViewHolders are reused across rows. Each call to
 * getView therefore rebinds every shown field and replaces every click listener for the row's
 * current position.
 */
public class OrderStatusWaitSendCarAdapter extends BaseAdapter {

    /**
     * Must be an Activity. The toast, dialog and status-check paths cast it to Activity, and it
     * also starts every screen that this adapter opens.
     */
    private Context mContext;
    /**
     * The same list object the caller passed in. A successful cancel removes entries from it, so
     * the caller sees the shorter list too.
     */
    private List<CheckOrderBean> listData;
    private LayoutInflater mInflater;
    private int cancelPosition = 0;
    public DelListener listener;
    private boolean flag = false;
    /**
     * The user's own organ id. It is compared with each order's organ id to decide whether the
     * update button shows and which edit screen opens. It must be non-null, because equals is
     * called on it.
     */
    private String organid;

    /**
     * The context is also used right away to get the LayoutInflater that getView uses to build new
     * rows.
     */
    public OrderStatusWaitSendCarAdapter(Context context, List<CheckOrderBean> mData,  String organid) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.listData = mData;
        this.organid = organid;
    }

    @Override
    public int getCount() {
        // A null list reads as an empty list, so a list view that is given a null list shows no
        // rows.
        if (null != listData) {
            return listData.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int arg0) {
        // A null list returns null. A position outside the list still throws from List.get.
        if (null != listData) {
            return listData.get(arg0);
        }
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }


    /**
     * Looks up each child view of a freshly inflated row once, and stores the holder on the row.
     * Recycled rows can then skip the findViewById lookups.
     */
    private void initView(final ViewHolder holder, View convertView) {

        holder.idNoView = (TextView) convertView.findViewById(R.id.idNo);
        holder.startDateView = (TextView) convertView.findViewById(R.id.startDate);
        holder.userpersonphoneView = (TextView) convertView.findViewById(R.id.userpersonphone);
        holder.userpersondanweiView = (TextView) convertView.findViewById(R.id.userpersondanwei);
        holder.uplocationView = (TextView) convertView.findViewById(R.id.uplocation);
        holder.downlocationView = (TextView) convertView.findViewById(R.id.downlocation);
        holder.reasonView = (TextView) convertView.findViewById(R.id.reason);
        holder.usedaysView = (TextView) convertView.findViewById(R.id.days);

        holder.userphoneView = (TextView) convertView.findViewById(R.id.userphone);
        holder.usepersonView = (TextView) convertView.findViewById(R.id.useperson);
        holder.updatelayout = (LinearLayout) convertView.findViewById(R.id.update);
        holder.statuesView = (TextView) convertView.findViewById(R.id.statues);
        holder.deleteyout = (LinearLayout) convertView.findViewById(R.id.delete);
        holder.detailsLayout = (LinearLayout) convertView.findViewById(R.id.detailes);

        holder.callshenqingphoneLayout = (LinearLayout) convertView.findViewById(R.id.callshenqingphone);
        holder.callusephoneLayout = (LinearLayout) convertView.findViewById(R.id.callshenqingphone);
        holder.divider = convertView.findViewById(R.id.divider);
        holder.tv_diaoduyuan = (TextView) convertView.findViewById(R.id.diaoduyuan);
        // getView reads this tag back when a row is recycled. Without it, the cast there would get
        // null and the next bind would fail.
        convertView.setTag(holder);
    }

    /**
     * Rebinds one row from the order at position. Every view gets a value in both branches,
     * because a recycled row would otherwise keep text from the order it showed before. The click
     * listeners capture position and the status as they were at bind time.
     */
    private void setViewData(final int position, final ViewHolder holder) {
        final String status;

        String uplocation = listData.get(position).getUpplace();
        String downlocation = listData.get(position).getDownplace();
        String longdate = listData.get(position).getStartusetime();
        String isconfirm = listData.get(position).getIsconfirm();
        status = listData.get(position).getStatus();
        String organame = listData.get(position).getPaicheorganname();
        // The stored servermodel defaults to "" when it is missing. With "", none of the
        // servermodel checks below match, so the update button stays visible unless the status
        // block hides it.
        SharedPreferences sp = ActivityUtils.selSharedPreferencesData(mContext, "user_info_car");
        String servermodel = sp.getString("servermodel", "");

        String law = listData.get(position).getLaw();
        String carorganid = listData.get(position).getOrganId();

        // An order counts as sent back when either isconfirm or status is "2". It then gets the
        // red sent-back label and loses its update button. Otherwise the label is the dispatching
        // organ's name followed by the paiche string, or the paiche string alone when there is no
        // organ name.
        if ((!TextUtils.isEmpty(isconfirm) && "2".equals(isconfirm)) || (!TextUtils.isEmpty(status) && "2".equals(status))) {
            holder.statuesView.setText(R.string.statusback);
            holder.statuesView.setTextColor(Color.RED);
            holder.updatelayout.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(organame)) {
                holder.statuesView.setText(R.string.paiche);
            } else {
                holder.statuesView.setText(organame + mContext.getString(R.string.paiche));
            }
            holder.updatelayout.setVisibility(View.VISIBLE);
            holder.statuesView.setTextColor(mContext.getResources().getColor(R.color.greyblue));
        }

        // Runs after the status block and sets the update button's visibility again, so this block
        // gives the final state. The button and divider are hidden when servermodel is "2" or "3"
        // and either the order's organ differs from organid or law is set and is not "2". For
        // example, servermodel "3", organid "A" and order organ "B" hides both. With servermodel
        // "1", both always show.
        if ((!TextUtils.isEmpty(servermodel) && ("3".equals(servermodel) || "2".equals(servermodel)) && !organid.equals(carorganid))
                || (!TextUtils.isEmpty(servermodel) && ("2".equals(servermodel) || "3".equals(servermodel)) && !TextUtils.isEmpty(law) && !"2".equals(law))) {
            holder.updatelayout.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.updatelayout.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
        }

        String startdate;

        // The server may send the literal text "null" as well as an empty value. Both leave
        // startdate null, so the row shows the nullstr placeholder and the value never reaches
        // DateUtils.
        if (TextUtils.isEmpty(longdate) || "null".equals(longdate)) {
            startdate = null;
        } else {
            startdate = DateUtils.getFormatFromLong(longdate);
        }


        holder.idNoView.setText(listData.get(position).getSn());
        // This check also catches a formatter result that is empty or the text "null", and shows
        // the placeholder in that case.
        if (TextUtils.isEmpty(startdate) || "null".equals(startdate)) {
            holder.startDateView.setText(mContext.getResources().getString(R.string.nullstr));
        } else {
            holder.startDateView.setText(startdate);
        }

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

        String useperson = listData.get(position).getUseperson();
        // Falls back to the applicant's user name when no separate user person is set. Unlike the
        // other fields, this one is not replaced by the nullstr placeholder.
        if (TextUtils.isEmpty(useperson) || "null".equals(useperson)) {
            holder.usepersonView.setText(listData.get(position).getUsername());
        } else {
            holder.usepersonView.setText(useperson);
        }
        String usephone = listData.get(position).getUsepersonphone();
        if (TextUtils.isEmpty(usephone) || "null".equals(usephone)) {
            holder.userphoneView.setText(mContext.getResources().getString(R.string.nullstr));
        } else {
            holder.userphoneView.setText(usephone);
        }

        String diaoduyuan = listData.get(position).getDiaoducontract();

        // Set to an empty string rather than left alone, so a recycled row does not show the
        // previous order's dispatcher.
        if (!TextUtils.isEmpty(diaoduyuan)) {
            holder.tv_diaoduyuan.setText(diaoduyuan);
        } else {
            holder.tv_diaoduyuan.setText("");
        }


        String days = listData.get(position).getDays();
        Log.e("gac", "getDays:" + days);
        // Missing or "null" days show as blank, not as the placeholder used by the date and place
        // fields.
        if (TextUtils.isEmpty(days) || "null".equals(days)) {
            holder.usedaysView.setText("");
        } else {
            holder.usedaysView.setText(days);
        }
        holder.reasonView.setText(listData.get(position).getReason());

        // The position captured here is the one from this bind. deleteOrder turns it into the
        // order object right away, so removing that object later does not depend on the position
        // still being valid.
        holder.deleteyout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //删除申请的订单
                deleteOrder(listData.get(position).getId(), position);
            }
        });
        holder.updatelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the status captured at bind time, and updateOrder checks the live list
                // entry again. Only "1" and "2" go on, and any other value, including empty, shows
                // the update-fail toast.
                if (TextUtils.isEmpty(status) || !("1".equals(status) || "2".equals(status))) {
                    ActivityUtils.toast((Activity) mContext, mContext.getString(R.string.updatefailstr));
                    return;
                }
                //修改订单
                updateOrder(position);
            }
        });
        // Sends the whole order to CarStatusActivity as a Serializable under "carStatus". Its sn,
        // id and total cost go along as separate extras, with flag set to false.
        holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CheckOrderBean carStatus = listData.get(position);
                Intent intent = new Intent(mContext, CarStatusActivity.class);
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

    }

    /**
     * Asks for confirmation with a three-button-label dialog. On confirm it posts the order id to
     * the cancel URL. Nothing changes locally until the server reports success.
     */
    private void deleteOrder(final String id, final int postion) {
        // Takes the order object now, so the later removal targets this order even if the list has
        // shifted while the request was running.
        final CheckOrderBean order = listData.get(postion);

        ActivityUtils.getBuilderSubmit((Activity) mContext, mContext.getString(R.string.cancleapply),
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(mContext, null);
                        Map<String, String> reqParmMap = new HashMap<String, String>();
                        reqParmMap.put("id", id);

                        commAsyncTask.setShowDialog(2);
                        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
                            @Override
                            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                                // The response map must have a "message" entry, which is toasted
                                // whatever the outcome. It must also have a "result" entry that is
                                // a String. Only the exact value "success" removes the order.
                                ActivityUtils.toast((Activity) mContext, resultMap.get("message").toString());
                                if (((String) resultMap.get("result")).equals("success")) {
                                    // This removes the order that was at the row's position when
                                    // cancel was clicked. The adapter holds the list it was given,
                                    // so the caller's list changes as well.
                                    listData.remove(order);
                                    // The list is refreshed through mHandler and not called
                                    // directly here. The refresh and the listener callback then
                                    // run on the handler's thread.
                                    Message msg = new Message();
                                    msg.what = 1;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        });
                        // The dialog closes as soon as the request starts. The result arrives
                        // later through the complete listener set above.
                        commAsyncTask.execute(Constant.CANCELAPPLYURL, reqParmMap);
                        sweetAlertDialog.dismiss();
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }, mContext.getString(R.string.ok), mContext.getString(R.string.cancel), mContext.getString(R.string.submitcancel), 3);
    }

    /**
     * Created without an explicit Looper, so it posts to the looper of the thread that built the
     * adapter. Message 1 is the only one it handles.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                notifyDataSetChanged();
                // A DelListener must be set through setDelListener before any cancel succeeds,
                // because it is called here with no null check. It runs after
                // notifyDataSetChanged, so the list is already updated when the callback fires.
                listener.delAction();
            }
        }
    };


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when the list view has none to reuse. Otherwise it takes the
        // holder stored on the recycled row.
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated with no parent, so the layout is built without the list view's layout
            // params at this point.
            convertView = mInflater.inflate(R.layout.car_easy_myorder_wait_sendcar_fragment_item, null);
            initView(holder, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on both new and recycled rows, because a recycled row still holds the data of its
        // previous position.
        setViewData(position, holder);
        return convertView;
    }

    /**
     * Opens the edit screen for the order at position. Every branch passes sn and userid, and most
     * also pass the organ id and organ name. The city-company branches also pass centerOrganid,
     * areaid and servermodel so the target screen has the user's area settings.
     */
    private void updateOrder(int position) {

        // Missing keys read as "". An empty centerOrganid then never equals a real order organ id,
        // so the city branches below fall to the other-city screen.
        SharedPreferences sp = ActivityUtils.selSharedPreferencesData(mContext, "user_info_car");
        String centerOrganid = sp.getString("centerOrganid", "");
        String areaid = sp.getString("areaid", "");
        String servermodel = sp.getString("servermodel", "");
        String userid = sp.getString("id", "");


        //只有在待安排和已安排的时候才能修改订单
        String carstatus = listData.get(position).getStatus();
        // Checked again against the current list entry, because this method can be reached after
        // the list has changed since the row was bound.
        if (TextUtils.isEmpty(carstatus) || !("1".equals(carstatus) || "2".equals(carstatus))) {
            ActivityUtils.toast((Activity) mContext, mContext.getString(R.string.updatefailstr));
            return;
        }

        String carorganid = listData.get(position).getOrganId();

        System.out.println("organid: " + organid + " carorganid: " + carorganid);
        String sn = listData.get(position).getSn();

        // The number before "M" or "W" in the sn picks the update screen
        if (!TextUtils.isEmpty(sn) && (sn.contains("M") || sn.contains("W"))) {
            // The first tier applies when sn contains "M" or "W". The part before the separator is
            // read as a decimal index that picks the screen, so that part must be a number.
            String[] indexs = null;
            // "M" takes priority. "W" is used only when sn has no "M". For example, "3W12M5"
            // splits on "M" into "3W12" and "5", and "3W12" then fails to parse.
            if (sn.contains("M")) {
                indexs = sn.split("M");
            }
            if (indexs == null && sn.contains("W")) {
                indexs = sn.split("W");
            }
            if (indexs != null) {
                // For example, sn "10M2019" splits on "M" into "10" and "2019", giving index 10.
                // sn "7W55" splits on "W" into "7" and "55", giving index 7.
                int index = Integer.parseInt(indexs[0]);
                // Index 10 opens the company screen only when servermodel is "0" or "13". Any
                // other servermodel, including empty, opens the other-city company screen.
                if (index == 10) {
                    System.out.println("servermodel: " + servermodel);
                    if (!TextUtils.isEmpty(servermodel) && ("0".equals(servermodel) || "13".equals(servermodel))) {
                        Log.e("gac", "省直和合肥的租赁公司");
                        Intent intent = new Intent(mContext, ApplyCarToCompanyActivity.class);
                        Bundle data = new Bundle();
                        data.putString("rentorganid", listData.get(position).getOrganId());
                        data.putString("userid", userid);
                        data.putString("organname", listData.get(position).getPaicheorganname());
                        data.putString("sn", listData.get(position).getSn());
                        intent.putExtras(data);
                        mContext.startActivity(intent);
                    } else {
                        Log.e("gac", "其它市级租赁公司");
                        Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
                        Bundle data = new Bundle();
                        data.putString("rentorganid", listData.get(position).getOrganId());
                        data.putString("userid", userid);
                        data.putString("organname", listData.get(position).getPaicheorganname());
                        data.putString("sn", listData.get(position).getSn());
                        intent.putExtras(data);
                        mContext.startActivity(intent);
                    }
                } else if (index == 14) {
                    // Index 14 always opens the province-inner screen, whatever the servermodel
                    // is.
                    Intent intent = new Intent(mContext, ApplyCarProvinceInnerActivity.class);
                    Bundle data = new Bundle();
                    data.putString("rentorganid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                } else {
                    // Every other index is looked up in Constant.UPDATE_APPLYCAR_MODEULE, so the
                    // index must fall inside that array. For example, index 7 opens the screen
                    // class stored at entry 7.
                    Intent intent = new Intent(mContext, Constant.UPDATE_APPLYCAR_MODEULE[index]);
                    Bundle data = new Bundle();
                    data.putString("rentorganid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("centerOrganid", centerOrganid);
                    data.putString("areaid", areaid);
                    data.putString("servermodel", servermodel);
                    data.putString("sn", listData.get(position).getSn());
                    data.putString("titlename", mContext.getResources().getString(R.string.applycarstringupdate));
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                }
            } else {
                Log.e("gac", "其它市级租赁公司1");
                Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
                Bundle data = new Bundle();
                data.putString("rentorganid", listData.get(position).getOrganId());
                data.putString("userid", userid);
                data.putString("organname", listData.get(position).getPaicheorganname());
                data.putString("sn", listData.get(position).getSn());
                intent.putExtras(data);
                mContext.startActivity(intent);
            }
        } else if (organid.equals(carorganid)) {
            // The second tier applies when sn has no "M" or "W" and the order belongs to the
            // user's own organ. servermodel alone then picks the screen. For example, "4" and "5"
            // both open the Wuhu screen.
            if (!TextUtils.isEmpty(servermodel) && "1".equals(servermodel)) {
                Log.e("gac", "宣城执法车辆申请---内部申请");
                Intent intent = new Intent(mContext, ApplyCarToXuanchengZhifaActivity.class);
                Bundle data = new Bundle();
                data.putString("sn", listData.get(position).getSn());
                data.putString("userid", userid);
                data.putString("titlename", mContext.getResources().getString(R.string.applycarstringupdate));
                intent.putExtras(data);
                mContext.startActivity(intent);
            } else if (!TextUtils.isEmpty(servermodel) && "3".equals(servermodel)) {
                Intent intent = new Intent(mContext, ApplyCarToHuangshanZhifaActivity.class);
                Bundle data = new Bundle();
                data.putString("sn", listData.get(position).getSn());
                data.putString("userid", userid);
                data.putString("titlename", mContext.getResources().getString(R.string.applycarstringupdate));
                intent.putExtras(data);
                mContext.startActivity(intent);
            } else if (!TextUtils.isEmpty(servermodel) && ("4".equals(servermodel) || "5".equals(servermodel))) {
                Intent intent = new Intent(mContext, ApplyCarToWuhuBaoliuActivity.class);
                Bundle data = new Bundle();
                data.putString("sn", listData.get(position).getSn());
                data.putString("userid", userid);
                data.putString("titlename", mContext.getResources().getString(R.string.applycarstringupdate));
                intent.putExtras(data);
                mContext.startActivity(intent);
            } else if (!TextUtils.isEmpty(servermodel) && ("11".equals(servermodel) || "12".equals(servermodel))) {
                Intent intent = new Intent(mContext, ApplyCarToMaanshanQuActivity.class);
                Bundle data = new Bundle();
                data.putString("sn", listData.get(position).getSn());
                data.putString("userid", userid);
                data.putString("titlename", mContext.getResources().getString(R.string.applycarstringupdate));
                intent.putExtras(data);
                mContext.startActivity(intent);
            } else if (!TextUtils.isEmpty(servermodel) && "13".equals(servermodel)) {
                Log.e("gac", "省直内部申请");
                Intent intent = new Intent(mContext, ApplyCarProvinceInnerActivity.class);
                Bundle data = new Bundle();
                data.putString("rentorganid", listData.get(position).getOrganId());
                data.putString("userid", userid);
                data.putString("organname", listData.get(position).getPaicheorganname());
                data.putString("sn", listData.get(position).getSn());
                intent.putExtras(data);
                mContext.startActivity(intent);
            } else {
                // Any servermodel not matched above, such as "0", "2" or empty, opens the
                // province-inner update screen.
                Intent intent = new Intent(mContext, ApplyProviceInnerUpdateActivity.class);
                Bundle data = new Bundle();
                data.putString("sn", listData.get(position).getSn());
                data.putString("userid", userid);
                data.putString("titlename", mContext.getResources().getString(R.string.applycarstringupdate));
                intent.putExtras(data);
                mContext.startActivity(intent);
            }
        } else {
            // The third tier covers orders from another organ. Each servermodel group opens its
            // city-specific company screen only when the order's organ is the stored
            // centerOrganid. Otherwise it opens the other-city company screen. The order's organ
            // id must be non-null, because equals is called on it.
            if (!TextUtils.isEmpty(servermodel) && "1".equals(servermodel)) {
                // For example, servermodel "1", with an order organ equal to centerOrganid, opens
                // the city company screen. Any other organ opens the other-city screen.
                if (carorganid.equals(centerOrganid)) {
                    Intent intent = new Intent(mContext, ApplyCarToCityCompanyActivity.class);
                    Bundle data = new Bundle();
                    data.putString("organid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("centerOrganid", centerOrganid);
                    data.putString("areaid", areaid);
                    data.putString("servermodel", servermodel);
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                } else {
                    // This branch and the matching ones for "2", "4"/"5" and "6"/"7" send the
                    // order's organ id under "organid". The "8", "9" and "10"/"12" branches send
                    // it under "rentorganid".
                    Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
                    Bundle data = new Bundle();
                    data.putString("organid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("centerOrganid", centerOrganid);
                    data.putString("areaid", areaid);
                    data.putString("servermodel", servermodel);
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                }
            } else if (!TextUtils.isEmpty(servermodel) && "2".equals(servermodel)) {
                if (carorganid.equals(centerOrganid)) {
                    Intent intent = new Intent(mContext, ApplyCarToCityBbCompanyActivity.class);
                    Bundle data = new Bundle();
                    data.putString("rentorganid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("centerOrganid", centerOrganid);
                    data.putString("areaid", areaid);
                    data.putString("servermodel", servermodel);
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
                    Bundle data = new Bundle();
                    data.putString("organid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("centerOrganid", centerOrganid);
                    data.putString("areaid", areaid);
                    data.putString("servermodel", servermodel);
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                }
            } else if (!TextUtils.isEmpty(servermodel) && ("4".equals(servermodel) || "5".equals(servermodel))) {
                if (carorganid.equals(centerOrganid)) {
                    Intent intent = new Intent(mContext, ApplyCarToCityWuhuCompanyActivity.class);
                    Bundle data = new Bundle();
                    data.putString("rentorganid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("centerOrganid", centerOrganid);
                    data.putString("areaid", areaid);
                    data.putString("servermodel", servermodel);
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
                    Bundle data = new Bundle();
                    data.putString("organid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("centerOrganid", centerOrganid);
                    data.putString("areaid", areaid);
                    data.putString("servermodel", servermodel);
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                }
            } else if (!TextUtils.isEmpty(servermodel) && ("6".equals(servermodel) || "7".equals(servermodel))) {
                if (carorganid.equals(centerOrganid)) {

                    Intent intent = new Intent(mContext, ApplyCarToCityTonglingCompanyActivity.class);
                    Bundle data = new Bundle();
                    data.putString("rentorganid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("centerOrganid", centerOrganid);
                    data.putString("areaid", areaid);
                    data.putString("servermodel", servermodel);
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
                    Bundle data = new Bundle();
                    data.putString("organid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("centerOrganid", centerOrganid);
                    data.putString("areaid", areaid);
                    data.putString("servermodel", servermodel);
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                }
            } else if (!TextUtils.isEmpty(servermodel) && "8".equals(servermodel)) {
                if (carorganid.equals(centerOrganid)) {
                    Intent intent = new Intent(mContext, ApplyCarToCityChuzhouCompanyActivity.class);
                    Bundle data = new Bundle();
                    data.putString("rentorganid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("centerOrganid", centerOrganid);
                    data.putString("areaid", areaid);
                    data.putString("servermodel", servermodel);
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
                    Bundle data = new Bundle();
                    data.putString("rentorganid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("centerOrganid", centerOrganid);
                    data.putString("areaid", areaid);
                    data.putString("servermodel", servermodel);
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                }
            } else if (!TextUtils.isEmpty(servermodel) && "9".equals(servermodel)) {
                if (carorganid.equals(centerOrganid)) {
                    Intent intent = new Intent(mContext, ApplyCarToCityMaanshanCompanyActivity.class);
                    Bundle data = new Bundle();
                    data.putString("rentorganid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("centerOrganid", centerOrganid);
                    data.putString("areaid", areaid);
                    data.putString("servermodel", servermodel);
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
                    Bundle data = new Bundle();
                    data.putString("rentorganid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("centerOrganid", centerOrganid);
                    data.putString("areaid", areaid);
                    data.putString("servermodel", servermodel);
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                }
            } else if (!TextUtils.isEmpty(servermodel) && ("10".equals(servermodel) || "12".equals(servermodel))) {
                // The "10"/"12" group sends matching orders to the generic other-city-company
                // screen, not to a city-specific one.
                if (carorganid.equals(centerOrganid)) {
                    Intent intent = new Intent(mContext, ApplyCarToCityOtherCompanyActivity.class);
                    Bundle data = new Bundle();
                    data.putString("rentorganid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("centerOrganid", centerOrganid);
                    data.putString("areaid", areaid);
                    data.putString("servermodel", servermodel);
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
                    Bundle data = new Bundle();
                    data.putString("rentorganid", listData.get(position).getOrganId());
                    data.putString("userid", userid);
                    data.putString("organname", listData.get(position).getPaicheorganname());
                    data.putString("centerOrganid", centerOrganid);
                    data.putString("areaid", areaid);
                    data.putString("servermodel", servermodel);
                    data.putString("sn", listData.get(position).getSn());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                }
            } else if (!TextUtils.isEmpty(servermodel) && "0".equals(servermodel)) {
                // With servermodel "0", the company screen opens whatever the order's organ is,
                // and centerOrganid is not compared.
                Intent intent = new Intent(mContext, ApplyCarToCompanyActivity.class);
                Bundle data = new Bundle();
                data.putString("rentorganid", listData.get(position).getOrganId());
                data.putString("userid", userid);
                data.putString("organname", listData.get(position).getPaicheorganname());
                data.putString("sn", listData.get(position).getSn());
                intent.putExtras(data);
                mContext.startActivity(intent);
            } else {
                // Empty or any other servermodel, such as "11" or "13", ends here with the basic
                // extras only.
                Intent intent = new Intent(mContext, ApplyCarToOtherCityCompanyActivity.class);
                Bundle data = new Bundle();
                data.putString("rentorganid", listData.get(position).getOrganId());
                data.putString("userid", userid);
                data.putString("organname", listData.get(position).getPaicheorganname());
                data.putString("sn", listData.get(position).getSn());
                intent.putExtras(data);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Must be called before any cancel can succeed, because mHandler calls the listener without
     * checking for null.
     */
    public void setDelListener(DelListener delListener) {
        listener = delListener;
    }

    /**
     * Called on the handler's thread after a cancelled order has been removed and the list
     * refreshed. Callers can use it to update things outside the list, such as counts.
     */
    public interface DelListener {
        void delAction();
    }


    /**
     * Cached child views for one row, filled by initView and attached to the row as its tag.
     * Fields that initView does not fill stay null.
     */
    public final class ViewHolder {
        public TextView idNoView;
        public TextView startDateView;
        public TextView userpersonView;
        public TextView userpersonphoneView;
        public TextView userpersondanweiView;
        public TextView uplocationView;
        public TextView downlocationView;
        public TextView reasonView;
        public TextView usedaysView;
        public TextView userphoneView;
        public TextView usepersonView;
        public TextView statuesView;
        public LinearLayout deleteyout;
        public LinearLayout detailsLayout;
        public LinearLayout updatelayout;

        public LinearLayout callshenqingphoneLayout;

        public LinearLayout callusephoneLayout;
        public View divider;
        public TextView tv_diaoduyuan;

    }
}
