/*
 * Fills each row of a completed-order list from a CheckOrderBean and wires up its click targets.
 * getView recycles rows through a ViewHolder in the row tag. setViewData then sets dates, status
 * texts, mileage, fee, contact fields and whether the trace icon is visible; it calls
 * setupdownPlace for the pick-up and drop-off texts and evalate for the evaluate button.
 * Coordinates are turned into addresses by background AsyncTasks, whose results are dropped if the
 * row has been rebound in the meantime. Click handlers fetch the record at click time and copy the
 * texts currently on screen into the extras of the activity they start.
 */
package com.obvoto.careasy.adapter.myorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.applycar.ApplyCarMainActivity;
import com.obvoto.careasy.activity.myorder.CarServiceEvaActivity;
import com.obvoto.careasy.activity.myorder.CarStatusCompleteActivity;
import com.obvoto.careasy.activity.myorder.CarTraceListActivity;
import com.obvoto.careasy.bean.CheckOrderBean;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.locationutils.BaiduAddress;

import java.text.DecimalFormat;
import java.util.List;

public class OrderStatusCompleteAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * May be null, in which case getCount returns 0 and no row is bound.
     */
    private List<CheckOrderBean> listData;
    private Context mContext;

    public OrderStatusCompleteAdapter(Context context, List<CheckOrderBean> mData) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        listData = mData;
    }

    public int getCount() {
        return listData != null ? listData.size() : 0;
    }

    public Object getItem(int arg0) {
        return listData != null ? listData.get(arg0) : null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Looks up each view once for a newly inflated row and stores the holder as the row's tag,
     * which the recycled branch of getView relies on.
     */
    private void initView(ViewHolder holder, View convertView) {
        holder.idNoView = (TextView) convertView.findViewById(R.id.idNo);
        holder.startDateView = (TextView) convertView.findViewById(R.id.startDate);
        holder.endDateView = (TextView) convertView
                .findViewById(R.id.endDate);
        holder.uplocationView = (TextView) convertView
                .findViewById(R.id.uplocation);
        holder.downlocationView = (TextView) convertView
                .findViewById(R.id.downlocation);
        holder.reasonView = (TextView) convertView
                .findViewById(R.id.reason);
        holder.userphoneView = (TextView) convertView
                .findViewById(R.id.userphone);
        holder.usepersonView = (TextView) convertView
                .findViewById(R.id.usercarperson);
        holder.statuesView = (TextView) convertView
                .findViewById(R.id.alertevleate);
        holder.detailsLayout = (LinearLayout) convertView
                .findViewById(R.id.detailes);
        holder.callusephoneLayout = (LinearLayout) convertView
                .findViewById(R.id.callshenqingphone);
        holder.iv_budan = (ImageView) convertView.findViewById(R.id.budanimg);
        holder.tv_mile = (TextView) convertView.findViewById(R.id.licheng);
        holder.tv_usecarfee = (TextView) convertView.findViewById(R.id.fee);
        holder.tv_organName = (TextView) convertView.findViewById(R.id.leacompany);
        holder.iv_guiji = (ImageView) convertView.findViewById(R.id.guijicar);
        holder.ll_evaluate = (LinearLayout) convertView.findViewById(R.id.layoutEva);

        convertView.setTag(holder);
    }

    /**
     * Sets the two location texts. When is_budan is "1", both come straight from upplace and
     * downplace and the badge is shown. Otherwise each side uses a coordinate lookup when its
     * point is set, and falls back to the stored place name when it is not.
     */
    public void setupdownPlace(int position, final ViewHolder holder) {
        // A new token marks both location views on each bind. A later bind of the same recycled
        // row replaces it, so a lookup started for the earlier record finds a different tag and
        // leaves the text alone. The token is set in the is_budan branch too, so lookups still
        // pending from a previous bind are discarded there as well.
        final Object bindToken = new Object();
        holder.uplocationView.setTag(bindToken);
        holder.downlocationView.setTag(bindToken);
        // 判断是否补单
        String budan = listData.get(position).getIs_budan();
        // Only exactly "1" selects this branch. Any other value, including empty or null, takes
        // the coordinate path.
        if (!TextUtils.isEmpty(budan) && "1".equals(budan)) {
            String uplocation = listData.get(position).getUpplace();
            String downlocation = listData.get(position).getDownplace();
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
            holder.iv_budan.setVisibility(View.VISIBLE);
        } else {
            holder.iv_budan.setVisibility(View.GONE);
            String startpoint = listData.get(position).getStartpoint();
            if (!TextUtils.isEmpty(startpoint) && !"null".equals(startpoint)) {
                // The point has the form "longitude|latitude": "116.40|39.90" gives lan 39.90 and
                // log 116.40, and the task receives (latitude, longitude). A value without "|" or
                // with a non-numeric part throws here, before any task starts.
                String str[] = startpoint.split("\\|");
                double lan = Double.parseDouble(str[1]);
                double log = Double.parseDouble(str[0]);
                Log.e("gac", "lan:" + lan);
                Log.e("gac", "log" + log);
                // Clears the text left by the row's previous record while the lookup runs, so a
                // click during the lookup copies an empty place.
                holder.uplocationView.setText("");
                // The address lookup runs off the UI thread. The resolved text is written only
                // if this holder still shows the same bind when the task finishes.
                new AsyncTask<String, Object, String>() {
                    @Override
                    protected String doInBackground(String... arg0) {
// lan,log;纬度，经度
                        String json = BaiduAddress.getJsonAddr(arg0[0], arg0[1]);
// 获取具体的位置
                        String address = BaiduAddress.getAddrFromJsonAddr(json);
                        return address;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        if (holder.uplocationView.getTag() == bindToken) {
                            holder.uplocationView.setText(result);
                        }
                    }
                }.execute(str[1], str[0]); // 纬度，经度
            } else {
                // With no coordinate, this falls back to the stored pick-up name, or to nullstr
                // when that name is empty or "null".
                String ups = listData.get(position).getUpplace();
                if (!TextUtils.isEmpty(ups) && !"null".equals(ups)) {
                    holder.uplocationView.setText(ups);
                } else {
                    holder.uplocationView.setText(mContext.getResources().getString(R.string.nullstr));
                }
            }
            // The drop-off side repeats the pick-up steps using endpoint and downplace, and checks
            // the same token.
            String endpoint = listData.get(position).getEndpoint();
            if (!TextUtils.isEmpty(endpoint) && !"null".equals(endpoint)) {
                String str[] = endpoint.split("\\|");
                double lan = Double.parseDouble(str[1]);
                double log = Double.parseDouble(str[0]);
                holder.downlocationView.setText("");
                new AsyncTask<String, Object, String>() {
                    @Override
                    protected String doInBackground(String... arg0) {
// lan,log;纬度，经度
                        String json = BaiduAddress.getJsonAddr(arg0[0], arg0[1]);
// 获取具体的位置
                        String address = BaiduAddress.getAddrFromJsonAddr(json);
                        return address;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        if (holder.downlocationView.getTag() == bindToken) {
                            holder.downlocationView.setText(result);
                        }
                    }
                }.execute(str[1], str[0]); // 纬度，经度
            } else {
                String ups = listData.get(position).getDownplace();
                if (!TextUtils.isEmpty(ups) && !"null".equals(ups)) {
                    holder.downlocationView.setText(ups);
                } else {
                    holder.downlocationView.setText(mContext.getResources().getString(R.string.nullstr));
                }
            }
        }
    }

    /**
     * Attaches the evaluate click handler. The position is captured, so the record is fetched at
     * click time. Status "5" opens CarServiceEvaActivity with the row's displayed texts, and any
     * other status opens ApplyCarMainActivity.
     */
    private void evalate(final int position, final ViewHolder holder, boolean isApplySuceess) {
        holder.ll_evaluate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckOrderBean carStatus = listData.get(position);
                if (carStatus.getStatus().equals("5")) {
                    Intent intent = new Intent(mContext, CarServiceEvaActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("idenNo", carStatus.getSn()); // 申请单号id
                    bundle.putString("applyId", carStatus.getId());
                    // These extras are the texts on screen at click time, so a place whose lookup
                    // has not returned yet is sent as an empty string.
                    bundle.putString("starttime", holder.startDateView.getText().toString());
                    bundle.putString("endtime", holder.endDateView.getText().toString());
                    bundle.putString("upplace", holder.uplocationView.getText().toString());
                    bundle.putString("downplace", holder.downlocationView.getText().toString());
                    bundle.putString("reason", holder.reasonView.getText().toString());
                    bundle.putString("person", holder.usepersonView
                            .getText().toString()); // 用车人
                    bundle.putString("phone", holder.userphoneView.getText()
                            .toString());
                    bundle.putString("organid", carStatus.getOrganId());
                    bundle.putString("id", carStatus.getId());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ApplyCarMainActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Binds one record into the holder and sets the three click handlers. It runs on every getView
     * call, and each view it writes gets a value on every branch, so nothing is left over from a
     * recycled row.
     */
    private void setViewData(final int position, final ViewHolder holder) {
        String status = listData.get(position).getStatus();
        // Status "11" blanks both dates with the nullstr text, whatever times are stored.
        if (!TextUtils.isEmpty(status) && "11".equals(status)) {
            holder.startDateView.setText(mContext.getResources().getString(R.string.nullstr));
            holder.endDateView.setText(mContext.getResources().getString(R.string.nullstr));
        } else {
            String starttime = listData.get(position).getStarttime();
            if (!TextUtils.isEmpty(starttime)) {
                holder.startDateView.setText(starttime);
            } else {
                // setText with a resource id shows the same nullstr text as the getString form
                // used elsewhere.
                holder.startDateView.setText(R.string.nullstr);

            }
            String endtime = listData.get(position).getEndtime();
            if (!TextUtils.isEmpty(endtime)) {
                holder.endDateView.setText(endtime);
            } else {
                holder.endDateView.setText(R.string.nullstr);
            }
        }
        // True only for status "5". It selects the organization name and the status texts here,
        // and, through flag, decides what the trace icon does when clicked.
        boolean isApplySuccess = false;
        if (listData.get(position).getStatus().equals("5")) {
            holder.tv_organName.setText(listData.get(position)
                    .getOrganname());
            isApplySuccess = true;
            String pjstatus = listData.get(position).getPjstatus();
            // A pjstatus that is neither empty nor "0" picks the waitcompletecarnowhas text. "0"
            // or empty picks waitcompletecarnow.
            if (!TextUtils.isEmpty(pjstatus) && !"0".equals(pjstatus)) {
                holder.statuesView.setText(mContext.getResources().getString(R.string.waitcompletecarnowhas));
            } else {
                holder.statuesView.setText(mContext.getResources().getString(R.string.waitcompletecarnow));
            }
        } else {
            isApplySuccess = false;
            holder.tv_organName.setText(mContext.getResources().getString(R.string.applyfailedstr));
            holder.statuesView.setText(mContext.getResources().getString(R.string.reapplystr));
        }
// 上下车地点，补单时显示补单标记
        setupdownPlace(position, holder);
// 评价项点击
        evalate(position, holder, isApplySuccess);
// 里程
        String licheng = listData.get(position).getTotalmile();
        if (!TextUtils.isEmpty(licheng) && !"null".equals(licheng)) {
            // Mileage is rounded to at most two decimals: "8.456" shows "8.46" and "20.0" shows
            // "20". Empty or "null" shows "0". The fee below is shown without rounding.
            Double d = Double.parseDouble(licheng);
            DecimalFormat df = new DecimalFormat("#.##");
            holder.tv_mile.setText(df.format(d));
        } else {
            holder.tv_mile.setText("0");
        }
// 费用
        String fee = listData.get(position).getTotalcost();
        if (!TextUtils.isEmpty(fee) && !"null".equals(fee)) {
            holder.tv_usecarfee.setText(fee);
        } else {
            holder.tv_usecarfee.setText("0");

        }
// 判断轨迹图标是否显示,大队和城区不显示
        String areaid = listData.get(position).getAreaid();
        // role_type and ismajor are read from the "user_info_car" preferences on every bind, so a
        // change there appears on the next bind.
        SharedPreferences sp = ActivityUtils.selSharedPreferencesData(mContext, "user_info_car");
        String role_type = sp.getString("role_type", "");
        String ismajor = sp.getString("ismajor", "");
        // && binds tighter than ||, so the icon is hidden when any of three cases holds. The first
        // is role_type "2" with areaid starting 0100102106. The second is role_type "1" with that
        // prefix and ismajor "false". The third is areaid starting 0100102114 with ismajor
        // "false", whatever the role. For example, role "2" with the first prefix and ismajor
        // "true" still hides the icon.
        if ((!TextUtils.isEmpty(role_type) && "2".equals(role_type)
                && !TextUtils.isEmpty(areaid) && areaid
                .startsWith("0100102106"))
                || (!TextUtils.isEmpty(role_type) && "1".equals(role_type)
                && !TextUtils.isEmpty(areaid) && areaid
                .startsWith("0100102106"))
                && (!TextUtils.isEmpty(ismajor) && "false".equals(ismajor))
                || (!TextUtils.isEmpty(areaid) && areaid
                .startsWith("0100102114"))
                && (!TextUtils.isEmpty(ismajor) && "false".equals(ismajor))) {
            holder.iv_guiji.setVisibility(View.GONE);
        } else {
            holder.iv_guiji.setVisibility(View.VISIBLE);
        }
        // Copied to a final local so the anonymous listener can read it. The listener keeps the
        // value from this bind.
        final boolean flag = isApplySuccess;
        holder.iv_guiji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    CheckOrderBean bean = listData.get(position);
                    Intent intent = new Intent(mContext, CarTraceListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("sn", bean.getSn());
                    bundle.putString("carNo", bean.getCarnos());
                    bundle.putString("applyId", bean.getId());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else {
                    // The toast casts mContext to Activity, so the adapter must be built with an
                    // Activity context for this branch to work.
                    ActivityUtils.toast((Activity) mContext, mContext.getString(R.string.orderdelte));
                }
            }
        });

        holder.idNoView.setText(listData.get(position).getSn());

        // An empty or "null" user person falls back to the record's username.
        String useperson = listData.get(position).getUseperson();
        if (!TextUtils.isEmpty(useperson) && !"null".equals(useperson)) {
            holder.usepersonView.setText(useperson);
        } else {
            holder.usepersonView.setText(listData.get(position).getUsername());

        }
        String usephone = listData.get(position).getUsepersonphone();
        if (!TextUtils.isEmpty(usephone) && !"null".equals(usephone)) {

            holder.userphoneView.setText(usephone);
        } else {

            holder.userphoneView.setText(mContext.getResources().getString(R.string.nullstr));
        }
        holder.reasonView.setText(listData.get(position).getReason());
        // Unlike the evaluate handler, this passes the whole record as a Serializable extra, along
        // with the displayed texts and a flag set to true.
        holder.detailsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CheckOrderBean carStatus = listData.get(position);
                Intent intent = new Intent(mContext, CarStatusCompleteActivity.class);
                Bundle bundle = new Bundle();

                bundle.putSerializable("carStatus", carStatus);

                bundle.putString("idenNo", carStatus.getSn()); // 申请单号id
                bundle.putString("applyId", carStatus.getId());
                bundle.putBoolean("flag", true);
                bundle.putString("feemoney", carStatus.getTotalcost());
                bundle.putString("starttime", holder.startDateView.getText().toString()); // 申请开始时间
                bundle.putString("endtime", holder.endDateView.getText().toString()); // 申请结束时间
                bundle.putString("upplace", holder.uplocationView.getText().toString());
                bundle.putString("downplace", holder.downlocationView.getText().toString());
                bundle.putString("reason", holder.reasonView.getText().toString());
                bundle.putString("person", holder.usepersonView.getText().toString()); // 用车人
                bundle.putString("phone", holder.userphoneView.getText().toString());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Inflates without a parent on first use. A recycled row already carries its holder from
     * initView, so only setViewData runs for it.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.car_easy_driver_myorder_complete_item,
                    null);
            initView(holder, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setViewData(position, holder);

        return convertView;

    }

    /**
     * Holds the row's views. initView fills it once, and it is reused while the row is recycled.
     */
    public final class ViewHolder {
        public TextView idNoView;
        public TextView startDateView;
        public TextView endDateView;
        public TextView uplocationView;
        public TextView downlocationView;
        public TextView usepersonView;
        public TextView userphoneView;
        public TextView reasonView;
        public TextView statuesView;
        public LinearLayout detailsLayout;
        public LinearLayout callusephoneLayout;
        public LinearLayout ll_evaluate;
        public ImageView iv_guiji;
        public TextView tv_mile;
        public TextView tv_usecarfee;
        public ImageView iv_budan;
        public TextView tv_organName;
    }

}
