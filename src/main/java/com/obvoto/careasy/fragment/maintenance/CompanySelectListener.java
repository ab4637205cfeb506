package com.obvoto.careasy.fragment.maintenance;

/**
 * 已选维修厂列表变化(删除了第 position 个)时回调, 申请页据此重算维修厂 id 与名称
 */
public interface CompanySelectListener {
    void onSelect(int position);
}
