// Stand-in for Hyphenate/EaseMob chat (com.hyphenate.chat.EMMessage): the chat SDK can't be had here.
package com.hyphenate.chat;

public class EMMessage {

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    private final EMTextMessageBody body;
    private final String to;
    private final long msgTime = System.currentTimeMillis();
    private ChatType chatType = ChatType.Chat;

    private EMMessage(EMTextMessageBody body, String to) {
        this.body = body;
        this.to = to;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(new EMTextMessageBody(content), to);
    }

    /**
     * The type is only stored: this stub's sendMessage files every message as a one-to-one chat
     * whatever its type, unlike the real SDK.
     */
    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
