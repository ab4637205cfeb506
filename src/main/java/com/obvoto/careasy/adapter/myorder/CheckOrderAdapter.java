/*
 * Read-only list of all car applications for My Orders. getView fills each row from a
 * CheckOrderBean and wires the details button, and statusText turns the one-digit status code into
 * a label. After every notifyDataSetChanged, the optional LoadStateListener learns whether the
 * list is empty so the page can show its empty view. Completed orders (status "5") open
 * CarStatusCompleteActivity, and every other status opens CarStatusActivity with the same bundle
 * keys.
 */
package com.obvoto.careasy.adapter.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.myorder.CarStatusActivity;
import com.obvoto.careasy.activity.myorder.CarStatusCompleteActivity;
import com.obvoto.careasy.bean.CheckOrderBean;
import com.obvoto.careasy.utils.DateUtils;

import java.util.List;

/**
 * 我的订单“全部”标签：每条申请显示单号、状态、用车时间、起止地点、事由和申请人，
 * 点“详情”进入订单状态（已完成的进入完成详情）。
 */
public class CheckOrderAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<CheckOrderBean> listData;
    /**
     * Optional and set through setLoadStateListener. While it is null, no empty-state callbacks
     * are made.
     */
    private LoadStateListener loadStateListener;

    public CheckOrderAdapter(Context context, List<CheckOrderBean> listData, String organid, String userid, String areaid,
                             String centerOrganid, String servermodel, String law, String orderType, String specialOrganNo) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.listData = listData;
    }

    public int getCount() {
        // listData must be non-null. It is held by reference, so the caller changes it and then
        // calls notifyDataSetChanged.
        return listData.size();
    }

    public Object getItem(int position) {
        return listData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /** 列表变化后告诉页面是否已空 */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The emptiness check reads listData itself, so it reflects the caller's latest changes
        // even when the listener was set after the data arrived.
        if (loadStateListener != null) {
            loadStateListener.onLoadStateChanged(listData.isEmpty());
        }
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with a null parent, so the layout root's layout parameters are not resolved
            // against the list.
            view = mInflater.inflate(R.layout.car_easy_driver_check_item, null);
            // 全部标签只查看，修改和取消在各待办标签里
            view.findViewById(R.id.update).setVisibility(View.GONE);
            // Hiding happens only on first inflation. A recycled row was built by this branch
            // earlier, so its buttons are already hidden.
            view.findViewById(R.id.delete).setVisibility(View.GONE);
            view.findViewById(R.id.phone).setVisibility(View.GONE);
        }
        // Each call rebinds every field and installs a new click listener that captures this
        // order, so a recycled row never opens the order it showed before.
        final CheckOrderBean order = listData.get(position);
        ((TextView) view.findViewById(R.id.idNo)).setText(order.getSn());
        ((TextView) view.findViewById(R.id.statues)).setText(statusText(order.getStatus()));
        // An empty start time, or the literal string null, shows the nullstr placeholder. Anything
        // else goes to DateUtils.getFormatFromLong.
        String start = order.getStartusetime();
        ((TextView) view.findViewById(R.id.startDate1)).setText(TextUtils.isEmpty(start) || "null".equals(start)
                ? mContext.getString(R.string.nullstr) : DateUtils.getFormatFromLong(start));
        ((TextView) view.findViewById(R.id.uplocation)).setText(order.getUpplace());
        ((TextView) view.findViewById(R.id.downlocation)).setText(order.getDownplace());
        ((TextView) view.findViewById(R.id.reason)).setText(order.getReason());
        ((TextView) view.findViewById(R.id.userdays)).setText(order.getDays());
        ((TextView) view.findViewById(R.id.userphone)).setText(order.getPhone());
        ((TextView) view.findViewById(R.id.usercarperson)).setText(order.getUsername());
        view.findViewById(R.id.detailes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only a status of exactly "5" counts as complete. It chooses the target activity
                // and is also sent as the flag extra.
                boolean complete = "5".equals(order.getStatus());
                Intent intent = new Intent(mContext, complete ? CarStatusCompleteActivity.class : CarStatusActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("carStatus", order);
                b.putString("idenNo", order.getSn());
                b.putString("applyId", order.getId());
                b.putBoolean("flag", complete);
                b.putString("feemoney", order.getTotalcost());
                b.putString("starttime", order.getStarttime());
                b.putString("endtime", order.getEndtime());
                b.putString("person", order.getUseperson());
                b.putString("phone", order.getUsepersonphone());
                b.putString("upplace", order.getUpplace());
                b.putString("downplace", order.getDownplace());
                b.putString("reason", order.getReason());
                intent.putExtras(b);
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    /** 状态码：1 待审核 2 已退回 3 待派车 4 待交车 5 已完成 其余 已取消 */
    private String statusText(String status) {
        // names is indexed by the code's position in "12345", so "3" gives index 2, which is
        // waitsendcar.
        int[] names = {R.string.waitcheck, R.string.statusback, R.string.waitsendcar, R.string.waitjiaocar, R.string.hascomplete};
        // A null or empty status is replaced by "x", which is not found, so i is -1 and
        // status.length() is never reached on null.
        int i = "12345".indexOf(TextUtils.isEmpty(status) ? "x" : status);
        // The length check stops multi-character codes from matching a prefix. "12" finds index 0
        // but has length 2, so it falls to ordercanceled, as do "0" and "6".
        return mContext.getString(i >= 0 && status.length() == 1 ? names[i] : R.string.ordercanceled);
    }

    public void setLoadStateListener(LoadStateListener listener) {
        loadStateListener = listener;
    }

    /** state 为 true 表示列表为空 */
    public interface LoadStateListener {
        void onLoadStateChanged(boolean state);
    }
}
