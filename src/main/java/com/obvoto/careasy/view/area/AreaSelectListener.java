/*
 * Callback interface that receives the chosen province, city and district names in a single call.
 */
package com.obvoto.careasy.view.area;

/**
 * 地区选择完成: 省、市、区县名称(未选到的一级为空)
 */
public interface AreaSelectListener {
    void onAreaSelected(String province, String city, String area);
}
