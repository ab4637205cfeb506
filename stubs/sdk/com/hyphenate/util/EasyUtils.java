// Stand-in for Hyphenate/EaseMob chat (com.hyphenate.util.EasyUtils): the chat SDK can't be had here.
package com.hyphenate.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class EasyUtils {

    /** True when the task of this activity holds only this one activity. */
    public static boolean isSingleActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            return tasks.get(0).numActivities == 1;
        }
        return context instanceof Activity && ((Activity) context).isTaskRoot();
    }
}
