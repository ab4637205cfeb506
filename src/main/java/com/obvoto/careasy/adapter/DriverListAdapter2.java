/*
 * Reuses CarInforAdapter unchanged and passes the context and raw data list straight to it.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;

import java.util.List;

/**
 * 司机当前任务列表（对话框中显示），各行与车辆任务列表相同
 */
public class DriverListAdapter2 extends CarInforAdapter {

    public DriverListAdapter2(Context context, List data) {
        super(context, data);
    }
}
