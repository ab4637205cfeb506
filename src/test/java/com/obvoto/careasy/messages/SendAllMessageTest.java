/*
 * Covers sending one message to chosen contacts, the list of sent messages, and the contact
 * picker. Sending starts the picker for a result, which the tests answer by hand with a list of
 * ConstantBean objects under the list extra. The send screen then stores one message per contact
 * and finishes. The history screen is tested for deleting, for a long press on its header row, and
 * for opening without a network. The picker test checks that ticks follow ids rather than names
 * when two contacts share a name.
 */
package com.obvoto.careasy.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.MyHistoryMessageActivity;
import com.obvoto.careasy.activity.SelcetConstantActivity;
import com.obvoto.careasy.activity.SendAllMessageActivity;
import com.obvoto.careasy.bean.ConstantBean;
import com.obvoto.careasy.view.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SendAllMessageTest extends AppTestBase {

    /**
     * Builds a contact holding just an id and a real name, which is all the picker result carries
     * in these tests.
     */
    private static ConstantBean contact(String id, String name) {
        ConstantBean c = new ConstantBean();
        c.setId(id);
        c.setRealname(name);
        return c;
    }

    @Test
    public void messageToChosenContactsIsStoredForEachAndKeptAsSent() {
        signIn("wangwu", "123456");
        SendAllMessageActivity send = Robolectric.buildActivity(SendAllMessageActivity.class).setup().get();
        send.findViewById(R.id.rl_choose_contacts).performClick();
        // The picker is started for a result, so the test takes that request and answers it with
        // two contacts instead of running the picker.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(send).getNextStartedActivityForResult();
        List<ConstantBean> chosen = new ArrayList<ConstantBean>();
        chosen.add(contact("101", "张三"));
        chosen.add(contact("104", "赵六"));
        Shadows.shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("list", (Serializable) chosen));
        ((EditText) send.findViewById(R.id.et_message)).setText("明早八点开会");
        // Idling lets the result and the typed text settle before the send button is clicked.
        idle();
        send.findViewById(R.id.bt_send).performClick();
        waitFor(send::isFinishing);
        // There is one stored message per chosen contact: 101 and 104 each get their own row with
        // the same content.
        assertEquals(1, server.store.where("messages", "userid", "101").size());
        assertEquals("明早八点开会", server.store.where("messages", "userid", "104").get(0).get("content"));

        MyHistoryMessageActivity history = Robolectric.buildActivity(MyHistoryMessageActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.elv_mymessage);
        // There are two adapter items for the one sent message, which sits at position 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        history.findViewById(R.id.btn_delete).performClick();
        // A long press on row 1 followed straight by delete removes that single sent record,
        // leaving the table empty and the empty view showing.
        waitFor(() -> server.store.table("sentmessages").isEmpty());
        waitFor(() -> history.findViewById(R.id.empty_message_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void longPressOnTheHeaderOfSentMessagesKeepsTheList() {
        Map<String, String> sent = new LinkedHashMap<String, String>();
        sent.put("userid", "103");
        sent.put("names", "张三");
        sent.put("content", "明早八点开会");
        sent.put("dateCreated", "2026-12-17 08:00:00");
        server.store.insert("sentmessages", sent);
        signIn("wangwu", "123456");
        MyHistoryMessageActivity history = Robolectric.buildActivity(MyHistoryMessageActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.elv_mymessage);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Position 0 is the header, so the long press must report it as not handled and leave the
        // selection bar hidden.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        assertEquals(View.INVISIBLE, history.findViewById(R.id.relative).getVisibility());
    }

    @Test
    public void openingSentMessagesOfflineLeavesNoSpinnerRunning() {
        signIn("wangwu", "123456");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so that it can be put back after the screen has started
        // offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        MyHistoryMessageActivity history = Robolectric.buildActivity(MyHistoryMessageActivity.class).setup().get();
        idle();
        // Restoring the network before asserting means a failed check still leaves the network as
        // it was found.
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        assertEquals(View.VISIBLE, history.findViewById(R.id.linearLayout3).getVisibility());
        // Offline, the screen is expected to show its linearLayout3 view and not to leave the
        // pull-to-refresh spinner running.
        assertFalse(((RefreshLayout) history.findViewById(R.id.swipe_msg_container)).isRefreshing());
    }

    @Test
    public void sendingWithoutContactsIsRefused() {
        signIn("wangwu", "123456");
        SendAllMessageActivity send = Robolectric.buildActivity(SendAllMessageActivity.class).setup().get();
        ((EditText) send.findViewById(R.id.et_message)).setText("明早八点开会");
        send.findViewById(R.id.bt_send).performClick();
        idle();
        assertTrue(server.store.table("messages").isEmpty());
        assertEquals(send.getString(R.string.pleasechoosecontact), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void untickingOneOfTwoContactsWithTheSameNameKeepsTheOthersNamesWithTheirIds() {
        Map<String, String> other = new HashMap<String, String>();
        other.put("username", "zhaoliu2");
        other.put("realname", "赵六");
        other.put("phone", "13800000009");
        other.put("organid", "2");
        // This adds a second user with the same real name as 104, so two listed contacts differ
        // only by id.
        String otherId = server.store.insert("users", other).get("id");
        signIn("wangwu", "123456");
        SelcetConstantActivity pick = Robolectric.buildActivity(SelcetConstantActivity.class).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.lv);
        // Three contacts are listed: 103, 104 and the new user. They are found by id below,
        // because the test does not fix their order.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        int wang = -1, zhao = -1, zhao2 = -1;
        for (int i = 0; i < 3; i++) {
            String id = ((ConstantBean) list.getAdapter().getItem(i)).getId();
            if ("103".equals(id)) wang = i;
            if ("104".equals(id)) zhao = i;
            if (otherId.equals(id)) zhao2 = i;
        }
        // These clicks tick 104, then 103, then tick and untick the namesake, so only 104 and 103
        // stay chosen, in that order.
        list.performItemClick(null, zhao, zhao);
        list.performItemClick(null, wang, wang);
        list.performItemClick(null, zhao2, zhao2);
        list.performItemClick(null, zhao2, zhao2);
        pick.findViewById(R.id.bt_send).performClick();
        List<ConstantBean> chosen = (List<ConstantBean>) Shadows.shadowOf(pick).getResultIntent().getSerializableExtra("list");
        // Unticking the namesake must not take 104's name or place with it: two contacts remain,
        // each with its own name.
        assertEquals(2, chosen.size());
        assertEquals("104", chosen.get(0).getId());
        assertEquals("赵六", chosen.get(0).getRealname());
        assertEquals("103", chosen.get(1).getId());
        assertEquals("王五", chosen.get(1).getRealname());
    }
}
