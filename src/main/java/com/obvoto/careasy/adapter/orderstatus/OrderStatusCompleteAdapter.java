/*
 * Turns a list of OrderStatusBean records into recycled rows and fills each row's labels from the
 * record. Empty values and the literal text "null" are both treated as missing, and a fallback is
 * shown instead. When a record is not flagged with budan "1" and has a pipe-separated point
 * string, the pick-up and drop-off labels are filled by background address lookups through
 * BaiduAddress. Click handlers on each row open other screens, passing the record and some of its
 * fields in a Bundle, or dial one of its phone numbers. The role, area and flag strings given to
 * the constructor only decide whether the trace icon shows; organid is only forwarded to the
 * evaluation screen.
 */
package com.obvoto.careasy.adapter.orderstatus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.myorder.CarServiceEvaActivity;
import com.obvoto.careasy.activity.myorder.CarTraceListActivity;
import com.obvoto.careasy.activity.orderstatus.ApplyCarInOutActivity;
import com.obvoto.careasy.activity.orderstatus.CarStatusForDiaoDuActivity;
import com.obvoto.careasy.activity.orderstatus.OrderCarCompleteStatusActivity;
import com.obvoto.careasy.bean.OrderStatusBean;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.locationutils.BaiduAddress;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Every click handler starts activities from mContext, and the two dial handlers cast it to
 * Activity, so the adapter must be built with an Activity context.
 */
public class OrderStatusCompleteAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Used as given by the caller and read again by position when a row is clicked, so changes to
     * this list affect both the rows and later clicks.
     */
    private List<OrderStatusBean> listData;
    private String organid;
    /**
     * role_type, areaid, ismajor and isdiaodu are compared as strings only in the trace icon
     * visibility test in getView.
     */
    private String role_type;
    private String areaid;
    private String ismajor;
    private String isdiaodu;
    public OrderStatusCompleteAdapter(Context context,List<OrderStatusBean> mData,String organid, String role_type, String areaid, String ismajor, String isdiaodu){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.listData = mData;
        this.organid = organid;
        this.role_type = role_type;
        this.areaid = areaid;
        this.ismajor = ismajor;
        this.isdiaodu = isdiaodu;
    }
    /**
     * A null list counts as empty, so the view shows no rows instead of failing.
     */
    public int getCount() {
        return listData != null?listData.size():0;
    }

    /**
     * Returns null only when the list itself is null; a position outside a non-null list still
     * throws from the list.
     */
    public Object getItem(int arg0) {
        return listData != null?listData.get(arg0):null;
    }

    /**
     * Every row reports the same id, so nothing here lets a caller tell rows apart by id.
     */
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Called once per visible row; a recycled convertView reuses its ViewHolder, so every label
     * and listener must be set again here or it keeps the previous row's content.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates a row and looks up its child views only once per new row view; the holder
        // stored as the tag spares later calls those lookups.
        if(convertView == null ){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.car_easy_orderstatus_wait_complete_fragment_item, null);
            holder.idNoView = (TextView) convertView.findViewById(R.id.idNo);

            holder.startDateView = (TextView) convertView.findViewById(R.id.startDate);
            holder.userpersonView = (TextView) convertView.findViewById(R.id.userperson);
            holder.userpersonphoneView = (TextView) convertView.findViewById(R.id.userpersonphone);
            holder.userpersondanweiView = (TextView) convertView.findViewById(R.id.userpersondanwei);
            holder.uplocationView = (TextView) convertView.findViewById(R.id.uplocation);
            holder.downlocationView = (TextView) convertView.findViewById(R.id.downlocation);
            holder.reasonView = (TextView) convertView.findViewById(R.id.reason);
            holder.detailsLayout = (LinearLayout) convertView.findViewById(R.id.detailes);
            holder.leacompanyView = (TextView) convertView.findViewById(R.id.leacompany);
            holder.usedaysView = (TextView) convertView.findViewById(R.id.usedays);
            holder.userphoneView = (TextView) convertView.findViewById(R.id.userphone);
            holder.usepersonView = (TextView) convertView.findViewById(R.id.useperson);
            holder.locationincar = (ImageView) convertView.findViewById(R.id.guijicar);
            holder.alertevleateView = (TextView) convertView.findViewById(R.id.alertevleate);
            holder.EvaLayout = (LinearLayout) convertView.findViewById(R.id.layoutEva);
            holder.dateStrView = (TextView) convertView.findViewById(R.id.datestr);
            holder.lichengView = (TextView) convertView.findViewById(R.id.licheng);
            holder.feeView = (TextView) convertView.findViewById(R.id.fee);
            holder.seeorderBtn = (Button) convertView.findViewById(R.id.seeorder);
            holder.endDateView = (TextView) convertView.findViewById(R.id.endDate);
            holder.budanimgView = (ImageView) convertView.findViewById(R.id.budanimg);
            holder.callshenqingphoneLayout = (LinearLayout) convertView.findViewById(R.id.callshenqingphone);
            holder.callusephoneLayout = (LinearLayout) convertView.findViewById(R.id.callusephone);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Status "5" shows the organisation name and one prompt; any other status shows two other
        // strings in the same labels. The evaluation click handler makes the same split. A null
        // status throws here.
        if(listData.get(position).getStatus().equals("5")) {
            holder.leacompanyView.setText(listData.get(position).getOrganname());
            holder.alertevleateView.setText(mContext.getResources().getString(R.string.waitcompletecarnow));
        }else {
            holder.leacompanyView.setText(mContext.getResources().getString(R.string.applyfailedstr));
            holder.alertevleateView.setText(mContext.getResources().getString(R.string.reapplystr));
        }
        holder.startDateView.setText(listData.get(position).getStarttime());
        holder.endDateView.setText(listData.get(position).getEndtime());
        holder.idNoView.setText(listData.get(position).getSn());
        String licheng = listData.get(position).getTotalmile();
        // Total mileage is parsed and rounded to at most two decimals, so "3.14159" shows as
        // "3.14" and "10.0" as "10"; an empty or "null" value shows "0". Text that is not a number
        // makes parseDouble throw.
        if (!TextUtils.isEmpty(licheng) && !"null".equals(licheng)) {
            Double d=Double.parseDouble(licheng);
            DecimalFormat df=new DecimalFormat("#.##");
            holder.lichengView.setText(df.format(d));
        } else {
            holder.lichengView.setText("0");
        }
        String fee = listData.get(position).getTotalcost();
        // Cost is shown as received, with no formatting, and falls back to "0".
        if (!TextUtils.isEmpty(fee) && !"null".equals(fee)) {
            holder.feeView.setText(fee);
        } else {
            holder.feeView.setText("0");
        }

        final String budan = listData.get(position).getBudan();
        final OrderStatusBean rowItem = listData.get(position);
        // Both location labels are tagged with this row's record, so the async lookups below can
        // tell whether the view has since been reused for another row.
        holder.downlocationView.setTag(rowItem);
        holder.uplocationView.setTag(rowItem);

        // The budan image shows only when the value is exactly "1"; null, empty or any other value
        // hides it.
        if(!TextUtils.isEmpty(budan) && "1".equals(budan)) {
            holder.budanimgView.setVisibility(View.VISIBLE);

        }else{
            holder.budanimgView.setVisibility(View.GONE);

        }
        // With budan "1" the entered drop-off place is shown as it is, with no lookup and no
        // fallback for an empty value.
        if(!TextUtils.isEmpty(budan) && "1".equals(budan)){
            //补单
            holder.downlocationView.setText(listData.get(position).getDownplace());

        }else{

                //不是补单模式
                String endpoint = listData.get(position).getEndpoint();
                if (!TextUtils.isEmpty(endpoint) && !"null".equals(endpoint)) {
                    // The point string is split on a literal pipe, and the second part is passed
                    // first to getJsonAddr: for "a|b" the call is getJsonAddr("b", "a").
                    String[] str = endpoint.split("\\|");
                    // Clears any address left from a reused row while the lookup runs.
                    holder.downlocationView.setText("");
                    new AsyncTask<String, Object, String>() {

                        @Override
                        protected String doInBackground(String... arg0) {
                            // Runs off the UI thread: the two parts build the request, and the
                            // address text is then taken from the JSON reply.
                            return BaiduAddress.getAddrFromJsonAddr(
                                    BaiduAddress.getJsonAddr(arg0[0], arg0[1]));
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            // Writes the address only if the label's tag is still the same record.
                            // If the row view was recycled before the lookup ended, the result is
                            // dropped so it cannot overwrite another row's address.
                            if (holder.downlocationView.getTag() == rowItem) {
                                holder.downlocationView.setText(result);
                            }
                        }
                    }.execute(str[1], str[0]);
                } else {
                    //非补单模式下，当前坐标不对时，取申请时填写的地点
                    String downlocation = listData.get(position).getDownplace();
                    // Without a usable end point, the entered drop-off place is used, and the
                    // nullstr resource is shown when that is missing too.
                    if (!TextUtils.isEmpty(downlocation) && !"null".equals(downlocation)) {
                        holder.downlocationView.setText(downlocation);
                    } else {
                        holder.downlocationView.setText(mContext.getResources().getString(R.string.nullstr));
                    }
                }

        }
        // Pick-up works the same way as drop-off above: the entered upplace for budan "1",
        // otherwise a lookup from the start point, otherwise upplace or nullstr.
        if(!TextUtils.isEmpty(budan) && "1".equals(budan)){
            //补单
            holder.uplocationView.setText(listData.get(position).getUpplace());

        }else{

                String startpoint = listData.get(position).getStartpoint();
                if (!TextUtils.isEmpty(startpoint) && !"null".equals(startpoint)) {
                    String[] str = startpoint.split("\\|");
                    holder.uplocationView.setText("");
                    new AsyncTask<String, Object, String>() {

                        @Override
                        protected String doInBackground(String... arg0) {
                            return BaiduAddress.getAddrFromJsonAddr(
                                    BaiduAddress.getJsonAddr(arg0[0], arg0[1]));
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            // Same recycle guard as the drop-off lookup, checked against the
                            // pick-up label's tag.
                            if (holder.uplocationView.getTag() == rowItem) {
                                holder.uplocationView.setText(result);
                            }
                        }
                    }.execute(str[1], str[0]);
                } else {

                    //非补单模式下，当前坐标不对时，取申请时填写的地点
                    String ups = listData.get(position).getUpplace();
                    // The value is read again from the record to fill the label; it is the same
                    // string that was just checked.
                    if (!TextUtils.isEmpty(ups) && !"null".equals(ups)) {
                        holder.uplocationView.setText(listData.get(position).getUpplace());
                    } else {
                        holder.uplocationView.setText(mContext.getResources().getString(R.string.nullstr));
                    }
                }

        }



        // If useperson is missing, the username is shown instead, with no further fallback.
        String useperson = listData.get(position).getUseperson();
        if(!TextUtils.isEmpty(useperson) && !"null".equals(useperson)) {
            holder.usepersonView.setText(useperson);
        }else{
            holder.usepersonView.setText(listData.get(position).getUsername());
        }
        // The applicant's phone and organisation fall back to nullstr, while the days label below
        // falls back to an empty string.
        final String myphone = listData.get(position).getPhone();
        String userdept = listData.get(position).getOrganname();
        if (!TextUtils.isEmpty(myphone) && !"null".equals(myphone)) {
            holder.userpersonphoneView.setText(myphone);
        }else{
            holder.userpersonphoneView.setText(mContext.getResources().getString(R.string.nullstr));
        }
        if (!TextUtils.isEmpty(userdept) && !"null".equals(userdept)) {
            holder.userpersondanweiView.setText(userdept);
        }else{
            holder.userpersondanweiView.setText(mContext.getResources().getString(R.string.nullstr));
        }
        final String usephone = listData.get(position).getUsepersonphone();
        if (!TextUtils.isEmpty(usephone) && !"null".equals(usephone)) {
            holder.userphoneView.setText(usephone);
        }else{
            holder.userphoneView.setText(mContext.getResources().getString(R.string.nullstr));
        }
        String days = listData.get(position).getDays();
        if(!TextUtils.isEmpty(days) && !"null".equals(days)) {
            holder.usedaysView.setText(days);
        }else{
            holder.usedaysView.setText("");
        }
        holder.reasonView.setText(listData.get(position).getReason());
        holder.userpersonView.setText(listData.get(position).getUsername());
        // Listeners are set again on every bind and read the record by position when clicked, not
        // the record bound at the time.
        holder.EvaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                OrderStatusBean carStatus = listData.get(position);
                // Status "5" opens the evaluation screen with the record, its sn, its id under
                // both "applyId" and "id", organid and the end point. Any other status opens
                // ApplyCarInOutActivity with no extras.
                if (carStatus.getStatus().equals("5")) {
                    Intent intent = new Intent(mContext, CarServiceEvaActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("carStatus", carStatus);
                    bundle.putString("idenNo", carStatus.getSn());
                    bundle.putString("applyId", carStatus.getId());
                    bundle.putString("id", carStatus.getId());
                    bundle.putString("organid", organid);
                    bundle.putString("endpoint", carStatus.getEndpoint());
                    bundle.putBoolean("flag", true);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ApplyCarInOutActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
        // Opens the completed-order detail screen with the record plus its points, times, cost,
        // places and budan value as separate extras.
        holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                OrderStatusBean carStatus = listData.get(position);
                Intent intent = new Intent(mContext, OrderCarCompleteStatusActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("carStatus", carStatus);
                bundle.putString("idenNo", carStatus.getSn());
                bundle.putString("applyId", carStatus.getId());
                bundle.putString("startpoint",carStatus.getStartpoint());
                bundle.putString("endpoint",carStatus.getEndpoint());
                bundle.putBoolean("flag", true);

                bundle.putString("feemoney", carStatus.getTotalcost());
                bundle.putString("starttime", carStatus.getStarttime());
                bundle.putString("endtime", carStatus.getEndtime());
                bundle.putString("uplocation",carStatus.getUpplace());
                bundle.putString("downlocation",carStatus.getDownplace());
            bundle.putString("budan",carStatus.getBudan());
             intent.putExtras(bundle);
                mContext.startActivity(intent);

            }
        });
        // hide the trace icon for these role / area combinations
        if(
                (!TextUtils.isEmpty(role_type) && "2".equals(role_type) && !TextUtils.isEmpty(areaid) && (areaid.startsWith("0100102106")))
                        || (!TextUtils.isEmpty(role_type) && "1".equals(role_type) && !TextUtils.isEmpty(areaid) && areaid.startsWith("0100102106") && !TextUtils.isEmpty(ismajor) && "false".equals(ismajor))
                        || (!TextUtils.isEmpty(areaid) && areaid.startsWith("0100102114") && !TextUtils.isEmpty(ismajor) && "false".equals(ismajor) && !TextUtils.isEmpty(isdiaodu) && "0".equals(isdiaodu))
                ){
            // The icon is hidden in three cases: role "2" with areaid starting "0100102106"; role
            // "1" with that prefix and ismajor "false"; or, for any role, areaid starting
            // "0100102114" with ismajor "false" and isdiaodu "0". Any other combination, including
            // null or empty values, shows it.
            holder.locationincar.setVisibility(View.GONE);
        }else{
            holder.locationincar.setVisibility(View.VISIBLE);
        }

        // The trace list opens only for status "5"; for other statuses a tap on the icon does
        // nothing.
        holder.locationincar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                OrderStatusBean carStatus = listData.get(position);
                if (carStatus.getStatus().equals("5")) {
                    Intent intent = new Intent(mContext, CarTraceListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("carStatus", carStatus);
                    bundle.putString("idenNo", carStatus.getSn());
                    bundle.putString("carNo", carStatus.getCarnos());
                    bundle.putString("id",carStatus.getId());
                    bundle.putString("applyId",carStatus.getId());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                };
            }
        });
        // Opens CarStatusForDiaoDuActivity with the same kind of record data as the details click,
        // for any status.
        holder.seeorderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                    OrderStatusBean carStatus = listData.get(position);

                    Intent intent = new Intent(mContext, CarStatusForDiaoDuActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("carStatus", carStatus);
                    bundle.putString("idenNo", carStatus.getSn());
                    bundle.putString("applyId", carStatus.getId());
                    bundle.putString("budan",carStatus.getBudan());
                    bundle.putString("startpoint",carStatus.getStartpoint());
                    bundle.putString("endpoint",carStatus.getEndpoint());

                    bundle.putString("feemoney", carStatus.getTotalcost());
                    bundle.putString("starttime", carStatus.getStarttime());
                    bundle.putString("endtime", carStatus.getEndtime());
                    bundle.putString("uplocation",carStatus.getUpplace());
                    bundle.putString("downlocation",carStatus.getDownplace());
                    bundle.putString("budan",carStatus.getBudan());
                    bundle.putBoolean("flag", true);
                intent.putExtras(bundle);
                    mContext.startActivity(intent);



            }
        });

        // The first handler dials the applicant's phone and the second the user's phone. The
        // number is passed as it is, even if empty or "null".
        holder.callshenqingphoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = listData.get(position).getPhone();
                ActivityUtils.dial(phone,(Activity) mContext);
            }
        });
        holder.callusephoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = listData.get(position).getUsepersonphone();
                ActivityUtils.dial(phone,(Activity) mContext);
            }
        });

        // Returns the same view that was passed in when one was reused, now rebound to this
        // position.
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row. The row view keeps it as its tag so that
     * reused rows skip the findViewById lookups.
     */
    public final class ViewHolder{
        public TextView idNoView;
        public TextView startDateView;
        public TextView userpersonView;
        public TextView userpersonphoneView;
        public TextView userpersondanweiView;
        public TextView uplocationView;
        public TextView downlocationView;
        public TextView reasonView;
        public LinearLayout detailsLayout;
        public TextView leacompanyView;
        public TextView usedaysView;
        public TextView userphoneView;
        public TextView usepersonView;
        public ImageView locationincar;
        public TextView alertevleateView;
        public LinearLayout EvaLayout;
        public TextView dateStrView;
        public TextView lichengView;
        public TextView feeView;
        public Button seeorderBtn;
        public TextView endDateView;
        public ImageView budanimgView;
        public LinearLayout callshenqingphoneLayout;
        public LinearLayout callusephoneLayout;
    }
}
