/*
 * Keeps one process-wide list of open Activities so that finishAll can close them together. null
 * and duplicate entries are skipped when adding.
 */
package com.obvoto.careasy.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** 记下打开的 Activity，退出时一并关闭。 */
public class ActivityCollector {
    private static final ActivityCollector INSTANCE = new ActivityCollector();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityCollector getInstance() { return INSTANCE; }

    public void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) activities.add(activity);
    }

    public void removeActivity(Activity activity) { activities.remove(activity); }

    public void finishAll() {
        // Loops over a copy so the list can change during the loop without a
        // ConcurrentModificationException. Activities that are already finishing are not finished
        // again, and afterwards the list is emptied.
        for (Activity a : new ArrayList<Activity>(activities)) if (!a.isFinishing()) a.finish();
        activities.clear();
    }
}
