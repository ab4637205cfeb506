/*
 * Singleton reached through two getters that return the same instance. Keeps a list of activities
 * with no null entries or duplicates.
 */
package com.obvoto.careasy.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** 应用的 Activity 管理：登记打开的页面，可全部关闭。 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static AppManager getInstance() { return INSTANCE; }
    public static AppManager getAppManager() { return INSTANCE; }

    public void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) activities.add(activity);
    }

    public void finishActivity(Activity activity) {
        // Removal happens even for a null or already-finishing activity; finish is called only on
        // one that is not yet finishing.
        activities.remove(activity);
        if (activity != null && !activity.isFinishing()) activity.finish();
    }

    public void finishAllActivity() {
        // Iterates a copy, skips activities already finishing, then empties the list.
        for (Activity a : new ArrayList<Activity>(activities)) if (!a.isFinishing()) a.finish();
        activities.clear();
    }
}
