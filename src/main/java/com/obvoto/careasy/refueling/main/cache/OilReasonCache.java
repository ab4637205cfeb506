/*
 * Singleton lookup from reason code to text, replaced as a whole by setReasons. A null map leaves
 * the old one in place.
 */
package com.obvoto.careasy.refueling.main.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 加油事由代码与名称（服务器的 carOilReasonMap）
 */
public class OilReasonCache {

    private static final OilReasonCache INSTANCE = new OilReasonCache();

    private Map<String, Object> reasons = new HashMap<String, Object>();

    public static OilReasonCache getInstance() {
        return INSTANCE;
    }

    public void setReasons(Map<String, Object> map) {
        if (map != null) {
            reasons = map;
        }
    }

    public String getReason(String code) {
        Object text = code == null ? null : reasons.get(code);
        // A missing entry returns the code unchanged and a null code returns null; found values
        // are turned to text with toString.
        return text == null ? code : text.toString();
    }
}
