/*
 * Shows one chat conversation as a plain list of "HH:mm  text" rows and sends typed text to it
 * through the EMClient chat manager. onCreateView reads userId and chatType from the arguments,
 * wires the send button and fills the list. Each send rebuilds the whole list from the
 * conversation. chatType 2 selects group chat and any other value one-to-one chat. With no userId
 * the list stays empty and sending does nothing.
 */
package com.obvoto.careasy.fragment.chatfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.obvoto.careasy.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天页面: 显示会话(参数 userId 为会话id, chatType 2 为群聊)的消息, 输入文字发送
 */
public class ChatFragment extends Fragment {

    private ListView messageList;
    private EditText inputView;
    private String toChatId;
    private int chatType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_easy_chat_fragment, container, false);
        Bundle args = getArguments();
        toChatId = args != null ? args.getString("userId") : null;
        // Missing arguments or a missing key default to 1, which counts as one-to-one chat because
        // only 2 means group.
        chatType = args != null ? args.getInt("chatType", 1) : 1;
        messageList = (ListView) view.findViewById(R.id.chat_list);
        inputView = (EditText) view.findViewById(R.id.chat_input);
        Button sendButton = (Button) view.findViewById(R.id.chat_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        showMessages();
        return view;
    }

    private EMConversation conversation() {
        // The final true asks the SDK to create the conversation if it does not exist yet, so
        // getAllMessages has a conversation to read.
        return EMClient.getInstance().chatManager().getConversation(toChatId,
                chatType == 2 ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
    }

    private void send() {
        String text = inputView.getText().toString().trim();
        // Input that is only whitespace trims to empty and is ignored. Sending is also skipped
        // when no conversation id was given.
        if (TextUtils.isEmpty(text) || toChatId == null) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, toChatId);
        // New text messages default to single chat, so a group conversation needs its type set
        // before sending.
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        inputView.setText("");
        // Rebuilds the rows from the conversation after sending.
        showMessages();
    }

    private void showMessages() {
        List<String> rows = new ArrayList<String>();
        if (toChatId != null) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            for (EMMessage m : conversation().getAllMessages()) {
                // Each row is the message time as hour:minute, two spaces, then the body text.
                rows.add(format.format(new Date(m.getMsgTime())) + "  " + m.getBody().getMessage());
            }
        }
        messageList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        // Scrolls to the last row, which is the newest message.
        messageList.setSelection(rows.size() - 1);
    }

    /** 返回键: 关闭聊天页面 */
    public void onBackPressed() {
        getActivity().finish();
    }
}
