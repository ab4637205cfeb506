// Stand-in for Hyphenate/EaseMob chat (com.hyphenate.chat.EMContact): the chat SDK can't be had here.
package com.hyphenate.chat;

public class EMContact {
    protected String username;
    protected String nick;

    public String getUsername() {
        return username;
    }
}
