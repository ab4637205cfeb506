/*
 * An id and name pair set once in the constructor and exposed only through getters.
 */
package com.obvoto.careasy.model;

/** 下拉选项（审核人、签批人、部门）：编号与名称。 */
public class OptionModel {
    private String id;
    private String name;

    public OptionModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public String getName() { return name; }
}
