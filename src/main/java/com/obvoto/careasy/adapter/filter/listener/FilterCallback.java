package com.obvoto.careasy.adapter.filter.listener;

/**
 * 筛选菜单选中某一项后的回调
 * position 选项下标, positionTitle 选项文字, urlValue 请求用的值
 */
public interface FilterCallback {
	void onFilterSelected(int position, String positionTitle, String urlValue);
}
