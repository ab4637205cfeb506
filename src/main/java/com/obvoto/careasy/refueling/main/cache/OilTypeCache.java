/*
 * Singleton list of oil type name/desc pairs, searched linearly on each lookup. A null list is
 * ignored.
 */
package com.obvoto.careasy.refueling.main.cache;

import com.obvoto.careasy.refueling.main.bean.NameDesBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 油品（如 92#）代码与名称，申请页取回选项时写入
 */
public class OilTypeCache {

    private static final OilTypeCache INSTANCE = new OilTypeCache();

    private List<NameDesBean> oilTypes = new ArrayList<NameDesBean>();

    public static OilTypeCache getInstance() {
        return INSTANCE;
    }

    public void setOilTypes(List<NameDesBean> list) {
        if (list != null) {
            oilTypes = list;
        }
    }

    public String getTypeName(String code) {
        // The first entry whose name equals the code wins. With no match, including a null code,
        // the code itself is returned.
        for (NameDesBean bean : oilTypes) {
            if (bean.getName() != null && bean.getName().equals(code)) {
                return bean.getDesc();
            }
        }
        return code;
    }
}
