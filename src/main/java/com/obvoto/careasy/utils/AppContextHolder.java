/*
 * Holds one Context for code that has none of its own, and prefers the application context over
 * the one passed in. init must run before getContext or getString are used.
 */
package com.obvoto.careasy.utils;

import android.content.Context;

/** 保存应用的 Context（由 Application 在启动时 init），供没有 Context 的地方取字符串等。 */
public class AppContextHolder {
    private static Context context;

    /**
     * Storing the application context, when there is one, keeps a passed-in Activity from being
     * held for the life of the process.
     */
    public static void init(Context c) { context = c.getApplicationContext() != null ? c.getApplicationContext() : c; }

    public static Context getContext() { return context; }

    public static String getString(int resId) { return context.getString(resId); }
}
