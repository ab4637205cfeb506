/*
 * Same logic as ActivityCollector, but as a separate singleton with its own list. Activities
 * registered in one are not seen or closed by the other.
 */
package com.obvoto.careasy.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** 记下打开的 Activity，退出时一并关闭。 */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityTracker getInstance() { return INSTANCE; }

    public void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) activities.add(activity);
    }

    public void removeActivity(Activity activity) { activities.remove(activity); }

    public void finishAll() {
        // Loops over a copy so that removals during the loop cannot break iteration. The list is
        // cleared afterwards, even for activities that were skipped because they were already
        // finishing.
        for (Activity a : new ArrayList<Activity>(activities)) if (!a.isFinishing()) a.finish();
        activities.clear();
    }
}
