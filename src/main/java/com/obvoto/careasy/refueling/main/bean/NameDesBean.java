/*
 * Read-only. OilTypeCache.getTypeName matches a code against name and returns the desc.
 */
package com.obvoto.careasy.refueling.main.bean;

/**
 * 枚举项：name 为提交给服务器的代码，desc 为显示的中文名
 */
public class NameDesBean {
    private String name;
    private String desc;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
