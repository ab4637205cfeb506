/*
 * Singleton holding the status code-to-name map; either setter replaces it, and a null map is
 * ignored. Callers ask it either for an order status name or for a check result text. The check
 * result reuses the order lookup only for the two statuses it keeps distinct.
 */
package com.obvoto.careasy.refueling.main.cache;

import android.content.Context;

import com.obvoto.careasy.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 加油单状态代码与名称（服务器的 carOilStatusMap）
 */
public class OilStatusCache {

    private static final OilStatusCache INSTANCE = new OilStatusCache();

    private Map<String, Object> statusMap = new HashMap<String, Object>();

    public static OilStatusCache getInstance() {
        return INSTANCE;
    }

    public void setStatusMap(Map<String, Object> map) {
        if (map != null) {
            statusMap = map;
        }
    }

    public void setStatuses(Map<String, Object> map) {
        setStatusMap(map);
    }

    /** 订单状态名，未知代码显示 "--" */
    public String getOrderStatusText(Context context, String status) {
        Object text = status == null ? null : statusMap.get(status);
        // Unlike the other caches, an unknown code does not fall back to itself: a null status and
        // a missing entry both give "--".
        return text == null ? "--" : text.toString();
    }

    /** 审核结果：待审核与退回照状态名，其余为已通过 */
    public String getCheckStatusText(Context context, String status) {
        // Example: "WAITINGFUEL", "FINISH" or a null status all return the agreed string from
        // resources.
        if ("NEWAPPLY".equals(status) || "SENDBACK".equals(status)) {
            return getOrderStatusText(context, status);
        }
        return context.getString(R.string.car_easy_refueling_check_agreed);
    }
}
