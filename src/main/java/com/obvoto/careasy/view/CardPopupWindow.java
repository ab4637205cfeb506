/*
 * A PopupWindow subclass that adds no behaviour; the page supplies its content, size and position.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * 下拉选择弹出框（油卡、订单筛选），内容与尺寸由页面设置
 */
public class CardPopupWindow extends PopupWindow {

    public CardPopupWindow(Context context) {
        super(context);
    }
}
