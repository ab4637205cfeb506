/*
 * Static map shared across the process and replaced by setTradeTypes; a null map is ignored.
 */
package com.obvoto.careasy.refueling.main.util;

import android.content.Context;

import com.obvoto.careasy.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付方式代码与名称（服务器的 carOilTradeTypeMap），未取到时用本地名称
 */
public class TradeTypeNames {

    private static Map<String, Object> tradeTypes = new HashMap<String, Object>();

    public static void setTradeTypes(Map<String, Object> map) {
        if (map != null) {
            tradeTypes = map;
        }
    }

    public static String getTradeTypeName(Context context, String code) {
        // Lookup order is server map first, then built-in strings for CASH and OIL_CARD, then the
        // code itself. E.g. "CASH" missing from the map gives the local cash text, and an unknown
        // "X" returns "X".
        Object text = code == null ? null : tradeTypes.get(code);
        if (text != null) {
            return text.toString();
        }
        if ("CASH".equals(code)) {
            return context.getString(R.string.car_easy_refueling_way_money);
        }
        if ("OIL_CARD".equals(code)) {
            return context.getString(R.string.car_easy_refueling_way_card);
        }
        return code;
    }
}
