/*
 * Read-only station record of three Strings with no setters; it does not implement Serializable.
 */
package com.obvoto.careasy.bean;

/**
 * 火车站: 名称、拼音、代码
 */
public class TrainStationBean {

    private String sta_name;
    private String sta_ename;
    private String sta_code;

    public String getSta_name() {
        return sta_name;
    }

    public String getSta_ename() {
        return sta_ename;
    }

    public String getSta_code() {
        return sta_code;
    }
}
