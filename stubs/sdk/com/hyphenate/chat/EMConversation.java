// Stand-in for Hyphenate/EaseMob chat (com.hyphenate.chat.EMConversation): the chat SDK can't be had here.
// A conversation keeps its messages in memory (no chat server is contacted).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    final List<EMMessage> messages = new ArrayList<EMMessage>();

    /** The messages of the conversation, oldest first. */
    public List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }
}
