// Stand-in for the Baidu LBS auth SDK (not available here): the answer to a key check; none is sent.
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
    void onAuthResult(int status, String msg);
}
