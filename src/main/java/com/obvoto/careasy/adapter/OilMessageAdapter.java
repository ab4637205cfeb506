/*
 * Binds fuelling records through RowAdapter and maps the numeric status to a label from a string
 * array. Tapping a row opens the details screen with the bean inside a bundle. The end button only
 * shows for status 2 inside OilManagerActivity. That activity first records the record id and then
 * receives the picked image under request code 12.
 */
package com.obvoto.careasy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.oil.OilManagerActivity;
import com.obvoto.careasy.activity.oil.OilOrderDetailsActivity;
import com.obvoto.careasy.bean.oil.OilMessageBean;
import com.obvoto.careasy.utils.CommonUtils;

import java.util.List;

/**
 * 加油信息列表：单号、状态、车牌、油企、加油时间、预付金额。点一行看详情；
 * 审核通过（状态 2）的行有“加油结束”，选一张小票照片后由 OilManagerActivity 上传并提交结束。
 */
public class OilMessageAdapter extends RowAdapter<OilMessageBean> {

    public OilMessageAdapter(Context context, List<OilMessageBean> list) {
        super(context, list, R.layout.car_easy_oil_message_item);
    }

    @Override
    protected void bind(View view, final OilMessageBean bean) {
        final Context context = mContext;
        ((TextView) view.findViewById(R.id.oil_item_sn)).setText(bean.getSn());
        // The parsed status indexes this array. Example: status "1" shows statusNames[1], while
        // "x" or an index past the array's end shows "--".
        String[] statusNames = context.getResources().getStringArray(R.array.car_easy_oil_status);
        int status = -1;
        try {
            // Non-numeric or null status text throws NumberFormatException, which leaves status at
            // -1.
            status = Integer.parseInt(bean.getStatus());
        } catch (NumberFormatException e) {
            status = -1;
        }
        ((TextView) view.findViewById(R.id.oil_item_status)).setText(status >= 0 && status < statusNames.length ? statusNames[status] : "--");
        ((TextView) view.findViewById(R.id.oil_item_car)).setText(bean.getCar_no() + "  " + bean.getCompanyname());
        ((TextView) view.findViewById(R.id.oil_item_time)).setText(bean.getFuel_time());
        ((TextView) view.findViewById(R.id.oil_item_money)).setText(CommonUtils.formatMoney(bean.getPrefee()));
        Button endButton = (Button) view.findViewById(R.id.oil_item_end);
        // The button needs OilManagerActivity as the context, because the id is stored there and
        // the picked image returns there.
        if (status == 2 && context instanceof OilManagerActivity) {
            // Visibility is set both ways on every bind, so recycled rows never keep a stale
            // button.
            endButton.setVisibility(View.VISIBLE);
            endButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OilManagerActivity) context).setApplyId(bean.getId());
                    // The picker accepts any image type, and the result returns to the activity's
                    // onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    ((Activity) context).startActivityForResult(intent, 12);
                }
            });
        } else {
            endButton.setVisibility(View.GONE);
        }
        // The whole row is a click target, separate from the end button's own listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OilOrderDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The bean is wrapped in a Bundle stored under the same key, so the receiver reads
                // the bundle first and then the bean from it.
                bundle.putSerializable("oilMessageBean", bean);
                intent.putExtra("oilMessageBean", bundle);
                context.startActivity(intent);
            }
        });
    }
}
