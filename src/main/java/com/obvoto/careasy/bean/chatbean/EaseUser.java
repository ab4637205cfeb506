/*
 * Chat user that adds an avatar URL and an initial letter to the SDK contact, with identity
 * decided by username alone.
 */
package com.obvoto.careasy.bean.chatbean;

import com.hyphenate.chat.EMContact;

/**
 * EaseUI用户类
 */
public class EaseUser extends EMContact {

    /**
     * 头像url
     */
    protected String avatar;

    protected String initialLetter;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;

    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    @Override
    public int hashCode() {
        // Username hash times 17, consistent with equals, so equal users share a hash; throws if
        // getUsername() returns null.
        return 17 * getUsername().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Any subtype passes, so a RobotUser and an EaseUser with the same username are equal.
        if (o instanceof EaseUser) {
            return getUsername().equals(((EaseUser) o).getUsername());
        }
        return false;
    }

    @Override
    public String toString() {
        return nick == null ? username : nick;
    }
}
