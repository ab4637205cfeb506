/*
 * Turns a list of OrderStatusBean records into list rows and wires up each row's tap targets. The
 * constructor keeps the caller's list reference rather than a copy, so later changes to that list
 * show up on the next getCount/getView pass. getView inflates a row layout only when no recycled
 * row is offered and caches its child views in a ViewHolder stored as the row's tag. It then fills
 * the texts from the record at that position, putting the nullstr resource in place of blank or
 * literal "null" values. Taps open OrderCarStatusActivity with the record, or dial one of two
 * phone numbers through ActivityUtils.dial.
 */
package com.obvoto.careasy.adapter.orderstatus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.orderstatus.OrderCarStatusActivity;
import com.obvoto.careasy.bean.OrderStatusBean;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.DateUtils;

import java.util.List;

/**
 * 待审批
 */
public class OrderStatusWaiCheckAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<OrderStatusBean> listData;

    public OrderStatusWaiCheckAdapter(Context context,
                                      List<OrderStatusBean> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        listData = data;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list never asks getView for a position in it.
        return listData != null ? listData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null when no list was given; a position outside the list still fails inside
        // List.get.
        return listData != null ? listData.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0 whatever its position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so the layout is inflated and each
        // child looked up once; a recycled row reuses the holder kept in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null root drops the layout_* attributes set on the item layout's
            // root element.
            convertView = mInflater.inflate(R.layout.car_easy_orderstatus_wait_check_fragment_item, null);
            holder.idNoView = (TextView) convertView.findViewById(R.id.idNo);
            holder.startDateView = (TextView) convertView.findViewById(R.id.startDate);
            holder.userpersonView = (TextView) convertView.findViewById(R.id.userperson);
            holder.userpersonphoneView = (TextView) convertView.findViewById(R.id.userpersonphone);
            holder.userpersondanweiView = (TextView) convertView.findViewById(R.id.userpersondanwei);
            holder.uplocationView = (TextView) convertView.findViewById(R.id.uplocation);
            holder.downlocationView = (TextView) convertView.findViewById(R.id.downlocation);
            holder.reasonView = (TextView) convertView.findViewById(R.id.reason);
            holder.userdaysView= (TextView) convertView.findViewById(R.id.userdays);
            holder.userphoneView=(TextView)convertView.findViewById(R.id.userphone);
            holder.usepersonView=(TextView)convertView.findViewById(R.id.useperson);
            holder.updatelayout = (LinearLayout) convertView.findViewById(R.id.update);
            holder.deleteyout = (LinearLayout) convertView.findViewById(R.id.delete);
            holder.detailsLayout = (LinearLayout) convertView.findViewById(R.id.detailes);
            holder.callusephoneLayout=(LinearLayout)convertView.findViewById(R.id.callusephone);
            holder.calluserphoneLayout=(LinearLayout)convertView.findViewById(R.id.calluserphone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every text is rewritten on each bind, fallback branches included, because a recycled row
        // otherwise keeps showing the previous record's values.
        String uplocation = listData.get(position).getUpplace();
        String downlocation = listData.get(position).getDownplace();
        String startdate = listData.get(position).getStartusetime();
        holder.idNoView.setText(listData.get(position).getSn());
        // A value counts as missing when it is null, empty or the literal text "null"; a start
        // time of "null" therefore shows the nullstr resource and never reaches
        // DateUtils.getFormatFromLong.
        if (!TextUtils.isEmpty(startdate)&&!"null".equals(startdate)) {
            String date = DateUtils.getFormatFromLong(startdate);
            holder.startDateView.setText(date);
        }else{
            holder.startDateView.setText(mContext.getResources().getString(R.string.nullstr));
        }
        if (!TextUtils.isEmpty(uplocation)&&!"null".equals(uplocation)){
            holder.uplocationView.setText(listData.get(position).getUpplace());
        }else{
            holder.uplocationView.setText(mContext.getResources().getString(R.string.nullstr));
        }
        if (!TextUtils.isEmpty(downlocation)&&!"null".equals(downlocation)) {
            holder.downlocationView.setText(listData.get(position).getDownplace());
        }else{
            holder.downlocationView.setText(mContext.getResources().getString(R.string.nullstr));
        }
        // When getUseperson is missing, this field shows getUsername instead of the nullstr text.
        String useperson = listData.get(position).getUseperson();
        if (!TextUtils.isEmpty(useperson)&&!"null".equals(useperson)) {
            holder.usepersonView.setText(useperson);
        }else{
            holder.usepersonView.setText(listData.get(position).getUsername());
        }
        String myphone = listData.get(position).getPhone();
        String userdept = listData.get(position).getOrganname();
        if (!TextUtils.isEmpty(myphone)&&!"null".equals(myphone)) {
            holder.userpersonphoneView.setText(myphone);
        }else{
            holder.userpersonphoneView.setText(mContext.getResources().getString(R.string.nullstr));
        }
        if (!TextUtils.isEmpty(userdept)&&!"null".equals(userdept)) {
            holder.userpersondanweiView.setText(userdept);
        }else{
            holder.userpersondanweiView.setText(mContext.getResources().getString(R.string.nullstr));
        }
        String usephone = listData.get(position).getUsepersonphone();
        if (!TextUtils.isEmpty(usephone)&&!"null".equals(usephone)) {
            holder.userphoneView.setText(usephone);
        }else{
            holder.userphoneView.setText(mContext.getResources().getString(R.string.nullstr));
        }
        // Missing days leave the field blank instead of showing the nullstr text.
        String days =listData.get(position).getDays();
        if (!TextUtils.isEmpty(days)&&!"null".equals(days)) {
            holder.userdaysView.setText(days);
        }else{
            holder.userdaysView.setText("");
        }
        // Reason and username are written as they come, without the missing-value check used
        // above.
        holder.reasonView.setText(listData.get(position).getReason());
        holder.userpersonView.setText(listData.get(position).getUsername());
        // Listeners are attached again on every bind so that a recycled row acts on its current
        // position. Each one reads listData when tapped, so it uses whatever record sits at that
        // index at that moment.
        holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderStatusBean carStatus = listData.get(position);
                // The activity receives the whole record under "carStatus" plus its sn, id and
                // total cost as separate extras, with "flag" set to false.
                Intent intent = new Intent(mContext, OrderCarStatusActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("carStatus", carStatus);
                bundle.putString("idenNo", carStatus.getSn());
                bundle.putString("applyId", carStatus.getId());
                bundle.putBoolean("flag", false);
                bundle.putString("feemoney",carStatus.getTotalcost());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        holder.callusephoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = listData.get(position).getPhone();
                // The cast requires the adapter to have been built with an Activity context; any
                // other Context throws ClassCastException on tap.
                ActivityUtils.dial(number, (Activity) mContext);
            }
        });
        holder.calluserphoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button dials getUsepersonphone, while the one above dials getPhone.
                String number = listData.get(position).getUsepersonphone();
                ActivityUtils.dial(number, (Activity) mContext);
            }
        });
        return convertView;
    }

    /**
     * Holds a row's child views so that findViewById runs only when the row is first inflated.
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
        public LinearLayout updatelayout;
        public LinearLayout deleteyout;
        public LinearLayout detailsLayout;
        public TextView userdaysView;
        public TextView userphoneView;
        public TextView usepersonView;
        public LinearLayout callusephoneLayout;
        public LinearLayout calluserphoneLayout;
    }
}
