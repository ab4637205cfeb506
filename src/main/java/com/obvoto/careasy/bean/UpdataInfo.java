/*
 * Mutable holder of a version string, a download address and update-log text; it does no version
 * comparison, so callers compare the version strings themselves.
 */
package com.obvoto.careasy.bean;

/**
 * 服务器上的版本信息 (版本文件 careasyversion.xml)
 */
public class UpdataInfo {
    private String version;
    private String url;
    private String updatelog;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdatelog() {
        return updatelog;
    }

    public void setUpdatelog(String updatelog) {
        this.updatelog = updatelog;
    }
}
