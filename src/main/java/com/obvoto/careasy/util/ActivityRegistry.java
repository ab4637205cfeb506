/*
 * Singleton list of activities. Adding ignores null and duplicates, and removeActivity takes one
 * out without finishing it.
 */
package com.obvoto.careasy.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** 登记打开的 Activity（注册退出 App 用），exitAll 时全部关闭。 */
public class ActivityRegistry {
    private static final ActivityRegistry INSTANCE = new ActivityRegistry();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityRegistry getInstance() { return INSTANCE; }

    public void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) activities.add(activity);
    }

    public void register(Activity activity) { addActivity(activity); }

    public void removeActivity(Activity activity) { activities.remove(activity); }

    public void exitAll() {
        // Iterates a copy, so the loop is unaffected if the list changes while activities finish.
        // Already-finishing activities are skipped, and the list is cleared afterwards in every
        // case.
        for (Activity a : new ArrayList<Activity>(activities)) if (!a.isFinishing()) a.finish();
        activities.clear();
    }
}
