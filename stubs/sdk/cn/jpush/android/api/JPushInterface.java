// Stand-in for JPush (cn.jpush.android.api.JPushInterface): the JPush SDK can't be had here.
// No push server is contacted; alias and tags are always accepted.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    private static boolean stopped;

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    /** Accepts the alias and tags; the callback gets code 0 on the main looper. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
