/*
 * Process-wide state holder that exists before any page. onCreate picks the server address, points
 * the Ipconfig URLs at it, sets up the image loader and the context holder, and creates one shared
 * LocationTracker. Pages reach the instance through getApp(), which returns the object stored in
 * onCreate. Login data lives in loginPOJOMap and sessionId, and an empty name given to
 * setCurrentUser wipes both together.
 */
package com.obvoto.careasy;

import android.app.Application;
import android.text.TextUtils;

import com.baidu.mapapi.BMapManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvoto.careasy.constant.Ipconfig;
import com.obvoto.careasy.utils.AppContextHolder;
import com.obvoto.careasy.utils.location.LocationTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口: 选择服务器地址, 保存登录用户信息
 */
public class CarEasyApplication extends Application {

    /**
     * 服务器地址的设置: 系统属性 careasy.server, 否则 res/values/strings.xml 的 server_address
     */
    public static final String SERVER_PROPERTY = "careasy.server";

    /**
     * Set once in onCreate; getApp returns null only before that call.
     */
    private static CarEasyApplication app;

    // 各市用车事由的切换标志, 由申请页面设置
    public static boolean useXuanchengReasons;
    public static boolean useBengbuReasons;
    public static boolean isChuzhou;
    public static boolean isTongling;
    public static boolean isXuancheng;
    public static boolean isXuanchengMode;

    // 登录用户信息
    public Map<String, String> loginPOJOMap = new HashMap<String, String>();

    private String sessionId;

    // 定位服务, 任务执行页面共用
    public LocationTracker locationTracker;

    // 地图引擎, 由第一个用到它的页面创建, 之后各页面共用
    public BMapManager bMapManager;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        Ipconfig.setFlag(true);
        // A system property wins over the string resource; with careasy.server unset, the resource
        // value is used. If both are empty, the block below is skipped and Ipconfig keeps its
        // earlier addresses.
        String server = System.getProperty(SERVER_PROPERTY, getString(R.string.server_address));
        if (!TextUtils.isEmpty(server)) {
            Ipconfig.IPCONFIG = server;
            // The version file URL is derived from the same base: base S gives S +
            // "/resource/app/careasyversion.xml".
            Ipconfig.XMLURL = server + "/resource/app/careasyversion.xml";
            Ipconfig.IpAddress = server;
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AppContextHolder.init(this);
        locationTracker = new LocationTracker(this);
    }

    public static CarEasyApplication getApp() {
        return app;
    }

    public Map<String, String> getLoginPOJOMap() {
        return loginPOJOMap;
    }

    /** 当前登录用户 (用户名); 空串表示已退出, 登录信息和会话一并清掉 */
    public void setCurrentUser(String username) {
        // Null and empty both count as logout. A non-empty name only overwrites the username entry
        // and leaves the other login fields and the session as they were.
        if (TextUtils.isEmpty(username)) {
            loginPOJOMap.clear();
            sessionId = null;
        } else {
            loginPOJOMap.put("username", username);
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
