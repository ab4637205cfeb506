/*
 * Covers the meeting-time page and the handling of a pushed notice. The meeting test opens the
 * screen once with no stored meeting time and once after storing one, and checks which of its two
 * views shows each time. The push test puts the emulated keyguard into restricted input mode and
 * delivers a received-message broadcast to WholeReceiver. It then opens the activity the receiver
 * started, checks the listed notice, and follows a click on it to the main tab screen.
 */
package com.obvoto.careasy.messages;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoto.careasy.AppTestBase;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.MainTabActivity;
import com.obvoto.careasy.activity.MeetingDateActivity;
import com.obvoto.careasy.activity.ShowScreenActivity;
import com.obvoto.careasy.receiver.WholeReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class MeetingAndPushTest extends AppTestBase {

    @Test
    public void meetingTimesShowTheirPageOrTheNoDataText() {
        MeetingDateActivity none = Robolectric.buildActivity(MeetingDateActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.nodate).getVisibility() == View.VISIBLE);

        Map<String, String> row = new LinkedHashMap<String, String>();
        // The stored content is a page address on the test server, so the screen has a real page
        // to load into its content view.
        row.put("content", server.url() + "/html/copyright.html");
        server.store.insert("meetingtimes", row);
        MeetingDateActivity some = Robolectric.buildActivity(MeetingDateActivity.class).setup().get();
        waitFor(() -> some.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, some.findViewById(R.id.nodate).getVisibility());
    }

    @Test
    public void pushedNoticeShowsOnTheLockedScreenAndOpensTheMainScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // Restricted input mode makes the device look locked, the case in which the receiver is
        // expected to start the notice screen.
        Shadows.shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        new WholeReceiver().onReceive(context, new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("receiceMessage", "您的用车申请已派车"));
        Intent shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShowScreenActivity screen = Robolectric.buildActivity(ShowScreenActivity.class, shown).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("您的用车申请已派车", ((TextView) row.findViewById(R.id.message)).getText().toString());
        // The time text depends on when the test runs, so only its length of five characters is
        // checked.
        assertEquals(5, ((TextView) row.findViewById(R.id.time)).getText().length());

        list.performItemClick(row, 0, 0);
        next(screen, MainTabActivity.class);
    }
}
