/*
 * Robot chat user whose username is lower-cased on construction, so "Bot1" becomes "bot1".
 */
package com.obvoto.careasy.bean.chatbean;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
public class RobotUser extends EaseUser{

    public RobotUser(String username) {
        super(username.toLowerCase());
    }

}
