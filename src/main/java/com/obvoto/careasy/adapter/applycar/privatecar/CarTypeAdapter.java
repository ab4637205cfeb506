/*
 * Reuses the base car picker for private cars by viewing both lists as CarTypeModel lists.
 */
package com.obvoto.careasy.adapter.applycar.privatecar;

import android.content.Context;

import com.obvoto.careasy.bean.CarTypeModel;
import com.obvoto.careasy.bean.PrivateCarBean;

import java.util.List;

/**
 * 私车选择列表: 与公务车辆选择相同(按车牌勾选、可按车牌过滤), 列表项为本人登记的私车
 */
public class CarTypeAdapter extends com.obvoto.careasy.adapter.CarTypeAdapter {

    @SuppressWarnings("unchecked")
    public CarTypeAdapter(Context context, List<PrivateCarBean> cars, List<PrivateCarBean> selected, String userId) {
        // The double cast through List<?> is unchecked, so element types are not checked at this
        // point.
        super(context, (List<CarTypeModel>) (List<?>) cars, (List<CarTypeModel>) (List<?>) selected, userId);
    }
}
