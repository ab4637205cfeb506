package com.obvoto.careasy.view.clock;

/**
 * 时间/日期转轮 适配器
 **/
public interface WheelAdapter {

    /**
     * 返回 adapter的Item数
     */
    int getItemsCount();

    /**
     * 获取数据项
     */
    String getItem(int index);

    /**
     * 返回数据项的最大长度
     */
    int getMaximumLength();
}
