/*
 * Singleton map from oil company code to display name. A null map is ignored and the previous map
 * is kept.
 */
package com.obvoto.careasy.refueling.main.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 油企代码与名称，申请页取回选项时写入
 */
public class OilCompanyNames {

    private static final OilCompanyNames INSTANCE = new OilCompanyNames();

    private Map<String, Object> names = new HashMap<String, Object>();

    public static OilCompanyNames getInstance() {
        return INSTANCE;
    }

    public void setCompanyNames(Map<String, Object> map) {
        if (map != null) {
            names = map;
        }
    }

    public String getCompanyName(String code) {
        Object text = code == null ? null : names.get(code);
        // An unknown code falls back to the code itself and a null code returns null; found values
        // are turned to text with toString.
        return text == null ? code : text.toString();
    }
}
