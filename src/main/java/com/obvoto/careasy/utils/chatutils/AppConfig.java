/*
 * Holds process-wide settings in one instance: response handlers write them through setters and
 * pages read them through getters. Values live only in memory, so each new process starts from the
 * defaults.
 */
package com.obvoto.careasy.utils.chatutils;

/**
 * 应用运行时配置（进程内单例）：由服务器配置接口的回复写入，各页面读取
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    /** 加油配置接口返回的加油数据地址（油企与公务车列表） */
    private String configUrl;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigUrl(String url) {
        this.configUrl = url;
    }

    /**
     * Returns the address stored by setConfigUrl; null until that setter has run.
     */
    public String getServerUrl() {
        return configUrl;
    }

    /** 维保模块: 申请页初始数据地址(菜单接口返回), 维修厂所在地区, 暂存车牌, 报价/维修/保养三个开关 */
    private String requestUrl;
    /**
     * Area and saved plate start as empty strings, not null, so readers can use them before they
     * are set.
     */
    private String areaId = "";
    private String savedCarNo = "";
    /**
     * All three switches start false until set.
     */
    private boolean quoteEnabled, repairEnabled, maintenanceEnabled;

    public void setUrl(String url) {
        this.requestUrl = url;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setSavedCarNo(String savedCarNo) {
        this.savedCarNo = savedCarNo;
    }

    public boolean isQuoteEnabled() {
        return quoteEnabled;
    }

    public void setQuoteEnabled(boolean quoteEnabled) {
        this.quoteEnabled = quoteEnabled;
    }

    public boolean isRepairEnabled() {
        return repairEnabled;
    }

    public void setRepairEnabled(boolean repairEnabled) {
        this.repairEnabled = repairEnabled;
    }

    public boolean isMaintenanceEnabled() {
        return maintenanceEnabled;
    }

    public void setMaintenanceEnabled(boolean maintenanceEnabled) {
        this.maintenanceEnabled = maintenanceEnabled;
    }

    /** 聊天新消息提醒: 震动和提示音 */
    private boolean vibrateAndPlayToneOn = true, vibrateOn = true, playToneOn = true;

    public void setVibrateAndPlayToneOn(boolean on) {
        vibrateAndPlayToneOn = on;
    }

    public void setVibrateOn(boolean on) {
        vibrateOn = on;
    }

    public void setPlayToneOn(boolean on) {
        playToneOn = on;
    }
}
