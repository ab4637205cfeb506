// Stand-in for the Baidu navigation SDK, navisdk (not available here): there is no log to switch.
package com.baidu.navisdk.adapter;

public class BNOuterLogUtil {
    public static void setLogSwitcher(boolean on) {
    }
}
