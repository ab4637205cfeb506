// Stand-in for the Baidu navigation SDK, old navisdk (not available here): engine start-up events.
package com.baidu.navisdk;

public class BNaviEngineManager {
    public interface NaviEngineInitListener {
        void engineInitStart();

        void engineInitSuccess();

        void engineInitFail();
    }
}
