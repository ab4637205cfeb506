/*
 * Binds OrderStatusBean records into list rows in the same way as the other order-status adapter,
 * and adds car numbers, drivers, the organization name and a location icon. Four strings passed to
 * the constructor are compared in getView to decide whether that icon is hidden or shown. getView
 * inflates a row only when no recycled row is offered and keeps its child views in a ViewHolder
 * tag. It then fills every field from the record at that position, putting the nullstr resource in
 * place of blank or literal "null" values. Taps open OrderCarStatusActivity or
 * CarListLocationActivity with the record in a Bundle, or dial a phone number through
 * ActivityUtils.dial.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.CarListLocationActivity;
import com.obvoto.careasy.activity.orderstatus.OrderCarStatusActivity;
import com.obvoto.careasy.bean.OrderStatusBean;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.DateUtils;

import java.util.List;

/**
 * 待交车
 */
public class OrderStatusWaitJiaoCarAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<OrderStatusBean> listData;
    /**
     * The four strings below are read only in getView to pick the location icon's visibility; they
     * are compared as exact text, so "2", "false" or "0" must match character for character.
     */
    private String role_type;
    private String areaid;
    private String ismajor;
    private String isdiaodu;

    public OrderStatusWaitJiaoCarAdapter(Context context,
                                         List<OrderStatusBean> data, String role_type,String areaid,String ismajor,String isdiaodu) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        listData = data;
        this.role_type=role_type;
        this.areaid=areaid;
        this.ismajor=ismajor;
        this.isdiaodu=isdiaodu;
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
        // With no recycled row, the layout is inflated and each child looked up once; a recycled
        // row reuses the holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.car_easy_orderstatus_wait_jiaocar_fragment_item, null);
            holder.idNoView = (TextView) convertView.findViewById(R.id.idNo);
            holder.startDateView = (TextView) convertView.findViewById(R.id.startDate);
            holder.userpersonView = (TextView) convertView.findViewById(R.id.userperson);
            holder.userpersonphoneView = (TextView) convertView.findViewById(R.id.userpersonphone);
            holder.userpersondanweiView = (TextView) convertView.findViewById(R.id.userpersondanwei);
            holder.uplocationView = (TextView) convertView.findViewById(R.id.uplocation);
            holder.downlocationView = (TextView) convertView.findViewById(R.id.downlocation);
            holder.reasonView = (TextView) convertView.findViewById(R.id.reason);
            holder.usedaysView=(TextView)convertView.findViewById(R.id.userdays);
            holder.userphoneView=(TextView)convertView.findViewById(R.id.userphone);
            holder.usepersonView=(TextView)convertView.findViewById(R.id.useperson);
            holder.detailsLayout = (LinearLayout) convertView.findViewById(R.id.detailes);
            holder.leacompanyView = (TextView) convertView.findViewById(R.id.leacompany);
            holder.locationincar = (ImageView) convertView.findViewById(R.id.locationincar);
            holder.carnosView = (TextView) convertView.findViewById(R.id.carnos);
            holder.driversView = (TextView) convertView.findViewById(R.id.drivers);
            holder.callshenqingphoneLayout=(LinearLayout)convertView.findViewById(R.id.callshenqingphone);
            holder.callusephoneLayout=(LinearLayout)convertView.findViewById(R.id.callusephone);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each bind, fallback branches included, because a recycled
        // row otherwise keeps the previous record's text and icon state.
        String uplocation = listData.get(position).getUpplace();
        String downlocation = listData.get(position).getDownplace();
        String startdate = listData.get(position).getStartusetime();
        // The organization name is written here without the missing-value check, while the same
        // value goes through that check for userpersondanweiView below.
        holder.leacompanyView.setText(listData.get(position).getOrganname());
        holder.idNoView.setText(listData.get(position).getSn());
        // A value counts as missing when it is null, empty or the literal text "null"; a start
        // time of "null" shows the nullstr resource and never reaches DateUtils.getFormatFromLong.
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
        // Car numbers are shown as they come, while drivers fall back to the nullstr text when
        // missing.
        holder.carnosView.setText(listData.get(position).getCarnos());
        String drivers = listData.get(position).getDrivers();
        if (!TextUtils.isEmpty(drivers)&&!"null".equals(drivers)) {
            holder.driversView.setText(drivers);
        }else{
            holder.driversView.setText(mContext.getResources().getString(R.string.nullstr));
        }
        // Missing days leave the field blank instead of showing the nullstr text.
        String days = listData.get(position).getDays();
        if (!TextUtils.isEmpty(days)&&!"null".equals(days)) {
            holder.usedaysView.setText(days);
        }else{
            holder.usedaysView.setText("");
        }
        // Reason and username skip the missing-value check.
        holder.reasonView.setText(listData.get(position).getReason());
        holder.userpersonView.setText(listData.get(position).getUsername());
        // Listeners are attached again on every bind so a recycled row acts on its current
        // position, and each reads listData when tapped.
        holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderStatusBean carStatus=listData.get(position);
                Intent intent=new Intent(mContext, OrderCarStatusActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("carStatus",carStatus);
                bundle.putString("idenNo",carStatus.getSn());
                bundle.putString("applyId",carStatus.getId());
                bundle.putBoolean("flag",false);
                bundle.putString("feemoney",carStatus.getTotalcost());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        // Because && binds tighter than ||, this is three alternatives, and any one of them hides
        // the icon: role_type "2" with areaid starting with the first prefix; role_type "1" with
        // that prefix and ismajor "false"; or areaid starting with the second prefix with ismajor
        // "false" and isdiaodu "0", whatever role_type is. The isEmpty test before each startsWith
        // short-circuits a null areaid. For example, role_type "1", an areaid with the first
        // prefix and ismajor "true" fails all three, so the icon stays visible.
        if (!TextUtils.isEmpty(role_type)&&"2".equals(role_type)&&!TextUtils.isEmpty(areaid)&&areaid.startsWith("0100102106")||!TextUtils.isEmpty(role_type)&&"1".equals(role_type)&&
                !TextUtils.isEmpty(areaid)&&areaid.startsWith("0100102106")&&!TextUtils.isEmpty(ismajor)&&"false".equals(ismajor)||
                !TextUtils.isEmpty(areaid)&&areaid.startsWith("0100102114")&&!TextUtils.isEmpty(ismajor)&&"false".equals(ismajor)&&
                !TextUtils.isEmpty(isdiaodu)&&"0".equals(isdiaodu)) {
            // Both branches set visibility because a recycled row may still carry the other state
            // from its previous record.
            holder.locationincar.setVisibility(View.GONE);
        }else{
            holder.locationincar.setVisibility(View.VISIBLE);
        }
        // The listener is attached even when the icon is hidden, but a GONE view takes no taps, so
        // it only fires while the icon is visible.
        holder.locationincar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The record goes under "carStatus" with getSn and getCarnos as extras, and the
                // same getId value goes under both "id" and "applyId".
                OrderStatusBean carStatus=listData.get(position);
                Intent intent=new Intent(mContext, CarListLocationActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("carStatus",carStatus);
                bundle.putString("idenNo",carStatus.getSn());
                bundle.putString("carNo",carStatus.getCarnos());
                bundle.putString("id",carStatus.getId());
                bundle.putString("applyId",carStatus.getId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        holder.callshenqingphoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = listData.get(position).getPhone();
                // The cast requires an Activity context; any other Context throws
                // ClassCastException on tap.
                ActivityUtils.dial(number, (Activity) mContext);
            }
        });

        holder.callusephoneLayout.setOnClickListener(new View.OnClickListener() {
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
        public LinearLayout detailsLayout;
        public TextView leacompanyView;
        public ImageView locationincar;
        public TextView carnosView;
        public TextView driversView;
        public TextView usedaysView;
        public TextView userphoneView;
        public TextView usepersonView;
        public LinearLayout callshenqingphoneLayout;
        public LinearLayout callusephoneLayout;
    }
}
