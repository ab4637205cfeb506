/*
 * Fee breakdown with one row per vehicle. bind writes car, driver and five labelled fee lines into
 * car_easy_rent_payfee_item, and text substitutes "0" for missing values.
 */
package com.obvoto.careasy.adapter.payfee;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.RowAdapter;
import com.obvoto.careasy.bean.PayFeeBean;

import java.util.List;

/**
 * 费用明细: 每辆车一行, 车牌、车型、司机, 起步费、里程费、时长费、超出费用与合计
 */
public class PayFeeListAdapter extends RowAdapter<PayFeeBean> {

    public PayFeeListAdapter(Context context, List<PayFeeBean> list) {
        super(context, list, R.layout.car_easy_rent_payfee_item);
    }

    /**
     * Example: a mileage fee of "12" with a null total mileage shows 12 yuan for 0 km. Fees are
     * shown as given, and the total is not recomputed from the parts.
     */
    @Override
    protected void bind(View row, PayFeeBean fee) {
        ((TextView) row.findViewById(R.id.carno)).setText(text(fee.getCarno()) + " " + text(fee.getCartype()));
        ((TextView) row.findViewById(R.id.drivername)).setText(text(fee.getDrivername()) + " " + text(fee.getDriverphone()));
        ((TextView) row.findViewById(R.id.base_fee)).setText("起步费：" + text(fee.getBase_fee()) + "元");
        ((TextView) row.findViewById(R.id.mile_fee)).setText("里程费：" + text(fee.getMile_fee()) + "元（" + text(fee.getTotalmile()) + "公里）");
        ((TextView) row.findViewById(R.id.time_fee)).setText("时长费：" + text(fee.getTime_fee()) + "元");
        ((TextView) row.findViewById(R.id.outfee)).setText("超出费用：" + text(fee.getOutfee()) + "元");
        ((TextView) row.findViewById(R.id.totalfee)).setText("合计：" + text(fee.getTotalfee()) + "元");
    }

    /**
     * Only null is replaced. Any other string is shown as it is.
     */
    private static String text(String s) {
        return s == null ? "0" : s;
    }
}
