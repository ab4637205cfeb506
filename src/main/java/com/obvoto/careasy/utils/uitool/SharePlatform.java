/*
 * Holds a platform's display name and id for ShareHelper; outside this package instances come from
 * ShareHelper.createPlatform, since the constructor is package-private.
 */
package com.obvoto.careasy.utils.uitool;

/**
 * 分享面板的一个平台: 显示名称(字符串资源名或文字)与平台标识
 */
public class SharePlatform {

    private final String name;
    private final String platformId;

    SharePlatform(String name, String platformId, String icon, String iconPressed, int index) {
        this.name = name;
        this.platformId = platformId;
    }

    public String getName() {
        return name;
    }

    public String getPlatformId() {
        return platformId;
    }
}
