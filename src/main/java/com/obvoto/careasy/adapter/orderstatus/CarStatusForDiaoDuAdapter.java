/*
 * Shows vehicle dispatch records in a list, one row per bean, and lets the user correct a row's
 * start and end odometer readings and its cost in a dialog. getView binds each row through a
 * ViewHolder kept in the view's tag and gives the row's update button a handler that builds that
 * dialog. Submitting checks the readings and calls updateFee, which posts the values
 * asynchronously. On a "success" result it sends a message to mHandler, which writes the sent
 * values into the matching bean and refreshes the list. The dialog widgets and updateposition are
 * adapter fields shared by every row, so they always refer to the dialog opened last.
 */
package com.obvoto.careasy.adapter.orderstatus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoto.careasy.R;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarStatusForDiaoDuBean;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车辆调度状态的适配器，可修改里程与费用
 */
public class CarStatusForDiaoDuAdapter extends BaseAdapter {
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private List<CarStatusForDiaoDuBean> listData;//车辆调度状态的实体数据
    private Context mContext;


    /**
     * The list is kept by reference, not copied, so the handler's edits change the caller's beans.
     * The context must be an Activity, because the dialog and toast calls cast it to one.
     */
    public CarStatusForDiaoDuAdapter(Context context, List<CarStatusForDiaoDuBean> mData) {
        this.mInflater = LayoutInflater.from(context);
        this.listData = mData;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The list must not be null; its size is the row count.
        return listData.size();
    }

    @Override
    public Object getItem(int arg0) {
        return listData.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so rows are told apart by position and by the bean's own getId.
        return 0;
    }

    /**
     * These fields are reassigned each time an update button is clicked. The watcher and the
     * submit handler read them rather than locals, so they act on whichever dialog was opened most
     * recently.
     */
    private EditText et_endlicheng, et_qishilicheng;
    private TextView et_licheng;
    private EditText et_fee;


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view already carries its ViewHolder in its tag, so findViewById runs only
        // when a new view is inflated.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.car_easy_car_fordiaodu_status_item, null);
            holder.carnoView = (TextView) convertView.findViewById(R.id.carno);
            holder.qilichengView = (TextView) convertView.findViewById(R.id.qilicheng);
            holder.starttimeView = (TextView) convertView.findViewById(R.id.starttime);
            holder.endlichengView = (TextView) convertView.findViewById(R.id.endlicheng);
            holder.endtimeView = (TextView) convertView.findViewById(R.id.endtime);
            holder.jieguolichengView = (TextView) convertView.findViewById(R.id.jieguolicheng);
            holder.feeView = (TextView) convertView.findViewById(R.id.fee);
            holder.poi_numView = (TextView) convertView.findViewById(R.id.poi_num);
            holder.updateBtn = (Button) convertView.findViewById(R.id.update);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.carnoView.setText(listData.get(position).carno);
        holder.qilichengView.setText(listData.get(position).getStartwatch());
        holder.starttimeView.setText(listData.get(position).getStarttime());
        holder.endlichengView.setText(listData.get(position).getEndwatch());
        holder.endtimeView.setText(listData.get(position).getEndtime());
        holder.jieguolichengView.setText(listData.get(position).getTotalmile());
        holder.feeView.setText(listData.get(position).getTotalcost());
        // Concatenating with "" passes a String, so setText shows the value itself and does not
        // treat a number as a string resource id.
        holder.poi_numView.setText((listData.get(position).num+""));
        // A new listener is set on every bind. In a recycled view it replaces the one left by an
        // earlier position, so the click always uses the position bound now.
        holder.updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LayoutInflater layoutinflater = LayoutInflater.from(mContext);
                View layoutview = layoutinflater.inflate(R.layout.car_easy_update_fee_dialog, null);
                et_qishilicheng = (EditText) layoutview.findViewById(R.id.et_qishilicheng);
                et_endlicheng = (EditText) layoutview.findViewById(R.id.et_endlicheng);
                et_licheng = (TextView) layoutview.findViewById(R.id.et_licheng);

                et_fee = (EditText) layoutview.findViewById(R.id.et_fee);//修改的费用
                final Button dialogcancel = (Button) layoutview.findViewById(R.id.dialogcancel);
                final Button dialogsubmit = (Button) layoutview.findViewById(R.id.dialogsubmit);

                // An empty reading, or one holding the text "null", is shown as "0".
                String startwatch = listData.get(position).getStartwatch();
                if (!TextUtils.isEmpty(startwatch) && !startwatch.equals("null")) {
                    et_qishilicheng.setText(startwatch);
                } else {
                    et_qishilicheng.setText("0");
                }
                // Appending "" turns a null result into the text "null", which the check catches.
                // For example, a null endwatch becomes "null", and the field shows "0".
                String endwatch = listData.get(position).getEndwatch() + "";
                if (!TextUtils.isEmpty(endwatch) && !endwatch.equals("null")) {
                    et_endlicheng.setText(endwatch);
                } else {
                    et_endlicheng.setText("0");
                }
                String totalmile = listData.get(position).getTotalmile() + "";
                if (!TextUtils.isEmpty(totalmile) && !totalmile.equals("null")) {
                    et_licheng.setText(totalmile + "");
                } else {
                    et_licheng.setText("0");
                }
                String fee = listData.get(position).getTotalcost() + "";
                if (!TextUtils.isEmpty(fee) && !fee.equals("null")) {
                    et_fee.setText(fee + "");
                } else {
                    et_fee.setText("0");
                }

                // The row's id is taken now and sent with the update. The handler later uses it to
                // find the row again.
                final String applycarid = listData.get(position).getId();

                final Dialog carDialog = ActivityUtils.showDialogByView((Activity) mContext, layoutview, mContext.getString(R.string.updatefeemoney), 1f, 0.5f);
                // One watcher on both readings, so editing either recomputes the mileage.
                TextWatcher mileageWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                              int arg3) {
                        // Recomputes the mileage from the two readings on every keystroke. For
                        // example, with start "120" and end "135.456", r is 15.456 and getDecimels
                        // shows "15.46". If either field is empty, start exceeds end, or a field
                        // does not parse, the mileage shows "0".
                        String slicheng = et_qishilicheng.getText().toString().trim();
                        String elicheng = et_endlicheng.getText().toString().trim();
                        try {
                            if (!TextUtils.isEmpty(slicheng) && !TextUtils.isEmpty(elicheng) && Double.parseDouble(slicheng) <= Double.parseDouble(elicheng)) {
                                Double s = Double.parseDouble(slicheng);
                                Double e = Double.parseDouble(elicheng);
                                Double r = e - s;
                                et_licheng.setText(getDecimels(r));
                            } else {
                                et_licheng.setText("0");
                            }
                        } catch (NumberFormatException ex) {
                            et_licheng.setText("0");
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {

                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {

                    }
                };
                // The watcher is attached after the fields are prefilled. The dialog therefore
                // first shows the stored totalmile, and it is recomputed only once a reading is
                // edited.
                et_qishilicheng.addTextChangedListener(mileageWatcher);
                et_endlicheng.addTextChangedListener(mileageWatcher);

                dialogcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (carDialog != null)
                            carDialog.dismiss();

                    }
                });

                dialogsubmit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The handler finds the row by the id sent and falls back to this index
                        // only when that id is gone.
                        updateposition = position;
                        String qlicheng = et_qishilicheng.getText().toString().trim();
                        String elicheng = et_endlicheng.getText().toString().trim();
                        String lc = et_licheng.getText().toString().trim();
                        String feec = et_fee.getText().toString().trim();

                        // Mileage is not checked here because the watchers always fill it. A
                        // reading that is not a number, such as a lone ".", is refused like an
                        // empty one.
                        try {
                            if (TextUtils.isEmpty(qlicheng) || TextUtils.isEmpty(elicheng) || TextUtils.isEmpty(feec)) {
                                Toast.makeText(mContext, R.string.updatealert, Toast.LENGTH_SHORT).show();
                            } else if (!TextUtils.isEmpty(qlicheng) && !TextUtils.isEmpty(elicheng) && (Double.parseDouble(qlicheng) > Double.parseDouble(elicheng))) {
                                // A start reading greater than the end reading gets its own
                                // message, and no request is sent.
                                ActivityUtils.toast((Activity) mContext, R.string.driverstrssss);
                            } else {
                                // The mileage is sent as displayed, so it may already be rounded
                                // to two decimals by getDecimels.
                                updateFee(applycarid, qlicheng, elicheng, lc, feec);
                            }
                        } catch (NumberFormatException ex) {
                            Toast.makeText(mContext, R.string.updatealert, Toast.LENGTH_SHORT).show();
                        }
                        // The dialog closes whatever the outcome, including after a validation
                        // message, so correcting a value means reopening it.
                        if (carDialog != null)
                            carDialog.dismiss();


                    }
                });
                carDialog.show();

            }
        });
        return convertView;
    }

    /**
     * The pattern "#.##" keeps at most two fraction digits and drops trailing zeros, so 15.0 gives
     * "15" and 15.456 gives "15.46". Symbols come from the default locale's DecimalFormatSymbols.
     */
    public String getDecimels(double input) {
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(input);
    }


    /**
     * All five values are sent as strings in one map. The same map object is later handed to
     * mHandler as msg.obj, so the bean receives exactly what was posted.
     */
    private void updateFee(String id, String startwatch, String endwatch, String totalmile, String totalcost) {
        final Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("id", id);
        reqParmMap.put("startwatch", startwatch);
        reqParmMap.put("endwatch", endwatch);
        reqParmMap.put("totalmile", totalmile);
        reqParmMap.put("totalcost", totalcost);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(mContext, null);
        commAsyncTask.setShowDialog(0);
        Log.e("gac", "Request Message");
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                String result = (String) resultMap.get("result");
                // Only a "success" result updates the list. The server's message is toasted in
                // either case.
                if(result.equals("success")){
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = reqParmMap;
                    mHandler.sendMessage(msg);
                }
                ActivityUtils.toast((Activity) mContext, resultMap.get("message").toString());
            }
        });
        // The request runs asynchronously, and postFormComplete runs once the task reports its
        // result.
        commAsyncTask.execute(Constant.UPDATE_FEE_URL, reqParmMap);
    }
    /**
     * The index of the last row whose dialog was submitted. The handler uses it only when no row
     * still has the sent id.
     */
    private int updateposition = 0;
    /**
     * The no-argument Handler is bound to the looper of the thread that creates the adapter.
     * handleMessage does not look at msg.what, so every message it receives is treated as a fee
     * update.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The values come from the request map sent to the server, not from the dialog
            // widgets.
            @SuppressWarnings("unchecked")
            Map<String, String> sent = (Map<String, String>) msg.obj;
            String s = sent.get("startwatch");
            String e = sent.get("endwatch");
            String l = sent.get("totalmile");
            String f = sent.get("totalcost");
            // The row is the one whose id was sent; the last submitted row only if it is gone.
            int index = updateposition;
            // The row is searched by id at the time the reply arrives, so the right bean is
            // updated even if the list has shifted since submit. For example, an id now at row 3
            // gives index 3, whatever updateposition holds.
            for (int i = 0; i < listData.size(); i++) {
                if (TextUtils.equals(listData.get(i).getId(), sent.get("id"))) {
                    index = i;
                    break;
                }
            }

            CarStatusForDiaoDuBean temp =listData.get(index);
            temp.setStartwatch(s);
            temp.setEndwatch(e);
            temp.setTotalmile(l);
            temp.setTotalcost(f);
            // The bean was changed in place, so set puts back the same object.
            listData.set(index,temp);

            // Rebinds the visible rows so they show the new readings, mileage and cost.
            notifyDataSetChanged();
            notifyDataSetInvalidated();
        }
    };

    /**
     * Caches a row's child views so rebinding a recycled row avoids repeated lookups. One instance
     * is stored as each row view's tag.
     */
    public final class ViewHolder {
        public TextView carnoView;//车牌号
        public TextView qilichengView;
        public TextView starttimeView;
        public TextView endlichengView;
        public TextView endtimeView;
        public TextView jieguolichengView;
        public TextView feeView;
        public TextView poi_numView;
        public Button updateBtn;
    }

}
