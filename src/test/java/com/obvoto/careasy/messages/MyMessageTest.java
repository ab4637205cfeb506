/*
 * Checks the message screen of the main tab screen for an order that changed state twice. The
 * helper seeds the order and two state messages for user 101. The first test signs in, opens the
 * list from the main screen, checks the newest message and its read flag, then ticks both messages
 * and deletes them until the empty view shows. The second test opens the screen directly and
 * deletes with nothing ticked.
 */
package com.obvoto.careasy.messages;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.MainTabActivity;
import com.obvoto.careasy.activity.MyMessageActivity;
import com.obvoto.careasy.bean.MyMessage;
import com.obvoto.careasy.server.MessageHandler;
import com.obvoto.careasy.view.ExtendedListView;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyMessageTest extends AppTestBase {

    /** An order of zhangsan (101) that went through two states, each leaving a message. */
    private static void orderWithTwoStates() {
        Map<String, String> a = new LinkedHashMap<String, String>();
        a.put("userid", "101");
        a.put("sn", "SQ20261217001");
        a.put("status", "waitconfirm");
        server.store.insert("applies", a);
        MessageHandler.orderChanged(server.store, a);
        a.put("status", "waitpaiche");
        MessageHandler.orderChanged(server.store, a);
    }

    @Test
    public void listsOrderMessagesAndDeletesSeveral() {
        orderWithTwoStates();
        MainTabActivity main = next(signIn("zhangsan", "123456"), MainTabActivity.class);
        main.findViewById(R.id.mymsg).performClick();
        MyMessageActivity screen = next(main, MyMessageActivity.class);
        ExtendedListView list = (ExtendedListView) screen.findViewById(R.id.elv_mymessage);
        // There are three adapter items for two messages: item 0 is not a message, so the messages
        // sit at positions 1 and 2.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        ListAdapter adapter = list.getAdapter();
        MyMessage newest = (MyMessage) adapter.getItem(1);
        assertEquals("申请通过", newest.getTitle());
        assertTrue(newest.getContent().contains("SQ20261217001"));
        // Listing the message is expected to mark it as read in the server's store as well.
        assertEquals("1", server.store.find("messages", "id", newest.getId()).get("isread"));

        // The listener is called directly, with no row view, to enter selection mode before rows 1
        // and 2 are ticked.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        for (int i = 1; i <= 2; i++) {
            View row = adapter.getView(i, null, list);
            row.findViewById(R.id.cb_select).performClick();
        }
        screen.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> server.store.table("messages").isEmpty());
        waitFor(() -> screen.findViewById(R.id.empty_message_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void deleteWithNothingCheckedSendsNothing() {
        orderWithTwoStates();
        signIn("zhangsan", "123456");
        MyMessageActivity screen = org.robolectric.Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        ExtendedListView list = (ExtendedListView) screen.findViewById(R.id.elv_mymessage);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        screen.findViewById(R.id.btn_delete).performClick();
        idle();
        // With no box ticked, only the selecitem toast appears and both stored messages remain.
        assertEquals(screen.getString(R.string.selecitem), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.store.table("messages").size());
    }
}
