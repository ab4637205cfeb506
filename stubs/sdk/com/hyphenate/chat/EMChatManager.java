// Stand-in for Hyphenate/EaseMob chat (com.hyphenate.chat.EMChatManager): the chat SDK can't be had here.
// Conversations live in memory by id; a sent message is appended to the conversation of its receiver.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation c = conversations.get(id);
        if (c == null && createIfNotExists) {
            c = new EMConversation();
            conversations.put(id, c);
        }
        return c;
    }

    public synchronized void sendMessage(EMMessage message) {
        getConversation(message.getTo(), EMConversation.EMConversationType.Chat, true).messages.add(message);
    }
}
