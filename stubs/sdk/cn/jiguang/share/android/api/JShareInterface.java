// Stand-in for JShare (cn.jiguang.share.android.api.JShareInterface): the JShare SDK can't be had here.
// Offers WeChat and Moments; every share reports cancelled, nothing leaves the device.
package cn.jiguang.share.android.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

public class JShareInterface {

    /** A new list each call, so the caller may add to it. */
    public static List<String> getPlatformList() {
        List<String> list = new ArrayList<String>();
        list.add(Wechat.Name);
        list.add(WechatMoments.Name);
        return list;
    }

    /** Calls onCancel on the main looper. */
    public static void share(String platformName, ShareParams params, final PlatActionListener listener) {
        if (listener == null) {
            return;
        }
        final Platform platform = WechatMoments.Name.equals(platformName) ? new WechatMoments() : new Wechat();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel(platform, Platform.ACTION_SHARE);
            }
        });
    }
}
