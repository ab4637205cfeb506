/*
 * Collects share platforms and shows them as a plain list dialog; a click passes the chosen
 * platform and its id to the callback from setCallback. Platforms appear in the order they were
 * added, and the callback is read at click time, so it may be set after show.
 */
package com.obvoto.careasy.utils.uitool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享面板: 列出加入的平台, 选中一个后交给 ShareCallback
 */
public class ShareHelper {

    private final Context context;
    private final List<SharePlatform> platforms = new ArrayList<SharePlatform>();
    private ShareCallback callback;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public static SharePlatform createPlatform(String name, String platformId, String icon, String iconPressed, int index) {
        return new SharePlatform(name, platformId, icon, iconPressed, index);
    }

    public void addPlatform(SharePlatform platform) {
        platforms.add(platform);
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public void show() {
        String[] names = new String[platforms.size()];
        for (int i = 0; i < names.length; i++) {
            // 名称是字符串资源名时显示资源文字
            String name = platforms.get(i).getName();
            // getIdentifier returns 0 for an unknown name, so the raw name is shown; a name
            // matching a string resource shows that resource's text instead.
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            names[i] = id != 0 ? context.getString(id) : name;
        }
        new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no callback set, a click only closes the dialog.
                if (callback != null) {
                    callback.onShare(platforms.get(which), platforms.get(which).getPlatformId());
                }
            }
        }).show();
    }
}
