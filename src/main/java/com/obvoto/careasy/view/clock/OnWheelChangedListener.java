package com.obvoto.careasy.view.clock;

/**
 * 时间/日期转盘选择监听
 **/
public interface OnWheelChangedListener {

    /**
     * 时间/日期转盘选择改变选项监听
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
