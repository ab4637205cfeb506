// Stand-in for Hyphenate/EaseMob chat (com.hyphenate.chat.EMTextMessageBody): the chat SDK can't be had here.
package com.hyphenate.chat;

public class EMTextMessageBody {

    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
