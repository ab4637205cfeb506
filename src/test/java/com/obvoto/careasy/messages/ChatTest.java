/*
 * Exercises the group chat of a dispatched order and the chat model on a bare device. The first
 * test seeds an order and its dispatch row, then opens the chat screen twice with the same intent
 * to show that a sent message outlives the screen that sent it. It then follows the people button
 * to the member list. The second test builds a ChatModel with nothing stored and expects both of
 * its lists to be empty.
 */
package com.obvoto.careasy.messages;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.ChatMemberShishiActivity;
import com.obvoto.careasy.activity.ChatMessageShishiActivity;
import com.obvoto.careasy.bean.chatbean.ChatModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChatTest extends AppTestBase {

    @Test
    public void conversationKeepsItsMessagesAndListsTheOrdersPeople() {
        Map<String, String> a = new LinkedHashMap<String, String>();
        a.put("userid", "101");
        a.put("status", "waitjiaoche");
        server.store.insert("applies", a);
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("applyid", a.get("id"));
        p.put("driverid", "104");
        server.store.insert("paiches", p);
        // Both chat screens below get this same intent, so the second one reads the conversation
        // that the first one wrote to.
        Intent intent = new Intent().putExtra("userId", "group-" + a.get("id")).putExtra("titlename", "聊天室")
                .putExtra("applyCarid", a.get("id")).putExtra("chatType", 2);

        ChatMessageShishiActivity chat = Robolectric.buildActivity(ChatMessageShishiActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("车已到楼下");
        chat.findViewById(R.id.chat_send).performClick();
        // A second, fresh screen shows the message was kept, rather than only added to the first
        // screen's adapter.
        ChatMessageShishiActivity again = Robolectric.buildActivity(ChatMessageShishiActivity.class, intent).setup().get();
        ListView messages = (ListView) again.findViewById(R.id.chat_list);
        assertEquals(1, messages.getAdapter().getCount());
        assertTrue(((String) messages.getAdapter().getItem(0)).endsWith("车已到楼下"));

        chat.findViewById(R.id.acitionbar_person).performClick();
        ChatMemberShishiActivity members = next(chat, ChatMemberShishiActivity.class);
        ListView list = (ListView) members.findViewById(R.id.listView);
        // Two members are expected, as many as the applicant 101 and driver 104 seeded above.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @Test
    public void theChatModelReadsTheContactsAndRobotsStoredOnTheDevice() {
        ChatModel model = new ChatModel();
        assertTrue(model.getContacts().isEmpty());
        assertTrue(model.getRobotUsers().isEmpty());
    }
}
