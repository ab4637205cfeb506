/*
 * Tests paging, deletion and the signed-out case of this list, whose adapter wraps the messages
 * between a header and a footer. Messages for user 101 are seeded through MessageHandler, and the
 * list is reached through OldMainScreenTest.oldMainScreen. The tests check pages of ten and
 * loading more from the footer. They also check several rows ticked and deleted after a confirm
 * dialog, a refresh after loading more, and the redirect taken when no user id is set.
 */
package com.obvoto.careasy.messages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;
import android.view.View;
import android.widget.ListAdapter;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.MainFragmentActivity;
import com.obvoto.careasy.activity.MessageListActivity;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.server.MessageHandler;
import com.obvoto.careasy.start.OldMainScreenTest;
import com.obvoto.careasy.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MessageListActivity, opened from the older main screen's drawer. */
public class MessageListTest extends AppTestBase {

    /**
     * Counts message rows, not adapter items. With the header first and the footer last, 12 items
     * mean 10 rows, and -1 stands for no adapter yet, so a wait on a row count cannot pass early.
     */
    private static int rows(XListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 2; // header and footer
    }

    @Test
    public void listsPagesOpensAndDeletesSeveral() {
        Map<String, String> a = new LinkedHashMap<String, String>();
        a.put("userid", "101");
        a.put("sn", "SQ20261217009");
        a.put("status", "waitconfirm");
        server.store.insert("applies", a);
        // The order change adds one message before the eleven notices, twelve in all, so a first
        // page of ten leaves two for the next page.
        MessageHandler.orderChanged(server.store, a);
        for (int i = 1; i <= 11; i++) {
            MessageHandler.add(server.store, "101", "通知", "第" + i + "条通知");
        }
        MainFragmentActivity main = OldMainScreenTest.oldMainScreen("zhangsan");
        main.findViewById(R.id.mymsg).performClick();
        // After the click, the unread marker on the main screen is expected to be hidden.
        assertEquals(View.GONE, main.findViewById(R.id.showmsg).getVisibility());
        MessageListActivity screen = next(main, MessageListActivity.class);
        XListView list = (XListView) screen.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 10);
        list.getAdapter().getView(11, null, list).performClick(); // the footer: "查看更多"
        waitFor(() -> rows(list) == 12);
        ListAdapter adapter = list.getAdapter();
        // Index 12 is the last of twelve rows, which is the order message inserted before the
        // notices.
        String row = ((TextView) adapter.getView(12, null, list).findViewById(R.id.msg)).getText().toString();
        assertTrue(row.contains("用车申请") && row.contains("SQ20261217009"));

        // The long press comes first so that the rows show the checkboxes ticked on the next two
        // lines.
        adapter.getView(1, null, list).performLongClick();
        adapter.getView(1, null, list).findViewById(R.id.cb_select).performClick();
        adapter.getView(2, null, list).findViewById(R.id.cb_select).performClick();
        screen.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list) == 10);
        // Twelve messages minus the two ticked leave ten, both in the store and on screen, and the
        // selection bar is hidden again.
        assertEquals(10, server.store.where("messages", "userid", "101").size());
        assertEquals(View.GONE, screen.findViewById(R.id.relative).getVisibility());
    }

    @Test
    public void refreshAfterLoadingMoreShowsTheFirstPageOnce() {
        for (int i = 1; i <= 11; i++) {
            MessageHandler.add(server.store, "101", "通知", "第" + i + "条通知");
        }
        MainFragmentActivity main = OldMainScreenTest.oldMainScreen("zhangsan");
        main.findViewById(R.id.mymsg).performClick();
        MessageListActivity screen = next(main, MessageListActivity.class);
        XListView list = (XListView) screen.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 10);
        list.getAdapter().getView(11, null, list).performClick(); // the footer: "查看更多"
        // Eleven notices give ten on the first page and one more after loading.
        waitFor(() -> rows(list) == 11);
        screen.findViewById(R.id.refresh).performClick();
        // Back to ten means the refresh replaced the list with the first page instead of appending
        // it to the eleven rows already shown.
        waitFor(() -> rows(list) == 10);
    }

    @Test
    public void withoutSignedInUserTheListSendsToTheMainScreen() {
        // Clearing the shared user id makes the screen act as if nobody has signed in.
        AppConstants.userId = null;
        MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(MainFragmentActivity.class.getName(),
                Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
