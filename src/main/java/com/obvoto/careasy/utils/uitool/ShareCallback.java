/*
 * Receives the chosen platform and its id when a share dialog item is clicked.
 */
package com.obvoto.careasy.utils.uitool;

/**
 * 在分享面板选中一个平台
 */
public interface ShareCallback {
    void onShare(SharePlatform platform, String platformId);
}
