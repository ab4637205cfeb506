/*
 * Binds current-task entries to the driver-task dialog row layout, and makes the call area open
 * the dialer with the driver's phone.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.model.CarInfor;

import java.util.List;

/**
 * 车辆（或司机）当前任务列表（对话框中显示）：司机、单号、用车时间、车牌、司机电话、天数，点击电话拨打
 */
public class CarInforAdapter extends RowAdapter<CarInfor> {

    public CarInforAdapter(Context context, List data) {
        super(context, data, R.layout.car_easy_show_driver_task_dialog_item);
    }

    /**
     * Some views receive fields that differ from their ids: taskid shows the car plate,
     * usercartime shows the car group and days shows the end time.
     */
    @Override
    protected void bind(View row, final CarInfor infor) {
        ((TextView) row.findViewById(R.id.sijiname)).setText(infor.getDriverName());
        ((TextView) row.findViewById(R.id.taskid)).setText(infor.getCarPlate());
        ((TextView) row.findViewById(R.id.usercartime)).setText(infor.getCarGroup());
        ((TextView) row.findViewById(R.id.carno)).setText(infor.getCarNo());
        ((TextView) row.findViewById(R.id.driverphone)).setText(infor.getDriverPhone());
        ((TextView) row.findViewById(R.id.days)).setText(infor.getEndTime());
        row.findViewById(R.id.callphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + infor.getDriverPhone()));
                // NEW_TASK allows the start from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }
}
