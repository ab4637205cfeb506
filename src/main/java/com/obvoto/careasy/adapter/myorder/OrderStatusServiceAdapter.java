/*
 * Fills each row of a list of in-service orders from a CheckOrderBean. getView inflates the row
 * layout only when no recycled view is offered, initView caches the row's child views in a
 * ViewHolder stored as the view's tag, and setViewData writes the order's fields and attaches
 * click handlers on every bind. Empty or literal "null" values are mostly shown as a placeholder
 * string or "--". Whether the car-location icon shows depends on values read from the
 * "user_info_car" shared preferences together with the order's area id. Tapping the icon or the
 * details area opens CarCurrentLocationActivity or CarStatusActivity with extras taken from that
 * order.
 */
package com.obvoto.careasy.adapter.myorder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.obvoto.careasy.activity.myorder.CarCurrentLocationActivity;
import com.obvoto.careasy.activity.myorder.CarStatusActivity;
import com.obvoto.careasy.bean.CheckOrderBean;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.DateUtils;

import java.util.List;

public class OrderStatusServiceAdapter extends BaseAdapter {

    /**
     * The list is kept by reference, so changes the caller makes to it appear on the next bind;
     * getCount and getItem handle a null list, but setViewData indexes it directly.
     */
    private List<CheckOrderBean> listData;
    private Context mContext;
    private LayoutInflater mInflater;
    private int cancelPosition = 0;
    private boolean flag = false;

    public OrderStatusServiceAdapter(Context context, List<CheckOrderBean> mData) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        listData = mData;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked for a position.
        return listData != null ? listData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listData != null ? listData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Runs once per newly inflated row; the holder it fills and tags onto the view is what getView
     * later casts back out of a recycled view, so it must run before setViewData on a new row.
     */
    private void initView(ViewHolder holder, View convertView) {
        holder.idNoView = (TextView) convertView.findViewById(R.id.idNo);
        holder.startDateView = (TextView) convertView.findViewById(R.id.startDate);
        holder.userpersonphoneView = (TextView) convertView.findViewById(R.id.userpersonphone);
        holder.userpersondanweiView = (TextView) convertView.findViewById(R.id.userpersondanwei);
        holder.uplocationView = (TextView) convertView.findViewById(R.id.uplocation);
        holder.downlocationView = (TextView) convertView.findViewById(R.id.downlocation);
        holder.reasonView = (TextView) convertView.findViewById(R.id.reason);
        holder.usedaysView = (TextView) convertView.findViewById(R.id.userdays);
        holder.userphoneView = (TextView) convertView.findViewById(R.id.userphone);
        holder.usepersonView = (TextView) convertView.findViewById(R.id.useperson);
        holder.updatelayout = (LinearLayout) convertView.findViewById(R.id.update);
        holder.statuesView = (TextView) convertView.findViewById(R.id.statues);
        holder.deleteyout = (LinearLayout) convertView.findViewById(R.id.delete);
        holder.detailsLayout = (LinearLayout) convertView.findViewById(R.id.detailes);
        holder.callshenqingphoneLayout = (LinearLayout) convertView.findViewById(R.id.callshenqingphone);
        holder.callusephoneLayout = (LinearLayout) convertView.findViewById(R.id.callshenqingphone);
        holder.divider = convertView.findViewById(R.id.divider);
        holder.tv_sendedcars=(TextView) convertView.findViewById(R.id.carnos);
        holder.tv_sendedDrivers=(TextView)convertView.findViewById(R.id.drivers);
        holder.tv_diaoduyuan=(TextView)convertView.findViewById(R.id.diaoduyuan);
        holder.iv_location=(ImageView) convertView.findViewById(R.id.locationincar);

        convertView.setTag(holder);
    }

    /**
     * The four branches cover every empty/non-empty pairing of name and phone; a name N with phone
     * P gives "(N) P", one of them alone is shown bare, and neither gives "--". Unlike other
     * fields, the literal "null" is not treated as empty here.
     */
    private void showDiaoduyuan(int position,ViewHolder holder) {

        String diaoduyuanName = listData.get(position).getDiaoduName();
        String diaoduPhone = listData.get(position).getDiaoduPhone();

        if(TextUtils.isEmpty(diaoduyuanName) && TextUtils.isEmpty(diaoduPhone)){
            holder.tv_diaoduyuan.setText("--");
        }else if(!TextUtils.isEmpty(diaoduyuanName) && !TextUtils.isEmpty(diaoduPhone)){
            holder.tv_diaoduyuan.setText("(" + diaoduyuanName + ")" + " " + diaoduPhone);
        }else if(TextUtils.isEmpty(diaoduyuanName) && !TextUtils.isEmpty(diaoduPhone)){
            holder.tv_diaoduyuan.setText(diaoduPhone);
        }else if(!TextUtils.isEmpty(diaoduyuanName) && TextUtils.isEmpty(diaoduPhone)){
            holder.tv_diaoduyuan.setText(diaoduyuanName);
        }
    }

    /**
     * Called on every getView, including for recycled rows, so each field is set in both branches
     * to overwrite the previous order's text, and the click listeners are replaced so they capture
     * this call's position.
     */
    private void setViewData(final int position, ViewHolder holder) {
        String uplocation = listData.get(position).getUpplace();
        String downlocation = listData.get(position).getDownplace();
        String longdate = listData.get(position).getStartusetime();

        String paicheorganName = listData.get(position).getPaicheorganname();
        // With an organization name X the status reads X followed by the serviceing string; with
        // no name only the string is shown.
        if(TextUtils.isEmpty(paicheorganName)){
            holder.statuesView.setText(mContext.getString(R.string.serviceing));
        }else {
            holder.statuesView.setText(paicheorganName + mContext.getString(R.string.serviceing));
        }

        String startdate = null;
        // The start time is a string holding a long; it is formatted only when present and not
        // "null", otherwise startdate stays null and the placeholder is shown below.
        if (!TextUtils.isEmpty(longdate)&& !"null".equals(longdate)) {
            startdate = DateUtils.getFormatFromLong(longdate);
        }
        holder.idNoView.setText(listData.get(position).getSn());
        if (!TextUtils.isEmpty(startdate) && !"null".equals(startdate)) {
            holder.startDateView.setText(startdate);
        } else {
            holder.startDateView.setText(mContext.getResources().getString(R.string.nullstr));
        }
        if (!TextUtils.isEmpty(uplocation) && !"null".equals(uplocation)) {
            holder.uplocationView.setText(uplocation);
        } else {
            holder.uplocationView.setText(mContext.getResources().getString(R.string.nullstr));
        }

        if (!TextUtils.isEmpty(downlocation) && !"null".equals(downlocation)) {
            holder.downlocationView.setText(downlocation);
        } else {
            holder.downlocationView.setText(mContext.getResources().getString(R.string.nullstr));
        }

        String useperson = listData.get(position).getUseperson();
        if (!TextUtils.isEmpty(useperson) && !"null".equals(useperson)) {
            holder.usepersonView.setText(useperson);
        } else {
            // If no use person is given, the order's user name is shown instead, without any empty
            // or "null" check.
            holder.usepersonView.setText(listData.get(position).getUsername());
        }

        String usephone = listData.get(position).getUsepersonphone();
        if (!TextUtils.isEmpty(usephone) && !"null".equals(usephone)) {
            holder.userphoneView.setText(usephone);
        } else {
            holder.userphoneView.setText(mContext.getResources().getString(R.string.nullstr));
        }


        showDiaoduyuan(position,holder);

        String days = listData.get(position).getDays();
        if (!TextUtils.isEmpty(days) && !"null".equals(days)) {
            holder.usedaysView.setText(days);
        } else {
            holder.usedaysView.setText("--");
        }

        // Car numbers and drivers are checked only for emptiness, so a literal "null" would be
        // shown as text.
        String carnos=listData.get(position).getCarnos();
        if(!TextUtils.isEmpty(carnos)){
            holder.tv_sendedcars.setText(carnos);
        }else{
            // This overload takes a string resource id directly rather than a resolved string.
            holder.tv_sendedcars.setText(R.string.nullstr);
        }
        String drivers=listData.get(position).getDrivers();
        if(!TextUtils.isEmpty(drivers)){
            holder.tv_sendedDrivers.setText(drivers);
        }else{
            holder.tv_sendedDrivers.setText(R.string.nullstr);
        }
        // Preferences are read again on every bind. The icon is hidden in three cases: role_type
        // "2" with an area id under the first prefix; role_type "1" with the same prefix and
        // ismajor "false"; or an area id under the second prefix with ismajor "false" and isdiaodu
        // "0". A missing key reads as "", which fails every check and leaves the icon visible.
        SharedPreferences sp = ActivityUtils.selSharedPreferencesData(mContext, "user_info_car");
        String role_type = sp.getString("role_type", "");
        String areaid = listData.get(position).getAreaid();
        String ismajor = sp.getString("ismajor", "");
        String isdiaodu = sp.getString("isdiaodu", "");
        // Hide the car location entry for these role / area combinations
        if((!TextUtils.isEmpty(role_type) && "2".equals(role_type) && !TextUtils.isEmpty(areaid) && areaid.startsWith("0100102106")) ||(!TextUtils.isEmpty(role_type) && "1".equals(role_type) && !TextUtils.isEmpty(areaid) && areaid.startsWith("0100102106") && !TextUtils.isEmpty(ismajor) && "false".equals(ismajor))||(!TextUtils.isEmpty(areaid) && areaid.startsWith("0100102114") && !TextUtils.isEmpty(ismajor) && "false".equals(ismajor) && !TextUtils.isEmpty(isdiaodu) && "0".equals(isdiaodu))){
            // Visibility is set in both branches because a recycled row may carry the other state.
            holder.iv_location.setVisibility(View.GONE);
        }else{
            holder.iv_location.setVisibility(View.VISIBLE);
        }

        // The listener looks up the order at click time using the captured position.
        holder.iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CheckOrderBean bean = listData.get(position);
                Intent intent = new Intent(mContext, CarCurrentLocationActivity.class);
                Bundle bundle = new Bundle();
                // The location screen receives the order number, car numbers and order id under
                // the keys sn, carNo and applyId.
                bundle.putString("sn", bean.getSn());
                bundle.putString("carNo", bean.getCarnos());
                bundle.putString("applyId", bean.getId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);


            }
        });

        // The reason is written as given, with no placeholder for empty values.
        holder.reasonView.setText(listData.get(position).getReason());
        holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckOrderBean carStatus = listData.get(position);
                Intent intent = new Intent(mContext, CarStatusActivity.class);
                Bundle bundle = new Bundle();
                // The whole bean is passed as a Serializable, together with its number, id, a
                // false flag and its total cost under feemoney.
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
     * Standard view recycling: inflate and build a holder only for a fresh row, otherwise reuse
     * the holder tagged on convertView, then bind either way.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflating with a null parent means the root layout's parameters from the XML are not
            // applied.
            convertView = mInflater.inflate(R.layout.car_easy_driver_myorder_service_item, null);
            initView(holder, convertView);
        } else {
            // The tag is the ViewHolder set by initView, which holds because convertView only
            // comes from views this adapter produced.
            holder = (ViewHolder) convertView.getTag();
        }
        setViewData(position, holder);
        return convertView;
    }

    /**
     * Holds the child views found by initView so binding does not repeat findViewById on each
     * scroll.
     */
    public final class ViewHolder {
        public TextView idNoView;
        public TextView startDateView;
        public TextView uplocationView;
        public TextView downlocationView;
        public TextView usedaysView;
        public TextView reasonView;
        public TextView usepersonView;
        public TextView userphoneView;
        public TextView userpersonView;
        public TextView userpersonphoneView;
        public TextView userpersondanweiView;
        public LinearLayout updatelayout;
        public LinearLayout deleteyout;
        public TextView statuesView;
        public LinearLayout detailsLayout;
        public TextView tv_sendedcars;
        public TextView tv_sendedDrivers;
        public TextView tv_diaoduyuan;
        public LinearLayout callshenqingphoneLayout;
        public LinearLayout callusephoneLayout;
        public View divider;
        public ImageView iv_location;
    }
}
