/*
 * Mutable project entry: a name String and a boolean flag that starts false on each new instance,
 * and both have setters.
 */
package com.obvoto.careasy.bean.weibaobean;

import java.io.Serializable;

/**
 * 维修或保养项目: 名称与是否选中
 */
public class WeiBaoProjectBean implements Serializable {

    private String name;
    private boolean flag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
